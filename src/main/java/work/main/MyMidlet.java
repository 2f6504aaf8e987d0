package work.main;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It is set as instance before anything else runs, because the controller may
 * already exit while it reads its configuration.
 */
public final class MyMidlet extends MIDlet {

	public static MyMidlet instance;

	/**
	 * Download address of a newer client, from the server's wrong-version packet.
	 */
	public String updateUrl;

	private Display canvas;

	public MyMidlet() {
		instance = this;
	}

	protected final void startApp() {
		if (canvas == null) {
			canvas = new Display();
			if (!canvas.start()) {
				return;
			}
		}
		setCurrent(canvas);
	}

	protected final void pauseApp() {
		Display.pause();
	}

	protected final void destroyApp(boolean unconditional) {
		if (canvas != null) {
			canvas.stop();
		}
	}

	/**
	 * Leaves the application.
	 */
	public final void exit(boolean unconditional) {
		destroyApp(unconditional);
		notifyDestroyed();
	}

	/**
	 * Shows the game canvas or the text entry form.
	 */
	public static void setCurrent(Displayable displayable) {
		javax.microedition.lcdui.Display.getDisplay(instance).setCurrent(displayable);
	}
}
