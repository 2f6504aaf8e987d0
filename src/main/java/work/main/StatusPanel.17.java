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

import work.constants.GameText;
import work.entity.GameState;
import work.entity.PhoneRecord;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList;
import work.widget.ScrollList2;
import work.widget.Widget;

public final class StatusPanel {
    public byte[] data;
    public Vector entries5;
    public int selectedIndex2 = -1;
    public Vector actions;
    public Vector pending;
    public Vector slots2;
    public Vector challenges;
    public Vector buttons = null;
    /**
     * Layout: element 0 is the page maximum and element 1 is the action count, both ByteValue.
     * From element 2 on, each action is a Vector of [IntValue id, StringValue name, ByteValue
     * colour index], so action i is at i + 2.
     */
    public Vector buttons3 = null;
    /**
     * Flat (current, limit) pairs: pair i is at 2i and 2i + 1, and an odd trailing element is
     * ignored.
     */
    public Vector notices = null;
    /**
     * Layout: 0 title, 1 card id, 2 name, 3 count, 4/5 first used/limit, 6/7 second used/limit, 8
     * entry count. From 9 on, each entry is a Vector [id, name, required count].
     */
    public Vector cache = null;
    public MenuScreen chooser;
    public byte menuType;
    public int[] codes;
    public byte[] flagMap;
    public String[] itemNames;
    public int[] altCodes;
    public byte[] flags;
    public int[] counts;

    // 刷新动作列表
    public final void p_UIOp(GameScreen puiop) {
        if (puiop == null) {
            return;
        }
        // The grid is shown only when at least one action follows the two header bytes. Otherwise
        // it is hidden and focus is cleared.
        if (buttons3 != null && buttons3.size() > 2) {
            GridView grd56003;
            (grd56003 = (GridView) puiop.getWidget(56003)).clearCells();
            if (!grd56003.isVisible()) {
                puiop.showWidget(56003, true);
            } else {
                puiop.setCurrentId(56003);
            }
            int lastCursor = grd56003.getCursor();
            adjustValue(0, puiop);
            chooser.setPageCounter(puiop.getSlot(0).getInt(), (int) ((ByteValue) buttons3.elementAt(0)).value);
            byte count = ((ByteValue) buttons3.elementAt(1)).value;
            grd56003.setCountCol(count);
            // The previous cursor is clamped to the new count. For example, cursor 5 with 3
            // actions becomes 2.
            grd56003.setCursor(lastCursor > count - 1 ? count - 1 : lastCursor);
            // Labels are 20 narrower than the grid column.
            int sp11 = grd56003.getColumnWidth(0) - 20;
            for (int i = 0; i < count; i++) {
                Vector actionItem = (Vector) buttons3.elementAt(i + 2);
                Widget label54;
                (label54 = new LabelItem(((StringValue) actionItem.elementAt(1)).getText(), sp11, 0, 0, 0))
                        .setStyle(67108864, false);
                label54.color = GameText.colorPalette[((ByteValue) actionItem.elementAt(2)).value];
                grd56003.setCell(label54, i);
            }
            return;
        }
        puiop.setCurrentId(-1);
        puiop.hideWidget(56003);
    }

    public final void p_Option(GameScreen puis) {
        int selActionIndex = ((GridView) puis.getWidget(56003)).getCursor();
        GameController.getInstance();
        // Option 0 sends subcode 1 and refreshes the display, option 1 sends subcode 14 without
        // refreshing, and any other choice does nothing.
        switch (GameController.showOptions(10)) {
            case 0:
                {
                    Network.getInstance();
                    Network.send(1521, new ByteValue((byte) 1),
                            (IntValue) ((Vector) buttons3.elementAt(selActionIndex + 2)).elementAt(0));
                    Display.refresh(true, false);
                    return;
                }
            case 1:
                {
                    Network.getInstance();
                    Network.send(1521, new ByteValue((byte) 14),
                            (IntValue) ((Vector) buttons3.elementAt(selActionIndex + 2)).elementAt(0));
                    break;
                }
            default:
                break;
        }
    }

