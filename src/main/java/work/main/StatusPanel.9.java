package work.main;

import app.ui.IntValue;
import app.ui.UiUtil;
import app.ui.Value;

import java.util.Vector;

import work.constants.GameText;
import work.entity.GameState;
import work.entity.PhoneRecord;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList;
import work.widget.ScrollList2;

public final class StatusPanel {

    /**
     * -1 means no target place. showDetail turns any other value into -2.
     */
    public int selectedIndex2 = -1;
    /**
     * This holds the mapX of the place chosen in handleSelect, or -1 when none. showDetail
     * consumes it.
     */
    private int pendingAction = -1;
    public byte mode2;
    private int scrollOffset2;
    private int itemId;
    public Vector pending;
    public Vector queue2;
    public Vector slots2;
    private int pageIndex = 0;
    private long lastTick;
    public Vector itemRows;
    public Vector skillRows;
    public Value[] detailRecord;
    public Value[] aliasArray;
    public Vector abortList;
    public BattlePanel controller;

    /* Fills grid 12010 with the rows of the list chosen by slot 0 */
    public final void fillItemList(GameScreen screen) {
        int elementCount = 0;
        ((GridView) screen.getWidget(12010)).clearCells();
        ((GridView) screen.getWidget(12010)).setCursor(0);

        // Slot 0 picks the source: 0 for projectiles, 1 for effects, 2 for the controller's rows.
        // Any other value counts as empty and hides the grid.
        if (((IntValue) screen.getSlot(0)).value == 0) {
            elementCount = GameState.projectiles.size();
        } else if (((IntValue) screen.getSlot(0)).value == 1) {
            elementCount = GameState.effects.size();
        } else if (((IntValue) screen.getSlot(0)).value == 2) {
            elementCount = this.controller.rows.size();
        }

        if (elementCount <= 0) {
            screen.hideWidget(12010);
            return;
        }

        screen.showWidget(12010, false);
        screen.setCurrentId(12010);
        ((GridView) screen.getWidget(12010)).setTotalWidth(elementCount * 3);

        // Each row fills three consecutive cells, so row 2 uses cells 6, 7 and 8, matching the
        // width set above.
        for (byte i = 0; i < elementCount; i++) {
            Value[] elements = null;
            if (((IntValue) screen.getSlot(0)).value == 0) {
                elements = (Value[]) GameState.projectiles.elementAt(i);
            } else if (((IntValue) screen.getSlot(0)).value == 1) {
                elements = (Value[]) GameState.effects.elementAt(i);
            } else if (((IntValue) screen.getSlot(0)).value == 2) {
                elements = (Value[]) this.controller.rows.elementAt(i);
            }

            int color;
            // Field 2 not equal to 1 gives palette 10. When it is 1, field 4 of 10 or more gives
            // palette 3, otherwise palette 0.
            if (elements[4].getValue() >= 10 && elements[2].getValue() == 1) {
                color = GameText.colorPalette[3];
            } else if (elements[2].getValue() != 1) {
                color = GameText.colorPalette[10];
            } else {
                color = GameText.colorPalette[0];
            }

            int index = elements[3].getValue();
            LabelItem sortedSlots = new LabelItem(elements[1].toString(), color, 0);
            ((GridView) screen.getWidget(12010)).setCell(sortedSlots, i * 3);
            LabelItem nextSlot = new LabelItem(Integer.toString(index), color, 0);
            ((GridView) screen.getWidget(12010)).setCell(nextSlot, i * 3 + 1);
            LabelItem newSlot = new LabelItem(Integer.toString(elements[4].getValue()), color, 0);
            ((GridView) screen.getWidget(12010)).setCell(newSlot, i * 3 + 2);
        }

        // Content ends 10 pixels above the grid's bottom edge.
        screen.contentHeight = (screen.getWidget(12010)).posY + (screen.getWidget(12010)).height - 10;
    }

