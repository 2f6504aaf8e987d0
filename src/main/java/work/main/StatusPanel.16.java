package work.main;

import app.pathfinding.NodeList;
import app.pathfinding.PathNode;
import app.ui.ByteValue;
import app.ui.IntValue;
import app.ui.ShortValue;
import app.ui.StringValue;
import app.ui.UiUtil;
import app.ui.Value;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

import work.constants.GameText;
import work.entity.Boss;
import work.entity.GameState;
import work.entity.TileMap;
import work.entity.TiledScroller;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList;

public final class StatusPanel {
    public byte[] data;
    public static String[] labels2;
    public short[] shortValues = new short[5];
    public Vector entries5;
    public int selectedIndex2 = -1;
    public Vector pending;
    public Vector slots2;
    public Vector entries;
    // Divisor that scales projected map points down to overlay coordinates.
    private int bufferLimit = TileMap.tileWidth * TileMap.getInstance().mapWidth / 64;
    // Index 0: the player's screen point; index 1: the cursor position.
    private NodeList cursorState;
    public Vector queue;
    public Vector arrowHeads;
    public Vector highlights;
    private static Value[] cache2 = null;
    public static Vector sharedList = null;
    private int pageIndex = 0;
    private int columnCount = 1;
    public Vector buttons2;
    public DialogManager inputState;
    public int moveCount;
    public short[] afShorts;

    // Draws the progress box while more than one shared entry is pending.
    public final void drawQueueStatus(Graphics g) {
        // The box needs two or more shared entries, with neither pause nor mute set and flag 4096
        // clear. clearQueue sets that flag, so the box stays hidden afterwards.
        if (StatusPanel.sharedList == null || StatusPanel.sharedList.size() <= 1 || Boss.paused || Boss.muted || this.inputState.hasFlag(4096)) {
            return;
        }
        int lastIndex = StatusPanel.sharedList.size() - 1;
        // The box is drawn only once pageIndex has reached the last index. The bar then fills
        // pageIndex - lastIndex out of pageIndex.
        if (lastIndex > this.pageIndex) {
            return;
        }
        int boxHeight = Screen.height < 250 ? 50 : 60;
        // Subtraction binds tighter than the shift, so this centres the 100-wide box. A 240-wide
        // screen gives x 70.
        int boxX = Screen.width - 100 >> 1;
        int boxY = Screen.height / 8;
        UiUtil.fillClipRectWithBackground(g, boxX, boxY, 100, boxHeight, GameText.borderColor);
        UiUtil.drawFrame(g, boxX, boxY, 100, boxHeight, false);
        UiUtil.drawShadowText(g, GameText.messages[30], Screen.width - GameText.defaultFont.stringWidth(GameText.messages[30]) >> 1, boxY + 2, GameText.defaultFont, GameText.colorPalette[9], 0);
        UiUtil.drawProgressBar(g, boxX + 10, boxY + (boxHeight >> 1) - 5, 80, 10, this.pageIndex - lastIndex, this.pageIndex, 16056167, GameText.colorPalette[10], true);
        UiUtil.drawShadowText(g, GameText.messages[346], Screen.width - GameText.defaultFont.stringWidth(GameText.messages[346]) >> 1, boxY + boxHeight - (GameText.defaultFont.getHeight() + 2), GameText.defaultFont, GameText.colorPalette[6], 0);
    }

    // Clears the shared list and stops the player; optionally shows a notice.
    public final void clearQueue(boolean showMessage) {
        if (StatusPanel.sharedList == null) {
            return;
        }
        // Emptying the list before dropping the reference means any other holder of the same
        // Vector sees it empty too.
        StatusPanel.sharedList.removeAllElements();
        StatusPanel.sharedList = null;
        this.pageIndex = 0;
        this.columnCount = 1;
        Boss.muted = false;
        GameState.player.stopMoving();
        this.inputState.setFlag(4096, true);
        cache2 = null;
        if (showMessage) {
            ScreenStack.getInstance().showDialog("", GameText.messages[77], 112, 0, (Screen.height >> 1) - 40, 1000L);
            this.buttons2 = null;
        }
    }

