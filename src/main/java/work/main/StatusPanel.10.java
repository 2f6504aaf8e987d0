package work.main;

import app.ui.ByteValue;
import app.ui.IdHolder;
import app.ui.IntValue;
import app.ui.ShortValue;
import app.ui.UiUtil;
import app.ui.Value;
import app.sprite.Sprite;

import java.util.Vector;

import work.entity.GameState;
import work.entity.Monster;
import work.entity.PhoneRecord;
import work.constants.GameText;
import work.ui.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList;
import work.widget.ScrollList2;
import work.widget.TextField2;

public final class StatusPanel {

    /**
     * Static, so shared by every StatusPanel. When nonzero, it trims the option sets and shows
     * widget 7018 on open.
     */
    public static byte marchMode = 0;


    public int selectedIndex2 = -1;
    public int level = 1;
    public byte mode2;
    public BattlePanel controller;
    public DuelPanel chooser;
    private int columnCount = 1;
    public static Sprite sharedSprite;
    private int scrollOffset;
    public Vector bagItems;
    public Vector pending;
    public Vector entries4;
    public Vector entries6;
    public Vector queue2;
    public Vector abortList;
    public Vector acceptList;
    public Vector entryList;
    public Vector agentList;
    public Value[] addressArray;
    public DialogManager inputState;

