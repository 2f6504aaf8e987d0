package work.main;

import app.ui.ByteValue;
import app.ui.IntValue;
import app.ui.ShortValue;
import app.ui.UiUtil;
import app.ui.Value;

import java.util.Vector;

import work.entity.GameState;
import work.entity.Monster;
import work.entity.PhoneRecord;
import work.constants.GameText;
import work.constants.Sprite;
import work.widget.GameScreen;
import work.widget.GridView;
import work.ui.ListItem;
import work.widget.ScreenStack;
import work.ui.ScrollList;
import work.widget.Widget;

public final class InventoryController {

    public byte[] data;
    public Value[] params;
    public Vector formats = null;
    public int selectedIndex = -1;
    private int activeSlot2 = -1;
    public Vector unitList;
    public Vector slots2;
    public Vector anchorList;
    public Vector entryList;
    public Vector recordList;
    public int mode3;
    public int level = 1;
    public Vector cacheList;
    public Monster currentItem;
    public Vector pageList;
    public Vector filterList = null;
    public Vector groupList;
    public GridPainter gridPainter;
    public Vector extraList;
    public int firstRow = 0;
    public int rowCount = 0;

    // ── Sub-state for slot cycling ──
    private int pageIndex2 = 0;
    private int[] slotMap;

    public final void openScreen(byte mode) {
        GameScreen screen = ScreenStack.getInstance().pushScreen(5, (byte) 3, new GameScreen(0, 0, 0, -1));
        screen.setCurrentId(5020);
        ((ScrollList) screen.getWidget(5020)).setSelectedIndex(3);
        gridPainter.refresh(screen, 5008, 5012, false);
        // Focus is on list 5020 here, so this refreshes the grid again rather than showing slot
        // info.
        showSelectionInfo(screen);
    }

    // Maps the focused equipment grid to the slot it currently points at
    private void resolveTarget(GameScreen screen) {
        // With nothing focused, activeSlot2 keeps its previous value.
        if (screen.focusedWidget == null) {
            return;
        }
        if (screen.getWidget(5001).code == screen.focusedWidget.code) {
            mapSlotToState(5001, screen);
        } else if (screen.getWidget(5003).code == screen.focusedWidget.code) {
            mapSlotToState(5003, screen);
        } else if (screen.getWidget(5002).code == screen.focusedWidget.code) {
            mapSlotToState(5002, screen);
        }
    }

    // ══════════════════════════════════════════
    //  mapSlotToState — chooses activeSlot2 from the grid cursor
    // ══════════════════════════════════════════

    private void mapSlotToState(int gridId, GameScreen screen) {

        // Cursor-to-slot tables must stay the inverse of the slot-to-cell switch in
        // fillEquipmentSlots. A cursor value not listed here leaves activeSlot2 unchanged.
        int cursor = ((GridView) screen.getWidget(gridId)).getCursor();

        if (gridId == 5001) {
            switch (cursor) {
                case 0: activeSlot2 = 2; break;
                case 1: activeSlot2 = 1; break;
                case 2: activeSlot2 = 13; break;
                case 3: activeSlot2 = 3; break;
                case 4: activeSlot2 = 8; break;
                case 5: activeSlot2 = 9; break;
            }
        }
        else if (gridId == 5003) {
            switch (cursor) {
                case 0: activeSlot2 = 6; break;
                case 1: activeSlot2 = 7; break;
                case 2: activeSlot2 = 14; break;
                case 3: activeSlot2 = 5; break;
                case 4: activeSlot2 = 4; break;
                case 5: activeSlot2 = 15; break;
                case 6: activeSlot2 = 11; break;
                case 7: activeSlot2 = 12; break;
                // The ninth cell of grid 5003 has no slot. -1 never equals a record slot, so
                // findEquipped returns null and no menu opens for it.
                case 8: activeSlot2 = -1; break;
            }
        }
        else if (gridId == 5002) {
            // Grid 5002 has one cell, so every cursor maps to slot 10.
            activeSlot2 = 10;
        }
    }