    // Sets the overlay scale for the given mode; mode 46 also resets the overlay lists.
    public final void applyMode(int mode) {
        // span is half the tile width times width plus height. With tileWidth 32 and a 40 by 40
        // map it is 1280, and mode 3 gives 20, the same as the field's starting value for a square
        // map. Other modes leave the divisor unchanged.
        int span = (TileMap.tileWidth >> 1) * (TileMap.getInstance().mapWidth + TileMap.getInstance().mapHeight);
        switch (mode) {
        case 3: this.bufferLimit = span / 64; break;
        case 46: this.bufferLimit = span / GameText.referenceWidth; this.queue = new Vector(5); this.arrowHeads = new Vector(5); this.highlights = new Vector(5); break;
        }
    }

    // Returns the overlay scale divisor.
    public final int getTileSize() {
        return this.bufferLimit;
    }

    // Returns the map's four corners in overlay coordinates.
    public final Vector getCorners() {
        Vector v = new Vector(5);
        TileMap map = TileMap.getInstance();
        v.addElement(toGridPoint(TileMap.isoToScreen(0, 0), false));
        v.addElement(toGridPoint(TileMap.isoToScreen(map.mapWidth, map.mapHeight), false));
        v.addElement(toGridPoint(TileMap.isoToScreen(0, map.mapHeight), false));
        v.addElement(toGridPoint(TileMap.isoToScreen(map.mapWidth, 0), false));
        return v;
    }

    // Returns the screen offset at which the overlay is drawn.
    public final PathNode getOrigin() {
        int extraWidth = TiledScroller.viewWidth - (Screen.width << 1);
        if (this.bufferLimit == extraWidth / GameText.referenceWidth) {
            return new PathNode(0, 20);
        }
        return new PathNode(Screen.width - extraWidth / this.bufferLimit, Screen.height - (TiledScroller.viewHeight - (Screen.height << 1)) / this.bufferLimit - 25);
    }

    // Scales a projected map point down to overlay coordinates.
    private PathNode toGridPoint(PathNode pos, boolean inScale) {
        // This changes pos in place and returns the same object. Integer division truncates toward
        // zero.
        pos.column /= this.bufferLimit; pos.row /= this.bufferLimit; return pos;
    }

    // Collects the markers inside the given view rectangle; the first element is the anchor point.
    public final Vector collectVisible(int width, int height, int left, int top) {
        Vector v = new Vector();
        PathNode lp = getOrigin();
        // This matches the mode 46 divisor. In that mode the anchor is the player's screen point
        // from the cursor list, and it is left out when no cursor exists. Otherwise the anchor is
        // (0,0).
        if (this.bufferLimit == (TileMap.tileWidth >> 1) * (TileMap.getInstance().mapWidth + TileMap.getInstance().mapHeight) / GameText.referenceWidth) {
            if (this.cursorState != null && this.cursorState.size() != 0) {
                v.addElement(this.cursorState.elementAt(0));
            }
        } else {
            v.addElement(new PathNode(0, 0));
        }
        TileMap.getInstance();
        PathNode _pl = toGridPoint(TileMap.isoToScreen(GameState.player.sizeX, GameState.player.sizeY), false);
        // The bounds here are strict, so a marker exactly on the rectangle's edge is left out.
        // findUnitAt and buildArrowheads include edges.
        if (_pl.column > left && _pl.column < left + width && _pl.row > top && _pl.row < top + height) {
            // Marker layout: kind byte (0 player, 2 or 3 wall), label, overlay x, overlay y.
            v.addElement(new Value[] { new ByteValue((byte)(0)), new StringValue(GameState.player.getLabel()), new IntValue(_pl.column - left + lp.column), new IntValue(_pl.row - top + lp.row)});
        }
        if (GameState.walls == null || GameState.walls.size() <= 0) return v;
        else {
            int sz = GameState.walls.size();
            for (int i = 0; i < sz; i++) {
                Value[] obj = (Value[])GameState.walls.elementAt(i);
                // Only walls whose element 7 has kind 0 are listed. Elements 3 and 4 hold the
                // wall's tile and element 2 its type.
                if (obj[7].getKind() != 0) continue;
                ByteValue bx = (ByteValue)obj[3];
                ByteValue by = (ByteValue)obj[4];
                PathNode _pl2;
                TileMap.getInstance();
                if ((_pl2 = toGridPoint(TileMap.isoToScreen(bx.value, by.value), false)).column > left && _pl2.column < left + width && _pl2.row > top && _pl2.row < top + height) {
                    ByteValue type = (ByteValue)obj[2];
                    Value[] val = new Value[4];
                    if (type.value == 1) val[0] = new ByteValue((byte) 3); else val[0] = new ByteValue((byte) 2);
                    val[1] = obj[1];
                    val[2] = new IntValue( _pl2.column - left + lp.column );
                    val[3] = new IntValue( _pl2.row - top + lp.row );
                    v.addElement(val);
                }
            }
            return v;
        }
    }

