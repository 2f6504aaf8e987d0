package work.main;

import app.ui.ByteValue;
import app.ui.IntValue;
import app.ui.ShortValue;
import app.ui.UiUtil;
import app.ui.Value;
import java.util.Vector;

import work.entity.BattleUnit;
import work.entity.Boss;
import work.entity.GameState;
import work.entity.Monster;
import work.entity.PhoneRecord;
import work.entity.Piece;
import work.entity.TileMap;
import work.entity.Unit;
import work.constants.GameText;
import work.view.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList;

public final class PacketDispatcher {
    private static byte[] packetBuffer;
    private static StatusPanel gameState = StatusPanel.getInstance();
    private static BattlePanel actionQueue = BattlePanel.getInstance();
    private static DuelPanel dataStore = DuelPanel.getInstance();

    /**
     * Field 0 picks the map action and field 2 holds the entity. Each pair of codes shares one
     * handler, and codes not listed here are ignored.
     */
    private static void dispatchActionPacket(DataReader reader) {
        switch (reader.readByte(0)) {
            case 0:
                TileMap.getInstance().setupMap(reader.readByte(1), reader.readByte(2), reader.readByte(3), reader.readByte(4));
                break;

            case 1:
            case 2:
                TileMap.getInstance().centerOn(reader.readEntity(2));

                break;

            case 3:
            case 4:
                TileMap.getInstance().markVisited(reader.readEntity(2));

                break;

            case 5:
            case 6:
                TileMap.getInstance().setWalkMask(reader.readEntity(2));

                break;

            case 7:
            case 8:
                TileMap.getInstance().setVisitMask(reader.readEntity(2));

                break;

            case 9:
            case 10:
                TileMap.getInstance().clearOverlay(reader.readEntity(2));

                break;

            case 11:
            case 12:
                TileMap.getInstance().refreshVisible(reader.readEntity(2));

                break;

            case 13:
            case 14:
                TileMap.getInstance().reset(reader.readEntity(2));

                break;

            case 30:
            case 31:
                TileMap.getInstance().setPage(reader.readEntity(2));
                break;

            case 32:
            case 33:
                TileMap.getInstance().enableFullView(reader.readEntity(2));
                break;

            case 34:
            case 35:
                TileMap.getInstance().handleTap(reader.readEntity(2));
                break;

        }
    }

    /**
     * Acts only when field 0 is 6. Field 1 is a count of minutes, so 125 gives 2 hours and 5
     * minutes.
     */
    private static void showOfflineTime(DataReader reader) {
        if (reader.readByte(0) == 6) {
            int minute = reader.readInt(1);
            int hours = minute / 60;
            int minutes = minute % 60;
            GameScreen screen = ScreenStack.getInstance().findScreen(3);
            screen.showWidget(3011, false);
            screen.showWidget(3012, false);
            ScrollList tipList = (ScrollList) screen.getWidget(3011);
            ScrollList list2 = (ScrollList) screen.getWidget(3012);
            // Leaves a margin of one eighth of the width on each side. For example, 240 - 30 * 2 =
            // 180, and the lists start at 30 + 4.
            int listWidth = Screen.startTime - (Screen.startTime >> 3) * 2;
            tipList.clear();
            list2.clear();
            tipList.setSize(listWidth, 0);
            list2.setSize(listWidth, 0);
            tipList.addWords("*9您离线挂机，您与您的宠物都可得到经验增长。");
            // When the minutes are zero, an extra "0" is added so the text reads like "2:00:00".
            if (minutes == 0) {
                list2.addWords(new StringBuffer().append("*9剩余离线挂机时间：_*3").append(Integer.toString(hours)).append(":").append("0").append(minutes).append(":00_").toString());
            } else if (minutes != 0) {
                list2.addWords(new StringBuffer().append("*9剩余离线挂机时间：_*3").append(Integer.toString(hours)).append(":").append(minutes).append(":").append("00_").toString());
            }
            list2.addWords("*2按任意键退出");
            // The width is set before the words are added so they wrap to it, and the height is
            // then sized to the wrapped text. The second list gets 15 extra for the exit hint.
            tipList.setSize(0, tipList.getTotalHeight());
            list2.setSize(0, list2.getTotalHeight() + 15);

            tipList.setPosition((Screen.startTime >> 3) + 4, (Screen.height >> 2) + 4);
            // The second list is placed 6 pixels below the bottom of the first.
            list2.setPosition((Screen.startTime >> 3) + 4, (Screen.height >> 2) + 4 + 6 + tipList.getTotalHeight());
            actionQueue.dirty = true;
        }
    }

