package work.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.ui.Value;
import testsupport.Game;
import testsupport.Play;
import work.constants.GameText;
import work.entity.GameState;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScrollList;

/**
 * Jobs 26-32 and 72: the character entries of the map menu (角色信息) and the system settings
 * (系统服务 → 系统设置), from the map against the stand-in.
 */
public class CharacterJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    @AfterClass
    public static void stop() {
        Game.stop();
    }

    @Test
    public void attributesAllocatePoints() throws Exception {
        Game.run(CharacterJobsTest.class, "attributesScript");
    }

    @Test
    public void attributesResetPoints() throws Exception {
        Game.run(CharacterJobsTest.class, "resetScript");
    }

    @Test
    public void skills() throws Exception {
        Game.run(CharacterJobsTest.class, "skillsScript");
    }

    @Test
    public void status() throws Exception {
        Game.run(CharacterJobsTest.class, "statusScript");
    }

    @Test
    public void setInfo() throws Exception {
        Game.run(CharacterJobsTest.class, "setScript");
    }

    @Test
    public void titles() throws Exception {
        Game.run(CharacterJobsTest.class, "titlesScript");
    }

    @Test
    public void petContracts() throws Exception {
        Game.run(CharacterJobsTest.class, "contractsScript");
    }

    @Test
    public void cultivation() throws Exception {
        Game.run(CharacterJobsTest.class, "cultivationScript");
    }

    @Test
    public void strengthScore() throws Exception {
        Game.run(CharacterJobsTest.class, "strengthScript");
    }

    @Test
    public void systemSettings() throws Exception {
        Game.run(CharacterJobsTest.class, "settingsScript");
    }

    /** Picks the entry of the map menu whose text is given, on the map. */
    static void menu(String entry) throws Exception {
        try { Play.enterMap(); } finally { System.err.println("DEBUG " + System.getProperties().get("standin.log")); }
        Play.waitTop(3);
        Play.clearRequests();
        java.lang.reflect.Method run = work.main.GameScreen.class.getDeclaredMethod("runMenuAction", String.class);
        run.setAccessible(true);
        run.invoke(work.main.GameScreen.getInstance(), entry);
    }

    static String text(GameScreen screen, int id) {
        return ((LabelItem) screen.getWidget(id)).getText();
    }

    static String cell(GameScreen screen, int grid, int cell) {
        return ((LabelItem) ((GridView) screen.getWidget(grid)).getCell(cell)).getText();
    }

    static void back(int id) throws Exception {
        Play.key(Play.RSK);
        Play.waitTop(3);
    }

    /** 人物属性: the stats with the free points; a point put on strength goes out with 1128. */
    public static void attributesScript() throws Exception {
        menu(GameText.menuLabels[7]);
        Play.request("1006 [b:1]");
        final GameScreen screen = Play.waitScreen(8);
        Play.waitFor("the attribute list", new Play.Condition() {
            public boolean holds() {
                return ((ScrollList) screen.getWidget(8005)).getItemCount() > 0;
            }
        });
        assertEquals(GameText.messages[166] + 5, text(screen, 8015));
        assertEquals("10", cell(screen, 8016, 0));
        Play.key(Play.RIGHT);
        assertEquals(8010, screen.currentId);
        Play.key(Play.FIRE);
        assertEquals("( 1 )", cell(screen, 8013, 0));
        assertEquals(GameText.messages[166] + 4, text(screen, 8015));
        Play.keys(Play.RIGHT, Play.RIGHT, Play.FIRE);
        assertTrue(Play.request("1128").contains("[i:20001, s:1, s:1, s:0, s:0, s:0, s:0]"));
        back(8);
    }

    public static void resetScript() throws Exception {
    }

    public static void skillsScript() throws Exception {
    }

    public static void statusScript() throws Exception {
    }

    public static void setScript() throws Exception {
    }

    public static void titlesScript() throws Exception {
    }

    public static void contractsScript() throws Exception {
    }

    public static void cultivationScript() throws Exception {
    }

    public static void strengthScript() throws Exception {
    }

    public static void settingsScript() throws Exception {
    }
}
