package work.main;

import app.ui.ByteValue;
import core.util.IntValue;
import app.ui.ShortValue;
import app.ui.StringValue;
import core.util.TextCover;
import app.ui.UiUtil;
import app.ui.Value;

import java.util.Vector;

import work.entity.GameState;
import work.game.ItemInfo;
import work.entity.Piece;
import work.constants.GameText;
import work.constants.Sprite;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList;
import work.widget.ScrollList2;
import work.widget.Widget;

public final class MenuScreen {
    public int pageIndex;
    public Vector entries;
    public String title;
    public Sprite icon;
    public String[] labels;
    public byte mode2;
    public int[] rowHeights;
    public boolean visible2 = true;
    public Vector buttonRows;
    public int[] weights = {1, 0, 0, 0};
    public int[] altSlotFlags = {1, 0, 0};
    public long startTime;
    public boolean countdownActive;
    public boolean active;
    public int[] columnWidths;
    public Vector pageItems;
    public Vector listItems;
    private Vector pendingItems;
    public Vector auxRows;
    public Vector rankRows;
    public StatusPanel owner;
    public BattlePanel dialogBox;

    public static void updateStatusText(GameScreen screen) {
        String actionText = null;
        String statusText = null;
        // Slot 1 values 1 to 6 choose the texts; any other value leaves both null, and the title
        // and labels are still set.
        switch (((ByteValue) screen.getSlot(1)).value) {
            case 1:
                actionText = GameText.messages[237];
                statusText = GameText.moduleLabels[81];
                break;
            case 2:
                actionText = GameText.messages[238];
                statusText = GameText.moduleLabels[80];
                break;
            case 3:
                actionText = GameText.messages[239];
                statusText = GameText.messages[242];
                break;
            case 4:
                actionText = GameText.messages[240];
                statusText = GameText.messages[243];
                break;
            case 5:
                actionText = GameText.messages[241];
                statusText = GameText.messages[244];
                break;
            case 6:
                // Only case 6 prepares extra text, slot 14 of screen code 103.
                TextCover.getInstance().prepareSlot(screen, 103, 14);
                actionText = GameText.messages[169] + GameText.messages[623];
                statusText = GameText.messages[623] + GameText.messages[624];
                break;
            default:
                break;
        }
        screen.setTitle(actionText, GameText.actionLabels[0], GameText.actionLabels[1]);
        ((LabelItem) screen.getWidget(103007)).setText(statusText);
        ((LabelItem) screen.getWidget(103017)).setText(actionText);
    }

