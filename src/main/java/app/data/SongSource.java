package app.data;

/**
 * A group of the device's songs: the folder they lie in. index is its tab.
 */
public class SongSource {

    public String key;
    public String name;
    public int index;

    public SongSource(String key, String name, int index) {
        this.key = key;
        this.name = name;
        this.index = index;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }
}