    // Returns the player's marker if it lies inside the given view rectangle, else null.
    public final Value[] findUnitAt(int width, int height, int left, int top) {
        PathNode lp;
        TileMap.getInstance();
        if ((lp = toGridPoint(TileMap.isoToScreen(GameState.player.sizeX, GameState.player.sizeY), false)).column < left || lp.column > left + width || lp.row < top || lp.row > top + height)
            ;
        else {
            PathNode lo = getOrigin();
            Value[] v = new Value[] { new ByteValue((byte)(0)), new StringValue(GameState.player.getLabel()), new IntValue(lp.column - left + lo.column), new IntValue(lp.row - top + lo.row)};
            return v;
        }
        return null;
    }

    // Puts the player's marker at index 1 of the list, or removes it there when the marker is null.
    public static void setHeadEntry(Vector list, Value[] obj) {
        if (list == null) return;
        if (obj == null) {
            // Index 1 is the player's slot because index 0 is the anchor from collectVisible, and
            // the entry is matched by label. With one element or none, a null marker changes
            // nothing.
            if (list.size() > 1) {
                Value[] data = (Value[])list.elementAt(1);
                if (data[1].toString().equals(GameState.player.getLabel())) list.removeElementAt(1);
                return;
            }
        } else if (obj != null) {
            if (list.size() > 1) {
                Value[] data = (Value[])list.elementAt(1);
                // A non-player entry at index 1 is pushed down by the insert. An existing player
                // entry is replaced.
                if (!data[1].toString().equals(GameState.player.getLabel())) list.insertElementAt(obj, 1); else list.setElementAt(obj, 1);
                return;
            } else list.addElement(obj);
        }
    }