    public void showDetail(GameScreen screen) {
        // Returns early when list 11002 is absent, so the later casts and calls on it never see
        // null.
        if (screen.getWidget(11002) == null) {
            return;
        }
        ScrollList scrollList = (ScrollList) screen.getWidget(11002);

        scrollList.clear();

        boolean useList = false;

        if (mode2 == 1) {
            useList = true;
        }

        String[] info = null;
        PhoneRecord slot = null;

        // An entry under the cursor puts the panel in list mode. A place record is looked up only
        // when there is no such entry. Mode 1 uses list mode even without one.
        if (null != selectedEntry(11001, screen)) {
            info = selectedEntry(11001, screen);
            useList = true;
        } else {
            slot = findItem(11001, screen);
        }

        String title = "";
        int attack = 0;
        int magicDefense = 0;
        int maxHp = 0;
        int maxMp = 0;
        int itemRank = 0;

        // Mode 2 shows a fixed three-row summary, sizes list 11002 to its rows and returns early,
        // so contentHeight is not updated here.
        if (mode2 == 2) {
            PhoneRecord place = GameState.findPlace(selectedIndex2);
            StringBuffer strBuffer;

            strBuffer = UiUtil.appendString(null, "*9" + GameText.actionLabels[3] + "：");


            if (place != null) {
                UiUtil.appendString(strBuffer, place.label);
            }

            ((ScrollList) screen.getWidget(11002)).addItem(strBuffer.toString(), false);

            strBuffer = UiUtil.appendString(null, GameText.messages[6]);
            if (slot != null) {
                UiUtil.appendString(strBuffer, UiUtil.getRankMark((long) slot.mapY));
                UiUtil.appendString(strBuffer, slot.label);
            }
            ((ScrollList) screen.getWidget(11002)).addItem(strBuffer.toString(), false);

            strBuffer = UiUtil.appendString(null, "*9" + GameText.messages[118] + "：");
            if (slot != null) {
                UiUtil.appendInt(strBuffer, UiUtil.randomInt(slot.flags));
            }
            ((ScrollList) screen.getWidget(11002)).addItem(strBuffer.toString(), false);
            screen.getWidget(11002).setSize(0, ((ScrollList) screen.getWidget(11002)).getTotalHeight());

            return;
        }


        if (useList == false) {
            if (slot != null) {
                title = slot.label;
                // Attack stays 0 unless flags exceeds 10. It is built from two separate randomInt
                // calls: if both return 5, attack is (40 + 5) * 5 = 225.
                if (slot.flags > 10) {
                    attack = (40 + UiUtil.randomInt(slot.flags)) * UiUtil.randomInt(slot.flags);
                }
                magicDefense = UiUtil.randomInt(slot.flags);
            }

            maxHp = ((IntValue) GameState.player.units.elementAt(15)).value;
            maxMp = ((IntValue) GameState.player.units.elementAt(17)).value;

        } else {
            if (info != null) {
                maxHp = Integer.parseInt(info[7]);
                maxMp = Integer.parseInt(info[9]);
                title = info[2];
                magicDefense = Integer.parseInt(info[3]);
                itemRank = Integer.parseInt(info[1]);
            }
        }

        StringBuffer strBuffer;

        strBuffer = UiUtil.appendString(null,
                "*9" + GameText.messages[35]);
        // The "*2" prefix is added only when the computed attack exceeds maxHp.
        if (attack > maxHp) {
            UiUtil.appendString(strBuffer, "*2");
        }
        UiUtil.appendInt(strBuffer, maxHp);
        // In list mode this row is built but not added; maxHp still serves as the denominator of
        // the info[6] row further down.
        if (!useList) {
            ((ScrollList) screen.getWidget(11002)).addItem(strBuffer.toString(), false);
        }

        strBuffer = UiUtil.appendString(null, GameText.messages[6]);
        UiUtil.appendString(strBuffer, UiUtil.getRankMark((long) itemRank));
        if (slot != null) {
            String rank;

            // A magicDefense above 40 replaces the rank mark with "*2".
            if (magicDefense > 40) {
                rank = "*2";
            } else {
                rank = UiUtil.getRankMark((long) slot.mapY);
            }
            UiUtil.appendString(strBuffer, rank);
        }
        UiUtil.appendString(strBuffer, title);
        ((ScrollList) screen.getWidget(11002)).addItem(strBuffer.toString(), false);

        strBuffer = UiUtil.appendString(null,
                "*9" + GameText.messages[118] + "：");
        if (slot != null) {
            String rank;

            if (magicDefense > 40) {
                rank = "*2";
            } else {
                rank = "*0";
            }
            UiUtil.appendString(strBuffer, rank);
        }

        if (magicDefense != 0) {
            UiUtil.appendInt(strBuffer, magicDefense);
        }

        // The page is reset before the search. Only the first place whose mapY equals itemRank is
        // opened, because of the break.
        DuelPanel.getInstance().setPage(0);

        for (int i = 0; i < GameState.places.size(); i++) {
            PhoneRecord candidate = (PhoneRecord) GameState.places.elementAt(i);
            if (candidate.mapY == itemRank) {
                openDialog(11001, screen, candidate);

                break;
            }
        }
        if (useList != false) {
            strBuffer = UiUtil.appendString(null, "*9"
                    + GameText.messages[486] + ":");
            if (info != null) {
                // The info fields are parsed with Integer.parseInt, so a non-numeric field throws
                // NumberFormatException. info[4] is prefixed with "*2" only when it exceeds
                // info[5].
                if (Integer.parseInt(info[4]) > Integer.parseInt(info[5])) {
                    UiUtil.appendString(strBuffer, "*2");
                }

                UiUtil.appendString(strBuffer, info[4]);
                UiUtil.appendString(strBuffer, "/");
                UiUtil.appendString(strBuffer, info[5]);
            }

            ((ScrollList) screen.getWidget(11002)).addItem(strBuffer.toString(), false);

            strBuffer = UiUtil.appendString(null, GameText.messages[123]);
            if (info != null) {
                UiUtil.appendString(strBuffer, info[6]);
                UiUtil.appendString(strBuffer, "/");
                UiUtil.appendInt(strBuffer, maxHp);
                ((ScrollList) screen.getWidget(11002)).addItem(strBuffer.toString(), false);
            } else {
                ((ScrollList) screen.getWidget(11002)).addItem(strBuffer.toString(), false);
            }

            strBuffer = UiUtil.appendString(null, GameText.messages[124]
                        + "：*0");
            if (info != null) {
                UiUtil.appendString(strBuffer, info[8]);
                UiUtil.appendString(strBuffer, "/");
                UiUtil.appendInt(strBuffer, maxMp);
                ((ScrollList) screen.getWidget(11002)).addItem(strBuffer.toString(), false);
            } else {
                ((ScrollList) screen.getWidget(11002)).addItem(strBuffer.toString(), false);
            }

        } else {
            strBuffer = UiUtil.appendString(null,
                    "*9" + GameText.messages[487] + "：");
            if (attack != 0) {
                UiUtil.appendInt(strBuffer, attack);
            }

            ((ScrollList) screen.getWidget(11002)).addItem(strBuffer
                    .toString(), false);
        }



        // Content height runs to the bottom of list 11002, less 18.
        screen.contentHeight = screen.getWidget(11002).posY + screen.getWidget(11002).height - 18;
    }

