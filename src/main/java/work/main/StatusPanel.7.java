package work.main;

import static app.ui.UiUtil.appendInt;
import static app.ui.UiUtil.appendString;

import app.ui.CacheManager;
import app.ui.IdHolder;

import work.constants.GameText;
import work.entity.GameState;

public final class StatusPanel {
    private app.ui.Value[] bufferArray;
    private int pendingKind;
    public app.ui.Value[] cards;
    private java.util.Vector blockList = null;
    public java.util.Vector buttons2;
    public java.util.Vector buttons3 = null;
    public java.util.Vector notices = null;
    public java.util.Vector cache = null;
    public java.util.Vector pending;
    public long timeStamp;
    public java.util.Vector pageList;
    public java.util.Vector optionRows;
    public int mode3;
    public static java.util.Vector sharedList = null;
    public java.util.Vector slots2;
    public java.util.Vector challenges;
    public BattlePanel controller;
    public DuelPanel chooser;

    public final void handleCommandEvent(work.widget.GameScreen screen) {
        if (screen.focusedWidget == null) {
            return;
        } else {
            switch (screen.focusedWidget.code) {

            case 18002:
            case 18003:
            case 18004:
                // This must be stored before resolveSlotCode runs, because that method reads
                // pendingKind to choose the grid and its cursor table.
                pendingKind = screen.focusedWidget.code;

                int slot = resolveSlotCode(screen);
                if (slot != -1) {
                    boolean found = false;
                    // Equipment takes 13 entries of five values from index 10: item code, slot
                    // code, name, level requirement, item id. Entry 2 spans indices 20 to 24, and
                    // the last entry ends at 74. An item code of 0 marks an empty entry.
                    for (int i = 0; i < 13; ++i) {
                        // 部位码相符且该位置有装备
                        if (bufferArray[11 + i * 5].intValue() == slot && bufferArray[10 + i * 5].intValue() != 0) {
                            found = true;
                            break;
                        }
                    }
                    // The dialog appears only when the selected cell holds an item.
                    if (found) {
                        DialogManager.showDialog(-1, -1,
                                          1,
                                          36, 0,
                                          new String[] {GameText.actionLabels[2]}, 1 << 26, screen);
                    }
                }
                return;
            case 18008:
                return;
            case 18005:
                // Cases 2 and 4 send both the int and the string form of bufferArray[1].
                switch (((work.widget.ScrollList2) screen.getWidget(18005)).getSelectedIndex()) {
                case 0:
                    DataReader.reset();
                    DataReader.send(1127,
                            new app.ui.ByteValue((byte) 15),
                            new app.ui.IntValue(bufferArray[0].intValue()));
                    break;
                case 1:
                    cards = new app.ui.Value[] {bufferArray[0],
                            bufferArray[1]};
                    work.widget.ScreenStack.getInstance().pushScreen(
                            19, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1));
                    break;
                case 2:
                    DataReader.reset();
                    DataReader.send(1023, new app.ui.ShortValue((short) 2),
                            new app.ui.IntValue(bufferArray[1].intValue()),
                            new app.ui.StringValue(bufferArray[1].toString()));
                    break;
                case 3:
                    DialogManager.openFor(bufferArray[1].intValue(), bufferArray[1].toString());
                    break;
                case 4:
                    DataReader.reset();
                    DataReader.send(1019, new app.ui.ByteValue((byte) 29),
                            new app.ui.IntValue(bufferArray[1].intValue()),
                            new app.ui.StringValue(bufferArray[1].toString()));
                    break;
                case 5:
                    work.widget.GameScreen screen3 = work.widget.ScreenStack.getInstance().pushScreen(
                            21, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1));
                    BattlePanel.getInstance().showFor(bufferArray[1].toString(), screen3);
                    break;
                }
                return;
            }
        }
    }

    public final void handleSlotAction(int screenId, work.widget.GameScreen screen) {
        // Only this screen id triggers the request.
        if (1789450000 == screenId) {
            // Reads entry (slot code - 1) directly instead of searching by slot code, so it relies
            // on entry i holding slot code i + 1. Slot code 3 reads index 14 + 2 * 5 = 24.
            int slot = resolveSlotCode(screen) - 1;
            if (bufferArray[14 + slot * 5] != null) {
                DataReader.reset();
                DataReader.send(1032, new app.ui.ByteValue((byte) 1),
                        new app.ui.IntValue(bufferArray[14 + slot * 5].intValue()));
            }
            // Sets the current id back to the grid stored in pendingKind.
            screen.setCurrentId(pendingKind);
        }
    }

    // 重画装备面板
    public final void refreshPanel(work.widget.GameScreen screen) {
        if (screen.getWidget(18001) == null) {
            return;
        }

        // 先用底图填满全部格子
        for (int i = 0; i < 16; ++i) {
            work.widget.LabelItem label = new work.widget.LabelItem("", 0, 0);
            label.setIcon(new work.constants.Sprite(5801616, i));
            if (i < 6) {
                ((work.widget.GridView) screen.getWidget(18002)).setCell(label, i);
                continue;
            } else if (i == 6) {
                ((work.widget.GridView) screen.getWidget(18004)).setCell(label, (i - 6));
                continue;
            } else {
                ((work.widget.GridView) screen.getWidget(18003)).setCell(label, (i - 7));
                continue;
            }
        }

        ((work.widget.ScrollList) screen.getWidget(18001)).clear();
        if (bufferArray == null) {
            return;
        }

        ((work.widget.LabelItem) screen.getWidget(18010)).setIcon(new work.constants.Sprite(5961515, bufferArray[77].intValue()));
        ((work.widget.LabelItem) screen.getWidget(18009)).setItemCode(bufferArray[2].intValue(), bufferArray[2].intValue()%100, 0);

        for (int i = 0; i < 13; ++i) {
            int eleKind = bufferArray[10 + i * 5].intValue();
            int canEquip = bufferArray[11 + i * 5].intValue();
            if (eleKind != 0) {
                work.widget.LabelItem item = new work.widget.LabelItem("", 0, 0);
                item.setIcon(work.entity.PhoneRecord.buildFrame(eleKind));
                item.setCodeBadge(eleKind);

                // 按部位码放入对应的格子
                switch (canEquip) {
                case 1:
                    ((work.widget.GridView) screen.getWidget(18002)).setCell(item, 1);
                    break;
                case 2:
                    ((work.widget.GridView) screen.getWidget(18002)).setCell(item, 0);
                    break;
                case 3:
                    ((work.widget.GridView) screen.getWidget(18002)).setCell(item, 3);
                    break;
                case 4:
                    ((work.widget.GridView) screen.getWidget(18003)).setCell(item, 4);
                    break;
                case 5:
                    ((work.widget.GridView) screen.getWidget(18003)).setCell(item, 3);
                    break;
                case 6:
                    ((work.widget.GridView) screen.getWidget(18003)).setCell(item, 0);
                    break;
                case 7:
                    ((work.widget.GridView) screen.getWidget(18003)).setCell(item, 1);
                    break;
                case 8:
                    ((work.widget.GridView) screen.getWidget(18002)).setCell(item, 4);
                    break;
                case 9:
                    ((work.widget.GridView) screen.getWidget(18002)).setCell(item, 5);
                    break;
                case 10:
                    ((work.widget.GridView) screen.getWidget(18004)).setCell(item, 0);
                    break;
                case 11:
                    ((work.widget.GridView) screen.getWidget(18003)).setCell(item, 6);
                    break;
                case 12:
                    ((work.widget.GridView) screen.getWidget(18003)).setCell(item, 7);
                    break;
                case 13:
                    ((work.widget.GridView) screen.getWidget(18002)).setCell(item, 2);
                    break;
                }
            }
        }

        // 属性文字
        final StringBuffer buffer = appendString(appendString(null, GameText.messages[6]), bufferArray[1].toString());
        ((work.widget.ScrollList) screen.getWidget(18001)).addItem(buffer.toString(), false);

        // ELEMENT_LABELS is offset by 3, so an element value of -3 reads label 0 and the value
        // must be at least -3.
        final StringBuffer element = appendString(appendString(null, GameText.messages[22]), GameText.ELEMENT_LABELS[3 + bufferArray[3].intValue()]);
        ((work.widget.ScrollList) screen.getWidget(18001)).addItem(element.toString(), false);

        final StringBuffer tribe = appendInt(appendString(null, GameText.messages[28]), bufferArray[4].intValue());
        ((work.widget.ScrollList) screen.getWidget(18001)).addItem(tribe.toString(), false);

        final StringBuffer classSolid = appendInt(appendString(null, GameText.messages[29]), bufferArray[6].intValue());
        ((work.widget.ScrollList) screen.getWidget(18001)).addItem(classSolid.toString(), false);

        final StringBuffer classliquid = appendString(appendString(null, GameText.messages[23]), bufferArray[7].toString());
        ((work.widget.ScrollList) screen.getWidget(18001)).addItem(classliquid.toString(), false);

        final StringBuffer classgas = appendInt(appendString(null, GameText.messages[25]), bufferArray[9].intValue());
        ((work.widget.ScrollList) screen.getWidget(18001)).addItem(classgas.toString(), false);

        final StringBuffer tec = appendString(appendString(null, GameText.messages[27]), bufferArray[5].toString());
        ((work.widget.ScrollList) screen.getWidget(18001)).addItem(tec.toString(), false);

        // The list is resized to fit its content first, because the menu position below reads the
        // new height.
        screen.getWidget(18001).setSize(0, ((work.widget.ScrollList) screen.getWidget(18001)).getTotalHeight());
        // 命令菜单放到属性列表下方
        screen.getWidget(18005).setPosition(screen.getWidget(18005).posX,
                screen.getWidget(18001).posY + screen.getWidget(18001).height);
    }

    // 显示提示文字
    public final void showEventMessage(work.widget.GameScreen screen) {
        if (screen.leftAction == 18002 ||
                screen.leftAction == 18003 ||
                screen.leftAction == 18004) {
            pendingKind = screen.leftAction;
            int slot = resolveSlotCode(screen);
            // 关闭提示
            DuelPanel.getInstance().setTipTimer(0);
            // The loop does not stop at the first match, so a later entry with the same slot code
            // replaces the tip. A slot of -1 matches only an entry whose slot code is -1.
            for (int i = 0; i < 13; ++i) {
                if (bufferArray[11 + i * 5].intValue() == slot) {
                    StringBuffer buffer = null;
                    // An entry with an empty name shows nothing, and the tip stays off because its
                    // timer was already set to 0.
                    if (((app.ui.StringValue) bufferArray[12 + i * 5]).getText().equals("")) {
                        return;
                    }
                    // The "*2" prefix is added only when the level requirement exceeds player stat
                    // 5.
                    if (bufferArray[13 + i * 5].intValue() > GameState.player.getStat(5)) {
                        buffer = appendString(buffer, "*2");
                    }
                    buffer = appendInt(buffer, bufferArray[13 + i * 5].intValue());

                    buffer = appendString(buffer, GameText.moduleLabels[150]);

                    String[] detail = new String[] {
                            (new StringBuffer()).append(app.ui.UiUtil.getRankMark((long) bufferArray[10 + i * 5].intValue()))
                                    .append(((app.ui.StringValue) bufferArray[12 + i * 5]).getText()).toString(), buffer.toString() };

                    int cursor = ((work.widget.GridView)screen.getWidget(pendingKind)).getCursor();
                    DuelPanel.getInstance().showTip(((work.widget.GridView)screen.getWidget(pendingKind)).getCellX(cursor, true),
                            ((work.widget.GridView)screen.getWidget(pendingKind)).getCellY(cursor, true), detail);
                    // The timer comes from the screen code, so code 15000 gives 15 + 1000 = 1015.
                    DuelPanel.getInstance().setTipTimer(screen.code / 1000 + 1000);
                }
            }
        }
    }

    // 按当前格子控件和光标位置换算部位码
    private int resolveSlotCode(work.widget.GameScreen screen) {
        int slot = -1;
        if (screen == null) {
            // A null screen gives 0 rather than the -1 used for cells with no slot.
            return 0;
        }
        if (screen.focusedWidget != null) {
            int cursor = ((work.widget.GridView)screen.getWidget(pendingKind)).getCursor();
            // This table is the inverse of the switch in refreshPanel, so change both together.
            // Cell 0 of grid 18002 maps to slot 2, and refreshPanel draws slot 2 in that same
            // cell. Cells with no slot, and cursors past the table, give -1.
            if (pendingKind == 18002) {
                switch (cursor) {
                case 0:
                    slot = 2;
                    break;
                case 1:
                    slot = 1;
                    break;
                case 2:
                    slot = 13;
                    break;
                case 3:
                    slot = 3;
                    break;
                case 4:
                    slot = 8;
                    break;
                case 5:
                    slot = 9;
                    break;
                }
            } else if (pendingKind == 18003) {
                switch (cursor) {
                case 0:
                    slot = 6;
                    break;
                case 1:
                    slot = 7;
                    break;
                case 2:
                    slot = -1;
                    break;
                case 3:
                    slot = 5;
                    break;
                case 4:
                    slot = 4;
                    break;
                case 5:
                    slot = -1;
                    break;
                case 6:
                    slot = 11;
                    break;
                case 7:
                    slot = 12;
                    break;
                case 8:
                    slot = -1;
                    break;
                }
            } else if (pendingKind == 18004) {
                slot = 10;
            }
        }
        return slot;
    }

    public static void fillRecordPanel(app.ui.Value[] data, work.widget.GameScreen screen) {
        if (screen.getWidget(17002) == null) {
            return;
        }
        ((work.widget.GridView) screen.getWidget(17003)).clearCells();
        // Data layout: [1] is the record id, [4] the entry count, then pairs from index 5 of frame
        // code and name. A count of 3 uses indices 5 to 10 and cells 0 to 5.
        work.entity.PhoneRecord record = GameState.findRecord(data[1].intValue());
        ((work.widget.LabelItem) screen.getWidget(17001)).setRecord(record);
        ((work.widget.ScrollList) screen.getWidget(17002)).clear();
        StringBuffer buffer = appendString(null, GameText.messages[9]);
        appendString(buffer, app.ui.UiUtil.getRankMark((long) record.rank));
        appendString(buffer, record.name);
        ((work.widget.ScrollList) screen.getWidget(17002)).addItem(buffer.toString(), false);
        StringBuffer hint = appendString(appendString(appendString(null, "*9"), GameText.messages[10]), "");
        ((work.widget.ScrollList) screen.getWidget(17002)).addItem(hint.toString(), false);
        ((work.widget.GridView) screen.getWidget(17003)).clearCells();
        int count = data[4].intValue();
        ((work.widget.GridView) screen.getWidget(17003)).setTotalWidth(count * 2);
        // 每项占两格：图标和名字
        for (int i = 0; i < count; ++i) {
            work.widget.LabelItem icon = new work.widget.LabelItem("", 0, 0);
            work.constants.Sprite sprite = null;
            // A frame code of 0, or a null frame, falls back to the default sprite.
            if (data[i * 2 + 5].intValue() != 0) {
                sprite = work.entity.PhoneRecord.buildFrame(data[i * 2 + 5].intValue());
            }
            if (sprite == null) {
                sprite = new work.constants.Sprite(5610000);
            }
            icon.setIcon(sprite);
            ((work.widget.GridView) screen.getWidget(17003)).setCell(icon, i * 2);
            work.widget.LabelItem nameLabel = new work.widget.LabelItem(data[i * 2 + 6].toString(), GameText.colorPalette[9], 0);
            ((work.widget.GridView) screen.getWidget(17003)).setCell(nameLabel, i * 2 + 1);
        }
        screen.contentHeight = screen.getWidget(17003).posY + screen.getWidget(17003).height + 10;
    }

    public final void handleRecordSelect(work.widget.GameScreen screen) {
        if (screen.focusedWidget == null) {
            return;
        }
        // 只响应图标所在的格子
        switch (((work.widget.GridView) screen.getWidget(17003)).getCursor()) {
        case 0:
        case 2:
        case 4:
        case 6:
        case 8:
        case 10:
            controller.openDetail(1, screen, true, null, true);
            break;
        }
    }

    public final void applyPanelState(boolean isPet, work.widget.GameScreen screen) {
        if (!isPet) {
            CacheManager.getInstance().setState(screen, 16, 12);
            chooser.setTipTimer(0);
            screen.setTimeValue(0, new IdHolder(System.currentTimeMillis()));
        } else {
            CacheManager.getInstance().setState(screen, 16, 13);
            screen.setTimeValue(0, new IdHolder(0L));
            // Old results are cleared before the request, so the redraw below shows an empty grid
            // until the list is filled again.
            challenges.removeAllElements();
            DataReader.reset();
            DataReader.send(1521, new app.ui.ByteValue((byte) 9));
            refreshResultList(screen);
        }
    }

    // 分解：弹出确认
    public final void showWarningIfMissing(work.widget.GameScreen screen) {
        // The dialog needs a selected result, an unlocked grid 16002, and 16001 as the left
        // action.
        if (getSelectedResult(screen) == null) {
            return;
        }
        if ((screen.getWidget(16002).isLocked()) == false) {
            if (screen.leftAction == 16001) {
                DialogManager.showDialog(-1, -1,
                        1,
                        34, 0,
                        new String[] {GameText.messages[359], GameText.actionLabels[2]}, 1 << 26, screen);
            }
        }
    }

    // 分解结果
    public static void fillDecomposeResults(app.ui.Value[] buffer, work.widget.GameScreen screen) {
        work.widget.GridView resultList = (work.widget.GridView) screen.getWidget(16002);

        // Buffer layout: [3] is the material count, then triplets from index 4 of frame code, name
        // and amount. Material 1 uses indices 7, 8 and 9.
        int cellCount = buffer[3].intValue();
        int colCount = resultList.getColumnCount();
        if (cellCount != 0) {
            resultList.setTotalWidth(cellCount * colCount);
        } else {
            // With no materials the grid still gets a width of 2.
            resultList.setTotalWidth(2);
        }
        {
            if (cellCount == 0) {
                ((work.widget.LabelItem) screen.getWidget(16004)).setText("分解失败！未获得材料");
            } else {
                ((work.widget.LabelItem) screen.getWidget(16004)).setText("分解成功！获得：");
            }
            // 每行一个材料图标，后面是材料名 + 数量
            for (int i = 0; i < cellCount; ++i) {
                work.widget.LabelItem label = new work.widget.LabelItem("", 0, 0);
                label.setIcon(work.entity.PhoneRecord.buildFrame(buffer[i * 3 + 4].intValue()));
                // Each material takes one row, with the icon in the first column and the text in
                // column 1. With 2 columns, material 1 uses cells 2 and 3.
                resultList.setCell(label, i * colCount);
                final StringBuffer text = appendString(appendString(null, buffer[i * 3 + 5].toString()), " X ");
                final StringBuffer countT = appendInt(text, buffer[i * 3 + 6].intValue());
                work.widget.Widget item = (new work.widget.LabelItem(countT.toString(), resultList.getColumnWidth(1), 0, 0, 0));
                item.color = work.constants.GameText.colorPalette[9];
                item.setStyle(1 << 26, false);
                resultList.setCell(item, i * colCount + 1);
            }

            // Container 16012 covers the title label plus the grid, with 10 extra.
            screen.getWidget(16012).setSize(0, screen.getWidget(16004).height + resultList.height + 10);
        }
    }

    // 选中结果的说明文字
    public final void refreshCountLabels(work.widget.GameScreen screen) {
        if (screen.getWidget(16003) == null) {
            return;
        }

        work.widget.ScrollList list = (work.widget.ScrollList) screen.getWidget(16003);
        list.clear();
        final app.ui.Value[] result = getSelectedResult(screen);
        if (result == null) {
            return;
        }
        // Text is shown only while 16001 is the left action. The list is still cleared before this
        // check.
        if (screen.leftAction != 16001) {
            return;
        }

        StringBuffer buffer = appendString(null, GameText.messages[6]);
        buffer = appendString(buffer, app.ui.UiUtil.getRankMark((long) result[4].intValue()));
        buffer = appendString(buffer, result[3].toString());
        list.addItem(buffer.toString(), false);

        buffer = appendInt(appendString(null, GameText.messages[7]), result[5].intValue());
        list.addItem(buffer.toString(), false);

        // Shows result[6] and result[7] as a fraction, for example 3/10.
        buffer = appendString(appendString(null, GameText.messages[124] + "："), result[6].intValue() + "/" + result[7].intValue());
        list.addItem(buffer.toString(), false);

        list.setSize(0, list.getTotalHeight());
        screen.contentHeight = list.posY + list.height;
    }

    public final app.ui.Value[] getSelectedResult(work.widget.GameScreen screen) {
        int resultCount = challenges.size();
        if (resultCount <= 0) {
            return null;
        }

        int cursor = ((work.widget.GridView)screen.getWidget(16001)).getCursor();
        // A cursor past the last result gives null, and so does an empty list.
        if (cursor < resultCount) {
            return (app.ui.Value[]) challenges.elementAt(cursor);
        }
        return null;
    }

    public final void refreshResultList(work.widget.GameScreen screen) {
        ((work.widget.GridView)screen.getWidget(16001)).clearCells();

        int resultCount = challenges.size();
        if (resultCount <= 0) {
            return;
        }

        for (int i = 0; i < resultCount; ++i) {
            app.ui.Value[] result = (app.ui.Value[]) challenges.elementAt(i);
            work.widget.LabelItem item = (new work.widget.LabelItem("", 0, 0));
            item.setIcon(work.entity.PhoneRecord.buildFrame(result[4].intValue()));
            item.setCodeBadge(result[4].intValue());
            ((work.widget.GridView)screen.getWidget(16001)).setCell(item, i);
        }
    }

    public final void openMenu(int currentId) {
        work.widget.GameScreen screen = work.widget.ScreenStack.getInstance().pushScreen(15,
                (byte) 3, new work.widget.GameScreen(0, 0, 0, -1));

        // With -1 the index and items are left unset. Ids 2, 3 and any id not listed also leave
        // the items unset.
        if (currentId != -1) {
            String[] items = null;
            screen.getSlot(0).setIndex(currentId);
            switch (currentId) {
            case 0:
                items = new String[] { GameText.moduleLabels[21],
                        GameText.moduleLabels[24], GameText.moduleLabels[25] };
                break;
            case 1:
                items = new String[] {
                        GameText.messages[99],
                        GameText.moduleLabels[21], GameText.moduleLabels[22], GameText.moduleLabels[65]};
                break;
            case 4:
                items = new String[] { GameText.moduleLabels[121],
                        GameText.moduleLabels[21], GameText.moduleLabels[22], GameText.moduleLabels[65] };
                break;
            case 5:
                items = new String[] { GameText.moduleLabels[122],
                        GameText.moduleLabels[21], GameText.moduleLabels[22], GameText.moduleLabels[65] };
                break;
            case 6:
                items = new String[] { GameText.moduleLabels[131],
                        GameText.moduleLabels[21], GameText.moduleLabels[22], GameText.moduleLabels[65] };
                break;
            }
            if (items != null) {
                ((work.widget.ScrollList2) screen.getWidget(15005)).setItems(items);
            }
        }

        refreshList(screen, currentId, true);
    }

}
