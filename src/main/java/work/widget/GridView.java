/*
 * Lays out child widgets in a grid of column widths and row heights, keeps a cursor over the
 * cells, and paints the cells, numeric badges, grid lines and a cursor highlight. setLayout, or
 * readFrom, which calls it after reading sizes from a stream, must run before any method that
 * reads the size arrays, because it sets them and allocates the cell and badge arrays.
 * setTotalWidth and setWidthHint later rebuild the rows and reallocate both arrays. The cursor
 * index and cell count live in cursorState and are shared by key handling, hit testing, canMove
 * and paint, which all turn an index into column i % columns and row i / columns.
 */
package work.widget;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import app.ui.UiUtil;
import work.constants.GameText;
import work.main.Display;

public final class GridView extends Widget {
    /**
     * One entry per column, in pixels; its length is the column count used in every
     * index-to-column conversion.
     */
    private int[] columnWidths;
    /**
     * One entry per row, in pixels; setTotalWidth replaces it with rows that all take the first
     * row's height.
     */
    private int[] rowHeights;
    private Widget[] cells;
    // cursor state
    // [0]: cursor index, [1]: cell count, [2]: extra frame padding
    private int[] cursorState = new int[3];
    /**
     * One badge value per cell, parallel to cells and reallocated with it; paint draws only values
     * above zero.
     */
    private byte[] cellBadges;
    /**
     * Start of the current cursor blink cycle in milliseconds; paint moves it forward once more
     * than 500 ms have passed.
     */
    private long blinkTime;

    public GridView(int w, int h, int flags, int extra) {
        // The base constructor gets flag 0 here, whatever flags the caller passed.
        super(w, h, 0);
        cursorState[0] = 0;
        cursorState[2] = 0;
        this.width = w;
        this.height = h;
        super.reset2();
    }

    public final void clearCells() {
        // Needs the arrays from setLayout or setTotalWidth; clears every cell slot and its badge
        // but keeps the grid size and cell count.
        int length = this.cells.length;
        for(int i = 0; i < length; i++){
            this.cells[i] = null;
            this.setBadge(i, 0);
        }
    }

    public final void setBadge(int i, int badge) {
    	// Indexes past the badge array are ignored. The value is cast to a byte, so 200 becomes
    	// -56, and paint then skips it because it shows only badges above zero.
    	if(i < this.cellBadges.length){
    		this.cellBadges[i] = (byte)badge;
    	}
    }

    private void allocate(int count) {
        // Earlier cells and badges are dropped, so callers must add cells again after every layout
        // change.
        this.cells = null;
        this.cells = new Widget[count];
        this.cellBadges = new byte[count];
    }

    public final void setCell(Widget cell, int index) {
        // Indexes past the end are ignored; setting a cell also clears any badge it had.
        if(index >= this.cellBadges.length){
            return;
        }
        this.cells[index] = cell;
        this.cellBadges[index] = 0;
    }

    public final Widget getCell(int index) {
        // There is no range check here, so the index must be below the cell count.
        return this.cells[index];
    }

    public final Widget[] getCells() {
        // Hands back the live array, so writes through it change what paint draws.
        return this.cells;
    }

    public final void setTotalWidth(int total) {
        int columnCount = this.columnWidths.length;
        // Every new row takes the first row's height, so rowHeights must hold at least one row.
        int rowHeight = this.rowHeights[0];
        // Rounds the cell count up to whole rows: with 3 columns, 7 cells gives 7 % 3 = 1, so
        // total becomes 10 and 10 / 3 = 3 rows.
        if(total % columnCount > 0){
        	total += columnCount;
        }
        int rowCount = total / columnCount;
        int[] rows = new int[rowCount];
        this.height = rowCount * rowHeight;
        for(int i = 0; i < rows.length; i++){
            rows[i] = rowHeight;
        }
        this.rowHeights = rows;
        // The cell count becomes rows times columns, 9 in the example above rather than the
        // requested 7; allocate then resizes cells and badges to match.
        this.cursorState[1] = rows.length * columnCount;
        this.allocate(this.cursorState[1]);
    }

    public final void setWidthHint(int hint) {
        // Divides the hint by the first row's height and keeps at least one row: a hint of 100
        // with rows of 30 gives 3 rows, so with 4 columns setTotalWidth gets 12.
        int rows = hint / this.rowHeights[0];
        if(rows < 1){
        	rows = 1;
        }
        this.setTotalWidth(rows * this.columnWidths.length);
    }

