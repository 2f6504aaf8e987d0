package work.main;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Game;
import testsupport.Play;

/** Job 25: the right soft key on the title menu ends the program (its exit row: TitleExitJobTest). */
public class QuitJobTest {

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
        Leaving.listen();
    }

    @AfterClass
    public static void stop() {
        Game.stop();
    }

    @Test
    public void quitWithTheRightSoftKey() throws Exception {
        Game.run(QuitJobTest.class, "quitScript");
        Leaving.assertLeftFor(null);
    }

    public static void quitScript() throws Exception {
        Play.key(Play.RSK);
    }
}
