package work.main;

import app.ui.BoolValue;
import app.ui.ByteValue;
import app.ui.IntValue;
import app.ui.StringValue;
import app.ui.UiUtil;
import app.ui.Value;

import java.util.Vector;

import work.entity.PhoneRecord;
import work.entity.TileMap;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.ScreenStack;
import work.widget.ScrollList2;

/**
 * Holds the list data behind screens 63, 66, 67, 87, 88 and 89, and handles their layout, paging
 * and button events.
 */
public final class StatusPanel {
    private static StatusPanel instance;

    private String[] fieldNames;
    private String[] choiceNames;
    private String[] fieldLabels;
    private byte[] fieldIndexes;

    public Vector entries5;
    public int selectedIndex2 = -1;
    private int itemId;

    public Vector pending;
    public Vector slots2;
    public int action;
    public int phase;
    public Vector pageList;
    public Vector optionRows;
    public Vector markers;
    public Value[] currentSlot;
    public PetMenuScreen controller;
    public MenuScreen chooser;
    public Vector bcList;

    public static PhoneRecord currentItem2;

    /**
     * 显示基本信息屏幕
     */
    public static void populateTextFields(Network in)
    {
        // 推送文本信息查看屏幕
        GameScreen gameScreen = work.widget.ScreenStack.getInstance().pushScreen(63, (byte)3, new GameScreen(0, 0, 0, -1));
        // 设置标题
        gameScreen.setTitle(work.constants.GameText.moduleLabels[159], work.constants.GameText.actionLabels[6], work.constants.GameText.actionLabels[1]);
        if(gameScreen != null)
        {
            // 获取各个控件
            work.widget.ScrollList list1 = (work.widget.ScrollList)gameScreen.getWidget(63007);
            work.widget.ScrollList list2 = (work.widget.ScrollList)gameScreen.getWidget(63008);
            work.widget.ScrollList list3 = (work.widget.ScrollList)gameScreen.getWidget(63009);
            work.widget.ScrollList list4 = (work.widget.ScrollList)gameScreen.getWidget(63010);

            // 读取数据
            String nameText = in.readString(1);
            byte levelValue = in.readByte(2);
            String detailText = in.readString(3);
            String noteText = in.readString(4);

            // 清空旧数据并填入新内容
            list1.clear();
            // Each list is cleared before its text is added, and then sized to its full text
            // height so the next list can be placed below it.
            list1.addWords(nameText);
            list1.setSize(0, list1.getTotalHeight());
            list2.clear();
            // The byte from field 2 is shown as a decimal number.
            list2.addWords(new StringBuffer().append("").append(levelValue).toString());
            list2.setSize(0, list2.getTotalHeight());
            list3.clear();
            list3.addWords(detailText);
            list3.setSize(0, list3.getTotalHeight());
            list4.clear();
            list4.addWords(noteText);
            list4.setSize(0, list4.getTotalHeight());

            // 设置控件位置
            list2.setPosition(0, list1.posY + list1.height + 6);
            ((work.widget.LabelItem)gameScreen.getWidget(63004)).setPosition(0, list1.posY + list1.height + 6);
            list2.setPosition(0, list1.posY + list1.height + 6);
            ((work.widget.LabelItem)gameScreen.getWidget(63004)).setPosition(0, list1.posY + list1.height + 6);
            list3.setPosition(0, list2.posY + list2.height + 6);
            ((work.widget.LabelItem)gameScreen.getWidget(63005)).setPosition(0, list2.posY + list2.height + 6);
            list4.setPosition(0, list3.posY + list3.height + 6);
            ((work.widget.LabelItem)gameScreen.getWidget(63006)).setPosition(0, list3.posY + list3.height + 6);
            // The scrollable height ends at the bottom of the last list.
            gameScreen.contentHeight = list4.posY + list4.height;
        }
    }

