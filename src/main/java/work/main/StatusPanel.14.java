package work.main;

import app.ui.ByteValue;
import app.ui.CacheManager;
import app.ui.IntValue;
import app.ui.ShortValue;
import app.ui.UiUtil;
import app.ui.Value;

import java.util.Vector;

import work.constants.GameText;
import work.constants.Listener;
import work.constants.Sprite;
import work.entity.Boss;
import work.entity.GameState;
import work.widget.GameScreen;
import work.widget.LabelItem;
import work.widget.NumberLabel;
import work.widget.ScrollList;
import work.widget.ScrollList2;
import work.widget.TextField2;
import work.widget.Widget;

/**
 * Builds the text of the status pages on a GameScreen and lays out a dialog screen. Whenever
 * entries3 is set, its values (and bufferArray's) are shown in place of GameState.player and
 * Boss.bossList.
 */
public final class StatusPanel {
    public Value[] entries3;
    public Vector pending;
    public Vector slots2;
    public int count2;
    public int mode3;
    private Value[] bufferArray;
    public String[] nameList;
    public static short[] attrIds;
    public static byte[] byteData;

    /**
     * Fills the status page picked by f1.selectedId. The text list 8005 is cleared and rebuilt on
     * each call, one addWords entry per line.
     */
    public final void populateStatus(GameScreen f1) {
        // Returns early only when both sources are absent: no bossList entries and no entries3.
        // With either one present, the method goes on.
        if (Boss.bossList == null || Boss.bossList.size() <= 0) {
            if (this.entries3 == null) {
                return;
            }
        }

        int action = f1.selectedId;
        // Only pages 8001, 8002, 8003, 8004 and 8009 are handled. Any other id leaves the screen
        // unchanged.
        if (action != 8001 && action != 8002 && action != 8003 && action != 8004 && action != 8009) {
            return;
        }

        ScrollList textArea;
        // Nothing is drawn unless the text list 8005 exists and some widget has focus.
        if ((textArea = (ScrollList) f1.getWidget(8005)) != null && f1.focusedWidget != null) {
            // A new label replaces the shared static Widget.valueLabel on every call, so the
            // header value always comes from the current source.
            Widget.valueLabel = new NumberLabel(40, 8, 4, 67108864, 0);
            f1.removeWidget(8018);
            if (this.entries3 != null) {
                ((LabelItem) f1.getWidget(8017)).setIcon(new Sprite(5961515, this.bufferArray[77].toInt()));
                Widget.valueLabel.setValue(this.bufferArray[9].toInt());
                ((LabelItem) f1.getWidget(8011)).setItemCode(this.bufferArray[2].toInt(), this.bufferArray[2].toInt() % 100, 1);
            } else {
                ((LabelItem) f1.getWidget(8017)).setIcon(new Sprite(5961515, GameState.player.getIconId()));
                Widget.valueLabel.setValue(((IntValue) Boss.bossList.elementAt(39)).value);
                ((LabelItem) f1.getWidget(8011)).setItemCode(GameState.player.getIntStat(3), 0, 1);
            }

            textArea.clear();
            // With the filter above, prepare runs only for pages 8002, 8003 and 8004.
            if (action != 8014 && action != 8010 && action != 8009 && action != 8001) {
                CacheManager.getInstance().prepare(f1, 8, 11);
            }

            // Pages 8001 and 8009 share the last branch below. Pages 8002 to 8004 each build their
            // own lines.
            if (action != 8001 && action != 8010 && action != 8009 && action != 8014) {
                if (action == 8002) {
                    f1.hideWidget(8030);
                    f1.hideWidget(8015);

                    // Each line is a label followed by the value. Labels built here are wrapped as
                    // "*9" + text + "*0".
                    StringBuffer line = UiUtil.appendString(null, GameText.messages[56]);
                    int curMagic;
                    int maxMagic;
                    if (this.entries3 != null) {
                        curMagic = this.entries3[16].toInt();
                        maxMagic = this.entries3[17].toInt();
                    } else {
                        curMagic = GameState.player.getIntStat(10);
                        maxMagic = GameState.player.getIntStat(11);
                    }

                    UiUtil.appendLong(line, curMagic);
                    UiUtil.appendString(line, "/");
                    UiUtil.appendLong(line, maxMagic);
                    textArea.addWords(line.toString());
                    int curSkill;
                    int maxSkill;
                    if (this.entries3 != null) {
                        curSkill = this.entries3[18].toInt();
                        maxSkill = this.entries3[19].toInt();
                    } else {
                        curSkill = GameState.player.getIntStat(12);
                        maxSkill = GameState.player.getIntStat(13);
                    }

                    line = UiUtil.appendString(null, GameText.messages[57]);
                    UiUtil.appendLong(line, curSkill);
                    UiUtil.appendString(line, "/");
                    UiUtil.appendLong(line, maxSkill);
                    textArea.addWords(line.toString());
                    int peak;
                    if (this.entries3 != null) {
                        peak = this.entries3[20].toInt();
                    } else {
                        // Each bossList index is cast to a fixed type. Indexes 3, 10, 11, 12, 25,
                        // 28, 33 and 39 must hold IntValue, and 13 to 24, 26, 27 and 29 to 32 must
                        // hold ShortValue. Any other type throws ClassCastException.
                        peak = ((IntValue) Boss.bossList.elementAt(10)).value;
                    }

                    line = UiUtil.appendString(null, "*9" + GameText.actionLabels[30] + "\uff1a*0");
                    UiUtil.appendLong(line, peak);
                    textArea.addWords(line.toString());
                    if (this.entries3 != null) {
                        peak = this.entries3[21].toInt();
                    } else {
                        peak = ((IntValue) Boss.bossList.elementAt(12)).value;
                    }

                    line = UiUtil.appendString(null, "*9" + GameText.actionLabels[36] + "\uff1a*0");
                    UiUtil.appendLong(line, peak);
                    textArea.addWords(line.toString());
                    if (this.entries3 != null) {
                        peak = this.entries3[24].toInt();
                    } else {
                        peak = ((ShortValue) Boss.bossList.elementAt(13)).value;
                    }

                    line = UiUtil.appendString(null, "*9" + GameText.combatStatLabels[4] + "*0");
                    UiUtil.appendLong(line, peak);
                    textArea.addWords(line.toString());
                    if (this.entries3 != null) {
                        peak = this.entries3[25].toInt();
                    } else {
                        peak = ((ShortValue) Boss.bossList.elementAt(14)).value;
                    }

                    line = UiUtil.appendString(null, "*9" + GameText.combatStatLabels[5] + "*0");
                    UiUtil.appendLong(line, peak);
                    textArea.addWords(line.toString());
                    if (this.entries3 != null) {
                        peak = this.entries3[22].toInt();
                    } else {
                        peak = ((IntValue) Boss.bossList.elementAt(11)).value;
                    }

                    line = UiUtil.appendString(null, "*9" + GameText.combatStatLabels[1] + "*0");
                    UiUtil.appendLong(line, peak);
                    textArea.addWords(line.toString());
                    if (this.entries3 != null) {
                        peak = this.entries3[23].toInt();
                    } else {
                        peak = ((IntValue) Boss.bossList.elementAt(28)).value;
                    }

                    line = UiUtil.appendString(null, "*9" + GameText.combatStatLabels[3] + "*0");
                    UiUtil.appendLong(line, peak);
                    textArea.addWords(line.toString());
                    if (this.entries3 != null) {
                        peak = this.entries3[26].toInt();
                    } else {
                        peak = ((ShortValue) Boss.bossList.elementAt(27)).value;
                    }

                    line = UiUtil.appendString(null, "*9" + GameText.combatStatLabels[6] + "*0");
                    UiUtil.appendLong(line, peak);
                    textArea.addWords(line.toString());
                    line = UiUtil.appendString(null, GameText.messages[58]);
                    ShortValue special;
                    if (getInstance().entries3 != null) {
                        special = (ShortValue) getInstance().entries3[9];
                    } else {
                        special = (ShortValue) Boss.bossList.elementAt(26);
                    }

                    UiUtil.appendLong(line, special.value);
                    textArea.addWords(line.toString());
                } else if (action == 8003) {
                    f1.hideWidget(8030);
                    f1.hideWidget(8015);
                    // Each entries3 index sits at bossList index + 12 here, but the pairs are not
                    // in order. Label 13 takes entries3[29]/bossList 17 and label 14 takes
                    // entries3[28]/bossList 16. Labels 18 and 19 swap 34/22 and 33/21 the same
                    // way.
                    StringBuffer line = UiUtil.appendString(null, GameText.levelLabels[12]);
                    int value;
                    if (this.entries3 != null) {
                        value = this.entries3[27].toInt();
                    } else {
                        value = ((ShortValue) Boss.bossList.elementAt(15)).value;
                    }

                    UiUtil.appendLong(line, value);
                    textArea.addWords(line.toString());
                    if (this.entries3 != null) {
                        value = this.entries3[29].toInt();
                    } else {
                        value = ((ShortValue) Boss.bossList.elementAt(17)).value;
                    }

                    line = UiUtil.appendString(null, GameText.levelLabels[13]);
                    UiUtil.appendLong(line, value);
                    textArea.addWords(line.toString());
                    if (this.entries3 != null) {
                        value = this.entries3[28].toInt();
                    } else {
                        value = ((ShortValue) Boss.bossList.elementAt(16)).value;
                    }

                    line = UiUtil.appendString(null, GameText.levelLabels[14]);
                    UiUtil.appendLong(line, value);
                    textArea.addWords(line.toString());
                    if (this.entries3 != null) {
                        value = this.entries3[30].toInt();
                    } else {
                        value = ((ShortValue) Boss.bossList.elementAt(18)).value;
                    }

                    line = UiUtil.appendString(null, GameText.levelLabels[15]);
                    UiUtil.appendLong(line, value);
                    textArea.addWords(line.toString());
                    if (this.entries3 != null) {
                        value = this.entries3[31].toInt();
                    } else {
                        value = ((ShortValue) Boss.bossList.elementAt(19)).value;
                    }

                    line = UiUtil.appendString(null, GameText.levelLabels[16]);
                    UiUtil.appendLong(line, value);
                    textArea.addWords(line.toString());
                    if (this.entries3 != null) {
                        value = this.entries3[32].toInt();
                    } else {
                        value = ((ShortValue) Boss.bossList.elementAt(20)).value;
                    }

                    line = UiUtil.appendString(null, GameText.levelLabels[17]);
                    UiUtil.appendLong(line, value);
                    textArea.addWords(line.toString());
                    if (this.entries3 != null) {
                        value = this.entries3[34].toInt();
                    } else {
                        value = ((ShortValue) Boss.bossList.elementAt(22)).value;
                    }

                    line = UiUtil.appendString(null, GameText.levelLabels[18]);
                    UiUtil.appendLong(line, value);
                    textArea.addWords(line.toString());
                    if (this.entries3 != null) {
                        value = this.entries3[33].toInt();
                    } else {
                        value = ((ShortValue) Boss.bossList.elementAt(21)).value;
                    }

                    line = UiUtil.appendString(null, GameText.levelLabels[19]);
                    UiUtil.appendLong(line, value);
                    textArea.addWords(line.toString());
                    if (this.entries3 != null) {
                        value = this.entries3[35].toInt();
                    } else {
                        value = ((ShortValue) Boss.bossList.elementAt(23)).value;
                    }

                    line = UiUtil.appendString(null, GameText.levelLabels[20]);
                    UiUtil.appendLong(line, value);
                    textArea.addWords(line.toString());
                    if (this.entries3 != null) {
                        value = this.entries3[36].toInt();
                    } else {
                        value = ((ShortValue) Boss.bossList.elementAt(24)).value;
                    }

                    line = UiUtil.appendString(null, GameText.levelLabels[21]);
                    UiUtil.appendLong(line, value);
                    textArea.addWords(line.toString());
                } else if (action == 8004) {
                    f1.hideWidget(8030);
                    f1.hideWidget(8015);
                    // This page always reads the player and bossList, even when entries3 is set.
                    byte levelTwo = GameState.player.getByteStat(6);
                    textArea.addWords(UiUtil.appendString(null, "*9配偶：*0" + GameState.player.getText(20)).toString());
                    textArea.addWords(UiUtil.appendString(null, GameText.messages[26] + "*0" + GameText.messages[278]).toString());
                    StringBuffer line = UiUtil.appendString(null, GameText.messages[27] + "*0");
                    // An empty label shows messages[278] in its place.
                    if (GameState.player.getLabel().equals("")) {
                        UiUtil.appendString(line, GameText.messages[278]);
                    } else {
                        UiUtil.appendString(line, GameState.player.getLabel());
                    }

                    textArea.addWords(line.toString());
                    line = UiUtil.appendString(null, "*9" + GameText.actionLabels[39] + "：*0");
                    // The tens digit of the faction byte picks the name at index tens + 3, the
                    // same mapping used on page 8001.
                    UiUtil.appendString(line, GameText.factionNames[levelTwo / 10 + 3]);
                    textArea.addWords(line.toString());
                    line = UiUtil.appendString(null, "*9" + GameText.messages[338] + "：*0");
                    UiUtil.appendLong(line, ((IntValue) Boss.bossList.elementAt(25)).value);
                    textArea.addWords(line.toString());
                    line = UiUtil.appendString(null, "*9" + GameText.messages[121] + "：*0");
                    UiUtil.appendLong(line, ((IntValue) Boss.bossList.elementAt(33)).value);
                    textArea.addWords(line.toString());
                    line = UiUtil.appendString(null, GameText.messages[59]);
                    UiUtil.appendLong(line, ((ShortValue) Boss.bossList.elementAt(29)).value);
                    UiUtil.appendString(line, "/");
                    UiUtil.appendLong(line, ((ShortValue) Boss.bossList.elementAt(30)).value);
                    textArea.addWords(line.toString());
                    line = UiUtil.appendString(null, GameText.messages[60]);
                    UiUtil.appendLong(line, ((ShortValue) Boss.bossList.elementAt(31)).value);
                    UiUtil.appendString(line, "/");
                    UiUtil.appendLong(line, ((ShortValue) Boss.bossList.elementAt(32)).value);
                    textArea.addWords(line.toString());
                }
            } else {
                // The 8001/8009 page shows widget 8015, which the other pages hide.
                f1.showWidget(8015, false);
                StringBuffer line = UiUtil.appendString(null, "*9" + GameText.messages[404] + "：*0");
                if (this.entries3 != null) {
                    UiUtil.appendString(line, this.entries3[1].toString());
                } else {
                    UiUtil.appendString(line, GameState.player.getName());
                }

                textArea.addWords(line.toString());
                line = UiUtil.appendString(null, GameText.messages[24] + "*0");
                if (this.entries3 != null) {
                    UiUtil.appendString(line, GameText.messages[278]);
                } else {
                    UiUtil.appendString(line, GameText.messages[278]);
                }

                textArea.addWords(line.toString());
                line = UiUtil.appendString(null, "*9" + GameText.messages[118] + "：*0");
                if (this.entries3 != null) {
                    UiUtil.appendLong(line, this.entries3[3].toInt());
                } else {
                    UiUtil.appendLong(line, GameState.player.getByteStat(5));
                }

                textArea.addWords(line.toString());
                line = UiUtil.appendString(null, GameText.messages[29] + "*0");
                if (this.entries3 != null) {
                    UiUtil.appendLong(line, this.entries3[4].toInt());
                } else {
                    UiUtil.appendLong(line, ((IntValue) Boss.bossList.elementAt(3)).value);
                }

                textArea.addWords(line.toString());
                int exp;
                int lvl;
                if (this.entries3 != null) {
                    exp = this.entries3[6].toInt();
                    lvl = this.entries3[5].toInt();
                } else {
                    exp = GameState.player.getIntStat(19);
                    lvl = GameState.player.getIntStat(18);
                }

                // A zero value is shown as 1.
                if (exp == 0) {
                    exp = 1;
                }

                int faction;
                if (this.entries3 != null) {
                    // entries3[7] is the ones digit and entries3[8] the tens digit, giving the
                    // same packed form as player byte stat 6.
                    faction = this.entries3[7].toInt() + this.entries3[8].toInt() * 10;
                } else {
                    faction = GameState.player.getByteStat(6);
                }

                line = UiUtil.appendString(null, "*9" + GameText.actionLabels[56] + "：*0");
                // The ones digit d picks factionNames[d - 1] and the tens digit t picks
                // factionNames[t + 3]. For example, 23 gives indexes 2 and 5. A ones digit of 0
                // gives index -1 and throws.
                UiUtil.appendString(line, GameText.factionNames[faction % 10 - 1]);
                textArea.addWords(line.toString());
                line = UiUtil.appendString(null, "*9" + GameText.actionLabels[39] + "：*0");
                UiUtil.appendString(line, GameText.factionNames[faction / 10 + 3]);
                textArea.addWords(line.toString());
                line = UiUtil.appendString(null, "*9升级经验：*0");
                UiUtil.appendLong(line, exp);
                textArea.addWords(line.toString());
                line = UiUtil.appendString(null, "*9实际经验：*0");
                UiUtil.appendLong(line, lvl);
                textArea.addWords(line.toString());
                line = UiUtil.appendString(null, "*9PK值：*0");
                if (this.entries3 != null) {
                    UiUtil.appendString(line, "1000");
                } else {
                    UiUtil.appendLong(line, GameState.player.getPkValue());
                }

                textArea.addWords(line.toString());
            }

            // The scroll range and content height must be set after every line is added, because
            // both read the final total height.
            textArea.setScrollRange(0, textArea.getTotalHeight());
            f1.contentHeight = textArea.getTotalHeight() + textArea.posY - 20;
            // Pages 8002 to 8004 stop here. Only 8001 and 8009 go on to link the navigation.
            if (action != 8001 && action != 8010 && action != 8009 && action != 8014) {
                return;
            }

            // Navigation links and the stat panel are set up only for the player's own data.
            if (this.entries3 == null) {
                // When player item 5 is above 9, widget 8030 is shown and sits between 8001 and
                // 8010 in left/right navigation. Otherwise 8001 and 8010 point straight at each
                // other.
                if (((ByteValue) GameState.player.items.elementAt(5)).value > 9) {
                    f1.showWidget(8030, false);
                    Widget first = (LabelItem) f1.getWidget(8001);
                    first.rightAction = 8030;
                    Widget second = (ScrollList2) f1.getWidget(8010);
                    second.leftAction = 8030;
                } else {
                    f1.hideWidget(8030);
                    Widget first = (LabelItem) f1.getWidget(8001);
                    first.rightAction = 8010;
                    Widget second = (ScrollList2) f1.getWidget(8010);
                    second.leftAction = 8001;
                }

                this.refreshStatPanel(f1);
                // This replaces the content height set above, so on this page the page ends 10
                // below widget 8009.
                int top = f1.getWidget(8009).posY;
                f1.contentHeight = top + f1.getWidget(8009).height + 10;
            }
        }
    }

