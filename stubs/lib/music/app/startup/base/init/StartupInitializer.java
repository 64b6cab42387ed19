// Stand-in for an SDK's start-up call (not rebuilt): it only logs that it ran.
package lib.music.app.startup.base.init;

import android.content.Context;
import android.util.Log;

public class StartupInitializer {

    public static void initialize(Context context) {
        Log.i("StartupInitializer", "initialize");
    }
}
