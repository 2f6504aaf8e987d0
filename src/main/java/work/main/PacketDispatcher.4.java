package work.main;

import app.ui.IntValue;
import app.ui.StringValue;
import app.ui.ByteValue;
import app.ui.UiUtil;
import app.ui.Value;
import java.util.Vector;

import work.battle.BattleScreen;
import work.entity.BattleUnit;
import work.entity.GameState;
import work.entity.Monster;
import work.entity.PhoneRecord;
import work.entity.Piece;
import work.entity.TileMap;
import work.entity.TiledScroller;
import work.entity.Tower;
import work.entity.Unit;

/**
 * Applies decoded server messages to the shared game state and screens. Each handler reads fields
 * by index, and field 0 usually selects the sub-op.
 */
public final class PacketDispatcher {
    public static GameController connection;

    private static byte[] scratch;

    private static StatusPanel gameState = StatusPanel.getInstance();

    private static PetMenuScreen actionQueue = PetMenuScreen.getInstance();

    private static MenuScreen dataStore = MenuScreen.getInstance();

    private static void applyItemSlots(Network packet) {
        byte op = packet.getByte(0);
        switch (op) {
            case 0: {
                int slot = 0, index = 0;
                packet.getInt(1);
                packet.getByte(2);
                int count = packet.getInt(3);
                // Screen 121 must be open. Its focused grid sets the divisor, 4 for widget 121004
                // and 3 for widget 121005. The grid cursor divided by that picks the entry, so
                // cursor 9 on 121005 picks entry 3.
                work.widget.GameScreen inv = work.widget.ScreenStack.getInstance().findScreen(121);
                if (inv.focusId == 121004) {
                    slot = 121004;
                    index = 4;
                }
                if (inv.focusId == 121005) {
                    slot = 121005;
                    index = 3;
                }
                // The target slot is cursor / 4, so cursor 13 writes slot 3.
                if (gameState.pendingTasks != null)
                    gameState.codes[gameState.cursor / 4] = (Integer) gameState.pendingTasks.elementAt(((work.widget.GridView) inv
                            .getWidget(slot)).getCursor()
                            / index);
                if (gameState.messages != null)
                    gameState.labels[gameState.cursor / 4] = (String) gameState.messages.elementAt(((work.widget.GridView) inv
                            .getWidget(slot)).getCursor()
                            / index);
                gameState.counts[gameState.cursor / 4] = count;
                work.widget.ScreenStack.getInstance().dismissScreen(121);
                work.widget.GameScreen bag = work.widget.ScreenStack.getInstance().findScreen(120);
                gameState.fillSlots(bag, gameState.codes, gameState.flagMap);
                break;
            }
            case 1: {
                gameState.codes = null;
                gameState.flagMap = null;
                gameState.labels = null;
                gameState.counts = null;
                gameState.mode = packet.getByte(1);
                gameState.codes = new int[gameState.mode];
                gameState.flagMap = new byte[gameState.mode];
                gameState.labels = new String[gameState.mode];
                gameState.counts = new int[gameState.mode];
                // Entry i reads fields 2+4i..5+4i, so entry 1 uses 6..9. The arrays are rebuilt at
                // the new length, which means no entry from the previous list survives.
                for (int i = 0; i < gameState.mode; i++) {
                    gameState.codes[i] = packet.getInt(2 + i * 4);
                    gameState.flagMap[i] = packet.getByte(3 + i * 4);
                    gameState.labels[i] = packet.getString(4 + i * 4);
                    gameState.counts[i] = packet.getInt(5 + i * 4);
                }
                work.widget.GameScreen bag = work.widget.ScreenStack.getInstance().findScreen(120);
                if (bag != null) {
                    gameState.fillSlots(bag, gameState.codes, gameState.flagMap);
                }
                break;
            }
            case 2: {
                gameState.mode = packet.getByte(1);
                gameState.levels = new int[gameState.mode];
                gameState.extraNames = new String[gameState.mode];
                gameState.extraIds = new int[gameState.mode];
                gameState.counts2 = new int[gameState.mode];
                // This uses the same four-field stride, with level, count, id and name in that
                // order. Screen 121 is pushed on every message.
                for (int i = 0; i < gameState.mode; i++) {
                    gameState.levels[i] = packet.getInt(2 + i * 4);
                    gameState.counts2[i] = packet.getInt(3 + i * 4);
                    gameState.extraIds[i] = packet.getInt(4 + i * 4);
                    gameState.extraNames[i] = packet.getString(5 + i * 4);
                }
                final work.widget.GameScreen menu = work.widget.ScreenStack.getInstance().pushScreen(
                        121,
                        (byte) 3,
                        new work.widget.GameScreen(0, 0, 0, -1));
                gameState.buildRows(menu);
                break;
            }
            case 6: {
                gameState.altCodes = null;
                gameState.flags = null;
                gameState.itemNames = null;
                gameState.mode = packet.getByte(1);
                gameState.altCodes = new int[gameState.mode];
                gameState.flags = new byte[gameState.mode];
                gameState.itemNames = new String[gameState.mode];
                gameState.modeATargets = new int[gameState.mode];
                for (int i = 0; i < gameState.mode; i++) {
                    gameState.altCodes[i] = packet.getInt(2 + i * 4);
                    gameState.flags[i] = packet.getByte(3 + i * 4);
                    gameState.itemNames[i] = packet.getString(4 + i * 4);
                    gameState.modeATargets[i] = packet.getInt(5 + i * 4);
                }
                work.widget.GameScreen partner = work.widget.ScreenStack.getInstance().findScreen(120);
                if (partner != null) {
                    gameState.fillSlots(partner, gameState.codes, gameState.flagMap);
                }
                break;
            }
            case 8: {
                int slot = 0, index = 0;
                packet.getInt(1);
                packet.getByte(2);
                int count = packet.getInt(3);
                work.widget.GameScreen inv = work.widget.ScreenStack.getInstance().findScreen(121);
                if (inv.focusId == 121004) {
                    slot = 121004;
                    index = 4;
                }
                if (inv.focusId == 121005) {
                    slot = 121005;
                    index = 3;
                }
                int slotIdx;
                // Slot indexes from 5 upward are shifted by one, so index 5 of the alt arrays is
                // never written here. Cursor 16 gives 4 and cursor 20 gives 6.
                if ((slotIdx = gameState.cursor / 4) >= 5)
                    slotIdx++;
                // Nothing is stored or closed unless menuType is 1.
                if (gameState.menuType == 1) {
                    if (gameState.pendingTasks != null) {
                        gameState.altCodes[slotIdx] = (Integer) gameState.pendingTasks.elementAt(((work.widget.GridView) inv
                                .getWidget(slot)).getCursor() / index);
                    }
                    if (gameState.messages != null) {
                        gameState.itemNames[slotIdx] = (String) gameState.messages.elementAt(((work.widget.GridView) inv
                                .getWidget(slot))
                                .getCursor() / index);
                    }
                    gameState.modeATargets[slotIdx] = count;
                    work.widget.ScreenStack.getInstance().dismissScreen(121);
                    work.widget.GameScreen partner = work.widget.ScreenStack.getInstance().findScreen(120);
                    gameState.fillSlots(partner, gameState.altCodes, gameState.flags);
                }
                break;
            }
        }
        // This runs after every sub-op, including unrecognised ones, so the home rows are refilled
        // whenever screen 3 is open.
        work.widget.GameScreen home = work.widget.ScreenStack.getInstance().findScreen(3);
        if (home != null) {
            WorldView.getInstance().fillMenuRows();
        }
    }

