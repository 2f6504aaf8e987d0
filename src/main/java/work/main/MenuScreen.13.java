package work.main;

import app.ui.BoolValue;
import app.ui.ByteValue;
import app.ui.IdHolder;
import app.ui.IntValue;
import app.ui.ShortValue;
import app.ui.StringValue;
import app.ui.UiUtil;
import app.ui.Value;

import java.util.Vector;

import work.form.TextInputForm;
import work.constants.GameText;
import work.constants.Sprite;
import work.entity.GameState;
import work.entity.Monster;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList;
import work.widget.ScrollList2;
import work.widget.TextField2;
import work.widget.Widget;

public final class MenuScreen {
   public static Vector cachedItems;
   public static String[] amountOptions;
   public static Value[] cachedSlots;
   public static Value[] cachedAltSlots;
   public Sprite icon;
   public Vector entries;
   public String currentText;
   public Sprite iconSprite;
   public int[] counts;
   public int[] heights;
   public String[] labels;
   private Sprite backdrop = null;
   public byte mode2;
   public short[] codes;
   public int[] columnWidths;
   public long startTime;
   public long deadline;
   public Vector cardOptions;
   public int[] widths;
   public int[] rowHeights;
   public Vector history, history2;
   public StringBuffer text;
   public Vector buttonRows;
   public Vector listItems;
   private Vector pendingItems;
   public Vector buttons, messages;
   private String[] cacheNames;
   public Vector details, footerItems;
   private Vector extraCache;
   public Value[] currentEntry;
   public Vector entryItems, entryDetails, pageItems, entryExtras, pageEntries, choiceItems, rowItems;
   public Value[] slotValues;
   public Vector frameItems;
   public Sprite[] frames;
   public Vector listEntries;
   public String[] listNames;
   public Vector actions, actionTargets;
   public Value[] actionValues, orderValues;
   public Vector orderItems;
   private String cachedTitle;
   public String cardNumber;
   public String title;
   public StatusPanel owner;
   public PetMenuScreen dialogBox;
   public Vector log;

   /**
    * Lays out the top-up screen for the method stored in slot 0: 0 is the method list, 1 and 3 are
    * the two card forms, 2 and 4 show text only, and 5 is the amount choice. nextY is where the
    * summary list 78019 goes; it stays 30 for methods 2 and 4, which hide every control.
    */
   private void buildTopUpScreen(GameScreen screen) {
      if (screen != null && screen.getSlot(0) != null) {
         String title = "账号充值";
         int nextY = 30;

         switch(screen.getSlot(0).getInt()) {
         case 0:
            screen.showWidget(78004, false);
            screen.setCurrentId(78004);
            screen.showWidget(78010, false);
            // The list 78004 is shown and focused, and all form controls are hidden, so only the
            // method choice is visible.
            applyControls(screen, (int[])null, new int[]{78011, 78012, 78013, 78014, 78015, 78016, 78017, 78018});
            // The summary starts 4 pixels below the list.
            nextY = screen.getWidget(78004).posY + screen.getWidget(78004).height + 4;
            ((LabelItem)screen.getWidget(78010)).setText(GameText.messages[617] + "：");
            break;
         case 1:
         case 3:
            String cardLabel;
            String passwordLabel;
            if (screen.getSlot(0).getInt() == 3) {
               title = "联通卡充值";
               cardLabel = "请输入联通卡序列号:";
               passwordLabel = "请输入联通卡密码:";
            } else {
               title = "神州行卡充值";
               cardLabel = "请输入神州行卡序列号:";
               passwordLabel = "请输入神州行卡密码:";
            }

            ((LabelItem)screen.getWidget(78012)).setText(cardLabel);
            ((LabelItem)screen.getWidget(78014)).setText(passwordLabel);
            screen.hideWidget(78004);
            // The card forms show every control from 78010 to 78018, and focus starts on the card
            // number field 78013.
            applyControls(screen, new int[]{78010, 78011, 78012, 78013, 78014, 78015, 78016, 78017, 78018}, (int[])null);
            screen.setCurrentId(78013);
            nextY = screen.getWidget(78018).posY + screen.getWidget(78018).height + 4;
            ((LabelItem)screen.getWidget(78010)).setText(GameText.messages[616]);
            break;
         case 2:
         case 4:
            if (screen.getSlot(0).getInt() == 2) {
               title = "银行卡充值";
            } else {
               title = "wap充值";
            }

            // Nothing can be focused here because every control is hidden.
            screen.setCurrentId(-1);
            applyControls(screen, (int[])null, new int[]{78004, 78010, 78011, 78012, 78013, 78014, 78015, 78016, 78017, 78018});
            break;
         case 5:
            screen.hideWidget(78004);
            applyControls(screen, new int[]{78011, 78016, 78017, 78018}, new int[]{78004, 78012, 78013, 78014, 78015});
            screen.setCurrentId(78016);
            // Method 5 keeps 78011 as the anchor for the amount row. layoutAmountRow resets slot 4
            // to the first option, so amountOptions must already be loaded.
            nextY = layoutAmountRow(screen, screen.getWidget(78011), 5);
            ((LabelItem)screen.getWidget(78010)).setText(GameText.messages[616]);
         }

         screen.setTitle(title, GameText.actionLabels[6], GameText.actionLabels[1]);
         // This runs for every method, so the summary always sits below whatever is now visible.
         screen.getWidget(78019).setPosition(0, nextY);
      }
   }

