package app.statussaver.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Asks the media store to scan one file, so galleries see it added or gone.
 */
public class MediaScanner {

    public MediaScanner(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
