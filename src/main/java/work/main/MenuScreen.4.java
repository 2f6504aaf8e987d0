package work.main;

import app.ui.BoolValue;
import app.ui.ByteValue;
import app.ui.CacheManager;
import app.ui.IntValue;
import app.ui.ShortValue;
import app.ui.StringValue;
import app.ui.UiUtil;
import app.ui.Value;

import java.util.Vector;

import work.constants.GameText;
import work.constants.Sprite;
import work.entity.GameState;
import work.entity.TileMap;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList;
import work.widget.Widget;

/**
 * Drives menu screen 73 and its popup 74. Slot 0 of screen 73 holds the view type that every
 * handler switches on; the Vector fields hold rows of Value arrays.
 */
public final class MenuScreen {
    public Vector records;
    public String name;
    public String description;
    public Sprite sprite;
    public int[] params;
    public String[] labels;
    public byte mode;
    public Vector actions;
    public Vector listItems;
    public Value[] detailValues;
    public Value[] popupValues;
    public Vector locations;
    public Vector extraRecords;
    public StatusPanel owner;
    public DialogBox dialogBox;
    public ScrollList infoBox;

    /**
     * Refills infoBox with items and moves it so it stays on screen.
     */
    private void layoutMenu(String[] items, int anchor) {
        infoBox.clear();
        infoBox.setSize(anchor, 1);
        // With null items, the box stays cleared at the size set just above.
        if (items == null) return;
        for (int i = 0, n = items.length; i < n; ++i) infoBox.addItem(items[i], false);
        infoBox.setSize(0, infoBox.getTotalHeight());
        int x = infoBox.posX;
        // A box running off the right edge is centred when it is wider than its x offset;
        // otherwise it flips to the left of its anchor.
        if (infoBox.posX + infoBox.width > Display.screenWidth && infoBox.width > infoBox.posX) {
            x = (Display.screenWidth - infoBox.width) / 2;
        } else if (infoBox.posX + infoBox.width > Display.screenWidth) {
            x = infoBox.posX - infoBox.width;
        }
        int y = infoBox.posY;
        // Vertical placement, e.g. screenHeight 320, posY 250, height 100: the bottom at 350 is
        // not past 356, but it is past 284, so the box moves above its anchor to y = 150. Only
        // when the bottom passes 356 and the box is taller than posY - 18 is it pinned to 320 -
        // height - 18.
        if (infoBox.posY + infoBox.height > Display.screenHeight + 36 && infoBox.height > infoBox.posY - 18) {
            y = (Display.screenHeight - infoBox.height) - 18;
        } else if (infoBox.posY + infoBox.height > Display.screenHeight - 36) {
            y = infoBox.posY - infoBox.height;
        }
        infoBox.setPosition(x, y);
    }

    /**
     * Clears grid 73007, then opens the page for the view type in slot 0. Types not listed only
     * get the clear.
     */
    public static void onEnter(GameScreen screen) {
        ((GridView) screen.getWidget(73007)).clearCells();
        byte type = ((ByteValue) screen.getSlot(0)).value;
        switch (type) {
            case 1:
            case 5:
                if (type == 1) {
                    screen.setTitle(GameText.moduleLabels[83], GameText.actionLabels[2], GameText.actionLabels[1]);
                } else {
                    screen.setTitle(GameText.moduleLabels[84], GameText.actionLabels[2], GameText.actionLabels[1]);
                }
                CacheManager.getInstance().openPage(screen, 73, 10);
                break;
            case 2: CacheManager.getInstance().openPage(screen, 73, 11); break;
            case 10:
                screen.getWidget(73007).leftAction = -1;
                // Type 10 always loses the grid's left action, but opens page 14 only while widget
                // 73006 is locked.
                if (!screen.getWidget(73006).isLocked()) break;
                CacheManager.getInstance().openPage(screen, 73, 14);
                break;
            case 4: CacheManager.getInstance().openPage(screen, 73, 12); break;
            case 6: CacheManager.getInstance().openPage(screen, 73, 13); break;
        }
    }

