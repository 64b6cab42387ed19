package app.model;

/**
 * A video of My Creations and of the share screen: its file and its MediaStore row.
 */
public class VideoItem {

    public String path;
    public String title;
    public boolean hidden;
    public long id;
    public String displayName;
    public long duration;

    public VideoItem() {
    }

    public VideoItem(String path, long id, String displayName) {
        this.path = path;
        this.id = id;
        this.displayName = displayName;
    }

    public String getTitle() {
        return title;
    }
}
