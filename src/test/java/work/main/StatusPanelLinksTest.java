package work.main;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testsupport.Emulator;

/**
 * The status panel, the item picker and the menu screen each ask for the others while they are
 * being built; every one of them must still exist once and point at the others.
 */
public class StatusPanelLinksTest {

    /** Runs in the emulator: builds the menu screen first, which asks for its owner panel. */
    public static boolean linksAgree() {
        // The screen size the canvas sets at start; the map view is built from it.
        Display.screenWidth = Display.width = 240;
        Display.screenHeight = Display.height = 320;
        MenuScreen menu = MenuScreen.getInstance();
        StatusPanel panel = StatusPanel.getInstance();
        PetMenuScreen picker = PetMenuScreen.getInstance();
        return menu.owner == panel && panel.chooser == menu && panel.menuScreen == menu
                && panel.controller == picker && picker.screenView == panel
                && panel.inputState == GameController.getInstance();
    }

    @Test
    public void eachPanelIsBuiltOnceAndLinkedToTheOthers() throws Exception {
        assertTrue(((Boolean) Emulator.call(StatusPanelLinksTest.class, "linksAgree")).booleanValue());
    }
}
