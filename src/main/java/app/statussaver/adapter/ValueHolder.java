package app.statussaver.adapter;

/**
 * Wraps one value in a public, mutable field that getValue returns.
 */
public class ValueHolder<T> {
    public T value;

    public ValueHolder(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
