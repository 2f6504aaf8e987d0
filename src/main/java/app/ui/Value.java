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

    public String toString() {
        return Integer.toString(intValue());
    }
}