    private static void applyGroupList(Network packet) {
        byte op = packet.getByte(0);
        switch (op) {
            case 1: {
                byte groupId = packet.getByte(1);
                byte count = packet.getByte(2);
                if (gameState.groupRecords == null) {
                    gameState.groupRecords = new Vector<Value[]>(5);
                }
                // The vector is reused and emptied, and the panel is pushed only when at least one
                // record arrived.
                gameState.groupRecords.removeAllElements();
                for (int i = 0; i < count; i++) {
                    // Each group record is five fields, starting at field 3.
                    Value[] vals = UiUtil.sliceRecords(5, i * 5 + 3, packet);
                    gameState.groupRecords.addElement(vals);
                }
                if (gameState.groupRecords != null && gameState.groupRecords.size() != 0) {
                    work.widget.GameScreen panel = work.widget.ScreenStack.getInstance().pushScreen(62,
                            (byte) 3,
                            new work.widget.GameScreen(0, 0, 0, -1));
                    panel.setSlot(1, new ByteValue(groupId));
                    gameState.showGroupPanel(panel);
                }
                break;
            }
            case 2: {
                StatusPanel.populateTextFields(packet);
                break;
            }
            case 8: {
                final byte count = packet.getByte(1);
                Vector<Monster> pets = new Vector<>();
                // Each pet takes two fields: id at 2+2i and flag at 3+2i. Only flag-0 entries
                // whose id is found locally reach the list.
                for (int i = 0; i < count; i++) {
                    int petId = packet.getInt(2 + (i << 1));
                    byte flag=packet.getByte(3 + (i << 1));
                    if (flag==0) {
                        Monster mon = GameState.findMonsterById(petId);
                        if (mon != null)
                            pets.addElement(mon);
                    }
                }
                PetMenu.getInstance();
                PetMenu.populateList(
                        work.widget.ScreenStack.getInstance().findScreen(47),
                        pets);
                break;
            }
        }
    }

