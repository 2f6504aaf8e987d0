package work.main;

import app.ui.ByteValue;
import app.ui.CacheManager;
import app.ui.IdHolder;
import app.ui.IntValue;
import app.ui.ShortValue;
import app.ui.UiUtil;
import app.ui.Value;

import java.util.Vector;

import work.battle.BattleScreen;
import work.constants.GameText;
import work.constants.Sprite;
import work.entity.GameState;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList;
import work.widget.ScrollList2;
import work.widget.TextField2;

public final class MenuScreen {
    public static Vector cachedEntries = null;
    private static MenuScreen instance;
    private int actionCode;
    public Value[] detailValues;
    public Value[] extraValues;

    public Vector actions;
    public int[] altSlotFlags = {1, 0, 0};

    public StatusPanel owner;
    public byte kind;

    public String title;
    public String hint;
    public String currentText;
    public String channelName;
    public StringBuffer text;

    public Sprite icon;
    public Sprite[] frames;

    private String[] cacheNames;
    public int pageIndex;
    public byte mode2;

    private Vector pendingItems;
    public Vector logItems;
    public Vector historyItems;
    public Vector dateFields;
    public Vector selectionItems;
    public Vector entryList;
    public String[] entryNames;
    public Vector memberList;
    public Vector recordList;
    public Vector queuedItems;
    public Vector resultItems;

    private Vector extraCache;

    public long startTime;
    public long deadline;

    public ScrollList dateField;
    public short height;
    public String[] labels;

    public short[] codes;
    public int[] counts;

    public int[] heights;

    public static void showStatus(GameScreen screen, int success) {
        String status;
        String message;
        if (success == -1) {
            // An IdHolder of -1 in slot 1 marks the countdown as stopped, and a current time
            // starts it. updateCountdown reads this slot.
            screen.setSlot(1, new IdHolder(-1L));
            status = new StringBuffer().append(GameText.messages[381]).append(GameText.moduleLabels[176]).toString();
            message = GameText.moduleLabels[176];
        } else {
            screen.setSlot(1, new IdHolder(System.currentTimeMillis()));
            status = new StringBuffer().append(GameText.messages[382]).append(success).append(GameText.messages[383]).toString();
            message = GameText.moduleLabels[177];
        }
        ((LabelItem) screen.getWidget(65008)).setText(status);
        ((LabelItem) screen.getWidget(65008)).color = GameText.colorPalette[0];
        ((LabelItem) screen.getWidget(65009)).setText(message);
        ((LabelItem) screen.getWidget(65009)).color = GameText.colorPalette[9];
    }

    public final void updateInfoText(GameScreen screen) {
        if (screen == null || screen.getWidget(65010) == null
                || selectionItems.size() == 0) {
            return;
        }
        ScrollList infoList = (ScrollList) screen.getWidget(65010);
        infoList.clear();

        switch (((ScrollList2) screen.getWidget(65003)).getSelectedIndex()) {
            case 0: {
                // This value is split by 100 into a whole part and a remainder, with messages 384
                // and 385 around the remainder. 1234 shows as 12 and 34. The remainder is not
                // zero-padded, so 1205 shows as 12 and 5.
                int v8 = ((Value) selectionItems.elementAt(8)).getValue();
                StringBuffer buffer;
                UiUtil.append(buffer = UiUtil.append((StringBuffer) null, (long) (v8 / 100)), GameText.messages[384]);
                UiUtil.append(buffer, v8 % 100);
                UiUtil.append(buffer, GameText.messages[385]);
                infoList.addItem(buffer.toString(), false);
                // Elements 9 to 18 of selectionItems pair in order with module labels 178 to 187.
                for (int i10 = 0; i10 < 10; i10++) {
                    StringBuffer line;
                    UiUtil.append(line = UiUtil.append((StringBuffer) null, "*9"), GameText.moduleLabels[i10 + 178]);
                    UiUtil.append(line, "\uff1a*0");
                    UiUtil.append(line, ((Value) selectionItems.elementAt(i10 + 9)).getValue());
                    infoList.addItem(line.toString(), false);
                }
                break;
            }
            case 1: {
                // Element 19 holds how many Value[] groups follow, starting at element 20. Each
                // group needs at least three values: the split amount, then the values for labels
                // 188 and 189.
                int altCount = ((ByteValue) selectionItems.elementAt(19)).value;
                for (int i10 = 0; i10 < altCount; i10++) {
                    Value[] altSlots = (Value[]) selectionItems.elementAt(i10 + 20);
                    int v11 = altSlots[0].getValue();
                    StringBuffer buffer;
                    UiUtil.append(buffer = UiUtil.append((StringBuffer) null, (long) (v11 / 100)), GameText.messages[384]);
                    UiUtil.append(buffer, v11 % 100);
                    UiUtil.append(buffer, GameText.messages[385]);
                    infoList.addItem(buffer.toString(), false);
                    StringBuffer first;
                    UiUtil.append(first = UiUtil.append((StringBuffer) null, "*9"), GameText.moduleLabels[188]);
                    UiUtil.append(first, "\uff1a*0");
                    UiUtil.append(first, altSlots[1].getValue());
                    infoList.addItem(first.toString(), false);
                    StringBuffer second;
                    UiUtil.append(second = UiUtil.append((StringBuffer) null, "*9"), GameText.moduleLabels[189]);
                    UiUtil.append(second, "\uff1a*0");
                    UiUtil.append(second, altSlots[2].getValue());
                    infoList.addItem(second.toString(), false);
                }
                break;
            }
            default:
                break;
        }
        // The list is shrunk or grown to fit the lines just added.
        infoList.resize(0, infoList.getContentHeight());
    }