    public final void handleSelect(GameScreen screen) {
        if (!screen.getWidget(11003).isLocked() && this.mode2 != 3) {
            // Item selection mode (screen 11001)
            int limit = ((IntValue) GameState.player.units.elementAt(15)).value;
            PhoneRecord placeNode = null;

            if (this.mode2 == 1) {
                String[] entry;
                if ((entry = selectedEntry(11001, screen)) != null) {
                    placeNode = GameState.findPlace(Integer.parseInt(entry[0]));
                }
            } else {
                placeNode = findItem(11001, screen);
            }

            if (placeNode != null) {
                // This is set before the cost check, so it stays set when the dialog refuses.
                // showDetail reads it and then clears it.
                this.pendingAction = placeNode.mapX;
                if (GameState.findPlace(this.selectedIndex2) != null) {
                    PacketDispatcher.sendCommand((short) 89, placeNode.mapX, this.selectedIndex2, placeNode.layer, (short) 0, (short) 0, 0);
                } else if (this.mode2 == 1) {
                    PacketDispatcher.sendCommand((short) 88, placeNode.mapX, this.itemId, placeNode.layer, (short) 0, (short) 0, 0);
                } else {
                    // With flags 10 the cost is (40 + 10) * 10 = 500, refused when above the limit
                    // held in unit 15. Only the command 87 path checks it.
                    if ((40 + UiUtil.unsignedByte(placeNode.flags)) * UiUtil.unsignedByte(placeNode.flags) > limit) {
                        ScreenStack.getInstance().showDialog("", GameText.messages[485], 96, 0, (Screen.height >> 1) - 40, 0L);
                        return;
                    }
                    this.selectedIndex2 = -1;
                    PacketDispatcher.sendCommand((short) 87, placeNode.mapX, GameState.player.getId(), placeNode.layer, (short) 0, (short) 0, 0);
                }
            }
        } else {
            // Item action selection (screen 11003/11006)
            int selectedIndex;
            // The size test always holds, so message 50 appears whenever the list selection is out
            // of range, including on an empty queue.
            if (!((selectedIndex = ((ScrollList2) screen.getWidget(11003)).getSelectedIndex()) >= 0 && selectedIndex < this.queue2.size()) && 0 <= this.queue2.size()) {
                ScreenStack.getInstance().showDialog("", GameText.messages[50], 96, 0, (Screen.height >> 1) - 40, 0L);
                return;
            }

            if (screen.getWidget(11006).isLocked()) {
                int limit = ((ScrollList2) screen.getWidget(11006)).getSelectedIndex();
                if (limit == 0) {
                    if (selectedIndex >= 0 && selectedIndex < this.queue2.size()) {
                        String[] entry = (String[]) this.queue2.elementAt(selectedIndex);
                        // Fields 2 and 3 form a current/maximum pair shown by updateHeader. The
                        // action is refused when the first exceeds the second.
                        if (Integer.parseInt(entry[2]) > Integer.parseInt(entry[3])) {
                            ScreenStack.getInstance().showDialog("", GameText.messages[51], 96, 0, (Screen.height >> 1) - 40, 0L);
                            return;
                        }

                        // Fields 4 and 5 form the second pair and are checked the same way.
                        if (Integer.parseInt(entry[4]) > Integer.parseInt(entry[5])) {
                            ScreenStack.getInstance().showDialog("", GameText.messages[52], 96, 0, (Screen.height >> 1) - 40, 0L);
                            return;
                        }
                    }

                    this.scrollOffset2 = selectedIndex;
                    if (selectedIndex >= 0 && selectedIndex < this.queue2.size()) {
                        String[] entry = (String[]) this.queue2.elementAt(selectedIndex);
                        PacketDispatcher.sendCommand((short) 93, this.itemId, Integer.parseInt(entry[0]), (byte) 0, (short) 0, (short) 0, 0);
                        this.mode2 = 3;
                    }
                } else if (limit == 1) {
                    this.scrollOffset2 = selectedIndex;
                    // showDetail tests mode2 before the next line sets it. It reads the reader
                    // only outside mode 3, and only when pendingAction names a place.
                    this.showDetail((DataReader) null, screen);
                    this.mode2 = 3;
                }

                screen.hideWidget(11006);
                // Focus returns to the list only when it has rows.
                if (0 < this.queue2.size()) {
                    screen.setCurrentId(11003);
                }
            } else {
                // With the action menu closed, the first select opens menu 11006 and gives it
                // focus. The next select runs the chosen action.
                screen.showWidget(11006, false);
                screen.setCurrentId(11006);
            }
        }
    }

