package com.melveren.beats.foldergallery.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class ProbeH3Test {
    @Test
    public void probe() throws Exception {
        Bitmap b = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFFFF0000);
        File f = new File(Environment.getExternalStorageDirectory(), "x/p.jpg");
        f.getParentFile().mkdirs();
        OutputStream os = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(Uri.fromFile(f));
        b.compress(Bitmap.CompressFormat.JPEG, 90, os);
        os.close();
        System.out.println("PROBE len=" + f.length());
        Bitmap d = BitmapFactory.decodeFile(f.getPath());
        System.out.println("PROBE decoded=" + (d == null ? null : d.getWidth() + "x" + d.getHeight() + " px=" + Integer.toHexString(d.getPixel(5, 5))));
        System.out.println("PROBE ext=" + Environment.getExternalStorageDirectory());
    }
}
