package app.song;

import java.io.File;

/**
 * A song of the content server (or a bundled one): its name, where it downloads from, the file it
 * is kept in, and its download state (progress 0..100).
 */
public class Song {

    public String name;
    public String url;
    public String path;
    public boolean downloaded;
    public boolean downloading;
    public float progress;

    public Song(String name, String url, String path) {
        this.name = name;
        this.url = url;
        this.path = path;
        this.downloaded = new File(path).exists();
    }

    public String getPath() {
        return path;
    }
}
