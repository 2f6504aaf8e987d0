/*
 * Models a unit on the isometric map: its cell (sizeX, sizeY), its pixel position (mapX, mapY),
 * its sprite, its typed attributes and its walking. moveTo finds a route with AStarSearch and adds
 * the unit to a GameState list. Each continuePath call takes one node and hands it to moveToward,
 * which turns the cell difference into a key for tryStep. tryStep moves mapX or mapY by a pixel
 * step and asks tryMove whether the resulting cell may be entered. On success the map scrolls;
 * otherwise the step is undone and sideways steps are tried, and advanceMove repeats the step
 * while stepping is set.
 */
package work.entity;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.pathfinding.AStarSearch;
import app.pathfinding.PathNode;
import app.sprite.Sprite;
import app.ui.ByteValue;
import app.ui.IntValue;
import app.ui.ShortValue;
import app.ui.StringValue;
import app.ui.UiUtil;
import app.ui.Value;
import work.constants.GameText;
import work.main.Display;
import work.main.GameController;
import work.main.GameScreen;
import work.main.PacketDispatcher;
import work.main.PetMenuScreen;
import work.main.StatusPanel;

public class Unit extends Drawable {
	public int ownerId;
	public String label;
	/**
	 * Pixel position, set from the cell by updateScreenPos and changed one step at a time by
	 * tryStep.
	 */
	public int mapX;
	public int mapY;
	public byte facing;

	/**
	 * -1 means none. stopMoving applies it, so the unit turns to its final facing only when it
	 * halts.
	 */
	public byte pendingFacing;
	/**
	 * Value wrappers read by position. Each getter casts to its own type, so the wrapper at an
	 * index must match the getter used.
	 */
	public Vector attributes;

	public static Unit selected;
	public static Unit focused;

	public Sprite sprite;
	/**
	 * One marker shared by all units, loaded by the first constructor call.
	 */
	public static Sprite selectionMarker;
	/**
	 * 1 while the walk animation plays, 0 otherwise.
	 */
	public byte moving;
	public int textColor;
	public int altTextColor;
	public static int labelOffset = 20;

	public byte targetX;

	public byte targetY;
	/**
	 * Remaining PathNode steps: null when there is no route, empty once the route is walked.
	 */
	public Vector path;
	public boolean stepping;
	/**
	 * Steps taken so far in the current stride, counted by advanceMove.
	 */
	private byte stepCount;
	/**
	 * Index into keyCodes chosen by moveToward; -1 when the unit is already on the target.
	 */
	private byte moveDir;

	/**
	 * A unit with layerIndex 8 is cast to Tower, so it must be one or the cast throws. Selecting a
	 * category 200 Tower sends action 6 with its owner id and attributes 1 and 2. Passing null
	 * clears the selection.
	 */
	public static void select(Unit unit) {
		selected = unit;
		if (unit != null && unit.layerIndex == 8) {
			if (((Tower) unit).getCategory() == 200) {
				PacketDispatcher.sendAction((byte) 6, ((Tower) unit).getOwnerId(), ((Tower) unit).getAttrShort(1),
						((Tower) unit).getAttrShort(2), (byte) 0);
			}
		}
	}

	public int getOwnerId() {
		return ownerId;
	}

	// Another name the callers use for getOwnerId.
	public int getId() {
		return getOwnerId();
	}

	public String getLabel() {
		return label;
	}

	public int getResourceId() {
		return 0;
	}

	/**
	 * A resourceId of 0 falls back to getResourceId. Only ids whose hundred-thousands part is 1 or
	 * 2 change anything, and the variant is the last two digits unless type is non-zero. For
	 * example, 100205 with type 0 gives base 1, variant 5 and image 109000000 + 50000 + 3030 =
	 * 109053030. The animation is then restarted to match moving.
	 */
	public final void applyResource(int type, int resourceId) {
		int actualResourceId = resourceId;
		if (resourceId == 0) {
			actualResourceId = getResourceId();
		}

		int baseType = actualResourceId / 100000;
		if (baseType == 1 || baseType == 2) {
			int resourceVariant = type == 0 ? actualResourceId % 100 : type;
			int imageIndex;

			if (baseType == 1) {
				imageIndex = 109000000 + resourceVariant * 10000 + 3030;
			} else {
				imageIndex = 110000000 + resourceVariant * 10000 + 3030;
			}

			sprite.setPartImage(0, imageIndex, 1);

			if (moving == 1) {
				startMoving();
			} else {
				stopMoving();
			}
		}
	}

