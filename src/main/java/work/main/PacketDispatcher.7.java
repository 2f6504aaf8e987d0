package work.main;

import app.ui.ByteValue;
import app.ui.IntValue;
import app.ui.ShortValue;
import app.ui.StringValue;
import app.ui.UiUtil;
import app.ui.Value;
import java.util.Vector;

import work.battle.BattleScreen;
import work.entity.BattleUnit;
import work.entity.Boss;
import work.entity.GameState;
import work.entity.PhoneRecord;
import work.entity.Piece;
import work.entity.Unit;
import work.screen.GameScreen;
import work.widget.GridView;
import work.widget.ScreenStack;
import work.constants.GameText;

public final class PacketDispatcher {

   private static byte [] scratch;

   // Shared status panel
   private static StatusPanel gameState = StatusPanel.getInstance();

   // Shared pet menu screen
   private static PetMenuScreen petMenuScreen = PetMenuScreen.getInstance();

   // Shared menu screen
   private static MenuScreen dataStore = MenuScreen.getInstance();

   // Opens screen 18 or 8 and fills it from the records in the packet
   private static void handleInventoryUpdate (Network packet) {
      Display.refresh(false, false);
      switch (packet.readByte(0)) {
         case 1:
         {
            Value [] values;
            // Every field after the mode byte becomes a record.
            values = UiUtil.sliceRecords(packet.fields.size() - 1, 1, packet);
            ScreenStack scrStack = ScreenStack.getInstance();
            GameScreen screen = scrStack.pushScreen(18, (byte)3, 
                                          new GameScreen(0, 0, 0, -1));

            gameState.setItems(values, screen);
            return;
         }

         case 2:
         case 3:
         {
            // The entries are stored before the push, so they are kept even when no screen is
            // returned.
            gameState.entries3 = 
                    UiUtil.sliceRecords(packet.fields.size() - 1, 1, packet);
            ScreenStack scrStack = ScreenStack.getInstance();
            GameScreen screen = scrStack.pushScreen(8, (byte)3, 
                                                new GameScreen(0, 0, 0, -1));

            if (screen == null) {
               break;
            }

            // Mode 2 selects widget 8002 and mode 3 selects widget 8003.
            if (packet.readByte(0) == 2){
               screen.setCurrentId(8002);
            }
            else{
               screen.setCurrentId(8003);
            }
            screen.hideWidget(8004);
            screen.getWidget(8003).downAction = -1;
            gameState.populateStatus(screen);
            break;
         }

         default:
            break;
      }

      return;
   }

   // Fills the list of screen 82 with groups of four values
   private static void handleSlotList (Network packet) {

      GameScreen screen = null;
      ScreenStack scrStack;
      byte listSize = packet.readByte(2);
      Value [] values;

      switch (packet.readByte(0)) {
         case 1:
         case 3:
         case 4:
         scrStack = ScreenStack.getInstance();
         screen = scrStack.findScreen(82);
         
         // Nothing is filled unless screen 82 is open with a nonzero first slot.
         if (screen == null || screen.getSlot(0).getValue() == 0) {
            return;
         }

         screen.setSlot(2, (ByteValue)packet.fields.elementAt(1));
         dataStore.listItems = null;
         dataStore.listItems = new Vector(5);
         byte i, j;

         // At most GameText.cellWidth rows are taken
         if (listSize > GameText.cellWidth) {
            listSize = GameText.cellWidth;
         }

         if (listSize > 0) {
            for (i = 0; i < listSize; i++) {
               values = new Value[4];
               for (j = 0; j < 4; j++) {
                  // Row i takes four consecutive fields from field 3 on, so row 2 reads fields 11
                  // to 14; fields 0 to 2 hold the mode, the slot value and the row count.
                  values[j] = (Value)packet.fields.elementAt(3+(i << 2)+j);
               }

               dataStore.listItems.addElement(values);
            }
         }

         dataStore.selectRow(screen, 0);
         dataStore.refreshList(screen);
         MenuScreen.positionFooter(screen);
         break;

         default:
            break;
      }

      return;
   }

