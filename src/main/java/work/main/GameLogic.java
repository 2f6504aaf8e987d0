package work.main;

import app.ui.BoolValue;
import app.ui.ByteValue;
import app.ui.IntValue;
import app.ui.ShortValue;
import app.ui.StringValue;
import app.ui.UiUtil;
import app.ui.Value;

import java.util.Vector;

import work.entity.Creature;
import work.entity.GameState;
import work.entity.Monster;
import work.entity.PhoneRecord;
import work.constants.GameText;
import work.constants.Sprite;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList;
import work.widget.Widget;

public final class GameLogic {
    public int dataCount;
    public Vector formats = null;
    public int selectedIndex2 = -1;
    public byte mode2;
    public Vector pending;
    public Vector queue2;
    public Vector slots2;
    public Vector unitList;
    public boolean active;
    public Vector actions;
    private PhoneRecord currentConfig;
    public Vector entries;
    public PetController controller;
    public Vector amountList;
    public Vector anchorList;
    public boolean exchanging;
    private int[] barY;
    private Vector auxRows;
    private Vector auxItems;
    public short[] primaryValues;
    public short[] secondaryValues;
    public Vector rewardRows;

    public final void handlePetAction(GameScreen screen) {
        if (screen.getWidget(47003) == null) {
            return;
        } else if (this.exchanging) {
            // 交换模式：发送两个选中项的编号。
            if (this.amountList.size() <= 1) {
                return;
            } else {
                // The anchor id is always taken from the first anchorList entry, whatever the
                // cursor is on.
                int anchorId = ((Value[]) this.anchorList.elementAt(0))[0].toInt();
                // Each entry takes two grid cells, so halving the cursor gives the entry index.
                // For example, cursor 5 gives entry 2.
                int index = ((GridView) screen.getWidget(47003)).getCursor() / 2;
                // Element 0 of amountList is not a selectable target, so targets start at index 1.
                // This is also why a list of size 1 or less is rejected above.
                int targetId = ((Value[]) this.amountList.elementAt(index + 1))[0].toInt();
                Network.getInstance();
                Network.send(1525, new ByteValue((byte) 2), new IntValue(anchorId), new IntValue(targetId));
                Screen.setBusy(true, false);
                // Exchange mode ends after one request, and the next call goes through the normal
                // action dispatch.
                this.exchanging = false;
            }

        } else {
            // 按槽位 1 中的操作类型分派。
            int action = screen.getSlot(1).toInt();
            if (action == 0) {
                int recordId = this.currentConfig.id;
                // If slot 0 is false, the selector on screen 5 is tried first. When that screen is
                // absent or nothing is chosen, slot 0 is set to true, so the same-group search
                // below runs instead.
                if (!((BoolValue) screen.getSlot(0)).value) {
                    GameScreen selectorScreen;
                    PhoneRecord selected = (selectorScreen = ScreenStack.getInstance().findScreen(5)) != null ? this.controller.showSelector(selectorScreen, this.formats, 5008, 5012, true, false) : null;
                    if (selected == null) {
                        screen.setSlot(0, new BoolValue(true));
                    }
                }

                if (((BoolValue) screen.getSlot(0)).value) {
                    int count = GameState.places.size();

                    // 查找同组的记录编号，找不到则不发送。
                    for (int i = 0; i < count; ++i) {
                        if (this.currentConfig.groupId == ((PhoneRecord) GameState.places.elementAt(i)).groupId) {
                            recordId = ((PhoneRecord) GameState.places.elementAt(i)).id;
                            break;
                        }

                        if (i == count - 1) {
                            return;
                        }
                    }
                }

                if (this.entries != null && this.entries.size() != 0) {
                    // Each entry is a Vector whose element 1 is the IntValue sent as the last
                    // field.
                    Vector entry = (Vector) this.entries.elementAt(((GridView) screen.getWidget(47003)).getCursor() >> 1);
                    Network.getInstance();
                    Network.send(1009, new ShortValue((short) 96), new IntValue(recordId), (IntValue) entry.elementAt(1));
                    return;
                }
            } else if (action != 1 && action != 7) {
                if (action == 2) {
                    if (PetMenu.getInstance().trainRows != null && PetMenu.getInstance().trainRows.size() > 1) {
                        // Row 0 of trainRows is skipped, so the choices start at index 1. This is
                        // why at least two rows are required.
                        Vector row = (Vector) PetMenu.getInstance().trainRows.elementAt(1 + (((GridView) screen.getWidget(47003)).getCursor() >> 1));
                        Network.getInstance();
                        // The evolve type and grade come from currentConfig, not from the selected
                        // row. Only the row's element 0 identifies the choice.
                        Network.send(1009, new ShortValue((short) 97), new IntValue(this.currentConfig.id), (IntValue) row.elementAt(0), new ByteValue(PetMenu.getInstance().getEvolveType(this.currentConfig)), new ShortValue(this.currentConfig.grade));
                        ScreenStack.getInstance().dismissScreen(47);
                        return;
                    }
                } else if (action == 3) {
                    showProgressPanel(screen);
                    return;
                } else {
                    if (action != 4 && action != 5) {
                        if (action != 6 && action != 10) {
                            if (action == 8) {
                                if (GameState.monsterList.size() > 0) {
                                    Monster pet = (Monster) GameState.monsterList.elementAt(((GridView) screen.getWidget(47003)).getCursor() >> 1);
                                    // A pet whose attribute byte 5 equals 1 first gets a
                                    // confirmation menu, keyed as screen 47's key plus 6, instead
                                    // of the request being sent directly.
                                    if (pet.getAttrByte(5) == 1) {
                                        ScreenStack.getInstance().showMenu("" + GameText.messages[407] + ((StringValue) pet.attributes.elementAt(3)).toString() + "  进行上学？", "", ScreenStack.getInstance().toKey(47) + 6, -1, false, screen, null);
                                        return;
                                    }

                                    Network.getInstance();
                                    Network.send(1526, new ByteValue((byte) 1), new ByteValue((byte) 1), new ByteValue((byte) 6), new IntValue(pet.ownerId));
                                    return;
                                }
                            } else if (action == 11) {
                                if (GameState.monsterList.size() > 0) {
                                    Monster pet = (Monster) GameState.monsterList.elementAt(((GridView) screen.getWidget(47003)).getCursor() >> 1);
                                    Network.getInstance();
                                    Network.send(1009, new ShortValue((short) 108), new IntValue(screen.getSlot(3).toInt()), new IntValue(pet.getAttrInt(0)));
                                    return;
                                }
                            } else if (action == 12) {
                                if (GameState.monsterList.size() > 0) {
                                    Monster pet = (Monster) GameState.monsterList.elementAt(((GridView) screen.getWidget(47003)).getCursor() >> 1);

                                    // tierList holds (id, flag) pairs starting at index 2. Flag 1
                                    // opens the reset screen and sends the request. Flag 0 shows
                                    // the refusal dialog. Any other flag falls through to the next
                                    // pair, and an id with no pair does nothing.
                                    for (int i = 2; i < this.controller.tierList.size(); i += 2) {
                                        if (pet.getAttrInt(0) == ((IntValue) this.controller.tierList.elementAt(i)).value) {
                                            if (((ByteValue) this.controller.tierList.elementAt(i + 1)).value == 1) {
                                                Screen.setBusy(true, false);
                                                GameScreen resetScreen = ScreenStack.getInstance().pushScreen(122, (byte) 3, new GameScreen(0, 0, 0, -1));
                                                resetScreen.setSlot(1, new IntValue(pet.getAttrInt(1)));
                                                resetScreen.getSlot(2).setInt(pet.getAttrInt(0));
                                                ((LabelItem) resetScreen.getWidget(122142)).setItemCode(((IntValue) resetScreen.getSlot(1)).value, 0, 0);
                                                Network.getInstance();
                                                Network.send(2403, new ByteValue((byte) 4), new IntValue(pet.getAttrInt(0)));
                                                return;
                                            }

                                            if (((ByteValue) this.controller.tierList.elementAt(i + 1)).value == 0) {
                                                ScreenStack.getInstance().showDialog("", "该宠物不是宝宝宠，无法洗点！", 96, 0, (Screen.width >> 1) - 40, 0L);
                                                return;
                                            }
                                        }
                                    }
                                }
                            } else if (action == 13) {
                                PetMenu.getInstance().handleMainMenu(screen);
                                return;
                            } else if (action == 14) {
                                GridView petGrid = (GridView) screen.getWidget(47003);
                                Widget cell;
                                // Rounding the cursor down to an even number gives the first cell
                                // of the pair, since each pet takes two grid cells. For example,
                                // cursor 5 gives cell 4, and that cell's leftAction holds the
                                // monster id.
                                if ((cell = petGrid.getCell(petGrid.getCursor() >> 1 << 1)) != null) {
                                    LabelItem label = (LabelItem) cell;
                                    Creature pet = GameState.findMonsterById(label.leftAction);
                                    // The confirmation uses screen 47's key plus 7. The pet is
                                    // looked up by the id stored in the cell's leftAction.
                                    ScreenStack.getInstance().showMenu("你确定花费100000让" + ((StringValue) pet.attributes.elementAt(3)).toString() + "获取上学资格？", "", ScreenStack.getInstance().toKey(47) + 7, -1, false, screen, null);
                                }

                                return;
                            } else if (action == 16) {
                                PetMenu.getInstance().refreshMenu(screen, (byte) 1, (byte) 7);
                                return;
                            } else if (action == 15) {
                                GameScreen swapScreen = ScreenStack.getInstance().findScreen(86);
                                Monster pet;
                                // The cursor is used as a pet index without a size check, unlike
                                // the other branches.
                                if ((pet = (Monster) GameState.monsterList.elementAt(((GridView) screen.getWidget(47003)).getCursor() >> 1)) != null && swapScreen != null) {
                                    // A pet with an empty formatted code is refused before the
                                    // swap screen is checked.
                                    if (pet.getFormattedCode().equals("")) {
                                        ScreenStack.getInstance().showDialog("", "对不起，阁下放入的宠物未领取铭牌编号。", 96, 0, (Screen.width >> 1) - 40, 0L);
                                        return;
                                    } else {
                                        // On screen 86005 (the left side) only the currently
                                        // selected monster is accepted. On 86006 (the right side)
                                        // a selected monster must exist and the pet must differ
                                        // from it. Any other screen id does nothing.
                                        if (swapScreen.currentId != 86005) {
                                            if (swapScreen.currentId != 86006) {
                                                return;
                                            }

                                            if (GameState.selectedMonster == null) {
                                                ScreenStack.getInstance().showDialog("", "对不起，互换之前请先出征您需要互换的主宠物。", 96, 0, (Screen.width >> 1) - 40, 0L);
                                                return;
                                            }

                                            if (pet.getAttrInt(0) == GameState.selectedMonster.getAttrInt(0)) {
                                                ScreenStack.getInstance().showDialog("", "请选择出战宠以外的宠物！", 96, 0, (Screen.width >> 1) - 40, 0L);
                                                return;
                                            }

                                            LabelItem iconLabel;
                                            (iconLabel = (LabelItem) swapScreen.getWidget(86006)).setStyle(4, true);
                                            iconLabel.setItemCode(pet.getAttrInt(1), 0, 0);
                                            ((LabelItem) swapScreen.getWidget(86004)).setText(pet.getAttrString(3));
                                            ((LabelItem) swapScreen.getWidget(86008)).setText(pet.getFormattedCode());
                                            swapScreen.setSlot(0, new IntValue(pet.getAttrInt(0)));
                                            // The hint is recomputed after each side is filled, so
                                            // it reflects both labels.
                                            validateExchange(swapScreen);
                                            ScreenStack.getInstance().dismissScreen(47);
                                            return;
                                        }

                                        if (GameState.selectedMonster != null && pet.getAttrInt(0) == GameState.selectedMonster.getAttrInt(0)) {
                                            ((LabelItem) swapScreen.getWidget(86005)).setItemCode(GameState.selectedMonster.getAttrInt(1), 0, 0);
                                            ((LabelItem) swapScreen.getWidget(86003)).setText(GameState.selectedMonster.getAttrString(3));
                                            ((LabelItem) swapScreen.getWidget(86007)).setText(GameState.selectedMonster.getFormattedCode() + "");
                                            validateExchange(swapScreen);
                                            ScreenStack.getInstance().dismissScreen(47);
                                        } else {
                                            ScreenStack.getInstance().showDialog("", "对不起，互换之前请先出征您需要互换的主宠物。", 96, 0, (Screen.width >> 1) - 40, 0L);
                                        }
                                    }
                                }
                            } else if (action == 17) {
                                showBindPanel(screen);
                            }
                        } else {
                            showProgressPanel(screen);
                        }
                    } else if (GameState.monsterList.size() > 0) {
                        Monster pet = (Monster) GameState.monsterList.elementAt(((GridView) screen.getWidget(47003)).getCursor() >> 1);
                        GameScreen confirmScreen = ScreenStack.getInstance().pushScreen(66, (byte) 3, new GameScreen(0, 0, 0, -1));
                        confirmScreen.setTitle(GameText.moduleLabels[127], GameText.actionLabels[0], GameText.actionLabels[1]);
                        ((LabelItem) confirmScreen.getWidget(66005)).setText(GameText.moduleLabels[136]);
                        confirmScreen.setSlot(7, new IntValue(3));
                        // Slot 1 is the action here, so action 4 stores 3 in slot 7 and action 5
                        // stores 4.
                        if (screen.getSlot(1).toInt() == 5) {
                            confirmScreen.setSlot(7, new IntValue(4));
                        }

                        Network.getInstance();
                        // Slot 0 of the newly pushed confirm screen is sent as it stands.
                        Network.send(1130, new ByteValue((byte) 54), new IntValue(pet.getAttrInt(0)), confirmScreen.getSlot(0), new ByteValue((byte) 7));
                    }
                }
            } else {
                PetMenu.getInstance().handleMainMenu(screen);
            }
        }
    }