    public static void layoutPanels(GameScreen screen) {
        if (screen == null || screen.getWidget(65010) == null) {
            return;
        }
        // In mode 0 the info list sits 5 pixels under widget 65009. In mode 1 it sits 10 pixels
        // under 65005. Other modes leave its position as it is.
        switch (screen.getSlot(0).getValue()) {
            case 0:
                screen.getWidget(65010).setPosition(0,
                        screen.getWidget(65009).posY + screen.getWidget(65009).height + 5);
                break;
            case 1:
                screen.getWidget(65010).setPosition(0,
                        screen.getWidget(65005).posY + screen.getWidget(65005).height + 10);
                break;
            default:
                break;
        }
        // The scrollable height ends 10 pixels above the bottom of the info list.
        screen.contentHeight = screen.getWidget(65010).posY + screen.getWidget(65010).height - 10;
    }

    public final void updateCountdown(GameScreen screen) {
        // Ticking only happens in mode 0 of slot 0.
        if (screen == null || screen.getWidget(65008) == null
                || screen.getSlot(0).getValue() != 0) {
            return;
        }
        long timestamp;
        // A timestamp of -1, set by showStatus on failure, stops the count. Otherwise the counter
        // in element 7 rises by one per tick. A tick happens only once more than a second has
        // passed, and the timestamp is reset from the current time each time.
        if ((timestamp = ((IdHolder) screen.getSlot(1)).value) > -1L
                && System.currentTimeMillis() - timestamp > 1000L) {
            screen.setSlot(1, new IdHolder(System.currentTimeMillis()));
            int count = ((Value) selectionItems.elementAt(7)).getValue();
            ((Value) selectionItems.elementAt(7)).setValue(++count);
            StringBuffer buffer;
            UiUtil.append(buffer = UiUtil.append((StringBuffer) null, GameText.messages[382]), count);
            UiUtil.append(buffer, GameText.messages[383]);
            ((LabelItem) screen.getWidget(65008)).setText(buffer.toString());
        }
    }