    public final void fillRankList(GameScreen screen, short count) {
        BattlePanel.getInstance();
        BattlePanel.prepare(screen, true);
        GridView grid = (GridView) screen.getWidget(104003);
        if (rankRows.size() != 0) {
            // each grid row has 5 cells, each rank entry spans 7 values
            grid.setTotalWidth(count * 5);
            screen.contentHeight = grid.height + 100;
            // count must not exceed the number of 7-value entries in rankRows, or elementAt
            // throws.
            for (int row = 0; row < count; row++) {
                LabelItem rankCell = new LabelItem("", 0, 0);
                LabelItem iconCell = new LabelItem("", 0, 0);
                LabelItem nameCell = new LabelItem("", 0, 0);
                LabelItem valueCell = new LabelItem("", 0, 0);
                // Cell 0 of each row is left unset. Row 2, for example, fills cells 11 to 14 from
                // values 15 to 20.
                grid.setCell(rankCell, row * 5 + 1);
                grid.setCell(iconCell, row * 5 + 2);
                grid.setCell(nameCell, row * 5 + 3);
                grid.setCell(valueCell, row * 5 + 4);
                rankCell.setIcon(new Sprite(5850000));
                byte kind;
                // The low decimal digit of the value at offset 1 picks the icon source. Kinds 1
                // and 2 use the item id at offset 2, kind 3 uses the tens part as a sprite frame,
                // and any other kind leaves the icon empty.
                if ((kind = (byte) (((ByteValue) rankRows.elementAt(row * 7 + 1)).value % 10)) != 1 && kind != 2) {
                    if (kind == 3) {
                        iconCell.setIcon(new Sprite(5301616, (byte) (((ByteValue) rankRows.elementAt(row * 7 + 1)).value / 10)));
                    }
                } else {
                    iconCell.setIcon(ItemInfo.iconOf(((IntValue) rankRows.elementAt(row * 7 + 2)).value));
                    iconCell.setTag(((IntValue) rankRows.elementAt(row * 7 + 2)).value);
                }
                nameCell.setText(((StringValue) rankRows.elementAt(row * 7 + 3)).toString());
                nameCell.color = UiUtil.colorFor((long) ((IntValue) rankRows.elementAt(row * 7 + 2)).value);
                valueCell.setText(((StringValue) rankRows.elementAt(row * 7 + 4)).toString());
                valueCell.color = GameText.colorPalette[0];
                // A badge is shown only for a positive value, so zero and negative counts draw
                // nothing.
                if (((ShortValue) rankRows.elementAt(row * 7 + 6)).value > 0) {
                    grid.setBadge(row * 5 + 2, ((ShortValue) rankRows.elementAt(row * 7 + 6)).value);
                }
                screen.setCurrentId(104003);
                grid.scrollTo(0);
            }
            return;
        }
        // With no entries the grid keeps one empty row, and both buttons lose their next focus
        // target so focus cannot move into it.
        grid.clearCells();
        screen.setCurrentId(104001);
        screen.getWidget(104001).nextFocusId = -1;
        screen.getWidget(104002).nextFocusId = -1;
        grid.setTotalWidth(5);
    }

    private void showErrorPage(byte tab, byte type) {
        // Without a player nothing is shown and no request is sent.
        if (GameState.player == null) {
            return;
        }
        int prompt = 0;
        switch (type) {
            case 4:
                // Type 4 is blocked when attributes 28 to 32 are all zero, and type 5 when 23 to
                // 27 are all zero. The dialog then replaces the request.
                if (GameState.player.getAttrInt(28) == 0 && GameState.player.getAttrInt(29) == 0
                        && GameState.player.getAttrInt(30) == 0 && GameState.player.getAttrInt(31) == 0
                        && GameState.player.getAttrInt(32) == 0) {
                    prompt = 143;
                }
                break;
            case 5:
                if (GameState.player.getAttrInt(23) == 0 && GameState.player.getAttrInt(24) == 0
                        && GameState.player.getAttrInt(25) == 0 && GameState.player.getAttrInt(26) == 0
                        && GameState.player.getAttrInt(27) == 0) {
                    prompt = 144;
                }
                break;
            default:
                break;
        }
        if (prompt != 0) {
            StringBuffer msg = UiUtil.appendString((StringBuffer) null, GameText.messages[315]);
            UiUtil.appendString(msg, GameText.moduleLabels[prompt]);
            ScreenStack.getInstance().showDialog("", msg.toString(), 112, 0, (Display.width >> 1) - 40, 1000L);
            return;
        }
        sendPageRequest(tab, type);
    }

    public final void sendPageRequest(byte tab, byte type) {
        GameScreen screen = ScreenStack.getInstance().pushScreen(82, (byte) 3, new GameScreen(0, 0, 0, -1));
        Network.beginPacket();
        // The page sent is whatever slot 1 of the pushed screen holds at this point.
        Network.sendPacket(1136, new ByteValue(tab), (ByteValue) screen.getSlot(1), new ByteValue(GameText.cellWidth));
        // refreshView reads slot 0 to choose the tab, so it must be set before the call.
        screen.setSlot(0, new ByteValue(type));
        refreshView(screen);
    }

