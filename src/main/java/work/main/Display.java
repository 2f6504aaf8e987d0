package work.main;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import app.ui.UiUtil;

import work.constants.GameText;
import work.entity.GameState;
import work.entity.TileMap;
import work.widget.GameScreen;
import work.widget.ScreenStack;

/**
 * The game canvas. It holds the screen size, the key state that ScreenStack hands to the screens
 * and the wait switch, and runs the game on its own thread: each frame takes at most one key or
 * tap, hands it (or an empty event) to the screens, runs the per-frame work and paints.
 */
public class Display extends Canvas implements Runnable {

	private static Display instance;

	public static int screenWidth;

	public static int screenHeight;

	// Other names the callers use for the screen size.
	public static int width, height;

	/**
	 * Set when units or tiles of the map changed; the next frame rebuilds the map's draw list.
	 */
	public static boolean dirty;

	/**
	 * A number key ('0' to '9') being handed to the screens in this frame, 0 otherwise. With it,
	 * ScreenStack hands the screens pressedKey and pressedAction instead of its own arguments, so
	 * a screen that rewrites those two during the pass changes the key the screens below get.
	 */
	public static int pendingKey;

	public static short pressedKey;

	public static short pressedAction;

	/**
	 * Loading progress of screen 61, 0 to 100.
	 */
	public static int progress;

	/**
	 * The wait switch: on while a request waits for its reply (or a boss effect plays). Keys and
	 * taps that come meanwhile are dropped; the frames go on.
	 */
	public static boolean blocked;

	// The game only writes these (busyDelay = 100 when the login screen comes back, the scroll
	// values back to 0); nothing reads them.
	public static int busyDelay;

	public static int scrollTop;

	public int scrollX;

	public int scrollY;

	// Frame length in ms, the pace the splash keeps (drawSplash sleeps 65 ms per frame).
	private static final int FRAME_TIME = 65;

	private static volatile boolean paused;

	private volatile boolean running;

	// Keys and taps from the system thread, one taken per frame: {key, x, y}, key 0 for a tap.
	private final Vector input = new Vector();

	public Display() {
		instance = this;
		setFullScreenMode(true);
		screenWidth = width = getWidth();
		screenHeight = height = getHeight();
	}

	public static Display getInstance() {
		return instance;
	}

	/**
	 * The canvas, to show again after the text entry form.
	 */
	public static Displayable getScreen() {
		return instance;
	}

	/**
	 * Stops the frames until the canvas is shown again.
	 */
	public static void pause() {
		paused = true;
	}

	/**
	 * Turns the wait switch on before a request and off when its reply is handled. The second
	 * argument is true only right after a connection is started (log in, server choice) and
	 * changes nothing here.
	 */
	public static void setBusy(boolean busy, boolean connecting) {
		blocked = busy;
	}

	// Other names the callers use for setBusy.

	public static void setLoading(boolean busy, boolean connecting) {
		setBusy(busy, connecting);
	}

	public static void setWaiting(boolean busy, boolean connecting) {
		setBusy(busy, connecting);
	}

	/**
	 * Back to the idle input state: no key, nothing queued, the wait switch off.
	 */
	public static void reset() {
		pendingKey = 0;
		pressedKey = 0;
		pressedAction = 0;
		blocked = false;
		synchronized (instance.input) {
			instance.input.removeAllElements();
		}
	}

	public final void setProgress(int value) {
		progress = value;
	}

	public final void stepProgress(int step) {
		progress += step;
	}

	/**
	 * The start, in the order the game needs it: the screen stack, the controller (it reads
	 * client.o, and an empty one exits), its packet handlers, the game state, the saved settings,
	 * then the title menu 109, which the splash paints while it fades out. Returns false when the
	 * game exited on the way.
	 */
	public final boolean start() {
		running = true;
		ScreenStack.getInstance();
		GameController.getInstance();
		if (!running) {
			return false;
		}
		GameController.getInstance().initHandlers();
		GameState.initState();
		PetMenuScreen.loadSystemSettings();
		ScreenStack.getInstance().pushScreen(109, (byte) 3, new GameScreen(0, 0, 0, -1));
		new Thread(this).start();
		return true;
	}