    public final void fillEquipmentSlots(GameScreen screen) {
        // Placeholder icons for all 16 equipment slots
        for (int i = 0; i < 16; i++) {
            ListItem item = new ListItem("", 0, 0);
            item.setSprite(new Sprite(5801616, i));
            if (i < 6) {
                ((GridView) screen.getWidget(5001)).setItem(item, i);
            } else if (i == 6) {
                ((GridView) screen.getWidget(5002)).setItem(item, i - 6);
            } else {
                ((GridView) screen.getWidget(5003)).setItem(item, i - 7);
            }
        }
        // Equipped items replace the placeholders of their slots
        int size = GameState.buildings.size();
        for (int i = 0; i < size; i++) {
            PhoneRecord record = (PhoneRecord) GameState.buildings.elementAt(i);
            if (record != null) {
                ListItem item = new ListItem("", 0, 0);
                item.setRecord(record);
                // Cell indices here must match mapSlotToState, or a cursor would select a
                // different slot than the icon it shows. Slot values outside 1–15 are not drawn.
                switch (record.slot) {
                    case 1: ((GridView) screen.getWidget(5001)).setItem(item, 1); break;
                    case 2: ((GridView) screen.getWidget(5001)).setItem(item, 0); break;
                    case 3: ((GridView) screen.getWidget(5001)).setItem(item, 3); break;
                    case 4: ((GridView) screen.getWidget(5003)).setItem(item, 4); break;
                    case 5: ((GridView) screen.getWidget(5003)).setItem(item, 3); break;
                    case 6: ((GridView) screen.getWidget(5003)).setItem(item, 0); break;
                    case 7: ((GridView) screen.getWidget(5003)).setItem(item, 1); break;
                    case 8: ((GridView) screen.getWidget(5001)).setItem(item, 4); break;
                    case 9: ((GridView) screen.getWidget(5001)).setItem(item, 5); break;
                    case 10: ((GridView) screen.getWidget(5002)).setItem(item, 0); break;
                    case 11: ((GridView) screen.getWidget(5003)).setItem(item, 6); break;
                    case 12: ((GridView) screen.getWidget(5003)).setItem(item, 7); break;
                    case 13: ((GridView) screen.getWidget(5001)).setItem(item, 2); break;
                    case 14: ((GridView) screen.getWidget(5003)).setItem(item, 2); break;
                    case 15: ((GridView) screen.getWidget(5003)).setItem(item, 5); break;
                    default: break;
                }
            }
        }
    }