    /**
     * Returns null when entries6 is empty, the cursor is at or past its end, or the grid cell
     * under the cursor is empty.
     */
    private String[] selectedEntry(int widgetId, GameScreen screen)
    {
        int i = 0;
        int j = 0;
        if ((i = entries6.size()) <= 0)
            return null;

        j = ((GridView) screen.getWidget(11001)).getCursor();

        if (j >= i)
            return null;

        if (((GridView) screen.getWidget(11001)).getCell(j) != null)
            return (String[]) entries6.elementAt(j);
        return null;
    }

    public void buildList(int widgetId, GameScreen screen) {
        int count = 0;
        if ((count = entries6.size()) <= 0)
            return;
        if (mode2 == 1) {

            ((GridView) screen.getWidget(11001)).clearCells();

            PhoneRecord slot = null;
            int j = 0; // 索引
            // j advances only for ids that findPlace resolves, so cells stay contiguous with no
            // gaps for unknown ids.
            for (int i = 0; i < count; i++) {
                String[] strArray = (String[]) entries6.elementAt(i);
                slot = GameState.findPlace(Integer.parseInt(strArray[0]));

                if (slot != null) {
                    LabelItem labelItem = new LabelItem("", 0, 0);
                    labelItem.setItem(slot);

                    ((GridView) screen.getWidget(11001)).setCell(labelItem, j);

                    j ++;
                }
            }

            showDetail(screen);
        }
    }
    private PhoneRecord findItem(int widgetId, GameScreen screen) {
        PhoneRecord slot = null;
        // 索引
        int j = 0;
        int k = ((GridView) screen.getWidget(11001)).getCursor();
        int i = GameState.places.size();

        int count = 0;
        // Each branch counts only records that pass its filter, so cursor position k maps to the
        // k-th passing record. These filters and their order must stay in step with the code that
        // fills grid 11001 (fillList/buildList), or the cursor selects the wrong record.
        switch (mode2) {
            case 1:
                for (int k1 = 0; k1 < i; k1++) {
                    PhoneRecord phoneRecord2 = (PhoneRecord) GameState.places
                            .elementAt(k1);
                    if (phoneRecord2.sheetY != 0) {
                        continue;
                    }

                    if (PhoneRecord.married(110, phoneRecord2.mapY) == false
                            && !PhoneRecord.married(100, phoneRecord2.mapY)) {
                        continue;
                    }

                    if (k == j) {
                        return phoneRecord2;
                    }

                    j ++;
                }

                break;

            case 2:
                count = pending.size();
                for (int k1 = 0; k1 < count; k1++) {
                    PhoneRecord phoneRecord2 = (PhoneRecord) pending
                            .elementAt(k1);
                    if (phoneRecord2.sheetY != 0) {
                        continue;
                    }

                    if (k == j) {
                        return phoneRecord2;
                    }

                    j ++;
                }

                break;

            default:
                for (int i1 = 0; i1 < i; i1++) {
                    slot = (PhoneRecord) GameState.places.elementAt(i1);
                    if (StatusPanel.isInKindRange(slot.tileX, 1) && slot.sheetY == 0) {
                        if (PhoneRecord.married(110, slot.mapY) || PhoneRecord.married(100, slot.mapY)) {
                            if (k == j) {
                                return slot;
                            }
                            j ++;
                        }
                    }
                }
                break;
        }

        return null;
    }

    public void fillList(int widgetId, GameScreen screen) {
        PhoneRecord slot = null;
        LabelItem labelItem = null;
        // 索引
        int j = 0;

        ((GridView) screen.getWidget(11001)).clearCells();

        switch (mode2) {
            case 0:
            // Modes 0 and 3 list the same records. Case 2 falls through to default, which only
            // breaks, so other modes leave the grid cleared.
            case 3:
                int k = GameState.places.size();
                for (int i = 0; i < k; i++) {
                    slot = (PhoneRecord) GameState.places.elementAt(i);

                    if (StatusPanel.isInKindRange(slot.tileX, 1) && slot.sheetY == 0) {
                        if (PhoneRecord.married(110, slot.mapY) || PhoneRecord.married(100, slot.mapY)) {

                            labelItem = new LabelItem("", 0, 0);
                            labelItem.setItem(slot);
                            ((GridView) screen.getWidget(11001)).setCell(labelItem, j);

                            j ++;
                        }
                    }
                }

                return;

            case 2:
                k = pending.size();
                for (int i = 0; i < k; i++) {
                    slot = (PhoneRecord) pending.elementAt(i);
                    if (slot.sheetY != 0) {
                        continue;
                    }

                    labelItem = new LabelItem("", 0, 0);

                    labelItem.setItem(slot);
                    ((GridView) screen.getWidget(11001)).setCell(labelItem, j);

                    j ++;
                }
            default:
                break;

        }
    }