   /**
    * Shows run before hides, so an id in both arrays ends up hidden. Either array may be null.
    */
   private static void applyControls(GameScreen screen, int[] shownIds, int[] hiddenIds) {
      int index;
      if (shownIds != null) {
         for(index = shownIds.length - 1; index >= 0; --index) {
            screen.showWidget(shownIds[index], false);
         }
      }

      if (hiddenIds != null) {
         for(index = hiddenIds.length - 1; index >= 0; --index) {
            screen.hideWidget(hiddenIds[index]);
         }
      }

   }

   /**
    * Stacks the amount label 4 pixels below the given widget, puts the value field on the same
    * row, and places 78018 below them. It returns the y just below 78018. For example, with the
    * widget at y 100 and height 20, the label goes to 124; a label height of 16 puts 78018 at 144;
    * a 78018 height of 20 returns 168.
    */
   public static int layoutAmountRow(GameScreen screen, Widget widget, int type) {
      LabelItem amountLabel = (LabelItem)screen.getWidget(78016);
      LabelItem amountField = (LabelItem)screen.getWidget(78017);
      amountLabel.setPosition(0, widget.posY + widget.height + 4);
      if (type == 5) {
         // Slot 4 is the index into cachedItems and amountOptions. It is reset so the shown text
         // and the summary agree on entry 0.
         screen.getSlot(4).setInt(0);
         amountLabel.leftAction = -1;
         amountLabel.setText("选择充值金额");
         amountField.setText(amountOptions[0]);
      } else {
         amountLabel.leftAction = 78015;
         amountLabel.setText("选择卡面额");
         // This default text is one of the values parseAmount recognises, so a card form can be
         // submitted without opening the picker.
         amountField.setText(50 + GameText.messages[512]);
      }

      amountField.setPosition(0, amountLabel.posY);
      Widget screenWidget = screen.getWidget(78018);
      screenWidget.setPosition(0, amountLabel.posY + amountLabel.height + 4);
      return screenWidget.posY + screenWidget.height + 4;
   }