    public final void selectConfirm(GameScreen puiop) {
        if (puiop != null && buttons3 != null && buttons3.size() >= 2) {
            int sid = puiop.currentId;
            if (sid == 56003) {
                int aType;
                if ((aType = puiop.getSlot(1).getInt()) != 2803 && aType != 2815) {
                    int selActionIndex = ((GridView) puiop.getWidget(56003)).getCursor();
                    Network.getInstance();
                    Network.send(1521, new ByteValue((byte) 14),
                            (IntValue) ((Vector) buttons3.elementAt(selActionIndex + 2)).elementAt(0));
                    return;
                }
                GameController.openList(-1, -1, 1, 36, 0, ((ScrollList2) puiop.getWidget(56004)).getItems(), 67108864,
                        puiop);
            } else {
                if (sid == 56008) {
                    if (notices == null || notices.size() == 0) {
                        return;
                    }
                    int c10 = notices.size() / 2;
                    for (int i = 0; i < c10; i++) {
                        // The first pair whose current value exceeds its limit shows its message
                        // and aborts the whole confirm.
                        if (((Value) notices.elementAt(i << 1)).getInt() > ((Value) notices.elementAt((i << 1) + 1)).getInt()) {
                            StringBuffer st;
                            UiUtil.appendString(st = UiUtil.appendString((StringBuffer) null, ""), GameText.messages[i + 118]);
                            UiUtil.appendString(st, GameText.messages[138]);
                            ScreenStack.getInstance().showDialog("", st.toString(), 112, 0, (Display.screenHeight >> 1) - 40,
                                    1000L);
                            return;
                        }
                    }
                    byte cur_num1 = ((ByteValue) puiop.getSlot(0)).value;
                    if (((ByteValue) buttons3.elementAt(1)).value == 1) {
                        // When the action count is 1, the number is lowered by one but never below
                        // 1. For example, 3 becomes 2 and 1 stays 1.
                        cur_num1 = cur_num1 < 2 ? (byte) 1 : (byte) (cur_num1 - 1);
                    }
                    // When slot 4 is set and notices element 4 exceeds the last element, the
                    // number is parked in slot 4 and a confirm is shown instead of sending.
                    if (puiop.getSlot(4).getInt() > 0
                            && ((Value) notices.elementAt(4)).getInt() > ((Value) notices.elementAt(notices.size() - 1)).getInt()) {
                        puiop.getSlot(4).setInt(cur_num1);
                        DialogManager.getInstance().showConfirm("", GameText.messages[172], (byte) 48, (byte) 49);
                        return;
                    }
                    sendSelection(cur_num1, puiop);
                }
            }
        }
    }

    public final void sendSelection(int cur_num1, GameScreen puiop) {
        // Slot 0 is written before the send so the chosen number matches what goes out.
        puiop.getSlot(0).setInt(cur_num1);
        int selActionIndex = ((GridView) puiop.getWidget(56003)).getCursor();
        Network.getInstance();
        Network.send(1521, new ByteValue((byte) 2), (IntValue) ((Vector) buttons3.elementAt(selActionIndex + 2)).elementAt(0),
                new ByteValue((byte) cur_num1), (ByteValue) puiop.getSlot(3),
                (IntValue) puiop.getSlot(2));
        puiop.hideWidget(56016);
        puiop.hideWidget(56014);
        puiop.hideWidget(56015);
        puiop.hideWidget(56008);
        puiop.setCurrentId(56003);
    }

    public final void adjustValue(int step, GameScreen puiop) {
        if (puiop == null || puiop.getWidget(56003) == null) {
            return;
        }
        if (buttons3 == null || buttons3.size() < 2) {
            return;
        }
        byte pagemax = ((ByteValue) buttons3.elementAt(0)).value;
        int current = ((ByteValue) puiop.getSlot(0)).value + step;
        // The page must stay within 1 to pagemax. Out of range, the slot is left unchanged and
        // nothing is sent.
        if (current < 1 || current > pagemax) {
            return;
        }
        // A zero step only validates and never sends.
        if (step == 0) {
            return;
        }
        // The slot is updated before the request, so the request carries the new page.
        puiop.setSlot(0, new ByteValue((byte) current));
        short aType = ((ShortValue) puiop.getSlot(1)).value;
        if (aType != 2803 && aType != 2815) {
            Network.getInstance();
            Network.send(1521, new ByteValue((byte) 5), (IntValue) puiop.getSlot(2),
                    (ByteValue) puiop.getSlot(0), (ByteValue) puiop.getSlot(3));
        } else {
            Network.getInstance();
            Network.send(1521, new ByteValue((byte) 4), (IntValue) puiop.getSlot(2),
                    (ByteValue) puiop.getSlot(0), (ByteValue) puiop.getSlot(3));
        }
        Display.refresh(true, false);
    }