   // Updates screens 52 and 53 and the stored entry list
   private static void handleGroupEvent (Network packet) {
      Vector tempVector;
      ScreenStack scrStack;
      GameScreen screen;
      byte qInt;

      switch (packet.readShort(0)) {
         case 11:
         scrStack = ScreenStack.getInstance();
         screen = scrStack.findScreen(52);
         if (screen == null){
            return;
         }
         // These reads go through the shared Network instance, not the packet parameter.
         screen.setSlot(0, (IntValue)Network.getInstance().fields.elementAt(1));
         screen.setSlot(2, 
                      (StringValue)Network.getInstance().fields.elementAt(2));
         tempVector = new Vector(5);
         int size = Network.getInstance().fields.size();
         // The loop starts at field 2, so the string already placed in slot 2 is also the first
         // row field.
         for (int d = 2; d < size; d++) {
            tempVector.addElement(Network.getInstance().fields.elementAt(d));
         }
         MenuScreen.fillRowFields(screen, tempVector);
         MenuScreen.resizeList(screen);
         return;

         case 17:
         return;

         case 19:
         case 35:
         scrStack = ScreenStack.getInstance();
         screen = scrStack.findScreen(53);
         if (screen == null) {
            return;
         }

         screen.setSlot(2, new StringValue(packet.readString(2)));
         MenuScreen.updateCaption(screen);
         MenuScreen.applySlotChange(screen, ((ByteValue)screen.getSlot(0)).value);
         return;
   
         case 29:
         MenuScreen.showNoticeDialog(packet);
         return;

         case 37:
         scrStack = ScreenStack.getInstance();
         screen = scrStack.findScreen(53);
         
         // Items are taken only while screen 53 shows mode 2.
         if (screen == null || screen.getSlot(0).getValue() != 2) {
            return;
         }

         if (dataStore.footerItems == null) {
            dataStore.footerItems = new Vector(5);
         }

         qInt = packet.readByte(1);

         // Items from fields 2 to qInt+1 are appended to any left from earlier packets; a zero or
         // negative count adds nothing.
         for (int d = 0; d < qInt; d++){
            dataStore.footerItems.addElement(packet.fields.elementAt(d+2));
         }
         dataStore.showNumberedItems(screen);
         MenuScreen.applySlotChange(screen, ((ByteValue)screen.getSlot(0)).value);         
         return;

         case 38:
         {
            StatusPanel panel = gameState;

            // Records of four values are added to the entry list
            qInt = packet.readByte(1);
            Value [] values;

            for (byte d = 0; d < qInt; d++) {

               // Record d starts at field 4d+2, so record 1 covers fields 6 to 9.
               values = UiUtil.sliceRecords(4, (d << 2) + 2, packet);

               panel.entryList.addElement(values);
            }

            panel.writeEntryList();

            return;
         }

         case 39:
         MenuScreen.showWarningDialog(packet);
         break;

         default:
         break;
      }

      return;
   }

   // Fills screen 54 while its first slot holds 1
   private static void handleTeamUpdate (Network packet) {
      GameScreen screen = null;
      ScreenStack scrStack = ScreenStack.getInstance();
      screen = scrStack.findScreen(54);
      if (screen == null || screen.getSlot(0).getValue() != 1){
         return;
      }

      switch (packet.readByte(0)) {
         case 1:
         // Both lists are created only when null, so repeated packets append rows instead of
         // replacing them.
         if (dataStore.buttons == null){
            dataStore.buttons = new Vector(5);
         }
         if (dataStore.messages == null){
            dataStore.messages = new Vector(5);
         }

         int d, e;
         Value [] values;

         byte qInt = packet.readByte(1);

         if (qInt > 0){

            // Each row has six fields: five values, then one kept apart
            for (d = 0; d < qInt; d++) {

               values = new Value[5];
               for (e = 0; e < 5; e++) {
                  // Each row spans six fields from field 2: row 1 takes fields 8 to 12 as values
                  // and field 13 as its message, so messages and buttons grow in step and share an
                  // index.
                  values[e] = (Value)packet.fields.elementAt(2 + (d * 6) + e);
               }

               dataStore.messages.addElement(packet.fields.elementAt(2 + (d * 6) + 5));
               dataStore.buttons.addElement(values);
            }

         }

         dataStore.showRows(screen);
         MenuScreen.alignToRow(screen);

         return;
      
         case 2:
         dataStore.updateRow(screen, packet.readInt(1));
         break;

         default:
         break;
      }

      return;
   }

