package work.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.ui.Value;
import testsupport.Game;
import testsupport.Play;
import work.entity.GameState;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.TextField2;

/**
 * Jobs of the start and the account, up to the map, as a user runs them one
 * after the other in one program: title menu, registration, guest registration, network type,
 * log in, server list, create, delete and select a role, the loading screen into the map.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    @AfterClass
    public static void stop() {
        Game.stop();
    }

    @Test
    public void a_titleMenu() throws Exception {
        Game.run(AccountJobsTest.class, "titleMenu");
    }

    @Test
    public void b_registerAccount() throws Exception {
        Game.run(AccountJobsTest.class, "registerAccount");
    }

    @Test
    public void c_guestRegistration() throws Exception {
        Game.run(AccountJobsTest.class, "guestRegistration");
    }

    @Test
    public void d_networkType() throws Exception {
        Game.run(AccountJobsTest.class, "networkType");
    }

    @Test
    public void e_loginRefusesBadFields() throws Exception {
        Game.run(AccountJobsTest.class, "loginRefusesBadFields");
    }

    @Test
    public void f_logInAndPickServer() throws Exception {
        Game.run(AccountJobsTest.class, "logInAndPickServer");
    }

    @Test
    public void g_createRole() throws Exception {
        Game.run(AccountJobsTest.class, "createRole");
    }

    @Test
    public void h_deleteRole() throws Exception {
        Game.run(AccountJobsTest.class, "deleteRole");
    }

    @Test
    public void i_enterWithRole() throws Exception {
        Game.run(AccountJobsTest.class, "enterWithRole");
    }

    @Test
    public void j_upgradeGuestInGame() throws Exception {
        Game.run(AccountJobsTest.class, "upgradeGuestInGame");
    }

    /** Entries show at once, the cursor is on the first; help and registration open and go back. */
    public static void titleMenu() throws Exception {
        GridView grid = (GridView) Play.screen(109).getWidget(109002);
        assertEquals(1, grid.getCursor());
        for (int row = 0; row < 5; row++)
            assertNotNull("title entry " + row, grid.getCell(row * 3 + 1));
        Play.titleRow(3);
        Play.key(Play.FIRE);
        Play.waitTop(110);
        Play.key(Play.RSK);
        Play.waitTop(109);
        Play.titleRow(1);
        Play.key(Play.FIRE);
        // The official site: the prompt comes; its answer leaves the game (OfficialSiteJobTest).
        Play.waitTop(1);
        Play.key(Play.RSK);
        Play.waitTop(109);
    }

    /** Title row 2, the three fields, the left soft key: 1055 sub 0, then the login form holds the account. */
    public static void registerAccount() throws Exception {
        Play.titleRow(2);
        Play.key(Play.FIRE);
        Play.waitTop(114);
        final GameScreen form = Play.screen(114);
        // An empty field is refused with a message, and gets the focus.
        Play.key(Play.LSK);
        Play.waitTop(50);
        assertEquals(114007, form.currentId);
        waitGone(50);
        Play.key(Play.FIRE);
        Play.text("newacc");
        Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        Play.text("pw22");
        Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        Play.text("spw33");
        Play.key(Play.LSK);
        Play.request("1055 [b:0, \"newacc\", \"pw22\", \"spw33\"");
        Play.waitFor("the login form with the new account", new Play.Condition() {
            public boolean holds() {
                return Play.screen(2) != null && text(2015).equals("newacc") && text(2016).equals("pw22");
            }
        });
        waitGone(50);
    }

    /** Login widget 2011: 1055 sub 2, and the guest's account and password fill the form. */
    public static void guestRegistration() throws Exception {
        Play.waitTop(2);
        Play.screen(2).setCurrentId(2011);
        Play.key(Play.FIRE);
        Play.request("1055 [b:2");
        Play.waitFor("the guest account in the login form", new Play.Condition() {
            public boolean holds() {
                return text(2015).equals("guest01") && text(2016).equals("pw0001") && Play.screen(2).getWidget(2099) == null;
            }
        });
        Play.waitTop(50);
        Play.key(Play.FIRE);
        Play.waitTop(2);
    }

    /** Login widget 2009: the pop-up of CMWAP and CMNET sets the way to the account server. */
    public static void networkType() throws Exception {
        Play.screen(2).setCurrentId(2009);
        Play.key(Play.FIRE);
        Play.waitTop(28);
        Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        Play.waitTop(2);
        assertTrue("CMNET", GameController.proxyMode);
        Play.key(Play.FIRE);
        Play.waitTop(28);
        Play.key(Play.FIRE);
        Play.waitTop(2);
        assertFalse("CMWAP", GameController.proxyMode);
    }

    /** An empty or non-alphanumeric account or password is refused, its field gets the focus. */
    public static void loginRefusesBadFields() throws Exception {
        String[][] cases = {{"", "pw"}, {"a-b", "pw"}, {"acc", ""}, {"acc", "p.w"}};
        for (int i = 0; i < cases.length; i++) {
            fill(cases[i][0], cases[i][1]);
            Play.screen(2).setCurrentId(2006);
            Play.key(Play.FIRE);
            Play.waitTop(50);
            assertEquals(cases[i][0] + "/" + cases[i][1], i < 2 ? 2015 : 2016, Play.screen(2).currentId);
            assertNull(Play.screen(10));
            waitGone(50);
        }
    }

    /**
     * Log in (1077), the server list shows names and states (its 返回 goes back to the login
     * screen, from where the login comes again), a server and its line (1051), the role list.
     */
    public static void logInAndPickServer() throws Exception {
        logIn();
        Play.key(Play.RSK);
        Play.waitTop(2);
        assertNull(Play.screen(10));
        logIn();
        GridView servers = (GridView) Play.screen(10).getWidget(10016);
        assertEquals("本地", ((LabelItem) servers.getCell(0)).getText());
        assertEquals("( 良好 )", ((LabelItem) servers.getCell(1)).getText());
        assertEquals("本地二", ((LabelItem) servers.getCell(2)).getText());
        assertEquals("( 繁忙 )", ((LabelItem) servers.getCell(3)).getText());
        // The second server has three lines: the picker, then 二线 goes to the game server.
        Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        Play.waitTop(28);
        Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        Play.request("1051 [\"acc\", \"pw\", \"local2\"");
        Play.request("1052 [i:1, i:10001, b:1");
        waitRoleList();
    }

    /**
     * An empty slot, 创建人物: sect text (1602), choices (返回 goes back to the role list), name
     * (an empty one is refused, 确定 on the prompt opens its text box again), the left soft key
     * (1001), the new role.
     */
    public static void createRole() throws Exception {
        final GameScreen screen = Play.screen(10);
        Play.key(Play.RIGHT);
        for (int i = 0; i < 2; i++) {
            if (i == 1) {
                Play.key(Play.RSK);
                waitRoleList();
            }
            Play.key(Play.FIRE);
            Play.waitTop(28);
            Play.key(Play.FIRE);
            Play.request("1602 [b:1, i:1]");
        }
        Play.waitFor("the class text", new Play.Condition() {
            public boolean holds() {
                return MenuScreen.getInstance().witList != null;
            }
        });
        assertEquals(10006, screen.currentId);
        GridView choices = (GridView) screen.getWidget(10007);
        String[] first = {"无双城", "人族", "男", "野猪"};
        for (int row = 0; row < 4; row++)
            assertEquals(first[row], ((LabelItem) choices.getCell(row * 3 + 1)).getText());
        Play.key(Play.DOWN);
        Play.key(Play.RIGHT);
        Play.request("1602 [b:1, i:2]");
        assertEquals("影舞门", ((LabelItem) choices.getCell(1)).getText());
        Play.keys(Play.DOWN, Play.DOWN, Play.RIGHT, Play.UP, Play.UP, Play.UP);
        assertEquals("女", ((LabelItem) choices.getCell(7)).getText());
        Play.key(Play.LSK);
        Play.waitTop(1);
        Play.key(Play.FIRE);
        Play.text("hero");
        assertEquals("hero", ((TextField2) screen.getWidget(10006)).takeText().toString());
        Play.key(Play.LSK);
        Play.request("1001 [\"hero\", i:5, b:21, b:21");
        waitRoleList();
        // The new role in slot 1 as typed and chosen: name, level, sect, race, gender.
        final GridView info = (GridView) screen.getWidget(10026);
        Play.waitFor("the new role in slot 1", new Play.Condition() {
            public boolean holds() {
                String s = "";
                for (int i = 1; i < 10; i += 2)
                    s += ((LabelItem) info.getCell(i)).getText() + " ";
                return s.equals("hero 1 影舞门 人族 女 ");
            }
        });
    }

    /** 删除人物 on the role of slot 0, confirmed: 1081 [id, 1]; the answer empties the slot. */
    public static void deleteRole() throws Exception {
        Play.key(Play.LEFT);
        assertEquals(0, ((GridView) Play.screen(10).getWidget(10024)).getCursor());
        Play.key(Play.FIRE);
        Play.waitTop(28);
        Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        Play.waitTop(1);
        Play.key(Play.FIRE);
        Play.request("1081 [i:20001, b:1]");
        Play.waitFor("slot 0 emptied", new Play.Condition() {
            public boolean holds() {
                return role(0)[2].intValue() == 0;
            }
        });
        assertEquals("the role of slot 1 stays", 20002, role(1)[0].intValue());
        // "角色删除成功" stays until a key.
        Play.waitTop(50);
        Play.key(Play.FIRE);
    }

    /** 登入 on the role of slot 1: 1081, the player record, the loading screen, the map. */
    public static void enterWithRole() throws Exception {
        waitGone(50);
        Play.key(Play.RIGHT);
        assertEquals(1, ((GridView) Play.screen(10).getWidget(10024)).getCursor());
        Play.key(Play.FIRE);
        Play.waitTop(28);
        Play.key(Play.FIRE);
        Play.request("1081 [i:20002]");
        Play.waitFor("the loading screen or the map", new Play.Condition() {
            public boolean holds() {
                return Play.screen(61) != null || Play.top() == 3;
            }
        });
        Play.request("1009 [s:137");
        Play.waitTop(3);
        assertNull(Play.screen(10));
        assertEquals("新人", GameState.player.attributes.elementAt(4).toString());
    }

    /**
     * A guest registers in the game: 系统服务 of the main menu starts with 游客注册 for a guest
     * (player value 41 = 1); the form (slot 0 = 1) goes out on the game socket, and the answer
     * 2101 ACCOK ends the game session for the login screen.
     */
    public static void upgradeGuestInGame() throws Exception {
        Play.key(Play.LSK);
        final GameScreen map = Play.screen(3);
        Play.waitFor("the main menu", new Play.Condition() {
            public boolean holds() {
                return map.getWidget(3001).isLocked();
            }
        });
        Play.keys(Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN);
        Play.key(Play.FIRE);
        Play.waitTop(28);
        Play.key(Play.FIRE);
        Play.waitTop(114);
        assertEquals(1, Play.screen(114).getSlot(0).intValue());
        Play.key(Play.FIRE);
        Play.text("guest02");
        Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        Play.text("pw33");
        Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        Play.text("spw44");
        Play.clearRequests();
        Play.key(Play.LSK);
        assertTrue(Play.request("1055 [b:0, \"guest02\", \"pw33\", \"spw44\"").startsWith("socket "));
        Play.waitFor("the login screen instead of the map", new Play.Condition() {
            public boolean holds() {
                return Play.screen(2) != null && Play.screen(3) == null && Play.top() == 50;
            }
        });
    }

    static String text(int code) {
        return ((TextField2) Play.screen(2).getWidget(code)).takeText().toString();
    }

    static Value[] role(int slot) {
        return (Value[]) PetMenuScreen.getInstance().slotsF.elementAt(slot);
    }

    /** Types account and password into the login form through its text boxes. */
    static void fill(String account, String password) throws Exception {
        GameScreen login = Play.screen(2);
        login.setCurrentId(2015);
        Play.key(Play.FIRE);
        Play.text(account);
        login.setCurrentId(2016);
        Play.key(Play.FIRE);
        Play.text(password);
    }

    /** Account and password, 登录: 1077 and the server list with its entries. */
    static void logIn() throws Exception {
        fill("acc", "pw");
        Play.clearRequests();
        Play.screen(2).setCurrentId(2006);
        Play.key(Play.FIRE);
        Play.request("1077");
        Play.waitFor("the server list", new Play.Condition() {
            public boolean holds() {
                return ((GridView) Play.screen(10).getWidget(10016)).getCell(1) != null;
            }
        });
    }

    static void waitRoleList() throws Exception {
        Play.waitFor("the role list", new Play.Condition() {
            public boolean holds() {
                return Play.top() == 10 && Play.screen(10).currentId == 10024;
            }
        });
    }

    static void waitGone(final int id) throws Exception {
        Play.waitFor("screen " + id + " closed", new Play.Condition() {
            public boolean holds() {
                return Play.screen(id) == null;
            }
        });
    }
}
