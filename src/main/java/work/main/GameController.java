/*
 * Links the network layer to the game's screens through a shared instance from getInstance.
 * Incoming data goes through readState into a queue of DataInputStreams, which flushQueue passes
 * one at a time to PacketDispatcher. Outgoing traffic (the player's position, login flags, chat,
 * item and NPC actions) leaves through Network.send, PacketDispatcher or the two handlers;
 * initHandlers must create those handlers before sendToPrimary or sendToSecondary do anything.
 * Static update methods move roaming NPCs, queued movers and effects held in GameState, and drop
 * objects far from the player. The remaining statics handle server notices, route touch and key
 * events for menu 1, the nested list dialogs 28 to 30 and several screens, build lookup keys and
 * the server address, and draw the timed start-up splash.
 */
package work.main;

import app.ui.ByteValue;
import app.ui.Config;
import app.ui.IntValue;
import app.ui.PacketWriter;
import app.ui.PacketHandler;
import app.ui.Reader;
import app.ui.SecondaryHandler;
import app.ui.ShortValue;
import app.ui.StringValue;
import app.ui.UiUtil;
import app.ui.Value;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import work.battle.BattleScreen;
import work.constants.GameText;
import work.constants.Listener;
import work.constants.IntMap;
import work.constants.MarkupText;
import work.constants.Sprite;
import work.entity.BattleUnit;
import work.entity.Boss;
import work.entity.GameState;
import work.entity.Piece;
import work.entity.PhoneRecord;
import work.entity.TileMap;
import work.entity.Tower;
import work.entity.Unit;
import work.form.TextInputForm;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.ScreenStack;
import work.widget.ScrollList;
import work.widget.ScrollList2;
import work.widget.TextField2;
import work.widget.Widget;

public final class GameController implements Listener {

	/**
	 * Bit set tested by hasFlag and changed by setFlag; it starts with only the bit of value 4
	 * set.
	 */
	private int flags = 4;

	public static boolean enabled = true;

	public static boolean paused = false;

	public static boolean multiPacket = true;

	public static byte mode = 0;

	/**
	 * Becomes true when sendPendingUpdate sends the 1074 packet, so that packet is not sent again
	 * while it stays true.
	 */
	public static boolean loginSent = false;

	/**
	 * The network choice: true for CMNET, which connects straight to the connect_b.o address,
	 * false for CMWAP, through the carrier gateway GameText.messages[5].
	 */
	public static boolean proxyMode;

	public static boolean connecting;

	public static boolean connected;

	/**
	 * The "gateway" system property, when set, takes the place of the carrier gateway address, so
	 * that a local run reaches this machine on the CMWAP choice too.
	 */
	static {
		String gateway = System.getProperty("gateway");
		if (gateway != null)
			GameText.messages[5] = gateway;
	}

	/**
	 * Both handlers stay null until initHandlers runs, and until then sendToPrimary and
	 * sendToSecondary return without doing anything.
	 */
	public Config primaryHandler = null;

	public Config secondaryHandler = null;

	public boolean dirty;

	/**
	 * Set by reset and cleared at the end of sendPendingUpdate, whether or not that call sent
	 * anything.
	 */
	private boolean pending = false;

	public static long timestamp;

	/**
	 * First-in, first-out list of DataInputStreams: readState appends, and flushQueue removes from
	 * the front, dispatches and closes each one.
	 */
	private Vector queue;

	private static GameController instance;

	public static boolean splashActive = true;

	/**
	 * Splash frame counter, advanced once per drawSplash call. Because it starts at -10, the first
	 * nine calls (counter -9 to -1) paint only black; resetSplash puts it back to -10.
	 */
	private static int splashFrame = -10;

	private static Sprite splashImage = null;

	/**
	 * These layout values are computed on the first drawSplash call after a reset, together with
	 * splashImage and splashFrames, and reused until resetSplash; -1 marks them as unset.
	 */
	private static int frameWidth = -1;

	private static int frameHeight = -1;

	private static int splashX = -1;

	private static int splashY = -1;

	private static int fontHeight = -1;

	private static int titleX = -1;

	private static int titleY = -1;

	private static int subtitleX = -1;

	private static Image[] splashFrames = null;

	/**
	 * Obtains the map singleton, clears dirty, then calls TileMap.clearInstance; showStatusDialog
	 * runs this after GameState.reset(true).
	 */
	public final void refresh() {
		TileMap.getInstance();
		this.dirty = false;
		TileMap.clearInstance();
	}

	/**
	 * Created lazily on first use. The constructor reads client.o, so GameText's dimension fields
	 * are filled from it, when it can be read, before the first getInstance returns.
	 */
	public static GameController getInstance() {
		if (instance == null)
			instance = new GameController();
		return instance;
	}

	public GameController() {
		// Only the side effects are used here: GameText.referenceWidth, panelHeight and
		// fontHeight, or a midlet exit when the config is empty. The returned URL is dropped.
		loadClientConfig();
		this.queue = new Vector();
	}

	public final int getFlags() {
		return this.flags;
	}

	/**
	 * True when any bit of flag is also set in flags. With flags 4, hasFlag(6) is true and
	 * hasFlag(3) is false; a flag of 0 is never set.
	 */
	public final boolean hasFlag(int flag) {
		if ((flag & this.flags) != 0)
			return true;
		return false;
	}

	/**
	 * flag ^ 0xFFFFFFFF is the bitwise complement, so remove clears exactly the bits of flag. For
	 * example, flags 6 with setFlag(2, true) gives 4, and setFlag(1, false) then gives 5.
	 */
	public final void setFlag(int flag, boolean remove) {
		if (remove) {
			this.flags &= (flag ^ 0xFFFFFFFF);
			return;
		}
		this.flags |= flag;
	}

	/**
	 * Each handler gets this controller as its owner before PacketDispatcher is constructed with
	 * it; the dispatcher object is not kept here. Returns true in every case.
	 */
	public final boolean initHandlers() {
		this.primaryHandler = new PacketHandler();
		this.primaryHandler.owner = this;
		this.secondaryHandler = new SecondaryHandler();
		this.secondaryHandler.owner = this;
		new PacketDispatcher(this);
		return true;
	}

