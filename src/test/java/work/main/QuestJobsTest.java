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
 * screens, on one start of the game against the stand-in. Job 60 (help) is in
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
        // Beside the steward (steward()) the left soft key is his; back to the entry tile first.
        if (work.entity.GameState.player.sizeX == 8 && work.entity.GameState.player.sizeY == 2) {
            int[] way = {Play.DOWN, Play.DOWN, Play.LEFT, Play.LEFT, Play.DOWN, Play.LEFT};
            for (int i = 0; i < way.length; i++) {
                Play.clearRequests();
                Play.key(way[i]);
                Play.request("1005 [i:20001");
            }
        }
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
     * server for the way to its NPC on another map; the right soft key steps back a level. The
     * other category (支线任务) lists its own quest (送信) with its own details.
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
        // The other category, 支线任务: its quest 送信, and 送信's details (the steward's).
        menu(GameText.moduleLabels[88], GameText.moduleLabels[83]);
        waitCell(quests = Play.waitScreen(73), 73007, 5, "支线任务");
        Play.keys(Play.DOWN, Play.FIRE);
        Play.request("1403 [b:2, i:2, b:1, b:5]");
        waitCell(quests, 73007, 1, "送信");
        assertEquals("支线任务", quests.titleTexts[2]);
        Play.key(Play.FIRE);
        Play.request("1403 [b:4, i:201]");
        final GameScreen details = quests;
        Play.waitFor("送信 at 管事", new Play.Condition() {
            public boolean holds() throws Exception {
                Object lines = ((GridView) details.getWidget(73013)).getCell(1);
                return lines != null && ItemJobsTest.shown((ScrollList) lines).contains("送信_") && ItemJobsTest.shown((ScrollList) lines).contains("管事");
            }
        });
        backToMap();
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

    /**
     * Talks to the steward 管事 (NPC 103 on 6,1; the stand-in's 2030 in its 1529 answer) as a
     * user does: from the entry tile 8,8 up to 8,2 beside him (he is then selected), FIRE, his
     * name in the pop-up (2031), then each given option of his dialogue pages 6 (2032); the
     * option's 2031 makes the stand-in send what that option opens.
     */
    static void steward(String... options) throws Exception {
        backToMap();
        if (work.entity.GameState.player.sizeX == 8 && work.entity.GameState.player.sizeY == 8) {
            int[] way = {Play.RIGHT, Play.UP, Play.RIGHT, Play.RIGHT, Play.UP, Play.UP};
            for (int i = 0; i < way.length; i++) {
                Play.clearRequests();
                Play.key(way[i]);
                Play.request("1005 [i:20001");
            }
        }
        Play.waitFor("the steward selected", new Play.Condition() {
            public boolean holds() {
                return work.entity.Unit.selected != null && "管事".equals(work.entity.Unit.selected.getLabel());
            }
        });
        Play.clearRequests();
        Play.key(Play.FIRE);
        Play.waitTop(28);
        Play.key(Play.FIRE);
        Play.request("2031 [i:103, i:0, s:6, s:1, s:0, s:0]");
        for (int i = 0; i < options.length; i++) {
            final String option = options[i];
            final ScrollList2[] page = new ScrollList2[1];
            Play.waitFor("the option " + option, new Play.Condition() {
                public boolean holds() {
                    work.widget.GameScreen screen = Play.top() == 6 ? Play.screen(6) : null;
                    page[0] = screen == null ? null : (ScrollList2) screen.getWidget(6006);
                    return page[0] != null && page[0].getItems() != null
                            && java.util.Arrays.asList(page[0].getItems()).contains(option);
                }
            });
            // The page may still be taking options: DOWN until the option is under the cursor.
            ScrollList2 list = page[0];
            for (int k = 0; k < 80 && !option.equals(list.getSelectedItem()); k++)
                Play.key(Play.DOWN);
            assertEquals(option, list.getSelectedItem());
            Play.key(Play.FIRE);
            Play.request("2031 [i:103");
        }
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
     * Job 57 at an NPC: the steward's 任务 (1010 op 186, kind 73, option 2816) lists his quests;
     * one accepted (接受任务, then the tip 1515 on screen 9), one turned in with a chosen reward
     * (完成任务; without a choice only "请选择奖励物品" shows); the level-up tip comes on the map.
     */
    public static void npcQuestsScript() throws Exception {
        Play.enterMap();
        steward();
        // The page opens with its first 2032 and is laid out with the last (type 100).
        Play.waitFor("his options", new Play.Condition() {
            public boolean holds() {
                return Play.top() == 6 && ((ScrollList2) Play.screen(6).getWidget(6006)).getItems() != null;
            }
        });
        assertEquals("管事", Play.screen(6).titleTexts[2]);
        // (After 其他 the pages of other services, as 差遣.)
        String options = String.join(",", ((ScrollList2) Play.screen(6).getWidget(6006)).getItems());
        assertTrue(options, options.startsWith("任务,公告,每日,系统消息,差事,试玩,其他"));
        steward("任务");
        final GameScreen quests = Play.waitScreen(73);
        Play.request("1403 [b:10, i:103,");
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
        // The one amount under its heading, the items' heading after it; no choice yet.
        assertEquals("200银两", cell(reward, 74003, 2));
        assertEquals(GameText.messages[340], cell(reward, 74003, 4));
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
     * way to the place it names; the other activity (运镖) its own text and place.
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
        // The other activity, 运镖: its own text, with the steward to go to.
        menu(GameText.moduleLabels[88], GameText.moduleLabels[69]);
        waitCell(Play.waitScreen(88), 88010, 2, "运镖");
        Play.keys(Play.DOWN, Play.FIRE);
        Play.request("2402 [b:1, i:2]");
        final GameScreen escort = Play.waitScreen(89);
        Play.waitFor("the steward to go to", new Play.Condition() {
            public boolean holds() {
                return escort.getWidget(89005).isLocked() && "管事".equals(((ScrollList2) escort.getWidget(89005)).getSelectedItem());
            }
        });
        backToMap();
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
        // FIRE on a topic asks for it by its id; its text comes on a guide page of its own.
        Play.key(Play.FIRE);
        Play.request("1531 [b:1, i:1]");
        Play.waitFor("the topic's text", new Play.Condition() {
            public boolean holds() {
                return Play.screen(118) != null && ((ScrollList) Play.screen(118).getWidget(118001)).getItemCount() > 0
                        && !Play.screen(118).getWidget(118002).isLocked();
            }
        });
        backToMap();
    }

    @Test
    public void guideTopics() throws Exception {
        Game.run(QuestJobsTest.class, "guideTopicsScript");
    }

    /**
     * The guide's 宠物入门 (1531 [1, 2]) comes with lines of its own (mode 3); 捕捉宠物 on them shows
     * its text (mode 6), 宠物任务 the available quests (mode 5, screen 73).
     */
    public static void guideTopicsScript() throws Exception {
        Play.enterMap();
        backToMap();
        menu(GameText.moduleLabels[169], GameText.actionLabels[119]);
        waitCell(Play.waitScreen(118), 118002, 1, "宠物入门");
        Play.keys(Play.DOWN, Play.FIRE);
        Play.request("1531 [b:1, i:2]");
        waitCell(Play.screen(118), 118002, 0, "捕捉宠物");
        assertEquals("宠物任务", cell(Play.screen(118), 118002, 1));
        Play.key(Play.FIRE);
        Play.request("1531 [b:1, i:21]");
        Play.waitFor("its text", new Play.Condition() {
            public boolean holds() throws Exception {
                return Play.screen(118).getWidget(118004).isLocked()
                        && ItemJobsTest.shown((ScrollList) Play.screen(118).getWidget(118004)).contains("捕捉");
            }
        });
        backToMap();
        menu(GameText.moduleLabels[169], GameText.actionLabels[119]);
        waitCell(Play.waitScreen(118), 118002, 1, "宠物入门");
        Play.keys(Play.DOWN, Play.FIRE);
        waitCell(Play.screen(118), 118002, 1, "宠物任务");
        Play.keys(Play.DOWN, Play.FIRE);
        Play.request("1531 [b:1, i:22]");
        Play.request("1403 [b:1, b:1, b:5]");
        Play.waitTop(73);
        backToMap();
    }

    @Test
    public void dailyPageSections() throws Exception {
        Game.run(QuestJobsTest.class, "dailySectionsScript");
    }

    /**
     * The daily page's other sections, on the steward's 天赋与合成 page: 活动, a text section (1533
     * sub 2) laid out on page 87; 活动说明, the plain text form (sub 5: title and lines).
     */
    public static void dailySectionsScript() throws Exception {
        Play.enterMap();
        steward("天赋与合成", "活动");
        final GameScreen daily = Play.waitScreen(87);
        Play.waitFor("the text section", new Play.Condition() {
            public boolean holds() throws Exception {
                for (int id = 87012; id < 87040; id++)
                    if (daily.getWidget(id) instanceof ScrollList && daily.getWidget(id).isLocked()
                            && ItemJobsTest.shown((ScrollList) daily.getWidget(id)).contains("今日活动"))
                        return true;
                return false;
            }
        });
        backToMap();
        steward("天赋与合成", "活动说明");
        final GameScreen text = Play.waitScreen(87);
        Play.waitFor("the plain text", new Play.Condition() {
            public boolean holds() {
                return "活动说明".equals(text.titleTexts[2]) && ((ScrollList) text.getWidget(87003)).getItemCount() == 2;
            }
        });
        backToMap();
    }

    @Test
    public void questUnderWayAndPetQuest() throws Exception {
        Game.run(QuestJobsTest.class, "questUnderWayScript");
    }

    /**
     * The steward's quests: 寻找灵狐 under way (1403 sub 13: its text and progress on 74); 捕捉野猪
     * turned in without a wild pet (1403 sub 18): asked whether to go on, yes sends 1403 [18, 204].
     */
    public static void questUnderWayScript() throws Exception {
        Play.enterMap();
        steward("任务");
        final GameScreen quests = Play.waitScreen(73);
        waitCell(quests, 73007, 17, "寻找灵狐");
        assertEquals(GameText.moduleLabels[164], cell(quests, 73007, 19));
        Play.keys(Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE);
        Play.request("1403 [b:11, i:205");
        final GameScreen underWay = Play.waitScreen(74);
        Play.waitFor("the quest under way", new Play.Condition() {
            public boolean holds() throws Exception {
                return "寻找灵狐".equals(((LabelItem) underWay.getWidget(74001)).getText())
                        && ItemJobsTest.shown((ScrollList) underWay.getWidget(74002)).contains("尚未找到");
            }
        });
        Play.key(Play.RSK);
        Play.waitTop(73);
        Play.keys(Play.UP, Play.FIRE);
        Play.request("1403 [b:11, i:204");
        final GameScreen turnIn = Play.waitScreen(74);
        Play.waitFor("完成任务", new Play.Condition() {
            public boolean holds() {
                return GameText.messages[342].equals(((LabelItem) turnIn.getWidget(74006)).getText());
            }
        });
        for (int i = 0; i < 4 && turnIn.currentId != 74006; i++)
            Play.key(Play.UP);
        Play.key(Play.FIRE);
        Play.request("1403 [b:16, i:204");
        Play.waitTop(1);
        Play.key(Play.FIRE);
        Play.request("1403 [b:18, i:204]");
        backToMap();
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
        steward("任务");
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
     * Job 61, what the server sends, here on the steward's options: a notice (公告: 1527, screen 87,
     * title and lines), the daily page (每日: 1533 sections, then 1 to lay them out), system
     * notices (系统消息: 1004 code 2023, type 50 a dialog, type 22 queued along the map's bottom).
     * The tip 1515 (screen 9) and the level-up tip 1037 come in npcQuests and guide, the NPC's
     * texts (2032) with every talk.
     */
    public static void tipsAndNoticesScript() throws Exception {
        Play.enterMap();
        steward("公告");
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
        steward("每日");
        final GameScreen daily = Play.waitScreen(87);
        waitCell(daily, 87008, 2, "运镖　20:00");
        assertEquals("除妖　全天", cell(daily, 87008, 1));
        assertEquals(87008, daily.currentId);
        assertTrue(daily.getWidget(87008).isLocked() && "每日活动".equals(daily.titleTexts[2]));
        Play.key(Play.RSK);
        Play.waitTop(3);
        steward("系统消息");
        Play.waitTop(50);
        Play.key(Play.FIRE);
        Play.waitTop(3);
        // Type 22: queued, shown along the map's bottom for 1.5 s each.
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
     * 1010 op 186 on the steward's options: 差事 (kind 0 option 2830) asks for his tasks
     * (1526 sub 5), which come on screen 62 (查看 shows one on 63); 试玩 (kind 1) is the guest's warning (a prompt, no
     * screen).
     */
    public static void npcFunctionScreensScript() throws Exception {
        Play.enterMap();
        steward("差事");
        Play.request("1526 [b:5, b:103]");
        final GameScreen tasks = Play.waitScreen(62);
        waitCell(tasks, 62008, 3, "3/3");
        assertEquals("运镖", cell(tasks, 62008, 2));
        assertEquals("0/10", cell(tasks, 62008, 1));
        assertEquals("1/1", ((LabelItem) tasks.getWidget(62005)).getText());
        // 查看 on the first task (RIGHT past its row onto the commands, then 查看): the task on
        // page 63 (1526 sub 2); the right soft key goes back.
        Play.keys(Play.RIGHT, Play.RIGHT, Play.DOWN, Play.FIRE);
        assertTrue(Play.request("1526 [b:2").contains("[b:2, i:103, i:1]"));
        Play.waitTop(63);
        assertEquals("除妖\n", PetJobsTest.text(Play.screen(63), 63007));
        Play.key(Play.RSK);
        Play.waitTop(62);
        steward("试玩");
        Play.waitTop(1);
        Play.key(Play.RSK);
        Play.waitTop(3);
    }

    @Test
    public void npcScreensOfOtherJobs() throws Exception {
        Game.run(QuestJobsTest.class, "npcScreensOfOtherJobsScript");
    }

    /**
     * Each of the steward's other options (其他) makes the stand-in send its 1010 op 186 or
     * 250, which pushes the screen of its kind and sends the request it starts with (option, screen
     * on top, request; "" for none). 宠物 (47) lists the player's pets (the stand-in sends them with
     * the session's 1529); with none it shows messages[568]. 宠物技能 and 洗点 (npcScreenActions) and
     * 商店 (ItemJobsTest.crystalShop) are run up to their results.
     */
    public static void npcScreensOfOtherJobsScript() throws Exception {
        Play.enterMap();
        String[][] cases = {
            {"宠物", "47", ""},
            {"锻造", "103", ""},
            {"寄售", "70", "1138 [b:6, i:103, s:1]"},
            {"宠物寄售", "111", "1138 [b:6, i:103, s:5]"},
            {"兑换", "96", "1519 [b:5"},
            {"繁殖", "94", ""},
            {"交易所", "71", ""},
            {"说明", "115", ""},
            {"打造", "75", ""},
            {"帮派列表", "82", "1136 [b:1, b:1, b:8]"},
            {"排行榜", "99", "1151 [b:1, s:10, b:1, b:10]"},
        };
        StringBuffer failed = new StringBuffer();
        for (int i = 0; i < cases.length; i++) {
            String[] c = cases[i];
            try {
                steward("其他", c[0]);
                Play.waitTop(Integer.parseInt(c[1]));
                if (c[2].length() > 0)
                    Play.request(c[2]);
            } catch (Throwable t) {
                failed.append(c[0]).append(": ").append(t.getMessage()).append("; ");
            }
            Play.stack().clearExcept(0);
        }
        assertEquals("", failed.toString());
    }

    @Test
    public void npcScreenActions() throws Exception {
        Game.run(QuestJobsTest.class, "npcScreenActionsScript");
    }

    /**
     * The skill list 66's first row: 查看 (FIRE, the first of its choices: 1103 sub 4) shows what it
     * needs on screen 67, the right soft key back; 学习, the second choice, learns it (sub 5 -> 6):
     * said so, then the list again with the skill a level up.
     */
    static void lookAndLearn(GameScreen skills, int id, final String name) throws Exception {
        Play.key(Play.FIRE);
        Play.waitTop(28);
        Play.key(Play.FIRE);
        Play.request("1103 [b:4, i:" + id + ", b:0, b:0]");
        final GameScreen learnt = Play.waitScreen(67);
        Play.waitFor(name + " looked at", new Play.Condition() {
            public boolean holds() {
                return name.equals(((LabelItem) learnt.getWidget(67002)).getText());
            }
        });
        assertEquals(67, Play.top());
        Play.key(Play.RSK);
        Play.waitTop(66);
        Play.keys(Play.FIRE, Play.DOWN, Play.FIRE);
        Play.request("1103 [b:5, i:" + id);
        assertEquals("恭喜阁下学会" + name, ItemJobsTest.dialog());
        waitCell(skills, 66007, 2, "2/10");
    }

    /**
     * The screens whose opening sets the slots their actions read, each up to its action:
     * 学习技能 (66, option 1) lists the skills he teaches (1103 sub 3) and looks at one (FIRE, 查看,
     * the first of the row's choices: 1103 sub 4), what it needs shown on screen 67; 兑换列表 (72, option 2842) shows the list's first page
     * (1519 sub 4), RIGHT the second, FIRE on a row asks to confirm it, yes takes it (sub 1); 配方学习 (56, option 2803)
     * lists recipes (1521 sub 4), FIRE and 学习 ask for one's cost (sub 1), 确定 learns it (sub 2);
     * 配方 (56, option 2804) lists them (sub 5; making from one: recipeMaking). The right soft key
     * closes each. On the steward's page 杂项: 学习技能二 (66, option 2) lists its skills
     * (1103 sub 11, read as sub 3); 学习 on its row in state 2 asks first (储备金不足), yes learns it
     * (sub 5 -> 6) and the list comes again; 学习技能三 (option 3) lists its own (sub 10), 帮派心法
     * looked at and learnt as 剑法 is; 仙晶订单
     * (72, option 2843) shows its first page, the order taken empties it and the right soft key
     * closes it.
     */
    public static void npcScreenActionsScript() throws Exception {
        Play.enterMap();
        steward("其他", "学习技能");
        Play.request("1103 [b:3, i:103, b:1, b:7]");
        final GameScreen skills = Play.waitScreen(66);
        waitCell(skills, 66007, 1, "剑法");
        assertEquals("1/10", cell(skills, 66007, 2));
        lookAndLearn(skills, 1201, "剑法");
        steward("杂项", "学习技能二");
        Play.request("1103 [b:11, i:103, b:1, b:7]");
        final GameScreen skills2 = Play.waitScreen(66);
        waitCell(skills2, 66007, 1, "铁骨");
        assertEquals("1/10", cell(skills2, 66007, 2));
        Play.keys(Play.FIRE, Play.DOWN, Play.FIRE);
        Play.waitTop(1);
        assertEquals(GameText.messages[172], ItemJobsTest.shown((ScrollList) Play.screen(1).getWidget(1001)));
        Play.key(Play.FIRE);
        Play.request("1103 [b:5, i:1301, i:20001]");
        assertEquals("恭喜阁下学会铁骨", ItemJobsTest.dialog());
        Play.request("1103 [b:11, i:20001, b:1, b:7]");
        waitCell(skills2, 66007, 2, "2/10");
        steward("杂项", "学习技能三");
        Play.request("1103 [b:10, i:103, b:1, b:7]");
        final GameScreen skills3 = Play.waitScreen(66);
        waitCell(skills3, 66007, 1, "帮派心法");
        // Its own skill looked at and learnt by its name (1103 sub 4 and 5 for 1401).
        lookAndLearn(skills3, 1401, "帮派心法");
        steward("其他", "兑换列表");
        Play.request("1519 [b:4, s:1, ");
        final GameScreen exchange = Play.waitScreen(72);
        waitCell(exchange, 72021, 3, "仙晶一百");
        Play.key(Play.RIGHT);
        Play.request("1519 [b:4, s:2, ");
        waitCell(exchange, 72021, 3, "银两一万");
        Play.key(Play.FIRE);
        Play.waitTop(1);
        Play.key(Play.RSK);
        Play.waitTop(72);
        // Answered yes, the row's order (id 2) is taken, and the list pages back to the first.
        Play.key(Play.FIRE);
        Play.waitTop(1);
        Play.clearRequests();
        Play.key(Play.FIRE);
        Play.request("1519 [b:1, i:2]");
        Play.request("1519 [b:4, s:1, ");
        waitCell(exchange, 72021, 3, "仙晶一百");
        Play.key(Play.RSK);
        Play.waitTop(3);
        steward("杂项", "仙晶订单");
        Play.request("1519 [b:4, s:1, b:7, b:2]");
        final GameScreen orders = Play.waitScreen(72);
        // For 2843 the order's text is in column 0.
        waitCell(orders, 72021, 0, "仙晶一百");
        Play.key(Play.FIRE);
        Play.waitTop(1);
        Play.key(Play.FIRE);
        Play.request("1519 [b:1, i:1]");
        Play.waitFor("the order gone", new Play.Condition() {
            public boolean holds() {
                return !orders.getWidget(72021).isLocked();
            }
        });
        Play.key(Play.RSK);
        Play.waitTop(3);
        steward("其他", "配方学习");
        Play.request("1521 [b:4, i:103, b:1, b:2]");
        final GameScreen recipes = Play.waitScreen(56);
        waitCell(recipes, 56003, 0, "铁剑图谱");
        Play.key(Play.FIRE);
        Play.waitTop(28);
        Play.key(Play.FIRE);
        Play.request("1521 [b:1, i:2801]");
        // Its cost (1521 sub 1) and 确定 under it: one learnt, with the page and the NPC.
        Play.waitFor("the cost", new Play.Condition() {
            public boolean holds() {
                return recipes.currentId == 56008;
            }
        });
        Play.key(Play.FIRE);
        Play.request("1521 [b:2, i:2801, b:1, b:2, i:103]");
        steward("其他", "配方");
        Play.request("1521 [b:5, i:103, b:1, b:2]");
        final GameScreen uses = Play.waitScreen(56);
        waitCell(uses, 56003, 0, "炼铁");
        Play.key(Play.RSK);
        Play.waitTop(3);
        // 洗点 (122, option 2838) comes with the points (2403 sub 1): a point of 力量 taken back,
        // the cost confirmed, 2403 sub 2 goes out and 洗点成功 shows.
        steward("其他", "洗点");
        final GameScreen reset = Play.waitScreen(122);
        waitCell(reset, 122008, 1, "10");
        Play.keys(Play.DOWN, Play.FIRE);
        waitCell(reset, 122008, 1, "9");
        Play.key(Play.LSK);
        Play.waitTop(1);
        Play.key(Play.LSK);
        assertTrue(Play.request("2403").contains("[b:2, s:9, s:11, s:12, s:13, s:14, s:6]"));
        assertEquals("洗点成功", ItemJobsTest.dialog());
        // 宠物技能 (48, option 2811): the pets left with him (1130 sub 2); 取回 takes one (sub 4).
        steward("其他", "宠物技能");
        final GameScreen kept = Play.waitScreen(48);
        waitCell(kept, 48005, 1, "灵狐");
        assertEquals("20钻", cell(kept, 48005, 3));
        assertEquals("你要取回哪只宠物？", ((LabelItem) kept.getWidget(48003)).getText());
        Play.key(Play.FIRE);
        ItemJobsTest.pick(0);
        Play.request("1130 [b:4, i:30201, i:20001]");
        Play.waitFor("the pet taken back", new Play.Condition() {
            public boolean holds() {
                return ((GridView) kept.getWidget(48005)).getCell(1) == null;
            }
        });
        Play.key(Play.RSK);
        Play.waitTop(3);
        // 说明 (115, option 2849) loads its text (res/script/115_11); no code of 115 shows it.
        steward("其他", "说明");
        Play.waitFor("the text of 说明", new Play.Condition() {
            public boolean holds() {
                GameScreen notes = Play.screen(115);
                return notes != null && notes.detailLines != null && "宠物绑定说明：".equals(notes.detailLines[0]);
            }
        });
    }

    @Test
    public void recipeMaking() throws Exception {
        Game.run(QuestJobsTest.class, "recipeMakingScript");
    }

    /**
     * Making from a recipe: 配方 (56, option 2804), FIRE on 炼铁 (1521 sub 14) opens its
     * screen 57: the product (钢锭 x 1), the material (精铁 x 2) with the 3 held, the 体力 it
     * uses; RIGHT on the material pages asks for page 2 (sub 16), of a material none held, LEFT
     * back; 合成 (sub 3 with the page) is answered 制造成功 (sub 6) and the 体力 left shows; the
     * right soft key goes back to the list, then to the map.
     */
    public static void recipeMakingScript() throws Exception {
        Play.enterMap();
        steward("其他", "配方");
        final GameScreen uses = Play.waitScreen(56);
        waitCell(uses, 56003, 0, "炼铁");
        Play.key(Play.FIRE);
        Play.request("1521 [b:14, i:2901]");
        final GameScreen making = Play.waitScreen(57);
        Play.waitTop(57);
        assertEquals("炼铁", ((LabelItem) making.getWidget(57003)).getText());
        assertEquals("钢锭", cell(making, 57005, 1));
        assertEquals("x 1", cell(making, 57005, 2));
        assertEquals("精铁", cell(making, 57007, 1));
        assertEquals("x 2", cell(making, 57007, 2));
        assertEquals("3", cell(making, 57009, 0));
        assertEquals("消耗体力：5/100", ItemJobsTest.shown((ScrollList) making.getWidget(57010)));
        Play.keys(Play.DOWN, Play.DOWN);
        assertEquals(57013, making.currentId);
        Play.key(Play.RIGHT);
        Play.request("1521 [b:16, i:2901, b:2]");
        waitCell(making, 57007, 1, "上品精铁");
        assertEquals("0", cell(making, 57009, 0));
        assertEquals("2", ((LabelItem) making.getWidget(57012)).getText());
        Play.key(Play.LEFT);
        Play.request("1521 [b:16, i:2901, b:1]");
        waitCell(making, 57007, 1, "精铁");
        Play.key(Play.DOWN);
        assertEquals(57014, making.currentId);
        Play.key(Play.FIRE);
        Play.request("1521 [b:3, i:2901, b:1]");
        Play.waitFor("制造成功", new Play.Condition() {
            public boolean holds() throws Exception {
                GameScreen done = Play.screen(50);
                return "制造成功！".equals(ItemJobsTest.shown((ScrollList) done.getWidget(50002)))
                        && ItemJobsTest.shown((ScrollList) done.getWidget(50003)).contains("钢锭X1");
            }
        });
        ItemJobsTest.dialog();
        assertEquals("消耗体力：5/95", ItemJobsTest.shown((ScrollList) making.getWidget(57010)));
        Play.key(Play.RSK);
        Play.waitTop(56);
        Play.key(Play.RSK);
        Play.waitTop(3);
    }

    @Test
    public void moneyExchange() throws Exception {
        Game.run(QuestJobsTest.class, "moneyExchangeScript");
    }

    /**
     * 兑换 (96, kind 2840): the player's orders (1519 sub 5, one row), a price and count
     * typed in and 寄售 answered yes put one up (sub 2), which comes as a second full row; the
     * first row taken down after its prompt (sub 3) leaves the new one, which taken down in turn
     * (its own id) leaves none. 出售仙晶 (96, kind 2841, on the steward's page 杂项)
     * puts up 100 仙晶 for a price (sub 2 with its kind 1).
     */
    public static void moneyExchangeScript() throws Exception {
        Play.enterMap();
        steward("其他", "兑换");
        Play.request("1519 [b:5, b:2]");
        final GameScreen money = Play.waitScreen(96);
        waitCell(money, 96010, 1, "500");
        assertEquals(96004, money.currentId);
        Play.key(Play.FIRE);
        Play.text("3");
        Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        Play.text("1");
        Play.key(Play.DOWN);
        assertEquals(96009, money.currentId);
        Play.key(Play.FIRE);
        Play.waitTop(1);
        Play.key(Play.FIRE);
        Play.request("1519 [b:2, b:2, i:3, i:1]");
        waitCell(money, 96010, 5, "800");
        assertEquals("100", cell(money, 96010, 7));
        Play.key(Play.DOWN);
        assertEquals(96010, money.currentId);
        Play.key(Play.FIRE);
        Play.waitTop(1);
        Play.key(Play.FIRE);
        Play.request("1519 [b:3, i:11]");
        waitCell(money, 96010, 1, "800");
        // The new order taken down too: the list is empty.
        Play.key(Play.FIRE);
        Play.waitTop(1);
        Play.key(Play.FIRE);
        Play.request("1519 [b:3, i:12]");
        Play.waitFor("no order left", new Play.Condition() {
            public boolean holds() {
                return !money.getWidget(96010).isLocked();
            }
        });
        Play.key(Play.RSK);
        Play.waitTop(3);
        steward("杂项", "出售仙晶");
        Play.request("1519 [b:5, b:1]");
        final GameScreen crystals = Play.waitScreen(96);
        waitCell(crystals, 96010, 1, "500");
        assertEquals(GameText.messages[619] + GameText.messages[613], crystals.titleTexts[2]);
        Play.key(Play.FIRE);
        Play.text("3");
        Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        Play.text("1");
        Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        Play.waitTop(1);
        Play.key(Play.FIRE);
        Play.request("1519 [b:2, b:1, i:3, i:1]");
        waitCell(crystals, 96010, 5, "800");
        Play.key(Play.RSK);
        Play.waitTop(3);
    }

    @Test
    public void guildChallenge() throws Exception {
        Game.run(QuestJobsTest.class, "guildChallengeScript");
    }

    /**
     * A guild challenged with a stake: the steward's 约战 (82, kind 2850) lists the guilds
     * (1136 sub 1, tab 6); FIRE on the first asks to send the challenge with the stake in ten
     * thousands (1 preset); 5 typed and confirmed (toKey(82) + 5) sends 1107 [5, guild, 5] and
     * the list closes; 青龙帮 asks for an alliance (1107 sub 39), accepted (40).
     */
    public static void guildChallengeScript() throws Exception {
        Play.enterMap();
        steward("其他", "约战");
        Play.request("1136 [b:1, b:1");
        final GameScreen guilds = Play.waitScreen(82);
        waitCell(guilds, 82006, 2, "青龙帮");
        Play.key(Play.FIRE);
        Play.waitTop(1);
        assertTrue(ItemJobsTest.shown((ScrollList) Play.screen(1).getWidget(1001)).contains("向青龙帮发送约战"));
        Play.keys(Play.UP, Play.FIRE);
        Play.text("5");
        Play.clearRequests();
        Play.key(Play.LSK);
        assertTrue(Play.request("1107 [s:5").startsWith("socket 1107 [s:5, i:30001, i:5]"));
        // The challenged guild asks for an alliance instead; 确定: a notice.
        SocialJobsTest.answer("青龙帮    想与本帮结盟", Play.FIRE, "1107 [s:40, \"青龙帮\"]");
        assertEquals("已与青龙帮结盟", ItemJobsTest.dialog());
        Play.waitTop(3);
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

    @Test
    public void petConsignment() throws Exception {
        Game.run(QuestJobsTest.class, "petConsignmentScript");
    }

    /**
     * Job 38, the pets' consignment: the steward's 宠物寄售 (111, option 2833) asks for the pets put
     * up (1138 sub 6, kind 5; none yet). 寄售 asks for a pet first, then for a price. 选择宠物, 野猪,
     * 添加, a price of 500 and 寄售 answered yes put it up (sub 1, mode 3): it is on the list and off
     * the pet list; DOWN onto the list, 卸下 takes it back (sub 2, mode 3): off the list and on the
     * pet list again. Then the same with 恐兽 at another price.
     */
    public static void petConsignmentScript() throws Exception {
        Play.enterMap();
        steward("其他", "宠物寄售");
        Play.request("1138 [b:6, i:103, s:5]");
        final GameScreen sale = Play.waitScreen(111);
        Play.waitTop(111);
        ItemJobsTest.down(sale, 111004);
        Play.key(Play.FIRE);
        assertEquals("请放入寄售的宠物", ItemJobsTest.dialog());
        Play.keys(Play.UP, Play.UP);
        assertEquals(111003, sale.currentId);
        Play.key(Play.FIRE);
        Play.waitTop(47);
        Play.key(Play.FIRE);
        ItemJobsTest.pick(0);
        Play.waitTop(111);
        assertEquals("名称：野猪", ((LabelItem) sale.getWidget(111002)).getText());
        ItemJobsTest.down(sale, 111004);
        Play.key(Play.FIRE);
        assertEquals("请输入价格！", ItemJobsTest.dialog());
        Play.key(Play.UP);
        Play.key(Play.FIRE);
        Play.text("500");
        Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        Play.waitTop(1);
        Play.key(Play.FIRE);
        assertTrue(Play.request("1138 [b:1").contains("[b:1, i:30001, i:401110, b:3, i:20001, b:1, i:500, i:0]"));
        final GridView list = (GridView) sale.getWidget(111009);
        Play.waitFor("野猪 on the list and off the pet list", new Play.Condition() {
            public boolean holds() {
                return list.getCell(1) != null && work.entity.GameState.findMonsterById(30001) == null;
            }
        });
        String row = ItemJobsTest.shown((ScrollList) list.getCell(1));
        assertTrue(row, row.indexOf("野猪") >= 0 && row.indexOf("500") >= 0);
        Play.key(Play.DOWN);
        assertEquals(111009, sale.currentId);
        // 查看 on the row's last cell asks for nothing and leaves the keys free for 卸下.
        Play.keys(Play.RIGHT, Play.FIRE);
        ItemJobsTest.pick(0);
        Play.key(Play.FIRE);
        ItemJobsTest.pick(1);
        assertTrue(Play.request("1138 [b:2").contains("[b:2, i:30001, b:3, i:20001]"));
        Play.waitFor("野猪 off the list and on the pet list", new Play.Condition() {
            public boolean holds() {
                return list.getCell(1) == null && work.entity.GameState.findMonsterById(30001) != null;
            }
        });
        assertEquals(GameText.messages[572], ((LabelItem) sale.getWidget(111006)).getText());
        // 恐兽 (now first: 野猪 came back last) at 300: on the list under his name and price, and back.
        Play.key(Play.FIRE);
        Play.waitTop(47);
        Play.key(Play.FIRE);
        ItemJobsTest.pick(0);
        Play.waitTop(111);
        assertEquals("名称：恐兽", ((LabelItem) sale.getWidget(111002)).getText());
        ItemJobsTest.down(sale, 111004);
        Play.keys(Play.UP, Play.FIRE);
        Play.text("300");
        Play.keys(Play.DOWN, Play.FIRE);
        Play.waitTop(1);
        Play.key(Play.FIRE);
        assertTrue(Play.request("1138 [b:1").contains("[b:1, i:30002, i:308110, b:3, i:20001, b:1, i:300, i:0]"));
        Play.waitFor("恐兽 on the list and off the pet list", new Play.Condition() {
            public boolean holds() {
                return list.getCell(1) != null && work.entity.GameState.findMonsterById(30002) == null;
            }
        });
        row = ItemJobsTest.shown((ScrollList) list.getCell(1));
        assertTrue(row, row.indexOf("恐兽") >= 0 && row.indexOf("300") >= 0);
        Play.keys(Play.DOWN, Play.FIRE);
        ItemJobsTest.pick(1);
        assertTrue(Play.request("1138 [b:2").contains("[b:2, i:30002, b:3, i:20001]"));
        Play.waitFor("恐兽 back on the pet list", new Play.Condition() {
            public boolean holds() {
                return list.getCell(1) == null && work.entity.GameState.findMonsterById(30002) != null;
            }
        });
        Play.key(Play.RSK);
        Play.waitTop(3);
    }

    @Test
    public void petSearch() throws Exception {
        Game.run(QuestJobsTest.class, "petSearchScript");
    }

    /**
     * Job 38, the pets' market: the steward's 宠物搜索 (112). 搜索 asks for a pet to go by first,
     * then for a range; 选择宠物, 野猪, 放入, a range of 10 and 搜索 (1138 sub 21) show the pets
     * found on screen 72 under 宠物名称; FIRE on one, 购买物品 buys it (sub 4, kind 5):
     * 购买成功，请查看宠物背包！ and it is on the pet list.
     */
    public static void petSearchScript() throws Exception {
        Play.enterMap();
        steward("其他", "宠物搜索");
        final GameScreen search = Play.waitScreen(112);
        Play.waitTop(112);
        ItemJobsTest.down(search, 112008);
        Play.key(Play.FIRE);
        assertEquals("请选择参考宠物", ItemJobsTest.dialog());
        Play.keys(Play.UP, Play.UP, Play.UP);
        assertEquals(112005, search.currentId);
        Play.key(Play.FIRE);
        Play.waitTop(47);
        Play.key(Play.FIRE);
        ItemJobsTest.pick(0);
        Play.waitTop(112);
        assertTrue(((GridView) search.getWidget(112010)).getCell(0) != null);
        ItemJobsTest.down(search, 112008);
        Play.key(Play.FIRE);
        assertEquals("请输入搜索范围", ItemJobsTest.dialog());
        Play.keys(Play.UP, Play.UP);
        assertEquals(112011, search.currentId);
        Play.key(Play.FIRE);
        Play.text("10");
        ItemJobsTest.down(search, 112008);
        Play.key(Play.FIRE);
        // The pet under the list's cursor: the first (野猪 goes last once consigned and back).
        int pet = ((work.entity.Monster) work.entity.GameState.monsterList.elementAt(0)).getAttrInt(0);
        assertTrue(Play.request("1138 [b:21").contains("i:20001, i:" + pet + ", i:10]"));
        final GameScreen found = Play.waitScreen(72);
        waitCell(found, 72008, 1, "野猪");
        assertEquals("600", cell(found, 72008, 2));
        assertEquals("宠物名称", ((LabelItem) found.getWidget(72006)).getText());
        Play.key(Play.FIRE);
        ItemJobsTest.pick(0);
        assertTrue(Play.request("1138 [b:4").contains("[b:4, i:50002, i:20001, s:5, i:600, i:0]"));
        Play.waitTop(1);
        assertEquals(GameText.messages[480], ((LabelItem) Play.screen(1).getWidget(1002)).getText());
        Play.waitFor("the pet bought", new Play.Condition() {
            public boolean holds() {
                return work.entity.GameState.findMonsterById(30004) != null;
            }
        });
        Play.key(Play.FIRE);
        Play.waitTop(72);
        assertTrue(Play.request("1138 [b:3").contains("[b:3, i:20001, s:5"));
        waitCell(found, 72008, 1, "野猪");
        Play.key(Play.RSK);
        Play.waitTop(112);
        Play.key(Play.RSK);
        Play.waitTop(3);
    }
}
