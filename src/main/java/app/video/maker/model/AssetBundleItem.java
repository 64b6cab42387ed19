package app.video.maker.model;

/**
 * A transition, frame, overlay or particle bundle: shipped in assets (encrypted) or downloaded as a
 * zip from the content server, and unpacked to its file path for Unity.
 */
public class AssetBundleItem {
    private String id = "";
    private String name = "";
    private String themeId = "";
    private String thumbnailPath = "";
    private String assetName = "";
    private String downloadUrl = "";
    private String filePath = "";
    private String zipPath = "";
    private boolean encrypted;
    private boolean fromAssets;
    private boolean locked;
    private boolean available;
    private boolean downloading;
    private int progress;

    public AssetBundleItem(String id, String name, String themeId, String thumbnailPath, String assetName,
                           String downloadUrl, String filePath, String zipPath, boolean encrypted, boolean locked) {
        this.id = id;
        this.name = name;
        this.themeId = themeId;
        this.thumbnailPath = thumbnailPath;
        this.assetName = assetName;
        this.downloadUrl = downloadUrl;
        this.filePath = filePath;
        this.zipPath = zipPath;
        this.encrypted = encrypted;
        this.fromAssets = !assetName.equals("");
        this.locked = locked;
        this.available = fromAssets;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThemeId() {
        return themeId;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    /** Asset file of a bundled item ("" for a downloaded one). */
    public String getAssetName() {
        return assetName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /** The unpacked .unity3d file handed to Unity. */
    public String getFilePath() {
        return filePath;
    }

    public String getLocalPath() {
        return filePath;
    }

    /** The downloaded zip ("" for a bundled item). */
    public String getZipPath() {
        return zipPath;
    }

    /** Where the bundle is unpacked from: its asset, or its downloaded zip. */
    public String getSourcePath() {
        return fromAssets ? assetName : zipPath;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public boolean isFromAssets() {
        return fromAssets;
    }

    public boolean isBundled() {
        return fromAssets;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isDownloaded() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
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
