package work.main;

import app.ui.ByteValue;
import app.ui.IntValue;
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
import work.widget.OptionList;
import work.widget.ScreenStack;
import work.widget.ScrollList;
import work.widget.Widget;

public final class StatusPanel {
    public Vector bagItems;
    public Vector mappings;
    public MenuScreen chooser;
    public PetMenuScreen controller;
    public PhoneRecord[] slots;
    public Vector historyList;
    public Vector indexList;
    public Vector cache = null;
    private long lastTick;
    private int scrollOffset;
    public Vector slotList;
    public Vector agentList;
    public Vector pending;
    public Vector alertList;
    public Vector extraList;
    public int phase;
    public Vector textLines;
    public Vector optionRows;
    public Vector amountList;
    public Vector entries;
    private Value[] values;
    public GameController inputState;
    public Vector actions;
    /**
     * Static, so it is shared by every panel. drawItemInfo reads it to pick units and labels for
     * values 0 to 3.
     */
    public static byte marchMode = 0;
    public Vector secondaryItems;

    public final void drawItemInfo(PhoneRecord slot, GameScreen scr) {
        if (scr.getWidget(7002) == null) {
            return;
        }
        String unitName = "";
        String sumLabel = "";
        int sumValue = 0;
        // A marchMode outside 0 to 3 leaves both labels empty and the sum at 0.
        switch (marchMode) {
            case 0:
                unitName = GameText.messages[120];
                sumLabel = GameText.messages[525] + GameText.messages[120];
                sumValue = ((IntValue) GameState.player.units.elementAt(15)).value;
                break;
            case 1:
                unitName = GameText.messages[613];
                sumLabel = GameText.messages[525] + GameText.messages[613];
                sumValue = ((IntValue) GameState.player.units.elementAt(17)).value;
                break;
            case 2:
                unitName = GameText.messages[343];
                sumLabel = GameText.messages[525] + GameText.messages[343];
                sumValue = scr.getSlot(1).getValue();
                break;
            case 3:
                unitName = GameText.messages[476];
                sumLabel = GameText.messages[525] + GameText.messages[476];
                sumValue = scr.getSlot(1).getValue();
                break;
        }
        int screenId = scr.id;
        // Slot details appear only on screens 7004 and 7001. The weight is still computed for any
        // non-null slot.
        boolean hasSlot = slot != null && (screenId == 7004 || screenId == 7001);
        int weight = 0;
        if (slot != null) {
            weight = slot.timeStamp;
            if (marchMode == 0) {
                if (screenId == 7004) {
                    if ((slot.sheetX & 0x80) != 0) {
                        // Halving happens before the multiply, in integer math: timeStamp 9, width
                        // 3, height 2 gives 9/2=4, 4*3=12, 12/2=6. A height of 0 with bit 0x80
                        // clear throws ArithmeticException.
                        weight = slot.timeStamp / 2 * slot.width;
                    } else {
                        weight = slot.timeStamp / 2 * slot.width / slot.height;
                    }
                }
                // Only mode 0 clamps to at least 1; other modes show timeStamp as is.
                if (weight <= 0) {
                    weight = 1;
                }
            }
        }
        ScrollList panel;
        (panel = (ScrollList) scr.getWidget(7002)).clear();

        StringBuffer b = UiUtil.appendString(null, GameText.messages[6]);
        if (hasSlot) {
            UiUtil.appendString(b, UiUtil.getRankMark((long) slot.mapY));
            UiUtil.appendString(b, slot.label);
        }
        panel.addItem(b.toString(), false);


        b = UiUtil.appendString(null, "*9" + GameText.messages[411]);
        UiUtil.appendString(b, "：*0");
        if (hasSlot) {
            // In modes 1 to 3 on screen 7004 the weight is not shown and 0 is printed instead.
            if (marchMode == 0 || screenId != 7004) {
                UiUtil.appendInt(b, weight);
            } else {
                UiUtil.appendLong(b, 0L);
            }
            UiUtil.appendString(b, " " + unitName);
        }
        panel.addItem(b.toString(), false);

        if (marchMode == 0) {
            b = UiUtil.appendString(null, "*9" + GameText.messages[412] + "：*0");
            if (hasSlot) {
                int factor = 0;
                int div = 1;
                if (screenId == 7001) {
                    factor = 7;
                } else if (screenId == 7004) {
                    factor = 13;
                    div = 2;
                }
                // Screens other than 7001 and 7004 get a factor of 0, so the line shows the label
                // with no value or unit.
                if (factor > 0) {
                    if ((slot.sheetX & 0x80) != 0) {
                        // Adding 5 before dividing by 10 rounds to the nearest whole. Screen 7001,
                        // timeStamp 10: (70+5)/10 = 7, times width. Screen 7004, timeStamp 10:
                        // (130+5)/10 = 13, /2 = 6, times width.
                        UiUtil.appendInt(b, ((slot.timeStamp * factor + 5) / 10 / div) * slot.width);
                    } else {
                        UiUtil.appendInt(b, ((slot.timeStamp * factor + 5) / 10 / div) * slot.width / slot.height);
                    }
                    UiUtil.appendString(b, " " + unitName);
                }
            }
            panel.addItem(b.toString(), false);
        }


        b = UiUtil.appendString(null, "*9" + sumLabel);
        UiUtil.appendString(b, "：*0");
        UiUtil.appendInt(b, sumValue);
        panel.addItem(b.toString(), false);

        if (screenId == 7001) {
            openDialog(7001, scr, slot);
        } else if (screenId == 7004) {
            openDialog(7004, scr, slot);
        }
        // The delta must be taken before setSize changes the panel height. Widgets 7029 and 7004
        // then move down by exactly the panel's growth.
        int delta = panel.getTotalHeight() - panel.height;
        panel.setSize(0, panel.getTotalHeight());
        scr.getWidget(7029).posY += delta;
        scr.getWidget(7004).posY += delta;
        // The content ends 10 pixels above the bottom of widget 7004.
        scr.contentHeight = scr.getWidget(7004).posY + scr.getWidget(7004).height - 10;
    }

