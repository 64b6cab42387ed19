package app.video.maker.model;

/**
 * A category tab of the editor: its name and the cache key its list is kept under.
 */
public class CategoryItem {
    private final String name;
    private final String jsonPath;

    public CategoryItem(String name, String jsonPath) {
        this.name = name;
        this.jsonPath = jsonPath;
    }

    public String getName() {
        return name;
    }

    public String getJsonPath() {
        return jsonPath;
    }
}
