package work.main;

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
import work.entity.PhoneRecord;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList;
import work.widget.ScrollList2;
import work.widget.Widget;

// Menu screen: event dispatch, layout and list building.
public final class MenuScreen {
    public Vector abItems;
    public int[] altSlotFlags = { 1, 0, 0 };
    public StatusPanel owner;
    public long deadline;
    public Vector buttonRows;
    public Vector footerItems;
    public Vector aeItems;
    public Vector acItems;
    public Vector aaItems;
    public Vector afItems;
    public Vector adItems;
    public short height;
    public StringBuffer text;
    public Vector messages;
    public Vector entries;
    public Sprite icon;
    public String title;
    public Value[] currentEntry;
    public static Vector cachedEntries = null;
    public byte mode2;
    public short countdown;
    public String[] labels;
    public BattlePanel dialogBox;
    public Vector details;

    public final void dispatchEvent(GameScreen gameScreen)
    {
        int n = gameScreen.leftAction;
        String[] array = null;
        if (n == 55010) {
            // Only indices 0 and 1 send a request, with the last byte equal to 0 or 1. Any other
            // index still closes both menus.
            switch (((ScrollList2) gameScreen.getWidget(55010)).getSelectedIndex()) {
            case 1: {
                DataReader.beginRequest();
                DataReader.sendRequest(1056, new ByteValue((byte)1), (IntValue)gameScreen.getSlot(1), new ByteValue((byte)1));
                break;
            }
            case 0: {
                DataReader.beginRequest();
                DataReader.sendRequest(1056, new ByteValue((byte)1), (IntValue)gameScreen.getSlot(1), new ByteValue((byte)0));
                break;
            }
            }
            gameScreen.setCurrentId(gameScreen.getSlot(0).intValue());
            gameScreen.hideWidget(55007);
            gameScreen.hideWidget(55010);
            return;
        }
        if (n == 55007) {
            final String selectedItem = ((ScrollList2)gameScreen.getWidget(55007)).getSelectedItem();
            if (selectedItem.equals(GameText.actionLabels[2])) {
                DataReader.beginRequest();
                DataReader.sendRequest(1303, new ByteValue((byte)1), (IntValue)gameScreen.getSlot(1));
            }
            else if (selectedItem.equals(GameText.actionLabels[12])) {
                final GameScreen pushScreen = ScreenStack.getInstance().pushScreen(21, (byte)3, new GameScreen(0, 0, 0, -1));
                BattlePanel.getInstance().startBattle(((StringValue)gameScreen.getSlot(2)).stringValue(), pushScreen);
            }
            else if (selectedItem.equals(GameText.actionLabels[53])) {
                final StringBuffer appendString = UiUtil.appendString((StringBuffer)null, GameText.messages[264]);
                UiUtil.appendString(appendString, ((StringValue)gameScreen.getSlot(2)).stringValue());
                UiUtil.appendString(appendString, GameText.messages[265]);
                UiUtil.appendString(appendString, GameText.messages[266]);
                UiUtil.appendLong(appendString, 50000L);
                UiUtil.appendString(appendString, GameText.messages[267]);
                UiUtil.appendLong(appendString, 300L);
                UiUtil.appendString(appendString, GameText.messages[268]);
                final ScreenStack instance = ScreenStack.getInstance();
                final String string = appendString.toString();
                ScreenStack.getInstance();
                // The two cost prompts use different key pairs off the same base (1/101 here,
                // 2/102 below), so each prompt has its own keys.
                final int n2 = ScreenStack.toKey(55) + 1;
                ScreenStack.getInstance();
                instance.showMenu(string, "", n2, ScreenStack.toKey(55) + 101, false, gameScreen, null);
            }
            else if (selectedItem.equals(GameText.actionLabels[60])) {
                DataReader.beginRequest();
                DataReader.sendRequest(1132, new ShortValue((short)10), (IntValue)gameScreen.getSlot(1));
                final GameScreen pushScreen2 = ScreenStack.getInstance().pushScreen(60, (byte)3, new GameScreen(0, 0, 0, -1));
                // Slot 0 set to 1 switches screen 60 to the options mode. In that mode only
                // layoutOptions fills content, and adjustFrameHeight measures to widget 60010.
                pushScreen2.setSlot(0, new ByteValue((byte)1));
                layoutAll(pushScreen2);
            }
            else if (selectedItem.equals(GameText.actionLabels[61])) {
                final StringBuffer appendString2 = UiUtil.appendString((StringBuffer)null, GameText.messages[270]);
                UiUtil.appendString(appendString2, GameText.messages[266]);
                UiUtil.appendLong(appendString2, 50000L);
                UiUtil.appendString(appendString2, GameText.messages[267]);
                UiUtil.appendLong(appendString2, 100L);
                UiUtil.appendString(appendString2, GameText.messages[269]);
                final ScreenStack instance2 = ScreenStack.getInstance();
                final String string2 = appendString2.toString();
                ScreenStack.getInstance();
                final int n3 = ScreenStack.toKey(55) + 2;
                ScreenStack.getInstance();
                instance2.showMenu(string2, "", n3, ScreenStack.toKey(55) + 102, false, gameScreen, null);
            }
            else if (selectedItem.equals(GameText.actionLabels[23])) {
                DialogManager.open();
                DialogManager.showStatus(0, ((StringValue)gameScreen.getSlot(2)).stringValue());
            }
            else if (selectedItem.equals(GameText.actionLabels[22])) {
                owner.tryJoin((IntValue)gameScreen.getSlot(1));
            }
            else if (selectedItem.equals(GameText.actionLabels[20])) {
                // The sub-menu 55010 opens on top of this menu, so 55007 stays visible and slot 0
                // is left as it is. The 55010 handler hides both menus and uses slot 0 to restore
                // focus.
                StatusPanel.routeScreen(55010, 20, 0, gameScreen);
                return;
            }
            gameScreen.setCurrentId(gameScreen.getSlot(0).intValue());
            gameScreen.hideWidget(55007);
            gameScreen.setSlot(0, new IntValue(0));
            return;
        }
        if (n == 55004) {
            if (currentEntry == null) {
                return;
            }
            postMenuEvent(gameScreen, new String[] { GameText.actionLabels[2], GameText.actionLabels[12], GameText.actionLabels[61], GameText.actionLabels[23], GameText.actionLabels[22], GameText.actionLabels[20] }, currentEntry);
        }
        else if (n == 55006) {
            final GridView gridView = (GridView)gameScreen.getWidget(55006);
            Vector vector = null;
            // Each tab has its own list and action set, and only tab 1 offers actions 53 and 60.
            // Any other index leaves the vector null and returns below.
            switch (((ScrollList2)gameScreen.getWidget(55005)).getSelectedIndex()) {
            case 0: {
                vector = abItems;
                array = new String[] { GameText.actionLabels[2], GameText.actionLabels[12], GameText.actionLabels[23], GameText.actionLabels[22], GameText.actionLabels[20] };
                break;
            }
            case 1: {
                vector = aaItems;
                array = new String[] { GameText.actionLabels[2], GameText.actionLabels[12], GameText.actionLabels[53], GameText.actionLabels[60], GameText.actionLabels[23], GameText.actionLabels[22], GameText.actionLabels[20] };
                break;
            }
            case 2: {
                vector = adItems;
                array = new String[] { GameText.actionLabels[2], GameText.actionLabels[12], GameText.actionLabels[23], GameText.actionLabels[22], GameText.actionLabels[20] };
                break;
            }
            }
            if (vector == null || vector.size() == 0) {
                return;
            }
            // The grid stores one entry per row, so the row is the cursor divided by the column
            // count: cursor 7 with 3 columns picks entry 2.
            postMenuEvent(gameScreen, array, (Value[])vector.elementAt(gridView.getCursor() / gridView.getColumnCount()));
        }
    }
    