    public final PhoneRecord findSlotByIndex(GameScreen scr) {
        if (bagItems == null) {
            return null;
        }
        int count = bagItems.size();
        if (scr.getWidget(7001) != null) {
            int idx = ((GridView) scr.getWidget(7001)).getCursor();
            for (int i = 0; i < count; i++) {
                PhoneRecord s;
                // A grid position maps to tileX as cursor + scrollOffset*9. The first record with
                // that tileX wins.
                if ((s = (PhoneRecord) bagItems.elementAt(i)).tileX == idx + scrollOffset * 9) {
                    return s;
                }
            }
        }
        return null;
    }

    public final void layoutSlots(GameScreen scr) {
        int screenId = scr.id;
        if (marchMode > 0
                && (screenId == 7018 || screenId == 7019 || screenId == 7020 || screenId == 7021)) {
            Vector[] lists = getItemLists(0, screenId);
            bagItems = lists[0];
            secondaryItems = lists[1];
        }
        GridView grid;
        (grid = (GridView) scr.getWidget(7001)).clearCells();
        if (bagItems == null) {
            return;
        }
        int count;
        // More than 18 items switches navigation: right from the grid and left from 7029 go to
        // 7003. Otherwise the grid and 7029 point at each other.
        if ((count = bagItems.size()) > 18) {

            if (!scr.getWidget(7003).isLocked()) {
                scr.showWidget(7003, false);
                scr.showWidget(7031, false);
            }
            scr.getWidget(7001).rightAction = 7003;
            scr.getWidget(7029).leftAction = 7003;
        } else {
            if (scr.getWidget(7003).isLocked()) {
                scr.hideWidget(7003);
                scr.hideWidget(7031);
            }
            grid.rightAction = 7029;
            scr.getWidget(7029).leftAction = 7001;
        }
        grid.resetCursor();
        // The info panel is filled from the first item before the cells are placed. It is skipped
        // when the screen id is 7003 or 7031.
        if (screenId != 7003 && screenId != 7031 && bagItems.size() > 0) {
            drawItemInfo((PhoneRecord) bagItems.elementAt(0), scr);
        }

        int col = 0;
        for (int i = 0; i < count; i++) {
            PhoneRecord s;
            // Only records at or past the window start are placed, and at most 18 of them. Each
            // goes at its tileX offset from the window start.
            if ((s = (PhoneRecord) bagItems.elementAt(i)).tileX >= scrollOffset * 9
                    && col < 18) {
                LabelItem li;
                (li = new LabelItem("", 0, 0)).setItem(s);
                grid.setCell(li, s.tileX - scrollOffset * 9);
                col++;
            }
        }
    }

