package work.battle;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.Game;
import testsupport.Play;

public class ProbeTmpTest {
    @BeforeClass public static void start() throws Exception { Game.start(); }
    @AfterClass public static void stop() { Game.stop(); }
    @Test public void probe() throws Exception { Game.run(ProbeTmpTest.class, "probeScript"); }
    public static void probeScript() throws Exception {
        Play.enterMap();
        // tournament
        BattleJobsTest.menu(work.constants.GameText.labels[120]);
        Play.waitTop(113);
        Thread.sleep(500);
        Play.key(Play.RSK);
        for (int i = 0; i < 10; i++) { System.out.println("TOP " + Play.top()); Thread.sleep(300); }
        System.out.println("BEFORE " + Play.screen(1) + " active " + work.main.MenuScreen.getInstance().countdownActive);
        try { Play.screen(1).listener.onEntryAdded(3041, Play.screen(1)); } catch (Throwable t) { System.out.println("EXC " + t); StackTraceElement[] st = t.getStackTrace(); for (int i = 0; i < 8 && i < st.length; i++) System.out.println("  " + st[i]); }
        System.out.println("AFTER " + Play.screen(1) + " active " + work.main.MenuScreen.getInstance().countdownActive);
        Thread.sleep(1000); System.out.println("LOG " + System.getProperties().get("standin.log")); System.out.println("COUNT " + work.main.StatusPanel.getInstance().count2 + " " + work.main.StatusPanel.getInstance().mode3 + " key " + work.widget.ScreenStack.toKey(3) + " listener " + Play.screen(1).listener);
        for (int i = 0; i < 10; i++) { System.out.println("TOP " + Play.top() + " " + (Play.screen(1) != null ? Play.screen(1).currentId : 0)); Thread.sleep(300); }
    }
}
