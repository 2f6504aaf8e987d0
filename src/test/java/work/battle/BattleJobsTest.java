package work.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testsupport.Game;
import testsupport.Play;
import work.constants.GameText;
import work.entity.BattleUnit;
import work.entity.GameState;
import work.main.MenuScreen;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScrollList;
import work.widget.ScrollList2;
import work.widget.Widget;

/**
 * Jobs 52-56: a battle from its start to its result, duel and PK, the tournament, the arena and the
 * dungeons, against the stand-in's battle and competition replies. The tests share one game and
 * run in name order: the won battle of job 52 makes the player level 20, which the arena needs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleJobsTest {
    @BeforeClass public static void start() throws Exception { Game.start(); }
    @AfterClass public static void stop() { Game.stop(); }

    @Test public void a1ArenaNeedsLevel20() throws Exception { Game.run(BattleJobsTest.class, "arenaNeedsLevel20"); }
    @Test public void b1FightABattle() throws Exception { Game.run(BattleJobsTest.class, "fightABattle"); }
    @Test public void b2PkAndDuelOnATeamAreConfirmed() throws Exception { Game.run(BattleJobsTest.class, "pkAndDuelConfirmed"); }
    @Test public void b3TurnCommands() throws Exception { Game.run(BattleJobsTest.class, "turnCommands"); }
    @Test public void b4SummonAPet() throws Exception { Game.run(BattleJobsTest.class, "summon"); }
    @Test public void b5UseAnItem() throws Exception { Game.run(BattleJobsTest.class, "item"); }
    @Test public void b6ATeamsChallengeToADuel() throws Exception { Game.run(BattleJobsTest.class, "challenge"); }
    @Test public void b7LevelUp() throws Exception { Game.run(BattleJobsTest.class, "levelUp"); }
    @Test public void c1Tournament() throws Exception { Game.run(BattleJobsTest.class, "tournament"); }
    @Test public void c2Arena() throws Exception { Game.run(BattleJobsTest.class, "arena"); }
    @Test public void c3Dungeons() throws Exception { Game.run(BattleJobsTest.class, "dungeons"); }
    /** The second list 特技 stays in the battles after it. */
    @Test public void c4PkWithThePet() throws Exception { Game.run(BattleJobsTest.class, "pkWithThePet"); }
    @Test public void d1AutomaticBattle() throws Exception { Game.run(BattleJobsTest.class, "automaticBattle"); }
    /** Last: it leaves the map. */
    @Test public void e2TournamentKillsAndEnd() throws Exception { Game.run(BattleJobsTest.class, "tournamentKillsAndEnd"); }

    /** Entries of the map's main menu 3001 and of their submenus. */
    static final int TASKS = 2, COMPETE = 8;

    /**
     * From the map: the left soft key opens the main menu (with a unit of the map selected, a
     * pop-up asks first: the unit or 主菜单), the entry's number key opens its submenu pop-up,
     * FIRE on the submenu's row runs it.
     */
    static void menu(int entry, int row) throws Exception {
        Play.waitTop(3);
        Play.key(Play.LSK);
        final GameScreen map = Play.screen(3);
        Play.waitFor("the main menu or the unit's pop-up", new Play.Condition() {
            public boolean holds() {
                return Play.top() == 28 || map.getWidget(3001).isLocked();
            }
        });
        if (Play.top() == 28)
            Play.keys(Play.DOWN, Play.FIRE);
        Play.waitFor("the main menu", new Play.Condition() {
            public boolean holds() {
                return map.getWidget(3001).isLocked();
            }
        });
        // Number key n picks row n-1 and opens its submenu.
        Play.key(Play.num(entry + 1));
        Play.waitTop(28);
        for (int i = 0; i < row; i++)
            Play.key(Play.DOWN);
        Play.key(Play.FIRE);
    }

    /** The lines a text widget shows. */
    static String text(Widget list) throws Exception {
        StringBuilder out = new StringBuilder();
        Field items = ScrollList.class.getDeclaredField("items");
        items.setAccessible(true);
        Field elements = work.constants.MarkupText.class.getDeclaredField("elements");
        elements.setAccessible(true);
        Vector v = (Vector) items.get(list);
        for (int i = 0; i < v.size(); i++) {
            Vector parts = (Vector) elements.get(v.elementAt(i));
            for (int j = 0; j < parts.size(); j++) {
                Field name = parts.elementAt(j).getClass().getDeclaredField("name");
                name.setAccessible(true);
                Object s = name.get(parts.elementAt(j));
                if (s != null)
                    out.append(s);
            }
            out.append('\n');
        }
        return out.toString();
    }

    static String cells(GridView grid) {
        StringBuilder out = new StringBuilder();
        Widget[] cells = grid.getCells();
        for (int i = 0; i < cells.length; i++)
            if (cells[i] instanceof LabelItem)
                out.append(((LabelItem) cells[i]).getText()).append('|');
        return out.toString();
    }

    /** The timed dialog on top shows the text. */
    static void dialogSays(final String what) throws Exception {
        Play.waitFor("a dialog with " + what, new Play.Condition() {
            public boolean holds() throws Exception {
                GameScreen d = Play.screen(50);
                return d != null && (text(d.getWidget(50001)) + text(d.getWidget(50002)) + text(d.getWidget(50003))).contains(what);
            }
        });
    }

    /** 比武切磋 → 切磋, the nearby player, FIRE: the duel request; the stand-in starts the battle. */
    static BattleScreen duel() throws Exception {
        Play.enterMap();
        Play.waitTop(3);
        Play.clearRequests();
        menu(COMPETE, 3);
        Play.waitTop(15);
        Play.key(Play.FIRE);
        Play.request("1157 [b:2, i:20001, i:30001]");
        BattleScreen battle = turn();
        opponent(30001, "对手");
        return battle;
    }

    /** The battle screen waiting for the command of the turn. */
    static BattleScreen turn() throws Exception {
        Play.waitTop(24);
        final BattleScreen battle = (BattleScreen) Play.screen(24);
        Play.waitFor("the command menu", new Play.Condition() {
            public boolean holds() {
                return battle.currentId == 24002 && battle.getWidget(24002).isLocked();
            }
        });
        return battle;
    }

    /** The round played out, the stand-in ends the battle: the map with the result. */
    static void battleEnds() throws Exception {
        Play.request("1040 [b:2,");
        dialogSays("战斗结束");
        assertNull(Play.screen(24));
        Play.waitTop(3);
    }

    public static void arenaNeedsLevel20() throws Exception {
        Play.enterMap();
        assertEquals(1, GameState.player.getAttribute(5));
        Play.clearRequests();
        menu(COMPETE, 1);
        dialogSays("20级");
        assertNull(Play.screen(65));
        Play.waitTop(3);
    }

    public static void fightABattle() throws Exception {
        BattleScreen battle = duel();
        ScrollList2 commands = (ScrollList2) battle.getWidget(24002);
        assertEquals("攻击", commands.getSelectedItem());
        attackUntilFallen(battle, 30001, "对手");
        assertEquals(20, GameState.player.getAttribute(5));
    }

    /** 攻击, then FIRE on the chosen enemy: the round names him, he falls, the battle ends. */
    static void attackUntilFallen(BattleScreen battle, int id, final String name) throws Exception {
        Play.keys(Play.FIRE, Play.FIRE);
        Play.request("1041 [i:1, b:-1, i:20001, i:1, i:" + id + ", i:1, i:0, i:0]");
        final Widget log = battle.getWidget(24004);
        Play.waitFor("the battle log", new Play.Condition() {
            public boolean holds() throws Exception {
                return text(log).contains(name + "倒下了");
            }
        });
        battleEnds();
    }

    public static void pkAndDuelConfirmed() throws Exception {
        // PK on 队长, the second player nearby, who is in a team: only after a yes.
        Play.enterMap();
        Play.clearRequests();
        menu(COMPETE, 2);
        Play.waitTop(15);
        Play.keys(Play.DOWN, Play.FIRE);
        Play.request("1158 [b:2, i:20001, i:30003]");
        Play.waitTop(1);
        Play.key(Play.FIRE);
        Play.request("1158 [b:6, i:20001, i:30003]");
        BattleScreen battle = turn();
        opponent(30003, "队长");
        // 辅助 opens the submenu 捕捉, 召唤, 道具, 逃跑.
        Play.keys(Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN);
        assertEquals("辅助", ((ScrollList2) battle.getWidget(24002)).getSelectedItem());
        Play.key(Play.FIRE);
        assertEquals(24001, battle.currentId);
        Play.keys(Play.DOWN, Play.DOWN, Play.DOWN);
        assertEquals("逃跑", ((ScrollList2) battle.getWidget(24001)).getSelectedItem());
        Play.key(Play.FIRE);
        Play.request("1041 [i:6,");
        dialogSays("逃跑成功");
        battleEnds();
        // A duel with 队长 is confirmed too (1157 [3]); 逃跑 again.
        menu(COMPETE, 3);
        Play.waitTop(15);
        Play.keys(Play.DOWN, Play.FIRE);
        Play.request("1157 [b:2, i:20001, i:30003]");
        Play.waitTop(1);
        Play.key(Play.FIRE);
        Play.request("1157 [b:3, i:20001, i:30003]");
        turn();
        opponent(30003, "队长");
        Play.keys(Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE, Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE);
        Play.request("1041 [i:6,");
        battleEnds();
    }

    /** The battle's one opponent is the player chosen. */
    static void opponent(int id, String name) {
        assertEquals(name, ((BattleUnit) GameState.store.get(id)).getLabel());
        if (id != 30001)
            assertNull(GameState.store.get(30001));
    }

    public static void turnCommands() throws Exception {
        // 防御 goes at once, with no target. After its round the server closes the battle screen
        // (1043 [1]): the map is back, drawn and shown, and its menu opens (the duel below).
        BattleScreen battle = duel();
        Play.keys(Play.DOWN, Play.DOWN, Play.DOWN);
        Play.key(Play.FIRE);
        Play.request("1041 [i:2, b:-1, i:20001, i:1, i:0, i:0, i:0, i:0]");
        assertTrue(!battle.getWidget(24002).isLocked());
        battleEnds();
        assertEquals(0, work.entity.TileMap.getInstance().flags & 2);
        assertTrue((Play.screen(3).flags & 1) != 0);
        // 技能: the skill list 26, the skill, then the enemy: action 99 with the skill's id and level.
        duel();
        Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        Play.waitTop(26);
        assertEquals("火球术", ((ScrollList2) Play.screen(26).getWidget(26003)).getSelectedItem());
        Play.key(Play.FIRE);
        Play.waitTop(24);
        Play.key(Play.FIRE);
        Play.request("1041 [i:99, b:-1, i:20001, i:1, i:30001, i:1, i:1001, i:1]");
        battleEnds();
        // 辅助 → 捕捉, then the enemy: action 3.
        battle = duel();
        Play.keys(Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE);
        assertEquals("捕捉", ((ScrollList2) battle.getWidget(24001)).getSelectedItem());
        Play.key(Play.FIRE);
        Play.key(Play.FIRE);
        Play.request("1041 [i:3, b:-1, i:20001, i:1, i:30001, i:1, i:0, i:0]");
        battleEnds();
    }

    public static void tournament() throws Exception {
        Play.enterMap();
        Play.clearRequests();
        menu(COMPETE, 0);
        Play.waitTop(113);
        Play.request("1518 [b:2]");
        final GameScreen page = Play.screen(113);
        Play.waitFor("the team kills", new Play.Condition() {
            public boolean holds() {
                return ((LabelItem) page.getWidget(113007)).getText().equals("当前击杀队数：3");
            }
        });
        assertTrue(((LabelItem) page.getWidget(113006)).getText().startsWith("09:"));
        // A group: its matches.
        Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        Play.request("1518 [b:3, b:0, b:1, b:5]");
        Play.waitFor("the matches", new Play.Condition() {
            public boolean holds() {
                return page.getWidget(113009).isLocked();
            }
        });
        assertEquals("甲队|VS|乙队|丙队|VS|丁队|", cells((GridView) page.getWidget(113009)));
        assertEquals("戊队|轮空，直接晋级|", cells((GridView) page.getWidget(113010)));
        assertEquals("1/1", ((LabelItem) page.getWidget(113013)).getText());
        // Back on the map, the tournament's call: yes signs up; its panel counts down.
        Play.key(Play.RSK);
        Play.waitTop(1);
        Play.key(Play.FIRE);
        Play.request("1518 [b:1]");
        Play.waitFor("the tournament's panel", new Play.Condition() {
            public boolean holds() {
                return MenuScreen.getInstance().killInfoActive;
            }
        });
        assertEquals(8, MenuScreen.getInstance().amount);
        Play.waitTop(3);
    }

    public static void arena() throws Exception {
        Play.enterMap();
        Play.clearRequests();
        menu(COMPETE, 1);
        Play.request("1530 [b:7, i:20001]");
        Play.waitTop(65);
        GameScreen page = Play.screen(65);
        assertTrue(text(page.getWidget(65005)).contains("local"));
        assertEquals("未进入演武场", ((LabelItem) page.getWidget(65008)).getText());
        // 排行榜: the rankings at the page of the player's rank (12th, 5 a page: page 3).
        Play.keys(Play.DOWN, Play.DOWN);
        assertEquals(65006, page.currentId);
        Play.key(Play.FIRE);
        Play.waitTop(79);
        Play.request("1530 [b:5, s:3, b:5]");
        final GameScreen ranks = Play.screen(79);
        Play.waitFor("the rankings", new Play.Condition() {
            public boolean holds() {
                return cells((GridView) ranks.getWidget(79003)).equals("1|挑战者|1800|12|local|1500|");
            }
        });
        Play.key(Play.RSK);
        Play.waitTop(3);
        // Again, and 进入演武场: after a yes an opponent is found; the match counts down from 30.
        menu(COMPETE, 1);
        Play.waitTop(65);
        Play.keys(Play.DOWN, Play.DOWN, Play.DOWN);
        assertEquals(65009, Play.screen(65).currentId);
        Play.key(Play.FIRE);
        Play.waitTop(1);
        Play.key(Play.FIRE);
        Play.request("1530 [b:2]");
        Play.waitTop(91);
        final GameScreen match = Play.screen(91);
        assertEquals("对手：挑战者|门派：影舞门|等级：25|积分：1400|", cells((GridView) match.getWidget(91005)));
        Play.waitFor("the countdown", new Play.Condition() {
            public boolean holds() {
                return ((LabelItem) match.getWidget(91004)).getText().equals("迎战倒计时：29秒");
            }
        });
        // 返回 turns it down (1530 [4]); the server says he is no longer queued (1530 sub 2: with
        // 65 closed nothing shows it). Again, and FIRE takes the match up: the server closes the
        // waiting screen (1530 sub 4), then the arena battle, won with one strike.
        Play.key(Play.RSK);
        Play.request("1530 [b:4]");
        Play.waitTop(3);
        menu(COMPETE, 1);
        Play.waitTop(65);
        Play.keys(Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE);
        Play.waitTop(1);
        Play.key(Play.FIRE);
        Play.waitTop(91);
        Play.key(Play.FIRE);
        Play.request("1530 [b:3]");
        turn();
        assertNull(Play.screen(91));
        Play.key(Play.FIRE);
        Play.key(Play.FIRE);
        Play.request("1041 [i:1, b:-1, i:20001, i:1, i:30002,");
        Play.request("1040 [b:2, i:0, b:0, i:0, i:2,");
        dialogSays("点竞技积分");
        assertNull(Play.screen(24));
    }

    public static void dungeons() throws Exception {
        Play.enterMap();
        Play.waitTop(3);
        Play.clearRequests();
        menu(TASKS, 3);
        Play.waitTop(98);
        Play.request("1170 [s:2, b:1,");
        final GameScreen page = Play.screen(98);
        Play.waitFor("the dungeons", new Play.Condition() {
            public boolean holds() {
                return cells((GridView) page.getWidget(98005)).equals("幽冥洞|1/5|火焰山|0/5|");
            }
        });
        // A dungeon's details, then its team's call: yes, and the loot is rolled for.
        Play.key(Play.FIRE);
        Play.request("1170 [s:3, i:101]");
        Play.waitTop(1);
        assertTrue(text(Play.screen(89).getWidget(89003)).contains("奖励：宠物蛋"));
        Play.key(Play.FIRE);
        Play.request("1170 [s:0, i:101, b:1]");
        Play.waitTop(97);
        GridView loot = (GridView) Play.screen(97).getWidget(97005);
        assertEquals("宠物蛋|需|弃|灵石|需|弃|", cells(loot).replace("*0|", ""));
        // 需 on the first item: that row goes; 全部放弃 for the rest closes the roll.
        Play.key(Play.FIRE);
        Play.request("1171 [s:0, b:1, b:1, b:1]");
        assertEquals("灵石|需|弃|", cells(loot).replace("*0|", ""));
        Play.keys(Play.DOWN, Play.RIGHT, Play.FIRE);
        Play.request("1171 [s:0, b:1, b:2, b:0]");
        Play.waitTop(89);
        Play.key(Play.RSK);
        Play.waitTop(98);
        // The other dungeon, 火焰山: its own details and call (declined).
        Play.keys(Play.DOWN, Play.FIRE);
        Play.request("1170 [s:3, i:102]");
        Play.waitTop(1);
        assertTrue(text(Play.screen(89).getWidget(89003)).contains("火焰山"));
        Play.key(Play.RSK);
        Play.request("1170 [s:0, i:102, b:0]");
        Play.waitTop(89);
        Play.key(Play.RSK);
        Play.waitTop(98);
        Play.key(Play.RSK);
        Play.waitTop(3);
    }

    public static void automaticBattle() throws Exception {
        // 自动: the automatic page 108, and the turn's command goes by itself (an attack), round
        // after round.
        BattleScreen battle = duel();
        // (特技, the second list of the PK with the pet, comes before it.)
        Play.keys(Play.DOWN, Play.DOWN, Play.DOWN);
        assertEquals("自动", ((ScrollList2) battle.getWidget(24002)).getSelectedItem());
        Play.key(Play.FIRE);
        GameScreen page = Play.screen(108);
        assertNotNull(page);
        Play.request("1041 [i:1,");
        Play.request("1041 [i:1, b:5,");
        // 设置: the automatic battle's settings 107 show the commands; the right soft key closes them.
        assertEquals("设置", ((LabelItem) page.focusedWidget).getText());
        Play.key(Play.FIRE);
        Play.waitTop(107);
        GameScreen settings = Play.screen(107);
        assertEquals("|普通攻击|设置|--|法术|设置|--|防御|设置|--|捕捉宝宝|设置|", cells((GridView) settings.getWidget(107003)));
        assertEquals("|普通攻击|设置|--|法术|设置|--|防御|设置|", cells((GridView) settings.getWidget(107006)));
        Play.key(Play.RSK);
        Play.waitTop(108);
        // 关闭 ends the automatic battle: the command menu is back, and 攻击 on 对手 ends the battle.
        Play.keys(Play.RIGHT, Play.FIRE);
        assertNull(Play.screen(108));
        turn();
        Play.keys(Play.FIRE, Play.FIRE);
        Play.request("1041 [i:1, b:5, i:20001, i:1, i:30001,");
        battleEnds();
    }

    public static void summon() throws Exception {
        // 辅助 → 召唤: the list 27 of the player's pets (1127 sub 1 on the map), two at a time.
        BattleScreen battle = duel();
        Play.keys(Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE, Play.DOWN);
        assertEquals("召唤", ((ScrollList2) battle.getWidget(24001)).getSelectedItem());
        Play.key(Play.FIRE);
        Play.waitTop(27);
        GridView pets = (GridView) Play.screen(27).getWidget(27001);
        assertEquals("名称：野猪\n等级：5\n状态：待命\n", text(pets.getCell(1)));
        assertTrue(text(pets.getCell(3)).startsWith("名称：恐兽\n"));
        // 灵狐, the third, is weak (state 2): refused with a notice, nothing sent.
        Play.keys(Play.DOWN, Play.DOWN);
        assertTrue(text(pets.getCell(3)).startsWith("名称：灵狐\n"));
        Play.key(Play.FIRE);
        dialogSays(GameText.messages[147]);
        Play.waitTop(27);
        // 野猪: summoned, action 7 with the pet's id; the round follows.
        Play.keys(Play.UP, Play.UP, Play.FIRE);
        Play.request("1041 [i:7, b:-1, i:20001, i:1, i:30001, i:0, i:0, i:0]");
        battleEnds();
    }

    public static void item() throws Exception {
        // 辅助 → 道具: the item picker 93 with the bag's items that a battle takes (tileY 2xxx or
        // 3xxx): 金疮药 alone, in its bag cell.
        BattleScreen battle = duel();
        Play.keys(Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE, Play.DOWN, Play.DOWN);
        assertEquals("道具", ((ScrollList2) battle.getWidget(24001)).getSelectedItem());
        Play.key(Play.FIRE);
        Play.waitTop(93);
        // The right soft key goes back to the command menu.
        Play.key(Play.RSK);
        turn();
        // 辅助: its submenu still stands on 道具.
        Play.keys(Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE);
        assertEquals("道具", ((ScrollList2) battle.getWidget(24001)).getSelectedItem());
        Play.key(Play.FIRE);
        Play.waitTop(93);
        GameScreen picker = Play.screen(93);
        Widget[] cells = ((GridView) picker.getWidget(93005)).getCells();
        int items = 0;
        for (int i = 0; i < cells.length; i++)
            if (cells[i] != null)
                items++;
        assertEquals(1, items);
        // The cursor starts on it: its name shows at once.
        assertEquals("金疮药", ((LabelItem) picker.getWidget(93004)).getText());
        // FIRE takes it; the player (an own unit, as its rule 3140 asks) is the target at once.
        Play.key(Play.FIRE);
        Play.waitTop(24);
        Play.key(Play.FIRE);
        Play.request("1041 [i:4, b:-1, i:20001, i:1, i:20001, i:1, i:30002, i:0]");
        final Widget log = battle.getWidget(24004);
        Play.waitFor("the battle log", new Play.Condition() {
            public boolean holds() throws Exception {
                return text(log).contains("local使用了金疮药");
            }
        });
        battleEnds();
    }

    /** 系统设置 (main menu row 5), its row 切磋: the duel switch on (开) or off (关). */
    static void duelSwitch(boolean on) throws Exception {
        menu(5, 1);
        Play.waitTop(23);
        Play.keys(Play.DOWN, Play.FIRE);
        Play.waitTop(28);
        if (!on)
            Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        assertEquals(on, work.main.StatusPanel.autoLogin);
        Play.key(Play.RSK);
        Play.waitTop(3);
    }

    public static void challenge() throws Exception {
        // With the duel switch off, 切磋 on a player says so and asks nothing.
        Play.enterMap();
        Play.waitTop(3);
        duelSwitch(false);
        Play.clearRequests();
        menu(COMPETE, 3);
        Play.waitTop(15);
        Play.key(Play.FIRE);
        dialogSays(GameText.messages[395]);
        Thread.sleep(1000);
        for (Object line : ((java.util.Collection<?>) System.getProperties().get("standin.log")).toArray())
            assertTrue(line.toString(), !line.toString().contains(" 1157 "));
        Play.waitTop(15);
        Play.key(Play.RSK);
        Play.waitTop(3);
        duelSwitch(true);
        // 切磋 on 路人, the third player nearby: his team challenges the player (1157 sub 1), the
        // page 128 shows it.
        Play.clearRequests();
        menu(COMPETE, 3);
        Play.waitTop(15);
        Play.keys(Play.DOWN, Play.DOWN, Play.FIRE);
        Play.request("1157 [b:2, i:20001, i:20002]");
        Play.waitTop(128);
        assertEquals("名称|等级|门派|路人|LV:15|影舞门|阿强|LV:12|无双城|", cells((GridView) Play.screen(128).getWidget(128002)));
        // 拒绝: no (4) with the challenge's ids; the page closes.
        Play.keys(Play.RIGHT, Play.FIRE);
        Play.request("1157 [b:4, i:20002, i:20001]");
        assertNull(Play.screen(128));
        // Again, and 接受: yes (3), the battle starts; 逃跑.
        Play.waitTop(15);
        Play.key(Play.FIRE);
        Play.request("1157 [b:2, i:20001, i:20002]");
        Play.waitTop(128);
        Play.key(Play.FIRE);
        Play.request("1157 [b:3, i:20002, i:20001]");
        turn();
        opponent(20002, "路人");
        Play.keys(Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE, Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE);
        Play.request("1041 [i:6,");
        battleEnds();
        // PK on 路人, alone: the battle with him at once; 攻击 on him.
        menu(COMPETE, 2);
        Play.waitTop(15);
        Play.keys(Play.DOWN, Play.DOWN, Play.FIRE);
        Play.request("1158 [b:2, i:20001, i:20002]");
        BattleScreen battle = turn();
        opponent(20002, "路人");
        attackUntilFallen(battle, 20002, "路人");
    }

    public static void levelUp() throws Exception {
        // A won battle: at its end the level-up, 恭喜升级 with the gains over the map.
        duel();
        Play.keys(Play.FIRE, Play.FIRE);
        Play.request("1040 [b:2, i:0, b:0, i:0, i:3,");
        final Field view = MenuScreen.class.getDeclaredField("listView");
        view.setAccessible(true);
        Play.waitFor("恭喜升级", new Play.Condition() {
            public boolean holds() throws Exception {
                GridView gains = (GridView) view.get(MenuScreen.getInstance());
                return gains != null && cells(gains).equals("物攻+5|物防+4|法攻+3|法防+3|HP+30|速度+2|");
            }
        });
        Play.waitTop(3);
    }

    public static void pkWithThePet() throws Exception {
        // PK on 对手: the pet 恐兽 fights beside the player; 对手's MP bar is not drawn (1041 [101]).
        Play.enterMap();
        Play.clearRequests();
        menu(COMPETE, 2);
        Play.waitTop(15);
        Play.key(Play.FIRE);
        Play.request("1158 [b:2, i:20001, i:30001]");
        BattleScreen battle = turn();
        assertEquals(0, ((BattleUnit) GameState.store.get(30001)).barValues[2]);
        assertEquals(50, ((BattleUnit) GameState.store.get(20001)).barValues[2]);
        // 特技, the second list: 狂暴 on 对手; then the pet's turn, its 技能: 冲撞.
        Play.keys(Play.DOWN, Play.DOWN);
        assertEquals("特技", ((ScrollList2) battle.getWidget(24002)).getSelectedItem());
        Play.key(Play.FIRE);
        Play.waitTop(26);
        assertEquals("狂暴", ((ScrollList2) Play.screen(26).getWidget(26003)).getSelectedItem());
        Play.keys(Play.FIRE, Play.FIRE);
        Play.request("1041 [i:99, b:-1, i:20001, i:1, i:30001, i:1, i:1002, i:1]");
        turn();
        Play.keys(Play.DOWN, Play.FIRE);
        Play.waitTop(26);
        assertEquals("冲撞", ((ScrollList2) Play.screen(26).getWidget(26003)).getSelectedItem());
        Play.keys(Play.FIRE, Play.FIRE);
        Play.request("1041 [i:99, b:-1, i:30002, i:2, i:30001, i:1, i:801, i:3]");
        // The round: 狂暴 cost local 20 HP (1060), 恐兽 is carried off (1042 kind 8), 对手 leaves
        // (1040 type 6); then the next turn, the player alone.
        Play.request("1040 [b:2, i:0, b:0, i:0, i:5,");
        turn();
        assertTrue(text(battle.getWidget(24003)).contains("local Lv 1 HP:80/100"));
        assertNull(GameState.store.get(30001));
        assertNull(GameState.store.get(30002));
        assertNull(battle.partner);
        // 辅助 → 逃跑.
        Play.keys(Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE, Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE);
        Play.request("1041 [i:6,");
        battleEnds();
    }

    public static void tournamentKillsAndEnd() throws Exception {
        // The tournament's page, then yes to its call: the panel on the map with the kills the
        // page sent along (1518 sub 5).
        Play.enterMap();
        menu(COMPETE, 0);
        Play.waitTop(113);
        Play.request("1518 [b:2]");
        Play.key(Play.RSK);
        Play.waitTop(1);
        Play.key(Play.FIRE);
        Play.request("1518 [b:1]");
        Play.waitFor("the panel's kills", new Play.Condition() {
            public boolean holds() throws Exception {
                MenuScreen panel = MenuScreen.getInstance();
                return panel.killInfoActive && panel.infoBox != null && text(panel.infoBox).endsWith("击杀队伍数：\n3\n");
            }
        });
        // Through the portal on 12,12 the player leaves the map, and the tournament: the panel ends.
        app.pathfinding.PathNode portal = work.entity.TileMap.getInstance().tileToScreen(12, 12);
        Play.touch(portal.column, portal.row + 4);
        Play.request("1010 [i:0, i:20001, s:12, s:12,");
        Play.waitFor("the panel gone", new Play.Condition() {
            public boolean holds() {
                return !MenuScreen.getInstance().killInfoActive;
            }
        });
    }
}
