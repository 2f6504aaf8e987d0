/*
 * Keeps the chat, private-message and item-picker state of the game in one shared instance and
 * answers the keys and dialog results of the pages it serves. route sorts each event by page
 * number (screen.code / 1000) and by kind, and routeListPick hands the text picked in a list
 * pop-up to the handler that opened it. Chat text goes from the input fields through submitInput,
 * which marks it up (decodeTemplate, expandTemplate, buildPrefix), files it per channel through
 * addRecord and sends it; lines from elsewhere come in through storeEntry and storeEntryKeyed. The
 * item picker on page 93 is opened by startSelection, filled by layoutSection from
 * GameState.places and read back by layoutRows, with GameText.selectedIndex and pickerSource
 * carrying the page that asked for it. Channel on/off flags live in the record PET_OL_Login and in
 * permissionBits, and the settings of page 23 live in PET_OL_SystemSet.
 */
package work.main;

import app.ui.CacheManager;
import app.ui.BoolValue;
import app.ui.ByteValue;
import app.ui.IntValue;
import app.ui.LongValue;
import app.ui.PacketWriter;
import app.ui.ShortValue;
import app.ui.StringValue;
import app.ui.UiUtil;
import app.ui.Value;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import work.entity.BattleUnit;
import work.entity.Boss;
import work.entity.GameState;
import work.entity.Monster;
import work.entity.PhoneRecord;
import work.entity.Unit;
import work.form.TextInputForm;
import work.constants.GameText;
import work.constants.MarkupText;
import work.constants.Sprite;
import work.battle.BattleScreen;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList;
import work.widget.ScrollList2;
import work.widget.TextField2;
import work.widget.Widget;

/**
 * One instance serves every page, and handlers read and write the fields below across calls, so
 * state left by one page (currentMode, returnPageId, itemList) is still there for the next.
 */
public final class PetMenuScreen {
    /**
     * Items shown in picker page 93, in the order layoutSection found them; layoutRows,
     * confirmQuantity and takeSelectedItem look up the item under the cursor in this list.
     */
    public Vector itemList;
    /**
     * Options offered in a list pop-up once the picker confirms an item; when null,
     * confirmSelectedItem hands the item straight back through confirmDetail.
     */
    String[] menuOptions;
    /**
     * StatusPanel singleton; layoutSection stores the filtered item lists of pages 4, 5, 7, 19 and
     * 20 in its fields, and layoutSelection calls its page layouts.
     */
    public StatusPanel screenView;
    private static PetMenuScreen instance;
    /**
     * Chat history per mode, oldest line first and at most 50 lines each (addRecord drops the
     * oldest): Zero for mode 0 (server code 2021), Normal for 1 (2001), Two for 2 (2000, which
     * also gets a copy of every line), Three for 3 (2004), Four for 4 (2003) and Five for 5
     * (2009).
     */
    public Vector petListNormal = new Vector<>(5);
    public Vector petListFive = new Vector<>(5);
    public Vector petListTwo = new Vector<>(5);
    public Vector petListThree = new Vector<>(5);
    public Vector petListFour = new Vector<>(5);
    public Vector petListZero = new Vector<>(5);
    /**
     * Names added and removed by the actionLabels[24] and [25] choices; isInList decides which of
     * the two the chat log menu offers for a name.
     */
    public Vector nameList = new Vector<>(5);
    /**
     * Receivers of sent private and mode 5 lines, newest first, at most nine (addRecentEntry);
     * openAction kind 0 lists them.
     */
    public Vector historyList = new Vector<>(5);
    /**
     * Names of the online friends listed by openAction kind 0 in mode 5, kept in row order, so row
     * n of that list maps to element n - 1.
     */
    public Vector stringHistory = new Vector<>(5);
    /**
     * Flat triples per private sender: name, unread count and new flag, the last two stored as
     * decimal strings with "1" marking new. At most nine senders are kept, and triple i owns
     * slotLists[i].
     */
    public Vector slotTriples = new Vector<>(5);
    /**
     * Lines per private sender, with the index matching the triple index in slotTriples; all ten
     * vectors are created on the first addCandidate.
     */
    public Vector[] slotLists = new Vector[10];
    /**
     * Lines of the private thread open on page 22. selectName points this at that sender's
     * slotLists vector, so when addRecord appends here the stored thread grows too.
     */
    private Vector recentList = new Vector<>(5);
    /**
     * handleListChoice reads slotsA as flat records of eleven values each, with the pet id at
     * offset 6; consignPet replaces slotsC with a one-element vector.
     */
    public Vector slotsA;
    public Vector slotsB;
    public Vector slotsC;
    public Vector slotsD;
    public Vector slotsE;
    public Vector slotsF;
    /**
     * handleTargetSelect sends the int value of element 0 with requests 1130 sub 55 and 56.
     */
    public Value[] itemArray;
    public int itemCount;
    public int pageIndex = 0;
    public int[] flagIndexes;
    public boolean isBusy;
    /**
     * Filter of the picker when it is opened from page 5 or 7. Values 1 and 2 each keep a
     * different seed (see layoutSection); any other value keeps all items of the kind.
     */
    public byte actionType;
    /**
     * linkedTargetId and selectedCard are both cleared by clearPending.
     */
    public String linkedTargetId;
    public Sprite selectedCard;
    /**
     * openAction kind 0 (a list of names) sets bit 2 and kind 1 (a list of colours) clears it. The
     * select handlers of lists 21012 and 22012 read the bit to know what the picked row means.
     */
    private int modeFlags;
    /**
     * Chat mode 0 to 5, or -1 before any mode is picked. It selects the history list, the channel
     * code sent and the text field that holds the message: 21010 in modes 1 and 5, 21001
     * otherwise.
     */
    public int currentMode = -1;
    /**
     * Widget that gets focus when a pop-up list of page 21 closes; openAction and the key handlers
     * set it before opening the list.
     */
    private int returnPageId;
    /**
     * Colour row last picked in openAction kind 1 (0 to 9). submitInput writes "*" and this number
     * ahead of each message that does not start with "/".
     */
    public int selectedIndex;
    /**
     * Channel on-bits: mode i uses bit 2 << i, so mode 0 is 0x2 and mode 5 is 0x40, and bit value
     * 1 belongs to no channel. Zero means not loaded yet, and isPermitted then reads the record.
     */
    private int permissionBits;
    /**
     * Sender of the private thread open on page 22. submitInput sends to it, and addRecord shows
     * live only the lines from it.
     */
    private String pendingTitle = "";
    /**
     * lastPrivateTarget refills the receiver field when entry 1 of row 21007 is picked;
     * lastSelectedName does the same for mode 5.
     */
    private String lastPrivateTarget = "";
    private String lastSelectedName = "";
    /**
     * Time of the last mode 0 send; submitInput allows one such send per 60 seconds.
     */
    public long lastRefreshTime;
    public Vector itemTable;
    public String[] menuLabels;
    public long lastUpdateTime;
    public Value[] secondaryItems;
    /**
     * While set, the next key or touch on the main screen quits the game (GameScreen.onKey).
     */
    public boolean quitPending;
    /**
     * Cleared by MenuScreen.updateSpawnFlag while more monsters than Unit.labelOffset are on the
     * map, and set again once there are fewer. In the automatic display mode 4
     * (GameScreen.menuMode) the other players are shown only while it is set; the shortcut that
     * steps the mode sets it on entering mode 4, and a full GameState.reset sets it. The comments
     * of Piece, Monster and Unit call it viewFlag, started and modeFlag.
     */
    public static boolean spawnAllowed;
    private GameController controller = GameController.getInstance();
    /**
     * Player id per row of page 84 when its slot 0 is 1; 0 marks a row with no player.
     */
    public int[] rankValues = null;

    /**
     * Returns the single shared instance and creates it on the first call; the static handlers of
     * this class reach instance state through it.
     */
    public static PetMenuScreen getInstance() {
        if (instance == null) {
            instance = new PetMenuScreen();
            // Set once instance is stored, like the panels' own links, so that StatusPanel gets
            // this picker back when it asks for it while being built.
            instance.screenView = StatusPanel.getInstance();
            instance.pager = MenuScreen.getInstance();
        }
        return instance;
    }

    /**
     * Gives item n of the list frame frames[n] of sprite 5880912 as its left icon: item 0 gets
     * frame 1, item 9 frame 0 and item 11 frame 12. The table has twelve entries, so the list may
     * hold at most twelve items.
     */
    public static void fillSlotSprites(ScrollList2 list) {
        byte[] frames = {1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 11, 12};
        int count;
        Sprite[] icons = new Sprite[count = list.getItemCount()];
        for (int index = 0; index < count; index++) {
            icons[index] = new Sprite(5880912, frames[index]);
        }
        list.setLeftIcons(icons);
    }

    /**
     * Reads slot 0 as a bit mask: bit 1 focuses button 87006 and bit 2 button 87008. When both are
     * set they are linked sideways, the one nearer the top becomes upper, and focus ends on it.
     * Example: mask 3 with 87006 at posY 120 and 87008 at 80 makes 87008 upper, with rightAction
     * 87006, and gives 87006 leftAction 87008.
     */
    public static void linkPairedSlots(GameScreen screen) {
        int mask = screen.getSlot(0).getBaseValue();
        int upperId = -1;
        int lowerId = -1;
        if ((mask & 1) != 0) {
            upperId = 87006;
            screen.setCurrentId(upperId);
        }
        if ((mask & 2) != 0) {
            lowerId = 87008;
            screen.setCurrentId(lowerId);
        }
        if (upperId != -1 && lowerId != -1) {
            // A larger posY is lower on screen, so the pair is swapped to keep upper above lower.
            if (screen.getWidget(upperId).posY > screen.getWidget(lowerId).posY) {
                upperId = 87008;
                lowerId = 87006;
            }
            screen.getWidget(upperId).rightAction = lowerId;
            screen.getWidget(lowerId).leftAction = upperId;
            screen.setCurrentId(upperId);
        }
    }

    /**
     * Select key on chat page 21, sorted by the focused widget. The icon grid 21011 and the name
     * list 21012 write into the input fields, the channel list 21013 toggles a channel, the log
     * 21003 opens a menu on the marked text and 21002 sends. Focus on either tab row, 21006 or
     * 21007, goes to switchChannel(-1), which reads the focused row's cursor.
     */
    public final void handleMainMenu(GameScreen screen) {
        int focused = screen.currentId;
        if (focused != 21006) {
            if (focused != 21007) {
                if (focused == 21011) {
                    // The cursor is the icon number: cursor 7 appends "b7", which decodeTemplate
                    // brackets to "[b7" and expandTemplate turns into "#(7,0)" when the line is
                    // sent.
                    int cursor = ((GridView) screen.getWidget(21011)).getCursor();
                    // Modes 1 and 5 keep the receiver in 21001 and the message in 21010, so there
                    // the code goes into 21010.
                    if (currentMode != 1 && currentMode != 5) {
                        StringBuffer buffer;
                        UiUtil.appendString(buffer = UiUtil.appendString((StringBuffer) null,
                                ((TextField2) screen.getWidget(21001)).takeText().toString()), "b");
                        UiUtil.appendLong(buffer, cursor);
                        ((TextField2) screen.getWidget(21001)).setText(buffer.toString());
                    } else {
                        StringBuffer buffer;
                        UiUtil.appendString(buffer = UiUtil.appendString((StringBuffer) null,
                                ((TextField2) screen.getWidget(21010)).takeText().toString()), "b");
                        UiUtil.appendLong(buffer, cursor);
                        ((TextField2) screen.getWidget(21010)).setText(buffer.toString());
                    }
                    // Closing the grid returns focus to the second tab row and resets scrolling so
                    // the page is measured again.
                    screen.hideWidget(21011);
                    screen.setCurrentId(21007);
                    handleBackAction(screen, true);
                    return;
                }
                // In public modes 21001 is the message and is edited in a text form. In modes 1
                // and 5 it is the receiver and is chosen from the name list instead.
                if (focused == 21001) {
                    if (currentMode != 1 && currentMode != 5) {
                        String title = GameText.messages[375];
                        TextInputForm.show(title, 80, 0, ((TextField2) screen.getWidget(21001)).takeText().toString(), screen);
                        return;
                    }
                    openAction(21012, 0, screen);
                    return;
                }
                // 21010 is the message field of modes 1 and 5.
                if (focused == 21010) {
                    String title = GameText.messages[373];
                    TextInputForm.show(title, 80, 0, ((TextField2) screen.getWidget(21010)).takeText().toString(), screen);
                    return;
                }
                if (focused == 21013) {
                    // toggles the channel under the cursor and stores the six channel flags
                    int row = ((GridView) screen.getWidget(21013)).getCursor() / 3;
                    // The record holds one digit per channel, indexed by mode: '0' means on and
                    // '1' off (isPermitted sets the bit on '0'). A missing record counts as all
                    // on.
                    String saved = PhoneRecord.readRecordString("PET_OL_Login", 2);
                    StringBuffer buffer = UiUtil.appendString((StringBuffer) null, "");
                    // bit is shifted before use, so channel c uses bit 2 << c, the same layout as
                    // isPermitted.
                    int bit = 1;
                    for (int channel = 0; channel < 6; channel++) {
                        int digit;
                        try {
                            digit = saved == null ? 0 : Integer.parseInt(saved.substring(channel, channel + 1));
                        } catch (Exception e) {
                            // A non-digit makes parseInt throw. The stored value then becomes all
                            // shown, and channels not yet reached keep their current bits.
                            buffer = UiUtil.appendString((StringBuffer) null, "000000");
                            break;
                        }
                        bit <<= 1;
                        // Only the row under the cursor flips. Saved "010000" with row 1 becomes
                        // "000000", sets bit 4 and tells the server the channel is on. With no
                        // record, the row is written as '1' (off) and every other row as '0'.
                        if (row == channel) {
                            if (saved != null) {
                                if (digit == 1) {
                                    UiUtil.appendString(buffer, "0");
                                    permissionBits |= bit;
                                    setPermission(channel, true);
                                } else {
                                    UiUtil.appendString(buffer, "1");
                                    permissionBits &= ~bit;
                                    setPermission(channel, false);
                                }
                            } else {
                                UiUtil.appendString(buffer, "1");
                                permissionBits &= ~bit;
                                setPermission(channel, false);
                            }
                        } else if (saved != null) {
                            // Rows not under the cursor keep their digit and refresh their bit
                            // from it.
                            if (digit == 0) {
                                permissionBits |= bit;
                            } else {
                                permissionBits &= ~bit;
                            }
                            UiUtil.appendLong(buffer, digit);
                        } else {
                            UiUtil.appendString(buffer, "0");
                            permissionBits |= bit;
                        }
                    }
                    // A failed write is ignored; permissionBits and the server have already been
                    // updated.
                    try {
                        PhoneRecord.writeRecordString("PET_OL_Login", 2, buffer.toString());
                    } catch (Exception e) {
                    }
                    // Rebuilds the channel list so the state labels show the new digits.
                    openAction(21013, 2, screen);
                    return;
                }
                if (focused == 21002) {
                    submitInput();
                    return;
                }
                // A log under 5 pixels tall counts as empty, and select just moves to the input
                // field.
                if (focused == 21003) {
                    if (((ScrollList) screen.getWidget(21003)).getTotalHeight() < 5) {
                        screen.setCurrentId(21001);
                        return;
                    }
                    String[] options = null;
                    // Type 0 marks a name and gets seven actions; the add or remove entry depends
                    // on whether the name is already in nameList. Type 1 marks a number, which is
                    // opened directly without a menu.
                    if (MarkupText.getSelectedType() == 0) {
                        String friendLabel = GameText.actionLabels[24];
                        if (isInList(MarkupText.getSelectedText())) {
                            friendLabel = GameText.actionLabels[25];
                        }
                        options = new String[]{GameText.actionLabels[21], GameText.actionLabels[12], GameText.actionLabels[2],
                                GameText.actionLabels[22], GameText.actionLabels[23], friendLabel, GameText.actionLabels[14]};
                    } else if (MarkupText.getSelectedType() == 1) {
                        String selected;
                        // Own name or empty marked text does nothing.
                        if (!(selected = MarkupText.getSelectedText()).equals(GameState.player.getLabel()) && !selected.equals("")) {
                            int targetId;
                            // Ids above 1000000000 open PetMenu's detail page with follow-up mode
                            // 1; smaller ids are sent as 1032 sub 1.
                            if ((targetId = Integer.parseInt(MarkupText.getSelectedText())) > 1000000000) {
                                PetMenu.getInstance();
                                PetMenu.followUpMode = 1;
                                PetMenu.getInstance().openDetail(targetId);
                                return;
                            }
                            Network.getInstance();
                            Network.send(1032, new ByteValue((byte) 1), new IntValue(Integer.parseInt(MarkupText.getSelectedText())));
                            return;
                        }
                        return;
                    }
                    GameController.getInstance();
                    // The pick comes back through route as a list pop-up pick and goes to
                    // handleMoveCommand.
                    GameController.showListDialog(20, Display.screenHeight - 40, 1, 34, 0, options, 67108864, screen);
                    return;
                }
                if (focused == 21012) {
                    // Bit 2 means names: row 0 is the entry that opens a text form, and row n
                    // takes name n - 1 (in mode 5 from stringHistory, built in the same order as
                    // the rows). Without the bit the row is a colour, kept in selectedIndex.
                    if ((modeFlags & 2) != 0) {
                        int row;
                        // Two cells per row, so cursor 5 is row 2.
                        if ((row = ((GridView) screen.getWidget(21012)).getCursor() / 2) == 0) {
                            String title = GameText.messages[375];
                            TextInputForm.show(title, 10, 0, ((TextField2) screen.getWidget(21001)).takeText().toString(), screen);
                        } else {
                            String name;
                            if (currentMode == 5) {
                                name = (String) stringHistory.elementAt(row - 1);
                            } else {
                                name = (String) historyList.elementAt(row - 1);
                            }
                            ((TextField2) screen.getWidget(21001)).setText(name);
                        }
                    } else {
                        selectedIndex = ((GridView) screen.getWidget(21012)).getCursor() / 2;
                    }
                    screen.hideWidget(21012);
                    // openAction set returnPageId: 21001 after a name list, 21007 after a colour
                    // list.
                    screen.setCurrentId(returnPageId);
                    handleBackAction(screen, true);
                }
                return;
            }
        }
        // Reached only when 21006 or 21007 is focused.
        switchChannel(-1, screen);
    }

    /**
     * Entries are Value arrays whose element 0 is an IntValue id. Only the first entry with the id
     * is removed; with no match the vector is left as it is.
     */
    public static void removeById(Vector entries, int id) {
        int size = entries.size();
        for (int index = 0; index < size; index++) {
            Value[] entry;
            if (((IntValue) (entry = (Value[]) entries.elementAt(index))[0]).value == id) {
                entries.removeElementAt(index);
                return;
            }
        }
    }

    public final void clearPending() {
        linkedTargetId = null;
        selectedCard = null;
    }

    /**
     * Page 115: keyCodes[6] and keyCodes[1] select, keyCodes[0] closes the page, and other keys do
     * nothing.
     */
    public final void handleTargetSelect(int key, GameScreen screen) {
        if (key != GameText.keyCodes[6] && key != GameText.keyCodes[1]) {
            if (key == GameText.keyCodes[0]) {
                ScreenStack.getInstance().close(115);
            }
        } else {
            int focused = screen.currentId;
            // With a pet already in cell 0 of 115003, a pop-up offers two fixed options (answered
            // by handleConfirmChoice); with an empty cell, the selector of type 17 opens directly.
            if (focused == 115003) {
                if (((GridView) screen.getWidget(115003)).getCell(0) != null) {
                    String[] options = {"\u67e5\u770b", "\u9009\u62e9"};
                    GameController.getInstance();
                    GameController.showListDialog(-1, -1, 1, 34, 0, options, 67108864, screen);
                    return;
                }
                PetMenu.getInstance().openSelector(null, (byte) 17, (byte) 0);
                return;
            }
            // Sends only when both grids 115003 and 115004 hold something. Slot 1's base value 0
            // picks sub 55 and any other value sub 56, both with slot 0 and itemArray[0].
            if (focused == 115011) {
                if (((GridView) screen.getWidget(115003)).getCell(0) != null) {
                    if (((GridView) screen.getWidget(115004)).getCell(0) != null) {
                        if (screen.getSlot(1).getBaseValue() == 0) {
                            Network.getInstance();
                            Network.send(1130, new ByteValue((byte) 55), (IntValue) screen.getSlot(0),
                                    new IntValue(((IntValue) itemArray[0]).value));
                            return;
                        }
                        Network.getInstance();
                        Network.send(1130, new ByteValue((byte) 56), (IntValue) screen.getSlot(0),
                                new IntValue(((IntValue) itemArray[0]).value));
                        return;
                    }
                }
            }
        }
    }