   /**
    * Maps the shown amount text back to a number by exact match against "<n>" plus the currency
    * suffix. It returns 0 for empty text, for "0", for any other text (including amountOptions
    * strings that are not in this list), and when the field is missing. Callers treat 0 as no
    * amount.
    */
   public static int parseAmount(GameScreen screen) {
      if (screen != null && screen.getWidget(78017) != null) {
         String text = ((LabelItem)screen.getWidget(78017)).getText();
         int amount = 0;
         if (!text.equals("") && !text.equals(0 + GameText.messages[512])) {
            if (text.equals(10 + GameText.messages[512])) {
               amount = 10;
            } else if (text.equals(20 + GameText.messages[512])) {
               amount = 20;
            } else if (text.equals(30 + GameText.messages[512])) {
               amount = 30;
            } else if (text.equals(50 + GameText.messages[512])) {
               amount = 50;
            } else if (text.equals(100 + GameText.messages[512])) {
               amount = 100;
            } else if (text.equals(500 + GameText.messages[512])) {
               amount = 500;
            } else if (text.equals(300 + GameText.messages[512])) {
               amount = 300;
            }
         }

         return amount;
      } else {
         return 0;
      }
   }

   public final void submitAmount(GameScreen screen) {
      if (screen != null && screen.getWidget(78017) != null) {
         // For method 5 the picked index is stored in slot 4 first, so the summary refresh reads
         // the matching cachedItems entry.
         if (screen.getSlot(0).getInt() == 5) {
            Value amountSlot = screen.getSlot(4);
            DialogManager.getInstance();
            amountSlot.setInt(DialogManager.getSelectedIndex(0));
            refreshSummary(screen);
         }

         DialogManager.getInstance();
         String selection = DialogManager.getSelectedText(10);
         // The picked text is written only while the amount label has focus, so a selection made
         // elsewhere does not change the amount.
         if (screen.focusedId == 78016) {
            ((LabelItem)screen.getWidget(78017)).setText(selection);
         }

      }
   }

   /**
    * Replaces the summary text with the one for the current method. Methods 1 and 3 share slot 1,
    * 2 uses slot 2 and 4 uses slot 3. Method 0 and unknown methods keep the default prompt.
    */
   public static void refreshSummary(GameScreen screen) {
      if (screen != null && screen.getSlot(0) != null) {
         ScrollList list = (ScrollList)screen.getWidget(78019);
         list.clear();
         String summary = "*0请选择适合您的充值方式";
         switch(screen.getSlot(0).getInt()) {
         case 0:
         default:
            break;
         case 1:
         case 3:
            summary = screen.getSlot(1).toString();
            break;
         case 2:
            summary = screen.getSlot(2).toString();
            break;
         case 4:
            summary = screen.getSlot(3).toString();
            break;
         case 5:
            // Each cachedItems element is a Value[] whose index 1 holds the text. cachedItems must
            // be loaded, and slot 4 must be inside its bounds.
            Value[] selected = (Value[])cachedItems.elementAt(screen.getSlot(4).getInt());
            summary = selected[1].toString();
         }

         list.addWords(summary);
         // The scroll range is set after the text is added, because the total height depends on
         // it.
         list.setScrollRange(0, list.getTotalHeight());
         screen.contentHeight = list.posY + list.height - 10;
      }
   }

