/*
 * Keeps the game's screens as an ordered stack, the last element topmost, and routes painting and
 * input through it. Screens are stored under code = id * 1000; most methods take ids, while
 * clearExcept and removeScreen compare full codes. pushScreen reuses a screen already on the stack
 * or builds one from a ".ui" resource via loadScreen and setupScreen, then appends it and moves
 * screen 91 back above it. paint walks bottom-up and handlePointer top-down, both skipping screens
 * whose flag bit 0x1 is clear. The static stackDepth follows screens whose id isStackedId rejects
 * as they are added, removed, hidden or shown.
 */
package work.widget;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import app.ui.UiUtil;
import javax.microedition.lcdui.Graphics;
import work.constants.GameText;
import work.constants.Listener;
import work.constants.Sprite;
import work.main.Display;
import work.main.GameController;
import work.main.StatusPanel;

public final class ScreenStack {
    private static ScreenStack mgr;
    public static boolean isBusy;
    private Vector screens;
    /**
     * The counting is spread over pushScreen, removeScreen, clearExcept, setPaused and
     * raiseOverlay, so a change to one must keep the others in step. It is zeroed when pushScreen
     * empties the stack and when handlePointer finds screen 3 alone.
     */
    public static byte stackDepth = 0;
    /**
     * Set true at the start of each handlePointer pass and cleared at the first visible screen, so
     * only the topmost visible screen gets the real input.
     */
    public static boolean firstUpdate = true;

    /**
     * Turns an id into the stored code: id 91 becomes 91000, and code / 1000 gives the id back.
     */
    public static int toKey(final int n) {
        return n * 1000;
    }

    public static ScreenStack getInstance() {
        if (ScreenStack.mgr == null) {
            ScreenStack.mgr = new ScreenStack();
        }
        return ScreenStack.mgr;
    }

    public ScreenStack() {
        UiUtil.initCornerSprite();
        this.screens = new Vector(5);
    }

    public final void paint(final Graphics graphics) {
        for (int size = this.screens.size(), i = 0; i < size; ++i) {
            final GameScreen gameScreen = (GameScreen)this.screens.elementAt(i);
            if ((gameScreen.flags & 0x1) != 0x0) {
                gameScreen.paint(graphics);
            }
        }
    }