    public final void reset2() {
        super.reset2();
    }

    public final void setFocused(boolean z) {
        super.setFocused(z);
    }

    public final void onKey(int keyCode, int action, int x, int y) {
    	int key = keyCode;
        // keyCodes[2] and keyCodes[3] step the cursor one cell back or forward through the whole
        // grid, wrapping between the first and last cell; neither does anything while style flag
        // 0x20000 or 4 is set.
        if(key == GameText.keyCodes[2] && (this.styleFlags & 0x20000) == 0 && (this.styleFlags & 4) == 0) {
            if(this.cursorState[0] > 0){
                this.cursorState[0]--;
            } else {
                this.cursorState[0] = this.cursorState[1] - 1;
            }
        } else if(key == GameText.keyCodes[3] && (this.styleFlags & 0x20000) == 0 && (this.styleFlags & 4) == 0) {
            if(this.cursorState[0] < this.cursorState[1] - 1){
                this.cursorState[0]++;
            } else {
                this.cursorState[0] = 0;
            }
        } else if(key == GameText.keyCodes[4]) {
            // keyCodes[4] moves up one row. On the top row the cursor stays unless flag 2 is set,
            // which wraps it to the same column in the bottom row: with 3 columns and 4 rows,
            // cursor 1 becomes 1 + 3 * 3 = 10.
            if(this.cursorState[0] - this.columnWidths.length >= 0){
                this.cursorState[0] -= this.columnWidths.length;
            } else if((this.styleFlags & 2) != 0){
                this.cursorState[0] += this.columnWidths.length * (this.rowHeights.length - 1);
            }
        } else if(key == GameText.keyCodes[5]) {
            // keyCodes[5] moves down one row while the target stays below the cell count; from the
            // bottom row with flag 2 set it wraps to the top, so cursor 10 becomes 10 - 9 = 1.
            if(this.cursorState[0] + this.columnWidths.length < this.cursorState[1]){
                this.cursorState[0] += this.columnWidths.length;
            } else if((this.styleFlags & 2) != 0){
                this.cursorState[0] -= this.columnWidths.length * (this.rowHeights.length - 1);
            }
        }
        // Runs after the key step, so a pointer hit overrides any key movement by moving the
        // cursor to the touched cell; either a hit or the keyCodes[6] action with nonzero
        // coordinates reports event 5 to the listener.
        if(this.hitCell(x, y)) {
            if(this.listener != null){
                this.listener.onEntryAdded(5, this);
            }
        } else if(action == GameText.keyCodes[6] && x != 0 && y != 0 && this.listener != null){
            this.listener.onEntryAdded(5, this);
        }
    }