	public final void stop() {
		running = false;
	}

	public final void run() {
		long last = System.currentTimeMillis();
		while (running) {
			long now = System.currentTimeMillis();
			if (!paused) {
				// The splash only paints; the screens start once it has faded into 109.
				if (!GameController.splashActive) {
					tick((int) (now - last));
				}
				repaint();
				serviceRepaints();
			}
			last = now;
			long spent = System.currentTimeMillis() - now;
			try {
				Thread.sleep(spent < FRAME_TIME ? FRAME_TIME - spent : 1);
			}
			catch (InterruptedException e) {
			}
		}
	}

	private void tick(int elapsed) {
		try {
			ScreenStack stack = ScreenStack.getInstance();
			GameController controller = GameController.getInstance();
			controller.flushQueue();
			int key = 0;
			int action = 0;
			int x = -1;
			int y = -1;
			int[] event = null;
			synchronized (input) {
				if (input.size() > 0) {
					event = (int[]) input.elementAt(0);
					input.removeElementAt(0);
				}
			}
			if (event != null && !blocked) {
				if (event[0] == 0) {
					x = event[1];
					y = event[2];
				}
				else if (event[0] >= GameText.keyCodes[9] && event[0] <= GameText.keyCodes[18]) {
					pendingKey = event[0];
					pressedKey = (short) event[0];
					pressedAction = actionOf(event[0]);
					key = pressedKey;
					action = pressedAction;
				}
				else {
					key = event[0];
					action = event[0];
				}
			}
			// Only a key that comes while screen 50 is already up may close it.
			int dialogKey = stack.findScreen(50) != null ? action : 0;
			// Every frame reaches the screens, with or without an event.
			stack.handlePointer(key, action, x, y);
			pendingKey = 0;
			pressedKey = 0;
			pressedAction = 0;
			GameController.updateMovingObjects();
			GameController.updateEffects();
			boolean onMap = stack.findScreen(3) != null;
			if (dirty) {
				dirty = false;
				if (onMap) {
					TileMap.getInstance().refreshVisible();
				}
			}
			if (onMap) {
				TileMap.getInstance().tickItems(elapsed);
			}
			controller.sendPendingUpdate();
			MenuScreen menu = MenuScreen.getInstance();
			menu.updateCountdown();
			menu.updateMessageQueue();
			tickScreen(stack, 50, dialogKey);
			tickScreen(stack, 61, 0);
			tickScreen(stack, 65, 0);
			tickScreen(stack, 91, 0);
			tickScreen(stack, 113, 0);
			tickScreen(stack, 51, 0);
		}
		catch (Exception e) {
		}
	}

	/**
	 * The per-frame work of one screen that nothing else runs; a failure skips only that part.
	 */
	private static void tickScreen(ScreenStack stack, int id, int key) {
		GameScreen screen = stack.findScreen(id);
		if (screen == null) {
			return;
		}
		try {
			switch (id) {
			case 50:
				// Screen 50 closes on its timer, or on a key when its style asks for that.
				StatusPanel.getInstance().tickTimers(key, screen);
				break;
			case 61:
				MenuScreen.getInstance().finishPending(screen);
				break;
			case 65:
				MenuScreen.getInstance().updateCountdown(screen);
				break;
			case 91:
				MenuScreen.getInstance().updateTimer(screen);
				break;
			case 113:
				PetMenuScreen.getInstance().tickCountdown(screen);
				break;
			case 51:
				// 合成: how many the bag holds, the chance and the rounds done.
				StatusPanel.getInstance().refreshTargetInfo(screen);
				break;
			default:
				break;
			}
		}
		catch (Exception e) {
		}
	}

