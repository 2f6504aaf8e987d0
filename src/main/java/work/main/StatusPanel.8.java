package work.main;

import app.ui.ByteValue;
import app.ui.CacheManager;
import app.ui.IntValue;
import app.ui.ShortValue;
import app.ui.StringValue;
import app.ui.UiUtil;
import app.ui.Value;

import java.util.Vector;

import work.entity.GameState;
import work.entity.Monster;
import work.entity.PhoneRecord;
import work.entity.Piece;
import work.form.TextInputForm;
import work.constants.GameText;
import work.constants.Sprite;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList;
import work.widget.ScrollList2;
import work.ui.TextField;
import work.widget.Widget;

/**
 * Panel that handles player lists, their context menus and the detail view
 * of the selected row.
 */
public final class StatusPanel {

    /**
     * Set by refreshDetail when a record is shown. While true, slot row[3] - 1 is drawn
     * highlighted.
     */
    public boolean mode;

    private Piece activatePlayer;

    public Vector lineCache;

    public int mode2;

    public Vector players;

    public Vector gridItems;

    public byte[] data;
    /**
     * When false, labels[153] and list mode 8 show messages[395] instead of sending 1157.
     */
    public static boolean autoLogin = true;

    public static String[] fieldNames;
    public BattlePanel controller;

    /**
     * Players shown in grid 15004, one grid row each, in display order.
     */
    private Vector selectedPlayers;
    public Monster currentItem;

    public Value[] currentSlot;

    /**
     * String[] rows behind grid 13001, laid out as read by refreshDetail.
     */
    public Vector placeRows;

    public Vector entries;

    public Vector records;

    public Vector items;


    /**
     * 根据菜单选项执行对应命令
     */
    public final void onMenuCommand() {
        String chosen = DialogManager.getSelection(10);
        // With no selected player only a message is shown and screen 15 stays open. A null choice
        // below also leaves it open.
        if (activatePlayer == null) {
            ScreenStack.getInstance().showDialog("", GameText.messages[473], 112, 0, (GameCanvas.w >> 1) - 40, 1000L);
            return;
        }
        // This must come before the dispatch, because the labels[153] and labels[157] branches
        // send GameState.map's id.
        GameState.map = activatePlayer;
        if (chosen == null) {
            return;
        }
        if (chosen.equals(GameText.messages[99])) {
            tryJoin(new IntValue(activatePlayer.getId()));
        } else if (chosen.equals(GameText.labels[21])) {
            DataReader.getInstance();
            DataReader.send(1303, new ByteValue((byte) 1), new IntValue(activatePlayer.getId()));
        } else if (chosen.equals(GameText.labels[22])) {
            DialogManager.selectPlayer(activatePlayer.getId(), activatePlayer.getName());
        } else if (chosen.equals(GameText.labels[23])) {
            DataReader.getInstance();
            DataReader.send(1019, new ByteValue((byte) 29), new IntValue(activatePlayer.getId()), new StringValue(activatePlayer.getName()));
        } else if (chosen.equals(GameText.labels[24])) {
            // The trailing byte and requestType carry the same value: 0 here and 1 for labels[25].
            DataReader.getInstance();
            DataReader.send(1056, new ByteValue((byte) 1), new IntValue(activatePlayer.getId()), new ByteValue((byte) 0));
            DuelPanel.getInstance().requestType = 0;
        } else if (chosen.equals(GameText.labels[25])) {
            DataReader.getInstance();
            DataReader.send(1056, new ByteValue((byte) 1), new IntValue(activatePlayer.getId()), new ByteValue((byte) 1));
            DuelPanel.getInstance().requestType = 1;
        } else if (chosen.equals(GameText.labels[65])) {
            GameScreen bindingSkillPanel = ScreenStack.getInstance().openScreen(21, (byte) 3, new GameScreen(0, 0, 0, -1));
            BattlePanel.getInstance().openFor(activatePlayer.getName(), bindingSkillPanel);
        } else if (chosen.equals(GameText.labels[121])) {
            DataReader.getInstance();
            DataReader.send(1132, new ShortValue((short) 4), new IntValue(activatePlayer.getId()));
        } else if (chosen.equals(GameText.labels[122])) {
            DataReader.getInstance();
            DataReader.send(1132, new ShortValue((short) 1), new IntValue(activatePlayer.getId()));
        } else if (chosen.equals(GameText.labels[131])) {
            DataReader.getInstance();
            DataReader.send(1107, new ShortValue((short) 29), new IntValue(activatePlayer.getId()));
        } else if (chosen.equals(GameText.labels[153])) {
            if (!autoLogin) {
                ScreenStack.getInstance().showDialog(GameText.messages[395], "", 176, 0, (GameCanvas.w >> 1) - 40, 1000L);
            } else {
                DataReader.getInstance();
                DataReader.send(1157, new ByteValue((byte) 2), new IntValue(GameState.player.getId()), new IntValue(GameState.map.getId()));
            }
        } else if (chosen.equals(GameText.labels[157])) {
            // A player that matches containsTeamMember closes screen 15 here and returns before
            // any request is sent.
            if (containsTeamMember(GameState.map)) {
                ScreenStack.getInstance().closeScreen(15);
                ScreenStack.getInstance().showDialog("", GameText.messages[396], 112, 0, (GameCanvas.w >> 1) - 40, 2000L);
                return;
            }
            DataReader.getInstance();
            DataReader.send(1158, new ByteValue((byte) 2), new IntValue(GameState.player.getId()), new IntValue(GameState.map.getId()));
        }
        ScreenStack.getInstance().closeScreen(15);
    }


