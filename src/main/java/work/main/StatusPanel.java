package work.main;

import app.ui.ByteValue;
import app.ui.IntValue;
import app.ui.StringValue;

import java.util.Vector;

import work.entity.GameState;

/**
 * Holds the rows behind several status screens and fills their widgets from them. One shared
 * instance comes from getInstance.
 */
public final class StatusPanel {
    private static StatusPanel instance;
    private String[] fieldNames;
    private String[] choiceNames;
    private String[] fieldLabels;
    private byte[] fieldIndexes;
    public byte[] data;
    public int dataCount;
    private String titleText;
    private String password;
    public static String[] labels2;
    public short[] shortValues = new short[5];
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
    private int scrollOffset;
    private boolean needsRefresh;
    public Vector entries5;
    public Vector rowList;
    public int selectedIndex2 = -1;
    private int pendingAction = -1;
    public byte mode2;
    private int scrollOffset2;
    private int itemId;
    public Vector pending;
    public Vector queue2;
    public Vector entries6;
    public Vector slots2;
    public Vector challenges;
    public Vector unitList;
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
    public int count;
    public int phase;
    public work.entity.PhoneRecord[] slots;
    public work.entity.Monster currentItem;
    private work.entity.PhoneRecord currentConfig;
    public Vector entries;
    public Vector buttons = null;
    /**
     * Computed once when the instance is built. With a scale of 64 it equals unitSize.
     */
    private int unitSpan = work.entity.Layout.unitSize * work.entity.Layout.getInstance().scale / 64;
    private app.pathfinding.NodeList cursorState;
    public Vector queue;
    public Vector arrowHeads;
    public Vector highlights;
    private static app.ui.Value[] cache2 = null;
    private Vector blockList = null;
    public static Vector sharedList = null;
    private int pageIndex = 0;
    private int columnCount = 1;
    public Vector buttons2;
    public Vector buttons3 = null;
    public Vector notices = null;
    public Vector cache = null;
    public long lastUpdate;
    private long lastTick;
    public Vector pageList;
    public Vector optionRows;
    public Vector markers;
    public app.ui.Value[] currentSlot;
    public Vector tabs;
    public Vector itemRows;
    public Vector skillRows;
    private app.ui.Value[] detailValues;
    public app.ui.Value[] summaryValues;
    public app.ui.Value[] extraValues;
    public Vector rewardRows;
    public Vector taskRows;
    public app.ui.Value[] headerValues;
    public Vector logRows;
    public static app.data.Record sharedRecord;
    public Vector friendRows;
    public DialogManager dialog;
    public BattlePanel controller;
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
    private int[] rowIds;
    private int[] rowValues;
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
    private int savedCursor;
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
    public static work.entity.PhoneRecord currentItem2;

