package work.main;

import app.ui.BoolValue;
import app.ui.ByteValue;
import app.ui.IntValue;
import app.ui.PanelManager;
import app.ui.ShortValue;
import app.ui.StringValue;
import app.ui.UiUtil;
import app.ui.Value;

import java.util.Vector;

import work.constants.GameText;
import work.constants.Sprite;
import work.entity.GameState;
import work.entity.Unit;
import work.form.TextInputForm;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList;
import work.widget.ScrollList2;
import work.widget.TextField2;
import work.widget.Widget;

// Menu screen: fills the list, detail, status and dialog views and lays out the grid rows.
public final class MenuScreen {
   public Vector entries;
   public String title;
   public String hint;
   public Sprite icon;
   public int[] counts;
   public String[] labels;
   public byte mode;
   public int level;
   public int[] widths;
   public int[] rowHeights;
   public Vector history;
   public Vector others;
   public StringBuffer text;
   public Value[] values;
   public static boolean shown;
   public Vector records;
   public Vector members;
   public Vector requests;
   public Vector details;
   public Vector footerItems;
   public Value[] currentEntry;
   public Vector secondTabRows;
   public Vector firstTabRows;
   public Vector thirdTabRows;
   public MenuState menuState;

   public final void showNumberedItems(GameScreen screen) {
      if(screen != null && screen.getSlot(0).intValue() == 2) {
         ScrollList list;
         // The list is cleared before the empty check, so an empty footer leaves a blank list
         // rather than stale lines.
         list = (ScrollList)screen.getWidget(53005);
         list.clear();
         if(this.footerItems == null || this.footerItems.size() == 0) {
            return;
         }

         int count = this.footerItems.size();

         for(int index = 0; index < count; ++index) {
            StringBuffer buffer;
            buffer = UiUtil.appendString(null, "");
            // Numbering starts at 1, giving lines like "1.   name".
            UiUtil.appendLong(buffer, index + 1);
            UiUtil.appendString(buffer, ".   ");
            UiUtil.appendString(buffer, ((StringValue)this.footerItems.elementAt(index)).getString());
            String line = buffer.toString();
            list.addItem(line, false);
         }

         // The viewport is reset to cover all added lines only after the whole list is filled.
         list.setViewport(0, list.getTotalHeight());
      }

   }

