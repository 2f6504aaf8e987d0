package work.main;

import app.ui.BoolValue;
import app.ui.ByteValue;
import app.ui.IdHolder;
import app.ui.IntValue;
import app.ui.Reader;
import app.ui.Value;

import java.util.Vector;

import work.constants.GameText;
import work.entity.GameState;
import work.entity.Monster;
import work.entity.PhoneRecord;
import work.form.TextInputForm;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList2;
import work.widget.TextField2;

/**
 * Screen handler for warp requests (message 2055) and the amount and card commands (message 1056).
 * Places are read from buttons, or from formats when buttons is null.
 */
public final class StatusPanel {
    public byte[] rawData;
    public static String[] labels2;
    public Value[] values;
    public Vector buttons = null;
    public Vector formats;
    private boolean useFirstWarp;
    public int selectedRow = -1;
    public Vector entries;
    public Vector items;
    public Vector records;
    public Vector names;
    public Vector details;
    public boolean active;
    public int total;
    public int offset;
    public Vector pending;
    public Vector results;
    public int action;
    /**
     * Bits 2 and 1 select the card mode; where both are tested, bit 2 wins.
     */
    public int count;
    /**
     * 0 while an amount can be entered; 1 or 2 once the follow-up request has gone out.
     */
    public int phase;
    public Monster currentItem;
    public Vector cachedList = null;
    public Vector extras;
    private static Value[] cache2 = null;
    public Vector queue;
    public int[] numbers;