    /**
     * Screen 15 activation: 15002 opens name input, 15003 searches by exact name, and 15004 acts
     * on the chosen row.
     */
    public final void onListSelect(GameScreen screen) {
        int currentId = screen.activeId;
        if (currentId == 15002) {
            TextInputForm.show(GameText.messages[374], 20, 0, "", screen.inputTarget);
        } else if (currentId == 15003) {
            TextField textField = (TextField) screen.getWidget(15002);
            String inputText = textField.getContent().toString();
            int playerCount = selectedPlayers.size();
            // A name with no match in a non-empty list does nothing. Only an empty list shows
            // messages[3].
            if (playerCount > 0) {
                for (int i = 0; i < playerCount; i++) {
                    Piece mo = (Piece) (selectedPlayers.elementAt(i));
                    if (mo.getName().equals(inputText)) {
                        // 找到的玩家移到列表首位
                        if (playerCount > 1) {
                            selectedPlayers.removeElementAt(i);
                            selectedPlayers.insertElementAt(mo, 0);
                        }
                        screen.setCurrentId(15004);
                        ((GridView) screen.getWidget(15004)).resetSelection();
                        int listMode = screen.getSlot(0).getInt();
                        // isReset is false so the reordered list is kept. A reset would rebuild it
                        // from GameState.monsters and undo the move.
                        this.refreshList(screen, listMode, false);
                        return;
                    }
                }
            } else {
                ScreenStack.getInstance().showDialog("", GameText.messages[3], 112, 0, (GameCanvas.w >> 1) - 40, 1000L);
            }
        } else if (currentId == 15004) {
            int playerCount;
            if ((playerCount = selectedPlayers.size()) <= 0) {
                ScreenStack.getInstance().showDialog("", GameText.messages[3], 112, 0, (GameCanvas.w >> 1) - 40, 1000L);
                return;
            }
            GridView grid;
            int indexData;
            // Each player fills one grid row of getColumns() cells, so the player index is the
            // cell index divided by the column count. With 3 columns, cell 7 is player 2. An index
            // past the list means the grid is stale, so the list is rebuilt instead of acting.
            if ((indexData = (grid = (GridView) screen.getWidget(15004)).getSelectedIndex() / grid.getColumns()) >= selectedPlayers.size()) {
                int listMode = screen.getSlot(0).getInt();
                this.refreshList(screen, listMode, true);
                return;
            }
            Piece gameMonster = (Piece) (selectedPlayers.elementAt(indexData));
            // playerName
            LabelItem item = (LabelItem) grid.getItem(indexData * grid.getColumns());
            String playerName = item.getText();
            // The grid and selectedPlayers can drift apart. If the name in the row's first cell
            // does not match, the list is rebuilt rather than acting on another player.
            if (!playerName.equals(gameMonster.getName())) {
                int listMode = screen.getSlot(0).getInt();
                this.refreshList(screen, listMode, true);
                return;
            }
            // Both fields are set before dispatch. The branches below read GameState.map, and a
            // context-menu choice later goes through onMenuCommand, which acts on activatePlayer.
            activatePlayer = gameMonster;
            GameState.map = gameMonster;
            int prevIndex = screen.getSlot(0).getInt();
            // Slot 0 holds the list mode. Modes 9 and 10 send the same duel requests as labels[24]
            // and labels[25], mode 7 matches labels[157], and mode 8 matches labels[153]. Any
            // other mode opens the context menu.
            if (prevIndex == 9) {
                DataReader.getInstance();
                DataReader.send(1056, new ByteValue((byte) 1), new IntValue(gameMonster.getId()), new ByteValue((byte) 0));
                DuelPanel.getInstance().requestType = 0;
            } else if (prevIndex == 10) {
                DataReader.getInstance();
                DataReader.send(1056, new ByteValue((byte) 1), new IntValue(gameMonster.getId()), new ByteValue((byte) 1));
                DuelPanel.getInstance().requestType = 1;
            } else if (prevIndex == 7) {
                if (containsTeamMember(GameState.map)) {
                    ScreenStack.getInstance().closeScreen(15);
                    ScreenStack.getInstance().showDialog("", GameText.messages[396], 112, 0, (GameCanvas.w >> 1) - 40, 2000L);
                    return;
                }
                DataReader.getInstance();
                DataReader.send(1158, new ByteValue((byte) 2), new IntValue(GameState.player.getId()), new IntValue(GameState.map.getId()));
            } else if (prevIndex == 8) {
                if (!autoLogin) {
                    ScreenStack.getInstance().showDialog(GameText.messages[395], "", 176, 0, (GameCanvas.w >> 1) - 40, 1000L);
                } else {
                    DataReader.getInstance();
                    DataReader.send(1157, new ByteValue((byte) 2), new IntValue(GameState.player.getId()), new IntValue(GameState.map.getId()));
                }
            } else { // 其它
                DialogManager.showMenu(-1, -1, 1, 72, 0, ((ScrollList2) screen.getWidget(15005)).getItems(), 67108864, screen);
            }
        }
    }

