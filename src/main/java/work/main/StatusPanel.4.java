package work.main;

import app.ui.BoolValue;
import app.ui.ByteValue;
import app.ui.IntValue;
import app.ui.ShortValue;
import app.ui.UiUtil;
import app.ui.Value;

import java.util.Vector;

import work.constants.GameText;
import work.entity.GameState;
import work.entity.Monster;
import work.entity.PhoneRecord;
import work.entity.Unit;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList2;
import work.widget.Widget;

public final class StatusPanel {
    public int selectedIndex2 = -1;
    public Vector entries5;
    public Vector formats;
    private PhoneRecord currentConfig;
    private int pageIndex = 0;
    public Vector actions;
    public Vector optionRows;
    public Value[] cards;
    public Vector entries6;
    public Monster currentItem;

    public Vector controller = null;
    private int itemId;
    public Vector challenges;
    public Vector slots2;
    public byte mode2;
    public Vector abortList;
    public Vector unitList;
    public Vector pending;
    public byte[] data;
    private byte[] slotCodes = { 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 7, 8, 0 };
    public static Vector sharedList = null;
    public BattlePanel battlePanel;
    public int[] altCodes;
    public int[] codes;
    public int[] counts;
    public String[] labels;
    int activeSlot;
    public short[] baseStats;
    public short[] stats;

