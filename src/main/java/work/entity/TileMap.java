/*
 * Holds an isometric tile map, usually reached through the getInstance singleton, and renders it
 * through the TiledScroller callbacks. setupMap fixes the geometry, then the tile frame ids,
 * per-cell indices and bit masks arrive in pieces through the load and append methods. A cell
 * projects to pixels as x = originX + (tileWidth/2)(col - row) and y = originY +
 * (tileHeight/2)(col + row), minus scrollX2/scrollY2 for screen space, and screenToTile inverts
 * this. When the scroller asks drawCell to refill a region, drawTiles paints some cells at once
 * and queues copies of the others into visibleList. refreshVisible then merges that list with
 * towers, monsters, units and the player into drawList in back-to-front order using insertSorted,
 * and paint draws drawList. The append methods also build byte buffers held by BattleScreen and in
 * static fields, and they share one write offset.
 */
package work.entity;

import app.pathfinding.PathNode;
import app.ui.ByteValue;
import app.ui.UiUtil;
import app.ui.Value;
import work.battle.BattleScreen;
import work.constants.Sprite;
import work.form.TextInputForm;
import work.main.Display;
import work.main.GameController;
import work.main.GameScreen;
import work.main.MenuScreen;
import work.main.PacketDispatcher;
import work.main.StatusPanel;
import work.widget.ScreenStack;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TileMap extends TiledScroller {
    /**
     * Bit 1 (value 1) lets paint run and is set by centerOn and enableFullView. Bit 2 (value 2) is
     * set by enableFullView and cleared by clearOverlay. setupMap clears both.
     */
    public byte flags;
    /**
     * Id of the sprite entry picked by the last handleTap, or 0 for none. Because it is a byte,
     * only ids 1 to 127 count as a pick.
     */
    private static byte selectedId;
    /**
     * gridX/gridY hold the last cell scrolled to or centred on, written by scrollBy and centerOn.
     */
    public byte mapWidth, mapHeight, gridX, gridY;
    public static byte tileWidth, tileHeight;
    /**
     * Absolute pixel position of cell (0,0). setupMap sets it so the whole diamond sits at
     * non-negative x with a screen-sized margin.
     */
    public static int originX, originY;
    /**
     * scrollX2/scrollY2 are the absolute pixel position of the screen's top-left corner.
     * Subtracting them turns map pixels into screen pixels.
     */
    public int scrollX2, scrollY2, pageIndex, pageId;
    private String title = "";
    /**
     * Frame ids from loadTileIds. A cell's tileIndices byte picks an entry here, and that entry
     * indexes Sprite.frames.
     */
    private short[] tileIds;
    /**
     * One bit per cell at bit index col + mapWidth*row: the byte is that index >> 3 and the bit
     * comes from Tile.BIT_MASKS[index % 8]. A set bit means walkable, and visitMask uses the same
     * layout.
     */
    private byte[] walkMask;
    public byte[] visitMask;
    /**
     * One byte per cell in row-major order (row * mapWidth + col), where -1 marks an empty cell.
     * It is static, so it outlives a cleared instance.
     */
    private static byte[] tileIndices;
    /**
     * Next write position into tileIndices for appendTileData.
     */
    private static short fillOffset;
    /**
     * Everything paint draws, rebuilt by refreshVisible in back-to-front order.
     */
    public Vector drawList;
    /**
     * visibleList holds Tile copies queued by drawTiles, one per cell. spareTiles pools the copies
     * drawCell prunes so drawTiles can reuse them instead of allocating.
     */
    private Vector visibleList, spareTiles;
    public static byte[] chunkBuffer, chunkBufferB, decodedBuffer;
    /**
     * Entries read by handleTap as Value arrays of id, x and y. The vector is created once and
     * kept across instances.
     */
    public static Vector sprites = null;
    /**
     * Shared by appendChunk, appendChunkB, appendPrimary and appendSecondary; it equals the length
     * of whichever buffer was appended last. A series for one buffer has to complete before a
     * series for another starts, or chunks are copied to the wrong place.
     */
    private int writeOffset;
    private static TileMap instance;
    
    /**
     * Creates the shared instance on first use. clearInstance drops it so the next call builds a
     * fresh one.
     */
    public static TileMap getInstance() {
        if (instance == null) instance = new TileMap();
        return instance;
    }
    /**
     * The sprites vector is static and made only once, so a new instance keeps the entries left by
     * an earlier one.
     */
    public TileMap() {
    	super(Display.width, Display.height, 0, 0);
        drawList = new Vector(5);
        visibleList = new Vector(5);
        spareTiles = new Vector(5);
        if(sprites == null)
        	sprites = new Vector(5);
	}
	
    /**
     * Must run before the load and append methods. It nulls tileIds, tileIndices and both masks so
     * each later loader sizes them for the new map, and it empties all three lists.
     */
    public final void setupMap(byte width, byte height, byte tw, byte th) {
		flags = 0;
        tileIndices = null;
        tileIds = null;
        walkMask = null;
        visitMask = null;
		visibleList.removeAllElements();
		drawList.removeAllElements();
		spareTiles.removeAllElements();
		mapWidth = width;
		mapHeight = height;
		tileWidth = tw;
		tileHeight = th;
        // Each row step moves left by tileWidth/2, so the leftmost cell (0, mapHeight-1) still
        // lands at Display.width + tileWidth/2. For example, width 240, mapHeight 20 and tileWidth
        // 32 give originX 560, which puts that cell at x 256.
        originX = Display.width + (mapHeight * tileWidth / 2);
        originY = Display.height;
		// Covers the diamond's full span of (mapWidth + mapHeight) half-tiles plus one screen on
		// each side. A 240-wide display, a 20x20 map and tileWidth 32 give 480 + 640 = 1120.
		viewWidth = Display.width * 2 + (mapWidth + mapHeight) * (tileWidth >> 1);
		viewHeight = Display.height * 2 + (mapWidth + mapHeight) * (tileHeight >> 1);
		StatusPanel.getInstance().applyMode(3);
		StatusPanel.getInstance().getCorners();
    }
    
    // Draws the flat tiles around the player inside the clip; tall tiles are queued into the visible list instead.
    private void drawTiles(Graphics g, int sOffX, int sOffY, int cx, int cy, int cw, int ch) {
        int hw = tileWidth >> 1;
        int hh = tileHeight >> 1;
        int drawOX = originX - scrollX2 + sOffX;
        int drawOY = originY - scrollY2 + tileHeight + sOffY;
        // Only a window around the player's cell is scanned: Display.width/9 columns and
        // Display.height/11 rows each way, clamped to the map. For example, a 240x320 display with
        // the player at column 10 scans columns 0 to 35 and rows within 29 of the player.
        int startCol = GameState.player.sizeX - (Display.width / 9);
        if (startCol < 0) startCol = 0;
        int endCol = GameState.player.sizeX + (Display.width / 9);
        if (endCol > mapWidth) endCol = mapWidth;
        int startRow = GameState.player.sizeY - (Display.height / 11);
        if (startRow < 0) startRow = 0;
        int endRow = GameState.player.sizeY + (Display.height / 11);
        if (endRow > mapHeight) endRow = mapHeight;
        // The clip test is widened by half a tile vertically and by five half-tiles horizontally,
        // so cells next to the clip are still considered.
        int clipTop = cy - hh;
        int clipBot = cy + ch + hh;
        int clipLeft = cx - (hw * 5) + 1;
        int clipRight = cx + (hw * 5) + cw - 1;
        for (int col = startCol; col < endCol; col++) {
            for (int row = startRow; row < endRow; row++) {
                byte tileIdx = tileIndices[row * mapWidth + col];
                if (tileIdx > -1) {
                    int px = drawOX + hw * (col - row);
                    int py = drawOY + hh * (col + row);
                    // The term py - 60 < clipBot lets anchors up to 60 pixels below the clip
                    // bottom pass.
                    if (px > clipLeft && px < clipRight && py > clipTop && py - 60 < clipBot) {
                        // Any exception for a cell, such as one from a null visitMask or tileIds,
                        // is swallowed, and only that cell is skipped.
                        try {
                            Tile t;
                            int visited = 0;
                            // visited becomes 1 when this cell's bit is set in visitMask, and it
                            // is passed on to paintFrame.
                            if ((visitMask[(col + mapWidth * row) >> 3] & Tile.BIT_MASKS[(col + mapWidth * row) % 8]) != 0)  {
	                            visited = 1;
                            }
                            t = null;
                            if (tileIdx != -1) {
                                Tile ft = Sprite.frames[tileIds[tileIdx]];
                                t = ft;
                            }
                            // Frames with variant bit 1 clear are not painted here. Instead, a
                            // pooled or new Tile copy tagged with the cell is queued into
                            // visibleList, unless one already exists for that cell, so repeated
                            // redraws of a region add no duplicates.
                            if (((t.variant & 3) >> 1) == 0) {
                                boolean add = true;
                                for (int i = visibleList.size() - 1; i >= 0; i--) {
                                    final Tile vt = (Tile) visibleList.elementAt(i);
                                    if (vt.sizeX == col && vt.sizeY == row) {
                                       add = false;
                                       break;
                                    }
                                }
                                if (add) {
                                    Tile newTile;
                                    if (spareTiles.size() > 0) {
                                        newTile = (Tile)spareTiles.elementAt(0);
                                        spareTiles.removeElementAt(0);
                                    } else {
                                        newTile = new Tile();
                                    }
                                    if (tileIdx != -1) {
                                        newTile.copyFrom(t);
                                        newTile.sizeX = (byte) col;
                                        newTile.sizeY = (byte) row;
                                        insertSorted(visibleList, newTile);
                                    }
                                }
                            } else if (px > cx - t.offsetY * hw && px < cx + cw + t.offsetX * hw && (py < clipBot || py - ((t.variant >> 2) & 63) - hh < clipBot) ) {
                                // Frames with variant bit 1 set are painted now. The horizontal
                                // test widens the clip by offsetY half-tiles on the left and
                                // offsetX half-tiles on the right. The vertical test also accepts
                                // a cell whose anchor, raised by its height bits ((variant >> 2) &
                                // 63) plus half a tile, is above the clip bottom.
                                t.paintFrame(g, px, py, 0, visited);
                            }
                        } catch (Exception e3) {}
                    }
                }
            }
        }
    }
    /**
     * Only cells with col and row strictly between 0 and the map size are looked up. Row or column
     * 0, cells outside the map, and any cell while no walkMask is set all report walkable.
     */
    public final boolean isWalkable(int col, int row) {
        boolean walkable = true;
        if (col > 0 && col < mapWidth && row > 0 && row < mapHeight) {
        	if(walkMask == null) return true;
        	walkable = (walkMask[(col + mapWidth * row) / 8] & Tile.BIT_MASKS[(col + mapWidth * row) % 8]) != 0;
        }
		return walkable;
    }
    /**
     * Stores the values returned by getPageIndex and getPageTitle.
     */
    public final void setPage(int id, int idx, String t) {
        pageId = id;
		pageIndex = idx;
		title = t;
    }
    /**
     * Acts only when instant is true; otherwise nothing moves. The deltas are subtracted from
     * scrollX2/scrollY2 and passed negated to the scroller so both agree, the target cell is
     * recorded, and Display is marked dirty. It always returns true.
     */
    public final boolean scrollBy(int dx, int dy, boolean instant, int destCol, int destRow, int rate) {
        if(instant) {
	        scrollX2 -= dx;
	        scrollY2 -= dy;
	        gridX = (byte)destCol;
			gridY = (byte)destRow;
	        super.scroll(-dx, -dy, false, rate, false);
			Display.dirty = true;
        }
		return true;
	}
    
    /**
     * Reads one short per two bytes of b into tileIds, drops the old frames and images, and hands
     * the ids to Sprite.loadFrames. tileIds is sized only when null, which setupMap guarantees for
     * each new map; a second call on the same map reuses the first length.
     */
    public final void loadTileIds(byte[] b) {
    	Sprite.frames = null;
		Sprite.images = null;
        Sprite.pendingRanges = new Vector(1);
		if (tileIds == null) {
	        tileIds = new short[b.length / 2];
		}
        for (int i = 0; i < tileIds.length; i++) {
			tileIds[i] = UiUtil.readShort(b, i * 2);
        }
		Display.scrollTop = 0;
        Sprite.loadFrames(tileIds);
    }
    
    /**
     * Chunks fill tileIndices in order from fillOffset, and their total must not exceed
     * mapWidth*mapHeight or arraycopy throws. For example, a 20x15 map takes 300 bytes, such as
     * chunks of 128, 128 and 44.
     */
    public final void appendTileData(final byte[] data) {
        if (tileIndices == null) {
        	tileIndices = new byte[mapWidth * mapHeight];
            fillOffset = 0;
        }
        System.arraycopy(data, 0, tileIndices, fillOffset, data.length);
        fillOffset += data.length;
    }
    
    /**
     * A series starts when chunkBuffer is null, and the first array itself is kept. Each later
     * chunk grows the buffer by copying. For example, chunks of 100 then 50 bytes: the first sets
     * writeOffset to 100, and the second builds 150 bytes with the new data at 100..149 and
     * writeOffset 150.
     */
    public final void appendChunk(final byte[] data) {
        if (chunkBuffer != null) {
            byte[] prev = chunkBuffer;
            chunkBuffer = new byte[prev.length + data.length];
            System.arraycopy(prev, 0, chunkBuffer, 0, prev.length);
            System.arraycopy(data, 0, chunkBuffer, writeOffset, data.length);
        } else {
            writeOffset = 0;
            chunkBuffer = data;
        }
        writeOffset += data.length;
    }
    
    /**
     * Uses the same growth scheme as appendChunk, for chunkBufferB, and shares writeOffset with
     * it.
     */
    public final void appendChunkB(final byte[] data) {
        if (chunkBufferB != null) {
            byte[] prev = chunkBufferB;
            chunkBufferB = new byte[prev.length + data.length];
            System.arraycopy(prev, 0, chunkBufferB, 0, prev.length);
            System.arraycopy(data, 0, chunkBufferB, writeOffset, data.length);
        } else {
            writeOffset = 0;
            chunkBufferB = data;
        }
        writeOffset += data.length;
    }
    
	/**
	 * Drops a 2-byte prefix and stores what UiUtil.readBytesXor returns for the rest in
	 * decodedBuffer. data must hold at least 2 bytes.
	 */
	public static void decodeBuffer(final byte[] data) {
		decodedBuffer = new byte[data.length - 2];
        System.arraycopy(data, 2, decodedBuffer, 0, data.length - 2);
		decodedBuffer = UiUtil.readBytesXor(null, false, 0, decodedBuffer);
	}
    
    /**
     * Uses the same growth scheme as appendChunk to build BattleScreen.bitmapData.
     */
    public final void appendPrimary(final byte[] data) {
        if (BattleScreen.bitmapData != null) {
            byte[] prev = BattleScreen.bitmapData;
            BattleScreen.bitmapData = new byte[prev.length + data.length];
            System.arraycopy(prev, 0, BattleScreen.bitmapData, 0, prev.length);
            System.arraycopy(data, 0, BattleScreen.bitmapData, writeOffset, data.length);
        } else {
            writeOffset = 0;
            BattleScreen.bitmapData = data;
        }
        writeOffset += data.length;
    }
    
    /**
     * Builds BattleScreen.spriteData like appendChunk, except that the first chunk loses a 2-byte
     * header.
     */
    public final void appendSecondary(byte[] data) {
        if (BattleScreen.spriteData != null) {
            byte[] prev = BattleScreen.spriteData;
            BattleScreen.spriteData = new byte[prev.length + data.length];
            System.arraycopy(prev, 0, BattleScreen.spriteData, 0, prev.length);
            System.arraycopy(data, 0, BattleScreen.spriteData, writeOffset, data.length);
        } else {
            // the first chunk carries a 2-byte header that is skipped
            writeOffset = -2;
            BattleScreen.spriteData = new byte[data.length - 2];
            System.arraycopy(data, 2, BattleScreen.spriteData, 0, data.length - 2);
        }
        // For the first chunk, -2 plus its length equals spriteData's length. For example, a
        // 102-byte chunk leaves 100 bytes and writeOffset 100, so later chunks append right after.
        writeOffset += data.length;
    }
    
	/**
	 * Keeps the data minus its first 2 bytes in BattleScreen.tileData. It stores the readBytesXor
	 * result for those bytes in decodedBuffer, replacing anything decodeBuffer left there.
	 */
	public static void loadCompressedHeader(byte[] data)
	{
		BattleScreen.tileData = new byte[data.length - 2];
		System.arraycopy(data, 2, BattleScreen.tileData, 0, data.length - 2);
		decodedBuffer = UiUtil.readBytesXor(null, false, 0, BattleScreen.tileData);
	}
    
    /**
     * The mask is stored by reference; walkMask's field comment gives the bit layout.
     */
    public final void setWalkMask(byte[] data) {
        walkMask = data;
    }
    /**
     * drawTiles reads this mask to pick each cell's visited flag.
     */
    public final void setVisitMask(byte[] data) {
        visitMask = data;
    }
	
    /**
     * Projects a cell to screen pixels. With 32x16 tiles, cell (3,1) lands 32 pixels right of and
     * 32 below the screen position of cell (0,0).
     */
    public final PathNode tileToScreen(int col, int row) {
        final int sx = (tileWidth >> 1) * (col - row) + originX - scrollX2;
        final int sy = (tileHeight >> 1) * (col + row) + originY - scrollY2;
        return new PathNode(sx, sy);
    }
    
    /**
     * Converts absolute map pixels to screen pixels; screenToTileOffset goes the other way by
     * adding the scroll.
     */
    public final int toScreenX(int absX) { return absX - scrollX2; }
    public final int toScreenY(int absY) { return absY - scrollY2; }
    
    /**
     * Returns the cell frame's height bits, (variant >> 2) & 63, so the result is 0 to 63. An
     * empty cell, or any failure such as unloaded arrays or a cell outside the map, gives 0.
     */
    public final int getTileHeight(int col, int row) {
		try {
			if (tileIndices[row * mapWidth + col] == -1) return 0;
	        final Tile t = Sprite.frames[tileIds[tileIndices[row * mapWidth + col]]];
	        return (t.variant >> 2) & 63;
		} catch (Exception e) {
		}
		return 0;
    }
    
	/**
	 * Uses the same projection as tileToScreen but gives absolute map pixels, ignoring scroll. It
	 * is static, so it relies only on the static origin and tile size.
	 */
	public static PathNode isoToScreen(final int col, final int row) {
        final int sx = (tileWidth >> 1) * (col - row) + originX;
        final int sy = (tileHeight >> 1) * (col + row) + originY;
        final PathNode result = new PathNode(sx, sy);
        return result;
    }
    
    // Converts absolute map pixel coordinates to the tile under them.
	public final PathNode screenToTile(int sx, int sy) {
        // The integer quotient ratio is the slope of the diamond edges, for example 2 for 32x16
        // tiles.
        final int ratio = tileWidth / tileHeight;
        // A first guess undoes the projection with truncating division. The checks below then
        // treat isoToScreen of the guess as the diamond's top vertex and move one cell when the
        // point lies beyond an edge. For example, with 32x16 tiles and a point 20 right of and 4
        // below the origin, the guess is (0,-1) with top vertex (16,-8). The point is 12 below
        // that vertex, so it is in the lower half, inside both edges, and (0,-1) stands.
        int TileX = (sx - originX) / (tileWidth >> 1) + (sy - originY) / (tileHeight >> 1) >> 1;
        int TileY = (sy - originY) / (tileHeight >> 1) - (sx - originX) / (tileWidth >> 1) >> 1;
        PathNode tileTop = isoToScreen(TileX, TileY);
        // In the upper half, a point left of the upper-left edge belongs to column-1 and one right
        // of the upper-right edge belongs to row-1. The lower half measures from the bottom
        // vertex: left goes to row+1 and right goes to column+1.
        if (sy - tileTop.row < tileHeight >> 1) {
            if (tileTop.column - sx > (sy - tileTop.row) * ratio) {
                TileX--;
            } else if (sx - tileTop.column > (sy - tileTop.row) * ratio) {
                TileY--;
            }
        } else if (tileTop.column - sx > (tileTop.row + tileHeight - 1 - sy) * ratio) {
            TileY++;
        } else if (sx - tileTop.column > (tileTop.row + tileHeight - 1 - sy) * ratio) {
            TileX++;
        }
        return new PathNode(TileX, TileY);
    }
	
	/**
	 * Takes screen pixels and adds the current scroll before the absolute conversion.
	 */
	public final PathNode screenToTileOffset(int sx, int sy) {
		return screenToTile(sx + scrollX2, sy + scrollY2);
	}
	
    /**
     * Scrolls so the target's cell point sits at the screen centre; a 240x320 display puts it at
     * (120,160). The scroll values pass through short, so they wrap beyond 32767. The scroller
     * call gets true as its fourth argument only when the target shares the player's owner id, and
     * flags bit 1 is set so paint starts drawing.
     */
    public final void centerOn(final Unit target) {
        scrollX2 = (short) ((tileWidth >> 1) * (target.sizeX - target.sizeY) + originX - (Display.width >> 1));
        scrollY2 = (short) ((tileHeight >> 1) * (target.sizeX + target.sizeY) + originY - (Display.height >> 1));
        gridX = target.sizeX;
        gridY = target.sizeY;
        final boolean snap = target.getOwnerId() == GameState.player.getOwnerId();
        super.scrollTo(scrollX2, scrollY2, 0 , snap, false);
		Display.dirty = true;
        flags |= 1;
    }
    
    /**
     * Treats the item as a tileWidth x tileHeight box at its projected cell and tests it against
     * the screen grown by argW and argH on every side. With 0 and 0, the box must overlap the
     * screen itself. A null item is never visible.
     */
    public final boolean isVisible(final Drawable item, int argW, int argH) {
    	if(item == null)	return false;
        int left = (tileWidth >> 1) * (item.sizeX - item.sizeY) + originX - scrollX2;
        int top = (tileHeight >> 1) * (item.sizeX + item.sizeY) + originY - scrollY2;
        int right = left + tileWidth;
        int bottom = top + tileHeight;
		int copyH = argH;
		int copyW = argW;
        int copyY0 = top;
        int copyY1 = bottom;
        int copyX0 = left;
        int copyX1 = right;
        return copyX1 > -copyW && copyX0 < Display.width + copyW && copyY1 > -copyH && copyY0 < Display.height + copyH;
    }
    /**
     * Any open text form is closed through pressCommand(false) and every stacked screen except
     * index 0 is dropped. The player is stopped with its last move set to -1. A new GameScreen is
     * pushed, then the tap entries, game state and selection are cleared.
     */
    public static void reset() {
		if(TextInputForm.current != null) {
			TextInputForm.current.pressCommand(false);
		}
        ScreenStack.getInstance().clearExcept(0);
		GameState.player.stopMoving();
		GameState.player.lastMoveX = GameState.player.lastMoveY = -1;
		Display.scrollTop = 0;
        ScreenStack.getInstance().pushScreen(61, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1));
        sprites.removeAllElements();
        GameState.reset(false);
		selectedId = 0;
    }
    /**
     * Does nothing while controller flag 16384 is set. Entries are checked newest first. One
     * within 1 pixel on both axes is picked, while one within 3 but not 1 ends the search with no
     * pick, hiding older entries behind it. A pick stops the player, clears the panel queue, sends
     * a skill cast with type 130, the tap point and the picked id, then calls setFlag(16384,
     * false).
     */
    public final void handleTap(final short screenX, final short screenY)
	{
		if(GameController.getInstance().hasFlag(16384)) return;
		int y0 = screenY;
		int i = sprites.size();
		final int x0 = screenX;
		selectedId = 0;
		for (int entry = i - 1; entry >= 0; entry--) {
	        Value[] list = (Value[]) sprites.elementAt(entry);
	        if(list == null)	continue;
	        if(x0 + 1 >= list[1].getValue() && x0 - 1 <= list[1].getValue() &&
	        		y0 + 1 >= list[2].getValue() && y0 - 1 <= list[2].getValue()) {
	        	selectedId = ((ByteValue)list[0]).value;
	        	break;
	        }
	        if(x0 + 3 >= list[1].getValue() && x0 - 3 <= list[1].getValue() &&
	        		y0 + 3 >= list[2].getValue() && y0 - 3 <= list[2].getValue()) {
	        	break;
	        }
    	}
		if(selectedId > 0) {
			GameState.player.stopMoving();
			GameState.player.updateIfMoved(true);
			StatusPanel.getInstance().clearQueue(false);
			PacketDispatcher.sendSkillCast((short)130, GameState.player.getOwnerId(), screenX, screenY, (short) 0, (short) selectedId);
			GameController.getInstance().setFlag(16384, false);
		}
    }
    
	/**
	 * Unlike isWalkable, this treats row and column 0 as inside.
	 */
	public final boolean inBounds(final int x, final int y) {
		return y < mapHeight && x < mapWidth && x >= 0 && y >= 0;
	}
    /**
     * Uses Chebyshev distance. For example, (5,5) and (7,4) are 2 apart, so they are near for
     * range 2 but not for range 1.
     */
    private static boolean isNear(final Unit u1, final Unit u2, final int range) {
        if (Math.max(Math.abs(u1.sizeX - u2.sizeX), Math.abs(u1.sizeY - u2.sizeY)) > range) {
            return false;
        }
        return true;
    }
	
	/**
	 * Starts drawList from the already ordered visibleList, then inserts units with insertSorted
	 * so tiles and units interleave by depth.
	 */
	public final void refreshVisible() {
		int i = visibleList.size();
		drawList.removeAllElements();
        for (int k = 0; k < i; k++) {
            drawList.addElement(visibleList.elementAt(k));
        }
		
        // A selection is kept only while the player stays within 2 cells, or within 6 when the
        // unit is on layer 8 with attribute 4 equal to 200.
        if (Unit.selected != null) {
        	int range = 2;
            if (Unit.selected.layerIndex == 8) {
            	short cowMaxHP = Unit.selected.getAttrShort(4); 
                if (cowMaxHP == 200) {
                	range = 6;
                }
            }
            if (!isNear(Unit.selected, GameState.player, range)) {
                Unit.select(null);
            }
        }
        // Visible towers are added to the draw list. Every tower is checked for selection, visible
        // or not. When nothing is selected, the first tower found from the end of the list within
        // 6 cells (attribute 4 equal to 200) or 2 cells (otherwise) becomes selected.
        for (int j = i = GameState.towers.size() - 1; j >= 0; j--) {
            Unit t = (Unit)GameState.towers.elementAt(j);
            if (isVisible(t, 0, 0)) {
                insertSorted(drawList, t);
            }
            short cowMaxHP = t.getAttrShort(4); 
            if (cowMaxHP == 200) {
                if (Unit.selected == null && isNear(t, GameState.player, 6)) {
                    Unit.select(t);
                }
            } else if (Unit.selected == null && isNear(t, GameState.player, 2)) {
                Unit.select(t);
            }
        }
		
		MenuScreen.getInstance().updateSpawnFlag();
        int j;
        Unit u = null;
        // Monsters are skipped entirely while GameScreen.menuMode is 3. Each visible monster is
        // drawn together with its owner unless the owner is pending. A monster that StatusPanel
        // does not count as a member becomes selected when it is within 1 cell and nothing else is
        // selected.
        for (j = i = GameState.monsters.size() - 1; j >= 0 && GameScreen.menuMode != 3; j--) {
            u = (Unit) GameState.monsters.elementAt(j);
            if (isVisible(u, 0, 0)) {
                insertSorted(drawList, u);
                Monster pet = ((Piece)u).owner;
                if (pet != null && !pet.isPending()) {
                	insertSorted(drawList, pet);
                }
            }
			if(!StatusPanel.isMember((Piece) u) && Unit.selected == null && isNear(u, GameState.player, 1)) {
				Unit.select(u);
			}
        }
        for (j = i = GameState.units.size() - 1; j >= 0; j--) {
            u = (Unit) GameState.units.elementAt(j);
            if (isVisible(u, 0, 0)) {
                insertSorted(drawList, u);
            }
        }
        if(GameState.player == null) return;
        // The player is always inserted, visible or not, followed by its owner when the owner is
        // not pending.
        insertSorted(drawList, GameState.player);
        Monster pet = GameState.player.owner;
        if (pet != null && !pet.isPending()) {
        	insertSorted(drawList, pet);
        }
    }
    
    /**
     * Hit-tests x,y against bounds of mapX±16 and mapY-35-h to mapY+5-h for each unit, where h is
     * the tile height under it; towers are tried first, newest first. A hit selects the unit,
     * opens main menu 0 and returns it. A monster hit while menuMode is 3 stops the search without
     * a pick, and no hit returns null.
     */
    public static Unit findTarget(final int x, final int y)
	{
        Unit resultUnit = null;
        for (int i = GameState.towers.size() - 1; i >= 0; i--) {
            Unit t = (Unit) GameState.towers.elementAt(i);
            int h = TileMap.getInstance().getTileHeight(t.sizeX, t.sizeY);
            if(UiUtil.isInRect(x, y, t.mapX - 16, t.mapX + 16, t.mapY - 35 - h, t.mapY + 5 - h)) {
	            if(t == null) continue;
	            Unit.select(t);
	            GameScreen.getInstance().openMainMenu(0);
	            Unit.selected = resultUnit = t;
	            break;
	        }
        }
		if(resultUnit != null) {
			return resultUnit;
		}
    	for (int k = GameState.monsters.size() - 1; k >= 0; k--) {
            Unit u = (Unit)GameState.monsters.elementAt(k);
            int h = TileMap.getInstance().getTileHeight(u.sizeX, u.sizeY);
            if(UiUtil.isInRect(x, y, u.mapX - 16, u.mapX + 16, u.mapY - 35 - h, u.mapY + 5 - h)) {
	            if(u == null) continue;
	            if(GameScreen.menuMode != 3) {
		            Unit.select(u);
		            GameScreen.getInstance().openMainMenu(0);
		            Unit.selected = resultUnit = u;
				}
	            break;
	        }
        }
		return resultUnit;
    }
	
    /**
     * The scroller calls this to refill a cell region. On direction 1 or a forced redraw, queued
     * tiles are either all dropped for a full redraw or pruned once they leave the screen plus a
     * one-tile margin. Pruned tiles go to spareTiles, each only once.
     */
    protected final void drawCell(Graphics graphics, int direction, int cellX, int cellY, int cellWidth, int cellHeight, int bufferX, int bufferY, int startPage, boolean fullRedraw, int regionWidth, int regionHeight, int sourceX, int sourceY, boolean forceRedraw) {
        final int sx = cellX - scrollX2;
        final int sy = cellY - scrollY2;
		if (direction == 1 || forceRedraw) {
            if(fullRedraw) {
            	visibleList.removeAllElements();
            } else {
	            for(int i = visibleList.size() - 1; i >= 0; i--) {
	                final Tile t = (Tile)visibleList.elementAt(i);
	                if(!isVisible(t, tileWidth, tileHeight)) {
		                if (!spareTiles.contains(t)) {
		                	spareTiles.addElement(t);
		                }
	                    visibleList.removeElementAt(i);
	                }
	            }
            }
        }
		// A full redraw fills the whole cell and repaints its tiles. When the redraw is forced,
		// the queued tiles are also painted straight onto canvasGraphics.
		if (fullRedraw) {
	        graphics.setClip(bufferX + sx, bufferY + sy, cellWidth, cellHeight);
	        graphics.fillRect(bufferX + sx, bufferY + sy, cellWidth, cellHeight);
	        drawTiles(graphics, bufferX, bufferY, bufferX + sx, bufferY + sy, cellWidth, cellHeight);
            if(forceRedraw) {
                for (int i = 0, all = visibleList.size(); i < all; i++) {
                    ((Tile) visibleList.elementAt(i)).paintAt(canvasGraphics, bufferX, bufferY);
                }
                return;
            }
	    } else {
            // Otherwise only a strip is refilled. startPage 1 and 3 select a strip regionWidth
            // wide and cellHeight tall by testing direction bits. startPage 0 and 2 select a strip
            // cellWidth wide and regionHeight tall by exact direction values. Other combinations
            // draw nothing.
            if (startPage == 1) {
                if ((direction & 0x2) != 0) {
	                graphics.setClip(sourceX, sourceY, regionWidth, cellHeight);
	                graphics.fillRect(sourceX, sourceY, regionWidth, cellHeight);
			        drawTiles(graphics, bufferX, bufferY, sourceX, sourceY, regionWidth, cellHeight);
                    return;
                }
                if ((direction & 0x8) != 0) {
	                graphics.setClip(sourceX, 0, regionWidth, cellHeight);
	                graphics.fillRect(sourceX, 0, regionWidth, cellHeight);
			        drawTiles(graphics, bufferX, bufferY, sourceX, 0, regionWidth, cellHeight);
                    return;
                }
	        } else if (startPage == 3) {
                if ((direction & 0x1) != 0) {
	                // With a negative regionWidth, the rect starts at sourceX + regionWidth and
	                // spans -regionWidth. For example, sourceX 100 and regionWidth -20 give x 80
	                // to 100.
	                graphics.setClip(sourceX + regionWidth, sourceY, -regionWidth, cellHeight);
	                graphics.fillRect(sourceX + regionWidth, sourceY, -regionWidth, cellHeight);
			        drawTiles(graphics, bufferX, bufferY, sourceX + regionWidth, sourceY, -regionWidth, cellHeight);
                    return;
                }
                if ((direction & 0x4) != 0) {
	                graphics.setClip(sourceX + regionWidth, 0, -regionWidth, cellHeight);
	                graphics.fillRect(sourceX + regionWidth, 0, -regionWidth, cellHeight);
			        drawTiles(graphics, bufferX, bufferY, sourceX + regionWidth, 0, -regionWidth, cellHeight);
                    return;
                }
	        } else if (startPage == 0) {
                if (direction == 4) {
	                graphics.setClip(sourceX, sourceY, cellWidth, regionHeight);
	                graphics.fillRect(sourceX, sourceY, cellWidth, regionHeight);
			        drawTiles(graphics, bufferX, bufferY, sourceX, sourceY, cellWidth, regionHeight);
                    return;
                }
                if (direction == 8) {
	                graphics.setClip(0, sourceY, cellWidth, regionHeight);
	                graphics.fillRect(0, sourceY, cellWidth, regionHeight);
			        drawTiles(graphics, bufferX, bufferY, 0, sourceY, cellWidth, regionHeight);
                    return;
                }
	        } else if (startPage == 2) {
                if (direction == 1) {
	                // Applies the same mirroring as startPage 3, for rows: sourceY 50 and
	                // regionHeight -16 give y 34 to 50.
	                graphics.setClip(sourceX, sourceY + regionHeight, cellWidth, -regionHeight);
	                graphics.fillRect(sourceX, sourceY + regionHeight, cellWidth, -regionHeight);
			        drawTiles(graphics, bufferX, bufferY, sourceX, sourceY + regionHeight, cellWidth, -regionHeight);
                    return;
                }
                if (direction == 2) {
	                graphics.setClip(0, sourceY + regionHeight, cellWidth, -regionHeight);
	                graphics.fillRect(0, sourceY + regionHeight, cellWidth, -regionHeight);
			        drawTiles(graphics, bufferX, bufferY, 0, sourceY + regionHeight, cellWidth, -regionHeight);
                    return;
                }
	        }
		}
    }
    /**
     * Draws nothing until flags bit 1 is set, or while any screen is stacked. Tile.advanceFrame
     * runs before the empty-list check. After the scroller's tiles, each drawable is painted in
     * list order, or only layer-32 drawables while controller flag 0x80 is set.
     */
    public final void paint(Graphics gContext) {
		if((flags & 1) == 0 || ScreenStack.stackDepth != 0) return;
    	Tile.advanceFrame();
        UiUtil.saveClip(gContext);
        if(drawList == null || drawList.size() == 0) return;
        super.paintTiles(gContext, 0, 0);
        UiUtil.resetClip(gContext);
        for (int i = 0, all = drawList.size(); i < all; i++) {
            Drawable e = (Drawable)drawList.elementAt(i);
            if(e == null) continue;
			if((GameController.getInstance().getFlags() & 0x80) == 0) {
				e.paint(gContext);
			} else {
				if(e.layerIndex == 32) e.paint(gContext);
			}
        }
    }
    
    /**
     * Static fields such as tile sizes, origin, tileIndices and sprites survive; only the instance
     * and its state are dropped.
     */
    public static void clearInstance() {
        instance = null;
    }
    
    /**
     * Each drawable gets update(100), whatever value deltaTimeMs holds.
     */
    public final void tickItems(int deltaTimeMs)
	{
        for (int i = 0, n = drawList.size(); i < n; i++) {
			final Drawable elem = (Drawable)drawList.elementAt(i);
        	elem.update(100);
        }
	}
    
    // Inserts a drawable so that the list stays in isometric back-to-front draw order.
	private static void insertSorted(Vector vector, final Drawable toAdd) {
        // o1 is the last index toAdd must follow, or -1. Footprints are compared as column spans
        // [sizeX - offsetX + 1, sizeX] and row spans [sizeY - offsetY + 1, sizeY], and depth is
        // sizeX + sizeY.
        int o1 = -1;
        int size = vector.size();
        final int cx0 = toAdd.sizeX;
        final int cx1 = toAdd.sizeY;
        int i;
        for (i = 0; i < size; i++) {
			Drawable item = (Drawable)vector.elementAt(i);
            final int ux0 = item.sizeX;
            final int ux1 = item.sizeY;
            // When the column spans overlap and toAdd's row is smaller, toAdd goes before item. It
            // moves further back over earlier entries that share item's depth or lie deeper than
            // toAdd, but never to or before o1.
            if (cx0 - toAdd.offsetX + 1 - ux0 <= 0
                    && ux0 - item.offsetX + 1 - cx0 <= 0) {
                if (cx1 < ux1) {
                    int j = i;
                    for (int k = i - 1; k >= 0; k--) {
						Drawable listItem = (Drawable)vector.elementAt(k);
                        final int nx0 = listItem.sizeX;
                        final int nx1 = listItem.sizeY;
                        if (ux0 + ux1 != nx0 + nx1
                                && cx0 + cx1 >= nx0 + nx1 || k <= o1) {
                            break;
                        }
                        j = k;
                    }
                    o1 = -1;
					vector.insertElementAt(toAdd, j);
                    break;
                }
                // Otherwise toAdd must follow item, and o1 moves on past later entries that share
                // item's depth or lie shallower than toAdd.
                o1 = i;
                for (int k = i + 1; k < size; k++) {
                    final Drawable listItem = (Drawable)vector.elementAt(k);
                    final int v9 = listItem.sizeX;
                    final int v10 = listItem.sizeY;
                    if (ux0 + ux1 != v9 + v10
                            && cx0 + cx1 <= v9 + v10) {
                        break;
                    }
                    o1 = k;
                }
            } else if (cx1 - toAdd.offsetY + 1 - ux1 <= 0
						&& ux1 - item.offsetY + 1 - cx1 <= 0) {
                if (cx0 < ux0) {
                    int j = i;
                    for (int k = i - 1; k >= 0; k--) {
						Drawable listItem = (Drawable)vector.elementAt(k);
                        final int nx0 = listItem.sizeX;
                        final int nx1 = listItem.sizeY;
                        if (ux0 + ux1 != nx0 + nx1
                                && cx0 + cx1 >= nx0 + nx1 || k <= o1) {
                            break;
                        }
                        j = k;
                    }
                    o1 = -1;
					vector.insertElementAt(toAdd, j);
                    break;
                }
                o1 = i;
                for (int k = i + 1; k < size; k++) {
                    final Drawable listItem = (Drawable)vector.elementAt(k);
                    final int v9 = listItem.sizeX;
                    final int v10 = listItem.sizeY;
                    if (ux0 + ux1 != v9 + v10
                            && cx0 + cx1 <= v9 + v10) {
                        break;
                    }
                    o1 = k;
                }
            }
        }
        // With no forced insertion, toAdd goes right after o1, and is appended when o1 is the last
        // index.
        if (o1 != -1) {
            if (o1 >= size - 1) {
				vector.addElement(toAdd);
                return;
            }
			vector.insertElementAt(toAdd, o1 + 1);
            return;
        }
        // With no overlap at all, toAdd goes before the first entry deeper than it, or else at the
        // end. For example, with depths [2,4,6], toAdd at (2,3) has depth 5 and lands before the
        // 6. An empty list simply receives it.
        if (i >= size) {
            int k;
			for (k = 0; k < size; k++) {
				Drawable item = (Drawable)vector.elementAt(k);
                if (cx0 + cx1 < item.sizeX + item.sizeY) {
					vector.insertElementAt(toAdd, k);
                    break;
                }
            }
            if (k >= size) {
				vector.addElement(toAdd);
            }
        }
    }
    
    public final int getPageIndex()
	{
        return pageIndex;
    }
	
	public final String getPageTitle()
	{
        return title;
    }
	
	public final void enableFullView()
	{
		// Scrolls to the current position and sets flags bit 1 so paint runs. It then paints
		// UiUtil's striped background over the whole display on canvasGraphics and sets bit 2,
		// which clearOverlay clears.
		super.scrollTo(scrollX2, scrollY2, 0 , true, false);
		flags = (byte) (flags | 1);
		UiUtil.drawStripedBackground(canvasGraphics, 0, 0, Display.width, Display.height, Display.width);
		flags = (byte) (flags | 2);
	}
	
	public final void clearOverlay() {
		// Scrolls to the current position with the player's facing as the third argument and
		// clears flags bit 2, leaving bit 1 set.
		super.scrollTo(scrollX2, scrollY2, GameState.player.getFacing() , true, false);
		flags = (byte) (flags & ~2);
	}
}
