package app.ffmpeg;

/**
 * Helpers for the loop that waits on an ffmpeg process.
 */
public class ProcessUtil {

    public static boolean isProcessCompleted(Process process) {
        if (process == null) {
            return true;
        }
        try {
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }

    public static void destroyProcess(Process process) {
        if (process != null) {
            process.destroy();
        }
    }
}