    /**
     * Field 0 selects the action. 2 builds the player, 1 fills the boss list, and 3 shows five
     * stats from fields 1 to 5.
     */
    private static void handleSceneInit(DataReader reader) {
        byte type;
        type = reader.readByte(0);
        if (2 == type) {
            Boss tmpPc = new Boss(
                    reader.readShort(35),
                    reader.readShort(36),
                    (byte) 0,
                    reader.readInt(3),
                    reader.readShort(1),
                    reader.readInt(34),
                    reader.readInt(2),
                    reader.readString(4));
            int size = reader.items.size();
            for (int i = 0; i < size; ++i) {
                tmpPc.units.addElement(reader.items.elementAt(i));
            }
            GameState.player = null;
            GameState.player = tmpPc;

            // Must run after GameState.player is assigned, because the owner id comes from the new
            // player.
            sendCommand((short) 137, GameState.player.getOwnerId(), (short) 0, (short) 0, (short) 0, 0);


            Screen.setBusy(false, false);

            ScreenStack.getInstance().dismissScreen(10);

            Screen.sceneCounter = 0;



            ScreenStack.getInstance().pushScreen(61, (byte) 3, new GameScreen(0, 0, 0, -1));

            BattlePanel.switchPanel(6, Constants.defaultPanel);

            actionQueue.flushQueue();

            dataStore.refresh();

        } else if (1 == type) {//列表
            Screen.setBusy(false, false);

            GameScreen screen = ScreenStack.getInstance().findScreen(8);

            // The boss list is replaced only while screen 8 is open. Otherwise the packet is
            // dropped and the previous list is kept.
            if (screen != null) {
                Boss.bossList = new Vector(5);
                int rsize = reader.items.size();
                for (int i = 0; i < rsize; ++i) {
                    Boss.bossList.addElement(reader.items.elementAt(i));
                }
                screen.setCurrentId(8001);
                gameState.showBossList(screen);
            }
        } else if (3 == type) {
            short[] values = new short[5];
            for (int j = 0; j < 5; j++) {
                values[j] = reader.readShort(j + 1);
            }
            GameScreen screen = ScreenStack.getInstance().pushScreen(127, (byte) 3, new GameScreen(0, 0, 0, -1));
            StatusPanel.fillStatValues(screen, values);
        }
    }