    // Builds arrow polygons for the trap segments that touch the view rectangle.
    private Vector buildArrowheads(int width, int height, int left, int top) {
        Vector vector = new Vector();
        if (GameState.traps == null || GameState.traps.size() <= 1) return vector;
        else {
            // Element 0 holds the segment count. Each segment then takes four byte entries: x1,
            // y1, x2, y2. Segment 2 reads elements 9 to 12.
            int count = ((ByteValue)GameState.traps.elementAt(0)).value;
            for (int i = 0; i < count; i++) {
                ByteValue bx1 = (ByteValue)GameState.traps.elementAt(1 + (i << 2));
                ByteValue by1 = (ByteValue)GameState.traps.elementAt(1 + (i << 2) + 1);
                ByteValue bx2 = (ByteValue)GameState.traps.elementAt(1 + (i << 2) + 2);
                ByteValue by2 = (ByteValue)GameState.traps.elementAt(1 + (i << 2) + 3);
                PathNode p1;
                TileMap.getInstance();
                p1 = toGridPoint(TileMap.isoToScreen(bx1.value, by1.value), false);
                PathNode p2;
                TileMap.getInstance();
                p2 = toGridPoint(TileMap.isoToScreen(bx2.value, by2.value), false);
                if (p1.column >= left && p1.column <= left + width && p1.row >= top && p1.row <= top + height
                        || p2.column >= left && p2.column <= left + width && p2.row >= top && p2.row <= top + height) {
                    PathNode np1 = new PathNode(p1.column - left + getOrigin().column, p1.row - top + getOrigin().row);
                    PathNode np2 = new PathNode(p2.column - left + getOrigin().column, p2.row - top + getOrigin().row);
                    // Four corners of a band 12 wide running from np1 to np2
                    NodeList cp = new NodeList();
                    int dx = np1.column - np2.column;
                    int dy = np1.row - np2.row;
                    // The offsets are the segment's direction turned a quarter and scaled to 6, so
                    // the corners sit 6 either side of each end. With dx 30 and dy 40 the length
                    // is 50, offsetX is 4 and offsetY is 3, truncated by integer division.
                    int length = (int)UiUtil.sqrt((long)(dx * dx + dy * dy));
                    int offsetX = dy * 6 / length;
                    int offsetY = dx * 6 / length;
                    cp.addElement(new PathNode(np1.column - offsetX, np1.row + offsetY));
                    cp.addElement(new PathNode(np1.column + offsetX, np1.row - offsetY));
                    cp.addElement(new PathNode(np2.column - offsetX, np2.row + offsetY));
                    cp.addElement(new PathNode(np2.column + offsetX, np2.row - offsetY));
                    vector.addElement(cp);
                }
            }
            return vector;
        }
    }

    // Returns the cursor position, or null when no cursor is set.
    public final PathNode getHead() {
        if (this.cursorState == null || this.cursorState.size() == 0) return null;
        // Element 1 exists whenever startMove has built the list, since it always adds two points.
        return (PathNode)this.cursorState.elementAt(1);
    }

    // Places the cursor on the player (direction 0) or moves it one key step, then refreshes the overlay.
    public final void startMove(GameScreen scr, int direction) {
        boolean change = false;
        if (direction == 0) {
            this.cursorState = new NodeList();
            this.cursorState.removeAllElements();
            this.cursorState.addElement(TileMap.getInstance().tileToScreen(GameState.player.sizeX, GameState.player.sizeY));
            TileMap.getInstance();
            PathNode _pl2 = toGridPoint(TileMap.isoToScreen(GameState.player.sizeX, GameState.player.sizeY), false);
            // Element 1 is the player's overlay point minus the offset from the origin to element
            // 0. Readers add that offset back.
            this.cursorState.addElement(new PathNode(_pl2.column - (((PathNode)this.cursorState.elementAt(0)).column - getOrigin().column), _pl2.row - (((PathNode)this.cursorState.elementAt(0)).row - getOrigin().row)));
            change = true;
        } else if (direction == GameText.keyCodes[4]) {
            if (tryMove(direction, true, 0, 6)) change = true;
        } else if (direction == GameText.keyCodes[5]) {
            if (tryMove(direction, true, 0, 6)) change = true;
        } else if (direction == GameText.keyCodes[2]) {
            if (tryMove(direction, true, 6, 0)) change = true;
        } else if (direction == GameText.keyCodes[3]) {
            if (tryMove(direction, true, 6, 0)) change = true;
        }
        if (change) {
            // The marker pass uses a view 40 shorter than the screen, while the arrow pass uses
            // the full height.
            this.queue = collectVisible(Screen.width, Screen.height - 40, getHead().column, getHead().row);
            this.arrowHeads = buildArrowheads(Screen.width, Screen.height, getHead().column, getHead().row);
            refreshLabel(scr);
        }
    }