    public final void handleEvent(GameScreen screen) {
        if (screen == null || screen.getWidget(65003) == null
                || selectionItems.size() == 0) {
            return;
        }
        if (screen.eventId == 65006) {
            int productId = ((Value) selectionItems.elementAt(4)).getValue();
            GameScreen chargePanel = ScreenStack.getInstance().pushScreen(79, (byte) 3, new GameScreen(0, 0, 0, -1));
            int maxCharges = chargePanel.getSlot(1).getValue();
            // Ids outside 1..1000 keep the panel's existing slot 1 value as the page count, and
            // the field shows 1 instead.
            if (productId > 0 && productId <= 1000) {
                int v10 = chargePanel.getSlot(0).getValue();
                // Ceiling division gives the number of pages needed for productId items at v10 per
                // page. For example, 25 items at 10 per page gives 3, and 20 gives 2. The result
                // is written to both slot 1 and slot 2 of the charge panel.
                maxCharges = productId % v10 > 0 ? productId / v10 + 1 : productId / v10;
                chargePanel.getSlot(1).setValue(maxCharges);
                chargePanel.getSlot(2).setValue(maxCharges);
            } else {
                productId = 1;
            }
            ((TextField2) chargePanel.getWidget(79009)).setText(Integer.toString(productId));
            DataReader.getInstance();
            // The page count is cast to short. Ids up to 1000 keep it well within range.
            DataReader.send(1530, new ByteValue((byte) 5), new ShortValue((short) maxCharges), (ByteValue) chargePanel.getSlot(0));
            refreshChargeList(chargePanel);
            // The current list is kept here so that picking the player's own entry in the charge
            // list can put it back. The static field is shared by all instances and is null when
            // nothing is saved.
            cachedEntries = selectionItems;
            ScreenStack.getInstance().dismissScreen(65);
        } else if (screen.eventId == 65009) {
            // Element 7 is also the counter shown by updateCountdown. Only the value -1 opens the
            // menu, and any other value sends request 2.
            int vipLevel = ((Value) selectionItems.elementAt(7)).getValue();
            if (vipLevel == -1) {
                ScreenStack.getInstance().showMenu(
                        GameText.messages[576], "",
                        1 + ScreenStack.getInstance().toKey(65),
                        101 + ScreenStack.getInstance().toKey(65),
                        false, screen, null);
            } else {
                DataReader.getInstance();
                DataReader.send(1530, new ByteValue((byte) 2));
            }
        }
    }

    public final void refreshChargeList(GameScreen screen) {
        CacheManager.getInstance().loadTexts(screen, 79, 10);
        updatePageLabel(screen);
        adjustCounter(screen, 0);
        GameScreen buyPanel = screen;
        if (buyPanel != null && buyPanel.getWidget(79003) != null) {
            GridView itemList = (GridView) buyPanel.getWidget(79003);
            int itemSlotCount = itemList.getColumnCount();
            itemList.resetCursor();
            if (historyItems.size() == 0) {
                // Text set 11 is used for an empty history and set 12 when entries exist.
                CacheManager.getInstance().loadTexts(buyPanel, 79, 11);
            } else {
                CacheManager.getInstance().loadTexts(buyPanel, 79, 12);
                int logCount = historyItems.size();
                // The total is a cell count, columns times rows. For example, 3 columns and 4
                // entries give 12 cells.
                itemList.setTotalWidth(itemSlotCount * logCount);
                int highlightId = ((TextField2) buyPanel.getWidget(79009)).getIntValue();
                for (int i = 0; i < logCount; i++) {
                    Value[] logData = (Value[]) historyItems.elementAt(i);
                    for (int j = 0; j < itemSlotCount; j++) {
                        // Element 0 of each history entry is the id compared at selection time,
                        // and the visible columns start at element 1. Each entry therefore needs
                        // columnCount + 1 values. Only column 0 is matched against the typed
                        // number to place the cursor.
                        if (j == 0 && highlightId == logData[j + 1].getValue()) {
                            itemList.setCursor(i * itemSlotCount + j);
                        }
                        LabelItem itemWidget;
                        (itemWidget = new LabelItem(logData[j + 1].toString(),
                                itemList.getColumnWidth(j), 0, 0, 0))
                                .color = GameText.colorPalette[0];
                        itemList.setCell(itemWidget, i * itemSlotCount + j);
                    }
                }
            }
        }
        screen.contentHeight = screen.getWidget(79003).posY
                + screen.getWidget(79003).height - 10;
    }

    private static void updatePageLabel(GameScreen screen) {
        StringBuffer buffer;
        UiUtil.append(buffer = UiUtil.append((StringBuffer) null, (long) screen.getSlot(1).getValue()), "/");
        UiUtil.append(buffer, screen.getSlot(2).getValue());
        ((LabelItem) screen.getWidget(79007)).setText(buffer.toString());
    }