    private static void applyRecordList(Network packet) {
        byte op = packet.getByte(0);
        switch (op) {
            case 1: {
                gameState.detailRecords = new Vector<Value[]>();
                Value[] vals = UiUtil.sliceRecords(6, 1, packet);
                gameState.detailRecords.addElement(vals);
                // Field 6 is read twice: it is the last value of the six-field header record taken
                // from fields 1..6, and it is also the count of four-field rows that follow from
                // field 7. Row i spans fields 7+4i..10+4i.
                for (int i = 0; i < packet.getByte(6); i++) {
                    vals = UiUtil.sliceRecords(4, 7 + (i << 2), packet);
                    gameState.detailRecords.addElement(vals);
                }
                final work.widget.GameScreen menu = work.widget.ScreenStack.getInstance().pushScreen(
                        131,
                        (byte) 3,
                        new work.widget.GameScreen(0, 0, 0, -1));
                if (menu != null) {
                    gameState.showDetailPanel(menu);
                }
                break;
            }
            case 0: {
                gameState.listRecords = new Vector<Value[]>();
                for (int i = 0; i < packet.getByte(1); i++) {
                    Value[] vals = UiUtil.sliceRecords(4, 2 + (i << 2), packet);
                    gameState.listRecords.addElement(vals);
                }
                final work.widget.GameScreen menu = work.widget.ScreenStack.getInstance().pushScreen(
                        129,
                        (byte) 3,
                        new work.widget.GameScreen(0, 0, 0, -1));
                if (menu != null) {
                    // This is integer division by 6, so 13 rows give a turn count of 2.
                    gameState.turnCount = gameState.listRecords.size() / 6;
                    gameState.showListPanel(menu);
                }
                break;
            }
            case 2: {
                final int phone = packet.getInt(1);
                final int uid = packet.getInt(2);
                String userName = "";
                int petId = 0;
                int deposit = 0;
                String mobile = packet.getString(3);
                if (gameState.merchantRecords == null) {
                    return;
                }
                // Element 0 is the two-field header added by op 4, so the uid search starts at 1.
                // When no row matches, the name stays empty and the pet id and deposit stay 0.
                for (int i = 1; i < gameState.merchantRecords.size(); i++) {
                    Value[] vals = (Value[]) gameState.merchantRecords.elementAt(i);
                    if (uid != vals[0].intValue()) {
                        continue;
                    }
                    petId = vals[1].intValue();
                    deposit = vals[4].intValue();
                    userName = vals[3].toString();
                    break;
                }
                // Screen 47 is dismissed and exchanging is cleared even when input panel 130 is
                // not open.
                work.widget.ScreenStack.getInstance().dismissScreen(47);
                gameState.exchanging = false;
                final work.widget.GameScreen inputPanel = work.widget.ScreenStack.getInstance().findScreen(130);
                if (inputPanel == null) {
                    return;
                }
                // Element 0 is the nine-field record stored by op 3, which must have arrived
                // first. Only positions 0, 3, 4, 5, 6 and 8 are replaced, so 1, 2 and 7 keep the
                // values op 3 gave them.
                Value[] values = (Value[]) gameState.exchangeRecords.elementAt(0);
                values[0] = new IntValue(phone);
                values[3] = new IntValue(uid);
                values[4] = new IntValue(deposit);
                values[5] = new IntValue(petId);
                values[6] = new StringValue(userName);
                values[8] = new StringValue(mobile);
                gameState.exchangeRecords.removeAllElements();
                gameState.exchangeRecords.addElement(values);
                gameState.showExchangePanel(inputPanel);
                break;
            }
            case 3: {
                gameState.exchangeRecords = new Vector<Value[]>();
                Value[] vals = UiUtil.sliceRecords(9, 1, packet);
                gameState.exchangeRecords.addElement(vals);
                final work.widget.GameScreen inputPanel = work.widget.ScreenStack.getInstance().pushScreen(
                        130,
                        (byte) 3,
                        new work.widget.GameScreen(0, 0, 0, -1));
                if (inputPanel != null)
                    gameState.showExchangePanel(inputPanel);
                break;
            }
            case 4: {
                gameState.merchantRecords = new Vector<Value[]>();
                Value[] vals = UiUtil.sliceRecords(2, 1, packet);
                gameState.merchantRecords.addElement(vals);
                // Field 2 is both the second header value and the row count. Row i holds five
                // fields at 3+5i..7+5i, so row 1 uses fields 8..12.
                for (int i = 0; i < packet.getByte(2); i++) {
                    vals = UiUtil.sliceRecords(5, 3 + i * 5, packet);
                    gameState.merchantRecords.addElement(vals);
                }
                final work.widget.GameScreen petMenu = work.widget.ScreenStack.getInstance().pushScreen(
                        47,
                        (byte) 3,
                        new work.widget.GameScreen(0, 0, 0, -1));
                if (petMenu != null) {
                    gameState.showMerchantPanel(petMenu);
                }
                break;
            }
        }
    }

