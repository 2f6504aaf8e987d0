package app.ui;

/**
 * One field of a server packet or one value slot of a screen. Subclasses hold the value in a
 * public field named value; rows of lists are Value arrays.
 */
public abstract class Value {

    /**
     * The held number as an int.
     */
    public abstract int intValue();

    public abstract void setValue(int value);

    /*
     * Other names the callers use for intValue() and setValue(int).
     */

    public int getValue() {
        return intValue();
    }

    public int toInt() {
        return intValue();
    }

    public int getInt() {
        return intValue();
    }

    public int asInt() {
        return intValue();
    }

    public int get() {
        return intValue();
    }

    public int getBaseValue() {
        return intValue();
    }

    public int getKind() {
        return intValue();
    }

    public void setInt(int value) {
        setValue(value);
    }

    public void set(int value) {
        setValue(value);
    }

    public String toString() {
        return Integer.toString(intValue());
    }
}