    /**
     * Field 1 is the owner id and field 2 is the number of (code, value) pairs. Pair i sits at
     * fields 3 + 2i and 4 + 2i, so the second pair uses fields 5 and 6.
     */
    private static void applyPropertyUpdates(DataReader reader) {
        Screen.setBusy(false, false);

        GameScreen panelScreen = ScreenStack.getInstance().findScreen(5);
        GameScreen playerScreen = ScreenStack.getInstance().findScreen(4);
        GameScreen itemScreen = ScreenStack.getInstance().findScreen(7);

        int wid = reader.readInt(1);

        int moxie = reader.readInt(2);

        int panelChanged = 0;

        // Updates go to the player when the id matches, and otherwise to a monster with that id.
        // An unknown id returns before the equip panel refresh.
        if (GameState.player != null && wid == GameState.player.getOwnerId()) {
            int bookChanged = 0;
            Boss updatedPlayer = GameState.player;

            Value[] battleSlots = gameState.getUnitValues(wid);

            for (int i = 0; i < moxie; ++i) {
                int attrCode = reader.readInt(3 + i * 2);
                int attrValue = reader.readInt(4 + i * 2);

                // The raw value is stored only when the code indexes into units. Every code still
                // goes through the branches below.
                if (updatedPlayer.units != null && attrCode < updatedPlayer.units.size()) {
                    ((Value) updatedPlayer.units.elementAt(attrCode)).setValue(attrValue);
                }

                // Codes 5, 10, 11, 12 and 13 go to battle slots 5, 3, 2, 6 and 7, so the array
                // from getUnitValues needs at least 8 entries.
                if (attrCode == 1) {
                    GameState.player.setStatus(attrValue, 0);
                } else if (attrCode == 5 && battleSlots != null) {
                    panelChanged = 1;
                    battleSlots[5].setValue(attrValue);
                } else if (attrCode == 10 && battleSlots != null) {
                    panelChanged = 1;
                    battleSlots[3].setValue(attrValue);
                } else if (attrCode == 11 && battleSlots != null) {
                    panelChanged = 1;
                    battleSlots[2].setValue(attrValue);
                } else if (attrCode == 12 && battleSlots != null) {
                    panelChanged = 1;
                    battleSlots[6].setValue(attrValue);
                } else if (attrCode == 13 && battleSlots != null) {
                    panelChanged = 1;
                    battleSlots[7].setValue(attrValue);
                } else if (attrCode == 34) {
                } else if (attrCode == 9 && panelScreen != null) {
                    actionQueue.refreshBar(panelScreen, 5008, 5012, false);
                } else if (attrCode == 15 || attrCode == 16 || attrCode == 17) {
                    if (playerScreen != null) {
                        gameState.refreshStatusScreen(playerScreen);
                    } else if (panelScreen != null) {
                        StatusPanel.refreshBattlePanel(panelScreen);
                    } else if (itemScreen != null) {
                        gameState.refreshItemScreen(itemScreen);
                    }
                } else if (attrCode == 69 && playerScreen != null) {
                    if (playerScreen != null) {
                        playerScreen.getSlot(1).setValue(attrValue);
                        gameState.refreshPlayerStatus(playerScreen, 0);
                    }
                } else if (attrCode >= 23 && attrCode <= 32) {
                    // Book codes 23 to 32 only set a flag, so dataStore refreshes once after the
                    // loop however many of them arrive.
                    bookChanged = 1;
                } else if (attrCode == 22) {
                    dataStore.reset();
                } else if (attrCode == 39) {
                    updatedPlayer.updateHealthBar();
                } else if (attrCode == 40 && panelScreen != null) {
                    StatusPanel.refreshBattlePanel(panelScreen);
                }
            }

            if (bookChanged != 0) {
                dataStore.refresh();
            }

            // The player refreshes once per packet, while the monster branch refreshes after every
            // pair.
            GameState.player.refresh();
        } else {
            Piece monster = GameState.findMonster(wid);

            if (monster == null) {
                return;
            }

            Value[] slotList = gameState.getUnitValues(wid);
            panelChanged = 0;

            for (int i = 0; i < moxie; ++i) {
                int attrCode = reader.readInt(3 + i * 2);
                int attrValue = reader.readInt(4 + i * 2);

                // Code 34 matches an empty branch, so it never reaches the monster value store
                // below.
                if (attrCode == 1) {
                    monster.setStatus(attrValue, 0);
                } else if (attrCode == 5 && slotList != null) {
                    panelChanged = 1;
                    slotList[5].setValue(attrValue);
                } else if (attrCode == 10 && slotList != null) {
                    panelChanged = 1;
                    slotList[3].setValue(attrValue);
                } else if (attrCode == 11 && slotList != null) {
                    panelChanged = 1;
                    slotList[2].setValue(attrValue);
                } else if (attrCode == 12 && slotList != null) {
                    panelChanged = 1;
                    slotList[6].setValue(attrValue);
                } else if (attrCode == 13 && slotList != null) {
                    panelChanged = 1;
                    slotList[7].setValue(attrValue);
                } else if (attrCode == 34) {
                } else {
                    // For monsters, codes 8, 39, 33 and 41 are stored at indexes 17, 26, 2 and 27.
                    // Any other code is stored at its own index, and only when it is in range.
                    if (attrCode == 8) {
                        ((Value) monster.values.elementAt(17)).setValue(attrValue);
                        monster.refresh();
                    } else if (attrCode == 39) {
                        ((Value) monster.values.elementAt(26)).setValue(attrValue);
                        monster.updateHealthBar();
                    } else if (attrCode == 33) {
                        ((Value) monster.values.elementAt(2)).setValue(attrValue);
                    } else if (attrCode == 41) {
                        ((Value) monster.values.elementAt(27)).setValue(attrValue);
                    } else if (attrCode < monster.values.size()) {
                        ((Value) monster.values.elementAt(attrCode)).setValue(attrValue);
                    }
                }

                // Codes 22 and 23 also rebind the monster in DuelPanel after the value is stored.
                if (attrCode == 22 || attrCode == 23) {
                    DuelPanel.bindPiece(monster);
                }

                monster.refresh();
            }
        }

        // Set by any battle slot code in either branch. Equip screen 80 is refreshed only once,
        // and only if it is open.
        if (panelChanged != 0) {
            GameScreen battleScreen = ScreenStack.getInstance().findScreen(80);

            if (battleScreen != null) {
                StatusPanel.refreshEquipPanel(battleScreen);
            }
        }
    }

