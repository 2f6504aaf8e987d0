package work.main;

import app.ui.ByteValue;
import app.ui.Config;
import app.ui.IdHolder;
import app.ui.IntValue;
import app.ui.LongValue;
import app.ui.Reader;
import app.ui.ShortValue;
import app.ui.StringValue;
import app.ui.UiUtil;
import app.ui.Value;

import java.util.Vector;
import javax.microedition.midlet.MIDlet;

import work.constants.GameText;
import work.entity.GameState;
import work.entity.Monster;
import work.entity.PhoneRecord;
import work.form.TextInputForm;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList;
import work.widget.ScrollList2;
import work.widget.TextField2;

public final class StatusPanel {
    private String[] fieldNames;
    private String[] choiceNames;
    private String[] fieldLabels;
    private byte[] fieldIndexes;
    public byte[] data;
    private String titleText;
    private String password;
    public static String[] labels;
    public Value[] values;
    public Vector formats = null;
    public int selectedIndex = -1;
    public Vector entries4;
    private boolean needsRefresh;
    public Vector entries5;
    public int selectedIndex2 = -1;
    public byte mode2;
    public Vector pending;
    public Vector queue2;
    public Vector slots2;
    public Vector actions;
    public PhoneRecord[] slots;
    private PhoneRecord currentConfig;
    public Vector entries;
    public Vector items = null;
    public Vector records = null;
    public Vector notices = null;
    public Vector abortList;
    public DialogManager inputState;
    public BattlePanel controller;
    public boolean exchanging;
    public Vector arrayList;
    public static boolean autoLogin = true;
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
        if (screen.getKey() == ScreenStack.toKey(7)) {
            entry = this.controller.findSelected(screen, this.entries4, 7004, 0, true, false);
        } else if (screen.getKey() == ScreenStack.toKey(5)) {
            entry = this.controller.findSelected(screen, this.formats, 5008, 5012, true, false);
        }
        if (entry != null) {
            if (label.equals(GameText.actionLabels[3])) {
                if (PhoneRecord.isInNumberRange(100, entry.mapY) || PhoneRecord.isInNumberRange(110, entry.mapY)) {
                    // Range 11 is checked only inside ranges 100 and 110. It asks the server and
                    // keeps the entry for the reply instead of sending the command.
                    if (PhoneRecord.isInNumberRange(11, entry.mapY)) {
                        DataReader.getInstance();
                        DataReader.send(1009, new ShortValue((short) 99), new IntValue(entry.mapX));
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
                    DataReader.getInstance();
                    DataReader.send(1009, new ShortValue((short) 111));
                } else if (PhoneRecord.isInNumberRange(20, entry.mapY)) {
                    // A thousands digit of 2 in tileY shows a message and sends nothing.
                    if (entry.tileY / 1000 == 2) {
                        gsc.showDialog("", GameText.messages[55], 208, 0, (Screen.height >> 1) - 40, 1000L);
                    } else {
                        DataReader.getInstance();
                        DataReader.send(1009, new ShortValue((short) 4), new IntValue(entry.mapX), new IntValue(GameState.player.getId()));
                        gsc.pushScreen(47, (byte) 3, new GameScreen(0, 0, 0, -1));
                        this.currentConfig = entry;
                    }
                } else if (PhoneRecord.isInNumberRange(23, entry.mapY)) {
                    if (PhoneRecord.isInNumberRange(54, entry.mapY)) {
                        this.controller.openMode = 1;
                        Screen.setLoading(false, false);
                        BattlePanel.getInstance().open(1, screen, true, null, true);
                    } else if (PhoneRecord.isInNumberRange(52, entry.mapY)) {
                        this.controller.openMode = 2;
                        Screen.setLoading(false, false);
                        BattlePanel.getInstance().open(1, screen, true, null, true);
                    } else if (PhoneRecord.isInNumberRange(55, entry.mapY)) {
                        DataReader.getInstance();
                        DataReader.send(1130, new ByteValue((byte) 57));
                    } else if (PhoneRecord.isInNumberRange(56, entry.mapY)) {
                        DataReader.getInstance();
                        DataReader.send(1130, new ByteValue((byte) 58));
                    } else if (PhoneRecord.isInNumberRange(51, entry.mapY)) {
                        DataReader.getInstance();
                        DataReader.send(1009, new ShortValue((short) 68), new IntValue(entry.mapX));
                        ScreenStack.getInstance().pushScreen(13, (byte) 3, new GameScreen(0, 0, 0, -1));
                    } else if (PhoneRecord.toUnsigned(entry.mapY) / 100000L == 23501L) {
                        // needsRefresh is set here and cleared on the 23502 branch, so it records
                        // which of the two was chosen last.
                        this.needsRefresh = true;
                        DataReader.getInstance();
                        DataReader.send(2055, new IntValue(0), new ByteValue((byte) 1), new IdHolder(entry.mapX));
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
                            if (screen.getKey() == ScreenStack.toKey(7)) {
                                Screen.setLoading(false, false);
                                screen.showWidget(7016, true);
                                screen.showWidget(7015, false);
                                screen.getWidget(7016).setStyle(67108992, true);
                                ((ScrollList2) screen.getWidget(7016)).setItems(menuItems);
                                ((ScrollList2) screen.getWidget(7016)).setArrowSize(18);
                                ((ScrollList) screen.getWidget(7015)).posY = (short) (((ScrollList2) screen.getWidget(7016)).posY + screen.itemHeight - 12);
                            } else if (screen.getKey() == ScreenStack.toKey(5)) {
                                screen.showWidget(5016, true);
                                screen.showWidget(5015, false);
                                screen.getWidget(5016).setStyle(67108992, true);
                                ((ScrollList2) screen.getWidget(5016)).setItems(menuItems);
                                ((ScrollList2) screen.getWidget(5016)).setMode(2, true);
                                ((ScrollList2) screen.getWidget(5016)).setArrowSize(18);
                                ((ScrollList) screen.getWidget(5015)).posY = (short) (((ScrollList2) screen.getWidget(5016)).posY + screen.itemHeight - 12);
                            }
                        }
                    } else if (PhoneRecord.isValidNumber((byte) 1, entry.mapY)) {
                        GameScreen _screen2 = gsc.pushScreen(11, (byte) 3, new GameScreen(0, 0, 0, -1));
                        this.selectedIndex2 = entry.mapX;
                        this.mode2 = (byte) 2;
                        DataReader.getInstance();
                        DataReader.send(1009, new ShortValue((short) 86), new IntValue(this.selectedIndex2));
                        fillList(11001, _screen2);
                        showDetail(_screen2);
                        // Screen 5 is closed only after the new screen is filled, and the new
                        // screen is then made modal over id 5.
                        gsc.closeScreen(5);
                        _screen2.setModalId(5);
                    } else {
                        DataReader.getInstance();
                        DataReader.send(1009, new ShortValue((short) 4), new IntValue(entry.mapX), new IntValue(GameState.player.getId()));
                    }
                } else {
                    DataReader.getInstance();
                    DataReader.send(1009, new ShortValue((short) 4), new IntValue(entry.mapX), new IntValue(GameState.player.getId()));
                }
            } else if (label.equals(GameText.moduleLabels[133].substring(0, 2))) {
                if (PhoneRecord.isInNumberRange(50, entry.mapY)) {
                    DataReader.getInstance();
                    DataReader.send(1503, new ByteValue((byte) 1), new IntValue(entry.mapX));
                }
            } else if (label.equals(GameText.actionLabels[5])) {
                Screen.setLoading(false, false);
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
                        if (screen.getKey() == ScreenStack.toKey(7)) {
                            gsc.showMenu(sb.toString(), "", ScreenStack.toKey(7) + 103, -1, false, screen, null);
                        } else if (screen.getKey() == ScreenStack.toKey(5)) {
                            gsc.showMenu(sb.toString(), "", ScreenStack.toKey(5) + 2, -1, false, screen, null);
                        }
                    } else {
                        DialogManager.showItemInfo(entry, entry.width);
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

    public static void updateStatusText(GameScreen screen) {
        int gold = ((IntValue) GameState.player.units.elementAt(15)).value;
        int money = ((IntValue) GameState.player.units.elementAt(17)).value;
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
        list.setRange(0, list.getTotalHeight());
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
        LongValue pack = new LongValue();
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
        this.inputState.sendDirect(pack.toBytes());
        Screen.setLoading(false, false);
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
        LongValue pack = new LongValue();
        pack.setCommand(1051);
        pack.writeString(this.titleText);
        pack.writeString(this.password);
        pack.writeString(this.choiceNames[index]);
        pack.writeInt(1);
        // parallel is the inverse of the proxy byte written below: 0 through the proxy, 1 on a
        // direct connection.
        int parallel = DialogManager.proxyMode ? 0 : 1;
        if (DialogManager.proxyMode) {
            pack.writeByte(1);
        } else {
            pack.writeByte(0);
        }
        UiUtil.sendLoginRequest(this.titleText, this.password, index, parallel, 0, 2);
        // The credentials are cleared once the login request holds them, so a repeated select
        // returns at the first check until the login form sets them again.
        this.titleText = null;
        this.password = null;
        this.inputState.send(pack.toBytes());
        Screen.setLoading(false, true);
    }

    public final void handleLoginAction(GameScreen screen) {
        switch (screen.focusedWidget.code) {
            case 2015:
                TextInputForm.open(GameText.messages[371], 13, 4, ((TextField2) screen.getWidget(2015)).takeText().toString(), screen.display);
                return;
            case 2016:
                TextInputForm.open(GameText.messages[372], 13, 65536, ((TextField2) screen.getWidget(2016)).takeText().toString(), screen.display);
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
                    Session.ready = false;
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
                MyMidlet.instance.quit(true);
                return;
            case 2008:
                ScreenStack.getInstance().showMenu("", GameText.messages[400], ScreenStack.toKey(2) + 2, ScreenStack.toKey(2) + 102, false, screen, null);
                return;
            case 2009:
                String[] options2 = {GameText.messages[351], GameText.messages[352]};
                DialogManager.showPopupMenu(((LabelItem) screen.getWidget(2009)).posX + 20, ((LabelItem) screen.getWidget(2009)).posY - 40, 1, 36, 0, options2, 67108864, screen);
                return;
            case 2010:
                ScreenStack.getInstance().pushScreen(114, (byte) 3, new GameScreen(0, 0, 0, -1));
                return;
            case 2011:
                // Connect without the 1077 packet, so the registration packet below is the first
                // one sent before the connection starts.
                connectToServer(false, null);
                LongValue pb = new LongValue();
                pb.setCommand(1055);
                pb.writeByte(2);
                pb.writeInt(loadStormId());
                pb.writeInt(loadOrCreateSessionId());
                this.inputState.send(pb.toBytes());
                this.inputState.connection.start();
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
        DialogManager.connecting = true;
        DialogManager.connected = false;
        // Host precedence: an explicit ip, then the proxy URL, then the default host text.
        String hostname = ip != null ? ip : DialogManager.proxyMode ? DialogManager.buildUrl("http://", true) : GameText.messages[5];
        this.inputState.connection.url = hostname;
        // The session id and sequence restart at zero for every new connection.
        Config.sessionId = 0;
        Config.sequence = 0;
        // Without login, only the URL is set and nothing is started. The caller queues its own
        // packet and starts the connection.
        if (login) {
            LongValue pb = new LongValue();
            pb.setCommand(1077);
            pb.writeInt(GameText.fontHeight);
            pb.writeString(DialogManager.getClientInfo());
            pb.writeByte(0);
            pb.writeString("");
            this.inputState.send(pb.toBytes());
            this.inputState.connection.start();
        }
        Screen.resetState();
        Screen.setLoading(false, true);
    }

    public static void sendQuickCommand(int mode) {
        // This opens the same screen as the 2010 action, but with slot 0 set to 1.
        GameScreen screen = ScreenStack.getInstance().pushScreen(114, (byte) 3, new GameScreen(0, 0, 0, -1));
        screen.getSlot(0).setValue(1);
    }

    public final void sendProfileUpdate(GameScreen screen) {
        LongValue pack = new LongValue();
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
        this.inputState.send(pack.toBytes());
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

    public final void loadStatusTable(DataReader dataReader, GameScreen screen) {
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
        // The table must be filled before the stage is set up from it.
        setupStage((byte) 0, screen);
    }
}
