package work.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator the way org.microemu.app.Headless does, in this JVM: the game
 * classes are loaded from target/classes by the emulator's MIDlet class loader (as with
 * --appclasspath), which is the loader that serves the game's /res/ files. The game's classes are
 * therefore reached by reflection through that loader, not through the test's own class path.
 */
public class MyMidletStartTest {

	@Test(timeout = 120000)
	public void splashFadesIntoTitleMenu() throws Exception {
		System.setProperty("java.awt.headless", "true");
		String classes = new File("target/classes").getAbsolutePath();
		Headless.main(new String[] {"--appclasspath", classes, "--resizableDevice", "240", "320", "work.main.MyMidlet"});

		MIDlet midlet = null;
		while (midlet == null) {
			midlet = MIDletBridge.getCurrentMIDlet();
			Thread.sleep(100);
		}
		ClassLoader loader = midlet.getClass().getClassLoader();
		assertEquals("work.main.MyMidlet", midlet.getClass().getName());
		assertTrue("the game must come from the MIDlet class loader", loader != MyMidletStartTest.class.getClassLoader());

		try {
			// The splash plays about 14 s (210 frames of 65 ms), then leaves the title menu.
			Class controller = Class.forName("work.main.GameController", true, loader);
			while (controller.getField("splashActive").getBoolean(null)) {
				Thread.sleep(200);
			}
			Thread.sleep(500);

			Class stackClass = Class.forName("work.widget.ScreenStack", true, loader);
			Object stack = stackClass.getMethod("getInstance", new Class[0]).invoke(null, new Object[0]);
			Method topId = stackClass.getMethod("getTopScreenId", new Class[0]);
			assertEquals(new Integer(109), topId.invoke(stack, new Object[0]));

			Object title = stackClass.getMethod("findScreen", new Class[] {int.class}).invoke(stack, new Object[] {new Integer(109)});
			assertNotNull(title);
			Object menu = title.getClass().getMethod("getWidget", new Class[] {int.class}).invoke(title, new Object[] {new Integer(109002)});
			assertNotNull("the title menu grid 109002", menu);
			assertEquals("work.widget.GridView", menu.getClass().getName());

			// A user's key, as the canvas gets it: FIRE on the first entry (the cursor starts on
			// the middle cell of row 0, the selectable one) leaves the title menu for login screen 2. The loop
			// takes one key per frame. (Few reflective calls: after a number of them the JVM makes accessor
			// classes, which the MIDlet class loader cannot define.)
			short[] keys = (short[]) Class.forName("work.constants.GameText", true, loader).getField("keyCodes").get(null);
			Class canvasClass = Class.forName("work.main.Display", true, loader);
			Object canvas = canvasClass.getMethod("getInstance", new Class[0]).invoke(null, new Object[0]);
			Method press = canvasClass.getDeclaredMethod("keyPressed", new Class[] {int.class});
			press.setAccessible(true);
			press.invoke(canvas, new Object[] {new Integer(keys[6])});
			Thread.sleep(1500);
			assertEquals(new Integer(2), topId.invoke(stack, new Object[0]));
			assertNull("row 0 dismisses the title menu", stackClass.getMethod("findScreen", new Class[] {int.class}).invoke(stack, new Object[] {new Integer(109)}));
		}
		finally {
			// Ends the game loop; without --quit the emulator does not end the JVM.
			midlet.getClass().getMethod("exit", new Class[] {boolean.class}).invoke(midlet, new Object[] {Boolean.TRUE});
		}
	}
}