    // 列出消耗，超出上限的项以 *2 标出
    public final void buildSummary(GameScreen puiop) {
        if (puiop == null || notices == null || notices.size() == 0) {
            return;
        }
        ScrollList gridCost;
        (gridCost = (ScrollList) puiop.getWidget(56014)).clear();
        int cLine = notices.size() / 2;
        for (int i = 0; i < cLine; i++) {
            // Lines with a current value of 0 are left out. A line over its limit gets the *2
            // marker, for example label*212/10.
            if (((Value) notices.elementAt(i << 1)).getInt() != 0) {
                int cur = ((Value) notices.elementAt(i << 1)).getInt();
                int max = ((Value) notices.elementAt((i << 1) + 1)).getInt();
                StringBuffer c54;
                UiUtil.appendString(c54 = UiUtil.appendString((StringBuffer) null, ""), GameText.messages[i + 132]);
                if (cur > max) {
                    UiUtil.appendString(c54, "*2");
                } else {
                    UiUtil.appendString(c54, "*0");
                }
                UiUtil.appendLong(c54, cur);
                UiUtil.appendString(c54, "/");
                UiUtil.appendLong(c54, max);
                gridCost.addList(c54.toString());
            }
        }
        puiop.hideWidget(56004);
        puiop.showWidget(56016, false);
        puiop.showWidget(56014, false);
        puiop.showWidget(56015, false);
        puiop.showWidget(56008, true);
        // The list must be resized before 56008 is placed, because its position is taken from the
        // list's height.
        gridCost.setSize(0, gridCost.getTotalHeight());
        puiop.getWidget(56008).posY = (short) (gridCost.posY + gridCost.height);
        Widget withdraw = puiop.getWidget(56016);
        short actionTop = puiop.getWidget(56008).posY;
        int actionBottom = actionTop + puiop.getWidget(56008).height;
        // 56016 is stretched to end 10 below the bottom of 56008.
        withdraw.setSize(0, actionBottom - puiop.getWidget(56016).posY + 10);
    }