    /**
     * Handles warp-panel events. refreshKind 3 advances the request state kept in screen slot 2, 4
     * refreshes the pet list and applies the chosen action, and 1 reacts to the focused widget.
     * Every warp request is message 2055 with a monster id, a kind byte and the place's mapX.
     */
    public final void onWarpEvent(GameScreen screen, byte refreshKind) {
        GridView grid = null;
        PhoneRecord place = null;
        int count = 0;
        if (buttons != null) {
            count = buttons.size();
        } else if (formats != null) {
            count = formats.size();
        }

        GameScreen mapScreen = ScreenStack.getInstance().findScreen(5);
        GameScreen dungeonScreen = ScreenStack.getInstance().findScreen(7);
        int selectedX = 0;
        String[] monsterNames = null;
        int[] monsterIds = null;
        int monsterCount = 0;
        if (GameState.monsterList != null) {
            monsterCount = GameState.monsterList.size();
            monsterNames = new String[monsterCount];
            monsterIds = new int[monsterCount];
        }
        int petIndex = 0;
        PhoneRecord[] warpPlaces = new PhoneRecord[2];

        // The first records of kind 23501 and 23502 are the two warp places.
        for (int index = 0; index < count; index++) {
            if (buttons != null) {
                place = (PhoneRecord) buttons.elementAt(index);
            } else if (formats != null) {
                place = (PhoneRecord) formats.elementAt(index);
            }
            if (!PhoneRecord.isInNumberRange(23, place.mapY)) {
                continue;
            }
            // Unsigned division drops the last five digits: 2350100042 / 100000 is 23501.
            if (warpPlaces[0] == null && PhoneRecord.toUnsigned(place.mapY) / 100000L == 23501L) {
                warpPlaces[0] = place;
            }
            if (warpPlaces[1] == null && PhoneRecord.toUnsigned(place.mapY) / 100000L == 23502L) {
                warpPlaces[1] = place;
            }
            if (warpPlaces[0] != null && warpPlaces[1] != null) {
                break;
            }
        }

        int warpIndex = 0;
        // When useFirstWarp is set the 23501 place is used; otherwise the 23502 place is used.
        if (!useFirstWarp) {
            warpIndex = 1;
        }

        if (mapScreen != null) {
            selectedX = warpPlaces[warpIndex].tileX;
            grid = (GridView) mapScreen.getWidget(5008);
            grid.setCursor(selectedX);
            grid = (GridView) mapScreen.getWidget(5008);
            // Reads the cursor back, so selectedX is what the grid actually holds after setCursor,
            // not the requested tileX. The map screen wins when both screens are open.
            selectedX = grid.getCursor();
        } else if (dungeonScreen != null) {
            selectedX = warpPlaces[warpIndex].tileX;
            grid = (GridView) dungeonScreen.getWidget(7004);
            grid.setCursor(selectedX);
            grid = (GridView) dungeonScreen.getWidget(7004);
            selectedX = grid.getCursor();
        }

        // Names and ids are filled in list order, so a list's selected index also indexes
        // monsterIds.
        for (int index = 0; index < monsterCount; index++) {
            Monster monster = (Monster) GameState.monsterList.elementAt(index);
            monsterNames[index] = monster.getString(3);
            monster = (Monster) GameState.monsterList.elementAt(index);
            monsterIds[index] = monster.getInt(0);
        }

        boolean updatedPlace = false;
        switch (refreshKind) {
            case 3:
                // Slot 4 acts as a one-shot flag. It is cleared before handling and set again only
                // after a 23502 request in states 1 and 2.
                if (((BoolValue) screen.getSlot(4)).value) {
                    screen.setSlot(4, new BoolValue(false));
                    switch (((IntValue) screen.getSlot(2)).value) {
                        case 0:
                            // State 0 sends kind 7 for the 23501 place with monster id 0, or kind
                            // 8 for the 23502 place with the pet from slot 0. It then moves to
                            // state 1 and returns on the first match.
                            for (int entryIndex = 0; entryIndex < count; entryIndex++) {
                                if (formats != null) {
                                    place = (PhoneRecord) formats.elementAt(entryIndex);
                                } else if (buttons != null) {
                                    place = (PhoneRecord) buttons.elementAt(entryIndex);
                                }
                                if (PhoneRecord.isInNumberRange(23, place.mapY) && place.tileX == selectedX) {
                                    if (PhoneRecord.toUnsigned(place.mapY) / 100000L == 23501L) {
                                        DataReader.getInstance();
                                        DataReader.send(2055, new IntValue(0), new ByteValue((byte) 7), new IdHolder(place.mapX));
                                        screen.setSlot(2, new IntValue(1));
                                        return;
                                    }
                                    if (PhoneRecord.toUnsigned(place.mapY) / 100000L == 23502L) {
                                        DataReader.getInstance();
                                        DataReader.send(2055, new IntValue(monsterIds[((IntValue) screen.getSlot(0)).value]), new ByteValue((byte) 8), new IdHolder(place.mapX));
                                        screen.setSlot(2, new IntValue(1));
                                        return;
                                    }
                                }
                            }
                            break;
                        case 1:
                        case 2:
                            // States 1 and 2 restore the grid cursor from slot 3 before matching
                            // places.
                            if (mapScreen != null) {
                                grid = (GridView) mapScreen.getWidget(5008);
                                grid.setCursor(((IntValue) screen.getSlot(3)).value);
                            } else if (dungeonScreen != null) {
                                grid = (GridView) dungeonScreen.getWidget(7004);
                                grid.setCursor(((IntValue) screen.getSlot(3)).value);
                            }

                            for (int entryIndex = 0; entryIndex < count; entryIndex++) {
                                if (buttons != null) {
                                    place = (PhoneRecord) buttons.elementAt(entryIndex);
                                } else if (formats != null) {
                                    place = (PhoneRecord) formats.elementAt(entryIndex);
                                }
                                if (PhoneRecord.isInNumberRange(23, place.mapY) && place.tileX == selectedX) {
                                    if (PhoneRecord.toUnsigned(place.mapY) / 100000L == 23501L) {
                                        // updatedPlace limits the loop to one request per event,
                                        // even when several places share selectedX.
                                        if (!updatedPlace) {
                                            DataReader.getInstance();
                                            DataReader.send(2055, new IntValue(0), new ByteValue((byte) 5), new IdHolder(place.mapX));
                                            screen.setSlot(1, new IntValue(1));
                                            screen.setSlot(2, new IntValue(0));
                                            updatedPlace = true;
                                        }
                                    } else if (PhoneRecord.toUnsigned(place.mapY) / 100000L == 23502L &&
                                            !updatedPlace) {

                                        for (int monsterIndex = 0; monsterIndex < monsterCount; monsterIndex++) {
                                            Monster monster = (Monster) GameState.monsterList.elementAt(monsterIndex);
                                            monsterNames[monsterIndex] = monster.getString(3);
                                            monster = (Monster) GameState.monsterList.elementAt(monsterIndex);
                                            monsterIds[monsterIndex] = monster.getInt(0);
                                        }
                                        if (mapScreen != null) {
                                            petIndex = ((ScrollList2) mapScreen.getWidget(5016)).getSelectedIndex();
                                        } else if (dungeonScreen != null) {
                                            petIndex = ((ScrollList2) dungeonScreen.getWidget(7016)).getSelectedIndex();
                                        }

                                        screen.setSlot(0, new IntValue(petIndex));
                                        // Slot 2 has to be read here, before it is reset to 0
                                        // below. State 1 sends kind 6 and state 2 sends kind 10.
                                        if (((IntValue) screen.getSlot(2)).value == 1) {
                                            DataReader.getInstance();
                                            DataReader.send(2055, new IntValue(monsterIds[((IntValue) screen.getSlot(0)).value]), new ByteValue((byte) 6), new IdHolder(place.mapX));
                                        } else if (((IntValue) screen.getSlot(2)).value == 2) {
                                            DataReader.getInstance();
                                            DataReader.send(2055, new IntValue(monsterIds[((IntValue) screen.getSlot(0)).value]), new ByteValue((byte) 10), new IdHolder(place.mapX));
                                        }
                                        screen.setSlot(1, new IntValue(2));
                                        screen.setSlot(2, new IntValue(0));
                                        screen.setSlot(4, new BoolValue(true));
                                        updatedPlace = true;
                                    }
                                }
                            }
                    }
                }
                break;
            case 4:
                ScrollList2 petList = (ScrollList2) screen.getWidget(5017);
                ScrollList2 petSelectList = (ScrollList2) screen.getWidget(5016);
                petSelectList.setItems(monsterNames);
                petIndex = petSelectList.getSelectedIndex();
                screen.setSlot(0, new IntValue(petIndex));
                screen.setSlot(3, new IntValue(1));
                // The selected list text becomes the mode for applyWarpChoice. monsterIds is
                // indexed by the pet selection just stored in slot 0.
                applyWarpChoice(petList.getSelectedItem(), selectedX, new IdHolder(monsterIds[((IntValue) screen.getSlot(0)).value]), screen);
                break;
            case 1:
                if (screen.focusedWidget.code == 101001) {
                    // The 23501 place is required; without it only message 484 is shown. The item
                    // cell shows player attribute 3, and request kind 1 carries monster id 0.
                    if (warpPlaces[0] == null) {
                        // The dialog top is half the screen height less 40, so a 320-pixel screen
                        // gives 120.
                        ScreenStack.getInstance().showDialog("", GameText.messages[484], 112, 0, (ScreenInfo.height >> 1) - 40, 1500L);
                        return;
                    }

                    IntValue intValue = (IntValue) GameState.player.attributes.elementAt(3);
                    LabelItem item = new LabelItem("", 45, 40, 0, 0);
                    item.setItemCode(intValue.value, 0, 0);
                    grid = (GridView) screen.getWidget(101006);
                    grid.setCell(item, 0);
                    item = new LabelItem("", 0, 0);
                    item.setItem(warpPlaces[0]);
                    grid = (GridView) screen.getWidget(101007);
                    grid.setCell(item, 0);
                    DataReader.getInstance();
                    DataReader.send(2055, new IntValue(0), new ByteValue((byte) 1), new IdHolder(warpPlaces[0].mapX));
                } else if (screen.focusedWidget.code == 101002) {
                    // The pet list opens only when at least one monster exists; otherwise message
                    // 389 is shown.
                    if (GameState.monsterList != null && GameState.monsterList.size() != 0) {
                        screen.showWidget(101013, false);
                        ((ScrollList2) screen.getWidget(101013)).setOption(2, true);
                        ((ScrollList2) screen.getWidget(101013)).setItems(monsterNames);
                        screen.setCurrentId(101013);
                    } else {
                        ScreenStack.getInstance().showDialog("", GameText.messages[389], 240, 0, 40, 1000L);
                    }
                } else if (screen.focusedWidget.code == 101013) {
                    if (warpPlaces[1] == null) {
                        ScreenStack.getInstance().showDialog("", GameText.messages[390], 240, 0, 40, 1000L);
                    } else {
                        petIndex = ((ScrollList2) screen.getWidget(101013)).getSelectedIndex();
                        if (mapScreen != null) {
                            ((ScrollList2) mapScreen.getWidget(5016)).setSelectedIndex(petIndex);
                        } else if (dungeonScreen != null) {
                            ((ScrollList2) dungeonScreen.getWidget(7016)).setSelectedIndex(petIndex);
                        }
                        Monster monster = (Monster) GameState.monsterList.elementAt(petIndex);
                        LabelItem item = new LabelItem("", 45, 40, 0, 0);
                        item.setItemCode(monster.getInt(1), 0, 0);
                        grid = (GridView) screen.getWidget(101006);
                        grid.setCell(item, 0);
                        item = new LabelItem("", 0, 0);
                        item.setItem(warpPlaces[1]);
                        grid = (GridView) screen.getWidget(101007);
                        grid.setCell(item, 0);
                    }
                    // These run whether or not a 23502 place was found, and focus returns to
                    // 101002.
                    screen.setSlot(0, new IntValue(petIndex));
                    screen.setSlot(3, new IntValue(2));
                    screen.hideWidget(101011);
                    screen.hideWidget(101013);
                    screen.setCurrentId(101002);
                    if (GameState.monsterList != null) {
                        DataReader.getInstance();
                        DataReader.send(2055, new IntValue(monsterIds[screen.getSlot(0).intValue()]), new ByteValue((byte) 2), new IdHolder(warpPlaces[1].mapX));
                    }
                }
        }

    }