    private static void applyTileLayout(Network packet) {
        byte op = packet.getByte(0);
        switch (op) {
            case 0:
                // Sprites and units are cleared and refilled together so that index i in both
                // lists refers to the same entry. Each unit is placed from the second and third
                // values of its entry.
                TileMap.getInstance().sprites.removeAllElements();
                GameState.units.removeAllElements();

                for (int i = 0; i < packet.getByte(1); i++) {
                    Value[] vals = new Value[4];
                    vals[0] = (Value) packet.fields.elementAt(2 + (i << 2));
                    vals[1] = (Value) packet.fields.elementAt(3 + (i << 2));
                    vals[2] = (Value) packet.fields.elementAt(4 + (i << 2));
                    vals[3] = (Value) packet.fields.elementAt(5 + (i << 2));
                    TileMap.getInstance().sprites.addElement(vals);
                    Unit unit = new Unit(0, 0, (byte) 0, 2030000, 0);
                    unit.setPosition(vals[1].intValue(), vals[2].intValue());
                    GameState.units.addElement(unit);
                }
                break;
        }
    }

    private static void applyObjectFlag(Network packet) {
        // Ignored when field 1 names no known tower.
        Tower building = GameState.findTower(packet.getInt(1));
        if (building != null)
            building.state = packet.getByte(2);
    }

