package work.main;

import app.ui.BoolValue;
import app.ui.ByteValue;
import app.ui.IntValue;
import app.ui.LongValue;
import app.ui.StringValue;
import app.ui.UiUtil;
import app.ui.Value;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import work.constants.GameText;
import work.constants.Sprite;
import work.entity.GameState;
import work.entity.Monster;
import work.entity.PhoneRecord;
import work.entity.Piece;
import work.widget.ButtonItem;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.ScreenStack;
import work.widget.ScrollList;
import work.widget.SelectList;
import work.widget.Widget;

/**
 * 处理服务器下发的数据包，将不同类型的数据包分发到相应的处理方法
 */
 public final class PacketDispatcher {

    public static GameController connection;
    
    // 状态面板 - 获取单例实例
    private static StatusPanel gameState = StatusPanel.getInstance();
    
    // 菜单界面 - 获取单例实例
    private static MenuScreen dataStore = MenuScreen.getInstance();

    // 分块接收中的图片字节缓冲区
    private static byte[] scratch;

    // 图片写入偏移量
    private static short imageOffset;
    
    /**
     * 更新玩家单元中的文本值（下标 20 或 38）
     */
    private static void handleNotice2(Network packet) {
        byte op;
        if ((op = packet.readByte(0)) == 1) {
            String name = packet.readString(1);
            ((StringValue) GameState.player.units.elementAt(20)).setValue(name);
        } else if (op == 3) {
            String country = packet.readString(1);
            GameState.player.units.setElementAt(new StringValue(country), 38);
        }
    }

    /**
     * 按键值（字段1 * 1000 + 字段2）从事件列表中移除一条记录
     */
    private static void removeItem(Network packet) {
        // The key joins field 1 and field 2. Field 1 = 12 and field 2 = 5 give 12005, so field 2
        // must stay below 1000 for keys to be unique.
        short op;
        switch (op = packet.readShort(0)) {
            case 4:
                int targetKey = packet.readInt(1);
                for (int i = 0; i < GameState.events.size(); i++) {
                    Value[] itemData = (Value[]) GameState.events.elementAt(i);
                    if (itemData[1].toInt() * 1000 + itemData[2].toInt() == targetKey) {
                        GameState.events.removeElementAt(i);
                        // Only the first matching record is removed. Returning right away means
                        // the index shift caused by the removal is never seen.
                        return;
                    }
                }
                break;
        }
    }

    /**
     * 按类型更新各列表、详情记录并刷新相应界面
     */
    private static void handleItemUpdate(Network packet) {
        byte op;
        // The waiting state is cleared for every op, including ops that do nothing.
        Display.setWaiting(false, false);
        switch (op = packet.readByte(0)) {
            case 1:
                GameScreen gs2 = ScreenStack.getInstance().findScreen(68);
                // The rows are cleared even when screen 68 is closed. In that case the packet's
                // rows are not read.
                gameState.skillRows.removeAllElements();
                if (gs2 != null) {
                    gs2.setSlot(7, new ByteValue(packet.readByte(1)));
                    gs2.setSlot(8, new ByteValue(packet.readByte(2)));
                    if (((ByteValue) gs2.getSlot(7)).value > 0) {
                        for (int q = 0; q < gs2.getSlot(8).toInt(); q++) {
                            // Row q starts at value 3 + 6 * q. For example, q = 2 starts at 15.
                            Value[] row = UiUtil.sliceRecords(6, 3 + q * 6, packet);
                            gameState.skillRows.addElement(row);
                        }
                    }
                    gameState.refreshList2(gs2);
                }
                break;
            case 0:
                ScreenStack.getInstance().findScreen(68);
                // The count is read from the Network singleton rather than from the packet
                // argument, which assumes they are the same packet.
                byte recordCount = Network.getInstance().readByte(1);
                if (recordCount == 1) {
                    Value[] record = UiUtil.sliceRecords(12, 2, packet);
                    // dataStore.counts is checked only against records visited before a match.
                    // With an empty event list it is never updated.
                    for (int i = 0; i < GameState.events.size(); i++) {
                        Value[] oldRecord = (Value[]) (GameState.events.elementAt(i));
                        if (dataStore.counts != null) {
                            if (dataStore.counts[0] == record[1].toInt()) {
                                dataStore.counts[1] = record[2].toInt();
                            }
                        }
                        if (oldRecord[1].toInt() == record[1].toInt()) {
                            GameState.events.setElementAt(record, i);
                            return;
                        }
                    }
                    GameState.events.addElement(record);
                } else if (recordCount > 1) {
                    // The loop bound is read again on every pass.
                    for (int i = 0; i < Network.getInstance().readByte(1); i++) {
                        Value[] record = UiUtil.sliceRecords(12, 2 + i * 12, packet);
                        GameState.events.addElement(record);
                    }
                }
                break;
            case 12:
                GameScreen gs1 = ScreenStack.getInstance().findScreen(68);
                for (int i = 0; i < GameState.events.size(); i++) {
                    Value[] item = (Value[]) GameState.events.elementAt(i);
                    if (item[1].toInt() == packet.readInt(1)) {
                        item[10] = new ByteValue(packet.readByte(2));
                        GameState.events.setElementAt(item, i);
                        break;
                    }
                }
                if (gs1 != null) {
                    gameState.refreshList2(gs1);
                }
                break;
            case 14:
                byte rewardCount = Network.getInstance().readByte(1);
                if (GameState.rewards == null) {
                    GameState.rewards = new Vector<>(5);
                }
                GameState.rewards.removeAllElements();
                for (int i = 0; i < rewardCount; i++) {
                    Value[] record = UiUtil.sliceRecords(12, 2 + i * 12, packet);
                    GameState.rewards.addElement(record);
                }
                break;
            case 6:
                // Byte 4 picks the message: 1 uses text 306, above 1 uses text 307, and 0 or less
                // shows no dialog.
                if (packet.readByte(4) == 1) {
                    String tip = GameText.messages[306] + packet.readString(1);
                    ScreenStack.getInstance().showDialog("", tip, 96, 0, (Display.screenHeight >> 1) - 40, 0L);
                } else if (packet.readByte(4) > 1) {
                    String tip = GameText.messages[307] + packet.readString(1);
                    ScreenStack.getInstance().showDialog("", tip, 96, 0, (Display.screenHeight >> 1) - 40, 0L);
                }
                GameScreen gs11 = ScreenStack.getInstance().findScreen(66);
                if (gs11 != null) {
                    // Slot 6 of screen 66 picks the first byte of command 1103. Any value other
                    // than 0, 1 or 2 sends nothing.
                    switch (gs11.getSlot(6).toInt()) {
                        case 0:
                            Network.getInstance();
                            Network.sendCommand(1103, new ByteValue((byte)3), new IntValue(Session.roleId), (ByteValue)gs11.getSlot(0), new ByteValue((byte)7));
                            break;
                        case 1:
                            Network.getInstance();
                            Network.sendCommand(1103, new ByteValue((byte)11), new IntValue(Session.roleId), (ByteValue)gs11.getSlot(0), new ByteValue((byte)7));
                            break;
                        case 2:
                            Network.getInstance();
                            Network.sendCommand(1103, new ByteValue((byte)10), new IntValue(Session.roleId), (ByteValue)gs11.getSlot(0), new ByteValue((byte)7));
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 5:
                break;
            case 2:    
                GameScreen gs3 = ScreenStack.getInstance().findScreen(69);
                gameState.detailRecord = UiUtil.sliceRecords(9, 1, packet);
                if (gs3 != null) {
                    gameState.fillSummary(gs3);
                }
                break;
            case 4:
                // Unlike case 13, case 4 stores the record even when screen 67 is closed.
                gameState.currentSlot = UiUtil.sliceRecords(11, 1, packet);
                GameScreen gs4 = ScreenStack.getInstance().findScreen(67);
                if (gs4 != null) {
                    gameState.buildSettingsPanel(gs4);
                }
                break;
            case 7:
                gameState.detailRecord = UiUtil.sliceRecords(6, 1, packet);
                // Case 7 always pushes screen 69, whether or not it is already open.
                GameScreen gs5 = ScreenStack.getInstance().pushScreen(69, (byte)3, new GameScreen(0, 0, 0, -1));
                gameState.fillDetail(gs5);
                break;
            case 3:
                gameState.markers.removeAllElements();
                // The markers are cleared before the screen check, so a closed screen 66 leaves
                // them empty and the rows unread.
                GameScreen gs6 = ScreenStack.getInstance().findScreen(66);
                if (gs6 != null) {
                    ((ByteValue)gs6.getSlot(1)).value = packet.readByte(1);
                    ((ByteValue)gs6.getSlot(2)).value = packet.readByte(2);
                    ((GridView) gs6.findWidget(66007)).setTotalWidth(3 * ((ByteValue)gs6.getSlot(2)).value);
                    // The content height ends at the bottom of the grid, whose width is 3 per row.
                    gs6.contentHeight = gs6.findWidget(66007).posY + gs6.findWidget(66007).height;
                }
                if (gs6 == null) {
                    break;
                }
                for (int i = 0; i < ((ByteValue)gs6.getSlot(2)).value; i++) {
                    Value[] row = UiUtil.sliceRecords(6, 3 + i * 6, packet);
                    gameState.markers.addElement(row);
                }
                gameState.buildUnitRows(gs6);
                break;
            case 11:
                break;    
            case 9:
                break;    
            case 8:
                GameScreen gs7 = ScreenStack.getInstance().findScreen(68);
                gameState.itemRows.removeAllElements();
                if (gs7 != null) {
                    gs7.setSlot(4, new ByteValue(packet.readByte(1)));
                    gs7.setSlot(5, new ByteValue(packet.readByte(2)));
                    if (((ByteValue)gs7.getSlot(4)).value > 0) {
                        for (int i = 0; i < gs7.getSlot(5).toInt(); i++) {
                            Value[] row = UiUtil.sliceRecords(6, 3 + i * 6, packet);
                            gameState.itemRows.addElement(row);
                        }
                    } else {
                        // When slot 4 is zero or less, the grid is emptied instead of filled.
                        gs7.clearWidget(68007);
                    }
                    gameState.refreshList2(gs7);
                }
                break;
            case 13:
                GameScreen gs8 = ScreenStack.getInstance().findScreen(67);
                if (gs8 != null) {
                    gs8.setLabels(GameText.moduleLabels[128], GameText.actionLabels[0], GameText.actionLabels[1]);
                    gameState.currentSlot = UiUtil.sliceRecords(11, 1, packet);
                    gameState.buildSettingsPanel(gs8);
                }
                break;
            case 16:
                byte bagCount = Network.getInstance().readByte(1);
                // The bag list is replaced on every packet, so a count of 0 leaves it empty.
                dataStore.bagItems = new Vector<>();
                for (int i = 0; i < bagCount; i++) {
                    Value[] record = UiUtil.sliceRecords(12, 2 + i * 12, packet);
                    dataStore.bagItems.addElement(record);
                }
                break;
            case 15:
                if (packet.readByte(1) == 0) {
                    ScreenStack.getInstance().showDialog("", "对不起，您还没有任何称号！", 112, 0, Display.screenHeight >> 1, 1000L);
                } else {
                    GameScreen gs9 = ScreenStack.getInstance().findScreen(83);
                    if (gs9 == null) {
                        // Screen 83 is reused if it is open and pushed only when it is missing.
                        gs9 = ScreenStack.getInstance().pushScreen(83,(byte) 3,new GameScreen(0, 0, 0, -1));
                    }
                    gameState.layoutItems(gs9, packet);
                }
                break;
            case 10:
                break;    
        }
    }

    /**
     * 分块接收图片
     *
     * phase 为 2 时建立新的缓冲区并写入第一块，
     * 为 4 时写入最后一块并解码为背景图片，其余情况追加数据块。
     *
     * @param packet 网络数据包
     */
    private static void receiveImageChunk(Network packet) {
        // Every field is read in order, including the two whose values are discarded, so that the
        // tail bytes are taken from position 15.
        packet.readInt(0);
        int totalSize = packet.readInt(1);
        byte kind = packet.readByte(2);
        byte phase = packet.readByte(3);
        packet.readInt(4);
        short x = packet.readShort(5);
        short y = packet.readShort(6);
        byte mode = packet.readByte(7);
        byte flag = packet.readByte(8);
        short w = packet.readShort(9);
        short h = packet.readShort(10);
        int r = packet.readInt(11);
        int g = packet.readInt(12);
        int b = packet.readInt(13);
        short chunkLength = packet.readShort(14);
        byte[] tail = packet.readBytes(15);
        switch (kind) {
            case 2:
                // Only kind 2 is handled. Phase 4 with no buffer does nothing.
                if (phase == 4) {
                    // 写入最后一块并解码
                    if (scratch != null) {
                        // A chunk that does not fit drops the whole buffer, so the next phase 4 or
                        // append is ignored until a new phase 2 arrives.
                        if (!chunkFits(tail, chunkLength)) {
                            scratch = null;
                            return;
                        }
                        System.arraycopy(tail, 0, scratch, imageOffset, chunkLength);
                        // The output buffer is sized by pngSize from width, flag and height, not
                        // by the bytes received, and createImage reads exactly that many bytes.
                        int iSize = Sprite.pngSize(w, flag, h);
                        // imageOffset is a short, so an offset above 32767 wraps negative, and
                        // chunkFits then rejects every later chunk of that image.
                        imageOffset += chunkLength;
                        byte[] buffer = new byte[iSize];
                        Sprite.writePng(x, y, mode, flag, scratch, w, h, r, g, b, buffer);
                        GameState.background = Image.createImage(buffer, 0, iSize);
                        // Clearing the buffer after decoding makes stray append or final chunks
                        // no-ops until the next phase 2.
                        scratch = null;
                        return;
                    }
                } else {
                    // Phase 2 always starts a new image, even if an earlier one was still being
                    // received: the buffer is reallocated at totalSize and the write offset goes
                    // back to zero.
                    if (phase == 2) {
                        // 初始化图片缓冲区
                        if (totalSize < 0) {
                            scratch = null;
                            return;
                        }
                        scratch = new byte[totalSize];
                        imageOffset = 0;
                        if (!chunkFits(tail, chunkLength)) {
                            scratch = null;
                            return;
                        }
                        System.arraycopy(tail, 0, scratch, imageOffset, chunkLength);
                        imageOffset += chunkLength;
                        return;
                    }
                    // A middle chunk is appended only while a buffer exists. Chunks that arrive
                    // before phase 2 are silently dropped.
                    if (scratch != null) {
                        // 追加图片数据分块
                        if (!chunkFits(tail, chunkLength)) {
                            scratch = null;
                            return;
                        }
                        System.arraycopy(tail, 0, scratch, imageOffset, chunkLength);
                        imageOffset += chunkLength;
                    }
                }
                break;
        }
    }

    /**
     * A chunk fits only if its declared length is between 0 and the bytes actually received, and
     * it ends inside the buffer. For example, with imageOffset 900 and length 200 the buffer must
     * hold at least 1100 bytes.
     */
    private static boolean chunkFits(byte[] tail, int length) {
        return scratch != null && tail != null && length >= 0 && length <= tail.length
                && imageOffset >= 0 && imageOffset + length <= scratch.length;
    }

    /**
     * 显示游戏更新弹窗
     *
     * 界面 10 不存在时直接交给 MyMidlet 处理；
     * 否则保存收到的更新信息，显示带"自动更新"和"进入官网"选项的菜单。
     *
     * @param packet 网络数据包
     */
    private static void showUpdateDialog(Network packet) {
        GameScreen gs = ScreenStack.getInstance().findScreen(10);
        if (gs == null) {
            // Without screen 10 nothing from the packet is kept, and the midlet resumes.
            MyMidlet.instance.resume(true);
            return;
        }

        MyMidlet.instance.updateUrl =  packet.readString(1);

        // The two menu options use keys offset from screen 10's key by 2 and by 102.
        ScreenStack.getInstance().showMenu(GameText.messages[363], "", ScreenStack.toKey(10)+2, ScreenStack.toKey(10)+102, false, gs, (new String[]{"自动更新","进入官网"}));
        Display.setWaiting(false, false);
    }

    /**
     * 为指定单位播放效果；若是玩家本人则同时更新结果记录并显示，最后关闭界面 8
     */
    private static void refreshPlayerInfo(Network packet) {
        int unitId = packet.readInt(0);
        // A null player or a different id takes the monster path. Only the player's own packet
        // updates and shows the result record.
        if (GameState.player == null || GameState.player.getOwnerId() != unitId) {
            Piece piece = GameState.findMonster(unitId);
            if (piece != null) {
                piece.effects.play(GameText.selectColor, 13);
            }
        } else {
            GameState.player.effects.play(GameText.selectColor, 13);
            dataStore.resultRecord = UiUtil.sliceRecords(12, 0, packet);
            dataStore.openResultView(dataStore.resultRecord, (byte) 1);
        }
        // Screen 8 is closed in both branches.
        GameScreen gs4 = ScreenStack.getInstance().findScreen(8);
        if (gs4 != null) {
            ScreenStack.getInstance().dismissScreen(8);
        }
    }

    /**
     * 回应服务器：以当前时间与收到的值异或，连同原值一起以命令 1012 发回
     */
    private static void sendKeyReply(Network packet) {
        // The cast keeps only the low 32 bits of the millisecond clock before the XOR.
        int mixed = (int) System.currentTimeMillis() ^ packet.readInt(0);
        LongValue pb = new LongValue();
        pb.begin(1012);
        pb.writeInt(packet.readInt(0));
        pb.writeInt(mixed);
        pb.writeInt(packet.readInt(6));
        // connection must be set before this packet arrives.
        connection.sendToSecondary(pb.toBytes());
    }

    /**
     * 用数据包中的全部值重建列表
     */
    private static void setFriendList(Network packet) {
        GameState.traps = null;
        // The list holds the packet's own value objects, not copies. An empty packet leaves an
        // empty list.
        GameState.traps = new Vector<>(5);
        int size = packet.values.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                GameState.traps.addElement(packet.values.elementAt(i));
            }
        }
    }

    /**
     * 更新或追加一条列表记录（按第 2 个值匹配），并刷新界面 47
     */
    private static void updateGroupList(Network packet) {
        GameScreen gs = ScreenStack.getInstance().findScreen(47);
        if (gs != null) {
            gameState.buttons = new Vector<>(5);
            int size = packet.values.size();
            for (int i = 0; i < size; i++) {
                gameState.buttons.addElement(packet.values.elementAt(i));
            }
            if (gameState.entries == null) {
                gameState.entries = new Vector<>(5);
            }
            if (gameState.entries.size() != 0) {
                int i = gameState.entries.size();
                for (int k = 0; k < i; k++) {
                    Vector records = (Vector) gameState.entries.elementAt(k);
                    IntValue iv2 = (IntValue) (records.elementAt(1));
                    // Entries are matched on their second value, which must be an IntValue in both
                    // vectors.
                    IntValue iv1 = (IntValue) (gameState.buttons.elementAt(1));
                    if (iv2.value == iv1.value) {
                        gameState.entries.setElementAt(gameState.buttons, k);
                        break;
                    }
                    // The new entry is appended only after the last entry has been compared
                    // without a match.
                    if (k == i - 1) {
                        gameState.entries.addElement(gameState.buttons);
                    }
                }
            } else {
                gameState.entries.addElement(gameState.buttons);
            }
            int total = 0;
            int size2 = GameState.places.size();
            for (int j = 0; j < size2; j++) {
                if (gameState.getRecord().mapY == ((PhoneRecord) (GameState.places.elementAt(j))).mapY) {
                    total += ((PhoneRecord) (GameState.places.elementAt(j))).width;
                }
            }
            // The entry list has already been updated when a zero total closes screen 47.
            if (total == 0) {
                ScreenStack.getInstance().dismissScreen(47);
                return;
            }
            gameState.buildEntryList(gs);
        }
    }

    /**
     * 追加一组记录并刷新界面 49
     */
    private static void addRecordList(Network packet) {
        GameScreen gs = ScreenStack.getInstance().findScreen(49);
        if (gs == null) {
            return;
        }
        Vector records = new Vector<>(5);
        int size = packet.values.size();
        for (int i = 0; i < size; i++) {
            records.addElement(packet.values.elementAt(i));
        }
        if (gameState.bcList == null) {
            gameState.bcList = new Vector<>(5);
        }
        // Records are always appended and never replaced.
        gameState.bcList.addElement(records);
        gameState.showDetails(gs);
    }

    /**
     * 在界面 102 中显示收到的文本
     */
    private static void showTip(Network packet) {
        GameScreen gs = ScreenStack.getInstance().findScreen(102);
        if (gs == null) {
            return;
        }
        String text = packet.readString(1);
        // An empty text leaves the screen's current lines in place.
        if (!(text.equals(""))) {
            MenuScreen.showTextLines(packet.readString(1), gs);
        }
    }

    /**
     * 打开或更新界面 101
     */
    private static void showTradeWindow(Network packet) {
        GameScreen gs1 = ScreenStack.getInstance().findScreen(5);
        GameScreen gs2 = ScreenStack.getInstance().findScreen(7);
        switch (packet.readByte(0)) {
            case 5:
            case 6:
                int iSelect = 0;
                GameScreen gs = ScreenStack.getInstance().pushScreen(101, (byte) 3, new GameScreen(0, 0, 0, -1));
                gs.setSlot(4, new BoolValue(true));
                // Op 6 takes the selection from screen 5's list if it is open, otherwise from
                // screen 7's, and otherwise it stays at 0.
                if (packet.readByte(0) == 6) {
                    if (gs1 != null) {
                        iSelect = ((SelectList) gs1.findWidget(5016)).getSelectedIndex();
                    } else if (gs2 != null) {
                        iSelect = ((SelectList) gs2.findWidget(7016)).getSelectedIndex();
                    }
                    gs.setSlot(0, new IntValue(iSelect));
                }
                if (packet.readByte(0) == 5) {
                    gs.setSlot(1, new IntValue(1));
                    ButtonItem btn = new ButtonItem("", 45, 40, 0, 0);
                    btn.setItemCode(((IntValue) GameState.player.units.elementAt(3)).value, 0, 0);
                    ((GridView) gs.findWidget(101006)).setCell(btn, 0);
                } else if (packet.readByte(0) == 6) {
                    gs.setSlot(1, new IntValue(2));
                    // Setting slot 5 to -1 stops later op 6 packets from setting this cell again.
                    if (((IntValue) gs.getSlot(5)).value == 0) {
                        ButtonItem btn = new ButtonItem("", 45, 40, 0, 0);
                        btn.setItemCode(((Monster) (GameState.monsterList.elementAt(iSelect))).getValueAt(1), 0, 0);
                        ((GridView) gs.findWidget(101006)).setCell(btn, 0);
                        ((IntValue) gs.getSlot(5)).value = -1;
                    }
                }
                ButtonItem dice = (ButtonItem) ((GridView) gs.findWidget(101007)).getCell(0);
                if (dice == null) {
                    dice = new ButtonItem("", 0, 0);
                    if (gs1 != null) {
                        dice.setIcon(PhoneRecord.buildFrame(((IntValue) gs1.getSlot(4)).value));
                    } else if (gs2 != null) {
                        dice.setIcon(PhoneRecord.buildFrame(((IntValue) gs2.getSlot(0)).value));
                    }
                    ((GridView) gs.findWidget(101007)).setCell(dice, 0);
                }
                ButtonItem label1 = (ButtonItem) gs.findWidget(101001);
                Widget unit1 = label1;
                label1.setText(packet.readString(1));
                ButtonItem label2 = (ButtonItem) gs.findWidget(101002);
                Widget unit2 = label2;
                label2.setText(packet.readString(2));
                ButtonItem unit3 = (ButtonItem) gs.findWidget(101004);
                if (packet.readByte(0) == 5) {
                    // 65280 is 0x00FF00. Op 5 highlights the first name and op 6 the second.
                    unit1.messageColor = 65280;
                    unit2.messageColor = GameText.colorPalette[10];
                    unit3.messageColor = GameText.colorPalette[3];
                } else if (packet.readByte(0) == 6) {
                    unit1.messageColor = GameText.colorPalette[10];
                    unit2.messageColor = 65280;
                    unit3.messageColor = GameText.colorPalette[3];
                }
                unit3.setText(packet.readString(4));
                if ("无法使用".equals(packet.readString(4))) {
                    unit3.messageColor = GameText.colorPalette[10];
                }
                ScrollList Wfield = (ScrollList) gs.findWidget(101005);
                StringBuffer buffer = UiUtil.appendString((StringBuffer) null, packet.readString(5));
                Wfield.clear();
                Wfield.addWords(buffer.toString());
                gs.contentHeight = Wfield.posY + Wfield.getTotalHeight();
                ScrollList Wfield1 = (ScrollList) gs.findWidget(101003);
                if (buffer.toString().startsWith("对")) {
                    ButtonItem dice1 = (ButtonItem) ((GridView) gs.findWidget(101007)).getCell(0);
                    dice1.setIcon((Sprite) null);
                }
                Wfield1.clear();
                Wfield1.addWords(packet.readString(3));
                gs.setSlot(3, new IntValue(StatusPanel.findSlotIndex(gs)));
                // The cursor of screen 5 or screen 7 is moved to the slot found on screen 101
                // before screen 5 is closed.
                if (gs1 != null) {
                    ((GridView) gs1.findWidget(5008)).setCursor(((IntValue) gs.getSlot(3)).value);
                } else if (gs2 != null) {
                    ((GridView) gs2.findWidget(7001)).setCursor(((IntValue) gs.getSlot(3)).value);
                }
                ScreenStack.getInstance().closeScreen(5);
                break;
            case 7:
            case 8:
            case 10:
                // The variable declared in case 5 is reused. Ops 7, 8 and 10 need screen 101 to be
                // open already.
                gs = ScreenStack.getInstance().findScreen(101);
                if (gs == null) {
                    return;
                }
                if (packet.readByte(0) == 10) {
                    gs.setSlot(2, new IntValue(2));
                }
                gs.showWidget(101017, false);
                gs.showWidget(101016, false);
                gs.showWidget(101014, true);
                gs.showWidget(101015, false);
                // Widget 101017 is centred horizontally at a quarter of the screen height. The
                // other widgets are placed 3 and 72 below its top.
                gs.findWidget(101017).setPosition((Display.screenWidth >>1)-gs.findWidget(101017).width/2, Display.screenHeight >> 2);
                gs.findWidget(101014).posY = (short)(gs.findWidget(101017).posY+3);
                gs.findWidget(101016).posY = (short)(gs.findWidget(101017).posY+72);
                gs.findWidget(101015).posY = (short)(gs.findWidget(101017).posY+72);
                gs.setSlot(4, new BoolValue(true));
                ((ScrollList) gs.findWidget(101014)).clear();
                ((ScrollList) gs.findWidget(101014)).addWords(packet.readString(1));
                break;
        }
    }    
}