    // Shows the player's tile and the cursor's tile in the info list.
    public final void refreshLabel(GameScreen scr) {
        if (scr == null || scr.getWidget(46004) == null) return;
        ((ScrollList)scr.getWidget(46004)).clear();
        StringBuffer ms = UiUtil.appendString((StringBuffer)null, GameText.messages[79]);
        UiUtil.appendString(ms, "("); UiUtil.appendLong(ms, GameState.player.sizeX); UiUtil.appendString(ms, ","); UiUtil.appendLong(ms, GameState.player.sizeY); UiUtil.appendString(ms, ")");
        ((ScrollList)scr.getWidget(46004)).addItem(ms.toString(), false);
        PathNode _np1 = (PathNode)this.cursorState.elementAt(1);
        PathNode np2 = (PathNode)this.cursorState.elementAt(0);
        PathNode pt = new PathNode(_np1.column + (np2.column - getOrigin().column), _np1.row + (np2.row - getOrigin().row));
        // Multiplying by the divisor maps the overlay point back to projected units for
        // screenToTile. Remainders dropped by toGridPoint stay dropped.
        PathNode ts = TileMap.getInstance().screenToTile(pt.column * this.bufferLimit, pt.row * this.bufferLimit);
        ms = UiUtil.appendString((StringBuffer)null, GameText.messages[78]);
        UiUtil.appendString(ms, "("); UiUtil.appendLong(ms, ts.column); UiUtil.appendString(ms, ","); UiUtil.appendLong(ms, ts.row); UiUtil.appendString(ms, ")");
        ((ScrollList)scr.getWidget(46004)).addItem(ms.toString(), false);
    }

    // Moves the cursor one step in the key's direction; when blocked, it slides sideways
    // and retries once with a shorter step.
    private boolean tryMove(int direction, boolean fix, int stepX, int stepY) {
        // The loop runs at most twice: once with fix set and once after a successful slide. A
        // missing or empty cursor returns false.
        while (this.cursorState != null && this.cursorState.size() != 0) {
            PathNode np1 = (PathNode)this.cursorState.elementAt(0);
            PathNode _np2 = (PathNode)this.cursorState.elementAt(1);
            // Element 1 is stored relative to the player's screen point, so adding that point
            // minus the origin gives back the cursor's overlay coordinate.
            PathNode np2 = new PathNode(_np2.column + (np1.column - getOrigin().column), _np2.row + (np1.row - getOrigin().row));
            if (direction == GameText.keyCodes[5]) {
                // Down
                if (containsTeamMember(TileMap.getInstance().screenToTile((np2.column + stepX) * this.bufferLimit, (np2.row + stepY) * this.bufferLimit)))
                    { this.cursorState.setElementAt(new PathNode(_np2.column + stepX, _np2.row + stepY), 1); return true; }
                // The sideways retries pass fix as false, so recursion goes only one level deep. A
                // successful slide has already moved the cursor, and the loop then tries the
                // original direction once more with half the step, 6 becoming 3.
                if (fix && (tryMove(GameText.keyCodes[2], false, stepY, 0)
                    || tryMove(GameText.keyCodes[3], false, stepY, 0)))
                    { stepY >>= 1; stepX = 0; fix = false; continue; }
            } else if (direction == GameText.keyCodes[4]) {
                // Up
                if (containsTeamMember(TileMap.getInstance().screenToTile((np2.column + stepX) * this.bufferLimit, (np2.row - stepY) * this.bufferLimit)))
                    { this.cursorState.setElementAt(new PathNode(_np2.column + stepX, _np2.row - stepY), 1); return true; }
                if (fix && (tryMove(GameText.keyCodes[2], false, stepY, 0)
                    || tryMove(GameText.keyCodes[3], false, stepY, 0)))
                    { stepY >>= 1; stepX = 0; fix = false; continue; }
            } else if (direction == GameText.keyCodes[2]) {
                // Left
                if (containsTeamMember(TileMap.getInstance().screenToTile((np2.column - stepX) * this.bufferLimit, (np2.row + stepY) * this.bufferLimit)))
                    { this.cursorState.setElementAt(new PathNode(_np2.column - stepX, _np2.row + stepY), 1); return true; }
                // For left and right the slide is vertical by half the step, and stepY is cleared
                // before the single retry.
                if (fix && (tryMove(GameText.keyCodes[4], false, 0, stepX >> 1)
                    || tryMove(GameText.keyCodes[5], false, 0, stepX >> 1)))
                    { stepY = 0; fix = false; continue; }
            } else if (direction == GameText.keyCodes[3]) {
                // Right
                if (containsTeamMember(TileMap.getInstance().screenToTile((np2.column + stepX) * this.bufferLimit, (np2.row + stepY) * this.bufferLimit)))
                    { this.cursorState.setElementAt(new PathNode(_np2.column + stepX, _np2.row + stepY), 1); return true; }
                if (fix && (tryMove(GameText.keyCodes[4], false, 0, stepX >> 1)
                    || tryMove(GameText.keyCodes[5], false, 0, stepX >> 1)))
                    { stepY = 0; fix = false; continue; }
            }
            return false;
        }
        return false;
    }