    private static void applyMapObjects(Network packet) {
        int count;
        if ((count = ((Value) packet.fields.elementAt(0)).intValue()) == 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            // Each object is eight fields starting at 1+8i, and its id is the last of them at
            // 8+8i. For object 1 that is fields 9..16, with the id in 16. Walls are only appended
            // here, never cleared.
            Value[] wall = UiUtil.sliceRecords(8, 1 + (i << 3), packet);
            GameState.walls.addElement(wall);
            int objId = packet.getInt((i << 3) + 8);
            if (objId != 0) {
                new Tower(objId);
            }
        }
        final work.widget.GameScreen map = work.widget.ScreenStack.getInstance().findScreen(45);
        if (map != null) {
            gameState.showMapPanel(map, 0);
        }
        // The visible area is the view size minus the origin margin on both sides, measured in
        // tiles. A 240-wide view with originX 20 and 16-pixel tiles gives (240-40)/16 = 12
        // columns, starting at column 1.
        final int tileStep = gameState.getTileSize();
        GameState.waves = gameState.collectVisible(
                (TiledScroller.viewWidth - (Stage.originX << 1)) / tileStep,
                (TiledScroller.viewHeight - (Stage.originY << 1)) / tileStep,
                Stage.originX / tileStep,
                Stage.originY / tileStep);
    }

    private static void applyMapChunk(Network packet) {
        // Once more than 20 monsters are held, further chunks are ignored. Chunks carrying the
        // player's own id are ignored too.
        if (GameState.player == null || GameState.monsters.size() > 20) {
            return;
        }
        if (packet.getInt(0) == GameState.player.getId()) {
            return;
        }
        Piece enemy = GameState.getOrCreateMonster(packet.getInt(0),
                packet.getString(18),
                packet.getShort(7),
                packet.getShort(8),
                packet.getInt(1),
                packet.getByte(21),
                packet.getInt(3));
        final int size = packet.fields.size();
        // The whole field list is copied so the piece's values keep the packet's indexes.
        enemy.values.removeAllElements();
        for (int l = 0; l < size; l++) {
            enemy.values.addElement(packet.fields.elementAt(l));
        }
        enemy.setPosition(packet.getShort(7), packet.getShort(8));
        MenuScreen.addPiece(enemy);
        enemy.spawn();
        Stage.dirty = true;
    }

    private static void applyChatText(Network packet) {
        // Combat text is dropped when battle screen 24 is not open.
        final work.battle.BattleScreen battle = (BattleScreen) work.widget.ScreenStack.getInstance().findScreen(
                24);
        if (battle == null) {
            return;
        }
        packet.getInt(0); // unused
        final int msgType = packet.getInt(1);
        final String combatMsg = packet.getString(2);
        // Types 1105 to 1109 replace the pending message, so a later one overwrites an earlier
        // one. All other types are appended to the log.
        switch (msgType) {
            case 1105:
            case 1106:
            case 1107:
            case 1108:
            case 1109:
                battle.pendingMessage = combatMsg;
                break;
            default:
                battle.addMessage(combatMsg);
        }
    }