    /**
     * Left/right step the amount in the type's slot and re-request the list; any other key
     * confirms the row under the cursor.
     */
    public final void changeAmount(GameScreen screen, int direction) {
        byte type = ((ByteValue) screen.getSlot(0)).value;
        GridView grid = (GridView) screen.getWidget(73007);
        // Each grid row is four cells (see buildOptions), so cursor 9 selects row 2.
        int index = grid.getCursor() / 4;
        // Slot 10 picks the list request code: 3 once the 73008 action has set it, otherwise 2.
        int entry = ((BoolValue) screen.getSlot(10)).value ? 3 : 2;
        byte amountSlot = 0;
        byte maxSlot = 0;
        switch (type) {
            case 1:
            case 5:
                amountSlot = 1;
                maxSlot = 2;
                break;
            case 2:
            case 10:
            case 6:
                amountSlot = 4;
                maxSlot = 5;
                break;
        }
        int amount = ((ByteValue) screen.getSlot(amountSlot)).value;
        int max = ((ByteValue) screen.getSlot(maxSlot)).value;
        // The amount never drops below 1 and never rises above the value in maxSlot.
        if (direction == GameText.keyCodes[2]) {
            if (amount > 1) --amount;
        } else if (direction == GameText.keyCodes[3] && amount < max) {
            ++amount;
        }
        // A request goes out only when the value actually moved. A step key pressed at 1 or at max
        // sends nothing and does not reach the confirm branch either.
        if (amount != ((ByteValue) screen.getSlot(amountSlot)).value) {
            Display.setBusy(true, false);
            screen.setSlot(amountSlot, new ByteValue((byte) amount));
            switch (type) {
                case 1:
                    Network.beginPacket();
                    Network.send(1403, new ByteValue((byte) 1), screen.getSlot(1), new ByteValue(GameText.tileHeight));
                    break;
                case 5:
                    Network.beginPacket();
                    Network.send(1403, ((ByteValue) screen.getSlot(5)), screen.getSlot(1), new ByteValue(GameText.tileWidth));
                    break;
                case 2:
                    Network.beginPacket();
                    Network.send(1403, new ByteValue((byte) entry), screen.getSlot(7), screen.getSlot(4), new ByteValue(GameText.tileHeight));
                    break;
                case 6:
                    Network.beginPacket();
                    Network.send(1403, new ByteValue((byte) 6), screen.getSlot(4), new ByteValue(GameText.tileHeight));
                    break;
                case 10:
                    Network.beginPacket();
                    Network.send(1403, new ByteValue((byte) 10), new IntValue(PlayerState.playerId), screen.getSlot(4), new ByteValue(GameText.tileHeight));
                    break;
            }
        } else if (direction != GameText.keyCodes[2] && direction != GameText.keyCodes[3]) {
            // Any key other than the two step keys acts as confirm for the current view type.
            Display.setBusy(true, false);
            switch (type) {
                case 1: {
                    // An empty actions list or a focus other than grid 73007 makes confirm do
                    // nothing.
                    if (screen.currentId != 73007 || this.actions.size() <= 0) break;
                    int itemId = ((IntValue)((Value[]) this.actions.elementAt(index))[0]).value;
                    Network.beginPacket();
                    Network.send(1403, new ByteValue((byte) entry), new IntValue(itemId), screen.getSlot(4), new ByteValue(GameText.tileHeight));
                    // Switching slot 0 before onEnter makes onEnter open the page for the new
                    // type.
                    screen.setSlot(0, new ByteValue((byte) 2));
                    MenuScreen.onEnter(screen);
                    break;
                }
                case 2: {
                    int itemId;
                    if (screen.currentId == 73007) {
                        if (this.listItems.size() <= 0) break;
                        itemId = ((IntValue)((Value[]) this.listItems.elementAt(index))[0]).value;
                        Network.beginPacket();
                        Network.send(1403, new ByteValue((byte) 4), new IntValue(itemId));
                        screen.setSlot(0, new ByteValue((byte) 4));
                        ((GridView) screen.getWidget(73007)).setCursor(0);
                        MenuScreen.onEnter(screen);
                        break;
                    }
                    if (screen.currentId != 73008) break;
                    Network.beginPacket();
                    Network.send(1403, new ByteValue((byte) 3), screen.getSlot(7), screen.getSlot(4), new ByteValue(GameText.tileHeight));
                    // From here on, requests for this list use code 3 (see entry).
                    screen.setSlot(10, new BoolValue(true));
                    this.buildOptions(screen);
                    break;
                }
                case 4: {
                    // Busy is cleared first because the local-route path needs no reply; only the
                    // request 1145 path sets it again.
                    Display.setBusy(false, false);
                    if (screen.currentId != 73008) break;
                    // Map ids are grouped by hundreds: with pageIndex 1203 and a target of 1250,
                    // both give 12, so the route is planned locally. A target of 1307 instead
                    // sends request 1145 and clears the screen stack.
                    if (TileMap.getInstance().pageIndex / 100 != this.detailValues[4].intValue() / 100) {
                        Display.setBusy(true, false);
                        this.dialogBox.clearSelection();
                        Network.beginPacket();
                        Network.send(1145, new ByteValue((byte) 1), (IntValue) this.detailValues[2]);
                        ScreenStack.getInstance().clearExcept(0);
                        break;
                    }
                    for (int k = 0; k < GameState.walls.size(); ++k) {
                        Value[] wall;
                        if (((Value[]) GameState.walls.elementAt(k))[0].intValue() != this.detailValues[2].intValue()) continue;
                        wall = (Value[]) GameState.walls.elementAt(k);
                        this.owner.planRoute(this.detailValues[4].intValue(), wall[3].intValue(), wall[4].intValue());
                        if (StatusPanel.sharedList == null) break;
                        // The search stops at the first wall whose id matches detailValues[2]. The
                        // stack is cleared only if planRoute left StatusPanel.sharedList non-null;
                        // with no matching wall, nothing happens.
                        ScreenStack.getInstance().clearExcept(0);
                        break;
                    }
                    break;
                }
                case 5: {
                    if (screen.currentId != 73007 || this.actions.size() <= 0) break;
                    int itemId = ((IntValue)((Value[]) this.actions.elementAt(index))[0]).value;
                    Network.beginPacket();
                    Network.send(1403, new ByteValue((byte) 6), new IntValue(itemId), screen.getSlot(4), new ByteValue(GameText.tileHeight));
                    screen.setSlot(0, new ByteValue((byte) 6));
                    MenuScreen.onEnter(screen);
                    break;
                }
                case 6: {
                    int itemId;
                    if (screen.currentId != 73007 || this.listItems.size() <= 0) break;
                    itemId = ((IntValue)((Value[]) this.listItems.elementAt(index))[0]).value;
                    Network.beginPacket();
                    Network.send(1403, new ByteValue((byte) 15), new IntValue(itemId));
                    ScreenStack.getInstance().pushScreen(74, (byte) 3, new GameScreen(0, 0, 0,-1));
                    break;
                }
                case 10: {
                    int itemId;
                    if (screen.currentId != 73007 || this.listItems.size() <= 0) break;
                    itemId = ((IntValue)((Value[]) this.listItems.elementAt(index))[0]).value;
                    Network.beginPacket();
                    Network.send(1403, new ByteValue((byte) 11), new IntValue(itemId), new IntValue(PlayerState.playerId));
                    ScreenStack.getInstance().pushScreen(74, (byte) 3, new GameScreen(0, 0, 0, -1));
                    break;
                }
            }
        }
    }