    private void showBindPanel(GameScreen screen) {
        GameScreen bindScreen = ScreenStack.getInstance().findScreen(115);
        Monster pet;
        if ((pet = (Monster) GameState.monsterList.elementAt(((GridView) screen.getWidget(47003)).getCursor() >> 1)) != null && bindScreen != null) {
            // slotValues holds (pet id, bound flag) pairs from index 4. In mode 0 (bind screen
            // slot 1) a pet already flagged 1 is refused, and in mode 1 a pet flagged 0 is
            // refused. Pets not listed pass.
            for (int i = 4; i < this.controller.slotValues.length; i += 2) {
                if (pet.getAttrInt(0) == this.controller.slotValues[i].toInt()) {
                    if (bindScreen.getSlot(1).toInt() == 0) {
                        if (this.controller.slotValues[i + 1].toInt() == 1) {
                            ScreenStack.getInstance().showDialog("", "该宠物已绑定", 96, 0, (Screen.width >> 1) - 40, 0L);
                            return;
                        }
                    } else if (bindScreen.getSlot(1).toInt() == 1 && this.controller.slotValues[i + 1].toInt() == 0) {
                        ScreenStack.getInstance().showDialog("", "该宠物未绑定", 96, 0, (Screen.width >> 1) - 40, 0L);
                        return;
                    }
                }
            }

            boolean hasMaterial;
            // A zero in slotValues[2] means there is no material. The dialog is shown, but the
            // panel is still filled and screen 47 is still dismissed below.
            if (this.controller.slotValues[2].toInt() == 0) {
                hasMaterial = false;
            } else {
                Sprite materialIcon = PhoneRecord.buildFrame(this.controller.slotValues[0].toInt());
                LabelItem materialLabel;
                (materialLabel = new LabelItem("", 0, 0)).setIcon(materialIcon);
                ((GridView) bindScreen.getWidget(115004)).setCell(materialLabel, 0);
                hasMaterial = true;
            }

            if (!hasMaterial) {
                ScreenStack.getInstance().showDialog("", "材料不足", 96, 0, (Screen.width >> 1) - 40, 0L);
            } else {
                ((LabelItem) bindScreen.getWidget(115006)).setText(this.controller.slotValues[1].toString());
            }

            LabelItem petLabel;
            (petLabel = new LabelItem("", 50, 50, 0, 0)).setStyle(4, true);
            petLabel.setItemCode(pet.getAttrInt(1), 0, 0);
            ((GridView) bindScreen.getWidget(115003)).setCell(petLabel, 0);
            bindScreen.setSlot(0, new IntValue(pet.getAttrInt(0)));
            ((LabelItem) bindScreen.getWidget(115005)).setText(pet.getAttrString(3));
            ScrollList hintList;
            (hintList = (ScrollList) bindScreen.getWidget(115008)).clear();
            hintList.addWords("需要： " + this.controller.slotValues[1].toString() + " X 1");
            ScreenStack.getInstance().dismissScreen(47);
        }
    }

