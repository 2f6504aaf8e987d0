/*
 * Starts the game once for the class, runs a script that selects title row 4 and presses fire,
 * then checks through Leaving that the game left with null as its target.
 */
package work.main;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Game;
import testsupport.Play;

/** Job 2, its last entry: the title menu's exit row ends the game. */
public class TitleExitJobTest {

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
        // Registered before any script runs, so the exit that the script causes is seen by
        // assertLeftFor.
        Leaving.listen();
    }

    @AfterClass
    public static void stop() {
        Game.stop();
    }

    @Test
    public void exitFromTitle() throws Exception {
        Game.run(TitleExitJobTest.class, "exitFromTitleScript");
        Leaving.assertLeftFor(null);
    }

    public static void exitFromTitleScript() throws Exception {
        Play.titleRow(4);
        Play.key(Play.FIRE);
    }
}