    /**
     * Counts the decimal digits of n, ignoring sign: 0 and 7 give 1, 42 and -42 give 2, 1000 gives
     * 4.
     */
    public static int countDigits(int n) {
        int d = 1;
        int i = 0;
        while (i < 32) {
            d *= 10;
            if (n / d == 0) break;
            ++i;
        }
        return i + 1;
    }

    /**
     * Types 2 and 4 step back one level (2 to 1, 4 to 2) and re-request that list; the other types
     * close screen 73.
     */
    public final void onCancel(GameScreen screen) {
        byte type = ((ByteValue) screen.getSlot(0)).value;
        switch (type) {
            case 1: {
                this.dialogBox.clearSelection();
                ScreenStack.getInstance().dismissScreen(73);
                break;
            }
            case 2: {
                Network.beginPacket();
                Network.send(1403, new ByteValue((byte) 1), screen.getSlot(1), new ByteValue(GameText.tileWidth));
                screen.setSlot(0, new ByteValue((byte) 1));
                onEnter(screen);
                break;
            }
            case 4: {
                // Uses the same code 3/2 choice as changeAmount, so the list is re-requested the
                // way it was last loaded.
                int entry = ((BoolValue) screen.getSlot(10)).value ? 3 : 2;
                Network.beginPacket();
                Network.send(1403, new ByteValue((byte) entry), screen.getSlot(7),
                        screen.getSlot(4), new ByteValue(GameText.tileHeight));
                screen.setSlot(0, new ByteValue((byte) 2));
                onEnter(screen);
                break;
            }
            case 5: {
                this.dialogBox.clearSelection();
                ScreenStack.getInstance().dismissScreen(73);
                break;
            }
            case 6: {
                this.dialogBox.clearSelection();
                ScreenStack.getInstance().dismissScreen(73);
                break;
            }
            case 10: {
                this.dialogBox.clearSelection();
                ScreenStack.getInstance().dismissScreen(73);
                break;
            }
        }
    }