	// The number keys 4, 6, 2, 8 and 5 also act as LEFT, RIGHT, UP, DOWN and FIRE.
	private static short actionOf(int key) {
		if (key == GameText.keyCodes[13]) {
			return GameText.keyCodes[2];
		}
		if (key == GameText.keyCodes[15]) {
			return GameText.keyCodes[3];
		}
		if (key == GameText.keyCodes[11]) {
			return GameText.keyCodes[4];
		}
		if (key == GameText.keyCodes[17]) {
			return GameText.keyCodes[5];
		}
		if (key == GameText.keyCodes[14]) {
			return GameText.keyCodes[6];
		}
		return (short) key;
	}

	protected final void paint(Graphics g) {
		if (GameController.splashActive) {
			GameController.drawSplash(g);
			return;
		}
		ScreenStack stack = ScreenStack.getInstance();
		boolean onMap = stack.findScreen(3) != null;
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// The clouds of the title menu move behind it.
		paintPart(g, 109, stack.findScreen(109));
		if (onMap) {
			paintPart(g, 3, null);
		}
		stack.paint(g);
		g.setClip(0, 0, screenWidth, screenHeight);
		if (stack.getTopScreenId() == 46) {
			paintPart(g, 46, null);
		}
		if (stack.getTopScreenId() == 10) {
			// The class text scrolling in its window while a character is created.
			paintPart(g, 10, stack.findScreen(10));
		}
		if (stack.getTopScreenId() == 125) {
			// The bars of the life attributes, in the empty cells of grid 125002.
			paintPart(g, 125, null);
		}
		if (onMap) {
			paintPart(g, 4, null);
		}
		paintPart(g, 0, null);
	}

	/**
	 * The painting that nothing else does, in parts; a failure skips only that part. 109: the
	 * title clouds, 3: the map under the screens, 10: the class text, 125: the attribute bars,
	 * 46: the mini map's markers (StatusPanel.startMove), 4: the map overlays (arena countdown,
	 * queue box), 0: the message banner and the detail view over everything.
	 */
	private static void paintPart(Graphics g, int part, GameScreen screen) {
		try {
			switch (part) {
			case 109:
				if (screen != null) {
					MenuScreen.drawScrollingBackground(g, screen);
				}
				break;
			case 3:
				TileMap.getInstance().paint(g);
				break;
			case 10:
				MenuScreen.getInstance().paintScrollText(g, screen);
				break;
			case 125:
				StatusPanel.getInstance().paintBars(g);
				break;
			case 46:
				// The route's arrows (1144; StatusPanel builds them as the cursor moves) under the markers.
				UiUtil.fillPolygons(g, StatusPanel.getInstance().arrowHeads, GameText.colorPalette[6]);
				UiUtil.drawPathMarkers(g, StatusPanel.getInstance().queue, 46);
				break;
			case 4:
				MenuScreen.getInstance().paintCountdown(g);
				g.setClip(0, 0, screenWidth, screenHeight);
				StatusPanel.getInstance().drawQueueStatus(g);
				break;
			default:
				MenuScreen.getInstance().paintPanels(g);
				MenuScreen.getInstance().paintDetails(g);
				break;
			}
		}
		catch (Exception e) {
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	protected final void keyPressed(int keyCode) {
		addInput(keyCode, -1, -1);
	}

	protected final void keyRepeated(int keyCode) {
		addInput(keyCode, -1, -1);
	}

	protected final void pointerPressed(int x, int y) {
		addInput(0, x, y);
	}

	private void addInput(int key, int x, int y) {
		// Nothing reaches the screens while the splash plays.
		if (GameController.splashActive) {
			return;
		}
		synchronized (input) {
			input.addElement(new int[] {key, x, y});
		}
	}

	protected final void showNotify() {
		paused = false;
	}

	protected final void sizeChanged(int w, int h) {
		screenWidth = width = w;
		screenHeight = height = h;
	}
}
