/*
 * An IdHolder under another type; PacketWriter writes it as an id field.
 */
package app.ui;

public class LongValue extends IdHolder {

    public LongValue(long value) {
        super(value);
    }
}
