/*
 * Holds a plain int Value; intValue and setValue pass it through unchanged.
 */
package app.ui;

public class IntValue extends Value {

    public int value;

    public IntValue(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