    public final boolean hitCell(int x, int y) {
        // A coordinate of -1 means there is no pointer position, so nothing is tested.
        if(x == -1 || y == -1){
            return false;
        }
        // Cells are scanned in index order, and the first whose slot, column width by row height,
        // contains the point becomes the cursor.
        for(int i = 0; i < this.cursorState[1]; i++){
            int column = i % this.columnWidths.length;
            int row = i / this.columnWidths.length;
            int cellY = this.getCellY(i, false);
            int cellX = this.getCellX(i, false);
            if(UiUtil.isInRect(x, y, cellX, cellX + this.columnWidths[column], cellY, cellY + this.rowHeights[row])){
                this.cursorState[0] = i;
                return true;
            }
        }
        return false;
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
        // Nothing beyond the base widget is drawn until setLayout has supplied both size arrays.
        if(this.columnWidths == null || this.rowHeights == null){
            return;
        }
        int pageHeight = Widget.getPageHeight(this.code);
        // Drawing is in screen space: the page height for this widget's code is subtracted from
        // posY, and the grid is skipped when that band is off screen.
        int offsetY = this.posY - pageHeight;
        if(Widget.isOffscreen(offsetY, this.height)) {
            return;
        }
        if((this.styleFlags & 0x200) != 0){
            // The frame adds 3 pixels on each side of the grid and grows upward by the extra
            // padding kept in cursorState[2].
            UiUtil.drawButtonFrame(graphics, this.posX - 3, offsetY - this.cursorState[2] - 3, this.width + 6, this.height + this.cursorState[2] + 6, 2, GameText.selectColor);
        }
        if(this.isFocused()) {
            // While focused, flag 4 highlights the whole cursor row across the grid width, and
            // flag 8 highlights only the cursor cell.
            if((this.styleFlags & 4) != 0){
                UiUtil.drawBeveledBox(graphics, this.posX, this.getCellY(this.cursorState[0], false), this.width, this.rowHeights[this.cursorState[0] / this.columnWidths.length], GameText.dimColor, 0xFFFFFF, 0xFFFFFF);
            }
            if((this.styleFlags & 8) != 0){
                UiUtil.drawBeveledBox(graphics, this.getCellX(this.cursorState[0], false), this.getCellY(this.cursorState[0], false), this.columnWidths[this.cursorState[0] % this.columnWidths.length], this.rowHeights[this.cursorState[0] / this.columnWidths.length], GameText.dimColor, 0xFFFFFF, 0xFFFFFF);
            }
        }
        if(this.cells != null) {
            int totalCells = this.cells.length;
            int columnCount = this.columnWidths.length;
            int maxCells = this.cursorState[1];
            // totalCells is min(cells.length, cell count)
            if(totalCells > maxCells){
                totalCells = maxCells;
            }
            for(int i = 0; i < totalCells; i++){
                int column = i % columnCount;
                int row = i / columnCount;
                Widget cell = this.cells[i];
                int cellY = this.getCellY(i, false);
                int cellX = this.getCellX(i, false);
                // The badge anchor is taken from the slot corner before the cell is centered, so
                // the badge stays at the slot's bottom right whatever the cell's size.
                int labelX = cellX - 5;
                int labelY = cellY;
                if(cell != null) {
                    // Flag 0x400 stretches each cell to its column width; a cell narrower or
                    // shorter than its slot is centered by half the spare space.
                    if((this.styleFlags & 0x400) != 0){
                        cell.width = this.columnWidths[column];
                    }
                    if(cell.width < this.columnWidths[column]){
                        cellX += (this.columnWidths[column] - cell.width) >> 1;
                    }
                    if(cell.height < this.rowHeights[row]){
                        cellY += (this.rowHeights[row] - cell.height) >> 1;
                    }
                    // Each frame overwrites the cell's position with its slot position, and the
                    // cell then paints there.
                    cell.posX = (short)cellX;
                    cell.posY = (short)cellY;
                    // Indexes grow row by row, so the loop stops at the first cell that starts
                    // below the screen and skips cells lying wholly above the top. Both cases also
                    // skip that cell's badge, and the break skips every later badge as well.
                    if(cellY > Display.screenHeight){
                        break;
                    } else if(cellY + cell.height < 0){
                        continue;
                    } else {
                        cell.paint(graphics);
                    }
                }
                // badge number
                if(this.cellBadges[i] > 0) {
                    // The badge is drawn at the slot's bottom right, 5 pixels in for one digit or
                    // 10 for two: a slot at x 100 with width 40 puts a single digit at 135 and the
                    // number 12 at 130.
                    if(this.cellBadges[i] >= 10){
                        labelX -= 5;
                    }
                    UiUtil.drawTwoDigitNumber(graphics, labelX + this.columnWidths[column], labelY + this.rowHeights[row], this.cellBadges[i]);
                }
            }
        }
        // Unless flag 0x100 is set, lines run along the top and left edges and then after each row
        // and each column; the outer lines span the widget's width and height, which can differ
        // from the size sums when setLayout was given explicit sizes.
        if((this.styleFlags & 0x100) == 0) {
            int posX = this.posX;
            int posY = this.posY - pageHeight;
            int totalW = this.width;
            int totalH = this.height;
            int colCount = this.columnWidths.length;
            int rowCount = this.rowHeights.length;
            // draw grid lines
            graphics.setColor(GameText.selectColor);
            graphics.drawLine(posX, posY, posX + totalW, posY);
            graphics.drawLine(posX, posY, posX, posY + totalH);
            int curY = posY;
            for(int i = 0; i < rowCount; i++){
                graphics.drawLine(posX, curY + this.rowHeights[i], posX + totalW, curY + this.rowHeights[i]);
                curY += this.rowHeights[i];
            }
            int curX = posX;
            for(int i = 0; i < colCount; i++){
                graphics.drawLine(curX + this.columnWidths[i], posY, curX + this.columnWidths[i], posY + totalH);
                curX += this.columnWidths[i];
            }
        }
        // The cursor outline is drawn only when none of flags 4, 8 and 0x1000 is set, and only
        // while the grid is focused and the cursor is not negative.
        if((this.styleFlags & 4) == 0 && (this.styleFlags & 8) == 0 && (this.styleFlags & 0x1000) == 0) {
            // cursorState[0] is the cursor index
            if(this.cursorState[0] < 0 || !this.isFocused()){
                return;
            }
            int column = this.cursorState[0] % this.columnWidths.length;
            int row = this.cursorState[0] / this.columnWidths.length;
            int cellY = this.getCellY(this.cursorState[0], false);
            int cellX = this.getCellX(this.cursorState[0], false);
            // blinking cursor highlight
            if(System.currentTimeMillis() - this.blinkTime < 250){
                graphics.setColor(255, 0, 0);
            } else if(System.currentTimeMillis() - this.blinkTime > 500){
                this.blinkTime = System.currentTimeMillis();
            } else if(System.currentTimeMillis() - this.blinkTime < 500 && System.currentTimeMillis() - this.blinkTime > 250){
                graphics.setColor(255, 255, 255);
            }
            if((this.styleFlags & 0x800) != 0) {
                // Flag 0x800 fits the outline to the cursor cell's widget rather than its slot, so
                // that cell must be set. A 20 by 10 cell in a 40 by 30 slot gives a 24 by 14
                // outline that starts 8 pixels right of and 8 pixels below the slot corner.
                int cellWidth = this.cells[this.cursorState[0]].width + 2;
                int cellHeight = this.cells[this.cursorState[0]].height + 2;
                graphics.drawRect(cellX + ((this.columnWidths[column] - cellWidth) >> 1) - 1, cellY + ((this.rowHeights[row] - cellHeight) >> 1) - 1, cellWidth + 2, cellHeight + 2);
                return;
            }
            graphics.drawRect(cellX, cellY, this.columnWidths[column], this.rowHeights[row]);
        }
    }