    /**
     * 构建页面按钮区域的控件
     */
    public final void buildPageButtons()
    {
        work.widget.ScreenStack screenStack = work.widget.ScreenStack.getInstance();
        GameScreen gameScreen = screenStack.findScreen(88);
        GameScreen gameScreen2 = screenStack.findScreen(87);
        if(gameScreen != null && gameScreen.getWidget(88010) != null)
        {
            // 获取当前选中的项
            int selectedIndex = 0;
            // The selected page comes from screen 88's slot 0 when screen 87 is absent, and from
            // 87's slot 1 when 87 is open with slot 2 false. In every other case it stays 0.
            if(gameScreen2 == null)
            {
                IntValue indexValue = (IntValue)gameScreen.getSlot(0);
                selectedIndex = indexValue.value;
            } else
            if(gameScreen2 != null && !((BoolValue)gameScreen2.getSlot(2)).value)
            {
                selectedIndex = ((ByteValue)gameScreen2.getSlot(1)).value;
            }
            gameScreen.getSlot(1);
            // 获取标题文字并设置到标签控件
            String pageStr = ((StringValue)gameScreen.getSlot(2)).getText();
            ((work.widget.LabelItem)gameScreen.getWidget(88013)).setText(pageStr);
            ByteValue totalValue = (ByteValue)gameScreen.getSlot(3);
            // 获取总页数
            byte totalPages = (byte)totalValue.value;
            // 重置表格控件
            GridView gridView = (GridView)gameScreen.getWidget(88010);
            gridView.clearCells();
            gridView.resetCursor();

            // With an empty or null pageList, the grid is left cleared and the page counter is not
            // updated.
            if(pageList != null && pageList.size() > 0)
            {
                chooser.setPageCounter(selectedIndex, (int)totalPages);
                int totalPageCount = pageList.size();
                // The grid width is rows times columns. Each row below fills exactly two cells, so
                // the column count must be 2 for rows to line up with confirmSelection.
                gridView.setTotalWidth((totalPageCount == 0 ? 1 : totalPageCount) * gridView.getColumnCount());
                int cellIndex = 0;
                for(int i = 0; i < totalPageCount; i++)
                {
                    Value row[] = (Value[])pageList.elementAt(i);
                    String firstText = ((StringValue)row[1]).getText();
                    String secondText = ((StringValue)row[2]).getText();
                    // 每行两个单元格
                    work.widget.Widget widget = new work.widget.LabelItem(firstText, 80, 0, 0, 0);
                    widget.setStyle(0x4000000, false);
                    widget.color = work.constants.GameText.colorPalette[0];
                    // cellIndex grows by two per row, so row i fills cells 2i and 2i+1.
                    gridView.setCell(widget, cellIndex++);
                    widget = new work.widget.LabelItem(secondText, 80, 0, 0, 0);
                    widget.setStyle(0x4000000, false);
                    widget.color = work.constants.GameText.colorPalette[0];
                    gridView.setCell(widget, cellIndex++);
                }
            }
        }
    }

    /**
     * 处理页面列表屏幕的按钮事件
     */
    public final void handleEvent(GameScreen screen, int widgetId)
    {
        // 如果点击的是选择按钮
        if(widgetId == 88011)
        {
            confirmSelection(screen);
        } else if(widgetId == 88012)
        {
            // 如果点击的是取消按钮
            GameScreen gameScreen = work.widget.ScreenStack.getInstance().findScreen(87);
            if(gameScreen != null)
            {
                // The menu is re-enabled only when screen 87 is open. The selection is cleared and
                // screen 88 closed in either case.
                MenuScreen.enabled = true;
            }

            controller.clearSelection();
            work.widget.ScreenStack.getInstance().dismissScreen(88);
        }
    }

    /**
     * 确认选择
     */
    public final void confirmSelection(GameScreen gameScreen)
    {
        if(gameScreen == null || gameScreen.getWidget(88010) == null)
        {
            return;
        }
        // 列表为空时不处理
        if(pageList == null || pageList.size() == 0)
        {
            return;
        }
        GameScreen gameScreen2 = gameScreen;
        int focusId = gameScreen.leftAction;
        if(focusId == 88010)
        {
            // 获取选中的行索引
            GridView gridView = (GridView)gameScreen.getWidget(88010);
            // The row is cursor / columns; for example, cursor 5 with 2 columns gives row 2.
            // row[0] of that row is the id sent to the server.
            int index = gridView.getCursor() / gridView.getColumnCount();
            // 当前数量
            int totalPageCount = pageList.size();
            if(totalPageCount > 0 && index < totalPageCount)
            {
                Value row[] = (Value[])pageList.elementAt(index);
                IntValue rowId = (IntValue)row[0];
                Network.getInstance();
                // Subtype 1 asks for the chosen row's details. Screen 89 is then pushed to show
                // them.
                Network.send(2402, new ByteValue((byte)1), rowId);
                work.widget.ScreenStack.getInstance().pushScreen(89, (byte)3, new GameScreen(0, 0, 0, -1));
            }
        }
    }