	public short getKind() {
		return -1;
	}

	public int getSubtype() {
		return -1;
	}

	/**
	 * Sets textColor and altTextColor by kind band and returns them as a new pair. The default
	 * kind -1 falls in the first band, where the player's own units get palette 6 and all others
	 * palette 0.
	 */
	public final int[] computeColors() {
		short kind = getKind();
		altTextColor = 0;

		if (kind <= 20) {
			if (GameState.player.getOwnerId() == getOwnerId()) {
				textColor = GameText.colorPalette[6];
			} else {
				textColor = GameText.colorPalette[0];
			}
		} else if (kind <= 50) {
			textColor = GameText.colorPalette[2];
		} else if (kind <= 100) {
			textColor = GameText.colorPalette[7];
		} else {
			textColor = 0;
			altTextColor = GameText.colorPalette[10];
		}

		int[] colors = new int[] { textColor, altTextColor };
		return colors;
	}

	/**
	 * width and height become the cell column and row. The sprite is chosen by spriteId / 100000:
	 * 1 or 2 load a shared base sprite, 3 and 4 load a module sprite, and 20 (only id 2030000) and
	 * 7 load fixed ones. Any other value leaves sprite null, which paint and playAnim skip.
	 */
	public Unit(int width, int height, byte facing, int spriteId, int resourceNum) {
		moving = 0;
		textColor = GameText.colorPalette[0];
		altTextColor = 0;
		path = null;
		stepping = false;
		stepCount = 0;
		moveDir = 0;
		label = "";
		pendingFacing = -1;
		offsetX = 1;
		offsetY = 1;
		sizeX = (byte) width;
		sizeY = (byte) height;
		this.facing = facing;

		int spriteCategory = spriteId / 100000;
		if (spriteCategory == 1 || spriteCategory == 2) {
			int baseId = spriteCategory * 100000;
			String spriteName = Integer.toString(baseId);
			sprite = Sprite.load(spriteName, GameText.resourcePaths[3], 1);
			Sprite.clearParts(sprite);
			stopMoving();
		} else if (spriteCategory != 4 && spriteCategory != 3) {
			if (spriteId == 2030000) {
				sprite = Sprite.load(GameText.startMapId, GameText.resourcePaths[3], 0);
				sprite.setAnimation(0, 0);
			} else if (spriteCategory == 7) {
				sprite = Sprite.load("700101", "", 2);
			}
		} else {
			// The module name is the hundreds part of the last five digits, times 10000: 301234
			// gives 1234, then 12, then the name 120000.
			int moduleVariant = spriteId % 100000;
			int moduleIndex = moduleVariant / 100;
			int baseModuleId = moduleIndex * 10000;
			String moduleName = Integer.toString(baseModuleId);
			if (spriteCategory == 3) {
				sprite = Sprite.load(moduleName, GameText.resourcePaths[3], 1);
			} else {
				sprite = Sprite.load(moduleName, GameText.resourcePaths[3], 0);
			}

			if (sprite != null && spriteCategory == 3) {
				sprite.setAnimation(GameController.lookupValue(spriteId, 1, 1, sprite.nameIndex, 0), 0);
			}
		}

		if (selectionMarker == null) {
			selectionMarker = Sprite.load(GameText.startMapId, GameText.resourcePaths[3], 0);
			selectionMarker.setAnimation(1, 0);
		}

	}

