package work.main;

import app.ui.ByteValue;
import app.ui.IntValue;
import app.ui.ShortValue;
import app.ui.StringValue;
import app.ui.UiUtil;
import app.ui.Value;

import java.util.Vector;

import work.constants.GameText;
import work.entity.GameState;
import work.entity.MonsterEntity;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList;
import work.widget.ScrollList2;
import work.widget.TextField2;
import work.widget.Widget;

public final class StatusPanel {
    public Vector cachedRows;
    public Vector pendingRows;
    public Vector displayRows;
    public Vector joinRequests;
    public Vector targets;
    public Vector eligiblePlayers;
    public Vector unitList;
    public boolean listDirty;
    public int currentEnemyIndex;
    public Value[] cards;
    public int selectedId;
    public Vector enemyList;
    public Vector queuedEvents;
    public Vector queuedNotices;
    public long lastHeartbeat;
    private long lastRefreshTime;
    public MenuScreen menuScreen;
    private Vector messages;
    public int[] buffAttrs;
    public Vector pendingMembers;
    public String[] entryNames;
    public int[] buffValues;
    public int[] petIndexList;
    public String[] myPetList;
    public int[] petIdList;
    public byte currentMode;
    private boolean firstRun = true;
    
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
        Network.getInstance(); Network.sendPacket(1023, new ShortValue((short)0), new IntValue(GameState.player.getId()));
    }
    
    public final void handleCommand(GameScreen gameScreen, int actionId, int mode) {
        ScreenStack.getInstance();
        // These two keys are the ones handleMenuAction gives to its confirmation menus for the
        // first two leader commands. Both branches skip the leader's own id.
        if (mode == (ScreenStack.toKey(80) + 1)) {
            Value[] entry = resolveSelectedEntry(gameScreen);
            if (entry != null) {
                int memberId = getRecordId(entry);
                if (memberId != getLeaderId()) {
                    Network.getInstance(); Network.sendPacket(1023, new ShortValue((short)12), new IntValue(memberId));
                    // The member is dropped locally right after packet 12 is sent. The list on
                    // screen 80 is then redrawn without waiting for a reply.
                    removeMember(memberId);
                    refreshList(ScreenStack.getInstance().findScreen(80));
                }
            }
        } else {
            ScreenStack.getInstance();
            if (mode == (ScreenStack.toKey(80) + 2)) {
                Value[] entry = resolveSelectedEntry(gameScreen);
                if (entry != null) {
                    int memberId = getRecordId(entry);
                    if (memberId != getLeaderId()) {
                        Network.getInstance(); Network.sendPacket(1023, new ShortValue((short)9));
                        Network.getInstance(); Network.sendPacket(1023, new ShortValue((short)34), new IntValue(getRecordId(entry)));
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
        int id = screen.actionId;
        GameCanvas canvas = GameCanvas.getInstance();
        ScreenStack stack = ScreenStack.getInstance();
        if (id == 80003) {
            ScrollList2 sl = (ScrollList2)screen.getWidget(80003);
            switch (sl.getSelectedIndex()) {
                case 0: {
                    // The flag is flipped first, and the packet follows its new state: 13 when
                    // refusing now, 14 when accepting. onJoinRequest reads this flag to turn
                    // requests away.
                    GameText.refuseGroup = !GameText.refuseGroup;
                    Network.getInstance(); Network.sendPacket(1023, GameText.refuseGroup ? new ShortValue((short)13) : new ShortValue((short)14), new IntValue(GameState.player.getId()));
                    stack.showDialog(GameText.messages[327], GameText.refuseGroup ? GameText.refuseGroupMessages[0] : GameText.refuseGroupMessages[1], 144, 0, (Display.width >> 1) - 40, 1000L);
                    return;
                }
                case 1: {
                    if (isLeaderActive()) {
                        canvas.showMessage("", GameText.messages[155], (byte)10, (byte)11);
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
        String cmdName = isLeaderActive() ? s2[id] : s3[id];
        if (entry != null) {
            int memberId = getRecordId(entry);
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
                    Network.getInstance(); Network.sendPacket(1303, new ByteValue((byte)1), new IntValue(memberId));
                } else if (cmdName.equals(s2[3])) {
                    GameScreen screenA = ScreenStack.getInstance().pushScreen(21, (byte)3, new GameScreen(0, 0, 0, -1));
                    PetMenuScreen.getInstance().show(name, screenA);
                } else if (cmdName.equals(s2[4])) {
                    if (memberId != GameState.player.getId()) GameController.sendText(memberId, name);
                } else if (cmdName.equals(s2[5])) {
                    Network.getInstance(); Network.sendPacket(1056, new ByteValue((byte)1), new IntValue(memberId), new ByteValue((byte)0));
                } else if (s2[6].equals(cmdName)) {
                    Network.getInstance(); Network.sendPacket(1056, new ByteValue((byte)1), new IntValue(memberId), new ByteValue((byte)1));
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
        Network.getInstance(); Network.sendPacket(1023, new ShortValue((short)9));
        Network.getInstance(); Network.sendPacket(1023, new ShortValue((short)1), new IntValue(memberId));
        ScreenStack.getInstance().dismissScreen(80);
    }
    
    public final void leaveTeam(int memberId) {
        updateCard(memberId, false);
        // When removeMember returns true, both the team and request screens close. Otherwise only
        // the open team screen is redrawn.
        if (removeMember(memberId)) {
            ScreenStack.getInstance().dismissScreen(80);
            ScreenStack.getInstance().dismissScreen(81);
        } else {
            GameScreen gameScreen = ScreenStack.getInstance().findScreen(80);
            if (gameScreen != null) refreshList(gameScreen);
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
            int id = gameScreen.actionId;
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
        int id = screen.actionId;
        Widget listWidget = screen.getWidget(82007);
        Widget gridWidget = screen.getWidget(82006);
        switch (id) {
            case 82006:
                switch (screen.getSlot(0).getValue()) {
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
                        MenuScreen.showConfirm(screen, ((StringValue)entry[2]).getText(), GameText.messages[311], GameText.messages[312], (byte)1);
                        return;
                    }
                    case 3: {
                        Value[] entry = (Value[])MenuScreen.getInstance().listItems.elementAt(((GridView)gridWidget).getCursor() / 4);
                        MenuScreen.getInstance();
                        MenuScreen.showConfirm(screen, ((StringValue)entry[2]).getText(), GameText.messages[311], GameText.messages[313], (byte)2);
                        return;
                    }
                    case 4: {
                        Value[] entry = (Value[])MenuScreen.getInstance().listItems.elementAt(((GridView)gridWidget).getCursor() / 4);
                        MenuScreen.getInstance();
                        MenuScreen.showConfirm(screen, ((StringValue)entry[1]).getText(), GameText.captions[25], GameText.messages[312], (byte)3);
                        return;
                    }
                    case 5: {
                        Value[] entry = (Value[])MenuScreen.getInstance().listItems.elementAt(((GridView)gridWidget).getCursor() / 4);
                        MenuScreen.getInstance();
                        MenuScreen.showConfirm(screen, ((StringValue)entry[1]).getText(), GameText.captions[25], GameText.messages[313], (byte)4);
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
                                .append(entry[1].toString())
                                .append("*0\u5e2e\u53d1\u9001\u7ea6\u6218\u9080\u8bf7\u5417?").toString();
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
        int id = packet.readValue(1);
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
            Network.getInstance(); Network.sendPacket(1023, new ShortValue((short)10), new IntValue(id));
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
        if (screen.getSlot(0).getValue() == 0) {
            Value[] entry = (Value[])unitList.elementAt(cursor / 4);
            memberId = ((IntValue)entry[0]).value;
            name = ((StringValue)entry[1]).getText();
        } else if (screen.getSlot(0).getValue() == 1) {
            Value[] entry = (Value[])MenuScreen.getInstance().listItems.elementAt(cursor / 4);
            memberId = ((IntValue)entry[0]).value;
            name = ((StringValue)entry[2]).getText();
        }
        switch (id) {
            case 0:
                if (screen.getSlot(0).getValue() == 0) {
                    sendAddMember(new IntValue(memberId));
                    return;
                }
                if (screen.getSlot(0).getValue() == 1) {
                    Network.getInstance(); Network.sendPacket(1107, new ShortValue((short)27), new IntValue(memberId));
                    return;
                }
                break;
            case 1:
                if (screen.getSlot(0).getValue() != 6) {
                    // This variant sends id 0 with the name, unlike the id-based 1303 packet in
                    // handleMenuAction.
                    Network.getInstance(); Network.sendPacket(1303, new ByteValue((byte)1), new IntValue(0), new StringValue(name));
                    return;
                }
                break;
            case 2:
                if (screen.getSlot(0).getValue() != 6) {
                    GameScreen screenA = ScreenStack.getInstance().pushScreen(21, (byte)3, new GameScreen(0, 0, 0, -1));
                    PetMenuScreen.getInstance().show(name, screenA);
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
        Network.getInstance(); Network.sendPacket(1023, new ShortValue((short)6), k1);
    }
    
    public final void sendHeartbeat() {
        // The packet is sent at most once per 30 seconds. Because lastHeartbeat starts at 0, the
        // first call always sends.
        if (System.currentTimeMillis() - lastHeartbeat >= 30000L) {
            lastHeartbeat = System.currentTimeMillis();
            Network.getInstance(); Network.sendPacket(1023, new ShortValue((short)52), new IntValue(GameState.player.getId()));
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
                MonsterEntity mob = (MonsterEntity)shuffled.elementAt(idx);
                int mobId = mob.getOwnerId();
                if ((mob != null) && (findMemberRecord(mobId) == null) && !hasLockFlag(mob)) {
                    // A flag byte of 1 plus attribute 6 within 5 of averageLevel() sends packet
                    // 41. For example, an average of 30 accepts 25 to 35. Any other accepted
                    // candidate goes through tryJoin.
                    if ((mob.getAttrByte(27) == 1) && (Math.abs(mob.getAttrShort(6) - averageLevel()) <= 5)) {
                        Network.getInstance(); Network.sendPacket(1023, new ShortValue((short)41), new IntValue(mobId));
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
        if (hasLeaderInTeam()) {
            // With a leader present, a join is requested only while history holds fewer than 5
            // entries. Otherwise a dialog is shown.
            boolean inTeam = GameState.history.size() < 5;
            if (inTeam){
                Network.getInstance(); Network.sendPacket(1023, new ShortValue((short)2), k1);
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
        int id = screen.actionId;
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
                        clearAll();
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
    
}