    /* Shows item detail panel with full stats and effects */
    public final void showDetail(DataReader reader, GameScreen parentScreen) {
        // This lookup must come before pendingAction is cleared below, or the chosen place is
        // lost.
        PhoneRecord placeNode = GameState.findPlace(this.pendingAction);
        GameScreen detailScreen = ScreenStack.getInstance().pushScreen(9, (byte) 3, new GameScreen(0, 0, 0, -1));
        ScrollList list = (ScrollList) detailScreen.getWidget(9003);
        // -1 means no target. Any other value is turned into -2 once the detail is shown.
        if (this.selectedIndex2 != -1) {
            this.selectedIndex2 = -2;
        }

        this.pendingAction = -1;

        // Mode 3 shows the queued entry at scrollOffset2 instead of the place in pendingAction.
        if (this.mode2 == 3) {
            if (this.scrollOffset2 >= 0 && this.scrollOffset2 < this.queue2.size()) {
                String[] quest = (String[]) this.queue2.elementAt(this.scrollOffset2);
                ((LabelItem) detailScreen.getWidget(9002)).setItem(GameState.findPlace(Integer.parseInt(quest[0])));
                detailScreen.showWidget(9002, false);
                list.clear();
                StringBuffer line = UiUtil.appendString((StringBuffer) null, GameText.messages[6]);
                UiUtil.appendString(line, UiUtil.getRankMark((long) Integer.parseInt(quest[0])));
                UiUtil.appendString(line, quest[1]);
                list.addItem(line.toString(), false);
                line = UiUtil.appendString((StringBuffer) null, "*9" + GameText.messages[255] + "\uff1a*1");
                if (Integer.parseInt(quest[6]) == 1) {
                    UiUtil.appendString(line, "*0" + GameText.messages[360]);
                } else {
                    UiUtil.appendString(line, "*0" + GameText.messages[361]);
                }

                list.addItem(line.toString(), false);
                line = UiUtil.appendString((StringBuffer) null, "*9" + GameText.messages[478] + "*0");
                UiUtil.appendString(line, quest[7]);
                list.addItem(line.toString(), false);
                line = UiUtil.appendString((StringBuffer) null, "*9" + GameText.messages[467] + "*0");
                UiUtil.appendString(line, quest[8]);
                list.addItem(line.toString(), false);
            } else {
                // For an out-of-range entry the mode drops back to 0. The list keeps its previous
                // rows and the footer is still laid out.
                this.mode2 = 0;
            }

            layoutFooter(detailScreen);
            return;
        }

        if (placeNode == null) {
            return;
        }

        detailScreen.titleTexts[2] = GameText.moduleLabels[10];
        ((LabelItem) detailScreen.getWidget(9002)).setItem(placeNode);
        detailScreen.showWidget(9002, false);
        list.clear();
        StringBuffer dataLine = UiUtil.appendString((StringBuffer) null, GameText.messages[6]);
        UiUtil.appendString(dataLine, UiUtil.getRankMark((long) placeNode.mapY));
        UiUtil.appendString(dataLine, placeNode.label);
        list.addItem(dataLine.toString(), false);
        dataLine = UiUtil.appendString((StringBuffer) null, "*9" + GameText.messages[255] + "\uff1a");
        // Field 2 of the reader selects message 360 when it is 1 and 361 otherwise, as quest field
        // 6 does in mode 3.
        if (reader.readByte(2) == 1) {
            UiUtil.appendString(dataLine, "*0" + GameText.messages[360]);
        } else {
            UiUtil.appendString(dataLine, "*0" + GameText.messages[361]);
        }

        list.addItem(dataLine.toString(), false);
        dataLine = UiUtil.appendString((StringBuffer) null, "*9" + GameText.messages[118] + "\uff1a");
        UiUtil.appendLong(dataLine, UiUtil.unsignedByte(placeNode.flags));
        list.addItem(dataLine.toString(), false);
        // The current/maximum line from fields 3 and 4 appears only when field 3 is positive.
        if (reader.readShort(3) > 0) {
            StringBuffer rangeLine = UiUtil.appendLong(UiUtil.appendString(UiUtil.appendLong(UiUtil.appendString((StringBuffer) null,
                    "*9" + GameText.messages[479]), reader.readShort(3)), "/"), reader.readShort(4));
            list.addItem(rangeLine.toString(), false);
        }

        String[] statNames = GameText.combatStatLabels;
        String[] typeNames = GameText.resistanceLabels;
        // Stat type chosen by each of the first three fields, -1 when the field is empty
        int[] typeIndexes = new int[3];
        String[] aliasColumn = new String[]{"*9" + GameText.actionLabels[117] + "\uff1a*4", "\u3000\u3000\u3000*4", GameText.messages[600], "\u3000\u3000\u3000*4", GameText.messages[601], "\u3000\u3000\u3000\u3000\u3000*4"};

        for (byte index = 0; index < 12; index++) {
            if (index < 3) {
                // Fields 5 to 7 hold the three packed stats, fields 8 to 10 their percentages in
                // the same order, and fields 11 to 16 optional text lines.
                int value = reader.readInt(index + 4 + 1);
                typeIndexes[index] = -1;
                if (value > 0) {
                    // The field packs a one-based stat type in its last digit and the amount in
                    // the rest. For example, 253 shows statNames[2] followed by 25.
                    typeIndexes[index] = value % 10 - 1;
                    StringBuffer statusLine = UiUtil.appendString((StringBuffer) null, statNames[value % 10 - 1]);
                    UiUtil.appendLong(statusLine, value / 10);
                    list.addItem(statusLine.toString(), false);
                }
            } else if (index < 6) {
                // A percentage appears only when the stat in the same position was present,
                // because its name is taken from that stat's type.
                if (typeIndexes[index - 3] != -1) {
                    short value = reader.readShort(index + 4 + 1);
                    StringBuffer statusLine = UiUtil.appendString((StringBuffer) null, typeNames[typeIndexes[index - 3]]);
                    // Only the last two digits are the percentage. For example, 107 shows the tier
                    // text of messages[38], then "+7%". Tiers are four wide starting at
                    // messages[37]; above 20 no tier text is added.
                    if (value % 100 > 0) {
                        int duration = value % 100;
                        String rarityStars = "";
                        if (duration <= 4) {
                            rarityStars = GameText.messages[37];
                        } else if (duration <= 8) {
                            rarityStars = GameText.messages[38];
                        } else if (duration <= 12) {
                            rarityStars = GameText.messages[39];
                        } else if (duration <= 16) {
                            rarityStars = GameText.messages[40];
                        } else if (duration <= 20) {
                            rarityStars = GameText.messages[41];
                        }

                        StringBuffer prefix = UiUtil.appendString((StringBuffer) null, rarityStars);
                        UiUtil.appendString(prefix, "+");
                        UiUtil.appendString(statusLine, prefix.toString());
                        UiUtil.appendLong(statusLine, value % 100);
                        UiUtil.appendString(statusLine, "%");
                    } else {
                        UiUtil.appendString(statusLine, GameText.messages[278]);
                    }

                    list.addItem(statusLine.toString(), false);
                }
            } else {
                String text;
                // Null or empty strings add no line. Each non-empty string gets the aliasColumn
                // prefix at the same position.
                if ((text = reader.readString(index + 4 + 1)) != null && !text.equals("")) {
                    String statusLine = aliasColumn[index - 6] + text;
                    list.addItem(statusLine, false);
                }
            }

            int cursor = ((GridView) parentScreen.getWidget(11001)).getCursor();
            ((GridView) parentScreen.getWidget(11001)).setCell(null, cursor);
            this.refreshGrid(parentScreen);
        }

        layoutFooter(detailScreen);
        this.fillList(11001, parentScreen);
        this.buildList(11001, parentScreen);
    }