    /**
     * 当前值加一并请求刷新
     */
    public static void increaseValue(GameScreen gameScreen)
    {
        GameScreen gameScreen2 = work.widget.ScreenStack.getInstance().findScreen(87);
        ByteValue byteValue = (ByteValue)gameScreen.getSlot(3);
        byte totalPages = byteValue.value;
        // There are two paging modes. While screen 87 is open with slot 2 false, the page lives in
        // 87's slot 1 as a byte and is requested with subtype 2. Otherwise it lives in this
        // screen's slot 0 as an int and is requested with subtype 0.
        if(gameScreen2 != null && !((BoolValue)gameScreen2.getSlot(2)).value)
        {
            byteValue = (ByteValue)gameScreen2.getSlot(1);
            byte current = byteValue.value;
            // Pages run from 1 up to the total in slot 3, so this only steps while below the
            // total.
            if(current < totalPages)
            {
                byteValue = (ByteValue)gameScreen2.getSlot(1);
                // The byte held in the slot is incremented in place, so the request below reads
                // the new page number back from the slot.
                byteValue.value++;
                Display.setWaiting(true, false);
                Network.getInstance();
                Network.send(2402, new ByteValue((byte)2), new ByteValue(((ByteValue)gameScreen2.getSlot(1)).value), new ByteValue(work.constants.GameText.maxDisplayRows));
            }
        } else
        {
            IntValue indexValue = (IntValue)gameScreen.getSlot(0);
            int current = indexValue.value;
            if(current < totalPages)
            {
                gameScreen.setSlot(0, new IntValue(current + 1));
                Display.setWaiting(true, false);
                Network.getInstance();
                // The new page is sent as one byte, so page numbers above 127 wrap to negative
                // values.
                Network.send(2402, new ByteValue((byte)0), new ByteValue((byte)(current + 1)), new ByteValue(work.constants.GameText.maxDisplayRows));
            }
        }
    }

    /**
     * 当前值减一并请求刷新
     */
    public static void decreaseValue(GameScreen gameScreen)
    {
        GameScreen gameScreen2 = work.widget.ScreenStack.getInstance().findScreen(87);
        if(gameScreen2 != null && !((BoolValue)gameScreen2.getSlot(2)).value)
        {
            ByteValue byteValue = (ByteValue)gameScreen2.getSlot(1);
            byte current = byteValue.value;
            // The lowest page is 1, so going below it does nothing.
            if(current > 1)
            {
                byteValue = (ByteValue)gameScreen2.getSlot(1);
                byteValue.value--;
                Display.setWaiting(true, false);
                Network.getInstance();
                Network.send(2402, new ByteValue((byte)2), new ByteValue(((ByteValue)gameScreen2.getSlot(1)).value), new ByteValue(work.constants.GameText.maxDisplayRows));
            }
        } else
        {
            IntValue indexValue = (IntValue)gameScreen.getSlot(0);
            int current = indexValue.value;
            if(current > 1)
            {
                gameScreen.setSlot(0, new IntValue(current - 1));
                Display.setWaiting(true, false);
                Network.getInstance();
                Network.send(2402, new ByteValue((byte)0), new ByteValue((byte)(current - 1)), new ByteValue(work.constants.GameText.maxDisplayRows));
            }
        }
    }

    /**
     * 处理操作
     */
    public final void handleAction(GameScreen gameScreen, int widgetId)
    {
        if(widgetId == 89001)
        {
            // 用户点击了确认按钮
            selectEntry(gameScreen);
        } else if(widgetId == 89002)
        {
            // 用户取消了操作
            GameScreen gameScreen2 = work.widget.ScreenStack.getInstance().findScreen(88);
            // While screen 88 is still open under this one, the menu stays disabled; otherwise it
            // is re-enabled.
            if(gameScreen2 != null)
                MenuScreen.enabled = false;
            else
                MenuScreen.enabled = true;
            work.widget.ScreenStack.getInstance().dismissScreen(89);
        }
    }