    // ══════════════════════════════════════════════
    //  Main event handler
    // ══════════════════════════════════════════════
    public final void handleEvent(int id, GameScreen screen) {

        int idx = -1;
        // The record under the grid cursor. It is null when no item is selected, and that skips
        // the item menu below.
        PhoneRecord selected = gridPainter.bind(screen, this.formats,
                5008, 5012, true, false);
        // With no focused widget idx stays -1, and none of the branches below run.
        if (screen.focusedWidget != null) {
            idx = screen.focusedWidget.code;
        }

        // ── Popup stage machine ──
        if (((IntValue) screen.getSlot(0)).value == 1) {
            // stage 1 → decide whether to show the pet list or close
            if (GameState.petList.size() != 0) {
                ((IntValue) screen.getSlot(0)).value++;
                screen.showWidget(5017, true);
                screen.getWidget(5017).setStyle(67108992, true);
            } else {
                screen.hideWidget(5016);
                screen.hideWidget(5015);
                screen.setCurrentId(5008);
                screen.setSlot(0, new IntValue(0));
            }
        } else if (((IntValue) screen.getSlot(0)).value == 2) {
            // The stage only advances past 2 when the first list entry is chosen. The popups close
            // either way.
            if (((ScrollList) screen.getWidget(5017)).getSelectedIndex() == 0) {
                ((IntValue) screen.getSlot(0)).value++;
            }

            screen.hideWidget(5016);
            screen.hideWidget(5015);
            screen.hideWidget(5017);

            screen.setCurrentId(5008);
            screen.setSlot(0, new IntValue(0));
            showKind(screen, (byte) 4);
        }
        // ── Main screen ──
        if (5008 == idx) {
            if (id == 1789450000) {
                handleMenuChoice(screen);
                return;
            }
            // A non-negative selectedIndex means an item is being moved, so selecting a cell
            // completes the swap instead of opening the item menu.
            if (this.selectedIndex >= 0) {
                // Swap the item being moved with the one under the cursor
                int i = this.selectedIndex;
                int j = ((GridView) screen.getWidget(5008)).getCursor();

                setMoveMode(screen, true);

                byte slotKind = getSlotKind(screen);
                int slotOffset = getSlotOffset(slotKind);

                // Grid cells are numbered from 0 within one kind, while record positions are
                // shared across kinds, so the kind's offset is added. With offset k, moving cell 2
                // onto cell 5 swaps positions k+2 and k+5.
                int srcCode = i + slotOffset;
                int dstCode = j + slotOffset;
                int srcInstId = 0;
                int dstInstId = 0;

                int records = this.formats.size();
                for (int r = 0; r < records; r++) {
                    PhoneRecord rec = (PhoneRecord) this.formats.elementAt(r);

                    // The else-if is required: without it, a record just moved to dstCode would
                    // match the second test in the same pass and be sent back to srcCode. If the
                    // destination cell is empty, dstInstId stays 0; if i equals j, the record
                    // keeps its position and dstInstId stays 0.
                    if (rec.position == srcCode) {
                        rec.position = (short) dstCode;
                        srcInstId = rec.id;
                    } else if (rec.position == dstCode) {
                        rec.position = (short) srcCode;
                        dstInstId = rec.id;
                    }
                }

                gridPainter.refresh(screen, 5008, 5012, false, slotKind);

                // Sent after the local swap and refresh. It carries both instance ids and both
                // positions, with the destination position before the source position.
                PacketDispatcher.sendCommand((short) 28,
                        srcInstId, dstInstId, (byte) 0, (short) dstCode, (short) srcCode, 0);
                return;
            }

            if (selected != null) {
                String[] options = null;
                byte slotKind = getSlotKind(screen);
                int typeCode = gridPainter.bind(screen, this.formats,
                        5008, 5012, true, false).typeCode;

                switch (slotKind) {
                    case 1:
                    case 2:

                        // Only the two listed typeCodes get the fixed three-option menu.
                        if (typeCode != -1962864182 && typeCode != -1952864180) {
                            // Entered unless the item is in category 100 or 110, but category 50
                            // always enters. Items in 100 or 110 and not 50 reach the six-option
                            // menu below.
                            if (!PhoneRecord.isCategory(100, typeCode) && !PhoneRecord.isCategory(110, typeCode) || PhoneRecord.isCategory(50, typeCode)) {
                                if (PhoneRecord.isCategory(50, typeCode)) {
                                    options = new String[]{
                                                GameText.actionLabels[2],
                                                GameText.moduleLabels[133].substring(0, 2),
                                                GameText.actionLabels[4],
                                                GameText.actionLabels[5]
                                            };
                                } else if (!PhoneRecord.isCategory(24, typeCode)
                                        && !PhoneRecord.isCategory(21, typeCode)) {
                                    if ((typeCode <= 2352810000L || typeCode >= 2352869999L)
                                            && (typeCode <= 2342110000L || typeCode >= 2342299999L)
                                            && (typeCode <= 2303000000L || typeCode >= 2304999999L)) {
                                        if (typeCode > 2315000000L && typeCode < 2319999999L) {
                                            options = new String[]{
                                                        GameText.actionLabels[2],
                                                        GameText.actionLabels[3],
                                                        GameText.actionLabels[4],
                                                        GameText.actionLabels[5]
                                                    };
                                        } else if (typeCode > -1934967296L && typeCode < -1924967297L) {
                                            options = new String[]{
                                                        GameText.actionLabels[2],
                                                        GameText.actionLabels[4],
                                                        GameText.actionLabels[5]
                                                    };
                                        } else {
                                            options = new String[]{
                                                        GameText.actionLabels[2],
                                                        GameText.actionLabels[3],
                                                        GameText.actionLabels[4],
                                                        GameText.actionLabels[5]
                                                    };
                                        }
                                    } else {
                                        options = new String[]{
                                                    GameText.actionLabels[2],
                                                    GameText.actionLabels[4],
                                                    GameText.actionLabels[5]
                                                };
                                    }
                                } else {
                                    options = new String[]{
                                                GameText.actionLabels[2],
                                                GameText.actionLabels[4],
                                                GameText.actionLabels[5]
                                            };
                                    // labels[3] is only offered when the rank lies above the first
                                    // bound and at or below the second.
                                    if (PhoneRecord.rank(typeCode) > PhoneRecord.rank(-2104967297)
                                            && PhoneRecord.rank(typeCode) <= PhoneRecord.rank(-2094967297)) {
                                        options = new String[]{
                                                    GameText.actionLabels[2],
                                                    GameText.actionLabels[3],
                                                    GameText.actionLabels[4],
                                                    GameText.actionLabels[5]
                                                };
                                    }
                                }
                            } else {
                                // Only this menu offers labels[17] and messages[387].
                                // handleMenuChoice uses them to store the item id in level and to
                                // open the pet screen.
                                options = new String[]{
                                            GameText.actionLabels[2],
                                            GameText.actionLabels[3],
                                            GameText.actionLabels[4],
                                            GameText.actionLabels[5],
                                            GameText.actionLabels[17],
                                            GameText.messages[387]
                                        };
                            }
                        } else {
                            options = new String[]{
                                        GameText.actionLabels[2],
                                        GameText.actionLabels[4],
                                        GameText.actionLabels[5]
                                    };
                        }
                        break;

                    case 4:
                        options = new String[]{
                                    GameText.actionLabels[2],
                                    GameText.actionLabels[4],
                                    GameText.actionLabels[5]
                                };
                        if (PhoneRecord.rank(typeCode) > PhoneRecord.rank(-2104967297)
                                && PhoneRecord.rank(typeCode) <= PhoneRecord.rank(-2094967297)) {
                            options = new String[]{
                                        GameText.actionLabels[2],
                                        GameText.actionLabels[3],
                                        GameText.actionLabels[4],
                                        GameText.actionLabels[5]
                                    };
                        }
                        break;

                    case 8:
                        options = new String[]{
                                    GameText.actionLabels[8],
                                    GameText.actionLabels[5],
                                    GameText.actionLabels[2]
                                };
                        break;
                }
                if (options != null) {
                    DialogManager.showMenuOption(-1, -1, 1, 34, 0, options, 67108864, screen);
                }
                return;
            }
            // ── "Info" button ──
        } else if (5010 == idx) {
            Network.getInstance();
            Network.send(1009, new ShortValue((short) 56), new ByteValue(getSlotKind(screen)));
            Display.closePopups(true, false);
            // ── "Expand" button ──
        } else if (5011 == idx) {
            byte slotKind = getSlotKind(screen);
            int capacity = getCapacity(slotKind);
            int maxCapacity;

            switch (slotKind) {
                case 1:
                    maxCapacity = 6;
                    break;
                case 2:
                    maxCapacity = 5;
                    break;
                case 4:
                    maxCapacity = 5;
                    break;
                case 8:
                    maxCapacity = 1;
                    break;
                default:
                    maxCapacity = 1;
                    break;
            }

            int offset = getBaseCapacity(slotKind);

            int gold = ((IntValue) GameState.player.attributes.elementAt(17)).value;
            int[] prices = new int[]{20, 50, 100, 180};

            // Kinds without a listed maximum use 1. Kinds 4 and 8 never reach here from the
            // screen, because layoutButtons hides this button for them.
            if (capacity >= maxCapacity) {

                ScreenStack.getInstance().showNotice(
                        "",
                        GameText.messages[16],
                        96,
                        0,
                        (Display.height >> 1) - 40,
                        0L
                );

            } else {

                // prices holds four steps, so capacity - offset must be 0–3 here. Example:
                // capacity equal to the base capacity is step 1 and costs 20. The next steps cost
                // 50, 100 and 180.
                if (gold >= prices[capacity - offset]) {

                    StringBuffer msg = UiUtil.appendString((StringBuffer) null,
                            new StringBuffer().append(GameText.messages[69])
                                    .append(capacity - offset + 1)
                                    .append(GameText.messages[492])
                                    .append(prices[capacity - offset])
                                    .append(GameText.messages[493]).toString());
                    // Example: capacity 3 appends 36.
                    UiUtil.appendLong(msg, (capacity + 1) * 9);
                    UiUtil.appendString(msg, GameText.messages[491]);

                    ScreenStack stack = ScreenStack.getInstance();
                    String text = msg.toString();
                    ScreenStack.getInstance();
                    stack.showMenu(
                            text,
                            "",
                            ScreenStack.toKey(5) + 1,
                            -1,
                            false,
                            screen,
                            null
                    );
                    return;
                }

                // Always positive, because this is only reached when gold is below the price.
                int diff = prices[capacity - offset] - gold;

                ScreenStack.getInstance().showNotice(
                        "",
                        new StringBuffer().append(GameText.messages[32])
                                .append(Integer.toString(diff))
                                .append(GameText.messages[494]).toString(),
                        96,
                        0,
                        (Display.height >> 1) - 40,
                        0L
                );
            }
            // ── equipment slots ──
        } else if ((5001 == idx
                || 5003 == idx)
                || 5002 == idx) {

            if (id == 1789450000) {
                handleMenuChoice(screen);
                return;
            }
            // findEquipped recomputes activeSlot2 from the focused grid, so this call and that one
            // agree. The menu opens only when the slot holds an item.
            mapSlotToState(idx, screen);

            if (findEquipped(false, screen) != null) {
                DialogManager.showMenuOption(-1, -1, 1, 34, 0,
                        new String[]{GameText.actionLabels[2], GameText.actionLabels[19]}, 67108864, screen);
            }

        }
        else if (5017 == idx) {
            screen.setSlot(0, new IntValue(0));
        }
    }

