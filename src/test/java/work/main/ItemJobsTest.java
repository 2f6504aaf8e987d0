package work.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Game;
import testsupport.Play;
import work.entity.GameState;
import work.entity.PhoneRecord;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScrollList;
import work.widget.ScrollList2;
import work.constants.MarkupText;

/**
 * Items and money: the bag, the warehouse, the NPC shop, the 仙晶 shop, the temporary bag and top-up
 * (billing answers unpaid), from the map, against the stand-in.
 */
public class ItemJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    @AfterClass
    public static void stop() {
        Game.stop();
    }

    /**
     * Onto the map, where the stand-in sends the bag and the money; what an earlier test left
     * open goes back with the right soft key.
     */
    static void onMap() throws Exception {
        if (Play.screen(3) == null) {
            Play.enterMap();
            Play.request("1010");
        }
        for (int i = 0; i < 8 && Play.top() != 3; i++)
            Play.key(Play.RSK);
        Play.waitTop(3);
        Play.waitFor("the bag's items", new Play.Condition() {
            public boolean holds() {
                return GameState.places.size() > 0;
            }
        });
    }

    /** The map's main menu (left soft key), on entry n. */
    static void mainMenu(int entry) throws Exception {
        Play.waitTop(3);
        ScrollList2 menu = (ScrollList2) Play.screen(3).getWidget(3001);
        if (!menu.isLocked())
            Play.key(Play.LSK);
        Play.waitFor("the main menu", new Play.Condition() {
            public boolean holds() {
                return Play.screen(3).getWidget(3001).isLocked();
            }
        });
        for (int i = 0; i < 10 && menu.getSelectedIndex() != entry; i++)
            Play.key(menu.getSelectedIndex() < entry ? Play.DOWN : Play.UP);
        assertEquals(entry, menu.getSelectedIndex());
    }

    /** The bag: entry 0 of the main menu. */
    static GameScreen openBag() throws Exception {
        mainMenu(0);
        Play.key(Play.FIRE);
        return Play.waitScreen(5);
    }

    /** Row n of the submenu (a list pop-up) of main-menu entry 9, 仙晶商店: 0 仙晶商店, 1 账号充值. */
    static void crystalMenu(int row) throws Exception {
        mainMenu(9);
        Play.key(Play.FIRE);
        pick(row);
    }

    /** The text a list shows, its lines joined by "_". */
    static String shown(ScrollList list) throws Exception {
        java.lang.reflect.Field items = ScrollList.class.getDeclaredField("items");
        items.setAccessible(true);
        java.lang.reflect.Field elements = MarkupText.class.getDeclaredField("elements");
        elements.setAccessible(true);
        StringBuilder text = new StringBuilder();
        java.util.Vector lines = (java.util.Vector) items.get(list);
        for (int i = 0; i < lines.size(); i++) {
            java.util.Vector parts = (java.util.Vector) elements.get(lines.elementAt(i));
            text.append(i == 0 ? "" : "_");
            for (int j = 0; j < parts.size(); j++) {
                java.lang.reflect.Field name = parts.elementAt(j).getClass().getDeclaredField("name");
                name.setAccessible(true);
                Object part = name.get(parts.elementAt(j));
                text.append(part == null ? "" : part);
            }
        }
        return text.toString();
    }

    /** The text of the message dialog 50, once it is up; returns when it has gone. */
    static String dialog() throws Exception {
        Play.waitTop(50);
        GameScreen dialog = Play.screen(50);
        String text = shown((ScrollList) dialog.getWidget(dialog.getWidget(50001).isLocked() ? 50001 : 50003));
        // A dialog with no time of its own goes with a key.
        Thread.sleep(1500);
        if (Play.screen(50) != null)
            Play.key(Play.FIRE);
        Play.waitFor("the dialog to go", new Play.Condition() {
            public boolean holds() {
                return Play.screen(50) == null;
            }
        });
        return text;
    }

    /**
     * Chooses an NPC of the given id and category beside the player, as the map's context menu
     * does with its first entry (GameScreen.runMenuAction: showTowerInfo on Unit.focused).
     */
    static void talkTo(int id, int category, String name) throws Exception {
        work.entity.Tower npc = new work.entity.Tower(100000);
        Object[] values = {new app.ui.IntValue(id), new app.ui.ShortValue((short) 9), new app.ui.ShortValue((short) 8),
                new app.ui.IntValue(0), new app.ui.ShortValue((short) category), new app.ui.IntValue(0), new app.ui.StringValue(name)};
        for (int i = 0; i < values.length; i++)
            npc.attributes.addElement(values[i]);
        work.entity.Unit.focused = npc;
        GameController.getInstance().showTowerInfo();
    }

    /**
     * The player's level (attribute 5); the 仙晶 shop opens from level 10. The stand-in's player
     * is of level 1, and the tests of the shop take it to 12 for their time.
     */
    static void level(int level) {
        GameState.player.attributes.setElementAt(new app.ui.ByteValue((byte) level), 5);
    }

    /** DOWN until the focus is on the given widget (a grid takes DOWN row by row first). */
    static void down(GameScreen screen, int target) throws Exception {
        for (int i = 0; i < 8 && screen.currentId != target; i++)
            Play.key(Play.DOWN);
        assertEquals(target, screen.currentId);
    }

    /** Picks row n of the open list pop-up. */
    static void pick(int row) throws Exception {
        Play.waitTop(28);
        for (int i = 0; i < row; i++)
            Play.key(Play.DOWN);
        Play.key(Play.FIRE);
    }

    /**
     * The details on screen 9 (1032) name the goods asked for; the right soft key goes
     * back to the screen below. Returns the lines under the name.
     */
    static String details(final String name, int back) throws Exception {
        Play.waitFor("the details of " + name, new Play.Condition() {
            public boolean holds() {
                GameScreen details = Play.screen(9);
                return Play.top() == 9 && name.equals(((LabelItem) details.getWidget(9002)).getText());
            }
        });
        String lines = shown((ScrollList) Play.screen(9).getWidget(9003));
        Play.key(Play.RSK);
        Play.waitTop(back);
        return lines;
    }

    /**
     * 购买物品 on the market list's row under the cursor, confirmed: the request (1138 sub 4) holds
     * the given fields, the item comes into the bag with the silver left, and the server says so.
     */
    static void buyFromMarket(String fields, final int item, final int silver) throws Exception {
        Play.key(Play.FIRE);
        pick(0);
        Play.waitTop(1);
        Play.key(Play.FIRE);
        String sent = Play.request("1138 [b:4");
        assertTrue(sent, sent.contains(fields));
        Play.waitFor("item " + item + " in the bag", new Play.Condition() {
            public boolean holds() {
                return GameState.findPlace(item) != null && GameState.player.getAttribute(15) == silver;
            }
        });
        assertEquals("购买成功，请查看背包", ((LabelItem) Play.screen(1).getWidget(1002)).getText());
    }

    /**
     * What the first cells of the bag's grid (its first tab, positions 0-79) show: the name of the
     * item at that position, or -.
     */
    static String cells(GridView grid, java.util.Vector items, int count) {
        StringBuilder shown = new StringBuilder();
        for (int cell = 0; cell < count; cell++) {
            String name = grid.getCell(cell) == null ? "-" : "?";
            for (int i = 0; items != null && i < items.size(); i++) {
                PhoneRecord item = (PhoneRecord) items.elementAt(i);
                if (item.tileX == cell && grid.getCell(cell) != null)
                    name = item.label;
            }
            shown.append(cell == 0 ? "" : " ").append(name);
        }
        return shown.toString();
    }

    @Test
    public void bag() throws Exception {
        Game.run(ItemJobsTest.class, "bagScript");
    }

    public static void bagScript() throws Exception {
        onMap();
        final GameScreen bag = openBag();
        final GridView grid = (GridView) bag.getWidget(5008);
        assertEquals("铁剑 金疮药 玉佩 -", cells(grid, GameState.places, 4));
        Play.key(Play.DOWN);
        assertEquals(5008, bag.currentId);
        // 查看 the sword: its details on screen 9.
        Play.key(Play.FIRE);
        pick(0);
        assertTrue(Play.request("1032").contains("i:30001"));
        GameScreen details = Play.waitScreen(9);
        assertEquals("铁剑", ((LabelItem) details.getWidget(9002)).getText());
        Play.key(Play.RSK);
        Play.waitTop(5);
        // 查看 金疮药 beside it: its own name and line.
        Play.key(Play.RIGHT);
        Play.key(Play.FIRE);
        pick(0);
        assertTrue(Play.request("1032").contains("[b:1, i:30002]"));
        assertEquals("恢复少量生命", details("金疮药", 5));
        Play.key(Play.LEFT);
        // 使用 the sword: it is worn (slot 1, first cell of grid 5001) and leaves the bag.
        Play.key(Play.FIRE);
        pick(1);
        assertTrue(Play.request("1009").contains("[s:5, i:30001"));
        Play.waitFor("the sword worn", new Play.Condition() {
            public boolean holds() {
                return ((GridView) bag.getWidget(5008)).getCell(0) == null;
            }
        });
        assertEquals(1, GameState.findBuilding(30001).layer);
        // 移动 the potion from cell 1 to cell 5.
        Play.key(Play.RIGHT);
        Play.key(Play.FIRE);
        pick(2);
        Play.keys(Play.RIGHT, Play.RIGHT, Play.RIGHT, Play.RIGHT, Play.FIRE);
        assertTrue(Play.request("1009").contains("[s:28, i:30002"));
        assertEquals("- - 玉佩 - - 金疮药", cells(grid, GameState.places, 6));
        // 丢弃 技能栏符 (cell 15) first: it goes, and the jade stays for its own 丢弃.
        for (int i = 0; i < 30 && grid.getCursor() != 15; i++)
            Play.key(grid.getCursor() < 15 ? Play.RIGHT : Play.LEFT);
        assertEquals(15, grid.getCursor());
        Play.key(Play.FIRE);
        pick(3);
        assertTrue(Play.request("1009").contains("[s:3, i:30012]"));
        assertNull(GameState.findPlace(30012));
        // 丢弃 the jade, a valuable: asked first (screen 1), then dropped.
        for (int i = 0; i < 30 && grid.getCursor() != 2; i++)
            Play.key(Play.LEFT);
        assertEquals("- - 玉佩 - - 金疮药", cells(grid, GameState.places, 6));
        Play.key(Play.FIRE);
        pick(3);
        Play.waitTop(1);
        Play.key(Play.FIRE);
        assertTrue(Play.request("1009").contains("[s:3, i:30003"));
        assertEquals("- - - - - 金疮药", cells(grid, GameState.places, 6));
        // 卸下 the robe (slot 4, cell 4 of grid 5003): back in the bag at cell 3.
        Play.keys(Play.UP, Play.UP);
        assertEquals(5003, bag.currentId);
        Play.keys(Play.RIGHT, Play.RIGHT, Play.RIGHT, Play.RIGHT, Play.FIRE);
        pick(1);
        assertTrue(Play.request("1009").contains("[s:6, i:30004"));
        Play.waitFor("the robe in the bag", new Play.Condition() {
            public boolean holds() {
                return "- - - 布衣 - 金疮药".equals(cells(grid, GameState.places, 6));
            }
        });
        assertNull(GameState.findBuilding(30004));
        // 卸下 the sword worn above (slot 1, cell 1 of grid 5001): back in the bag at cell 0; the
        // robe stays in the bag.
        for (int i = 0; i < 4 && bag.currentId != 5001; i++)
            Play.key(Play.UP);
        final GridView worn = (GridView) bag.getWidget(5001);
        for (int i = 0; i < 8 && worn.getCursor() != 1; i++)
            Play.key(worn.getCursor() < 1 ? Play.RIGHT : Play.LEFT);
        assertEquals(1, worn.getCursor());
        Play.key(Play.FIRE);
        pick(1);
        assertTrue(Play.request("1009").contains("[s:6, i:30001"));
        Play.waitFor("the sword in the bag", new Play.Condition() {
            public boolean holds() {
                return "铁剑 - - 布衣 - 金疮药".equals(cells(grid, GameState.places, 6));
            }
        });
        assertNull(GameState.findBuilding(30001));
        // 使用 the robe (cell 3): it is worn again (slot 4) and leaves the bag.
        down(bag, 5008);
        for (int i = 0; i < 8 && grid.getCursor() != 3; i++)
            Play.key(grid.getCursor() < 3 ? Play.RIGHT : Play.LEFT);
        Play.key(Play.FIRE);
        pick(1);
        assertTrue(Play.request("1009").contains("[s:5, i:30004"));
        Play.waitFor("the robe worn", new Play.Condition() {
            public boolean holds() {
                return "铁剑 - - - - 金疮药".equals(cells(grid, GameState.places, 6));
            }
        });
        assertEquals(4, GameState.findBuilding(30004).layer);
        assertNull(GameState.findBuilding(30001));
        // 扩容 for 仙晶: asked first, then the bag has a row more.
        down(bag, 5010);
        Play.key(Play.RIGHT);
        assertEquals(5011, bag.currentId);
        assertEquals(27, grid.getCellCount());
        Play.key(Play.FIRE);
        Play.waitTop(1);
        Play.key(Play.FIRE);
        assertTrue(Play.request("1009").contains("[s:11, i:20001, i:1]"));
        Play.waitFor("a bag of 36 cells", new Play.Condition() {
            public boolean holds() {
                return grid.getCellCount() == 36;
            }
        });
    }

    @Test
    public void topUpByCard() throws Exception {
        Game.run(ItemJobsTest.class, "topUpByCardScript");
    }

    public static void topUpByCardScript() throws Exception {
        onMap();
        crystalMenu(1);
        GameScreen topUp = Play.waitScreen(78);
        assertTrue(Play.request("1602").contains("[b:3, i:9, i:10, i:11]"));
        assertEquals(78004, topUp.currentId);
        // 神州行卡充值: number, password, face value 20, then confirm: the billing answers unpaid.
        Play.key(Play.FIRE);
        assertEquals(78013, topUp.currentId);
        Play.key(Play.FIRE);
        Play.text("1234567890");
        Play.keys(Play.DOWN, Play.FIRE);
        Play.text("654321");
        Play.keys(Play.DOWN, Play.FIRE);
        confirmTwenty(topUp);
    }

    /** Face value 20 (the amount list's second row) confirmed: the billing answers unpaid. */
    static void confirmTwenty(GameScreen topUp) throws Exception {
        pick(1);
        assertEquals("20元", ((LabelItem) topUp.getWidget(78017)).getText());
        Play.keys(Play.DOWN, Play.FIRE);
        Play.waitTop(1);
        Play.key(Play.FIRE);
        assertEquals("账号充值失败", dialog());
    }

    @Test
    public void topUpChecksAndSms() throws Exception {
        Game.run(ItemJobsTest.class, "topUpChecksAndSmsScript");
    }

    /** The card form refuses an empty number or password; an SMS top-up is answered unpaid too. */
    public static void topUpChecksAndSmsScript() throws Exception {
        onMap();
        crystalMenu(1);
        GameScreen topUp = Play.waitScreen(78);
        Play.keys(Play.FIRE, Play.DOWN, Play.DOWN, Play.DOWN);
        assertEquals(78018, topUp.currentId);
        Play.key(Play.FIRE);
        assertEquals("密码不能为空！", dialog());
        Play.keys(Play.UP, Play.UP, Play.FIRE);
        Play.text("654321");
        Play.keys(Play.DOWN, Play.DOWN, Play.FIRE);
        assertEquals("账号不能为空！", dialog());
        // 短信充值: the amounts come from the stand-in (1511 sub 50); the second, then confirm.
        onMap();
        crystalMenu(1);
        topUp = Play.waitScreen(78);
        Play.keys(Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE);
        assertTrue(Play.request("1511").contains("[b:50]"));
        Play.waitFor("the SMS amounts", new Play.Condition() {
            public boolean holds() {
                return Play.screen(78).currentId == 78016;
            }
        });
        Play.key(Play.FIRE);
        confirmTwenty(topUp);
    }

    @Test
    public void crystalShop() throws Exception {
        Game.run(ItemJobsTest.class, "crystalShopScript");
    }

    /** 仙晶商店 (level 10 and up) with the goods of group 1 from the stand-in. */
    static GameScreen openCrystalShop() throws Exception {
        onMap();
        level(12);
        try {
            crystalMenu(0);
        } finally {
            level(1);
        }
        final GameScreen shop = Play.waitScreen(7);
        Play.waitFor("the goods", new Play.Condition() {
            public boolean holds() {
                return ((GridView) shop.getWidget(7001)).getCell(0) != null;
            }
        });
        return shop;
    }

    /** 仙晶商店: one of the goods bought for 仙晶. */
    public static void crystalShopScript() throws Exception {
        final GameScreen shop = openCrystalShop();
        assertTrue(Play.request("1508").contains("[b:1]"));
        assertEquals(7018, shop.currentId);
        // 查看 on the second goods (玉佩) -> 1032 [2, type], its details on screen 9.
        Play.clearRequests();
        Play.keys(Play.DOWN, Play.RIGHT, Play.FIRE);
        pick(0);
        String seen = Play.request("1032 [b:2");
        assertTrue(seen, seen.contains("[b:2, i:1002]"));
        details("玉佩", 7);
        Play.keys(Play.LEFT, Play.FIRE);
        pick(1);
        Play.waitTop(1);
        Play.key(Play.LSK);
        String buy = Play.request("1033");
        assertTrue(buy, buy.contains("[i:0, b:1, b:0, i:0, s:1, i:1004, i:1, "));
        Play.waitFor("the goods in the bag and 仙晶 480", new Play.Condition() {
            public boolean holds() {
                return GameState.findPlace(30005) != null && GameState.player.getAttribute(17) == 480;
            }
        });
        // The steward's 商店, the 人气值 shop: goods and points come with it (1601 sub 2); one
        // bought is in the bag and the points go down.
        onMap();
        steward("商店");
        final GameScreen popular = Play.waitScreen(7);
        Play.waitFor("剩余人气值：300", new Play.Condition() {
            public boolean holds() throws Exception {
                return shown((ScrollList) popular.getWidget(7002)).contains("剩余人气值：300");
            }
        });
        assertEquals("人气值商店", popular.titleTexts[2]);
        Play.keys(Play.DOWN, Play.FIRE);
        pick(1);
        Play.waitTop(1);
        Play.key(Play.LSK);
        assertTrue(Play.request("1033").contains("[i:103, b:1, b:0, i:0, s:1, i:1006, i:1, "));
        Play.waitFor("经验丹 bought, 剩余人气值：250", new Play.Condition() {
            public boolean holds() throws Exception {
                String info = shown((ScrollList) popular.getWidget(7002));
                return info.contains("经验丹") && info.contains("剩余人气值：250") && GameState.findPlace(30017) != null;
            }
        });
        // The honour shop (杂项 -> 荣誉商店, op 250 kind 7, option 2845) shows its goods
        // and 荣誉 the same way; one bought, the 荣誉 left goes down.
        onMap();
        talkTo(103, 2, "管事");
        option("杂项");
        option("荣誉商店");
        final GameScreen honour = Play.waitScreen(7);
        Play.waitFor("剩余荣誉：300", new Play.Condition() {
            public boolean holds() throws Exception {
                return shown((ScrollList) honour.getWidget(7002)).contains("剩余荣誉：300");
            }
        });
        assertEquals("荣誉商店", honour.titleTexts[2]);
        // 查看 on its 经验丹 -> 1032 [2, 1006], the details on screen 9.
        Play.clearRequests();
        Play.keys(Play.DOWN, Play.FIRE);
        pick(0);
        String honoured = Play.request("1032 [b:2");
        assertTrue(honoured, honoured.contains("[b:2, i:1006]"));
        details("经验丹", 7);
        Play.key(Play.FIRE);
        pick(1);
        Play.waitTop(1);
        Play.key(Play.LSK);
        assertTrue(Play.request("1033").contains("[i:103, b:1, b:0, i:0, s:1, i:1006, i:1, "));
        Play.waitFor("剩余荣誉：250", new Play.Condition() {
            public boolean holds() throws Exception {
                String info = shown((ScrollList) honour.getWidget(7002));
                return info.contains("经验丹") && info.contains("剩余荣誉：250");
            }
        });
    }

    @Test
    public void npcShop() throws Exception {
        Game.run(ItemJobsTest.class, "npcShopScript");
    }

    /** A merchant (NPC of category 1) chosen on the map: his goods, one bought, an item sold. */
    public static void npcShopScript() throws Exception {
        onMap();
        talkTo(101, 1, "商人");
        final GameScreen shop = Play.waitScreen(7);
        assertTrue(Play.request("1033").contains("[i:101, b:7, "));
        Play.waitFor("the goods", new Play.Condition() {
            public boolean holds() {
                return ((GridView) shop.getWidget(7001)).getCell(1) != null;
            }
        });
        // 查看 on the first goods (回城符) -> 1032 [2, 1004], the details on screen 9.
        assertEquals(7001, shop.currentId);
        Play.clearRequests();
        Play.key(Play.FIRE);
        pick(0);
        String seen = Play.request("1032 [b:2");
        assertTrue(seen, seen.contains("[b:2, i:1004]"));
        details("回城符", 7);
        // 购买 the second goods (金疮药), 3 of them.
        assertEquals(7001, shop.currentId);
        Play.keys(Play.RIGHT, Play.FIRE);
        pick(1);
        Play.waitTop(1);
        Play.keys(Play.UP, Play.FIRE);
        Play.text("3");
        Play.key(Play.LSK);
        String buy = Play.request("1033");
        assertTrue(buy, buy.contains("[i:101, b:1, b:0, i:0, s:1, i:1001, i:3, "));
        Play.waitFor("a 金疮药 bought, silver 980", new Play.Condition() {
            public boolean holds() {
                return GameState.findPlace(30019) != null && GameState.player.getAttribute(15) == 980;
            }
        });
        assertEquals("金疮药", GameState.findPlace(30019).label);
        // 购买 the first goods (回城符) beside it: silver 990.
        for (int i = 0; i < 4 && shop.currentId != 7001; i++)
            Play.key(Play.UP);
        Play.keys(Play.LEFT, Play.FIRE);
        pick(1);
        Play.waitTop(1);
        Play.key(Play.LSK);
        buy = Play.request("1033");
        assertTrue(buy, buy.contains("[i:101, b:1, b:0, i:0, s:1, i:1004, i:1, "));
        Play.waitFor("回城符 bought, silver 990", new Play.Condition() {
            public boolean holds() {
                return GameState.findPlace(30005) != null && GameState.player.getAttribute(15) == 990;
            }
        });
        // 出售 the iron sword (item 30001, no count shown: priced by its count 1 of 1), then the
        // potion (30002), each from the bag 7004: its price asked, then sold; the potion stays
        // while the sword goes.
        sell(shop, 30001);
        assertNotNull(GameState.findPlace(30002));
        sell(shop, 30002);
    }

    /** 出售 of the given item from the merchant's bag 7004: asked, sold, and its cell empty. */
    static void sell(GameScreen shop, final int id) throws Exception {
        down(shop, 7004);
        final GridView bag = (GridView) shop.getWidget(7004);
        final int cell = GameState.findPlace(id).tileX;
        for (int i = 0; i < 40 && bag.getCursor() != cell; i++)
            Play.key(bag.getCursor() < cell ? Play.RIGHT : Play.LEFT);
        Play.key(Play.FIRE);
        pick(3);
        Play.waitTop(1);
        Play.key(Play.FIRE);
        String sold = Play.request("1033");
        assertTrue(sold, sold.contains("[i:101, b:2, b:0, i:0, s:1, i:" + id + ", "));
        Play.waitFor(id + " sold", new Play.Condition() {
            public boolean holds() {
                return GameState.findPlace(id) == null && GameState.player.getAttribute(15) == 1010
                        && bag.getCell(cell) == null;
            }
        });
    }

    @Test
    public void warehouse() throws Exception {
        Game.run(ItemJobsTest.class, "warehouseScript");
    }

    /** The warehouse keeper's warehouse: an item out, an item in, silver in, expand for 仙晶. */
    public static void warehouseScript() throws Exception {
        onMap();
        steward("仓库");
        final GameScreen store = Play.waitScreen(4);
        final GridView stored = (GridView) store.getWidget(4001);
        Play.waitFor("the stored ore", new Play.Condition() {
            public boolean holds() {
                return stored.getCell(0) != null;
            }
        });
        // 提取 the ore: it leaves the warehouse and comes into the bag.
        Play.key(Play.FIRE);
        pick(1);
        assertTrue(Play.request("1009").contains("[s:30, i:1, i:31001, "));
        Play.waitFor("the ore in the bag", new Play.Condition() {
            public boolean holds() {
                return stored.getCell(0) == null && GameState.findPlace(31001) != null;
            }
        });
        // 存放 the potion (bag position 1): it is in the warehouse's fourth cell; 提取 brings it back.
        final GridView bag = (GridView) store.getWidget(4003);
        down(store, 4003);
        for (int i = 0; i < 8 && bag.getCursor() != 1; i++)
            Play.key(bag.getCursor() < 1 ? Play.RIGHT : Play.LEFT);
        Play.key(Play.FIRE);
        pick(1);
        assertTrue(Play.request("1009").contains("[s:29, i:1, i:30002, "));
        Play.waitFor("the potion stored", new Play.Condition() {
            public boolean holds() {
                return stored.getCell(3) != null && GameState.findPlace(30002) == null;
            }
        });
        for (int i = 0; i < 4 && store.currentId != 4001; i++)
            Play.key(Play.UP);
        for (int i = 0; i < 8 && stored.getCursor() != 3; i++)
            Play.key(stored.getCursor() < 3 ? Play.RIGHT : Play.LEFT);
        assertEquals(3, stored.getCursor());
        Play.key(Play.FIRE);
        pick(1);
        assertTrue(Play.request("1009").contains("[s:30, i:1, i:30002, "));
        Play.waitFor("the potion in the bag", new Play.Condition() {
            public boolean holds() {
                return stored.getCell(3) == null && GameState.findPlace(30002) != null;
            }
        });
        // 存放 the wood (bag position 7): it is in the warehouse's second cell.
        down(store, 4003);
        for (int i = 0; i < 12 && bag.getCursor() != 7; i++)
            Play.key(bag.getCursor() < 7 ? Play.RIGHT : Play.LEFT);
        Play.key(Play.FIRE);
        pick(1);
        assertTrue(Play.request("1009").contains("[s:29, i:1, i:30006, "));
        Play.waitFor("the wood stored", new Play.Condition() {
            public boolean holds() {
                return stored.getCell(1) != null && GameState.findPlace(30006) == null;
            }
        });
        // 存入银两: 100 of the silver carried.
        Play.keys(Play.UP, Play.UP, Play.RIGHT, Play.RIGHT);
        assertEquals(4009, store.currentId);
        Play.key(Play.FIRE);
        Play.waitTop(1);
        Play.keys(Play.UP, Play.FIRE);
        Play.text("100");
        Play.key(Play.LSK);
        assertTrue(Play.request("1009").contains("[s:9, i:20001, i:100]"));
        Play.waitFor("silver 400 in the warehouse", new Play.Condition() {
            public boolean holds() {
                return GameState.player.getAttribute(16) == 400;
            }
        });
        // 扩容: asked first, then sent.
        Play.keys(Play.LEFT, Play.LEFT, Play.FIRE);
        Play.waitTop(1);
        Play.key(Play.FIRE);
        assertTrue(Play.request("1009").contains("[s:40, i:20001, i:1]"));
    }

    @Test
    public void temporaryBag() throws Exception {
        Game.run(ItemJobsTest.class, "temporaryBagScript");
    }

    /**
     * Jade bought in the 仙晶 shop finds the bag full: the server asks (1049 sub 2) to take it out
     * of the temporary bag; yes opens the bag on that tab, and 提取 moves it into the bag.
     */
    public static void temporaryBagScript() throws Exception {
        final GameScreen shop = openCrystalShop();
        // The jade (second goods), bought.
        Play.keys(Play.DOWN, Play.RIGHT, Play.FIRE);
        pick(1);
        Play.waitTop(1);
        Play.key(Play.LSK);
        String buy = Play.request("1033");
        assertTrue(buy, buy.contains("[i:0, b:1, b:0, i:0, s:1, i:1002, i:1, "));
        Play.waitFor("the question of 1049", new Play.Condition() {
            public boolean holds() {
                return Play.top() == 1 && GameState.findPlace(32001) != null;
            }
        });
        Play.key(Play.FIRE);
        final GameScreen bag = Play.waitScreen(5);
        assertEquals("临时", ((ScrollList2) bag.getWidget(5020)).getSelectedItem());
        final GridView grid = (GridView) bag.getWidget(5008);
        assertNotNull(grid.getCell(0));
        Play.key(Play.DOWN);
        assertEquals(5008, bag.currentId);
        Play.key(Play.FIRE);
        pick(0);
        assertTrue(Play.request("1009").contains("[s:59, i:32001]"));
        Play.waitFor("the jade out of the temporary bag", new Play.Condition() {
            public boolean holds() {
                return grid.getCell(0) == null && GameState.findPlace(32001).tileX == 9;
            }
        });
    }

    @Test
    public void amountAndBindingRules() throws Exception {
        Game.run(ItemJobsTest.class, "amountAndBindingRulesScript");
    }

    /**
     * The 仙晶 shop opens only from level 10; the bag grows only for enough 仙晶; silver moves into the warehouse only in an amount typed;
     * goods are bought only in an amount above 0; a bound item is not sold.
     */
    public static void amountAndBindingRulesScript() throws Exception {
        onMap();
        crystalMenu(0);
        assertEquals("您必须达到10级以上才能进入仙晶商店!", dialog());
        assertNull(Play.screen(7));
        int crystals = GameState.player.getAttribute(17);
        GameState.player.attributes.setElementAt(new app.ui.IntValue(5), 17);
        try {
            GameScreen bag = openBag();
            down(bag, 5010);
            Play.key(Play.RIGHT);
            assertEquals(5011, bag.currentId);
            Play.key(Play.FIRE);
            // 20 仙晶 for the first step (50 for the second), 5 held.
            String refused = dialog();
            assertTrue(refused, refused.equals("对不起，阁下还需要15仙晶才能扩充背包") || refused.equals("对不起，阁下还需要45仙晶才能扩充背包"));
        } finally {
            GameState.player.attributes.setElementAt(new app.ui.IntValue(crystals), 17);
        }
        onMap();
        steward("仓库");
        GameScreen store = Play.waitScreen(4);
        down(store, 4006);
        Play.keys(Play.RIGHT, Play.RIGHT);
        assertEquals(4009, store.currentId);
        Play.key(Play.FIRE);
        Play.waitTop(1);
        Play.key(Play.LSK);
        assertEquals("请您输入银两数量！", dialog());
        onMap();
        talkTo(101, 1, "商人");
        final GameScreen shop = Play.waitScreen(7);
        Play.waitFor("the goods", new Play.Condition() {
            public boolean holds() {
                return ((GridView) shop.getWidget(7001)).getCell(0) != null;
            }
        });
        Play.key(Play.FIRE);
        pick(1);
        Play.waitTop(1);
        Play.keys(Play.UP, Play.FIRE);
        Play.text("0");
        Play.key(Play.LSK);
        assertEquals("请重新输入数值！", dialog());
        // The bound token (position 10) is refused at 出售.
        down(shop, 7004);
        for (int i = 0; i < 10; i++)
            Play.key(Play.RIGHT);
        Play.key(Play.FIRE);
        pick(3);
        assertEquals("该物品已绑定，无法出售", dialog());
    }

    @Test
    public void forge() throws Exception {
        Game.run(ItemJobsTest.class, "forgeScript");
    }

    /** The steward's 锻造: the forge 103 in mode 1, 装备升级. */
    static GameScreen openForge() throws Exception {
        onMap();
        steward("锻造");
        GameScreen forge = Play.waitScreen(103);
        Play.waitTop(103);
        assertEquals(103001, forge.currentId);
        return forge;
    }

    /** The forge in one of its modes, from the steward's 其他: its button (103017) names it. */
    static GameScreen stewardForge(final String mode) throws Exception {
        onMap();
        steward(mode);
        final GameScreen forge = Play.waitScreen(103);
        Play.waitTop(103);
        Play.waitFor(mode, new Play.Condition() {
            public boolean holds() {
                return mode.equals(((LabelItem) forge.getWidget(103017)).getText());
            }
        });
        return forge;
    }

    /** FIRE on the forge's equipment cell: the bronze sword (bag position 11) from the picker 93. */
    static void pickBronzeSword() throws Exception {
        pickEquipment("青铜剑");
    }

    /**
     * FIRE on the forge's equipment cell: the equipment whose name starts with one of the given
     * ("a|b"), from the picker 93; its name.
     */
    static String pickEquipment(String names) throws Exception {
        Play.key(Play.FIRE);
        GameScreen picker = Play.waitScreen(93);
        // 青铜剑, or 青铜剑+1 once upgraded.
        String pattern = "(" + names + ").*";
        for (int i = 0; i < 30 && !((LabelItem) picker.getWidget(93004)).getText().matches(pattern); i++)
            Play.key(Play.RIGHT);
        String name = ((LabelItem) picker.getWidget(93004)).getText();
        assertTrue(name, name.matches(pattern));
        Play.key(Play.FIRE);
        Play.waitTop(103);
        return name;
    }

    /**
     * FIRE on the forge's result cell (103003): the request (1032) holds the given fields, and
     * screen 9 shows what the work gives (its title and lines, joined by "_"); back to the forge.
     */
    static String result(GameScreen forge, String fields) throws Exception {
        for (int i = 0; i < 4 && forge.currentId != 103003; i++)
            Play.key(Play.RIGHT);
        assertEquals(103003, forge.currentId);
        Play.key(Play.FIRE);
        String asked = Play.request("1032");
        assertTrue(asked, asked.contains(fields));
        GameScreen shown = Play.waitScreen(9);
        Play.waitTop(9);
        String text = ((LabelItem) shown.getWidget(9002)).getText() + "_" + shown((ScrollList) shown.getWidget(9003));
        Play.key(Play.RSK);
        Play.waitTop(103);
        return text;
    }

    /** What the forge's work takes (103004), once the server has named it (103003). */
    static String materials(final GameScreen forge) throws Exception {
        Play.waitFor("the material and the result", new Play.Condition() {
            public boolean holds() {
                return ((GridView) forge.getWidget(103003)).getCell(0) != null;
            }
        });
        return shown((ScrollList) forge.getWidget(103004));
    }

    /** The forge's work button (103017), then yes in its confirm. */
    static void confirmWork(GameScreen forge) throws Exception {
        for (int i = 0; i < 8 && forge.currentId != 103017; i++)
            Play.key(forge.currentId == 103018 ? Play.UP : Play.DOWN);
        assertEquals(103017, forge.currentId);
        Play.key(Play.FIRE);
        Play.waitTop(1);
        Play.key(Play.FIRE);
    }

    /**
     * The bronze sword (bag position 11) chosen in the picker 93 for the forge: what the upgrade
     * takes comes from the stand-in (2 精铁, 3 in the bag); confirmed, the sword is upgraded.
     */
    public static void forgeScript() throws Exception {
        final GameScreen forge = openForge();
        pickBronzeSword();
        assertTrue(Play.request("1009").contains("[s:103, i:30008]"));
        assertEquals("需要：精铁X2个", materials(forge));
        confirmWork(forge);
        assertTrue(Play.request("1009").contains("[s:106, b:1, i:30008, i:30009]"));
        assertEquals("装备升级成功", dialog());
        assertEquals("青铜剑+1", GameState.findPlace(30008).label);
        // 兽铠 (bag position 20) beside it, with the 精铁 back (the stand-in keeps no counts): its
        // own result, and the upgrade raises it, not the bronze sword.
        GameState.findPlace(30009).width = 3;
        final GameScreen armour = openForge();
        pickEquipment("兽铠");
        assertTrue(Play.request("1009").contains("[s:103, i:30026]"));
        assertEquals("需要：精铁X2个", materials(armour));
        assertEquals("兽铠+1_宠物的铠甲 防御 +6", result(armour, "[b:11, i:30026,"));
        confirmWork(armour);
        assertTrue(Play.request("1009").contains("[s:106, b:1, i:30026, i:30009]"));
        assertEquals("装备升级成功", dialog());
        assertEquals("兽铠+1", GameState.findPlace(30026).label);
        assertEquals("青铜剑+1", GameState.findPlace(30008).label);
        // The other modes from the steward's second page (其他): the same path with their request
        // (1009 sub 102/104/105/107), material and confirm (sub 106 with the mode); 追加 picks a
        // row of its list first.
        String[][] modes = {{"装备改良", "102", "2", "精铁X1", "30009"}, {"装备绑定", "104", "4", "绑定令牌X1", "30007"},
                {"装备解绑", "105", "5", "精铁X1", "30009"}, {"装备追加", "107", "3", "精铁X1", "30009"}};
        for (int m = 0; m < modes.length; m++) {
            String[] mode = modes[m];
            final GameScreen other = stewardForge(mode[0]);
            pickBronzeSword();
            assertTrue(Play.request("1009").contains("[s:" + mode[1] + ", i:30008]"));
            if (mode[1].equals("107")) {
                // 追加 lists what can be added (103018); the row chosen takes its material.
                Play.waitFor("the list of additions", new Play.Condition() {
                    public boolean holds() {
                        String[] rows = ((ScrollList2) other.getWidget(103018)).getItems();
                        return rows != null && rows.length > 0;
                    }
                });
                down(other, 103018);
                Play.key(Play.FIRE);
            }
            assertEquals("需要：" + mode[3] + "个", materials(other));
            confirmWork(other);
            assertTrue(Play.request("1009").contains("[s:106, b:" + mode[2] + ", i:30008, i:" + mode[4] + "]"));
            assertEquals(mode[0] + "成功", dialog());
        }
        // The iron sword or the cloth robe (whichever is in the bag, not worn) beside the bronze
        // one: bound, then unbound, each result looked at first.
        final GameScreen bind = stewardForge("装备绑定");
        String name = pickEquipment("铁剑|布衣");
        String id = name.equals("铁剑") ? "30001" : "30004";
        assertTrue(Play.request("1009").contains("[s:104, i:" + id + "]"));
        assertEquals("需要：绑定令牌X1个", materials(bind));
        assertEquals(name + "_已绑定", result(bind, "[b:13, i:" + id + ", b:1]"));
        confirmWork(bind);
        assertTrue(Play.request("1009").contains("[s:106, b:4, i:" + id + ", i:30007]"));
        assertEquals("装备绑定成功", dialog());
        final GameScreen unbind = stewardForge("装备解绑");
        pickEquipment(name);
        assertTrue(Play.request("1009").contains("[s:105, i:" + id + "]"));
        assertEquals("需要：精铁X1个", materials(unbind));
        assertEquals(name + "_未绑定", result(unbind, "[b:13, i:" + id + ", b:2]"));
        confirmWork(unbind);
        assertTrue(Play.request("1009").contains("[s:106, b:5, i:" + id + ", i:30009]"));
        assertEquals("装备解绑成功", dialog());
        assertEquals(0, GameState.findPlace(Integer.parseInt(id)).seed);
        // 融合 (mode 6): the main equipment among those the server names (sub 112), then the one
        // to fuse with among those it names for it (sub 113), whose materials it lists (sub 114).
        final GameScreen fuse = stewardForge("装备融合");
        pickBronzeSword();
        assertTrue(Play.request("1009").contains("[s:113, i:30008]"));
        Play.key(Play.RIGHT);
        assertEquals(103002, fuse.currentId);
        Play.key(Play.FIRE);
        GameScreen second = Play.waitScreen(93);
        // The iron sword or the cloth robe, whichever of the two is in the bag (not worn).
        for (int i = 0; i < 20 && !((LabelItem) second.getWidget(93004)).getText().matches("铁剑|布衣"); i++)
            Play.key(Play.RIGHT);
        String with = ((LabelItem) second.getWidget(93004)).getText().equals("铁剑") ? "30001" : "30004";
        Play.key(Play.FIRE);
        Play.waitTop(103);
        assertTrue(Play.request("1009").contains("[s:114, i:30008, i:" + with + "]"));
        assertEquals("消耗材料:_精铁 X 1", materials(fuse));
        confirmWork(fuse);
        assertTrue(Play.request("1009").contains("[s:106, b:6, i:30008, i:" + with + "]"));
        assertEquals("装备融合成功", dialog());
    }

    @Test
    public void decompose() throws Exception {
        Game.run(ItemJobsTest.class, "decomposeScript");
    }

    /** 分解 from the steward: screen 16 lists what can be decomposed (1521 sub 9). */
    public static void decomposeScript() throws Exception {
        onMap();
        steward("分解");
        final GameScreen screen = Play.waitScreen(16);
        Play.waitTop(16);
        assertTrue(Play.request("1521").contains("[b:9]"));
        Play.waitFor("the equipment to decompose", new Play.Condition() {
            public boolean holds() {
                return ((GridView) screen.getWidget(16001)).getCell(0) != null;
            }
        });
        assertTrue(shown((ScrollList) screen.getWidget(16003)).contains("青铜剑"));
        assertTrue(shown((ScrollList) screen.getWidget(16003)).contains("5/20"));
        assertTrue(screen.getWidget(16003).isLocked() && !screen.getWidget(16002).isLocked());
        // The piece chosen, 分解 from its pop-up, the prompt confirmed -> the materials got.
        Play.key(Play.FIRE);
        pick(0);
        Play.waitTop(1);
        Play.key(Play.FIRE);
        assertTrue(Play.request("1521").contains("[b:11, i:30008]"));
        Play.waitFor("the materials got", new Play.Condition() {
            public boolean holds() {
                return ((GridView) screen.getWidget(16002)).getCell(1) != null;
            }
        });
        assertEquals("分解成功！获得：", ((LabelItem) screen.getWidget(16004)).getText());
        assertTrue(screen.getWidget(16004).isLocked() && screen.getWidget(16002).isLocked());
        assertEquals("精铁 X 2", ((LabelItem) ((GridView) screen.getWidget(16002)).getCell(1)).getText());
        Play.key(Play.RSK);
        Play.waitTop(3);
    }

    /** Chooses an option of the NPC's dialogue page 6 (DOWN to it, FIRE). */
    /** The steward 管事 (NPC 103): one of the function screens of his second page (其他). */
    static void steward(String option) throws Exception {
        talkTo(103, 2, "管事");
        option("其他");
        option(option);
    }

    static void option(final String option) throws Exception {
        final ScrollList2[] page = new ScrollList2[1];
        Play.waitFor("the option " + option, new Play.Condition() {
            public boolean holds() {
                GameScreen screen = Play.top() == 6 ? Play.screen(6) : null;
                page[0] = screen == null ? null : (ScrollList2) screen.getWidget(6006);
                return page[0] != null && page[0].getItems() != null
                        && java.util.Arrays.asList(page[0].getItems()).contains(option);
            }
        });
        ScrollList2 list = page[0];
        for (int i = 0; i < 80 && !option.equals(list.getSelectedItem()); i++)
            Play.key(Play.DOWN);
        // The row under the cursor is on the screen, inside the list (it scrolls with the cursor).
        assertTrue(option, list.cellY(-1) <= Math.min(list.posY + list.height, work.main.Display.screenHeight));
        Play.key(Play.FIRE);
    }

    @Test
    public void compose() throws Exception {
        Game.run(ItemJobsTest.class, "composeScript");
    }

    /**
     * 合成 (the steward's 天赋与合成, screen 51): FIRE on its cell picks the gems (蓝宝石, nine in the
     * bag: 9 shown); 全部合成 with 3个 chosen asks for three rounds (1520 [1, item, 3, 3]): 合成成功！,
     * then the panel is ready again (sub 4); with 5个 the bag is full (sub 5: 背包已满).
     */
    public static void composeScript() throws Exception {
        onMap();
        talkTo(103, 2, "管事");
        option("天赋与合成");
        option("合成");
        final GameScreen compose = Play.waitScreen(51);
        Play.waitTop(51);
        Play.key(Play.FIRE);
        GameScreen picker = Play.waitScreen(93);
        // From the tabs onto the items, then to the gems.
        Play.key(Play.DOWN);
        for (int i = 0; i < 20 && !"蓝宝石".equals(((LabelItem) picker.getWidget(93004)).getText()); i++)
            Play.key(Play.RIGHT);
        Play.key(Play.FIRE);
        Play.waitTop(51);
        Play.waitFor("nine of them, three make one at 60%", new Play.Condition() {
            public boolean holds() {
                return "9".equals(((LabelItem) compose.getWidget(51006)).getText())
                        && "60%".equals(((LabelItem) compose.getWidget(51019)).getText());
            }
        });
        down(compose, 51025);
        Play.key(Play.FIRE);
        assertTrue(Play.request("1520").contains("[b:1, i:30029, s:3, s:3, \"蓝宝石\", b:1]"));
        assertEquals(work.constants.GameText.messages[65] + "！", dialog());
        Play.waitFor("the panel ready again", new Play.Condition() {
            public boolean holds() {
                return compose.currentId == 51002 && !((app.ui.BoolValue) compose.getSlot(0)).value;
            }
        });
        down(compose, 51008);
        Play.keys(Play.RIGHT, Play.RIGHT, Play.FIRE);
        Play.waitFor("five make one at 100%", new Play.Condition() {
            public boolean holds() {
                return "100%".equals(((LabelItem) compose.getWidget(51019)).getText());
            }
        });
        down(compose, 51025);
        Play.key(Play.FIRE);
        assertTrue(Play.request("1520").contains("[b:1, i:30029, s:5, s:1,"));
        assertEquals(work.constants.GameText.messages[67], dialog());
        Play.key(Play.RSK);
        Play.waitTop(3);
    }

    @Test
    public void forgeChecks() throws Exception {
        Game.run(ItemJobsTest.class, "forgeChecksScript");
    }

    /**
     * The forge asks for the equipment before the work; with too little material (1 精铁 of the 2
     * the upgrade takes) it says so.
     */
    public static void forgeChecksScript() throws Exception {
        GameScreen forge = openForge();
        down(forge, 103017);
        Play.key(Play.FIRE);
        assertEquals("请先选择所要升级的装备", dialog());
        assertEquals(103001, forge.currentId);
        PhoneRecord iron = GameState.findPlace(30009);
        iron.width = 1;
        try {
            Play.key(Play.FIRE);
            GameScreen picker = Play.waitScreen(93);
            for (int i = 0; i < 20 && !((LabelItem) picker.getWidget(93004)).getText().startsWith("青铜剑"); i++)
                Play.key(Play.RIGHT);
            Play.key(Play.FIRE);
            assertTrue(Play.request("1009").contains("[s:103, i:30008]"));
            assertEquals("材料不足", dialog());
        } finally {
            iron.width = 3;
        }
    }

    @Test
    public void consignment() throws Exception {
        Game.run(ItemJobsTest.class, "consignmentScript");
    }

    /** The steward's 寄售: consignment 70 for items (2808). */
    static GameScreen openConsignment() throws Exception {
        onMap();
        steward("寄售");
        GameScreen consign = Play.waitScreen(70);
        Play.waitTop(70);
        assertTrue(Play.request("1138").contains("[b:6, i:103, s:1]"));
        return consign;
    }

    /** 添加 (70005): the item of that name chosen in the picker 93 and added through its list (查看/添加). */
    static void addItem(final GameScreen consign, final String name) throws Exception {
        for (int i = 0; i < 4 && consign.currentId != 70005; i++)
            Play.key(consign.currentId > 70005 ? Play.UP : Play.DOWN);
        Play.key(Play.FIRE);
        GameScreen picker = Play.waitScreen(93);
        for (int i = 0; i < 30 && !name.equals(((LabelItem) picker.getWidget(93004)).getText()); i++)
            Play.key(Play.RIGHT);
        Play.key(Play.FIRE);
        pick(1);
        Play.waitTop(70);
        Play.waitFor(name + " added", new Play.Condition() {
            public boolean holds() {
                return name.equals(((LabelItem) consign.getWidget(70004)).getText());
            }
        });
    }

    /**
     * The hide added from the picker 93, priced 500 and consigned: it is on the list and out of
     * the bag; taken back (下架), it is off the list and in the bag again. Then 兽盔 (bag position
     * 22) the same, the hide staying in the bag.
     */
    public static void consignmentScript() throws Exception {
        String[][] items = {{"兽皮", "30010", "1008"}, {"兽盔", "30028", "1120000001"}};
        for (int n = 0; n < items.length; n++) {
            final String[] item = items[n];
            final int id = Integer.parseInt(item[1]);
            final GameScreen consign = openConsignment();
            addItem(consign, item[0]);
            down(consign, 70007);
            Play.key(Play.FIRE);
            Play.text("500");
            down(consign, 70009);
            Play.key(Play.FIRE);
            Play.waitTop(1);
            Play.key(Play.FIRE);
            assertTrue(Play.request("1138").contains("[b:1, i:" + id + ", i:" + item[2] + ", b:1, i:20001, b:1, i:500, i:0]"));
            final GridView list = (GridView) consign.getWidget(70013);
            Play.waitFor(item[0] + " on the list and out of the bag", new Play.Condition() {
                public boolean holds() {
                    return list.getCell(1) != null && GameState.findPlace(id) == null;
                }
            });
            assertEquals(item[0], ((LabelItem) list.getCell(1)).getText());
            assertEquals("500", ((LabelItem) list.getCell(2)).getText());
            assertNotNull(GameState.findPlace(Integer.parseInt(items[1 - n][1])));
            Play.key(Play.DOWN);
            assertEquals(70013, consign.currentId);
            Play.key(Play.FIRE);
            pick(1);
            assertTrue(Play.request("1138").contains("[b:2, i:" + id + ", b:1, i:20001]"));
            Play.waitFor(item[0] + " off the list and in the bag", new Play.Condition() {
                public boolean holds() {
                    return list.getCell(1) == null && GameState.findPlace(id) != null;
                }
            });
            assertEquals(item[0], GameState.findPlace(id).label);
        }
        // 材料寄售 (杂项, 70 option 2836, mode 2): the materials consigned (1138 sub 7);
        // 添加 takes 铁木 from the material bag (the picker's 材料 tab), priced 300 and consigned in
        // mode 2 it is on the list and out of the bag; 下架 (mode 2) takes it back.
        onMap();
        talkTo(103, 2, "管事");
        option("杂项");
        option("材料寄售");
        final GameScreen materials = Play.waitScreen(70);
        assertTrue(Play.request("1138").contains("[b:6, i:103, s:6]"));
        final GridView rows = (GridView) materials.getWidget(70013);
        Play.waitFor("灵草 on the list", new Play.Condition() {
            public boolean holds() {
                return rows.getCell(1) != null && "灵草X5".equals(((LabelItem) rows.getCell(1)).getText());
            }
        });
        assertEquals(work.constants.GameText.messages[514], ((LabelItem) materials.getWidget(70001)).getText());
        down(materials, 70005);
        Play.key(Play.FIRE);
        GameScreen picker = Play.waitScreen(93);
        assertEquals("铁木", ((LabelItem) picker.getWidget(93004)).getText());
        Play.key(Play.FIRE);
        pick(1);
        Play.waitTop(70);
        down(materials, 70007);
        Play.key(Play.FIRE);
        Play.text("300");
        down(materials, 70009);
        Play.key(Play.FIRE);
        Play.waitTop(1);
        Play.key(Play.FIRE);
        assertTrue(Play.request("1138").contains("[b:1, i:30025, i:1011, b:2, i:20001, b:1, i:300, i:0]"));
        Play.waitFor("铁木 on the list and out of the bag", new Play.Condition() {
            public boolean holds() {
                return rows.getCell(4) != null && GameState.findPlace(30025) == null;
            }
        });
        assertEquals("铁木", ((LabelItem) rows.getCell(4)).getText());
        assertEquals("300", ((LabelItem) rows.getCell(5)).getText());
        Play.keys(Play.DOWN, Play.DOWN);
        assertEquals(3, rows.getCursor() / 3 * 3);
        Play.key(Play.FIRE);
        pick(1);
        assertTrue(Play.request("1138").contains("[b:2, i:30025, b:2, i:20001]"));
        Play.waitFor("铁木 off the list and in the bag", new Play.Condition() {
            public boolean holds() {
                return rows.getCellCount() == 3 && GameState.findPlace(30025) != null;
            }
        });
    }

    @Test
    public void consignmentChecks() throws Exception {
        Game.run(ItemJobsTest.class, "consignmentChecksScript");
    }

    /** 寄售 asks for an item first, then for a price. */
    public static void consignmentChecksScript() throws Exception {
        GameScreen consign = openConsignment();
        StatusPanel.logInfo = null;
        down(consign, 70009);
        Play.key(Play.FIRE);
        assertEquals("请放入寄售物品！", dialog());
        addItem(consign, "兽皮");
        down(consign, 70009);
        Play.key(Play.FIRE);
        assertEquals("请输入价格！", dialog());
    }

    @Test
    public void experienceBall() throws Exception {
        Game.run(ItemJobsTest.class, "experienceBallScript");
    }

    /**
     * 使用 on the experience ball 经验球 in the bag: what it holds (2055 op 5, screen 101); the left
     * soft key asks to give it to the player (kind 7), its prompt (op 7); the left soft key again
     * uses it (kind 5): it is gone, a notice says what it gave; the right soft key goes back.
     */
    public static void experienceBallScript() throws Exception {
        onMap();
        GameScreen bag = openBag();
        bagCell(bag, GameState.findPlace(30018).tileX);
        Play.key(Play.FIRE);
        Play.waitTop(28);
        ScrollList2 options = (ScrollList2) Play.screen(28).getWidget(28001);
        for (int i = 0; i < 6 && !"使用".equals(options.getSelectedItem()); i++)
            Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        final GameScreen ball = Play.waitScreen(101);
        Play.request("2055 [i:0, b:1, id:30018]");
        Play.waitFor("what the ball holds", new Play.Condition() {
            public boolean holds() throws Exception {
                return "储存经验：1200".equals(shown((ScrollList) ball.getWidget(101005)));
            }
        });
        Play.key(Play.LSK);
        Play.request("2055 [i:0, b:7, id:30018]");
        Play.waitFor("the prompt", new Play.Condition() {
            public boolean holds() throws Exception {
                return ball.getWidget(101014).isLocked() && "确定把1200经验给人物吗？".equals(shown((ScrollList) ball.getWidget(101014)));
            }
        });
        Play.key(Play.LSK);
        Play.request("2055 [i:0, b:5, id:30018]");
        Play.waitFor("the ball used", new Play.Condition() {
            public boolean holds() {
                return GameState.findPlace(30018) == null;
            }
        });
        assertEquals("获得经验1200", dialog());
        Play.key(Play.RSK);
        Play.waitFor("the ball's screen gone", new Play.Condition() {
            public boolean holds() {
                return Play.screen(101) == null;
            }
        });
        onMap();
    }

    @Test
    public void appraisal() throws Exception {
        Game.run(ItemJobsTest.class, "appraisalScript");
    }

    /**
     * Appraisal (screen 11). 使用 on the appraisal book 鉴定书 in the bag: what it can appraise
     * (1009 sub 86); the sword chosen (command 89) -> 鉴定成功 with its values on screen 9. The same
     * by the skill 鉴定 (sub 85, command 88); the skill 制鉴定书 makes a book (sub 92, command 93).
     */
    public static void appraisalScript() throws Exception {
        onMap();
        GameScreen bag = openBag();
        bagCell(bag, GameState.findPlace(30016).tileX);
        Play.key(Play.FIRE);
        Play.waitTop(28);
        ScrollList2 options = (ScrollList2) Play.screen(28).getWidget(28001);
        for (int i = 0; i < 6 && !"使用".equals(options.getSelectedItem()); i++)
            Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        final GameScreen screen = Play.waitScreen(11);
        assertTrue(Play.request("1009 [s:86").contains("[s:86, i:30016]"));
        Play.waitFor("the pieces to appraise", new Play.Condition() {
            public boolean holds() {
                return ((GridView) screen.getWidget(11001)).getCell(0) != null;
            }
        });
        String about = shown((ScrollList) screen.getWidget(11002));
        assertTrue(about, about.contains("使用：鉴定书") && about.contains("名称：") && about.contains("青铜剑"));
        Play.key(Play.FIRE);
        assertTrue(Play.request("1009 [s:89").contains("[s:89, i:30008, i:30016, b:0"));
        GameScreen result = Play.waitScreen(9);
        Play.waitTop(9);
        assertEquals("鉴定成功", result.titleTexts[2]);
        String shown = shown((ScrollList) result.getWidget(9003));
        assertTrue(shown, shown.contains("青铜剑") && shown.contains("耐久：40/50") && shown.contains("攻击：10"));
        Play.keys(Play.RSK);
        Play.waitTop(11);
        Play.key(Play.RSK);
        Play.waitTop(5);
        // The skill 鉴定 (人物技能, skill tab): the same list (sub 85) with the skill's costs.
        final GameScreen bySkill = skill(1);
        assertTrue(Play.request("1009 [s:85").contains("[s:85, i:319521]"));
        Play.waitFor("the pieces to appraise", new Play.Condition() {
            public boolean holds() {
                return ((GridView) bySkill.getWidget(11001)).getCell(0) != null;
            }
        });
        about = shown((ScrollList) bySkill.getWidget(11002));
        assertTrue(about, about.contains("技能需求等级:1/1") && about.contains("消耗体力5/20"));
        Play.key(Play.FIRE);
        assertTrue(Play.request("1009 [s:88").contains("[s:88, i:30008, i:319521, b:0"));
        assertEquals("鉴定成功", Play.waitScreen(9).titleTexts[2]);
        Play.keys(Play.RSK, Play.RSK);
        // The skill 制鉴定书: the books it makes (sub 92); 制造 from the book's pop-up (command 93).
        final GameScreen books = skill(2);
        assertTrue(Play.request("1009 [s:92").contains("[s:92, i:319523]"));
        Play.waitFor("the books", new Play.Condition() {
            public boolean holds() {
                return ((ScrollList2) books.getWidget(11003)).getItemCount() > 0;
            }
        });
        assertEquals("鉴定书列表", books.titleTexts[2]);
        assertEquals("初级鉴定书", ((ScrollList2) books.getWidget(11003)).getSelectedItem());
        assertTrue(shown((ScrollList) books.getWidget(11002)).contains("消耗体力/当前体力：5/20"));
        Play.keys(Play.FIRE, Play.FIRE);
        assertTrue(Play.request("1009 [s:93").contains("[s:93, i:319523, i:319601"));
        assertEquals("制造成功！", dialog());
        assertTrue(shown((ScrollList) Play.screen(9).getWidget(9003)).contains("初级鉴定书"));
        Play.keys(Play.RSK, Play.RSK, Play.RSK);
        Play.waitTop(3);
    }

    /** 使用 on row n of the skill tab of 人物技能 (screen 68): screen 11. */
    static GameScreen skill(int row) throws Exception {
        CharacterJobsTest.menu(CharacterJobsTest.CHARACTER, 1, work.constants.GameText.labels[105]);
        GameScreen skills = Play.waitScreen(68);
        final GridView grid = (GridView) skills.getWidget(68007);
        Play.keys(Play.RIGHT, Play.RIGHT);
        Play.waitFor("the skill rows", new Play.Condition() {
            public boolean holds() {
                return grid.getCell(9) != null;
            }
        });
        for (int i = 0; i < 5 && (skills.currentId != 68007 || grid.getCursor() / 4 != row); i++)
            Play.key(Play.DOWN);
        assertEquals(row, grid.getCursor() / 4);
        Play.key(Play.FIRE);
        pick(0);
        return Play.waitScreen(11);
    }

    @Test
    public void market() throws Exception {
        Game.run(ItemJobsTest.class, "marketScript");
    }

    /**
     * The steward's 交易所 opens the consignment market 71 for items (2809): all goods (71001) from
     * the stand-in, the sword bought (购买) for 800.
     */
    public static void marketScript() throws Exception {
        onMap();
        steward("交易所");
        GameScreen market = Play.waitScreen(71);
        Play.waitTop(71);
        assertEquals(71001, market.currentId);
        Play.key(Play.FIRE);
        final GameScreen goods = Play.waitScreen(72);
        assertTrue(Play.request("1138").contains("[b:3, i:20001, s:1, s:1, "));
        Play.waitFor("the goods", new Play.Condition() {
            public boolean holds() {
                return ((GridView) goods.getWidget(72008)).getCell(1) != null;
            }
        });
        assertEquals("精钢剑", ((LabelItem) ((GridView) goods.getWidget(72008)).getCell(1)).getText());
        buyFromMarket("[b:4, i:50001, i:20001, s:1, i:800, i:0]", 30011, 200);
        // The market's pets' (2832) and materials' (2835) pages (杂项): all goods of the
        // page's category (1138 sub 3, 5 and 6); a row of the materials' kinds asks for its counts
        // (1138 sub 13), which show beside the first quality.
        onMap();
        talkTo(103, 2, "管事");
        option("杂项");
        option("宠物市场");
        Play.waitTop(71);
        Play.clearRequests();
        Play.key(Play.FIRE);
        final GameScreen pets = Play.waitScreen(72);
        assertTrue(Play.request("1138 [b:3").contains("[b:3, i:20001, s:5, s:1, "));
        Play.waitFor("the pets", new Play.Condition() {
            public boolean holds() {
                return ((GridView) pets.getWidget(72008)).getCell(1) != null;
            }
        });
        assertEquals("野猪", ((LabelItem) ((GridView) pets.getWidget(72008)).getCell(1)).getText());
        onMap();
        talkTo(103, 2, "管事");
        option("杂项");
        option("材料市场");
        final GameScreen kinds = Play.waitScreen(71);
        Play.waitTop(71);
        Play.clearRequests();
        Play.key(Play.FIRE);
        final GameScreen materials = Play.waitScreen(72);
        assertTrue(Play.request("1138 [b:3").contains("[b:3, i:20001, s:6, s:1, "));
        Play.waitFor("the materials", new Play.Condition() {
            public boolean holds() {
                return ((GridView) materials.getWidget(72008)).getCell(1) != null;
            }
        });
        assertEquals("灵草X5", ((LabelItem) ((GridView) materials.getWidget(72008)).getCell(1)).getText());
        // 查看物品 on 灵草 (50004) -> 1032 [9, 50004], its details on screen 9; 购买物品,
        // confirmed -> 1138 sub 4 for it: bought, the 灵草 in the material bag, silver 900.
        Play.clearRequests();
        Play.key(Play.FIRE);
        pick(1);
        String seen = Play.request("1032 [b:9");
        assertTrue(seen, seen.contains("[b:9, i:50004]"));
        details("灵草 X 5", 72);
        buyFromMarket("[b:4, i:50004, i:20001, s:6, i:100, i:0]", 30030, 900);
        Play.key(Play.FIRE);
        Play.waitTop(72);
        Play.key(Play.RSK);
        Play.waitTop(71);
        Play.keys(Play.DOWN, Play.FIRE);
        assertTrue(Play.request("1138 [b:13").contains("[b:13, b:60]"));
        final GridView counts = (GridView) kinds.getWidget(71003);
        Play.waitFor("the count (3)", new Play.Condition() {
            public boolean holds() {
                return counts.isLocked() && counts.getCell(3) != null && "(3)".equals(((LabelItem) counts.getCell(3)).getText());
            }
        });
    }

    /** In the bag, onto the cell of the given position (RIGHT from the first cell). */
    static void bagCell(GameScreen bag, int position) throws Exception {
        Play.key(Play.DOWN);
        assertEquals(5008, bag.currentId);
        GridView grid = (GridView) bag.getWidget(5008);
        for (int i = 0; i < 40 && grid.getCursor() != position; i++)
            Play.key(Play.RIGHT);
        assertEquals(position, grid.getCursor());
    }

    /**
     * Option row of the bag item at the position, then the screen it opens, once the server has
     * filled the cell of its grid.
     */
    static GameScreen fromBag(int position, int row, int id, final int grid, final int cell) throws Exception {
        onMap();
        bagCell(openBag(), position);
        Play.key(Play.FIRE);
        pick(row);
        final GameScreen screen = Play.waitScreen(id);
        Play.waitTop(id);
        Play.waitFor("the screen's cell", new Play.Condition() {
            public boolean holds() {
                return ((GridView) screen.getWidget(grid)).getCell(cell) != null;
            }
        });
        return screen;
    }

    @Test
    public void punch() throws Exception {
        Game.run(ItemJobsTest.class, "punchScript");
    }

    /**
     * 使用 of the punch tool 打孔器 (bag position 16, range 51): screen 13 lists the equipment that can
     * be punched (1009 sub 68); 打孔 on the bronze sword (1009 sub 70) gives it a second hole.
     */
    public static void punchScript() throws Exception {
        GameScreen screen = fromBag(16, 1, 13, 13001, 0);
        assertTrue(Play.request("1009").contains("[s:68, i:30013]"));
        assertTrue(shown((ScrollList) screen.getWidget(13003)).contains("青铜剑"));
        Play.key(Play.FIRE);
        pick(1);
        assertTrue(Play.request("1009").contains("[s:70, i:30008]"));
        assertEquals("打孔成功", dialog());
        assertEquals("2", ((String[]) StatusPanel.getInstance().placeRows.elementAt(0))[3]);
        assertTrue(shown((ScrollList) screen.getWidget(13003)).contains("未绑定"));
        Play.key(Play.RSK);
        Play.waitTop(5);
    }

    @Test
    public void inlay() throws Exception {
        Game.run(ItemJobsTest.class, "inlayScript");
    }

    /**
     * 镶嵌 of the bronze sword (bag position 11): screen 17 shows its holes (1009 sub 73); a gem
     * picked for the first hole and confirmed (1009 sub 74) is set: screen 17 closes, the gem is
     * used up.
     */
    public static void inlayScript() throws Exception {
        GameScreen screen = fromBag(11, 4, 17, 17003, 1);
        assertTrue(Play.request("1009").contains("[s:73, i:30008]"));
        assertTrue(shown((ScrollList) screen.getWidget(17002)).contains("青铜剑"));
        assertEquals("无", ((LabelItem) ((GridView) screen.getWidget(17003)).getCell(1)).getText());
        Play.key(Play.FIRE);
        GameScreen picker = Play.waitScreen(93);
        assertEquals("红宝石", ((LabelItem) picker.getWidget(93004)).getText());
        Play.key(Play.FIRE);
        Play.waitTop(1);
        Play.key(Play.FIRE);
        assertTrue(Play.request("1009").contains("[s:74, i:30008, i:30014, b:0]"));
        assertEquals("镶嵌成功", dialog());
        assertNull(Play.screen(17));
        assertNull(GameState.findPlace(30014));
        // The iron sword or the cloth robe (whichever is in the bag, not worn) beside it: its own
        // holes; 蓝宝石 (nine) picked for one of them leaves eight.
        int other = GameState.findPlace(30001) != null && GameState.findBuilding(30001) == null ? 30001 : 30004;
        screen = fromBag(GameState.findPlace(other).tileX, 4, 17, 17003, 1);
        assertTrue(Play.request("1009").contains("[s:73, i:" + other + "]"));
        assertTrue(shown((ScrollList) screen.getWidget(17002)).contains(other == 30001 ? "铁剑" : "布衣"));
        Play.key(Play.FIRE);
        picker = Play.waitScreen(93);
        assertEquals("蓝宝石", ((LabelItem) picker.getWidget(93004)).getText());
        Play.key(Play.FIRE);
        Play.waitTop(1);
        Play.key(Play.FIRE);
        assertTrue(Play.request("1009").contains("[s:74, i:" + other + ", i:30029, b:0]"));
        assertEquals("镶嵌成功", dialog());
        assertNull(Play.screen(17));
        assertEquals(8, GameState.findPlace(30029).width);
        // Nine again for 合成 (the stand-in keeps no counts).
        GameState.findPlace(30029).width = 9;
    }
}
