package work.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/**
 * The test side of a job that ends the program: the addresses the game hands to the device
 * (MIDlet.platformRequest, which the headless emulator reports as a message) and the end of the
 * MIDlet. One such job per test class, as the program does not come back.
 */
final class Leaving {

    private static final String PREFIX = "the following URL: ";
    private static final List<String> urls = new CopyOnWriteArrayList<>();
    private static MIDlet midlet;

    private Leaving() {
    }

    /** After Game.start: from now on the addresses are kept. */
    static void listen() {
        midlet = MIDletBridge.getCurrentMIDlet();
        assertNotNull("the program runs", MIDletBridge.getMIDletContext(midlet));
        Message.addListener((level, title, text, error) -> {
            if (text != null && text.indexOf(PREFIX) >= 0)
                urls.add(text.substring(text.indexOf(PREFIX) + PREFIX.length()));
        });
    }

    /** The device was asked to open url, and only that (none for null), and the MIDlet has ended. */
    static void assertLeftFor(String url) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while ((url != null && urls.isEmpty() || MIDletBridge.getMIDletContext(midlet) != null) && System.currentTimeMillis() < end)
            Thread.sleep(100);
        assertEquals(url == null ? Arrays.asList() : Arrays.asList(url), urls);
        assertNull("the program has ended", MIDletBridge.getMIDletContext(midlet));
    }
}
