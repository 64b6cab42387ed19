package app.model;

/**
 * An app of the More apps list: its icon and its store link.
 */
public class AdItem {
    private String iconUrl;
    private String link;
    private boolean installed;

    public AdItem(String iconUrl, String link) {
        this.iconUrl = iconUrl;
        this.link = link;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLink() {
        return link;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }
}
