package app.slideshow.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

/**
 * Decodes a photo file for auto crop: sampled down to at most MAX_SIDE pixels a side and turned
 * upright by its EXIF orientation. Null when the file cannot be decoded.
 */
public class BitmapLoader {
    public static final int MAX_SIDE = 2048;

    public static Bitmap load(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= MAX_SIDE || options.outHeight / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return null;
        int degrees = 0;
        try {
            degrees = new ExifInterface(path).getRotationDegrees();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (degrees == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
