package app.slideshow.core.model;

/**
 * One chosen photo: the path it was picked from and the path of its crop (null until cropped).
 */
public class CropItem {
    private String originalPath;
    private String croppedPath;

    public CropItem() {
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getCroppedPath() {
        return croppedPath;
    }

    public void setCroppedPath(String croppedPath) {
        this.croppedPath = croppedPath;
    }
}