    private void postMenuEvent(final GameScreen gameScreen, final String[] array, final Value[] array2)
    {
        // Slot 0 keeps the id of the list that opened this menu, so focus can go back to it when
        // the menu closes. Slot 1 holds the entry's id value (element 1) and slot 2 its name
        // (element 4). The 55010 and 55007 handlers read these three slots.
        gameScreen.setSlot(0, new IntValue(gameScreen.leftAction));
        gameScreen.setSlot(1, (IntValue)array2[1]);
        gameScreen.setSlot(2, (StringValue)array2[4]);
        final ScrollList2 scrollList2;
        (scrollList2 = (ScrollList2)gameScreen.getWidget(55007)).resetScroll();
        // The list is first sized at 18 per item so it can take the new items. Once they are set,
        // it is resized to its measured height plus 12.
        scrollList2.setSize(0, array.length * 18);
        scrollList2.setItems(array);
        scrollList2.setSize(0, scrollList2.totalHeight() + 12);
        StatusPanel.clampPosition(55007, gameScreen);
    }

    public final void layoutAll(final GameScreen gameScreen)
    {
        // Slot 0 selects the mode. In mode 1 widgets 60006 and 60011 are moved up to 60009's row
        // before the content is laid out. Each layout method below returns at once when the mode
        // is not its own, so all four can be called in any mode.
        switch (gameScreen.getSlot(0).intValue()) {
        case 1: {
            gameScreen.getWidget(60006).posY = gameScreen.getWidget(60009).posY;
            gameScreen.getWidget(60011).posY = gameScreen.getWidget(60009).posY;
            CacheManager.getInstance().preload(gameScreen, 60, 10);
            break;
        }
        default: {
            break;
        }
        }
        layoutHeader(gameScreen, 0, 0);
        layoutItems(gameScreen);
        layoutOptions(gameScreen);
        adjustFrameHeight(gameScreen);
    }
    