	/**
	 * Walk animations start at index 4 and idle ones at index 0, each offset by facing.
	 */
	public final void startMoving() {
		playAnim(4 + facing);
		moving = 1;
	}

	public final void stopMoving() {

		if (pendingFacing != -1) {
			facing = pendingFacing;
			pendingFacing = -1;
			// A pending value below -1 is clamped to 0.
			if (facing < 0) {
				facing = 0;
			}
		}
		playAnim(0 + facing);
		moving = 0;
	}

	public final void playAnim(int anim) {
		if (sprite != null) {
			sprite.setAnimation(anim, 0);
		}
	}

	public final void setFacing(int direction) {
		facing = (byte) direction;
	}

	public final byte getFacing() {
		return facing;
	}

	public final void setPosition(int tileX, int tileY) {
		sizeX = (byte) tileX;
		sizeY = (byte) tileY;
		updateScreenPos();
	}

	public final void updateScreenPos() {
		TileMap.getInstance();
		PathNode pos = TileMap.isoToScreen(sizeX, sizeY);
		// The pixel point is narrowed to short, so a value outside that range wraps.
		mapX = (short) pos.column;
		mapY = (short) pos.row;
	}

	public final byte getAttrByte(int index) {
		// An index past the end gives 0. A negative index, or attributes left null, throws.
		if (index < attributes.size()) {
			return ((ByteValue) attributes.elementAt(index)).value;
		}
		return 0;
	}

	public final short getAttrShort(int index) {
		if (index < attributes.size()) {
			return ((ShortValue) attributes.elementAt(index)).value;
		}
		return 0;
	}

	public final int getAttrInt(int index) {
		if (index < attributes.size()) {
			return ((IntValue) attributes.elementAt(index)).value;
		}
		return 0;
	}

	/**
	 * The attribute as an int whatever its wrapper type, for indexes whose type varies; 0 past the
	 * end, like the typed getters.
	 */
	public final int getAttribute(int index) {
		if (index < attributes.size()) {
			return ((Value) attributes.elementAt(index)).intValue();
		}
		return 0;
	}

	public final String getAttrString(int index) {
		if (index < attributes.size()) {
			return ((StringValue) attributes.elementAt(index)).toString();
		}
		return null;
	}

	public void paint(Graphics g) {
		int screenX = TileMap.getInstance().toScreenX(mapX);
		// The sprite is raised by the terrain height of its cell.
		int screenY = TileMap.getInstance().toScreenY(mapY) - TileMap.getInstance().getTileHeight(sizeX, sizeY);
		paintSprite(g, screenX, screenY);
	}

	public final void paintSprite(Graphics g, int renderX, int renderY) {
		int x = renderX;
		int y = renderY;
		// The marker is drawn first, so the sprite covers it. Its frame moves on only while this
		// unit is the selected one and is being painted.
		if (selected != null && selected.equals(this)) {
			selectionMarker.paint(x, y, g);
			selectionMarker.advanceFrame();
		}

		if (sprite != null) {
			sprite.paint(renderX, renderY, g);
		}

	}

	public final void paintLabel(Graphics g, int renderX, int renderY) {
		// An empty label is fetched from getLabel again on every paint until getLabel returns a
		// non-empty one.
		if (label.equals("")) {
			label = getLabel();
		}

		// The text is centred on renderX and placed 35 pixels plus one line height above renderY.
		int textX = renderX - GameText.defaultFont.stringWidth(label) / 2;
		int textY = renderY - 35 - GameText.defaultFont.getHeight();
		UiUtil.drawText(g, label, textX, textY, GameText.defaultFont, textColor);
	}

	public final void update(int cycles) {
		if (sprite != null) {
			sprite.advanceFrame();
		}
	}

	public final boolean isStationary(int deltaTime) {
		if (moving == 0) {
			return true;
		}
		return false;
	}