    private void buildRows(byte tab) {
        if (pendingItems == null) {
            this.pendingItems = new Vector(5);
        }
        // pendingItems keeps all rows so page changes can be sliced again without rebuilding.
        this.pendingItems.removeAllElements();
        int size = GameState.partner.size();
        for (int i = 0; i < size; i++) {
            Piece monster;
            // Null partners and those with state 0 are skipped; row[3] is left unset.
            if ((monster = (Piece) GameState.partner.elementAt(i)) != null && monster.getState() != 0) {
                Value[] row = new Value[4];
                row[0] = new IntValue(monster.getIntAttr(23));
                row[1] = new StringValue(monster.getLabel());
                row[2] = new StringValue(monster.getStrAttr(24));
                this.pendingItems.addElement(row);
            }
        }
        GameScreen screen = ScreenStack.getInstance().pushScreen(82, (byte) 3, new GameScreen(0, 0, 0, -1));
        screen.setSlot(0, new ByteValue(tab));
        listItems = buildRowSlice(screen, screen.getSlot(1).asInt(), GameText.cellWidth);
        refreshView(screen);
    }

    private Vector buildRowSlice(GameScreen screen, int page, int pageSize) {
        int totalRows = pendingItems.size();
        int firstRow = (page - 1) * pageSize;
        // Pages are rounded up, so 12 rows at 5 per page give 3 pages, and page 3 starts at row 10
        // and holds 2 rows. pageSize must be above zero and page starts at 1.
        int pages = totalRows % pageSize == 0 ? totalRows / pageSize : totalRows / pageSize + 1;
        // An empty list still reports one page so the counter never shows zero pages.
        int pageCount = pages == 0 ? 1 : pages;
        // The page count is stored as a byte, so counts above 127 do not keep their value.
        screen.setSlot(2, new ByteValue((byte) pageCount));
        // A page past the end, which includes every page of an empty list, gives null instead of
        // an empty vector.
        if (firstRow >= totalRows) {
            return null;
        }
        Vector slice = new Vector(5);
        int rowsInPage = totalRows - firstRow > pageSize ? pageSize : totalRows - firstRow;
        for (int i = 0; i < rowsInPage; i++) {
            slice.addElement((Value[]) pendingItems.elementAt(firstRow + i));
        }
        return slice;
    }

    public final void refreshView(GameScreen screen) {
        if (screen != null) {
            int slotId = 0;
            switch (screen.getSlot(0).asInt()) {
                case 1:
                    slotId = 10;
                    break;
                case 2:
                case 3:
                    slotId = 11;
                    break;
                case 4:
                    slotId = 12;
                    break;
                case 5:
                    slotId = 13;
                    break;
                case 6:
                    // Tab 6 sets its title and hides widget 82008 instead of preparing a text
                    // slot.
                    screen.titleTexts[2] = "\u5e2e\u6d3e\u7ea6\u6218";
                    screen.hideWidget(82008);
                    break;
                default:
                    break;
            }
            if (slotId > 0) {
                TextCover.getInstance().prepareSlot(screen, 82, slotId);
            }
        }
        if (screen != null) {
            int tab = screen.getSlot(0).asInt();
            if (tab == 1) {
                ScrollList2 list = (ScrollList2) screen.getWidget(82007);
                String[] labels = list.getItems();
                // Every call adds one more label to list 82007 and grows it by one cell, so tab 1
                // must be refreshed only once per screen.
                String[] extended = new String[labels.length + 1];
                System.arraycopy(labels, 0, extended, 0, labels.length);
                extended[extended.length - 1] = GameText.moduleLabels[94];
                int totalHeight = list.totalHeight();
                list.setSize(0, totalHeight + list.cellHeight);
                list.setItems(extended);
            }
        }
        // The footer position uses the grid height, so the grid must be laid out before
        // positionFooter runs.
        layoutRows(screen);
        updateSelection(screen, 0);
        positionFooter(screen);
    }