    public static StatusPanel getInstance() {
        // Created on the first call; every later call returns the same instance.
        if (instance == null) {
            instance = new StatusPanel();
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
          int n2 = gameScreen.getId() / 1000;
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
               string = ((work.widget.ScrollList2)widget).getText();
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
        gameScreen.setHeader(work.constants.GameText.phrases[52], work.constants.GameText.words[3], work.constants.GameText.words[1]);
        app.ui.Value[] valueArray = (app.ui.Value[])this.mappings.elementAt(0);
        // Element 1 of the first mapping row is the entry count, and the entries follow at
        // positions 1 to n. With a count of 0 the grid's cell count is left as it was.
        int n = valueArray[1].intValue();
         work.widget.GridView gridView = (work.widget.GridView)gameScreen.getWidget(47003);
         if (n != 0) {
             // Each entry takes two cells: the image at 2i and the text at 2i + 1.
             gridView.setCellCount(n << 1);
             gameScreen.relayout(47003);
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
                         string = new StringBuffer().append("*9").append(work.constants.GameText.terms[2]).append("*0").toString();
                         break;
                     }
                     case 2: {
                         string = new StringBuffer().append("*9").append(work.constants.GameText.texts[7].substring(4, 7)).append("*0").toString();
                         break;
                     }
                     case 3: {
                         string = new StringBuffer().append("*9").append(work.constants.GameText.terms[0]).append("*0").toString();
                         break;
                     }
                 }
                 scrollList.addLine(new StringBuffer().append(string).append(valueArray2[j].toString()).toString(), false);
             }
             scrollList.resize(0, scrollList.getContentHeight());
             gridView.setCell(scrollList, 1 + (i << 1));
             // Row height is the text height plus 10, and the image is made 8 taller than the
             // text.
             gridView.setRowHeight(i, scrollList.getContentHeight() + 10);
             work.widget.ImageView imageView = new work.widget.ImageView("", 45, scrollList.getContentHeight() + 8, 0, 0);
             imageView.setFlag(4, true);
             imageView.setImage(valueArray2[4].intValue(), 0, 0);
             gridView.setCell(imageView, 0 + (i << 1));
         }
         gameScreen.contentHeight = gridView.top + gridView.height;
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
                  scrollList.addLine(mes, false);
                  ++n2;
              }
             if (i % 2 != 1) continue;
             String line = new StringBuffer().append("*0    ").append(valueArray[n3].toString()).toString();
             scrollList.addLine(line, false);
             ++n3;
         }
         // Header element 4 is the value compared against each row's element 2. Element 5 is the
         // number of rows that follow the header.
         int n5 = valueArray[4].intValue();
         int n6 = valueArray[5].intValue();
         byte by = GameState.player.getStat(5);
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
                     scrollList2.addLine(line, false);
                     continue;
                 }
                 if (i3 != valueArray.length - 1) continue;
                 // The last element is split on "_" into lines. These get the "*3" prefix only
                 // when both checks of this row passed, otherwise "*2".
                 String[] stringArray = app.ui.UiUtil.splitString(valueArray[i3].toString(), "_");
                 for (int i4 = 0; i4 < stringArray.length; i4++) {
                     if (n8 != 0 && n7 != 0) {
                         String line = new StringBuffer().append("*3").append(stringArray[i4]).toString();
                         scrollList2.addLine(line, false);
                         continue;
                     }
                     String line = new StringBuffer().append("*2").append(stringArray[i4]).toString();
                     scrollList2.addLine(line, false);
                 }
             }
         }
         scrollList.resize(0, scrollList.getContentHeight());
         scrollList2.resize(0, scrollList2.getContentHeight());
         // The second list is placed directly below the first, after both are sized to their
         // content.
         scrollList2.setPosition(0, scrollList.top + scrollList.height);
         gameScreen.contentHeight = scrollList2.top + scrollList2.height;
     }

    public final void fillDetailPanel(work.widget.GameScreen gameScreen) {
        if (gameScreen == null) {
            return;
        }
        app.ui.Value[] valueArray = (app.ui.Value[])this.detailRows.elementAt(0);
        // The two grids alternate label and value cells: even cells use colors[9] and odd cells
        // colors[0]. Elements 6, 5 and 7 supply the values, and the last value cell is empty.
        int[] nArray = new int[]{valueArray[5].intValue(), valueArray[7].intValue()};
        String[] stringArray = new String[]{work.constants.GameText.terms[0], valueArray[6].toString(), work.constants.GameText.terms[2], new Integer(nArray[0]).toString()};
        String[] stringArray2 = new String[]{work.constants.GameText.words[68], new Integer(nArray[1]).toString(), work.constants.GameText.words[69], ""};
         ((work.widget.ImageView)gameScreen.getWidget(130001)).setText(valueArray[2].toString());
        int n2 = valueArray[3].intValue();
         // A zero in element 3 clears the image. Otherwise element 4 is the image id.
         if (n2 != 0) {
             ((work.widget.ImageView)gameScreen.getWidget(130003)).setImage(valueArray[4].intValue(), 0, 0);
         } else {
             ((work.widget.ImageView)gameScreen.getWidget(130003)).clearImage();
         }
        for (int i = 0; i < 4; i++) {
            int n3;
            if (i % 2 == 0) {
                n3 = work.constants.GameText.colors[9];
            } else {
                n3 = work.constants.GameText.colors[0];
            }
             this.setGridText((work.widget.GridView)gameScreen.getWidget(130004), stringArray[i], i, n3);
             this.setGridText((work.widget.GridView)gameScreen.getWidget(130005), stringArray2[i], i, n3);
         }
         work.widget.ScrollList scrollList = (work.widget.ScrollList)gameScreen.getWidget(130006);
         // Cleared first so a refill does not append to the earlier description.
         scrollList.clear();
         String[] stringArray3 = app.ui.UiUtil.splitString(valueArray[8].toString().trim(), "_");
        for (int i = 0; i < stringArray3.length; i++) {
            String line = new StringBuffer().append("*3").append(stringArray3[i]).toString();
             scrollList.addLine(line, false);
         }
         scrollList.resize(0, scrollList.getContentHeight());
         gameScreen.contentHeight = scrollList.top + scrollList.height;
     }

    public final void fillTitlePage(work.widget.GameScreen gameScreen) {
          if (gameScreen == null) {
              return;
          }
         // retryCount is the zero-based page index used for the row offset below. Both values are
         // passed one higher.
         pageBar.setPages(retryCount + 1, this.turnCount + 1);
         work.widget.GridView gridView = (work.widget.GridView)gameScreen.getWidget(129002);
         gridView.clear();
         gridView.resetScroll();
         if (titleRows != null && titleRows.size() != 0) {
             gameScreen.relayout(129002);
             int n2 = titleRows.size();
             // six titles per page
             int n3 = retryCount * 6;
             // At most six rows are filled. With 14 titles and page index 2, the offset is 12 and
             // only 2 rows are filled.
             int n4 = n2 - n3 < 6 ? n2 - n3 : 6;
             int n5 = gridView.getColumnCount();
             gridView.setCellCount(n5 * n4);
             for (int i = 0; i < n4; i++) {
                StringBuffer stringBuffer = app.ui.UiUtil.append((StringBuffer) null, "\u300a");
                 app.ui.Value[] valueArray = (app.ui.Value[])this.titleRows.elementAt(n3 + i);
                 app.ui.UiUtil.append(stringBuffer, valueArray[1].toString());
                 app.ui.UiUtil.append(stringBuffer, "\u300b");
                 Object object = new work.widget.ImageView(stringBuffer.toString(), work.constants.GameText.colors[9], 0);
                 gridView.setCell((work.widget.Widget)object, i * n5);
                 if (valueArray[3].intValue() == 1) {
                     object = new work.widget.ImageView(valueArray[2].toString(), work.constants.GameText.colors[9], 0);
                 } else {
                     object = new work.widget.ImageView(work.constants.GameText.words[99], work.constants.GameText.colors[2], 0);
                 }
                   gridView.setCell((work.widget.Widget)object, i * n5 + 1);
              }
          }
          // Content height ends 10 above the grid's bottom. It is set even when there are no
          // titles.
          gameScreen.contentHeight = gridView.top + gridView.height - 10;
     }

    public final void onDialogChoice(work.widget.GameScreen gameScreen) {
         DialogManager.getInstance();
         String n = DialogManager.getChoice(10);
         if (n.equals(work.constants.GameText.texts[402])) {
             this.openPanel((byte) 1, gameScreen);
             return;
         } else {
             if (n.equals(work.constants.GameText.texts[621])) {
                 work.widget.ScreenStack stack = work.widget.ScreenStack.getInstance();
                 String string = work.constants.GameText.texts[428];
                 work.widget.ScreenStack.getInstance();
                 int n3 = work.widget.ScreenStack.getOffset(10) + 3;
                 work.widget.ScreenStack.getInstance();
                 stack.showPrompt(string, "", n3, work.widget.ScreenStack.getOffset(10) + 101, false, gameScreen, null);
                 return;
             } else {
                 int n4;
                 if (n.equals(work.constants.GameText.texts[622])) {
                     // The grid's selected index addresses BattlePanel's entries directly, so both
                     // must list rows in the same order.
                     n4 = ((work.widget.GridView)gameScreen.getWidget(10024)).getSelectedIndex();
                     DataReader.getInstance();
                     DataReader.send(1081, new IntValue(((app.ui.Value[])BattlePanel.getInstance().entries.elementAt(n4))[0].intValue()));
                     // After request 1081 the screen waits for the reply.
                     Screen.setWaiting(true, false);
                     return;
                 } else {
                     // Only the first nine option names are checked. If none matches, dataCount
                     // keeps its previous value and the account choice is still submitted.
                     for (int n2 = 0; n2 < 9; n2++) {
                         if (!n.equals(controller.optionNames[n2])) {
                             continue;
                         } else {
                             dataCount = n2;
                             break;
                         }
                     }
                     submitAccountChoice(gameScreen);
                     DialogManager.getInstance().worker.start();
                     return;
                 }
             }
         }
     }

    public final void onTitleAction(work.widget.GameScreen gameScreen) {
         DialogManager.getInstance();
         String n = DialogManager.getChoice(10);
         if (n.equals(work.constants.GameText.words[101])) {
             DataReader.getInstance();
             // Request 1525 carries an action byte, 3 or 1 depending on the choice, and the id of
             // the selected title. Any other choice sends nothing.
             DataReader.send(1525, new ByteValue((byte) 3), new IntValue(this.getSelectedTitleId(gameScreen)));
             return;
         } else if (n.equals(work.constants.GameText.words[102])) {
             DataReader.getInstance();
             DataReader.send(1525, new ByteValue((byte) 1), new IntValue(this.getSelectedTitleId(gameScreen)));
             return;
         } else {
             return;
         }
     }

    public final void showTitleMenu(work.widget.GameScreen gameScreen) {
         // Each title row has two cells, so the cell index is halved. fillTitlePage places cells
         // by getColumnCount, so the two agree only while the grid has two columns.
         int n2 = ((work.widget.GridView)gameScreen.getWidget(129002)).getSelectedIndex() / 2;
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
         DialogManager.getInstance();
         DialogManager.showMenu(-1, -1, 1, 72, 0, stringArray, 67108864, gameScreen);
     }

    private int getSelectedTitleId(work.widget.GameScreen gameScreen) {
         int[] nArray = new int[this.titleRows.size()];
         for (int i = 0; i < nArray.length; i++) {
             nArray[i] = ((app.ui.Value[])this.titleRows.elementAt(i))[0].intValue();
         }
         // The result is the page offset plus the row. For example, page 1 with cell 5 selected
         // gives title index 6 + 2 = 8.
         int n = retryCount * 6;
         int n2 = ((work.widget.GridView)gameScreen.getWidget(129002)).getSelectedIndex();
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
         gridView.setCellCount((n + 1) * 3);
         // The list, the two widgets below it and the outer height are all placed from the grid's
         // height as it stands before its cells are filled.
         scrollList.top = (short)(gridView.top + gridView.height);
         work.widget.Widget widget = gameScreen.getWidget(128005);
         widget.top = gameScreen.getWidget(128004).top = (short)(scrollList.top + scrollList.height);
         ((work.widget.ScrollList2)gameScreen.getWidget(128001)).height = scrollList.top + scrollList.height + 40;
         for (int i = 0; i < n; i++) {
             valueArray = (app.ui.Value[])this.memberRows.elementAt(i + 1);
             stringArray[i] = valueArray[0].toString();
             sArray[i] = (short)valueArray[1].intValue();
             sArray2[i] = (short)valueArray[2].intValue();
         }
         String[] stringArray2 = new String[sArray2.length];
         for (int i = 0; i < sArray2.length; i++) {
             // Types are offset by 3 into typeNames, so a type must be at least -3.
             stringArray2[i] = work.constants.GameText.typeNames[sArray2[i] + 3];
         }
         int n4 = gridView.getCellCount();
         int n5 = 0;
         int n6 = 0;
         int n7 = 0;
         int n8 = 0;
         // three columns: name, level, type; the first row holds the headers
         for (int i = 0; i < n4; i++) {
             work.widget.ImageView cell;
             // Each column has its own counter. A counter value of 0 draws the header, and value k
             // draws member k - 1.
             switch (n5 % 3) {
                 case 0: {
                     if (n6 == 0) {
                         cell = new work.widget.ImageView(work.constants.GameText.phrases[154], work.constants.GameText.colors[9], 0);
                     } else {
                         cell = new work.widget.ImageView(stringArray[n6 - 1], work.constants.GameText.colors[9], 0);
                     }
                     gridView.setCell(cell, n5);
                     ++n6;
                     break;
                 }
                 case 1: {
                     if (n8 == 0) {
                         cell = new work.widget.ImageView(work.constants.GameText.phrases[155], work.constants.GameText.colors[9], 0);
                     } else {
                         cell = new work.widget.ImageView(new StringBuffer().append("LV:").append(new Integer(sArray[n8 - 1]).toString()).toString(), work.constants.GameText.colors[9], 0);
                     }
                     gridView.setCell(cell, n5);
                     ++n8;
                     break;
                 }
                 case 2: {
                     if (n7 == 0) {
                         cell = new work.widget.ImageView(work.constants.GameText.phrases[156], work.constants.GameText.colors[9], 0);
                     } else {
                         cell = new work.widget.ImageView(stringArray2[n7 - 1], work.constants.GameText.colors[9], 0);
                     }
                     gridView.setCell(cell, n5);
                     ++n7;
                     break;
                 }
             }
             ++n5;
         }
     }

    // Pages the label list four entries at a time on the left and right keys.
    public final void onPageKey(work.widget.GameScreen n, int n2) {
        if (n2 == work.constants.GameText.keys[2] && this.labelPage > 0) {
            // Changing the page resets the selection to cell 1 before the list is rebuilt.
            --this.labelPage;
            ((work.widget.GridView)n.getWidget(132004)).select(1);
            this.buildList(n);
        }
        // The last page index is ceil(length / 4) - 1. Ten labels allow pages 0 to 2, and eight
        // labels allow pages 0 and 1.
        if (n2 == work.constants.GameText.keys[3] && (this.labelPage < this.labelTexts.length / 4 && this.labelTexts.length % 4 != 0 || this.labelPage < this.labelTexts.length / 4 - 1 && this.labelTexts.length % 4 == 0)) {
            ++this.labelPage;
            ((work.widget.GridView)n.getWidget(132004)).select(1);
            this.buildList(n);
        }
    }
}