    // Updates the info panel and tooltip for the current selection
    public final void showSelectionInfo(GameScreen screen) {
        if (screen.getWidget(5012) == null) {
            return;
        }
        // Item list 5020 and grid 5008 have their own info handling. Only the equipment grids fall
        // through to the slot logic below.
        int current = screen.currentId;
        if (current == 5020) {
            gridPainter.refresh(screen, 5008, 5012, false);
            return;
        }
        if (current == 5008) {
            gridPainter.bind(screen, this.formats, 5008, 5012, false, false);
            return;
        }
        resolveTarget(screen);
        if (screen.focusedWidget != null) {
            int gridId;
            switch (activeSlot2) {
                case 1:
                case 2:
                case 3:
                case 8:
                case 9:
                case 13:
                    gridId = 5001;
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                case 11:
                case 12:
                case 14:
                case 15:
                    gridId = 5003;
                    break;
                case 10:
                    gridId = 5002;
                    break;
                default:
                    gridId = -1;
                    break;
            }
            // activeSlot2 can be left over from another grid, so info is only shown when the slot
            // belongs to the focused grid. Slot -1 maps to grid -1 and never matches.
            if (gridId == screen.focusedWidget.code) {
                int size = GameState.buildings.size();
                PhoneRecord equipped = null;
                // Keeps the last record for the slot, while findEquipped returns the first one.
                for (int i = 0; i < size; i++) {
                    PhoneRecord rec = (PhoneRecord) GameState.buildings.elementAt(i);
                    if (rec.slot == activeSlot2) {
                        equipped = rec;
                    }
                }
                int cursor = ((GridView) screen.getWidget(screen.focusedWidget.code)).getCursor();
                ListItem info = (ListItem) screen.getWidget(5012);
                if (equipped != null) {
                    Tooltip.getInstance().show(((GridView) screen.getWidget(screen.focusedWidget.code)).getCellX(cursor, true),
                            ((GridView) screen.getWidget(screen.focusedWidget.code)).getCellY(cursor, true), equipped);
                    // The tooltip lasts for the screen timer divided by 1000, plus 1000.
                    Tooltip.getInstance().setDuration(screen.code / 1000 + 1000);
                    info.caption = UiUtil.getRankMark(PhoneRecord.toUnsigned(equipped.mapY));
                    info.setText(equipped.label);
                    return;
                }
                // Empty slot: show the slot's name
                if (activeSlot2 < 14) {
                    info.setText("");
                    int[] textIds = {222, 223, 224, 225, 226, 227, 228, 229, 230, 231, 232, 233, 234, 235};
                    String[] lines = new String[1];
                    StringBuffer buffer = new StringBuffer(GameText.messages[textIds[0]]);
                    UiUtil.appendString(buffer, GameText.messages[textIds[activeSlot2]]);
                    lines[0] = buffer.toString();
                    Tooltip.getInstance().show(((GridView) screen.getWidget(screen.focusedWidget.code)).getCellX(cursor, true),
                            ((GridView) screen.getWidget(screen.focusedWidget.code)).getCellY(cursor, true), lines);
                    Tooltip.getInstance().setDuration(screen.code / 1000 + 1000);
                }
            }
        }
    }

