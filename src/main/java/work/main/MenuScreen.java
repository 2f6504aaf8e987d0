package work.main;

import app.ui.Billing;
import app.ui.BoolValue;
import app.ui.ByteValue;
import app.ui.CacheManager;
import app.ui.IdHolder;
import app.ui.IntValue;
import app.ui.LabelValue;
import app.ui.ShortValue;
import app.ui.StringValue;
import app.ui.UiUtil;
import app.ui.Value;


import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import work.battle.BattleScreen;
import work.constants.GameText;
import work.constants.Sprite;
import work.entity.BattleUnit;
import work.entity.GameState;
import work.entity.Monster;
import work.entity.PhoneRecord;
import work.entity.Piece;
import work.entity.TileMap;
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

public final class MenuScreen {
    public int state;
    public static Vector sharedItems;
    public static String[] amountOptions;
    public static app.ui.Value[] cachedSlots;
    public static app.ui.Value[] cachedAltSlots;
    public String currentText;
    public work.constants.Sprite iconSprite;
    public byte kind;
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
    public work.widget.GameScreen buttons2;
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
    public Vector bagItems;
    public Vector taskItems;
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
    public String cardNumber;
    public String subtitle;
    public Vector logItems;
    public StatusPanel owner;
    public GameController controller;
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
     * Created on the first call and reused afterwards. The status panel and the picker are set
     * only once instance is stored, so when either of them asks for this screen while being built
     * it gets this one and not a second copy.
     */
    public static MenuScreen getInstance() {
        if (instance == null) {
            instance = new MenuScreen();
            instance.owner = StatusPanel.getInstance();
            instance.dialogBox = PetMenuScreen.getInstance();
            instance.petMenu = instance.dialogBox;
            instance.bagController = instance.dialogBox;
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

        if (!stackView.isFocused()) {
            screen.showWidget(widgetId, false);
        }

        // Restores the right-key link from 96009 to the stack view that the empty case removes.
        screen.getWidget(96009).rightAction = 96010;

        int numElements = pendingItems.size();
        int numColumns = stackView.getColumnCount();
        // Sized in cells, one row per pending entry: 3 entries of 4 columns give 12.
        stackView.setTotalWidth(numElements * numColumns);

        // if the selected item will disappear
        if (stackView.getCursor() >= stackView.getCellCount()) {
            stackView.setCursor((stackView.getRowCount() - 1) * numColumns);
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
            if (Display.pendingKey == cancelKeyCode) {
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
     * Result toKey(96) + 2, the order confirmed (onStackAction): its kind as the opening request
     * sends it (getSizeFor of slot 0), the price of a unit and the number of units; the answer,
     * 1519 sub 2, adds it to the orders 96010.
     */
    public final void sendExchange(work.widget.GameScreen screen) {
        Network.getInstance();
        Network.send(1519, new ByteValue((byte) 2), new ByteValue(getSizeFor(screen.getSlot(0).toInt())),
                new IntValue(((work.widget.TextField2) screen.getWidget(96004)).getIntValue()),
                new IntValue(((work.widget.TextField2) screen.getWidget(96007)).getIntValue()));
    }

    /**
     * Result toKey(96) + 1, the order under the cursor of 96010 taken back: its id (value 0 of the
     * order), which the answer, 1519 sub 3, takes off the orders.
     */
    public final void withdrawExchange(work.widget.GameScreen screen) {
        work.widget.GridView stackView = (work.widget.GridView) screen.getWidget(96010);
        Network.getInstance();
        Network.send(1519, new ByteValue((byte) 3), new IntValue(getSlotsAt(pendingItems, stackView.getCursor() / stackView.getColumnCount())[0].intValue()));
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
        CacheManager.getInstance().loadTexts(screen, 72, 10);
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

        setPageCounter(sacriType, sacriMat);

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
                Network.getInstance();
                Network.send(1519,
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
            int numColumns = grdView.getColumnCount();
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
            if (!screen.getWidget(widgetId).isFocused()) {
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

    /**
     * The answer yes to 您确定兑换此单吗 (toKey(72) + 7): the order of the grid's row under the
     * cursor ([id, text] in abortList) is taken with 1519 sub 1, whose answer pages the list again.
     */
    public final void exchangeOrder(GameScreen screen) {
        GridView grid = (GridView) screen.getWidget(72021);
        Value[] order = getSlotsAt(owner.abortList, grid.getCursor() / grid.getColumnCount());
        if (order != null) {
            Network.send(1519, new ByteValue((byte) 1), new IntValue(order[0].intValue()));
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
        if (GameState.monsters.size() > Unit.labelOffset && PetMenuScreen.spawnAllowed) {
            PetMenuScreen.spawnAllowed = false;
        } else if (GameState.monsters.size() < Unit.labelOffset && !PetMenuScreen.spawnAllowed) {
            PetMenuScreen.spawnAllowed = true;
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

    public String channelName;
    public Vector entries;
    public int topY = 70;

    public String serverLabel;
    public Sprite serverIcon;


    public String[] labels;
    public byte mode;
    public short[] slots;
    public int[] weights = {1, 0, 0, 0};
    public int[] altSlotFlags = {1, 0, 0};
    public short killCount;
    public ScrollList infoFrame;
    public PetMenuScreen petMenu;
    public Vector petListNormal;
    public Vector witList;
    public ScrollList amountLabel;

    public final void updateTimerLabel() {
        if (infoBox == null) {
            return;
        }
        // countdown is in seconds, so 125 gives 2 and 5, shown as 02:05. Only values below 10 are
        // padded, so 100 minutes or more shows three digits.
        int min = countdown / 60;
        int sec = countdown % 60;
        infoBox.clear();
        StringBuffer buffer = null;
        UiUtil.appendString(buffer = UiUtil.appendString((StringBuffer) null,"参赛队数：_"),new StringBuffer().append(amount).append("_").toString());
        UiUtil.appendString(buffer,"比武倒计时：_");

        if (min < 10) {
            if (sec < 10) {
                UiUtil.appendString(buffer, new StringBuffer().append("*200:0").append(min).append(":").append("0").append(sec).append("_").toString());
            } else {
                UiUtil.appendString(buffer, new StringBuffer().append("*200:0").append(min).append(":").append(sec).append("_").toString());
            }
        } else {
            if (sec < 10) {
                UiUtil.appendString(buffer, new StringBuffer().append("*200:").append(min).append(":").append("0").append(sec).append("_").toString());
            } else {
                UiUtil.appendString(buffer, new StringBuffer().append("*200:").append(min).append(":").append(sec).append("_").toString());
            }
        }

        UiUtil.appendString(buffer,"击杀队伍数：_");
        UiUtil.appendLong(buffer,killCount);
        infoBox.addWords(buffer.toString());
        // Frame and box both take the width of the longest label plus 5 and sit at the right edge,
        // one eighth of the way down. The box uses the frame's width so the two line up.
        infoFrame.setSize(GameText.defaultFont.stringWidth("比武倒计时：") + 5,infoBox.getTotalHeight() + 5);
        infoFrame.setPosition(Screen.width - infoFrame.width,(Screen.height>>3) + 8);
        infoBox.setSize(GameText.defaultFont.stringWidth("比武倒计时：") + 5,infoBox.getTotalHeight() + 5);
        infoBox.setPosition(Screen.width - infoFrame.width,(Screen.height>>3) + 8);
    }

    public final void onTickEvent(int event) {
        if (event == 1) {
            GameScreen screen = ScreenStack.getInstance().findScreen(20);
            petListNormal = PetMenuScreen.getInstance().petListNormal;
            // Drop the oldest entries from the front until at most Settings.maxEntries remain. This
            // trims the list PetMenuScreen holds, since the field refers to the same Vector.
            if (petListNormal.size() > Settings.maxEntries) {
                while (0 < petListNormal.size() - Settings.maxEntries) {
                    petListNormal.removeElementAt(0);
                }
            }
            if (screen != null) {
                // The new entry is numbered one past the current item count.
                int idx = ((ScrollList) screen.getWidget(20016)).getItemCount() + 1;
                PetMenuScreen.getInstance();
                PetMenuScreen.recordEntry(20016, idx, petListNormal, screen);
            }
        }
    }

    public static void updateStageButtons(GameScreen screen) {
        int idx = ((GridView) screen.getWidget(10007)).getCursor();
        if (screen.leftAction == 10007) {
            int[] levels = new int[]{30, 34, 32, 36, 38, 40, 44, 42};
            // Rows 0 to 2 refresh the preview in widget 10022, and row 3 the style preview in
            // 10023. Slot 2 picks one of the two faction tables, slot 1 indexes the faction (0 to
            // 3) and slot 0 the level table (0 to 7).
            int row = idx / 3;
            if (row == 0 || row == 1 || row == 2) {
                int[] factions;
                if (((IntValue) screen.getSlot(2)).value == 0) {
                    factions = new int[]{100411, 100414, 100413, 100412};
                } else {
                    factions = new int[]{200421, 200424, 200423, 200422};
                }
                // Only row 0 clears slot 4.
                if (row == 0) {
                    ((IntValue) screen.getSlot(4)).value = 0;
                }
                ((LabelItem) screen.getWidget(10022)).clearSprite();
                ((LabelItem) screen.getWidget(10022)).setItemCode(factions[((IntValue) screen.getSlot(1)).value], 0, 0);
                ((LabelItem) screen.getWidget(10022)).setSpriteFrame(levels[((IntValue) screen.getSlot(0)).value]);
                ((LabelItem) screen.getWidget(10022)).getSprite().setPartById(((IntValue) screen.getSlot(0)).value + 1);
                return;
            }
            if (row == 3) {
                int[] styles = new int[]{310501, 310701, 310601};
                ((LabelItem) screen.getWidget(10023)).clearSprite();
                ((LabelItem) screen.getWidget(10023)).setItemCode(styles[((IntValue) screen.getSlot(3)).value], 0, 0);
            }
        }
    }

    public final void paintScrollText(Graphics g, GameScreen screen) {
        if (screen == null) {
            return;
        }
        g.setColor(0);
        if (screen.getWidget(10006).isLocked()) {
            IdHolder valueHolder = null;
            valueHolder = (IdHolder) screen.getSlot(6);
            // A zero time means the scroll was just reset. Record the start time and place the
            // text below the window, lower still on screens 200 pixels wide or more.
            if (valueHolder.value == 0L) {
                valueHolder.value = System.currentTimeMillis();
                topY = Screen.width < 200 ? 82 : 180;
            }
            int type = ((IntValue) screen.getSlot(5)).value;
            int top;
            int bottom;
            if (type == 3) {
                top = 24;
                bottom = 82;
            } else {
                top = 44;
                bottom = 168;
            }
            // Drawing is clipped to the band between top and bottom; type 3 uses a shorter band.
            g.setClip(screen.posX + 18, screen.posY - screen.scrollPos + top, 150, bottom - top);
            for (int i = 0; i < witList.size(); i++) {
                g.drawString((String) witList.elementAt(i), screen.posX + 28, screen.posY + topY + i * 15 - screen.scrollPos, 0);
            }
            // The text holds still for the first 500 ms, then rises one pixel per paint.
            if (System.currentTimeMillis() - valueHolder.value > 500L) {
                topY--;
            }
            // Restart the scroll once the text has left the clip area
            if (topY + witList.size() * GameText.defaultFont.getHeight() < top) {
                topY = bottom;
            }
        }
    }

    public final void handleSlotClick(GameScreen screen, int key) {
        int[] bodyCodes = new int[]{4, 5, 6, 7, 8, 9, 10, 11};
        int[] hairCodes = new int[]{0, 1, 2, 3};
        int[] weaponCodes = new int[]{17, 19};
        int[] coatCodes = new int[]{18, 20, 21};
        int kingdom = ((GridView) screen.getWidget(10007)).getCursor() / 3;
        if (screen.leftAction == 10016) {
            if (screen.getWidget(10016).isLocked() && (key == GameText.keyCodes[6] || key == GameText.keyCodes[1])) {
                // There are two cells per row, so the cursor divided by 2 gives the row index into
                // owner.data.
                int idx = ((GridView) screen.getWidget(10016)).getCursor() / 2;
                // A value of 0 or 1 submits at once; a larger value opens a list of that many line
                // names.
                if (owner.data[idx] <= 1) {
                    owner.sendServerSelect(screen);
                    GameController.getInstance().primaryHandler.start();
                } else if (owner.data[idx] > 1) {
                    String[] lines = new String[owner.data[idx]];
                    petMenu.menuLabels = new String[]{"一线","二线","三线","四线","五线","六线","七线","八线","九线"};
                    for (int i = 0; i < owner.data[idx]; i++) {
                        lines[i] = petMenu.menuLabels[i];
                    }
                    GameController.getInstance();
                    GameController.showListDialog(-1, -1, 1, 34, 0, lines, 67108864, screen);
                }
            }
        } else if (screen.leftAction == 10006 && key == GameText.keyCodes[6]) {
            TextInputForm.show(GameText.messages[375], 10, 0, ((TextField2) screen.getWidget(10006)).takeText().toString(), screen);
        } else if (key == GameText.keyCodes[1] || key == GameText.keyCodes[6]) {
            if (screen.getWidget(10006) != null && screen.getWidget(10006).isLocked()) {
                if (key == GameText.keyCodes[1] && screen.leftAction != 10024) {
                    String stringBuffer = ((TextField2) screen.getWidget(10006)).takeText().toString();
                    // A name containing "+" is refused with a two-second notice, and an empty name
                    // opens a prompt; only other names send the login request.
                    if (stringBuffer.indexOf("+") != -1) {
                        ScreenStack.getInstance().showDialog("", "名字不能含加号", 112, 0, Screen.height >> 1, 2000L);
                        return;
                    }
                    if (stringBuffer.equals("")) {
                        ScreenStack.getInstance().showMenu(GameText.messages[188], "", 1 + ScreenStack.toKey(10), 101 + ScreenStack.toKey(10), false, screen, null);
                        return;
                    }
                    owner.sendCreateRole(screen);
                    return;
                }
            } else if (screen.leftAction == 10024) {
                owner.fillCharacterInfo(screen);
                // cursor % 3 gives the column, which indexes the character in petMenu.slotsF;
                // field 2 equal to 0 means that slot has no character yet.
                int idx2 = ((GridView) screen.getWidget(10024)).getCursor() % 3;
                Value[] character = (Value[]) petMenu.slotsF.elementAt(idx2);
                if (character[2].getValue() == 0) {
                    String[] options = new String[]{"创建人物","返回"};
                    GameController.getInstance();
                    GameController.showListDialog(-1, -1, 1, 34, 0, options, 67108864, screen);
                    return;
                }
                String[] stringArray = new String[]{"登入","删除人物","返回"};
                GameController.getInstance();
                GameController.showListDialog(-1, -1, 1, 34, 0, stringArray, 67108864, screen);
                return;
            }
        }

        if (screen.leftAction == 10024 && (key == GameText.keyCodes[2] || key == GameText.keyCodes[3])) {
            owner.fillCharacterInfo(screen);
        }

        if (screen.leftAction == 10007) {
            // Step the selected appearance option backwards or forwards, wrapping around
            if (key == GameText.keyCodes[2] || (((GridView) screen.getWidget(10007)).getCursor() % 3 == 0 && key != GameText.keyCodes[4] && key != GameText.keyCodes[5])) {
                ((IntValue) screen.getSlot(kingdom)).value--;
                // Wrap to the last value of each slot: slot 0 has 8 values, slot 1 has 4, slot 2
                // has 2 and slot 3 has 3. These ranges must match the code tables below and the
                // tables in updateStageButtons.
                if (((IntValue) screen.getSlot(kingdom)).value < 0) {
                    if (kingdom == 0) {
                        screen.setSlot(0, new IntValue(7));
                    } else if (kingdom == 1) {
                        screen.setSlot(1, new IntValue(3));
                    } else if (kingdom == 2) {
                        screen.setSlot(2, new IntValue(1));
                    } else if (kingdom == 3) {
                        screen.setSlot(3, new IntValue(2));
                    }
                }
                if (kingdom == 0) {
                    // Changing slot 0 resets the scroll start time, so paintScrollText restarts
                    // its text. The packet carries the 1-based value, so a slot value of 7 is sent
                    // as 8.
                    screen.setSlot(6, new IdHolder(0L));
                    Network.getInstance();
                    Network.send(1602,new ByteValue((byte) 1),new IntValue(screen.getSlot(0).intValue() + 1));
                }
            } else if (key == GameText.keyCodes[3] || (((GridView) screen.getWidget(10007)).getCursor() % 3 == 2 && key != GameText.keyCodes[4] && key != GameText.keyCodes[5])) {
                ((IntValue) screen.getSlot(kingdom)).value++;
                if (kingdom == 0) {
                    screen.setSlot(6, new IdHolder(0L));
                    if (((IntValue) screen.getSlot(0)).value > 7) {
                        screen.dispatchEvent(0, new IntValue(0));
                    }
                    Network.getInstance();
                    Network.send(1602,new ByteValue((byte) 1),new IntValue(screen.getSlot(0).intValue() + 1));
                } else if (kingdom == 1) {
                    if (((IntValue) screen.getSlot(1)).value > 3) {
                        screen.setSlot(1, new IntValue(0));
                    }
                } else if (kingdom == 2) {
                    if (((IntValue) screen.getSlot(2)).value > 1) {
                        screen.dispatchEvent(2, new IntValue(0));
                    }
                } else if (kingdom == 3 && ((IntValue) screen.getSlot(3)).value > 2) {
                    screen.setSlot(3, new IntValue(0));
                }
            }
            // Each lookup relies on the slots having been wrapped into range above.
            int[] table = new int[]{bodyCodes[((IntValue) screen.getSlot(0)).value],hairCodes[((IntValue) screen.getSlot(1)).value],weaponCodes[((IntValue) screen.getSlot(2)).value],coatCodes[((IntValue) screen.getSlot(3)).value]};
            // The new name goes into cell kingdom*3+1, the middle column of that row.
            LabelItem label = new LabelItem(GameText.factionNames[table[kingdom]], GameText.colorPalette[4], 0);
            ((GridView) screen.getWidget(10007)).setCell(label, kingdom * 3 + 1);
        }
    }

    /**
     * Role creation (stage 1) opens with each of the four rows of grid 10007 naming its current
     * choice (sect, race, gender, first pet), as handleSlotClick names a row when it changes.
     */
    public static void showRoleChoices(GameScreen screen) {
        int[][] codes = new int[][]{{4, 5, 6, 7, 8, 9, 10, 11}, {0, 1, 2, 3}, {17, 19}, {18, 20, 21}};
        for (int row = 0; row < 4; row++) {
            LabelItem label = new LabelItem(GameText.factionNames[codes[row][((IntValue) screen.getSlot(row)).value]], GameText.colorPalette[4], 0);
            ((GridView) screen.getWidget(10007)).setCell(label, row * 3 + 1);
        }
    }

    public final void layoutAmountLabel() {
        amountLabel.clear();
        // The measured width includes the "*6" prefix, so it matches the text added below.
        amountLabel.setSize(GameText.defaultFont.stringWidth(new StringBuffer().append("*6").append(MenuScreen.getInstance().labels[1]).toString()),GameText.defaultFont.getHeight());
        amountLabel.setPosition((Screen.width>>1) - 60,Screen.height - GameText.defaultFont.getHeight());
        amountLabel.addItem(new StringBuffer().append("*6").append(MenuScreen.getInstance().labels[1]).toString(), false);
    }

    public final void buildEntries(GameScreen screen) {
        LabelItem button = null;
        int[] classes = null;
        GameScreen shop = ScreenStack.getInstance().findScreen(120);
        // There are 21 cells: 0 to 11 fill the first grid in four rows of three, and 12 to 20 fill
        // the second grid in three rows. Since 12 is a multiple of 3, i % 3 gives the same column
        // in both grids.
        for (int i = 0; i < 21; i++) {
            button = new LabelItem("", 0, 0);
            if (i < 12) {
                if (screen == shop) {
                    ((GridView) screen.getWidget(120011)).setCell(button, i);
                } else {
                    ((GridView) screen.getWidget(107003)).setCell(button, i);
                }
                if (i % 3 == 1) {
                    classes = new int[]{92, 93, 36, 94};
                    button.setText(GameText.actionLabels[classes[i / 3]]);
                    button.color = GameText.colorPalette[9];
                    // Cell 4 is the middle of row 1; a set channel name and icon replace its
                    // default label.
                    if (channelName != null && i == 4) {
                        button.setIcon(iconSprite);
                        button.setText(channelName);
                        if (screen == shop) {
                            ((GridView) screen.getWidget(120011)).setCell(button, 4);
                        } else {
                            ((GridView) screen.getWidget(107003)).setCell(button, 4);
                        }
                    }
                } else if (i % 3 == 0) {
                    button.setText("--");
                }
                button.color = GameText.colorPalette[9];
            } else {
                if (screen == shop) {
                    ((GridView) screen.getWidget(120016)).setCell(button, i - 12);
                } else {
                    ((GridView) screen.getWidget(107006)).setCell(button, i - 12);
                }
                if ((i - 12) % 3 == 1) {
                    classes = new int[]{92, 93, 36};
                    button.setText(GameText.actionLabels[classes[(i - 12) / 3]]);
                    if (i == 16 && serverLabel != null) {
                        button.setIcon(serverIcon);
                        button.setText(serverLabel);
                        if (screen == shop) {
                            ((GridView) screen.getWidget(120016)).setCell(button, 4);
                        } else {
                            ((GridView) screen.getWidget(107006)).setCell(button, 4);
                        }
                    }
                } else if ((i - 12) % 3 == 0) {
                    button.setText("--");
                }
                button.color = GameText.colorPalette[9];
            }
            // Column 2 in either grid always gets action label 95 in palette colour 4, overriding
            // the colour set above.
            if (i % 3 == 2) {
                button.setText(GameText.actionLabels[95]);
                button.color = GameText.colorPalette[4];
            }
        }
        // This runs after the label loop, so each flagged row gets an icon in column 0 in place of
        // the "--" cell. Row 3 of the first grid also gets one when work.main.GameScreen.extraEnabled is set.
        for (int i = 0; i < weights.length; i++) {
            if (weights[i] == 1 || i == 3 && work.main.GameScreen.extraEnabled) {
                button = new LabelItem("", 0, 0);
                button.setIcon(new Sprite(5650000));
                if (screen == shop) {
                    ((GridView) screen.getWidget(120011)).setCell(button, i * 3);
                } else {
                    ((GridView) screen.getWidget(107003)).setCell(button, i * 3);
                }
            }
        }
        for (int i = 0; i < altSlotFlags.length; i++) {
            if (altSlotFlags[i] == 1) {
                button = new LabelItem("", 0, 0);
                button.setIcon(new Sprite(5650000));
                if (screen == shop) {
                    ((GridView) screen.getWidget(120016)).setCell(button, i * 3);
                } else {
                    ((GridView) screen.getWidget(107006)).setCell(button, i * 3);
                }
            }
        }
        // The shop screen uses list type 10 and focuses grid 120011; other screens use type 11.
        int listType;
        if (screen == shop) {
            listType = 10;
            screen.setCurrentId(120011);
        } else {
            listType = 11;
        }
        CacheManager.getInstance().loadTexts(screen, screen.code / 1000, listType);
    }

    public final void fillBagList(GameScreen screen, int i, byte style, BattleUnit unit) {
        int itemCount = 0;
        Value[] menuEntry = null;
        ScrollList2 itemList = null;
        String[] itemNames = null;
        Sprite[] itemIcons = null;
        int[] cellColors = null;
        Sprite[] cellQuality = null;
        int visibleCount = 0;
        int colorCode = 0;
        int paletteIdx = 0;
        boolean visibled = false;

        // A nonzero kind always lists GameState.rewards. With kind 0, a style other than 0 or 1
        // leaves itemCount at 0, so nothing is shown.
        if (kind == 0) {
            if (style == 0) {
                itemCount = GameState.events.size();
            } else if (style == 1) {
                itemCount = bagItems.size();
            }
        } else {
            itemCount = GameState.rewards.size();
        }
        itemList = (ScrollList2) screen.getWidget(26003);
        itemList.clearItems();
        // This first pass only counts the entries that pass the visibility rule, so the arrays
        // below can be sized exactly. The second pass must use the same rule, or entryIdx will run
        // past the arrays or leave null slots.
        for (int j = 0; j < itemCount; j++) {
            if (kind == 0) {
                if (style == 0) {
                    menuEntry = (Value[]) GameState.events.elementAt(j);
                } else if (style == 1) {
                    menuEntry = (Value[]) bagItems.elementAt(j);
                }
            } else {
                menuEntry = (Value[]) GameState.rewards.elementAt(j);
            }
            if (menuEntry[7].getValue() > 0 && menuEntry[7].getValue() != 20 && menuEntry[9].getValue() == 0) {
                visibleCount++;
            }
        }
        // With nothing visible, the list stays cleared and no arrays are built.
        if (visibleCount <= 0) {
            return;
        }
        itemNames = new String[visibleCount];
        itemIcons = new Sprite[visibleCount];
        cellColors = new int[visibleCount];
        cellQuality = new Sprite[visibleCount];
        int entryIdx = 0;

        if (unit != null) {
            visibled = unit.hasEntry(100);
        }
        for (int iterIdx = 0; iterIdx < itemCount; iterIdx++) {
            if (kind == 0) {
                if (style == 0) {
                    menuEntry = (Value[]) GameState.events.elementAt(iterIdx);
                } else if (style == 1) {
                    menuEntry = (Value[]) bagItems.elementAt(iterIdx);
                }
            } else {
                menuEntry = (Value[]) GameState.rewards.elementAt(iterIdx);
            }

            // The combined id times ten is matched against owner.altCodes, and the index of the
            // match becomes the sprite frame. With no match, or with altCodes null, the right icon
            // for that row stays null.
            if (owner.altCodes != null && menuEntry[7].getValue() > 0 && menuEntry[7].getValue() != 20 && menuEntry[9].getValue() == 0) {
                colorCode = StatusPanel.combineIds(menuEntry[1].getValue(), 9) * 10;
                for (paletteIdx = 0; paletteIdx < owner.altCodes.length; paletteIdx++) {
                    if (owner.altCodes[paletteIdx] == colorCode) {
                        cellQuality[entryIdx] = new Sprite(5880912, paletteIdx);
                        break;
                    }
                }
            }

            if (menuEntry[7].getValue() > 0 && menuEntry[7].getValue() != 20 && menuEntry[9].getValue() == 0) {
                itemNames[entryIdx] = menuEntry[0].toString();
                cellColors[entryIdx] = itemList.color;
                itemIcons[entryIdx] = PetMenu.toColor(menuEntry[4].getValue());
                // Bit 0 of field 11 draws the entry in palette colour 10, unless the unit has
                // entry 100.
                if ((menuEntry[11].getValue() & 1) != 0 && !visibled) {
                    cellColors[entryIdx] = GameText.colorPalette[10];
                }
                entryIdx++;
            }
        }
        itemList.setRightIcons(cellQuality);
        itemList.setItems(itemNames);
        itemList.setItemColors(cellColors);
        itemList.setStyle(2, true);
        itemList.setLeftIcons(itemIcons);
    }

    /**
     * z chooses which array is replaced by a new three-element array; the other array is left
     * unchanged.
     */
    public final void setLayoutValues(int i, int i2, int i3, boolean z) {
        if (z) {
            counts = new int[3];
            counts[0] = i;
            counts[1] = i2;
            counts[2] = i3;
            return;
        }
        heights = new int[3];
        heights[0] = i;
        heights[1] = i2;
        heights[2] = i3;
    }

  public int[] counts;
  public byte mode2;

  public final void updateSlots(GameScreen owner, int list1, int list2) {
    if (owner.focusedWidget.code == list1) {
      this.kind = 0;
      this.counts = new int[]{0, 0, 1};
      int opt = ((GridView) owner.getWidget(list1)).getCursor();
      int i;
      // The grid has three cells per row, so cursor / 3 is the row. Row 1 opens dialog 26, rows 0
      // and 2 change the slot state, and row 3 toggles extraEnabled.
      if (opt / 3 == 1) {
        this.setAction(0);
        GameScreen dialog = ScreenStack.getInstance()
            .pushScreen(26, (byte)3, new GameScreen(0, 0, 0, -1));
        this.fillBagList(dialog, 26003, (byte)0, (BattleUnit)null);
      } else if (opt / 3 == 0) {
        this.setLayoutValues(0, 0, 1, true);
        getInstance().labels = null;
      } else if (opt / 3 == 2) {
        this.setLayoutValues(0, 0, 2, true);
      } else if (opt / 3 == 3) {
        work.main.GameScreen.extraEnabled = !work.main.GameScreen.extraEnabled;
      }

      for(i = 0; i < this.weights.length; ++i) {
        // By operator precedence, the row-3 cell is reset whenever extraEnabled is off, whatever
        // row was picked. The other rows are reset only when row 0 or 2 was picked.
        if (this.weights[i] == 1 && (opt / 3 == 0 || opt / 3 == 2) && i != 3 || i == 3 && !work.main.GameScreen.extraEnabled) {
          this.weights[i] = 0;
          LabelItem item = new LabelItem("--", GameText.colorPalette[9], 0);
          ((GridView) owner.getWidget(list1)).setCell(item, i * 3);
        }
      }

      // The marker icon goes in the first cell of the picked row, index row * 3.
      if (this.weights[opt / 3] == 0 && opt / 3 != 1 && (opt / 3 == 0 || opt / 3 == 2) || opt / 3 == 3 && work.main.GameScreen.extraEnabled) {
        this.weights[opt / 3] = 1;
        LabelItem item = new LabelItem("", 0, 0);
        item.setIcon(new Sprite(5650000));
        ((GridView)owner.getWidget(list1)).setCell(item, opt / 3 * 3);
      }

    } else if (owner.focusedWidget.code == list2) {
      int opt = ((GridView)owner.getWidget(list2)).getCursor();
      this.kind = 1;
      if (opt / 3 == 1) {
        this.setAction(0);
        GameScreen dialog = ScreenStack.getInstance()
            .pushScreen(26, (byte)3, new GameScreen(0, 0, 0, -1));
        this.fillBagList(dialog, 26003, (byte)0, (BattleUnit)null);
      } else if (opt / 3 == 0) {
        this.setLayoutValues(0, 0, 1, false);
      } else if (opt / 3 == 2) {
        this.setLayoutValues(0, 0, 2, false);
      }

      int i;
      // This grid has only rows 0 to 2. Row 1 never takes or clears the marker.
      for(i = 0; i < this.altSlotFlags.length; ++i) {
        if (this.altSlotFlags[i] == 1 && opt / 3 != 1 && (opt / 3 == 0 || opt / 3 == 2)) {
          this.altSlotFlags[i] = 0;
          LabelItem item = new LabelItem("--", GameText.colorPalette[9], 0);
          ((GridView)owner.getWidget(list2)).setCell(item, i * 3);
        }
      }

      if (this.altSlotFlags[opt / 3] == 0 && opt / 3 != 1 && (opt / 3 == 0 || opt / 3 == 2)) {
        this.altSlotFlags[opt / 3] = 1;
        LabelItem item = new LabelItem("", 0, 0);
        item.setIcon(new Sprite(5650000));
        ((GridView)owner.getWidget(list2)).setCell(item, opt / 3 * 3);
      }
    }
  }

  // Colours a piece by how its team stands to the player's: own, allied or hostile.
  public static void refreshCell(Piece monster) {
    if (monster == null) {
      return;
    }
    // Attribute 23 is compared as the piece's team id, and 0 means no team.
    int occupantId;
    if ((occupantId = monster.getAttribute(23)) != 0 && occupantId == GameState.player
        .getRange()) {
      monster.setTarget(GameText.colorPalette[6], 0);
      monster.setLabelColor(GameText.colorPalette[3], 0);
    } else {
      // Allied and hostile checks apply only to a piece with another owner when both sides have a
      // team. Anything else gets the neutral colours below.
      if (GameState.player.getOwnerId() != monster.getOwnerId() && occupantId != 0 && GameState.player.getRange() != 0) {
        // Player attributes 23 to 27 are matched as the hostile list and 28 to 32 as the allied
        // list.
        int[] enemyFactions = new int[]{GameState.player.getAttribute(23),
            GameState.player.getAttribute(24), GameState.player.getAttribute(25),
            GameState.player.getAttribute(26), GameState.player.getAttribute(27)};
        int[] alliedFactions = new int[]{GameState.player.getAttribute(28),
            GameState.player.getAttribute(29), GameState.player.getAttribute(30),
            GameState.player.getAttribute(31), GameState.player.getAttribute(32)};
        monster.setTarget(GameText.colorPalette[0], 0);
        monster.statusFlags = 0;

        // The hostile check runs after this loop and overwrites it, so a team found in both lists
        // ends up with statusFlags 2.
        for (int faction : alliedFactions) {
          if (faction == occupantId) {
            monster.setTarget(GameText.colorPalette[0], 0);
            monster.setLabelColor(GameText.colorPalette[3], 0);
            monster.statusFlags = 1;
            break;
          }
        }

        for (int i = 0; i < enemyFactions.length; ++i) {
          if (enemyFactions[i] == occupantId) {
            monster.setTarget(GameText.colorPalette[0],
                    GameText.colorPalette[2]);
            monster.setLabelColor(GameText.colorPalette[0],
                    GameText.colorPalette[2]);
            monster.statusFlags = 2;
            monster.updateHealthBar();
            return;
          }
        }
        monster.updateHealthBar();
        return;
      }

      monster.setTarget(GameText.colorPalette[0], 0);
      monster.setLabelColor(GameText.colorPalette[6], 0);
      monster.statusFlags = 0;
    }

    monster.updateHealthBar();
  }

  public final void refreshList() {
    int i = 0;

    // Every piece is recoloured before screen 52 is rebuilt.
    for (int n = GameState.monsters.size(); i < n; ++i) {
      refreshCell((Piece) GameState.monsters.elementAt(i));
    }

    GameScreen frame;
    if ((frame = ScreenStack.getInstance()
            .findScreen(52)) != null) {
      // Screen 52 is closed and reopened with fresh data rather than updated in place.
      ScreenStack.getInstance().clearExcept(0);
      Network.getInstance();
      Network.send(1107, new ShortValue((short) 11));
      GameScreen dialog = ScreenStack.getInstance()
              .pushScreen(52, (byte) 3, new GameScreen(0, 0, 0, -1));
      this.fillOptionFields(dialog, (Vector) null);
    }
  }

  public final void syncList() {
    GameScreen frame = ScreenStack.getInstance()
        .findScreen(52);
    if (GameState.player.getRange() == 0) {
      this.refreshList();
      if (frame != null) {
        ScreenStack.getInstance().clearExcept(0);
      }
    } else if (frame != null) {
      ScreenStack.getInstance().clearExcept(0);
      Network.getInstance();
      Network.send(1107, new ShortValue((short)11));
      GameScreen dialog = ScreenStack.getInstance()
          .pushScreen(52, (byte)3, new GameScreen(0, 0, 0, -1));
      this.fillOptionFields(dialog, (Vector)null);
    }

  }

  public static void markReady() {
    GameScreen frame;
    if ((frame = ScreenStack.getInstance()
        .findScreen(61)) == null) {
      return;
    }
    // Progress is forced to 100 only while screen 61 is open. finishPending acts on this value.
    Display.progress = 100;
  }

  public final void finishPending(GameScreen dialog) {
    if (dialog == null) {
      return;
    }
    try {
      // Nothing happens until progress reaches 100, so this can be called repeatedly while
      // loading.
      if (Display.progress >= 100) {
        Screen.getInstance().setProgress(100);
        ScreenStack.isBusy = true;
        ScreenStack.getInstance().clearExcept(0);
        ScreenStack.getInstance().pushScreen(3, (byte)3, work.main.GameScreen.getInstance());
        work.main.GameScreen.getInstance().setTarget(owner.getOrigin());
        Display.dirty = true;
        if (PetMenuScreen.getInstance().pendingTarget != null) {
          GameScreen dialog2 = ScreenStack.getInstance()
              .pushScreen(116, (byte)3, new GameScreen(0, 0, 0, -1));
          dialog2.setSlot(1, new ByteValue((byte)1));
        } else if (!locked) {
          locked = true;
          Network.getInstance();
          Network.send(1529);
        }

        if (getInstance().cardNumber != null) {
          GameScreen dialog2 = ScreenStack.getInstance()
              .pushScreen(117, (byte)3, new GameScreen(0, 0, 0, -1));
          ScrollList list;
          (list = (ScrollList)dialog2.getWidget(117001)).clear();
          list.setStyle(8, true);
          list.addWords(getInstance().cardNumber);
          // The extra 30 leaves room for the dialog's frame around the text.
          dialog2.contentHeight = list.getTotalHeight() + 30;
          // Cleared after display so the card text is shown only once.
          getInstance().cardNumber = null;
        }
      }

    } catch (Exception ignored) {
    }
  }

  public static void setMessage(String str) {
    GameScreen frame;
    if ((frame = ScreenStack.getInstance()
            .findScreen(61)) != null) {
      if (frame.getWidget(61001) != null) {
        ScrollList list;
        (list = (ScrollList) frame.getWidget(61001)).clear();
        list.addWords(str);
        // Height is refit to the new text so the message box grows or shrinks with it.
        list.setSize(0, list.getTotalHeight());
      }
    }
  }

  public final String lookupValue(int targetId) {
    if (this.columnWidths != null) {
      // columnWidths is read as an id followed by its value. For example, {5, 30} with targetId 5
      // gives "30" plus messages[524]. Returns null when nothing matches or the array is null.
      for(int y = 0; y < this.columnWidths.length; ++y) {
        if (targetId == this.columnWidths[y]) {
          return Integer.toString(this.columnWidths[y + 1]) + GameText.messages[524];
        }
      }
    }

    return null;
  }

  public final Value[] findItem(GameScreen dialog, byte idx) {
    int totalItemCount = 0;
    // Rewards are the source outside battle layer 1 for kind 1 or during a battle. Otherwise idx
    // picks events (0) or bagItems (1).
    if (this.kind != 0 && (BattleScreen.active == null || BattleScreen.active.layerIndex != 1)) {
      if (this.kind == 1 || BattleScreen.active != null) {
        totalItemCount = GameState.rewards.size();
      }
    } else if (idx == 0) {
      totalItemCount = GameState.events.size();
    } else if (idx == 1) {
      totalItemCount = this.bagItems.size();
    }

    if (totalItemCount > 0 && dialog.getWidget(26003) != null) {
      int selected = ((ScrollList2)dialog.getWidget(26003)).getSelectedIndex();
      int value = 0;
      Value[] selectedItem = null;
      int i = 0;

      for(; i < totalItemCount;) {
        if (this.kind == 0 || BattleScreen.active != null && BattleScreen.active.layerIndex == 1) {
          if (idx == 0) {
            selectedItem = (Value[]) GameState.events
                .elementAt(i);
          } else if (idx == 1) {
            selectedItem = (Value[]) this.bagItems
                .elementAt(i);
          }
        } else {
          selectedItem = (Value[]) GameState.rewards.elementAt(i);
        }
        // Only entries with field 7 above zero, field 7 not 20 and field 9 zero are counted. The
        // selected index is therefore the position among those entries. For example, with field 7
        // values [0, 5, 20, 3], index 1 returns the fourth entry.
        if (selectedItem[7].getValue() > 0 && selectedItem[7].getValue() != 20 && selectedItem[9].getValue() == 0) {
          if (selected == value) {
            return selectedItem;
          }
          ++value;
        }
        ++i;
      }

      return null;
    }
    return null;
  }

  public final void handleKey(GameScreen page) {
    if (page != null && work.main.GameScreen.timeUp) {
      // Keys act while the automatic battle is on, and not while widget 108007 (the hidden page's
      // box) is shown; 108004 turns the automatic battle off, and the command menu comes back.
      if (!page.getWidget(108007).isLocked()) {
        int modeKey = page.focusedWidget.code;
        if (modeKey == 108003) {
          ScreenStack.getInstance().pushScreen(107, (byte)3, new GameScreen(0, 0, 0, -1));
          BattleScreen.mode = 0;
        } else {
          modeKey = page.focusedWidget.code;
          if (modeKey == 108004) {
            work.main.GameScreen.timeUp = false;
            ScreenStack.getInstance().dismissScreen(108);
            BattleScreen layer;
            if ((layer = (BattleScreen)ScreenStack.getInstance()
                .findScreen(24)) != null) {
              layer.showMenu();
            }
          } else {
            modeKey = page.focusedWidget.code;
            if (modeKey == 108005) {
              this.mode = 2;
              this.showPage(page, this.mode);
              page.showWidget(108007, false);
              page.showWidget(108009, false);
            }
          }
        }
      }
    }
  }

  public final void showPage(GameScreen page, byte mode) {
    ScrollList info;
    String reasonText;
    switch(mode) {
      case 1:
        page.hideWidget(108009);
        page.hideWidget(108007);
        page.showWidget(108001, false);
        page.showWidget(108002, false);
        page.showWidget(108003, true);
        page.showWidget(108004, false);
        page.showWidget(108005, false);
        page.showWidget(108006, false);
        if (((ScrollList)page.getWidget(108006)).isLocked()) {
          ((ScrollList)page.getWidget(108006)).clear();
          ((ScrollList)page.getWidget(108006)).addWords(new StringBuffer().append("*9").append(GameText.messages[525]).append("*2").append(Integer.toString(this.pageIndex)).append("*9").append(GameText.messages[526]).toString());
        }
        break;
      case 2:
        page.hideWidget(108001);
        page.hideWidget(108002);
        page.hideWidget(108003);
        page.hideWidget(108004);
        page.hideWidget(108005);
        page.hideWidget(108006);
        page.hideWidget(108008);
        ((ScrollList)page.getWidget(108007)).clear();
        page.showWidget(108007, false);
        page.showWidget(108009, false);
        info = (ScrollList)page.getWidget(108009);
        reasonText = new StringBuffer().append("*9\u5269 *2").append(Integer.toString(this.pageIndex)).append(GameText.messages[551]).toString();
        info.clear();
        // Width is measured from a sample text holding the same count, so the box fits the text
        // placed in it.
        info.setSize(info.font.stringWidth(new StringBuffer().append(" \u5269 ").append(Integer.toString(this.pageIndex)).append(" [5]\u952e\u6062\u590d ").toString()), 0);
        // The box is right-aligned to the screen edge.
        info.setPosition(Display.screenWidth - info.width, 0);
        info.addItem(reasonText, false);
        break;
      default:
        break;
    }

  }

  public final void setAction(int action) {
    this.actionCode = action;
    // Collapsing to 1x1 keeps drawSelection from painting the box.
    if (action < 1) {
      this.infoBox.clear();
      this.infoBox.setSize(1, 1);
    }

  }

  public final void showList(int x, int y, String[] content) {
    // Resetting startTime restarts the 1500 ms delay in drawSelection.
    this.startTime = 0L;
    if (content == null) {
      this.infoBox.clear();
      this.infoBox.setSize(0, 1);
    } else {
      this.infoBox.setPosition(x, y);
      this.layoutMenu(content, 100);
    }
  }

  public final void showItemInfo(int x, int y, PhoneRecord item) {
    this.startTime = 0L;
    Widget scr = ScreenStack.getInstance().findScreen(7);
    if (item == null) {
      this.infoBox.clear();
      this.infoBox.setSize(0, 1);
    } else {
      String[] lines;
      StringBuffer line;
      int i;
      String evtScr;
      String[] evtTypes;
      StringBuffer sb;
      int lines1 = 1;
      // The line count follows the mapY category. 100 and 110 give 6 lines, 21 gives 2, and 20 or
      // 24 give 3. 50, 51 and all others give 1.
      if (PhoneRecord.isInNumberRange(100, item.mapY) || PhoneRecord.isInNumberRange(110, item.mapY)) {
        lines1 = 6;
      } else if (!PhoneRecord.isInNumberRange(50, item.mapY) && !PhoneRecord.isInNumberRange(51, item.mapY)) {
        if (PhoneRecord.isInNumberRange(21, item.mapY)) {
          lines1 = 2;
        } else if (PhoneRecord.isInNumberRange(20, item.mapY) || PhoneRecord.isInNumberRange(24, item.mapY)) {
          lines1 = 3;
        }
      }

      // On the march screen with left action 7001, one extra last line is reserved for the route
      // text filled in below.
      if (StatusPanel.marchMode == 1 && scr != null) {
        GameScreen panel = (GameScreen)scr;
        if (scr.leftAction == 7001) {
          ++lines1;
        }
      }

      this.infoBox.setPosition(x, y);
      lines = new String[lines1];
      UiUtil.appendString(sb = new StringBuffer(),
          new StringBuffer().append("*9").append(GameText.attributeLabels[0]).append(UiUtil.getRankMark((long)item.mapY)).toString());
      UiUtil.appendString(sb, item.label);
      lines[0] = sb.toString();
      line = UiUtil.appendString((StringBuffer)null,
          new StringBuffer().append("*9").append(GameText.moduleLabels[155]).append("：").toString());
      if (UiUtil.unsignedByte(item.flags) > GameState.player.getAttrByte(5)) {
        line = UiUtil.appendString(line, "*2");
      }

      if (item.flags != 0) {
        UiUtil.appendLong(line, UiUtil.unsignedByte(item.flags));
        UiUtil.appendString(line, GameText.moduleLabels[150]);
      } else if (PhoneRecord.isInNumberRange(100, item.mapY) || PhoneRecord.isInNumberRange(110, item.mapY) || PhoneRecord.isInNumberRange(20, item.mapY)) {
        UiUtil.appendString(line, GameText.messages[477]);
      }

      if (!PhoneRecord.isInNumberRange(100, item.mapY) && !PhoneRecord.isInNumberRange(110, item.mapY)) {
        if (PhoneRecord.isInNumberRange(20, item.mapY)) {
          lines[1] = line.toString();
          sb = new StringBuffer();
          evtTypes = new String[]{GameText.messages[464], GameText.messages[465], GameText.messages[466]};
          // The thousands digit of tileY selects the event type, and 0 adds no text. For example,
          // tileY 2345 gives 2, which is index 1.
          if (item.tileY / 1000 % 10 - 1 >= 0) {
            UiUtil.appendString(sb, new StringBuffer().append("*9").append(GameText.messages[467]).append(evtTypes[item.tileY / 1000 % 10 - 1]).toString());
          }

          lines[2] = sb.toString();
        } else if (PhoneRecord.isInNumberRange(24, item.mapY)) {
          lines[1] = new StringBuffer().append("*9").append(GameText.messages[467]).append(GameText.messages[468]).toString();
          if (item.seed == 0) {
            lines[2] = new StringBuffer().append("*9").append(GameText.messages[255]).append("：").append(GameText.messages[361]).toString();
          } else if (item.seed != 3) {
            lines[2] = new StringBuffer().append("*9").append(GameText.messages[255]).append("：").append(GameText.messages[360]).toString();
          } else {
            lines[2] = new StringBuffer().append("*9").append(GameText.messages[255]).append("：").append("*2已绑定").toString();
          }
        } else if (PhoneRecord.isInNumberRange(21, item.mapY)) {
          lines[1] = new StringBuffer().append("*9").append(GameText.messages[467]).append(GameText.messages[469]).toString();
        }
      } else {
        lines[1] = line.toString();
        line = UiUtil.appendString((StringBuffer)null, new StringBuffer().append("*9").append(GameText.messages[478]).toString());
        evtTypes = new String[]{GameText.messages[177], GameText.messages[178], GameText.messages[179], GameText.messages[180], GameText.messages[181]};
        // The fifth-from-last digit of mapY picks the entry, starting at digit 5. For example,
        // mapY 1070000 gives 7, which is index 2.
        UiUtil.appendString(line, new StringBuffer().append(UiUtil.getRankMark((long)item.mapY)).append(evtTypes[item.mapY / 10000 % 10 - 5]).toString());
        lines[2] = line.toString();
        line = UiUtil.appendString((StringBuffer)null, new StringBuffer().append("*9").append(GameText.messages[479]).toString());
        // The pair is highlighted when width is under a tenth of height, for example 9/100.
        if (item.width < item.height / 10) {
          UiUtil.appendString(line, "*2");
        }

        UiUtil.appendString(line, new StringBuffer().append(item.width).append("*9/").append(item.height).toString());
        lines[3] = line.toString();
        line = UiUtil.appendString((StringBuffer)null, new StringBuffer().append("*9").append(GameText.actionLabels[11]).append("：").toString());
        if (item.sheetY == 0) {
          UiUtil.appendString(line, GameText.messages[470]);
        } else {
          UiUtil.appendString(line, new StringBuffer().append("*3").append(GameText.messages[471]).toString());
        }

        lines[4] = line.toString();
        line = UiUtil.appendString((StringBuffer)null, new StringBuffer().append("*9").append(GameText.messages[255]).append("：").toString());
        if (item.seed == 0) {
          UiUtil.appendString(line, GameText.messages[361]);
        } else if (item.seed == 1) {
          UiUtil.appendString(line, new StringBuffer().append("*3").append(GameText.messages[360]).toString());
        } else if (item.seed != 3) {
          UiUtil.appendString(line, new StringBuffer().append("*3").append(GameText.messages[362]).toString());
        } else {
          UiUtil.appendString(line, "*2已绑定");
        }

        lines[5] = line.toString();
      }

      if (StatusPanel.marchMode == 1 && scr != null) {
        GameScreen panel = (GameScreen)scr;
        if (scr.leftAction == 7001) {
          evtScr = "";

          // bagItems and acList are read as parallel lists. The search runs from the end, so the
          // last entry with the same tileX wins. If none matches, the text stays empty.
          for(i = owner.bagItems.size() - 1; i >= 0; --i) {
            PhoneRecord entry;
            if ((entry = (PhoneRecord) owner.bagItems.elementAt(i)).tileX == item.tileX) {
              evtScr = (String) owner.acList.elementAt(i);
              break;
            }
          }

          lines[lines1 - 1] = UiUtil.appendString((StringBuffer)null,
              new StringBuffer().append("*9").append(GameText.messages[467]).append(evtScr).toString()).toString();
        }
      }

      Font font;
      int popW = (font = GameText.defaultFont).stringWidth(lines[0]);

      // The popup is as wide as the first line, unless any line exceeds 8 characters. Then a fixed
      // width of 110 is used; the count includes style codes.
      for(i = 0; i < lines.length; ++i) {
        if (lines[i].length() > 8) {
          popW = 110;
          break;
        }
      }

      this.layoutMenu(lines, popW);
    }
  }

  public final void drawSelection(Graphics g, int tag) {
    // actionCode carries the screen tag in its last three digits and must exceed 1000. For
    // example, 7005 draws only for tag 5. A box collapsed to height 1 by setAction or showList
    // never draws.
    if (this.actionCode > 1000 && this.actionCode % 1000 == tag && this.infoBox.height > 1) {
      GameScreen frame;
      if ((frame = ScreenStack.getInstance()
          .findScreen(tag)) == null) {
        return;
      }

      // The delay starts on the first frame the box qualifies, not when the content was set.
      if (this.startTime == 0L) {
        this.startTime = System.currentTimeMillis();
      }

      // By precedence, an open screen 26 shows the box at once. Otherwise it needs 1500 ms of
      // focus on a priority-12 widget and no screen 28.
      if (System.currentTimeMillis() - this.startTime > 1500L && frame.focusedWidget != null
          && frame.focusedWidget.getPriority() == 12 && ScreenStack.getInstance().findScreen(28) == null
          || ScreenStack.getInstance().findScreen(26) != null) {
        // The background and border extend one pixel past the box on each side.
        UiUtil.drawStripedBackground(g, this.infoBox.posX - 1, this.infoBox.posY,
                this.infoBox.width + 2, this.infoBox.height + 1, this.infoBox.width + 2);
        g.setColor(GameText.dimColor);
        g.drawRect(this.infoBox.posX - 1, this.infoBox.posY, this.infoBox.width + 2,
                this.infoBox.height + 2);
        this.infoBox.paint(g);
      }
    }
  }

/**
 * Drives menu screen 73 and its popup 74. Slot 0 of screen 73 holds the view type that every
 * handler switches on; the Vector fields hold rows of Value arrays.
 */
    public Value[] records;
    public String name;
    public String description;
    public Sprite sprite;
    public int[] params;
    public Vector listItems;
    public Value[] detailValues;
    public Vector locations;
    public Vector extraRecords;

    /**
     * Refills infoBox with items and moves it so it stays on screen.
     */
    private void layoutMenu(String[] items, int anchor) {
        infoBox.clear();
        infoBox.setSize(anchor, 1);
        // With null items, the box stays cleared at the size set just above.
        if (items == null) return;
        for (int i = 0, n = items.length; i < n; ++i) infoBox.addItem(items[i], false);
        infoBox.setSize(0, infoBox.getTotalHeight());
        int x = infoBox.posX;
        // A box running off the right edge is centred when it is wider than its x offset;
        // otherwise it flips to the left of its anchor.
        if (infoBox.posX + infoBox.width > Display.screenWidth && infoBox.width > infoBox.posX) {
            x = (Display.screenWidth - infoBox.width) / 2;
        } else if (infoBox.posX + infoBox.width > Display.screenWidth) {
            x = infoBox.posX - infoBox.width;
        }
        int y = infoBox.posY;
        // Vertical placement, e.g. screenHeight 320, posY 250, height 100: the bottom at 350 is
        // not past 356, but it is past 284, so the box moves above its anchor to y = 150. Only
        // when the bottom passes 356 and the box is taller than posY - 18 is it pinned to 320 -
        // height - 18.
        if (infoBox.posY + infoBox.height > Display.screenHeight + 36 && infoBox.height > infoBox.posY - 18) {
            y = (Display.screenHeight - infoBox.height) - 18;
        } else if (infoBox.posY + infoBox.height > Display.screenHeight - 36) {
            y = infoBox.posY - infoBox.height;
        }
        infoBox.setPosition(x, y);
    }

    /**
     * Clears grid 73007, then opens the page for the view type in slot 0. Types not listed only
     * get the clear.
     */
    public static void onEnter(GameScreen screen) {
        ((GridView) screen.getWidget(73007)).clearCells();
        byte type = ((ByteValue) screen.getSlot(0)).value;
        switch (type) {
            case 1:
            case 5:
                if (type == 1) {
                    screen.setTitle(GameText.moduleLabels[83], GameText.actionLabels[2], GameText.actionLabels[1]);
                } else {
                    screen.setTitle(GameText.moduleLabels[84], GameText.actionLabels[2], GameText.actionLabels[1]);
                }
                CacheManager.getInstance().loadTexts(screen, 73, 10);
                break;
            case 2: CacheManager.getInstance().loadTexts(screen, 73, 11); break;
            case 10:
                screen.getWidget(73007).leftAction = -1;
                // Type 10 always loses the grid's left action, but opens page 14 only while widget
                // 73006 is locked.
                if (!screen.getWidget(73006).isLocked()) break;
                CacheManager.getInstance().loadTexts(screen, 73, 14);
                break;
            case 4: CacheManager.getInstance().loadTexts(screen, 73, 12); break;
            case 6: CacheManager.getInstance().loadTexts(screen, 73, 13); break;
        }
    }

    /**
     * Left/right step the amount in the type's slot and re-request the list; any other key
     * confirms the row under the cursor.
     */
    public final void changeAmount(GameScreen screen, int direction) {
        byte type = ((ByteValue) screen.getSlot(0)).value;
        GridView grid = (GridView) screen.getWidget(73007);
        // Each grid row is four cells (see buildOptions), so cursor 9 selects row 2.
        int index = grid.getCursor() / 4;
        // Slot 10 picks the list request code: 3 once the 73008 action has set it, otherwise 2.
        int entry = ((BoolValue) screen.getSlot(10)).value ? 3 : 2;
        byte amountSlot = 0;
        byte maxSlot = 0;
        switch (type) {
            case 1:
            case 5:
                amountSlot = 1;
                maxSlot = 2;
                break;
            case 2:
            case 10:
            case 6:
                amountSlot = 4;
                maxSlot = 5;
                break;
        }
        int amount = ((ByteValue) screen.getSlot(amountSlot)).value;
        int max = ((ByteValue) screen.getSlot(maxSlot)).value;
        // The amount never drops below 1 and never rises above the value in maxSlot.
        if (direction == GameText.keyCodes[2]) {
            if (amount > 1) --amount;
        } else if (direction == GameText.keyCodes[3] && amount < max) {
            ++amount;
        }
        // A request goes out only when the value actually moved. A step key pressed at 1 or at max
        // sends nothing and does not reach the confirm branch either.
        if (amount != ((ByteValue) screen.getSlot(amountSlot)).value) {
            Display.setBusy(true, false);
            screen.setSlot(amountSlot, new ByteValue((byte) amount));
            switch (type) {
                case 1:
                    Network.getInstance();
                    Network.send(1403, new ByteValue((byte) 1), screen.getSlot(1), new ByteValue(GameText.tileHeight));
                    break;
                case 5:
                    Network.getInstance();
                    Network.send(1403, ((ByteValue) screen.getSlot(5)), screen.getSlot(1), new ByteValue(GameText.tileWidth));
                    break;
                case 2:
                    Network.getInstance();
                    Network.send(1403, new ByteValue((byte) entry), screen.getSlot(7), screen.getSlot(4), new ByteValue(GameText.tileHeight));
                    break;
                case 6:
                    Network.getInstance();
                    Network.send(1403, new ByteValue((byte) 6), screen.getSlot(4), new ByteValue(GameText.tileHeight));
                    break;
                case 10:
                    Network.getInstance();
                    Network.send(1403, new ByteValue((byte) 10), new IntValue(GameState.player.getOwnerId()), screen.getSlot(4), new ByteValue(GameText.tileHeight));
                    break;
            }
        } else if (direction != GameText.keyCodes[2] && direction != GameText.keyCodes[3]) {
            // Any key other than the two step keys acts as confirm for the current view type.
            // The keys wait for a reply only where a request goes out: an empty list sends none.
            switch (type) {
                case 1: {
                    // An empty actions list or a focus other than grid 73007 makes confirm do
                    // nothing.
                    if (screen.currentId != 73007 || this.actions.size() <= 0) break;
                    int itemId = ((IntValue)((Value[]) this.actions.elementAt(index))[0]).value;
                    Display.setLoading(true, false);
                    Network.getInstance();
                    Network.send(1403, new ByteValue((byte) entry), new IntValue(itemId), screen.getSlot(4), new ByteValue(GameText.tileHeight));
                    // Switching slot 0 before onEnter makes onEnter open the page for the new
                    // type.
                    screen.setSlot(0, new ByteValue((byte) 2));
                    MenuScreen.onEnter(screen);
                    break;
                }
                case 2: {
                    int itemId;
                    if (screen.currentId == 73007) {
                        if (this.listItems.size() <= 0) break;
                        itemId = ((IntValue)((Value[]) this.listItems.elementAt(index))[0]).value;
                        Display.setLoading(true, false);
                        Network.getInstance();
                        Network.send(1403, new ByteValue((byte) 4), new IntValue(itemId));
                        screen.setSlot(0, new ByteValue((byte) 4));
                        ((GridView) screen.getWidget(73007)).setCursor(0);
                        MenuScreen.onEnter(screen);
                        break;
                    }
                    if (screen.currentId != 73008) break;
                    Display.setLoading(true, false);
                    Network.getInstance();
                    Network.send(1403, new ByteValue((byte) 3), screen.getSlot(7), screen.getSlot(4), new ByteValue(GameText.tileHeight));
                    // From here on, requests for this list use code 3 (see entry).
                    screen.setSlot(10, new BoolValue(true));
                    this.buildOptions(screen);
                    break;
                }
                case 4: {
                    // Busy is cleared first because the local-route path needs no reply; only the
                    // request 1145 path sets it again.
                    Screen.setBusy(false, false);
                    if (screen.currentId != 73008) break;
                    // Map ids are grouped by hundreds: with pageIndex 1203 and a target of 1250,
                    // both give 12, so the route is planned locally. A target of 1307 instead
                    // sends request 1145 and clears the screen stack.
                    if (TileMap.getInstance().pageIndex / 100 != this.detailValues[4].intValue() / 100) {
                        Display.setLoading(true, false);
                        this.dialogBox.clearPending();
                        Network.getInstance();
                        Network.send(1145, new ByteValue((byte) 1), (IntValue) this.detailValues[2]);
                        ScreenStack.getInstance().clearExcept(0);
                        break;
                    }
                    for (int k = 0; k < GameState.walls.size(); ++k) {
                        Value[] wall;
                        if (((Value[]) GameState.walls.elementAt(k))[0].intValue() != this.detailValues[2].intValue()) continue;
                        wall = (Value[]) GameState.walls.elementAt(k);
                        this.owner.planRoute(this.detailValues[4].intValue(), wall[3].intValue(), wall[4].intValue());
                        if (StatusPanel.sharedList == null) break;
                        // The search stops at the first wall whose id matches detailValues[2]. The
                        // stack is cleared only if planRoute left StatusPanel.sharedList non-null;
                        // with no matching wall, nothing happens.
                        ScreenStack.getInstance().clearExcept(0);
                        break;
                    }
                    break;
                }
                case 5: {
                    if (screen.currentId != 73007 || this.actions.size() <= 0) break;
                    int itemId = ((IntValue)((Value[]) this.actions.elementAt(index))[0]).value;
                    Display.setLoading(true, false);
                    Network.getInstance();
                    Network.send(1403, new ByteValue((byte) 6), new IntValue(itemId), screen.getSlot(4), new ByteValue(GameText.tileHeight));
                    screen.setSlot(0, new ByteValue((byte) 6));
                    MenuScreen.onEnter(screen);
                    break;
                }
                case 6: {
                    int itemId;
                    if (screen.currentId != 73007 || this.listItems.size() <= 0) break;
                    itemId = ((IntValue)((Value[]) this.listItems.elementAt(index))[0]).value;
                    Display.setLoading(true, false);
                    Network.getInstance();
                    Network.send(1403, new ByteValue((byte) 15), new IntValue(itemId));
                    ScreenStack.getInstance().pushScreen(74, (byte) 3, new GameScreen(0, 0, 0,-1));
                    break;
                }
                case 10: {
                    int itemId;
                    if (screen.currentId != 73007 || this.listItems.size() <= 0) break;
                    itemId = ((IntValue)((Value[]) this.listItems.elementAt(index))[0]).value;
                    Display.setLoading(true, false);
                    Network.getInstance();
                    Network.send(1403, new ByteValue((byte) 11), new IntValue(itemId), new IntValue(GameState.player.getOwnerId()));
                    ScreenStack.getInstance().pushScreen(74, (byte) 3, new GameScreen(0, 0, 0, -1));
                    break;
                }
            }
        }
    }

    /**
     * Counts the decimal digits of n, ignoring sign: 0 and 7 give 1, 42 and -42 give 2, 1000 gives
     * 4.
     */
    public static int countDigits(int n) {
        int d = 1;
        int i = 0;
        while (i < 32) {
            d *= 10;
            if (n / d == 0) break;
            ++i;
        }
        return i + 1;
    }

    /**
     * Types 2 and 4 step back one level (2 to 1, 4 to 2) and re-request that list; the other types
     * close screen 73.
     */
    public final void onCancel(GameScreen screen) {
        byte type = ((ByteValue) screen.getSlot(0)).value;
        switch (type) {
            case 1: {
                this.dialogBox.clearPending();
                ScreenStack.getInstance().dismissScreen(73);
                break;
            }
            case 2: {
                Network.getInstance();
                Network.send(1403, new ByteValue((byte) 1), screen.getSlot(1), new ByteValue(GameText.tileWidth));
                screen.setSlot(0, new ByteValue((byte) 1));
                onEnter(screen);
                break;
            }
            case 4: {
                // Uses the same code 3/2 choice as changeAmount, so the list is re-requested the
                // way it was last loaded.
                int entry = ((BoolValue) screen.getSlot(10)).value ? 3 : 2;
                Network.getInstance();
                Network.send(1403, new ByteValue((byte) entry), screen.getSlot(7),
                        screen.getSlot(4), new ByteValue(GameText.tileHeight));
                screen.setSlot(0, new ByteValue((byte) 2));
                onEnter(screen);
                break;
            }
            case 5: {
                this.dialogBox.clearPending();
                ScreenStack.getInstance().dismissScreen(73);
                break;
            }
            case 6: {
                this.dialogBox.clearPending();
                ScreenStack.getInstance().dismissScreen(73);
                break;
            }
            case 10: {
                this.dialogBox.clearPending();
                ScreenStack.getInstance().dismissScreen(73);
                break;
            }
        }
    }

    /**
     * Fills grid 73007 (or 73013 for type 4) from the data for the view type in slot 0. Row i uses
     * cells i*4 to i*4+3.
     */
    public final void buildOptions(GameScreen screen) {
        byte type = ((ByteValue) screen.getSlot(0)).value;
        switch (type) {
            case 1:
            case 5: {
                if (this.actions.size() <= 0) break;
                this.setPageCounter(screen.getSlot(1).intValue(), screen.getSlot(2).intValue());
                for (int i = 0; i < this.actions.size(); ++i) {
                    // Action rows: [1] name, [2] count; the name goes in column 1, the count in
                    // column 3.
                    Value[] value = (Value[]) this.actions.elementAt(i);
                    LabelItem nameItem = new LabelItem(((StringValue) value[1]).toString(), GameText.colorPalette[0], 0);
                    LabelItem countItem = new LabelItem(Integer.toString(((ByteValue) value[2]).value), GameText.colorPalette[0], 0);
                    ((GridView) screen.getWidget(73007)).setCell(nameItem, 1 + i * 4);
                    ((GridView) screen.getWidget(73007)).setCell(countItem, 3 + i * 4);
                }
                break;
            }
            case 2:
            case 6:
            case 10: {
                LabelItem item;
                Value[] value;
                if (this.listItems.size() <= 0) break;
                this.setPageCounter(screen.getSlot(4).intValue(), screen.getSlot(5).intValue());
                String string = ((StringValue) screen.getSlot(8)).toString();
                if (type == 6) {
                    screen.setTitle(GameText.moduleLabels[82], GameText.actionLabels[6], GameText.actionLabels[1]);
                } else if (!string.equals("")) {
                    screen.setTitle(string, GameText.actionLabels[6], GameText.actionLabels[1]);
                }
                // List rows: [1] name, [2] amount or state, [3] palette index for colour, [4]
                // status.
                for (int i = 0; i < this.listItems.size(); ++i) {
                    value = (Value[]) this.listItems.elementAt(i);
                    item = new LabelItem("", 80, 0, 0, 0);
                    item.setStyle(67108864, false);
                    item.setText(((StringValue) value[1]).toString());
                    item.color = GameText.colorPalette[((ByteValue) value[3]).value];
                    ((GridView) screen.getWidget(73007)).setCell(item, 1 + i * 4);
                    LabelItem amountItem = new LabelItem("", 0, 0);
                    if (type == 10) {
                        LabelItem labelItem = new LabelItem("", 0, 0);
                        labelItem.color = GameText.colorPalette[((ByteValue) value[3]).value];
                        // States other than 1 to 3 leave both the marker and the label empty.
                        switch (((ShortValue) value[2]).value) {
                            case 1:
                                amountItem.setText("\uff1f");
                                amountItem.color = GameText.colorPalette[6];
                                labelItem.setText(GameText.moduleLabels[140]);
                                break;
                            case 2:
                                amountItem.setText("\uff01");
                                amountItem.color = GameText.colorPalette[6];
                                labelItem.setText(GameText.moduleLabels[165]);
                                break;
                            case 3:
                                amountItem.setText("\uff1f");
                                amountItem.color = GameText.colorPalette[0];
                                labelItem.setText(GameText.moduleLabels[164]);
                                break;
                        }
                        ((GridView) screen.getWidget(73007)).setCell(amountItem, i * 4);
                        ((GridView) screen.getWidget(73007)).setCell(labelItem, 3 + i * 4);
                    } else if (type == 6) {
                        amountItem.setText(Integer.toString(((ShortValue) value[2]).value));
                        amountItem.color = GameText.colorPalette[((ByteValue) value[3]).value];
                        ((GridView) screen.getWidget(73007)).setCell(amountItem, 2 + i * 4);
                    } else {
                        int amount;
                        // An amount of zero or less shows a fixed text instead of a number.
                        if ((amount = value[2].intValue()) <= 0) {
                            amountItem.setText("\u65e0\u9650");
                        } else {
                            amountItem.setText(Integer.toString(amount));
                        }
                        amountItem.color = GameText.colorPalette[((ByteValue) value[3]).value];
                        ((GridView) screen.getWidget(73007)).setCell(amountItem, 3 + i * 4);
                    }
                    LabelItem labelItem = new LabelItem("", 0, 0);
                    if (value[4].intValue() == 2) {
                        labelItem.setText(GameText.moduleLabels[140]);
                    } else if (value[4].intValue() == 3) {
                        labelItem.setText(GameText.moduleLabels[141]);
                    } else if (value[4].intValue() == 1) {
                        labelItem.setText(GameText.moduleLabels[164]);
                    }
                    labelItem.color = GameText.colorPalette[value[3].intValue()];
                    // The status label built from value[4] is placed only for type 6.
                    if (type != 6) continue;
                    ((GridView) screen.getWidget(73007)).setCell(labelItem, 3 + i * 4);
                }
                break;
            }
            // Detail view: icon in cell 0, four text lines in cell 1.
            case 4: {
                GridView grid = (GridView) screen.getWidget(73013);
                ScrollList descLabel = new ScrollList(grid.getColumnWidth(1), 60, 100, 0, 0);
                LabelItem itemIcon = new LabelItem("", 45, 45, 0, 0);
                itemIcon.setItemCode(this.detailValues[7].intValue(), 0, 0);
                grid.setCell(itemIcon, 0);
                StringBuffer buffer = UiUtil.appendString(null, GameText.messages[330]);
                UiUtil.appendString(buffer, ((StringValue) this.detailValues[1]).toString());
                descLabel.addItem(buffer.toString(), false);
                buffer = UiUtil.appendString(null, "*9");
                UiUtil.appendString(buffer, GameText.moduleLabels[137]);
                UiUtil.appendString(buffer, "\uff1a*0");
                UiUtil.appendString(buffer, ((StringValue) this.detailValues[5]).toString());
                descLabel.addItem(buffer.toString(), false);
                buffer = UiUtil.appendString(null, "*9");
                UiUtil.appendString(buffer, GameText.moduleLabels[138]);
                UiUtil.appendString(buffer, "\uff1a*0");
                UiUtil.appendString(buffer, ((StringValue) this.detailValues[3]).toString());
                descLabel.addItem(buffer.toString(), false);
                buffer = UiUtil.appendString(null, "*9");
                UiUtil.appendString(buffer, GameText.moduleLabels[139]);
                UiUtil.appendString(buffer, "\uff1a*0");
                UiUtil.appendLong(buffer, this.detailValues[6].intValue());
                descLabel.addItem(buffer.toString(), false);
                descLabel.setSize(0, descLabel.getTotalHeight());
                // Row 0 grows to fit all four description lines.
                grid.setRowHeight(0, descLabel.getTotalHeight());
                grid.setCell(descLabel, 1);
                break;
            }
        }
    }

    /**
     * Types 2 and 3 link widget 73008 to grid 73007.
     */
    public static void attachList(GameScreen screen, byte type) {
        screen.showWidget(73007, false);
        if (type == 2 || type == 3) {
            Widget widget = screen.getWidget(73008);
            widget.leftAction = 73007;
        }
    }

    /**
     * Only type 2 shows and focuses 73008; type 3 leaves it as it is.
     */
    public static void detachList(GameScreen screen, byte type) {
        screen.hideWidget(73007);
        if (type == 2) {
            screen.showWidget(73008, true);
        }
    }

    /**
     * Handles popup screen 74. It does nothing without a screen, aqItemArray, or a focused widget.
     * Slot 1 of the popup selects the mode, and slot 2 the sub-mode within mode 1.
     */
    public final void onPopupEvent(int eventId, GameScreen screen) {
        if (screen != null && aqItemArray != null) {
            if (screen.currentId != -1) {
                // The parent is menu screen 73, whose slots 4 and 7 are read for the requests.
                GameScreen parent = ScreenStack.getInstance().findScreen(73);
                int widgetId = screen.currentId;
                Display.setLoading(true, false);
                switch (screen.getSlot(1).intValue()) {
                    case 0: {
                        ScreenStack.getInstance();
                        // This is the confirm key registered by the dialog at 74006, so confirming
                        // that dialog re-enters here and sends code 7.
                        if (eventId == ScreenStack.toKey(74) + 2) {
                            Network.getInstance();
                            Network.send(1403, new ByteValue((byte) 7), parent.getSlot(7), (IntValue) aqItemArray[0],
                                    (ByteValue) parent.getSlot(4), new ByteValue(GameText.tileHeight));
                            ScreenStack.getInstance().dismissScreen(74);
                            return;
                        }
                        if (widgetId == 74010) {
                            if (this.locations.size() > 0) {
                                Value[] target = (Value[]) this.locations.elementAt(
                                        ((GridView) screen.getWidget(74010)).getCursor() - 1);
                                ScreenStack.getInstance().clearExcept(0);
                                // Same hundreds grouping as in changeAmount: same group plans the
                                // route locally, otherwise request 1145 asks for the other map.
                                if (target[0].intValue() / 100 == TileMap.getInstance().pageIndex / 100) {
                                    Screen.setBusy(false, false);
                                    owner.planRoute(target[0].intValue(), target[1].intValue(), target[2].intValue());
                                    break;
                                }
                                Network.getInstance();
                                // Both coordinates are narrowed to a byte, so values outside
                                // -128..127 wrap before being sent.
                                Network.send(1145, new ByteValue((byte) 0), (IntValue) target[0],
                                        new ByteValue((byte) target[1].intValue()),
                                        new ByteValue((byte) target[2].intValue()));
                                return;
                            }
                            break;
                        }
                        if (widgetId == 74004) {
                            addTitleRow(screen);
                            return;
                        }
                        if (widgetId == 74006) {
                            Screen.setBusy(false, false);
                            ScreenStack stack = ScreenStack.getInstance();
                            String message = GameText.messages[283];
                            ScreenStack.getInstance();
                            int confirmKey = ScreenStack.toKey(74) + 2;
                            ScreenStack.getInstance();
                            // Confirm returns event base + 2, handled at the top of mode 0; base +
                            // 102 is passed as the other key.
                            stack.showMenu("", message, confirmKey, ScreenStack.toKey(74) + 102, false, screen, null);
                            return;
                        }
                        break;
                    }
                    case 1:
                        switch (screen.getSlot(2).intValue()) {
                            case 0: {
                                if (widgetId == 74004) {
                                    addTitleRow(screen);
                                    return;
                                }
                                if (widgetId == 74006) {
                                    int amount;
                                    // Slot 4 of the parent is the value changeAmount steps between
                                    // 1 and slot 5. When the list holds a single entry and the
                                    // value is above 1, it is lowered by one before the request,
                                    // so the refresh that follows asks for the step below.
                                    if ((amount = parent.getSlot(4).intValue()) > 1 && listItems.size() == 1) {
                                        amount--;
                                        parent.setSlot(4, new ByteValue((byte) amount));
                                    }
                                    Network.getInstance();
                                    Network.send(1403, new ByteValue((byte) 8), new IntValue(GameState.player.getOwnerId()),
                                            (IntValue) aqItemArray[0], (ByteValue) parent.getSlot(4),
                                            new ByteValue(GameText.tileHeight));
                                    ScreenStack.getInstance().dismissScreen(74);
                                    return;
                                }
                                return;
                            }
                            case 2: {
                                if (widgetId == 74005) {
                                    Screen.setBusy(false, false);
                                    GridView grid = (GridView) screen.getWidget(74005);
                                    // cells come in pairs; highlight the label of the selected pair
                                    int selected = grid.getCursor() / 2 << 1;
                                    for (int i = 0; i < grid.getCellCount(); i += 2) {
                                        if (selected == i) {
                                            ((LabelItem) grid.getCell(i + 1)).color = GameText.colorPalette[8];
                                            // The pair starting at cell i takes its value from
                                            // aqItemArray[13 + i]. With the cursor on cell 5, the
                                            // pair starts at 4, cell 5 is highlighted and slot 3
                                            // gets aqItemArray[17].
                                            screen.setSlot(3, aqItemArray[i + 13]);
                                        } else {
                                            ((LabelItem) grid.getCell(i + 1)).color = GameText.colorPalette[0];
                                        }
                                    }
                                    return;
                                }
                                if (widgetId == 74006) {
                                    // When slot 6 is 19, code 16 goes out with zero in place of
                                    // the player id and the step values, and parent slot 4 is left
                                    // untouched.
                                    if (screen.getSlot(6).intValue() == 19) {
                                        // Slot 3 holds -1 until a pair in grid 74005 is picked;
                                        // without a pick, message 284 is shown and nothing is
                                        // sent.
                                        if (screen.getSlot(3).intValue() != -1) {
                                            Network.getInstance();
                                            Network.send(1403, new ByteValue((byte) 16), new IntValue(aqItemArray[0].intValue()),
                                                    (IntValue) screen.getSlot(3), new IntValue(0),
                                                    new ByteValue((byte) 0), new ByteValue((byte) 0));
                                            ScreenStack.getInstance().dismissScreen(74);
                                            return;
                                        }
                                        // Nothing goes out, so the keys are let through again.
                                        Screen.setBusy(false, false);
                                        ScreenStack.getInstance().showMessage("", GameText.messages[284], 96, 0,
                                                (Screen.height >> 1) - 40, 0L);
                                        return;
                                    }
                                    int amount;
                                    // Same step-down rule as the mode 1 / sub 0 path, applied
                                    // before sending code 16 with the player id.
                                    if ((amount = parent.getSlot(4).intValue()) > 1 && listItems.size() == 1) {
                                        amount--;
                                        parent.setSlot(4, new ByteValue((byte) amount));
                                    }
                                    if (screen.getSlot(3).intValue() != -1) {
                                        Network.getInstance();
                                        Network.send(1403, new ByteValue((byte) 16), new IntValue(aqItemArray[0].intValue()),
                                                (IntValue) screen.getSlot(3), new IntValue(GameState.player.getOwnerId()),
                                                (ByteValue) parent.getSlot(4), new ByteValue(GameText.tileHeight));
                                        ScreenStack.getInstance().dismissScreen(74);
                                        return;
                                    }
                                    Screen.setBusy(false, false);
                                    ScreenStack.getInstance().showMessage("", GameText.messages[284], 96, 0,
                                            (Screen.height >> 1) - 40, 0L);
                                    return;
                                }
                                if (widgetId == 74004) {
                                    addTitleRow(screen);
                                }
                                return;
                            }
                            default:
                                return;
                        }
                    default:
                        break;
                }
                return;
            }
        }
    }

/**
 * This fills the detail, entry-list and summary screens from Value arrays. Widgets are looked up
 * by numeric id, so every id used here must exist on the screen passed in.
 */

    private String cachedTitle;
    public Value[] aqItemArray;
    public work.constants.Sprite icon;

    public Vector itemList;
    public Vector arItems;
    public Vector extraItems;

    /**
     * This sends request 1032 for the item pair under the cursor. Cells below 4 use the first item
     * code and aqItemArray[0].
     */
    private void addTitleRow(work.widget.GameScreen screen) {
        // `/` binds tighter than `<<`, so this rounds the cursor down to an even cell, the start
        // of an icon/name pair. For example, cursor 5 gives 2, shifted to 4.
        int slot = ((work.widget.GridView) screen.getWidget(74004)).getCursor() / 2 << 1;
        if (slot < 4) {
            Network.getInstance();
            Network.send(1032, new ByteValue((byte) 10), (IntValue) aqItemArray[11], (IntValue) aqItemArray[0]);
            return;
        }
        Network.getInstance();
        // slot + 9 maps the even cells 4, 6, 8 and 10 onto aqItemArray[13], [15], [17] and [19].
        // Those are the codes that buildDetailMenu places in those cells through addLabelledValue.
        // The pair layout there and this offset must change together.
        Network.send(1032, new ByteValue((byte) 2), (IntValue) aqItemArray[slot + 9]);
    }

    /**
     * This fills the detail screen in three passes, each skipped when rootscreen is null. Slot 1
     * and slot 2 pick the variant. Variant 1 reads aqItemArray[0..2] as strings, while variants 0
     * and 2 use the wider layout.
     */
    public final void buildDetailMenu(work.widget.GameScreen rootscreen) {
        if (rootscreen != null) {
            switch (rootscreen.getSlot(1).intValue()) {
                case 0:
                    ((work.widget.LabelItem) rootscreen.getWidget(74006)).setText(work.constants.GameText.messages[334]);
                    break;
                case 1:
                    switch (rootscreen.getSlot(2).intValue()) {
                        case 0:
                            ((work.widget.LabelItem) rootscreen.getWidget(74006)).setText(work.constants.GameText.messages[335]);
                            break;
                        case 1:
                            CacheManager.getInstance().loadTexts(rootscreen, 74, 10);
                            break;
                        case 2:
                            ((work.widget.LabelItem) rootscreen.getWidget(74006)).setText(work.constants.GameText.messages[342]);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        if (rootscreen != null) {
            work.widget.ScrollList list = (work.widget.ScrollList) rootscreen.getWidget(74002);
            list.clear();
            work.widget.GridView grid = (work.widget.GridView) rootscreen.getWidget(74003);
            grid.clearCells();
            // With no data nothing is built and the focus is cleared. The content height below is
            // still computed from the widget positions.
            if (this.aqItemArray == null) {
                rootscreen.setCurrentId(-1);
            } else {
                if (rootscreen.getWidget(74006).isLocked()) {
                    rootscreen.setCurrentId(74006);
                }
                int i;
                switch (rootscreen.getSlot(2).intValue()) {
                    case 0:
                    case 2: {
                        work.widget.LabelItem labelitem = (work.widget.LabelItem) rootscreen.getWidget(74001);
                        labelitem.setText(((StringValue) this.aqItemArray[1]).toString());
                        labelitem.color = work.constants.GameText.colorPalette[9];
                        work.widget.GridView itemGrid = (work.widget.GridView) rootscreen.getWidget(74004);
                        String selectors[] = new String[2];
                        for (i = 0; i < 2; ++i) {
                            if (this.aqItemArray[i + 2] != null) {
                                selectors[i] = ((StringValue) this.aqItemArray[i + 2]).toString();
                            }
                        }
                        // Layout for variants 0 and 2: [1] title, [2] and [3] texts, [4] opened
                        // index, [5..10] stats, [11..20] five code/name pairs, [21] the value
                        // stored in slot 5, and [22] clean rate. The array needs at least 23
                        // entries.
                        int OpendIndexPos = this.aqItemArray[4].intValue();
                        int MinPos = this.aqItemArray[5].intValue();
                        int ReadSpeedPos = this.aqItemArray[6].intValue();
                        int WriteSpeedPos = this.aqItemArray[7].intValue();
                        int PageNumberPos = this.aqItemArray[8].intValue();
                        int KbSizePos = this.aqItemArray[9].intValue();
                        int AnalyzeRatePos = this.aqItemArray[10].intValue();
                        int CleanRatePos = this.aqItemArray[22].intValue();
                        int _ItemExpFlagPos = this.aqItemArray[11].intValue();
                        String _ItemExp = ((StringValue) this.aqItemArray[12]).toString();
                        int _ItemExpFlagPos1 = this.aqItemArray[13].intValue();
                        String _ItemExp1 = ((StringValue) this.aqItemArray[14]).toString();
                        int _ItemExpFlagPos2 = this.aqItemArray[15].intValue();
                        String _ItemExp2 = ((StringValue) this.aqItemArray[16]).toString();
                        int _ItemExpFlagPos3 = this.aqItemArray[17].intValue();
                        String _ItemExp3 = ((StringValue) this.aqItemArray[18]).toString();
                        int _ItemExpFlagPos4 = this.aqItemArray[19].intValue();
                        String _ItemExp4 = ((StringValue) this.aqItemArray[20]).toString();
                        rootscreen.setSlot(4, new IdHolder(System.currentTimeMillis()));
                        rootscreen.setSlot(5, (IntValue) this.aqItemArray[21]);
                        if (this.aqItemArray[21].intValue() > 0) {
                            rootscreen.showWidget(74009, false);
                        }
                        switch (rootscreen.getSlot(1).intValue()) {
                            case 0:
                                list.addItem(work.constants.GameText.messages[332], false);
                                // This is formatted once and kept. Later changes to selectors[0]
                                // or arItems are not shown until cachedTitle is set back to null.
                                if (this.cachedTitle == null) {
                                    // The places the text names ($m) are collected anew; 74010
                                    // lists them and onPopupEvent routes to them (locations).
                                    this.arItems = new Vector();
                                    this.locations = this.arItems;
                                    this.cachedTitle = app.ui.UiUtil.formatMessage(selectors[0], this.arItems);
                                }
                                list.addWords(this.cachedTitle);
                                // selectors[1] is null when aqItemArray[3] is null, and equals
                                // then throws NullPointerException.
                                if (!selectors[1].equals("")) {
                                    list.addItem(work.constants.GameText.messages[333], false);
                                    list.addWords(selectors[1]);
                                }
                                int recounter = this.arItems.size();
                                if (recounter > 0) {
                                    rootscreen.showWidget(74010, true);
                                    rootscreen.getWidget(74006).rightAction = 74010;
                                    itemGrid.leftAction = 74010;
                                    work.widget.GridView nameGrid = (work.widget.GridView) rootscreen.getWidget(74010);
                                    // Cell 0 holds the caption and the names follow from cell 1,
                                    // so the width is the name count plus one. The cursor starts
                                    // on the first name rather than on the caption.
                                    nameGrid.setTotalWidth(recounter + 1);
                                    nameGrid.setCursor(1);
                                    nameGrid.setStyle(260, true);
                                    work.widget.LabelItem label1 = new work.widget.LabelItem(work.constants.GameText.actionLabels[78] + "：", nameGrid.getColumnWidth(0), 0, 0, 0);
                                    label1.setStyle(67108864, false);
                                    label1.color = work.constants.GameText.colorPalette[9];
                                    nameGrid.setCell(label1, 0);
                                    for (i = 0; i < recounter; ++i) {
                                        // Each arItems entry is a Value[] whose index 3 holds the
                                        // displayed name.
                                        Value tmpvalues[] = (Value[]) this.arItems.elementAt(i);
                                        work.widget.LabelItem tmplabel = new work.widget.LabelItem(tmpvalues[3].toString(), nameGrid.getColumnWidth(0), 0, 0, 0);
                                        tmplabel.setStyle(67108864, false);
                                        tmplabel.color = work.constants.GameText.colorPalette[4];
                                        nameGrid.setCell(tmplabel, i + 1);
                                    }
                                    // nameGrid must be filled first, because the title and list
                                    // are moved below its posY and height.
                                    labelitem.setPosition(0, nameGrid.posY + nameGrid.height + 2);
                                    list.setPosition(0, labelitem.posY + labelitem.height + 2);
                                }
                                break;
                            case 1:
                                switch (rootscreen.getSlot(2).intValue()) {
                                    case 0:
                                        list.addWords(app.ui.UiUtil.formatMessage(selectors[0], (Vector) null));
                                        list.addItem(work.constants.GameText.messages[332], false);
                                        list.addWords(app.ui.UiUtil.formatMessage(selectors[1], (Vector) null));
                                        break;
                                    case 2:
                                        list.addWords(app.ui.UiUtil.formatMessage(selectors[0], (Vector) null));
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        if (OpendIndexPos > 0) {
                            // tens give the tier, the remainder the step; a multiple of ten is the last step of the lower tier
                            StringBuffer linestr = app.ui.UiUtil.appendString((StringBuffer) null, work.constants.GameText.messages[597]);
                            app.ui.UiUtil.appendString(linestr, work.constants.GameText.messages[69]);
                            // Worked numbers: 23 gives tier 3, step 3, and 20 gives tier 2, step
                            // 10.
                            if (OpendIndexPos % 10 == 0 && OpendIndexPos != 0) {
                                app.ui.UiUtil.appendLong(linestr, OpendIndexPos / 10);
                            } else {
                                app.ui.UiUtil.appendLong(linestr, OpendIndexPos / 10 + 1);
                            }
                            app.ui.UiUtil.appendString(linestr, work.constants.GameText.messages[598]);
                            app.ui.UiUtil.appendString(linestr, work.constants.GameText.messages[69]);
                            if (OpendIndexPos != 0 && OpendIndexPos % 10 == 0) {
                                app.ui.UiUtil.appendLong(linestr, OpendIndexPos % 10 + 10);
                            } else {
                                app.ui.UiUtil.appendLong(linestr, OpendIndexPos % 10);
                            }
                            app.ui.UiUtil.appendString(linestr, work.constants.GameText.messages[70]);
                            list.addWords(linestr.toString());
                        }
                        // The list is sized to its content here, because the widgets below are
                        // placed from list.height.
                        list.setSize(0, list.getTotalHeight());
                        int extintegerday = 0;
                        // The odd indexes 11, 13, 15, 17 and 19 are the five item codes. Each
                        // non-zero code counts once, so extintegerday is 0 to 5.
                        for (i = 11; i < 21; i += 2) {
                            if (this.aqItemArray[i].intValue() != 0) {
                                ++extintegerday;
                            }
                        }
                        if (extintegerday > 0) {
                            if (extintegerday == 1) {
                                // Each item takes an icon cell and a name cell. With more than one
                                // item, one extra pair is reserved for the heading placed before
                                // the second item.
                                itemGrid.setTotalWidth(extintegerday * 2);
                            } else if (extintegerday > 1) {
                                itemGrid.setTotalWidth((extintegerday + 1) * 2);
                                if (rootscreen.getSlot(2).intValue() == 2) {
                                    rootscreen.showWidget(74005, true);
                                    work.widget.GridView extraGrid = (work.widget.GridView) rootscreen.getWidget(74005);
                                    extraGrid.setTotalWidth((extintegerday - 1) * 2);
                                    // This fills the odd cells only. For example, extintegerday 3
                                    // gives width 4, with labels at cells 1 and 3.
                                    for (i = 1; i < (extintegerday - 1) * 2; i += 2) {
                                        extraGrid.setCell(new work.widget.LabelItem(work.constants.GameText.messages[331], work.constants.GameText.colorPalette[0], 0), i);
                                    }
                                }
                            } else {
                                itemGrid.downAction = -1;
                            }
                        } else {
                            rootscreen.hideWidget(74004);
                            if (rootscreen.getWidget(74010).isLocked()) {
                                rootscreen.getWidget(74010).rightAction = -1;
                            } else {
                                rootscreen.getWidget(74006).rightAction = -1;
                            }
                        }
                        // When 74009 is locked it sits between the list and grid, 10 apart each.
                        // Otherwise grid follows the list directly.
                        work.widget.Widget widget = rootscreen.getWidget(74009);
                        if (widget.isLocked()) {
                            widget.setPosition(0, list.posY + list.height + 10);
                            grid.setPosition(0, widget.posY + widget.height + 10);
                        } else {
                            grid.setPosition(0, list.posY + list.height + 10);
                        }
                        int rtwseLen = 0;
                        // This counts positive values among aqItemArray[5..10] (MinPos through
                        // AnalyzeRatePos), and CleanRatePos at [22] is added below. That makes at
                        // most seven, one per entry of norvbatu.
                        for (i = 0; i < 6; ++i) {
                            if (this.aqItemArray[i + 5].intValue() > 0) {
                                ++rtwseLen;
                            }
                        }
                        if (CleanRatePos > 0) {
                            ++rtwseLen;
                        }
                        // colounsize must be non-zero whenever rtwseLen is above zero, or the
                        // divisions below throw ArithmeticException.
                        int colounsize = grid.getColumnCount();
                        if (rtwseLen == 0) {
                            grid.setTotalWidth(colounsize * 2);
                        } else {
                            // Two rows are reserved on top of the value rows: the heading at cell
                            // 0 and the heading placed at getCellCount() - 2. With 2 columns and 5
                            // values, 5 / 2 = 2, so the width is (2 + 1 + 2) * 2 = 10 cells. With
                            // fewer values than columns, the width is 3 * colounsize.
                            if (rtwseLen / colounsize > 0) {
                                grid.setTotalWidth((rtwseLen / colounsize + 1 + 2) * colounsize);
                            } else {
                                grid.setTotalWidth((rtwseLen / colounsize + 1 + 2) * colounsize);
                            }
                        }
                        addLabel(work.constants.GameText.messages[336], 0, grid, grid.getColumnWidth(0));
                        i = 2;
                        // These two arrays are parallel and must keep the same length and order.
                        // Each positive value is written as the number followed by the message at
                        // the same position in norvbatu1. Values are written into consecutive
                        // cells starting at cell 2, and zero or negative values take no cell.
                        int[] norvbatu = new int[]{MinPos, ReadSpeedPos, WriteSpeedPos, PageNumberPos, KbSizePos, AnalyzeRatePos, CleanRatePos};
                        int[] norvbatu1 = new int[]{120, 337, 121, 343, 504, 503, 475};
                        for (int k = 0; k < 7; ++k) {
                            if (norvbatu[k] > 0) {
                                i = addLabel(norvbatu[k] + work.constants.GameText.messages[norvbatu1[k]], i, grid, 0);
                            }
                        }
                        int marginWidth = itemGrid.getColumnWidth(1);
                        i = 0;
                        if (_ItemExpFlagPos != 0) {
                            // The heading goes into the second-to-last cell of grid, which the
                            // width formula above reserves.
                            addLabel(work.constants.GameText.messages[340], grid.getCellCount() - 2, grid, grid.getColumnWidth(0));
                            i = addLabelledValue(0, itemGrid, _ItemExpFlagPos, _ItemExp, marginWidth);
                        }
                        // grid must already be sized and positioned, because its posY and height
                        // fix where itemGrid goes.
                        itemGrid.setPosition(0, grid.posY + grid.height + 10);
                        // This must run after itemGrid is positioned, because it reads the y of
                        // itemGrid cell 4.
                        rootscreen.getWidget(74005).setPosition(0, itemGrid.getCellY(4, false) + work.widget.Widget.getPageHeight(rootscreen.code));
                        if (_ItemExpFlagPos1 != 0) {
                            work.widget.LabelItem tmplabel = new work.widget.LabelItem(work.constants.GameText.messages[341], marginWidth, 0, 0, 0);
                            tmplabel.color = work.constants.GameText.colorPalette[9];
                            tmplabel.setStyle(67108864, false);
                            // The heading takes cell i, and i += 2 skips its neighbour, so the
                            // following pairs stay on even cells. With the first item present this
                            // puts the heading at 2 and the second item at 4 and 5, the cells
                            // addTitleRow reads back.
                            itemGrid.setCell(tmplabel, i);
                            i += 2;
                            i = addLabelledValue(i, itemGrid, _ItemExpFlagPos1, _ItemExp1, marginWidth);
                        } else {
                            // Slot 3 is reset to 0 whenever the second item code is zero.
                            rootscreen.setSlot(3, new IntValue(0));
                        }
                        if (_ItemExpFlagPos2 != 0) {
                            i = addLabelledValue(i, itemGrid, _ItemExpFlagPos2, _ItemExp2, marginWidth);
                        }
                        if (_ItemExpFlagPos3 != 0) {
                            i = addLabelledValue(i, itemGrid, _ItemExpFlagPos3, _ItemExp3, marginWidth);
                        }
                        if (_ItemExpFlagPos4 != 0) {
                            addLabelledValue(i, itemGrid, _ItemExpFlagPos4, _ItemExp4, marginWidth);
                        }
                        break;
                    }
                    case 1:
                        ((work.widget.LabelItem) rootscreen.getWidget(74001)).setText(((StringValue) this.aqItemArray[0]).toString());
                        list.addWords(app.ui.UiUtil.formatMessage(((StringValue) this.aqItemArray[1]).toString(), (Vector) null));
                        list.addItem(work.constants.GameText.messages[332], false);
                        list.addWords(app.ui.UiUtil.formatMessage(((StringValue) this.aqItemArray[2]).toString(), (Vector) null));
                        list.setSize(0, list.getTotalHeight());
                        break;
                    default:
                        break;
                }
            }
        }
        if (rootscreen != null) {
            work.widget.Widget widget0;
            // The content height ends at the lowest widget in use. That is 74002 for variant 1,
            // 74004 when it is locked, and otherwise 74003.
            if (rootscreen.getSlot(2).intValue() == 1) {
                widget0 = rootscreen.getWidget(74002);
            } else if (!(widget0 = rootscreen.getWidget(74004)).isLocked()) {
                widget0 = rootscreen.getWidget(74003);
            }
            rootscreen.contentHeight = widget0.posY + widget0.height;
        }
    }

    /**
     * y is a cell index, and the return value is the next free cell. A width above zero marks a
     * heading, which gets palette 9 and the header style. Width 0 gives a plain value in palette
     * 0.
     */
    private static int addLabel(String s, int y, work.widget.GridView grid, int width) {
        work.widget.LabelItem label = new work.widget.LabelItem(s, width, 0, 0, 0);
        label.color = work.constants.GameText.colorPalette[0];
        if (width > 0) {
            label.color = work.constants.GameText.colorPalette[9];
            label.setStyle(67108864, false);
        }
        grid.setCell(label, y);
        return y + 1;
    }

    /**
     * This writes two cells, the icon at y and the name at y + 1, coloured by the code's rank. It
     * returns y + 2.
     */
    private static int addLabelledValue(int y, work.widget.GridView grid, int code, String name, int width) {
        work.widget.LabelItem iconLabel = new work.widget.LabelItem("", 0, 0);
        iconLabel.setIcon(work.entity.PhoneRecord.buildFrame(code));
        iconLabel.setCodeBadge(code);
        work.widget.LabelItem nameLabel = new work.widget.LabelItem(name, width, 0, 0, 0);
        nameLabel.color = app.ui.UiUtil.getRankColor((long) code);
        nameLabel.setStyle(67108864, false);
        grid.setCell(iconLabel, y);
        grid.setCell(nameLabel, y + 1);
        return y + 2;
    }

    public int methodTable[];
    public String[] unusedLabels;
    public short codes[];
    public StringBuffer text;

    /**
     * Each entry takes three cells: the icon at i * 3, the name at i * 3 + 1 and "cur/max" at i *
     * 3 + 2. handleSelection2 relies on this stride.
     */
    public final void drawEntryList(work.widget.GameScreen rootscreen) {
        if (rootscreen.getWidget(66007) != null) {
            ((work.widget.GridView) rootscreen.getWidget(66007)).clearCells();
        }
        if (this.owner.tabs.size() > 0) {
            setPageCounter(rootscreen.getSlot(0).intValue(), rootscreen.getSlot(1).intValue());
            for (int i = 0; i < this.owner.tabs.size(); ++i) {
                // Entry layout: [0] id, [1] icon, [2] current count, [3] maximum count, [5] name
                // and [6] mode.
                Value samedatas[] = (Value[]) this.owner.tabs.elementAt(i);
                int icon = samedatas[1].intValue();
                short curnum = ((ShortValue) samedatas[2]).value;
                short maxnum = ((ShortValue) samedatas[3]).value;
                String name = ((StringValue) samedatas[5]).toString();
                int tmpmode;
                // Slot 7 values 1, 2 and 4 force mode 1. Otherwise the entry's own mode at index 6
                // applies. Mode 0 uses palette 2, and any other mode keeps palette 9.
                if (rootscreen.getSlot(7).intValue() == 1 || rootscreen.getSlot(7).intValue() == 2 || rootscreen.getSlot(7).intValue() == 4) {
                    tmpmode = 1;
                } else {
                    tmpmode = samedatas[6].intValue();
                }
                work.widget.LabelItem label = new work.widget.LabelItem("", 18, 18, 0, 0);
                label.setIcon(PetMenu.getIcon(icon));
                ((work.widget.GridView) rootscreen.getWidget(66007)).setCell(label, i * 3);
                label = new work.widget.LabelItem(name, 70, 18, 0, 0);
                label.color = work.constants.GameText.colorPalette[9];
                if (tmpmode == 0) {
                    label.color = work.constants.GameText.colorPalette[2];
                } else if (tmpmode == 1) {
                    label.color = work.constants.GameText.colorPalette[9];
                }
                label.setStyle(67108864, false);
                ((work.widget.GridView) rootscreen.getWidget(66007)).setCell(label, i * 3 + 1);
                // For example, curnum 3 and maxnum 10 give "3/10".
                StringBuffer countText = app.ui.UiUtil.appendString(app.ui.UiUtil.appendLong((StringBuffer) null, (long) curnum), "/");
                app.ui.UiUtil.appendLong(countText, maxnum);
                work.widget.LabelItem labelitem = new work.widget.LabelItem("", 60, 18, 0, 0);
                labelitem.setText(countText.toString());
                labelitem.color = work.constants.GameText.colorPalette[9];
                ((work.widget.GridView) rootscreen.getWidget(66007)).setCell(labelitem, i * 3 + 2);
            }
        } else {
            rootscreen.hideWidget(66007);
        }
    }

    /**
     * aliasArray layout: [0] icon id, [1..4] shorts, [5] and [6] texts. Nothing is drawn when it
     * is null.
     */
    public final void drawSummary(work.widget.GameScreen rootscreen) {
        if (this.owner.aliasArray != null) {
            int nicksTextId = this.owner.aliasArray[0].intValue();
            short fighting = ((ShortValue) this.owner.aliasArray[1]).value;
            short hp = ((ShortValue) this.owner.aliasArray[2]).value;
            short sp = ((ShortValue) this.owner.aliasArray[3]).value;
            short stamina = ((ShortValue) this.owner.aliasArray[4]).value;
            String story = ((StringValue) this.owner.aliasArray[5]).toString();
            String ability = ((StringValue) this.owner.aliasArray[6]).toString();
            work.constants.Sprite icon = PetMenu.getIcon(nicksTextId);
            ((work.widget.LabelItem) rootscreen.getWidget(77001)).setIcon(icon);
            ((work.widget.LabelItem) rootscreen.getWidget(77002)).setText(story.toString());
            StringBuffer line = app.ui.UiUtil.appendLong(app.ui.UiUtil.appendString(app.ui.UiUtil.appendLong(new StringBuffer("*9" + work.constants.GameText.messages[506] + ":"), fighting), "/"), hp);
            ((work.widget.ScrollList) rootscreen.getWidget(77003)).addItem(line.toString(), false);
            // The sp and stamina lines are added only for positive values.
            if (sp > 0) {
                line = app.ui.UiUtil.appendLong(app.ui.UiUtil.appendString((StringBuffer) null, "*9" + work.constants.GameText.messages[508] + ":"), sp);
                ((work.widget.ScrollList) rootscreen.getWidget(77003)).addItem(line.toString(), false);
            }
            if (stamina > 0) {
                line = app.ui.UiUtil.appendLong(app.ui.UiUtil.appendString((StringBuffer) null, "*9" + work.constants.GameText.messages[507] + ":"), stamina);
                ((work.widget.ScrollList) rootscreen.getWidget(77003)).addItem(line.toString(), false);
            }
            line = app.ui.UiUtil.appendString(app.ui.UiUtil.appendString((StringBuffer) null, "*9" + work.constants.GameText.messages[510] + ":"), ability.toString());
            ((work.widget.ScrollList) rootscreen.getWidget(77003)).addItem(line.toString(), false);
            // The list is sized to its content before its height is used for contentHeight.
            rootscreen.getWidget(77003).setSize(0, ((work.widget.ScrollList) rootscreen.getWidget(77003)).getTotalHeight());
            short summelength = rootscreen.getWidget(77003).posY;
            rootscreen.contentHeight = summelength + rootscreen.getWidget(77003).height - 20;
        }
    }

    private static void showMessage(work.widget.GameScreen rootscreen, String messages[]) {
        GameController.getInstance();
        GameController.showListDialog(-1, -1, 1, 36, 0, messages, 67108864, rootscreen);
    }

    /**
     * Nothing happens when there are no tabs. Otherwise slot 7 and the popped value together pick
     * the request to send.
     */
    public static void handleSelection2(work.widget.GameScreen rootscreen) {
        if (StatusPanel.getInstance().tabs.size() > 0) {
            // drawEntryList uses three cells per entry, so dividing by 3 recovers the entry index.
            // For example, cursor 7 is entry 2. This must match the i * 3 layout there.
            int methodIndex = ((work.widget.GridView) rootscreen.getWidget(66007)).getCursor() / 3;
            Value samedatas[] = (Value[]) StatusPanel.getInstance().tabs.elementAt(methodIndex);
            GameController.getInstance();
            int linkid = GameController.popValue(10);
            switch (rootscreen.getSlot(7).intValue()) {
                case 1:
                    switch (linkid) {
                        case 1:
                            Network.getInstance();
                            Network.send(1130, new ByteValue((byte) 35), (IntValue) rootscreen.getSlot(4));
                            work.widget.ScreenStack.getInstance().pushScreen(77, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1));
                            return;
                        default:
                            break;
                    }
                    break;
                case 3:
                    switch (linkid) {
                        case 0:
                            // A full entry, where the current count equals the maximum, only shows
                            // the message and sends nothing.
                            if (samedatas[2].intValue() == samedatas[3].intValue()) {
                                work.widget.ScreenStack.getInstance().showDialog("", work.constants.GameText.messages[2], 112, 0, (Display.screenHeight >> 1) - 40, 1000L);
                                return;
                            } else {
                                Network.getInstance();
                                Network.send(1130, new ByteValue((byte) 46), (IntValue) rootscreen.getSlot(3), new IntValue(samedatas[0].intValue() + 1));
                                work.widget.ScreenStack.getInstance().pushScreen(67, (byte) 3, new work.widget.GameScreen(0, 0, 0, -1));
                                return;
                            }
                        case 1:
                            Network.getInstance();
                            Network.send(1130, new ByteValue((byte) 45), (IntValue) rootscreen.getSlot(3), (IntValue) rootscreen.getSlot(4), (ByteValue) rootscreen.getSlot(0), new ByteValue((byte) 7));
                            return;
                        default:
                            break;
                    }
                    break;
                case 4:
                    switch (linkid) {
                        case 0:
                            PetMenu.getInstance();
                            PetMenu.sendPetCommand((IntValue) rootscreen.getSlot(4));
                            return;
                        case 1:
                            {
                                work.widget.ScreenStack iteminfoscreen = work.widget.ScreenStack.getInstance();
                                String props = work.constants.GameText.messages[527];
                                work.widget.ScreenStack.getInstance();
                                int linkColumnId = work.widget.ScreenStack.toKey(66) + 2;
                                work.widget.ScreenStack.getInstance();
                                iteminfoscreen.showMenu("", props, linkColumnId, work.widget.ScreenStack.toKey(66) + 102, false, rootscreen, null);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Answer to the confirm of 遗忘 on the talent page of a pet keeper (mode 4 of screen 66, result
     * toKey(66) + 2): the pet (slot 3) forgets the talent chosen (slot 4), sent as 升级 sends them
     * in mode 3 (1130 sub 45). The page that comes back (1130 sub 38) lists it no more.
     */
    public static void forgetTalent(work.widget.GameScreen rootscreen) {
        Network.getInstance();
        Network.send(1130, new ByteValue((byte) 47), (IntValue) rootscreen.getSlot(3), (IntValue) rootscreen.getSlot(4), (ByteValue) rootscreen.getSlot(0), new ByteValue((byte) 7));
    }


/**
 * Per-screen state and input handlers for several menu screens: a slot-driven counter, the forge
 * screen (ids 75xxx), the equip screen (ids 103xxx) and a queue of timed pop-up messages.
 */
   public static Vector cachedItems;
   public short extraAmount;
   public int height;
   public Vector history2;
   public String[] alNames;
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
         cell.setIcon(PhoneRecord.buildFrame(record.mapY));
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
            ScreenStack.getInstance().showDialog("", GameText.messages[528], 112, 0, (Display.screenHeight >> 1) - 40, 1000L);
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

         this.dialogBox.startSelection(1, screen, true, null, enabled);
         return;
      }

      if(screen.currentId == 75009) {
         if(screen.getSlot(0).getInt() == 0) {
            ScreenStack.getInstance().showDialog("", GameText.messages[529], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
            return;
         }

         if(screen.getSlot(1).getInt() == 0) {
            ScreenStack.getInstance().showDialog("", GameText.messages[530], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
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
            stack.showMenu("", text, okKey, ScreenStack.toKey(75) + 102, false, screen, null);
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
      if(record != null && PhoneRecord.isInNumberRange(type, record.mapY)) {
         if(type == 41 || type == 42) {
            long recordGrade = (PhoneRecord.toUnsigned(record.mapY) / 10000L) % 10L;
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
         CacheManager.getInstance().loadTexts(screen, 75, 10);
      }

      CacheManager.getInstance().loadTexts(screen, 75, 11);
   }

   /**
    * One-shot: the flag is cleared before the confirm is shown, so it appears once. It waits while
    * screen 3 is not on top.
    */
   public final void updateCountdown() {
      if(this.countdownActive) {
         GameScreen screen = ScreenStack.getInstance().getScreen(3);
         if(ScreenStack.getInstance().getTopScreenId() == 3) {
            this.countdownActive = false;
            ScreenStack stack = ScreenStack.getInstance();
            String title = GameText.messages[370];
            ScreenStack.getInstance();
            int okKey = ScreenStack.toKey(3) + 41;
            ScreenStack.getInstance();
            stack.showMenu(title, "", okKey, ScreenStack.toKey(3) + 42, false, screen, null);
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
                  this.footerPanel.setPosition(7 + (this.footerPanel.width - textWidth >> 1), this.headerPanel.posY + 8);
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
                  PetMenuScreen.getInstance().startSelection(1, screen, false, null, true);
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

                  PetMenuScreen.getInstance().startSelection(tab, screen, false, null, true);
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

               Display.setLoading(true, false);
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
                  // No row of the list chosen yet: nothing is sent, so the wait set above goes.
                  Screen.setBusy(false, false);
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
                        Screen.setBusy(false, false);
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
                           ScreenStack.getInstance().showDialog("", "\u878d\u5408\u6240\u9700\u6750\u6599\u4e0d\u8db3\uff01", 112, 0, (Display.screenHeight >> 1) - 40, 1000L);
                           return;
                        }
                     }
                  }

                  int[] kindNames = {301, 253, 254, 255, 256, 623};
                  StringBuffer buffer;
                  UiUtil.appendString(buffer = UiUtil.appendString((StringBuffer)null, GameText.messages[201]), GameText.messages[kindNames[kind - 1]]);
                  UiUtil.appendString(buffer, GameText.messages[169]);
                  UiUtil.append(buffer, "?");
                  ScreenStack stack = ScreenStack.getInstance();
                  String text = buffer.toString();
                  ScreenStack.getInstance();
                  int okKey = ScreenStack.toKey(103) + 2;
                  ScreenStack.getInstance();
                  stack.showMenu("", text, okKey, ScreenStack.toKey(103) + 102, false, screen, null);
                  return;
               }

               if(focus == 103018) {
                  int index;
                  if((index = ((ScrollList2)screen.getWidget(103018)).getSelectedIndex()) != 0 && this.history2.size() != 0) {
                     // Index 0, or an empty history2, reads widths[index] with fill mode 1. Any
                     // other row reads rowHeights[index - 1] with mode 2, because row 0 is not
                     // counted in rowHeights.
                     this.height = this.rowHeights[index - 1] - 1;
                     this.fillOfferSlots(screen, 2);
                  } else {
                     this.height = this.widths[index] - 1;
                     this.fillOfferSlots(screen, 1);
                  }

                  PhoneRecord place = GameState.findPlace(screen.getSlot(3).getInt());
                  this.alNames = new String[]{UiUtil.getRankMark((long)place.mapY) + place.label, GameText.messages[118] + "：" + UiUtil.unsignedByte(place.flags)};
                  // When checkMaterial returns false, the cells and cost text are rebuilt from the
                  // place. Refresh 10 runs either way.
                  if(!this.checkMaterial(screen, ((IntValue)screen.getSlot(7)).value, ((ByteValue)screen.getSlot(8)).value, ((StringValue)screen.getSlot(11)).toString())) {
                     // Indexed by height, so height must stay within 0..8.
                     int[] elementLabels = {32, 32, 33, 33, 30, 30, 29, 31, 31};
                     ScreenStack.getInstance().showDialog("", GameText.messages[297], 112, 0, (Display.screenHeight >> 1) - 40, 1000L);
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

                  CacheManager.getInstance().loadTexts(screen, 103, 10);
               }
            }

            return;
         }
      }
   }

   /**
    * Result toKey(103) + 2, the work confirmed on 103017: the mode (slot 1), the equipment (slot 3)
    * and the material found in the bag (slot 4) go out in 1009 sub 106, whose answer closes it.
    */
   public static void confirmForge(GameScreen screen) {
      Display.setLoading(true, false);
      Network.getInstance();
      Network.send(1009, new ShortValue((short)106), (ByteValue)screen.getSlot(1), (IntValue)screen.getSlot(3), (IntValue)screen.getSlot(4));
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

      ScreenStack.getInstance().showDialog("", buffer.toString(), 112, 0, (Display.screenHeight >> 1) - 40, 1000L);
      screen.setCurrentId(widgetId);
   }

   /**
    * cachedItems must be non-null. Entries with id 0 are left out, and each shown entry gets a
    * colour code, name, count and, unless it is the last index, a "_" separator.
    */
   public static void showMaterialCost(GameScreen screen) {
      LabelItem cell = new LabelItem("", 0, 0);
      int code = screen.getSlot(7).getInt();
      cell.setIcon(PhoneRecord.buildFrame(code));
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
      screen.contentHeight = costList.posY + costList.height;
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

    public int[] numbers;
    private Sprite selectedIcon = null;
    public int[] ids;
    public int count;
    public Value[] fieldValues;
    public Vector pets;
    public int levelIndex;
    public Vector leftOffer;
    public Vector rightOffer;
    public StringBuffer inputBuffer;
    public String[] itemInfo;
    public PetMenuScreen bagController;

    public final void applySelectedItem(GameScreen screen) {
        if (screen == null) {
            return;
        }
        PhoneRecord item = bagController.takeSelectedItem();
        int focus = screen.currentId;
        int mode = screen.getSlot(1).intValue();
        ((ScrollList2) screen.getWidget(103018)).setSelectedIndex(0);
        LabelItem label;
        (label = new LabelItem("", 0, 0)).setIcon(PhoneRecord.buildFrame(item.mapY));
        label.setCodeBadge(item.mapY);
        ((GridView) screen.getWidget(focus)).setCell(label, 0);
        if (focus == 103001) {
            inputBuffer = null;
            screen.getSlot(3).setValue(item.mapX);
            CacheManager.getInstance().loadTexts(screen, 103, 12);
            int requestScreen = 0;
            // Value 1 selects which request code is sent with message 1009. A mode outside 1 to 6
            // sends nothing, but the slot is still filled.
            switch (mode) {
                case 1:
                    requestScreen = 103;
                    break;
                case 2:
                    requestScreen = 102;
                    break;
                case 3:
                    // Both offers are emptied before the mode 3 request so that stale entries are
                    // not shown next to the new reply.
                    leftOffer.removeAllElements();
                    rightOffer.removeAllElements();
                    requestScreen = 107;
                    break;
                case 4:
                    requestScreen = 104;
                    break;
                case 5:
                    requestScreen = 105;
                    break;
                case 6:
                    {
                        // Mode 6 also keeps the template id in value 7 and prepares itemInfo for
                        // the description list.
                        screen.getSlot(7).setValue(item.mapY);
                        ((ScrollList) screen.getWidget(103004)).clear();
                        itemInfo = new String[]{new StringBuffer().append(UiUtil.getRankMark((long) item.mapY)).append(item.label).toString(),
                                new StringBuffer().append("\u7b49\u7ea7\uff1a").append(item.flags).toString()};
                        requestScreen = 113;
                        break;
                    }
                default:
                    break;
            }
            if (requestScreen > 0) {
                // The busy state is set before the request is sent.
                Display.setLoading(true, false);
                Network.getInstance();
                Network.send(1009, new ShortValue((short) requestScreen), (IntValue) screen.getSlot(3));
            }
            return;
        }
        // The second slot only sends a request in mode 6. That request carries both chosen
        // instance ids, values 3 and 4.
        if (focus == 103002) {
            switch (mode) {
                case 6:
                    {
                        Display.setLoading(true, false);
                        screen.getSlot(4).setValue(item.mapX);
                        Network.getInstance();
                        Network.send(1009, new ShortValue((short) 114), (IntValue) screen.getSlot(3), (IntValue) screen.getSlot(4));
                        break;
                    }
                default:
                    break;
            }
        }
    }

    public final void handleItemMenu(GameScreen screen) {
        GameController.getInstance();
        String choice;
        // The chosen popup text is compared with fixed GameText entries, so the order of the menu
        // options does not matter.
        if ((choice = GameController.popText(10)).equals(GameText.messages[354])) {
            int focus = screen.currentId;
            if (focus == 103001) {
                Network.getInstance();
                // The first slot's request sends a copy of value 3 and the other slot's request
                // sends a copy of value 4.
                Network.send(1032, new ByteValue((byte) 1), new IntValue(((IntValue) screen.getSlot(3)).value));
                return;
            }
            Network.getInstance();
            Network.send(1032, new ByteValue((byte) 1), new IntValue(((IntValue) screen.getSlot(4)).value));
            return;
        }
        if (choice.equals(GameText.text[355])) {
            PetMenuScreen.getInstance().startSelection(1, screen, false, null, true);
            inputBuffer = null;
            return;
        }
        if (choice.equals(GameText.text[356])) {
            CacheManager.getInstance().loadTexts(screen, 103, 13);
            ((ScrollList2) screen.getWidget(103018)).setArrowSize(18);
            return;
        }
        if (choice.equals(GameText.text[357])) {
            Network.getInstance();
            Network.send(1032, new ByteValue((byte) 1), (IntValue) screen.getSlot(4));
            return;
        }
        if (choice.equals(GameText.text[358])) {
            int bagMode = 2;
            // Screen modes 4 and 5 open the bag in mode 1, and every other mode opens it in mode
            // 2.
            if (screen.getSlot(1).intValue() == 4 || screen.getSlot(1).intValue() == 5) {
                bagMode = 1;
            }
            PetMenuScreen.getInstance().startSelection(bagMode, screen, false, null, true);
        }
    }

    private void fillOfferSlots(GameScreen screen, int side) {
        Vector offer = null;
        // Side 1 is the left offer and side 2 is the right one. Any other side leaves the screen
        // values unchanged.
        switch (side) {
            case 1:
                offer = leftOffer;
                break;
            case 2:
                offer = rightOffer;
                break;
            default:
                break;
        }
        if (offer != null) {
            // Each offer vector must hold at least 11 elements with these types at these
            // positions, or the casts and elementAt calls throw.
            screen.getSlot(9).setValue(((ShortValue) offer.elementAt(10)).value);
            screen.getSlot(10).setValue(((IntValue) offer.elementAt(4)).value);
            screen.getSlot(7).setValue(((IntValue) offer.elementAt(5)).value);
            screen.getSlot(8).setValue(((ByteValue) offer.elementAt(6)).value);
            screen.setValue(11, (StringValue) offer.elementAt(7));
        }
    }

    /**
     * Scans the whole bag for templateId and sums the counts of every matching stack. On success
     * it fills the material, target and description widgets and stores an instance id in value 4.
     * It returns false, leaving the screen untouched, when no stack matches or the total is below
     * required. A required of zero or less passes as soon as one matching stack exists.
     */
    public final boolean checkMaterial(GameScreen screen, int templateId, byte required, String name) {
        int[] labelIds = {32, 32, 33, 33, 30, 30, 29, 31, 31};
        int size = GameState.places.size();
        PhoneRecord lastItem = null;
        int total = 0;
        // first instance id found for kind 3, kind 1 and any other kind
        int[] idsByKind = new int[3];
        for (int index = 0; index < size; index++) {
            PhoneRecord item;
            if ((item = (PhoneRecord) GameState.places.elementAt(index)).mapY == templateId) {
                if (item.seed == 3) {
                    // Zero marks an empty slot, so a matching item whose id is 0 is never recorded
                    // and a later stack of the same kind takes its place.
                    if (idsByKind[0] == 0) {
                        idsByKind[0] = item.mapX;
                    }
                } else if (item.seed == 1) {
                    if (idsByKind[1] == 0) {
                        idsByKind[1] = item.mapX;
                    }
                } else if (idsByKind[2] == 0) {
                    idsByKind[2] = item.mapX;
                }
                total += item.width;
                lastItem = item;
            }
        }
        if (total >= required && lastItem != null) {
            selectedIcon = PhoneRecord.buildFrame(lastItem.mapY);
            LabelItem materialLabel = new LabelItem("", 0, 0);
            LabelItem targetLabel = new LabelItem("", 0, 0);
            materialLabel.setIcon(selectedIcon);
            int activeId = screen.currentId;
            if (activeId == 103018) {
                targetLabel.setIcon(PhoneRecord.buildFrame(screen.getSlot(3).intValue()));
            } else {
                targetLabel.setIcon(PhoneRecord.buildFrame(((IntValue) screen.getSlot(6)).value));
                targetLabel.setCodeBadge(((IntValue) screen.getSlot(6)).value);
            }
            ((GridView) screen.getWidget(103002)).setCell(materialLabel, 0);
            ((GridView) screen.getWidget(103002)).setBadge(0, required);
            ((GridView) screen.getWidget(103003)).setCell(targetLabel, 0);
            ((ScrollList) screen.getWidget(103004)).clear();
            if (required > 0) {
                ((ScrollList) screen.getWidget(103004))
                        .addWords(new StringBuffer().append(GameText.messages[298]).append(name).append("X").append(Integer.toString(required))
                        .append("\u4e2a").toString());
            }
            int focus = screen.currentId;
            if (focus == 103018 && ((IntValue) screen.getValue(10)).value > 0) {
                ((ScrollList) screen.getWidget(103004))
                        .addWords(new StringBuffer().append(GameText.messages[298]).append(Integer.toString(((IntValue) screen.getSlot(10)).value))
                        .append(GameText.petAttributeLabels[labelIds[levelIndex]]).append("\u884c\u771f\u6c14").toString());
            }
            // The instance id sent later prefers kind 3, then kind 1, then any other kind,
            // whatever order the stacks appear in the bag.
            if (idsByKind[0] != 0) {
                screen.setValue(4, new IntValue(idsByKind[0]));
            } else if (idsByKind[1] != 0) {
                screen.setValue(4, new IntValue(idsByKind[1]));
            } else {
                screen.setValue(4, new IntValue(idsByKind[2]));
            }
            return true;
        }
        return false;
    }

    public static void drawScrollingBackground(Graphics graphics, GameScreen screen) {
        UiUtil.drawImage(graphics, Sprite.getImage(5790000), ((IntValue) screen.getSlot(2)).value, ((IntValue) screen.getSlot(5)).value);
        UiUtil.drawImage(graphics, Sprite.getImage(5790000), ((IntValue) screen.getSlot(3)).value, ((IntValue) screen.getSlot(6)).value);
        // three layers move left at different speeds and wrap around to the right edge
        ((IntValue) screen.getValue(7)).value++;
        ((IntValue) screen.getValue(8)).value++;
        ((IntValue) screen.getValue(9)).value++;
        // Counter 7 reaches 6 on every sixth call, so value 1 moves one pixel per six frames.
        // Value 2 moves once per four frames and value 3 once per two, which gives the layers
        // their different speeds.
        if (((IntValue) screen.getValue(7)).value > 5) {
            ((IntValue) screen.getValue(1)).value--;
            ((IntValue) screen.getValue(7)).value = 0;
        }
        if (((IntValue) screen.getValue(8)).value > 3) {
            ((IntValue) screen.getValue(2)).value--;
            ((IntValue) screen.getValue(8)).value = 0;
        }
        if (((IntValue) screen.getValue(9)).value > 1) {
            ((IntValue) screen.getValue(3)).value--;
            ((IntValue) screen.getValue(9)).value = 0;
        }
        // Each branch returns, so at most one layer wraps per call. Another layer that is also
        // past -50 keeps its position and wraps on a later frame.
        if (((IntValue) screen.getValue(1)).value < -50) {
            ((IntValue) screen.getSlot(1)).value = 176 + UiUtil.randomInt(30);
            screen.setSlot(4, new IntValue(UiUtil.randomInt(50)));
            return;
        }
        if (((IntValue) screen.getValue(2)).value < -50) {
            ((IntValue) screen.getSlot(2)).value = 176 + UiUtil.randomInt(48);
            screen.setSlot(5, new IntValue(UiUtil.randomInt(50) + 50));
            return;
        }
        if (((IntValue) screen.getValue(3)).value < -50) {
            screen.setSlot(6, new IntValue(UiUtil.randomInt(90) + 100));
            ((IntValue) screen.getSlot(3)).value = 176 + UiUtil.randomInt(95);
        }
    }

    public static void handleMainMenuKey(GameScreen screen, int key) {
        int selected;
        // The official-site prompt of row 1 confirms with toKey(109) + 2: the site named on the
        // splash (messages[0]) opens and the game closes.
        if (key == ScreenStack.toKey(109) + 2) {
            openOfficialSite();
            return;
        }
        // The grid is five rows of three cells, and only the middle cell of a row (index % 3 == 1)
        // is selectable. Any other selection ignores the key.
        if ((selected = ((GridView) screen.getWidget(109002)).getCursor()) % 3 != 1) {
            return;
        }
        ((GridView) screen.getWidget(109002)).setTotalWidth(15);
        for (int index = 0; index < 5; index++) {
            LabelItem entry = new LabelItem("", 0, 0);
            // Rows 0 to 2 use frames 0 to 2 and rows 3 and 4 skip to frames 4 and 5. For example,
            // row 3 draws frame 4.
            entry.setIcon(new Sprite(5755013, index >= 3 ? index + 1 : index));
            ((GridView) screen.getWidget(109002)).setCell(entry, index * 3 + 1);
            ((GridView) screen.getWidget(109002)).setCell(null, index * 3);
            ((GridView) screen.getWidget(109002)).setCell(null, index * 3 + 2);
        }
        if (selected % 3 == 1) {
            LabelItem leftMark = new LabelItem("", 0, 0);
            LabelItem rightMark = new LabelItem("", 0, 0);
            LabelItem highlight = new LabelItem("", 0, 0);
            int frame = selected / 3 >= 3 ? selected / 3 + 1 : selected / 3;
            highlight.setIcon(new Sprite(5765013, frame));
            leftMark.setIcon(new Sprite(5590000));
            rightMark.setIcon(new Sprite(5590000));
            // The right marker uses the same sprite as the left one with transform 2, so the pair
            // frames the highlighted cell from both sides.
            rightMark.setIconAlignment(2);
            ((GridView) screen.getWidget(109002)).setCell(highlight, selected);
            ((GridView) screen.getWidget(109002)).setCell(leftMark, selected - 1);
            ((GridView) screen.getWidget(109002)).setCell(rightMark, selected + 1);
            // keys[6] and keys[1] take the same path below. keys[0] first closes widget 109006 if
            // it has focus, and only exits when the grid itself has focus.
            if (key != GameText.keyCodes[6] && key != GameText.keyCodes[1]) {
                if (key == GameText.keys[0]) {
                    int focus = screen.currentId;
                    if (focus == 109006) {
                        screen.hideWidget(109006);
                        screen.setCurrentId(109002);
                        return;
                    }
                    int currentFocus = screen.currentId;
                    if (currentFocus == 109002) {
                        MyMidlet.instance.exit(true);
                    }
                }
            } else {
                // (selected - 1) / 3 is the row of the chosen entry. For example, selected 7 gives
                // row 2, which opens screen 114.
                if ((selected - 1) / 3 == 0) {
                    ScreenStack.getInstance().close(109);
                    ScreenStack.getInstance().open(2, (byte) 3, new GameScreen(0, 0, 0, -1));
                    return;
                }
                if ((selected - 1) / 3 == 1) {
                    ScreenStack stack = ScreenStack.getInstance();
                    String message = GameText.text[400];
                    ScreenStack.getInstance();
                    stack.showMenu("", message, ScreenStack.toKey(109) + 2, -1, false, screen, null);
                    return;
                }
                if ((selected - 1) / 3 == 3) {
                    ScreenStack.getInstance().open(110, (byte) 3, new GameScreen(0, 0, 0, -1));
                    return;
                }
                if ((selected - 1) / 3 == 4) {
                    MyMidlet.instance.exit(true);
                    return;
                }
                if ((selected - 1) / 3 == 2) {
                    ScreenStack.getInstance().open(114, (byte) 3, new GameScreen(0, 0, 0, -1));
                    return;
                }
            }
        }
    }

    /**
     * The answer yes to "close the game and go to the official site" (messages[400]): the site
     * named on the splash (messages[0]) opens and the game closes.
     */
    public static void openOfficialSite() {
        try {
            MyMidlet.instance.platformRequest(new StringBuffer().append("http://").append(GameText.messages[0]).toString());
        } catch (Exception e) {
        }
        MyMidlet.instance.exit(true);
    }

    public static void layoutInfoScreen(GameScreen screen) {
        int type = screen.getSlot(2).intValue();
        int[] textIds = {174, 175, 177, 178, 179, 180, 181};
        int[] colorIds = {6, 9, 0, 3, 8, 7, 5};
        int[] extraColorIds = {0, 3, 8, 7, 5};
        String[] lines = GameText.defaultLines;
        GridView lineGrid = (GridView) screen.getWidget(71002);
        short titleY = ((LabelItem) screen.getWidget(71001)).posY;
        lineGrid.posY = (short) (titleY + ((LabelItem) screen.getWidget(71001)).height + 5);
        GridView menuGrid = (GridView) screen.getWidget(71003);
        lineGrid.setStyle(264, true);
        menuGrid.setStyle(131968, true);
        menuGrid.setTotalWidth(menuGrid.getColumnCount());
        // Types 2835 and 2832 replace the default rows with two-column rows, drop the extra column
        // labels and swap in their own text lines.
        if (type == 2835) {
            ((LabelItem) screen.getWidget(71006)).setText(GameText.text[537]);
            textIds = new int[]{174, 175, 449, 450, 451, 452, 453, 454};
            colorIds = new int[]{6, 0, 4, 4, 4, 4, 4, 4};
            extraColorIds = new int[0];
            menuGrid.setLayout(new int[]{menuGrid.getColumnWidth(0), menuGrid.getColumnWidth(2)}, new int[]{menuGrid.getRowHeight(0)}, null);
            // The cell count is rows times columns, so each row keeps one cell per column.
            menuGrid.setTotalWidth(textIds.length * menuGrid.getColumnCount());
            lines = GameText.firstAltLines;
            lineGrid.setTotalWidth(lines.length);
        } else if (type == 2832) {
            textIds = new int[]{455, 456, 457, 458, 459, 460, 461};
            colorIds = new int[]{6, 0, 4, 4, 4, 4, 4};
            extraColorIds = new int[0];
            menuGrid.setLayout(new int[]{menuGrid.getColumnWidth(0), menuGrid.getColumnWidth(2)}, new int[]{menuGrid.getRowHeight(0)}, null);
            menuGrid.setTotalWidth(textIds.length * menuGrid.getColumnCount());
            lines = GameText.secondAltLines;
            lineGrid.setTotalWidth(lines.length);
            ((LabelItem) screen.getWidget(71006)).setText(GameText.text[535]);
        }
        // Subtraction binds tighter than >>, so this centres the grid. For example, a width of 176
        // and a grid width of 120 gives x 28.
        menuGrid.setPosition(Display.screenWidth - menuGrid.width >> 1, Display.screenHeight - menuGrid.height >> 1);
        // The row count follows colorIds, so textIds must be at least as long as colorIds.
        LabelItem[] mainLabels = new LabelItem[colorIds.length];
        LabelItem[] extraLabels = new LabelItem[extraColorIds.length];
        for (int index = 0; index < mainLabels.length; index++) {
            mainLabels[index] = new LabelItem(GameText.text[textIds[index]], GameText.colors[colorIds[index]], 0);
            mainLabels[index].setStyle(67108864, false);
        }
        for (int index = 0; index < extraColorIds.length; index++) {
            extraLabels[index] = new LabelItem(GameText.text[index + 183], GameText.colors[extraColorIds[index]], 0);
        }
        for (int index = 0; index < mainLabels.length; index++) {
            menuGrid.setCell(mainLabels[index], index * menuGrid.getColumnCount());
        }
        for (int index = 0; index < extraLabels.length; index++) {
            // Extra labels go in column 1 starting at row 2, with text ids 183 upward. By default
            // the five extras fill rows 2 to 6.
            menuGrid.setCell(extraLabels[index], (index + 2) * menuGrid.getColumnCount() + 1);
        }
        screen.hideWidget(71003);
        if (screen.getWidget(71002) != null) {
            // Stops at whichever is shorter, the line array or the grid's cell count.
            for (int index = 0; index < lines.length && index < lineGrid.getCellCount(); index++) {
                lineGrid.setCell(new LabelItem(lines[index], GameText.colors[9], 0), index);
            }
        }
        if (type != 2835 && type != 2832) {
            if (screen.getWidget(71007) != null) {
                lineGrid.rightAction = 71007;
                ((LabelItem) screen.getWidget(71007)).setText(GameText.defaultLines[GameText.defaultLines.length - 1]);
                ((LabelItem) screen.getWidget(71007)).color = GameText.colors[9];
                ((LabelItem) screen.getWidget(71007)).posY = (short) (lineGrid.posY + lineGrid.height + 5);
            }
        } else {
            // The alternate layouts hide the footer and clear downId, so navigation cannot move
            // down from the line grid to a hidden widget.
            screen.hideWidget(71007);
            lineGrid.rightAction = -1;
        }
        // Value 1 stores the grid's y only after centring, so it holds the final position.
        screen.setSlot(1, new IntValue(menuGrid.posY));
        short footerY = screen.getWidget(71007).posY;
        // This reads widget 71007 in every layout, so that widget must exist on this screen.
        screen.contentHeight = footerY + screen.getWidget(71007).height - 20;
    }

    public static void showLeaveConfirm(GameScreen screen) {
        if (screen != null) {
            if (screen.getWidget(110001) != null) {
                int focus = screen.currentId;
                // The confirmation only appears while widget 110001 has focus.
                if (focus == 110001) {
                    ScreenStack stack = ScreenStack.getInstance();
                    String message = GameText.text[400];
                    ScreenStack.getInstance();
                    int confirmId = ScreenStack.baseId(110) + 2;
                    ScreenStack.getInstance();
                    stack.showMenu("", message, confirmId, ScreenStack.toKey(110) + 102, false, screen, null);
                }
                return;
            }
        }
    }

    public static void setDescription(String text, GameScreen screen) {
        ScrollList list;
        (list = (ScrollList) screen.getWidget(102001)).clear();
        if (text != null) {
            // Each "_" starts a new line. A null text leaves the list empty, and the height is
            // still recomputed.
            String[] parts = UiUtil.splitString(text, "_");
            for (int index = 0; index < parts.length; index++) {
                list.addWords(parts[index]);
            }
        }
        // Forty pixels are added below the list content.
        screen.contentHeight = ((ScrollList) screen.getWidget(102001)).getTotalHeight() + 40;
    }

    public static void openItemScreen() {
        GameScreen screen;
        (screen = ScreenStack.getInstance().pushScreen(47, (byte) 3, new GameScreen(0, 0, 0, -1))).setTitle(GameText.moduleLabels[52], GameText.actionLabels[0], GameText.actionLabels[1]);
        // Value 1 is set before binding so that the new item screen starts in mode 1.
        screen.setValue(1, new ByteValue((byte) 1));
        PetMenu.getInstance();
        PetMenu.populateList(screen, GameState.monsterList);
    }

    public final void handleFusionKey(GameScreen screen, int key) {
        // Values 0 and 1 record which fusion slot, 105003 or 105004, is being filled. An empty
        // slot opens the item screen, and a filled slot offers the two-option popup.
        if (key == GameText.keys[6] || key == GameText.keys[1]) {
            int activeId = screen.currentId;
            if (activeId == 105003) {
                if (((GridView) screen.getWidget(105003)).getCell(0) == null) {
                    screen.setValue(0, new BoolValue(true));
                    screen.setValue(1, new BoolValue(false));
                    openItemScreen();
                    return;
                }
                String[] options = {GameText.text[349], GameText.text[350]};
                GameController.getInstance();
                GameController.showListDialog(-1, -1, 1, 68, 0, options, 67108864, screen);
                screen.setValue(0, new BoolValue(true));
                return;
            }
            int secondId = screen.currentId;
            if (secondId == 105004) {
                if (((GridView) screen.getWidget(105004)).getCell(0) == null) {
                    openItemScreen();
                    screen.setValue(1, new BoolValue(true));
                    screen.setValue(0, new BoolValue(false));
                    return;
                }
                String[] options = {GameText.text[349], GameText.text[350]};
                GameController.getInstance();
                GameController.showListDialog(-1, -1, 1, 68, 0, options, 67108864, screen);
                screen.setValue(1, new BoolValue(true));
                screen.setValue(0, new BoolValue(false));
                return;
            }
            int confirmId = screen.currentId;
            if (confirmId == 105007) {
                if (((GridView) screen.getWidget(105007)).getCell(0) != null) {
                    Network.getInstance();
                    // pets must hold at least two monsters here. Their stat 0 values are sent in
                    // slot order.
                    Network.send(1506, new ByteValue((byte) 3), new IntValue(((Monster) pets.elementAt(0)).getStat(0)),
                            new IntValue(((Monster) pets.elementAt(1)).getStat(0)));
                    return;
                }
            } else {
                int otherId = screen.currentId;
                if (otherId == 105008) {
                    if (((GridView) screen.getWidget(105007)).getCell(0) != null) {
                        ScreenStack stack = ScreenStack.getInstance();
                        String message = GameText.text[538];
                        ScreenStack.getInstance();
                        int dialogId = ScreenStack.baseId(105) + 2;
                        ScreenStack.getInstance();
                        stack.showMenu("", message, dialogId, ScreenStack.toKey(105) + 101, false, screen, null);
                        return;
                    }
                    // The toast is shown when the result slot 105007 is empty, 40 pixels above the
                    // vertical centre.
                    ScreenStack.getInstance().showDialog("", GameText.messages[539], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
                }
            }
        }
    }

    /**
     * Answer to the confirm of the fusion button (result toKey(105) + 2): asks for the fusion of
     * the two pets on the cards, sent as the 105007 request (1506 sub 3) sends them. The 1506 sub 5
     * reply shows the pet that came of it on screen 106 and empties the cards.
     */
    public final void confirmFusion(GameScreen screen) {
        Network.getInstance();
        Network.send(1506, new ByteValue((byte) 5), new IntValue(((Monster) pets.elementAt(0)).getStat(0)),
                new IntValue(((Monster) pets.elementAt(1)).getStat(0)));
    }

    public final void handleRecordKey(GameScreen screen, int key) {
        // With no records, only keys[0] does anything, and it closes the screen.
        if (rankRows != null && rankRows.size() != 0) {
            if (key != GameText.keyCodes[6] && key != GameText.keyCodes[1]) {
                if (key == GameText.keys[0]) {
                    int activeId = screen.currentId;
                    if (activeId == 104004) {
                        // keys[0] first closes the popup widget and returns focus to the list.
                        // Only a second press closes screen 104.
                        screen.hideWidget(104004);
                        screen.setCurrentId(104003);
                        return;
                    }
                    ScreenStack.getInstance().close(104);
                }
            } else {
                int activeId = screen.currentId;
                if (activeId == 104003) {
                    String[] options = {GameText.text[348], GameText.text[202], GameText.text[203]};
                    GameController.getInstance();
                    GameController.showListDialog(-1, -1, 1, 68, 0, options, 67108864, screen);
                    return;
                }
                int firstId = screen.currentId;
                if (firstId == 104001) {
                    ScreenStack stack = ScreenStack.getInstance();
                    String message = new StringBuffer().append(GameText.text[207]).append(GameText.text[208])
                            .append(GameText.text[209]).append(GameText.text[211]).toString();
                    ScreenStack.getInstance();
                    int dialogId = ScreenStack.baseId(104) + 2;
                    ScreenStack.getInstance();
                    stack.showMenu(message, "", dialogId, ScreenStack.toKey(104) + 102, false, screen, null);
                    return;
                }
                int secondId = screen.currentId;
                if (secondId == 104002) {
                    ScreenStack stack = ScreenStack.getInstance();
                    // This message differs from the one for 104001 only in its second piece, text
                    // 210 instead of 208.
                    String message = new StringBuffer().append(GameText.text[207]).append(GameText.text[210])
                            .append(GameText.text[209]).append(GameText.text[211]).toString();
                    ScreenStack.getInstance();
                    int dialogId = ScreenStack.baseId(104) + 2;
                    ScreenStack.getInstance();
                    stack.showMenu(message, "", dialogId, ScreenStack.toKey(104) + 102, false, screen, null);
                    return;
                }
            }
            return;
        }
        if (key == GameText.keyCodes[0]) {
            ScreenStack.getInstance().close(104);
        }
    }

    /**
     * Answer to the confirm of toKey(104) + 2 (inferred codes, as the answers 1500 sub 2, 7 and 8
     * read): 丢弃信件 on the grid drops the mail under the cursor (1500 [2, row, id]), 全部提取
     * (104001) takes all (1500 [7]), 全部丢弃 (104002) drops all (1500 [8]).
     */
    static void discardMail(GameScreen screen) {
        if (screen.currentId == 104003) {
            int row = ((GridView) screen.getWidget(104003)).getCursor() / 5;
            Network.send(1500, new ByteValue((byte) 2), new ByteValue((byte) row), (IntValue) getInstance().rankRows.elementAt(row * 7));
        } else {
            Network.send(1500, new ByteValue((byte) (screen.currentId == 104001 ? 7 : 8)));
        }
    }

    public Vector auxRows;
    public Vector rankRows;

    public static void updateStatusText(GameScreen screen) {
        String actionText = null;
        String statusText = null;
        // Slot 1 values 1 to 6 choose the texts; any other value leaves both null, and the title
        // and labels are still set.
        switch (((ByteValue) screen.getSlot(1)).value) {
            case 1:
                actionText = GameText.messages[237];
                statusText = GameText.moduleLabels[81];
                break;
            case 2:
                actionText = GameText.messages[238];
                statusText = GameText.moduleLabels[80];
                break;
            case 3:
                actionText = GameText.messages[239];
                statusText = GameText.messages[242];
                break;
            case 4:
                actionText = GameText.messages[240];
                statusText = GameText.messages[243];
                break;
            case 5:
                actionText = GameText.messages[241];
                statusText = GameText.messages[244];
                break;
            case 6:
                // Only case 6 prepares extra text, slot 14 of screen code 103.
                CacheManager.getInstance().loadTexts(screen, 103, 14);
                actionText = GameText.messages[169] + GameText.messages[623];
                statusText = GameText.messages[623] + GameText.messages[624];
                break;
            default:
                break;
        }
        screen.setTitle(actionText, GameText.actionLabels[0], GameText.actionLabels[1]);
        ((LabelItem) screen.getWidget(103007)).setText(statusText);
        ((LabelItem) screen.getWidget(103017)).setText(actionText);
    }

    public final void fillRankList(GameScreen screen, short count) {
        PetMenuScreen.getInstance();
        PetMenuScreen.handleBackAction(screen, true);
        // The list is shown again after 查看信件 or 提取信件 closed it (onCardUse).
        screen.showWidget(104003, false);
        GridView grid = (GridView) screen.getWidget(104003);
        if (rankRows.size() != 0) {
            // each grid row has 5 cells, each rank entry spans 7 values
            grid.setTotalWidth(count * 5);
            screen.contentHeight = grid.height + 100;
            // count must not exceed the number of 7-value entries in rankRows, or elementAt
            // throws.
            for (int row = 0; row < count; row++) {
                LabelItem rankCell = new LabelItem("", 0, 0);
                LabelItem iconCell = new LabelItem("", 0, 0);
                LabelItem nameCell = new LabelItem("", 0, 0);
                LabelItem valueCell = new LabelItem("", 0, 0);
                // Cell 0 of each row is left unset. Row 2, for example, fills cells 11 to 14 from
                // values 15 to 20.
                grid.setCell(rankCell, row * 5 + 1);
                grid.setCell(iconCell, row * 5 + 2);
                grid.setCell(nameCell, row * 5 + 3);
                grid.setCell(valueCell, row * 5 + 4);
                rankCell.setIcon(new Sprite(5850000));
                byte kind;
                // The low decimal digit of the value at offset 1 picks the icon source. Kinds 1
                // and 2 use the item id at offset 2, kind 3 uses the tens part as a sprite frame,
                // and any other kind leaves the icon empty.
                if ((kind = (byte) (((ByteValue) rankRows.elementAt(row * 7 + 1)).value % 10)) != 1 && kind != 2) {
                    if (kind == 3) {
                        iconCell.setIcon(new Sprite(5301616, (byte) (((ByteValue) rankRows.elementAt(row * 7 + 1)).value / 10)));
                    }
                } else {
                    iconCell.setIcon(PhoneRecord.buildFrame(((IntValue) rankRows.elementAt(row * 7 + 2)).value));
                    iconCell.setCodeBadge(((IntValue) rankRows.elementAt(row * 7 + 2)).value);
                }
                nameCell.setText(((StringValue) rankRows.elementAt(row * 7 + 3)).toString());
                nameCell.color = UiUtil.getRankColor((long) ((IntValue) rankRows.elementAt(row * 7 + 2)).value);
                valueCell.setText(((StringValue) rankRows.elementAt(row * 7 + 4)).toString());
                valueCell.color = GameText.colorPalette[0];
                // A badge is shown only for a positive value, so zero and negative counts draw
                // nothing.
                if (((ShortValue) rankRows.elementAt(row * 7 + 6)).value > 0) {
                    grid.setBadge(row * 5 + 2, ((ShortValue) rankRows.elementAt(row * 7 + 6)).value);
                }
                screen.setCurrentId(104003);
                grid.setCursor(0);
            }
            return;
        }
        // With no entries the grid keeps one empty row, and both buttons lose their next focus
        // target so focus cannot move into it.
        grid.clearCells();
        screen.setCurrentId(104001);
        screen.getWidget(104001).rightAction = -1;
        screen.getWidget(104002).rightAction = -1;
        grid.setTotalWidth(5);
    }

    private void showErrorPage(byte tab, byte type) {
        // Without a player nothing is shown and no request is sent.
        if (GameState.player == null) {
            return;
        }
        int prompt = 0;
        switch (type) {
            case 4:
                // Type 4 is blocked when attributes 28 to 32 are all zero, and type 5 when 23 to
                // 27 are all zero. The dialog then replaces the request.
                if (GameState.player.getAttrInt(28) == 0 && GameState.player.getAttrInt(29) == 0
                        && GameState.player.getAttrInt(30) == 0 && GameState.player.getAttrInt(31) == 0
                        && GameState.player.getAttrInt(32) == 0) {
                    prompt = 143;
                }
                break;
            case 5:
                if (GameState.player.getAttrInt(23) == 0 && GameState.player.getAttrInt(24) == 0
                        && GameState.player.getAttrInt(25) == 0 && GameState.player.getAttrInt(26) == 0
                        && GameState.player.getAttrInt(27) == 0) {
                    prompt = 144;
                }
                break;
            default:
                break;
        }
        if (prompt != 0) {
            StringBuffer msg = UiUtil.appendString((StringBuffer) null, GameText.messages[315]);
            UiUtil.appendString(msg, GameText.moduleLabels[prompt]);
            ScreenStack.getInstance().showDialog("", msg.toString(), 112, 0, (Display.width >> 1) - 40, 1000L);
            return;
        }
        sendPageRequest(tab, type);
    }

    public final void sendPageRequest(byte tab, byte type) {
        GameScreen screen = ScreenStack.getInstance().pushScreen(82, (byte) 3, new GameScreen(0, 0, 0, -1));
        Network.getInstance();
        // The page sent is whatever slot 1 of the pushed screen holds at this point.
        Network.send(1136, new ByteValue(tab), (ByteValue) screen.getSlot(1), new ByteValue(GameText.cellWidth));
        // refreshView reads slot 0 to choose the tab, so it must be set before the call.
        screen.setSlot(0, new ByteValue(type));
        refreshView(screen);
    }

    private void buildRows(byte tab) {
        if (pendingItems == null) {
            this.pendingItems = new Vector(5);
        }
        // pendingItems keeps all rows so page changes can be sliced again without rebuilding.
        this.pendingItems.removeAllElements();
        int size = GameState.monsters.size();
        for (int i = 0; i < size; i++) {
            Piece monster;
            // Null partners and those with state 0 are skipped; row[3] is left unset.
            if ((monster = (Piece) GameState.monsters.elementAt(i)) != null && monster.getState() != 0) {
                Value[] row = new Value[4];
                row[0] = new IntValue(monster.getAttrInt(23));
                row[1] = new StringValue(monster.getLabel());
                row[2] = new StringValue(monster.getAttrString(24));
                this.pendingItems.addElement(row);
            }
        }
        GameScreen screen = ScreenStack.getInstance().pushScreen(82, (byte) 3, new GameScreen(0, 0, 0, -1));
        screen.setSlot(0, new ByteValue(tab));
        listItems = buildRowSlice(screen, screen.getSlot(1).asInt(), GameText.cellWidth);
        refreshView(screen);
    }

    private Vector buildRowSlice(GameScreen screen, int page, int pageSize) {
        int totalRows = pendingItems.size();
        int firstRow = (page - 1) * pageSize;
        // Pages are rounded up, so 12 rows at 5 per page give 3 pages, and page 3 starts at row 10
        // and holds 2 rows. pageSize must be above zero and page starts at 1.
        int pages = totalRows % pageSize == 0 ? totalRows / pageSize : totalRows / pageSize + 1;
        // An empty list still reports one page so the counter never shows zero pages.
        int pageCount = pages == 0 ? 1 : pages;
        // The page count is stored as a byte, so counts above 127 do not keep their value.
        screen.setSlot(2, new ByteValue((byte) pageCount));
        // A page past the end, which includes every page of an empty list, gives null instead of
        // an empty vector.
        if (firstRow >= totalRows) {
            return null;
        }
        Vector slice = new Vector(5);
        int rowsInPage = totalRows - firstRow > pageSize ? pageSize : totalRows - firstRow;
        for (int i = 0; i < rowsInPage; i++) {
            slice.addElement((Value[]) pendingItems.elementAt(firstRow + i));
        }
        return slice;
    }

    public final void refreshView(GameScreen screen) {
        if (screen != null) {
            int slotId = 0;
            switch (screen.getSlot(0).getValue()) {
                case 1:
                    slotId = 10;
                    break;
                case 2:
                case 3:
                    slotId = 11;
                    break;
                case 4:
                    slotId = 12;
                    break;
                case 5:
                    slotId = 13;
                    break;
                case 6:
                    // Tab 6 sets its title and hides widget 82008 instead of preparing a text
                    // slot.
                    screen.titleTexts[2] = "\u5e2e\u6d3e\u7ea6\u6218";
                    screen.hideWidget(82008);
                    break;
                default:
                    break;
            }
            if (slotId > 0) {
                CacheManager.getInstance().loadTexts(screen, 82, slotId);
            }
        }
        if (screen != null) {
            int tab = screen.getSlot(0).asInt();
            if (tab == 1) {
                ScrollList2 list = (ScrollList2) screen.getWidget(82007);
                String[] labels = list.getItems();
                // Every call adds one more label to list 82007 and grows it by one cell, so tab 1
                // must be refreshed only once per screen.
                String[] extended = new String[labels.length + 1];
                System.arraycopy(labels, 0, extended, 0, labels.length);
                extended[extended.length - 1] = GameText.moduleLabels[94];
                int totalHeight = list.totalHeight();
                list.setSize(0, totalHeight + list.cellHeight);
                list.setItems(extended);
            }
        }
        // The footer position uses the grid height, so the grid must be laid out before
        // positionFooter runs.
        layoutRows(screen);
        updateSelection(screen, 0);
        positionFooter(screen);
    }

    public final void layoutRows(GameScreen state) {
        if (state != null && state.getWidget(82006) != null && state.getSlot(0).asInt() != 0) {
            state.hideWidget(82007);
            GridView grid = (GridView) state.getWidget(82006);
            int columns = grid.getColumnCount();
            grid.clearCells();
            grid.resetCursor();
            if (listItems != null && listItems.size() > 0) {
                int tab = state.getSlot(0).asInt();
                int rowCount = listItems.size();
                grid.setTotalWidth(rowCount * columns);
                int idColWidth = grid.getColumnWidth(0);
                int nameColWidth = grid.getColumnWidth(1);
                for (int i = 0; i < rowCount; i++) {
                    Value[] entry = (Value[]) listItems.elementAt(i);
                    LabelItem idCell = new LabelItem("", GameText.colorPalette[0], 0);
                    String idText = ((StringValue) entry[1]).toString();
                    // long texts that do not fit the column are cut to three characters
                    if (idText.length() > 3 && idCell.font.stringWidth(idText) >= idColWidth) {
                        idCell.setText(idText.substring(0, 3) + "...");
                    } else {
                        idCell.setText(idText);
                    }
                    grid.setCell(idCell, i * columns + 1);

                    LabelItem nameCell = new LabelItem(((StringValue) entry[2]).toString(), GameText.colorPalette[0], 0);
                    String nameText = ((StringValue) entry[2]).toString();
                    // The name width is measured with the font of idCell.
                    if (nameText.length() > 3 && idCell.font.stringWidth(nameText) >= nameColWidth) {
                        nameCell.setText(nameText.substring(0, 3) + "...");
                    } else {
                        nameCell.setText(nameText);
                    }
                    grid.setCell(nameCell, i * columns + 2);

                    // Only tabs 1, 4, 5 and 6 fill the third column, from the ShortValue at
                    // entry[3].
                    if (tab == 1 || tab == 4 || tab == 5 || tab == 6) {
                        grid.setCell(new LabelItem(Integer.toString(((ShortValue) entry[3]).value), GameText.colorPalette[0], 0),
                                i * columns + 3);
                    }
                }
                return;
            }
            ((GridView) state.getWidget(82006)).setTotalWidth(columns);
        }
    }

    public static void positionFooter(GameScreen screen) {
        // Content ends 20 pixels above the bottom of the grid.
        screen.contentHeight = screen.getWidget(82006).posY + screen.getWidget(82006).height - 20;
    }

    public final void updateSelection(GameScreen state, int step) {
        if (state != null && state.getWidget(82006) != null) {
            int tab;
            // Only tabs 1 to 3 are paged; step 0 just recolors the buttons and rewrites the
            // counter.
            if ((tab = state.getSlot(0).asInt()) != 1 && tab != 2 && tab != 3) {
                return;
            }
            boolean execute = highlightButtons(state, step, 1, 2, 0, 0, 1);
            setPageCounter(state.getSlot(1).asInt(), state.getSlot(2).asInt());
            if (execute) {
                // Tab 1 asks the server for the new page, while tabs 2 and 3 slice the local rows
                // again.
                switch (tab) {
                    case 1:
                        Network.getInstance();
                        Network.send(1136, new ByteValue((byte) 1), (ByteValue) state.getSlot(1),
                                new ByteValue(GameText.cellWidth));
                        return;
                    case 2:
                    case 3:
                        listItems = buildRowSlice(state, state.getSlot(1).asInt(), GameText.cellWidth);
                        // This nested call uses step 0, which never makes highlightButtons return
                        // true, so it does not recurse further.
                        updateSelection(state, 0);
                        layoutRows(state);
                        positionFooter(state);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public final void setPageCounter(int current, int total) {
        // A total below 1 leaves the previous counter text unchanged, otherwise it reads like
        // "2/5".
        if (total < 1) {
            return;
        }
        StringBuffer buf = UiUtil.appendLong((StringBuffer) null, (long) current);
        UiUtil.appendString(buf, "/");
        UiUtil.appendInt(buf, total);
        dialogBox.text = buf.toString();
    }

    public final void setPage(int current, int total) {
        setPageCounter(current, total);
    }

    public static boolean highlightButtons(GameScreen state, int step, int pageSlot, int totalSlot, int prevId, int nextId,
            int first) {
        int last = state.getSlot(totalSlot).asInt();
        int target = state.getSlot(pageSlot).asInt() + step;
        // A step that would leave the range first..last is undone, so from page 3 of 3 a step of
        // +1 stays on 3.
        if (target < first || target > last) {
            target -= step;
        }
        // Colors are touched only when the previous-page widget exists; the next-page widget is
        // then cast without a check.
        if (state.getWidget(prevId) != null) {
            ((LabelItem) state.getWidget(prevId)).color = GameText.colorPalette[4];
            ((LabelItem) state.getWidget(nextId)).color = GameText.colorPalette[4];
            if (target == first) {
                ((LabelItem) state.getWidget(prevId)).color = GameText.colorPalette[10];
            }
            if (target == last) {
                ((LabelItem) state.getWidget(nextId)).color = GameText.colorPalette[10];
            }
        }
        // the page only moves when the step does not run past the first or last page
        if (step != 0 && (step >= 0 || state.getSlot(pageSlot).asInt() != first)
                && (step <= 0 || state.getSlot(pageSlot).asInt() != last)) {
            // True means the slot was written. With steps larger than 1 the written value can
            // equal the old page.
            state.getSlot(pageSlot).setValue(target);
            return true;
        }
        return false;
    }

    public static void confirmAction(GameScreen state, String name, String middle, String suffix, byte action) {
        // The name is kept in slot 3 because closeView sends it after the menu answer.
        state.setSlot(3, new StringValue(name));
        StringBuffer buf = UiUtil.appendString((StringBuffer) null, GameText.messages[310]);
        UiUtil.appendString(buf, name);
        UiUtil.appendString(buf, middle);
        UiUtil.appendString(buf, suffix);
        UiUtil.appendString(buf, GameText.messages[314]);
        UiUtil.appendString(buf, "\uff1f");
        ScreenStack stack = ScreenStack.getInstance();
        String prompt = buf.toString();
        ScreenStack.getInstance();
        // The menu key is the screen key of 82 plus the action code.
        stack.showMenu(prompt, "", ScreenStack.toKey(82) + action, 0, false, state, null);
    }

    public final void closeView(short ctrlType, GameScreen screen) {
        Network.getInstance();
        Network.send(1107, new ShortValue(ctrlType), (StringValue) screen.getSlot(3));
        // Slot 3 is cleared after sending so a later close does not repeat the name.
        screen.setSlot(3, new StringValue(""));
        dialogBox.reset();
        ScreenStack.getInstance().dismissScreen(82);
    }

    /**
     * Result toKey(82) + 5: the challenge to the guild in slot 4 with the stake typed into the
     * prompt (in ten thousands). (inferred) 1107 sub 5 [id, stake], after the + 1 to + 4 of the
     * same list (closeView); the list closes as there.
     */
    public final void challengeGuild(GameScreen screen) {
        GameScreen prompt = ScreenStack.getInstance().findScreen(1);
        int stake = prompt == null ? 0 : ((TextField2) prompt.getWidget(1003)).getIntValue();
        Network.send(1107, new ShortValue((short) 5), new IntValue(screen.getSlot(4).intValue()), new IntValue(stake));
        ScreenStack.getInstance().dismissScreen(82);
    }

    public final void showResultScreen(int petIndex, byte resultTab) {
        // Tab 0 sends the request without an index; other tabs add petIndex.
        if (resultTab == 0) {
            Network.getInstance();
            Network.send(1107, new ShortValue((short) 11));
        } else {
            Network.getInstance();
            Network.send(1107, new ShortValue((short) 11), new IntValue(petIndex));
        }
        GameScreen resultScreen = ScreenStack.getInstance().pushScreen(52, (byte) 3, new GameScreen(0, 0, 0, -1));
        resultScreen.setSlot(1, new ByteValue(resultTab));
        fillOptionFields(resultScreen, (Vector) null);
    }

    private void fillOptionFields(GameScreen state, Vector fields) {
        // Tab 1 hides the option list and pins the field list near the top, while tab 0 builds
        // options and places the fields 10 pixels below them.
        if (state.getSlot(1).asInt() == 1) {
            state.hideWidget(52003);
            state.setCurrentId(-1);
            state.getWidget(52004).posY = 35;
            state.titleTexts[0] = "";
        } else if (state.getSlot(1).asInt() == 0) {
            ScrollList2 options = (ScrollList2) state.getWidget(52003);
            options.clearItems();
            String[] arr;
            // A count of 1 gives six options, including label 33 and 30; otherwise five, ending
            // with label 29.
            if (1 == GameState.player.getSubtype()) {
                arr = new String[] { GameText.guildFieldLabels[31], GameText.guildFieldLabels[32],
                        GameText.guildFieldLabels[21], GameText.guildFieldLabels[26], GameText.guildFieldLabels[33],
                        GameText.guildFieldLabels[30] };
            } else {
                arr = new String[] { GameText.guildFieldLabels[31], GameText.guildFieldLabels[32],
                        GameText.guildFieldLabels[21], GameText.guildFieldLabels[26], GameText.guildFieldLabels[29] };
            }
            options.setItems(arr);
            options.setSize(0, options.totalHeight());
            state.getWidget(52004).posY = (short) (options.posY + options.height + 10);
        }
        // The fields start empty here and are filled once data arrives.
        fillRowFields(state, (Vector) null);
        resizeList(state);
    }

    /**
     * With a null or empty source the list is only cleared, which is how fillOptionFields resets
     * it before data arrives.
     */
    public static void fillRowFields(GameScreen state, Vector source) {
        ((ScrollList) state.getWidget(52004)).clear();
        if (source != null && source.size() > 0) {
            ScrollList list = (ScrollList) state.getWidget(52004);
            for (int i = 0; i < 3; i++) {
                StringBuffer buf = UiUtil.appendString((StringBuffer) null, GameText.guildFieldLabels[i]);
                UiUtil.appendString(buf, ((StringValue) source.elementAt(i)).asString());
                list.addItem(buf.toString(), false);
            }
            for (int i = 3; i < 9; i++) {
                StringBuffer buf = UiUtil.appendString((StringBuffer) null, GameText.guildFieldLabels[i]);
                UiUtil.appendLong(buf, ((Value) source.elementAt(i)).intValue());
                list.addItem(buf.toString(), false);
            }
            // the remaining values are counted groups, each count followed by its entries
            StringBuffer buf = UiUtil.appendString((StringBuffer) null, GameText.guildFieldLabels[9]);
            int num = ((Value) source.elementAt(9)).asInt();
            for (int i = 0; i < num; i++) {
                UiUtil.appendString(buf, ((StringValue) source.elementAt(i + 10)).asString());
                UiUtil.appendString(buf, "        ");
            }
            list.addItem(buf.toString(), false);

            StringBuffer buf1 = UiUtil.appendString((StringBuffer) null, GameText.guildFieldLabels[10]);
            // The tail of the source list is read with running offsets, so each index depends on
            // the counts before it. With num 2, num2 1 and num3 0, the first names sit at 10 and
            // 11, num2 at 12, its entry at 13, num3 at 14, the single int at 15 and the closing
            // ints at 16 and 17.
            int num2 = ((Value) source.elementAt(num + 10)).asInt();
            for (int i = 0; i < num2; i++) {
                UiUtil.appendString(buf1, ((StringValue) source.elementAt(num + 11 + i)).asString());
                UiUtil.appendString(buf1, "        ");
            }
            list.addItem(buf1.toString(), false);

            StringBuffer buf2 = UiUtil.appendString((StringBuffer) null, GameText.guildFieldLabels[11]);
            int num3 = ((Value) source.elementAt(num + 11 + num2)).asInt();
            for (int i = 0; i < num3; i++) {
                UiUtil.appendString(buf2, ((StringValue) source.elementAt(num + 12 + num2 + i)).asString());
            }
            list.addItem(buf2.toString(), false);

            StringBuffer buf3 = UiUtil.appendString((StringBuffer) null, GameText.guildFieldLabels[12]);
            UiUtil.appendLong(buf3, ((Value) source.elementAt(num + 12 + num2 + num3)).intValue());
            list.addItem(buf3.toString(), false);

            StringBuffer buf4 = UiUtil.appendString((StringBuffer) null, GameText.guildFieldLabels[13]);
            // The last group reuses num as its length, so it has as many ints as the first group
            // has names.
            for (int i = 0; i < num; i++) {
                UiUtil.appendLong(buf4, ((Value) source.elementAt(num + 13 + num2 + num3 + i)).intValue());
                UiUtil.appendString(buf4, "        ");
            }
            list.addItem(buf4.toString(), false);
        }
    }

    public static void resizeList(GameScreen state) {
        Widget list = state.getWidget(52004);
        list.setSize(0, ((ScrollList) state.getWidget(52004)).getTotalHeight());
        short top = state.getWidget(52004).posY;
        // Content height ends at the bottom of the field list.
        state.contentHeight = top + state.getWidget(52004).height;
    }

    public final void handleOptionClick(GameScreen state) {
        if (state.getWidget(52003) != null && state.focusedWidget != null) {
            int action = state.leftAction;
            // Only tab 0 reacts, and only to a left action on the option list.
            if (state.getSlot(1).asInt() == 0) {
                if (action == 52003) {
                    String text = ((ScrollList2) state.getWidget(52003)).getSelectedItem();
                    if (text.equals(GameText.guildFieldLabels[31]) || text.equals(GameText.guildFieldLabels[32])
                            || text.equals(GameText.guildFieldLabels[33])) {
                        String[] items = new String[0];
                        if (text.equals(GameText.guildFieldLabels[31])) {
                            // Label 31 opens its submenu only when the count is 1; otherwise the
                            // row command is sent at once.
                            if (GameState.player.getSubtype() != 1) {
                                openListScreen(state.getSlot(0).intValue(), (byte) 1, (byte) 0);
                                return;
                            }
                            items = new String[] { GameText.guildFieldLabels[19], GameText.guildFieldLabels[20],
                                    GameText.guildFieldLabels[22] };
                        } else if (text.equals(GameText.guildFieldLabels[32])) {
                            items = new String[] { GameText.guildFieldLabels[23], GameText.guildFieldLabels[24],
                                    GameText.guildFieldLabels[25], GameText.guildFieldLabels[28] };
                        } else if (text.equals(GameText.guildFieldLabels[33])) {
                            items = new String[] { GameText.guildFieldLabels[34], GameText.guildFieldLabels[35],
                                    GameText.guildFieldLabels[36], GameText.guildFieldLabels[37] };
                        }
                        int x = ((ScrollList2) state.focusedWidget).cellX(-1);
                        // The dialog is placed at the selected cell, shifted up by the page height
                        // of this screen.
                        int y = ((ScrollList2) state.focusedWidget).cellY(-1) - Widget.getPageHeight(state.code);
                        GameController.getInstance();
                        GameController.showListDialog(x, y, 1, 72, 0, items, 67108864, state);
                        return;
                    }
                    if (text.equals(GameText.guildFieldLabels[21])) {
                        int index = state.getSlot(0).asInt();
                        // The new screen needs mode and index in its slots before buildLayout
                        // runs, and the request follows the layout.
                        GameScreen screen = ScreenStack.getInstance().pushScreen(54, (byte) 3, new GameScreen(0, 0, 0, -1));
                        screen.setSlot(0, new ByteValue((byte) 1));
                        screen.setSlot(1, new IntValue(index));
                        setupListScreen(screen);
                        Network.getInstance();
                        Network.send(1140, new ByteValue((byte) 1));
                        return;
                    }
                    if (text.equals(GameText.guildFieldLabels[26])) {
                        openGuildScreen((byte) 3, state.getSlot(0).intValue());
                        return;
                    }
                    if (text.equals(GameText.guildFieldLabels[29])) {
                        StringBuffer buf = UiUtil.appendString((StringBuffer) null, GameText.messages[207]);
                        UiUtil.appendString(buf, GameText.messages[316]);
                        UiUtil.appendString(buf, "?");
                        ScreenStack stack = ScreenStack.getInstance();
                        String prompt = buf.toString();
                        ScreenStack.getInstance();
                        int confirmKey = ScreenStack.toKey(52) + 2;
                        ScreenStack.getInstance();
                        // The confirm key is the screen key of 52 plus 2, and the second key the
                        // same plus 102.
                        stack.showMenu(prompt, "", confirmKey, ScreenStack.toKey(52) + 102, false, state, null);
                        return;
                    }
                    if (text.equals(GameText.guildFieldLabels[30])) {
                        openListScreen(state.getSlot(0).intValue(), (byte) 4, (byte) 2);
                    }
                    return;
                }
            } else if (state.getSlot(1).asInt() == 1) {
                return;
            }
        }
    }

    public int currentId;
    public String[] texts;
    public long lastTime;
    public short pageCount;
    public short totalCount;
    public ScrollList infoView;
    public ScrollList noticeView;
    public Vector members;
    public int[] values;
    /** rows of the list screen, each a Value[] */
    public Vector rows;
    /** dates belonging to the rows, encoded as yymmdd */
    public Vector dates;
    /** actions offered for a member of higher rank */
    private String[] defaultActions;
    public Vector applicants;
    public Vector invites;
    public StatusPanel popups;

    public final void onCommandSelected(GameScreen screen) {
        GameController.getInstance();
        String command;
        // Commands are matched by their display text. Each match returns, and command 21 or an
        // unmatched text does nothing.
        if ((command = GameController.popText(10)).equals(GameText.guildFieldLabels[19])) {
            owner.openList(6);
            return;
        }
        if (command.equals(GameText.menuCommands[20])) {
            openListScreen(screen.getSlot(0).intValue(), (byte) 1, (byte) 0);
            return;
        }
        if (!command.equals(GameText.menuCommands[21])) {
            if (command.equals(GameText.menuCommands[22])) {
                StringBuffer buffer;
                UiUtil.append(buffer = UiUtil.append((StringBuffer) null, GameText.messages[207]), GameText.messages[213]);
                UiUtil.append(buffer, ((StringValue) screen.getSlot(2)).toString());
                UiUtil.append(buffer, "?");
                ScreenStack stack = ScreenStack.getInstance();
                String text = buffer.toString();
                ScreenStack.getInstance();
                // Confirm keys are the screen key plus n, and the matching cancel keys are that
                // key plus 100 + n. The same pattern is used for screen 54 with 1/101 and 2/102.
                int okKey = ScreenStack.toKey(52) + 1;
                ScreenStack.getInstance();
                stack.showMenu(text, "", okKey, ScreenStack.toKey(52) + 101, false, screen, null);
                return;
            }
            // The guild list request goes out before the screen opens. Modes 0, 1 and 2 pair with
            // request types 35, 19 and 37.
            if (command.equals(GameText.menuCommands[23])) {
                requestGuildList((byte) 35);
                openGuildScreen((byte) 0, screen.getSlot(0).intValue());
                return;
            }
            if (command.equals(GameText.menuCommands[24])) {
                requestGuildList((byte) 19);
                openGuildScreen((byte) 1, screen.getSlot(0).intValue());
                return;
            }
            if (command.equals(GameText.menuCommands[25])) {
                requestGuildList((byte) 37);
                openGuildScreen((byte) 2, screen.getSlot(0).intValue());
                return;
            }
            if (command.equals(GameText.menuCommands[28])) {
                openListScreen(screen.getSlot(0).intValue(), (byte) 3, (byte) 3);
                return;
            }
            if (command.equals(GameText.menuCommands[34])) {
                buildRows((byte) 2);
                return;
            }
            if (command.equals(GameText.menuCommands[35])) {
                buildRows((byte) 3);
                return;
            }
            if (command.equals(GameText.menuCommands[36])) {
                showErrorPage((byte) 3, (byte) 4);
                return;
            }
            if (command.equals(GameText.menuCommands[37])) {
                showErrorPage((byte) 4, (byte) 5);
            }
        }
    }

    /**
     * Results toKey(52) + 1 (帮派解散, the leader's) and + 2 (脱离帮派): (inferred) 1107 sub 24 and
     * sub 31 with the guild's id (slot 0), subs nothing else sends, in the [sub, id] form of the
     * guild's other requests. The server answers with the player's guild attributes (1017), whose
     * change closes the guild screens (syncList).
     */
    public final void quitGuild(GameScreen screen, int result) {
        Network.send(1107, new ShortValue((short) (result == 1 ? 24 : 31)), (IntValue) screen.getSlot(0));
    }

    private static void requestGuildList(byte type) {
        Network.getInstance();
        Network.send(1107, new ShortValue((short) type));
    }

    /**
     * Builds the list screen for the list type in slot 0: titles, grid contents, then the action
     * and rank popups for the player's rank. It ends by requesting page 0.
     */
    private void setupListScreen(GameScreen screen) {
        switch (screen.getSlot(0).getValue()) {
            case 1:
                {
                    screen.setTitle(GameText.moduleLabels[129], GameText.actionLabels[0], GameText.actionLabels[1]);
                    ((LabelItem) screen.getWidget(54004)).setText(GameText.messages[214]);
                    StringBuffer buffer;
                    UiUtil.appendString(buffer = UiUtil.appendString((StringBuffer) null, GameText.actionLabels[56]), "/");
                    UiUtil.appendString(buffer, GameText.actionLabels[39]);
                    ((LabelItem) screen.getWidget(54005)).setText(buffer.toString());
                    ((GridView) screen.getWidget(54007)).setCursor(-1);
                    break;
                }
            case 2:
                screen.setTitle(GameText.menuCommands[30], GameText.labels[64], GameText.labels[1]);
                break;
            case 3:
                {
                    screen.setTitle(GameText.menuCommands[28], "", GameText.labels[1]);
                    ((LabelItem) screen.getWidget(54006)).setText(GameText.moduleLabels[130]);
                    break;
                }
            default:
                break;
        }
        refreshPage(screen);
        fillList(screen);
        byte rank = (byte) GameState.player.getSubtype();
        ScrollList2 actionList = (ScrollList2) screen.getWidget(54008);
        ScrollList2 rankList = (ScrollList2) screen.getWidget(54010);
        actionList.clearItems();
        rankList.clearItems();
        actionList.resetScroll();
        rankList.resetScroll();
        String[] actions = new String[0];
        // actionIds index GameText.labels and rankIds index GameText.ranks. onListAction matches
        // the selected text against these same labels and ranks, so any change here must be
        // mirrored there.
        byte[] actionIds = {52, 53, 54, 55, 2, 23, 12};
        byte[] rankIds = {2, 4, 5, 6, 7, 8};
        if (screen.getSlot(0).getValue() == 0) {
            // Only ranks 1 to 3 get the extra labels[52] and labels[53] actions. A rank of 0 or
            // below leaves the list empty.
            if (rank > 0 && rank < 4) {
                actions = new String[]{GameText.labels[actionIds[0]], GameText.labels[actionIds[1]], GameText.labels[actionIds[4]], GameText.labels[actionIds[5]],
                        GameText.labels[actionIds[6]]};
            } else if (rank > 3 && rank < 7) {
                actions = new String[]{GameText.labels[actionIds[4]], GameText.labels[actionIds[5]], GameText.labels[actionIds[6]]};
            } else if (rank > 6) {
                actions = new String[]{GameText.labels[actionIds[4]], GameText.labels[actionIds[5]], GameText.labels[actionIds[6]]};
            }
            // Kept for onListAction, which offers this set when the selected member ranks below
            // the player.
            this.defaultActions = actions;
            // number of ranks the player may assign
            byte grantable = 0;
            // A lower rank number grants more: rank 1 may assign all six entries of rankIds, ranks
            // 2 to 4 may assign five, rank 5 four and rank 6 three. Any other rank leaves
            // grantable at 0, so the rank list stays empty.
            if (rank == 1) {
                grantable = 6;
            } else if (rank > 1 && rank < 5) {
                grantable = 5;
            } else if (rank == 5) {
                grantable = 4;
            } else if (rank == 6) {
                grantable = 3;
            }
            if (grantable > 0) {
                String[] rankNames = new String[grantable];
                int first = rankIds.length - grantable;
                // Fills rankNames back to front from the tail of rankIds, so the list always
                // offers the lowest grantable ranks in ascending order. For example, grantable 4
                // gives first = 6 - 4 = 2, so indices 5, 4, 3, 2 land in rankNames[3..0] as
                // ranks[8], ranks[7], ranks[6], ranks[5].
                for (int index = rankIds.length - 1; index >= first; index--) {
                    grantable--;
                    rankNames[grantable] = GameText.ranks[rankIds[index]];
                }
                rankList.setItems(rankNames);
                rankList.setSize(0, rankList.totalHeight() + 12);
            }
        } else if (screen.getSlot(0).getValue() == 1) {
            // In list type 1, ranks 1 to 6 also get labels[54] and labels[55]. Every other rank
            // gets only the three common actions.
            if (rank > 0 && rank < 7) {
                actions = new String[]{GameText.labels[actionIds[2]], GameText.labels[actionIds[3]], GameText.labels[actionIds[4]], GameText.labels[actionIds[5]],
                        GameText.labels[actionIds[6]]};
            } else {
                actions = new String[]{GameText.labels[actionIds[4]], GameText.labels[actionIds[5]], GameText.labels[actionIds[6]]};
            }
        }
        actionList.setItems(actions);
        actionList.setSize(0, actionList.totalHeight() + 12);
        requestPage(screen, 0);
        updateScrollBottom(screen);
    }

    public static void updateScrollBottom(GameScreen screen) {
        short top = screen.getWidget(54007).posY;
        // Leaves a 20-pixel margin above the grid's bottom edge.
        screen.contentHeight = top + screen.getWidget(54007).height - 20;
    }

    public final void refreshPage(GameScreen screen) {
        // List type 1 is not paged, and a null screen is ignored.
        if (screen != null && screen.getSlot(0).intValue() != 1) {
            setPageCounter(screen.getSlot(4).intValue(), screen.getSlot(5).intValue());
            return;
        }
    }

    public final void fillList(GameScreen screen) {
        GridView grid;
        (grid = (GridView) screen.getWidget(54007)).clearCells();
        grid.resetCursor();
        int columns = grid.getColumnCount();
        if (rows != null && rows.size() != 0) {
            int size = rows.size();
            // Each row takes `columns` consecutive cells. Cell row * columns + c holds column c:
            // the name, then the rank or region, then the value from field 3.
            grid.setTotalWidth(size * columns);
            grid.resetCursor();
            updateTooltip(screen);
            for (int row = 0; row < size; row++) {
                Value[] rowValues = (Value[]) rows.elementAt(row);
                int color = GameText.colors[0];
                // A zero in field 4 switches the whole row to the alternate colour.
                if (rowValues[4].intValue() == 0) {
                    color = GameText.colors[10];
                }
                Widget nameCell;
                (nameCell = new LabelItem(((StringValue) rowValues[1]).toString(), 64, 0, 0, 0)).setStyle(67108864, false);
                nameCell.color = color;
                grid.setCell(nameCell, row * columns);
                LabelItem infoCell = new LabelItem("", color, 0);
                if (screen.getSlot(0).intValue() != 1) {
                    // Rank values in a row are 1-based, so they map to ranks[value - 1].
                    infoCell.setText(GameText.ranks[((IntValue) rowValues[2]).value - 1]);
                } else {
                    int region = rowValues[2].intValue();
                    StringBuffer buffer;
                    // Region is packed as two decimal digits. The ones digit, starting at 1, picks
                    // regionNames[digit - 1], and the tens digit picks regionNames[3 + tens]. For
                    // example, 21 shows regionNames[0] + "/" + regionNames[5].
                    UiUtil.appendString(buffer = UiUtil.appendString((StringBuffer) null, GameText.factionNames[region % 10 - 1]), "/");
                    UiUtil.appendString(buffer, GameText.factionNames[3 + region / 10]);
                    infoCell.setText(buffer.toString());
                }
                grid.setCell(infoCell, row * columns + 1);
                grid.setCell(new LabelItem(Integer.toString(rowValues[3].intValue()), color, 0), row * columns + 2);
            }
            return;
        }
        // With no rows, the grid still keeps one row of empty cells.
        grid.setTotalWidth(columns);
    }

    public static void requestPage(GameScreen screen, int direction) {
        if (screen != null) {
            if (screen.getWidget(54007) != null && screen.getSlot(0).intValue() != 1) {
                // Nothing is requested when highlightButtons declines, which uses slots 4 and 5 as page
                // index and page count. List type 1 never pages through here.
                if (!highlightButtons(screen, direction, 4, 5, 0, 0, 1)) {
                    return;
                }
                screen.setCurrentId(54007);
                screen.hideWidget(54010);
                screen.hideWidget(54008);
                // Maps the screen's list type to the request type sent with 1137: type 0 sends 1,
                // 2 sends 4 and 3 sends 3. openListScreen passes matching pairs.
                int listType = 0;
                switch (screen.getSlot(0).asInt()) {
                    case 0:
                        listType = 1;
                        break;
                    case 2:
                        listType = 4;
                        break;
                    case 3:
                        listType = 3;
                        break;
                    default:
                        break;
                }
                Network.getInstance();
                // Slot 4 holds the current page index, sent together with the fixed page size.
                Network.send(1137, new ByteValue((byte) listType), (ByteValue) screen.getSlot(4), new ByteValue(GameText.maxDisplayRows));
                return;
            }
        }
    }

    public final void removeRow(GameScreen screen, int id) {
        if (rows != null && rows.size() != 0) {
            int size = rows.size();
            for (int index = 0; index < size; index++) {
                Value[] rowValues;
                if ((rowValues = (Value[]) rows.elementAt(index))[0].intValue() == id) {
                    rows.removeElementAt(index);
                    // rows and dates are parallel vectors and must be removed at the same index to
                    // stay aligned. The loop stops after the first match because size is now
                    // stale.
                    dates.removeElementAt(index);
                    screen.hideWidget(54008);
                    fillList(screen);
                    updateScrollBottom(screen);
                    break;
                }
            }
            return;
        }
    }

    public final void updateTooltip(GameScreen screen) {
        if (screen != null) {
            // The date tooltip exists only for list type 1 with dates loaded. Every other case
            // just sets hint 54.
            if (screen.getWidget(54007) != null && screen.getSlot(0).intValue() == 1 && dates != null && dates.size() > 0) {
                GridView grid;
                int row;
                // The grid is row-major with getColumnCount cells per row, so the row is cursor /
                // columns. For example, cursor 7 with 3 columns is row 2.
                if ((row = (grid = (GridView) screen.getWidget(54007)).getCursor() / grid.getColumnCount()) < dates.size()) {
                    if (screen.currentId == 54007) {
                        String[] lines = new String[1];
                        StringBuffer buffer = new StringBuffer().append(GameText.messages[300]);
                        int date;
                        String dateText;
                        // A stored date of 0 means no date, so no formatting is done.
                        if ((date = ((IntValue) dates.elementAt(row)).value) == 0) {
                            dateText = null;
                        } else {
                            // yymmdd -> yy-mm-dd
                            StringBuffer dateBuffer = UiUtil.append((StringBuffer) null, "");
                            // Dates are yymmdd, and each part is zero-padded to two digits. For
                            // example, 50607 becomes "05-06-07".
                            if (date / 10000 < 10) {
                                UiUtil.append(dateBuffer, "0");
                            }
                            UiUtil.append(dateBuffer, date / 10000);
                            UiUtil.append(dateBuffer, "-");
                            int monthDay;
                            if ((monthDay = date % 10000) / 100 < 10) {
                                UiUtil.append(dateBuffer, "0");
                            }
                            UiUtil.append(dateBuffer, monthDay / 100);
                            UiUtil.append(dateBuffer, "-");
                            int day;
                            if ((day = monthDay % 100) < 10) {
                                UiUtil.append(dateBuffer, "0");
                            }
                            UiUtil.append(dateBuffer, day);
                            dateText = dateBuffer.toString();
                        }
                        lines[0] = buffer.append(dateText).toString();
                        showList(grid.getCellX(grid.getCursor(), true), grid.getCellY(grid.getCursor(), true), lines);
                        setAction(screen.code / 1000 + 1000);
                        return;
                    }
                }
                // Clears the tooltip when the cursor is past the dated rows or the grid is not
                // focused.
                showList(grid.getCellX(grid.getCursor(), true), grid.getCellY(grid.getCursor(), true), (String[]) null);
                return;
            }
        }
        setAction(54);
    }

    public final void onListAction(GameScreen screen) {
        if (screen != null && rows != null && rows.size() != 0) {
            int focusId = screen.currentId;
            if (focusId == 54007) {
                switch (screen.getSlot(0).intValue()) {
                    case 0:
                        {
                            Value[] row = getSelectedRow((GridView) screen.getWidget(54007));
                            ScrollList2 actionList = (ScrollList2) screen.getWidget(54008);
                            String[] actions;
                            // The player's own row only gets labels[2].
                            if (row[0].intValue() == GameState.player.getId()) {
                                actions = new String[]{GameText.labels[2]};
                            } else if (row[2].intValue() <= GameState.player.getSubtype()) {
                                actions = new String[]{GameText.labels[2], GameText.labels[23], GameText.labels[12]};
                            } else {
                                actions = defaultActions;
                            }
                            actionList.setItems(actions);
                            actionList.setSize(0, actionList.totalHeight() + 12);
                            StatusPanel.clampPosition(54008, screen);
                            break;
                        }
                    case 1:
                        {
                            StatusPanel.clampPosition(54008, screen);
                            break;
                        }
                    case 2:
                        {
                            Value[] row = getSelectedRow((GridView) screen.getWidget(54007));
                            // Slot 2 hands the selected id to the confirm handler for key 54 + 3,
                            // which has no cancel key.
                            screen.setSlot(2, (IntValue) row[0]);
                            String name = ((StringValue) row[1]).toString();
                            StringBuffer buffer;
                            UiUtil.append(buffer = UiUtil.append((StringBuffer) null, GameText.messages[282]), name);
                            UiUtil.append(buffer, GameText.messages[216]);
                            ScreenStack stack = ScreenStack.getInstance();
                            String text = buffer.toString();
                            ScreenStack.getInstance();
                            stack.showMenu(text, "", ScreenStack.toKey(54) + 3, 0, false, screen, null);
                            break;
                        }
                    case 3:
                        return;
                    default:
                        return;
                }
            } else {
                if (focusId == 54008) {
                    Value[] row = getSelectedRow((GridView) screen.getWidget(54007));
                    String action;
                    if ((action = ((ScrollList2) screen.getWidget(54008)).getSelectedItem()).equals(GameText.actionLabels[52])) {
                        StatusPanel.clampPositionAt(54010, 20, 0, screen);
                        return;
                    }
                    if (action.equals(GameText.labels[53])) {
                        // Slot 2 holds the target id until the labels[53] confirmation is
                        // answered.
                        screen.setSlot(2, (IntValue) row[0]);
                        StringBuffer buffer;
                        UiUtil.appendString(buffer = UiUtil.appendString((StringBuffer) null, GameText.messages[207]), GameText.actionLabels[53]);
                        UiUtil.append(buffer, ((StringValue) row[1]).toString());
                        UiUtil.appendString(buffer, "?");
                        ScreenStack stack = ScreenStack.getInstance();
                        String text = buffer.toString();
                        ScreenStack.getInstance();
                        int okKey = ScreenStack.toKey(54) + 1;
                        ScreenStack.getInstance();
                        stack.showMenu(text, "", okKey, ScreenStack.toKey(54) + 101, false, screen, null);
                    } else if (action.equals(GameText.labels[54])) {
                        Network.getInstance();
                        // Request 1107 subtype 28, carrying the selected member's id.
                        Network.send(1107, new ShortValue((short) 28), (IntValue) row[0]);
                    } else if (action.equals(GameText.labels[55])) {
                        Network.getInstance();
                        // Request 1107 subtype 26, carrying the selected member's id.
                        Network.send(1107, new ShortValue((short) 26), (IntValue) row[0]);
                    } else if (action.equals(GameText.labels[2])) {
                        // In list type 1 this sends 1303. Otherwise it requests the member's guild
                        // data with 1137 type 2 and opens guild mode 4 for the id in slot 1.
                        if (screen.getSlot(0).getValue() == 1) {
                            Network.getInstance();
                            Network.send(1303, new ByteValue((byte) 1), (IntValue) row[0], new StringValue(""));
                        } else {
                            Network.getInstance();
                            Network.send(1137, new ByteValue((byte) 2), (IntValue) row[0]);
                            openGuildScreen((byte) 4, screen.getSlot(1).intValue());
                        }
                    } else if (action.equals(GameText.labels[23])) {
                        GameController.getInstance();
                        GameController.sendText(row[0].intValue(), "");
                    } else if (action.equals(GameText.labels[12])) {
                        GameScreen profileScreen = ScreenStack.getInstance().pushScreen(21, (byte) 3, new GameScreen(0, 0, 0, -1));
                        PetMenuScreen.getInstance().setFriendFromText(((StringValue) row[1]).toString(), profileScreen);
                    }
                    // Every action closes the popup and returns focus to the grid.
                    screen.hideWidget(54008);
                    screen.setCurrentId(54007);
                    return;
                }
                if (focusId == 54010) {
                    Value[] row = getSelectedRow((GridView) screen.getWidget(54007));
                    String rankName = ((ScrollList2) screen.getWidget(54010)).getSelectedItem();
                    int rank = 0;
                    // Maps the chosen name back to a rank number, where ranks[k] stands for rank k
                    // + 1, the same offset fillList uses. This must stay in step with rankIds, so
                    // rank 4 (ranks[3]) is never produced. An unmatched name leaves rank at 0.
                    if (rankName.equals(GameText.ranks[2])) {
                        rank = 3;
                    } else if (rankName.equals(GameText.ranks[4])) {
                        rank = 5;
                    } else if (rankName.equals(GameText.ranks[5])) {
                        rank = 6;
                    } else if (rankName.equals(GameText.ranks[6])) {
                        rank = 7;
                    } else if (rankName.equals(GameText.ranks[7])) {
                        rank = 8;
                    } else if (rankName.equals(GameText.ranks[8])) {
                        rank = 9;
                    }
                    // Slots 2 and 3 carry the target id and the new rank to the confirm handler
                    // for key 54 + 2.
                    screen.setSlot(2, (IntValue) row[0]);
                    screen.setSlot(3, new ByteValue((byte) rank));
                    String name = ((StringValue) row[1]).toString();
                    StringBuffer buffer;
                    UiUtil.appendString(buffer = UiUtil.appendString((StringBuffer) null, GameText.messages[207]), GameText.actionLabels[52]);
                    UiUtil.append(buffer, "*3");
                    UiUtil.append(buffer, name);
                    UiUtil.append(buffer, GameText.messages[215]);
                    UiUtil.append(buffer, rankName);
                    UiUtil.append(buffer, GameText.messages[216]);
                    ScreenStack stack = ScreenStack.getInstance();
                    String text = buffer.toString();
                    ScreenStack.getInstance();
                    int okKey = ScreenStack.toKey(54) + 2;
                    ScreenStack.getInstance();
                    stack.showMenu(text, "", okKey, ScreenStack.toKey(54) + 102, false, screen, null);
                    screen.hideWidget(54008);
                    screen.hideWidget(54010);
                    screen.setCurrentId(54007);
                }
            }
            return;
        }
    }

    /**
     * Results toKey(54) + 1 (开除), + 2 (任命, the rank in slot 3) and + 3 (帮主禅让) for the member
     * in slot 2: (inferred) 1107 sub 21, 22 and 23 [id (, rank)], subs nothing else sends, in the
     * [sub, id] form of 接收/拒收 on the same screen.
     */
    public final void answerMember(GameScreen screen, int result) {
        if (result == 2) {
            Network.send(1107, new ShortValue((short) 22), (IntValue) screen.getSlot(2), (ByteValue) screen.getSlot(3));
        } else {
            Network.send(1107, new ShortValue((short) (result == 1 ? 21 : 23)), (IntValue) screen.getSlot(2));
        }
    }

    /**
     * Assumes rows is non-empty and the cursor is inside it. onListAction checks rows before
     * calling this.
     */
    public final Value[] getSelectedRow(GridView grid) {
        int cursor = grid.getCursor();
        int columns = grid.getColumnCount();
        return (Value[]) rows.elementAt(cursor / columns);
    }

    public final String getSelectedName(GridView grid) {
        Value[] row;
        return ((StringValue) (row = getSelectedRow(grid))[1]).getText();
    }

    private void openListScreen(int id, byte requestType, byte listType) {
        GameScreen screen;
        (screen = ScreenStack.getInstance().pushScreen(54, (byte) 3, new GameScreen(0, 0, 0, -1))).setSlot(0, new ByteValue(listType));
        screen.setSlot(1, new IntValue(id));
        setupListScreen(screen);
        Network.getInstance();
        Network.send(1137, new ByteValue(requestType), (ByteValue) screen.getSlot(4), new ByteValue(GameText.maxDisplayRows));
    }

    private void openGuildScreen(byte guildMode, int id) {
        GameScreen screen;
        (screen = ScreenStack.getInstance().pushScreen(53, (byte) 3, new GameScreen(0, 0, 0, -1))).setSlot(0, new ByteValue(guildMode));
        screen.setSlot(1, new IntValue(id));
        byte screenMode = ((ByteValue) screen.getSlot(0)).value;
        switch (screenMode) {
            case 0:
                {
                    screen.setWidgetVisible(53004, false);
                    screen.setWidgetVisible(53005, false);
                    break;
                }
            case 1:
                {
                    screen.setTitle(GameText.menuCommands[24], GameText.labels[6], GameText.labels[1]);
                    screen.setWidgetVisible(53004, false);
                    screen.setWidgetVisible(53005, false);
                    // Rank 5 is excluded from the widget 53003 shown to ranks 1 to 4 and 6.
                    if (GameState.player.getSubtype() >= 1 && GameState.player.getSubtype() <= 4 || GameState.player.getSubtype() == 6) {
                        screen.setWidgetVisible(53003, true);
                    }
                    break;
                }
            case 2:
                {
                    screen.setTitle(GameText.menuCommands[25], "", GameText.labels[1]);
                    screen.setWidgetVisible(53004, false);
                    screen.setWidgetVisible(53005, false);
                    break;
                }
            case 3:
                {
                    screen.setTitle(GameText.menuCommands[26], GameText.labels[6], GameText.labels[1]);
                    screen.setWidgetVisible(53005, false);
                    screen.setWidgetVisible(53006, true);
                    ((TextField2) screen.getWidget(53006)).setText("");
                    StringBuffer buffer;
                    UiUtil.append(buffer = UiUtil.append((StringBuffer) null, "*4"), GameText.messages[217]);
                    // Ends the prompt with a full-width colon.
                    UiUtil.append(buffer, "\uff1a");
                    ScrollList view = (ScrollList) screen.getWidget(53005);
                    String text = buffer.toString();
                    view.addItem(text, false);
                    break;
                }
            case 4:
                {
                    screen.setTitle(GameText.menuCommands[27], "", GameText.labels[1]);
                    screen.setWidgetVisible(53005, false);
                    screen.setWidgetVisible(53007, false);
                    screen.setWidgetVisible(53008, false);
                    break;
                }
            default:
                break;
        }
        fillGuildName(screen);
        this.refreshGuildScreen(screen);
        layoutStatus(screen, ((ByteValue) screen.getSlot(0)).value);
    }

    public static void fillGuildName(GameScreen screen) {
        if (screen == null) {
            return;
        }
        // Only guild modes 0 and 1 show the name, and both expect a StringValue in slot 2.
        if (screen.getSlot(0).intValue() == 0 || screen.getSlot(0).intValue() == 1) {
            ScrollList view;
            (view = (ScrollList) screen.getWidget(53005)).clear();
            // The six spaces indent the name inside the text view.
            String text = new StringBuffer().append("      ").append(((StringValue) screen.getSlot(2)).toString()).toString();
            view.addItem(text, false);
            view.setSize(0, view.getTotalHeight());
        }
    }

// Menu screen: fills the list, detail, status and dialog views and lays out the grid rows.
   public Vector others;
   public static boolean shown;
   public Vector requests;
   public Value[] currentEntry;
   public Vector secondTabRows;
   public Vector firstTabRows;
   public Vector thirdTabRows;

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
         list.setSize(0, list.getTotalHeight());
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
         attrList.setSize(0, attrList.getTotalHeight());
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
         infoList.setSize(0, infoList.getTotalHeight());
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
         int eventId = screen.currentId;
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
                  Network.getInstance();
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

            if(screen.currentId == 53006 && key == GameText.keyCodes[6]) {
               TextInputForm.show("请输入金钱", 9, 2, ((TextField2)screen.getWidget(53006)).takeText().toString(), screen);
               return;
            }

            // Zero, negative or empty amounts stop here with a message, and no request is sent.
            int amount = ((TextField2)screen.getWidget(53006)).getIntValue();
            if(amount <= 0) {
               ScreenStack.getInstance().showDialog(GameText.messages[217] + "！", "", 176, 0, (Display.screenWidth >> 1) - 40, 1000L);
               return;
            }

            Network.getInstance();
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
            IntValue first = (IntValue)GameState.player.attributes.elementAt(15);
            IntValue second = (IntValue)GameState.player.attributes.elementAt(16);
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
      work.main.GameScreen.getInstance().showConfirm(message.readString(2), buffer.toString(), (byte)25, (byte)26);
   }

   public static void showWarningDialog(Network message) {
      GameState.lastSelected = (StringValue)message.values.elementAt(1);
      StringBuffer buffer;
      buffer = UiUtil.appendString(null, GameText.messages[304]);
      UiUtil.appendString(buffer, GameText.messages[303]);
      work.main.GameScreen.getInstance().showConfirm(message.readString(1), buffer.toString(), (byte)27, (byte)28);
   }

   /**
    * Mode 0 opens the result screen directly. Mode 1 opens a two-option list whose chosen text
    * handleInput later compares against the same two labels.
    */
   public final void handleItemUse(GameScreen screen) {
      if(screen != null && screen.getWidget(92004) != null) {
         if(screen.currentId == 92004) {
            switch(screen.getSlot(0).getInt()) {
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
      switch(screen.getSlot(0).getInt()) {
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
         Network.getInstance();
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
      kept = inverted & work.main.GameScreen.statusFlags;
      return kept | flags;
   }

   /**
    * The checks run in priority order. Flags 0 give panel 10. Bit 1 wins over bit 128, even when
    * both are set.
    */
   public final void refreshPanel(GameScreen screen) {
      int panel;
      if(work.main.GameScreen.statusFlags == 0) {
         panel = 10;
      } else if((work.main.GameScreen.statusFlags & 1) != 0) {
         panel = 11;
      } else if((work.main.GameScreen.statusFlags & 128) != 0) {
         panel = 12;
      } else {
         panel = 13;
         screen.getWidget(55005).leftAction = -1;
      }

      // Header and list are rebuilt after the panel switch, so they fill the newly shown widgets.
      CacheManager.getInstance().loadTexts(screen, 55, panel);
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
            if(screen.currentId == 55005) {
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

// Menu screen: event dispatch, layout and list building.
    public Vector aeItems;
    public Vector acItems;

    public final void dispatchEvent(GameScreen gameScreen)
    {
        int n = gameScreen.leftAction;
        String[] array = null;
        if (n == 55010) {
            // Only indices 0 and 1 send a request, with the last byte equal to 0 or 1. Any other
            // index still closes both menus.
            switch (((ScrollList2) gameScreen.getWidget(55010)).getSelectedIndex()) {
            case 1: {
                Network.getInstance();
                Network.send(1056, new ByteValue((byte)1), (IntValue)gameScreen.getSlot(1), new ByteValue((byte)1));
                break;
            }
            case 0: {
                Network.getInstance();
                Network.send(1056, new ByteValue((byte)1), (IntValue)gameScreen.getSlot(1), new ByteValue((byte)0));
                break;
            }
            }
            gameScreen.setCurrentId(gameScreen.getSlot(0).intValue());
            gameScreen.hideWidget(55007);
            gameScreen.hideWidget(55010);
            return;
        }
        if (n == 55007) {
            final String selectedItem = ((ScrollList2)gameScreen.getWidget(55007)).getSelectedItem();
            if (selectedItem.equals(GameText.actionLabels[2])) {
                Network.getInstance();
                Network.send(1303, new ByteValue((byte)1), (IntValue)gameScreen.getSlot(1));
            }
            else if (selectedItem.equals(GameText.actionLabels[12])) {
                final GameScreen pushScreen = ScreenStack.getInstance().pushScreen(21, (byte)3, new GameScreen(0, 0, 0, -1));
                PetMenuScreen.getInstance().setFriendFromText(((StringValue)gameScreen.getSlot(2)).toString(), pushScreen);
            }
            else if (selectedItem.equals(GameText.actionLabels[53])) {
                final StringBuffer appendString = UiUtil.appendString((StringBuffer)null, GameText.messages[264]);
                UiUtil.appendString(appendString, ((StringValue)gameScreen.getSlot(2)).stringValue());
                UiUtil.appendString(appendString, GameText.messages[265]);
                UiUtil.appendString(appendString, GameText.messages[266]);
                UiUtil.appendLong(appendString, 50000L);
                UiUtil.appendString(appendString, GameText.messages[267]);
                UiUtil.appendLong(appendString, 300L);
                UiUtil.appendString(appendString, GameText.messages[268]);
                final ScreenStack instance = ScreenStack.getInstance();
                final String string = appendString.toString();
                ScreenStack.getInstance();
                // The two cost prompts use different key pairs off the same base (1/101 here,
                // 2/102 below), so each prompt has its own keys.
                final int n2 = ScreenStack.toKey(55) + 1;
                ScreenStack.getInstance();
                instance.showMenu(string, "", n2, ScreenStack.toKey(55) + 101, false, gameScreen, null);
            }
            else if (selectedItem.equals(GameText.actionLabels[60])) {
                Network.getInstance();
                Network.send(1132, new ShortValue((short)10), (IntValue)gameScreen.getSlot(1));
                final GameScreen pushScreen2 = ScreenStack.getInstance().pushScreen(60, (byte)3, new GameScreen(0, 0, 0, -1));
                // Slot 0 set to 1 switches screen 60 to the options mode. In that mode only
                // layoutOptions fills content, and adjustFrameHeight measures to widget 60010.
                pushScreen2.setSlot(0, new ByteValue((byte)1));
                layoutAll(pushScreen2);
            }
            else if (selectedItem.equals(GameText.actionLabels[61])) {
                final StringBuffer appendString2 = UiUtil.appendString((StringBuffer)null, GameText.messages[270]);
                UiUtil.appendString(appendString2, GameText.messages[266]);
                UiUtil.appendLong(appendString2, 50000L);
                UiUtil.appendString(appendString2, GameText.messages[267]);
                UiUtil.appendLong(appendString2, 100L);
                UiUtil.appendString(appendString2, GameText.messages[269]);
                final ScreenStack instance2 = ScreenStack.getInstance();
                final String string2 = appendString2.toString();
                ScreenStack.getInstance();
                final int n3 = ScreenStack.toKey(55) + 2;
                ScreenStack.getInstance();
                instance2.showMenu(string2, "", n3, ScreenStack.toKey(55) + 102, false, gameScreen, null);
            }
            else if (selectedItem.equals(GameText.actionLabels[23])) {
                GameController.getInstance();
                GameController.sendText(0, ((StringValue)gameScreen.getSlot(2)).toString());
            }
            else if (selectedItem.equals(GameText.actionLabels[22])) {
                owner.tryJoin((IntValue)gameScreen.getSlot(1));
            }
            else if (selectedItem.equals(GameText.actionLabels[20])) {
                // The sub-menu 55010 opens on top of this menu, so 55007 stays visible and slot 0
                // is left as it is. The 55010 handler hides both menus and uses slot 0 to restore
                // focus.
                StatusPanel.clampPositionAt(55010, 20, 0, gameScreen);
                return;
            }
            gameScreen.setCurrentId(gameScreen.getSlot(0).intValue());
            gameScreen.hideWidget(55007);
            gameScreen.setSlot(0, new IntValue(0));
            return;
        }
        if (n == 55004) {
            if (currentEntry == null) {
                return;
            }
            postMenuEvent(gameScreen, new String[] { GameText.actionLabels[2], GameText.actionLabels[12], GameText.actionLabels[61], GameText.actionLabels[23], GameText.actionLabels[22], GameText.actionLabels[20] }, currentEntry);
        }
        else if (n == 55006) {
            final GridView gridView = (GridView)gameScreen.getWidget(55006);
            Vector vector = null;
            // Each tab has its own list and action set, and only tab 1 offers actions 53 and 60.
            // Any other index leaves the vector null and returns below.
            switch (((ScrollList2)gameScreen.getWidget(55005)).getSelectedIndex()) {
            case 0: {
                vector = firstTabRows;
                array = new String[] { GameText.actionLabels[2], GameText.actionLabels[12], GameText.actionLabels[23], GameText.actionLabels[22], GameText.actionLabels[20] };
                break;
            }
            case 1: {
                vector = secondTabRows;
                array = new String[] { GameText.actionLabels[2], GameText.actionLabels[12], GameText.actionLabels[53], GameText.actionLabels[60], GameText.actionLabels[23], GameText.actionLabels[22], GameText.actionLabels[20] };
                break;
            }
            case 2: {
                vector = thirdTabRows;
                array = new String[] { GameText.actionLabels[2], GameText.actionLabels[12], GameText.actionLabels[23], GameText.actionLabels[22], GameText.actionLabels[20] };
                break;
            }
            }
            if (vector == null || vector.size() == 0) {
                return;
            }
            // The grid stores one entry per row, so the row is the cursor divided by the column
            // count: cursor 7 with 3 columns picks entry 2.
            postMenuEvent(gameScreen, array, (Value[])vector.elementAt(gridView.getCursor() / gridView.getColumnCount()));
        }
    }
    
    /**
     * Results toKey(55) + 1 (开除 an apprentice) and + 2 (叛师, leave the master) for the entry in
     * slot 1: (inferred) 1132 sub 7 and sub 8 [id], subs nothing else sends, in the [sub, id] form
     * of the screen's 徒孙 (1132 sub 10).
     */
    public final void leaveTeaching(GameScreen screen, int result) {
        Network.send(1132, new ShortValue((short) (result == 1 ? 7 : 8)), (IntValue) screen.getSlot(1));
    }

    private void postMenuEvent(final GameScreen gameScreen, final String[] array, final Value[] array2)
    {
        // Slot 0 keeps the id of the list that opened this menu, so focus can go back to it when
        // the menu closes. Slot 1 holds the entry's id value (element 1) and slot 2 its name
        // (element 4). The 55010 and 55007 handlers read these three slots.
        gameScreen.setSlot(0, new IntValue(gameScreen.leftAction));
        gameScreen.setSlot(1, (IntValue)array2[1]);
        gameScreen.setSlot(2, (StringValue)array2[4]);
        final ScrollList2 scrollList2;
        (scrollList2 = (ScrollList2)gameScreen.getWidget(55007)).resetScroll();
        // The list is first sized at 18 per item so it can take the new items. Once they are set,
        // it is resized to its measured height plus 12.
        scrollList2.setSize(0, array.length * 18);
        scrollList2.setItems(array);
        scrollList2.setSize(0, scrollList2.totalHeight() + 12);
        StatusPanel.clampPosition(55007, gameScreen);
    }

    public final void layoutAll(final GameScreen gameScreen)
    {
        // Slot 0 selects the mode. In mode 1 widgets 60006 and 60011 are moved up to 60009's row
        // before the content is laid out. Each layout method below returns at once when the mode
        // is not its own, so all four can be called in any mode.
        switch (gameScreen.getSlot(0).intValue()) {
        case 1: {
            gameScreen.getWidget(60006).posY = gameScreen.getWidget(60009).posY;
            gameScreen.getWidget(60011).posY = gameScreen.getWidget(60009).posY;
            CacheManager.getInstance().loadTexts(gameScreen, 60, 10);
            break;
        }
        default: {
            break;
        }
        }
        layoutHeader(gameScreen, 0, 0);
        layoutItems(gameScreen);
        layoutOptions(gameScreen);
        adjustFrameHeight(gameScreen);
    }
    
    public final void layoutHeader(final GameScreen gameScreen, final int n, final int n2) {
        if (gameScreen == null || gameScreen.getSlot(0).intValue() != 0) {
            return;
        }
        final ScrollList scrollList;
        (scrollList = (ScrollList)gameScreen.getWidget(60003)).clear();
        final StringBuffer appendString = UiUtil.appendString((StringBuffer)null, GameText.messages[632]);
        // Both counts at zero give a single fixed message. Otherwise n is printed as a ratio and
        // n2 as an integer, and a value that is zero or negative leaves out its part.
        if (n == 0 && n2 == 0) {
            UiUtil.appendString(appendString, GameText.messages[278]);
        }
        else {
            if (n > 0) {
                UiUtil.appendString(appendString, GameText.messages[279]);
                UiUtil.appendString(appendString, formatRatio(n));
                UiUtil.appendString(appendString, GameText.messages[280]);
            }
            if (n2 > 0) {
                UiUtil.appendString(appendString, "_*0");
                UiUtil.appendInt(appendString, n2);
                UiUtil.appendString(appendString, GameText.messages[121]);
            }
        }
        scrollList.addWords(appendString.toString());
        scrollList.setSize(0, scrollList.getTotalHeight());
        Widget widget = gameScreen.getWidget(60005);
        // This is how far the header list's bottom edge passes the top of 60005. Nothing moves,
        // and contentHeight stays as it was, when the value is zero or negative.
        final int n3 = scrollList.posY + scrollList.height - widget.posY;
        if (n3 > 0) {
            // push the widgets below the header down; the content ends at the last one moved
            for (int i = 60004; i < 60009; ++i) {
                final Widget widget2 = gameScreen.getWidget(i);
                widget = widget2;
                widget2.posY += n3;
            }
            gameScreen.contentHeight = widget.posY + widget.height;
        }
    }
    
    public final void layoutItems(final GameScreen gameScreen) {
        if (gameScreen == null || gameScreen.getSlot(0).intValue() != 0) {
            return;
        }
        final GridView gridView;
        (gridView = (GridView)gameScreen.getWidget(60008)).clearCells();
        final int columnCount = gridView.getColumnCount();
        if (aeItems == null || aeItems.size() <= 0) {
            // An empty list still keeps one row's worth of width.
            gridView.setTotalWidth(columnCount);
            return;
        }
        final int size = aeItems.size();
        gridView.setTotalWidth(size * columnCount);
        for (int i = 0; i < size; ++i) {
            final Value[] array = (Value[])aeItems.elementAt(i);
            // Only columns 0 to 2 of each row are filled: an abbreviated name, a ratio and an
            // amount. A row's cells start at row index times column count.
            for (int j = 0; j < 3; ++j) {
                final LabelItem labelItem = new LabelItem("", GameText.colorPalette[0], 0);
                gridView.setCell(labelItem, i * columnCount + j);
                if (j == 0) {
                    labelItem.setText(UiUtil.abbreviate(array[0].toString().toString(), 3));
                }
                else if (j == 1) {
                    labelItem.setText(formatRatio(array[1].intValue()));
                }
                else if (array[2].intValue() > 9999) {
                    // large amounts are shown in units of ten thousand with one decimal
                    final int b = array[2].intValue();
                    // 123456 becomes "12", ".", then "3", then the unit suffix. The decimal is cut
                    // off, not rounded, so 19999 shows as "1.9".
                    final StringBuffer appendString = UiUtil.appendString(UiUtil.appendLong((StringBuffer)null, (long)(b / 10000)), ".");
                    UiUtil.appendInt(appendString, b % 10000 / 1000);
                    UiUtil.appendString(appendString, "\u4e07");
                    labelItem.setText(appendString.toString());
                }
                else {
                    labelItem.setText(UiUtil.appendLong((StringBuffer)null, (long)array[2].intValue()).toString());
                }
            }
        }
    }
    
    public final void layoutOptions(final GameScreen gameScreen) {
        if (gameScreen == null || gameScreen.getSlot(0).intValue() != 1) {
            return;
        }
        final GridView gridView;
        (gridView = (GridView)gameScreen.getWidget(60010)).clearCells();
        final int columnCount = gridView.getColumnCount();
        if (acItems == null || acItems.size() == 0) {
            // With no entries nothing on the screen takes focus. Otherwise focus goes to the
            // options grid.
            gameScreen.setCurrentId(-1);
            gridView.setTotalWidth(columnCount);
            return;
        }
        gameScreen.setCurrentId(60010);
        final int size = acItems.size();
        gridView.setTotalWidth(size * columnCount);
        for (int i = 0; i < size; ++i) {
            addRecordRow(gridView, i * columnCount, (Value[])acItems.elementAt(i));
        }
    }
    
    public static void adjustFrameHeight(final GameScreen gameScreen) {
        if (gameScreen == null || gameScreen.getWidget(60001) == null) {
            return;
        }
        int n = 60008;
        if (gameScreen.getSlot(0).intValue() == 1) {
            n = 60010;
        }
        final Widget widget;
        gameScreen.contentHeight = (widget = gameScreen.getWidget(n)).posY + widget.height;
    }
    
    /**
     * The argument is in hundredths and always prints two decimals before the suffix text: 1234
     * gives "12.34", 5 gives "0.05" and 250 gives "2.50". The zero padding only covers a remainder
     * of 0 to 9, so it assumes a non-negative input.
     */
    private static String formatRatio(final int n) {
        final StringBuffer appendString;
        UiUtil.appendString(appendString = UiUtil.appendLong((StringBuffer)null, (long)(n / 100)), ".");
        if (n % 100 < 10) {
            UiUtil.appendString(appendString, "0");
        }
        UiUtil.appendInt(appendString, n % 100);
        UiUtil.appendString(appendString, GameText.messages[281]);
        return appendString.toString();
    }

    public final void handleSelection(final GameScreen gameScreen)
    {
        final int leftAction = gameScreen.leftAction;
        if (leftAction == 60005) {
            // When both slot values are zero, a short dialog is shown for 1000 ms and the screen
            // stays open. Only then is the request skipped.
            if (gameScreen.getSlot(1).intValue() == 0 && gameScreen.getSlot(2).intValue() == 0) {
                ScreenStack.getInstance().showDialog("", GameText.messages[295], 112, 0, (Screen.height >> 1) - 40, 1000L);
                return;
            }
            Network.getInstance();
            Network.send(1132, new ShortValue((short)16), new IntValue(0));
            ScreenStack.getInstance().dismissScreen(60);
        }
        else if (leftAction == 60010) {
            if (acItems == null || acItems.size() == 0) {
                return;
            }
            StatusPanel.clampPosition(60012, gameScreen);
        }
        else if (leftAction == 60012) {
            final GridView gridView = (GridView)gameScreen.getWidget(60010);
            // This handler and the one for 60017 index acItems without an empty check. They are
            // reached only from the menu that the 60010 handler opens, and that handler returns
            // when the list is empty.
            final Value[] array = (Value[])acItems.elementAt(gridView.getCursor() / gridView.getColumnCount());
            final String selectedItem = ((ScrollList2)gameScreen.getWidget(60012)).getSelectedItem();
            if (selectedItem.equals(GameText.actionLabels[2])) {
                Network.getInstance();
                Network.send(1303, new ByteValue((byte)1), (IntValue)array[1]);
            }
            else if (selectedItem.equals(GameText.actionLabels[12])) {
                final GameScreen pushScreen = ScreenStack.getInstance().pushScreen(21, (byte)3, new GameScreen(0, 0, 0, -1));
                PetMenuScreen.getInstance().setFriendFromText(((StringValue)array[4]).toString(), pushScreen);
            }
            else if (selectedItem.equals(GameText.actionLabels[23])) {
                GameController.getInstance();
                GameController.sendText(array[1].intValue(), ((StringValue)array[4]).toString());
            }
            else if (selectedItem.equals(GameText.actionLabels[20])) {
                StatusPanel.clampPositionAt(60017, 20, 0, gameScreen);
                return;
            }
            else if (selectedItem.equals(GameText.actionLabels[22])) {
                owner.tryJoin((IntValue)array[1]);
            }
            gameScreen.hideWidget(60012);
            gameScreen.setCurrentId(60010);
        }
        else if (leftAction == 60017) {
            final GridView gridView2 = (GridView)gameScreen.getWidget(60010);
            final Value[] array2 = (Value[])acItems.elementAt(gridView2.getCursor() / gridView2.getColumnCount());
            // Same pattern as the 55010 menu: only indices 0 and 1 send the flag, and both menus
            // are then hidden.
            switch (((ScrollList2)gameScreen.getWidget(60017)).getSelectedIndex()) {
            case 1: {
                Network.getInstance();
                Network.send(1056, new ByteValue((byte)1), (IntValue)array2[1], new ByteValue((byte)1));
                break;
            }
            case 0: {
                Network.getInstance();
                Network.send(1056, new ByteValue((byte)1), (IntValue)array2[1], new ByteValue((byte)0));
                break;
            }
            }
            gameScreen.setCurrentId(60010);
            gameScreen.hideWidget(60017);
            gameScreen.hideWidget(60012);
        }
    }

    public final void layoutPanel(final GameScreen gameScreen)
    {
        if (gameScreen == null) {
            return;
        }
        ((GridView)gameScreen.getWidget(64005)).setTotalWidth(StatusPanel.getSlotSpan(1));
        final int firstGroup = gameScreen.getSlot(0).intValue();
        final int secondGroup = gameScreen.getSlot(1).intValue();
        // When both group slots are zero, the grid is not rebuilt and only the picking and layout
        // below run.
        if (firstGroup != 0 || secondGroup != 0) {
            ((GridView)gameScreen.getWidget(64005)).clearCells();
            final int size;
            if ((size = GameState.places.size()) > 0) {
                // records of the first group go to the front, those of the second to the back
                for (int i = 0; i < size; ++i) {
                    final PhoneRecord record;
                    if ((record = (PhoneRecord)GameState.places.elementAt(i)) != null) {
                        if (record.mapY == firstGroup) {
                            buttonRows.insertElementAt(record, 0);
                        }
                        else if (record.mapY == secondGroup) {
                            buttonRows.addElement(record);
                        }
                    }
                }
                final int rowCount = buttonRows.size();
                for (int i = 0; i < rowCount; ++i) {
                    final PhoneRecord record = (PhoneRecord)buttonRows.elementAt(i);
                    final LabelItem labelItem;
                    (labelItem = new LabelItem("", 0, 0)).setItem(record);
                    ((GridView)gameScreen.getWidget(64005)).setCell(labelItem, i);
                }
            }
        }
        dialogBox.layoutRows(gameScreen, buttonRows, 64005, 64004, false, true);
        // 54 pixels are added for the frame around the header and the grid. The space at the
        // bottom matches the 56 taken away from contentHeight below.
        gameScreen.setSize(0, gameScreen.getWidget(64005).height + gameScreen.getWidget(64003).height + 54);
        // A panel shorter than the screen is centred: a screen of 320 and a panel of 200 give a
        // top of 60. A taller panel starts at the top.
        if (gameScreen.height < Screen.height) {
            gameScreen.posY = (short)(Screen.height - gameScreen.height >> 1);
        }
        else {
            gameScreen.posY = 0;
        }
        // Widgets 64003 and 64004 share the row 26 pixels below the panel top, and the grid is
        // placed directly under 64003.
        gameScreen.getWidget(64003).setPosition(0, gameScreen.posY + 26);
        gameScreen.getWidget(64004).setPosition(0, gameScreen.posY + 26);
        gameScreen.getWidget(64005).setPosition(0, gameScreen.getWidget(64003).posY + gameScreen.getWidget(64003).height);
        gameScreen.contentHeight = gameScreen.height - 56;
    }

    public final void showConfirmDialog(final GameScreen gameScreen)
    {
        if (gameScreen == null || gameScreen.getWidget(64005) == null) {
            return;
        }
        final int leftAction = gameScreen.leftAction;
        if (leftAction == 64005) {
            // The action menu opens only when a record is picked.
            if (dialogBox.layoutRows(gameScreen, buttonRows, 64005, 64004, true, true) != null) {
                final String[] array = { GameText.actionLabels[2], GameText.actionLabels[112] };
                GameController.getInstance();
                GameController.showListDialog(-1, -1, 1, 40, 0, array, 67108864, gameScreen);
            }
        }
    }

    public final void handleDialogResult(final GameScreen gameScreen)
    {
        GameController.getInstance();
        final String text = GameController.popText(10);
        final PhoneRecord pickRecord = dialogBox.layoutRows(gameScreen, buttonRows, 64005, 64004, true, true);
        if (text.equals(GameText.actionLabels[2])) {
            Network.getInstance();
            Network.send(1032, new ByteValue((byte)1), new IntValue(pickRecord.mapX));
        }
        else if (text.equals(GameText.actionLabels[112])) {
            Network.getInstance();
            Network.send(1403, new ByteValue((byte)17), new IntValue(pickRecord.mapX));
            ScreenStack.getInstance().dismissScreen(64);
        }
    }

    public final void openSummary(final byte b)
    {
        final GameScreen pushScreen;
        (pushScreen = ScreenStack.getInstance().pushScreen(65, (byte)3, new GameScreen(0, 0, 0, -1))).setSlot(0, new ByteValue(b));
        if (pushScreen != null && pushScreen.getWidget(65003) != null) {
            int n = 0;
            // Mode 0 preloads set 10 or 11, depending on which 65003 entry started it. Mode 1
            // preloads set 12. In any other case nothing is preloaded.
            switch (pushScreen.getSlot(0).intValue()) {
            case 0: {
                if (pushScreen.leftAction == 65003) {
                    switch (((ScrollList2)pushScreen.getWidget(65003)).getSelectedIndex()) {
                    case 0: {
                        n = 10;
                        break;
                    }
                    case 1: {
                        n = 11;
                        break;
                    }
                    }
                    break;
                }
                break;
            }
            case 1: {
                n = 12;
                break;
            }
            }
            if (n > 0) {
                CacheManager.getInstance().loadTexts(pushScreen, 65, n);
            }
        }
        // selectionItems is read by position: 2 is the name, 3 the item code, 4 the rank, 5 and 6 the two
        // stats, and 7 the badge value (used only in mode 0). When the list is empty this block is
        // skipped, but updateInfoText and layoutPanels still run.
        if (pushScreen != null && this.selectionItems.size() != 0) {
            final LabelItem labelItem = (LabelItem)pushScreen.getWidget(65004);
            int iconMode = 0;
            if (pushScreen.getSlot(0).intValue() == 0) {
                showStatus(pushScreen, ((Value)this.selectionItems.elementAt(7)).intValue());
                iconMode = 1;
            }
            labelItem.setItemCode(((Value)this.selectionItems.elementAt(3)).intValue(), 0, iconMode);
            labelItem.posX += 10;
            final String separator = "\uff1a*0";
            final ScrollList scrollList;
            (scrollList = (ScrollList)pushScreen.getWidget(65005)).clear();
            final StringBuffer nameLine = UiUtil.appendString((StringBuffer)null, GameText.messages[6]);
            UiUtil.appendString(nameLine, "*0");
            UiUtil.appendString(nameLine, ((StringValue)this.selectionItems.elementAt(2)).toString());
            scrollList.addItem(nameLine.toString(), false);
            final StringBuffer firstLine = UiUtil.appendString((StringBuffer)null, "*9");
            UiUtil.appendString(firstLine, GameText.moduleLabels[172]);
            UiUtil.appendString(firstLine, separator);
            UiUtil.appendLong(firstLine, ((Value)this.selectionItems.elementAt(5)).intValue());
            scrollList.addItem(firstLine.toString(), false);
            final StringBuffer secondLine = UiUtil.appendString((StringBuffer)null, "*9");
            UiUtil.appendString(secondLine, GameText.moduleLabels[173]);
            UiUtil.appendString(secondLine, separator);
            UiUtil.appendLong(secondLine, ((Value)this.selectionItems.elementAt(6)).intValue());
            scrollList.addItem(secondLine.toString(), false);
            final int rank = ((Value)this.selectionItems.elementAt(4)).intValue();
            String string = Integer.toString(rank);
            // ranks outside 1..1000 are shown with a placeholder text
            if (rank < 1 || rank > 1000) {
                string = GameText.messages[380];
            }
            final StringBuffer rankLine = UiUtil.appendString((StringBuffer)null, "*9");
            UiUtil.appendString(rankLine, GameText.moduleLabels[174]);
            UiUtil.appendString(rankLine, separator);
            UiUtil.appendString(rankLine, string);
            scrollList.addItem(rankLine.toString(), false);
            scrollList.setSize(0, scrollList.getTotalHeight());
            // The rows below the text are stacked 2 pixels apart. 65008 shares the row of 65007.
            pushScreen.getWidget(65006).setPosition(0, scrollList.posY + scrollList.height + 2);
            pushScreen.getWidget(65007).setPosition(0, pushScreen.getWidget(65006).posY + pushScreen.getWidget(65006).height + 2);
            pushScreen.getWidget(65008).setPosition(0, pushScreen.getWidget(65007).posY);
            pushScreen.getWidget(65009).setPosition(0, pushScreen.getWidget(65007).posY + pushScreen.getWidget(65007).height + 2);
        }
        updateInfoText(pushScreen);
        layoutPanels(pushScreen);
    }

    public Value[] extraValues;




    public Sprite[] frames;

    private String[] cacheNames;

    public Vector dateFields;
    public Vector selectionItems;
    public Vector entryList;
    public String[] entryNames;
    public Vector memberList;
    public Vector recordList;
    public Vector queuedItems;
    public Vector resultItems;





    public int[] heights;

    public static void showStatus(GameScreen screen, int success) {
        String status;
        String message;
        if (success == -1) {
            // An IdHolder of -1 in slot 1 marks the countdown as stopped, and a current time
            // starts it. updateCountdown reads this slot.
            screen.setSlot(1, new IdHolder(-1L));
            status = new StringBuffer().append(GameText.messages[381]).append(GameText.moduleLabels[176]).toString();
            message = GameText.moduleLabels[176];
        } else {
            screen.setSlot(1, new IdHolder(System.currentTimeMillis()));
            status = new StringBuffer().append(GameText.messages[382]).append(success).append(GameText.messages[383]).toString();
            message = GameText.moduleLabels[177];
        }
        ((LabelItem) screen.getWidget(65008)).setText(status);
        ((LabelItem) screen.getWidget(65008)).color = GameText.colorPalette[0];
        ((LabelItem) screen.getWidget(65009)).setText(message);
        ((LabelItem) screen.getWidget(65009)).color = GameText.colorPalette[9];
    }

    public final void updateInfoText(GameScreen screen) {
        if (screen == null || screen.getWidget(65010) == null
                || selectionItems.size() == 0) {
            return;
        }
        ScrollList infoList = (ScrollList) screen.getWidget(65010);
        infoList.clear();

        switch (((ScrollList2) screen.getWidget(65003)).getSelectedIndex()) {
            case 0: {
                // This value is split by 100 into a whole part and a remainder, with messages 384
                // and 385 around the remainder. 1234 shows as 12 and 34. The remainder is not
                // zero-padded, so 1205 shows as 12 and 5.
                int v8 = ((Value) selectionItems.elementAt(8)).getValue();
                StringBuffer buffer;
                UiUtil.append(buffer = UiUtil.append((StringBuffer) null, (long) (v8 / 100)), GameText.messages[384]);
                UiUtil.append(buffer, v8 % 100);
                UiUtil.append(buffer, GameText.messages[385]);
                infoList.addItem(buffer.toString(), false);
                // Elements 9 to 18 of selectionItems pair in order with module labels 178 to 187.
                for (int i10 = 0; i10 < 10; i10++) {
                    StringBuffer line;
                    UiUtil.append(line = UiUtil.append((StringBuffer) null, "*9"), GameText.moduleLabels[i10 + 178]);
                    UiUtil.append(line, "\uff1a*0");
                    UiUtil.appendLong(line, ((Value) selectionItems.elementAt(i10 + 9)).intValue());
                    infoList.addItem(line.toString(), false);
                }
                break;
            }
            case 1: {
                // Element 19 holds how many Value[] groups follow, starting at element 20. Each
                // group needs at least three values: the split amount, then the values for labels
                // 188 and 189.
                int altCount = ((ByteValue) selectionItems.elementAt(19)).value;
                for (int i10 = 0; i10 < altCount; i10++) {
                    Value[] altSlots = (Value[]) selectionItems.elementAt(i10 + 20);
                    int v11 = altSlots[0].getValue();
                    StringBuffer buffer;
                    UiUtil.append(buffer = UiUtil.append((StringBuffer) null, (long) (v11 / 100)), GameText.messages[384]);
                    UiUtil.append(buffer, v11 % 100);
                    UiUtil.append(buffer, GameText.messages[385]);
                    infoList.addItem(buffer.toString(), false);
                    StringBuffer first;
                    UiUtil.append(first = UiUtil.append((StringBuffer) null, "*9"), GameText.moduleLabels[188]);
                    UiUtil.append(first, "\uff1a*0");
                    UiUtil.appendLong(first, altSlots[1].intValue());
                    infoList.addItem(first.toString(), false);
                    StringBuffer second;
                    UiUtil.append(second = UiUtil.append((StringBuffer) null, "*9"), GameText.moduleLabels[189]);
                    UiUtil.append(second, "\uff1a*0");
                    UiUtil.appendLong(second, altSlots[2].intValue());
                    infoList.addItem(second.toString(), false);
                }
                break;
            }
            default:
                break;
        }
        // The list is shrunk or grown to fit the lines just added.
        infoList.setSize(0, infoList.getTotalHeight());
    }

    public static void layoutPanels(GameScreen screen) {
        if (screen == null || screen.getWidget(65010) == null) {
            return;
        }
        // In mode 0 the info list sits 5 pixels under widget 65009. In mode 1 it sits 10 pixels
        // under 65005. Other modes leave its position as it is.
        switch (screen.getSlot(0).intValue()) {
            case 0:
                screen.getWidget(65010).setPosition(0,
                        screen.getWidget(65009).posY + screen.getWidget(65009).height + 5);
                break;
            case 1:
                screen.getWidget(65010).setPosition(0,
                        screen.getWidget(65005).posY + screen.getWidget(65005).height + 10);
                break;
            default:
                break;
        }
        // The scrollable height ends 10 pixels above the bottom of the info list.
        screen.contentHeight = screen.getWidget(65010).posY + screen.getWidget(65010).height - 10;
    }

    public final void updateCountdown(GameScreen screen) {
        // Ticking only happens in mode 0 of slot 0.
        if (screen == null || screen.getWidget(65008) == null
                || screen.getSlot(0).getValue() != 0) {
            return;
        }
        long timestamp;
        // A timestamp of -1, set by showStatus on failure, stops the count. Otherwise the counter
        // in element 7 rises by one per tick. A tick happens only once more than a second has
        // passed, and the timestamp is reset from the current time each time.
        if ((timestamp = ((IdHolder) screen.getSlot(1)).value) > -1L
                && System.currentTimeMillis() - timestamp > 1000L) {
            screen.setSlot(1, new IdHolder(System.currentTimeMillis()));
            int count = ((Value) selectionItems.elementAt(7)).getValue();
            ((Value) selectionItems.elementAt(7)).setValue(++count);
            StringBuffer buffer;
            UiUtil.append(buffer = UiUtil.append((StringBuffer) null, GameText.messages[382]), count);
            UiUtil.append(buffer, GameText.messages[383]);
            ((LabelItem) screen.getWidget(65008)).setText(buffer.toString());
        }
    }

    public final void handleEvent(GameScreen screen) {
        if (screen == null || screen.getWidget(65003) == null
                || selectionItems.size() == 0) {
            return;
        }
        if (screen.currentId == 65006) {
            int productId = ((Value) selectionItems.elementAt(4)).getValue();
            GameScreen chargePanel = ScreenStack.getInstance().pushScreen(79, (byte) 3, new GameScreen(0, 0, 0, -1));
            int maxCharges = chargePanel.getSlot(1).getValue();
            // Ids outside 1..1000 keep the panel's existing slot 1 value as the page count, and
            // the field shows 1 instead.
            if (productId > 0 && productId <= 1000) {
                int v10 = chargePanel.getSlot(0).getValue();
                // Ceiling division gives the number of pages needed for productId items at v10 per
                // page. For example, 25 items at 10 per page gives 3, and 20 gives 2. The result
                // is written to both slot 1 and slot 2 of the charge panel.
                maxCharges = productId % v10 > 0 ? productId / v10 + 1 : productId / v10;
                chargePanel.getSlot(1).setValue(maxCharges);
                chargePanel.getSlot(2).setValue(maxCharges);
            } else {
                productId = 1;
            }
            ((TextField2) chargePanel.getWidget(79009)).setText(Integer.toString(productId));
            Network.getInstance();
            // The page count is cast to short. Ids up to 1000 keep it well within range.
            Network.send(1530, new ByteValue((byte) 5), new ShortValue((short) maxCharges), (ByteValue) chargePanel.getSlot(0));
            refreshChargeList(chargePanel);
            // The current list is kept here so that picking the player's own entry in the charge
            // list can put it back. The static field is shared by all instances and is null when
            // nothing is saved.
            cachedEntries = selectionItems;
            ScreenStack.getInstance().dismissScreen(65);
        } else if (screen.currentId == 65009) {
            // Element 7 is also the counter shown by updateCountdown. Only the value -1 opens the
            // menu, and any other value sends request 2.
            int vipLevel = ((Value) selectionItems.elementAt(7)).getValue();
            if (vipLevel == -1) {
                ScreenStack.getInstance().showMenu(
                        GameText.messages[576], "",
                        1 + ScreenStack.getInstance().toKey(65),
                        101 + ScreenStack.getInstance().toKey(65),
                        false, screen, null);
            } else {
                Network.getInstance();
                Network.send(1530, new ByteValue((byte) 2));
            }
        }
    }

    public final void refreshChargeList(GameScreen screen) {
        CacheManager.getInstance().loadTexts(screen, 79, 10);
        updatePageLabel(screen);
        adjustCounter(screen, 0);
        GameScreen buyPanel = screen;
        if (buyPanel != null && buyPanel.getWidget(79003) != null) {
            GridView itemList = (GridView) buyPanel.getWidget(79003);
            int itemSlotCount = itemList.getColumnCount();
            itemList.resetCursor();
            if (rowItems.size() == 0) {
                // Text set 11 is used for an empty history and set 12 when entries exist.
                CacheManager.getInstance().loadTexts(buyPanel, 79, 11);
            } else {
                CacheManager.getInstance().loadTexts(buyPanel, 79, 12);
                int logCount = rowItems.size();
                // The total is a cell count, columns times rows. For example, 3 columns and 4
                // entries give 12 cells.
                itemList.setTotalWidth(itemSlotCount * logCount);
                int highlightId = ((TextField2) buyPanel.getWidget(79009)).getIntValue();
                for (int i = 0; i < logCount; i++) {
                    Value[] logData = (Value[]) rowItems.elementAt(i);
                    for (int j = 0; j < itemSlotCount; j++) {
                        // Element 0 of each history entry is the id compared at selection time,
                        // and the visible columns start at element 1. Each entry therefore needs
                        // columnCount + 1 values. Only column 0 is matched against the typed
                        // number to place the cursor.
                        if (j == 0 && highlightId == logData[j + 1].getValue()) {
                            itemList.setCursor(i * itemSlotCount + j);
                        }
                        LabelItem itemWidget;
                        (itemWidget = new LabelItem(logData[j + 1].toString(),
                                itemList.getColumnWidth(j), 0, 0, 0))
                                .color = GameText.colorPalette[0];
                        itemList.setCell(itemWidget, i * itemSlotCount + j);
                    }
                }
            }
        }
        screen.contentHeight = screen.getWidget(79003).posY
                + screen.getWidget(79003).height - 10;
    }

    private static void updatePageLabel(GameScreen screen) {
        StringBuffer buffer;
        UiUtil.appendString(buffer = UiUtil.appendLong((StringBuffer) null, (long) screen.getSlot(1).intValue()), "/");
        UiUtil.appendLong(buffer, screen.getSlot(2).intValue());
        ((LabelItem) screen.getWidget(79007)).setText(buffer.toString());
    }

    public final void adjustCounter(GameScreen event, int step) {
        GameScreen counterPanel = event;
        if (counterPanel == null
                || counterPanel.getWidget(79005) == null) {
            return;
        }
        boolean changed;
        if (changed = highlightButtons(
                counterPanel,
                step, 1, 2, 79005, 79006, 1)) {
            updatePageLabel(counterPanel);
            Network.getInstance();
            Network.send(1530, new ByteValue((byte) 5), (ShortValue) counterPanel.getSlot(1),
                    (ByteValue) counterPanel.getSlot(0));
        }
    }

    public final void handleChargeEvent(GameScreen screen) {
        if (screen == null || rowItems == null
                || rowItems.size() == 0) {
            return;
        }
        if (screen.currentId == 79005) {
            adjustCounter(screen, -1);
        } else if (screen.currentId == 79006) {
            adjustCounter(screen, 1);
        } else if (screen.currentId == 79009
                && Display.pendingKey != GameText.keyCodes[14]) {
            int count;
            // Entries below 1 are treated as 1.
            if ((count = ((TextField2) screen.getWidget(79009)).getIntValue()) < 1) {
                count = 1;
            }
            int itemsPerRow = screen.getSlot(0).getValue();
            // This is the same ceiling division as in handleEvent. A count of 25 with 10 per row
            // gives page 3. Because count was raised to at least 1 above, page is never 0.
            int page = count % itemsPerRow > 0 ? count / itemsPerRow + 1 : count / itemsPerRow;
            screen.getSlot(1).setValue(page);
            Network.getInstance();
            Network.send(1530, new ByteValue((byte) 5), (ShortValue) screen.getSlot(1),
                    (ByteValue) screen.getSlot(0));
        } else if (screen.currentId == 79003) {
            GridView itemList = (GridView) screen.getWidget(79003);
            // The grid holds getColumnCount() cells per row, so the selected cell index divided by
            // the column count gives the history row.
            Value[] selectedItemData = (Value[]) rowItems
                    .elementAt(itemList.getCursor() / itemList.getColumnCount());

            // Picking the player's own entry restores the list cached before the panel opened
            if (selectedItemData[0].intValue() == GameState.player.getOwnerId()
                    && cachedEntries != null) {
                // The saved list is consumed once. It is cleared before openSummary so a second pick
                // sends a request instead of restoring again.
                selectionItems = cachedEntries;
                cachedEntries = null;
                openSummary((byte) 0);
                ScreenStack.getInstance().dismissScreen(79);
            } else {
                Network.getInstance();
                Network.send(1530, new ByteValue((byte) 7), new IntValue(
                        selectedItemData[0].getValue()));
            }
        }
    }

    public static void clampChargeAmount(GameScreen screen) {
        GameScreen inputPanel = screen;
        if (inputPanel == null
                || inputPanel.getWidget(79009) == null) {
            return;
        }
        int targetCount = 0;
        int maxAllowed;
        // The cap is per-page size times page count, so 10 per page over 3 pages caps at 30. Only
        // values above the cap are rewritten. Lower values, including 0 or negatives, are left in
        // the field.
        if ((targetCount = ((TextField2) inputPanel.getWidget(79009)).getIntValue()) > (maxAllowed = inputPanel.getSlot(0).getValue()
                * inputPanel.getSlot(2).getValue())) {
            ((TextField2) inputPanel.getWidget(79009)).setText(Integer.toString(maxAllowed));
        }
    }

    public final void buildScreen() {
        GameScreen screen = ScreenStack.getInstance().pushScreen(91, (byte) 3, new GameScreen(0, 0, 0, -1));
        CacheManager.getInstance().loadTexts(screen, 91, 10);
        if (detailValues != null) {
            GridView deadLineListItems = (GridView) screen.getWidget(91005);
            for (int i = 0; i < 4; i++) {
                StringBuffer sb = UiUtil.append((StringBuffer) null, screen.detailLines[i]);
                if (i == 1) {
                    int factionId = detailValues[1].getValue();
                    // Faction ids are offset by 3 into the name table, so faction 0 reads entry 3.
                    UiUtil.append(sb, GameText.factionNames[factionId + 3]);
                } else {
                    UiUtil.append(sb, detailValues[i].toString());
                }
                LabelItem line;
                (line = new LabelItem(sb.toString(), deadLineListItems.getColumnWidth(0), 0, 0, 0))
                        .color = GameText.colorPalette[0];
                deadLineListItems.setCell(line, i);
            }
            // This starts a 30-second countdown. updateTimer lowers it by one per elapsed second
            // and sends result 0 when it reaches 0.
            showTimer(screen, 30, System.currentTimeMillis());
        }
    }

    public final void updateTimer(GameScreen screen) {
        if (screen == null || screen.getSlot(0) == null
                || screen.getWidget(91004) == null) {
            return;
        }
        long timestamp;
        // A positive timestamp in slot 0 means the timer is running. stopTimer writes -1 there,
        // which halts further ticks.
        if ((timestamp = ((IdHolder) screen.getSlot(0)).value) > 0L
                && System.currentTimeMillis() - timestamp > 1000L) {
            int remaining;
            if ((remaining = screen.getSlot(1).getValue()) == 0) {
                sendResult(0);
            } else {
                showTimer(screen, remaining - 1, System.currentTimeMillis());
            }
        }
    }

    private static void showTimer(GameScreen screen, int seconds,
                                  long timestamp) {
        screen.setSlot(1, new IntValue(seconds));
        screen.setSlot(0, new IdHolder(timestamp));
        StringBuffer buffer;
        UiUtil.appendLong(buffer = UiUtil.appendString((StringBuffer) null, screen.detailLines[4]), screen.getSlot(1).intValue());
        UiUtil.append(buffer, GameText.messages[383]);
        ((LabelItem) screen.getWidget(91004)).setText(buffer.toString());
    }

    public final void stopTimer(GameScreen screen) {
        // The stop request is sent only while slot 0 holds a positive timestamp.
        if (((IdHolder) screen.getSlot(0)).value > 0L) {
            Network.getInstance();
            Network.send(1530, new ByteValue((byte) 3));
            screen.getSlot(0).setValue(-1);
            ((LabelItem) screen.getWidget(91004)).setText(GameText.messages[577]);
            // Leaving the team also empties GameState.cache.
            if (StatusPanel.isInTeam()) {
                StatusPanel.kickMember(GameState.player.getId());
                GameState.cache.removeAllElements();
            }
        }
    }

    public static void sendResult(int success) {
        int responseType = 4;
        // Result 0 maps to response type 6, and every other value maps to 4.
        if (success == 0) {
            responseType = 6;
        }
        Network.getInstance();
        Network.send(1530, new ByteValue((byte) responseType));
        ScreenStack.getInstance().dismissScreen(91);
    }

    public static void onResult(GameScreen event) {
        if (event == null) {
            return;
        }
        // Response 6 is sent only if the timer is still running. The panel is dismissed either
        // way.
        if (((IdHolder) event.getSlot(0)).value > 0L) {
            Network.getInstance();
            Network.send(1530, new ByteValue((byte) 6));
        }
        ScreenStack.getInstance().dismissScreen(91);
    }

    public final void handleCommand2(GameScreen event) {
        GameScreen commandPanel = event;
        if (event.currentId == 120003) {
            owner.menuType = 0;
            owner.mode5 = owner.menuType;
            owner.fillSlots(ScreenStack.getInstance().findScreen(120),
                    owner.codes, owner.flagMap);
            // Nine widgets, 120009 through 120017, are hidden when switching option sets.
            for (int i = 0; i < 9; i++) {
                commandPanel.hideWidget(i + 120009);
            }
            commandPanel.showWidget(120005, false);
            commandPanel.setCurrentId(120003);
        } else if (event.currentId == 120004) {
            owner.menuType = 1;
            owner.mode5 = owner.menuType;
            owner.fillSlots(ScreenStack.getInstance().findScreen(120),
                    owner.altCodes, owner.flags);
            for (int i = 0; i < 9; i++) {
                commandPanel.hideWidget(i + 120009);
            }
            commandPanel.showWidget(120005, false);
            commandPanel.setCurrentId(120004);
        } else if (event.currentId == 120001) {
            BattleScreen.mode = 0;
            owner.menuType = 2;
            owner.mode5 = owner.menuType;
            // This disables ten widgets, 120009 through 120018, one more than the other branches
            // hide.
            for (int i = 0; i < 10; i++) {
                commandPanel.hideWidget(i + 120009);
            }
            ((LabelItem) commandPanel.getWidget(120001)).rightAction = 120011;
            ((LabelItem) commandPanel.getWidget(120002)).rightAction = 120011;
            commandPanel.hideWidget(120005);
            buildEntries(event);
        } else if (event.currentId == 120002) {
            // Menu type 2, set by event 120001, sends neither request.
            if (owner.menuType == 1) {
                Network.getInstance();
                Network.send(1523, new ByteValue((byte) 9));
            }
            if (owner.menuType == 0) {
                Network.getInstance();
                Network.send(1523, new ByteValue((byte) 4));
            }
            for (int i = 0; i < 9; i++) {
                commandPanel.hideWidget(i + 120009);
            }
            commandPanel.showWidget(120005, false);
            commandPanel.setCurrentId(120002);
        } else if (event.currentId == 120005) {
            if (owner.menuType == 0) {
                Network.getInstance();
                Network.send(1523, new ByteValue((byte) 2));
            }
            if (owner.menuType == 1) {
                Network.getInstance();
                Network.send(1523, new ByteValue((byte) 2));
            }
            // The grid row is shifted down by one, so row 0 stores -1.
            owner.cursor = ((GridView) commandPanel.getWidget(120005)).getCursor() - 1;
        } else if (event.currentId == 120011) {
            int timerValue;
            // Only row 5 of this list confirms. Other rows just refresh the paired lists.
            if ((timerValue = ((GridView) commandPanel.getWidget(120011)).getCursor()) != 5) {
                updateSlots(commandPanel, 120011, 120016);
            } else {
                // Kind 0 or 1 records which list led to the confirmation panel.
                kind = 0;
                setAction(0);
                GameScreen confirmPanel = ScreenStack.getInstance().pushScreen(26, (byte) 3, new GameScreen(0, 0, 0, -1));
                fillBagList(confirmPanel, 26003, (byte) 0, null);
            }
        } else if (event.currentId == 120016) {
            int timerValue;
            // Dividing the index by 3 selects rows 3, 4 and 5 as the confirming group.
            if ((timerValue = ((GridView) commandPanel.getWidget(120016)).getCursor()) / 3 == 1) {
                kind = 1;
                setAction(0);
                GameScreen confirmPanel = ScreenStack.getInstance().pushScreen(26, (byte) 3, new GameScreen(0, 0, 0, -1));
                fillBagList(confirmPanel, 26003, (byte) 0, null);
            } else {
                updateSlots(commandPanel, 120011, 120016);
            }
        }
    }

    public final void buildChargeMenu() {
        Network.getInstance();
        Network.send(1602, new ByteValue((byte) 3),
                new IntValue(9), new IntValue(10), new IntValue(11));
        GameScreen mainMenuScreen = ScreenStack.getInstance().pushScreen(78, (byte) 3, new GameScreen(0, 0, 0, -1));
        mainMenuScreen.getWidget(78004).setStyle(544, true);
        ScrollList2 scrollList = (ScrollList2) mainMenuScreen.getWidget(78004);
        String[] financeList = {"神州行卡充值(推荐)", "联通卡充值(推荐)", "银行卡充值(推荐)",
                "wap充值", "短信充值"};
        // The list is sized from the item count before the items are set, then refit to its
        // measured height.
        scrollList.setSize(0, scrollList.cellHeight * financeList.length);
        scrollList.setItems(financeList);
        scrollList.setSize(0, scrollList.totalHeight());
        mainMenuScreen.getWidget(78010).setStyle(67108864, false);
        mainMenuScreen.getWidget(78017).setStyle(67108864, false);
        LabelItem promotionRemindingLabel;
        (promotionRemindingLabel = (LabelItem) mainMenuScreen.getWidget(78011)).setStyle(67108864, false);
        promotionRemindingLabel.color = GameText.colorPalette[3];
        promotionRemindingLabel.setText(GameState.player.getLabel());
        buildTopUpScreen(mainMenuScreen);
        refreshSummary(mainMenuScreen);
    }

    public final void setSelection(GameScreen screen, int index) {
        if (screen == null || screen.getSlot(0) == null) {
            return;
        }
        screen.getSlot(0).setValue(index);
        PetMenuScreen.handleBackAction(screen, true);
        buildTopUpScreen(screen);
        refreshSummary(screen);
    }


   private Sprite backdrop = null;
   public Vector entryItems, entryDetails, pageItems, entryExtras, pageEntries, choiceItems, rowItems;
   public Vector frameItems;
   public String[] listNames;
   public Vector actions, actionTargets;
   public Value[] actionValues, orderValues;
   public Vector orderItems;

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
            // The face value row (选择卡面额, 50元 to start with) goes below the password.
            layoutAmountRow(screen, screen.getWidget(78015), 1);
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
            GameController.getInstance();
            amountSlot.setValue(GameController.popValue(0));
            refreshSummary(screen);
         }

         GameController.getInstance();
         String selection = GameController.popText(10);
         // The picked text is written only while the amount label has focus, so a selection made
         // elsewhere does not change the amount.
         if (screen.currentId == 78016) {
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
         switch(screen.getSlot(0).intValue()) {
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
         list.setSize(0, list.getTotalHeight());
         screen.contentHeight = list.posY + list.height - 10;
      }
   }

   /**
    * Handles a press on the focused control for the current method. Methods 2 and 4 react to any
    * press without checking which control has focus.
    */
   public final void handleButtonClick(GameScreen screen) {
      int buttonId = screen.currentId;
      switch(screen.getSlot(0).intValue()) {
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
                  Network.getInstance();
                  Network.send(1511, new ByteValue((byte)50));
                  Display.setLoading(true, false);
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
                  ScreenStack.getInstance().showDialog("", message, 112, 0, (Display.screenHeight >> 1) - 40, 1000L);
               } else {
                  StringBuffer confirmMessage = UiUtil.appendString((StringBuffer)null, GameText.messages[616]);
                  UiUtil.appendString(confirmMessage, GameState.player.getLabel());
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
                  ScreenStack.getInstance().showMenu(confirmMessage.toString(), "", ScreenStack.toKey(78) + 2, ScreenStack.toKey(78) + 102, false, screen, null);
               }
               break;
            }

            if (buttonId == 78016) {
               LabelItem amountItem = (LabelItem)screen.getWidget(78016);
               GameController.getInstance();
               // Every option here is a value parseAmount recognises. The list order does not
               // matter to it, because matching is by text.
               GameController.showListDialog(amountItem.posX + 40, amountItem.posY + 15 - Widget.getPageHeight(78017), 1, 40, 0, new String[]{10 + GameText.messages[512], 20 + GameText.messages[512], 30 + GameText.messages[512], 50 + GameText.messages[512], 100 + GameText.messages[512], 300 + GameText.messages[512], 500 + GameText.messages[512]}, 67108864, screen);
            }
            break;
         }

         // When the last key equals keyCodes[14], no text input opens for the field.
         if (Display.pendingKey == GameText.keyCodes[14]) {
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
         ScreenStack.getInstance().showMenu("", GameText.messages[400], ScreenStack.toKey(78) + 2, -1, false, screen, null);
         break;
      case 5:
         if (buttonId == 78016) {
            LabelItem amountItem = (LabelItem)screen.getWidget(78016);
            GameController.getInstance();
            // The picker shows amountOptions, so the index it returns is the one submitAmount
            // stores in slot 4.
            GameController.showListDialog(amountItem.posX + 40, amountItem.posY + 15 - Widget.getPageHeight(78017), 1, 40, 0, amountOptions, 67108864, screen);
         } else if (buttonId == 78018) {
            // The amount is taken from the label text as shown. parseAmount is not used for this
            // method.
            StringBuffer message2 = UiUtil.appendString((StringBuffer)null, GameText.messages[616]);
            UiUtil.appendString(message2, GameState.player.getLabel());
            UiUtil.appendString(message2, "_充值类型：短信充值_*2充值金额：");
            UiUtil.appendString(message2, ((LabelItem)screen.getWidget(78017)).getText());
            UiUtil.appendString(message2, "，是否确定？");
            ScreenStack.getInstance().showMenu(message2.toString(), "", ScreenStack.toKey(78) + 3, -1, false, screen, null);
         }
      default:
      }
   }

   /**
    * Result toKey(78) + 2. Methods 1 and 3 pay with the card typed in (number, password, face
    * value) through the billing stand-in, which answers unpaid; method 4 (wap) leaves the game
    * for the official site, as the prompt asked.
    */
   public static void confirmTopUp(GameScreen screen) {
      int method = screen.getSlot(0).getInt();
      if (method == 4) {
         openOfficialSite();
      } else if (method == 1 || method == 3) {
         showTopUpResult(Billing.payByCard(method, ((TextField2)screen.getWidget(78013)).takeText().toString(), ((TextField2)screen.getWidget(78015)).takeText().toString(), parseAmount(screen)));
      }
   }

   /**
    * Result toKey(78) + 3: the SMS of the amount chosen (the last two values of its 1511 option,
    * (inferred) number and text) goes through the billing stand-in, which answers unpaid.
    */
   public static void confirmSmsTopUp(GameScreen screen) {
      Value[] option = (Value[])cachedItems.elementAt(screen.getSlot(4).getInt());
      showTopUpResult(Billing.payBySms(option[2].toString(), option[3].toString()));
   }

   // An unpaid top-up says 账号充值失败; a paid one is credited by the server.
   private static void showTopUpResult(boolean paid) {
      if (!paid) {
         ScreenStack.getInstance().showDialog("", GameText.actionLabels[132] + GameText.moduleLabels[141], 112, 0, (Display.screenHeight >> 1) - 40, 1000L);
      }
   }

   // Fills the slots of the screen with the given id and sets up the data it needs.
   public final void initScreen(int screenId, GameScreen screen) {
      switch(screenId) {
      case 4:
         // Slot 0 is the page of the warehouse, slot 1 its last page (its expansions); its items
         // come with 1008 (slot -55).
         screen.setSlot(0, new IntValue(0));
         screen.setSlot(1, new IntValue(0));
         this.owner.historyList = new Vector();
         screen.setTitle(GameText.moduleLabels[2], GameText.actionLabels[0], GameText.actionLabels[1]);
         this.owner.controller.layoutSelection(screen, 4003, 0, false);
         this.owner.refreshDetail(screen);
         break;
      case 5:
         // Slot 0 is the stage of the pet pop-ups, slot 4 the type of the item a pop-up is for.
         screen.setSlot(0, new IntValue(0));
         screen.setSlot(1, new IntValue(0));
         screen.setSlot(2, new IntValue(0));
         screen.setSlot(3, new IntValue(0));
         screen.setSlot(4, new IntValue(0));
         this.owner.fillEquipmentSlots(screen);
         StatusPanel.updateStatusText(screen);
         this.owner.controller.layoutSelection(screen, 5008, 5012, false);
         break;
      case 7:
         // Slot 0 is the stage of the pet pop-ups, slot 1 the points of a march shop.
         screen.setSlot(0, new IntValue(0));
         screen.setSlot(1, new IntValue(0));
         this.owner.clearGoods();
         break;
      case 8:
         // The player's own attributes; the pet card openers set slot 0 to 1 after the push.
         screen.setSlot(0, new ByteValue((byte)0));
         break;
      case 10:
         screen.dispatchEvent(0, new IntValue(0));
         screen.setSlot(1, new IntValue(0));
         screen.dispatchEvent(2, new IntValue(0));
         screen.setSlot(3, new IntValue(0));
         screen.setSlot(4, new IntValue(0));
         screen.setSlot(5, new IntValue(7));
         screen.setSlot(6, new IdHolder(0L));
         screen.setSlot(7, new ByteValue((byte)0));
         screen.setSlot(8, new IntValue(0));
         break;
      case 13:
         // The rows of 13001 (placeRows, as fillRows and getSelectedRow read them) start empty.
         this.owner.placeRows = new Vector(5);
         screen.dispatchEvent(0, new IntValue(0));
         screen.setSlot(1, new IntValue(0));
         break;
      case 20:
         screen.setSlot(0, new IntValue(0));
         screen.setSlot(1, new IntValue(0));
         this.owner.openTrade(screen);
         break;
      case 19:
         // The gift to a team member: slots 0 and 1 keep a valuable item and its amount while
         // its confirm is open (onPlayCard); the question and the bag's first tab.
         screen.setSlot(0, new IntValue(0));
         screen.setSlot(1, new IntValue(0));
         this.owner.showCardText(screen);
         this.owner.controller.layoutSelection(screen, 19002, 19003, false);
         break;
      case 101:
         // The experience ball: slot 0 the pet, 1 the kind used, 2 the confirm's state, 3 the
         // ball's cell, 4 armed for the left soft key (onWarpEvent 3), 5 the pet's icon set.
         screen.setSlot(0, new IntValue(0));
         screen.setSlot(1, new IntValue(0));
         screen.setSlot(2, new IntValue(0));
         screen.setSlot(3, new IntValue(0));
         screen.setSlot(4, new BoolValue(false));
         screen.setSlot(5, new IntValue(0));
         break;
      case 107:
         // The auto-battle settings show the battle keys as 120's 战斗按键 does.
         buildEntries(screen);
         break;
      case 12:
         // The list shown: 0 friends, 1 blacklist, 2 enemies (GameScreen.runMenuAction).
         screen.setSlot(0, new IntValue(0));
         break;
      case 21:
         // Chat: the channel tabs and function cells, then the current channel.
         PetMenuScreen.getInstance().refreshAll(screen);
         break;
      case 22:
         PetMenuScreen.initFourCells(screen);
         break;
      case 80:
         StatusPanel.refreshMemberGrid(screen);
         break;
      case 81:
         StatusPanel.refreshRequestList(screen);
         break;
      case 82:
         // Slot 0: 0 the teams that answer 加入队伍 (unitList, dropped when the list closes), 1 to
         // 3 the paged lists; slots 1 and 2 the page and the page count.
         screen.setSlot(0, new ByteValue((byte)0));
         screen.setSlot(1, new ByteValue((byte)1));
         screen.setSlot(2, new ByteValue((byte)1));
         // Slot 4: the guild a challenge goes to (tab 6, handleInviteAction).
         screen.setSlot(4, new IntValue(0));
         this.owner.unitList = new Vector();
         break;
      case 23:
         PetMenuScreen.initSettingsPanel(screen);
         break;
      case 45:
         // The route list opens on all the map's places (1141).
         this.owner.showRouteList(screen, 0);
         break;
      case 46:
         // The mini map's scale, and its cursor on the player's tile.
         this.owner.applyMode(46);
         this.owner.startMove(screen, 0);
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
      case 66:
         // Skill and talent pages: page number from 1 (sent with each page request), page count
         // and row count (as the 1130 sub 34/38 and 1103 sub 3 replies set them).
         screen.setSlot(0, new ByteValue((byte)1));
         screen.setSlot(1, new ByteValue((byte)0));
         screen.setSlot(2, new ByteValue((byte)0));
         break;
      case 62:
         // The NPC task list: slot 0 the page (from 1), slot 1 the page count (PacketDispatcher).
         screen.setSlot(0, new ByteValue((byte)1));
         screen.setSlot(1, new ByteValue((byte)1));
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
      case 70:
         // Consignment: slot 0 the count of the item added (StatusPanel.refreshItemInfo), slot 1
         // the NPC's option (1010 op 186). Its rows (1138 sub 7 and 9 add to them) share the list
         // of screen 72, so the market's goods go.
         screen.setSlot(0, new ByteValue((byte)1));
         owner.abortList.removeAllElements();
         break;
      case 72:
         // The list's page and page count (1138 sub 1, StatusPanel.adjustQuantity) and, for the
         // exchange list, the NPC's option in slot 4 (1010 op 186); 0 is the consignment list.
         screen.setSlot(0, new ShortValue((short)1));
         screen.setSlot(1, new ShortValue((short)0));
         screen.setSlot(4, new ShortValue((short)0));
         break;
      case 73:
         this.actions = new Vector();
         this.actionTargets = new Vector();
         this.listItems = new Vector();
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
         screen.dispatchEvent(4, new IdHolder(0L));
         screen.dispatchEvent(5, new IntValue(0));
         screen.setSlot(6, new ByteValue((byte)0));
         this.cachedTitle = null;
         break;
      case 75:
         screen.setSlot(0, new IntValue(0));
         screen.setSlot(1, new IntValue(0));
         screen.setSlot(2, new IntValue(0));
         screen.setSlot(3, new IntValue(0));
         screen.setSlot(4, new IntValue(0));
         // The pet cell and the item cell that StatusPanel.showProgressPanel and bindItemToSlot draw in.
         ((GridView)screen.getWidget(75003)).setCell(new LabelItem("", 0, 0), 0);
         ((GridView)screen.getWidget(75004)).setCell(new LabelItem("", 0, 0), 0);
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
      case 87:
         // Slot 0 the sections present (bits 1 and 2), slot 1 the page of its daily list, slot 2
         // true while screen 88 pages on its own (StatusPanel.increaseValue).
         screen.setSlot(0, new IntValue(0));
         screen.setSlot(1, new ByteValue((byte)1));
         screen.setSlot(2, new BoolValue(false));
         break;
      case 88:
         // Slot 0 the page (from 1), slots 1 to 3 the row count, title and page count of 2402.
         this.owner.pageList = new Vector();
         screen.setSlot(0, new IntValue(1));
         screen.setSlot(1, new IntValue(0));
         screen.setSlot(2, new StringValue(""));
         screen.setSlot(3, new ByteValue((byte)1));
         break;
      case 92:
         screen.setSlot(0, new ByteValue((byte)0));
         break;
      case 94:
         // Pet evolution: slot 0 the stage (PetMenu.setStage), slot 1 the pet shown (-1 none,
         // 1506 sub 9), slot 2 the pet sent to evolve (1506 sub 11).
         screen.setSlot(0, new IntValue(0));
         screen.setSlot(1, new IntValue(-1));
         screen.setSlot(2, new IntValue(0));
         break;
      case 95:
         // The evolution talent chosen (PetMenu.onBreedButton), 0 none.
         screen.setSlot(0, new IntValue(0));
         break;
      case 96:
         screen.setSlot(0, new IntValue(0));
         break;
      case 103:
         screen.dispatchEvent(0, new BoolValue(false));
         screen.setSlot(1, new ByteValue((byte)0));
         screen.setSlot(2, new ByteValue((byte)0));
         screen.setSlot(3, new IntValue(0));
         screen.setSlot(4, new IntValue(0));
         screen.dispatchEvent(5, new IntValue(0));
         screen.setSlot(6, new IntValue(0));
         screen.setSlot(7, new IntValue(0));
         screen.setSlot(8, new ByteValue((byte)0));
         screen.setSlot(9, new ShortValue((short)0));
         screen.setSlot(10, new IntValue(0));
         screen.setSlot(11, new StringValue(""));
         break;
      case 99:
         // Rankings: page size, page, page count, board type (PetMenuScreen.openRankList,
         // pageRankList; 1151 sets the page count).
         screen.setSlot(0, new ByteValue((byte)((GridView)screen.getWidget(99005)).getRowCount()));
         screen.setSlot(1, new ByteValue((byte)1));
         screen.setSlot(2, new ByteValue((byte)1));
         screen.setSlot(3, new ShortValue((short)0));
         break;
      case 104:
         this.rankRows = new Vector();
         screen.setSlot(0, new ByteValue((byte)0));
         screen.setSlot(1, new ByteValue((byte)0));
         // The mail is asked for (inferred: 1500 [1], as its answer 1500 sub 1 fills the list).
         Network.send(1500, new ByteValue((byte)1));
         break;
      case 105:
         this.cardOptions = new Vector();
         // handleFusionKey sends the two cards' pets under the name pets.
         this.pets = this.cardOptions;
         screen.dispatchEvent(0, new BoolValue(false));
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
         // The cursor starts on the first entry that can be chosen, and the entries show at once.
         ((GridView) screen.getWidget(109002)).setCursor(1);
         handleMainMenuKey(screen, 0);
         break;
      case 114:
         // The registration form; slot 0 becomes 1 when a guest registers in the game
         // (StatusPanel.sendQuickCommand).
         screen.setSlot(0, new IntValue(0));
         screen.setTitle(GameText.messages[588], GameText.actionLabels[6], GameText.actionLabels[1]);
         break;
      case 98:
         // The dungeon list opens on page 1, the page its first request asks for; the reply's
         // pager reads it.
         screen.setSlot(1, new ShortValue((short)1));
         break;
      case 113:
         screen.setSlot(0, new ShortValue((short)0));
         screen.setSlot(1, new app.ui.LongValue(0L));
         screen.setSlot(2, new ByteValue((byte)1));
         screen.setSlot(3, new ByteValue((byte)0));
         break;
      case 122:
         // Slot 0 true for the player's own points (applyStatBase), false for a pet's; slot 2 the
         // pet id, 3 the unit price, 4 the points taken back, 5 the price cap, 6 the cost.
         screen.setSlot(0, new BoolValue(false));
         for(int i = 1; i <= 6; ++i) {
            screen.setSlot(i, new IntValue(0));
         }
         StatusPanel.fillLabels(screen);
         break;
      case 129:
         // The page number of the title list (StatusPanel.fillTitlePage).
         this.owner.pageBar = new PageBar(screen.width, 18, 0);
         this.owner.pageBar.setPosition(screen.posX, screen.posY + screen.height - 40);
         screen.addWidget(this.owner.pageBar);
         this.owner.pageBar.setLocked(true);
      }

   }

   // Drops the data held for the screen with the given id once it is closed.
   public final void releaseScreen(int screenId) {
      switch(screenId) {
      case 7:
         // The 仙晶 shop and the march shops set their mode; the next shop starts as an NPC's.
         StatusPanel.marchMode = 0;
         break;
      case 20:
         this.owner.buffer = null;
         this.owner.slots = null;
         Network.getInstance();
         // Closing this screen sends request 1056 with the current map id. GameState.map must
         // still be set at that point.
         Network.send(1056, new ByteValue((byte)4), new IntValue(GameState.map.getOwnerId()));
         break;
      case 46:
         // The map's own scale again (TileMap.setupMap).
         this.owner.applyMode(3);
         break;
      case 48:
         PetMenu.getInstance().petList = null;
         break;
      case 53:
         this.details = null;
         this.footerItems = null;
         break;
      case 54:
         this.rows = null;
         this.dates = null;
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
         this.rankRows = null;
         this.listNames = null;
         break;
      case 105:
         this.cardOptions = null;
         this.codes = null;
         this.columnWidths = null;
      }

   }

    /**
     * The screen whose item list BattleScreen reopens when a fight ends. Leaving the fight clears
     * it first, so nothing is reopened.
     */
    public work.widget.GameScreen pendingMenu;
    /**
     * True while the tournament box (team count, countdown, kills) is shown on the map and the
     * timer on the battle screen.
     */
    public boolean killInfoActive;
    /**
     * Attribute codes of the left and right offer on screen 103, one per attribute name.
     */
    public byte[] leftAttrs = new byte[9];
    public byte[] rightAttrs = new byte[9];
    /**
     * Dropped together with records whenever new records arrive.
     */
    public Value[] recordCache;
    /**
     * 0 after a learning table for the current pet arrived, 1 after one that came with a new pet.
     */
    public int learnMode;

    /**
     * Clears what the map overlay still shows from an earlier session: the queued messages, the
     * detail view, the tooltip box and the tournament box.
     */
    public final void reset() {
        messageQueue = null;
        headerPanel = null;
        footerPanel = null;
        messageStartTime = 0L;
        countdownActive = false;
        killInfoActive = false;
        clearViews();
        setAction(0);
    }

    /**
     * Runs once per tick of the map screen: moves the message queue on and shows the pending
     * prompt once screen 3 is on top.
     */
    public final void update() {
        updateMessageQueue();
        updateCountdown();
    }

    /**
     * Paints the map overlay over the map screen: the queued message, the detail view, the map
     * countdown and, while it is active, the tournament box.
     */
    public final void paint(Graphics g) {
        paintPanels(g);
        paintDetails(g);
        paintCountdown(g);
        if (killInfoActive && infoFrame != null) {
            // The countdown drops by one per second, as the battle screen's copy does.
            if (System.currentTimeMillis() - deadline >= 1000L && countdown > 0) {
                deadline = System.currentTimeMillis();
                countdown--;
            }
            updateTimerLabel();
            UiUtil.drawStripedBackground(g, infoFrame.posX - 1, infoFrame.posY, infoFrame.width + 2, infoFrame.height + 1, infoFrame.width + 2);
            infoBox.paint(g);
        }
    }

    /**
     * Puts the battle message held in labels[1] into infoBox, one line along the bottom edge,
     * where BattleScreen paints infoBox while labels is set.
     */
    public final void refresh() {
        infoBox.clear();
        if (labels == null) {
            return;
        }
        infoBox.setSize(Display.screenWidth, GameText.defaultFont.getHeight() + 2);
        infoBox.setPosition(0, Display.screenHeight - 24);
        infoBox.addItem(labels[1], false);
    }

    /**
     * Writes countdown as 00:mm:ss into costLabel, the text paintCountdown draws, and gives
     * dateField, the box painted behind it, the same place and size.
     */
    private void updateCountdownLabel() {
        if (costLabel == null) {
            costLabel = new ScrollList(100, 0, 1000, 0, 0);
            dateField = new ScrollList(100, 0, 1000, 0, 0);
        }
        int min = countdown / 60;
        int sec = countdown % 60;
        StringBuffer text = new StringBuffer().append("*200:");
        if (min < 10) {
            text.append('0');
        }
        text.append(min).append(':');
        if (sec < 10) {
            text.append('0');
        }
        text.append(sec);
        costLabel.clear();
        costLabel.addWords(text.toString());
        int width = GameText.defaultFont.stringWidth("00:00:00") + 5;
        costLabel.setSize(width, costLabel.getTotalHeight());
        costLabel.setPosition(Display.screenWidth - width, (Display.screenHeight >> 3) + 8);
        dateField.setSize(width, costLabel.height);
        dateField.setPosition(costLabel.posX, costLabel.posY);
    }

    /**
     * Redraws the stored content of guild screen 53 for its mode: the numbered list in mode 2,
     * the guild details in mode 4. The other modes keep no content.
     */
    public final void refreshGuildScreen(GameScreen screen) {
        showNumberedItems(screen);
        showDetailPanel(screen);
    }

    /**
     * The answer yes to the arena prompt of screen 65 (messages[576], toKey(65) + 1): the same
     * request 2 that handleEvent sends at once when no prompt is needed.
     */
    public static void enterArena() {
        Network.getInstance();
        Network.send(1530, new ByteValue((byte) 2));
    }

    /**
     * The right soft key closes a window that has no way back of its own (the guide 118, the
     * notices 87, the tips 9, the quest details 74, the item hand-in 64 and the NPC's tasks 62).
     */
    static boolean closeOnBack(boolean back, int id) {
        if (back) {
            ScreenStack.getInstance().dismissScreen(id);
        }
        return back;
    }

    /**
     * Results that arrive on a pop-up, with the window they are for as the widget: a pick in a
     * list pop-up (GameController.openDialog) and a pick in the item picker 93
     * (PetMenuScreen.confirmDetail).
     */
    private static final int LIST_PICK = 1789450000;
    private static final int ITEM_PICK = 1930000000;

    /**
     * Hands an event of a window to the handlers of this class that serve its screen id; true
     * when one of them took it. kind 0 is a key by its action code, kind 1 an event of a child or
     * a dialog result, kind 2 a number key (see work.widget.GameScreen.route). "select" is FIRE or
     * the left soft key, "back" the right soft key, "step" LEFT or RIGHT. Refreshes that only
     * follow a key (capAmount, clampChargeAmount, refreshAmount) leave the key to the others.
     */
    public static boolean route(GameScreen screen, int kind, int value, Widget widget) {
        GameScreen target = screen;
        if (kind == 1 && (value == LIST_PICK || value == ITEM_PICK) && widget instanceof GameScreen) {
            target = (GameScreen) widget;
        }
        MenuScreen menu = getInstance();
        boolean key = kind == 0;
        boolean select = key && (value == GameText.keyCodes[6] || value == GameText.keyCodes[1]);
        boolean back = key && value == GameText.keyCodes[0];
        boolean step = key && (value == GameText.keyCodes[2] || value == GameText.keyCodes[3]);
        boolean upDown = key && (value == GameText.keyCodes[4] || value == GameText.keyCodes[5]);
        boolean listPick = kind == 1 && value == LIST_PICK;
        boolean itemPick = kind == 1 && value == ITEM_PICK;
        switch (target.code / 1000) {
        case 51:
            // 合成: the item picked (item picker 93) is the one to compose.
            if (itemPick) {
                StatusPanel.getInstance().takeComposeItem(target);
                return true;
            }
            return false;
        case 10:
            // Server, line, role and appearance choices; the right soft key is not theirs.
            if (select || step || upDown) {
                menu.handleSlotClick(screen, value);
                updateStageButtons(screen);
                return true;
            }
            return false;
        case 52:
            if (select) {
                menu.handleOptionClick(screen);
                return true;
            }
            if (listPick) {
                menu.onCommandSelected(target);
                return true;
            }
            if (back) {
                ScreenStack.getInstance().close(52);
                return true;
            }
            if (kind == 1 && (value == ScreenStack.toKey(52) + 1 || value == ScreenStack.toKey(52) + 2)) {
                menu.quitGuild(target, value - ScreenStack.toKey(52));
                return true;
            }
            return false;
        case 53:
            if (key) {
                capAmount(screen);
            }
            if (select) {
                handlePurchase(screen, value);
                return true;
            }
            if (back) {
                menu.closeMenu(screen);
                return true;
            }
            return false;
        case 54:
            if (select) {
                menu.onListAction(screen);
                return true;
            }
            if (step) {
                requestPage(screen, value == GameText.keyCodes[2] ? -1 : 1);
                return true;
            }
            if (upDown) {
                menu.updateTooltip(screen);
                return true;
            }
            if (kind == 1 && value > ScreenStack.toKey(54) && value <= ScreenStack.toKey(54) + 3) {
                menu.answerMember(target, value - ScreenStack.toKey(54));
                return true;
            }
            // 返回 (its title's right soft key) leaves the list.
            return closeOnBack(back, 54);
        case 55:
            // The tab list 55005 switches its page as its cursor moves.
            if (kind == 1 && value == 1 && widget != null && widget.code == 55005) {
                menu.handleSortSelection(screen);
                return true;
            }
            if (select) {
                if (screen.currentId == 55005) {
                    menu.handleSortSelection(screen);
                } else {
                    menu.dispatchEvent(screen);
                }
                return true;
            }
            // The right soft key leaves the list (it has no other way back).
            if (back) {
                ScreenStack.getInstance().close(55);
                return true;
            }
            if (kind == 1 && (value == ScreenStack.toKey(55) + 1 || value == ScreenStack.toKey(55) + 2)) {
                menu.leaveTeaching(target, value - ScreenStack.toKey(55));
                return true;
            }
            return false;
        case 60:
            if (select) {
                menu.handleSelection(screen);
                return true;
            }
            // The right soft key leaves it (徒孙 has no other way back).
            return closeOnBack(back, 60);
        case 64:
            if (select) {
                menu.showConfirmDialog(screen);
                return true;
            }
            if (listPick) {
                menu.handleDialogResult(target);
                return true;
            }
            return closeOnBack(back, 64);
        case 65:
            if (select) {
                menu.handleEvent(screen);
                return true;
            }
            if (kind == 1 && value == ScreenStack.toKey(65) + 1) {
                enterArena();
                return true;
            }
            return false;
        case 66:
            // Only the pet screens set a mode (1 to 4) in slot 7; the character skill lists pushed
            // by the server (none, or 0 from an NPC) are StatusPanel's.
            if (target.getSlot(7) == null || target.getSlot(7).intValue() == 0) {
                return false;
            }
            if (select || step) {
                menu.applySlotChange(screen, value);
                return true;
            }
            if (listPick) {
                handleSelection2(target);
                return true;
            }
            // The confirm of 遗忘 on a pet keeper's talent page (mode 4).
            if (kind == 1 && value == ScreenStack.toKey(66) + 2) {
                forgetTalent(screen);
                return true;
            }
            return false;
        case 17:
            // The gem picked in the picker 93 for a hole of the equipment (镶嵌).
            if (itemPick) {
                StatusPanel.getInstance().pickGem(target);
                return true;
            }
            return false;
        case 70:
            // The item picked (添加) in the picker 93 for the consignment.
            if (itemPick) {
                StatusPanel.getInstance().refreshItemInfo(target);
                return true;
            }
            return false;
        case 72:
            // The summon grid 72021 (a positive slot 4, as setListVisible reads it); the list 72008
            // is StatusPanel's.
            if (target.getSlot(4) == null || target.getSlot(4).toInt() <= 0) {
                return false;
            }
            if (select || step) {
                menu.onSummonKey(screen, value);
                return true;
            }
            if (kind == 1 && value == ScreenStack.toKey(72) + 7) {
                menu.exchangeOrder(target);
                return true;
            }
            return false;
        case 73:
            if (select || step) {
                menu.changeAmount(screen, value);
                return true;
            }
            if (back) {
                menu.onCancel(screen);
                return true;
            }
            return false;
        case 74:
            if (select || kind == 1 && value == ScreenStack.toKey(74) + 2) {
                menu.onPopupEvent(value, screen);
                return true;
            }
            return closeOnBack(back, 74);
        case 75:
            if (select || kind == 1 && value == ScreenStack.toKey(75) + 2) {
                menu.handleForgeCommand(value, screen);
                return true;
            }
            if (itemPick) {
                bindItemToSlot(target, menu.dialogBox.takeSelectedItem());
                return true;
            }
            return closeOnBack(back, 75);
        case 78:
            if (select) {
                menu.handleButtonClick(screen);
                return true;
            }
            if (listPick) {
                menu.submitAmount(target);
                return true;
            }
            if (closeOnBack(back, 78)) {
                return true;
            }
            // The confirms of a card or wap top-up (toKey(78) + 2) and of an SMS top-up (+ 3).
            if (kind == 1 && value == ScreenStack.toKey(78) + 2) {
                confirmTopUp(screen);
                return true;
            }
            if (kind == 1 && value == ScreenStack.toKey(78) + 3) {
                confirmSmsTopUp(screen);
                return true;
            }
            return false;
        case 79:
            if (key) {
                clampChargeAmount(screen);
            }
            if (select) {
                menu.handleChargeEvent(screen);
                return true;
            }
            return false;
        case 82:
            if (step) {
                menu.updateSelection(screen, value == GameText.keyCodes[2] ? -1 : 1);
                return true;
            }
            // The answers to confirmAction carry its action 1 to 4.
            if (kind == 1 && value > ScreenStack.toKey(82) && value <= ScreenStack.toKey(82) + 4) {
                menu.closeView((short) (value - ScreenStack.toKey(82)), screen);
                return true;
            }
            if (kind == 1 && value == ScreenStack.toKey(82) + 5) {
                menu.challengeGuild(target);
                return true;
            }
            return false;
        case 91:
            // Take up the match (request 3), or turn it down (request 4).
            if (select) {
                menu.stopTimer(screen);
                return true;
            }
            if (back) {
                sendResult(1);
                return true;
            }
            return false;
        case 92:
            if (select) {
                menu.handleItemUse(screen);
                return true;
            }
            if (back) {
                menu.handleCancel(screen);
                return true;
            }
            if (listPick) {
                menu.handleInput(target);
                return true;
            }
            return false;
        case 96:
            if (key) {
                menu.refreshAmount(screen);
            }
            if (select) {
                menu.onStackAction(screen);
                return true;
            }
            if (kind == 1 && value == ScreenStack.toKey(96) + 2) {
                menu.sendExchange(screen);
                return true;
            }
            if (kind == 1 && value == ScreenStack.toKey(96) + 1) {
                menu.withdrawExchange(screen);
                return true;
            }
            if (closeOnBack(back, 96)) {
                return true;
            }
            return false;
        case 103:
            if (select) {
                menu.handleEquipRequest(screen);
                return true;
            }
            if (kind == 1 && value == ScreenStack.toKey(103) + 2) {
                confirmForge(screen);
                return true;
            }
            if (listPick) {
                menu.handleItemMenu(target);
                return true;
            }
            if (itemPick) {
                menu.applySelectedItem(target);
                return true;
            }
            if (closeOnBack(back, 103)) {
                return true;
            }
            return false;
        case 104:
            if (select || back) {
                menu.handleRecordKey(screen, value);
                return true;
            }
            // The confirm of 丢弃信件 and of the two buttons (handleRecordKey, onCardUse).
            if (kind == 1 && value == ScreenStack.toKey(104) + 2) {
                discardMail(screen);
                return true;
            }
            return false;
        case 105:
            if (select) {
                menu.handleFusionKey(screen, value);
                return true;
            }
            // The confirm of the fusion button (是否确认合成).
            if (kind == 1 && value == ScreenStack.toKey(105) + 2) {
                menu.confirmFusion(screen);
                return true;
            }
            return false;
        case 108:
            if (select) {
                menu.handleKey(screen);
                return true;
            }
            return false;
        case 107:
            return closeOnBack(back, 107);
        case 109:
            // Every key redraws the highlighted row; the official-site prompt answers here too.
            if (key || kind == 1 && value == ScreenStack.toKey(109) + 2) {
                handleMainMenuKey(screen, value);
                return true;
            }
            return false;
        case 110:
            if (select) {
                showLeaveConfirm(screen);
                return true;
            }
            if (kind == 1 && value == ScreenStack.toKey(110) + 2) {
                openOfficialSite();
                return true;
            }
            // The right soft key leaves the help for the title menu.
            if (back) {
                ScreenStack.getInstance().dismissScreen(110);
                return true;
            }
            return false;
        case 118:
            // FIRE on a topic of the guide asks for it; otherwise the guide is read only.
            if (select && screen.currentId == 118002) {
                PacketDispatcher.openGuideTopic(screen);
                return true;
            }
            return closeOnBack(back, 118);
        case 58:
        case 117:
        case 87:
            // The notices, the hang-up settlement and the notice after a map load are read only.
            return closeOnBack(back, target.code / 1000);
        case 120:
            if (select) {
                menu.handleCommand2(screen);
                return true;
            }
            return false;
        default:
            return false;
        }
    }
}