    // 构建详细信息
    public final void buildDetailPanel(GameScreen puiop) {
        if (puiop == null || cache == null || cache.size() < 9) {
            return;
        }
        GameScreen puist;
        // An existing screen 57 on the stack is reused rather than pushed again.
        if ((puist = ScreenStack.getInstance().findScreen(57)) == null) {
            puist = ScreenStack.getInstance().pushScreen(57, (byte) 3, new GameScreen(0, 0, 0, -1));
        }
        // This clears the sent flag that onDetailAction sets.
        puist.setSlot(1, new BoolValue(false));
        Widget btn54 = puist.getWidget(57014);
        GridView grdI = (GridView) puist.getWidget(57007);
        int c9 = puiop.getSlot(1).getInt();
        int btnwid = 10;
        // The layout index is 10 for types 2803 and 2815, 11 for 2812, and 12 for all other types,
        // each with its own navigation links.
        if (c9 != 2803 && c9 != 2815) {
            if (c9 == 2812) {
                btnwid = 11;
                grdI.downId = 57014;
                btn54.upId = 57007;
                btn54.leftId = 57007;
            } else {
                btnwid = 12;
                grdI.downId = 57013;
                ScrollList2 scrollL54;
                (scrollL54 = (ScrollList2) puist.getWidget(57013)).resetScroll();
                ((LabelItem) puist.getWidget(57012)).setText(Integer.toString(scrollL54.getSelectedIndex() + 1));
                btn54.upId = 57013;
                btn54.leftId = 57013;
            }
        } else {
            grdI.downId = -1;
        }
        CacheManager.getInstance().loadLayout(puist, 57, btnwid);
        GridView grd57005 = (GridView) puist.getWidget(57005);
        ((LabelItem) puist.getWidget(57003)).setText(((StringValue) cache.elementAt(0)).toString());
        int cardId = ((IntValue) cache.elementAt(1)).value;
        LabelItem item;
        (item = new LabelItem("", 0, 0)).setIcon(PhoneRecord.buildFrame(cardId));
        item.setCodeBadge(cardId);
        grd57005.setCell(item, 0);
        grd57005.setCell(new LabelItem(((StringValue) cache.elementAt(2)).toString(),
                UiUtil.getRankColor(PhoneRecord.toUnsigned(cardId)), 0), 1);
        grd57005.setCell(new LabelItem(new StringBuffer().append("x ").append(((ByteValue) cache.elementAt(3)).value).toString(),
                GameText.colorPalette[0], 0), 2);
        byte lv_num0 = ((ByteValue) cache.elementAt(8)).value;
        GridView grd57009 = (GridView) puist.getWidget(57009);
        if (lv_num0 > 0) {
            // The entry grid has three cells per entry: icon, name and "x" count.
            grdI.setCountCol(lv_num0 * 3);
            grd57009.setCountCol(lv_num0);
        }
        if (lv_num0 > 0) {
            for (int i = 0; i < lv_num0; i++) {
                Vector pVec = (Vector) cache.elementAt(i + 9);
                LabelItem icon = new LabelItem("", 0, 0);
                int itemid = ((IntValue) pVec.elementAt(0)).value;
                icon.setIcon(PhoneRecord.buildFrame(itemid));
                grdI.setCell(icon, i * 3);
                grdI.setCell(new LabelItem(((StringValue) pVec.elementAt(1)).toString(),
                        UiUtil.getRankColor(PhoneRecord.toUnsigned(itemid)), 0), i * 3 + 1);
                grdI.setCell(new LabelItem(new StringBuffer().append("x ").append(((ByteValue) pVec.elementAt(2)).value).toString(),
                        GameText.colorPalette[0], 0), i * 3 + 2);
                if (c9 != 2803 && c9 != 2815) {
                    puist.setSlot(0, new BoolValue(true));
                    int total = 0;
                    // The owned total sums width over every place record whose mapY equals the
                    // item id.
                    int c63 = GameState.places.size();
                    for (int j = 0; j < c63; j++) {
                        PhoneRecord record;
                        if ((record = (PhoneRecord) GameState.places.elementAt(j)).mapY == itemid) {
                            total += record.width;
                        }
                    }
                    Widget countLabel = new LabelItem(new StringBuffer().append(total).append("").toString(), 0, 0);
                    // Slot 0 ends up false if any entry has fewer owned than required.
                    if (total < ((ByteValue) pVec.elementAt(2)).value) {
                        puist.setSlot(0, new BoolValue(false));
                        countLabel.color = GameText.colorPalette[2];
                    } else {
                        countLabel.color = GameText.colorPalette[9];
                    }
                    grd57009.setCell(countLabel, i);
                }
            }
        }
        ScrollList lst54;
        (lst54 = (ScrollList) puist.getWidget(57010)).clear();
        if (((ShortValue) cache.elementAt(4)).value > 0) {
            StringBuffer st;
            UiUtil.appendString(st = UiUtil.appendString((StringBuffer) null, ""),
                    new StringBuffer().append(GameText.messages[123]).append("\uff1a*0").toString());
            if (((ShortValue) cache.elementAt(4)).value > ((ShortValue) cache.elementAt(5)).value) {
                UiUtil.appendString(st, "*2");
            }
            UiUtil.appendLong(st, ((ShortValue) cache.elementAt(4)).value);
            // Types 2803 and 2815 show the used amount without "/limit".
            if (c9 != 2803 && c9 != 2815) {
                UiUtil.appendString(st, "/");
                UiUtil.appendLong(st, ((ShortValue) cache.elementAt(5)).value);
            }
            lst54.addItem(st.toString(), false);
        }
        if (((ShortValue) cache.elementAt(6)).value > 0) {
            StringBuffer st;
            UiUtil.appendString(st = UiUtil.appendString((StringBuffer) null, ""),
                    new StringBuffer().append(GameText.messages[124]).append("\uff1a*0").toString());
            if (((ShortValue) cache.elementAt(6)).value > ((ShortValue) cache.elementAt(7)).value) {
                UiUtil.appendString(st, "*2");
            }
            UiUtil.appendLong(st, ((ShortValue) cache.elementAt(6)).value);
            if (c9 != 2803 && c9 != 2815) {
                UiUtil.appendString(st, "/");
                UiUtil.appendLong(st, ((ShortValue) cache.elementAt(7)).value);
            }
            lst54.addItem(st.toString(), false);
        }
        lst54.setSize(0, lst54.getTotalHeight());
        // The list sits directly under the entry grid. Everything below it is chained from its
        // bottom, and contentHeight is the last bottom minus 20.
        lst54.posY = (short) (grdI.posY + grdI.height);
        if (c9 == 2803 || c9 == 2815) {
            puist.contentHeight = lst54.posY + lst54.height - 20;
        } else if (c9 == 2812) {
            btn54.posY = (short) (lst54.posY + lst54.height + 10);
            puist.contentHeight = btn54.posY + btn54.height - 20;
        } else {
            Widget pageTitle = puist.getWidget(57011);
            Widget btn57013 = puist.getWidget(57013);
            pageTitle.posY = (short) (lst54.posY + lst54.height);
            btn57013.posY = (short) (pageTitle.posY + pageTitle.height);
            puist.getWidget(57012).posY = pageTitle.posY;
            btn54.posY = (short) (btn57013.posY + btn57013.height + 10);
            puist.contentHeight = btn54.posY + btn54.height - 20;
        }
    }

