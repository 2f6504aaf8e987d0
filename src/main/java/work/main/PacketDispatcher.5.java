package work.main;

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
import work.entity.Monster;
import work.entity.Piece;
import work.entity.PhoneRecord;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList;
import work.widget.Widget;

/**
 * Routes decoded server replies to game state and open screens. Every handler reads a subtype byte
 * from value 0 and reads the payload by value index from 1 on.
 */
public final class PacketDispatcher {
   private static byte[] scratch;
   private static StatusPanel gameState = StatusPanel.getInstance();
   private static PetMenuScreen actionQueue = PetMenuScreen.getInstance();
   private static MenuScreen dataStore = MenuScreen.getInstance();

   /**
    * Handles monster list and pet menu replies by subtype.
    */
   private static void handleQueueUpdate(Network packet) {
      // The busy state is cleared first, so every early return below still leaves it cleared.
      Display.setBusy(false, false);
      byte layer;
      switch(layer = packet.readByte(0)) {
      case 1: {
         if(packet.values.size() <= 1) {
            return;
         }

         if(GameState.monsterList == null) {
            GameState.monsterList = new Vector(5);
         }

         int valueCount = packet.values.size();
         int label = packet.readInt(1);
         packet.readInt(3);
         Monster monster = new Monster(label, packet.readInt(2));
         // Only monsters owned by the player are stored. Any other monster still falls through to
         // the list refresh below.
         if(packet.readInt(3) == GameState.player.getOwnerId()) {
            for(int index = 1; index < valueCount; ++index) {
               monster.attributes.addElement(packet.values.elementAt(index));
            }

            // An empty list skips the search loop, which would run zero times and never append.
            if(GameState.monsterList.size() != 0) {
               int listSize = GameState.monsterList.size();

               for(int index = 0; index < listSize; ++index) {
                  int monsterId = monster.getAttrInt(0);
                  Monster existing = (Monster)GameState.monsterList.elementAt(index);
                  if(monsterId == existing.getAttrInt(0)) {
                     short newLevel = monster.getAttrShort(4);
                     if(newLevel != existing.getAttrShort(4)) {
                        // the level changed: show a short notice
                        ScreenStack dialog = ScreenStack.getInstance();
                        StringBuffer text = new StringBuffer().append(GameText.messages[570]).append(monster.getAttrString(3)).append(GameText.messages[571]);
                        dialog.showDialog("", text.append(monster.getAttrShort(4)).toString(), 112, 0, Display.width >> 1, 2000L);
                     }

                     GameState.monsterList.setElementAt(monster, index);
                     break;
                  }

                  // This is reached only when no id matched: a match replaces the entry and breaks
                  // first, so reaching the last index unmatched means the monster is new and is
                  // appended.
                  if(index == listSize - 1) {
                     GameState.monsterList.addElement(monster);
                     // Once the list holds more than four monsters, the sprite scale is set to 10.
                     if(GameState.monsterList.size() > 4) {
                        GameText.spriteScale = 10;
                     }
                  }
               }
            } else {
               GameState.monsterList.addElement(monster);
            }

            // Attribute 5 equal to 1 marks the selected monster.
            if(monster.getAttrByte(5) == 1) {
               GameState.selectedMonster = monster;
            }
         }

         GameScreen screen;
         // The list is redrawn only while screen 47 is open with slot 1 set to 1.
         if((screen = ScreenStack.getInstance().findScreen(47)) != null && ((ByteValue)screen.getSlot(1)).value == 1) {
            PetMenu.getInstance().populateList(screen, GameState.monsterList);
            return;
         }
         break;
      }
      case 2: {
         GameScreen screen;
         if((screen = ScreenStack.getInstance().findScreen(20)) == null) {
            return;
         }

         LabelItem item = new LabelItem("", 0, 38, 0, 0);
         ((GridView)screen.getWidget(20026)).setCell(item, 0);
         item.clearSprite();
         item.setItemCode(packet.readInt(2), 0, 0);
         screen.setSlot(0, new IntValue(packet.readInt(1)));
         dataStore.title = new String(packet.readString(3));
         return;
      }
      case 8:
         actionQueue.itemArray = new Value[packet.readByte(4) + 3];

         for(int counter = 1; counter < packet.values.size(); ++counter) {
            actionQueue.itemArray = (Value[])packet.values.elementAt(counter);
         }
         break;
      case 15: {
         GameScreen screen;
         (screen = ScreenStack.getInstance().pushScreen(8, (byte)3, new GameScreen(0, 0, 0, -1))).titleTexts[2] = GameText.moduleLabels[53];
         ((LabelItem)screen.getWidget(8004)).setText(GameText.messages[143]);
         screen.setSlot(0, new ByteValue((byte)1));
         PetMenu.evolving = 1;
         PetMenu.getInstance().showFollowUp();
      }
      // falls through to fill the list
      case 9: {
         GameScreen screen;
         // At least two values are needed, because value 0 is the subtype and results start at
         // value 1.
         if((screen = ScreenStack.getInstance().findScreen(8)) != null && packet.values.size() >= 2) {
            PetMenu.getInstance().resultList = null;
            PetMenu.getInstance().resultList = new Vector(5);
            int valueCount = packet.values.size();
            for(int index = 1; index < valueCount; ++index) {
               PetMenu.getInstance().resultList.addElement(packet.values.elementAt(index));
            }

            screen.setCurrentId(8001);
            PetMenu.getInstance().showResults(screen);
            return;
         }
         return;
      }
      case 10: {
         GameScreen screen;
         if((screen = ScreenStack.getInstance().findScreen(59)) == null) {
            return;
         }

         PetMenu.getInstance().skills = null;
         PetMenu.getInstance().skills = new Vector(5);
         byte slotCount = packet.readByte(2);

         // each record takes 11 values
         for(int curSlot = 0; curSlot < slotCount; ++curSlot) {
            PhoneRecord record;
            (record = new PhoneRecord(packet.readInt(3 + curSlot * 11), packet.readInt(4 + curSlot * 11), packet.readShort(6 + curSlot * 11))).count = packet.readInt(5 + curSlot * 11);
            record.height = packet.readShort(7 + curSlot * 11);
            record.layer = packet.readByte(8 + curSlot * 11);
            record.tileX = packet.readShort(9 + curSlot * 11);
            record.sheetX = packet.readShort(10 + curSlot * 11);
            record.tileY = packet.readShort(11 + curSlot * 11);
            record.flags = packet.readByte(12 + curSlot * 11);
            record.label = packet.readString(13 + curSlot * 11);
            PetMenu.getInstance().skills.addElement(record);
         }

         PetMenu.getInstance().initEvolveButtons(screen);
         return;
      }
      case 11: {
         StatusPanel.attrIds = new short[5];
         StatusPanel.aaBytes = new byte[5];

         // Five short/byte pairs: the shorts are values 2, 4, 6, 8, 10 and the bytes are values 3,
         // 5, 7, 9, 11.
         for(int slot = 0; slot < 5; ++slot) {
            StatusPanel.attrIds[slot] = packet.readShort(slot * 2 + 2);
            StatusPanel.aaBytes[slot] = packet.readByte(slot * 2 + 3);
         }

         GameScreen screen;
         StatusPanel.fillAttributes(screen = ScreenStack.getInstance().pushScreen(125, (byte)3, new GameScreen(0, 0, 0, -1)));
         gameState.computeBarPositions(screen);
         return;
      }
      case 13: {
         if(GameState.player == null) {
            return;
         }

         Monster monster = null;
         Piece piece = null;
         // The player's own companion must already be in the monster list. A companion of another
         // piece is built fresh from the payload.
         if(packet.readInt(3) == GameState.player.getOwnerId()) {
            if((monster = GameState.findMonsterById(packet.readInt(1))) != null) {
               piece = GameState.player;
            }
         } else if((piece = GameState.findMonster(packet.readInt(3))) != null) {
            int monsterId = packet.readInt(1);
            packet.readInt(3);
            (monster = new Monster(monsterId, packet.readInt(2))).attributes.removeAllElements();
            int valueCount = packet.values.size();

            for(int index = 1; index < valueCount; ++index) {
               monster.attributes.addElement(packet.values.elementAt(index));
            }
         }

         if(piece != null && monster != null) {
            piece.companion = monster;
            monster.moveTo((int)piece.sizeX, (int)piece.sizeY, piece.direction);
            // Team members' companions are marked pending and return here.
            if(StatusPanel.containsTeamMember(piece)) {
               monster.setPending(true);
               return;
            }
         }
         break;
      }
      case 14: {
         Monster monster;
         if((monster = GameState.findMonsterById(packet.readInt(1))) == null) {
            return;
         }

         GameState.selectedMonster = monster;
         // Values 2 to 5 fill the four slots, value 6 is the special count, and the specials start
         // at value 7.
         GameState.slotsArray = UiUtil.slices(4, 2, packet);
         byte specialCount = packet.readByte(6);
         GameState.specials.removeAllElements();

         for(int slot = 0; slot < specialCount; ++slot) {
            Value[] fields;
            PhoneRecord record;
            (record = GameState.addSpecial((fields = UiUtil.slices(11, 7 + slot * 11, packet))[0].getValue(), fields[1].getValue(), fields[3].getValue())).count = fields[2].getValue();
            record.width = ((ShortValue)fields[3]).value;
            record.height = ((ShortValue)fields[4]).value;
            record.layer = ((ByteValue)fields[5]).value;
            record.tileX = ((ShortValue)fields[6]).value;
            record.sheetX = ((ShortValue)fields[7]).value;
            record.tileY = ((ShortValue)fields[8]).value;
            record.flags = ((ByteValue)fields[9]).value;
            record.label = ((StringValue)fields[10]).getText();
         }
         return;
      }
      case 52:
         actionQueue.slotsB = new Vector();

         for(int counter = 0; counter < packet.values.size(); ++counter) {
            actionQueue.slotsB.addElement(packet.values.elementAt(counter));
         }
         return;
      default:
         break;
      }
   }

