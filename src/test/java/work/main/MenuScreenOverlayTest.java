package work.main;

import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import testsupport.Emulator;

/**
 * The map overlay kept by MenuScreen: reset drops what an earlier session left, and refresh puts
 * the battle message on the bar BattleScreen paints.
 */
public class MenuScreenOverlayTest {

    /** Runs in the emulator. */
    public static boolean resetDropsEarlierState() {
        MenuScreen menu = new MenuScreen();
        menu.messageQueue = new Vector();
        menu.messageQueue.addElement("notice");
        menu.killInfoActive = true;
        menu.countdownActive = true;
        menu.reset();
        return menu.messageQueue == null && !menu.killInfoActive && !menu.countdownActive;
    }

    /** Runs in the emulator. */
    public static boolean refreshShowsOnlyTheCurrentMessage() {
        MenuScreen menu = new MenuScreen();
        menu.labels = new String[] {"", "hit"};
        menu.refresh();
        boolean shown = menu.infoBox.getTotalHeight() > 0 && menu.infoBox.posY == Display.screenHeight - 24;
        menu.labels = null;
        menu.refresh();
        return shown && menu.infoBox.getTotalHeight() == 0;
    }

    @Test
    public void resetDropsTheQueueAndTheTournamentBox() throws Exception {
        assertTrue(((Boolean) Emulator.call(MenuScreenOverlayTest.class, "resetDropsEarlierState")).booleanValue());
    }

    @Test
    public void refreshShowsTheBattleMessageUntilItIsCleared() throws Exception {
        assertTrue(((Boolean) Emulator.call(MenuScreenOverlayTest.class, "refreshShowsOnlyTheCurrentMessage")).booleanValue());
    }
}