    private static void validateExchange(GameScreen screen) {
        ScrollList hintList;
        (hintList = (ScrollList) screen.getWidget(86009)).clear();
        LabelItem leftLabel = (LabelItem) screen.getWidget(86007);
        LabelItem rightLabel = (LabelItem) screen.getWidget(86008);
        String leftText = leftLabel.getText();
        String rightText = rightLabel.getText();
        // The left side is checked first, so the right-side hint appears only once the left label
        // has text. The confirm text appears only when both labels have text.
        if (leftText.equals("")) {
            hintList.addItem("请在左栏中添加另一只宠物", false);
        } else if (rightText.equals("")) {
            hintList.addItem("请在右栏中添加另一只宠物", false);
        } else {
            hintList.addItem("将要交换铭牌的两只宠物已经添加,请确认交换", false);
        }
    }

    private static void showProgressPanel(GameScreen screen) {
        int action = screen.getSlot(1).toInt();
        // With no monsters, nothing is filled and screen 47 stays open.
        if (GameState.monsterList.size() > 0) {
            GameScreen progressScreen = ScreenStack.getInstance().findScreen(75);
            Monster pet = (Monster) GameState.monsterList.elementAt(((GridView) screen.getWidget(47003)).getCursor() >> 1);
            progressScreen.setSlot(0, new IntValue(pet.getAttrInt(0)));
            ((LabelItem) progressScreen.getWidget(75005)).setText(pet.getAttrString(3));
            GridView petGrid = (GridView) progressScreen.getWidget(75003);
            ((LabelItem) petGrid.getCell(0)).setItemCode(pet.getAttrInt(1), 0, 0);
            int count = DuelPanel.getInstance().items.size();

            for (int i = 0; i < count; ++i) {
                Value[] item;
                if ((item = (Value[]) DuelPanel.getInstance().items.elementAt(i))[0].toInt() == pet.getAttrInt(0)) {
                    // The progress label reads item[1] over item[2]. For example, 3 and 5 give
                    // "3/5".
                    StringBuffer progress = UiUtil.appendString((StringBuffer) null, item[1].toInt() + "/");
                    UiUtil.appendLong(progress, item[2].toInt());
                    ((LabelItem) progressScreen.getWidget(75008)).setText(progress.toString());
                    ((LabelItem) progressScreen.getWidget(75008)).textColor = GameText.colorPalette[9];
                    // Actions 10 and 13 only get the progress label. Other actions also fill the
                    // requirement, the cost and slot 1.
                    if (action != 10 && action != 13) {
                        StringBuffer prefix = UiUtil.appendString((StringBuffer) null, GameText.messages[406] + "：");
                        StringBuffer requirement = UiUtil.appendString(prefix, ((StringValue) item[5]).getString());
                        ((LabelItem) progressScreen.getWidget(75016)).setText(requirement.toString());
                        DuelPanel.getInstance();
                        DuelPanel.refreshPanel(progressScreen, false, true);
                        ((LabelItem) progressScreen.getWidget(75006)).setText("");
                        // Equal values mean the progress is complete, and slot 1 becomes -1.
                        // Otherwise slot 1 takes item[3] when item[4] is a nonzero code, and 0
                        // when it is not.
                        if (item[2].toInt() == item[1].toInt()) {
                            progressScreen.setSlot(1, new IntValue(-1));
                        } else if (PhoneRecord.toUnsigned(item[4].toInt()) != 0L) {
                            GridView costGrid;
                            ((LabelItem) (costGrid = (GridView) progressScreen.getWidget(75004)).getCell(0)).setIcon(PhoneRecord.buildFrame(item[4].toInt()));
                            ((LabelItem) progressScreen.getWidget(75006)).setText(((StringValue) item[5]).getString());
                            progressScreen.setSlot(1, item[3]);
                        } else {
                            progressScreen.setSlot(1, new IntValue(0));
                        }
                    }
                    break;
                }
            }

            // Screen 47 is dismissed even when no item matches the pet, and then the progress
            // screen keeps its previous labels.
            ScreenStack.getInstance().dismissScreen(47);
        }

    }

