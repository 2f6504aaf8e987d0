package work.main;

import app.ui.ByteValue;
import app.ui.IntValue;
import app.ui.ShortValue;
import app.ui.StringValue;
import app.ui.UiUtil;
import app.ui.Value;

import java.util.Vector;

import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.TextField2;
import work.widget.Widget;
import work.entity.PhoneRecord;
import work.constants.GameText;
import work.constants.Sprite;

/**
 * Handlers for screens 70, 71 and 72, whose widget ids start with the screen number. List grids
 * use three cells per row.
 */
public final class StatusPanel {
    private boolean active;
    public Vector entries;
    public int selectedIndex = -1;
    private int pendingIndex = -1;
    public byte mode;
    private int pageIndex;
    private int pageCount;
    public Vector records;
    public Vector results;
    private PhoneRecord currentRecord = null;
    private long[] timestamps = new long[2];
    private Value[] pendingValues;
    private int pendingCount;
    public int action;
    private PhoneRecord lastRecord;
    public Vector extraEntries = null;
    public Vector itemList;
    public Vector countList;
    public Value[] buffer;
    public PetMenuScreen controller;
    public MenuScreen chooser;
    public static PhoneRecord logInfo;

    /**
     * Caches the selected entry in the static logInfo, which handleButton reads.
     */
    public final void refreshItemInfo(GameScreen screen) {
        logInfo = controller.findSelectedEntry();
        ((LabelItem) screen.getWidget(70002)).setItem(logInfo);
        LabelItem labelitem1 = (LabelItem) screen.getWidget(70004);
        // Bit 0x80 of sheetX marks entries shown with a multiplier, and width 1 forces that
        // multiplier to 1. Without the bit, the multiplier is always reset to 1. logInfo is
        // dereferenced here, so findSelectedEntry must return an entry.
        if ((logInfo.sheetX & 0x80) != 0) {
            if (logInfo.width == 1) {
                screen.getSlot(0).setValue(1);
            }
            labelitem1.setText(logInfo.label + "X" + screen.getSlot(0).intValue());
        } else {
            screen.getSlot(0).setValue(1);
            labelitem1.setText(logInfo.label);
        }
        labelitem1.color = UiUtil.getRankColor((long) logInfo.mapY);
    }