    public final void adjustCounter(GameScreen event, int step) {
        GameScreen counterPanel = event;
        if (counterPanel == null
                || counterPanel.getWidget(79005) == null) {
            return;
        }
        boolean changed;
        if (changed = isAdjustable(
                counterPanel,
                step, 1, 2, 79005, 79006, 1)) {
            updatePageLabel(counterPanel);
            DataReader.getInstance();
            DataReader.send(1530, new ByteValue((byte) 5), (ShortValue) counterPanel.getSlot(1),
                    (ByteValue) counterPanel.getSlot(0));
        }
    }

    public final void handleChargeEvent(GameScreen screen) {
        if (screen == null || historyItems == null
                || historyItems.size() == 0) {
            return;
        }
        if (screen.eventId == 79005) {
            adjustCounter(screen, -1);
        } else if (screen.eventId == 79006) {
            adjustCounter(screen, 1);
        } else if (screen.eventId == 79009
                && Screen.state != GameText.keyCodes[14]) {
            int count;
            // Entries below 1 are treated as 1.
            if ((count = ((TextField2) screen.getWidget(79009)).getIntValue()) < 1) {
                count = 1;
            }
            int itemsPerRow = screen.getSlot(0).getValue();
            // This is the same ceiling division as in handleEvent. A count of 25 with 10 per row
            // gives page 3. Because count was raised to at least 1 above, page is never 0.
            int page = count % itemsPerRow > 0 ? count / itemsPerRow + 1 : count / itemsPerRow;
            screen.getSlot(1).setValue(page);
            DataReader.getInstance();
            DataReader.send(1530, new ByteValue((byte) 5), (ShortValue) screen.getSlot(1),
                    (ByteValue) screen.getSlot(0));
        } else if (screen.eventId == 79003) {
            GridView itemList = (GridView) screen.getWidget(79003);
            // The grid holds getColumnCount() cells per row, so the selected cell index divided by
            // the column count gives the history row.
            Value[] selectedItemData = (Value[]) historyItems
                    .elementAt(itemList.getSelectedIndex() / itemList.getColumnCount());

            // Picking the player's own entry restores the list cached before the panel opened
            if (selectedItemData[0].getValue() == GameState.player.getId()
                    && cachedEntries != null) {
                // The saved list is consumed once. It is cleared before begin() so a second pick
                // sends a request instead of restoring again.
                selectionItems = cachedEntries;
                cachedEntries = null;
                begin((byte) 0);
                ScreenStack.getInstance().dismissScreen(79);
            } else {
                DataReader.getInstance();
                DataReader.send(1530, new ByteValue((byte) 7), new IntValue(
                        selectedItemData[0].getValue()));
            }
        }
    }

    public static void clampChargeAmount(GameScreen screen) {
        GameScreen inputPanel = screen;
        if (inputPanel == null
                || inputPanel.getWidget(79009) == null) {
            return;
        }
        int targetCount = 0;
        int maxAllowed;
        // The cap is per-page size times page count, so 10 per page over 3 pages caps at 30. Only
        // values above the cap are rewritten. Lower values, including 0 or negatives, are left in
        // the field.
        if ((targetCount = ((TextField2) inputPanel.getWidget(79009)).getIntValue()) > (maxAllowed = inputPanel.getSlot(0).getValue()
                * inputPanel.getSlot(2).getValue())) {
            ((TextField2) inputPanel.getWidget(79009)).setText(Integer.toString(maxAllowed));
        }
    }

    public final void buildScreen() {
        GameScreen screen = ScreenStack.getInstance().pushScreen(91, (byte) 3, new GameScreen(0, 0, 0, -1));
        CacheManager.getInstance().loadTexts(screen, 91, 10);
        if (detailValues != null) {
            GridView deadLineListItems = (GridView) screen.getWidget(91005);
            for (int i = 0; i < 4; i++) {
                StringBuffer sb = UiUtil.append((StringBuffer) null, screen.detailLines[i]);
                if (i == 1) {
                    int factionId = detailValues[1].getValue();
                    // Faction ids are offset by 3 into the name table, so faction 0 reads entry 3.
                    UiUtil.append(sb, GameText.factionNames[factionId + 3]);
                } else {
                    UiUtil.append(sb, detailValues[i].toString());
                }
                LabelItem line;
                (line = new LabelItem(sb.toString(), deadLineListItems.getColumnWidth(0), 0, 0, 0))
                        .color = GameText.colorPalette[0];
                deadLineListItems.setCell(line, i);
            }
            // This starts a 30-second countdown. updateTimer lowers it by one per elapsed second
            // and sends result 0 when it reaches 0.
            showTimer(screen, 30, System.currentTimeMillis());
        }
    }