   /**
    * Handles a press on the focused control for the current method. Methods 2 and 4 react to any
    * press without checking which control has focus.
    */
   public final void handleButtonClick(GameScreen screen) {
      int buttonId = screen.focusedId;
      switch(screen.getSlot(0).getInt()) {
      case 0:
         if (buttonId == 78004) {
            // The list order differs from the method numbers: entry 1 opens method 3, and entry 2
            // opens method 2.
            switch(((ScrollList2)screen.getWidget(78004)).getSelectedIndex()) {
            case 0:
               this.setSelection(screen, 1);
               break;
            case 1:
               this.setSelection(screen, 3);
               break;
            case 2:
               this.setSelection(screen, 2);
               break;
            case 3:
               this.setSelection(screen, 4);
               break;
            case 4:
               // The amount list is fetched with request 1511 only while cachedItems is null.
               // Until it arrives, a waiting state is shown and the method stays at 0.
               if (cachedItems == null) {
                  DataReader.getInstance();
                  DataReader.request(1511, new ByteValue((byte)50));
                  Screen.setWaiting(true, false);
               } else {
                  this.setSelection(screen, 5);
               }
            default:
               return;
            }
         }
         break;
      case 1:
      case 3:
         String message;
         // Presses on the two text fields 78013 and 78015 skip this block and open the text input
         // further down.
         if (buttonId != 78013 && buttonId != 78015) {
            if (buttonId == 78018) {
               message = null;
               String cardNumber;
               // The checks do not stop at the first failure. Later ones overwrite the message, so
               // only the last failing check is reported: amount first, then password, then
               // account.
               if ((cardNumber = ((TextField2)screen.getWidget(78013)).takeText().toString()) == null || cardNumber.equals("")) {
                  message = "账号不能为空！";
               }

               String password;
               if ((password = ((TextField2)screen.getWidget(78015)).takeText().toString()) == null || password.equals("")) {
                  message = "密码不能为空！";
               }

               int amount;
               if ((amount = parseAmount(screen)) <= 0) {
                  message = "金额不能为空！";
               }

               if (message != null) {
                  // The error dialog is placed 40 pixels above the vertical middle of the screen.
                  ScreenStack.getInstance().showDialog("", message, 112, 0, (Screen.height >> 1) - 40, 1000L);
               } else {
                  StringBuffer confirmMessage = UiUtil.appendString((StringBuffer)null, GameText.messages[616]);
                  UiUtil.appendString(confirmMessage, GameState.player.getName());
                  UiUtil.appendString(confirmMessage, "_充值类型：");
                  if (screen.getSlot(0).getInt() == 1) {
                     UiUtil.appendString(confirmMessage, "神州行充值卡");
                  } else {
                     UiUtil.appendString(confirmMessage, "联通充值卡");
                  }

                  UiUtil.appendString(confirmMessage, "_充值卡面额：");
                  UiUtil.appendLong(confirmMessage, (long)amount);
                  UiUtil.appendString(confirmMessage, "元_*2选择卡面额要和购买的卡金额一致，否则导致卡作废或充值失败，您确定充值？");
                  // The confirm and cancel commands are offsets from the command base of screen
                  // 78. Whatever handles these commands must use the same offsets.
                  ScreenStack.getInstance().showMenu(confirmMessage.toString(), "", ScreenStack.getCommandId(78) + 2, ScreenStack.getCommandId(78) + 102, false, screen, null);
               }
               break;
            }

            if (buttonId == 78016) {
               LabelItem amountItem = (LabelItem)screen.getWidget(78016);
               DialogManager.getInstance();
               // Every option here is a value parseAmount recognises. The list order does not
               // matter to it, because matching is by text.
               DialogManager.showPicker(amountItem.posX + 40, amountItem.posY + 15 - Widget.getPageHeight(78017), 1, 40, 0, new String[]{10 + GameText.messages[512], 20 + GameText.messages[512], 30 + GameText.messages[512], 50 + GameText.messages[512], 100 + GameText.messages[512], 300 + GameText.messages[512], 500 + GameText.messages[512]}, 67108864, screen);
            }
            break;
         }

         // When the last key equals keyCodes[14], no text input opens for the field.
         if (Screen.lastKey == GameText.keyCodes[14]) {
            return;
         }

         message = GameText.messages[375];
         int maxLength = ((TextField2)screen.getWidget(buttonId)).getMaxLength();
         TextInputForm.show(message, maxLength, 2, ((TextField2)screen.getWidget(buttonId)).takeText().toString(), screen);
         break;
      case 2:
         this.setSelection(screen, 0);
         break;
      case 4:
         ScreenStack.getInstance().showMenu("", GameText.messages[400], ScreenStack.getCommandId(78) + 2, -1, false, screen, null);
         break;
      case 5:
         if (buttonId == 78016) {
            LabelItem amountItem = (LabelItem)screen.getWidget(78016);
            DialogManager.getInstance();
            // The picker shows amountOptions, so the index it returns is the one submitAmount
            // stores in slot 4.
            DialogManager.showPicker(amountItem.posX + 40, amountItem.posY + 15 - Widget.getPageHeight(78017), 1, 40, 0, amountOptions, 67108864, screen);
         } else if (buttonId == 78018) {
            // The amount is taken from the label text as shown. parseAmount is not used for this
            // method.
            StringBuffer message2 = UiUtil.appendString((StringBuffer)null, GameText.messages[616]);
            UiUtil.appendString(message2, GameState.player.getName());
            UiUtil.appendString(message2, "_充值类型：短信充值_*2充值金额：");
            UiUtil.appendString(message2, ((LabelItem)screen.getWidget(78017)).getText());
            UiUtil.appendString(message2, "，是否确定？");
            ScreenStack.getInstance().showMenu(message2.toString(), "", ScreenStack.getCommandId(78) + 3, -1, false, screen, null);
         }
      default:
      }
   }

