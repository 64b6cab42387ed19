package app.slideshow.crop;

import android.graphics.Bitmap;

/**
 * Scales a photo, keeping its shape, just large enough to cover width x height; ImageCropper
 * centre-crops that copy as the background of the frame. Null for a null photo.
 */
public class BitmapScaler {

    public static Bitmap scale(Bitmap src, int width, int height) {
        if (src == null) return null;
        float scale = Math.max(width / (float) src.getWidth(), height / (float) src.getHeight());
        int w = Math.max(1, Math.round(src.getWidth() * scale));
        int h = Math.max(1, Math.round(src.getHeight() * scale));
        return Bitmap.createScaledBitmap(src, w, h, true);
    }
}