    public final void layoutRows(GameScreen state) {
        if (state != null && state.getWidget(82006) != null && state.getSlot(0).asInt() != 0) {
            state.hideWidget(82007);
            GridView grid = (GridView) state.getWidget(82006);
            int columns = grid.getColumnCount();
            grid.clearCells();
            grid.resetCursor();
            if (listItems != null && listItems.size() > 0) {
                int tab = state.getSlot(0).asInt();
                int rowCount = listItems.size();
                grid.setTotalWidth(rowCount * columns);
                int idColWidth = grid.getColumnWidth(0);
                int nameColWidth = grid.getColumnWidth(1);
                for (int i = 0; i < rowCount; i++) {
                    Value[] entry = (Value[]) listItems.elementAt(i);
                    LabelItem idCell = new LabelItem("", GameText.colorPalette[0], 0);
                    String idText = ((StringValue) entry[1]).toString();
                    // long texts that do not fit the column are cut to three characters
                    if (idText.length() > 3 && idCell.font.stringWidth(idText) >= idColWidth) {
                        idCell.setText(idText.substring(0, 3) + "...");
                    } else {
                        idCell.setText(idText);
                    }
                    grid.setCell(idCell, i * columns + 1);

                    LabelItem nameCell = new LabelItem(((StringValue) entry[2]).toString(), GameText.colorPalette[0], 0);
                    String nameText = ((StringValue) entry[2]).toString();
                    // The name width is measured with the font of idCell.
                    if (nameText.length() > 3 && idCell.font.stringWidth(nameText) >= nameColWidth) {
                        nameCell.setText(nameText.substring(0, 3) + "...");
                    } else {
                        nameCell.setText(nameText);
                    }
                    grid.setCell(nameCell, i * columns + 2);

                    // Only tabs 1, 4, 5 and 6 fill the third column, from the ShortValue at
                    // entry[3].
                    if (tab == 1 || tab == 4 || tab == 5 || tab == 6) {
                        grid.setCell(new LabelItem(Integer.toString(((ShortValue) entry[3]).value), GameText.colorPalette[0], 0),
                                i * columns + 3);
                    }
                }
                return;
            }
            ((GridView) state.getWidget(82006)).setTotalWidth(columns);
        }
    }

    public static void positionFooter(GameScreen screen) {
        // Content ends 20 pixels above the bottom of the grid.
        screen.contentHeight = screen.getWidget(82006).posY + screen.getWidget(82006).height - 20;
    }