    // A leading 8 marks a place, a leading 9 an event or item; codes 0 to 17 are menu actions.
    private void useSlot(GameScreen screen, int key, boolean isSecondary) {
        GameScreen panel;
        ScreenStack stack;
        PhoneRecord best;
        String desc;
        byte flag;
        int action = 0;
        int code;
        if (!isSecondary) {
            // Kind is taken from the first decimal digit of the code, so 93195010 counts as "9"
            // and 81234 as "8".
            desc = new Integer(codes[key]).toString().substring(0, 1);
            code = codes[key]; }
        else {
            desc = new Integer(altCodes[key]).toString().substring(0, 1);
            code = altCodes[key]; }
        if (desc.equals("8")) {
            action = 1; }
        if (desc.equals("9")) {
            action = 0; }
        // This check comes after the digit checks on purpose: a single-digit code such as 8 or 9
        // would otherwise be taken as a place or event and not as a menu action.
        if (code >= 0 && code <= 17) {
            action = 2; }
        switch (action) {
        case 0:
            // Nothing is done while screen 24 is open.
            if (ScreenStack.getInstance().findScreen(24) != null) {
                return; }
            for (int i = 0; i < GameState.events.size(); i++) {
                Value[] event;
                event = (Value[])GameState.events.elementAt(i);
                // For an eight-digit code led by 9, e.g. 93195010, % 90000000 drops the 9
                // (3195010) and / 10 drops the last digit, giving the id 319501.
                if (event[1].get() == codes[key] % 90000000 / 10 && event[9].get() == 0 && event[7].get() == 6) {
                    // Flag 1 becomes 0 and 0 becomes 1, each with its own message suffix; any
                    // other value is sent unchanged with an empty suffix.
                    flag = (byte)event[10].get();
                    String checkString = "";
                    if (flag == 1) {
                        flag = 0;
                        checkString = GameText.messages[481]; }
                    else if (flag == 0) {
                        flag = 1;
                        checkString = GameText.messages[482]; }
                    DataReader.beginPacket();
                    DataReader.send(1103, new ByteValue((byte)12), new IntValue(event[1].get()), new ByteValue(flag));
                    ScreenStack.getInstance().showDialog(new StringBuffer().append(labels[key]).append(checkString).toString(), "", 176, 0, (Screen.width >> 1) - 40, 1000L);
                    // The first matching toggle event ends the call, so later events and the id
                    // switch below are not reached.
                    return; }
                int sort = event[7].get();
                int stat = event[9].get();
                // Every matching event of sort 0 or 20 with status 0 gets its own request; the
                // loop does not stop after the first.
                if (event[1].get() == codes[key] % 90000000 / 10 && (sort == 0 || sort == 20) && stat == 0) {
                    DataReader.beginPacket();
                    DataReader.send(1031, new IntValue(0), new IntValue(0), new ShortValue((short)2), new IntValue(event[1].get()), new ByteValue((byte)0)); } }
            // Ids inside this range always return here, including ids that no case handles.
            if (codes[key] % 90000000 / 10 >= 319501 && codes[key] % 90000000 / 10 <= 319532) {
                // From here on, code holds the derived id and no longer the raw slot code.
                switch (code = codes[key] % 90000000 / 10) {
                case 319501:
                case 319502:
                case 319503:
                case 319504:
                    (panel = ScreenStack.getInstance().pushScreen(56, (byte)3, new GameScreen(0, 0, 0, -1))).titleTexts[2] = GameText.moduleLabels[45];
                    panel.setSlot(1, new ShortValue((short)2804));
                    panel.setSlot(2, new IntValue(code));
                    DataReader.beginPacket();
                    // Slot 3 is read only after the screen is pushed and its slots 1 and 2 are
                    // set.
                    DataReader.send(1521, new ByteValue((byte)5), new IntValue(code), new ByteValue((byte)1), (ByteValue)panel.getSlot(3));
                    return;
                case 319521:
                case 319522:
                    panel = ScreenStack.getInstance().pushScreen(11, (byte)3, new GameScreen(0, 0, 0, -1));
                    ((GridView)panel.getWidget(11001)).clearCells();
                    PacketDispatcher.sendCommand((short)85, code, 0, (byte)0, (short)0, (short)0, 0);
                    panel.titleTexts[2] = GameText.moduleLabels[19];
                    itemId = code;
                    mode2 = 1;
                    showDetail(panel);
                    return;
                case 319523:
                case 319524:
                    itemId = code;
                    panel = ScreenStack.getInstance().pushScreen(11, (byte)3, new GameScreen(0, 0, 0, -1));
                    mode2 = 3;
                    setupLayout(panel);
                    PacketDispatcher.sendCommand((short)92, code, 0, (byte)0, (short)0, (short)0, 0);
                    return;
                case 319531:
                    DataReader.beginPacket();
                    DataReader.send(1521, new ByteValue((byte)13), new IntValue(code));
                    return;
                case 319532:
                    (panel = ScreenStack.getInstance().pushScreen(56, (byte)3, new GameScreen(0, 0, 0, -1))).titleTexts[2] = GameText.moduleLabels[45];
                    panel.setSlot(1, new ShortValue((short)2812));
                    panel.setSlot(2, new IntValue(319532));
                    DataReader.beginPacket();
                    DataReader.send(1521, new ByteValue((byte)5), new IntValue(code), new ByteValue((byte)1), (ByteValue)panel.getSlot(3));
                    return; }
                return; }
            break;
        case 1:
            stack = ScreenStack.getInstance();
            best = null;
            for (int i = 0; i < GameState.places.size(); i++) {
                PhoneRecord place;
                // The loop does not break, so when several places match, the last one wins.
                if (code == combineIds((int)PhoneRecord.toUnsigned((place = (PhoneRecord)GameState.places.elementAt(i)).mapY / 10000), 8)) {
                    best = (PhoneRecord)GameState.places.elementAt(i); } }
            // Only places whose tileY thousands digit is 1 or 3 can be entered, e.g. 3042 gives 3;
            // others get a notice.
            if (best.tileY / 1000 != 1 && best.tileY / 1000 != 3) {
                stack.showDialog("", GameText.messages[55], 208, 0, (Screen.width >> 1) - 40, 1000L);
                return; }
            DataReader.beginPacket();
            DataReader.send(1009, new ShortValue((short)4), new IntValue(best.mapX), new IntValue(GameState.player.getOwnerId()));
            stack.pushScreen(47, (byte)3, new GameScreen(0, 0, 0, -1));
            // The chosen place is kept after the request is sent and the screen is pushed.
            currentConfig = best;
            return;
        case 2:
            switch (code) {
            case 4:
                panel = ScreenStack.getInstance().pushScreen(73, (byte)3, new GameScreen(0, 0, 0, -1));
                panel.setSlot(0, new ByteValue((byte)6));
                MenuScreen.getInstance();
                MenuScreen.processCommand(panel);
                DataReader.beginPacket();
                DataReader.send(1403, new ByteValue((byte)6), panel.getSlot(4), new ByteValue(GameText.tileHeight));
                return;
            case 6:
                ScreenStack.getInstance().pushScreen(46, (byte)3, new GameScreen(0, 0, 0, -1));
                return;
            case 7:
                // menuMode cycles 0 to 4. Each press shows the mode it applies, then advances it;
                // modes 3 and 4 also switch autoBlock on and off.
                if (work.main.GameScreen.menuMode == 0) {
                    ScreenStack.getInstance().showDialog("", new StringBuffer().append(GameText.messages[483]).append(" *2").append(GameText.messages[426]).toString(), 112, 0, Screen.width >> 1, 500L); }
                else if (work.main.GameScreen.menuMode == 1) {
                    ScreenStack.getInstance().showDialog("", new StringBuffer().append(GameText.messages[483]).append(" *2").append(GameText.messages[427]).toString(), 112, 0, Screen.width >> 1, 500L); }
                else if (work.main.GameScreen.menuMode == 2) {
                    ScreenStack.getInstance().showDialog("", new StringBuffer().append(GameText.messages[483]).append(" *2").append("全部屏蔽").toString(), 112, 0, Screen.width >> 1, 500L); }
                else if (work.main.GameScreen.menuMode == 3) {
                    work.main.GameScreen.autoBlock = true;
                    ScreenStack.getInstance().showDialog("", new StringBuffer().append(GameText.messages[483]).append(" *2").append("自动屏蔽").toString(), 112, 0, Screen.width >> 1, 500L); }
                else if (work.main.GameScreen.menuMode == 4) {
                    work.main.GameScreen.autoBlock = false;
                    ScreenStack.getInstance().showDialog("", new StringBuffer().append(GameText.messages[483]).append(" *2").append(GameText.messages[425]).toString(), 112, 0, Screen.width >> 1, 500L); }
                work.main.GameScreen.menuMode += 1;
                // After mode 4 the cycle wraps back to 0.
                if (work.main.GameScreen.menuMode > 4) {
                    work.main.GameScreen.menuMode = 0; }
                Screen.dirty = true;
                return;
            case 11:
                panel = work.main.GameScreen.getInstance();
                work.main.GameScreen.getInstance();
                // Nearby entries are refreshed only while widget 3001 is unlocked; when it is
                // locked the press does nothing.
                if (!panel.getWidget(3001).isLocked()) {
                    refreshNearby();
                    return; }
                break;
            case 12:
                // Cases 12 to 15 do nothing while sharedList holds more than one entry; otherwise
                // they only change the screen title and subtitle.
                if (sharedList != null && sharedList.size() > 1) {
                    break; }
                Screen.getInstance();
                Screen.title = GameText.keyCodes[13];
                Screen.getInstance().subtitle = GameText.keyCodes[2];
                return;
            case 13:
                if (sharedList != null && sharedList.size() > 1) {
                    break; }
                Screen.getInstance();
                Screen.title = GameText.keyCodes[15];
                Screen.getInstance().subtitle = GameText.keyCodes[3];
                return;
            case 14:
                if (sharedList != null && sharedList.size() > 1) {
                    break; }
                Screen.getInstance();
                Screen.title = GameText.keyCodes[11];
                Screen.getInstance().subtitle = GameText.keyCodes[4];
                return;
            case 15:
                if (sharedList != null && sharedList.size() > 1) {
                    break; }
                Screen.getInstance();
                Screen.title = GameText.keyCodes[17];
                Screen.getInstance().subtitle = GameText.keyCodes[5];
                return;
            case 16:
                ScreenStack.getInstance().pushScreen(104, (byte)3, new GameScreen(0, 0, 0, -1));
                return;
            case 17:
                ScreenStack.getInstance().dismissScreen(1);
                begin((byte)8);
                return;
            case 18:
                DataReader.beginPacket();
                DataReader.cancel(1403);
                ScreenStack.getInstance().pushScreen(119, (byte)3, new GameScreen(0, 0, 0, -1));
                return;
            default:
                // counts[key] is the screen to open, and 0 means no screen. Screen 21 is replaced
                // by screen 22 while battlePanel has entries.
                if (counts[key] != 0) {
                    if (counts[key] == 21 && battlePanel.count() > 0) {
                        panel = ScreenStack.getInstance().pushScreen(22, (byte)3, new GameScreen(0, 0, 0, -1));
                        BattlePanel.getInstance().attach(panel, "");
                        BattlePanel.getInstance().detach("", panel);
                        return; }
                    panel = ScreenStack.getInstance().pushScreen(counts[key], (byte)3, new GameScreen(0, 0, 0, -1));
                    if (counts[key] == 15) {
                        refreshList(panel, -1, true); } }
            }
        }
    }

