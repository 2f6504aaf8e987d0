/*
 * The main map screen: it builds the HUD when entered, handles every key and tap in onKey, and
 * draws the map overlays, HUD bars, shortcut bar and message log in paint. In onKey the player
 * walks, party members follow while the player leads, and the fire key opens the main menu 3001,
 * its submenu 3007 or the menu of a picked unit 3009. A menu pick goes from selectIndex or
 * openSubmenu to runMenuAction. That method either sends a request through Network, pushes another
 * screen on ScreenStack, or opens a list dialog. The result of that dialog comes back through
 * onEntryAdded and handleDialogResult, where ids of the form baseId(3) plus an offset are turned
 * into requests. One instance is kept by getInstance, and many static fields are state shared with
 * StatusPanel, MenuScreen, PetMenuScreen and the entity classes.
 */
package work.main;

import app.pathfinding.PathNode;
import app.ui.ByteValue;
import app.ui.IntValue;
import app.ui.ShortValue;
import app.ui.StringValue;
import app.ui.UiUtil;
import app.ui.Value;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import work.battle.BattleScreen;
import work.constants.GameText;
import work.constants.Sprite;
import work.form.TextInputForm;
import work.entity.Boss;
import work.entity.Piece;
import work.entity.GameState;
import work.entity.TileMap;
import work.entity.Tower;
import work.entity.Unit;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScrollList2;
import work.widget.NumberLabel;
import work.widget.ScreenStack;
import work.widget.ScrollList;
import work.widget.Widget;

/**
 * Lazily created single instance (getInstance); the constructor resets the MenuScreen HUD and
 * stamps its start time, so that screen's timing counts from the first use of this one.
 */
public final class GameScreen extends work.widget.GameScreen {
	/**
	 * Created on the first getInstance call and kept after that; exitGame reaches the screen
	 * through it.
	 */
	private static GameScreen instance = null;

	/**
	 * Blink clock for the notices at the top right. paint draws them only once more than 400 ms
	 * have passed since this stamp and resets it after 800 ms, so they are shown for about 400 ms
	 * of every 800 ms cycle.
	 */
	public static long lastBlinkTime = System.currentTimeMillis();
	/**
	 * Row count of the message log 3008: appendLog sets the list's capacity to it on every call
	 * and fits the list to this many rows.
	 */
	public static int slotCount = 4;
	public static int columnCount = 4;
	public static boolean soundOn = true;
	public static boolean musicOn = true;
	public static boolean vibrateOn = true;
	public static boolean debugEnabled;
	public static boolean autoScroll = true;
	/**
	 * System settings read and written by the settings screen 23 (PetMenuScreen): whether the help
	 * channel is shown, and whether the status display is on (BattleUnit shows the texts that rise
	 * over a fighter only while it is).
	 */
	public static boolean showHelp = true;
	public static boolean showStatus = true;
	/**
	 * What of the other players the map shows, 0 to 4: 0 all, 1 no names, 2 no figures, 3 nothing
	 * (they are not drawn nor picked, TileMap), 4 automatic, where they are shown only while
	 * PetMenuScreen.spawnAllowed (at most Unit.labelOffset of them around). Chosen on the settings
	 * screen 23 and stepped by the shortcut of StatusPanel; Piece, Monster, Unit and TileMap read
	 * it (their comments call it viewMode, phase, mode or state).
	 */
	public static int menuMode = 4;
	/**
	 * Automatic fight: set once the battle turn timer runs out or the player picks automatic play,
	 * cleared when the automatic rounds are used up or the player's own fighter reaches state 19
	 * (BattleUnit), or the player turns it off on the automatic page 108 (MenuScreen.handleKey, which
	 * acts only while it is set). While it is set, a stored automatic skill aims at autoTargetType.
	 */
	public static boolean timeUp;
	public static int autoTargetType;
	public static int tapCount;
	/**
	 * Bit flags tested by runMenuAction. For menuLabels[118], bit 0x1 without 0x4, or bit 0x80,
	 * leaves moduleLabels[121] out of the dialog. For menuLabels[120], any of 0x1, 0x2, 0x40 or
	 * 0x80 first sends 1132 sub 9.
	 */
	public static int statusFlags = 0;
	/**
	 * Name and id of the map object (the NPC) whose dialog was opened last: screen 6 shows the
	 * name, and the requests of the NPC's function screens send the id.
	 */
	public static String tileId;
	public static int contextId;
	/** Row 3 of the extra-option grid on (MenuScreen), marked with an icon while set. */
	public static boolean extraEnabled;
	/**
	 * frameSprite, leftBadge and rightBadge are created in enter, so paintHud and paint need enter
	 * to have run first.
	 */
	private Sprite frameSprite;
	private Sprite bannerSprite = new Sprite(5730000);
	private Sprite leftBadge;
	private Sprite rightBadge;
	/**
	 * Shows player attribute 5, the value that runMenuAction compares with 10 and 20 before
	 * letting the player into the shop and the arena.
	 */
	private NumberLabel coinCounter = new NumberLabel(30, 8, 2, 0, 0);
	/**
	 * Shows short stat 4 of GameState.selectedMonster; it is set and painted only while a monster
	 * is selected.
	 */
	private NumberLabel gemCounter = new NumberLabel(30, 8, 2, 0, 0);
	private StatusPanel ui = StatusPanel.getInstance();
	private MenuScreen hud = MenuScreen.getInstance();
	public static ScrollList chatList;
	public static ScrollList logList;
	public static int pendingSlot;
	public static int pendingTarget;
	/**
	 * While set, paint draws gemIcon and moves the label and the coin icon left to make room for
	 * it. It is cleared by the labels[119] pick and by dialog result 9.
	 */
	public static boolean confirmPending;
	public static String lastText = "";
	/**
	 * Label of the unit whose menu openContextMenu opened last; runMenuAction compares the picked
	 * text with it to tell the unit's own entry from the others.
	 */
	private static String targetLabel = "";
	/**
	 * Inputs for dialog results 1 and 2: params[0] must be a decimal int, which is sent as the
	 * target, and params[1] is sent as the text.
	 */
	public static String[] params;
	public static int selectedTab = 0;
	public static int skinIndex = 0;
	private static Sprite coinIcon = new Sprite(5850000);
	private static Sprite gemIcon = new Sprite(5630000);
	public static Sprite sharedSprite;
	public static Image background;
	/**
	 * Style of the corner sprite of frames (UiUtil.initCornerSprite): the frame of image 5671616
	 * for the current skin, kept by applyTheme.
	 */
	public static int frameStyle = 0;
	/**
	 * Images of the map markers, loaded by UiUtil.drawPathMarkers on first use: the marker frames
	 * (5720609) and the image at the head of a route (5660000).
	 */
	public static Sprite markerSprite;
	public static Image waypointImage;
	/**
	 * Position where paint draws GameState.background. setTarget sets it to the column and row of
	 * a PathNode; until then it is -1.
	 */
	private int pointerX = -1;
	private int pointerY = -1;
	public static byte lastMode = 0;
	/**
	 * Time of the last forced collection: onKey runs System.gc and drops the oldest log line at
	 * most once every 30 seconds.
	 */
	private long lastGcTime = System.currentTimeMillis();
	/**
	 * Gate of handleNotice. It is true whenever dialogue screen 6 is absent, and it is cleared
	 * once a type-100 page has been shown. After that, further pieces are ignored until screen 6
	 * is gone again.
	 */
	private boolean firstRun = true;

	/**
	 * Uses the same (0, 0, 0, -1) arguments as the blank screens this class pushes on ScreenStack.
	 */
	public GameScreen() {
		super(0, 0, 0, -1);
		hud.reset();
		hud.startTime = System.currentTimeMillis();
	}

	/**
	 * Not synchronized: the first caller creates the instance, and later calls return that same
	 * object.
	 */
	public static GameScreen getInstance() {
		if (instance == null) {
			instance = new GameScreen();
		}
		return instance;
	}

	/**
	 * Needs GameState.player with a ShortValue at attribute 1. The badge id is chosen by the role
	 * code: a role code whose division by 100000 gives 1 uses base 109000000, any other uses
	 * 110000000. The id adds value * 10000 + 3030; for example, value 2 on the first base gives
	 * 109023030.
	 */
	public final boolean enter() {
		frameSprite = new Sprite(5580000);
		rightBadge = new Sprite(5560507);

		final short shortValue = ((ShortValue) GameState.player.attributes.elementAt(1)).value;
		if (GameState.player.getBaseValue() / 100000 == 1) {
			leftBadge = new Sprite(109000000 + shortValue * 10000 + 3030, 0);
		} else {
			leftBadge = new Sprite(110000000 + shortValue * 10000 + 3030, 0);
		}

		coinCounter.setPosition(0, 24);
		gemCounter.setPosition(25, 21);
		super.enter();

		// This centres grid 3005, which the layout has already created; for
		// example, screen width 240 and grid width 180 give posX 30.
		getWidget(3005).posX = (short) ((Display.screenWidth - getWidget(3005).width) / 2);
		// Grid 3006 shows the map name and the player's tile (setTarget, updateCoordinates).
		for (int i = 0; i < 2; ++i) {
			((GridView) getWidget(3006)).setCell(new LabelItem("", GameText.colorPalette[0], 0), i);
		}
		// The three lists that serve as menus here, 3001 (main), 3007 (submenu) and 3009 (unit
		// menu), get their slot sprites filled the same way.
		PetMenuScreen.getInstance();
		PetMenuScreen.fillSlotSprites((ScrollList2) getWidget(3001));
		PetMenuScreen.getInstance();
		PetMenuScreen.fillSlotSprites((ScrollList2) getWidget(3007));
		PetMenuScreen.getInstance();
		PetMenuScreen.fillSlotSprites((ScrollList2) getWidget(3009));
		// Reapplies the colour scheme of skinIndex each time the screen is entered.
		applyTheme();
		// The shortcut labels are written only once StatusPanel has its codes; refreshShortcuts
		// makes the same check itself.
		if (ui.codes != null) {
			refreshShortcuts();
		}

		return true;
	}

	/**
	 * Copies the ten colours of row skinIndex of GameText.colorSchemes into GameText's named
	 * colour fields. skinIndex must be a valid row index, and each row needs at least ten entries.
	 */
	public static void applyTheme() {
		GameText.borderColor = GameText.colorSchemes[skinIndex][0];
		GameText.highlightColor = GameText.colorSchemes[skinIndex][1];
		GameText.shadowColor = GameText.colorSchemes[skinIndex][2];
		GameText.panelColor = GameText.colorSchemes[skinIndex][3];
		GameText.buttonColor = GameText.colorSchemes[skinIndex][4];
		GameText.textColor = GameText.colorSchemes[skinIndex][5];
		GameText.selectColor = GameText.colorSchemes[skinIndex][6];
		GameText.titleColor = GameText.colorSchemes[skinIndex][7];
		GameText.warnColor = GameText.colorSchemes[skinIndex][8];
		GameText.dimColor = GameText.colorSchemes[skinIndex][9];
		// frameStyle is set before initCornerSprite, because the corner sprite is built from the
		// frame of the current style.
		frameStyle = skinIndex;
		UiUtil.initCornerSprite();
	}