   // Refills screen 54 or screen 53 from the packet
   private static void handleStatusUpdate (Network packet) {

      byte qInt, e, d;
      Value [] values;
      ScreenStack scrStack;
      GameScreen screen;
      switch (packet.readByte(0)) {
         case 1:
         case 3:
         case 4:
         scrStack = ScreenStack.getInstance();
         screen = scrStack.findScreen(54);
         if (screen == null) {
            return;
         }

         dataStore.buttons = null;
         dataStore.buttons = new Vector(5);

         screen.setSlot(5, new ByteValue(packet.readByte(1)));

         qInt = packet.readByte(2);

         if (qInt > 0) {
               for (d = 0; d < qInt; d++) {
                  values = new Value[5];
                  for (e = 0; e < 5; e++) {
                     // Here rows are five fields wide from field 3, so row 1 reads fields 8 to 12;
                     // the button list was reset just above.
                     values[e] = (Value)packet.fields.elementAt(3 + (d * 5) + e);
                  }
                  dataStore.buttons.addElement(values);
               }
         }

         dataStore.resetRows(screen);
         dataStore.showRows(screen);
         MenuScreen.commitSelection(screen, 0);
         MenuScreen.alignToRow(screen);

         return;


         case 2:
         scrStack = ScreenStack.getInstance();
         screen = scrStack.findScreen(53);
         if (screen == null) {
            return;
         }

         dataStore.details = null;
         dataStore.details = new Vector(5);

         int size = packet.fields.size();

         // Every field after the mode byte is kept in order as a detail.
         for (int i = 1; i < size; i++){
            dataStore.details.addElement(packet.fields.elementAt(i));
         }
         dataStore.showDetailPanel(screen);
         MenuScreen.applySlotChange(screen, ((ByteValue)screen.getSlot(0)).value);
         break;

         default:
         break;
      }

      return;
   }

