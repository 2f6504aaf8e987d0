package work.main;

import app.ui.ByteValue;
import app.ui.CacheManager;
import app.ui.IdHolder;
import app.ui.IntValue;
import app.ui.UiUtil;
import app.ui.Value;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

import work.constants.GameText;
import work.constants.Sprite;
import work.entity.BattleUnit;
import work.entity.GameState;
import work.form.TextInputForm;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList;
import work.widget.ScrollList2;
import work.widget.TextField2;

public final class MenuScreen {
    public String channelName;
    public Sprite iconSprite;
    public Vector entries;
    public int topY = 70;

    public String title;
    public String serverLabel;
    public Sprite serverIcon;

    public int[] selectableSlots;
    public int[] optionsRows;

    public String[] labels;
    public byte kind;
    public byte mode;
    public short[] slots;
    public boolean visible = true;
    public int[] weights = {1, 0, 0, 0};
    public int[] altSlotFlags = {1, 0, 0};
    public short countdown;
    public short amount;
    public short killCount;
    public ScrollList infoFrame;
    public ScrollList infoBox;
    public Vector bagItems;
    public StatusPanel owner;
    public PetMenuScreen petMenu;
    public Vector petListNormal;
    public Vector witList;
    public ScrollList amountLabel;

    public final void updateTimerLabel() {
        if (infoBox == null) {
            return;
        }
        // countdown is in seconds, so 125 gives 2 and 5, shown as 02:05. Only values below 10 are
        // padded, so 100 minutes or more shows three digits.
        int min = countdown / 60;
        int sec = countdown % 60;
        infoBox.clear();
        StringBuffer buffer = null;
        UiUtil.appendString(buffer = UiUtil.appendString((StringBuffer) null,"参赛队数：_"),new StringBuffer().append(amount).append("_").toString());
        UiUtil.appendString(buffer,"比武倒计时：_");

        if (min < 10) {
            if (sec < 10) {
                UiUtil.appendString(buffer, new StringBuffer().append("*200:0").append(min).append(":").append("0").append(sec).append("_").toString());
            } else {
                UiUtil.appendString(buffer, new StringBuffer().append("*200:0").append(min).append(":").append(sec).append("_").toString());
            }
        } else {
            if (sec < 10) {
                UiUtil.appendString(buffer, new StringBuffer().append("*200:").append(min).append(":").append("0").append(sec).append("_").toString());
            } else {
                UiUtil.appendString(buffer, new StringBuffer().append("*200:").append(min).append(":").append(sec).append("_").toString());
            }
        }

        UiUtil.appendString(buffer,"击杀队伍数：_");
        UiUtil.appendLong(buffer,killCount);
        infoBox.addWords(buffer.toString());
        // Frame and box both take the width of the longest label plus 5 and sit at the right edge,
        // one eighth of the way down. The box uses the frame's width so the two line up.
        infoFrame.setSize(GameText.defaultFont.stringWidth("比武倒计时：") + 5,infoBox.getTotalHeight() + 5);
        infoFrame.setPosition(Screen.width - infoFrame.width,(Screen.height>>3) + 8);
        infoBox.setSize(GameText.defaultFont.stringWidth("比武倒计时：") + 5,infoBox.getTotalHeight() + 5);
        infoBox.setPosition(Screen.width - infoFrame.width,(Screen.height>>3) + 8);
    }

    public final void onTickEvent(int event) {
        if (event == 1) {
            GameScreen screen = ScreenStack.getInstance().findScreen(20);
            petListNormal = PetMenuScreen.getInstance().petListNormal;
            // Drop the oldest entries from the front until at most Config.maxEntries remain. This
            // trims the list PetMenuScreen holds, since the field refers to the same Vector.
            if (petListNormal.size() > Config.maxEntries) {
                while (0 < petListNormal.size() - Config.maxEntries) {
                    petListNormal.removeElementAt(0);
                }
            }
            if (screen != null) {
                // The new entry is numbered one past the current item count.
                int idx = ((ScrollList) screen.getWidget(20016)).getItemCount() + 1;
                PetMenuScreen.getInstance();
                PetMenuScreen.recordEntry(20016, idx, petListNormal, screen);
            }
        }
    }

