package work.main;

import app.ui.ByteValue;
import app.ui.IntValue;
import app.ui.ShortValue;
import app.ui.StringValue;
import app.ui.UiUtil;
import app.ui.Value;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

import work.constants.GameText;
import work.constants.Sprite;
import work.entity.GameState;
import work.entity.PhoneRecord;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList2;
import work.widget.Widget;

public final class StatusPanel {
    public byte[] dataBytes;
    private int scrollOffset;
    public Vector entries;
    public int currentIndex = -1;
    public Vector extraEntries;
    public Vector savedEntries;
    public ListController controller;
    public DuelPanel chooser;
    public int[] entryIds;
    public int[] iconCodes;
    public byte[] entryFlags;
    public int[] entryValues;
    public String[] entryNames;
    private int pageIndex = 0;
    public static short[] attrIds;
    public static byte[] attrPercents;
    private int[] barX;
    private int[] barY;
    private Vector groupOneItems;
    private Vector groupTwoItems;
    private Vector groupThreeItems;
    private Vector groupFourItems;
    private Vector groupOneDetails;
    private Vector groupTwoDetails;
    private Vector groupThreeDetails;
    private Vector groupFourDetails;
    public String cityName;
    public short[] statTotals;
    public short[] firstGroupStats;
    public short[] secondGroupStats;
    public byte menuType;
    public int[] altCodes;
    public int[] codes;
    public int[] counts;
    public int[] modeATargets;

    public final void handleAction3(GameScreen screen) {
        if (screen != null) {
            int index = ((GridView) screen.getWidget(132004)).getCursor();
            // The first press opens the option list and returns. Once the list is locked, the next
            // press acts on the chosen option.
            if (!screen.getWidget(132007).isLocked() && screen.currentId == 132004) {

                screen.setWidgetVisible(screen.getWidget(132007), true);
                ((ScrollList2) screen.getWidget(132007)).clearItems();

                String[] strings = null;
                // The grid holds three cells per entry, so index / 3 is the entry row. Flag 1 adds
                // a third option, and flag values other than 0 and 1 leave strings null.
                if (this.entryFlags[index / 3] == 1) {
                    strings = new String[] {GameText.actionLabels[2], GameText.attributeLabels[36], GameText.actionLabels[8]};
                    ((ScrollList2) screen.getWidget(132007)).setItemCount(3);
                }

                if (this.entryFlags[index / 3] == 0) {
                    strings = new String[] {GameText.actionLabels[2], GameText.attributeLabels[36]};
                    ((ScrollList2) screen.getWidget(132007)).setItemCount(2);
                }
                ((ScrollList2) screen.getWidget(132007)).setItems(strings);

                screen.getWidget(132007).setStyle(67108864, true);
                return;
            }

            if (screen.getWidget(132007).isLocked()) {
                int i = ((ScrollList2) screen.getWidget(132007)).getSelectedIndex();

                if (i == 1) {
                    ScreenStack stack = ScreenStack.getInstance();
                    String message = GameText.messages[386];
                    ScreenStack.getInstance();
                    int left = ScreenStack.toKey(132) + 2;
                    ScreenStack.getInstance();
                    stack.showMenu(message,
                            "",
                            left,
                            ScreenStack.toKey(132) + 102,
                            false,
                            screen, null);
                }

                if (i == 0) {
                    DataReader.getInstance();
                    // Ids are addressed by page at four rows per page: pageIndex 2 with row 1
                    // reads entryIds[9].
                    DataReader.sendRequest(1032,
                            new ByteValue((byte) 1),
                            new IntValue(this.entryIds[this.pageIndex * 4 + index / 3]));
                }

                if (i == 2) {
                    DataReader.getInstance();
                    DataReader.sendRequest(1503,
                            new ByteValue((byte) 5),
                            new IntValue(this.entryIds[this.pageIndex * 4 + index / 3]));
                }
            }
        }
    }

