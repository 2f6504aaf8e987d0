package work.main;

import app.ui.ByteValue;
import app.ui.IntValue;
import app.ui.LabelValue;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

import work.entity.GameState;
import work.entity.TileMap;
import work.entity.Unit;

public final class MenuScreen {
    public int state;
    public static Vector sharedItems;
    public static String[] amountOptions;
    public static app.ui.Value[] cachedSlots;
    public static app.ui.Value[] cachedAltSlots;
    public String currentText;
    public work.constants.Sprite iconSprite;
    public byte kind;
    public Vector messages;
    public int listWidth = 70;
    public String title;
    public String hint;
    public work.constants.Sprite cursorSprite;
    public int[] widths;
    public int[] materials;
    public String[] names;
    public boolean visible = true;
    private work.constants.Sprite frameSprite = null;
    public byte subMode;
    public byte pageMode;
    public short[] shortValues;
    public int[] offsets;
    public int pageIndex;
    private work.widget.ScrollList2 headerPanel;
    private work.widget.ScrollList footerPanel;
    private work.widget.ScrollList infoLabel;
    private work.widget.GridView listView;
    private long openedAt;
    public app.ui.Value[] buttons2;
    private long messageStartTime;
    public boolean visible2 = true;
    public Vector history;
    public int[] flags = {1, 0, 0, 0};
    public int[] options = {1, 0, 0};
    public long startTime;
    public boolean active;
    public boolean countdownActive;
    public short countdown;
    public long deadline;
    public short countdownFlag;
    public short amount;
    public work.widget.ScrollList dateField;
    public work.widget.ScrollList costLabel;
    public Vector cardOptions;
    public int level;
    public int[] rowHeights;
    public int[] columnWidths;
    public Vector messageQueue;
    public Vector details;
    public StringBuffer textBuffer;
    public app.ui.Value[] detailItems;
    public static boolean enabled;
    public Vector buttonRows;
    public Vector rewardItems;
    private Vector extraCache;
    public Vector teamItems;
    public Vector shopItems;
    private String[] labels;
    public Vector bagItems;
    public Vector taskItems;
    private Vector listItems;
    public app.ui.Value[] slotValues;
    public Vector mailItems;
    public Vector friendItems;
    public Vector rankItems;
    public Vector skillItems;
    public Vector equipItems;
    public Vector recordItems;
    public static Vector cachedEntries = null;
    public Vector noticeItems;
    public app.ui.Value[] altValues;
    public Vector pendingItems;
    public work.constants.Sprite[] icons;
    public Vector actionItems;
    public String[] menuTexts;
    public Vector footerItems;
    public Vector optionItems;
    public app.ui.Value[] costValues;
    public app.ui.Value[] rewardValues;
    public Vector giftItems;
    private String channelName;
    public String cardNumber;
    public String subtitle;
    public Vector logItems;
    public StatusPanel owner;
    public MainController controller;
    private static MenuScreen instance;
    public Vector optionsList;
    public Vector log;
    public static boolean locked = false;
    public work.widget.ScrollList infoBox;
    private int actionCode;