    // ══════════════════════════════════════════
    //  findEquipped — search equipped items for the active slot
    // ══════════════════════════════════════════

    private PhoneRecord findEquipped(boolean sendPacket, GameScreen screen) {
        int count = GameState.buildings.size();
        // An empty list returns before resolveTarget runs, so activeSlot2 keeps its previous
        // value.
        if (count <= 0) {
            return null;
        }
        resolveTarget(screen);
        // Returns the first record for the slot. Command 6 is only sent when sendPacket is true.
        for (int i = 0; i < count; i++) {
            PhoneRecord pkt = (PhoneRecord) GameState.buildings.elementAt(i);
            if (pkt.slot == this.activeSlot2) {
                if (sendPacket) {
                    PacketDispatcher.sendCommand(
                            (short) 6,
                            pkt.id, 0,
                            kindOf(pkt),
                            pkt.position,
                            (short) 0,
                            0);
                }
                return pkt;
            }
        }
        return null;
    }

    // ══════════════════════════════════════════
    //  Reposition popup at the focused grid cell
    // ══════════════════════════════════════════

    public static void clampPosition(int id, GameScreen screen) {
        if (screen.focusedWidget == null || screen.getWidget(id) == null) {
            return;
        }
        int cellX = ((GridView) screen.focusedWidget).getCellX(
                ((GridView) screen.focusedWidget).getCursor(),
                true);
        int cellY = ((GridView) screen.focusedWidget).getCellY(
                ((GridView) screen.focusedWidget).getCursor(),
                true);

        // A popup that would pass the right edge is flipped to the left of the cell.
        if (cellX + screen.getWidget(id).width > Display.width) {
            cellX -= screen.getWidget(id).width;
        }
        // The bottom edge is kept 20 pixels above the display bottom. Example: height 320, cellY
        // 280, widget height 60 gives 340 > 300, so cellY becomes 240.
        if (cellY + screen.getWidget(id).height > Display.height - 20) {
            cellY -= (cellY + screen.getWidget(id).height - (Display.height - 20));
        }

        ((ScrollList) screen.getWidget(id)).reset();
        screen.getWidget(id).setPosition(cellX, cellY);
        screen.showWidget(id, true);
    }

