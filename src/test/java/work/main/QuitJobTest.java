package work.main;

import static org.junit.Assert.assertNull;

import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import testsupport.Game;
import testsupport.Play;

/** Job 25: the right soft key on the title menu ends the program. */
public class QuitJobTest {

    private static MIDlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    @AfterClass
    public static void stop() {
        Game.stop();
    }

    @Test
    public void quit() throws Exception {
        Game.run(QuitJobTest.class, "quitScript");
        long end = System.currentTimeMillis() + 10000;
        while (MIDletBridge.getMIDletContext(midlet) != null && System.currentTimeMillis() < end)
            Thread.sleep(100);
        assertNull("the program has ended", MIDletBridge.getMIDletContext(midlet));
    }

    public static void quitScript() throws Exception {
        Play.key(Play.RSK);
    }
}