    private static void layoutFooter(GameScreen scr) {
        ScrollList panel = (ScrollList) scr.getWidget(9003);
        Widget title = scr.getWidget(9002);
        // When the title is locked the panel sits 5 pixels below it. Either way the content ends
        // at the panel's bottom.
        if (title.isLocked()) {
            panel.setBounds(panel.posX, title.posY + title.height + 5, 0);
        }
        panel.setSize(0, panel.getTotalHeight());
        scr.contentHeight = panel.posY + panel.height;
    }

    public final void fillPanel(int id, String[] lines, GameScreen scr) {
        Sprite icon = PhoneRecord.buildFrame(id);
        LabelItem title = (LabelItem) scr.getWidget(9002);
        scr.showWidget(9002, false);
        // The icon and badge are set only when buildFrame returns a frame. Otherwise the title
        // keeps whatever icon it had.
        if (icon != null) {
            title.setIcon(icon);
            title.setCodeBadge(id);
        }
        // lines must hold at least one entry, because lines[0] is the title and the remaining
        // entries fill the panel.
        title.setText(lines[0]);
        title.color = UiUtil.unsignedShort(PhoneRecord.toUnsigned(id));

        ScrollList panel = (ScrollList) scr.getWidget(9003);
        panel.clear();
        for (int i = 1; i < lines.length; i++) {
            panel.addItem(lines[i], false);
        }
        layoutFooter(scr);
    }

    // Lines are stored as triples: kind, value, text.
    public final void addTextLine(int type, int priority, String text) {
        textLines.addElement(Integer.toString(type));
        textLines.addElement(Integer.toString(priority));
        textLines.addElement(text);
    }

