package work.main;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Game;
import testsupport.Play;

/**
 * Job 25, its last entry: the server's quit order (1010 op 149) ends the program. The stand-in
 * gives it when the player, dead in the marsh on 8,4, declines to revive.
 */
public class ServerQuitJobTest {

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
    public void quitOnTheServersOrder() throws Exception {
        Game.run(ServerQuitJobTest.class, "quitOrderScript");
        Leaving.assertLeftFor(null);
    }

    public static void quitOrderScript() throws Exception {
        Play.enterMap();
        MapJobsTest.intoTheMarsh();
        Play.clearRequests();
        Play.key(Play.RSK);
        Play.request("1049 [b:1, b:0]");
    }
}