    /**
     * Redraws grid 15004 from selectedPlayers. When isReset is true it refills that list first.
     */
    private void refreshList(GameScreen screen, int prevIndex, boolean isReset) {
        String label;
        // A reset rebuilds selectedPlayers from GameState.monsters in order. In list mode 1 it
        // skips players with the lock flag.
        if (isReset) {
            selectedPlayers.removeAllElements();
            int gameMonsterCount = GameState.monsters.size();
            for (int i = 0; i < gameMonsterCount; i++) {
                Piece gameMonster = (Piece) (GameState.monsters.elementAt(i));
                if (prevIndex == 1 && hasLockFlag(gameMonster)) {
                    continue;
                }
                selectedPlayers.addElement(gameMonster);
            }
        }
        GridView grid = (GridView) screen.getWidget(15004);
        grid.clear();
        int columnCount = grid.getColumns();
        int playerCount;
        // An empty list still gets one row of columnCount cells, and only cell 0 holds the
        // message. Mode 1 uses messages[474] instead of messages[3].
        if ((playerCount = selectedPlayers.size()) <= 0) {
            CacheManager.getInstance().applyLayout(screen, 15, 11);
            grid.setItemCount(columnCount);
            label = GameText.messages[3];
            if (prevIndex == 1) {
                label = GameText.messages[474];
            }
            grid.setItem(new LabelItem(label, GameText.colorPalette[9], 0), 0);
        } else {
            CacheManager.getInstance().applyLayout(screen, 15, 12);
            // The cell count is columns times players; 3 columns and 4 players give 12 cells. A
            // selection left past the end is pulled back to the last cell, 11.
            int largeWidth = columnCount * playerCount;
            grid.setItemCount(largeWidth);
            if (grid.getSelectedIndex() >= largeWidth) {
                grid.setSelectedIndex(largeWidth - 1);
            }
            int itemWidth = grid.getColumnWidth(0) - 2;
            for (int i = 0; i < playerCount; i++) {
                Piece gameMonster = (Piece) (selectedPlayers.elementAt(i));
                // Each row supplies three cells: name, role name, and stat with suffix.
                // columnCount therefore must not exceed three. The role index is offset by 3, so
                // attribute 20 of -3 maps to roleNames[0].
                String line[] = {gameMonster.getName(), GameText.roleNames[gameMonster.getAttr(20) + 3],
                        new StringBuffer().append(gameMonster.getStat(6)).append(GameText.labels[150]).toString()};
                for (int j = 0; j < columnCount; j++) {
                    Widget labelItem = new LabelItem(line[j], GameText.colorPalette[9], 0);
                    if (j == 0) {
                        labelItem.setSize(itemWidth, 0);
                        labelItem.setFlag(67108864, false);
                    }
                    grid.setItem(labelItem, i * columnCount + j);
                }
            }
        }
        // The scrollable height ends 10 above the grid's bottom.
        screen.contentHeight = grid.posY + grid.height - 10;
    }