    public final void layoutHeader(final GameScreen gameScreen, final int n, final int n2) {
        if (gameScreen == null || gameScreen.getSlot(0).intValue() != 0) {
            return;
        }
        final ScrollList scrollList;
        (scrollList = (ScrollList)gameScreen.getWidget(60003)).clear();
        final StringBuffer appendString = UiUtil.appendString((StringBuffer)null, GameText.messages[632]);
        // Both counts at zero give a single fixed message. Otherwise n is printed as a ratio and
        // n2 as an integer, and a value that is zero or negative leaves out its part.
        if (n == 0 && n2 == 0) {
            UiUtil.appendString(appendString, GameText.messages[278]);
        }
        else {
            if (n > 0) {
                UiUtil.appendString(appendString, GameText.messages[279]);
                UiUtil.appendString(appendString, formatRatio(n));
                UiUtil.appendString(appendString, GameText.messages[280]);
            }
            if (n2 > 0) {
                UiUtil.appendString(appendString, "_*0");
                UiUtil.appendInt(appendString, n2);
                UiUtil.appendString(appendString, GameText.messages[121]);
            }
        }
        scrollList.addWords(appendString.toString());
        scrollList.setSize(0, scrollList.getTotalHeight());
        Widget widget = gameScreen.getWidget(60005);
        // This is how far the header list's bottom edge passes the top of 60005. Nothing moves,
        // and contentHeight stays as it was, when the value is zero or negative.
        final int n3 = scrollList.posY + scrollList.height - widget.posY;
        if (n3 > 0) {
            // push the widgets below the header down; the content ends at the last one moved
            for (int i = 60004; i < 60009; ++i) {
                final Widget widget2 = gameScreen.getWidget(i);
                widget = widget2;
                widget2.posY += n3;
            }
            gameScreen.contentHeight = widget.posY + widget.height;
        }
    }
    
