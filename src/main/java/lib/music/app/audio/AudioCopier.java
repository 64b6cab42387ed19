package lib.music.app.audio;

import com.melveren.beats.application.MyApplication;

import java.io.File;

/**
 * The song preview's selection (tab, row and path of the playing song) and the folder of the
 * bundled songs. The row is static, so the adapters of every tab write the one the activity reads.
 */
public class AudioCopier {

    public static int selectedPosition = -1;
    public int selectedCategory = -1;
    public String selectedPath = "";

    public String getDirectoryPath() {
        File dir = new File(MyApplication.appFolderPath, "Songs");
        dir.mkdirs();
        return dir.getPath();
    }
}
