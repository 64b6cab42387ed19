package app.model;

/**
 * A row of the drawer menu.
 */
public class NavigationItem {
    public String title;
    public int iconRes;

    public NavigationItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }
}