	/**
	 * The team comes from the last digit of type / 100000. For example, 200123 gives 2 and team 0,
	 * 1200000 gives 12 and also team 0, and 100000 gives 1 and team 1.
	 */
	public static byte teamOf(int type) {
		if (type < 0) {
			return -1;
		}

		int category = type / 100000;
		byte team = (byte) ((category % 10) == 2 ? 0 : 1);
		return team;
	}

	/**
	 * Codes 0 to 3 map to 1, 4, 2 and 3; any other code gives 0.
	 */
	public static byte mapDirection(byte direction) {
		byte mappedDir = 0;
		switch (direction) {
		case 0:
			mappedDir = 1;
			break;
		case 1:
			mappedDir = 4;
			break;
		case 2:
			mappedDir = 2;
			break;
		case 3:
			mappedDir = 3;
		}

		return mappedDir;
	}

	/**
	 * Finds the cell under the pixel position and moves sizeX and sizeY there if the cell may be
	 * entered; mapX and mapY are left to the caller. With checkTerrain false, deltaX and deltaY
	 * are added first, so the cell tested lies one delta past the already moved position.
	 */
	public boolean tryMove(byte direction, boolean checkTerrain, int deltaX, int deltaY) {
		if (mapX < 0 || mapY < 0) {
			return false;
		}

		int screenX = TileMap.getInstance().toScreenX(mapX + (checkTerrain ? 0 : deltaX)) + TileMap.getInstance().scrollX2 - TileMap.originX;
		int screenY = TileMap.getInstance().toScreenY(mapY + (checkTerrain ? 0 : deltaY)) + TileMap.getInstance().scrollY2 - TileMap.originY;

		// Computes ((2y + x) >> 1) / (tileWidth / 2): with tileWidth 32, x 32 and y 48 this gives
		// 128 / 2 / 16 = 4, and the row gives 64 / 2 / 16 = 2. Division truncates toward zero, so
		// small negative inputs land in cell 0, which is refused below.
		int newX = ((screenY << 1) + screenX >> 1) / (TileMap.tileWidth >> 1);
		int newY = ((screenY << 1) - screenX >> 1) / (TileMap.tileWidth >> 1);
		// The move is refused for a cell outside the map, a cell for which isWalkable returns
		// true, and row or column 0.
		if (!TileMap.getInstance().inBounds(newX, newY) || TileMap.getInstance().isWalkable(newX, newY)) {
			return false;
		} else if (newX < 1 || newY < 1) {
			return false;
		} else {

			// Update tile coordinates
			sizeX = (byte) newX;
			sizeY = (byte) newY;

			return true;
		}
	}