    public final void updateTimer(GameScreen screen) {
        if (screen == null || screen.getSlot(0) == null
                || screen.getWidget(91004) == null) {
            return;
        }
        long timestamp;
        // A positive timestamp in slot 0 means the timer is running. stopTimer writes -1 there,
        // which halts further ticks.
        if ((timestamp = ((IdHolder) screen.getSlot(0)).value) > 0L
                && System.currentTimeMillis() - timestamp > 1000L) {
            int remaining;
            if ((remaining = screen.getSlot(1).getValue()) == 0) {
                sendResult(0);
            } else {
                showTimer(screen, remaining - 1, System.currentTimeMillis());
            }
        }
    }

    private static void showTimer(GameScreen screen, int seconds,
                                  long timestamp) {
        screen.setSlot(1, new IntValue(seconds));
        screen.setSlot(0, new IdHolder(timestamp));
        StringBuffer buffer;
        UiUtil.append(buffer = UiUtil.append((StringBuffer) null, screen.detailLines[4]), screen.getSlot(1).getValue());
        UiUtil.append(buffer, GameText.messages[383]);
        ((LabelItem) screen.getWidget(91004)).setText(buffer.toString());
    }

    public final void stopTimer(GameScreen screen) {
        // The stop request is sent only while slot 0 holds a positive timestamp.
        if (((IdHolder) screen.getSlot(0)).value > 0L) {
            DataReader.getInstance();
            DataReader.send(1530, new ByteValue((byte) 3));
            screen.getSlot(0).setValue(-1);
            ((LabelItem) screen.getWidget(91004)).setText(GameText.messages[577]);
            // Leaving the team also empties GameState.cache.
            if (StatusPanel.hasLeaderInTeam()) {
                StatusPanel.kickMember(GameState.player.getId());
                GameState.cache.removeAllElements();
            }
        }
    }

    public static void sendResult(int success) {
        int responseType = 4;
        // Result 0 maps to response type 6, and every other value maps to 4.
        if (success == 0) {
            responseType = 6;
        }
        DataReader.getInstance();
        DataReader.send(1530, new ByteValue((byte) responseType));
        ScreenStack.getInstance().dismissScreen(91);
    }

    public static void onResult(GameScreen event) {
        if (event == null) {
            return;
        }
        // Response 6 is sent only if the timer is still running. The panel is dismissed either
        // way.
        if (((IdHolder) event.getSlot(0)).value > 0L) {
            DataReader.getInstance();
            DataReader.send(1530, new ByteValue((byte) 6));
        }
        ScreenStack.getInstance().dismissScreen(91);
    }