    public final void layoutItems(final GameScreen gameScreen) {
        if (gameScreen == null || gameScreen.getSlot(0).intValue() != 0) {
            return;
        }
        final GridView gridView;
        (gridView = (GridView)gameScreen.getWidget(60008)).clearCells();
        final int columnCount = gridView.getColumnCount();
        if (aeItems == null || aeItems.size() <= 0) {
            // An empty list still keeps one row's worth of width.
            gridView.setTotalWidth(columnCount);
            return;
        }
        final int size = aeItems.size();
        gridView.setTotalWidth(size * columnCount);
        for (int i = 0; i < size; ++i) {
            final Value[] array = (Value[])aeItems.elementAt(i);
            // Only columns 0 to 2 of each row are filled: an abbreviated name, a ratio and an
            // amount. A row's cells start at row index times column count.
            for (int j = 0; j < 3; ++j) {
                final LabelItem labelItem = new LabelItem("", GameText.colorPalette[0], 0);
                gridView.setCell(labelItem, i * columnCount + j);
                if (j == 0) {
                    labelItem.setText(UiUtil.abbreviate(array[0].toString().toString(), 3));
                }
                else if (j == 1) {
                    labelItem.setText(formatRatio(array[1].intValue()));
                }
                else if (array[2].intValue() > 9999) {
                    // large amounts are shown in units of ten thousand with one decimal
                    final int b = array[2].intValue();
                    // 123456 becomes "12", ".", then "3", then the unit suffix. The decimal is cut
                    // off, not rounded, so 19999 shows as "1.9".
                    final StringBuffer appendString = UiUtil.appendString(UiUtil.appendLong((StringBuffer)null, (long)(b / 10000)), ".");
                    UiUtil.appendInt(appendString, b % 10000 / 1000);
                    UiUtil.appendString(appendString, "\u4e07");
                    labelItem.setText(appendString.toString());
                }
                else {
                    labelItem.setText(UiUtil.appendLong((StringBuffer)null, (long)array[2].intValue()).toString());
                }
            }
        }
    }
    
    public final void layoutOptions(final GameScreen gameScreen) {
        if (gameScreen == null || gameScreen.getSlot(0).intValue() != 1) {
            return;
        }
        final GridView gridView;
        (gridView = (GridView)gameScreen.getWidget(60010)).clearCells();
        final int columnCount = gridView.getColumnCount();
        if (acItems == null || acItems.size() == 0) {
            // With no entries nothing on the screen takes focus. Otherwise focus goes to the
            // options grid.
            gameScreen.setCurrentId(-1);
            gridView.setTotalWidth(columnCount);
            return;
        }
        gameScreen.setCurrentId(60010);
        final int size = acItems.size();
        gridView.setTotalWidth(size * columnCount);
        for (int i = 0; i < size; ++i) {
            addRecordRow(gridView, i * columnCount, (Value[])acItems.elementAt(i));
        }
    }
    
    public static void adjustFrameHeight(final GameScreen gameScreen) {
        if (gameScreen == null || gameScreen.getWidget(60001) == null) {
            return;
        }
        int n = 60008;
        if (gameScreen.getSlot(0).intValue() == 1) {
            n = 60010;
        }
        final Widget widget;
        gameScreen.contentHeight = (widget = gameScreen.getWidget(n)).posY + widget.height;
    }
    
    /**
     * The argument is in hundredths and always prints two decimals before the suffix text: 1234
     * gives "12.34", 5 gives "0.05" and 250 gives "2.50". The zero padding only covers a remainder
     * of 0 to 9, so it assumes a non-negative input.
     */
    private static String formatRatio(final int n) {
        final StringBuffer appendString;
        UiUtil.appendString(appendString = UiUtil.appendLong((StringBuffer)null, (long)(n / 100)), ".");
        if (n % 100 < 10) {
            UiUtil.appendString(appendString, "0");
        }
        UiUtil.appendInt(appendString, n % 100);
        UiUtil.appendString(appendString, GameText.messages[281]);
        return appendString.toString();
    }

