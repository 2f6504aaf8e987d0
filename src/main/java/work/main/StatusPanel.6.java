package work.main;

import app.ui.BoolValue;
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
import work.entity.Unit;
import work.constants.GameText;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList;
import work.widget.Widget;

/**
 * Works in two modes chosen by bits of count. Bit 0x2 edits the phone records held in slots. Bit
 * 0x1 moves monsters between GameState.queue and the single held place currentItem. When both bits
 * are set, record mode is tested first and wins.
 */
public final class StatusPanel
{
    public int selectedIndex = -1;
    public Vector buttons;
    public Vector queue;
    public Vector entries;
    public Vector pending;
    public int pageIndex;
    public int pageCount = 1;
    private Value[] bufferArray;
    public Value[] cards;
    public Vector actions;
    public Vector buffer;
    public int action;
    public int count;
    public int phase;
    /**
     * Twelve entries are used. Indices 0 to 5 fill grid 20005 and 6 to 11 fill grid 20004, so
     * index d in grid 20004 maps to slot d + 6.
     */
    public PhoneRecord[] slots;
    public Monster currentItem;
    public Vector highlights;
    public Vector pageList = null;
    public Vector arrowHeads;
    public Vector labels;
    public Vector rows;
    private static Value[] cachedValues = null;
    public Vector records;
    public Vector extras;
    public BattlePanel controller;