    public MenuScreen() {
        int[] initialFlags = {0, 0, 0, 0};
        int[] initialOptions = {0, 0, 0};
        textBuffer = null;
        buttonRows = null;
        rewardItems = null;
        extraCache = null;
        teamItems = null;
        shopItems = null;
        labels = null;
        bagItems = null;
        taskItems = null;
        listItems = null;
        mailItems = null;
        friendItems = null;
        rankItems = null;
        skillItems = null;
        equipItems = null;
        recordItems = null;
        noticeItems = null;
        altValues = null;
        pendingItems = null;
        cardNumber = null;
        optionsList = new Vector();
        log = new Vector();
        infoBox = new work.widget.ScrollList(100, 0, 1000, 0, 0);
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static MenuScreen getInstance() {
        if (instance == null) {
            instance = new MenuScreen();
        }
        return instance;
    }

    public final void setupPanels(work.widget.GameScreen scr) {
        work.widget.GridView gridA = (work.widget.GridView) scr.getWidget(96005);
        work.widget.GridView gridB = (work.widget.GridView) scr.getWidget(96008);
        work.constants.Sprite[] iconList = getFrames();
        String[] moneyTitles = new String[] { "", "= 100", "", "X 100", "" };
        work.constants.Sprite[] iconPool = { iconList[0], null, iconList[1], null, iconList[1] };
        // The first three items go into gridA at cells 0 to 2, and the last two go into gridB at
        // cells 0 and 1.
        for (int i = 0; i < 5; i++) {
            work.widget.LabelItem item = new work.widget.LabelItem(moneyTitles[i],
                    work.constants.GameText.colorPalette[9], 0);
            item.setIcon(iconPool[i]);
            if (i < 3) {
                gridA.setCell(item, i);
            } else {
                gridB.setCell(item, i - 3);
            }
        }
        String[] texts = new String[4];
        work.widget.GridView gridView = (work.widget.GridView) scr.getWidget(96003);
        int prevHeight = gridView.height;
        int fbFlags = scr.getSlot(0).toInt();
        // The header texts depend on slot 0, and only 2840 and 2841 fill them.
        switch (fbFlags) {
        case 2840:
            texts[0] = work.constants.GameText.messages[602];
            texts[1] = app.ui.UiUtil.joinStrings(new String[] { "*0", work.constants.GameText.messages[604], "*2",
                    work.constants.GameText.messages[619], "*0", work.constants.GameText.messages[120],
                    "的", work.constants.GameText.messages[620] });
            texts[2] = app.ui.UiUtil.joinStrings(new String[] { "*0", work.constants.GameText.messages[604], "*2",
                    work.constants.GameText.messages[618], "*0", work.constants.GameText.messages[608] });
            texts[3] = new StringBuffer().append(work.constants.GameText.messages[619])
                    .append(work.constants.GameText.messages[120]).toString();
            break;
        case 2841:
            texts[0] = work.constants.GameText.messages[603];
            texts[1] = app.ui.UiUtil.joinStrings(new String[] { "*0", work.constants.GameText.messages[604], "*2",
                    work.constants.GameText.messages[618], "*0", work.constants.GameText.messages[120],
                    "的", work.constants.GameText.messages[620] });
            texts[2] = app.ui.UiUtil.joinStrings(new String[] { "*0", work.constants.GameText.messages[604], "*2",
                    work.constants.GameText.messages[619], "*0", work.constants.GameText.messages[608] });
            texts[3] = new StringBuffer().append(work.constants.GameText.messages[619])
                    .append(work.constants.GameText.messages[613]).toString();
            break;
        default:
            break;
        }
        // Only the first two texts fill grid cells, and each row's height follows its wrapped
        // text. texts[2] goes to the scroll list and texts[3] becomes the title.
        for (int i = 0; i < 2; i++) {
            work.widget.ScrollList ent = new work.widget.ScrollList(gridView.getColumnWidth(0), 40, 1000, 0, 0);
            ent.addWords(texts[i]);
            ent.setSize(0, ent.getTotalHeight());
            gridView.setCell(ent, i);
            gridView.setRowHeight(i, ent.height);
        }
        work.widget.ScrollList scroll = ((work.widget.ScrollList) (scr.getWidget(96006)));
        String txt = texts[2];
        scroll.addItem(txt, false);
        scr.setTitle(texts[3], work.constants.GameText.actionLabels[6], work.constants.GameText.actionLabels[1]);
        // push the widgets below down by however much the header grid grew
        if (scr.getWidget(96004).posY < gridView.posY + gridView.height) {
            // Widgets 96004 through 96010 all move by the header's growth: a grid that went from
            // 40 to 70 pixels pushes each of them down by 30.
            int i = gridView.height - prevHeight;
            for (int j = 0; j < 7; j++) {
                scr.getWidget(j + 96004).posY += i;
            }
        }
        refreshStack(scr);
    }

    /**
     * Both sprites are created once and shared by every list in this class.
     */
    private work.constants.Sprite[] getFrames() {
        if (icons == null) {
            icons = new work.constants.Sprite[]{new work.constants.Sprite(5690000), new work.constants.Sprite(5680000)};
        }
        return icons;
    }

    /**
     * Returns null when the vector is null or the index is past the end.
     */
    public static app.ui.Value[] getSlotsAt(Vector vec, int index) {
        app.ui.Value[] result = null;
        if (vec != null && index < vec.size()) {
            result = (app.ui.Value[]) vec.elementAt(index);
        }
        return result;
    }

    public final void refreshStack(work.widget.GameScreen screen) {
        int widgetId = 96010;

        if (screen == null || screen.getWidget(widgetId) == null) {
            return;
        }
        work.widget.GridView stackView = (work.widget.GridView) screen.getWidget(widgetId);
        stackView.clearCells();

        // nothing pending: hide the stack view
        if (pendingItems == null || pendingItems.size() == 0) {
            // Focus moves to 96009 before the stack view is hidden, so the current id never points
            // at a hidden widget. 96009 also loses its right-key link, and the content ends at its
            // bottom edge.
            if (screen.currentId == widgetId) {
                screen.setCurrentId(96009);
            }
            screen.hideWidget(widgetId);
            work.widget.Widget stackWeight = screen.getWidget(96009);
            stackWeight.rightAction = -1;
            screen.contentHeight = stackWeight.posY + stackWeight.height;
            return;
        }

        if (!stackView.isFocusedState()) {
            screen.showWidget(widgetId, false);
        }

        // Restores the right-key link from 96009 to the stack view that the empty case removes.
        screen.getWidget(96009).rightAction = 96010;

        int numElements = pendingItems.size();
        int numColumns = stackView.getRowCount();
        // Sized in cells, one row per pending entry: 3 entries of 4 columns give 12.
        stackView.setTotalWidth(numElements * numColumns);

        // if the selected item will disappear
        if (stackView.getCursor() >= stackView.getCellCount()) {
            stackView.setCursor((stackView.getCursorState() - 1) * numColumns);
        }

        work.constants.Sprite[] icons = getFrames();
        work.constants.Sprite[] frames = { icons[0], null, icons[1], null };
        String[] texts = { "", "", "", "100" };

        // Only column 1 changes per row, taking element 1 of each pending entry. texts and frames
        // hold four entries, so the view must have no more than four columns.
        for (int i = 0; i < numElements; i++) {
            texts[1] = ((app.ui.Value[]) pendingItems.elementAt(i))[1].toString();
            for (int j = 0; j < numColumns; j++) {
                work.widget.LabelItem item = new work.widget.LabelItem(texts[j],
                    work.constants.GameText.colorPalette[0],
                    0);
                item.setIcon(frames[j]);
                stackView.setCell(item, (i*numColumns) + j);
            }
        }
        screen.contentHeight = stackView.height + stackView.posY;
    }

    public final void refreshAmount(work.widget.GameScreen screen) {
        if (screen == null || screen.getWidget(96007) == null) {
            return;
        }
        int msgKey = screen.currentId;
        work.widget.TextField2 amountTf = (work.widget.TextField2) screen.getWidget(96007);
        int btNum = amountTf.getIntValue();
        if (btNum > 0) {
            int currNum  = 0;
            if (pendingItems != null) {
                currNum  = pendingItems.size();
            }
            // at most 10 entries in total
            int outNum = btNum;
            if (currNum >= 10) {
                outNum = 0;
            } else if (currNum + btNum >= 10) {
                outNum = 10 - currNum;
            }
            amountTf.setText(new StringBuffer().append("").append(outNum).toString());
        }
        if (msgKey == 96010) {
            screen.titleTexts[0] = work.constants.GameText.actionLabels[66];
        } else {
            screen.titleTexts[0] = work.constants.GameText.actionLabels[6];
        }
    }

    public final void onStackAction(work.widget.GameScreen screen) {
        int msgKey = screen.currentId;
        if (msgKey == 96004 || msgKey == 96007) {
            // The cancel key leaves without opening the text input.
            int cancelKeyCode = work.constants.GameText.keyCodes[14];
            if (Screen.lastKey == cancelKeyCode) {
                return;
            }
            work.form.TextInputForm.show(work.constants.GameText.messages[375], ((work.widget.TextField2) screen.getWidget(msgKey)).getMaxLength(),
                    2, ((work.widget.TextField2) screen.getWidget(msgKey)).takeText().toString(), screen);
        } else if (msgKey == 96009) {
            String errMsg = null;
            // Same cap of 10 entries as refreshAmount.
            if (pendingItems != null && pendingItems.size() >= 10) {
                errMsg = app.ui.UiUtil.joinStrings(new String[] { work.constants.GameText.messages[614], "10",
                        work.constants.GameText.messages[615], "!" });
                work.widget.ScreenStack.getInstance().showDialog("", errMsg,
                        112, 0, (Screen.height >> 1) - 40,
                        1000L);
                return;
            }
            int sacriType = screen.getSlot(0).toInt();
            long sacriValue = ((work.widget.TextField2) screen.getWidget(96004)).getIntValue();
            if (sacriValue <= 0) {
                errMsg = new StringBuffer().append(work.constants.GameText.messages[609])
                        .append(work.constants.GameText.messages[607]).toString();
            }
            // This check runs after the value check and overwrites errMsg, so when both fields are
            // zero or less only the count message is shown.
            int sacriNum = ((work.widget.TextField2) screen.getWidget(96007)).getIntValue();
            if (sacriNum <= 0) {
                errMsg = new StringBuffer().append(work.constants.GameText.messages[609])
                        .append(work.constants.GameText.messages[608]).toString();
            }
            if (errMsg != null) {
                work.widget.ScreenStack.getInstance().showDialog("", errMsg,
                        112, 0, (Screen.height >> 1) - 40,
                        1000L);
                return;
            }
            // Each unit costs 100 of attribute 17, rounded down, so with 950 available at most 9
            // are allowed.
            if (sacriType == 2841 && sacriNum > GameState.player.getAttrInt(17) / 100) {
                errMsg = new StringBuffer().append(work.constants.GameText.messages[609])
                        .append(work.constants.GameText.messages[608]).toString();
                work.widget.ScreenStack.getInstance().showDialog("", errMsg,
                        112, 0, (Screen.height >> 1) - 40,
                        1000L);
                return;
            }
            // This divides by sacriNum, which the count check above has already forced above zero,
            // so moving this test before that check would allow a division by zero. The integer
            // division rounds down: with attribute 15 at 1000 and a count of 3, the largest
            // accepted value is 333.
            if (sacriType == 2840 && sacriValue > GameState.player.getAttrInt(15) / sacriNum) {
                errMsg = new StringBuffer().append(work.constants.GameText.messages[609])
                        .append(work.constants.GameText.messages[607]).toString();
                work.widget.ScreenStack.getInstance().showDialog("", errMsg,
                        112, 0, (Screen.height >> 1) - 40,
                        1000L);
                return;
            }
            String[] parts = new String[2];
            parts[0] = new StringBuffer().append(sacriNum * 100)
                    .append(work.constants.GameText.messages[613]).toString();
            // sacriValue is a long, so this product uses long arithmetic and does not wrap for
            // large inputs.
            parts[1] = new StringBuffer().append(sacriValue * sacriNum)
                    .append(work.constants.GameText.messages[120]).toString();
            // For type 2841 the two amounts trade places in the confirmation sentence.
            if (screen.getSlot(0).toInt() == 2841) {
                String tmp = parts[0];
                parts[0] = parts[1];
                parts[1] = tmp;
            }
            work.widget.ScreenStack.getInstance().showMenu(app.ui.UiUtil.joinStrings(new String[] {
                    work.constants.GameText.messages[190], parts[0], work.constants.GameText.messages[191],
                    parts[1], work.constants.GameText.messages[216] }),
                    "", work.widget.ScreenStack.toKey(96) + 2 , -1, false,
                    screen, null);
        } else if (msgKey == 96010) {
            // There is nothing to confirm when the stack is empty.
            if (pendingItems == null || pendingItems.size() == 0) return;
            work.widget.ScreenStack.getInstance().showMenu(work.constants.GameText.messages[610], "",
                    work.widget.ScreenStack.toKey(96) + 1, work.widget.ScreenStack.toKey(96) + 101, false, screen,
                    null);
        }
    }

    /**
     * 2840 and 2843 map to 2; every other code, including unknown ones, maps to 1.
     */
    public static byte getSizeFor(int c) {
        byte byte0 = 1;
        switch(c) {
        case 2840:
        case 2843:
            byte0 = 2;
            break;
        default:
            break;
        }
        return byte0;
    }

    public static void initSummonPanel(work.widget.GameScreen screen) {
        app.ui.CacheManager.getInstance().load(screen, 72, 10);
        String tempStr = new StringBuffer().append(work.constants.GameText.messages[120])
                .append(work.constants.GameText.messages[611]).toString();
        // Keep this in step with refreshSummonList, which puts the detail text in column 0 for
        // 2843.
        if (screen.getSlot(4).toInt() == 2843) {
            tempStr = new StringBuffer().append(work.constants.GameText.messages[613])
                    .append(work.constants.GameText.messages[611]).toString();
            // swap the widths of columns 0 and 3
            work.widget.GridView grdView = (work.widget.GridView) screen.getWidget(72021);
            int tempAt = grdView.getColumnWidth(0);
            grdView.setColumnWidth(0, grdView.getColumnWidth(3));
            grdView.setColumnWidth(3, tempAt);
        }
        ((work.widget.LabelItem) screen.getWidget(72020)).setText(tempStr);
    }

    public final void refreshSummon(work.widget.GameScreen screen) {
        int sacriType = screen.getSlot(0).toInt();
        int sacriMat = screen.getSlot(1).toInt();

        selectMaterials(sacriType, sacriMat);

        requestSummon(screen, 0);

        refreshSummonList(screen);
    }

    public final void requestSummon(work.widget.GameScreen screen, int direction) {
        if (screen == null || screen.getSlot(4) == null) {
            return;
        }

        int summonMat = screen.getSlot(4).toInt();
        // Only materials 2842 and 2843 trigger a request; any other value does nothing.
        if (summonMat == 2842 || summonMat == 2843) {
            boolean success = true;
            success = highlightButtons(screen, direction, 0, 1, 0, 0, 1);
            // The request is sent only when highlightButtons returns true.
            if (success) {
                DataReader.getInstance();
                DataReader.send(1519,
                            new ByteValue((byte)4),
                            (app.ui.ShortValue)screen.getSlot(0),
                            new ByteValue(work.constants.GameText.iconHeight),
                            new ByteValue(getSizeFor(screen.getSlot(4).toInt())));
            }
        }
    }

    public final void refreshSummonList(work.widget.GameScreen screen) {
        if (owner.abortList.size() > 0) {
            int froSummonSize = owner.abortList.size();
            work.widget.GridView grdView = (work.widget.GridView) screen.getWidget(72021);
            grdView.clearCells();
            grdView.resetCursor();
            int numColumns = grdView.getRowCount();
            int numElements = froSummonSize * numColumns;
            grdView.setTotalWidth(numElements);

            setListVisible(screen, true);

            work.constants.Sprite[] icons = getFrames();
            work.constants.Sprite[] frames = { null, icons[1], null, null, icons[0] };
            String[] texts = { "100", "", work.constants.GameText.messages[606], "100", "" };
            int detailCoord = 3;
            // For 2843 the detail text moves to column 0 and the two icons swap places, matching
            // the column-width swap in initSummonPanel.
            if (screen.getSlot(4).toInt() == 2843) {
                frames[1] = icons[0];
                frames[4] = icons[1];
                detailCoord = 0;
            }
            work.widget.LabelItem stackPos;
            for (int i = 0; i < froSummonSize; i++) {
                texts[detailCoord] = ((app.ui.Value[])owner.abortList.elementAt(i))[1].toString();
                for (int j = 0; j < numColumns; j++) {
                    stackPos = new work.widget.LabelItem(texts[j],
                        work.constants.GameText.colorPalette[0],
                        0);
                    stackPos.setIcon(frames[j]);
                    if (j == 2) {
                        stackPos.color = work.constants.GameText.colorPalette[9];
                    } else if (j == detailCoord) {
                        stackPos.setSize(grdView.getColumnWidth(detailCoord), 0);
                        stackPos.setStyle(67108864, false);
                        // in column 3 the last icon is drawn in this cell and the row ends here
                        if (detailCoord == 3) {
                            stackPos.setStyle(256, true);
                            stackPos.setIcon(frames[4]);
                            grdView.setCell(stackPos, i*numColumns + j);
                            // The break skips column 4, so rows in this layout hold one cell fewer
                            // than the column count used to size the grid.
                            break;
                        }
                    }
                    grdView.setCell(stackPos, i*numColumns + j);
                }
            }
        } else {
            setListVisible(screen, false);
        }
    }

    public static void setListVisible(work.widget.GameScreen screen, boolean visible) {
        int widgetId = 72008;
        // Any positive slot 4 selects the summon grid 72021; otherwise the list 72008 is used.
        if (screen.getSlot(4).toInt() > 0) {
            widgetId = 72021;
        }
        if (visible) {
            if (!screen.getWidget(widgetId).isFocusedState()) {
                screen.showWidget(widgetId, false);
            }
            screen.setCurrentId(widgetId);
            // Content height stops 20 pixels short of the widget's bottom edge. When the list is
            // hidden, the height is a fixed 150 and nothing keeps focus.
            screen.contentHeight = screen.getWidget(widgetId).posY + screen.getWidget(widgetId).height - 20;
        } else {
            screen.hideWidget(widgetId);
            screen.setCurrentId(-1);
            screen.contentHeight = 150;
        }
    }

    public final void onSummonKey(work.widget.GameScreen screen, int keyCode) {
        // Keys are ignored while the entry list is empty.
        if (screen == null || screen.getSlot(4) == null || owner.abortList.size() == 0) {
            return;
        }
        // keyCodes 2 and 3 page backward and forward through requestSummon. Other keys open the
        // confirmation only when focus is on the grid.
        if (keyCode == work.constants.GameText.keyCodes[2]) {
            requestSummon(screen, -1);
            return;
        }
        if (keyCode == work.constants.GameText.keyCodes[3]) {
            requestSummon(screen, 1);
            return;
        }
        int currId = screen.currentId;
        if (currId == 72021) {
            work.widget.ScreenStack.getInstance().showMenu(
                    work.constants.GameText.messages[612],
                    "", work.widget.ScreenStack.toKey(72) + 7, -1, false,
                    screen, null);
        }
    }

    public final void paintPanels(Graphics g) {
        // footerPanel is painted whenever headerPanel is set, so the two must be assigned
        // together.
        if (headerPanel != null) {
            headerPanel.paint(g);
            footerPanel.paint(g);
        }
    }

    public final void showDetails(app.ui.Value[] detailData, byte detailType) {
        // While a detail view is open, new requests are ignored until clearViews runs.
        if (infoLabel != null) {
            return;
        }
        // Starts the two-second timer that paintDetails checks.
        openedAt = System.currentTimeMillis();
        if (detailType == 1) {
            String[] shortJobs = { work.constants.GameText.messages[431],
            work.constants.GameText.messages[432], work.constants.GameText.messages[433],
            work.constants.GameText.messages[434], work.constants.GameText.messages[435],
            work.constants.GameText.messages[436] };
            // indexes into detailData for the six labels above
            int[] valueIndexes = new int[]{5, 6, 10, 11, 3, 7};

            infoLabel = new work.widget.ScrollList(160, 20, 1000, 0, 0);
            infoLabel.addWords(new StringBuffer().append("*0")
                    .append(work.constants.GameText.messages[523]).toString());
            infoLabel.setSize(0, infoLabel.getTotalHeight());
            infoLabel.setPosition((Screen.width >> 1) - 25, 7);
            listView = new work.widget.GridView(Screen.width - 16, 40, 0, -1);
            int [] colWidths = new int [] {(Screen.width - 16) / 2, (Screen.width - 16) / 2};
            int [] cellWidth = new int [] {20, 20, 20};
            int [] capacity = new int [] {(Screen.width - 16), 60};
            listView.setLayout(colWidths, cellWidth, capacity);
            listView.setPosition((Screen.width >> 1) - (Screen.width - 16) / 2, 7 + infoLabel.height);
            listView.setStyle(256, true);
            work.widget.Widget widget;
            for (int i = 0; i < 6; i++) {
                widget = new work.widget.LabelItem(new StringBuffer().append(shortJobs[i]).append(Integer.toString(detailData[valueIndexes[i]].toInt())).toString(), 80, 20, 0, 0);
                widget.color = work.constants.GameText.colorPalette[3];
                widget.setStyle(67108864, false);
                listView.setCell(widget, i);
            }
        } else if (detailType == 2) {
            String[] shortJobs = { work.constants.GameText.messages[437],
                                    work.constants.GameText.messages[438],
                                    work.constants.GameText.messages[439],
                                    work.constants.GameText.messages[440] };
            listView = new work.widget.GridView(Screen.width - 16, 48, 0, -1);
            infoLabel = new work.widget.ScrollList(Screen.width - 21, 48, 1000, 0, 0);
            int [] colWidths = new int [] {(Screen.width - 16) / 2 - 10, (Screen.width - 16) / 2 + 10};
            int [] cellWidth = new int [] {24, 24};
            int [] capacity = new int [] {(Screen.width - 16), 40};
            listView.setLayout(colWidths, cellWidth, capacity);
            listView.setPosition((Screen.width >> 1) - (Screen.width - 16) / 2, 7);
            listView.setStyle(256, true);
            work.widget.LabelItem detailLabel = null;
            int count2 = 0;
            listView.setTotalWidth(4);
            infoLabel.setPosition((Screen.width >> 1) - (Screen.width - 16) / 2, 7 + listView.height);
            // only non-zero values get a cell
            for (int i = 0; i < detailData.length - 1 ; i++) {
                if (((IntValue)detailData[i]).value == 0) continue;
                detailLabel = new work.widget.LabelItem(
                        new StringBuffer().append(shortJobs[i])
                                .append(Integer.toString(((IntValue) detailData[i]).value))
                                .toString(),
                        80, 20, 0, 0);
                detailLabel.color = work.constants.GameText.colorPalette[0];
                detailLabel.setStyle(67108864, false);
                listView.setCell(detailLabel, count2);
                count2++;
            }
            infoLabel.addWords(((LabelValue) detailData[4]).getText());
            infoLabel.setSize(0, infoLabel.getTotalHeight() + 6);
        }
    }

    public final void paintDetails(Graphics g) {
        // While screen 24 is on top, the timeout check below is skipped as well, so the view stays
        // open until it is painted on another screen.
        if (listView == null || work.widget.ScreenStack.getInstance().getTopScreenId() == 24) {
            return;
        }
        app.ui.UiUtil.drawFramedBox(g, (Screen.width >> 1) - (Screen.width - 6) / 2, 5, Screen.width - 6, listView.height + infoLabel.height, work.constants.GameText.borderColor, work.constants.GameText.warnColor);
        listView.paint(g);
        infoLabel.paint(g);
        // the details close themselves after two seconds
        if (System.currentTimeMillis() - openedAt > 2000L) {
            clearViews();
        }
    }

    /**
     * Clearing infoLabel lets showDetails open a new view.
     */
    public final void clearViews() {
        listView = null;
        infoLabel = null;
        detailItems = null;
        buttons2 = null;
    }

    public static void updateSpawnFlag() {
        // Both comparisons are strict. With a labelOffset of 20, 21 monsters disable spawning, 19
        // re-enable it, and exactly 20 leaves the flag as it is.
        if (GameState.monsters.size() > Unit.labelOffset && BattlePanel.spawnAllowed) {
            BattlePanel.spawnAllowed = false;
        } else if (GameState.monsters.size() < Unit.labelOffset && !BattlePanel.spawnAllowed) {
            BattlePanel.spawnAllowed = true;
        }
    }

    public final void paintCountdown(Graphics g) {
        TileMap field = TileMap.getInstance();
        int mode = field.pageId;
        // Runs only on page 622592 and only with a non-zero flag.
        if (countdownActive && countdownFlag != 0 && mode == 622592) {
            // count down once per second
            if (System.currentTimeMillis() - deadline >= 1000L && countdown > 0) {
                deadline = System.currentTimeMillis();
                countdown--;
            }
            updateCountdownLabel();
            app.ui.UiUtil.drawStripedBackground(g, dateField.posX - 1, dateField.posY, dateField.width + 2, dateField.height + 1, dateField.width + 2);
            costLabel.paint(g);
        }
    }
}