	/**
	 * keyCodes[5] adds tileHeight to mapY, [4] subtracts it, [2] subtracts tileWidth from mapX and
	 * [3] adds it, and the map scrolls by the opposite amount on success. If the move is refused
	 * and canRetry is set, sideways half-height steps are tried without retry. If one of them
	 * works, the loop tries the original key once more, without retry: vertical keys use half
	 * height and zero width, horizontal keys use zero height.
	 */
	public final boolean tryStep(int key, boolean checkTerrain, boolean canRetry, int tileWidth, int tileHeight) {
		while (true) {
			// These swaps apply only while canRetry holds, and only for a layerIndex 1 unit while
			// a boss is loaded, not paused, and no shared list exists. After a retry canRetry is
			// false, so the key stays straight.
			if (canRetry && Boss.loaded && layerIndex == 1 && !Boss.paused) {
				StatusPanel.getInstance();
				if (StatusPanel.sharedList == null) {
					// straight keys are turned into combined steps
					if (key == GameText.keyCodes[5]) {
						key = 10001;
					} else if (key == GameText.keyCodes[4]) {
						key = 10002;
					} else if (key == GameText.keyCodes[2]) {
						key = 10000;
					} else if (key == GameText.keyCodes[3]) {
						key = 10003;
					}
				}
			}

			if (key == GameText.keyCodes[5]) {
				mapY -= -tileHeight;
				// canRetry is also passed as tryMove's checkTerrain, so nested calls made without
				// retry test one delta further on.
				if (tryMove((byte) 0, canRetry, 0, tileHeight)) {
					return TileMap.getInstance().scrollBy(0, -tileHeight, checkTerrain, sizeX, sizeY, 0);
				}

				// The step is undone before any sideways attempt, so a refused move leaves mapX
				// and mapY as they were.
				mapY -= tileHeight;
				if (canRetry && (tryStep(GameText.keyCodes[2], checkTerrain, false, tileWidth, tileHeight >> 1)
						|| tryStep(GameText.keyCodes[3], checkTerrain, false, tileWidth, tileHeight >> 1))) {

					key = GameText.keyCodes[5];
					tileHeight >>= 1;
					tileWidth = 0;
					canRetry = false;
					continue;
				}
			} else if (key == GameText.keyCodes[4]) {
				mapY -= tileHeight;
				if (tryMove((byte) 2, canRetry, 0, -tileHeight)) {
					return TileMap.getInstance().scrollBy(0, tileHeight, checkTerrain, sizeX, sizeY, 2);
				}

				mapY -= -tileHeight;
				if (canRetry && (tryStep(GameText.keyCodes[2], checkTerrain, false, tileWidth, -(tileHeight >> 1))
						|| tryStep(GameText.keyCodes[3], checkTerrain, false, tileWidth, -(tileHeight >> 1)))) {

					key = GameText.keyCodes[4];
					tileHeight >>= 1;
					tileWidth = 0;
					canRetry = false;
					continue;
				}
			} else if (key == GameText.keyCodes[2]) {
				mapX -= tileWidth;
				if (tryMove((byte) 3, canRetry, -tileWidth, 0)) {
					return TileMap.getInstance().scrollBy(tileWidth, 0, checkTerrain, sizeX, sizeY, 3);
				}

				mapX -= -tileWidth;
				if (canRetry && (tryStep(GameText.keyCodes[4], checkTerrain, false, -tileWidth, tileHeight >> 1)
						|| tryStep(GameText.keyCodes[5], checkTerrain, false, -tileWidth, tileHeight >> 1))) {

					key = GameText.keyCodes[2];
					tileHeight = 0;
					canRetry = false;
					continue;
				}
			} else if (key == GameText.keyCodes[3]) {
				mapX -= -tileWidth;
				if (tryMove((byte) 1, canRetry, tileWidth, 0)) {
					return TileMap.getInstance().scrollBy(-tileWidth, 0, checkTerrain, sizeX, sizeY, 1);
				}

				mapX -= tileWidth;
				if (canRetry && (tryStep(GameText.keyCodes[4], checkTerrain, false, tileWidth, tileHeight >> 1)
						|| tryStep(GameText.keyCodes[5], checkTerrain, false, tileWidth, tileHeight >> 1))) {

					key = GameText.keyCodes[3];
					tileHeight = 0;
					canRetry = false;
					continue;
				}
			} else if (key == 10000) {
				mapX -= tileWidth;
				if (tryMove((byte) 3, canRetry, -tileWidth, 0)) {
					TileMap.getInstance().scrollBy(tileWidth, 0, checkTerrain, sizeX, sizeY, 3);
					tryStep(GameText.keyCodes[4], checkTerrain, false, -tileWidth, tileHeight >> 1);
					return true;
				}

				mapX -= -tileWidth;
				if (canRetry && (tryStep(GameText.keyCodes[4], checkTerrain, false, -tileWidth, tileHeight >> 1)
						|| tryStep(GameText.keyCodes[5], checkTerrain, false, -tileWidth, tileHeight >> 1))) {

					key = GameText.keyCodes[2];
					tileHeight = 0;
					canRetry = false;
					continue;
				}
			} else if (key == 10001) {
				mapX -= tileWidth;
				if (tryMove((byte) 3, canRetry, -tileWidth, 0)) {
					TileMap.getInstance().scrollBy(tileWidth, 0, checkTerrain, sizeX, sizeY, 3);
					tryStep(GameText.keyCodes[5], checkTerrain, false, -tileWidth, tileHeight >> 1);
					return true;
				}

				mapX -= -tileWidth;
				if (canRetry && (tryStep(GameText.keyCodes[4], checkTerrain, false, -tileWidth, tileHeight >> 1)
						|| tryStep(GameText.keyCodes[5], checkTerrain, false, -tileWidth, tileHeight >> 1))) {

					key = GameText.keyCodes[2];
					tileHeight = 0;
					canRetry = false;
					continue;
				}
			} else if (key == 10002) {
				mapX -= -tileWidth;
				if (tryMove((byte) 1, canRetry, tileWidth, 0)) {
					TileMap.getInstance().scrollBy(-tileWidth, 0, checkTerrain, sizeX, sizeY, 1);
					tryStep(GameText.keyCodes[4], checkTerrain, false, tileWidth, tileHeight >> 1);
					return true;
				}

				mapX -= tileWidth;
				if (canRetry && (tryStep(GameText.keyCodes[4], checkTerrain, false, tileWidth, tileHeight >> 1)
						|| tryStep(GameText.keyCodes[5], checkTerrain, false, tileWidth, tileHeight >> 1))) {

					key = GameText.keyCodes[3];
					tileHeight = 0;
					canRetry = false;
					continue;
				}
			} else if (key == 10003) {
				mapX -= -tileWidth;
				if (tryMove((byte) 1, canRetry, tileWidth, 0)) {
					TileMap.getInstance().scrollBy(-tileWidth, 0, checkTerrain, sizeX, sizeY, 1);
					tryStep(GameText.keyCodes[5], checkTerrain, false, tileWidth, tileHeight >> 1);
					return true;
				}

				mapX -= tileWidth;
				if (canRetry && (tryStep(GameText.keyCodes[4], checkTerrain, false, tileWidth, tileHeight >> 1)
						|| tryStep(GameText.keyCodes[5], checkTerrain, false, tileWidth, tileHeight >> 1))) {

					key = GameText.keyCodes[3];
					tileHeight = 0;
					canRetry = false;
					continue;
				}
			}

			// Gives false for an unrecognised key, or for a refused step with no working retry.
			return false;
		}
	}