    /**
     * Field 0 selects the action. 0 does nothing, 1 and 5 load stats, 2 and 6 revert the edits to
     * the saved values, and 3 commits the edits as saved.
     */
    private static void applyStatBase(DataReader reader) {
        GameScreen screen = ScreenStack.getInstance().findScreen(122);
        Screen.setBusy(false, false);
        byte state;
        switch (state = reader.readByte(0)) {
            case 0:
                return;
            case 1:
            case 5:

                if (screen == null) {
                    screen = ScreenStack.getInstance().pushScreen(122, (byte) 3, new GameScreen(0, 0, 0, -1));
                }

                // Both arrays are replaced on every load. Cases 2, 3 and 6 read savedStats.length,
                // so they rely on an earlier 1 or 5 having created them.
                gameState.savedStats = new short[6];
                gameState.editedStats = new short[6];

                int mode = 0;
                int offset = 1;

                // State 5 shifts every field by one. The six stats then come from fields 2 to 7,
                // slot 3 from field 8 and slot 5 from field 9.
                if (state == 5) {
                    offset = 2;
                    mode = 1;
                }

                for (int index = 0; index < 6; ++index) {
                    // The chained assignment starts the edited copy equal to the saved copy.
                    gameState.editedStats[index] = gameState.savedStats[index] = reader.readShort(index + offset);
                }

                screen.getSlot(3).setValue(reader.readShort(offset + 6));
                screen.getSlot(5).setValue(reader.readInt(offset + 6 + 1));

                StatusPanel.showStatBase(screen, (byte) mode);

                gameState.refreshStatScreen(screen);

                return;
            case 2:
            case 6:
                if (screen != null) {
                    for (int index = 0; index < gameState.savedStats.length; index++) {
                        gameState.editedStats[index] = gameState.savedStats[index];
                    }
                    gameState.refreshStatScreen(screen);
                    ScreenStack.getInstance().showMessage("", reader.readString(1), 96, 0, (Screen.height >> 1) - 40, 0L);
                }
                break;

            case 3:
                if (screen != null) {
                    for (int index = 0; index < gameState.savedStats.length; index++) {
                        gameState.savedStats[index] = gameState.editedStats[index];
                    }
                    gameState.refreshStatScreen(screen);
                    ScreenStack.getInstance().showMessage("", reader.readString(1), 96, 0, (Screen.height >> 1) - 40, 0L);
                }

                break;


        }
    }

    /**
     * The unit is looked up in the store first, then as the player, then as a monster.
     * GameState.player must be non-null whenever the store has no match.
     */
    private static void applyItemEffects(DataReader reader) {
        int wid = reader.readInt(1);
        Unit pet;
        if ((pet = (BattleUnit) GameState.store.find(wid)) == null && wid == GameState.player.getOwnerId()) {
            pet = GameState.player;
        } else if (pet == null) {
            pet = GameState.findMonster(wid);
        }

        // Field 3 is the pair count. For pair i, the code byte is at 4 + 2i and the value int at 5
        // + 2i.
        byte state = reader.readByte(3);

        byte slot = reader.readByte(2);

        // Types 3 and 4 write to an open screen's cell widget instead of a unit, so they return
        // before the null unit check.
        if (3 == reader.readByte(0) || 4 == reader.readByte(0)) {
            GameScreen screen;
            int flag = 0;
            // Screen 18 with widget 18009 is preferred, and screen 65 with widget 65004 is the
            // fallback.
            if ((screen = ScreenStack.getInstance().findScreen(18)) != null) {
                flag = 18009;
            } else {
                screen = ScreenStack.getInstance().findScreen(65);
                flag = 65004;
            }
            if (screen != null) {
                LabelItem entry = (LabelItem) screen.getWidget(flag);
                for (int i = 0; i < state; i++) {
                    entry.getCells().setCell(slot, reader.readInt(5 + i * 2), reader.readByte(4 + i * 2));
                }
            }
            return;
        }

        if (pet == null) {
            return;
        }

        for (int i = 0; i < state; i++) {
            int attrValue = reader.readInt(5 + i * 2);
            byte attrCode = reader.readByte(4 + i * 2);
            pet.cells.setCell(slot, attrValue, attrCode);
        }
    }
    