   // Updates screens 73, 74 and 64 from the packet
   private static void handleBattleEvent (Network packet) {
      Display.refresh(false, false);
      ScreenStack scrStack = ScreenStack.getInstance();           
      GameScreen screen = scrStack.findScreen(73);

      byte val = packet.readByte(0);
      byte e;
      Value [] values;

      int d;
      switch (val) {
         case 1:
         case 5:
         // The action list is replaced even when screen 73 is absent.
         dataStore.actions = new Vector();
         if (screen != null) {

            screen.setSlot(2, new ByteValue(packet.readByte(1)));
            screen.setSlot(3, new ByteValue(packet.readByte(2)));

            if (screen.getSlot(2).getValue() > 0) {
               screen.removeWidget(73007);
               ((GridView)screen.getWidget(73007)).setTotalWidth
                  (((ByteValue)screen.getSlot(3)).value << 2);

               ((GridView)screen.getWidget(73007)).setCursor(0);

               // The row count is read again from field 2, the same byte stored in slot 3; record
               // d covers fields 3d+3 to 3d+5, so row 2 reads fields 9 to 11.
               for (d = 0; d < packet.readByte(2); d++) {

                  values = UiUtil.sliceRecords
                     (3, 3 + (d * 3), packet);


                  dataStore.actions.addElement(values);

               } // end for

               dataStore.buildOptions(screen);
               return;
            }

            screen.hideWidget(73007);
            return;

         } // end if

         break;

         case 2:
         case 3:
         case 6:
         Display.refresh(false, false);
         // Items are cleared before the screen check, so they are dropped even when screen 73 is
         // not open.
         dataStore.aoItems.removeAllElements();
         if (screen != null) {

            screen.setSlot(5, new ByteValue(packet.readByte(1)));

            screen.setSlot(6, new ByteValue(packet.readByte(2)));

            if (screen.getSlot(5).getValue() > 0) {
               ((GridView)screen.getWidget(73007)).setTotalWidth
                  (((ByteValue)screen.getSlot(6)).value << 2);

               ((GridView)screen.getWidget(73007)).setCursor(0);

               MenuScreen.linkSecondary(screen, val);

               e = packet.readByte(2);

               Value [] tempArray;

               for (d = 0; d < e; d++) {
               
                  // Fields 3 and 4 hold the int and string read below, so records start at field
                  // 5: row 1 reads fields 10 to 14.
                  tempArray = UiUtil.sliceRecords(5, 5+(d*5), packet);
                  dataStore.aoItems.addElement(tempArray);
               }
            }
            else{
               MenuScreen.unlinkSecondary(screen, val);
            }

            // Slots 7 and 8 are set whether or not any rows came.
            screen.setSlot(7, new IntValue(packet.readInt(3)));

            screen.setSlot(8, new StringValue(packet.readString(4)));

            dataStore.buildOptions(screen);
            return;

         } // end if

         break;

         case 4:
         if (screen != null) {

            screen.setSlot(9, new IntValue(packet.readInt(1)));

            // The eight records are fields 1 to 8, so the int from field 1 is also the first
            // record.
            dataStore.optionRecords = UiUtil.sliceRecords(8, 1, packet);

            dataStore.buildOptions(screen);
            return;

         } // end if

         break;

         case 10:
         Display.refresh(false, false);
         if (screen == null) {
            return;
         }

         dataStore.aoItems.removeAllElements();

         screen.setSlot(5, new ByteValue(packet.readByte(1)));

         screen.setSlot(6, new ByteValue(packet.readByte(2)));

         if (screen.getSlot(5).getValue() > 0) {

            ((GridView)screen.getWidget(73007)).setTotalWidth
               (((ByteValue)screen.getSlot(6)).value << 2);

            ((GridView)screen.getWidget(73007)).setCursor(0);

            screen.removeWidget(73007);

            e = packet.readByte(2);

            Value [] tempArray;

            for (d = 0; d < e; d++) {
               // Unlike cases 2, 3 and 6, records here start at field 3, so row 1 reads fields 8
               // to 12.
               tempArray = UiUtil.sliceRecords(5, 3+(d*5), packet);
               dataStore.aoItems.addElement(tempArray);
            }

         }
         else{
            screen.hideWidget(73007);
         }

         dataStore.buildOptions(screen);
         return;

         case 11:
         return;

         case 12:
         case 13:
         case 14:
         {
            GameScreen detailScreen = ScreenStack.getInstance().findScreen(74);

            if (detailScreen == null){
               break;
            }

            // Case 13 takes 3 values, the others 23
            d = 23;
            // Slot 2 records which of the three modes filled the detail screen: 0, 1 or 2.
            if (val == 12) {
               detailScreen.setSlot(2, new IntValue(0));
            }
            else if (val == 13) {
               d = 3;
               detailScreen.setSlot(2, new IntValue(1));
            }
            else if (val == 14) {
               detailScreen.setSlot(2, new IntValue(2));
            }

            dataStore.detailRecords = UiUtil.sliceRecords(d, 1, packet);
            // Slot 1 is 1 for cases 12 to 14 and 0 for case 15.
            detailScreen.setSlot(1, new IntValue(1));
            dataStore.buildDetailMenu(detailScreen);
            return;
         }

         case 15:
         {
            GameScreen detailScreen = ScreenStack.getInstance().findScreen(74);

            dataStore.detailRecords = UiUtil.sliceRecords(23, 1, packet);
            detailScreen.setSlot(1, new IntValue(0));
            dataStore.buildDetailMenu(detailScreen);
            return;
         }

         case 17:
         {
            GameScreen panel = ScreenStack.getInstance()
                     .pushScreen (64, (byte)3, 
                                     new GameScreen(0, 0, 0, -1));

            if (panel == null) {
               break;
            }

            int hpCount = packet.readInt(1);
            int mpCount = packet.readInt(2);

            int divider = 0;
            int multipl = 0;

            // The smaller value goes to slot 0, the larger to slot 1
            if (hpCount > mpCount){
               // With 30 and 50, slot 0 gets 30 and slot 1 gets 50; equal values fill both slots
               // with the same number.
               divider = mpCount;
               multipl = hpCount;
            }
            else{
               divider = hpCount;
               multipl = mpCount;
            }

            panel.getSlot(0).setValue(divider);
            panel.getSlot(1).setValue(multipl);

            dataStore.layoutPanel(panel);

            return;
         }

         case 18:
         // The id is kept before the confirm dialog so that the actions 46 or 47 can use it.
         GameState.lastSelected = (IntValue)packet.fields.elementAt(1);

         MessageBox.getInstance().showConfirm
                     ("", GameText.messages[4], 
                              (byte)46,
                               (byte)47);

         return;

         case 19:

         ScreenStack.getInstance().
                     pushScreen(74, (byte)3, 
                              new GameScreen(0, 0, 0, -1))
                     .setSlot(6, new ByteValue((byte)19));

         break;

         default:
         break;
      }

      return;
   }