    public final void rebuildTextLines(GameScreen scr) {
        ((OptionList) scr.getWidget(6006)).clearItems();
        scr.getWidget(6006).setStyle(32, true);
        int n = textLines.size() / 3;
        String headline = "";
        int altCmd = -1;
        int added = 0;
        boolean hasTitle = false;
        int optCount = 0;
        for (int k = 0; k < n; k++) {
            int kind = Integer.parseInt((String) textLines.elementAt(k * 3));
            if (kind == 3 || kind == 1) {
                optCount++;
            }
        }
        // Sized for the kind-3 options on the rule that exactly one kind-1 entry exists, since
        // kind 1 is counted too. With no kind-1 entry the last option write throws
        // ArrayIndexOutOfBoundsException, and with no kind-1 or kind-3 entries the size is -1 and
        // the allocation throws.
        String[] options = new String[optCount - 1];
        for (int k = 0; k < n; k++) {
            int q = Integer.parseInt((String) textLines.elementAt(k * 3));
            int r = Integer.parseInt((String) textLines.elementAt(k * 3 + 1));
            String txt = (String) textLines.elementAt(k * 3 + 2);
            // Kind 0 sets the headline, and a later kind-0 entry replaces an earlier one. Kind 2
            // only marks that a title is shown.
            if (q == 0) {
                headline = txt;
                continue;
            }
            if (q != 1) {
                if (q == 2) {
                    hasTitle = true;
                    continue;
                }
                if (q == 3) {
                    options[added++] = txt;
                    // Keeps mappings in step with options: the value of option i lands at the i-th
                    // appended position.
                    mappings.addElement(Integer.toString(r));
                }
            } else if (altCmd == -1) {
                altCmd = k;
            }
        }
        // The first kind-1 entry's value is appended after all option values, so it follows the
        // last option's mapping.
        if (altCmd != -1) {
            String target = (String) textLines.elementAt(altCmd * 3 + 1);
            mappings.addElement(target);
        }

        String[] titles = scr.titleTexts;
        Session.getInstance();
        titles[2] = Session.statusText;

        if (hasTitle) {
            scr.showWidget(6005, true);
            scr.getWidget(6006).leftAction = 6005;
        }
        ((ScrollList) scr.getWidget(6004)).clear();
        if (!headline.equals("")) {
            ((ScrollList) scr.getWidget(6004)).addItem(headline, false);
            ((ScrollList) scr.getWidget(6004)).reset2();
        }
        int total = ((ScrollList) scr.getWidget(6004)).getTotalHeight();
        scr.getWidget(6004).setSize(0, total);
        // The option list is sized as one cell per option plus 12.
        scr.getWidget(6006).setSize(0, ((OptionList) scr.getWidget(6006)).cellHeight * options.length + 12);
        ((OptionList) scr.getWidget(6006)).setItems(options);
        // Widgets stack with 2-pixel gaps: 6004, then 6005 if locked, then 6006.
        if (scr.getWidget(6005).isLocked()) {
            scr.getWidget(6005).setPosition(scr.getWidget(6005).posX, scr.getWidget(6004).posY + scr.getWidget(6004).height + 2);
            scr.getWidget(6006).setPosition(scr.getWidget(6006).posX, scr.getWidget(6005).posY + scr.getWidget(6005).height + 2);
        } else {
            scr.getWidget(6006).setPosition(scr.getWidget(6006).posX, scr.getWidget(6004).posY + scr.getWidget(6004).height + 2);
        }
        scr.contentHeight = scr.getWidget(6006).posY + scr.getWidget(6006).height;
    }

    /**
     * Appends without checking for an existing record with the same map id.
     */
    public final PhoneRecord addSlot(int mapId, int mapY, int zoneNumber) {
        PhoneRecord s;
        historyList.addElement(s = new PhoneRecord(mapId, mapY, zoneNumber));
        return s;
    }

    /**
     * Removes only the first record whose mapX matches. Duplicates added through addSlot remain.
     */
    private void removeSlot(int mapId) {
        int count = historyList.size();
        for (int i = 0; i < count; i++) {
            PhoneRecord s;
            if ((s = (PhoneRecord) historyList.elementAt(i)).mapX == mapId) {
                historyList.removeElementAt(i);
                return;
            }
        }
    }

    public final PhoneRecord findSlot(int mapId) {
        int count = historyList.size();
        for (int i = 0; i < count; i++) {
            PhoneRecord s;
            if ((s = (PhoneRecord) historyList.elementAt(i)).mapX == mapId) {
                return s;
            }
        }
        return null;
    }

    public final void useItem(GameScreen scr) {
        GameController.getInstance();
        int csrLeft = GameController.popValue(10);
        Display.setBusy(true, false);
        int screenId = scr.id;
        PhoneRecord slot;
        if (screenId == 4003) {
            slot = controller.handleRecord(scr, indexList, 4003, 0, true, false);
        } else {
            slot = findSelectedSlot(scr);
        }
        // slot is dereferenced without a null check, so a selection must exist before any action
        // is chosen.
        if (csrLeft == 0) {
            Network.ensureConnected();
            Network.send(1032, new ByteValue((byte) 1), new IntValue(slot.mapX));
        } else if (csrLeft == 1) {
            if (screenId == 4003) {

                // Bit 0 of sheetX blocks this removal. No command is sent and the list is left
                // untouched.
                if ((slot.sheetX & 1) != 0) {
                    String info = GameText.messages[591];
                    ScreenStack.getInstance().showDialog("", info, 112, 0, (Display.width >> 1) - 40, 1000L);
                    return;
                }
                // Screen 4003 uses command 29 and updates GameState. Other screens use command 30
                // and update historyList.
                PacketDispatcher.sendCommand((short) 29, Session.sessionId, slot.mapX,
                        slot.layer, (short) 0, (short) 0, 0);
                GameState.removePlace(slot.mapX);

                controller.handleRecord(scr, 4003, 0, false, (byte) -1);
            } else {
                PacketDispatcher.sendCommand((short) 30, Session.sessionId, slot.mapX,
                        slot.layer, (short) 0, (short) 0, 0);
                // The local list changes right after the send, without waiting for a reply.
                removeSlot(slot.mapX);
                refreshSlots(scr);
            }
        } else if (csrLeft == 2) {
            PacketDispatcher.sendCommand((short) 3, slot.mapX, GameState.player.getId(),
                    slot.layer, (short) 0, (short) 0, 0);
            removeSlot(slot.mapX);
            refreshSlots(scr);
        }

    }