    /**
     * Fills grid 73007 (or 73013 for type 4) from the data for the view type in slot 0. Row i uses
     * cells i*4 to i*4+3.
     */
    public final void buildOptions(GameScreen screen) {
        byte type = ((ByteValue) screen.getSlot(0)).value;
        switch (type) {
            case 1:
            case 5: {
                if (this.actions.size() <= 0) break;
                this.layoutMenu(screen.getSlot(1).intValue(), screen.getSlot(2).intValue());
                for (int i = 0; i < this.actions.size(); ++i) {
                    // Action rows: [1] name, [2] count; the name goes in column 1, the count in
                    // column 3.
                    Value[] value = (Value[]) this.actions.elementAt(i);
                    LabelItem nameItem = new LabelItem(((StringValue) value[1]).toString(), GameText.colorPalette[0], 0);
                    LabelItem countItem = new LabelItem(Integer.toString(((ByteValue) value[2]).value), GameText.colorPalette[0], 0);
                    ((GridView) screen.getWidget(73007)).setCell(nameItem, 1 + i * 4);
                    ((GridView) screen.getWidget(73007)).setCell(countItem, 3 + i * 4);
                }
                break;
            }
            case 2:
            case 6:
            case 10: {
                LabelItem item;
                Value[] value;
                if (this.listItems.size() <= 0) break;
                this.layoutMenu(screen.getSlot(4).intValue(), screen.getSlot(5).intValue());
                String string = ((StringValue) screen.getSlot(8)).toString();
                if (type == 6) {
                    screen.setTitle(GameText.moduleLabels[82], GameText.actionLabels[6], GameText.actionLabels[1]);
                } else if (!string.equals("")) {
                    screen.setTitle(string, GameText.actionLabels[6], GameText.actionLabels[1]);
                }
                // List rows: [1] name, [2] amount or state, [3] palette index for colour, [4]
                // status.
                for (int i = 0; i < this.listItems.size(); ++i) {
                    value = (Value[]) this.listItems.elementAt(i);
                    item = new LabelItem("", 80, 0, 0, 0);
                    item.setStyle(67108864, false);
                    item.setText(((StringValue) value[1]).toString());
                    item.color = GameText.colorPalette[((ByteValue) value[3]).value];
                    ((GridView) screen.getWidget(73007)).setCell(item, 1 + i * 4);
                    LabelItem amountItem = new LabelItem("", 0, 0);
                    if (type == 10) {
                        LabelItem labelItem = new LabelItem("", 0, 0);
                        labelItem.color = GameText.colorPalette[((ByteValue) value[3]).value];
                        // States other than 1 to 3 leave both the marker and the label empty.
                        switch (((ShortValue) value[2]).value) {
                            case 1:
                                amountItem.setText("\uff1f");
                                amountItem.color = GameText.colorPalette[6];
                                labelItem.setText(GameText.moduleLabels[140]);
                                break;
                            case 2:
                                amountItem.setText("\uff01");
                                amountItem.color = GameText.colorPalette[6];
                                labelItem.setText(GameText.moduleLabels[165]);
                                break;
                            case 3:
                                amountItem.setText("\uff1f");
                                amountItem.color = GameText.colorPalette[0];
                                labelItem.setText(GameText.moduleLabels[164]);
                                break;
                        }
                        ((GridView) screen.getWidget(73007)).setCell(amountItem, i * 4);
                        ((GridView) screen.getWidget(73007)).setCell(labelItem, 3 + i * 4);
                    } else if (type == 6) {
                        amountItem.setText(Integer.toString(((ShortValue) value[2]).value));
                        amountItem.color = GameText.colorPalette[((ByteValue) value[3]).value];
                        ((GridView) screen.getWidget(73007)).setCell(amountItem, 2 + i * 4);
                    } else {
                        int amount;
                        // An amount of zero or less shows a fixed text instead of a number.
                        if ((amount = value[2].intValue()) <= 0) {
                            amountItem.setText("\u65e0\u9650");
                        } else {
                            amountItem.setText(Integer.toString(amount));
                        }
                        amountItem.color = GameText.colorPalette[((ByteValue) value[3]).value];
                        ((GridView) screen.getWidget(73007)).setCell(amountItem, 3 + i * 4);
                    }
                    LabelItem labelItem = new LabelItem("", 0, 0);
                    if (value[4].intValue() == 2) {
                        labelItem.setText(GameText.moduleLabels[140]);
                    } else if (value[4].intValue() == 3) {
                        labelItem.setText(GameText.moduleLabels[141]);
                    } else if (value[4].intValue() == 1) {
                        labelItem.setText(GameText.moduleLabels[164]);
                    }
                    labelItem.color = GameText.colorPalette[value[3].intValue()];
                    // The status label built from value[4] is placed only for type 6.
                    if (type != 6) continue;
                    ((GridView) screen.getWidget(73007)).setCell(labelItem, 3 + i * 4);
                }
                break;
            }
            // Detail view: icon in cell 0, four text lines in cell 1.
            case 4: {
                GridView grid = (GridView) screen.getWidget(73013);
                ScrollList descLabel = new ScrollList(grid.getColumnWidth(1), 60, 100, 0, 0);
                LabelItem itemIcon = new LabelItem("", 45, 45, 0, 0);
                itemIcon.setItemCode(this.detailValues[7].intValue(), 0, 0);
                grid.setCell(itemIcon, 0);
                StringBuffer buffer = UiUtil.appendString(null, GameText.messages[330]);
                UiUtil.appendString(buffer, ((StringValue) this.detailValues[1]).toString());
                descLabel.addItem(buffer.toString(), false);
                buffer = UiUtil.appendString(null, "*9");
                UiUtil.appendString(buffer, GameText.moduleLabels[137]);
                UiUtil.appendString(buffer, "\uff1a*0");
                UiUtil.appendString(buffer, ((StringValue) this.detailValues[5]).toString());
                descLabel.addItem(buffer.toString(), false);
                buffer = UiUtil.appendString(null, "*9");
                UiUtil.appendString(buffer, GameText.moduleLabels[138]);
                UiUtil.appendString(buffer, "\uff1a*0");
                UiUtil.appendString(buffer, ((StringValue) this.detailValues[3]).toString());
                descLabel.addItem(buffer.toString(), false);
                buffer = UiUtil.appendString(null, "*9");
                UiUtil.appendString(buffer, GameText.moduleLabels[139]);
                UiUtil.appendString(buffer, "\uff1a*0");
                UiUtil.appendLong(buffer, this.detailValues[6].intValue());
                descLabel.addItem(buffer.toString(), false);
                descLabel.setSize(0, descLabel.getTotalHeight());
                // Row 0 grows to fit all four description lines.
                grid.setRowHeight(0, descLabel.getTotalHeight());
                grid.setCell(descLabel, 1);
                break;
            }
        }
    }

