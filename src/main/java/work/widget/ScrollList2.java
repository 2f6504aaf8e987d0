/*
 * Shows a list of strings as a grid of fixed-size cells, with as many columns as fit the widget's
 * width and as many rows on screen as fit its height, and moves a cursor through them by key or
 * pointer. setItems fills the Vector and derives the column count, visible rows and total rows.
 * onKey and selectAt then move the cursor, the cursor's row and the first drawn row, and report
 * each move to the listener. paint draws only the rows from firstRow onward. Columns start at
 * zero, so setItems must run before navigation or row sums, since those divide by the column
 * count.
 */
package work.widget;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import app.ui.UiUtil;
import javax.microedition.lcdui.Graphics;
import work.constants.GameText;
import work.constants.Sprite;
import work.main.Display;

public final class ScrollList2 extends Widget
{
	/**
	 * reset2 at the end creates the empty item Vector and copies width and height into viewWidth
	 * and contentHeight; the grid has zero columns until setItems runs.
	 */
	public ScrollList2(final int cellWidth, final int cellHeight, final int width, final int height, final int reserved, final int spare) {
        super(width, height, 0);
        this.cellHeight = 20;
        this.items = null;
        this.textWidth = 0;
        this.scrollbar = null;
        this.width = width;
        this.height = height;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.reset2();
    }
    
    /**
     * Rows needed times cell height, rounding a partial last row up: 7 items in 3 columns give 3
     * rows, so 3 * cellHeight.
     */
    public final int totalHeight() {
        if (this.items.size() % this.columns == 0) {
            return this.items.size() / this.columns * this.cellHeight;
        }
        return (this.items.size() / this.columns + 1) * this.cellHeight;
    }
    
    /**
     * iconWidth becomes the width of the widest non-null sprite, so every item's text starts after
     * the same icon column in paint; a null array leaves it at 0.
     */
    public final void setLeftIcons(final Sprite[] leftIcons) {
        this.leftIcons = leftIcons;
        this.iconWidth = 0;
        if (this.leftIcons != null) {
            for (int i = this.leftIcons.length, j = 0; j < i; ++j) {
                if (this.leftIcons[j] != null && this.iconWidth < this.leftIcons[j].getWidth()) {
                    this.iconWidth = this.leftIcons[j].getWidth();
                }
            }
        }
        this.computeTextWidth();
    }
    
    public final void setRightIcons(final Sprite[] rightIcons) {
        this.rightIcons = rightIcons;
    }
    
    public final void setItemColors(final int[] itemColors) {
        this.itemColors = itemColors;
    }
    
    /**
     * Only with style bit 0x4000000 does this measure every item in the default font and keep the
     * widest width; paint uses it to give all items one shared centered left edge. Items are cast
     * to String here.
     */
    private void computeTextWidth() {
        if (this.items == null) {
            return;
        }
        if ((this.styleFlags & 0x4000000) != 0x0) {
            this.textWidth = 0;
            for (int i = this.items.size(), j = 0; j < i; ++j) {
                final int stringWidth;
                if ((stringWidth = GameText.defaultFont.stringWidth((String)this.items.elementAt(j))) > this.textWidth) {
                    this.textWidth = stringWidth;
                }
            }
        }
    }
    
    public final void setItems(final Object[] array) {
        // A null array is ignored and the current items stay.
        if (array == null) {
            return;
        }
        // With style bit 0x400 the height is fitted to the item count plus 12 pixels, and the
        // widget is moved so its bottom sits 20 pixels above the screen's bottom edge.
        if ((this.styleFlags & 0x400) != 0x0) {
            this.setSize(0, array.length * this.cellHeight + 12);
            this.setPosition(this.posX, Display.screenHeight - this.height - 20);
        }
        this.items.removeAllElements();
        for (int i = 0; i < array.length; ++i) {
            this.items.addElement(array[i]);
        }
        final int needed;
        if (this.contentHeight < (needed = this.items.size() * font.getHeight())) {
            this.contentHeight = needed;
        }
        // reset2 sets contentHeight back to the widget height and viewWidth to its width, and the
        // grid is measured from those: width 100 with cellWidth 30 gives 3 columns, and height 65
        // with cellHeight 20 gives 3 visible rows.
        this.reset2();
        this.columns = this.viewWidth / this.cellWidth;
        this.visibleRows = this.contentHeight / this.cellHeight;
        // Both counts are floored at 1, so later divisions by columns and visibleRows never see
        // zero.
        if (this.columns == 0) {
            this.columns = 1;
        }
        if (this.visibleRows == 0) {
            this.visibleRows = 1;
        }
        this.setItemCount(this.items.size());
    }
    
