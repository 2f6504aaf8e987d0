package work.main;

import app.ui.ByteValue;
import app.ui.IntValue;
import app.ui.ShortValue;
import app.ui.StringValue;
import app.ui.UiUtil;
import app.ui.Value;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList2;
import work.widget.TextField2;
import work.widget.TextView;
import work.widget.Widget;
import work.entity.GameState;
import work.constants.DataRecord;
import work.constants.GameText;

import java.util.Vector;

public final class MenuScreen {
    public int currentId;
    public Vector entries;
    public String title;
    public DataRecord record;
    public String[] texts;
    public byte mode;
    public int[] options = {1, 0, 0};
    public short pageIndex;
    public long lastTime;
    public short pageCount;
    public short totalCount;
    public TextView infoView;
    public TextView noticeView;
    public Vector members;
    public int[] values;
    /** rows of the list screen, each a Value[] */
    public Vector rows;
    /** dates belonging to the rows, encoded as yymmdd */
    public Vector dates;
    /** actions offered for a member of higher rank */
    private String[] defaultActions;
    public Vector applicants;
    public Vector invites;
    public PopupManager popups;

    public final void onCommandSelected(GameScreen screen) {
        CommandMenu.getInstance();
        String command;
        // Commands are matched by their display text. Each match returns, and command 21 or an
        // unmatched text does nothing.
        if ((command = CommandMenu.getSelection(10)).equals(GameText.menuCommands[19])) {
            popups.open(6);
            return;
        }
        if (command.equals(GameText.menuCommands[20])) {
            openListScreen(screen.getSlot(0).intValue(), (byte) 1, (byte) 0);
            return;
        }
        if (!command.equals(GameText.menuCommands[21])) {
            if (command.equals(GameText.menuCommands[22])) {
                StringBuffer buffer;
                UiUtil.append(buffer = UiUtil.append((StringBuffer) null, GameText.messages[207]), GameText.messages[213]);
                UiUtil.append(buffer, ((StringValue) screen.getSlot(2)).toString());
                UiUtil.append(buffer, "?");
                ScreenStack stack = ScreenStack.getInstance();
                String text = buffer.toString();
                ScreenStack.getInstance();
                // Confirm keys are the screen key plus n, and the matching cancel keys are that
                // key plus 100 + n. The same pattern is used for screen 54 with 1/101 and 2/102.
                int okKey = ScreenStack.toKey(52) + 1;
                ScreenStack.getInstance();
                stack.showMenu(text, "", okKey, ScreenStack.toKey(52) + 101, false, screen, null);
                return;
            }
            // The guild list request goes out before the screen opens. Modes 0, 1 and 2 pair with
            // request types 35, 19 and 37.
            if (command.equals(GameText.menuCommands[23])) {
                requestGuildList((byte) 35);
                openGuildScreen((byte) 0, screen.getSlot(0).intValue());
                return;
            }
            if (command.equals(GameText.menuCommands[24])) {
                requestGuildList((byte) 19);
                openGuildScreen((byte) 1, screen.getSlot(0).intValue());
                return;
            }
            if (command.equals(GameText.menuCommands[25])) {
                requestGuildList((byte) 37);
                openGuildScreen((byte) 2, screen.getSlot(0).intValue());
                return;
            }
            if (command.equals(GameText.menuCommands[28])) {
                openListScreen(screen.getSlot(0).intValue(), (byte) 3, (byte) 3);
                return;
            }
            if (command.equals(GameText.menuCommands[34])) {
                openRanking((byte) 2);
                return;
            }
            if (command.equals(GameText.menuCommands[35])) {
                openRanking((byte) 3);
                return;
            }
            if (command.equals(GameText.menuCommands[36])) {
                openFilteredRanking((byte) 3, (byte) 4);
                return;
            }
            if (command.equals(GameText.menuCommands[37])) {
                openFilteredRanking((byte) 4, (byte) 5);
            }
        }
    }