    /**
     * Dispatches by which widget of screen 70 has focus.
     */
    public final void handleButton(int key, GameScreen screen) {
        int selectedId = screen.getSlot(1).intValue();
        if (screen != null) {
            if (screen.getWidget(70002) != null) {
                if (screen.getWidget(70002).isFocused()) {
                    if (logInfo != null) {
                        Display.setLoading(true, false);
                        Network.getInstance();
                        Network.send(1032, new ByteValue((byte) 1), new IntValue(logInfo.mapX));
                        return;
                    }
                } else {
                    if (screen.getWidget(70005).isFocused()) {
                        int i = 1;
                        if (selectedId == 2836) {
                            i = 2;
                        }
                        Display.setLoading(false, false);
                        controller.showSelection(i, screen, true, new String[]{"\u67e5\u770b", "\u6dfb\u52a0"}, true);
                        return;
                    }
                    ScreenStack.getInstance();
                    // This is the confirm key that the 70009 branch below hands to showMenu. It
                    // only sends after that branch has filled buffer. Mode 2 is used for layout
                    // 2836 and 1 otherwise.
                    if (key == ScreenStack.toKey(70) + 2) {
                        int i = 1;
                        if (selectedId == 2808) {
                            i = 1;
                        } else if (selectedId == 2836) {
                            i = 2;
                        }
                        Display.setLoading(true, false);
                        Network.getInstance();
                        Network.send(1138, new ByteValue((byte) 1), (IntValue) buffer[1], (IntValue) buffer[2], new ByteValue((byte) i), new IntValue(Session.playerId), (ByteValue) buffer[3], (IntValue) buffer[4], new IntValue(0));
                        return;
                    }
                    if (screen.getWidget(70009).isFocused()) {
                        Display.setLoading(false, false);
                        // With no selected entry, message 513 is shown instead of building a
                        // request.
                        if (logInfo == null) {
                            // The dialog x position is half the screen width minus 40.
                            ScreenStack.getInstance().showDialog("", GameText.messages[513], 96, 0, (Display.boundsWidth >> 1) - 40, 0L);
                            return;
                        }
                        int i5 = ((TextField2) screen.getWidget(70007)).getIntValue();
                        byte b3 = ((ByteValue) screen.getSlot(0)).value;
                        // Zero or negative quantities stop here with message 192, and nothing is
                        // sent.
                        if (i5 <= 0) {
                            ScreenStack.getInstance().showDialog("", GameText.messages[192], 96, 0, (Display.boundsWidth >> 1) - 40, 0L);
                            return;
                        }
                        // Every confirmation gets a fresh buffer. Only indices 1, 2, 3, 4 and 6
                        // are set, at the same positions itemList rows use; the rest stay null.
                        buffer = new Value[10];
                        buffer[1] = new IntValue(logInfo.mapX);
                        buffer[2] = new IntValue(logInfo.mapY);
                        buffer[3] = new ByteValue(b3);
                        buffer[4] = new IntValue(i5);
                        buffer[6] = new StringValue(logInfo.label);
                        StringBuffer stringBuffer = new StringBuffer(GameText.messages[190]);
                        UiUtil.appendLong(stringBuffer, ((IntValue) buffer[4]).value);
                        UiUtil.appendString(stringBuffer, GameText.messages[191]);
                        UiUtil.appendString(stringBuffer, UiUtil.getRankMark((long) logInfo.mapY));
                        UiUtil.appendString(stringBuffer, ((StringValue) buffer[6]).toString());
                        // This is the same 0x80 test as refreshItemInfo, so the confirmation text
                        // shows "X count" only when the label does.
                        if ((logInfo.sheetX & 0x80) != 0) {
                            UiUtil.appendString(stringBuffer, " X ");
                            UiUtil.appendLong(stringBuffer, ((ByteValue) buffer[3]).value);
                        }
                        ScreenStack stack = ScreenStack.getInstance();
                        String str = stringBuffer.toString();
                        ScreenStack.getInstance();
                        int i2 = ScreenStack.toKey(70) + 2;
                        ScreenStack.getInstance();
                        stack.showMenu(str, "", i2, ScreenStack.toKey(70) + 102, false, screen, null);
                    } else {
                        if (screen.getWidget(70013).isFocused()) {
                            GameController.showListDialog(-1, -1, 1, 36, 0, new String[]{GameText.actionLabels[2], GameText.actionLabels[66]}, 67108864, screen);
                            action = 70013;
                        }
                    }
                }
                return;
            }
        }
    }

    public final void buildItemRows(GameScreen screen) {
        int size = itemList.size();
        GridView gridView = (GridView) screen.getWidget(70013);
        gridView.clearCells();
        // Each item takes three cells: icon, name and price. Example: 4 items give width 12, and
        // item 2 fills cells 6, 7 and 8.
        if (size > 0) {
            gridView.setTotalWidth(size * 3);
            Widget widget = (LabelItem) screen.getWidget(70009);
            // Right navigation from 70009 leads into the grid only while it has rows; with none,
            // rightAction is set to -1.
            widget.rightAction = 70013;
            for (int i = 0; i < size; i++) {
                Value[] value = (Value[]) itemList.elementAt(i);
                Sprite icon = PhoneRecord.buildFrame(((IntValue) value[2]).value);
                String nameStr = ((StringValue) value[6]).toString();
                int price = ((IntValue) value[4]).value;
                byte amount = ((ByteValue) value[3]).value;
                LabelItem task = new LabelItem("", 18, 18, 0, 0);
                task.setIcon(icon);
                task.setCodeBadge(((IntValue) value[2]).value);
                gridView.setCell(task, i * 3);
                LabelItem count = new LabelItem("", 80, 18, 0, 0);
                if (amount > 1) {
                    count.setText(nameStr + "X" + amount);
                } else {
                    count.setText(nameStr);
                }
                count.color = UiUtil.getRankColor((long) ((IntValue) value[2]).value);
                gridView.setCell(count, i * 3 + 1);
                LabelItem level = new LabelItem(price + "", 64, 18, 0, 0);
                level.color = GameText.colorPalette[9];
                gridView.setCell(level, i * 3 + 2);
            }
            screen.contentHeight = gridView.posY + gridView.height;
            return;
        }
        ((LabelItem) screen.getWidget(70009)).rightAction = -1;
    }

