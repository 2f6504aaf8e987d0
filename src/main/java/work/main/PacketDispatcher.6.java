package work.main;

import app.ui.ByteValue;
import app.ui.IntValue;
import app.ui.ScreenHelper;
import app.ui.ShortValue;
import app.ui.StringValue;
import app.ui.UiUtil;
import app.ui.Value;
import java.util.Vector;
import work.entity.GameState;
import work.entity.PhoneRecord;
import work.constants.GameText;
import work.constants.Sprite;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList;
import work.widget.ScrollList2;

/**
 * Dispatches server packets. Each handler operates as a switch on a
 * subcommand read from the packet.
 */
public final class PacketDispatcher {

    private static StatusPanel _statusPanel = StatusPanel.getInstance();
    private static PetMenuScreen _petMenu = PetMenuScreen.getInstance();
    private static MenuScreen _menuScreen = MenuScreen.getInstance();
    private static byte[] _reqBuf;

    /**
     * Handles subcommands whose code is the byte at index 0. Every handler reads its fields by
     * position in resp.values, so index 0 is always the subcommand and the data starts at 1. The
     * display is refreshed before any cached panel data changes.
     */
    private static void dispatchByteOp(Network resp) {
        Display.refresh(false, false);
        byte sub = resp.readByte(0);
        // Both screens are looked up once, before the switch. Each case checks whichever one it
        // needs, and a null means that screen is not open.
        GameScreen petStatus =
                ScreenStack.getInstance().findScreen(0x10);
        GameScreen petScreen =
                ScreenStack.getInstance().findScreen(0x38);
        switch (sub) {
            case 6: {
                if (petScreen == null) return;
                int phoneId = resp.readInt(1);
                // The message is built from GameText entries plus packet fields. The "_" sequences
                // appear to serve as line breaks for the dialog.
                StringBuffer sb = UiUtil.appendString((StringBuffer) null, "");
                UiUtil.appendString(sb, GameText.messages[0x7E]);
                UiUtil.appendString(sb,
                        UiUtil.joinStrings(PhoneRecord.toUnsigned(phoneId)));
                UiUtil.appendString(sb, resp.readString(2));
                UiUtil.appendString(sb, "*9");
                UiUtil.appendString(sb, GameText.messages[0x89]);
                // The number shown is taken from the cache filled by subcommand 14, not from this
                // packet.
                int balance = (((ByteValue) _statusPanel.cache
                        .elementAt(3))).value;
                UiUtil.appendString(sb, Integer.toString(balance));
                // A value of 1 at index 3 appends an extra line. Any other value leaves the
                // message unchanged.
                if (resp.readByte(3) == 1) {
                    UiUtil.appendString(sb, "_*0");
                    UiUtil.appendString(sb, GameText.messages[0x1FF]);
                    UiUtil.appendString(sb, " + 1");
                }
                _statusPanel.recalcWidths();
                _statusPanel.buildDetailPanel(petScreen);
                ScreenStack.getInstance().showDialog(
                        GameText.messages[0x7D],
                        sb.toString(),
                        160, 0, (Display.screenWidth >> 1) - 40, 1000L);
                return;
            }
            case 1: {
                Display.refresh(false, false);
                if (petScreen == null) return;
                int n = resp.values.size();
                // A packet holding only the subcommand leaves the existing notices untouched.
                if (n <= 1) return;
                if (_statusPanel.notices == null) {
                    _statusPanel.notices = new Vector(6);
                }
                // Previous notices are replaced, not merged. Every value after the subcommand
                // becomes a notice.
                _statusPanel.notices.removeAllElements();
                for (int i = 1; i < n; i++) {
                    _statusPanel.notices.addElement(
                            resp.values.elementAt(i));
                }
                _statusPanel.buildSummary(petScreen);
                return;
            }
            case 5:
            case 4: {
                if (petScreen == null) return;
                _statusPanel.buttons3 = null;
                _statusPanel.buttons3 = new Vector(5);
                _statusPanel.buttons3.addElement(
                        resp.values.elementAt(1));
                // The server's count is capped at the value in slot 3 of the pet screen. Only that
                // many entries are copied, and any extra entries in the packet are ignored.
                byte count = resp.readByte(2) > ((ByteValue) petScreen.getSlot(3)).value
                        ? ((ByteValue) petScreen.getSlot(3)).value
                        : resp.readByte(2);
                _statusPanel.buttons3.addElement(
                        new ByteValue(count));
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        Vector v = new Vector(5);
                        // Entries are three values each, starting at index 3. For example, entry 2
                        // uses values 9, 10 and 11.
                        v.addElement(resp.values.elementAt(
                                3 + i * 3));
                        v.addElement(resp.values.elementAt(
                                3 + i * 3 + 1));
                        int statusId = ((ShortValue)
                                petScreen.getSlot(1)).value;
                        // For status 0xAF3 and 0xAFF, the third value is replaced by a byte: a
                        // flag of 1 becomes 0, and anything else becomes 2. Other statuses keep
                        // the packet value unchanged.
                        if (statusId == 0xAF3 || statusId == 0xAFF) {
                            byte flag = resp.readByte(
                                    3 + i * 3 + 2);
                            if (flag == 1) {
                                v.addElement(new ByteValue((byte) 0));
                            } else {
                                v.addElement(new ByteValue((byte) 2));
                            }
                        } else {
                            v.addElement(resp.values.elementAt(
                                    3 + i * 3 + 2));
                        }
                        _statusPanel.buttons3.addElement(v);
                    }
                }
                _statusPanel.layoutOptions(petScreen);
                return;
            }
            case 16: {
                GameScreen anchor =
                        ScreenStack.getInstance().findScreen(0x39);
                // Nothing to show without the screen or without entries.
                if (anchor == null || resp.values.size() == 1) return;
                Vector targets = new Vector(5);
                byte count = resp.readByte(1);
                // Each target takes two consecutive values after the count. For example, a count
                // of 3 copies values 2 through 7.
                for (int i = 0; i < count << 1; i++) {
                    targets.addElement(resp.values.elementAt(i + 2));
                }
                StatusPanel.fillTable(anchor, targets);
                break;
            }
            case 9: {
                byte count = resp.readByte(1);
                boolean dup = false;
                // Entries are six values each, starting at index 2, and the int at the start of
                // each entry is the key. An entry whose key is already in challenges is skipped.
                for (int i = 0; i < count; i++) {
                    for (int j = 0; j < _statusPanel.challenges.size();
                            j++) {
                        if (resp.readInt(2 + i * 6) == ((Value[])
                                _statusPanel.challenges
                                .elementAt(j))[2].toInt()) {
                            dup = true;
                        }
                    }
                    if (!dup) {
                        // Only slots 2 to 7 are filled, so they line up with the packet offsets.
                        // Slots 0 and 1 stay null.
                        Value[] block = new Value[8];
                        block[2] = (Value) resp.values.elementAt(
                                2 + i * 6);
                        block[3] = (Value) resp.values.elementAt(
                                3 + i * 6);
                        block[4] = (Value) resp.values.elementAt(
                                4 + i * 6);
                        block[5] = (Value) resp.values.elementAt(
                                5 + i * 6);
                        block[6] = (Value) resp.values.elementAt(
                                6 + i * 6);
                        block[7] = (Value) resp.values.elementAt(
                                7 + i * 6);
                        _statusPanel.challenges.addElement(block);
                    }
                    // The flag is reset for each entry, so one duplicate does not suppress the
                    // entries after it.
                    dup = false;
                }
                if (petStatus != null) {
                    _statusPanel.refreshResultList(petStatus);
                    _statusPanel.refreshOverview(petStatus);
                    return;
                }
                break;
            }
            case 11: {
                // The snapshot copies every value, including the subcommand at index 0.
                Value[] snap = new Value[resp.values.size()];
                resp.values.copyInto(snap);
                _statusPanel.applySelection(false, petStatus);
                StatusPanel.fillDecomposeResults(snap, petStatus);
                return;
            }
            case 15: {
                if (petScreen == null) return;
                _statusPanel.buildDetailPanel(petScreen);
                ScreenStack.getInstance().showDialog("",
                        GameText.messages[0x43],
                        112, 0, (Display.screenWidth >> 1) - 40, 1000L);
                return;
            }
            case 14: {
                if (petScreen == null) return;
                _statusPanel.cache = null;
                _statusPanel.cache = new Vector(5);
                // Values 1 to 9 go into the cache. Value 9 is also the count of the three-value
                // groups that follow from index 10. Case 6 later reads cache element 3 as a
                // ByteValue.
                for (int i = 1; i < 10; i++) {
                    _statusPanel.cache.addElement(
                            resp.values.elementAt(i));
                }
                // A count of zero or less adds no groups.
                if (((ByteValue) resp.values.elementAt(9)).value > 0) {
                    byte cnt = ((ByteValue) resp.values
                            .elementAt(9)).value;
                    for (int i = 0; i < cnt; i++) {
                        Vector v = new Vector(5);
                        v.addElement(resp.values.elementAt(
                                10 + i * 3));
                        v.addElement(resp.values.elementAt(
                                10 + i * 3 + 1));
                        v.addElement(resp.values.elementAt(
                                10 + i * 3 + 2));
                        _statusPanel.cache.addElement(v);
                    }
                }
                petScreen.setCurrentId(0xDAC3);
                petScreen.hideWidget(0xDAC4);
                _statusPanel.buildDetailPanel(petScreen);
                return;
            }
            default:
                break;
        }
    }

    /**
     * Handles subcommands whose code is the short at index 0. As in dispatchByteOp, data fields
     * start at index 1, and each case reads them by fixed position.
     */
    private static void dispatchShortOp(Network resp) {
        Display.refresh(false, false);
        short sub = resp.readShort(0);
        GameScreen petsMenu =
                ScreenStack.getInstance().findScreen(0x05);
        switch (sub) {
            case 3: {
                Display.refresh(false, false);
                int skillId = resp.readInt(1);
                _statusPanel.notifyScreens(skillId);
                return;
            }
            case 0x4: {
                int id = resp.readInt(1);
                // The place is removed from GameState whether or not the pets screen is open. Only
                // the redraw depends on the screen.
                GameState.removePlace(id);
                GameScreen petsX =
                        ScreenStack.getInstance().findScreen(0x05);
                if (petsX != null) {
                    _petMenu.showAction(petsX, 5008,
                            5012, false, (byte) -1);
                    return;
                }
                break;
            }
            case 98:
            case 0x6: {
                int skillId = resp.readInt(1);
                // Subcommands 98 and 6 both remove the building first. Then they refresh the
                // action table and the evolve buttons, but only on the screens that are open.
                GameState.removeBuilding(skillId);
                if (petsMenu != null) {
                    _statusPanel.fillActionTable(petsMenu);
                }
                GameScreen petsY =
                        ScreenStack.getInstance().findScreen(0x3B);
                if (petsY != null) {
                    PetMenu.getInstance().removeSkill(skillId);
                    PetMenu.getInstance().initEvolveButtons(petsY);
                    return;
                }
                break;
            }
            case 54:
            case 75:
            case 77:
            case 102:
            case 103:
            case 104:
            case 105: {
                _menuScreen.resetPage(0);
                GameScreen screenT =
                        ScreenStack.getInstance().findScreen(103);
                screenT.setSlot(6, new IntValue(resp.readInt(1)));
                screenT.setSlot(7, new IntValue(resp.readInt(2)));
                screenT.setSlot(8, new ByteValue(resp.readByte(3)));
                // The first label is the duration from slot 6 followed by the string at index 5.
                // The second label is the fixed prefix followed by the int at index 6.
                _menuScreen.alNames = new String[] {
                        new StringBuffer().append(UiUtil.formatDuration(
                                (long) ((IntValue) screenT.getSlot(6)).value))
                                .append(resp.readString(5)).toString(),
                        new StringBuffer().append("\u7b49\u7ea7\uff1a")
                                .append(Integer.toString(resp.readInt(6))).toString(),
                };
                PhoneRecord maps = GameState.findPlace(
                        screenT.getSlot(3).toInt());
                // With no known place for slot 3, none of the grids or the dialog is updated.
                if (maps == null) return;
                LabelItem mapIcon = new LabelItem("", 0, 0);
                mapIcon.setItem(maps);
                ((GridView) screenT.getWidget(103001))
                        .setCell(mapIcon, 0);
                // The dialog and the item line appear only when trySpend returns false.
                if (!_menuScreen.trySpend(screenT, resp.readInt(2),
                        resp.readByte(3), resp.readString(4))) {
                    LabelItem mapIcon2 = new LabelItem("", 0, 0);
                    mapIcon2.setIcon(PhoneRecord.buildFrame(
                            resp.readInt(1)));
                    mapIcon2.setCodeBadge(resp.readInt(1));
                    ((GridView) screenT.getWidget(103003))
                            .setCell(mapIcon2, 0);
                    ScreenStack.getInstance().showDialog("",
                            GameText.messages[0x129],
                            240, 0,
                            (Display.screenWidth >> 1) - 40, 1000L);
                    ((ScrollList) screenT.getWidget(103004))
                            .clear();
                    // The line is added only for a positive quantity at index 3. The list is
                    // cleared in both cases, so the old line never stays behind.
                    if (resp.readByte(3) > 0) {
                        ((ScrollList) screenT.getWidget(103004))
                                .addWords(new StringBuffer()
                                        .append(GameText.messages[0x12A])
                                        .append(resp.readString(4))
                                        .append("X")
                                        .append(Integer.toString(resp.readByte(3)))
                                        .append("\u4e2a").toString());
                    }
                    return;
                }
                break;
            }
            case 56: {
                int id = resp.readInt(1);
                short x = resp.readShort(2);
                GameScreen petsX =
                        ScreenStack.getInstance().findScreen(0x05);
                PhoneRecord pp = GameState.findPlace(id);
                // An unknown place id is ignored, but the pets screen is still redrawn.
                if (pp != null) pp.mapX = x;
                if (petsX != null) {
                    _petMenu.showAction(petsX, 5008,
                            5012, false, (byte) -1);
                    return;
                }
                break;
            }
            case 58:
                return;
            case 68: {
                // The row layout is: 0 and 1 hold ids, 2 the name, and 3 the filled count.
                // Positions 4, 6, ..., 14 hold one value per slot, 6 slots in all. Slots past the
                // count get -1.
                String[] row = new String[16];
                row[0] = Integer.toString(resp.readInt(1));
                row[1] = Integer.toString(resp.readInt(2));
                row[2] = resp.readString(3);
                row[3] = Integer.toString(resp.readByte(4));
                for (byte i = 0; i < 6; i++) {
                    if (i < resp.readByte(4)) {
                        // Slot i reads packet index i*2+5. For example, slot 0 reads index 5 and
                        // slot 2 reads index 9.
                        row[i * 2 + 4] = Integer.toString(resp.readInt(i * 2 + 5));
                    } else {
                        row[i * 2 + 4] = Integer.toString(-1);
                    }
                }
                _statusPanel.slots2.addElement(row);
                GameScreen anchor =
                        ScreenStack.getInstance().findScreen(0x0D);
                if (anchor != null) {
                    _statusPanel.rebuildSlotList(13001, anchor);
                    _statusPanel.refreshDetail(true, anchor);
                    return;
                }
                break;
            }
            case 69: {
                GameScreen anchor = ScreenStack.getInstance()
                        .findScreen(0x0D);
                ((GridView) anchor.getWidget(13001))
                        .setCursor(((IntValue) anchor.getSlot(1)).value);
                String[] selectedItem = _statusPanel
                        .getSelectedRow(13001, anchor);
                if (selectedItem == null) {
                    String[] row = (String[])
                            _statusPanel.slots2
                            .elementAt(((IntValue) anchor.getSlot(0)).value);
                    // Marks the next free slot with "0" and then increases the count by one. For
                    // example, a count of 2 writes row[8] and becomes 3.
                    row[4 + 2 * Integer
                            .parseInt(row[3])] = "0";
                    row[3] = Integer.toString(
                            1 + Integer.parseInt(row[3]));
                    for (byte i = 0; i < 6; i++) {
                        Sprite sprites = null;
                        int petId = Integer.parseInt(
                                row[i * 2 + 4]);
                        if (petId != 0) {
                            sprites = PhoneRecord.buildFrame(petId);
                        }
                        // The slot at position count-1, the one just filled, gets the 5620000
                        // frame. Any other slot holding 0 gets the 5610000 frame. Other slots show
                        // the frame built from their id.
                        if (2 * (Integer.parseInt(row[3]) - 1) == i * 2) {
                            sprites = new Sprite(5620000);
                        } else if (sprites == null && petId == 0) {
                            sprites = new Sprite(5610000);
                        }
                        LabelItem lite = new LabelItem("", 0, 0);
                        lite.setIcon(sprites);
                        ((GridView) anchor.getWidget(13002))
                                .setCell(lite, i + 1);
                    }
                }
                if (anchor != null) {
                    _statusPanel.refreshDetail(false, anchor);
                    return;
                }
                break;
            }
            case 0x49: {
                GameScreen screenx = ScreenStack.getInstance()
                        .pushScreen(0x11, (byte) 3,
                        new GameScreen(0, 0, 0, -1));
                Value[] snap = new Value[17];
                // copyInto needs an array large enough for every value. This subcommand must
                // therefore carry at most 17 values, including the subcommand.
                resp.values.copyInto(snap);
                StatusPanel.populateItemInfo(snap, screenx);
                return;
            }
            case 74: {
                _statusPanel.level = -1;
                ScreenStack.getInstance().dismissScreen(0x11);
                return;
            }
            case 85: {
                String[] entry = new String[10];
                entry[0] = Integer.toString(resp.readInt(1));
                entry[1] = Integer.toString(resp.readInt(2));
                entry[2] = resp.readString(3);
                entry[3] = Integer.toString(resp.readByte(4));
                entry[4] = Integer.toString(resp.readByte(5));
                entry[5] = Integer.toString(resp.readByte(6));
                entry[6] = Integer.toString(resp.readShort(7));
                entry[7] = Integer.toString(resp.readShort(8));
                entry[8] = Integer.toString(resp.readShort(9));
                entry[9] = Integer.toString(resp.readShort(10));
                _statusPanel.entries6.addElement(entry);
                GameScreen arenas =
                        ScreenStack.getInstance().findScreen(0x0B);
                if (arenas != null) {
                    _statusPanel.fillArenaList(11001, arenas);
                    _statusPanel.refreshArenaScreen(arenas);
                    return;
                }
                break;
            }
            case 86: {
                PhoneRecord place = new PhoneRecord(resp.readInt(1), resp.readInt(2), 1);
                place.title = resp.readString(3);
                place.kind = resp.readByte(4);
                _statusPanel.places.addElement(place);
                GameScreen arenas =
                        ScreenStack.getInstance().findScreen(0x0B);
                if (arenas != null) {
                    _statusPanel.fillPlaceList(11001, arenas);
                    _statusPanel.refreshArenaScreen(arenas);
                    return;
                }
                break;
            }
            case 90: {
                GameScreen arenas =
                        ScreenStack.getInstance().findScreen(0x0B);
                if (arenas != null) {
                    int firstGap = 0;
                    int secondGap = 0;
                    for (int i = 0; i < _statusPanel.entries6.size(); i++) {
                        String[] entry = (String[]) _statusPanel.entries6.elementAt(i);
                        if (Integer.parseInt(entry[0]) == resp.readInt(1)) {
                            // Gaps are read from fields 7-6 and 9-8 of the entry whose id matches
                            // the int at index 1. That entry is then removed. If no id matches,
                            // both gaps stay 0.
                            firstGap = Integer.parseInt(entry[7]) - Integer.parseInt(entry[6]);
                            secondGap = Integer.parseInt(entry[9]) - Integer.parseInt(entry[8]);
                            _statusPanel.entries6.removeElementAt(i);
                            break;
                        }
                    }
                    // Every remaining entry takes the removed entry's gaps in fields 7 and 9.
                    for (byte i = 0; i < _statusPanel.entries6.size(); i++) {
                        ((String[]) _statusPanel.entries6.elementAt(
                                i))[7] = Integer.toString(firstGap);
                        ((String[]) _statusPanel.entries6.elementAt(
                                i))[9] = Integer.toString(secondGap);
                    }
                    _statusPanel.showDetail(resp, arenas);
                    return;
                }
                break;
            }
            case 91:
                return;
            case 92: {
                String[] record = new String[9];
                record[0] = Integer.toString(resp.readInt(1));
                record[1] = resp.readString(2);
                record[2] = Integer.toString(resp.readShort(3));
                record[3] = Integer.toString(resp.readShort(4));
                record[4] = Integer.toString(resp.readShort(5));
                record[5] = Integer.toString(resp.readShort(6));
                record[6] = Integer.toString(resp.readByte(7));
                record[7] = Integer.toString(resp.readByte(8));
                record[8] = resp.readString(9);
                _statusPanel.arenaRecords.addElement(record);
                GameScreen arenas =
                        ScreenStack.getInstance().findScreen(0x0B);
                if (arenas != null) {
                    _statusPanel.fillRecordList(arenas);
                    _statusPanel.refreshRecordSummary(arenas);
                    return;
                }
                break;
            }
            case 94: {
                GameScreen arenas =
                        ScreenStack.getInstance().findScreen(0x0B);
                if (arenas != null) {
                    _statusPanel.showDetail(resp, arenas);
                    // Every arena record gets the two shorts at indexes 1 and 2, in fields 3 and
                    // 5.
                    for (byte i = 0; i < _statusPanel.arenaRecords.size(); i++) {
                        ((String[]) _statusPanel.arenaRecords.elementAt(
                                i))[3] = Integer.toString(resp.readShort(1));
                        ((String[]) _statusPanel.arenaRecords.elementAt(
                                i))[5] = Integer.toString(resp.readShort(2));
                    }
                    _statusPanel.refreshRecordSummary(arenas);
                    ScreenStack.getInstance().showDialog("",
                            GameText.messages[0x7D],
                            112, 0, Display.screenWidth >> 1, 1000L);
                    return;
                }
                break;
            }
            case 99: {
                GameScreen petScreen =
                        ScreenStack.getInstance().findScreen(47);
                // The feed list is rebuilt only when slot 1 of screen 47 is 2. Otherwise the
                // packet is dropped.
                if (petScreen != null && ((ByteValue) petScreen.getSlot(1)).value == 2) {
                    PetMenu.getInstance().feedList = null;
                    PetMenu.getInstance().feedList = new Vector(5);
                    PetMenu.getInstance().feedList.addElement(resp.values.elementAt(1));
                    byte cnt;
                    if ((cnt = resp.readByte(1)) > 0) {
                        for (int i = 0; i < cnt; i++) {
                            Vector v = new Vector(5);
                            // Entries are eight values each, starting at index 2. For example,
                            // entry 1 uses indexes 10 to 17.
                            for (int j = 0; j < 8; j++) {
                                v.addElement(resp.values.elementAt(2 + (i << 3) + j));
                            }
                            PetMenu.getInstance().feedList.addElement(v);
                        }
                    }
                    PetMenu.getInstance().showFeedList(petScreen);
                    return;
                }
                return;
            }
            case 106: {
                GameScreen screenT =
                        ScreenStack.getInstance().findScreen(103);
                if (screenT == null) {
                    return;
                }
                ScreenHelper.getInstance().update(screenT, 103, 11);
                return;
            }
            case 107: {
                StringBuffer scrollText = _menuScreen.text;
                // Maps an attribute code (1-based) to its name index.
                int[] attrIndex = {
                        0, 1, 2, 3, 4, 5, 6, 7, 8
                };
                GameScreen screenT =
                        ScreenStack.getInstance().findScreen(103);
                screenT.getSlot(9).setShort(resp.readShort(2));
                screenT.getSlot(10).setInt(resp.readInt(4));
                screenT.getSlot(7).setInt(resp.readInt(5));
                screenT.getSlot(8).setByte(resp.readByte(6));
                screenT.setSlot(11, (StringValue) resp.values.elementAt(7));
                int size = resp.values.size();
                // The first response fills leftResult and the second fills rightResult. Once both
                // hold data, later responses are stored in neither.
                if (_menuScreen.leftResult.size() == 0) {
                    for (int i = 0; i < size; i++) {
                        _menuScreen.leftResult.addElement(resp.values.elementAt(i));
                    }
                } else if (_menuScreen.rightResult.size() == 0) {
                    for (int i = 0; i < size; i++) {
                        _menuScreen.rightResult.addElement(resp.values.elementAt(i));
                    }
                }
                if (_menuScreen.rightResult.size() == 0) {
                    // Value 8 of the stored result is the number of attributes. Attribute codes
                    // sit at every second index from 9 and are 1-based, so a code of 1 selects
                    // attribute name 0.
                    for (int i = 0; i < ((IntValue) _menuScreen.leftResult.elementAt(8)).value; i++) {
                        _menuScreen.leftAttrs[i] = resp.readByte(9 + i * 2);
                        UiUtil.appendString(scrollText = UiUtil.appendString(scrollText,
                                GameText.attributeNames[attrIndex[resp.readByte(9 + i * 2) - 1]]),
                                GameText.messages[254]);
                        UiUtil.appendString(scrollText, new StringBuffer().append(resp.readShort(3))
                                .append(GameText.messages[299]).toString());
                    }
                } else if (_menuScreen.rightResult.size() != 0 && _menuScreen.leftResult.size() != 0) {
                    for (int i = 0; i < ((IntValue) _menuScreen.rightResult.elementAt(8)).value; i++) {
                        _menuScreen.rightAttrs[i] = resp.readByte(9 + i * 2);
                        UiUtil.appendString(scrollText = UiUtil.appendString(scrollText,
                                GameText.attributeNames[attrIndex[resp.readByte(9 + i * 2) - 1]]),
                                GameText.messages[254]);
                        UiUtil.appendString(scrollText, new StringBuffer().append(resp.readShort(3))
                                .append(GameText.messages[299]).toString());
                    }
                }
                // The accumulated text is split on "_" to produce the scroll list lines.
                String[] lines = UiUtil.splitString(scrollText.toString(), "_");
                _menuScreen.text = scrollText;
                ((ScrollList2) screenT.getWidget(103018)).clearLines();
                ((ScrollList2) screenT.getWidget(103018)).setLines(lines);
                screenT.showWidget(103018, true);
                screenT.showWidget(103019, false);
                ((ScrollList2) screenT.getWidget(103018)).setRows(18);
                return;
            }
            case 108: {
                GameScreen petScreen =
                        ScreenStack.getInstance().findScreen(47);
                // A nonzero int at index 3 shows the confirm with a second command, base + 101.
                // Otherwise the experience amount at index 4 is shown, and -1 is passed as the
                // second command. Both paths use the same yes command, base + 5.
                if (resp.readInt(3) != 0) {
                    ScreenStack stack = ScreenStack.getInstance();
                    int yesCommand = ScreenStack.commandBase(47) + 5;
                    stack.showConfirm("\u4f60\u7684\u5ba0\u7269\u7b49\u7ea7\u5c06\u8d85\u8fc7\u60a8\u7684\u643a\u5e26\u9650\u5236,\u662f\u5426\u7ee7\u7eed\u98df\u7528",
                            "", yesCommand, ScreenStack.commandBase(47) + 101, false, petScreen, null);
                    return;
                }
                ScreenStack confirmStack = ScreenStack.getInstance();
                String s = new StringBuffer().append("\u5ba0\u7269\u5c06\u589e\u52a0").append(resp.readInt(4))
                        .append("\u7684\u7ecf\u9a8c\u503c\uff0c")
                        .append("\u662f\u5426\u786e\u5b9a\u98df\u7528\u8be5\u88c5\u5907").toString();
                confirmStack.showConfirm(s, "", ScreenStack.commandBase(47) + 5, -1, false, petScreen, null);
                return;
            }
            case 111: {
                GameScreen petScreen =
                        ScreenStack.getInstance().findScreen(47);
                PetMenu.getInstance();
                PetMenu.showPetInfo(petScreen, GameState.petList);
                return;
            }
            case 112:
            case 113:
                if (ScreenStack.getInstance().findScreen(103) != null) {
                    if (sub == 112) {
                        // The previous array is dropped first. A count of zero or less leaves the
                        // field null rather than empty.
                        MenuScreen.ownItems = null;
                    } else {
                        MenuScreen.otherItems = null;
                    }
                    byte cnt;
                    if ((cnt = resp.readByte(1)) > 0) {
                        Value[] items;
                        if (sub == 112) {
                            // Items are the values after the count, starting at index 2.
                            // Subcommand 112 fills ownItems and 113 fills otherItems.
                            items = MenuScreen.ownItems = new Value[cnt];
                        } else {
                            items = MenuScreen.otherItems = new Value[cnt];
                        }
                        for (int i = 0; i < cnt; i++) {
                            items[i] = (Value) resp.values.elementAt(i + 2);
                        }
                    }
                    return;
                }
                break;
            case 114: {
                GameScreen screenT =
                        ScreenStack.getInstance().findScreen(103);
                if (screenT != null) {
                    MenuScreen.rewardList = new Vector(2);
                    // The byte stored in slot 2 is always the last value of the packet.
                    UiUtil.readGroups(4, 3, 1, resp, MenuScreen.rewardList);
                    screenT.getSlot(2).setByte(resp.readByte(resp.values.size() - 1));
                    MenuScreen.showRewards(screenT);
                }
                break;
            }
            default:
                break;
        }
    }

}