    public final void handleSelection(final GameScreen gameScreen)
    {
        final int leftAction = gameScreen.leftAction;
        if (leftAction == 60005) {
            // When both slot values are zero, a short dialog is shown for 1000 ms and the screen
            // stays open. Only then is the request skipped.
            if (gameScreen.getSlot(1).intValue() == 0 && gameScreen.getSlot(2).intValue() == 0) {
                ScreenStack.getInstance().showDialog("", GameText.messages[295], 112, 0, (Screen.height >> 1) - 40, 1000L);
                return;
            }
            DataReader.beginRequest();
            DataReader.sendRequest(1132, new ShortValue((short)16), new IntValue(0));
            ScreenStack.getInstance().dismissScreen(60);
        }
        else if (leftAction == 60010) {
            if (acItems == null || acItems.size() == 0) {
                return;
            }
            StatusPanel.clampPosition(60012, gameScreen);
        }
        else if (leftAction == 60012) {
            final GridView gridView = (GridView)gameScreen.getWidget(60010);
            // This handler and the one for 60017 index acItems without an empty check. They are
            // reached only from the menu that the 60010 handler opens, and that handler returns
            // when the list is empty.
            final Value[] array = (Value[])acItems.elementAt(gridView.getCursor() / gridView.getColumnCount());
            final String selectedItem = ((ScrollList2)gameScreen.getWidget(60012)).getSelectedItem();
            if (selectedItem.equals(GameText.actionLabels[2])) {
                DataReader.beginRequest();
                DataReader.sendRequest(1303, new ByteValue((byte)1), (IntValue)array[1]);
            }
            else if (selectedItem.equals(GameText.actionLabels[12])) {
                final GameScreen pushScreen = ScreenStack.getInstance().pushScreen(21, (byte)3, new GameScreen(0, 0, 0, -1));
                BattlePanel.getInstance().startBattle(((StringValue)array[4]).stringValue(), pushScreen);
            }
            else if (selectedItem.equals(GameText.actionLabels[23])) {
                DialogManager.open();
                DialogManager.showStatus(array[1].intValue(), ((StringValue)array[4]).stringValue());
            }
            else if (selectedItem.equals(GameText.actionLabels[20])) {
                StatusPanel.routeScreen(60017, 20, 0, gameScreen);
                return;
            }
            else if (selectedItem.equals(GameText.actionLabels[22])) {
                owner.tryJoin((IntValue)array[1]);
            }
            gameScreen.hideWidget(60012);
            gameScreen.setCurrentId(60010);
        }
        else if (leftAction == 60017) {
            final GridView gridView2 = (GridView)gameScreen.getWidget(60010);
            final Value[] array2 = (Value[])acItems.elementAt(gridView2.getCursor() / gridView2.getColumnCount());
            // Same pattern as the 55010 menu: only indices 0 and 1 send the flag, and both menus
            // are then hidden.
            switch (((ScrollList2)gameScreen.getWidget(60017)).getSelectedIndex()) {
            case 1: {
                DataReader.beginRequest();
                DataReader.sendRequest(1056, new ByteValue((byte)1), (IntValue)array2[1], new ByteValue((byte)1));
                break;
            }
            case 0: {
                DataReader.beginRequest();
                DataReader.sendRequest(1056, new ByteValue((byte)1), (IntValue)array2[1], new ByteValue((byte)0));
                break;
            }
            }
            gameScreen.setCurrentId(60010);
            gameScreen.hideWidget(60017);
            gameScreen.hideWidget(60012);
        }
    }