    private static void requestGuildList(byte type) {
        DataReader.getInstance();
        DataReader.request(1107, new ShortValue((short) type));
    }

    /**
     * Builds the list screen for the list type in slot 0: titles, grid contents, then the action
     * and rank popups for the player's rank. It ends by requesting page 0.
     */
    private void setupListScreen(GameScreen screen) {
        switch (screen.getSlot(0).intValue()) {
            case 1:
                {
                    screen.setTitle(GameText.titles[129], GameText.labels[0], GameText.labels[1]);
                    ((LabelItem) screen.getWidget(54004)).setText(GameText.messages[214]);
                    StringBuffer buffer;
                    UiUtil.append(buffer = UiUtil.append((StringBuffer) null, GameText.labels[56]), "/");
                    UiUtil.append(buffer, GameText.labels[39]);
                    ((LabelItem) screen.getWidget(54005)).setText(buffer.toString());
                    screen.getWidget(54007).selectedIndex = -1;
                    break;
                }
            case 2:
                screen.setTitle(GameText.menuCommands[30], GameText.labels[64], GameText.labels[1]);
                break;
            case 3:
                {
                    screen.setTitle(GameText.menuCommands[28], "", GameText.labels[1]);
                    ((LabelItem) screen.getWidget(54006)).setText(GameText.titles[130]);
                    break;
                }
            default:
                break;
        }
        refreshPage(screen);
        fillList(screen);
        byte rank = GameState.player.getRank();
        ScrollList2 actionList = (ScrollList2) screen.getWidget(54008);
        ScrollList2 rankList = (ScrollList2) screen.getWidget(54010);
        actionList.clear();
        rankList.clear();
        actionList.resetCursor();
        rankList.resetCursor();
        String[] actions = new String[0];
        // actionIds index GameText.labels and rankIds index GameText.ranks. onListAction matches
        // the selected text against these same labels and ranks, so any change here must be
        // mirrored there.
        byte[] actionIds = {52, 53, 54, 55, 2, 23, 12};
        byte[] rankIds = {2, 4, 5, 6, 7, 8};
        if (screen.getSlot(0).intValue() == 0) {
            // Only ranks 1 to 3 get the extra labels[52] and labels[53] actions. A rank of 0 or
            // below leaves the list empty.
            if (rank > 0 && rank < 4) {
                actions = new String[]{GameText.labels[actionIds[0]], GameText.labels[actionIds[1]], GameText.labels[actionIds[4]], GameText.labels[actionIds[5]],
                        GameText.labels[actionIds[6]]};
            } else if (rank > 3 && rank < 7) {
                actions = new String[]{GameText.labels[actionIds[4]], GameText.labels[actionIds[5]], GameText.labels[actionIds[6]]};
            } else if (rank > 6) {
                actions = new String[]{GameText.labels[actionIds[4]], GameText.labels[actionIds[5]], GameText.labels[actionIds[6]]};
            }
            // Kept for onListAction, which offers this set when the selected member ranks below
            // the player.
            this.defaultActions = actions;
            // number of ranks the player may assign
            byte grantable = 0;
            // A lower rank number grants more: rank 1 may assign all six entries of rankIds, ranks
            // 2 to 4 may assign five, rank 5 four and rank 6 three. Any other rank leaves
            // grantable at 0, so the rank list stays empty.
            if (rank == 1) {
                grantable = 6;
            } else if (rank > 1 && rank < 5) {
                grantable = 5;
            } else if (rank == 5) {
                grantable = 4;
            } else if (rank == 6) {
                grantable = 3;
            }
            if (grantable > 0) {
                String[] rankNames = new String[grantable];
                int first = rankIds.length - grantable;
                // Fills rankNames back to front from the tail of rankIds, so the list always
                // offers the lowest grantable ranks in ascending order. For example, grantable 4
                // gives first = 6 - 4 = 2, so indices 5, 4, 3, 2 land in rankNames[3..0] as
                // ranks[8], ranks[7], ranks[6], ranks[5].
                for (int index = rankIds.length - 1; index >= first; index--) {
                    grantable--;
                    rankNames[grantable] = GameText.ranks[rankIds[index]];
                }
                rankList.setItems(rankNames);
                rankList.scrollToIndex(0, rankList.getContentHeight() + 12);
            }
        } else if (screen.getSlot(0).intValue() == 1) {
            // In list type 1, ranks 1 to 6 also get labels[54] and labels[55]. Every other rank
            // gets only the three common actions.
            if (rank > 0 && rank < 7) {
                actions = new String[]{GameText.labels[actionIds[2]], GameText.labels[actionIds[3]], GameText.labels[actionIds[4]], GameText.labels[actionIds[5]],
                        GameText.labels[actionIds[6]]};
            } else {
                actions = new String[]{GameText.labels[actionIds[4]], GameText.labels[actionIds[5]], GameText.labels[actionIds[6]]};
            }
        }
        actionList.setItems(actions);
        actionList.scrollToIndex(0, actionList.getContentHeight() + 12);
        requestPage(screen, 0);
        updateScrollBottom(screen);
    }

