package app.video.maker.model;

/**
 * A category tab of the editor: its name and the cache key its list is kept under.
 */
public class CategoryItem {
    private final String name;
    private final String cacheKey;

    public CategoryItem(String name, String cacheKey) {
        this.name = name;
        this.cacheKey = cacheKey;
    }

    public String getName() {
        return name;
    }

    public String getCacheKey() {
        return cacheKey;
    }
}
