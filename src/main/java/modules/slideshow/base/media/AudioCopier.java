package modules.slideshow.base.media;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.util.AppConfig;

/**
 * Copies a bundled asset (the default songs) into a folder and gives the copy's path.
 */
public class AudioCopier {

    /** Returns the path of dir/assetName, or null when the asset cannot be copied. */
    public static String copyAssetToDir(String assetName, String dir, Context context) {
        File out = new File(dir, assetName);
        try (InputStream in = context.getAssets().open(assetName)) {
            AppConfig.write(in, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return out.getAbsolutePath();
    }
}