   public final void showDetailPanel(GameScreen screen) {
      if(screen != null && screen.getSlot(0).intValue() == 4) {
         ScrollList infoList = (ScrollList)screen.getWidget(53005);
         infoList.clear();
         ScrollList attrList = (ScrollList)screen.getWidget(53007);
         attrList.clear();
         if(this.details == null || this.details.size() == 0) {
            return;
         }

         LabelItem itemLabel = (LabelItem)screen.getWidget(53008);
         // Element 1 serves both as the item code and as the input to teamOf.
         IntValue itemCode = (IntValue)this.details.elementAt(1);
         itemLabel.setItemCode(itemCode.value, 0, 0);
         StringBuffer buffer = UiUtil.appendString(null, "");
         UiUtil.appendString(buffer, GameText.petAttributeLabels[0]);
         UiUtil.appendString(buffer, ((StringValue)this.details.elementAt(2)).toString());
         String line = buffer.toString();
         attrList.addItem(line, false);
         buffer = UiUtil.appendString(null, GameText.petAttributeLabels[3]);
         byte team = Unit.teamOf(((IntValue)this.details.elementAt(1)).value);
         if(team == 1) {
            UiUtil.appendString(buffer, GameText.messages[220]);
         } else {
            UiUtil.appendString(buffer, GameText.messages[221]);
         }

         line = buffer.toString();
         attrList.addItem(line, false);
         buffer = UiUtil.appendString(null, GameText.petAttributeLabels[1]);
         UiUtil.appendString(buffer, ((ShortValue)this.details.elementAt(3)).toString());
         line = buffer.toString();
         attrList.addItem(line, false);
         int faction = ((Value)this.details.elementAt(4)).intValue();
         buffer = UiUtil.appendString(null, GameText.petAttributeLabels[4]);
         // Requires faction % 10 to be at least 1, or the index is -1. Example: faction 21 gives
         // factionNames[0] here and factionNames[5] below.
         UiUtil.appendString(buffer, GameText.factionNames[faction % 10 - 1]);
         line = buffer.toString();
         attrList.addItem(line, false);
         buffer = UiUtil.appendString(null, "*9");
         UiUtil.appendString(buffer, GameText.actionLabels[39]);
         UiUtil.appendString(buffer, "：*0");
         UiUtil.appendString(buffer, GameText.factionNames[3 + faction / 10]);
         line = buffer.toString();
         attrList.addItem(line, false);
         attrList.setViewport(0, attrList.getTotalHeight());
         // packed date: first part * 10000 + second part * 100 + third part
         int date = ((IntValue)this.details.elementAt(5)).value;
         buffer = UiUtil.appendString(null, GameText.guildFieldLabels[14]);
         // Each part is zero-padded to two digits. Example: 240315 prints as 24-03-15, and 10507
         // prints as 01-05-07.
         if(date / 10000 < 10) {
            UiUtil.appendString(buffer, "0");
         }

         UiUtil.appendLong(buffer, date / 10000);
         UiUtil.appendString(buffer, "-");
         int rest = date % 10000;
         if(rest / 100 < 10) {
            UiUtil.appendString(buffer, "0");
         }

         UiUtil.appendLong(buffer, rest / 100);
         UiUtil.appendString(buffer, "-");
         int day = rest % 100;
         if(day < 10) {
            UiUtil.appendString(buffer, "0");
         }

         UiUtil.appendLong(buffer, day);
         line = buffer.toString();
         infoList.addItem(line, false);
         buffer = UiUtil.appendString(null, GameText.guildFieldLabels[15]);
         // Role values start at 1, so 1 maps to sectRoleTitles[0].
         UiUtil.appendString(buffer, GameText.sectRoleTitles[((ByteValue)this.details.elementAt(6)).value - 1]);
         line = buffer.toString();
         infoList.addItem(line, false);
         buffer = UiUtil.appendString(null, GameText.guildFieldLabels[16]);
         UiUtil.appendLong(buffer, ((ShortValue)this.details.elementAt(7)).value);
         UiUtil.appendString(buffer, "/");
         UiUtil.appendLong(buffer, ((ShortValue)this.details.elementAt(8)).value);
         line = buffer.toString();
         infoList.addItem(line, false);
         buffer = UiUtil.appendString(null, GameText.guildFieldLabels[17]);
         UiUtil.appendLong(buffer, ((Value)this.details.elementAt(9)).intValue());
         line = buffer.toString();
         infoList.addItem(line, false);
         buffer = UiUtil.appendString(null, GameText.guildFieldLabels[18]);
         // Element 10 is an offset from message 218, so 0 selects messages[218].
         UiUtil.appendString(buffer, GameText.messages[218 + ((ByteValue)this.details.elementAt(10)).value]);
         line = buffer.toString();
         infoList.addItem(line, false);
         infoList.setViewport(0, infoList.getTotalHeight());
      }

   }

   /**
    * Each case sets contentHeight to the bottom edge of the lowest widget. Case 3 leaves both
    * positions and contentHeight unchanged.
    */
   public static void layoutStatus(GameScreen screen, byte layout) {
      switch(layout) {
      case 0:
      case 2: {
         short top = screen.getWidget(53005).posY;
         screen.contentHeight = top + screen.getWidget(53005).height;
         return;
      }
      case 1: {
         Widget widget = screen.getWidget(53003);
         short top = screen.getWidget(53005).posY;
         // Places 53003 60 pixels below the bottom of 53005. The sum is cast because posY is a
         // short.
         widget.posY = (short)(top + screen.getWidget(53005).height + 60);
         short bottom = screen.getWidget(53003).posY;
         screen.contentHeight = bottom + screen.getWidget(53003).height;
         return;
      }
      case 3:
         return;
      case 4: {
         Widget widget = screen.getWidget(53005);
         short top = screen.getWidget(53007).posY;
         // Stacks 53005 directly under 53007 with no gap, so 53005 must not have been positioned
         // elsewhere earlier.
         widget.posY = (short)(top + screen.getWidget(53007).height);
         short bottom = screen.getWidget(53005).posY;
         screen.contentHeight = bottom + screen.getWidget(53005).height;
         break;
      }
      default:
         break;
      }

   }

