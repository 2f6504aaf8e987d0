/*
 * Holds a flag as a Value: it reads as 1 or 0, and any nonzero setValue sets it true.
 */
package app.ui;

public class BoolValue extends Value {

    public boolean value;

    public BoolValue(boolean value) {
        this.value = value;
    }

    public int intValue() {
        return value ? 1 : 0;
    }

    public void setValue(int value) {
        this.value = value != 0;
    }
}
