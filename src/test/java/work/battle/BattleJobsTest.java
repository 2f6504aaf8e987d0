package work.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Game;
import testsupport.Play;
import work.widget.GameScreen;
import work.widget.LabelItem;
import work.widget.ScrollList;
import work.widget.ScrollList2;
import work.widget.GridView;

public class BattleJobsTest {
    @BeforeClass public static void start() throws Exception { Game.start(); }
    @AfterClass public static void stop() { Game.stop(); }

    @Test public void explore() throws Exception { Game.run(BattleJobsTest.class, "exploreScript"); }

    static void menu(String entry) throws Exception {
        Method m = work.main.GameScreen.class.getDeclaredMethod("runMenuAction", String.class);
        m.setAccessible(true);
        m.invoke(work.main.GameScreen.getInstance(), entry);
    }

    static String dump(GameScreen s) {
        StringBuilder b = new StringBuilder("screen " + s.code + " focus " + s.currentId + ":");
        for (int i = 0; i < 20; i++) {
            work.widget.Widget w = s.getWidget(s.code + i);
            if (w == null) continue;
            b.append(" [" + w.code + (w.isLocked() ? " shown" : "") + " ");
            if (w instanceof LabelItem) b.append(((LabelItem) w).getText());
            if (w instanceof ScrollList2) b.append(java.util.Arrays.toString(((ScrollList2) w).getItems()));
            if (w instanceof GridView) { GridView g = (GridView) w; for (int c = 0; c < g.getCells().length && c < 12 && g.getCell(c) != null; c++) b.append(g.getCell(c) instanceof LabelItem ? ((LabelItem) g.getCell(c)).getText() + "|" : "?|"); }
            b.append("]");
        }
        return b.toString();
    }

    public static void exploreScript() throws Exception {
        try { Play.enterMap(); } catch (Throwable t) { System.out.println("LOG " + System.getProperties().get("standin.log") + " focus " + Play.screen(10).currentId); throw t; }
        Thread.sleep(800);
        menu("演武场");
        Thread.sleep(800);
        System.out.println("A0 top " + Play.top() + " level " + work.entity.GameState.player.getAttribute(5));
        work.main.StatusPanel.getInstance().openList(8);
        Play.waitTop(15);
        Play.key(Play.FIRE);
        Play.waitTop(24);
        Thread.sleep(500);
        Play.key(Play.FIRE);
        Play.key(Play.FIRE);
        System.out.println("REQ " + Play.request("1040"));
        Play.waitTop(50);
        Thread.sleep(3500);
        System.out.println("A1 top " + Play.top() + " level " + work.entity.GameState.player.getAttribute(5));
        menu("演武场");
        System.out.println("REQ " + Play.request("1530"));
        Thread.sleep(800);
        System.out.println("A2 " + dump(Play.screen(65)));
        Play.key(Play.DOWN);
        Play.key(Play.DOWN);
        Play.key(Play.DOWN);
        System.out.println("A3 focus " + Play.screen(65).currentId);
        Play.key(Play.FIRE);
        Play.waitTop(1);
        Play.key(Play.FIRE);
        System.out.println("REQ " + Play.request("1530"));
        Play.waitTop(91);
        System.out.println("A4 " + dump(Play.screen(91)));
        Thread.sleep(1500);
        System.out.println("A5 " + dump(Play.screen(91)));
        Play.key(Play.FIRE);
        System.out.println("REQ " + Play.request("1530"));
        Play.waitTop(24);
        Thread.sleep(500);
        Play.key(Play.FIRE);
        Play.key(Play.FIRE);
        System.out.println("REQ " + Play.request("1041"));
        System.out.println("REQ " + Play.request("1040"));
        Play.waitTop(50);
        System.out.println("A6 " + dump(Play.screen(50)));
        Thread.sleep(3000);
        menu("副本内容");
        System.out.println("REQ " + Play.request("1170"));
        Thread.sleep(800);
        System.out.println("D1 " + dump(Play.screen(98)));
        Play.key(Play.FIRE);
        System.out.println("REQ " + Play.request("1170"));
        Play.waitTop(1);
        Play.key(Play.FIRE);
        System.out.println("REQ " + Play.request("1170"));
        Play.waitTop(97);
        System.out.println("D2 " + dump(Play.screen(97)));
        Play.key(Play.RIGHT);
        Play.key(Play.RIGHT);
        Play.key(Play.FIRE);
        System.out.println("REQ " + Play.request("1171"));
        Thread.sleep(300);
        System.out.println("D3 " + dump(Play.screen(97)));
        Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        System.out.println("REQ " + Play.request("1171"));
        Thread.sleep(300);
        System.out.println("D4 top " + Play.top());
    }
}
