package work.main;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.util.MIDletSystemProperties;

import testsupport.Game;
import testsupport.Play;

/**
 * Job 12: the account server refuses the client (1504 to 1077, for the device "old" of the
 * stand-in); 自动更新 opens the new client's address from the packet and ends the game.
 */
public class WrongVersionJobTest {

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
        Leaving.listen();
        MIDletSystemProperties.setProperty("microedition.platform", "old");
    }

    @AfterClass
    public static void stop() {
        Game.stop();
    }

    @Test
    public void updateClient() throws Exception {
        Game.run(WrongVersionJobTest.class, "updateClientScript");
        Leaving.assertLeftFor("http://127.0.0.1/update.jad");
    }

    public static void updateClientScript() throws Exception {
        Play.titleRow(0);
        Play.key(Play.FIRE);
        Play.waitTop(2);
        AccountJobsTest.fill("acc", "pw");
        Play.screen(2).setCurrentId(2006);
        Play.key(Play.FIRE);
        Play.request("1077 [i:107, \"old\"");
        Play.waitTop(1);
        Play.key(Play.FIRE);
    }
}