    public final void buildList(GameScreen screen) {
        if (screen != null) {
            // A page holds four rows, or three on screens under 300 pixels tall.
            int i = 4;
            if (Screen.height < 300) {
                i = 3;
            }

            screen.getWidget(132003).color = GameText.colorPalette[9];
            screen.getWidget(132002).color = GameText.colorPalette[9];

            // A full page is 4 rows of 3 cells, which is 12. A shorter last page gets 3 cells per
            // remaining entry.
            if (this.entryNames.length - i * this.pageIndex >= 4) {
                ((GridView) screen.getWidget(132004)).setTotalWidth(12);
            } else {
                ((GridView) screen.getWidget(132004)).setTotalWidth((this.entryNames.length - i * this.pageIndex) * 3);
            }

            // The content ends 30 pixels below the grid.
            screen.contentHeight = 30 + screen.getWidget(132004).posY + ((GridView) screen.getWidget(132004)).height;

            ((LabelItem) screen.getWidget(132001)).setItemCode(this.iconCodes[this.pageIndex * i + ((GridView) screen.getWidget(132004)).getCursor() / 3], 0, 0);
            ((LabelItem) screen.getWidget(132010)).setText(this.entryNames[this.pageIndex * i + ((GridView) screen.getWidget(132004)).getCursor() / 3]);

            int j = 1; int k = 0; int m = 0;
            for (int items = 0; items < ((GridView) screen.getWidget(132004)).getCellCount(); items++) {
                // Cells cycle through number, name and value. The number counts from 1 across
                // pages, so with four rows, pageIndex 1 shows 5 to 8.
                if (items % 3 == 0) {
                    setLabel((GridView) screen.getWidget(132004), new Integer(i * this.pageIndex + j).toString(), items, GameText.colorPalette[9]);
                    j++;
                }

                if (items % 3 == 1) {
                    setLabel((GridView) screen.getWidget(132004), this.entryNames[i * this.pageIndex + k], items, GameText.colorPalette[0]);
                    k++;
                }

                if (items % 3 == 2) {
                    setLabel((GridView) screen.getWidget(132004), new Integer(this.entryValues[i * this.pageIndex + m]).toString(), items, GameText.colorPalette[0]);
                    m++;
                }
            }

            // The page count rounds up by fours: 10 entries give 3 pages and 8 give 2. With no
            // entries, setPage is not called.
            if (this.entryNames.length % 4 != 0) {
                this.chooser.setPage(this.pageIndex + 1, (this.entryNames.length / 4) + 1);
            }
            else if (this.entryNames.length % 4 == 0 && this.entryNames.length != 0) {
                this.chooser.setPage(this.pageIndex + 1, this.entryNames.length / 4);
            }
        }
    }

    public final void layoutItems(GameScreen screen, DataReader reader) {
        screen.setTitle(GameText.moduleLabels[107], GameText.actionLabels[0], GameText.actionLabels[1]);

        if (screen != null) {
            Vector equipments = new Vector();
            Vector attendants = new Vector();
            Vector items = new Vector();
            GridView equGrid = (GridView) screen.getWidget(83005);
            GridView atteGrid = (GridView) screen.getWidget(83006);
            GridView itemGrid = (GridView) screen.getWidget(83008);

            byte entityCount = reader.getByte(1);
            Value[] values;
            for (int i = 0; i < entityCount; i++) {

                // Each entity takes four values starting at 2 + 4 * i: an int, a type byte, a
                // short level and a name string. Types other than 1, 2 and 3 are dropped.
                values = UiUtil.sliceRecords(4, 2 + (i << 2), reader);
                if (((ByteValue) values[1]).a == 1)
                    equipments.addElement(values);
                else if (((ByteValue) values[1]).a == 2) {
                    attendants.addElement(values);
                } else if (((ByteValue) values[1]).a == 3) {
                    items.addElement(values);
                }
            }

            // The grids are filled before positioning because each position below depends on the
            // height of the grid above it.
            addRows(equipments, equGrid);
            addRows(attendants,atteGrid);
            addRows(items, itemGrid);

            screen.setCurrentId(83005);

            Widget widget;
            (widget = screen.getWidget(83003)).setPosition(0, 29);
            equGrid.setPosition(0, widget.posY + widget.height);

            (widget = screen.getWidget(83004)).setPosition(0, equGrid.posY + equGrid.height + 7);
            atteGrid.setPosition(0, widget.posY + widget.height);

            (widget = screen.getWidget(83007)).setPosition(0, atteGrid.posY + atteGrid.height + 7);
            itemGrid.setPosition(0, widget.posY + widget.height);
            screen.contentHeight = itemGrid.posY + itemGrid.height + 10;
        }
    }