    // ══════════════════════════════════════════
    //  Reposition popup beside the focused list item
    // ══════════════════════════════════════════

    public static void clampPositionAt(int id, int posX, int posY, GameScreen screen) {
        if (screen.focusedWidget == null || screen.getWidget(id) == null) {
            return;
        }

        // Placed 20 pixels to the right of the focused item, and one page height above it.
        int cellX = ((ScrollList) screen.focusedWidget).getItemX(-1) + 20;
        int cellY = ((ScrollList) screen.focusedWidget).getItemY(-1) - Widget.getPageHeight(id);

        if (cellX + screen.getWidget(id).width > Display.width) {
            cellX -= screen.getWidget(id).width;
        }
        if (cellY + screen.getWidget(id).height > Display.height - 20) {
            cellY -= (cellY + screen.getWidget(id).height - (Display.height - 20));
        }

        ((ScrollList) screen.getWidget(id)).reset();
        screen.getWidget(id).setPosition(cellX, cellY);
        screen.showWidget(id, true);
    }

    // ══════════════════════════════════════════
    //  Layout widgets (hide/show info & expand buttons)
    // ══════════════════════════════════════════

    public final void layoutButtons(GameScreen screen) {

        // Info and Expand share the same position just below grid 5008.
        screen.getWidget(5010).setPosition(0,
                screen.getWidget(5008).posY
                + screen.getWidget(5008).height + 10);

        screen.getWidget(5011).setPosition(0,
                screen.getWidget(5008).posY
                + screen.getWidget(5008).height + 10);

        screen.contentHeight = screen.getWidget(5010).height + screen.getWidget(5010).posY - 5;

        // Kinds 4 and 8 have no Info or Expand, and rightAction -1 disables the right move from
        // the grid. Otherwise both buttons are shown only while 5010 is unlocked.
        if (getSlotKind(screen) == 8 || getSlotKind(screen) == 4) {
            screen.hideWidget(5010);
            screen.hideWidget(5011);
            screen.getWidget(5008)
                    .rightAction = -1;
        } else {
            if (!screen.getWidget(5010).isLocked()) {
                screen.showWidget(5010, false);
                screen.showWidget(5011, false);
                screen.getWidget(5008)
                        .rightAction = 5010;
            }
        }
    }