    public final void refreshDetail(GameScreen scr) {
        if (scr.getWidget(4002) == null) {
            return;
        }
        PhoneRecord slot = null;
        int screenId = scr.id;
        if (screenId == 4003) {
            slot = controller.handleRecord(scr, indexList, 4003, 0, true, false);
        } else if (screenId == 4001) {
            slot = findSelectedSlot(scr);
        }
        String label = "";
        if (slot != null) {
            label = slot.label;
        }
        int talent = ((IntValue) GameState.player.units.elementAt(15)).value;
        int power = ((IntValue) GameState.player.units.elementAt(16)).value;
        ScrollList info;
        (info = (ScrollList) scr.getWidget(4002)).clear();

        StringBuffer b = UiUtil.appendString(null, "*9" + GameText.attributeLabels[0]);
        if (slot != null) {
            UiUtil.appendString(b, UiUtil.getRankMark((long) slot.mapY));
        }
        UiUtil.appendString(b, label);
        info.addItem(b.toString(), false);

        b = UiUtil.appendString(null, "*9" + GameText.messages[414] + "：");
        UiUtil.appendInt(b, power);
        info.addItem(b.toString(), false);

        b = UiUtil.appendString(null, "*9" + GameText.messages[415] + "：");
        UiUtil.appendInt(b, talent);
        info.addItem(b.toString(), false);
        info.setSize(0, info.getTotalHeight());

        // Stacks 4015 directly under the info list and 4003 under 4015. The content ends at 4003's
        // bottom.
        scr.getWidget(4015).setPosition(0, info.posY + info.height);
        scr.getWidget(4003).setPosition(0, scr.getWidget(4015).posY + scr.getWidget(4015).height);
        scr.contentHeight = scr.getWidget(4003).posY + scr.getWidget(4003).height;

        if (screenId == 4001) {
            openDialog(4001, scr, slot);
        } else if (screenId == 4003) {
            controller.handleRecord(scr, indexList, 4003, 0, false, false);
        } else if (screenId == 4015) {
            controller.handleRecord(scr, 4003, 0, false);
        }
    }