    private static void addRows(Vector vector, GridView gridView) {
        Value[] values;
        if (vector.size() > 0) {

            // Each record takes three cells: the name, which carries the record's int as
            // leftAction; "(Lv:n)"; and the action label.
            gridView.setTotalWidth(vector.size() * 3);
            for (int i = 0; i < vector.size(); i++) {
                values = (Value[]) vector.elementAt(i);

                Widget label;
                (label = new LabelItem(((StringValue) values[3]).c(), GameText.colorPalette[3], 0)).leftAction = ((IntValue) values[0]).a;
                label.setStyle(262144, false);
                gridView.setCell(label, i * 3);

                (label = new LabelItem("(Lv:" + ((ShortValue) values[2]).a + ")",
                        GameText.colorPalette[3], 0)).setStyle(262144, false);
                gridView.setCell(label, i * 3 + 1);

                gridView.setCell(new LabelItem(GameText.actionLabels[2],
                        GameText.colorPalette[4], 0), i * 3 + 2);
            }
            // Cell 2 is the action cell of the first row.
            gridView.setCursor(2);
        } else {
            // An empty list still gets one cell.
            gridView.setTotalWidth(1);
        }
    }

    public static void fillStatValues(GameScreen gameScreen, short[] values) {
        GridView gridView = (GridView) gameScreen.getWidget(127004);
        int count = gridView.getCellCount();
        int k = 0, m = 0, i = 0;
        for (int cell = 0; cell < count; cell++) {
            // k follows the cell index. Even cells take labels from petAttributeLabels[29] upward.
            // Odd cells take values[] followed by label 34. Ten cells read labels 29 to 33 and
            // values[0] to values[4].
            switch (k % 2) {
                case 0:
                    gridView.setCell(new LabelItem(GameText.petAttributeLabels[m + 29],
                            GameText.colorPalette[9], 0), k);
                    m++;
                    break;
                case 1: {
                    StringBuffer buffer = UiUtil.appendLong((StringBuffer) null, (long) values[i]);
                    UiUtil.appendString(buffer, GameText.petAttributeLabels[34]);
                    gridView.setCell(new LabelItem(buffer.toString(),
                            GameText.colorPalette[0], 0), k);
                    i++;
                    break;
                }
                default:
                    break;
            }
            k++;
        }
        ((LabelItem) gameScreen.getWidget(127003)).setItemCode(GameState.player.getStat(3), 0, 0);
    }

    public final void notifyScreens(int cmd) {
        // The place is removed before the refresh, so open screens 5, 19 and 7 are rebuilt without
        // it. Screens that are not open are skipped.
        GameState.removePlace(cmd);

        GameScreen screen;
        if ((screen = ScreenStack.getInstance().findScreen(5)) != null) {
            this.controller.refreshList(screen, 5008, 5012, false, (byte) -1);
        }

        if ((screen = ScreenStack.getInstance().findScreen(19)) != null) {
            this.controller.reloadList(screen, 19002, 19003, false);
        }

        if ((screen = ScreenStack.getInstance().findScreen(7)) != null) {
            this.controller.refreshList(screen, 7004, 0, false, (byte) -1);
        }
    }