    /**
     * Only type 2 is acted on, and only while screen 7 is open. It puts field 1 in slot 1 and
     * loads the pets with the count at field 2.
     */
    private static void handlePetList(DataReader reader) {
        Screen.setBusy(false, false);
        GameScreen gs = ScreenStack.getInstance().findScreen(7);
        switch (reader.readByte(0)) {
            case 2:
                if (gs != null) {
                    gs.getSlot(1)
                        .setValue(reader.readInt(1));
                    loadPetSlots(reader, false, gs);
                }
            default:
                break;
        }

    }

    /**
     * Reads petCount records of 7 fields each. When idFirst is set, the count moves from field 2
     * to field 1, and each record is followed by one extra string, so the stride is 8.
     */
    private static void loadPetSlots(DataReader reader, boolean idFirst, GameScreen screen) {
        if (screen != null) {
            int extraFields = 0;
            int countIndex = 2;
            if (idFirst) {
                extraFields = 1;
                countIndex = 1;
            }
            byte petCount = reader.readByte(countIndex);
            for (short index = 0; index < petCount; ++index) {
                // each pet takes 7 fields, plus one more when idFirst is set
                int recordStart =
                    countIndex + 1 + (extraFields + 7) * index;

                Value[] fields = UiUtil.sliceRecords(7, recordStart, reader);

                PhoneRecord record = new PhoneRecord(0,
                                                       fields[0].getInt(), 1);
                record.label = fields[4].toString();
                record.tileX = ((ShortValue) fields[3]).value;
                record.timeStamp = fields[2].getInt();
                record.width = (record.height = (short) fields[5].getInt());

                record.layer = ((byte) fields[6].getInt());

                Vector[] buckets =
                    gameState.getItemBuckets(fields[1].getInt(), 0);

                (buckets[0]).addElement(record);
                if (idFirst) {
                    (buckets[1]).addElement(
                        reader.readString(9 + index * 8));
                }
            }

            // With no bag items, the current id is moved to 7018.
            if (gameState.bagItems.size() == 0) {
                screen.setCurrentId(7018);
            }


            gameState.refreshPetList(screen);
        }

    }