    public void onCommand(GameScreen screen) {
        int seed = 0;
        // The waiting state is switched on first. Branches that open a dialog or menu locally
        // switch it off again, while request branches leave it on.
        Screen.setWaiting(true, false);

        String s = DialogManager.getSelectedText(10);
        DuelPanel.getInstance().setPage(screen.id / 1000);

        if (screen.currentId == 7001) {
            PhoneRecord slot = findSlotByIndex(screen);

            if (GameText.actionLabels[2].equals(s)) {
                DataReader.getInstance();
                DataReader.request(1032, new ByteValue((byte) 2), new IntValue(slot.mapY));
                screen.setCurrentId(7001);
            }else if (GameText.actionLabels[9].equals(s))
            {
                Screen.setWaiting(false, false);

                ScreenStack screenHelper = ScreenStack.getInstance();

                String s1 = GameText.actionLabels[9]+"*2"+slot.label+"*0"+GameText.messages[43];
                String s2 = GameText.messages[368];
                GameScreen s4 = null;

                // The text field in the opened menu is limited to 3 characters and starts at "1".
                s4 = screenHelper.showMenu(s1, s2, ScreenStack.getInstance().toKey(7) + 1, ScreenStack.getInstance().toKey(7) + 101, true, screen, null);
                ((TextField2)s4.getWidget(1003)).setMaxLength(3);
                ((TextField2)s4.getWidget(1003)).setText("1");

            }
        } else {
            PhoneRecord phoneRecord = controller.getSelected(screen, entries4, 7004, 0,
                    true, false);

            if (GameText.actionLabels[2].equals(s)) {
                DataReader.getInstance();
                DataReader.request(1032, new ByteValue((byte) 1), new IntValue(phoneRecord.uid));
                screen.setCurrentId(7004);
            }
            else if (GameText.actionLabels[10].equals(s)) {
                Screen.setWaiting(false, false);

                // Own seed values of 1, 2 and 4 or more get message 365, and exactly 3 gets
                // message 637. Either way the menu stays on 7004 and no price menu opens.
                if (phoneRecord.seed >= 1 && phoneRecord.seed != 3) {
                    ScreenStack.getInstance().showDialog("",
                            GameText.messages[365], 96, 0,
                            (Screen.height >> 1) - 40, 0L);
                    screen.setCurrentId(7004);
                } else if (phoneRecord.seed == 3) {
                    ScreenStack.getInstance().showDialog("",
                            GameText.messages[637], 96, 0,
                            (Screen.height >> 1) - 40, 0L);
                    screen.setCurrentId(7004);
                } else {
                    // Only a record whose own seed is 0 or less reaches this price calculation.
                    // Example: timeStamp 100 gives 50; with unit 21 at 1 it gives (1300 + 5) / 10
                    // / 2 = 65.
                    seed = phoneRecord.timeStamp / 2;

                    if (((ByteValue) GameState.player.units.elementAt(21)).value == 1) {
                            seed = ((phoneRecord.timeStamp *13) + 5)/10 /2;
                    }
                    if ((phoneRecord.sheetX & 0x80) != 0) {
                        seed = seed *phoneRecord.width;
                    } else {
                        // Multiplying before dividing keeps precision. Example: seed 65, width 3,
                        // height 4 gives 195 / 4 = 48. With bit 0x80 of sheetX set, height is
                        // ignored and the result is just seed * width.
                        seed = phoneRecord.width * seed / phoneRecord.height;
                    }

                    // The shown price is clamped to at least 1, so a zero or negative result still
                    // offers a cost of 1.
                    if (seed <= 0) {
                        seed = 1;
                    }

                    String s1 = GameText.messages[409]+"*2"+phoneRecord.label+"*0"+GameText.messages[43];
                    String s2 = GameText.messages[410]+":"+seed;

                    ScreenStack.getInstance().showMenu(s1, s2, ScreenStack.getInstance().toKey(7) + 2, ScreenStack.getInstance().toKey(7) + 102, false, screen, null);
                }
            }else if (GameText.actionLabels[3].equals(s) || GameText.attributeLabels[36].substring(2, 4).equals(s))
            {
                handleResponse(s, screen);
                // The focus goes back to 7004 only when list 7016 is not shown after handling.
                if (!((ScrollList2)screen.getWidget(7016)).isShown())
                    screen.setCurrentId(7004);
            }
            else if (GameText.actionLabels[5].equals(s))
            {
                handleResponse(s, screen);
                screen.setCurrentId(7004);
            }
            else if (GameText.actionLabels[17].equals(s))
            {
                // level keeps the uid of the record sent with request 1009.
                level = phoneRecord.uid;
                DataReader.getInstance();
                DataReader.request(1009, new ShortValue((short)73), new IntValue(phoneRecord.uid));

            }

        }
    }