    public static void setLabelsForMode(GameScreen screen) {
        int layoutKey = screen.getSlot(1).intValue();
        // Only layout 2836 relabels these four widgets; every other key leaves the existing texts.
        if (layoutKey != 2808 && layoutKey != 2833 && layoutKey != 2834 && layoutKey == 2836) {
            ((LabelItem) screen.getWidget(70001)).setText(GameText.messages[514]);
            ((LabelItem) screen.getWidget(70005)).setText(GameText.messages[515]);
            ((LabelItem) screen.getWidget(70010)).setText(GameText.messages[516]);
            ((LabelItem) screen.getWidget(70011)).setText(GameText.messages[517]);
        }
    }

    /**
     * Opens screen 72 for a category, or the 71003 count overlay, depending on the focused widget.
     */
    public final void handleItemTransfer(GameScreen screen) {
        int cursor;
        int row = cursor = ((GridView) screen.getWidget(71002)).getCursor();
        int optionIndex = screen.getSlot(2).intValue();
        int tabCount = 1;
        if (optionIndex == 2809) {
            tabCount = 1;
        } else if (optionIndex == 2835) {
            tabCount = 6;
            // For layout 2835, cursor position 2 is sent as 4 in every code built below. row keeps
            // the unmapped position for the maxRows test.
            if (cursor == 2) {
                cursor = 4;
            }
        } else if (optionIndex == 2832) {
            tabCount = 5;
        }
        int currentId = screen.currentId;
        if (currentId == 71001) {
            action = 71001;
            GameScreen screen2 = ScreenStack.getInstance().pushScreen(72, (byte) 3, new GameScreen(0, 0, 0, -1));
            if (tabCount == 5) {
                ((LabelItem) screen2.getWidget(72006)).setText(GameText.attributeLabels[34]);
            }
            // Slot 0 keeps the category code of the request sent below.
            screen.setSlot(0, new ShortValue((short) tabCount));
            if (screen2 != null) {
                Network.getInstance();
                Network.send(1138, new ByteValue((byte) 3), new IntValue(Session.playerId), new ShortValue((short) tabCount), (ShortValue) screen2.getSlot(0), new ByteValue(GameText.iconHeight));
            }
        } else {
            currentId = screen.currentId;
            if (currentId == 71002) {
                action = 71002;
                int maxRows = getMaxRows(optionIndex);
                if (optionIndex == 2809) {
                    // Layout 2809 opens the drill-down only for rows 0 to 22, although getMaxRows
                    // gives 24. From row 23 on it goes straight to screen 72, while other layouts
                    // just return.
                    maxRows = 23;
                }
                if (row < maxRows) {
                    screen.showWidget(71003, true);
                    // The overlay is placed at slot 1 plus the page height for the current scroll.
                    screen.getWidget(71003).posY = (short) (screen.getSlot(1).intValue() + Widget.getPageHeight(screen.scrollX));
                    Network.getInstance();
                    // Subcommand 13 packs tab and cursor into one byte; for example, tabCount 6
                    // with cursor 4 gives 64. The cast keeps only the low byte, so the value must
                    // stay under 128.
                    Network.send(1138, new ByteValue((byte) 13), new ByteValue((byte) (cursor + tabCount * 10)));
                } else {
                    if (optionIndex != 2809) {
                        return;
                    }
                    GameScreen screen2;
                    if ((screen2 = ScreenStack.getInstance().pushScreen(72, (byte) 3, new GameScreen(0, 0, 0, -1))) != null) {
                        screen.getSlot(0).setValue(cursor + tabCount * 10);
                        Network.getInstance();
                        Network.send(1138, new ByteValue((byte) 3), new IntValue(Session.playerId), new ShortValue((short) (cursor + tabCount * 10)), (ShortValue) screen2.getSlot(0), new ByteValue(GameText.iconHeight));
                    }
                }
            } else {
                currentId = screen.currentId;
                if (currentId == 71007) {
                    screen.setSlot(0, new ShortValue((short) 34));
                    GameScreen screen2 = ScreenStack.getInstance().pushScreen(72, (byte) 3, new GameScreen(0, 0, 0, -1));
                    if (tabCount == 5) {
                        ((LabelItem) screen2.getWidget(72006)).setText(GameText.attributeLabels[34]);
                    }
                    if (screen2 != null) {
                        Network.getInstance();
                        Network.send(1138, new ByteValue((byte) 3), new IntValue(Session.playerId), new ShortValue((short) 34), (ShortValue) screen2.getSlot(0), new ByteValue(GameText.iconHeight));
                    }
                } else {
                    currentId = screen.currentId;
                    if (currentId == 71003) {
                        GridView gridView = (GridView) screen.getWidget(71003);
                        int cellIndex = gridView.getCursor();
                        int columns = gridView.getColumnCount();
                        // 선택한 행의 마지막 열이 수량 라벨
                        int countCell = cellIndex / columns * columns + (columns - 1);
                        // A missing count cell does nothing. A "(0)" count shows the empty message
                        // (518 for layout 2832, 195 otherwise) and leaves the overlay open.
                        if (gridView.getCell(countCell) != null) {
                            if (((LabelItem) gridView.getCell(countCell)).getText().equals("(0)")) {
                                if (optionIndex == 2832) {
                                    ScreenStack.getInstance().showDialog("", GameText.messages[518], 96, 0, (Display.boundsWidth >> 1) - 40, 0L);
                                } else {
                                    ScreenStack.getInstance().showDialog("", GameText.messages[195], 96, 0, (Display.boundsWidth >> 1) - 40, 0L);
                                }
                            } else {
                                screen.hideWidget(71003);
                                // Closing the overlay returns focus to the widget id saved in
                                // action.
                                screen.setCurrentId(action);
                                int rowIndex;
                                // The first grid row is a header, so rowIndex 0 is the first data
                                // row, and it keeps the plain two-digit code. Example: with 3
                                // columns, cell 7 is grid row 2, which is rowIndex 1.
                                if ((rowIndex = cellIndex / gridView.getColumnCount() - 1) == 0) {
                                    screen.setSlot(0, new ShortValue((short) (tabCount * 10 + cursor)));
                                } else {
                                    // Rows after the header become a three-digit code,
                                    // (tabCount*10 + cursor)*10 plus the row. Layout 2809 counts
                                    // rows from the bottom, while 2835 and 2832 count from the
                                    // top, matching where buildCountLabels placed each count.
                                    // Example: tabCount 1, cursor 2, 5 grid rows and rowIndex 1
                                    // give 12*10 + 4 - 1 = 123.
                                    short tab = (short) ((tabCount * 10 + cursor) * 10 + (gridView.getRowCount() - 1) - rowIndex);
                                    if (optionIndex == 2835 || optionIndex == 2832) {
                                        tab = (short) ((tabCount * 10 + cursor) * 10 + rowIndex);
                                    }
                                    screen.setSlot(0, new ShortValue(tab));
                                }
                                GameScreen screen2 = ScreenStack.getInstance().pushScreen(72, (byte) 3, new GameScreen(0, 0, 0, -1));
                                if (tabCount == 5) {
                                    ((LabelItem) screen2.getWidget(72006)).setText(GameText.attributeLabels[34]);
                                }
                                Network.getInstance();
                                Network.send(1138, new ByteValue((byte) 3), new IntValue(Session.playerId), (ShortValue) screen.getSlot(0), (ShortValue) screen2.getSlot(0), new ByteValue(GameText.iconHeight));
                            }
                        }
                    }
                }
            }
        }
        Display.setLoading(true, false);
    }

