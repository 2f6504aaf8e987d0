package work.main;

import app.ui.BoolValue;
import app.ui.ByteValue;
import app.ui.GuideManager;
import app.ui.IntValue;
import app.ui.ShortValue;
import app.ui.StringValue;
import app.ui.UiUtil;
import app.ui.Value;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

import work.constants.GameText;
import work.constants.Sprite;
import work.entity.Bag;
import work.entity.Item;
import work.entity.Monster;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList;
import work.widget.TabView;

public final class MenuScreen {
    public Vector entries;
    public String title;
    public Sprite icon;
    public int[] numbers;
    public String[] labels;
    public boolean enabled = true;
    private Sprite selectedIcon = null;
    public byte state;
    public int[] ids;
    public int count;
    public Value[] fieldValues;
    public boolean visible = true;
    public Vector pets;
    public int levelIndex;
    public Vector leftOffer;
    public Vector rightOffer;
    public StringBuffer inputBuffer;
    public Vector records;
    public String[] itemInfo;
    public BagController bagController;

    public final void applySelectedItem(GameScreen screen) {
        if (screen == null) {
            return;
        }
        Item item = bagController.getSelectedItem();
        int focus = screen.focusId;
        int mode = screen.getValue(1).get();
        ((TabView) screen.getWidget(103018)).select(0);
        LabelItem label;
        (label = new LabelItem("", 0, 0)).setIcon(Item.iconOf(item.templateId));
        label.setItemId(item.templateId);
        ((GridView) screen.getWidget(focus)).setCell(label, 0);
        if (focus == 103001) {
            inputBuffer = null;
            screen.getValue(3).set(item.id);
            GuideManager.getInstance().trigger(screen, 103, 12);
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
                        screen.getValue(7).set(item.templateId);
                        ((ScrollList) screen.getWidget(103004)).clear();
                        itemInfo = new String[]{new StringBuffer().append(UiUtil.format((long) item.templateId)).append(item.name).toString(),
                                new StringBuffer().append("\u7b49\u7ea7\uff1a").append(item.level).toString()};
                        requestScreen = 113;
                        break;
                    }
                default:
                    break;
            }
            if (requestScreen > 0) {
                // The busy state is set before the request is sent.
                GameCanvas.setBusy(true, false);
                NetClient.getInstance();
                NetClient.send(1009, new ShortValue((short) requestScreen), (IntValue) screen.getValue(3));
            }
            return;
        }
        // The second slot only sends a request in mode 6. That request carries both chosen
        // instance ids, values 3 and 4.
        if (focus == 103002) {
            switch (mode) {
                case 6:
                    {
                        GameCanvas.setBusy(true, false);
                        screen.getValue(4).set(item.id);
                        NetClient.getInstance();
                        NetClient.send(1009, new ShortValue((short) 114), (IntValue) screen.getValue(3), (IntValue) screen.getValue(4));
                        break;
                    }
                default:
                    break;
            }
        }
    }

    public final void handleItemMenu(GameScreen screen) {
        PopupMenu.getInstance();
        String choice;
        // The chosen popup text is compared with fixed GameText entries, so the order of the menu
        // options does not matter.
        if ((choice = PopupMenu.getText(10)).equals(GameText.text[354])) {
            int focus = screen.focusId;
            if (focus == 103001) {
                NetClient.getInstance();
                // The first slot's request sends a copy of value 3 and the other slot's request
                // sends a copy of value 4.
                NetClient.send(1032, new ByteValue((byte) 1), new IntValue(((IntValue) screen.getValue(3)).value));
                return;
            }
            NetClient.getInstance();
            NetClient.send(1032, new ByteValue((byte) 1), new IntValue(((IntValue) screen.getValue(4)).value));
            return;
        }
        if (choice.equals(GameText.text[355])) {
            BagController.getInstance().open(1, screen, false, null, true);
            inputBuffer = null;
            return;
        }
        if (choice.equals(GameText.text[356])) {
            GuideManager.getInstance().trigger(screen, 103, 13);
            ((TabView) screen.getWidget(103018)).setState(18);
            return;
        }
        if (choice.equals(GameText.text[357])) {
            NetClient.getInstance();
            NetClient.send(1032, new ByteValue((byte) 1), (IntValue) screen.getValue(4));
            return;
        }
        if (choice.equals(GameText.text[358])) {
            int bagMode = 2;
            // Screen modes 4 and 5 open the bag in mode 1, and every other mode opens it in mode
            // 2.
            if (screen.getValue(1).get() == 4 || screen.getValue(1).get() == 5) {
                bagMode = 1;
            }
            BagController.getInstance().open(bagMode, screen, false, null, true);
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
            screen.getValue(9).set(((ShortValue) offer.elementAt(10)).value);
            screen.getValue(10).set(((IntValue) offer.elementAt(4)).value);
            screen.getValue(7).set(((IntValue) offer.elementAt(5)).value);
            screen.getValue(8).set(((ByteValue) offer.elementAt(6)).value);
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
        int size = Bag.items.size();
        Item lastItem = null;
        int total = 0;
        // first instance id found for kind 3, kind 1 and any other kind
        int[] idsByKind = new int[3];
        for (int index = 0; index < size; index++) {
            Item item;
            if ((item = (Item) Bag.items.elementAt(index)).templateId == templateId) {
                if (item.kind == 3) {
                    // Zero marks an empty slot, so a matching item whose id is 0 is never recorded
                    // and a later stack of the same kind takes its place.
                    if (idsByKind[0] == 0) {
                        idsByKind[0] = item.id;
                    }
                } else if (item.kind == 1) {
                    if (idsByKind[1] == 0) {
                        idsByKind[1] = item.id;
                    }
                } else if (idsByKind[2] == 0) {
                    idsByKind[2] = item.id;
                }
                total += item.count;
                lastItem = item;
            }
        }
        if (total >= required && lastItem != null) {
            selectedIcon = Item.iconOf(lastItem.templateId);
            LabelItem materialLabel = new LabelItem("", 0, 0);
            LabelItem targetLabel = new LabelItem("", 0, 0);
            materialLabel.setIcon(selectedIcon);
            int activeId = screen.activeWidget.id;
            if (activeId == 103018) {
                targetLabel.setIcon(Bag.iconOf(screen.getValue(3).get()));
            } else {
                targetLabel.setIcon(Item.iconOf(((IntValue) screen.getValue(6)).value));
                targetLabel.setItemId(((IntValue) screen.getValue(6)).value);
            }
            ((GridView) screen.getWidget(103002)).setCell(materialLabel, 0);
            ((GridView) screen.getWidget(103002)).setCellCount(0, required);
            ((GridView) screen.getWidget(103003)).setCell(targetLabel, 0);
            ((ScrollList) screen.getWidget(103004)).clear();
            if (required > 0) {
                ((ScrollList) screen.getWidget(103004))
                        .addLine(new StringBuffer().append(GameText.text[298]).append(name).append("X").append(Integer.toString(required))
                        .append("\u4e2a").toString());
            }
            int focus = screen.focusId;
            if (focus == 103018 && ((IntValue) screen.getValue(10)).value > 0) {
                ((ScrollList) screen.getWidget(103004))
                        .addLine(new StringBuffer().append(GameText.text[298]).append(Integer.toString(((IntValue) screen.getValue(10)).value))
                        .append(GameText.labels[labelIds[levelIndex]]).append("\u884c\u771f\u6c14").toString());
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
        UiUtil.drawSprite(graphics, Sprite.get(5790000), ((IntValue) screen.getValue(2)).value, ((IntValue) screen.getValue(5)).value);
        UiUtil.drawSprite(graphics, Sprite.get(5790000), ((IntValue) screen.getValue(3)).value, ((IntValue) screen.getValue(6)).value);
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
            ((IntValue) screen.getValue(1)).value = 176 + UiUtil.random(30);
            screen.setValue(4, new IntValue(UiUtil.random(50)));
            return;
        }
        if (((IntValue) screen.getValue(2)).value < -50) {
            ((IntValue) screen.getValue(2)).value = 176 + UiUtil.random(48);
            screen.setValue(5, new IntValue(UiUtil.random(50) + 50));
            return;
        }
        if (((IntValue) screen.getValue(3)).value < -50) {
            screen.setValue(6, new IntValue(UiUtil.random(90) + 100));
            ((IntValue) screen.getValue(3)).value = 176 + UiUtil.random(95);
        }
    }

    public static void handleMainMenuKey(GameScreen screen, int key) {
        int selected;
        // The grid is five rows of three cells, and only the middle cell of a row (index % 3 == 1)
        // is selectable. Any other selection ignores the key.
        if ((selected = ((GridView) screen.getWidget(109002)).getSelectedIndex()) % 3 != 1) {
            return;
        }
        ((GridView) screen.getWidget(109002)).setSize(15);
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
            rightMark.setTransform(2);
            ((GridView) screen.getWidget(109002)).setCell(highlight, selected);
            ((GridView) screen.getWidget(109002)).setCell(leftMark, selected - 1);
            ((GridView) screen.getWidget(109002)).setCell(rightMark, selected + 1);
            // keys[6] and keys[1] take the same path below. keys[0] first closes widget 109006 if
            // it has focus, and only exits when the grid itself has focus.
            if (key != GameText.keys[6] && key != GameText.keys[1]) {
                if (key == GameText.keys[0]) {
                    int focus = screen.focusId;
                    if (focus == 109006) {
                        screen.toggleWidget(109006);
                        screen.focusWidget(109002);
                        return;
                    }
                    int currentFocus = screen.focusId;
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
                    stack.showDialog("", message, ScreenStack.baseId(109) + 2, -1, false, screen, null);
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

    public static void layoutInfoScreen(GameScreen screen) {
        int type = screen.getValue(2).get();
        int[] textIds = {174, 175, 177, 178, 179, 180, 181};
        int[] colorIds = {6, 9, 0, 3, 8, 7, 5};
        int[] extraColorIds = {0, 3, 8, 7, 5};
        String[] lines = GameText.defaultLines;
        GridView lineGrid = (GridView) screen.getWidget(71002);
        short titleY = ((LabelItem) screen.getWidget(71001)).y;
        lineGrid.y = (short) (titleY + ((LabelItem) screen.getWidget(71001)).height + 5);
        GridView menuGrid = (GridView) screen.getWidget(71003);
        lineGrid.setFlag(264, true);
        menuGrid.setFlag(131968, true);
        menuGrid.setVisibleColumns(menuGrid.getColumns());
        // Types 2835 and 2832 replace the default rows with two-column rows, drop the extra column
        // labels and swap in their own text lines.
        if (type == 2835) {
            ((LabelItem) screen.getWidget(71006)).setText(GameText.text[537]);
            textIds = new int[]{174, 175, 449, 450, 451, 452, 453, 454};
            colorIds = new int[]{6, 0, 4, 4, 4, 4, 4, 4};
            extraColorIds = new int[0];
            menuGrid.setLayout(new int[]{menuGrid.getColumnWidth(0), menuGrid.getColumnWidth(2)}, new int[]{menuGrid.getRowHeight(0)}, null);
            // The cell count is rows times columns, so each row keeps one cell per column.
            menuGrid.setSize(textIds.length * menuGrid.getColumns());
            lines = GameText.firstAltLines;
            lineGrid.setSize(lines.length);
        } else if (type == 2832) {
            textIds = new int[]{455, 456, 457, 458, 459, 460, 461};
            colorIds = new int[]{6, 0, 4, 4, 4, 4, 4};
            extraColorIds = new int[0];
            menuGrid.setLayout(new int[]{menuGrid.getColumnWidth(0), menuGrid.getColumnWidth(2)}, new int[]{menuGrid.getRowHeight(0)}, null);
            menuGrid.setSize(textIds.length * menuGrid.getColumns());
            lines = GameText.secondAltLines;
            lineGrid.setSize(lines.length);
            ((LabelItem) screen.getWidget(71006)).setText(GameText.text[535]);
        }
        // Subtraction binds tighter than >>, so this centres the grid. For example, a width of 176
        // and a grid width of 120 gives x 28.
        menuGrid.setPosition(GameCanvas.width - menuGrid.width >> 1, GameCanvas.height - menuGrid.height >> 1);
        // The row count follows colorIds, so textIds must be at least as long as colorIds.
        LabelItem[] mainLabels = new LabelItem[colorIds.length];
        LabelItem[] extraLabels = new LabelItem[extraColorIds.length];
        for (int index = 0; index < mainLabels.length; index++) {
            mainLabels[index] = new LabelItem(GameText.text[textIds[index]], GameText.colors[colorIds[index]], 0);
            mainLabels[index].setFlag(67108864, false);
        }
        for (int index = 0; index < extraColorIds.length; index++) {
            extraLabels[index] = new LabelItem(GameText.text[index + 183], GameText.colors[extraColorIds[index]], 0);
        }
        for (int index = 0; index < mainLabels.length; index++) {
            menuGrid.setCell(mainLabels[index], index * menuGrid.getColumns());
        }
        for (int index = 0; index < extraLabels.length; index++) {
            // Extra labels go in column 1 starting at row 2, with text ids 183 upward. By default
            // the five extras fill rows 2 to 6.
            menuGrid.setCell(extraLabels[index], (index + 2) * menuGrid.getColumns() + 1);
        }
        screen.toggleWidget(71003);
        if (screen.getWidget(71002) != null) {
            // Stops at whichever is shorter, the line array or the grid's cell count.
            for (int index = 0; index < lines.length && index < lineGrid.getCellCount(); index++) {
                lineGrid.setCell(new LabelItem(lines[index], GameText.colors[9], 0), index);
            }
        }
        if (type != 2835 && type != 2832) {
            if (screen.getWidget(71007) != null) {
                lineGrid.downId = 71007;
                ((LabelItem) screen.getWidget(71007)).setText(GameText.defaultLines[GameText.defaultLines.length - 1]);
                ((LabelItem) screen.getWidget(71007)).color = GameText.colors[9];
                ((LabelItem) screen.getWidget(71007)).y = (short) (lineGrid.y + lineGrid.height + 5);
            }
        } else {
            // The alternate layouts hide the footer and clear downId, so navigation cannot move
            // down from the line grid to a hidden widget.
            screen.toggleWidget(71007);
            lineGrid.downId = -1;
        }
        // Value 1 stores the grid's y only after centring, so it holds the final position.
        screen.setValue(1, new IntValue(menuGrid.y));
        short footerY = screen.getWidget(71007).y;
        // This reads widget 71007 in every layout, so that widget must exist on this screen.
        screen.contentHeight = footerY + screen.getWidget(71007).height - 20;
    }

    public static void showLeaveConfirm(GameScreen screen) {
        if (screen != null) {
            if (screen.getWidget(110001) != null) {
                int focus = screen.focusId;
                // The confirmation only appears while widget 110001 has focus.
                if (focus == 110001) {
                    ScreenStack stack = ScreenStack.getInstance();
                    String message = GameText.text[400];
                    ScreenStack.getInstance();
                    int confirmId = ScreenStack.baseId(110) + 2;
                    ScreenStack.getInstance();
                    stack.showDialog("", message, confirmId, ScreenStack.baseId(110) + 102, false, screen, null);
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
            String[] parts = UiUtil.split(text, "_");
            for (int index = 0; index < parts.length; index++) {
                list.addLine(parts[index]);
            }
        }
        // Forty pixels are added below the list content.
        screen.contentHeight = ((ScrollList) screen.getWidget(102001)).getContentHeight() + 40;
    }

    public static void openItemScreen() {
        GameScreen screen;
        (screen = ScreenStack.getInstance().open(47, (byte) 3, new GameScreen(0, 0, 0, -1))).setBackground(GameText.backgrounds[52], GameText.backgroundPos[0], GameText.backgroundPos[1]);
        // Value 1 is set before binding so that the new item screen starts in mode 1.
        screen.setValue(1, new ByteValue((byte) 1));
        DataBinder.getInstance();
        DataBinder.bind(screen, Bag.shortcuts);
    }

    public final void handleFusionKey(GameScreen screen, int key) {
        // Values 0 and 1 record which fusion slot, 105003 or 105004, is being filled. An empty
        // slot opens the item screen, and a filled slot offers the two-option popup.
        if (key == GameText.keys[6] || key == GameText.keys[1]) {
            int activeId = screen.activeWidget.id;
            if (activeId == 105003) {
                if (((GridView) screen.getWidget(105003)).getCell(0) == null) {
                    screen.setValue(0, new BoolValue(true));
                    screen.setValue(1, new BoolValue(false));
                    openItemScreen();
                    return;
                }
                String[] options = {GameText.text[349], GameText.text[350]};
                PopupMenu.getInstance();
                PopupMenu.show(-1, -1, 1, 68, 0, options, 67108864, screen);
                screen.setValue(0, new BoolValue(true));
                return;
            }
            int secondId = screen.activeWidget.id;
            if (secondId == 105004) {
                if (((GridView) screen.getWidget(105004)).getCell(0) == null) {
                    openItemScreen();
                    screen.setValue(1, new BoolValue(true));
                    screen.setValue(0, new BoolValue(false));
                    return;
                }
                String[] options = {GameText.text[349], GameText.text[350]};
                PopupMenu.getInstance();
                PopupMenu.show(-1, -1, 1, 68, 0, options, 67108864, screen);
                screen.setValue(1, new BoolValue(true));
                screen.setValue(0, new BoolValue(false));
                return;
            }
            int confirmId = screen.activeWidget.id;
            if (confirmId == 105007) {
                if (((GridView) screen.getWidget(105007)).getCell(0) != null) {
                    NetClient.getInstance();
                    // pets must hold at least two monsters here. Their stat 0 values are sent in
                    // slot order.
                    NetClient.send(1506, new ByteValue((byte) 3), new IntValue(((Monster) pets.elementAt(0)).getStat(0)),
                            new IntValue(((Monster) pets.elementAt(1)).getStat(0)));
                    return;
                }
            } else {
                int otherId = screen.activeWidget.id;
                if (otherId == 105008) {
                    if (((GridView) screen.getWidget(105007)).getCell(0) != null) {
                        ScreenStack stack = ScreenStack.getInstance();
                        String message = GameText.text[538];
                        ScreenStack.getInstance();
                        int dialogId = ScreenStack.baseId(105) + 2;
                        ScreenStack.getInstance();
                        stack.showDialog("", message, dialogId, ScreenStack.baseId(105) + 101, false, screen, null);
                        return;
                    }
                    // The toast is shown when the result slot 105007 is empty, 40 pixels above the
                    // vertical centre.
                    ScreenStack.getInstance().showToast("", GameText.text[539], 96, 0, (GameCanvas.height >> 1) - 40, 0L);
                }
            }
        }
    }

    public final void handleRecordKey(GameScreen screen, int key) {
        // With no records, only keys[0] does anything, and it closes the screen.
        if (records != null && records.size() != 0) {
            if (key != GameText.keys[6] && key != GameText.keys[1]) {
                if (key == GameText.keys[0]) {
                    int activeId = screen.activeWidget.id;
                    if (activeId == 104004) {
                        // keys[0] first closes the popup widget and returns focus to the list.
                        // Only a second press closes screen 104.
                        screen.toggleWidget(104004);
                        screen.focusWidget(104003);
                        return;
                    }
                    ScreenStack.getInstance().close(104);
                }
            } else {
                int activeId = screen.activeWidget.id;
                if (activeId == 104003) {
                    String[] options = {GameText.text[348], GameText.text[202], GameText.text[203]};
                    PopupMenu.getInstance();
                    PopupMenu.show(-1, -1, 1, 68, 0, options, 67108864, screen);
                    return;
                }
                int firstId = screen.activeWidget.id;
                if (firstId == 104001) {
                    ScreenStack stack = ScreenStack.getInstance();
                    String message = new StringBuffer().append(GameText.text[207]).append(GameText.text[208])
                            .append(GameText.text[209]).append(GameText.text[211]).toString();
                    ScreenStack.getInstance();
                    int dialogId = ScreenStack.baseId(104) + 2;
                    ScreenStack.getInstance();
                    stack.showDialog(message, "", dialogId, ScreenStack.baseId(104) + 102, false, screen, null);
                    return;
                }
                int secondId = screen.activeWidget.id;
                if (secondId == 104002) {
                    ScreenStack stack = ScreenStack.getInstance();
                    // This message differs from the one for 104001 only in its second piece, text
                    // 210 instead of 208.
                    String message = new StringBuffer().append(GameText.text[207]).append(GameText.text[210])
                            .append(GameText.text[209]).append(GameText.text[211]).toString();
                    ScreenStack.getInstance();
                    int dialogId = ScreenStack.baseId(104) + 2;
                    ScreenStack.getInstance();
                    stack.showDialog(message, "", dialogId, ScreenStack.baseId(104) + 102, false, screen, null);
                    return;
                }
            }
            return;
        }
        if (key == GameText.keys[0]) {
            ScreenStack.getInstance().close(104);
        }
    }
}
