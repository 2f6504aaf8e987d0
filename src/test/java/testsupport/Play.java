package testsupport;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import javax.microedition.lcdui.TextField;


import work.constants.GameText;
import work.form.TextInputForm;
import work.main.GameController;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.ScreenStack;

/**
 * A user's side of a job test, run in the MIDlet class loader by {@link Game#run}: keys and
 * touches go to the canvas as the emulator hands them over, text goes into the open text box, and
 * the stand-in's request log is read. Classes that run there may not use lambdas: the emulator's
 * class instrumenter cannot read invokedynamic.
 */
public final class Play {

    public static final int RSK = GameText.keyCodes[0];
    public static final int LSK = GameText.keyCodes[1];
    public static final int LEFT = GameText.keyCodes[2];
    public static final int RIGHT = GameText.keyCodes[3];
    public static final int UP = GameText.keyCodes[4];
    public static final int DOWN = GameText.keyCodes[5];
    public static final int FIRE = GameText.keyCodes[6];
    public static final int STAR = GameText.keyCodes[7];
    public static final int POUND = GameText.keyCodes[8];

    /** How long a wait lasts before the test fails. */
    public static final long TIMEOUT = 15000;

    private Play() {
    }

    /** The device's key and pointer input, handed over by {@link Game} (see there). */
    @SuppressWarnings("unchecked")
    private static BiConsumer<String, int[]> device() {
        return (BiConsumer<String, int[]>) System.getProperties().get("midlet.input");
    }

    /** The number key n (0-9). */
    public static int num(int n) {
        return GameText.keyCodes[9 + n];
    }

    /** A key press, as the device hands it to the canvas; the loop takes one event a frame. */
    public static void key(int code) throws InterruptedException {
        device().accept("key", new int[] {code});
        Thread.sleep(150);
    }

    public static void keys(int... codes) throws InterruptedException {
        for (int i = 0; i < codes.length; i++)
            key(codes[i]);
    }

    public static void touch(int x, int y) throws InterruptedException {
        device().accept("pointer", new int[] {x, y});
        Thread.sleep(150);
    }

    /** Types into the open text box and confirms it with its OK command. */
    public static void text(String s) throws InterruptedException {
        waitFor("the text box", new Condition() {
            public boolean holds() {
                return TextInputForm.current != null;
            }
        });
        TextInputForm form = TextInputForm.current;
        ((TextField) form.get(0)).setString(s);
        form.pressCommand(true);
        Thread.sleep(150);
    }

    public static ScreenStack stack() {
        return ScreenStack.getInstance();
    }

    /** The id of the top screen. */
    public static int top() {
        return stack().getTopScreenId();
    }

    /**
     * A cached screen pushed again leaves the stack for a moment (ScreenStack.pushScreen removes
     * it, collects garbage, then adds it on top): a screen not found is looked for once more.
     */
    public static GameScreen screen(int id) {
        GameScreen found = stack().findScreen(id);
        if (found == null) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            found = stack().findScreen(id);
        }
        return found;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(String what, Condition condition) throws InterruptedException {
        waitFor(what, TIMEOUT, condition);
    }

    /**
     * Once the condition holds, the client is given a moment to finish the packet it is handling:
     * a handler sets a screen's parts one after another (a title before its text).
     */
    public static void waitFor(String what, long timeout, Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeout;
        while (System.currentTimeMillis() < end) {
            try {
                if (condition.holds()) {
                    Thread.sleep(100);
                    return;
                }
            } catch (Exception e) {
                // not yet
            }
            Thread.sleep(50);
        }
        fail("waited in vain for " + what + " (top screen " + top() + ")");
    }

    public static void waitTop(final int id) throws InterruptedException {
        waitFor("screen " + id + " on top", new Condition() {
            public boolean holds() {
                return top() == id;
            }
        });
    }

    public static GameScreen waitScreen(final int id) throws InterruptedException {
        waitFor("screen " + id, new Condition() {
            public boolean holds() {
                return screen(id) != null;
            }
        });
        return screen(id);
    }

