package work.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Game;
import testsupport.Play;
import work.constants.GameText;
import work.entity.PhoneRecord;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScrollList;
import work.widget.ScrollList2;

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
    public void pointsStayWithinTheFreePool() throws Exception {
        Game.run(CharacterJobsTest.class, "poolScript");
    }

    @Test
    public void unchangedResetSendsNothing() throws Exception {
        Game.run(CharacterJobsTest.class, "unchangedResetScript");
    }

    @Test
    public void skills() throws Exception {
        Game.run(CharacterJobsTest.class, "skillsScript");
    }

    @Test
    public void playerSkills() throws Exception {
        Game.run(CharacterJobsTest.class, "playerSkillsScript");
    }

    @Test
    public void talentsAtTheSteward() throws Exception {
        Game.run(CharacterJobsTest.class, "talentsScript");
    }

    @Test
    public void battleKeys() throws Exception {
        Game.run(CharacterJobsTest.class, "battleKeysScript");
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

    @Test
    public void storedSettingsAreReadBackOrDefaulted() throws Exception {
        Game.run(CharacterJobsTest.class, "settingsRecordScript");
    }

    /** The main menu rows of 角色信息, 宠物坐骑 and 系统服务 (layout 3). */
    static final int CHARACTER = 1, PETS = 3, SYSTEM = 5;

    /**
     * On the map, opens the main menu with the left soft key, goes to row main, opens its
     * submenu with FIRE and picks its row sub, which must read entry.
     */
    static void menu(int main, int sub, String entry) throws Exception {
        Play.enterMap();
        // What an earlier test left open goes back with the right soft key.
        for (int i = 0; i < 8 && Play.top() != 3; i++)
            Play.key(Play.RSK);
        Play.waitTop(3);
        Play.clearRequests();
        Play.key(Play.LSK);
        ScrollList2 rows = (ScrollList2) Play.screen(3).getWidget(3001);
        for (int i = 0; i < 10 && rows.getSelectedIndex() != main; i++)
            Play.key(rows.getSelectedIndex() < main ? Play.DOWN : Play.UP);
        Play.key(Play.FIRE);
        Play.waitTop(28);
        for (int i = 0; i < sub; i++)
            Play.key(Play.DOWN);
        assertEquals(entry, ((ScrollList2) Play.screen(28).getWidget(28001)).getSelectedItem());
        Play.key(Play.FIRE);
    }

    static String text(GameScreen screen, int id) {
        return ((LabelItem) screen.getWidget(id)).getText();
    }

    static String cell(GameScreen screen, int grid, int cell) {
        return ((LabelItem) ((GridView) screen.getWidget(grid)).getCell(cell)).getText();
    }

    /** Whether the stand-in has logged a request with this opcode since the log was cleared. */
    @SuppressWarnings("unchecked")
    static boolean sent(String opcode) throws Exception {
        Thread.sleep(500);
        for (String line : (java.util.Collection<String>) System.getProperties().get("standin.log"))
            if (line.indexOf(" " + opcode + " ") > 0)
                return true;
        return false;
    }

    /** The right soft key leaves the screen on top for the map. */
    static void back() throws Exception {
        Play.key(Play.RSK);
        Play.waitTop(3);
    }

    /**
     * 人物属性: the pages of the attributes, the stats with the free points; a point put on
     * strength goes out with 1128.
     */
    public static void attributesScript() throws Exception {
        menu(CHARACTER, 0, GameText.menuLabels[7]);
        Play.request("1006 [b:1]");
        final GameScreen screen = Play.waitScreen(8);
        Play.waitFor("the attribute list", new Play.Condition() {
            public boolean holds() {
                return ((ScrollList) screen.getWidget(8005)).getItemCount() > 0;
            }
        });
        assertEquals(GameText.messages[166] + 5, text(screen, 8015));
        assertEquals("10", cell(screen, 8016, 0));
        // The role list's 11: race 人族, sect 无双城; on the tab 社会, no guild.
        assertTrue(PetJobsTest.words(screen.getWidget(8005)).contains("种族：人族\n门派：无双城\n"));
        Play.keys(Play.RIGHT, Play.RIGHT, Play.RIGHT, Play.FIRE);
        assertTrue(PetJobsTest.words(screen.getWidget(8005)).contains("帮派：无\n"));
        Play.keys(Play.LEFT, Play.LEFT, Play.LEFT);
        // FIRE on the tab 战斗 draws that page (without the free points), on 基本 the first again.
        Play.keys(Play.RIGHT, Play.FIRE);
        assertTrue(!screen.getWidget(8015).isLocked());
        Play.keys(Play.LEFT, Play.FIRE);
        assertTrue(screen.getWidget(8015).isLocked());
        Play.keys(Play.DOWN, Play.DOWN);
        assertEquals(8010, screen.currentId);
        Play.key(Play.FIRE);
        assertEquals("( 1 )", cell(screen, 8013, 0));
        assertEquals(GameText.messages[166] + 4, text(screen, 8015));
        Play.keys(Play.RIGHT, Play.RIGHT, Play.FIRE);
        assertTrue(Play.request("1128").contains("[i:20001, s:1, s:1, s:0, s:0, s:0, s:0]"));
        back();
    }

    /** Points go from the free pool to a stat and back, never past the pool or what is pending. */
    public static void poolScript() throws Exception {
        menu(CHARACTER, 0, GameText.menuLabels[7]);
        final GameScreen screen = Play.waitScreen(8);
        Play.waitFor("the attribute list", new Play.Condition() {
            public boolean holds() {
                return ((ScrollList) screen.getWidget(8005)).getItemCount() > 0;
            }
        });
        Play.keys(Play.DOWN, Play.DOWN, Play.FIRE, Play.FIRE, Play.FIRE, Play.FIRE, Play.FIRE, Play.FIRE);
        assertEquals("( 5 )", cell(screen, 8013, 0));
        assertEquals(GameText.messages[166] + 0, text(screen, 8015));
        Play.keys(Play.RIGHT, Play.FIRE, Play.FIRE, Play.FIRE, Play.FIRE, Play.FIRE, Play.FIRE);
        assertEquals("( 0 )", cell(screen, 8013, 0));
        assertEquals(GameText.messages[166] + 5, text(screen, 8015));
        back();
        assertTrue(!sent("1128"));
    }

    /** The reset screen confirms nothing while no point moved: a notice, and no 2403 goes out. */
    public static void unchangedResetScript() throws Exception {
        menu(CHARACTER, 0, GameText.menuLabels[7]);
        final GameScreen screen = Play.waitScreen(8);
        Play.waitFor("the attribute list", new Play.Condition() {
            public boolean holds() {
                return ((ScrollList) screen.getWidget(8005)).getItemCount() > 0;
            }
        });
        Play.keys(Play.DOWN, Play.FIRE);
        Play.waitScreen(122);
        Play.clearRequests();
        Play.key(Play.LSK);
        Play.waitTop(50);
        assertTrue(!sent("2403"));
    }

    /**
     * 洗点 on the attribute page (shown from level 10, which the stand-in sends with the list): the
     * reset screen 122 takes a point back
     * from strength, the left soft key asks with the cost, the answer sends the six values.
     */
    public static void resetScript() throws Exception {
        menu(CHARACTER, 0, GameText.menuLabels[7]);
        final GameScreen screen = Play.waitScreen(8);
        Play.waitFor("the attribute list", new Play.Condition() {
            public boolean holds() {
                return ((ScrollList) screen.getWidget(8005)).getItemCount() > 0;
            }
        });
        assertTrue(screen.getWidget(8030).isLocked());
        Play.keys(Play.DOWN, Play.FIRE);
        assertTrue(Play.request("1129").contains("[s:3]"));
        GameScreen reset = Play.waitScreen(122);
        Play.keys(Play.DOWN, Play.FIRE);
        assertEquals("9", cell(reset, 122008, 1));
        assertEquals("(-1)", cell(reset, 122008, 2));
        Play.key(Play.LSK);
        Play.waitTop(1);
        assertTrue(((ScrollList) Play.screen(1).getWidget(1001)).getItemCount() > 0);
        Play.key(Play.LSK);
        assertTrue(Play.request("2403").contains("[b:2, s:9, s:11, s:12, s:13, s:14, s:6]"));
        Play.waitTop(50);
    }

    /**
     * 人物技能: the skill tab lists the skills; 查看 asks for one and shows it on screen 69: 火球术,
     * then 鉴定.
     */
    public static void skillsScript() throws Exception {
        menu(CHARACTER, 1, GameText.labels[105]);
        Play.request("1103 [b:8");
        Play.request("1103 [b:1");
        final GameScreen screen = Play.waitScreen(68);
        Play.keys(Play.RIGHT, Play.RIGHT);
        Play.waitFor("the skill row", new Play.Condition() {
            public boolean holds() {
                return "火球术".equals(cell(screen, 68007, 1));
            }
        });
        final GameScreen details = lookAtNextSkill(1001, "火球术");
        final ScrollList lines = (ScrollList) details.getWidget(69003);
        Play.waitFor("the skill's lines, sized to them", new Play.Condition() {
            public boolean holds() {
                return lines.getItemCount() >= 2 && lines.height == lines.getTotalHeight();
            }
        });
        Play.key(Play.RSK);
        Play.waitTop(68);
        // 查看 on the next row, 鉴定: its own details.
        lookAtNextSkill(319521001, "鉴定");
        Play.key(Play.RSK);
        Play.waitTop(68);
        back();
    }

    /** 查看 on the next row of 68's skill list: its details (1103 sub 2) on screen 69. */
    static GameScreen lookAtNextSkill(int id, final String name) throws Exception {
        Play.keys(Play.DOWN, Play.FIRE);
        Play.waitTop(28);
        Play.keys(Play.DOWN, Play.FIRE);
        assertTrue(Play.request("1103 [b:2").contains("[b:2, i:" + id + "]"));
        final GameScreen details = Play.waitScreen(69);
        Play.waitFor(name + "'s details", new Play.Condition() {
            public boolean holds() {
                return name.equals(text(details, 69002));
            }
        });
        return details;
    }

    /**
     * 人物技能's first tab: the player's skills (1103 sub 0, with the map); 查看 on 护体 asks for it
     * (1103 sub 7, screen 69), 状态开关 switches it on (1103 sub 12: its row reads 开).
     */
    public static void playerSkillsScript() throws Exception {
        menu(CHARACTER, 1, GameText.labels[105]);
        final GameScreen screen = Play.waitScreen(68);
        Play.waitFor("the player's skills", new Play.Condition() {
            public boolean holds() {
                return "护体".equals(cell(screen, 68007, 5));
            }
        });
        assertEquals("火球术", cell(screen, 68007, 1));
        assertEquals(GameText.menuTexts[76], cell(screen, 68007, 7));
        Play.keys(Play.DOWN, Play.DOWN, Play.FIRE);
        Play.waitTop(28);
        Play.key(Play.FIRE);
        assertTrue(Play.request("1103 [b:7").contains("[b:7, i:1002]"));
        final GameScreen details = Play.waitScreen(69);
        Play.waitFor("the skill's details", new Play.Condition() {
            public boolean holds() {
                return "护体".equals(text(details, 69002)) && ((ScrollList) details.getWidget(69003)).getItemCount() >= 3;
            }
        });
        Play.key(Play.RSK);
        Play.waitTop(68);
        Play.key(Play.FIRE);
        Play.waitTop(28);
        Play.keys(Play.DOWN, Play.DOWN, Play.FIRE);
        assertTrue(Play.request("1103 [b:12").contains("[b:12, i:1002, b:1]"));
        Play.waitFor("护体 on", new Play.Condition() {
            public boolean holds() {
                return GameText.menuTexts[75].equals(cell(screen, 68007, 7));
            }
        });
        back();
    }

    /**
     * The steward's 学习天赋: the talents he teaches (1103 [11], the list 66); 查看 on one shows
     * what it needs (1103 sub 13) under the title 天赋说明 (67).
     */
    public static void talentsScript() throws Exception {
        Play.enterMap();
        QuestJobsTest.steward("天赋与合成", "学习天赋");
        Play.request("1103 [b:11, i:103, b:1, b:7]");
        final GameScreen talents = Play.waitScreen(66);
        Play.waitFor("the talent", new Play.Condition() {
            public boolean holds() {
                return "铁骨".equals(cell(talents, 66007, 1));
            }
        });
        Play.key(Play.FIRE);
        Play.waitTop(28);
        Play.key(Play.FIRE);
        Play.request("1103 [b:4, i:1301, b:0, b:0]");
        final GameScreen details = Play.waitScreen(67);
        Play.waitFor("the talent's details", new Play.Condition() {
            public boolean holds() {
                return "铁骨".equals(text(details, 67002)) && GameText.moduleLabels[128].equals(details.titleTexts[2]);
            }
        });
        Play.keys(Play.RSK, Play.RSK);
        Play.waitTop(3);
        // Back to the entry tile, where the left soft key opens the main menu again.
        int[] way = {Play.DOWN, Play.DOWN, Play.LEFT, Play.LEFT, Play.DOWN, Play.LEFT};
        for (int i = 0; i < way.length; i++) {
            Play.clearRequests();
            Play.key(way[i]);
            Play.request("1005 [i:20001");
        }
    }

    /**
     * 按键设置's 战斗按键: the battle's shortcuts (1523 sub 6, with the map) on the slots; 恢复默认
     * asks for them again (1523 [9]); 设置 on key 2's row and a function chosen for it sends it
     * (1523 [7, code, key]), taken into the slot (1523 sub 8).
     */
    public static void battleKeysScript() throws Exception {
        menu(SYSTEM, 1, GameText.messages[560]);
        Play.waitScreen(23);
        Play.keys(Play.RIGHT, Play.FIRE);
        final GameScreen keys = Play.waitScreen(120);
        final GridView slots = (GridView) keys.getWidget(120005);
        Play.keys(Play.UP, Play.UP, Play.RIGHT);
        assertEquals(120004, keys.currentId);
        Play.key(Play.FIRE);
        assertEquals("火球术", cell(keys, 120005, 6));
        Play.keys(Play.DOWN, Play.FIRE);
        Play.request("1523 [b:9]");
        Play.keys(Play.DOWN, Play.DOWN, Play.DOWN, Play.RIGHT, Play.RIGHT, Play.RIGHT);
        Play.key(Play.FIRE);
        Play.request("1523 [b:2]");
        Play.waitTop(121);
        // The battle's skills (火球术, 护体); 选择 on 火球术 sends it for key 2, which the answer takes.
        Play.keys(Play.DOWN, Play.RIGHT, Play.RIGHT, Play.FIRE);
        String sent = Play.request("1523 [b:7");
        assertTrue(sent, sent.contains("[b:7, i:910010, b:2]"));
        Play.waitTop(120);
        assertEquals("火球术", cell(keys, 120005, 10));
        Play.keys(Play.RSK, Play.RSK);
        Play.waitTop(3);
    }

    /** 人物状态: the status sent in 2401 is shown with its name. */
    public static void statusScript() throws Exception {
        menu(CHARACTER, 2, GameText.menuLabels[38]);
        Play.request("2401 [b:0]");
        final GameScreen screen = Play.waitScreen(49);
        Play.waitFor("the status", new Play.Condition() {
            public boolean holds() {
                return "神力".equals(text(screen, 49005));
            }
        });
        back();
    }

    /** 人物套装: the text of 2404, one line per "_". */
    public static void setScript() throws Exception {
        menu(CHARACTER, 3, GameText.menuLabels[72]);
        Play.request("2404 [b:0]");
        final GameScreen screen = Play.waitScreen(102);
        Play.waitFor("the set text", new Play.Condition() {
            public boolean holds() {
                return ((ScrollList) screen.getWidget(102001)).getItemCount() >= 2;
            }
        });
        back();
    }

    /** 人物称号: the titles of 1103/15 in their three lists. */
    public static void titlesScript() throws Exception {
        menu(CHARACTER, 4, GameText.menuLabels[107]);
        Play.request("1103 [b:15]");
        final GameScreen screen = Play.waitScreen(83);
        Play.waitFor("the titles", new Play.Condition() {
            public boolean holds() {
                return "勇者".equals(cell(screen, 83005, 0)) && "护卫".equals(cell(screen, 83006, 0));
            }
        });
        back();
    }

    /** 人物修真: the five values of 1006/3 on screen 127. */
    public static void cultivationScript() throws Exception {
        menu(CHARACTER, 5, GameText.menuLabels[113]);
        Play.request("1006 [b:3]");
        GameScreen screen = Play.waitScreen(127);
        assertEquals("5" + GameText.petAttributeLabels[34], cell(screen, 127004, 9));
        back();
    }

    /**
     * 人物实力: the score list; a row asks for its details (1532/1), shown under the row's name with
     * its score: 宠物, then 修为.
     */
    public static void strengthScript() throws Exception {
        menu(CHARACTER, 6, GameText.menuLabels[199]);
        Play.request("1532 [b:0]");
        final GameScreen screen = Play.waitScreen(84);
        assertEquals("装备", cell(screen, 84003, 1));
        assertEquals("最终实力得分:600", text(screen, 84004));
        Play.keys(Play.DOWN, Play.FIRE);
        assertTrue(Play.request("1532").contains("[b:1, b:1]"));
        Play.waitFor("the details", new Play.Condition() {
            public boolean holds() {
                return "宠物总和".equals(screen.titleTexts[2]) && "本项总得分:200".equals(text(screen, 84004));
            }
        });
        back();
        // The row 修为: its own column and score.
        menu(CHARACTER, 6, GameText.menuLabels[199]);
        Play.request("1532 [b:0]");
        Play.waitScreen(84);
        Play.keys(Play.DOWN, Play.DOWN, Play.FIRE);
        assertTrue(Play.request("1532 [b:1").contains("[b:1, b:2]"));
        Play.waitFor("修为's details", new Play.Condition() {
            public boolean holds() {
                GameScreen top = Play.screen(84);
                return "修为总和".equals(top.titleTexts[2]) && "本项总得分:300".equals(text(top, 84004));
            }
        });
        back();
    }

    /** 系统设置: a setting chosen in its pop-up is applied, and kept in PET_OL_SystemSet on leaving. */
    public static void settingsScript() throws Exception {
        menu(SYSTEM, 1, GameText.messages[560]);
        GameScreen screen = Play.waitScreen(23);
        Play.key(Play.FIRE);
        Play.waitTop(28);
        Play.keys(Play.DOWN, Play.FIRE);
        assertEquals(2, work.main.GameScreen.slotCount);
        assertEquals(GameText.messages[421], cell(screen, 23003, 1));
        Play.keys(Play.DOWN, Play.FIRE);
        Play.waitTop(28);
        Play.keys(Play.DOWN, Play.FIRE);
        assertEquals(false, StatusPanel.autoLogin);
        back();
        assertTrue(PhoneRecord.readRecordString("PET_OL_SystemSet", 1).startsWith("2|false|"));
    }

    /**
     * The settings record keeps eight fields in a row; a record with too few fields gives the
     * defaults for all of them.
     */
    public static void settingsRecordScript() throws Exception {
        PhoneRecord.writeRecordString("PET_OL_SystemSet", 1, "3|false|true|false|1|true|false|2");
        PetMenuScreen.loadSystemSettings();
        assertEquals(3, work.main.GameScreen.slotCount);
        assertEquals(false, StatusPanel.autoLogin);
        assertEquals(1, work.main.GameScreen.menuMode);
        assertEquals(2, work.main.GameScreen.skinIndex);
        PhoneRecord.writeRecordString("PET_OL_SystemSet", 1, "3|false|true");
        PetMenuScreen.loadSystemSettings();
        assertEquals(4, work.main.GameScreen.slotCount);
        assertEquals(true, StatusPanel.autoLogin);
        assertEquals(4, work.main.GameScreen.menuMode);
        assertEquals(0, work.main.GameScreen.skinIndex);
    }
}