   /**
    * Applies a batch of attribute updates to one monster, given by its id in value 0.
    */
   private static void applyItemUpdates(Network packet) {
      Monster monster;
      if((monster = GameState.findMonsterById(packet.readInt(0))) == null) {
         return;
      }

      // Value 1 is the update count. Update k is an attribute index at value 2+2k and its new
      // value at 3+2k; for example, update 2 reads values 6 and 7.
      int readInt = packet.readInt(1);

      for(int update = 0; update < readInt; ++update) {
         int attributeIndex;
         if((attributeIndex = packet.readInt(2 + update * 2)) < monster.attributes.size()) {
            ((Value)monster.attributes.elementAt(attributeIndex)).setValue(packet.readInt(3 + update * 2));
         } else if(GameState.selectedMonster != null) {
            // Indices past the monster's own attributes, from 20 to 23, map onto slotsArray[0..3],
            // but only for the selected monster.
            if(monster.getAttrInt(0) == GameState.selectedMonster.getAttrInt(0) && attributeIndex >= 20 && attributeIndex <= 23) {
               GameState.slotsArray[attributeIndex - 20].setValue(packet.readInt(3 + update * 2));
            }
         }

         // Index 5 is the selection flag. Clearing it on the selected monster drops the selection
         // and resets rewards, specials and slots.
         if(attributeIndex == 5) {
            if(monster.getAttrByte(5) == 1) {
               GameState.selectedMonster = monster;
            } else if(GameState.selectedMonster != null) {
               if(GameState.selectedMonster.getAttrInt(0) == monster.getAttrInt(0)) {
                  GameState.selectedMonster = null;
                  GameState.rewards.removeAllElements();
                  GameState.specials.removeAllElements();
                  GameState.resetSlots();
               }
            }

            GameScreen screen;
            if((screen = ScreenStack.getInstance().findScreen(47)) != null && ((ByteValue)screen.getSlot(1)).value == 1) {
               PetMenu.getInstance().populateList(screen, GameState.monsterList);
            }
         }
      }
   }