    /**
     * When mode matches actionLabels[3], sends a 23502 warp request and stores the place's mapY,
     * in slot 4 on the map screen and slot 0 on the dungeon screen. With moduleLabels[106] it asks
     * PetMenu for the pet instead. Other modes do nothing.
     */
    private void applyWarpChoice(String mode, int selectedX, IdHolder monsterId, GameScreen screen) {
        GameScreen mapScreen;
        int count = 0;
        PhoneRecord place = null;
        if (buttons != null) {
            count = buttons.size();
        } else if (formats != null) {
            count = formats.size();
        }

        if (GameText.actionLabels[3].equals(mode)) {
            for (int index = 0; index < count; index++) {
                if (buttons != null) {
                    place = (PhoneRecord) buttons.elementAt(index);
                } else if (formats != null) {
                    place = (PhoneRecord) formats.elementAt(index);
                }
                // Only the first 23502 place at selectedX is used. On a screen that is neither the
                // map nor the dungeon screen, the loop stops after the send.
                if (PhoneRecord.isInNumberRange(23, place.mapY) && place.tileX == selectedX && PhoneRecord.toUnsigned(place.mapY) / 100000L == 23502L) {
                    DataReader.getInstance();
                    DataReader.send(2055, monsterId, new ByteValue((byte) 2), new IdHolder(place.mapX));
                    mapScreen = ScreenStack.getInstance().findScreen(5);
                    if (screen == mapScreen) {
                        screen.setSlot(4, new IntValue(place.mapY));
                        return;
                    }

                    GameScreen dungeonScreen = ScreenStack.getInstance().findScreen(7);
                    if (screen == dungeonScreen) {
                        screen.setSlot(0, new IntValue(place.mapY));
                        return;
                    }
                    break;
                }
            }
        } else if (GameText.moduleLabels[106].equals(mode)) {
            PetMenu.getInstance().requestPet((int) monsterId.id);
        }

    }

