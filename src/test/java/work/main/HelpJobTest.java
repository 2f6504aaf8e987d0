package work.main;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Game;
import testsupport.Play;

/** Job 60, the help screen of the title menu (before any login, so in a start of its own). */
public class HelpJobTest {

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    @AfterClass
    public static void stop() {
        Game.stop();
    }

    @Test
    public void helpFromTheTitleMenu() throws Exception {
        Game.run(HelpJobTest.class, "helpScript");
    }

    /** Title row 3 opens the help screen 110; its right soft key goes back to the title. */
    public static void helpScript() throws Exception {
        Play.titleRow(3);
        Play.key(Play.FIRE);
        Play.waitTop(110);
        assertTrue(Play.screen(110).getWidget(110001).isLocked());
        Play.key(Play.RSK);
        Play.waitTop(109);
    }
}