    private static void handleSceneData(DataReader reader) {
        GameScreen petInfoScreen;
        byte type;
        switch (type = reader.readByte(0)) {
            case 0:
                gameState.powerValues = new short[6];
                gameState.powerTitle = reader.readString(1);
                for (int i = 0; i < 6; i++) {
                    gameState.powerValues[i] = reader.readShort(2 + i);
                }
                petInfoScreen = ScreenStack.getInstance().pushScreen(123, (byte) 3, new GameScreen(0, 0, 0, -1));
                gameState.showPowerScreen(petInfoScreen);
                break;
            case 1:
                gameState.skillValues = new short[10];
                for (int i = 0; i < 10; i++) {
                    gameState.skillValues[i] = reader.readShort(1 + i);
                }
                GameScreen ps = ScreenStack.getInstance().findScreen(124);
                if (ps == null) {
                    petInfoScreen = ScreenStack.getInstance().pushScreen(124, (byte) 3, new GameScreen(0, 0, 0, -1));
                    gameState.showSkillScreen(petInfoScreen, 0);
                }
                break;
            case 2:
                gameState.skillBonus = new short[7];
                for (int i = 0; i < 7; i++) {
                    gameState.skillBonus[i] = reader.readShort(1 + i);
                }
                petInfoScreen = ScreenStack.getInstance().pushScreen(124, (byte) 3, new GameScreen(0, 0, 0, -1));
                gameState.showSkillScreen(petInfoScreen, 1);
                break;

            case 3:
                // Fields 1 to 51 fill indexes 0 to 50.
                dataStore.expTable = new short[51];

                for (int i = 1; i < 52; i++) {
                    dataStore.expTable[i - 1] = reader.readShort(i);
                }
                dataStore.learnMode = 0;
                ScreenStack.getInstance().pushScreen(106, (byte) 3, new GameScreen(0, 0, 0, -1));
                ScreenStack.getInstance().findScreen(105);
                break;

            case 5:
                dataStore.expTable = new short[51];
                // This is the same 51-entry table as case 3, but it is shifted to fields 6 to 56.
                // Fields 2 to 5 carry the name, level and before/after values.
                for (int i = 6; i < 57; i++) {
                    dataStore.expTable[i - 6] = reader.readShort(i);
                }
                GameScreen learningScreen = ScreenStack.getInstance().findScreen(105);
                dataStore.learnMode = 1;
                petInfoScreen = ScreenStack.getInstance().pushScreen(106, (byte) 3, new GameScreen(0, 0, 0, -1));
                ((LabelItem) petInfoScreen.getWidget(106007)).setText(reader.readString(2));
                ((LabelItem) petInfoScreen.getWidget(106008)).setText(new ShortValue(reader.readShort(3)).toString());
                LabelItem oldItem = new LabelItem("", 48, 48, 0, 0);
                ((GridView) petInfoScreen.getWidget(106004)).setItem(oldItem, 0);
                // The old pet must be read before the removeAllElements call below empties
                // dataStore.entries. Element 0 must exist, and screen 105 must already be open,
                // because learningScreen is used without a null check.
                Unit oldPet = (Monster) dataStore.entries.elementAt(0);
                oldItem.setItemCode(oldPet.getAttribute(1), 0, 0);


                Monster pet = (Monster) oldPet;
                learningScreen.setSlot(3, new IntValue(oldPet.getAttribute(0)));
                StringBuffer sb = UiUtil.append(UiUtil.append(UiUtil.append((StringBuffer) null,
                        (long) reader.readInt(4)), "→"), reader.readInt(5));
                learningScreen.setSlot(2, new IntValue(reader.readInt(5)));
                ((LabelItem) petInfoScreen.getWidget(106010)).setText(sb.toString());

                dataStore.entries.removeAllElements();


                ((GridView) learningScreen.getWidget(105007)).clearCells();
                ((GridView) learningScreen.getWidget(105004)).clearCells();
                ((GridView) learningScreen.getWidget(105003)).clearCells();
                ((ScrollList) learningScreen.getWidget(105005)).clear();
                ((ScrollList) learningScreen.getWidget(105006)).clear();
                ((ScrollList) learningScreen.getWidget(105010)).clear();
                ((ScrollList) learningScreen.getWidget(105011)).clear();
                break;

            case 6:
                // The byte count is doubled because the entries come in pairs. For example, a
                // count of 3 gives 6 ints, read from fields 2 to 7.
                int size = reader.readByte(1) << 1;
                dataStore.learnable = new int[size];
                for (int i = 0; i < size; i++) {
                    dataStore.learnable[i] = reader.readInt(2 + i);
                }
                break;

            case 9:
                Screen.setBusy(false, false);
                petInfoScreen = ScreenStack.getInstance().findScreen(94);
                if (petInfoScreen != null) {
                    if (PetMenu.getInstance().petInfo == null) {
                        PetMenu.getInstance().petInfo = new Vector<>(2);
                    } else {
                        PetMenu.getInstance().petInfo.removeAllElements();
                    }
                    ScreenStack.getInstance().dismissScreen(47);
                    // One 18-field record starting at field 1. Slot 1 also takes field 1, which is
                    // the first field of that record.
                    PetMenu.getInstance().petInfo.addElement(UiUtil.sliceRecords(18, 1, reader));
                    petInfoScreen.getSlot(1).setValue(reader.readInt(1));
                    PetMenu.getInstance().layoutStatus(petInfoScreen);
                }
                break;
            case 10:
                Screen.setBusy(false, false);
                ScreenStack.getInstance().dismissScreen(95);

                if (PetMenu.getInstance().petInfo == null) {
                    PetMenu.getInstance().petInfo = new Vector<>(2);
                } else {
                    PetMenu.getInstance().petInfo.removeAllElements();
                }
                int nitemLength = reader.items.size();
                // Only items 1 to n-1 are copied, and item 0 is always skipped. Inserting each at
                // the front while walking backwards keeps them in their original order.
                for (int i = nitemLength - 1; i > 0; --i) {
                    PetMenu.getInstance().petInfo.insertElementAt(reader.items.elementAt(i), 0);
                }
                PetMenu.getInstance().setStage(null, 1);
                break;

            case 12:
                Screen.setBusy(false, false);
                petInfoScreen = ScreenStack.getInstance().findScreen(94);
                if (petInfoScreen != null) {
                    if (gameState.entries == null) {
                        gameState.entries = new Vector<>(2);
                    } else {
                        gameState.entries.removeAllElements();
                    }
                    nitemLength = reader.items.size();
                    // Item 0 is skipped here too. Walking backwards and inserting at the front
                    // keeps items 1 to n-1 in their original order.
                    for (int i = nitemLength - 1; i > 0; --i) {
                        gameState.entries.insertElementAt(reader.items.elementAt(i), 0);
                    }
                    PetMenu.getInstance().refreshMenu(ScreenStack.getInstance().findScreen(47), (byte) 16, (byte) 0);
                }
                break;

            case 11:
            case 4:
                break;
        }
    }

