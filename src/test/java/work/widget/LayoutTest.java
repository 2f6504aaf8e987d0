package work.widget;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;

import testsupport.Emulator;

/** Each shipped res/ui/<id>.ui loads into a screen that holds the widgets the code looks up in it. */
public class LayoutTest {

    /**
     * Runs in the emulator: loads layout id as ScreenStack does when the screen is pushed (without
     * entering it) and names the screen's code and the class of each widget asked for ("-" when
     * there is none).
     */
    public static String load(int id, int[] widgets) throws Exception {
        Method loadScreen = ScreenStack.class.getDeclaredMethod("loadScreen", GameScreen.class, int.class);
        loadScreen.setAccessible(true);
        GameScreen screen = (GameScreen) loadScreen.invoke(ScreenStack.getInstance(), new GameScreen(0, 0, 0, -1), id);
        StringBuffer found = new StringBuffer().append(screen.code);
        for (int i = 0; i < widgets.length; i++) {
            Widget widget = screen.getWidget(widgets[i]);
            found.append(' ').append(widget == null ? "-" : widget.getClass().getName().substring(12));
        }
        return found.toString();
    }

    private static void assertLayout(int id, int[] widgets, String classes) throws Exception {
        assertEquals(id + "000 " + classes, Emulator.call(LayoutTest.class, "load", id, widgets));
    }

    @Test
    public void layoutsHoldTheWidgetsTheCodeLooksUp() throws Exception {
        assertLayout(109, new int[] {109002, 109006}, "GridView LabelItem");
        assertLayout(2, new int[] {2015, 2016, 2006, 2007, 2008, 2009, 2010, 2011, 2019},
                "TextField2 TextField2 LabelItem LabelItem LabelItem LabelItem LabelItem LabelItem LabelItem");
        assertLayout(10, new int[] {10016, 10006, 10007, 10008, 10022, 10023, 10024, 10026},
                "GridView TextField2 GridView LabelItem LabelItem LabelItem GridView GridView");
        assertLayout(61, new int[] {61001}, "ScrollList");
        assertLayout(3, new int[] {3001, 3002, 3003, 3005, 3006, 3007, 3008, 3009, 3011, 3012},
                "ScrollList2 LabelItem LabelItem GridView GridView ScrollList2 ScrollList ScrollList2 ScrollList ScrollList");
        assertLayout(1, new int[] {1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008},
                "ScrollList LabelItem TextField2 LabelItem LabelItem ScrollList2 GridView GridView");
        assertLayout(50, new int[] {50001, 50002, 50003}, "ScrollList ScrollList ScrollList");
        assertLayout(28, new int[] {28001}, "ScrollList2");
    }
}