    /**
     * Page 113. The three pop-up widgets are hidden first, whatever was selected. The category
     * tabs store their code in slot 4 (113002 gives 0, 113003 1, 113014 2, 113004 3), reset the
     * page in slot 2 to 1 and request it. 113011 and 113012 step slot 2 within 1 to slot 3 and
     * request the new page, and 113001 shows 113007 and sends 1518 sub 2.
     */
    public static void handleAddAction(GameScreen screen) {
        screen.hideWidget(113009);
        screen.hideWidget(113010);
        screen.hideWidget(113007);
        if (screen.currentId == 113002) {
            screen.setSlot(4, new ByteValue((byte) 0));
        } else if (screen.currentId == 113003) {
            screen.setSlot(4, new ByteValue((byte) 1));
        } else if (screen.currentId == 113004) {
            screen.setSlot(4, new ByteValue((byte) 3));
        } else if (screen.currentId == 113014) {
            screen.setSlot(4, new ByteValue((byte) 2));
        } else if (screen.currentId == 113001) {
            screen.showWidget(113007, false);
            Network.getInstance();
            Network.send(1518, new ByteValue((byte) 2));
        } else if (screen.currentId == 113011) {
            // Requests only when the page actually changes: with slot 2 at 1, the previous key
            // does nothing.
            if (((ByteValue) screen.getSlot(2)).value > 1) {
                ((ByteValue) screen.getSlot(2)).value--;
                Network.getInstance();
                Network.send(1518, new ByteValue((byte) 3), (ByteValue) screen.getSlot(4), (ByteValue) screen.getSlot(2),
                        new ByteValue((byte) 5));
            }
        } else if (screen.currentId == 113012 && ((ByteValue) screen.getSlot(2)).value < ((ByteValue) screen.getSlot(3)).value) {
            ((ByteValue) screen.getSlot(2)).value++;
            Network.getInstance();
            Network.send(1518, new ByteValue((byte) 3), (ByteValue) screen.getSlot(4), (ByteValue) screen.getSlot(2),
                    new ByteValue((byte) 5));
        }
        // Only the four category tabs go on to request page 1.
        if (screen.currentId != 113002 && screen.currentId != 113003 && screen.currentId != 113014 && screen.currentId != 113004) {
            return;
        }
        screen.setSlot(2, new ByteValue((byte) 1));
        Network.getInstance();
        // 1518 sub 3 carries the category, the page and the constant 5.
        Network.send(1518, new ByteValue((byte) 3), (ByteValue) screen.getSlot(4), (ByteValue) screen.getSlot(2),
                new ByteValue((byte) 5));
    }

    /**
     * Formats seconds as minutes:seconds, each part padded to two digits: 125 gives "02:05" and
     * 754 gives "12:34". Minutes are not capped at 59, so 6000 gives "100:00".
     */
    public static String formatTime(short seconds) {
        int minutes = seconds / 60;
        int rest = seconds % 60;
        StringBuffer buffer = new StringBuffer();
        if (minutes < 10) {
            if (rest < 10) {
                UiUtil.appendString(buffer, new StringBuffer().append("0").append(minutes).append(":").append("0").append(rest).toString());
            } else {
                UiUtil.appendString(buffer, new StringBuffer().append("0").append(minutes).append(":").append(rest).toString());
            }
        } else if (rest < 10) {
            UiUtil.appendString(buffer, new StringBuffer().append(minutes).append(":").append("0").append(rest).toString());
        } else {
            UiUtil.appendString(buffer, new StringBuffer().append(minutes).append(":").append(rest).toString());
        }
        return buffer.toString();
    }

    /**
     * Slot 0 holds the seconds left and slot 1 the time of the last step. Each call lowers the
     * count by at most one, and only after more than 1000 ms. Label 113006 is redrawn while the
     * count was above zero, so it ends on "00:00".
     */
    public final void tickCountdown(GameScreen screen) {
        if (((ShortValue) screen.getSlot(0)).value > 0) {
            if (System.currentTimeMillis() - ((LongValue) screen.getSlot(1)).value > 1000L) {
                ((ShortValue) screen.getSlot(0)).value--;
                screen.setSlot(1, new LongValue(System.currentTimeMillis()));
            }
            ((LabelItem) screen.getWidget(113006)).color = GameText.colorPalette[2];
            ((LabelItem) screen.getWidget(113006)).setText(formatTime(((ShortValue) screen.getSlot(0)).value));
        }
    }

    /**
     * Sizes the nine labels 112001 to 112009 to their text width plus 10 and to the font's width
     * of one wide character plus 8, and gives each colorPalette[9].
     */
    public static void initCountLabels(GameScreen screen) {
        for (int index = 0; index < 9; index++) {
            String text = ((LabelItem) screen.getWidget(index + 112001)).getText();
            ((LabelItem) screen.getWidget(index + 112001)).setSize(GameText.defaultFont.stringWidth(text) + 10,
                    GameText.defaultFont.charWidth('\u56fd') + 8);
            ((LabelItem) screen.getWidget(index + 112001)).color = GameText.colorPalette[9];
        }
    }