    public static void updateStageButtons(GameScreen screen) {
        int idx = ((GridView) screen.getWidget(10007)).getCursor();
        if (screen.leftAction == 10007) {
            int[] levels = new int[]{30, 34, 32, 36, 38, 40, 44, 42};
            // Rows 0 to 2 refresh the preview in widget 10022, and row 3 the style preview in
            // 10023. Slot 2 picks one of the two faction tables, slot 1 indexes the faction (0 to
            // 3) and slot 0 the level table (0 to 7).
            int row = idx / 3;
            if (row == 0 || row == 1 || row == 2) {
                int[] factions;
                if (((IntValue) screen.getSlot(2)).value == 0) {
                    factions = new int[]{100411, 100414, 100413, 100412};
                } else {
                    factions = new int[]{200421, 200424, 200423, 200422};
                }
                // Only row 0 clears slot 4.
                if (row == 0) {
                    ((IntValue) screen.getSlot(4)).value = 0;
                }
                ((LabelItem) screen.getWidget(10022)).clearSprite();
                ((LabelItem) screen.getWidget(10022)).setItemCode(factions[((IntValue) screen.getSlot(1)).value], 0, 0);
                ((LabelItem) screen.getWidget(10022)).setSpriteFrame(levels[((IntValue) screen.getSlot(0)).value]);
                ((LabelItem) screen.getWidget(10022)).getSprite().groupOf(((IntValue) screen.getSlot(0)).value + 1);
                return;
            }
            if (row == 3) {
                int[] styles = new int[]{310501, 310701, 310601};
                ((LabelItem) screen.getWidget(10023)).clearSprite();
                ((LabelItem) screen.getWidget(10023)).setItemCode(styles[((IntValue) screen.getSlot(3)).value], 0, 0);
            }
        }
    }

    public final void paintScrollText(Graphics g, GameScreen screen) {
        if (screen == null) {
            return;
        }
        g.setColor(0);
        if (screen.getWidget(10006).isLocked()) {
            IdHolder valueHolder = null;
            valueHolder = (IdHolder) screen.getSlot(6);
            // A zero time means the scroll was just reset. Record the start time and place the
            // text below the window, lower still on screens 200 pixels wide or more.
            if (valueHolder.time == 0L) {
                valueHolder.time = System.currentTimeMillis();
                topY = Screen.width < 200 ? 82 : 180;
            }
            int type = ((IntValue) screen.getSlot(5)).value;
            int top;
            int bottom;
            if (type == 3) {
                top = 24;
                bottom = 82;
            } else {
                top = 44;
                bottom = 168;
            }
            // Drawing is clipped to the band between top and bottom; type 3 uses a shorter band.
            g.setClip(screen.posX + 18, screen.posY - screen.scrollPos + top, 150, bottom - top);
            for (int i = 0; i < witList.size(); i++) {
                g.drawString((String) witList.elementAt(i), screen.posX + 28, screen.posY + topY + i * 15 - screen.scrollPos, 0);
            }
            // The text holds still for the first 500 ms, then rises one pixel per paint.
            if (System.currentTimeMillis() - valueHolder.time > 500L) {
                topY--;
            }
            // Restart the scroll once the text has left the clip area
            if (topY + witList.size() * GameText.defaultFont.getHeight() < top) {
                topY = bottom;
            }
        }
    }