   // Fills the slots of the screen with the given id and sets up the data it needs.
   public final void initScreen(int screenId, GameScreen screen) {
      switch(screenId) {
      case 10:
         screen.setSlot(0, new IntValue(0));
         screen.setSlot(1, new IntValue(0));
         screen.setSlot(2, new IntValue(0));
         screen.setSlot(3, new IntValue(0));
         screen.setSlot(4, new IntValue(0));
         screen.setSlot(5, new IntValue(7));
         screen.setSlot(6, new IdHolder(0L));
         screen.setSlot(7, new ByteValue((byte)0));
         screen.setSlot(8, new IntValue(0));
         break;
      case 13:
         this.owner.slots2 = new Vector(5);
         screen.setSlot(0, new IntValue(0));
         screen.setSlot(1, new IntValue(0));
         break;
      case 20:
         screen.setSlot(0, new IntValue(0));
         screen.setSlot(1, new IntValue(0));
         break;
      case 48:
         screen.setSlot(0, new ShortValue((short)2810));
         break;
      case 52:
         screen.setSlot(0, new IntValue(0));
         screen.setSlot(1, new ByteValue((byte)0));
         screen.setSlot(2, new StringValue(""));
         break;
      case 53:
         screen.setSlot(0, new ByteValue((byte)0));
         screen.setSlot(1, new IntValue(0));
         screen.setSlot(2, new StringValue(""));
         screen.setSlot(3, new BoolValue(false));
         break;
      case 54:
         screen.setSlot(0, new ByteValue((byte)0));
         screen.setSlot(1, new IntValue(0));
         screen.setSlot(2, new IntValue(0));
         screen.setSlot(3, new ByteValue((byte)0));
         screen.setSlot(4, new ByteValue((byte)1));
         screen.setSlot(5, new ByteValue((byte)1));
         // The row count is cast to byte, so values above 127 wrap.
         GameText.cellHeight = (byte)((GridView)screen.getWidget(54007)).getRowCount();
         break;
      case 55:
         screen.setSlot(0, new IntValue(0));
         screen.setSlot(1, new IntValue(0));
         screen.setSlot(2, new StringValue(""));
         break;
      case 59:
         screen.setSlot(0, new ByteValue((byte)0));
         break;
      case 60:
         screen.setSlot(0, new ByteValue((byte)0));
         screen.setSlot(1, new IntValue(0));
         screen.setSlot(2, new IntValue(0));
         break;
      case 64:
         screen.setSlot(0, new IntValue(0));
         screen.setSlot(1, new IntValue(0));
         this.buttonRows = new Vector(5);
         break;
      case 65:
         screen.setSlot(0, new ByteValue((byte)0));
         screen.setSlot(1, new IdHolder(-1L));
         break;
      case 73:
         this.actions = new Vector();
         this.actionTargets = new Vector();
         screen.setSlot(0, new ByteValue((byte)0));
         screen.setSlot(1, new ByteValue((byte)1));
         screen.setSlot(2, new ByteValue((byte)0));
         screen.setSlot(3, new ByteValue(GameText.tileWidth));
         screen.setSlot(4, new ByteValue((byte)1));
         screen.setSlot(5, new ByteValue((byte)0));
         screen.setSlot(6, new ByteValue(GameText.tileHeight));
         screen.setSlot(7, new IntValue(0));
         screen.setSlot(8, new StringValue(""));
         screen.setSlot(9, new IntValue(0));
         screen.setSlot(10, new BoolValue(false));
         // Slots 3 and 6 are first created from the old tile sizes. They are then overwritten with
         // the grid's row count, which is stored to GameText before the slots read it back. Both
         // sizes come from the same row count.
         GameText.tileWidth = (byte)((GridView)screen.getWidget(73007)).getRowCount();
         GameText.tileHeight = (byte)((GridView)screen.getWidget(73007)).getRowCount();
         screen.getSlot(3).setInt(GameText.tileWidth);
         screen.getSlot(6).setInt(GameText.tileHeight);
         break;
      case 74:
         this.orderItems = new Vector();
         screen.setSlot(0, new IntValue(0));
         screen.setSlot(1, new IntValue(0));
         screen.setSlot(2, new IntValue(0));
         screen.setSlot(3, new IntValue(-1));
         screen.setSlot(4, new IdHolder(0L));
         screen.setSlot(5, new IntValue(0));
         screen.setSlot(6, new ByteValue((byte)0));
         this.cachedTitle = null;
         break;
      case 75:
         screen.setSlot(0, new IntValue(0));
         screen.setSlot(1, new IntValue(0));
         screen.setSlot(2, new IntValue(0));
         screen.setSlot(3, new IntValue(0));
         screen.setSlot(4, new IntValue(0));
         break;
      case 76:
         this.owner.tabs = new Vector();
         break;
      case 78:
         // Slot 0 is the top-up method, slots 1 to 3 are the summary texts read by refreshSummary,
         // and slot 4 is the amount index.
         screen.setSlot(0, new ByteValue((byte)0));
         screen.setSlot(1, new StringValue(""));
         screen.setSlot(2, new StringValue(""));
         screen.setSlot(3, new StringValue(""));
         screen.setSlot(4, new IntValue(0));
         break;
      case 79:
         screen.setSlot(0, new ByteValue((byte)((GridView)screen.getWidget(79003)).getRowCount()));
         screen.setSlot(1, new ShortValue((short)1));
         screen.setSlot(2, new ShortValue((short)1));
         this.rowItems = new Vector(5);
         break;
      case 92:
         screen.setSlot(0, new ByteValue((byte)0));
         break;
      case 96:
         screen.setSlot(0, new IntValue(0));
         break;
      case 103:
         screen.setSlot(0, new BoolValue(false));
         screen.setSlot(1, new ByteValue((byte)0));
         screen.setSlot(2, new ByteValue((byte)0));
         screen.setSlot(3, new IntValue(0));
         screen.setSlot(4, new IntValue(0));
         screen.setSlot(5, new IntValue(0));
         screen.setSlot(6, new IntValue(0));
         screen.setSlot(7, new IntValue(0));
         screen.setSlot(8, new ByteValue((byte)0));
         screen.setSlot(9, new ShortValue((short)0));
         screen.setSlot(10, new IntValue(0));
         screen.setSlot(11, new StringValue(""));
         break;
      case 104:
         this.listEntries = new Vector();
         screen.setSlot(0, new ByteValue((byte)0));
         screen.setSlot(1, new ByteValue((byte)0));
         break;
      case 105:
         this.cardOptions = new Vector();
         screen.setSlot(0, new BoolValue(false));
         screen.setSlot(1, new BoolValue(false));
         screen.setSlot(2, new IntValue(0));
         break;
      case 106:
      default:
         break;
      case 109:
         screen.setSlot(0, new ByteValue((byte)0));
         screen.setSlot(1, new IntValue(UiUtil.randomInt(50)));
         screen.setSlot(2, new IntValue(UiUtil.randomInt(111)));
         screen.setSlot(3, new IntValue(UiUtil.randomInt(222)));
         screen.setSlot(4, new IntValue(UiUtil.randomInt(50)));
         screen.setSlot(5, new IntValue(UiUtil.randomInt(50) + 50));
         screen.setSlot(6, new IntValue(UiUtil.randomInt(100) + 100));
         screen.setSlot(7, new IntValue(0));
         screen.setSlot(8, new IntValue(0));
         screen.setSlot(9, new IntValue(0));
         break;
      case 113:
         screen.setSlot(0, new ShortValue((short)0));
         screen.setSlot(1, new IdHolder(0L));
         screen.setSlot(2, new ByteValue((byte)1));
         screen.setSlot(3, new ByteValue((byte)0));
      }

   }