    /**
     * Page 112: keyCodes[6] or keyCodes[1] select by focus, and keyCodes[0] closes the page.
     */
    public static void handleTargetList(int key, GameScreen screen) {
        if (key != GameText.keyCodes[6] && key != GameText.keyCodes[1]) {
            if (key == GameText.keyCodes[0]) {
                ScreenStack.getInstance().close(112);
            }
        } else {
            if (screen.currentId == 112005) {
                PetMenu.getInstance().openSelector(null, (byte) 1, (byte) 5);
                return;
            }
            if (screen.currentId == 112011) {
                String title = GameText.messages[375];
                TextInputForm.show(title, 3, 2, ((TextField2) screen.getWidget(112011)).takeText().toString(), screen);
                return;
            }
            // Both send buttons check in this order: a pet in cell 0 of 112010, a non-empty amount
            // in 112011, and an amount of at least 1. Amount text that is not a number makes
            // parseInt throw.
            if (screen.currentId == 112006) {
                if (((GridView) screen.getWidget(112010)).getCell(0) == null) {
                    ScreenStack.getInstance().showMessage("", GameText.messages[520], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
                    return;
                }
                if (((TextField2) screen.getWidget(112011)).takeText().toString().equals("")) {
                    ScreenStack.getInstance().showMessage("", GameText.messages[463], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
                    // Only the empty-amount case of 112006 stores 2 in slot 1; 112008 stores 1
                    // before any check.
                    screen.setSlot(1, new ShortValue((short) 2));
                    return;
                }
                if (Integer.parseInt(((TextField2) screen.getWidget(112011)).takeText().toString()) < 1) {
                    ScreenStack.getInstance().showMessage("", GameText.messages[521], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
                    return;
                }
                // Dialog page 72 supplies the serial in its slot 0. 112006 sends 1138 sub 22 and
                // 112008 sub 21, each with GameText.iconHeight, the owner id, the target in slot 0
                // and the amount, and then loading shows until the answer.
                GameScreen dialog = ScreenStack.getInstance().open(72, (byte) 3, new GameScreen(0, 0, 0, -1));
                ((LabelItem) dialog.getWidget(72006)).setText(GameText.attributeLabels[34]);
                Network.getInstance();
                ByteValue command = new ByteValue((byte) 22);
                ShortValue serial = (ShortValue) dialog.getSlot(0);
                ByteValue server = new ByteValue(GameText.iconHeight);
                IntValue session = new IntValue(GameState.player.getOwnerId());
                IntValue target = (IntValue) screen.getSlot(0);
                Network.send(1138, command, serial, server, session, target,
                        new IntValue(Integer.parseInt(((TextField2) screen.getWidget(112011)).takeText().toString())));
                Display.setLoading(true, false);
                return;
            }
            if (screen.currentId == 112008) {
                screen.setSlot(1, new ShortValue((short) 1));
                if (((GridView) screen.getWidget(112010)).getCell(0) == null) {
                    ScreenStack.getInstance().showMessage("", GameText.messages[520], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
                    return;
                }
                if (((TextField2) screen.getWidget(112011)).takeText().toString().equals("")) {
                    ScreenStack.getInstance().showMessage("", GameText.messages[463], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
                    return;
                }
                if (Integer.parseInt(((TextField2) screen.getWidget(112011)).takeText().toString()) < 1) {
                    ScreenStack.getInstance().showMessage("", GameText.messages[521], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
                    return;
                }
                if (((GridView) screen.getWidget(112010)).getCell(0) != null) {
                    GameScreen dialog = ScreenStack.getInstance().open(72, (byte) 3, new GameScreen(0, 0, 0, -1));
                    ((LabelItem) dialog.getWidget(72006)).setText(GameText.attributeLabels[34]);
                    Network.getInstance();
                    ByteValue command = new ByteValue((byte) 21);
                    ShortValue serial = (ShortValue) dialog.getSlot(0);
                    ByteValue server = new ByteValue(GameText.iconHeight);
                    IntValue session = new IntValue(GameState.player.getOwnerId());
                    IntValue target = (IntValue) screen.getSlot(0);
                    Network.send(1138, command, serial, server, session, target,
                            new IntValue(Integer.parseInt(((TextField2) screen.getWidget(112011)).takeText().toString())));
                    Display.setLoading(true, false);
                    return;
                }
            }
        }
    }

    /**
     * Same sizing as initCountLabels, for the seven labels 111001 to 111007.
     */
    public static void initSlotCounts(GameScreen screen) {
        for (int index = 0; index < 7; index++) {
            String text = ((LabelItem) screen.getWidget(index + 111001)).getText().toString();
            ((LabelItem) screen.getWidget(index + 111001)).setSize(GameText.defaultFont.stringWidth(text) + 10,
                    GameText.defaultFont.charWidth('\u56fd') + 8);
            ((LabelItem) screen.getWidget(index + 111001)).color = GameText.colorPalette[9];
        }
    }

    /**
     * Page 111: 111003 opens the pet selector, 111010 edits the price, 111004 asks to confirm the
     * sale and 111009 offers two actions on a listed pet; keyCodes[0] closes the page.
     */
    public final void handleItemTrade(int key, GameScreen screen) {
        if (key != GameText.keyCodes[6] && key != GameText.keyCodes[1]) {
            if (key == GameText.keyCodes[0]) {
                ScreenStack.getInstance().close(111);
            }
        } else {
            if (screen.currentId == 111003) {
                PetMenu.getInstance().openSelector(null, (byte) 1, (byte) 4);
                return;
            }
            if (screen.currentId == 111010) {
                String title = GameText.messages[375];
                TextInputForm.show(title, 9, 2, ((TextField2) screen.getWidget(111010)).takeText().toString(), screen);
                return;
            }
            if (screen.currentId == 111004) {
                // A pet must be in cell 0 of 111008 and a price must be entered, or a message
                // shows for 1000 ms.
                if (((GridView) screen.getWidget(111008)).getCell(0) == null) {
                    ScreenStack.getInstance().showMessage("", GameText.messages[522], 144, 0, (Display.screenHeight >> 1) - 40, 1000L);
                    return;
                }
                if (((TextField2) screen.getWidget(111010)).takeText().toString().equals("")) {
                    ScreenStack.getInstance().showMessage("", GameText.messages[192], 144, 0, (Display.screenHeight >> 1) - 40, 1000L);
                    return;
                }
                // The question interleaves the markup codes "*9" and "*2" with messages[190], the
                // price, messages[191] and the pet name in slot 1.
                StringBuffer prefix = UiUtil.appendString((StringBuffer) null,
                        new StringBuffer().append("*9").append(GameText.messages[190]).toString());
                StringBuffer amountPart = new StringBuffer().append("*2");
                StringBuffer message = UiUtil.appendString(UiUtil.appendString(UiUtil.appendString(prefix,
                        amountPart.append(((TextField2) screen.getWidget(111010)).takeText().toString()).toString()),
                        new StringBuffer().append("*9").append(GameText.messages[191]).toString()),
                        new StringBuffer().append("*2").append(((StringValue) screen.getSlot(1)).getString()).append("*9\u5417\uff1f").toString());
                // The price is kept in slot 2 for consignPet, which runs when the confirm returns
                // toKey(111) + 2.
                screen.setSlot(2, new IntValue(Integer.parseInt(((TextField2) screen.getWidget(111010)).takeText().toString())));
                ScreenStack stack = ScreenStack.getInstance();
                String text = message.toString();
                ScreenStack.getInstance();
                int confirmId = ScreenStack.baseId(111) + 2;
                ScreenStack.getInstance();
                stack.showMenu(text, "", confirmId, ScreenStack.toKey(111) + 102, false, screen, null);
                return;
            }
            // The pick returns through routeListPick to handleListChoice.
            if (screen.currentId == 111009) {
                GameController.showListDialog(-1, -1, 1, 36, 0, new String[]{GameText.actionLabels[2], GameText.actionLabels[19]},
                        67108864, screen);
                return;
            }
        }
    }

    /**
     * Result toKey(111) + 2, the sale confirmed (handleItemTrade keeps the price in slot 2, the pet
     * list's 添加 the pet's id in slot 0 and its type times ten in slot 4): 1138 sub 1 in the shape
     * StatusPanel.handleButton sends for an item, with mode 3, the pets' mode that handleListChoice
     * sends with sub 2, and count 1 (inferred). The answer 1138 sub 9 shows slotsC's first value
     * as the pet's type.
     */
    public final void consignPet(GameScreen screen) {
        slotsC = new Vector();
        slotsC.addElement(screen.getSlot(4));
        Display.setLoading(true, false);
        Network.send(1138, new ByteValue((byte) 1), (IntValue) screen.getSlot(0), (IntValue) screen.getSlot(4), new ByteValue((byte) 3),
                new IntValue(GameState.player.getOwnerId()), new ByteValue((byte) 1), (IntValue) screen.getSlot(2), new IntValue(0));
    }

    /**
     * popText(10) gives the text picked in the pop-up that handleTargetSelect opened. The first
     * option opens the detail of the pet id in slot 0, the second the selector of type 17.
     */
    public static void handleConfirmChoice(GameScreen screen) {
        GameController.getInstance();
        String choice;
        if ((choice = GameController.popText(10)).equals("\u67e5\u770b")) {
            PetMenu.getInstance().openDetail(screen.getSlot(0).getBaseValue());
            return;
        }
        if (choice.equals("\u9009\u62e9")) {
            PetMenu.getInstance().openSelector(null, (byte) 17, (byte) 0);
        }
    }

    /**
     * Loading is switched on first and is cleared only on the path that sends nothing. The row is
     * cursor / 2, and slotsA keeps eleven values per row with the pet id at offset 6: cursor 5 is
     * row 2 and reads element 28.
     */
    public final void handleListChoice(GameScreen screen) {
        Display.setLoading(true, false);
        GameController.getInstance();
        String choice = GameController.popText(10);
        int cursor = ((GridView) screen.getWidget(111009)).getCursor();
        if (choice.equals(GameText.actionLabels[2])) {
            // The last cell of 111009 holds no pet, so viewing it just clears loading.
            if (cursor != ((GridView) screen.getWidget(111009)).getCellCount() - 1) {
                PetMenu.followUpMode = 1;
                PetMenu.getInstance().openDetail(((IntValue) slotsA.elementAt(11 * (cursor / 2) + 6)).value);
                return;
            }
            Display.setLoading(false, false);
        } else if (choice.equals(GameText.actionLabels[19])) {
            // The second action sends 1138 sub 2 with the pet id, mode 3 and the owner id.
            Display.setLoading(true, false);
            Network.getInstance();
            Network.send(1138, new ByteValue((byte) 2), new IntValue(((IntValue) slotsA.elementAt(11 * (cursor / 2) + 6)).value),
                    new ByteValue((byte) 3), new IntValue(GameState.player.getOwnerId()));
        }
    }

    /**
     * List pop-up pick on page 21, where 21010 and 21001 are the message and receiver fields.
     */
    public final void handleMoveCommand(GameScreen screen) {
        GameController.getInstance();
        String choice = GameController.popText(10);
        handleSelectionCommand(screen, choice, 21010, 21001);
    }

    /**
     * Runs an action picked for the marked text of a chat log. privateFieldId is filled in modes 1
     * and 5 and publicFieldId in the others; -1 as publicFieldId (page 22) skips that write.
     */
    private void handleSelectionCommand(GameScreen screen, String choice, int privateFieldId, int publicFieldId) {
        String selected = MarkupText.getSelectedText();
        if (choice.equals(GameText.actionLabels[21])) {
            if (MarkupText.getSelectedType() == 0) {
                // actionLabels[21] on a name copies the sender of the marked line into the
                // receiver field.
                int line = MarkupText.getSelectedIndex();
                Vector history = null;
                switch (currentMode) {
                    case 0:
                        history = petListZero;
                        break;
                    case 1:
                        history = petListNormal;
                        break;
                    case 2:
                        history = petListTwo;
                        break;
                    case 3:
                        history = petListThree;
                        break;
                    case 4:
                        history = petListFour;
                        break;
                    case 5:
                        history = petListFive;
                        break;
                    default:
                        break;
                }
                int size = history.size();
                String entry;
                String sender = (entry = line <= size ? (String) history.elementAt(size - line - 1) : "")
                        .substring(entry.indexOf("\uff1a") + 3, entry.length());
                if (currentMode != 1 && currentMode != 5) {
                    if (publicFieldId != -1) {
                        ((TextField2) screen.getWidget(publicFieldId)).setText(sender);
                    }
                    return;
                }
                ((TextField2) screen.getWidget(privateFieldId)).setText(sender);
            } else if (MarkupText.getSelectedType() == 1) {
                // Type 1 is a number id, shown with 1032 sub 1.
                Network.getInstance();
                Network.send(1032, new ByteValue((byte) 1), new IntValue(Integer.parseInt(MarkupText.getSelectedText())));
                return;
            }
        } else {
            // Every other action needs a name other than the player's own.
            if (selected.equals(GameState.player.getLabel()) || selected.equals("")) {
                return;
            }
            // actionLabels[12] switches to mode 1, addressed to the name.
            if (choice.equals(GameText.actionLabels[12])) {
                setFriendFromText(selected, screen);
                return;
            }
            // For actionLabels[2], a number id goes out as 1032 sub 1 and a name as 1303 sub 1.
            if (choice.equals(GameText.actionLabels[2])) {
                if (MarkupText.getSelectedType() == 1) {
                    Network.getInstance();
                    Network.send(1032, new ByteValue((byte) 1), new IntValue(Integer.parseInt(MarkupText.getSelectedText())));
                    return;
                }
                Network.getInstance();
                Network.send(1303, new ByteValue((byte) 1), new IntValue(0), new StringValue(selected));
                return;
            }
            if (choice.equals(GameText.actionLabels[22])) {
                Network.getInstance();
                Network.send(1023, new ShortValue((short) 53), new IntValue(0), new StringValue(selected));
                return;
            }
            if (choice.equals(GameText.actionLabels[23])) {
                GameController.getInstance();
                GameController.sendText(0, selected);
                return;
            }
            // actionLabels[24] adds the name to nameList and [25] removes it.
            if (choice.equals(GameText.actionLabels[24])) {
                setFriend(selected, true);
                return;
            }
            if (choice.equals(GameText.actionLabels[25])) {
                setFriend(selected, false);
                return;
            }
            if (choice.equals(GameText.actionLabels[14])) {
                Network.getInstance();
                Network.send(1019, new ByteValue((byte) 29), new IntValue(0), new StringValue(selected));
            }
        }
    }

    /**
     * Number keys 27 to 38 on page 21, key 27 being the first. Nothing happens while an input
     * field is focused, for key 38, or while pop-up 21011, 21013 or 21014 is shown.
     */
    public final void handleKeyEvent(int key, GameScreen screen) {
        int focused = screen.currentId;
        if (focused != 21001) {
            if (focused != 21010 && key != 38) {
                if (!screen.getWidget(21011).isLocked()) {
                    if (!screen.getWidget(21014).isLocked()) {
                        if (!screen.getWidget(21013).isLocked()) {
                            // In the shown name or colour list, key 27 + n picks row n directly:
                            // key 29 sets cursor 4 (row 2) and runs the select handler. Keys past
                            // the last row do nothing.
                            if (focused == 21012) {
                                if (screen.getWidget(21012).isLocked()) {
                                    GridView grid = (GridView) screen.getWidget(21012);
                                    if (key - 27 < grid.getCellCount() / 2) {
                                        grid.setCursor(key - 27 << 1);
                                        handleMainMenu(screen);
                                    }
                                    return;
                                }
                            }
                            // Keys 34 and 35 leave zoom and scroll alone and only refresh the
                            // title.
                            if (key != 34 && key != 35) {
                                ScrollList.zoomLevel = 0;
                                handleBackAction(screen, true);
                            }
                            // 27 opens the icon grid, 28 to 32 switch to modes 0 to 4, 33 to mode
                            // 5, 36 opens the channel list and 37 the colour list.
                            switch (key) {
                                case 27: {
                                    hideAll(21011, screen);
                                    ((GridView) screen.getWidget(21007)).setCursor(2);
                                    returnPageId = 21007;
                                    break;
                                }
                                case 28: {
                                    currentMode = 0;
                                    setupMode(2, screen);
                                    loadList(21003, petListZero, screen);
                                    ((GridView) screen.getWidget(21006)).setCursor(0);
                                    screen.setCurrentId(21006);
                                    // Modes 0, 2, 3 and 4 copy the text of 21010 into 21001, their
                                    // message field. Modes 1 and 5 move the text of 21001 into
                                    // 21010 and empty 21001 for the receiver.
                                    String text = ((TextField2) screen.getWidget(21010)).takeText().toString();
                                    ((TextField2) screen.getWidget(21001)).setText(text);
                                    break;
                                }
                                case 29: {
                                    currentMode = 1;
                                    setupMode(1, screen);
                                    loadList(21003, petListNormal, screen);
                                    ((GridView) screen.getWidget(21006)).setCursor(1);
                                    screen.setCurrentId(21006);
                                    String text = ((TextField2) screen.getWidget(21001)).takeText().toString();
                                    ((TextField2) screen.getWidget(21001)).setText("");
                                    ((TextField2) screen.getWidget(21010)).setText(text);
                                    break;
                                }
                                case 30: {
                                    currentMode = 2;
                                    setupMode(2, screen);
                                    loadList(21003, petListTwo, screen);
                                    ((GridView) screen.getWidget(21006)).setCursor(2);
                                    screen.setCurrentId(21006);
                                    String text = ((TextField2) screen.getWidget(21010)).takeText().toString();
                                    ((TextField2) screen.getWidget(21001)).setText(text);
                                    break;
                                }
                                case 31: {
                                    currentMode = 3;
                                    setupMode(2, screen);
                                    loadList(21003, petListThree, screen);
                                    ((GridView) screen.getWidget(21006)).setCursor(3);
                                    screen.setCurrentId(21006);
                                    String text = ((TextField2) screen.getWidget(21010)).takeText().toString();
                                    ((TextField2) screen.getWidget(21001)).setText(text);
                                    break;
                                }
                                case 32: {
                                    currentMode = 4;
                                    setupMode(2, screen);
                                    loadList(21003, petListFour, screen);
                                    screen.titleTexts[2] = GameText.moduleLabels[27 + currentMode];
                                    ((GridView) screen.getWidget(21006)).setCursor(4);
                                    screen.setCurrentId(21006);
                                    String text = ((TextField2) screen.getWidget(21010)).takeText().toString();
                                    ((TextField2) screen.getWidget(21001)).setText(text);
                                    break;
                                }
                                case 33: {
                                    String text = ((TextField2) screen.getWidget(21001)).takeText().toString();
                                    ((TextField2) screen.getWidget(21010)).setText(text);
                                    ((TextField2) screen.getWidget(21001)).setText("");
                                    currentMode = 5;
                                    setupMode(1, screen);
                                    loadList(21003, petListFive, screen);
                                    ((GridView) screen.getWidget(21007)).setCursor(0);
                                    screen.setCurrentId(21007);
                                    break;
                                }
                                case 36: {
                                    returnPageId = 21007;
                                    openAction(21013, 2, screen);
                                    ((GridView) screen.getWidget(21007)).setCursor(1);
                                    break;
                                }
                                case 37: {
                                    openAction(21012, 1, screen);
                                    ((GridView) screen.getWidget(21007)).setCursor(3);
                                    break;
                                }
                                default:
                                    break;
                            }
                            // Title slot 2 shows moduleLabels[27 + mode]; while currentMode is
                            // still -1 that is moduleLabels[26].
                            screen.titleTexts[2] = GameText.moduleLabels[27 + currentMode];
                            return;
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * Switches page 21 to mode 1 with name in the receiver field. fillList leaves the list's size
     * and contentHeight as handleBackAction set them, whereas loadList would size them.
     */
    public final void setFriendFromText(String name, GameScreen screen) {
        ScrollList.zoomLevel = 0;
        handleBackAction(screen, true);
        currentMode = 1;
        screen.titleTexts[2] = GameText.moduleLabels[28];
        setupMode(1, screen);
        fillList(21003, petListNormal, screen);
        screen.setCurrentId(21001);
        ((TextField2) screen.getWidget(21001)).setText(name);
    }

    /**
     * Back key on page 21 closes the topmost open part in order: the icon grid 21011, then lists
     * 21012 and 21013 (focus to returnPageId), then 21014 (focus to the log). With none open it
     * closes the page, refreshes battle screen 24 if open, and reopens page 108 if it was open.
     */
    public final void handleCloseDetail(GameScreen screen) {
        if (screen.getWidget(21011).isLocked()) {
            screen.hideWidget(21011);
            screen.setCurrentId(21007);
            handleBackAction(screen, true);
            // contentHeight takes the log's height but is kept at 1 or more, matching what
            // handleBackAction and loadList use for an empty log.
            screen.contentHeight = ((ScrollList) screen.getWidget(21003)).getTotalHeight();
            if (screen.contentHeight == 0) {
                screen.contentHeight = 1;
            }
        } else {
            if (!screen.getWidget(21012).isLocked()) {
                if (!screen.getWidget(21013).isLocked()) {
                    if (screen.getWidget(21014).isLocked()) {
                        screen.hideWidget(21014);
                        screen.setCurrentId(21003);
                        return;
                    }
                    ScreenStack.getInstance().close(21);
                    BattleScreen battle = (BattleScreen) ScreenStack.getInstance().getScreen(24);
                    GameScreen duel = ScreenStack.getInstance().getScreen(108);
                    if (battle != null) {
                        battle.refresh();
                    }
                    if (duel != null) {
                        ScreenStack.getInstance().open(108, (byte) 3, new GameScreen(0, 0, 0, -1));
                        MenuScreen.getInstance().showPage(duel, (byte) 2);
                    }
                    return;
                }
            }
            screen.hideWidget(21012);
            screen.hideWidget(21013);
            screen.setCurrentId(returnPageId);
            handleBackAction(screen, true);
            screen.contentHeight = ((ScrollList) screen.getWidget(21003)).getTotalHeight();
            if (screen.contentHeight == 0) {
                screen.contentHeight = 1;
            }
        }
    }

    /**
     * Runs replaceMarker for the letters a, b, c, r and e in turn, so each marker letter followed
     * by a digit gains a '[': "a12 b3" becomes "[a12 [b3".
     */
    public final String decodeTemplate(String text) {
        String step1;
        String step2;
        String step3;
        String step4;
        String step5;
        return step5 = replaceMarker(step4 = replaceMarker(step3 = replaceMarker(step2 = replaceMarker(step1 = replaceMarker(text, "a"),
                "b"), "c"), "r"), "e");
    }

    // Puts a '[' before every marker letter that is followed by a digit and not already bracketed.
    private static String replaceMarker(String text, String marker) {
        StringBuffer buffer = UiUtil.appendString((StringBuffer) null, "");
        if (text != null && marker != null) {
            int indexOf;
            // The loop stops at the first occurrence that is already bracketed, ends the text or
            // is not followed by a digit. That occurrence and everything after it are copied
            // unchanged, so in "bx b3" the "b3" stays bare.
            for (; (indexOf = text.indexOf(marker)) != -1 && (indexOf <= 0 || text.charAt(indexOf - 1) != '[')
                    && indexOf < text.length() - 1 && MarkupText.isNumber(text.substring(indexOf + 1, indexOf + 2));
                    text = text.substring(indexOf + 2, text.length())) {
                buffer.append(text.substring(0, indexOf));
                buffer.append('[');
                buffer.append(text.substring(indexOf, indexOf + 2));
            }
            buffer.append(text.substring(0, text.length()));
            return buffer.toString();
        }
        // A null text or marker returns text unchanged.
        return text;
    }

    // Turns the [a, [b, [c, [r and [e markers into rich-text links for items, colors and pets.
    public final String expandTemplate(String insert, String text) {
        String done = "";
        // done collects finished text and text holds what is still to scan. The loop ends when
        // none of the five markers is left, because then all five positions are -1.
        while (true) {
            int itemPos = text.indexOf("[a");
            int colorPos = text.indexOf("[b");
            int carryPos = text.indexOf("[c");
            int rarePos = text.indexOf("[r");
            int petPos = text.indexOf("[e");
            if (itemPos == colorPos && carryPos == colorPos && rarePos == colorPos && petPos == colorPos) {
                return new StringBuffer().append(done).append(text).toString();
            }
            boolean oneDigit = false;
            boolean twoDigits = false;
            // [b is handled first whenever it comes before [a or there is no [a. Two digits are
            // preferred: "[b12x" becomes "#(12,0)x" and "[b7" becomes "#(7,0)". A [b with no digit
            // is moved into done as it is.
            if (colorPos != -1 && itemPos > colorPos || itemPos == -1 && itemPos < colorPos) {
                if (text.length() >= colorPos + 4) {
                    twoDigits = MarkupText.isNumber(text.substring(colorPos + 2, colorPos + 4));
                }
                if (!twoDigits && text.length() >= colorPos + 3) {
                    oneDigit = MarkupText.isNumber(text.substring(colorPos + 2, colorPos + 3));
                }
                if (twoDigits) {
                    StringBuffer buffer;
                    UiUtil.appendString(buffer = UiUtil.appendString((StringBuffer) null, text.substring(0, colorPos)), "#(");
                    UiUtil.appendString(buffer, text.substring(colorPos + 2, colorPos + 4));
                    UiUtil.appendString(buffer, ",0)");
                    UiUtil.appendString(buffer, text.substring(colorPos + 4, text.length()));
                    text = buffer.toString();
                    continue;
                }
                if (oneDigit) {
                    StringBuffer buffer;
                    UiUtil.appendString(buffer = UiUtil.appendString((StringBuffer) null, text.substring(0, colorPos)), "#(");
                    UiUtil.appendString(buffer, text.substring(colorPos + 2, colorPos + 3));
                    UiUtil.appendString(buffer, ",0)");
                    UiUtil.appendString(buffer, text.substring(colorPos + 3, text.length()));
                    text = buffer.toString();
                    continue;
                }
                // Moving the bare marker into done keeps it from being found again.
                done = new StringBuffer().append(done).append(text.substring(0, colorPos + 2)).toString();
                text = text.substring(colorPos + 2, text.length());
                continue;
            }
            // Taking [a, [c, [r and [e in that order, the first one that comes before [b is
            // handled, or the first present when there is no [b. For [a, [c and [r, the digits
            // plus 0, 80 or 140 give the tileX searched in GameState.places; for [e, the digits
            // index GameState.monsterList.
            int[] positions = {itemPos, carryPos, rarePos, petPos};
            int[] idOffsets = {0, 80, 140, 140};
            boolean[] petMarkers = {false, false, false, true};
            for (int marker = 0; marker < 4; marker++) {
                if (positions[marker] != -1 && colorPos > positions[marker] || colorPos == -1 && positions[marker] > colorPos) {
                    int position = positions[marker];
                    int offset = idOffsets[marker];
                    boolean pet = petMarkers[marker];
                    String head = done;
                    boolean twoDigitId = false;
                    boolean oneDigitId = false;
                    String[] parts = new String[2];
                    if (text.length() >= position + 4) {
                        twoDigitId = MarkupText.isNumber(text.substring(position + 2, position + 4));
                    }
                    if (!twoDigitId && text.length() >= position + 3) {
                        oneDigitId = MarkupText.isNumber(text.substring(position + 2, position + 3));
                    }
                    PhoneRecord item = null;
                    Unit unit = null;
                    int idLength = twoDigitId ? 2 : oneDigitId ? 1 : 0;
                    String rest;
                    if (!oneDigitId && !twoDigitId) {
                        head = new StringBuffer().append(head).append(text.substring(0, position + 2)).toString();
                        rest = text.substring(position + 2, text.length());
                    } else {
                        String digits = text.substring(position + 2, position + 2 + idLength);
                        if (!pet) {
                            // Example: "[c5" looks up the item with tileX 85, and "[r12" the one
                            // with tileX 152.
                            item = findRecordById(Integer.parseInt(digits) + offset);
                        } else {
                            if (GameState.monsterList.size() > Integer.parseInt(digits)) {
                                unit = (Monster) GameState.monsterList.elementAt(Integer.parseInt(digits));
                            }
                        }
                        StringBuffer buffer = UiUtil.appendString((StringBuffer) null, text.substring(0, position));
                        // A found item becomes "#(" + unsigned mapY + "," + mapX + ")" followed by
                        // its rank mark and label. A pet becomes "#(" + (attribute byte 7 + 100) +
                        // "," + int attribute 0 + ")*0" followed by its string attribute 3. With
                        // nothing found, the marker and digits are dropped.
                        if (item != null) {
                            UiUtil.appendString(buffer, "#(");
                            UiUtil.appendLong(buffer, PhoneRecord.toUnsigned(item.mapY));
                            UiUtil.appendString(buffer, ",");
                            UiUtil.appendLong(buffer, item.mapX);
                            UiUtil.appendString(buffer, ")");
                            UiUtil.appendString(buffer, UiUtil.getRankMark((long) item.mapY));
                            UiUtil.appendString(buffer, item.label);
                        } else if (unit != null) {
                            UiUtil.appendString(buffer, "#(");
                            UiUtil.appendLong(buffer, unit.getAttrByte(7) + 100);
                            UiUtil.appendString(buffer, ",");
                            UiUtil.appendLong(buffer, unit.getAttrInt(0));
                            UiUtil.appendString(buffer, ")");
                            UiUtil.appendString(buffer, "*0");
                            UiUtil.appendString(buffer, unit.getAttrString(3));
                        }
                        // insert is the colour prefix that submitInput passes, repeated after each
                        // link.
                        UiUtil.appendString(buffer, insert);
                        UiUtil.appendString(buffer, text.substring(position + 2 + idLength, text.length()));
                        rest = buffer.toString();
                    }
                    // The expansion stays in text and is scanned again; done grows only for a
                    // marker without digits.
                    parts[0] = rest;
                    parts[1] = head;
                    text = parts[0];
                    done = parts[1];
                    break;
                }
            }
        }
    }

    /**
     * Exact, case-sensitive match against nameList.
     */
    public final boolean isInList(String name) {
        for (int index = 0; index < nameList.size(); index++) {
            if (((String) nameList.elementAt(index)).equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adding does not check for duplicates, and removing drops only the first equal name.
     */
    private void setFriend(String name, boolean add) {
        if (add) {
            nameList.addElement(name);
            return;
        }
        for (int index = 0; index < nameList.size(); index++) {
            if (((String) nameList.elementAt(index)).equals(name)) {
                nameList.removeElementAt(index);
                return;
            }
        }
    }

    /**
     * Returns the first record in GameState.places whose tileX equals slot, or null.
     */
    private static PhoneRecord findRecordById(int slot) {
        int size = GameState.places.size();
        for (int index = 0; index < size; index++) {
            PhoneRecord record;
            if ((record = (PhoneRecord) GameState.places.elementAt(index)).tileX == slot) {
                return record;
            }
        }
        return null;
    }

    /**
     * A name already present is left where it is. A new name goes to the front, and once the list
     * reaches ten the last one is dropped, so it holds at most nine: nine names plus a new one
     * make ten, and the oldest is removed.
     */
    public static void addRecentEntry(int limit, String name, Vector entries) {
        int size = entries.size();
        for (int index = 0; index < size; index++) {
            String entry;
            if ((entry = (String) entries.elementAt(index)).equals(name)) {
                return;
            }
        }
        if (size > 0) {
            entries.insertElementAt(name, 0);
        } else {
            entries.addElement(name);
        }
        if (10 <= entries.size()) {
            entries.removeElementAt(entries.size() - 1);
        }
    }

    /**
     * Sends the message typed on chat page 21, private page 22 or main page 20, checked in that
     * order. Each source gives a receiver (firstField) and a message (content): page 21 its two
     * input fields, page 22 pendingTitle and field 22001 (which is cleared), and page 20 the map
     * label and field 20014.
     */
    public final void submitInput() {
        StringBuffer buffer = null;
        String target = "";
        GameScreen chatScreen = ScreenStack.getInstance().getScreen(21);
        GameScreen privateScreen = ScreenStack.getInstance().getScreen(22);
        GameScreen mainScreen = ScreenStack.getInstance().getScreen(20);
        String firstField = "";
        String content = "";
        if (chatScreen != null) {
            firstField = ((TextField2) chatScreen.getWidget(21001)).takeText().toString();
            content = ((TextField2) chatScreen.getWidget(21010)).takeText().toString();
        } else if (privateScreen != null) {
            // On page 22 the receiver is the thread's sender, also remembered as
            // lastPrivateTarget.
            lastPrivateTarget = firstField = pendingTitle;
            content = ((TextField2) privateScreen.getWidget(22001)).takeText().toString();
            ((TextField2) privateScreen.getWidget(22001)).setText("");
        } else if (mainScreen != null) {
            firstField = GameState.map.getLabel();
            content = ((TextField2) mainScreen.getWidget(20014)).takeText().toString();
        }
        switch (currentMode) {
            case 0:
            case 2:
            case 3:
            // Public modes type the message into 21001, so it replaces content and the field is
            // emptied; these modes need page 21 to be open.
            case 4: {
                content = firstField;
                ((TextField2) chatScreen.getWidget(21001)).setText("");
                break;
            }
            case 1: {
                String receiver = firstField;
                // A private line needs a receiver, or messages[261] shows.
                if (firstField.equals("")) {
                    ScreenStack.getInstance().showMessage("", GameText.messages[261], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
                    return;
                }
                if (receiver.equals("SYSYTEM")) {
                    return;
                }
                lastPrivateTarget = receiver;
            }
            // Mode 1 falls through, so both private modes clear 21010 and record the receiver in
            // historyList.
            case 5:
                if (chatScreen != null) {
                    ((TextField2) chatScreen.getWidget(21010)).setText("");
                }
                target = firstField;
                if (currentMode == 5) {
                    lastSelectedName = target;
                }
                addRecentEntry(10, target, historyList);
                break;
            default:
                break;
        }
        // An empty message shows messages[262] and sends nothing.
        if (content.equals("")) {
            ScreenStack.getInstance().showMessage("", GameText.messages[262], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
            return;
        }
        // Mode 0 lets one line through per 60 seconds, and a blocked line shows messages[263].
        // lastRefreshTime starts at 0, so the first line always passes.
        if (System.currentTimeMillis() - lastRefreshTime > 60000L && currentMode == 0) {
            lastRefreshTime = System.currentTimeMillis();
        } else if (currentMode == 0) {
            ScreenStack.getInstance().showMessage("", GameText.messages[263], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
            return;
        }
        String colorPrefix = "";
        // Lines not starting with "/" get the colour prefix "*" + selectedIndex: with row 3
        // picked, "hi b2" becomes "*3hi [b2" and then "*3hi #(2,0)". Lines starting with "/" go
        // out without a prefix.
        if (!content.equals("") && !content.substring(0, 1).equals("/")) {
            UiUtil.appendLong(buffer = UiUtil.appendString((StringBuffer) null, "*"), selectedIndex);
            colorPrefix = buffer.toString();
        }
        String body = expandTemplate(colorPrefix, decodeTemplate(UiUtil.appendString(buffer, content).toString()));
        StringBuffer localLine;
        // The stored line carries the header "id|receiver+" (withHeader true); the copy for the
        // game log is built without it.
        UiUtil.appendString(localLine = UiUtil.appendString((StringBuffer) null,
                buildPrefix(currentMode, GameState.player.getOwnerId(), GameState.player.getLabel(), target, true, true)), body);
        addRecord(currentMode, localLine.toString(), pendingTitle);
        StringBuffer battleLine;
        UiUtil.appendString(battleLine = UiUtil.appendString((StringBuffer) null,
                buildPrefix(currentMode, GameState.player.getOwnerId(), GameState.player.getLabel(), target, true, false)), body);
        work.main.GameScreen.getInstance().appendLog(battleLine.toString(), false);
        int channel;
        // Mode to channel code: 0 is 2021, 1 is 2001, 2 is 2000, 3 is 2004, 4 is 2003 and 5 is
        // 2009, the same codes isPermitted and addRecord accept.
        switch (currentMode) {
            case 0:
                channel = 2021;
                break;
            case 1:
                channel = 2001;
                break;
            case 2:
                channel = 2000;
                break;
            case 3:
                channel = 2004;
                break;
            case 4:
                channel = 2003;
                break;
            case 5:
                channel = 2009;
                break;
            default:
                channel = 0;
                break;
        }
        PacketDispatcher.sendChat(channel, body, target, GameState.player.getLabel());
    }

    /**
     * Builds the head of a chat line: "*3*(" + a channel tag + ")", then, with withHeader,
     * "playerId|name+", then the direction text. The tag is a fixed text for mode 6, the speaker
     * itself when it is the fixed literal name tested here, and emoteLabels[mode + 20] otherwise.
     * Example, mode 1 outgoing to "Bo" with header and id 42: "*3*(" + emoteLabels[21] + ")42|Bo+"
     * + messages[81] + messages[83] + "Bo" + messages[82].
     */
    public static String buildPrefix(int mode, int playerId, String speaker, String receiver, boolean outgoing, boolean withHeader) {
        StringBuffer buffer = UiUtil.appendString((StringBuffer) null, "*3*(");
        if (mode == 6) {
            UiUtil.appendString(buffer, "[\u5e2e\u52a9]");
        } else if (speaker.equals("\u7cfb\u7edf")) {
            UiUtil.appendString(buffer, "\u7cfb\u7edf");
        } else {
            UiUtil.appendString(buffer, GameText.emoteLabels[mode + 20]);
        }
        UiUtil.appendString(buffer, ")");
        // The header names the receiver on outgoing lines and the speaker on incoming ones.
        if (withHeader) {
            UiUtil.appendLong(buffer, playerId);
            UiUtil.appendString(buffer, "|");
            if (outgoing) {
                UiUtil.appendString(buffer, receiver);
            } else {
                UiUtil.appendString(buffer, speaker);
            }
            UiUtil.appendString(buffer, "+");
        }
        if (outgoing) {
            UiUtil.appendString(buffer, GameText.messages[81]);
            if (mode == 1) {
                UiUtil.appendString(buffer, GameText.messages[83]);
                UiUtil.appendString(buffer, receiver);
            } else if (mode == 5) {
                UiUtil.appendString(buffer, GameText.messages[83]);
                if (receiver.equals("")) {
                    UiUtil.appendString(buffer, GameText.messages[85]);
                } else {
                    UiUtil.appendString(buffer, receiver);
                }
            }
            UiUtil.appendString(buffer, GameText.messages[82]);
        } else {
            // Incoming mode 6 lines and lines from the fixed name end with the separator right
            // after the tag, without the speaker.
            if (mode == 6 || speaker.equals("\u7cfb\u7edf")) {
                UiUtil.appendString(buffer, "\uff1a");
                return buffer.toString();
            }
            UiUtil.appendString(buffer, speaker);
            if (mode == 1) {
                UiUtil.appendString(buffer, GameText.messages[83]);
                UiUtil.appendString(buffer, GameText.messages[84]);
            } else if (mode == 5) {
                UiUtil.appendString(buffer, GameText.messages[83]);
                if (receiver.equals("")) {
                    UiUtil.appendString(buffer, GameText.messages[85]);
                } else {
                    UiUtil.appendString(buffer, receiver);
                }
            }
            // The speaker moduleLabels[169] ends with the separator instead of messages[82].
            if (speaker.equals(GameText.moduleLabels[169])) {
                UiUtil.appendString(buffer, "\uff1a");
            } else {
                UiUtil.appendString(buffer, GameText.messages[82]);
            }
        }
        return buffer.toString();
    }

    /**
     * Switches the chat mode from a tab or runs an entry of the second row. With channel -1 the
     * focused row decides: row 21006 holds modes 0 to 4 (tabs), and row 21007 holds mode 5 at 0,
     * the channel list at 1, the icon grid at 2, the colour list at 3 and a message at 4. A given
     * channel (refreshAll passes currentMode) counts as a tab while currentMode is below 5, and as
     * entry 0 of 21007 otherwise.
     */
    private void switchChannel(int channel, GameScreen screen) {
        int selected = -1;
        int fromTabs = 0;
        if (channel != -1) {
            selected = channel;
            if (currentMode < 5) {
                fromTabs = 1;
            } else {
                selected = 0;
            }
        } else {
            if (screen.getWidget(21006).isFocused()) {
                selected = ((GridView) screen.getWidget(21006)).getCursor();
                fromTabs = 1;
            } else {
                if (screen.getWidget(21007).isFocused()) {
                    selected = ((GridView) screen.getWidget(21007)).getCursor();
                }
            }
        }
        // The message text is read from the field the current mode uses and carried into the new
        // mode's message field.
        String text;
        if (currentMode != 1 && currentMode != 5) {
            text = ((TextField2) screen.getWidget(21001)).takeText().toString();
        } else {
            text = ((TextField2) screen.getWidget(21010)).takeText().toString();
        }
        // Switching tabs or picking mode 5 clears the marked log text and both fields before they
        // are refilled.
        if (selected == 0 || fromTabs != 0) {
            MarkupText.select(0);
            ((TextField2) screen.getWidget(21001)).setText("");
            ((TextField2) screen.getWidget(21010)).setText("");
        }
        switch (selected) {
            case 0:
                // Entry 0 of 21007 restores the last mode 5 receiver into 21001.
                if (fromTabs != 0) {
                    ((TextField2) screen.getWidget(21001)).setText(text);
                    currentMode = 0;
                    setupMode(2, screen);
                    loadList(21003, petListZero, screen);
                } else {
                    ((TextField2) screen.getWidget(21001)).setText(lastSelectedName);
                    ((TextField2) screen.getWidget(21010)).setText(text);
                    currentMode = 5;
                    setupMode(1, screen);
                    loadList(21003, petListFive, screen);
                }
                screen.titleTexts[2] = GameText.moduleLabels[27 + currentMode];
                return;
            // Entry 1 also restores the last private receiver. From the tabs it enters mode 1;
            // from 21007 it opens the channel list.
            case 1: {
                ((TextField2) screen.getWidget(21001)).setText(lastPrivateTarget);
                ((TextField2) screen.getWidget(21010)).setText(text);
                if (fromTabs != 0) {
                    currentMode = 1;
                    setupMode(1, screen);
                    loadList(21003, petListNormal, screen);
                } else {
                    returnPageId = 21007;
                    openAction(21013, 2, screen);
                }
                screen.titleTexts[2] = GameText.moduleLabels[27 + currentMode];
                return;
            }
            case 2: {
                if (fromTabs != 0) {
                    ((TextField2) screen.getWidget(21001)).setText(text);
                    currentMode = 2;
                    setupMode(2, screen);
                    loadList(21003, petListTwo, screen);
                    screen.titleTexts[2] = GameText.moduleLabels[27 + currentMode];
                    return;
                }
                hideAll(21011, screen);
                return;
            }
            case 3: {
                if (fromTabs != 0) {
                    ((TextField2) screen.getWidget(21001)).setText(text);
                    currentMode = 3;
                    setupMode(2, screen);
                    loadList(21003, petListThree, screen);
                    screen.titleTexts[2] = GameText.moduleLabels[27 + currentMode];
                    ((TextField2) screen.getWidget(21001)).setText(text);
                    return;
                }
                openAction(21012, 1, screen);
                return;
            }
            case 4: {
                if (fromTabs != 0) {
                    ((TextField2) screen.getWidget(21001)).setText(text);
                    currentMode = 4;
                    setupMode(2, screen);
                    loadList(21003, petListFour, screen);
                    screen.titleTexts[2] = GameText.moduleLabels[27 + currentMode];
                    return;
                }
                ScreenStack.getInstance().showMessage("", GameText.messages[399], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Moves the arrow marker to the cursor row of the open pop-up list after an arrow key. On page
     * 21 the list is 21012, or 21013 when 21012 is not focused; on page 22 it is 22013 when
     * focused, else 22012. Lists 21013 and 22013 have three cells per row and the others two. The
     * first cell of the row whose start is under the cursor gets the marker, and the first cells
     * of all other rows are cleared.
     */
    public static void handleDialogReturn(boolean inChat, GameScreen screen) {
        int listId = 21012;
        if (inChat && !screen.getWidget(21012).isFocused()) {
            listId = 21013;
        }
        int textId = 21003;
        if (!inChat) {
            textId = 22003;
            if (screen.getWidget(22013).isFocused()) {
                listId = 22013;
            } else {
                listId = 22012;
            }
        }
        int cursor = ((GridView) screen.getWidget(listId)).getCursor();
        LabelItem marker;
        (marker = new LabelItem("", 0, 0)).styleFlags = 0;
        Sprite arrow = new Sprite(5590000);
        int cellCount = ((GridView) screen.getWidget(listId)).getCellCount();
        int rows;
        int columns;
        if (listId != 21013) {
            if (listId != 22013) {
                rows = cellCount / 2;
                columns = 2;
            } else {
                rows = cellCount / 3;
                columns = 3;
            }
        } else {
            rows = cellCount / 3;
            columns = 3;
        }
        for (int row = 0; row < rows; row++) {
            marker.setIcon(arrow);
            if (cursor == columns * row) {
                ((GridView) screen.getWidget(listId)).setCell(marker, columns * row);
            } else {
                ((GridView) screen.getWidget(listId)).setCell(null, columns * row);
            }
        }
        // contentHeight grows to cover the lower of the list bottom less 15 and the log bottom
        // less 18; it never shrinks here.
        int listBottom = screen.getWidget(listId).posY + screen.getWidget(listId).height - 15;
        int textBottom = screen.getWidget(textId).posY + screen.getWidget(textId).height - 18;
        if (listBottom > textBottom) {
            textBottom = listBottom;
        }
        if (screen.contentHeight < textBottom) {
            screen.contentHeight = textBottom;
        }
    }

    /**
     * Fills and shows a pop-up list: kind 0 holds names, kind 1 colours, kind 2 the channel list
     * with its on/off states. Kinds 0 and 1 use two cells per row (marker, label) and kind 2 uses
     * three (marker, name, state).
     */
    private void openAction(int listId, int kind, GameScreen screen) {
        ((GridView) screen.getWidget(listId)).clearCells();
        screen.showWidget(listId, true);
        switch (kind) {
            case 0: {
                // A name list returns focus to the receiver field and sets bit 2, so the pick is
                // read as a name.
                returnPageId = 21001;
                modeFlags = 2;
                // Page 21 lists an extra first row that opens a text form, and 22012 has none.
                // Example: three history names give four rows and eight cells on page 21, but
                // three rows on 22012.
                int entryCount = historyList.size() + 1;
                if (22012 == listId) {
                    entryCount--;
                }
                int rowCount = entryCount;
                // Mode 5 lists only friends whose flag value at index 2 is 1. Their names are
                // collected in stringHistory in row order, so the picked row can be mapped back to
                // a name.
                if (currentMode == 5) {
                    entryCount = GameState.friends.size() + 1;
                    int size = GameState.friends.size();
                    int online = 0;
                    for (int index = 0; index < size; index++) {
                        Value[] friend;
                        if (((ByteValue) (friend = (Value[]) GameState.friends.elementAt(index))[2]).value == 1) {
                            online++;
                        }
                    }
                    rowCount = online + 1;
                    if (stringHistory == null) {
                        stringHistory = new Vector<>(2);
                    } else {
                        stringHistory.removeAllElements();
                    }
                }
                ((GridView) screen.getWidget(listId)).setTotalWidth(rowCount << 1);
                ((GridView) screen.getWidget(listId)).resetCursor();
                // setTotalWidth took the cell count, two per row.
                int cursor = ((GridView) screen.getWidget(listId)).getCursor();
                int row = 0;
                for (int index = 0; index < entryCount; index++) {
                    // row counts shown rows while index counts entries, so the marker lands on the
                    // row under the cursor; row advances only when a label was placed.
                    if (cursor == row * 2) {
                        LabelItem marker;
                        (marker = new LabelItem("", 0, 0)).styleFlags = 0;
                        marker.setIcon(new Sprite(5590000));
                        ((GridView) screen.getWidget(listId)).setCell(marker, row * 2);
                    }
                    Widget label;
                    build: {
                        if (index == 0) {
                            if (22012 != listId) {
                                (label = new LabelItem(GameText.messages[115], 75, 18, 0, 0)).styleFlags = 0;
                                label.color = 16777215;
                                break build;
                            }
                        }
                        String name;
                        if (currentMode == 5) {
                            Value[] friend;
                            if (((ByteValue) (friend = (Value[]) GameState.friends.elementAt(index - 1))[2]).value != 1) {
                                // Friends not online take no row.
                                continue;
                            }
                            name = friend[1].toString();
                            stringHistory.addElement(name);
                        } else {
                            int historyIndex = row - 1;
                            if (22012 == listId) {
                                historyIndex = row;
                            }
                            name = (String) historyList.elementAt(historyIndex);
                        }
                        (label = new LabelItem(name, 75, 18, 0, 0)).styleFlags = 0;
                        label.color = 16777215;
                    }
                    ((GridView) screen.getWidget(listId)).setCell(label, row * 2 + 1);
                    row++;
                }
                return;
            }
            case 1: {
                // A colour list of ten rows, row n from emoteLabels[10 + n] drawn in
                // colorPalette[n]. Clearing bit 2 makes the pick a colour index.
                modeFlags &= ~2;
                returnPageId = 21007;
                ((GridView) screen.getWidget(listId)).setCursor(0);
                ((GridView) screen.getWidget(listId)).setTotalWidth(20);
                int cursor = ((GridView) screen.getWidget(listId)).getCursor();
                for (int index = 0; index < 10; index++) {
                    if (cursor == index * 2) {
                        LabelItem marker;
                        (marker = new LabelItem("", 0, 0)).styleFlags = 0;
                        marker.setIcon(new Sprite(5590000));
                        ((GridView) screen.getWidget(listId)).setCell(marker, index * 2);
                    }
                    Widget label;
                    (label = new LabelItem(GameText.emoteLabels[index + 10], 75, 18, 0, 0)).styleFlags = 0;
                    label.color = GameText.colorPalette[index];
                    ((GridView) screen.getWidget(listId)).setCell(label, index * 2 + 1);
                }
                return;
            }
            case 2: {
                // The channel list replaces any open name or colour list.
                screen.hideWidget(21012);
                screen.showWidget(listId, false);
                screen.setCurrentId(listId);
                ((GridView) screen.getWidget(listId)).clearCells();
                ((GridView) screen.getWidget(listId)).setTotalWidth(18);
                // Six rows of three cells each: marker, "[" + moduleLabels[27 + c] + "]", and a
                // state label messages[74 + digit]. Digit 1 is drawn in colorPalette[2] and 0 in
                // colorPalette[3]. An unreadable digit counts as 0, and a missing record shows
                // messages[74] on every row.
                int row = ((GridView) screen.getWidget(listId)).getCursor() / 3;
                String saved = PhoneRecord.readRecordString("PET_OL_Login", 2);
                for (int channel = 0; channel < 6; channel++) {
                    if (row == channel) {
                        LabelItem marker = new LabelItem("", 0, 0);
                        marker.setIcon(new Sprite(5590000));
                        ((GridView) screen.getWidget(listId)).setCell(marker, channel * 3);
                    }
                    StringBuffer title = UiUtil.appendString(UiUtil.appendString(UiUtil.appendString((StringBuffer) null, "["),
                            GameText.moduleLabels[channel + 27]), "]");
                    Widget nameLabel;
                    (nameLabel = new LabelItem(title.toString(), 75, 18, 0, 0)).styleFlags = 0;
                    nameLabel.color = GameText.colorPalette[9];
                    ((GridView) screen.getWidget(listId)).setCell(nameLabel, channel * 3 + 1);
                    Widget stateLabel;
                    if (saved != null) {
                        int digit = 0;
                        try {
                            digit = Integer.parseInt(saved.substring(channel, channel + 1));
                        } catch (Exception e) {
                        }
                        (stateLabel = new LabelItem(GameText.messages[digit + 74], 30, 18, 0, 0)).styleFlags = 0;
                        if (digit == 1) {
                            stateLabel.color = GameText.colorPalette[2];
                        } else {
                            stateLabel.color = GameText.colorPalette[3];
                        }
                    } else {
                        (stateLabel = new LabelItem(GameText.messages[74], 30, 18, 0, 0)).styleFlags = 0;
                        stateLabel.color = GameText.colorPalette[3];
                    }
                    ((GridView) screen.getWidget(listId)).setCell(stateLabel, channel * 3 + 2);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * True when the channel, given as a mode index or a server code, is switched on. 2022 always
     * is, and 2026 shares mode 1's bit.
     */
    public final boolean isPermitted(int channel) {
        if (channel == 2022) {
            return true;
        }
        // Loads the bits from the record while they are 0. A missing record, or a digit that is
        // not a number, counts as on. If every channel is off, the bits stay 0 and the record is
        // read again on the next call.
        if (permissionBits == 0) {
            String saved = PhoneRecord.readRecordString("PET_OL_Login", 2);
            int bit = 1;
            for (int index = 0; index < 6; index++) {
                bit <<= 1;
                if (saved != null) {
                    int digit = 0;
                    try {
                        digit = Integer.parseInt(saved.substring(index, index + 1));
                    } catch (Exception e) {
                        permissionBits |= bit;
                    }
                    if (digit == 0) {
                        permissionBits |= bit;
                    } else {
                        permissionBits &= ~bit;
                    }
                } else {
                    permissionBits |= bit;
                }
            }
        }
        // Each case tests bit 2 << mode: mode 0 and 2021 test 0x2, and mode 5 and 2009 test 0x40.
        switch (channel) {
            case 0:
            case 2021:
                if ((permissionBits & 2) != 0) {
                    return true;
                }
                break;
            case 1:
            case 2001:
            case 2026:
                if ((permissionBits & 4) != 0) {
                    return true;
                }
                break;
            case 2:
            case 2000:
                if ((permissionBits & 8) != 0) {
                    return true;
                }
                break;
            case 3:
            case 2004:
                if ((permissionBits & 0x10) != 0) {
                    return true;
                }
                break;
            case 4:
            case 2003:
                if ((permissionBits & 0x20) != 0) {
                    return true;
                }
                break;
            case 5:
            case 2009:
                if ((permissionBits & 0x40) != 0) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Loads the channel states and reports each of the six to the server through setPermission,
     * one message each. Without a record nothing is sent and the bits stay as they are. Digits
     * that are not numbers count as on, and any other failure is swallowed.
     */
    public final void loadPermissionBits() {
        try {
            String saved;
            if ((saved = PhoneRecord.readRecordString("PET_OL_Login", 2)) == null) {
                return;
            }
            int bit = 1;
            for (int index = 0; index < 6; index++) {
                bit <<= 1;
                int digit = 0;
                try {
                    digit = Integer.parseInt(saved.substring(index, index + 1));
                } catch (Exception e) {
                }
                if (digit == 0) {
                    permissionBits |= bit;
                    setPermission(index, true);
                } else {
                    permissionBits &= ~bit;
                    setPermission(index, false);
                }
            }
        } catch (Exception e) {
        }
    }

    // Tells the server whether a chat channel is switched on.
    public static void setPermission(int channel, boolean enabled) {
        // Index 0 to 5 are the chat modes and 6 is channel 2022, set from the settings page; a
        // larger index throws. The message is 1528 with the byte 1, the channel code and 1 or 0,
        // sent on the secondary connection.
        short[] channels = {2021, 2001, 2000, 2004, 2003, 2009, 2022};
        Value[] values;
        (values = new Value[2])[0] = new ShortValue(channels[channel]);
        values[1] = new ByteValue((byte) (enabled ? 1 : 0));
        Network.getInstance();
        ByteValue header = new ByteValue((byte) 1);
        PacketWriter writer;
        (writer = new PacketWriter()).setCommand(1528);
        writer.add(header);
        for (int index = 0; index < values.length; index++) {
            writer.add(values[index]);
        }
        PacketDispatcher.connection.sendToSecondary(writer.toBytes());
    }

    /**
     * Clears grid listId, shows and focuses it with the cursor at 0, and fills its 25 cells with
     * frames 0 to 24 of sprite 5521515. This is the icon grid whose pick appends "b" plus the cell
     * number.
     */
    private static void hideAll(int listId, GameScreen screen) {
        ((GridView) screen.getWidget(listId)).clearCells();
        ((GridView) screen.getWidget(listId)).setCursor(0);
        screen.showWidget(listId, false);
        screen.setCurrentId(listId);
        for (int index = 0; index < 25; index++) {
            LabelItem icon = new LabelItem("", 0, 0);
            icon.setIcon(new Sprite(5521515, index));
            ((GridView) screen.getWidget(listId)).setCell(icon, index);
        }
    }

    /**
     * Layout 1 (modes 1 and 5) loads text set 12 of page 21 and stretches 21001 to the left edge
     * of 21009. Layout 2 loads set 13 and stretches it to 21002. Any other value does nothing.
     */
    private static void setupMode(int layout, GameScreen screen) {
        if (layout == 1) {
            CacheManager.getInstance().loadTexts(screen, 21, 12);
            Widget input = screen.getWidget(21001);
            short right = screen.getWidget(21009).posX;
            input.setSize(right - screen.getWidget(21001).posX, 0);
            return;
        }
        if (layout == 2) {
            CacheManager.getInstance().loadTexts(screen, 21, 13);
            Widget input = screen.getWidget(21001);
            short right = screen.getWidget(21002).posX;
            input.setSize(right - screen.getWidget(21001).posX, 0);
        }
    }

    /**
     * Writes emoteLabels[0..4] into tab row 21006 and [5..9] into row 21007, five cells each, then
     * reselects the current mode so the fields, list and title match it.
     */
    public final void refreshAll(GameScreen screen) {
        ((GridView) screen.getWidget(21006)).clearCells();
        ((GridView) screen.getWidget(21007)).clearCells();
        for (int index = 0; index < 10; index++) {
            int gridId;
            if (index < 5) {
                gridId = 21006;
            } else {
                gridId = 21007;
            }
            int cell = index < 5 ? index : index - 5;
            Widget label;
            (label = new LabelItem(GameText.emoteLabels[index], 30, 20, 0, 0)).styleFlags = 0;
            label.color = GameText.colorPalette[0];
            ((GridView) screen.getWidget(gridId)).setCell(label, cell);
        }
        switchChannel(currentMode, screen);
    }

    /**
     * Fills the list newest first: lines holds the oldest line at index 0, so the last element
     * becomes item 0. MarkupText.reset drops the marked text of the old content.
     */
    private static void fillList(int listId, Vector lines, GameScreen screen) {
        int size = lines.size();
        ScrollList list;
        (list = (ScrollList) screen.getWidget(listId)).clear();
        MarkupText.reset();
        for (int index = size - 1; index >= 0; index--) {
            list.addItem((String) lines.elementAt(index), true);
        }
    }

    /**
     * Stores a chat line under channel, given as a mode index or a server code. Every line is
     * first copied into petListTwo, the mode 2 list of all lines, and each list keeps at most 50
     * lines by dropping its oldest. A mode 1 line from the sender open on page 22 also goes to
     * recentList.
     */
    public final void addRecord(int channel, String line, String sender) {
        Vector target = null;
        GameScreen chatScreen = ScreenStack.getInstance().getScreen(21);
        GameScreen privateScreen = ScreenStack.getInstance().getScreen(22);
        if (petListTwo.size() >= 50) {
            petListTwo.removeElementAt(0);
        }
        petListTwo.addElement(line);
        switch (channel) {
            case 0:
            case 2021:
                if (petListZero.size() >= 50) {
                    petListZero.removeElementAt(0);
                }
                petListZero.addElement(line);
                target = petListZero;
                break;
            case 1:
            case 2001:
                if (petListNormal.size() >= 50) {
                    petListNormal.removeElementAt(0);
                }
                petListNormal.addElement(line);
                target = petListNormal;
                // recentList is capped only while page 22 is open.
                if (privateScreen != null && recentList.size() >= 50) {
                    recentList.removeElementAt(0);
                }
                if (privateScreen != null && sender.equals(pendingTitle)) {
                    recentList.addElement(line);
                    target = recentList;
                }
                break;
            case 2:
            case 2000:
                target = petListTwo;
                break;
            case 3:
            case 2004:
                if (petListThree.size() >= 50) {
                    petListThree.removeElementAt(0);
                }
                petListThree.addElement(line);
                target = petListThree;
                break;
            case 4:
            case 2003:
                if (petListFour.size() >= 50) {
                    petListFour.removeElementAt(0);
                }
                petListFour.addElement(line);
                target = petListFour;
                break;
            case 5:
            case 2009:
                if (petListFive.size() >= 50) {
                    petListFive.removeElementAt(0);
                }
                petListFive.addElement(line);
                target = petListFive;
                break;
            default:
                break;
        }
        // In mode 2 the page always shows the all-lines list.
        if (currentMode == 2) {
            target = petListTwo;
        }
        // Page 21 appends the line live in mode 2, or when currentMode equals channel as passed; a
        // mode index can match, but a server code never equals a mode. Otherwise page 22 appends
        // it when it shows this sender and the mode matches.
        if (chatScreen != null && target != null && (currentMode == 2 || currentMode == 2000 || currentMode == channel)) {
            appendLine(21003, line, chatScreen);
            return;
        }
        if (privateScreen != null && target != null && currentMode == channel && sender.equals(pendingTitle)) {
            appendLine(22003, line, privateScreen);
        }
    }

    /**
     * Fills the list and sizes it to its content, using 1 for an empty list so its height is never
     * 0; contentHeight then ends at the list's bottom edge.
     */
    public final void loadList(int listId, Vector lines, GameScreen screen) {
        fillList(listId, lines, screen);
        int height;
        if ((height = ((ScrollList) screen.getWidget(listId)).getTotalHeight()) == 0) {
            height = 1;
        }
        screen.getWidget(listId).setSize(0, height);
        screen.contentHeight = screen.getWidget(listId).posY + screen.getWidget(listId).height;
    }

    /**
     * Adds one line and resizes the list and page the same way as loadList.
     */
    private static void appendLine(int listId, String line, GameScreen screen) {
        ScrollList list;
        (list = (ScrollList) screen.getWidget(listId)).addItem(line, true);
        int height;
        if ((height = ((ScrollList) screen.getWidget(listId)).getTotalHeight()) == 0) {
            height = 1;
        }
        screen.getWidget(listId).setSize(0, height);
        screen.contentHeight = screen.getWidget(listId).posY + screen.getWidget(listId).height;
    }

    /**
     * Fills list 20016 of the main page with the newest limit lines, newest first: with 30 lines
     * and limit 5 it shows elements 29 down to 25. contentHeight ends 20 above the list's bottom
     * edge.
     */
    public static void addAndScroll(int listId, int limit, Vector lines, GameScreen screen) {
        int count = lines.size() > limit ? limit : lines.size();
        ((ScrollList) screen.getWidget(20016)).clear();
        MarkupText.reset();
        for (int index = 0; index < count; index++) {
            String line = (String) lines.elementAt(lines.size() - 1 - index);
            ((ScrollList) screen.getWidget(20016)).addItem(line, true);
        }
        int height;
        if ((height = ((ScrollList) screen.getWidget(20016)).getTotalHeight()) == 0) {
            height = 1;
        }
        screen.getWidget(20016).setSize(0, height);
        screen.contentHeight = screen.getWidget(20016).posY + screen.getWidget(20016).height - 20;
    }

    /**
     * Resets scrolling of screen. It clears the saved height of its page in Widget.pageHeights
     * (for pages 1 and up that fit the table) and sets scrollPos and scrollRatio to 0. With
     * resetHeight it also sets contentHeight to 1, for the caller to set the real height
     * afterwards. A null screen is ignored.
     */
    public static void handleBackAction(GameScreen screen, boolean resetHeight) {
        if (screen == null) {
            return;
        }
        if (Widget.pageHeights.length > screen.code / 1000 && screen.code / 1000 > 0) {
            Widget.pageHeights[screen.code / 1000] = 0;
        }
        screen.scrollPos = 0;
        screen.scrollRatio = 0;
        if (resetHeight) {
            screen.contentHeight = 1;
        }
    }

    /**
     * Select key on private page 22, sorted by the focused widget: 22006 is the menu row, 22001
     * the message field, 22002 the send button, 22013 the unread list, 22011 the icon grid, 22012
     * the name or colour list, 22003 the log and 22014 an action list.
     */
    public final void handleCommand(GameScreen screen) {
        if (screen.getWidget(22006).isFocused()) {
            showChoices(screen);
            return;
        }
        if (screen.getWidget(22001).isFocused()) {
            String title = GameText.messages[375];
            TextInputForm.show(title, 80, 0, ((TextField2) screen.getWidget(22001)).takeText().toString(), screen);
            return;
        }
        if (screen.getWidget(22002).isFocused()) {
            // Page 22 always sends as a private line.
            currentMode = 1;
            submitInput();
            return;
        }
        if (screen.getWidget(22013).isFocused()) {
            // Three cells per row; the name is the label in cell row * 3 + 1.
            int row = ((GridView) screen.getWidget(22013)).getCursor() / 3;
            selectName(((LabelItem) ((GridView) screen.getWidget(22013)).getCell(row * 3 + 1)).getText(), screen);
            return;
        }
        if (screen.getWidget(22011).isFocused()) {
            // Works like the icon grid of page 21: cursor 4 appends "b4" to the message.
            int cursor = ((GridView) screen.getWidget(22011)).getCursor();
            StringBuffer buffer;
            UiUtil.appendString(buffer = UiUtil.appendString((StringBuffer) null,
                    ((TextField2) screen.getWidget(22001)).takeText().toString()), "b");
            UiUtil.appendLong(buffer, cursor);
            ((TextField2) screen.getWidget(22001)).setText(buffer.toString());
            screen.hideWidget(22011);
            screen.setCurrentId(22006);
            handleBackAction(screen, true);
            screen.contentHeight = ((ScrollList) screen.getWidget(22003)).getTotalHeight();
            if (screen.contentHeight == 0) {
                screen.contentHeight = 1;
            }
            return;
        }
        if (screen.getWidget(22012).isFocused()) {
            handleBackAction(screen, true);
            if ((modeFlags & 2) != 0) {
                int row = ((GridView) screen.getWidget(22012)).getCursor() / 2;
                // This list has no text-form row, so row n is historyList element n. pendingTitle
                // is set before selectName, so the thread opens under that name.
                pendingTitle = (String) historyList.elementAt(row);
                selectName(pendingTitle, screen);
            } else {
                selectedIndex = ((GridView) screen.getWidget(22012)).getCursor() / 2;
            }
            screen.hideWidget(22012);
            screen.setCurrentId(22006);
            short top = screen.getWidget(22003).posY;
            // contentHeight is the log's bottom less 18.
            screen.contentHeight = top + screen.getWidget(22003).height - 18;
            if (screen.contentHeight == 0) {
                screen.contentHeight = 1;
            }
        } else {
            if (screen.getWidget(22003).isFocused()) {
                if (((ScrollList) screen.getWidget(22003)).getTotalHeight() < 5) {
                    screen.setCurrentId(22001);
                    return;
                }
                // The log menu here has five actions and no add or remove entry; type 1 marked
                // text is opened directly, as on page 21.
                currentMode = 1;
                String[] options = null;
                if (MarkupText.getSelectedType() == 0) {
                    options = new String[]{GameText.actionLabels[21], GameText.actionLabels[2], GameText.actionLabels[22],
                            GameText.actionLabels[23], GameText.actionLabels[14]};
                } else if (MarkupText.getSelectedType() == 1) {
                    int targetId;
                    if ((targetId = Integer.parseInt(MarkupText.getSelectedText())) > 1000000000) {
                        PetMenu.getInstance();
                        PetMenu.followUpMode = 1;
                        PetMenu.getInstance().openDetail(targetId);
                        return;
                    }
                    Network.getInstance();
                    Network.send(1032, new ByteValue((byte) 1), new IntValue(Integer.parseInt(MarkupText.getSelectedText())));
                    return;
                }
                GameController.showListDialog(10, Display.screenHeight - 40, 1, 34, 0, options, 67108864, screen);
                return;
            }
            if (screen.getWidget(22014).isFocused()) {
                // The picked text is the action itself; -1 keeps the public field out of it.
                String picked = ((ScrollList2) screen.getWidget(22014)).getSelectedItem();
                handleSelectionCommand(screen, picked, 22001, -1);
                screen.setCurrentId(22003);
                screen.hideWidget(22014);
            }
        }
    }

    public final void handleSelectEntry(GameScreen screen) {
        String choice = GameController.popText(10);
        handleSelectionCommand(screen, choice, 22001, -1);
    }

    /**
     * Opens the private thread of name on page 22. An empty name means the first stored sender,
     * which needs at least one sender stored. For a known sender, the unread count and new flag
     * are reset to "0", recentList is pointed at its lines, the log is refilled and the title set.
     * An unknown name only sets the title and empties the log.
     */
    public final void selectName(String name, GameScreen screen) {
        int found = -1;
        if (name.equals("")) {
            name = (String) slotTriples.elementAt(0);
        }
        for (int index = 0; index < slotTriples.size() / 3; index++) {
            if (name.equals((String) slotTriples.elementAt(index * 3))) {
                slotTriples.setElementAt(Integer.toString(0), index * 3 + 1);
                slotTriples.setElementAt(Integer.toString(0), index * 3 + 2);
                found = index;
                break;
            }
        }
        if (found == -1) {
            screen.titleTexts[2] = name;
            ((ScrollList) screen.getWidget(22003)).clear();
            return;
        }
        recentList = slotLists[found];
        fillList(22003, slotLists[found], screen);
        setPendingName(screen, (String) slotTriples.elementAt(found * 3));
        CacheManager.getInstance().loadTexts(screen, 22, 11);
    }

    /**
     * An empty name takes the first stored sender; either way pendingTitle and title slot 2 end up
     * equal.
     */
    public final void setPendingName(GameScreen screen, String name) {
        if (name.equals("")) {
            screen.titleTexts[2] = pendingTitle = (String) slotTriples.elementAt(0);
            return;
        }
        String[] titles = screen.titleTexts;
        pendingTitle = name;
        titles[2] = name;
    }

    /**
     * Back key on page 22 closes, in order, the icon grid 22011, then list 22012 (focus to menu
     * row 22006), then 22014 (focus to the log). With none open it closes the page.
     */
    public final void confirmSelection(GameScreen screen) {
        if (screen.getWidget(22011).isLocked()) {
            screen.hideWidget(22011);
            screen.setCurrentId(22006);
            handleBackAction(screen, true);
            screen.contentHeight = ((ScrollList) screen.getWidget(22003)).getTotalHeight();
            if (screen.contentHeight == 0) {
                screen.contentHeight = 1;
            }
        } else {
            if (screen.getWidget(22012).isLocked()) {
                screen.hideWidget(22012);
                screen.setCurrentId(22006);
                handleBackAction(screen, true);
                screen.contentHeight = ((ScrollList) screen.getWidget(22003)).getTotalHeight();
                if (screen.contentHeight == 0) {
                    screen.contentHeight = 1;
                }
            } else {
                if (screen.getWidget(22014).isLocked()) {
                    screen.hideWidget(22014);
                    screen.setCurrentId(22003);
                    return;
                }
                ScreenStack.getInstance().close(22);
            }
        }
    }

    /**
     * Once 700 ms have passed since work.main.GameScreen.lastBlinkTime and some sender has new lines, cell 0 of
     * 22006 gets colorPalette[8]; otherwise it gets colorPalette[9].
     */
    public final void refreshCandidates(GameScreen screen) {
        if (screen.getWidget(22006) == null) {
            return;
        }
        Widget cell = ((GridView) screen.getWidget(22006)).getCell(0);
        if (System.currentTimeMillis() - work.main.GameScreen.lastBlinkTime > 700L && countMarked() > 0) {
            cell.color = GameText.colorPalette[8];
            return;
        }
        cell.color = GameText.colorPalette[9];
    }

    // Stores a private message per sender; slotTriples holds (name, unread count, new flag) per sender.
    public final void addCandidate(String sender, int kind, String line) {
        GameScreen privateScreen;
        // Only private lines (kind 1) are kept, and not those from the sender whose thread is open
        // on page 22, since addRecord shows those there.
        if ((privateScreen = ScreenStack.getInstance().getScreen(22)) != null && sender.equals(pendingTitle) || kind != 1) {
            return;
        }
        if (slotLists[0] == null) {
            for (int index = 0; index < 10; index++) {
                slotLists[index] = new Vector<>(5);
            }
        }
        int size;
        int slot;
        if ((slot = (size = slotTriples.size()) / 3) >= 9) {
            slotTriples.removeElementAt(0);
            slotTriples.removeElementAt(0);
            slotTriples.removeElementAt(0);
            for (int index = 0; index < slotLists.length - 1; index++) {
                slotLists[index] = slotLists[index + 1];
            }
            slotLists[slotLists.length - 1] = new Vector<>(5);
            size = slotTriples.size();
        }
        int found = 0;
        int index = 0;
        // A known sender's unread count goes up by one and its new flag becomes "1"; a new sender
        // starts with count 1 and flag 1.
        while (index < size) {
            String name = (String) slotTriples.elementAt(index);
            String unread = (String) slotTriples.elementAt(index + 1);
            if (!name.equals(sender)) {
                index += 3;
                continue;
            }
            int count = Integer.parseInt(unread) + 1;
            slotTriples.setElementAt(Integer.toString(count), index + 1);
            slotTriples.setElementAt(Integer.toString(1), index + 2);
            slot = index / 3;
            found = 1;
            break;
        }
        if (found == 0) {
            slotTriples.addElement(sender);
            slotTriples.addElement(Integer.toString(1));
            slotTriples.addElement(Integer.toString(1));
        }
        if (found != 0) {
            slotLists[slot].addElement(line);
            return;
        }
        if (found == 0) {
            // A new sender's line goes to the list of the triple just appended.
            slotLists[slotTriples.size() / 3 - 1].addElement(line);
        }
    }

    /**
     * Counts senders whose new flag is "1".
     */
    public final int countMarked() {
        int count = 0;
        int entries = slotTriples.size() / 3;
        for (int index = 0; index < entries; index++) {
            String flag;
            if ((flag = (String) slotTriples.elementAt(index * 3 + 2)).equals("1")) {
                count++;
            }
        }
        return count;
    }

    /**
     * Runs the entry of menu row 22006 under the cursor: 0 lists senders with new lines and also
     * sets mode 1, 1 opens the colour list, 2 the name list and 3 the icon grid.
     */
    public final void showChoices(GameScreen screen) {
        int choice = -1;
        if (screen.getWidget(22006).isFocused()) {
            choice = ((GridView) screen.getWidget(22006)).getCursor();
        }
        switch (choice) {
            case 0: {
                currentMode = 1;
                int entries = slotTriples.size() / 3;
                // With no new lines nothing opens.
                if (countMarked() <= 0) {
                    return;
                }
                screen.showWidget(22013, false);
                screen.setCurrentId(22013);
                ((GridView) screen.getWidget(22013)).setCursor(0);
                ((GridView) screen.getWidget(22013)).setTotalWidth(3 * countMarked());
                // Rows count only flagged senders. Each row is a marker, the name, and the unread
                // count with an icon.
                int cursorRow = ((GridView) screen.getWidget(22013)).getCursor() / 3;
                int row = 0;
                for (int index = 0; index < entries; index++) {
                    String name = (String) slotTriples.elementAt(index * 3);
                    String unread = (String) slotTriples.elementAt(index * 3 + 1);
                    String flag;
                    if ((flag = (String) slotTriples.elementAt(index * 3 + 2)).equals("1")) {
                        if (cursorRow == row) {
                            LabelItem marker = new LabelItem("", 0, 0);
                            marker.setIcon(new Sprite(5590000));
                            ((GridView) screen.getWidget(22013)).setCell(marker, row * 3);
                        }
                        Widget nameLabel;
                        (nameLabel = new LabelItem(name, 60, 18, 0, 0)).styleFlags = 0;
                        nameLabel.color = 16777215;
                        ((GridView) screen.getWidget(22013)).setCell(nameLabel, row * 3 + 1);
                        Sprite mail = new Sprite(5850000);
                        LabelItem countLabel;
                        (countLabel = new LabelItem(unread, 50, 18, 0, 0)).color = 16777215;
                        countLabel.setIcon(mail);
                        countLabel.styleFlags = 0;
                        ((GridView) screen.getWidget(22013)).setCell(countLabel, row * 3 + 2);
                        row++;
                    }
                }
                return;
            }
            case 1: {
                openAction(22012, 1, screen);
                return;
            }
            case 2: {
                openAction(22012, 0, screen);
                return;
            }
            case 3: {
                hideAll(22011, screen);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Fills the four cells of menu row 22006 with moduleLabels[36], [35], [37] and [34], in that
     * cell order.
     */
    public static void initFourCells(GameScreen screen) {
        ((GridView) screen.getWidget(22006)).clearCells();
        Object placeholder = null;
        for (int index = 0; index < 4; index++) {
            int labelIndex = 0;
            if (index == 0) {
                labelIndex = 2;
            } else if (index == 1) {
                labelIndex = 1;
            } else if (index == 2) {
                labelIndex = 3;
            }
            LabelItem label;
            (label = new LabelItem(GameText.moduleLabels[labelIndex + 34], 50, 20, 0, 0)).color = GameText.colorPalette[9];
            ((GridView) screen.getWidget(22006)).setCell(label, index);
        }
    }

    /**
     * Select on settings page 23. On grid 23003 the row (cursor / 2) opens a list pop-up of values
     * for that setting: row 0 messages[420..424], rows 1, 2, 3 and 6 the pair messages[74]/[75],
     * row 4 five display modes, row 5 two entries and row 7 six styles. The pick returns to
     * handleSettingChange. On button grid 23004, cell 0 opens page 120 filled by StatusPanel, and
     * cell 1 asks messages[428]; on confirm, route calls deleteCurrentRole.
     */
    public static void handleSelectionEvent(GameScreen screen) {
        int focused = screen.currentId;
        int cursor = ((GridView) screen.focusedWidget).getCursor();
        if (focused == 23003) {
            switch (cursor / 2) {
                case 0: {
                    String[] options = {GameText.messages[420], GameText.messages[421], GameText.messages[422],
                            GameText.messages[423], GameText.messages[424]};
                    GameController.getInstance();
                    GameController.showListDialog(-1, -1, 1, 36, 0, options, 67108864, screen);
                    return;
                }
                case 1:
                case 2:
                case 3:
                case 6: {
                    String[] options = {GameText.messages[74], GameText.messages[75]};
                    GameController.getInstance();
                    GameController.showListDialog(-1, -1, 1, 18, 0, options, 67108864, screen);
                    return;
                }
                case 4: {
                    String[] options = {GameText.messages[425], GameText.messages[426], GameText.messages[427],
                            "\u5168\u90e8\u5c4f\u853d", "\u81ea\u52a8\u5c4f\u853d"};
                    GameController.getInstance();
                    GameController.showListDialog(-1, -1, 1, 72, 0, options, 67108864, screen);
                    return;
                }
                case 5: {
                    String[] options = {GameText.actionLabels[124], GameText.actionLabels[125]};
                    GameController.getInstance();
                    GameController.showListDialog(-1, -1, 1, 72, 0, options, 67108864, screen);
                    return;
                }
                case 7: {
                    String[] options = {GameText.actionLabels[126], GameText.actionLabels[127], GameText.actionLabels[128],
                            GameText.actionLabels[129], GameText.actionLabels[130], GameText.actionLabels[131]};
                    GameController.getInstance();
                    GameController.showListDialog(-1, -1, 1, 72, 0, options, 67108864, screen);
                    break;
                }
                default:
                    break;
            }
            return;
        }
        if (focused == 23004) {
            switch (cursor) {
                case 0: {
                    GameScreen help = ScreenStack.getInstance().open(120, (byte) 3, new GameScreen(0, 0, 0, -1));
                    StatusPanel.getInstance().fillSlots(help, StatusPanel.getInstance().codes, StatusPanel.getInstance().flagMap);
                    return;
                }
                case 1: {
                    ScreenStack stack = ScreenStack.getInstance();
                    String text = GameText.messages[428];
                    ScreenStack.getInstance();
                    int confirmId = ScreenStack.baseId(23) + 2;
                    ScreenStack.getInstance();
                    stack.showMenu(text, "", confirmId, ScreenStack.toKey(23) + 102, false, screen, null);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Result baseId(23) + 2, the confirmed 删除角色 (messages[428]): the game is left for the role
     * list (screen 10, stage 2), where the answer 1081 [i roleId] empties the role's slot
     * (PacketDispatcher.deleteRole); the request is the role list's own, 1081 [i roleId, b 1].
     */
    private static void deleteCurrentRole() {
        int roleId = GameState.player.getOwnerId();
        StatusPanel.getInstance().setupStage((byte) 2, ScreenStack.getInstance().pushScreen(10, (byte) 2, new GameScreen(0, 0, 0, -1)));
        GameState.reset(true);
        Network.send(1081, new IntValue(roleId), new ByteValue((byte) 1));
    }

    /**
     * Applies the text picked for the settings row under the cursor and writes it into that row's
     * value cell, cursor / 2 * 2 + 1, so cursor 7 writes cell 7. Texts are matched in order.
     * messages[74] and [75] set the flag of the row, and row 3 also tells the server through
     * setPermission(6). messages[114] sets the count to (screenHeight - 20) / MarkupText's line
     * height.
     */
    public final void handleSettingChange(GameScreen screen) {
        String choice = GameController.popText(10);
        int cursor = ((GridView) screen.getWidget(23003)).getCursor();
        if (choice.equals(GameText.messages[420])) {
            work.main.GameScreen.slotCount = 1;
        } else if (choice.equals(GameText.messages[421])) {
            work.main.GameScreen.slotCount = 2;
        } else if (choice.equals(GameText.messages[422])) {
            work.main.GameScreen.slotCount = 3;
        } else if (choice.equals(GameText.messages[423])) {
            work.main.GameScreen.slotCount = 4;
        } else if (choice.equals(GameText.messages[114])) {
            work.main.GameScreen.slotCount = (Display.screenHeight - 20) / MarkupText.getLineHeight();
        } else if (choice.equals(GameText.messages[74])) {
            if (cursor / 2 == 1) {
                StatusPanel.getInstance();
                StatusPanel.autoLogin = true;
            } else if (cursor / 2 == 2) {
                BattleUnit.showEffects = true;
            } else if (cursor / 2 == 3) {
                work.main.GameScreen.showHelp = true;
                setPermission(6, true);
            } else if (cursor / 2 == 6) {
                work.main.GameScreen.showStatus = true;
            }
        } else if (choice.equals(GameText.messages[75])) {
            if (cursor / 2 == 1) {
                StatusPanel.getInstance();
                StatusPanel.autoLogin = false;
            } else if (cursor / 2 == 2) {
                BattleUnit.showEffects = false;
            } else if (cursor / 2 == 3) {
                work.main.GameScreen.showHelp = false;
                setPermission(6, false);
            } else if (cursor / 2 == 6) {
                work.main.GameScreen.showStatus = false;
            }
        } else if (choice.equals(GameText.messages[425])) {
            work.main.GameScreen.menuMode = 0;
        } else if (choice.equals(GameText.messages[426])) {
            work.main.GameScreen.menuMode = 1;
        } else if (choice.equals(GameText.messages[427])) {
            work.main.GameScreen.menuMode = 2;
        } else if (choice.equals("\u5168\u90e8\u5c4f\u853d")) {
            work.main.GameScreen.menuMode = 3;
        } else if (choice.equals("\u81ea\u52a8\u5c4f\u853d")) {
            work.main.GameScreen.menuMode = 4;
        } else if (choice.equals(GameText.actionLabels[124])) {
            Boss.loaded = true;
        } else if (choice.equals(GameText.actionLabels[125])) {
            Boss.loaded = false;
        } else {
            // Any text not matched above lands in this branch: the style entries set skinIndex 0
            // to 5, and the theme is applied again.
            if (choice.equals(GameText.actionLabels[126])) {
                work.main.GameScreen.skinIndex = 0;
            } else if (choice.equals(GameText.actionLabels[127])) {
                work.main.GameScreen.skinIndex = 1;
            } else if (choice.equals(GameText.actionLabels[128])) {
                work.main.GameScreen.skinIndex = 2;
            } else if (choice.equals(GameText.actionLabels[129])) {
                work.main.GameScreen.skinIndex = 3;
            } else if (choice.equals(GameText.actionLabels[130])) {
                work.main.GameScreen.skinIndex = 4;
            } else if (choice.equals(GameText.actionLabels[131])) {
                work.main.GameScreen.skinIndex = 5;
            }
            work.main.GameScreen.getInstance();
            work.main.GameScreen.applyTheme();
        }
        LabelItem value = new LabelItem(choice, GameText.colorPalette[9], 0);
        ((GridView) screen.getWidget(23003)).setCell(value, (cursor / 2 << 1) + 1);
    }

    /**
     * Builds the eight name and value rows of 23003 from the current settings, and the two buttons
     * of 23004 placed right under the grid. slotCount above 4 shows messages[114], and a smaller
     * count n shows n followed by messages[109]. Flags show messages[74] when true and [75] when
     * false.
     */
    public static void initSettingsPanel(GameScreen screen) {
        GridView settings = (GridView) screen.getWidget(23003);
        GridView buttons = (GridView) screen.getWidget(23004);
        settings.clearCells();
        String[] names = {GameText.messages[108], GameText.moduleLabels[153], GameText.messages[429], "\u7cfb\u7edf\u5e2e\u52a9\u4fe1\u606f",
                GameText.messages[430], GameText.actionLabels[123], "\u72b6\u6001\u663e\u793a", "\u753b\u9762\u98ce\u683c"};
        settings.setTotalWidth(names.length << 1);
        for (int index = 0; index < names.length; index++) {
            String name = names[index];
            Widget nameLabel;
            (nameLabel = new LabelItem(name, ((GridView) screen.getWidget(23003)).getColumnWidth(0), 0, 0, 0)).color = GameText.colorPalette[0];
            nameLabel.setStyle(67108864, false);
            settings.setCell(nameLabel, index << 1);
            Widget valueLabel = null;
            switch (index) {
                case 0:
                    valueLabel = new LabelItem(work.main.GameScreen.slotCount > 4 ? GameText.messages[114]
                            : new StringBuffer().append(work.main.GameScreen.slotCount).append(GameText.messages[109]).toString(), settings.getColumnWidth(1), 0, 0, 0);
                    break;
                case 1:
                    valueLabel = new LabelItem(StatusPanel.autoLogin ? GameText.messages[74] : GameText.messages[75], settings.getColumnWidth(1), 0, 0, 0);
                    break;
                case 2:
                    valueLabel = new LabelItem(BattleUnit.showEffects ? GameText.messages[74] : GameText.messages[75], settings.getColumnWidth(1), 0, 0, 0);
                    break;
                case 3:
                    valueLabel = new LabelItem(work.main.GameScreen.showHelp ? GameText.messages[74] : GameText.messages[75], settings.getColumnWidth(1), 0, 0, 0);
                    break;
                case 4:
                    if (work.main.GameScreen.menuMode == 0) {
                        valueLabel = new LabelItem(GameText.messages[425], settings.getColumnWidth(1), 0, 0, 0);
                    } else if (work.main.GameScreen.menuMode == 1) {
                        valueLabel = new LabelItem(GameText.messages[426], settings.getColumnWidth(1), 0, 0, 0);
                    } else if (work.main.GameScreen.menuMode == 2) {
                        valueLabel = new LabelItem(GameText.messages[427], settings.getColumnWidth(1), 0, 0, 0);
                    } else if (work.main.GameScreen.menuMode == 3) {
                        valueLabel = new LabelItem("\u5168\u90e8\u5c4f\u853d", settings.getColumnWidth(1), 0, 0, 0);
                    } else if (work.main.GameScreen.menuMode == 4) {
                        valueLabel = new LabelItem("\u81ea\u52a8\u5c4f\u853d", settings.getColumnWidth(1), 0, 0, 0);
                    }
                    // Row 4 also sets Display.dirty.
                    Display.dirty = true;
                    break;
                case 5:
                    valueLabel = new LabelItem(Boss.loaded ? GameText.actionLabels[124] : GameText.actionLabels[125], settings.getColumnWidth(1), 0, 0, 0);
                    break;
                case 6:
                    valueLabel = new LabelItem(work.main.GameScreen.showStatus ? GameText.messages[74] : GameText.messages[75], settings.getColumnWidth(1), 0, 0, 0);
                    break;
                case 7:
                    valueLabel = new LabelItem(GameText.actionLabels[126 + work.main.GameScreen.skinIndex], settings.getColumnWidth(1), 0, 0, 0);
                    break;
                default:
                    break;
            }
            valueLabel.color = GameText.colorPalette[9];
            settings.setCell(valueLabel, (index << 1) + 1);
        }
        buttons.clearCells();
        Widget firstButton;
        (firstButton = new LabelItem(GameText.messages[112], buttons.getColumnWidth(0), 0, 0, 0)).setStyle(67108864, false);
        firstButton.color = GameText.colorPalette[9];
        buttons.setCell(firstButton, 0);
        Widget secondButton;
        (secondButton = new LabelItem(GameText.messages[317], buttons.getColumnWidth(0), 0, 0, 0)).setStyle(67108864, false);
        secondButton.color = GameText.colorPalette[9];
        buttons.setCell(secondButton, 1);
        // The cursor starts on the value cell of row 0.
        settings.setCursor(1);
        settings.setStyle(260, true);
        buttons.setStyle(260, true);
        buttons.posY = (short) (settings.posY + settings.height);
    }

    /**
     * Reads record 1 of PET_OL_SystemSet as eight "|" fields, in the order saveSettings writes
     * them: line count, autoLogin, showEffects, showHelp, menuMode, Boss.loaded, showStatus,
     * skinIndex. A flag is true only for the exact text "true". Any failure (a missing record, a
     * short list or a bad number) resets all eight to the defaults below, and the theme is applied
     * either way.
     */
    public static void loadSystemSettings() {
        try {
            String[] values;
            work.main.GameScreen.slotCount = Integer.parseInt((values = UiUtil.splitString(PhoneRecord.readRecordString("PET_OL_SystemSet", 1), "|"))[0]);
            StatusPanel.getInstance();
            StatusPanel.autoLogin = values[1].equals("true");
            BattleUnit.showEffects = values[2].equals("true");
            work.main.GameScreen.showHelp = values[3].equals("true");
            work.main.GameScreen.menuMode = Integer.parseInt(values[4]);
            Boss.loaded = values[5].equals("true");
            work.main.GameScreen.showStatus = values[6].equals("true");
            work.main.GameScreen.skinIndex = Integer.parseInt(values[7]);
        } catch (Exception e) {
            work.main.GameScreen.slotCount = 4;
            BattleUnit.showEffects = false;
            StatusPanel.getInstance();
            StatusPanel.autoLogin = true;
            work.main.GameScreen.showHelp = true;
            work.main.GameScreen.menuMode = 4;
            Boss.loaded = false;
            work.main.GameScreen.showStatus = true;
            work.main.GameScreen.skinIndex = 0;
        }
        work.main.GameScreen.getInstance();
        work.main.GameScreen.applyTheme();
    }

    /**
     * Page 84. With slot 0 at 0, 84006 opens page 85. A row of 84003 (four cells each) stores its
     * first cell and the scroll position in slots 1 and 2, then asks 1532 sub 1 for that row; row
     * 0 sends nothing. With slot 0 at 1, the row's player id from rankValues is shown with 1032
     * sub 1 unless it is 0. Example: cursor 9 is row 2, so slot 1 gets 8.
     */
    public static void handleServiceOpen(GameScreen screen) {
        GridView grid;
        int cursor = (grid = (GridView) screen.getWidget(84003)).getCursor();
        if (((ByteValue) screen.getSlot(0)).value == 0) {
            if (screen.currentId == 84006) {
                ScreenStack.getInstance().open(85, (byte) 3, new GameScreen(0, 0, 0, -1));
                return;
            }
            if (screen.currentId == 84003) {
                screen.setSlot(1, new IntValue(cursor / 4 << 2));
                screen.setSlot(2, new ShortValue((short) screen.scrollPos));
                if (grid.getCursor() / 4 == 0) {
                    return;
                }
                Network.getInstance();
                Network.send(1532, new ByteValue((byte) 1), new ByteValue((byte) (grid.getCursor() / 4)));
            }
        } else if (((ByteValue) screen.getSlot(0)).value == 1) {
            int playerId;
            if ((playerId = getInstance().rankValues[cursor / 4]) == 0) {
                return;
            }
            Network.getInstance();
            Network.send(1032, new ByteValue((byte) 1), new IntValue(playerId));
        }
    }

    /**
     * Lays out page 84 from its slots: slot 3 holds the row count n, slots 4 + 2i and 5 + 2i the
     * name and value of row i, slot 4 + 2n the total as a short, and slot 1 the cursor. Each row
     * has four cells, with cell 0 left empty. Example: n = 2 reads names from slots 4 and 6,
     * values from 5 and 7, and the total from 8.
     */
    public final void buildRankScreen(GameScreen screen) {
        screen.setTitle("\u5b9e\u529b\u8be6\u7ec6\u8bc4\u5b9a", GameText.keyLabels[3], GameText.actionLabels[1]);
        screen.showWidget(84005, false);
        screen.showWidget(84006, false);
        Widget header = (LabelItem) screen.getWidget(84005);
        GridView grid;
        (grid = (GridView) screen.getWidget(84003)).leftAction = 84006;
        grid.posY = (short) (header.posY + header.height + 2);
        int count = ((IntValue) screen.getSlot(3)).value;
        grid.setTotalWidth(count << 2);
        for (int index = 0; index < count; index++) {
            grid.setCell(new LabelItem(((StringValue) screen.getSlot(4 + (index << 1))).getString(), GameText.colorPalette[6], 67108864),
                    (index << 2) + 1);
            grid.setCell(new LabelItem("\u5b9e\u529b:", GameText.colorPalette[6], 67108864), (index << 2) + 2);
            grid.setCell(new LabelItem(new StringBuffer().append("").append(((IntValue) screen.getSlot(5 + (index << 1))).value).toString(),
                    GameText.colorPalette[6], 67108864), (index << 2) + 3);
        }
        grid.setCursor(((IntValue) screen.getSlot(1)).value);
        LabelItem total = (LabelItem) screen.getWidget(84004);
        Widget totalWidget = total;
        total.setText(new StringBuffer().append("\u6700\u7ec8\u5b9e\u529b\u5f97\u5206:")
                .append(((ShortValue) screen.getSlot(4 + (count << 1))).value).toString());
        // The total label sits under the grid, and contentHeight ends 10 below it.
        totalWidget.setPosition(0, grid.posY + grid.height);
        MenuScreen.getInstance().setAction(-1);
        screen.contentHeight = totalWidget.posY + totalWidget.height + 10;
    }

    /**
     * Page 86: 86005 and 86006 open pet list page 47 (slot 1 set to 15), filled from
     * GameState.monsterList. 86010 sends 1130 sub 23 with the selected pet's id and slot 0 once
     * both labels 86008 and 86007 hold text.
     */
    public static void handlePetListOpen(GameScreen screen) {
        if (screen.currentId != 86005) {
            if (screen.currentId != 86006) {
                if (screen.currentId == 86010 && !((LabelItem) screen.getWidget(86008)).getText().equals("")
                        && !((LabelItem) screen.getWidget(86007)).getText().equals("")) {
                    Network.getInstance();
                    Network.send(1130, new ByteValue((byte) 23), new IntValue(GameState.selectedMonster.getAttrInt(0)), (IntValue) screen.getSlot(0));
                }
                return;
            }
        }
        GameScreen list;
        (list = ScreenStack.getInstance().open(47, (byte) 3, new GameScreen(0, 0, 0, -1)))
                .setTitle("\u5ba0\u7269\u5217\u8868", GameText.actionLabels[18], GameText.actionLabels[1]);
        list.setSlot(1, new ByteValue((byte) 15));
        PetMenu.getInstance();
        PetMenu.addEntries(list, GameState.monsterList);
    }

    /**
     * Page 98: the first cell of the row under the cursor (two cells per row) keeps the dungeon id
     * in leftAction. Page 89 is opened, the description is requested with 1170 sub 3, and the
     * page's title is set.
     */
    public static void handleCopyInfo(GameScreen screen) {
        if (screen.currentId == 98005) {
            int cursor = ((GridView) screen.getWidget(98005)).getCursor();
            int dungeonId = ((GridView) screen.getWidget(98005)).getCell(cursor / 2 << 1).leftAction;
            ScreenStack.getInstance().open(89, (byte) 3, new GameScreen(0, 0, 0, -1));
            Network.getInstance();
            Network.send(1170, new ShortValue((short) 3), new IntValue(dungeonId));
            GameScreen info;
            (info = ScreenStack.getInstance().open(89, (byte) 3, new GameScreen(0, 0, 0, -1)))
                    .setTitle("\u526f\u672c\u8bf4\u660e", GameText.actionLabels[0], GameText.actionLabels[1]);
        }
    }

    /**
     * Slot 0 holds the id, slot 1 the step and slot 2 the largest step. keyCodes[2] lowers and
     * keyCodes[3] raises the step within 0 to slot 2, and only a change sends 1170 with the id,
     * the step and GameText.maxDisplayRows. Example: step 0 with keyCodes[2] stays 0 and sends
     * nothing.
     */
    public static void adjustStepValue(GameScreen screen, int key) {
        int dungeonId = screen.getSlot(0).getBaseValue();
        int step = screen.getSlot(1).getBaseValue();
        int maxStep = screen.getSlot(2).getBaseValue();
        if (key == GameText.keyCodes[2] && step > 0) {
            step--;
        } else if (key == GameText.keyCodes[3] && step < maxStep) {
            step++;
        }
        if (step != screen.getSlot(1).getBaseValue()) {
            screen.setSlot(1, new ShortValue((short) step));
            Network.getInstance();
            Network.send(1170, new ShortValue((short) dungeonId), new ByteValue((byte) step), new ByteValue(GameText.maxDisplayRows));
        }
    }

    /**
     * Page 97, four cells per row. 97003 sends choice 1 and 97004 choice 0 for every row in one
     * 1171 message, then closes the page. On the grid, columns 0 and 1 show the row's player with
     * 1032 sub 2. Columns 2 and 3 send that row's choice (column 2 sends 1, column 3 sends 0) and
     * remove the row.
     */
    public static void handleSlotMove(GameScreen screen) {
        GridView grid = (GridView) screen.getWidget(97005);
        int focused = screen.currentId;
        int target = -1;
        if (focused == 97003) {
            target = 1;
        } else if (focused == 97004) {
            target = 0;
        } else if (focused == 97005) {
            int cursor = grid.getCursor();
            Widget rowHead = grid.getCell(cursor / 4 << 2);
            if (cursor % 4 < 2) {
                Network.getInstance();
                Network.send(1032, new ByteValue((byte) 2), new IntValue(rowHead.leftAction));
                return;
            }
            Network.getInstance();
            Network.send(1171, new ShortValue((short) 0), new ByteValue((byte) 1), new ByteValue((byte) rowHead.code),
                    new ByteValue((byte) (1 - cursor % 4 % 2)));
            Widget[] cells = grid.getCells();
            int remaining;
            // Cells left after removing a row; removing the last row closes the page.
            if ((remaining = grid.getRowCount() - 1 << 2) == 0) {
                ScreenStack.getInstance().close(97);
                return;
            }
            grid.setTotalWidth(remaining);
            int removedRow = cursor / 4;
            // Rows below the removed one move up four cells. Example: three rows with cursor 6
            // (row 1) keep cells 0 to 3 and move cells 8 to 11 into 4 to 7.
            for (int index = 0; index < remaining; index++) {
                int source = index;
                if (index / 4 >= removedRow) {
                    source = index + 4;
                }
                grid.setCell(cells[source], index);
            }
            grid.setCursor(2);
            screen.contentHeight = grid.posY + grid.height;
            return;
        }
        if (target == -1) {
            return;
        }
        int rows;
        // Two values per row, the row head's code and the choice; the message is 1171 with 0, the
        // row count and these pairs.
        Value[] values = new Value[(rows = grid.getRowCount()) << 1];
        for (int row = 0; row < rows; row++) {
            int code = grid.getCell(row << 2).getCode();
            values[row << 1] = new ByteValue((byte) code);
            values[(row << 1) + 1] = new ByteValue((byte) target);
        }
        Network.getInstance();
        ShortValue header = new ShortValue((short) 0);
        ByteValue count = new ByteValue((byte) rows);
        PacketWriter writer;
        (writer = new PacketWriter()).setCommand(1171);
        writer.add(header);
        writer.add(count);
        for (int index = 0; index < values.length; index++) {
            writer.add(values[index]);
        }
        PacketDispatcher.connection.sendToSecondary(writer.toBytes());
        ScreenStack.getInstance().close(97);
    }

    /** The page that opened the picker 93 (startSelection), for after a list dialog over it. */
    private int pickerSource;

    /**
     * Opens item picker page 93 over source. tabMask picks tabs by bit (1, 2, 4, 8), with 0
     * counting as 1. A single bit hides the tab strip, lifts the grid 20 pixels and cuts its left
     * link; several bits focus the strip, which is 48 pixels per tab plus 12. byIndex true puts
     * items in list order, false in the cell given by their tileX. With filter false the list
     * stays empty (layoutSection). options are offered in a pop-up when an item is chosen.
     */
    public final void startSelection(int tabMask, GameScreen source, boolean byIndex, String[] options, boolean filter) {
        GameScreen picker = ScreenStack.getInstance().open(93, (byte) 3, new GameScreen(0, 0, 0, -1));
        int mask = tabMask;
        if (mask == 0) {
            mask = 1;
        }
        if (mask != 1 && mask != 2 && mask != 4 && mask != 8) {
            picker.setCurrentId(93006);
        } else {
            picker.hideWidget(93006);
            picker.setCurrentId(93005);
            picker.getWidget(93005).posY -= 20;
            picker.getWidget(93005).leftAction = -1;
        }
        Vector tabNames = new Vector<>(5);
        if ((mask & 1) != 0) {
            tabNames.addElement("\u80cc\u5305");
        }
        if ((mask & 2) != 0) {
            tabNames.addElement("\u6750\u6599");
        }
        if ((mask & 4) != 0) {
            tabNames.addElement("\u4efb\u52a1");
        }
        if ((mask & 8) != 0) {
            tabNames.addElement("\u4e34\u65f6");
        }
        int size;
        String[] tabs = new String[size = tabNames.size()];
        for (int index = 0; index < size; index++) {
            tabs[index] = (String) tabNames.elementAt(index);
        }
        picker.getWidget(93006).width = size * 48 + 12;
        ((ScrollList2) picker.getWidget(93006)).setItems(tabs);
        // The source page number goes to GameText.selectedIndex, which layoutSection and
        // confirmDetail read, and to pickerSource, from which it is restored later.
        GameText.selectedIndex = source.getCode() / 1000;
        pickerSource = GameText.selectedIndex;
        picker.setSlot(0, new BoolValue(byIndex));
        picker.setSlot(1, new BoolValue(filter));
        this.menuOptions = options;
        layoutSelection(picker, 93005, 93004, byIndex);
        // Items keep their bag cells: the cursor starts on the first cell that holds one.
        GridView grid = (GridView) picker.getWidget(93005);
        // The scan runs from the end, so the last assignment is the lowest filled cell.
        for (int cell = grid.getCellCount() - 1; cell >= 0; cell--) {
            if (grid.getCell(cell) != null) {
                grid.setCursor(cell);
            }
        }
        layoutRows(picker, itemList, 93005, 93004, false, byIndex);
    }

    /**
     * Sizes the grid to the span of the slot kind (StatusPanel) and puts the cursor at 0, lays out
     * the page by its number, then fills the grid through layoutSection.
     */
    public final void layoutSelection(GameScreen screen, int gridId, int nameId, boolean byIndex) {
        byte kind = StatusPanel.getSlotKind(screen);
        ((GridView) screen.getWidget(gridId)).setTotalWidth(StatusPanel.getSlotSpan(kind));
        ((GridView) screen.getWidget(gridId)).setCursor(0);
        if (screen != null) {
            switch (screen.getCode() / 1000) {
                case 5:
                    screenView.layoutButtons(screen);
                    break;
                case 7: {
                    int bottom;
                    // Page 7 in march mode: when widget 7018 reaches below the top of 7001, six
                    // widgets move down by the overlap plus 2. Example: with 7018 ending at 120
                    // and 7001 at 110, they move 12 pixels.
                    if (StatusPanel.marchMode > 0 && (bottom = screen.getWidget(7018).posY + screen.getWidget(7018).height + 2) > screen.getWidget(7001).posY) {
                        int shift = bottom - screen.getWidget(7001).posY;
                        screen.getWidget(7001).posY += shift;
                        screen.getWidget(7003).posY += shift;
                        screen.getWidget(7031).posY += shift;
                        screen.getWidget(7002).posY += shift;
                        screen.getWidget(7029).posY += shift;
                        screen.getWidget(7004).posY += shift;
                    }
                    screen.contentHeight = screen.getWidget(7004).height + screen.getWidget(7004).posY;
                    break;
                }
                case 19:
                    screen.getWidget(19003).setPosition(0, screen.getWidget(19002).posY + screen.getWidget(19002).height);
                    screen.getWidget(19008).setPosition(0, screen.getWidget(19003).posY);
                    screen.contentHeight = screen.getWidget(19003).posY + screen.getWidget(19003).height - 10;
                    break;
                case 20:
                    screenView.showInfo(screen);
                    break;
                case 93: {
                    Widget tabs = screen.getWidget(93006);
                    // The picker's height is its title, the strip if shown, the grid, and 16. It
                    // is centred again only when it grew: height 200 on a 320 screen puts it at
                    // 60, and a picker taller than the screen goes to 0.
                    int oldHeight = screen.height;
                    if (tabs.isLocked()) {
                        screen.setSize(0, screen.getWidget(93003).height + tabs.height + screen.getWidget(93005).height + 16);
                    } else {
                        screen.setSize(0, screen.getWidget(93003).height + screen.getWidget(93005).height + 16);
                    }
                    if (oldHeight < screen.height) {
                        if (screen.height < Display.screenHeight) {
                            screen.posY = (short) (Display.screenHeight - screen.height >> 1);
                        } else {
                            screen.posY = 0;
                        }
                    }
                    screen.getWidget(93003).setPosition(0, screen.posY + 8);
                    screen.getWidget(93004).setPosition(0, screen.posY + 8);
                    if (tabs.isLocked()) {
                        tabs.setPosition(0, screen.getWidget(93003).posY + screen.getWidget(93003).height);
                        screen.getWidget(93005).setPosition(0, tabs.posY + tabs.height + 2);
                    } else {
                        screen.getWidget(93005).setPosition(0, screen.getWidget(93003).posY + screen.getWidget(93003).height);
                    }
                    screen.contentHeight = screen.height - 40;
                    break;
                }
                default:
                    screen.contentHeight = screen.getWidget(gridId).posY + screen.getWidget(gridId).height - 10;
                    break;
            }
        }
        layoutSection(screen, gridId, nameId, byIndex, kind);
    }

    /**
     * Filters GameState.places into the list for this page, first by the slot kind's range of
     * tileX, then by page rules. Page 59 keeps items in number range 11. Page 93 follows its
     * source page: 5 and 7 by actionType, 17 by number check 2, 24 by tileY / 1000 of 2 or 3, 51
     * by seed and digit limits, 75 by the forge requirement, and 103 by the forge page's focus and
     * mode. The result is stored in the page's list field, then drawn.
     */
    public final void layoutSection(GameScreen screen, int gridId, int nameId, boolean byIndex, byte kind) {
        if (kind == -1) {
            kind = StatusPanel.getSlotKind(screen);
        }
        byte filterKind = kind;
        Vector items;
        if (screen == null) {
            items = null;
        } else {
            Vector matches = new Vector<>(5);
            if (filterKind == -1) {
                filterKind = StatusPanel.getSlotKind(screen);
            }
            int size = GameState.places.size();
            int page = screen.getCode() / 1000;
            int sourcePage = GameText.selectedIndex;
            boolean filter = true;
            GameScreen source = null;
            switch (page) {
                case 93:
                    // A picker opened with filter false keeps no items at all.
                    filter = ((BoolValue) screen.getSlot(1)).value;
                    source = ScreenStack.getInstance().getScreen(sourcePage);
                    break;
                default:
                    break;
            }
            if (filter) {
                for (int index = 0; index < size; index++) {
                    PhoneRecord item;
                    if (StatusPanel.isInKindRange((item = (PhoneRecord) GameState.places.elementAt(index)).tileX, filterKind)) {
                        switch (page) {
                            case 59:
                                if (PhoneRecord.isInNumberRange(11, item.mapY)) {
                                    break;
                                }
                                continue;
                            case 93:
                                switch (sourcePage) {
                                    case 5:
                                    case 7:
                                        // actionType 1 keeps items with a seed other than 1 that
                                        // are in both ranges 100 and 110; actionType 2 keeps items
                                        // with a seed other than 0 in both ranges. Any other value
                                        // keeps all.
                                        if (actionType == 1
                                                ? item.seed == 1 || !PhoneRecord.isInNumberRange(100, item.mapY) || !PhoneRecord.isInNumberRange(110, item.mapY)
                                                : actionType == 2
                                                && (item.seed == 0 || !PhoneRecord.isInNumberRange(100, item.mapY) || !PhoneRecord.isInNumberRange(110, item.mapY))) {
                                            continue;
                                        }
                                        break;
                                    case 17:
                                        if (!PhoneRecord.isValidNumber((byte) 2, item.mapY)) {
                                            continue;
                                        }
                                        break;
                                    case 24:
                                        if (item.tileY / 1000 != 2 && item.tileY / 1000 != 3) {
                                            continue;
                                        }
                                        break;
                                    case 51:
                                        // Page 51 keeps items with seed 0 or less whose mapY is
                                        // not the excluded value. Kind 1 also needs number check 2
                                        // and the digit mapY % 100000 / 10000 below 5; kind 2
                                        // needs range 24 and that digit below 6. Example: mapY
                                        // 123456 gives digit 2.
                                        if (item.seed <= 0 && (filterKind != 1 || PhoneRecord.isValidNumber((byte) 2, item.mapY)
                                                && PhoneRecord.toUnsigned(item.mapY) % 100000L / 10000L < 5L) && (filterKind != 2
                                                || PhoneRecord.isInNumberRange(24, item.mapY) && PhoneRecord.toUnsigned(item.mapY) % 100000L / 10000L < 6L)
                                                && item.mapY != -1824865192L) {
                                            break;
                                        }
                                        continue;
                                    case 75:
                                        if (source != null && MenuScreen.matchesForgeRequirement(source, item)) {
                                            break;
                                        }
                                        continue;
                                    case 103:
                                        if (filterKind == 1) {
                                            // On page 103 with kind 1: field 103002 in mode 6
                                            // keeps items listed in cachedAltSlots, otherwise
                                            // items whose mapY equals slot 7; field 103001 in mode
                                            // 6 keeps items in cachedSlots, otherwise items in
                                            // range 100 or 110. Kind 2 keeps items whose mapY
                                            // equals slot 7.
                                            if (source.currentId == 103002) {
                                                if (source.getSlot(1).getBaseValue() == 6 ? !MenuScreen.containsItemId(MenuScreen.cachedAltSlots, item.mapX)
                                                        : item.mapY != source.getSlot(7).getBaseValue()) {
                                                    continue;
                                                }
                                                break;
                                            }
                                            if (source.currentId == 103001 && (source.getSlot(1).getBaseValue() == 6 ? !MenuScreen.containsItemId(MenuScreen.cachedSlots, item.mapX)
                                                    : !PhoneRecord.isInNumberRange(100, item.mapY) && !PhoneRecord.isInNumberRange(110, item.mapY))) {
                                                continue;
                                            }
                                            break;
                                        }
                                        if (filterKind == 2 && item.mapY != source.getSlot(7).getBaseValue()) {
                                            continue;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        matches.addElement(item);
                    }
                }
            }
            switch (page) {
                case 4:
                    screenView.indexList = matches;
                    break;
                case 5:
                    screenView.formats = matches;
                    break;
                case 7:
                    screenView.entries4 = matches;
                    break;
                case 19:
                    screenView.actions = matches;
                    break;
                case 20:
                    screenView.buffer = matches;
                    break;
                case 59:
                    PetMenu.getInstance().candidates = matches;
                    break;
                case 93:
                    itemList = matches;
                    break;
                default:
                    break;
            }
            items = matches;
        }
        Vector rows = items;
        fillSectionRows(screen, kind, gridId, rows, byIndex);
        layoutRows(screen, rows, gridId, nameId, false, byIndex);
    }

    /**
     * Puts one cell per item. byIndex places item n in cell n; otherwise the item goes to cell
     * tileX less the kind's base, so base 100 and tileX 107 give cell 7, and empty bag places stay
     * empty. Items with width above 1 and flag 0x80 in sheetX get a badge showing width, the count
     * that confirmQuantity checks against.
     */
    private void fillSectionRows(GameScreen screen, byte kind, int gridId, Vector items, boolean byIndex) {
        if (screen != null && items != null) {
            int size = items.size();
            if (kind == -1) {
                kind = StatusPanel.getSlotKind(screen);
            }
            int base = StatusPanel.getKindBaseIndex(kind);
            GridView grid;
            (grid = (GridView) screen.getWidget(gridId)).clearCells();
            for (int index = 0; index < size; index++) {
                PhoneRecord item = (PhoneRecord) items.elementAt(index);
                LabelItem cell;
                (cell = new LabelItem("", 0, 0)).setItem(item);
                int cellIndex;
                if (byIndex) {
                    cellIndex = index;
                } else {
                    cellIndex = item.tileX - base;
                }
                grid.setCell(cell, cellIndex);
                if (item.width > 1 && (item.sheetX & 0x80) != 0) {
                    grid.setBadge(cellIndex, item.width);
                }
            }
        }
    }

    /**
     * Returns the item under the grid cursor, or null for an empty cell or a missing screen or
     * list. With byIndex it reads the item at the cursor; otherwise it finds the item whose tileX
     * less its kind's base equals the cursor, taking the base from the first item. Unless quiet,
     * it also sets the name label's text and rank colour and, when the grid has focus, shows the
     * item info and the page's action.
     */
    public final PhoneRecord layoutRows(GameScreen screen, Vector items, int gridId, int nameId, boolean quiet, boolean byIndex) {
        if (screen != null && items != null) {
            LabelItem nameLabel = null;
            PhoneRecord selected = null;
            if (nameId > 0) {
                nameLabel = (LabelItem) screen.getWidget(nameId);
            }
            if (!quiet && nameLabel != null) {
                nameLabel.setText("");
            }
            GridView grid;
            int cursor = (grid = (GridView) screen.getWidget(gridId)).getCursor();
            // An empty cell clears the info box (unless quiet) and returns null, so the list is
            // not read for it.
            if (grid.getCell(cursor) == null) {
                if (!quiet) {
                    MenuScreen.getInstance().showItemInfo(grid.getCellX(cursor, true), grid.getCellY(cursor, true), (PhoneRecord) null);
                }
                return null;
            }
            if (!byIndex) {
                int base = StatusPanel.getKindBaseIndex(StatusPanel.getKindForIndex(((PhoneRecord) items.elementAt(0)).tileX));
                int size = items.size();
                for (int index = 0; index < size; index++) {
                    PhoneRecord item;
                    if ((item = (PhoneRecord) items.elementAt(index)).tileX - base == cursor) {
                        selected = item;
                        break;
                    }
                }
            } else {
                selected = (PhoneRecord) items.elementAt(cursor);
            }
            if (!quiet) {
                if (nameLabel != null) {
                    nameLabel.setText(selected.label);
                    nameLabel.color = UiUtil.getRankColor((long) selected.mapY);
                }
                if (screen.currentId == gridId) {
                    MenuScreen.getInstance().showItemInfo(grid.getCellX(cursor, true), grid.getCellY(cursor, true), selected);
                    MenuScreen.getInstance().setAction(screen.code / 1000 + 1000);
                }
            }
            return selected;
        }
        return null;
    }

    /**
     * Page 93 after a key or tab pick: with the tab strip focused, the grid is rebuilt for the tab
     * now chosen; otherwise only the name and info of the item under the cursor are refreshed.
     */
    public final void refreshSelection(GameScreen screen) {
        if (screen != null && screen.getWidget(93006) != null) {
            BoolValue byIndex = (BoolValue) screen.getSlot(0);
            if (screen.currentId == 93006) {
                layoutSelection(screen, 93005, 93004, byIndex.value);
                return;
            }
            layoutRows(screen, itemList, 93005, 93004, false, byIndex.value);
        }
    }

    /**
     * Select on the picker grid. For forge page 103 with field 103001, forge mode 4 rejects seed 1
     * (messages[251]) and seeds above 1 other than 3 (messages[534]); mode 5 rejects seed 0
     * (messages[296]) and the same high seeds; mode 2 rejects a mapY whose digit mapY % 100000 /
     * 10000 is 9 (messages[533]). A passing item goes to confirmDetail, and with page 103 not open
     * nothing happens. Other sources get menuOptions in a pop-up when it is set.
     */
    public final void confirmSelectedItem(GameScreen screen) {
        if (screen != null && this.itemList != null) {
            PhoneRecord item;
            if (screen.currentId == 93005 && (item = layoutRows(screen, this.itemList, 93005, 93004, true, ((BoolValue) screen.getSlot(0)).value)) != null) {
                if (GameText.selectedIndex == 103) {
                    GameScreen forge;
                    if (screen != null && (forge = ScreenStack.getInstance().getScreen(103)) != null) {
                        if (forge.currentId == 103001) {
                            int mode;
                            if ((mode = forge.getSlot(1).getBaseValue()) == 4) {
                                if (item.seed > 1 && item.seed != 3) {
                                    ScreenStack.getInstance().showMessage("", GameText.messages[534], 240, 0, (Display.screenHeight >> 1) - 40, 1000L);
                                    return;
                                }
                                if (item.seed == 1) {
                                    ScreenStack.getInstance().showMessage("", GameText.messages[251], 240, 0, (Display.screenHeight >> 1) - 40, 1000L);
                                    return;
                                }
                            } else if (mode == 5) {
                                if (item.seed == 0) {
                                    ScreenStack.getInstance().showMessage("", GameText.messages[296], 240, 0, (Display.screenHeight >> 1) - 40, 1000L);
                                    return;
                                }
                                if (item.seed > 1 && item.seed != 3) {
                                    ScreenStack.getInstance().showMessage("", GameText.messages[534], 240, 0, (Display.screenHeight >> 1) - 40, 1000L);
                                    return;
                                }
                            } else if (mode == 2) {
                                if (item.mapY % 100000 / 10000 == 9) {
                                    ScreenStack.getInstance().showMessage("", GameText.messages[533], 240, 0, (Display.screenHeight >> 1) - 40, 1000L);
                                    return;
                                }
                            }
                        }
                        confirmDetail(screen);
                    }
                    return;
                }
                if (menuOptions != null) {
                    GameController.getInstance();
                    GameController.showListDialog(-1, -1, 1, 40, 0, menuOptions, 67108864, screen);
                    return;
                }
                confirmDetail(screen);
            }
        }
    }

    /**
     * Hands the picked item back. When the source page is open and the picker has a listener,
     * result 1930000000 goes to the battle screen's listener for page 24 and to the picker's own
     * handler otherwise. Without them, the picker is dismissed.
     */
    private static void confirmDetail(GameScreen screen) {
        GameScreen source;
        if ((source = ScreenStack.getInstance().findScreen(GameText.selectedIndex)) != null && screen.listener != null) {
            if (GameText.selectedIndex == 24) {
                BattleScreen battle;
                (battle = (BattleScreen) source).listener.onEntryAdded(1930000000, battle);
                return;
            }
            screen.onEntryAdded(1930000000, source);
            return;
        }
        ScreenStack.getInstance().dismissScreen(screen.code / 1000);
    }

    public final void handleItemOption(GameScreen screen) {
        // The list dialog of menuOptions took GameText.selectedIndex for itself (showListDialog).
        GameText.selectedIndex = pickerSource;
        GameController.getInstance();
        // The first fixed option shows the item by mapX with 1032 sub 1. The second, for source
        // page 70, refuses items with sheetX bit 4 (messages[308]), seeds above 1 other than 3
        // (messages[638]) and seed 3 (messages[639]). A single item is stored in
        // StatusPanel.logInfo and confirmed, while a stack first asks for an amount, answered with
        // toKey(93) + 1 into confirmQuantity. Other sources confirm directly.
        String choice = GameController.popText(10);
        PhoneRecord item = layoutRows(screen, itemList, 93005, 93004, true, ((BoolValue) screen.getSlot(0)).value);
        if (choice.equals("\u67e5\u770b")) {
            Network.getInstance();
            Network.send(1032, new ByteValue((byte) 1), new IntValue(item.mapX));
            return;
        }
        if (choice.equals("\u6dfb\u52a0")) {
            if (GameText.selectedIndex == 70) {
                if ((item.sheetX & 4) != 0) {
                    ScreenStack.getInstance().showMessage("", GameText.messages[308], 112, 0, (Display.screenHeight >> 1) - 40, 2000L);
                } else if (item.seed > 1 && item.seed != 3) {
                    ScreenStack.getInstance().showMessage("", GameText.messages[638], 112, 0, (Display.screenHeight >> 1) - 40, 2000L);
                } else if (item.seed == 3) {
                    ScreenStack.getInstance().showMessage("", GameText.messages[639], 112, 0, (Display.screenHeight >> 1) - 40, 2000L);
                } else {
                    if (item.width <= 1 || (item.sheetX & 0x80) == 0) {
                        StatusPanel.logInfo = item;
                        confirmDetail(screen);
                        return;
                    }
                    ScreenStack stack = ScreenStack.getInstance();
                    String title = GameText.messages[193];
                    String prompt = GameText.messages[194];
                    ScreenStack.getInstance();
                    int confirmId = ScreenStack.baseId(93) + 1;
                    ScreenStack.getInstance();
                    stack.showMenu(title, prompt, confirmId, ScreenStack.toKey(93) + 101, true, screen, null);
                }
            } else {
                confirmDetail(screen);
            }
        }
    }

    /**
     * Returns the item under the picker cursor and dismisses the picker; returns null when page 93
     * is not open.
     */
    public final PhoneRecord takeSelectedItem() {
        GameScreen picker;
        if ((picker = ScreenStack.getInstance().getScreen(93)) != null) {
            PhoneRecord item = layoutRows(picker, itemList, 93005, 93004, true, ((BoolValue) picker.getSlot(0)).value);
            ScreenStack.getInstance().dismissScreen(93);
            return item;
        }
        return null;
    }

    /**
     * The amount comes from field 1003 of page 1, or is 1 when that page is not open, and must lie
     * between 1 and the item's width (stack count). It is written into slot 0 of page 70 before
     * confirming. Example: width 5 accepts 1 to 5 and shows messages[200] for 6.
     */
    public final void confirmQuantity(GameScreen screen) {
        GameScreen amountScreen = ScreenStack.getInstance().getScreen(1);
        GameScreen target = ScreenStack.getInstance().getScreen(70);
        int amount = 1;
        if (amountScreen != null) {
            amount = ((TextField2) amountScreen.getWidget(1003)).getIntValue();
        }
        PhoneRecord item = layoutRows(screen, itemList, 93005, 93004, true, ((BoolValue) screen.getSlot(0)).value);
        if (amount > 0 && amount <= item.width) {
            StatusPanel.logInfo = item;
            target.getSlot(0).setValue(amount);
            confirmDetail(screen);
            return;
        }
        ScreenStack.getInstance().showMessage("", GameText.messages[200], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
    }

    /**
     * Adds an intro line for the player's byte attribute 6. Its last decimal digit d picks
     * introLines[d - 1], framed by introLines[4] and [5], when d - 1 is below length - 2. Example:
     * 13 gives d = 3 and introLines[2].
     */
    public static void initRandomMessage() {
        byte stat;
        if ((stat = GameState.player.getAttrByte(6)) % 10 - 1 < GameText.introLines.length - 2) {
            String line = new StringBuffer().append(GameText.introLines[4]).append(GameText.introLines[stat % 10 - 1])
                    .append(GameText.introLines[5]).toString();
            GameState.pendingBosses.addElement(line);
        }
    }

    /**
     * Only saves the clip when enabled; it draws nothing.
     */
    public static void drawSplashIfNeeded(Graphics graphics, boolean enabled) {
        if (enabled) {
            UiUtil.saveClip(graphics);
        }
    }

    /**
     * Opens rank board type on page 99, with category = type / 10. Categories 1 to 3 are strength
     * boards and 4 to 6 level boards, titled from groups[category - 1] or groups[category - 4]; 7
     * and above are pet boards, whose two grids get column 4 folded into column 2. Example: type
     * 42 gives category 4 and groups[0]. Headers go into cells 1 onward, the page counter reads
     * slots 1 and 2, and the rows stay hidden until fillRankRows gets data.
     */
    public final void openRankList(GameScreen screen, int type) {
        screen.getSlot(3).setValue(type);
        String[] groups = {"\u73a9\u5bb6", GameText.actionLabels[39], GameText.moduleLabels[155]};
        GridView header = (GridView) screen.getWidget(99004);
        int category;
        String title;
        String[] columns;
        switch (category = screen.getSlot(3).getBaseValue() / 10) {
            case 1:
            case 2:
            case 3:
                title = new StringBuffer().append(groups[category - 1]).append("\u5b9e\u529b\u603b\u6392\u884c\u699c").toString();
                columns = new String[]{"\u540d\u79f0", "\u5b9e\u529b", "\u95e8\u6d3e", "\u7b49\u7ea7"};
                break;
            case 4:
            case 5:
            case 6:
                title = new StringBuffer().append(groups[category - 4]).append("\u7b49\u7ea7\u603b\u6392\u884c\u699c").toString();
                columns = new String[]{"\u540d\u79f0", "\u7b49\u7ea7", "\u95e8\u6d3e", "\u5b9e\u529b"};
                break;
            default:
                if (category == 7) {
                    title = "\u5ba0\u7269\u603b\u8bc4\u5206\u6392\u884c\u699c";
                } else {
                    title = "\u5ba0\u7269\u7c7b\u578b\u603b\u8bc4\u5206\u6392\u884c\u699c";
                }
                resetColumns(header);
                resetColumns((GridView) screen.getWidget(99005));
                columns = new String[]{"\u5ba0\u7269\u540d", "\u73a9\u5bb6\u540d", "\u8bc4\u5206"};
                break;
        }
        screen.setTitle(title, "\u67e5\u770b", "\u8fd4\u56de");
        for (int index = columns.length - 1; index >= 0; index--) {
            header.setCell(new LabelItem(columns[index], GameText.colorPalette[9], 0), index + 1);
        }
        MenuScreen.getInstance().setPageCounter(screen.getSlot(1).getBaseValue(), screen.getSlot(2).getBaseValue());
        fillRankRows(screen, (Vector) null);
    }

    /**
     * Adds column 4's width to column 2 and passes 4 and 0 to setRowHeight.
     */
    private static void resetColumns(GridView grid) {
        grid.setColumnWidth(2, grid.getColumnWidth(2) + grid.getColumnWidth(4));
        grid.setRowHeight(4, 0);
    }

    /**
     * Without rows the list is hidden and focus is cleared. Otherwise each row is a Value array
     * laid out in columns, and column 0 shows the rank and keeps row[0] as the id in leftAction.
     * Ranks follow the page: (page - 1) * page size + 1, with the page in slot 1 and the size in
     * slot 0, so page 3 of size 10 starts at 21.
     */
    public final void fillRankRows(GameScreen screen, Vector rows) {
        boolean hasRows = false;
        if (rows != null && rows.size() > 0) {
            hasRows = true;
        }
        int listId = 99005;
        if (hasRows) {
            if (!screen.getWidget(listId).isLocked()) {
                screen.showWidget(listId, true);
            } else {
                screen.setCurrentId(listId);
            }
        } else {
            screen.hideWidget(listId);
            screen.setCurrentId(-1);
        }
        if (!hasRows) {
            return;
        }
        GridView grid;
        (grid = (GridView) screen.getWidget(99005)).clearCells();
        int columns = grid.getColumnCount();
        int size = rows.size();
        grid.setTotalWidth(size * columns);
        grid.resetCursor();
        int category = screen.getSlot(3).getBaseValue() / 10;
        int firstRank = (screen.getSlot(1).getBaseValue() - 1) * screen.getSlot(0).getBaseValue() + 1;
        for (int rowIndex = 0; rowIndex < size; rowIndex++) {
            Value[] row = (Value[]) rows.elementAt(rowIndex);
            for (int column = 0; column < row.length; column++) {
                // Column 1, and column 2 on pet boards, are shortened to 3 by UiUtil.abbreviate.
                // Column 3 on player boards is a faction index, shown as factionNames[value + 3].
                String text;
                if (column == 0) {
                    text = Integer.toString(firstRank + rowIndex);
                } else if (column != 1 && (column != 2 || category <= 6)) {
                    if (column == 3 && category <= 6) {
                        text = GameText.factionNames[row[column].getBaseValue() + 3];
                    } else {
                        text = row[column].toString();
                    }
                } else {
                    text = UiUtil.abbreviate(row[column].toString(), 3);
                }
                Widget cell = new LabelItem(text, GameText.colorPalette[0], 0);
                if (column == 0) {
                    cell.leftAction = row[0].getBaseValue();
                }
                int cellIndex = rowIndex * columns + column;
                // Level boards swap cells 2 and 4 of each row, matching their header, whose second
                // and fourth titles trade places with those of the strength boards.
                if (category == 4 || category == 5 || category == 6) {
                    if (column == 2) {
                        cellIndex += 2;
                    } else if (column == 4) {
                        cellIndex -= 2;
                    }
                }
                grid.setCell(cell, cellIndex);
            }
        }
    }

    /**
     * On left or right on page 99, when MenuScreen.highlightButtons returns true, asks 1151 sub 1
     * for the board in slot 3, the page in slot 1 and the size in slot 0.
     */
    public static void pageRankList(GameScreen screen, int key) {
        if (screen == null) {
            return;
        }
        if (MenuScreen.highlightButtons(screen, key, 1, 2, 0, 0, 1)) {
            Network.getInstance();
            Network.send(1151, new ByteValue((byte) 1), (ShortValue) screen.getSlot(3), (ByteValue) screen.getSlot(1),
                    (ByteValue) screen.getSlot(0));
        }
    }

    /**
     * Opens the entry of the row under the cursor by its first cell's leftAction: pet boards
     * (category above 6) with 1127 sub 15, player boards with 1303 sub 1. Example: five columns
     * and cursor 12 read cell 10.
     */
    public static void viewRankEntry(GameScreen screen) {
        if (screen.currentId == 99005) {
            GridView grid = (GridView) screen.getWidget(99005);
            if (screen.getSlot(3).getBaseValue() / 10 > 6) {
                Network.getInstance();
                Network.send(1127, new ByteValue((byte) 15),
                        new IntValue(grid.getCell(grid.getCursor() / grid.getColumnCount() * grid.getColumnCount()).leftAction));
                return;
            }
            Network.getInstance();
            Network.send(1303, new ByteValue((byte) 1),
                    new IntValue(grid.getCell(grid.getCursor() / grid.getColumnCount() * grid.getColumnCount()).leftAction));
        }
    }

    /**
     * Flat list read by the pet list's moduleLabels[105] action for page 112: a pet id followed by
     * its three display values. No reply fills it yet.
     */
    public Vector petRecords = new Vector(5);
    /**
     * Time of the last successful account registration (1055 sub 0).
     */
    public long registerTime;
    /**
     * The three values the registration reply carries from index 1.
     */
    public Value[] registerRewards;
    /**
     * Page counter of the rank pages (screen 98), set in getInstance.
     */
    public MenuScreen pager;
    /**
     * Set elsewhere when a target waits to be shown after entering the map; MenuScreen.finishPending
     * then pushes page 116 instead of sending 1529.
     */
    public String pendingTarget;
    /**
     * Page counter text, "current/total", written by MenuScreen.setPageCounter.
     */
    public String text;

    /**
     * Drops the page counter text.
     */
    public final void reset() {
        text = null;
    }

    public static void refreshGraphics(Graphics graphics, boolean enabled) {
        drawSplashIfNeeded(graphics, enabled);
    }

    public static void paintEnabled(Graphics graphics, boolean enabled) {
        drawSplashIfNeeded(graphics, enabled);
    }

    /**
     * Opens rank board type on page 99; the caller then requests its first page.
     */
    public final void selectEntry(GameScreen screen, int type) {
        openRankList(screen, type);
    }

    public final void fillRanking(GameScreen screen, Vector rows) {
        fillRankRows(screen, rows);
    }

    /**
     * Lays out the strength detail page 84 from its slots.
     */
    public final void buildStrengthDetail(GameScreen screen) {
        buildRankScreen(screen);
    }

    public static void recordEntry(int listId, int limit, Vector lines, GameScreen screen) {
        addAndScroll(listId, limit, lines, screen);
    }

    /**
     * True when the chat channel (mode index or server opcode) is switched on.
     */
    public final boolean isKnownId(int channel) {
        return isPermitted(channel);
    }

    /**
     * True when the name is on the block list.
     */
    public final boolean containsName(String name) {
        return isInList(name);
    }

    public final void storeEntry(short channel, String line, String sender) {
        addRecord(channel, line, sender);
    }

    /**
     * Keeps a private line (kind 1) per sender.
     */
    public final void storeEntryKeyed(String sender, short kind, String line) {
        addCandidate(sender, kind, line);
    }

    public static void showFlagDialog(GameScreen screen, boolean resetHeight) {
        handleBackAction(screen, resetHeight);
    }

    /**
     * Back key of settings page 23: keeps the settings in record 1 of PET_OL_SystemSet, in the
     * field order loadSystemSettings reads them back at start, and closes the page.
     */
    public static void saveSettings(GameScreen screen) {
        StatusPanel.getInstance();
        UiUtil.sendSystemSettings(work.main.GameScreen.slotCount, StatusPanel.autoLogin, BattleUnit.showEffects,
                work.main.GameScreen.showHelp, work.main.GameScreen.menuMode, Boss.loaded, work.main.GameScreen.showStatus,
                work.main.GameScreen.skinIndex);
        ScreenStack.getInstance().dismissScreen(screen.code / 1000);
    }

    /**
     * Hands an event of a window to the handler of its page: chat 21, private messages 22,
     * settings 23, strength detail 84, pet exchange 86, loot roll 97, dungeons 98, rankings 99,
     * market pages 111 and 112, tournament 113, pet binding 115 and the item picker 93. kind 0 is a
     * key (value its action code): FIRE and the left soft key select, the right soft key goes back,
     * the arrows move within the focused child. kind 1 is a dialog result (value the result code);
     * a list pop-up pick comes as 1789450000 with the pop-up as screen and the page it was opened
     * for as widget. kind 2 is a number key or * or # (27 to 38). Returns true when a handler of
     * this class took the event.
     */
    public static boolean route(work.widget.GameScreen screen, int kind, int value, work.widget.Widget widget) {
        // A list pick arrives with the pop-up as screen, so the page that opened it, passed as
        // widget, decides the handler.
        if (kind == 1 && value == 1789450000) {
            return widget instanceof GameScreen && routeListPick((GameScreen) widget);
        }
        PetMenuScreen menu = getInstance();
        // keyCodes[2] and [3] are the keys that step down and up on the paged pages 98 and 99.
        boolean select = kind == 0 && (value == GameText.keyCodes[6] || value == GameText.keyCodes[1]);
        boolean back = kind == 0 && value == GameText.keyCodes[0];
        boolean horizontal = kind == 0 && (value == GameText.keyCodes[2] || value == GameText.keyCodes[3]);
        boolean arrow = horizontal || kind == 0 && (value == GameText.keyCodes[4] || value == GameText.keyCodes[5]);
        int focused = screen.currentId;
        switch (screen.code / 1000) {
            case 21:
                if (kind == 2) {
                    menu.handleKeyEvent(value, screen);
                } else if (select) {
                    menu.handleMainMenu(screen);
                } else if (back) {
                    menu.handleCloseDetail(screen);
                } else if (arrow && (focused == 21012 || focused == 21013)) {
                    // Arrows move the marker only while a pop-up list has focus; other arrows stay
                    // with the page.
                    handleDialogReturn(true, screen);
                } else {
                    return false;
                }
                return true;
            case 22:
                if (select) {
                    menu.handleCommand(screen);
                } else if (back) {
                    menu.confirmSelection(screen);
                } else if (arrow && (focused == 22012 || focused == 22013)) {
                    handleDialogReturn(false, screen);
                } else {
                    return false;
                }
                return true;
            case 23:
                if (select && (focused == 23003 || focused == 23004)) {
                    handleSelectionEvent(screen);
                } else if (back) {
                    saveSettings(screen);
                } else if (kind == 1 && value == ScreenStack.toKey(23) + 2) {
                    // The confirmed role deletion returns as toKey(23) + 2.
                    deleteCurrentRole();
                } else {
                    return false;
                }
                return true;
            case 84:
                if (back) {
                    ScreenStack.getInstance().dismissScreen(84);
                    return true;
                }
                if (!select) {
                    return false;
                }
                handleServiceOpen(screen);
                return true;
            case 86:
                if (back) {
                    ScreenStack.getInstance().dismissScreen(86);
                    return true;
                }
                if (!select) {
                    return false;
                }
                handlePetListOpen(screen);
                return true;
            case 93:
                if (select) {
                    // Select on the picker confirms the item under the cursor.
                    menu.confirmSelectedItem(screen);
                } else if (arrow || kind == 1 && value == 0 && widget != null && widget.code == 93006) {
                    // A key or a pick on the tab strip 93006 shows the other tab or the item under
                    // the cursor.
                    menu.refreshSelection(screen);
                } else if (kind == 1 && value == ScreenStack.toKey(93) + 1) {
                    // The amount asked by handleItemOption returns as toKey(93) + 1.
                    menu.confirmQuantity(screen);
                } else {
                    return false;
                }
                return true;
            case 97:
                if (!select) {
                    return false;
                }
                handleSlotMove(screen);
                return true;
            case 98:
                if (select) {
                    handleCopyInfo(screen);
                } else if (horizontal) {
                    adjustStepValue(screen, value);
                } else {
                    return false;
                }
                return true;
            case 99:
                if (select) {
                    viewRankEntry(screen);
                } else if (horizontal) {
                    // keyCodes[2] pages back and keyCodes[3] forward.
                    pageRankList(screen, value == GameText.keyCodes[2] ? -1 : 1);
                } else if (back) {
                    // The right soft key leaves the board (it has no other way back).
                    ScreenStack.getInstance().close(99);
                } else {
                    return false;
                }
                return true;
            case 111:
                // The sale confirmation is checked before the keys, since it comes as a dialog
                // result.
                if (kind == 1 && value == ScreenStack.toKey(111) + 2) {
                    menu.consignPet(screen);
                    return true;
                }
                if (!select && !back) {
                    return false;
                }
                menu.handleItemTrade(value, screen);
                return true;
            case 112:
                if (!select && !back) {
                    return false;
                }
                handleTargetList(value, screen);
                return true;
            case 113:
                if (!select) {
                    return false;
                }
                handleAddAction(screen);
                return true;
            case 115:
                if (!select && !back) {
                    return false;
                }
                menu.handleTargetSelect(value, screen);
                return true;
            default:
                return false;
        }
    }

    /**
     * A pick in a list pop-up that a handler of this class opened over page: runs the handler
     * that reads the picked text.
     */
    private static boolean routeListPick(GameScreen page) {
        PetMenuScreen menu = getInstance();
        switch (page.code / 1000) {
            case 21:
                menu.handleMoveCommand(page);
                return true;
            case 22:
                menu.handleSelectEntry(page);
                return true;
            case 23:
                menu.handleSettingChange(page);
                return true;
            case 93:
                menu.handleItemOption(page);
                return true;
            case 111:
                menu.handleListChoice(page);
                return true;
            case 115:
                handleConfirmChoice(page);
                return true;
            default:
                return false;
        }
    }
}
