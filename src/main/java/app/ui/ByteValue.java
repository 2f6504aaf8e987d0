/*
 * Holds a signed byte; setValue keeps the low eight bits, so 200 reads back -56.
 */
package app.ui;

public class ByteValue extends Value {

    public byte value;

    public ByteValue(byte value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = (byte) value;
    }
}