    public final void onOpenDetail(GameScreen screen) {
        String slots[];
        if (((GridView) screen.getWidget(13001)).isFocused()) {
            if ((slots = this.getSelectedRow(13001, screen)) != null) {
                DialogManager.showMenu(-1, -1, 1, 34, 0, new String[]{GameText.commands[2], GameText.commands[15]}, 67108864, screen);
                // 0: 选中行
                int index = ((GridView) screen.getWidget(13001)).getSelectedIndex();
                IntValue indexValue = new IntValue(index);
                screen.setSlot(0, indexValue);
            }
        } else if (((LabelItem) screen.getWidget(13004)).isFocused()) {
            ScreenStack.getInstance().closeScreen(13);
        }
    }

    public final void onChoiceSelect(GameScreen screen) {
        String slots[] = this.getSelectedRow(13001, screen);
        String administrator = DialogManager.getSelection(10);
        if (administrator.equals(GameText.commands[2])) {
            DataReader.getInstance();
            DataReader.send(1032, new ByteValue((byte) 1), new IntValue(Integer.parseInt(slots[0])));
        } else if (administrator.equals(GameText.commands[15])) {
            // 1: 选中行
            int index = ((GridView) screen.getWidget(13001)).getSelectedIndex();
            IntValue indexValue = new IntValue(index);
            screen.setSlot(1, indexValue);
            DataReader.getInstance();
            DataReader.send(1009, new ShortValue((short) 70), new IntValue(Integer.parseInt(slots[0])));
        }
    }

