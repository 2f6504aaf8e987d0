package app.ui;

/**
 * Holds a long: an id or a time in milliseconds.
 */
public class IdHolder extends Value {

    public long value;

    public IdHolder(long value) {
        this.value = value;
    }

    public int intValue() {
        return (int) value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String toString() {
        return Long.toString(value);
    }
}
