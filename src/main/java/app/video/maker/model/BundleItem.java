package app.video.maker.model;

/**
 * A video template of the content server: a zip holding the template's .unity3d scene and song in a
 * folder named after it, downloaded to its download path and unpacked to its unzip path.
 */
public class BundleItem {
    private String id = "";
    private String name = "";
    private String themeKey = "";
    private String thumbnailUrl = "";
    private String downloadUrl = "";
    private String downloadPath = "";
    private String zipPath = "";
    private String unzipPath = "";
    private String imageCount = "0";
    private int backgroundColor;
    private String videoType = "";
    private String sizeType = "";
    private boolean availableOffline;
    private boolean downloading;
    private int progress;

    public BundleItem(String id, String name, String themeKey, String thumbnailUrl, String downloadUrl,
                      String downloadPath, String zipPath, String unzipPath, String imageCount, int backgroundColor,
                      String videoType, String sizeType) {
        this.id = id;
        this.name = name;
        this.themeKey = themeKey;
        this.thumbnailUrl = thumbnailUrl;
        this.downloadUrl = downloadUrl;
        this.downloadPath = downloadPath;
        this.zipPath = zipPath;
        this.unzipPath = unzipPath;
        this.imageCount = imageCount;
        this.backgroundColor = backgroundColor;
        this.videoType = videoType;
        this.sizeType = sizeType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThemeKey() {
        return themeKey;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /** The downloaded zip. */
    public String getDownloadPath() {
        return downloadPath;
    }

    public String getLocalPath() {
        return downloadPath;
    }

    /** The zip copy that is unpacked. */
    public String getZipPath() {
        return zipPath;
    }

    public String getUnzipPath() {
        return unzipPath;
    }

    /** Number of photos the template takes. */
    public String getImageCount() {
        return imageCount;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /** The template's video type, as MyApplication.videoType holds it (AppConstants' theme types). */
    public String getVideoType() {
        return videoType;
    }

    /** The template's size type, as MyApplication.sizeType holds it (AppConstants.SIZE_TYPE_*). */
    public String getSizeType() {
        return sizeType;
    }

    public boolean isAvailableOffline() {
        return availableOffline;
    }

    public void setAvailableOffline(boolean availableOffline) {
        this.availableOffline = availableOffline;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