    public final void handleSlotClick(GameScreen screen, int key) {
        int[] bodyCodes = new int[]{4, 5, 6, 7, 8, 9, 10, 11};
        int[] hairCodes = new int[]{0, 1, 2, 3};
        int[] weaponCodes = new int[]{17, 19};
        int[] coatCodes = new int[]{18, 20, 21};
        int kingdom = ((GridView) screen.getWidget(10007)).getCursor() / 3;
        if (screen.leftAction == 10016) {
            if (screen.getWidget(10016).isLocked() && (key == GameText.keyCodes[6] || key == GameText.keyCodes[1])) {
                // There are two cells per row, so the cursor divided by 2 gives the row index into
                // owner.data.
                int idx = ((GridView) screen.getWidget(10016)).getCursor() / 2;
                // A value of 0 or 1 submits at once; a larger value opens a list of that many line
                // names.
                if (owner.data[idx] <= 1) {
                    owner.submitAccountChoice(screen);
                    DialogManager.getInstance().music.start();
                } else if (owner.data[idx] > 1) {
                    String[] lines = new String[owner.data[idx]];
                    petMenu.menuLabels = new String[]{"一线","二线","三线","四线","五线","六线","七线","八线","九线"};
                    for (int i = 0; i < owner.data[idx]; i++) {
                        lines[i] = petMenu.menuLabels[i];
                    }
                    DialogManager.getInstance();
                    DialogManager.showListDialog(-1, -1, 1, 34, 0, lines, 67108864, screen);
                }
            }
        } else if (screen.leftAction == 10006 && key == GameText.keyCodes[6]) {
            TextInputForm.show(GameText.messages[375], 10, 0, ((TextField2) screen.getWidget(10006)).takeText().toString(), screen);
        } else if (key == GameText.keyCodes[1] || key == GameText.keyCodes[6]) {
            if (screen.getWidget(10006) != null && screen.getWidget(10006).isLocked()) {
                if (key == GameText.keyCodes[1] && screen.leftAction != 10024) {
                    String stringBuffer = ((TextField2) screen.getWidget(10006)).takeText().toString();
                    // A name containing "+" is refused with a two-second notice, and an empty name
                    // opens a prompt; only other names send the login request.
                    if (stringBuffer.indexOf("+") != -1) {
                        ScreenStack.getInstance().showDialog("", "名字不能含加号", 112, 0, Screen.height >> 1, 2000L);
                        return;
                    }
                    if (stringBuffer.equals("")) {
                        ScreenStack.getInstance().showMenu(GameText.messages[188], "", 1 + ScreenStack.toKey(10), 101 + ScreenStack.toKey(10), false, screen, null);
                        return;
                    }
                    owner.sendLoginRequest(screen);
                    return;
                }
            } else if (screen.leftAction == 10024) {
                owner.fillCharacterInfo(screen);
                // cursor % 3 gives the column, which indexes the character in petMenu.slotsF;
                // field 2 equal to 0 means that slot has no character yet.
                int idx2 = ((GridView) screen.getWidget(10024)).getCursor() % 3;
                Value[] character = (Value[]) petMenu.slotsF.elementAt(idx2);
                if (character[2].getValue() == 0) {
                    String[] options = new String[]{"创建人物","返回"};
                    DialogManager.getInstance();
                    DialogManager.showListDialog(-1, -1, 1, 34, 0, options, 67108864, screen);
                    return;
                }
                String[] stringArray = new String[]{"登入","删除人物","返回"};
                DialogManager.getInstance();
                DialogManager.showListDialog(-1, -1, 1, 34, 0, stringArray, 67108864, screen);
                return;
            }
        }

        if (screen.leftAction == 10024 && (key == GameText.keyCodes[2] || key == GameText.keyCodes[3])) {
            owner.fillCharacterInfo(screen);
        }

        if (screen.leftAction == 10007) {
            // Step the selected appearance option backwards or forwards, wrapping around
            if (key == GameText.keyCodes[2] || (((GridView) screen.getWidget(10007)).getCursor() % 3 == 0 && key != GameText.keyCodes[4] && key != GameText.keyCodes[5])) {
                ((IntValue) screen.getSlot(kingdom)).value--;
                // Wrap to the last value of each slot: slot 0 has 8 values, slot 1 has 4, slot 2
                // has 2 and slot 3 has 3. These ranges must match the code tables below and the
                // tables in updateStageButtons.
                if (((IntValue) screen.getSlot(kingdom)).value < 0) {
                    if (kingdom == 0) {
                        screen.setSlot(0, new IntValue(7));
                    } else if (kingdom == 1) {
                        screen.setSlot(1, new IntValue(3));
                    } else if (kingdom == 2) {
                        screen.setSlot(2, new IntValue(1));
                    } else if (kingdom == 3) {
                        screen.setSlot(3, new IntValue(2));
                    }
                }
                if (kingdom == 0) {
                    // Changing slot 0 resets the scroll start time, so paintScrollText restarts
                    // its text. The packet carries the 1-based value, so a slot value of 7 is sent
                    // as 8.
                    screen.setSlot(6, new IdHolder(0L));
                    DataReader.beginPacket();
                    DataReader.sendPacket(1602,new ByteValue((byte) 1),new IntValue(screen.getSlot(0).getValue() + 1));
                }
            } else if (key == GameText.keyCodes[3] || (((GridView) screen.getWidget(10007)).getCursor() % 3 == 2 && key != GameText.keyCodes[4] && key != GameText.keyCodes[5])) {
                ((IntValue) screen.getSlot(kingdom)).value++;
                if (kingdom == 0) {
                    screen.setSlot(6, new IdHolder(0L));
                    if (((IntValue) screen.getSlot(0)).value > 7) {
                        screen.setSlot(0, new IntValue(0));
                    }
                    DataReader.beginPacket();
                    DataReader.sendPacket(1602,new ByteValue((byte) 1),new IntValue(screen.getSlot(0).getValue() + 1));
                } else if (kingdom == 1) {
                    if (((IntValue) screen.getSlot(1)).value > 3) {
                        screen.setSlot(1, new IntValue(0));
                    }
                } else if (kingdom == 2) {
                    if (((IntValue) screen.getSlot(2)).value > 1) {
                        screen.setSlot(2, new IntValue(0));
                    }
                } else if (kingdom == 3 && ((IntValue) screen.getSlot(3)).value > 2) {
                    screen.setSlot(3, new IntValue(0));
                }
            }
            // Each lookup relies on the slots having been wrapped into range above.
            int[] table = new int[]{bodyCodes[((IntValue) screen.getSlot(0)).value],hairCodes[((IntValue) screen.getSlot(1)).value],weaponCodes[((IntValue) screen.getSlot(2)).value],coatCodes[((IntValue) screen.getSlot(3)).value]};
            // The new name goes into cell kingdom*3+1, the middle column of that row.
            LabelItem label = new LabelItem(GameText.factionNames[table[kingdom]], GameText.colorPalette[4], 0);
            ((GridView) screen.getWidget(10007)).setCell(label, kingdom * 3 + 1);
        }
    }