	/**
	 * The step comes from the signs of the column and row differences. If both differ, a straight
	 * key is used; if only one differs, a combined code is used. If the unit is already at the
	 * target, or the step is blocked, it jumps there instead. With scroll set, that jump waits on
	 * StatusPanel.isFollowing, but the map is recentred either way.
	 */
	public final void moveToward(int targetX, int targetY, boolean scroll) {
		// Every matched case below sets moveDir to a value from 2 to 5, so it stays -1 only when
		// the unit is already on the target.
		moveDir = -1;
		final short MOVE_FLAG_DIRECT = 10001;
		final short MOVE_FLAG_UP = 10000;
		final short MOVE_FLAG_DOWN = 10002;
		final short MOVE_FLAG_LEFT = 10003;

		short key = -1;
		if (sizeX < targetX && sizeY < targetY) {

			moveDir = 5;
			key = GameText.keyCodes[5];
		} else if (sizeX > targetX && sizeY > targetY) {

			moveDir = 4;
			key = GameText.keyCodes[4];
		} else if (sizeX > targetX && sizeY < targetY) {

			moveDir = 2;
			key = GameText.keyCodes[2];
		} else if (sizeX < targetX && sizeY > targetY) {

			moveDir = 3;
			key = GameText.keyCodes[3];
		} else if (sizeX == targetX && sizeY < targetY) {

			moveDir = 2;
			key = MOVE_FLAG_DIRECT;
		} else if (sizeX > targetX && sizeY == targetY) {

			moveDir = 2;
			key = MOVE_FLAG_UP;
		} else if (sizeX == targetX && sizeY > targetY) {

			moveDir = 3;
			key = MOVE_FLAG_DOWN;
		} else if (sizeX < targetX && sizeY == targetY) {

			moveDir = 3;
			key = MOVE_FLAG_LEFT;
		}

		if (moveDir > 0) {
			// Each step is 5 pixels. scroll is passed on as tryStep's checkTerrain for its
			// scrollBy calls.
			if (!tryStep(key, scroll, true, 5, 5)) {
				if (scroll) {
					if (StatusPanel.isFollowing()) {
						setPosition(targetX, targetY);
					}
					TileMap.getInstance().centerOn(this);
					return;
				}
				setPosition(targetX, targetY);
			}
		} else {
			if (scroll) {
				if (StatusPanel.isFollowing()) {
					setPosition(targetX, targetY);
				}
				TileMap.getInstance().centerOn(this);
				return;
			}
			setPosition(targetX, targetY);
		}
	}