    public final void handleAction4(GameScreen view) {
        String cmd = GameController.popText(10);
        Monster card = null;
        PhoneRecord record = null;
        // A missing selection aborts before any command runs. In monster mode with activeId 20026
        // no lookup is done and card stays null.
        if ((this.count & 0x2) != 0) {
            record = this.selectCard(view);
            if (record == null) {
                return;
            }
        }
        else if ((this.count & 0x1) != 0) {
            if (view.activeId != 20026) {
                card = this.findCard(view);
                if (card == null) {
                    return;
                }
            }
        }
        if (cmd.equals(GameText.actionLabels[2])) {
            Display.setBusy(true, false);
            if ((this.count & 0x2) != 0x0) {
                Network.getInstance();
                Network.send(1032, new ByteValue((byte)1), new IntValue(record.id));
            }
            else if ((this.count & 0x1) != 0x0) {
                PetMenu.getInstance().open(card.getInt(0));
            }
        }
        else if ((cmd.equals(GameText.actionLabels[19]) || cmd.equals(GameText.actionLabels[18])) && this.phase == 0) {
            // Action 20013 moves a record into the first free slot among 6 to 11. It is refused
            // for a nonzero status or flag 0x4. Flag 0x20 asks for confirmation in a dialog
            // instead of moving the record.
            if (this.action == 20013) {
                if (record.status >= 1 && record.status != 3) {
                    ScreenStack.getInstance().showMessage("", GameText.messages[364], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
                }
                else if (record.status == 3) {
                    ScreenStack.getInstance().showMessage("", GameText.messages[635], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
                }
                else if ((record.flags & 0x4) != 0x0) {
                    ScreenStack.getInstance().showMessage("", GameText.messages[593], 112, 0, (Display.screenHeight >> 1) - 40, 1000L);
                }
                else if ((record.flags & 0x20) != 0x0) {
                    final StringBuffer buf = UiUtil.appendString((StringBuffer)null, "*2");
                    UiUtil.appendString(buf, record.name);
                    UiUtil.appendString(buf, GameText.messages[592]);
                    final ScreenStack instance2 = ScreenStack.getInstance();
                    final String string = buf.toString();
                    ScreenStack.getInstance();
                    instance2.showDialog(string, "", ScreenStack.toKey(20) + 2, -1, false, view, null);
                }
                else {
                    this.addCard(record);
                }
            }
            else if (this.action == 20004) {
                // Empty the chosen slot of grid 20004 and hand its record back to GameState.
                final int d = ((GridView)view.getWidget(20004)).getSelectedIndex();
                this.slots[d + 6] = null;
                GameState.restoreRecord(record);
            }
            else if (this.action == 20025) {
                // Return the held monster to the queue and empty grid 20025.
                if (this.count != 0) {
                    this.currentItem = null;
                    GameState.queue.addElement(card);
                    ((GridView)view.getWidget(20025)).clear();
                }
            }
            else if (this.action == 20024) {
                boolean b = false;
                final int d2 = ((GridView)view.getWidget(20024)).getSelectedIndex();
                // A monster whose byte 5 is 1 cannot be picked up. Any other monster moves from
                // the queue into the held place, but only when nothing is held yet.
                if (card.getByte(5) != 1) {
                    if (this.currentItem == null) {
                        this.currentItem = card;
                        final LabelItem labelItem = new LabelItem("", 0, 38, 0, 0);
                        labelItem.setIcon(this.currentItem.getInt(1), 0, 0);
                        ((GridView)view.getWidget(20025)).setItem(labelItem, 0);
                        GameState.queue.removeElementAt(d2);
                        refreshQueueGrid(view);
                        b = true;
                    }
                    if (!b) {
                        ScreenStack.getInstance().showMessage("", GameText.messages[392], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
                    }
                }
                else {
                    ScreenStack.getInstance().showMessage("", GameText.messages[393], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
                }
            }
        }
        // Grids are rebuilt after every command so they match slots and the queue.
        this.finishAction(view);
    }
    
    public final void finishAction(GameScreen view) {
        if ((this.count & 0x2) != 0x0) {
            this.saveSlots(view);
            this.controller.refreshList(view, 20013, 0, false, (byte)(-1));
        }
        else if ((this.count & 0x1) != 0x0) {
            refreshQueueGrid(view);
        }
    }

    public static void setSilverText(int id, String text, GameScreen view) {
        final StringBuffer buf = UiUtil.appendString((StringBuffer)null, "\u94f6:");
        UiUtil.appendString(buf, text);
        ((LabelItem)view.getWidget(id)).setText(buf.toString());
    }
    
    public final void showPrompt(GameScreen view) {
        // Monster mode uses layout 13, and every other mode uses layout 12.
        if ((this.count & 0x1) != 0x0) {
            CacheManager.getInstance().applyLayout(view, 20, 13);
        }
        else {
            CacheManager.getInstance().applyLayout(view, 20, 12);
        }
    }
    
    // Resolves the monster targeted by the focused widget or the one already held.
    private Monster findCard(GameScreen view) {
        // Order of precedence: first the queue item under the cursor when grid 20024 has focus.
        // Next the held item, for action 20025 or 20004 or with focus on 20025. Last the queue
        // item, when the action is 20024 and widget 20020 is active. Every queue read is guarded
        // by d < size, so a selection past the end yields null.
        int w = 0;
        int d = ((GridView)view.getWidget(20024)).getSelectedIndex();
        if (view.focusedWidget != null) {
            w = view.focusedWidget.widgetId;
        }
        if (d < GameState.queue.size()) {
            if (w == 20024) {
                return (Monster)GameState.queue.elementAt(d);
            }
        }
        if (this.currentItem != null) {
            if (this.action == 20025) {
                return this.currentItem;
            }
        }
        if (this.currentItem != null) {
            if (this.action == 20004) {
                return this.currentItem;
            }
        }
        if (this.currentItem != null) {
            if (w == 20025) {
                return this.currentItem;
            }
        }
        if (d < GameState.queue.size()) {
            if (w != 20020) {
                if (w == 20024 && GameState.queue.size() > 0 && d < GameState.queue.size())
                    return (Monster)GameState.queue.elementAt(d);
                if (20024 == this.action) {
                    if (view.getWidget(20020).isActive() && GameState.queue.size() > 0)
                        return (Monster)GameState.queue.elementAt(d);
                }
                return null;
            }
            if (w == 20024)
                return (Monster)GameState.queue.elementAt(d);
            if (w == 20020) {
                if (this.action == 20024)
                    return (Monster)GameState.queue.elementAt(d);
            }
            return null;
        }
        else {
            return null;
        }
    }

    /**
     * Focus on one of the three grids wins. Without it, the current action picks the grid, but
     * only while widget 20020 is active. The result is null when nothing matches or the chosen
     * slot is empty.
     */
    public final PhoneRecord selectCard(final GameScreen view) {
        PhoneRecord phoneRecord = null;
        int n = 0;
        if (view.focusedWidget != null)
            n = view.focusedWidget.widgetId;
        if (n == 20013 || (20013 == this.action && view.getWidget(20020).isActive())) {
            phoneRecord = this.controller.getSelectedRecord(view, this.buffer, 20013, 0, true, false);
        }
        else if (n == 20005 || (20005 == this.action && view.getWidget(20020).isActive())) {
            phoneRecord = this.slots[((GridView)view.getWidget(20005)).getSelectedIndex()];
        }
        else if (n == 20004 || (20004 == this.action && view.getWidget(20020).isActive())) {
            phoneRecord = this.slots[((GridView)view.getWidget(20004)).getSelectedIndex() + 6];
        }
        return phoneRecord;
    }

    /**
     * Id of the record in cell n of grid 20004, or 0 when that slot is empty.
     */
    private int cardValue(final int n) {
        if (this.slots[n + 6] != null) {
            return this.slots[n + 6].id;
        }
        return 0;
    }

    public final void addCard(final PhoneRecord phoneRecord) {
        boolean b = false;
        // Only slots 6 to 11 are searched. The record leaves GameState as soon as it is placed.
        // When all six slots are taken, a message is shown instead.
        for (int i = 0; i < 6; ++i) {
            if (this.slots[i + 6] == null) {
                this.slots[i + 6] = phoneRecord;
                GameState.removeRecord(phoneRecord.id);
                b = true;
                break;
            }
        }
        if (!b) {
            ScreenStack.getInstance().showMessage("", GameText.messages[87], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
        }
    }
    
    public final void releaseCards(GameScreen view) {
        // Phase 2 only returns the held monster. Any other nonzero phase returns the records in
        // slots 6 to 11 and then drops the slots array. Phase 0 returns them but keeps the array.
        // Slots 0 to 5 are never returned here.
        if (this.phase != 0) {
            if (this.phase == 2) {
                if (this.currentItem != null) {
                    GameState.queue.addElement(this.currentItem);
                    this.currentItem = null;
                }
            }
            else if ((this.count & 0x2) != 0x0 && this.slots != null) {
                for (int i = 0; i < 6; ++i) {
                    if (this.slots[i + 6] != null) {
                        GameState.restoreRecord(this.slots[i + 6]);
                    }
                }
                this.controller.refreshList(view, 20013, 0, false, (byte)(-1));
                this.slots = null;
            }
        }
        else if ((this.count & 0x1) != 0x0) {
            if (this.currentItem != null) {
                GameState.queue.addElement(this.currentItem);
                this.currentItem = null;
            }
        }
        else if ((this.count & 0x2) != 0x0 && this.slots != null) {
            for (int j = 0; j < 6; ++j) {
                if (this.slots[j + 6] != null) {
                    GameState.restoreRecord(this.slots[j + 6]);
                }
            }
            this.controller.refreshList(view, 20013, 0, false, (byte)(-1));
        }
    }
    
    public final void showInfo(GameScreen view) {
        // A view without widget 20008 has nothing to fill, so it is left untouched.
        if (view.getWidget(20008) == null) {
            return;
        }
        PhoneRecord record = null;
        Monster card = null;
        if ((this.count & 0x1) != 0x0) {
            card = this.findCard(view);
        }
        else {
            record = this.selectCard(view);
        }
        final StringBuffer buf = UiUtil.appendString((StringBuffer)null, GameText.messages[35]);
        // Element 15 of the player's units is an IntValue and is appended as a number.
        UiUtil.appendNumber(buf, ((IntValue)GameState.player.units.elementAt(15)).value);
        ((LabelItem)view.getWidget(20008)).setText(buf.toString());
        if (record != null) {
            final Widget widget = view.getWidget(20012);
            widget.color = UiUtil.getRankColor((long)record.quality);
            ((LabelItem)view.getWidget(20012)).setText(record.name);
        }
        else if (card != null) {
            ((LabelItem)view.getWidget(20012)).setText(this.findCard(view).getText(3));
        }
        else {
            if (view.activeId == 20026) {
                if (((IntValue)view.getValue(0)).value != 0) {
                    ((LabelItem)view.getWidget(20012)).setText(MenuScreen.getInstance().hintText);
                }
            }
            else {
                ((LabelItem)view.getWidget(20012)).setText("");
            }
        }
    }
    
    public final void saveSlots(GameScreen view) {
        ((GridView)view.getWidget(20005)).clear();
        ((GridView)view.getWidget(20004)).clear();
        for (int length = this.slots.length, i = 0; i < length; ++i) {
            final PhoneRecord phoneRecord = this.slots[i];
            if (phoneRecord != null) {
                // The first six slots belong to grid 20005, the rest to grid 20004.
                final int n = (i < 6) ? 20005 : 20004;
                final int n2 = (i < 6) ? i : (i - 6);
                final LabelItem labelItem = new LabelItem("", 0, 0);
                labelItem.setRecord(phoneRecord);
                ((GridView)view.getWidget(n)).setItem(labelItem, n2);
                // The count badge appears only for records with flag 0x80 that hold more than one.
                if (phoneRecord.amount > 1 && (phoneRecord.flags & 0x80) != 0x0) {
                    ((GridView)view.getWidget(n)).setBadge(n2, phoneRecord.amount);
                }
            }
        }
    }
    
    public static void refreshQueueGrid(GameScreen view) {
        int size = GameState.queue.size();
        GridView gridView = (GridView)view.getWidget(20024);
        gridView.clear();
        gridView.setFlag(4, false);
        // Capacity is rounded up to whole rows of four, so 5 items give 8 cells and 8 items give
        // 8. With an empty queue the capacity is left unchanged.
        if (size % 4 != 0 && size != 0) {
            gridView.setCapacity(4 * (size / 4 + 1));
        }
        else if (size != 0) {
            gridView.setCapacity(4 * (size / 4));
        }
        for (int i = 0; i < size; ++i) {
            final LabelItem labelItem = new LabelItem("", 45, 45, 0, 0);
            labelItem.setFlag(4, true);
            labelItem.setIcon(((Monster)GameState.queue.elementAt(i)).getInt(1), 0, 0);
            gridView.setItem(labelItem, i);
        }
    }
    
    public final void handleDraw(GameScreen view) {
        if (view.activeId == 19002) {
            final PhoneRecord picked = this.controller.getSelectedRecord(view, this.actions, 19002, 19003, true, false);
            if (picked != null) {
                GameController.showOptionMenu(-1, -1, 1, 34, 0, new String[] { GameText.actionLabels[2], GameText.messages[347] }, 67108864, view);
            }
        }
    }

    public final void onCardUse(GameScreen view) {
        String cmd = GameController.popText(10);
        Value value = view.getValue(0);
        // Store the row, which is the grid index divided by five. For example, grid index 12 gives
        // row 2. The value is later read back as a ByteValue.
        value.setInt(((GridView)view.getWidget(104003)).getSelectedIndex() / 5);
        Display.setBusy(true, false);
        if (cmd.equals(GameText.messages[348])) {
            byte kind;
            // entryTable holds seven values per row. For row 2 the kind byte sits at 2 * 7 + 1 =
            // 15 and the id at 2 * 7 + 5 = 19. Only the last digit of the kind counts. Kinds 1, 2,
            // 4 and 5 send request 1032, kind 3 opens the pet menu in evolving mode, and any other
            // kind only closes the grid.
            if ((kind = (byte)(((ByteValue)MenuScreen.getInstance().entryTable.elementAt(view.getValue(0).intValue() * 7 + 1)).value % 10)) != 1 && kind != 2 && kind != 4 && kind != 5) {
                if (kind == 3) {
                    PetMenu.evolving = 1;
                    PetMenu.getInstance().open(((IntValue)MenuScreen.getInstance().entryTable.elementAt(((ByteValue)view.getValue(0)).value * 7 + 5)).value);
                }
            } else {
                Network.getInstance();
                Network.send(1032, new ByteValue((byte)1), new IntValue(((IntValue)MenuScreen.getInstance().entryTable.elementAt(((ByteValue)view.getValue(0)).value * 7 + 5)).value));
            }

            view.closeWidget(104003);
        } else if (cmd.equals(GameText.messages[202])) {
            view.closeWidget(104003);
            Network.getInstance();
            // The request carries subkind 3, the row, and the int at the row's first position.
            Network.send(1500, new ByteValue((byte)3), (ByteValue)view.getValue(0), new IntValue(((IntValue)MenuScreen.getInstance().entryTable.elementAt(((ByteValue)view.getValue(0)).value * 7)).value));
        } else if (cmd.equals(GameText.messages[203])) {
            Display.setBusy(false, false);
            //控制提示框
            ScreenStack stack = ScreenStack.getInstance();
            String text = GameText.messages[206] + ((StringValue)MenuScreen.getInstance().entryTable.elementAt(((ByteValue)view.getValue(0)).value * 7 + 3)).toString() + GameText.messages[211];
            ScreenStack.getInstance();
            int left = ScreenStack.toKey(104) + 2;
            ScreenStack.getInstance();
            stack.showDialog(text, "", left, ScreenStack.toKey(104) + 102, false, view, null);
        }

    }

    public final void onConfirm(GameScreen view) {
        String cmd;
        if ((cmd = GameController.popText(10)).equals(GameText.messages[349])) {
            // Values 0 and 1 tell which of the two notices, 105003 or 105004, is showing, and the
            // first is checked first. For notice 105003 the pet in slot 0 opens. When slot 0 is
            // empty, the pet in slot 1 opens and notice 105004 closes as well.
            if (((BoolValue)view.getValue(0)).value) {
                view.setValue(0, new BoolValue(false));
                view.closeWidget(105003);
                Unit first;
                if ((first = (Monster)MenuScreen.getInstance().petSlots.elementAt(0)) == null) {
                    if ((Monster)MenuScreen.getInstance().petSlots.elementAt(1) != null) {
                        Unit second = (Monster)MenuScreen.getInstance().petSlots.elementAt(1);
                        view.closeWidget(105004);
                        PetMenu.getInstance().open(second.getInt(0));
                    }
                } else {
                    PetMenu.getInstance().open(first.getInt(0));
                }
            } else if (((BoolValue)view.getValue(1)).value) {
                view.setValue(1, new BoolValue(false));
                view.closeWidget(105004);
                Unit second = (Monster)MenuScreen.getInstance().petSlots.elementAt(1);
                PetMenu.getInstance().open(second.getInt(0));
            }
        } else if (cmd.equals(GameText.messages[350])) {
            if (((BoolValue)view.getValue(0)).value) {
                view.setValue(0, new BoolValue(true));
                view.closeWidget(105003);
                MenuScreen.getInstance();
                MenuScreen.openStartMenu();
            } else if (((BoolValue)view.getValue(1)).value) {
                view.setValue(1, new BoolValue(true));
                view.closeWidget(105004);
                MenuScreen.getInstance();
                MenuScreen.openStartMenu();
            }
        }

    }

    public final void onPlayCard(GameScreen view) {
        PhoneRecord record = this.controller.getSelectedRecord(view, this.actions, 19002, 19003, true, false);
        String cmd = GameController.popText(10);
        // Busy is set before the branches, and every path that sends no request clears it again.
        Display.setBusy(true, false);
        if (cmd.equals(GameText.actionLabels[2])) {
            Network.getInstance();
            Network.send(1032, new ByteValue((byte)1), new IntValue(record.id));
        } else if (cmd.equals(GameText.messages[347])) {
            byte amount;
            // One item is used by default. The whole stack is sent only when the record holds more
            // than one and has flag 0x80. The count is narrowed to a byte.
            if ((amount = 1) < record.amount && (record.flags & 128) != 0) {
                amount = (byte)record.amount;
            }

            if ((record.flags & 256) != 0) {
                Display.setBusy(false, false);
                ScreenStack.getInstance().showMessage("", GameText.messages[595], 112, 0, (Display.screenHeight >> 1) - 40, 1000L);
            } else if ((record.flags & 512) != 0) {
                StringBuffer buf = UiUtil.appendString((StringBuffer)null, "*2");
                UiUtil.appendString(buf, record.name);
                UiUtil.appendString(buf, GameText.messages[596]);
                Display.setBusy(false, false);
                //控制提示框
                ScreenStack stack = ScreenStack.getInstance();
                String text = buf.toString();
                ScreenStack.getInstance();
                stack.showDialog(text, "", ScreenStack.toKey(19) + 2, -1, false, view, null);
                // Keep the record id and amount in view values 0 and 1 while the confirmation
                // dialog is open.
                view.getValue(0).setInt(record.id);
                view.getValue(1).setInt(amount);
            } else if (record.status == 0) {
                Network.getInstance();
                Network.send(1009, new ShortValue((short)81), new IntValue(this.cards[0].intValue()), new IntValue(record.id), new ByteValue(amount));
            } else if (record.status == 3) {
                Display.setBusy(false, false);
                ScreenStack.getInstance().showMessage("", GameText.messages[636], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
            } else {
                Display.setBusy(false, false);
                ScreenStack.getInstance().showMessage("", GameText.messages[394], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
            }
        }

    }

    public final void onCardEffect(GameScreen view) {
        Value[] values;
        if ((values = this.getSelectedResult(view)) != null) {
            if (!view.getWidget(16002).isActive()) {
                String cmd;
                if ((cmd = GameController.popText(10)).equals(GameText.messages[359])) {
                    StringBuffer buf = UiUtil.appendString((StringBuffer)null, GameText.messages[48]);
                    UiUtil.appendString(buf, UiUtil.getRankMark((long)values[4].intValue()));
                    UiUtil.appendString(buf, values[3].toString());
                    UiUtil.appendString(buf, "*0");
                    UiUtil.appendString(buf, GameText.messages[49]);
                    // The amount in values[6] is taken from values[7] only when the result stays
                    // zero or above. Otherwise values[7] is left as it is, and the dialog still
                    // opens.
                    if (((IntValue)values[7]).value - ((ShortValue)values[6]).value >= 0) {
                        ((IntValue)values[7]).value -= ((ShortValue)values[6]).value;
                    }

                    //控制提示框
                    ScreenStack stack = ScreenStack.getInstance();
                    String text = buf.toString();
                    ScreenStack.getInstance();
                    stack.showDialog(text, "", ScreenStack.toKey(16) + 2, -1, false, view, null);
                } else if (cmd.equals(GameText.actionLabels[2])) {
                    Network.getInstance();
                    Network.send(1032, new ByteValue((byte)1), new IntValue(values[2].intValue()));
                    Display.setBusy(true, false);
                }

            }
        }
    }

    public final void showCardText(GameScreen view) {
        if (view.getWidget(19001) == null) {
            return;
        }

        //滚动列表
        ScrollList list;
        (list = (ScrollList)view.getWidget(19001)).clear();
        StringBuffer buf = UiUtil.appendString((StringBuffer)null, GameText.messages[31]);
        UiUtil.appendString(buf, "_*2");
        UiUtil.appendString(buf, this.cards[1].toString());
        UiUtil.appendString(buf, "  *0吗?");
        list.setText(buf.toString());
        // Make the whole text visible, from line 0 to the last line.
        list.setRange(0, list.getLineCount());
        CacheManager.getInstance().applyLayout(view, 19, 11);
    }

    public final void onPassTurn(GameScreen view) {
        // Either a missing view or a missing widget 19007 makes this a no-op.
        if (view != null && view.getWidget(19007) != null) {
            int focus;
            if ((focus = view.activeId) == 19007) {
                this.controller.resetList(view, 19002, 19003, false);
            } else if (focus == 19002) {
                this.controller.getSelectedRecord(view, this.actions, 19002, 19003, false, false);
            }

        }
    }

    public final void setPanelValues(Value[] values, GameScreen view) {
        this.bufferArray = values;
        this.refreshPanel(view);
    }
}