    /* Switches from grid 11001 to list 11003 and refreshes its header */
    private void setupLayout(GameScreen parentScreen) {
        parentScreen.hideWidget(11001);
        parentScreen.showWidget(11003, false);
        // Focus moves to the list only when it has rows.
        if (0 < this.queue2.size()) {
            parentScreen.setCurrentId(11003);
        }

        parentScreen.getWidget(11003).setStyle(32, true);
        parentScreen.titleTexts[2] = GameText.moduleLabels[13];
        parentScreen.titleTexts[0] = GameText.actionLabels[16];
        this.updateHeader(parentScreen);
    }

    public final void updateHeader(GameScreen parentScreen) {
        int index;
        // The header is rebuilt only while list 11003 is locked.
        if (parentScreen.getWidget(11003) != null && parentScreen.getWidget(11003).isLocked()) {
            ((ScrollList) parentScreen.getWidget(11002)).clear();
            if ((index = ((ScrollList2) parentScreen.getWidget(11003)).getSelectedIndex()) >= 0 && index < this.queue2.size()) {
                String[] quest = (String[]) this.queue2.elementAt(index);
                StringBuffer dataLine = UiUtil.appendString((StringBuffer) null, GameText.messages[366]);
                UiUtil.appendString(dataLine, quest[2]);
                UiUtil.appendString(dataLine, "/");
                UiUtil.appendString(dataLine, quest[3]);
                ((ScrollList) parentScreen.getWidget(11002)).addItem(dataLine.toString(), false);
                dataLine = UiUtil.appendString((StringBuffer) null, GameText.messages[367]);
                UiUtil.appendString(dataLine, quest[4]);
                UiUtil.appendString(dataLine, "/");
                UiUtil.appendString(dataLine, quest[5]);
                ((ScrollList) parentScreen.getWidget(11002)).addItem(dataLine.toString(), false);
            }

            // Content ends 20 pixels above the header's bottom edge.
            parentScreen.contentHeight = parentScreen.getWidget(11002).posY + parentScreen.getWidget(11002).height - 20;
        }
    }

    public final void refreshRows(GameScreen parentScreen) {
        ((ScrollList2) parentScreen.getWidget(11003)).clearItems();
        int itemCount;
        // On an empty queue the list stays cleared, and focus and the header position are left
        // unchanged.
        if ((itemCount = this.queue2.size()) <= 0) {
            return;
        }

        String[] items = new String[itemCount];
        for (int i = 0; i < itemCount; i++) {
            items[i] = ((String[]) this.queue2.elementAt(i))[1];
        }

        if (itemCount > 0) {
            parentScreen.setCurrentId(11003);
        }

        ScrollList2 scrollList = (ScrollList2) parentScreen.getWidget(11003);
        scrollList.setItems(items);
        // The list gets 24 pixels below its rows. The header 11002 is then placed 4 pixels under
        // the list so it follows the list's height.
        scrollList.setSize(0, scrollList.totalHeight() + 24);
        parentScreen.getWidget(11002).setPosition(0, parentScreen.getWidget(11003).posY + parentScreen.getWidget(11003).height + 4);
    }
}
