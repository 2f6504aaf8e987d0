package work.main;

import static app.ui.UiUtil.appendLong;
import static app.ui.UiUtil.appendString;

import app.pathfinding.AStarSearch;
import app.pathfinding.NodeList;
import app.pathfinding.PathNode;
import app.ui.BoolValue;
import app.ui.ByteValue;
import app.ui.CacheManager;
import app.ui.Config;
import app.ui.IdHolder;
import app.ui.IntValue;
import app.ui.LabelValue;
import app.ui.PacketWriter;
import app.ui.Reader;
import app.ui.ShortValue;
import app.ui.StringValue;
import app.ui.UiUtil;
import app.ui.Value;

import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import work.constants.GameText;
import work.constants.Listener;
import work.constants.Sprite;
import work.entity.Boss;
import work.entity.GameState;
import work.entity.Monster;
import work.entity.PhoneRecord;
import work.entity.Piece;
import work.entity.TileMap;
import work.entity.TiledScroller;
import work.entity.Tower;
import work.entity.Unit;
import work.form.TextInputForm;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.NumberLabel;
import work.widget.ScreenStack;
import work.widget.ScrollList;
import work.widget.ScrollList2;
import work.widget.TextField2;
import work.widget.Widget;

/**
 * Holds the rows behind several status screens and fills their widgets from them. One shared
 * instance comes from getInstance.
 */
public final class StatusPanel {
    private static StatusPanel instance;
    private String[] fieldNames;
    private String[] choiceNames;
    public byte[] data;
    public int dataCount;
    private String titleText;
    private String password;
    public static String[] labels2;
    public app.ui.Value[] entries3;
    private Vector entries2;
    private work.entity.Piece cursorSprite;
    public Vector formats = null;
    public int selectedIndex = -1;
    private int activeSlot2 = -1;
    public Vector historyList;
    public Vector indexList;
    public Vector entries4;
    public Vector bagItems;
    private boolean needsRefresh;
    public Vector entries5;
    public Vector rowList;
    public byte mode2;
    private int scrollOffset2;
    private int itemId;
    public Vector pending = new Vector();
    public Vector queue2 = new Vector();
    public Vector entries6 = new Vector();
    public Vector slots2;
    public Vector challenges = new Vector();
    public Vector unitList = new Vector();
    public boolean active;
    public int count2;
    public int mode3;
    public int level = 1;
    private work.entity.PhoneRecord cachedInfo = null;
    private long[] cooldownTimes = new long[2];
    private app.ui.Value[] bufferArray;
    private int pendingKind;
    public app.ui.Value[] cards;
    public Vector actions;
    public Vector buffer;
    public int action;
    public work.entity.Monster currentItem;
    private work.entity.PhoneRecord currentConfig;
    public Vector entries;
    public Vector buttons = null;
    /**
     * Computed once when the instance is built. With a scale of 64 it equals unitSize.
     */
    private int unitSpan = work.entity.Layout.unitSize * work.entity.Layout.getInstance().scale / 64;
    public Vector queue;
    public Vector arrowHeads;
    public Vector highlights;
    private static app.ui.Value[] cache2 = null;
    private Vector blockList = null;
    public static Vector sharedList = null;
    private int columnCount = 1;
    public Vector buttons2;
    public long lastUpdate;
    private long lastTick;
    public Vector pageList;
    public Vector optionRows;
    public Vector markers = new Vector();
    public app.ui.Value[] currentSlot;
    public Vector tabs = new Vector(5);
    public Vector itemRows = new Vector();
    public Vector skillRows = new Vector();
    private app.ui.Value[] detailValues;
    public app.ui.Value[] summaryValues;
    public app.ui.Value[] extraValues;
    public Vector rewardRows;
    public Vector taskRows;
    public app.ui.Value[] headerValues;
    public Vector logRows;
    public Vector friendRows;
    public GameController dialog;
    public PageBar pageBar;
    public Vector titleRows;
    public Vector requirementRows;
    public Vector mappings;
    public Vector detailRows;
    public int turnCount = 0;
    public int retryCount = 0;
    public boolean listDirty;
    public Vector memberRows;
    public static boolean showHints = true;
    public int[] slotIds;
    public int[] slotCounts;
    public int[] slotPrices;
    public byte[] slotTypes;
    public int[] slotLevels;
    public String[] labelTexts;
    private int labelPage = 0;
    public static short[] iconIds;
    public static byte[] iconTypes;
    public static byte viewMode = 0;
    private Vector sendQueue;
    private Vector recvQueue;
    private Vector historyRows;
    private Vector noteRows;
    public Vector notesList;
    private Vector eventRows;
    private Vector shopRows;
    private Vector stockRows;
    private Vector orderRows;
    public String cityName;
    public int moveCount;
    public short[] baseStats;
    public short[] bonusStats;
    public short[] totalStats;
    public byte menuType;
    private byte listKind;
    private Vector ownedItems;
    public int[] altCodes;
    public byte[] flags;
    public String[] itemNames;
    public int[] codes;
    public byte[] flagMap;
    public int[] counts;
    public int[] modeATargets;
    private Vector pendingItems;
    public Vector messages;
    public String[] labels;
    public int[] levels;
    public int[] extraCodes;
    public String[] extraNames;
    public int[] counts2;
    public Vector pendingTasks;
    public byte mode;
    public int cursor;
    // Screen 121's 4-column grid (rememberCursor) snaps back here: the first row's 选择 at first.
    private int savedCursor = 2;
    private int rotateIndex;
    private int nearbyCount;
    private int lastX = 0;
    private int lastY = 0;
    private Vector nearbyTargets;
    int activeSlot;
    private byte[] slotCodes = new byte[]{9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 7, 8, 0};
    public short[] startValues;
    public short[] endValues;
    public Vector recordList;
    private boolean firstRun = true;

    public static StatusPanel getInstance() {
        // Created on the first call; every later call returns the same instance.
        if (instance == null) {
            instance = new StatusPanel();
            // The collaborators are fetched only once instance is stored, so a singleton that asks
            // for this panel while it is being built gets this one and not a second copy.
            instance.controller = PetMenuScreen.getInstance();
            instance.chooser = MenuScreen.getInstance();
            instance.menuScreen = instance.chooser;
            instance.inputState = GameController.getInstance();
            instance.menu = instance.inputState;
        }
        return instance;
    }

    // Reads the kind selector of the given screen and maps its text to a kind bit (1, 2, 4 or 8).
    public static byte getSlotKind(work.widget.GameScreen gameScreen) {
          String string = work.constants.GameText.words[106];
          int n = 0;
          // The thousands part of the screen id picks the widget that holds the selector, so
          // screen 5012 reads widget 5020. Any other screen keeps the default text, which maps to
          // kind 1.
          int n2 = gameScreen.getCode() / 1000;
          switch (n2) {
            case 4: {
                 n = 4015;
                  break;
            }
            case 5: {
                 n = 5020;
                  break;
            }
              case 7: {
                  n = 7029;
                  break;
              }
              case 19: {
                  n = 19007;
                  break;
              }
              case 20: {
                  n = 20030;
                  break;
              }
              case 93: {
                  n = 93006;
                  break;
              }
         }
         if (n != 0) {
             work.widget.Widget widget = gameScreen.getWidget(n);
               string = ((work.widget.ScrollList2)widget).getSelectedItem();
          }
         int n3 = 1;
          // Null, empty or unrecognised text also gives kind 1.
          if (string != null && !string.equals("")) {
              if (string.equals(work.constants.GameText.words[106])) {
                  n3 = 1;
              } else if (string.equals(work.constants.GameText.words[48])) {
                  n3 = 2;
              } else if (string.equals(work.constants.GameText.words[80])) {
                  n3 = 4;
              } else if (string.equals("\u4e34\u65f6")) {
                  n3 = 8;
              }
          }
         return (byte)n3;
     }

    /**
     * Index bands are 0-79 for kind 1, 80-139 for kind 2, 140-199 for kind 4 and 200-229 for kind
     * 8. Negative indexes and indexes above 229 also fall back to kind 1, while isInKindRange
     * reports false for them.
     */
    public static byte getKindForIndex(int n) {
        int n2 = 1;
        if (n >= 0 && n <= 79) {
            n2 = 1;
        } else if (n >= 80 && n <= 139) {
            n2 = 2;
        } else if (n >= 140 && n <= 199) {
            n2 = 4;
        } else if (n >= 200 && n <= 229) {
            n2 = 8;
        }
        return (byte)n2;
    }

    /**
     * Base size per kind before the player's extra digit is added. Unknown kinds count as 1.
     */
    private static int getKindWidth(byte by) {
        switch (by) {
            case 4: {
                return 5;
            }
            case 1: {
                return 3;
            }
            case 2: {
                return 1;
            }
            case 8: {
                return 1;
            }
        }
        return 1;
    }

    // The player's attribute 9 holds one extra-size digit per kind (hundreds, tens, ones).
    private static int computeSlotSize(int n) {
        int n2 = 1;
        // Example: an attribute value of 123 gives kind 1 a size of 1 + 3 = 4, kind 2 a size of 2
        // + 1 = 3, kind 4 a size of 3 + 5 = 8, and kind 8 always 0 + 1 = 1. The hundreds digit is
        // not reduced modulo 10, so 1234 gives kind 1 a size of 12 + 3.
        int n3 = ((app.ui.ShortValue)GameState.player.attributes.elementAt(9)).value;
        switch (n) {
            case 4: {
                n2 = n3 % 10;
                break;
            }
            case 1: {
                n2 = n3 / 100;
                break;
            }
            case 2: {
                n2 = n3 / 10 % 10;
                break;
            }
            case 8: {
                n2 = 0;
                break;
            }
        }
        return n2 + StatusPanel.getKindWidth((byte)n);
    }

    public static int getSlotSpan(int by) {
        // Nine units per size step, so a size of 4 spans 36.
        return StatusPanel.computeSlotSize(by) * 9;
    }

    /**
     * Uses the same bands as getKindForIndex. A kind other than 1, 2, 4 or 8 matches no index.
     */
    public static boolean isInKindRange(int n, int n2) {
        switch (n2) {
            case 4: {
                if (n < 140 || n > 199) break;
                return true;
            }
            case 1: {
                if (n < 0 || n > 79) break;
                return true;
            }
            case 2: {
                if (n < 80 || n > 139) break;
                return true;
            }
            case 8: {
                if (n < 200 || n > 229) break;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first index of each band from getKindForIndex. An unknown kind returns 0, the
     * same as kind 1.
     */
    public static int getKindBaseIndex(int n) {
        switch (n) {
            case 4: {
                return 140;
            }
            case 1: {
                return 0;
            }
            case 2: {
                return 80;
            }
            case 8: {
                return 200;
            }
        }
        return 0;
    }

    public final void fillIconList(work.widget.GameScreen gameScreen) {
        if (gameScreen == null) {
            return;
        }
        gameScreen.setTitle(work.constants.GameText.moduleLabels[52], work.constants.GameText.actionLabels[3], work.constants.GameText.actionLabels[1]);
        app.ui.Value[] valueArray = (app.ui.Value[])this.mappings.elementAt(0);
        // Element 1 of the first mapping row is the entry count, and the entries follow at
        // positions 1 to n. With a count of 0 the grid's cell count is left as it was.
        int n = valueArray[1].intValue();
         work.widget.GridView gridView = (work.widget.GridView)gameScreen.getWidget(47003);
         if (n != 0) {
             // Each entry takes two cells: the image at 2i and the text at 2i + 1.
             gridView.setTotalWidth(n << 1);
             gameScreen.setCurrentId(47003);
         }
         for (int i = 0; i < n; i++) {
             app.ui.Value[] valueArray2 = (app.ui.Value[])this.mappings.elementAt(i + 1);
             work.widget.ScrollList scrollList = new work.widget.ScrollList(gridView.getColumnWidth(1) - 6, 45, 3, 0, 0);
             // Walks the fields from last to first and never shows element 0. Fields 1 to 3 get a
             // label and higher fields are shown without one. Element 4 is also used as the image
             // id below.
             for (int j = valueArray2.length - 1; j > 0; j--) {
                 String string = "";
                 switch (j) {
                     case 1: {
                         string = new StringBuffer().append("*9").append(work.constants.GameText.attributeLabels[2]).append("*0").toString();
                         break;
                     }
                     case 2: {
                         string = new StringBuffer().append("*9").append(work.constants.GameText.texts[7].substring(4, 7)).append("*0").toString();
                         break;
                     }
                     case 3: {
                         string = new StringBuffer().append("*9").append(work.constants.GameText.attributeLabels[0]).append("*0").toString();
                         break;
                     }
                 }
                 scrollList.addItem(new StringBuffer().append(string).append(valueArray2[j].toString()).toString(), false);
             }
             scrollList.setSize(0, scrollList.getTotalHeight());
             gridView.setCell(scrollList, 1 + (i << 1));
             // Row height is the text height plus 10, and the image is made 8 taller than the
             // text.
             gridView.setRowHeight(i, scrollList.getTotalHeight() + 10);
             work.widget.LabelItem imageView = new work.widget.LabelItem("", 45, scrollList.getTotalHeight() + 8, 0, 0);
             imageView.setStyle(4, true);
             imageView.setItemCode(valueArray2[4].intValue(), 0, 0);
             gridView.setCell(imageView, 0 + (i << 1));
         }
         gameScreen.contentHeight = gridView.posY + gridView.height;
     }

    public final void fillRequirementList(work.widget.GameScreen gameScreen) {
        if (gameScreen == null) {
            return;
        }
        int n2 = 0;
        int n3 = 0;
        app.ui.Value[] valueArray = (app.ui.Value[])this.requirementRows.elementAt(0);
         work.widget.ScrollList scrollList = (work.widget.ScrollList)gameScreen.getWidget(131001);
         // Even steps add headings words[71] to words[74] and odd steps add header values 0 to 2,
         // interleaved as heading, value, heading, value, heading, value, heading.
         for (int i = 0; i < 7; i++) {
             if (i % 2 == 0) {
                 String mes = "*9" + work.constants.GameText.words[n2 + 71];
                  scrollList.addItem(mes, false);
                  ++n2;
              }
             if (i % 2 != 1) continue;
             String line = new StringBuffer().append("*0    ").append(valueArray[n3].toString()).toString();
             scrollList.addItem(line, false);
             ++n3;
         }
         // Header element 4 is the value compared against each row's element 2. Element 5 is the
         // number of rows that follow the header.
         int n5 = valueArray[4].intValue();
         int n6 = valueArray[5].intValue();
         byte by = GameState.player.getAttrByte(5);
         work.widget.ScrollList scrollList2 = (work.widget.ScrollList)gameScreen.getWidget(131002);
         int n7 = 0;
         int n8 = 0;
         for (int i2 = 0; i2 < n6; i2++) {
             valueArray = (app.ui.Value[])this.requirementRows.elementAt(i2 + 1);
             // The stored rows are overwritten in place with their display strings, so the numbers
             // in elements 1 and 2 are read just before each is replaced.
             for (int i3 = 0; i3 < valueArray.length; i3++) {
                 switch (i3) {
                     case 0: {
                         valueArray[i3] = new StringValue(new StringBuffer().append(work.constants.GameText.phrases[146]).append(valueArray[i3].toString()).append(work.constants.GameText.phrases[147]).toString());
                         break;
                     }
                     case 1: {
                         // Element 1 is met when it does not exceed player stat 5. Element 2 is
                         // met only when the header value is strictly greater.
                         if (valueArray[1].intValue() <= by) {
                             n8 = 1;
                             valueArray[i3] = new StringValue(new StringBuffer().append(work.constants.GameText.phrases[148]).append(work.constants.GameText.phrases[149]).append(valueArray[1].toString()).append(work.constants.GameText.phrases[150]).toString());
                             break;
                         }
                         n8 = 0;
                         valueArray[i3] = new StringValue(new StringBuffer().append(work.constants.GameText.phrases[148]).append(work.constants.GameText.phrases[152]).append(valueArray[1].toString()).append(work.constants.GameText.phrases[150]).toString());
                         break;
                     }
                     case 2: {
                         if (n5 > valueArray[2].intValue()) {
                             n7 = 1;
                             valueArray[i3] = new StringValue(new StringBuffer().append(work.constants.GameText.phrases[151]).append(work.constants.GameText.phrases[149]).append(valueArray[i3].toString()).toString());
                             break;
                         }
                         n7 = 0;
                         valueArray[i3] = new StringValue(new StringBuffer().append(work.constants.GameText.phrases[151]).append(work.constants.GameText.phrases[152]).append(valueArray[i3].toString()).toString());
                         break;
                     }
                 }
                 if (i3 < valueArray.length - 1) {
                     String line = valueArray[i3].toString();
                     scrollList2.addItem(line, false);
                     continue;
                 }
                 if (i3 != valueArray.length - 1) continue;
                 // The last element is split on "_" into lines. These get the "*3" prefix only
                 // when both checks of this row passed, otherwise "*2".
                 String[] stringArray = app.ui.UiUtil.splitString(valueArray[i3].toString(), "_");
                 for (int i4 = 0; i4 < stringArray.length; i4++) {
                     if (n8 != 0 && n7 != 0) {
                         String line = new StringBuffer().append("*3").append(stringArray[i4]).toString();
                         scrollList2.addItem(line, false);
                         continue;
                     }
                     String line = new StringBuffer().append("*2").append(stringArray[i4]).toString();
                     scrollList2.addItem(line, false);
                 }
             }
         }
         scrollList.setSize(0, scrollList.getTotalHeight());
         scrollList2.setSize(0, scrollList2.getTotalHeight());
         // The second list is placed directly below the first, after both are sized to their
         // content.
         scrollList2.setPosition(0, scrollList.posY + scrollList.height);
         gameScreen.contentHeight = scrollList2.posY + scrollList2.height;
     }

    public final void fillDetailPanel(work.widget.GameScreen gameScreen) {
        if (gameScreen == null) {
            return;
        }
        app.ui.Value[] valueArray = (app.ui.Value[])this.detailRows.elementAt(0);
        // The left soft key (or FIRE) signs it with a pet (PetMenu.route).
        gameScreen.setTitle(work.constants.GameText.words[67], work.constants.GameText.words[101], work.constants.GameText.words[1]);
        // The two grids alternate label and value cells: even cells use colors[9] and odd cells
        // colors[0]. Elements 6, 5 and 7 supply the values, and the last value cell is empty.
        int[] nArray = new int[]{valueArray[5].intValue(), valueArray[7].intValue()};
        String[] stringArray = new String[]{work.constants.GameText.attributeLabels[0], valueArray[6].toString(), work.constants.GameText.attributeLabels[2], new Integer(nArray[0]).toString()};
        String[] stringArray2 = new String[]{work.constants.GameText.words[68], new Integer(nArray[1]).toString(), work.constants.GameText.words[69], ""};
         ((work.widget.LabelItem)gameScreen.getWidget(130001)).setText(valueArray[2].toString());
        int n2 = valueArray[3].intValue();
         // A zero in element 3 clears the image. Otherwise element 4 is the image id.
         if (n2 != 0) {
             ((work.widget.LabelItem)gameScreen.getWidget(130003)).setItemCode(valueArray[4].intValue(), 0, 0);
         } else {
             ((work.widget.LabelItem)gameScreen.getWidget(130003)).clearSprite();
         }
        for (int i = 0; i < 4; i++) {
            int n3;
            if (i % 2 == 0) {
                n3 = work.constants.GameText.colors[9];
            } else {
                n3 = work.constants.GameText.colors[0];
            }
             this.setLabel((work.widget.GridView)gameScreen.getWidget(130004), stringArray[i], i, n3);
             this.setLabel((work.widget.GridView)gameScreen.getWidget(130005), stringArray2[i], i, n3);
         }
         work.widget.ScrollList scrollList = (work.widget.ScrollList)gameScreen.getWidget(130006);
         // Cleared first so a refill does not append to the earlier description.
         scrollList.clear();
         String[] stringArray3 = app.ui.UiUtil.splitString(valueArray[8].toString().trim(), "_");
        for (int i = 0; i < stringArray3.length; i++) {
            String line = new StringBuffer().append("*3").append(stringArray3[i]).toString();
             scrollList.addItem(line, false);
         }
         scrollList.setSize(0, scrollList.getTotalHeight());
         gameScreen.contentHeight = scrollList.posY + scrollList.height;
     }

    public final void fillTitlePage(work.widget.GameScreen gameScreen) {
          if (gameScreen == null) {
              return;
          }
         // retryCount is the zero-based page index used for the row offset below. Both values are
         // passed one higher.
         pageBar.setPages(retryCount + 1, this.turnCount + 1);
         work.widget.GridView gridView = (work.widget.GridView)gameScreen.getWidget(129002);
         gridView.clearCells();
         gridView.resetCursor();
         if (titleRows != null && titleRows.size() != 0) {
             gameScreen.setCurrentId(129002);
             int n2 = titleRows.size();
             // six titles per page
             int n3 = retryCount * 6;
             // At most six rows are filled. With 14 titles and page index 2, the offset is 12 and
             // only 2 rows are filled.
             int n4 = n2 - n3 < 6 ? n2 - n3 : 6;
             int n5 = gridView.getColumnCount();
             gridView.setTotalWidth(n5 * n4);
             for (int i = 0; i < n4; i++) {
                StringBuffer stringBuffer = app.ui.UiUtil.append((StringBuffer) null, "\u300a");
                 app.ui.Value[] valueArray = (app.ui.Value[])this.titleRows.elementAt(n3 + i);
                 app.ui.UiUtil.append(stringBuffer, valueArray[1].toString());
                 app.ui.UiUtil.append(stringBuffer, "\u300b");
                 Object object = new work.widget.LabelItem(stringBuffer.toString(), work.constants.GameText.colorPalette[9], 0);
                 gridView.setCell((work.widget.Widget)object, i * n5);
                 if (valueArray[3].intValue() == 1) {
                     object = new work.widget.LabelItem(valueArray[2].toString(), work.constants.GameText.colorPalette[9], 0);
                 } else {
                     object = new work.widget.LabelItem(work.constants.GameText.actionLabels[99], work.constants.GameText.colorPalette[2], 0);
                 }
                   gridView.setCell((work.widget.Widget)object, i * n5 + 1);
              }
          }
          // Content height ends 10 above the grid's bottom. It is set even when there are no
          // titles.
          gameScreen.contentHeight = gridView.posY + gridView.height - 10;
     }

    public final void onDialogChoice(work.widget.GameScreen gameScreen) {
         GameController.getInstance();
         String n = GameController.popText(10);
         if (n.equals(work.constants.GameText.texts[402])) {
             this.setupStage((byte) 1, gameScreen);
             return;
         } else {
             if (n.equals(work.constants.GameText.texts[621])) {
                 work.widget.ScreenStack stack = work.widget.ScreenStack.getInstance();
                 String string = work.constants.GameText.texts[428];
                 work.widget.ScreenStack.getInstance();
                 int n3 = work.widget.ScreenStack.toKey(10) + 3;
                 work.widget.ScreenStack.getInstance();
                 stack.showMenu(string, "", n3, work.widget.ScreenStack.toKey(10) + 101, false, gameScreen, null);
                 return;
             } else {
                 int n4;
                 if (n.equals(work.constants.GameText.texts[622])) {
                     // The grid's selected index addresses PetMenuScreen's slotsF directly, so both
                     // must list rows in the same order.
                     n4 = ((work.widget.GridView)gameScreen.getWidget(10024)).getCursor();
                     Network.getInstance();
                     Network.send(1081, new IntValue(((app.ui.Value[])PetMenuScreen.getInstance().slotsF.elementAt(n4))[0].intValue()));
                     // After request 1081 the screen waits for the reply.
                     Display.setWaiting(true, false);
                     return;
                 } else {
                     // Only the first nine option names are checked. If none matches, dataCount
                     // keeps its previous value and the account choice is still submitted.
                     for (int n2 = 0; n2 < 9; n2++) {
                         if (!n.equals(controller.menuLabels[n2])) {
                             continue;
                         } else {
                             dataCount = n2;
                             break;
                         }
                     }
                     sendServerSelect(gameScreen);
                     GameController.getInstance().primaryHandler.start();
                     return;
                 }
             }
         }
     }

    /**
     * Result toKey(10) + 3, the confirmed "删除人物" (messages[428]): the role under the cursor of
     * grid 10024 goes to the server as 1081 [i roleId, b 1] (entering sends the id alone, leaving
     * the game adds b 2); its answer 1081 [i roleId] empties the slot (PacketDispatcher.deleteRole).
     */
    private static void deleteSelectedRole(work.widget.GameScreen gameScreen) {
        int slot = ((work.widget.GridView) gameScreen.getWidget(10024)).getCursor() % 3;
        Network.send(1081, new IntValue(((app.ui.Value[]) PetMenuScreen.getInstance().slotsF.elementAt(slot))[0].intValue()), new ByteValue((byte) 1));
        Display.setWaiting(true, false);
    }

    public final void onTitleAction(work.widget.GameScreen gameScreen) {
         GameController.getInstance();
         String n = GameController.popText(10);
         if (n.equals(work.constants.GameText.words[101])) {
             Network.getInstance();
             // Request 1525 carries an action byte, 3 or 1 depending on the choice, and the id of
             // the selected title. Any other choice sends nothing.
             Network.send(1525, new ByteValue((byte) 3), new IntValue(this.getSelectedTitleId(gameScreen)));
             return;
         } else if (n.equals(work.constants.GameText.words[102])) {
             Network.getInstance();
             Network.send(1525, new ByteValue((byte) 1), new IntValue(this.getSelectedTitleId(gameScreen)));
             return;
         } else {
             return;
         }
     }

    public final void showTitleMenu(work.widget.GameScreen gameScreen) {
         // Each title row has two cells, so the cell index is halved. fillTitlePage places cells
         // by getColumnCount, so the two agree only while the grid has two columns.
         int n2 = ((work.widget.GridView)gameScreen.getWidget(129002)).getCursor() / 2;
         byte[] byArray = new byte[this.titleRows.size()];
         for (int i = 0; i < byArray.length; i++) {
             byArray[i] = (byte)((app.ui.Value[])this.titleRows.elementAt(i))[3].intValue();
         }
         String[] stringArray = new String[]{};
         // Status 1 offers two menu entries and status 0 offers one. Any other status opens an
         // empty menu.
         if (byArray[n2 + retryCount * 6] == 1) {
             stringArray = new String[]{work.constants.GameText.phrases[161], work.constants.GameText.phrases[162]};
         } else if (byArray[n2 + retryCount * 6] == 0) {
             stringArray = new String[]{work.constants.GameText.phrases[162]};
         }
         GameController.getInstance();
         GameController.showListDialog(-1, -1, 1, 72, 0, stringArray, 67108864, gameScreen);
     }

    private int getSelectedTitleId(work.widget.GameScreen gameScreen) {
         int[] nArray = new int[this.titleRows.size()];
         for (int i = 0; i < nArray.length; i++) {
             nArray[i] = ((app.ui.Value[])this.titleRows.elementAt(i))[0].intValue();
         }
         // The result is the page offset plus the row. For example, page 1 with cell 5 selected
         // gives title index 6 + 2 = 8.
         int n = retryCount * 6;
         int n2 = ((work.widget.GridView)gameScreen.getWidget(129002)).getCursor();
         return nArray[n + n2 / 2];
     }

    public final void fillMemberList(work.widget.GameScreen gameScreen) {
        if (gameScreen == null) {
            return;
        }
        app.ui.Value[] valueArray = (app.ui.Value[])this.memberRows.elementAt(0);
        // Element 2 of the header row is the member count. Each member row then holds name, level
        // and type in elements 0 to 2.
        int n = valueArray[2].intValue();
        String[] stringArray = new String[n];
        short[] sArray = new short[n];
        short[] sArray2 = new short[n];
         work.widget.Widget scrollList = (work.widget.ScrollList)gameScreen.getWidget(128003);
         work.widget.GridView gridView = (work.widget.GridView)gameScreen.getWidget(128002);
         // One extra row of cells holds the headers.
         gridView.setTotalWidth((n + 1) * 3);
         // The list, the two widgets below it and the outer height are all placed from the grid's
         // height as it stands before its cells are filled.
         scrollList.posY = (short)(gridView.posY + gridView.height);
         work.widget.Widget widget = gameScreen.getWidget(128005);
         widget.posY = gameScreen.getWidget(128004).posY = (short)(scrollList.posY + scrollList.height);
         ((work.widget.ScrollList2)gameScreen.getWidget(128001)).height = scrollList.posY + scrollList.height + 40;
         for (int i = 0; i < n; i++) {
             valueArray = (app.ui.Value[])this.memberRows.elementAt(i + 1);
             stringArray[i] = valueArray[0].toString();
             sArray[i] = (short)valueArray[1].intValue();
             sArray2[i] = (short)valueArray[2].intValue();
         }
         String[] stringArray2 = new String[sArray2.length];
         for (int i = 0; i < sArray2.length; i++) {
             // Types are offset by 3 into typeNames, so a type must be at least -3.
             stringArray2[i] = work.constants.GameText.factionNames[sArray2[i] + 3];
         }
         int n4 = gridView.getCellCount();
         int n5 = 0;
         int n6 = 0;
         int n7 = 0;
         int n8 = 0;
         // three columns: name, level, type; the first row holds the headers
         for (int i = 0; i < n4; i++) {
             work.widget.LabelItem cell;
             // Each column has its own counter. A counter value of 0 draws the header, and value k
             // draws member k - 1.
             switch (n5 % 3) {
                 case 0: {
                     if (n6 == 0) {
                         cell = new work.widget.LabelItem(work.constants.GameText.moduleLabels[154], work.constants.GameText.colorPalette[9], 0);
                     } else {
                         cell = new work.widget.LabelItem(stringArray[n6 - 1], work.constants.GameText.colorPalette[9], 0);
                     }
                     gridView.setCell(cell, n5);
                     ++n6;
                     break;
                 }
                 case 1: {
                     if (n8 == 0) {
                         cell = new work.widget.LabelItem(work.constants.GameText.moduleLabels[155], work.constants.GameText.colorPalette[9], 0);
                     } else {
                         cell = new work.widget.LabelItem(new StringBuffer().append("LV:").append(new Integer(sArray[n8 - 1]).toString()).toString(), work.constants.GameText.colorPalette[9], 0);
                     }
                     gridView.setCell(cell, n5);
                     ++n8;
                     break;
                 }
                 case 2: {
                     if (n7 == 0) {
                         cell = new work.widget.LabelItem(work.constants.GameText.moduleLabels[156], work.constants.GameText.colorPalette[9], 0);
                     } else {
                         cell = new work.widget.LabelItem(stringArray2[n7 - 1], work.constants.GameText.colorPalette[9], 0);
                     }
                     gridView.setCell(cell, n5);
                     ++n7;
                     break;
                 }
             }
             ++n5;
         }
     }

    /**
     * The answer to the challenge on screen 128: 1157 with 3 (yes) or 4 (no) and the challenge's
     * first two fields, as handleTeamData refuses it when the duel switch is off.
     */
    public final void answerChallenge(boolean accept) {
        app.ui.Value[] challenge = (app.ui.Value[])this.memberRows.elementAt(0);
        ScreenStack.getInstance().dismissScreen(128);
        Network.getInstance();
        Network.send(1157, new ByteValue((byte)(accept ? 3 : 4)), new IntValue(challenge[0].getInt()), new IntValue(challenge[1].getInt()));
    }

    // Pages the label list four entries at a time on the left and right keys.
    public final void onPageKey(work.widget.GameScreen n, int n2) {
        if (n2 == work.constants.GameText.keys[2] && this.pageIndex > 0) {
            // Changing the page resets the selection to cell 1 before the list is rebuilt.
            --this.pageIndex;
            ((work.widget.GridView)n.getWidget(132004)).setCursor(1);
            this.buildList(n);
        }
        // The last page index is ceil(length / 4) - 1. Ten labels allow pages 0 to 2, and eight
        // labels allow pages 0 and 1.
        if (n2 == work.constants.GameText.keys[3] && (this.pageIndex < this.entryNames.length / 4 && this.entryNames.length % 4 != 0 || this.pageIndex < this.entryNames.length / 4 - 1 && this.entryNames.length % 4 == 0)) {
            ++this.pageIndex;
            ((work.widget.GridView)n.getWidget(132004)).setCursor(1);
            this.buildList(n);
        }
    }

    public byte[] dataBytes;
    public int currentIndex = -1;
    public Vector extraEntries;
    public Vector savedEntries;
    public int[] entryIds;
    public int[] iconCodes;
    /**
     * Second int of each record of list 132, read before entryFlags; the page does not show it.
     */
    public int[] areaY;
    public byte[] entryFlags;
    public int[] entryValues;
    public String[] entryNames;
    public static short[] attrIds;
    public static byte[] attrPercents;
    private int[] barX;
    private int[] barY;
    private Vector groupOneItems;
    private Vector groupTwoItems;
    private Vector groupThreeItems;
    private Vector groupFourItems;
    private Vector groupOneDetails;
    private Vector groupTwoDetails;
    private Vector groupThreeDetails;
    private Vector groupFourDetails;
    public short[] statTotals;
    public short[] firstGroupStats;
    public short[] secondGroupStats;

    public final void handleAction3(GameScreen screen) {
        if (screen != null) {
            int index = ((GridView) screen.getWidget(132004)).getCursor();
            // The first press opens the option list and returns. Once the list is locked, the next
            // press acts on the chosen option.
            if (!screen.getWidget(132007).isLocked() && screen.currentId == 132004) {

                screen.showWidget(132007, true);
                ((ScrollList2) screen.getWidget(132007)).clearItems();

                String[] strings = null;
                // The grid holds three cells per entry, so index / 3 is the entry row. Flag 1 adds
                // a third option, and flag values other than 0 and 1 leave strings null.
                if (this.entryFlags[index / 3] == 1) {
                    strings = new String[] {GameText.actionLabels[2], GameText.attributeLabels[36], GameText.actionLabels[8]};
                    ((ScrollList2) screen.getWidget(132007)).setItemCount(3);
                }

                if (this.entryFlags[index / 3] == 0) {
                    strings = new String[] {GameText.actionLabels[2], GameText.attributeLabels[36]};
                    ((ScrollList2) screen.getWidget(132007)).setItemCount(2);
                }
                ((ScrollList2) screen.getWidget(132007)).setItems(strings);

                screen.getWidget(132007).setStyle(67108864, true);
                return;
            }

            if (screen.getWidget(132007).isLocked()) {
                int i = ((ScrollList2) screen.getWidget(132007)).getSelectedIndex();

                if (i == 1) {
                    ScreenStack stack = ScreenStack.getInstance();
                    String message = GameText.messages[386];
                    ScreenStack.getInstance();
                    int left = ScreenStack.toKey(132) + 2;
                    ScreenStack.getInstance();
                    stack.showMenu(message,
                            "",
                            left,
                            ScreenStack.toKey(132) + 102,
                            false,
                            screen, null);
                }

                if (i == 0) {
                    Network.getInstance();
                    // Ids are addressed by page at buildList's rows per page: four rows, pageIndex 2
                    // and row 1 read entryIds[9].
                    Network.send(1032,
                            new ByteValue((byte) 1),
                            new IntValue(this.entryIds[this.pageIndex * (Screen.height < 300 ? 3 : 4) + index / 3]));
                }

                if (i == 2) {
                    Network.getInstance();
                    Network.send(1503,
                            new ByteValue((byte) 5),
                            new IntValue(this.entryIds[this.pageIndex * (Screen.height < 300 ? 3 : 4) + index / 3]));
                }
            }
        }
    }

    /**
     * Answer to the 终止孵化 confirm of handleAction3 (result toKey(132) + 2): asks the server to
     * stop hatching the egg of the chosen row, addressed as the other two options address it. The
     * 1503 sub 2 reply closes the page.
     */
    public final void stopHatching(GameScreen screen) {
        int index = ((GridView) screen.getWidget(132004)).getCursor();
        Network.getInstance();
        Network.send(1503, new ByteValue((byte) 2), new IntValue(this.entryIds[this.pageIndex * (Screen.height < 300 ? 3 : 4) + index / 3]));
    }

    public final void buildList(GameScreen screen) {
        if (screen != null) {
            // A page holds four rows, or three on screens under 300 pixels tall.
            int i = 4;
            if (Screen.height < 300) {
                i = 3;
            }

            screen.getWidget(132003).color = GameText.colorPalette[9];
            screen.getWidget(132002).color = GameText.colorPalette[9];

            // A full page is 4 rows of 3 cells, which is 12. A shorter last page gets 3 cells per
            // remaining entry.
            if (this.entryNames.length - i * this.pageIndex >= 4) {
                ((GridView) screen.getWidget(132004)).setTotalWidth(12);
            } else {
                ((GridView) screen.getWidget(132004)).setTotalWidth((this.entryNames.length - i * this.pageIndex) * 3);
            }

            // The content ends 30 pixels below the grid.
            screen.contentHeight = 30 + screen.getWidget(132004).posY + ((GridView) screen.getWidget(132004)).height;

            ((LabelItem) screen.getWidget(132001)).setItemCode(this.iconCodes[this.pageIndex * i + ((GridView) screen.getWidget(132004)).getCursor() / 3], 0, 0);
            ((LabelItem) screen.getWidget(132010)).setText(this.entryNames[this.pageIndex * i + ((GridView) screen.getWidget(132004)).getCursor() / 3]);

            int j = 1; int k = 0; int m = 0;
            for (int items = 0; items < ((GridView) screen.getWidget(132004)).getCellCount(); items++) {
                // Cells cycle through number, name and value. The number counts from 1 across
                // pages, so with four rows, pageIndex 1 shows 5 to 8.
                if (items % 3 == 0) {
                    setLabel((GridView) screen.getWidget(132004), new Integer(i * this.pageIndex + j).toString(), items, GameText.colorPalette[9]);
                    j++;
                }

                if (items % 3 == 1) {
                    setLabel((GridView) screen.getWidget(132004), this.entryNames[i * this.pageIndex + k], items, GameText.colorPalette[0]);
                    k++;
                }

                if (items % 3 == 2) {
                    setLabel((GridView) screen.getWidget(132004), new Integer(this.entryValues[i * this.pageIndex + m]).toString(), items, GameText.colorPalette[0]);
                    m++;
                }
            }

            // The page count rounds up by fours: 10 entries give 3 pages and 8 give 2. With no
            // entries, setPage is not called.
            if (this.entryNames.length % 4 != 0) {
                this.chooser.setPageCounter(this.pageIndex + 1, (this.entryNames.length / 4) + 1);
            }
            else if (this.entryNames.length % 4 == 0 && this.entryNames.length != 0) {
                this.chooser.setPageCounter(this.pageIndex + 1, this.entryNames.length / 4);
            }
        }
    }

    public final void layoutItems(GameScreen screen, Network reader) {
        screen.setTitle(GameText.moduleLabels[107], GameText.actionLabels[0], GameText.actionLabels[1]);

        if (screen != null) {
            Vector equipments = new Vector();
            Vector attendants = new Vector();
            Vector items = new Vector();
            GridView equGrid = (GridView) screen.getWidget(83005);
            GridView atteGrid = (GridView) screen.getWidget(83006);
            GridView itemGrid = (GridView) screen.getWidget(83008);

            byte entityCount = reader.getByte(1);
            Value[] values;
            for (int i = 0; i < entityCount; i++) {

                // Each entity takes four values starting at 2 + 4 * i: an int, a type byte, a
                // short level and a name string. Types other than 1, 2 and 3 are dropped.
                values = UiUtil.sliceRecords(4, 2 + (i << 2), reader);
                if (((ByteValue) values[1]).value == 1)
                    equipments.addElement(values);
                else if (((ByteValue) values[1]).value == 2) {
                    attendants.addElement(values);
                } else if (((ByteValue) values[1]).value == 3) {
                    items.addElement(values);
                }
            }

            // The grids are filled before positioning because each position below depends on the
            // height of the grid above it.
            addRows(equipments, equGrid);
            addRows(attendants,atteGrid);
            addRows(items, itemGrid);

            screen.setCurrentId(83005);

            Widget widget;
            (widget = screen.getWidget(83003)).setPosition(0, 29);
            equGrid.setPosition(0, widget.posY + widget.height);

            (widget = screen.getWidget(83004)).setPosition(0, equGrid.posY + equGrid.height + 7);
            atteGrid.setPosition(0, widget.posY + widget.height);

            (widget = screen.getWidget(83007)).setPosition(0, atteGrid.posY + atteGrid.height + 7);
            itemGrid.setPosition(0, widget.posY + widget.height);
            screen.contentHeight = itemGrid.posY + itemGrid.height + 10;
        }
    }

    private static void addRows(Vector vector, GridView gridView) {
        Value[] values;
        if (vector.size() > 0) {

            // Each record takes three cells: the name, which carries the record's int as
            // leftAction; "(Lv:n)"; and the action label.
            gridView.setTotalWidth(vector.size() * 3);
            for (int i = 0; i < vector.size(); i++) {
                values = (Value[]) vector.elementAt(i);

                Widget label;
                (label = new LabelItem(((StringValue) values[3]).toString(), GameText.colorPalette[3], 0)).leftAction = ((IntValue) values[0]).value;
                label.setStyle(262144, false);
                gridView.setCell(label, i * 3);

                (label = new LabelItem("(Lv:" + ((ShortValue) values[2]).value + ")",
                        GameText.colorPalette[3], 0)).setStyle(262144, false);
                gridView.setCell(label, i * 3 + 1);

                gridView.setCell(new LabelItem(GameText.actionLabels[2],
                        GameText.colorPalette[4], 0), i * 3 + 2);
            }
            // Cell 2 is the action cell of the first row.
            gridView.setCursor(2);
        } else {
            // An empty list still gets one cell.
            gridView.setTotalWidth(1);
        }
    }

    public static void fillStatValues(GameScreen gameScreen, short[] values) {
        GridView gridView = (GridView) gameScreen.getWidget(127004);
        int count = gridView.getCellCount();
        int k = 0, m = 0, i = 0;
        for (int cell = 0; cell < count; cell++) {
            // k follows the cell index. Even cells take labels from petAttributeLabels[29] upward.
            // Odd cells take values[] followed by label 34. Ten cells read labels 29 to 33 and
            // values[0] to values[4].
            switch (k % 2) {
                case 0:
                    gridView.setCell(new LabelItem(GameText.petAttributeLabels[m + 29],
                            GameText.colorPalette[9], 0), k);
                    m++;
                    break;
                case 1: {
                    StringBuffer buffer = UiUtil.appendLong((StringBuffer) null, (long) values[i]);
                    UiUtil.appendString(buffer, GameText.petAttributeLabels[34]);
                    gridView.setCell(new LabelItem(buffer.toString(),
                            GameText.colorPalette[0], 0), k);
                    i++;
                    break;
                }
                default:
                    break;
            }
            k++;
        }
        ((LabelItem) gameScreen.getWidget(127003)).setItemCode(GameState.player.getAttribute(3), 0, 0);
    }

    public final void notifyScreens(int cmd) {
        // The place is removed before the refresh, so open screens 5, 19 and 7 are rebuilt without
        // it. Screens that are not open are skipped.
        GameState.removePlace(cmd);

        GameScreen screen;
        if ((screen = ScreenStack.getInstance().findScreen(5)) != null) {
            this.controller.layoutSection(screen, 5008, 5012, false, (byte) -1);
        }

        if ((screen = ScreenStack.getInstance().findScreen(19)) != null) {
            this.controller.layoutSelection(screen, 19002, 19003, false);
        }

        if ((screen = ScreenStack.getInstance().findScreen(7)) != null) {
            this.controller.layoutSection(screen, 7004, 0, false, (byte) -1);
        }
    }

    public static void fillAttributes(GameScreen screen) {
        GridView gridView1 = (GridView) screen.getWidget(125001);
        for (int i = 0; i < 4; i++) {
            gridView1.setCell(new LabelItem(GameText.attributeLabels[i + 23], GameText.colorPalette[6], 0), i);
        }

        GridView gridView2 = (GridView) screen.getWidget(125002);
        int count = gridView2.getCellCount();
        int k = 0, m = 0, n = 0, i = 0;
        for (int cell = 0; cell < count; cell++) {
            // Each row has four cells: a name from label 29 upward, label 27 followed by attrIds,
            // an empty cell for the bar paintBars draws, and the percentage followed by label 28.
            switch (k % 4) {
                case 0:
                    gridView2.setCell(new LabelItem(GameText.attributeLabels[m + 29], GameText.colorPalette[4], 0), k);
                    m++;
                    break;
                case 1:
                    gridView2.setCell(new LabelItem(UiUtil.appendInt(UiUtil.appendString((StringBuffer) null, GameText.attributeLabels[27]), attrIds[n]).toString(),
                            GameText.colorPalette[4], 0), k);
                    n++;
                    break;
                case 2:
                    break;
                case 3:
                    gridView2.setCell(new LabelItem(UiUtil.appendString(UiUtil.appendLong(
                            (StringBuffer) null, (long) attrPercents[i]), GameText.attributeLabels[28]).toString(),
                            GameText.colorPalette[3], 0), k);
                    i++;
                    break;
                default:
                    break;
            }
            k++;
        }
    }

    public final void computeBarPositions(GameScreen screen) {
        // The arrays have five fixed slots. A grid with more than 20 cells would index past them.
        // With fewer rows the trailing slots stay 0, and paintBars still draws them.
        this.barX = new int[5];
        this.barY = new int[5];
        GridView gridView = (GridView) screen.getWidget(125002);
        int count = gridView.getCellCount() / 4;
        for (int i = 0; i < count; i++) {
            // Each attribute row has four cells, and its bar sits in the empty third cell, so the
            // bar cell is 2 + 4 * i. Row 2 reads cell 10.
            this.barX[i] = gridView.getCellX(2 + (i << 2), false);
            this.barY[i] = gridView.getCellY(2 + (i << 2), true);
        }
    }

    public final void paintBars(Graphics graphics) {
        for (int i = 0; i < this.barX.length; i++) {
            UiUtil.drawButtonFrame(graphics, 2 + this.barX[i], this.barY[i] - 4, 30, 7, 2, GameText.colorPalette[6]);
            graphics.setColor(GameText.colorPalette[4]);
            // The fill maps a percentage onto the 30-pixel frame: 50 gives 15 pixels, and values
            // above 100 run past the frame. attrPercents needs at least five entries.
            UiUtil.fillRectangle(graphics, 2 + this.barX[i] + 1, this.barY[i] - 4 + 1, 30 * attrPercents[i] / 100, 6);
        }
    }

    public final Vector[] getItemLists(int mode, int start) {
        Vector[] result = new Vector[2];

        // A group is picked when either the mode or the start id matches. Groups are tested from 1
        // to 4 and the first match wins. With no match, both slots stay null.
        if (mode != 1 && start != 7018) {
            if (mode != 2 && start != 7019) {
                if (mode != 3 && start != 7020) {
                    if (mode != 4 && start != 7021);
                    else {
                        result[0] = this.groupFourItems;
                        result[1] = this.groupFourDetails;
                    }
                } else {
                    result[0] = this.groupThreeItems;
                    result[1] = this.groupThreeDetails;
                }
            } else {
                result[0] = this.groupTwoItems;
                result[1] = this.groupTwoDetails;
            }
        } else {
            result[0] = this.groupOneItems;
            result[1] = this.groupOneDetails;
        }
        // The scroll offset resets on every call, including when nothing matched.
        this.scrollOffset = 0;
        return result;
    }

    /**
     * Screen 7 opens with no goods: the shop's own list, the details and the four groups of the
     * 仙晶 shop are filled by the replies (1033, 1508).
     */
    public final void clearGoods() {
        this.bagItems = new Vector();
        this.secondaryItems = new Vector();
        this.groupOneItems = new Vector();
        this.groupTwoItems = new Vector();
        this.groupThreeItems = new Vector();
        this.groupFourItems = new Vector();
        this.groupOneDetails = new Vector();
        this.groupTwoDetails = new Vector();
        this.groupThreeDetails = new Vector();
        this.groupFourDetails = new Vector();
    }

    public static void openDialog(int start, GameScreen gameScreen, PhoneRecord phoneRecord) {
        // The position is read from the focused grid, at the cursor index of grid start.
        MenuScreen.getInstance().showItemInfo(((GridView) gameScreen.focusedWidget).getCellX(((GridView) gameScreen.getWidget(start)).getCursor(), true),
                ((GridView) gameScreen.focusedWidget).getCellY(((GridView) gameScreen.getWidget(start)).getCursor(), true),
                phoneRecord);
        // The return id is the screen's thousand block plus 1000: baseId 123000 gives 1123.
        MenuScreen.getInstance().setAction(gameScreen.code / 1000 + 1000);
    }

    private static void setLabel(GridView gridView, String text, int i, int color) {
        LabelItem label;
        (label = new LabelItem(text, 0, 0)).color = color;
        gridView.setCell(label, i);
    }

    private static void setLabels(GridView gridView, String[] texts, int start, int count) {
        // Fills cells start through count inclusive, so texts needs count - start + 1 entries.
        // Cells before count take palette color 9 and the last takes color 0. For start 8 and
        // count 11, cells 8 to 10 get color 9 and cell 11 gets color 0.
        for (int i = 0; i < count - start + 1; i++) {
            Widget item = new LabelItem(texts[i], 0, 0);

            if (i + start < count) {
                item.color = GameText.colorPalette[9];
            } else {
                item.color = GameText.colorPalette[0];
            }
            gridView.setCell(item, i + start);
        }
    }

    public final void fillBasicInfo(GameScreen gameScreen) {
        GridView gridView1 = (GridView) gameScreen.getWidget(123001);
        setLabel(gridView1, GameText.attributeLabels[0], 0, GameText.colorPalette[9]);
        setLabel(gridView1, this.cityName, 1, GameText.colorPalette[0]);
        setLabel(gridView1, GameText.attributeLabels[1], 2, GameText.colorPalette[9]);
        setLabel(gridView1, (new Short(this.statTotals[0])).toString(), 3, GameText.colorPalette[0]);

        GridView gridView2 = (GridView) gameScreen.getWidget(123002);
        // The grid has 28 cells. The setLabels blocks cover 0-3, 8-11 and 16-27. Cells 7 and 15
        // hold the labels that setScrollLimit lets the cursor land on, and 4-6 and 12-14 stay
        // empty.
        gridView2.setTotalWidth(28);

        String[] texts = new String[4];
        texts[0] = GameText.attributeLabels[6];
        texts[1] = "";
        texts[2] = GameText.attributeLabels[2];
        texts[3] = (new Short(this.statTotals[1])).toString();
        setLabels(gridView2, texts, 0, 3);
        setLabel(gridView2, GameText.attributeLabels[3], 7, GameText.colorPalette[9]);

        texts = new String[4];
        texts[0] = GameText.attributeLabels[16];
        texts[1] = "";
        texts[2] = GameText.attributeLabels[2];
        texts[3] = (new Short(this.statTotals[2])).toString();
        setLabels(gridView2, texts, 8, 11);
        setLabel(gridView2, GameText.attributeLabels[3], 15, GameText.colorPalette[9]);

        texts = new String[4];
        texts[0] = GameText.attributeLabels[5];
        texts[1] = "";
        texts[2] = GameText.attributeLabels[2];
        texts[3] = (new Short(this.statTotals[3])).toString();
        setLabels(gridView2, texts, 16, 19);

        texts = new String[4];
        texts[0] = GameText.attributeLabels[4];
        texts[1] = "";
        texts[2] = GameText.attributeLabels[2];
        texts[3] = (new Short(this.statTotals[4])).toString();
        setLabels(gridView2, texts, 20, 23);

        texts = new String[4];
        texts[0] = "生活属性";
        texts[1] = "";
        texts[2] = GameText.attributeLabels[2];
        texts[3] = (new Short(this.statTotals[5])).toString();
        setLabels(gridView2, texts, 24, 27);

        gameScreen.contentHeight = gridView2.posY + gridView2.height - 10;
    }

    public static void setScrollLimit(GameScreen gameScreen, int key) {
        if (gameScreen != null && gameScreen.getWidget(123002) != null) {
            GridView gridView;
            // The cursor may rest only on cell 7 or 15. Past 7 it goes to 15 if it is already at
            // 15 or beyond, or when keyCodes[5] was the key. Every other case, including a cursor
            // at 7 or below, returns it to 7.
            if (gameScreen.currentId == 123002) {
                int cursor;
                if ((cursor = (gridView = (GridView) gameScreen.getWidget(123002)).getCursor()) > 7) {

                    if (cursor >= 15) {
                        gridView.setCursor(15);
                        return;
                    } else if (key == GameText.keyCodes[5]) {
                        gridView.setCursor(15);
                        return;
                    }
                }
                gridView.setCursor(7);
            }
        }
    }

    /**
     * FIRE on the rating page 123: the 详细 cell of a row (cell 7 初始属性, cell 15 属性资质, where
     * setScrollLimit keeps the cursor) asks for that row's details of the rated pet (moveCount, as
     * the 1506 sub 0 request sent it); the 1506 sub 1 or 2 reply opens page 124 with them.
     */
    public final void requestRatingDetail(GameScreen gameScreen) {
        int cursor = ((GridView) gameScreen.getWidget(123002)).getCursor();
        Network.getInstance();
        Network.send(1506, new ByteValue((byte) (cursor >= 15 ? 2 : 1)), new IntValue(this.moveCount));
    }

    public final void fillRows(GameScreen gameScreen, int mode) {
        short[] values = null;
        int startIndex = 0;

        switch (mode) {
            case 1:
                values = this.secondGroupStats;
                startIndex = 16;
                break;
            case 0:
                values = this.firstGroupStats;
                startIndex = 6;
                break;
        }

        // Only modes 0 and 1 fill the grid, and other modes leave it untouched. Each row uses four
        // cells with cell 1 left empty. Mode 0 labels start at 6 and mode 1 labels at 16.
        if (values != null) {
            GridView gridView = (GridView) gameScreen.getWidget(124001);
            int length = values.length;
            gridView.setTotalWidth(length * 4);
            gridView.setRowHeight(0, 30);

            for (int i = 0; i < length; i++) {
                setLabel(gridView, GameText.attributeLabels[i + startIndex], 0 + i * 4, GameText.colorPalette[9]);
                setLabel(gridView, GameText.attributeLabels[2], 2 + i * 4, GameText.colorPalette[9]);
                setLabel(gridView, values[i] + "", 3 + i * 4, GameText.colorPalette[0]);
            }
            gameScreen.contentHeight = gridView.posY + gridView.height - 10;
        }
    }

    public final Sprite getIconFor(int i) {
        Sprite sprite = new Sprite(5741616, 7);
        // Codes 1 to 17, except 2 and 3, map through the table at i - 1, so its two -1 entries are
        // never read. Any other code keeps frame 7.
        if (i > 0 && i <= 17 && i != 2 && i != 3) {
            int[] frames = { 11, -1, -1, 14, 12, 0, 9, 10, 13, 8, 15, 2, 3, 1, 4, 17, 18 };
            sprite = new Sprite(5741616, frames[i - 1]);
        }

        // Codes above 16 are dispatched on their first decimal digit. For a code starting with 8,
        // the value mod 1000000 is compared with mapY / 10000. For example, 8000123 matches a mapY
        // from 1230000 to 1239999, and the last matching place wins.
        if (i > 16 && (new Integer(i)).toString().substring(0, 1).equals("8")) {
            for (int j = 0; j < GameState.places.size(); j++) {
                if (i % 1000000 == ((PhoneRecord) (GameState.places).elementAt(j)).mapY / 10000) {
                    sprite = PhoneRecord.buildFrame(((PhoneRecord) GameState.places.elementAt(j)).mapY);
                }
            }
        } else if (i > 16 && (new Integer(i)).toString().substring(0, 1).equals("9")) {
            int[] codeList = null;
            int[] targetList = null;
            // For codes starting with 9, menuType must be 0, 1 or 2, otherwise codeList stays null
            // when the loop below reads it. The last matching code wins.
            if (this.menuType == 1) {
                codeList = this.altCodes;
                targetList = this.modeATargets;
            } else if (this.menuType == 0 || this.menuType == 2) {
                codeList = this.codes;
                targetList = this.counts;
            }

            for (int j = 0; j < codeList.length; j++) {
                if (i == codeList[j]) {
                    sprite = PetMenu.toColor(targetList[j]);
                }
            }
        }

        return sprite;
    }

    // Writes the decimal digits of upper after those of lower.
    public static int combineIds(int upper, int lower) {
        // For example, upper 45 and lower 12 give 12 * 100 + 45 = 1245. A minus sign counts as a
        // digit, and the product can overflow int unchecked.
        int multiplier = 1;
        byte[] bytes = (new Integer(upper)).toString().getBytes();
        for (int i = 0; i < bytes.length; i++) {
            multiplier *= 10;
        }
        return lower * multiplier + upper;
    }

/*
 * Builds and handles the status panel lists. Each row's icon, text and request value are kept in
 * three parallel vectors.
 */
  public Vector extras;
public int extraIds[];
  private Vector rowTexts;
// The settings tab that MenuScreen.handleCommand2 chose, as menuType.
public byte mode5;

public final void buildRows(GameScreen screen) {
rowTexts = null;
messages = null;
rowTexts = new Vector();
messages = new Vector();
Vector vector = new Vector();
pendingTasks = new Vector();
if (mode5 == 0) {
  if (screen.leftAction == 121001) {
    listKind = 0;
    for (int i1 = 0; i1 < GameState.events.size(); i1++) {
      Value[] itemInstance = (Value[])GameState.events.elementAt(i1);
      int itemQuality = itemInstance[7].asInt();
      int itemState = itemInstance[9].asInt();
      // A row is kept only when field 9 is 0 and field 7 is 0, 6 or 20. Every other event is
      // skipped.
      if ((itemInstance[9].asInt() != 0 || itemInstance[7].asInt() != 6) && (itemQuality != 0 && itemQuality != 20 || itemState != 0))
        continue;
      rowTexts.addElement(PetMenu.toColor(itemInstance[4].asInt()));
      messages.addElement(itemInstance[0].toString());
      pendingTasks.addElement(new Integer(combineIds(itemInstance[1].asInt(), 9) * 10));
    }

    for (int i2 = 0; i2 < extraIds.length; i2++) {
      rowTexts.addElement(PetMenu.toColor(extraIds[i2]));
      messages.addElement(extraNames[i2]);
      pendingTasks.addElement(new Integer(counts2[i2]));
    }

  }
  if (screen.leftAction == 121002) {
    listKind = 1;
    for (int j1 = 0; j1 < GameState.places.size(); j1++) {
      int k1 = 0;
      // k1 counts the kept places whose mapY differs from this one. It equals vector.size() only
      // when no place with this mapY was kept yet, so the first place per mapY wins.
      for (int i3 = 0; i3 < vector.size(); i3++)
        if (((PhoneRecord)GameState.places.elementAt(j1)).mapY != ((PhoneRecord)vector.elementAt(i3)).mapY)
          k1++;

      if (k1 == vector.size() && PhoneRecord.isInNumberRange(20, (int)PhoneRecord.toUnsigned(((PhoneRecord)GameState.places.elementAt(j1)).mapY))) {
        vector.addElement((PhoneRecord)GameState.places.elementAt(j1));
        rowTexts.addElement(PhoneRecord.buildFrame(((PhoneRecord)GameState.places.elementAt(j1)).mapY));
        messages.addElement(((PhoneRecord)GameState.places.elementAt(j1)).label);
        pendingTasks.addElement(new Integer(combineIds(((PhoneRecord)GameState.places.elementAt(j1)).mapY / 10000, 8)));
      }
    }

    ownedItems = vector;
  }
  if (screen.leftAction == 121003) {
    // This local array hides the field levels and leaves the field unchanged. Its order matches
    // the names and styles arrays entry by entry.
    int levels[] = {
5, 4, 6, 10, 16, 8, 9, 7, 11, 14, 
15, 12, 13, 17, 1
    };
    for (int j2 = 0; j2 < levels.length; j2++)
      pendingTasks.addElement(new Integer(levels[j2]));

    listKind = 2;
    int names[] = {
79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 
89, 90, 91, 100, 106
    };
    int styles[] = {
12, 14, 0, 8, 17, 10, 13, 9, 15, 1, 
4, 2, 3, 18, 11
    };
    for (int k2 = 0; k2 < names.length; k2++) {
      rowTexts.addElement(new Sprite(5741616, styles[k2]));
      messages.addElement(GameText.actionLabels[names[k2]]);
    }

  }
}
if (mode5 == 1) {
  listKind = 0;
  for (int i2 = 0; i2 < GameState.events.size(); i2++) {
    Value[] itemInstance1 = (Value[])GameState.events.elementAt(i2);
    if (itemInstance1[7].asInt() > 0 && itemInstance1[7].asInt() != 20 && itemInstance1[9].asInt() == 0) {
      rowTexts.addElement(PetMenu.toColor(itemInstance1[4].asInt()));
      messages.addElement(itemInstance1[0].toString());
      pendingTasks.addElement(new Integer(combineIds(itemInstance1[1].asInt(), 9) * 10));
    }
  }

}
((LabelItem)screen.getWidget(121001)).color = GameText.colors[9];
((LabelItem)screen.getWidget(121002)).color = GameText.colors[9];
((LabelItem)screen.getWidget(121003)).color = GameText.colors[9];
// With no rows, both grids are hidden and no cells are built. In mode5 1 the other two tab labels
// are hidden too.
if (messages.size() == 0) {
  screen.hideWidget(121004);
  screen.hideWidget(121005);
  if (mode5 == 1) {
    screen.hideWidget(121003);
    screen.hideWidget(121002);
  }
  return;
}
int gridId;
int colStyle;
// The 121003 tab uses the 3-column grid 121005 (no fourth column). The other lists use the
// 4-column grid 121004, so the width is rows × 3 or rows × 4 cells, e.g. 5 rows give 15 or 20
// cells.
if (screen.leftAction == 121003) {
  screen.hideWidget(121004);
  screen.showWidget(121005, false);
  gridId = 121005;
  ((GridView)screen.getWidget(gridId)).setTotalWidth(messages.size() * 3);
  colStyle = 3;
} else {
  screen.hideWidget(121005);
  screen.showWidget(121004, false);
  gridId = 121004;
  ((GridView)screen.getWidget(gridId)).setTotalWidth(messages.size() << 2);
  if (mode5 == 1) {
    screen.hideWidget(121003);
    screen.hideWidget(121002);
    ((LabelItem)screen.getWidget(121001)).upAction = -1;
    ((LabelItem)screen.getWidget(121001)).downAction = -1;
  }
  colStyle = 4;
}
int totalSlots = ((GridView)screen.getWidget(gridId)).getCellCount();
// The content ends 10 pixels below the bottom of the chosen grid.
screen.contentHeight = (short)(screen.getWidget(gridId).posY + screen.getWidget(gridId).height) + 10;
for (int j3 = 0; j3 < totalSlots; j3++) {
  // The cell index splits into row and column, e.g. colStyle 4 and j3 = 9 give row 2, column 1.
  int col = j3 % colStyle;
  switch (col) {
  case 0: {
    // Only the icon column checks the row count. The other columns assume messages has a row for
    // every grid row.
    if ((int)(j3 / colStyle) < rowTexts.size()) {
      Sprite itemIcon = (Sprite)rowTexts.elementAt(j3 / colStyle);
      LabelItem labelItem = new LabelItem("", 0, 0);
      labelItem.setIcon(itemIcon);
      ((GridView)screen.getWidget(gridId)).setCell(labelItem, j3);
    }
    break;
  }
  case 1: {
    LabelItem labelItem1 = new LabelItem((String)messages.elementAt(j3 / colStyle), GameText.colors[0], 0);
    ((GridView)screen.getWidget(gridId)).setCell(labelItem1, j3);
    break;
  }
  case 2: {
    LabelItem labelItem2 = new LabelItem(GameText.messages[331], GameText.colorPalette[4], 0);
    ((GridView)screen.getWidget(gridId)).setCell(labelItem2, j3);
    break;
  }
  case 3: {
    LabelItem labelItem3 = new LabelItem(GameText.actionLabels[2], GameText.colorPalette[4], 0);
    ((GridView)screen.getWidget(gridId)).setCell(labelItem3, j3);
    break;
  }
  default:
    break;
  }
}

}

/**
 * This function sends a selection to the server.
 *
 * @param gs The game screen object
 */
public final void sendSelection(GameScreen gs) {
	
    // The packet sub-type byte is 3 in mode5 0 and 7 in any other mode.
    int packet = mode5 == 0 ? 3 : 7;
    if (gs.leftAction != 121004 && gs.leftAction != 121005) {
        return;
    }
    
    // In the 4-column grid only column 2 sends this request. Column 3 is handled below.
    if (gs.leftAction == 121004 && ((GridView) gs.getWidget(121004)).getCursor() % 4 == 2) {
        int value = (Integer) pendingTasks.elementAt(((GridView) gs.getWidget(121004)).getCursor() / 4);
        byte flag = flagMap[cursor / 4];
        // In mode5 1 this applies the same one-entry skip from row 5 on, e.g. cursor 20 gives
        // flagMap[6] instead of flagMap[5].
        if (cursor / 4 >= 5 && mode5 == 1) {
            flag = flagMap[1 + cursor / 4];
        }
        Network.getInstance();
        Network.send(1523, new ByteValue((byte) packet), new IntValue(value), new ByteValue(flag));
    }
    
	if (gs.leftAction == 121004 && ((GridView) gs.getWidget(121004)).getCursor() % 4 == 3) {
		if (gs != null && gs.leftAction == 121004) {
			switch (listKind) {
                case 0: {
                    Vector vector = new Vector();
                    
                    if (mode5 == 0) {
                        for (int i1 = 0; i1 < GameState.events.size(); i1++) {
                            Value[] itemInstance = (Value[]) GameState.events.elementAt(i1);
                            int itemQuality = itemInstance[7].asInt();
                            int itemState = itemInstance[9].asInt();
                            // This is the same filter as in buildRows (state 0 and quality 0, 6 or
                            // 20), so the position in this list matches the grid row under the
                            // cursor.
                            if (itemInstance[9].asInt() == 0 && itemInstance[7].asInt() == 6
                                    || (itemQuality == 0 || itemQuality == 20) && itemState == 0) {
                                vector.addElement(new Integer(itemInstance[1].asInt()));
                            }
                        }
                        for (int i2 = 0; i2 < levels.length; i2++) {
                            vector.addElement(new Integer(levels[i2]));
                        }
                    } else if (mode5 == 1) {
                        for (int i1 = 0; i1 < GameState.events.size(); i1++) {
                            Value[] itemInstance = (Value[]) GameState.events.elementAt(i1);
                            // The same filter as buildRows in mode5 1.
                            if (itemInstance[7].asInt() > 0 && itemInstance[7].asInt() != 20 && itemInstance[9].asInt() == 0) {
                                vector.addElement(new Integer(itemInstance[1].asInt()));
                            }
                        }
                    }
                    
                    if (((GridView) gs.getWidget(121004)).getCursor() % 4 == 3) {
                        int quest = (Integer) vector.elementAt(((GridView) gs.getWidget(121004)).getCursor() / 4);
                        // An id whose thousands part is 319501..319532 (id 319501000..319532999)
                        // is sent with sub-type 2. Every other id uses sub-type 7. Both branches
                        // then show screen 69.
                        if (quest / 1000 >= 319501 && quest / 1000 <= 319532) {
                            Network.getInstance();
                            Network.send(1103, new ByteValue((byte) 2), new IntValue(quest));
                            ScreenStack.getInstance().pushScreen(69, (byte) 3, new GameScreen(0, 0, 0, -1));
                            break;
                        }
                        Network.getInstance();
                        Network.send(1103, new ByteValue((byte) 7), new IntValue(quest));
                        ScreenStack.getInstance().pushScreen(69, (byte) 3, new GameScreen(0, 0, 0, -1));
                    }
                    break;
                }
                case 1:
                    if (((GridView) gs.getWidget(121004)).getCursor() % 4 == 3) {
                        // ownedItems holds the places that buildRows kept after dropping
                        // duplicates, in row order, so cursor / 4 picks the matching place.
                        Network.getInstance();
                        Network.send(1032, new ByteValue((byte) 2),
                                new IntValue(((PhoneRecord) ownedItems.elementAt(((GridView) gs.getWidget(121004)).getCursor() / 4)).mapY));
                    }
                    break;
                default:
                    break;
            }
        }
	}
    
	// In the 3-column grid, column 2 sends. The row is cursor / 3, but the flag still comes from
	// the cursor field divided by 4.
	if (gs.leftAction == 121005 && ((GridView) gs.getWidget(121005)).getCursor() % 3 == 2) {
		int value = (Integer) pendingTasks.elementAt(((GridView) gs.getWidget(121005)).getCursor() / 3);
		Network.getInstance();
		Network.send(1523, new ByteValue((byte) packet), new IntValue(value), new ByteValue(flagMap[cursor / 4]));
	}
}

public final void fillSlots(GameScreen screen, int ids[], byte[] nameIndexes) {
	Object localObj = null;
	short top = 44;
	int j = 0;
	int k = 0;
	int l = 0;

	if (mode5 == 2) {
		((LabelItem) screen.getWidget(120001)).rightAction = 120011;
		((LabelItem) screen.getWidget(120002)).rightAction = 120011;
		return;
	}
	if (mode5 == 0) {
		((GridView) screen.getWidget(120005)).setTotalWidth(ids.length << 2);
		screen.showWidget(120001, false);
		((GridView) screen.getWidget(120005)).leftAction = 120002;
		((LabelItem) screen.getWidget(120003)).rightAction = 120002;
		((LabelItem) screen.getWidget(120002)).leftAction = 120003;
		((LabelItem) screen.getWidget(120003)).rightAction = 120001;
		((LabelItem) screen.getWidget(120001)).rightAction = 120005;
		
		top = (short) (((LabelItem) screen.getWidget(120001)).posY + ((LabelItem) screen.getWidget(120001)).height);
	}
	if (mode5 == 1) {
		((GridView) screen.getWidget(120005)).setTotalWidth(altCodes.length - 1 << 2);
		((GridView) screen.getWidget(120005)).leftAction = 120002;
		((LabelItem) screen.getWidget(120003)).rightAction = 120002;
		((LabelItem) screen.getWidget(120002)).leftAction = 120003;
		((LabelItem) screen.getWidget(120002)).rightAction = 120005;
		
		top = (short) (((LabelItem) screen.getWidget(120001)).posY + ((LabelItem) screen.getWidget(120001)).height);
	}
	((GridView) screen.getWidget(120005)).posY = top;
	((GridView) screen.getWidget(120005)).clearCells();
	
	screen.contentHeight = (short) (screen.getWidget(120005).posY + screen.getWidget(120005).height) + 10;

	int totalSlots = ((GridView) screen.getWidget( 120005)).getCellCount();
	for (int i4 = 0; i4 < totalSlots; i4++) {
		// In mode5 1 the row starting at cell 20 (row 5) skips one entry in every source array, so
		// row 5 shows entry 6. This matches the grid being sized for altCodes.length - 1 rows.
		if (mode5 == 1 && i4 == 20) {
			j++;
			l++;
			k++;
		}
		switch (i4 % 4) {
		case 0:
			LabelItem standItem = new LabelItem(GameText.keyLabels[nameIndexes[j]], GameText.colorPalette[9], 0);
			((GridView) screen.getWidget( 120005)).setCell(standItem, i4);
			j++;
			break;
		case 1:
			if (mode5 == 0) {
				localObj = getIconFor(ids[l]);
			} else if (mode5 == 1) {
				localObj = getIconFor(altCodes[l]);
			}
			// A null icon leaves the cell empty and does not advance l, so the next row tries the
			// same code again.
			if (localObj != null) {
				LabelItem gvItem = new LabelItem("", 0, 0);
				gvItem.setIcon((Sprite) localObj);
				((GridView) screen.getWidget( 120005)).setCell(gvItem, i4);
				l++;
			}
			break;
		case 2:
			if (mode5 == 0) {
				localObj = new LabelItem(labels[k], 0, 0);
			}
			if (mode5 == 1) {
				localObj = new LabelItem(itemNames[k], 0, 0);
			}
			// This is reached only for a mode5 other than 0 or 1. It stops filling and leaves the
			// remaining cells empty.
			if (localObj == null) {
				return;
			}
			((Widget) localObj).color = GameText.colors[0];
			((GridView) screen.getWidget( 120005)).setCell((Widget) localObj, i4);
			k++;
			break;
		case 3:
			// texts[29] must hold at least two characters or substring throws. The marker is
			// highlighted only on the cursor cell while the grid has focus.
			Widget marker = new LabelItem(GameText.actionLabels[29].substring(0, 2), GameText.colorPalette[4], 0);
			if (i4 == ((GridView) screen.getWidget( 120005)).getCursor()
					&& screen.leftAction == 120005) {
				marker.color = GameText.colors[0];
			}
			((GridView) screen.getWidget( 120005)).setCell(marker, i4);
			break;
		default:
			break;
		}
		localObj = null;
	}
}

/**
 * 保存当前光标位置
 * @param screen 当前屏幕
 */
public final void rememberCursor(GameScreen screen) {
	if (screen == null) {
		return;
	}
	if (screen.leftAction == 121004) {
		// The cursor may rest only on columns 2 or 3. Moving onto column 0 or 1 snaps it back to
		// the last saved position.
		if (((GridView) screen.getWidget( 121004)).getCursor() % 4 == 2
				|| ((GridView) screen.getWidget( 121004)).getCursor() % 4 == 3) {
			savedCursor = ((GridView) screen.getWidget( 121004)).getCursor();
		} else {
			((GridView) screen.getWidget( 121004)).setCursor(savedCursor);
		}
	}
}

private void refreshNearby() {
	// The list is rebuilt only when both gridX and gridY differ from the last call. Moving along
	// one axis keeps the old list and just advances the rotation.
	if (TileMap.getInstance().gridX != lastX
			&& TileMap.getInstance().gridY != lastY) {
		nearbyTargets = new Vector();
		
		// 检查范围内的塔
		for (int i = 0; i < GameState.towers.size(); i++) {
			PathNode p = TileMap.getInstance().isoToScreen(((Tower) GameState.towers.elementAt(i)).sizeX,
					((Tower) GameState.towers.elementAt(i)).sizeY);
			// A target counts as nearby when its screen point lies strictly inside the 176 × 208
			// window starting at scrollX2, scrollY2.
			if (p.column > TileMap.getInstance().scrollX2
					&& p.column < TileMap.getInstance().scrollX2 + 176
					&& p.row > TileMap.getInstance().scrollY2
					&& p.row < TileMap.getInstance().scrollY2 + 208) {
				nearbyTargets.addElement(GameState.towers.elementAt(i));
			}
		}
		
		// 检查范围内的怪物
		for (int i = 0; i < GameState.monsters.size(); i++) {
			if (GameState.monsters.elementAt(i) instanceof Piece) {
				PathNode p = TileMap.getInstance().isoToScreen(((Piece) GameState.monsters.elementAt(i)).sizeX,
						((Piece) GameState.monsters.elementAt(i)).sizeY);
				if (p.column > TileMap.getInstance().scrollX2
						&& p.column < TileMap.getInstance().scrollX2 + 176
						&& p.row > TileMap.getInstance().scrollY2
						&& p.row < TileMap.getInstance().scrollY2 + 208) {
					nearbyTargets.addElement(GameState.monsters.elementAt(i));
				}
			}
		}
		
		nearbyCount = nearbyTargets.size();
		sortByDistance(nearbyTargets);
		
		// An empty list returns before lastX and lastY are updated, so the next call scans again.
		if (nearbyTargets.size() == 0) {
			return;
		}
		rotateIndex = 0;
	}
	
	// 选择当前索引的塔或怪物
	if (nearbyTargets.elementAt(rotateIndex) instanceof Tower) {
		for (int i = 0; i < GameState.towers.size(); i++) {
			if (GameState.towers.elementAt(i).equals(nearbyTargets.elementAt(rotateIndex))) {
				Tower tower = (Tower) GameState.towers.elementAt(i);
				// A tower at level 200 is made the selection directly instead of going through
				// selectTower.
				if (tower != null && tower.getCategory() == 200) {
					Unit.selected = tower;
				} else {
					Unit.select(tower);
				}
			}
		}
	} else if (nearbyTargets.elementAt(rotateIndex) instanceof Piece) {
		for (int i = 0; i < GameState.monsters.size(); i++) {
			if (GameState.monsters.elementAt(i).equals(nearbyTargets.elementAt(rotateIndex))) {
				Unit.select((Piece) GameState.monsters.elementAt(i));
			}
		}
	}
	
	// Each call selects the next target in nearest-first order and wraps after nearbyCount
	// entries.
	rotateIndex++;
	if (rotateIndex >= nearbyCount) {
		rotateIndex = 0;
	}
	
	// 更新上次更新位置
	lastX = TileMap.getInstance().gridX;
	lastY = TileMap.getInstance().gridY;
}

private static int distanceSquared(int index, Vector objects) {
	// 获取坐标
	PathNode playerPos = TileMap.getInstance().isoToScreen(TileMap.getInstance().gridX,
			TileMap.getInstance().gridY);
	int playerX = playerPos.column;
	int playerY = playerPos.row;
	
	// An object that is neither a Tower nor a Piece keeps the player's position and so gets
	// distance 0.
	PathNode objectPos = playerPos;
	if (objects.elementAt(index) instanceof Tower) {
		objectPos = TileMap.getInstance().isoToScreen(((Tower) objects.elementAt(index)).sizeX,
				((Tower) objects.elementAt(index)).sizeY);
	}
	if (objects.elementAt(index) instanceof Piece) {
		objectPos = TileMap.getInstance().isoToScreen(((Piece) objects.elementAt(index)).sizeX,
				((Piece) objects.elementAt(index)).sizeY);
	}
	int objectX = objectPos.column;
	int objectY = objectPos.row;
	
	int dx = objectX - playerX;
	if (dx < 0) dx = -dx;

	int dy = objectY - playerY;
	if (dy < 0) dy = -dy;

	// The squared distance keeps the ordering without a square root, e.g. dx 3 and dy 4 give 25.
	return dx * dx + dy * dy;
}

private Vector sortByDistance(Vector v) {
	// bubble sort, nearest first
	for (int l1 = v.size(); l1 > 0; l1--) {
		for (int p1 = 0; p1 < l1 - 1; p1++) {
			if (distanceSquared(p1, v) > distanceSquared(p1 + 1, v)) {
				// Inserting a copy of element p1 at p1 + 2 and then removing p1 swaps the pair:
				// [A, B, C] becomes [A, B, A, C], then [B, A, C].
				v.insertElementAt(v.elementAt(p1), p1 + 2);
				v.removeElementAt(p1);
			}
		}
	}
	return v;
}

	public final void selectSlot(GameScreen gs, int slot) {
		byte slotCode = slotCodes[slot];
		// The slot codes are all distinct, so this finds i equal to slot. A slot outside 0..12
		// throws before the loop.
		for (int i = 0; i < slotCodes.length; i++) {
			if (slotCode == slotCodes[i]) {
				// useSlot gets true only while screen 24 is in the stack.
				if (ScreenStack.getInstance().findScreen(24) != null) {
					activeSlot = i;
					useSlot(gs, i, true);
					return;
				} else {
					activeSlot = i;
					useSlot(gs, i, false);
					return;
				}
			}
		}
	}

    public Vector abortList = new Vector();
    public short[] stats;

    // A leading 8 marks a place, a leading 9 an event or item; codes 0 to 17 are menu actions.
    private void useSlot(GameScreen screen, int key, boolean isSecondary) {
        GameScreen panel;
        ScreenStack stack;
        PhoneRecord best;
        String desc;
        byte flag;
        int action = 0;
        int code;
        if (!isSecondary) {
            // Kind is taken from the first decimal digit of the code, so 93195010 counts as "9"
            // and 81234 as "8".
            desc = new Integer(codes[key]).toString().substring(0, 1);
            code = codes[key]; }
        else {
            desc = new Integer(altCodes[key]).toString().substring(0, 1);
            code = altCodes[key]; }
        if (desc.equals("8")) {
            action = 1; }
        if (desc.equals("9")) {
            action = 0; }
        // This check comes after the digit checks on purpose: a single-digit code such as 8 or 9
        // would otherwise be taken as a place or event and not as a menu action.
        if (code >= 0 && code <= 17) {
            action = 2; }
        switch (action) {
        case 0:
            // Nothing is done while screen 24 is open.
            if (ScreenStack.getInstance().findScreen(24) != null) {
                return; }
            for (int i = 0; i < GameState.events.size(); i++) {
                Value[] event;
                event = (Value[])GameState.events.elementAt(i);
                // For an eight-digit code led by 9, e.g. 93195010, % 90000000 drops the 9
                // (3195010) and / 10 drops the last digit, giving the id 319501.
                if (event[1].get() == codes[key] % 90000000 / 10 && event[9].get() == 0 && event[7].get() == 6) {
                    // Flag 1 becomes 0 and 0 becomes 1, each with its own message suffix; any
                    // other value is sent unchanged with an empty suffix.
                    flag = (byte)event[10].get();
                    String checkString = "";
                    if (flag == 1) {
                        flag = 0;
                        checkString = GameText.messages[481]; }
                    else if (flag == 0) {
                        flag = 1;
                        checkString = GameText.messages[482]; }
                    Network.getInstance();
                    Network.send(1103, new ByteValue((byte)12), new IntValue(event[1].intValue()), new ByteValue(flag));
                    ScreenStack.getInstance().showDialog(new StringBuffer().append(labels[key]).append(checkString).toString(), "", 176, 0, (Screen.width >> 1) - 40, 1000L);
                    // The first matching toggle event ends the call, so later events and the id
                    // switch below are not reached.
                    return; }
                int sort = event[7].get();
                int stat = event[9].get();
                // Every matching event of sort 0 or 20 with status 0 gets its own request; the
                // loop does not stop after the first.
                if (event[1].get() == codes[key] % 90000000 / 10 && (sort == 0 || sort == 20) && stat == 0) {
                    Network.getInstance();
                    Network.send(1031, new IntValue(0), new IntValue(0), new ShortValue((short)2), new IntValue(event[1].intValue()), new ByteValue((byte)0)); } }
            // Ids inside this range always return here, including ids that no case handles.
            if (codes[key] % 90000000 / 10 >= 319501 && codes[key] % 90000000 / 10 <= 319532) {
                // From here on, code holds the derived id and no longer the raw slot code.
                switch (code = codes[key] % 90000000 / 10) {
                case 319501:
                case 319502:
                case 319503:
                case 319504:
                    (panel = ScreenStack.getInstance().pushScreen(56, (byte)3, new GameScreen(0, 0, 0, -1))).titleTexts[2] = GameText.moduleLabels[45];
                    panel.setSlot(1, new ShortValue((short)2804));
                    panel.setSlot(2, new IntValue(code));
                    Network.getInstance();
                    // Slot 3 is read only after the screen is pushed and its slots 1 and 2 are
                    // set.
                    Network.send(1521, new ByteValue((byte)5), new IntValue(code), new ByteValue((byte)1), (ByteValue)panel.getSlot(3));
                    return;
                case 319521:
                case 319522:
                    panel = ScreenStack.getInstance().pushScreen(11, (byte)3, new GameScreen(0, 0, 0, -1));
                    ((GridView)panel.getWidget(11001)).clearCells();
                    PacketDispatcher.sendCommand((short)85, code, 0, (byte)0, (short)0, (short)0, 0);
                    panel.titleTexts[2] = GameText.moduleLabels[19];
                    itemId = code;
                    mode2 = 1;
                    showDetail(panel);
                    return;
                case 319523:
                case 319524:
                    itemId = code;
                    panel = ScreenStack.getInstance().pushScreen(11, (byte)3, new GameScreen(0, 0, 0, -1));
                    mode2 = 3;
                    setupLayout(panel);
                    PacketDispatcher.sendCommand((short)92, code, 0, (byte)0, (short)0, (short)0, 0);
                    return;
                case 319531:
                    Network.getInstance();
                    Network.send(1521, new ByteValue((byte)13), new IntValue(code));
                    return;
                case 319532:
                    (panel = ScreenStack.getInstance().pushScreen(56, (byte)3, new GameScreen(0, 0, 0, -1))).titleTexts[2] = GameText.moduleLabels[45];
                    panel.setSlot(1, new ShortValue((short)2812));
                    panel.setSlot(2, new IntValue(319532));
                    Network.getInstance();
                    Network.send(1521, new ByteValue((byte)5), new IntValue(code), new ByteValue((byte)1), (ByteValue)panel.getSlot(3));
                    return; }
                return; }
            break;
        case 1:
            stack = ScreenStack.getInstance();
            best = null;
            for (int i = 0; i < GameState.places.size(); i++) {
                PhoneRecord place;
                // The loop does not break, so when several places match, the last one wins.
                if (code == combineIds((int)PhoneRecord.toUnsigned((place = (PhoneRecord)GameState.places.elementAt(i)).mapY / 10000), 8)) {
                    best = (PhoneRecord)GameState.places.elementAt(i); } }
            // A place no longer in the bag leaves nothing to use.
            if (best == null) {
                return; }
            // Only places whose tileY thousands digit is 1 or 3 can be entered, e.g. 3042 gives 3;
            // others get a notice.
            if (best.tileY / 1000 != 1 && best.tileY / 1000 != 3) {
                stack.showDialog("", GameText.messages[55], 208, 0, (Screen.width >> 1) - 40, 1000L);
                return; }
            Network.getInstance();
            Network.send(1009, new ShortValue((short)4), new IntValue(best.mapX), new IntValue(GameState.player.getOwnerId()));
            panel = stack.pushScreen(47, (byte)3, new GameScreen(0, 0, 0, -1));
            // The pet list in mode 0 (slot 1), as the bag's 使用 pushes it; with no bag open slot 0
            // turns true and the food is found by its kind.
            panel.setSlot(1, new ByteValue((byte)0));
            panel.setSlot(0, new BoolValue(false));
            entries = null;
            // The chosen place is kept after the request is sent and the screen is pushed.
            currentConfig = best;
            return;
        case 2:
            switch (code) {
            case 4:
                panel = ScreenStack.getInstance().pushScreen(73, (byte)3, new GameScreen(0, 0, 0, -1));
                panel.setSlot(0, new ByteValue((byte)6));
                MenuScreen.getInstance();
                MenuScreen.onEnter(panel);
                Network.getInstance();
                Network.send(1403, new ByteValue((byte)6), panel.getSlot(4), new ByteValue(GameText.tileHeight));
                return;
            case 6:
                ScreenStack.getInstance().pushScreen(46, (byte)3, new GameScreen(0, 0, 0, -1));
                return;
            case 7:
                // menuMode cycles 0 to 4. Each press shows the mode it applies, then advances it;
                // modes 3 and 4 also switch autoBlock on and off.
                if (work.main.GameScreen.menuMode == 0) {
                    ScreenStack.getInstance().showDialog("", new StringBuffer().append(GameText.messages[483]).append(" *2").append(GameText.messages[426]).toString(), 112, 0, Screen.width >> 1, 500L); }
                else if (work.main.GameScreen.menuMode == 1) {
                    ScreenStack.getInstance().showDialog("", new StringBuffer().append(GameText.messages[483]).append(" *2").append(GameText.messages[427]).toString(), 112, 0, Screen.width >> 1, 500L); }
                else if (work.main.GameScreen.menuMode == 2) {
                    ScreenStack.getInstance().showDialog("", new StringBuffer().append(GameText.messages[483]).append(" *2").append("全部屏蔽").toString(), 112, 0, Screen.width >> 1, 500L); }
                else if (work.main.GameScreen.menuMode == 3) {
                    PetMenuScreen.spawnAllowed = true;
                    ScreenStack.getInstance().showDialog("", new StringBuffer().append(GameText.messages[483]).append(" *2").append("自动屏蔽").toString(), 112, 0, Screen.width >> 1, 500L); }
                else if (work.main.GameScreen.menuMode == 4) {
                    PetMenuScreen.spawnAllowed = false;
                    ScreenStack.getInstance().showDialog("", new StringBuffer().append(GameText.messages[483]).append(" *2").append(GameText.messages[425]).toString(), 112, 0, Screen.width >> 1, 500L); }
                work.main.GameScreen.menuMode += 1;
                // After mode 4 the cycle wraps back to 0.
                if (work.main.GameScreen.menuMode > 4) {
                    work.main.GameScreen.menuMode = 0; }
                Display.dirty = true;
                return;
            case 11:
                panel = work.main.GameScreen.getInstance();
                work.main.GameScreen.getInstance();
                // Nearby entries are refreshed only while widget 3001 is unlocked; when it is
                // locked the press does nothing.
                if (!panel.getWidget(3001).isLocked()) {
                    refreshNearby();
                    return; }
                break;
            case 12:
                // Cases 12 to 15 do nothing while sharedList holds more than one entry; otherwise
                // they turn the number key being handed out into 4, 6, 2 or 8 with its direction.
                if (sharedList != null && sharedList.size() > 1) {
                    break; }
                Screen.getInstance();
                Display.pressedKey = GameText.keyCodes[13];
                Display.getInstance().pressedAction = GameText.keyCodes[2];
                return;
            case 13:
                if (sharedList != null && sharedList.size() > 1) {
                    break; }
                Screen.getInstance();
                Display.pressedKey = GameText.keyCodes[15];
                Display.getInstance().pressedAction = GameText.keyCodes[3];
                return;
            case 14:
                if (sharedList != null && sharedList.size() > 1) {
                    break; }
                Screen.getInstance();
                Display.pressedKey = GameText.keyCodes[11];
                Display.getInstance().pressedAction = GameText.keyCodes[4];
                return;
            case 15:
                if (sharedList != null && sharedList.size() > 1) {
                    break; }
                Screen.getInstance();
                Display.pressedKey = GameText.keyCodes[17];
                Display.getInstance().pressedAction = GameText.keyCodes[5];
                return;
            case 16:
                ScreenStack.getInstance().pushScreen(104, (byte)3, new GameScreen(0, 0, 0, -1));
                return;
            case 17:
                ScreenStack.getInstance().dismissScreen(1);
                openScreen((byte)8);
                return;
            case 18:
                Network.getInstance();
                Network.send(1403);
                ScreenStack.getInstance().pushScreen(119, (byte)3, new GameScreen(0, 0, 0, -1));
                return;
            default:
                // counts[key] is the screen to open, and 0 means no screen. Screen 21 is replaced
                // by screen 22 while a private sender has new lines.
                if (counts[key] != 0) {
                    if (counts[key] == 21 && controller.countMarked() > 0) {
                        panel = ScreenStack.getInstance().pushScreen(22, (byte)3, new GameScreen(0, 0, 0, -1));
                        PetMenuScreen.getInstance().setPendingName(panel, "");
                        PetMenuScreen.getInstance().selectName("", panel);
                        return; }
                    panel = ScreenStack.getInstance().pushScreen(counts[key], (byte)3, new GameScreen(0, 0, 0, -1));
                    if (counts[key] == 15) {
                        refreshList(panel, -1, true); } }
            }
        }
    }

    /**
     * Returns 3, 4, 1 or 2 for slot codes 12 to 15 and -1 for any other. When both keys match,
     * whichever slot comes later in slotCodes wins. activeSlot keeps its old value if neither key
     * matches.
     */
    public final int findStatIndex(int firstKey, int secondKey) {
        int code = -1;
        int index = 0;
        for (int i = 0; i < slotCodes.length; i++) {
            if (firstKey == GameText.keyCodes[slotCodes[i]]) {
                index = codes[i];
                activeSlot = i; }
            if (secondKey == GameText.keyCodes[slotCodes[i]]) {
                index = codes[i];
                activeSlot = i; } }
        switch (index) {
        case 12:
            code = 3;
            break;
        case 13:
            code = 4;
            break;
        case 14:
            code = 1;
            break;
        case 15:
            code = 2; }
        return code;
    }

    /**
     * Puts the row captions in column 0: five rows in the left grid and three in the right. A null
     * screen is ignored.
     */
    public static void fillLabels(GameScreen screen) {
        int i;
        if (screen == null) {
            return; }
        GridView left = (GridView)screen.getWidget(122008);
        int columnCount = left.getColumnCount();
        for (i = 0; i < 5; i++) {
            left.setCell(new LabelItem(GameText.petAttributeLabels[i + 7], GameText.colorPalette[9], 0), i * columnCount); }
        GridView right = (GridView)screen.getWidget(122001);
        int rightColumnCount = right.getColumnCount();
        String[] strArr = new String[] { GameText.messages[166], GameText.messages[171], GameText.messages[167] };
        for (i = 0; i < 3; i++) {
            right.setCell(new LabelItem(strArr[i], GameText.colorPalette[9], 0), i * rightColumnCount); }
    }

    /**
     * Mode 0 shows the player's value and mode 1 the value in slot 1; any other mode leaves the
     * header as it was.
     */
    public static void updateHeader(GameScreen screen, byte mode) {
        LabelItem title = (LabelItem)screen.getWidget(122142);
        if (mode == 0) {
            title.setItemCode(GameState.player.getAttrInt(3), 0, 1); }
        else if (mode == 1) {
            title.setItemCode(((IntValue)screen.getSlot(1)).value, 0, 0); }
    }

    /**
     * stats[0..4] are the stats and stats[5] the free points. Each stat row shows its value and
     * its change from baseStats, e.g. 12 against 15 shows "(-3)".
     */
    public final void refreshStats(GameScreen panel) {
        if (stats == null) {
            return; }
        GridView left = (GridView)panel.getWidget(122008);
        int columnCount = left.getColumnCount();
        int extraPoints = 0;
        for (int i = 0; i < 5; i++) {
            left.setCell(new LabelItem(new StringBuffer().append(stats[i]).append("").toString(), GameText.colorPalette[0], 0), i * columnCount + 1);
            int diff = stats[i] - baseStats[i];
            StringBuffer diffStr = UiUtil.appendString(null, "(");
            if (diff > 0) {
                UiUtil.appendString(diffStr, "+"); }
            UiUtil.appendLong(diffStr, diff);
            UiUtil.appendString(diffStr, ")");
            left.setCell(new LabelItem(diffStr.toString(), GameText.colorPalette[0], 0), i * columnCount + 2);
            if (diff < 0) {
                // Only reductions add to extraPoints. Raises are paid from the free points and
                // cost nothing.
                extraPoints += -diff; } }
        GridView right = (GridView)panel.getWidget(122001);
        right.setCell(new LabelItem(new StringBuffer().append(stats[5]).append("").toString(), GameText.colorPalette[0], 0), 1);
        right.setCell(new LabelItem(new StringBuffer().append(extraPoints).append("").toString(), GameText.colorPalette[0], 0), 3);
        // Slots 4 and 6 are read back later; confirmAllocation uses the cost in slot 6.
        panel.getSlot(4).setValue(extraPoints);
        // The cost is the unit price in slot 3 times the points taken back, capped by slot 5. For
        // example, 10 × 3 = 30 with a cap of 25 gives 25.
        int cost = panel.getSlot(3).get() * Math.abs(extraPoints);
        int maxCost = panel.getSlot(5).get();
        if (cost > maxCost) {
            cost = maxCost; }
        panel.getSlot(6).setValue(cost);
        Widget costLabel = new LabelItem(new StringBuffer().append(cost).append("").toString(), 0, 0);
        // The cost is shown in palette colour 2 when it exceeds player attribute 15.
        if (cost <= GameState.player.getAttrInt(15)) {
            costLabel.color = GameText.colorPalette[0]; }
        else {
            costLabel.color = GameText.colorPalette[2]; }
        right.setCell(costLabel, 5);
    }

    /**
     * Row index / 2 selects the stat, e.g. row 3 takes a point back from stat 1. Only list widget
     * 122010 reacts.
     */
    public final void allocatePoint(GameScreen screen, byte type) {
        if (stats == null) {
            return; }
        int winId = screen.leftAction;
        if (winId == 122010) {
            ScrollList2 list = (ScrollList2)screen.getWidget(122010);
            int index = list.getSelectedIndex();
            // Even rows add a point to the stat, odd rows take one back.
            int step = (index % 2 == 0) ? 1 : -1;
            // Adding needs a free point. Taking back needs the stat to be above 0.
            if (step == 1 && stats[5] <= 0) {
                return; }
            if (step == -1 && stats[index / 2] <= 0) {
                return; }
            // For a nonzero type, the stat can never fall below attribute 4 of the monster whose
            // id is in slot 2. At that floor only raising is allowed.
            if (type != 0) {
                Unit pet = GameState.findMonsterById(screen.getSlot(2).get());
                if (stats[index / 2] > ((Monster)pet).getAttrShort(4) || (stats[index / 2] == ((Monster)pet).getAttrShort(4) && step == 1)) {
                    stats[index / 2] += step;
                    stats[5] -= step; } }
            else {
                stats[index / 2] += step;
                stats[5] -= step; }
            // The grid is redrawn after every press, even when nothing changed.
            refreshStats(screen); }
    }

    public final void sendStatsPacket(GameScreen screen) {
        // Slot 0 picks the packet form: sub-command 2 with the six values alone, or sub-command 6
        // led by the id in slot 2. The six values are always sent in index order.
        if (((BoolValue)screen.getSlot(0)).value) {
            Network.getInstance();
            Network.send(2403, new ByteValue((byte)2), new ShortValue(stats[0]), new ShortValue(stats[1]), new ShortValue(stats[2]), new ShortValue(stats[3]), new ShortValue(stats[4]), new ShortValue(stats[5])); }
        else {
            Network.getInstance();
            Network.send(2403, new ByteValue((byte)6), (IntValue)screen.getSlot(2), new ShortValue(stats[0]), new ShortValue(stats[1]), new ShortValue(stats[2]), new ShortValue(stats[3]), new ShortValue(stats[4]), new ShortValue(stats[5])); }
    }

    /**
     * stats[5] is compared as well. A notice is shown only when nothing changed.
     */
    public final boolean isStatsUnchanged() {
        boolean unchanged = true;
        for (int i = 0; i < stats.length; i++) {
            if (stats[i] != baseStats[i]) {
                unchanged = false;
                break; } }
        if (unchanged) {
            ScreenStack.getInstance().showDialog("", GameText.moduleLabels[111], 96, 0, (Screen.width >> 1) - 40, 0L); }
        return unchanged;
    }

    /**
     * Relies on refreshStats having stored the cost in slot 6. Both branches open the same menu
     * key with this screen attached, and only the text differs by whether a cost is shown.
     */
    public final void confirmAllocation(GameScreen screen) {
        if (isStatsUnchanged()) {
            return; }
        int cost = screen.getSlot(6).get();
        if (cost == 0) {
            ScreenStack stack = ScreenStack.getInstance();
            String title = GameText.moduleLabels[112];
            ScreenStack.getInstance();
            stack.showMenu(title, "", ScreenStack.toKey(122) + 2, -1, false, screen, null); }
        else {
            StringBuffer msg = UiUtil.appendString(null, GameText.moduleLabels[109]);
            UiUtil.appendLong(msg, cost);
            UiUtil.appendString(msg, GameText.moduleLabels[110]);
            ScreenStack stack = ScreenStack.getInstance();
            String text = msg.toString();
            ScreenStack.getInstance();
            stack.showMenu(text, "", ScreenStack.toKey(122) + 2, -1, false, screen, null); }
    }

/*
 * Screen handler for warp requests (message 2055) and the amount and card commands (message 1056).
 * Places are read from the bag 5's list (formats) while it is open, else from the shop 7's (entries4).
 */
    public byte[] rawData;
    public Value[] values;
    public int selectedRow = -1;
    public Vector items;
    public Vector records;
    public Vector details;
    public int total;
    public int offset;
    public Vector results;
    /**
     * Bits 2 and 1 select the card mode; where both are tested, bit 2 wins.
     */
    public int count;
    /**
     * 0 while an amount can be entered; 1 or 2 once the follow-up request has gone out.
     */
    public int phase;
    public Vector cachedList = null;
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
        // The places of the list the ball was picked on: the bag 5's (formats) while it is open,
        // else the shop 7's bag list (entries4).
        Vector places = ScreenStack.getInstance().findScreen(5) != null ? formats : entries4;
        if (places != null) {
            count = places.size();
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
            place = (PhoneRecord) places.elementAt(index);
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
        // When the 23501 ball was used last (needsRefresh) its place is used; otherwise the 23502 place.
        if (!needsRefresh) {
            warpIndex = 1;
        }

        // With no place of that kind left (its ball was used), the grid cursor stays where it is.
        if (mapScreen != null) {
            selectedX = warpPlaces[warpIndex] != null ? warpPlaces[warpIndex].tileX : ((GridView) mapScreen.getWidget(5008)).getCursor();
            grid = (GridView) mapScreen.getWidget(5008);
            grid.setCursor(selectedX);
            grid = (GridView) mapScreen.getWidget(5008);
            // Reads the cursor back, so selectedX is what the grid actually holds after setCursor,
            // not the requested tileX. The map screen wins when both screens are open.
            selectedX = grid.getCursor();
        } else if (dungeonScreen != null) {
            selectedX = warpPlaces[warpIndex] != null ? warpPlaces[warpIndex].tileX : ((GridView) dungeonScreen.getWidget(7004)).getCursor();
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
                                place = (PhoneRecord) places.elementAt(entryIndex);
                                if (PhoneRecord.isInNumberRange(23, place.mapY) && place.tileX == selectedX) {
                                    if (PhoneRecord.toUnsigned(place.mapY) / 100000L == 23501L) {
                                        Network.getInstance();
                                        Network.send(2055, new IntValue(0), new ByteValue((byte) 7), new IdHolder(place.mapX));
                                        screen.setSlot(2, new IntValue(1));
                                        return;
                                    }
                                    if (PhoneRecord.toUnsigned(place.mapY) / 100000L == 23502L) {
                                        Network.getInstance();
                                        Network.send(2055, new IntValue(monsterIds[((IntValue) screen.getSlot(0)).value]), new ByteValue((byte) 8), new IdHolder(place.mapX));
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
                                place = (PhoneRecord) places.elementAt(entryIndex);
                                if (PhoneRecord.isInNumberRange(23, place.mapY) && place.tileX == selectedX) {
                                    if (PhoneRecord.toUnsigned(place.mapY) / 100000L == 23501L) {
                                        // updatedPlace limits the loop to one request per event,
                                        // even when several places share selectedX.
                                        if (!updatedPlace) {
                                            Network.getInstance();
                                            Network.send(2055, new IntValue(0), new ByteValue((byte) 5), new IdHolder(place.mapX));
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
                                            Network.getInstance();
                                            Network.send(2055, new IntValue(monsterIds[((IntValue) screen.getSlot(0)).value]), new ByteValue((byte) 6), new IdHolder(place.mapX));
                                        } else if (((IntValue) screen.getSlot(2)).value == 2) {
                                            Network.getInstance();
                                            Network.send(2055, new IntValue(monsterIds[((IntValue) screen.getSlot(0)).value]), new ByteValue((byte) 10), new IdHolder(place.mapX));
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
                        ScreenStack.getInstance().showDialog("", GameText.messages[484], 112, 0, (Display.screenHeight >> 1) - 40, 1500L);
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
                    Network.getInstance();
                    Network.send(2055, new IntValue(0), new ByteValue((byte) 1), new IdHolder(warpPlaces[0].mapX));
                } else if (screen.focusedWidget.code == 101002) {
                    // The pet list opens only when at least one monster exists; otherwise message
                    // 389 is shown.
                    if (GameState.monsterList != null && GameState.monsterList.size() != 0) {
                        screen.showWidget(101013, false);
                        ((ScrollList2) screen.getWidget(101013)).setStyle(2, true);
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
                    // 101002; the request goes out only with a place.
                    screen.setSlot(0, new IntValue(petIndex));
                    screen.setSlot(3, new IntValue(2));
                    screen.hideWidget(101011);
                    screen.hideWidget(101013);
                    screen.setCurrentId(101002);
                    if (GameState.monsterList != null && warpPlaces[1] != null) {
                        Network.getInstance();
                        Network.send(2055, new IntValue(monsterIds[screen.getSlot(0).intValue()]), new ByteValue((byte) 2), new IdHolder(warpPlaces[1].mapX));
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
        // The places of the list the ball was picked on: the bag 5's (formats) while it is open,
        // else the shop 7's bag list (entries4).
        Vector places = ScreenStack.getInstance().findScreen(5) != null ? formats : entries4;
        if (places != null) {
            count = places.size();
        }

        if (GameText.actionLabels[3].equals(mode)) {
            for (int index = 0; index < count; index++) {
                place = (PhoneRecord) places.elementAt(index);
                // Only the first 23502 place at selectedX is used. On a screen that is neither the
                // map nor the dungeon screen, the loop stops after the send.
                if (PhoneRecord.isInNumberRange(23, place.mapY) && place.tileX == selectedX && PhoneRecord.toUnsigned(place.mapY) / 100000L == 23502L) {
                    Network.getInstance();
                    Network.send(2055, monsterId, new ByteValue((byte) 2), new IdHolder(place.mapX));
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
            PetMenu.getInstance().requestPet((int) monsterId.value);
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
    public final void handleWarpCommand(GameScreen screen) {

        // Stays 0 when nothing has focus, so no branch matches.
        int focusedId = 0;
        if (screen.focusedWidget != null) {
            focusedId = screen.focusedWidget.code;
        }

        if (focusedId == 20010) {
            String edate = GameText.messages[418];
            int maxLen = 9;
            int min = 2;
            String dateString = ((TextField2) screen.getWidget(20010)).takeText().toString();
            // Input is limited to 2 to 9 characters and owned by this screen. 20014 below allows
            // up to 100 and passes screen.owner instead.
            TextInputForm.show(edate, maxLen, min, dateString, screen);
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
                    ScreenStack.getInstance().showDialog("", GameText.messages[391], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
                } else if (Integer.parseInt(amountString) > maxValue.value) {
                    StringBuffer buffer = Reader.append((StringBuffer) null, GameText.messages[86]);
                    Reader.append(buffer, maxValue.value);
                    ScreenStack.getInstance().showDialog("", buffer.toString(), 96, 0, (Display.screenHeight >> 1) - 40, 0L);
                } else {
                    setSilverText(20021, amountString, screen);
                    screen.getWidget(20017).color = GameText.colorPalette[3];
                    Network.getInstance();
                    Network.send(1056, new ByteValue((byte) 6), new IntValue(Integer.parseInt(amountString)));
                    // Bit 2 takes precedence over bit 1. Phase moves to 1 after the six card
                    // values go out, or to 2 after the pet id, which is 0 without currentItem.
                    if ((this.count & 2) != 0) {
                        this.phase = 1;
                        Network.getInstance();
                        Network.send(1056, new ByteValue((byte) 9), new IntValue(this.cardValue(0)), new IntValue(this.cardValue(1)), new IntValue(this.cardValue(2)), new IntValue(this.cardValue(3)), new IntValue(this.cardValue(4)), new IntValue(this.cardValue(5)));
                    } else {
                        if ((this.count & 1) != 0) {
                            this.phase = 2;
                            int petId = 0;
                            if (this.currentItem != null) {
                                petId = this.currentItem.getInt(0);
                            }
                            Network.getInstance();
                            Network.send(1056, new ByteValue((byte) 8), new IntValue(petId));
                        }
                    }
                }
            }
        } else if (focusedId == 20018) {
            if (this.phase == 0) {
                ScreenStack.getInstance().showDialog("", GameText.messages[47], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
            } else if ((this.count & 2) != 0) {
                Network.getInstance();
                Network.send(1056, new ByteValue((byte) 10), new IntValue(GameState.map.getOwnerId()));
            } else if ((this.count & 1) != 0) {
                Network.getInstance();
                Network.send(1056, new ByteValue((byte) 10), new IntValue(GameState.map.getOwnerId()));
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
                Network.getInstance();
                Network.send(1056, new ByteValue((byte) 4), mapId);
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
                    ScreenStack.getInstance().showDialog("", GameText.messages[391], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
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
                        ScreenStack.getInstance().showDialog("", GameText.messages[88], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
                    } else if (maxValue.value < Integer.parseInt(wagerString)) {
                        ((TextField2) screen.getWidget(20010)).setText("");
                        StringBuffer buffer = Reader.append((StringBuffer) null, GameText.messages[86]);
                        Reader.append(buffer, maxValue.value);
                        ScreenStack.getInstance().showDialog("", buffer.toString(), 96, 0, (Display.screenHeight >> 1) - 40, 0L);
                    } else {
                        setSilverText(20021, wagerString, screen);
                    }
                }
                return;
            }
        } else if (focusedId == 20014) {
            String edate = GameText.messages[373];
            int maxLen = 100;
            int min = 0;
            String dateString = ((TextField2) screen.getWidget(20014)).takeText().toString();
            TextInputForm.show(edate, maxLen, min, dateString, screen);
        } else if (focusedId == 20015) {
            PetMenuScreen.getInstance().currentMode = 1;
            PetMenuScreen.getInstance().submitInput();
            // Assigns the same Vector rather than a copy, so trimming history below also drops the
            // oldest lines of PetMenuScreen's private history.
            MenuScreen.getInstance().history = PetMenuScreen.getInstance().petListNormal;
            if (MenuScreen.getInstance().history.size() > Settings.maxEntries) {
                // Drops the oldest entries from the front: 55 entries with maxEntries 50 removes
                // five.
                int excess = MenuScreen.getInstance().history.size() - Settings.maxEntries;
                for (int i = 0; i < excess; ++i) {
                    MenuScreen.getInstance().history.removeElementAt(0);
                }
            }
            PetMenuScreen battlePanel = PetMenuScreen.getInstance();
            battlePanel.loadList(20016, MenuScreen.getInstance().history, screen);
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
            if (!screen.getWidget(20020).isLocked() && focusedId != 20026) {
                GameController.showListDialog(-1, -1, 1, 34, 0, pages, 67108864, screen);
            }
        }
    }

/*
 * Works in two modes chosen by bits of count. Bit 0x2 edits the phone records held in slots. Bit
 * 0x1 moves monsters between GameState.queue and the single held place currentItem. When both bits
 * are set, record mode is tested first and wins.
 */
    public int pageIndex;
    public int pageCount = 1;
    /**
     * Twelve entries are used. Indices 0 to 5 fill grid 20005 and 6 to 11 fill grid 20004, so
     * index d in grid 20004 maps to slot d + 6.
     */
    public PhoneRecord[] slots;
    public Vector rows;
    private static Value[] cachedValues = null;

    public final void handleAction4(GameScreen view) {
        String cmd = GameController.popText(10);
        Monster card = null;
        PhoneRecord record = null;
        // A missing selection aborts before any command runs. In monster mode with activeId 20026
        // no lookup is done and card stays null.
        if ((this.count & 0x2) != 0) {
            record = this.selectCard(view);
            if (record == null) {
                return;
            }
        }
        else if ((this.count & 0x1) != 0) {
            if (view.currentId != 20026) {
                card = this.findCard(view);
                if (card == null) {
                    return;
                }
            }
        }
        if (cmd.equals(GameText.actionLabels[2])) {
            Display.setWaiting(true, false);
            if ((this.count & 0x2) != 0x0) {
                Network.getInstance();
                Network.send(1032, new ByteValue((byte)1), new IntValue(record.mapX));
            }
            else if ((this.count & 0x1) != 0x0) {
                PetMenu.getInstance().open(card.getInt(0));
            }
        }
        else if ((cmd.equals(GameText.actionLabels[19]) || cmd.equals(GameText.actionLabels[18])) && this.phase == 0) {
            // Action 20013 moves a record into the first free slot among 6 to 11. It is refused
            // for a nonzero status or flag 0x4. Flag 0x20 asks for confirmation in a dialog
            // instead of moving the record.
            if (this.action == 20013) {
                if (record.seed >= 1 && record.seed != 3) {
                    ScreenStack.getInstance().showMessage("", GameText.messages[364], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
                }
                else if (record.seed == 3) {
                    ScreenStack.getInstance().showMessage("", GameText.messages[635], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
                }
                else if ((record.sheetX & 0x4) != 0x0) {
                    ScreenStack.getInstance().showMessage("", GameText.messages[593], 112, 0, (Display.screenHeight >> 1) - 40, 1000L);
                }
                else if ((record.sheetX & 0x20) != 0x0) {
                    final StringBuffer buf = UiUtil.appendString((StringBuffer)null, "*2");
                    UiUtil.appendString(buf, record.label);
                    UiUtil.appendString(buf, GameText.messages[592]);
                    final ScreenStack instance2 = ScreenStack.getInstance();
                    final String string = buf.toString();
                    ScreenStack.getInstance();
                    instance2.showMenu(string, "", ScreenStack.toKey(20) + 2, -1, false, view, null);
                }
                else {
                    this.addCard(record);
                }
            }
            else if (this.action == 20004) {
                // Empty the chosen slot of grid 20004 and hand its record back to GameState.
                final int d = ((GridView)view.getWidget(20004)).getCursor();
                this.slots[d + 6] = null;
                GameState.addPlaceIfAbsent(record);
            }
            else if (this.action == 20025) {
                // Return the held monster to the queue and empty grid 20025.
                if (this.count != 0) {
                    this.currentItem = null;
                    GameState.queue.addElement(card);
                    ((GridView)view.getWidget(20025)).clearCells();
                }
            }
            else if (this.action == 20024) {
                boolean b = false;
                final int d2 = ((GridView)view.getWidget(20024)).getCursor();
                // A monster whose byte 5 is 1 cannot be picked up. Any other monster moves from
                // the queue into the held place, but only when nothing is held yet.
                if (card.getByte(5) != 1) {
                    if (this.currentItem == null) {
                        this.currentItem = card;
                        final LabelItem labelItem = new LabelItem("", 0, 38, 0, 0);
                        labelItem.setIcon(this.currentItem.getInt(1), 0, 0);
                        ((GridView)view.getWidget(20025)).setCell(labelItem, 0);
                        GameState.queue.removeElementAt(d2);
                        refreshQueueGrid(view);
                        b = true;
                    }
                    if (!b) {
                        ScreenStack.getInstance().showMessage("", GameText.messages[392], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
                    }
                }
                else {
                    ScreenStack.getInstance().showMessage("", GameText.messages[393], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
                }
            }
        }
        // Grids are rebuilt after every command so they match slots and the queue.
        this.finishAction(view);
    }
    
    public final void finishAction(GameScreen view) {
        if ((this.count & 0x2) != 0x0) {
            this.saveSlots(view);
            this.controller.layoutSection(view, 20013, 0, false, (byte)(-1));
        }
        else if ((this.count & 0x1) != 0x0) {
            refreshQueueGrid(view);
        }
    }

    public static void setSilverText(int id, String text, GameScreen view) {
        final StringBuffer buf = UiUtil.appendString((StringBuffer)null, "\u94f6:");
        UiUtil.appendString(buf, text);
        ((LabelItem)view.getWidget(id)).setText(buf.toString());
    }
    
    /**
     * The trade window 20 opens (1056 sub 5, which set count): an item trade (bit 0x2) gets its
     * twelve empty offer slots and the bag's items in grid 20013, a pet trade (bit 0x1) the pets in
     * grid 20024; the grids of the other kind are hidden, and nothing is offered yet (phase 0).
     */
    public final void openTrade(GameScreen view) {
        this.phase = 0;
        this.currentItem = null;
        int[] hidden = {20024, 20025, 20026};
        if ((this.count & 0x2) != 0x0) {
            this.slots = new PhoneRecord[12];
            this.controller.layoutSection(view, 20013, 0, false, (byte)(-1));
        }
        else {
            hidden = new int[] {20013, 20004, 20005, 20030};
            // The pets on offer: a copy of the player's pets, which the grid 20024 takes from and
            // gives back to; the cursor starts on it, as on the bag in an item trade.
            GameState.queue = new Vector();
            for (int i = 0; GameState.monsterList != null && i < GameState.monsterList.size(); ++i) {
                GameState.queue.addElement(GameState.monsterList.elementAt(i));
            }
            refreshQueueGrid(view);
            view.setCurrentId(20024);
        }
        for (int i = 0; i < hidden.length; ++i) {
            view.hideWidget(hidden[i]);
        }
        this.showPrompt(view);
        this.showInfo(view);
    }

    public final void showPrompt(GameScreen view) {
        // Monster mode uses layout 13, and every other mode uses layout 12.
        if ((this.count & 0x1) != 0x0) {
            CacheManager.getInstance().loadTexts(view, 20, 13);
        }
        else {
            CacheManager.getInstance().loadTexts(view, 20, 12);
        }
    }
    
    // Resolves the monster targeted by the focused widget or the one already held.
    private Monster findCard(GameScreen view) {
        // Order of precedence: first the queue item under the cursor when grid 20024 has focus.
        // Next the held item, for action 20025 or 20004 or with focus on 20025. Last the queue
        // item, when the action is 20024 and widget 20020 is active. Every queue read is guarded
        // by d < size, so a selection past the end yields null.
        int w = 0;
        int d = ((GridView)view.getWidget(20024)).getCursor();
        if (view.focusedWidget != null) {
            w = view.focusedWidget.code;
        }
        if (d < GameState.queue.size()) {
            if (w == 20024) {
                return (Monster)GameState.queue.elementAt(d);
            }
        }
        if (this.currentItem != null) {
            if (this.action == 20025) {
                return this.currentItem;
            }
        }
        if (this.currentItem != null) {
            if (this.action == 20004) {
                return this.currentItem;
            }
        }
        if (this.currentItem != null) {
            if (w == 20025) {
                return this.currentItem;
            }
        }
        if (d < GameState.queue.size()) {
            if (w != 20020) {
                if (w == 20024 && GameState.queue.size() > 0 && d < GameState.queue.size())
                    return (Monster)GameState.queue.elementAt(d);
                if (20024 == this.action) {
                    if (view.getWidget(20020).isLocked() && GameState.queue.size() > 0)
                        return (Monster)GameState.queue.elementAt(d);
                }
                return null;
            }
            if (w == 20024)
                return (Monster)GameState.queue.elementAt(d);
            if (w == 20020) {
                if (this.action == 20024)
                    return (Monster)GameState.queue.elementAt(d);
            }
            return null;
        }
        else {
            return null;
        }
    }

    /**
     * Focus on one of the three grids wins. Without it, the current action picks the grid, but
     * only while widget 20020 is active. The result is null when nothing matches or the chosen
     * slot is empty.
     */
    public final PhoneRecord selectCard(final GameScreen view) {
        PhoneRecord phoneRecord = null;
        int n = 0;
        if (view.focusedWidget != null)
            n = view.focusedWidget.code;
        if (n == 20013 || (20013 == this.action && view.getWidget(20020).isLocked())) {
            phoneRecord = this.controller.layoutRows(view, this.buffer, 20013, 0, true, false);
        }
        else if (n == 20005 || (20005 == this.action && view.getWidget(20020).isLocked())) {
            phoneRecord = this.slots[((GridView)view.getWidget(20005)).getCursor()];
        }
        else if (n == 20004 || (20004 == this.action && view.getWidget(20020).isLocked())) {
            phoneRecord = this.slots[((GridView)view.getWidget(20004)).getCursor() + 6];
        }
        return phoneRecord;
    }

    /**
     * Id of the record in cell n of grid 20004, or 0 when that slot is empty.
     */
    private int cardValue(final int n) {
        if (this.slots[n + 6] != null) {
            return this.slots[n + 6].mapX;
        }
        return 0;
    }

    public final void addCard(final PhoneRecord phoneRecord) {
        boolean b = false;
        // Only slots 6 to 11 are searched. The record leaves GameState as soon as it is placed.
        // When all six slots are taken, a message is shown instead.
        for (int i = 0; i < 6; ++i) {
            if (this.slots[i + 6] == null) {
                this.slots[i + 6] = phoneRecord;
                GameState.removePlace(phoneRecord.mapX);
                b = true;
                break;
            }
        }
        if (!b) {
            ScreenStack.getInstance().showMessage("", GameText.messages[87], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
        }
    }
    
    public final void releaseCards(GameScreen view) {
        // Phase 2 only returns the held monster. Any other nonzero phase returns the records in
        // slots 6 to 11 and then drops the slots array. Phase 0 returns them but keeps the array.
        // Slots 0 to 5 are never returned here.
        if (this.phase != 0) {
            if (this.phase == 2) {
                if (this.currentItem != null) {
                    GameState.queue.addElement(this.currentItem);
                    this.currentItem = null;
                }
            }
            else if ((this.count & 0x2) != 0x0 && this.slots != null) {
                for (int i = 0; i < 6; ++i) {
                    if (this.slots[i + 6] != null) {
                        GameState.addPlaceIfAbsent(this.slots[i + 6]);
                    }
                }
                this.controller.layoutSection(view, 20013, 0, false, (byte)(-1));
                this.slots = null;
            }
        }
        else if ((this.count & 0x1) != 0x0) {
            if (this.currentItem != null) {
                GameState.queue.addElement(this.currentItem);
                this.currentItem = null;
            }
        }
        else if ((this.count & 0x2) != 0x0 && this.slots != null) {
            for (int j = 0; j < 6; ++j) {
                if (this.slots[j + 6] != null) {
                    GameState.addPlaceIfAbsent(this.slots[j + 6]);
                }
            }
            this.controller.layoutSection(view, 20013, 0, false, (byte)(-1));
        }
    }
    
    public final void showInfo(GameScreen view) {
        // A view without widget 20008 has nothing to fill, so it is left untouched.
        if (view.getWidget(20008) == null) {
            return;
        }
        PhoneRecord record = null;
        Monster card = null;
        if ((this.count & 0x1) != 0x0) {
            card = this.findCard(view);
        }
        else {
            record = this.selectCard(view);
        }
        final StringBuffer buf = UiUtil.appendString((StringBuffer)null, GameText.messages[35]);
        // Element 15 of the player's units is an IntValue and is appended as a number.
        UiUtil.appendLong(buf, ((IntValue)GameState.player.attributes.elementAt(15)).value);
        ((LabelItem)view.getWidget(20008)).setText(buf.toString());
        if (record != null) {
            final Widget widget = view.getWidget(20012);
            widget.color = UiUtil.getRankColor((long)record.mapY);
            ((LabelItem)view.getWidget(20012)).setText(record.label);
        }
        else if (card != null) {
            ((LabelItem)view.getWidget(20012)).setText(this.findCard(view).getText(3));
        }
        else {
            if (view.currentId == 20026) {
                if (((IntValue)view.getValue(0)).value != 0) {
                    ((LabelItem)view.getWidget(20012)).setText(MenuScreen.getInstance().title);
                }
            }
            else {
                ((LabelItem)view.getWidget(20012)).setText("");
            }
        }
    }
    
    public final void saveSlots(GameScreen view) {
        ((GridView)view.getWidget(20005)).clearCells();
        ((GridView)view.getWidget(20004)).clearCells();
        for (int length = this.slots.length, i = 0; i < length; ++i) {
            final PhoneRecord phoneRecord = this.slots[i];
            if (phoneRecord != null) {
                // The first six slots belong to grid 20005, the rest to grid 20004.
                final int n = (i < 6) ? 20005 : 20004;
                final int n2 = (i < 6) ? i : (i - 6);
                final LabelItem labelItem = new LabelItem("", 0, 0);
                labelItem.setItem(phoneRecord);
                ((GridView)view.getWidget(n)).setCell(labelItem, n2);
                // The count badge appears only for records with flag 0x80 that hold more than one.
                if (phoneRecord.width > 1 && (phoneRecord.sheetX & 0x80) != 0x0) {
                    ((GridView)view.getWidget(n)).setBadge(n2, phoneRecord.width);
                }
            }
        }
    }
    
    public static void refreshQueueGrid(GameScreen view) {
        int size = GameState.queue.size();
        GridView gridView = (GridView)view.getWidget(20024);
        gridView.clearCells();
        gridView.setStyle(4, false);
        // Capacity is rounded up to whole rows of four, so 5 items give 8 cells and 8 items give
        // 8. With an empty queue the capacity is left unchanged.
        if (size % 4 != 0 && size != 0) {
            gridView.setTotalWidth(4 * (size / 4 + 1));
        }
        else if (size != 0) {
            gridView.setTotalWidth(4 * (size / 4));
        }
        for (int i = 0; i < size; ++i) {
            final LabelItem labelItem = new LabelItem("", 45, 45, 0, 0);
            labelItem.setStyle(4, true);
            labelItem.setIcon(((Monster)GameState.queue.elementAt(i)).getInt(1), 0, 0);
            gridView.setCell(labelItem, i);
        }
    }
    
    public final void handleDraw(GameScreen view) {
        if (view.currentId == 19002) {
            final PhoneRecord picked = this.controller.layoutRows(view, this.actions, 19002, 19003, true, false);
            if (picked != null) {
                GameController.showListDialog(-1, -1, 1, 34, 0, new String[] { GameText.actionLabels[2], GameText.messages[347] }, 67108864, view);
            }
        }
    }

    public final void onCardUse(GameScreen view) {
        String cmd = GameController.popText(10);
        Value value = view.getValue(0);
        // Store the row, which is the grid index divided by five. For example, grid index 12 gives
        // row 2. The value is later read back as a ByteValue.
        value.setValue(((GridView)view.getWidget(104003)).getCursor() / 5);
        Display.setWaiting(true, false);
        if (cmd.equals(GameText.messages[348])) {
            byte kind;
            // rankRows holds seven values per row. For row 2 the kind byte sits at 2 * 7 + 1 =
            // 15 and the id at 2 * 7 + 5 = 19. Only the last digit of the kind counts. Kinds 1, 2,
            // 4 and 5 send request 1032, kind 3 opens the pet menu in evolving mode, and any other
            // kind only closes the grid.
            if ((kind = (byte)(((ByteValue)MenuScreen.getInstance().rankRows.elementAt(view.getSlot(0).intValue() * 7 + 1)).value % 10)) != 1 && kind != 2 && kind != 4 && kind != 5) {
                if (kind == 3) {
                    PetMenu.evolving = 1;
                    PetMenu.getInstance().open(((IntValue)MenuScreen.getInstance().rankRows.elementAt(((ByteValue)view.getSlot(0)).value * 7 + 5)).value);
                }
            } else {
                Network.getInstance();
                Network.send(1032, new ByteValue((byte)1), new IntValue(((IntValue)MenuScreen.getInstance().rankRows.elementAt(((ByteValue)view.getSlot(0)).value * 7 + 5)).value));
            }

            view.closeWidget(104003);
        } else if (cmd.equals(GameText.messages[202])) {
            view.closeWidget(104003);
            Network.getInstance();
            // The request carries subkind 3, the row, and the int at the row's first position.
            Network.send(1500, new ByteValue((byte)3), (ByteValue)view.getSlot(0), new IntValue(((IntValue)MenuScreen.getInstance().rankRows.elementAt(((ByteValue)view.getSlot(0)).value * 7)).value));
        } else if (cmd.equals(GameText.messages[203])) {
            Display.setBusy(false, false);
            //控制提示框
            ScreenStack stack = ScreenStack.getInstance();
            String text = GameText.messages[206] + ((StringValue)MenuScreen.getInstance().rankRows.elementAt(((ByteValue)view.getSlot(0)).value * 7 + 3)).toString() + GameText.messages[211];
            ScreenStack.getInstance();
            int left = ScreenStack.toKey(104) + 2;
            ScreenStack.getInstance();
            stack.showMenu(text, "", left, ScreenStack.toKey(104) + 102, false, view, null);
        }

    }

    public final void onConfirm(GameScreen view) {
        String cmd;
        if ((cmd = GameController.popText(10)).equals(GameText.messages[349])) {
            // Values 0 and 1 tell which of the two notices, 105003 or 105004, is showing, and the
            // first is checked first. For notice 105003 the pet in slot 0 opens. When slot 0 is
            // empty, the pet in slot 1 opens and notice 105004 closes as well.
            if (((BoolValue)view.getValue(0)).value) {
                view.setValue(0, new BoolValue(false));
                view.closeWidget(105003);
                Unit first;
                if ((first = (Monster)MenuScreen.getInstance().cardOptions.elementAt(0)) == null) {
                    if ((Monster)MenuScreen.getInstance().cardOptions.elementAt(1) != null) {
                        Unit second = (Monster)MenuScreen.getInstance().cardOptions.elementAt(1);
                        view.closeWidget(105004);
                        PetMenu.getInstance().open(second.getAttrInt(0));
                    }
                } else {
                    PetMenu.getInstance().open(first.getAttrInt(0));
                }
            } else if (((BoolValue)view.getValue(1)).value) {
                view.setValue(1, new BoolValue(false));
                view.closeWidget(105004);
                Unit second = (Monster)MenuScreen.getInstance().cardOptions.elementAt(1);
                PetMenu.getInstance().open(second.getAttrInt(0));
            }
        } else if (cmd.equals(GameText.messages[350])) {
            if (((BoolValue)view.getValue(0)).value) {
                view.setValue(0, new BoolValue(true));
                view.closeWidget(105003);
                MenuScreen.getInstance();
                MenuScreen.openItemScreen();
            } else if (((BoolValue)view.getValue(1)).value) {
                view.setValue(1, new BoolValue(true));
                view.closeWidget(105004);
                MenuScreen.getInstance();
                MenuScreen.openItemScreen();
            }
        }

    }

    public final void onPlayCard(GameScreen view) {
        PhoneRecord record = this.controller.layoutRows(view, this.actions, 19002, 19003, true, false);
        String cmd = GameController.popText(10);
        // Busy is set before the branches, and every path that sends no request clears it again.
        Display.setWaiting(true, false);
        if (cmd.equals(GameText.actionLabels[2])) {
            Network.getInstance();
            Network.send(1032, new ByteValue((byte)1), new IntValue(record.mapX));
        } else if (cmd.equals(GameText.messages[347])) {
            byte amount;
            // One item is used by default. The whole stack is sent only when the record holds more
            // than one and has flag 0x80. The count is narrowed to a byte.
            if ((amount = 1) < record.width && (record.sheetX & 128) != 0) {
                amount = (byte)record.width;
            }

            if ((record.sheetX & 256) != 0) {
                Display.setBusy(false, false);
                ScreenStack.getInstance().showMessage("", GameText.messages[595], 112, 0, (Display.screenHeight >> 1) - 40, 1000L);
            } else if ((record.sheetX & 512) != 0) {
                StringBuffer buf = UiUtil.appendString((StringBuffer)null, "*2");
                UiUtil.appendString(buf, record.label);
                UiUtil.appendString(buf, GameText.messages[596]);
                Display.setBusy(false, false);
                //控制提示框
                ScreenStack stack = ScreenStack.getInstance();
                String text = buf.toString();
                ScreenStack.getInstance();
                stack.showMenu(text, "", ScreenStack.toKey(19) + 2, -1, false, view, null);
                // Keep the record id and amount in view values 0 and 1 while the confirmation
                // dialog is open.
                view.getSlot(0).setValue(record.mapX);
                view.getSlot(1).setValue(amount);
            } else if (record.seed == 0) {
                Network.getInstance();
                Network.send(1009, new ShortValue((short)81), new IntValue(this.cards[0].intValue()), new IntValue(record.mapX), new ByteValue(amount));
            } else if (record.seed == 3) {
                Display.setBusy(false, false);
                ScreenStack.getInstance().showMessage("", GameText.messages[636], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
            } else {
                Display.setBusy(false, false);
                ScreenStack.getInstance().showMessage("", GameText.messages[394], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
            }
        }

    }

    public final void onCardEffect(GameScreen view) {
        Value[] values;
        if ((values = this.getSelectedResult(view)) != null) {
            if (!view.getWidget(16002).isLocked()) {
                String cmd;
                if ((cmd = GameController.popText(10)).equals(GameText.messages[359])) {
                    StringBuffer buf = UiUtil.appendString((StringBuffer)null, GameText.messages[48]);
                    UiUtil.appendString(buf, UiUtil.getRankMark((long)values[4].intValue()));
                    UiUtil.appendString(buf, values[3].toString());
                    UiUtil.appendString(buf, "*0");
                    UiUtil.appendString(buf, GameText.messages[49]);
                    // The amount in values[6] is taken from values[7] only when the result stays
                    // zero or above. Otherwise values[7] is left as it is, and the dialog still
                    // opens.
                    if (((IntValue)values[7]).value - ((ShortValue)values[6]).value >= 0) {
                        ((IntValue)values[7]).value -= ((ShortValue)values[6]).value;
                    }

                    //控制提示框
                    ScreenStack stack = ScreenStack.getInstance();
                    String text = buf.toString();
                    ScreenStack.getInstance();
                    stack.showMenu(text, "", ScreenStack.toKey(16) + 2, -1, false, view, null);
                } else if (cmd.equals(GameText.actionLabels[2])) {
                    Network.getInstance();
                    Network.send(1032, new ByteValue((byte)1), new IntValue(values[2].intValue()));
                    Display.setWaiting(true, false);
                }

            }
        }
    }

    public final void showCardText(GameScreen view) {
        if (view.getWidget(19001) == null) {
            return;
        }

        //滚动列表
        ScrollList list;
        (list = (ScrollList)view.getWidget(19001)).clear();
        StringBuffer buf = UiUtil.appendString((StringBuffer)null, GameText.messages[31]);
        UiUtil.appendString(buf, "_*2");
        UiUtil.appendString(buf, this.cards[1].toString());
        UiUtil.appendString(buf, "  *0吗?");
        list.addWords(buf.toString());
        // The list is as high as its whole text (the question and the member's name).
        list.setSize(0, list.getTotalHeight());
        CacheManager.getInstance().loadTexts(view, 19, 11);
    }

    public final void onPassTurn(GameScreen view) {
        // Either a missing view or a missing widget 19007 makes this a no-op.
        if (view != null && view.getWidget(19007) != null) {
            int focus;
            if ((focus = view.currentId) == 19007) {
                this.controller.layoutSelection(view, 19002, 19003, false);
            } else if (focus == 19002) {
                this.controller.layoutRows(view, this.actions, 19002, 19003, false, false);
            }

        }
    }

    public final void setPanelValues(Value[] values, GameScreen view) {
        this.bufferArray = values;
        this.refreshPanel(view);
    }

    public long timeStamp;

    public final void handleCommandEvent(work.widget.GameScreen screen) {
        if (screen.focusedWidget == null) {
            return;
        } else {
            switch (screen.focusedWidget.code) {

            case 18002:
            case 18003:
            case 18004:
                // This must be stored before resolveSlotCode runs, because that method reads
                // pendingKind to choose the grid and its cursor table.
                pendingKind = screen.focusedWidget.code;

                int slot = resolveSlotCode(screen);
                if (slot != -1) {
                    boolean found = false;
                    // Equipment takes 13 entries of five values from index 10: item code, slot
                    // code, name, level requirement, item id. Entry 2 spans indices 20 to 24, and
                    // the last entry ends at 74. An item code of 0 marks an empty entry.
                    for (int i = 0; i < 13; ++i) {
                        // 部位码相符且该位置有装备
                        if (bufferArray[11 + i * 5].intValue() == slot && bufferArray[10 + i * 5].intValue() != 0) {
                            found = true;
                            break;
                        }
                    }
                    // The dialog appears only when the selected cell holds an item.
                    if (found) {
                        GameController.showListDialog(-1, -1,
                                          1,
                                          36, 0,
                                          new String[] {GameText.actionLabels[2]}, 1 << 26, screen);
                    }
                }
                return;
            case 18008:
                return;
            case 18005:
                // Cases 2 and 4 send both the int and the string form of bufferArray[1].
                switch (((work.widget.ScrollList2) screen.getWidget(18005)).getSelectedIndex()) {
                case 0:
                    Network.getInstance();
                    Network.send(1127,
                            new app.ui.ByteValue((byte) 15),
                            new app.ui.IntValue(bufferArray[0].intValue()));
                    break;
                case 1:
                    cards = new app.ui.Value[] {bufferArray[0],
                            bufferArray[1]};
                    work.widget.ScreenStack.getInstance().pushScreen(
                            19, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1));
                    break;
                case 2:
                    Network.getInstance();
                    Network.send(1023, new app.ui.ShortValue((short) 2),
                            new app.ui.IntValue(bufferArray[1].intValue()),
                            new app.ui.StringValue(bufferArray[1].toString()));
                    break;
                case 3:
                    GameController.sendText(bufferArray[1].intValue(), bufferArray[1].toString());
                    break;
                case 4:
                    Network.getInstance();
                    Network.send(1019, new app.ui.ByteValue((byte) 29),
                            new app.ui.IntValue(bufferArray[1].intValue()),
                            new app.ui.StringValue(bufferArray[1].toString()));
                    break;
                case 5:
                    work.widget.GameScreen screen3 = work.widget.ScreenStack.getInstance().pushScreen(
                            21, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1));
                    PetMenuScreen.getInstance().setFriendFromText(bufferArray[1].toString(), screen3);
                    break;
                }
                return;
            }
        }
    }

    public final void handleSlotAction(int screenId, work.widget.GameScreen screen) {
        // Only this screen id triggers the request.
        if (1789450000 == screenId) {
            // Reads entry (slot code - 1) directly instead of searching by slot code, so it relies
            // on entry i holding slot code i + 1. Slot code 3 reads index 14 + 2 * 5 = 24.
            int slot = resolveSlotCode(screen) - 1;
            if (bufferArray[14 + slot * 5] != null) {
                Network.getInstance();
                Network.send(1032, new app.ui.ByteValue((byte) 1),
                        new app.ui.IntValue(bufferArray[14 + slot * 5].intValue()));
            }
            // Sets the current id back to the grid stored in pendingKind.
            screen.setCurrentId(pendingKind);
        }
    }

    // 重画装备面板
    public final void refreshPanel(work.widget.GameScreen screen) {
        if (screen.getWidget(18001) == null) {
            return;
        }

        // 先用底图填满全部格子
        for (int i = 0; i < 16; ++i) {
            work.widget.LabelItem label = new work.widget.LabelItem("", 0, 0);
            label.setIcon(new work.constants.Sprite(5801616, i));
            if (i < 6) {
                ((work.widget.GridView) screen.getWidget(18002)).setCell(label, i);
                continue;
            } else if (i == 6) {
                ((work.widget.GridView) screen.getWidget(18004)).setCell(label, (i - 6));
                continue;
            } else {
                ((work.widget.GridView) screen.getWidget(18003)).setCell(label, (i - 7));
                continue;
            }
        }

        ((work.widget.ScrollList) screen.getWidget(18001)).clear();
        if (bufferArray == null) {
            return;
        }

        ((work.widget.LabelItem) screen.getWidget(18010)).setIcon(new work.constants.Sprite(5961515, bufferArray[77].intValue()));
        ((work.widget.LabelItem) screen.getWidget(18009)).setItemCode(bufferArray[2].intValue(), bufferArray[2].intValue()%100, 0);

        for (int i = 0; i < 13; ++i) {
            int eleKind = bufferArray[10 + i * 5].intValue();
            int canEquip = bufferArray[11 + i * 5].intValue();
            if (eleKind != 0) {
                work.widget.LabelItem item = new work.widget.LabelItem("", 0, 0);
                item.setIcon(work.entity.PhoneRecord.buildFrame(eleKind));
                item.setCodeBadge(eleKind);

                // 按部位码放入对应的格子
                switch (canEquip) {
                case 1:
                    ((work.widget.GridView) screen.getWidget(18002)).setCell(item, 1);
                    break;
                case 2:
                    ((work.widget.GridView) screen.getWidget(18002)).setCell(item, 0);
                    break;
                case 3:
                    ((work.widget.GridView) screen.getWidget(18002)).setCell(item, 3);
                    break;
                case 4:
                    ((work.widget.GridView) screen.getWidget(18003)).setCell(item, 4);
                    break;
                case 5:
                    ((work.widget.GridView) screen.getWidget(18003)).setCell(item, 3);
                    break;
                case 6:
                    ((work.widget.GridView) screen.getWidget(18003)).setCell(item, 0);
                    break;
                case 7:
                    ((work.widget.GridView) screen.getWidget(18003)).setCell(item, 1);
                    break;
                case 8:
                    ((work.widget.GridView) screen.getWidget(18002)).setCell(item, 4);
                    break;
                case 9:
                    ((work.widget.GridView) screen.getWidget(18002)).setCell(item, 5);
                    break;
                case 10:
                    ((work.widget.GridView) screen.getWidget(18004)).setCell(item, 0);
                    break;
                case 11:
                    ((work.widget.GridView) screen.getWidget(18003)).setCell(item, 6);
                    break;
                case 12:
                    ((work.widget.GridView) screen.getWidget(18003)).setCell(item, 7);
                    break;
                case 13:
                    ((work.widget.GridView) screen.getWidget(18002)).setCell(item, 2);
                    break;
                }
            }
        }

        // 属性文字
        final StringBuffer buffer = appendString(appendString(null, GameText.messages[6]), bufferArray[1].toString());
        ((work.widget.ScrollList) screen.getWidget(18001)).addItem(buffer.toString(), false);

        // ELEMENT_LABELS is offset by 3, so an element value of -3 reads label 0 and the value
        // must be at least -3.
        final StringBuffer element = appendString(appendString(null, GameText.messages[22]), GameText.factionNames[3 + bufferArray[3].intValue()]);
        ((work.widget.ScrollList) screen.getWidget(18001)).addItem(element.toString(), false);

        final StringBuffer tribe = appendLong(appendString(null, GameText.messages[28]), bufferArray[4].intValue());
        ((work.widget.ScrollList) screen.getWidget(18001)).addItem(tribe.toString(), false);

        final StringBuffer classSolid = appendLong(appendString(null, GameText.messages[29]), bufferArray[6].intValue());
        ((work.widget.ScrollList) screen.getWidget(18001)).addItem(classSolid.toString(), false);

        final StringBuffer classliquid = appendString(appendString(null, GameText.messages[23]), bufferArray[7].toString());
        ((work.widget.ScrollList) screen.getWidget(18001)).addItem(classliquid.toString(), false);

        final StringBuffer classgas = appendLong(appendString(null, GameText.messages[25]), bufferArray[9].intValue());
        ((work.widget.ScrollList) screen.getWidget(18001)).addItem(classgas.toString(), false);

        final StringBuffer tec = appendString(appendString(null, GameText.messages[27]), bufferArray[5].toString());
        ((work.widget.ScrollList) screen.getWidget(18001)).addItem(tec.toString(), false);

        // The list is resized to fit its content first, because the menu position below reads the
        // new height.
        screen.getWidget(18001).setSize(0, ((work.widget.ScrollList) screen.getWidget(18001)).getTotalHeight());
        // 命令菜单放到属性列表下方
        screen.getWidget(18005).setPosition(screen.getWidget(18005).posX,
                screen.getWidget(18001).posY + screen.getWidget(18001).height);
    }

    // 显示提示文字
    public final void showEventMessage(work.widget.GameScreen screen) {
        if (screen.leftAction == 18002 ||
                screen.leftAction == 18003 ||
                screen.leftAction == 18004) {
            pendingKind = screen.leftAction;
            int slot = resolveSlotCode(screen);
            // 关闭提示
            MenuScreen.getInstance().setAction(0);
            // The loop does not stop at the first match, so a later entry with the same slot code
            // replaces the tip. A slot of -1 matches only an entry whose slot code is -1.
            for (int i = 0; i < 13; ++i) {
                if (bufferArray[11 + i * 5].intValue() == slot) {
                    StringBuffer buffer = null;
                    // An entry with an empty name shows nothing, and the tip stays off because its
                    // timer was already set to 0.
                    if (((app.ui.StringValue) bufferArray[12 + i * 5]).getText().equals("")) {
                        return;
                    }
                    // The "*2" prefix is added only when the level requirement exceeds player stat
                    // 5.
                    if (bufferArray[13 + i * 5].intValue() > GameState.player.getAttribute(5)) {
                        buffer = appendString(buffer, "*2");
                    }
                    buffer = appendLong(buffer, bufferArray[13 + i * 5].intValue());

                    buffer = appendString(buffer, GameText.moduleLabels[150]);

                    String[] detail = new String[] {
                            (new StringBuffer()).append(app.ui.UiUtil.getRankMark((long) bufferArray[10 + i * 5].intValue()))
                                    .append(((app.ui.StringValue) bufferArray[12 + i * 5]).getText()).toString(), buffer.toString() };

                    int cursor = ((work.widget.GridView)screen.getWidget(pendingKind)).getCursor();
                    MenuScreen.getInstance().showList(((work.widget.GridView)screen.getWidget(pendingKind)).getCellX(cursor, true),
                            ((work.widget.GridView)screen.getWidget(pendingKind)).getCellY(cursor, true), detail);
                    // The timer comes from the screen code, so code 15000 gives 15 + 1000 = 1015.
                    MenuScreen.getInstance().setAction(screen.code / 1000 + 1000);
                }
            }
        }
    }

    // 按当前格子控件和光标位置换算部位码
    private int resolveSlotCode(work.widget.GameScreen screen) {
        int slot = -1;
        if (screen == null) {
            // A null screen gives 0 rather than the -1 used for cells with no slot.
            return 0;
        }
        if (screen.focusedWidget != null) {
            int cursor = ((work.widget.GridView)screen.getWidget(pendingKind)).getCursor();
            // This table is the inverse of the switch in refreshPanel, so change both together.
            // Cell 0 of grid 18002 maps to slot 2, and refreshPanel draws slot 2 in that same
            // cell. Cells with no slot, and cursors past the table, give -1.
            if (pendingKind == 18002) {
                switch (cursor) {
                case 0:
                    slot = 2;
                    break;
                case 1:
                    slot = 1;
                    break;
                case 2:
                    slot = 13;
                    break;
                case 3:
                    slot = 3;
                    break;
                case 4:
                    slot = 8;
                    break;
                case 5:
                    slot = 9;
                    break;
                }
            } else if (pendingKind == 18003) {
                switch (cursor) {
                case 0:
                    slot = 6;
                    break;
                case 1:
                    slot = 7;
                    break;
                case 2:
                    slot = -1;
                    break;
                case 3:
                    slot = 5;
                    break;
                case 4:
                    slot = 4;
                    break;
                case 5:
                    slot = -1;
                    break;
                case 6:
                    slot = 11;
                    break;
                case 7:
                    slot = 12;
                    break;
                case 8:
                    slot = -1;
                    break;
                }
            } else if (pendingKind == 18004) {
                slot = 10;
            }
        }
        return slot;
    }

    public static void fillRecordPanel(app.ui.Value[] data, work.widget.GameScreen screen) {
        if (screen.getWidget(17002) == null) {
            return;
        }
        ((work.widget.GridView) screen.getWidget(17003)).clearCells();
        // Data layout: [1] is the record id, [4] the entry count, then pairs from index 5 of frame
        // code and name. A count of 3 uses indices 5 to 10 and cells 0 to 5.
        work.entity.PhoneRecord record = GameState.findPlace(data[1].intValue());
        ((work.widget.LabelItem) screen.getWidget(17001)).setItem(record);
        ((work.widget.ScrollList) screen.getWidget(17002)).clear();
        StringBuffer buffer = appendString(null, GameText.messages[9]);
        appendString(buffer, app.ui.UiUtil.getRankMark((long) record.mapY));
        appendString(buffer, record.label);
        ((work.widget.ScrollList) screen.getWidget(17002)).addItem(buffer.toString(), false);
        StringBuffer hint = appendString(appendString(appendString(null, "*9"), GameText.messages[10]), "");
        ((work.widget.ScrollList) screen.getWidget(17002)).addItem(hint.toString(), false);
        ((work.widget.GridView) screen.getWidget(17003)).clearCells();
        int count = data[4].intValue();
        ((work.widget.GridView) screen.getWidget(17003)).setTotalWidth(count * 2);
        // 每项占两格：图标和名字
        for (int i = 0; i < count; ++i) {
            work.widget.LabelItem icon = new work.widget.LabelItem("", 0, 0);
            work.constants.Sprite sprite = null;
            // A frame code of 0, or a null frame, falls back to the default sprite.
            if (data[i * 2 + 5].intValue() != 0) {
                sprite = work.entity.PhoneRecord.buildFrame(data[i * 2 + 5].intValue());
            }
            if (sprite == null) {
                sprite = new work.constants.Sprite(5610000);
            }
            icon.setIcon(sprite);
            ((work.widget.GridView) screen.getWidget(17003)).setCell(icon, i * 2);
            work.widget.LabelItem nameLabel = new work.widget.LabelItem(data[i * 2 + 6].toString(), GameText.colorPalette[9], 0);
            ((work.widget.GridView) screen.getWidget(17003)).setCell(nameLabel, i * 2 + 1);
        }
        screen.contentHeight = screen.getWidget(17003).posY + screen.getWidget(17003).height + 10;
    }

    public final void handleRecordSelect(work.widget.GameScreen screen) {
        if (screen.focusedWidget == null) {
            return;
        }
        // 只响应图标所在的格子
        switch (((work.widget.GridView) screen.getWidget(17003)).getCursor()) {
        case 0:
        case 2:
        case 4:
        case 6:
        case 8:
        case 10:
            controller.startSelection(1, screen, true, null, true);
            break;
        }
    }

    /**
     * The gem picked in the picker 93 for the hole under the cursor of 17003 (handleRecordSelect):
     * none gives messages[53]; a gem is kept in slot 0 and confirmed with messages[54], result
     * toKey(17) + 1 (inlayGem).
     */
    public final void pickGem(work.widget.GameScreen screen) {
        PhoneRecord gem = controller.takeSelectedItem();
        if (gem == null) {
            ScreenStack.getInstance().showMessage("", GameText.messages[53], 240, 0, (Display.screenHeight >> 1) - 40, 1000L);
            return;
        }
        screen.setSlot(0, new IntValue(gem.mapX));
        ScreenStack.getInstance().showMenu(GameText.messages[54], "", ScreenStack.toKey(17) + 1, -1, false, screen, null);
    }

    /**
     * Result toKey(17) + 1: the gem goes into the hole. (inferred) 1009 sub 74 [equipment (level,
     * kept by 镶嵌), gem, hole (the icon cell's row)], the sub its answer (screen 17 closed) comes
     * under.
     */
    public final void inlayGem(work.widget.GameScreen screen) {
        Display.setBusy(true, false);
        Network.getInstance();
        Network.send(1009, new ShortValue((short) 74), new IntValue(level), new IntValue(screen.getSlot(0).toInt()),
                new ByteValue((byte) (((work.widget.GridView) screen.getWidget(17003)).getCursor() / 2)));
    }

    public final void applyPanelState(boolean isPet, work.widget.GameScreen screen) {
        if (!isPet) {
            CacheManager.getInstance().loadTexts(screen, 16, 12);
            chooser.setAction(0);
            screen.setSlot(0, new IdHolder(System.currentTimeMillis()));
        } else {
            CacheManager.getInstance().loadTexts(screen, 16, 13);
            screen.setSlot(0, new IdHolder(0L));
            // Old results are cleared before the request, so the redraw below shows an empty grid
            // until the list is filled again.
            challenges.removeAllElements();
            Network.getInstance();
            Network.send(1521, new app.ui.ByteValue((byte) 9));
            refreshResultList(screen);
        }
    }

    // 分解：弹出确认
    public final void showWarningIfMissing(work.widget.GameScreen screen) {
        // The dialog needs a selected result, an unlocked grid 16002, and 16001 as the left
        // action.
        if (getSelectedResult(screen) == null) {
            return;
        }
        if ((screen.getWidget(16002).isLocked()) == false) {
            if (screen.leftAction == 16001) {
                GameController.showListDialog(-1, -1,
                        1,
                        34, 0,
                        new String[] {GameText.messages[359], GameText.actionLabels[2]}, 1 << 26, screen);
            }
        }
    }

    /**
     * Result toKey(16) + 2: the equipment under the cursor of 16001 is decomposed. (inferred)
     * 1521 sub 11 [item], the sub its answer (fillDecomposeResults) comes under.
     */
    public final void decompose(work.widget.GameScreen screen) {
        app.ui.Value[] result = getSelectedResult(screen);
        if (result == null) {
            return;
        }
        Network.getInstance();
        Network.send(1521, new app.ui.ByteValue((byte) 11), new IntValue(result[2].intValue()));
    }

    // 分解结果
    public static void fillDecomposeResults(app.ui.Value[] buffer, work.widget.GameScreen screen) {
        work.widget.GridView resultList = (work.widget.GridView) screen.getWidget(16002);

        // Buffer layout: [3] is the material count, then triplets from index 4 of frame code, name
        // and amount. Material 1 uses indices 7, 8 and 9.
        int cellCount = buffer[3].intValue();
        int colCount = resultList.getColumnCount();
        if (cellCount != 0) {
            resultList.setTotalWidth(cellCount * colCount);
        } else {
            // With no materials the grid still gets a width of 2.
            resultList.setTotalWidth(2);
        }
        {
            if (cellCount == 0) {
                ((work.widget.LabelItem) screen.getWidget(16004)).setText("分解失败！未获得材料");
            } else {
                ((work.widget.LabelItem) screen.getWidget(16004)).setText("分解成功！获得：");
            }
            // 每行一个材料图标，后面是材料名 + 数量
            for (int i = 0; i < cellCount; ++i) {
                work.widget.LabelItem label = new work.widget.LabelItem("", 0, 0);
                label.setIcon(work.entity.PhoneRecord.buildFrame(buffer[i * 3 + 4].intValue()));
                // Each material takes one row, with the icon in the first column and the text in
                // column 1. With 2 columns, material 1 uses cells 2 and 3.
                resultList.setCell(label, i * colCount);
                final StringBuffer text = appendString(appendString(null, buffer[i * 3 + 5].toString()), " X ");
                final StringBuffer countT = appendLong(text, buffer[i * 3 + 6].intValue());
                work.widget.Widget item = (new work.widget.LabelItem(countT.toString(), resultList.getColumnWidth(1), 0, 0, 0));
                item.color = work.constants.GameText.colorPalette[9];
                item.setStyle(1 << 26, false);
                resultList.setCell(item, i * colCount + 1);
            }

            // Container 16012 covers the title label plus the grid, with 10 extra.
            screen.getWidget(16012).setSize(0, screen.getWidget(16004).height + resultList.height + 10);
            // The materials got show under 16004; while they show, FIRE offers no other 分解.
            screen.showWidget(16002, false);
        }
    }

    // 选中结果的说明文字
    public final void refreshCountLabels(work.widget.GameScreen screen) {
        if (screen.getWidget(16003) == null) {
            return;
        }

        work.widget.ScrollList list = (work.widget.ScrollList) screen.getWidget(16003);
        list.clear();
        final app.ui.Value[] result = getSelectedResult(screen);
        if (result == null) {
            return;
        }
        // Text is shown only while 16001 is the left action. The list is still cleared before this
        // check.
        if (screen.leftAction != 16001) {
            return;
        }

        StringBuffer buffer = appendString(null, GameText.messages[6]);
        buffer = appendString(buffer, app.ui.UiUtil.getRankMark((long) result[4].intValue()));
        buffer = appendString(buffer, result[3].toString());
        list.addItem(buffer.toString(), false);

        buffer = appendLong(appendString(null, GameText.messages[7]), result[5].intValue());
        list.addItem(buffer.toString(), false);

        // Shows result[6] and result[7] as a fraction, for example 3/10.
        buffer = appendString(appendString(null, GameText.messages[124] + "："), result[6].intValue() + "/" + result[7].intValue());
        list.addItem(buffer.toString(), false);

        list.setSize(0, list.getTotalHeight());
        screen.contentHeight = list.posY + list.height;
    }

    public final app.ui.Value[] getSelectedResult(work.widget.GameScreen screen) {
        int resultCount = challenges.size();
        if (resultCount <= 0) {
            return null;
        }

        int cursor = ((work.widget.GridView)screen.getWidget(16001)).getCursor();
        // A cursor past the last result gives null, and so does an empty list.
        if (cursor < resultCount) {
            return (app.ui.Value[]) challenges.elementAt(cursor);
        }
        return null;
    }

    public final void refreshResultList(work.widget.GameScreen screen) {
        ((work.widget.GridView)screen.getWidget(16001)).clearCells();

        int resultCount = challenges.size();
        if (resultCount <= 0) {
            return;
        }

        for (int i = 0; i < resultCount; ++i) {
            app.ui.Value[] result = (app.ui.Value[]) challenges.elementAt(i);
            work.widget.LabelItem item = (new work.widget.LabelItem("", 0, 0));
            item.setIcon(work.entity.PhoneRecord.buildFrame(result[4].intValue()));
            item.setCodeBadge(result[4].intValue());
            ((work.widget.GridView)screen.getWidget(16001)).setCell(item, i);
        }
    }

    public final void openMenu(int currentId) {
        work.widget.GameScreen screen = work.widget.ScreenStack.getInstance().pushScreen(15,
                (byte) 3, new work.widget.GameScreen(0, 0, 0, -1));

        // With -1 the index and items are left unset. Ids 2, 3 and any id not listed also leave
        // the items unset.
        if (currentId != -1) {
            String[] items = null;
            screen.getSlot(0).setValue(currentId);
            switch (currentId) {
            case 0:
                items = new String[] { GameText.moduleLabels[21],
                        GameText.moduleLabels[24], GameText.moduleLabels[25] };
                break;
            case 1:
                items = new String[] {
                        GameText.messages[99],
                        GameText.moduleLabels[21], GameText.moduleLabels[22], GameText.moduleLabels[65]};
                break;
            case 4:
                items = new String[] { GameText.moduleLabels[121],
                        GameText.moduleLabels[21], GameText.moduleLabels[22], GameText.moduleLabels[65] };
                break;
            case 5:
                items = new String[] { GameText.moduleLabels[122],
                        GameText.moduleLabels[21], GameText.moduleLabels[22], GameText.moduleLabels[65] };
                break;
            case 6:
                items = new String[] { GameText.moduleLabels[131],
                        GameText.moduleLabels[21], GameText.moduleLabels[22], GameText.moduleLabels[65] };
                break;
            }
            if (items != null) {
                ((work.widget.ScrollList2) screen.getWidget(15005)).setItems(items);
            }
        }

        refreshList(screen, currentId, true);
    }

/*
 * Panel that handles player lists, their context menus and the detail view
 * of the selected row.
 */

    /**
     * Set by refreshDetail when a record is shown. While true, slot row[3] - 1 is drawn
     * highlighted.
     */
    public boolean listMode;

    private Piece activatePlayer;

    public Vector lineCache;

    public Vector players;

    public Vector gridItems;
    /**
     * When false, labels[153] and list mode 8 show messages[395] instead of sending 1157.
     */
    public static boolean autoLogin = true;

    /**
     * Players shown in grid 15004, one grid row each, in display order.
     */
    private Vector selectedPlayers = new Vector();

    /**
     * String[] rows behind grid 13001, laid out as read by refreshDetail.
     */
    public Vector placeRows = new Vector();


    /**
     * 根据菜单选项执行对应命令
     */
    public final void onMenuCommand() {
        String chosen = GameController.popText(10);
        // With no selected player only a message is shown and screen 15 stays open. A null choice
        // below also leaves it open.
        if (activatePlayer == null) {
            ScreenStack.getInstance().showDialog("", GameText.messages[473], 112, 0, (Display.screenWidth >> 1) - 40, 1000L);
            return;
        }
        // This must come before the dispatch, because the labels[153] and labels[157] branches
        // send GameState.map's id.
        GameState.map = activatePlayer;
        if (chosen == null) {
            return;
        }
        if (chosen.equals(GameText.messages[99])) {
            tryJoin(new IntValue(activatePlayer.getId()));
        } else if (chosen.equals(GameText.moduleLabels[21])) {
            Network.getInstance();
            Network.send(1303, new ByteValue((byte) 1), new IntValue(activatePlayer.getOwnerId()));
        } else if (chosen.equals(GameText.moduleLabels[22])) {
            GameController.sendText(activatePlayer.getOwnerId(), activatePlayer.getLabel());
        } else if (chosen.equals(GameText.moduleLabels[23])) {
            Network.getInstance();
            Network.send(1019, new ByteValue((byte) 29), new IntValue(activatePlayer.getOwnerId()), new StringValue(activatePlayer.getLabel()));
        } else if (chosen.equals(GameText.moduleLabels[24])) {
            // The trailing byte and requestType carry the same value: 0 here and 1 for labels[25].
            Network.getInstance();
            Network.send(1056, new ByteValue((byte) 1), new IntValue(activatePlayer.getOwnerId()), new ByteValue((byte) 0));
            MenuScreen.getInstance().mode2 = 0;
        } else if (chosen.equals(GameText.moduleLabels[25])) {
            Network.getInstance();
            Network.send(1056, new ByteValue((byte) 1), new IntValue(activatePlayer.getOwnerId()), new ByteValue((byte) 1));
            MenuScreen.getInstance().mode2 = 1;
        } else if (chosen.equals(GameText.moduleLabels[65])) {
            GameScreen bindingSkillPanel = ScreenStack.getInstance().pushScreen(21, (byte) 3, new GameScreen(0, 0, 0, -1));
            PetMenuScreen.getInstance().setFriendFromText(activatePlayer.getLabel(), bindingSkillPanel);
        } else if (chosen.equals(GameText.moduleLabels[121])) {
            Network.getInstance();
            Network.send(1132, new ShortValue((short) 4), new IntValue(activatePlayer.getOwnerId()));
        } else if (chosen.equals(GameText.moduleLabels[122])) {
            Network.getInstance();
            Network.send(1132, new ShortValue((short) 1), new IntValue(activatePlayer.getOwnerId()));
        } else if (chosen.equals(GameText.moduleLabels[131])) {
            Network.getInstance();
            Network.send(1107, new ShortValue((short) 29), new IntValue(activatePlayer.getOwnerId()));
        } else if (chosen.equals(GameText.moduleLabels[153])) {
            if (!autoLogin) {
                ScreenStack.getInstance().showDialog(GameText.messages[395], "", 176, 0, (Display.screenWidth >> 1) - 40, 1000L);
            } else {
                Network.getInstance();
                Network.send(1157, new ByteValue((byte) 2), new IntValue(GameState.player.getOwnerId()), new IntValue(GameState.map.getOwnerId()));
            }
        } else if (chosen.equals(GameText.moduleLabels[157])) {
            // A player that matches containsTeamMember closes screen 15 here and returns before
            // any request is sent.
            if (isMember(GameState.map)) {
                ScreenStack.getInstance().closeScreen(15);
                ScreenStack.getInstance().showDialog("", GameText.messages[396], 112, 0, (Display.screenWidth >> 1) - 40, 2000L);
                return;
            }
            Network.getInstance();
            Network.send(1158, new ByteValue((byte) 2), new IntValue(GameState.player.getOwnerId()), new IntValue(GameState.map.getOwnerId()));
        }
        ScreenStack.getInstance().closeScreen(15);
    }


    /**
     * Screen 15 activation: 15002 opens name input, 15003 searches by exact name, and 15004 acts
     * on the chosen row.
     */
    public final void onListSelect(GameScreen screen) {
        int currentId = screen.currentId;
        if (currentId == 15002) {
            TextInputForm.show(GameText.messages[374], 20, 0, "", screen);
        } else if (currentId == 15003) {
            TextField2 textField = (TextField2) screen.getWidget(15002);
            String inputText = textField.takeText().toString();
            int playerCount = selectedPlayers.size();
            // A name with no match in a non-empty list does nothing. Only an empty list shows
            // messages[3].
            if (playerCount > 0) {
                for (int i = 0; i < playerCount; i++) {
                    Piece mo = (Piece) (selectedPlayers.elementAt(i));
                    if (mo.getLabel().equals(inputText)) {
                        // 找到的玩家移到列表首位
                        if (playerCount > 1) {
                            selectedPlayers.removeElementAt(i);
                            selectedPlayers.insertElementAt(mo, 0);
                        }
                        screen.setCurrentId(15004);
                        ((GridView) screen.getWidget(15004)).resetCursor();
                        int listMode = screen.getSlot(0).getInt();
                        // isReset is false so the reordered list is kept. A reset would rebuild it
                        // from GameState.monsters and undo the move.
                        this.refreshList(screen, listMode, false);
                        return;
                    }
                }
            } else {
                ScreenStack.getInstance().showDialog("", GameText.messages[3], 112, 0, (Display.screenWidth >> 1) - 40, 1000L);
            }
        } else if (currentId == 15004) {
            int playerCount;
            if ((playerCount = selectedPlayers.size()) <= 0) {
                ScreenStack.getInstance().showDialog("", GameText.messages[3], 112, 0, (Display.screenWidth >> 1) - 40, 1000L);
                return;
            }
            GridView grid;
            int indexData;
            // Each player fills one grid row of getColumns() cells, so the player index is the
            // cell index divided by the column count. With 3 columns, cell 7 is player 2. An index
            // past the list means the grid is stale, so the list is rebuilt instead of acting.
            if ((indexData = (grid = (GridView) screen.getWidget(15004)).getCursor() / grid.getColumnCount()) >= selectedPlayers.size()) {
                int listMode = screen.getSlot(0).getInt();
                this.refreshList(screen, listMode, true);
                return;
            }
            Piece gameMonster = (Piece) (selectedPlayers.elementAt(indexData));
            // playerName
            LabelItem item = (LabelItem) grid.getCell(indexData * grid.getColumnCount());
            String playerName = item.getText();
            // The grid and selectedPlayers can drift apart. If the name in the row's first cell
            // does not match, the list is rebuilt rather than acting on another player.
            if (!playerName.equals(gameMonster.getLabel())) {
                int listMode = screen.getSlot(0).getInt();
                this.refreshList(screen, listMode, true);
                return;
            }
            // Both fields are set before dispatch. The branches below read GameState.map, and a
            // context-menu choice later goes through onMenuCommand, which acts on activatePlayer.
            activatePlayer = gameMonster;
            GameState.map = gameMonster;
            int prevIndex = screen.getSlot(0).getInt();
            // Slot 0 holds the list mode. Modes 9 and 10 send the same duel requests as labels[24]
            // and labels[25], mode 7 matches labels[157], and mode 8 matches labels[153]. Any
            // other mode opens the context menu.
            if (prevIndex == 9) {
                Network.getInstance();
                Network.send(1056, new ByteValue((byte) 1), new IntValue(gameMonster.getOwnerId()), new ByteValue((byte) 0));
                MenuScreen.getInstance().mode2 = 0;
            } else if (prevIndex == 10) {
                Network.getInstance();
                Network.send(1056, new ByteValue((byte) 1), new IntValue(gameMonster.getOwnerId()), new ByteValue((byte) 1));
                MenuScreen.getInstance().mode2 = 1;
            } else if (prevIndex == 7) {
                if (isMember(GameState.map)) {
                    ScreenStack.getInstance().closeScreen(15);
                    ScreenStack.getInstance().showDialog("", GameText.messages[396], 112, 0, (Display.screenWidth >> 1) - 40, 2000L);
                    return;
                }
                Network.getInstance();
                Network.send(1158, new ByteValue((byte) 2), new IntValue(GameState.player.getOwnerId()), new IntValue(GameState.map.getOwnerId()));
            } else if (prevIndex == 8) {
                if (!autoLogin) {
                    ScreenStack.getInstance().showDialog(GameText.messages[395], "", 176, 0, (Display.screenWidth >> 1) - 40, 1000L);
                } else {
                    Network.getInstance();
                    Network.send(1157, new ByteValue((byte) 2), new IntValue(GameState.player.getOwnerId()), new IntValue(GameState.map.getOwnerId()));
                }
            } else { // 其它
                GameController.showListDialog(-1, -1, 1, 72, 0, ((ScrollList2) screen.getWidget(15005)).getItems(), 67108864, screen);
            }
        }
    }

    /**
     * Redraws grid 15004 from selectedPlayers. When isReset is true it refills that list first.
     */
    private void refreshList(GameScreen screen, int prevIndex, boolean isReset) {
        String label;
        // A reset rebuilds selectedPlayers from GameState.monsters in order. In list mode 1 it
        // skips players with the lock flag.
        if (isReset) {
            selectedPlayers.removeAllElements();
            int gameMonsterCount = GameState.monsters.size();
            for (int i = 0; i < gameMonsterCount; i++) {
                Piece gameMonster = (Piece) (GameState.monsters.elementAt(i));
                if (prevIndex == 1 && isTeamActor(gameMonster)) {
                    continue;
                }
                selectedPlayers.addElement(gameMonster);
            }
        }
        GridView grid = (GridView) screen.getWidget(15004);
        grid.clearCells();
        int columnCount = grid.getColumnCount();
        int playerCount;
        // An empty list still gets one row of columnCount cells, and only cell 0 holds the
        // message. Mode 1 uses messages[474] instead of messages[3].
        if ((playerCount = selectedPlayers.size()) <= 0) {
            CacheManager.getInstance().loadTexts(screen, 15, 11);
            grid.setTotalWidth(columnCount);
            label = GameText.messages[3];
            if (prevIndex == 1) {
                label = GameText.messages[474];
            }
            grid.setCell(new LabelItem(label, GameText.colorPalette[9], 0), 0);
        } else {
            CacheManager.getInstance().loadTexts(screen, 15, 12);
            // The cell count is columns times players; 3 columns and 4 players give 12 cells. A
            // selection left past the end is pulled back to the last cell, 11.
            int largeWidth = columnCount * playerCount;
            grid.setTotalWidth(largeWidth);
            if (grid.getCursor() >= largeWidth) {
                grid.setCursor(largeWidth - 1);
            }
            int itemWidth = grid.getColumnWidth(0) - 2;
            for (int i = 0; i < playerCount; i++) {
                Piece gameMonster = (Piece) (selectedPlayers.elementAt(i));
                // Each row supplies three cells: name, role name, and stat with suffix.
                // columnCount therefore must not exceed three. The role index is offset by 3, so
                // attribute 20 of -3 maps to roleNames[0].
                String line[] = {gameMonster.getLabel(), GameText.factionNames[gameMonster.getAttribute(20) + 3],
                        new StringBuffer().append(gameMonster.getAttribute(6)).append(GameText.moduleLabels[150]).toString()};
                for (int j = 0; j < columnCount; j++) {
                    Widget labelItem = new LabelItem(line[j], GameText.colorPalette[9], 0);
                    if (j == 0) {
                        labelItem.setSize(itemWidth, 0);
                        labelItem.setStyle(67108864, false);
                    }
                    grid.setCell(labelItem, i * columnCount + j);
                }
            }
        }
        // The scrollable height ends 10 above the grid's bottom.
        screen.contentHeight = grid.posY + grid.height - 10;
    }

    /**
     * Opens list 15 of nearby players in the given mode. The mode goes to slot 0, where
     * onListSelect reads it back: 1 team invite, 4 and 5 master and apprentice, 7 PK, 8 duel, 9 and
     * 10 challenge requests, -1 the plain list.
     */
    public final void openList(int mode) {
        GameScreen screen = ScreenStack.getInstance().pushScreen(15, (byte) 3, new GameScreen(0, 0, 0, -1));
        screen.setSlot(0, new IntValue(mode));
        refreshList(screen, mode, true);
    }

    public final void onOpenDetail(GameScreen screen) {
        String slots[];
        if (((GridView) screen.getWidget(13001)).isFocused()) {
            if ((slots = this.getSelectedRow(13001, screen)) != null) {
                GameController.showListDialog(-1, -1, 1, 34, 0, new String[]{GameText.actionLabels[2], GameText.actionLabels[15]}, 67108864, screen);
                // 0: 选中行
                int index = ((GridView) screen.getWidget(13001)).getCursor();
                IntValue indexValue = new IntValue(index);
                screen.setSlot(0, indexValue);
            }
        } else if (((LabelItem) screen.getWidget(13004)).isFocused()) {
            ScreenStack.getInstance().closeScreen(13);
        }
    }

    public final void onChoiceSelect(GameScreen screen) {
        String slots[] = this.getSelectedRow(13001, screen);
        String administrator = GameController.popText(10);
        if (administrator.equals(GameText.commands[2])) {
            Network.getInstance();
            Network.send(1032, new ByteValue((byte) 1), new IntValue(Integer.parseInt(slots[0])));
        } else if (administrator.equals(GameText.commands[15])) {
            // 1: 选中行
            int index = ((GridView) screen.getWidget(13001)).getCursor();
            IntValue indexValue = new IntValue(index);
            screen.setSlot(1, indexValue);
            Network.getInstance();
            Network.send(1009, new ShortValue((short) 70), new IntValue(Integer.parseInt(slots[0])));
        }
    }

    /**
     * When b is true, a progress header and layout 11 are used. When b is false and a record
     * exists, the record lines are added and the next slot is claimed.
     */
    public final void refreshDetail(boolean b, GameScreen screen) {
        if (screen.getWidget(13003) == null) {
            return;
        }
        screen.getWidget(13002).setStyle(256, true);
        ((ScrollList) screen.getWidget(13003)).clear();
        ((GridView) screen.getWidget(13002)).clearCells();

        String row[];
        row = this.getSelectedRow(13001, screen);
        PhoneRecord currentRecord = null;
        if (row != null) {
            // The record is looked up by the id in row[0]. Without a match, the line shows number
            // 0 and an empty name.
            currentRecord = GameState.findPlace(Integer.parseInt(row[0]));
        }
        String name1 = "";
        int currentData = 0;
        if (currentRecord != null) {
            name1 = currentRecord.label;
            currentData = currentRecord.mapY;
        }
        if (b && row != null) {
            StringBuffer rows;
            rows = UiUtil.appendString((StringBuffer) null, new StringBuffer().append("*9").append(GameText.messages[405]).toString());
            // The progress part is added only while fewer than six slots are used.
            if (Integer.parseInt(row[3]) < 6) {
                UiUtil.appendString(rows, new StringBuffer().append(row[3]).append(1).toString());
                UiUtil.appendString(rows, row[2]);
            }
            ((ScrollList) screen.getWidget(13003)).addItem(rows.toString(), false);
        }
        StringBuffer buffer;
        buffer = UiUtil.appendString((StringBuffer) null, GameText.messages[6]);
        UiUtil.appendString(buffer, UiUtil.getRankMark((long) currentData));
        UiUtil.appendString(buffer, name1);
        ((ScrollList) screen.getWidget(13003)).addItem(buffer.toString(), false);
        LabelItem labelItem;
        (labelItem = new LabelItem(GameText.messages[10], 35, 19, 0, 0)).color = GameText.colorPalette[9];
        ((GridView) screen.getWidget(13002)).setCell(labelItem, 0);

        if (!b && currentRecord != null) {
            listMode = true;
            screen.titleTexts[2] = "";
            // Claims the next free frame slot. row[3] counts the used slots, and slot k keeps its
            // frame id at row[4 + 2k]. With row[3] = 2 this writes "0" to row[8] and raises row[3]
            // to 3. The array is the one held in placeRows, so the change stays in the list.
            row[4 + (Integer.parseInt(row[3]) << 1)] = "0";
            row[3] = Integer.toString(1 + Integer.parseInt(row[3]));
            ((LabelItem) screen.getWidget(13005)).setItem(currentRecord);

            StringBuffer line;
            buffer = UiUtil.appendString((StringBuffer) null, new StringBuffer().append("*9").append(GameText.messages[255]).append("：").toString());
            if (currentRecord.seed == 1) {
                line = UiUtil.appendString(buffer, new StringBuffer().append("*9").append(GameText.messages[360]).toString());
            } else {
                line = UiUtil.appendString(buffer, new StringBuffer().append("*9").append(GameText.messages[361]).toString());
            }
            ((ScrollList) screen.getWidget(13003)).addItem(line.toString(), false);
            UiUtil.appendLong(buffer = UiUtil.appendString((StringBuffer) null, new StringBuffer().append("*9").append(GameText.messages[118]).append("：").toString()), UiUtil.unsignedByte(currentRecord.flags));
            ((ScrollList) screen.getWidget(13003)).addItem(buffer.toString(), false);
            UiUtil.appendLong(buffer = UiUtil.appendString((StringBuffer) null, new StringBuffer().append("*9").append(GameText.messages[479]).toString()), currentRecord.width);
            UiUtil.appendString(buffer, "/");
            UiUtil.appendLong(buffer, currentRecord.height);
            ((ScrollList) screen.getWidget(13003)).addItem(buffer.toString(), false);
        }
        if (row != null) {
            // There are six frame slots, with ids at row[4], row[6] through row[14], so a row
            // needs at least 15 entries. A frame id of 0 means the slot is empty.
            for (byte slot = 0; slot < 6; slot++) {
                int frameId = Integer.parseInt(row[slot * 2 + 4]);
                Sprite sprite = null;
                if (frameId != 0) {
                    sprite = PhoneRecord.buildFrame(frameId);
                }

                // The slot just cleared above is slot row[3] - 1. While mode is set it gets the
                // highlighted frame, and other empty slots get the plain empty frame.
                if (listMode && 2 * (Integer.parseInt(row[3]) - 1) == slot * 2) {
                    sprite = new Sprite(5620000);
                } else if (sprite == null && frameId == 0) {
                    sprite = new Sprite(5610000);
                }

                (labelItem = new LabelItem("", 0, 0)).setIcon(sprite);
                ((GridView) screen.getWidget(13002)).setCell(labelItem, slot + 1);
            }

            layoutDetail(b, screen);
            if (b) {
                return;
            }
        }

        layoutDetail(b, screen);
    }

    /**
     * Returns the stored array itself, so writes to it change placeRows. Returns null when
     * placeRows is empty or the selection lies past its end.
     */
    public final String[] getSelectedRow(int listId, GameScreen screen) {
        int size;
        if ((size = placeRows.size()) <= 0) {
            return null;
        }
        int selected;
        if ((selected = ((GridView) screen.getWidget(13001)).getCursor()) < size) {
            return (String[]) placeRows.elementAt(selected);
        }
        return null;
    }

    public final void fillRows(int recordCount, GameScreen screen) {
        GridView grid;
        (grid = (GridView) screen.getWidget(13001)).clearCells();
        int rowCount;
        if ((rowCount = placeRows.size()) <= 0) {
            return;
        }

        // One cell per row. fields[1] is both the frame id and the tag.
        for (int i = 0; i < rowCount; i++) {
            String[] fields = (String[]) (placeRows.elementAt(i));
            LabelItem labelItem = new LabelItem("", 0, 0);
            labelItem.setIcon(PhoneRecord.buildFrame(Integer.parseInt(fields[1])));
            labelItem.setCodeBadge(Integer.parseInt(fields[1]));
            grid.setCell(labelItem, i);
        }
    }

    public static void layoutDetail(boolean b, GameScreen screen) {
        if (b) {
            CacheManager.getInstance().loadTexts(screen, 13, 11);
        } else {
            CacheManager.getInstance().loadTexts(screen, 13, 12);
        }
        // The list is sized to its content first, because the grid is then placed directly under
        // its bottom edge. The content height ends 20 above the grid's bottom.
        screen.getWidget(13003).setSize(0, ((ScrollList) screen.getWidget(13003)).getTotalHeight());
        screen.getWidget(13002).setPosition(screen.getWidget(13002).posX,
                screen.getWidget(13003).posY + screen.getWidget(13003).height);
        short posY = screen.getWidget(13002).posY;
        screen.contentHeight = posY + screen.getWidget(13002).height - 20;
    }

    public final void onAction(int actionId, GameScreen screen) {
        String options[] = null;
        // actionId toKey(12) + 1 and + 2 come back from the confirms raised for commands[14] and
        // commands[13]. These and 1789450000 skip the menu and go straight to dispatch.
        if (ScreenStack.getInstance().toKey(12) + 1 != actionId
                && ScreenStack.getInstance().toKey(12) + 2 != actionId
                && actionId != 1789450000) {
            // 普通选择：弹出操作菜单
            if (((IntValue) screen.getSlot(0)).value == 0) {
                if (GameState.friends.size() <= 0) {
                    return;
                }
            } else if (((IntValue) screen.getSlot(0)).value == 1) {
                if (GameState.blacklist.size() <= 0) {
                    return;
                }
            } else if (((IntValue) screen.getSlot(0)).value == 2) {
                if (controller.itemTable.size() <= 0) {
                    return;
                }
            }
            if (((IntValue) screen.getSlot(0)).value == 0) {
                // The labels[68] join entry is offered only in mode 0 and only when both leader
                // checks hold.
                if (isInTeam() && isSelfLeader()) {
                    options = new String[]{GameText.commands[2], GameText.commands[12], GameText.commands[13], GameText.commands[14],
                            GameText.moduleLabels[68]};
                } else {
                    options = new String[]{GameText.commands[2], GameText.commands[12], GameText.commands[13], GameText.commands[14]};
                }
            } else if (((IntValue) screen.getSlot(0)).value == 1) {
                options = new String[]{GameText.commands[2], GameText.commands[41]};
            } else if (((IntValue) screen.getSlot(0)).value == 2) {
                options = new String[]{GameText.commands[2], GameText.commands[12], GameText.commands[41]};
            }
            GameController.showListDialog(-1, -1, 1, 34, 0, options, 67108864, screen);
        } else {
            // 确认回调或菜单选择：执行对应操作
            int selected = ((GridView) screen.getWidget(12010)).getCursor();
            Value[] row = null;
            // There are three grid cells per row, so cell 5 belongs to row 1. Each row holds the
            // id as an IntValue at index 0 and the name at index 1.
            int rowIndex = selected / 3;
            if (((IntValue) screen.getSlot(0)).value == 0) {
                row = (Value[]) (GameState.friends.elementAt(rowIndex));
            } else if (((IntValue) screen.getSlot(0)).value == 1) {
                row = (Value[]) (GameState.blacklist.elementAt(rowIndex));
            } else if (((IntValue) screen.getSlot(0)).value == 2) {
                row = (Value[]) (controller.itemTable.elementAt(rowIndex));
            }

            String name = row[1].toString();
            String choice = GameController.popText(10);
            // Confirmed requests: + 1 (commands[14]) sends 1019 with 29, and + 2 (commands[13])
            // sends it with 14.
            if (ScreenStack.getInstance().toKey(12) + 1 == actionId) {
                Network.getInstance();
                Network.send(1019, new ByteValue((byte) 29), new IntValue(((IntValue) row[0]).value), new StringValue(name));
            } else if (ScreenStack.getInstance().toKey(12) + 2 == actionId) {
                Network.getInstance();
                Network.send(1019, new ByteValue((byte) 14), new IntValue(((IntValue) row[0]).value), new StringValue(name));
            } else if (choice.equals(GameText.moduleLabels[68])) {
                tryJoin(new IntValue(((IntValue) row[0]).value));
            } else if (choice.equals(GameText.commands[2])) {
                Network.getInstance();
                Network.send(1303, new ByteValue((byte) 1), new IntValue(((IntValue) row[0]).value));
            } else if (choice.equals(GameText.commands[12])) {
                GameScreen gs = ScreenStack.getInstance().pushScreen(21, (byte) 3, new GameScreen(0, 0, 0, -1));
                PetMenuScreen.getInstance().setFriendFromText(name, gs);
            } else if (choice.equals(GameText.commands[13])) {
                ScreenStack.getInstance().showMenu(new StringBuffer().append(GameText.messages[162]).append(name).append(GameText.messages[163]).toString(), "", ScreenStack.getInstance().toKey(12) + 2, ScreenStack.getInstance().toKey(12) + 102, false, screen, null);
            } else if (choice.equals(GameText.commands[14])) {
                ScreenStack.getInstance().showMenu(new StringBuffer().append(GameText.messages[164]).append(name).append(GameText.messages[165]).toString(), "", ScreenStack.getInstance().toKey(12) + 1, ScreenStack.getInstance().toKey(12) + 102, false, screen, null);
            } else if (choice.equals(GameText.commands[41])) {
                // Mode 2 sends 1019 with 18 and the other modes send it with 30.
                if (((IntValue) screen.getSlot(0)).value == 2) {
                    Network.getInstance();
                    Network.send(1019, new ByteValue((byte) 18), new IntValue(((IntValue) row[0]).value), new StringValue(name));
                } else {
                    Network.getInstance();
                    Network.send(1019, new ByteValue((byte) 30), new IntValue(((IntValue) row[0]).value), new StringValue(name));
                }
            }

            // Focus returns to the list after every action.
            screen.setCurrentId(12010);
        }
    }

    /**
     * Stable partition of GameState.friends. Rows whose third value is 1 move to the front and
     * all others follow, each group keeping its order. Every row needs at least three values.
     */
    public static void sortLinesByKind() {
        // line sort process
        int lineNum = GameState.friends.size();
        Vector nosays = new Vector(5);
        Vector says = new Vector(5);
        for (int i = 0; i < lineNum; i++) {
            Value[] pieces;
            if ((pieces = (Value[]) (GameState.friends.elementAt(i)))[2].getInt() == 1) {
                nosays.addElement(pieces);
            } else {
                says.addElement(pieces);
            }
        }
        GameState.friends.removeAllElements();
        int nolineN = nosays.size();
        // Refills as many rows as were removed. The first nolineN positions come from nosays and
        // the rest come from says at i - nolineN.
        for (int i = 0; i < lineNum; i++) {
            Value[] pieces;
            if (i < nolineN) {
                pieces = (Value[]) (nosays.elementAt(i));
            } else {
                pieces = (Value[]) (says.elementAt(i - nolineN));
            }
            GameState.friends.addElement(pieces);
        }
    }


    /**
     * -1 means no target place. showDetail turns any other value into -2.
     */
    public int selectedIndex2 = -1;
    /**
     * This holds the mapX of the place chosen in handleSelect, or -1 when none. showDetail
     * consumes it.
     */
    private int pendingAction = -1;
    public Value[] detailRecord;
    public Value[] aliasArray;

    /* Fills grid 12010 with the rows of the list chosen by slot 0 */
    public final void fillItemList(GameScreen screen) {
        int elementCount = 0;
        ((GridView) screen.getWidget(12010)).clearCells();
        ((GridView) screen.getWidget(12010)).setCursor(0);

        // Slot 0 picks the source: 0 for the friends, 1 for the blacklist, 2 for the controller's
        // itemTable.
        // Any other value counts as empty and hides the grid.
        if (((IntValue) screen.getSlot(0)).value == 0) {
            elementCount = GameState.friends.size();
        } else if (((IntValue) screen.getSlot(0)).value == 1) {
            elementCount = GameState.blacklist.size();
        } else if (((IntValue) screen.getSlot(0)).value == 2) {
            elementCount = this.controller.itemTable.size();
        }

        if (elementCount <= 0) {
            screen.hideWidget(12010);
            return;
        }

        screen.showWidget(12010, false);
        screen.setCurrentId(12010);
        ((GridView) screen.getWidget(12010)).setTotalWidth(elementCount * 3);

        // Each row fills three consecutive cells, so row 2 uses cells 6, 7 and 8, matching the
        // width set above.
        for (byte i = 0; i < elementCount; i++) {
            Value[] elements = null;
            if (((IntValue) screen.getSlot(0)).value == 0) {
                elements = (Value[]) GameState.friends.elementAt(i);
            } else if (((IntValue) screen.getSlot(0)).value == 1) {
                elements = (Value[]) GameState.blacklist.elementAt(i);
            } else if (((IntValue) screen.getSlot(0)).value == 2) {
                elements = (Value[]) this.controller.itemTable.elementAt(i);
            }

            int color;
            // Field 2 not equal to 1 gives palette 10. When it is 1, field 4 of 10 or more gives
            // palette 3, otherwise palette 0.
            if (elements[4].getValue() >= 10 && elements[2].getValue() == 1) {
                color = GameText.colorPalette[3];
            } else if (elements[2].getValue() != 1) {
                color = GameText.colorPalette[10];
            } else {
                color = GameText.colorPalette[0];
            }

            int index = elements[3].getValue();
            LabelItem sortedSlots = new LabelItem(elements[1].toString(), color, 0);
            ((GridView) screen.getWidget(12010)).setCell(sortedSlots, i * 3);
            LabelItem nextSlot = new LabelItem(Integer.toString(index), color, 0);
            ((GridView) screen.getWidget(12010)).setCell(nextSlot, i * 3 + 1);
            LabelItem newSlot = new LabelItem(Integer.toString(elements[4].getValue()), color, 0);
            ((GridView) screen.getWidget(12010)).setCell(newSlot, i * 3 + 2);
        }

        // Content ends 10 pixels above the grid's bottom edge.
        screen.contentHeight = (screen.getWidget(12010)).posY + (screen.getWidget(12010)).height - 10;
    }

    public final void handleSelect(GameScreen screen) {
        if (!screen.getWidget(11003).isLocked() && this.mode2 != 3) {
            // Item selection mode (screen 11001)
            int limit = ((IntValue) GameState.player.attributes.elementAt(15)).value;
            PhoneRecord placeNode = null;

            if (this.mode2 == 1) {
                String[] entry;
                if ((entry = selectedEntry(11001, screen)) != null) {
                    placeNode = GameState.findPlace(Integer.parseInt(entry[0]));
                }
            } else {
                placeNode = findItem(11001, screen);
            }

            if (placeNode != null) {
                // This is set before the cost check, so it stays set when the dialog refuses.
                // showDetail reads it and then clears it.
                this.pendingAction = placeNode.mapX;
                if (GameState.findPlace(this.selectedIndex2) != null) {
                    PacketDispatcher.sendCommand((short) 89, placeNode.mapX, this.selectedIndex2, placeNode.layer, (short) 0, (short) 0, 0);
                } else if (this.mode2 == 1) {
                    PacketDispatcher.sendCommand((short) 88, placeNode.mapX, this.itemId, placeNode.layer, (short) 0, (short) 0, 0);
                } else {
                    // With flags 10 the cost is (40 + 10) * 10 = 500, refused when above the limit
                    // held in unit 15. Only the command 87 path checks it.
                    if ((40 + UiUtil.unsignedByte(placeNode.flags)) * UiUtil.unsignedByte(placeNode.flags) > limit) {
                        ScreenStack.getInstance().showDialog("", GameText.messages[485], 96, 0, (Screen.height >> 1) - 40, 0L);
                        return;
                    }
                    this.selectedIndex2 = -1;
                    PacketDispatcher.sendCommand((short) 87, placeNode.mapX, GameState.player.getId(), placeNode.layer, (short) 0, (short) 0, 0);
                }
            }
        } else {
            // Item action selection (screen 11003/11006)
            int selectedIndex;
            // The size test always holds, so message 50 appears whenever the list selection is out
            // of range, including on an empty queue.
            if (!((selectedIndex = ((ScrollList2) screen.getWidget(11003)).getSelectedIndex()) >= 0 && selectedIndex < this.queue2.size()) && 0 <= this.queue2.size()) {
                ScreenStack.getInstance().showDialog("", GameText.messages[50], 96, 0, (Screen.height >> 1) - 40, 0L);
                return;
            }

            if (screen.getWidget(11006).isLocked()) {
                int limit = ((ScrollList2) screen.getWidget(11006)).getSelectedIndex();
                if (limit == 0) {
                    if (selectedIndex >= 0 && selectedIndex < this.queue2.size()) {
                        String[] entry = (String[]) this.queue2.elementAt(selectedIndex);
                        // Fields 2 and 3 form a current/maximum pair shown by updateHeader. The
                        // action is refused when the first exceeds the second.
                        if (Integer.parseInt(entry[2]) > Integer.parseInt(entry[3])) {
                            ScreenStack.getInstance().showDialog("", GameText.messages[51], 96, 0, (Screen.height >> 1) - 40, 0L);
                            return;
                        }

                        // Fields 4 and 5 form the second pair and are checked the same way.
                        if (Integer.parseInt(entry[4]) > Integer.parseInt(entry[5])) {
                            ScreenStack.getInstance().showDialog("", GameText.messages[52], 96, 0, (Screen.height >> 1) - 40, 0L);
                            return;
                        }
                    }

                    this.scrollOffset2 = selectedIndex;
                    if (selectedIndex >= 0 && selectedIndex < this.queue2.size()) {
                        String[] entry = (String[]) this.queue2.elementAt(selectedIndex);
                        PacketDispatcher.sendCommand((short) 93, this.itemId, Integer.parseInt(entry[0]), (byte) 0, (short) 0, (short) 0, 0);
                        this.mode2 = 3;
                    }
                } else if (limit == 1) {
                    this.scrollOffset2 = selectedIndex;
                    // showDetail tests mode2 before the next line sets it. It reads the reader
                    // only outside mode 3, and only when pendingAction names a place.
                    this.showDetail((Network) null, screen);
                    this.mode2 = 3;
                }

                screen.hideWidget(11006);
                // Focus returns to the list only when it has rows.
                if (0 < this.queue2.size()) {
                    screen.setCurrentId(11003);
                }
            } else {
                // With the action menu closed, the first select opens menu 11006 and gives it
                // focus. The next select runs the chosen action.
                screen.showWidget(11006, false);
                screen.setCurrentId(11006);
            }
        }
    }

    /* Shows item detail panel with full stats and effects */
    public final void showDetail(Network reader, GameScreen parentScreen) {
        // This lookup must come before pendingAction is cleared below, or the chosen place is
        // lost.
        PhoneRecord placeNode = GameState.findPlace(this.pendingAction);
        GameScreen detailScreen = ScreenStack.getInstance().pushScreen(9, (byte) 3, new GameScreen(0, 0, 0, -1));
        ScrollList list = (ScrollList) detailScreen.getWidget(9003);
        // -1 means no target. Any other value is turned into -2 once the detail is shown.
        if (this.selectedIndex2 != -1) {
            this.selectedIndex2 = -2;
        }

        this.pendingAction = -1;

        // Mode 3 shows the queued entry at scrollOffset2 instead of the place in pendingAction.
        if (this.mode2 == 3) {
            if (this.scrollOffset2 >= 0 && this.scrollOffset2 < this.queue2.size()) {
                String[] quest = (String[]) this.queue2.elementAt(this.scrollOffset2);
                ((LabelItem) detailScreen.getWidget(9002)).setItem(GameState.findPlace(Integer.parseInt(quest[0])));
                detailScreen.showWidget(9002, false);
                list.clear();
                StringBuffer line = UiUtil.appendString((StringBuffer) null, GameText.messages[6]);
                UiUtil.appendString(line, UiUtil.getRankMark((long) Integer.parseInt(quest[0])));
                UiUtil.appendString(line, quest[1]);
                list.addItem(line.toString(), false);
                line = UiUtil.appendString((StringBuffer) null, "*9" + GameText.messages[255] + "\uff1a*1");
                if (Integer.parseInt(quest[6]) == 1) {
                    UiUtil.appendString(line, "*0" + GameText.messages[360]);
                } else {
                    UiUtil.appendString(line, "*0" + GameText.messages[361]);
                }

                list.addItem(line.toString(), false);
                line = UiUtil.appendString((StringBuffer) null, "*9" + GameText.messages[478] + "*0");
                UiUtil.appendString(line, quest[7]);
                list.addItem(line.toString(), false);
                line = UiUtil.appendString((StringBuffer) null, "*9" + GameText.messages[467] + "*0");
                UiUtil.appendString(line, quest[8]);
                list.addItem(line.toString(), false);
            } else {
                // For an out-of-range entry the mode drops back to 0. The list keeps its previous
                // rows and the footer is still laid out.
                this.mode2 = 0;
            }

            layoutFooter(detailScreen);
            return;
        }

        if (placeNode == null) {
            return;
        }

        detailScreen.titleTexts[2] = GameText.moduleLabels[10];
        ((LabelItem) detailScreen.getWidget(9002)).setItem(placeNode);
        detailScreen.showWidget(9002, false);
        list.clear();
        StringBuffer dataLine = UiUtil.appendString((StringBuffer) null, GameText.messages[6]);
        UiUtil.appendString(dataLine, UiUtil.getRankMark((long) placeNode.mapY));
        UiUtil.appendString(dataLine, placeNode.label);
        list.addItem(dataLine.toString(), false);
        dataLine = UiUtil.appendString((StringBuffer) null, "*9" + GameText.messages[255] + "\uff1a");
        // Field 2 of the reader selects message 360 when it is 1 and 361 otherwise, as quest field
        // 6 does in mode 3.
        if (reader.readByte(2) == 1) {
            UiUtil.appendString(dataLine, "*0" + GameText.messages[360]);
        } else {
            UiUtil.appendString(dataLine, "*0" + GameText.messages[361]);
        }

        list.addItem(dataLine.toString(), false);
        dataLine = UiUtil.appendString((StringBuffer) null, "*9" + GameText.messages[118] + "\uff1a");
        UiUtil.appendLong(dataLine, UiUtil.unsignedByte(placeNode.flags));
        list.addItem(dataLine.toString(), false);
        // The current/maximum line from fields 3 and 4 appears only when field 3 is positive.
        if (reader.readShort(3) > 0) {
            StringBuffer rangeLine = UiUtil.appendLong(UiUtil.appendString(UiUtil.appendLong(UiUtil.appendString((StringBuffer) null,
                    "*9" + GameText.messages[479]), reader.readShort(3)), "/"), reader.readShort(4));
            list.addItem(rangeLine.toString(), false);
        }

        String[] statNames = GameText.combatStatLabels;
        String[] typeNames = GameText.resistanceLabels;
        // Stat type chosen by each of the first three fields, -1 when the field is empty
        int[] typeIndexes = new int[3];
        String[] aliasColumn = new String[]{"*9" + GameText.actionLabels[117] + "\uff1a*4", "\u3000\u3000\u3000*4", GameText.messages[600], "\u3000\u3000\u3000*4", GameText.messages[601], "\u3000\u3000\u3000\u3000\u3000*4"};

        for (byte index = 0; index < 12; index++) {
            if (index < 3) {
                // Fields 5 to 7 hold the three packed stats, fields 8 to 10 their percentages in
                // the same order, and fields 11 to 16 optional text lines.
                int value = reader.readInt(index + 4 + 1);
                typeIndexes[index] = -1;
                if (value > 0) {
                    // The field packs a one-based stat type in its last digit and the amount in
                    // the rest. For example, 253 shows statNames[2] followed by 25.
                    typeIndexes[index] = value % 10 - 1;
                    StringBuffer statusLine = UiUtil.appendString((StringBuffer) null, statNames[value % 10 - 1]);
                    UiUtil.appendLong(statusLine, value / 10);
                    list.addItem(statusLine.toString(), false);
                }
            } else if (index < 6) {
                // A percentage appears only when the stat in the same position was present,
                // because its name is taken from that stat's type.
                if (typeIndexes[index - 3] != -1) {
                    short value = reader.readShort(index + 4 + 1);
                    StringBuffer statusLine = UiUtil.appendString((StringBuffer) null, typeNames[typeIndexes[index - 3]]);
                    // Only the last two digits are the percentage. For example, 107 shows the tier
                    // text of messages[38], then "+7%". Tiers are four wide starting at
                    // messages[37]; above 20 no tier text is added.
                    if (value % 100 > 0) {
                        int duration = value % 100;
                        String rarityStars = "";
                        if (duration <= 4) {
                            rarityStars = GameText.messages[37];
                        } else if (duration <= 8) {
                            rarityStars = GameText.messages[38];
                        } else if (duration <= 12) {
                            rarityStars = GameText.messages[39];
                        } else if (duration <= 16) {
                            rarityStars = GameText.messages[40];
                        } else if (duration <= 20) {
                            rarityStars = GameText.messages[41];
                        }

                        StringBuffer prefix = UiUtil.appendString((StringBuffer) null, rarityStars);
                        UiUtil.appendString(prefix, "+");
                        UiUtil.appendString(statusLine, prefix.toString());
                        UiUtil.appendLong(statusLine, value % 100);
                        UiUtil.appendString(statusLine, "%");
                    } else {
                        UiUtil.appendString(statusLine, GameText.messages[278]);
                    }

                    list.addItem(statusLine.toString(), false);
                }
            } else {
                String text;
                // Null or empty strings add no line. Each non-empty string gets the aliasColumn
                // prefix at the same position.
                if ((text = reader.readString(index + 4 + 1)) != null && !text.equals("")) {
                    String statusLine = aliasColumn[index - 6] + text;
                    list.addItem(statusLine, false);
                }
            }

            int cursor = ((GridView) parentScreen.getWidget(11001)).getCursor();
            ((GridView) parentScreen.getWidget(11001)).setCell(null, cursor);
            this.showDetail(parentScreen);
        }

        layoutFooter(detailScreen);
        this.fillList(11001, parentScreen);
        this.buildList(11001, parentScreen);
    }

    /* Switches from grid 11001 to list 11003 and refreshes its header */
    private void setupLayout(GameScreen parentScreen) {
        parentScreen.hideWidget(11001);
        parentScreen.showWidget(11003, false);
        // Focus moves to the list only when it has rows.
        if (0 < this.queue2.size()) {
            parentScreen.setCurrentId(11003);
        }

        parentScreen.getWidget(11003).setStyle(32, true);
        parentScreen.titleTexts[2] = GameText.moduleLabels[13];
        parentScreen.titleTexts[0] = GameText.actionLabels[16];
        this.updateHeader(parentScreen);
    }

    public final void updateHeader(GameScreen parentScreen) {
        int index;
        // The header is rebuilt only while list 11003 is locked.
        if (parentScreen.getWidget(11003) != null && parentScreen.getWidget(11003).isLocked()) {
            ((ScrollList) parentScreen.getWidget(11002)).clear();
            if ((index = ((ScrollList2) parentScreen.getWidget(11003)).getSelectedIndex()) >= 0 && index < this.queue2.size()) {
                String[] quest = (String[]) this.queue2.elementAt(index);
                StringBuffer dataLine = UiUtil.appendString((StringBuffer) null, GameText.messages[366]);
                UiUtil.appendString(dataLine, quest[2]);
                UiUtil.appendString(dataLine, "/");
                UiUtil.appendString(dataLine, quest[3]);
                ((ScrollList) parentScreen.getWidget(11002)).addItem(dataLine.toString(), false);
                dataLine = UiUtil.appendString((StringBuffer) null, GameText.messages[367]);
                UiUtil.appendString(dataLine, quest[4]);
                UiUtil.appendString(dataLine, "/");
                UiUtil.appendString(dataLine, quest[5]);
                ((ScrollList) parentScreen.getWidget(11002)).addItem(dataLine.toString(), false);
            }

            // Content ends 20 pixels above the header's bottom edge.
            parentScreen.contentHeight = parentScreen.getWidget(11002).posY + parentScreen.getWidget(11002).height - 20;
        }
    }

    public final void refreshRows(GameScreen parentScreen) {
        ((ScrollList2) parentScreen.getWidget(11003)).clearItems();
        int itemCount;
        // On an empty queue the list stays cleared, and focus and the header position are left
        // unchanged.
        if ((itemCount = this.queue2.size()) <= 0) {
            return;
        }

        String[] items = new String[itemCount];
        for (int i = 0; i < itemCount; i++) {
            items[i] = ((String[]) this.queue2.elementAt(i))[1];
        }

        if (itemCount > 0) {
            parentScreen.setCurrentId(11003);
        }

        ScrollList2 scrollList = (ScrollList2) parentScreen.getWidget(11003);
        scrollList.setItems(items);
        // The list gets 24 pixels below its rows. The header 11002 is then placed 4 pixels under
        // the list so it follows the list's height.
        scrollList.setSize(0, scrollList.totalHeight() + 24);
        parentScreen.getWidget(11002).setPosition(0, parentScreen.getWidget(11003).posY + parentScreen.getWidget(11003).height + 4);
    }


    /**
     * Static, so shared by every StatusPanel. When nonzero, it trims the option sets and shows
     * widget 7018 on open.
     */
    /**
     * Static, so it is shared by every panel. drawItemInfo reads it to pick units and labels for
     * values 0 to 3.
     */
    public static byte marchMode = 0;
    public static app.sprite.Sprite sharedSprite;
    public Vector acceptList = new Vector();
    public Vector entryList = new Vector();
    public Vector agentList;
    public Value[] addressArray;

    /**
     * Shows the entries that guild packet 1107 sub 38 adds (four values each, the row shape of
     * the 1136 lists) in the grid of screen 82 while it is open on the guild tab 6, the way
     * handleSlotList shows a 1136 page.
     */
    public final void writeEntryList() {
        GameScreen screen = ScreenStack.getInstance().findScreen(82);
        if (screen == null || screen.getSlot(0).getValue() != 6) {
            return;
        }
        MenuScreen list = MenuScreen.getInstance();
        list.listItems = entryList;
        list.layoutRows(screen);
        MenuScreen.positionFooter(screen);
    }

    public void showDetail(GameScreen screen) {
        // Returns early when list 11002 is absent, so the later casts and calls on it never see
        // null.
        if (screen.getWidget(11002) == null) {
            return;
        }
        ScrollList scrollList = (ScrollList) screen.getWidget(11002);

        scrollList.clear();

        boolean useList = false;

        if (mode2 == 1) {
            useList = true;
        }

        String[] info = null;
        PhoneRecord slot = null;

        // An entry under the cursor puts the panel in list mode. A place record is looked up only
        // when there is no such entry. Mode 1 uses list mode even without one.
        if (null != selectedEntry(11001, screen)) {
            info = selectedEntry(11001, screen);
            useList = true;
        } else {
            slot = findItem(11001, screen);
        }

        String title = "";
        int attack = 0;
        int magicDefense = 0;
        int maxHp = 0;
        int maxMp = 0;
        int itemRank = 0;

        // Mode 2 shows a fixed three-row summary, sizes list 11002 to its rows and returns early,
        // so contentHeight is not updated here.
        if (mode2 == 2) {
            PhoneRecord place = GameState.findPlace(selectedIndex2);
            StringBuffer strBuffer;

            strBuffer = UiUtil.appendString(null, "*9" + GameText.actionLabels[3] + "：");


            if (place != null) {
                UiUtil.appendString(strBuffer, place.label);
            }

            ((ScrollList) screen.getWidget(11002)).addItem(strBuffer.toString(), false);

            strBuffer = UiUtil.appendString(null, GameText.messages[6]);
            if (slot != null) {
                UiUtil.appendString(strBuffer, UiUtil.getRankMark((long) slot.mapY));
                UiUtil.appendString(strBuffer, slot.label);
            }
            ((ScrollList) screen.getWidget(11002)).addItem(strBuffer.toString(), false);

            strBuffer = UiUtil.appendString(null, "*9" + GameText.messages[118] + "：");
            if (slot != null) {
                UiUtil.appendLong(strBuffer, UiUtil.unsignedByte(slot.flags));
            }
            ((ScrollList) screen.getWidget(11002)).addItem(strBuffer.toString(), false);
            screen.getWidget(11002).setSize(0, ((ScrollList) screen.getWidget(11002)).getTotalHeight());

            return;
        }


        if (useList == false) {
            if (slot != null) {
                title = slot.label;
                // Attack stays 0 unless flags exceeds 10. It is (40 + level) * level, with the level
                // read unsigned from flags: level 15 gives (40 + 15) * 15 = 825.
                if (slot.flags > 10) {
                    attack = (40 + UiUtil.unsignedByte(slot.flags)) * UiUtil.unsignedByte(slot.flags);
                }
                magicDefense = UiUtil.unsignedByte(slot.flags);
            }

            maxHp = ((IntValue) GameState.player.attributes.elementAt(15)).value;
            maxMp = ((IntValue) GameState.player.attributes.elementAt(17)).value;

        } else {
            if (info != null) {
                maxHp = Integer.parseInt(info[7]);
                maxMp = Integer.parseInt(info[9]);
                title = info[2];
                magicDefense = Integer.parseInt(info[3]);
                itemRank = Integer.parseInt(info[1]);
            }
        }

        StringBuffer strBuffer;

        strBuffer = UiUtil.appendString(null,
                "*9" + GameText.messages[35]);
        // The "*2" prefix is added only when the computed attack exceeds maxHp.
        if (attack > maxHp) {
            UiUtil.appendString(strBuffer, "*2");
        }
        UiUtil.appendInt(strBuffer, maxHp);
        // In list mode this row is built but not added; maxHp still serves as the denominator of
        // the info[6] row further down.
        if (!useList) {
            ((ScrollList) screen.getWidget(11002)).addItem(strBuffer.toString(), false);
        }

        strBuffer = UiUtil.appendString(null, GameText.messages[6]);
        UiUtil.appendString(strBuffer, UiUtil.getRankMark((long) itemRank));
        if (slot != null) {
            String rank;

            // A magicDefense above 40 replaces the rank mark with "*2".
            if (magicDefense > 40) {
                rank = "*2";
            } else {
                rank = UiUtil.getRankMark((long) slot.mapY);
            }
            UiUtil.appendString(strBuffer, rank);
        }
        UiUtil.appendString(strBuffer, title);
        ((ScrollList) screen.getWidget(11002)).addItem(strBuffer.toString(), false);

        strBuffer = UiUtil.appendString(null,
                "*9" + GameText.messages[118] + "：");
        if (slot != null) {
            String rank;

            if (magicDefense > 40) {
                rank = "*2";
            } else {
                rank = "*0";
            }
            UiUtil.appendString(strBuffer, rank);
        }

        if (magicDefense != 0) {
            UiUtil.appendInt(strBuffer, magicDefense);
        }

        // The page is reset before the search. Only the first place whose mapY equals itemRank is
        // opened, because of the break.
        MenuScreen.getInstance().setAction(0);

        for (int i = 0; i < GameState.places.size(); i++) {
            PhoneRecord candidate = (PhoneRecord) GameState.places.elementAt(i);
            if (candidate.mapY == itemRank) {
                openDialog(11001, screen, candidate);

                break;
            }
        }
        if (useList != false) {
            strBuffer = UiUtil.appendString(null, "*9"
                    + GameText.messages[486] + ":");
            if (info != null) {
                // The info fields are parsed with Integer.parseInt, so a non-numeric field throws
                // NumberFormatException. info[4] is prefixed with "*2" only when it exceeds
                // info[5].
                if (Integer.parseInt(info[4]) > Integer.parseInt(info[5])) {
                    UiUtil.appendString(strBuffer, "*2");
                }

                UiUtil.appendString(strBuffer, info[4]);
                UiUtil.appendString(strBuffer, "/");
                UiUtil.appendString(strBuffer, info[5]);
            }

            ((ScrollList) screen.getWidget(11002)).addItem(strBuffer.toString(), false);

            strBuffer = UiUtil.appendString(null, GameText.messages[123]);
            if (info != null) {
                UiUtil.appendString(strBuffer, info[6]);
                UiUtil.appendString(strBuffer, "/");
                UiUtil.appendInt(strBuffer, maxHp);
                ((ScrollList) screen.getWidget(11002)).addItem(strBuffer.toString(), false);
            } else {
                ((ScrollList) screen.getWidget(11002)).addItem(strBuffer.toString(), false);
            }

            strBuffer = UiUtil.appendString(null, GameText.messages[124]
                        + "：*0");
            if (info != null) {
                UiUtil.appendString(strBuffer, info[8]);
                UiUtil.appendString(strBuffer, "/");
                UiUtil.appendInt(strBuffer, maxMp);
                ((ScrollList) screen.getWidget(11002)).addItem(strBuffer.toString(), false);
            } else {
                ((ScrollList) screen.getWidget(11002)).addItem(strBuffer.toString(), false);
            }

        } else {
            strBuffer = UiUtil.appendString(null,
                    "*9" + GameText.messages[487] + "：");
            if (attack != 0) {
                UiUtil.appendInt(strBuffer, attack);
            }

            ((ScrollList) screen.getWidget(11002)).addItem(strBuffer
                    .toString(), false);
        }



        // Content height runs to the bottom of list 11002, less 18.
        screen.contentHeight = screen.getWidget(11002).posY + screen.getWidget(11002).height - 18;
    }

    /**
     * Returns null when entries6 is empty, the cursor is at or past its end, or the grid cell
     * under the cursor is empty.
     */
    private String[] selectedEntry(int widgetId, GameScreen screen)
    {
        int i = 0;
        int j = 0;
        if ((i = entries6.size()) <= 0)
            return null;

        j = ((GridView) screen.getWidget(11001)).getCursor();

        if (j >= i)
            return null;

        if (((GridView) screen.getWidget(11001)).getCell(j) != null)
            return (String[]) entries6.elementAt(j);
        return null;
    }

    public void buildList(int widgetId, GameScreen screen) {
        int count = 0;
        if ((count = entries6.size()) <= 0)
            return;
        if (mode2 == 1) {

            ((GridView) screen.getWidget(11001)).clearCells();

            PhoneRecord slot = null;
            int j = 0; // 索引
            // j advances only for ids that findPlace resolves, so cells stay contiguous with no
            // gaps for unknown ids.
            for (int i = 0; i < count; i++) {
                String[] strArray = (String[]) entries6.elementAt(i);
                slot = GameState.findPlace(Integer.parseInt(strArray[0]));

                if (slot != null) {
                    LabelItem labelItem = new LabelItem("", 0, 0);
                    labelItem.setItem(slot);

                    ((GridView) screen.getWidget(11001)).setCell(labelItem, j);

                    j ++;
                }
            }

            showDetail(screen);
        }
    }
    private PhoneRecord findItem(int widgetId, GameScreen screen) {
        PhoneRecord slot = null;
        // 索引
        int j = 0;
        int k = ((GridView) screen.getWidget(11001)).getCursor();
        int i = GameState.places.size();

        int count = 0;
        // Each branch counts only records that pass its filter, so cursor position k maps to the
        // k-th passing record. These filters and their order must stay in step with the code that
        // fills grid 11001 (fillList/buildList), or the cursor selects the wrong record.
        switch (mode2) {
            case 1:
                for (int k1 = 0; k1 < i; k1++) {
                    PhoneRecord phoneRecord2 = (PhoneRecord) GameState.places
                            .elementAt(k1);
                    if (phoneRecord2.sheetY != 0) {
                        continue;
                    }

                    if (PhoneRecord.isInNumberRange(110, phoneRecord2.mapY) == false
                            && !PhoneRecord.isInNumberRange(100, phoneRecord2.mapY)) {
                        continue;
                    }

                    if (k == j) {
                        return phoneRecord2;
                    }

                    j ++;
                }

                break;

            case 2:
                count = pending.size();
                for (int k1 = 0; k1 < count; k1++) {
                    PhoneRecord phoneRecord2 = (PhoneRecord) pending
                            .elementAt(k1);
                    if (phoneRecord2.sheetY != 0) {
                        continue;
                    }

                    if (k == j) {
                        return phoneRecord2;
                    }

                    j ++;
                }

                break;

            default:
                for (int i1 = 0; i1 < i; i1++) {
                    slot = (PhoneRecord) GameState.places.elementAt(i1);
                    if (StatusPanel.isInKindRange(slot.tileX, 1) && slot.sheetY == 0) {
                        if (PhoneRecord.isInNumberRange(110, slot.mapY) || PhoneRecord.isInNumberRange(100, slot.mapY)) {
                            if (k == j) {
                                return slot;
                            }
                            j ++;
                        }
                    }
                }
                break;
        }

        return null;
    }

    public void fillList(int widgetId, GameScreen screen) {
        PhoneRecord slot = null;
        LabelItem labelItem = null;
        // 索引
        int j = 0;

        ((GridView) screen.getWidget(11001)).clearCells();

        switch (mode2) {
            case 0:
            // Modes 0 and 3 list the same records. Case 2 falls through to default, which only
            // breaks, so other modes leave the grid cleared.
            case 3:
                int k = GameState.places.size();
                for (int i = 0; i < k; i++) {
                    slot = (PhoneRecord) GameState.places.elementAt(i);

                    if (StatusPanel.isInKindRange(slot.tileX, 1) && slot.sheetY == 0) {
                        if (PhoneRecord.isInNumberRange(110, slot.mapY) || PhoneRecord.isInNumberRange(100, slot.mapY)) {

                            labelItem = new LabelItem("", 0, 0);
                            labelItem.setItem(slot);
                            ((GridView) screen.getWidget(11001)).setCell(labelItem, j);

                            j ++;
                        }
                    }
                }

                return;

            case 2:
                k = pending.size();
                for (int i = 0; i < k; i++) {
                    slot = (PhoneRecord) pending.elementAt(i);
                    if (slot.sheetY != 0) {
                        continue;
                    }

                    labelItem = new LabelItem("", 0, 0);

                    labelItem.setItem(slot);
                    ((GridView) screen.getWidget(11001)).setCell(labelItem, j);

                    j ++;
                }
            default:
                break;

        }
    }

    public void onCommand(GameScreen screen) {
        int seed = 0;
        // The waiting state is switched on first. Branches that open a dialog or menu locally
        // switch it off again, while request branches leave it on.
        Display.setWaiting(true, false);

        String s = GameController.popText(10);
        MenuScreen.getInstance().setAction(screen.code / 1000);

        if (screen.currentId == 7001) {
            PhoneRecord slot = findSlotByIndex(screen);

            if (GameText.actionLabels[2].equals(s)) {
                Network.getInstance();
                Network.send(1032, new ByteValue((byte) 2), new IntValue(slot.mapY));
                screen.setCurrentId(7001);
            }else if (GameText.actionLabels[9].equals(s))
            {
                Display.setBusy(false, false);

                ScreenStack screenHelper = ScreenStack.getInstance();

                String s1 = GameText.actionLabels[9]+"*2"+slot.label+"*0"+GameText.messages[43];
                String s2 = GameText.messages[368];
                GameScreen s4 = null;

                // The text field in the opened menu is limited to 3 characters and starts at "1".
                s4 = screenHelper.showMenu(s1, s2, ScreenStack.getInstance().toKey(7) + 1, ScreenStack.getInstance().toKey(7) + 101, true, screen, null);
                ((TextField2)s4.getWidget(1003)).setMaxLength(3);
                ((TextField2)s4.getWidget(1003)).setText("1");

            }
        } else {
            PhoneRecord phoneRecord = controller.layoutRows(screen, entries4, 7004, 0,
                    true, false);

            if (GameText.actionLabels[2].equals(s)) {
                Network.getInstance();
                Network.send(1032, new ByteValue((byte) 1), new IntValue(phoneRecord.mapX));
                screen.setCurrentId(7004);
            }
            else if (GameText.actionLabels[10].equals(s)) {
                Display.setBusy(false, false);

                // Own seed values of 1, 2 and 4 or more get message 365, and exactly 3 gets
                // message 637. Either way the menu stays on 7004 and no price menu opens.
                if (phoneRecord.seed >= 1 && phoneRecord.seed != 3) {
                    ScreenStack.getInstance().showDialog("",
                            GameText.messages[365], 96, 0,
                            (Display.screenHeight >> 1) - 40, 0L);
                    screen.setCurrentId(7004);
                } else if (phoneRecord.seed == 3) {
                    ScreenStack.getInstance().showDialog("",
                            GameText.messages[637], 96, 0,
                            (Display.screenHeight >> 1) - 40, 0L);
                    screen.setCurrentId(7004);
                } else {
                    // Only a record whose own seed is 0 or less reaches this price calculation.
                    // Example: timeStamp 100 gives 50; with unit 21 at 1 it gives (1300 + 5) / 10
                    // / 2 = 65.
                    seed = phoneRecord.timeStamp / 2;

                    if (((ByteValue) GameState.player.attributes.elementAt(21)).value == 1) {
                            seed = ((phoneRecord.timeStamp *13) + 5)/10 /2;
                    }
                    if ((phoneRecord.sheetX & 0x80) != 0) {
                        seed = seed *phoneRecord.width;
                    } else {
                        // Multiplying before dividing keeps precision. Example: seed 65, width 3,
                        // height 4 gives 195 / 4 = 48. With bit 0x80 of sheetX set, height is
                        // ignored and the result is just seed * width.
                        seed = phoneRecord.width * seed / phoneRecord.height;
                    }

                    // The shown price is clamped to at least 1, so a zero or negative result still
                    // offers a cost of 1.
                    if (seed <= 0) {
                        seed = 1;
                    }

                    String s1 = GameText.messages[409]+"*2"+phoneRecord.label+"*0"+GameText.messages[43];
                    String s2 = GameText.messages[410]+":"+seed;

                    ScreenStack.getInstance().showMenu(s1, s2, ScreenStack.getInstance().toKey(7) + 2, ScreenStack.getInstance().toKey(7) + 102, false, screen, null);
                }
            }else if (GameText.actionLabels[3].equals(s) || GameText.attributeLabels[36].substring(2, 4).equals(s))
            {
                handleResponse(s, screen);
                // The focus goes back to 7004 only when list 7016 is not shown after handling.
                if (!((ScrollList2)screen.getWidget(7016)).isLocked())
                    screen.setCurrentId(7004);
            }
            else if (GameText.actionLabels[5].equals(s))
            {
                handleResponse(s, screen);
                screen.setCurrentId(7004);
            }
            else if (GameText.actionLabels[17].equals(s))
            {
                // level keeps the uid of the record sent with request 1009.
                level = phoneRecord.mapX;
                Network.getInstance();
                Network.send(1009, new ShortValue((short)73), new IntValue(phoneRecord.mapX));

            }

        }
    }

    /**
     * Result toKey(7) + 1: the goods under the cursor of 7001 are bought in the amount typed into
     * the prompt; no amount gives messages[200], as the item picker's amount does. (inferred)
     * Request 1033 as sendAction lays it out, with the action of the result (1 buy), the shop's NPC
     * (none, 0, in the 仙晶 shop) and one (type, amount) pair; the server answers with the item
     * (1008) and the money (1017).
     */
    private void buyGoods(GameScreen screen) {
        PhoneRecord goods = findSlotByIndex(screen);
        GameScreen prompt = ScreenStack.getInstance().findScreen(1);
        if (goods != null && prompt != null) {
            if (((TextField2) prompt.getWidget(1003)).getIntValue() <= 0) {
                ScreenStack.getInstance().showDialog("", GameText.messages[200], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
                return;
            }
            Display.setBusy(true, false);
            PacketDispatcher.sendAction((byte) 1, marchMode == 1 ? 0 : work.main.GameScreen.contextId, goods.mapY, (short) ((TextField2) prompt.getWidget(1003)).getIntValue(), marchMode);
        }
    }

    /**
     * Result toKey(7) + 2: the item under the cursor of the bag 7004 is sold, all of it, for the
     * price the prompt named. (inferred) Request 1033 with action 2, the shop's NPC and the (item,
     * count) pair; the server answers as for any item taken away (1009 sub 4) and with the money.
     */
    private void sellGoods(GameScreen screen) {
        PhoneRecord item = controller.layoutRows(screen, entries4, 7004, 0, true, false);
        if (item != null) {
            Display.setBusy(true, false);
            PacketDispatcher.sendAction((byte) 2, work.main.GameScreen.contextId, item.mapX, item.width, marchMode);
        }
    }

    /**
     * The option strings offered here are the texts onCommand compares against, so the two must
     * change together.
     */
    private void sendOptions(GameScreen screen) {
        String[] options = null;
        PhoneRecord phoneRecord;
        if (screen.focusedWidget.code == 7001) {
            options = new String[] { GameText.actionLabels[2],
                                      GameText.actionLabels[9] };
        } else if (screen.focusedWidget.code == 7004) {

            phoneRecord = controller.layoutRows(screen, entries4, 7004, 0, true, false);
            int i = phoneRecord.mapY;

            // Records matching 100 or 110 but not 50 get the standard set, and records matching 50
            // get a slice of moduleLabels[133]. A nonzero marchMode always drops the last option
            // of each set.
            if ((PhoneRecord.isInNumberRange(100, i) || PhoneRecord.isInNumberRange(110, i)) && !PhoneRecord.isInNumberRange(50, i)) {
                if (marchMode > 0) {
                    options = new String[] {
                            GameText.labels[2],
                            GameText.labels[3],
                            GameText.labels[5]
                            };
                } else {
                    options = new String[] {
                            GameText.labels[2],
                            GameText.labels[3],
                            GameText.labels[5],
                            GameText.actionLabels[10] };
                }
            }

            else if (PhoneRecord.isInNumberRange(50, i))
            {
                if (StatusPanel.marchMode > 0) {
                    options = new String[] { GameText.actionLabels[2],
                            GameText.moduleLabels[133].substring(0, 2),
                            GameText.actionLabels[5] };
                } else {
                    options = new String[] { GameText.actionLabels[2],
                            GameText.moduleLabels[133].substring(0, 2),
                            GameText.actionLabels[4], GameText.actionLabels[5] };
                }
            }
            else {
                if (StatusPanel.marchMode > 0) {
                    options = new String[] { GameText.actionLabels[2],
                            GameText.actionLabels[3], GameText.actionLabels[5] };
                } else {
                    options = new String[] { GameText.actionLabels[2],
                            GameText.actionLabels[3], GameText.actionLabels[5],
                            GameText.actionLabels[10] };
                }
            }
        }

        if (options != null) {
            GameController.showListDialog(-1, -1, 1, 0, 0, options, 67108864, screen);
        }

        MenuScreen.getInstance().setAction(screen.code / 1000);
    }

    public void onSelect(GameScreen screen) {
        int cmdId = -1;
        ScrollList2 scrollList2;
        if (null != screen.focusedWidget) {
            cmdId = screen.focusedWidget.code;
        }

        if (cmdId == 7031) {
            // The offset moves in steps of 2 while below bagItems.size() / 9 - 1. Example: 45
            // items give a limit of 4, so the offset goes 0, 2, 4 and stops.
            if (scrollOffset < bagItems.size() / 9 - 1) {
                scrollOffset = scrollOffset + 2;

                PetMenuScreen.handleBackAction(screen, false);
                layoutSlots(screen);
            }

            return;
        }

        if (cmdId == 7003) {
            // The offset starts at 0 and moves by 2, so it stays even and never goes below 0.
            if (scrollOffset > 0) {
                scrollOffset = scrollOffset - 2;
                PetMenuScreen.handleBackAction(screen, false);
                layoutSlots(screen);
            }

            return;
        }

        if (cmdId == 7001) {
            PhoneRecord slot = findSlotByIndex(screen);
            if (slot != null)
            {
                sendOptions(screen);
            }

            return;
        } else if (cmdId == 7004) {
            PhoneRecord phoneRecord2 = controller.layoutRows(screen, entries4, 7004, 0,
                    true, false);
            if (phoneRecord2 != null) {
                sendOptions(screen);
            }

            return;
        } else if (cmdId == 7016) {

            // A non-empty monster list advances the counter in slot 0 and moves on to 7017. An
            // empty one hides the lists and resets slot 0 to a fresh 0.
            if (GameState.monsterList.size() != 0)
            {
                ((IntValue)screen.getSlot(0)).value++;
                screen.showWidget(7017, true);
                screen.showWidget(7015, false);
                screen.getWidget(7017).setStyle(67108992, true);

            }else
            {
                screen.hideWidget(7016);
                screen.hideWidget(7015);
                screen.setSlot(0, new IntValue(0));
            }
        }

        else if (cmdId == 7017) {
            scrollList2 = (ScrollList2) screen.getWidget(7017);


            int data = 0;

            if (scrollList2.getSelectedIndex() == 0)
            {
                ((IntValue)screen.getSlot(0)).value++;
            }
            if (GameState.monsterList != null) {
                data = GameState.monsterList.size();
                if (data > 0) {
                    // ids follows monsterList order and is indexed by the selection in list 7016,
                    // so that list's rows are taken to line up with monsterList.
                    int ids[] = new int[data];
                    Monster monster;

                    for (int i=0; i<data; i++){
                        monster = (Monster) GameState.monsterList.elementAt(i);

                        ids[i] = monster.getStat(0);
                    }

                    applyWarpChoice(scrollList2.getSelectedItem(), ((GridView) screen.getWidget(7004)).getCursor(), new IdHolder(ids[((ScrollList2) screen.getWidget(7016)).getSelectedIndex()]), screen);

                    screen.hideWidget(7016);
                    screen.hideWidget(7015);
                    screen.hideWidget(7017);
                    screen.setCurrentId(7004);
                }
            }
        }
    }

    public void open(GameScreen screen) {
        if (screen == null) {
            return;
        }

        // Opening always starts from the top of the bag and from focus 7001 with no item shown.
        scrollOffset = 0;

        screen.setCurrentId(7001);
        drawItemInfo((PhoneRecord) null, screen);

        screen.setTitle(titleFor(marchMode)+GameText.moduleLabels[0], GameText.actionLabels[0], GameText.actionLabels[1]);
        // In march mode, widget 7018 is shown and moving left from 7001 leads to it.
        if (marchMode != 0)
        {
            screen.showWidget(7018, true);
            screen.showWidget(7019, false);
            screen.showWidget(7020, false);
            screen.showWidget(7021, false);
            screen.getWidget(7001).leftAction = 7018;
        }

        controller.layoutSelection(screen, 7004, 0, false);
    }

    /**
     * Case 3 falls into default, which only breaks. An unknown kind returns "", so the title is
     * just moduleLabels[0].
     */
    public static String titleFor(int kind) {
        String title = "";
        switch (kind) {
        case 1:
            title = GameText.messages[613];
            break;
        case 2:
            title = GameText.messages[343];
            break;
        case 3:
            title = GameText.messages[476];
        default:
            break;
        }
        return title;
    }

    public void dispatch(GameScreen screen) {


        PhoneRecord slot = null;

        if (screen == null || screen.getWidget(7001) == null) {
            return;
        }

        // The page is set before any branch. Ids not listed in the switch do nothing more.
        chooser.setAction(screen.code / 1000);

        switch(screen.currentId)
        {
        case 7018:
        case 7019:
        case 7020:
        case 7021:
                layoutSlots(screen);
                return;

        case 7029:
                controller.layoutSelection(screen, 7004, 0, false);
                return;

        case 7001:
        case 7004:
            if (screen.currentId == 7001)
                slot = findSlotByIndex(screen);
            else
            {
                slot = controller.layoutRows(screen, entries4, 7004, 0, true, false);
            }
            drawItemInfo(slot, screen);
        }

    }

    public MenuScreen chooser;
    public PetMenuScreen controller;
    public Vector slotList;
    public Vector alertList;
    public Vector extraList;
    public Vector textLines = new Vector();
    public Vector amountList;
    public GameController inputState;
    public Vector secondaryItems;

    public final void drawItemInfo(PhoneRecord slot, GameScreen scr) {
        if (scr.getWidget(7002) == null) {
            return;
        }
        String unitName = "";
        String sumLabel = "";
        int sumValue = 0;
        // A marchMode outside 0 to 3 leaves both labels empty and the sum at 0.
        switch (marchMode) {
            case 0:
                unitName = GameText.messages[120];
                sumLabel = GameText.messages[525] + GameText.messages[120];
                sumValue = ((IntValue) GameState.player.attributes.elementAt(15)).value;
                break;
            case 1:
                unitName = GameText.messages[613];
                sumLabel = GameText.messages[525] + GameText.messages[613];
                sumValue = ((IntValue) GameState.player.attributes.elementAt(17)).value;
                break;
            case 2:
                unitName = GameText.messages[343];
                sumLabel = GameText.messages[525] + GameText.messages[343];
                sumValue = scr.getSlot(1).getValue();
                break;
            case 3:
                unitName = GameText.messages[476];
                sumLabel = GameText.messages[525] + GameText.messages[476];
                sumValue = scr.getSlot(1).getValue();
                break;
        }
        int screenId = scr.currentId;
        // Slot details appear only on screens 7004 and 7001. The weight is still computed for any
        // non-null slot.
        boolean hasSlot = slot != null && (screenId == 7004 || screenId == 7001);
        int weight = 0;
        if (slot != null) {
            weight = slot.timeStamp;
            if (marchMode == 0) {
                if (screenId == 7004) {
                    if ((slot.sheetX & 0x80) != 0) {
                        // Halving happens before the multiply, in integer math: timeStamp 9, width
                        // 3, height 2 gives 9/2=4, 4*3=12, 12/2=6. A height of 0 with bit 0x80
                        // clear throws ArithmeticException.
                        weight = slot.timeStamp / 2 * slot.width;
                    } else {
                        weight = slot.timeStamp / 2 * slot.width / slot.height;
                    }
                }
                // Only mode 0 clamps to at least 1; other modes show timeStamp as is.
                if (weight <= 0) {
                    weight = 1;
                }
            }
        }
        ScrollList panel;
        (panel = (ScrollList) scr.getWidget(7002)).clear();

        StringBuffer b = UiUtil.appendString(null, GameText.messages[6]);
        if (hasSlot) {
            UiUtil.appendString(b, UiUtil.getRankMark((long) slot.mapY));
            UiUtil.appendString(b, slot.label);
        }
        panel.addItem(b.toString(), false);


        b = UiUtil.appendString(null, "*9" + GameText.messages[411]);
        UiUtil.appendString(b, "：*0");
        if (hasSlot) {
            // In modes 1 to 3 on screen 7004 the weight is not shown and 0 is printed instead.
            if (marchMode == 0 || screenId != 7004) {
                UiUtil.appendInt(b, weight);
            } else {
                UiUtil.appendLong(b, 0L);
            }
            UiUtil.appendString(b, " " + unitName);
        }
        panel.addItem(b.toString(), false);

        if (marchMode == 0) {
            b = UiUtil.appendString(null, "*9" + GameText.messages[412] + "：*0");
            if (hasSlot) {
                int factor = 0;
                int div = 1;
                if (screenId == 7001) {
                    factor = 7;
                } else if (screenId == 7004) {
                    factor = 13;
                    div = 2;
                }
                // Screens other than 7001 and 7004 get a factor of 0, so the line shows the label
                // with no value or unit.
                if (factor > 0) {
                    if ((slot.sheetX & 0x80) != 0) {
                        // Adding 5 before dividing by 10 rounds to the nearest whole. Screen 7001,
                        // timeStamp 10: (70+5)/10 = 7, times width. Screen 7004, timeStamp 10:
                        // (130+5)/10 = 13, /2 = 6, times width.
                        UiUtil.appendInt(b, ((slot.timeStamp * factor + 5) / 10 / div) * slot.width);
                    } else {
                        UiUtil.appendInt(b, ((slot.timeStamp * factor + 5) / 10 / div) * slot.width / slot.height);
                    }
                    UiUtil.appendString(b, " " + unitName);
                }
            }
            panel.addItem(b.toString(), false);
        }


        b = UiUtil.appendString(null, "*9" + sumLabel);
        UiUtil.appendString(b, "：*0");
        UiUtil.appendInt(b, sumValue);
        panel.addItem(b.toString(), false);

        if (screenId == 7001) {
            openDialog(7001, scr, slot);
        } else if (screenId == 7004) {
            openDialog(7004, scr, slot);
        }
        // The delta must be taken before setSize changes the panel height. Widgets 7029 and 7004
        // then move down by exactly the panel's growth.
        int delta = panel.getTotalHeight() - panel.height;
        panel.setSize(0, panel.getTotalHeight());
        scr.getWidget(7029).posY += delta;
        scr.getWidget(7004).posY += delta;
        // The content ends 10 pixels above the bottom of widget 7004.
        scr.contentHeight = scr.getWidget(7004).posY + scr.getWidget(7004).height - 10;
    }

    public final PhoneRecord findSlotByIndex(GameScreen scr) {
        if (bagItems == null) {
            return null;
        }
        int count = bagItems.size();
        if (scr.getWidget(7001) != null) {
            int idx = ((GridView) scr.getWidget(7001)).getCursor();
            for (int i = 0; i < count; i++) {
                PhoneRecord s;
                // A grid position maps to tileX as cursor + scrollOffset*9. The first record with
                // that tileX wins.
                if ((s = (PhoneRecord) bagItems.elementAt(i)).tileX == idx + scrollOffset * 9) {
                    return s;
                }
            }
        }
        return null;
    }

    public final void layoutSlots(GameScreen scr) {
        int screenId = scr.currentId;
        if (marchMode > 0
                && (screenId == 7018 || screenId == 7019 || screenId == 7020 || screenId == 7021)) {
            Vector[] lists = getItemLists(0, screenId);
            bagItems = lists[0];
            secondaryItems = lists[1];
        }
        GridView grid;
        (grid = (GridView) scr.getWidget(7001)).clearCells();
        if (bagItems == null) {
            return;
        }
        int count;
        // More than 18 items switches navigation: right from the grid and left from 7029 go to
        // 7003. Otherwise the grid and 7029 point at each other.
        if ((count = bagItems.size()) > 18) {

            if (!scr.getWidget(7003).isLocked()) {
                scr.showWidget(7003, false);
                scr.showWidget(7031, false);
            }
            scr.getWidget(7001).rightAction = 7003;
            scr.getWidget(7029).leftAction = 7003;
        } else {
            if (scr.getWidget(7003).isLocked()) {
                scr.hideWidget(7003);
                scr.hideWidget(7031);
            }
            grid.rightAction = 7029;
            scr.getWidget(7029).leftAction = 7001;
        }
        grid.resetCursor();
        // The info panel is filled from the first item before the cells are placed. It is skipped
        // when the screen id is 7003 or 7031.
        if (screenId != 7003 && screenId != 7031 && bagItems.size() > 0) {
            drawItemInfo((PhoneRecord) bagItems.elementAt(0), scr);
        }

        int col = 0;
        for (int i = 0; i < count; i++) {
            PhoneRecord s;
            // Only records at or past the window start are placed, and at most 18 of them. Each
            // goes at its tileX offset from the window start.
            if ((s = (PhoneRecord) bagItems.elementAt(i)).tileX >= scrollOffset * 9
                    && col < 18) {
                LabelItem li;
                (li = new LabelItem("", 0, 0)).setItem(s);
                grid.setCell(li, s.tileX - scrollOffset * 9);
                col++;
            }
        }
    }

    private static void layoutFooter(GameScreen scr) {
        ScrollList panel = (ScrollList) scr.getWidget(9003);
        Widget title = scr.getWidget(9002);
        // When the title is locked the panel sits 5 pixels below it. Either way the content ends
        // at the panel's bottom.
        if (title.isLocked()) {
            panel.setBounds(panel.posX, title.posY + title.height + 5, 0);
        }
        panel.setSize(0, panel.getTotalHeight());
        scr.contentHeight = panel.posY + panel.height;
    }

    public final void fillPanel(int id, String[] lines, GameScreen scr) {
        Sprite icon = PhoneRecord.buildFrame(id);
        LabelItem title = (LabelItem) scr.getWidget(9002);
        scr.showWidget(9002, false);
        // The icon and badge are set only when buildFrame returns a frame. Otherwise the title
        // keeps whatever icon it had.
        if (icon != null) {
            title.setIcon(icon);
            title.setCodeBadge(id);
        }
        // lines must hold at least one entry, because lines[0] is the title and the remaining
        // entries fill the panel.
        title.setText(lines[0]);
        title.color = UiUtil.getRankColor(PhoneRecord.toUnsigned(id));

        ScrollList panel = (ScrollList) scr.getWidget(9003);
        panel.clear();
        for (int i = 1; i < lines.length; i++) {
            panel.addItem(lines[i], false);
        }
        layoutFooter(scr);
    }

    // Lines are stored as triples: kind, value, text.
    public final void addTextLine(int type, int priority, String text) {
        textLines.addElement(Integer.toString(type));
        textLines.addElement(Integer.toString(priority));
        textLines.addElement(text);
    }

    public final void rebuildTextLines(GameScreen scr) {
        ((ScrollList2) scr.getWidget(6006)).clearItems();
        scr.getWidget(6006).setStyle(32, true);
        int n = textLines.size() / 3;
        String headline = "";
        int altCmd = -1;
        int added = 0;
        boolean hasTitle = false;
        int optCount = 0;
        for (int k = 0; k < n; k++) {
            int kind = Integer.parseInt((String) textLines.elementAt(k * 3));
            if (kind == 3 || kind == 1) {
                optCount++;
            }
        }
        // Sized for the kind-3 options on the rule that exactly one kind-1 entry exists, since
        // kind 1 is counted too. With no kind-1 entry the last option write throws
        // ArrayIndexOutOfBoundsException, and with no kind-1 or kind-3 entries the size is -1 and
        // the allocation throws.
        String[] options = new String[optCount - 1];
        for (int k = 0; k < n; k++) {
            int q = Integer.parseInt((String) textLines.elementAt(k * 3));
            int r = Integer.parseInt((String) textLines.elementAt(k * 3 + 1));
            String txt = (String) textLines.elementAt(k * 3 + 2);
            // Kind 0 sets the headline, and a later kind-0 entry replaces an earlier one. Kind 2
            // only marks that a title is shown.
            if (q == 0) {
                headline = txt;
                continue;
            }
            if (q != 1) {
                if (q == 2) {
                    hasTitle = true;
                    continue;
                }
                if (q == 3) {
                    options[added++] = txt;
                    // Keeps mappings in step with options: the value of option i lands at the i-th
                    // appended position.
                    mappings.addElement(Integer.toString(r));
                }
            } else if (altCmd == -1) {
                altCmd = k;
            }
        }
        // The first kind-1 entry's value is appended after all option values, so it follows the
        // last option's mapping.
        if (altCmd != -1) {
            String target = (String) textLines.elementAt(altCmd * 3 + 1);
            mappings.addElement(target);
        }

        String[] titles = scr.titleTexts;
        work.main.GameScreen.getInstance();
        titles[2] = work.main.GameScreen.tileId;

        if (hasTitle) {
            scr.showWidget(6005, true);
            scr.getWidget(6006).leftAction = 6005;
        }
        ((ScrollList) scr.getWidget(6004)).clear();
        if (!headline.equals("")) {
            ((ScrollList) scr.getWidget(6004)).addItem(headline, false);
            ((ScrollList) scr.getWidget(6004)).reset2();
        }
        int total = ((ScrollList) scr.getWidget(6004)).getTotalHeight();
        scr.getWidget(6004).setSize(0, total);
        // The option list is sized as one cell per option plus 12.
        scr.getWidget(6006).setSize(0, ((ScrollList2) scr.getWidget(6006)).cellHeight * options.length + 12);
        ((ScrollList2) scr.getWidget(6006)).setItems(options);
        // Widgets stack with 2-pixel gaps: 6004, then 6005 if locked, then 6006.
        if (scr.getWidget(6005).isLocked()) {
            scr.getWidget(6005).setPosition(scr.getWidget(6005).posX, scr.getWidget(6004).posY + scr.getWidget(6004).height + 2);
            scr.getWidget(6006).setPosition(scr.getWidget(6006).posX, scr.getWidget(6005).posY + scr.getWidget(6005).height + 2);
        } else {
            scr.getWidget(6006).setPosition(scr.getWidget(6006).posX, scr.getWidget(6004).posY + scr.getWidget(6004).height + 2);
        }
        // Past the screen's foot the list keeps the rows that fit and scrolls them with its cursor.
        if (scr.getWidget(6006).posY + scr.getWidget(6006).height > Display.screenHeight - 24) {
            scr.getWidget(6006).setSize(0, Display.screenHeight - 24 - scr.getWidget(6006).posY);
            ((ScrollList2) scr.getWidget(6006)).setItems(options);
        }
        scr.contentHeight = scr.getWidget(6006).posY + scr.getWidget(6006).height;
    }

    /**
     * Appends without checking for an existing record with the same map id.
     */
    public final PhoneRecord addSlot(int mapId, int mapY, int zoneNumber) {
        PhoneRecord s;
        historyList.addElement(s = new PhoneRecord(mapId, mapY, zoneNumber));
        return s;
    }

    /**
     * Removes only the first record whose mapX matches. Duplicates added through addSlot remain.
     */
    private void removeSlot(int mapId) {
        int count = historyList.size();
        for (int i = 0; i < count; i++) {
            PhoneRecord s;
            if ((s = (PhoneRecord) historyList.elementAt(i)).mapX == mapId) {
                historyList.removeElementAt(i);
                return;
            }
        }
    }

    public final PhoneRecord findSlot(int mapId) {
        int count = historyList.size();
        for (int i = 0; i < count; i++) {
            PhoneRecord s;
            if ((s = (PhoneRecord) historyList.elementAt(i)).mapX == mapId) {
                return s;
            }
        }
        return null;
    }

    public final void useItem(GameScreen scr) {
        GameController.getInstance();
        int csrLeft = GameController.popValue(10);
        Display.setBusy(true, false);
        int screenId = scr.currentId;
        PhoneRecord slot;
        if (screenId == 4003) {
            slot = controller.layoutRows(scr, indexList, 4003, 0, true, false);
        } else {
            slot = findSelectedSlot(scr);
        }
        // slot is dereferenced without a null check, so a selection must exist before any action
        // is chosen.
        if (csrLeft == 0) {
            Network.getInstance();
            Network.send(1032, new ByteValue((byte) 1), new IntValue(slot.mapX));
        } else if (csrLeft == 1) {
            if (screenId == 4003) {

                // Bit 0 of sheetX blocks this removal. No command is sent and the list is left
                // untouched.
                if ((slot.sheetX & 1) != 0) {
                    String info = GameText.messages[591];
                    ScreenStack.getInstance().showDialog("", info, 112, 0, (Display.width >> 1) - 40, 1000L);
                    return;
                }
                // Screen 4003 uses command 29 and updates GameState. Other screens use command 30
                // and update historyList.
                PacketDispatcher.sendCommand((short) 29, Config.sessionId, slot.mapX,
                        slot.layer, (short) 0, (short) 0, 0);
                GameState.removePlace(slot.mapX);

                controller.layoutSection(scr, 4003, 0, false, (byte) -1);
            } else {
                PacketDispatcher.sendCommand((short) 30, Config.sessionId, slot.mapX,
                        slot.layer, (short) 0, (short) 0, 0);
                // The local list changes right after the send, without waiting for a reply.
                removeSlot(slot.mapX);
                refreshSlots(scr);
            }
        } else if (csrLeft == 2) {
            PacketDispatcher.sendCommand((short) 3, slot.mapX, GameState.player.getId(),
                    slot.layer, (short) 0, (short) 0, 0);
            removeSlot(slot.mapX);
            refreshSlots(scr);
        }

    }

    public final void refreshDetail(GameScreen scr) {
        if (scr.getWidget(4002) == null) {
            return;
        }
        PhoneRecord slot = null;
        int screenId = scr.currentId;
        if (screenId == 4003) {
            slot = controller.layoutRows(scr, indexList, 4003, 0, true, false);
        } else if (screenId == 4001) {
            slot = findSelectedSlot(scr);
        }
        String label = "";
        if (slot != null) {
            label = slot.label;
        }
        int talent = ((IntValue) GameState.player.attributes.elementAt(15)).value;
        int power = ((IntValue) GameState.player.attributes.elementAt(16)).value;
        ScrollList info;
        (info = (ScrollList) scr.getWidget(4002)).clear();

        StringBuffer b = UiUtil.appendString(null, "*9" + GameText.attributeLabels[0]);
        if (slot != null) {
            UiUtil.appendString(b, UiUtil.getRankMark((long) slot.mapY));
        }
        UiUtil.appendString(b, label);
        info.addItem(b.toString(), false);

        b = UiUtil.appendString(null, "*9" + GameText.messages[414] + "：");
        UiUtil.appendInt(b, power);
        info.addItem(b.toString(), false);

        b = UiUtil.appendString(null, "*9" + GameText.messages[415] + "：");
        UiUtil.appendInt(b, talent);
        info.addItem(b.toString(), false);
        info.setSize(0, info.getTotalHeight());

        // Stacks 4015 directly under the info list and 4003 under 4015. The content ends at 4003's
        // bottom.
        scr.getWidget(4015).setPosition(0, info.posY + info.height);
        scr.getWidget(4003).setPosition(0, scr.getWidget(4015).posY + scr.getWidget(4015).height);
        scr.contentHeight = scr.getWidget(4003).posY + scr.getWidget(4003).height;

        if (screenId == 4001) {
            openDialog(4001, scr, slot);
        } else if (screenId == 4003) {
            controller.layoutRows(scr, indexList, 4003, 0, false, false);
        } else if (screenId == 4015) {
            controller.layoutSelection(scr, 4003, 0, false);
        }
    }

    public final void handleCommand(GameScreen scr) {
        int cmd = -1;
        if (scr.focusedWidget != null) {
            cmd = scr.focusedWidget.code;
        }
        if (cmd == 4001) {
            if (findSelectedSlot(scr) != null) {

                GameController.getInstance();
                GameController.showListDialog(-1, -1, 1, 34, 0, new String[]{GameText.actionLabels[2],
                    GameText.actionLabels[8]}, 67108864, scr);
            }
        } else if (cmd == 4003) {
            if (controller.layoutRows(scr, indexList, 4003, 0, true, false) != null) {
                GameController.getInstance();
                GameController.showListDialog(-1, -1, 1, 34, 0, new String[]{GameText.actionLabels[2],
                    GameText.actionLabels[7]}, 67108864, scr);
            }
        } else if (cmd == 4006) {
            // Levels 2 and up are rejected here, so costs is indexed only at 0 or 1.
            if (scr.getSlot(1).getValue() >= 2) {
                ScreenStack.getInstance().showDialog("", GameText.messages[20], 96, 0, (Display.width >> 1) - 40, 0L);
                return;
            }
            int[] costs = {20, 50, 100};
            int curLevel = scr.getSlot(1).getValue();
            // Level 0 offers level 1 for 20 with a figure of 9*(0+3)=27. Level 1 offers level 2
            // for 50 with 36.
            StringBuffer mb = UiUtil.appendString(null, GameText.messages[488] + (curLevel + 1) + GameText.messages[489] + costs[curLevel] + GameText.messages[490]);
            UiUtil.appendInt(mb, 9 * (curLevel + 1 + 2));
            UiUtil.appendString(mb, GameText.messages[491]);
            ScreenStack.getInstance().showMenu(mb.toString(), "", ScreenStack.toKey(4) + 2, -1, false, scr, null);

        } else if (cmd == 4010) {
            moveCursor(scr, -1);
        } else if (cmd == 4011) {
            moveCursor(scr, 1);
        } else if (cmd == 4007) {
            int val = ((IntValue) GameState.player.attributes.elementAt(16)).value;
            StringBuffer b = UiUtil.appendString(null, GameText.messages[416]);
            b = UiUtil.appendInt(b, val);
            ScreenStack.getInstance().showMenu(b.toString(), GameText.messages[418], ScreenStack.toKey(4) + 1, -1, true, scr, null);
        } else if (cmd == 4009) {
            int val = ((IntValue) GameState.player.attributes.elementAt(15)).value;
            StringBuffer b = UiUtil.appendString(null, GameText.messages[417]);
            b = UiUtil.appendInt(b, val);
            ScreenStack.getInstance().showMenu(b.toString(), GameText.messages[418], ScreenStack.toKey(4) + 1, -1, true, scr, null);
        }
    }

    /**
     * Result toKey(4) + 1: the silver typed into the prompt is taken out of the warehouse (4007)
     * or put in (4009); no amount gives messages[17]. (inferred) Commands 10 and 9 [player,
     * amount], two of the [target, value] commands of sendCommand that nothing else sends; the
     * server answers with attributes 15 and 16.
     */
    private void moveSilver(GameScreen scr) {
        GameScreen prompt = ScreenStack.getInstance().findScreen(1);
        int amount = prompt == null ? 0 : ((TextField2) prompt.getWidget(1003)).getIntValue();
        if (amount <= 0) {
            ScreenStack.getInstance().showDialog("", GameText.messages[17], 96, 0, (Display.width >> 1) - 40, 1000L);
            return;
        }
        Display.setBusy(true, false);
        PacketDispatcher.sendCommand((short) (scr.currentId == 4007 ? 10 : 9), GameState.player.getOwnerId(), amount, (byte) 0, (short) 0, (short) 0, 0);
    }

    /**
     * Result toKey(4) + 2: the warehouse grows by one step for the 仙晶 the prompt named.
     * (inferred) Command 40 [player, new step], the last of the [target, value] commands of
     * sendCommand that nothing else sends; the server answers with the 仙晶 left (1017).
     */
    private void expandWarehouse(GameScreen scr) {
        Display.setBusy(true, false);
        PacketDispatcher.sendCommand((short) 40, GameState.player.getOwnerId(), scr.getSlot(1).getValue() + 1, (byte) 0, (short) 0, (short) 0, 0);
    }

    public final void moveCursor(GameScreen scr, int steps) {
        if (scr == null || scr.getWidget(4015) == null) {
            return;
        }
        boolean moved = MenuScreen.highlightButtons(scr, steps, 0, 1, 4010, 4011, 0);
        // Slots are rebuilt only when highlightButtons reports that the cursor moved.
        if (moved) {
            refreshSlots(scr);
        }
    }

    private PhoneRecord findSelectedSlot(GameScreen scr) {
        if (historyList == null) {
            return null;
        }
        int count = historyList.size();
        // Slot 0 of the screen holds the page number, and each page starts 9 positions further on.
        int pageStart = scr.getSlot(0).getValue() * 9;
        if (scr.getWidget(4001) != null) {
            int csrLeft = ((GridView) scr.getWidget(4001)).getCursor();
            for (int i = 0; i < count; i++) {
                PhoneRecord s;
                if ((s = (PhoneRecord) historyList.elementAt(i)).tileX == csrLeft + pageStart) {
                    return s;
                }

            }

        }
        return null;
    }

    public final void refreshSlots(GameScreen scr) {
        GridView grid;
        (grid = (GridView) scr.getWidget(4001)).clearCells();
        int count;
        // An empty list returns before refreshDetail, so the detail panel keeps its previous
        // content.
        if ((count = historyList.size()) <= 0) {
            return;
        }
        int pageStart = scr.getSlot(0).getValue() * 9;
        for (int i = 0; i < count; i++) {
            PhoneRecord s;
            // Shows an 18-cell window from pageStart. Pages advance by 9, so neighbouring pages
            // share 9 cells.
            if ((s = (PhoneRecord) historyList.elementAt(i)).tileX >= pageStart && s.tileX - pageStart < 18) {
                LabelItem li = new LabelItem("", 0, 0);
                li.setItem(s);
                grid.setCell(li, s.tileX - pageStart);
                // The width badge is drawn only when width exceeds 1 and bit 0x80 of sheetX is
                // set.
                if (s.width > 1) {
                    if ((s.sheetX & 128) != 0) {
                        grid.setBadge(s.tileX - pageStart, s.width);
                    }
                }
            }
        }
        refreshDetail(scr);
    }

    public boolean exchanging;
    public Vector arrayList;
    public int[] atIndexes;
    public int[] auIndexes;

    public final void applySelection(GameScreen screen, boolean clear) {
        // Without clear, the grid cursor is recorded and the grid's soft actions are disabled.
        // With clear, the selection is reset to -1 and the actions are restored.
        if (!clear) {
            GridView gv = (GridView) screen.getWidget(5008);
            selectedIndex = gv.getCursor();
            gv.leftAction = -1;
            gv.rightAction = -1;
            return;
        }
        selectedIndex = -1;
        screen.getWidget(5008).leftAction = 5020;
        screen.getWidget(5008).rightAction = 5010;
    }

    // Maps the record's number range to a status code, 0 when none matches
    private static byte getStatusCode(PhoneRecord entry) {
        // Checks run in this fixed, non-numeric order and the first match wins, so reordering
        // changes the result wherever ranges overlap.
        if (PhoneRecord.isInNumberRange(0, entry.mapY)) {
            return (byte) 1;
        }
        if (PhoneRecord.isInNumberRange(1, entry.mapY)) {
            return (byte) 2;
        }
        if (PhoneRecord.isInNumberRange(2, entry.mapY)) {
            return (byte) 3;
        }
        if (PhoneRecord.isInNumberRange(4, entry.mapY)) {
            return (byte) 4;
        }
        if (PhoneRecord.isInNumberRange(5, entry.mapY)) {
            return (byte) 5;
        }
        if (PhoneRecord.isInNumberRange(8, entry.mapY)) {
            return (byte) 6;
        }
        if (PhoneRecord.isInNumberRange(10, entry.mapY)) {
            return (byte) 7;
        }
        if (PhoneRecord.isInNumberRange(7, entry.mapY)) {
            return (byte) 8;
        }
        if (PhoneRecord.isInNumberRange(3, entry.mapY)) {
            return (byte) 9;
        }
        if (PhoneRecord.isInNumberRange(6, entry.mapY)) {
            return (byte) 10;
        }
        if (PhoneRecord.isInNumberRange(9, entry.mapY)) {
            return (byte) 11;
        }
        if (PhoneRecord.isInNumberRange(15, entry.mapY)) {
            return (byte) 12;
        }
        if (PhoneRecord.isInNumberRange(16, entry.mapY)) {
            return (byte) 13;
        }
        if (PhoneRecord.isInNumberRange(25, entry.mapY)) {
            return (byte) 14;
        }
        if (PhoneRecord.isInNumberRange(26, entry.mapY)) {
            return (byte) 15;
        }
        return 0;
    }

    private void handleResponse(String label, GameScreen screen) {
        ScreenStack gsc = ScreenStack.getInstance();
        PhoneRecord entry = null;
        // Each screen reads its selection from its own list and widgets: screen 7 from entries4,
        // screen 5 from formats. Any other screen finds no entry and nothing happens.
        if (screen.getCode() == ScreenStack.toKey(7)) {
            entry = this.controller.layoutRows(screen, this.entries4, 7004, 0, true, false);
        } else if (screen.getCode() == ScreenStack.toKey(5)) {
            entry = this.controller.layoutRows(screen, this.formats, 5008, 5012, true, false);
        }
        if (entry != null) {
            if (label.equals(GameText.actionLabels[3])) {
                if (PhoneRecord.isInNumberRange(100, entry.mapY) || PhoneRecord.isInNumberRange(110, entry.mapY)) {
                    // Range 11 is checked only inside ranges 100 and 110. It asks the server and
                    // keeps the entry for the reply instead of sending the command.
                    if (PhoneRecord.isInNumberRange(11, entry.mapY)) {
                        Network.getInstance();
                        Network.send(1009, new ShortValue((short) 99), new IntValue(entry.mapX));
                        GameScreen menu = gsc.pushScreen(47, (byte) 3, new GameScreen(0, 0, 0, -1));
                        menu.setTitle(GameText.moduleLabels[52], GameText.actionLabels[6], GameText.actionLabels[1]);
                        menu.setSlot(1, new ByteValue((byte) 2));
                        this.currentConfig = entry;
                        return;
                    }
                    PacketDispatcher.sendCommand((short) 5, entry.mapX, 0, getStatusCode(entry), entry.tileX, (short) 0, 0);
                } else if (PhoneRecord.toUnsigned(entry.mapY) > 2315000000L && PhoneRecord.toUnsigned(entry.mapY) < 2319999999L) {
                    GameScreen menu2 = ScreenStack.getInstance().pushScreen(47, (byte) 3, new GameScreen(0, 0, 0, -1));
                    menu2.setSlot(3, new IntValue(entry.mapX));
                    menu2.setSlot(4, new StringValue(entry.label));
                    menu2.setSlot(1, new ByteValue((byte) 13));
                    Network.getInstance();
                    Network.send(1009, new ShortValue((short) 111));
                } else if (PhoneRecord.isInNumberRange(20, entry.mapY)) {
                    // A thousands digit of 2 in tileY shows a message and sends nothing.
                    if (entry.tileY / 1000 == 2) {
                        gsc.showDialog("", GameText.messages[55], 208, 0, (Screen.height >> 1) - 40, 1000L);
                    } else {
                        Network.getInstance();
                        Network.send(1009, new ShortValue((short) 4), new IntValue(entry.mapX), new IntValue(GameState.player.getOwnerId()));
                        // The list in mode 0 (slot 1), which the pets of the answer (1524) fill.
                        GameScreen foodList = gsc.pushScreen(47, (byte) 3, new GameScreen(0, 0, 0, -1));
                        foodList.setSlot(1, new ByteValue((byte) 0));
                        // Mode 0 reads slot 0: false takes the food under the bag's cursor (screen 5).
                        foodList.setSlot(0, new BoolValue(false));
                        // The pets come anew with the answer; what an earlier list left here (the entries
                        // of 1506 sub 12 too, which are no rows) goes.
                        this.entries = null;
                        this.currentConfig = entry;
                    }
                } else if (PhoneRecord.isInNumberRange(23, entry.mapY)) {
                    if (PhoneRecord.isInNumberRange(54, entry.mapY)) {
                        this.controller.actionType = 1;
                        Display.setBusy(false, false);
                        this.controller.startSelection(1, screen, true, null, true);
                    } else if (PhoneRecord.isInNumberRange(52, entry.mapY)) {
                        this.controller.actionType = 2;
                        Display.setBusy(false, false);
                        this.controller.startSelection(1, screen, true, null, true);
                    } else if (PhoneRecord.isInNumberRange(55, entry.mapY)) {
                        Network.getInstance();
                        Network.send(1130, new ByteValue((byte) 57));
                    } else if (PhoneRecord.isInNumberRange(56, entry.mapY)) {
                        Network.getInstance();
                        Network.send(1130, new ByteValue((byte) 58));
                    } else if (PhoneRecord.isInNumberRange(51, entry.mapY)) {
                        Network.getInstance();
                        Network.send(1009, new ShortValue((short) 68), new IntValue(entry.mapX));
                        ScreenStack.getInstance().pushScreen(13, (byte) 3, new GameScreen(0, 0, 0, -1));
                    } else if (PhoneRecord.toUnsigned(entry.mapY) / 100000L == 23501L) {
                        // needsRefresh is set here and cleared on the 23502 branch, so it records
                        // which of the two was chosen last.
                        this.needsRefresh = true;
                        Network.getInstance();
                        Network.send(2055, new IntValue(0), new ByteValue((byte) 1), new IdHolder(entry.mapX));
                        if (screen == ScreenStack.getInstance().findScreen(5)) {
                            screen.setSlot(4, new IntValue(entry.mapY));
                        } else if (screen == ScreenStack.getInstance().findScreen(7)) {
                            screen.setSlot(0, new IntValue(entry.mapY));
                        }
                    } else if (PhoneRecord.toUnsigned(entry.mapY) / 100000L == 23502L) {
                        this.needsRefresh = false;
                        // With no monsters, only a message is shown and the list widgets are left
                        // unchanged.
                        if (GameState.monsterList == null || GameState.monsterList.size() == 0) {
                            gsc.showDialog("", GameText.messages[389], 240, 0, 40, 1000L);
                        } else {
                            int msize = GameState.monsterList.size();
                            String[] menuItems = new String[msize];
                            int[] menuIds = new int[msize];
                            for (int i = 0; i < msize; i++) {
                                menuItems[i] = ((Monster) GameState.monsterList.elementAt(i)).getString(3);
                                menuIds[i] = ((Monster) GameState.monsterList.elementAt(i)).getInt(0);
                            }
                            if (GameState.monsterList == null || GameState.monsterList.size() == 0) {
                                return;
                            }
                            screen.setSlot(0, new IntValue(1));
                            if (screen.getCode() == ScreenStack.toKey(7)) {
                                Display.setBusy(false, false);
                                screen.showWidget(7016, true);
                                screen.showWidget(7015, false);
                                screen.getWidget(7016).setStyle(67108992, true);
                                ((ScrollList2) screen.getWidget(7016)).setItems(menuItems);
                                ((ScrollList2) screen.getWidget(7016)).setArrowSize(18);
                                ((ScrollList) screen.getWidget(7015)).posY = (short) (((ScrollList2) screen.getWidget(7016)).posY + screen.getWidget(7016).height - 12);
                            } else if (screen.getCode() == ScreenStack.toKey(5)) {
                                screen.showWidget(5016, true);
                                screen.showWidget(5015, false);
                                screen.getWidget(5016).setStyle(67108992, true);
                                ((ScrollList2) screen.getWidget(5016)).setItems(menuItems);
                                ((ScrollList2) screen.getWidget(5016)).setStyle(2, true);
                                ((ScrollList2) screen.getWidget(5016)).setArrowSize(18);
                                ((ScrollList) screen.getWidget(5015)).posY = (short) (((ScrollList2) screen.getWidget(5016)).posY + screen.getWidget(5016).height - 12);
                            }
                        }
                    } else if (PhoneRecord.isValidNumber((byte) 1, entry.mapY)) {
                        GameScreen _screen2 = gsc.pushScreen(11, (byte) 3, new GameScreen(0, 0, 0, -1));
                        this.selectedIndex2 = entry.mapX;
                        this.mode2 = (byte) 2;
                        Network.getInstance();
                        Network.send(1009, new ShortValue((short) 86), new IntValue(this.selectedIndex2));
                        fillList(11001, _screen2);
                        showDetail(_screen2);
                        // Screen 5 is closed only after the new screen is filled, and the new
                        // screen is then made modal over id 5.
                        gsc.closeScreen(5);
                        _screen2.setModalId(5);
                    } else {
                        Network.getInstance();
                        Network.send(1009, new ShortValue((short) 4), new IntValue(entry.mapX), new IntValue(GameState.player.getOwnerId()));
                    }
                } else {
                    Network.getInstance();
                    Network.send(1009, new ShortValue((short) 4), new IntValue(entry.mapX), new IntValue(GameState.player.getOwnerId()));
                }
            } else if (label.equals(GameText.moduleLabels[133].substring(0, 2))) {
                if (PhoneRecord.isInNumberRange(50, entry.mapY)) {
                    Network.getInstance();
                    Network.send(1503, new ByteValue((byte) 1), new IntValue(entry.mapX));
                }
            } else if (label.equals(GameText.actionLabels[5])) {
                Display.setBusy(false, false);
                // Only a seed of 3 or not above 0 goes on. Any other seed shows the combined
                // message.
                if (entry.seed <= 0 || entry.seed == 3) {
                    // Flag 8 blocks with a message. Flag 64 asks for confirmation through a menu
                    // keyed to the current screen. Otherwise the item info is shown directly.
                    if ((entry.sheetX & 8) != 0) {
                        gsc.showDialog("", GameText.messages[590], 112, 0, (Screen.height >> 1) - 40, 1000L);
                    } else if ((entry.sheetX & 64) != 0) {
                        StringBuffer sb = UiUtil.appendString((StringBuffer) null, "*2");
                        UiUtil.appendString(sb, entry.label);
                        UiUtil.appendString(sb, GameText.messages[14]);
                        if (screen.getCode() == ScreenStack.toKey(7)) {
                            gsc.showMenu(sb.toString(), "", ScreenStack.toKey(7) + 103, -1, false, screen, null);
                        } else if (screen.getCode() == ScreenStack.toKey(5)) {
                            gsc.showMenu(sb.toString(), "", ScreenStack.toKey(5) + 2, -1, false, screen, null);
                        }
                    } else {
                        GameController.showItemInfo(entry, entry.width);
                        // Entries in range 21 show their info without notifying the other screens.
                        if (!PhoneRecord.isInNumberRange(21, entry.mapY)) {
                            notifyScreens(entry.mapX);
                        }
                    }
                } else {
                    gsc.showDialog("", new StringBuffer().append(GameText.messages[249]).append(GameText.messages[590]).toString(), 112, 0, (Screen.height >> 1) - 40, 1000L);
                }
            }
        }
    }

    /**
     * Result toKey(5) + 2 or toKey(7) + 103: the valuable item that asked for confirmation
     * (handleResponse, flag 64) is dropped as one without that flag is.
     */
    private void confirmDrop(GameScreen screen) {
        PhoneRecord entry = screen.getCode() == ScreenStack.toKey(7) ? this.controller.layoutRows(screen, this.entries4, 7004, 0, true, false)
                : this.controller.layoutRows(screen, this.formats, 5008, 5012, true, false);
        if (entry != null) {
            GameController.showItemInfo(entry, entry.width);
            if (!PhoneRecord.isInNumberRange(21, entry.mapY)) {
                notifyScreens(entry.mapX);
            }
        }
    }

    /**
     * Result toKey(5) + 1: the bag of the kind shown grows by one step for the 仙晶 the prompt
     * named. (inferred) Command 11 with the player and the kind, one of the [target, value]
     * commands of sendCommand that nothing else sends; the server answers with attributes 9 and 17.
     */
    private void expandBag(GameScreen screen) {
        Display.setBusy(true, false);
        PacketDispatcher.sendCommand((short) 11, GameState.player.getOwnerId(), getSlotKind(screen), (byte) 0, (short) 0, (short) 0, 0);
    }

    public static void updateStatusText(GameScreen screen) {
        int gold = ((IntValue) GameState.player.attributes.elementAt(15)).value;
        int money = ((IntValue) GameState.player.attributes.elementAt(17)).value;
        int prophet = GameState.player.getAttribute(40);
        StringBuffer sb = UiUtil.appendString((StringBuffer) null, GameText.messages[35]);
        UiUtil.appendLong(sb, gold);
        UiUtil.appendString(sb, "_");
        UiUtil.appendString(sb, GameText.messages[388]);
        UiUtil.appendLong(sb, money);
        UiUtil.appendString(sb, "_");
        UiUtil.appendString(sb, GameText.messages[472]);
        UiUtil.appendLong(sb, prophet);
        ScrollList list = (ScrollList) screen.getWidget(5007);
        list.clear();
        list.addWords(sb.toString());
        // The difference between the text height and the visible height can be negative, which
        // moves the widgets up. For example, a total of 60 in a 40-high list gives a shift of 20.
        int height = list.getTotalHeight() - list.height;
        list.setSize(0, list.getTotalHeight());
        // Shift the widgets below the text by the growth of the text
        screen.getWidget(5009).posY = (short) (screen.getWidget(5009).posY + height);
        screen.getWidget(5012).posY = (short) (screen.getWidget(5012).posY + height);
        screen.getWidget(5020).posY = (short) (screen.getWidget(5020).posY + height);
        screen.getWidget(5008).posY = (short) (screen.getWidget(5008).posY + height);
        screen.getWidget(5010).posY = (short) (screen.getWidget(5010).posY + height);
        screen.getWidget(5011).posY = (short) (screen.getWidget(5011).posY + height);
        // The scroll position moves by the same amount so the view keeps its place relative to the
        // shifted widgets.
        screen.scrollPos += height;
    }

    public final void sendCreateRole(GameScreen screen) {
        int[] result = {11, 14, 13, 12};
        int[] result2 = {21, 24, 23, 22};
        int[] rc = {18, 20, 21};
        int[] items = {40111, 30811, 40511};
        PacketWriter pack = new PacketWriter();
        pack.setCommand(1001);
        String userid = ((TextField2) screen.getWidget(10006)).takeText().toString();
        try {
            pack.writeString(userid);
        } catch (Exception e) {
        }
        // Slot 2 picks the base: slot 1 + 1 when it is 0, and slot 1 + 5 otherwise.
        if (((IntValue) screen.getSlot(2)).value == 0) {
            pack.writeInt(((IntValue) screen.getSlot(1)).value + 1);
        } else {
            pack.writeInt(((IntValue) screen.getSlot(1)).value + 5);
        }
        // This combines slot 0 and slot 1 as tens and units. For example, slot 0 = 1 and slot 1 =
        // 2 give (1+1)*10 + 2+1 = 23.
        pack.writeByte((((IntValue) screen.getSlot(0)).value + 1) * 10 + ((IntValue) screen.getSlot(1)).value + 1);
        if (((IntValue) screen.getSlot(2)).value == 0) {
            // Slot 1 indexes the four-element tables, so it must be 0 to 3. Slot 3 indexes the
            // three-element tables below and must be 0 to 2.
            pack.writeByte(result[((IntValue) screen.getSlot(1)).value]);
        } else {
            pack.writeByte(result2[((IntValue) screen.getSlot(1)).value]);
        }
        pack.writeInt(Config.sessionId);
        pack.writeInt(items[((IntValue) screen.getSlot(3)).value]);
        pack.writeString(GameText.factionNames[rc[((IntValue) screen.getSlot(3)).value]]);
        // The grid cursor is folded to 0 to 2.
        pack.writeByte(((GridView) screen.getWidget(10024)).getCursor() % 3);
        this.inputState.sendToSecondary(pack.toBytes());
        Display.setBusy(false, false);
    }

    public final void sendServerSelect(GameScreen screen) {
        if (this.titleText == null) {
            return;
        }
        // Two grid cells per server entry, so the cursor is halved. For example, cursor 5 selects
        // entry 2.
        int index = ((GridView) screen.getWidget(10016)).getCursor() / 2;
        if (this.choiceNames == null || index < 0 || index >= this.choiceNames.length) {
            return;
        }
        PacketWriter pack = new PacketWriter();
        pack.setCommand(1051);
        pack.writeString(this.titleText);
        pack.writeString(this.password);
        pack.writeString(this.choiceNames[index]);
        pack.writeInt(1);
        // parallel is the inverse of the proxy byte written below: 0 through the proxy, 1 on a
        // direct connection.
        int parallel = GameController.proxyMode ? 0 : 1;
        if (GameController.proxyMode) {
            pack.writeByte(1);
        } else {
            pack.writeByte(0);
        }
        UiUtil.sendLoginRequest(this.titleText, this.password, index, parallel, 0, 2);
        // The credentials are cleared once the login request holds them, so a repeated select
        // returns at the first check until the login form sets them again.
        this.titleText = null;
        this.password = null;
        this.inputState.sendToPrimary(pack.toBytes());
        Screen.setLoading(false, true);
    }

    public final void handleLoginAction(GameScreen screen) {
        switch (screen.focusedWidget.code) {
            case 2015:
                TextInputForm.show(GameText.messages[371], 13, 4, ((TextField2) screen.getWidget(2015)).takeText().toString(), screen);
                return;
            case 2016:
                TextInputForm.show(GameText.messages[372], 13, 65536, ((TextField2) screen.getWidget(2016)).takeText().toString(), screen);
                return;
            case 2006:
                String userid = ((TextField2) screen.getWidget(2015)).takeText().toString();
                String pw = ((TextField2) screen.getWidget(2016)).takeText().toString();
                // The checks run in order: empty name, name characters, empty password, password
                // characters. The first failure shows its message and moves focus back to that
                // field.
                if (userid.trim().equals("")) {
                    ScreenStack.getInstance().showDialog("", GameText.messages[376], 240, 0, (Screen.height >> 1) - 40, 1000L);
                    screen.setCurrentId(2015);
                    return;
                } else if (!UiUtil.isAlphanumeric(userid.trim())) {
                    ScreenStack.getInstance().showDialog("", GameText.messages[377], 240, 0, (Screen.height >> 1) - 40, 1000L);
                    screen.setCurrentId(2015);
                    return;
                } else if (pw.trim().equals("")) {
                    ScreenStack.getInstance().showDialog("", GameText.messages[378], 240, 0, (Screen.height >> 1) - 40, 1000L);
                    screen.setCurrentId(2016);
                    return;
                } else if (!UiUtil.isAlphanumeric(pw.trim())) {
                    ScreenStack.getInstance().showDialog("", GameText.messages[379], 240, 0, (Screen.height >> 1) - 40, 1000L);
                    screen.setCurrentId(2016);
                    return;
                } else {
                    // The credentials wait in titleText and password until a server is chosen in
                    // sendServerSelect.
                    GameController.connected = false;
                    ScreenStack.getInstance().pushScreen(10, (byte) 3, new GameScreen(0, 0, 0, -1));
                    this.titleText = userid;
                    this.password = pw;
                    ScreenStack.getInstance().dismissScreen(2);
                    connectToServer(true, null);
                    return;
                }
            case 2007:
                try {
                    ((MIDlet) MyMidlet.instance).platformRequest("http://forum.example/wap/index.php?action=getpwd");
                } catch (Exception e) {
                }
                // The application quits whether or not the platform request succeeded.
                MyMidlet.instance.exit(true);
                return;
            case 2008:
                ScreenStack.getInstance().showMenu("", GameText.messages[400], ScreenStack.toKey(2) + 2, ScreenStack.toKey(2) + 102, false, screen, null);
                return;
            case 2009:
                String[] options2 = {GameText.messages[351], GameText.messages[352]};
                GameController.showListDialog(((LabelItem) screen.getWidget(2009)).posX + 20, ((LabelItem) screen.getWidget(2009)).posY - 40, 1, 36, 0, options2, 67108864, screen);
                return;
            case 2010:
                ScreenStack.getInstance().pushScreen(114, (byte) 3, new GameScreen(0, 0, 0, -1));
                return;
            case 2011:
                // Connect without the 1077 packet, so the registration packet below is the first
                // one sent before the connection starts.
                connectToServer(false, null);
                PacketWriter pb = new PacketWriter();
                pb.setCommand(1055);
                pb.writeByte(2);
                pb.writeInt(loadStormId());
                pb.writeInt(loadOrCreateSessionId());
                this.inputState.sendToPrimary(pb.toBytes());
                this.inputState.primaryHandler.start();
                LabelItem loadingLabel = new LabelItem("\u6b63\u5728\u6ce8\u518c...", GameText.colorPalette[9], 0);
                loadingLabel.setSize(90, 24);
                // The label gets its own code so it can take focus and stay locked while
                // registration runs.
                loadingLabel.code = 2099;
                loadingLabel.setPosition(Screen.width - loadingLabel.width >> 1, (Screen.height >> 1) - 40);
                loadingLabel.setLocked(true);
                screen.addWidget(loadingLabel);
                screen.setCurrentId(2099);
                return;
            case 2019:
                ScreenStack.getInstance().showMenu("", GameText.messages[400], ScreenStack.toKey(2) + 2, ScreenStack.toKey(2) + 102, false, screen, null);
                return;
            default:
                return;
        }
    }

    public final void connectToServer(boolean login, String ip) {
        GameController.connecting = true;
        GameController.connected = false;
        // The account server answers with a packet count first (the game socket, from 1052 on, without).
        GameController.multiPacket = true;
        // Host precedence: an explicit ip, then the proxy URL, then the default host text.
        String hostname = ip != null ? ip : GameController.proxyMode ? GameController.buildServerUrl("http://", true) : GameText.messages[5];
        this.inputState.primaryHandler.url = hostname;
        // The session id and sequence restart at zero for every new connection.
        Config.sessionId = 0;
        Config.sequence = 0;
        // Without login, only the URL is set and nothing is started. The caller queues its own
        // packet and starts the connection.
        if (login) {
            PacketWriter pb = new PacketWriter();
            pb.setCommand(1077);
            pb.writeInt(GameText.fontHeight);
            pb.writeString(GameController.getClientInfo());
            pb.writeByte(0);
            pb.writeString("");
            this.inputState.sendToPrimary(pb.toBytes());
            this.inputState.primaryHandler.start();
        }
        Display.reset();
        Screen.setLoading(false, true);
    }

    public static void sendQuickCommand(int mode) {
        // This opens the same screen as the 2010 action, but with slot 0 set to 1.
        GameScreen screen = ScreenStack.getInstance().pushScreen(114, (byte) 3, new GameScreen(0, 0, 0, -1));
        screen.getSlot(0).setValue(1);
    }

    public final void sendProfileUpdate(GameScreen screen) {
        PacketWriter pack = new PacketWriter();
        pack.setCommand(1055);
        // Mode byte 0 carries the three typed fields. The registration path sends the same command
        // with mode 2 and the same two ids.
        pack.writeByte(0);
        pack.writeString(((TextField2) screen.getWidget(114007)).takeText().toString());
        pack.writeString(((TextField2) screen.getWidget(114008)).takeText().toString());
        pack.writeString(((TextField2) screen.getWidget(114009)).takeText().toString());
        pack.writeString("");
        pack.writeInt(loadStormId());
        pack.writeInt(loadOrCreateSessionId());
        // A guest in the game (slot 0 = 1) registers over the game socket; its answer is 2101 ACCOK.
        if (screen.getSlot(0).intValue() == 1) {
            this.inputState.sendToSecondary(pack.toBytes());
            return;
        }
        this.inputState.sendToPrimary(pack.toBytes());
    }

    private static int loadStormId() {
        int stormId = 0;
        try {
            Reader reader = new Reader(new StringBuffer().append(GameText.resourcePaths[0]).append("fenbaoid.o").toString());
            // Only the last int in the file is kept. A missing or unreadable file leaves 0.
            while (reader.hasNext()) {
                stormId = reader.readInt();
            }
        } catch (Exception e) {
        }
        return stormId;
    }

    private static int loadOrCreateSessionId() {
        String sessionIdStr = PhoneRecord.readRecordString("PET_OL_FengBaoID", 1);
        int sessionId = 0;
        if (sessionIdStr == null) {
            try {
                // The first run derives the id from the clock. The modulo keeps it to at most 8
                // digits, for example 99999999, which fits in an int.
                long created = System.currentTimeMillis() % 100000000L;
                PhoneRecord.writeRecordString("PET_OL_FengBaoID", 1, new StringBuffer().append("").append(created).toString());
                // If storing the id fails, 0 is returned and the next call tries to create it
                // again.
                sessionId = (int) created;
            } catch (Exception e) {
            }
        } else {
            // A stored value that is not a decimal number makes parseInt throw out of this method.
            sessionId = Integer.parseInt(sessionIdStr);
        }
        return sessionId;
    }

    public final void loadStatusTable(Network dataReader, GameScreen screen) {
        // Field 2 holds the entry count. Each entry then takes four fields from index 3: name,
        // choice name, status byte and data. For example, entry 1 reads fields 7, 8, 9 and 10.
        byte count = dataReader.readByte(2);
        this.fieldNames = new String[count];
        this.choiceNames = new String[count];
        this.fieldLabels = new String[count];
        this.fieldIndexes = new byte[count];
        this.data = new byte[count];
        String[] choices = {"( 维护 )", "( 良好 )", "( 繁忙 )", "( 爆满 )"};
        for (int i = 0; i < count; i++) {
            this.fieldNames[i] = dataReader.readString((i * 4) + 3);
            this.choiceNames[i] = dataReader.readString((i * 4) + 4);
            // The status byte indexes the four-label table, so it must be 0 to 3 or the lookup
            // throws. The same byte is kept raw in fieldIndexes.
            this.fieldLabels[i] = choices[dataReader.readByte((i * 4) + 5)];
            this.fieldIndexes[i] = dataReader.readByte((i * 4) + 5);
            this.data[i] = dataReader.readByte((i * 4) + 6);
        }
        // The server list (setupStage 0) shows the names read here.
        this.itemNames2 = this.fieldNames;
        // The table must be filled before the stage is set up from it.
        setupStage((byte) 0, screen);
    }


    private String[] itemNames2;
    // 字段标签
    private String[] fieldLabels;
    // 每项的颜色类别索引
    private byte[] fieldIndexes;
    private int status;
    public static app.sprite.Sprite previewSprite;
    public int[] rowIds;
    public byte[] rowTypes;
    public int[] rowValues;
    public String[] lines;
    /**
     * Splits the rank text of packet 1170 (sub 3) into lines, like the "_" line breaks of the other
     * texts.
     */
    public String listSeparator = "_";

    public final void setupStage(byte stage, GameScreen screen) {
        Display.setBusy(false, false);
        screen.scrollPos = 0;
        if (stage == 0) {
            screen.setTitle(GameText.messages[401], GameText.actionLabels[6], GameText.actionLabels[1]);
            if (this.itemNames2 != null) {
                GridView grid = (GridView) screen.getWidget(10016);
                grid.setCursor(0);
                ((GridView) screen.getWidget(10016)).setTotalWidth(this.itemNames2.length << 1);
                GridView grid2 = (GridView) screen.getWidget(10016);
                screen.contentHeight = grid2.height + 20;
                // Maps a fieldIndexes entry to a GameText.colorPalette index, so every fieldIndexes
                // value must be 0 to 3. fieldLabels and fieldIndexes must be at least as long as
                // itemNames2.
                byte[] iconIds = {10, 3, 6, 2};
                grid2.setStyle(260, true);
                for (int i = 0; i < this.itemNames2.length; i++) {
                    Widget label = new LabelItem(this.itemNames2[i], grid2.getColumnWidth(0), grid2.getRowHeight(0), 0, 0);
                    label.setStyle(67108864, false);
                    label.color = GameText.colorPalette[9];
                    grid2.setCell(label, i << 1);
                    grid2.setCell(new LabelItem(this.fieldLabels[i], GameText.colorPalette[iconIds[this.fieldIndexes[i]]], 0), (i << 1) + 1);
                }
                // Restores the last selected item from the stored login record. Only records whose
                // first field is "2" are used, and the fourth field is the item index.
                String loginData = PhoneRecord.readRecordString("PET_OL_Login", 1);
                if (loginData != null) {
                    String[] fields = UiUtil.splitString(loginData, "|");
                    try {
                        // The stored index is checked against item rows (cells / 2), not cells.
                        // The cursor then lands on the item's name cell.
                        if (fields[0].equals("2") && Integer.parseInt(fields[3]) < grid2.getCellCount() / 2) {
                            grid2.setCursor(Integer.parseInt(fields[3]) << 1);
                            // Rows are taken as 25 px tall. For example, index 4 with hudOffset 40
                            // gives offset 60 and scrollPos 60 + 20 = 80. Items near the top leave
                            // scrollPos at 0.
                            int offset = (Integer.parseInt(fields[3]) * 25) - Display.screenHeight;
                            if (offset > 0) {
                                screen.scrollPos = (short) (offset + (Display.screenHeight >> 1));
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            screen.showWidget(10016, false);
            screen.setCurrentId(10016);
            for (int i2 = 0; i2 < 15; i2++) {
                screen.hideWidget(10001 + i2);
            }
            for (int i3 = 0; i3 < 4; i3++) {
                screen.hideWidget(10020 + i3);
            }
        } else if (stage == 1) {
            screen.setTitle(GameText.messages[402], GameText.messages[403], GameText.actionLabels[1]);
            for (int i4 = 0; i4 < 7; i4++) {
                screen.showWidget(10001 + i4, false);
            }
            // Widget 10008 exists only above level 200, so it is shown and hidden under the same
            // condition.
            if (Display.screenWidth > 200) {
                screen.showWidget(10008, false);
            }
            screen.hideWidget(10016);
            for (int i5 = 0; i5 < 4; i5++) {
                screen.showWidget(10020 + i5, false);
            }
            for (int i6 = 0; i6 < 6; i6++) {
                screen.hideWidget(10024 + i6);
            }
            screen.setCurrentId(10006);
            screen.scrollPos = 0;
            // The preview starts with the first choice of each row, as updateStageButtons draws it.
            ((LabelItem) screen.getWidget(10022)).setItemCode(100411, 0, 0);
            ((LabelItem) screen.getWidget(10022)).setSpriteFrame(30);
            ((LabelItem) screen.getWidget(10022)).getSprite().setPartById(1);
            MenuScreen.showRoleChoices(screen);
            // Every send is preceded by its own beginPacket.
            Network.getInstance();
            Network.send(1602, new ByteValue((byte) 1), new IntValue(1));
        } else if (stage == 2) {
            screen.setTitle("角色选择", GameText.actionLabels[0], GameText.actionLabels[1]);
            for (int i7 = 0; i7 < 7; i7++) {
                screen.hideWidget(10001 + i7);
            }
            for (int i8 = 0; i8 < 4; i8++) {
                screen.hideWidget(10020 + i8);
            }
            if (Display.screenWidth > 200) {
                screen.hideWidget(10008);
            }
            Widget picWidget = null;
            // Each of the three slots starts with a placeholder icon. fillCharacterInfo replaces
            // only the slots that hold a character.
            for (int i9 = 0; i9 < 3; i9++) {
                LabelItem label2 = new LabelItem("", 0, 0);
                label2.setIcon(new Sprite(5841322, 0));
                ((GridView) screen.getWidget(10024)).setCell(label2, i9);
            }
            ((GridView) screen.getWidget(10024)).setStyle(4352, true);
            ((GridView) screen.getWidget(10026)).setStyle(4352, true);
            for (int i10 = 0; i10 < 6; i10++) {
                screen.showWidget(10024 + i10, false);
            }
            // Row captions go in even cells and values in odd cells. fillCharacterInfo overwrites
            // the odd cells, so it must run after this loop.
            String[] info = {"昵称", "等级", "门派", "种族", "性别"};
            for (int i11 = 0; i11 < 5; i11++) {
                Widget nameLabel = new LabelItem(info[i11], GameText.colorPalette[9], 0);
                Widget valueLabel = new LabelItem("空", GameText.colorPalette[9], 0);
                ((GridView) screen.getWidget(10026)).setCell(nameLabel, i11 * 2);
                ((GridView) screen.getWidget(10026)).setCell(valueLabel, (i11 * 2) + 1);
            }
            fillCharacterInfo(screen);
            screen.hideWidget(10016);
            screen.setCurrentId(10024);
            PetMenuScreen.handleBackAction(screen, true);
        }
    }

    public static void showMessage(String msg) {
        Vector v = new Vector();
        v.addElement(msg);
        // The wrapped lines are kept on the MenuScreen instance, which scrolls them on screen 10
        // (paintScrollText).
        MenuScreen.getInstance().witList = UiUtil.wrapText(v, -1, 60);
    }

    // 填充角色信息（选择界面用）
    public final void fillCharacterInfo(GameScreen screen) {
        // Loaded once and shared by all instances through the static field.
        if (previewSprite == null) {
            previewSprite = app.sprite.Sprite.load(GameText.startMapId, GameText.resourcePaths[3], 0);
            previewSprite.setAnimation(2, 0);
            previewSprite.activate();
        }
        // The grid cursor is reduced to a slot 0 to 2. controller.slotsF must hold at least three
        // entries.
        byte selected = (byte) (((GridView) screen.getWidget(10024)).getCursor() % 3);
        byte[] teamNumMap = {1, 2, 3, 4, 5, 7, 8, 10, 13, 16};
        int[] colorFrameByTeamNum = {30, 34, 32, 36, 38, 40, 44, 42};

        Value[] unit = (Value[]) this.controller.slotsF.elementAt(selected);
        int level = ((IntValue) unit[1]).value;
        int hasChar = ((IntValue) unit[2]).value;
        byte gender = ((ByteValue) unit[3]).value;
        short teamNum = ((ShortValue) unit[4]).value;
        String name = ((StringValue) unit[5]).getString();

        String[] menpaiList = {"女", "男"};
        // teamNum packs two indexes. For example, teamNum 23 gives race 2, which selects
        // typeNames[5], and genderIdx 3, which selects typeNames[2]. genderIdx must be at least 1,
        // and gender must be 0 or 1.
        int race = teamNum / 10;
        int genderIdx = teamNum % 10;
        // These are built before hasChar is checked, so the indexes must be in range even for an
        // empty slot.
        String[] fields = {name, Integer.toString(level), GameText.factionNames[race + 3], GameText.factionNames[genderIdx - 1], menpaiList[gender]};

        for (int i = 0; i < 5; i++) {
            LabelItem label;
            if (hasChar != 0) {
                label = new LabelItem(fields[i], GameText.colorPalette[0], 0);
            } else {
                label = new LabelItem("无", GameText.colorPalette[0], 0);
            }
            ((GridView) screen.getWidget(10026)).setCell(label, (i * 2) + 1);
        }

        // A slot whose third value is 0 is skipped and keeps its placeholder icon.
        for (int mi = 0; mi < 3; mi++) {
            Value[] mdata = (Value[]) this.controller.slotsF.elementAt(mi);
            if (mdata[2].getValue() != 0) {
                int rid = mdata[4].getValue() / 10;
                LabelItem mitem = new LabelItem("", 70, 72, 0, 0);
                mitem.setItemCode(mdata[2].getValue(), 0, 2);
                if (mi == selected && mdata[2].getValue() != 0) {
                    // Only the selected slot gets a coloured frame. It is indexed by teamNum / 10
                    // - 1, so the race must be 1 to 8.
                    mitem.setSpriteFrame(colorFrameByTeamNum[(mdata[4].getValue() / 10) - 1]);
                } else {
                    mitem.setSpriteFrame(0);
                }
                // Unit entries 7 to 16 hold ten part values, where 0 means none. Each one is
                // paired with the matching teamNumMap entry.
                for (int ai = 0; ai < 10; ai++) {
                    if (mdata[ai + 7].getValue() != 0) {
                        mitem.getSprite().setPartImage(rid, mdata[ai + 7].intValue(), teamNumMap[ai]);
                    }
                }
                ((GridView) screen.getWidget(10024)).setCell(mitem, mi);
            }
        }
    }

    // 当前属性加点
    public short[] shortValues = new short[5];
    /**
     * Commits the pending points in shortValues. Slot 0 == 0 targets the player stats in bossList
     * 4 to 8, and slot 0 == 1 targets the pet stats in petData 12 to 16. The local values are
     * raised before the request is sent.
     */
    public final void applyStatBonuses(GameScreen screen) {
        if (screen.focusedWidget == null) {
            return;
        }
        if (screen.focusedWidget.code == 8009) {
            if (((ByteValue) screen.getSlot(0)).value != 0) {
                if (((ByteValue) screen.getSlot(0)).value == 1) {
                    ((ShortValue) PetMenu.getInstance().petData.elementAt(12)).value += this.shortValues[0];
                    ((ShortValue) PetMenu.getInstance().petData.elementAt(13)).value += this.shortValues[1];
                    ((ShortValue) PetMenu.getInstance().petData.elementAt(14)).value += this.shortValues[2];
                    ((ShortValue) PetMenu.getInstance().petData.elementAt(15)).value += this.shortValues[3];
                    ((ShortValue) PetMenu.getInstance().petData.elementAt(16)).value += this.shortValues[4];
                    Network.getInstance();
                    // The second value tells the server the target: 2 for the pet, 1 for the
                    // player.
                    Network.send(1128, (IntValue) PetMenu.getInstance().petData.elementAt(0), new ShortValue((short) 2), new ShortValue(this.shortValues[0]), new ShortValue(this.shortValues[1]), new ShortValue(this.shortValues[2]), new ShortValue(this.shortValues[3]), new ShortValue(this.shortValues[4]));
                    Network.getInstance();
                    Network.send(1127, new ByteValue((byte) 9), (IntValue) PetMenu.getInstance().petData.elementAt(0));
                }
            } else {
                ((ShortValue) Boss.bossList.elementAt(4)).value += this.shortValues[0];
                ((ShortValue) Boss.bossList.elementAt(5)).value += this.shortValues[1];
                ((ShortValue) Boss.bossList.elementAt(6)).value += this.shortValues[2];
                ((ShortValue) Boss.bossList.elementAt(7)).value += this.shortValues[3];
                ((ShortValue) Boss.bossList.elementAt(8)).value += this.shortValues[4];
                Network.getInstance();
                Network.send(1128, new IntValue(GameState.player.getOwnerId()), new ShortValue((short) 1), new ShortValue(this.shortValues[0]), new ShortValue(this.shortValues[1]), new ShortValue(this.shortValues[2]), new ShortValue(this.shortValues[3]), new ShortValue(this.shortValues[4]));
                Network.getInstance();
                Network.send(1006, new ByteValue((byte) 1));
            }
            // Pending points are cleared even when slot 0 is neither 0 nor 1 and nothing was
            // applied.
            for (int i = 0; i < 5; i++) {
                this.shortValues[i] = 0;
            }
            return;
        }
        if (screen.focusedWidget.code == 8030) {
            Network.getInstance();
            Network.send(1129, new ShortValue((short) 3));
        }
    }

    /**
     * Moves one point between the free pool (bossList[9] for the player, petData[17] for the pet)
     * and the pending entry of the selected stat. Pool plus pending stays constant. For example,
     * pool 3 and adding to stat 2 gives pending[2] = 1 and pool 2.
     */
    public final void adjustStatPoints(GameScreen screen) {
        short freePoints2;
        // A negative pool blocks all changes.
        if (((ByteValue) screen.getSlot(0)).value == 0 && ((ShortValue) Boss.bossList.elementAt(9)).value < 0) {
            return;
        }
        if (((ByteValue) screen.getSlot(0)).value != 1 || ((ShortValue) PetMenu.getInstance().petData.elementAt(17)).value >= 0) {
            if (screen.focusedWidget.code == 8010 || screen.focusedWidget.code == 8014) {
                short freePoints3 = 0;
                if (((ByteValue) screen.getSlot(0)).value == 0) {
                    freePoints3 = ((ShortValue) Boss.bossList.elementAt(9)).value;
                } else if (((ByteValue) screen.getSlot(0)).value == 1) {
                    freePoints3 = ((ShortValue) PetMenu.getInstance().petData.elementAt(17)).value;
                }
                if (screen.focusedWidget.code == 8010) {
                    int selectedIndex = ((ScrollList2) screen.getWidget(8010)).getSelectedIndex();
                    if (freePoints3 > 0) {
                        this.shortValues[selectedIndex] = (short) (this.shortValues[selectedIndex] + 1);
                        freePoints2 = (short) (freePoints3 - 1);
                    } else {
                        freePoints2 = freePoints3;
                    }
                } else {
                    int selectedIndex2 = ((ScrollList2) screen.getWidget(8014)).getSelectedIndex();
                    // Points can only be taken back from what is pending, so no stat drops below
                    // its committed value.
                    if (this.shortValues[selectedIndex2] > 0) {
                        this.shortValues[selectedIndex2] = (short) (this.shortValues[selectedIndex2] - 1);
                        freePoints2 = (short) (freePoints3 + 1);
                    } else {
                        freePoints2 = freePoints3;
                    }
                }
                if (((ByteValue) screen.getSlot(0)).value == 0) {
                    ((ShortValue) Boss.bossList.elementAt(9)).value = freePoints2;
                } else if (((ByteValue) screen.getSlot(0)).value == 1) {
                    ((ShortValue) PetMenu.getInstance().petData.elementAt(17)).value = freePoints2;
                }
                refreshStatPanel(screen);
            }
        }
    }

    /**
     * Only directionCodes[6] and [1] are accepted. leg is checked first and wins when both match.
     */
    public static boolean setDirectionIfValid(int leg, int body) {
        if (leg != GameText.keyCodes[6] && leg != GameText.keyCodes[1]) {
            if (body != GameText.keyCodes[6] && body != GameText.keyCodes[1]) {
                return false;
            }
            Display.getInstance().pressedAction = (short) body;
            return true;
        }
        Display.getInstance().pressedAction = (short) leg;
        return true;
    }

    public final void refreshStatPanel(GameScreen screen) {
        if (((ByteValue) screen.getSlot(0)).value == 0 && (Boss.bossList == null || Boss.bossList.size() <= 0)) {
            return;
        }
        if (((ByteValue) screen.getSlot(0)).value != 1 || (PetMenu.getInstance().petData != null && PetMenu.getInstance().petData.size() > 0)) {
            if (screen.focusedWidget.code != 8010) {
                // Widgets are shown only when the focus is not already inside the stat area and no
                // pet evolution is running.
                if (screen.focusedWidget.code != 8009 && PetMenu.evolving == 0 && PetMenu.followUpMode == 0) {
                    screen.showWidget(8008, false);
                    screen.showWidget(8010, false);
                    screen.showWidget(8016, false);
                    screen.showWidget(8009, false);
                    screen.showWidget(8013, false);
                    screen.showWidget(8014, false);
                }
            }
            // All five stat grids are moved to just below panel 8005, keeping their x positions.
            short top = screen.getWidget(8005).posY;
            int height = screen.getWidget(8005).height;
            int pos = top + height;

            Widget statLabelGrid = screen.getWidget(8008);
            int i = statLabelGrid.posX;
            statLabelGrid.setPosition(i, pos);
            Widget statAddGrid = screen.getWidget(8010);
            int i2 = statAddGrid.posX;
            statAddGrid.setPosition(i2, pos);
            Widget statValGrid = screen.getWidget(8016);
            int i3 = statValGrid.posX;
            statValGrid.setPosition(i3, pos);
            Widget statInfoGrid = screen.getWidget(8013);
            int i4 = statInfoGrid.posX;
            statInfoGrid.setPosition(i4, pos);
            Widget statSubGrid = screen.getWidget(8014);
            int i5 = statSubGrid.posX;
            statSubGrid.setPosition(i5, pos);

            // The sixth entry is the free point pool (bossList[9] or petData[17]), which label
            // 8015 shows.
            short[] baseStateVector = new short[6];
            if (((ByteValue) screen.getSlot(0)).value == 0) {
                for (int i6 = 0; i6 < 6; i6++) {
                    baseStateVector[i6] = ((ShortValue) Boss.bossList.elementAt(i6 + 4)).value;
                }
            } else if (((ByteValue) screen.getSlot(0)).value == 1) {
                for (int i7 = 0; i7 < 6; i7++) {
                    baseStateVector[i7] = ((ShortValue) PetMenu.getInstance().petData.elementAt(i7 + 12)).value;
                }
            }
            // Only the player has bonus values, at bossList 34 to 38. For the pet they stay 0, so
            // pet values always use the plain colour.
            short[] playerBonus = new short[5];
            if (((ByteValue) screen.getSlot(0)).value == 0) {
                for (int i8 = 0; i8 < 5; i8++) {
                    playerBonus[i8] = ((ShortValue) Boss.bossList.elementAt(i8 + 34)).value;
                }
            }
            GridView labelGrid = (GridView) screen.getWidget(8008);
            GridView subGrid = (GridView) screen.getWidget(8013);
            GridView valGrid = (GridView) screen.getWidget(8016);
            for (int i9 = 0; i9 < 5; i9++) {
                Widget labelText = new LabelItem(GameText.petAttributeLabels[i9 + 7], 35, 0, 0, 0);
                labelText.color = GameText.colorPalette[9];
                labelGrid.setCell(labelText, i9);
                // Pending points are shown in brackets beside each stat.
                subGrid.setCell(new LabelItem("( " + Integer.toString(this.shortValues[i9]) + " )", GameText.colorPalette[3], 0), i9);
                if (playerBonus[i9] > 0) {
                    // A positive bonus is added to the displayed value and shown in the highlight
                    // colour.
                    Widget bonusText = new LabelItem(Integer.toString(baseStateVector[i9] + playerBonus[i9]), GameText.colorPalette[3], 0);
                    valGrid.setCell(bonusText, i9);
                } else {
                    Widget valText = new LabelItem(Integer.toString(baseStateVector[i9]), GameText.colorPalette[0], 0);
                    valGrid.setCell(valText, i9);
                }
            }
            screen.getWidget(8015).color = GameText.colorPalette[9];
            ((LabelItem) screen.getWidget(8015)).setText(GameText.messages[166] + baseStateVector[5]);
            // When grid 8008 is unlocked, the note sits under panel 8005. When it is locked, 8010
            // is resized to 5 px below the grid's height and the note goes under 8010.
            if (!labelGrid.isLocked()) {
                Widget titlePanel3 = (ScrollList) screen.getWidget(8005);
                Widget note = screen.getWidget(8015);
                int i10 = titlePanel3.posX;
                int i11 = titlePanel3.posY;
                note.setPosition(i10, i11 + titlePanel3.height);
            } else {
                int i12 = labelGrid.height;
                screen.getWidget(8010).setSize(0, i12 + 5);
                Widget note2 = screen.getWidget(8015);
                short i14 = screen.getWidget(8009).posX;
                short i15 = screen.getWidget(8010).posY;
                note2.setPosition(i14, i15 + screen.getWidget(8010).height);
            }
            // Placed last because its y position depends on where the note was just put.
            Widget lockBtn = screen.getWidget(8009);
            short i16 = screen.getWidget(8015).posY;
            lockBtn.setPosition(0, i16 + screen.getWidget(8015).height);
        }
    }

/*
 * Builds the text of the status pages on a GameScreen and lays out a dialog screen. Whenever
 * entries3 is set, its values (and bufferArray's) are shown in place of GameState.player and
 * Boss.bossList.
 */
    public String[] nameList;
    public static byte[] byteData;

    /**
     * Fills the status page picked by f1.selectedId. The text list 8005 is cleared and rebuilt on
     * each call, one addWords entry per line.
     */
    public final void populateStatus(GameScreen f1) {
        // Returns early only when both sources are absent: no bossList entries and no entries3.
        // With either one present, the method goes on.
        if (Boss.bossList == null || Boss.bossList.size() <= 0) {
            if (this.entries3 == null) {
                return;
            }
        }

        int action = f1.currentId;
        // Only pages 8001, 8002, 8003, 8004 and 8009 are handled. Any other id leaves the screen
        // unchanged.
        if (action != 8001 && action != 8002 && action != 8003 && action != 8004 && action != 8009) {
            return;
        }

        ScrollList textArea;
        // Nothing is drawn unless the text list 8005 exists and some widget has focus.
        if ((textArea = (ScrollList) f1.getWidget(8005)) != null && f1.focusedWidget != null) {
            // A new label replaces the shared static Widget.cache on every call, so the
            // header value always comes from the current source.
            Widget.cache = new NumberLabel(40, 8, 4, 67108864, 0);
            f1.removeWidget(8018);
            if (this.entries3 != null) {
                ((LabelItem) f1.getWidget(8017)).setIcon(new Sprite(5961515, this.bufferArray[77].toInt()));
                Widget.cache.setValue(this.bufferArray[9].intValue());
                ((LabelItem) f1.getWidget(8011)).setItemCode(this.bufferArray[2].toInt(), this.bufferArray[2].toInt() % 100, 1);
            } else {
                ((LabelItem) f1.getWidget(8017)).setIcon(new Sprite(5961515, GameState.player.getSubtype()));
                Widget.cache.setValue(((IntValue) Boss.bossList.elementAt(39)).value);
                ((LabelItem) f1.getWidget(8011)).setItemCode(GameState.player.getAttrInt(3), 0, 1);
            }

            textArea.clear();
            // With the filter above, prepare runs only for pages 8002, 8003 and 8004.
            if (action != 8014 && action != 8010 && action != 8009 && action != 8001) {
                CacheManager.getInstance().loadTexts(f1, 8, 11);
            }

            // Pages 8001 and 8009 share the last branch below. Pages 8002 to 8004 each build their
            // own lines.
            if (action != 8001 && action != 8010 && action != 8009 && action != 8014) {
                if (action == 8002) {
                    f1.hideWidget(8030);
                    f1.hideWidget(8015);

                    // Each line is a label followed by the value. Labels built here are wrapped as
                    // "*9" + text + "*0".
                    StringBuffer line = UiUtil.appendString(null, GameText.messages[56]);
                    int curMagic;
                    int maxMagic;
                    if (this.entries3 != null) {
                        curMagic = this.entries3[16].toInt();
                        maxMagic = this.entries3[17].toInt();
                    } else {
                        curMagic = GameState.player.getAttrInt(10);
                        maxMagic = GameState.player.getAttrInt(11);
                    }

                    UiUtil.appendLong(line, curMagic);
                    UiUtil.appendString(line, "/");
                    UiUtil.appendLong(line, maxMagic);
                    textArea.addWords(line.toString());
                    int curSkill;
                    int maxSkill;
                    if (this.entries3 != null) {
                        curSkill = this.entries3[18].toInt();
                        maxSkill = this.entries3[19].toInt();
                    } else {
                        curSkill = GameState.player.getAttrInt(12);
                        maxSkill = GameState.player.getAttrInt(13);
                    }

                    line = UiUtil.appendString(null, GameText.messages[57]);
                    UiUtil.appendLong(line, curSkill);
                    UiUtil.appendString(line, "/");
                    UiUtil.appendLong(line, maxSkill);
                    textArea.addWords(line.toString());
                    int peak;
                    if (this.entries3 != null) {
                        peak = this.entries3[20].toInt();
                    } else {
                        // Each bossList index is cast to a fixed type. Indexes 3, 10, 11, 12, 25,
                        // 28, 33 and 39 must hold IntValue, and 13 to 24, 26, 27 and 29 to 32 must
                        // hold ShortValue. Any other type throws ClassCastException.
                        peak = ((IntValue) Boss.bossList.elementAt(10)).value;
                    }

                    line = UiUtil.appendString(null, "*9" + GameText.actionLabels[30] + "\uff1a*0");
                    UiUtil.appendLong(line, peak);
                    textArea.addWords(line.toString());
                    if (this.entries3 != null) {
                        peak = this.entries3[21].toInt();
                    } else {
                        peak = ((IntValue) Boss.bossList.elementAt(12)).value;
                    }

                    line = UiUtil.appendString(null, "*9" + GameText.actionLabels[36] + "\uff1a*0");
                    UiUtil.appendLong(line, peak);
                    textArea.addWords(line.toString());
                    if (this.entries3 != null) {
                        peak = this.entries3[24].toInt();
                    } else {
                        peak = ((ShortValue) Boss.bossList.elementAt(13)).value;
                    }

                    line = UiUtil.appendString(null, "*9" + GameText.combatStatLabels[4] + "*0");
                    UiUtil.appendLong(line, peak);
                    textArea.addWords(line.toString());
                    if (this.entries3 != null) {
                        peak = this.entries3[25].toInt();
                    } else {
                        peak = ((ShortValue) Boss.bossList.elementAt(14)).value;
                    }

                    line = UiUtil.appendString(null, "*9" + GameText.combatStatLabels[5] + "*0");
                    UiUtil.appendLong(line, peak);
                    textArea.addWords(line.toString());
                    if (this.entries3 != null) {
                        peak = this.entries3[22].toInt();
                    } else {
                        peak = ((IntValue) Boss.bossList.elementAt(11)).value;
                    }

                    line = UiUtil.appendString(null, "*9" + GameText.combatStatLabels[1] + "*0");
                    UiUtil.appendLong(line, peak);
                    textArea.addWords(line.toString());
                    if (this.entries3 != null) {
                        peak = this.entries3[23].toInt();
                    } else {
                        peak = ((IntValue) Boss.bossList.elementAt(28)).value;
                    }

                    line = UiUtil.appendString(null, "*9" + GameText.combatStatLabels[3] + "*0");
                    UiUtil.appendLong(line, peak);
                    textArea.addWords(line.toString());
                    if (this.entries3 != null) {
                        peak = this.entries3[26].toInt();
                    } else {
                        peak = ((ShortValue) Boss.bossList.elementAt(27)).value;
                    }

                    line = UiUtil.appendString(null, "*9" + GameText.combatStatLabels[6] + "*0");
                    UiUtil.appendLong(line, peak);
                    textArea.addWords(line.toString());
                    line = UiUtil.appendString(null, GameText.messages[58]);
                    ShortValue special;
                    if (getInstance().entries3 != null) {
                        special = (ShortValue) getInstance().entries3[9];
                    } else {
                        special = (ShortValue) Boss.bossList.elementAt(26);
                    }

                    UiUtil.appendLong(line, special.value);
                    textArea.addWords(line.toString());
                } else if (action == 8003) {
                    f1.hideWidget(8030);
                    f1.hideWidget(8015);
                    // Each entries3 index sits at bossList index + 12 here, but the pairs are not
                    // in order. Label 13 takes entries3[29]/bossList 17 and label 14 takes
                    // entries3[28]/bossList 16. Labels 18 and 19 swap 34/22 and 33/21 the same
                    // way.
                    StringBuffer line = UiUtil.appendString(null, GameText.levelLabels[12]);
                    int value;
                    if (this.entries3 != null) {
                        value = this.entries3[27].toInt();
                    } else {
                        value = ((ShortValue) Boss.bossList.elementAt(15)).value;
                    }

                    UiUtil.appendLong(line, value);
                    textArea.addWords(line.toString());
                    if (this.entries3 != null) {
                        value = this.entries3[29].toInt();
                    } else {
                        value = ((ShortValue) Boss.bossList.elementAt(17)).value;
                    }

                    line = UiUtil.appendString(null, GameText.levelLabels[13]);
                    UiUtil.appendLong(line, value);
                    textArea.addWords(line.toString());
                    if (this.entries3 != null) {
                        value = this.entries3[28].toInt();
                    } else {
                        value = ((ShortValue) Boss.bossList.elementAt(16)).value;
                    }

                    line = UiUtil.appendString(null, GameText.levelLabels[14]);
                    UiUtil.appendLong(line, value);
                    textArea.addWords(line.toString());
                    if (this.entries3 != null) {
                        value = this.entries3[30].toInt();
                    } else {
                        value = ((ShortValue) Boss.bossList.elementAt(18)).value;
                    }

                    line = UiUtil.appendString(null, GameText.levelLabels[15]);
                    UiUtil.appendLong(line, value);
                    textArea.addWords(line.toString());
                    if (this.entries3 != null) {
                        value = this.entries3[31].toInt();
                    } else {
                        value = ((ShortValue) Boss.bossList.elementAt(19)).value;
                    }

                    line = UiUtil.appendString(null, GameText.levelLabels[16]);
                    UiUtil.appendLong(line, value);
                    textArea.addWords(line.toString());
                    if (this.entries3 != null) {
                        value = this.entries3[32].toInt();
                    } else {
                        value = ((ShortValue) Boss.bossList.elementAt(20)).value;
                    }

                    line = UiUtil.appendString(null, GameText.levelLabels[17]);
                    UiUtil.appendLong(line, value);
                    textArea.addWords(line.toString());
                    if (this.entries3 != null) {
                        value = this.entries3[34].toInt();
                    } else {
                        value = ((ShortValue) Boss.bossList.elementAt(22)).value;
                    }

                    line = UiUtil.appendString(null, GameText.levelLabels[18]);
                    UiUtil.appendLong(line, value);
                    textArea.addWords(line.toString());
                    if (this.entries3 != null) {
                        value = this.entries3[33].toInt();
                    } else {
                        value = ((ShortValue) Boss.bossList.elementAt(21)).value;
                    }

                    line = UiUtil.appendString(null, GameText.levelLabels[19]);
                    UiUtil.appendLong(line, value);
                    textArea.addWords(line.toString());
                    if (this.entries3 != null) {
                        value = this.entries3[35].toInt();
                    } else {
                        value = ((ShortValue) Boss.bossList.elementAt(23)).value;
                    }

                    line = UiUtil.appendString(null, GameText.levelLabels[20]);
                    UiUtil.appendLong(line, value);
                    textArea.addWords(line.toString());
                    if (this.entries3 != null) {
                        value = this.entries3[36].toInt();
                    } else {
                        value = ((ShortValue) Boss.bossList.elementAt(24)).value;
                    }

                    line = UiUtil.appendString(null, GameText.levelLabels[21]);
                    UiUtil.appendLong(line, value);
                    textArea.addWords(line.toString());
                } else if (action == 8004) {
                    f1.hideWidget(8030);
                    f1.hideWidget(8015);
                    // This page always reads the player and bossList, even when entries3 is set.
                    byte levelTwo = GameState.player.getAttrByte(6);
                    textArea.addWords(UiUtil.appendString(null, "*9配偶：*0" + GameState.player.getAttrString(20)).toString());
                    textArea.addWords(UiUtil.appendString(null, GameText.messages[26] + "*0" + GameText.messages[278]).toString());
                    StringBuffer line = UiUtil.appendString(null, GameText.messages[27] + "*0");
                    // The guild's name (attribute 38); none shows messages[278] in its place.
                    if (GameState.player.getDescription().equals("")) {
                        UiUtil.appendString(line, GameText.messages[278]);
                    } else {
                        UiUtil.appendString(line, GameState.player.getDescription());
                    }

                    textArea.addWords(line.toString());
                    line = UiUtil.appendString(null, "*9" + GameText.actionLabels[39] + "：*0");
                    // The tens digit of the faction byte picks the name at index tens + 3, the
                    // same mapping used on page 8001.
                    UiUtil.appendString(line, GameText.factionNames[levelTwo / 10 + 3]);
                    textArea.addWords(line.toString());
                    line = UiUtil.appendString(null, "*9" + GameText.messages[338] + "：*0");
                    UiUtil.appendLong(line, ((IntValue) Boss.bossList.elementAt(25)).value);
                    textArea.addWords(line.toString());
                    line = UiUtil.appendString(null, "*9" + GameText.messages[121] + "：*0");
                    UiUtil.appendLong(line, ((IntValue) Boss.bossList.elementAt(33)).value);
                    textArea.addWords(line.toString());
                    line = UiUtil.appendString(null, GameText.messages[59]);
                    UiUtil.appendLong(line, ((ShortValue) Boss.bossList.elementAt(29)).value);
                    UiUtil.appendString(line, "/");
                    UiUtil.appendLong(line, ((ShortValue) Boss.bossList.elementAt(30)).value);
                    textArea.addWords(line.toString());
                    line = UiUtil.appendString(null, GameText.messages[60]);
                    UiUtil.appendLong(line, ((ShortValue) Boss.bossList.elementAt(31)).value);
                    UiUtil.appendString(line, "/");
                    UiUtil.appendLong(line, ((ShortValue) Boss.bossList.elementAt(32)).value);
                    textArea.addWords(line.toString());
                }
            } else {
                // The 8001/8009 page shows widget 8015, which the other pages hide.
                f1.showWidget(8015, false);
                StringBuffer line = UiUtil.appendString(null, "*9" + GameText.messages[404] + "：*0");
                if (this.entries3 != null) {
                    UiUtil.appendString(line, this.entries3[1].toString());
                } else {
                    UiUtil.appendString(line, GameState.player.getLabel());
                }

                textArea.addWords(line.toString());
                line = UiUtil.appendString(null, GameText.messages[24] + "*0");
                if (this.entries3 != null) {
                    UiUtil.appendString(line, GameText.messages[278]);
                } else {
                    UiUtil.appendString(line, GameText.messages[278]);
                }

                textArea.addWords(line.toString());
                line = UiUtil.appendString(null, "*9" + GameText.messages[118] + "：*0");
                if (this.entries3 != null) {
                    UiUtil.appendLong(line, this.entries3[3].toInt());
                } else {
                    UiUtil.appendLong(line, GameState.player.getAttrByte(5));
                }

                textArea.addWords(line.toString());
                line = UiUtil.appendString(null, GameText.messages[29] + "*0");
                if (this.entries3 != null) {
                    UiUtil.appendLong(line, this.entries3[4].toInt());
                } else {
                    UiUtil.appendLong(line, ((IntValue) Boss.bossList.elementAt(3)).value);
                }

                textArea.addWords(line.toString());
                int exp;
                int lvl;
                if (this.entries3 != null) {
                    exp = this.entries3[6].toInt();
                    lvl = this.entries3[5].toInt();
                } else {
                    exp = GameState.player.getAttrInt(19);
                    lvl = GameState.player.getAttrInt(18);
                }

                // A zero value is shown as 1.
                if (exp == 0) {
                    exp = 1;
                }

                int faction;
                if (this.entries3 != null) {
                    // entries3[7] is the ones digit and entries3[8] the tens digit, giving the
                    // same packed form as player byte stat 6.
                    faction = this.entries3[7].toInt() + this.entries3[8].toInt() * 10;
                } else {
                    faction = GameState.player.getAttrByte(6);
                }

                line = UiUtil.appendString(null, "*9" + GameText.actionLabels[56] + "：*0");
                // The ones digit d picks factionNames[d - 1] and the tens digit t picks
                // factionNames[t + 3]. For example, 23 gives indexes 2 and 5. A ones digit of 0
                // gives index -1 and throws.
                UiUtil.appendString(line, GameText.factionNames[faction % 10 - 1]);
                textArea.addWords(line.toString());
                line = UiUtil.appendString(null, "*9" + GameText.actionLabels[39] + "：*0");
                UiUtil.appendString(line, GameText.factionNames[faction / 10 + 3]);
                textArea.addWords(line.toString());
                line = UiUtil.appendString(null, "*9升级经验：*0");
                UiUtil.appendLong(line, exp);
                textArea.addWords(line.toString());
                line = UiUtil.appendString(null, "*9实际经验：*0");
                UiUtil.appendLong(line, lvl);
                textArea.addWords(line.toString());
                line = UiUtil.appendString(null, "*9PK值：*0");
                if (this.entries3 != null) {
                    UiUtil.appendString(line, "1000");
                } else {
                    UiUtil.appendLong(line, GameState.player.getAttrInt(34));
                }

                textArea.addWords(line.toString());
            }

            // The scroll range and content height must be set after every line is added, because
            // both read the final total height.
            textArea.setSize(0, textArea.getTotalHeight());
            f1.contentHeight = textArea.getTotalHeight() + textArea.posY - 20;
            // Pages 8002 to 8004 stop here. Only 8001 and 8009 go on to link the navigation.
            if (action != 8001 && action != 8010 && action != 8009 && action != 8014) {
                return;
            }

            // Navigation links and the stat panel are set up only for the player's own data.
            if (this.entries3 == null) {
                // When player item 5 is above 9, widget 8030 is shown and sits between 8001 and
                // 8010 in left/right navigation. Otherwise 8001 and 8010 point straight at each
                // other.
                if (((ByteValue) GameState.player.attributes.elementAt(5)).value > 9) {
                    f1.showWidget(8030, false);
                    Widget first = (LabelItem) f1.getWidget(8001);
                    first.rightAction = 8030;
                    Widget second = (ScrollList2) f1.getWidget(8010);
                    second.leftAction = 8030;
                } else {
                    f1.hideWidget(8030);
                    Widget first = (LabelItem) f1.getWidget(8001);
                    first.rightAction = 8010;
                    Widget second = (ScrollList2) f1.getWidget(8010);
                    second.leftAction = 8001;
                }

                this.refreshStatPanel(f1);
                // This replaces the content height set above, so on this page the page ends 10
                // below widget 8009.
                int top = f1.getWidget(8009).posY;
                f1.contentHeight = top + f1.getWidget(8009).height + 10;
            }
        }
    }

    /**
     * Returns the text of widget 1003. That widget must be a TextField2.
     */
    public static String getTitleText(GameScreen f1) {
        return ((TextField2) f1.getWidget(1003)).takeText().toString();
    }

    /**
     * Lays out the dialog screen top to bottom under the text list 1001, then stores code, title
     * and listener for later handling.
     */
    public final void layoutDialog(String target, String text, int code, int title, boolean mode, Listener listener, GameScreen screen, String[] caption) {
        ScrollList resultList = (ScrollList) screen.getWidget(1001);
        resultList.clear();
        // The target text goes into list 1001, and its height becomes the anchor for everything
        // placed below it.
        resultList.addWords(target);
        resultList.setSize(0, resultList.getTotalHeight());
        ((LabelItem) screen.getWidget(1002)).setText(text);
        ((LabelItem) screen.getWidget(1004)).setText(GameText.actionLabels[6]);

        Widget above = screen.getWidget(1001);
        Widget w1;
        // Three layouts. With captions, list 1006 goes under 1001 and 1003 is hidden. With mode
        // set, 1002 goes under 1001 and 1003 under 1002. Otherwise 1003 is hidden and 1002 goes
        // under 1001.
        if (caption != null) {
            screen.hideWidget(1003);
            w1 = screen.getWidget(1006);
            ((ScrollList2) w1).setItems(caption);
            screen.setCurrentId(1006);
            w1.setPosition(0, above.height + above.posY);
        } else if (mode) {
            w1 = screen.getWidget(1003);
            Widget w3 = screen.getWidget(1002);
            w3.setPosition(0, above.height + above.posY);
            w1.setPosition(0, w3.posY + w3.height);
        } else {
            screen.hideWidget(1003);
            w1 = screen.getWidget(1002);
            w1.setPosition(0, above.height + above.posY);
        }

        Widget w2 = screen.getWidget(1004);
        // w1 is the lowest placed widget, so it must be positioned before this gap is measured.
        // 1004 is kept at least 4 below w1's bottom.
        int offset = w1.posY + w1.height + 4 - w2.posY;
        // The layout only grows. For example, w1 at 100 with height 30 and 1004 at 120 gives 14,
        // so 1004 and 1005 move to 134 and the screen grows by 14. A negative offset leaves all
        // three as they are.
        if (offset > 0) {
            w2.posY += offset;
            // Widget 1005 stays on the same row as 1004.
            screen.getWidget(1005).posY = w2.posY;
            screen.height += offset;
        }

        this.count2 = code;
        this.mode3 = title;
        screen.listener = listener;
    }


    public Vector acList;

    /**
     * Scale from cursorState units to screen pixels in moveToSelected. With tileWidth 16 and
     * mapWidth 128 it is 32. It is computed once, when the panel is built, from the map at that
     * moment.
     */
    // Divisor that scales projected map points down to overlay coordinates.
    private int bufferLimit = TileMap.tileWidth * TileMap.getInstance().mapWidth / 64;

    public final void refreshTargetInfo(GameScreen screen)
    {
        if (screen.getWidget(51006) != null)
        {
            if (cachedInfo != null)
            {
                int total = 0;
                int size = GameState.places.size();
                for (int i = 0; i < size; i++)
                {
                    PhoneRecord info = (PhoneRecord)GameState.places.elementAt(i);
                    // Only places with seed 0 on the target's mapY count, and their widths are
                    // summed: widths 3 and 5 give 8. The total is also stored in slot 1 for the
                    // checks in dispatchCommand.
                    if (info.seed == 0 && info.mapY == cachedInfo.mapY)
                    {
                        total += info.width;
                    }
                }
                LabelItem _t_lbl_result_count = (LabelItem)screen.getWidget(51006);
                _t_lbl_result_count.setText(Integer.toString(total));
                screen.setSlot(1, new IntValue(total));
            }
            else
            {
                LabelItem _t_lbl_result_count = (LabelItem)screen.getWidget(51006);
                _t_lbl_result_count.setText("");
            }
            if (cachedInfo == null)
            {
                LabelItem _t_lbl_food_need = (LabelItem)screen.getWidget(51019);
                _t_lbl_food_need.setText("");
            }
            else
            {
                LabelItem _t_lbl_food_need = (LabelItem)screen.getWidget(51019);
                // Slot 3 holds the chosen cost of 3, 4 or 5, shown times 20 as a percentage, so 4
                // becomes "80%".
                _t_lbl_food_need.setText(UiUtil.appendString(UiUtil.appendLong((StringBuffer)null, ((IntValue)screen.getSlot(3)).value * 20), "%").toString());
            }
            // Slot 4 holds a timestamp. Once it is over a second old, message 68 is shown and the
            // slot is reset to 0 so the message does not repeat.
            if (((IdHolder)screen.getSlot(4)).value != 0L && System.currentTimeMillis() - ((IdHolder)screen.getSlot(4)).value > 1000L)
            {
                ScreenStack.getInstance().showDialog("", GameText.messages[68], 144, 0, (Screen.width >> 1) - 40, 2000L);
                screen.setSlot(4, new IdHolder(0L));
            }
            else if (((BoolValue)screen.getSlot(0)).value)
            {
                // Slot 2 counts finished rounds and slot 5 holds the requested total. The label
                // shows round slot2+1 until that would exceed the total, then the progress widgets
                // are hidden.
                if (((IntValue)screen.getSlot(2)).value + 1 > ((IntValue)screen.getSlot(5)).value)
                {
                    screen.hideWidget(51029);
                    screen.hideWidget(51026);
                    screen.hideWidget(51027);
                }
                else
                {
                    StringBuffer statusText = UiUtil.appendString((StringBuffer)null, GameText.messages[69]);
                    UiUtil.appendLong(statusText, ((IntValue)screen.getSlot(2)).value + 1);
                    UiUtil.appendString(statusText, GameText.messages[70]);
                    UiUtil.appendString(statusText, "/");
                    if (screen.leftAction == 51016)
                    {
                        UiUtil.appendString(statusText, GameText.messages[71]);
                        TextField2 _t_txt_enter_digit = (TextField2)screen.getWidget(51012);
                        UiUtil.appendLong(statusText, _t_txt_enter_digit.getIntValue());
                        UiUtil.appendString(statusText, GameText.messages[70]);
                    }
                    else
                    {
                        UiUtil.appendString(statusText, GameText.messages[72]);
                    }
                    LabelItem _t_lbl_server_processing = (LabelItem)screen.getWidget(51027);
                    _t_lbl_server_processing.setText(statusText.toString());
                }
            }
        }
    }

    public static void clearCommandButtons(GameScreen screen)
    {
        if (screen != null && screen.getSlot(0) != null)
        {
            // The widgets stay visible while a request is pending, that is, while slot 0 is true.
            if (!((BoolValue)screen.getSlot(0)).value)
            {
                screen.hideWidget(51029);
                screen.hideWidget(51026);
                screen.hideWidget(51027);
            }
        }
    }

    public final void dispatchCommand(GameScreen screen)
    {
        if (screen != null)
        {
            int button = 0;
            if (screen.focusedWidget != null)
            {
                button = screen.focusedWidget.code;
            }
            if (button == 51002)
            {
                controller.startSelection(3, screen, true, null, true);
                return;
            }
            if (button == 51025 || button == 51013)
            {
                if (cachedInfo == null)
                {
                    ScreenStack.getInstance().showDialog("", GameText.messages[62], 112, 0, (Screen.width >> 1) - 40, 1000L);
                    return;
                }
                // Slot 1 is the amount available and slot 3 the cost per round. The request is
                // refused when not even one round fits.
                if (((IntValue)screen.getSlot(1)).value < ((IntValue)screen.getSlot(3)).value)
                {
                    ScreenStack.getInstance().showDialog("", GameText.messages[63], 112, 0, (Screen.width >> 1) - 40, 1000L);
                    return;
                }
                if (button == 51013 && ((TextField2)screen.getWidget(51012)).getIntValue() <= 0)
                {
                    return;
                }
                if (button == 51013)
                {
                    // The requested count is capped at what the amount allows: with 17 available
                    // at cost 4, at most 4.
                    if (((TextField2)screen.getWidget(51012)).getIntValue() > ((IntValue)screen.getSlot(1)).value / ((IntValue)screen.getSlot(3)).value)
                    {
                        screen.setSlot(5, new IntValue(((IntValue)screen.getSlot(1)).value / ((IntValue)screen.getSlot(3)).value));
                    }
                    else
                    {
                        screen.setSlot(5, new IntValue(((TextField2)screen.getWidget(51012)).getIntValue()));
                    }
                    screen.setCurrentId(51016);
                }
                else if (button == 51025)
                {
                    // This button requests the largest affordable count directly.
                    screen.setSlot(5, new IntValue(((IntValue)screen.getSlot(1)).value / ((IntValue)screen.getSlot(3)).value));
                    screen.setCurrentId(51017);
                }
                Network.getInstance();
                Network.send(1520, new ByteValue((byte)1), new IntValue(cachedInfo.mapX), new ShortValue((short)screen.getSlot(3).intValue()), new ShortValue((short)screen.getSlot(5).intValue()), new StringValue(cachedInfo.label), new ByteValue((byte)1));
                // The panel is marked pending only after the request is sent. From then on,
                // refreshTargetInfo reports progress and clearCommandButtons stops hiding the
                // widgets.
                screen.setSlot(0, new BoolValue(true));
                screen.showWidget(51029, false);
                screen.showWidget(51026, false);
                screen.showWidget(51027, false);
                return;
            }
            if (button == 51008)
            {
                // The chosen button gets palette entry 4 and the others entry 0. Slot 3 records
                // the matching cost of 3, 4 or 5.
                setButtonLabels(screen, 4, 0, 0);
                screen.setSlot(3, new IntValue(3));
                return;
            }
            if (button == 51009)
            {
                setButtonLabels(screen, 0, 4, 0);
                screen.setSlot(3, new IntValue(4));
                return;
            }
            if (button == 51010)
            {
                setButtonLabels(screen, 0, 0, 4);
                screen.setSlot(3, new IntValue(5));
                return;
            }
            if (button != 51012)
            {
                return;
            }
            TextInputForm.show("请输入次数", 9, 2, ((TextField2)screen.getWidget(51012)).takeText().toString(), screen);
        }
    }

    public final void setTarget(PhoneRecord info)
    {
        cachedInfo = info;
    }

    /**
     * The item picked for compose (screen 51): kept as the target and shown in its cell (the
     * frame's refreshTargetInfo shows how many of it the bag holds).
     */
    public final void takeComposeItem(GameScreen screen)
    {
        setTarget(controller.takeSelectedItem());
        LabelItem item = new LabelItem("", 0, 0);
        item.setItem(cachedInfo);
        ((GridView)screen.getWidget(51002)).setCell(item, 0);
    }

    public static void incrementCounter(int baseCount, GameScreen screen)
    {
        if (screen != null)
        {
            // Slot 2 is the finished-round count that refreshTargetInfo displays plus one.
            int count = ((IntValue)screen.getSlot(2)).value;
            screen.setSlot(2, new IntValue(count + 1));
        }
    }

    public static void setButtonLabels(GameScreen screen, int hospitalRes, int noneRes, int armoryRes)
    {
        screen.getWidget(51008).color = GameText.colorPalette[hospitalRes];
        screen.getWidget(51009).color = GameText.colorPalette[noneRes];
        screen.getWidget(51010).color = GameText.colorPalette[armoryRes];
    }

    public final void initPanel()
    {
        cachedInfo = null;
        GameScreen panel = ScreenStack.getInstance().findScreen(51);
        if (panel != null)
        {
            panel.setCurrentId(51002);
            // Slot 3 is not reset here, so the last cost selection survives reopening the panel.
            panel.setSlot(0, new BoolValue(false));
            panel.setSlot(2, new IntValue(0));
            panel.setSlot(1, new IntValue(0));
            panel.setSlot(4, new IdHolder(0L));
            panel.setSlot(5, new IntValue(0));
            TextField2 _t_txt_enter_digit = (TextField2)panel.getWidget(51012);
            _t_txt_enter_digit.setText("");
            LabelItem _t_lbl_result_count = (LabelItem)panel.getWidget(51006);
            _t_lbl_result_count.setText("");
            LabelItem item = new LabelItem("", 0, 0);
            item.setIcon(new Sprite(5610000));
            GridView _t_grid_detail = (GridView)panel.getWidget(51002);
            _t_grid_detail.setCell(item, 0);
            LabelItem _t_lbl_food_need = (LabelItem)panel.getWidget(51004);
            _t_lbl_food_need.setText("");
        }
    }

    public final void tickTimers(int timePassed, GameScreen self)
    {
        // Flag 16 dismisses screen 50 once the duration given to setPanelMessage has passed.
        // Zeroing the start time makes this fire only once.
        if ((self.styleFlags & 16) != 0 && cooldownTimes[0] != 0L && System.currentTimeMillis() - cooldownTimes[0] >= cooldownTimes[1])
        {
            ScreenStack.getInstance().dismissScreen(50);
            cooldownTimes[0] = 0L;
        }
        // Flag 32 dismisses screen 50 on the first tick with any elapsed time.
        if ((self.styleFlags & 32) != 0 && timePassed != 0)
        {
            ScreenStack.getInstance().dismissScreen(50);
        }
    }

    public static void layoutPanelItems(int panelStyle, int sh, GameScreen sc)
    {
        sc.posX = (short)panelStyle;
        sc.posY = (short)sh;
        if ((sc.styleFlags & 64) != 0)
        {
            int partW = ((ScrollList)sc.getWidget(50001)).getMaxPriority();
            int oldH = 0;
            // The list's bottom edge is compared with Screen.width, and any overflow moves the
            // panel up by that much. A top of 200 and a height of 150 against a width of 320 lift
            // it 30 pixels, to 170.
            if (sh + sc.getWidget(50001).height > Screen.width)
            {
                oldH = sh + sc.getWidget(50001).height - Screen.width;
            }
            sc.posY = (short)(sh - oldH);
            // The width is capped at the panel width so that the centring offset below never goes
            // negative.
            if (sc.width < partW)
            {
                partW = sc.width;
            }
            sc.getWidget(50001).setPosition(15 + (sc.width - partW) >> 1, sh - oldH + 5);
        }
        else if ((sc.styleFlags & 128) != 0)
        {
            sc.getWidget(50002).setPosition(15 + (((ScrollList)sc.getWidget(50002)).width - ((ScrollList)sc.getWidget(50002)).getMaxPriority() >> 1), sh + 5);
            int partW = ((ScrollList)sc.getWidget(50003)).getMaxPriority();
            if (sc.width < partW)
            {
                partW = sc.width;
            }
            sc.getWidget(50003).setPosition(15 + (((ScrollList)sc.getWidget(50003)).width - partW >> 1), sc.getWidget(50002).posY + sc.getWidget(50002).height);
        }
    }

    public final void setPanelMessage(String title, String msg, int style, long duration, GameScreen self)
    {
        // The flags are stored first because every branch below, and tickTimers, read them.
        self.styleFlags = style;
        if ((self.styleFlags & 64) != 0)
        {
            ((ScrollList)self.getWidget(50001)).clear();
            ((ScrollList)self.getWidget(50001)).addWords(msg);
            // The list is sized to its text height plus 10 pixels.
            self.getWidget(50001).setSize(0, ((ScrollList)self.getWidget(50001)).getTotalHeight() + 10);
            ((ScrollList)self.getWidget(50001)).reset2();
        }
        else if ((self.styleFlags & 128) != 0)
        {
            ((ScrollList)self.getWidget(50002)).clear();
            ((ScrollList)self.getWidget(50002)).addItem(title, false);
            ((ScrollList)self.getWidget(50003)).clear();
            ((ScrollList)self.getWidget(50003)).addWords(msg);
            self.getWidget(50003).setSize(0, ((ScrollList)self.getWidget(50003)).getTotalHeight() + 10);
        }
        if ((self.styleFlags & 16) != 0)
        {
            cooldownTimes[0] = System.currentTimeMillis();
            cooldownTimes[1] = duration;
        }
        // All three widgets are shown, then the ones this style does not use are hidden again.
        for (int i = 0; i < 3; ++i)
        {
            self.showWidget(i + 50001, false);
        }
        if ((self.styleFlags & 64) != 0)
        {
            self.hideWidget(50002);
            self.hideWidget(50003);
        }
        else if ((self.styleFlags & 128) != 0)
        {
            self.hideWidget(50001);
        }
    }

    public final void showRouteList(GameScreen scr, int code)
    {
        ScrollList2 sl = (ScrollList2)scr.getWidget(45004);
        if (sl == null)
        {
            return;
        }
        GridView gv = (GridView)scr.getWidget(45003);
        // Codes 28 to 31 select filter tabs 0 to 3 and move focus to the list before the grid is
        // rebuilt.
        if (code > 27 && code < 32)
        {
            sl.setSelectedIndex(code - 28);
            scr.setCurrentId(45004);
            gv.resetCursor();
            ScrollList.zoomLevel = 0;
            PetMenuScreen.handleBackAction(scr, true);
        }
        gv.clearCells();
        byte filter = (byte)sl.getSelectedIndex();
        if (GameState.walls == null || GameState.walls.size() == 0)
        {
            sl.rightAction = -1;
            return;
        }
        int size = GameState.walls.size();
        if (blockList == null)
        {
            blockList = new Vector();
        }
        blockList.removeAllElements();
        // Six entries per wall: name, x, y, direction, type, tower state
        for (int i = 0; i < size; ++i)
        {
            Value[] item = (Value[])GameState.walls.elementAt(i);
            // Filter 0 lists every wall. Otherwise the wall's third value must equal the tab
            // index.
            if (filter == 0 || item[2].toInt() == filter)
            {
                blockList.addElement(item[1]);
                blockList.addElement(item[3]);
                blockList.addElement(item[4]);
                blockList.addElement(item[5]);
                blockList.addElement(item[7]);
                // A wall with no tower found gets state 0, which draws no mark.
                Tower mine = GameState.findTower(item[0].toInt());
                if (mine != null)
                {
                    blockList.addElement(new ByteValue(mine.state));
                }
                else
                {
                    blockList.addElement(new ByteValue((byte)0));
                }
            }
        }
        int colCount = gv.getColumnCount();
        if (blockList == null || blockList.size() == 0)
        {
            // rightAction -1 stops the cursor moving right from the list into an empty grid; the
            // value 45003 below enables that move.
            sl.rightAction = -1;
            gv.setTotalWidth(colCount);
            scr.contentHeight = gv.posY + gv.height;
            return;
        }
        sl.rightAction = 45003;
        // Each record takes six entries, so the record count is size / 6.
        int total = blockList.size() / 6;
        gv.setTotalWidth(total * colCount);
        int wArrow = gv.getColumnWidth(0);
        int wLabel = gv.getColumnWidth(1);
        for (int i = 0; i < total; ++i)
        {
            int color = 0;
            String iconStr = "";
            ByteValue mine = (ByteValue)blockList.elementAt(i * 6 + 5);
            // States 1 to 4 pick a colour and a mark. Any other value leaves the icon cell empty
            // with colour 0.
            switch (mine.value)
            {
            default:
                break;
            case 1:
                color = GameText.colorPalette[0];
                iconStr = "？";
                break;
            case 2:
                color = GameText.colorPalette[4];
                iconStr = "！";
                break;
            case 3:
                color = GameText.colorPalette[6];
                iconStr = "！";
                break;
            case 4:
                color = GameText.colorPalette[6];
                iconStr = "？";
                break;
            }
            LabelItem item = new LabelItem(iconStr, color, 0);
            item.setSize(wArrow, 0);
            gv.setCell(item, i * colCount);
            item = new LabelItem(((StringValue)blockList.elementAt(i * 6)).getString(), GameText.colorPalette[4], 0);
            item.setStyle(67108864, false);
            item.setSize(wLabel, 0);
            gv.setCell(item, i * colCount + 1);
            StringBuffer position = UiUtil.appendLong((StringBuffer)null, ((ByteValue)blockList.elementAt(i * 6 + 1)).value);
            UiUtil.appendString(position, ",");
            UiUtil.appendLong(position, ((ByteValue)blockList.elementAt(i * 6 + 2)).value);
            item = new LabelItem(position.toString(), GameText.colorPalette[4], 0);
            gv.setCell(item, i * colCount + 2);
        }
        scr.contentHeight = gv.posY + gv.height;
    }

    public final void startNextMarch()
    {
        GameScreen panel = ScreenStack.getInstance().findScreen(45);
        // && binds tighter than ||, so this returns when the leader checks and Boss.paused all
        // hold, or when the screen or the list is missing.
        if (isInTeam() && !isSelfLeader() && Boss.paused || panel == null || blockList == null || blockList.size() == 0)
        {
            return;
        }
        GridView gv = (GridView)panel.getWidget(45003);
        if (gv == null)
        {
            return;
        }
        if (panel.leftAction == 45003)
        {
            // Each grid row holds colCount cells, so dividing the cursor by it gives the row,
            // which is also the blockList record index. A cursor of 7 with 3 columns picks record
            // 2.
            int index = gv.getCursor() / gv.getColumnCount();
            ByteValue dx = (ByteValue)blockList.elementAt(index * 6 + 1);
            ByteValue dy = (ByteValue)blockList.elementAt(index * 6 + 2);
            // Type 0 walls are routed on the client. Any other type goes to the server as request
            // 1145 with subtype 0 and the coordinates.
            int inaccurateType = ((Value)blockList.elementAt(index * 6 + 4)).toInt();
            if (inaccurateType == 0)
            {
                Display.setBusy(false, false);
                ByteValue direction = (ByteValue)blockList.elementAt(index * 6 + 3);
                // Stored before planRoute so that continueMarch sees the wall's direction value on
                // arrival. moveTo may later reset it to 0.
                columnCount = direction.value;
                planRoute(TileMap.getInstance().pageIndex, dx.value, dy.value);
                if (sharedList != null)
                {
                    ScreenStack.getInstance().dismissScreen(45);
                }
            }
            else
            {
                Display.setBusy(true, false);
                Network.getInstance();
                Network.send(1145, new ByteValue((byte)0), new IntValue(inaccurateType), dx, dy);
                ScreenStack.getInstance().dismissScreen(45);
            }
        }
    }

    public final void planRoute(int regionId, int worldX, int worldY)
    {
        int startRegion = TileMap.getInstance().pageIndex;
        if (Boss.paused)
        {
            ScreenStack.getInstance().showDialog("", GameText.messages[594], 112, 0, (Screen.width >> 1) - 40, 1000L);
            return;
        }
        // Regions match by their hundreds. 1203 and 1250 both give 12 and can be routed between;
        // 1203 and 1303 cannot, and message 369 is shown instead.
        if (startRegion / 100 == regionId / 100)
        {
            PathNode from = new PathNode(GameState.player.sizeX, GameState.player.sizeY);
            PathNode to = new PathNode(worldX, worldY);
            pageIndex = 0;
            // Cleared before the search so that a failed search leaves sharedList null, which
            // advanceRouteQueue reads as failure.
            sharedList = null;
            AStarSearch finder = new AStarSearch(4096);
            sharedList = finder.findPath(from, to);
            if (sharedList == null && !Boss.paused)
            {
                ScreenStack.getInstance().showDialog("", GameText.messages[117], 112, 0, (Screen.width >> 1) - 40, 1000L);
                return;
            }
            // pageIndex ends as the index of the path's last node, for example 9 for a 10-node
            // path.
            pageIndex = sharedList.size() - 1;
            return;
        }
        ScreenStack.getInstance().showDialog("", GameText.messages[369], 112, 0, (Screen.width >> 1) - 40, 1000L);
    }

    public final void moveToSelected()
    {
        if (cursorState == null || cursorState.size() == 0)
        {
            return;
        }
        if (Boss.paused)
        {
            ScreenStack.getInstance().showDialog("", GameText.messages[594], 112, 0, (Screen.width >> 1) - 40, 1000L);
            return;
        }
        PathNode s = (PathNode)cursorState.elementAt(0);
        PathNode t = (PathNode)cursorState.elementAt(1);
        // The target is t shifted by s's offset from getOrigin(), then multiplied by bufferLimit
        // before conversion to a tile. Elements 0 and 1 are both read, so cursorState needs at
        // least two entries.
        PathNode c = new PathNode(t.column + (s.column - getOrigin().column), t.row + (s.row - getOrigin().row));
        PathNode pos = TileMap.getInstance().screenToTile(c.column * bufferLimit, c.row * bufferLimit);
        moveTo(TileMap.getInstance().pageIndex, pos.column, pos.row, true);
    }

    public final void moveTo(int regionId, int sx, int sy, boolean isOpen)
    {
        int myRegion = TileMap.getInstance().pageIndex;
        if (regionId / 100 != myRegion / 100)
        {
            ScreenStack.getInstance().showDialog("", GameText.messages[369], 112, 0, (Screen.width >> 1) - 40, 1000L);
            return;
        }
        PathNode destTile = new PathNode(sx, sy);
        if (TileMap.getInstance().isWalkable(sx, sy))
        {
            AStarSearch neighborSearch = new AStarSearch(1280);
            Vector candidates = neighborSearch.neighbors(destTile);
            if (candidates.size() == 0)
            {
                // No neighbour found: step from the target towards the player until a free tile turns up
                PathNode pn1 = new PathNode(GameState.player.sizeX, GameState.player.sizeY);
                // dirX and dirY point from the target back toward the player. Each stays 0 on an
                // axis where the two already match.
                int dirX = 0;
                int dirY = 0;
                if (destTile.column > pn1.column)
                {
                    dirX = -1;
                }
                else if (destTile.column < pn1.column)
                {
                    dirX = 1;
                }
                if (destTile.row > pn1.row)
                {
                    dirY = -1;
                }
                else if (destTile.row < pn1.row)
                {
                    dirY = 1;
                }
                // steps is the larger of the two axis distances. A target on the player's own tile
                // runs no probes and keeps destTile unchanged.
                int steps;
                if (Math.abs(destTile.column - pn1.column) > Math.abs(destTile.row - pn1.row))
                {
                    steps = Math.abs(destTile.column - pn1.column);
                }
                else
                {
                    steps = Math.abs(destTile.row - pn1.row);
                }
                for (int i = 0; i < steps; ++i)
                {
                    // stepX is i clamped to the column distance, so the probe never passes the
                    // player's column. For target (10,4) and player (4,2), i=3 probes (7,2),
                    // because the row step stops at 2. The first probe, at i=0, is the target
                    // itself.
                    int stepX = Math.abs(i * dirX) > Math.abs(destTile.column - pn1.column) ? Math.abs(destTile.column - pn1.column) : Math.abs(i * dirX);
                    int stepY = Math.abs(i * dirY) > Math.abs(destTile.row - pn1.row) ? Math.abs(destTile.row - pn1.row) : Math.abs(i * dirY);
                    // This search ends on the first tile for which isWalkable returns false. If
                    // the last step also fails, message 80 is shown and no route is planned.
                    if (!TileMap.getInstance().isWalkable(destTile.column + stepX * dirX, destTile.row + stepY * dirY))
                    {
                        destTile = new PathNode(destTile.column + stepX * dirX, destTile.row + stepY * dirY);
                        break;
                    }
                    if (i == steps - 1)
                    {
                        ScreenStack.getInstance().showDialog("", GameText.messages[80], 112, 0, (Screen.width >> 1) - 40, 1000L);
                        return;
                    }
                }
            }
            else
            {
                destTile = (PathNode)candidates.elementAt(0);
            }
        }
        if (isOpen && GameState.walls != null && GameState.walls.size() > 0)
        {
            int size = GameState.walls.size();
            for (int i = 0; i < size; ++i)
            {
                Value[] temp = (Value[])GameState.walls.elementAt(i);
                if (temp[7].toInt() == 0)
                {
                    ByteValue by1 = (ByteValue)temp[3];
                    ByteValue by2 = (ByteValue)temp[4];
                    // A difference under 3 on both axes snaps the target onto the wall tile, so a
                    // wall at (12,7) catches targets from (10..14, 5..9). Only walls whose eighth
                    // value is 0 count. Setting columnCount to 0 asks continueMarch to move unit
                    // focus on arrival.
                    if (Math.abs(by1.value - destTile.column) < 3 && Math.abs(by2.value - destTile.row) < 3)
                    {
                        // These assignments change the PathNode in place. When it came from
                        // candidates, only that local vector sees the change.
                        destTile.column = by1.value;
                        destTile.row = by2.value;
                        columnCount = 0;
                        break;
                    }
                }
            }
        }
        planRoute(TileMap.getInstance().pageIndex, destTile.column, destTile.row);
    }

    public final void advanceRouteQueue()
    {
        if (buttons2 == null)
        {
            return;
        }
        // An emptied queue is set to null so that later calls return at the first check.
        if (buttons2.size() == 0)
        {
            buttons2 = null;
            return;
        }
        // Each queued entry is region, x, y and a flag that continueMarch reads. The head is
        // removed only after a route was found; a failure drops the whole queue.
        Value[] s = (Value[])buttons2.elementAt(0);
        planRoute(s[0].toInt(), s[1].toInt(), s[2].toInt());
        if (sharedList == null)
        {
            ScreenStack.getInstance().showDialog("", GameText.messages[77], 112, 0, (Screen.width >> 1) - 40, 1000L);
            buttons2 = null;
        }
        else
        {
            cache2 = s;
            buttons2.removeElementAt(0);
        }
    }

    public final void updateAutoMove()
    {
        // Attribute 10 at zero or below stops auto-movement and clears the queue.
        if (GameState.player.getAttrInt(10) <= 0)
        {
            clearQueue(true);
            return;
        }
        if (!inputState.hasFlag(4096))
        {
            GameController.getInstance().setFlag(4096, true);
            continueMarch();
        }
    }

    public final void continueMarch()
    {
        if (sharedList == null || sharedList.size() == 0 || inputState.hasFlag(4096))
        {
            return;
        }
        // Flag 128 halts the march but keeps sharedList, so walking can resume from the same node
        // later.
        if (inputState.hasFlag(128))
        {
            inputState.setFlag(4096, false);
            return;
        }
        if (Boss.paused || GameState.player.getAttrInt(10) <= 0)
        {
            clearQueue(true);
            return;
        }
        int size = sharedList.size();
        if (size > 1)
        {
            // Element 0 is where the walk started and element 1 is the next step. Each call either
            // moves toward that step or drops it once the player stands on it.
            PathNode node = (PathNode)sharedList.elementAt(1);
            if (GameState.player.sizeX == node.column && GameState.player.sizeY == node.row)
            {
                sharedList.removeElementAt(1);
            }
            else
            {
                GameState.player.moveToward(node.column, node.row, true);
                return;
            }
        }
        else
        {
            GameState.player.stopMoving();
            // The walk's 5-pixel steps leave the figure off the tile it arrived at: it is set on it.
            GameState.player.updateScreenPos();
            sharedList.removeAllElements();
            sharedList = null;
            pageIndex = 0;
            int n = 0;
            if (buttons2 != null)
            {
                n = buttons2.size();
            }
            // The arrival message is shown only after the last queued leg, and only when neither
            // Boss flag is set.
            if (!Boss.paused && !Boss.muted && n == 0)
            {
                ScreenStack.getInstance().showDialog("", GameText.messages[76], 80, 0, (Screen.width >> 1) - 40, 1000L);
                // columnCount 0 is set by the wall snap in moveTo or by a direction value of 0. It
                // goes back to 1 only after focus has moved. Otherwise it stays 0 and the next
                // arrival tries again.
                if (columnCount == 0)
                {
                    Unit.focused = Unit.selected;
                    if (inputState.isIdle())
                    {
                        ScreenStack.getInstance().dismissScreen(46);
                        Unit.focused = null;
                        columnCount = 1;
                    }
                }
            }
            // muted silences a single arrival only.
            Boss.muted = false;
            if (n > 0)
            {
                // The next leg continues only while the player stands on the previous leg's
                // target, in the same region group. Any mismatch drops both the queue and cache2.
                if (cache2 == null || TileMap.getInstance().pageIndex / 100 != cache2[0].toInt() / 100 || GameState.player.sizeX != cache2[1].toInt() || GameState.player.sizeY != cache2[2].toInt())
                {
                    cache2 = null;
                    buttons2 = null;
                }
                else if (cache2[3].toInt() == 1)
                {
                    // When the finished leg's fourth value is 1, request 1145 with subtype 3 and
                    // the next leg's first value is sent.
                    Value[] temp = (Value[])buttons2.elementAt(0);
                    Network.getInstance();
                    Network.send(1145, new ByteValue((byte)3), (IntValue)temp[0]);
                    Display.setBusy(true, false);
                }
            }
        }
    }

    // Index 0: the player's screen point; index 1: the cursor position.
    private NodeList cursorState;
    public short[] afShorts;

    // Draws the progress box while more than one shared entry is pending.
    public final void drawQueueStatus(Graphics g) {
        // The box needs two or more shared entries, with neither pause nor mute set and flag 4096
        // clear. clearQueue sets that flag, so the box stays hidden afterwards.
        if (StatusPanel.sharedList == null || StatusPanel.sharedList.size() <= 1 || Boss.paused || Boss.muted || this.inputState.hasFlag(4096)) {
            return;
        }
        int lastIndex = StatusPanel.sharedList.size() - 1;
        // The box is drawn only once pageIndex has reached the last index. The bar then fills
        // pageIndex - lastIndex out of pageIndex.
        if (lastIndex > this.pageIndex) {
            return;
        }
        int boxHeight = Screen.height < 250 ? 50 : 60;
        // Subtraction binds tighter than the shift, so this centres the 100-wide box. A 240-wide
        // screen gives x 70.
        int boxX = Screen.width - 100 >> 1;
        int boxY = Screen.height / 8;
        UiUtil.fillClipRectWithBackground(g, boxX, boxY, 100, boxHeight, GameText.borderColor);
        UiUtil.drawFrame(g, boxX, boxY, 100, boxHeight, false);
        UiUtil.drawShadowText(g, GameText.messages[30], Screen.width - GameText.defaultFont.stringWidth(GameText.messages[30]) >> 1, boxY + 2, GameText.defaultFont, GameText.colorPalette[9], 0);
        UiUtil.drawProgressBar(g, boxX + 10, boxY + (boxHeight >> 1) - 5, 80, 10, this.pageIndex - lastIndex, this.pageIndex, 16056167, GameText.colorPalette[10], true);
        UiUtil.drawShadowText(g, GameText.messages[346], Screen.width - GameText.defaultFont.stringWidth(GameText.messages[346]) >> 1, boxY + boxHeight - (GameText.defaultFont.getHeight() + 2), GameText.defaultFont, GameText.colorPalette[6], 0);
    }

    // Clears the shared list and stops the player; optionally shows a notice.
    public final void clearQueue(boolean showMessage) {
        if (StatusPanel.sharedList == null) {
            return;
        }
        // Emptying the list before dropping the reference means any other holder of the same
        // Vector sees it empty too.
        StatusPanel.sharedList.removeAllElements();
        StatusPanel.sharedList = null;
        this.pageIndex = 0;
        this.columnCount = 1;
        Boss.muted = false;
        GameState.player.stopMoving();
        this.inputState.setFlag(4096, true);
        cache2 = null;
        if (showMessage) {
            ScreenStack.getInstance().showDialog("", GameText.messages[77], 112, 0, (Screen.height >> 1) - 40, 1000L);
            this.buttons2 = null;
        }
    }

    // Sets the overlay scale for the given mode; mode 46 also resets the overlay lists.
    public final void applyMode(int mode) {
        // span is half the tile width times width plus height. With tileWidth 32 and a 40 by 40
        // map it is 1280, and mode 3 gives 20, the same as the field's starting value for a square
        // map. Other modes leave the divisor unchanged.
        int span = (TileMap.tileWidth >> 1) * (TileMap.getInstance().mapWidth + TileMap.getInstance().mapHeight);
        switch (mode) {
        case 3: this.bufferLimit = span / 64; break;
        case 46: this.bufferLimit = span / GameText.referenceWidth; this.queue = new Vector(5); this.arrowHeads = new Vector(5); this.highlights = new Vector(5); break;
        }
    }

    // Returns the overlay scale divisor.
    public final int getTileSize() {
        return this.bufferLimit;
    }

    // Returns the map's four corners in overlay coordinates.
    public final Vector getCorners() {
        Vector v = new Vector(5);
        TileMap map = TileMap.getInstance();
        v.addElement(toGridPoint(TileMap.isoToScreen(0, 0), false));
        v.addElement(toGridPoint(TileMap.isoToScreen(map.mapWidth, map.mapHeight), false));
        v.addElement(toGridPoint(TileMap.isoToScreen(0, map.mapHeight), false));
        v.addElement(toGridPoint(TileMap.isoToScreen(map.mapWidth, 0), false));
        return v;
    }

    // Returns the screen offset at which the overlay is drawn.
    public final PathNode getOrigin() {
        int extraWidth = TiledScroller.viewWidth - (Screen.width << 1);
        if (this.bufferLimit == extraWidth / GameText.referenceWidth) {
            return new PathNode(0, 20);
        }
        return new PathNode(Screen.width - extraWidth / this.bufferLimit, Screen.height - (TiledScroller.viewHeight - (Screen.height << 1)) / this.bufferLimit - 25);
    }

    // Scales a projected map point down to overlay coordinates.
    private PathNode toGridPoint(PathNode pos, boolean inScale) {
        // This changes pos in place and returns the same object. Integer division truncates toward
        // zero.
        pos.column /= this.bufferLimit; pos.row /= this.bufferLimit; return pos;
    }

    // Collects the markers inside the given view rectangle; the first element is the anchor point.
    public final Vector collectVisible(int width, int height, int left, int top) {
        Vector v = new Vector();
        PathNode lp = getOrigin();
        // This matches the mode 46 divisor. In that mode the anchor is the player's screen point
        // from the cursor list, and it is left out when no cursor exists. Otherwise the anchor is
        // (0,0).
        if (this.bufferLimit == (TileMap.tileWidth >> 1) * (TileMap.getInstance().mapWidth + TileMap.getInstance().mapHeight) / GameText.referenceWidth) {
            if (this.cursorState != null && this.cursorState.size() != 0) {
                v.addElement(this.cursorState.elementAt(0));
            }
        } else {
            v.addElement(new PathNode(0, 0));
        }
        TileMap.getInstance();
        PathNode _pl = toGridPoint(TileMap.isoToScreen(GameState.player.sizeX, GameState.player.sizeY), false);
        // The bounds here are strict, so a marker exactly on the rectangle's edge is left out.
        // findUnitAt and buildArrowheads include edges.
        if (_pl.column > left && _pl.column < left + width && _pl.row > top && _pl.row < top + height) {
            // Marker layout: kind byte (0 player, 2 or 3 wall), label, overlay x, overlay y.
            v.addElement(new Value[] { new ByteValue((byte)(0)), new StringValue(GameState.player.getLabel()), new IntValue(_pl.column - left + lp.column), new IntValue(_pl.row - top + lp.row)});
        }
        if (GameState.walls == null || GameState.walls.size() <= 0) return v;
        else {
            int sz = GameState.walls.size();
            for (int i = 0; i < sz; i++) {
                Value[] obj = (Value[])GameState.walls.elementAt(i);
                // Only walls whose element 7 has kind 0 are listed. Elements 3 and 4 hold the
                // wall's tile and element 2 its type.
                if (obj[7].getKind() != 0) continue;
                ByteValue bx = (ByteValue)obj[3];
                ByteValue by = (ByteValue)obj[4];
                PathNode _pl2;
                TileMap.getInstance();
                if ((_pl2 = toGridPoint(TileMap.isoToScreen(bx.value, by.value), false)).column > left && _pl2.column < left + width && _pl2.row > top && _pl2.row < top + height) {
                    ByteValue type = (ByteValue)obj[2];
                    Value[] val = new Value[4];
                    if (type.value == 1) val[0] = new ByteValue((byte) 3); else val[0] = new ByteValue((byte) 2);
                    val[1] = obj[1];
                    val[2] = new IntValue( _pl2.column - left + lp.column );
                    val[3] = new IntValue( _pl2.row - top + lp.row );
                    v.addElement(val);
                }
            }
            return v;
        }
    }

    // Returns the player's marker if it lies inside the given view rectangle, else null.
    public final Value[] findUnitAt(int width, int height, int left, int top) {
        PathNode lp;
        TileMap.getInstance();
        if ((lp = toGridPoint(TileMap.isoToScreen(GameState.player.sizeX, GameState.player.sizeY), false)).column < left || lp.column > left + width || lp.row < top || lp.row > top + height)
            ;
        else {
            PathNode lo = getOrigin();
            Value[] v = new Value[] { new ByteValue((byte)(0)), new StringValue(GameState.player.getLabel()), new IntValue(lp.column - left + lo.column), new IntValue(lp.row - top + lo.row)};
            return v;
        }
        return null;
    }

    // Puts the player's marker at index 1 of the list, or removes it there when the marker is null.
    public static void setHeadEntry(Vector list, Value[] obj) {
        if (list == null) return;
        if (obj == null) {
            // Index 1 is the player's slot because index 0 is the anchor from collectVisible, and
            // the entry is matched by label. With one element or none, a null marker changes
            // nothing.
            if (list.size() > 1) {
                Value[] data = (Value[])list.elementAt(1);
                if (data[1].toString().equals(GameState.player.getLabel())) list.removeElementAt(1);
                return;
            }
        } else if (obj != null) {
            if (list.size() > 1) {
                Value[] data = (Value[])list.elementAt(1);
                // A non-player entry at index 1 is pushed down by the insert. An existing player
                // entry is replaced.
                if (!data[1].toString().equals(GameState.player.getLabel())) list.insertElementAt(obj, 1); else list.setElementAt(obj, 1);
                return;
            } else list.addElement(obj);
        }
    }

    // Builds arrow polygons for the trap segments that touch the view rectangle.
    private Vector buildArrowheads(int width, int height, int left, int top) {
        Vector vector = new Vector();
        if (GameState.traps == null || GameState.traps.size() <= 1) return vector;
        else {
            // Element 0 holds the segment count. Each segment then takes four byte entries: x1,
            // y1, x2, y2. Segment 2 reads elements 9 to 12.
            int count = ((ByteValue)GameState.traps.elementAt(0)).value;
            for (int i = 0; i < count; i++) {
                ByteValue bx1 = (ByteValue)GameState.traps.elementAt(1 + (i << 2));
                ByteValue by1 = (ByteValue)GameState.traps.elementAt(1 + (i << 2) + 1);
                ByteValue bx2 = (ByteValue)GameState.traps.elementAt(1 + (i << 2) + 2);
                ByteValue by2 = (ByteValue)GameState.traps.elementAt(1 + (i << 2) + 3);
                PathNode p1;
                TileMap.getInstance();
                p1 = toGridPoint(TileMap.isoToScreen(bx1.value, by1.value), false);
                PathNode p2;
                TileMap.getInstance();
                p2 = toGridPoint(TileMap.isoToScreen(bx2.value, by2.value), false);
                if (p1.column >= left && p1.column <= left + width && p1.row >= top && p1.row <= top + height
                        || p2.column >= left && p2.column <= left + width && p2.row >= top && p2.row <= top + height) {
                    PathNode np1 = new PathNode(p1.column - left + getOrigin().column, p1.row - top + getOrigin().row);
                    PathNode np2 = new PathNode(p2.column - left + getOrigin().column, p2.row - top + getOrigin().row);
                    // Four corners of a band 12 wide running from np1 to np2
                    NodeList cp = new NodeList();
                    int dx = np1.column - np2.column;
                    int dy = np1.row - np2.row;
                    // The offsets are the segment's direction turned a quarter and scaled to 6, so
                    // the corners sit 6 either side of each end. With dx 30 and dy 40 the length
                    // is 50, offsetX is 4 and offsetY is 3, truncated by integer division.
                    int length = (int)UiUtil.integerSqrt((long)(dx * dx + dy * dy));
                    int offsetX = dy * 6 / length;
                    int offsetY = dx * 6 / length;
                    cp.addElement(new PathNode(np1.column - offsetX, np1.row + offsetY));
                    cp.addElement(new PathNode(np1.column + offsetX, np1.row - offsetY));
                    cp.addElement(new PathNode(np2.column - offsetX, np2.row + offsetY));
                    cp.addElement(new PathNode(np2.column + offsetX, np2.row - offsetY));
                    vector.addElement(cp);
                }
            }
            return vector;
        }
    }

    // Returns the cursor position, or null when no cursor is set.
    public final PathNode getHead() {
        if (this.cursorState == null || this.cursorState.size() == 0) return null;
        // Element 1 exists whenever startMove has built the list, since it always adds two points.
        return (PathNode)this.cursorState.elementAt(1);
    }

    // Places the cursor on the player (direction 0) or moves it one key step, then refreshes the overlay.
    public final void startMove(GameScreen scr, int direction) {
        boolean change = false;
        if (direction == 0) {
            this.cursorState = new NodeList();
            this.cursorState.removeAllElements();
            this.cursorState.addElement(TileMap.getInstance().tileToScreen(GameState.player.sizeX, GameState.player.sizeY));
            TileMap.getInstance();
            PathNode _pl2 = toGridPoint(TileMap.isoToScreen(GameState.player.sizeX, GameState.player.sizeY), false);
            // Element 1 is the player's overlay point minus the offset from the origin to element
            // 0. Readers add that offset back.
            this.cursorState.addElement(new PathNode(_pl2.column - (((PathNode)this.cursorState.elementAt(0)).column - getOrigin().column), _pl2.row - (((PathNode)this.cursorState.elementAt(0)).row - getOrigin().row)));
            change = true;
        } else if (direction == GameText.keyCodes[4]) {
            if (tryMove(direction, true, 0, 6)) change = true;
        } else if (direction == GameText.keyCodes[5]) {
            if (tryMove(direction, true, 0, 6)) change = true;
        } else if (direction == GameText.keyCodes[2]) {
            if (tryMove(direction, true, 6, 0)) change = true;
        } else if (direction == GameText.keyCodes[3]) {
            if (tryMove(direction, true, 6, 0)) change = true;
        }
        if (change) {
            // The marker pass uses a view 40 shorter than the screen, while the arrow pass uses
            // the full height.
            this.queue = collectVisible(Screen.width, Screen.height - 40, getHead().column, getHead().row);
            this.arrowHeads = buildArrowheads(Screen.width, Screen.height, getHead().column, getHead().row);
            refreshLabel(scr);
        }
    }

    // Shows the player's tile and the cursor's tile in the info list.
    public final void refreshLabel(GameScreen scr) {
        if (scr == null || scr.getWidget(46004) == null) return;
        ((ScrollList)scr.getWidget(46004)).clear();
        StringBuffer ms = UiUtil.appendString((StringBuffer)null, GameText.messages[79]);
        UiUtil.appendString(ms, "("); UiUtil.appendLong(ms, GameState.player.sizeX); UiUtil.appendString(ms, ","); UiUtil.appendLong(ms, GameState.player.sizeY); UiUtil.appendString(ms, ")");
        ((ScrollList)scr.getWidget(46004)).addItem(ms.toString(), false);
        PathNode _np1 = (PathNode)this.cursorState.elementAt(1);
        PathNode np2 = (PathNode)this.cursorState.elementAt(0);
        PathNode pt = new PathNode(_np1.column + (np2.column - getOrigin().column), _np1.row + (np2.row - getOrigin().row));
        // Multiplying by the divisor maps the overlay point back to projected units for
        // screenToTile. Remainders dropped by toGridPoint stay dropped.
        PathNode ts = TileMap.getInstance().screenToTile(pt.column * this.bufferLimit, pt.row * this.bufferLimit);
        ms = UiUtil.appendString((StringBuffer)null, GameText.messages[78]);
        UiUtil.appendString(ms, "("); UiUtil.appendLong(ms, ts.column); UiUtil.appendString(ms, ","); UiUtil.appendLong(ms, ts.row); UiUtil.appendString(ms, ")");
        ((ScrollList)scr.getWidget(46004)).addItem(ms.toString(), false);
    }

    // Moves the cursor one step in the key's direction; when blocked, it slides sideways
    // and retries once with a shorter step.
    private boolean tryMove(int direction, boolean fix, int stepX, int stepY) {
        // The loop runs at most twice: once with fix set and once after a successful slide. A
        // missing or empty cursor returns false.
        while (this.cursorState != null && this.cursorState.size() != 0) {
            PathNode np1 = (PathNode)this.cursorState.elementAt(0);
            PathNode _np2 = (PathNode)this.cursorState.elementAt(1);
            // Element 1 is stored relative to the player's screen point, so adding that point
            // minus the origin gives back the cursor's overlay coordinate.
            PathNode np2 = new PathNode(_np2.column + (np1.column - getOrigin().column), _np2.row + (np1.row - getOrigin().row));
            if (direction == GameText.keyCodes[5]) {
                // Down
                if (containsTeamMember(TileMap.getInstance().screenToTile((np2.column + stepX) * this.bufferLimit, (np2.row + stepY) * this.bufferLimit)))
                    { this.cursorState.setElementAt(new PathNode(_np2.column + stepX, _np2.row + stepY), 1); return true; }
                // The sideways retries pass fix as false, so recursion goes only one level deep. A
                // successful slide has already moved the cursor, and the loop then tries the
                // original direction once more with half the step, 6 becoming 3.
                if (fix && (tryMove(GameText.keyCodes[2], false, stepY, 0)
                    || tryMove(GameText.keyCodes[3], false, stepY, 0)))
                    { stepY >>= 1; stepX = 0; fix = false; continue; }
            } else if (direction == GameText.keyCodes[4]) {
                // Up
                if (containsTeamMember(TileMap.getInstance().screenToTile((np2.column + stepX) * this.bufferLimit, (np2.row - stepY) * this.bufferLimit)))
                    { this.cursorState.setElementAt(new PathNode(_np2.column + stepX, _np2.row - stepY), 1); return true; }
                if (fix && (tryMove(GameText.keyCodes[2], false, stepY, 0)
                    || tryMove(GameText.keyCodes[3], false, stepY, 0)))
                    { stepY >>= 1; stepX = 0; fix = false; continue; }
            } else if (direction == GameText.keyCodes[2]) {
                // Left
                if (containsTeamMember(TileMap.getInstance().screenToTile((np2.column - stepX) * this.bufferLimit, (np2.row + stepY) * this.bufferLimit)))
                    { this.cursorState.setElementAt(new PathNode(_np2.column - stepX, _np2.row + stepY), 1); return true; }
                // For left and right the slide is vertical by half the step, and stepY is cleared
                // before the single retry.
                if (fix && (tryMove(GameText.keyCodes[4], false, 0, stepX >> 1)
                    || tryMove(GameText.keyCodes[5], false, 0, stepX >> 1)))
                    { stepY = 0; fix = false; continue; }
            } else if (direction == GameText.keyCodes[3]) {
                // Right
                if (containsTeamMember(TileMap.getInstance().screenToTile((np2.column + stepX) * this.bufferLimit, (np2.row + stepY) * this.bufferLimit)))
                    { this.cursorState.setElementAt(new PathNode(_np2.column + stepX, _np2.row + stepY), 1); return true; }
                if (fix && (tryMove(GameText.keyCodes[4], false, 0, stepX >> 1)
                    || tryMove(GameText.keyCodes[5], false, 0, stepX >> 1)))
                    { stepY = 0; fix = false; continue; }
            }
            return false;
        }
        return false;
    }

    // Returns true when the tile lies inside the map and off its outer border.
    private static boolean containsTeamMember(PathNode _np2) {
        if (_np2 == null) return false;
        // Valid tiles run from 1 to mapWidth-1 and from 1 to mapHeight-1, so with mapWidth 40,
        // columns 1 to 39 pass. A null tile from screenToTile counts as outside.
        if (_np2.column < 1 || _np2.column > TileMap.getInstance().mapWidth - 1
            || _np2.row < 1 || _np2.row > TileMap.getInstance().mapHeight - 1)
            ;
        else
            return true;
        return false;
    }

    // Moves the cursor by a drag offset when the target stays on the map, else shows a notice.
    public final void dragTo(int j, int i, GameScreen scr) {
        if (scr == null || this.cursorState == null) return;
        PathNode np1 = (PathNode)this.cursorState.elementAt(1);
        PathNode lp = getOrigin();
        if (containsTeamMember(TileMap.getInstance().screenToTile((np1.column + j - lp.column) * this.bufferLimit, (np1.row + i - lp.row) * this.bufferLimit)))
            ;
        else {
        // An off-map target leaves the cursor where it was.
        ScreenStack.getInstance().showDialog("", GameText.messages[369], 112, 0, (Screen.height >> 1) - 40, 1000L);
        return;
        }
        PathNode np2 = (PathNode)this.cursorState.elementAt(0);
        // Element 1 is changed in place, so getHead sees the new cursor before the lists are
        // rebuilt.
        np1.column -= np2.column - j; np1.row -= np2.row - i;
        this.queue = collectVisible(Screen.width, Screen.height - 40, getHead().column, getHead().row);
        this.arrowHeads = buildArrowheads(Screen.width, Screen.height, getHead().column, getHead().row);
        refreshLabel(scr);
        moveToSelected();
    }

    // Fills the grid with an icon and a stats list for each entry.
    public final void buildEntryList(GameScreen scr) {
        // Nothing is built unless slot 1 holds 0. An empty entry list clears the focus instead.
        if (scr == null || scr.getWidget(47003) == null || ((ByteValue)scr.getSlot(1)).value != 0) return;
        GridView grid = (GridView)scr.getWidget(47003);
        grid.clearCells();
        if (this.entries == null || this.entries.size() == 0) scr.setCurrentId(-1);
        else {
        scr.setCurrentId(47003);
        int _sz2 = this.entries.size();
        // Each entry takes two cells, the icon at 2i and its stats list at 2i+1.
        grid.setTotalWidth(_sz2 << 1);
        for (int i = 0; i < _sz2; i++) {
            Vector e = (Vector)this.entries.elementAt(i);
            int size = e.size();
            ScrollList sl = new ScrollList(((GridView)scr.getWidget(47003)).getColumnWidth(1) - 16, 45, 20, 0, 0);
            sl.clear();
            LabelItem _lb = new LabelItem("", 45, 45, 0, 0);
            _lb.setStyle(4, true);
            _lb.setItemCode(((IntValue)e.elementAt(3)).value, 0, 0);
            grid.setCell(_lb, i << 1);
            StringBuffer title = UiUtil.appendString((StringBuffer)null, GameText.messages[6]);
            UiUtil.appendString(title, "*0");
            UiUtil.appendString(title, e.elementAt(2).toString());
            sl.addItem(title.toString(), false);
            int cur = 0, max = 0;
            int[] _at = new int[] { 0, 0 };
            int index = 0;
            byte type = ((ByteValue)e.elementAt(0)).value;
            switch (type) {
            case 0: index = 14; break;
            case 1: index = 9; break;
            }
            // Find the first two non-zero values from the type's start index
            for (int j = index; j < size; j++) {
                if (((ShortValue)e.elementAt(j)).value > 0) {
                    for (int t = 0; t < 2; t++) {
                        if (_at[t] == 0) { _at[t] = j; break; }
                    }
                }
                if (_at[0] != 0 && _at[1] != 0) break;
            }
            for (int t = 0; t < 2; t++) {
                if (_at[t] != 0) {
                    int fieldIndex;
                    // Flag j maps to the field pair starting at 4 + 2*(j - index). For type 0, j
                    // 15 gives elements 6 and 7.
                    if ((fieldIndex = 4 + 2 * (_at[t] - index)) == 4 || fieldIndex == 6) { cur = ((IntValue)e.elementAt(fieldIndex)).value; max = ((IntValue)e.elementAt(fieldIndex + 1)).value; }
                    else if (fieldIndex == 8) {
                        switch (type) {
                        case 0: cur = ((ShortValue)e.elementAt(fieldIndex)).value; max = ((ShortValue)e.elementAt(fieldIndex + 1)).value; break;
                        // For type 1, field 8 is a single int, shown as value/value.
                        case 1: max = cur = ((IntValue)e.elementAt(fieldIndex)).value; break;
                        }
                    }
                    else if (fieldIndex == 10 || fieldIndex == 12) { cur = ((ShortValue)e.elementAt(fieldIndex)).value; max = ((ShortValue)e.elementAt(fieldIndex + 1)).value; }
                    StringBuffer b3;
                    // The label is messages[54 + fieldIndex/2], so field 6 uses message 57.
                    if (type == 1 && fieldIndex == 8) b3 = UiUtil.appendString((StringBuffer)null, GameText.messages[61]); else b3 = UiUtil.appendString((StringBuffer)null, GameText.messages[54 + (fieldIndex >> 1)]);
                    // The current value is never shown above the maximum.
                    if (cur >= max) cur = max;
                    UiUtil.appendLong(b3, cur);
                    UiUtil.appendString(b3, "/");
                    UiUtil.appendLong(b3, max);
                    sl.addItem(b3.toString(), false);
                }
            }
            // Both branches keep every list at three lines: title, stat and padding, or title plus
            // the stats at 4/5 and 6/7.
            if (_at[0] != 0 && _at[1] == 0) {
                sl.addItem("     ", false);
            } else if (_at[0] == 0 && _at[1] == 0) {
                for (int j = 4; j < 7; j += 2) {
                    int value = ((IntValue)e.elementAt(j)).value;
                    int limit = ((IntValue)e.elementAt(j + 1)).value;
                    StringBuffer b3;
                    b3 = UiUtil.appendString((StringBuffer)null, ""); UiUtil.appendString(b3, GameText.messages[54 + (j >> 1)]); UiUtil.appendLong(b3, value); UiUtil.appendString(b3, "/"); UiUtil.appendLong(b3, limit);
                    sl.addItem(b3.toString(), false);
                }
            }
            sl.setSize(0, sl.getTotalHeight());
            grid.setRowHeight(i, sl.getTotalHeight() + 10);
            grid.setCell(sl, (i << 1) + 1);
            _lb.setSize(45, sl.getTotalHeight() + 8);
            // scrollStep ends up as the last row's height.
            scr.contentHeight = sl.getTotalHeight() + 10;
        }
        scr.contentHeight = grid.posY + grid.height - 20;
        }
    }

    /**
     * Layout: element 0 is the page maximum and element 1 is the action count, both ByteValue.
     * From element 2 on, each action is a Vector of [IntValue id, StringValue name, ByteValue
     * colour index], so action i is at i + 2.
     */
    public Vector buttons3 = null;
    /**
     * Flat (current, limit) pairs: pair i is at 2i and 2i + 1, and an odd trailing element is
     * ignored.
     */
    public Vector notices = null;
    /**
     * Layout: 0 title, 1 card id, 2 name, 3 count, 4/5 first used/limit, 6/7 second used/limit, 8
     * entry count. From 9 on, each entry is a Vector [id, name, required count].
     */
    public Vector cache = null;

    // 刷新动作列表
    public final void p_UIOp(GameScreen puiop) {
        if (puiop == null) {
            return;
        }
        // The grid is shown only when at least one action follows the two header bytes. Otherwise
        // it is hidden and focus is cleared.
        if (buttons3 != null && buttons3.size() > 2) {
            GridView grd56003;
            (grd56003 = (GridView) puiop.getWidget(56003)).clearCells();
            if (!grd56003.isLocked()) {
                puiop.showWidget(56003, true);
            } else {
                puiop.setCurrentId(56003);
            }
            int lastCursor = grd56003.getCursor();
            adjustValue(0, puiop);
            chooser.setPageCounter(puiop.getSlot(0).getInt(), (int) ((ByteValue) buttons3.elementAt(0)).value);
            byte count = ((ByteValue) buttons3.elementAt(1)).value;
            grd56003.setTotalWidth(count);
            // The previous cursor is clamped to the new count. For example, cursor 5 with 3
            // actions becomes 2.
            grd56003.setCursor(lastCursor > count - 1 ? count - 1 : lastCursor);
            // Labels are 20 narrower than the grid column.
            int sp11 = grd56003.getColumnWidth(0) - 20;
            for (int i = 0; i < count; i++) {
                Vector actionItem = (Vector) buttons3.elementAt(i + 2);
                Widget label54;
                (label54 = new LabelItem(((StringValue) actionItem.elementAt(1)).getText(), sp11, 0, 0, 0))
                        .setStyle(67108864, false);
                label54.color = GameText.colorPalette[((ByteValue) actionItem.elementAt(2)).value];
                grd56003.setCell(label54, i);
            }
            return;
        }
        puiop.setCurrentId(-1);
        puiop.hideWidget(56003);
    }

    public final void p_Option(GameScreen puis) {
        int selActionIndex = ((GridView) puis.getWidget(56003)).getCursor();
        GameController.getInstance();
        // Option 0 sends subcode 1 and refreshes the display, option 1 sends subcode 14 without
        // refreshing, and any other choice does nothing.
        switch (GameController.showOptions(10)) {
            case 0:
                {
                    Network.getInstance();
                    Network.send(1521, new ByteValue((byte) 1),
                            (IntValue) ((Vector) buttons3.elementAt(selActionIndex + 2)).elementAt(0));
                    Display.setBusy(true, false);
                    return;
                }
            case 1:
                {
                    Network.getInstance();
                    Network.send(1521, new ByteValue((byte) 14),
                            (IntValue) ((Vector) buttons3.elementAt(selActionIndex + 2)).elementAt(0));
                    break;
                }
            default:
                break;
        }
    }

    public final void selectConfirm(GameScreen puiop) {
        if (puiop != null && buttons3 != null && buttons3.size() >= 2) {
            int sid = puiop.currentId;
            if (sid == 56003) {
                int aType;
                if ((aType = puiop.getSlot(1).getInt()) != 2803 && aType != 2815) {
                    int selActionIndex = ((GridView) puiop.getWidget(56003)).getCursor();
                    Network.getInstance();
                    Network.send(1521, new ByteValue((byte) 14),
                            (IntValue) ((Vector) buttons3.elementAt(selActionIndex + 2)).elementAt(0));
                    return;
                }
                GameController.showListDialog(-1, -1, 1, 36, 0, ((ScrollList2) puiop.getWidget(56004)).getItems(), 67108864,
                        puiop);
            } else {
                if (sid == 56008) {
                    if (notices == null || notices.size() == 0) {
                        return;
                    }
                    int c10 = notices.size() / 2;
                    for (int i = 0; i < c10; i++) {
                        // The first pair whose current value exceeds its limit shows its message
                        // and aborts the whole confirm.
                        if (((Value) notices.elementAt(i << 1)).getInt() > ((Value) notices.elementAt((i << 1) + 1)).getInt()) {
                            StringBuffer st;
                            UiUtil.appendString(st = UiUtil.appendString((StringBuffer) null, ""), GameText.messages[i + 118]);
                            UiUtil.appendString(st, GameText.messages[138]);
                            ScreenStack.getInstance().showDialog("", st.toString(), 112, 0, (Display.screenHeight >> 1) - 40,
                                    1000L);
                            return;
                        }
                    }
                    byte cur_num1 = ((ByteValue) puiop.getSlot(0)).value;
                    if (((ByteValue) buttons3.elementAt(1)).value == 1) {
                        // When the action count is 1, the number is lowered by one but never below
                        // 1. For example, 3 becomes 2 and 1 stays 1.
                        cur_num1 = cur_num1 < 2 ? (byte) 1 : (byte) (cur_num1 - 1);
                    }
                    // When slot 4 is set and notices element 4 exceeds the last element, the
                    // number is parked in slot 4 and a confirm is shown instead of sending.
                    if (puiop.getSlot(4).getInt() > 0
                            && ((Value) notices.elementAt(4)).getInt() > ((Value) notices.elementAt(notices.size() - 1)).getInt()) {
                        puiop.getSlot(4).setInt(cur_num1);
                        work.main.GameScreen.getInstance().showConfirm("", GameText.messages[172], (byte) 48, (byte) 49);
                        return;
                    }
                    sendSelection(cur_num1, puiop);
                }
            }
        }
    }

    public final void sendSelection(int cur_num1, GameScreen puiop) {
        // Slot 0 is written before the send so the chosen number matches what goes out.
        puiop.getSlot(0).setInt(cur_num1);
        int selActionIndex = ((GridView) puiop.getWidget(56003)).getCursor();
        Network.getInstance();
        Network.send(1521, new ByteValue((byte) 2), (IntValue) ((Vector) buttons3.elementAt(selActionIndex + 2)).elementAt(0),
                new ByteValue((byte) cur_num1), (ByteValue) puiop.getSlot(3),
                (IntValue) puiop.getSlot(2));
        puiop.hideWidget(56016);
        puiop.hideWidget(56014);
        puiop.hideWidget(56015);
        puiop.hideWidget(56008);
        puiop.setCurrentId(56003);
    }

    public final void adjustValue(int step, GameScreen puiop) {
        if (puiop == null || puiop.getWidget(56003) == null) {
            return;
        }
        if (buttons3 == null || buttons3.size() < 2) {
            return;
        }
        byte pagemax = ((ByteValue) buttons3.elementAt(0)).value;
        int current = ((ByteValue) puiop.getSlot(0)).value + step;
        // The page must stay within 1 to pagemax. Out of range, the slot is left unchanged and
        // nothing is sent.
        if (current < 1 || current > pagemax) {
            return;
        }
        // A zero step only validates and never sends.
        if (step == 0) {
            return;
        }
        // The slot is updated before the request, so the request carries the new page.
        puiop.setSlot(0, new ByteValue((byte) current));
        short aType = ((ShortValue) puiop.getSlot(1)).value;
        if (aType != 2803 && aType != 2815) {
            Network.getInstance();
            Network.send(1521, new ByteValue((byte) 5), (IntValue) puiop.getSlot(2),
                    (ByteValue) puiop.getSlot(0), (ByteValue) puiop.getSlot(3));
        } else {
            Network.getInstance();
            Network.send(1521, new ByteValue((byte) 4), (IntValue) puiop.getSlot(2),
                    (ByteValue) puiop.getSlot(0), (ByteValue) puiop.getSlot(3));
        }
        Display.setBusy(true, false);
    }

    // 列出消耗，超出上限的项以 *2 标出
    public final void buildSummary(GameScreen puiop) {
        if (puiop == null || notices == null || notices.size() == 0) {
            return;
        }
        ScrollList gridCost;
        (gridCost = (ScrollList) puiop.getWidget(56014)).clear();
        int cLine = notices.size() / 2;
        for (int i = 0; i < cLine; i++) {
            // Lines with a current value of 0 are left out. A line over its limit gets the *2
            // marker, for example label*212/10.
            if (((Value) notices.elementAt(i << 1)).getInt() != 0) {
                int cur = ((Value) notices.elementAt(i << 1)).getInt();
                int max = ((Value) notices.elementAt((i << 1) + 1)).getInt();
                StringBuffer c54;
                UiUtil.appendString(c54 = UiUtil.appendString((StringBuffer) null, ""), GameText.messages[i + 132]);
                if (cur > max) {
                    UiUtil.appendString(c54, "*2");
                } else {
                    UiUtil.appendString(c54, "*0");
                }
                UiUtil.appendLong(c54, cur);
                UiUtil.appendString(c54, "/");
                UiUtil.appendLong(c54, max);
                gridCost.addWords(c54.toString());
            }
        }
        puiop.hideWidget(56004);
        puiop.showWidget(56016, false);
        puiop.showWidget(56014, false);
        puiop.showWidget(56015, false);
        puiop.showWidget(56008, true);
        // The list must be resized before 56008 is placed, because its position is taken from the
        // list's height.
        gridCost.setSize(0, gridCost.getTotalHeight());
        puiop.getWidget(56008).posY = (short) (gridCost.posY + gridCost.height);
        Widget withdraw = puiop.getWidget(56016);
        short actionTop = puiop.getWidget(56008).posY;
        int actionBottom = actionTop + puiop.getWidget(56008).height;
        // 56016 is stretched to end 10 below the bottom of 56008.
        withdraw.setSize(0, actionBottom - puiop.getWidget(56016).posY + 10);
    }

    // 构建详细信息
    public final void buildDetailPanel(GameScreen puiop) {
        if (puiop == null || cache == null || cache.size() < 9) {
            return;
        }
        GameScreen puist;
        // An existing screen 57 on the stack is reused rather than pushed again.
        if ((puist = ScreenStack.getInstance().findScreen(57)) == null) {
            puist = ScreenStack.getInstance().pushScreen(57, (byte) 3, new GameScreen(0, 0, 0, -1));
        }
        // This clears the sent flag that onDetailAction sets.
        puist.setSlot(1, new BoolValue(false));
        Widget btn54 = puist.getWidget(57014);
        GridView grdI = (GridView) puist.getWidget(57007);
        int c9 = puiop.getSlot(1).getInt();
        int btnwid = 10;
        // The layout index is 10 for types 2803 and 2815, 11 for 2812, and 12 for all other types,
        // each with its own navigation links.
        if (c9 != 2803 && c9 != 2815) {
            if (c9 == 2812) {
                btnwid = 11;
                grdI.rightAction = 57014;
                btn54.leftAction = 57007;
                btn54.upAction = 57007;
            } else {
                btnwid = 12;
                grdI.rightAction = 57013;
                ScrollList2 scrollL54;
                (scrollL54 = (ScrollList2) puist.getWidget(57013)).resetScroll();
                ((LabelItem) puist.getWidget(57012)).setText(Integer.toString(scrollL54.getSelectedIndex() + 1));
                btn54.leftAction = 57013;
                btn54.upAction = 57013;
            }
        } else {
            grdI.rightAction = -1;
        }
        CacheManager.getInstance().loadTexts(puist, 57, btnwid);
        GridView grd57005 = (GridView) puist.getWidget(57005);
        ((LabelItem) puist.getWidget(57003)).setText(((StringValue) cache.elementAt(0)).toString());
        int cardId = ((IntValue) cache.elementAt(1)).value;
        LabelItem item;
        (item = new LabelItem("", 0, 0)).setIcon(PhoneRecord.buildFrame(cardId));
        item.setCodeBadge(cardId);
        grd57005.setCell(item, 0);
        grd57005.setCell(new LabelItem(((StringValue) cache.elementAt(2)).toString(),
                UiUtil.getRankColor(PhoneRecord.toUnsigned(cardId)), 0), 1);
        grd57005.setCell(new LabelItem(new StringBuffer().append("x ").append(((ByteValue) cache.elementAt(3)).value).toString(),
                GameText.colorPalette[0], 0), 2);
        byte lv_num0 = ((ByteValue) cache.elementAt(8)).value;
        GridView grd57009 = (GridView) puist.getWidget(57009);
        if (lv_num0 > 0) {
            // The entry grid has three cells per entry: icon, name and "x" count.
            grdI.setTotalWidth(lv_num0 * 3);
            grd57009.setTotalWidth(lv_num0);
        }
        if (lv_num0 > 0) {
            for (int i = 0; i < lv_num0; i++) {
                Vector pVec = (Vector) cache.elementAt(i + 9);
                LabelItem icon = new LabelItem("", 0, 0);
                int itemid = ((IntValue) pVec.elementAt(0)).value;
                icon.setIcon(PhoneRecord.buildFrame(itemid));
                grdI.setCell(icon, i * 3);
                grdI.setCell(new LabelItem(((StringValue) pVec.elementAt(1)).toString(),
                        UiUtil.getRankColor(PhoneRecord.toUnsigned(itemid)), 0), i * 3 + 1);
                grdI.setCell(new LabelItem(new StringBuffer().append("x ").append(((ByteValue) pVec.elementAt(2)).value).toString(),
                        GameText.colorPalette[0], 0), i * 3 + 2);
                if (c9 != 2803 && c9 != 2815) {
                    puist.setSlot(0, new BoolValue(true));
                    int total = 0;
                    // The owned total sums width over every place record whose mapY equals the
                    // item id.
                    int c63 = GameState.places.size();
                    for (int j = 0; j < c63; j++) {
                        PhoneRecord record;
                        if ((record = (PhoneRecord) GameState.places.elementAt(j)).mapY == itemid) {
                            total += record.width;
                        }
                    }
                    Widget countLabel = new LabelItem(new StringBuffer().append(total).append("").toString(), 0, 0);
                    // Slot 0 ends up false if any entry has fewer owned than required.
                    if (total < ((ByteValue) pVec.elementAt(2)).value) {
                        puist.setSlot(0, new BoolValue(false));
                        countLabel.color = GameText.colorPalette[2];
                    } else {
                        countLabel.color = GameText.colorPalette[9];
                    }
                    grd57009.setCell(countLabel, i);
                }
            }
        }
        ScrollList lst54;
        (lst54 = (ScrollList) puist.getWidget(57010)).clear();
        if (((ShortValue) cache.elementAt(4)).value > 0) {
            StringBuffer st;
            UiUtil.appendString(st = UiUtil.appendString((StringBuffer) null, ""),
                    new StringBuffer().append(GameText.messages[123]).append("\uff1a*0").toString());
            if (((ShortValue) cache.elementAt(4)).value > ((ShortValue) cache.elementAt(5)).value) {
                UiUtil.appendString(st, "*2");
            }
            UiUtil.appendLong(st, ((ShortValue) cache.elementAt(4)).value);
            // Types 2803 and 2815 show the used amount without "/limit".
            if (c9 != 2803 && c9 != 2815) {
                UiUtil.appendString(st, "/");
                UiUtil.appendLong(st, ((ShortValue) cache.elementAt(5)).value);
            }
            lst54.addItem(st.toString(), false);
        }
        if (((ShortValue) cache.elementAt(6)).value > 0) {
            StringBuffer st;
            UiUtil.appendString(st = UiUtil.appendString((StringBuffer) null, ""),
                    new StringBuffer().append(GameText.messages[124]).append("\uff1a*0").toString());
            if (((ShortValue) cache.elementAt(6)).value > ((ShortValue) cache.elementAt(7)).value) {
                UiUtil.appendString(st, "*2");
            }
            UiUtil.appendLong(st, ((ShortValue) cache.elementAt(6)).value);
            if (c9 != 2803 && c9 != 2815) {
                UiUtil.appendString(st, "/");
                UiUtil.appendLong(st, ((ShortValue) cache.elementAt(7)).value);
            }
            lst54.addItem(st.toString(), false);
        }
        lst54.setSize(0, lst54.getTotalHeight());
        // The list sits directly under the entry grid. Everything below it is chained from its
        // bottom, and contentHeight is the last bottom minus 20.
        lst54.posY = (short) (grdI.posY + grdI.height);
        if (c9 == 2803 || c9 == 2815) {
            puist.contentHeight = lst54.posY + lst54.height - 20;
        } else if (c9 == 2812) {
            btn54.posY = (short) (lst54.posY + lst54.height + 10);
            puist.contentHeight = btn54.posY + btn54.height - 20;
        } else {
            Widget pageTitle = puist.getWidget(57011);
            Widget btn57013 = puist.getWidget(57013);
            pageTitle.posY = (short) (lst54.posY + lst54.height);
            btn57013.posY = (short) (pageTitle.posY + pageTitle.height);
            puist.getWidget(57012).posY = pageTitle.posY;
            btn54.posY = (short) (btn57013.posY + btn57013.height + 10);
            puist.contentHeight = btn54.posY + btn54.height - 20;
        }
    }

    // 将上限减去已用量
    public final void deductCosts() {
        if (cache != null && cache.size() != 0) {
            // The limit slot is overwritten with what remains. For example, limit 30 with 12 used
            // becomes 18. The result is cast to short and can go negative, and calling this twice
            // deducts twice.
            short rest = (short) (((ShortValue) cache.elementAt(5)).value - ((ShortValue) cache.elementAt(4)).value);
            cache.setElementAt(new ShortValue(rest), 5);
            short rest1 = (short) (((ShortValue) cache.elementAt(7)).value - ((ShortValue) cache.elementAt(6)).value);
            cache.setElementAt(new ShortValue(rest1), 7);
        }
    }

    public final void updatePage(GameScreen puist, int step) {
        if (puist != null && cache != null && cache.size() >= 9 && puist.getWidget(57012) != null) {
            ScrollList2 pageList;
            int page = (pageList = (ScrollList2) puist.getWidget(57013)).getSelectedIndex();
            ((LabelItem) puist.getWidget(57012)).setText(Integer.toString(page + 1));
            // A request goes out only on a real step while focus is on the page list. The page is
            // sent 1-based.
            if (step != 0) {
                if (puist.currentId == 57013) {
                    GameScreen actionScreen;
                    if ((actionScreen = ScreenStack.getInstance().findScreen(56)) == null) {
                        return;
                    }
                    int selActionIndex = ((GridView) actionScreen.getWidget(56003)).getCursor();
                    Network.getInstance();
                    Network.send(1521, new ByteValue((byte) 16),
                            (IntValue) ((Vector) buttons3.elementAt(selActionIndex + 2)).elementAt(0),
                            new ByteValue((byte) (((ScrollList2) puist.getWidget(57013)).getSelectedIndex() + 1)));
                    // Slot 0 is reset to true before the recount so that only current shortfalls
                    // clear it.
                    puist.setSlot(0, new BoolValue(true));
                    byte lv_num0;
                    if ((lv_num0 = ((ByteValue) cache.elementAt(8)).value) == 0) {
                        return;
                    }
                    GridView grd57009 = (GridView) puist.getWidget(57009);
                    for (int i = 0; i < lv_num0; i++) {
                        Vector pVec = (Vector) cache.elementAt(i + 9);
                        // 每页的物品编号相差 10000
                        int itemid = ((IntValue) pVec.elementAt(0)).value + page * 10000;
                        int total = 0;
                        int c63 = GameState.places.size();
                        for (int j = 0; j < c63; j++) {
                            PhoneRecord record;
                            if ((record = (PhoneRecord) GameState.places.elementAt(j)).mapY == itemid) {
                                total += record.width;
                            }
                        }
                        Widget countLabel = new LabelItem(new StringBuffer().append(total).append("").toString(), 0, 0);
                        if (total < ((ByteValue) pVec.elementAt(2)).value) {
                            puist.setSlot(0, new BoolValue(false));
                            countLabel.color = GameText.colorPalette[2];
                        } else {
                            countLabel.color = GameText.colorPalette[9];
                        }
                        grd57009.setCell(countLabel, i);
                    }
                }
            }
        }
    }

    public static void fillRewardGrid(GameScreen puist, Vector rewards) {
        if (puist != null && rewards != null && rewards.size() != 0 && puist.getWidget(57007) != null) {
            GridView grdI = (GridView) puist.getWidget(57007);
            // Rewards come as (id, name) pairs. Only cells 3i and 3i + 1 are filled, and the count
            // cell is left as it is.
            int count = rewards.size() >> 1;
            for (int i = 0; i < count; i++) {
                LabelItem icon = new LabelItem("", 0, 0);
                int itemid = ((IntValue) rewards.elementAt(i << 1)).value;
                icon.setIcon(PhoneRecord.buildFrame(itemid));
                grdI.setCell(icon, i * 3);
                LabelItem name;
                (name = new LabelItem("", UiUtil.getRankColor(PhoneRecord.toUnsigned(itemid)), 0))
                        .setText(((StringValue) rewards.elementAt((i << 1) + 1)).toString());
                grdI.setCell(name, i * 3 + 1);
            }
        }
    }

    public final void onDetailAction(GameScreen puist) {
        if (puist != null && cache != null && cache.size() >= 9) {
            // Slot 1 is set once the request has gone out. Further presses only repeat the notice
            // until buildDetailPanel resets it.
            if (((BoolValue) puist.getSlot(1)).value) {
                ScreenStack.getInstance().showDialog(GameText.messages[73], "", 176, 0, (Display.screenHeight >> 1) - 40, 1000L);
                return;
            }
            int sid;
            // The checks run in a fixed order: enough items owned, then each used amount within
            // its limit. The first failure shows its message and sends nothing.
            if ((sid = puist.currentId) == 57014) {
                if (!((BoolValue) puist.getSlot(0)).value) {
                    ScreenStack.getInstance().showDialog("", GameText.messages[63], 112, 0, (Display.screenHeight >> 1) - 40,
                            1000L);
                    return;
                }
                if (((ShortValue) cache.elementAt(4)).value > ((ShortValue) cache.elementAt(5)).value) {
                    ScreenStack.getInstance().showDialog("", GameText.messages[51], 112, 0, (Display.screenHeight >> 1) - 40,
                            1000L);
                    return;
                }
                if (((ShortValue) cache.elementAt(6)).value > ((ShortValue) cache.elementAt(7)).value) {
                    ScreenStack.getInstance().showDialog("", GameText.messages[52], 112, 0, (Display.screenHeight >> 1) - 40,
                            1000L);
                    return;
                }
                GameScreen actionScreen;
                if ((actionScreen = ScreenStack.getInstance().findScreen(56)) == null) {
                    return;
                }
                int selActionIndex = ((GridView) actionScreen.getWidget(56003)).getCursor();
                // Type 2812 sends subcode 17 with the action id only. Other types send subcode 3
                // with the 1-based page.
                if (((ShortValue) actionScreen.getSlot(1)).value == 2812) {
                    Network.getInstance();
                    Network.send(1521, new ByteValue((byte) 17),
                            (IntValue) ((Vector) buttons3.elementAt(selActionIndex + 2)).elementAt(0));
                } else {
                    Network.getInstance();
                    Network.send(1521, new ByteValue((byte) 3),
                            (IntValue) ((Vector) buttons3.elementAt(selActionIndex + 2)).elementAt(0),
                            new ByteValue((byte) (((ScrollList2) puist.getWidget(57013)).getSelectedIndex() + 1)));
                }
                Widget btn54;
                (btn54 = (LabelItem) puist.getWidget(57014)).leftAction = -1;
                btn54.upAction = -1;
                puist.setSlot(1, new BoolValue(true));
                ScreenStack.getInstance().showDialog(GameText.messages[73], "", 176, 0, (Display.screenHeight >> 1) - 40, 1000L);
                return;
            }
            if (sid == 57005) {
                int cardId = ((IntValue) cache.elementAt(1)).value;
                Network.getInstance();
                Network.send(1032, new ByteValue((byte) 2), new IntValue(cardId));
                return;
            }
            if (sid == 57007) {
                int cursor = ((GridView) puist.getWidget(57007)).getCursor();
                // Each entry takes three cells, so the cursor divided by 3 gives the entry. For
                // example, cursor 4 maps to entry 1, which is cache element 10.
                Vector pVec = (Vector) cache.elementAt(9 + cursor / 3);
                Network.getInstance();
                Network.send(1032, new ByteValue((byte) 2), (IntValue) pVec.elementAt(0));
            }
        }
    }

    public static void shiftTier(int step, GameScreen puiop) {
        // Tier stepping applies only when slot 1 is 2 and slot 0 holds a nonzero id.
        if (puiop != null && puiop.getSlot(1).getInt() == 2 && puiop.getSlot(0).getInt() != 0) {
            int itemid;
            // 编号的万位为阶
            int tier = (int) (PhoneRecord.toUnsigned(itemid = ((IntValue) puiop.getSlot(0)).value) % 100000L / 10000L) + step;
            int minTier = 0;
            int maxTier = 0;
            // Category 24 or kind 2 allows tiers 1 to 6, and category 100 or 110 allows tiers 6 to
            // 9. Any other id keeps minTier 0, which skips clamping and button colouring.
            if (!PhoneRecord.isInNumberRange(24, itemid) && !PhoneRecord.isValidNumber((byte) 2, itemid)) {
                if (PhoneRecord.isInNumberRange(100, itemid) || PhoneRecord.isInNumberRange(110, itemid)) {
                    minTier = 6;
                    maxTier = 9;
                }
            } else {
                minTier = 1;
                maxTier = 6;
            }
            if (minTier != 0) {
                // A step that leaves the range is undone, so the tier stays at the bound.
                if (tier < minTier || tier > maxTier) {
                    tier -= step;
                }
                Widget btnDown = (LabelItem) puiop.getWidget(9004);
                Widget btnUp = (LabelItem) puiop.getWidget(9005);
                btnDown.color = GameText.colorPalette[4];
                btnUp.color = GameText.colorPalette[4];
                if (tier == minTier) {
                    btnDown.color = GameText.colorPalette[10];
                }
                if (tier == maxTier) {
                    btnUp.color = GameText.colorPalette[10];
                }
                // Stop without sending when there is no step, or when the old tier already sits at
                // the bound in the step's direction.
                if (step == 0 || step < 0 && (int) (PhoneRecord.toUnsigned(itemid) % 100000L / 10000L) == minTier
                        || step > 0 && (int) (PhoneRecord.toUnsigned(itemid) % 100000L / 10000L) == maxTier) {
                    return;
                }
            }
            // Only the tier digit is replaced, by adding the tier delta times 10000. For example,
            // 1070123 with step +1 becomes 1080123.
            int newId = (int) (PhoneRecord.toUnsigned(itemid)
                    + (tier - PhoneRecord.toUnsigned(itemid) % 100000L / 10000L) * 10000L);
            puiop.setSlot(0, new IntValue(newId));
            Network.getInstance();
            Network.send(1032, new ByteValue((byte) 2), new IntValue(newId));
        }
    }

    public final void onTierButton(GameScreen puiop) {
        if (puiop == null) {
            return;
        }
        int sid = puiop.currentId;
        // Only type 2 reacts. 9004 steps down and 9005 steps up.
        switch (puiop.getSlot(1).getInt()) {
            case 2:
                {
                    if (sid == 9004) {
                        shiftTier(-1, puiop);
                        return;
                    }
                    if (sid == 9005) {
                        shiftTier(1, puiop);
                    }
                    break;
                }
            default:
                break;
        }
    }

    public Vector cachedRows;
    public Vector pendingRows;
    public Vector displayRows;
    public Vector joinRequests;
    public Vector targets;
    public Vector eligiblePlayers;
    public int currentEnemyIndex;
    public Vector enemyList;
    public Vector queuedEvents;
    public Vector queuedNotices;
    public long lastHeartbeat;
    private long lastRefreshTime;
    public MenuScreen menuScreen;
    public int[] buffAttrs;
    public Vector pendingMembers;
    public int[] buffValues;
    public int[] petIndexList;
    public String[] myPetList;
    public int[] petIdList;
    public byte currentMode;
    
    /**
     * The vector layout is: elements 0 and 1 are ShortValues, element 2 is a StringValue, element
     * 3 is a row count n, and elements 4 to 3+2n are StringValues. A null or empty vector leaves
     * the screen untouched.
     */
    public static void fillPanelText(GameScreen gameScreen, Vector vector) {
        if ((gameScreen == null) || (vector == null)) return;
        if (vector.size() == 0) return;
        int curHp = ((ShortValue)vector.elementAt(0)).value;
        StringBuffer hpBuffer = UiUtil.appendString((StringBuffer) null, "");
        // A value is shown split by 6, with the quotient first and the remainder times 10 second.
        // For example, 45 shows as 7, then 30.
        UiUtil.appendLong(hpBuffer, curHp / 6);
        UiUtil.appendString(hpBuffer, GameText.messages[96]);
        UiUtil.appendLong(hpBuffer, curHp % 6 * 10);
        UiUtil.appendString(hpBuffer, GameText.messages[92]);
        ((LabelItem)gameScreen.getWidget(58004)).setText(hpBuffer.toString());
        int maxHp = ((ShortValue)vector.elementAt(1)).value;
        StringBuffer mpBuffer = UiUtil.appendString((StringBuffer) null, "");
        UiUtil.appendLong(mpBuffer, maxHp / 6);
        UiUtil.appendString(mpBuffer, GameText.messages[96]);
        UiUtil.appendLong(mpBuffer, maxHp % 6 * 10);
        UiUtil.appendString(mpBuffer, GameText.messages[92]);
        ((LabelItem)gameScreen.getWidget(58009)).setText(mpBuffer.toString());
        ScrollList sl = (ScrollList)gameScreen.getWidget(58005);
        StringBuffer jobBuffer = UiUtil.appendString((StringBuffer) null, "");
        UiUtil.appendString(jobBuffer, GameText.messages[97]);
        UiUtil.appendString(jobBuffer, ((StringValue)vector.elementAt(2)).toString());
        String job = jobBuffer.toString();
        sl.addItem(job, false);
        // each further line is built from a pair of strings
        for (int i = ((ShortValue)vector.elementAt(3)).value, row = 0; row < i; row++) {
            StringBuffer lineBuffer = UiUtil.appendString((StringBuffer) null, "");
            UiUtil.appendString(lineBuffer, ((StringValue)vector.elementAt(4 + (row << 1))).toString());
            UiUtil.appendString(lineBuffer, ((StringValue)vector.elementAt(4 + (row << 1) + 1)).toString());
            String line = lineBuffer.toString();
            sl.addItem(line, false);
        }
        // The list is resized to its full content height before the two labels are placed. The
        // labels are then stacked directly under it, so this order must hold.
        sl.setSize(0, sl.getTotalHeight());
        Widget label1 = gameScreen.getWidget(58008);
        Widget label2 = gameScreen.getWidget(58009);
        label1.posY = (short)(sl.posY + sl.height);
        label2.posY = (short)(label1.posY + label1.height);
        // The scrollable height ends at the bottom of the last stacked label.
        gameScreen.contentHeight = (label2.posY + label2.height);
    }
    
    private static Value[] resolveSelectedEntry(GameScreen gameScreen) {
        int cursor = ((GridView)gameScreen.getWidget(80007)).getCursor();
        Value[] entry = null;
        // each grid row holds four cells
        int index = cursor / 4;
        if (index < GameState.history.size()) entry = (Value[])GameState.history.elementAt(index);
        return entry;
    }
    
    public static void initSession() {
        Network.getInstance(); Network.send(1023, new ShortValue((short)0), new IntValue(GameState.player.getOwnerId()));
    }
    
    public final void handleCommand(GameScreen gameScreen, int actionId, int mode) {
        ScreenStack.getInstance();
        // These two keys are the ones handleMenuAction gives to its confirmation menus for the
        // first two leader commands. Both branches skip the leader's own id.
        if (mode == (ScreenStack.toKey(80) + 1)) {
            Value[] entry = resolveSelectedEntry(gameScreen);
            if (entry != null) {
                int memberId = getMemberId(entry);
                if (memberId != getLeaderId()) {
                    Network.getInstance(); Network.send(1023, new ShortValue((short)12), new IntValue(memberId));
                    // The member is dropped locally right after packet 12 is sent. The list on
                    // screen 80 is then redrawn without waiting for a reply.
                    removeMember(memberId);
                    refreshMemberGrid(ScreenStack.getInstance().findScreen(80));
                }
            }
        } else {
            ScreenStack.getInstance();
            if (mode == (ScreenStack.toKey(80) + 2)) {
                Value[] entry = resolveSelectedEntry(gameScreen);
                if (entry != null) {
                    int memberId = getMemberId(entry);
                    if (memberId != getLeaderId()) {
                        Network.getInstance(); Network.send(1023, new ShortValue((short)9));
                        Network.getInstance(); Network.send(1023, new ShortValue((short)34), new IntValue(getMemberId(entry)));
                    }
                }
            }
        }
        // The action id is checked separately from the mode, so both parts can run on one call.
        if (actionId == 80001) {
            handleDialog(gameScreen);
        } else if (actionId == 80002) {
            ScreenStack.getInstance().dismissScreen(80);
        }
    }
    
    public final void handleDialog(GameScreen screen) {
        int id = screen.currentId;
        work.main.GameScreen canvas = work.main.GameScreen.getInstance();
        ScreenStack stack = ScreenStack.getInstance();
        if (id == 80003) {
            ScrollList2 sl = (ScrollList2)screen.getWidget(80003);
            switch (sl.getSelectedIndex()) {
                case 0: {
                    // The flag is flipped first, and the packet follows its new state: 13 when
                    // refusing now, 14 when accepting. onJoinRequest reads this flag to turn
                    // requests away.
                    GameText.refuseGroup = !GameText.refuseGroup;
                    Network.getInstance(); Network.send(1023, GameText.refuseGroup ? new ShortValue((short)13) : new ShortValue((short)14), new IntValue(GameState.player.getOwnerId()));
                    stack.showDialog(GameText.messages[327], GameText.refuseGroup ? GameText.refuseGroupMessages[0] : GameText.refuseGroupMessages[1], 144, 0, (Display.width >> 1) - 40, 1000L);
                    return;
                }
                case 1: {
                    if (isSelfLeader()) {
                        canvas.showConfirm("", GameText.messages[155], (byte)10, (byte)11);
                    }
                    break;
                }
                default:
                    break;
            }
            return;
        }
        if (id == 80007) {
            GameController.showListDialog(-1, -1, 2, 72, 0, ((ScrollList2)screen.getWidget(80008)).getItems(), 67108864, screen);
        }
    }
    
    public final void handleMenuAction(GameScreen gameScreen) {
        // The value is popped before the entry is checked, so it is consumed even when no row is
        // selected.
        int id = GameController.popValue(10);
        Value[] entry = resolveSelectedEntry(gameScreen);
        // s2 is the leader's menu. s3 is the same list without its first two commands, so a
        // non-leader index 0 names the same command as s2[2]. Each branch compares against s2
        // strings, so one chain serves both menus. An index of 8 or more (leader), or 6 or more
        // (others), throws.
        String[] s2 = new String[]{
                GameText.moduleLabels[61], GameText.moduleLabels[62], GameText.moduleLabels[64], 
                GameText.moduleLabels[65], GameText.moduleLabels[22], GameText.moduleLabels[24],
                GameText.moduleLabels[25], GameText.moduleLabels[67]};
        String[] s3 = new String[]{
                GameText.moduleLabels[64], GameText.moduleLabels[65],
                GameText.moduleLabels[22], GameText.moduleLabels[24],
                GameText.moduleLabels[25], GameText.moduleLabels[67]};
        String cmdName = isSelfLeader() ? s2[id] : s3[id];
        if (entry != null) {
            int memberId = getMemberId(entry);
            // Picking one's own entry only shows message 161.
            if (memberId != GameState.player.getId()) {
                String name = ((StringValue)entry[0]).toString();
                if (cmdName.equals(s2[0])) {
                    StringBuffer buffer = UiUtil.appendString((StringBuffer) null, GameText.messages[157]);
                    UiUtil.appendString(buffer, name);
                    UiUtil.appendString(buffer, GameText.messages[286]);
                    ScreenStack stack = ScreenStack.getInstance();
                    String text = buffer.toString();
                    ScreenStack.getInstance();
                    stack.showMenu(text, "", ScreenStack.toKey(80) + 1, -1, false, gameScreen, null);
                } else if (cmdName.equals(s2[1])) {
                    StringBuffer buffer = UiUtil.appendString((StringBuffer) null, GameText.messages[158]);
                    UiUtil.appendString(buffer, name);
                    UiUtil.appendString(buffer, GameText.messages[285]);
                    ScreenStack stack = ScreenStack.getInstance();
                    String text = buffer.toString();
                    ScreenStack.getInstance();
                    stack.showMenu(text, "", ScreenStack.toKey(80) + 2, -1, false, gameScreen, null);
                } else if (cmdName.equals(s2[2])) {
                    Network.getInstance(); Network.send(1303, new ByteValue((byte)1), new IntValue(memberId));
                } else if (cmdName.equals(s2[3])) {
                    GameScreen screenA = ScreenStack.getInstance().pushScreen(21, (byte)3, new GameScreen(0, 0, 0, -1));
                    PetMenuScreen.getInstance().setFriendFromText(name, screenA);
                } else if (cmdName.equals(s2[4])) {
                    if (memberId != GameState.player.getId()) GameController.sendText(memberId, name);
                } else if (cmdName.equals(s2[5])) {
                    Network.getInstance(); Network.send(1056, new ByteValue((byte)1), new IntValue(memberId), new ByteValue((byte)0));
                } else if (s2[6].equals(cmdName)) {
                    Network.getInstance(); Network.send(1056, new ByteValue((byte)1), new IntValue(memberId), new ByteValue((byte)1));
                } else if (cmdName.equals(s2[7])) {
                    // The id and name are kept in cards for screen 19, which is pushed next.
                    cards = new Value[]{new IntValue(memberId), new StringValue(name)};
                    ScreenStack.getInstance().pushScreen(19, (byte)3, new GameScreen(0, 0, 0, -1));
                }
            } else {
                ScreenStack.getInstance().showDialog("", GameText.messages[161], 96, 0, (Display.width >> 1) - 40, 0L);
            }
        }
    }
    
    public final void resetMembers() {
        // The leader id is kicked before the request cache is cleared.
        kickMember(getLeaderId());
        GameState.cache.removeAllElements();
    }
    
    public static void kickMember(int memberId) {
        // Packet 9 is always sent just before the command that carries the member id.
        Network.getInstance(); Network.send(1023, new ShortValue((short)9));
        Network.getInstance(); Network.send(1023, new ShortValue((short)1), new IntValue(memberId));
        ScreenStack.getInstance().dismissScreen(80);
    }
    
    public final void leaveTeam(int memberId) {
        restoreAvatar(memberId, false);
        // When removeMember returns true, both the team and request screens close. Otherwise only
        // the open team screen is redrawn.
        if (removeMember(memberId)) {
            ScreenStack.getInstance().dismissScreen(80);
            ScreenStack.getInstance().dismissScreen(81);
        } else {
            GameScreen gameScreen = ScreenStack.getInstance().findScreen(80);
            if (gameScreen != null) refreshMemberGrid(gameScreen);
        }
    }
    
    public final void writeInviteList(GameScreen screen) {
        // Only mode 0 on slot 0 draws from unitList. Other modes leave the grid unchanged here.
        if (screen.getSlot(0).getValue() != 0) return;
        int count = unitList.size();
        GridView grid = ((GridView)screen.getWidget(82006));
        if (grid != null) {
            // four cells per row
            grid.setTotalWidth((count != 0 ? count : 1) << 2);
            for (int i = 0; i < count; i++) {
                Value[] entry = (Value[])unitList.elementAt(i);
                LabelItem label0 = new LabelItem("", GameText.colorPalette[0], 0);
                label0.setText(((StringValue)entry[1]).toString());
                grid.setCell(label0, (i << 2) + 1);
                LabelItem label1 = new LabelItem("", GameText.colorPalette[0], 0);
                // The byte is offset by 3 into factionNames, so a value of -3 maps to index 0.
                label1.setText(GameText.factionNames[((ByteValue)entry[4]).value + 3]);
                grid.setCell(label1, (i << 2) + 2);
                LabelItem label2 = new LabelItem("",GameText.colorPalette[0], 0);
                label2.setText(((ShortValue)entry[2]).toString());
                grid.setCell(label2, (i << 2) + 3);
            }
            // The content height stops 20 pixels short of the grid's bottom edge.
            screen.contentHeight = (grid.posY + grid.height - 20);
        }
    }
    
    public final void addInvite(Network packet) {
        Value[] entry = UiUtil.sliceRecords(6, 1, packet);
        // Each packet appends a new entry; an id already in the list is added again. The invite
        // screen is redrawn only if it is open.
        unitList.addElement(entry);
        GameScreen gameScreen = ScreenStack.getInstance().findScreen(82);
        if (gameScreen != null) writeInviteList(gameScreen);
    }
    
    public final void onTeamEvent(GameScreen gameScreen, int mode) {
        if (mode == 82004) {
            handleInviteAction(gameScreen);
        } else if (mode == 82005) {
            int id = gameScreen.currentId;
            switch (id) {
                case 82007:
                    // A locked list is hidden and focus goes back to the grid, instead of closing
                    // the screen.
                    if (gameScreen.getWidget(82007).isLocked()) {
                        gameScreen.hideWidget(82007);
                        gameScreen.setCurrentId(82006);
                        return;
                    }
                    break;
                default:
                    ScreenStack.getInstance().dismissScreen(82);
                    break;
            }
        }
    }
    
    public final void handleInviteAction(GameScreen screen) {
        // Mode 0 draws from unitList and every other mode from MenuScreen's listItems. Nothing
        // happens while the matching list is empty.
        if (screen.getSlot(0).getValue() == 0 && (unitList == null || unitList.size() == 0)) return;
        if (screen.getSlot(0).getValue() != 0 && (MenuScreen.getInstance().listItems == null || MenuScreen.getInstance().listItems.size() == 0)) return;
        int id = screen.currentId;
        Widget listWidget = screen.getWidget(82007);
        Widget gridWidget = screen.getWidget(82006);
        switch (id) {
            case 82006:
                switch (screen.getSlot(0).intValue()) {
                    case 0:
                    case 1: {
                        String[] items = ((ScrollList2)listWidget).getItems();
                        GameController.getInstance();
                        GameController.showListDialog(-1, -1, 1, 72, 0, items, 67108864, screen);
                        return;
                    }
                    case 2: {
                        // In modes 2 and 3 the name is at entry[2]; in modes 4 and 5 it is at
                        // entry[1]. The trailing byte 1 to 4 tells the confirmation which of the
                        // four it is.
                        Value[] entry = (Value[])MenuScreen.getInstance().listItems.elementAt(((GridView)gridWidget).getCursor() / 4);
                        MenuScreen.getInstance();
                        MenuScreen.confirmAction(screen, ((StringValue)entry[2]).toString(), GameText.messages[311], GameText.messages[312], (byte)1);
                        return;
                    }
                    case 3: {
                        Value[] entry = (Value[])MenuScreen.getInstance().listItems.elementAt(((GridView)gridWidget).getCursor() / 4);
                        MenuScreen.getInstance();
                        MenuScreen.confirmAction(screen, ((StringValue)entry[2]).toString(), GameText.messages[311], GameText.messages[313], (byte)2);
                        return;
                    }
                    case 4: {
                        Value[] entry = (Value[])MenuScreen.getInstance().listItems.elementAt(((GridView)gridWidget).getCursor() / 4);
                        MenuScreen.getInstance();
                        MenuScreen.confirmAction(screen, ((StringValue)entry[1]).toString(), GameText.actionLabels[25], GameText.messages[312], (byte)3);
                        return;
                    }
                    case 5: {
                        Value[] entry = (Value[])MenuScreen.getInstance().listItems.elementAt(((GridView)gridWidget).getCursor() / 4);
                        MenuScreen.getInstance();
                        MenuScreen.confirmAction(screen, ((StringValue)entry[1]).toString(), GameText.actionLabels[25], GameText.messages[313], (byte)4);
                        return;
                    }
                    case 6: {
                        // This case reads listItems through the menuScreen field, not
                        // MenuScreen.getInstance().
                        Value[] entry = (Value[])menuScreen.listItems.elementAt(((GridView)gridWidget).getCursor() / 4);
                        // Slot 4 keeps the chosen id for when the reply from key toKey(82)+5
                        // arrives.
                        screen.getSlot(4).setValue(entry[0].getValue());
                        ScreenStack stack = ScreenStack.getInstance();
                        String text = new StringBuffer().append("*0\u4f60\u786e\u5b9a\u5411*2")
                                .append(entry[2].toString())
                                .append("*0\u53d1\u9001\u7ea6\u6218\u9080\u8bf7\u5417?").toString();
                        ScreenStack.getInstance();
                        GameScreen dialog = stack.showMenu(text,
                                "\u8bf7\u8f93\u5165\u8d4c\u91d1\u6570\u989d(\u5355\u4f4d:\u4e07)",
                                ScreenStack.toKey(82) + 5, -1, true, screen, null);
                        ((TextField2)dialog.getWidget(1003)).setMaxLength(9);
                        ((TextField2)dialog.getWidget(1003)).setText("1");
                        return;
                    }
                    default:
                        return;
                }
            default:
                break;
        }
    }
    
    public final void onJoinRequest(Network packet) {
        // The id is read before the record is sliced from the same packet. It is also used for the
        // refusal packet 10.
        int id = packet.readInt(1);
        if (!GameText.refuseGroup) {
            boolean flag = true;
            Value[] entry = UiUtil.sliceRecords(6, 1, packet);
            // Requests are deduplicated on element 0 and capped at 6 cached entries. Any extra
            // request is dropped without notice.
            if (containsEntry(GameState.cache, entry, 0)) flag = false;
            if (flag && GameState.cache.size() < 6) {
                GameState.cache.addElement(entry);
                refreshRequestList(ScreenStack.getInstance().findScreen(81));
            }
        } else {
            Network.getInstance(); Network.send(1023, new ShortValue((short)10), new IntValue(id));
        }
    }
    
    private static boolean containsEntry(Vector vector, Value[] entry, int field) {
        boolean found = false;
        for (int i = 0; i < vector.size(); i++) {
            Value[] item = (Value[])vector.elementAt(i);
            // Only element 0 values are compared. The other elements, and the field argument, play
            // no part.
            if (item[0].getValue() == entry[0].getValue()) {
                found = true;
                break;
            }
        }
        return found;
    }
    
    /**
     * Vector.removeElement compares arrays by identity. The entry must therefore be the same array
     * stored in the cache; a copy with a matching id passes the check but is not removed.
     */
    private void removeEntry(Value[] entry) {
        if (containsEntry(GameState.cache, entry, 0)) {
            GameState.cache.removeElement(entry);
            GameScreen gameScreen = ScreenStack.getInstance().findScreen(81);
            if (gameScreen != null) {
                GridView grid = (GridView)gameScreen.getWidget(81013);
                // The cursor is reset because the rows shift after a removal.
                if (grid != null) grid.resetCursor();
            }
        }
    }
    
    public final void handleTeamAction(GameScreen screen) {
        GameController.getInstance();
        int id = GameController.popValue(10);
        int cursor = ((GridView)screen.getWidget(82006)).getCursor();
        int memberId = 0;
        String name = null;
        // Mode 0 takes id and name from unitList (name at entry[1]), and mode 1 from listItems
        // (name at entry[2]). Any other mode leaves the id at 0 and the name null.
        if (screen.getSlot(0).intValue() == 0) {
            Value[] entry = (Value[])unitList.elementAt(cursor / 4);
            memberId = ((IntValue)entry[0]).value;
            name = ((StringValue)entry[1]).getText();
        } else if (screen.getSlot(0).intValue() == 1) {
            Value[] entry = (Value[])MenuScreen.getInstance().listItems.elementAt(cursor / 4);
            memberId = ((IntValue)entry[0]).value;
            name = ((StringValue)entry[2]).getText();
        }
        switch (id) {
            case 0:
                if (screen.getSlot(0).intValue() == 0) {
                    sendAddMember(new IntValue(memberId));
                    return;
                }
                if (screen.getSlot(0).intValue() == 1) {
                    Network.getInstance(); Network.send(1107, new ShortValue((short)27), new IntValue(memberId));
                    return;
                }
                break;
            case 1:
                if (screen.getSlot(0).getValue() != 6) {
                    // This variant sends id 0 with the name, unlike the id-based 1303 packet in
                    // handleMenuAction.
                    Network.getInstance(); Network.send(1303, new ByteValue((byte)1), new IntValue(0), new StringValue(name));
                    return;
                }
                break;
            case 2:
                if (screen.getSlot(0).getValue() != 6) {
                    GameScreen screenA = ScreenStack.getInstance().pushScreen(21, (byte)3, new GameScreen(0, 0, 0, -1));
                    PetMenuScreen.getInstance().setFriendFromText(name, screenA);
                    return;
                }
                break;
            case 3:
                // In mode 1 the text goes out with id 0, so only the name identifies the target.
                if (screen.getSlot(0).getValue() == 1) memberId = 0;
                GameController.sendText(memberId, name);
                return;
            case 4:
                MenuScreen.getInstance().showResultScreen(memberId, (byte)1);
                break;
            default:
                break;
        }
    }
    
    private static void sendAddMember(IntValue k1) {
        Network.getInstance(); Network.send(1023, new ShortValue((short)6), k1);
    }
    
    public final void sendHeartbeat() {
        // The packet is sent at most once per 30 seconds. Because lastHeartbeat starts at 0, the
        // first call always sends.
        if (System.currentTimeMillis() - lastHeartbeat >= 30000L) {
            lastHeartbeat = System.currentTimeMillis();
            Network.getInstance(); Network.send(1023, new ShortValue((short)52), new IntValue(GameState.player.getOwnerId()));
        }
    }
    
    public final void refreshCandidates() {
        // The first call selects at once. Later calls select again only after 70 seconds have
        // passed.
        if (firstRun) {
            firstRun = false;
            selectCandidates();
            lastRefreshTime = System.currentTimeMillis();
        } else {
            if (System.currentTimeMillis() - lastRefreshTime >= 70000L) {
                lastRefreshTime = System.currentTimeMillis();
                selectCandidates();
            }
        }
    }
    
    private void selectCandidates() {
        int maxCount = 7;
        Vector monsters = GameState.monsters;
        // Up to 7 candidates are allowed minus the current history. For example, a history of 3
        // leaves 4. A history of 7 or more makes the batch zero or less, so the loop never runs.
        int remaining = maxCount - GameState.history.size();
        int size = monsters.size();
        if (size > 0) {
            Vector shuffled = new Vector(size);
            // The work happens on a copy, because each drawn entry is removed from it.
            for (int i = 0; i < monsters.size(); i++) shuffled.addElement(monsters.elementAt(i));
            int batch = size > remaining ? remaining : size;
            int selected = 0;
            int attempts = 0;
            // pick random entries until the batch is full or the candidates run out
            while ((selected < batch) && (attempts < size)) {
                // size-- passes the current count and then lowers it to match the removal at the
                // end of the loop body.
                int idx = UiUtil.randomInt(size--);
                Piece mob = (Piece)shuffled.elementAt(idx);
                int mobId = mob.getOwnerId();
                if ((mob != null) && (findMember(mobId) == null) && !isTeamActor(mob)) {
                    // A flag byte of 1 plus attribute 6 within 5 of averageLevel() sends packet
                    // 41. For example, an average of 30 accepts 25 to 35. Any other accepted
                    // candidate goes through tryJoin.
                    if ((mob.getAttrByte(27) == 1) && (Math.abs(mob.getAttrShort(6) - getAverageLevel()) <= 5)) {
                        Network.getInstance(); Network.send(1023, new ShortValue((short)41), new IntValue(mobId));
                    } else {
                        tryJoin(new IntValue(mobId));
                    }
                    selected++;
                } else {
                    attempts++;
                }
                shuffled.removeElementAt(idx);
            }
        }
    }
    
    public final void tryJoin(IntValue k1) {
        if (isInTeam()) {
            // With a leader present, a join is requested only while history holds fewer than 5
            // entries. Otherwise a dialog is shown.
            boolean inTeam = GameState.history.size() < 5;
            if (inTeam){
                Network.getInstance(); Network.send(1023, new ShortValue((short)2), k1);
            } else {
                ScreenStack.getInstance().showDialog(GameText.messages[419], "您的队伍已满，请到队伍中操作后再试！", 144, 0, (Display.width >> 1) - 40, 1000L);
            }
        } else {
            sendAddMember(k1);
        }
    }
    
    public static void refreshRequestList(GameScreen gameScreen) {
        if (gameScreen != null) {
            GridView grid = (GridView)gameScreen.getWidget(81013);
            Vector entries = GameState.cache;
            if (grid != null) {
                int count = entries.size();
                grid.setTotalWidth((count != 0 ? count : 1) << 2);
                for (int i = 0; i < count; i++) {
                    Value[] entry = (Value[])entries.elementAt(i);
                    LabelItem label0 = new LabelItem("", GameText.colorPalette[0], 0);
                    // Column 0 shows a 1-based row number, so row 0 shows "1".
                    label0.setText(new StringBuffer().append(i + 1).append("").toString());
                    grid.setCell(label0, i << 2);
                    LabelItem label1 = new LabelItem("", GameText.colorPalette[0], 0);
                    label1.setText(((StringValue)entry[1]).toString());
                    grid.setCell(label1, (i << 2) + 1);
                    LabelItem label2 = new LabelItem("", GameText.colorPalette[0], 0);
                    label2.setText(GameText.factionNames[((ByteValue)entry[4]).value + 3]);
                    grid.setCell(label2, (i << 2) + 2);
                    LabelItem label3 = new LabelItem("", GameText.colorPalette[0], 0);
                    label3.setText(((ShortValue)entry[2]).toString());
                    grid.setCell(label3, (i << 2) + 3);
                }
            }
            gameScreen.contentHeight = (grid.posY + grid.height - 20);
        }
    }
    
    public final void onRequestEvent(GameScreen gameScreen, int mode) {
        if (mode == 81011) {
            handleRequestAction(gameScreen);
            return;
        }
        if (mode == 81012) {
            if (gameScreen.getWidget(81014).isLocked()) {
                gameScreen.hideWidget(81014);
                gameScreen.setCurrentId(81013);
                return;
            }
            ScreenStack.getInstance().dismissScreen(81);
        }
    }
    
    public final void handleRequestAction(GameScreen screen) {
        int id = screen.currentId;
        screen.getWidget(81013);
        switch (id) {
            case 81013:
                // The option list opens only when at least one cached request exists.
                if (GameState.cache.size() >= 1) {
                    GameController.showListDialog(-1, -1, 1, 72, 0, ((ScrollList2)screen.getWidget(81014)).getItems(), 67108864, screen);
                }
                break;
            case 81014:
                return;
            case 81018: {
                switch (((ScrollList2)screen.getWidget(81018)).getSelectedIndex()) {
                    case 0:
                        ignoreAllRequests();
                        break;
                    default:
                        break;
                }
                return;
            }
            default:
                break;
        }
    }

    public Vector pendingList;
    public Vector itemList = abortList;
    public Vector candidates;
    public int targetId;
    public Monster[] companions;
    public Vector logs;
    public Vector invitations;
    public Vector applicants;
    public Vector groups;
    public Vector tasks;
    public GameController menu;
    public Vector pages;
    int scrollOffset;
    public short[] columnValues;

    public final void handleRequestMenu(GameScreen screen) {
        int option = GameController.popValue(10);
        // The request grid holds four cells per request, so cursor 9 selects request 2.
        int index = ((GridView) screen.getWidget(81013)).getCursor() / 4;
        Value[] request = null;
        // A cursor past the end of the cache leaves request null. No option runs, but focus still
        // returns to the grid below.
        if (index < GameState.cache.size()) {
            request = (Value[]) GameState.cache.elementAt(index);
        }
        if (request != null) {
            IntValue requesterId = (IntValue) request[0];
            String requesterName = ((LabelValue) request[1]).toString();
            switch (option) {
                case 0:
                    {
                        if (request != null) {
                            Network.getInstance();
                            Network.send(1023, new ShortValue((short) 7), request[0]);
                            Widget popup;
                            if (screen != null && (popup = screen.getWidget(81014)) != null && popup.isLocked()) {
                                screen.hideWidget(81014);
                                screen.setCurrentId(81013);
                            }
                            removeEntry(request);
                            refreshRequestList(screen);
                        }
                        break;
                    }
                case 1:
                    {
                        if (request != null && !request.equals("")) {
                            Network.getInstance();
                            Network.send(1023, new ShortValue((short) 8), request[0]);
                            if (screen.getWidget(81014).isLocked()) {
                                screen.hideWidget(81014);
                                screen.setCurrentId(81013);
                            }
                            removeEntry(request);
                            refreshRequestList(screen);
                        }
                        break;
                    }
                case 2:
                    {
                        Network.getInstance();
                        Network.send(1303, new ByteValue((byte) 1), requesterId);
                        break;
                    }
                case 3:
                    {
                        GameScreen infoScreen = ScreenStack.getInstance().pushScreen(21, (byte) 3, new GameScreen(0, 0, 0, -1));
                        PetMenuScreen.getInstance().setFriendFromText(requesterName, infoScreen);
                        break;
                    }
                case 4:
                    {
                        GameController.sendText(requesterId.value, requesterName);
                        break;
                    }
                case 5:
                    ignoreAllRequests();
                    break;
                default:
                    break;
            }
        }
        // Focus always returns to the request grid, whichever option ran.
        screen.setCurrentId(81013);
    }

    /**
     * Code 9 carries no requester id. The whole local cache is dropped and screen 81 closed.
     */
    private static void ignoreAllRequests() {
        Network.getInstance();
        Network.send(1023, new ShortValue((short) 9));
        GameState.cache.removeAllElements();
        ScreenStack.getInstance().dismissScreen(81);
    }

    public static void refreshMemberGrid(GameScreen screen) {
        if (screen == null) {
            return;
        }
        GridView grid = (GridView) screen.getWidget(80007);
        Vector members = GameState.history;
        if (grid != null) {
            int size = members.size();
            // one row of four cells per member, at least one row
            grid.setTotalWidth((size == 0 ? 1 : size) << 2);
            // Computed after setTotalWidth, from the grid's offset and height.
            screen.contentHeight = grid.posY + grid.height;
            for (int i = 0; i < size; i++) {
                Value[] member = (Value[]) members.elementAt(i);
                LabelItem numberLabel;
                (numberLabel = new LabelItem(i + "", GameText.colorPalette[0], 0)).setText((i + 1) + "");
                grid.setCell(numberLabel, i << 2);
                LabelItem nameLabel;
                (nameLabel = new LabelItem("", GameText.colorPalette[0], 0)).setText(((LabelValue) member[0]).getText());
                grid.setCell(nameLabel, (i << 2) + 1);
                LabelItem factionLabel;
                ShortValue faction;
                (factionLabel = new LabelItem("", GameText.colorPalette[0], 0)).setText(GameText.factionNames[(short) (faction = (ShortValue) member[4]).value + 3]);
                grid.setCell(factionLabel, (i << 2) + 2);
                LabelItem levelLabel;
                (levelLabel = new LabelItem("", GameText.colorPalette[0], 0)).setText(((ShortValue) member[5]).toString());
                grid.setCell(levelLabel, (i << 2) + 3);
            }
        }
    }

    public final void disbandTeam() {
        int size = GameState.history.size();
        for (int i = 0; i < size; i++) {
            Value[] member;
            Piece actor;
            // A member with no actor is handled only when it is the player, whose actor is
            // substituted below. Other absent members get no avatar placement.
            if ((actor = GameState.findMonster((member = (Value[]) GameState.history.elementAt(i))[1].intValue())) != null || member[1].intValue() == GameState.player.getOwnerId()) {
                if (member[1].intValue() == GameState.player.getId()) {
                    actor = GameState.player;
                }
                Tower avatar;
                if ((avatar = prepareAvatar(member[1].intValue(), false)) != null) {
                    avatar.place((int) actor.sizeX, (int) actor.sizeY, actor.facing);
                }
            }
        }
        // Runs after the loop because clearing empties history, which the loop reads.
        clearTeam();
        GameScreen memberScreen;
        if ((memberScreen = ScreenStack.getInstance().findScreen(80)) != null) {
            ScreenStack.getInstance().dismissScreen(80);
        }
        GameScreen requestScreen;
        if ((requestScreen = ScreenStack.getInstance().findScreen(81)) != null) {
            ScreenStack.getInstance().dismissScreen(81);
        }
    }

    /**
     * Stops following, resets heading to -1, and empties both team data and the request cache.
     */
    private void clearTeam() {
        if (Boss.paused) {
            Boss.paused = false;
            GameState.player.pendingFacing = -1;
        }
        clearTeamData();
        GameState.cache.removeAllElements();
    }

    /**
     * Leaves Boss.paused and the request cache untouched.
     */
    private static void clearTeamData() {
        GameState.lastSelectedArray = null;
        GameState.history.removeAllElements();
        GameText.teamListOpen = false;
    }

    public static Tower prepareAvatar(int id, boolean highlighted) {
        Tower avatar;
        if ((avatar = GameState.findTower(id)) != null) {
            avatar.setHighlighted(highlighted);
        }
        return avatar;
    }

    private void restoreAvatar(int id, boolean flag) {
        Piece actor;
        // && binds tighter than ||, so this means: (actor found and is a member) or (id is the
        // player while in a team).
        if ((actor = GameState.findMonster(id)) != null && isMember(actor) || id == GameState.player.getOwnerId() && isInTeam()) {
            if (id == GameState.player.getId()) {
                actor = GameState.player;
            }
            Tower avatar;
            if ((avatar = prepareAvatar(id, false)) != null) {
                avatar.place((int) actor.sizeX, (int) actor.sizeY, actor.facing);
            }
        }
    }

    /**
     * The leader counts as in the team even without an entry of their own in history.
     */
    public static boolean isInTeam() {
        boolean inTeam = false;
        if (isSelfLeader()) {
            return true;
        }
        for (int i = 0; i < GameState.history.size(); i++) {
            Value[] member = (Value[]) GameState.history.elementAt(i);
            getInstance();
            if (getMemberId(member) == GameState.player.getId()) {
                inTeam = true;
                break;
            }
        }
        return inTeam;
    }

    public static boolean isMember(Piece actor) {
        boolean member = false;
        for (int i = 0; i < GameState.history.size(); i++) {
            Value[] entry = (Value[]) GameState.history.elementAt(i);
            getInstance();
            if (getMemberId(entry) == actor.getId()) {
                member = true;
                break;
            }
        }
        return member;
    }

    public static boolean isSelfLeader() {
        boolean leader = false;
        // The null check keeps getLeaderId from throwing when there is no team.
        if (GameState.lastSelectedArray != null) {
            getInstance();
            if (getLeaderId() == GameState.player.getId()) {
                leader = true;
            }
        }
        return leader;
    }

    public static boolean isFollowing() {
        if (isInTeam() && !isSelfLeader() && Boss.paused) {
            return true;
        }
        return false;
    }

    /**
     * Actors of kind 1 are judged from local team state. Others are judged by bit 0x40 of
     * attribute 2.
     */
    public static boolean isLeaderActor(Piece actor) {
        boolean leader = false;
        if (actor.layerIndex == 1) {
            return isSelfLeader();
        }
        if ((actor.getAttribute(2) & 0x40) != 0) {
            leader = true;
        }
        return leader;
    }

    /**
     * Same split as isLeaderActor, using bit 0x200000 of attribute 2.
     */
    private static boolean isTeamActor(Piece actor) {
        if (actor.layerIndex == 1) {
            return isInTeam();
        }
        if ((actor.getAttribute(2) & 0x200000) != 0) {
            return true;
        }
        return false;
    }

    public static boolean hasLeadership() {
        boolean leader = false;
        if (isSelfLeader()) {
            leader = true;
        }
        return leader;
    }

    /**
     * A leader may leave only when history holds at most one entry. Non-leaders always may.
     */
    public static boolean canLeave() {
        if (isSelfLeader()) {
            int others = 0;
            if (GameState.history.size() > 1) {
                others = 1;
            }
            if (others != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Empty history returns 0 instead of dividing by zero. Integer division truncates, so levels
     * 10 and 11 average to 10.
     */
    public static int getAverageLevel() {
        int sum = 0;
        int size;
        if ((size = GameState.history.size()) == 0) {
            return 0;
        }
        for (int i = 0; i < size; i++) {
            sum += ((Value[]) GameState.history.elementAt(i))[5].intValue();
        }
        return sum / size;
    }

    public static void fillText(ScrollList2 list, String[] lines) {
        if (lines != null) {
            list.clearItems();
            list.setItems(lines);
            // Adds 8 to the text height. Null lines keep the previous content.
            list.setSize(0, list.totalHeight() + 8);
        }
    }

    public final void sendRequest() {
        Network.getInstance();
        Network.send(1023, new ShortValue((short) 3), new IntValue(GameText.pendingCount));
    }

    public static void sendTimedEvent() {
        Network.getInstance();
        Network.send(1023, new ShortValue((short) 4), new IntValue(GameText.pendingCount));
        // Stores the send time under the pending count, replacing any earlier time for the same
        // count.
        Integer key = new Integer(GameText.pendingCount);
        GameState.properties.put(key, new Long(System.currentTimeMillis()));
    }

    public final void onLeaderChanged(Network packet) {
        if (!isInTeam()) {
            return;
        }
        int leaderId = packet.readInt(1);
        Value[] leader = findMember(leaderId);
        // Read before teamLeader is overwritten, so this is still the previous leader's id.
        int oldLeaderId = getLeaderId();
        GameState.lastSelectedArray = leader;
        ScreenStack.getInstance().dismissScreen(80);
        // When the player hands leadership to someone else, code 17 is sent with the new leader
        // id. When the player becomes leader, following stops and the heading resets to -1.
        if (leaderId != GameState.player.getId()) {
            if (oldLeaderId == GameState.player.getId()) {
                Network.getInstance();
                Network.send(1023, new ShortValue((short) 17), new IntValue(getLeaderId()));
            }
        } else {
            Boss.paused = false;
            GameState.player.pendingFacing = -1;
        }
        // the leader is always kept first in the member list
        Vector members;
        (members = GameState.history).removeElement(leader);
        members.insertElementAt(leader, 0);
    }

    /**
     * Returns true only when the id is the player's. In that case the whole team is cleared
     * instead of one entry. An unknown id changes nothing and returns false.
     */
    private boolean removeMember(int id) {
        int found = -1;
        int size = GameState.history.size();
        for (int i = 0; i < size; i++) {
            Value[] member;
            if (getMemberId(member = (Value[]) GameState.history.elementAt(i)) == id) {
                found = i;
                break;
            }
        }
        if (found != -1) {
            if (id == GameState.player.getId()) {
                clearTeam();
                return true;
            }
            GameState.history.removeElementAt(found);
            GameScreen memberScreen;
            GridView grid;
            if ((memberScreen = ScreenStack.getInstance().findScreen(80)) != null && (grid = (GridView) memberScreen.getWidget(80007)) != null) {
                grid.resetCursor();
            }
        }
        return false;
    }

    /**
     * Returns the first match, or null when the id is absent.
     */
    public final Value[] findMember(int id) {
        Value[] found = null;
        for (int i = 0; i < GameState.history.size(); i++) {
            Value[] member;
            if (getMemberId(member = (Value[]) GameState.history.elementAt(i)) == id) {
                found = member;
                break;
            }
        }
        return found;
    }

    /**
     * Draws only when the team has at least one member besides the player. The player's own entry
     * is never drawn.
     */
    public final void paintMembers(Graphics graphics) {
        if (isInTeam() && GameState.history.size() > 1) {
            int size = GameState.history.size();
            Font font = GameText.defaultFont;
            int barX = 2 + UiUtil.digitSprites.computeWidth() * 3;
            int leaderBarY = 25 + font.getHeight() - 4;
            // Half the digit font height, capped at 3. A height of 10 gives 3, a height of 4 gives
            // 2.
            int barHeight = UiUtil.digitSprites.getHeight() / 2 > 3 ? 3 : UiUtil.digitSprites.getHeight() / 2;
            int listY;
            // The list starts below the leader's two bars. With font height 16 and barHeight 3:
            // leaderBarY 37, listY 43, listBarY 55, rowHeight 18.
            int listBarY = (listY = leaderBarY + (barHeight << 1)) + font.getHeight() - 4;
            int rowHeight = font.getHeight() + (barHeight << 1) - 4;
            int leaderId = getLeaderId();
            // Counts only non-leader rows, so the leader and the skipped player leave no gaps in
            // the list.
            int row = 0;
            for (int i = 0; i < size; i++) {
                Value[] member;
                int memberId;
                if ((memberId = getMemberId(member = (Value[]) GameState.history.elementAt(i))) != GameState.player.getId()) {
                    String name = ((LabelValue) member[0]).getText();
                    // Values are read unsigned and clamped to the maximum, so a bar never draws
                    // past full.
                    int hp = UiUtil.unsignedShort(member[3].intValue());
                    int maxHp = UiUtil.unsignedShort(member[2].intValue());
                    if (hp > maxHp) {
                        hp = maxHp;
                    }
                    short memberLevel = ((ShortValue) member[5]).value;
                    int mp = UiUtil.unsignedShort(member[6].intValue());
                    int maxMp = UiUtil.unsignedShort(member[7].intValue());
                    if (mp > maxMp) {
                        mp = maxMp;
                    }
                    if (memberId == leaderId) {
                        graphics.setColor(GameText.colorPalette[0]);
                        graphics.drawString(UiUtil.abbreviate(name, 3), 2, 25, 20);
                        NumberLabel levelIcon;
                        (levelIcon = new NumberLabel(30, 8, 2, 0, 0)).setValue(memberLevel);
                        levelIcon.setPosition(2, leaderBarY);
                        levelIcon.paint(graphics);
                        UiUtil.drawProgressBar(graphics, barX, leaderBarY, 25, barHeight, hp, maxHp, GameText.colorPalette[2], 4079166, true);
                        UiUtil.drawProgressBar(graphics, barX, leaderBarY + barHeight, 25, barHeight, mp, maxMp, GameText.colorPalette[8], 4079166, true);
                        // leader marker
                        graphics.setColor(GameText.colorPalette[2]);
                        // A square marker two pixels right of the 25-pixel bars.
                        graphics.fillRect(barX + 25 + 2, leaderBarY, barHeight << 1, (barHeight << 1) + 1);
                    } else {
                        graphics.setColor(GameText.colorPalette[0]);
                        graphics.drawString(UiUtil.abbreviate(name, 3), 2, listY + rowHeight * row, 20);
                        NumberLabel levelIcon;
                        (levelIcon = new NumberLabel(30, 8, 2, 0, 0)).setValue(memberLevel);
                        levelIcon.setPosition(2, listBarY + rowHeight * row);
                        levelIcon.paint(graphics);
                        UiUtil.drawProgressBar(graphics, barX, listBarY + rowHeight * row, 25, barHeight, hp, maxHp, GameText.colorPalette[2], 4079166, true);
                        UiUtil.drawProgressBar(graphics, barX, listBarY + rowHeight * row + barHeight, 25, barHeight, mp, maxMp, GameText.colorPalette[8], 4079166, true);
                        row++;
                    }
                }
            }
        }
    }

    public final void onMemberMoved(int memberId, int direction, int tileX, int tileY, IntValue[] followers) {
        if (isInTeam() && (memberId == GameState.player.getId() || memberId == getLeaderId())) {
            // Only a non-leader with option 609 set reacts to these moves.
            if (!isSelfLeader() && menu.isOptionSet(609)) {
                Boss player = GameState.player;
                int leaderId = getLeaderId();
                // The player's own move puts the player on the tile and sets the leader actor's
                // tile to the same place.
                if (memberId != leaderId) {
                    if (memberId == player.getId()) {
                        player.chooseDirection((byte) tileX, (byte) tileY, direction, player.facing, 0);
                        Piece leader;
                        (leader = GameState.findMonster(getLeaderId())).lastMoveX = (byte) tileX;
                        leader.lastMoveY = (byte) tileY;
                    }
                    return;
                }
                int size = GameState.history.size();
                Piece previous = null;
                // each member walks to the tile of the one before it
                for (int i = 0; i < size; i++) {
                    Value[] member;
                    int id;
                    Piece actor;
                    if ((actor = GameState.findMonster(id = getMemberId(member = (Value[]) GameState.history.elementAt(i)))) != null) {
                        if (id == leaderId) {
                            actor.lastMoveX = (byte) tileX;
                            actor.lastMoveY = (byte) tileY;
                        } else {
                            // Relies on the leader being first in history, as onLeaderChanged
                            // keeps it, so previous is set before any non-leader reaches this
                            // line.
                            actor.moveTo(previous.lastMoveX, previous.lastMoveY, direction, actor.facing, 1);
                        }
                        actor.pendingFacing = (byte) direction;
                        previous = actor;
                    }
                }
                // The player ends the chain on the last member's tile. If no member actor was
                // found, the player takes the leader's tile directly.
                if (previous != null) {
                    player.chooseDirection(previous.lastMoveX, previous.lastMoveY, direction, player.facing, 1);
                } else {
                    player.sizeX = (byte) tileX;
                    player.sizeY = (byte) tileY;
                }
                player.pendingFacing = (byte) direction;
            }
        } else {
            // A team member moving outside the follow chain is snapped to its tile with mode 2.
            // The camera returns to the player and code 54 reports the member id.
            if (GameState.findMonster(memberId) != null && isMember(GameState.findMonster(memberId))) {
                Piece actor = GameState.findMonster(memberId);
                Piece sprite = actor;
                actor.moveTo(tileX, tileY, direction, direction, 2);
                sprite.setTile(tileX, tileY);
                TileMap.getInstance().centerOn(GameState.player);
                Network.getInstance();
                Network.send(1023, new ShortValue((short) 54), new IntValue(memberId));
                return;
            }
            Piece sprite;
            if ((sprite = GameState.findMonster(memberId)) != null) {
                sprite.targetX = (byte) tileX;
                sprite.targetY = (byte) tileY;
                Piece previous = sprite;
                sprite.walkTo((byte) tileX, (byte) tileY, (byte) direction);
                // Each follower walks to the previous target. Null ids and unknown actors are
                // skipped without breaking the chain.
                for (int i = 0; i < followers.length; i++) {
                    IntValue followerId;
                    Piece follower;
                    if (followers[i] != null && (follower = GameState.findMonster((followerId = followers[i]).value)) != null) {
                        follower.followTo(previous.targetX, previous.targetY, direction, follower.facing, 0);
                        previous = follower;
                        follower.walkTo(follower.targetX, follower.targetY, (byte) direction);
                    }
                }
            }
        }
    }

    /**
     * The avatar is restored before the team data is cleared, because restoreAvatar checks
     * membership against history and isInTeam.
     */
    public final void onMemberLeft(int memberId) {
        restoreAvatar(memberId, false);
        if (memberId == GameState.player.getId()) {
            if (Boss.paused) {
                Network.getInstance();
                // Code 18 goes out with the leader id before clearTeamData, since getLeaderId
                // throws once teamLeader is null.
                Network.send(1023, new ShortValue((short) 18), new IntValue(getLeaderId()));
                Boss.paused = false;
                GameState.player.pendingFacing = -1;
            }
            // Unlike clearTeam, this keeps the request cache and leaves following to the step
            // above.
            clearTeamData();
            ScreenStack.getInstance().dismissScreen(80);
            return;
        }
        removeMember(memberId);
        refreshMemberGrid(ScreenStack.getInstance().findScreen(80));
    }

    /**
     * Throws IllegalStateException when there is no leader record. Callers test teamLeader or
     * isSelfLeader first.
     */
    public static int getLeaderId() {
        if (GameState.lastSelectedArray == null) {
            throw new IllegalStateException("\u65e0\u961f\u957f\u4fe1\u606f.");
        }
        // Slot 1 holds the id, the same slot getMemberId reads.
        return GameState.lastSelectedArray[1].intValue();
    }

    public static int getMemberId(Value[] member) {
        IntValue id;
        return (id = (IntValue) member[1]).value;
    }

    /**
     * Moves the leader's actor to the end of actors. Throws when there is no leader record.
     */
    public final void bringLeaderToFront() {
        Vector actors = GameState.monsters;
        int leaderId;
        Piece leader;
        if ((leader = GameState.findMonster(leaderId = getLeaderId())) != null) {
            actors.removeElement(leader);
            actors.addElement(leader);
        }
    }

    public final void handleTaskCommand(GameScreen screen) {
        ScrollList2 commandList = (ScrollList2) screen.getWidget(62009);
        GridView grid = (GridView) screen.getWidget(62008);
        // Two cells per task, so cursor 5 selects task 2. The pet list on screen 47 uses the same
        // pairing.
        Value[] task = (Value[]) tasks.elementAt(grid.getCursor() >> 1);
        Vector avatars = GameState.monsterList;
        GameScreen npcScreen = ScreenStack.getInstance().findScreen(47);
        // The pet school opens 62 over the pet list 47 (its pet under the cursor); the NPC's 差事
        // opens it with no list, for the NPC talked to.
        Unit npc = npcScreen == null ? GameState.findTower(work.main.GameScreen.contextId) : (Unit) avatars.elementAt(((GridView) npcScreen.getWidget(47003)).getCursor() >> 1);
        if (commandList.getSelectedItem().equals(GameText.actionLabels[26])) {
            ByteValue done;
            ByteValue required;
            // Commands are refused once done reaches required.
            if ((done = (ByteValue) task[2]).value >= (required = (ByteValue) task[3]).value) {
                ScreenStack.getInstance().showDialog("", GameText.messages[496], 112, 0, (Display.screenHeight >> 1) - 40, 2000L);
                return;
            }
            Network.getInstance();
            ByteValue command = new ByteValue((byte) 3);
            Network.send(1526, command, new IntValue(npc.getAttribute(0)), (IntValue) task[0], new IntValue(TileMap.getInstance().getPageIndex()));
            // After command 3 every screen except 0 is cleared.
            ScreenStack.getInstance().clearExcept(0);
            return;
        }
        if (commandList.getSelectedItem().equals(GameText.actionLabels[2])) {
            ByteValue done;
            ByteValue required;
            if ((done = (ByteValue) task[2]).value >= (required = (ByteValue) task[3]).value) {
                ScreenStack.getInstance().showDialog("", GameText.messages[497], 112, 0, (Display.screenHeight >> 1) - 40, 2000L);
                return;
            }
            Network.getInstance();
            ByteValue command = new ByteValue((byte) 2);
            Network.send(1526, command, new IntValue(npc.getAttribute(0)), (IntValue) task[0]);
            return;
        }
        // Closes the command list and both the task and NPC screens.
        if (commandList.getSelectedItem().equals(GameText.actionLabels[28])) {
            screen.hideWidget(62009);
            screen.setCurrentId(62008);
            ScreenStack.getInstance().dismissScreen(62);
            ScreenStack.getInstance().dismissScreen(47);
        }
    }

    /**
     * Pages are 1-based. Slot 0 holds the current page and slot 1 the page count. The slot is
     * updated before the request is sent.
     */
    public static void previousPage(GameScreen screen) {
        ByteValue current;
        byte page;
        if ((page = (current = (ByteValue) screen.getSlot(0)).value) > 1) {
            screen.setSlot(0, new ByteValue((byte) (page - 1)));
            Vector avatars = GameState.monsterList;
            GameScreen npcScreen = ScreenStack.getInstance().findScreen(47);
            Unit npc = (Unit) avatars.elementAt(((GridView) npcScreen.getWidget(47003)).getCursor() >> 1);
            Network.getInstance();
            Network.send(1526, new ByteValue((byte) 1), new ByteValue((byte) (page - 1)), new ByteValue((byte) 6), new IntValue(npc.getOwnerId()));
        }
    }

    public static void nextPage(GameScreen screen) {
        ByteValue current;
        byte page = (current = (ByteValue) screen.getSlot(0)).value;
        ByteValue pageCount;
        if (page < (pageCount = (ByteValue) screen.getSlot(1)).value) {
            screen.setSlot(0, new ByteValue((byte) (page + 1)));
            Vector avatars = GameState.monsterList;
            GameScreen npcScreen = ScreenStack.getInstance().findScreen(47);
            Unit npc = (Unit) avatars.elementAt(((GridView) npcScreen.getWidget(47003)).getCursor() >> 1);
            Network.getInstance();
            Network.send(1526, new ByteValue((byte) 1), new ByteValue((byte) (page + 1)), new ByteValue((byte) 6), new IntValue(npc.getOwnerId()));
        }
    }

    public final void refreshTaskList(GameScreen screen) {
        if (screen != null) {
            ByteValue currentValue;
            byte page = (currentValue = (ByteValue) screen.getSlot(0)).value;
            ByteValue countValue;
            byte pageCount = (countValue = (ByteValue) screen.getSlot(1)).value;
            GridView grid;
            (grid = (GridView) screen.getWidget(62008)).clearCells();
            if (grid != null && tasks != null && tasks.size() > 0) {
                ((LabelItem) screen.getWidget(62005)).setText(page + "/" + pageCount);
                int size = tasks.size();
                grid.setTotalWidth(size << 1);
                for (int i = 0; i < size; i++) {
                    Value[] task;
                    String name = ((LabelValue) (task = (Value[]) tasks.elementAt(i))[1]).getText();
                    ByteValue doneValue;
                    byte done = (doneValue = (ByteValue) task[2]).value;
                    ByteValue requiredValue;
                    byte required = (requiredValue = (ByteValue) task[3]).value;
                    ByteValue stateValue;
                    byte state = (stateValue = (ByteValue) task[4]).value;
                    Widget nameLabel = new LabelItem(name, 0, 0);
                    Widget progressLabel = new LabelItem(done + "/" + required, 0, 0);
                    if (state == 0) {
                        nameLabel.color = GameText.colorPalette[3];
                        progressLabel.color = GameText.colorPalette[3];
                    } else if (state == 1) {
                        nameLabel.color = GameText.colorPalette[9];
                        progressLabel.color = GameText.colorPalette[9];
                    } else if (state == 2) {
                        nameLabel.color = GameText.colorPalette[2];
                        progressLabel.color = GameText.colorPalette[2];
                    }
                    grid.setCell(nameLabel, i << 1);
                    grid.setCell(progressLabel, (i << 1) + 1);
                }
                grid.resetCursor();
                int nextId = 62004;
                int previousId = 62003;
                // page buttons are dimmed unless they can be used
                ((LabelItem) screen.getWidget(previousId)).color = GameText.colorPalette[10];
                ((LabelItem) screen.getWidget(nextId)).color = GameText.colorPalette[10];
                // On the first page the previous button stays dimmed. Next lights only when more
                // pages follow.
                if (page <= 1) {
                    if (page < pageCount) {
                        ((LabelItem) screen.getWidget(nextId)).color = GameText.colorPalette[9];
                    }
                    return;
                }
                ((LabelItem) screen.getWidget(previousId)).color = GameText.colorPalette[9];
                if (page < pageCount) {
                    ((LabelItem) screen.getWidget(nextId)).color = GameText.colorPalette[9];
                }
            } else {
                // With no tasks, focus moves to the next button. Both buttons lose their action
                // (-1) and stay dimmed.
                screen.setCurrentId(62004);
                ((LabelItem) screen.getWidget(62004)).leftAction = -1;
                ((LabelItem) screen.getWidget(62003)).leftAction = -1;
                ((LabelItem) screen.getWidget(62004)).color = GameText.colorPalette[10];
                ((LabelItem) screen.getWidget(62003)).color = GameText.colorPalette[10];
            }
        }
    }

/*
 * Holds the list data behind screens 63, 66, 67, 87, 88 and 89, and handles their layout, paging
 * and button events.
 */

    /**
     * 显示基本信息屏幕
     */
    public static void populateTextFields(Network in)
    {
        // 推送文本信息查看屏幕
        GameScreen gameScreen = work.widget.ScreenStack.getInstance().pushScreen(63, (byte)3, new GameScreen(0, 0, 0, -1));
        // 设置标题
        gameScreen.setTitle(work.constants.GameText.moduleLabels[159], work.constants.GameText.actionLabels[6], work.constants.GameText.actionLabels[1]);
        if(gameScreen != null)
        {
            // 获取各个控件
            work.widget.ScrollList list1 = (work.widget.ScrollList)gameScreen.getWidget(63007);
            work.widget.ScrollList list2 = (work.widget.ScrollList)gameScreen.getWidget(63008);
            work.widget.ScrollList list3 = (work.widget.ScrollList)gameScreen.getWidget(63009);
            work.widget.ScrollList list4 = (work.widget.ScrollList)gameScreen.getWidget(63010);

            // 读取数据
            String nameText = in.readString(1);
            byte levelValue = in.readByte(2);
            String detailText = in.readString(3);
            String noteText = in.readString(4);

            // 清空旧数据并填入新内容
            list1.clear();
            // Each list is cleared before its text is added, and then sized to its full text
            // height so the next list can be placed below it.
            list1.addWords(nameText);
            list1.setSize(0, list1.getTotalHeight());
            list2.clear();
            // The byte from field 2 is shown as a decimal number.
            list2.addWords(new StringBuffer().append("").append(levelValue).toString());
            list2.setSize(0, list2.getTotalHeight());
            list3.clear();
            list3.addWords(detailText);
            list3.setSize(0, list3.getTotalHeight());
            list4.clear();
            list4.addWords(noteText);
            list4.setSize(0, list4.getTotalHeight());

            // 设置控件位置
            list2.setPosition(0, list1.posY + list1.height + 6);
            ((work.widget.LabelItem)gameScreen.getWidget(63004)).setPosition(0, list1.posY + list1.height + 6);
            list2.setPosition(0, list1.posY + list1.height + 6);
            ((work.widget.LabelItem)gameScreen.getWidget(63004)).setPosition(0, list1.posY + list1.height + 6);
            list3.setPosition(0, list2.posY + list2.height + 6);
            ((work.widget.LabelItem)gameScreen.getWidget(63005)).setPosition(0, list2.posY + list2.height + 6);
            list4.setPosition(0, list3.posY + list3.height + 6);
            ((work.widget.LabelItem)gameScreen.getWidget(63006)).setPosition(0, list3.posY + list3.height + 6);
            // The scrollable height ends at the bottom of the last list.
            gameScreen.contentHeight = list4.posY + list4.height;
        }
    }

    /**
     * 构建页面按钮区域的控件
     */
    public final void buildPageButtons()
    {
        work.widget.ScreenStack screenStack = work.widget.ScreenStack.getInstance();
        GameScreen gameScreen = screenStack.findScreen(88);
        GameScreen gameScreen2 = screenStack.findScreen(87);
        if(gameScreen != null && gameScreen.getWidget(88010) != null)
        {
            // 获取当前选中的项
            int selectedIndex = 0;
            // The selected page comes from screen 88's slot 0 when screen 87 is absent, and from
            // 87's slot 1 when 87 is open with slot 2 false. In every other case it stays 0.
            if(gameScreen2 == null)
            {
                IntValue indexValue = (IntValue)gameScreen.getSlot(0);
                selectedIndex = indexValue.value;
            } else
            if(gameScreen2 != null && !((BoolValue)gameScreen2.getSlot(2)).value)
            {
                selectedIndex = ((ByteValue)gameScreen2.getSlot(1)).value;
            }
            gameScreen.getSlot(1);
            // 获取标题文字并设置到标签控件
            String pageStr = ((StringValue)gameScreen.getSlot(2)).getText();
            ((work.widget.LabelItem)gameScreen.getWidget(88013)).setText(pageStr);
            ByteValue totalValue = (ByteValue)gameScreen.getSlot(3);
            // 获取总页数
            byte totalPages = (byte)totalValue.value;
            // 重置表格控件
            GridView gridView = (GridView)gameScreen.getWidget(88010);
            gridView.clearCells();
            gridView.resetCursor();

            // With an empty or null pageList, the grid is left cleared and the page counter is not
            // updated.
            if(pageList != null && pageList.size() > 0)
            {
                chooser.setPageCounter(selectedIndex, (int)totalPages);
                int totalPageCount = pageList.size();
                // The grid width is rows times columns. Each row below fills exactly two cells, so
                // the column count must be 2 for rows to line up with confirmSelection.
                gridView.setTotalWidth((totalPageCount == 0 ? 1 : totalPageCount) * gridView.getColumnCount());
                int cellIndex = 0;
                for(int i = 0; i < totalPageCount; i++)
                {
                    Value row[] = (Value[])pageList.elementAt(i);
                    String firstText = ((StringValue)row[1]).getText();
                    String secondText = ((StringValue)row[2]).getText();
                    // 每行两个单元格
                    work.widget.Widget widget = new work.widget.LabelItem(firstText, 80, 0, 0, 0);
                    widget.setStyle(0x4000000, false);
                    widget.color = work.constants.GameText.colorPalette[0];
                    // cellIndex grows by two per row, so row i fills cells 2i and 2i+1.
                    gridView.setCell(widget, cellIndex++);
                    widget = new work.widget.LabelItem(secondText, 80, 0, 0, 0);
                    widget.setStyle(0x4000000, false);
                    widget.color = work.constants.GameText.colorPalette[0];
                    gridView.setCell(widget, cellIndex++);
                }
            }
        }
    }

    /**
     * 处理页面列表屏幕的按钮事件
     */
    public final void handleEvent(GameScreen screen, int widgetId)
    {
        // 如果点击的是选择按钮
        if(widgetId == 88011)
        {
            confirmSelection(screen);
        } else if(widgetId == 88012)
        {
            // 如果点击的是取消按钮
            GameScreen gameScreen = work.widget.ScreenStack.getInstance().findScreen(87);
            if(gameScreen != null)
            {
                // The menu is re-enabled only when screen 87 is open. The selection is cleared and
                // screen 88 closed in either case.
                MenuScreen.enabled = true;
            }

            controller.clearPending();
            work.widget.ScreenStack.getInstance().dismissScreen(88);
        }
    }

    /**
     * 确认选择
     */
    public final void confirmSelection(GameScreen gameScreen)
    {
        if(gameScreen == null || gameScreen.getWidget(88010) == null)
        {
            return;
        }
        // 列表为空时不处理
        if(pageList == null || pageList.size() == 0)
        {
            return;
        }
        GameScreen gameScreen2 = gameScreen;
        int focusId = gameScreen.leftAction;
        if(focusId == 88010)
        {
            // 获取选中的行索引
            GridView gridView = (GridView)gameScreen.getWidget(88010);
            // The row is cursor / columns; for example, cursor 5 with 2 columns gives row 2.
            // row[0] of that row is the id sent to the server.
            int index = gridView.getCursor() / gridView.getColumnCount();
            // 当前数量
            int totalPageCount = pageList.size();
            if(totalPageCount > 0 && index < totalPageCount)
            {
                Value row[] = (Value[])pageList.elementAt(index);
                IntValue rowId = (IntValue)row[0];
                Network.getInstance();
                // Subtype 1 asks for the chosen row's details. Screen 89 is then pushed to show
                // them.
                Network.send(2402, new ByteValue((byte)1), rowId);
                work.widget.ScreenStack.getInstance().pushScreen(89, (byte)3, new GameScreen(0, 0, 0, -1));
            }
        }
    }

    /**
     * 当前值加一并请求刷新
     */
    public static void increaseValue(GameScreen gameScreen)
    {
        GameScreen gameScreen2 = work.widget.ScreenStack.getInstance().findScreen(87);
        ByteValue byteValue = (ByteValue)gameScreen.getSlot(3);
        byte totalPages = byteValue.value;
        // There are two paging modes. While screen 87 is open with slot 2 false, the page lives in
        // 87's slot 1 as a byte and is requested with subtype 2. Otherwise it lives in this
        // screen's slot 0 as an int and is requested with subtype 0.
        if(gameScreen2 != null && !((BoolValue)gameScreen2.getSlot(2)).value)
        {
            byteValue = (ByteValue)gameScreen2.getSlot(1);
            byte current = byteValue.value;
            // Pages run from 1 up to the total in slot 3, so this only steps while below the
            // total.
            if(current < totalPages)
            {
                byteValue = (ByteValue)gameScreen2.getSlot(1);
                // The byte held in the slot is incremented in place, so the request below reads
                // the new page number back from the slot.
                byteValue.value++;
                Display.setBusy(true, false);
                Network.getInstance();
                Network.send(2402, new ByteValue((byte)2), new ByteValue(((ByteValue)gameScreen2.getSlot(1)).value), new ByteValue(work.constants.GameText.maxDisplayRows));
            }
        } else
        {
            IntValue indexValue = (IntValue)gameScreen.getSlot(0);
            int current = indexValue.value;
            if(current < totalPages)
            {
                gameScreen.setSlot(0, new IntValue(current + 1));
                Display.setBusy(true, false);
                Network.getInstance();
                // The new page is sent as one byte, so page numbers above 127 wrap to negative
                // values.
                Network.send(2402, new ByteValue((byte)0), new ByteValue((byte)(current + 1)), new ByteValue(work.constants.GameText.maxDisplayRows));
            }
        }
    }

    /**
     * 当前值减一并请求刷新
     */
    public static void decreaseValue(GameScreen gameScreen)
    {
        GameScreen gameScreen2 = work.widget.ScreenStack.getInstance().findScreen(87);
        if(gameScreen2 != null && !((BoolValue)gameScreen2.getSlot(2)).value)
        {
            ByteValue byteValue = (ByteValue)gameScreen2.getSlot(1);
            byte current = byteValue.value;
            // The lowest page is 1, so going below it does nothing.
            if(current > 1)
            {
                byteValue = (ByteValue)gameScreen2.getSlot(1);
                byteValue.value--;
                Display.setBusy(true, false);
                Network.getInstance();
                Network.send(2402, new ByteValue((byte)2), new ByteValue(((ByteValue)gameScreen2.getSlot(1)).value), new ByteValue(work.constants.GameText.maxDisplayRows));
            }
        } else
        {
            IntValue indexValue = (IntValue)gameScreen.getSlot(0);
            int current = indexValue.value;
            if(current > 1)
            {
                gameScreen.setSlot(0, new IntValue(current - 1));
                Display.setBusy(true, false);
                Network.getInstance();
                Network.send(2402, new ByteValue((byte)0), new ByteValue((byte)(current - 1)), new ByteValue(work.constants.GameText.maxDisplayRows));
            }
        }
    }

    /**
     * 处理操作
     */
    public final void handleAction(GameScreen gameScreen, int widgetId)
    {
        if(widgetId == 89001)
        {
            // 用户点击了确认按钮
            selectEntry(gameScreen);
        } else if(widgetId == 89002)
        {
            // 用户取消了操作
            GameScreen gameScreen2 = work.widget.ScreenStack.getInstance().findScreen(88);
            // While screen 88 is still open under this one, the menu stays disabled; otherwise it
            // is re-enabled.
            if(gameScreen2 != null)
                MenuScreen.enabled = false;
            else
                MenuScreen.enabled = true;
            work.widget.ScreenStack.getInstance().dismissScreen(89);
        }
    }

    /**
     * 更新条目列表
     */
    public final void updateEntryList(String entryName)
    {
        GameScreen gameScreen;
        if((gameScreen = work.widget.ScreenStack.getInstance().findScreen(89)) != null)
        {
            work.widget.ScrollList list = (work.widget.ScrollList)gameScreen.getWidget(89003);
            list.clear();
            list.addWords(entryName);
            list.setSize(0, list.getTotalHeight());
            // 选项数量
            int count = optionRows.size();
            if(count > 0)
            {
                // 有选项时显示选项列表
                gameScreen.showWidget(89004, false);
                gameScreen.showWidget(89005, true);

                ScrollList2 list2 = (ScrollList2)gameScreen.getWidget(89005);
                list2.color = work.constants.GameText.colorPalette[4];
                String items[] = new String[count];
                for(int i = 0; i < count; i++)
                {
                    Value row[] = (Value[])optionRows.elementAt(i);
                    // Element 3 of each option row is the text shown. Elements 0 to 2 are used by
                    // selectEntry.
                    items[i] = row[3].toString();
                }

                ScrollList2 list3 = list2;
                // The list is made tall enough for every item at once, at cellHeight per item.
                list2.height = list2.cellHeight * count;
                list2.setItems(items);
                gameScreen.getWidget(89004).setPosition(0, list.posY + list.height);
                list2.setPosition(0, gameScreen.getWidget(89004).posY + gameScreen.getWidget(89004).height);
                // The content ends 20 pixels above the bottom of the last widget.
                gameScreen.contentHeight = (list2.posY + list2.height) - 20;
            } else
            {
                // 没有选项
                gameScreen.setCurrentId(-1);
                gameScreen.contentHeight = (list.posY + list.height) - 20;
            }
        }
    }

    /**
     * 选择条目
     */
    public final void selectEntry(GameScreen gameScreen)
    {
        if(gameScreen == null || gameScreen.getWidget(89005) == null)
        {
            return;
        }
        GameScreen gameScreen2 = gameScreen;
        int focusId = gameScreen.leftAction;
        if(focusId == 89005)
        {
            // 当前选定的选项索引
            int index = ((ScrollList2)gameScreen.getWidget(89005)).getSelectedIndex();
            // 复查一遍有无超过范围
            if(index < optionRows.size())
            {
                Value row[] = (Value[])optionRows.elementAt(index);
                // Every screen but the bottom one is closed before either branch runs.
                ScreenStack.getInstance().clearExcept(0);
                // 正在查看的页面和要进入的页面是同一个
                if(row[0].intValue() / 100 == TileMap.getInstance().pageIndex / 100)
                {
                    planRoute(row[0].intValue(), row[1].intValue(), row[2].intValue());
                    return;
                } else
                {
                    // 不同页面，切换页面
                    Display.setBusy(true, false);
                    Network.getInstance();
                    // The two coordinates are cast to single bytes before sending.
                    Network.send(1145, new ByteValue((byte)0), (IntValue)row[0], new ByteValue((byte)row[1].intValue()), new ByteValue((byte)row[2].intValue()));
                    return;
                }
            }
        }
    }

    /**
     * 选择请求：用户确认了选中的列表项
     */
    public final void applyChoice(GameScreen gameScreen)
    {
        // 获取当前选中的列表项
        work.widget.Widget widget = gameScreen.getWidget(66007);
        int index = ((GridView) widget).getCursor() / 3;
        // The grid holds three cells per row (see buildUnitRows), so cursor / 3 is the row; for
        // example, cursor 7 selects row 2. The cursor must sit on a row that exists in markers, or
        // elementAt throws.
        Value row[] = (Value[])markers.elementAt(index);
        GameController.getInstance();
        int choice = GameController.popValue(10);
        // Only choices 0, 1 and 2 act; any other value does nothing.
        switch(choice)
        {
        case 0:
            // row[2] and row[3] are the current value and the cap shown as "current/cap" in
            // buildUnitRows. When they are equal, a dialog is shown and no request is sent.
            if(row[2].intValue() == row[3].intValue())
            {
                work.widget.ScreenStack.getInstance().showDialog("", work.constants.GameText.messages[309], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
            } else
            {
                Network.getInstance();
                Network.send(1103, new ByteValue((byte)4), new IntValue(row[1].intValue()), new ByteValue((byte)0), new ByteValue((byte)0));
                work.widget.ScreenStack.getInstance().pushScreen(67, (byte)3, new GameScreen(0, 0, 0, -1));
            }
            break;

        case 1:
            // At or above the cap, the request is refused before row[4] is checked.
            if(row[2].intValue() >= row[3].intValue())
            {
                work.widget.ScreenStack.getInstance().showDialog("", work.constants.GameText.messages[498], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
                return;
            }
            // row[4] decides the path. Value 1 sends at once, 2 also needs slot 8 to be non-zero
            // or a prompt appears, and anything else shows a dialog.
            if(row[4].intValue() == 1)
            {
                Network.getInstance();
                Network.send(1103, new ByteValue((byte)5), new IntValue(row[1].intValue()), new IntValue(GameState.player.getOwnerId()));
            } else
            if(row[4].intValue() == 2)
            {
                // Slot 8 being 0 blocks the request and shows a prompt instead.
                if(gameScreen.getSlot(8).intValue() == 0)
                {
                    work.main.GameScreen.getInstance().showConfirm("", work.constants.GameText.messages[172], (byte)48, (byte)49);
                } else
                {
                    Network.getInstance();
                    Network.send(1103, new ByteValue((byte)5), new IntValue(row[1].intValue()), new IntValue(GameState.player.getOwnerId()));
                }
            } else
            {
                work.widget.ScreenStack.getInstance().showDialog("", work.constants.GameText.messages[196], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
            }
            break;

        case 2:
            work.widget.ScreenStack.getInstance().dismissScreen(66);
            break;
        }
    }

    /**
     * 调整当前值，或打开选项菜单
     */
    public final void adjustLevel(GameScreen gameScreen, int keyCode)
    {
        byte current = ((ByteValue)gameScreen.getSlot(0)).value;
        byte maximum = ((ByteValue)gameScreen.getSlot(1)).value;
        if(keyCode == work.constants.GameText.keyCodes[2])
        {
            // The page stays within 1 to the maximum held in slot 1.
            if(current > 1)
            {
                current--;
            }
        } else
        if(keyCode == work.constants.GameText.keyCodes[3])
        {
            if(current < maximum)
            {
                current++;
            }
        } else
        {
            GameScreen gameScreen2 = gameScreen;
            int focusId = gameScreen.leftAction;
            // A key other than the two step keys opens the three-option list only while the grid
            // has focus. action records which list was opened.
            if(focusId == 66007)
            {
                action = 66007;
                GameScreen gameScreen3 = gameScreen;
                String options[] = {
                    work.constants.GameText.actionLabels[2], work.constants.GameText.actionLabels[26], work.constants.GameText.actionLabels[28]
                };
                GameController.getInstance();
                GameController.showListDialog(-1, -1, 1, 36, 0, options, 0x4000000, gameScreen3);
            }
        }
        // A request is only sent when the page actually changed, so the key presses that hit the
        // limits stay silent.
        if(current != ((ByteValue)gameScreen.getSlot(0)).value)
        {
            ByteValue newValue = new ByteValue(current);
            gameScreen.setSlot(0, newValue);
            ((GridView)gameScreen.getWidget(66007)).setCursor(0);
            // Slot 6 picks the request type: 0, 1 and 2 map to 3, 11 and 10. For example, slot 6 =
            // 1 sends type 11. Any other value sends nothing.
            int typeIndex = gameScreen.getSlot(6).intValue();
            byte requestTypes[] = {
                3, 11, 10
            };
            if(typeIndex >= 0 && typeIndex < requestTypes.length)
            {
                Network.getInstance();
                Network.send(1103, new ByteValue(requestTypes[typeIndex]), new IntValue(GameState.player.getOwnerId()), (ByteValue)gameScreen.getSlot(0), new ByteValue((byte)7));
            }
        }
    }

    /**
     * 构建列表
     */
    public final void buildUnitRows(GameScreen gameScreen)
    {
        if(markers.size() > 0)
        {
            chooser.setPageCounter(gameScreen.getSlot(0).intValue(), gameScreen.getSlot(1).intValue());

            // 获取网格控件
            work.widget.Widget widget = gameScreen.getWidget(66007);
            ((GridView)widget).clearCells();
            // 获取行数
            byte rowCount = ((ByteValue)gameScreen.getSlot(2)).value;
            // 构建内容，每行三个单元格
            for(int i = 0; i < rowCount; i++)
            {
                Value row[] = (Value[])markers.elementAt(i);
                // 图标
                work.widget.LabelItem basicLabel = new work.widget.LabelItem("", 18, 18, 0, 0);
                basicLabel.setIcon(PetMenu.toColor(row[5].intValue()));
                ((GridView)widget).setCell(basicLabel, i * 3);
                // 名称，按状态设置颜色
                basicLabel = new work.widget.LabelItem(row[0].toString(), 60, 18, 0, 0);
                // A row[4] of 0 colours the name with palette entry 2; any other value uses entry
                // 9.
                if(row[4].intValue() == 0)
                {
                    basicLabel.color = work.constants.GameText.colorPalette[2];
                } else
                {
                    basicLabel.color = work.constants.GameText.colorPalette[9];
                }
                basicLabel.setStyle(0x4000000, false);
                ((GridView)widget).setCell(basicLabel, i * 3 + 1);
                // 当前值/上限
                StringBuffer buffer = null;
                // Builds the "current/cap" text, for example "35/100".
                buffer = UiUtil.appendLong(buffer, (long)row[2].intValue());
                UiUtil.appendString(buffer, "/");
                UiUtil.appendInt(buffer, row[3].intValue());

                work.widget.LabelItem basicLabel2 = new work.widget.LabelItem(buffer.toString(), 63, 18, 0, 0);
                basicLabel2.color = work.constants.GameText.colorPalette[9];
                ((GridView)widget).setCell(basicLabel2, i * 3 + 2);
            }
        }
    }

    /**
     * 构建详情面板
     */
    public final void buildSettingsPanel(GameScreen gameScreen)
    {
        // 如果当前数据不为空
        if(currentSlot != null)
        {
            byte levelValue = ((ByteValue)currentSlot[0]).value;
            byte factionCode = ((ByteValue)currentSlot[1]).value;
            int firstStat = currentSlot[2].intValue();
            int secondStat = currentSlot[3].intValue();
            int thirdStat = currentSlot[4].intValue();
            int fourthStat = currentSlot[5].intValue();

            String extraText = ((StringValue)currentSlot[6]).toString();
            // 每一位选择对应行的颜色前缀
            byte colorFlags = ((ByteValue)currentSlot[7]).value;
            String description = ((StringValue)currentSlot[8]).toString();

            StringValue nameValue = (StringValue)currentSlot[9];

            IntValue iconValue = (IntValue)currentSlot[10];
            work.constants.Sprite sprite = PetMenu.toColor(iconValue.value);

            String prefixes[] = {"*2", "*0"};
            // 显示名称和图标
            ((work.widget.LabelItem)gameScreen.getWidget(67002)).setText(nameValue.toString());
            ((work.widget.LabelItem)gameScreen.getWidget(67001)).setIcon(sprite);

            StringBuffer buffer = null;
            buffer = UiUtil.appendString(buffer, (new StringBuffer()).append("*9").append(work.constants.GameText.messages[499]).append("：").toString());
            buffer = UiUtil.appendString(buffer, prefixes[colorFlags & 1]);
            buffer = UiUtil.appendInt(buffer, levelValue);
            ((work.widget.ScrollList)gameScreen.getWidget(67003)).addWords(buffer.toString());

            // 1~8 显示对应名称
            if(factionCode < 9 && factionCode > 0)
            {
                buffer = null;
                buffer = UiUtil.appendString(buffer, (new StringBuffer()).append("*9").append(work.constants.GameText.messages[500]).append("：").toString());
                buffer = UiUtil.appendString(buffer, prefixes[(colorFlags & 2) >> 1]);
                buffer = UiUtil.appendString(buffer, work.constants.GameText.factionNames[factionCode + 3]);
                ((work.widget.ScrollList)gameScreen.getWidget(67003)).addWords(buffer.toString());
            } else
            if(factionCode == 0)
            {
                buffer = null;
                buffer = UiUtil.appendString(buffer, (new StringBuffer()).append("*9").append(work.constants.GameText.messages[500]).append("：").toString());
                buffer = UiUtil.appendString(buffer, prefixes[(colorFlags & 2) >> 1]);
                buffer = UiUtil.appendString(buffer, (new StringBuffer()).append("*0").append((work.constants.GameText.messages[501])).toString());
                ((work.widget.ScrollList)gameScreen.getWidget(67003)).addWords(buffer.toString());
            } else
            if(factionCode != 99)
            {
                // 其他值直接显示数值
                buffer = UiUtil.appendString(buffer, (new StringBuffer()).append("*0").append(factionCode).toString());
                ((work.widget.ScrollList)gameScreen.getWidget(67003)).addWords(buffer.toString());
            }

            // A stat line appears only for values above 0; zero and negative stats are left out.
            if(firstStat > 0)
            {
                buffer = null;
                buffer = UiUtil.appendString(buffer, (new StringBuffer()).append("*9").append(work.constants.GameText.messages[167]).toString());
                buffer = UiUtil.appendString(buffer, prefixes[(colorFlags & 4) >> 2]);
                buffer = UiUtil.appendInt(buffer, firstStat);
                ((work.widget.ScrollList)gameScreen.getWidget(67003)).addWords(buffer.toString());
            }
            if(secondStat > 0)
            {
                buffer = null;
                buffer = UiUtil.appendString(buffer, (new StringBuffer()).append("*9").append(work.constants.GameText.messages[502]).append("：").toString());
                buffer = UiUtil.appendString(buffer, prefixes[(colorFlags & 8) >> 3]);
                buffer = UiUtil.appendInt(buffer, secondStat);
                ((work.widget.ScrollList)gameScreen.getWidget(67003)).addWords(buffer.toString());
            }
            if(thirdStat > 0)
            {
                buffer = null;
                buffer = UiUtil.appendString(buffer, (new StringBuffer()).append("*9").append(work.constants.GameText.messages[503]).append("：").toString());
                buffer = UiUtil.appendString(buffer, prefixes[(colorFlags & 0x10) >> 4]);
                buffer = UiUtil.appendInt(buffer, thirdStat);
                ((work.widget.ScrollList)gameScreen.getWidget(67003)).addWords(buffer.toString());
            }
            if(fourthStat > 0)
            {
                buffer = null;
                buffer = UiUtil.appendString(buffer, (new StringBuffer()).append("*9").append(work.constants.GameText.messages[504]).append("：").toString());
                buffer = UiUtil.appendString(buffer, prefixes[(colorFlags & 0x20) >> 5]);
                buffer = UiUtil.appendInt(buffer, fourthStat);
                ((work.widget.ScrollList)gameScreen.getWidget(67003)).addWords(buffer.toString());
            }
            if(extraText != null)
            {
                buffer = null;
                buffer = UiUtil.appendString(buffer, (new StringBuffer()).append("*9").append(work.constants.GameText.messages[575]).append("：").toString());
                buffer = UiUtil.appendString(buffer, prefixes[(colorFlags & 0x40) >> 6]);
                buffer = UiUtil.appendString(buffer, extraText);
                ((work.widget.ScrollList)gameScreen.getWidget(67003)).addWords(buffer.toString());
            }
            // 描述信息
            ((work.widget.ScrollList)gameScreen.getWidget(67003)).addWords((new StringBuffer()).append("*9").append(work.constants.GameText.messages[505]).append("：").toString());
            buffer = null;
            // The description always uses the "*0" prefix, whatever the flags say.
            buffer = UiUtil.appendString(buffer, prefixes[1]);
            buffer = UiUtil.appendString(buffer, description);
            ((work.widget.ScrollList)gameScreen.getWidget(67003)).addWords(buffer.toString());
            ((work.widget.ScrollList)gameScreen.getWidget(67003)).height = ((work.widget.ScrollList)gameScreen.getWidget(67003)).getTotalHeight();
            // The list is grown to its full text height first, so the content height reaches its
            // last line.
            gameScreen.contentHeight = gameScreen.getWidget(67003).posY + gameScreen.getWidget(67003).height;
        }
    }

    /**
     * 打开选项列表
     */
    private void openWindow(GameScreen gameScreen, String options[])
    {
        // action records which list dialog is open: 68007 here, and 66007 in adjustLevel.
        action = 68007;
        GameController.showListDialog(-1, -1, 1, 90, 0, options, 0x4000000, gameScreen);
    }

/*
 * Status panel with three tabs picked in grid 68012: tab 0 pages through GameState.events
 * locally, tab 1 shows itemRows and tab 2 shows skillRows. Grid 68007 has four cells per row:
 * icon, name, count and status.
 */
    private String caption;
    private String hint;
    private int counter;
    public int selectedId = -1;
    private int detailIndex = 0;
    private Value[] selectedRecord;

    /**
     * Runs the choice from the action menu (dialog 10) that adjustCounter opens, dispatching on
     * the current tab.
     */
    public final void handleCommand2(GameScreen screen) {
        switch (((GridView) screen.getWidget(68012)).getCursor()) {
            case 0: {
                int rowId = selectedRecord[1].intValue();
                // The tab 0 menu changes length with the record's state, so the choice is matched
                // by its text, not by its index.
                String option = GameController.popText(10);
                if (option.equals(GameText.menuTexts[3])) {
                    Network.getInstance();
                    Network.send(1031, new IntValue(0), new IntValue(0),
                            new ShortValue((short) 2),
                            new IntValue(rowId), new ByteValue((byte) 0));
                } else if (option.equals(GameText.menuTexts[2])) {
                    Network.getInstance();
                    Network.send(1103, new ByteValue((byte) 7), new IntValue(rowId));
                    ScreenStack.getInstance().pushScreen(69, (byte) 3, new GameScreen(0, 0, 0, -1));
                } else if (option.equals(GameText.menuTexts[29])) {
                    // From here screen is the pushed screen 120, so the setCurrentId call below
                    // applies to it on this branch.
                    screen = ScreenStack.getInstance().pushScreen(120, (byte) 3, new GameScreen(0, 0, 0, -1));
                    fillSlots(screen, this.codes, this.flagMap);
                } else if (option.equals(GameText.menuTexts[51])) {
                    // The request carries the state wanted, the other one (as the map's shortcut sends it).
                    Network.getInstance();
                    Network.send(1103, new ByteValue((byte) 12), new IntValue(rowId),
                            new ByteValue((byte) (selectedRecord[10].intValue() == 0 ? 1 : 0)));
                } else if (option.equals(GameText.menuTexts[28])) {
                    ScreenStack.getInstance().dismissScreen(68);
                }
                // Every branch, including the dismiss, ends by setting the current id from the
                // action field.
                screen.setCurrentId(this.action);
                return;
            }
            case 1: {
                Vector data = this.itemRows;
                Value[] record =
                        (Value[]) data.elementAt(((GridView) screen.getWidget(68007)).getCursor() / 4);
                int itemId = record[0].intValue();
                // This tab's menu is always {menuTexts[2], menuTexts[28]}, so index 0 and 1 map to
                // those two.
                switch (GameController.popValue(10)) {
                    case 0:
                        Network.getInstance();
                        Network.send(1103, new ByteValue((byte) 9), new IntValue(itemId));
                        ScreenStack.getInstance().pushScreen(69, (byte) 3, new GameScreen(0, 0, 0, -1));
                        break;
                    case 1:
                        ScreenStack.getInstance().dismissScreen(68);
                        break;
                    default:
                        break;
                }
                screen.setCurrentId(this.action);
                return;
            }
            case 2: {
                Vector skillList = this.skillRows;
                Value[] skillItem =
                        (Value[]) skillList.elementAt(((GridView) screen.getWidget(68007)).getCursor() / 4);
                // This tab's menu is always {menuTexts[3], menuTexts[2], menuTexts[28]}.
                switch (GameController.popValue(10)) {
                    case 0: {
                        // the kind of the entry is its id divided by 1000
                        int kind = skillItem[1].intValue() / 1000;
                        switch (kind) {
                            // Kinds 319501 to 319504 open the same dialog as 319532 below, with
                            // 2804 in value slot 1 and the kind in slot 2; 319532 uses 2812.
                            case 319501:
                            case 319502:
                            case 319503:
                            case 319504: {
                                GameScreen evolveDlg = ScreenStack.getInstance().pushScreen(56, (byte) 3,
                                        new GameScreen(0, 0, 0, -1));
                                evolveDlg.titleTexts[2] = GameText.moduleLabels[45];
                                evolveDlg.setValue(1, new ShortValue((short) 2804));
                                evolveDlg.setValue(2, new IntValue(kind));
                                Network.getInstance();
                                // Slot 2 is read back from the dialog, so it must be set before
                                // this send; slots 0 and 3 go as the new dialog holds them.
                                Network.send(1521, new ByteValue((byte) 5), (IntValue) evolveDlg.getSlot(2),
                                        (ByteValue) evolveDlg.getValue(0),
                                        (ByteValue) evolveDlg.getValue(3));
                                break;
                            }
                            case 319521:
                            case 319522: {
                                GameScreen scraptDlg = ScreenStack.getInstance().pushScreen(11, (byte) 3,
                                        new GameScreen(0, 0, 0, -1));
                                ((GridView) scraptDlg.getWidget(11001)).clearCells();
                                PacketDispatcher.sendCommand((short) 85, ((IntValue) skillItem[0]).value, 0,
                                        (byte) 0, (short) 0, (short) 0, 0);
                                scraptDlg.titleTexts[2] = GameText.moduleLabels[19];
                                this.itemId = ((IntValue) skillItem[0]).value;
                                this.mode2 = 1;
                                showDetail(scraptDlg);
                                break;
                            }
                            case 319523:
                            case 319524: {
                                // Unlike the case above, itemId and mode2 are set before the
                                // layout is built and before the query is sent.
                                this.itemId = ((IntValue) skillItem[0]).value;
                                GameScreen slotDlg = ScreenStack.getInstance().pushScreen(11, (byte) 3,
                                        new GameScreen(0, 0, 0, -1));
                                this.mode2 = 3;
                                setupLayout(slotDlg);
                                PacketDispatcher.sendCommand((short) 92, ((IntValue) skillItem[0]).value, 0,
                                        (byte) 0, (short) 0, (short) 0, 0);
                                break;
                            }
                            case 319531: {
                                Network.getInstance();
                                Network.send(1521, new ByteValue((byte) 13), (IntValue) skillItem[0]);
                                break;
                            }
                            case 319532: {
                                GameScreen evolveDlg = ScreenStack.getInstance().pushScreen(56, (byte) 3,
                                        new GameScreen(0, 0, 0, -1));
                                evolveDlg.titleTexts[2] = GameText.moduleLabels[45];
                                evolveDlg.setValue(1, new ShortValue((short) 2812));
                                evolveDlg.setValue(2, new IntValue(319532));
                                Network.getInstance();
                                Network.send(1521, new ByteValue((byte) 5), (IntValue) evolveDlg.getSlot(2),
                                        (ByteValue) evolveDlg.getValue(0),
                                        (ByteValue) evolveDlg.getValue(3));
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 1: {
                        Network.getInstance();
                        Network.send(1103, new ByteValue((byte) 2), skillItem[1]);
                        ScreenStack.getInstance().pushScreen(69, (byte) 3, new GameScreen(0, 0, 0, -1));
                        break;
                    }
                    case 2:
                        ScreenStack.getInstance().dismissScreen(68);
                        break;
                    default:
                        break;
                }
                screen.setCurrentId(this.action);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Handles previous and next paging and opening the action menu. Each tab keeps three screen
     * values at index*3: current page, page count, and rows on the page, so tab 0 uses 0 and 1,
     * tab 1 uses 3 to 5, and tab 2 uses 6 to 8.
     */
    public final void adjustCounter(GameScreen screen, int countingWordId) {
        int currentPage;
        int totalPages;
        int index = ((GridView) screen.getWidget(68012)).getCursor();
        currentPage = screen.getValue(index * 3).intValue();
        totalPages = screen.getValue(index * 3 + 1).intValue();
        // Previous is button 68002 or keyCodes[7] on the grid, next is 68004 or keyCodes[8]; any
        // other key on grid 68007 opens the menu.
        if (screen.currentId == 68002 ||
                (screen.currentId == 68007 && countingWordId == GameText.keyCodes[7])) {
            // Stops at page 1 and does not wrap.
            if (currentPage > 1) {
                currentPage--;
                // Pages are kept as bytes, so page numbers above 127 do not fit.
                screen.setValue(index * 3, new ByteValue((byte) currentPage));

                switch (index) {
                    case 0:
                        ((GridView) screen.getWidget(68007)).setCursor(0);
                        refreshList2(screen);
                        break;
                    case 1: {
                        // Tabs 1 and 2 send a request with the new page and the page size
                        // (sub-code 8 for items, 1 for skills) and redraw nothing here.
                        Network.getInstance();
                        Network.send(1103, new ByteValue((byte) 8), screen.getSlot(index * 3),
                                new ByteValue(GameText.pageSize));
                        break;
                    }
                    case 2:
                        Network.getInstance();
                        Network.send(1103, new ByteValue((byte) 1), screen.getSlot(index * 3),
                                new ByteValue(GameText.pageSize));
                        break;
                }
            }
        } else if (screen.currentId == 68004 ||
                (screen.currentId == 68007 && countingWordId == GameText.keyCodes[8])) {
            // Stops at the last page and does not wrap.
            if (currentPage < totalPages) {
                currentPage++;
                screen.setValue(index * 3, new ByteValue((byte) currentPage));

                switch (index) {
                    case 0:
                        ((GridView) screen.getWidget(68007)).setCursor(0);
                        refreshList2(screen);
                        break;
                    case 1: {
                        Network.getInstance();
                        Network.send(1103, new ByteValue((byte) 8), screen.getSlot(index * 3),
                                new ByteValue(GameText.pageSize));
                        break;
                    }
                    case 2:
                        // Slot 8 is set to the page size before it is sent as the size.
                        screen.setSlot(index * 3 + 2, new ByteValue(GameText.maxDisplayRows));
                        Network.getInstance();
                        Network.send(1103, new ByteValue((byte) 1), screen.getSlot(index * 3),
                                screen.getValue(index * 3 + 2));
                        break;
                }
            }
        } else if (screen.currentId == 68007) {
            int row = ((GridView) screen.getWidget(68007)).getCursor() / 4;

            switch (index) {
                case 0: {
                    int item;
                    // Turns the row on the page into an index in records. With pageSize 10, page 3
                    // and row 2 this gives 22. Page 1 or lower uses the row alone.
                    if (screen.getValue(0).intValue() > 1)
                        item = GameText.maxDisplayRows * (screen.getSlot(0).intValue() - 1) + row;
                    else
                        item = row;
                    selectedRecord = (Value[]) GameState.events.elementAt(item);
                    int state = selectedRecord[7].intValue();
                    int teamFlag = selectedRecord[9].intValue();
                    Vector data = new Vector();
                    // Records with a nonzero teamFlag get only menuTexts[2] and menuTexts[28].
                    // Option 3 needs state 0 or 20, option 29 a state above 0, and option 51 state
                    // 6.
                    if ((state == 0 || state == 20) && teamFlag == 0)
                        data.addElement(new String(GameText.menuTexts[3]));
                    data.addElement(new String(GameText.menuTexts[2]));
                    if (state > 0 && teamFlag == 0)
                        data.addElement(new String(GameText.menuTexts[29]));
                    if (state == 6 && teamFlag == 0)
                        data.addElement(new String(GameText.menuTexts[51]));
                    data.addElement(new String(GameText.menuTexts[28]));
                    String[] option = new String[data.size()];
                    for (int i = 0; i < data.size(); i++) {
                        option[i] = (String) data.elementAt(i);
                    }
                    openWindow(screen, option);
                    break;
                }
                case 1:
                    openWindow(screen,
                            new String[]{GameText.menuTexts[2], GameText.menuTexts[28]});
                    break;
                case 2: {
                    openWindow(screen,
                            new String[]{GameText.menuTexts[3], GameText.menuTexts[2], GameText.menuTexts[28]});
                    break;
                }
            }
        }
    }

    /**
     * Dismisses screen 68 only when the grid 68007 is present on this screen.
     */
    public static void closeIfOpen(GameScreen screen) {
        if (screen.getComponent(68007) != null)
            ScreenStack.getInstance().dismissScreen(68);
    }

    /**
     * Opens the tabbed list 68 (人物技能) on its first tab: each tab starts on page 1 of 1 with a
     * page of maxDisplayRows (values index*3 to index*3+2, as adjustCounter pages them), and the
     * first page of tabs 1 and 2 is asked for as adjustCounter asks for the others.
     */
    public final void initRankScreen(GameScreen screen) {
        for (int index = 0; index < 3; index++) {
            screen.setSlot(index * 3, new ByteValue((byte) 1));
            screen.setSlot(index * 3 + 1, new ByteValue((byte) 1));
            screen.setSlot(index * 3 + 2, new ByteValue(GameText.maxDisplayRows));
        }
        Network.getInstance();
        Network.send(1103, new ByteValue((byte) 8), screen.getSlot(3), new ByteValue(GameText.pageSize));
        Network.getInstance();
        Network.send(1103, new ByteValue((byte) 1), screen.getSlot(6), screen.getValue(8));
        refreshList2(screen);
    }

    /**
     * Rebuilds grid 68007 for the current tab. It returns at once without the grid; without grid
     * 68012 nothing is drawn, but the content height is still reset.
     */
    public final void refreshList2(GameScreen screen) {
        if (screen.getComponent(68007) == null) {
            return;
        }
        ((GridView) screen.getWidget(68007)).clearCells();

        int k = 0;
        int o = 0;

        if (screen.getComponent(68012) != null) {
            switch (((GridView) screen.getWidget(68012)).getCursor()) {
                case 0:
                    if (GameState.events.size() > 0) {
                        showPanel(screen, true);
                        // A list of up to one page is a single page showing every record.
                        if (GameState.events.size() <= GameText.maxDisplayRows) {
                            screen.setValue(1, new ByteValue((byte) 1));
                            k = 0;
                            o = GameState.events.size();
                            if (o == 0)
                                screen.hideWidget(68007);
                            else
                                ((GridView) screen.getWidget(68007)).setTotalWidth(o << 2);
                        } else if (GameState.events.size() % GameText.maxDisplayRows == 0) {
                            screen.setValue(1,
                                    new ByteValue((byte) (GameState.events.size() / GameText.maxDisplayRows)));
                            k = (((ByteValue) screen.getSlot(0)).value - 1) * GameText.maxDisplayRows;
                            o = ((ByteValue) screen.getSlot(0)).value * GameText.maxDisplayRows;
                            ((GridView) screen.getWidget(68007)).setTotalWidth(GameText.maxDisplayRows << 2);
                        } else {
                            // Otherwise there is one more, partial page, e.g. 23 records with size
                            // 10 make 3 pages.
                            screen.setValue(1,
                                    new ByteValue((byte) (GameState.events.size() / GameText.maxDisplayRows + 1)));
                            // If the current page is past the page count, neither branch runs: k
                            // and o stay 0, no rows are drawn and the grid keeps its cleared cell
                            // count.
                            if (((ByteValue) screen.getValue(0)).value < ((ByteValue) screen.getValue(1)).value) {
                                k = (((ByteValue) screen.getSlot(0)).value - 1) * GameText.maxDisplayRows;
                                o = ((ByteValue) screen.getSlot(0)).value * GameText.maxDisplayRows;
                                ((GridView) screen.getWidget(68007)).setTotalWidth(GameText.maxDisplayRows << 2);
                            } else if (((ByteValue) screen.getValue(0)).value ==
                                    ((ByteValue) screen.getValue(1)).value) {
                                // The last page runs to the end of records. In the 23-record
                                // example page 3 covers 20 to 22, which gives 3 rows and 12 cells.
                                k = (((ByteValue) screen.getSlot(0)).value - 1) * GameText.maxDisplayRows;
                                o = GameState.events.size();
                                ((GridView) screen.getWidget(68007)).setTotalWidth((o - k) << 2);
                            }
                        }

                        StringBuffer text = UiUtil.append((StringBuffer) null,
                                new StringBuffer().append(((ByteValue) screen.getValue(0)).value).append("/").toString());
                        UiUtil.appendLong(text, ((ByteValue) screen.getSlot(1)).value);
                        ((LabelItem) screen.getComponent(68011)).setText(text.toString());
                        ((LabelItem) screen.getComponent(68011)).color =
                                GameText.colors[9];

                        // Row item lands at cells 4*(item-k) to 4*(item-k)+3 of the page.
                        for (int item = k; item < o; item++) {
                            Value[] info =
                                    (Value[]) GameState.events.elementAt(item);

                            LabelItem picture = new LabelItem("", 0, 0);
                            picture.setIcon(PhoneRecord.buildFrame(info[4].intValue()));
                            ((GridView) screen.getComponent(68007)).setCell(picture, 4 * (item - k));

                            LabelItem text1 = new LabelItem("",
                                    ((GridView) screen.getComponent(68007)).getColumnWidth(1) - 8, 0, 0, 0);
                            text1.setStyle(64 << 20, false);
                            text1.setText(((StringValue) info[0]).toString());
                            text1.color =
                                    GameText.colors[9];
                            ((GridView) screen.getComponent(68007)).setCell(text1, 4 * (item - k) + 1);

                            StringBuffer countText = UiUtil.append((StringBuffer) null, (long) info[2].intValue());
                            UiUtil.append(countText, "/");
                            UiUtil.append(countText, info[3].intValue());

                            LabelItem text2 = new LabelItem("",
                                    GameText.colors[9], 0);
                            text2.setText(countText.toString());
                            ((GridView) screen.getComponent(68007)).setCell(text2, 4 * (item - k) + 2);
                            text2 = new LabelItem("",
                                    GameText.colors[9], 0);
                            // Only state 6 with teamFlag 0 gets a status text, from info[10]: 0
                            // gives menuTexts[76] and 1 gives menuTexts[75]. Other values leave it
                            // empty. This is the same condition that offers menuTexts[51].
                            if (info[7].intValue() == 6
                                    && info[9].intValue() == 0) {
                                if (info[10].intValue() == 0) {
                                    text2.setText(GameText.menuTexts[76]);
                                } else if (info[10].intValue() == 1) {
                                    text2.setText(GameText.menuTexts[75]);
                                }
                            }
                            else
                                text2.setText("—");
                            ((GridView) screen.getComponent(68007)).setCell(text2, 4 * (item - k) + 3);
                        }
                    } else
                        showPanel(screen, false);
                    break;
                case 1:
                    if (itemRows.size() > 0) {
                        showPanel(screen, true);
                        ((GridView) screen.getWidget(68007)).setCursor(0);
                        ((GridView) screen.getWidget(68007)).setTotalWidth(
                                screen.getValue(5).intValue() << 2
                        );

                        StringBuffer text = UiUtil.append((StringBuffer) null,
                                (long) ((ByteValue) screen.getValue(3)).value);
                        UiUtil.append(text, "/");
                        UiUtil.appendLong(text, ((ByteValue) screen.getSlot(4)).value);
                        ((LabelItem) screen.getComponent(68011)).setText(text.toString());
                        ((LabelItem) screen.getComponent(68011)).color =
                                GameText.colors[9];

                        LabelItem text2;
                        for (int i = 0; i < itemRows.size(); i++) {
                            Value[] values =
                                    (Value[]) itemRows.elementAt(i);

                            LabelItem picture = new LabelItem("", 0, 0);
                            picture.setIcon(PhoneRecord.buildFrame(values[5].intValue()));
                            ((GridView) screen.getComponent(68007)).setCell(picture, i * 4);

                            LabelItem nameLabel = new LabelItem("",
                                    GameText.colors[9], 0);
                            nameLabel.setText(((StringValue) values[2]).toString());
                            ((GridView) screen.getComponent(68007)).setCell(nameLabel, i * 4 + 1);

                            StringBuffer countText = UiUtil.append((StringBuffer) null, (long) values[3].intValue());
                            UiUtil.append(countText, "/");
                            // values[4] is shown unsigned, so bytes 128 to 255 do not print as
                            // negative. The skill tab prints its bytes signed.
                            UiUtil.appendLong(countText, UiUtil.unsignedByte(((ByteValue) values[4]).value));

                            text2 = new LabelItem("",
                                    GameText.colors[9], 0);
                            text2.setText(countText.toString());
                            ((GridView) screen.getComponent(68007)).setCell(text2, i * 4 + 2);
                            text2 = new LabelItem("",
                                    GameText.colors[9], 0);
                            text2.setText("—");
                            ((GridView) screen.getComponent(68007)).setCell(text2, i * 4 + 3);
                        }

                    } else
                        showPanel(screen, false);
                    break;
                case 2:
                    if (skillRows.size() > 0) {
                        showPanel(screen, true);
                        ((GridView) screen.getWidget(68007)).setCursor(0);
                        ((GridView) screen.getWidget(68007)).setTotalWidth(
                                ((ByteValue) screen.getValue(8)).value << 2
                        );

                        StringBuffer text = UiUtil.append((StringBuffer) null,
                                new StringBuffer().append(((ByteValue) screen.getValue(6)).value).append("/").toString());
                        UiUtil.appendLong(text, ((ByteValue) screen.getSlot(7)).value);
                        ((LabelItem) screen.getComponent(68011)).setText(text.toString());
                        ((LabelItem) screen.getComponent(68011)).color =
                                GameText.colors[9];
                        LabelItem text2;
                        for (int i = 0; i < skillRows.size(); i++) {
                            Value[] values =
                                    (Value[]) skillRows.elementAt(i);

                            String name = ((StringValue) values[2]).toString();
                            byte maxCapacity = ((ByteValue) values[3]).value;
                            byte skillCount = ((ByteValue) values[4]).value;
                            Sprite icon = PhoneRecord.buildFrame(values[5].intValue());

                            LabelItem picture = new LabelItem("", 0, 0);
                            picture.setIcon(icon);
                            ((GridView) screen.getComponent(68007)).setCell(picture, i << 2);

                            text2 = new LabelItem(name,
                                    GameText.colors[9], 0);
                            ((GridView) screen.getComponent(68007)).setCell(text2, (i << 2) + 1);

                            StringBuffer text3 = new StringBuffer(new StringBuffer()
                                    .append(maxCapacity).append("/").toString());
                            UiUtil.append(text3, skillCount);
                            text2 = new LabelItem(text3.toString(),
                                    GameText.colorPalette[9], 0);
                            ((GridView) screen.getComponent(68007)).setCell(text2, (i << 2) + 2);
                            text2 = new LabelItem("—",
                                    GameText.colorPalette[9], 0);
                            ((GridView) screen.getComponent(68007)).setCell(text2, i * 4 + 3);
                        }

                    } else
                        showPanel(screen, false);
                    break;
                default:
                    break;
            }
        }

        // Grid 68007 is known to exist here because of the early return. The content ends 10 above
        // the grid's bottom edge.
        if (screen.getWidget(68007).isLocked())
            screen.contentHeight = (screen.getComponent(68007).posY +
                    screen.getComponent(68007).height - 10);
    }

    // border 10 frames a filled list, 11 an empty one
    private static void showPanel(GameScreen screen, boolean hasItems) {
        int borderId = hasItems ? 10 : 11;
        CacheManager.getInstance().loadTexts(screen, 68, borderId);
    }

    /**
     * Detail record layout: [0] name, [1] first value, [2] type, [3] signed amount, [4] icon id,
     * [5] text.
     */
    public final void fillDetail(GameScreen screen) {
        Value[] detail = this.detailRecord;

        ((LabelItem) screen.getWidget(69001)).setIcon(PhoneRecord.buildFrame(detail[4].intValue()));
        ((LabelItem) screen.getComponent(69002)).setText(detail[0].toString());
        ((LabelItem) screen.getComponent(69002)).color =
                GameText.colors[9];

        ScrollList list = (ScrollList) screen.getComponent(69003);
        // The list is cleared first, so calling this again replaces the lines rather than adding
        // to them.
        list.clear();

        appendLine(list, GameText.detailTexts[506], ":*0", Integer.toString(detail[1].intValue()), false);

        // Both signs of the amount give a line, showing its absolute value; zero gives none.
        // Math.abs(Integer.MIN_VALUE) stays negative, so that value is skipped too.
        if (Math.abs(detail[3].intValue()) > 0) {
            String type = "";
            switch (detail[2].intValue()) {
                case 0:
                    type = GameText.detailTexts[507];
                    break;
                case 1:
                    type = GameText.detailTexts[508];
                    break;
                case 2:
                    type = GameText.detailTexts[509];
                    break;
                // A type outside 0 to 2 gives an empty label, but the amount line is still added.
                default:
                    break;
            }
            appendLine(list, type, ":*0", Integer.toString(Math.abs(detail[3].intValue())), false);
        }

        appendLine(list, GameText.detailTexts[510], ":_*0", detail[5].toString(), true);

        list.setSize(0, list.getTotalHeight());
        screen.contentHeight = (list.posY + list.height);

    }

    /**
     * Builds "*9" + label + suffix + value. With wrap set, the text goes through addWords;
     * otherwise it is added as one item.
     */
    private static void appendLine(ScrollList list, String label, String suffix, String value, boolean wrap) {
        StringBuffer buffer = UiUtil.append((StringBuffer) null, "*9");
        UiUtil.append(buffer, label);
        UiUtil.append(buffer, suffix);
        UiUtil.append(buffer, value);
        if (wrap)
            list.addWords(buffer.toString());
        else
            list.addItem(buffer.toString(), false);
    }

    /**
     * Summary record layout: [1] name, [2] first value, [3]/[4] current and maximum, [5] and [6]
     * optional counts, [7] text, [8] icon id. Unlike fillDetail, the list is not cleared, so any
     * existing lines stay above these.
     */
    public final void fillSummary(GameScreen screen) {
        ScrollList list = (ScrollList) screen.getComponent(69003);

        if (!list.isLocked())
            screen.showWidget(69003, false);

        Value[] summary = this.detailRecord;

        ((LabelItem) screen.getWidget(69001)).setIcon(PhoneRecord.buildFrame(summary[8].intValue()));
        ((LabelItem) screen.getComponent(69002)).setText(((StringValue) summary[1]).toString());
        ((LabelItem) screen.getComponent(69002)).color =
                GameText.colors[9];

        appendLine(list, GameText.detailTexts[506], ":*0", Integer.toString(summary[2].intValue()), false);

        // The current/maximum line appears only when the maximum is above 0. The casts require [4]
        // to be an IntValue and [5] and [6] ShortValues.
        if (((IntValue) summary[4]).value > 0) {
            appendLine(list, GameText.detailTexts[511], ":*0",
                    new StringBuffer().append(summary[3].intValue()).append("/").append(summary[4].intValue()).toString(),
                    false);
        }
        if (((ShortValue) summary[5]).value > 0) {
            appendLine(list, GameText.detailTexts[123], ":*0", Integer.toString(summary[5].intValue()), false);
        }
        if (((ShortValue) summary[6]).value > 0) {
            appendLine(list, GameText.detailTexts[124], ":*0", Integer.toString(summary[6].intValue()), false);
        }
        appendLine(list, GameText.moduleLabels[49], ":_*0", summary[7].toString(), true);

        list.setSize(0, list.getTotalHeight());
        screen.contentHeight = (list.posY + list.height - 20);
    }

    public final void handleSlotUse(GameScreen screen) {
        // Grid 70013 has three cells per row, so cell index / 3 is the row in abortList.
        int index = ((GridView) screen.getWidget(70013)).getCursor() / 3;
        Value[] row = (Value[]) this.abortList.elementAt(index);
        int id = row[1].intValue();
        // This local action shadows the field; the setCurrentId call at the end uses the field.
        int action = GameController.popValue(10);
        GameScreen slotScreen = ScreenStack.getInstance().findScreen(70);
        // Value slot 1 of screen 70 on the stack decides which variant choice 1 sends.
        int boundId = slotScreen.getValue(1).intValue();

        if (action == 0) {
            Network.getInstance();
            Network.send(1032, new ByteValue((byte) 1), new IntValue(id));
        }
        if (action == 1) {
            // 2808 sends mode 1 and 2836 sends mode 2; for any other value choice 1 sends nothing.
            if (boundId == 2808) {
                Network.getInstance();
                Network.send(1138, new ByteValue((byte) 2), new IntValue(id), new ByteValue((byte) 1),
                        new IntValue(GameState.player.getOwnerId()));
            } else if (boundId == 2836) {
                Network.getInstance();
                Network.send(1138, new ByteValue((byte) 2), new IntValue(id), new ByteValue((byte) 2),
                        new IntValue(GameState.player.getOwnerId()));
            }
        }

        screen.setCurrentId(this.action);
    }

/*
 * Handlers for screens 70, 71 and 72, whose widget ids start with the screen number. List grids
 * use three cells per row.
 */
    private int pendingIndex = -1;
    private long[] timestamps = new long[2];
    private Value[] pendingValues;
    private int pendingCount;
    private PhoneRecord lastRecord;
    public Vector countList;
    public Value[] transferBuffer;
    public static PhoneRecord logInfo;

    /**
     * Caches the selected entry in the static logInfo, which handleButton reads.
     */
    public final void refreshItemInfo(GameScreen screen) {
        logInfo = controller.takeSelectedItem();
        ((LabelItem) screen.getWidget(70002)).setItem(logInfo);
        LabelItem labelitem1 = (LabelItem) screen.getWidget(70004);
        // Bit 0x80 of sheetX marks entries shown with a multiplier, and width 1 forces that
        // multiplier to 1. Without the bit, the multiplier is always reset to 1. logInfo is
        // dereferenced here, so takeSelectedItem must return an entry.
        if ((logInfo.sheetX & 0x80) != 0) {
            if (logInfo.width == 1) {
                screen.getSlot(0).setValue(1);
            }
            labelitem1.setText(logInfo.label + "X" + screen.getSlot(0).intValue());
        } else {
            screen.getSlot(0).setValue(1);
            labelitem1.setText(logInfo.label);
        }
        labelitem1.color = UiUtil.getRankColor((long) logInfo.mapY);
    }

    /**
     * FIRE on the price 70007 of screen 70 opens its text box (digits), as the other forms' fields
     * do.
     */
    public final void editPrice(GameScreen screen) {
        TextField2 field = (TextField2) screen.getWidget(70007);
        TextInputForm.show(GameText.messages[375], field.getMaxLength(), 2, field.takeText().toString(), screen);
    }

    /**
     * Dispatches by which widget of screen 70 has focus.
     */
    public final void handleButton(int key, GameScreen screen) {
        int selectedId = screen.getSlot(1).intValue();
        if (screen != null) {
            if (screen.getWidget(70002) != null) {
                if (screen.getWidget(70002).isFocused()) {
                    if (logInfo != null) {
                        Display.setBusy(true, false);
                        Network.getInstance();
                        Network.send(1032, new ByteValue((byte) 1), new IntValue(logInfo.mapX));
                        return;
                    }
                } else {
                    if (screen.getWidget(70005).isFocused()) {
                        int i = 1;
                        if (selectedId == 2836) {
                            i = 2;
                        }
                        Display.setBusy(false, false);
                        controller.startSelection(i, screen, true, new String[]{"\u67e5\u770b", "\u6dfb\u52a0"}, true);
                        return;
                    }
                    ScreenStack.getInstance();
                    // This is the confirm key that the 70009 branch below hands to showMenu. It
                    // only sends after that branch has filled buffer. Mode 2 is used for layout
                    // 2836 and 1 otherwise.
                    if (key == ScreenStack.toKey(70) + 2) {
                        int i = 1;
                        if (selectedId == 2808) {
                            i = 1;
                        } else if (selectedId == 2836) {
                            i = 2;
                        }
                        Display.setBusy(true, false);
                        Network.getInstance();
                        Network.send(1138, new ByteValue((byte) 1), (IntValue) transferBuffer[1], (IntValue) transferBuffer[2], new ByteValue((byte) i), new IntValue(GameState.player.getOwnerId()), (ByteValue) transferBuffer[3], (IntValue) transferBuffer[4], new IntValue(0));
                        return;
                    }
                    if (screen.getWidget(70009).isFocused()) {
                        Display.setBusy(false, false);
                        // With no selected entry, message 513 is shown instead of building a
                        // request.
                        if (logInfo == null) {
                            // The dialog x position is half the screen width minus 40.
                            ScreenStack.getInstance().showDialog("", GameText.messages[513], 96, 0, (Display.screenWidth >> 1) - 40, 0L);
                            return;
                        }
                        int i5 = ((TextField2) screen.getWidget(70007)).getIntValue();
                        byte b3 = ((ByteValue) screen.getSlot(0)).value;
                        // Zero or negative quantities stop here with message 192, and nothing is
                        // sent.
                        if (i5 <= 0) {
                            ScreenStack.getInstance().showDialog("", GameText.messages[192], 96, 0, (Display.screenWidth >> 1) - 40, 0L);
                            return;
                        }
                        // Every confirmation gets a fresh buffer. Only indices 1, 2, 3, 4 and 6
                        // are set, at the same positions itemList rows use; the rest stay null.
                        transferBuffer = new Value[10];
                        transferBuffer[1] = new IntValue(logInfo.mapX);
                        transferBuffer[2] = new IntValue(logInfo.mapY);
                        transferBuffer[3] = new ByteValue(b3);
                        transferBuffer[4] = new IntValue(i5);
                        transferBuffer[6] = new StringValue(logInfo.label);
                        StringBuffer stringBuffer = new StringBuffer(GameText.messages[190]);
                        UiUtil.appendLong(stringBuffer, ((IntValue) transferBuffer[4]).value);
                        UiUtil.appendString(stringBuffer, GameText.messages[191]);
                        UiUtil.appendString(stringBuffer, UiUtil.getRankMark((long) logInfo.mapY));
                        UiUtil.appendString(stringBuffer, ((StringValue) transferBuffer[6]).toString());
                        // This is the same 0x80 test as refreshItemInfo, so the confirmation text
                        // shows "X count" only when the label does.
                        if ((logInfo.sheetX & 0x80) != 0) {
                            UiUtil.appendString(stringBuffer, " X ");
                            UiUtil.appendLong(stringBuffer, ((ByteValue) transferBuffer[3]).value);
                        }
                        ScreenStack stack = ScreenStack.getInstance();
                        String str = stringBuffer.toString();
                        ScreenStack.getInstance();
                        int i2 = ScreenStack.toKey(70) + 2;
                        ScreenStack.getInstance();
                        stack.showMenu(str, "", i2, ScreenStack.toKey(70) + 102, false, screen, null);
                    } else {
                        if (screen.getWidget(70013).isFocused()) {
                            GameController.showListDialog(-1, -1, 1, 36, 0, new String[]{GameText.actionLabels[2], GameText.actionLabels[66]}, 67108864, screen);
                            action = 70013;
                        }
                    }
                }
                return;
            }
        }
    }

    public final void buildItemRows(GameScreen screen) {
        int size = itemList.size();
        GridView gridView = (GridView) screen.getWidget(70013);
        gridView.clearCells();
        // Each item takes three cells: icon, name and price. Example: 4 items give width 12, and
        // item 2 fills cells 6, 7 and 8.
        if (size > 0) {
            gridView.setTotalWidth(size * 3);
            Widget widget = (LabelItem) screen.getWidget(70009);
            // Right navigation from 70009 leads into the grid only while it has rows; with none,
            // rightAction is set to -1.
            widget.rightAction = 70013;
            for (int i = 0; i < size; i++) {
                Value[] value = (Value[]) itemList.elementAt(i);
                Sprite icon = PhoneRecord.buildFrame(((IntValue) value[2]).value);
                String nameStr = ((StringValue) value[6]).asString();
                int price = ((IntValue) value[4]).value;
                byte amount = ((ByteValue) value[3]).value;
                LabelItem task = new LabelItem("", 18, 18, 0, 0);
                task.setIcon(icon);
                task.setCodeBadge(((IntValue) value[2]).value);
                gridView.setCell(task, i * 3);
                LabelItem count = new LabelItem("", 80, 18, 0, 0);
                if (amount > 1) {
                    count.setText(nameStr + "X" + amount);
                } else {
                    count.setText(nameStr);
                }
                count.color = UiUtil.getRankColor((long) ((IntValue) value[2]).value);
                gridView.setCell(count, i * 3 + 1);
                LabelItem level = new LabelItem(price + "", 64, 18, 0, 0);
                level.color = GameText.colorPalette[9];
                gridView.setCell(level, i * 3 + 2);
            }
            screen.contentHeight = gridView.posY + gridView.height;
            return;
        }
        ((LabelItem) screen.getWidget(70009)).rightAction = -1;
    }

    public static void setLabelsForMode(GameScreen screen) {
        int layoutKey = screen.getSlot(1).intValue();
        // Only layout 2836 relabels these four widgets; every other key leaves the existing texts.
        if (layoutKey != 2808 && layoutKey != 2833 && layoutKey != 2834 && layoutKey == 2836) {
            ((LabelItem) screen.getWidget(70001)).setText(GameText.messages[514]);
            ((LabelItem) screen.getWidget(70005)).setText(GameText.messages[515]);
            ((LabelItem) screen.getWidget(70010)).setText(GameText.messages[516]);
            ((LabelItem) screen.getWidget(70011)).setText(GameText.messages[517]);
        }
    }

    /**
     * Opens screen 72 for a category, or the 71003 count overlay, depending on the focused widget.
     */
    public final void handleItemTransfer(GameScreen screen) {
        int cursor;
        int row = cursor = ((GridView) screen.getWidget(71002)).getCursor();
        int optionIndex = screen.getSlot(2).intValue();
        int tabCount = 1;
        if (optionIndex == 2809) {
            tabCount = 1;
        } else if (optionIndex == 2835) {
            tabCount = 6;
            // For layout 2835, cursor position 2 is sent as 4 in every code built below. row keeps
            // the unmapped position for the maxRows test.
            if (cursor == 2) {
                cursor = 4;
            }
        } else if (optionIndex == 2832) {
            tabCount = 5;
        }
        int currentId = screen.currentId;
        if (currentId == 71001) {
            action = 71001;
            GameScreen screen2 = ScreenStack.getInstance().pushScreen(72, (byte) 3, new GameScreen(0, 0, 0, -1));
            if (tabCount == 5) {
                ((LabelItem) screen2.getWidget(72006)).setText(GameText.attributeLabels[34]);
            }
            // Slot 0 keeps the category code of the request sent below.
            screen.setSlot(0, new ShortValue((short) tabCount));
            if (screen2 != null) {
                Network.getInstance();
                Network.send(1138, new ByteValue((byte) 3), new IntValue(GameState.player.getOwnerId()), new ShortValue((short) tabCount), (ShortValue) screen2.getSlot(0), new ByteValue(GameText.iconHeight));
            }
        } else {
            currentId = screen.currentId;
            if (currentId == 71002) {
                action = 71002;
                int maxRows = getMaxRows(optionIndex);
                if (optionIndex == 2809) {
                    // Layout 2809 opens the drill-down only for rows 0 to 22, although getMaxRows
                    // gives 24. From row 23 on it goes straight to screen 72, while other layouts
                    // just return.
                    maxRows = 23;
                }
                if (row < maxRows) {
                    screen.showWidget(71003, true);
                    // The overlay is placed at slot 1 plus the page height for the current scroll.
                    screen.getWidget(71003).posY = (short) (screen.getSlot(1).intValue() + Widget.getPageHeight(screen.code));
                    Network.getInstance();
                    // Subcommand 13 packs tab and cursor into one byte; for example, tabCount 6
                    // with cursor 4 gives 64. The cast keeps only the low byte, so the value must
                    // stay under 128.
                    Network.send(1138, new ByteValue((byte) 13), new ByteValue((byte) (cursor + tabCount * 10)));
                } else {
                    if (optionIndex != 2809) {
                        return;
                    }
                    GameScreen screen2;
                    if ((screen2 = ScreenStack.getInstance().pushScreen(72, (byte) 3, new GameScreen(0, 0, 0, -1))) != null) {
                        screen.getSlot(0).setValue(cursor + tabCount * 10);
                        Network.getInstance();
                        Network.send(1138, new ByteValue((byte) 3), new IntValue(GameState.player.getOwnerId()), new ShortValue((short) (cursor + tabCount * 10)), (ShortValue) screen2.getSlot(0), new ByteValue(GameText.iconHeight));
                    }
                }
            } else {
                currentId = screen.currentId;
                if (currentId == 71007) {
                    screen.setSlot(0, new ShortValue((short) 34));
                    GameScreen screen2 = ScreenStack.getInstance().pushScreen(72, (byte) 3, new GameScreen(0, 0, 0, -1));
                    if (tabCount == 5) {
                        ((LabelItem) screen2.getWidget(72006)).setText(GameText.attributeLabels[34]);
                    }
                    if (screen2 != null) {
                        Network.getInstance();
                        Network.send(1138, new ByteValue((byte) 3), new IntValue(GameState.player.getOwnerId()), new ShortValue((short) 34), (ShortValue) screen2.getSlot(0), new ByteValue(GameText.iconHeight));
                    }
                } else {
                    currentId = screen.currentId;
                    if (currentId == 71003) {
                        GridView gridView = (GridView) screen.getWidget(71003);
                        int cellIndex = gridView.getCursor();
                        int columns = gridView.getColumnCount();
                        // 선택한 행의 마지막 열이 수량 라벨
                        int countCell = cellIndex / columns * columns + (columns - 1);
                        // A missing count cell does nothing. A "(0)" count shows the empty message
                        // (518 for layout 2832, 195 otherwise) and leaves the overlay open.
                        if (gridView.getCell(countCell) != null) {
                            if (((LabelItem) gridView.getCell(countCell)).getText().equals("(0)")) {
                                if (optionIndex == 2832) {
                                    ScreenStack.getInstance().showDialog("", GameText.messages[518], 96, 0, (Display.screenWidth >> 1) - 40, 0L);
                                } else {
                                    ScreenStack.getInstance().showDialog("", GameText.messages[195], 96, 0, (Display.screenWidth >> 1) - 40, 0L);
                                }
                            } else {
                                screen.hideWidget(71003);
                                // Closing the overlay returns focus to the widget id saved in
                                // action.
                                screen.setCurrentId(action);
                                int rowIndex;
                                // The first grid row is a header, so rowIndex 0 is the first data
                                // row, and it keeps the plain two-digit code. Example: with 3
                                // columns, cell 7 is grid row 2, which is rowIndex 1.
                                if ((rowIndex = cellIndex / gridView.getColumnCount() - 1) == 0) {
                                    screen.setSlot(0, new ShortValue((short) (tabCount * 10 + cursor)));
                                } else {
                                    // Rows after the header become a three-digit code,
                                    // (tabCount*10 + cursor)*10 plus the row. Layout 2809 counts
                                    // rows from the bottom, while 2835 and 2832 count from the
                                    // top, matching where buildCountLabels placed each count.
                                    // Example: tabCount 1, cursor 2, 5 grid rows and rowIndex 1
                                    // give 12*10 + 4 - 1 = 123.
                                    short tab = (short) ((tabCount * 10 + cursor) * 10 + (gridView.getRowCount() - 1) - rowIndex);
                                    if (optionIndex == 2835 || optionIndex == 2832) {
                                        tab = (short) ((tabCount * 10 + cursor) * 10 + rowIndex);
                                    }
                                    screen.setSlot(0, new ShortValue(tab));
                                }
                                GameScreen screen2 = ScreenStack.getInstance().pushScreen(72, (byte) 3, new GameScreen(0, 0, 0, -1));
                                if (tabCount == 5) {
                                    ((LabelItem) screen2.getWidget(72006)).setText(GameText.attributeLabels[34]);
                                }
                                Network.getInstance();
                                Network.send(1138, new ByteValue((byte) 3), new IntValue(GameState.player.getOwnerId()), (ShortValue) screen.getSlot(0), (ShortValue) screen2.getSlot(0), new ByteValue(GameText.iconHeight));
                            }
                        }
                    }
                }
            }
        }
        Display.setBusy(true, false);
    }

    /**
     * Rows of screen 71 below this limit open the drill-down overlay. An unknown layout gives 0,
     * so no row opens it.
     */
    public static int getMaxRows(int layoutId) {
        int maxRows = 0;
        if (layoutId == 2809) {
            maxRows = 24;
        } else if (layoutId == 2835) {
            maxRows = GameText.materialTypes.length;
        } else if (layoutId == 2832) {
            maxRows = 5;
        }
        return maxRows;
    }

    /**
     * When 71003 reports locked, back closes only that overlay and refocuses action. Otherwise
     * screen 71 is dismissed.
     */
    public final void closeDrillDown(GameScreen screen) {
        if (screen.getWidget(71003).isLocked()) {
            screen.hideWidget(71003);
            screen.setCurrentId(action);
            return;
        }
        ScreenStack.getInstance().dismissScreen(71);
    }

    /**
     * Fills the last-column count labels of overlay 71003 from acceptList. Each entry's value[0] is
     * a row code and value[1] its count.
     */
    public final void buildCountLabels(GameScreen screen) {
        int layoutId = screen.getSlot(2).intValue();
        GridView labelGrid = (GridView) screen.getWidget(71003);
        int cnt = labelGrid.getRowCount();
        int i = 0;
        // One count label per row after the header, so a grid with no rows makes this size
        // negative.
        LabelItem[] countLabels = new LabelItem[cnt - 1];
        for (i = 0; i < countLabels.length; i++) {
            countLabels[i] = new LabelItem("", GameText.colorPalette[0], 0);
        }
        if (acceptList.size() > 0) {
            for (i = 0; i < acceptList.size(); i++) {
                Value[] value = (Value[]) acceptList.elementAt(i);
                if (((ShortValue) value[0]).value > 100) {
                    int i2 = ((ShortValue) value[0]).value % 100 % 10;
                    // Only the last digit of the code selects the row, so 1523 gives 3. With 5
                    // grid rows and 3 columns, layout 2809 puts label 1 in cell (5-3)*3 + 2 = 8.
                    // Layouts 2835 and 2832 put it in cell (3+1)*3 + 2 = 14. The digit must stay
                    // below the row count or the label index goes negative.
                    countLabels[cnt - 1 - i2].setText("(" + ((ShortValue) value[1]).value + ")");
                    if (layoutId == 2809) {
                        labelGrid.setCell(countLabels[cnt - 1 - i2], (cnt - i2) * labelGrid.getColumnCount() + (labelGrid.getColumnCount() - 1));
                    } else if (layoutId == 2835) {
                        labelGrid.setCell(countLabels[cnt - 1 - i2], (i2 + 1) * labelGrid.getColumnCount() + (labelGrid.getColumnCount() - 1));
                    } else if (layoutId == 2832) {
                        labelGrid.setCell(countLabels[cnt - 1 - i2], (i2 + 1) * labelGrid.getColumnCount() + (labelGrid.getColumnCount() - 1));
                    }
                } else {
                    // Codes of 100 or less belong to the first data row, and their count goes in
                    // the last column of grid row 1 (cell 2*columns - 1).
                    countLabels[0].setText("(" + ((ShortValue) value[1]).value + ")");
                    labelGrid.setCell(countLabels[0], 2 * labelGrid.getColumnCount() - 1);
                }
            }

        } else {
            // With no counts, every label reads "(0)", which handleItemTransfer treats as empty.
            for (i = 0; i < countLabels.length; i++) {
                countLabels[i].setText("(0)");
            }
        }
    }

    /**
     * FIRE on a row of screen 72 over the pet search 112: its rows are in PetMenuScreen.slotsA (1138
     * sub 21), not in itemList, which adjustQuantity needs for its action list; the list's two
     * entries that handleBattleAction takes (buy, look at the pet).
     */
    public final void openPetRowActions(GameScreen screen) {
        action = 72008;
        GameController.showListDialog(-1, -1, 1, 72, 0, new String[]{GameText.actionLabels[42], GameText.actionLabels[43]}, 67108864, screen);
    }

    public final void handleBattleAction(GameScreen screen) {
        Value[] value;
        int i_cursel = GameController.popValue(10);
        // The list grid has three columns, so cursor / 3 is the row.
        int index = ((GridView) screen.getWidget(72008)).getCursor() / 3;
        GameScreen listScreen = ScreenStack.getInstance().findScreen(71);
        GameScreen evolveScreen = ScreenStack.getInstance().findScreen(112);
        switch (i_cursel) {
            case 0:
                if (PetMenuScreen.getInstance().slotsA != null) {
                    Network.getInstance();
                    // slotsA is read per row with a stride of five. Offset 4 gives the id, and
                    // offsets 6 and 7 the values sent after the fixed code 5. When screen 112 is
                    // open, its slot 1 becomes 2.
                    Network.send(1138, new ByteValue((byte) 4), new IntValue(((IntValue) PetMenuScreen.getInstance().slotsA.elementAt(index * 5 + 4)).value), new IntValue(GameState.player.getOwnerId()), new ShortValue((short) 5), new IntValue(((IntValue) PetMenuScreen.getInstance().slotsA.elementAt(index * 5 + 6)).value), new IntValue(((IntValue) PetMenuScreen.getInstance().slotsA.elementAt(index * 5 + 7)).value));
                    if (evolveScreen != null) {
                        evolveScreen.setSlot(1, new ShortValue((short) 2));
                        return;
                    }
                    break;
                }
                int cursor2 = ((GridView) screen.getWidget(72008)).getCursor();
                value = (Value[]) itemList.elementAt(cursor2 / ((GridView) screen.getWidget(72008)).getColumnCount());
                int i_lvl = ((IntValue) value[4]).value;
                Network.getInstance();
                Network.send(1138, new ByteValue((byte) 4), new IntValue(((IntValue) value[1]).value), new IntValue(GameState.player.getOwnerId()), new ShortValue((short) 5), new IntValue(i_lvl), new IntValue(0));
                return;
            case 1:
                // evolving is set before either request. When screen 71 is open, the item goes
                // through request 1032 subcommand 9 instead of requestPet.
                PetMenu.evolving = 1;
                if (PetMenuScreen.getInstance().slotsA != null) {
                    PetMenu.getInstance().requestPet(((IntValue) PetMenuScreen.getInstance().slotsA.elementAt(index * 5 + 4)).value);
                    return;
                }
                value = (Value[]) itemList.elementAt(index);
                if (listScreen != null) {
                    Network.getInstance();
                    Network.send(1032, new ByteValue((byte) 9), (IntValue) value[1]);
                    return;
                }
                PetMenu.getInstance();
                PetMenu.evolving = 1;
                PetMenu.getInstance().requestPet(value[1].intValue());
                break;
            default:
                break;
        }
    }

    /**
     * Result toKey(72) + 2, the purchase confirmed (handleItemAction keeps the item in slot 3): 1138
     * sub 4 as handleBattleAction sends it, with the row's price and the list's category (slot 0
     * of screen 71, as adjustQuantity pages it); the answer is 1138 sub 12.
     */
    public final void confirmPurchase(GameScreen screen) {
        Value[] value = (Value[]) itemList.elementAt(((GridView) screen.getWidget(72008)).getCursor() / 3);
        GameScreen listScreen = ScreenStack.getInstance().findScreen(71);
        Display.setBusy(true, false);
        Network.send(1138, new ByteValue((byte) 4), (IntValue) screen.getSlot(3), new IntValue(GameState.player.getOwnerId()), (ShortValue) listScreen.getSlot(0), new IntValue(((IntValue) value[4]).value), new IntValue(0));
    }

    public final void handleItemAction(GameScreen screen) {
        Value[] value;
        int i_cursel = GameController.popValue(10);
        int i_fli = ((GridView) screen.getWidget(72008)).getCursor() / 3;
        value = (Value[]) itemList.elementAt(i_fli);
        switch (i_cursel) {
            case 0:
                // Slot 3 keeps the item id for the confirm key toKey(72)+2 given to the menu
                // below.
                screen.setSlot(3, (IntValue) value[1]);
                StringBuffer bf = new StringBuffer(GameText.messages[259]);
                UiUtil.appendLong(bf, ((IntValue) value[4]).value);
                UiUtil.appendString(bf, GameText.messages[257]);
                UiUtil.appendString(bf, UiUtil.getRankMark((long) value[2].intValue()));
                UiUtil.appendString(bf, ((StringValue) value[6]).toString());
                // Bit 2 of value[9] adds the "X count" part.
                if ((((ByteValue) value[9]).value & 2) != 0) {
                    UiUtil.appendString(bf, "    X  ");
                    UiUtil.appendLong(bf, ((ByteValue) value[3]).value);
                }
                ScreenStack stack4 = ScreenStack.getInstance();
                String str4 = bf.toString();
                ScreenStack.getInstance();
                int i_objValueId = ScreenStack.toKey(72) + 2;
                ScreenStack.getInstance();
                stack4.showMenu(str4, "", i_objValueId, ScreenStack.toKey(72) + 102, false, screen, null);
                return;
            case 1:
                Display.setBusy(true, false);
                GameScreen view = ScreenStack.getInstance().findScreen(71);
                // Screen 71 must be open here. Layout 2832 routes the item to requestPet; other
                // layouts use request 1032 subcommand 9.
                if (((ShortValue) view.getSlot(2)).value == 2832) {
                    PetMenu.getInstance();
                    PetMenu.evolving = 1;
                    PetMenu.getInstance().requestPet(value[1].intValue());
                    return;
                }
                Network.getInstance();
                Network.send(1032, new ByteValue((byte) 9), (IntValue) value[1]);
                return;
            case 2:
                Display.setBusy(true, false);
                Network.getInstance();
                // Options 2 to 4 all use the text in value[10].
                Network.send(1303, new ByteValue((byte) 1), new IntValue(0), (StringValue) value[10]);
                return;
            case 3:
                GameController.sendText(0, ((StringValue) value[10]).toString());
                return;
            case 4:
                GameScreen im = ScreenStack.getInstance().pushScreen(21, (byte) 3, new GameScreen(0, 0, 0, -1));
                PetMenuScreen.getInstance().setFriendFromText(((StringValue) value[10]).toString(), im);
                break;
            default:
                break;
        }
    }

    /**
     * Fills grid 72008 from itemList with icon, name and quantity cells. An empty list hides it.
     */
    public final void buildItemList(GameScreen screen) {
        if (itemList.size() > 0) {
            GameScreen listScreen = ScreenStack.getInstance().findScreen(71);
            GameScreen evolveScreen = ScreenStack.getInstance().findScreen(112);
            // Slots 0 and 1 hold the current page and the total.
            chooser.setPageCounter(screen.getSlot(0).intValue(), screen.getSlot(1).intValue());
            GridView gridView2 = (GridView) screen.getWidget(72008);
            if (listScreen != null && ((ShortValue) listScreen.getSlot(2)).value == 2832) {
                ((LabelItem) screen.getWidget(72006)).setText(GameText.attributeLabels[34]);
            } else if (listScreen != null && ((ShortValue) listScreen.getSlot(2)).value == 2835) {
                ((LabelItem) screen.getWidget(72006)).setText(GameText.messages[517]);
            }
            for (int i = 0; i < itemList.size(); i++) {
                Value[] value = (Value[]) itemList.elementAt(i);
                int code = ((IntValue) value[2]).value;
                String nameStr = ((StringValue) value[6]).toString();
                int qty = ((IntValue) value[4]).value;
                byte attr = ((ByteValue) value[3]).value;
                // Layout 2832 and screen 112 use a sprite chosen by value[0] / 10, and other
                // layouts use the code frame with its badge. With neither screen open, the icon
                // cell stays empty.
                if (listScreen != null) {
                    if (((ShortValue) listScreen.getSlot(2)).value == 2832) {
                        Sprite icon = new Sprite(5301616, ((IntValue) value[0]).value / 10);
                        LabelItem task = new LabelItem("", 0, 0);
                        task.setIcon(icon);
                        gridView2.setCell(task, i * 3);
                    } else {
                        Sprite icon = PhoneRecord.buildFrame(code);
                        LabelItem task = new LabelItem("", 0, 0);
                        task.setIcon(icon);
                        task.setCodeBadge(code);
                        gridView2.setCell(task, i * 3);
                    }
                } else if (evolveScreen != null) {
                    Sprite icon = new Sprite(5301616, ((IntValue) value[0]).value / 10);
                    LabelItem task = new LabelItem("", 0, 0);
                    task.setIcon(icon);
                    gridView2.setCell(task, i * 3);
                }

                LabelItem task = new LabelItem("", 0, 0);
                if (attr > 1) {
                    task.setText(nameStr + "X" + attr);
                } else {
                    task.setText(nameStr);
                }
                task.color = UiUtil.getRankColor((long) code);
                LabelItem count = new LabelItem(qty + "", GameText.colorPalette[9], 0);
                gridView2.setCell(task, i * 3 + 1);
                gridView2.setCell(count, i * 3 + 2);
            }
            MenuScreen.setListVisible(screen, true);
            return;
        }
        MenuScreen.setListVisible(screen, false);
    }

    /**
     * keyCodes[2] and keyCodes[3] step the page down and up.
     */
    public final void adjustQuantity(GameScreen screen, int layout, GameScreen form2, GameScreen form3) {
        if (itemList.size() > 0) {
            short i_slider = ((ShortValue) screen.getSlot(0)).value;
            short i_avg = ((ShortValue) screen.getSlot(1)).value;
            // Slot 0 is the current page and slot 1 the total, the same pair buildItemList passes
            // to setPageCounter. Paging is clamped to 1..total.
            if (layout == GameText.keyCodes[2]) {
                if (i_slider > 1) {
                    --i_slider;
                }
            } else if (layout == GameText.keyCodes[3]) {
                if (i_slider < i_avg) {
                    ++i_slider;
                }
            } else {
                // Any other key on grid 72008 opens the five-entry action list, and action records
                // 72008 as its source.
                if (screen.currentId == 72008 && itemList.size() > 0) {
                    action = 72008;
                    GameController.showListDialog(-1, -1, 1, 72, 0, new String[]{GameText.actionLabels[42], GameText.actionLabels[43], GameText.actionLabels[44], GameText.actionLabels[45], GameText.actionLabels[57]}, 67108864, screen);
                }
            }
            // A request goes out only when the page actually changed. Pressing past either end
            // sends nothing: on page 3 of 3, keyCodes[3] leaves it at 3.
            if (i_slider != ((ShortValue) screen.getSlot(0)).value) {
                screen.setSlot(0, new ShortValue(i_slider));
                Display.setBusy(true, false);
                if (form3 != null) {
                    Network.getInstance();
                    Network.send(1138, new ByteValue((byte) 3), new IntValue(GameState.player.getOwnerId()), new ShortValue((short) 5), (ShortValue) screen.getSlot(0), new ByteValue(GameText.iconHeight));
                    return;
                }
                Network.getInstance();
                // Without form3, the request repeats the category code held in slot 0 of form2.
                // With form3, the category is fixed at 5.
                Network.send(1138, new ByteValue((byte) 3), new IntValue(GameState.player.getOwnerId()), (ShortValue) form2.getSlot(0), (ShortValue) screen.getSlot(0), new ByteValue(GameText.iconHeight));
            }
        }
    }


/*
 * Equipment screen 5: its slot grids, the item menu of grid 5008 and the popups placed beside the
 * focused cell.
 */
    public Value[] params;
    public Vector anchorList;
    public Vector cacheList;
    public Vector filterList = null;
    public Vector groupList;
    public int firstRow = 0;
    public int rowCount = 0;

    // ── Sub-state for slot cycling ──
    private int pageIndex2 = 0;
    private int[] slotMap;

    public final void openScreen(byte mode) {
        GameScreen screen = ScreenStack.getInstance().pushScreen(5, (byte) 3, new GameScreen(0, 0, 0, -1));
        screen.setCurrentId(5020);
        ((ScrollList2) screen.getWidget(5020)).setSelectedIndex(3);
        controller.layoutSelection(screen, 5008, 5012, false);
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
            LabelItem item = new LabelItem("", 0, 0);
            item.setIcon(new Sprite(5801616, i));
            if (i < 6) {
                ((GridView) screen.getWidget(5001)).setCell(item, i);
            } else if (i == 6) {
                ((GridView) screen.getWidget(5002)).setCell(item, i - 6);
            } else {
                ((GridView) screen.getWidget(5003)).setCell(item, i - 7);
            }
        }
        // Equipped items replace the placeholders of their slots
        int size = GameState.buildings.size();
        for (int i = 0; i < size; i++) {
            PhoneRecord record = (PhoneRecord) GameState.buildings.elementAt(i);
            if (record != null) {
                LabelItem item = new LabelItem("", 0, 0);
                item.setItem(record);
                // Cell indices here must match mapSlotToState, or a cursor would select a
                // different slot than the icon it shows. Slot values outside 1–15 are not drawn.
                switch (record.layer) {
                    case 1: ((GridView) screen.getWidget(5001)).setCell(item, 1); break;
                    case 2: ((GridView) screen.getWidget(5001)).setCell(item, 0); break;
                    case 3: ((GridView) screen.getWidget(5001)).setCell(item, 3); break;
                    case 4: ((GridView) screen.getWidget(5003)).setCell(item, 4); break;
                    case 5: ((GridView) screen.getWidget(5003)).setCell(item, 3); break;
                    case 6: ((GridView) screen.getWidget(5003)).setCell(item, 0); break;
                    case 7: ((GridView) screen.getWidget(5003)).setCell(item, 1); break;
                    case 8: ((GridView) screen.getWidget(5001)).setCell(item, 4); break;
                    case 9: ((GridView) screen.getWidget(5001)).setCell(item, 5); break;
                    case 10: ((GridView) screen.getWidget(5002)).setCell(item, 0); break;
                    case 11: ((GridView) screen.getWidget(5003)).setCell(item, 6); break;
                    case 12: ((GridView) screen.getWidget(5003)).setCell(item, 7); break;
                    case 13: ((GridView) screen.getWidget(5001)).setCell(item, 2); break;
                    case 14: ((GridView) screen.getWidget(5003)).setCell(item, 2); break;
                    case 15: ((GridView) screen.getWidget(5003)).setCell(item, 5); break;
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
        PhoneRecord selected = controller.layoutRows(screen, this.formats,
                5008, 5012, true, false);
        // With no focused widget idx stays -1, and none of the branches below run.
        if (screen.focusedWidget != null) {
            idx = screen.focusedWidget.code;
        }

        // ── Popup stage machine ──
        if (((IntValue) screen.getSlot(0)).value == 1) {
            // stage 1 → decide whether to show the pet list or close
            if (GameState.monsterList.size() != 0) {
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
            if (((ScrollList2) screen.getWidget(5017)).getSelectedIndex() == 0) {
                ((IntValue) screen.getSlot(0)).value++;
            }

            screen.hideWidget(5016);
            screen.hideWidget(5015);
            screen.hideWidget(5017);

            screen.setCurrentId(5008);
            screen.setSlot(0, new IntValue(0));
            onWarpEvent(screen, (byte) 4);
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

                applySelection(screen, true);

                byte slotKind = getSlotKind(screen);
                int slotOffset = getKindBaseIndex(slotKind);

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
                    if (rec.tileX == srcCode) {
                        rec.tileX = (short) dstCode;
                        srcInstId = rec.mapX;
                    } else if (rec.tileX == dstCode) {
                        rec.tileX = (short) srcCode;
                        dstInstId = rec.mapX;
                    }
                }

                controller.layoutSection(screen, 5008, 5012, false, slotKind);

                // Sent after the local swap and refresh. It carries both instance ids and both
                // positions, with the destination position before the source position.
                PacketDispatcher.sendCommand((short) 28,
                        srcInstId, dstInstId, (byte) 0, (short) dstCode, (short) srcCode, 0);
                return;
            }

            if (selected != null) {
                String[] options = null;
                byte slotKind = getSlotKind(screen);
                int typeCode = controller.layoutRows(screen, this.formats,
                        5008, 5012, true, false).mapY;

                switch (slotKind) {
                    case 1:
                    case 2:

                        // Only the two listed typeCodes get the fixed three-option menu.
                        if (typeCode != -1962864182 && typeCode != -1952864180) {
                            // Entered unless the item is in category 100 or 110, but category 50
                            // always enters. Items in 100 or 110 and not 50 reach the six-option
                            // menu below.
                            if (!PhoneRecord.isInNumberRange(100, typeCode) && !PhoneRecord.isInNumberRange(110, typeCode) || PhoneRecord.isInNumberRange(50, typeCode)) {
                                if (PhoneRecord.isInNumberRange(50, typeCode)) {
                                    options = new String[]{
                                                GameText.labels[2],
                                                GameText.moduleLabels[133].substring(0, 2),
                                                GameText.labels[4],
                                                GameText.labels[5]
                                            };
                                } else if (!PhoneRecord.isInNumberRange(24, typeCode)
                                        && !PhoneRecord.isInNumberRange(21, typeCode)) {
                                    if ((typeCode <= 2352810000L || typeCode >= 2352869999L)
                                            && (typeCode <= 2342110000L || typeCode >= 2342299999L)
                                            && (typeCode <= 2303000000L || typeCode >= 2304999999L)) {
                                        if (typeCode > 2315000000L && typeCode < 2319999999L) {
                                            options = new String[]{
                                                        GameText.labels[2],
                                                        GameText.labels[3],
                                                        GameText.labels[4],
                                                        GameText.labels[5]
                                                    };
                                        } else if (typeCode > -1934967296L && typeCode < -1924967297L) {
                                            options = new String[]{
                                                        GameText.labels[2],
                                                        GameText.labels[4],
                                                        GameText.labels[5]
                                                    };
                                        } else {
                                            options = new String[]{
                                                        GameText.labels[2],
                                                        GameText.labels[3],
                                                        GameText.labels[4],
                                                        GameText.labels[5]
                                                    };
                                        }
                                    } else {
                                        options = new String[]{
                                                    GameText.labels[2],
                                                    GameText.labels[4],
                                                    GameText.labels[5]
                                                };
                                    }
                                } else {
                                    options = new String[]{
                                                GameText.labels[2],
                                                GameText.labels[4],
                                                GameText.labels[5]
                                            };
                                    // labels[3] is only offered when the rank lies above the first
                                    // bound and at or below the second.
                                    if (PhoneRecord.toUnsigned(typeCode) > PhoneRecord.toUnsigned(-2104967297)
                                            && PhoneRecord.toUnsigned(typeCode) <= PhoneRecord.toUnsigned(-2094967297)) {
                                        options = new String[]{
                                                    GameText.labels[2],
                                                    GameText.labels[3],
                                                    GameText.labels[4],
                                                    GameText.labels[5]
                                                };
                                    }
                                }
                            } else {
                                // Only this menu offers labels[17] and messages[387].
                                // handleMenuChoice uses them to store the item id in level and to
                                // open the pet screen.
                                options = new String[]{
                                            GameText.labels[2],
                                            GameText.actionLabels[3],
                                            GameText.labels[4],
                                            GameText.labels[5],
                                            GameText.labels[17],
                                            GameText.messages[387]
                                        };
                            }
                        } else {
                            options = new String[]{
                                        GameText.actionLabels[2],
                                        GameText.labels[4],
                                        GameText.labels[5]
                                    };
                        }
                        break;

                    case 4:
                        options = new String[]{
                                    GameText.actionLabels[2],
                                    GameText.labels[4],
                                    GameText.labels[5]
                                };
                        if (PhoneRecord.toUnsigned(typeCode) > PhoneRecord.toUnsigned(-2104967297)
                                && PhoneRecord.toUnsigned(typeCode) <= PhoneRecord.toUnsigned(-2094967297)) {
                            options = new String[]{
                                        GameText.actionLabels[2],
                                        GameText.actionLabels[3],
                                        GameText.labels[4],
                                        GameText.actionLabels[5]
                                    };
                        }
                        break;

                    case 8:
                        options = new String[]{
                                    GameText.labels[8],
                                    GameText.actionLabels[5],
                                    GameText.actionLabels[2]
                                };
                        break;
                }
                if (options != null) {
                    GameController.showListDialog(-1, -1, 1, 34, 0, options, 67108864, screen);
                }
                return;
            }
            // ── "Info" button ──
        } else if (5010 == idx) {
            Network.getInstance();
            Network.send(1009, new ShortValue((short) 56), new ByteValue(getSlotKind(screen)));
            Display.setBusy(true, false);
            // ── "Expand" button ──
        } else if (5011 == idx) {
            byte slotKind = getSlotKind(screen);
            int capacity = computeSlotSize(slotKind);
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

            int offset = getKindWidth(slotKind);

            int gold = ((IntValue) GameState.player.attributes.elementAt(17)).value;
            int[] prices = new int[]{20, 50, 100, 180};

            // Kinds without a listed maximum use 1. Kinds 4 and 8 never reach here from the
            // screen, because layoutButtons hides this button for them.
            if (capacity >= maxCapacity) {

                ScreenStack.getInstance().showDialog(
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

                ScreenStack.getInstance().showDialog(
                        "",
                        new StringBuffer().append(GameText.messages[32])
                                .append(Integer.toString(diff))
                                .append(GameText.messages[494]).toString(),
                        96,
                        0,
                        (Display.screenHeight >> 1) - 40,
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
                GameController.showListDialog(-1, -1, 1, 34, 0,
                        new String[]{GameText.labels[2], GameText.labels[19]}, 67108864, screen);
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
            controller.layoutSelection(screen, 5008, 5012, false);
            return;
        }
        if (current == 5008) {
            controller.layoutRows(screen, this.formats, 5008, 5012, false, false);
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
                    if (rec.layer == activeSlot2) {
                        equipped = rec;
                    }
                }
                int cursor = ((GridView) screen.getWidget(screen.focusedWidget.code)).getCursor();
                LabelItem info = (LabelItem) screen.getWidget(5012);
                if (equipped != null) {
                    MenuScreen.getInstance().showItemInfo(((GridView) screen.getWidget(screen.focusedWidget.code)).getCellX(cursor, true),
                            ((GridView) screen.getWidget(screen.focusedWidget.code)).getCellY(cursor, true), equipped);
                    // The action code is the screen id plus 1000.
                    MenuScreen.getInstance().setAction(screen.code / 1000 + 1000);
                    info.color = UiUtil.getRankColor(PhoneRecord.toUnsigned(equipped.mapY));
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
                    MenuScreen.getInstance().showList(((GridView) screen.getWidget(screen.focusedWidget.code)).getCellX(cursor, true),
                            ((GridView) screen.getWidget(screen.focusedWidget.code)).getCellY(cursor, true), lines);
                    MenuScreen.getInstance().setAction(screen.code / 1000 + 1000);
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
            if (pkt.layer == this.activeSlot2) {
                if (sendPacket) {
                    PacketDispatcher.sendCommand(
                            (short) 6,
                            pkt.mapX, 0,
                            getStatusCode(pkt),
                            pkt.tileX,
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

        ((ScrollList2) screen.getWidget(id)).resetScroll();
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
        int cellX = ((ScrollList2) screen.focusedWidget).cellX(-1) + 20;
        int cellY = ((ScrollList2) screen.focusedWidget).cellY(-1) - Widget.getPageHeight(id);

        if (cellX + screen.getWidget(id).width > Display.width) {
            cellX -= screen.getWidget(id).width;
        }
        if (cellY + screen.getWidget(id).height > Display.height - 20) {
            cellY -= (cellY + screen.getWidget(id).height - (Display.height - 20));
        }

        ((ScrollList2) screen.getWidget(id)).resetScroll();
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

        String command = GameController.popText(10);

        PhoneRecord rec = controller.layoutRows(screen, this.formats,
                5008, 5012, true, false);

        if (command.equals(GameText.labels[2])) {

            // Once the focus is on an equipment grid, the request uses the equipped item rather
            // than the grid-bound one.
            int slot = screen.focusedWidget.getCode();
            if (slot != 5008) {
                rec = findEquipped(false, screen);
            }
            Display.setBusy(true, false);
            Network.getInstance();
            Network.send(1032,
                    new ByteValue((byte) 1),
                    new IntValue(rec.mapX));

        } else if (command.equals(GameText.labels[3])
                || command.equals(GameText.moduleLabels[133].substring(0, 2))) {
            handleResponse(command, screen);
            // ── Start moving the item ──
        } else if (command.equals(GameText.labels[4])) {
            // Ignored while a move is already in progress.
            if (this.selectedIndex < 0) {
                applySelection(screen, false);
            }
        } else if (command.equals(GameText.labels[5])) {

            // The wait switch goes on before the command is applied, unlike labels[3].
            Display.setBusy(true, false);
            handleResponse(command, screen);
        } else if (command.equals(GameText.labels[17])) {
            // level is overwritten with the chosen item's id.
            this.level = rec.mapX;
            Display.setBusy(true, false);
            Network.getInstance();
            Network.send(1009,
                    new ShortValue((short) 73),
                    new IntValue(rec.mapX));
        } else if (GameText.messages[387].equals(command)) {

            GameScreen wf = ScreenStack.getInstance().pushScreen(47, (byte) 3, new GameScreen(0, 0, 0, -1));

            wf.dispatchEvent(1, new ByteValue((byte) 11));
            wf.setSlot(3, new IntValue(rec.mapX));

            PetMenu.getInstance();
            PetMenu.populateList(wf, GameState.monsterList);
        } else if (command.equals(GameText.labels[8])) {
            Display.setBusy(true, false);
            Network.getInstance();
            Network.send(1009, new ShortValue((short) 59), new IntValue(rec.mapX));
        }

        // Checked outside the if-chain, so unequip runs only when popup 5016 is unlocked. Command
        // 6 is sent for the equipped item.
        if (!screen.getWidget(5016).isLocked()
                && command.equals(GameText.labels[19])) {
            findEquipped(true, screen);
        }
    }

/*
 * Screen 47 pet actions, the bind, exchange and progress panels, and reward screen 49.
 */
    private Vector auxRows;
    private Vector auxItems;
    public short[] primaryValues;
    public short[] secondaryValues;

    public final void handlePetAction(GameScreen screen) {
        if (screen.getWidget(47003) == null) {
            return;
        } else if (this.exchanging) {
            // 交换模式：发送两个选中项的编号。
            if (this.mappings.size() <= 1) {
                return;
            } else {
                // The anchor id is always taken from the contract of 130 (detailRows), whatever the
                // cursor is on.
                int anchorId = ((Value[]) this.detailRows.elementAt(0))[0].toInt();
                // Each entry takes two grid cells, so halving the cursor gives the entry index.
                // For example, cursor 5 gives entry 2.
                int index = ((GridView) screen.getWidget(47003)).getCursor() / 2;
                // Element 0 of mappings is not a selectable target, so targets start at index 1.
                // This is also why a list of size 1 or less is rejected above.
                int targetId = ((Value[]) this.mappings.elementAt(index + 1))[0].toInt();
                Network.getInstance();
                Network.send(1525, new ByteValue((byte) 2), new IntValue(anchorId), new IntValue(targetId));
                Display.setBusy(true, false);
                // Exchange mode ends after one request, and the next call goes through the normal
                // action dispatch.
                this.exchanging = false;
            }

        } else {
            // 按槽位 1 中的操作类型分派。
            int action = screen.getSlot(1).toInt();
            if (action == 0) {
                int recordId = this.currentConfig.mapX;
                // If slot 0 is false, the selector on screen 5 is tried first. When that screen is
                // absent or nothing is chosen, slot 0 is set to true, so the same-group search
                // below runs instead.
                if (!((BoolValue) screen.getSlot(0)).value) {
                    GameScreen selectorScreen;
                    PhoneRecord selected = (selectorScreen = ScreenStack.getInstance().findScreen(5)) != null ? this.controller.layoutRows(selectorScreen, this.formats, 5008, 5012, true, false) : null;
                    if (selected == null) {
                        screen.setSlot(0, new BoolValue(true));
                    }
                }

                if (((BoolValue) screen.getSlot(0)).value) {
                    int count = GameState.places.size();

                    // 查找同组的记录编号，找不到则不发送。
                    for (int i = 0; i < count; ++i) {
                        if (this.currentConfig.mapY == ((PhoneRecord) GameState.places.elementAt(i)).mapY) {
                            recordId = ((PhoneRecord) GameState.places.elementAt(i)).mapX;
                            break;
                        }

                        if (i == count - 1) {
                            return;
                        }
                    }
                }

                if (this.entries != null && this.entries.size() != 0) {
                    // Each entry is a Vector whose element 1 is the IntValue sent as the last
                    // field.
                    Vector entry = (Vector) this.entries.elementAt(((GridView) screen.getWidget(47003)).getCursor() >> 1);
                    Network.getInstance();
                    Network.send(1009, new ShortValue((short) 96), new IntValue(recordId), (IntValue) entry.elementAt(1));
                    return;
                }
            } else if (action != 1 && action != 7) {
                if (action == 2) {
                    if (PetMenu.getInstance().trainRows != null && PetMenu.getInstance().trainRows.size() > 1) {
                        // Row 0 of trainRows is skipped, so the choices start at index 1. This is
                        // why at least two rows are required.
                        Vector row = (Vector) PetMenu.getInstance().trainRows.elementAt(1 + (((GridView) screen.getWidget(47003)).getCursor() >> 1));
                        Network.getInstance();
                        // The evolve type and grade come from currentConfig, not from the selected
                        // row. Only the row's element 0 identifies the choice.
                        Network.send(1009, new ShortValue((short) 97), new IntValue(this.currentConfig.mapX), (IntValue) row.elementAt(0), new ByteValue(PetMenu.getInstance().getEvolveType(this.currentConfig)), new ShortValue(this.currentConfig.sheetY));
                        ScreenStack.getInstance().dismissScreen(47);
                        return;
                    }
                } else if (action == 3) {
                    showProgressPanel(screen);
                    return;
                } else {
                    if (action != 4 && action != 5) {
                        if (action != 6 && action != 10) {
                            if (action == 8) {
                                if (GameState.monsterList.size() > 0) {
                                    Monster pet = (Monster) GameState.monsterList.elementAt(((GridView) screen.getWidget(47003)).getCursor() >> 1);
                                    // A pet whose attribute byte 5 equals 1 first gets a
                                    // confirmation menu, keyed as screen 47's key plus 6, instead
                                    // of the request being sent directly.
                                    if (pet.getAttrByte(5) == 1) {
                                        ScreenStack.getInstance().showMenu("" + GameText.messages[407] + ((StringValue) pet.attributes.elementAt(3)).toString() + "  进行上学？", "", ScreenStack.getInstance().toKey(47) + 6, -1, false, screen, null);
                                        return;
                                    }

                                    Network.getInstance();
                                    Network.send(1526, new ByteValue((byte) 1), new ByteValue((byte) 1), new ByteValue((byte) 6), new IntValue(pet.ownerId));
                                    return;
                                }
                            } else if (action == 11) {
                                if (GameState.monsterList.size() > 0) {
                                    Monster pet = (Monster) GameState.monsterList.elementAt(((GridView) screen.getWidget(47003)).getCursor() >> 1);
                                    Network.getInstance();
                                    Network.send(1009, new ShortValue((short) 108), new IntValue(screen.getSlot(3).intValue()), new IntValue(pet.getAttrInt(0)));
                                    return;
                                }
                            } else if (action == 12) {
                                if (GameState.monsterList.size() > 0) {
                                    Monster pet = (Monster) GameState.monsterList.elementAt(((GridView) screen.getWidget(47003)).getCursor() >> 1);

                                    // slotsB holds (id, flag) pairs starting at index 2. Flag 1
                                    // opens the reset screen and sends the request. Flag 0 shows
                                    // the refusal dialog. Any other flag falls through to the next
                                    // pair, and an id with no pair does nothing.
                                    for (int i = 2; i < this.controller.slotsB.size(); i += 2) {
                                        if (pet.getAttrInt(0) == ((IntValue) this.controller.slotsB.elementAt(i)).value) {
                                            if (((ByteValue) this.controller.slotsB.elementAt(i + 1)).value == 1) {
                                                Display.setBusy(true, false);
                                                GameScreen resetScreen = ScreenStack.getInstance().pushScreen(122, (byte) 3, new GameScreen(0, 0, 0, -1));
                                                resetScreen.setSlot(1, new IntValue(pet.getAttrInt(1)));
                                                resetScreen.getSlot(2).setInt(pet.getAttrInt(0));
                                                ((LabelItem) resetScreen.getWidget(122142)).setItemCode(((IntValue) resetScreen.getSlot(1)).value, 0, 0);
                                                Network.getInstance();
                                                Network.send(2403, new ByteValue((byte) 4), new IntValue(pet.getAttrInt(0)));
                                                return;
                                            }

                                            if (((ByteValue) this.controller.slotsB.elementAt(i + 1)).value == 0) {
                                                ScreenStack.getInstance().showDialog("", "该宠物不是宝宝宠，无法洗点！", 96, 0, (Screen.width >> 1) - 40, 0L);
                                                return;
                                            }
                                        }
                                    }
                                }
                            } else if (action == 13) {
                                PetMenu.getInstance().handleMainMenu(screen);
                                return;
                            } else if (action == 14) {
                                GridView petGrid = (GridView) screen.getWidget(47003);
                                Widget cell;
                                // Rounding the cursor down to an even number gives the first cell
                                // of the pair, since each pet takes two grid cells. For example,
                                // cursor 5 gives cell 4, and that cell's leftAction holds the
                                // monster id.
                                if ((cell = petGrid.getCell(petGrid.getCursor() >> 1 << 1)) != null) {
                                    LabelItem label = (LabelItem) cell;
                                    Monster pet = GameState.findMonsterById(label.leftAction);
                                    // The confirmation uses screen 47's key plus 7. The pet is
                                    // looked up by the id stored in the cell's leftAction.
                                    ScreenStack.getInstance().showMenu("你确定花费100000让" + ((StringValue) pet.attributes.elementAt(3)).toString() + "获取上学资格？", "", ScreenStack.getInstance().toKey(47) + 7, -1, false, screen, null);
                                }

                                return;
                            } else if (action == 16) {
                                PetMenu.getInstance().refreshMenu(screen, (byte) 1, (byte) 7);
                                return;
                            } else if (action == 15) {
                                GameScreen swapScreen = ScreenStack.getInstance().findScreen(86);
                                Monster pet;
                                // The cursor is used as a pet index without a size check, unlike
                                // the other branches.
                                if ((pet = (Monster) GameState.monsterList.elementAt(((GridView) screen.getWidget(47003)).getCursor() >> 1)) != null && swapScreen != null) {
                                    // A pet with an empty formatted code is refused before the
                                    // swap screen is checked.
                                    if (pet.getFormattedCode().equals("")) {
                                        ScreenStack.getInstance().showDialog("", "对不起，阁下放入的宠物未领取铭牌编号。", 96, 0, (Screen.width >> 1) - 40, 0L);
                                        return;
                                    } else {
                                        // On screen 86005 (the left side) only the currently
                                        // selected monster is accepted. On 86006 (the right side)
                                        // a selected monster must exist and the pet must differ
                                        // from it. Any other screen id does nothing.
                                        if (swapScreen.currentId != 86005) {
                                            if (swapScreen.currentId != 86006) {
                                                return;
                                            }

                                            if (GameState.selectedMonster == null) {
                                                ScreenStack.getInstance().showDialog("", "对不起，互换之前请先出征您需要互换的主宠物。", 96, 0, (Screen.width >> 1) - 40, 0L);
                                                return;
                                            }

                                            if (pet.getAttrInt(0) == GameState.selectedMonster.getAttrInt(0)) {
                                                ScreenStack.getInstance().showDialog("", "请选择出战宠以外的宠物！", 96, 0, (Screen.width >> 1) - 40, 0L);
                                                return;
                                            }

                                            LabelItem iconLabel;
                                            (iconLabel = (LabelItem) swapScreen.getWidget(86006)).setStyle(4, true);
                                            iconLabel.setItemCode(pet.getAttrInt(1), 0, 0);
                                            ((LabelItem) swapScreen.getWidget(86004)).setText(pet.getAttrString(3));
                                            ((LabelItem) swapScreen.getWidget(86008)).setText(pet.getFormattedCode());
                                            swapScreen.setSlot(0, new IntValue(pet.getAttrInt(0)));
                                            // The hint is recomputed after each side is filled, so
                                            // it reflects both labels.
                                            validateExchange(swapScreen);
                                            ScreenStack.getInstance().dismissScreen(47);
                                            return;
                                        }

                                        if (GameState.selectedMonster != null && pet.getAttrInt(0) == GameState.selectedMonster.getAttrInt(0)) {
                                            ((LabelItem) swapScreen.getWidget(86005)).setItemCode(GameState.selectedMonster.getAttrInt(1), 0, 0);
                                            ((LabelItem) swapScreen.getWidget(86003)).setText(GameState.selectedMonster.getAttrString(3));
                                            ((LabelItem) swapScreen.getWidget(86007)).setText(GameState.selectedMonster.getFormattedCode() + "");
                                            validateExchange(swapScreen);
                                            ScreenStack.getInstance().dismissScreen(47);
                                        } else {
                                            ScreenStack.getInstance().showDialog("", "对不起，互换之前请先出征您需要互换的主宠物。", 96, 0, (Screen.width >> 1) - 40, 0L);
                                        }
                                    }
                                }
                            } else if (action == 17) {
                                showBindPanel(screen);
                            }
                        } else {
                            showProgressPanel(screen);
                        }
                    } else if (GameState.monsterList.size() > 0) {
                        Monster pet = (Monster) GameState.monsterList.elementAt(((GridView) screen.getWidget(47003)).getCursor() >> 1);
                        GameScreen confirmScreen = ScreenStack.getInstance().pushScreen(66, (byte) 3, new GameScreen(0, 0, 0, -1));
                        confirmScreen.setTitle(GameText.moduleLabels[127], GameText.actionLabels[0], GameText.actionLabels[1]);
                        ((LabelItem) confirmScreen.getWidget(66005)).setText(GameText.moduleLabels[136]);
                        confirmScreen.setSlot(7, new IntValue(3));
                        // Slot 1 is the action here, so action 4 stores 3 in slot 7 and action 5
                        // stores 4.
                        if (screen.getSlot(1).toInt() == 5) {
                            confirmScreen.setSlot(7, new IntValue(4));
                        }

                        Network.getInstance();
                        // Slot 0 of the newly pushed confirm screen is sent as it stands.
                        Network.send(1130, new ByteValue((byte) 54), new IntValue(pet.getAttrInt(0)), confirmScreen.getSlot(0), new ByteValue((byte) 7));
                    }
                }
            } else {
                PetMenu.getInstance().handleMainMenu(screen);
            }
        }
    }

    private void showBindPanel(GameScreen screen) {
        GameScreen bindScreen = ScreenStack.getInstance().findScreen(115);
        Monster pet;
        if ((pet = (Monster) GameState.monsterList.elementAt(((GridView) screen.getWidget(47003)).getCursor() >> 1)) != null && bindScreen != null) {
            // itemArray holds (pet id, bound flag) pairs from index 4. In mode 0 (bind screen
            // slot 1) a pet already flagged 1 is refused, and in mode 1 a pet flagged 0 is
            // refused. Pets not listed pass.
            for (int i = 4; i < this.controller.itemArray.length; i += 2) {
                if (pet.getAttrInt(0) == this.controller.itemArray[i].intValue()) {
                    if (bindScreen.getSlot(1).toInt() == 0) {
                        if (this.controller.itemArray[i + 1].intValue() == 1) {
                            ScreenStack.getInstance().showDialog("", "该宠物已绑定", 96, 0, (Screen.width >> 1) - 40, 0L);
                            return;
                        }
                    } else if (bindScreen.getSlot(1).intValue() == 1 && this.controller.itemArray[i + 1].intValue() == 0) {
                        ScreenStack.getInstance().showDialog("", "该宠物未绑定", 96, 0, (Screen.width >> 1) - 40, 0L);
                        return;
                    }
                }
            }

            boolean hasMaterial;
            // A zero in itemArray[2] means there is no material. The dialog is shown, but the
            // panel is still filled and screen 47 is still dismissed below.
            if (this.controller.itemArray[2].intValue() == 0) {
                hasMaterial = false;
            } else {
                Sprite materialIcon = PhoneRecord.buildFrame(this.controller.itemArray[0].intValue());
                LabelItem materialLabel;
                (materialLabel = new LabelItem("", 0, 0)).setIcon(materialIcon);
                ((GridView) bindScreen.getWidget(115004)).setCell(materialLabel, 0);
                hasMaterial = true;
            }

            if (!hasMaterial) {
                ScreenStack.getInstance().showDialog("", "材料不足", 96, 0, (Screen.width >> 1) - 40, 0L);
            } else {
                ((LabelItem) bindScreen.getWidget(115006)).setText(this.controller.itemArray[1].toString());
            }

            LabelItem petLabel;
            (petLabel = new LabelItem("", 50, 50, 0, 0)).setStyle(4, true);
            petLabel.setItemCode(pet.getAttrInt(1), 0, 0);
            ((GridView) bindScreen.getWidget(115003)).setCell(petLabel, 0);
            bindScreen.setSlot(0, new IntValue(pet.getAttrInt(0)));
            ((LabelItem) bindScreen.getWidget(115005)).setText(pet.getAttrString(3));
            ScrollList hintList;
            (hintList = (ScrollList) bindScreen.getWidget(115008)).clear();
            hintList.addWords("需要： " + this.controller.itemArray[1].toString() + " X 1");
            ScreenStack.getInstance().dismissScreen(47);
        }
    }

    private static void validateExchange(GameScreen screen) {
        ScrollList hintList;
        (hintList = (ScrollList) screen.getWidget(86009)).clear();
        LabelItem leftLabel = (LabelItem) screen.getWidget(86007);
        LabelItem rightLabel = (LabelItem) screen.getWidget(86008);
        String leftText = leftLabel.getText();
        String rightText = rightLabel.getText();
        // The left side is checked first, so the right-side hint appears only once the left label
        // has text. The confirm text appears only when both labels have text.
        if (leftText.equals("")) {
            hintList.addItem("请在左栏中添加另一只宠物", false);
        } else if (rightText.equals("")) {
            hintList.addItem("请在右栏中添加另一只宠物", false);
        } else {
            hintList.addItem("将要交换铭牌的两只宠物已经添加,请确认交换", false);
        }
    }

    private static void showProgressPanel(GameScreen screen) {
        int action = screen.getSlot(1).toInt();
        // With no monsters, nothing is filled and screen 47 stays open.
        if (GameState.monsterList.size() > 0) {
            GameScreen progressScreen = ScreenStack.getInstance().findScreen(75);
            Monster pet = (Monster) GameState.monsterList.elementAt(((GridView) screen.getWidget(47003)).getCursor() >> 1);
            progressScreen.setSlot(0, new IntValue(pet.getAttrInt(0)));
            ((LabelItem) progressScreen.getWidget(75005)).setText(pet.getAttrString(3));
            GridView petGrid = (GridView) progressScreen.getWidget(75003);
            ((LabelItem) petGrid.getCell(0)).setItemCode(pet.getAttrInt(1), 0, 0);
            int count = MenuScreen.getInstance().entries.size();

            for (int i = 0; i < count; ++i) {
                Value[] item;
                if ((item = (Value[]) MenuScreen.getInstance().entries.elementAt(i))[0].intValue() == pet.getAttrInt(0)) {
                    // The progress label reads item[1] over item[2]. For example, 3 and 5 give
                    // "3/5".
                    StringBuffer progress = UiUtil.appendString((StringBuffer) null, item[1].toInt() + "/");
                    UiUtil.appendLong(progress, item[2].toInt());
                    ((LabelItem) progressScreen.getWidget(75008)).setText(progress.toString());
                    ((LabelItem) progressScreen.getWidget(75008)).color = GameText.colorPalette[9];
                    // Actions 10 and 13 only get the progress label. Other actions also fill the
                    // requirement, the cost and slot 1.
                    if (action != 10 && action != 13) {
                        StringBuffer prefix = UiUtil.appendString((StringBuffer) null, GameText.messages[406] + "：");
                        StringBuffer requirement = UiUtil.appendString(prefix, ((StringValue) item[5]).getString());
                        ((LabelItem) progressScreen.getWidget(75016)).setText(requirement.toString());
                        MenuScreen.getInstance();
                        MenuScreen.sendForgeRefresh(progressScreen, false, true);
                        ((LabelItem) progressScreen.getWidget(75006)).setText("");
                        // Equal values mean the progress is complete, and slot 1 becomes -1.
                        // Otherwise slot 1 takes item[3] when item[4] is a nonzero code, and 0
                        // when it is not.
                        if (item[2].toInt() == item[1].toInt()) {
                            progressScreen.setSlot(1, new IntValue(-1));
                        } else if (PhoneRecord.toUnsigned(item[4].toInt()) != 0L) {
                            GridView costGrid;
                            ((LabelItem) (costGrid = (GridView) progressScreen.getWidget(75004)).getCell(0)).setIcon(PhoneRecord.buildFrame(item[4].toInt()));
                            ((LabelItem) progressScreen.getWidget(75006)).setText(((StringValue) item[5]).getString());
                            progressScreen.setSlot(1, item[3]);
                        } else {
                            progressScreen.setSlot(1, new IntValue(0));
                        }
                    }
                    break;
                }
            }

            // Screen 47 is dismissed even when no item matches the pet, and then the progress
            // screen keeps its previous labels.
            ScreenStack.getInstance().dismissScreen(47);
        }

    }

    public final PhoneRecord getRecord() {
        return this.currentConfig;
    }

    public final void refreshRewardPanel(GameScreen screen) {
        if (screen != null) {
            if (this.rewardRows != null && this.rewardRows.size() != 0) {
                GridView rewardGrid;
                if ((rewardGrid = (GridView) screen.getWidget(49003)) != null) {
                    int count = this.rewardRows.size();

                    for (int i = 0; i < count; ++i) {
                        Vector row;
                        // An empty row stops filling at once. The handler returns before the
                        // detail list and title are cleared, so the cells already set stay as they
                        // are.
                        if ((row = (Vector) this.rewardRows.elementAt(i)).size() == 0) {
                            return;
                        }

                        Sprite icon = new Sprite(((IntValue) row.elementAt(1)).value, ((ByteValue) row.elementAt(2)).value);
                        LabelItem iconLabel;
                        (iconLabel = new LabelItem("", 0, 0)).setIcon(icon);
                        rewardGrid.setCell(iconLabel, i);
                    }

                    ScrollList detailList;
                    (detailList = (ScrollList) screen.getWidget(49007)).clear();
                    ((LabelItem) screen.getWidget(49005)).setText("");
                    // The cursor can point past the filled rows. In that case the title and
                    // details stay cleared.
                    if (rewardGrid.getCursor() < count) {
                        Vector row = (Vector) this.rewardRows.elementAt(rewardGrid.getCursor());
                        ((LabelItem) screen.getWidget(49005)).setText(((StringValue) row.elementAt(3)).getString());
                        StringBuffer description = UiUtil.appendString((StringBuffer) null, "*9");
                        UiUtil.appendString(description, GameText.moduleLabels[197]);
                        UiUtil.appendString(description, "：*3");
                        UiUtil.appendString(description, ((StringValue) row.elementAt(4)).getString());
                        detailList.addItem(description.toString(), false);
                        // The extra lines are skipped only for item code 5511616 when its type
                        // byte is 1 or 5. Every other row shows the flagged lines.
                        if (((IntValue) row.elementAt(1)).value != 5511616 || ((ByteValue) row.elementAt(2)).value != 1 && ((ByteValue) row.elementAt(2)).value != 5) {
                            // 按位标志决定显示哪些附加行。
                            byte flags = ((ByteValue) row.elementAt(5)).value;
                            // Bits 1, 2 and 4 each add one line, using row elements 6, 7 and 8 in
                            // that order. For example, flags 5 adds the first and third lines.
                            if ((flags & 1) != 0) {
                                StringBuffer line = UiUtil.appendString((StringBuffer) null, "");
                                UiUtil.appendString(line, GameText.messages[89]);
                                UiUtil.appendLong(line, ((ByteValue) row.elementAt(6)).value);
                                UiUtil.appendString(line, GameText.messages[70]);
                                detailList.addItem(line.toString(), false);
                            }

                            if ((flags & 2) != 0) {
                                StringBuffer line = UiUtil.appendString((StringBuffer) null, "");
                                UiUtil.appendString(line, GameText.messages[90]);
                                UiUtil.appendString(line, ((StringValue) row.elementAt(7)).getString());
                                detailList.addItem(line.toString(), false);
                            }

                            if ((flags & 4) != 0) {
                                StringBuffer line = UiUtil.appendString((StringBuffer) null, "");
                                UiUtil.appendString(line, GameText.messages[91]);
                                UiUtil.appendLong(line, ((IntValue) row.elementAt(8)).value);
                                UiUtil.appendString(line, GameText.messages[93]);
                                detailList.addItem(line.toString(), false);
                            }
                        }
                    }

                    // Resizing the list to its full text height first makes contentHeight cover
                    // every added line.
                    detailList.setSize(0, detailList.getTotalHeight());
                    screen.contentHeight = detailList.posY + detailList.height;
                }

            }
        }
    }

    /**
     * Hands an event of a window to the handler of this class that serves its screen id (kinds
     * and values as in work.widget.GameScreen.route); true when a handler took it. A pick in a
     * list pop-up (1789450000) comes for the window the pop-up was opened over, which is the
     * widget; a menu result (toKey(id) + n) comes for the window the menu was opened with.
     * Handlers that only redraw after a direction key (e.g. the item info of screens 4, 5 and 7)
     * leave the key to the other classes as well.
     */
    public static boolean route(GameScreen screen, int kind, int value, Widget widget) {
        boolean picked = kind == 1 && value == 1789450000;
        if (picked) {
            if (!(widget instanceof GameScreen)) {
                return false;
            }
            screen = (GameScreen) widget;
        }
        int id = screen.code / 1000;
        // A child of this window was chosen: a list row (0), a label or text field (2) or a grid
        // cell (5). Value 1 only moves a list cursor.
        boolean pressed = kind == 1 && (value == 0 || value == 2 || value == 5) && widget != null && widget.code / 1000 == id;
        // n of a menu result toKey(id) + n, -1 for any other event.
        int result = kind == 1 && value > ScreenStack.toKey(id) && value < ScreenStack.toKey(id + 1) ? value - ScreenStack.toKey(id) : -1;
        // The action code of a key, 0 for any other event.
        int key = kind == 0 ? value : 0;
        short[] keys = GameText.keyCodes;
        // A direction key, after the focused child moved its cursor with it.
        boolean moved = key != 0 && (key == keys[2] || key == keys[3] || key == keys[4] || key == keys[5]);
        StatusPanel panel = getInstance();
        int command;
        switch (id) {
            case 2:
                // Login: the pressed widget runs its action; the list of 2009 picks the network;
                // the official-site prompt of 2008 and 2019 confirms with toKey(2) + 2.
                if (pressed && screen.focusedWidget != null) {
                    panel.handleLoginAction(screen);
                    return true;
                }
                if (picked) {
                    GameController.chooseNetwork(GameController.popValue(10));
                    return true;
                }
                if (result == 2) {
                    MenuScreen.openOfficialSite();
                    return true;
                }
                return false;
            case 4:
                // Warehouse: toKey(4) + 1 moves silver, + 2 expands; the right soft key goes back.
                if (MenuScreen.closeOnBack(key == keys[0], id)) {
                    return true;
                }
                if (pressed) {
                    panel.handleCommand(screen);
                    return true;
                }
                if (result == 1) {
                    panel.moveSilver(screen);
                    return true;
                }
                if (result == 2) {
                    panel.expandWarehouse(screen);
                    return true;
                }
                if (picked) {
                    panel.useItem(screen);
                    return true;
                }
                if (moved) {
                    panel.refreshDetail(screen);
                }
                return false;
            case 5:
                // Bag and equipment: handleEvent takes the pick code as its id; toKey(5) + 1
                // expands the bag, toKey(5) + 2 drops a valuable item; the right soft key goes back.
                if (MenuScreen.closeOnBack(key == keys[0], id)) {
                    return true;
                }
                if (pressed || picked) {
                    panel.handleEvent(value, screen);
                    return true;
                }
                if (result == 1) {
                    panel.expandBag(screen);
                    return true;
                }
                if (result == 2) {
                    panel.confirmDrop(screen);
                    return true;
                }
                if (moved) {
                    panel.showSelectionInfo(screen);
                }
                return false;
            case 7:
                // Shop: toKey(7) + 1 buys, + 2 sells, + 103 drops a valuable item; the right soft key
                // goes back.
                if (MenuScreen.closeOnBack(key == keys[0], id)) {
                    return true;
                }
                if (pressed) {
                    panel.onSelect(screen);
                    return true;
                }
                if (result == 103) {
                    panel.confirmDrop(screen);
                    return true;
                }
                if (result == 1) {
                    panel.buyGoods(screen);
                    return true;
                }
                if (result == 2) {
                    panel.sellGoods(screen);
                    return true;
                }
                if (picked) {
                    panel.onCommand(screen);
                    return true;
                }
                if (moved) {
                    panel.dispatch(screen);
                }
                return false;
            case 8:
                // Attribute points: 8009 commits, 8030 resets; lists 8010 and 8014 add and take back.
                if (pressed && (widget.code == 8009 || widget.code == 8030)) {
                    panel.applyStatBonuses(screen);
                    return true;
                }
                if (pressed && (widget.code == 8010 || widget.code == 8014)) {
                    panel.adjustStatPoints(screen);
                    return true;
                }
                if (key == keys[0]) {
                    ScreenStack.getInstance().dismissScreen(id);
                    return true;
                }
                // The player's own pages: a key on a page tab (FIRE; a key that moves the focus
                // stops at the window) draws its page, as PetMenu lays out the pet card after
                // every key.
                if (key != 0 && screen.getSlot(0) instanceof ByteValue && ((ByteValue) screen.getSlot(0)).value == 0) {
                    panel.populateStatus(screen);
                }
                return false;
            case 49:
            case 63:
            case 67:
            case 69:
            case 83:
            case 102:
            case 127:
                // Status (the grid cursor picks the entry shown), a school subject, skill details,
                // titles, set info and cultivation: the right soft key goes back.
                if (id == 49 && moved) {
                    panel.refreshRewardPanel(screen);
                }
                if (key == keys[0]) {
                    ScreenStack.getInstance().dismissScreen(id);
                    return true;
                }
                return false;
            case 9:
                // Item details: the tier buttons.
                if (pressed && (widget.code == 9004 || widget.code == 9005)) {
                    panel.onTierButton(screen);
                    return true;
                }
                return MenuScreen.closeOnBack(key == keys[0], 9);
            case 10:
                // Server and role screen: the line and role lists, and the wrong-version menu.
                if (picked) {
                    panel.onDialogChoice(screen);
                    return true;
                }
                if (result == 2) {
                    openUpdatePage(widget);
                    return true;
                }
                if (result == 3) {
                    deleteSelectedRole(screen);
                    return true;
                }
                // 确定 on "输入名称不能为空,请重新输入：" (handleSlotClick): the name's text box again.
                if (result == 1) {
                    screen.setCurrentId(10006);
                    TextInputForm.show(GameText.messages[375], 10, 0, "", screen);
                    return true;
                }
                // 返回, the right soft key: role creation goes back to the role list it came from,
                // the server list to the login screen (the role list has none: the game socket is open).
                if (key == keys[0] && (screen.currentId == 10006 || screen.currentId == 10007)) {
                    panel.setupStage((byte) 2, screen);
                    return true;
                }
                if (key == keys[0] && screen.currentId == 10016) {
                    ScreenStack.getInstance().dismissScreen(10);
                    ScreenStack.getInstance().pushScreen(2, (byte) 3, new GameScreen(0, 0, 0, -1));
                    return true;
                }
                return false;
            case 11:
                if (pressed) {
                    panel.handleSelect(screen);
                    return true;
                }
                // The right soft key goes back (to the bag that 使用 covered, setModalId).
                return closeOnBack(screen, key);
            case 12:
                // Friends, blacklist and enemies: onAction takes the event code as its action id.
                if (pressed && widget.code == 12010 || picked || result == 1 || result == 2) {
                    panel.onAction(value, screen);
                    return true;
                }
                return closeOnBack(screen, key);
            case 13:
                if (pressed) {
                    panel.onOpenDetail(screen);
                    return true;
                }
                if (picked) {
                    panel.onChoiceSelect(screen);
                    return true;
                }
                // The right soft key goes back, as 13004 does.
                return closeOnBack(screen, key);
            case 15:
                // Nearby players and search.
                if (pressed) {
                    panel.onListSelect(screen);
                    return true;
                }
                if (picked) {
                    panel.onMenuCommand();
                    return true;
                }
                return closeOnBack(screen, key);
            case 16:
                if (pressed) {
                    panel.showWarningIfMissing(screen);
                    return true;
                }
                if (picked) {
                    panel.onCardEffect(screen);
                    return true;
                }
                // toKey(16) + 2: the decompose confirmed (onCardEffect's prompt).
                if (result == 2) {
                    panel.decompose(screen);
                    return true;
                }
                // The right soft key goes back, as from the screens beside it.
                if (closeOnBack(screen, key)) {
                    return true;
                }
                return false;
            case 17:
                if (pressed && widget.code == 17003) {
                    panel.handleRecordSelect(screen);
                    return true;
                }
                // toKey(17) + 1: the gem confirmed (pickGem's prompt).
                if (result == 1) {
                    panel.inlayGem(screen);
                    return true;
                }
                return closeOnBack(screen, key);
            case 18:
                // Another player's equipment. handleSlotAction reads nothing from its pop-up, so
                // the pop-up is closed after it.
                if (pressed) {
                    panel.handleCommandEvent(screen);
                    return true;
                }
                if (picked) {
                    panel.handleSlotAction(value, screen);
                    GameController.popValue(10);
                    return true;
                }
                if (moved) {
                    panel.showEventMessage(screen);
                }
                return closeOnBack(screen, key);
            case 19:
                if (pressed) {
                    panel.handleDraw(screen);
                    return true;
                }
                if (picked) {
                    panel.onPlayCard(screen);
                    return true;
                }
                if (result == 2) {
                    panel.confirmUse(screen);
                    return true;
                }
                if (moved) {
                    panel.onPassTurn(screen);
                }
                // The right soft key goes back to the member list.
                return closeOnBack(screen, key);
            case 20:
                // Trade window.
                if (pressed) {
                    panel.handleWarpCommand(screen);
                    return true;
                }
                if (picked) {
                    panel.handleAction4(screen);
                    return true;
                }
                if (result == 2) {
                    panel.confirmCard(screen);
                    return true;
                }
                if (moved) {
                    panel.showInfo(screen);
                }
                return false;
            case 45:
                // Route list: keys 1 to 4 pick a filter tab, as does moving the tab list.
                if (kind == 2 && value >= 28 && value <= 31) {
                    panel.showRouteList(screen, value);
                    return true;
                }
                if (kind == 1 && (value == 1 || value == 19876543) && widget != null && widget.code == 45004) {
                    panel.showRouteList(screen, 0);
                    return true;
                }
                if (pressed && widget.code == 45003) {
                    panel.startNextMarch();
                    return true;
                }
                return closeOnBack(screen, key);
            case 47:
                // Pet list: PetMenu runs handlePetAction on a chosen pet and takes the list pop-up;
                // the confirm that handlePetAction holds back for a pet is answered here.
                if (result == 6) {
                    confirmSchooling(screen);
                    return true;
                }
                return false;
            case 51:
                if (pressed) {
                    panel.dispatchCommand(screen);
                    return true;
                }
                // The right soft key goes back.
                return closeOnBack(screen, key);
            case 56:
                // Recipe NPC: LEFT and RIGHT page the action grid.
                if (pressed) {
                    panel.selectConfirm(screen);
                    return true;
                }
                if (picked) {
                    panel.p_Option(screen);
                    return true;
                }
                if ((key == keys[2] || key == keys[3]) && screen.currentId == 56003) {
                    panel.adjustValue(key == keys[2] ? -1 : 1, screen);
                    return true;
                }
                return false;
            case 57:
                if (kind == 1 && (value == 1 || value == 19876543) && widget != null && widget.code == 57013) {
                    panel.updatePage(screen, 1);
                    return true;
                }
                if (pressed) {
                    panel.onDetailAction(screen);
                    return true;
                }
                return false;
            case 62:
                // NPC tasks: 62003 and 62004 page, list 62009 runs a command.
                if (pressed && widget.code == 62009) {
                    panel.handleTaskCommand(screen);
                    return true;
                }
                if (pressed && widget.code == 62003) {
                    previousPage(screen);
                    return true;
                }
                if (pressed && widget.code == 62004) {
                    nextPage(screen);
                    return true;
                }
                return MenuScreen.closeOnBack(key == keys[0], 62);
            case 66:
                // Skill list opened by an NPC (slot 7 = 0, PacketDispatcher); the pet modes 1 to 4
                // are MenuScreen's.
                if (screen.getSlot(7) != null && screen.getSlot(7).intValue() != 0) {
                    return false;
                }
                if (key == keys[2] || key == keys[3]) {
                    panel.adjustLevel(screen, key);
                    return true;
                }
                if (pressed && widget.code == 66007) {
                    panel.adjustLevel(screen, keys[6]);
                    return true;
                }
                if (picked && panel.action == 66007) {
                    panel.applyChoice(screen);
                    return true;
                }
                return false;
            case 68:
                // Tabbed list: 68002 and 68004 or * and # page, a chosen row opens its menu, the
                // tab grid 68012 switches the list, the right soft key closes.
                if (pressed && (widget.code == 68002 || widget.code == 68004)) {
                    panel.adjustCounter(screen, 0);
                    return true;
                }
                if (pressed && widget.code == 68007) {
                    panel.adjustCounter(screen, keys[6]);
                    return true;
                }
                if ((key == keys[7] || key == keys[8]) && screen.currentId == 68007) {
                    panel.adjustCounter(screen, key);
                    return true;
                }
                if (picked && panel.action == 68007) {
                    panel.handleCommand2(screen);
                    return true;
                }
                if (key == keys[0]) {
                    closeIfOpen(screen);
                    return true;
                }
                if ((key == keys[2] || key == keys[3]) && screen.currentId == 68012) {
                    panel.refreshList2(screen);
                }
                return false;
            case 70:
                if (pressed && widget.code == 70007) {
                    panel.editPrice(screen);
                    return true;
                }
                // handleButton takes the event code as its key: toKey(70) + 2 confirms.
                if (pressed || result == 2) {
                    panel.handleButton(value, screen);
                    return true;
                }
                if (picked && panel.action == 70013) {
                    panel.handleSlotUse(screen);
                    return true;
                }
                if (key == keys[0]) {
                    ScreenStack.getInstance().dismissScreen(70);
                    return true;
                }
                return false;
            case 71:
                if (pressed) {
                    panel.handleItemTransfer(screen);
                    return true;
                }
                if (key == keys[0]) {
                    panel.closeDrillDown(screen);
                    return true;
                }
                return false;
            case 72:
                // Over the pet search 112 the rows came with 1138 sub 21 (PetMenuScreen.slotsA),
                // whose pick handleBattleAction reads.
                if (ScreenStack.getInstance().findScreen(112) != null && PetMenuScreen.getInstance().slotsA != null) {
                    if (pressed && widget.code == 72008) {
                        panel.openPetRowActions(screen);
                        return true;
                    }
                    if (picked && panel.action == 72008) {
                        panel.handleBattleAction(screen);
                        return true;
                    }
                }
                // LEFT and RIGHT page; a chosen row opens the action list.
                if (key == keys[2] || key == keys[3] || pressed && widget.code == 72008) {
                    panel.adjustQuantity(screen, kind == 0 ? key : keys[6], ScreenStack.getInstance().findScreen(71), ScreenStack.getInstance().findScreen(112));
                    return true;
                }
                if (picked && panel.action == 72008) {
                    panel.handleItemAction(screen);
                    return true;
                }
                if (result == 2) {
                    panel.confirmPurchase(screen);
                    return true;
                }
                if (key == keys[0]) {
                    ScreenStack.getInstance().dismissScreen(72);
                    return true;
                }
                return false;
            case 80:
                // Team members: the member menu, the two leader confirms, confirm and back.
                if (picked) {
                    panel.handleMenuAction(screen);
                    return true;
                }
                if (result == 1 || result == 2) {
                    panel.handleCommand(screen, 0, value);
                    return true;
                }
                command = command(screen, kind, value, widget, 80001, 80002);
                if (command != 0) {
                    panel.handleCommand(screen, command, 0);
                    return true;
                }
                return false;
            case 81:
                // Team requests.
                if (picked) {
                    panel.handleRequestMenu(screen);
                    return true;
                }
                command = command(screen, kind, value, widget, 81011, 81012);
                if (command != 0) {
                    panel.onRequestEvent(screen, command);
                    return true;
                }
                return false;
            case 82:
                // Invitation list.
                if (picked) {
                    panel.handleTeamAction(screen);
                    return true;
                }
                command = command(screen, kind, value, widget, 82004, 82005);
                if (command != 0) {
                    panel.onTeamEvent(screen, command);
                    return true;
                }
                return false;
            case 88:
                // Daily activities: LEFT and RIGHT page.
                if (key == keys[2]) {
                    decreaseValue(screen);
                    return true;
                }
                if (key == keys[3]) {
                    increaseValue(screen);
                    return true;
                }
                command = command(screen, kind, value, widget, 88011, 88012);
                if (command != 0) {
                    panel.handleEvent(screen, command);
                    return true;
                }
                return false;
            case 89:
                command = command(screen, kind, value, widget, 89001, 89002);
                if (command != 0) {
                    panel.handleAction(screen, command);
                    return true;
                }
                return false;
            case 101:
                if (pressed) {
                    panel.onWarpEvent(screen, (byte) 1);
                    return true;
                }
                // The left soft key (确定) asks to use the ball, then confirms its prompt (ops 7,
                // 8, 10); the right soft key goes back.
                if (key == keys[1]) {
                    panel.onWarpEvent(screen, (byte) 3);
                    return true;
                }
                return closeOnBack(screen, key);
            case 104:
                if (picked) {
                    panel.onCardUse(screen);
                    return true;
                }
                return false;
            case 105:
                if (picked) {
                    panel.onConfirm(screen);
                    return true;
                }
                return false;
            case 114:
                // Registration: the left soft key submits.
                if (key == keys[1]) {
                    panel.submitRegistration(screen);
                    return true;
                }
                // The right soft key (返回) leaves the form.
                if (key == keys[0]) {
                    ScreenStack.getInstance().dismissScreen(114);
                    return true;
                }
                // A field opens the text box as the login fields do: the account, then the passwords.
                if (pressed && widget instanceof TextField2) {
                    boolean account = widget.code == 114007;
                    TextInputForm.show(GameText.messages[account ? 371 : 372], ((TextField2) widget).getMaxLength(), account ? 4 : 65536, ((TextField2) widget).takeText().toString(), screen);
                    return true;
                }
                return false;
            case 121:
                if (moved) {
                    panel.rememberCursor(screen);
                }
                // A tab (121001-121003) lists its entries; a row's button sends the choice (1523).
                if (pressed && widget.code <= 121003) {
                    panel.buildRows(screen);
                    return true;
                }
                if (pressed) {
                    panel.sendSelection(screen);
                    return true;
                }
                return false;
            case 122:
                // Point allocation: FIRE on list 122010 moves a point (a pet's stats have a
                // floor), the left soft key asks to confirm, toKey(122) + 2 sends.
                if (key == keys[6] && screen.currentId == 122010) {
                    Value form = screen.getSlot(0);
                    panel.allocatePoint(screen, (byte) (form instanceof BoolValue && !((BoolValue) form).value ? 1 : 0));
                    return true;
                }
                if (key == keys[1]) {
                    panel.confirmAllocation(screen);
                    return true;
                }
                if (result == 2) {
                    panel.sendStatsPacket(screen);
                    return true;
                }
                if (key == keys[0]) {
                    ScreenStack.getInstance().dismissScreen(id);
                    return true;
                }
                return false;
            case 123:
                if (moved) {
                    setScrollLimit(screen, key);
                }
                return false;
            case 128:
                // A team's challenge to a duel (1157 sub 1): 128004 takes it up, 128005 and the
                // right soft key turn it down.
                if (pressed && (widget.code == 128004 || widget.code == 128005) || key == keys[0]) {
                    panel.answerChallenge(pressed && widget.code == 128004);
                    return true;
                }
                return false;
            case 129:
                // Titles.
                if (pressed && widget.code == 129002) {
                    panel.showTitleMenu(screen);
                    return true;
                }
                if (key == keys[0]) {
                    ScreenStack.getInstance().dismissScreen(id);
                    return true;
                }
                if (picked) {
                    panel.onTitleAction(screen);
                    return true;
                }
                return false;
            case 132:
                if (key == keys[2] || key == keys[3]) {
                    panel.onPageKey(screen, key);
                    return true;
                }
                if (pressed && (widget.code == 132004 || widget.code == 132007)) {
                    panel.handleAction3(screen);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * The right soft key closes a list window whose handler has no way back of its own (the
     * friend lists 12, the player list 15, another player's details 18); true when it did.
     */
    private static boolean closeOnBack(GameScreen screen, int key) {
        if (key != GameText.keyCodes[0]) {
            return false;
        }
        ScreenStack.getInstance().close(screen.code / 1000);
        return true;
    }

    /**
     * The command code that the handlers of windows 80, 81, 82, 88 and 89 take for their confirm
     * and back buttons (e.g. 80001 and 80002): the button itself when pressed; confirm for a
     * chosen list row or grid cell, and for the left soft key on a grid, which does not report
     * that key itself; back for the right soft key; 0 for any other event.
     */
    private static int command(GameScreen screen, int kind, int value, Widget widget, int confirm, int back) {
        if (kind == 1 && widget != null && widget.code / 1000 == confirm / 1000) {
            if (value == 2 && (widget.code == confirm || widget.code == back)) {
                return widget.code;
            }
            if (value == 0 || value == 5) {
                return confirm;
            }
        } else if (kind == 0) {
            if (value == GameText.keyCodes[1] && screen.focusedWidget instanceof GridView) {
                return confirm;
            }
            if (value == GameText.keyCodes[0]) {
                return back;
            }
        }
        return 0;
    }

    /**
     * Result toKey(10) + 2 of the wrong-version menu (packet 1504): row 0, 自动更新, opens the
     * address the server sent in MyMidlet.updateUrl and closes the game; row 1, 进入官网, goes to
     * the official site. The row is read from list 1006 of that menu (screen 1).
     */
    private static void openUpdatePage(Widget widget) {
        GameScreen menu = widget instanceof GameScreen && widget.code / 1000 == 1 ? (GameScreen) widget : ScreenStack.getInstance().findScreen(1);
        if (menu == null) {
            return;
        }
        if (((ScrollList2) menu.getWidget(1006)).getSelectedIndex() != 0) {
            MenuScreen.openOfficialSite();
            return;
        }
        try {
            MyMidlet.instance.platformRequest(MyMidlet.instance.updateUrl);
        } catch (Exception e) {
        }
        MyMidlet.instance.exit(true);
    }

    /**
     * Submits the registration form of screen 114. Each field must be filled (messages[583]) and
     * hold letters and digits only (messages[586]); the first failing field gets the focus. Then
     * request 1055 goes out: from the title or login screen (slot 0 not 1) to the account server,
     * whose connection is set up first, as for the guest registration of widget 2011; from the
     * game (slot 0 = 1) on the game socket (sendProfileUpdate).
     */
    private void submitRegistration(GameScreen screen) {
        int[] fields = {114007, 114008, 114009};
        for (int i = 0; i < fields.length; i++) {
            String text = ((TextField2) screen.getWidget(fields[i])).takeText().toString().trim();
            if (text.equals("") || !UiUtil.isAlphanumeric(text)) {
                ScreenStack.getInstance().showDialog("", GameText.messages[text.equals("") ? 583 : 586], 240, 0, (Screen.height >> 1) - 40, 1000L);
                screen.setCurrentId(fields[i]);
                return;
            }
        }
        Value mode = screen.getSlot(0);
        if (mode == null || mode.intValue() != 1) {
            connectToServer(false, null);
        }
        // Kept for the answer 1055 sub 0, which fills them into an empty login form.
        labels2 = new String[] {((TextField2) screen.getWidget(114007)).takeText().toString(), ((TextField2) screen.getWidget(114008)).takeText().toString()};
        sendProfileUpdate(screen);
        if (mode == null || mode.intValue() != 1) {
            this.inputState.primaryHandler.start();
        }
    }

    /**
     * Result toKey(19) + 2: the use of an item that asked for confirmation (onPlayCard) goes out
     * with the record id and amount it kept in slots 0 and 1.
     */
    private void confirmUse(GameScreen view) {
        Display.setWaiting(true, false);
        Network.getInstance();
        Network.send(1009, new ShortValue((short) 81), new IntValue(this.cards[0].intValue()), new IntValue(view.getSlot(0).intValue()), new ByteValue((byte) view.getSlot(1).intValue()));
    }

    /**
     * Result toKey(20) + 2: the record that asked for confirmation (handleAction4, flag 0x20) is
     * put into the offer, and the grids are rebuilt.
     */
    private void confirmCard(GameScreen view) {
        PhoneRecord record = this.selectCard(view);
        if (record != null) {
            this.addCard(record);
        }
        this.finishAction(view);
    }

    /**
     * Result toKey(47) + 6: the request that handlePetAction held back for a pet with byte 5 set
     * goes out for the pet under the cursor.
     */
    private static void confirmSchooling(GameScreen screen) {
        if (GameState.monsterList.size() > 0) {
            Monster pet = (Monster) GameState.monsterList.elementAt(((GridView) screen.getWidget(47003)).getCursor() >> 1);
            Network.getInstance();
            Network.send(1526, new ByteValue((byte) 1), new ByteValue((byte) 1), new ByteValue((byte) 6), new IntValue(pet.ownerId));
        }
    }
}