    /**
     * Rows of screen 71 below this limit open the drill-down overlay. An unknown layout gives 0,
     * so no row opens it.
     */
    public static int getMaxRows(int layoutId) {
        int maxRows = 0;
        if (layoutId == 2809) {
            maxRows = 24;
        } else if (layoutId == 2835) {
            maxRows = GameText.materialTypes.length;
        } else if (layoutId == 2832) {
            maxRows = 5;
        }
        return maxRows;
    }

    /**
     * When 71003 reports locked, back closes only that overlay and refocuses action. Otherwise
     * screen 71 is dismissed.
     */
    public final void closeDrillDown(GameScreen screen) {
        if (screen.getWidget(71003).isLocked()) {
            screen.hideWidget(71003);
            screen.setCurrentId(action);
            return;
        }
        ScreenStack.getInstance().dismissScreen(71);
    }

    /**
     * Fills the last-column count labels of overlay 71003 from countList. Each entry's value[0] is
     * a row code and value[1] its count.
     */
    public final void buildCountLabels(GameScreen screen) {
        int layoutId = screen.getSlot(2).intValue();
        GridView labelGrid = (GridView) screen.getWidget(71003);
        int cnt = labelGrid.getRowCount();
        int i = 0;
        // One count label per row after the header, so a grid with no rows makes this size
        // negative.
        LabelItem[] countLabels = new LabelItem[cnt - 1];
        for (i = 0; i < countLabels.length; i++) {
            countLabels[i] = new LabelItem("", GameText.colorPalette[0], 0);
        }
        if (countList.size() > 0) {
            for (i = 0; i < countList.size(); i++) {
                Value[] value = (Value[]) countList.elementAt(i);
                if (((ShortValue) value[0]).value > 100) {
                    int i2 = ((ShortValue) value[0]).value % 100 % 10;
                    // Only the last digit of the code selects the row, so 1523 gives 3. With 5
                    // grid rows and 3 columns, layout 2809 puts label 1 in cell (5-3)*3 + 2 = 8.
                    // Layouts 2835 and 2832 put it in cell (3+1)*3 + 2 = 14. The digit must stay
                    // below the row count or the label index goes negative.
                    countLabels[cnt - 1 - i2].setText("(" + ((ShortValue) value[1]).value + ")");
                    if (layoutId == 2809) {
                        labelGrid.setCell(countLabels[cnt - 1 - i2], (cnt - i2) * labelGrid.getColumnCount() + (labelGrid.getColumnCount() - 1));
                    } else if (layoutId == 2835) {
                        labelGrid.setCell(countLabels[cnt - 1 - i2], (i2 + 1) * labelGrid.getColumnCount() + (labelGrid.getColumnCount() - 1));
                    } else if (layoutId == 2832) {
                        labelGrid.setCell(countLabels[cnt - 1 - i2], (i2 + 1) * labelGrid.getColumnCount() + (labelGrid.getColumnCount() - 1));
                    }
                } else {
                    // Codes of 100 or less belong to the first data row, and their count goes in
                    // the last column of grid row 1 (cell 2*columns - 1).
                    countLabels[0].setText("(" + ((ShortValue) value[1]).value + ")");
                    labelGrid.setCell(countLabels[0], 2 * labelGrid.getColumnCount() - 1);
                }
            }

        } else {
            // With no counts, every label reads "(0)", which handleItemTransfer treats as empty.
            for (i = 0; i < countLabels.length; i++) {
                countLabels[i].setText("(0)");
            }
        }
    }