	/**
	 * Moves 2 and 3 take 4 steps and moves 4 and 5 take 2, the first made by moveToward. With
	 * moveDir 2, calls 1 to 3 each step 5 pixels and call 4 resets, giving 20 pixels in all.
	 * Follow-up steps always use the straight key for moveDir, even where moveToward used a
	 * combined code. Any other moveDir gives maxSteps 0, so the first call just resets.
	 */
	public final void advanceMove(boolean checkTerrain) {
		if (stepping) {

			int maxSteps = 0;
			switch (moveDir) {
			case 2:
			case 3:
				maxSteps = 4;
				break;
			case 4:
			case 5:
				maxSteps = 2;
				break;
			}

			if (++stepCount < maxSteps) {
				tryStep(GameText.keyCodes[moveDir], false, true, 5, 5);
			} else {

				stepCount = 0;
				stepping = false;
			}
		}
	}

	public final void moveTo(byte targetX, byte targetY, byte finalFacing) {
		// A unit not on layer 8 jumps straight to the target, with its final facing, if menuMode
		// has bit 2 set, if menuMode is 4 and spawning is not allowed, or if there are more than
		// 20 monsters; && binds tighter than ||.
		if (sizeX != targetX || sizeY != targetY) {
			if (layerIndex != 8 && ((GameScreen.menuMode & 2) != 0 || GameScreen.menuMode == 4 && !PetMenuScreen.spawnAllowed
					|| GameState.monsters.size() > 20)) {

				setPosition(targetX, targetY);
				pendingFacing = finalFacing;
				stopMoving();
				Display.dirty = true;
				path = null;
				return;
			}

			this.targetX = targetX;
			this.targetY = targetY;
			path = new AStarSearch(64).findPath(new PathNode(sizeX, sizeY),
					new PathNode(this.targetX, this.targetY));

			// The route's first node is dropped before walking. A null or empty route leaves the
			// unit out of both lists and pendingFacing unchanged.
			if (path != null && path.size() > 0) {
				path.removeElementAt(0);
				if (layerIndex == 64) {
					GameState.spawnPoints.addElement(this);
				} else if (layerIndex == 8) {
					GameState.bossQueue.addElement(this);
				}

				pendingFacing = finalFacing;
			}
		}
	}

	public final void continuePath() {
		// Each call consumes one node, whether or not the unit reaches it; only layer 1 scrolls
		// the map while walking.
		if (path != null) {
			if (path.size() > 0) {
				PathNode nextNode = (PathNode) path.elementAt(0);
				if (sizeX != nextNode.column || sizeY != nextNode.row) {
					stepping = true;
					if (layerIndex == 1) {
						moveToward(nextNode.column, nextNode.row, true);
					} else {

						moveToward(nextNode.column, nextNode.row, false);
					}
				}

				path.removeElementAt(0);
			} else {

				// An empty path is kept rather than set to null, so later calls repeat this
				// branch. Layer 64 halts with its pending facing; other layers only clear moving,
				// leaving the animation as it was.
				if (layerIndex == 64) {
					stopMoving();
					GameState.spawnPoints.removeElement(this);
				} else {

					moving = 0;
					GameState.bossQueue.removeElement(this);
				}

				Display.dirty = true;
			}
		}
	}

}
