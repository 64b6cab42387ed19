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

    /** Output size of auto crop per ratio: 1:1 "square", 9:16 "portrait", the third ratio (4:5) "landscape". */
    public static String defaultCropSize = "{\"square\":{\"width\":720,\"height\":720},"
            + "\"portrait\":{\"width\":720,\"height\":1280},\"landscape\":{\"width\":720,\"height\":900}}";

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static boolean isOnline(Context context) {
        return NetworkChecker.isOnline(context);
    }
}