    /**
     * Returns 3, 4, 1 or 2 for slot codes 12 to 15 and -1 for any other. When both keys match,
     * whichever slot comes later in slotCodes wins. activeSlot keeps its old value if neither key
     * matches.
     */
    public final int findStatIndex(int firstKey, int secondKey) {
        int code = -1;
        int index = 0;
        for (int i = 0; i < slotCodes.length; i++) {
            if (firstKey == GameText.keyCodes[slotCodes[i]]) {
                index = codes[i];
                activeSlot = i; }
            if (secondKey == GameText.keyCodes[slotCodes[i]]) {
                index = codes[i];
                activeSlot = i; } }
        switch (index) {
        case 12:
            code = 3;
            break;
        case 13:
            code = 4;
            break;
        case 14:
            code = 1;
            break;
        case 15:
            code = 2; }
        return code;
    }

    /**
     * Puts the row captions in column 0: five rows in the left grid and three in the right. A null
     * screen is ignored.
     */
    public static void fillLabels(GameScreen screen) {
        int i;
        if (screen == null) {
            return; }
        GridView left = (GridView)screen.getWidget(122008);
        int columnCount = left.getColumnCount();
        for (i = 0; i < 5; i++) {
            left.setCell(new LabelItem(GameText.petAttributeLabels[i + 7], GameText.colorPalette[9], 0), i * columnCount); }
        GridView right = (GridView)screen.getWidget(122001);
        int rightColumnCount = right.getColumnCount();
        String[] strArr = new String[] { GameText.messages[166], GameText.messages[171], GameText.messages[167] };
        for (i = 0; i < 3; i++) {
            right.setCell(new LabelItem(strArr[i], GameText.colorPalette[9], 0), i * rightColumnCount); }
    }