    private static void applyUnitStats(Network packet) {
        packet.getInt(0); // unused
        final short entryCount = packet.getShort(1);
        // Entries are seven fields apart but only six are read. Entry 1 uses fields 9..14, and
        // field 15 is skipped.
        for (int i = 0; i < entryCount; i++) {
            final int unitId = packet.getInt(2 + (i * 7));
            int cmdType = packet.getInt(3 + (i * 7));
            int targetType = packet.getInt(4 + (i * 7));
            short action = packet.getShort(5 + (i * 7));
            int amount = packet.getInt(6 + (i * 7));
            String text = packet.getString(7 + (i * 7));
            BattleUnit unit = (BattleUnit) GameState.store.get(unitId);
            if (unit != null) {
                // Target types 2 and 10 set action 4 and mark the unit guarding before the action
                // is recorded.
                if (2 == targetType || 10 == targetType) {
                    unit.setAction((byte) 4);
                    unit.guarding = true;
                }
                unit.acted = true;
                // Actions 22 and 31 show the amount and pass it as the second argument. Actions 23
                // and 32 pass it as the first argument without showing it.
                if (action == 22) {
                    unit.showDelta(amount);
                    BattleScreen.adjustHp(unit,0, amount);
                }
                else if (action == 23) {
                    BattleScreen.adjustHp(unit,amount, 0);
                }
                else if (action== 31) {
                    unit.showDelta(amount);
                    BattleScreen.adjustStat(unit,0, amount);
                }
                else if (action == 32) {
                    BattleScreen.adjustStat(unit, amount, 0);
                }
                unit.addAction(action, cmdType, amount, text, targetType, cmdType);
                // Only an exact match of this text marks the unit as resting, and that happens
                // after the action has been queued.
                if (text.equals("休息")) {
                    unit.resting = true;
                }
            }
        }
    }

    private static void removeEntity(Network packet) {
        // Field 5 selects the kind. Kinds -1 to 7 and 99 are recorded as they are. Kind 8 first
        // removes the entity named in field 2, and if that entity was the partner it also clears
        // the partner and the selected monster. Kind 11 and every other value are dropped.
        switch (packet.getInt(5)) {
            case 8: {
                final work.battle.BattleScreen battle = (BattleScreen) work.widget.ScreenStack.getInstance()
                        .findScreen(24);
                if (battle != null) {
                    GameState.store.remove(packet.getInt(2));
                    if (battle.partner != null && packet.getInt(2) == battle.partner.getId()) {
                        battle.partner = null;
                        GameState.selectedMonster = null;
                    }
                    battle.rebuildLists();
                }
                break;
            }
            case -1:
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 99:
                break;
            case 11:
                if (packet.getByte(7) != 0) {
                    packet.getByte(7);
                }
                // falls through: not recorded
            default:
                return;
        }
        // The whole packet is appended to images, which phase type 2 later hands to the battle
        // screen.
        final Value[] vals = UiUtil.sliceRecords(packet.fields.size(), 0, packet);
        GameState.images.addElement(vals);
    }