    // 将上限减去已用量
    public final void deductCosts() {
        if (cache != null && cache.size() != 0) {
            // The limit slot is overwritten with what remains. For example, limit 30 with 12 used
            // becomes 18. The result is cast to short and can go negative, and calling this twice
            // deducts twice.
            short rest = (short) (((ShortValue) cache.elementAt(5)).value - ((ShortValue) cache.elementAt(4)).value);
            cache.setElementAt(new ShortValue(rest), 5);
            short rest1 = (short) (((ShortValue) cache.elementAt(7)).value - ((ShortValue) cache.elementAt(6)).value);
            cache.setElementAt(new ShortValue(rest1), 7);
        }
    }

    public final void updatePage(GameScreen puist, int step) {
        if (puist != null && cache != null && cache.size() >= 9 && puist.getWidget(57012) != null) {
            ScrollList2 pageList;
            int page = (pageList = (ScrollList2) puist.getWidget(57013)).getSelectedIndex();
            ((LabelItem) puist.getWidget(57012)).setText(Integer.toString(page + 1));
            // A request goes out only on a real step while focus is on the page list. The page is
            // sent 1-based.
            if (step != 0) {
                if (puist.currentId == 57013) {
                    GameScreen actionScreen;
                    if ((actionScreen = ScreenStack.getInstance().findScreen(56)) == null) {
                        return;
                    }
                    int selActionIndex = ((GridView) actionScreen.getWidget(56003)).getCursor();
                    Network.getInstance();
                    Network.send(1521, new ByteValue((byte) 16),
                            (IntValue) ((Vector) buttons3.elementAt(selActionIndex + 2)).elementAt(0),
                            new ByteValue((byte) (((ScrollList2) puist.getWidget(57013)).getSelectedIndex() + 1)));
                    // Slot 0 is reset to true before the recount so that only current shortfalls
                    // clear it.
                    puist.setSlot(0, new BoolValue(true));
                    byte lv_num0;
                    if ((lv_num0 = ((ByteValue) cache.elementAt(8)).value) == 0) {
                        return;
                    }
                    GridView grd57009 = (GridView) puist.getWidget(57009);
                    for (int i = 0; i < lv_num0; i++) {
                        Vector pVec = (Vector) cache.elementAt(i + 9);
                        // 每页的物品编号相差 10000
                        int itemid = ((IntValue) pVec.elementAt(0)).value + page * 10000;
                        int total = 0;
                        int c63 = GameState.places.size();
                        for (int j = 0; j < c63; j++) {
                            PhoneRecord record;
                            if ((record = (PhoneRecord) GameState.places.elementAt(j)).mapY == itemid) {
                                total += record.width;
                            }
                        }
                        Widget countLabel = new LabelItem(new StringBuffer().append(total).append("").toString(), 0, 0);
                        if (total < ((ByteValue) pVec.elementAt(2)).value) {
                            puist.setSlot(0, new BoolValue(false));
                            countLabel.color = GameText.colorPalette[2];
                        } else {
                            countLabel.color = GameText.colorPalette[9];
                        }
                        grd57009.setCell(countLabel, i);
                    }
                }
            }
        }
    }