    public final void layoutPanel(final GameScreen gameScreen)
    {
        if (gameScreen == null) {
            return;
        }
        ((GridView)gameScreen.getWidget(64005)).setTotalWidth(StatusPanel.getSlotSpan(1));
        final int firstGroup = gameScreen.getSlot(0).intValue();
        final int secondGroup = gameScreen.getSlot(1).intValue();
        // When both group slots are zero, the grid is not rebuilt and only the picking and layout
        // below run.
        if (firstGroup != 0 || secondGroup != 0) {
            ((GridView)gameScreen.getWidget(64005)).clearCells();
            final int size;
            if ((size = GameState.records.size()) > 0) {
                // records of the first group go to the front, those of the second to the back
                for (int i = 0; i < size; ++i) {
                    final PhoneRecord record;
                    if ((record = (PhoneRecord)GameState.records.elementAt(i)) != null) {
                        if (record.groupId == firstGroup) {
                            buttonRows.insertElementAt(record, 0);
                        }
                        else if (record.groupId == secondGroup) {
                            buttonRows.addElement(record);
                        }
                    }
                }
                final int rowCount = buttonRows.size();
                for (int i = 0; i < rowCount; ++i) {
                    final PhoneRecord record = (PhoneRecord)buttonRows.elementAt(i);
                    final LabelItem labelItem;
                    (labelItem = new LabelItem("", 0, 0)).setRecord(record);
                    ((GridView)gameScreen.getWidget(64005)).setCell(labelItem, i);
                }
            }
        }
        dialogBox.pickRecord(gameScreen, buttonRows, 64005, 64004, false, true);
        // 54 pixels are added for the frame around the header and the grid. The space at the
        // bottom matches the 56 taken away from contentHeight below.
        gameScreen.setSize(0, gameScreen.getWidget(64005).height + gameScreen.getWidget(64003).height + 54);
        // A panel shorter than the screen is centred: a screen of 320 and a panel of 200 give a
        // top of 60. A taller panel starts at the top.
        if (gameScreen.height < Screen.height) {
            gameScreen.posY = (short)(Screen.height - gameScreen.height >> 1);
        }
        else {
            gameScreen.posY = 0;
        }
        // Widgets 64003 and 64004 share the row 26 pixels below the panel top, and the grid is
        // placed directly under 64003.
        gameScreen.getWidget(64003).setPosition(0, gameScreen.posY + 26);
        gameScreen.getWidget(64004).setPosition(0, gameScreen.posY + 26);
        gameScreen.getWidget(64005).setPosition(0, gameScreen.getWidget(64003).posY + gameScreen.getWidget(64003).height);
        gameScreen.contentHeight = gameScreen.height - 56;
    }

    public final void showConfirmDialog(final GameScreen gameScreen)
    {
        if (gameScreen == null || gameScreen.getWidget(64005) == null) {
            return;
        }
        final int leftAction = gameScreen.leftAction;
        if (leftAction == 64005) {
            // The action menu opens only when a record is picked.
            if (dialogBox.pickRecord(gameScreen, buttonRows, 64005, 64004, true, true) != null) {
                final String[] array = { GameText.actionLabels[2], GameText.actionLabels[112] };
                DialogManager.open();
                DialogManager.showListDialog(-1, -1, 1, 40, 0, array, 67108864, gameScreen);
            }
        }
    }

    public final void handleDialogResult(final GameScreen gameScreen)
    {
        DialogManager.open();
        final String text = DialogManager.getText(10);
        final PhoneRecord pickRecord = dialogBox.pickRecord(gameScreen, buttonRows, 64005, 64004, true, true);
        if (text.equals(GameText.actionLabels[2])) {
            DataReader.beginRequest();
            DataReader.sendRequest(1032, new ByteValue((byte)1), new IntValue(pickRecord.mapX));
        }
        else if (text.equals(GameText.actionLabels[112])) {
            DataReader.beginRequest();
            DataReader.sendRequest(1403, new ByteValue((byte)17), new IntValue(pickRecord.mapX));
            ScreenStack.getInstance().dismissScreen(64);
        }
    }

