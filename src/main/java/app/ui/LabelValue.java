package app.ui;

/**
 * The string field of a received packet (tag 6).
 */
public class LabelValue extends StringValue {

    public LabelValue(String value) {
        super(value);
    }
}