	/**
	 * Exceptions from the handler are printed and swallowed, so a failing send never reaches the
	 * caller; sendToSecondary swallows them without printing.
	 */
	public final void sendToPrimary(byte[] payload) {
		if (this.primaryHandler == null)
			return;
		try {
			this.primaryHandler.handle(payload);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void sendToSecondary(byte[] payload) {
		if (this.secondaryHandler == null)
			return;
		try {
			this.secondaryHandler.handle(payload);
		} catch (Exception ignored) {
		}
	}

	/**
	 * In multi-packet mode the stream carries a count byte followed by that many packets. Each
	 * packet starts with a two-byte big-endian length that includes those two bytes, so 0x00 0x05
	 * gives a 3-byte payload, which is read, parsed into its own stream and queued.
	 */
	public final void readState(DataInputStream in) throws IOException {
		if (multiPacket) {
			int packetCount = in.read();
			for (int i = 0; i < packetCount; i++) {
				int hi = in.read();
				int packetSize = (hi << 8 | in.read());
				// A length under 2 aborts with IOException; this includes the negative value
				// formed when read() reaches end of stream. Packets already queued in this call
				// stay queued.
				if (packetSize < 2)
					throw new IOException("Invalid packet size: " + packetSize);
				byte[] payload = new byte[packetSize - 2];
				PacketHandler.readPayload(in, payload);
				this.queue.addElement(PacketHandler.parse(payload));
			}
		}

		else {
			// Here the caller's stream itself is queued, and flushQueue later closes it.
			this.queue.addElement(in);
		}
	}

	/**
	 * Returns false when the queue is empty or when dispatch or close throws. In the throwing case
	 * that stream has already been removed and the rest stay queued for the next call. Otherwise
	 * the whole queue is drained in arrival order and the method returns true.
	 */
	public final boolean flushQueue() {
		try {
			if (this.queue.size() <= 0)
				return false;
			while (this.queue.size() != 0) {
				if (this.queue.elementAt(0) != null) {
					DataInputStream underneath = (DataInputStream) this.queue.elementAt(0);
					this.queue.removeElementAt(0);
					PacketDispatcher.dispatch(underneath);
					// The stream is closed right after dispatch, so PacketDispatcher must finish
					// reading it within that call.
					underneath.close();
				}
			}
			return true;
		}

		catch (Exception e) {
		}

		return false;
	}

	/**
	 * Acts only when the focused unit is a Tower. Its label and owner id go into the statics of
	 * work.main.GameScreen, which is a different class from the imported widget GameScreen, and
	 * the UI is marked busy. Category 1 opens item panel screen 7 and sends action 7. Categories
	 * 2, 3, 10, 38, 200 and 201 send a use-item request with the tower's tile. Any other category
	 * sends nothing but still returns true.
	 */
	public final boolean processCurrent() {
		if (Unit.focused != null && Unit.focused instanceof Tower) {
			work.main.GameScreen.getInstance();
			work.main.GameScreen.tileId = Unit.focused.getLabel();
			work.main.GameScreen.contextId = Unit.focused.getOwnerId();
			Tower tower = (Tower) Unit.focused;
			int level = tower.getCategory();
			Screen.setBusy(true, false);
			switch (level) {
			case 1:
				GameScreen itemPanel = ScreenStack.getInstance().pushScreen(7, (byte) 3, new GameScreen(0, 0, 0, -1));
				StatusPanel.getInstance().open(itemPanel);
				PacketDispatcher.sendAction((byte) 7, work.main.GameScreen.contextId, 0, (short) 0, (byte) 0);
				break;
			case 2:
			case 3:
			case 10:
			case 38:
			case 200:
			case 201:
				PacketDispatcher.sendUseItem(0, tower.getOwnerId(), (short) tower.sizeX, (short) tower.sizeY, (short) 0);
				break;
			default:
				break;
			}

			return true;
		}

		return false;
	}

	/**
	 * Works in two passes. First, towers of category 200 or 201 standing where isWalkable is false
	 * get a new wander target when attribute 7, the radius, is non-zero and they have no path, or
	 * have an empty path and UiUtil.randomInt(20) returns 0. Then each mover in
	 * GameState.bossQueue either advances its current step or starts its next one, and a non-empty
	 * queue forces a redraw.
	 */
	public static void updateMovingObjects() {
		int i;
		for (i = GameState.towers.size() - 1; i >= 0; i--) {
			Tower tower = (Tower) GameState.towers.elementAt(i);
			if (tower != null && (tower.getCategory() == 200 || tower.getCategory() == 201) && !TileMap.getInstance().isWalkable(tower.sizeX, tower.sizeY)) {
				int ext = tower.getAttrInt(7);
				if (ext != 0 && (tower.path == null || (tower.path.size() == 0 && UiUtil.randomInt(20) == 0))) {
					// Home and target are narrowed to byte, so these tile coordinates are taken to
					// fit in -128 to 127.
					byte origX = (byte) tower.getAttrShort(1);
					byte origY = (byte) tower.getAttrShort(2);
					// The target is the current tile shifted by randomInt(ext * 2) - ext on each
					// axis. The loop redraws until the target lies within ext of the home tile on
					// both axes and isWalkable is false there. Example: with ext 3, home (10,10)
					// and the tower at (12,10), a draw giving destX 14 is rejected because |10 -
					// 14| is 4.
					int destX = tower.sizeX + UiUtil.randomInt(ext * 2) - ext;
					int destY = tower.sizeY + UiUtil.randomInt(ext * 2) - ext;
					while (Math.abs(origY - destY) > ext || Math.abs(origX - destX) > ext || TileMap.getInstance().isWalkable(destX, destY)) {
						destX = tower.sizeX + UiUtil.randomInt(ext * 2) - ext;
						destY = tower.sizeY + UiUtil.randomInt(ext * 2) - ext;
					}
					tower.moveTo((byte) destX, (byte) destY, (byte) -1);
				}
			}
		}

		if (GameState.bossQueue.size() != 0)
			Display.dirty = true;
		for (i = 0; i < GameState.bossQueue.size(); i++) {
			Tower boss = (Tower) GameState.bossQueue.elementAt(i);
			if (boss != null)
				if (boss.stepping) {
					boss.advanceMove(false);
				} else {
					boss.continuePath();
				}
		}

	}

	/**
	 * Applies the same stepping as the bossQueue pass of updateMovingObjects to the Pieces in
	 * GameState.spawnPoints; a non-empty list forces a redraw.
	 */
	public static void updateEffects() {
		if (GameState.spawnPoints.size() != 0)
			Display.dirty = true;
		for (int i = 0; i < GameState.spawnPoints.size(); i++) {
			Piece effect = (Piece) GameState.spawnPoints.elementAt(i);
			if (effect != null) {
				if (effect.stepping) {
					effect.advanceMove(false);
				} else {
					effect.continuePath();
				}
				// A piece with an owner drags it along: after each step the owner is placed on the
				// piece's tile with the piece's facing.
				if (effect.owner != null)
					effect.owner.setLocation(effect.sizeX, effect.sizeY, effect.facing);
			}
		}

	}

	/**
	 * Marks the UI busy before sending command 3 with the record's mapX and keyAction; the
	 * remaining fields go out fixed as -2, 0, 0 and 0.
	 */
	public static void sendAction(PhoneRecord phoneRecord, int keyAction) {
		Screen.setBusy(true, false);
		PacketDispatcher.sendCommand((short) 3, phoneRecord.mapX, keyAction, (byte) -2, (short) 0, (short) 0, 0);
	}

	public final void reset() {
		this.pending = true;
	}

	/**
	 * Only clears pending until GameState.player exists. After that, it sends packet 1074 once,
	 * the first time bit 0x2 of PacketHandler.loginFlags is seen. When updateIfMoved(true) reports
	 * a move and Boss.paused is false, it sends packet 1005 (id, facing, a zero byte, tile x and
	 * y, map page index) and then drops objects now far from that tile.
	 */
	public final void sendPendingUpdate() {
		Boss player;
		if ((player = GameState.player) != null) {
			if (!loginSent && (PacketHandler.loginFlags & 0x2) != 0) {
				loginSent = true;
				PacketWriter login = new PacketWriter();
				login.setCommand(1074);
				login.writeInt(PacketHandler.loginFlags);
				sendToSecondary(login.toBytes());
			}
			if (player.updateIfMoved(true) && !Boss.paused) {
				Network.getInstance();
				Network.send(1005, new IntValue(player.getOwnerId()), new ByteValue(player.facing), new ByteValue((byte) 0), new ShortValue((short) player.sizeX), new ShortValue((short) player.sizeY), new IntValue(TileMap.getInstance().getPageIndex()));
				removeDistant(player.sizeX, player.sizeY);
			}
		}
		this.pending = false;
	}

	/**
	 * Drops monsters, and towers other than categories 200 and 201, lying more than 18 tiles from
	 * the origin on either axis. From (20,20), a monster at (39,20) is 19 away and removed, while
	 * one at (38,20) stays. One index walks both vectors; the bound comes from their starting
	 * sizes, and each access checks the current size.
	 */
	public static void removeDistant(int originX, int originY) {
		int monsterCount = GameState.monsters.size();
		int towerCount = GameState.towers.size();
		int maxIndex = (towerCount < monsterCount) ? monsterCount : towerCount;
		int i = 0;
		while (i < maxIndex) {
			boolean removed = false;
			if (i < GameState.monsters.size()) {
				Piece monster = (Piece) GameState.monsters.elementAt(i);
				if (Math.abs(originX - monster.sizeX) > 18 || Math.abs(originY - monster.sizeY) > 18) {
					GameState.monsters.removeElementAt(i);
					Display.dirty = true;
					removed = true;
				}
			}
			if (i < GameState.towers.size()) {
				Tower tower = (Tower) GameState.towers.elementAt(i);
				Tower unitCheck = tower;
				int lvl = tower.getCategory();
				if (lvl != 200 && lvl != 201 && (Math.abs(originX - unitCheck.sizeX) > 18 || Math.abs(originY - unitCheck.sizeY) > 18)) {
					GameState.towers.removeElementAt(i);
					Display.dirty = true;
					removed = true;
				}
			}
			// After a removal the index is held so that the element shifted into slot i gets
			// checked. The other vector's element at i is then checked a second time, with the
			// same result.
			if (removed)
				i--;
			i++;
		}
	}

	/**
	 * Clears the busy state first, then acts on op. Chat ops become a line on PetMenuScreen and in
	 * the main log. Other ops show timed dialogs or queue texts in GameState or MenuScreen, and
	 * 2101 handles account and role replies. Unlisted ops do nothing beyond clearing busy.
	 */
	public static void handleServerCode(short op, int gmLevel, String message, String sender, int type, int channelDropdown) {
		Screen.setBusy(false, false);
		switch (op) {
		case 1010:
		case 2000:
		case 2001:
		case 2003:
		case 2004:
		case 2009:
		case 2021:
		case 2022:
		case 2026:
		case 2110: {
			PetMenuScreen screen = PetMenuScreen.getInstance();
			short opcode = op;
			String filter = message;
			int subtype = 0;
			String channel = sender;
			// The message is ignored when the sender appears as entry[1] of any GameState.blacklist
			// entry, or when the screen already contains that name.
			if (screen.isKnownId((int) opcode) && !screen.containsName(channel)) {
				// This local shadows the static field mode and only records whether the sender is
				// blacklisted; a blacklisted sender, or a missing player, drops the message.
				boolean mode = false;
				String fc = channel;
				int count = GameState.blacklist.size();
				for (int k = 0; k < count; k++) {
					Value[] entry = (Value[]) GameState.blacklist.elementAt(k);
					if (!entry[1].toString().equals(fc))
						continue;
					mode = true;
					break;
				}
				if (!mode && GameState.player != null) {
					// map the server opcode to a chat channel index
					switch (opcode) {
					case 2000:
						opcode = 2;
						break;
					case 2001:
					case 2026:
						opcode = 1;
						break;
					case 2003:
						opcode = 4;
						break;
					case 2004:
						opcode = 3;
						break;
					case 2009:
						opcode = 5;
						break;
					case 2021:
						opcode = 0;
						break;
					case 2022:
						opcode = 6;
						break;
					default:
						break;
					}
					// A message must start with '*' and a digit; any other text gets '*' plus
					// screen.selectedIndex in front. For example, 'hello' with selectedIndex 3
					// becomes '*3hello', and its first two characters pick the template for
					// expandTemplate.
					if (!filter.startsWith("*") || filter.length() < 2 || !MarkupText.isNumber(filter.substring(1, 2)))
						filter = (new StringBuffer()).append("*").append(screen.selectedIndex).append(filter).toString();
					String str2 = screen.expandTemplate(filter.substring(0, 2), filter.toString());
					// The expanded text is stored twice, once by channel index and once keyed by
					// sender, using one form of the prefix; the main log copy uses the prefix
					// built with the last flag false. Ops 1010 and 2110 keep their raw value as
					// the channel index.
					StringBuffer str = UiUtil.appendString((StringBuffer) null, PetMenuScreen.buildPrefix(opcode, subtype, channel, GameState.player.getLabel(), false, true));
					UiUtil.appendString(str, str2);
					screen.storeEntry(opcode, str.toString(), channel);
					screen.storeEntryKeyed(channel, opcode, str.toString());
					StringBuffer msg = UiUtil.appendString((StringBuffer) null, PetMenuScreen.buildPrefix(opcode, subtype, channel, GameState.player.getLabel(), false, false));
					UiUtil.appendString(msg, str2);
					work.main.GameScreen.getInstance().appendLog(msg.toString(), false);
					MenuScreen menu = MenuScreen.getInstance();
					menu.onTickEvent(opcode);
					PetMenuScreen.addRecentEntry(10, channel, screen.historyList);
					return;
				}
			}
			break;
		}
		case 2005:
		case 2018:
		case 2104:
			// The dialog sits at two thirds of the screen height because / runs before <<: a
			// 320-pixel screen gives (320 / 3) << 1 = 212, and the dialog is shown for 3000 ms.
			ScreenStack.getInstance().showDialog("", message, 112, 0, Display.screenHeight / 3 << 1, 3000L);
			return;
		case 2011:
			// The GM text, with a '[GM]：' prefix, and its channelDropdown value are appended
			// together: the text to pendingBosses and the value to notes.
			GameState.pendingBosses.addElement((new StringBuffer()).append("[GM]：").append(message).toString());
			GameState.notes.addElement(new IntValue(channelDropdown));
			return;
		case 2023:
			// Type 22 queues the text for MenuScreen, creating its queue on first use. Type 50
			// shows a 1000 ms dialog 40 pixels above mid-screen. Any other type clears
			// MenuScreen.visible2 first and then shows the standard 3000 ms dialog.
			if (type == 22) {
				if (MenuScreen.getInstance().messageQueue == null)
					MenuScreen.getInstance().messageQueue = new Vector();
				MenuScreen.getInstance().messageQueue.addElement(message);
				return;
			}
			if (type == 50) {
				ScreenStack.getInstance().showDialog("", message, 112, 0, (Screen.height >> 1) - 40, 1000L);
				return;
			}
			MenuScreen.getInstance().visible2 = false;
			ScreenStack.getInstance().showDialog("", message, 112, 0, Display.screenHeight / 3 << 1, 3000L);
			return;
		case 2024:
			GameState.timers.addElement(message);
			return;
		case 2025:
			GameState.listeners.addElement(message);
			return;
		case 2100:
			ScreenStack.getInstance().showDialog("", message, 112, 0, Display.screenHeight / 3 << 1, 3000L);
			return;
		case 2101: {
			GameScreen chatScreen = null;
			// Only a SYSTEM sender with NEW_ROLE avoids the reset: it closes screen 61 and sets
			// screen 10 to stage 2 when that screen is present. Every other reply, ACCOK and
			// PASSWDOK included, first runs showStatusDialog, which returns to the login screen,
			// before the reply-specific dialog below.
			if (sender.compareTo("SYSTEM") == 0 && message.compareTo("NEW_ROLE") == 0) {
				ScreenStack.getInstance().dismissScreen(61);
				if ((chatScreen = ScreenStack.getInstance().findScreen(10)) != null)
					StatusPanel.getInstance().setupStage((byte) 2, chatScreen);
			} else {
				showStatusDialog("连接失败！！", false);
			}
			if (message.compareTo("ACCOK") == 0) {
				ScreenStack.getInstance().showDialog("", "注册成功", 112, 0, (Display.screenHeight >> 1) - 40, 3000L);
				return;
			}
			if (message.compareTo("PASSWDOK") == 0) {
				ScreenStack.getInstance().showDialog("", "密码修改成功", 112, 0, (Display.screenHeight >> 1) - 40, 3000L);
				return;
			}
			// Any text other than ACCOK, PASSWDOK and NEW_ROLE is shown as it is, with style 96
			// and duration 0, and StatusPanel.labels2 is cleared. NEW_ROLE ends in the flag
			// dialog, which gets screen 10, or null when that screen was not found or the sender
			// was not SYSTEM.
			if (message.compareTo("NEW_ROLE") != 0) {
				ScreenStack.getInstance().showDialog("", message, 96, 0, (Display.screenHeight >> 1) - 40, 0L);
				StatusPanel.labels2 = null;
				return;
			}
			PetMenuScreen.getInstance();
			PetMenuScreen.showFlagDialog(chatScreen, true);
			return;
		}
		default:
			break;
		}

	}

	/**
	 * Returns the client to the login screen. It clears busy and the menu lock, resets and flushes
	 * the secondary handler, closes every screen except 0 and pushes screen 2. With step true the
	 * text appears in the two-choice menu (messages 351 and 352); otherwise it appears in a 3000
	 * ms dialog. Game state and the map are reset last, and initHandlers must have run before
	 * this.
	 */
	public static void showStatusDialog(String details, boolean step) {
		Display.busyDelay = 100;
		MenuScreen.locked = false;
		Screen.setBusy(false, false);
		getInstance().secondaryHandler.reset();
		getInstance().secondaryHandler.flush();
		ScreenStack.getInstance().clearExcept(0);

		GameScreen gameScreen = ScreenStack.getInstance().pushScreen(2, (byte) 2, new GameScreen(0, 0, 0, -1));
		String[] options = {GameText.messages[351], GameText.messages[352] };
		if (step) {
			ScreenStack g1 =ScreenStack.getInstance();
			ScreenStack.getInstance();
			// The value passed as showMenu's third argument, toKey(2) + 4, is the same code that
			// route's case 2 waits for to read the network choice, so the two must change
			// together.
			int menuX = ScreenStack.toKey(2) + 4;
			ScreenStack.getInstance();
			g1.showMenu(details, "", menuX, ScreenStack.toKey(2) + 101, true, gameScreen, options);
		}
		else
			ScreenStack.getInstance().showDialog("",details,112,0,Display.screenHeight/2,3000L);

		GameState.reset(true);
		getInstance().refresh();
	}

	/**
	 * Sends packet 1019 with a fixed byte 10, the channel and the text; the UI stays busy until
	 * something clears it, as handleServerCode does.
	 */
	public static void sendText(int channel, String text) {
		Screen.setBusy(true, false);
		Network.getInstance();
		Network.send(1019, new ByteValue((byte) 10), new IntValue(channel), new StringValue(text));
	}

	/**
	 * Opens the list dialog for nesting level parentGroup on screen 28 plus that level, with the
	 * screen's code raised by the level times 1000. GameText.selectedIndex is set to the caller's
	 * screen id, which openDialog uses later. itemCount is the number of cells per row and columns
	 * is the cell width.
	 */
	public static void showListDialog(int posX, int posY, int itemCount, int columns, int parentGroup, String[] items, int selectedIndex, GameScreen parentScreen) {
		int i;
		// Widens the cells so every item fits with 20 pixels to spare: with columns 60, an item 50
		// pixels wide exceeds 40 and sets columns to 70.
		for (i = 0; i < items.length; i++) {
			if (columns + -20 < parentScreen.font.stringWidth(items[i])) {
				columns = parentScreen.font.stringWidth(items[i]) + 20;
			}
		}
		int itemHeight = parentScreen.font.getHeight() + 4;
		int dialogX = 0;
		int dialogY = 0;
		GameText.selectedIndex = parentScreen.getCode() / 1000;
		// A nested level opens 25 pixels to the right of the current cell of the level below.
		// Otherwise the list opens at the given position when neither coordinate is -1, or else at
		// the caller's grid cursor, which needs a GridView as the focused widget. With none of
		// these it starts at (0,0).
		if (parentGroup > 0) {
			GameScreen parentList = ScreenStack.getInstance().findScreen(parentGroup + 28 - 1);
			dialogX = ((ScrollList2) parentList.focusedWidget).cellX(-1) + 25;
			dialogY = ((ScrollList2) parentList.focusedWidget).cellY(-1);
		}
		else if (posX != -1 && posY != -1) {
			dialogX = posX;
			dialogY = posY;
		}
		else if (parentScreen.focusedWidget != null) {
			dialogX = ((GridView) parentScreen.focusedWidget).getCellX(((GridView) parentScreen.focusedWidget).getCursor(), true);
			dialogY = ((GridView) parentScreen.focusedWidget).getCellY(((GridView) parentScreen.focusedWidget).getCursor(), true);
		}

		GameScreen dialogScreen = ScreenStack.getInstance().pushScreen(parentGroup + 28, (byte) 3, new GameScreen(0, 0, 0, -1));
		dialogScreen.code += parentGroup * 1000;
		// Rows round up. For example, 5 items with 2 per row give 3 rows, and with itemHeight 16
		// the list is 3 * 16 + 12 = 60 pixels high; the width adds 10 pixels of border to the
		// cells.
		int rows = items.length / itemCount;
		if (items.length % itemCount > 0)
			rows++;
		ScrollList2 dialogList = (ScrollList2) dialogScreen.getWidget(28001);
		dialogList.setStyle(selectedIndex | 2, true);
		dialogScreen.getWidget(28001).width = itemCount * columns + 5 + 5;
		dialogList.height = rows * itemHeight + 6 + 6;
		dialogList.setCellSize(columns, itemHeight);
		dialogList.setItems(items);
		PetMenuScreen.getInstance();
		PetMenuScreen.fillSlotSprites(dialogList);
		// If the list overflows on the right it is flipped to end at dialogX, and centred if that
		// goes negative. At the bottom a 20-pixel band is kept free: the list moves up by the
		// overflow and is centred if that goes negative. A y of 0 is moved to 1.
		if (dialogX + dialogList.width > Display.screenWidth)
			if ((dialogX -= dialogList.width) < 0)
				dialogX = (Display.screenWidth >> 1) - (dialogList.width >> 1);
		if (dialogY + dialogList.height > Display.screenHeight - 20)
			if ((dialogY -= dialogY + dialogList.height - (Display.screenHeight - 20)) < 0)
				dialogY = (Display.screenHeight >> 1) - (dialogList.height >> 1);
		if (dialogY == 0)
			dialogY = 1;
		dialogList.resetScroll();
		dialogList.setPosition(dialogX, dialogY);
		dialogScreen.setCurrentId(28001);
	}

	/**
	 * Reads the selected text of the deepest open level by checking screens 30, 29 and 28 in turn,
	 * or returns "" when none is open. A mode of 10 or more then closes all three levels.
	 */
	public static String popText(int mode) {
		int i;
		GameScreen dialogScreen = null;
		for (i = 2; i > -1 && (dialogScreen = ScreenStack.getInstance().findScreen(i + 28)) == null; i--) {
		}
		String selected = "";
		if (dialogScreen != null)
			selected = ((ScrollList2) dialogScreen.getWidget(28001)).getSelectedItem();
		if (mode >= 10) {
			for (i = 0; i < 3; i++)
				ScreenStack.getInstance().close(i + 28);
		}
		return selected;
	}

	/**
	 * Unlike popText, this reads only the level given by mode % 10 and returns -1 when that level
	 * is not open. For example, mode 12 reads level 2 and then dismisses all three levels.
	 */
	public static int popValue(int mode) {
		GameScreen dialogScreen = ScreenStack.getInstance().findScreen(28 + mode % 10);
		int selectedIndex = -1;
		if (dialogScreen != null)
			selectedIndex = ((ScrollList2) dialogScreen.getWidget(28001)).getSelectedIndex();
		if (mode >= 10) {
			for (int i = 0; i < 3; i++)
				ScreenStack.getInstance().dismissScreen(i + 28);
		}
		return selectedIndex;
	}

	/**
	 * Turns a key code into a 1-based row and activates that row: 28 to 36 give rows 1 to 9, 27
	 * gives 10, and 37 and 38 give 11 and 12. Key 30 selects row 3 (index 2) and calls openDialog.
	 * Other codes, or a row beyond the list's item count, do nothing.
	 */
	public final void spendPoint(GameScreen statusScreen, int keyCode) {
		if (statusScreen == null)
			return;
		ScrollList2 dialogList = (ScrollList2) statusScreen.getWidget(28001);
		int targetIndex = -1;
		if (keyCode == 27) {
			targetIndex = 10;
		}
		else if (keyCode == 37 || keyCode == 38) {
			targetIndex = keyCode - 27 + 1;
		}
		else if (keyCode > 27 && keyCode < 37) {
			targetIndex = keyCode - 27;
		}
		if (targetIndex != -1 && dialogList.getItemCount() >= targetIndex) {
			dialogList.setSelectedIndex(targetIndex - 1);
			openDialog(statusScreen);
		}
	}

	public static void openDialog(GameScreen screen) {

		GameScreen dialogScreen = null;
		// The target is the screen that showListDialog stored in GameText.selectedIndex. If it is
		// gone or this dialog has no listener, only this level (code / 1000) is closed. Otherwise
		// the fixed code 1789450000 goes out with the target as source: to the target's own
		// listener when the target is screen 3, and to the dialog's listener otherwise. This
		// method does not close the dialog in that case.
		if ((dialogScreen = ScreenStack.getInstance().findScreen(GameText.selectedIndex)) == null || screen.listener == null) {
			ScreenStack.getInstance().close(screen.code / 1000);
			return;
		}
		if (GameText.selectedIndex == 3) {
			work.main.GameScreen mainScreen = (work.main.GameScreen) dialogScreen;
			mainScreen.listener.onEntryAdded(1789450000, mainScreen);
		}
		else {
			screen.listener.onEntryAdded(1789450000, dialogScreen);
		}
	}

	/**
	 * Hit-tests visible widgets from last to first, counting only those with style bit 0x40000 and
	 * shifting each rectangle up by its page height. The first hit consumes the touch and returns
	 * true even when it causes no action; a miss returns false.
	 */
	public static boolean handleTouch(GameScreen screen, int x, int y) {
		int i;
		Widget widget;
		int tabY;
		Vector visibleWidgets = screen.getVisibleWidgets();
		for (i = visibleWidgets.size() - 1; i >= 0; i--) {
			widget = (Widget) visibleWidgets.elementAt(i);
			tabY = Widget.getPageHeight(widget.code);
			if ((widget.styleFlags & 0x40000) == 0 || !UiUtil.isInRect(x, y, widget.posX, widget.posX + widget.width, widget.posY - tabY, widget.posY - tabY + widget.height))
				continue;
			Widget prevWidget = widget;
			Widget currentWidget = screen.focusedWidget;
			int actionCode = prevWidget.getCode();
			boolean skipUpdate;
			// Tapping the screen's upAction widget fires keyCodes[1], and tapping its downAction
			// widget fires keyCodes[0]. Otherwise a tap can move focus only when nothing is
			// focused, the tapped widget is already focused, or the focused widget has a neighbour
			// link. A focused widget with no links keeps focus and the tap does nothing.
			if (actionCode == screen.upAction) {
				skipUpdate = true;
			}
			else if (actionCode == screen.downAction) {
				screen.onKey(GameText.keyCodes[0], GameText.keyCodes[0], -1, -1);
				skipUpdate = false;
			}
			else if (currentWidget == null || currentWidget.code == actionCode || currentWidget.upAction != -1 || currentWidget.downAction != -1 || currentWidget.leftAction != -1
					|| currentWidget.rightAction != -1) {
				int focusDelta;
				// Focus moves before the type checks, so currentWidget below still refers to the
				// widget focused before the tap. For priority 4, a scrollbar hit becomes a key;
				// otherwise keyCodes[6] fires only when selectAt picked an item. Priorities 12, 11
				// and 7 always fire keyCodes[6].
				screen.setCurrentId(actionCode);
				if (prevWidget.getPriority() == 4) {
					if ((focusDelta = ((ScrollList2) prevWidget).hitScrollbar(x, y)) == 0) {
						if (((ScrollList2) prevWidget).selectAt(x, y)) {
							screen.onKey(GameText.keyCodes[6], GameText.keyCodes[6], -1, -1);
						}
						skipUpdate = false;
					}
					else {
						prevWidget.onKey(focusDelta, focusDelta, -1, -1);
						skipUpdate = false;
					}
				}
				else if (prevWidget.getPriority() == 12) {
					((GridView) prevWidget).hitCell(x, y);
					screen.onKey(GameText.keyCodes[6], GameText.keyCodes[6], -1, -1);
					skipUpdate = false;
				}
				else if (prevWidget.getPriority() == 11) {
					((ScrollList) prevWidget).handleKey(0, 0, x, y);
					screen.onKey(GameText.keyCodes[6], GameText.keyCodes[6], -1, -1);
					skipUpdate = false;
				}
				else if (prevWidget.getPriority() == 7) {
					screen.onKey(GameText.keyCodes[6], GameText.keyCodes[6], -1, -1);
					skipUpdate = false;
				}
				else if (currentWidget != null && actionCode == currentWidget.code) {
					skipUpdate = true;
				}
				else {
					// For any other widget, the code looks for a locked neighbour that links back
					// to the tapped widget. If one is found, it is focused and sent a key:
					// keyCodes[3] for the up neighbour, [2] for down, [5] for left and [4] for
					// right. Focus then returns to the tapped widget and keyCodes[1] fires.
					short keyCode = 0;
					if (prevWidget.upAction != -1 && screen.getWidget(prevWidget.upAction).isLocked() && screen.getWidget(prevWidget.upAction).downAction == actionCode) {
						screen.setCurrentId(prevWidget.upAction);
						keyCode = GameText.keyCodes[3];
					}
					else if (prevWidget.downAction != -1 && screen.getWidget(prevWidget.downAction).isLocked() && screen.getWidget(prevWidget.downAction).upAction == actionCode) {
						screen.setCurrentId(prevWidget.downAction);
						keyCode = GameText.keyCodes[2];
					}
					else if (prevWidget.leftAction != -1 && screen.getWidget(prevWidget.leftAction).isLocked() && screen.getWidget(prevWidget.leftAction).rightAction == actionCode) {
						screen.setCurrentId(prevWidget.leftAction);
						keyCode = GameText.keyCodes[5];
					}
					else if (prevWidget.rightAction != -1 && screen.getWidget(prevWidget.rightAction).isLocked() && screen.getWidget(prevWidget.rightAction).leftAction == actionCode) {
						screen.setCurrentId(prevWidget.rightAction);
						keyCode = GameText.keyCodes[4];
					}
					if (keyCode != 0) {
						screen.onKey(keyCode, keyCode, -1, -1);
						screen.setCurrentId(actionCode);
						skipUpdate = true;
					}
					else {
						skipUpdate = false;
					}
				}
			}
			else {
				skipUpdate = false;
			}

			// skipUpdate true is what makes the screen receive keyCodes[1] after the tap.
			if (skipUpdate)
				screen.onKey(GameText.keyCodes[1], GameText.keyCodes[1], -1, -1);
			return true;
		}

		// A tap that hits nothing on screen 108 still fires keyCodes[6] while that screen's widget
		// 108007 is locked.
		if (screen.code / 1000 == 108 && screen.getWidget(108007).isLocked())
			screen.onKey(0, GameText.keyCodes[6], -1, -1);
		return false;
	}

	/**
	 * Looks up an int stored as a string in keyTable, under a decimal key made of id, map as two
	 * digits, and index. Ids below 300000 first lose their lower digits. For example, 123456 with
	 * map 3 keeps its hundreds and becomes 123400, giving key 123400037 for index 7. With map 5 it
	 * becomes 100000, giving key 100000057.
	 */
	public static int lookupValue(int id, int map, int index, IntMap keyTable, int altMap) {
		String code = "";
		if (map < 10) {
			code = (new StringBuffer()).append(code).append("0").append(map).toString();
		}
		else {
			code = (new StringBuffer()).append(code).append(map).toString();
		}

		if(id/100000<=2)
		{
			int id3= (id%100000)/100;
			id= 100000*(id/100000);
			if(map==3 || map==4)
				id=id+id3*100;
		}

		StringBuffer k1 = UiUtil.appendLong((StringBuffer) null, (long) id);
		UiUtil.appendString(k1, code);
		UiUtil.appendInt(k1, index);
		int k = Integer.parseInt(k1.toString());
		if (keyTable != null && keyTable.get(k) != null)
			return Integer.parseInt((String) keyTable.get(k));
		// When the key is absent, the same id and index are tried with map 01. When altMap is 1 no
		// such key is built, and key 0 is looked up instead. The method returns 0 when neither key
		// is present, and a concatenated key beyond int range makes parseInt throw.
		String altCode = "01";
		int altK = 0;
		if (altMap != 1) {
			StringBuffer k3 = UiUtil.appendLong((StringBuffer) null, (long) id);
			UiUtil.appendString(k3, altCode);
			UiUtil.appendInt(k3, index);
			altK = Integer.parseInt(k3.toString());
		}
		if (keyTable != null && keyTable.get(altK) != null)
			return Integer.parseInt((String) keyTable.get(altK));
		return 0;
	}

	public static String buildServerUrl(String baseUrl, boolean withPort) {
		String host = "";
		try {
			Reader it=new Reader((new StringBuffer()).append(GameText.resourcePaths[0]).append("connect_b.o").toString());
			int segment = 0;
			while (it.hasMore()) {
				host = (new StringBuffer()).append(host).append(Integer.toString(it.readUnsigned())).toString();
				if (segment == 3) {
					host = (new StringBuffer()).append(host).append(":").toString();
				}
				else if (segment < 3) {
					host = (new StringBuffer()).append(host).append(".").toString();
				}
				segment++;
			}
		}

		catch (Exception ignored) {
		}
		// When withPort is set, baseUrl is put in front of a host read from the file, while the
		// fixed default carries its own prefix. Without withPort the bare host:port form is
		// returned.
		if (!host.equals("")) {
			if (withPort)
				return (new StringBuffer()).append(baseUrl).append(host).toString();
			return host;
		}
		if (withPort)
			return "http://account.example:5911";
		return "account.example:5911";
	}

	/**
	 * Result of the CMWAP/CMNET choice (login widget 2009, the showStatusDialog menu): item 0 is
	 * CMWAP, item 1 CMNET.
	 */
	public static void chooseNetwork(int index) {
		proxyMode = index == 1;
	}

	/**
	 * The device description sent in packet 1077.
	 */
	public static String getClientInfo() {
		String platform = System.getProperty("microedition.platform");
		return platform != null ? platform : "";
	}

	/**
	 * Reads client.o in order: the first line is the default URL, which is returned, and the next
	 * three numbers set GameText.referenceWidth, panelHeight and fontHeight. Anything after the
	 * fourth item is ignored. An empty file makes MyMidlet.instance exit and returns ""; a read
	 * error keeps whatever was set before it.
	 */
	public static String loadClientConfig() {
		String defaultUrl = "";
		int lineNumber = 0;
		try {
			Reader clientConfig = new Reader((new StringBuffer()).append(GameText.resourcePaths[0]).append("client.o").toString());
			if (clientConfig.isEmpty()) {
				MyMidlet.instance.exit(true);
				return "";
			}
			while (clientConfig.hasMore()) {
				if (++lineNumber == 1) {
					defaultUrl = (new StringBuffer()).append(defaultUrl).append(clientConfig.readLine()).toString();
				}
				else if (lineNumber == 2) {
					GameText.referenceWidth = clientConfig.readUnsigned();
				}
				else if (lineNumber == 3) {
					GameText.panelHeight = clientConfig.readUnsigned();
				}
				else if (lineNumber == 4)
					GameText.fontHeight = clientConfig.readUnsigned();
				else
					break;
			}
		}
		catch (Exception ignored) {
		}

		return defaultUrl;
	}

	/**
	 * Draws one frame of the start-up animation per call, then sleeps 65 ms to pace the next
	 * frame. Counter -9 to -1 paints black; 0 to 64 shows the logo under its nine overlay cells;
	 * 65 draws nothing; 66 to 94 types the title and 95 to 129 the subtitle. Frames 130 to 169
	 * tile overlay images 0 to 2 over the screen, and 170 to 199 paint screen 109 under overlay
	 * images running from 9 down to 0.
	 */
	public static void drawSplash(Graphics g) {
		// Past frame 199, or once splashActive is false, every call just runs resetSplash.
		if (splashFrame >= 200 || !splashActive) {
			resetSplash();
			return;
		}
		try {
			if (splashImage == null) {
				splashImage = new Sprite(5890000);
				// The sprite is split into a 3 by 3 grid of cells; each of the ten overlay images
				// is one cell in size, built by createTransparentImage with the values 1 to 10.
				frameWidth = splashImage.getWidth() / 3;
				frameHeight = splashImage.getHeight() / 3;
				splashX = (Display.screenWidth >> 1) - (splashImage.getWidth() >> 1);
				splashY = (Display.screenHeight >> 1) - (splashImage.getHeight() >> 1) - 20;
				splashFrames = new Image[10];
				for (int i = 0; i < 10; i++)
					splashFrames[i] = UiUtil.createTransparentImage(frameWidth, frameHeight, i + 1, 0);
				fontHeight = g.getFont().getHeight();
				titleX = (Display.screenWidth >> 1) - (g.getFont().stringWidth(GameText.messages[0]) >> 1);
				titleY = splashY + splashImage.getHeight() + 5;
				subtitleX = (Display.screenWidth >> 1) - (g.getFont().stringWidth(GameText.messages[1]) >> 1);
			}
			splashFrame++;
			if (splashFrame < 0) {
				g.setColor(0);
				g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
				g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
			}
			else if (splashFrame >= 0 && splashFrame < 65) {
				splashImage.draw(g, splashX, splashY, 0);
				// Cell 8 - i is drawn at column (8 - i) % 3 and row (8 - i) / 3, so i = 0 is the
				// bottom-right cell. A cell stays covered while splashFrame / 6 is at most 9 - i.
				// For example, at frame 54 with i = 0, rawIndex is 9 + 16 - 18 = 7 and imgIndex is
				// 7 - (2 * 5 / 3) = 4.
				for (int i = 0; i < 9; i++) {
					if (splashFrame / 6 <= 9 - i) {
						int rawIndex = 9 + (8 - i) * 2 - splashFrame / 3;
						if (rawIndex < 0)
							rawIndex = 0;
						int maxIndex = (rawIndex > 9) ? 9 : rawIndex;
						int imgIndex = (maxIndex == 9) ? 9 : maxIndex - ((9 - maxIndex) * 5 / 3);
						int tx = splashX + (8 - i) % 3 * frameWidth;
						int ty = splashY + (8 - i) / 3 * frameHeight;
						g.drawImage(splashFrames[imgIndex], tx, ty, 0);
					}
				}

			}
			else if (splashFrame != 65) {
				// The title and subtitle are cut with substring to the number of characters due,
				// capped at the string length: at frame 76 the title shows (76 - 66) / 2 = 5
				// characters, and the subtitle gains one character every three frames.
				if (splashFrame >= 66 && splashFrame < 95) {
					g.setColor(255, 255, 255);
					g.drawString(GameText.messages[0].substring(0, ((splashFrame - 66) / 2 > GameText.messages[0].length()) ? GameText.messages[0].length() : ((splashFrame - 66) / 2)), titleX, titleY, 0);
				}
				else if (splashFrame >= 95 && splashFrame < 130) {
					g.setColor(255, 255, 255);
					g.drawString(GameText.messages[1].substring(0, ((splashFrame - 95) / 3 > GameText.messages[1].length()) ? GameText.messages[1].length() : ((splashFrame - 95) / 3)), subtitleX, titleY + fontHeight, 0);
				}else {
					int imgIndex = 0;
					if (splashFrame >= 130 && splashFrame < 170) {
						int i = (splashFrame - 130) / 14;
						imgIndex = (i > 9) ? 9 : i;
					}else if (splashFrame >= 170 && splashFrame < 200) {
						// Screen 109 must exist by frame 170, since it is painted without a null
						// check.
						GameScreen bgScreen = ScreenStack.getInstance().findScreen(109);
						bgScreen.paint(g);
						int i = 9 - (splashFrame - 170) / 2;
						imgIndex = (i < 0) ? 0 : i;
					}
					// The overlay image is tiled over the whole screen in cell-sized steps, and
					// the last column and row may extend past the edges.
					for (int tx = 0; tx < Display.screenWidth; tx+=frameWidth) {
						for (int ty = 0; ty < Display.screenHeight; ty+=frameHeight) {
							g.drawImage(splashFrames[imgIndex], tx, ty, 0);
						}
					}

				}
			}
			// An InterruptedException ends the wait early and is ignored; the frame counter has
			// already advanced.
			Thread.sleep(65L);
		}
		catch (InterruptedException ignored) {
		}
	}

	/**
	 * Frees the splash images and sprite 5890000 and requests garbage collection. It also clears
	 * splashActive, so every later drawSplash call comes back here, System.gc included.
	 */
	public static void resetSplash() {
		splashFrame = -10;
		splashFrames = null;
		splashImage = null;
		splashActive = false;
		Sprite.evict(5890000);
		System.gc();
	}

	/**
	 * Packet 1004: a chat or system line, handled as handleServerCode.
	 */
	public static void addMessage(short op, int gmLevel, String message, String sender, short type, int channelDropdown) {
		handleServerCode(op, gmLevel, message, sender, type, channelDropdown);
	}

	/**
	 * The selected index of a list dialog, as popValue: mode % 10 is the level, and 10 or more
	 * closes all three levels after the read.
	 */
	public static int showOptions(int mode) {
		return popValue(mode);
	}

	/**
	 * Dropping an item from the bag ("丢弃"): command 3 for the item, as sendAction.
	 */
	public static void showItemInfo(PhoneRecord item, short count) {
		sendAction(item, count);
	}

	/**
	 * Other names for processCurrent: opens the focused NPC's function (its dialogue or shop) and
	 * returns true, or returns false when no NPC is focused.
	 */
	public final boolean showTowerInfo() {
		return processCurrent();
	}

	public final boolean isIdle() {
		return processCurrent();
	}

	/**
	 * Another name for hasFlag: true when any bit of option is set.
	 */
	public final boolean isOptionSet(int option) {
		return hasFlag(option);
	}

	/**
	 * The map screen's per-tick work of the overlay: the queued message on its 1500 ms timer, and
	 * the pending prompt once screen 3 is on top (MenuScreen.update runs the same two steps).
	 */
	public static void updateTimers() {
		MenuScreen.getInstance().updateMessageQueue();
	}

	public static void updatePopups() {
		MenuScreen.getInstance().updateCountdown();
	}

	/**
	 * Scrolls the map so that tile (col, row) is at the screen centre, as TileMap.centerOn does for
	 * a unit's tile.
	 */
	public static void scrollTo(byte col, byte row) {
		TileMap map = TileMap.getInstance();
		// Diamond-grid projection of the tile, less half the view. For example, with tileWidth 32,
		// col 5, row 3, originX 0 and Display.width 240, scrollX2 is 16 * (5 - 3) + 0 - 120 = -88.
		map.scrollX2 = (short) ((TileMap.tileWidth >> 1) * (col - row) + TileMap.originX - (Display.width >> 1));
		map.scrollY2 = (short) ((TileMap.tileHeight >> 1) * (col + row) + TileMap.originY - (Display.height >> 1));
		map.gridX = col;
		map.gridY = row;
		map.scrollTo(map.scrollX2, map.scrollY2, 0, false, false);
		Display.dirty = true;
		map.flags |= 1;
	}

	/**
	 * The Listener callbacks are all no-ops; the controller reacts to none of them.
	 */
	public final void onMessage(String message, int type) {
	}

	public final void onEntryRemoved(int index, Widget source) {
	}

	public final void onPageSelected(BattleUnit selected, int index, boolean fromNetwork) {
	}

	public final void onEntryAdded(int index, Widget source) {
	}

	/**
	 * The events of the generic pop-ups and of the lists of the battle: the message/confirm menu 1
	 * (showMenu), the list pop-ups from showListDialog (28, and 29 and 30 for the levels above: a
	 * level's code is the layout's 28000 plus the level times 1000), the network choice of
	 * showStatusDialog on the login screen 2, and the battle's skill/item list 26 and summon list
	 * 27. The timed dialog 50 needs nothing here: Display closes it on its timer or on the next key.
	 */
	public static boolean route(GameScreen screen, int kind, int value, Widget widget) {
		// The screen id is the code divided by 1000, so a list at code 29001 routes as 29. Ids
		// without a case return false and are reported as not handled.
		int id = screen.code / 1000;
		switch (id) {
		case 1:
			return routeMenu(screen, kind, value, widget);
		case 2:
			// The CMWAP/CMNET menu of showStatusDialog: the caller reads the choice and closes it.
			if (kind == 1 && value == ScreenStack.toKey(2) + 4) {
				GameScreen menu = ScreenStack.getInstance().findScreen(1);
				if (menu != null) {
					chooseNetwork(((ScrollList2) menu.getWidget(1006)).getSelectedIndex());
					ScreenStack.getInstance().dismissScreen(1);
				}
				return true;
			}
			return false;
		case 6:
			return work.main.GameScreen.getInstance().answerDialogue(screen, kind, value);
		case 46:
			return routeMiniMap(screen, kind, value);
		case 26:
		case 27:
			// Outside a battle, list 26 belongs to the key settings (MenuScreen).
			GameScreen battle = ScreenStack.getInstance().findScreen(24);
			if (kind != 0 || !(battle instanceof BattleScreen)) {
				return false;
			}
			// The summon list has no way back of its own: its right soft key closes it and brings
			// the command menu back.
			if (id == 27 && value == GameText.keyCodes[0]) {
				((BattleScreen) battle).onPageChanged(screen.code);
			} else {
				((BattleScreen) battle).onScroll(value, (BattleScreen) battle, screen);
			}
			return true;
		case 93:
			// In a battle the item picker (道具) has no way back of its own either: its right soft key
			// closes it and brings the command menu back.
			GameScreen fight = ScreenStack.getInstance().findScreen(24);
			if (kind == 0 && value == GameText.keyCodes[0] && fight instanceof BattleScreen) {
				((BattleScreen) fight).onPageChanged(screen.code);
				return true;
			}
			return false;
		case 15:
		case 56:
		case 57:
		case 65:
		case 72:
		case 79:
		case 98:
		case 113:
		case 120:
		case 121:
			// The nearby players, the recipes, the arena, the exchange list, the arena's rankings,
			// the dungeons, the tournament and the shortcut settings have no way back of their own:
			// the right soft key closes them.
			// A recipe's making (57) has none either.
			if (kind == 0 && value == GameText.keyCodes[0]) {
				ScreenStack.getInstance().dismissScreen(id);
				return true;
			}
			return false;
		case 28:
		case 29:
		case 30:
		case 32:
			if (screen.getWidget(28001) == null) {
				return false;
			}
			// kind 2 passes a key code to spendPoint to pick a row by number, while keyCodes[0]
			// with kind 0 closes only this level.
			if (kind == 2) {
				getInstance().spendPoint(screen, value);
				return true;
			}
			if (kind == 1 && value == 0 && widget != null && widget.code == 28001) {
				// Key 5 is also FIRE: the number key has already picked its row (spendPoint).
				if (Display.pendingKey == 0) {
					openDialog(screen);
				}
				return true;
			}
			if (kind == 0 && value == GameText.keyCodes[0]) {
				ScreenStack.getInstance().dismissScreen(id);
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	/**
	 * The mini map 46: the direction keys move its cursor (StatusPanel.startMove), FIRE or the
	 * left soft key walks to the cursor's tile (moveToSelected) and, as the right soft key, closes it.
	 */
	private static boolean routeMiniMap(GameScreen screen, int kind, int value) {
		if (kind != 0) {
			return false;
		}
		StatusPanel panel = StatusPanel.getInstance();
		if (value == GameText.keyCodes[2] || value == GameText.keyCodes[3] || value == GameText.keyCodes[4] || value == GameText.keyCodes[5]) {
			panel.startMove(screen, value);
		} else if (value == GameText.keyCodes[6] || value == GameText.keyCodes[1]) {
			panel.moveToSelected();
			ScreenStack.getInstance().dismissScreen(46);
		} else if (value == GameText.keyCodes[0]) {
			ScreenStack.getInstance().dismissScreen(46);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Menu 1 (StatusPanel.layoutDialog keeps its result code in count2, its second code in mode3
	 * and its caller as its listener). FIRE or the left soft key answers count2, on 1005 or with
	 * the right soft key mode3. With the choice list 1006 focused the caller reads the choice and
	 * closes the menu itself; FIRE on the text field 1003 opens the text box for it.
	 */
	private static boolean routeMenu(GameScreen menu, int kind, int value, Widget widget) {
		if (kind == 1) {
			if (value != 2 || !(widget instanceof TextField2)) {
				return false;
			}
			TextField2 field = (TextField2) widget;
			TextInputForm.show(GameText.messages[375], field.getMaxLength(), field.isNumeric() ? TextField.NUMERIC : TextField.ANY, field.takeText().toString(), menu);
			return true;
		}
		if (kind != 0) {
			return false;
		}
		StatusPanel panel = StatusPanel.getInstance();
		boolean ok = value == GameText.keyCodes[6] || value == GameText.keyCodes[1];
		// && binds tighter than ||. So keyCodes[0], or keyCodes[6] or [1] with 1005 focused,
		// answers mode3. With 1006 focused, keyCodes[6] or [1] goes to the listener with count2
		// and leaves the menu open. keyCodes[1] anywhere else, or keyCodes[6] away from 1003,
		// answers count2, and keyCodes[6] on 1003 is not handled here.
		if (value == GameText.keyCodes[0] || ok && menu.currentId == 1005) {
			answerMenu(menu, panel.mode3);
		} else if (ok && menu.currentId == 1006) {
			if (menu.listener != null) {
				menu.listener.onEntryAdded(panel.count2, menu);
			}
		} else if (value == GameText.keyCodes[1] || ok && menu.currentId != 1003) {
			answerMenu(menu, panel.count2);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Gives code to the caller of menu 1 (0 and -1 are no code), then closes the menu, unless the
	 * caller has laid it out again for a new question meanwhile.
	 */
	private static void answerMenu(GameScreen menu, int code) {
		StatusPanel panel = StatusPanel.getInstance();
		// The codes are copied before the listener runs, so a listener that lays menu 1 out again
		// with new codes keeps the new menu open. A new layout with identical codes is still
		// closed.
		int shown = panel.count2;
		int second = panel.mode3;
		if (code > 0 && menu.listener != null) {
			menu.listener.onEntryAdded(code, menu);
		}
		if (panel.count2 == shown && panel.mode3 == second) {
			ScreenStack.getInstance().dismissScreen(1);
		}
	}
}