    /**
     * Can run more than once: the Vector is only created when absent, so existing items survive,
     * while viewWidth and contentHeight are reset from the current size. iconWidth is taken from
     * the first left icon only, unlike setLeftIcons, which takes the widest.
     */
    public final void reset2() {
        super.reset2();
        if (this.items == null) {
            this.items = new Vector();
        }
        this.viewWidth = this.width;
        this.contentHeight = this.height;
        this.viewWidth = this.viewWidth;
        this.contentHeight = this.contentHeight;
        if (this.leftIcons != null && this.leftIcons[0] != null) {
            this.iconWidth = this.leftIcons[0].getWidth();
        }
        this.computeTextWidth();
    }
    
    public final void setFocused(final boolean focused) {
        super.setFocused(focused);
    }
    
    /**
     * rowCount is also zeroed through setItemCount once columns is set; the cursor and window rows
     * keep their values until resetScroll or setSelectedIndex moves them.
     */
    public final void clearItems() {
        if (this.items != null) {
            this.items.removeAllElements();
        }
        this.setItemCount(0);
    }
    
    public final void resetScroll() {
        this.scrollRow = 0;
        this.firstRow = 0;
        this.cursor = 0;
    }
    
    // An index of -1 means the cell under the cursor
    public final int cellX(final int index) {
        // Left edge of a cell, from the column index modulo columns: with 3 columns of width 30,
        // index 4 lands at posX + 30.
        int x;
        if (index == -1) {
            x = this.posX + this.cursor % this.columns * this.cellWidth;
        }
        else {
            x = this.posX + index % this.columns * this.cellWidth;
        }
        return x;
    }
    
    /**
     * Top edge of a cell, relative to the first drawn row; for -1 it gives the bottom edge of the
     * cursor's cell instead. With 3 columns, cellHeight 20 and firstRow 1, index 4 gives posY, and
     * -1 with cursor 4 gives posY + 20.
     */
    public final int cellY(final int index) {
        int y;
        if (index == -1) {
            y = this.posY + this.cursor / this.columns * this.cellHeight + this.cellHeight - this.firstRow * this.cellHeight;
        }
        else {
            y = this.posY + index / this.columns * this.cellHeight - this.firstRow * this.cellHeight;
        }
        return y;
    }
    
    /**
     * Returns the outward action stored on the base widget when a key would run off an edge, else
     * -1: keyCodes[2] in the first column, keyCodes[3] in the last column, keyCodes[4] on row 0,
     * and keyCodes[5] on the last row or when no item lies one row below the cursor.
     */
    public final int getActionFor(final int keyCode) {
        int action = -1;
        if (keyCode == GameText.keyCodes[2] && this.upAction != -1 && this.cursor % this.columns <= 0) {
            action = this.upAction;
        }
        else if (keyCode == GameText.keyCodes[3] && this.downAction != -1 && this.cursor % this.columns >= this.columns - 1) {
            action = this.downAction;
        }
        else if (keyCode == GameText.keyCodes[4] && this.leftAction != -1 && this.scrollRow <= 0) {
            action = this.leftAction;
        }
        else if (keyCode == GameText.keyCodes[5] && this.rightAction != -1 && (this.scrollRow + 1 >= this.rowCount || this.cursor + this.columns >= this.itemCount)) {
            action = this.rightAction;
        }
        return action;
    }
    