    public final void handleBattleAction(GameScreen screen) {
        Value[] value;
        int i_cursel = GameController.popValue(10);
        // The list grid has three columns, so cursor / 3 is the row.
        int index = ((GridView) screen.getWidget(72008)).getCursor() / 3;
        GameScreen listScreen = ScreenStack.getInstance().findScreen(71);
        GameScreen evolveScreen = ScreenStack.getInstance().findScreen(112);
        switch (i_cursel) {
            case 0:
                if (PetMenuScreen.getInstance().slotsA != null) {
                    Network.getInstance();
                    // slotsA is read per row with a stride of five. Offset 4 gives the id, and
                    // offsets 6 and 7 the values sent after the fixed code 5. When screen 112 is
                    // open, its slot 1 becomes 2.
                    Network.send(1138, new ByteValue((byte) 4), new IntValue(((IntValue) PetMenuScreen.getInstance().slotsA.elementAt(index * 5 + 4)).value), new IntValue(Session.playerId), new ShortValue((short) 5), new IntValue(((IntValue) PetMenuScreen.getInstance().slotsA.elementAt(index * 5 + 6)).value), new IntValue(((IntValue) PetMenuScreen.getInstance().slotsA.elementAt(index * 5 + 7)).value));
                    if (evolveScreen != null) {
                        evolveScreen.setSlot(1, new ShortValue((short) 2));
                        return;
                    }
                    break;
                }
                int cursor2 = ((GridView) screen.getWidget(72008)).getCursor();
                value = (Value[]) itemList.elementAt(cursor2 / ((GridView) screen.getWidget(72008)).getColumnCount());
                int i_lvl = ((IntValue) value[4]).value;
                Network.getInstance();
                Network.send(1138, new ByteValue((byte) 4), new IntValue(((IntValue) value[1]).value), new IntValue(Session.playerId), new ShortValue((short) 5), new IntValue(i_lvl), new IntValue(0));
                return;
            case 1:
                // evolving is set before either request. When screen 71 is open, the item goes
                // through request 1032 subcommand 9 instead of requestPet.
                PetMenu.evolving = 1;
                if (PetMenuScreen.getInstance().slotsA != null) {
                    PetMenu.getInstance().requestPet(((IntValue) PetMenuScreen.getInstance().slotsA.elementAt(index * 5 + 4)).value);
                    return;
                }
                value = (Value[]) itemList.elementAt(index);
                if (listScreen != null) {
                    Network.getInstance();
                    Network.send(1032, new ByteValue((byte) 9), (IntValue) value[1]);
                    return;
                }
                PetMenu.getInstance();
                PetMenu.evolving = 1;
                PetMenu.getInstance().requestPet(value[1].intValue());
                break;
            default:
                break;
        }
    }

