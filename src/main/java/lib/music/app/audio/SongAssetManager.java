/*
 * Tracks and performs the first-run copy of the bundled song assets. copyAsset streams one asset
 * into the songs folder given by AudioCopier, printing and skipping any IOException.
 * isAssetsCopied reads the flag that CopyRunnable sets. The handler posts to the main looper,
 * where CopyRunnable changes views: with loading true it shows the loading overlay, and with
 * loading false it hides the overlay and records the copy as done.
 */
package lib.music.app.audio;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.silverootsoftwares.musicvideomakerslideshowwithmusic.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.util.AppConfig;

/**
 * First-run copy of the bundled mp3 assets into the songs folder. CopyRunnable shows the loading
 * overlay while the copy runs and records, once it is over, that the songs are copied.
 */
public class SongAssetManager {

    public static final String PREFS = "song_assets";
    public static final String KEY_COPIED = "assets_copied";
    public Handler handler = new Handler(Looper.getMainLooper());
    public CopyRunnable copyRunnable;

    public static boolean isAssetsCopied(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_COPIED, false);
    }

    public static void copyAsset(Context context, String assetName, String targetName) {
        // getDirectoryPath creates the songs folder when it is missing, so the target's parent
        // exists. Try-with-resources closes the asset stream even when writing fails.
        File target = new File(new AudioCopier().getDirectoryPath(), targetName);
        try (InputStream in = context.getAssets().open(assetName)) {
            AppConfig.write(in, target);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public class CopyRunnable implements Runnable {
        public Context context;
        public boolean loading;

        public CopyRunnable(Context context) {
            this.context = context;
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        @Override
        public void run() {
            // The context is cast to Activity to find the overlay, so it must be one. A layout
            // without the overlay view skips the visibility change.
            View loadingView = ((Activity) context).findViewById(R.id.rl_load_sound_activity);
            if (loadingView != null) {
                loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
            }
            // The flag is written only on the loading-false pass, so a copy that never reaches
            // that pass leaves isAssetsCopied false.
            if (!loading) {
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_COPIED, true).apply();
            }
        }
    }
}