    private static void applyPhaseChange(Network packet) {
        byte type = packet.getByte(0);
        int entityId = packet.getInt(1);
        packet.getInt(3);
        if (type == 0) {
            // Type 0 clears the battle, the store and the collected images so the next battle
            // starts empty.
            dataStore.clearBattle();
            GameState.store.clear();
            Stage.reset();
            GameState.images.removeAllElements();
            if (work.form.TextInputForm.current != null) {
                work.form.TextInputForm.current.close(true);
            }
            MenuScreen.refreshScreen(work.widget.ScreenStack.getInstance().findScreen(91));
        }
        else if (type == 1) {
            work.battle.BattleScreen battle = (BattleScreen) work.widget.ScreenStack.getInstance().findScreen(24);
            if (battle == null) {
                // Flag 128 is cleared only when a new battle screen is built.
                connection.setFlag(128, false);
                Stage.reset();
                final work.widget.Widget activeScreen =
                        work.widget.ScreenStack.getInstance().findScreen(work.widget.ScreenStack.getInstance().getTopId());
                // Screens with ids in the 21xxx or 22xxx range stay on the stack under the battle.
                // Any other top screen clears the whole stack.
                if (activeScreen.screenId / 1000 != 21 && activeScreen.screenId / 1000 != 22) {
                    work.widget.ScreenStack.getInstance().clear(true);
                }
                else {
                    work.widget.ScreenStack.getInstance().popTo(activeScreen.screenId);
                }
                battle = (BattleScreen) work.widget.ScreenStack.getInstance().pushScreen(24,
                        (byte) 3,
                        new BattleScreen());
                battle.start();
                gameState.enterBattle();
                // Backdrop screen 108 is pushed only if it is not already present. It gets battle
                // mode 2, and widgets 108009 and 108007 are hidden.
                if (WorldView.showDoor) {
                    dataStore.battleMode = 2;
                    work.widget.GameScreen backdrop = work.widget.ScreenStack.getInstance().findScreen(108);
                    if (backdrop == null) {
                        backdrop = work.widget.ScreenStack.getInstance().pushScreen(108,
                                (byte) 3,
                                new work.widget.GameScreen(0, 0, 0, -1));
                        dataStore.showBackdrop(backdrop, dataStore.battleMode);
                        backdrop.setVisible(108009, false);
                        backdrop.setVisible(108007, false);
                    }
                }
                work.widget.ScreenStack.getInstance().update();
                // The entry toast is shown only when one of those kept screens was on top. With
                // originY 100 it appears at y = 10.
                if (activeScreen.screenId / 1000 == 21 || activeScreen.screenId / 1000 == 22) {
                    work.widget.ScreenStack.getInstance().showToast("",
                            "注意，你已进入战斗",
                            240,
                            0,
                            (Stage.originY >> 1) - 40,
                            1000L);
                }
            }
            // This also runs for a battle screen that was already open.
            if (battle != null) {
                battle.begin();
                BattleScreen.setRunning(true);
            }
        }
        else if (type == 2) {
            final work.battle.BattleScreen battle = (BattleScreen) work.widget.ScreenStack.getInstance().findScreen(
                    24);
            if (battle != null) {
                battle.setImages(GameState.images);
            }
        }
        else if (type == 4) {
            // Type 4 does nothing until a player exists.
            if (GameState.player == null) {
                return;
            }
            TileMap.getInstance().restore();
            connection.setFlag(16384, true);
            final work.battle.BattleScreen battle = (BattleScreen) work.widget.ScreenStack.getInstance().findScreen(
                    24);
            if (battle != null) {
                battle.close(true);
            }
        }
        else if (type == 6) {
            final work.battle.BattleScreen battle = (BattleScreen) work.widget.ScreenStack.getInstance().findScreen(
                    24);
            // Type 6 with the player's own id leaves the battle. Any other id removes only that
            // entity from the battle.
            if (entityId == GameState.player.getId()) {
                TileMap.getInstance().restore();
                dataStore.selection = null;
                if (battle != null) {
                    battle.close(true);
                }
            }
            else if (battle != null) {
                GameState.store.remove(entityId);
                battle.rebuildLists();
            }
        }
    }

    private static void applyObjectUpdate(Network packet) {
        Tower obj = GameState.findTower(packet.getInt(0));
        // Existing objects of type 200 or 201 are never overwritten by this message.
        if (obj != null && (obj.getType() == 200 || obj.getType() == 201)) {
            return;
        }
        obj = GameState.getOrCreateTower(packet.getInt(0),
                packet.getInt(3));
        final int size = packet.fields.size();
        obj.values.removeAllElements();
        for (int i = 0; i < size; i++) {
            obj.values.addElement(packet.fields.elementAt(i));
            // The state always comes from field 10 of the packet.
            obj.state = packet.getByte(10);
        }
        // rebuild runs on the newly copied values before the object is placed.
        obj.rebuild();
        obj.place();
        Stage.dirty = true;
    }

