package work.main;

import app.ui.ByteValue;
import app.ui.CacheManager;
import app.ui.IntValue;
import app.ui.StringValue;
import app.ui.UiUtil;
import app.ui.Value;

import java.util.Vector;

import work.data.GameData;
import work.constants.GameText;
import work.entity.GameState;
import work.entity.PhoneRecord;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList;
import work.widget.ScrollList2;

/**
 * Per-screen state and input handlers for several menu screens: a slot-driven counter, the forge
 * screen (ids 75xxx), the equip screen (ids 103xxx) and a queue of timed pop-up messages.
 */
public final class MenuScreen {
   public int level;
   public static Vector cachedItems;
   public Vector entries;
   public String title;
   public GameData data;
   public String[] labels;
   public boolean visible = true;
   public byte mode;
   public short[] codes;
   private ScrollList2 headerPanel;
   private ScrollList footerPanel;
   private long messageStartTime;
   public boolean visible2 = true;
   public Vector messageQueue;
   public int[] weights = {1, 0, 0, 0};
   public int[] altSlotFlags = {1, 0, 0};
   public boolean countdownActive;
   public long deadline;
   public short amount;
   public short extraAmount;
   public int height;
   public int[] widths;
   public int[] rowHeights;
   public Vector history2;
   public String[] alNames;
   public StatusPanel owner;
   public PetMenuScreen dialogBox;

   /**
    * Slot 0 is the count and slot 1 its maximum. Keys keyCodes[2] and [3] step the count within
    * 1..max. Any other key on grid 66007 acts on the selected row, according to the mode in slot
    * 7.
    */
   public final void applySlotChange(GameScreen screen, int key) {
      byte count = ((ByteValue)screen.getSlot(0)).value;
      byte max = ((ByteValue)screen.getSlot(1)).value;
      if(key == GameText.keyCodes[2]) {
         if(count > 1) {
            --count;
         }
      } else if(key == GameText.keyCodes[3]) {
         if(count < max) {
            ++count;
         }
      } else if(screen.currentId == 66007 && this.owner.tabs.size() > 0) {
         // The grid has three cells per row, so cursor 7 selects row 2 and owner.tabs element 2.
         int row = ((GridView)screen.getWidget(66007)).getCursor() / 3;
         Value[] entry = (Value[])this.owner.tabs.elementAt(row);
         screen.setSlot(4, (IntValue)entry[0]);
         screen.setSlot(5, (ByteValue)entry[4]);
         switch(screen.getSlot(7).getInt()) {
         case 1:
            Network.getInstance();
            Network.send(1130, new ByteValue((byte)35), (IntValue)screen.getSlot(4));
            ScreenStack.getInstance().pushScreen(77, (byte)3, new GameScreen(0, 0, 0, -1));
            break;
         case 2:
            PetMenu.getInstance();
            PetMenu.sendPetCommand((IntValue)screen.getSlot(4));
            break;
         case 3:
            this.showMessage(screen, new String[]{GameText.actionLabels[2], GameText.actionLabels[27]});
            break;
         case 4:
            this.showMessage(screen, new String[]{GameText.actionLabels[2], GameText.actionLabels[65]});
            break;
         default:
            break;
         }

         // Mode 2 leaves owner.action as it was. Every other mode marks 66007 as the pending
         // action.
         if(screen.getSlot(7).getInt() != 2) {
            this.owner.action = 66007;
         }
      }

      // Compares with the slot before it is overwritten, so a request goes out only on a real
      // change. A key pressed at 1 or at max sends nothing.
      if(count != ((ByteValue)screen.getSlot(0)).value) {
         screen.setSlot(0, new ByteValue(count));
         switch(screen.getSlot(7).getInt()) {
         case 1:
            Network.getInstance();
            Network.send(1130, new ByteValue((byte)34), (IntValue)screen.getSlot(3), screen.getSlot(0), new ByteValue((byte)7));
            return;
         case 2:
         case 3:
         case 4:
            Network.getInstance();
            Network.send(1130, new ByteValue((byte)38), (IntValue)screen.getSlot(3), screen.getSlot(0), new ByteValue((byte)7));
            break;
         default:
            break;
         }
      }

   }