    public final void updateSelection(GameScreen state, int step) {
        if (state != null && state.getWidget(82006) != null) {
            int tab;
            // Only tabs 1 to 3 are paged; step 0 just recolors the buttons and rewrites the
            // counter.
            if ((tab = state.getSlot(0).asInt()) != 1 && tab != 2 && tab != 3) {
                return;
            }
            boolean execute = highlightButtons(state, step, 1, 2, 0, 0, 1);
            setPageCounter(state.getSlot(1).asInt(), state.getSlot(2).asInt());
            if (execute) {
                // Tab 1 asks the server for the new page, while tabs 2 and 3 slice the local rows
                // again.
                switch (tab) {
                    case 1:
                        Network.beginPacket();
                        Network.sendPacket(1136, new ByteValue((byte) 1), (ByteValue) state.getSlot(1),
                                new ByteValue(GameText.cellWidth));
                        return;
                    case 2:
                    case 3:
                        listItems = buildRowSlice(state, state.getSlot(1).asInt(), GameText.cellWidth);
                        // This nested call uses step 0, which never makes highlightButtons return
                        // true, so it does not recurse further.
                        updateSelection(state, 0);
                        layoutRows(state);
                        positionFooter(state);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public final void setPageCounter(int current, int total) {
        // A total below 1 leaves the previous counter text unchanged, otherwise it reads like
        // "2/5".
        if (total < 1) {
            return;
        }
        StringBuffer buf = UiUtil.appendLong((StringBuffer) null, (long) current);
        UiUtil.appendString(buf, "/");
        UiUtil.appendInt(buf, total);
        dialogBox.text = buf.toString();
    }

    public static boolean highlightButtons(GameScreen state, int step, int pageSlot, int totalSlot, int prevId, int nextId,
            int first) {
        int last = state.getSlot(totalSlot).asInt();
        int target = state.getSlot(pageSlot).asInt() + step;
        // A step that would leave the range first..last is undone, so from page 3 of 3 a step of
        // +1 stays on 3.
        if (target < first || target > last) {
            target -= step;
        }
        // Colors are touched only when the previous-page widget exists; the next-page widget is
        // then cast without a check.
        if (state.getWidget(prevId) != null) {
            ((LabelItem) state.getWidget(prevId)).color = GameText.colorPalette[4];
            ((LabelItem) state.getWidget(nextId)).color = GameText.colorPalette[4];
            if (target == first) {
                ((LabelItem) state.getWidget(prevId)).color = GameText.colorPalette[10];
            }
            if (target == last) {
                ((LabelItem) state.getWidget(nextId)).color = GameText.colorPalette[10];
            }
        }
        // the page only moves when the step does not run past the first or last page
        if (step != 0 && (step >= 0 || state.getSlot(pageSlot).asInt() != first)
                && (step <= 0 || state.getSlot(pageSlot).asInt() != last)) {
            // True means the slot was written. With steps larger than 1 the written value can
            // equal the old page.
            state.getSlot(pageSlot).setValue(target);
            return true;
        }
        return false;
    }

    public static void confirmAction(GameScreen state, String name, String middle, String suffix, byte action) {
        // The name is kept in slot 3 because closeView sends it after the menu answer.
        state.setSlot(3, new StringValue(name));
        StringBuffer buf = UiUtil.appendString((StringBuffer) null, GameText.messages[310]);
        UiUtil.appendString(buf, name);
        UiUtil.appendString(buf, middle);
        UiUtil.appendString(buf, suffix);
        UiUtil.appendString(buf, GameText.messages[314]);
        UiUtil.appendString(buf, "\uff1f");
        ScreenStack stack = ScreenStack.getInstance();
        String prompt = buf.toString();
        ScreenStack.getInstance();
        // The menu key is the screen key of 82 plus the action code.
        stack.showMenu(prompt, "", ScreenStack.toKey(82) + action, 0, false, state, null);
    }

    public final void closeView(short ctrlType, GameScreen screen) {
        Network.beginPacket();
        Network.sendPacket(1107, new ShortValue(ctrlType), (StringValue) screen.getSlot(3));
        // Slot 3 is cleared after sending so a later close does not repeat the name.
        screen.setSlot(3, new StringValue(""));
        dialogBox.reset();
        ScreenStack.getInstance().dismissScreen(82);
    }

    public final void showResultScreen(int petIndex, byte resultTab) {
        // Tab 0 sends the request without an index; other tabs add petIndex.
        if (resultTab == 0) {
            Network.beginPacket();
            Network.sendPacket(1107, new ShortValue((short) 11));
        } else {
            Network.beginPacket();
            Network.sendPacket(1107, new ShortValue((short) 11), new IntValue(petIndex));
        }
        GameScreen resultScreen = ScreenStack.getInstance().pushScreen(52, (byte) 3, new GameScreen(0, 0, 0, -1));
        resultScreen.setSlot(1, new ByteValue(resultTab));
        fillOptionFields(resultScreen, (Vector) null);
    }

    private void fillOptionFields(GameScreen state, Vector fields) {
        // Tab 1 hides the option list and pins the field list near the top, while tab 0 builds
        // options and places the fields 10 pixels below them.
        if (state.getSlot(1).asInt() == 1) {
            state.hideWidget(52003);
            state.setCurrentId(-1);
            state.getWidget(52004).posY = 35;
            state.titleTexts[0] = "";
        } else if (state.getSlot(1).asInt() == 0) {
            ScrollList2 options = (ScrollList2) state.getWidget(52003);
            options.clearItems();
            String[] arr;
            // A count of 1 gives six options, including label 33 and 30; otherwise five, ending
            // with label 29.
            if (1 == GameState.player.getCount()) {
                arr = new String[] { GameText.guildFieldLabels[31], GameText.guildFieldLabels[32],
                        GameText.guildFieldLabels[21], GameText.guildFieldLabels[26], GameText.guildFieldLabels[33],
                        GameText.guildFieldLabels[30] };
            } else {
                arr = new String[] { GameText.guildFieldLabels[31], GameText.guildFieldLabels[32],
                        GameText.guildFieldLabels[21], GameText.guildFieldLabels[26], GameText.guildFieldLabels[29] };
            }
            options.setItems(arr);
            options.setSize(0, options.totalHeight());
            state.getWidget(52004).posY = (short) (options.posY + options.height + 10);
        }
        // The fields start empty here and are filled once data arrives.
        fillRowFields(state, (Vector) null);
        resizeList(state);
    }

    /**
     * With a null or empty source the list is only cleared, which is how fillOptionFields resets
     * it before data arrives.
     */
    public static void fillRowFields(GameScreen state, Vector source) {
        ((ScrollList) state.getWidget(52004)).clear();
        if (source != null && source.size() > 0) {
            ScrollList list = (ScrollList) state.getWidget(52004);
            for (int i = 0; i < 3; i++) {
                StringBuffer buf = UiUtil.appendString((StringBuffer) null, GameText.guildFieldLabels[i]);
                UiUtil.appendString(buf, ((StringValue) source.elementAt(i)).asString());
                list.addItem(buf.toString(), false);
            }
            for (int i = 3; i < 9; i++) {
                StringBuffer buf = UiUtil.appendString((StringBuffer) null, GameText.guildFieldLabels[i]);
                UiUtil.appendInt(buf, ((Value) source.elementAt(i)).asInt());
                list.addItem(buf.toString(), false);
            }
            // the remaining values are counted groups, each count followed by its entries
            StringBuffer buf = UiUtil.appendString((StringBuffer) null, GameText.guildFieldLabels[9]);
            int num = ((Value) source.elementAt(9)).asInt();
            for (int i = 0; i < num; i++) {
                UiUtil.appendString(buf, ((StringValue) source.elementAt(i + 10)).asString());
                UiUtil.appendString(buf, "        ");
            }
            list.addItem(buf.toString(), false);

            StringBuffer buf1 = UiUtil.appendString((StringBuffer) null, GameText.guildFieldLabels[10]);
            // The tail of the source list is read with running offsets, so each index depends on
            // the counts before it. With num 2, num2 1 and num3 0, the first names sit at 10 and
            // 11, num2 at 12, its entry at 13, num3 at 14, the single int at 15 and the closing
            // ints at 16 and 17.
            int num2 = ((Value) source.elementAt(num + 10)).asInt();
            for (int i = 0; i < num2; i++) {
                UiUtil.appendString(buf1, ((StringValue) source.elementAt(num + 11 + i)).asString());
                UiUtil.appendString(buf1, "        ");
            }
            list.addItem(buf1.toString(), false);

            StringBuffer buf2 = UiUtil.appendString((StringBuffer) null, GameText.guildFieldLabels[11]);
            int num3 = ((Value) source.elementAt(num + 11 + num2)).asInt();
            for (int i = 0; i < num3; i++) {
                UiUtil.appendString(buf2, ((StringValue) source.elementAt(num + 12 + num2 + i)).asString());
            }
            list.addItem(buf2.toString(), false);

            StringBuffer buf3 = UiUtil.appendString((StringBuffer) null, GameText.guildFieldLabels[12]);
            UiUtil.appendInt(buf3, ((Value) source.elementAt(num + 12 + num2 + num3)).asInt());
            list.addItem(buf3.toString(), false);

            StringBuffer buf4 = UiUtil.appendString((StringBuffer) null, GameText.guildFieldLabels[13]);
            // The last group reuses num as its length, so it has as many ints as the first group
            // has names.
            for (int i = 0; i < num; i++) {
                UiUtil.appendInt(buf4, ((Value) source.elementAt(num + 13 + num2 + num3 + i)).asInt());
                UiUtil.appendString(buf4, "        ");
            }
            list.addItem(buf4.toString(), false);
        }
    }

    public static void resizeList(GameScreen state) {
        Widget list = state.getWidget(52004);
        list.setSize(0, ((ScrollList) state.getWidget(52004)).getTotalHeight());
        short top = state.getWidget(52004).posY;
        // Content height ends at the bottom of the field list.
        state.contentHeight = top + state.getWidget(52004).height;
    }

    public final void handleOptionClick(GameScreen state) {
        if (state.getWidget(52003) != null && state.focusedWidget != null) {
            int action = state.leftAction;
            // Only tab 0 reacts, and only to a left action on the option list.
            if (state.getSlot(1).asInt() == 0) {
                if (action == 52003) {
                    String text = ((ScrollList2) state.getWidget(52003)).getSelectedItem();
                    if (text.equals(GameText.guildFieldLabels[31]) || text.equals(GameText.guildFieldLabels[32])
                            || text.equals(GameText.guildFieldLabels[33])) {
                        String[] items = new String[0];
                        if (text.equals(GameText.guildFieldLabels[31])) {
                            // Label 31 opens its submenu only when the count is 1; otherwise the
                            // row command is sent at once.
                            if (GameState.player.getCount() != 1) {
                                sendRowCommand(state.getSlot(0).asInt(), (byte) 1, (byte) 0);
                                return;
                            }
                            items = new String[] { GameText.guildFieldLabels[19], GameText.guildFieldLabels[20],
                                    GameText.guildFieldLabels[22] };
                        } else if (text.equals(GameText.guildFieldLabels[32])) {
                            items = new String[] { GameText.guildFieldLabels[23], GameText.guildFieldLabels[24],
                                    GameText.guildFieldLabels[25], GameText.guildFieldLabels[28] };
                        } else if (text.equals(GameText.guildFieldLabels[33])) {
                            items = new String[] { GameText.guildFieldLabels[34], GameText.guildFieldLabels[35],
                                    GameText.guildFieldLabels[36], GameText.guildFieldLabels[37] };
                        }
                        int x = ((ScrollList2) state.focusedWidget).cellX(-1);
                        // The dialog is placed at the selected cell, shifted up by the page height
                        // of this screen.
                        int y = ((ScrollList2) state.focusedWidget).cellY(-1) - Widget.getPageHeight(state.code);
                        GameController.getInstance();
                        GameController.showListDialog(x, y, 1, 72, 0, items, 67108864, state);
                        return;
                    }
                    if (text.equals(GameText.guildFieldLabels[21])) {
                        int index = state.getSlot(0).asInt();
                        // The new screen needs mode and index in its slots before buildLayout
                        // runs, and the request follows the layout.
                        GameScreen screen = ScreenStack.getInstance().pushScreen(54, (byte) 3, new GameScreen(0, 0, 0, -1));
                        screen.setSlot(0, new ByteValue((byte) 1));
                        screen.setSlot(1, new IntValue(index));
                        buildLayout(screen);
                        Network.beginPacket();
                        Network.sendPacket(1140, new ByteValue((byte) 1));
                        return;
                    }
                    if (text.equals(GameText.guildFieldLabels[26])) {
                        sendPageRequest((byte) 3, state.getSlot(0).asInt());
                        return;
                    }
                    if (text.equals(GameText.guildFieldLabels[29])) {
                        StringBuffer buf = UiUtil.appendString((StringBuffer) null, GameText.messages[207]);
                        UiUtil.appendString(buf, GameText.messages[316]);
                        UiUtil.appendString(buf, "?");
                        ScreenStack stack = ScreenStack.getInstance();
                        String prompt = buf.toString();
                        ScreenStack.getInstance();
                        int confirmKey = ScreenStack.toKey(52) + 2;
                        ScreenStack.getInstance();
                        // The confirm key is the screen key of 52 plus 2, and the second key the
                        // same plus 102.
                        stack.showMenu(prompt, "", confirmKey, ScreenStack.toKey(52) + 102, false, state, null);
                        return;
                    }
                    if (text.equals(GameText.guildFieldLabels[30])) {
                        sendRowCommand(state.getSlot(0).asInt(), (byte) 4, (byte) 2);
                    }
                    return;
                }
            } else if (state.getSlot(1).asInt() == 1) {
                return;
            }
        }
    }
}