    public static void fillRewardGrid(GameScreen puist, Vector rewards) {
        if (puist != null && rewards != null && rewards.size() != 0 && puist.getWidget(57007) != null) {
            GridView grdI = (GridView) puist.getWidget(57007);
            // Rewards come as (id, name) pairs. Only cells 3i and 3i + 1 are filled, and the count
            // cell is left as it is.
            int count = rewards.size() >> 1;
            for (int i = 0; i < count; i++) {
                LabelItem icon = new LabelItem("", 0, 0);
                int itemid = ((IntValue) rewards.elementAt(i << 1)).value;
                icon.setIcon(PhoneRecord.buildFrame(itemid));
                grdI.setCell(icon, i * 3);
                LabelItem name;
                (name = new LabelItem("", UiUtil.getRankColor(PhoneRecord.toUnsigned(itemid)), 0))
                        .setText(((StringValue) rewards.elementAt((i << 1) + 1)).toString());
                grdI.setCell(name, i * 3 + 1);
            }
        }
    }

    public final void onDetailAction(GameScreen puist) {
        if (puist != null && cache != null && cache.size() >= 9) {
            // Slot 1 is set once the request has gone out. Further presses only repeat the notice
            // until buildDetailPanel resets it.
            if (((BoolValue) puist.getSlot(1)).value) {
                ScreenStack.getInstance().showDialog(GameText.messages[73], "", 176, 0, (Display.screenHeight >> 1) - 40, 1000L);
                return;
            }
            int sid;
            // The checks run in a fixed order: enough items owned, then each used amount within
            // its limit. The first failure shows its message and sends nothing.
            if ((sid = puist.currentId) == 57014) {
                if (!((BoolValue) puist.getSlot(0)).value) {
                    ScreenStack.getInstance().showDialog("", GameText.messages[63], 112, 0, (Display.screenHeight >> 1) - 40,
                            1000L);
                    return;
                }
                if (((ShortValue) cache.elementAt(4)).value > ((ShortValue) cache.elementAt(5)).value) {
                    ScreenStack.getInstance().showDialog("", GameText.messages[51], 112, 0, (Display.screenHeight >> 1) - 40,
                            1000L);
                    return;
                }
                if (((ShortValue) cache.elementAt(6)).value > ((ShortValue) cache.elementAt(7)).value) {
                    ScreenStack.getInstance().showDialog("", GameText.messages[52], 112, 0, (Display.screenHeight >> 1) - 40,
                            1000L);
                    return;
                }
                GameScreen actionScreen;
                if ((actionScreen = ScreenStack.getInstance().findScreen(56)) == null) {
                    return;
                }
                int selActionIndex = ((GridView) actionScreen.getWidget(56003)).getCursor();
                // Type 2812 sends subcode 17 with the action id only. Other types send subcode 3
                // with the 1-based page.
                if (((ShortValue) actionScreen.getSlot(1)).value == 2812) {
                    Network.getInstance();
                    Network.send(1521, new ByteValue((byte) 17),
                            (IntValue) ((Vector) buttons3.elementAt(selActionIndex + 2)).elementAt(0));
                } else {
                    Network.getInstance();
                    Network.send(1521, new ByteValue((byte) 3),
                            (IntValue) ((Vector) buttons3.elementAt(selActionIndex + 2)).elementAt(0),
                            new ByteValue((byte) (((ScrollList2) puist.getWidget(57013)).getSelectedIndex() + 1)));
                }
                Widget btn54;
                (btn54 = (LabelItem) puist.getWidget(57014)).upId = -1;
                btn54.leftId = -1;
                puist.setSlot(1, new BoolValue(true));
                ScreenStack.getInstance().showDialog(GameText.messages[73], "", 176, 0, (Display.screenHeight >> 1) - 40, 1000L);
                return;
            }
            if (sid == 57005) {
                int cardId = ((IntValue) cache.elementAt(1)).value;
                Network.getInstance();
                Network.send(1032, new ByteValue((byte) 2), new IntValue(cardId));
                return;
            }
            if (sid == 57007) {
                int cursor = ((GridView) puist.getWidget(57007)).getCursor();
                // Each entry takes three cells, so the cursor divided by 3 gives the entry. For
                // example, cursor 4 maps to entry 1, which is cache element 10.
                Vector pVec = (Vector) cache.elementAt(9 + cursor / 3);
                Network.getInstance();
                Network.send(1032, new ByteValue((byte) 2), (IntValue) pVec.elementAt(0));
            }
        }
    }