    private static void applyNotice(Network packet) {
        byte eventType = packet.getByte(0);
        String message = packet.getString(1);
        // Types 1 and 2 are accepted and ignored. Types 3 and 4 store the text as it arrives.
        if (eventType == 1 || eventType == 2) {
            // nothing is done for these types
        }
        else if (eventType == 3) {
            dataStore.currentText = message;
        }
        else if (eventType == 4) {
            dataStore.cardNumber = message;
            }
        else if (eventType == 5) {
            final work.widget.Widget worldPanel = work.widget.ScreenStack.getInstance().findScreen(3);
            if (worldPanel == null) {
                return;
            }

            // The tips sit at the right edge of panel 3, a quarter of its height down. The box is
            // sized one line taller than the text.
            WorldView.tipBox = new  work.widget.ScrollList(80, 150, 1000, 0, 0);
            WorldView.tipText = new  work.widget.ScrollList(100, 150, 1000, 0, 0);
           WorldView.tipText.posX = (short) (worldPanel.posX + worldPanel.width);
            WorldView.tipText.posY = (short) (worldPanel.posY + (worldPanel.height >> 2));
            WorldView.tipBox.posX = (short) (worldPanel.posX + worldPanel.width);
            WorldView.tipBox.posY = (short) (worldPanel.posY + (worldPanel.height >> 2));
            WorldView.tipText.setText("恭喜升一级，您可以点击天问精灵了解目前可以做的事情。");
            WorldView.tipBox.setSize(100,
                WorldView.tipText.getLineCount() + 1);
            WorldView.tipVisible = true;
        }
    }

    private static void applyPanelFlag(Network packet) {
        final byte flag = packet.getByte(0);
        // The byte at value index 21 is the inverse of the flag, so 0 stores 1 and 1 stores 0.
        // Other values change nothing. The player must exist and hold at least 22 values.
        switch (flag) {
            case 0:
                GameState.player.values.setElementAt(new ByteValue((byte) 1), 21);
                break;
            case 1:
                GameState.player.values.setElementAt(new ByteValue((byte) 0), 21);
                break;
        }
    }

    private static void applyEntityInfo(Network packet) {
        PhoneRecord phone = null;
        // Stage is disabled before the id check, so it stays disabled even when the packet belongs
        // to another entity and is dropped.
        Stage.setEnabled(false, false);
        final int entityId = packet.getInt(0);
        final byte count = packet.getByte(1);
        if (entityId != GameState.player.getId()) {
            return;
        }
        // Entry i spans fields 2+13i..14+13i, so entry 1 uses 15..27. If the first entry's state
        // is not 0, no record is found and nothing is stored for it.
        for (int i = 0; i < count; i++) {
            // the record from the previous entry is reused when this one is not new
            if (packet.getByte((i * 13) + 5) == 0
                    && (phone = GameState.findPlace(packet.getInt((i * 13) + 2))) == null) {
                phone = GameState.addPlace(packet.getInt((i * 13) + 2),
                        packet.getInt((i * 13) + 10),
                        packet.getShort((i * 13) + 3));
            }
            if (phone != null) {
                phone.id = packet.getInt((i * 13) + 2);
                phone.kind = packet.getInt((i * 13) + 10);
                phone.level = packet.getShort((i * 13) + 3);
                phone.grade = packet.getShort((i * 13) + 4);
                phone.amount = packet.getShort((i * 13) + 6);
                phone.state = packet.getByte((i * 13) + 5);
                phone.name = packet.getString((i * 13) + 11);
                phone.value = packet.getInt((i * 13) + 9);
                phone.iconId = packet.getInt((i * 13) + 8);
                phone.current = packet.getShort((i * 13) + 12);
                phone.limit = packet.getShort((i * 13) + 13);
                phone.quality = packet.getByte((i * 13) + 14);
            }
            final work.widget.GameScreen activeScreen =
                    work.widget.ScreenStack.getInstance().findScreen(7);
            if (activeScreen != null) {
                actionQueue.refreshList(activeScreen, 7004, 0, false, (byte) -1);
            }
        }
    }

}