    public static void fillAttributes(GameScreen screen) {
        GridView gridView1 = (GridView) screen.getWidget(125001);
        for (int i = 0; i < 4; i++) {
            gridView1.setCell(new LabelItem(GameText.attributeLabels[i + 23], GameText.colorPalette[6], 0), i);
        }

        GridView gridView2 = (GridView) screen.getWidget(125002);
        int count = gridView2.getCellCount();
        int k = 0, m = 0, n = 0, i = 0;
        for (int cell = 0; cell < count; cell++) {
            // Each row has four cells: a name from label 29 upward, label 27 followed by attrIds,
            // an empty cell for the bar paintBars draws, and the percentage followed by label 28.
            switch (k % 4) {
                case 0:
                    gridView2.setCell(new LabelItem(GameText.attributeLabels[m + 29], GameText.colorPalette[4], 0), k);
                    m++;
                    break;
                case 1:
                    gridView2.setCell(new LabelItem(UiUtil.appendInt(UiUtil.appendString((StringBuffer) null, GameText.attributeLabels[27]), attrIds[n]).toString(),
                            GameText.colorPalette[4], 0), k);
                    n++;
                    break;
                case 2:
                    break;
                case 3:
                    gridView2.setCell(new LabelItem(UiUtil.appendString(UiUtil.appendLong(
                            (StringBuffer) null, (long) attrPercents[i]), GameText.attributeLabels[28]).toString(),
                            GameText.colorPalette[3], 0), k);
                    i++;
                    break;
                default:
                    break;
            }
            k++;
        }
    }

    public final void computeBarPositions(GameScreen screen) {
        // The arrays have five fixed slots. A grid with more than 20 cells would index past them.
        // With fewer rows the trailing slots stay 0, and paintBars still draws them.
        this.barX = new int[5];
        this.barY = new int[5];
        GridView gridView = (GridView) screen.getWidget(125002);
        int count = gridView.getCellCount() / 4;
        for (int i = 0; i < count; i++) {
            // Each attribute row has four cells, and its bar sits in the empty third cell, so the
            // bar cell is 2 + 4 * i. Row 2 reads cell 10.
            this.barX[i] = gridView.getCellX(2 + (i << 2), false);
            this.barY[i] = gridView.getCellY(2 + (i << 2), true);
        }
    }

    public final void paintBars(Graphics graphics) {
        for (int i = 0; i < this.barX.length; i++) {
            UiUtil.drawButtonFrame(graphics, 2 + this.barX[i], this.barY[i] - 4, 30, 7, GameText.colorPalette[6]);
            graphics.setColor(GameText.colorPalette[4]);
            // The fill maps a percentage onto the 30-pixel frame: 50 gives 15 pixels, and values
            // above 100 run past the frame. attrPercents needs at least five entries.
            UiUtil.fillRectangle(graphics, 2 + this.barX[i] + 1, this.barY[i] - 4 + 1, 30 * attrPercents[i] / 100, 6);
        }
    }

    public final Vector[] getItemLists(int mode, int start) {
        Vector[] result = new Vector[2];

        // A group is picked when either the mode or the start id matches. Groups are tested from 1
        // to 4 and the first match wins. With no match, both slots stay null.
        if (mode != 1 && start != 7018) {
            if (mode != 2 && start != 7019) {
                if (mode != 3 && start != 7020) {
                    if (mode != 4 && start != 7021);
                    else {
                        result[0] = this.groupFourItems;
                        result[1] = this.groupFourDetails;
                    }
                } else {
                    result[0] = this.groupThreeItems;
                    result[1] = this.groupThreeDetails;
                }
            } else {
                result[0] = this.groupTwoItems;
                result[1] = this.groupTwoDetails;
            }
        } else {
            result[0] = this.groupOneItems;
            result[1] = this.groupOneDetails;
        }
        // The scroll offset resets on every call, including when nothing matched.
        this.scrollOffset = 0;
        return result;
    }

    public static void openDialog(int start, GameScreen gameScreen, PhoneRecord phoneRecord) {
        // The position is read from the focused grid, at the cursor index of grid start.
        DuelPanel.getInstance().showAt(((GridView) gameScreen.focusedWidget).getCellX(((GridView) gameScreen.getWidget(start)).getCursor(), true),
                ((GridView) gameScreen.focusedWidget).getCellY(((GridView) gameScreen.getWidget(start)).getCursor(), true),
                phoneRecord);
        // The return id is the screen's thousand block plus 1000: baseId 123000 gives 1123.
        DuelPanel.getInstance().setReturnId(gameScreen.baseId / 1000 + 1000);
    }