    // ══════════════════════════════════════════
    //  Handle the option picked from the item menu
    // ══════════════════════════════════════════

    private void handleMenuChoice(GameScreen screen) {

        String command = DialogManager.getChoice(10);

        PhoneRecord rec = gridPainter.bind(screen, this.formats,
                5008, 5012, true, false);

        if (command.equals(GameText.actionLabels[2])) {

            // Once the focus is on an equipment grid, the request uses the equipped item rather
            // than the grid-bound one.
            int slot = screen.focusedWidget.getGroupId();
            if (slot != 5008) {
                rec = findEquipped(false, screen);
            }
            Display.closePopups(true, false);
            Network.getInstance();
            Network.send(1032,
                    new ByteValue((byte) 1),
                    new IntValue(rec.id));

        } else if (command.equals(GameText.actionLabels[3])
                || command.equals(GameText.moduleLabels[133].substring(0, 2))) {
            applyCommand(command, screen);
            // ── Start moving the item ──
        } else if (command.equals(GameText.actionLabels[4])) {
            // Ignored while a move is already in progress.
            if (this.selectedIndex < 0) {
                setMoveMode(screen, false);
            }
        } else if (command.equals(GameText.actionLabels[5])) {

            // Popups close before the command is applied, unlike labels[3], where they stay open.
            Display.closePopups(true, false);
            applyCommand(command, screen);
        } else if (command.equals(GameText.actionLabels[17])) {
            // level is overwritten with the chosen item's id.
            this.level = rec.id;
            Display.closePopups(true, false);
            Network.getInstance();
            Network.send(1009,
                    new ShortValue((short) 73),
                    new IntValue(rec.id));
        } else if (GameText.messages[387].equals(command)) {

            GameScreen wf = ScreenStack.getInstance().pushScreen(47, (byte) 3, new GameScreen(0, 0, 0, -1));

            wf.setSlot(1, new ByteValue((byte) 11));
            wf.setSlot(3, new IntValue(rec.id));

            PetMenu.getInstance();
            PetMenu.populateList(wf, GameState.petList);
        } else if (command.equals(GameText.actionLabels[8])) {
            Display.closePopups(true, false);
            Network.getInstance();
            Network.send(1009, new ShortValue((short) 59), new IntValue(rec.id));
        }

        // Checked outside the if-chain, so unequip runs only when popup 5016 is unlocked. Command
        // 6 is sent for the equipped item.
        if (!screen.getWidget(5016).isLocked()
                && command.equals(GameText.actionLabels[19])) {
            findEquipped(true, screen);
        }
    }

}
