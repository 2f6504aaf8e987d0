package work.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.pathfinding.PathNode;
import testsupport.Game;
import testsupport.Play;
import work.entity.GameState;
import work.entity.TileMap;
import work.entity.Unit;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList2;

/**
 * Jobs on the map screen 3 (jobs 17-25), from the program's start against the stand-in. The map
 * of the stand-in: entry tile 8,8; the other player 路人 on 12,4; the NPCs 商人 (shop) on 4,8 and
 * 老者 (talk) on 5,11; a portal on 12,12; a poison marsh on 8,4; tile 9,9 blocked. The tests run in name order, as
 * a player goes: the map change and leaving the game come last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    @AfterClass
    public static void stop() {
        Game.stop();
    }

    @Test
    public void a17WalkWithKeysAndByTouch() throws Exception {
        Game.run(MapJobsTest.class, "walkScript");
    }

    @Test
    public void b18SelectAPlayerAndUseHisMenu() throws Exception {
        Game.run(MapJobsTest.class, "playerMenuScript");
    }

    @Test
    public void x20UseAPortal() throws Exception {
        Game.run(MapJobsTest.class, "portalScript");
    }

    @Test
    public void c19TalkToNpcs() throws Exception {
        Game.run(MapJobsTest.class, "npcScript");
    }

    @Test
    public void c21AutoPathAndMiniMap() throws Exception {
        Game.run(MapJobsTest.class, "autoPathScript");
    }

    @Test
    public void c22ShortcutBar() throws Exception {
        Game.run(MapJobsTest.class, "shortcutScript");
    }

    @Test
    public void c22bAssignAShortcut() throws Exception {
        Game.run(MapJobsTest.class, "shortcutSettingsScript");
    }

    @Test
    public void d17BlockedTileIsWalkedAround() throws Exception {
        Game.run(MapJobsTest.class, "blockedTileScript");
    }

    @Test
    public void d23ReviveAfterDeath() throws Exception {
        Game.run(MapJobsTest.class, "reviveScript");
    }

    @Test
    public void e25TheServerChangesTheMap() throws Exception {
        Game.run(MapJobsTest.class, "serverScript");
    }

    @Test
    public void z24LeaveForOfflineHangUp() throws Exception {
        Game.run(MapJobsTest.class, "hangUpScript");
    }

    @Test
    public void z25DeleteTheRoleFromTheSettings() throws Exception {
        Game.run(MapJobsTest.class, "deleteRoleScript");
    }

    /** The player's tile as the map screen shows it (grid 3006, cell 1). */
    private static String shownTile() {
        return ((LabelItem) ((GridView) Play.screen(3).getWidget(3006)).getCell(1)).getText();
    }

    /** The label shows the tile (as 1005 reported it), and the figure stands on that tile. */
    private static void onTile(final String tile) throws Exception {
        Play.waitFor("the label " + tile, new Play.Condition() {
            public boolean holds() {
                return shownTile().equals("(" + tile + ")");
            }
        });
        PathNode p = TileMap.isoToScreen(GameState.player.sizeX, GameState.player.sizeY);
        assertEquals(tile + " " + p.column + "," + p.row, GameState.player.sizeX + "," + GameState.player.sizeY + " " + GameState.player.mapX + "," + GameState.player.mapY);
    }

    /** Walks with the direction keys, one tile a key, each step reported in 1005. */
    /** The unit the player stands beside is selected (a frame after the step). */
    private static void selected(final String name) throws Exception {
        Play.waitFor(name + " selected", new Play.Condition() {
            public boolean holds() {
                return Unit.selected != null && name.equals(Unit.selected.getLabel());
            }
        });
    }

    private static void walk(int... keys) throws Exception {
        for (int i = 0; i < keys.length; i++) {
            Play.clearRequests();
            Play.key(keys[i]);
            Play.request("1005 [i:20001");
        }
    }

    /** Passes over the requests with this opcode until one holds the given fields. */
    private static String awaitRequest(String opcode, String fields) throws InterruptedException {
        String line;
        while (!(line = Play.request(opcode)).contains(fields)) {
        }
        return line;
    }

    /** How many pixels of the colour rgb the screen shows, painted into an image. */
    private static int painted(int rgb) {
        Image image = Image.createImage(Display.screenWidth, Display.screenHeight);
        Display.getInstance().paint(image.getGraphics());
        int[] pixels = new int[Display.screenWidth * Display.screenHeight];
        image.getRGB(pixels, 0, Display.screenWidth, 0, 0, Display.screenWidth, Display.screenHeight);
        int n = 0;
        for (int i = 0; i < pixels.length; i++)
            if ((pixels[i] & 0xFFFFFF) == rgb)
                n++;
        return n;
    }

    /** A tap on the entry tile 8,8 walks the player back there. */
    private static void backToEntry() throws Exception {
        tapTile(8, 8);
        Play.waitFor("the entry tile", new Play.Condition() {
            public boolean holds() {
                return GameState.player.sizeX == 8 && GameState.player.sizeY == 8 && StatusPanel.sharedList == null;
            }
        });
        Play.waitTop(3);
        onTile("8,8");
    }

    private static void tapTile(int col, int row) throws InterruptedException {
        PathNode p = TileMap.getInstance().tileToScreen(col, row);
        Play.touch(p.column, p.row + 4);
    }

    public static void walkScript() throws Exception {
        Play.enterMap();
        Play.clearRequests();
        assertEquals("(8,8)", shownTile());
        // RIGHT is one tile up the column, DOWN one tile down both; each tile goes out in 1005.
        Play.key(Play.RIGHT);
        assertTrue(Play.request("1005").contains("s:9, s:7"));
        assertEquals("(9,7)", shownTile());
        Play.key(Play.DOWN);
        assertTrue(Play.request("1005").contains("s:10, s:8"));
        assertEquals("(10,8)", shownTile());
        // A tap on a free tile (no unit's figure over it) walks there along the A* path.
        tapTile(8, 6);
        awaitRequest("1005", "s:8, s:6");
        Play.waitFor("the walk's end", new Play.Condition() {
            public boolean holds() {
                return StatusPanel.sharedList == null;
            }
        });
        onTile("8,6");
        // On arrival a notice shows for a second; then back to the entry tile by keys.
        Play.waitTop(3);
        walk(Play.DOWN, Play.LEFT);
        assertEquals("(8,8)", shownTile());
        // DOWN goes round the blocked 9,9 to 8,10; UP and RIGHT come back. The figure keeps to the tiles.
        Play.clearRequests();
        Play.key(Play.DOWN);
        assertTrue(Play.request("1005").contains("s:8, s:10"));
        onTile("8,10");
        walk(Play.UP, Play.RIGHT);
        onTile("8,8");
    }

    public static void playerMenuScript() throws Exception {
        Play.enterMap();
        // Nobody is selected on the entry tile: FIRE and the left soft key open the main menu.
        Play.key(Play.LSK);
        assertTrue(Play.screen(3).getWidget(3001).isLocked());
        Play.key(Play.RSK);
        assertTrue(!Play.screen(3).getWidget(3001).isLocked());
        // Next to 路人 (12,4) he is selected, and FIRE offers his name and the main menu.
        walk(Play.RIGHT, Play.RIGHT, Play.RIGHT);
        selected("路人");
        Play.key(Play.FIRE);
        Play.waitTop(28);
        Play.key(Play.FIRE);
        Play.waitTop(3);
        ScrollList2 menu = (ScrollList2) Play.screen(3).getWidget(3009);
        assertTrue(menu.isLocked());
        // 查看 asks for his details.
        Play.clearRequests();
        Play.keys(Play.DOWN, Play.DOWN);
        assertEquals("查看", menu.getSelectedItem());
        Play.key(Play.FIRE);
        assertTrue(Play.request("1303").contains("[b:1, i:20002]"));
        assertTrue(!menu.isLocked());
        // His details (screen 18, the stand-in's answer to 1303); the right soft key closes them.
        Play.waitTop(18);
        Play.key(Play.RSK);
        Play.waitTop(3);
        walk(Play.LEFT, Play.LEFT, Play.LEFT);
    }

    public static void npcScript() throws Exception {
        Play.enterMap();
        // Two tiles from 老者 (5,11) he is selected; FIRE, then his name, opens the talk (2031).
        walk(Play.LEFT);
        selected("老者");
        Play.clearRequests();
        Play.key(Play.FIRE);
        Play.waitTop(28);
        Play.key(Play.FIRE);
        assertTrue(Play.request("2031").contains("[i:102, i:0, s:5, s:11, s:0, s:0]"));
        Play.waitFor("his page's title", new Play.Condition() {
            public boolean holds() {
                return Play.top() == 6 && "老者".equals(Play.screen(6).titleTexts[2]);
            }
        });
        final ScrollList2 options = (ScrollList2) Play.screen(6).getWidget(6006);
        Play.waitFor("his options", new Play.Condition() {
            public boolean holds() {
                return options.getItems() != null;
            }
        });
        assertEquals("打听消息,离开", String.join(",", options.getItems()));
        // An option goes back to him with its value; his answer is the next page.
        Play.key(Play.FIRE);
        assertTrue(Play.request("2031").contains("[i:102, i:0, s:5, s:11, s:1, s:0]"));
        Play.waitFor("the next page", new Play.Condition() {
            public boolean holds() {
                return Play.top() == 6 && ((ScrollList2) Play.screen(6).getWidget(6006)).getItems().length == 1;
            }
        });
        // 离开 (value 2) gets no answer: the page closes onto the map.
        Play.key(Play.FIRE);
        assertTrue(Play.request("2031").contains("s:2, s:0]"));
        Play.waitTop(3);
        walk(Play.RIGHT);
    }

    /** From the entry tile: main menu, entry 5 地图寻路, then the given row of its submenu. */
    private static void mapMenu(int row) throws InterruptedException {
        Play.key(Play.LSK);
        Play.key(Play.num(5));
        Play.waitTop(28);
        for (int i = 0; i < row; i++) {
            Play.key(Play.DOWN);
        }
        Play.key(Play.FIRE);
    }

    public static void autoPathScript() throws Exception {
        Play.enterMap();
        // The map's corner overview marks the places of 1141 (kind 1: purple) beside the player.
        assertTrue(painted(0xE400FF) > 0);
        // 自动寻路: the map's places (1141) with their tiles; FIRE on one walks there.
        mapMenu(0);
        Play.waitTop(45);
        // The right soft key closes the list, as on the other list pages.
        Play.key(Play.RSK);
        Play.waitTop(3);
        mapMenu(0);
        Play.waitTop(45);
        GridView places = (GridView) Play.screen(45).getWidget(45003);
        assertEquals("商人", ((LabelItem) places.getCell(1)).getText());
        assertEquals("4,8", ((LabelItem) places.getCell(2)).getText());
        assertEquals("老者", ((LabelItem) places.getCell(4)).getText());
        Play.keys(Play.DOWN, Play.DOWN, Play.FIRE);
        awaitRequest("1005", "s:5, s:11");
        // On arrival at an NPC's place the talk opens.
        assertTrue(Play.request("2031").contains("[i:102, i:0"));
        Play.waitTop(6);
        Play.key(Play.RSK);
        Play.waitTop(3);
        backToEntry();
        // 当前地图: the mini map's cursor starts on the player and moves with the keys; FIRE walks
        // to the tile under it.
        mapMenu(1);
        Play.waitTop(46);
        // The mini map names the player (green) and the places around the cursor.
        assertTrue(painted(0x00FF00) > 0);
        PathNode start = StatusPanel.getInstance().getHead();
        Play.keys(Play.RIGHT, Play.RIGHT, Play.RIGHT, Play.RIGHT, Play.RIGHT, Play.RIGHT, Play.RIGHT, Play.RIGHT);
        assertEquals(start.column + 48, StatusPanel.getInstance().getHead().column);
        Play.key(Play.FIRE);
        Play.waitTop(3);
        Play.waitFor("the walk to the cursor", new Play.Condition() {
            public boolean holds() {
                return GameState.player.sizeX > 8 && StatusPanel.sharedList == null;
            }
        });
        Play.waitTop(3);
        backToEntry();
    }

    public static void shortcutScript() throws Exception {
        Play.enterMap();
        // The shortcuts came with the map (1523): the bar shows their labels, slot k for key k.
        GridView bar = (GridView) Play.screen(3).getWidget(3005);
        assertEquals("地图", ((LabelItem) bar.getCell(1)).getText());
        assertEquals("上", ((LabelItem) bar.getCell(2)).getText());
        // Keys 2, 6, 4, 8 walk up, right, left, down (codes 14, 13, 12, 15).
        walk(Play.num(2), Play.num(6), Play.num(4), Play.num(8));
        // Key 1 and the right soft key open the mini map (code 6).
        Play.key(Play.num(1));
        Play.waitTop(46);
        Play.key(Play.RSK);
        Play.waitTop(3);
        Play.key(Play.RSK);
        Play.waitTop(46);
        Play.key(Play.RSK);
        Play.waitTop(3);
        // Key 0 steps what the map shows of other players (code 7), five steps round.
        for (int i = 1; i <= 5; i++) {
            final int mode = (4 + i) % 5;
            Play.key(Play.num(0));
            Play.waitFor("view mode " + mode, new Play.Condition() {
                public boolean holds() {
                    return GameScreen.menuMode == mode && Play.top() == 3;
                }
            });
        }
    }

    /** From the map: main menu, 系统服务, 系统设置 (screen 23), then its 按键设置 (screen 120). */
    static void keySettings() throws Exception {
        Play.key(Play.LSK);
        Play.key(Play.num(6));
        Play.waitTop(28);
        Play.keys(Play.DOWN, Play.FIRE);
        Play.waitTop(23);
        Play.keys(Play.RIGHT, Play.FIRE);
        Play.waitTop(120);
    }

    public static void shortcutSettingsScript() throws Exception {
        Play.enterMap();
        // Main menu, 系统服务, 系统设置 (screen 23), then its 按键设置: the slots of the shortcuts,
        // one row per key (key, icon, entry, 设置).
        keySettings();
        GridView slots = (GridView) Play.screen(120).getWidget(120005);
        assertEquals("3键", ((LabelItem) slots.getCell(12)).getText());
        // 设置 on key 3's row asks for the entries (1523/2); the functions come up (screen 121).
        Play.clearRequests();
        Play.keys(Play.DOWN, Play.DOWN, Play.DOWN, Play.RIGHT, Play.RIGHT, Play.RIGHT, Play.FIRE);
        Play.request("1523 [b:2]");
        Play.waitTop(121);
        // 选择 on 聊天 (code 10) sends it for key 3; the answer puts it into the slot and on the bar,
        // with its screen (21).
        Play.keys(Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.RIGHT, Play.RIGHT, Play.FIRE);
        assertTrue(Play.request("1523").contains("[b:3, i:10, b:3]"));
        Play.waitTop(120);
        assertEquals("聊天", ((LabelItem) slots.getCell(14)).getText());
        Play.key(Play.RSK);
        Play.waitTop(23);
        Play.key(Play.RSK);
        Play.waitTop(3);
        assertEquals("聊天", ((LabelItem) ((GridView) Play.screen(3).getWidget(3005)).getCell(3)).getText());
        // Key 3 opens the chat.
        Play.key(Play.num(3));
        Play.waitFor("the chat", new Play.Condition() {
            public boolean holds() {
                return Play.top() == 21 && "世界频道".equals(Play.screen(21).titleTexts[2]);
            }
        });
        Play.key(Play.RSK);
        Play.waitTop(3);
        // 设置 on key 2's row, then the tab of the 4-column grid that lists 灵兽丹: DOWN to its row,
        // RIGHT onto its 选择, FIRE sends it (1523 [3, 8201000, 2]); key 2 then uses it: the pets
        // it feeds (47).
        keySettings();
        Play.keys(Play.DOWN, Play.DOWN, Play.RIGHT, Play.RIGHT, Play.RIGHT, Play.FIRE);
        Play.waitTop(121);
        Play.keys(Play.LEFT, Play.FIRE, Play.DOWN, Play.RIGHT, Play.FIRE);
        assertTrue(Play.request("1523 [b:3").contains("[b:3, i:8201000, b:2]"));
        Play.waitTop(120);
        Play.keys(Play.RSK, Play.RSK);
        Play.waitTop(3);
        Play.key(Play.num(2));
        assertTrue(Play.request("1009 [s:4").contains("i:30027"));
        Play.waitTop(47);
        Play.key(Play.RSK);
        Play.waitTop(3);
    }

    public static void blockedTileScript() throws Exception {
        Play.enterMap();
        // A tap on the blocked tile 9,9 walks to a free tile next to it (StatusPanel.moveTo).
        tapTile(9, 9);
        Play.waitFor("the walk next to 9,9", new Play.Condition() {
            public boolean holds() {
                return StatusPanel.sharedList == null && Math.abs(GameState.player.sizeX - 9) <= 1 && Math.abs(GameState.player.sizeY - 9) <= 1;
            }
        });
        assertTrue(GameState.player.sizeX != 9 || GameState.player.sizeY != 9);
        Play.waitTop(3);
        backToEntry();
    }

    /**
     * Into the marsh on 8,4: the stand-in reports the death (1049 sub 1), the revive prompt; the
     * arrival's notice (50, a second) may come over it when the answer is quicker than the walk.
     */
    static void intoTheMarsh() throws InterruptedException {
        tapTile(8, 4);
        Play.waitFor("the walk's end under the revive prompt", new Play.Condition() {
            public boolean holds() {
                return StatusPanel.sharedList == null && Play.top() == 1;
            }
        });
    }

    public static void reviveScript() throws Exception {
        Play.enterMap();
        intoTheMarsh();
        Play.clearRequests();
        Play.key(Play.FIRE);
        assertTrue(Play.request("1049").contains("[b:1, b:1]"));
        Play.waitTop(3);
    }

    public static void portalScript() throws Exception {
        Play.enterMap();
        assertEquals("本地", TileMap.getInstance().getPageTitle());
        Play.clearRequests();
        tapTile(12, 12);
        assertTrue(Play.request("1010").contains("s:12, s:12, s:0, i:1, s:130]"));
        // The next map's notice (1037 sub 4) shows once the map is up; the right soft key closes it.
        Play.waitTop(117);
        assertEquals("集市今日开张，欢迎光临。", ItemJobsTest.shown((work.widget.ScrollList) Play.screen(117).getWidget(117001)));
        Play.key(Play.RSK);
        Play.waitFor("the next map", new Play.Condition() {
            public boolean holds() {
                return Play.top() == 3 && "集市".equals(TileMap.getInstance().getPageTitle()) && "(4,4)".equals(shownTile());
            }
        });
        assertNotNull(Play.screen(3));
    }

    public static void hangUpScript() throws Exception {
        Play.enterMap();
        // Main menu, entry 6 系统服务, 退出游戏: the choice between leaving and the hang-up.
        Play.key(Play.LSK);
        Play.key(Play.num(6));
        Play.waitTop(28);
        Play.key(Play.FIRE);
        Play.waitTop(1);
        Play.clearRequests();
        Play.keys(Play.DOWN, Play.FIRE);
        assertTrue(Play.request("1063").contains("[b:0]"));
        // The time left (1062 sub 6) shows on the map; the next key leaves for the login screen.
        Play.waitFor("the hang-up time", new Play.Condition() {
            public boolean holds() {
                return Play.top() == 3 && Play.screen(3).getWidget(3012).isLocked();
            }
        });
        Play.key(Play.FIRE);
        Play.waitTop(2);
        assertTrue(Play.screen(3) == null);
        // Back in the game (the account that hung up): the settlement of the hang-up (1063, screen 58);
        // the right soft key closes it; the map shows no hang-up time and a key stays in the game.
        Play.enterMap("guaji");
        Play.waitTop(58);
        assertEquals("7小时30分钟", ((LabelItem) Play.screen(58).getWidget(58004)).getText());
        assertEquals("人物等级：12_获得经验：1200_获得银两：300", ItemJobsTest.shown((work.widget.ScrollList) Play.screen(58).getWidget(58005)));
        Play.key(Play.RSK);
        Play.waitTop(3);
        assertTrue(!Play.screen(3).getWidget(3011).isLocked() && !Play.screen(3).getWidget(3012).isLocked());
        Play.key(Play.LSK);
        Play.key(Play.RSK);
        Play.waitTop(3);
        assertTrue(Play.screen(2) == null);
        // He stayed queued in the arena (主菜单 → 9 竞技 → 演武场): 离开演武场 → 1530 [2] → 1530 sub 2.
        Play.key(Play.LSK);
        Play.waitFor("the main menu", new Play.Condition() {
            public boolean holds() {
                return Play.screen(3).getWidget(3001).isLocked();
            }
        });
        Play.key(Play.num(9));
        Play.waitTop(28);
        Play.keys(Play.DOWN, Play.FIRE);
        Play.waitTop(65);
        final work.widget.GameScreen arena = Play.screen(65);
        assertTrue(((LabelItem) arena.getWidget(65008)).getText().startsWith("已等待"));
        Play.keys(Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE);
        Play.request("1530 [b:2]");
        Play.waitFor("未进入演武场", new Play.Condition() {
            public boolean holds() {
                return ((LabelItem) arena.getWidget(65008)).getText().equals("未进入演武场");
            }
        });
        Play.key(Play.RSK);
        Play.waitTop(3);
    }

    /**
     * 系统设置 → 删除角色: 取消 keeps the game as it was; 确定 deletes the current role (1081 [id, 1])
     * and lands on the role list, its slot emptied, with 角色删除成功.
     */
    public static void deleteRoleScript() throws Exception {
        Play.enterMap();
        Play.key(Play.LSK);
        Play.key(Play.num(6));
        Play.waitTop(28);
        Play.keys(Play.DOWN, Play.FIRE);
        Play.waitTop(23);
        Play.clearRequests();
        Play.keys(Play.RIGHT, Play.DOWN, Play.FIRE);
        Play.waitTop(1);
        Play.key(Play.RSK);
        Play.waitTop(23);
        assertTrue(Play.screen(3) != null);
        Play.key(Play.FIRE);
        Play.waitTop(1);
        int role = GameState.player.getOwnerId();
        Play.key(Play.FIRE);
        assertTrue(Play.request("1081").contains("[i:" + role + ", b:1]"));
        assertEquals("角色删除成功", ItemJobsTest.dialog());
        assertEquals(null, Play.screen(3));
        assertEquals(10024, Play.screen(10).currentId);
        assertEquals(0, ((app.ui.Value[]) PetMenuScreen.getInstance().slotsF.elementAt(0))[0].intValue());
    }

    /** Talks to the NPC of the map (as FIRE on him does), then takes his options in turn. */
    private static void talk(int npc, String... options) throws Exception {
        Unit.focused = GameState.findTower(npc);
        GameController.getInstance().showTowerInfo();
        for (int i = 0; i < options.length; i++)
            ItemJobsTest.option(options[i]);
    }

    public static void serverScript() throws Exception {
        Play.enterMap();
        // The 信使, his letter taken, goes off (1010 op 141); 宠物仙子 leaves (2031 type 2).
        talk(104, "收下");
        talk(900017, "离开");
        Play.waitFor("the NPCs gone", new Play.Condition() {
            public boolean holds() {
                return GameState.findTower(104) == null && GameState.findTower(900017) == null;
            }
        });
        // The steward's 差遣: 传送 sets the player down on 5,5 (1010 op 131); 任务指引 pushes the
        // quest page 74 with its quest (1403 sub 19).
        talk(103, "差遣", "传送");
        Play.waitFor("the player on 5,5", new Play.Condition() {
            public boolean holds() {
                PathNode p = TileMap.isoToScreen(5, 5);
                return shownTile().equals("(5,5)") && GameState.player.mapX == p.column && GameState.player.mapY == p.row;
            }
        });
        talk(103, "差遣", "任务指引");
        Play.waitTop(74);
        assertEquals("初入江湖", ((LabelItem) Play.screen(74).getWidget(74001)).getText());
        // Its 自动寻路 asks the way to the place on map 1000: the way out comes with its arrows
        // (1144), drawn in yellow on the mini map (the right soft key).
        Play.key(Play.FIRE);
        Play.request("1145 [b:0, i:1000,");
        Play.waitTop(3);
        Play.key(Play.RSK);
        Play.waitTop(46);
        assertEquals(2, StatusPanel.getInstance().arrowHeads.size());
        assertTrue(painted(0xFFFF00) > 0);
        Play.key(Play.RSK);
        Play.waitTop(3);
        // 榜文: a picture the server sends in chunks (1501), drawn over the map.
        talk(103, "差遣", "榜文");
        Play.waitFor("the picture", new Play.Condition() {
            public boolean holds() {
                return GameState.background != null && GameState.background.getWidth() == 60;
            }
        });
        // A pet sent to fight walks beside the player; put on standby it leaves his side (1010 op 102).
        PetJobsTest.petEntry(work.constants.GameText.menuLabels[52]);
        PetJobsTest.petAction(1);
        Play.waitFor("the pet beside the player", new Play.Condition() {
            public boolean holds() {
                return GameState.player.owner != null;
            }
        });
        PetJobsTest.petAction(1);
        Play.waitFor("the pet gone from his side", new Play.Condition() {
            public boolean holds() {
                return GameState.player.owner == null;
            }
        });
        Play.key(Play.RSK);
        Play.waitTop(3);
        backToEntry();
    }
}
