package app.song;

import android.content.Context;

import com.melveren.beats.application.MyApplication;

import java.io.File;

/**
 * Keeps the folder the online songs download into; creating one makes sure the folder exists.
 */
public class SongManager {

    public SongManager(Context context) {
        getSongFolder().mkdirs();
    }

    public static File getSongFolder() {
        return new File(MyApplication.appFolderPath, "OnlineSongs");
    }

    /** The file a song downloaded from url is kept in: the last part of the url. */
    public static String getSongPath(String url) {
        return new File(getSongFolder(), url.substring(url.lastIndexOf('/') + 1)).getPath();
    }
}