    public final void handleItemAction(GameScreen screen) {
        Value[] value;
        int i_cursel = GameController.popValue(10);
        int i_fli = ((GridView) screen.getWidget(72008)).getCursor() / 3;
        value = (Value[]) itemList.elementAt(i_fli);
        switch (i_cursel) {
            case 0:
                // Slot 3 keeps the item id for the confirm key toKey(72)+2 given to the menu
                // below.
                screen.setSlot(3, (IntValue) value[1]);
                StringBuffer bf = new StringBuffer(GameText.messages[259]);
                UiUtil.appendLong(bf, ((IntValue) value[4]).value);
                UiUtil.appendString(bf, GameText.messages[257]);
                UiUtil.appendString(bf, UiUtil.getRankMark((long) value[2].intValue()));
                UiUtil.appendString(bf, ((StringValue) value[6]).toString());
                // Bit 2 of value[9] adds the "X count" part.
                if ((((ByteValue) value[9]).value & 2) != 0) {
                    UiUtil.appendString(bf, "    X  ");
                    UiUtil.appendLong(bf, ((ByteValue) value[3]).value);
                }
                ScreenStack stack4 = ScreenStack.getInstance();
                String str4 = bf.toString();
                ScreenStack.getInstance();
                int i_objValueId = ScreenStack.toKey(72) + 2;
                ScreenStack.getInstance();
                stack4.showMenu(str4, "", i_objValueId, ScreenStack.toKey(72) + 102, false, screen, null);
                return;
            case 1:
                Display.setLoading(true, false);
                GameScreen view = ScreenStack.getInstance().findScreen(71);
                // Screen 71 must be open here. Layout 2832 routes the item to requestPet; other
                // layouts use request 1032 subcommand 9.
                if (((ShortValue) view.getSlot(2)).value == 2832) {
                    PetMenu.getInstance();
                    PetMenu.evolving = 1;
                    PetMenu.getInstance().requestPet(value[1].intValue());
                    return;
                }
                Network.getInstance();
                Network.send(1032, new ByteValue((byte) 9), (IntValue) value[1]);
                return;
            case 2:
                Display.setLoading(true, false);
                Network.getInstance();
                // Options 2 to 4 all use the text in value[10].
                Network.send(1303, new ByteValue((byte) 1), new IntValue(0), (StringValue) value[10]);
                return;
            case 3:
                GameController.sendText(0, ((StringValue) value[10]).toString());
                return;
            case 4:
                GameScreen im = ScreenStack.getInstance().pushScreen(21, (byte) 3, new GameScreen(0, 0, 0, -1));
                PetMenuScreen.getInstance().startPetInput(((StringValue) value[10]).toString(), im);
                break;
            default:
                break;
        }
    }

