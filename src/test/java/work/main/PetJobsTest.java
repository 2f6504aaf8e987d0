package work.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testsupport.Game;
import testsupport.Play;
import work.constants.GameText;
import work.entity.GameState;
import work.entity.Monster;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.ScrollList2;

/**
 * The pet jobs, from the map's main menu 宠物坐骑 against the stand-in. The stand-in keeps no state,
 * so the jobs run in name order: the release (z44, last) takes the second pet off the list.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PetJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    @AfterClass
    public static void stop() {
        Game.stop();
    }

    @Test
    public void j41_petListAndDetails() throws Exception {
        Game.run(PetJobsTest.class, "petListAndDetails");
    }

    @Test
    public void j42_fightAndShow_j51_companion() throws Exception {
        Game.run(PetJobsTest.class, "fightAndShow");
    }

    @Test
    public void j43_rename() throws Exception {
        Game.run(PetJobsTest.class, "rename");
    }

    @Test
    public void j41_rating() throws Exception {
        Game.run(PetJobsTest.class, "rating");
    }

    @Test
    public void j45_skillsAndTalents() throws Exception {
        Game.run(PetJobsTest.class, "skillsAndTalents");
    }

    @Test
    public void j45_talentsAtTheTeacher() throws Exception {
        Game.run(PetJobsTest.class, "talentsAtTeacher");
    }

    @Test
    public void j45_j47_equipment() throws Exception {
        Game.run(PetJobsTest.class, "equipment");
    }

    @Test
    public void j46_feed() throws Exception {
        Game.run(PetJobsTest.class, "feed");
    }

    @Test
    public void j45_skillSlotItem() throws Exception {
        Game.run(PetJobsTest.class, "skillSlotItem");
    }

    @Test
    public void j47_evolutionAndFusion() throws Exception {
        Game.run(PetJobsTest.class, "evolutionAndFusion");
    }

    @Test
    public void j50_lifeAndSuit() throws Exception {
        Game.run(PetJobsTest.class, "lifeAndSuit");
    }

    @Test
    public void j48_hatching() throws Exception {
        Game.run(PetJobsTest.class, "hatching");
    }

    @Test
    public void j49_contract() throws Exception {
        Game.run(PetJobsTest.class, "contract");
    }

    @Test
    public void j49_contractSigning() throws Exception {
        Game.run(PetJobsTest.class, "contractSigning");
    }

    @Test
    public void rules_weakPetAndRenameChecks() throws Exception {
        Game.run(PetJobsTest.class, "petListRules");
    }

    @Test
    public void j47_piecesAndFood() throws Exception {
        Game.run(PetJobsTest.class, "piecesAndFood");
    }

    /** Runs last: the stand-in's release takes the second pet off the list. */
    @Test
    public void z44_release() throws Exception {
        Game.run(PetJobsTest.class, "release");
    }

    /** The map with the session's pets (1529 -> 1127 sub 1), then an entry of its menu 宠物坐骑. */
    static void petEntry(String label) throws Exception {
        Play.enterMap();
        Play.waitFor("the pets", new Play.Condition() {
            public boolean holds() {
                return GameState.monsterList != null && GameState.monsterList.size() > 0;
            }
        });
        Play.key(Play.LSK);
        Play.waitFor("the main menu", new Play.Condition() {
            public boolean holds() {
                return Play.screen(3).getWidget(3001).isLocked();
            }
        });
        menuTo((ScrollList2) Play.screen(3).getWidget(3001), GameText.menuLabels[95]);
        // The submenu comes as the list pop-up 28 beside the main menu.
        Play.key(Play.FIRE);
        Play.waitTop(28);
        menuTo((ScrollList2) Play.screen(28).getWidget(28001), label);
        Play.key(Play.FIRE);
    }

    /** Moves down a menu list until the given entry is selected. */
    static void menuTo(ScrollList2 menu, String label) throws Exception {
        for (int i = 0; i < 12 && !label.equals(menu.getSelectedItem()); i++)
            Play.key(Play.DOWN);
        assertEquals(label, menu.getSelectedItem());
    }

    /** On the pet list 47: FIRE on the pet under the cursor, then the n-th entry of its pop-up. */
    static void petAction(int n) throws Exception {
        Play.waitTop(47);
        Play.key(Play.FIRE);
        Play.waitTop(28);
        for (int i = 0; i < n; i++)
            Play.key(Play.DOWN);
        Play.key(Play.FIRE);
    }

    static String petText(int pet) {
        GridView grid = (GridView) Play.screen(47).getWidget(47003);
        return words(grid.getCell(pet * 2 + 1));
    }

    static Monster pet(int id) {
        return GameState.findMonsterById(id);
    }

    public static void petListAndDetails() throws Exception {
        petEntry(GameText.menuLabels[52]);
        Play.waitTop(47);
        assertTrue(petText(0), petText(0).contains("野猪"));
        assertTrue(petText(1), petText(1).contains("恐兽"));
        petCard(30001, "野猪(宝宝宠)\n等级：5", "攻击：34");
        // 恐兽, the second pet, has his own record: a wild pet of level 3, HP and MP full.
        Play.key(Play.DOWN);
        petCard(30002, "恐兽(野生宠)\n等级：3", "生命：150/150\n法力：40/40");
        Play.key(Play.RSK);
        Play.waitTop(3);
    }

    /** 属性 of the pet under the cursor: its card 8 (1127 sub 9), then its 战斗 tab; back on the list. */
    static void petCard(int id, final String kind, String fight) throws Exception {
        petAction(0);
        assertEquals("socket 1127 [b:9, i:" + id + "]", head(Play.request("1127 [b:9")));
        Play.waitTop(8);
        final GameScreen card = Play.screen(8);
        Play.waitFor("the details", new Play.Condition() {
            public boolean holds() {
                return text(card, 8005).contains(kind);
            }
        });
        // The 战斗 tab: RIGHT onto it, FIRE shows it.
        Play.keys(Play.RIGHT, Play.FIRE);
        assertTrue(text(card, 8005), text(card, 8005).contains(fight));
        Play.key(Play.RSK);
        Play.waitTop(47);
    }

    public static void fightAndShow() throws Exception {
        petEntry(GameText.menuLabels[52]);
        petAction(1);
        assertEquals("socket 1130 [b:10, i:30001, b:1]", head(Play.request("1130 [b:10")));
        Play.waitFor("the pet fighting", new Play.Condition() {
            public boolean holds() {
                return pet(30001).getAttrByte(5) == 1 && petText(0).contains(GameText.messages[141]);
            }
        });
        // The pet sent to fight walks beside the player on the map (1127 sub 13).
        Play.waitFor("the pet drawn on the map", new Play.Condition() {
            public boolean holds() {
                return GameState.player.owner == pet(30001) && work.entity.TileMap.getInstance().drawList.contains(pet(30001));
            }
        });
        petAction(5);
        assertEquals("socket 1130 [b:48, i:30001, b:1]", head(Play.request("1130 [b:48")));
        Play.waitFor("the pet shown", new Play.Condition() {
            public boolean holds() {
                return pet(30001).getAttrByte(7) == 1;
            }
        });
        Play.key(Play.FIRE);
        Play.waitTop(28);
        String[] items = ((ScrollList2) Play.screen(28).getWidget(28001)).getItems();
        assertEquals(GameText.messages[140] + " " + GameText.messages[325], items[1] + " " + items[5]);
        Play.key(Play.RSK);
        // 恐兽 sent to fight by his own id: 野猪 stands by, 恐兽 walks beside the player; then 野猪 again.
        Play.key(Play.DOWN);
        petAction(1);
        assertEquals("socket 1130 [b:10, i:30002, b:1]", head(Play.request("1130 [b:10")));
        waitFighting(30002, 30001);
        Play.key(Play.UP);
        petAction(1);
        assertEquals("socket 1130 [b:10, i:30001, b:1]", head(Play.request("1130 [b:10")));
        waitFighting(30001, 30002);
        Play.key(Play.RSK);
        Play.waitTop(3);
    }

    /** The pet fighting (attribute 5) and beside the player, the other one standing by. */
    static void waitFighting(final int fighting, final int standing) throws Exception {
        Play.waitFor(fighting + " fighting", new Play.Condition() {
            public boolean holds() {
                return pet(fighting).getAttrByte(5) == 1 && pet(standing).getAttrByte(5) == 0 && GameState.player.owner == pet(fighting);
            }
        });
    }

    public static void rename() throws Exception {
        petEntry(GameText.menuLabels[52]);
        petAction(2);
        Play.waitTop(1);
        Play.keys(Play.UP, Play.FIRE);
        Play.text("阿花");
        Play.key(Play.LSK);
        assertEquals("socket 1130 [b:15, i:30001, \"阿花\"]", head(Play.request("1130 [b:15")));
        Play.waitFor("the new name", new Play.Condition() {
            public boolean holds() {
                return petText(0).contains("阿花");
            }
        });
        Play.key(Play.RSK);
        Play.waitTop(3);
    }

    public static void release() throws Exception {
        petEntry(GameText.menuLabels[52]);
        Play.waitTop(47);
        Play.key(Play.DOWN);
        assertEquals(2, ((GridView) Play.screen(47).getWidget(47003)).getCursor() >> 1 << 1);
        petAction(3);
        Play.waitTop(1);
        Play.key(Play.LSK);
        assertEquals("socket 1130 [b:1, i:30002]", head(Play.request("1130 [b:1,")));
        Play.waitFor("the pet gone", new Play.Condition() {
            public boolean holds() {
                return pet(30002) == null && !petText(1).contains("恐兽");
            }
        });
        Play.key(Play.RSK);
        Play.waitTop(3);
    }

    public static void rating() throws Exception {
        petEntry(GameText.menuLabels[101]);
        rate(30001, "野猪", "320", "80", "1100");
        // 恐兽, the second pet: his own rating and 属性资质.
        Play.key(Play.RSK);
        Play.waitTop(47);
        Play.key(Play.DOWN);
        rate(30002, "恐兽", "150", "40", "1200");
        Play.keys(Play.RSK, Play.RSK);
        Play.waitTop(3);
    }

    /** The pet under the cursor rated (page 123: name, total, first part), then its 属性资质 (124). */
    static void rate(int id, String name, String total, String part, String aptitude) throws Exception {
        Play.waitTop(47);
        Play.key(Play.FIRE);
        assertEquals("socket 1506 [b:0, i:" + id + "]", head(Play.request("1506 [b:0")));
        Play.waitTop(123);
        waitCell(123, 123001, 3, total);
        assertEquals(name + " " + part, cell(Play.screen(123), 123001, 1) + " " + cell(Play.screen(123), 123002, 3));
        // DOWN keeps the cursor on a 详细 cell; FIRE opens that row's details.
        Play.keys(Play.DOWN, Play.DOWN, Play.FIRE);
        assertEquals("socket 1506 [b:2, i:" + id + "]", head(Play.request("1506 [b:2")));
        Play.waitTop(124);
        waitCell(124, 124001, 3, aptitude);
        Play.key(Play.RSK);
        Play.waitTop(123);
    }

    public static void skillsAndTalents() throws Exception {
        petEntry(GameText.menuLabels[166]);
        petAction(0);
        assertEquals("socket 1130 [b:34, i:30001, b:1, b:7]", head(Play.request("1130 [b:34")));
        Play.waitTop(66);
        Play.waitFor("the skills", new Play.Condition() {
            public boolean holds() {
                return "冲撞".equals(cell(Play.screen(66), 66007, 1)) && "3/10".equals(cell(Play.screen(66), 66007, 2));
            }
        });
        // Two pages: RIGHT asks for the second, LEFT for the first again.
        Play.key(Play.RIGHT);
        assertEquals("socket 1130 [b:34, i:30001, b:2, b:7]", head(Play.request("1130 [b:34")));
        Play.key(Play.LEFT);
        assertEquals("socket 1130 [b:34, i:30001, b:1, b:7]", head(Play.request("1130 [b:34")));
        Play.key(Play.FIRE);
        assertEquals("socket 1130 [b:35, i:801]", head(Play.request("1130 [b:35")));
        Play.waitTop(77);
        Play.waitFor("the skill's description", new Play.Condition() {
            public boolean holds() {
                return label(Play.screen(77), 77002).equals("猛力冲撞敌人") && text(Play.screen(77), 77003).contains("造成1.2倍伤害");
            }
        });
        Play.keys(Play.RSK, Play.RSK);
        Play.waitTop(47);
        petAction(1);
        assertEquals("socket 1130 [b:38, i:30001, b:1, b:7]", head(Play.request("1130 [b:38")));
        Play.waitTop(66);
        Play.waitFor("the talents", new Play.Condition() {
            public boolean holds() {
                return "坚韧".equals(cell(Play.screen(66), 66007, 1));
            }
        });
        Play.key(Play.FIRE);
        assertEquals("socket 1130 [b:39, i:901]", head(Play.request("1130 [b:39")));
        Play.waitTop(77);
        Play.waitFor("the talent's description", new Play.Condition() {
            public boolean holds() {
                return label(Play.screen(77), 77002).equals("皮糙肉厚");
            }
        });
        Play.keys(Play.RSK, Play.RSK);
        // 恐兽, the second pet: his own skill and talent, each looked at by its id.
        Play.waitTop(47);
        Play.key(Play.DOWN);
        skillOrTalent(0, 30002, "撕咬", 803, "咬住敌人不放");
        skillOrTalent(1, 30002, "厚鳞", 904, "鳞甲坚硬");
        Play.key(Play.RSK);
        Play.waitTop(3);
    }

    /** 技能 (n 0) or 天赋 (n 1) of the pet under the cursor (page 66), FIRE on its first row: its description (77). */
    static void skillOrTalent(int n, int pet, String row, int id, final String description) throws Exception {
        petAction(n);
        String page = n == 0 ? "34" : "38", look = n == 0 ? "35" : "39";
        assertEquals("socket 1130 [b:" + page + ", i:" + pet + ", b:1, b:7]", head(Play.request("1130 [b:" + page)));
        Play.waitTop(66);
        waitCell(66, 66007, 1, row);
        Play.key(Play.FIRE);
        assertEquals("socket 1130 [b:" + look + ", i:" + id + "]", head(Play.request("1130 [b:" + look)));
        Play.waitTop(77);
        Play.waitFor("the description", new Play.Condition() {
            public boolean holds() {
                return label(Play.screen(77), 77002).equals(description);
            }
        });
        Play.keys(Play.RSK, Play.RSK);
        Play.waitTop(47);
    }

    public static void equipment() throws Exception {
        // The pieces of the pet that fights came with it (1127 sub 14): shown without a request.
        petEntry(GameText.menuLabels[71]);
        Play.waitTop(47);
        Play.clearRequests();
        petAction(0);
        Play.waitTop(59);
        Play.waitFor("the fighting pet's pieces", new Play.Condition() {
            public boolean holds() {
                return PetMenu.getInstance().skills == GameState.specials;
            }
        });
        assertEquals(19, ((work.entity.PhoneRecord) GameState.specials.elementAt(0)).layer);
        Thread.sleep(300);
        String log = String.valueOf(System.getProperties().get("standin.log"));
        assertTrue(log, log.indexOf("1127") < 0);
        // FIRE on the worn piece (兽爪, cell 1) offers 卸下 and 查看; 卸下 takes it off.
        Play.keys(Play.RIGHT, Play.FIRE);
        Play.waitTop(28);
        Play.key(Play.FIRE);
        assertEquals("socket 1009 [s:98, i:50002, i:30001, b:19, s:1]", head(Play.request("1009 [s:98")));
        Play.waitFor("the piece taken off", new Play.Condition() {
            public boolean holds() {
                return PetMenu.getInstance().skills.size() == 0;
            }
        });
        // The second pet, 恐兽, stands by: his pieces are asked for (1127 sub 10); he wears none.
        Play.key(Play.RSK);
        Play.waitTop(47);
        Play.key(Play.DOWN);
        petAction(0);
        assertEquals("socket 1127 [b:10, i:30002]", head(Play.request("1127 [b:10")));
        Play.waitTop(59);
        Play.waitFor("恐兽's pieces: none", new Play.Condition() {
            public boolean holds() {
                return PetMenu.getInstance().skills != GameState.specials && PetMenu.getInstance().skills.size() == 0;
            }
        });
        Play.keys(Play.RSK, Play.RSK);
        Play.waitTop(3);
    }

    /**
     * A pet's pieces and food: 装备 of the bag's 兽盔 (cell 22 of the candidates) on 恐兽's equipment
     * page puts it on (1008 sub 12: worn, no longer offered); 使用 of 兽铠 in the
     * bag offers the pets that can wear it (list 47 mode 2, what each gains), and the one chosen
     * takes it from the bag; 使用 of 灵兽丹 offers the pets it feeds (1524, list 47 mode 0), and the
     * one chosen eats it (1009 sub 96, his row anew).
     */
    public static void piecesAndFood() throws Exception {
        petEntry(GameText.menuLabels[71]);
        Play.waitTop(47);
        Play.key(Play.DOWN);
        petAction(0);
        final GameScreen page = Play.waitScreen(59);
        Play.request("1127 [b:10, i:30002]");
        Play.key(Play.DOWN);
        for (int i = 0; i < 22; i++)
            Play.key(Play.RIGHT);
        assertEquals("兽盔", label(page, 59005));
        Play.key(Play.FIRE);
        Play.waitTop(28);
        Play.key(Play.FIRE);
        assertEquals("socket 1009 [s:97, i:30028, i:30002, b:19, s:20001]", head(Play.request("1009 [s:97")));
        Play.waitFor("兽盔 worn, no longer offered", new Play.Condition() {
            public boolean holds() {
                return PetMenu.getInstance().findPiece(30028) != null && ((GridView) page.getWidget(59006)).getCell(22) == null;
            }
        });
        Play.keys(Play.RSK, Play.RSK);
        Play.waitTop(3);
        Play.key(Play.LSK);
        openBag();
        Play.key(Play.DOWN);
        for (int i = 0; i < 20; i++)
            Play.key(Play.RIGHT);
        Play.key(Play.FIRE);
        Play.waitTop(28);
        menuTo((ScrollList2) Play.screen(28).getWidget(28001), GameText.actionLabels[3]);
        Play.key(Play.FIRE);
        assertEquals("socket 1009 [s:99, i:30026]", head(Play.request("1009 [s:99")));
        final GameScreen pets = Play.waitScreen(47);
        Play.waitFor("what each pet gains", new Play.Condition() {
            public boolean holds() {
                return petText(0).contains("5  +  5") && petText(1).contains("5  +  5");
            }
        });
        Play.key(Play.FIRE);
        assertEquals("socket 1009 [s:97, i:30026, i:30001, b:18, s:0]", head(Play.request("1009 [s:97")));
        Play.waitFor("兽铠 out of the bag", new Play.Condition() {
            public boolean holds() {
                return Play.top() == 5 && GameState.findPlace(30026) == null;
            }
        });
        Play.key(Play.RIGHT);
        Play.key(Play.FIRE);
        Play.waitTop(28);
        menuTo((ScrollList2) Play.screen(28).getWidget(28001), GameText.actionLabels[3]);
        Play.key(Play.FIRE);
        assertEquals("socket 1009 [s:4, i:30027, i:20001]", head(Play.request("1009 [s:4")));
        Play.waitFor("the pets 灵兽丹 feeds", new Play.Condition() {
            public boolean holds() {
                return Play.top() == 47 && petText(0).contains("野猪") && petText(1).contains("恐兽");
            }
        });
        // FIRE on 恐兽 feeds him (1009 sub 96): his row comes anew with his HP full.
        Play.keys(Play.DOWN, Play.FIRE);
        assertEquals("socket 1009 [s:96, i:30027, i:30002]", head(Play.request("1009 [s:96")));
        Play.waitFor("恐兽 fed", new Play.Condition() {
            public boolean holds() {
                return petText(1).contains("150/150") && petText(0).contains("200/220");
            }
        });
        Play.keys(Play.RSK, Play.RSK);
        Play.waitTop(3);
    }

    /** The main menu's first entry (背包), once the menu is up: the bag 5. */
    static void openBag() throws Exception {
        Play.waitFor("the main menu", new Play.Condition() {
            public boolean holds() {
                return Play.top() == 3 && Play.screen(3).getWidget(3001).isLocked();
            }
        });
        ScrollList2 menu = (ScrollList2) Play.screen(3).getWidget(3001);
        for (int i = 0; i < 10 && menu.getSelectedIndex() != 0; i++)
            Play.key(Play.UP);
        Play.key(Play.FIRE);
        Play.waitTop(5);
    }

    /**
     * 喂食 on the bag's sword, then a pet: the gain asked first, then the pet eats it. A pet that
     * would go over the carrying limit gets a warning; answered no, nothing is eaten; answered yes
     * (青铜剑 to 恐兽), the item chosen is eaten and the pet chosen levels.
     */
    public static void feed() throws Exception {
        petEntry(GameText.menuLabels[52]);
        Play.waitTop(47);
        Play.keys(Play.RSK, Play.LSK);
        openBag();
        Play.keys(Play.DOWN, Play.FIRE);
        Play.waitTop(28);
        menuTo((ScrollList2) Play.screen(28).getWidget(28001), GameText.messages[387]);
        Play.key(Play.FIRE);
        Play.waitTop(47);
        // 恐兽 would go over the carrying limit: a warning; answered no, nothing is eaten.
        Play.keys(Play.DOWN, Play.FIRE);
        assertEquals("socket 1009 [s:108, i:30001, i:30002]", head(Play.request("1009 [s:108")));
        Play.waitTop(1);
        assertTrue(text(Play.screen(1), 1001), text(Play.screen(1), 1001).contains("携带限制"));
        Play.clearRequests();
        Play.key(Play.RSK);
        Play.waitTop(47);
        Thread.sleep(500);
        String log = String.valueOf(System.getProperties().get("standin.log"));
        assertTrue(log, log.indexOf("1009") < 0);
        Play.key(Play.UP);
        Play.key(Play.FIRE);
        assertEquals("socket 1009 [s:108, i:30001, i:30001]", head(Play.request("1009 [s:108")));
        Play.waitTop(1);
        assertTrue(text(Play.screen(1), 1001), text(Play.screen(1), 1001).contains("150"));
        Play.key(Play.LSK);
        assertEquals("socket 1009 [s:111, i:30001, i:30001]", head(Play.request("1009 [s:111")));
        Play.waitFor("the pet of level 6, the sword eaten", new Play.Condition() {
            public boolean holds() {
                return pet(30001).getAttrShort(4) == 6 && petText(0).contains("6") && GameState.findBuilding(30001) == null;
            }
        });
        // 青铜剑 (30008) to 恐兽, the warning answered yes: he levels, 青铜剑 is eaten.
        Play.keys(Play.RSK, Play.RSK);
        Play.waitTop(3);
        Play.key(Play.LSK);
        bagItemMenu(30008, GameText.messages[387]);
        Play.key(Play.FIRE);
        Play.waitTop(47);
        Play.keys(Play.DOWN, Play.FIRE);
        assertEquals("socket 1009 [s:108, i:30008, i:30002]", head(Play.request("1009 [s:108")));
        Play.waitTop(1);
        Play.key(Play.LSK);
        assertEquals("socket 1009 [s:111, i:30008, i:30002]", head(Play.request("1009 [s:111")));
        Play.waitFor("恐兽 of level 4, 青铜剑 eaten", new Play.Condition() {
            public boolean holds() {
                return pet(30002).getAttrShort(4) == 4 && pet(30001).getAttrShort(4) == 6 && GameState.findBuilding(30008) == null;
            }
        });
        Play.keys(Play.RSK, Play.RSK);
        Play.waitTop(3);
    }

    /** The bag opened from the main menu, the item's cell chosen and its menu 28 on the given row. */
    static void bagItemMenu(int id, String label) throws Exception {
        openBag();
        Play.key(Play.DOWN);
        for (int i = GameState.findPlace(id).tileX; i > 0; i--)
            Play.key(Play.RIGHT);
        Play.key(Play.FIRE);
        Play.waitTop(28);
        menuTo((ScrollList2) Play.screen(28).getWidget(28001), label);
    }

    /**
     * The extra skill slot: 使用 of the skill-slot item in the bag opens the pet list in mode 13
     * (可用技能栏 per pet); 使用 on a pet (the second, 恐兽), confirmed (result toKey(47) + 4), gives it
     * the item.
     */
    public static void skillSlotItem() throws Exception {
        Play.enterMap();
        Play.key(Play.LSK);
        bagItemMenu(30012, GameText.actionLabels[3]);
        Play.clearRequests();
        Play.key(Play.FIRE);
        assertEquals("socket 1009 [s:111]", head(Play.request("1009 [s:111")));
        Play.waitFor("the pets' skill slots", new Play.Condition() {
            public boolean holds() {
                return Play.top() == 47 && petText(0).contains("可用技能栏") && petText(0).contains("1");
            }
        });
        // The second pet, 恐兽, takes it: his slots go to two, 野猪's stay one.
        Play.key(Play.DOWN);
        petAction(0);
        Play.waitTop(1);
        assertTrue(text(Play.screen(1), 1001), text(Play.screen(1), 1001).contains("使用技能栏符"));
        Play.key(Play.LSK);
        assertEquals("socket 1009 [s:111, i:30012, i:30002]", head(Play.request("1009 [s:111, i:30012")));
        Play.waitFor("two slots, the item used", new Play.Condition() {
            public boolean holds() {
                return petText(1).contains("可用技能栏：2") && petText(0).contains("可用技能栏：1") && GameState.findPlace(30012) == null;
            }
        });
        Play.keys(Play.RSK, Play.RSK);
        Play.waitTop(3);
    }

    @Test
    public void n30a_petSchool() throws Exception {
        Game.run(PetJobsTest.class, "petSchool");
    }

    /**
     * The steward's 宠物事务 page, then its option: the pet functions of his NPC screens.
     */
    static void petDesk(String option) throws Exception {
        petsOnMap();
        QuestJobsTest.steward("宠物事务", option);
    }

    /**
     * 宠物上学 (pet list 47, mode 8; a pet sent to fight asked about first, toKey(47) + 6): a
     * pet's subjects on page 62 (1526 sub 1), 下一页 asks for
     * the second page for the same pet; 查看 shows a subject on page 63 (1526 sub 2), the right
     * soft key back; 学习 sends it and the server's notice shows over the map.
     */
    public static void petSchool() throws Exception {
        petDesk("宠物上学");
        Play.waitTop(47);
        Play.key(Play.FIRE);
        // A pet sent to fight (j42 leaves the first so) is asked about first.
        if (pet(30001).getAttrByte(5) == 1) {
            Play.waitTop(1);
            assertTrue(text(Play.screen(1), 1001), text(Play.screen(1), 1001).contains("进行上学"));
            Play.key(Play.LSK);
        }
        assertEquals("socket 1526 [b:1, b:1, b:6, i:30001]", head(Play.request("1526 [b:1")));
        waitCell(62, 62008, 2, "法术");
        GameScreen subjects = Play.screen(62);
        assertEquals("剑术 1/2", cell(subjects, 62008, 0) + " " + label(subjects, 62005));
        // 法术, the second row, looked at by its own id; then back onto 剑术.
        Play.keys(Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE);
        assertEquals("socket 1526 [b:2, i:30001, i:12]", head(Play.request("1526 [b:2")));
        Play.waitTop(63);
        assertEquals("法术\n 2\n 学成后法攻提高。\n", text(Play.screen(63), 63007) + " " + text(Play.screen(63), 63008) + " "
                + text(Play.screen(63), 63009));
        Play.key(Play.RSK);
        Play.waitTop(62);
        Play.keys(Play.UP, Play.UP, Play.UP);
        // DOWN past the rows and the commands (学习, 查看, 退出) onto 上一页, RIGHT onto 下一页.
        Play.keys(Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.RIGHT, Play.FIRE);
        assertEquals("socket 1526 [b:1, b:2, b:6, i:30001]", head(Play.request("1526 [b:1")));
        waitCell(62, 62008, 0, "兵法");
        assertEquals("2/2", label(Play.screen(62), 62005));
        Play.keys(Play.LEFT, Play.FIRE);
        waitCell(62, 62008, 0, "剑术");
        Play.keys(Play.UP, Play.UP, Play.FIRE);
        assertEquals("socket 1526 [b:2, i:30001, i:11]", head(Play.request("1526 [b:2")));
        Play.waitTop(63);
        assertEquals("剑术\n 3\n 学成后攻击提高。\n", text(Play.screen(63), 63007) + " " + text(Play.screen(63), 63008) + " "
                + text(Play.screen(63), 63009));
        Play.key(Play.RSK);
        Play.waitTop(62);
        Play.keys(Play.UP, Play.FIRE);
        assertTrue(Play.request("1526 [b:3").startsWith("socket 1526 [b:3, i:30001, i:11, "));
        assertNotice("开始学习剑术");
        leaveForge();
    }

    @Test
    public void n30b_endStudyAndQualification() throws Exception {
        Game.run(PetJobsTest.class, "endStudyAndQualification");
    }

    /**
     * 终止学习 asks first, then ends the study (1526 [4]); 上学资格 lists the pets that may still
     * get it (1526 sub 8) and asks for the fee (its answer is joined to nothing).
     */
    public static void endStudyAndQualification() throws Exception {
        petDesk("终止学习");
        Play.waitTop(1);
        assertTrue(text(Play.screen(1), 1001), text(Play.screen(1), 1001).contains(GameText.messages[564].trim()));
        Play.key(Play.LSK);
        assertEquals("socket 1526 [b:4]", head(Play.request("1526 [b:4")));
        assertNotice("已终止宠物学习");
        QuestJobsTest.steward("宠物事务", "上学资格");
        Play.waitTop(47);
        waitPets(pet(30001).getAttrString(3), "灵狐");
        Play.key(Play.FIRE);
        Play.waitTop(1);
        assertTrue(text(Play.screen(1), 1001), text(Play.screen(1), 1001).contains("你确定花费100000让" + pet(30001).getAttrString(3) + "获取上学资格？"));
        Play.key(Play.RSK);
        leaveForge();
    }

    /** The pet list 47 shows these two pets first. */
    static void waitPets(final String first, final String second) throws Exception {
        Play.waitFor(first + " and " + second, new Play.Condition() {
            public boolean holds() {
                GridView grid = (GridView) Play.screen(47).getWidget(47003);
                return grid.getCell(3) != null && petText(0).contains(first) && petText(1).contains(second);
            }
        });
    }

    @Test
    public void n30c_petPointReset() throws Exception {
        Game.run(PetJobsTest.class, "petPointReset");
    }

    /**
     * 宠物洗点 (pet list 47, mode 12, with the pets that may, 1130 sub 51): a pet that is no
     * baby pet is refused; the other's points (2403 sub 5) on page 122, a point taken back and
     * confirmed goes out as 2403 [6, pet, ...] and the server's answer shows.
     */
    public static void petPointReset() throws Exception {
        petDesk("宠物洗点");
        Play.waitTop(47);
        Play.keys(Play.DOWN, Play.FIRE);
        assertEquals("该宠物不是宝宝宠，无法洗点！", ItemJobsTest.dialog());
        Play.waitTop(47);
        Play.keys(Play.UP, Play.FIRE);
        assertEquals("socket 2403 [b:4, i:30001]", head(Play.request("2403 [b:4")));
        final GameScreen reset = Play.waitScreen(122);
        waitCell(122, 122008, 1, "10");
        Play.keys(Play.DOWN, Play.FIRE);
        waitCell(122, 122008, 1, "9");
        Play.key(Play.LSK);
        Play.waitTop(1);
        Play.key(Play.LSK);
        assertEquals("socket 2403 [b:6, i:30001, s:9, s:11, s:12, s:13, s:14, s:6]", head(Play.request("2403 [b:6")));
        assertEquals("宠物洗点成功", ItemJobsTest.dialog());
        leaveForge();
    }

    @Test
    public void n30d_petBinding() throws Exception {
        Game.run(PetJobsTest.class, "petBinding");
    }

    /**
     * 宠物绑定 (page 115, 1130 sub 57): FIRE on the pet cell opens the pet list (mode 17); a pet
     * already bound is refused, the other fills the page with the material it takes; 确定 binds
     * it (1130 sub 55): the page is emptied and the server's notice shows.
     */
    public static void petBinding() throws Exception {
        petDesk("宠物绑定");
        final GameScreen bind = Play.waitScreen(115);
        Play.waitTop(115);
        Play.key(Play.FIRE);
        Play.waitTop(47);
        Play.keys(Play.DOWN, Play.FIRE);
        assertEquals("该宠物已绑定", ItemJobsTest.dialog());
        Play.waitTop(47);
        Play.keys(Play.UP, Play.FIRE);
        Play.waitTop(115);
        assertEquals(pet(30001).getAttrString(3) + " 绑定符", label(bind, 115005) + " " + label(bind, 115006));
        assertTrue(text(bind, 115008), text(bind, 115008).contains("需要： 绑定符 X 1"));
        Play.keys(Play.DOWN, Play.FIRE);
        assertEquals("socket 1130 [b:55, i:30001, i:2310009]", head(Play.request("1130 [b:55")));
        assertNotice("宠物绑定成功");
        assertEquals("", label(bind, 115005));
        leaveForge();
    }

    @Test
    public void n30e_plateSwap() throws Exception {
        Game.run(PetJobsTest.class, "plateSwap");
    }

    /**
     * 铭牌互换 (page 86): the fighting pet on the left, another on the right (pet list 47, mode
     * 15), their plates shown and the hint to confirm; 交换 sends both (1130 [23, ...]) and the
     * page closes with the server's notice.
     */
    public static void plateSwap() throws Exception {
        if (GameState.selectedMonster == null) {
            petEntry(GameText.menuLabels[52]);
            petAction(1);
            Play.request("1130 [b:10");
            Play.keys(Play.RSK, Play.RSK);
        }
        petDesk("铭牌互换");
        final GameScreen swap = Play.waitScreen(86);
        Play.waitTop(86);
        Play.key(Play.FIRE);
        Play.waitTop(47);
        Play.key(Play.FIRE);
        Play.waitTop(86);
        Play.keys(Play.RIGHT, Play.FIRE);
        Play.waitTop(47);
        Play.keys(Play.DOWN, Play.FIRE);
        Play.waitTop(86);
        assertEquals(pet(30001).getAttrString(3) + " 00012 恐兽 00034", label(swap, 86003) + " " + label(swap, 86007) + " " + label(swap, 86004) + " "
                + label(swap, 86008));
        assertEquals("将要交换铭牌的两只宠物已经添加,请确认交换\n", text(swap, 86009));
        Play.keys(Play.DOWN, Play.FIRE);
        assertEquals("socket 1130 [b:23, i:30001, i:30002]", head(Play.request("1130 [b:23")));
        assertNotice("铭牌互换成功");
        assertTrue(Play.screen(86) == null);
        leaveForge();
    }

    /**
     * 宠物存放 (page 48 in mode 2810): the player's pets with the fee (钻); 存放 on one sends it
     * (1130 [3, pet, player]) and its row goes. Runs after the release (z44): 灵狐 is kept.
     */
    @Test
    public void z45_petStorage() throws Exception {
        Game.run(PetJobsTest.class, "petStorage");
    }

    public static void petStorage() throws Exception {
        petDesk("宠物存放");
        final GameScreen keep = Play.waitScreen(48);
        waitCell(48, 48005, 1, pet(30001).getAttrString(3));
        assertEquals("10钻", cell(keep, 48005, 3));
        final int rows = GameState.monsterList.size();
        int last = ((Monster) GameState.monsterList.elementAt(rows - 1)).getAttrInt(0);
        for (int i = 1; i < rows; i++)
            Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        ItemJobsTest.pick(0);
        assertEquals("socket 1130 [b:3, i:" + last + ", i:20001]", head(Play.request("1130 [b:3")));
        Play.waitFor("its row gone", new Play.Condition() {
            public boolean holds() {
                GridView grid = (GridView) keep.getWidget(48005);
                return grid.getCells().length == 4 * (rows - 1) && grid.getCell(4 * (rows - 2) + 1) != null;
            }
        });
        leaveForge();
    }

    /**
     * Chooses an NPC of the given id beside the player, as the map's context menu does with its
     * first entry (GameScreen.runMenuAction: showTowerInfo on Unit.focused); its function comes as
     * 1010 op 186.
     */
    static void talkTo(int id, String name) throws Exception {
        work.entity.Tower npc = new work.entity.Tower(100000);
        Object[] values = {new app.ui.IntValue(id), new app.ui.ShortValue((short) 9), new app.ui.ShortValue((short) 8),
                new app.ui.IntValue(0), new app.ui.ShortValue((short) 2), new app.ui.IntValue(0), new app.ui.StringValue(name)};
        for (int i = 0; i < values.length; i++)
            npc.attributes.addElement(values[i]);
        work.entity.Unit.focused = npc;
        GameController.getInstance().showTowerInfo();
    }

    /**
     * The pet keeper 宠物仙子 (on 10,14 of the stand-in's map): her talk, then its n-th option
     * (1 宠物进化, 2 宠物合成, 3 天赋升级, 4 天赋遗忘).
     */
    static void keeper(int option) throws Exception {
        talkTo(900017, "宠物仙子");
        Play.waitTop(6);
        final ScrollList2 options = (ScrollList2) Play.waitScreen(6).getWidget(6006);
        Play.waitFor("her options", new Play.Condition() {
            public boolean holds() {
                return options.getItems().length == 5;
            }
        });
        menuTo(options, options.getItems()[option - 1]);
        Play.clearRequests();
        Play.key(Play.FIRE);
        assertTrue(Play.request("2031 [i:900017").contains("s:" + option + ", s:0]"));
    }

    /** The notice of dialog 50 (its text), once it is up. */
    static String notice() throws Exception {
        Play.waitTop(50);
        return text(Play.screen(50), 50001) + text(Play.screen(50), 50003);
    }

    /**
     * The pet keeper's talents (NPC pet list 47, modes 4 and 5 -> talent page 66, modes 3 and 4):
     * 天赋升级, 升级 a talent (野猪's 坚韧, then 恐兽's own 厚鳞); 天赋遗忘, 遗忘 one, asked first
     * (坚韧, then 敏捷: the other stays).
     */
    public static void talentsAtTeacher() throws Exception {
        petEntry(GameText.menuLabels[52]);
        Play.waitTop(47);
        Play.key(Play.RSK);
        Play.waitTop(3);
        keeper(3);
        Play.waitTop(47);
        Play.key(Play.FIRE);
        assertEquals("socket 1130 [b:54, i:30001, b:1, b:7]", head(Play.request("1130 [b:54")));
        Play.waitTop(66);
        waitCell(66, 66007, 2, "2/5");
        assertEquals("坚韧", cell(Play.screen(66), 66007, 1));
        Play.key(Play.FIRE);
        Play.waitTop(28);
        Play.keys(Play.DOWN, Play.FIRE);
        assertEquals("socket 1130 [b:45, i:30001, i:901, b:1, b:7]", head(Play.request("1130 [b:45")));
        waitCell(66, 66007, 2, "3/5");
        // 恐兽, the second pet: his own talent 厚鳞, a level up.
        Play.key(Play.RSK);
        Play.waitTop(47);
        Play.keys(Play.DOWN, Play.FIRE);
        assertEquals("socket 1130 [b:54, i:30002, b:1, b:7]", head(Play.request("1130 [b:54")));
        waitCell(66, 66007, 1, "厚鳞");
        assertEquals("1/5", cell(Play.screen(66), 66007, 2));
        Play.key(Play.FIRE);
        Play.waitTop(28);
        Play.keys(Play.DOWN, Play.FIRE);
        assertEquals("socket 1130 [b:45, i:30002, i:904, b:1, b:7]", head(Play.request("1130 [b:45")));
        waitCell(66, 66007, 2, "2/5");
        Play.keys(Play.RSK, Play.RSK);
        Play.waitTop(3);
        keeper(4);
        Play.waitTop(47);
        Play.key(Play.FIRE);
        Play.waitTop(66);
        waitCell(66, 66007, 1, "坚韧");
        Play.key(Play.FIRE);
        Play.waitTop(28);
        Play.keys(Play.DOWN, Play.FIRE);
        Play.waitTop(1);
        assertEquals(GameText.messages[527], label(Play.screen(1), 1002));
        Play.key(Play.LSK);
        assertEquals("socket 1130 [b:47, i:30001, i:901, b:1, b:7]", head(Play.request("1130 [b:47")));
        waitCell(66, 66007, 1, "敏捷");
        // The second talent, 敏捷, forgotten instead: 坚韧 stays.
        Play.key(Play.RSK);
        Play.waitTop(47);
        Play.key(Play.FIRE);
        Play.waitTop(66);
        waitCell(66, 66007, 4, "敏捷");
        Play.keys(Play.DOWN, Play.FIRE);
        Play.waitTop(28);
        Play.keys(Play.DOWN, Play.FIRE);
        Play.waitTop(1);
        Play.key(Play.LSK);
        assertEquals("socket 1130 [b:47, i:30001, i:902, b:1, b:7]", head(Play.request("1130 [b:47")));
        Play.waitFor("坚韧 alone", new Play.Condition() {
            public boolean holds() {
                return "坚韧".equals(cell(Play.screen(66), 66007, 1)) && ((GridView) Play.screen(66).getWidget(66007)).getCells().length == 3;
            }
        });
        Play.keys(Play.RSK, Play.RSK);
        Play.waitTop(3);
    }

    /**
     * At the pet keeper, 宠物进化 (page 94): the pet from the pet list (one that lacks a condition
     * shows what it needs), its materials, 进化, the talent it keeps (page 95), the pet it became on
     * the page's second stage; 灵狐's own card and talents. 宠物合成 (page 105): a main pet of level
     * 20 or more (below, a notice), a second pet other than the main one, the pet they make (page
     * 106), then 合成, asked first: the result on page 106 and the cards emptied.
     */
    public static void evolutionAndFusion() throws Exception {
        petEntry(GameText.menuLabels[52]);
        Play.waitTop(47);
        Play.key(Play.RSK);
        Play.waitTop(3);
        keeper(1);
        final GameScreen evolve = Play.waitScreen(94);
        Play.key(Play.FIRE);
        Play.waitTop(47);
        // 恐兽 lacks a condition: the list shows what it needs; FIRE there goes back to the list.
        Play.keys(Play.DOWN, Play.FIRE);
        assertEquals("socket 1506 [b:12, i:30002]", head(Play.request("1506 [b:12")));
        Play.waitFor("the conditions", new Play.Condition() {
            public boolean holds() {
                return "进化条件不足".equals(Play.screen(47).titleTexts[2])
                        && words(((GridView) Play.screen(47).getWidget(47003)).getCell(2)).contains("进化需要达成以下条件：");
            }
        });
        Play.key(Play.FIRE);
        Play.waitFor("the pet list again", new Play.Condition() {
            public boolean holds() {
                return petText(0).contains(pet(30001).getAttrString(3));
            }
        });
        Play.key(Play.FIRE);
        assertEquals("socket 1506 [b:12, i:30001]", head(Play.request("1506 [b:12")));
        Play.waitTop(94);
        waitCell(94, 94003, 3, "野猪");
        assertEquals("攻击+10% 兽骨 X 2", cell(evolve, 94003, 5) + " " + cell(evolve, 94005, 1));
        // FIRE on the material (兽骨) -> 1032 [2, 2310001], its details on screen 9.
        for (int i = 0; i < 10 && evolve.currentId != 94005; i++)
            Play.key(Play.DOWN);
        Play.clearRequests();
        Play.key(Play.FIRE);
        String seen = Play.request("1032 [b:2");
        assertTrue(seen, seen.contains("[b:2, i:2310001]"));
        ItemJobsTest.details("兽骨", 94);
        for (int i = 0; i < 10 && evolve.currentId != 94006; i++)
            Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        assertEquals("socket 1506 [b:11, i:30001]", head(Play.request("1506 [b:11")));
        // The talent it keeps: the button refuses until one is chosen, then asks first.
        final GameScreen talents = Play.waitScreen(95);
        waitCell(95, 95005, 7, "蛮力1级");
        assertEquals("坚韧2级 敏捷1级", cell(talents, 95005, 1) + " " + cell(talents, 95005, 5));
        Play.keys(Play.DOWN, Play.DOWN, Play.DOWN);
        assertEquals(95006, talents.currentId);
        Play.key(Play.FIRE);
        assertTrue(notice().contains(GameText.messages[630]));
        Play.waitTop(95);
        Play.keys(Play.DOWN, Play.FIRE);
        Play.waitTop(28);
        Play.key(Play.FIRE);
        assertEquals(903, talents.getSlot(0).getValue());
        Play.keys(Play.DOWN, Play.FIRE);
        Play.waitTop(1);
        Play.key(Play.LSK);
        assertEquals("socket 1506 [b:11, i:30001, i:903]", head(Play.request("1506 [b:11, i:30001, i:903")));
        Play.waitTop(94);
        Play.waitFor("the evolved pet", new Play.Condition() {
            public boolean holds() {
                return evolve.getSlot(0).getValue() == 1
                        && words(((GridView) evolve.getWidget(94003)).getCell(1)).contains("名称：狂野猪\n等级：6");
            }
        });
        Play.key(Play.FIRE);
        Play.waitTop(3);
        // 灵狐, the third pet: its own card; 进化 sends it and offers its own talents.
        keeper(1);
        final GameScreen fox = Play.waitScreen(94);
        Play.key(Play.FIRE);
        Play.waitTop(47);
        Play.keys(Play.DOWN, Play.DOWN, Play.FIRE);
        assertEquals("socket 1506 [b:12, i:30003]", head(Play.request("1506 [b:12")));
        Play.waitTop(94);
        waitCell(94, 94003, 3, "灵狐");
        assertEquals("速度+10% 兽骨 X 1", cell(fox, 94003, 5) + " " + cell(fox, 94005, 1));
        for (int i = 0; i < 10 && fox.currentId != 94006; i++)
            Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        assertEquals("socket 1506 [b:11, i:30003]", head(Play.request("1506 [b:11")));
        Play.waitScreen(95);
        waitCell(95, 95005, 5, "敏捷1级");
        assertEquals("灵敏1级", cell(Play.screen(95), 95005, 1));
        for (int i = 0; i < 6 && Play.top() != 3; i++)
            Play.key(Play.RSK);
        Play.waitTop(3);

        keeper(2);
        final GameScreen fusion = Play.waitScreen(105);
        Play.key(Play.FIRE);
        Play.waitTop(47);
        Play.key(Play.FIRE);
        assertTrue(notice().contains(GameText.messages[540]));
        Play.waitTop(47);
        final int level = pet(30001).getAttrShort(4);
        ((app.ui.Value) pet(30001).attributes.elementAt(4)).setValue(25);
        Play.key(Play.FIRE);
        Play.waitTop(105);
        assertEquals(pet(30001).getAttrString(3) + " 3" + GameText.messages[524], text(fusion, 105006).trim() + " " + text(fusion, 105010).trim());
        Play.keys(Play.RIGHT, Play.FIRE);
        Play.waitTop(47);
        Play.key(Play.FIRE);
        assertTrue(notice().contains(GameText.messages[542]));
        Play.waitTop(47);
        Play.keys(Play.DOWN, Play.FIRE);
        Play.waitTop(105);
        assertEquals("恐兽", text(fusion, 105005).trim());
        assertTrue(((GridView) fusion.getWidget(105007)).getCell(0) != null);
        Play.keys(Play.DOWN, Play.FIRE);
        assertEquals("socket 1506 [b:3, i:30001, i:30002]", head(Play.request("1506 [b:3")));
        Play.waitTop(106);
        Play.key(Play.RSK);
        Play.waitTop(105);
        Play.keys(Play.DOWN, Play.FIRE);
        Play.waitTop(1);
        Play.key(Play.LSK);
        assertEquals("socket 1506 [b:5, i:30001, i:30002]", head(Play.request("1506 [b:5")));
        Play.waitTop(106);
        GameScreen made = Play.screen(106);
        assertEquals("灵猪 6 3→5", label(made, 106007) + " " + label(made, 106008) + " " + label(made, 106010));
        assertTrue(((GridView) fusion.getWidget(105003)).getCell(0) == null);
        ((app.ui.Value) pet(30001).attributes.elementAt(4)).setValue(level);
        Play.keys(Play.RSK, Play.RSK);
        Play.waitTop(3);
    }

    public static void lifeAndSuit() throws Exception {
        petEntry(GameText.menuLabels[52]);
        life(30001, "10", "50");
        // 恐兽, the second pet: his own life attributes.
        Play.key(Play.DOWN);
        life(30002, "6", "30");
        Play.key(Play.RSK);
        Play.waitTop(3);
        petEntry(GameText.menuLabels[71]);
        petAction(1);
        assertEquals("socket 2404 [b:1, i:30001]", head(Play.request("2404 [b:1")));
        Play.waitTop(102);
        Play.waitFor("the suit", new Play.Condition() {
            public boolean holds() {
                return text(Play.screen(102), 102001).contains("集齐三件兽甲");
            }
        });
        Play.keys(Play.RSK, Play.RSK);
        Play.waitTop(3);
    }

    /** 生活 of the pet under the cursor (1127 sub 11): page 125's first row, level and percent; back on the list. */
    static void life(int id, final String level, final String percent) throws Exception {
        petAction(4);
        assertEquals("socket 1127 [b:11, i:" + id + "]", head(Play.request("1127 [b:11")));
        Play.waitTop(125);
        Play.waitFor("the life attributes", new Play.Condition() {
            public boolean holds() {
                return (GameText.attributeLabels[27] + level).equals(cell(Play.screen(125), 125002, 1))
                        && (percent + GameText.attributeLabels[28]).equals(cell(Play.screen(125), 125002, 3));
            }
        });
        Play.key(Play.RSK);
        Play.waitTop(47);
    }

    public static void hatching() throws Exception {
        petEntry(GameText.menuLabels[167]);
        assertEquals("socket 1503 [b:3]", head(Play.request("1503 [b:3")));
        Play.waitTop(132);
        final GameScreen eggs = Play.screen(132);
        waitCell(132, 132004, 4, "灵狐蛋");
        assertEquals("野猪蛋 30 灵狐蛋", cell(eggs, 132004, 1) + " " + cell(eggs, 132004, 2) + " " + cell(eggs, 132004, 4));
        assertEquals("野猪蛋", label(eggs, 132010));
        // Four eggs a page: RIGHT shows the fifth, LEFT the first four again.
        Play.key(Play.RIGHT);
        assertEquals("5 恐兽蛋 120", cell(eggs, 132004, 0) + " " + cell(eggs, 132004, 1) + " " + cell(eggs, 132004, 2));
        Play.key(Play.LEFT);
        assertEquals("1 野猪蛋", cell(eggs, 132004, 0) + " " + cell(eggs, 132004, 1));
        // FIRE offers 查看 and 终止孵化; 终止孵化 asks first.
        Play.key(Play.FIRE);
        assertEquals(GameText.attributeLabels[36], ((ScrollList2) eggs.getWidget(132007)).getItems()[1]);
        Play.keys(Play.DOWN, Play.FIRE);
        Play.waitTop(1);
        Play.key(Play.LSK);
        assertEquals("socket 1503 [b:2, i:70001]", head(Play.request("1503 [b:2")));
        Play.waitTop(3);
    }

    public static void contract() throws Exception {
        petEntry(GameText.labels[67]);
        assertEquals("socket 1525 [b:0]", head(Play.request("1525 [b:0")));
        Play.waitTop(129);
        GameScreen contracts = Play.screen(129);
        waitCell(129, 129002, 3, GameText.actionLabels[99]);
        assertTrue(contracts.getVisibleWidgets().contains(StatusPanel.getInstance().pageBar));
        assertEquals("《青龙契约》 已签订 《白虎契约》 " + GameText.actionLabels[99], cell(contracts, 129002, 0) + " "
                + cell(contracts, 129002, 1) + " " + cell(contracts, 129002, 2) + " " + cell(contracts, 129002, 3));
        // An open contract offers 签订契约 and 契约说明.
        Play.key(Play.FIRE);
        Play.waitTop(28);
        Play.key(Play.FIRE);
        assertEquals("socket 1525 [b:3, i:1]", head(Play.request("1525 [b:3")));
        Play.waitTop(130);
        waitCell(130, 130004, 1, "野猪");
        assertEquals("青龙契约", label(Play.screen(130), 130001));
        assertEquals("野猪", cell(Play.screen(130), 130004, 1));
        Play.key(Play.RSK);
        Play.waitTop(129);
        Play.key(Play.FIRE);
        Play.waitTop(28);
        Play.keys(Play.DOWN, Play.FIRE);
        assertEquals("socket 1525 [b:1, i:1]", head(Play.request("1525 [b:1")));
        Play.waitTop(131);
        assertTrue(text(Play.screen(131), 131002), text(Play.screen(131), 131002).contains("300"));
        Play.key(Play.RSK);
        Play.waitTop(129);
        // The other contract, 白虎契约 (not open: 契约说明 alone), has terms of its own.
        Play.keys(Play.DOWN, Play.FIRE);
        Play.waitTop(28);
        Play.key(Play.FIRE);
        assertEquals("socket 1525 [b:1, i:2]", head(Play.request("1525 [b:1")));
        Play.waitTop(131);
        assertTrue(text(Play.screen(131), 131001), text(Play.screen(131), 131001).contains("白虎契约"));
        Play.keys(Play.RSK, Play.RSK);
        Play.waitTop(3);
    }

    /**
     * 签订契约 (the left soft key or FIRE) on the open contract's page 130: the pets it takes (1525
     * sub 4) on the pet list 47; the second one chosen signs it (sub 2), and 130 shows that pet.
     */
    public static void contractSigning() throws Exception {
        petEntry(GameText.labels[67]);
        waitCell(129, 129002, 3, GameText.actionLabels[99]);
        Play.key(Play.FIRE);
        Play.waitTop(28);
        Play.key(Play.FIRE);
        Play.waitTop(130);
        waitCell(130, 130004, 1, "野猪");
        assertEquals(GameText.actionLabels[101], Play.screen(130).titleTexts[0]);
        Play.key(Play.FIRE);
        assertEquals("socket 1525 [b:4, i:1]", head(Play.request("1525 [b:4")));
        Play.waitTop(47);
        Play.keys(Play.DOWN, Play.FIRE);
        assertEquals("socket 1525 [b:2, i:1, i:30002]", head(Play.request("1525 [b:2")));
        Play.waitTop(130);
        waitCell(130, 130004, 1, "恐兽");
        Play.keys(Play.RSK, Play.RSK);
        Play.waitTop(3);
    }

    /**
     * A weak pet (state 2) is not sent to fight: a notice, no request. A rename given up with the
     * right soft key sends nothing either, nor does an empty name (a notice).
     */
    public static void petListRules() throws Exception {
        petEntry(GameText.menuLabels[52]);
        Play.waitTop(47);
        Play.keys(Play.DOWN, Play.DOWN);
        assertTrue(petText(2), petText(2).contains("灵狐") && petText(2).contains("虚弱"));
        Play.clearRequests();
        petAction(1);
        Play.waitTop(50);
        String notice = text(Play.screen(50), 50001) + text(Play.screen(50), 50003);
        assertTrue(notice, notice.contains(GameText.messages[147]));
        Play.waitTop(47);
        petAction(2);
        Play.waitTop(1);
        Play.key(Play.RSK);
        Play.waitTop(47);
        // An empty name is refused with a notice.
        petAction(2);
        Play.waitTop(1);
        Play.keys(Play.UP, Play.FIRE);
        Play.text("");
        Play.key(Play.LSK);
        Play.waitTop(50);
        notice = text(Play.screen(50), 50001) + text(Play.screen(50), 50003);
        assertTrue(notice, notice.contains(GameText.messages[152]));
        Play.waitTop(47);
        Thread.sleep(500);
        String log = String.valueOf(System.getProperties().get("standin.log"));
        assertTrue(log, log.indexOf("1130") < 0);
        Play.key(Play.RSK);
        Play.waitTop(3);
    }

    /** Waits until a cell of a grid shows the text (a reply fills its page just after pushing it). */
    static void waitCell(final int screen, final int grid, final int i, final String text) throws Exception {
        Play.waitFor(text + " in cell " + i + " of " + grid, new Play.Condition() {
            public boolean holds() {
                return text.equals(cell(Play.screen(screen), grid, i));
            }
        });
    }

    static String cell(GameScreen screen, int grid, int i) {
        return label(((GridView) screen.getWidget(grid)).getCell(i));
    }

    static String label(GameScreen screen, int id) {
        return label(screen.getWidget(id));
    }

    static String label(Object item) {
        return ((work.widget.LabelItem) item).getText();
    }

    static String text(GameScreen screen, int id) {
        return words(screen.getWidget(id));
    }

    /** The words a text list shows (its parsed items' text pieces, a line per item). */
    static String words(Object list) {
        StringBuffer b = new StringBuffer();
        try {
            java.util.Vector items = (java.util.Vector) field(list, "items");
            for (int i = 0; i < items.size(); i++) {
                java.util.Vector pieces = (java.util.Vector) field(items.elementAt(i), "elements");
                for (int j = 0; j < pieces.size(); j++) {
                    Object name = field(pieces.elementAt(j), "name");
                    if (name != null)
                        b.append(name);
                }
                b.append('\n');
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return b.toString();
    }

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The request part of a log line (before the stand-in's "->"). */
    static String head(String line) {
        return line.substring(0, line.indexOf(" ->"));
    }

    @Test
    public void j37_petForge() throws Exception {
        Game.run(PetJobsTest.class, "petForge");
    }

    /**
     * Job 37, the pet forge: the steward's 打造 (screen 75, mode 0, with the pets' forge rows, 1130
     * sub 49); FIRE on the pet cell, a pet of the list fills the page (its row: done/most, the item
     * it needs); 确定 asks, yes adds the skill slot (1130 sub 37 [pet, item] -> sub 43): the item is
     * used up and the server's notice shows. The right soft key closes the page.
     */
    public static void petForge() throws Exception {
        GameScreen forge = openPetForge("打造", true);
        assertEquals("野猪", label(forge, 75005));
        assertEquals("1/3", label(forge, 75008));
        assertEquals(GameText.messages[406] + "：扩栏石", label(forge, 75016));
        assertEquals("扩栏石", label(forge, 75006));
        Play.keys(Play.DOWN, Play.DOWN, Play.FIRE);
        Play.waitTop(1);
        Play.clearRequests();
        Play.key(Play.LSK);
        assertEquals("socket 1130 [b:37, i:30001, i:30015]", head(Play.request("1130 [b:37")));
        assertNotice("技能栏增加成功");
        assertEquals("", label(forge, 75006));
        assertEquals(0, forge.getSlot(1).intValue());
        leaveForge();
    }

    @Test
    public void rules_petForgeChecks() throws Exception {
        Game.run(PetJobsTest.class, "petForgeChecks");
    }

    /**
     * The pet forge before a pet is chosen: FIRE on the item cell gives 请先选择宠物！ and the focus
     * back on the pet cell; 确定 gives 请选择宠物！; nothing is sent.
     */
    public static void petForgeChecks() throws Exception {
        GameScreen forge = openPetForge("打造", false);
        Play.clearRequests();
        Play.keys(Play.DOWN, Play.FIRE);
        assertNotice(GameText.messages[528]);
        Play.waitTop(75);
        assertEquals(75003, forge.currentId);
        Play.keys(Play.DOWN, Play.DOWN, Play.FIRE);
        assertNotice(GameText.messages[529]);
        String log = String.valueOf(System.getProperties().get("standin.log"));
        assertTrue(log, log.indexOf("1130") < 0);
        leaveForge();
    }

    @Test
    public void j37b_petForgeModes() throws Exception {
        Game.run(PetJobsTest.class, "petForgeModes");
    }

    /**
     * The pet forge's other modes from the steward: 天赋栏 (mode 2) asks before it adds the talent
     * slot (1130 sub 41 -> sub 44); 技能栏符 (mode 1) takes the item picked for the pet at once
     * (1130 sub 36 -> sub 42).
     */
    public static void petForgeModes() throws Exception {
        openPetForge("天赋栏", true);
        Play.keys(Play.DOWN, Play.DOWN, Play.FIRE);
        Play.waitTop(1);
        assertEquals("确认增加天赋栏？", label(Play.screen(1), 1002));
        Play.clearRequests();
        Play.key(Play.LSK);
        assertEquals("socket 1130 [b:41, i:30001, i:30015]", head(Play.request("1130 [b:41")));
        assertNotice("天赋栏增加成功");
        leaveForge();
        GameScreen forge = openPetForge("技能栏符", true);
        Play.keys(Play.DOWN, Play.FIRE);
        Play.waitScreen(93);
        Play.key(Play.FIRE);
        Play.waitTop(75);
        assertEquals("技能栏符", label(forge, 75006));
        Play.clearRequests();
        Play.keys(Play.DOWN, Play.FIRE);
        assertEquals("socket 1130 [b:36, i:30001, i:30012]", head(Play.request("1130 [b:36")));
        assertNotice("使用成功");
        leaveForge();
    }

    /**
     * The steward's pet forge in the mode of his option; with a pet, the first of the pet list
     * chosen for it.
     */
    static GameScreen openPetForge(String option, boolean withPet) throws Exception {
        petsOnMap();
        QuestJobsTest.steward("其他", option);
        GameScreen forge = Play.waitScreen(75);
        Play.waitTop(75);
        if (withPet) {
            Play.key(Play.FIRE);
            Play.waitTop(47);
            Play.key(Play.FIRE);
            Play.waitTop(75);
        }
        return forge;
    }

    /** The server's notice (dialog 50) says this. */
    static void assertNotice(String text) throws Exception {
        Play.waitTop(50);
        String shown = text(Play.screen(50), 50001) + text(Play.screen(50), 50003);
        assertTrue(shown, shown.contains(text));
    }

    /** The map with the session's pets. */
    static void petsOnMap() throws Exception {
        Play.enterMap();
        Play.waitFor("the pets", new Play.Condition() {
            public boolean holds() {
                return GameState.monsterList != null && GameState.monsterList.size() > 0;
            }
        });
    }

    /** The right soft key until the map, then from beside the steward back to the entry tile. */
    static void leaveForge() throws Exception {
        for (int i = 0; i < 6 && Play.top() != 3; i++)
            Play.key(Play.RSK);
        Play.waitTop(3);
        int[] way = {Play.DOWN, Play.DOWN, Play.LEFT, Play.LEFT, Play.DOWN, Play.LEFT};
        for (int i = 0; i < way.length; i++) {
            Play.clearRequests();
            Play.key(way[i]);
            Play.request("1005 [i:20001");
        }
    }
}
