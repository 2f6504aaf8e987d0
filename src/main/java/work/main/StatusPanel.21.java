package work.main;

import app.ui.ByteValue;
import app.ui.CacheManager;
import app.ui.IntValue;
import app.ui.ShortValue;
import app.ui.StringValue;
import app.ui.UiUtil;
import app.ui.Value;

import java.util.Vector;

import work.constants.GameText;
import work.constants.Sprite;
import work.entity.Entry;
import work.entity.GameState;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList;

/**
 * Status panel with three tabs picked in grid 68012: tab 0 pages through GameState.records
 * locally, tab 1 shows itemRows and tab 2 shows skillRows. Grid 68007 has four cells per row:
 * icon, name, count and status.
 */
public final class StatusPanel {
    private String caption;
    private String hint;
    private Vector entries;
    private Entry entry;
    private int activeSlot2 = -1;
    private int counter;
    public int selectedId = -1;
    public byte mode;
    private int targetId;
    public Vector pending;
    public Vector slots2;
    public int action;
    private int detailIndex = 0;
    public Vector itemRows;
    public Vector skillRows;
    private Value[] selectedRecord;
    public Value[] detailRecord;
    public Vector abortList;
    public int[] codes;
    public byte[] flagMap;

    /**
     * Runs the choice from the action menu (dialog 10) that adjustCounter opens, dispatching on
     * the current tab.
     */
    public final void handleCommand2(GameScreen screen) {
        switch (((GridView) screen.getComponent(68012)).getSelectedIndex()) {
            case 0: {
                int rowId = selectedRecord[1].intValue();
                // The tab 0 menu changes length with the record's state, so the choice is matched
                // by its text, not by its index.
                String option = DialogManager.getSelectedText(10);
                if (option.equals(GameText.menuTexts[3])) {
                    DataReader.getInstance();
                    DataReader.send(1031, new IntValue(0), new IntValue(0),
                            new ShortValue((short) 2),
                            new IntValue(rowId), new ByteValue((byte) 0));
                } else if (option.equals(GameText.menuTexts[2])) {
                    DataReader.getInstance();
                    DataReader.send(1103, new ByteValue((byte) 7), new IntValue(rowId));
                    ScreenStack.getInstance().pushScreen(69, (byte) 3, new GameScreen(0, 0, 0, -1));
                } else if (option.equals(GameText.menuTexts[29])) {
                    // From here screen is the pushed screen 120, so the setCurrentId call below
                    // applies to it on this branch.
                    screen = ScreenStack.getInstance().pushScreen(120, (byte) 3, new GameScreen(0, 0, 0, -1));
                    buildAbortProp(screen, this.codes, this.flagMap);
                } else if (option.equals(GameText.menuTexts[51])) {
                    DataReader.getInstance();
                    DataReader.send(1103, new ByteValue((byte) 12), new IntValue(rowId),
                            new ByteValue((byte) selectedRecord[10].intValue()));
                } else if (option.equals(GameText.menuTexts[28])) {
                    ScreenStack.getInstance().dismissScreen(68);
                }
                // Every branch, including the dismiss, ends by setting the current id from the
                // action field.
                screen.setCurrentId(this.action);
                return;
            }
            case 1: {
                Vector data = this.itemRows;
                Value[] record =
                        (Value[]) data.elementAt(((GridView) screen.getComponent(68007)).getSelectedIndex() / 4);
                int itemId = record[0].intValue();
                // This tab's menu is always {menuTexts[2], menuTexts[28]}, so index 0 and 1 map to
                // those two.
                switch (DialogManager.getSelectedIndex(10)) {
                    case 0:
                        DataReader.getInstance();
                        DataReader.send(1103, new ByteValue((byte) 9), new IntValue(itemId));
                        ScreenStack.getInstance().pushScreen(69, (byte) 3, new GameScreen(0, 0, 0, -1));
                        break;
                    case 1:
                        ScreenStack.getInstance().dismissScreen(68);
                        break;
                    default:
                        break;
                }
                screen.setCurrentId(this.action);
                return;
            }
            case 2: {
                Vector skillList = this.skillRows;
                Value[] skillItem =
                        (Value[]) skillList.elementAt(((GridView) screen.getComponent(68007)).getSelectedIndex() / 4);
                // This tab's menu is always {menuTexts[3], menuTexts[2], menuTexts[28]}.
                switch (DialogManager.getSelectedIndex(10)) {
                    case 0: {
                        // the kind of the entry is its id divided by 1000
                        int kind = skillItem[1].intValue() / 1000;
                        switch (kind) {
                            // Kinds 319501 to 319504 open the same dialog as 319532 below, with
                            // 2804 in value slot 1 and the kind in slot 2; 319532 uses 2812.
                            case 319501:
                            case 319502:
                            case 319503:
                            case 319504: {
                                GameScreen evolveDlg = ScreenStack.getInstance().pushScreen(56, (byte) 3,
                                        new GameScreen(0, 0, 0, -1));
                                evolveDlg.texts[2] = GameText.titleTexts[45];
                                evolveDlg.setValue(1, new ShortValue((short) 2804));
                                evolveDlg.setValue(2, new IntValue(kind));
                                DataReader.getInstance();
                                // Slot 2 is read back from the dialog, so it must be set before
                                // this send; slots 0 and 3 go as the new dialog holds them.
                                DataReader.send(1521, new ByteValue((byte) 5), (IntValue) evolveDlg.getValue(2),
                                        (ByteValue) evolveDlg.getValue(0),
                                        (ByteValue) evolveDlg.getValue(3));
                                break;
                            }
                            case 319521:
                            case 319522: {
                                GameScreen scraptDlg = ScreenStack.getInstance().pushScreen(11, (byte) 3,
                                        new GameScreen(0, 0, 0, -1));
                                ((GridView) scraptDlg.getComponent(11001)).clear();
                                PacketDispatcher.sendQueryDetailRequest((short) 85, ((IntValue) skillItem[0]).value, 0,
                                        (byte) 0, (short) 0, (short) 0, 0);
                                scraptDlg.texts[2] = GameText.titleTexts[19];
                                this.targetId = ((IntValue) skillItem[0]).value;
                                this.mode = 1;
                                showDetail(scraptDlg);
                                break;
                            }
                            case 319523:
                            case 319524: {
                                // Unlike the case above, targetId and mode are set before the
                                // layout is built and before the query is sent.
                                this.targetId = ((IntValue) skillItem[0]).value;
                                GameScreen slotDlg = ScreenStack.getInstance().pushScreen(11, (byte) 3,
                                        new GameScreen(0, 0, 0, -1));
                                this.mode = 3;
                                setupLayout(slotDlg);
                                PacketDispatcher.sendQueryDetailRequest((short) 92, ((IntValue) skillItem[0]).value, 0,
                                        (byte) 0, (short) 0, (short) 0, 0);
                                break;
                            }
                            case 319531: {
                                DataReader.getInstance();
                                DataReader.send(1521, new ByteValue((byte) 13), (IntValue) skillItem[0]);
                                break;
                            }
                            case 319532: {
                                GameScreen evolveDlg = ScreenStack.getInstance().pushScreen(56, (byte) 3,
                                        new GameScreen(0, 0, 0, -1));
                                evolveDlg.texts[2] = GameText.titleTexts[45];
                                evolveDlg.setValue(1, new ShortValue((short) 2812));
                                evolveDlg.setValue(2, new IntValue(319532));
                                DataReader.getInstance();
                                DataReader.send(1521, new ByteValue((byte) 5), (IntValue) evolveDlg.getValue(2),
                                        (ByteValue) evolveDlg.getValue(0),
                                        (ByteValue) evolveDlg.getValue(3));
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 1: {
                        DataReader.getInstance();
                        DataReader.send(1103, new ByteValue((byte) 2), skillItem[1]);
                        ScreenStack.getInstance().pushScreen(69, (byte) 3, new GameScreen(0, 0, 0, -1));
                        break;
                    }
                    case 2:
                        ScreenStack.getInstance().dismissScreen(68);
                        break;
                    default:
                        break;
                }
                screen.setCurrentId(this.action);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Handles previous and next paging and opening the action menu. Each tab keeps three screen
     * values at index*3: current page, page count, and rows on the page, so tab 0 uses 0 and 1,
     * tab 1 uses 3 to 5, and tab 2 uses 6 to 8.
     */
    public final void adjustCounter(GameScreen screen, int countingWordId) {
        int currentPage;
        int totalPages;
        int index = ((GridView) screen.getComponent(68012)).getSelectedIndex();
        currentPage = screen.getValue(index * 3).intValue();
        totalPages = screen.getValue(index * 3 + 1).intValue();
        // Previous is button 68002 or keyCodes[7] on the grid, next is 68004 or keyCodes[8]; any
        // other key on grid 68007 opens the menu.
        if (screen.screenId == 68002 ||
                (screen.screenId == 68007 && countingWordId == GameText.keyCodes[7])) {
            // Stops at page 1 and does not wrap.
            if (currentPage > 1) {
                currentPage--;
                // Pages are kept as bytes, so page numbers above 127 do not fit.
                screen.setValue(index * 3, new ByteValue((byte) currentPage));

                switch (index) {
                    case 0:
                        ((GridView) screen.getComponent(68007)).setSelectedIndex(0);
                        refreshList2(screen);
                        break;
                    case 1: {
                        // Tabs 1 and 2 send a request with the new page and the page size
                        // (sub-code 8 for items, 1 for skills) and redraw nothing here.
                        DataReader.getInstance();
                        DataReader.send(1103, new ByteValue((byte) 8), screen.getValue(index * 3),
                                new ByteValue(GameText.pageSize));
                        break;
                    }
                    case 2:
                        DataReader.getInstance();
                        DataReader.send(1103, new ByteValue((byte) 1), screen.getValue(index * 3),
                                new ByteValue(GameText.pageSize));
                        break;
                }
            }
        } else if (screen.screenId == 68004 ||
                (screen.screenId == 68007 && countingWordId == GameText.keyCodes[8])) {
            // Stops at the last page and does not wrap.
            if (currentPage < totalPages) {
                currentPage++;
                screen.setValue(index * 3, new ByteValue((byte) currentPage));

                switch (index) {
                    case 0:
                        ((GridView) screen.getComponent(68007)).setSelectedIndex(0);
                        refreshList2(screen);
                        break;
                    case 1: {
                        DataReader.getInstance();
                        DataReader.send(1103, new ByteValue((byte) 8), screen.getValue(index * 3),
                                new ByteValue(GameText.pageSize));
                        break;
                    }
                    case 2:
                        // Slot 8 is set to the page size before it is sent as the size.
                        screen.setValue(index * 3 + 2, new ByteValue(GameText.pageSize));
                        DataReader.getInstance();
                        DataReader.send(1103, new ByteValue((byte) 1), screen.getValue(index * 3),
                                screen.getValue(index * 3 + 2));
                        break;
                }
            }
        } else if (screen.screenId == 68007) {
            int row = ((GridView) screen.getComponent(68007)).getSelectedIndex() / 4;

            switch (index) {
                case 0: {
                    int item;
                    // Turns the row on the page into an index in records. With pageSize 10, page 3
                    // and row 2 this gives 22. Page 1 or lower uses the row alone.
                    if (screen.getValue(0).intValue() > 1)
                        item = GameText.pageSize * (screen.getValue(0).intValue() - 1) + row;
                    else
                        item = row;
                    selectedRecord = (Value[]) GameState.records.elementAt(item);
                    int state = selectedRecord[7].intValue();
                    int teamFlag = selectedRecord[9].intValue();
                    Vector data = new Vector();
                    // Records with a nonzero teamFlag get only menuTexts[2] and menuTexts[28].
                    // Option 3 needs state 0 or 20, option 29 a state above 0, and option 51 state
                    // 6.
                    if ((state == 0 || state == 20) && teamFlag == 0)
                        data.addElement(new String(GameText.menuTexts[3]));
                    data.addElement(new String(GameText.menuTexts[2]));
                    if (state > 0 && teamFlag == 0)
                        data.addElement(new String(GameText.menuTexts[29]));
                    if (state == 6 && teamFlag == 0)
                        data.addElement(new String(GameText.menuTexts[51]));
                    data.addElement(new String(GameText.menuTexts[28]));
                    String[] option = new String[data.size()];
                    for (int i = 0; i < data.size(); i++) {
                        option[i] = (String) data.elementAt(i);
                    }
                    openWindow(screen, option);
                    break;
                }
                case 1:
                    openWindow(screen,
                            new String[]{GameText.menuTexts[2], GameText.menuTexts[28]});
                    break;
                case 2: {
                    openWindow(screen,
                            new String[]{GameText.menuTexts[3], GameText.menuTexts[2], GameText.menuTexts[28]});
                    break;
                }
            }
        }
    }

    /**
     * Dismisses screen 68 only when the grid 68007 is present on this screen.
     */
    public static void closeIfOpen(GameScreen screen) {
        if (screen.getComponent(68007) != null)
            ScreenStack.getInstance().dismissScreen(68);
    }

    /**
     * Rebuilds grid 68007 for the current tab. It returns at once without the grid; without grid
     * 68012 nothing is drawn, but the content height is still reset.
     */
    public final void refreshList2(GameScreen screen) {
        if (screen.getComponent(68007) == null) {
            return;
        }
        ((GridView) screen.getComponent(68007)).clear();

        int k = 0;
        int o = 0;

        if (screen.getComponent(68012) != null) {
            switch (((GridView) screen.getComponent(68012)).getSelectedIndex()) {
                case 0:
                    if (GameState.records.size() > 0) {
                        showPanel(screen, true);
                        // A list of up to one page is a single page showing every record.
                        if (GameState.records.size() <= GameText.pageSize) {
                            screen.setValue(1, new ByteValue((byte) 1));
                            k = 0;
                            o = GameState.records.size();
                            if (o == 0)
                                screen.hideComponent(68007);
                            else
                                ((GridView) screen.getComponent(68007)).setCellCount(o << 2);
                        } else if (GameState.records.size() % GameText.pageSize == 0) {
                            screen.setValue(1,
                                    new ByteValue((byte) (GameState.records.size() / GameText.pageSize)));
                            k = (((ByteValue) screen.getValue(0)).value - 1) * GameText.pageSize;
                            o = ((ByteValue) screen.getValue(0)).value * GameText.pageSize;
                            ((GridView) screen.getComponent(68007)).setCellCount(GameText.pageSize << 2);
                        } else {
                            // Otherwise there is one more, partial page, e.g. 23 records with size
                            // 10 make 3 pages.
                            screen.setValue(1,
                                    new ByteValue((byte) (GameState.records.size() / GameText.pageSize + 1)));
                            // If the current page is past the page count, neither branch runs: k
                            // and o stay 0, no rows are drawn and the grid keeps its cleared cell
                            // count.
                            if (((ByteValue) screen.getValue(0)).value < ((ByteValue) screen.getValue(1)).value) {
                                k = (((ByteValue) screen.getValue(0)).value - 1) * GameText.pageSize;
                                o = ((ByteValue) screen.getValue(0)).value * GameText.pageSize;
                                ((GridView) screen.getComponent(68007)).setCellCount(GameText.pageSize << 2);
                            } else if (((ByteValue) screen.getValue(0)).value ==
                                    ((ByteValue) screen.getValue(1)).value) {
                                // The last page runs to the end of records. In the 23-record
                                // example page 3 covers 20 to 22, which gives 3 rows and 12 cells.
                                k = (((ByteValue) screen.getValue(0)).value - 1) * GameText.pageSize;
                                o = GameState.records.size();
                                ((GridView) screen.getComponent(68007)).setCellCount((o - k) << 2);
                            }
                        }

                        StringBuffer text = UiUtil.append((StringBuffer) null,
                                new StringBuffer().append(((ByteValue) screen.getValue(0)).value).append("/").toString());
                        UiUtil.append(text, ((ByteValue) screen.getValue(1)).value);
                        ((LabelItem) screen.getComponent(68011)).setText(text.toString());
                        ((LabelItem) screen.getComponent(68011)).color =
                                GameText.colors[9];

                        // Row item lands at cells 4*(item-k) to 4*(item-k)+3 of the page.
                        for (int item = k; item < o; item++) {
                            Value[] info =
                                    (Value[]) GameState.records.elementAt(item);

                            LabelItem picture = new LabelItem("", 0, 0);
                            picture.setIcon(IconCache.getIcon(info[4].intValue()));
                            ((GridView) screen.getComponent(68007)).setCell(picture, 4 * (item - k));

                            LabelItem text1 = new LabelItem("",
                                    ((GridView) screen.getComponent(68007)).getColumnWidth(1) - 8, 0, 0, 0);
                            text1.setFlag(64 << 20, false);
                            text1.setText(((StringValue) info[0]).toString());
                            text1.color =
                                    GameText.colors[9];
                            ((GridView) screen.getComponent(68007)).setCell(text1, 4 * (item - k) + 1);

                            StringBuffer countText = UiUtil.append((StringBuffer) null, (long) info[2].intValue());
                            UiUtil.append(countText, "/");
                            UiUtil.append(countText, info[3].intValue());

                            LabelItem text2 = new LabelItem("",
                                    GameText.colors[9], 0);
                            text2.setText(countText.toString());
                            ((GridView) screen.getComponent(68007)).setCell(text2, 4 * (item - k) + 2);
                            text2 = new LabelItem("",
                                    GameText.colors[9], 0);
                            // Only state 6 with teamFlag 0 gets a status text, from info[10]: 0
                            // gives menuTexts[76] and 1 gives menuTexts[75]. Other values leave it
                            // empty. This is the same condition that offers menuTexts[51].
                            if (info[7].intValue() == 6
                                    && info[9].intValue() == 0) {
                                if (info[10].intValue() == 0) {
                                    text2.setText(GameText.menuTexts[76]);
                                } else if (info[10].intValue() == 1) {
                                    text2.setText(GameText.menuTexts[75]);
                                }
                            }
                            else
                                text2.setText("—");
                            ((GridView) screen.getComponent(68007)).setCell(text2, 4 * (item - k) + 3);
                        }
                    } else
                        showPanel(screen, false);
                    break;
                case 1:
                    if (itemRows.size() > 0) {
                        showPanel(screen, true);
                        ((GridView) screen.getComponent(68007)).setSelectedIndex(0);
                        ((GridView) screen.getComponent(68007)).setCellCount(
                                screen.getValue(5).intValue() << 2
                        );

                        StringBuffer text = UiUtil.append((StringBuffer) null,
                                (long) ((ByteValue) screen.getValue(3)).value);
                        UiUtil.append(text, "/");
                        UiUtil.append(text, ((ByteValue) screen.getValue(4)).value);
                        ((LabelItem) screen.getComponent(68011)).setText(text.toString());
                        ((LabelItem) screen.getComponent(68011)).color =
                                GameText.colors[9];

                        LabelItem text2;
                        for (int i = 0; i < itemRows.size(); i++) {
                            Value[] values =
                                    (Value[]) itemRows.elementAt(i);

                            LabelItem picture = new LabelItem("", 0, 0);
                            picture.setIcon(IconCache.getIcon(values[5].intValue()));
                            ((GridView) screen.getComponent(68007)).setCell(picture, i * 4);

                            LabelItem nameLabel = new LabelItem("",
                                    GameText.colors[9], 0);
                            nameLabel.setText(((StringValue) values[2]).toString());
                            ((GridView) screen.getComponent(68007)).setCell(nameLabel, i * 4 + 1);

                            StringBuffer countText = UiUtil.append((StringBuffer) null, (long) values[3].intValue());
                            UiUtil.append(countText, "/");
                            // values[4] is shown unsigned, so bytes 128 to 255 do not print as
                            // negative. The skill tab prints its bytes signed.
                            UiUtil.append(countText, UiUtil.toUnsigned(((ByteValue) values[4]).value));

                            text2 = new LabelItem("",
                                    GameText.colors[9], 0);
                            text2.setText(countText.toString());
                            ((GridView) screen.getComponent(68007)).setCell(text2, i * 4 + 2);
                            text2 = new LabelItem("",
                                    GameText.colors[9], 0);
                            text2.setText("—");
                            ((GridView) screen.getComponent(68007)).setCell(text2, i * 4 + 3);
                        }

                    } else
                        showPanel(screen, false);
                    break;
                case 2:
                    if (skillRows.size() > 0) {
                        showPanel(screen, true);
                        ((GridView) screen.getComponent(68007)).setSelectedIndex(0);
                        ((GridView) screen.getComponent(68007)).setCellCount(
                                ((ByteValue) screen.getValue(8)).value << 2
                        );

                        StringBuffer text = UiUtil.append((StringBuffer) null,
                                new StringBuffer().append(((ByteValue) screen.getValue(6)).value).append("/").toString());
                        UiUtil.append(text, ((ByteValue) screen.getValue(7)).value);
                        ((LabelItem) screen.getComponent(68011)).setText(text.toString());
                        ((LabelItem) screen.getComponent(68011)).color =
                                GameText.colors[9];
                        LabelItem text2;
                        for (int i = 0; i < skillRows.size(); i++) {
                            Value[] values =
                                    (Value[]) skillRows.elementAt(i);

                            String name = ((StringValue) values[2]).toString();
                            byte maxCapacity = ((ByteValue) values[3]).value;
                            byte skillCount = ((ByteValue) values[4]).value;
                            Sprite icon = IconCache.getIcon(values[5].intValue());

                            LabelItem picture = new LabelItem("", 0, 0);
                            picture.setIcon(icon);
                            ((GridView) screen.getComponent(68007)).setCell(picture, i << 2);

                            text2 = new LabelItem(name,
                                    GameText.colors[9], 0);
                            ((GridView) screen.getComponent(68007)).setCell(text2, (i << 2) + 1);

                            StringBuffer text3 = new StringBuffer(new StringBuffer()
                                    .append(maxCapacity).append("/").toString());
                            UiUtil.append(text3, skillCount);
                            text2 = new LabelItem(text3.toString(),
                                    GameText.colors[9], 0);
                            ((GridView) screen.getComponent(68007)).setCell(text2, (i << 2) + 2);
                            text2 = new LabelItem("—",
                                    GameText.colors[9], 0);
                            ((GridView) screen.getComponent(68007)).setCell(text2, i * 4 + 3);
                        }

                    } else
                        showPanel(screen, false);
                    break;
                default:
                    break;
            }
        }

        // Grid 68007 is known to exist here because of the early return. The content ends 10 above
        // the grid's bottom edge.
        if (screen.getComponent(68007).isVisible())
            screen.contentHeight = (screen.getComponent(68007).posY +
                    screen.getComponent(68007).height - 10);
    }

    // border 10 frames a filled list, 11 an empty one
    private static void showPanel(GameScreen screen, boolean hasItems) {
        int borderId = hasItems ? 10 : 11;
        CacheManager.getInstance().setBorder(screen, 68, borderId);
    }

    /**
     * Detail record layout: [0] name, [1] first value, [2] type, [3] signed amount, [4] icon id,
     * [5] text.
     */
    public final void fillDetail(GameScreen screen) {
        Value[] detail = this.detailRecord;

        ((LabelItem) screen.getComponent(69001)).setIcon(IconCache.getIcon(detail[4].intValue()));
        ((LabelItem) screen.getComponent(69002)).setText(detail[0].toString());
        ((LabelItem) screen.getComponent(69002)).color =
                GameText.colors[9];

        ScrollList list = (ScrollList) screen.getComponent(69003);
        // The list is cleared first, so calling this again replaces the lines rather than adding
        // to them.
        list.clear();

        appendLine(list, GameText.detailTexts[506], ":*0", Integer.toString(detail[1].intValue()), false);

        // Both signs of the amount give a line, showing its absolute value; zero gives none.
        // Math.abs(Integer.MIN_VALUE) stays negative, so that value is skipped too.
        if (Math.abs(detail[3].intValue()) > 0) {
            String type = "";
            switch (detail[2].intValue()) {
                case 0:
                    type = GameText.detailTexts[507];
                    break;
                case 1:
                    type = GameText.detailTexts[508];
                    break;
                case 2:
                    type = GameText.detailTexts[509];
                    break;
                // A type outside 0 to 2 gives an empty label, but the amount line is still added.
                default:
                    break;
            }
            appendLine(list, type, ":*0", Integer.toString(Math.abs(detail[3].intValue())), false);
        }

        appendLine(list, GameText.detailTexts[510], ":_*0", detail[5].toString(), true);

        list.setVisibleRange(0, list.getLineCount());
        screen.contentHeight = (list.posY + list.height);

    }

    /**
     * Builds "*9" + label + suffix + value. With wrap set, the text goes through addWords;
     * otherwise it is added as one item.
     */
    private static void appendLine(ScrollList list, String label, String suffix, String value, boolean wrap) {
        StringBuffer buffer = UiUtil.append((StringBuffer) null, "*9");
        UiUtil.append(buffer, label);
        UiUtil.append(buffer, suffix);
        UiUtil.append(buffer, value);
        if (wrap)
            list.addWords(buffer.toString());
        else
            list.addItem(buffer.toString(), false);
    }

    /**
     * Summary record layout: [1] name, [2] first value, [3]/[4] current and maximum, [5] and [6]
     * optional counts, [7] text, [8] icon id. Unlike fillDetail, the list is not cleared, so any
     * existing lines stay above these.
     */
    public final void fillSummary(GameScreen screen) {
        ScrollList list = (ScrollList) screen.getComponent(69003);

        if (!list.isVisible())
            screen.showComponent(69003);

        Value[] summary = this.detailRecord;

        ((LabelItem) screen.getComponent(69001)).setIcon(IconCache.getIcon(summary[8].intValue()));
        ((LabelItem) screen.getComponent(69002)).setText(((StringValue) summary[1]).toString());
        ((LabelItem) screen.getComponent(69002)).color =
                GameText.colors[9];

        appendLine(list, GameText.detailTexts[506], ":*0", Integer.toString(summary[2].intValue()), false);

        // The current/maximum line appears only when the maximum is above 0. The casts require [4]
        // to be an IntValue and [5] and [6] ShortValues.
        if (((IntValue) summary[4]).value > 0) {
            appendLine(list, GameText.detailTexts[511], ":*0",
                    new StringBuffer().append(summary[3].intValue()).append("/").append(summary[4].intValue()).toString(),
                    false);
        }
        if (((ShortValue) summary[5]).value > 0) {
            appendLine(list, GameText.detailTexts[123], ":*0", Integer.toString(summary[5].intValue()), false);
        }
        if (((ShortValue) summary[6]).value > 0) {
            appendLine(list, GameText.detailTexts[124], ":*0", Integer.toString(summary[6].intValue()), false);
        }
        appendLine(list, GameText.titleTexts[49], ":_*0", summary[7].toString(), true);

        list.setVisibleRange(0, list.getLineCount());
        screen.contentHeight = (list.posY + list.height - 20);
    }

    public final void handleSlotUse(GameScreen screen) {
        // Grid 70013 has three cells per row, so cell index / 3 is the row in abortList.
        int index = ((GridView) screen.getComponent(70013)).getSelectedIndex() / 3;
        Value[] row = (Value[]) this.abortList.elementAt(index);
        int id = row[1].intValue();
        // This local action shadows the field; the setCurrentId call at the end uses the field.
        int action = DialogManager.getSelectedIndex(10);
        GameScreen slotScreen = ScreenStack.getInstance().findScreen(70);
        // Value slot 1 of screen 70 on the stack decides which variant choice 1 sends.
        int boundId = slotScreen.getValue(1).intValue();

        if (action == 0) {
            DataReader.getInstance();
            DataReader.send(1032, new ByteValue((byte) 1), new IntValue(id));
        }
        if (action == 1) {
            // 2808 sends mode 1 and 2836 sends mode 2; for any other value choice 1 sends nothing.
            if (boundId == 2808) {
                DataReader.getInstance();
                DataReader.send(1138, new ByteValue((byte) 2), new IntValue(id), new ByteValue((byte) 1),
                        new IntValue(Session.currentUserId));
            } else if (boundId == 2836) {
                DataReader.getInstance();
                DataReader.send(1138, new ByteValue((byte) 2), new IntValue(id), new ByteValue((byte) 2),
                        new IntValue(Session.currentUserId));
            }
        }

        screen.setCurrentId(this.action);
    }
}
