/*
 * Holds one combatant's battle display and turn state. setState picks a sprite animation for a
 * numeric state, and update advances that state machine once per pass, reporting phase ends to the
 * attached Listener through onPageSelected. paint draws the unit with its name, status popups,
 * status icons, up to three bars and floating damage digits. updateStat and showDamage fill the
 * popup, summary and digit queues that paint later drains. setBarValues writes bar values,
 * mirroring them into the player's attributes when the unit belongs to the player. A controller
 * must be set through setController or attach before update reaches a state that notifies it.
 */
package work.entity;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.sprite.Sprite;
import app.ui.IntValue;
import app.ui.UiUtil;
import app.ui.Value;
import work.widget.GameScreen;
import work.widget.NumberLabel;
import work.widget.ScreenStack;
import work.constants.GameText;
import work.constants.Listener;
import work.battle.BattleScreen;
import work.main.Display;
import work.main.GameController;
import work.main.MenuScreen;

/**
 * A Piece whose drawing and turn playback follow the state byte; setAction, animate, drawAt,
 * showDelta and addAction each pass straight through to setState, update, paint, showDamage and
 * updateStat.
 */
public final class BattleUnit extends Piece {
    private boolean visible; // 显示
    private boolean alive; // 存活
    /**
     * Read by update: a unit that is not ready drops into state 19 once its sprite and effects
     * stop. An ally that is not ready also cuts a repeat wait short in states 12, 6 and 27.
     */
    public boolean ready; // 是否已经准备
    /**
     * When set, a ready unit in state 13 enters state 19 once 2000 ms have passed since lastTime,
     * and paintEffects ends effect playback at the next finished loop.
     */
    public boolean forced; // 强制设置为准备
    /**
     * Set by updateStat for any text but "休息" and by several phase ends in update; paint clears it
     * once popups is empty, and popups are drawn only while it is set.
     */
    public boolean busy; // 是否繁忙
    /**
     * Cleared by spawnEffect and set again by paintEffects when the hit loops run out; update only
     * moves to a next state while this is true.
     */
    public boolean idle; // 是否空闲
    public boolean hasBuff; // 是否有增益
    /**
     * Read only by update's forced timeout.
     */
    public long lastTime; // 上次活动时间
    private Listener controller; // 回调
    public Vector allies; // 直接连接的相关的单位
    /**
     * Holds one string per group in summaryEntries, in the same order, so group i/4 of
     * summaryEntries owns entry i/4 here.
     */
    private Vector damageLabels; // 状态图标编号
    public Vector effects2; // 播放的动画
    /**
     * Each element is a NumberLabel[] from showDamage, with index 0 holding the least significant
     * digit.
     */
    private Vector hitFrames; // 飘出的伤害数字
    /**
     * A flat list of groups of four strings: id, subId, count, text.
     */
    private Vector summaryEntries; // 头顶状态的提示
    /**
     * Values as drawn: [0] over [1] is the first bar, [2] over [3] the second, and [4] over a
     * fixed 150 the third.
     */
    public int[] barValues; // 各种状态条
    /**
     * Slots 0 to 4 hold the latest bar values in barValues' layout; slot 5 is a bit word holding
     * setBarValues' flags and bit 0x1000, set while damage digits remain.
     */
    public int[] stateFlags; // 状态
    /**
     * Total displacement set by setMoveDelta; updateOffset reaches it over the move animation.
     */
    private short maxDx; // 位移X
    private short maxDy; // 位移Y
    /**
     * Current displacement added to drawing and damage-digit positions; states 13 and 27 reset it
     * to zero.
     */
    private short offsetX2; // 偏移X
    private short offsetY2; // 偏移Y
    private Sprite idleAnim; // 状态3、19时显示的动画
    private Sprite overlayAnim; // 叠加的动画
    /**
     * setState stores 26 and any value outside its cases as 6.
     */
    private byte state; // 状态
    private byte direction; // 方向
    /**
     * Extra plays left for states 12, 6 and 27; update repeats state 12 while it stays above 1 and
     * every ally is ready.
     */
    public int waitCount; // 等待
    /**
     * Effect loops still to play; paintEffects counts it down.
     */
    public int remainingHits; // 剩余受击动画
    /**
     * A flat list of groups of four: text, IntValue tick counter, IntValue count, IntValue
     * vertical offset.
     */
    private Vector popups; // 伤害等记录
    private int type; // 类型
    private long lastAnimTime; // 上次动画时间
    /**
     * In the states 3 and 19 fly-off on layer 4 it scales stepX + stepY and chooses which step
     * update moves; paint resets it to 7 or 8 at the screen edges.
     */
    private int speed; // 速度
    private int stepX; // 步长X
    private int stepY; // 步长Y
    private int frame; // 当前帧
    /**
     * Height gained per painted frame in the fly-off.
     */
    private int stepHeight; // 步长高度
    /**
     * Sprite frame at which states 6 and 27 send the early event 8.
     */
    public byte finalFrame; // 最后一帧
    /**
     * Gates popups, effect playback and the damage-digit queue.
     */
    public boolean active; // 是否激活
    public static boolean showEffects;
    // The attribute list under the name replaceItem uses; Piece's constructor has built it by the
    // time this initialiser runs.
    private final Vector values = attributes;

