package app.ui;

/**
 * Stand-in for the handset's billing: the top-up card (number, password, face value) and the
 * paid top-up SMS (number and text of the amount chosen) are charged nowhere. Every payment
 * answers unpaid, so the game takes its unpaid path; only a test may set paid.
 */
public final class Billing {

    /** The answer of every payment; false (unpaid) unless a test sets it. */
    public static boolean paid = false;

    private Billing() {
    }

    public static boolean payByCard(final int method, final String number, final String password, final int amount) {
        return paid;
    }

    public static boolean payBySms(final String number, final String text) {
        return paid;
    }
}