    /**
     * Type 4 reads a short count at field 1. Area i then takes 6 fields from 2 + 6i, so area 1
     * uses fields 8 to 13.
     */
    private static void handleMapData(DataReader reader) {
        GameScreen mapScreen;
        short count;
        byte type;
        switch (type = reader.readByte(0)) {
            case 1:
                break;
            case 2:
                ScreenStack.getInstance().dismissScreen(132);
                break;

            case 4:
                count = reader.readShort(1);
                // An empty list only shows a message and leaves the previous area arrays in place.
                if (count == 0) {
                    ScreenStack.getInstance().showMessage("", GameText.messages[160], 240, 0,
                                                (Screen.height >> 1) - 40, 1000L);
                } else {
                    gameState.areaIds = new int[count];
                    gameState.areaX = new int[count];
                    gameState.areaY = new int[count];
                    gameState.areaTypes = new byte[count];
                    gameState.areaLevels = new int[count];
                    gameState.areaNames = new String[count];
                    for (int i = 0; i < count; i++) {
                        gameState.areaIds[i] = reader.readInt(2 + i * 6);
                        gameState.areaX[i] = reader.readInt(3 + i * 6);
                        gameState.areaY[i] = reader.readInt(4 + i * 6);
                        gameState.areaTypes[i] = reader.readByte(5 + i * 6);
                        gameState.areaLevels[i] = reader.readInt(6 + i * 6);
                        gameState.areaNames[i] = reader.readString(7 + i * 6);
                    }

                    mapScreen = ScreenStack.getInstance().pushScreen(132, (byte) 3, new GameScreen(0, 0, 0, -1));
                    gameState.showAreaScreen(mapScreen);
                }
                break;
            case 5:
                ScreenStack.getInstance().dismissScreen(132);
                break;

            case 3:
                break;
        }
    }

    private static void handleTeamData(DataReader reader) {
        byte type;
        GameScreen screen;
        switch (type = reader.readByte(0)) {
            case 1:
            {
                // Fields 1 to 3 form the first record. Further records are 3 fields each, starting
                // at 4 + 3i.
                Value[] self = UiUtil.sliceRecords(3, 1, reader);

                // Without autoLogin, request 1157 is sent with type 4 and the first two fields,
                // and no screen is shown.
                if (!StatusPanel.autoLogin) {

                    DataReader.reset();
                    DataReader.send(1157,
                                 new ByteValue((byte) 4),
                                 new IntValue(self[0].getInt()),
                                 new IntValue(self[1].getInt()));
                    return;
                }
                gameState.arrayList = new Vector();
                gameState.arrayList.addElement(self);
                for (int i = 0; i < reader.readByte(3); ++i) {
                    Value[] filter = UiUtil.sliceRecords(3, 4 + i * 3,
                                                         reader);
                    gameState.arrayList.addElement(filter);
                }
                screen = ScreenStack.getInstance().findScreen(128);
                // An open screen 128 is reused. Otherwise a new one is pushed.
                if (screen == null) {
                    screen = ScreenStack.getInstance().pushScreen(128, (byte) 3, new GameScreen(0, 0, 0, -1));
                }
                gameState.showTeamScreen(screen);
                return;
            }
            case 3:
                screen = ScreenStack.getInstance().findScreen(3);
                if (screen != null) {
                    ScreenStack.getInstance().showDialog(
                            GameText.labels[563],
                            "",
                            29 + ScreenStack.screenOffset(3),
                            30 + ScreenStack.screenOffset(3),
                            false, screen, null);
                }
                break;

            default:
                break;
        }

    }

}
