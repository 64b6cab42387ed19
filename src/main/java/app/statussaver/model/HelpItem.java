package app.statussaver.model;

/**
 * One how-to row of the status saver's help: a drawable, a title and a text.
 */
public class HelpItem {
    public Integer image;
    public String title;
    public String description;

    public HelpItem(Integer image, String title, String description) {
        this.image = image;
        this.title = title;
        this.description = description;
    }

    public Integer getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