    /**
     * Starts ready and idle with no direction (-1); speed and stepHeight get random values that
     * later shape the fly-off drawn in states 3 and 19.
     */
    public BattleUnit(int x, int y, byte kind, int type, int id, int layer, int level, int style, String name) {
        super(0, 0, kind, type, id, style, name);
        ready = true;
        forced = false;
        idle = true;
        allies = null;
        hitFrames = new Vector(2);
        barValues = new int[5];
        stateFlags = new int[6];
        idleAnim = null;
        overlayAnim = null;
        direction = -1;
        waitCount = 0;
        remainingHits = 0;
        finalFrame = 5;
        active = false;


        allies = new Vector();
        damageLabels = new Vector();
        popups = new Vector();
        summaryEntries = new Vector(5);
        idleAnim = Sprite.load("2040000", GameText.resourcePaths[3], 0);
        overlayAnim = Sprite.load(GameText.startMapId, GameText.resourcePaths[3], 0);
        // layerIndex steers paint and update: 1 and 2 draw idleAnim in states 3 and 19, 4 flies
        // off and hides the second bar, 1 shows the third bar.
        layerIndex = (byte) layer;
        speed = UiUtil.randomInt(4) + 4;
        stepHeight = UiUtil.randomInt(3) + 10;
        this.type = type;
        effects2 = new Vector();
    }

    public final boolean isAlive() {
        return alive;
    }

    public final void setAlive(boolean v) {
        alive = v;
    }

    /**
     * Joins each group's text, adds its count when above 1, and puts "/" between groups; groups
     * ("5","0","3","毒") and ("7","0","1","眠") give "毒3/眠".
     */
    public final String getSummary() {
        String result = "";
        int count = summaryEntries.size();
        for (int i = 0; i < count; i += 4) {
            result = result + (String) summaryEntries.elementAt(i + 3);
            if (Integer.parseInt((String) summaryEntries.elementAt(i + 2)) > 1) {
                result = result + (String) summaryEntries.elementAt(i + 2);
            }
            if (count > i + 4) {
                result = result + "/";
            }
        }
        return result;
    }