    private static void setLabel(GridView gridView, String text, int i, int color) {
        LabelItem label;
        (label = new LabelItem(text, 0, 0)).color = color;
        gridView.setCell(label, i);
    }

    private static void setLabels(GridView gridView, String[] texts, int start, int count) {
        // Fills cells start through count inclusive, so texts needs count - start + 1 entries.
        // Cells before count take palette color 9 and the last takes color 0. For start 8 and
        // count 11, cells 8 to 10 get color 9 and cell 11 gets color 0.
        for (int i = 0; i < count - start + 1; i++) {
            Widget item = new LabelItem(texts[i], 0, 0);

            if (i + start < count) {
                item.color = GameText.colorPalette[9];
            } else {
                item.color = GameText.colorPalette[0];
            }
            gridView.setCell(item, i + start);
        }
    }

    public final void fillBasicInfo(GameScreen gameScreen) {
        GridView gridView1 = (GridView) gameScreen.getWidget(123001);
        setLabel(gridView1, GameText.attributeLabels[0], 0, GameText.colorPalette[9]);
        setLabel(gridView1, this.cityName, 1, GameText.colorPalette[0]);
        setLabel(gridView1, GameText.attributeLabels[1], 2, GameText.colorPalette[9]);
        setLabel(gridView1, (new Short(this.statTotals[0])).toString(), 3, GameText.colorPalette[0]);

        GridView gridView2 = (GridView) gameScreen.getWidget(123002);
        // The grid has 28 cells. The setLabels blocks cover 0-3, 8-11 and 16-27. Cells 7 and 15
        // hold the labels that setScrollLimit lets the cursor land on, and 4-6 and 12-14 stay
        // empty.
        gridView2.setTotalWidth(28);

        String[] texts = new String[4];
        texts[0] = GameText.attributeLabels[6];
        texts[1] = "";
        texts[2] = GameText.attributeLabels[2];
        texts[3] = (new Short(this.statTotals[1])).toString();
        setLabels(gridView2, texts, 0, 3);
        setLabel(gridView2, GameText.attributeLabels[3], 7, GameText.colorPalette[9]);

        texts = new String[4];
        texts[0] = GameText.attributeLabels[16];
        texts[1] = "";
        texts[2] = GameText.attributeLabels[2];
        texts[3] = (new Short(this.statTotals[2])).toString();
        setLabels(gridView2, texts, 8, 11);
        setLabel(gridView2, GameText.attributeLabels[3], 15, GameText.colorPalette[9]);

        texts = new String[4];
        texts[0] = GameText.attributeLabels[5];
        texts[1] = "";
        texts[2] = GameText.attributeLabels[2];
        texts[3] = (new Short(this.statTotals[3])).toString();
        setLabels(gridView2, texts, 16, 19);

        texts = new String[4];
        texts[0] = GameText.attributeLabels[4];
        texts[1] = "";
        texts[2] = GameText.attributeLabels[2];
        texts[3] = (new Short(this.statTotals[4])).toString();
        setLabels(gridView2, texts, 20, 23);

        texts = new String[4];
        texts[0] = "生活属性";
        texts[1] = "";
        texts[2] = GameText.attributeLabels[2];
        texts[3] = (new Short(this.statTotals[5])).toString();
        setLabels(gridView2, texts, 24, 27);

        gameScreen.contentHeight = gridView2.posY + gridView2.height - 10;
    }

    public static void setScrollLimit(GameScreen gameScreen, int key) {
        if (gameScreen != null && gameScreen.getWidget(123002) != null) {
            GridView gridView;
            // The cursor may rest only on cell 7 or 15. Past 7 it goes to 15 if it is already at
            // 15 or beyond, or when keyCodes[5] was the key. Every other case, including a cursor
            // at 7 or below, returns it to 7.
            if (gameScreen.currentId == 123002) {
                int cursor;
                if ((cursor = (gridView = (GridView) gameScreen.getWidget(123002)).getCursor()) > 7) {

                    if (cursor >= 15) {
                        gridView.setCursor(15);
                        return;
                    } else if (key == GameText.keyCodes[5]) {
                        gridView.setCursor(15);
                        return;
                    }
                }
                gridView.setCursor(7);
            }
        }
    }