   /**
    * Slot 3 set to true blocks all further handling. It is set once the money request goes out, so
    * that request is sent at most once per screen.
    */
   public static void handlePurchase(GameScreen screen, int key) {
      if(screen != null && !((BoolValue)screen.getSlot(3)).value) {
         byte kind = ((ByteValue)screen.getSlot(0)).value;
         int eventId = screen.eventId;
         switch(kind) {
         case 1:
            if(eventId == 53003) {
               switch(((ScrollList2)screen.getWidget(53003)).getSelectedIndex()) {
               case 0:
                  // Opens text input prefilled with the string in slot 2. Picking index 1 instead
                  // sends that string unchanged.
                  TextInputForm.show(GameText.messages[375], 50, 0, ((StringValue)screen.getSlot(2)).toString(), screen.listener);
                  return;
               case 1:
                  Network.prepare();
                  Network.send(1107, new ShortValue((short)20), (StringValue)screen.getSlot(2));
                  break;
               default:
                  break;
               }

               return;
            }
            break;
         case 3:
            // A press matching keyCodes[14] is ignored here, so it never triggers a send.
            if(Display.pressedKey == GameText.keyCodes[14]) {
               return;
            }

            if(screen.eventId == 53006 && key == GameText.keyCodes[6]) {
               TextInputForm.show("请输入金钱", 9, 2, ((TextField2)screen.getWidget(53006)).takeText().toString(), screen);
               return;
            }

            // Zero, negative or empty amounts stop here with a message, and no request is sent.
            int amount = ((TextField2)screen.getWidget(53006)).getIntValue();
            if(amount <= 0) {
               ScreenStack.getInstance().showScreenDialog(GameText.messages[217] + "！", "", 176, 0, (Display.width >> 1) - 40, 1000L);
               return;
            }

            Network.prepare();
            Network.send(1107, new ShortValue((short)10), new IntValue(amount));
            screen.setSlot(3, new BoolValue(true));
            break;
         default:
            break;
         }

      }

   }

   /**
    * Mode 3 closes both 53 and 52 before the result screen opens. The other modes close only 53.
    */
   public final void closeMenu(GameScreen screen) {
      if(screen.getSlot(0).intValue() == 3) {
         ScreenStack.getInstance().dismissScreen(53);
         ScreenStack.getInstance().dismissScreen(52);
         showResultScreen(-1, (byte)0);
      } else {
         ScreenStack.getInstance().dismissScreen(53);
      }

   }

   /**
    * Only clamps from above: an amount larger than units 15 plus 16 is replaced by that sum. Lower
    * values, including zero, are left for handlePurchase to reject.
    */
   public static void capAmount(GameScreen screen) {
      if(screen != null) {
         if(screen.getWidget(53006) != null && screen.getSlot(0).intValue() == 3) {
            int amount = ((TextField2)screen.getWidget(53006)).getIntValue();
            IntValue first = (IntValue)GameState.player.units.elementAt(15);
            IntValue second = (IntValue)GameState.player.units.elementAt(16);
            int limit = first.value + second.value;
            if(amount > limit) {
               ((TextField2)screen.getWidget(53006)).setText(Integer.toString(limit));
            }

         }
      }
   }

   /**
    * Stores element 1 as an IntValue in lastSelected. showWarningDialog stores a StringValue in
    * the same field, so readers must check the type.
    */
   public static void showNoticeDialog(Network message) {
      GameState.lastSelected = (IntValue)message.values.elementAt(1);
      StringBuffer buffer;
      buffer = UiUtil.appendString(null, GameText.messages[302]);
      UiUtil.appendString(buffer, message.getString(3));
      UiUtil.appendString(buffer, GameText.messages[303]);
      GameCanvas.getInstance().showPrompt(message.getString(2), buffer.toString(), (byte)25, (byte)26);
   }