    public static void updateScrollBottom(GameScreen screen) {
        short top = screen.getWidget(54007).y;
        // Leaves a 20-pixel margin above the grid's bottom edge.
        screen.scrollBottom = top + screen.getWidget(54007).height - 20;
    }

    public final void refreshPage(GameScreen screen) {
        // List type 1 is not paged, and a null screen is ignored.
        if (screen != null && screen.getSlot(0).intValue() != 1) {
            setPage(screen.getSlot(4).intValue(), screen.getSlot(5).intValue());
            return;
        }
    }

    public final void fillList(GameScreen screen) {
        GridView grid;
        (grid = (GridView) screen.getWidget(54007)).clear();
        grid.resetScroll();
        int columns = grid.getColumnCount();
        if (rows != null && rows.size() != 0) {
            int size = rows.size();
            // Each row takes `columns` consecutive cells. Cell row * columns + c holds column c:
            // the name, then the rank or region, then the value from field 3.
            grid.setCellCount(size * columns);
            grid.resetScroll();
            updateTooltip(screen);
            for (int row = 0; row < size; row++) {
                Value[] rowValues = (Value[]) rows.elementAt(row);
                int color = GameText.colors[0];
                // A zero in field 4 switches the whole row to the alternate colour.
                if (rowValues[4].intValue() == 0) {
                    color = GameText.colors[10];
                }
                Widget nameCell;
                (nameCell = new LabelItem(((StringValue) rowValues[1]).toString(), 64, 0, 0, 0)).setStyle(67108864, false);
                nameCell.color = color;
                grid.setCell(nameCell, row * columns);
                LabelItem infoCell = new LabelItem("", color, 0);
                if (screen.getSlot(0).intValue() != 1) {
                    // Rank values in a row are 1-based, so they map to ranks[value - 1].
                    infoCell.setText(GameText.ranks[((IntValue) rowValues[2]).value - 1]);
                } else {
                    int region = rowValues[2].intValue();
                    StringBuffer buffer;
                    // Region is packed as two decimal digits. The ones digit, starting at 1, picks
                    // regionNames[digit - 1], and the tens digit picks regionNames[3 + tens]. For
                    // example, 21 shows regionNames[0] + "/" + regionNames[5].
                    UiUtil.append(buffer = UiUtil.append((StringBuffer) null, GameText.regionNames[region % 10 - 1]), "/");
                    UiUtil.append(buffer, GameText.regionNames[3 + region / 10]);
                    infoCell.setText(buffer.toString());
                }
                grid.setCell(infoCell, row * columns + 1);
                grid.setCell(new LabelItem(Integer.toString(rowValues[3].intValue()), color, 0), row * columns + 2);
            }
            return;
        }
        // With no rows, the grid still keeps one row of empty cells.
        grid.setCellCount(columns);
    }

