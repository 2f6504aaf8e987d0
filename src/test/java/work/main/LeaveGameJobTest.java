package work.main;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Game;
import testsupport.Play;

/**
 * Job 24: 系统服务 → 退出游戏 → 确定 on the map tells the server the player leaves (1081 with 2) and
 * goes back to the login screen. The program stays at the login screen, so this job has its own
 * start.
 */
public class LeaveGameJobTest {

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    @AfterClass
    public static void stop() {
        Game.stop();
    }

    @Test
    public void leaveTheGame() throws Exception {
        Game.run(LeaveGameJobTest.class, "leaveScript");
    }

    public static void leaveScript() throws Exception {
        Play.enterMap();
        Play.key(Play.LSK);
        Play.key(Play.num(6));
        Play.waitTop(28);
        Play.key(Play.FIRE);
        Play.waitTop(1);
        Play.clearRequests();
        Play.key(Play.FIRE);
        assertTrue(Play.request("1081").contains("[i:20001, b:2]"));
        Play.waitTop(2);
        assertTrue(Play.screen(3) == null);
    }
}
