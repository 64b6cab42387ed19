/*
 * Wraps android.util.Log with one method per level. The log method writes at warning level, and
 * the log* names forward to their plain counterparts.
 */
package app.util;

import android.util.Log;

/**
 * The app's logger, one level a method.
 */
public class AppLogger {

    public static void debug(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", because the Log methods refuse
        // a null message.
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    public static void logVerbose(String tag, String msg) {
        verbose(tag, msg);
    }
}