    public static void requestPage(GameScreen screen, int direction) {
        if (screen != null) {
            if (screen.getWidget(54007) != null && screen.getSlot(0).intValue() != 1) {
                // Nothing is requested when turnPage declines, which uses slots 4 and 5 as page
                // index and page count. List type 1 never pages through here.
                if (!turnPage(screen, direction, 4, 5, 0, 0, 1)) {
                    return;
                }
                screen.focusWidget(54007);
                screen.hideWidget(54010);
                screen.hideWidget(54008);
                // Maps the screen's list type to the request type sent with 1137: type 0 sends 1,
                // 2 sends 4 and 3 sends 3. openListScreen passes matching pairs.
                int listType = 0;
                switch (screen.getSlot(0).intValue()) {
                    case 0:
                        listType = 1;
                        break;
                    case 2:
                        listType = 4;
                        break;
                    case 3:
                        listType = 3;
                        break;
                    default:
                        break;
                }
                DataReader.getInstance();
                // Slot 4 holds the current page index, sent together with the fixed page size.
                DataReader.request(1137, new ByteValue((byte) listType), (ByteValue) screen.getSlot(4), new ByteValue(GameText.pageSize));
                return;
            }
        }
    }

    public final void removeRow(GameScreen screen, int id) {
        if (rows != null && rows.size() != 0) {
            int size = rows.size();
            for (int index = 0; index < size; index++) {
                Value[] rowValues;
                if ((rowValues = (Value[]) rows.elementAt(index))[0].intValue() == id) {
                    rows.removeElementAt(index);
                    // rows and dates are parallel vectors and must be removed at the same index to
                    // stay aligned. The loop stops after the first match because size is now
                    // stale.
                    dates.removeElementAt(index);
                    screen.hideWidget(54008);
                    fillList(screen);
                    updateScrollBottom(screen);
                    break;
                }
            }
            return;
        }
    }

    public final void updateTooltip(GameScreen screen) {
        if (screen != null) {
            // The date tooltip exists only for list type 1 with dates loaded. Every other case
            // just sets hint 54.
            if (screen.getWidget(54007) != null && screen.getSlot(0).intValue() == 1 && dates != null && dates.size() > 0) {
                GridView grid;
                int row;
                // The grid is row-major with getColumnCount cells per row, so the row is cursor /
                // columns. For example, cursor 7 with 3 columns is row 2.
                if ((row = (grid = (GridView) screen.getWidget(54007)).getCursor() / grid.getColumnCount()) < dates.size()) {
                    if (screen.focusedId == 54007) {
                        String[] lines = new String[1];
                        StringBuffer buffer = new StringBuffer().append(GameText.messages[300]);
                        int date;
                        String dateText;
                        // A stored date of 0 means no date, so no formatting is done.
                        if ((date = ((IntValue) dates.elementAt(row)).value) == 0) {
                            dateText = null;
                        } else {
                            // yymmdd -> yy-mm-dd
                            StringBuffer dateBuffer = UiUtil.append((StringBuffer) null, "");
                            // Dates are yymmdd, and each part is zero-padded to two digits. For
                            // example, 50607 becomes "05-06-07".
                            if (date / 10000 < 10) {
                                UiUtil.append(dateBuffer, "0");
                            }
                            UiUtil.append(dateBuffer, date / 10000);
                            UiUtil.append(dateBuffer, "-");
                            int monthDay;
                            if ((monthDay = date % 10000) / 100 < 10) {
                                UiUtil.append(dateBuffer, "0");
                            }
                            UiUtil.append(dateBuffer, monthDay / 100);
                            UiUtil.append(dateBuffer, "-");
                            int day;
                            if ((day = monthDay % 100) < 10) {
                                UiUtil.append(dateBuffer, "0");
                            }
                            UiUtil.append(dateBuffer, day);
                            dateText = dateBuffer.toString();
                        }
                        lines[0] = buffer.append(dateText).toString();
                        showTooltip(grid.getCellX(grid.getCursor(), true), grid.getCellY(grid.getCursor(), true), lines);
                        setHint(screen.x / 1000 + 1000);
                        return;
                    }
                }
                // Clears the tooltip when the cursor is past the dated rows or the grid is not
                // focused.
                showTooltip(grid.getCellX(grid.getCursor(), true), grid.getCellY(grid.getCursor(), true), (String[]) null);
                return;
            }
        }
        setHint(54);
    }