    public final void setLayout(int[] columnWidths, int[] rowHeights, int[] sizes) {
        // The arrays are stored, not copied, so setRowHeight, setColumnWidth and any later caller
        // writes act on the same arrays.
        this.columnWidths = columnWidths;
        this.rowHeights = rowHeights;
        // Without explicit sizes the widget spans the sum of the column widths by the sum of the
        // row heights; with sizes, index 0 gives the width and index 1 the height.
        if(sizes == null) {
            this.width = 0;
            for(int i = 0; i < this.columnWidths.length; i++){
                this.width += this.columnWidths[i];
            }
            this.height = 0;
            for(int i = 0; i < this.rowHeights.length; i++){
                this.height += this.rowHeights[i];
            }
        } else {
            this.width = sizes[0];
            this.height = sizes[1];
        }
        // The cell count becomes columns times rows, and allocate discards any cells and badges
        // set before.
        this.cursorState[1] = this.columnWidths.length * this.rowHeights.length;
        this.allocate(this.cursorState[1]);
    }

    public final void setRowHeight(int i, int i1) {
        // An index past the end or a negative height leaves the rows unchanged, but the total
        // height is still recomputed from all rows.
        if(i < this.rowHeights.length && i1 >= 0){
            this.rowHeights[i] = i1;
        }
        this.height = 0;
        for(int i2 = 0; i2 < this.rowHeights.length; i2++){
            this.height += this.rowHeights[i2];
        }
    }

    public final void setColumnWidth(int i, int i1) {
        // Follows the same rule as setRowHeight, here for the columns and the total width.
        if(i < this.columnWidths.length && i1 >= 0){
            this.columnWidths[i] = i1;
        }
        this.width = 0;
        for(int i2 = 0; i2 < this.columnWidths.length; i2++){
            this.width += this.columnWidths[i2];
        }
    }