    /**
     * Compares only the id slot of each group; subId is not checked.
     */
    public final boolean hasEntry(int id) {
        int count = summaryEntries.size();
        for (int i = 0; i < count; i += 4) {
            String value;
            if (Integer.parseInt(value = (String) summaryEntries.elementAt(i)) == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for empty text or any kind but 50. For kind 50 a positive count is added to
     * the group with the same id and subId, or starts a new one, and returns true.
     */
    public final boolean updateStat(int kind, int id, int count, String text, int subId, int icon) {
        if (text.equals("")) {
            return false;
        }
        if (!text.equals("休息")) {
            busy = true;
        } else {
            busy = false;
        }
        // The queued popup's count is 1 unless kind is 50; paint picks the popup's drawing colour
        // from that count.
        if (work.main.GameScreen.showStatus) {
            popups.addElement(text);
            popups.addElement(new IntValue(0));
            if (kind != 50) {
                count = 1;
            }
            popups.addElement(new IntValue(count));
            popups.addElement(new IntValue(0));
        }
        if (kind != 50) {
            return false;
        }
        // Merging sums counts: an existing count of 2 plus 3 stores "5".
        if (count > 0) {
            boolean notFound = true;
            for (int i = 0; i < summaryEntries.size(); i += 4) {
                if (((String) summaryEntries.elementAt(i)).equals(Integer.toString(id)) && ((String) summaryEntries.elementAt(i + 1)).equals(Integer.toString(subId))) {
                    count += Integer.parseInt((String) summaryEntries.elementAt(i + 2));
                    summaryEntries.setElementAt(Integer.toString(count), i + 2);
                    notFound = false;
                    break;
                }
            }
            if (notFound) {
                // The status icon number is icon / 10, so 35 stores "3".
                damageLabels.addElement(Integer.toString(icon / 10));
                summaryEntries.addElement(Integer.toString(id));
                summaryEntries.addElement(Integer.toString(subId));
                summaryEntries.addElement(Integer.toString(count));
                summaryEntries.addElement(text);
            }
            return true;
        } else {
            for (int i = 0; i < summaryEntries.size(); i += 4) {
                if (((String) summaryEntries.elementAt(i)).equals(Integer.toString(id)) && ((String) summaryEntries.elementAt(i + 1)).equals(Integer.toString(subId))) {
                    String cnt;
                    int remaining;
                    if ((remaining = Integer.parseInt(cnt = (String) summaryEntries.elementAt(i + 2)) - 1) > 0) {
                        summaryEntries.setElementAt(Integer.toString(remaining), i + 2);
                    } else {
                        // The icon list has one entry per group of four, so group start i maps to
                        // index i / 4; the four removals at i take out id, subId, count and text
                        // in turn.
                        damageLabels.removeElementAt(i / 4);
                        summaryEntries.removeElementAt(i);
                        summaryEntries.removeElementAt(i);
                        summaryEntries.removeElementAt(i);
                        summaryEntries.removeElementAt(i);
                    }
                    break;
                }
            }
            return true;
        }
    }

    public final int getOwnerId() {
        return getAttrInt(14);
    }

    public final String getLabel() {
        return getAttrString(10);
    }

    public final void setVisible(boolean v) {
        visible = v;
    }

    /**
     * States 3 and 19 clear visible for good; it stays false after leaving them until
     * setVisible(true).
     */
    public final boolean isShown() {
        if (state == 3 || state == 19) {
            visible = false;
        }
        return visible;
    }

    public final int getState2() {
        return state;
    }

    public final void setController(Listener v) {
        controller = v;
    }

    /**
     * The battle screen receives this unit's phase ends (onPageSelected).
     */
    public final void attach(BattleScreen screen) {
        setController(screen);
    }

    /**
     * Sets flag bits in stateFlags[5], the word setBarValues and paint test.
     */
    public final void addFlag(int flag) {
        stateFlags[5] |= flag;
    }

    public final void setAction(byte newState) {
        setState(newState);
    }

    /**
     * A status change outside the round's playback (packet 1060); same arguments as updateStat.
     */
    public final boolean addAction(int kind, int id, int count, String text, int subId, int icon) {
        return updateStat(kind, id, count, text, subId, icon);
    }

    public final void showDelta(int amount) {
        showDamage(amount);
    }

    /**
     * One step of the state machine, run for every unit on each pass of the battle screen.
     */
    public final boolean animate() {
        return update();
    }

    public final void drawAt(Graphics g, String label, int x, int y) {
        paint(g, label, x, y);
    }

    public final void setDirection(byte v) {
        direction = v;
    }

    public final byte getDirection() {
        return direction;
    }

    /**
     * Adds the unit only once, so the readiness checks in update test each ally once.
     */
    public final void addAlly(BattleUnit unit) {
        if (allies.indexOf(unit) < 0) {
            allies.addElement(unit);
        }
    }

    /**
     * frameId selects the animation through GameController.lookupValue with the type attribute,
     * facing, the sprite's nameIndex and layerIndex, then restarts it.
     */
    private void showFrame(int frameId, int mode) {
        int type = getAttrInt(1);
        if (sprite != null) {
            int id = GameController.lookupValue(type, frameId, facing, sprite.nameIndex, layerIndex);
            sprite.setAnimation(id, 0);
            sprite.activate();
        }
    }

    /**
     * Maps each state to an animation: 13 and 27 also clear the move offset, 3 and 19 switch
     * idleAnim, and 26 or any unlisted value is stored as 6.
     */
    public final void setState(byte newState) {
        state = newState;
        switch (state) {
            case 13:
                showFrame(1, 0);
                offsetX2 = offsetY2 = 0;
                break;
            case 1:
            case 5:
                showFrame(2, 0);
                break;
            case 3:
            case 19:
                // idleAnim plays animation 0 for units whose attribute 7 differs from
                // BattleScreen.side, 1 for the others.
                if (getAttrShort(7) != BattleScreen.side) {
                    idleAnim.setAnimation(0, 0);
                } else {
                    idleAnim.setAnimation(1, 0);
                }
                break;
            case 27:
                showFrame(4, 0);
                offsetX2 = offsetY2 = 0;
                break;
            case 4:
                showFrame(5, 0);
                break;
            case 9:
                showFrame(5, 0);
                break;
            // Stored as 6 but with frame 3 in place of 4, so update then handles it as state 6.
            case 26:
                state = 6;
                showFrame(3, 0);
                break;
            case 6:
                showFrame(4, 0);
                break;
            case 12:
                showFrame(3, 0);
                break;
            default:
                // 其他状态按状态6处理
                state = 6;
                showFrame(4, 0);
                break;
        }
    }

    /**
     * Removing and inserting at the same index swaps one slot while keeping all later indices.
     */
    public final void replaceItem(int index, int value) {
        values.removeElementAt(index);
        values.insertElementAt(new IntValue(value), index);
    }

    /**
     * Draws at x, y shifted by the move offset. States other than 3 and 19 show name, sprite,
     * popups, buff overlay and icons; those two states show idleAnim or the fly-off. Effects, bars
     * and damage digits follow in both cases.
     */
    public final void paint(Graphics g, String label, int x, int y) {
        x += offsetX2;
        y += offsetY2;
        if (state != 3 && state != 19) {
            // Names show only for units with the player's owner id, unless showEffects is set.
            if (!showEffects) {
                if (GameState.player.getOwnerId() == getAttrInt(14)) {
                    UiUtil.drawShadowText(g, label, x - GameText.defaultFont.stringWidth(label) / 2, y, GameText.defaultFont, textColor, altTextColor);
                }
            } else {
                UiUtil.drawShadowText(g, label, x - GameText.defaultFont.stringWidth(label) / 2, y, GameText.defaultFont, textColor, altTextColor);
            }
            if (sprite != null) {
                sprite.paint(x, y, g);
            }
            // An attribute 18 of 2 adds messages[553] 60 pixels above the unit.
            if (getAttrByte(18) == 2) {
                UiUtil.drawShadowText(g, GameText.messages[553], x - GameText.defaultFont.stringWidth(GameText.messages[553]) / 2, y - 60, GameText.defaultFont, 65280, 0);
            }
            if (busy && active) {
                for (int i = 0; i < popups.size(); i += 4) {
                    String text;
                    if (((IntValue) popups.elementAt(i + 2)).value == 0 && ((IntValue) popups.elementAt(i + 3)).value != 0) {
                        UiUtil.drawShadowText(g, text = (String) popups.elementAt(i), x - GameText.defaultFont.stringWidth(text) / 2, y - 25 + ((IntValue) popups.elementAt(i + 3)).value, GameText.defaultFont, 11142570, 0);
                    } else {
                        UiUtil.drawShadowText(g, text = (String) popups.elementAt(i), x - GameText.defaultFont.stringWidth(text) / 2, y - 25 + ((IntValue) popups.elementAt(i + 3)).value, GameText.defaultFont, 65280, 0);
                    }
                    // 只有最早的一条提示在移动
                    if (i < 4) {
                        // Only the oldest popup moves, one tick per paint: ticks 0 to 4 add 4 to
                        // its offset (20), 5 and 6 take 2 each (16), 7 and 8 add 2 each (20), 9 to
                        // 12 hold, and tick 13 drops its group of four.
                        IntValue counter;
                        int tick = (counter = (IntValue) popups.elementAt(i + 1)).value;
                        counter.value = tick + 1;
                        if (tick < 5) {
                            ((IntValue) popups.elementAt(i + 3)).value = ((IntValue) popups.elementAt(i + 3)).value + 4;
                        } else if (tick >= 5 && tick < 7) {
                            ((IntValue) popups.elementAt(i + 3)).value = ((IntValue) popups.elementAt(i + 3)).value - 2;
                        } else if (tick >= 7 && tick < 9) {
                            ((IntValue) popups.elementAt(i + 3)).value = ((IntValue) popups.elementAt(i + 3)).value + 2;
                        } else if (tick > 12) {
                            for (int j = 0; j < 4; j++) {
                                popups.removeElementAt(0);
                            }
                        }
                    }
                }
            }
            // busy falls once every popup has been drawn and dropped.
            if (popups.size() <= 0) {
                busy = false;
            }
            if (hasBuff) {
                overlayAnim.paint(x + 12, y, g);
                overlayAnim.advanceFrame();
            }
            // Status icons sit 50 pixels above the unit, starting 10 to the left and stepping 5
            // pixels per icon.
            int iconY = y - 50;
            int iconX = x - 10;
            if (damageLabels != null && damageLabels.size() > 0) {
                for (int i = 0; i < damageLabels.size(); i++) {
                    String value;
                    int icon;
                    // Java's % keeps the sign: label "0" gives -1 and is drawn as 0; label "6"
                    // gives 5 and is drawn as 4; label "3" gives 2.
                    if ((icon = (Integer.parseInt(value = (String) damageLabels.elementAt(i)) - 1) % 6) < 0) {
                        icon = 0;
                    } else if (icon == 5) {
                        icon = 4;
                    } else if (icon == 7) {
                        icon = 5;
                    }
                    new work.constants.Sprite(5930505, icon).draw(g, iconX + i * 5, iconY, 0);
                }
            }
        } else {
            if (layerIndex == 1 || layerIndex == 2) {
                idleAnim.paint(x, y, g);
            }
            frame++;
            if (layerIndex == 4) {
                // Horizontal drift is speed times stepX + stepY and the sprite rises stepHeight
                // per painted frame; frame is never reset in the shown code.
                int flyX = x + speed * (stepX + stepY);
                int flyY = y - frame * stepHeight;
                sprite.paint(flyX, flyY, g);
                // Past the left edge speed 8 makes update add 4 to stepY, moving the sprite right;
                // past the right edge speed 7 makes it take 6, moving left.
                if (flyX < 5) {
                    speed = 8;
                } else if (flyX > Display.screenWidth - 5) {
                    speed = 7;
                }
            }
        }
        paintEffects(g, x, y);
        int attrType = getAttrInt(1);
        // Units whose type attribute divided by 100000 exceeds 2 lift or drop the bars by
        // attribute 9.
        int yOffset = y - 35 + (attrType / 100000 > 2 ? getAttrShort(9) : (short) 0);
        int barX = x - 10;
        if (state != 3 && state != 19) {
            // Each bar is drawn only when its value is above zero; the third bar is always drawn
            // on layer 1 and the second is skipped on layer 4.
            if (barValues[0] > 0) {
                UiUtil.drawProgressBar(g, barX, yOffset - 10, 20, 4, barValues[0], barValues[1], GameText.colorPalette[2], 4079166, true);
            }
            if (barValues[2] > 0 && layerIndex != 4) {
                UiUtil.drawProgressBar(g, barX, yOffset - 6, 20, 2, barValues[2], barValues[3], GameText.colorPalette[8], 4079166, true);
            }
            if (layerIndex == 1) {
                UiUtil.drawProgressBar(g, barX, yOffset - 3, 20, 2, barValues[4], 150, 16776960, 4079166, true);
            }
        }
        // Digits keep moving while bit 0x1000 is set even after the unit stops being active.
        if (active || (stateFlags[5] & 0x00001000) != 0) {
            for (int i = 0; i < hitFrames.size(); i++) {
                NumberLabel[] lbls;
                for (int j = (lbls = (NumberLabel[]) hitFrames.elementAt(i)).length - 1; j >= 0; j--) {
                    boolean remove = false;
                    lbls[j].paint(g);
                    // designHeight serves as a start time (0 means not started) and designWidth as
                    // a tick count that grows each paint once 100 ms have passed.
                    if (lbls[j].designHeight == 0L) {
                        lbls[j].designHeight = System.currentTimeMillis();
                    } else if (System.currentTimeMillis() - lbls[j].designHeight > 100L) {
                        lbls[j].designWidth++;
                    }
                    // Labels rise 2 pixels while under 10 ticks and 1 pixel from 10 to 14; past 16
                    // ticks the whole group is removed and the inner loop stops.
                    if (lbls[j].designWidth < 10) {
                        lbls[j].posY -= 2;
                    } else if (lbls[j].designWidth >= 10 && lbls[j].designWidth <= 14) {
                        lbls[j].posY--;
                    } else if (lbls[j].designWidth > 16) {
                        remove = true;
                    }
                    if (remove) {
                        hitFrames.removeElementAt(i);
                        break;
                    }
                }
            }
            // While active the bit tracks whether digits remain; once inactive the digits are
            // dropped at once and the bit is cleared.
            if (active) {
                if (hitFrames.size() == 0) {
                    stateFlags[5] &= -4097;
                } else {
                    stateFlags[5] |= 0x00001000;
                }
            } else {
                hitFrames.removeAllElements();
                stateFlags[5] &= -4097;
            }
        }
    }

    public final void setOverlayFrame(int anim) {
        overlayAnim.setAnimation(anim, 0);
    }

    /**
     * Nothing happens if target is null or the sprite fails to load; otherwise the effect starts
     * and idle stays false until paintEffects runs the hit loops out.
     */
    public final void spawnEffect(String name, int animIndex, boolean flag, Vector target) {
        Sprite effect = Sprite.load(name, GameText.resourcePaths[3], 0);
        if (target == null || effect == null) {
            return;
        }
        idle = false;
        if (effect != null) {
            effect.setAnimation(animIndex, 0);
            effect.activate();
        }
        target.addElement(effect);
    }

    /**
     * Each effect that has finished restarts and uses up one loop; when remainingHits reaches
     * zero, or forced is set, the unit becomes idle and inactive, and later effects in the same
     * pass are no longer painted.
     */
    public final void paintEffects(Graphics g, int x, int y) {
        if (!active) {
            return;
        }
        if (effects2 != null) {
            for (int i = 0; i < effects2.size(); i++) {
                Sprite effect;
                if (!(effect = (Sprite) effects2.elementAt(i)).isActive()) {
                    remainingHits--;
                    effect.setAnimation(effect.animIndex, 0);
                    effect.activate();
                    if (remainingHits <= 0 || forced) {
                        remainingHits = 0;
                        idle = true;
                        active = false;
                    }
                }
                if (!idle) {
                    effect.paint(x, y, g);
                }
                effect.advanceFrame();
            }
        }
    }

    /**
     * Reports false when there is no sprite, so states that wait for an animation move on at once.
     */
    private boolean isAnimating() {
        if (sprite != null) {
            return sprite.isActive();
        }
        return false;
    }

    /**
     * Runs one step for the current state, then the state 19 extras, then advances the sprite,
     * then checks whether to enter state 19. It always returns false.
     */
    public final boolean update() {
        if (state == 1) {
            if (!isAnimating() && idle) {
                setState((byte) 12);
            } else if (idle) {
                updateOffset();
            }
        } else if (state == 12) {
            // Frame 2 of the state 12 animation sends the early event 1 before the final one.
            if (sprite.getFrameIndex() == 2) {
                controller.onPageSelected(this, 1, false);
            } else if (!isAnimating() && idle) {
                // With waitCount 3 and all allies ready, the animation replays twice (3 to 2, 2 to
                // 1) before event 1 is sent with true; one unready ally ends the wait at once.
                if (waitCount > 1) {
                    waitCount--;
                    int count = allies.size();

                    for(int i = 0; i < count; ++i) {
                        BattleUnit ally = (BattleUnit)allies.elementAt(i);
                        if (!ally.ready) {
                            waitCount = 0;
                            break;
                        }
                    }

                    if (waitCount > 0) {
                        setState((byte)12);
                        return false;
                    }
                }

                controller.onPageSelected(this, 1, true);
                setState((byte)13);
            }
        } else if ((state != 4 && state != 11)) {
            if (state == 5) {
                if (!isAnimating() && idle) {
                    setState((byte) 26);
                } else if (idle) {
                    updateOffset();
                }
            } else if ((state == 6 || state == 27)) {
                // Unlike state 12, a remaining wait here switches to state 12, so later steps
                // follow state 12's events.
                if (waitCount > 1) {
                    waitCount--;
                    int count = allies.size();

                    for(int i = 0; i < count; ++i) {
                        BattleUnit ally = (BattleUnit)allies.elementAt(i);
                        if (!ally.ready) {
                            waitCount = 0;
                            break;
                        }
                    }

                    if (waitCount > 0) {
                        setState((byte)12);
                        return false;
                    }
                }

                // Reaching finalFrame sends event 8 without the final flag; the ended animation
                // sends it with the flag.
                if (sprite.getFrameIndex() == finalFrame) {
                    controller.onPageSelected(this, 8, false);
                } else if (!isAnimating() && idle) {
                    controller.onPageSelected(this, 8, true);
                    setState((byte)13);
                    busy = true;
                    MenuScreen.getInstance();
                }
            } else if (state == 9) {
                if (!isAnimating() && idle) {
                    controller.onPageSelected(this, 512, true);
                    setState((byte)13);
                    busy = true;
                }
            }
        } else if (!isAnimating() && idle) {
            controller.onPageSelected(this, 2, true);
            setState((byte)13);
            busy = true;
        }

        // In state 19 a layer 4 unit spins, stepping facing down and wrapping 0 to 3 whenever a
        // millisecond has passed, and moves its fly-off steps by speed.
        if (state == 19) {
            idleAnim.advanceFrame();
            if (layerIndex == 4) {
                if (System.currentTimeMillis() - lastAnimTime > 0L) {
                    --facing;
                    if (facing < 0) {
                        facing = 3;
                    }
                    lastAnimTime = System.currentTimeMillis();
                }

                if (sprite != null) {
                    sprite.setAnimation(GameController.lookupValue(type, 1, facing, sprite.nameIndex, 0), 0);
                    if (speed < 6) {
                        stepX -= 6;
                    } else if (speed < 7) {
                        stepX += 4;
                    } else if (speed < 8) {
                        stepY -= 6;
                    } else if (speed < 9) {
                        stepY += 4;
                    }
                }
            } else if (getAttrInt(14) == GameState.player.getOwnerId() && work.main.GameScreen.timeUp) {
                work.main.GameScreen.timeUp = false;
                MenuScreen.getInstance().labels = null;
                GameScreen screen;
                if ((screen = ScreenStack.getInstance().findScreen(108)) != null) {
                    ScreenStack.getInstance().dismissScreen(108);
                }
            }
        }

        // States 3 and 19 animate idleAnim instead of the unit sprite.
        if (state != 3 && state != 19 && sprite != null) {
            sprite.advanceFrame();
        }

        // Enters state 19 and sends event 512 when the sprite has stopped and either the unit is
        // not ready and idle, or it sits ready and forced in state 13 longer than 2000 ms.
        if (!isAnimating() && (!ready && state != 19 && idle || state == 13 && ready && forced && System.currentTimeMillis() - lastTime > 2000L)) {
            setState((byte) 19);
            controller.onPageSelected(this, 512, true);
        }

        return false;
    }

    /**
     * flag 16 selects the second bar (indices 2 and 3, player slots 12 and 13), 256 the third
     * (index 4, slot 14) and any other flag the first (indices 0 and 1, slots 10 and 11).
     */
    public final void setBarValues(int max, int value, int flag) {
        int valueIndex = 0;
        int maxIndex = 1;
        int valueSlot = 10;
        int maxSlot = 11;
        switch (flag) {
            case 16:
                valueIndex = 2;
                maxIndex = 3;
                valueSlot = 12;
                maxSlot = 13;
                break;
            case 256:
                valueIndex = 4;
                maxIndex = 5;
                valueSlot = 14;
                break;
            default:
                break;
        }

        // If the flag is already set and the unit is not active, only the stored copy in
        // stateFlags changes and the drawn bar keeps its value; otherwise both arrays change and
        // the flag is set.
        if ((stateFlags[5] & flag) != 0 && !active) {
            // The third bar has no max: index 5 is outside barValues and is stateFlags' flag word.
            if (flag != 256) {
                stateFlags[maxIndex] = max;
            }

            stateFlags[valueIndex] = value;
        } else {
            if (flag != 256) {
                stateFlags[maxIndex] = barValues[maxIndex] = max;
            }

            stateFlags[valueIndex] = barValues[valueIndex] = value;
            stateFlags[5] |= flag;
        }

        // The player's own unit copies the values into the player's attributes; for flag 1 a unit
        // matching the selected monster (its attribute 0 equals this owner id and its attribute 2
        // the player's) fills slotsArray 0 and 1.
        if (getAttrInt(14) == GameState.player.getOwnerId()) {
            ((Value) GameState.player.attributes.elementAt(valueSlot)).setValue(value);
            if (flag != 256) {
                ((Value) GameState.player.attributes.elementAt(maxSlot)).setValue(max);
            }
        } else if (flag == 1 && GameState.selectedMonster != null) {
            if (GameState.selectedMonster.getAttrInt(0) == getAttrInt(14) && GameState.selectedMonster.getAttrInt(2) == GameState.player.getOwnerId()) {
                GameState.slotsArray[0].setValue(value);
                GameState.slotsArray[1].setValue(max);
            }
        }

    }

    /**
     * Offsets grow in equal integer steps per frame and stop at the target; maxDx 50 over 4 frames
     * gives 12, 24, 36, 48. getFrameCount must not be zero or the division throws.
     */
    private void updateOffset() {
        offsetX2 = (short)((sprite.getFrameIndex() + 1) * (this.maxDx / sprite.getFrameCount()));
        offsetY2 = (short)((sprite.getFrameIndex() + 1) * (this.maxDy / sprite.getFrameCount()));
        if (Math.abs(offsetX2) >= Math.abs(this.maxDx)) {
            offsetX2 = this.maxDx;
        }

        if (Math.abs(offsetY2) >= Math.abs(this.maxDy)) {
            offsetY2 = this.maxDy;
        }
    }

    /**
     * The differences are cut to short.
     */
    public final void setMoveDelta(int fromX, int fromY, int toX, int toY) {
        maxDx = (short)(toX - fromX);
        maxDy = (short)(toY - fromY);
    }

    /**
     * Builds one label per digit, least significant first, placed right to left from 5 pixels
     * right of the unit and 25 above, each step the label width plus 2.
     */
    public final void showDamage(int amount) {
        short[] pos;
        int baseX = (pos = BattleScreen.getScreenPos(this, false))[0] + offsetX2;
        int labelY = pos[1] + offsetY2 - 25;
        int labelX = baseX + 5;
        int rest = amount;
        if (this.hitFrames == null) {
            this.hitFrames = new Vector();
        }

        MenuScreen.getInstance();
        int digitCount;
        NumberLabel[] labels = new NumberLabel[digitCount = MenuScreen.countDigits(rest)];

        for(int i = 0; i < digitCount; ++i) {
            // 最高位保留负号
            int digit = i == digitCount - 1 ? rest % 10 : Math.abs(rest) % 10;
            rest /= 10;
            labels[i] = new NumberLabel(8, 8, 3, 0, 0);
            labels[i].setValue(digit);
            labels[i].setPosition(labelX - (labels[i].width + 2) * i, labelY);
            // A negative digit moves left by its own width to leave room for the sign.
            if (digit < 0) {
                labels[i].posX -= labels[i].width;
            }
        }

        this.hitFrames.addElement(labels);
    }

    /**
     * Paints value once at x, y with a new NumberLabel in style 16777216; no label is kept.
     */
    public static void drawCounter(Graphics g, int x, int y, int width, int height, int value, int color) {
        NumberLabel label;
        (label = new NumberLabel(56, 27, 0, 0, 0)).setStyle(16777216, true);
        label.setValue(value);
        label.setPosition(x, y);
        label.paint(g);
    }
}