   /**
    * Handles pet, forge and list state changes by subtype. Lookups by id use value 1 and act on
    * the first match only.
    */
   private static void handleStateChange(Network packet) {
      Display.setBusy(false, false);
      byte layer;
      switch(layer = packet.readByte(0)) {
      case 1:
      case 10:
      case 15:
         if(GameState.monsterList != null && GameState.monsterList.size() != 0) {
            int listSize = GameState.monsterList.size();
            int i = 0;
            while(i < listSize) {
               Monster entry = (Monster)GameState.monsterList.elementAt(i);
               if(entry.getAttrInt(0) != packet.readInt(1)) {
                  ++i;
                  continue;
               }

               // Subtype 1 removes the monster, 15 replaces attribute 3, and 10 sets the selection
               // flag, attribute 5.
               if(layer == 1) {
                  GameState.monsterList.removeElementAt(i);
               } else if(layer == 15) {
                  entry.attributes.setElementAt(packet.values.elementAt(2), 3);
                  GameState.monsterList.setElementAt(entry, i);
               } else if(layer == 10) {
                  // A value of 1 selects this entry. Any other value deselects it only if it is
                  // the current selection; otherwise the selection is left as is.
                  if(((Value)packet.values.elementAt(2)).getValue() == 1 || GameState.selectedMonster == null || GameState.selectedMonster.getAttrInt(0) != entry.getAttrInt(0)) {
                     if(((Value)packet.values.elementAt(2)).getValue() == 1) {
                        GameState.selectedMonster = entry;
                     }
                  } else {
                     GameState.selectedMonster = null;
                     GameState.specials.removeAllElements();
                     GameState.resetSlots();
                  }

                  entry.attributes.setElementAt(packet.values.elementAt(2), 5);
                  GameState.monsterList.setElementAt(entry, i);
               }

               GameScreen screen1;
               if((screen1 = ScreenStack.getInstance().findScreen(47)) != null && ((ByteValue)screen1.getSlot(1)).value == 1) {
                  if(layer == 1) {
                     PetMenuScreen.markVisible(screen1, true);
                     screen1.setCurrentId(47003);
                     ((GridView)screen1.getWidget(47003)).resetCursor();
                     screen1.hideWidget(47006);
                  } else if(layer == 15) {
                     screen1.setCurrentId(47003);
                     screen1.hideWidget(47006);
                  }

                  PetMenu.getInstance().populateList(screen1, GameState.monsterList);
                  return;
               }
               break;
            }
            return;
         }
         return;
      case 2: {
         GameScreen screen2;
         if((screen2 = ScreenStack.getInstance().findScreen(48)) == null) {
            screen2 = ScreenStack.getInstance().pushScreen(48, (byte)3, new GameScreen(0, 0, 0, -1));
         }

         PetMenu.getInstance().petList = null;
         PetMenu.getInstance().petList = new Vector(5);
         // petList keeps value 1 at index 0 and value 2, the pet count, at index 1. Each pet after
         // that is a vector of four values.
         PetMenu.getInstance().petList.addElement(packet.values.elementAt(1));
         GameText.spriteScale = (short)((ByteValue)packet.values.elementAt(1)).value;
         PetMenu.getInstance().petList.addElement(packet.values.elementAt(2));
         byte slotCount;
         if((slotCount = packet.readByte(2)) > 0) {
            // four values per pet
            for(int i = 0; i < slotCount; ++i) {
               Vector vector;
               (vector = new Vector(5)).addElement(packet.values.elementAt(3 + i * 4));
               vector.addElement(packet.values.elementAt(3 + i * 4 + 1));
               vector.addElement(packet.values.elementAt(3 + i * 4 + 2));
               vector.addElement(packet.values.elementAt(3 + i * 4 + 3));
               PetMenu.getInstance().petList.addElement(vector);
            }
         }

         PetMenu.getInstance().layoutPetList(screen2);
         return;
      }
      case 3:
         if(GameState.monsterList != null && GameState.monsterList.size() != 0) {
            int listSize = GameState.monsterList.size();
            int total = 0;
            while(total < listSize) {
               Monster entry = (Monster)GameState.monsterList.elementAt(total);
               if(entry.getAttrInt(0) != packet.readInt(1)) {
                  ++total;
                  continue;
               }

               GameState.monsterList.removeElementAt(total);
               GameScreen screen2;
               if((screen2 = ScreenStack.getInstance().findScreen(48)) != null) {
                  PetMenuScreen.markVisible(screen2, true);
                  screen2.setCurrentId(48005);
                  ((GridView)screen2.getWidget(48005)).resetCursor();
                  screen2.hideWidget(48008);
                  PetMenu.getInstance().layoutPetList(screen2);
                  return;
               }
               break;
            }
            return;
         }
         return;
      case 4:
         if(PetMenu.getInstance().petList != null && PetMenu.getInstance().petList.size() > 2) {
            int listSize = PetMenu.getInstance().petList.size();
            // The search starts at 2 to skip the two header entries.
            int total = 2;
            while(total < listSize) {
               Vector entry;
               if(((IntValue)(entry = (Vector)PetMenu.getInstance().petList.elementAt(total)).elementAt(0)).value != packet.readInt(1)) {
                  ++total;
                  continue;
               }

               PetMenu.getInstance().petList.removeElementAt(total);
               // the second entry holds the pet count
               PetMenu.getInstance().petList.setElementAt(new ByteValue((byte)(((ByteValue)PetMenu.getInstance().petList.elementAt(1)).value - 1)), 1);
               GameScreen screen2;
               if((screen2 = ScreenStack.getInstance().findScreen(48)) != null) {
                  PetMenuScreen.markVisible(screen2, true);
                  screen2.setCurrentId(48005);
                  ((GridView)screen2.getWidget(48005)).resetCursor();
                  screen2.hideWidget(48008);
                  PetMenu.getInstance().layoutPetList(screen2);
                  return;
               }
               break;
            }
            return;
         }
         return;
      case 23:
         ScreenStack.getInstance().dismissScreen(86);
         return;
      case 34:
      case 38: {
         GameScreen gsv = ScreenStack.getInstance().findScreen(66);
         // Tabs are emptied even when screen 66 is not open.
         gameState.tabs.removeAllElements();
         if(gsv != null) {
            gsv.setSlot(3, new IntValue(packet.readInt(1)));
            gsv.setSlot(1, new ByteValue(packet.readByte(2)));
            gsv.setSlot(2, new ByteValue(packet.readByte(3)));
            if(gsv.getSlot(1).getValue() > 0) {
               ((GridView)gsv.getWidget(66007)).setTotalWidth(gsv.getSlot(2).getValue() * 3);
               short top = gsv.getWidget(66007).posY;
               gsv.contentHeight = top + gsv.getWidget(66007).height;
               ((GridView)gsv.getWidget(66007)).setCursor(0);

               // The bound is reread from value 3 on each pass. Tab i occupies the seven values
               // from 4+7i, for example values 11 to 17 for tab 1.
               for(int total = 0; total < packet.readByte(3); ++total) {
                  Value[] tab = UiUtil.slices(7, 4 + total * 7, packet);
                  gameState.tabs.addElement(tab);
               }
            }

            dataStore.drawEntryList(gsv);
            return;
         }
         break;
      }
      case 35:
      case 39: {
         GameScreen gsv2 = ScreenStack.getInstance().findScreen(77);
         if(layer == 35) {
            gsv2.setTitle(GameText.moduleLabels[49], GameText.actionLabels[0], GameText.actionLabels[1]);
         }

         if(layer == 39) {
            gsv2.setTitle(GameText.moduleLabels[128], GameText.actionLabels[0], GameText.actionLabels[1]);
         }

         gameState.aliasArray = UiUtil.slices(7, 1, packet);
         dataStore.drawSummary(gsv2);
         return;
      }
      case 36:
         return;
      case 37:
         return;
      case 40:
         return;
      case 41:
         return;
      case 42: {
         GameScreen gsv2;
         if((gsv2 = ScreenStack.getInstance().findScreen(75)) != null) {
            MenuScreen.sendForgeRefresh(gsv2, false, true);
            ((LabelItem)gsv2.getWidget(75006)).setText("");
            gsv2.setSlot(1, new IntValue(0));
            return;
         }
         break;
      }
      case 43:
      case 44: {
         Monster owner = null;
         GameScreen gsv2;
         if((gsv2 = ScreenStack.getInstance().findScreen(75)) != null) {
            if(gsv2.getSlot(0) != null) {
               for(int index = 0; index < GameState.monsterList.size(); ++index) {
                  if(((Monster)GameState.monsterList.elementAt(index)).ownerId == packet.readInt(1)) {
                     owner = (Monster)GameState.monsterList.elementAt(index);
                     break;
                  }
               }
            }

            MenuScreen.sendForgeRefresh(gsv2, false, true);
            ((LabelItem)gsv2.getWidget(75006)).setText("");
            if(owner != null) {
               if(layer == 44 || layer == 43) {
                  MenuScreen.sendForgeRefresh(gsv2, true, true);
                  CacheManager.getInstance().openScreen(gsv2, 75, 15);
               }

               gsv2.setSlot(1, new IntValue(0));
               return;
            }
         }
         break;
      }
      case 48:
         return;
      case 49:
      case 50: {
         if(dataStore.entries == null) {
            dataStore.entries = new Vector(5);
         }

         dataStore.entries.removeAllElements();
         byte slotCount = packet.readByte(1);
         // Subtype 49 entries have six fields and subtype 50 entries three. Entry i starts at
         // value 2+fieldCount*i, for example value 8 for entry 2 of subtype 50.
         int fieldCount = 6;
         if(layer == 50) {
            fieldCount = 3;
         }

         for(int entry = 0; entry < slotCount; ++entry) {
            Value[] fields = UiUtil.slices(fieldCount, 2 + fieldCount * entry, packet);
            dataStore.entries.addElement(fields);
         }

         GameScreen screen2;
         // The menu is refreshed only while screen 47 shows mode 13.
         if((screen2 = ScreenStack.getInstance().findScreen(47)) != null && screen2.getSlot(1).getValue() == 13) {
            PetMenu.getInstance().refreshMenu(null, (byte)13, (byte)6);
            return;
         }
         break;
      }
      case 51:
      case 52:
         actionQueue.slotsB = new Vector();

         for(int i = 0; i < packet.values.size(); ++i) {
            actionQueue.slotsB.addElement(packet.values.elementAt(i));
         }
         return;
      case 53:
         if(ScreenStack.getInstance().findScreen(94) != null) {
            PetMenu.getInstance().entries = new Vector(2);
            byte slotCount = packet.readByte(1);

            // Each entry is four values starting at 2+4i.
            for(int i = 0; i < slotCount; ++i) {
               PetMenu.getInstance().entries.addElement(UiUtil.slices(4, 2 + i * 4, packet));
            }

            PetMenu.getInstance().refreshBreedList();
            return;
         }
         break;
      case 55:
      case 56: {
         GameScreen screen = ScreenStack.getInstance().findScreen(115);

         // item ids and their flags alternate from index 4 on
         for(int count = 4; count < actionQueue.itemArray.length; count += 2) {
            // Every matching id is updated, not just the first. Subtype 55 sets its flag to 1 and
            // subtype 56 sets it to 0.
            if(packet.readInt(1) == actionQueue.itemArray[count].getValue()) {
               if(layer == 55) {
                  actionQueue.itemArray[count + 1].setValue(1);
               } else if(layer == 56) {
                  actionQueue.itemArray[count + 1].setValue(0);
               }
            }
         }

         ((GridView)screen.getWidget(115003)).clearCells();
         ((GridView)screen.getWidget(115004)).clearCells();
         ((LabelItem)screen.getWidget(115005)).setText("");
         ((LabelItem)screen.getWidget(115006)).setText("");
         ((ScrollList)screen.getWidget(115008)).clear();
         return;
      }
      case 57:
      case 58: {
         GameScreen screen1;
         if((screen1 = ScreenStack.getInstance().findScreen(115)) == null) {
            screen1 = ScreenStack.getInstance().pushScreen(115, (byte)3, new GameScreen(0, 0, 0, -1));
         }

         if(layer == 57) {
            // Slot 1 records the subtype: 0 for 57 and 1 for 58.
            screen1.setSlot(1, new ByteValue((byte)0));
         } else {
            screen1.setSlot(1, new ByteValue((byte)1));
         }

         // There are four header cells plus an id/flag pair per item. For example, a count of 3
         // gives 10 cells.
         int count = (packet.readByte(4) << 1) + 4;
         actionQueue.itemArray = new Value[count];

         for(int total = 1; total < packet.values.size(); ++total) {
            // Packet values are shifted down by one, so array index 4+2k holds value 5+2k.
            actionQueue.itemArray[total - 1] = (Value)packet.values.elementAt(total);
         }
         break;
      }
      default:
         break;
      }
   }