    /**
     * When b is true, a progress header and layout 11 are used. When b is false and a record
     * exists, the record lines are added and the next slot is claimed.
     */
    public final void refreshDetail(boolean b, GameScreen screen) {
        if (screen.getWidget(13003) == null) {
            return;
        }
        screen.getWidget(13002).setFlag(256, true);
        ((ScrollList) screen.getWidget(13003)).clear();
        ((GridView) screen.getWidget(13002)).clear();

        String row[];
        row = this.getSelectedRow(13001, screen);
        PhoneRecord currentRecord = null;
        if (row != null) {
            // The record is looked up by the id in row[0]. Without a match, the line shows number
            // 0 and an empty name.
            currentRecord = GameState.findPlace(Integer.parseInt(row[0]));
        }
        String name1 = "";
        int currentData = 0;
        if (currentRecord != null) {
            name1 = currentRecord.name;
            currentData = currentRecord.number;
        }
        if (b && row != null) {
            StringBuffer rows;
            rows = UiUtil.appendString((StringBuffer) null, new StringBuffer().append("*9").append(GameText.messages[405]).toString());
            // The progress part is added only while fewer than six slots are used.
            if (Integer.parseInt(row[3]) < 6) {
                UiUtil.appendString(rows, new StringBuffer().append(row[3]).append(1).toString());
                UiUtil.appendString(rows, row[2]);
            }
            ((ScrollList) screen.getWidget(13003)).addLine(rows.toString(), false);
        }
        StringBuffer buffer;
        buffer = UiUtil.appendString((StringBuffer) null, GameText.messages[6]);
        UiUtil.appendString(buffer, UiUtil.formatNumber((long) currentData));
        UiUtil.appendString(buffer, name1);
        ((ScrollList) screen.getWidget(13003)).addLine(buffer.toString(), false);
        LabelItem labelItem;
        (labelItem = new LabelItem(GameText.messages[10], 35, 19, 0, 0)).textColor = GameText.colorPalette[9];
        ((GridView) screen.getWidget(13002)).setItem(labelItem, 0);

        if (!b && currentRecord != null) {
            mode = true;
            screen.titleTexts[2] = "";
            // Claims the next free frame slot. row[3] counts the used slots, and slot k keeps its
            // frame id at row[4 + 2k]. With row[3] = 2 this writes "0" to row[8] and raises row[3]
            // to 3. The array is the one held in placeRows, so the change stays in the list.
            row[4 + (Integer.parseInt(row[3]) << 1)] = "0";
            row[3] = Integer.toString(1 + Integer.parseInt(row[3]));
            ((LabelItem) screen.getWidget(13005)).setRecord(currentRecord);

            StringBuffer line;
            buffer = UiUtil.appendString((StringBuffer) null, new StringBuffer().append("*9").append(GameText.messages[255]).append("：").toString());
            if (currentRecord.seed == 1) {
                line = UiUtil.appendString(buffer, new StringBuffer().append("*9").append(GameText.messages[360]).toString());
            } else {
                line = UiUtil.appendString(buffer, new StringBuffer().append("*9").append(GameText.messages[361]).toString());
            }
            ((ScrollList) screen.getWidget(13003)).addLine(line.toString(), false);
            UiUtil.appendString(buffer = UiUtil.appendString((StringBuffer) null, new StringBuffer().append("*9").append(GameText.messages[118]).append("：").toString()), UiUtil.formatNumber(currentRecord.amount));
            ((ScrollList) screen.getWidget(13003)).addLine(buffer.toString(), false);
            UiUtil.appendString(buffer = UiUtil.appendString((StringBuffer) null, new StringBuffer().append("*9").append(GameText.messages[479]).toString()), currentRecord.current);
            UiUtil.appendString(buffer, "/");
            UiUtil.appendString(buffer, currentRecord.capacity);
            ((ScrollList) screen.getWidget(13003)).addLine(buffer.toString(), false);
        }
        if (row != null) {
            // There are six frame slots, with ids at row[4], row[6] through row[14], so a row
            // needs at least 15 entries. A frame id of 0 means the slot is empty.
            for (byte slot = 0; slot < 6; slot++) {
                int frameId = Integer.parseInt(row[slot * 2 + 4]);
                Sprite sprite = null;
                if (frameId != 0) {
                    sprite = PhoneRecord.buildFrame(frameId);
                }

                // The slot just cleared above is slot row[3] - 1. While mode is set it gets the
                // highlighted frame, and other empty slots get the plain empty frame.
                if (mode && 2 * (Integer.parseInt(row[3]) - 1) == slot * 2) {
                    sprite = new Sprite(5620000);
                } else if (sprite == null && frameId == 0) {
                    sprite = new Sprite(5610000);
                }

                (labelItem = new LabelItem("", 0, 0)).setSprite(sprite);
                ((GridView) screen.getWidget(13002)).setItem(labelItem, slot + 1);
            }

            layoutDetail(b, screen);
            if (b) {
                return;
            }
        }

        layoutDetail(b, screen);
    }