    // Returns true when the tile lies inside the map and off its outer border.
    private static boolean containsTeamMember(PathNode _np2) {
        if (_np2 == null) return false;
        // Valid tiles run from 1 to mapWidth-1 and from 1 to mapHeight-1, so with mapWidth 40,
        // columns 1 to 39 pass. A null tile from screenToTile counts as outside.
        if (_np2.column < 1 || _np2.column > TileMap.getInstance().mapWidth - 1
            || _np2.row < 1 || _np2.row > TileMap.getInstance().mapHeight - 1)
            ;
        else
            return true;
        return false;
    }

    // Moves the cursor by a drag offset when the target stays on the map, else shows a notice.
    public final void dragTo(int j, int i, GameScreen scr) {
        if (scr == null || this.cursorState == null) return;
        PathNode np1 = (PathNode)this.cursorState.elementAt(1);
        PathNode lp = getOrigin();
        if (containsTeamMember(TileMap.getInstance().screenToTile((np1.column + j - lp.column) * this.bufferLimit, (np1.row + i - lp.row) * this.bufferLimit)))
            ;
        else {
        // An off-map target leaves the cursor where it was.
        ScreenStack.getInstance().showDialog("", GameText.messages[369], 112, 0, (Screen.height >> 1) - 40, 1000L);
        return;
        }
        PathNode np2 = (PathNode)this.cursorState.elementAt(0);
        // Element 1 is changed in place, so getHead sees the new cursor before the lists are
        // rebuilt.
        np1.column -= np2.column - j; np1.row -= np2.row - i;
        this.queue = collectVisible(Screen.width, Screen.height - 40, getHead().column, getHead().row);
        this.arrowHeads = buildArrowheads(Screen.width, Screen.height, getHead().column, getHead().row);
        refreshLabel(scr);
        moveToSelected();
    }

