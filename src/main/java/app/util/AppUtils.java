package app.util;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;

import app.video.maker.network.NetworkChecker;

/**
 * Small app helpers: the creations folder, the default crop size, dp to px.
 */
public class AppUtils {

    public static File creationDir;

    public static String defaultCropSize = "";

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static boolean isOnline(Context context) {
        return NetworkChecker.isOnline(context);
    }
}
