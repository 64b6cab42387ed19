package app.statussaver.model;

import app.statussaver.util.FileSaver;

import java.io.File;

/**
 * One status file. The saved flag is true while a copy of it lies in the saved folder.
 */
public class MediaItem {
    public String path;
    public boolean video;
    public boolean saved;

    public MediaItem(File file) {
        this.path = file.getAbsolutePath();
        this.video = file.getName().toLowerCase().endsWith(".mp4");
        this.saved = new File(FileSaver.getSavedFolder(), file.getName()).exists();
    }

    public String getPath() {
        return path;
    }

    public boolean isVideo() {
        return video;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public void setDownloaded(boolean downloaded) {
        setSaved(downloaded);
    }
}