   // Updates screen 20 and the slots of the status panel
   private static void handleMapEvent (Network packet) {
      short val = (short)packet.readByte(0);
      ScreenStack scrStack = ScreenStack.getInstance();
      GameScreen screen = scrStack.findScreen(20);
      GameScreen screen3;

      switch (val) {

         case 1:
         {
            GameState.map = GameState.findMonster(packet.readInt(1));
            StringBuffer sb = UiUtil.appendString((StringBuffer)null, GameText.messages[42]);
            // Field 4 sets both the stored mode and the count: 0 gives count 2, anything else
            // gives 1.
            dataStore.mode2 = packet.readByte(4);

            if (packet.readByte(4) == 0) {

               UiUtil.appendString(sb, GameText.messages[43]);
                  gameState.count = 2;
            }
            else {

               UiUtil.appendString(sb, GameText.messages[44]);
                  gameState.count = 1;
            }

            UiUtil.appendString(sb, GameText.actionLabels[20]);

            // While screen 91 is open the reply is sent at once and no confirm dialog is shown.
            if (ScreenStack.getInstance().findScreen(91) != null) {
               Network.getInstance().send (1056, new ByteValue((byte)3),
                                 new IntValue(GameState.map.getId()),
                                 new ByteValue(dataStore.mode2));
               return;
            }


            MessageBox.getInstance()
               .showConfirm (packet.readString(3), sb.toString(), 
                   (byte)3, (byte)4);
            return;
         }

         case 5:

            if (packet.readByte(2) == 0) {
               gameState.count = 2;
            }
            else {
               gameState.count = 1;
            }
            // The stack is cleared down to screen 0 before screen 20 is pushed.
            ScreenStack.getInstance().clearExcept(0);
            GameState.map = GameState.findMonster(packet.readInt(1));

            screen3 = ScreenStack.getInstance()
                  .pushScreen(20, (byte)3, 
                                    new GameScreen(0, 0, 0, -1));


            ((GridView)screen3.getWidget(20025)).clearCells();
            ((GridView)screen3.getWidget(20026)).clearCells();
            screen3.titleTexts[2] = GameState.map.getLevel();

            return;

         case 7:

            if (screen != null) {
               StatusPanel.setLabel(20022, Integer.toString(packet.readInt(1)), screen);
               return;
            }


            break;

         case 8:

            if (screen != null) {
               StatusPanel.rebuildQueue(screen);
               return;
            }

            break;

         case 9:

            if (screen != null) {
               byte g = packet.readByte(1);
               PhoneRecord record = new PhoneRecord(packet.readInt(2),
                     packet.readInt(3), packet.readShort(4));

               record.sheetX = packet.readShort(5);
               record.label = packet.readString(6);

               // The record is built first but dropped when slot index g lies outside the slot
               // array or no array exists.
               if (gameState.slots == null || g < 0
                     || g >= gameState.slots.length) {
                  return;
               }

               gameState.slots[g] = record;
               gameState.saveSlots(screen);
               return;
            }

            break;

         case 10:

            if (screen != null) {
               screen.getWidget(20018).color = 
                  GameText.colorPalette[3];
               return;
            }

            break;

         case 11:

            gameState.slots = null;
            gameState.currentItem = null;
            gameState.phase = 0;

            ScreenStack.getInstance().dismissScreen(20);
            return;

         case 12:

            // Cards are released before the slots are cleared; case 11 drops the slots without
            // releasing them.
            gameState.releaseCards(screen);
            gameState.slots = null;
            gameState.currentItem = null;
            gameState.phase = 0;

            ScreenStack.getInstance().dismissScreen(20);
            break;

         default:

            break;
      }


      return;
   }

