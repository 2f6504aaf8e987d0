package work.main;

import app.gfx.Sprite;
import app.ui.ByteValue;
import app.ui.IntValue;
import app.ui.ShortValue;
import app.ui.StringValue;
import app.ui.UiUtil;
import app.ui.Value;

import java.util.Vector;

import work.entity.Boss;
import work.entity.GameState;
import work.data.RecordStorage;
import work.res.Icon;
import work.res.Resources;
import work.widget.GameScreen;
import work.widget.Grid;
import work.widget.Label;
import work.widget.Panel;
import work.widget.SelectList;
import work.widget.Widget;

public final class StatusPanel {

    private String[] itemNames2;
    // 字段标签
    private String[] fieldLabels;
    // 每项的颜色类别索引
    private byte[] fieldIndexes;
    private int status;
    public Vector entries;
    public Vector records;
    public static Sprite previewSprite;
    public BattlePanel controller;
    public int[] rowIds;
    public byte[] rowTypes;
    public int[] rowValues;
    public String[] lines;

    public final void setupStage(byte stage, GameScreen screen) {
        Screen.setLoading(false, false);
        screen.scrollPos = 0;
        if (stage == 0) {
            screen.setTitle(Resources.texts[401], Resources.softKeys[6], Resources.softKeys[1]);
            if (this.itemNames2 != null) {
                Grid grid = (Grid) screen.getWidget(10016);
                grid.setCursor(0);
                ((Grid) screen.getWidget(10016)).setCellCount(this.itemNames2.length << 1);
                Grid grid2 = (Grid) screen.getWidget(10016);
                screen.contentHeight = grid2.height + 20;
                // Maps a fieldIndexes entry to a Resources.colors index, so every fieldIndexes
                // value must be 0 to 3. fieldLabels and fieldIndexes must be at least as long as
                // itemNames2.
                byte[] iconIds = {10, 3, 6, 2};
                grid2.setFlags(260, true);
                for (int i = 0; i < this.itemNames2.length; i++) {
                    Widget label = new Label(this.itemNames2[i], grid2.getCellWidth(0), grid2.getCellHeight(0), 0, 0);
                    label.setFlags(67108864, false);
                    label.color = Resources.colors[9];
                    grid2.setCell(label, i << 1);
                    grid2.setCell(new Label(this.fieldLabels[i], Resources.colors[iconIds[this.fieldIndexes[i]]], 0), (i << 1) + 1);
                }
                // Restores the last selected item from the stored login record. Only records whose
                // first field is "2" are used, and the fourth field is the item index.
                String loginData = RecordStorage.readRecordString("PET_OL_Login", 1);
                if (loginData != null) {
                    String[] fields = UiUtil.splitString(loginData, "|");
                    try {
                        // The stored index is checked against item rows (cells / 2), not cells.
                        // The cursor then lands on the item's name cell.
                        if (fields[0].equals("2") && Integer.parseInt(fields[3]) < grid2.getCellCount() / 2) {
                            grid2.setCursor(Integer.parseInt(fields[3]) << 1);
                            // Rows are taken as 25 px tall. For example, index 4 with hudOffset 40
                            // gives offset 60 and scrollPos 60 + 20 = 80. Items near the top leave
                            // scrollPos at 0.
                            int offset = (Integer.parseInt(fields[3]) * 25) - Screen.hudOffset;
                            if (offset > 0) {
                                screen.scrollPos = (short) (offset + (Screen.hudOffset >> 1));
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            screen.showWidget(10016, false);
            screen.setCurrentId(10016);
            for (int i2 = 0; i2 < 15; i2++) {
                screen.hideWidget(10001 + i2);
            }
            for (int i3 = 0; i3 < 4; i3++) {
                screen.hideWidget(10020 + i3);
            }
        } else if (stage == 1) {
            screen.setTitle(Resources.texts[402], Resources.texts[403], Resources.softKeys[1]);
            for (int i4 = 0; i4 < 7; i4++) {
                screen.removeWidget(10001 + i4);
            }
            // Widget 10008 exists only above level 200, so it is shown and hidden under the same
            // condition.
            if (Screen.level > 200) {
                screen.showWidget(10008, false);
            }
            screen.hideWidget(10016);
            for (int i5 = 0; i5 < 4; i5++) {
                screen.showWidget(10020 + i5, false);
            }
            for (int i6 = 0; i6 < 6; i6++) {
                screen.hideWidget(10024 + i6);
            }
            screen.setCurrentId(10006);
            screen.scrollPos = 0;
            ((Label) screen.getWidget(10022)).setSpriteFrame(30);
            ((Label) screen.getWidget(10022)).getSprite().groupOf(1);
            // Every send is preceded by its own beginPacket.
            DataReader.beginPacket();
            DataReader.send(1602, new ByteValue((byte) 1), new IntValue(1));
        } else if (stage == 2) {
            screen.setTitle("角色选择", Resources.softKeys[0], Resources.softKeys[1]);
            for (int i7 = 0; i7 < 7; i7++) {
                screen.hideWidget(10001 + i7);
            }
            for (int i8 = 0; i8 < 4; i8++) {
                screen.hideWidget(10020 + i8);
            }
            if (Screen.level > 200) {
                screen.hideWidget(10008);
            }
            Widget picWidget = null;
            // Each of the three slots starts with a placeholder icon. fillCharacterInfo replaces
            // only the slots that hold a character.
            for (int i9 = 0; i9 < 3; i9++) {
                Label label2 = new Label("", 0, 0);
                label2.setIcon(new Icon(5841322, 0));
                ((Grid) screen.getWidget(10024)).setCell(label2, i9);
            }
            ((Grid) screen.getWidget(10024)).setFlags(4352, true);
            ((Grid) screen.getWidget(10026)).setFlags(4352, true);
            for (int i10 = 0; i10 < 6; i10++) {
                screen.showWidget(10024 + i10, false);
            }
            // Row captions go in even cells and values in odd cells. fillCharacterInfo overwrites
            // the odd cells, so it must run after this loop.
            String[] info = {"昵称", "等级", "门派", "种族", "性别"};
            for (int i11 = 0; i11 < 5; i11++) {
                Widget nameLabel = new Label(info[i11], Resources.colors[9], 0);
                Widget valueLabel = new Label("空", Resources.colors[9], 0);
                ((Grid) screen.getWidget(10026)).setCell(nameLabel, i11 * 2);
                ((Grid) screen.getWidget(10026)).setCell(valueLabel, (i11 * 2) + 1);
            }
            fillCharacterInfo(screen);
            screen.hideWidget(10016);
            screen.setCurrentId(10024);
            BattlePanel.showScreen(screen, true);
        }
    }

    public static void showMessage(String msg) {
        Vector v = new Vector();
        v.addElement(msg);
        // The wrapped text is stored on the DuelPanel instance, not on this panel.
        DuelPanel.getInstance().lines = UiUtil.wrapText(v, -1, 60);
    }

    // 填充角色信息（选择界面用）
    public final void fillCharacterInfo(GameScreen screen) {
        // Loaded once and shared by all instances through the static field.
        if (previewSprite == null) {
            previewSprite = Sprite.load(Resources.spriteImage, Resources.spriteFiles[3], 0);
            previewSprite.setAnimation(2, 0);
            previewSprite.activate();
        }
        // The grid cursor is reduced to a slot 0 to 2. controller.units must hold at least three
        // entries.
        byte selected = (byte) (((Grid) screen.getWidget(10024)).getCell() % 3);
        byte[] teamNumMap = {1, 2, 3, 4, 5, 7, 8, 10, 13, 16};
        int[] colorFrameByTeamNum = {30, 34, 32, 36, 38, 40, 44, 42};

        Value[] unit = (Value[]) this.controller.units.elementAt(selected);
        int level = ((IntValue) unit[1]).value;
        int hasChar = ((IntValue) unit[2]).value;
        byte gender = ((ByteValue) unit[3]).value;
        short teamNum = ((ShortValue) unit[4]).value;
        String name = ((StringValue) unit[5]).getString();

        String[] menpaiList = {"女", "男"};
        // teamNum packs two indexes. For example, teamNum 23 gives race 2, which selects
        // typeNames[5], and genderIdx 3, which selects typeNames[2]. genderIdx must be at least 1,
        // and gender must be 0 or 1.
        int race = teamNum / 10;
        int genderIdx = teamNum % 10;
        // These are built before hasChar is checked, so the indexes must be in range even for an
        // empty slot.
        String[] fields = {name, Integer.toString(level), Resources.typeNames[race + 3], Resources.typeNames[genderIdx - 1], menpaiList[gender]};

        for (int i = 0; i < 5; i++) {
            Label label;
            if (hasChar != 0) {
                label = new Label(fields[i], Resources.colors[0], 0);
            } else {
                label = new Label("无", Resources.colors[0], 0);
            }
            ((Grid) screen.getWidget(10026)).setCell(label, (i * 2) + 1);
        }

        // A slot whose third value is 0 is skipped and keeps its placeholder icon.
        for (int mi = 0; mi < 3; mi++) {
            Value[] mdata = (Value[]) this.controller.units.elementAt(mi);
            if (mdata[2].getValue() != 0) {
                int rid = mdata[4].getValue() / 10;
                Label mitem = new Label("", 70, 72, 0, 0);
                mitem.setItemCode(mdata[2].getValue(), 0, 2);
                if (mi == selected && mdata[2].getValue() != 0) {
                    // Only the selected slot gets a coloured frame. It is indexed by teamNum / 10
                    // - 1, so the race must be 1 to 8.
                    mitem.setSpriteFrame(colorFrameByTeamNum[(mdata[4].getValue() / 10) - 1]);
                } else {
                    mitem.setSpriteFrame(0);
                }
                // Unit entries 7 to 16 hold ten part values, where 0 means none. Each one is
                // paired with the matching teamNumMap entry.
                for (int ai = 0; ai < 10; ai++) {
                    if (mdata[ai + 7].getValue() != 0) {
                        mitem.getSprite().pngSize(rid, mdata[ai + 7].getValue(), teamNumMap[ai]);
                    }
                }
                ((Grid) screen.getWidget(10024)).setCell(mitem, mi);
            }
        }
    }

    // 当前属性加点
    public short[] shortValues = new short[5];
    /**
     * Commits the pending points in shortValues. Slot 0 == 0 targets the player stats in bossList
     * 4 to 8, and slot 0 == 1 targets the pet stats in petData 12 to 16. The local values are
     * raised before the request is sent.
     */
    public final void applyStatBonuses(GameScreen screen) {
        if (screen.focusedWidget == null) {
            return;
        }
        if (screen.focusedWidget.code == 8009) {
            if (((ByteValue) screen.getSlot(0)).value != 0) {
                if (((ByteValue) screen.getSlot(0)).value == 1) {
                    ((ShortValue) PetMenu.getInstance().petData.elementAt(12)).value += this.shortValues[0];
                    ((ShortValue) PetMenu.getInstance().petData.elementAt(13)).value += this.shortValues[1];
                    ((ShortValue) PetMenu.getInstance().petData.elementAt(14)).value += this.shortValues[2];
                    ((ShortValue) PetMenu.getInstance().petData.elementAt(15)).value += this.shortValues[3];
                    ((ShortValue) PetMenu.getInstance().petData.elementAt(16)).value += this.shortValues[4];
                    DataReader.beginPacket();
                    // The second value tells the server the target: 2 for the pet, 1 for the
                    // player.
                    DataReader.send(1128, (IntValue) PetMenu.getInstance().petData.elementAt(0), new ShortValue((short) 2), new ShortValue(this.shortValues[0]), new ShortValue(this.shortValues[1]), new ShortValue(this.shortValues[2]), new ShortValue(this.shortValues[3]), new ShortValue(this.shortValues[4]));
                    DataReader.beginPacket();
                    DataReader.send(1127, new ByteValue((byte) 9), (IntValue) PetMenu.getInstance().petData.elementAt(0));
                }
            } else {
                ((ShortValue) Boss.bossList.elementAt(4)).value += this.shortValues[0];
                ((ShortValue) Boss.bossList.elementAt(5)).value += this.shortValues[1];
                ((ShortValue) Boss.bossList.elementAt(6)).value += this.shortValues[2];
                ((ShortValue) Boss.bossList.elementAt(7)).value += this.shortValues[3];
                ((ShortValue) Boss.bossList.elementAt(8)).value += this.shortValues[4];
                DataReader.beginPacket();
                DataReader.send(1128, new IntValue(GameState.player.getOwnerId()), new ShortValue((short) 1), new ShortValue(this.shortValues[0]), new ShortValue(this.shortValues[1]), new ShortValue(this.shortValues[2]), new ShortValue(this.shortValues[3]), new ShortValue(this.shortValues[4]));
                DataReader.beginPacket();
                DataReader.send(1006, new ByteValue((byte) 1));
            }
            // Pending points are cleared even when slot 0 is neither 0 nor 1 and nothing was
            // applied.
            for (int i = 0; i < 5; i++) {
                this.shortValues[i] = 0;
            }
            return;
        }
        if (screen.focusedWidget.code == 8030) {
            DataReader.beginPacket();
            DataReader.send(1129, new ShortValue((short) 3));
        }
    }

    /**
     * Moves one point between the free pool (bossList[9] for the player, petData[17] for the pet)
     * and the pending entry of the selected stat. Pool plus pending stays constant. For example,
     * pool 3 and adding to stat 2 gives pending[2] = 1 and pool 2.
     */
    public final void adjustStatPoints(GameScreen screen) {
        short freePoints2;
        // A negative pool blocks all changes.
        if (((ByteValue) screen.getSlot(0)).value == 0 && ((ShortValue) Boss.bossList.elementAt(9)).value < 0) {
            return;
        }
        if (((ByteValue) screen.getSlot(0)).value != 1 || ((ShortValue) PetMenu.getInstance().petData.elementAt(17)).value >= 0) {
            if (screen.focusedWidget.code == 8010 || screen.focusedWidget.code == 8014) {
                short freePoints3 = 0;
                if (((ByteValue) screen.getSlot(0)).value == 0) {
                    freePoints3 = ((ShortValue) Boss.bossList.elementAt(9)).value;
                } else if (((ByteValue) screen.getSlot(0)).value == 1) {
                    freePoints3 = ((ShortValue) PetMenu.getInstance().petData.elementAt(17)).value;
                }
                if (screen.focusedWidget.code == 8010) {
                    int selectedIndex = ((SelectList) screen.getWidget(8010)).getSelectedIndex();
                    if (freePoints3 > 0) {
                        this.shortValues[selectedIndex] = (short) (this.shortValues[selectedIndex] + 1);
                        freePoints2 = (short) (freePoints3 - 1);
                    } else {
                        freePoints2 = freePoints3;
                    }
                } else {
                    int selectedIndex2 = ((SelectList) screen.getWidget(8014)).getSelectedIndex();
                    // Points can only be taken back from what is pending, so no stat drops below
                    // its committed value.
                    if (this.shortValues[selectedIndex2] > 0) {
                        this.shortValues[selectedIndex2] = (short) (this.shortValues[selectedIndex2] - 1);
                        freePoints2 = (short) (freePoints3 + 1);
                    } else {
                        freePoints2 = freePoints3;
                    }
                }
                if (((ByteValue) screen.getSlot(0)).value == 0) {
                    ((ShortValue) Boss.bossList.elementAt(9)).value = freePoints2;
                } else if (((ByteValue) screen.getSlot(0)).value == 1) {
                    ((ShortValue) PetMenu.getInstance().petData.elementAt(17)).value = freePoints2;
                }
                refreshStatPanel(screen);
            }
        }
    }

    /**
     * Only directionCodes[6] and [1] are accepted. leg is checked first and wins when both match.
     */
    public static boolean setDirectionIfValid(int leg, int body) {
        if (leg != Resources.directionCodes[6] && leg != Resources.directionCodes[1]) {
            if (body != Resources.directionCodes[6] && body != Resources.directionCodes[1]) {
                return false;
            }
            Screen.getInstance().selectedSlot = (short) body;
            return true;
        }
        Screen.getInstance().selectedSlot = (short) leg;
        return true;
    }

    public final void refreshStatPanel(GameScreen screen) {
        if (((ByteValue) screen.getSlot(0)).value == 0 && (Boss.bossList == null || Boss.bossList.size() <= 0)) {
            return;
        }
        if (((ByteValue) screen.getSlot(0)).value != 1 || (PetMenu.getInstance().petData != null && PetMenu.getInstance().petData.size() > 0)) {
            if (screen.focusedWidget.code != 8010) {
                // Widgets are shown only when the focus is not already inside the stat area and no
                // pet evolution is running.
                if (screen.focusedWidget.code != 8009 && PetMenu.evolving == 0) {
                    screen.showWidget(8008, false);
                    screen.showWidget(8010, false);
                    screen.showWidget(8016, false);
                    screen.showWidget(8009, false);
                    screen.showWidget(8013, false);
                    screen.showWidget(8014, false);
                }
            }
            // All five stat grids are moved to just below panel 8005, keeping their x positions.
            short top = screen.getWidget(8005).posY;
            int height = screen.getWidget(8005).height;
            int pos = top + height;

            Widget statLabelGrid = screen.getWidget(8008);
            int i = statLabelGrid.posX;
            statLabelGrid.setPosition(i, pos);
            Widget statAddGrid = screen.getWidget(8010);
            int i2 = statAddGrid.posX;
            statAddGrid.setPosition(i2, pos);
            Widget statValGrid = screen.getWidget(8016);
            int i3 = statValGrid.posX;
            statValGrid.setPosition(i3, pos);
            Widget statInfoGrid = screen.getWidget(8013);
            int i4 = statInfoGrid.posX;
            statInfoGrid.setPosition(i4, pos);
            Widget statSubGrid = screen.getWidget(8014);
            int i5 = statSubGrid.posX;
            statSubGrid.setPosition(i5, pos);

            // The sixth entry is the free point pool (bossList[9] or petData[17]), which label
            // 8015 shows.
            short[] baseStateVector = new short[6];
            if (((ByteValue) screen.getSlot(0)).value == 0) {
                for (int i6 = 0; i6 < 6; i6++) {
                    baseStateVector[i6] = ((ShortValue) Boss.bossList.elementAt(i6 + 4)).value;
                }
            } else if (((ByteValue) screen.getSlot(0)).value == 1) {
                for (int i7 = 0; i7 < 6; i7++) {
                    baseStateVector[i7] = ((ShortValue) PetMenu.getInstance().petData.elementAt(i7 + 12)).value;
                }
            }
            // Only the player has bonus values, at bossList 34 to 38. For the pet they stay 0, so
            // pet values always use the plain colour.
            short[] playerBonus = new short[5];
            if (((ByteValue) screen.getSlot(0)).value == 0) {
                for (int i8 = 0; i8 < 5; i8++) {
                    playerBonus[i8] = ((ShortValue) Boss.bossList.elementAt(i8 + 34)).value;
                }
            }
            Grid labelGrid = (Grid) screen.getWidget(8008);
            Grid subGrid = (Grid) screen.getWidget(8013);
            Grid valGrid = (Grid) screen.getWidget(8016);
            for (int i9 = 0; i9 < 5; i9++) {
                Widget labelText = new Label(Resources.attributeNames[i9 + 7], 35, 0, 0, 0);
                labelText.color = Resources.colors[9];
                labelGrid.setCell(labelText, i9);
                // Pending points are shown in brackets beside each stat.
                subGrid.setCell(new Label("( " + Integer.toString(this.shortValues[i9]) + " )", Resources.colors[3], 0), i9);
                if (playerBonus[i9] > 0) {
                    // A positive bonus is added to the displayed value and shown in the highlight
                    // colour.
                    Widget bonusText = new Label(Integer.toString(baseStateVector[i9] + playerBonus[i9]), Resources.colors[3], 0);
                    valGrid.setCell(bonusText, i9);
                } else {
                    Widget valText = new Label(Integer.toString(baseStateVector[i9]), Resources.colors[0], 0);
                    valGrid.setCell(valText, i9);
                }
            }
            screen.getWidget(8015).color = Resources.colors[9];
            ((Label) screen.getWidget(8015)).setText(Resources.texts[166] + baseStateVector[5]);
            // When grid 8008 is unlocked, the note sits under panel 8005. When it is locked, 8010
            // is resized to 5 px below the grid's height and the note goes under 8010.
            if (!labelGrid.isLocked()) {
                Widget titlePanel3 = (Panel) screen.getWidget(8005);
                Widget note = screen.getWidget(8015);
                int i10 = titlePanel3.posX;
                int i11 = titlePanel3.posY;
                note.setPosition(i10, i11 + titlePanel3.height);
            } else {
                int i12 = labelGrid.height;
                screen.getWidget(8010).resize(0, i12 + 5);
                Widget note2 = screen.getWidget(8015);
                short i14 = screen.getWidget(8009).posX;
                short i15 = screen.getWidget(8010).posY;
                note2.setPosition(i14, i15 + screen.getWidget(8010).height);
            }
            // Placed last because its y position depends on where the note was just put.
            Widget lockBtn = screen.getWidget(8009);
            short i16 = screen.getWidget(8015).posY;
            lockBtn.setPosition(0, i16 + screen.getWidget(8015).height);
        }
    }
}
