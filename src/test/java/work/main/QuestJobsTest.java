package work.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Game;
import testsupport.Play;
import work.constants.GameText;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScrollList;
import work.widget.ScrollList2;

/**
 * Jobs 57-59 and 61 (quests, daily activities, guide, tips and notices) and the NPC function
 * screens of §C.10, on one start of the game against the stand-in. Job 60 (help) is in
 * AccountJobsTest.
 */
public class QuestJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    @AfterClass
    public static void stop() {
        Game.stop();
    }

    /** The right soft key until the map is on top (after a test that stopped half-way). */
    static void backToMap() throws Exception {
        for (int i = 0; i < 6 && Play.top() != 3; i++)
            Play.key(Play.RSK);
        Play.waitTop(3);
    }

    /**
     * Picks entry of the map's main menu (left soft key) and sub in its submenu, with the
     * direction keys and FIRE.
     */
    static void menu(String entry, String sub) throws Exception {
        Play.key(Play.LSK);
        final ScrollList2 main = (ScrollList2) Play.screen(3).getWidget(3001);
        Play.waitFor("the main menu", new Play.Condition() {
            public boolean holds() {
                return main.isLocked();
            }
        });
        while (!entry.equals(main.getSelectedItem()))
            Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        final ScrollList2 list = (ScrollList2) Play.waitScreen(28).getWidget(28001);
        Play.waitTop(28);
        while (!sub.equals(list.getSelectedItem()))
            Play.key(Play.DOWN);
        Play.key(Play.FIRE);
    }

    static String cell(GameScreen screen, int grid, int cell) {
        return ((LabelItem) ((GridView) screen.getWidget(grid)).getCell(cell)).getText();
    }

    static void waitCell(final GameScreen screen, final int grid, final int cell, final String text) throws InterruptedException {
        Play.waitFor("\"" + text + "\" in cell " + cell + " of " + grid, new Play.Condition() {
            public boolean holds() {
                return text.equals(cell(screen, grid, cell));
            }
        });
    }

    @Test
    public void availableQuests() throws Exception {
        Game.run(QuestJobsTest.class, "availableQuestsScript");
    }

    /**
     * Job 57, 可接任务: the categories, the quests of one, a quest's details, then 前往 asks the
     * server for the way to its NPC on another map; the right soft key steps back a level.
     */
    public static void availableQuestsScript() throws Exception {
        Play.enterMap();
        backToMap();
        Play.clearRequests();
        menu(GameText.moduleLabels[88], GameText.moduleLabels[83]);
        GameScreen quests = Play.waitScreen(73);
        Play.request("1403 [b:1, b:1, b:5]");
        waitCell(quests, 73007, 5, "支线任务");
        assertEquals("主线任务", cell(quests, 73007, 1));
        Play.key(Play.FIRE);
        Play.request("1403 [b:2, i:1, b:1, b:5]");
        waitCell(quests, 73007, 5, "拜见师父");
        assertEquals("主线任务", quests.titleTexts[2]);
        Play.key(Play.FIRE);
        Play.request("1403 [b:4, i:101]");
        Play.waitFor("the details", new Play.Condition() {
            public boolean holds() {
                return ((GridView) Play.screen(73).getWidget(73013)).getCell(1) != null;
            }
        });
        Play.key(Play.RSK);
        Play.request("1403 [b:2");
        waitCell(quests, 73007, 1, "初入江湖");
        Play.key(Play.FIRE);
        Play.request("1403 [b:4, i:101]");
        // DOWN through the two rows of the grid, then onto 前往.
        Play.keys(Play.DOWN, Play.DOWN);
        assertEquals(73008, quests.currentId);
        Play.key(Play.FIRE);
        Play.request("1145 [b:1, i:3001]");
        Play.waitTop(3);
    }

    /**
     * A packet the server sends unasked, in the stand-in's reply syntax ("1515 i:0 b:1 \"text\""),
     * handed to the game channel's reader as the socket hands it over.
     */
    static void receive(String line) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        m.find();
        out.writeShort(Integer.parseInt(m.group(2)));
        while (m.find()) {
            String t = m.group(2);
            if (t == null) {
                out.writeByte(6);
                out.writeUTF(m.group(1));
            } else if (t.startsWith("b:")) {
                out.writeByte(2);
                out.writeByte(Integer.parseInt(t.substring(2)));
            } else if (t.startsWith("s:")) {
                out.writeByte(1);
                out.writeShort(Integer.parseInt(t.substring(2)));
            } else {
                out.writeByte(4);
                out.writeInt(Integer.parseInt(t.substring(2)));
            }
        }
        GameController.getInstance().readState(new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())));
    }

    @Test
    public void acceptedQuests() throws Exception {
        Game.run(QuestJobsTest.class, "acceptedQuestsScript");
    }

    /**
     * Job 57, 已接任务: the accepted quests, one read (its goal, the place it names in 74010, 放弃任务);
     * the place asks for the way there; read again and abandoned after the prompt, the list comes
     * back without it, and FIRE on the empty list asks for nothing and leaves the keys working.
     */
    public static void acceptedQuestsScript() throws Exception {
        Play.enterMap();
        backToMap();
        Play.clearRequests();
        GameScreen quests = openAccepted();
        final GameScreen quest = readQuest();
        assertEquals("初入江湖", ((LabelItem) quest.getWidget(74001)).getText());
        assertEquals(GameText.messages[334], ((LabelItem) quest.getWidget(74006)).getText());
        assertEquals("村长", cell(quest, 74010, 1));
        // The place the goal names: the way to it on map 1000 is asked for.
        assertEquals(74010, quest.currentId);
        Play.key(Play.FIRE);
        Play.request("1145 [b:0, i:1000, b:5, b:6]");
        Play.waitTop(3);
        quests = openAccepted();
        readQuest();
        Play.key(Play.UP);
        Play.key(Play.FIRE);
        Play.waitTop(1);
        Play.key(Play.FIRE);
        Play.request("1403 [b:7, i:0, i:101, b:1, b:5]");
        Play.waitTop(73);
        final GameScreen list = quests;
        Play.waitFor("the list without it", new Play.Condition() {
            public boolean holds() {
                return !list.getWidget(73007).isLocked();
            }
        });
        // FIRE on the empty list asks for nothing, and the keys still work.
        Play.clearRequests();
        Play.key(Play.FIRE);
        noRequest("1403");
        Play.key(Play.RSK);
        Play.waitTop(3);
    }

    static GameScreen openAccepted() throws Exception {
        menu(GameText.moduleLabels[88], GameText.moduleLabels[84]);
        GameScreen quests = Play.waitScreen(73);
        Play.request("1403 [b:6, b:1, b:5]");
        waitCell(quests, 73007, 1, "初入江湖");
        return quests;
    }

    static GameScreen readQuest() throws Exception {
        Play.key(Play.FIRE);
        Play.request("1403 [b:15, i:101]");
        final GameScreen quest = Play.waitScreen(74);
        Play.waitFor("the quest's text", new Play.Condition() {
            public boolean holds() {
                return quest.getWidget(74010).isLocked();
            }
        });
        return quest;
    }

    @Test
    public void npcQuests() throws Exception {
        Game.run(QuestJobsTest.class, "npcQuestsScript");
    }

    /**
     * Job 57 at an NPC (1010 op 186, kind 73, option 2816): its quests; one accepted (接受任务,
     * then the tip 1515 on screen 9), one turned in with a chosen reward (完成任务; without a choice
     * only "请选择奖励物品" shows); the level-up tip comes on the map.
     */
    public static void npcQuestsScript() throws Exception {
        Play.enterMap();
        backToMap();
        Play.clearRequests();
        receive("1010 i:0 i:0 i:9001 s:2816 s:0 i:73 s:186");
        final GameScreen quests = Play.waitScreen(73);
        Play.request("1403 [b:10, i:");
        waitCell(quests, 73007, 11, GameText.moduleLabels[140]);
        assertEquals("送信", cell(quests, 73007, 1));
        assertEquals(GameText.moduleLabels[165], cell(quests, 73007, 3));
        assertEquals(GameText.moduleLabels[140], cell(quests, 73007, 7));
        Play.key(Play.FIRE);
        Play.request("1403 [b:11, i:201");
        final GameScreen accept = Play.waitScreen(74);
        Play.waitFor("接受任务", new Play.Condition() {
            public boolean holds() {
                return GameText.messages[335].equals(((LabelItem) accept.getWidget(74006)).getText());
            }
        });
        assertEquals(74006, accept.currentId);
        Play.key(Play.FIRE);
        Play.request("1403 [b:8, i:20001, i:201, b:1, b:5]");
        Play.waitTop(9);
        assertEquals("已接受任务：送信", ((LabelItem) Play.screen(9).getWidget(9002)).getText());
        Play.key(Play.RSK);
        Play.waitTop(73);
        waitCell(quests, 73007, 1, "除妖");
        Play.key(Play.FIRE);
        Play.request("1403 [b:11, i:202");
        final GameScreen reward = Play.waitScreen(74);
        Play.waitFor("完成任务", new Play.Condition() {
            public boolean holds() {
                return GameText.messages[342].equals(((LabelItem) reward.getWidget(74006)).getText());
            }
        });
        // The rewards to choose from; no choice yet.
        assertEquals(74005, reward.currentId);
        Play.keys(Play.UP, Play.UP, Play.UP);
        Play.key(Play.FIRE);
        Play.waitTop(50);
        Play.key(Play.FIRE);
        Play.waitTop(74);
        // DOWN through the two rows of the rewards 74004 onto the choice 74005.
        Play.keys(Play.DOWN, Play.DOWN, Play.DOWN);
        assertEquals(74005, reward.currentId);
        Play.key(Play.FIRE);
        assertEquals(5011616, reward.getSlot(3).intValue());
        Play.keys(Play.UP, Play.UP, Play.UP);
        Play.key(Play.FIRE);
        Play.request("1403 [b:16, i:202, i:5011616, i:20001, b:1, b:5]");
        Play.waitFor("the level-up tip", new Play.Condition() {
            public boolean holds() {
                return work.main.GameScreen.confirmPending;
            }
        });
        Play.key(Play.RSK);
        Play.waitTop(3);
    }

    @Test
    public void dailyActivities() throws Exception {
        Game.run(QuestJobsTest.class, "dailyActivitiesScript");
    }

    /**
     * Job 58, 每日活动: the activities (screen 88), the next page, one activity's text (89) and the
     * way to the place it names.
     */
    public static void dailyActivitiesScript() throws Exception {
        Play.enterMap();
        backToMap();
        Play.clearRequests();
        menu(GameText.moduleLabels[88], GameText.moduleLabels[69]);
        GameScreen daily = Play.waitScreen(88);
        Play.request("2402 [b:0, b:1, b:6]");
        waitCell(daily, 88010, 3, "20:00");
        assertEquals("运镖", cell(daily, 88010, 2));
        assertEquals("每日活动", ((LabelItem) daily.getWidget(88013)).getText());
        Play.key(Play.RIGHT);
        Play.request("2402 [b:0, b:2, b:6]");
        waitCell(daily, 88010, 0, "除妖");
        Play.key(Play.FIRE);
        Play.request("2402 [b:1, i:1]");
        final GameScreen activity = Play.waitScreen(89);
        Play.waitFor("the place to go", new Play.Condition() {
            public boolean holds() {
                return activity.getWidget(89005).isLocked();
            }
        });
        assertEquals("村长", ((ScrollList2) activity.getWidget(89005)).getSelectedItem());
        Play.key(Play.FIRE);
        Play.request("1145 [b:0, i:1000, b:5, b:6]");
        Play.waitTop(3);
    }

    @Test
    public void guide() throws Exception {
        Game.run(QuestJobsTest.class, "guideScript");
    }

    /**
     * Job 59, 天问指南 (系统服务): the guide's topics on screen 118; the right soft key closes it. The
     * level-up tip on the map (1037 type 5) goes when the guide is opened; a guide answer of mode 5
     * opens the available quests.
     */
    public static void guideScript() throws Exception {
        Play.enterMap();
        backToMap();
        Play.clearRequests();
        // The level-up tip on the map (1037 type 5) points at the guide; opening it ends the tip.
        receive("1037 b:5 \"\"");
        Play.waitFor("the level-up tip", new Play.Condition() {
            public boolean holds() {
                return work.main.GameScreen.confirmPending;
            }
        });
        menu(GameText.moduleLabels[169], GameText.actionLabels[119]);
        Play.request("1531 [b:0]");
        assertTrue(!work.main.GameScreen.confirmPending);
        GameScreen guide = Play.waitScreen(118);
        waitCell(guide, 118002, 1, "宠物入门");
        assertEquals("新手上路", cell(guide, 118002, 0));
        Play.key(Play.RSK);
        Play.waitTop(3);
    }

    @Test
    public void handInThings() throws Exception {
        Game.run(QuestJobsTest.class, "handInThingsScript");
    }

    /**
     * Job 57, turning in a quest whose things are handed in: the server opens screen 64 (1403 sub
     * 17) with the bag's things the quest wants; one is picked, and 交还 hands it in.
     */
    public static void handInThingsScript() throws Exception {
        Play.enterMap();
        backToMap();
        Play.clearRequests();
        receive("1010 i:0 i:0 i:9001 s:2816 s:0 i:73 s:186");
        GameScreen quests = Play.waitScreen(73);
        waitCell(quests, 73007, 9, "寻物");
        Play.keys(Play.DOWN, Play.DOWN);
        Play.key(Play.FIRE);
        Play.request("1403 [b:11, i:203");
        final GameScreen handIn = Play.waitScreen(64);
        Play.waitTop(64);
        Play.waitFor("the thing to hand in", new Play.Condition() {
            public boolean holds() {
                return ((GridView) handIn.getWidget(64005)).getCell(0) != null;
            }
        });
        Play.key(Play.FIRE);
        ScrollList2 actions = (ScrollList2) Play.waitScreen(28).getWidget(28001);
        Play.waitTop(28);
        while (!GameText.actionLabels[112].equals(actions.getSelectedItem()))
            Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        Play.request("1403 [b:17, i:7001]");
        // Under it the quest's window 74, which the client opened with its request 11.
        Play.waitTop(74);
        Play.key(Play.RSK);
        Play.waitTop(73);
        Play.key(Play.RSK);
        Play.waitTop(3);
        // Mode 5 of the guide's answer opens the available quests.
        Play.clearRequests();
        receive("1531 b:5");
        Play.request("1403 [b:1, b:1, b:5]");
        Play.waitTop(73);
        backToMap();
    }

    @Test
    public void tipsAndNotices() throws Exception {
        Game.run(QuestJobsTest.class, "tipsAndNoticesScript");
    }

    /**
     * Job 61, what the server sends unasked: a notice (1527, screen 87, title and lines), the daily
     * page (1533 sections, then 1 to lay them out), system notices (1004 code 2023: type 50 a
     * dialog, type 22 queued along the map's bottom).
     * The tip 1515 (screen 9) and the level-up tip 1037 come in npcQuests and guide.
     */
    public static void tipsAndNoticesScript() throws Exception {
        Play.enterMap();
        backToMap();
        receive("1527 b:1 \"公告_服务器今晚维护_请提前下线\"");
        Play.waitTop(87);
        final GameScreen notice = Play.screen(87);
        Play.waitFor("the notice's two lines", new Play.Condition() {
            public boolean holds() {
                return ((ScrollList) notice.getWidget(87003)).getItemCount() == 2;
            }
        });
        assertEquals("公告", notice.titleTexts[2]);
        Play.key(Play.RSK);
        Play.waitTop(3);
        receive("1533 b:0");
        receive("1533 b:4 i:0 b:2 b:1 \"除妖\" \"全天\" b:0 \"运镖\" \"20:00\" \"每天可做\"");
        receive("1533 b:1");
        final GameScreen daily = Play.waitScreen(87);
        waitCell(daily, 87008, 2, "运镖　20:00");
        assertEquals("除妖　全天", cell(daily, 87008, 1));
        assertEquals(87008, daily.currentId);
        Play.key(Play.RSK);
        Play.waitTop(3);
        receive("1004 i:0 s:2023 s:50 i:0 \"SYSTEM\" \"\" \"系统公告\"");
        Play.waitTop(50);
        Play.key(Play.FIRE);
        Play.waitTop(3);
        // Type 22: queued, shown along the map's bottom for 1.5 s each.
        receive("1004 i:0 s:2023 s:22 i:0 \"SYSTEM\" \"\" \"活动开始了\"");
        Play.waitFor("the notice queued", new Play.Condition() {
            public boolean holds() {
                return MenuScreen.getInstance().messageQueue != null;
            }
        });
        Play.waitFor("the notice gone", new Play.Condition() {
            public boolean holds() {
                return MenuScreen.getInstance().messageQueue == null;
            }
        });
    }

    @Test
    public void npcFunctionScreens() throws Exception {
        Game.run(QuestJobsTest.class, "npcFunctionScreensScript");
    }

    /**
     * §C.10, 1010 op 186: kind 0 option 2830 asks for the NPC's tasks (1526 sub 5), which come on
     * screen 62; kind 1 is the guest's warning (a prompt, no screen).
     */
    public static void npcFunctionScreensScript() throws Exception {
        Play.enterMap();
        backToMap();
        Play.clearRequests();
        receive("1010 i:0 i:0 i:9002 s:2830 s:0 i:0 s:186");
        Play.request("1526 [b:5, b:");
        final GameScreen tasks = Play.waitScreen(62);
        waitCell(tasks, 62008, 3, "3/3");
        assertEquals("运镖", cell(tasks, 62008, 2));
        assertEquals("0/10", cell(tasks, 62008, 1));
        assertEquals("1/1", ((LabelItem) tasks.getWidget(62005)).getText());
        backToMap();
        receive("1010 i:0 i:0 i:9003 s:0 s:0 i:1 s:186");
        Play.waitTop(1);
        Play.key(Play.RSK);
        Play.waitTop(3);
    }

    @Test
    public void npcScreensOfOtherJobs() throws Exception {
        Game.run(QuestJobsTest.class, "npcScreensOfOtherJobsScript");
    }

    /**
     * §C.10: each kind of 1010 op 186 and 250 pushes its screen and sends the request it starts
     * with (op, option, kind, screen on top, request; "" for none). Kind 47 lists the player's
     * pets (the stand-in sends them with the session's 1529); with none it shows messages[568].
     */
    public static void npcScreensOfOtherJobsScript() throws Exception {
        Play.enterMap();
        backToMap();
        String[][] cases = {
            {"186", "2820", "47", "47", ""},
            {"186", "2811", "48", "48", "1130 [b:2, i:"},
            {"186", "2825", "103", "103", ""},
            {"186", "2808", "70", "70", "1138 [b:6, i:"},
            {"186", "2833", "111", "111", "1138 [b:6, i:"},
            {"186", "0", "96", "96", "1519 [b:5"},
            {"186", "0", "94", "94", ""},
            {"186", "0", "71", "71", ""},
            {"186", "2849", "115", "115", ""},
            {"186", "2817", "75", "75", ""},
            {"186", "2838", "122", "122", ""},
            {"250", "2844", "7", "7", ""},
        };
        StringBuffer failed = new StringBuffer();
        for (int i = 0; i < cases.length; i++) {
            String[] c = cases[i];
            Play.clearRequests();
            receive("1010 i:0 i:0 i:9010 s:" + c[1] + " s:0 i:" + c[2] + " s:" + c[0]);
            try {
                Play.waitTop(Integer.parseInt(c[3]));
                if (c[4].length() > 0)
                    Play.request(c[4]);
            } catch (Throwable t) {
                failed.append(c[2]).append(": ").append(t.getMessage()).append("; ");
            }
            Play.stack().clearExcept(0);
        }
        assertEquals("", failed.toString());
    }

    /** No request starting so reaches the stand-in within a second. */
    @SuppressWarnings("unchecked")
    static void noRequest(String start) throws Exception {
        Thread.sleep(1000);
        java.util.Iterator<String> log = ((java.util.Collection<String>) System.getProperties().get("standin.log")).iterator();
        while (log.hasNext()) {
            String line = log.next();
            assertTrue(line, line.indexOf(' ' + start) < 0);
        }
    }

    @Test
    public void questRules() throws Exception {
        Game.run(QuestJobsTest.class, "questRulesScript");
    }

    /**
     * The rules the quest lists rest on: LEFT on the first page and RIGHT on the last ask for no
     * page; the abandon prompt answered no abandons nothing; the server's question whether to hand
     * back a pet (1403 sub 18) sends 18 with the quest's id only when answered yes; a reward
     * chosen in the window the server opens (sub 19) goes without player and page; a reward's item
     * is looked at on screen 9 (1032).
     */
    public static void questRulesScript() throws Exception {
        Play.enterMap();
        backToMap();
        Play.clearRequests();
        menu(GameText.moduleLabels[88], GameText.moduleLabels[83]);
        GameScreen quests = Play.waitScreen(73);
        waitCell(quests, 73007, 1, "主线任务");
        Play.clearRequests();
        Play.keys(Play.LEFT, Play.RIGHT);
        noRequest("1403");
        Play.key(Play.RSK);
        Play.waitTop(3);
        openAccepted();
        readQuest();
        Play.key(Play.UP);
        Play.key(Play.FIRE);
        Play.waitTop(1);
        Play.clearRequests();
        Play.key(Play.RSK);
        Play.waitTop(74);
        noRequest("1403");
        backToMap();
        receive("1403 b:18 i:301");
        Play.waitTop(1);
        Play.key(Play.RSK);
        Play.waitTop(3);
        noRequest("1403");
        receive("1403 b:18 i:301");
        Play.waitTop(1);
        Play.key(Play.FIRE);
        Play.request("1403 [b:18, i:301]");
        // A reward chosen in the window the server opens itself (1403 sub 19): 16 goes out with
        // no player and no page.
        receive("1403 b:19");
        final GameScreen reward = Play.waitScreen(74);
        receive("1403 b:14 i:202 \"除妖\" \"请选一件奖励。\" \"\" i:0 i:200 i:0 i:0 i:0 i:0 i:0 i:5001616 \"布衣\" i:5011616 \"木剑\" i:5021616 \"草鞋\" i:0 \"\" i:0 \"\" i:0 i:0");
        Play.waitFor("the rewards", new Play.Condition() {
            public boolean holds() {
                return reward.currentId == 74005;
            }
        });
        Play.key(Play.FIRE);
        // The first reward's item, looked at on screen 9.
        Play.key(Play.UP);
        Play.key(Play.FIRE);
        Play.request("1032 [b:10, i:5001616, i:202]");
        Play.waitTop(9);
        assertEquals("布衣", ((LabelItem) Play.screen(9).getWidget(9002)).getText());
        Play.key(Play.RSK);
        Play.waitTop(74);
        Play.key(Play.UP);
        Play.key(Play.FIRE);
        Play.request("1403 [b:16, i:202, i:5011616, i:0, b:0, b:0]");
    }
}
