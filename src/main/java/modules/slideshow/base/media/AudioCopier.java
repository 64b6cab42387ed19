package modules.slideshow.base.media;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a bundled asset (the default songs) into a folder and gives the copy's path.
 */
public class AudioCopier {

    /** Returns the path of dir/assetName, or null when the asset cannot be copied. */
    public static String copyAssetToDir(String assetName, String dir, Context context) {
        File out = new File(dir, assetName);
        out.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(assetName); OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) os.write(buffer, 0, n);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return out.getAbsolutePath();
    }
}