   public static void showWarningDialog(Network message) {
      GameState.lastSelected = (StringValue)message.values.elementAt(1);
      StringBuffer buffer;
      buffer = UiUtil.appendString(null, GameText.messages[304]);
      UiUtil.appendString(buffer, GameText.messages[303]);
      GameCanvas.getInstance().showPrompt(message.getString(1), buffer.toString(), (byte)27, (byte)28);
   }

   /**
    * Mode 0 opens the result screen directly. Mode 1 opens a two-option list whose chosen text
    * handleInput later compares against the same two labels.
    */
   public final void handleItemUse(GameScreen screen) {
      if(screen != null && screen.getWidget(92004) != null) {
         if(screen.eventId == 92004) {
            switch(screen.getSlot(0).intValue()) {
            case 0:
               showResultScreen(selectedRecords(screen)[0].intValue(), (byte)1);
               return;
            case 1:
               String[] options = new String[]{GameText.moduleLabels[196], GameText.actionLabels[2]};
               GameController.getInstance();
               GameController.showListDialog(-1, -1, 1, 72, 0, options, 67108864, screen);
               break;
            default:
               break;
            }
         }

      }
   }

   /**
    * Mode 0 shows the result screen and then, after the switch, also dismisses 92. The other modes
    * only dismiss 92.
    */
   public final void handleCancel(GameScreen screen) {
      switch(screen.getSlot(0).intValue()) {
      case 0:
         showResultScreen(-1, (byte)0);
         break;
      case 1:
         ScreenStack.getInstance().dismissScreen(92);
         return;
      case 2:
         ScreenStack.getInstance().dismissScreen(92);
         return;
      case 3:
         ScreenStack.getInstance().dismissScreen(92);
         return;
      }

      ScreenStack.getInstance().dismissScreen(92);
   }

   /**
    * The popped text is matched against the exact labels offered in handleItemUse. Any other text
    * does nothing.
    */
   public final void handleInput(GameScreen screen) {
      GameController.getInstance();
      String choice = GameController.popText(10);
      Value[] selected = selectedRecords(screen);
      if(choice.equals(GameText.moduleLabels[196])) {
         Network.prepare();
         Network.send(1107, new ShortValue((short)27), new IntValue(selected[0].intValue()));
      } else if(choice.equals(GameText.actionLabels[2])) {
         showResultScreen(selected[0].intValue(), (byte)1);
      }

   }

   private Value[] selectedRecords(GameScreen screen) {
      screen.getWidget(92004);
      return null;
   }

   // clears the bits of mask in the menu flags, then sets the bits of flags
   public static int mergeFlags(int flags, int mask) {
      int inverted;
      int kept;
      inverted = ~mask;
      kept = inverted & GameCanvas.menuFlags;
      return kept | flags;
   }

   /**
    * The checks run in priority order. Flags 0 give panel 10. Bit 1 wins over bit 128, even when
    * both are set.
    */
   public final void refreshPanel(GameScreen screen) {
      int panel;
      if(GameCanvas.menuFlags == 0) {
         panel = 10;
      } else if((GameCanvas.menuFlags & 1) != 0) {
         panel = 11;
      } else if((GameCanvas.menuFlags & 128) != 0) {
         panel = 12;
      } else {
         panel = 13;
         screen.getWidget(55005).leftAction = -1;
      }

      // Header and list are rebuilt after the panel switch, so they fill the newly shown widgets.
      PanelManager.getInstance().showPanelByIndex(screen, 55, panel);
      this.updateHeader(screen);
      this.layoutList(screen);
   }

   public final void updateHeader(GameScreen screen) {
      if(screen != null) {
         if(screen.getWidget(55004) != null) {
            ((GridView)screen.getWidget(55004)).clearCells();
            if(this.currentEntry == null) {
               return;
            }

            // Kind 0 shows only the name, in palette colour 10, in cell 1. Other kinds get a full
            // row at offset 0.
            if(this.currentEntry[0].intValue() == 0) {
               LabelItem label = new LabelItem("", 60, 0, 0, 0);
               label.color = GameText.colorPalette[10];
               label.setText(((StringValue)this.currentEntry[4]).getString());
               ((GridView)screen.getWidget(55004)).setCell(label, 1);
            } else {
               addRecordRow((GridView)screen.getWidget(55004), 0, this.currentEntry);
            }

         }
      }
   }