    /**
     * 更新条目列表
     */
    public final void updateEntryList(String entryName)
    {
        GameScreen gameScreen;
        if((gameScreen = work.widget.ScreenStack.getInstance().findScreen(89)) != null)
        {
            work.widget.ScrollList list = (work.widget.ScrollList)gameScreen.getWidget(89003);
            list.clear();
            list.addWords(entryName);
            list.setSize(0, list.getTotalHeight());
            // 选项数量
            int count = optionRows.size();
            if(count > 0)
            {
                // 有选项时显示选项列表
                gameScreen.showWidget(89004, false);
                gameScreen.showWidget(89005, true);

                ScrollList2 list2 = (ScrollList2)gameScreen.getWidget(89005);
                list2.color = work.constants.GameText.colorPalette[4];
                String items[] = new String[count];
                for(int i = 0; i < count; i++)
                {
                    Value row[] = (Value[])optionRows.elementAt(i);
                    // Element 3 of each option row is the text shown. Elements 0 to 2 are used by
                    // selectEntry.
                    items[i] = row[3].toString();
                }

                ScrollList2 list3 = list2;
                // The list is made tall enough for every item at once, at cellHeight per item.
                list2.height = list2.cellHeight * count;
                list2.setItems(items);
                gameScreen.getWidget(89004).setPosition(0, list.posY + list.height);
                list2.setPosition(0, gameScreen.getWidget(89004).posY + gameScreen.getWidget(89004).height);
                // The content ends 20 pixels above the bottom of the last widget.
                gameScreen.contentHeight = (list2.posY + list2.height) - 20;
            } else
            {
                // 没有选项
                gameScreen.setCurrentId(-1);
                gameScreen.contentHeight = (list.posY + list.height) - 20;
            }
        }
    }

    /**
     * 选择条目
     */
    public final void selectEntry(GameScreen gameScreen)
    {
        if(gameScreen == null || gameScreen.getWidget(89005) == null)
        {
            return;
        }
        GameScreen gameScreen2 = gameScreen;
        int focusId = gameScreen.leftAction;
        if(focusId == 89005)
        {
            // 当前选定的选项索引
            int index = ((ScrollList2)gameScreen.getWidget(89005)).getSelectedIndex();
            // 复查一遍有无超过范围
            if(index < optionRows.size())
            {
                Value row[] = (Value[])optionRows.elementAt(index);
                // Every screen but the bottom one is closed before either branch runs.
                ScreenStack.getInstance().clearExcept(0);
                // 正在查看的页面和要进入的页面是同一个
                if(row[0].intValue() / 100 == TileMap.getInstance().pageIndex / 100)
                {
                    planRoute(row[0].intValue(), row[1].intValue(), row[2].intValue());
                    return;
                } else
                {
                    // 不同页面，切换页面
                    Display.setWaiting(true, false);
                    Network.getInstance();
                    // The two coordinates are cast to single bytes before sending.
                    Network.send(1145, new ByteValue((byte)0), (IntValue)row[0], new ByteValue((byte)row[1].intValue()), new ByteValue((byte)row[2].intValue()));
                    return;
                }
            }
        }
    }