    public final int getCellY(int i, boolean z) {
        // Gives the top of the cell's row in screen space by adding the heights of the rows above
        // it. With rows of 20 and 30 and 3 columns, index 4 is in row 1, so the result is the grid
        // top plus 20; passing true adds half that row, 15, to reach its center.
        int y = this.posY - Widget.getPageHeight(this.code);
        int row = i / this.columnWidths.length;
        if(row < this.columnWidths.length * this.rowHeights.length){
            for(int r = 0; r < row; r++){
                y += this.rowHeights[r];
            }
        }
        if(z) {
            y += this.rowHeights[row] / 2;
        }
        return y;
    }

    public final int getCellX(int i, boolean z) {
        // Adds the widths of the columns left of the cell to posX: with widths 40, 50 and 60,
        // index 5 is column 2, which gives posX + 90, or posX + 120 for its center when true is
        // passed.
        int x = this.posX;
        int column = i % this.columnWidths.length;
        if(column < this.columnWidths.length * this.rowHeights.length){
            for(int c = 0; c < column; c++){
                x += this.columnWidths[c];
            }
        }
        if(z) {
            x += this.columnWidths[column] / 2;
        }
        return x;
    }

    public final boolean canMove(int i) {
        // Tells whether a direction key can move without wrapping: down is refused on the last
        // row, up on the first row, left in the first column and right in the last column, except
        // that flag 0x20000 always allows keyCodes[3].
        if((this.styleFlags & 0x20000) != 0 && i == GameText.keyCodes[3]){
            return true;
        }
        if(this.cursorState[0] / this.columnWidths.length >= this.rowHeights.length - 1 && i == GameText.keyCodes[5]){
            return false;
        }
        if(this.cursorState[0] / this.columnWidths.length <= 0 && i == GameText.keyCodes[4]){
            return false;
        }
        if(this.cursorState[0] % this.columnWidths.length <= 0 && i == GameText.keyCodes[2]){
            return false;
        }
        if(this.cursorState[0] % this.columnWidths.length >= this.columnWidths.length - 1 && i == GameText.keyCodes[3]){
            return false;
        }
        return true;
    }

    public final int getCursor() {
        return this.cursorState[0];
    }

    public final int getRowCount() {
        return this.rowHeights.length;
    }

    public final void setCursor(int i) {
        this.cursorState[0] = i;
    }

    public final void resetCursor() {
        this.cursorState[0] = 0;
    }

    public final int getCellCount() {
        return this.cursorState[1];
    }

    public final int getColumnCount() {
        return this.columnWidths.length;
    }

    public final int getColumnWidth(int i) {
        if(i >= 0 && i < this.columnWidths.length){
            return this.columnWidths[i];
        }
        return 0;
    }

    public final int getRowHeight(int i) {
        // Returns the first row's height whatever index is passed, and 0 only when there are no
        // rows.
        if(0 < this.rowHeights.length){
            return this.rowHeights[0];
        }
        return 0;
    }

    public static Widget readFrom(int code, byte version, DataInputStream stream) throws IOException {
        GridView grid = new GridView(10, 10, 0, -1);
        // The base fields come first through Widget.loadFrom, followed by a column count byte with
        // one unsigned byte per width, so each width is 0 to 255, and then the rows in the same
        // form.
        Widget.loadFrom(grid, code, version, stream);
        byte columnCount = stream.readByte();
        int[] columnWidths = new int[columnCount];
        int totalWidth = 0;
        int[] sizes = new int[2];
        for(int i = 0; i < columnCount; i++) {
            columnWidths[i] = UiUtil.unsignedByte(stream.readByte());
            totalWidth += columnWidths[i];
        }
        sizes[0] = totalWidth;
        byte rowCount = stream.readByte();
        int[] rowHeights = new int[rowCount];
        int totalHeight = 0;
        for(int i = 0; i < rowCount; i++) {
            rowHeights[i] = UiUtil.unsignedByte(stream.readByte());
            totalHeight += rowHeights[i];
        }
        sizes[1] = totalHeight;
        // A count byte and that many signed bytes come last; reading them leaves the stream past
        // this grid's record.
        byte extraCount = stream.readByte();
        int[] extra = null;
        if(extraCount > 0){
            extra = new int[extraCount];
        }
        for(int i = 0; i < extraCount; i++){
            extra[i] = stream.readByte();
        }
        // The totals passed as sizes are the same sums setLayout would compute on its own.
        grid.setLayout(columnWidths, rowHeights, sizes);
        grid.reset2();
        return grid;
    }
}