    /**
     * Returns the text of widget 1003. That widget must be a TextField2.
     */
    public static String getTitleText(GameScreen f1) {
        return ((TextField2) f1.getWidget(1003)).takeText().toString();
    }

    /**
     * Lays out the dialog screen top to bottom under the text list 1001, then stores code, title
     * and listener for later handling.
     */
    public final void layoutDialog(String target, String text, int code, int title, boolean mode, Listener listener, GameScreen screen, String[] caption) {
        ScrollList resultList = (ScrollList) screen.getWidget(1001);
        resultList.clear();
        // The target text goes into list 1001, and its height becomes the anchor for everything
        // placed below it.
        resultList.addWords(target);
        resultList.setScrollRange(0, resultList.getTotalHeight());
        ((LabelItem) screen.getWidget(1002)).setText(text);
        ((LabelItem) screen.getWidget(1004)).setText(GameText.actionLabels[6]);

        Widget above = screen.getWidget(1001);
        Widget w1;
        // Three layouts. With captions, list 1006 goes under 1001 and 1003 is hidden. With mode
        // set, 1002 goes under 1001 and 1003 under 1002. Otherwise 1003 is hidden and 1002 goes
        // under 1001.
        if (caption != null) {
            screen.hideWidget(1003);
            w1 = screen.getWidget(1006);
            ((ScrollList2) w1).setItems(caption);
            screen.setCurrentId(1006);
            w1.setPosition(0, above.height + above.posY);
        } else if (mode) {
            w1 = screen.getWidget(1003);
            Widget w3 = screen.getWidget(1002);
            w3.setPosition(0, above.height + above.posY);
            w1.setPosition(0, w3.posY + w3.height);
        } else {
            screen.hideWidget(1003);
            w1 = screen.getWidget(1002);
            w1.setPosition(0, above.height + above.posY);
        }

        Widget w2 = screen.getWidget(1004);
        // w1 is the lowest placed widget, so it must be positioned before this gap is measured.
        // 1004 is kept at least 4 below w1's bottom.
        int offset = w1.posY + w1.height + 4 - w2.posY;
        // The layout only grows. For example, w1 at 100 with height 30 and 1004 at 120 gives 14,
        // so 1004 and 1005 move to 134 and the screen grows by 14. A negative offset leaves all
        // three as they are.
        if (offset > 0) {
            w2.posY += offset;
            // Widget 1005 stays on the same row as 1004.
            screen.getWidget(1005).posY = w2.posY;
            screen.height += offset;
        }

        this.count2 = code;
        this.mode3 = title;
        screen.listener = listener;
    }
}