    /**
     * n and n2 carry a key and an action, n3 and n4 a pointer position with -1 meaning none. The
     * topmost visible screen gets the real input; each visible screen below it gets onKey(0, 0,
     * -1, -1). Any exception ends the pass quietly, leaving lower screens unvisited.
     */
    public final void handlePointer(int n, int n2, final int n3, final int n4) {
        try {
            final int size = this.screens.size();
            ScreenStack.firstUpdate = true;
            for (int i = size - 1; i >= 0; --i) {
                // A handler can shrink the stack mid-pass; the pass stops once the index runs past
                // the end.
                if (i >= this.screens.size()) {
                    return;
                }
                final GameScreen gameScreen = (GameScreen)this.screens.elementAt(i);
                if (size == 1 && i == 0 && gameScreen.code / 1000 == 3) {
                    ScreenStack.stackDepth = 0;
                }
                if ((gameScreen.flags & 0x1) == 0x0) {
                    continue;
                }
                if (ScreenStack.firstUpdate) {
                    ScreenStack.firstUpdate = false;
                    // Pointer mapping applies only to the top screen and only when no key is
                    // given: a hit from getDirectionIndicator is sent as a direction key, the
                    // right and left soft keys and the center and right buttons become keyCodes[0]
                    // to [3], then GameController.handleTouch is tried. Any hit ends this screen's
                    // turn; with none, the pointer still reaches onKey below.
                    if (i == size - 1 && n == 0 && n2 == 0 && n3 != -1 && n4 != -1) {
                        final int directionIndicator = UiUtil.getDirectionIndicator(n3, n4, Display.screenWidth - 8, 20, 8, Display.screenHeight - 40, gameScreen.contentHeight, 20 + gameScreen.scrollRatio, -1);
                        if (directionIndicator != 0) {
                            gameScreen.onKey(directionIndicator, directionIndicator, -1, -1);
                            continue;
                        }
                        if (UiUtil.isInRightSoftKey(n3, n4)) {
                            gameScreen.onKey(0, GameText.keyCodes[0], -1, -1);
                            continue;
                        }
                        if (UiUtil.isInLeftSoftKey(n3, n4)) {
                            gameScreen.onKey(0, GameText.keyCodes[1], -1, -1);
                            continue;
                        }
                        if (UiUtil.isInCenterButton(n3, n4)) {
                            gameScreen.onKey(0, GameText.keyCodes[2], -1, -1);
                            continue;
                        }
                        if (UiUtil.isInRightButton(n3, n4)) {
                            gameScreen.onKey(0, GameText.keyCodes[3], -1, -1);
                            continue;
                        }
                        GameController.getInstance();
                        if (GameController.handleTouch(gameScreen, n3, n4)) {
                            continue;
                        }
                    }
                    // On screen 3, with widgets 3001 and 3009 unlocked and status codes present,
                    // findStatIndex results 1 to 4 replace key and action with keyCodes[4], [5],
                    // [2] or [3] and store it as pressedKey; other results change nothing.
                    if (gameScreen.getCode() / 1000 == 3 && !gameScreen.getWidget(3001).isLocked() && !gameScreen.getWidget(3009).isLocked() && StatusPanel.getInstance().codes != null) {
                        final StatusPanel statusPanel = StatusPanel.getInstance();
                        Display.getInstance();
                        switch (statusPanel.findStatIndex(Display.pendingKey, Display.getInstance().pressedKey)) {
                            case 1: {
                                n = (n2 = (Display.getInstance().pressedKey = GameText.keyCodes[4]));
                                break;
                            }
                            case 2: {
                                n = (n2 = (Display.getInstance().pressedKey = GameText.keyCodes[5]));
                                break;
                            }
                            case 3: {
                                n = (n2 = (Display.getInstance().pressedKey = GameText.keyCodes[2]));
                                break;
                            }
                            case 4: {
                                n = (n2 = (Display.getInstance().pressedKey = GameText.keyCodes[3]));
                                break;
                            }
                        }
                    }
                    final GameScreen gameScreen2 = gameScreen;
                    final int n5 = n2;
                    final GameScreen gameScreen3 = gameScreen;
                    // Screens other than id 1 with a listener get event callbacks: pending keys
                    // keyCodes[9] to [18] send 27 to 36 in order; with no pending key, an action
                    // of keyCodes[7] or [8] sends 37 or 38. n5 is the action after the remapping
                    // above.
                    if (gameScreen.listener != null && gameScreen2.code / 1000 != 1) {
                        if (Display.pendingKey != 0) {
                            if (Display.pendingKey == GameText.keyCodes[9]) {
                                gameScreen3.listener.onEntryRemoved(27, gameScreen2);
                            }
                            else if (Display.pendingKey == GameText.keyCodes[10]) {
                                gameScreen3.listener.onEntryRemoved(28, gameScreen2);
                            }
                            else if (Display.pendingKey == GameText.keyCodes[11]) {
                                gameScreen3.listener.onEntryRemoved(29, gameScreen2);
                            }
                            else if (Display.pendingKey == GameText.keyCodes[12]) {
                                gameScreen3.listener.onEntryRemoved(30, gameScreen2);
                            }
                            else if (Display.pendingKey == GameText.keyCodes[13]) {
                                gameScreen3.listener.onEntryRemoved(31, gameScreen2);
                            }
                            else if (Display.pendingKey == GameText.keyCodes[14]) {
                                gameScreen3.listener.onEntryRemoved(32, gameScreen2);
                            }
                            else if (Display.pendingKey == GameText.keyCodes[15]) {
                                gameScreen3.listener.onEntryRemoved(33, gameScreen2);
                            }
                            else if (Display.pendingKey == GameText.keyCodes[16]) {
                                gameScreen3.listener.onEntryRemoved(34, gameScreen2);
                            }
                            else if (Display.pendingKey == GameText.keyCodes[17]) {
                                gameScreen3.listener.onEntryRemoved(35, gameScreen2);
                            }
                            else if (Display.pendingKey == GameText.keyCodes[18]) {
                                gameScreen3.listener.onEntryRemoved(36, gameScreen2);
                            }
                        }
                        else if (n5 == GameText.keyCodes[7]) {
                            gameScreen3.listener.onEntryRemoved(37, gameScreen2);
                        }
                        else if (n5 == GameText.keyCodes[8]) {
                            gameScreen3.listener.onEntryRemoved(38, gameScreen2);
                        }
                    }
                    Display.getInstance();
                    // A pending key replaces the arguments with Display's stored key and action
                    // before the screen's own onKey runs.
                    if (Display.pendingKey != 0) {
                        n = Display.getInstance().pressedKey;
                        n2 = Display.getInstance().pressedAction;
                    }
                    gameScreen.onKey(n, n2, n3, n4);
                }
                else {
                    gameScreen.onKey(0, 0, -1, -1);
                }
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Takes an id, not a code; searching from the top returns the topmost copy of a duplicated id,
     * or null when absent.
     */
    public final GameScreen findScreen(final int n) {
        final int key = n * 1000;
        for (int i = this.screens.size() - 1; i >= 0; --i) {
            final GameScreen gameScreen = (GameScreen)this.screens.elementAt(i);
            if (gameScreen != null && gameScreen.getCode() == key) {
                return gameScreen;
            }
        }
        return null;
    }

    /**
     * n is a full code. Screens 3 and 91 and the one with code n stay; every other screen is
     * uncounted if needed, removed and given update(). Walking backwards keeps indexes valid while
     * removing.
     */
    public final void clearExcept(final int n) {
        for (int i = this.screens.size() - 1; i >= 0; --i) {
            final GameScreen gameScreen = (GameScreen)this.screens.elementAt(i);
            if (gameScreen.code != toKey(3) && gameScreen.code != toKey(91) && n != gameScreen.code && gameScreen != null) {
                if (!isStackedId(gameScreen.code / 1000)) {
                    --ScreenStack.stackDepth;
                }
                this.screens.removeElementAt(i);
                gameScreen.update();
            }
        }
        System.gc();
    }

    /**
     * Leaves the screen on the stack: with b true removeScreen only clears its locked state, yet
     * still lowers stackDepth for counted ids.
     */
    public final void closeScreen(final int n) {
        this.removeScreen(n * 1000, true, true);
    }

    public final void dismissScreen(final int n) {
        this.removeScreen(n * 1000, false, true);
    }

    /**
     * n is a full code, and every matching entry is handled, not just the first. With b true the
     * entry stays and is unlocked; otherwise it is removed, and b2 decides whether update() runs,
     * which pushScreen skips because it appends the same object again.
     */
    private void removeScreen(final int n, final boolean b, final boolean b2) {
        for (int size = this.screens.size(), i = size - 1; i >= 0; --i) {
            final GameScreen gameScreen = (GameScreen)this.screens.elementAt(i);
            if (gameScreen != null && gameScreen.code == n) {
                if (!isStackedId(gameScreen.code / 1000)) {
                    --ScreenStack.stackDepth;
                }
                if (b) {
                    gameScreen.setLocked(false);
                }
                else {
                    this.screens.removeElementAt(i);
                    if (b2) {
                        gameScreen.update();
                    }
                    System.gc();
                }
            }
        }
    }

    /**
     * true hides each visible screen and false shows each hidden one by toggling flag bit 0x1,
     * which paint and handlePointer test; stackDepth moves for each toggled screen with a counted
     * id, and screens already in the wanted state are left alone.
     */
    public final void setPaused(final boolean b) {
        for (int size = this.screens.size(), i = size - 1; i >= 0; --i) {
            final Widget widget = (GameScreen)this.screens.elementAt(i);
            if (b) {
                if ((widget.flags & 0x1) == 0x0) {
                    continue;
                }
                if (!isStackedId(widget.code / 1000)) {
                    --ScreenStack.stackDepth;
                }
                final Widget widget2 = widget;
                widget2.flags &= 0xFFFFFFFE;
            }
            else {
                if ((widget.flags & 0x1) != 0x0) {
                    continue;
                }
                if (!isStackedId(widget.code / 1000)) {
                    ++ScreenStack.stackDepth;
                }
                widget.flags |= 1;
            }
        }
    }

    /**
     * code is an id; b holds bits: 0x1 keeps the stack (clear empties it and zeroes stackDepth),
     * 0x2 locks the screen, and exactly 2 first runs clearExcept(0) and dismissScreen(3), so those
     * screens get update() before the stack is emptied. A screen already stacked under this id is
     * reused without enter(); otherwise the gameScreen template is filled from its resource, and
     * null returns when neither works.
     */
    public final GameScreen pushScreen(int code, final byte b, GameScreen gameScreen) {
        if (code == 2 || code == 10) {
            GameController.mode = 0;
        }
        GameScreen gameScreen2 = null;
        boolean fromCache = false;
        if (2 == b) {
            this.clearExcept(0);
            this.dismissScreen(3);
        }
        gameScreen2 = this.findScreen(code);
        if (gameScreen2 != null) {
            fromCache = true;
        }
        if (!fromCache && gameScreen != null) {
            int resourceId = code;
            // Ids 29 and 30 are built from resource 28.
            if (29 == code || 30 == code) {
                resourceId = 28;
            }
            gameScreen2 = this.loadScreen(gameScreen, resourceId);
        }
        if (gameScreen2 == null) {
            return null;
        }
        if (!fromCache) {
            gameScreen2.enter();
        }
        // A screen closed (hidden) in the stack was uncounted then: it is counted again here, as
        // removeScreen below uncounts it once more.
        if (fromCache && !gameScreen2.isLocked() && !isStackedId(code)) {
            ++ScreenStack.stackDepth;
        }
        gameScreen2.setLocked((0x2 & b) != 0x0);
        if ((0x1 & b) == 0x0) {
            ScreenStack.stackDepth = 0;
            this.screens.removeAllElements();
        }
        else {
            // Takes the earlier copy out without update() so the append below moves it to the top
            // instead of duplicating it.
            this.removeScreen(code * 1000, false, false);
        }
        this.screens.addElement(gameScreen2);
        // Screen 91 goes back to the end after any other push, so it stays above the pushed
        // screen.
        if (code != 91) {
            final GameScreen screen = this.findScreen(91);
            if (screen != null) {
                this.screens.removeElement(screen);
                this.screens.addElement(screen);
            }
        }
        if (!isStackedId(gameScreen2.code / 1000)) {
            ++ScreenStack.stackDepth;
        }
        return gameScreen2;
    }

    /**
     * Moves the lowest screen with id 21 or 22 to the top. removeScreen drops every entry with
     * that code and lowers stackDepth, which is restored before the one screen is appended.
     */
    public final void raiseOverlay() {
        int n = 0;
        while (n < this.screens.size()) {
            final GameScreen gameScreen;
            if ((gameScreen = (GameScreen)this.screens.elementAt(n)).code / 1000 == 21 || gameScreen.code / 1000 == 22) {
                this.removeScreen(gameScreen.code / 1000 * 1000, false, false);
                if (!isStackedId(gameScreen.code / 1000)) {
                    ++ScreenStack.stackDepth;
                }
                this.screens.addElement(gameScreen);
                break;
            }
            ++n;
        }
    }

    /**
     * Returns null without pushing when screen 1 exists and count2 equals 3035 (toKey(3) + 35).
     * Otherwise screen 1 is pushed stacked and locked, reusing an existing one, laid out by the
     * status panel, and Display's stored key and action are zeroed.
     */
    public final GameScreen showMenu(final String s, final String s2, final int n, final int n2, final boolean b, final Listener listener, final String[] array) {
        final GameScreen screen;
        if ((screen = this.findScreen(1)) != null) {
            final int count2 = StatusPanel.getInstance().count2;
            getInstance();
            if (count2 == toKey(3) + 35) {
                return null;
            }
        }
        final GameScreen gameScreen = this.pushScreen(1, (byte)3, new GameScreen(0, 0, 0, -1));
        StatusPanel.getInstance().layoutDialog(s, s2, n, n2, b, listener, gameScreen, array);
        final Display instance = Display.getInstance();
        final Display instance2 = Display.getInstance();
        final short n3 = 0;
        instance2.pressedAction = n3;
        instance.pressedKey = n3;
        return gameScreen;
    }

    public final GameScreen showDialog(final String title, final String msg, final int style, final int align, final int n, final long time) {
        // Bits 3 stack and lock id 50, reusing and raising an existing one; the status panel then
        // sets its message and lays out its items.
        final GameScreen gameScreen = this.pushScreen(50, (byte)3, new GameScreen(0, 0, 0, -1));
        StatusPanel.getInstance().setPanelMessage(title, msg, style, time, gameScreen);
        StatusPanel.getInstance().layoutPanelItems(0, n, gameScreen);
        return gameScreen;
    }

    /**
     * The 18 ids listed here are left out of stackDepth; every other id is counted when shown and
     * uncounted when hidden or removed.
     */
    private static boolean isStackedId(final int n) {
        switch (n) {
            case 1:
            case 3:
            case 6:
            case 24:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 50:
            case 64:
            case 87:
            case 91:
            case 93:
            case 108:
            case 116:
            case 117:
            case 128: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * After pushScreen this is 91 whenever screen 91 is on the stack.
     */
    public final int getTopScreenId() {
        if (this.screens.size() == 0) {
            return 0;
        }
        return ((GameScreen)this.screens.elementAt(this.screens.size() - 1)).code / 1000;
    }

    /**
     * Reads resourcePaths[1] + n + ".ui" into gameScreen. A missing resource returns null; if
     * opening throws, the stream stays null, setupScreen fails and null returns too. After the
     * header, a read failure only stops adding widgets: the screen is returned with those added so
     * far, and the stream is closed either way.
     */
    private GameScreen loadScreen(GameScreen gameScreen, final int n) {
        final StringBuffer appendString = UiUtil.appendString(null, GameText.resourcePaths[1]);
        UiUtil.appendLong(appendString, n);
        UiUtil.appendString(appendString, ".ui");
        final String string = appendString.toString();
        InputStream open = null;
        DataInputStream dataInputStream;
        try {
            open = UiUtil.openResource(string);
            if (open == null) {
                return null;
            }
            dataInputStream = new DataInputStream(open);
        }
        catch (Exception ex) {
            dataInputStream = null;
        }
        try {
            if ((gameScreen = this.setupScreen(gameScreen, dataInputStream)) == null) {
                return null;
            }
            // The widget count is a signed byte, so at most 127 widgets load and a negative count
            // loads none. Each record starts with an int id and a type byte: 2 LabelItem, 4
            // ScrollList2, 7 TextField2, 11 ScrollList, 12 GridView; other types yield no widget.
            final byte byte1 = dataInputStream.readByte();
            for (int i = 0; i < byte1; ++i) {
                final int readInt = dataInputStream.readInt();
                final byte byte2 = dataInputStream.readByte();
                final int n2 = gameScreen.cursorX;
                final int n3 = gameScreen.cursorY;
                Widget widget = null;
                if (byte2 == 2) {
                    final Widget widget2;
                    Widget.loadFrom(widget2 = new LabelItem("", 0, 0, 0, -1), readInt, byte2, dataInputStream);
                    ((LabelItem)widget2).setText(dataInputStream.readUTF());
                    final int int1 = dataInputStream.readInt();
                    final byte byte3 = dataInputStream.readByte();
                    // The icon is built only for a positive sprite id, though its byte is always
                    // read.
                    if (int1 > 0) {
                        ((LabelItem)widget2).setIcon(new Sprite(int1, byte3));
                    }
                    int n4;
                    // Bit 0x1 wins over 0x2 when both are set.
                    if (((n4 = dataInputStream.readByte()) & 0x1) != 0x0) {
                        n4 = 1;
                    }
                    else if ((n4 & 0x2) != 0x0) {
                        n4 = 2;
                    }
                    else {
                        n4 = 0;
                    }
                    ((LabelItem)widget2).setIconAlignment(Widget.mapStyle(n4));
                    widget2.reset2();
                    widget = widget2;
                }
                else if (byte2 == 4) {
                    widget = ScrollList2.load(readInt, byte2, dataInputStream);
                }
                else if (byte2 == 7) {
                    final Widget widget3;
                    Widget.loadFrom(widget3 = new TextField2("", 10, 0, 0, 0, 0), readInt, byte2, dataInputStream);
                    ((TextField2)widget3).setMaxLength(dataInputStream.readByte());
                    // This string is read only to move past it.
                    dataInputStream.readUTF();
                    final byte fieldFlags = dataInputStream.readByte();
                    // 0x8 (mode 1) wins over 0x4 (mode 2); 0x2 then sets style 2 and replaces the
                    // mode with 4; 0x1 adds style 1.
                    if ((fieldFlags & 0x8) != 0x0) {
                        ((TextField2)widget3).setMode(1);
                    }
                    else if ((fieldFlags & 0x4) != 0x0) {
                        ((TextField2)widget3).setMode(2);
                    }
                    if ((fieldFlags & 0x2) != 0x0) {
                        ((TextField2)widget3).setStyle(2, true);
                        ((TextField2)widget3).setMode(4);
                    }
                    if ((fieldFlags & 0x1) != 0x0) {
                        ((TextField2)widget3).setStyle(1, true);
                    }
                    widget3.reset2();
                    widget = widget3;
                }
                else if (byte2 == 11) {
                    final Widget widget4;
                    Widget.loadFrom(widget4 = new ScrollList(0, 0, 1000, 4, -1), readInt, byte2, dataInputStream);
                    ((ScrollList)widget4).addWords(dataInputStream.readUTF());
                    widget4.reset2();
                    widget = widget4;
                }
                else if (byte2 == 12) {
                    widget = GridView.readFrom(readInt, byte2, dataInputStream);
                }
                if (widget == null) {
                    continue;
                }
                // Widget positions are relative to the screen's file position and are moved onto
                // its possibly centered one: screen file x 10, widget x 20 and centered screen x
                // 40 give 50.
                widget.setPosition(widget.posX - n2 + gameScreen.posX, widget.posY - n3 + gameScreen.posY);
                if ((widget.styleFlags & 0x400) != 0x0 && byte2 == 4) {
                    // Captured before the cell is resized; sizes scale by font height over it, so
                    // a 30x10 cell with a 15-pixel font becomes 45x15. A zero cell height throws
                    // and ends loading.
                    final int oldCellHeight = ((ScrollList2)widget).cellHeight;
                    ((ScrollList2)widget).setCellSize(((ScrollList2)widget).cellWidth * GameText.defaultFont.getHeight() / oldCellHeight, GameText.defaultFont.getHeight());
                    ((ScrollList2)widget).setSize(((ScrollList2)widget).width * GameText.defaultFont.getHeight() / oldCellHeight, ((ScrollList2)widget).height * GameText.defaultFont.getHeight() / oldCellHeight);
                }
                short n5 = 0;
                // n5 is the gap below the widget in the file layout: screen height 200, widget y
                // 150 and height 30 give 20 when the screen sits at y 0.
                if ((widget.styleFlags & 0x4000) != 0x0 || (widget.styleFlags & 0x8000) != 0x0) {
                    n5 = (short)(gameScreen.height - widget.posY - widget.height);
                }
                int height;
                if (gameScreen.height < Display.screenHeight) {
                    height = Display.screenHeight;
                }
                else {
                    height = gameScreen.height;
                }
                // On screens with 0x200000 or 0x80000, 0x4000 pins the widget above the larger of
                // screen and display height, keeping gap n5 (a 320 display moves the example to y
                // 270); 0x8000 stretches it down to that line, a grid taking the span through
                // setWidthHint.
                if ((widget.styleFlags & 0x4000) != 0x0 && ((gameScreen.styleFlags & 0x200000) != 0x0 || (gameScreen.styleFlags & 0x80000) != 0x0)) {
                    widget.posY = (short)(height - n5 - widget.height);
                }
                if ((widget.styleFlags & 0x8000) != 0x0 && ((gameScreen.styleFlags & 0x200000) != 0x0 || (gameScreen.styleFlags & 0x80000) != 0x0)) {
                    if (byte2 == 12) {
                        ((GridView)widget).setWidthHint(height - widget.posY - n5);
                    }
                    else {
                        widget.setSize(0, height - widget.posY - n5);
                    }
                }
                gameScreen.addWidget(widget);
            }
        }
        catch (Exception ex2) {}
        finally {
            if (open != null) {
                try {
                    open.close();
                }
                catch (Exception ex3) {}
            }
        }
        gameScreen.setOffset(gameScreen.defaultX, gameScreen.defaultY);
        return gameScreen;
    }

    // Reads the screen header; returns null when it cannot be read completely.
    private GameScreen setupScreen(final GameScreen gameScreen, final DataInputStream dataInputStream) {
        GameScreen loaded = null;
        try {
            gameScreen.setListener((Listener)gameScreen);
            Widget.loadFrom(gameScreen, dataInputStream.readInt(), dataInputStream.readByte(), dataInputStream);
            gameScreen.cursorX = gameScreen.posX;
            gameScreen.cursorY = gameScreen.posY;
            // 0x2000 implies 0x200000 (2097152), which centers the screen horizontally below and
            // lets anchored widgets follow the display height in loadScreen.
            if ((gameScreen.styleFlags & 0x2000) != 0x0) {
                gameScreen.setStyle(2097152, true);
            }
            // A screen wider than the display goes to x 0, otherwise it is centered: width 200 on
            // a 240 display gives x 20. 0x800 does the same on both axes.
            if ((gameScreen.styleFlags & 0x200000) != 0x0 || (gameScreen.styleFlags & 0x1000) != 0x0) {
                gameScreen.posX = (short)((gameScreen.width > Display.screenWidth) ? 0 : (Display.screenWidth - gameScreen.width >> 1));
            }
            if ((gameScreen.styleFlags & 0x800) != 0x0) {
                gameScreen.setPosition((gameScreen.width > Display.screenWidth) ? 0 : (Display.screenWidth - gameScreen.width >> 1), (gameScreen.height > Display.screenHeight) ? 0 : (Display.screenHeight - gameScreen.height >> 1));
            }
            final int n;
            // The current id and both offsets are the screen code plus a byte from the file; the
            // current id also becomes Widget.currentPage.
            gameScreen.setCurrentId(n = gameScreen.code + dataInputStream.readByte());
            Widget.currentPage = n;
            gameScreen.setOffset(gameScreen.code + dataInputStream.readByte(), gameScreen.code + dataInputStream.readByte());
            gameScreen.reset2();
            loaded = gameScreen;
        }
        catch (Exception ex) {}
        return loaded;
    }

    /*
     * Other names the callers use for pushScreen, dismissScreen, findScreen, toKey and showDialog.
     */

    public final GameScreen open(final int code, final byte b, final GameScreen gameScreen) {
        return this.pushScreen(code, b, gameScreen);
    }

    public final void close(final int n) {
        // Maps to dismissScreen, so it removes the screen, unlike closeScreen, which only unlocks
        // it.
        this.dismissScreen(n);
    }

    public final GameScreen getScreen(final int n) {
        return this.findScreen(n);
    }

    public final GameScreen find(final int n) {
        return this.findScreen(n);
    }

    public static int baseId(final int n) {
        return toKey(n);
    }

    public final GameScreen showMessage(final String title, final String msg, final int style, final int align, final int n, final long time) {
        return this.showDialog(title, msg, style, align, n, time);
    }

    public final GameScreen showToast(final String title, final String msg, final int style, final int align, final int n, final long time) {
        return this.showDialog(title, msg, style, align, n, time);
    }
}
