/*
 * Holds a signed short; setValue keeps the low sixteen bits, so 40000 reads -25536.
 */
package app.ui;

public class ShortValue extends Value {

    public short value;

    public ShortValue(short value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = (short) value;
    }
}