    public final void handleCommand2(GameScreen event) {
        GameScreen commandPanel = event;
        if (event.eventId == 120003) {
            owner.menuType = 0;
            owner.showOptions(ScreenStack.getInstance().findScreen(120),
                    owner.codes, owner.flagMap);
            // Nine widgets, 120009 through 120017, are hidden when switching option sets.
            for (int i = 0; i < 9; i++) {
                commandPanel.hideWidget(i + 120009);
            }
            commandPanel.showWidget(120005);
            commandPanel.focusWidget(120003);
        } else if (event.eventId == 120004) {
            owner.menuType = 1;
            owner.showOptions(ScreenStack.getInstance().findScreen(120),
                    owner.altCodes, owner.flags);
            for (int i = 0; i < 9; i++) {
                commandPanel.hideWidget(i + 120009);
            }
            commandPanel.showWidget(120005);
            commandPanel.focusWidget(120004);
        } else if (event.eventId == 120001) {
            BattleScreen.mode = 0;
            owner.menuType = 2;
            // This disables ten widgets, 120009 through 120018, one more than the other branches
            // hide.
            for (int i = 0; i < 10; i++) {
                commandPanel.setWidgetEnabled(i + 120009, false);
            }
            ((LabelItem) commandPanel.getWidget(120001)).rightAction = 120011;
            ((LabelItem) commandPanel.getWidget(120002)).rightAction = 120011;
            commandPanel.hideWidget(120005);
            handleTimerRow(event);
        } else if (event.eventId == 120002) {
            // Menu type 2, set by event 120001, sends neither request.
            if (owner.menuType == 1) {
                DataReader.getInstance();
                DataReader.send(1523, new ByteValue((byte) 9));
            }
            if (owner.menuType == 0) {
                DataReader.getInstance();
                DataReader.send(1523, new ByteValue((byte) 4));
            }
            for (int i = 0; i < 9; i++) {
                commandPanel.hideWidget(i + 120009);
            }
            commandPanel.showWidget(120005);
            commandPanel.focusWidget(120002);
        } else if (event.eventId == 120005) {
            if (owner.menuType == 0) {
                DataReader.getInstance();
                DataReader.send(1523, new ByteValue((byte) 2));
            }
            if (owner.menuType == 1) {
                DataReader.getInstance();
                DataReader.send(1523, new ByteValue((byte) 2));
            }
            // The grid row is shifted down by one, so row 0 stores -1.
            owner.selectedOption = ((GridView) commandPanel.getWidget(120005)).getSelectedIndex() - 1;
        } else if (event.eventId == 120011) {
            int timerValue;
            // Only row 5 of this list confirms. Other rows just refresh the paired lists.
            if ((timerValue = ((GridView) commandPanel.getWidget(120011)).getSelectedIndex()) != 5) {
                updateListPair(commandPanel, 120011, 120016);
            } else {
                // Kind 0 or 1 records which list led to the confirmation panel.
                kind = 0;
                sendTimer(0);
                GameScreen confirmPanel = ScreenStack.getInstance().pushScreen(26, (byte) 3, new GameScreen(0, 0, 0, -1));
                showPanel(confirmPanel, 26003, (byte) 0, null);
            }
        } else if (event.eventId == 120016) {
            int timerValue;
            // Dividing the index by 3 selects rows 3, 4 and 5 as the confirming group.
            if ((timerValue = ((GridView) commandPanel.getWidget(120016)).getSelectedIndex()) / 3 == 1) {
                kind = 1;
                sendTimer(0);
                GameScreen confirmPanel = ScreenStack.getInstance().pushScreen(26, (byte) 3, new GameScreen(0, 0, 0, -1));
                showPanel(confirmPanel, 26003, (byte) 0, null);
            } else {
                updateListPair(commandPanel, 120011, 120016);
            }
        }
    }

    public final void buildChargeMenu() {
        DataReader.getInstance();
        DataReader.send(1602, new ByteValue((byte) 3),
                new IntValue(9), new IntValue(10), new IntValue(11));
        GameScreen mainMenuScreen = ScreenStack.getInstance().pushScreen(78, (byte) 3, new GameScreen(0, 0, 0, -1));
        mainMenuScreen.getWidget(78004).setStyle(544, true);
        ScrollList2 scrollList = (ScrollList2) mainMenuScreen.getWidget(78004);
        String[] financeList = {"神州行卡充值(推荐)", "联通卡充值(推荐)", "银行卡充值(推荐)",
                "wap充值", "短信充值"};
        // The list is sized from the item count before the items are set, then refit to its
        // measured height.
        scrollList.resize(0, scrollList.itemHeight * financeList.length);
        scrollList.setItems(financeList);
        scrollList.resize(0, scrollList.measureHeight());
        mainMenuScreen.getWidget(78010).setStyle(67108864, false);
        mainMenuScreen.getWidget(78017).setStyle(67108864, false);
        LabelItem promotionRemindingLabel;
        (promotionRemindingLabel = (LabelItem) mainMenuScreen.getWidget(78011)).setStyle(67108864, false);
        promotionRemindingLabel.color = GameText.colorPalette[3];
        promotionRemindingLabel.setText(GameState.player.getName());
        updateChargeInfo(mainMenuScreen);
        refreshSummary(mainMenuScreen);
    }

    public final void setSelection(GameScreen screen, int index) {
        if (screen == null || screen.getSlot(0) == null) {
            return;
        }
        screen.getSlot(0).setValue(index);
        BattlePanel.refresh(screen, true);
        updateChargeInfo(screen);
        refreshSummary(screen);
    }

}