    public final void onListAction(GameScreen screen) {
        if (screen != null && rows != null && rows.size() != 0) {
            int focusId = screen.focusedId;
            if (focusId == 54007) {
                switch (screen.getSlot(0).intValue()) {
                    case 0:
                        {
                            Value[] row = getSelectedRow((GridView) screen.getWidget(54007));
                            ScrollList2 actionList = (ScrollList2) screen.getWidget(54008);
                            String[] actions;
                            // The player's own row only gets labels[2].
                            if (row[0].intValue() == GameState.player.getId()) {
                                actions = new String[]{GameText.labels[2]};
                            } else if (row[2].intValue() <= GameState.player.getRank()) {
                                actions = new String[]{GameText.labels[2], GameText.labels[23], GameText.labels[12]};
                            } else {
                                actions = defaultActions;
                            }
                            actionList.setItems(actions);
                            actionList.scrollToIndex(0, actionList.getContentHeight() + 12);
                            PopupManager.showWidget(54008, screen);
                            break;
                        }
                    case 1:
                        {
                            PopupManager.showWidget(54008, screen);
                            break;
                        }
                    case 2:
                        {
                            Value[] row = getSelectedRow((GridView) screen.getWidget(54007));
                            // Slot 2 hands the selected id to the confirm handler for key 54 + 3,
                            // which has no cancel key.
                            screen.setSlot(2, (IntValue) row[0]);
                            String name = ((StringValue) row[1]).toString();
                            StringBuffer buffer;
                            UiUtil.append(buffer = UiUtil.append((StringBuffer) null, GameText.messages[282]), name);
                            UiUtil.append(buffer, GameText.messages[216]);
                            ScreenStack stack = ScreenStack.getInstance();
                            String text = buffer.toString();
                            ScreenStack.getInstance();
                            stack.showMenu(text, "", ScreenStack.toKey(54) + 3, 0, false, screen, null);
                            break;
                        }
                    case 3:
                        return;
                    default:
                        return;
                }
            } else {
                if (focusId == 54008) {
                    Value[] row = getSelectedRow((GridView) screen.getWidget(54007));
                    String action;
                    if ((action = ((ScrollList2) screen.getWidget(54008)).getSelectedText()).equals(GameText.labels[52])) {
                        PopupManager.showWidgetAt(54010, 20, 0, screen);
                        return;
                    }
                    if (action.equals(GameText.labels[53])) {
                        // Slot 2 holds the target id until the labels[53] confirmation is
                        // answered.
                        screen.setSlot(2, (IntValue) row[0]);
                        StringBuffer buffer;
                        UiUtil.append(buffer = UiUtil.append((StringBuffer) null, GameText.messages[207]), GameText.labels[53]);
                        UiUtil.append(buffer, ((StringValue) row[1]).toString());
                        UiUtil.append(buffer, "?");
                        ScreenStack stack = ScreenStack.getInstance();
                        String text = buffer.toString();
                        ScreenStack.getInstance();
                        int okKey = ScreenStack.toKey(54) + 1;
                        ScreenStack.getInstance();
                        stack.showMenu(text, "", okKey, ScreenStack.toKey(54) + 101, false, screen, null);
                    } else if (action.equals(GameText.labels[54])) {
                        DataReader.getInstance();
                        // Request 1107 subtype 28, carrying the selected member's id.
                        DataReader.request(1107, new ShortValue((short) 28), (IntValue) row[0]);
                    } else if (action.equals(GameText.labels[55])) {
                        DataReader.getInstance();
                        // Request 1107 subtype 26, carrying the selected member's id.
                        DataReader.request(1107, new ShortValue((short) 26), (IntValue) row[0]);
                    } else if (action.equals(GameText.labels[2])) {
                        // In list type 1 this sends 1303. Otherwise it requests the member's guild
                        // data with 1137 type 2 and opens guild mode 4 for the id in slot 1.
                        if (screen.getSlot(0).intValue() == 1) {
                            DataReader.getInstance();
                            DataReader.request(1303, new ByteValue((byte) 1), (IntValue) row[0], new StringValue(""));
                        } else {
                            DataReader.getInstance();
                            DataReader.request(1137, new ByteValue((byte) 2), (IntValue) row[0]);
                            openGuildScreen((byte) 4, screen.getSlot(1).intValue());
                        }
                    } else if (action.equals(GameText.labels[23])) {
                        CommandMenu.getInstance();
                        CommandMenu.openChat(row[0].intValue(), "");
                    } else if (action.equals(GameText.labels[12])) {
                        GameScreen profileScreen = ScreenStack.getInstance().pushScreen(21, (byte) 3, new GameScreen(0, 0, 0, -1));
                        ProfileView.getInstance().show(((StringValue) row[1]).toString(), profileScreen);
                    }
                    // Every action closes the popup and returns focus to the grid.
                    screen.hideWidget(54008);
                    screen.focusWidget(54007);
                    return;
                }
                if (focusId == 54010) {
                    Value[] row = getSelectedRow((GridView) screen.getWidget(54007));
                    String rankName = ((ScrollList2) screen.getWidget(54010)).getSelectedText();
                    int rank = 0;
                    // Maps the chosen name back to a rank number, where ranks[k] stands for rank k
                    // + 1, the same offset fillList uses. This must stay in step with rankIds, so
                    // rank 4 (ranks[3]) is never produced. An unmatched name leaves rank at 0.
                    if (rankName.equals(GameText.ranks[2])) {
                        rank = 3;
                    } else if (rankName.equals(GameText.ranks[4])) {
                        rank = 5;
                    } else if (rankName.equals(GameText.ranks[5])) {
                        rank = 6;
                    } else if (rankName.equals(GameText.ranks[6])) {
                        rank = 7;
                    } else if (rankName.equals(GameText.ranks[7])) {
                        rank = 8;
                    } else if (rankName.equals(GameText.ranks[8])) {
                        rank = 9;
                    }
                    // Slots 2 and 3 carry the target id and the new rank to the confirm handler
                    // for key 54 + 2.
                    screen.setSlot(2, (IntValue) row[0]);
                    screen.setSlot(3, new ByteValue((byte) rank));
                    String name = ((StringValue) row[1]).toString();
                    StringBuffer buffer;
                    UiUtil.append(buffer = UiUtil.append((StringBuffer) null, GameText.messages[207]), GameText.labels[52]);
                    UiUtil.append(buffer, "*3");
                    UiUtil.append(buffer, name);
                    UiUtil.append(buffer, GameText.messages[215]);
                    UiUtil.append(buffer, rankName);
                    UiUtil.append(buffer, GameText.messages[216]);
                    ScreenStack stack = ScreenStack.getInstance();
                    String text = buffer.toString();
                    ScreenStack.getInstance();
                    int okKey = ScreenStack.toKey(54) + 2;
                    ScreenStack.getInstance();
                    stack.showMenu(text, "", okKey, ScreenStack.toKey(54) + 102, false, screen, null);
                    screen.hideWidget(54008);
                    screen.hideWidget(54010);
                    screen.focusWidget(54007);
                }
            }
            return;
        }
    }