   // Builds a unit from the packet fields and stores it under the index
   // given in field 14
   private static void handleItemDrop (Network packet) {

      BattleScreen screen = (BattleScreen)ScreenStack
                                 .getInstance().findScreen(24);
      short here2 = packet.readShort(12);
      int index = packet.readInt(14);
      Unit tServer = null;

      // Field 12 picks the unit kind: 4, 1 or 2; each kind fills the constructor from different
      // fields.
      if (here2 == 4) {

         tServer = new BattleUnit (0, 0, 
                    (byte)1, 
                    packet.readInt(1), 
                    0,
                    4,
                    2,
                    packet.readInt(0),
                    packet.readString(10));

      }
      else if (here2 == 1) {

         tServer = new BattleUnit (0, 0,
                    (byte)3, 
                    packet.readInt(1), 
                    packet.readShort(6),
                    1,
                    packet.readInt(3),
                    packet.readInt(0),
                    packet.readString(10));
      }

      else if (here2 == 2) {

         tServer = new BattleUnit (0, 0,
                   (byte)3, 
                   packet.readInt(1), 
                   0,
                   2,
                   packet.readInt(3),
                   packet.readInt(0),
                   packet.readString(10));
      }

      // All fields, field 0 included, are copied in order, then a trailing 0 is added, so
      // attributes holds one entry more than the packet.
      for (int i = 0; i < packet.fields.size(); i++) {
         tServer.attributes
              .addElement(packet.fields.elementAt(i));
      }

      tServer.attributes.addElement(new IntValue(0));
      GameState.store.put(index, tServer);

      if (screen != null) {
         screen.rebuildLists();
      }

      return;
   }

