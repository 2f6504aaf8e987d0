package work.widget;

import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Emulator;
import work.constants.GameText;

/**
 * Windows pushed on ScreenStack from layouts written here in the format ScreenStack.loadScreen and
 * Widget.loadFrom read. The static methods run in the emulator (Emulator.call) and describe what
 * they find.
 */
public class GameScreenTest {

	@BeforeClass
	public static void writeLayouts() throws Exception {
		// Where the emulator's loader finds /res/ files besides the game's own.
		File ui = new File(new File(GameScreenTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "res/ui");
		ui.mkdirs();
		// Rows are {k, up, down, left, right, x, y}: label id*1000+k; an action byte names the
		// neighbour's k, -1 none.
		write(ui, 140, new int[][] {{1, -1, -1, -1, -1, 10, 20}, {2, -1, -1, -1, -1, 10, 60}});
		write(ui, 141, new int[][] {{1, -1, -1, -1, 2, 10, 20}, {2, -1, 3, 1, -1, 80, 20}, {3, 2, -1, -1, -1, 80, 60}});
		write(ui, 142, new int[][] {{1, -1, -1, -1, -1, 10, 20}});
		write(ui, 143, new int[][] {{1, -1, -1, -1, -1, 10, 20}});
		// The sizes the canvas sets when it is shown.
		Class display = Emulator.load("work.main.Display");
		display.getField("screenWidth").setInt(null, 240);
		display.getField("screenHeight").setInt(null, 320);
		display.getField("width").setInt(null, 240);
		display.getField("height").setInt(null, 320);
	}

	@Test
	public void layoutGivesWidgetsTheirIdsAndPlaces() throws Exception {
		assertEquals("140000 focus 140001: 140001 at 10,20 60x16, 140002 at 10,60 60x16, 140003 none",
				Emulator.call(GameScreenTest.class, "describe", 140, new int[] {140001, 140002, 140003}));
	}

	@Test
	public void focusFollowsTheNeighbourOffsets() throws Exception {
		// keyCodes[2], [3], [4], [5] read the up, down, left, right bytes; 141003 has no right.
		assertEquals("141001 141002 141003 141003 141002 141001",
				Emulator.call(GameScreenTest.class, "walk", 141, new int[] {5, 3, 5, 2, 4}));
	}

	@Test
	public void pushFindAndCloseKeepTheStackOrder() throws Exception {
		assertEquals("top 143, 142 found, 142 pushed again is the same, top 142, closed 142 gone, top 143",
				Emulator.call(GameScreenTest.class, "order"));
	}

	public static String describe(int id, int[] codes) {
		GameScreen screen = ScreenStack.getInstance().pushScreen(id, (byte) 3, new GameScreen(0, 0, 0, -1));
		StringBuffer found = new StringBuffer().append(screen.code).append(" focus ").append(screen.currentId).append(':');
		for (int i = 0; i < codes.length; i++) {
			Widget widget = screen.getWidget(codes[i]);
			found.append(i == 0 ? " " : ", ").append(codes[i]);
			if (widget == null) {
				found.append(" none");
			} else {
				found.append(" at ").append(widget.posX).append(',').append(widget.posY).append(' ').append(widget.width).append('x').append(widget.height);
			}
		}
		ScreenStack.getInstance().dismissScreen(id);
		return found.toString();
	}

	public static String walk(int id, int[] keys) {
		GameScreen screen = ScreenStack.getInstance().pushScreen(id, (byte) 3, new GameScreen(0, 0, 0, -1));
		StringBuffer focus = new StringBuffer().append(screen.currentId);
		for (int i = 0; i < keys.length; i++) {
			screen.onKey(GameText.keyCodes[keys[i]], GameText.keyCodes[keys[i]], -1, -1);
			focus.append(' ').append(screen.currentId);
		}
		ScreenStack.getInstance().dismissScreen(id);
		return focus.toString();
	}

	public static String order() {
		ScreenStack stack = ScreenStack.getInstance();
		GameScreen first = stack.pushScreen(142, (byte) 3, new GameScreen(0, 0, 0, -1));
		stack.pushScreen(143, (byte) 3, new GameScreen(0, 0, 0, -1));
		StringBuffer seen = new StringBuffer("top ").append(stack.getTopScreenId());
		seen.append(stack.findScreen(142) == first ? ", 142 found" : ", 142 not found");
		seen.append(stack.pushScreen(142, (byte) 3, new GameScreen(0, 0, 0, -1)) == first ? ", 142 pushed again is the same" : ", 142 reloaded");
		seen.append(", top ").append(stack.getTopScreenId());
		stack.dismissScreen(142);
		seen.append(stack.findScreen(142) == null ? ", closed 142 gone" : ", closed 142 still there");
		seen.append(", top ").append(stack.getTopScreenId());
		stack.dismissScreen(143);
		return seen.toString();
	}

	/**
	 * A 240x320 window with code id*1000, the first label focused, and per row a shown 60x16 label
	 * "ok". Header: int code, byte type, the widget block (4 action bytes, x, y, width, height as
	 * shorts, int colour, flag byte), then the current, and two more, offsets and the widget count.
	 */
	private static void write(File ui, int id, int[][] labels) throws IOException {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(ui, id + ".ui")));
		out.writeInt(id * 1000);
		out.writeByte(0);
		block(out, -1, -1, -1, -1, 0, 0, 240, 320, 0);
		out.writeByte(1);
		out.writeByte(1);
		out.writeByte(1);
		out.writeByte(labels.length);
		for (int i = 0; i < labels.length; i++) {
			int[] l = labels[i];
			out.writeInt(id * 1000 + l[0]);
			out.writeByte(2);
			// Flag 0x08 shows the label.
			block(out, l[1], l[2], l[3], l[4], l[5], l[6], 60, 16, 0x08);
			out.writeUTF("ok");
			out.writeInt(0);
			out.writeByte(0);
			out.writeByte(0);
		}
		out.close();
	}

	private static void block(DataOutputStream out, int up, int down, int left, int right, int x, int y, int w, int h, int flags) throws IOException {
		out.writeByte(up);
		out.writeByte(down);
		out.writeByte(left);
		out.writeByte(right);
		out.writeShort(x);
		out.writeShort(y);
		out.writeShort(w);
		out.writeShort(h);
		out.writeInt(0);
		out.writeByte(flags);
	}
}