    /**
     * Types 2 and 3 link widget 73008 to grid 73007.
     */
    public static void attachList(GameScreen screen, byte type) {
        screen.enableWidget(73007);
        if (type == 2 || type == 3) {
            Widget widget = screen.getWidget(73008);
            widget.linkedId = 73007;
        }
    }

    /**
     * Only type 2 removes 73008; type 3 keeps it.
     */
    public static void detachList(GameScreen screen, byte type) {
        screen.disableWidget(73007);
        if (type == 2) {
            screen.removeWidget(73008);
        }
    }

    /**
     * Handles popup screen 74. It does nothing without a screen, popupValues, or a focused widget.
     * Slot 1 of the popup selects the mode, and slot 2 the sub-mode within mode 1.
     */
    public final void onPopupEvent(int eventId, GameScreen screen) {
        if (screen != null && popupValues != null) {
            if (screen.currentId != -1) {
                // The parent is menu screen 73, whose slots 4 and 7 are read for the requests.
                GameScreen parent = ScreenStack.getInstance().findScreen(73);
                int widgetId = screen.currentId;
                Display.setBusy(true, false);
                switch (screen.getSlot(1).intValue()) {
                    case 0: {
                        ScreenStack.getInstance();
                        // This is the confirm key registered by the dialog at 74006, so confirming
                        // that dialog re-enters here and sends code 7.
                        if (eventId == ScreenStack.getEventBase(74) + 2) {
                            Network.beginPacket();
                            Network.send(1403, new ByteValue((byte) 7), parent.getSlot(7), (IntValue) popupValues[0],
                                    (ByteValue) parent.getSlot(4), new ByteValue(GameText.tileHeight));
                            ScreenStack.getInstance().dismissScreen(74);
                            return;
                        }
                        if (widgetId == 74010) {
                            if (this.locations.size() > 0) {
                                Value[] target = (Value[]) this.locations.elementAt(
                                        ((GridView) screen.getWidget(74010)).getCursor() - 1);
                                ScreenStack.getInstance().clearExcept(0);
                                // Same hundreds grouping as in changeAmount: same group plans the
                                // route locally, otherwise request 1145 asks for the other map.
                                if (target[0].intValue() / 100 == TileMap.getInstance().pageIndex / 100) {
                                    Display.setBusy(false, false);
                                    owner.planRoute(target[0].intValue(), target[1].intValue(), target[2].intValue());
                                    break;
                                }
                                Network.beginPacket();
                                // Both coordinates are narrowed to a byte, so values outside
                                // -128..127 wrap before being sent.
                                Network.send(1145, new ByteValue((byte) 0), (IntValue) target[0],
                                        new ByteValue((byte) target[1].intValue()),
                                        new ByteValue((byte) target[2].intValue()));
                                return;
                            }
                            break;
                        }
                        if (widgetId == 74004) {
                            onPopupList(screen);
                            return;
                        }
                        if (widgetId == 74006) {
                            Display.setBusy(false, false);
                            ScreenStack stack = ScreenStack.getInstance();
                            String message = GameText.messages[283];
                            ScreenStack.getInstance();
                            int confirmKey = ScreenStack.getEventBase(74) + 2;
                            ScreenStack.getInstance();
                            // Confirm returns event base + 2, handled at the top of mode 0; base +
                            // 102 is passed as the other key.
                            stack.showConfirm("", message, confirmKey, ScreenStack.getEventBase(74) + 102, false, screen, null);
                            return;
                        }
                        break;
                    }
                    case 1:
                        switch (screen.getSlot(2).intValue()) {
                            case 0: {
                                if (widgetId == 74004) {
                                    onPopupList(screen);
                                    return;
                                }
                                if (widgetId == 74006) {
                                    int amount;
                                    // Slot 4 of the parent is the value changeAmount steps between
                                    // 1 and slot 5. When the list holds a single entry and the
                                    // value is above 1, it is lowered by one before the request,
                                    // so the refresh that follows asks for the step below.
                                    if ((amount = parent.getSlot(4).intValue()) > 1 && listItems.size() == 1) {
                                        amount--;
                                        parent.setSlot(4, new ByteValue((byte) amount));
                                    }
                                    Network.beginPacket();
                                    Network.send(1403, new ByteValue((byte) 8), new IntValue(PlayerState.playerId),
                                            (IntValue) popupValues[0], (ByteValue) parent.getSlot(4),
                                            new ByteValue(GameText.tileHeight));
                                    ScreenStack.getInstance().dismissScreen(74);
                                    return;
                                }
                                return;
                            }
                            case 2: {
                                if (widgetId == 74005) {
                                    Display.setBusy(false, false);
                                    GridView grid = (GridView) screen.getWidget(74005);
                                    // cells come in pairs; highlight the label of the selected pair
                                    int selected = grid.getCursor() / 2 << 1;
                                    for (int i = 0; i < grid.getCellCount(); i += 2) {
                                        if (selected == i) {
                                            ((LabelItem) grid.getCell(i + 1)).color = GameText.colorPalette[8];
                                            // The pair starting at cell i takes its value from
                                            // popupValues[13 + i]. With the cursor on cell 5, the
                                            // pair starts at 4, cell 5 is highlighted and slot 3
                                            // gets popupValues[17].
                                            screen.setSlot(3, popupValues[i + 13]);
                                        } else {
                                            ((LabelItem) grid.getCell(i + 1)).color = GameText.colorPalette[0];
                                        }
                                    }
                                    return;
                                }
                                if (widgetId == 74006) {
                                    // When slot 6 is 19, code 16 goes out with zero in place of
                                    // the player id and the step values, and parent slot 4 is left
                                    // untouched.
                                    if (screen.getSlot(6).intValue() == 19) {
                                        // Slot 3 holds -1 until a pair in grid 74005 is picked;
                                        // without a pick, message 284 is shown and nothing is
                                        // sent.
                                        if (screen.getSlot(3).intValue() != -1) {
                                            Network.beginPacket();
                                            Network.send(1403, new ByteValue((byte) 16), new IntValue(popupValues[0].intValue()),
                                                    (IntValue) screen.getSlot(3), new IntValue(0),
                                                    new ByteValue((byte) 0), new ByteValue((byte) 0));
                                            ScreenStack.getInstance().dismissScreen(74);
                                            return;
                                        }
                                        ScreenStack.getInstance().showMessage("", GameText.messages[284], 96, 0,
                                                (Display.screenHeight >> 1) - 40, 0L);
                                        return;
                                    }
                                    int amount;
                                    // Same step-down rule as the mode 1 / sub 0 path, applied
                                    // before sending code 16 with the player id.
                                    if ((amount = parent.getSlot(4).intValue()) > 1 && listItems.size() == 1) {
                                        amount--;
                                        parent.setSlot(4, new ByteValue((byte) amount));
                                    }
                                    if (screen.getSlot(3).intValue() != -1) {
                                        Network.beginPacket();
                                        Network.send(1403, new ByteValue((byte) 16), new IntValue(popupValues[0].intValue()),
                                                (IntValue) screen.getSlot(3), new IntValue(PlayerState.playerId),
                                                (ByteValue) parent.getSlot(4), new ByteValue(GameText.tileHeight));
                                        ScreenStack.getInstance().dismissScreen(74);
                                        return;
                                    }
                                    ScreenStack.getInstance().showMessage("", GameText.messages[284], 96, 0,
                                            (Display.screenHeight >> 1) - 40, 0L);
                                    return;
                                }
                                if (widgetId == 74004) {
                                    onPopupList(screen);
                                }
                                return;
                            }
                            default:
                                return;
                        }
                    default:
                        break;
                }
                return;
            }
        }
    }
}