   public final void handleSortSelection(GameScreen screen) {
      if(screen != null) {
         if(screen.getWidget(55005) != null) {
            if(screen.eventId == 55005) {
               ScrollList2 tabs;
               tabs = (ScrollList2)screen.getWidget(55005);
               String emptyText;
               emptyText = "";
               Vector rows;
               rows = null;
               // An index outside 0 to 2 leaves rows null and is handled as an empty tab.
               switch(tabs.getSelectedIndex()) {
               case 0:
                  rows = this.firstTabRows;
                  break;
               case 1:
                  rows = this.secondTabRows;
                  emptyText = GameText.messages[633];
                  break;
               case 2:
                  rows = this.thirdTabRows;
                  emptyText = GameText.messages[634];
               }

               if(rows != null && rows.size() != 0) {
                  screen.hideWidget(55009);
                  tabs.rightAction = 55006;
                  screen.showWidget(55006, false);
               } else {
                  // An empty first tab shows no notice. Tabs 1 and 2 show their own empty text
                  // instead.
                  if(tabs.getSelectedIndex() == 0) {
                     screen.hideWidget(55009);
                  } else {
                     screen.showWidget(55009, false);
                     ScrollList notice;
                     notice = (ScrollList)screen.getWidget(55009);
                     notice.clear();
                     notice.addItem(emptyText, false);
                  }

                  // The right action points to the grid only while the grid holds rows.
                  tabs.rightAction = -1;
                  screen.hideWidget(55006);
               }

               this.layoutList(screen);
            }

         }
      }
   }

   public final void layoutList(GameScreen screen) {
      if(screen != null) {
         if(screen.getWidget(55006) != null) {
            GridView grid;
            grid = (GridView)screen.getWidget(55006);
            grid.clearCells();
            Vector rows;
            rows = null;
            switch(((ScrollList2)screen.getWidget(55005)).getSelectedIndex()) {
            case 0:
               rows = this.firstTabRows;
               break;
            case 1:
               rows = this.secondTabRows;
               break;
            case 2:
               rows = this.thirdTabRows;
            }

            int columns = grid.getColumnCount();
            if(rows != null && rows.size() != 0) {
               int size = rows.size();
               // Cells are stored flat, with row i starting at i * columns. Example: 3 rows and 4
               // columns give 12 cells, and the last row starts at 8.
               grid.setTotalWidth(size * columns);

               for(int index = 0; index < size; ++index) {
                  addRecordRow(grid, index * columns, (Value[])rows.elementAt(index));
               }
            } else {
               // An empty tab still reserves one row of blank cells.
               grid.setTotalWidth(columns);
            }

            screen.contentHeight = grid.posY + grid.height;
         }
      }
   }

   /**
    * Record layout: [0] kind, where 0 selects palette colour 10; [2] number; [3] offset into
    * factionNames from 3; [4] name. Cell 0 of each row is left untouched.
    */
   private static void addRecordRow(GridView grid, int offset, Value[] record) {
      int color;
      if(record[0].intValue() == 0) {
         color = GameText.colorPalette[10];
      } else {
         color = GameText.colorPalette[0];
      }

      LabelItem nameLabel;
      nameLabel = new LabelItem("", 60, 0, 0, 0);
      nameLabel.color = color;
      nameLabel.setText(((StringValue)record[4]).getString());
      grid.setCell(nameLabel, offset + 1);
      LabelItem factionLabel;
      factionLabel = new LabelItem("", 60, 0, 0, 0);
      factionLabel.color = color;
      factionLabel.setText(GameText.factionNames[3 + record[3].intValue()]);
      grid.setCell(factionLabel, offset + 2);
      grid.setCell(new LabelItem(Integer.toString(record[2].intValue()), color, 0), offset + 3);
   }
}