    /**
     * Fills grid 72008 from itemList with icon, name and quantity cells. An empty list hides it.
     */
    public final void buildItemList(GameScreen screen) {
        if (itemList.size() > 0) {
            GameScreen listScreen = ScreenStack.getInstance().findScreen(71);
            GameScreen evolveScreen = ScreenStack.getInstance().findScreen(112);
            // Slots 0 and 1 hold the current page and the total.
            chooser.setPageCounter(screen.getSlot(0).intValue(), screen.getSlot(1).intValue());
            GridView gridView2 = (GridView) screen.getWidget(72008);
            if (listScreen != null && ((ShortValue) listScreen.getSlot(2)).value == 2832) {
                ((LabelItem) screen.getWidget(72006)).setText(GameText.attributeLabels[34]);
            } else if (listScreen != null && ((ShortValue) listScreen.getSlot(2)).value == 2835) {
                ((LabelItem) screen.getWidget(72006)).setText(GameText.messages[517]);
            }
            for (int i = 0; i < itemList.size(); i++) {
                Value[] value = (Value[]) itemList.elementAt(i);
                int code = ((IntValue) value[2]).value;
                String nameStr = ((StringValue) value[6]).asString();
                int qty = ((IntValue) value[4]).value;
                byte attr = ((ByteValue) value[3]).value;
                // Layout 2832 and screen 112 use a sprite chosen by value[0] / 10, and other
                // layouts use the code frame with its badge. With neither screen open, the icon
                // cell stays empty.
                if (listScreen != null) {
                    if (((ShortValue) listScreen.getSlot(2)).value == 2832) {
                        Sprite icon = new Sprite(5301616, ((IntValue) value[0]).value / 10);
                        LabelItem task = new LabelItem("", 0, 0);
                        task.setIcon(icon);
                        gridView2.setCell(task, i * 3);
                    } else {
                        Sprite icon = PhoneRecord.buildFrame(code);
                        LabelItem task = new LabelItem("", 0, 0);
                        task.setIcon(icon);
                        task.setCodeBadge(code);
                        gridView2.setCell(task, i * 3);
                    }
                } else if (evolveScreen != null) {
                    Sprite icon = new Sprite(5301616, ((IntValue) value[0]).value / 10);
                    LabelItem task = new LabelItem("", 0, 0);
                    task.setIcon(icon);
                    gridView2.setCell(task, i * 3);
                }

                LabelItem task = new LabelItem("", 0, 0);
                if (attr > 1) {
                    task.setText(nameStr + "X" + attr);
                } else {
                    task.setText(nameStr);
                }
                task.color = UiUtil.getRankColor((long) code);
                LabelItem count = new LabelItem(qty + "", GameText.colorPalette[9], 0);
                gridView2.setCell(task, i * 3 + 1);
                gridView2.setCell(count, i * 3 + 2);
            }
            MenuScreen.setListVisible(screen, true);
            return;
        }
        MenuScreen.setListVisible(screen, false);
    }

    /**
     * keyCodes[2] and keyCodes[3] step the page down and up.
     */
    public final void adjustQuantity(GameScreen screen, int layout, GameScreen form2, GameScreen form3) {
        if (itemList.size() > 0) {
            short i_slider = ((ShortValue) screen.getSlot(0)).value;
            short i_avg = ((ShortValue) screen.getSlot(1)).value;
            // Slot 0 is the current page and slot 1 the total, the same pair buildItemList passes
            // to setPageCounter. Paging is clamped to 1..total.
            if (layout == GameText.keyCodes[2]) {
                if (i_slider > 1) {
                    --i_slider;
                }
            } else if (layout == GameText.keyCodes[3]) {
                if (i_slider < i_avg) {
                    ++i_slider;
                }
            } else {
                // Any other key on grid 72008 opens the five-entry action list, and action records
                // 72008 as its source.
                if (screen.currentId == 72008 && itemList.size() > 0) {
                    action = 72008;
                    GameController.showListDialog(-1, -1, 1, 72, 0, new String[]{GameText.actionLabels[42], GameText.actionLabels[43], GameText.actionLabels[44], GameText.actionLabels[45], GameText.actionLabels[57]}, 67108864, screen);
                }
            }
            // A request goes out only when the page actually changed. Pressing past either end
            // sends nothing: on page 3 of 3, keyCodes[3] leaves it at 3.
            if (i_slider != ((ShortValue) screen.getSlot(0)).value) {
                screen.setSlot(0, new ShortValue(i_slider));
                Display.setLoading(true, false);
                if (form3 != null) {
                    Network.getInstance();
                    Network.send(1138, new ByteValue((byte) 3), new IntValue(Session.playerId), new ShortValue((short) 5), (ShortValue) screen.getSlot(0), new ByteValue(GameText.iconHeight));
                    return;
                }
                Network.getInstance();
                // Without form3, the request repeats the category code held in slot 0 of form2.
                // With form3, the category is fixed at 5.
                Network.send(1138, new ByteValue((byte) 3), new IntValue(Session.playerId), (ShortValue) form2.getSlot(0), (ShortValue) screen.getSlot(0), new ByteValue(GameText.iconHeight));
            }
        }
    }
}