    /**
     * Returns the stored array itself, so writes to it change placeRows. Returns null when
     * placeRows is empty or the selection lies past its end.
     */
    public final String[] getSelectedRow(int listId, GameScreen screen) {
        int size;
        if ((size = placeRows.size()) <= 0) {
            return null;
        }
        int selected;
        if ((selected = ((GridView) screen.getWidget(13001)).getSelectedIndex()) < size) {
            return (String[]) placeRows.elementAt(selected);
        }
        return null;
    }

    public final void fillRows(int recordCount, GameScreen screen) {
        GridView grid;
        (grid = (GridView) screen.getWidget(13001)).clear();
        int rowCount;
        if ((rowCount = placeRows.size()) <= 0) {
            return;
        }

        // One cell per row. fields[1] is both the frame id and the tag.
        for (int i = 0; i < rowCount; i++) {
            String[] fields = (String[]) (placeRows.elementAt(i));
            LabelItem labelItem = new LabelItem("", 0, 0);
            labelItem.setSprite(PhoneRecord.buildFrame(Integer.parseInt(fields[1])));
            labelItem.setTag(Integer.parseInt(fields[1]));
            grid.setItem(labelItem, i);
        }
    }

    public static void layoutDetail(boolean b, GameScreen screen) {
        if (b) {
            CacheManager.getInstance().applyLayout(screen, 13, 11);
        } else {
            CacheManager.getInstance().applyLayout(screen, 13, 12);
        }
        // The list is sized to its content first, because the grid is then placed directly under
        // its bottom edge. The content height ends 20 above the grid's bottom.
        screen.getWidget(13003).setSize(0, ((ScrollList) screen.getWidget(13003)).getContentHeight());
        screen.getWidget(13002).setPosition(screen.getWidget(13002).posX,
                screen.getWidget(13003).posY + screen.getWidget(13003).height);
        short posY = screen.getWidget(13002).posY;
        screen.contentHeight = posY + screen.getWidget(13002).height - 20;
    }