    public static int getSelectedTileX(GameScreen screen) {
        short bigWarpX = -1;
        short smallDungeonX = -1;
        Vector places = GameState.places;
        int count = places.size();

        // Walking from the end lets an earlier record overwrite a later one. Each result therefore
        // comes from the first matching record in list order, the same pick onWarpEvent makes.
        for (int index = count - 1; index >= 0; --index) {
            PhoneRecord place = (PhoneRecord) places.elementAt(index);
            if (PhoneRecord.isInNumberRange(23, place.mapY)) {
                if (PhoneRecord.toUnsigned(place.mapY) / 100000L == 23501L) {
                    bigWarpX = place.tileX;
                }
                if (PhoneRecord.toUnsigned(place.mapY) / 100000L == 23502L) {
                    smallDungeonX = place.tileX;
                }
            }
        }

        // onWarpEvent sets slot 1 to 1 after a 23501 request and to 2 after a 23502 request. Any
        // other value, or no matching place, gives -1.
        if (((IntValue) screen.getSlot(1)).value == 2) {
            return smallDungeonX;
        } else if (((IntValue) screen.getSlot(1)).value == 1) {
            return bigWarpX;
        } else {
            return -1;
        }
    }

    /**
     * Acts on the focused widget. Text fields open TextInputForm, 20017 validates and sends the
     * amount, 20011 only validates it into label 20021, and menu buttons open a list dialog after
     * a card check.
     */
    public final void handleCommand(GameScreen screen) {

        // Stays 0 when nothing has focus, so no branch matches.
        int focusedId = 0;
        if (screen.focusedWidget != null) {
            focusedId = screen.focusedWidget.code;
        }

        if (focusedId == 20010) {
            String edate = GameText.messages[373];
            int maxLen = 9;
            int min = 2;
            String dateString = ((TextField2) screen.getWidget(20010)).takeText().toString();
            // Input is limited to 2 to 9 characters and owned by this screen. 20014 below allows
            // up to 100 and passes screen.owner instead.
            TextInputForm.open(edate, maxLen, min, dateString, screen);
        } else if (focusedId == 20017) {
            if (this.phase == 0) {
                String amountString = ((TextField2) screen.getWidget(20010)).takeText().toString();
                IntValue maxValue = (IntValue) GameState.player.attributes.elementAt(15);
                // Empty input counts as 0. The amount is parsed from the raw text, and parseInt
                // gives the same value with or without leading zeros.
                if (amountString.equals("")) {
                    amountString = "0";
                }
                boolean firstDigitNonZero = false;
                StringBuffer digits = new StringBuffer();

                // Copy the entered text without its leading zeros.
                for (int i = 0; i < ((TextField2) screen.getWidget(20010)).takeText().toString().length(); ++i) {
                    if (!firstDigitNonZero) {
                        if (((TextField2) screen.getWidget(20010)).takeText().toString().charAt(i) != '0') {
                            firstDigitNonZero = true;
                            digits.append(((TextField2) screen.getWidget(20010)).takeText().toString().charAt(i));
                        }
                    } else {
                        firstDigitNonZero = true;
                        digits.append(((TextField2) screen.getWidget(20010)).takeText().toString().charAt(i));
                    }
                }
                // The limit counts the digits left after leading zeros are stripped, so "00000012"
                // passes. Eight digits at most gives 99,999,999, which keeps the parseInt calls
                // below inside int range.
                if (digits.toString().length() >= 9) {
                    ScreenStack.getInstance().showDialog("", GameText.messages[391], 96, 0, (ScreenInfo.height >> 1) - 40, 0L);
                } else if (Integer.parseInt(amountString) > maxValue.value) {
                    StringBuffer buffer = Reader.append((StringBuffer) null, GameText.messages[86]);
                    Reader.append(buffer, maxValue.value);
                    ScreenStack.getInstance().showDialog("", buffer.toString(), 96, 0, (ScreenInfo.height >> 1) - 40, 0L);
                } else {
                    this.setLabel(20021, amountString, screen);
                    screen.getWidget(20017).color = GameText.colorPalette[3];
                    DataReader.getInstance();
                    DataReader.send(1056, new ByteValue((byte) 6), new IntValue(Integer.parseInt(amountString)));
                    // Bit 2 takes precedence over bit 1. Phase moves to 1 after the six card
                    // values go out, or to 2 after the pet id, which is 0 without currentItem.
                    if ((this.count & 2) != 0) {
                        this.phase = 1;
                        DataReader.getInstance();
                        DataReader.send(1056, new ByteValue((byte) 9), new IntValue(this.cardValue(0)), new IntValue(this.cardValue(1)), new IntValue(this.cardValue(2)), new IntValue(this.cardValue(3)), new IntValue(this.cardValue(4)), new IntValue(this.cardValue(5)));
                    } else {
                        if ((this.count & 1) != 0) {
                            this.phase = 2;
                            int petId = 0;
                            if (this.currentItem != null) {
                                petId = this.currentItem.getInt(0);
                            }
                            DataReader.getInstance();
                            DataReader.send(1056, new ByteValue((byte) 8), new IntValue(petId));
                        }
                    }
                }
            }
        } else if (focusedId == 20018) {
            if (this.phase == 0) {
                ScreenStack.getInstance().showDialog("", GameText.messages[47], 96, 0, (ScreenInfo.height >> 1) - 40, 0L);
            } else if ((this.count & 2) != 0) {
                DataReader.getInstance();
                DataReader.send(1056, new ByteValue((byte) 10), new IntValue(GameState.map.getId()));
            } else if ((this.count & 1) != 0) {
                DataReader.getInstance();
                DataReader.send(1056, new ByteValue((byte) 10), new IntValue(GameState.map.getId()));
            }
        } else if (focusedId == 20019) {
            releaseCards(screen);
            if ((this.count & 2) != 0) {
                // Keeps only the mode bit, with bit 2 preferred: count 7 becomes 2 and count 5
                // becomes 1. Phase returns to 0 so amounts can be entered again.
                this.count = 2;
                this.phase = 0;
            } else if ((this.count & 1) != 0) {
                this.count = 1;
                this.phase = 0;
            }
            if (GameState.map != null) {
                IntValue mapId = new IntValue(GameState.map.getId());
                DataReader.getInstance();
                DataReader.send(1056, new ByteValue((byte) 4), mapId);
            }
        } else if (focusedId == 20011) {
            boolean firstDigitNonZero = false;
            // True unless both mode bits are set. With count 3 nothing here runs and the method
            // falls through; count 2 or 1 enters.
            if ((this.count & 2) == 0 || (this.count & 1) == 0) {
                if (this.phase != 0) {
                    return;
                }
                StringBuffer digits = new StringBuffer();

                for (int i = 0; i < ((TextField2) screen.getWidget(20010)).takeText().toString().length(); ++i) {
                    if (!firstDigitNonZero) {
                        if (((TextField2) screen.getWidget(20010)).takeText().toString().charAt(i) != '0') {
                            firstDigitNonZero = true;
                            digits.append(((TextField2) screen.getWidget(20010)).takeText().toString().charAt(i));
                        }
                    } else {
                        firstDigitNonZero = true;
                        digits.append(((TextField2) screen.getWidget(20010)).takeText().toString().charAt(i));
                    }
                }

                if (digits.toString().length() >= 9) {
                    ScreenStack.getInstance().showDialog("", GameText.messages[391], 96, 0, (ScreenInfo.height >> 1) - 40, 0L);
                } else {
                    String wagerString = digits.toString();
                    if (wagerString.equals("")) {
                        wagerString = "0";
                    }
                    IntValue maxValue = (IntValue) GameState.player.attributes.elementAt(15);
                    // An eight-digit wager can still reach 99,999,999, so this fixed cap is
                    // checked before the player's limit in attribute 15. Both failures clear the
                    // field.
                    if (90000000 < Integer.parseInt(wagerString)) {
                        ((TextField2) screen.getWidget(20010)).setText("");
                        ScreenStack.getInstance().showDialog("", GameText.messages[88], 96, 0, (ScreenInfo.height >> 1) - 40, 0L);
                    } else if (maxValue.value < Integer.parseInt(wagerString)) {
                        ((TextField2) screen.getWidget(20010)).setText("");
                        StringBuffer buffer = Reader.append((StringBuffer) null, GameText.messages[86]);
                        Reader.append(buffer, maxValue.value);
                        ScreenStack.getInstance().showDialog("", buffer.toString(), 96, 0, (ScreenInfo.height >> 1) - 40, 0L);
                    } else {
                        this.setLabel(20021, wagerString, screen);
                    }
                }
                return;
            }
        } else if (focusedId == 20014) {
            String edate = GameText.messages[373];
            int maxLen = 100;
            int min = 0;
            String dateString = ((TextField2) screen.getWidget(20014)).takeText().toString();
            TextInputForm.open(edate, maxLen, min, dateString, screen.owner);
        } else if (focusedId == 20015) {
            BattlePanel.getInstance().mode = 1;
            BattlePanel.getInstance().refresh();
            // Assigns the same Vector rather than a copy, so trimming history below also drops the
            // oldest entries from BattlePanel's messages.
            DuelPanel.getInstance().history = BattlePanel.getInstance().messages;
            if (DuelPanel.getInstance().history.size() > Settings.maxEntries) {
                // Drops the oldest entries from the front: 55 entries with maxEntries 50 removes
                // five.
                int excess = DuelPanel.getInstance().history.size() - Settings.maxEntries;
                for (int i = 0; i < excess; ++i) {
                    DuelPanel.getInstance().history.removeElementAt(0);
                }
            }
            BattlePanel battlePanel = BattlePanel.getInstance();
            battlePanel.showList(20016, DuelPanel.getInstance().history, screen);
            ((TextField2) screen.getWidget(20014)).setText("");
        } else if (focusedId == 20004 || focusedId == 20005 || focusedId == 20013 || focusedId == 20020
                || focusedId == 20024 || focusedId == 20025 || focusedId == 20026) {
            // Every menu starts with actionLabels[2], and 20005 gets only that entry. For 20020,
            // and for 20026 with slot 0 at 0, the second entry stays null and action keeps its old
            // value.
            String[] pages = new String[2];
            pages[0] = GameText.actionLabels[2];
            if (focusedId == 20013) {
                pages[1] = GameText.actionLabels[18];
                this.action = 20013;
            } else if (focusedId == 20005) {
                pages = new String[1];
                pages[0] = GameText.actionLabels[2];
                this.action = 20005;
            } else if (focusedId == 20004) {
                pages[1] = GameText.actionLabels[19];
                this.action = 20004;
            } else if (focusedId == 20024) {
                pages[1] = GameText.actionLabels[18];
                this.action = 20024;
            } else if (focusedId == 20025) {
                pages[1] = GameText.actionLabels[19];
                this.action = 20025;
            } else if (focusedId == 20026 && ((IntValue) screen.getSlot(0)).value != 0) {
                screen.setSlot(1, new IntValue(1));
                PetMenu.getInstance().requestPet(((IntValue) screen.getSlot(0)).value);
                this.action = 20026;
            }

            if ((this.count & 2) != 0) {
                PhoneRecord card = this.selectCard(screen);
                if (card == null) {
                    return;
                }
            } else if ((this.count & 1) != 0) {
                // In mode 1 the 20026 button skips the card check. In mode 2 every button needs
                // selectCard to return a card, and a missing card ends the command silently.
                if (focusedId != 20026 && this.findCard(screen) == null) {
                    return;
                }
            }

            // The list dialog is skipped while widget 20020 is shown, and for 20026, which
            // requests the pet directly above.
            if (!screen.getWidget(20020).isShown() && focusedId != 20026) {
                DialogManager.showListDialog(-1, -1, 1, 34, 0, pages, 67108864, screen);
            }
        }
    }
}