    /**
     * Waits for the stand-in to log a request whose opcode (with its first field, if given as
     * "1009 [137" and the like) starts the log line after the channel; returns that line. Lines
     * before it are passed over.
     */
    @SuppressWarnings("unchecked")
    public static String request(String opcode) throws InterruptedException {
        BlockingQueue<String> log = (BlockingQueue<String>) System.getProperties().get("standin.log");
        long end = System.currentTimeMillis() + TIMEOUT;
        String line;
        while ((line = log.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null) {
            int space = line.indexOf(' ');
            if (space > 0 && line.startsWith(opcode, space + 1))
                return line;
        }
        fail("the stand-in got no request " + opcode);
        return null;
    }

    /** Forgets the requests logged so far. */
    @SuppressWarnings("unchecked")
    public static void clearRequests() {
        ((BlockingQueue<String>) System.getProperties().get("standin.log")).clear();
    }

    /** The splash has faded into the title menu 109. */
    public static void waitForTitle() throws InterruptedException {
        long end = System.currentTimeMillis() + 40000;
        while ((GameController.splashActive || top() != 109) && System.currentTimeMillis() < end)
            Thread.sleep(100);
        assertTrue("the title menu 109 after the splash", top() == 109);
        Thread.sleep(300);
    }

    /** On the title menu, moves the cursor onto the middle cell of the given row. */
    public static void titleRow(int row) throws InterruptedException {
        GridView grid = (GridView) screen(109).getWidget(109002);
        for (int i = 0; i < 3 && grid.getCursor() % 3 != 1; i++)
            key(grid.getCursor() % 3 == 0 ? RIGHT : LEFT);
        for (int i = 0; i < 5 && grid.getCursor() / 3 != row; i++)
            key(grid.getCursor() / 3 < row ? DOWN : UP);
        assertTrue("title cursor on row " + row, grid.getCursor() == row * 3 + 1);
    }

    /**
     * From the title menu (or the login screen) onto the map 3, as a user goes: log in (account and password through the
     * text box), take the first server, enter with the first role. Does nothing when the map is up.
     */
    public static void enterMap() throws InterruptedException {
        enterMap("account");
    }

    /** The same with the given account. */
    public static void enterMap(String account) throws InterruptedException {
        if (screen(3) != null)
            return;
        if (screen(2) == null) {
            titleRow(0);
            key(FIRE);
        }
        waitTop(2);
        GameScreen login = screen(2);
        login.setCurrentId(2015);
        key(FIRE);
        // Just after the way back from the game the first key can go unseen as well: press again.
        for (int i = 0; i < 3 && TextInputForm.current == null; i++) {
            try {
                waitFor("the text box", 3000, new Condition() {
                    public boolean holds() {
                        return TextInputForm.current != null;
                    }
                });
            } catch (AssertionError e) {
                login.setCurrentId(2015);
                key(FIRE);
            }
        }
        text(account);
        key(DOWN);
        key(FIRE);
        text("password");
        key(DOWN);
        key(FIRE);
        waitTop(10);
        // The server list: FIRE on the (only) server, once the list has come (1077); with one line
        // no line picker comes.
        waitFor("the server list", new Condition() {
            public boolean holds() {
                return GameText.messages[401].equals(screen(10).titleTexts[2]) && !work.main.Display.blocked;
            }
        });
        key(FIRE);
        // A key can still go unseen here now and then (the server stays unchosen); a user presses
        // again, and a second press after the choice went out does nothing.
        for (int i = 0; i < 3 && screen(10).currentId != 10024; i++) {
            try {
                waitFor("the role list", 3000, new Condition() {
                    public boolean holds() {
                        return screen(10).currentId == 10024;
                    }
                });
            } catch (AssertionError e) {
                key(FIRE);
            }
        }
        waitFor("the role list", new Condition() {
            public boolean holds() {
                return screen(10).currentId == 10024;
            }
        });
        // The role slot, then 登入 in its pop-up.
        key(FIRE);
        waitTop(28);
        key(FIRE);
        // The map on top (or, back from a hang-up, its settlement 58 pushed over it at once).
        waitFor("screen 3 on top", new Condition() {
            public boolean holds() {
                return top() == 3 || top() == 58 && screen(3) != null;
            }
        });
        Thread.sleep(500);
    }
}