   // Dispatches notices on the short in field 0
   private static void handleSystemNotice (Network packet) {
      short seq = packet.readShort(0);
      packet.readInt(1);

      switch (seq) {
         case 0:
            return;

         case 1:
         {
            StatusPanel panel = gameState;
            int id = packet.readInt(1);
            packet.readString(2);
            panel.leaveTeam(id);
            return;
         }

         case 2:
         {
            int value = packet.readInt(1);
            // While screen 91 is open the notice is answered with code 4 and nothing is shown.
            if (ScreenStack.getInstance().findScreen(91) != null) {
               Network.getInstance()
                  .send (1023, new ShortValue((short)4), new IntValue(value));
               return;
            }

            if (!Boss.debugMode) {
               String name = packet.readString(2);
               byte faction = packet.readByte(5);
               short level = packet.readShort(3);
               String [] tempStr = {   name, 
                     ("Lv" + level),
                     GameText.factionNames[faction + 3]        
               };
               GameText.pendingCount = value;
               Integer key = new Integer(value);

               // An id never seen is always shown; a seen id is shown only if its stored time is
               // older than 60000 ms, otherwise code 38 is sent back.
               if (!GameState.properties.containsKey(key)) {
                  MessageBox.getInstance().showMessage(tempStr);
                  break;
               }

               // Shown again once more than a minute has passed
               if (System.currentTimeMillis()
                     - (Long)GameState.properties.get(key) > 60000L) {
                  MessageBox.getInstance().showMessage(tempStr);   
                  break;
               }

               Network.getInstance().
                     send (1023, (new ShortValue((short)38)),
                       (new IntValue(value)));
               return;
            }

            // In debug mode the notice is never shown and code 5 is sent back.
            Network.getInstance().send (1023, 
                  (new ShortValue((short)5)),
                     (new IntValue(value)));
            return;
         }

         case 6:
            gameState.onJoinRequest(packet);
            return;

         case 7:
            return;

         case 11:
            gameState.applyTeamChanges();
            return;

         case 12:
            gameState.kickMember2(packet.readInt(1));
            return;

         case 17:
         {
            // The game pauses only when the team has a leader who is not active; case 18 resumes
            // it under the same leader check.
            if (StatusPanel.hasLeaderInTeam() && 
               !StatusPanel.isLeaderActive()) {

               Boss.paused = true;
            }

            ScreenStack scrStack = ScreenStack.getInstance();
            GameScreen screen = scrStack.findScreen(80);

            if (screen != null) {
               ScreenStack.getInstance().dismissScreen(80);
               return;
            }

            break;
         }

         case 18:
            if (!StatusPanel.isLeaderActive())
            {
               Boss.paused = false;
               // -1 clears any pending facing when play resumes.
               GameState.player.pendingFacing = -1;
            }

            break;

         case 34:
            gameState.handleMoveEvent(packet);
            return;

         case 35:
            gameState.handleMoveEvent(packet);
            return;

         case 37:
            return;

         case 50:
            gameState.handleNotice(packet);
            return;

         default:
            break;
      }

      return;
   }