    /**
     * Mode 0 shows the player's value and mode 1 the value in slot 1; any other mode leaves the
     * header as it was.
     */
    public static void updateHeader(GameScreen screen, byte mode) {
        LabelItem title = (LabelItem)screen.getWidget(122142);
        if (mode == 0) {
            title.setItemCode(GameState.player.getAttrInt(3), 0, 1); }
        else if (mode == 1) {
            title.setItemCode(((IntValue)screen.getSlot(1)).value, 0, 0); }
    }

    /**
     * stats[0..4] are the stats and stats[5] the free points. Each stat row shows its value and
     * its change from baseStats, e.g. 12 against 15 shows "(-3)".
     */
    public final void refreshStats(GameScreen panel) {
        if (stats == null) {
            return; }
        GridView left = (GridView)panel.getWidget(122008);
        int columnCount = left.getColumnCount();
        int extraPoints = 0;
        for (int i = 0; i < 5; i++) {
            left.setCell(new LabelItem(new StringBuffer().append(stats[i]).append("").toString(), GameText.colorPalette[0], 0), i * columnCount + 1);
            int diff = stats[i] - baseStats[i];
            StringBuffer diffStr = UiUtil.appendString(null, "(");
            if (diff > 0) {
                UiUtil.appendString(diffStr, "+"); }
            UiUtil.appendLong(diffStr, diff);
            UiUtil.appendString(diffStr, ")");
            left.setCell(new LabelItem(diffStr.toString(), GameText.colorPalette[0], 0), i * columnCount + 2);
            if (diff < 0) {
                // Only reductions add to extraPoints. Raises are paid from the free points and
                // cost nothing.
                extraPoints += -diff; } }
        GridView right = (GridView)panel.getWidget(122001);
        right.setCell(new LabelItem(new StringBuffer().append(stats[5]).append("").toString(), GameText.colorPalette[0], 0), 1);
        right.setCell(new LabelItem(new StringBuffer().append(extraPoints).append("").toString(), GameText.colorPalette[0], 0), 3);
        // Slots 4 and 6 are read back later; confirmAllocation uses the cost in slot 6.
        panel.getSlot(4).set(extraPoints);
        // The cost is the unit price in slot 3 times the points taken back, capped by slot 5. For
        // example, 10 × 3 = 30 with a cap of 25 gives 25.
        int cost = panel.getSlot(3).get() * Math.abs(extraPoints);
        int maxCost = panel.getSlot(5).get();
        if (cost > maxCost) {
            cost = maxCost; }
        panel.getSlot(6).set(cost);
        Widget costLabel = new LabelItem(new StringBuffer().append(cost).append("").toString(), 0, 0);
        // The cost is shown in palette colour 2 when it exceeds player attribute 15.
        if (cost <= GameState.player.getAttrInt(15)) {
            costLabel.color = GameText.colorPalette[0]; }
        else {
            costLabel.color = GameText.colorPalette[2]; }
        right.setCell(costLabel, 5);
    }