   // Drops the data held for the screen with the given id once it is closed.
   public final void releaseScreen(int screenId) {
      switch(screenId) {
      case 20:
         this.owner.buffer = null;
         this.owner.slots = null;
         DataReader.getInstance();
         // Closing this screen sends request 1056 with the current map id. GameState.map must
         // still be set at that point.
         DataReader.request(1056, new ByteValue((byte)4), new IntValue(GameState.map.getId()));
         break;
      case 48:
         PetMenu.getInstance().petList = null;
         break;
      case 53:
         this.details = null;
         this.footerItems = null;
         break;
      case 54:
         this.buttons = null;
         this.messages = null;
         this.pendingItems = null;
         this.cacheNames = null;
         // The dialog box is shared, so screens 54 and 98 both clear the same linked target.
         this.dialogBox.linkedTargetId = null;
         break;
      case 55:
         this.currentEntry = null;
         this.entryItems = null;
         this.entryDetails = null;
         this.entryExtras = null;
         break;
      case 59:
         PetMenu.getInstance().candidates = null;
         PetMenu.getInstance().setMonster((Monster)null);
         PetMenu.getInstance().skills = null;
         break;
      case 60:
         this.pageEntries = null;
         this.pageItems = null;
         break;
      case 64:
         this.buttonRows = null;
         break;
      case 65:
         this.choiceItems = null;
         break;
      case 73:
         this.actions = null;
         this.actionTargets = null;
         this.actionValues = null;
         break;
      case 74:
         this.orderValues = null;
         this.orderItems = null;
         this.cachedTitle = null;
         break;
      case 75:
         this.entries = null;
         break;
      case 76:
         this.owner.tabs = null;
         break;
      case 77:
      default:
         break;
      case 78:
         // Clearing the static caches makes the next visit to method 5 send request 1511 again.
         cachedItems = null;
         amountOptions = null;
         break;
      case 79:
         this.rowItems = null;
         break;
      case 82:
         this.listItems = null;
         this.pendingItems = null;
         this.owner.unitList = null;
         break;
      case 91:
         this.slotValues = null;
         break;
      case 92:
         this.extraCache = null;
         break;
      case 96:
         this.frameItems = null;
         this.frames = null;
         break;
      case 98:
         this.dialogBox.linkedTargetId = null;
         break;
      case 103:
         this.text = null;
         this.history = null;
         this.history2 = null;
         this.backdrop = null;
         this.widths = null;
         this.rowHeights = null;
         // cachedItems is static and also used by the top-up screen, so closing screen 103 forces
         // that list to be fetched again.
         cachedItems = null;
         cachedSlots = null;
         cachedAltSlots = null;
         break;
      case 104:
         this.listEntries = null;
         this.listNames = null;
         break;
      case 105:
         this.cardOptions = null;
         this.codes = null;
         this.columnWidths = null;
      }

   }
}