   // Updates the record lists keyed by the int in their first value,
   // then refreshes screen 12
   private static void handleObjectUpdate (Network packet) {
      Display.refresh(false, false);
      Value [] item;
      int iSize;
      byte val = packet.readByte(0);
      ScreenStack scrStack = ScreenStack.getInstance();
      GameScreen screen = scrStack.findScreen(12);

      int size = packet.fields.size();
      
      int i;
      int c;

      switch (val) {
         case 10:
            // The array is sized from the field count but four entries are written, so the packet
            // needs at least five fields.
            MessageBox.params = new String[size - 1];
            MessageBox.params[0] = 
                     Integer.toString(packet.readInt(1));

            MessageBox.params[1] =
                     packet.readString(2);
            
            MessageBox.params[2] = 
               Integer.toString(packet.readShort(3));

            MessageBox.params[3] =
               Integer.toString(packet.readInt(4));

            // Field 2 is both the title and the second parameter.
            MessageBox.getInstance().showConfirm
                     ((packet.readString(2)), 
                     GameText.messages[36],
                           (byte)2, (byte)1);

            break;

         case 12:
         case 16:
            iSize = GameState.projectiles.size();
            c = packet.readInt(1);

            for (i = 0; i < iSize; i++) {
               item = (Value [])GameState.projectiles.elementAt(i);

               // Only the first record whose id matches is flagged; item[2] becomes 1 here and 0
               // in cases 13 and 17.
               if (((IntValue)item[0]).value == c) {
                  ((ByteValue)item[2]).value = 1;
                  break;
               }
            }
            break;

         case 13:
         case 17:
            iSize = GameState.projectiles.size();
            c = packet.readInt(1);

            for (i = 0; i < iSize; i++) {
               item = (Value [])GameState.projectiles.elementAt(i);

               if (((IntValue)item[0]).value == c) {
                  ((ByteValue)item[2]).value = 0;
                  break;
               }
            }
            break;

         case 15:
         case 28:
         case 32:
         {
            // The action queue is replaced for all three codes, even when rows go to effects or
            // projectiles, which are appended to.
            petMenuScreen.actionQueue = new Vector();
            byte g = packet.readByte(1);
            
            for (byte d = 0; d < g; d++) {
               // Record d covers fields 5d+2 to 5d+6, so record 1 reads fields 7 to 11.
               item = UiUtil.sliceRecords(5, 2+(d*5), packet);

               if(val == 28){
                  petMenuScreen.actionQueue.addElement(item);
               }
               else if(val == 32){
                    GameState.effects.addElement(item);
               }else if(val == 15){
                    GameState.projectiles.addElement(item); 
               }

            }
            if(val == 28){
               StatusPanel.getInstance().fillItemList(screen);
            }         
            break;
         }

         case 18:
         case 22:
         case 23:
            c = packet.readInt(1);

            // Code 18 removes from the action queue; 22 and 23 remove from the projectiles.
            if (val == 18) {
               PetMenuScreen.getInstance().removeEntryById(petMenuScreen.actionQueue, c);
               break;
            }
            PetMenuScreen.getInstance().removeEntryById(GameState.projectiles, c);
            break;

         case 30:
            iSize = GameState.effects.size();
            c = packet.readInt(1);
            
            for (i = 0; i < iSize; i++) {
               item = (Value [])GameState.effects.elementAt(i);

               if (((IntValue)item[0]).value == c) {
                  // Breaking right after the removal keeps the index shift from skipping or
                  // overrunning entries.
                  GameState.effects.removeElementAt(i);
                  break;
               }
            }
            break;

         case 33:
            iSize = GameState.projectiles.size();
            c = packet.readInt(1);

            for (i = 0; i < iSize; i++) {
               item = (Value [])GameState.projectiles
                                          .elementAt(i);

               if (((IntValue)item[0]).value == c) {
                  ((IntValue)item[4]).value = packet.readInt(2);
                  break;
               }
            }
            break;

         default:
            break;
      }

      // Lines are sorted and screen 12 refilled after every code, including ones that changed
      // nothing.
      StatusPanel.sortLinesByKind();

      if (screen != null) {
         gameState.fillItemList(screen);
      }

      return;
   }

   // Applies a move or placement to the unit in field 0 and up to five
   // further ids
   private static void handleEffectUpdate (Network packet) {
      int d;
      int val3;
      Piece inst;
      byte listSize = packet.readByte(5);
      // Unused entries stay null when fewer than five ids come.
      IntValue [] ids = new IntValue[5];

      // At most ids.length further ids are taken
      if (listSize > ids.length) {
         listSize = (byte)ids.length;
      }

      for (d = 0; d < listSize; d++) {
         // Ids start at field 6, right after the count in field 5.
         ids[d] = (IntValue)packet.fields
                                 .elementAt(d + 5 + 1);
      }

      switch (packet.readByte(2)) {
         case 0:
            gameState.moveMember(packet.readInt(0), packet.readByte(1),
                                     packet.readShort(3), packet.readShort(4), ids);
            return;
            
         case 3:
            // Index -1 stands for the id in field 0
            for (d = -1; d < listSize; d++) {
               if (d == -1) {
                  val3 = packet.readInt(0);
               }
               else {
                  val3 = ids[d].value;
               }

               // The player is matched by owner id; other ids are looked up as monsters and
               // skipped when not found.
               if (val3 == GameState.player.ownerId) {
                  inst = GameState.player;
               }
               else {
                  inst = GameState.findMonster(val3);
               }

               if (inst != null) {
                  Piece.place(inst, packet.readShort(3), 
                              packet.readShort(4), packet.readByte(1));
               }
            }
            break;
         default:
            break;
      }

      return;
   }

}