    /**
     * The pointer is tried first; a hit moves the cursor and sends code 19876543. Keys act only
     * while the cursor is not -1, and each move sends code 1. A gameAction equal to keyCodes[6] or
     * keyCodes[1] sends code 0, even when no key is pressed.
     */
    public final void onKey(final int keyCode, final int gameAction, final int pointerX, final int pointerY) {
        if (this.selectAt(pointerX, pointerY) && this.listener != null) {
            this.listener.onEntryAdded(19876543, this);
        }
        if (keyCode != 0 && this.cursor != -1) {
            if (keyCode == GameText.keyCodes[5]) {
                // keyCodes[5] steps one row down; past the last row, resetScroll wraps to the top.
                ++this.scrollRow;
                if (this.scrollRow >= this.rowCount) {
                    this.resetScroll();
                }
                else {
                    // When the row below has no item at this column, the cursor advances by one
                    // item instead: with 3 columns and 7 items, cursor 5 becomes 8, which is out
                    // of range, so it ends at 6.
                    if (this.cursor < this.itemCount - 1) {
                        this.cursor += this.columns;
                        if (this.cursor >= this.itemCount) {
                            this.cursor = this.cursor - this.columns + 1;
                        }
                    }
                    // The window scrolls one row when rows remain below it and the cursor's row
                    // index has reached visibleRows.
                    if (this.firstRow + this.visibleRows < this.rowCount && this.cursor / this.columns >= this.visibleRows) {
                        ++this.firstRow;
                    }
                }
                if (this.listener != null) {
                    this.listener.onEntryAdded(1, this);
                }
            }
            else if (keyCode == GameText.keyCodes[4]) {
                // keyCodes[4] steps one row up; above row 0 it wraps to the last item, and
                // setSelectedIndex also puts the window on the last page.
                --this.scrollRow;
                if (this.scrollRow < 0) {
                    this.setSelectedIndex(this.itemCount - 1);
                    this.scrollRow = this.cursor / this.columns;
                }
                else {
                    // The cursor moves up one row, clamped at 0; the window follows when the new
                    // row lies just above firstRow.
                    this.cursor -= this.columns;
                    if (this.cursor < 0) {
                        this.cursor = 0;
                    }
                    if (this.firstRow == this.scrollRow + 1) {
                        --this.firstRow;
                    }
                    if (this.firstRow < 0) {
                        this.firstRow = this.itemCount - 1;
                    }
                }
                if (this.listener != null) {
                    this.listener.onEntryAdded(1, this);
                }
            }
            else if (keyCode == GameText.keyCodes[2] && (this.styleFlags & 0x20000) == 0x0) {
                // keyCodes[2] moves to the previous item unless style bit 0x20000 is set; from
                // item 0 it wraps to the last item and its row.
                --this.cursor;
                this.scrollRow = this.cursor / this.columns;
                if (this.cursor < 0) {
                    this.cursor = this.itemCount - 1;
                    this.scrollRow = this.rowCount - 1;
                    this.scrollRow = this.cursor / this.columns;
                }
                if (this.firstRow == this.scrollRow + 1) {
                    --this.firstRow;
                }
                if (this.firstRow < 0) {
                    this.firstRow = this.itemCount - 1;
                }
                // On the last row, when there is at least a page of rows, the window is pinned to
                // the last full page: 5 rows with 3 visible give firstRow 2.
                if (this.scrollRow == this.rowCount - 1 && this.rowCount >= this.visibleRows) {
                    this.firstRow = this.rowCount - this.visibleRows;
                }
                if (this.listener != null) {
                    this.listener.onEntryAdded(1, this);
                }
            }
            else if (keyCode == GameText.keyCodes[3] && (this.styleFlags & 0x20000) == 0x0) {
                // keyCodes[3] moves to the next item under the same 0x20000 rule, wrapping from
                // the last item to item 0.
                ++this.cursor;
                this.scrollRow = this.cursor / this.columns;
                if (this.cursor >= this.itemCount) {
                    this.cursor = 0;
                    this.scrollRow = 0;
                    this.scrollRow = this.cursor / this.columns;
                }
                // shownRows is the smaller of rowCount and visibleRows. When the cursor's row
                // falls just below the window, the window scrolls one row: with 3 columns, 3
                // visible rows and firstRow 0, moving from item 8 to item 9 reaches row 3, so
                // firstRow becomes 1.
                int shownRows;
                if (this.rowCount < this.visibleRows) {
                    shownRows = this.rowCount;
                }
                else {
                    shownRows = this.visibleRows;
                }
                if (this.scrollRow - this.firstRow == shownRows) {
                    ++this.firstRow;
                }
                // Wrapping to item 0 sends the window back to the top.
                if (this.scrollRow == 0) {
                    this.firstRow = 0;
                }
                if (this.listener != null) {
                    this.listener.onEntryAdded(1, this);
                }
            }
        }
        if ((gameAction == GameText.keyCodes[6] || gameAction == GameText.keyCodes[1]) && this.listener != null) {
            this.listener.onEntryAdded(0, this);
        }
    }
    