    /**
     * The option strings offered here are the texts onCommand compares against, so the two must
     * change together.
     */
    private void sendOptions(GameScreen screen) {
        String[] options = null;
        PhoneRecord phoneRecord;
        if (screen.focusedWidget.id == 7001) {
            options = new String[] { GameText.actionLabels[2],
                                      GameText.actionLabels[9] };
        } else if (screen.focusedWidget.id == 7004) {

            phoneRecord = controller.getSelected(screen, entries4, 7004, 0, true, false);
            int i = phoneRecord.mapY;

            // Records matching 100 or 110 but not 50 get the standard set, and records matching 50
            // get a slice of moduleLabels[133]. A nonzero marchMode always drops the last option
            // of each set.
            if ((PhoneRecord.married(100, i) || PhoneRecord.married(110, i)) && !PhoneRecord.married(50, i)) {
                if (marchMode > 0) {
                    options = new String[] {
                            GameText.actionLabels[2],
                            GameText.actionLabels[3],
                            GameText.actionLabels[5]
                            };
                } else {
                    options = new String[] {
                            GameText.actionLabels[2],
                            GameText.actionLabels[3],
                            GameText.actionLabels[5],
                            GameText.actionLabels[10] };
                }
            }

            else if (PhoneRecord.married(50, i))
            {
                if (StatusPanel.marchMode > 0) {
                    options = new String[] { GameText.actionLabels[2],
                            GameText.moduleLabels[133].substring(0, 2),
                            GameText.actionLabels[5] };
                } else {
                    options = new String[] { GameText.actionLabels[2],
                            GameText.moduleLabels[133].substring(0, 2),
                            GameText.actionLabels[4], GameText.actionLabels[5] };
                }
            }
            else {
                if (StatusPanel.marchMode > 0) {
                    options = new String[] { GameText.actionLabels[2],
                            GameText.actionLabels[3], GameText.actionLabels[5] };
                } else {
                    options = new String[] { GameText.actionLabels[2],
                            GameText.actionLabels[3], GameText.actionLabels[5],
                            GameText.actionLabels[10] };
                }
            }
        }

        if (options != null) {
            DialogManager.showOptions(-1, -1, 1, 0, 0, options, 67108864, screen);
        }

        DuelPanel.getInstance().setPage(screen.id / 1000);
    }