	public final void onKey(final int action, final int keyCode, final int x, final int y) {
		try {
			// While PetMenuScreen asks to quit, any real key (non-zero code) or real tap (x not
			// -1) ends the game after a 100 ms pause. A call with neither is a plain tick and
			// changes nothing.
			if (PetMenuScreen.getInstance().quitPending && (keyCode != 0 || x != -1)) {
				try {
					PetMenuScreen.getInstance().quitPending = false;
					Thread.sleep(100L);
					exitGame();
				} catch (InterruptedException ex) {
				}
			} else {
				final work.widget.GameScreen gameScreen = this;
				// The step runs before the coordinates label is refreshed, so the label shows the
				// tile reached by this key.
				walk(keyCode);
				if (GameState.player != null && gameScreen.getWidget(3006) != null) {
					updateCoordinates((GridView) gameScreen.getWidget(3006));
				}
				final StatusPanel statusPanel = StatusPanel.getInstance();
				// Lists 3011 and 3012 showing means the offline panel is up; the first real key or
				// tap then leaves the game, and nothing below runs.
				if (getWidget(3011).isLocked() && (keyCode != 0 || x != -1)) {
					Thread.sleep(100L);
					exitGame();
					return;
				}
				// The FIRE key (keyCodes[6]) opens the context menu from the else branch, unless
				// the shortcut grid 3005 has focus or Display.pendingKey is keyCodes[14]. Every
				// other key is handled here: keyCodes[8] opens screen 22 when there are marked
				// entries, and keyCodes[0] picks slot 12 only while menus 3001 and 3009 are both
				// hidden.
				if (currentId == 3005 || keyCode != GameText.keyCodes[6] || Display.pendingKey == GameText.keyCodes[14]) {
					if (keyCode == GameText.keyCodes[8]) {
						if (PetMenuScreen.getInstance().countMarked() > 0) {
							final work.widget.GameScreen g2 = ScreenStack.getInstance().pushScreen(22, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1));
							PetMenuScreen.getInstance().setPendingName(g2, "");
							PetMenuScreen.getInstance().selectName("", g2);
						}
					} else if (keyCode == GameText.keyCodes[0] && !((ScrollList2) getWidget(3001)).isLocked() && !((ScrollList2) getWidget(3009)).isLocked()) {
						ui.selectSlot(this, 12);
					} else if (keyCode == GameText.keyCodes[1]) {
						// The left soft key is label 3002's key: the menus, as FIRE.
						openContextMenu(0);
					} else if (keyCode == GameText.keyCodes[0]) {
						// With a menu shown, the right soft key is label 3003's key: back.
						onEntryAdded(2, getWidget(3003));
					}
				} else {
					openContextMenu(0);
				}
				// The base class handles the key after this screen's own checks; the timers and
				// popups then advance once per call, key or no key.
				super.onKey(action, keyCode, x, y);
				GameController.getInstance();
				GameController.updateTimers();
				GameController.getInstance();
				GameController.updatePopups();
				int i = 0;
				statusPanel.updateAutoMove();
				// Size of the party list taken once; both the paused loop and the follow loop walk
				// this many rows.
				final int size = GameState.history.size();
				final Boss player;
				// The map recentres on the player only while it is moving and the game is not
				// paused.
				if ((player = GameState.player) != null && !Boss.paused && !GameState.player.isStationary(0)) {
					TileMap.getInstance().centerOn(GameState.player);
				}
				// While Boss.paused, this loop drives each party member and then the player toward
				// its target. sizeX and sizeY act as the current tile here, and a target of (-1,
				// -1) means no target. A unit that has arrived, or has no target, is stopped if it
				// is still moving.
				if (Boss.paused) {
					i = 0;
					while (i < size) {
						final Piece piece;
						if ((piece = GameState.findMonster(StatusPanel.getMemberId((Value[]) GameState.history.elementAt(i)))) != null) {
							if (piece.sizeX == piece.targetX && piece.sizeY == piece.targetY || piece.targetX == -1 && piece.targetY == -1) {
								if (!piece.isStationary(0)) {
									piece.stopMoving();
								}
							} else {
								piece.moveToward(piece.targetX, piece.targetY, false);
							}
						}
						++i;
					}
					// When the player is at its target, or has none, it stops. If it was still
					// moving, the map scrolls to the target of the monster whose id is
					// GameState.lastSelectedArray[1]. The player must be non-null here.
					if (player.sizeX == player.targetX && player.sizeY == player.targetY || player.targetX == -1 && player.targetY == -1) {
						if (!player.isStationary(0)) {
							player.stopMoving();
							final Piece piece = GameState.findMonster(GameState.lastSelectedArray[1].intValue());
							if (piece != null) {
								GameController.getInstance();
								GameController.scrollTo(piece.targetX, piece.targetY);
							}
						}
					} else {
						// Walking clears any unit selection, so a later FIRE opens the main menu
						// instead of the unit menu.
						player.moveToward(player.targetX, player.targetY, true);
						if (Unit.selected != null) {
							Unit.select((Unit) null);
						}
					}
				}
				if (StatusPanel.isSelfLeader() && size > 1) {
					// each member follows the one before it in the party list
					Piece piece = player;
					// For a party of player A, then B, then C: B chooses a tile by A's current
					// tile and facing, and C chooses one by B's target. Each follower aims at its
					// predecessor's target rather than at where it stands now, except the first
					// one, which aims at the player's tile.
					i = 0;
					while (i < size) {
						final int memberId;
						final Piece piece2;
						// The row whose member id equals the player's own is skipped, and so are
						// members not found on the map; piece only advances to members that were
						// found.
						if ((memberId = StatusPanel.getMemberId((Value[]) GameState.history.elementAt(i))) != player.getOwnerId() && (piece2 = GameState.findMonster(memberId)) != null) {
							if (piece.getOwnerId() == player.getOwnerId()) {
								piece2.chooseTarget(piece.sizeX, piece.sizeY, player.facing, piece2.facing, 0);
							} else {
								piece2.chooseTarget(piece.targetX, piece.targetY, player.facing, piece2.facing, 0);
							}
							piece = piece2;
							if (piece2.sizeX == piece2.targetX && piece2.sizeY == piece2.targetY) {
								if (!piece2.isStationary(0)) {
									piece2.stopMoving();
								}
							} else {
								piece2.moveToward(piece2.targetX, piece2.targetY, false);
							}
						}
						++i;
					}
				}
				// The player's owner object is moved to the player's tile and facing on every
				// call.
				if (player != null && player.owner != null) {
					player.owner.moveTo(player.sizeX, player.sizeY, player.facing);
				}
				// While auto-join is on and the player is not in a team, a heartbeat goes out on
				// each call; StatusPanel.sendHeartbeat decides how often it really sends.
				if (GameText.autoJoin && !StatusPanel.isInTeam()) {
					statusPanel.sendHeartbeat();
				}
				// A leader with auto-invite on and a party list of fewer than 5 rows looks for new
				// candidates on each call.
				if (StatusPanel.isSelfLeader() && GameText.autoInvite && GameState.history.size() < 5) {
					statusPanel.refreshCandidates();
				}
				// appendLog with scrollOnly true removes the first log line, so old messages fade
				// out every 30 seconds.
				if (System.currentTimeMillis() - lastGcTime > 30000L) {
					lastGcTime = System.currentTimeMillis();
					System.gc();
					appendLog("", true);
				}
				// Touch walking starts only under all of these: action 0, no key, a real pointer,
				// both menus hidden, no unit at the tapped map point, touch enabled and no auto
				// move. The screen point is shifted by the map offset for the unit lookup and the tile.
				if (action == 0 && keyCode == 0 && x != -1 && y != -1 && !getWidget(3001).isLocked() && !getWidget(3007).isLocked() && TileMap.findTarget(x + TileMap.getInstance().scrollX2, y + TileMap.getInstance().scrollY2) == null && (StatusPanel.sharedList == null || StatusPanel.sharedList != null && Boss.touchWalk) && ScreenStack.isBusy && !Boss.paused) {
					// The touch-walk flag is set before the route starts; the condition above then
					// keeps accepting taps while StatusPanel.sharedList exists.
					Boss.touchWalk = true;
					final PathNode pathNode = TileMap.getInstance().screenToTileOffset(x, y);
					ui.moveTo(TileMap.getInstance().getPageIndex(), pathNode.column, pathNode.row, false);
					// A tap on a portal (1126) stops the walk and asks for the map change.
					TileMap.getInstance().handleTap((short) pathNode.column, (short) pathNode.row);
				}
				// The MenuScreen HUD updates last, after the map, party and timers have moved for
				// this call.
				hud.update();
			}
		} catch (Exception ex2) {
		}
	}

	/**
	 * A direction key walks the player one tile (Unit.tryStep moves it and the map), unless a
	 * menu of the map or the shortcut bar has the keys. A tile change goes out as 1005
	 * (GameController.sendPendingUpdate). The figure is then set on the tile it reached: a step
	 * round a blocked tile leaves it between two tiles.
	 */
	private void walk(final int key) {
		// Only the four direction keys, keyCodes[2] to keyCodes[5], walk; every other key returns
		// at once.
		if (key != GameText.keyCodes[2] && key != GameText.keyCodes[3] && key != GameText.keyCodes[4] && key != GameText.keyCodes[5]) {
			return;
		}
		// The step is refused while any of the three menus is shown or the shortcut grid 3005 is
		// current, because those keys then move a menu cursor.
		if (getWidget(3001).isLocked() || getWidget(3007).isLocked() || getWidget(3009).isLocked() || currentId == 3005) {
			return;
		}
		GameState.player.tryStep(key, true, true, TileMap.tileWidth, TileMap.tileHeight);
		// The screen position is refreshed from the new tile at once, so the following paint draws
		// the figure where the step ended.
		GameState.player.updateScreenPos();
	}

	/**
	 * Needs GameState.player. Current values are clamped to their maximum before drawing. The energy
	 * bar always uses a fixed maximum of 150.
	 */
	public final void paintHud(final Graphics graphics) {
		// Attributes 10 and 11 are HP and its maximum, 12 and 13 MP and its maximum, and 14 the
		// energy drawn against 150. Attribute 5 feeds the coin counter.
		final Unit player = GameState.player;
		int hp = player.getAttribute(10);
		final int maxHp = player.getAttribute(11);
		int mp = player.getAttribute(12);
		final int maxMp = player.getAttribute(13);
		final short energy = player.getAttrShort(14);
		coinCounter.setValue(player.getAttribute(5));
		if (hp > maxHp) {
			hp = maxHp;
		}
		if (mp > maxMp) {
			mp = maxMp;
		}
		// The three player bars sit at x 25 and y 1, 5 and 9, each 32 by 3 pixels, with 4079166 as
		// the empty colour. For example, hp 130 with maxHp 100 is first clamped to 100 and draws a
		// full bar.
		UiUtil.drawProgressBar(graphics, 25, 1, 32, 3, hp, maxHp, GameText.colors[2], 4079166, true);
		UiUtil.drawProgressBar(graphics, 25, 5, 32, 3, mp, maxMp, GameText.colors[8], 4079166, true);
		UiUtil.drawProgressBar(graphics, 25, 9, 32, 3, energy, 150, 16776960, 4079166, true);
		// The pet bars need a selected monster and a slotsArray whose first entry is at least 0.
		// Entries 0 to 3 hold the pet's HP, max HP, MP and max MP, and they get the same clamping
		// as the player's values.
		if (GameState.selectedMonster != null && GameState.slotsArray != null && GameState.slotsArray[0] != null && GameState.slotsArray[0].intValue() > -1) {
			int petHp = GameState.slotsArray[0].intValue();
			final int petMaxHp = GameState.slotsArray[1].intValue();
			int petMp = GameState.slotsArray[2].intValue();
			final int petMaxMp = GameState.slotsArray[3].intValue();
			gemCounter.setValue(GameState.selectedMonster.getShortStat(4));
			if (petHp > petMaxHp) {
				petHp = petMaxHp;
			}
			if (petMp > petMaxMp) {
				petMp = petMaxMp;
			}
			UiUtil.drawProgressBar(graphics, 36, 14, 18, 4, petHp, petMaxHp, GameText.colors[2], 4079166, true);
			UiUtil.drawProgressBar(graphics, 36, 18, 18, 4, petMp, petMaxMp, GameText.colors[8], 4079166, true);
		}
		// The frame is drawn after the bars so it lies over their edges; the counters and the role
		// badge follow on top.
		frameSprite.draw(graphics, 0, 0, 0);
		coinCounter.paint(graphics);
		if (GameState.selectedMonster != null) {
			gemCounter.paint(graphics);
		}
		// The role badge chosen in enter is drawn at (-3, -3), overlapping the frame's corner.
		leftBadge.draw(graphics, -3, -3, 0);
	}

	public final void setTarget(final PathNode pathNode) {
		// Cell 0 of grid 3006 gets the map's title and cell 1 the player's tile; enter created
		// both cells.
		final GridView grid = (GridView) getWidget(3006);
		final LabelItem label = (LabelItem) grid.getCell(0);
		label.setText(TileMap.getInstance().getPageTitle());
		updateCoordinates(grid);
		// The clicked tile becomes the spot where paint draws GameState.background.
		pointerX = pathNode.column;
		pointerY = pathNode.row;
	}

	public final void paint(final Graphics graphics) {
		try {
			// Right-aligned notices: the label actionLabels[62] and, left of it, coinIcon and
			// gemIcon, each adding its width plus 5 pixels of shift. For example, on a 240 by 320
			// screen with a 12-pixel coin icon and no gem icon, top is 45, margin is 10, and the
			// label ends 22 pixels from the right edge.
			if (System.currentTimeMillis() - lastBlinkTime > 400L) {
				final short top = (short) (Display.screenHeight / 7);
				final short margin = (short) (Display.screenWidth / 24);
				final boolean hasUnread = PetMenuScreen.getInstance().countMarked() > 0;
				final int coinOffset = hasUnread ? (5 + coinIcon.getWidth()) : 0;
				final int gemOffset = confirmPending ? (5 + gemIcon.getWidth()) : 0;
				final int stringWidth = GameText.defaultFont.stringWidth(GameText.actionLabels[62]);
				// Bit 0x4000000 of attribute 33 adds a one-character mark 15 pixels below the
				// label's line.
				if ((GameState.player.getAttribute(33) & 0x4000000) != 0x0) {
					UiUtil.drawText(graphics, "\u53cc", Display.screenWidth - stringWidth - margin, top + 15, GameText.defaultFont, GameText.colorPalette[0]);
				}
				if (confirmPending) {
					gemIcon.draw(graphics, Display.screenWidth - margin - gemIcon.getWidth(), top + 1, 0);
				}
				if (hasUnread) {
					coinIcon.draw(graphics, Display.screenWidth - margin - coinIcon.getWidth() - gemOffset, top + 3, 0);
				}
				if (!GameState.labelHidden) {
					UiUtil.drawText(graphics, GameText.actionLabels[62], Display.screenWidth - stringWidth - margin - coinOffset - gemOffset, top, GameText.defaultFont, GameText.colorPalette[0]);
				}
				// The clock is only reset once 800 ms have gone by, so the notices stay visible
				// from 400 ms to 800 ms after each reset.
				if (System.currentTimeMillis() - lastBlinkTime > 800L) {
					lastBlinkTime = System.currentTimeMillis();
				}
			}
			paintHud(graphics);
			final Graphics graphics2 = graphics;
			final GameScreen gameScreen = this;
			// A tile size of 0 skips the path markers entirely, which also keeps the divisions
			// below from dividing by zero.
			final int zoom = gameScreen.ui.getTileSize();
			if (GameState.background != null) {
				graphics2.drawImage(GameState.background, gameScreen.pointerX, gameScreen.pointerY, 0);
			}
			if (zoom != 0) {
				// The visible markers are collected only when the cached list is missing or empty.
				// The window starts at (viewWidth - 2 * screenWidth) / zoom tiles and spans one
				// screen. For example, viewWidth 720, screenWidth 240 and zoom 16 give a start
				// column of 15 and a width of 15 tiles.
				if (GameState.pathMarkers == null || GameState.pathMarkers.size() == 0) {
					GameState.pathMarkers = gameScreen.ui.collectVisible((TileMap.viewWidth - (Display.screenWidth << 1)) / zoom, (TileMap.viewHeight - (Display.screenHeight << 1)) / zoom, Display.screenWidth / zoom, Display.screenHeight / zoom);
				}
				// The head-of-route entry is refreshed only on frames where the player has moved,
				// using the same tile window as above.
				if (GameState.player.updateIfMoved(false)) {
					StatusPanel.setHeadEntry(GameState.pathMarkers, gameScreen.ui.findUnitAt((TileMap.viewWidth - (Display.screenWidth << 1)) / zoom, (TileMap.viewHeight - (Display.screenHeight << 1)) / zoom, Display.screenWidth / zoom, Display.screenHeight / zoom));
				}
				// The screen's code divided by 1000 is passed along with the markers.
				UiUtil.drawPathMarkers(graphics2, GameState.pathMarkers, gameScreen.code / 1000);
			}
			final Graphics graphics3 = graphics;
			final GameScreen gameScreen2 = this;
			final ScrollList list = (ScrollList) gameScreen2.getWidget(3011);
			// While the offline list 3011 is shown, two framed boxes are drawn behind lists 3011
			// and 3012. The outer box starts one eighth of the width in and a quarter of the
			// height down; on a 240 by 320 screen that is x 30, y 80 and width 180.
			if (list.isLocked()) {
				final int n5 = Display.screenWidth >> 3;
				final int n6 = Display.screenHeight >> 2;
				final int n7 = Display.screenWidth - (n5 << 1);
				final int n8 = gameScreen2.getWidget(3011).height + gameScreen2.getWidget(3012).height + 10;
				UiUtil.drawFramedBox(graphics3, n5, n6, n7, n8, GameText.borderColor, 7554367);
				UiUtil.drawFrameDefault(graphics3, n5, n6, n7 + 4, n8);
				UiUtil.drawFramedBox(graphics3, n5 + 4, n6 + 10 + list.getTotalHeight(), n7 - 4, gameScreen2.getWidget(3012).height - 5, GameText.borderColor, 7554367);
			}
			this.ui.drawQueueStatus(graphics);
			final Graphics graphics4 = graphics;
			final GameScreen gameScreen3 = this;
			final GridView gridView;
			// The shortcut bar has 9 cells spaced at one ninth of grid 3005's width. The cell of
			// ui.activeSlot is drawn 4 pixels lower, but only while the main menu is hidden.
			final int n9 = (gridView = (GridView) gameScreen3.getWidget(3005)).width / 9;
			final int n10 = gridView.posY - 7;
			final int n11 = gridView.posX + 6;
			gameScreen3.bannerSprite.draw(graphics4, (Display.screenWidth - gameScreen3.bannerSprite.getWidth()) / 2, gameScreen3.getWidget(3005).posY - 2, 0);
			int ay = 0;
			for (int i = 0; i < 9; ++i) {
				if (gameScreen3.ui.activeSlot == i && !gameScreen3.getWidget(3001).isLocked()) {
					ay = 4;
				}
				gameScreen3.rightBadge.drawFrame(graphics4, n11 + i * n9, n10 + ay, i, 0);
				ay = 0;
			}
			// activeSlot is reset after every frame, so it must be set again before each paint for
			// the slot to stay lowered.
			gameScreen3.ui.activeSlot = -1;
			// Drawing order: party members, then this screen's widgets through super.paint, then
			// the MenuScreen HUD on top of everything.
			this.ui.paintMembers(graphics);
			super.paint(graphics);
			hud.paint(graphics);
		} catch (Exception ex) {
		}
	}

	@Override
	protected final void paintBackground(final Graphics graphics) {
		// The striped band behind the message log 3008 is drawn only while the log holds at least
		// one line, and it spans the full screen width at the list's position.
		if (((ScrollList) getWidget(3008)).getItemCount() == 0) {
			return;
		}
		UiUtil.drawStripedBackground(graphics, 0, getWidget(3008).posY, Display.screenWidth, getWidget(3008).height, Display.screenWidth);
	}

	public final void onEntryAdded(int n, final Widget widget) {
		// Each call first passes n to handleDialogResult as a possible dialog result id, then
		// treats it as a key or button event of the widget.
		final int widgetId = widget.code;
		handleDialogResult(n);
		// With the main menu hidden and the shortcut grid 3005 focused, the event picks the slot
		// under the grid's cursor, and focus then goes back to the map (id -1).
		if (getWidget(3001) != null && !getWidget(3001).isLocked() && focusedWidget != null && focusedWidget.getCode() == 3005) {
			selectIndex(((GridView) focusedWidget).getCursor());
			setCurrentId(-1);
		} else if (widgetId == 3002) {
			openContextMenu(n);
		} else if (widgetId == 3003) {
			// Back (label 3003) with a menu shown: an open submenu 3007 closes alone and focus
			// returns to the main menu 3001. Otherwise all menus close. With no menu shown, it
			// clears the StatusPanel queue if there is one.
			if (getWidget(3001).isLocked() || getWidget(3009).isLocked()) {
				final ScrollList2 list2;
				if ((list2 = (ScrollList2) getWidget(3007)) != null && list2.isLocked()) {
					hideWidget(3007);
					setCurrentId(3001);
				} else {
					closeMenus();
				}
			} else if (StatusPanel.sharedList != null) {
				ui.clearQueue(true);
			}
			// Back also drops any unit selection, so the next FIRE opens the main menu.
			Unit.select((Unit) null);
		}
	}

	private boolean handleDialogResult(int param) {
		// Maps a result id to a request; ids other than 1789450000 are baseId(3) plus an offset,
		// computed through dialogId or written out the same way. The method returns false in every
		// case.
		if (param == 1789450000) {
			// A pick in one of the list dialogs 28 to 30 opened for this screen: the picked text
			// runs its menu action.
			GameController.getInstance();
			runMenuAction(GameController.popText(0));
		} else if (param == dialogId((byte) 2)) {
			// Results 2 and 1 send 1019 sub 11 and sub 20 with params[0] read as an int and
			// params[1] as text. params must hold two entries and the first must parse, or
			// parseInt throws.
			param = Integer.parseInt(params[0]);
			final String s = params[1];
			Network.getInstance();
			Network.send(1019, new ByteValue((byte) 11), new IntValue(param), new StringValue(s));
		} else if (param == dialogId((byte) 1)) {
			param = Integer.parseInt(params[0]);
			final String s2 = params[1];
			Network.getInstance();
			Network.send(1019, new ByteValue((byte) 20), new IntValue(param), new StringValue(s2));
		} else if (param == dialogId((byte) 3)) {
			// Results 3 and 4 send 1056 sub 2 and sub 3 about GameState.map with MenuScreen's
			// mode2; result 3 also clears the StatusPanel queue.
			Network.getInstance();
			Network.send(1056, new ByteValue((byte) 2), new IntValue(GameState.map.getOwnerId()), new ByteValue(MenuScreen.getInstance().mode2));
			ui.clearQueue(true);
		} else if (param == dialogId((byte) 4)) {
			Network.getInstance();
			Network.send(1056, new ByteValue((byte) 3), new IntValue(GameState.map.getOwnerId()), new ByteValue(MenuScreen.getInstance().mode2));
		} else if (param == dialogId((byte) 21)) {
			// Results 21 to 28 send the value stored in GameState.lastSelected and then null it,
			// so each stored value goes out once. Results 21 to 26 need an IntValue there.
			Network.getInstance();
			Network.send(1132, new ShortValue((short) 2), (IntValue) GameState.lastSelected);
			GameState.lastSelected = null;
		} else if (param == dialogId((byte) 22)) {
			Network.getInstance();
			Network.send(1132, new ShortValue((short) 3), (IntValue) GameState.lastSelected);
			GameState.lastSelected = null;
		} else if (param == dialogId((byte) 23)) {
			Network.getInstance();
			Network.send(1132, new ShortValue((short) 5), (IntValue) GameState.lastSelected);
			GameState.lastSelected = null;
		} else if (param == dialogId((byte) 24)) {
			Network.getInstance();
			Network.send(1132, new ShortValue((short) 6), (IntValue) GameState.lastSelected);
			GameState.lastSelected = null;
		} else if (param == dialogId((byte) 25)) {
			Network.getInstance();
			Network.send(1107, new ShortValue((short) 30), (IntValue) GameState.lastSelected);
			GameState.lastSelected = null;
		} else if (param == dialogId((byte) 26)) {
			Network.getInstance();
			Network.send(1107, new ShortValue((short) 25), (IntValue) GameState.lastSelected);
			GameState.lastSelected = null;
		} else if (param == dialogId((byte) 27)) {
			Network.getInstance();
			// Results 27 and 28 cast lastSelected to StringValue, unlike the IntValue of the
			// results above.
			Network.send(1107, new ShortValue((short) 40), (StringValue) GameState.lastSelected);
			GameState.lastSelected = null;
		} else if (param == dialogId((byte) 28)) {
			Network.getInstance();
			Network.send(1107, new ShortValue((short) 41), (StringValue) GameState.lastSelected);
			GameState.lastSelected = null;
		} else if (param == dialogId((byte) 39)) {
			// Result 39 turns on flag 4096 of GameController and recomputes the auto move right
			// away.
			GameController.getInstance().setFlag(4096, true);
			ui.updateAutoMove();
		} else if (param == dialogId((byte) 40)) {
			ui.clearQueue(true);
		} else if (param == dialogId((byte) 46)) {
			Network.getInstance();
			Network.send(1403, new ByteValue((byte) 18), (IntValue) GameState.lastSelected);
			GameState.lastSelected = null;
		} else if (param == dialogId((byte) 47)) {
			// Result 47 only discards the stored selection, without any request.
			GameState.lastSelected = null;
		} else if (param != dialogId((byte) 5) && param != dialogId((byte) 6)) {
			if (param == dialogId((byte) 7)) {
				ui.sendRequest();
			} else if (param == dialogId((byte) 8)) {
				StatusPanel.sendTimedEvent();
			} else if (param == dialogId((byte) 10)) {
				Network.getInstance();
				Network.send(1023, new ShortValue((short) 9));
				Network.getInstance();
				Network.send(1023, new ShortValue((short) 11), new IntValue(GameState.player.getOwnerId()));
				ScreenStack.getInstance().close(80);
			} else if (param != dialogId((byte) 11)) {
				if (param == dialogId((byte) 12)) {
					ui.disbandTeam();
				} else if (param != dialogId((byte) 13)) {
					if (param == dialogId((byte) 14)) {
						// The player asks to leave (1023 [9] and [1, me]); the answer (sub 1) takes him out.
						StatusPanel.kickMember(GameState.player.getOwnerId());
					} else if (param != dialogId((byte) 15)) {
						if (param != dialogId((byte) 16)) {
							if (param != dialogId((byte) 17)) {
								if (param != dialogId((byte) 18)) {
									if (param != dialogId((byte) 19)) {
										// Result 9 answers the menu opened for menuLabels[170] and
										// reads the selected row of list 1006 on screen 1. Row 0
										// sends 1081 sub 2, holds the calling thread for 3 seconds
										// and leaves the game. Row 1 sends 1063 only when byte
										// attribute 21 is non-zero, and otherwise shows a toast
										// and leaves the screen open.
										if (param == dialogId((byte) 9)) {
											final work.widget.GameScreen form;
											if ((form = ScreenStack.getInstance().find(1)) != null) {
												final int selected = ((ScrollList2) form.getWidget(1006)).getSelectedIndex();
												confirmPending = false;
												// Any selected row other than 0 and 1 only clears
												// confirmPending.
												switch (selected) {
													case 0: {
														ScreenStack.getInstance().close(1);
														Network.getInstance();
														Network.send(1081, new IntValue(GameState.player.getOwnerId()), new ByteValue((byte) 2));
														try {
															Thread.sleep(3000L);
														} catch (InterruptedException ex) {
														}
														exitGame();
														break;
													}
													case 1: {
														if (((ByteValue) GameState.player.attributes.elementAt(21)).value == 0) {
															ScreenStack.getInstance().showToast(GameText.messages[127], GameText.messages[128], 176, 0, (Display.screenHeight >> 1) - 40, 1000L);
															break;
														}
														Network.getInstance();
														Network.send(1063, new ByteValue((byte) 0));
														ScreenStack.getInstance().close(1);
														break;
													}
												}
											}
										} else if (param == dialogId((byte) 54)) {
											final work.widget.GameScreen form;
											if ((form = ScreenStack.getInstance().find(1)) != null) {
												// Result 54 inverts the choice: row 1 of list 1006
												// sends 0, and every other row sends 1.
												final byte choice = (byte) (((ScrollList2) form.getWidget(1006)).getSelectedIndex() == 1 ? 0 : 1);
												Network.getInstance();
												Network.send(1175, new ByteValue((byte) 1), new ByteValue(choice));
												ScreenStack.getInstance().close(1);
											}
										} else if (param == dialogId((byte) 29)) {
											Network.getInstance();
											// Result 29 sends 1157 sub 3 with the player's id and
											// the id of GameState.map.
											Network.send(1157, new ByteValue((byte) 3), new IntValue(GameState.player.getOwnerId()), new IntValue(GameState.map.getOwnerId()));
										} else if (param != dialogId((byte) 30)) {
											ScreenStack.getInstance();
											// Offsets 31 to 53 are written as baseId(3) plus a
											// literal, which gives the same value as dialogId with
											// that offset.
											if (param == ScreenStack.baseId(3) + 31) {
												Network.getInstance();
												Network.send(1158, new ByteValue((byte) 6), new IntValue(GameState.player.getOwnerId()), new IntValue(PacketDispatcher.targetId));
											} else {
												ScreenStack.getInstance();
												if (param != ScreenStack.baseId(3) + 32) {
													ScreenStack.getInstance();
													if (param == ScreenStack.baseId(3) + 41) {
														Network.getInstance();
														Network.send(1518, new ByteValue((byte) 1));
													} else {
														ScreenStack.getInstance();
														if (param == ScreenStack.baseId(3) + 33) {
															Network.getInstance();
															Network.send(1526, new ByteValue((byte) 4));
														} else {
															ScreenStack.getInstance();
															if (param != ScreenStack.baseId(3) + 34) {
																if (param == dialogId((byte) 35)) {
																	Network.getInstance();
																	Network.send(1049, new ByteValue((byte) 1), new ByteValue((byte) 1));
																} else if (param == dialogId((byte) 36)) {
																	Network.getInstance();
																	Network.send(1049, new ByteValue((byte) 1), new ByteValue((byte) 0));
																} else if (param == dialogId((byte) 37)) {
																	ScreenStack.getInstance().close(1);
																	ui.openScreen((byte) 8);
																} else {
																	ScreenStack.getInstance();
																	if (param == ScreenStack.baseId(3) + 43) {
																		Network.getInstance();
																		Network.send(1030, new ByteValue((byte) 3), (IntValue) GameState.lastSelected);
																	} else {
																		ScreenStack.getInstance();
																		if (param == ScreenStack.baseId(3) + 44) {
																			Network.getInstance();
																			Network.send(1030, new ByteValue((byte) 4), (IntValue) GameState.lastSelected);
																		} else {
																			ScreenStack.getInstance();
																			if (param == ScreenStack.baseId(3) + 45) {
																				Network.getInstance();
																				Network.send(1030, new ByteValue((byte) 4), (IntValue) GameState.lastSelected);
																			} else {
																				ScreenStack.getInstance();
																				if (param == ScreenStack.baseId(3) + 48) {
																					final work.widget.GameScreen marketForm;
																					if ((marketForm = ScreenStack.getInstance().find(66)) != null) {
																						// Market screen 66 shows three cells per row, so the
																						// cursor divided by 3 is the row. For example,
																						// cursor 7 gives row 2, and element 2 of ui.markers
																						// supplies the id in its entry 1.
																						final int n2 = ((GridView) marketForm.getWidget(66007)).getCursor() / 3;
																						final Value[] array = (Value[]) ui.markers.elementAt(n2);
																						Network.getInstance();
																						Network.send(1103, new ByteValue((byte) 5), new IntValue(array[1].intValue()), new IntValue(GameState.player.getOwnerId()));
																						marketForm.getSlot(8).setValue(1);
																					} else {
																						final work.widget.GameScreen itemForm;
																						if ((itemForm = ScreenStack.getInstance().find(56)) != null) {
																							// Without the market screen, item screen 56 sends
																							// its slot 4 and then sets it to -1, so the same
																							// item is not sent twice.
																							ui.sendSelection(itemForm.getSlot(4).intValue(), itemForm);
																							itemForm.getSlot(4).setValue(-1);
																						}
																					}
																				} else {
																					ScreenStack.getInstance();
																					if (param == ScreenStack.baseId(3) + 50) {
																						StatusPanel.sendQuickCommand(1);
																					} else {
																						ScreenStack.getInstance();
																						if (param == ScreenStack.baseId(3) + 52) {
																							// Results 52 and 53 send slot 0 of screen 1 in 1170
																							// with flag 1 and flag 0; screen 1 must be open, or
																							// findScreen's result is dereferenced as null.
																							final IntValue intValue = (IntValue) ScreenStack.getInstance().findScreen(1).getSlot(0);
																							Network.getInstance();
																							Network.send(1170, new ShortValue((short) 0), intValue, new ByteValue((byte) 1));
																						} else {
																							ScreenStack.getInstance();
																							if (param == ScreenStack.baseId(3) + 53) {
																								final IntValue intValue2 = (IntValue) ScreenStack.getInstance().findScreen(1).getSlot(0);
																								Network.getInstance();
																								Network.send(1170, new ShortValue((short) 0), intValue2, new ByteValue((byte) 0));
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	// dialog result ids are offsets from the base id of screen 3
	private static int dialogId(final byte b) {
		// For example, dialogId(7) is baseId(3) + 7, the "yes" id that showInputSummary registers.
		ScreenStack.getInstance();
		return ScreenStack.baseId(3) + b;
	}

	public final void onEntryRemoved(final int n, final Widget widget) {
		// n - 27 becomes the menu key: n 27 gives param 0, which selectIndex maps to entry 9, and
		// n 28 gives param 1, which maps to entry 0.
		if (selectIndex(n - 27)) {
			openSubmenu();
		}
	}

	private void selectMenu(int param) {
		// Unit menu 3009 focused and shown: the selected text is matched against the label tables,
		// and each match sends a request about GameState.map, the Piece picked in openContextMenu.
		// A text that matches nothing sends nothing.
		if (focusedWidget != null && focusedWidget.isLocked() && focusedWidget.code == 3009) {
			final ScrollList2 list2 = (ScrollList2) getWidget(3009);
			final String text;
			if ((text = list2.getSelectedItem()).equals(GameText.actionLabels[14])) {
				Network.getInstance();
				Network.send(1019, new ByteValue((byte) 29), new IntValue(GameState.map.getOwnerId()), new StringValue(GameState.map.getLabel()));
			} else if (text.equals(GameText.labels[23])) {
				GameController.getInstance();
				GameController.sendText(GameState.map.getOwnerId(), GameState.map.getLabel());
			} else if (text.equals(GameText.labels[2])) {
				Network.getInstance();
				Network.send(1303, new ByteValue((byte) 1), new IntValue(GameState.map.getOwnerId()));
			} else if (text.equals(GameText.labels[12])) {
				final work.widget.GameScreen form = ScreenStack.getInstance().pushScreen(21, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1));
				PetMenuScreen.getInstance().setFriendFromText(GameState.map.getLabel(), form);
			} else if (text.equals(GameText.labels[97])) {
				// Asking an existing party member is refused with a toast, and the method returns
				// before the selection is cleared.
				if (StatusPanel.isMember(GameState.map)) {
					hideWidget(3009);
					ScreenStack.getInstance().showToast("", GameText.messages[396], 112, 0, (Display.screenHeight >> 1) - 40, 2000L);
					return;
				}
				Network.getInstance();
				Network.send(1158, new ByteValue((byte) 2), new IntValue(GameState.player.getOwnerId()), new IntValue(GameState.map.getOwnerId()));
			} else if (text.equals(GameText.menuLabels[153])) {
				// This entry sends 1157 sub 2 only while StatusPanel.autoLogin is set; otherwise a
				// toast explains the refusal.
				if (!StatusPanel.autoLogin) {
					ScreenStack.getInstance().showToast(GameText.messages[395], "", 176, 0, (Display.screenHeight >> 1) - 40, 1000L);
				} else {
					Network.getInstance();
					Network.send(1157, new ByteValue((byte) 2), new IntValue(GameState.player.getOwnerId()), new IntValue(GameState.map.getOwnerId()));
				}
			} else if (text.equals(GameText.menuLabels[25])) {
				Network.getInstance();
				Network.send(1056, new ByteValue((byte) 1), new IntValue(GameState.map.getOwnerId()), new ByteValue((byte) 1));
			} else if (text.equals(GameText.menuLabels[24])) {
				Network.getInstance();
				Network.send(1056, new ByteValue((byte) 1), new IntValue(GameState.map.getOwnerId()), new ByteValue((byte) 0));
			} else if (text.equals("\u7ec4\u961f")) {
				ui.tryJoin(new IntValue(GameState.map.getOwnerId()));
			}
			// Every path that reaches here clears the selection and hides the unit menu, matched
			// or not.
			Unit.select((Unit) null);
			hideWidget(3009);
		} else if (focusedWidget != null && (focusedWidget.code == 3001 || focusedWidget.code == 3007)) {
			if (selectIndex(-1)) {
				openSubmenu();
			}
		} else {
			// With no menu focused, the first FIRE just shows the main menu.
			showWidget(3001, true);
		}
	}

	private boolean selectIndex(final int param) {
		// While list dialog 28 is open, every key counts as handled and asks for openSubmenu.
		if (ScreenStack.getInstance().find(28) != null) {
			return true;
		}
		// The list's own selection is used only for param -1 on a focused main menu. Otherwise
		// param 0 means entry 9 and param k means entry k - 1; for example, param 3 selects entry
		// 2.
		int index = ((ScrollList2) getWidget(3001)).getSelectedIndex();
		if (focusedWidget == null || focusedWidget.code != 3001 || param != -1) {
			if (param == 0) {
				index = 9;
			} else {
				index = param - 1;
			}
		}
		// In the unit menu only entries 0 to 8 exist; index 9 and above are refused.
		if (((ScrollList2) getWidget(3009)).isLocked()) {
			if (index > 8) {
				return false;
			}
			((ScrollList2) getWidget(3009)).setSelectedIndex(index);
			return true;
		}
		// In the main menu, entries 1 to 9 and any index below -1 report a submenu. Entry 0 pushes
		// screen 5, and any other index just closes the menus.
		if (getWidget(3001).isLocked()) {
			((ScrollList2) getWidget(3001)).setSelectedIndex(index);
			// main menu entries 1 to 9 open the submenu 3007
			final int[] array = {1, 3007, 2, 3007, 3, 3007, 4, 3007, 5, 3007, 6, 3007, 7, 3007, 8, 3007, 9, 3007};
			// The array pairs each entry number with 3007; only its even positions are compared.
			boolean hasSubmenu = false;
			for (int i = 0; i < array.length; i += 2) {
				if (index == array[i] || index < -1) {
					hasSubmenu = true;
					break;
				}
			}
			if (hasSubmenu) {
				return true;
			}
			if (index == 0) {
				ScreenStack.getInstance().pushScreen(5, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1));
			}
			closeMenus();
			return false;
		}
		// With no menu shown, the raw param goes to StatusPanel as a slot pick.
		ui.selectSlot(this, param);
		return false;
	}

	private void openSubmenu() {
		// Needs a focused widget; the unit menu goes back to selectMenu, and the submenu runs its
		// picked text and closes every menu.
		if (focusedWidget == null) {
			return;
		}
		final ScrollList2 list = (ScrollList2) getWidget(3001);
		final ScrollList2 list2 = (ScrollList2) getWidget(3007);
		if (focusedWidget.code == 3009) {
			selectMenu(0);
			return;
		}
		if (focusedWidget.code != 3001 && focusedWidget.code == 3007) {
			if (focusedWidget.code == 3007 || focusedWidget.code != 3001) {
				runMenuAction(list2.getSelectedItem());
				closeMenus();
			}
			return;
		}
		// A main menu entry rebuilds the submenu from the text of the selected main entry. Each
		// known entry has its fixed list, and any other text leaves the list empty.
		list2.setSelectedIndex(0);
		list2.resetScroll();
		String[] array3 = new String[0];
		final String text = list.getSelectedItem();
		if (GameText.menuLabels[85].equals(text)) {
			array3 = new String[]{GameText.menuLabels[7], GameText.labels[105], GameText.menuLabels[38], GameText.menuLabels[72], GameText.menuLabels[107], GameText.menuLabels[113], GameText.menuLabels[199]};
		} else if (GameText.menuLabels[88].equals(text)) {
			array3 = new String[]{GameText.menuLabels[84], GameText.menuLabels[83], GameText.menuLabels[69], "\u526f\u672c\u8fdb\u5ea6", "\u526f\u672c\u5185\u5bb9"};
		} else if (GameText.menuLabels[95].equals(text)) {
			array3 = new String[]{GameText.menuLabels[52], GameText.menuLabels[71], GameText.menuLabels[101], GameText.menuLabels[166], GameText.menuLabels[167], GameText.labels[67]};
		} else if (GameText.menuLabels[168].equals(text)) {
			array3 = new String[]{GameText.labels[78], GameText.menuLabels[43]};
		} else if (GameText.menuLabels[169].equals(text)) {
			// Players whose attribute 41 is 1 get labels[133] as an extra first entry in this
			// submenu.
			if (GameState.player.getAttribute(41) == 1) {
				array3 = new String[]{GameText.labels[133], GameText.menuLabels[170], GameText.messages[560], GameText.labels[119], "\u8054\u7cfbGM"};
			} else {
				array3 = new String[]{GameText.menuLabels[170], GameText.messages[560], GameText.labels[119], "\u8054\u7cfbGM"};
			}
		} else if (GameText.labels[58].equals(text)) {
			array3 = new String[]{GameText.labels[82], GameText.labels[113]};
		} else if (GameText.labels[115].equals(text)) {
			array3 = new String[]{GameText.menuLabels[87], GameText.labels[20], GameText.labels[85], GameText.menuLabels[118], GameText.menuLabels[92]};
		} else if (GameText.labels[118].equals(text)) {
			array3 = new String[]{GameText.labels[120], GameText.labels[114], GameText.labels[97], GameText.menuLabels[153]};
		} else if (GameText.labels[50].equals(text)) {
			array3 = new String[]{GameText.labels[50], GameText.labels[132]};
		}
		// Submenu height is the header plus one cell per entry plus 12 pixels; for example, a
		// header of 20 with 7 entries of 16 pixels gives 144.
		final int a = list2.getHeaderHeight();
		final String[] array = array3;
		list2.setSize(0, a + array3.length * list2.cellHeight + 12);
		list2.setItems(array);
		if (3007 != focusedWidget.code) {
			// The list dialog opens beside the focused list's cell, raised by the page height. Its
			// width is 80, or 60 when the font's wide character is narrower than 18 pixels.
			final int n = ((ScrollList2) this.focusedWidget).cellX(-1) + 25;
			final int n2 = ((ScrollList2) this.focusedWidget).cellY(-1) - Widget.getPageHeight(code);
			int n3 = 80;
			if (GameText.defaultFont.charWidth('\u56fd') < 18) {
				n3 = 60;
			}
			GameController.getInstance();
			GameController.showListDialog(n, n2, 1, n3, 0, array, 67108864, this);
		}
	}

	/**
	 * The text typed into the 联系GM prompt, the only text box this screen opens (runMenuAction),
	 * goes to the GM on the GM channel 2011, the code the server's GM lines come with.
	 */
	public final void onMessage(final String s, final int n) {
		PacketDispatcher.sendChat(2011, s, "GM", GameState.player.getLabel());
	}

	private void runMenuAction(final String s) {
		// closeDialogs stays true unless this pick opened a further list dialog. resetMenus stays
		// true unless the pick showed a menu that must remain; together they decide the clean-up
		// at the end.
		boolean closeDialogs = true;
		int n = 80;
		if (GameText.defaultFont.charWidth('\u56fd') < 18) {
			n = 60;
		}
		boolean resetMenus = true;
		if (GameText.labels[133].equals(s)) {
			StatusPanel.sendQuickCommand(1);
		} else if (GameText.labels[50].equals(s)) {
			// Attribute 5 must be at least 10 here: the request 1508 goes out with march mode 1 on
			// the pushed screen 7, and the screen waits busy for the answer.
			if (GameState.player.getAttribute(5) >= 10) {
				StatusPanel.marchMode = 1;
				final work.widget.GameScreen form = ScreenStack.getInstance().pushScreen(7, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1));
				ui.open(form);
				Network.getInstance();
				Network.send(1508, new ByteValue((byte) 1));
				Screen.setBusy(true, false);
			} else {
				ScreenStack.getInstance().showToast("", "\u60a8\u5fc5\u987b\u8fbe\u523010\u7ea7\u4ee5\u4e0a\u624d\u80fd\u8fdb\u5165\u4ed9\u6676\u5546\u5e97!", 112, 0, (Display.screenHeight >> 1) - 40, 1000L);
			}
		} else if (GameText.labels[132].equals(s)) {
			hud.buildChargeMenu();
		} else if (GameText.labels[20].equals(s)) {
			// Entries that lead to a further choice open a nested list dialog and keep the current
			// dialogs open; its pick comes back through 1789450000 into this method.
			closeDialogs = false;
			GameController.getInstance();
			GameController.showListDialog(0, 0, 1, n, 1, new String[]{GameText.moduleLabels[24], GameText.moduleLabels[25]}, 67108864, this);
		} else if (GameText.labels[85].equals(s)) {
			closeDialogs = false;
			GameController.getInstance();
			GameController.showListDialog(0, 0, 1, n, 1, new String[]{GameText.actionLabels[45], GameText.moduleLabels[9], GameText.moduleLabels[17], GameText.actionLabels[14], "\u4ec7\u4eba"}, 67108864, this);
		} else if (GameText.menuLabels[87].equals(s)) {
			// Maps with flag 0x80000 or 0x200000 refuse the team menu. Otherwise a leader, a
			// member and a player outside any team each get a different set of entries.
			if ((TileMap.getInstance().flags & 0x80000) != 0x0 || (TileMap.getInstance().flags & 0x200000) != 0x0) {
				ScreenStack.getInstance().showToast("", GameText.messages[599], 112, 0, (Display.screenHeight >> 1) - 40, 1000L);
			} else if (StatusPanel.isSelfLeader()) {
				closeDialogs = false;
				GameController.getInstance();
				GameController.showListDialog(0, 0, 1, n, 1, new String[]{GameText.moduleLabels[41], GameText.actionLabels[122], GameText.messages[99], GameText.messages[326], GameText.moduleLabels[63]}, 67108864, this);
			} else if (StatusPanel.isInTeam()) {
				closeDialogs = false;
				GameController.getInstance();
				GameController.showListDialog(0, 0, 1, n, 1, new String[]{GameText.actionLabels[122], GameText.moduleLabels[63]}, 67108864, this);
			} else {
				closeDialogs = false;
				GameController.getInstance();
				GameController.showListDialog(0, 0, 1, n, 1, new String[]{GameText.moduleLabels[57], GameText.moduleLabels[59], GameText.moduleLabels[58], GameText.moduleLabels[60]}, 67108864, this);
			}
		} else if (GameText.menuLabels[118].equals(s)) {
			// Under the statusFlags test moduleLabels[121] is left out, so the dialog has three
			// entries instead of four.
			if (((statusFlags & 0x1) != 0x0 && (statusFlags & 0x4) == 0x0) || (statusFlags & 0x80) != 0x0) {
				GameController.getInstance();
				GameController.showListDialog(0, 0, 1, n, 1, new String[]{GameText.moduleLabels[119], GameText.moduleLabels[120], GameText.moduleLabels[122]}, 67108864, this);
			} else {
				GameController.getInstance();
				GameController.showListDialog(0, 0, 1, n, 1, new String[]{GameText.moduleLabels[119], GameText.moduleLabels[120], GameText.moduleLabels[121], GameText.moduleLabels[122]}, 67108864, this);
			}
			closeDialogs = false;
		} else if (GameText.menuLabels[52].equals(s)) {
			PetMenu.getInstance().open(null, (byte) 1, (byte) 0);
		} else if (GameText.menuLabels[71].equals(s)) {
			PetMenu.getInstance().open(null, (byte) 1, (byte) 1);
		} else if (GameText.menuLabels[101].equals(s)) {
			PetMenu.getInstance().open(null, (byte) 1, (byte) 2);
		} else if (GameText.menuLabels[166].equals(s)) {
			PetMenu.getInstance().open(null, (byte) 1, (byte) 3);
		} else if (GameText.menuLabels[167].equals(s)) {
			Network.getInstance();
			Network.send(1503, new ByteValue((byte) 3));
		} else if (GameText.labels[67].equals(s)) {
			Network.getInstance();
			Network.send(1525, new ByteValue((byte) 0));
		} else if (GameText.menuLabels[170].equals(s)) {
			// The two-choice menu returns baseId(3) + 9, which handleDialogResult handles by
			// reading list 1006 on screen 1.
			final String[] array = {GameText.labels[6], GameText.messages[95]};
			final ScreenStack screenStack = ScreenStack.getInstance();
			final String s2 = "";
			final String s3 = "";
			ScreenStack.getInstance();
			final int n2 = ScreenStack.baseId(3) + 9;
			ScreenStack.getInstance();
			screenStack.showMenu(s2, s3, n2, ScreenStack.toKey(3) + 101, true, this, array);
		} else if (GameText.messages[560].equals(s)) {
			ScreenStack.getInstance().pushScreen(23, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1));
		} else if (GameText.labels[119].equals(s)) {
			Network.getInstance();
			Network.send(1531, new ByteValue((byte) 0));
			confirmPending = false;
		} else if ("\u8054\u7cfbGM".equals(s)) {
			// The typed text comes back to onMessage, which sends it on channel 2011.
			TextInputForm.show(GameText.messages[375], 100, 0, "", this);
		} else if (GameText.labels[78].equals(s)) {
			ScreenStack.getInstance().pushScreen(45, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1));
		} else if (GameText.menuLabels[43].equals(s)) {
			ScreenStack.getInstance().pushScreen(46, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1));
		} else if (GameText.labels[105].equals(s)) {
			final work.widget.GameScreen form = ScreenStack.getInstance().pushScreen(68, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1));
			StatusPanel.getInstance().initRankScreen(form);
		} else if ("PK".equals(s)) {
			ui.openList(7);
		} else if (s.equals(GameText.menuLabels[153])) {
			ui.openList(8);
		} else if (GameText.menuLabels[72].equals(s)) {
			final work.widget.GameScreen form = ScreenStack.getInstance().pushScreen(102, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1));
			((ScrollList) form.getWidget(102001)).clear();
			Network.getInstance();
			Network.send(2404, new ByteValue((byte) 0));
		} else if (GameText.menuLabels[7].equals(s)) {
			Display.setBusy(true, false);
			Network.getInstance();
			Network.send(1006, new ByteValue((byte) 1));
			ScreenStack.getInstance().pushScreen(8, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1));
		} else if (GameText.menuLabels[38].equals(s)) {
			Network.getInstance();
			Network.send(2401, new ByteValue((byte) 0));
			ScreenStack.getInstance().pushScreen(49, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1));
		} else if (GameText.menuLabels[107].equals(s)) {
			Network.getInstance();
			Network.send(1103, new ByteValue((byte) 15));
		} else if (GameText.menuLabels[113].equals(s)) {
			Network.getInstance();
			Network.send(1006, new ByteValue((byte) 3));
		} else if (GameText.menuLabels[199].equals(s)) {
			Network.getInstance();
			Network.send(1532, new ByteValue((byte) 0));
		} else if (GameText.menuLabels[9].equals(s)) {
			final work.widget.GameScreen form = ScreenStack.getInstance().pushScreen(12, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1));
			StatusPanel.getInstance().fillItemList(form);
		} else if (GameText.menuLabels[17].equals(s) || GameText.labels[45].equals(s)) {
			ui.openList(-1);
		} else if (GameText.labels[14].equals(s) || "\u4ec7\u4eba".equals(s)) {
			// Screen 12 serves two lists, told apart by slot 0: 1 for the list filled locally from
			// StatusPanel, and 2 for the list requested from the server with 1019 sub 34.
			final work.widget.GameScreen form = ScreenStack.getInstance().pushScreen(12, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1));
			if (GameText.labels[14].equals(s)) {
				form.titleTexts[2] = GameText.moduleLabels[56];
				((IntValue) form.getSlot(0)).value = 1;
				StatusPanel.getInstance().fillItemList(form);
			} else {
				form.titleTexts[2] = "\u4ec7\u4eba\u5217\u8868";
				((LabelItem) form.getWidget(12003)).setText("\u88ab\u6740");
				((LabelItem) form.getWidget(12004)).setText("\u590d\u4ec7");
				((IntValue) form.getSlot(0)).value = 2;
				Network.getInstance();
				Network.send(1019, new ByteValue((byte) 34), new ByteValue((byte) 1), new ByteValue((byte) 7));
			}
		} else if (GameText.menuLabels[57].equals(s)) {
			StatusPanel.initSession();
		} else if (GameText.menuLabels[58].equals(s)) {
			if (!StatusPanel.isInTeam()) {
				// The assignment flips autoJoin and tests the new value. Turning it on shows a
				// toast, restarts the heartbeat clock and sends 1023 sub 15; turning it off sends
				// 1023 sub 16.
				if (GameText.autoJoin = !GameText.autoJoin) {
					ScreenStack.getInstance().showToast("", GameText.messages[130], 96, 0, 80, 0L);
					ui.lastHeartbeat = System.currentTimeMillis();
					Network.getInstance();
					Network.send(1023, new ShortValue((short) 15));
				} else {
					Network.getInstance();
					Network.send(1023, new ShortValue((short) 16));
					ScreenStack.getInstance().showToast("", GameText.messages[131], 96, 0, 80, 0L);
				}
			}
		} else if (GameText.menuLabels[59].equals(s) || GameText.labels[116].equals(s)) {
			if (!StatusPanel.isInTeam()) {
				Network.getInstance();
				Network.send(1023, new ShortValue((short) 50), new IntValue(GameState.player.getOwnerId()));
				final work.widget.GameScreen form = ScreenStack.getInstance().pushScreen(82, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1));
				ui.writeInviteList(form);
			}
		} else if (GameText.menuLabels[60].equals(s)) {
			GameText.refuseGroup = !GameText.refuseGroup;
			ScreenStack.getInstance().showDialog(GameText.messages[327], GameText.refuseGroup ? GameText.refuseGroupMessages[0] : GameText.refuseGroupMessages[1], 144, 0, (Display.screenHeight >> 1) - 40, 1000L);
		} else if (GameText.menuLabels[69].equals(s)) {
			ScreenStack.getInstance().pushScreen(88, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1));
			Network.getInstance();
			Network.send(2402, new ByteValue((byte) 0), new ByteValue((byte) 1), new ByteValue(GameText.maxDisplayRows));
		} else if (s.equals("\u526f\u672c\u8fdb\u5ea6")) {
			final work.widget.GameScreen form;
			(form = ScreenStack.getInstance().pushScreen(98, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1))).setTitle("\u526f\u672c\u8fdb\u5ea6", GameText.actionLabels[0], GameText.actionLabels[1]);
			form.setSlot(0, new ByteValue((byte) 2));
			Network.getInstance();
			Network.send(1170, new ShortValue((short) 2), new ByteValue((byte) 1), new ByteValue(GameText.maxDisplayRows));
		} else if (s.equals("\u526f\u672c\u5185\u5bb9")) {
			final work.widget.GameScreen form;
			(form = ScreenStack.getInstance().pushScreen(98, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1))).setTitle("\u526f\u672c\u5185\u5bb9", GameText.actionLabels[0], GameText.actionLabels[1]);
			form.setSlot(0, new ByteValue((byte) 4));
			Network.getInstance();
			Network.send(1170, new ShortValue((short) 4), new ByteValue((byte) 1), new ByteValue(GameText.maxDisplayRows));
		} else if (GameText.menuLabels[83].equals(s)) {
			final work.widget.GameScreen form;
			(form = ScreenStack.getInstance().pushScreen(73, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1))).setSlot(0, new ByteValue((byte) 1));
			MenuScreen.getInstance();
			MenuScreen.onEnter(form);
			Network.getInstance();
			// Both ranking requests send GameText.tileHeight as their byte count, next to a slot
			// that MenuScreen.onEnter prepared on the pushed screen 73.
			Network.send(1403, new ByteValue((byte) 1), form.getSlot(1), new ByteValue(GameText.tileHeight));
		} else if (GameText.menuLabels[84].equals(s)) {
			final work.widget.GameScreen form;
			(form = ScreenStack.getInstance().pushScreen(73, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1))).setSlot(0, new ByteValue((byte) 6));
			MenuScreen.getInstance();
			MenuScreen.onEnter(form);
			Network.getInstance();
			Network.send(1403, new ByteValue((byte) 6), form.getSlot(4), new ByteValue(GameText.tileHeight));
		} else if (GameText.menuLabels[92].equals(s)) {
			// A player with range 0 requests page 1; any other range opens the result screen at
			// once.
			if (GameState.player.getRange() == 0) {
				MenuScreen.getInstance().sendPageRequest((byte) 1, (byte) 1);
			} else {
				MenuScreen.getInstance().showResultScreen(-1, (byte) 0);
			}
		} else if (GameText.menuLabels[119].equals(s)) {
			Network.getInstance();
			Network.send(1132, new ShortValue((short) 15), new IntValue(0));
			final work.widget.GameScreen form = ScreenStack.getInstance().pushScreen(60, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1));
			MenuScreen.getInstance().layoutAll(form);
		} else if (GameText.menuLabels[120].equals(s)) {
			if ((statusFlags & 0x1) != 0x0 || (statusFlags & 0x2) != 0x0 || (statusFlags & 0x80) != 0x0 || (statusFlags & 0x40) != 0x0) {
				Network.getInstance();
				Network.send(1132, new ShortValue((short) 9), new IntValue(0));
			}
			final work.widget.GameScreen form = ScreenStack.getInstance().pushScreen(55, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1));
			MenuScreen.getInstance().refreshPanel(form);
		} else if (GameText.menuLabels[121].equals(s)) {
			ui.openList(4);
		} else if (GameText.menuLabels[122].equals(s)) {
			ui.openList(5);
		} else if (GameText.labels[114].equals(s)) {
			// Attribute 5 below 20 is refused with a toast; otherwise 1530 sub 7 goes out with the
			// player's id.
			if (GameState.player.getAttribute(5) < 20) {
				ScreenStack.getInstance().showToast("", "\u9601\u4e0b\u9700\u8fbe\u523020\u7ea7\u624d\u80fd\u8fdb\u5165\u6f14\u6b66\u573a\uff01", 112, 0, (Display.screenHeight >> 1) - 40, 1000L);
			} else {
				Network.getInstance();
				Network.send(1530, new ByteValue((byte) 7), new IntValue(GameState.player.getOwnerId()));
			}
		} else if (GameText.labels[82].equals(s)) {
			ScreenStack.getInstance().pushScreen(21, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1));
		} else if (GameText.labels[113].equals(s)) {
			if (PetMenuScreen.getInstance().countMarked() > 0) {
				final work.widget.GameScreen form = ScreenStack.getInstance().pushScreen(22, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1));
				PetMenuScreen.getInstance().setPendingName(form, "");
				PetMenuScreen.getInstance().selectName("", form);
			} else {
				ScreenStack.getInstance().showToast("", GameText.messages[554], 112, 0, 80, 2000L);
			}
		} else if (GameText.labels[120].equals(s)) {
			ScreenStack.getInstance().pushScreen(113, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1));
			Network.getInstance();
			Network.send(1518, new ByteValue((byte) 2));
		} else if (GameText.menuLabels[24].equals(s)) {
			ui.openList(9);
		} else if (GameText.menuLabels[25].equals(s)) {
			ui.openList(10);
		} else if (GameText.menuLabels[41].equals(s)) {
			ScreenStack.getInstance().pushScreen(81, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1));
		} else if (GameText.labels[122].equals(s)) {
			ScreenStack.getInstance().pushScreen(80, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1));
		} else if (GameText.messages[99].equals(s)) {
			ui.openList(1);
		} else if (GameText.messages[326].equals(s)) {
			if (StatusPanel.hasLeadership()) {
				GameText.autoInvite = !GameText.autoInvite;
				ScreenStack.getInstance().showDialog(GameText.messages[326], GameText.autoInvite ? GameText.autoInviteMessages[0] : GameText.autoInviteMessages[1], 144, 0, (Display.screenHeight >> 1) - 40, 1000L);
			}
		} else if (GameText.menuLabels[63].equals(s)) {
			// A leader who cannot leave now is asked to confirm (12 disbands, 13 does nothing),
			// and one who can disbands at once. A plain member confirms with 14 (leave) or 15.
			if (StatusPanel.isSelfLeader()) {
				if (!StatusPanel.canLeave()) {
					showConfirm("", GameText.messages[156], (byte) 12, (byte) 13);
				} else {
					ui.disbandTeam();
				}
			} else {
				showConfirm("", GameText.messages[156], (byte) 14, (byte) 15);
			}
		} else if ("\u4e3b\u83dc\u5355".equals(s)) {
			// The second entry of the unit menu built by openContextMenu: it shows the main menu
			// and keeps it open past the clean-up below.
			showWidget(3001, true);
			resetMenus = false;
		} else if (targetLabel.equals(s)) {
			// The unit's own entry: a Tower shows its info; a Piece opens the unit menu, or, if
			// that is already shown, runs its selection through selectMenu.
			if (Unit.focused instanceof Tower) {
				GameController.getInstance().showTowerInfo();
			} else if (Unit.focused instanceof Piece) {
				if (getWidget(3009).isLocked()) {
					selectMenu(0);
				} else {
					showWidget(3009, true);
					resetMenus = false;
				}
			}
			Unit.select((Unit) null);
		}
		if (closeDialogs) {
			// The clean-up dismisses list dialogs 28, 29 and 30 and, with resetMenus, closes the
			// menus of screen 3, which must be an instance of this class.
			for (int i = 0; i < 3; ++i) {
				ScreenStack.getInstance().dismissScreen(i + 28);
			}
			if (resetMenus) {
				((GameScreen) ScreenStack.getInstance().find(3)).closeMenus();
			}
		}
	}

	/**
	 * All three menus are hidden, whichever of them was open.
	 */
	private void closeMenus() {
		hideWidget(3007);
		hideWidget(3001);
		hideWidget(3009);
		// The keys go back to the map, so that FIRE opens the menu again.
		setCurrentId(-1);
	}

	/**
	 * An open menu clears the selection, so the key toggles menus instead of targeting.
	 * GameState.map is updated only for a Piece.
	 */
	public final void openContextMenu(final int n) {
		// A menu that is already shown makes FIRE act on the menu even when a unit is selected.
		if (getWidget(3001).isLocked() || getWidget(3009).isLocked()) {
			Unit.selected = null;
		}
		if (Unit.selected == null) {
			selectMenu(n);
		} else {
			// The unit menu offers two entries, the unit's label and the main-menu literal, and
			// runMenuAction tells them apart by targetLabel.
			final String[] array = {Unit.selected.getLabel(), "\u4e3b\u83dc\u5355"};
			GameScreen.targetLabel = Unit.selected.getLabel();
			Unit.focused = Unit.selected;
			if (Unit.selected instanceof Piece) {
				GameState.map = (Piece) Unit.selected;
			}
			GameController.getInstance();
			// The dialog is centred, 34 pixels left of and above the middle of the screen.
			GameController.showListDialog((Display.screenWidth >> 1) - 34, (Display.screenHeight >> 1) - 34, 1, 34, 0, array, 67108864, this);
		}
	}

	/**
	 * A tap on a unit of the map (TileMap.findTarget) opens the same menu as the fire key.
	 */
	public final void openMainMenu(final int n) {
		openContextMenu(n);
	}

	/**
	 * Writes the player's tile as "(x,y)" into cell 1; for example, sizeX 12 and sizeY 7 give
	 * "(12,7)".
	 */
	private static void updateCoordinates(final GridView gridView) {
		final StringBuffer buffer;
		UiUtil.appendLong(buffer = UiUtil.appendString((StringBuffer) null, "("), GameState.player.sizeX);
		UiUtil.appendString(buffer, ",");
		UiUtil.appendLong(buffer, GameState.player.sizeY);
		UiUtil.appendString(buffer, ")");
		final LabelItem label = (LabelItem) gridView.getCell(1);
		label.setText(buffer.toString());
	}

	public final void refreshShortcuts() {
		// Nothing is written until StatusPanel has its codes; ui.labels must then hold at least 9
		// entries.
		if (ui.codes == null) {
			return;
		}
		final GridView gridView = (GridView) getWidget(3005);
		// A missing cell is created on the spot, so the grid always ends with nine labels.
		for (int i = 0; i < 9; ++i) {
			LabelItem labelItem = (LabelItem) gridView.getCell(i);
			if (labelItem == null) {
				labelItem = new LabelItem("", 0, 0);
				gridView.setCell(labelItem, i);
			}
			labelItem.setText(ui.labels[i]);
		}
	}

	/**
	 * The message is s followed by s2. The yes and no results are baseId(3) plus b and b2, and
	 * they come back through onEntryAdded.
	 */
	public final void showConfirm(final String s, final String s2, final byte b, final byte b2) {
		final StringBuffer buffer;
		// The two texts are joined with nothing between them.
		UiUtil.appendString(buffer = UiUtil.appendString((StringBuffer) null, s), s2);
		final ScreenStack screenStack = ScreenStack.getInstance();
		final String string = buffer.toString();
		ScreenStack.getInstance();
		final int n = ScreenStack.baseId(3) + b;
		ScreenStack.getInstance();
		// The menu gets no entry list (null), so only the message and the two results are shown.
		screenStack.showMenu(string, "", n, ScreenStack.toKey(3) + b2, false, this, null);
	}

	public final void showInputSummary(final String[] array) {
		// Pushes screen 1 showing the first three entries of array in grid 1007 and a fixed note
		// in grid 1008; array needs at least three entries.
		final work.widget.GameScreen form;
		(form = ScreenStack.getInstance().pushScreen(1, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1))).showWidget(1007, false);
		form.setWidgetVisible(1008, false);
		((GridView) form.getWidget(1007)).clearCells();
		LabelItem label = null;
		for (int i = 0; i < 3; ++i) {
			label = new LabelItem(array[i], GameText.colors[0], 0);
			((GridView) form.getWidget(1007)).setCell(label, i);
		}
		label = new LabelItem(GameText.messages[302] + GameText.menuLabels[87], GameText.colors[3], 0);
		((GridView) form.getWidget(1008)).setCell(label, 0);
		final ScreenStack screenStack = ScreenStack.getInstance();
		final String s = "";
		final String s2 = "";
		ScreenStack.getInstance();
		final int n = ScreenStack.baseId(3) + 7;
		ScreenStack.getInstance();
		// Its "yes" result, baseId(3) + 7, makes handleDialogResult call ui.sendRequest.
		screenStack.showMenu(s, s2, n, ScreenStack.toKey(3) + 8, false, this, null);
	}

	public final void appendLog(final String s, final boolean scrollOnly) {
		// Does nothing before the layout has created list 3008.
		if (getWidget(3008) == null) {
			return;
		}
		final ScrollList list;
		// The capacity is re-synced on each call, so a change to slotCount takes effect with the
		// next line.
		if ((list = (ScrollList) getWidget(3008)).getCapacity() != GameScreen.slotCount) {
			list.setCapacity(GameScreen.slotCount);
		}
		// A new line is added, the list is fitted to slotCount rows, and the line is copied to the
		// chat screen 24 if that screen is open.
		if (!scrollOnly) {
			list.addItem(s, false);
			list.fitToHeight(GameScreen.slotCount);
			final BattleScreen chatScreen;
			if ((chatScreen = (BattleScreen) ScreenStack.getInstance().findScreen(24)) != null) {
				chatScreen.addMessage(s);
			}
		} else {
			// scrollOnly drops the oldest line instead of adding one.
			list.removeFirst(0);
		}
		// The list is resized to its content and set 22 pixels above the bottom; for example,
		// content 48 on a 320-pixel screen puts it at y 250.
		final int contentHeight = list.getTotalHeight();
		list.setSize(0, contentHeight);
		list.setPosition(posX, Display.screenHeight - contentHeight - 22);
	}

	public final void handleNotice(final Network dataReader) {
		// With no dialogue screen 6 open, this piece starts a new dialogue.
		if (ScreenStack.getInstance().find(6) == null) {
			firstRun = true;
			// A new dialogue: its lines and option values are gathered afresh.
			ui.textLines.removeAllElements();
			ui.mappings = new java.util.Vector();
		}
		// After a completed page, pieces are ignored until screen 6 has closed.
		if (!firstRun) {
			return;
		}
		// Fields of the piece: byte 4 is the style, byte 5 the type, string 6 the text, and short
		// 3 a countdown used only by type 3.
		final byte style = dataReader.getByte(4);
		final byte type = dataReader.getByte(5);
		final String text = dataReader.getString(6);
		// Screen 6 is pushed with mode 1 for every piece read, before the type is checked.
		final work.widget.GameScreen form = ScreenStack.getInstance().pushScreen(6, (byte) 1, new work.widget.GameScreen(0, 0, 0, -1));
		// Types 1, 2 and 3 add text lines of kinds 0, 3 and 2; any other type except 100 adds
		// nothing.
		switch (type) {
			case 1: {
				ui.addTextLine(0, style, text);
				break;
			}
			case 2: {
				ui.addTextLine(3, style, text);
				break;
			}
			case 3: {
				ui.addTextLine(2, style, text);
				final short seconds;
				// A countdown above zero is shown on label 6005; zero or negative leaves it as it
				// was.
				if ((seconds = dataReader.getShort(3)) > 0) {
					((LabelItem) form.getWidget(6005)).setSeconds(seconds);
				}
				break;
			}
			// Type 100 ends the page: busy is cleared, menus close if screen 3 is open, an empty
			// kind-1 line is added and screen 50 closes.
			case 100: {
				Screen.setBusy(false, false);
				if (ScreenStack.getInstance().find(3) != null) {
					closeMenus();
				}
				// Cleared here so that further pieces are refused until the page has closed.
				firstRun = false;
				ui.addTextLine(1, style, "");
				ScreenStack.getInstance().close(50);
				// A locked form keeps its current content; otherwise the lines are rebuilt and
				// screen 6 is pushed again with mode 3.
				if (form.isLocked()) {
					break;
				}
				ui.rebuildTextLines(form);
				ScreenStack.getInstance().pushScreen(6, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1));
				break;
			}
		}
	}

	/**
	 * Keys on the NPC dialogue 6 (handleNotice): FIRE or the left soft key on an option of list
	 * 6006 sends the option's value to the NPC in 2031, as GameController.processCurrent opens
	 * the talk, and closes the page for the NPC's answer to open the next one; the right soft key
	 * closes it.
	 */
	public final boolean answerDialogue(final work.widget.GameScreen form, final int kind, final int value) {
		// Only kind 0 is handled; everything else reports unhandled (false).
		if (kind != 0) {
			return false;
		}
		// keyCodes[0] closes the page without sending anything.
		if (value == GameText.keyCodes[0]) {
			ScreenStack.getInstance().dismissScreen(6);
			return true;
		}
		if (value != GameText.keyCodes[6] && value != GameText.keyCodes[1] || form.currentId != 6006) {
			return false;
		}
		// The selected row indexes ui.mappings, whose string entry must parse as an int; the
		// screen is dismissed before the NPC is looked up.
		final int option = ((ScrollList2) form.getWidget(6006)).getSelectedIndex();
		ScreenStack.getInstance().dismissScreen(6);
		// Nothing is sent when the NPC of contextId is gone or no row is selected; the key is
		// still reported as handled.
		final Tower npc = GameState.findTower(contextId);
		if (npc != null && option >= 0) {
			PacketDispatcher.sendUseItem(Integer.parseInt((String) ui.mappings.elementAt(option)), contextId, (short) npc.sizeX, (short) npc.sizeY, (short) 0);
		}
		return true;
	}

	/**
	 * Packet 2032, a page of an NPC dialogue.
	 */
	public final void onPacket(final Network dataReader) {
		handleNotice(dataReader);
	}

	public static void exitGame() {
		// The offline hang-up time (lists 3011, 3012) goes with the game it was shown in.
		getInstance().hideWidget(3011);
		// Both lists are hidden before the closing dialog appears, so they are not drawn under it.
		getInstance().hideWidget(3012);
		GameController.getInstance();
		// The dialog is shown with false as its second argument.
		GameController.showStatusDialog("\u9000\u51fa\u6e38\u620f \uff01\uff01", false);
	}
}