    public final void openSummary(final byte b)
    {
        final GameScreen pushScreen;
        (pushScreen = ScreenStack.getInstance().pushScreen(65, (byte)3, new GameScreen(0, 0, 0, -1))).setSlot(0, new ByteValue(b));
        if (pushScreen != null && pushScreen.getWidget(65003) != null) {
            int n = 0;
            // Mode 0 preloads set 10 or 11, depending on which 65003 entry started it. Mode 1
            // preloads set 12. In any other case nothing is preloaded.
            switch (pushScreen.getSlot(0).intValue()) {
            case 0: {
                if (pushScreen.leftAction == 65003) {
                    switch (((ScrollList2)pushScreen.getWidget(65003)).getSelectedIndex()) {
                    case 0: {
                        n = 10;
                        break;
                    }
                    case 1: {
                        n = 11;
                        break;
                    }
                    }
                    break;
                }
                break;
            }
            case 1: {
                n = 12;
                break;
            }
            }
            if (n > 0) {
                CacheManager.getInstance().preload(pushScreen, 65, n);
            }
        }
        // afItems is read by position: 2 is the name, 3 the item code, 4 the rank, 5 and 6 the two
        // stats, and 7 the badge value (used only in mode 0). When the list is empty this block is
        // skipped, but updateInfoText and layoutPanels still run.
        if (pushScreen != null && this.afItems.size() != 0) {
            final LabelItem labelItem = (LabelItem)pushScreen.getWidget(65004);
            int iconMode = 0;
            if (pushScreen.getSlot(0).intValue() == 0) {
                showBadge(pushScreen, ((Value)this.afItems.elementAt(7)).intValue());
                iconMode = 1;
            }
            labelItem.setItemCode(((Value)this.afItems.elementAt(3)).intValue(), 0, iconMode);
            labelItem.posX += 10;
            final String separator = "\uff1a*0";
            final ScrollList scrollList;
            (scrollList = (ScrollList)pushScreen.getWidget(65005)).clear();
            final StringBuffer nameLine = UiUtil.appendString((StringBuffer)null, GameText.messages[6]);
            UiUtil.appendString(nameLine, "*0");
            UiUtil.appendString(nameLine, ((StringValue)this.afItems.elementAt(2)).stringValue());
            scrollList.addItem(nameLine.toString(), false);
            final StringBuffer firstLine = UiUtil.appendString((StringBuffer)null, "*9");
            UiUtil.appendString(firstLine, GameText.moduleLabels[172]);
            UiUtil.appendString(firstLine, separator);
            UiUtil.appendInt(firstLine, ((Value)this.afItems.elementAt(5)).intValue());
            scrollList.addItem(firstLine.toString(), false);
            final StringBuffer secondLine = UiUtil.appendString((StringBuffer)null, "*9");
            UiUtil.appendString(secondLine, GameText.moduleLabels[173]);
            UiUtil.appendString(secondLine, separator);
            UiUtil.appendInt(secondLine, ((Value)this.afItems.elementAt(6)).intValue());
            scrollList.addItem(secondLine.toString(), false);
            final int rank = ((Value)this.afItems.elementAt(4)).intValue();
            String string = Integer.toString(rank);
            // ranks outside 1..1000 are shown with a placeholder text
            if (rank < 1 || rank > 1000) {
                string = GameText.messages[380];
            }
            final StringBuffer rankLine = UiUtil.appendString((StringBuffer)null, "*9");
            UiUtil.appendString(rankLine, GameText.moduleLabels[174]);
            UiUtil.appendString(rankLine, separator);
            UiUtil.appendString(rankLine, string);
            scrollList.addItem(rankLine.toString(), false);
            scrollList.setSize(0, scrollList.getTotalHeight());
            // The rows below the text are stacked 2 pixels apart. 65008 shares the row of 65007.
            pushScreen.getWidget(65006).setPosition(0, scrollList.posY + scrollList.height + 2);
            pushScreen.getWidget(65007).setPosition(0, pushScreen.getWidget(65006).posY + pushScreen.getWidget(65006).height + 2);
            pushScreen.getWidget(65008).setPosition(0, pushScreen.getWidget(65007).posY);
            pushScreen.getWidget(65009).setPosition(0, pushScreen.getWidget(65007).posY + pushScreen.getWidget(65007).height + 2);
        }
        updateInfoText(pushScreen);
        layoutPanels(pushScreen);
    }
}