    public void onSelect(GameScreen screen) {
        int cmdId = -1;
        ScrollList2 scrollList2;
        if (null != screen.focusedWidget) {
            cmdId = screen.focusedWidget.id;
        }

        if (cmdId == 7031) {
            // The offset moves in steps of 2 while below bagItems.size() / 9 - 1. Example: 45
            // items give a limit of 4, so the offset goes 0, 2, 4 and stops.
            if (scrollOffset < bagItems.size() / 9 - 1) {
                scrollOffset = scrollOffset + 2;

                BattlePanel.reset(screen, false);
                layoutSlots(screen);
            }

            return;
        }

        if (cmdId == 7003) {
            // The offset starts at 0 and moves by 2, so it stays even and never goes below 0.
            if (scrollOffset > 0) {
                scrollOffset = scrollOffset - 2;
                BattlePanel.reset(screen, false);
                layoutSlots(screen);
            }

            return;
        }

        if (cmdId == 7001) {
            PhoneRecord slot = findSlotByIndex(screen);
            if (slot != null)
            {
                sendOptions(screen);
            }

            return;
        } else if (cmdId == 7004) {
            PhoneRecord phoneRecord2 = controller.getSelected(screen, entries4, 7004, 0,
                    true, false);
            if (phoneRecord2 != null) {
                sendOptions(screen);
            }

            return;
        } else if (cmdId == 7016) {

            // A non-empty monster list advances the counter in slot 0 and moves on to 7017. An
            // empty one hides the lists and resets slot 0 to a fresh 0.
            if (GameState.monsterList.size() != 0)
            {
                ((IntValue)screen.getSlot(0)).value++;
                screen.showWidget(7017, true);
                screen.showWidget(7015, false);
                screen.getWidget(7017).setStyle(67108992, true);

            }else
            {
                screen.hideWidget(7016);
                screen.hideWidget(7015);
                screen.setSlot(0, new IntValue(0));
            }
        }

        else if (cmdId == 7017) {
            scrollList2 = (ScrollList2) screen.getWidget(7017);


            int data = 0;

            if (scrollList2.getSelectedIndex() == 0)
            {
                ((IntValue)screen.getSlot(0)).value++;
            }
            if (GameState.monsterList != null) {
                data = GameState.monsterList.size();
                if (data > 0) {
                    // ids follows monsterList order and is indexed by the selection in list 7016,
                    // so that list's rows are taken to line up with monsterList.
                    int ids[] = new int[data];
                    Monster monster;

                    for (int i=0; i<data; i++){
                        monster = (Monster) GameState.monsterList.elementAt(i);

                        ids[i] = monster.getStat(0);
                    }

                    sendToTarget(scrollList2.getSelectedItem(), ((GridView) screen.getWidget(7004)).getCursor(), new IdHolder(ids[((ScrollList2) screen.getWidget(7016)).getSelectedIndex()]), screen);

                    screen.hideWidget(7016);
                    screen.hideWidget(7015);
                    screen.hideWidget(7017);
                    screen.setCurrentId(7004);
                }
            }
        }
    }

    public void open(GameScreen screen) {
        if (screen == null) {
            return;
        }

        // Opening always starts from the top of the bag and from focus 7001 with no item shown.
        scrollOffset = 0;

        screen.setCurrentId(7001);
        drawItemInfo((PhoneRecord) null, screen);

        screen.setTitle(titleFor(marchMode)+GameText.moduleLabels[0], GameText.actionLabels[0], GameText.actionLabels[1]);
        // In march mode, widget 7018 is shown and moving left from 7001 leads to it.
        if (marchMode != 0)
        {
            screen.showWidget(7018, true);
            screen.showWidget(7019, false);
            screen.showWidget(7020, false);
            screen.showWidget(7021, false);
            screen.getWidget(7001).leftAction = 7018;
        }

        controller.fillList(screen, 7004, 0, false);
    }

    /**
     * Case 3 falls into default, which only breaks. An unknown kind returns "", so the title is
     * just moduleLabels[0].
     */
    public static String titleFor(int kind) {
        String title = "";
        switch (kind) {
        case 1:
            title = GameText.messages[613];
            break;
        case 2:
            title = GameText.messages[343];
            break;
        case 3:
            title = GameText.messages[476];
        default:
            break;
        }
        return title;
    }

    public void dispatch(GameScreen screen) {


        PhoneRecord slot = null;

        if (screen == null || screen.getWidget(7001) == null) {
            return;
        }

        // The page is set before any branch. Ids not listed in the switch do nothing more.
        chooser.setPage(screen.id / 1000);

        switch(screen.currentId)
        {
        case 7018:
        case 7019:
        case 7020:
        case 7021:
                layoutSlots(screen);
                return;

        case 7029:
                controller.fillList(screen, 7004, 0, false);
                return;

        case 7001:
        case 7004:
            if (screen.currentId == 7001)
                slot = findSlotByIndex(screen);
            else
            {
                slot = controller.getSelected(screen, entries4, 7004, 0, true, false);
            }
            drawItemInfo(slot, screen);
        }

    }
}
