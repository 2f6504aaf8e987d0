package work.main;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Game;
import testsupport.Play;

/**
 * Job 6 (and the title menu's official site, which answers the same prompt): 进入官网 on the
 * login screen asks "是否关闭游戏，进入官网"; yes opens the site and ends the game.
 */
public class OfficialSiteJobTest {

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
    public void officialSite() throws Exception {
        Game.run(OfficialSiteJobTest.class, "officialSiteScript");
        Leaving.assertLeftFor("http://portal.example");
    }

    public static void officialSiteScript() throws Exception {
        Play.titleRow(0);
        Play.key(Play.FIRE);
        Play.waitTop(2);
        Play.screen(2).setCurrentId(2008);
        Play.key(Play.FIRE);
        Play.waitTop(1);
        Play.key(Play.FIRE);
    }
}
