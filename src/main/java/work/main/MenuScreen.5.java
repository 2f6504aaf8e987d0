package work.main;

import app.ui.ByteValue;
import app.ui.IntValue;
import app.ui.ShortValue;
import app.ui.StringValue;
import app.ui.Value;
import app.ui.idHolder;

import java.util.Vector;

/**
 * This fills the detail, entry-list and summary screens from Value arrays. Widgets are looked up
 * by numeric id, so every id used here must exist on the screen passed in.
 */
public final class MenuScreen {

    private String cachedTitle;
    public Value[] aqItemArray;
    public short height;
    public String title;
    public work.constants.Sprite icon;
    public work.widget.ScrollList dateField;

    public int pageIndex;
    public Vector itemList;
    public String[] labels;
    public Vector arItems;
    public Vector extraItems;
    public StatusPanel owner;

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
                            app.ui.CacheManager.getInstance().open(rootscreen, 74, 10);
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
                        rootscreen.setSlot(4, new idHolder(System.currentTimeMillis()));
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
                                    rootscreen.removeWidget(74005);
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
                            // fewer values than columns, the width is 2 * colounsize.
                            if (rtwseLen / colounsize > 0) {
                                grid.setTotalWidth((rtwseLen / colounsize + 1 + 2) * colounsize);
                            } else {
                                grid.setTotalWidth((rtwseLen / colounsize + 2) * colounsize);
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
                        rootscreen.getWidget(74005).setPosition(0, itemGrid.getCellY(4, false) + work.widget.Widget.getPageHeight(rootscreen.pageStyle));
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
    public boolean visible = true;
    public byte kind;
    public byte mode2;
    public short codes[];
    public boolean visible2 = true;
    public int[] weights = {1, 0, 0, 0};
    public int[] altSlotFlags = {1, 0, 0};
    public long startTime;
    public long deadline;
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

}
