package work.main;

import app.pathfinding.AStarSearch;
import app.pathfinding.NodeList;
import app.pathfinding.PathNode;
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
import work.entity.Boss;
import work.entity.GameState;
import work.entity.PhoneRecord;
import work.entity.TileMap;
import work.entity.Tower;
import work.entity.Unit;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList;
import work.widget.ScrollList2;
import work.widget.TextField2;

public final class StatusPanel
{

    private PhoneRecord cachedInfo = null;

    public Vector mappings;

    public Vector acList;

    public Vector slots2;

    public int selectedIndex2 = -1;

    public Vector pending;

    public int count2;

    public String cityName;

    private static Value[] cache2 = null;

    private Vector blockList = null;

    private int columnCount = 1;

    public static byte marchMode = 0;

    private long[] cooldownTimes = new long[2];

    public boolean active;

    public BattlePanel controller;

    public Vector actions;

    private NodeList cursorState;

    public Vector queue;

    public DialogManager inputState;

    public Vector buttons2;

    /**
     * Scale from cursorState units to screen pixels in moveToSelected. With tileWidth 16 and
     * mapWidth 128 it is 32. It is computed once, when the panel is built, from the map at that
     * moment.
     */
    private int bufferLimit = TileMap.tileWidth * TileMap.getInstance().mapWidth / 64;

    private int pageIndex = 0;

    public static Vector sharedList = null;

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
                controller.show(3, screen, true, null, true);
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
                DataReader.begin();
                DataReader.send(1520, new ByteValue((byte)1), new IntValue(cachedInfo.mapX), new ShortValue((short)screen.getSlot(3).toInt()), new ShortValue((short)screen.getSlot(5).toInt()), new StringValue(cachedInfo.label), new ByteValue((byte)1));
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
            BattlePanel.reset();
            BattlePanel.refresh(scr, true);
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
        if (hasLeaderInTeam() && !isLeaderActive() && Boss.paused || panel == null || blockList == null || blockList.size() == 0)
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
                Screen.setBusy(false, false);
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
                Screen.setBusy(true, false);
                DataReader.begin();
                DataReader.send(1145, new ByteValue((byte)0), new IntValue(inaccurateType), dx, dy);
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
        if (inputState.hasFlag(4096))
        {
            DialogManager.getInstance().setFlag(4096, true);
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
                        Unit.setFocus((Unit)null);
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
                    DataReader.begin();
                    DataReader.send(1145, new ByteValue((byte)3), (IntValue)temp[0]);
                    Screen.setBusy(true, false);
                }
            }
        }
    }

}
