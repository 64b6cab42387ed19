package modules.slideshow.base.model;

/**
 * A photo of the device's gallery, by its file path.
 */
public class SelectedImage {
    public String path;

    public SelectedImage() {
    }

    public SelectedImage(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