    public static void shiftTier(int step, GameScreen puiop) {
        // Tier stepping applies only when slot 1 is 2 and slot 0 holds a nonzero id.
        if (puiop != null && puiop.getSlot(1).getInt() == 2 && puiop.getSlot(0).getInt() != 0) {
            int itemid;
            // 编号的万位为阶
            int tier = (int) (PhoneRecord.toUnsigned(itemid = ((IntValue) puiop.getSlot(0)).value) % 100000L / 10000L) + step;
            int minTier = 0;
            int maxTier = 0;
            // Category 24 or kind 2 allows tiers 1 to 6, and category 100 or 110 allows tiers 6 to
            // 9. Any other id keeps minTier 0, which skips clamping and button colouring.
            if (!PhoneRecord.isCategory(24, itemid) && !PhoneRecord.isKind((byte) 2, itemid)) {
                if (PhoneRecord.isCategory(100, itemid) || PhoneRecord.isCategory(110, itemid)) {
                    minTier = 6;
                    maxTier = 9;
                }
            } else {
                minTier = 1;
                maxTier = 6;
            }
            if (minTier != 0) {
                // A step that leaves the range is undone, so the tier stays at the bound.
                if (tier < minTier || tier > maxTier) {
                    tier -= step;
                }
                Widget btnDown = (LabelItem) puiop.getWidget(9004);
                Widget btnUp = (LabelItem) puiop.getWidget(9005);
                btnDown.color = GameText.colorPalette[4];
                btnUp.color = GameText.colorPalette[4];
                if (tier == minTier) {
                    btnDown.color = GameText.colorPalette[10];
                }
                if (tier == maxTier) {
                    btnUp.color = GameText.colorPalette[10];
                }
                // Stop without sending when there is no step, or when the old tier already sits at
                // the bound in the step's direction.
                if (step == 0 || step < 0 && (int) (PhoneRecord.toUnsigned(itemid) % 100000L / 10000L) == minTier
                        || step > 0 && (int) (PhoneRecord.toUnsigned(itemid) % 100000L / 10000L) == maxTier) {
                    return;
                }
            }
            // Only the tier digit is replaced, by adding the tier delta times 10000. For example,
            // 1070123 with step +1 becomes 1080123.
            int newId = (int) (PhoneRecord.toUnsigned(itemid)
                    + (tier - PhoneRecord.toUnsigned(itemid) % 100000L / 10000L) * 10000L);
            puiop.setSlot(0, new IntValue(newId));
            Network.getInstance();
            Network.send(1032, new ByteValue((byte) 2), new IntValue(newId));
        }
    }

    public final void onTierButton(GameScreen puiop) {
        if (puiop == null) {
            return;
        }
        int sid = puiop.currentId;
        // Only type 2 reacts. 9004 steps down and 9005 steps up.
        switch (puiop.getSlot(1).getInt()) {
            case 2:
                {
                    if (sid == 9004) {
                        shiftTier(-1, puiop);
                        return;
                    }
                    if (sid == 9005) {
                        shiftTier(1, puiop);
                    }
                    break;
                }
            default:
                break;
        }
    }
}