    public final void handleCommand(GameScreen scr) {
        int cmd = -1;
        if (scr.focusedWidget != null) {
            cmd = scr.focusedWidget.code;
        }
        if (cmd == 4001) {
            if (findSelectedSlot(scr) != null) {

                GameController.getInstance();
                GameController.showListDialog(-1, -1, 1, 34, 0, new String[]{GameText.actionLabels[2],
                    GameText.actionLabels[8]}, 67108864, scr);
            }
        } else if (cmd == 4003) {
            if (controller.handleRecord(scr, indexList, 4003, 0, true, false) != null) {
                GameController.getInstance();
                GameController.showListDialog(-1, -1, 1, 34, 0, new String[]{GameText.actionLabels[2],
                    GameText.actionLabels[7]}, 67108864, scr);
            }
        } else if (cmd == 4006) {
            // Levels 2 and up are rejected here, so costs is indexed only at 0 or 1.
            if (scr.getSlot(1).getValue() >= 2) {
                ScreenStack.getInstance().showDialog("", GameText.messages[20], 96, 0, (Display.width >> 1) - 40, 0L);
                return;
            }
            int[] costs = {20, 50, 100};
            int curLevel = scr.getSlot(1).getValue();
            // Level 0 offers level 1 for 20 with a figure of 9*(0+3)=27. Level 1 offers level 2
            // for 50 with 36.
            StringBuffer mb = UiUtil.appendString(null, GameText.messages[488] + (curLevel + 1) + GameText.messages[489] + costs[curLevel] + GameText.messages[490]);
            UiUtil.appendInt(mb, 9 * (curLevel + 1 + 2));
            UiUtil.appendString(mb, GameText.messages[491]);
            ScreenStack.getInstance().showMenu(mb.toString(), "", ScreenStack.toKey(4) + 2, -1, false, scr, null);

        } else if (cmd == 4010) {
            moveCursor(scr, -1);
        } else if (cmd == 4011) {
            moveCursor(scr, 1);
        } else if (cmd == 4007) {
            int val = ((IntValue) GameState.player.units.elementAt(16)).value;
            StringBuffer b = UiUtil.appendString(null, GameText.messages[416]);
            b = UiUtil.appendInt(b, val);
            ScreenStack.getInstance().showMenu(b.toString(), GameText.messages[418], ScreenStack.toKey(4) + 1, -1, true, scr, null);
        } else if (cmd == 4009) {
            int val = ((IntValue) GameState.player.units.elementAt(15)).value;
            StringBuffer b = UiUtil.appendString(null, GameText.messages[417]);
            b = UiUtil.appendInt(b, val);
            ScreenStack.getInstance().showMenu(b.toString(), GameText.messages[418], ScreenStack.toKey(4) + 1, -1, true, scr, null);
        }
    }

    public final void moveCursor(GameScreen scr, int steps) {
        if (scr == null || scr.getWidget(4015) == null) {
            return;
        }
        boolean moved = MenuScreen.highlightButtons(scr, steps, 0, 1, 4010, 4011, 0);
        // Slots are rebuilt only when highlightButtons reports that the cursor moved.
        if (moved) {
            refreshSlots(scr);
        }
    }

    private PhoneRecord findSelectedSlot(GameScreen scr) {
        if (historyList == null) {
            return null;
        }
        int count = historyList.size();
        // Slot 0 of the screen holds the page number, and each page starts 9 positions further on.
        int pageStart = scr.getSlot(0).getValue() * 9;
        if (scr.getWidget(4001) != null) {
            int csrLeft = ((GridView) scr.getWidget(4001)).getCursor();
            for (int i = 0; i < count; i++) {
                PhoneRecord s;
                if ((s = (PhoneRecord) historyList.elementAt(i)).tileX == csrLeft + pageStart) {
                    return s;
                }

            }

        }
        return null;
    }

    public final void refreshSlots(GameScreen scr) {
        GridView grid;
        (grid = (GridView) scr.getWidget(4001)).clearCells();
        int count;
        // An empty list returns before refreshDetail, so the detail panel keeps its previous
        // content.
        if ((count = historyList.size()) <= 0) {
            return;
        }
        int pageStart = scr.getSlot(0).getValue() * 9;
        for (int i = 0; i < count; i++) {
            PhoneRecord s;
            // Shows an 18-cell window from pageStart. Pages advance by 9, so neighbouring pages
            // share 9 cells.
            if ((s = (PhoneRecord) historyList.elementAt(i)).tileX >= pageStart && s.tileX - pageStart < 18) {
                LabelItem li = new LabelItem("", 0, 0);
                li.setItem(s);
                grid.setCell(li, s.tileX - pageStart);
                // The width badge is drawn only when width exceeds 1 and bit 0x80 of sheetX is
                // set.
                if (s.width > 1) {
                    if ((s.sheetX & 128) != 0) {
                        grid.setBadge(s.tileX - pageStart, s.width);
                    }
                }
            }
        }
        refreshDetail(scr);
    }
}