    /**
     * 选择请求：用户确认了选中的列表项
     */
    public final void applyChoice(GameScreen gameScreen)
    {
        // 获取当前选中的列表项
        work.widget.Widget widget = gameScreen.getWidget(66007);
        int index = ((GridView) widget).getCursor() / 3;
        // The grid holds three cells per row (see buildUnitRows), so cursor / 3 is the row; for
        // example, cursor 7 selects row 2. The cursor must sit on a row that exists in markers, or
        // elementAt throws.
        Value row[] = (Value[])markers.elementAt(index);
        GameController.getInstance();
        int choice = GameController.popValue(10);
        // Only choices 0, 1 and 2 act; any other value does nothing.
        switch(choice)
        {
        case 0:
            // row[2] and row[3] are the current value and the cap shown as "current/cap" in
            // buildUnitRows. When they are equal, a dialog is shown and no request is sent.
            if(row[2].intValue() == row[3].intValue())
            {
                work.widget.ScreenStack.getInstance().showDialog("", work.constants.GameText.keyLabels[309], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
            } else
            {
                Network.getInstance();
                Network.send(1103, new ByteValue((byte)4), new IntValue(row[1].intValue()), new ByteValue((byte)0), new ByteValue((byte)0));
                work.widget.ScreenStack.getInstance().pushScreen(67, (byte)3, new GameScreen(0, 0, 0, -1));
            }
            break;

        case 1:
            // At or above the cap, the request is refused before row[4] is checked.
            if(row[2].intValue() >= row[3].intValue())
            {
                work.widget.ScreenStack.getInstance().showDialog("", work.constants.GameText.keyLabels[498], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
                return;
            }
            // row[4] decides the path. Value 1 sends at once, 2 also needs slot 8 to be non-zero
            // or a prompt appears, and anything else shows a dialog.
            if(row[4].intValue() == 1)
            {
                Network.getInstance();
                Network.send(1103, new ByteValue((byte)5), new IntValue(row[1].intValue()), new IntValue(GameCanvas.playerId));
            } else
            if(row[4].intValue() == 2)
            {
                // Slot 8 being 0 blocks the request and shows a prompt instead.
                if(gameScreen.getSlot(8).intValue() == 0)
                {
                    GameCanvas.getInstance().showPrompt("", work.constants.GameText.keyLabels[172], (byte)48, (byte)49);
                } else
                {
                    Network.getInstance();
                    Network.send(1103, new ByteValue((byte)5), new IntValue(row[1].intValue()), new IntValue(GameCanvas.playerId));
                }
            } else
            {
                work.widget.ScreenStack.getInstance().showDialog("", work.constants.GameText.keyLabels[196], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
            }
            break;

        case 2:
            work.widget.ScreenStack.getInstance().dismissScreen(66);
            break;
        }
    }

    /**
     * 调整当前值，或打开选项菜单
     */
    public final void adjustLevel(GameScreen gameScreen, int keyCode)
    {
        byte current = ((ByteValue)gameScreen.getSlot(0)).value;
        byte maximum = ((ByteValue)gameScreen.getSlot(1)).value;
        if(keyCode == work.constants.GameText.keyCodes[2])
        {
            // The page stays within 1 to the maximum held in slot 1.
            if(current > 1)
            {
                current--;
            }
        } else
        if(keyCode == work.constants.GameText.keyCodes[3])
        {
            if(current < maximum)
            {
                current++;
            }
        } else
        {
            GameScreen gameScreen2 = gameScreen;
            int focusId = gameScreen.leftAction;
            // A key other than the two step keys opens the three-option list only while the grid
            // has focus. action records which list was opened.
            if(focusId == 66007)
            {
                action = 66007;
                GameScreen gameScreen3 = gameScreen;
                String options[] = {
                    work.constants.GameText.actionLabels[2], work.constants.GameText.actionLabels[26], work.constants.GameText.actionLabels[28]
                };
                GameController.getInstance();
                GameController.showListDialog(-1, -1, 1, 36, 0, options, 0x4000000, gameScreen3);
            }
        }
        // A request is only sent when the page actually changed, so the key presses that hit the
        // limits stay silent.
        if(current != ((ByteValue)gameScreen.getSlot(0)).value)
        {
            ByteValue newValue = new ByteValue(current);
            gameScreen.setSlot(0, newValue);
            ((GridView)gameScreen.getWidget(66007)).setCursor(0);
            // Slot 6 picks the request type: 0, 1 and 2 map to 3, 11 and 10. For example, slot 6 =
            // 1 sends type 11. Any other value sends nothing.
            int typeIndex = gameScreen.getSlot(6).intValue();
            byte requestTypes[] = {
                3, 11, 10
            };
            if(typeIndex >= 0 && typeIndex < requestTypes.length)
            {
                Network.getInstance();
                Network.send(1103, new ByteValue(requestTypes[typeIndex]), new IntValue(GameCanvas.playerId), (ByteValue)gameScreen.getSlot(0), new ByteValue((byte)7));
            }
        }
    }

    /**
     * 构建列表
     */
    public final void buildUnitRows(GameScreen gameScreen)
    {
        if(markers.size() > 0)
        {
            chooser.setPageCounter(gameScreen.getSlot(0).intValue(), gameScreen.getSlot(1).intValue());

            // 获取网格控件
            work.widget.Widget widget = gameScreen.getWidget(66007);
            ((GridView)widget).clearCells();
            // 获取行数
            byte rowCount = ((ByteValue)gameScreen.getSlot(2)).value;
            // 构建内容，每行三个单元格
            for(int i = 0; i < rowCount; i++)
            {
                Value row[] = (Value[])markers.elementAt(i);
                // 图标
                work.widget.LabelItem basicLabel = new work.widget.LabelItem("", 18, 18, 0, 0);
                basicLabel.setIcon(PetMenu.toColor(row[5].intValue()));
                ((GridView)widget).setCell(basicLabel, i * 3);
                // 名称，按状态设置颜色
                basicLabel = new work.widget.LabelItem(row[0].toString(), 60, 18, 0, 0);
                // A row[4] of 0 colours the name with palette entry 2; any other value uses entry
                // 9.
                if(row[4].intValue() == 0)
                {
                    basicLabel.color = work.constants.GameText.colorPalette[2];
                } else
                {
                    basicLabel.color = work.constants.GameText.colorPalette[9];
                }
                basicLabel.setStyle(0x4000000, false);
                ((GridView)widget).setCell(basicLabel, i * 3 + 1);
                // 当前值/上限
                StringBuffer buffer = null;
                // Builds the "current/cap" text, for example "35/100".
                buffer = UiUtil.appendLong(buffer, (long)row[2].intValue());
                UiUtil.appendString(buffer, "/");
                UiUtil.appendInt(buffer, row[3].intValue());

                work.widget.LabelItem basicLabel2 = new work.widget.LabelItem(buffer.toString(), 63, 18, 0, 0);
                basicLabel2.color = work.constants.GameText.colorPalette[9];
                ((GridView)widget).setCell(basicLabel2, i * 3 + 2);
            }
        }
    }

    /**
     * 构建详情面板
     */
    public final void buildSettingsPanel(GameScreen gameScreen)
    {
        // 如果当前数据不为空
        if(currentSlot != null)
        {
            byte levelValue = ((ByteValue)currentSlot[0]).value;
            byte factionCode = ((ByteValue)currentSlot[1]).value;
            int firstStat = currentSlot[2].intValue();
            int secondStat = currentSlot[3].intValue();
            int thirdStat = currentSlot[4].intValue();
            int fourthStat = currentSlot[5].intValue();

            String extraText = ((StringValue)currentSlot[6]).toString();
            // 每一位选择对应行的颜色前缀
            byte colorFlags = ((ByteValue)currentSlot[7]).value;
            String description = ((StringValue)currentSlot[8]).toString();

            StringValue nameValue = (StringValue)currentSlot[9];

            IntValue iconValue = (IntValue)currentSlot[10];
            work.constants.Sprite sprite = PetMenu.toColor(iconValue.value);

            String prefixes[] = {"*2", "*0"};
            // 显示名称和图标
            ((work.widget.LabelItem)gameScreen.getWidget(67002)).setText(nameValue.toString());
            ((work.widget.LabelItem)gameScreen.getWidget(67001)).setIcon(sprite);

            StringBuffer buffer = null;
            buffer = UiUtil.appendString(buffer, (new StringBuffer()).append("*9").append(work.constants.GameText.keyLabels[499]).append("：").toString());
            buffer = UiUtil.appendString(buffer, prefixes[colorFlags & 1]);
            buffer = UiUtil.appendInt(buffer, levelValue);
            ((work.widget.ScrollList)gameScreen.getWidget(67003)).addWords(buffer.toString());

            // 1~8 显示对应名称
            if(factionCode < 9 && factionCode > 0)
            {
                buffer = null;
                buffer = UiUtil.appendString(buffer, (new StringBuffer()).append("*9").append(work.constants.GameText.keyLabels[500]).append("：").toString());
                buffer = UiUtil.appendString(buffer, prefixes[(colorFlags & 2) >> 1]);
                buffer = UiUtil.appendString(buffer, work.constants.GameText.factionNames[factionCode + 3]);
                ((work.widget.ScrollList)gameScreen.getWidget(67003)).addWords(buffer.toString());
            } else
            if(factionCode == 0)
            {
                buffer = null;
                buffer = UiUtil.appendString(buffer, (new StringBuffer()).append("*9").append(work.constants.GameText.keyLabels[500]).append("：").toString());
                buffer = UiUtil.appendString(buffer, prefixes[(colorFlags & 2) >> 1]);
                buffer = UiUtil.appendString(buffer, (new StringBuffer()).append("*0").append((work.constants.GameText.keyLabels[501])).toString());
                ((work.widget.ScrollList)gameScreen.getWidget(67003)).addWords(buffer.toString());
            } else
            if(factionCode != 99)
            {
                // 其他值直接显示数值
                buffer = UiUtil.appendString(buffer, (new StringBuffer()).append("*0").append(factionCode).toString());
                ((work.widget.ScrollList)gameScreen.getWidget(67003)).addWords(buffer.toString());
            }

            // A stat line appears only for values above 0; zero and negative stats are left out.
            if(firstStat > 0)
            {
                buffer = null;
                buffer = UiUtil.appendString(buffer, (new StringBuffer()).append("*9").append(work.constants.GameText.keyLabels[167]).toString());
                buffer = UiUtil.appendString(buffer, prefixes[(colorFlags & 4) >> 2]);
                buffer = UiUtil.appendInt(buffer, firstStat);
                ((work.widget.ScrollList)gameScreen.getWidget(67003)).addWords(buffer.toString());
            }
            if(secondStat > 0)
            {
                buffer = null;
                buffer = UiUtil.appendString(buffer, (new StringBuffer()).append("*9").append(work.constants.GameText.keyLabels[502]).append("：").toString());
                buffer = UiUtil.appendString(buffer, prefixes[(colorFlags & 8) >> 3]);
                buffer = UiUtil.appendInt(buffer, secondStat);
                ((work.widget.ScrollList)gameScreen.getWidget(67003)).addWords(buffer.toString());
            }
            if(thirdStat > 0)
            {
                buffer = null;
                buffer = UiUtil.appendString(buffer, (new StringBuffer()).append("*9").append(work.constants.GameText.keyLabels[503]).append("：").toString());
                buffer = UiUtil.appendString(buffer, prefixes[(colorFlags & 0x10) >> 4]);
                buffer = UiUtil.appendInt(buffer, thirdStat);
                ((work.widget.ScrollList)gameScreen.getWidget(67003)).addWords(buffer.toString());
            }
            if(fourthStat > 0)
            {
                buffer = null;
                buffer = UiUtil.appendString(buffer, (new StringBuffer()).append("*9").append(work.constants.GameText.keyLabels[504]).append("：").toString());
                buffer = UiUtil.appendString(buffer, prefixes[(colorFlags & 0x20) >> 5]);
                buffer = UiUtil.appendInt(buffer, fourthStat);
                ((work.widget.ScrollList)gameScreen.getWidget(67003)).addWords(buffer.toString());
            }
            if(extraText != null)
            {
                buffer = null;
                buffer = UiUtil.appendString(buffer, (new StringBuffer()).append("*9").append(work.constants.GameText.keyLabels[575]).append("：").toString());
                buffer = UiUtil.appendString(buffer, prefixes[(colorFlags & 0x40) >> 6]);
                buffer = UiUtil.appendString(buffer, extraText);
                ((work.widget.ScrollList)gameScreen.getWidget(67003)).addWords(buffer.toString());
            }
            // 描述信息
            ((work.widget.ScrollList)gameScreen.getWidget(67003)).addWords((new StringBuffer()).append("*9").append(work.constants.GameText.keyLabels[505]).append("：").toString());
            buffer = null;
            // The description always uses the "*0" prefix, whatever the flags say.
            buffer = UiUtil.appendString(buffer, prefixes[1]);
            buffer = UiUtil.appendString(buffer, description);
            ((work.widget.ScrollList)gameScreen.getWidget(67003)).addWords(buffer.toString());
            ((work.widget.ScrollList)gameScreen.getWidget(67003)).height = ((work.widget.ScrollList)gameScreen.getWidget(67003)).getTotalHeight();
            // The list is grown to its full text height first, so the content height reaches its
            // last line.
            gameScreen.contentHeight = gameScreen.getWidget(67003).posY + gameScreen.getWidget(67003).height;
        }
    }

    /**
     * 打开选项列表
     */
    private void openWindow(GameScreen gameScreen, String options[])
    {
        // action records which list dialog is open: 68007 here, and 66007 in adjustLevel.
        action = 68007;
        GameController.showListDialog(-1, -1, 1, 90, 0, options, 0x4000000, gameScreen);
    }
}