    public final PhoneRecord getRecord() {
        return this.currentConfig;
    }

    public final void refreshRewardPanel(GameScreen screen) {
        if (screen != null) {
            if (this.rewardRows != null && this.rewardRows.size() != 0) {
                GridView rewardGrid;
                if ((rewardGrid = (GridView) screen.getWidget(49003)) != null) {
                    int count = this.rewardRows.size();

                    for (int i = 0; i < count; ++i) {
                        Vector row;
                        // An empty row stops filling at once. The handler returns before the
                        // detail list and title are cleared, so the cells already set stay as they
                        // are.
                        if ((row = (Vector) this.rewardRows.elementAt(i)).size() == 0) {
                            return;
                        }

                        Sprite icon = new Sprite(((IntValue) row.elementAt(1)).value, ((ByteValue) row.elementAt(2)).value);
                        LabelItem iconLabel;
                        (iconLabel = new LabelItem("", 0, 0)).setIcon(icon);
                        rewardGrid.setCell(iconLabel, i);
                    }

                    ScrollList detailList;
                    (detailList = (ScrollList) screen.getWidget(49007)).clear();
                    ((LabelItem) screen.getWidget(49005)).setText("");
                    // The cursor can point past the filled rows. In that case the title and
                    // details stay cleared.
                    if (rewardGrid.getCursor() < count) {
                        Vector row = (Vector) this.rewardRows.elementAt(rewardGrid.getCursor());
                        ((LabelItem) screen.getWidget(49005)).setText(((StringValue) row.elementAt(3)).getString());
                        StringBuffer description = UiUtil.appendString((StringBuffer) null, "*9");
                        UiUtil.appendString(description, GameText.moduleLabels[197]);
                        UiUtil.appendString(description, "：*3");
                        UiUtil.appendString(description, ((StringValue) row.elementAt(4)).getString());
                        detailList.addItem(description.toString(), false);
                        // The extra lines are skipped only for item code 5511616 when its type
                        // byte is 1 or 5. Every other row shows the flagged lines.
                        if (((IntValue) row.elementAt(1)).value != 5511616 || ((ByteValue) row.elementAt(2)).value != 1 && ((ByteValue) row.elementAt(2)).value != 5) {
                            // 按位标志决定显示哪些附加行。
                            byte flags = ((ByteValue) row.elementAt(5)).value;
                            // Bits 1, 2 and 4 each add one line, using row elements 6, 7 and 8 in
                            // that order. For example, flags 5 adds the first and third lines.
                            if ((flags & 1) != 0) {
                                StringBuffer line = UiUtil.appendString((StringBuffer) null, "");
                                UiUtil.appendString(line, GameText.messages[89]);
                                UiUtil.appendLong(line, ((ByteValue) row.elementAt(6)).value);
                                UiUtil.appendString(line, GameText.messages[70]);
                                detailList.addItem(line.toString(), false);
                            }

                            if ((flags & 2) != 0) {
                                StringBuffer line = UiUtil.appendString((StringBuffer) null, "");
                                UiUtil.appendString(line, GameText.messages[90]);
                                UiUtil.appendString(line, ((StringValue) row.elementAt(7)).getString());
                                detailList.addItem(line.toString(), false);
                            }

                            if ((flags & 4) != 0) {
                                StringBuffer line = UiUtil.appendString((StringBuffer) null, "");
                                UiUtil.appendString(line, GameText.messages[91]);
                                UiUtil.appendLong(line, ((IntValue) row.elementAt(8)).value);
                                UiUtil.appendString(line, GameText.messages[93]);
                                detailList.addItem(line.toString(), false);
                            }
                        }
                    }

                    // Resizing the list to its full text height first makes contentHeight cover
                    // every added line.
                    detailList.setSize(0, detailList.getTotalHeight());
                    screen.contentHeight = detailList.posY + detailList.height;
                }

            }
        }
    }
}