    public final void layoutAmountLabel() {
        amountLabel.clear();
        // The measured width includes the "*6" prefix, so it matches the text added below.
        amountLabel.setSize(GameText.defaultFont.stringWidth(new StringBuffer().append("*6").append(MenuScreen.getInstance().labels[1]).toString()),GameText.defaultFont.getHeight());
        amountLabel.setPosition((Screen.width>>1) - 60,Screen.height - GameText.defaultFont.getHeight());
        amountLabel.addItem(new StringBuffer().append("*6").append(MenuScreen.getInstance().labels[1]).toString(), false);
    }

    public final void buildEntries(GameScreen screen) {
        LabelItem button = null;
        int[] classes = null;
        GameScreen shop = ScreenStack.getInstance().findScreen(120);
        // There are 21 cells: 0 to 11 fill the first grid in four rows of three, and 12 to 20 fill
        // the second grid in three rows. Since 12 is a multiple of 3, i % 3 gives the same column
        // in both grids.
        for (int i = 0; i < 21; i++) {
            button = new LabelItem("", 0, 0);
            if (i < 12) {
                if (screen == shop) {
                    ((GridView) screen.getWidget(120011)).setCell(button, i);
                } else {
                    ((GridView) screen.getWidget(107003)).setCell(button, i);
                }
                if (i % 3 == 1) {
                    classes = new int[]{92, 93, 36, 94};
                    button.setText(GameText.actionLabels[classes[i / 3]]);
                    button.color = GameText.colorPalette[9];
                    // Cell 4 is the middle of row 1; a set channel name and icon replace its
                    // default label.
                    if (channelName != null && i == 4) {
                        button.setIcon(iconSprite);
                        button.setText(channelName);
                        if (screen == shop) {
                            ((GridView) screen.getWidget(120011)).setCell(button, 4);
                        } else {
                            ((GridView) screen.getWidget(107003)).setCell(button, 4);
                        }
                    }
                } else if (i % 3 == 0) {
                    button.setText("--");
                }
                button.color = GameText.colorPalette[9];
            } else {
                if (screen == shop) {
                    ((GridView) screen.getWidget(120016)).setCell(button, i - 12);
                } else {
                    ((GridView) screen.getWidget(107006)).setCell(button, i - 12);
                }
                if ((i - 12) % 3 == 1) {
                    classes = new int[]{92, 93, 36};
                    button.setText(GameText.actionLabels[classes[(i - 12) / 3]]);
                    if (i == 16 && serverLabel != null) {
                        button.setIcon(serverIcon);
                        button.setText(serverLabel);
                        if (screen == shop) {
                            ((GridView) screen.getWidget(120016)).setCell(button, 4);
                        } else {
                            ((GridView) screen.getWidget(107006)).setCell(button, 4);
                        }
                    }
                } else if ((i - 12) % 3 == 0) {
                    button.setText("--");
                }
                button.color = GameText.colorPalette[9];
            }
            // Column 2 in either grid always gets action label 95 in palette colour 4, overriding
            // the colour set above.
            if (i % 3 == 2) {
                button.setText(GameText.actionLabels[95]);
                button.color = GameText.colorPalette[4];
            }
        }
        // This runs after the label loop, so each flagged row gets an icon in column 0 in place of
        // the "--" cell. Row 3 of the first grid also gets one when Config.extraRows is set.
        for (int i = 0; i < weights.length; i++) {
            if (weights[i] == 1 || i == 3 && Config.extraRows) {
                button = new LabelItem("", 0, 0);
                button.setIcon(new Sprite(5650000));
                if (screen == shop) {
                    ((GridView) screen.getWidget(120011)).setCell(button, i * 3);
                } else {
                    ((GridView) screen.getWidget(107003)).setCell(button, i * 3);
                }
            }
        }
        for (int i = 0; i < altSlotFlags.length; i++) {
            if (altSlotFlags[i] == 1) {
                button = new LabelItem("", 0, 0);
                button.setIcon(new Sprite(5650000));
                if (screen == shop) {
                    ((GridView) screen.getWidget(120016)).setCell(button, i * 3);
                } else {
                    ((GridView) screen.getWidget(107006)).setCell(button, i * 3);
                }
            }
        }
        // The shop screen uses list type 10 and focuses grid 120011; other screens use type 11.
        int listType;
        if (screen == shop) {
            listType = 10;
            screen.setCurrentId(120011);
        } else {
            listType = 11;
        }
        CacheManager.getInstance().showCountdown(screen, screen.code / 1000, listType);
    }