    public final void onAction(int actionId, GameScreen screen) {
        String options[] = null;
        // actionId toKey(12) + 1 and + 2 come back from the confirms raised for commands[14] and
        // commands[13]. These and 1789450000 skip the menu and go straight to dispatch.
        if (ScreenStack.getInstance().toKey(12) + 1 != actionId
                && ScreenStack.getInstance().toKey(12) + 2 != actionId
                && actionId != 1789450000) {
            // 普通选择：弹出操作菜单
            if (((IntValue) screen.getSlot(0)).value == 0) {
                if (GameState.projectiles.size() <= 0) {
                    return;
                }
            } else if (((IntValue) screen.getSlot(0)).value == 1) {
                if (GameState.effects.size() <= 0) {
                    return;
                }
            } else if (((IntValue) screen.getSlot(0)).value == 2) {
                if (controller.rows.size() <= 0) {
                    return;
                }
            }
            if (((IntValue) screen.getSlot(0)).value == 0) {
                // The labels[68] join entry is offered only in mode 0 and only when both leader
                // checks hold.
                if (hasLeaderInTeam() && isLeaderActive()) {
                    options = new String[]{GameText.commands[2], GameText.commands[12], GameText.commands[13], GameText.commands[14],
                            GameText.labels[68]};
                } else {
                    options = new String[]{GameText.commands[2], GameText.commands[12], GameText.commands[13], GameText.commands[14]};
                }
            } else if (((IntValue) screen.getSlot(0)).value == 1) {
                options = new String[]{GameText.commands[2], GameText.commands[41]};
            } else if (((IntValue) screen.getSlot(0)).value == 2) {
                options = new String[]{GameText.commands[2], GameText.commands[12], GameText.commands[41]};
            }
            DialogManager.showMenu(-1, -1, 1, 34, 0, options, 67108864, screen);
        } else {
            // 确认回调或菜单选择：执行对应操作
            int selected = ((GridView) screen.getWidget(12010)).getSelectedIndex();
            Value[] row = null;
            // There are three grid cells per row, so cell 5 belongs to row 1. Each row holds the
            // id as an IntValue at index 0 and the name at index 1.
            int rowIndex = selected / 3;
            if (((IntValue) screen.getSlot(0)).value == 0) {
                row = (Value[]) (GameState.projectiles.elementAt(rowIndex));
            } else if (((IntValue) screen.getSlot(0)).value == 1) {
                row = (Value[]) (GameState.effects.elementAt(rowIndex));
            } else if (((IntValue) screen.getSlot(0)).value == 2) {
                row = (Value[]) (controller.rows.elementAt(rowIndex));
            }

            String name = row[1].toString();
            String choice = DialogManager.getSelection(10);
            // Confirmed requests: + 1 (commands[14]) sends 1019 with 29, and + 2 (commands[13])
            // sends it with 14.
            if (ScreenStack.getInstance().toKey(12) + 1 == actionId) {
                DataReader.getInstance();
                DataReader.send(1019, new ByteValue((byte) 29), new IntValue(((IntValue) row[0]).value), new StringValue(name));
            } else if (ScreenStack.getInstance().toKey(12) + 2 == actionId) {
                DataReader.getInstance();
                DataReader.send(1019, new ByteValue((byte) 14), new IntValue(((IntValue) row[0]).value), new StringValue(name));
            } else if (choice.equals(GameText.labels[68])) {
                tryJoin(new IntValue(((IntValue) row[0]).value));
            } else if (choice.equals(GameText.commands[2])) {
                DataReader.getInstance();
                DataReader.send(1303, new ByteValue((byte) 1), new IntValue(((IntValue) row[0]).value));
            } else if (choice.equals(GameText.commands[12])) {
                GameScreen gs = ScreenStack.getInstance().openScreen(21, (byte) 3, new GameScreen(0, 0, 0, -1));
                BattlePanel.getInstance().openFor(name, gs);
            } else if (choice.equals(GameText.commands[13])) {
                ScreenStack.getInstance().showConfirm(new StringBuffer().append(GameText.messages[162]).append(name).append(GameText.messages[163]).toString(), "", ScreenStack.getInstance().toKey(12) + 2, ScreenStack.getInstance().toKey(12) + 102, false, screen, null);
            } else if (choice.equals(GameText.commands[14])) {
                ScreenStack.getInstance().showConfirm(new StringBuffer().append(GameText.messages[164]).append(name).append(GameText.messages[165]).toString(), "", ScreenStack.getInstance().toKey(12) + 1, ScreenStack.getInstance().toKey(12) + 102, false, screen, null);
            } else if (choice.equals(GameText.commands[41])) {
                // Mode 2 sends 1019 with 18 and the other modes send it with 30.
                if (((IntValue) screen.getSlot(0)).value == 2) {
                    DataReader.getInstance();
                    DataReader.send(1019, new ByteValue((byte) 18), new IntValue(((IntValue) row[0]).value), new StringValue(name));
                } else {
                    DataReader.getInstance();
                    DataReader.send(1019, new ByteValue((byte) 30), new IntValue(((IntValue) row[0]).value), new StringValue(name));
                }
            }

            // Focus returns to the list after every action.
            screen.setCurrentId(12010);
        }
    }

    /**
     * Stable partition of GameState.projectiles. Rows whose third value is 1 move to the front and
     * all others follow, each group keeping its order. Every row needs at least three values.
     */
    public static void sortLinesByKind() {
        // line sort process
        int lineNum = GameState.projectiles.size();
        Vector nosays = new Vector(5);
        Vector says = new Vector(5);
        for (int i = 0; i < lineNum; i++) {
            Value[] pieces;
            if ((pieces = (Value[]) (GameState.projectiles.elementAt(i)))[2].getInt() == 1) {
                nosays.addElement(pieces);
            } else {
                says.addElement(pieces);
            }
        }
        GameState.projectiles.removeAllElements();
        int nolineN = nosays.size();
        // Refills as many rows as were removed. The first nolineN positions come from nosays and
        // the rest come from says at i - nolineN.
        for (int i = 0; i < lineNum; i++) {
            Value[] pieces;
            if (i < nolineN) {
                pieces = (Value[]) (nosays.elementAt(i));
            } else {
                pieces = (Value[]) (says.elementAt(i - nolineN));
            }
            GameState.projectiles.addElement(pieces);
        }
    }

}