   /**
    * Shows a notice on screen 9, creating the screen if it is not open. Value 2 is split on
    * underscores into the lines passed to the panel.
    */
   private static void handleNotice(Network packet) {
      Display.setBusy(false, false);
      byte noticeType = packet.readByte(0);
      int readInt = packet.readInt(1);
      String[] lvals = UiUtil.splitString(packet.readString(2), "_");
      GameScreen screen;
      if((screen = ScreenStack.getInstance().findScreen(9)) == null) {
         screen = ScreenStack.getInstance().pushScreen(9, (byte)3, new GameScreen(0, 0, 0, -1));
      }

      switch(noticeType) {
      case 1:
         screen.setSlot(1, new ByteValue((byte)1));
         break;
      case 2: {
         GameScreen gsTop;
         // Type 2 shows widget 9004 only while screen 56 is open and its slot 1 is neither 2812
         // nor 2815. In that case the two rows sit 30 and 60 below the widget.
         if((gsTop = ScreenStack.getInstance().findScreen(56)) != null && ((ShortValue)gsTop.getSlot(1)).value != 2812 && ((ShortValue)gsTop.getSlot(1)).value != 2815) {
            PetMenuScreen.markVisible(screen, true);
            screen.setSlot(0, new IntValue(readInt));
            screen.setSlot(1, new ByteValue((byte)2));
            screen.showWidget(9004, true);
            screen.showWidget(9005, false);
            Widget firstRow = screen.getWidget(9002);
            firstRow.posY = (short)(screen.getWidget(9004).posY + 30);
            Widget secondRow = screen.getWidget(9003);
            secondRow.posY = (short)(screen.getWidget(9004).posY + 60);
            StatusPanel.adjustLevel(0, screen);
            break;
         }

         // Otherwise both extra widgets are hidden, the rows go back to fixed offsets 30 and 60,
         // and the notice falls back to mode 1.
         screen.hideWidget(9004);
         screen.hideWidget(9005);
         screen.getWidget(9002).posY = 30;
         screen.getWidget(9003).posY = 60;
         screen.setSlot(1, new ByteValue((byte)1));
         break;
      }
      default:
         break;
      }

      if(screen != null) {
         gameState.fillPanel(readInt, lvals, screen);
      }
   }
}
