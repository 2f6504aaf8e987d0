/*
 * Holds text as a Value; setValue(int) stores a number's decimal text, so 42 becomes "42" and
 * reads back as 42 through intValue.
 */
package app.ui;

public class StringValue extends Value {

    public String value;

    public StringValue(String value) {
        this.value = value;
    }

    /**
     * The text read as a decimal number.
     */
    public int intValue() {
        // Throws NumberFormatException on text that is not a decimal number, such as "12a", or on
        // null.
        return Integer.parseInt(value);
    }

    public void setValue(int value) {
        this.value = Integer.toString(value);
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }

    /*
     * Other names the callers use for toString() and setValue(String).
     */

    public String getText() {
        return value;
    }

    public String getString() {
        return value;
    }

    public String stringValue() {
        return value;
    }

    public String asString() {
        return value;
    }

    public void set(String value) {
        this.value = value;
    }
}