    /**
     * Assumes rows is non-empty and the cursor is inside it. onListAction checks rows before
     * calling this.
     */
    public final Value[] getSelectedRow(GridView grid) {
        int cursor = grid.getCursor();
        int columns = grid.getColumnCount();
        return (Value[]) rows.elementAt(cursor / columns);
    }

    public final String getSelectedName(GridView grid) {
        Value[] row;
        return ((StringValue) (row = getSelectedRow(grid))[1]).getText();
    }

    private void openListScreen(int id, byte requestType, byte listType) {
        GameScreen screen;
        (screen = ScreenStack.getInstance().pushScreen(54, (byte) 3, new GameScreen(0, 0, 0, -1))).setSlot(0, new ByteValue(listType));
        screen.setSlot(1, new IntValue(id));
        setupListScreen(screen);
        DataReader.getInstance();
        DataReader.request(1137, new ByteValue(requestType), (ByteValue) screen.getSlot(4), new ByteValue(GameText.pageSize));
    }

    private void openGuildScreen(byte guildMode, int id) {
        GameScreen screen;
        (screen = ScreenStack.getInstance().pushScreen(53, (byte) 3, new GameScreen(0, 0, 0, -1))).setSlot(0, new ByteValue(guildMode));
        screen.setSlot(1, new IntValue(id));
        byte screenMode = ((ByteValue) screen.getSlot(0)).value;
        switch (screenMode) {
            case 0:
                {
                    screen.setWidgetVisible(53004, false);
                    screen.setWidgetVisible(53005, false);
                    break;
                }
            case 1:
                {
                    screen.setTitle(GameText.menuCommands[24], GameText.labels[6], GameText.labels[1]);
                    screen.setWidgetVisible(53004, false);
                    screen.setWidgetVisible(53005, false);
                    // Rank 5 is excluded from the widget 53003 shown to ranks 1 to 4 and 6.
                    if (GameState.player.getRank() >= 1 && GameState.player.getRank() <= 4 || GameState.player.getRank() == 6) {
                        screen.setWidgetVisible(53003, true);
                    }
                    break;
                }
            case 2:
                {
                    screen.setTitle(GameText.menuCommands[25], "", GameText.labels[1]);
                    screen.setWidgetVisible(53004, false);
                    screen.setWidgetVisible(53005, false);
                    break;
                }
            case 3:
                {
                    screen.setTitle(GameText.menuCommands[26], GameText.labels[6], GameText.labels[1]);
                    screen.setWidgetVisible(53005, false);
                    screen.setWidgetVisible(53006, true);
                    ((TextField2) screen.getWidget(53006)).setText("");
                    StringBuffer buffer;
                    UiUtil.append(buffer = UiUtil.append((StringBuffer) null, "*4"), GameText.messages[217]);
                    // Ends the prompt with a full-width colon.
                    UiUtil.append(buffer, "\uff1a");
                    TextView view = (TextView) screen.getWidget(53005);
                    String text = buffer.toString();
                    view.appendText(text, false);
                    break;
                }
            case 4:
                {
                    screen.setTitle(GameText.menuCommands[27], "", GameText.labels[1]);
                    screen.setWidgetVisible(53005, false);
                    screen.setWidgetVisible(53007, false);
                    screen.setWidgetVisible(53008, false);
                    break;
                }
            default:
                break;
        }
        fillGuildName(screen);
        this.refreshGuildScreen(screen);
        requestGuildInfo(screen, ((ByteValue) screen.getSlot(0)).value);
    }

    public static void fillGuildName(GameScreen screen) {
        if (screen == null) {
            return;
        }
        // Only guild modes 0 and 1 show the name, and both expect a StringValue in slot 2.
        if (screen.getSlot(0).intValue() == 0 || screen.getSlot(0).intValue() == 1) {
            TextView view;
            (view = (TextView) screen.getWidget(53005)).clear();
            // The six spaces indent the name inside the text view.
            String text = new StringBuffer().append("      ").append(((StringValue) screen.getSlot(2)).toString()).toString();
            view.appendText(text, false);
            view.setViewport(0, view.getTextHeight());
        }
    }
}