    /**
     * Row index / 2 selects the stat, e.g. row 3 takes a point back from stat 1. Only list widget
     * 122010 reacts.
     */
    public final void allocatePoint(GameScreen screen, byte type) {
        if (stats == null) {
            return; }
        int winId = screen.leftAction;
        if (winId == 122010) {
            ScrollList2 list = (ScrollList2)screen.getWidget(122010);
            int index = list.getSelectedIndex();
            // Even rows add a point to the stat, odd rows take one back.
            int step = (index % 2 == 0) ? 1 : -1;
            // Adding needs a free point. Taking back needs the stat to be above 0.
            if (step == 1 && stats[5] <= 0) {
                return; }
            if (step == -1 && stats[index / 2] <= 0) {
                return; }
            // For a nonzero type, the stat can never fall below attribute 4 of the monster whose
            // id is in slot 2. At that floor only raising is allowed.
            if (type != 0) {
                Unit pet = GameState.findMonsterById(screen.getSlot(2).get());
                if (stats[index / 2] > ((Monster)pet).getAttrShort(4) || (stats[index / 2] == ((Monster)pet).getAttrShort(4) && step == 1)) {
                    stats[index / 2] += step;
                    stats[5] -= step; } }
            else {
                stats[index / 2] += step;
                stats[5] -= step; }
            // The grid is redrawn after every press, even when nothing changed.
            refreshStats(screen); }
    }

    public final void sendStatsPacket(GameScreen screen) {
        // Slot 0 picks the packet form: sub-command 2 with the six values alone, or sub-command 6
        // led by the id in slot 2. The six values are always sent in index order.
        if (((BoolValue)screen.getSlot(0)).value) {
            DataReader.beginPacket();
            DataReader.send(2403, new ByteValue((byte)2), new ShortValue(stats[0]), new ShortValue(stats[1]), new ShortValue(stats[2]), new ShortValue(stats[3]), new ShortValue(stats[4]), new ShortValue(stats[5])); }
        else {
            DataReader.beginPacket();
            DataReader.send(2403, new ByteValue((byte)6), (IntValue)screen.getSlot(2), new ShortValue(stats[0]), new ShortValue(stats[1]), new ShortValue(stats[2]), new ShortValue(stats[3]), new ShortValue(stats[4]), new ShortValue(stats[5])); }
    }

    /**
     * stats[5] is compared as well. A notice is shown only when nothing changed.
     */
    public final boolean isStatsUnchanged() {
        boolean unchanged = true;
        for (int i = 0; i < stats.length; i++) {
            if (stats[i] != baseStats[i]) {
                unchanged = false;
                break; } }
        if (unchanged) {
            ScreenStack.getInstance().showDialog("", GameText.moduleLabels[111], 96, 0, (Screen.width >> 1) - 40, 0L); }
        return unchanged;
    }

    /**
     * Relies on refreshStats having stored the cost in slot 6. Both branches open the same menu
     * key with this screen attached, and only the text differs by whether a cost is shown.
     */
    public final void confirmAllocation(GameScreen screen) {
        if (isStatsUnchanged()) {
            return; }
        int cost = screen.getSlot(6).get();
        if (cost == 0) {
            ScreenStack stack = ScreenStack.getInstance();
            String title = GameText.moduleLabels[112];
            ScreenStack.getInstance();
            stack.showMenu(title, "", ScreenStack.toKey(122) + 2, -1, false, screen, null); }
        else {
            StringBuffer msg = UiUtil.appendString(null, GameText.moduleLabels[109]);
            UiUtil.appendLong(msg, cost);
            UiUtil.appendString(msg, GameText.moduleLabels[110]);
            ScreenStack stack = ScreenStack.getInstance();
            String text = msg.toString();
            ScreenStack.getInstance();
            stack.showMenu(text, "", ScreenStack.toKey(122) + 2, -1, false, screen, null); }
    }

}