    // Fills the grid with an icon and a stats list for each entry.
    public final void buildEntryList(GameScreen scr) {
        // Nothing is built unless slot 1 holds 0. An empty entry list clears the focus instead.
        if (scr == null || scr.getWidget(47003) == null || ((ByteValue)scr.getSlot(1)).value != 0) return;
        GridView grid = (GridView)scr.getWidget(47003);
        grid.clearCells();
        if (this.entries == null || this.entries.size() == 0) scr.setCurrentId(-1);
        else {
        scr.setCurrentId(47003);
        int _sz2 = this.entries.size();
        // Each entry takes two cells, the icon at 2i and its stats list at 2i+1.
        grid.setTotalWidth(_sz2 << 1);
        for (int i = 0; i < _sz2; i++) {
            Vector e = (Vector)this.entries.elementAt(i);
            int size = e.size();
            ScrollList sl = new ScrollList(((GridView)scr.getWidget(47003)).getColumnWidth(1) - 16, 45, 20, 0, 0);
            sl.clear();
            LabelItem _lb = new LabelItem("", 45, 45, 0, 0);
            _lb.setStyle(4, true);
            _lb.setItemCode(((IntValue)e.elementAt(3)).value, 0, 0);
            grid.setCell(_lb, i << 1);
            StringBuffer title = UiUtil.appendString((StringBuffer)null, GameText.messages[6]);
            UiUtil.appendString(title, "*0");
            UiUtil.appendString(title, e.elementAt(2).toString());
            sl.addItem(title.toString(), false);
            int cur = 0, max = 0;
            int[] _at = new int[] { 0, 0 };
            int index = 0;
            byte type = ((ByteValue)e.elementAt(0)).value;
            switch (type) {
            case 0: index = 14; break;
            case 1: index = 9; break;
            }
            // Find the first two non-zero values from the type's start index
            for (int j = index; j < size; j++) {
                if (((ShortValue)e.elementAt(j)).value > 0) {
                    for (int t = 0; t < 2; t++) {
                        if (_at[t] == 0) { _at[t] = j; break; }
                    }
                }
                if (_at[0] != 0 && _at[1] != 0) break;
            }
            for (int t = 0; t < 2; t++) {
                if (_at[t] != 0) {
                    int fieldIndex;
                    // Flag j maps to the field pair starting at 4 + 2*(j - index). For type 0, j
                    // 15 gives elements 6 and 7.
                    if ((fieldIndex = 4 + 2 * (_at[t] - index)) == 4 || fieldIndex == 6) { cur = ((IntValue)e.elementAt(fieldIndex)).value; max = ((IntValue)e.elementAt(fieldIndex + 1)).value; }
                    else if (fieldIndex == 8) {
                        switch (type) {
                        case 0: cur = ((ShortValue)e.elementAt(fieldIndex)).value; max = ((ShortValue)e.elementAt(fieldIndex + 1)).value; break;
                        // For type 1, field 8 is a single int, shown as value/value.
                        case 1: max = cur = ((IntValue)e.elementAt(fieldIndex)).value; break;
                        }
                    }
                    else if (fieldIndex == 10 || fieldIndex == 12) { cur = ((ShortValue)e.elementAt(fieldIndex)).value; max = ((ShortValue)e.elementAt(fieldIndex + 1)).value; }
                    StringBuffer b3;
                    // The label is messages[54 + fieldIndex/2], so field 6 uses message 57.
                    if (type == 1 && fieldIndex == 8) b3 = UiUtil.appendString((StringBuffer)null, GameText.messages[61]); else b3 = UiUtil.appendString((StringBuffer)null, GameText.messages[54 + (fieldIndex >> 1)]);
                    // The current value is never shown above the maximum.
                    if (cur >= max) cur = max;
                    UiUtil.appendLong(b3, cur);
                    UiUtil.appendString(b3, "/");
                    UiUtil.appendLong(b3, max);
                    sl.addItem(b3.toString(), false);
                }
            }
            // Both branches keep every list at three lines: title, stat and padding, or title plus
            // the stats at 4/5 and 6/7.
            if (_at[0] != 0 && _at[1] == 0) {
                sl.addItem("     ", false);
            } else if (_at[0] == 0 && _at[1] == 0) {
                for (int j = 4; j < 7; j += 2) {
                    int value = ((IntValue)e.elementAt(j)).value;
                    int limit = ((IntValue)e.elementAt(j + 1)).value;
                    StringBuffer b3;
                    b3 = UiUtil.appendString((StringBuffer)null, ""); UiUtil.appendString(b3, GameText.messages[54 + (j >> 1)]); UiUtil.appendLong(b3, value); UiUtil.appendString(b3, "/"); UiUtil.appendLong(b3, limit);
                    sl.addItem(b3.toString(), false);
                }
            }
            sl.setSize(0, sl.getTotalHeight());
            grid.setRowHeight(i, sl.getTotalHeight() + 10);
            grid.setCell(sl, (i << 1) + 1);
            _lb.setSize(45, sl.getTotalHeight() + 8);
            // scrollStep ends up as the last row's height.
            scr.scrollStep = sl.getTotalHeight() + 10;
        }
        scr.contentHeight = grid.posY + grid.height - 20;
        }
    }

}