    public final void fillBagList(GameScreen screen, int i, byte style, BattleUnit unit) {
        int itemCount = 0;
        Value[] menuEntry = null;
        ScrollList2 itemList = null;
        String[] itemNames = null;
        Sprite[] itemIcons = null;
        int[] cellColors = null;
        Sprite[] cellQuality = null;
        int visibleCount = 0;
        int colorCode = 0;
        int paletteIdx = 0;
        boolean visibled = false;

        // A nonzero kind always lists GameState.rewards. With kind 0, a style other than 0 or 1
        // leaves itemCount at 0, so nothing is shown.
        if (kind == 0) {
            if (style == 0) {
                itemCount = GameState.events.size();
            } else if (style == 1) {
                itemCount = bagItems.size();
            }
        } else {
            itemCount = GameState.rewards.size();
        }
        itemList = (ScrollList2) screen.getWidget(26003);
        itemList.clearItems();
        // This first pass only counts the entries that pass the visibility rule, so the arrays
        // below can be sized exactly. The second pass must use the same rule, or entryIdx will run
        // past the arrays or leave null slots.
        for (int j = 0; j < itemCount; j++) {
            if (kind == 0) {
                if (style == 0) {
                    menuEntry = (Value[]) GameState.events.elementAt(j);
                } else if (style == 1) {
                    menuEntry = (Value[]) bagItems.elementAt(j);
                }
            } else {
                menuEntry = (Value[]) GameState.rewards.elementAt(j);
            }
            if (menuEntry[7].getValue() > 0 && menuEntry[7].getValue() != 20 && menuEntry[9].getValue() == 0) {
                visibleCount++;
            }
        }
        // With nothing visible, the list stays cleared and no arrays are built.
        if (visibleCount <= 0) {
            return;
        }
        itemNames = new String[visibleCount];
        itemIcons = new Sprite[visibleCount];
        cellColors = new int[visibleCount];
        cellQuality = new Sprite[visibleCount];
        int entryIdx = 0;

        if (unit != null) {
            visibled = unit.hasEntry(100);
        }
        for (int iterIdx = 0; iterIdx < itemCount; iterIdx++) {
            if (kind == 0) {
                if (style == 0) {
                    menuEntry = (Value[]) GameState.events.elementAt(iterIdx);
                } else if (style == 1) {
                    menuEntry = (Value[]) bagItems.elementAt(iterIdx);
                }
            } else {
                menuEntry = (Value[]) GameState.rewards.elementAt(iterIdx);
            }

            // The combined id times ten is matched against owner.altCodes, and the index of the
            // match becomes the sprite frame. With no match, or with altCodes null, the right icon
            // for that row stays null.
            if (owner.altCodes != null && menuEntry[7].getValue() > 0 && menuEntry[7].getValue() != 20 && menuEntry[9].getValue() == 0) {
                colorCode = StatusPanel.combineIds(menuEntry[1].getValue(), 9) * 10;
                for (paletteIdx = 0; paletteIdx < owner.altCodes.length; paletteIdx++) {
                    if (owner.altCodes[paletteIdx] == colorCode) {
                        cellQuality[entryIdx] = new Sprite(5880912, paletteIdx);
                        break;
                    }
                }
            }

            if (menuEntry[7].getValue() > 0 && menuEntry[7].getValue() != 20 && menuEntry[9].getValue() == 0) {
                itemNames[entryIdx] = menuEntry[0].toString();
                cellColors[entryIdx] = itemList.color;
                itemIcons[entryIdx] = PetMenu.toColor(menuEntry[4].getValue());
                // Bit 0 of field 11 draws the entry in palette colour 10, unless the unit has
                // entry 100.
                if ((menuEntry[11].getValue() & 1) != 0 && !visibled) {
                    cellColors[entryIdx] = GameText.colorPalette[10];
                }
                entryIdx++;
            }
        }
        itemList.setRightIcons(cellQuality);
        itemList.setItems(itemNames);
        itemList.setItemColors(cellColors);
        itemList.setSelectable(2, true);
        itemList.setLeftIcons(itemIcons);
    }

    /**
     * z chooses which array is replaced by a new three-element array; the other array is left
     * unchanged.
     */
    public final void setLayoutValues(int i, int i2, int i3, boolean z) {
        if (z) {
            selectableSlots = new int[3];
            selectableSlots[0] = i;
            selectableSlots[1] = i2;
            selectableSlots[2] = i3;
            return;
        }
        optionsRows = new int[3];
        optionsRows[0] = i;
        optionsRows[1] = i2;
        optionsRows[2] = i3;
    }
}