    public final void fillRows(GameScreen gameScreen, int mode) {
        short[] values = null;
        int startIndex = 0;

        switch (mode) {
            case 1:
                values = this.secondGroupStats;
                startIndex = 16;
                break;
            case 0:
                values = this.firstGroupStats;
                startIndex = 6;
                break;
        }

        // Only modes 0 and 1 fill the grid, and other modes leave it untouched. Each row uses four
        // cells with cell 1 left empty. Mode 0 labels start at 6 and mode 1 labels at 16.
        if (values != null) {
            GridView gridView = (GridView) gameScreen.getWidget(124001);
            int length = values.length;
            gridView.setTotalWidth(length * 4);
            gridView.setRowHeight(0, 30);

            for (int i = 0; i < length; i++) {
                setLabel(gridView, GameText.attributeLabels[i + startIndex], 0 + i * 4, GameText.colorPalette[9]);
                setLabel(gridView, GameText.attributeLabels[2], 2 + i * 4, GameText.colorPalette[9]);
                setLabel(gridView, values[i] + "", 3 + i * 4, GameText.colorPalette[0]);
            }
            gameScreen.contentHeight = gridView.posY + gridView.height - 10;
        }
    }

    public final Sprite getIconFor(int i) {
        Sprite sprite = new Sprite(5741616, 7);
        // Codes 1 to 17, except 2 and 3, map through the table at i - 1, so its two -1 entries are
        // never read. Any other code keeps frame 7.
        if (i > 0 && i <= 17 && i != 2 && i != 3) {
            int[] frames = { 11, -1, -1, 14, 12, 0, 9, 10, 13, 8, 15, 2, 3, 1, 4, 17, 18 };
            sprite = new Sprite(5741616, frames[i - 1]);
        }

        // Codes above 16 are dispatched on their first decimal digit. For a code starting with 8,
        // the value mod 1000000 is compared with mapY / 10000. For example, 8000123 matches a mapY
        // from 1230000 to 1239999, and the last matching place wins.
        if (i > 16 && (new Integer(i)).toString().substring(0, 1).equals("8")) {
            for (int j = 0; j < GameState.places.size(); j++) {
                if (i % 1000000 == ((PhoneRecord) (GameState.places).elementAt(j)).mapY / 10000) {
                    sprite = PhoneRecord.buildFrame(((PhoneRecord) GameState.places.elementAt(j)).mapY);
                }
            }
        } else if (i > 16 && (new Integer(i)).toString().substring(0, 1).equals("9")) {
            int[] codeList = null;
            int[] targetList = null;
            // For codes starting with 9, menuType must be 0, 1 or 2, otherwise codeList stays null
            // when the loop below reads it. The last matching code wins.
            if (this.menuType == 1) {
                codeList = this.altCodes;
                targetList = this.modeATargets;
            } else if (this.menuType == 0 || this.menuType == 2) {
                codeList = this.codes;
                targetList = this.counts;
            }

            for (int j = 0; j < codeList.length; j++) {
                if (i == codeList[j]) {
                    sprite = PetMenu.toColor(targetList[j]);
                }
            }
        }

        return sprite;
    }

    // Writes the decimal digits of upper after those of lower.
    public static int combineIds(int upper, int lower) {
        // For example, upper 45 and lower 12 give 12 * 100 + 45 = 1245. A minus sign counts as a
        // digit, and the product can overflow int unchecked.
        int multiplier = 1;
        byte[] bytes = (new Integer(upper)).toString().getBytes();
        for (int i = 0; i < bytes.length; i++) {
            multiplier *= 10;
        }
        return lower * multiplier + upper;
    }
}