    /**
     * Hit test over the window's items only; coordinates of -1 mean no pointer. Each cell is
     * shifted up by the page height for this widget's code, and its hit area is 6 pixels narrower
     * than the cell. A hit sets only the cursor, not scrollRow or firstRow.
     */
    public final boolean selectAt(final int x, final int y) {
        if (x != -1 && y != -1) {
            for (int pageHeight = Widget.getPageHeight(this.code), end = (this.firstRow + this.visibleRows) * this.columns, i = this.firstRow * this.columns; i < end && i < this.itemCount; ++i) {
                final int cellX = this.cellX(i);
                final int top = this.cellY(i) - pageHeight;
                if (UiUtil.isInRect(x, y, cellX, cellX + this.cellWidth - 6, top, top + this.cellHeight)) {
                    this.cursor = i;
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * rowCount is itemCount divided by columns, rounded up, so 7 items in 3 columns give 3 rows;
     * with zero columns, rowCount keeps its old value.
     */
    public final void setItemCount(final int itemCount) {
        this.itemCount = itemCount;
        if (this.columns == 0) {
            return;
        }
        this.rowCount = this.itemCount / this.columns;
        if (this.itemCount % this.columns != 0) {
            ++this.rowCount;
        }
    }
    
    public final void setArrowSize(final int arrowSize) {
        this.arrowSize = arrowSize;
    }

    /**
     * Height of the arrow strip above the items, which the frame includes.
     */
    public final int getHeaderHeight() {
        return this.arrowSize;
    }
    
    public final void paint(final Graphics graphics) {
        super.paint(graphics);
        graphics.setFont(this.font);
        graphics.setColor(98, 0, 0);
        // Unless style bit 0x80 is set, the list is drawn shifted up by the page height, and
        // nothing is drawn when the shifted area is off screen.
        int pageOffset = 0;
        if ((this.styleFlags & 0x80) == 0x0) {
            pageOffset = Widget.getPageHeight(this.code);
        }
        final int top = this.posY - pageOffset;
        if (Widget.isOffscreen(top, this.height)) {
            return;
        }
        // The grid is centered horizontally: width 100 with 3 columns of 30 leaves 10 pixels, so
        // cells start at posX + 5.
        int cellLeft = this.posX + (this.width - this.columns * this.cellWidth) / 2;
        int rowTop = top + 1;
        // Without style bit 0x20 a frame covers the list and the arrow strip above it, and rows
        // start 2 pixels lower; the frame is drawn even for an empty list.
        if ((this.styleFlags & 0x20) == 0x0) {
            UiUtil.drawButtonFrame(graphics, this.posX - 2, top - this.arrowSize - 2, this.width + 4, this.height + this.arrowSize, 2, GameText.borderColor);
            rowTop += 2;
        }
        if (this.items.size() <= 0) {
            return;
        }
        final int rowStart = cellLeft;
        int column = 0;
        // Only the window is drawn: from firstRow * columns through visibleRows rows, capped at
        // itemCount.
        final int start = this.firstRow * this.columns;
        int end;
        if ((end = (this.firstRow + this.visibleRows) * this.columns) > this.itemCount) {
            end = this.itemCount;
        }
        for (int i = start; i < end; ++i) {
            int textOffset = 0;
            int iconGap = 0;
            // leftIcons, rightIcons and itemColors are indexed by item index, so each array, when
            // set, must reach every item index drawn.
            if (this.leftIcons != null && this.leftIcons[i] != null) {
                iconGap = 2;
            }
            if (column >= this.columns) {
                // Row is full: wrap to the next row and repeat this item
                column = 0;
                cellLeft = rowStart;
                rowTop += this.cellHeight;
                // Drawing stops once a row would start below the screen.
                if (rowTop > Display.screenHeight) {
                    break;
                }
                --i;
            }
            else {
                final String s = (String)this.items.elementAt(i);
                // With bits 0x4000000 and 0x2, all items share an offset taken from the widest
                // text, clamped at 0: cellWidth 80, textWidth 50, iconWidth 10 and a 2-pixel gap
                // give 9. With 0x4000000 alone each string is centered on its own, and the offset
                // can go negative; with 0x2 alone the indent is 6.
                if ((0x4000000 & this.styleFlags) != 0x0) {
                    if ((this.styleFlags & 0x2) != 0x0) {
                        final int centered;
                        textOffset = ((centered = (this.cellWidth - this.textWidth - this.iconWidth - iconGap) / 2) < 0) ? 0 : centered;
                    }
                    else {
                        textOffset = (this.cellWidth - GameText.defaultFont.stringWidth(s) - this.iconWidth - iconGap) / 2;
                    }
                }
                else if ((this.styleFlags & 0x2) != 0x0) {
                    textOffset = 6;
                }
                // A null item gets no frame or text, but its icons are still drawn.
                if (s != null) {
                    // Bit 0x100 frames the whole cell and bit 0x200 only its text, and each does
                    // so only for the focused cursor cell; otherwise every cell gets a rounded
                    // frame, with its own colours for the focused cursor.
                    if ((0x100 & this.styleFlags) != 0x0) {
                        if (i == this.cursor && this.isFocused()) {
                            UiUtil.drawButtonFrame(graphics, cellLeft, rowTop + 2, this.cellWidth - 2, this.cellHeight - 2, 0, GameText.dimColor);
                        }
                    }
                    else if ((0x200 & this.styleFlags) != 0x0) {
                        if (i == this.cursor && this.isFocused()) {
                            UiUtil.drawButtonFrame(graphics, cellLeft, rowTop + 2, GameText.defaultFont.stringWidth(s) + textOffset + 3, this.cellHeight - 2, 0, GameText.dimColor);
                        }
                    }
                    else if (i == this.cursor && this.isFocused()) {
                        UiUtil.drawRoundedFrame(graphics, cellLeft + 1, rowTop + 1, this.cellWidth - 2, this.cellHeight - 2, GameText.titleColor, GameText.warnColor, GameText.dimColor);
                    }
                    else {
                        UiUtil.drawRoundedFrame(graphics, cellLeft + 1, rowTop + 1, this.cellWidth - 2, this.cellHeight - 2, GameText.buttonColor, GameText.textColor, GameText.selectColor);
                    }
                    int textColor = this.color;
                    if (this.itemColors != null) {
                        textColor = this.itemColors[i];
                    }
                    // Text starts after the left icon column and gap. The vertical term is shifted
                    // right as a whole, because >> binds after + and -, which halves the spare
                    // height around the font.
                    UiUtil.drawShadowText(graphics, s, cellLeft + textOffset + this.iconWidth + iconGap, rowTop + 2 + (this.cellHeight - 2 - this.font.getHeight() + UiUtil.fontHeight >> 1), this.font, textColor, 0);
                }
                if (this.leftIcons != null && this.leftIcons[i] != null) {
                    this.leftIcons[i].draw(graphics, cellLeft + textOffset, rowTop + (this.cellHeight - this.leftIcons[i].getHeight() >> 1) + 1, 0);
                }
                if (this.rightIcons != null && this.rightIcons[i] != null) {
                    // Right icons sit 3 pixels inside the cell's right edge and, like left icons,
                    // are centered vertically one pixel low.
                    this.rightIcons[i].draw(graphics, cellLeft + this.cellWidth - this.rightIcons[i].getWidth() - 3, rowTop + (this.cellHeight - this.rightIcons[i].getHeight() >> 1) + 1, 0);
                }
                cellLeft += this.cellWidth;
                ++column;
            }
        }
        // Scroll arrows; the sprite is created on first use and drawn from the next frame on
        if (this.visibleRows < this.rowCount) {
            // The upper arrow shows when the cursor's row is not 0, and the lower one when it is
            // not the last row.
            if (this.scrollRow != 0) {
                if (this.scrollbar == null) {
                    this.scrollbar = new Sprite(5710509);
                }
                else {
                    this.scrollbar.draw(graphics, this.posX + (this.width >> 1), this.posY, 5);
                }
            }
            if (this.scrollRow != this.rowCount - 1) {
                if (this.scrollbar == null) {
                    this.scrollbar = new Sprite(5710509);
                }
                else {
                    this.scrollbar.draw(graphics, this.posX + (this.width >> 1), this.posY + this.height - 6, 6);
                }
            }
        }
    }
    
    /**
     * Returns 0 when bit 0x20 drops the frame or all rows fit. A 16-pixel zone at the top center
     * returns keyCodes[4] when not on row 0, and one at the bottom returns keyCodes[5] when not on
     * the last row; these are the keys onKey treats as row steps.
     */
    public final int hitScrollbar(final int x, final int y) {
        if ((this.styleFlags & 0x20) != 0x0 || this.visibleRows >= this.rowCount) {
            return 0;
        }
        final int arrowLeft = this.posX + (this.width >> 1) - 8;
        if (this.scrollRow > 0 && UiUtil.isInRect(x, y, arrowLeft, arrowLeft + 16, this.posY - 10, this.posY + 5)) {
            return GameText.keyCodes[4];
        }
        if (this.scrollRow < this.rowCount - 1 && UiUtil.isInRect(x, y, arrowLeft, arrowLeft + 16, this.posY + this.height - 12, this.posY + this.height)) {
            return GameText.keyCodes[5];
        }
        // Other points go to UiUtil.getDirectionIndicator with a 12-pixel track at the right edge:
        // 3 visible rows of 20 give a 60-pixel track, so with 6 rows the thumb is 30 long, and
        // firstRow 2 puts it 20 below the track top.
        final int trackHeight = this.visibleRows * this.cellHeight;
        return UiUtil.getDirectionIndicator(x, y, this.posX + this.width - 12, this.posY + 4, 12, this.visibleRows * trackHeight / this.rowCount, trackHeight, this.posY + 4 + this.firstRow * trackHeight / this.rowCount, -1);
    }
    
    /**
     * Replaces an existing index only; textWidth is not remeasured.
     */
    public final void setItemAt(final String text, final int index) {
        this.items.setElementAt(text, index);
    }
    
    public final String getSelectedItem() {
        // The cursor must be a valid item index.
        return (String)this.items.elementAt(this.cursor);
    }
    
    public final int getSelectedIndex() {
        return this.cursor;
    }
    
    /**
     * Indices outside 0 to itemCount - 1 are ignored. The cursor's row becomes scrollRow and
     * firstRow, and the window is then pulled back to the last full page: with 3 columns, 5 rows
     * and 3 visible, index 13 is on row 4, so firstRow becomes 2. If all rows fit, firstRow
     * becomes 0.
     */
    public final void setSelectedIndex(final int index) {
        if (index >= 0 && index < this.itemCount) {
            this.cursor = index;
            this.scrollRow = this.firstRow = this.cursor / this.columns;
            if (this.rowCount < this.visibleRows) {
                this.firstRow = 0;
            }
            else if (this.firstRow > this.rowCount - this.visibleRows) {
                this.firstRow = this.rowCount - this.visibleRows;
            }
        }
    }
    
    /**
     * Only stores the sizes; the next setItems recomputes columns and visibleRows from them.
     */
    public final void setCellSize(final int cellWidth, final int cellHeight) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }
    
    public final void update() {
    }
    
    /**
     * Returns null rather than an empty array when the list is empty.
     */
    public final String[] getItems() {
        final String[] array = new String[this.items.size()];
        if (this.items.size() == 0) {
            return null;
        }
        this.items.copyInto(array);
        return array;
    }
    
    public final int getItemCount() {
        return this.itemCount;
    }
    
    public int cellHeight = 20;
    
    public int cellWidth;
    /**
     * Cells per row, viewWidth / cellWidth, at least 1 after setItems.
     */
    private int columns;
    private int rowCount;
    /**
     * Rows that fit in contentHeight.
     */
    private int visibleRows;
    private int cursor;
    private int itemCount;
    /**
     * The cursor's row as row steps track it; it decides which arrows show.
     */
    private int scrollRow;
    /**
     * First row of the window that is drawn and hit-tested.
     */
    private int firstRow;
    private int contentHeight;
    private int viewWidth;
    private Vector items;
    private int iconWidth;
    /**
     * Widest item text, measured only with style bit 0x4000000.
     */
    private int textWidth;
    private int arrowSize;
    private Sprite[] leftIcons;
    private Sprite[] rightIcons;
    private Sprite scrollbar;
    private int[] itemColors;
    
    /**
     * Reads, in an order that must match the writer: the base data, one skipped byte, the items as
     * one string joined by "_", a count byte with that many unsigned sizes, and one skipped int.
     * The first two sizes are the cell width and height, so at least two are required.
     */
    public static Widget load(final int id, final byte type, final DataInputStream dataInputStream) throws IOException {
        final ScrollList2 scrollList2;
        Widget.loadFrom(scrollList2 = new ScrollList2(20, 20, 10, 10, 0, -1), id, type, dataInputStream);
        dataInputStream.readByte();
        final String utf = dataInputStream.readUTF();
        final int[] sizes = new int[dataInputStream.readByte()];
        for (int i = 0; i < sizes.length; ++i) {
            sizes[i] = UiUtil.unsignedByte(dataInputStream.readByte());
        }
        dataInputStream.readInt();
        scrollList2.reset2();
        // The cell size is set before setItems because setItems divides the width by cellWidth; an
        // empty string leaves the list empty.
        scrollList2.setCellSize(sizes[0], sizes[1]);
        if (utf.length() > 0) {
            scrollList2.setItems(UiUtil.splitString(utf, "_"));
        }
        return scrollList2;
    }
}