   public static void bindItemToSlot(GameScreen screen, PhoneRecord record) {
      if(screen != null && record != null) {
         ((LabelItem)screen.getWidget(75006)).setText(record.label);
         LabelItem cell = (LabelItem)((GridView)screen.getWidget(75004)).getCell(0);
         cell.setItem(PhoneRecord.buildFrame(record.mapY));
         screen.setSlot(1, new IntValue(record.mapX));
      }

   }

   public final void handleForgeCommand(int command, GameScreen screen) {
      ScreenStack.getInstance();
      // The confirm key from the dialog at the end of this method is checked before any focus
      // test, so it is routed by mode alone.
      if(command == ScreenStack.toKey(75) + 2) {
         switch(screen.getSlot(2).getInt()) {
         case 0:
            Network.getInstance();
            Network.send(1130, new ByteValue((byte)37), screen.getSlot(0), screen.getSlot(1));
            return;
         case 2:
            Network.getInstance();
            Network.send(1130, new ByteValue((byte)41), screen.getSlot(0), screen.getSlot(1));
            break;
         default:
            break;
         }
         return;
      }

      if(screen.currentId == 75003) {
         switch(screen.getSlot(2).getInt()) {
         case 0:
            PetMenu.getInstance().openPanel(null, (byte)3, (byte)0);
            return;
         case 1:
            PetMenu.getInstance().openPanel(null, (byte)10, (byte)0);
            return;
         case 2:
            PetMenu.getInstance().openPanel(null, (byte)6, (byte)0);
            break;
         default:
            break;
         }
         return;
      }

      if(screen.currentId == 75004) {
         // An item id of 0 means nothing is chosen. Focus goes back to 75003 with a tip.
         if(screen.getSlot(0).getInt() == 0) {
            ScreenStack.getInstance().showTip("", GameText.messages[528], 112, 0, (Display.screenHeight >> 1) - 40, 1000L);
            screen.setCurrentId(75003);
            return;
         }

         int type = 0;
         int grade = 0;
         int itemId = screen.getSlot(0).getInt();
         Value[] found;
         // look up the owned entry whose first value is the chosen item id
         if(this.entries != null && this.entries.size() != 0) {
            int size = this.entries.size();
            int index = 0;
            while(true) {
               if(index >= size) {
                  found = null;
                  break;
               }

               Value[] entry;
               if((entry = (Value[])getInstance().entries.elementAt(index))[0].getInt() == itemId) {
                  found = entry;
                  break;
               }

               ++index;
            }
         } else {
            found = null;
         }

         // Mode to type mapping is 0 -> 41, 1 -> 40, 2 -> 42. Type stays 0 for any other mode.
         switch(screen.getSlot(2).getInt()) {
         case 0:
            type = 41;
            break;
         case 1:
            type = 40;
            break;
         case 2:
            type = 42;
            break;
         default:
            break;
         }

         // found stays null when entries is null or empty or no id matches, and grade then stays
         // 0.
         if(found != null) {
            grade = found[1].getInt();
         }

         screen.getSlot(3).setInt(type);
         screen.getSlot(4).setInt(grade);
         boolean enabled = true;
         // Types 41 and 42 need an owned grade. With grade 0 the dialog opens disabled.
         if(grade == 0 && (type == 41 || type == 42)) {
            enabled = false;
         }

         this.dialogBox.show(1, screen, true, null, enabled);
         return;
      }

      if(screen.currentId == 75009) {
         if(screen.getSlot(0).getInt() == 0) {
            ScreenStack.getInstance().showTip("", GameText.messages[529], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
            return;
         }

         if(screen.getSlot(1).getInt() == 0) {
            ScreenStack.getInstance().showTip("", GameText.messages[530], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
            return;
         }

         if(screen.getSlot(0).getInt() != 0 && screen.getSlot(1).getInt() != 0) {
            String text = null;
            // Mode 1 sends at once. Modes 0 and 2 ask first, and their OK key is the one handled
            // at the top of this method.
            switch(screen.getSlot(2).getInt()) {
            case 0:
               text = GameText.messages[531];
               break;
            case 1:
               Network.getInstance();
               Network.send(1130, new ByteValue((byte)36), screen.getSlot(0), screen.getSlot(1));
               return;
            case 2:
               text = GameText.messages[532];
               break;
            default:
               break;
            }

            ScreenStack stack = ScreenStack.getInstance();
            ScreenStack.getInstance();
            int okKey = ScreenStack.toKey(75) + 2;
            ScreenStack.getInstance();
            stack.showConfirm("", text, okKey, ScreenStack.toKey(75) + 102, false, screen, null);
         }
      }

   }

   /**
    * Null or incompatible records never match. For types 41 and 42 the grade must also equal the
    * ten-thousands digit of the record code: code 123456 gives 123456 / 10000 = 12, then 12 % 10 =
    * 2. Other compatible types match whatever the grade.
    */
   public static boolean matchesForgeRequirement(GameScreen screen, PhoneRecord record) {
      int type = screen.getSlot(3).getInt();
      int grade = screen.getSlot(4).getInt();
      if(record != null && PhoneRecord.isCompatible(type, record.mapY)) {
         if(type == 41 || type == 42) {
            long recordGrade = (PhoneRecord.toCode(record.mapY) / 10000L) % 10L;
            if((long)grade != recordGrade) {
               return false;
            }
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * A full refresh reloads 10 before 11. The third parameter is not read.
    */
   public static void sendForgeRefresh(GameScreen screen, boolean full, boolean unused) {
      if(full) {
         CacheManager.getInstance().refresh(screen, 75, 10);
      }

      CacheManager.getInstance().refresh(screen, 75, 11);
   }

   /**
    * One-shot: the flag is cleared before the confirm is shown, so it appears once. It waits while
    * screen 3 is not on top.
    */
   public final void updateCountdown() {
      if(this.countdownActive) {
         GameScreen screen = ScreenStack.getInstance().getScreen(3);
         if(ScreenStack.getInstance().getTopId() == 3) {
            this.countdownActive = false;
            ScreenStack stack = ScreenStack.getInstance();
            String title = GameText.messages[370];
            ScreenStack.getInstance();
            int okKey = ScreenStack.toKey(3) + 41;
            ScreenStack.getInstance();
            stack.showConfirm(title, "", okKey, ScreenStack.toKey(3) + 42, false, screen, null);
         }
      }

   }

   /**
    * Called repeatedly; shows one queued message at a time. While visible2 is false it only waits
    * for screen 50 to close. The first pass builds the panels, the timer starts on the next pass,
    * and after 1500 ms the message is dropped. An emptied queue becomes null, so this idles until
    * a new queue is assigned.
    */
   public final void updateMessageQueue() {
      if(!this.visible2) {
         GameScreen screen;
         if((screen = ScreenStack.getInstance().getScreen(50)) == null) {
            this.visible2 = true;
         }

      } else if(this.messageQueue != null) {
         int size;
         if((size = this.messageQueue.size()) > 0) {
            if(this.headerPanel == null) {
               String message = (String)this.messageQueue.elementAt(0);
               if(this.headerPanel == null) {
                  this.headerPanel = new ScrollList2(Display.screenWidth - 14, 25, Display.screenWidth - 4, 40, 0, -1);
                  this.footerPanel = new ScrollList(Display.screenWidth - 14, 80, 1000, 0, 0);
                  this.footerPanel.addWords(message);
                  this.footerPanel.setSize(0, this.footerPanel.getTotalHeight());
                  // 16 px taller than the text, matching the 8 px offset of the text below the
                  // panel top. The panel bottom sits 30 px above the screen edge.
                  this.headerPanel.setSize(0, this.footerPanel.getTotalHeight() + 16);
                  this.headerPanel.setPosition(2, Display.screenHeight - this.headerPanel.height - 30);
                  // The measured text width is clamped to the list width so the centering offset
                  // is never negative. Width 226 with text 200 gives offset 13 and x = 20.
                  int textWidth = this.footerPanel.getMaxPriority();
                  if(this.footerPanel.width < textWidth) {
                     textWidth = this.footerPanel.width;
                  }

                  // center the text inside the panel
                  this.footerPanel.setPosition(7 + (this.footerPanel.width - textWidth >> 1), this.headerPanel.y + 8);
                  this.headerPanel.setFocused(false);
                  this.footerPanel.setFocused(false);
               }
            } else {
               // 0 means the current message has not started timing. It is reset after each
               // message.
               if(this.messageStartTime == 0L) {
                  this.messageStartTime = System.currentTimeMillis();
               }

               if(System.currentTimeMillis() - this.messageStartTime > 1500L) {
                  this.messageQueue.removeElementAt(0);
                  if(this.messageQueue.size() == 0) {
                     this.messageQueue = null;
                  }

                  this.headerPanel = null;
                  this.footerPanel = null;
                  this.messageStartTime = 0L;
               }

            }
         }
      }
   }

   /**
    * Dispatches on the focused widget. Slot 1 holds the kind, and the kindNames tables are indexed
    * kind - 1, so kind must be 1..6.
    */
   public final void handleEquipRequest(GameScreen screen) {
      if(screen != null) {
         if(screen.getWidget(103001) != null) {
            int focus = screen.currentId;
            int kind = screen.getSlot(1).getInt();
            if(focus == 103001) {
               if(((GridView)screen.getWidget(103001)).getCell(0) == null) {
                  PetMenuScreen.getInstance().show(1, screen, false, null, true);
                  return;
               }

               String[] options = {GameText.messages[354], GameText.messages[355]};
               // Kind 3 gets a third option.
               if(((ByteValue)screen.getSlot(1)).value == 3) {
                  options = new String[]{GameText.messages[354], GameText.messages[355], GameText.messages[356]};
               }

               GameController.getInstance();
               GameController.showListDialog(-1, -1, 1, 68, 0, options, 67108864, screen);
               return;
            }

            if(focus == 103002) {
               if(((GridView)screen.getWidget(103001)).getCell(0) == null) {
                  showMissingEquipment(screen, 103001);
                  return;
               }

               if(((GridView)screen.getWidget(103002)).getCell(0) == null) {
                  int tab = 2;
                  // Kinds 4 to 6 open picker tab 1, and the others open tab 2.
                  if(kind == 4 || kind == 5 || kind == 6) {
                     tab = 1;
                  }

                  PetMenuScreen.getInstance().show(tab, screen, false, null, true);
                  return;
               }

               String[] options;
               if(kind == 6) {
                  options = new String[]{GameText.messages[354], GameText.messages[355]};
               } else {
                  options = new String[]{GameText.messages[357], GameText.messages[358]};
               }

               GameController.getInstance();
               GameController.showListDialog(-1, -1, 1, 68, 0, options, 67108864, screen);
               return;
            }

            if(focus == 103003) {
               if(((GridView)screen.getWidget(103001)).getCell(0) == null) {
                  showMissingEquipment(screen, 103001);
                  return;
               }

               Display.setWaiting(true, false);
               if(kind == 2 || kind == 1) {
                  Network.getInstance();
                  Network.send(1032, new ByteValue((byte)11), new IntValue(((IntValue)screen.getSlot(3)).value), new IntValue(((IntValue)screen.getSlot(6)).value));
                  return;
               }

               if(kind == 3) {
                  if(((GridView)screen.getWidget(103003)).getCell(0) != null) {
                     Network.getInstance();
                     // height is kept zero-based (table value minus one below), so one is added
                     // back. A table value of 4 stores 3 and sends 4.
                     Network.send(1032, new ByteValue((byte)12), new IntValue(((IntValue)screen.getSlot(3)).value), new IntValue(this.height + 1));
                     return;
                  }
               } else {
                  if(kind == 4) {
                     Network.getInstance();
                     Network.send(1032, new ByteValue((byte)13), new IntValue(((IntValue)screen.getSlot(3)).value), new ByteValue((byte)1));
                     return;
                  }

                  if(kind == 5) {
                     Network.getInstance();
                     Network.send(1032, new ByteValue((byte)13), new IntValue(((IntValue)screen.getSlot(3)).value), new ByteValue((byte)2));
                     return;
                  }

                  if(kind == 6) {
                     if(((GridView)screen.getWidget(103002)).getCell(0) == null) {
                        // Nothing is sent on this path, so the waiting state set above is cleared
                        // again.
                        Display.setWaiting(false, false);
                        showMissingEquipment(screen, 103002);
                        return;
                     }

                     Network.getInstance();
                     Network.send(1032, new ByteValue((byte)14), (IntValue)screen.getSlot(3), (IntValue)screen.getSlot(4));
                     return;
                  }
               }
            } else {
               if(focus == 103017) {
                  if(((GridView)screen.getWidget(103001)).getCell(0) == null) {
                     showMissingEquipment(screen, 103001);
                     return;
                  }

                  if(((GridView)screen.getWidget(103002)).getCell(0) == null) {
                     showMissingEquipment(screen, 103002);
                     return;
                  }

                  if(kind == 6) {
                     if(cachedItems == null || cachedItems.size() == 0) {
                        return;
                     }

                     // Bit i of slot 2 marks cached material i as owned. Any listed material with
                     // a non-zero id and no bit stops with a tip.
                     for(int index = cachedItems.size() - 1; index >= 0; --index) {
                        Value[] item;
                        if((item = (Value[])cachedItems.elementAt(index))[0].getInt() != 0 && !isBitSet(screen.getSlot(2).getInt(), index)) {
                           ScreenStack.getInstance().showTip("", "\u878d\u5408\u6240\u9700\u6750\u6599\u4e0d\u8db3\uff01", 112, 0, (Display.screenHeight >> 1) - 40, 1000L);
                           return;
                        }
                     }
                  }

                  int[] kindNames = {301, 253, 254, 255, 256, 623};
                  StringBuffer buffer;
                  UiUtil.appendString(buffer = UiUtil.appendString((StringBuffer)null, GameText.messages[201]), GameText.messages[kindNames[kind - 1]]);
                  UiUtil.appendString(buffer, GameText.messages[169]);
                  UiUtil.appendString(buffer, "?");
                  ScreenStack stack = ScreenStack.getInstance();
                  String text = buffer.toString();
                  ScreenStack.getInstance();
                  int okKey = ScreenStack.toKey(103) + 2;
                  ScreenStack.getInstance();
                  stack.showConfirm("", text, okKey, ScreenStack.toKey(103) + 102, false, screen, null);
                  return;
               }

               if(focus == 103018) {
                  int index;
                  if((index = ((ScrollList2)screen.getWidget(103018)).getSelectedIndex()) != 0 && this.history2.size() != 0) {
                     // Index 0, or an empty history2, reads widths[index] with fill mode 1. Any
                     // other row reads rowHeights[index - 1] with mode 2, because row 0 is not
                     // counted in rowHeights.
                     this.height = this.rowHeights[index - 1] - 1;
                     this.fillSlots(screen, 2);
                  } else {
                     this.height = this.widths[index] - 1;
                     this.fillSlots(screen, 1);
                  }

                  PhoneRecord place = GameState.findPlace(screen.getSlot(3).getInt());
                  this.alNames = new String[]{UiUtil.getRankMark((long)place.mapY) + place.label, GameText.messages[118] + "：" + UiUtil.randomInt(place.flags)};
                  // When trySpend returns false, the cells and cost text are rebuilt from the
                  // place. Refresh 10 runs either way.
                  if(!this.trySpend(screen, ((IntValue)screen.getSlot(7)).value, ((ByteValue)screen.getSlot(8)).value, ((StringValue)screen.getSlot(11)).toString())) {
                     // Indexed by height, so height must stay within 0..8.
                     int[] elementLabels = {32, 32, 33, 33, 30, 30, 29, 31, 31};
                     ScreenStack.getInstance().showTip("", GameText.messages[297], 112, 0, (Display.screenHeight >> 1) - 40, 1000L);
                     LabelItem mainCell = new LabelItem("", 0, 0);
                     LabelItem resultCell = new LabelItem("", 0, 0);
                     mainCell.setItem(place);
                     resultCell.setItem(place);
                     ((GridView)screen.getWidget(103001)).setCell(mainCell, 0);
                     ((GridView)screen.getWidget(103003)).setCell(resultCell, 0);
                     ScrollList costList;
                     (costList = (ScrollList)screen.getWidget(103004)).clear();
                     StringBuffer buffer = UiUtil.appendString((StringBuffer)null, "");
                     if(((ByteValue)screen.getSlot(8)).value > 0) {
                        UiUtil.appendString(buffer, GameText.messages[298]);
                        UiUtil.appendString(buffer, screen.getSlot(11).toString());
                        UiUtil.appendString(buffer, "X");
                        UiUtil.appendLong(buffer, screen.getSlot(8).getInt());
                        UiUtil.appendString(buffer, "个");
                     }

                     if(((IntValue)screen.getSlot(10)).value > 0) {
                        UiUtil.appendString(buffer, GameText.messages[298]);
                        UiUtil.appendLong(buffer, screen.getSlot(10).getInt());
                        UiUtil.appendString(buffer, GameText.petAttributeLabels[elementLabels[this.height]]);
                        UiUtil.appendString(buffer, "行真气");
                     }

                     costList.addWords(buffer.toString());
                  }

                  CacheManager.getInstance().refresh(screen, 103, 10);
               }
            }

            return;
         }
      }
   }

   /**
    * A null array never matches. Otherwise every element is compared by getInt, from last to
    * first.
    */
   public static boolean containsItemId(Value[] items, int itemId) {
      if(items == null) {
         return false;
      } else {
         for(int index = items.length - 1; index >= 0; --index) {
            if(itemId == items[index].getInt()) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Kind must be 1..6. Kind 6 gets fixed suffixes per widget, and other kinds take message text.
    * Focus then moves to the empty widget.
    */
   private static void showMissingEquipment(GameScreen screen, int widgetId) {
      int kind = screen.getSlot(1).getInt();
      int[] kindNames = {246, 247, 248, 249, 250, 623};
      StringBuffer buffer;
      UiUtil.appendString(buffer = UiUtil.appendString((StringBuffer)null, GameText.messages[245]), GameText.messages[kindNames[kind - 1]]);
      if(kind == 6) {
         if(widgetId == 103001) {
            UiUtil.appendString(buffer, "的主装备");
         } else {
            UiUtil.appendString(buffer, "的副装备");
         }
      } else {
         if(widgetId == 103001) {
            UiUtil.appendString(buffer, GameText.messages[169]);
         } else {
            UiUtil.appendString(buffer, GameText.actionLabels[48]);
         }
      }

      ScreenStack.getInstance().showTip("", buffer.toString(), 112, 0, (Display.screenHeight >> 1) - 40, 1000L);
      screen.setCurrentId(widgetId);
   }

   /**
    * cachedItems must be non-null. Entries with id 0 are left out, and each shown entry gets a
    * colour code, name, count and, unless it is the last index, a "_" separator.
    */
   public static void showMaterialCost(GameScreen screen) {
      LabelItem cell = new LabelItem("", 0, 0);
      int code = screen.getSlot(7).getInt();
      cell.setItem(PhoneRecord.buildFrame(code));
      cell.setCodeBadge(code);
      ((GridView)screen.getWidget(103003)).setCell(cell, 0);
      ScrollList costList;
      (costList = (ScrollList)screen.getWidget(103004)).clear();
      StringBuffer buffer = UiUtil.appendString((StringBuffer)null, "*9\u6d88\u8017\u6750\u6599:_");
      int size = cachedItems.size();

      for(int index = 0; index < size; ++index) {
         Value[] item;
         if((item = (Value[])cachedItems.elementAt(index))[0].getInt() != 0) {
            // owned materials and missing ones get different colour codes
            if(isBitSet(screen.getSlot(2).getInt(), index)) {
               UiUtil.appendString(buffer, "*0");
            } else {
               UiUtil.appendString(buffer, "*2");
            }

            UiUtil.appendString(buffer, item[2].toString());
            UiUtil.appendString(buffer, " X ");
            UiUtil.appendLong(buffer, item[1].getInt());
            if(index < size - 1) {
               UiUtil.appendString(buffer, "_");
            }
         }
      }

      costList.addWords(buffer.toString());
      costList.setSize(0, costList.getTotalHeight());
      // The surrounding widget is 12 px taller than the list, and contentHeight ends at the list
      // bottom.
      screen.getWidget(103016).setSize(0, costList.height + 12);
      screen.contentHeight = costList.y + costList.height;
   }

   // true if bit number "bit" is set in "flags"
   private static boolean isBitSet(int flags, int bit) {
      int mask = 1;

      // Builds 1 << bit one step at a time, so bit 3 gives mask 8. Bit 31 gives the sign bit, bit
      // 32 or more shifts the 1 out and always returns false, and bit 0 or less leaves mask 1.
      for(int shift = 0; shift < bit; ++shift) {
         mask <<= 1;
      }

      if((flags & mask) != 0) {
         return true;
      } else {
         return false;
      }
   }
}
