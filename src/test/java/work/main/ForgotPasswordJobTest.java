/*
 * Runs the login screen's forgot-password action and checks where the game went; Leaving.listen
 * comes after Game.start, before the script runs and Leaving.assertLeftFor checks the page.
 */
package work.main;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Game;
import testsupport.Play;

/** Job 5: 忘记密码 on the login screen opens the password page and ends the game. */
public class ForgotPasswordJobTest {

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
        Leaving.listen();
    }

    @AfterClass
    public static void stop() {
        Game.stop();
    }

    @Test
    public void forgotPassword() throws Exception {
        Game.run(ForgotPasswordJobTest.class, "forgotPasswordScript");
        Leaving.assertLeftFor("http://forum.example/wap/index.php?action=getpwd");
    }

    public static void forgotPasswordScript() throws Exception {
        Play.titleRow(0);
        Play.key(Play.FIRE);
        Play.waitTop(2);
        // Focus is set directly on widget 2007, not reached by keys, so the next FIRE acts on it.
        Play.screen(2).setCurrentId(2007);
        Play.key(Play.FIRE);
    }
}
