/*
 * Runs a turn-based battle view over the units held in GameState.store. rebuildLists splits them
 * by attribute 7 into two rows: frontRow holds the own side (the player's unit's value, kept in
 * the static side) and backRow holds the rest, each sorted by screen height. During a command turn
 * (phase 2 for the menu, 3 for targeting) the player picks an action from widgets 24002/24001 and
 * a target by keys or touch. The choice goes out as packet 1041, and the static active unit's
 * direction value records which action is pending. startQueue then hands in result records that
 * onKey plays back one at a time, applying stat changes and animations. Packet 1040 is sent once
 * the queue is empty and no unit still has linked units in its allies list.
 */
package work.battle;

import app.sprite.Sprite;
import app.ui.ByteValue;
import app.ui.IntValue;
import app.ui.ShortValue;
import app.ui.UiUtil;
import app.ui.Value;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import work.entity.BattleUnit;
import work.entity.GameState;
import work.entity.Monster;
import work.entity.PhoneRecord;
import work.entity.TileMap;
import work.entity.Unit;
import work.main.Display;
import work.main.GameController;
import work.main.MenuScreen;
import work.main.Network;
import work.main.PacketDispatcher;
import work.main.PetMenuScreen;
import work.main.StatusPanel;
import work.constants.GameText;
import work.constants.MarkupText;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList;
import work.widget.ScrollList2;
import work.widget.Widget;

public final class BattleScreen extends GameScreen {
   /**
    * Command-flow state: 2 while the main menu is up, 3 while a target is being chosen, 5 after a
    * result record was applied, and -1 once startQueue begins playback; onKey counts down and
    * reads cursor keys only in 2 and 3.
    */
   private byte phase;
   /**
    * Item taken from the pet menu (onEntryAdded with id 1930000000); its tileY picks the target
    * rule in onKey and its mapX is sent as the action argument.
    */
   private PhoneRecord target;
   /**
    * Event record chosen for a skill or item: field 8 gives pickTarget its target type, fields 1
    * and 2 go out with action 99, and findNext lets dead units be picked when field 7 is 4.
    */
   private Value[] pendingRecord;
   /**
    * Two ints set by onEntryRemoved from a shortcut code: [0] an event id and [1] field 2 of the
    * matching event record; sent with action 99 and then cleared.
    */
   private int[] pendingIds;
   /**
    * The unit whose attribute 14 is the player's owner id and whose role (attribute 12) is 1 or 2;
    * set by rebuildLists.
    */
   private BattleUnit leader;
   /**
    * A role-2 unit whose attribute 0 is the player's owner id while attribute 14 is not; stays
    * null when none is in the store.
    */
   public BattleUnit partner;
   /**
    * Unit under the cursor; paintFrame draws the cursor over it and updateInfo describes it in
    * widget 24003.
    */
   private BattleUnit selected;
   /**
    * Set by pickTarget when a partner-only target has no partner; callers then stay out of
    * targeting.
    */
   private boolean warningShown = false;
   /**
    * Unit whose orders are being entered. Its direction value (8, 6, 17 or 16) selects the send
    * branch in onKey when the target is confirmed.
    */
   public static BattleUnit active;
   /**
    * Time of the last one-second countdown step in onKey.
    */
   private long lastTick;
   /**
    * Seconds left in the command turn: tickCountdown sets 30, onKey lowers it once per second
    * unless busy, and at 1 or below the turn times out.
    */
   private int countdown;
   /**
    * When updateInfo last filled widget 24003; paint shows it and onKey hides it after 6000 ms.
    */
   private long hintTime;
   /**
    * Time of the last log change; onKey trims the log 30 s after it.
    */
   private long lastMsgTime;
   /**
    * Result records being played back; null outside playback, set by startQueue and nulled once
    * packet 1040 is sent.
    */
   private Vector queue = null;
   /**
    * Own-side units, ordered by insertSorted on the small-screen slot heights.
    */
   private Vector frontRow;
   /**
    * Units of any other side, ordered the same way.
    */
   private Vector backRow;
   /**
    * Cursor animation drawn 30 px above the selected unit.
    */
   private Sprite cursorSprite;
   private work.constants.Sprite progressBar;
   /**
    * Field 0 of the last played record; echoed as the slot byte in packets 1040 and 1041.
    */
   private int lastSlot = -1;
   /**
    * Text shown by onPageSelected for the last targeted unit; sendAction empties it.
    */
   public String pendingMessage = "";
   /**
    * Target id of the last stat-1 result, matched in onPageSelected before pendingMessage is
    * shown.
    */
   private int lastUnitId;
   /**
    * Owner id of the actor of the last stat-1 result; onPageSelected shows the message only when
    * this is the leader and then zeroes it.
    */
   private int lastSkillId;
   /**
    * Set when a target is confirmed; onKey sends the action in the same call and clears it after
    * switching to the next unit.
    */
   private boolean pendingSelect;
   /**
    * Pacing for playback: at least 300 ms between new entries and 800 ms between repeat passes.
    */
   private long lastActionTime;
   /**
    * True once the turn's orders are sent; stops the countdown and replaces it by the progress
    * bar.
    */
   private boolean busy;
   /**
    * Keeps the hand-over from leader to partner to once per turn; tickCountdown clears it.
    */
   private boolean autoStarted;
   /**
    * Created on the first paint with killInfoActive; shows settings.countdown as a clock.
    */
   private ScrollList timerText;
   private ScrollList timerTextBack;
   public static byte battleType;
   /**
    * Time of the last one-second step of settings.countdown in paint.
    */
   private long clockTime;
   /**
    * Attribute-7 value of the player's own unit; a unit with the same value is on the player's
    * side. Zero leaves both rows empty.
    */
   public static int side = 0;
   public static byte[] bitmapData;
   public static byte[] tileData;
   public static byte[] spriteData;
   private MenuScreen settings = MenuScreen.getInstance();
   /**
    * Static: set when a new record starts so its first pass waits for its targets, then cleared
    * after that pass.
    */
   private static boolean firstRun = true;
   /**
    * Lines shown in the log widget 24004, oldest first.
    */
   private Vector messages = new Vector();
   /**
    * Index of the first monster shown in the two-row grid of screen 27.
    */
   private int scrollIndex = 0;
   /**
    * Cursor row in that grid, 0 or 1; onScroll moves scrollIndex only when the cursor is already
    * on the edge row.
    */
   private int scrollDir = 0;
   /**
    * Set to 0 by the timeout page and the command panel when they switch modes; nothing in the
    * battle reads it back.
    */
   public static int mode;

   /**
    * Rows start empty; rebuildLists fills them. The cursor sprite runs animation 2 from the start.
    */
   public BattleScreen() {
      super(0, 0, 0, -1);
      this.frontRow = new Vector();
      this.backRow = new Vector();
      this.progressBar = new work.constants.Sprite(5700000);
      this.cursorSprite = Sprite.load(GameText.startMapId, GameText.resourcePaths[3], 0);
      this.cursorSprite.setAnimation(2, 0);
   }

   /**
    * Styles the unit info widget 24003 before the base screen is entered.
    */
   public final boolean enter() {
      this.getWidget(24003).setStyle(2, true);
      return super.enter();
   }

   /**
    * The map view is switched to full view before the rows are rebuilt from the store.
    */
   public final void reset3() {
      TileMap.getInstance().enableFullView();
      this.rebuildLists();
   }

   /**
    * Called once on the new battle screen (battle phase 1): the map is covered and both rows are
    * built from the units already stored.
    */
   public final void start() {
      this.reset3();
   }

   /**
    * Attaches the unit to this screen and turns it to the given facing (5 for other sides, 6 for
    * the own side, from rebuildLists).
    */
   private void prepareUnit(byte facing, BattleUnit unit) {
      unit.attach(this);
      unit.setFacing((int)facing);
      // A unit whose attribute 4 (the HP value updateInfo shows) is above zero is put in state 13.
      if (unit.getAttrInt(4) > 0) {
         unit.setState((byte)13);
      }

   }

   /**
    * Null counts as not ready, so callers can pass leader, partner or active without their own
    * check.
    */
   private static boolean isAlive(BattleUnit unit) {
      return unit != null && unit.ready;
   }

   /**
    * Starts a command turn. The leader acts first when ready, else the partner, and then the
    * countdown, the timeout page and the menu are reset. Any exception stops the remaining steps
    * silently.
    */
   public final void tickCountdown() {
      try {
         // Clears bit 1 in the flags of screen 3.
         ScreenStack.getInstance().findScreen(3).flags &= ~1;
         GameScreen timeoutScreen = ScreenStack.getInstance().findScreen(108);
         this.autoStarted = false;
         // When neither unit qualifies, active keeps its previous value.
         if (isAlive(this.leader)) {
            active = this.leader;
         } else if (this.partner != null) {
            active = this.partner;
         }

         // Each command turn lasts 30 seconds of onKey countdown.
         this.countdown = 30;
         if (!work.main.GameScreen.timeUp && this.settings.counts == null) {
            this.settings.labels = null;
         }

         this.settings.active = true;
         // pageIndex counts the turns left on the timeout page: starting at 30, it drops below 0
         // on the 31st turn, which closes screen 108 and clears timeUp below.
         this.settings.pageIndex--;
         if (timeoutScreen != null) {
            ScrollList label = (ScrollList)timeoutScreen.getWidget(108009);
            // The shown text carries markup, so the width below is measured on a plain version of
            // it instead.
            String text = (new StringBuffer()).append("*9\u5269 *2").append(Integer.toString(this.settings.pageIndex)).append(GameText.texts[551]).toString();
            label.clear();
            // The label is sized to its text and right-aligned at the top of the screen.
            label.setSize(label.font.stringWidth((new StringBuffer()).append(" \u5269 ").append(Integer.toString(this.settings.pageIndex)).append(" [5]\u952e\u6062\u590d ").toString()), 0);
            label.setPosition(Display.width - label.width, 0);
            label.addItem(text, false);
            if (((ScrollList)timeoutScreen.getWidget(108006)).isLocked()) {
               ((ScrollList)timeoutScreen.getWidget(108006)).clear();
               ((ScrollList)timeoutScreen.getWidget(108006)).addWords((new StringBuffer()).append("*9").append(GameText.texts[525]).append("*2").append(Integer.toString(this.settings.pageIndex)).append("*9").append(GameText.texts[526]).toString());
            }

            // Once the count runs out, the auto mode ends and the count is reset for the next use.
            if (this.settings.pageIndex < 0) {
               this.settings.pageIndex = 30;
               ScreenStack.getInstance().dismissScreen(108);
               work.main.GameScreen.timeUp = false;
            }

            timeoutScreen.setCurrentId(108003);
         }

         // Phase 2 is forced here because showMenu does not set it while timeUp holds.
         if (work.main.GameScreen.timeUp) {
            this.phase = 2;
         }

         // Clears highlights but keeps a unit that is already selected.
         this.changeSelection(active);
         this.lastTick = System.currentTimeMillis();
         this.showMenu();
         // Clearing busy lets onKey count down again.
         this.busy = false;
      } catch (Exception e) {
      }

   }

   /**
    * Battle phase 1, also for a battle screen already open: a new command turn starts.
    */
   public final void begin() {
      this.tickCountdown();
   }

   /**
    * Hides the main menu 24002 and the submenu 24001; called whenever a choice leaves the menus.
    */
   private void showHints() {
      this.hideWidget(24002);
      this.hideWidget(24001);
   }

   /**
    * The unit must not be null; it is highlighted and described.
    */
   private void setSelected(BattleUnit unit) {
      this.selected = unit;
      this.selected.setVisible(true);
      this.updateInfo();
   }

   /**
    * Keeps ready units whose byte attribute 18 is 2 when wantFlag holds, and ready units with any
    * other value otherwise; e.g. values 2, 0, 2 give two units for true and one for false.
    */
   private Vector filterByFlag(Vector list, boolean wantFlag) {
      Vector result = new Vector();

      for(int i = 0; i < list.size(); ++i) {
         BattleUnit unit = (BattleUnit)list.elementAt(i);
         if (isAlive(unit)) {
            if (wantFlag && unit.getAttrByte(18) == 2) {
               result.addElement(unit);
            } else if (!wantFlag && unit.getAttrByte(18) != 2) {
               result.addElement(unit);
            }
         }
      }

      return result;
   }

   /**
    * With null the selection is dropped; otherwise the unit is adopted only when nothing is
    * selected, so an existing cursor position survives.
    */
   private void changeSelection(BattleUnit unit) {
      this.clearLists();
      if (unit == null) {
         this.selected = null;
      } else if (this.selected == null) {
         this.selected = unit;
         unit.setVisible(true);
      }

      this.updateInfo();
   }

   /**
    * Walks size() elements of the store with nextElement; true when no unit has anything in its
    * allies list, which notifyLinked empties as animations finish.
    */
   private static boolean allIdle() {
      int count = GameState.store.size();

      for(int i = 0; i < count; ++i) {
         BattleUnit unit;
         if ((unit = (BattleUnit)GameState.store.nextElement()).allies.size() > 0) {
            return false;
         }
      }

      return true;
   }

   /**
    * Turns off the highlight of every unit in the list.
    */
   private static void deselectAll(Vector list) {
      for(int i = 0; i < list.size(); ++i) {
         ((BattleUnit)list.elementAt(i)).setVisible(false);
      }

   }

   // Maps a board position to its cursor slot in navigation order.
   private static int keyToSlot(int position) {
      // Only the last decimal digit counts; e.g. position 13 gives digit 3, index 4, and position
      // 6 gives index 8. The table holds all ten digits, so a non-negative position always finds
      // one.
      int digit = position % 10;
      int[] order = new int[]{5, 4, 2, 1, 3, 0, 9, 7, 6, 8};

      for(int i = 0; i < 10; ++i) {
         if (digit == order[i]) {
            return i;
         }
      }

      return 0;
   }

   /**
    * Moves the cursor: one key steps by one slot, another by five (the other row half), and the
    * two others step back. Either the key or Display.pendingKey can trigger each move; any other
    * key leaves the cursor alone.
    */
   private void handleKey(int key, Vector list) {
      int slot = 0;
      boolean backward = false;
      // Without a selection the move starts from slot 0.
      if (this.selected != null && (key != 0 || Display.pendingKey != 0)) {
         slot = keyToSlot(this.selected.getAttrShort(13));
      }

      // Each test falls through when either the key or the pending key matches, so a match on
      // either selects the move.
      if (key != GameText.keyCodes[2] && Display.pendingKey != GameText.keyCodes[13]) {
         if (key != GameText.keyCodes[3] && Display.pendingKey != GameText.keyCodes[15]) {
            if (key != GameText.keyCodes[4] && Display.pendingKey != GameText.keyCodes[11]) {
               if (key != GameText.keyCodes[5] && Display.pendingKey != GameText.keyCodes[17]) {
                  return;
               }

               slot -= 5;
               backward = true;
            } else {
               slot += 5;
            }
         } else {
            --slot;
            backward = true;
         }
      } else {
         ++slot;
      }

      // For a pet item aimed at tile group 22 (tileY 2240 / 100 = 22), stepping past slot 0 or 9
      // moves to the other row: from a unit on another side to frontRow, from an own-side unit to
      // backRow.
      if (this.selected != null && this.target != null && active.getDirection() == 8 && this.target.tileY / 100 == 22 && (slot > 9 || slot < 0)) {
         if (this.selected.getAttrShort(7) != side) {
            list = this.frontRow;
         } else if (this.selected.getAttrShort(7) == side) {
            list = this.backRow;
         }
      }

      // A backward step of five from slot 2 gives -3, which wraps to 7.
      if (slot < 0) {
         slot += 10;
      }

      int wrapped = slot % 10;
      // pickTarget returns true when the pending action fixes the target (one unit or a whole
      // row); then the cursor does not move.
      if (this.pickTarget(backward, wrapped)) {
         return;
      }

      BattleUnit next;
      // findNext returns 0 when it finds nothing usable, so the first element is taken in that
      // case.
      if ((next = (BattleUnit)list.elementAt(this.findNext(backward, wrapped, list))) == null) {
         return;
      }

      this.selected = next;
      next.setVisible(true);
      this.updateInfo();
   }

   /**
    * Returns the list index of the unit whose cursor slot (keyToSlot of attribute 13) matches,
    * stepping forward or backward round the ten slots past empty slots and units that are not
    * ready. E.g. forward from slot 3 with units at positions 13 and 6: no unit at 3, so slot 4
    * matches position 13 and index 0 is returned.
    */
   private int findNext(boolean backward, int slot, Vector list) {
      while(list != null) {
         int size;
         // An empty list, a null element or a list without ready units gives 0.
         if ((size = list.size()) <= 0) {
            return 0;
         }

         boolean anyAlive = false;

         for(int i = 0; i < size; ++i) {
            BattleUnit unit;
            if ((unit = (BattleUnit)list.elementAt(i)) == null) {
               return 0;
            }

            if (isAlive(unit)) {
               anyAlive = true;
            }
         }

         if (!anyAlive) {
            return 0;
         }

         // In timed-out auto mode with extra targets enabled, the first unit with attribute 18
         // equal to 2 wins regardless of slot.
         if (MenuScreen.getInstance().counts != null) {
            for(int i = 0; i < size; ++i) {
               Unit unit = (BattleUnit)list.elementAt(i);
               if (work.main.GameScreen.timeUp && work.main.GameScreen.extraEnabled && unit.getAttrByte(18) == 2) {
                  return i;
               }
            }
         }

         for(int i = 0; i < size; ++i) {
            BattleUnit unit;
            int unitSlot = keyToSlot((unit = (BattleUnit)list.elementAt(i)).getAttrShort(13));
            // For a record whose field 7 is 4, or for a pet item, the unit at the slot is returned
            // even when not ready.
            if ((this.pendingRecord != null && this.pendingRecord[7].getValue() == 4 || this.target != null) && slot == unitSlot) {
               return i;
            }

            // A unit that is not ready is skipped by restarting the search from the next slot in
            // the current direction.
            if (!isAlive(unit) && slot == unitSlot) {
               if (!backward) {
                  slot = (slot + 1) % 10;
               } else if (--slot < 0) {
                  slot = 9;
               }

               return this.findNext(backward, slot, list);
            }

            if (slot == unitSlot) {
               return i;
            }
         }

         // No unit at this slot: step one slot (9 wraps to 0 forward, 0 to 9 backward) and scan
         // again.
         if (!backward) {
            slot = (slot + 1) % 10;
            continue;
         }

         if (--slot < 0) {
            slot = 9;
         }
      }

      return 0;
   }

   /**
    * Removes highlights from both rows.
    */
   private void clearLists() {
      deselectAll(this.backRow);
      deselectAll(this.frontRow);
   }

   /**
    * Chooses the target from the pending action's target type and highlights it. A true result
    * means the target is fixed: the leader, the partner or a whole row. The other types pick one
    * unit from the slot via findNext and return false. Type -1 (nothing pending) and unknown types
    * return false, as do exceptions such as an empty row.
    */
   private boolean pickTarget(boolean backward, int slot) {
      this.warningShown = false;
      int targetType = -1;
      this.clearLists();

      try {
         // The type comes from the pending record, or from the auto-target type when the turn
         // timed out with 99 as the action code.
         if (this.pendingRecord != null) {
            targetType = this.pendingRecord[8].getValue();
         } else if (work.main.GameScreen.timeUp && (this.settings.counts != null && this.settings.counts[2] == 99 || this.settings.heights != null && this.settings.heights[2] == 99)) {
            targetType = work.main.GameScreen.autoTargetType;
         }

         // A shortcut overrides both: the type comes from the event record with the same id, and
         // stays 0, the leader, when none matches.
         if (this.pendingIds != null) {
            int eventId = this.pendingIds[0];
            int found = 0;

            for(int i = 0; i < GameState.events.size(); ++i) {
               Value[] record = (Value[])GameState.events.elementAt(i);
               if (eventId == record[1].getValue()) {
                  found = record[8].getValue();
                  break;
               }
            }

            targetType = found;
         }

         // Types 0 and 1 fix the leader or partner, 2 and 3 a whole row, 11–14 one front unit, 21
         // and 24–26 one back unit, 22 half of the back row and 23 a pair of back units.
         switch(targetType) {
         case 0:
            this.selected = this.leader;
            this.selected.setVisible(true);
            this.updateInfo();
            return true;
         case 1:
            if (this.partner != null) {
               this.selected = this.partner;
               this.selected.setVisible(true);
               this.updateInfo();
               return true;
            }

            this.warningShown = true;
            ScreenStack.getInstance().showDialog("", GameText.messages[625], 112, 0, Display.screenHeight >> 1, 2000L);
            return true;
         // The whole row is highlighted, but the cursor still marks one unit.
         case 2: {
            int index = this.findNext(backward, slot, this.frontRow);
            this.selected = (BattleUnit)this.frontRow.elementAt(index);

            for(int i = 0; i < this.frontRow.size(); ++i) {
               ((BattleUnit)this.frontRow.elementAt(i)).setVisible(true);
            }

            this.selected.setVisible(true);
            this.updateInfo();
            return true;
         }
         case 3: {
            int index = this.findNext(backward, slot, this.backRow);
            this.selected = (BattleUnit)this.backRow.elementAt(index);

            for(int i = 0; i < this.backRow.size(); ++i) {
               ((BattleUnit)this.backRow.elementAt(i)).setVisible(true);
            }

            this.selected.setVisible(true);
            this.updateInfo();
            return true;
         }
         // One own-side unit, moved by the cursor.
         case 11:
         case 12:
         case 13:
         case 14: {
            int index = this.findNext(backward, slot, this.frontRow);
            this.selected = (BattleUnit)this.frontRow.elementAt(index);
            this.selected.setVisible(true);
            this.updateInfo();
            return false;
         }
         // One back-row unit; the info box is not refreshed here.
         case 21:
         case 24:
         case 25:
         case 26: {
            int index = this.findNext(backward, slot, this.backRow);
            this.selected = (BattleUnit)this.backRow.elementAt(index);
            this.selected.setVisible(true);
            return false;
         }
         // Marks every back unit in the same half as the chosen one: positions below 6 or
         // positions 6 and up.
         case 22: {
            int index = this.findNext(backward, slot, this.backRow);
            this.selected = (BattleUnit)this.backRow.elementAt(index);
            boolean frontHalf = false;
            // E.g. position 4 gives the front half, so units at positions 1–5 are marked.
            if (this.selected.getAttrShort(13) < 6) {
               frontHalf = true;
            }

            for(int i = 0; i < this.backRow.size(); ++i) {
               BattleUnit unit;
               if ((unit = (BattleUnit)this.backRow.elementAt(i)).getAttrShort(13) < 6 && frontHalf || unit.getAttrShort(13) >= 6 && !frontHalf) {
                  unit.setVisible(true);
               }
            }

            this.updateInfo();
            break;
         }
         // Marks the chosen unit and the one five positions away in the other half.
         case 23: {
            int index = this.findNext(backward, slot, this.backRow);
            BattleUnit first;
            (first = (BattleUnit)this.backRow.elementAt(index)).setVisible(true);
            this.selected = first;
            int position;
            int pairedPosition;
            // E.g. position 7 pairs with 2, and position 3 with 8.
            if ((position = this.selected.getAttrShort(13)) > 5) {
               pairedPosition = position - 5;
            } else {
               pairedPosition = position + 5;
            }

            this.updateInfo();

            for(int i = 0; i < this.backRow.size(); ++i) {
               BattleUnit unit;
               if ((unit = (BattleUnit)this.backRow.elementAt(i)).getAttrShort(13) == pairedPosition) {
                  unit.setVisible(true);
                  return false;
               }
            }

            return false;
         }
         default:
            return false;
         }

         return false;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Picks the first ready unit in row order (top of the screen first); false when none is ready.
    */
   private boolean selectFirst(Vector list) {
      this.selected = null;
      this.clearLists();

      for(int i = 0; i < list.size(); ++i) {
         BattleUnit unit;
         if (isAlive(unit = (BattleUnit)list.elementAt(i))) {
            this.selected = unit;
            unit.setVisible(true);
            this.updateInfo();
            return true;
         }
      }

      return false;
   }

   /**
    * Leaves command mode. With full, the battle screens 24, 108, 107 and 26 are dismissed and the
    * stored menus restored. Screens 93 and 27 always close; screen 26 also closes when the turn
    * did not time out.
    */
   public final void exitBattle(boolean full) {
      this.target = null;
      this.pendingRecord = null;
      if (full) {
         ScreenStack.getInstance().setPaused(false);
         ScreenStack.getInstance().dismissScreen(24);
         ScreenStack.getInstance().dismissScreen(108);
         ScreenStack.getInstance().dismissScreen(107);
         ScreenStack.getInstance().dismissScreen(26);
         GameController.getInstance().setFlag(128, true);
         // A pending menu is restored with mode 1, and buttons2 is dropped so it is not restored
         // as well.
         if (this.settings.pendingMenu != null) {
            this.settings.findItem(this.settings.pendingMenu, (byte)1);
            this.settings.buttons2 = null;
         }

         if (this.settings.buttons2 != null) {
            this.settings.findItem(this.settings.buttons2, (byte)2);
         }

         StatusPanel.getInstance().updateAutoMove();
      }

      // These closes run on every call, also when startQueue passes false.
      ScreenStack.getInstance().close(93);
      ScreenStack.getInstance().dismissScreen(27);
      if (!work.main.GameScreen.timeUp) {
         ScreenStack.getInstance().dismissScreen(26);
      }

      // The refresh flag is cleared.
      if (PacketDispatcher.needsRefresh) {
         PacketDispatcher.needsRefresh = false;
      }

   }

   /**
    * Battle phases 4 and 6 (own id) leave the battle.
    */
   public final void close(boolean full) {
      this.exitBattle(full);
   }

   /**
    * Does this screen's timed work as well as key handling: countdown, auto orders on timeout,
    * target confirmation, result playback, animation and log trimming. It all advances only as
    * often as onKey is called. Exceptions end the call silently.
    */
   public final void onKey(int event, int key, int touchX, int touchY) {
      try {
         // A touch selects the first unit whose box (32 px wide, 35 px above to 5 px below its
         // position) holds the point, unless the submenu is open.
         if (touchX > 0 && !this.getWidget(24001).isLocked()) {
            int count = GameState.store.size();

            for(int i = 0; i < count; ++i) {
               BattleUnit unit;
               short[] pos = getScreenPos(unit = (BattleUnit)GameState.store.nextElement(), false);
               // Touch hit box around the unit's drawn position.
               if (UiUtil.isInRect(touchX, touchY, pos[0] - 16, pos[0] + 16, pos[1] - 35, pos[1] + 5)) {
                  this.selected = unit;
                  unit.setVisible(true);
                  this.updateInfo();
                  break;
               }
            }

            // A touch with the main menu open on top counts as confirming the target.
            if (!this.getWidget(24002).isLocked() && ScreenStack.getInstance().getTopScreenId() == 24) {
               if (isAlive(active)) {
                  this.pendingSelect = true;
               } else {
                  this.clearActive();
               }
            }
         }

         // Both confirm keys are treated as keyCodes[6]; keyCodes[7] opens screen 21 over the
         // battle.
         if (key == GameText.keyCodes[1]) {
            key = GameText.keyCodes[6];
         } else if (key == GameText.keyCodes[7]) {
            ScreenStack.getInstance().pushScreen(21, (byte)3, new GameScreen(0, 0, 0, -1));
         }

         // Countdown runs only while choosing; it pauses while busy.
         if (this.phase == 2 || this.phase == 3) {
            if (System.currentTimeMillis() - this.lastTick >= 1000L) {
               this.lastTick = System.currentTimeMillis();
               if (!this.busy) {
                  --this.countdown;
               }

               // At 1 or less the turn times out: auto mode starts with 30 pages and the item
               // screen closes.
               if (this.countdown <= 1) {
                  work.main.GameScreen.timeUp = true;
                  this.settings.pageIndex = 30;
                  if (ScreenStack.getInstance().findScreen(26) != null) {
                     ScreenStack.getInstance().dismissScreen(26);
                  }
               }
            }

            // Once per timed-out turn (busy is set at once), orders are sent automatically for the
            // leader and partner.
            if (work.main.GameScreen.timeUp && !this.busy) {
               this.showHints();
               this.busy = true;
               Vector reserves = this.filterByFlag(this.backRow, true);
               // With extra targets enabled, a random unit with attribute 18 equal to 2 is
               // preselected; pickTarget below may still replace it.
               if (work.main.GameScreen.extraEnabled && reserves.size() != 0) {
                  this.selected = (BattleUnit)reserves.elementAt(Math.abs(UiUtil.randomInt(reserves.size())));
               }

               // Re-picks by the pending or auto target type, starting backward from slot 0.
               this.pickTarget(true, 0);
               if (isAlive(this.leader)) {
                  this.sendAction(0, this.leader, this.selected, 0, 0);
               }

               // The partner sends the stored height values as action code and arguments.
               if (this.partner != null && isAlive(this.partner)) {
                  this.sendAction(this.settings.heights[2], this.partner, this.selected, this.settings.heights[0], this.settings.heights[1]);
               }
            }
         }

         // With the submenu open, the back key returns to the main menu and drops any pet item.
         if (this.getWidget(24001).isLocked() && key == GameText.keyCodes[0]) {
            this.showMenu();
            this.target = null;
            return;
         }

         // Cursor keys move within the row of the selected unit: backRow for another side,
         // frontRow for the own side.
         if (this.phase == 3) {
            if (this.selected != null) {
               if (this.selected.getAttrShort(7) != side) {
                  this.handleKey(key, this.backRow);
               } else if (this.selected.getAttrShort(7) == side) {
                  this.handleKey(key, this.frontRow);
               }
            }

            // The back key while nothing is being confirmed reopens the menu for the active unit,
            // or clears it when not ready.
            if (!this.pendingSelect && key == GameText.keyCodes[0]) {
               if (isAlive(active)) {
                  this.setActive(active);
               } else {
                  this.clearActive();
               }
            }

            // A confirm key with a selection marks the target as chosen; with active not ready the
            // turn is cleared instead.
            if (this.selected != null && (key == GameText.keyCodes[1] || key == GameText.keyCodes[6])) {
               if (isAlive(active)) {
                  this.pendingSelect = true;
               } else {
                  this.clearActive();
               }
            }

            // The action sent depends on active's direction: 8 pet item, 6 action 3, 17 action 99,
            // 16 action 1.
            if (this.pendingSelect) {
               if (active.getDirection() == 8) {
                  if (this.selected != null && this.target != null) {
                     boolean valid;
                     check: {
                        if (this.target == null) {
                           valid = false;
                        } else {
                           byte layer = 0;
                           short unitSide = 0;
                           int ownerId = 0;
                           if (this.selected != null) {
                              layer = this.selected.layerIndex;
                              unitSide = this.selected.getAttrShort(7);
                              ownerId = this.selected.getOwnerId();
                           }

                           // Target rules by tileY: 2110/3110 the leader's own unit, 2120/3120 and
                           // 2130/3130 an own-side unit of layer 1 or 2, 2140/3140 any own-side
                           // unit, 2220/2230 another side's unit of layer 1 or 2, 2240 any
                           // other-side unit, 2250 a layer-4 unit.
                           switch(this.target.tileY) {
                           case 2110:
                           case 3110:
                              if (ownerId == this.leader.getOwnerId()) {
                                 valid = true;
                                 break check;
                              }
                              break;
                           case 2120:
                           case 3120:
                              if (unitSide == side && layer == 1) {
                                 valid = true;
                                 break check;
                              }
                              break;
                           case 2130:
                           case 3130:
                              if (unitSide == side && layer == 2) {
                                 valid = true;
                                 break check;
                              }
                              break;
                           case 2140:
                           case 3140:
                              if (unitSide == side) {
                                 valid = true;
                                 break check;
                              }
                              break;
                           case 2220:
                              if (unitSide != side && layer == 1) {
                                 valid = true;
                                 break check;
                              }
                              break;
                           case 2230:
                              if (unitSide != side && layer == 2) {
                                 valid = true;
                                 break check;
                              }
                              break;
                           case 2240:
                              if (unitSide != side) {
                                 valid = true;
                                 break check;
                              }
                              break;
                           case 2250:
                              if (layer == 4) {
                                 valid = true;
                                 break check;
                              }
                              break;
                           default:
                              break;
                           }

                           // Any other case shows a message and rejects the target; the return
                           // below then skips playback and animation for this call.
                           ScreenStack.getInstance().showDialog("", GameText.messages[547], 96, 0, (Display.screenHeight >> 1) - 40, 0L);
                           valid = false;
                        }
                     }

                     if (!valid) {
                        this.pendingSelect = false;
                        return;
                     }

                     // The pet item's mapX goes out as the first argument; the item is then
                     // dropped.
                     this.sendAction(4, active, this.selected, this.target.mapX, 0);
                     this.target = null;
                  }
               } else if (active.getDirection() == 6) {
                  // Action 3 uses no arguments and drops the pending record.
                  this.sendAction(3, active, this.selected, 0, 0);
                  this.pendingRecord = null;
               } else if (active.getDirection() == 17) {
                  if (this.pendingIds != null) {
                     this.sendAction(99, active, this.selected, this.pendingIds[0], this.pendingIds[1]);
                     this.pendingIds = null;
                  }

                  if (this.pendingRecord != null) {
                     this.sendAction(99, active, this.selected, this.pendingRecord[1].getValue(), this.pendingRecord[2].getValue());
                     this.pendingRecord = null;
                  }
               } else if (active.getDirection() == 16) {
                  this.sendAction(1, active, this.selected, 0, 0);
               }

               this.clearLists();
            }
         }

         // Plays back the queue. Record layout: [0] slot, [1] actor id, [2] target id, [5] result,
         // [7] hit count, [8] effect id, [9] skill effect, [10] target count, then seven fields
         // per target from 11 (unit id, amount, kind, stat, value, effect name, flag), then the
         // message. E.g. with 2 targets the fields run 11–24 and the message is field 25.
         process: {
            try {
               if (this.queue != null && this.queue.size() > 0) {
                  // During playback no unit takes orders and the menus are hidden.
                  active = null;
                  this.showHints();
                  this.changeSelection((BattleUnit)null);

                  do {
                     if (0 >= this.queue.size()) {
                        break process;
                     }

                     // Records are taken from the front, and each is removed only after it was
                     // applied.
                     Value[] entry = (Value[])this.queue.elementAt(0);
                     this.lastSlot = entry[0].getValue();
                     int actorId = entry[1].getValue();
                     int targetId = entry[2].getValue();
                     BattleUnit actor = (BattleUnit)GameState.store.get(actorId);
                     GameState.store.get(targetId);
                     int result = entry[5].getValue();
                     byte hitCount = (byte)entry[7].getValue();
                     int effectId = entry[8].getValue();
                     int skillEffect = entry[9].getValue();
                     short targetCount = (short)entry[10].getValue();
                     // A new entry takes this path: no actor, a single hit, or an actor whose turn
                     // counter is spent. An entry with more than one hit takes it only once,
                     // because the waitCount value set below sends later passes to the 800 ms
                     // branch.
                     if (actor == null || actor.waitCount <= 0 || hitCount <= 1) {
                        // Entries start at least 300 ms apart.
                        if (System.currentTimeMillis() - this.lastActionTime < 300L) {
                           break process;
                        }

                        // The actor must be idle. A unit whose isAlive() still holds blocks until
                        // 3000 ms after its lastTime, which is stamped now if unset.
                        if (actor != null) {
                           if (!actor.idle) {
                              break process;
                           }

                           // Stamping lastTime here starts the 3000 ms wait below.
                           if (!actor.isAlive() || actor.lastTime <= 0L) {
                              actor.lastTime = System.currentTimeMillis();
                           }

                           // The 3000 ms limit keeps a unit that never reports back from stalling
                           // playback.
                           if (actor.isAlive()) {
                              if (System.currentTimeMillis() - actor.lastTime < 3000L) {
                                 break process;
                              }

                              actor.setAlive(false);
                           }
                        }

                        // A record without targets is dropped. When it was the last one and all
                        // units are idle, packet 1040 ends playback.
                        if (targetCount == 0) {
                           this.queue.removeElement(entry);
                           if (actor != null) {
                              actor.setAlive(false);
                           }

                           if (this.queue.size() <= 0 && allIdle()) {
                              Network.getInstance();
                              Network.send(1040, new ByteValue((byte)2), new IntValue(0), new ByteValue((byte)0), new IntValue(0), new IntValue(this.lastSlot), new IntValue(0), new IntValue(0));
                              MenuScreen.getInstance().labels = null;
                              this.queue = null;
                           }

                           break process;
                        }

                        // Starts a record with targets: the first pass waits for its targets, and
                        // the actor's waitCount takes the hit count.
                        if (actor != null) {
                           firstRun = true;
                           actor.remainingHits = 0;
                           actor.waitCount = entry[7].getValue();
                        }
                     }

                     // The first pass waits while any target's isAlive() holds, except that a
                     // target with no update for over 5000 ms is released.
                     if (firstRun) {
                        if (actor != null) {
                           for(int i = 0; i < targetCount; ++i) {
                              int unitId = entry[11 + i * 7].getValue();
                              BattleUnit hit;
                              if ((hit = (BattleUnit)GameState.store.get(unitId)) != null) {
                                 if (System.currentTimeMillis() - hit.lastTime > 5000L) {
                                    hit.setAlive(false);
                                 }

                                 if (hit.isAlive()) {
                                    break process;
                                 }
                              }
                           }

                           actor.setAlive(true);
                           this.lastActionTime = System.currentTimeMillis();
                        }
                     } else {
                        // A repeat pass waits 800 ms after the last one and treats its result as
                        // 0.
                        if (System.currentTimeMillis() - this.lastActionTime < 800L) {
                           break process;
                        }

                        result = 0;
                     }

                     // Clearing firstRun sends the next pass of this actor down the 800 ms branch.
                     this.lastActionTime = System.currentTimeMillis();
                     firstRun = false;
                     if (actor != null) {
                        actor.lastTime = System.currentTimeMillis();
                     }

                     // The record's message becomes the second line of the menu info box.
                     String message = entry[11 + targetCount * 7].toString();
                     this.settings.labels = new String[2];
                     this.settings.labels[0] = "";
                     this.settings.labels[1] = message;
                     this.settings.refresh();

                     for(int i = 0; i < targetCount; ++i) {
                        int unitId = entry[11 + i * 7].getValue();
                        int amount = entry[12 + i * 7].getValue();
                        int kind = entry[13 + i * 7].getValue();
                        int stat = entry[14 + i * 7].getValue();
                        int value = entry[15 + i * 7].getValue();
                        String effectName = entry[16 + i * 7].toString();
                        int flag = entry[17 + i * 7].getValue();
                        BattleUnit hit;
                        if ((hit = (BattleUnit)GameState.store.get(unitId)) != null) {
                           // Kinds 2 and 10 mark the unit forced, which lets adjustHp bring its HP
                           // to 0 instead of 1.
                           if (2 == kind || 10 == kind) {
                              hit.forced = true;
                              hit.active = true;
                           }

                           // Flag 1 gives the unit the record's hit count as remaining hits unless
                           // some are left.
                           if (flag == 1 && hit.remainingHits <= 0) {
                              hit.remainingHits = hitCount;
                           }

                           int shownEffect = skillEffect;

                           try {
                              hit.updateStat(stat, amount, value, effectName, kind, amount);
                           } catch (Exception e) {
                           }

                           hit.lastTime = System.currentTimeMillis();
                           hit.setAlive(true);
                           hit.setDirection((byte)-1);
                           // Stats: 33 adds bonus, 22 shows and applies an HP change, 23 changes
                           // max HP, 31 changes the second bar (showing non-negative values), 32
                           // its maximum, 7 revives the unit, and 1 starts the actor's skill
                           // effect.
                           if (stat == 33) {
                              addBonus(hit, value);
                           } else if (stat == 22) {
                              hit.showDamage(value);
                              adjustHp(hit, 0, value);
                           } else if (stat == 23) {
                              adjustHp(hit, value, 0);
                           } else if (stat == 31) {
                              if (value >= 0) {
                                 hit.showDamage(value);
                              }

                              adjustStat(hit, 0, value);
                           } else if (actor != null && stat == 32) {
                              adjustStat(hit, value, 0);
                           } else if (stat == 7) {
                              hit.ready = true;
                              hit.forced = false;
                              adjustHp(hit, 0, value);
                              if (actor != null) {
                                 actor.setDirection((byte)1);
                              }

                              applyEffect(0, effectId, shownEffect, actor, hit, targetId);
                           } else if (actor != null && stat == 1) {
                              this.lastSkillId = actor.getOwnerId();
                              this.lastUnitId = targetId;
                              actor.setDirection((byte)6);
                              if (value == 1) {
                                 skillEffect = 205000;
                              } else {
                                 skillEffect = 205001;
                              }

                              applyEffect(1, 0, skillEffect, actor, hit, targetId);
                           }

                           // Result handling runs only when there is no actor or when the actor's
                           // waitCount equals the entry's hit count, i.e. on the pass that started
                           // the entry.
                           if (actor == null || actor.waitCount == hitCount) {
                              // Results: 1 sends the actor to the target, 4 releases both units, 6
                              // shows the leader's message, 99 plays the skill effect, and 7, 8
                              // and 0 release the target. Others put a target whose first bar
                              // reached 0 by stat 22 into state 4.
                              if (actor != null && result == 1) {
                                 actor.setDirection((byte)0);
                                 applyEffect(0, effectId, skillEffect, actor, (BattleUnit)GameState.store.get(unitId), targetId);
                              } else if (actor != null && result == 4) {
                                 actor.setAlive(false);
                                 hit.setAlive(false);
                                 hit.active = true;
                              } else if (result == 6) {
                                 if (this.leader.getOwnerId() == unitId && value == 1) {
                                    ScreenStack.getInstance().showDialog("", GameText.messages[548], 112, 0, (Display.screenHeight >> 1) - 40, 2000L);
                                 } else if (this.leader.getOwnerId() == unitId) {
                                    hit.setState((byte)4);
                                    ScreenStack.getInstance().showDialog("", GameText.messages[549], 112, 0, (Display.screenHeight >> 1) - 40, 2000L);
                                 }
                              } else if (actor != null && result == 99) {
                                 actor.setDirection((byte)1);
                                 applyEffect(flag, effectId, skillEffect, actor, (BattleUnit)GameState.store.get(unitId), targetId);
                              } else if (result != 7 && result != 8 && result != 99 && result != 0) {
                                 if (hit.barValues[0] <= 0 && stat == 22) {
                                    hit.setState((byte)4);
                                 }
                              } else {
                                 hit.setAlive(false);
                                 hit.active = true;
                              }
                           }

                           // Phase 5 marks that a result was applied.
                           this.phase = 5;
                        }
                     }

                     // When the queue is empty but units still have linked units, the next loop
                     // pass leaves through the size check, so the packet below goes out only once
                     // the queue is empty and all units are idle.
                     this.queue.removeElement(entry);
                  } while(this.queue.size() > 0 || !allIdle());

                  // Tells the server this round's playback is done, with the last record's slot.
                  Network.getInstance();
                  Network.send(1040, new ByteValue((byte)2), new IntValue(0), new ByteValue((byte)0), new IntValue(0), new IntValue(this.lastSlot), new IntValue(0), new IntValue(0));
                  MenuScreen.getInstance().labels = null;
                  this.queue = null;
               } else if (this.queue != null && this.queue.size() <= 0 && this.leader != null && System.currentTimeMillis() - this.leader.lastTime > 4000L) {
                  Network.getInstance();
                  Network.send(1040, new ByteValue((byte)2), new IntValue(0), new ByteValue((byte)0), new IntValue(0), new IntValue(this.lastSlot), new IntValue(0), new IntValue(0));
                  MenuScreen.getInstance().labels = null;
                  this.queue = null;
               }
            } catch (Exception e) {
            }
         }

         // Focus and widget key handling run after the battle logic.
         super.handleFocusKey(key);
         super.onKey(event, key, touchX, touchY);
         int enemyCount = this.backRow.size();
         int allyCount;
         // Both rows animate, interleaved, up to the longer row's length.
         int longest = (allyCount = this.frontRow.size()) > enemyCount ? allyCount : enemyCount;

         for(int i = 0; i < longest; ++i) {
            BattleUnit enemy;
            if (i < enemyCount && (enemy = (BattleUnit)this.backRow.elementAt(i)) != null) {
               enemy.animate();
            }

            BattleUnit ally;
            if (i < allyCount && (ally = (BattleUnit)this.frontRow.elementAt(i)) != null) {
               ally.animate();
            }
         }

         // After an order is sent: the partner takes over when the leader (layer 1) acted and the
         // partner is ready. The turn is cleared when there is no partner or the partner itself
         // acted.
         if (this.pendingSelect) {
            this.pendingSelect = false;
            this.updateBusy();
            if (this.partner != null && active.layerIndex != 2) {
               if (active.layerIndex == 1 && this.partner != null && isAlive(this.partner)) {
                  this.setActive(this.partner);
               }
            } else {
               this.clearActive();
            }
         }

         // The info box hides 6 s after its last update.
         if (this.getWidget(24003) != null && System.currentTimeMillis() - this.hintTime > 6000L && this.getWidget(24003).isLocked()) {
            this.hideWidget(24003);
         }

         // Every 30 s with log lines present, an empty message clears the log.
         if (System.currentTimeMillis() - this.lastMsgTime > 30000L && this.messages.size() > 0) {
            this.addMessage("");
            this.lastMsgTime = System.currentTimeMillis();
         }
      } catch (Exception e) {
      }

   }

   /**
    * Drops any pending record or pet item, makes the unit active and reopens its menu.
    */
   private void setActive(BattleUnit unit) {
      this.pendingRecord = null;
      this.target = null;
      active = unit;
      this.changeSelection(active);
      this.showMenu();
   }

   /**
    * Direction -1 marks that the unit has no pending action.
    */
   private void clearActive() {
      if (active != null) {
         active.setDirection((byte)-1);
      }

      this.changeSelection((BattleUnit)null);
      active = null;
   }

   /**
    * Draws the cursor and name of the selected unit, then both rows, with the selection marker
    * under each shown, ready unit.
    */
   private void paintFrame(Graphics g) {
      int enemyCount = this.backRow.size();
      short[] pos;
      // getScreenPos returns null for a slot without a position; nothing is drawn then.
      if (this.selected != null && (pos = getScreenPos(this.selected, false)) != null) {
         this.cursorSprite.paint(pos[0], pos[1] - 30, g);
         this.cursorSprite.advanceFrame();
         UiUtil.drawShadowText(g, this.selected.getLabel(), pos[0] - GameText.defaultFont.stringWidth(this.selected.getLabel()) / 2, pos[1], GameText.defaultFont, 16777215, 0);
      }

      for(int i = 0; i < enemyCount; ++i) {
         BattleUnit unit;
         short[] unitPos;
         if ((unit = (BattleUnit)this.backRow.elementAt(i)) != null && (unitPos = getScreenPos(unit, false)) != null) {
            // Marker and unit drawing are wrapped separately, so a failing marker still lets the
            // unit draw.
            if (unit.isShown() && isAlive(unit)) {
               try {
                  Unit.selectionMarker.paint(getScreenPos(unit, false)[0], getScreenPos(unit, false)[1], g);
               } catch (Exception e) {
               }

               try {
                  Unit.selectionMarker.advanceFrame();
               } catch (Exception e) {
               }
            }

            try {
               unit.drawAt(g, unit.getLabel(), unitPos[0], unitPos[1]);
            } catch (Exception e) {
            }
         }
      }

      int allyCount = this.frontRow.size();

      for(int i = 0; i < allyCount; ++i) {
         BattleUnit unit;
         short[] unitPos;
         if ((unit = (BattleUnit)this.frontRow.elementAt(i)) != null && (unitPos = getScreenPos(unit, false)) != null) {
            if (unit.isShown() && isAlive(unit)) {
               try {
                  Unit.selectionMarker.paint(getScreenPos(unit, false)[0], getScreenPos(unit, false)[1], g);
               } catch (Exception e) {
               }

               try {
                  Unit.selectionMarker.advanceFrame();
               } catch (Exception e) {
               }
            }

            try {
               unit.drawAt(g, unit.getLabel(), unitPos[0], unitPos[1]);
            } catch (Exception e) {
            }
         }
      }

   }

   /**
    * Draws the info bar, the log background, the widgets, the optional clock and the timeout-page
    * text. Exceptions stop the rest of the frame.
    */
   public final void paint(Graphics g) {
      try {
         // With menu labels set (during playback), a striped bar 24 px above the bottom holds the
         // info box.
         if (MenuScreen.getInstance().labels != null) {
            UiUtil.drawStripedBackground(g, 0, Display.screenHeight - 24, Display.screenWidth, GameText.defaultFont.getHeight() + 2, Display.screenWidth);
            MenuScreen.getInstance().infoBox.paint(g);
         }

         int logHeight = ((ScrollList)this.getWidget(24004)).getTotalHeight();
         if (this.selected != null && System.currentTimeMillis() - this.hintTime <= 6000L) {
            this.showWidget(24003, false);
         }

         // The condition reduces to selected being null, which hides the info box.
         if ((Display.width > 220 || this.selected == null) && this.selected == null) {
            this.hideWidget(24003);
         }

         UiUtil.drawStripedBackground(g, 0, Display.height - logHeight, Display.width, logHeight, Display.width);
         super.paint(g);
         // The clock widgets are created on first use and sized to fit eight clock characters.
         if (this.settings.killInfoActive) {
            if (this.timerText == null) {
               this.timerText = new ScrollList(0, 80, 1000, 0, 0);
               this.timerTextBack = new ScrollList(0, 80, 1000, 0, 0);
               this.timerText.setSize(GameText.defaultFont.stringWidth("00:00:00") + 20, 30);
               this.timerText.setPosition(Display.width >> 4, Display.height >> 3);
               this.timerTextBack.setSize(GameText.defaultFont.stringWidth("00:00:00") + 20, 30);
               this.timerTextBack.setPosition(Display.width >> 4, Display.height >> 3);
            }

            this.timerText.clear();
            UiUtil.drawStripedBackground(g, this.timerTextBack.posX - 1, this.timerTextBack.posY, this.timerTextBack.width + 2, this.timerTextBack.height + 1, this.timerTextBack.width + 2);
            // settings.countdown drops once per second of painting, down to 0.
            if (System.currentTimeMillis() - this.clockTime >= 1000L) {
               this.clockTime = System.currentTimeMillis();
               if (this.settings.countdown > 0) {
                  --this.settings.countdown;
               }
            }

            // E.g. 125 s gives 2 min 5 s and the text "*200:02:05"; 725 s gives "*200:12:05".
            int minutes = this.settings.countdown / 60;
            int seconds;
            if ((seconds = this.settings.countdown % 60) < 10) {
               this.timerText.addWords((new StringBuffer()).append(minutes < 10 ? "*200:0" : "*200:").append(minutes).append(":").append("0").append(seconds).toString());
            } else {
               this.timerText.addWords((new StringBuffer()).append(minutes < 10 ? "*200:0" : "*200:").append(minutes).append(":").append(seconds).toString());
            }

            this.timerText.paint(g);
         }

         // The timeout page's text is rebuilt on every frame with the pages left.
         if (ScreenStack.getInstance().findScreen(108) != null) {
            GameScreen timeoutScreen = ScreenStack.getInstance().findScreen(108);
            GameScreen petScreen = ScreenStack.getInstance().findScreen(21);
            ((ScrollList)timeoutScreen.getWidget(108006)).clear();
            ((ScrollList)timeoutScreen.getWidget(108006)).addWords((new StringBuffer()).append(GameText.texts[525]).append("*2").append(Integer.toString(this.settings.pageIndex)).append("*0").append(GameText.texts[526]).toString());
            // In auto mode with widget 108007 locked, the label area gets a background and screen
            // 21 is made modal to screen 108.
            if (work.main.GameScreen.timeUp && timeoutScreen.getWidget(108007).isLocked()) {
               int x = timeoutScreen.getWidget(108009).posX - 1;
               short y = timeoutScreen.getWidget(108009).posY;
               int w = timeoutScreen.getWidget(108009).width + 2;
               int h = timeoutScreen.getWidget(108009).height + 1;
               UiUtil.drawStripedBackground(g, x, y, w, h, timeoutScreen.getWidget(108009).width + 2);
               if (petScreen != null) {
                  petScreen.setModalId(108);
               }
            }
         }

      } catch (Exception e) {
      }
   }

   /**
    * Draws the units and HUD, then the progress bar while busy, or the countdown while choosing.
    */
   protected final void paintBackground(Graphics g) {
      try {
         this.paintFrame(g);
         work.main.GameScreen.getInstance().paintHud(g);
         // The progress bar is drawn at the right edge, 5 px from the top.
         if (this.busy) {
            this.progressBar.draw(g, this.width - this.progressBar.getWidth(), 5, 0);
            return;
         }

         int x = Display.width - 65;
         if (this.phase == 2 || this.phase == 3) {
            BattleUnit.drawCounter(g, x, 10, 56, 27, this.countdown, 0);
         }
      } catch (Exception e) {
      }
   }

   /**
    * Starts the actor's animation toward the victim. For direction 0 the victim with the target id
    * becomes the actor's ally, and the actor moves to the victim in state 1. For directions 1 and
    * 6 the effect codes are split into resource and frame parts, and the effect id's last digit
    * chooses the motion.
    */
   private static void applyEffect(int withEffect, int effectId, int skillEffect, BattleUnit actor, BattleUnit victim, int targetId) {
      if (actor != null && victim != null) {
         // The ally entry is what allIdle waits on until notifyLinked clears it.
         if (actor.getDirection() == 0) {
            if (targetId == victim.getOwnerId()) {
               actor.addAlly(victim);
               actor.setMoveDelta(getScreenPos(actor, false)[0], getScreenPos(actor, false)[1], getScreenPos(victim, true)[0], getScreenPos(victim, true)[1]);
               actor.setState((byte)1);
               return;
            }
         } else if (actor.getDirection() == 1 || actor.getDirection() == 6) {
            // E.g. skill effect 123456 spawns resource "1230000" frame 456 on the victim; effect
            // id 123452 spawns resource "120000" frame 345 on the actor.
            if (skillEffect > 100 && withEffect == 1) {
               victim.spawnEffect(Integer.toString(skillEffect / 1000 * 10000), skillEffect % 1000, false, victim.effects2);
            }

            if (effectId > 100 && withEffect == 1) {
               actor.spawnEffect(Integer.toString(effectId / 10000 * 10000), effectId / 10 % 1000, false, actor.effects2);
            }

            // Last digit: 0 gives state 27, 1 state 6, 2 a move to the victim in state 5, anything
            // else state 12, each only when the victim carries the target id.
            int motion = effectId % 10;
            actor.allies.addElement(victim);
            if (motion == 0 && targetId == victim.getOwnerId()) {
               actor.setState((byte)27);
               actor.finalFrame = 6;
            } else if (motion == 1 && targetId == victim.getOwnerId()) {
               actor.setState((byte)6);
               actor.finalFrame = 6;
            } else if (motion == 2 && targetId == victim.getOwnerId()) {
               actor.setMoveDelta(getScreenPos(actor, false)[0], getScreenPos(actor, false)[1], getScreenPos(victim, true)[0], getScreenPos(victim, true)[1]);
               actor.setState((byte)5);
               actor.finalFrame = 2;
            } else if (targetId == victim.getOwnerId()) {
               actor.setState((byte)12);
               actor.finalFrame = 2;
            }

            // Attribute 1 above 299999 in integer division by 100000 sets the final frame to 1.
            if (actor.getAttrInt(1) / 100000 > 2) {
               actor.finalFrame = 1;
            }
         }

      }
   }

   /**
    * Maps a unit to its screen point from attribute 13, a 1-based slot, using the own-side or
    * other-side tables for wide (220 px and up) or narrow screens.
    */
   public static short[] getScreenPos(BattleUnit unit, boolean offset) {
      short[] pos = new short[2];
      // Slot 3 reads index 2 of the tables; slot 0 would give -1 and throw.
      int index = unit.getAttrShort(13) - 1;
      if (unit.getAttrShort(7) == side) {
         if (Display.width >= 220) {
            pos[0] = GameText.slotPositions[0][index];
            pos[1] = GameText.slotPositions[1][index];
         } else {
            pos[0] = GameText.menuSlotPositions[0][index];
            pos[1] = GameText.menuSlotPositions[1][index];
         }

         // The offset point lies toward the middle: own-side units shift left and up, others right
         // and down, by 18 and 15 px.
         if (offset) {
            pos[0] = (short)(pos[0] - 18);
            pos[1] = (short)(pos[1] - 15);
         }
      } else if (unit.getAttrShort(7) != side) {
         if (Display.width >= 220) {
            pos[0] = GameText.iconPositions[0][index];
            pos[1] = GameText.iconPositions[1][index];
         } else {
            pos[0] = GameText.panelPositions[0][index];
            pos[1] = GameText.panelPositions[1][index];
         }

         if (offset) {
            pos[0] = (short)(pos[0] + 18);
            pos[1] = (short)(pos[1] + 15);
         }
      }

      // A (0, 0) entry is treated as no position and returns null.
      if (pos[0] == 0 && pos[1] == 0) {
         pos = null;
      }

      return pos;
   }

   /**
    * Inserts before the first unit with a larger y in the narrow-screen table, so rows run top to
    * bottom. Equal heights keep arrival order because the test is strict.
    */
   private static void insertSorted(Vector list, BattleUnit unit, boolean ally) {
      short slot = unit.getAttrShort(13);

      for(int i = 0; i < list.size(); ++i) {
         short otherSlot = ((Unit)list.elementAt(i)).getAttrShort(13);
         // E.g. with y values 40 and 80 listed, a unit with y 60 goes to index 1.
         if (ally) {
            if (GameText.menuSlotPositions[1][otherSlot - 1] > GameText.menuSlotPositions[1][slot - 1]) {
               list.insertElementAt(unit, i);
               return;
            }
         } else if (GameText.panelPositions[1][otherSlot - 1] > GameText.panelPositions[1][slot - 1]) {
            list.insertElementAt(unit, i);
            return;
         }
      }

      list.addElement(unit);
   }

   /**
    * Receives a unit's progress report. finished resets its animation state, and a forced unit
    * becomes not ready. Flag bit 8 or 1 (when not finished) passes state 9 or 4 to the linked
    * units. Bits 2 and 512 can end playback.
    */
   public final void onPageSelected(BattleUnit unit, int flags, boolean finished) {
      try {
         // A finished unit is idle again, which can let the playback loop continue.
         if (finished) {
            unit.setAlive(false);
            unit.effects2.removeAllElements();
            unit.idle = true;
            unit.waitCount = 0;
            unit.remainingHits = 0;
            if (unit.forced) {
               unit.ready = false;
            }
         }

         // Bit 8 is tested before bit 1, so a value with both gives state 9.
         if ((flags & 8) != 0) {
            if (!finished) {
               notifyLinked(unit, (byte)9);
            }

            return;
         }

         if ((flags & 1) != 0) {
            if (!finished) {
               notifyLinked(unit, (byte)4);
            }

            return;
         }

         // The leader's last stat-1 target reports back, and the pending message is shown once.
         if (!this.pendingMessage.equals("") && unit.getOwnerId() == this.lastUnitId && this.lastSkillId == this.leader.getOwnerId()) {
            this.lastSkillId = 0;
            ScreenStack.getInstance().showDialog("", this.pendingMessage, 112, 0, (Display.height >> 1) - 40, 2000L);
         }

         // Without bit 2, only bit 512 can end playback, and only once the queue is empty and all
         // units idle.
         if ((flags & 2) == 0) {
            if ((flags & 512) != 0 && this.queue != null && allIdle() && this.queue.size() == 0) {
               this.queue = null;
               MenuScreen.getInstance().labels = null;
               Network.getInstance();
               Network.send(1040, new ByteValue((byte)2), new IntValue(0), new ByteValue((byte)0), new IntValue(0), new IntValue(this.lastSlot), new IntValue(0), new IntValue(0));
            }

            return;
         }

         if (this.queue == null || !allIdle() || this.queue.size() != 0) {
            return;
         }

         this.queue = null;
         MenuScreen.getInstance().labels = null;
         Network.getInstance();
         Network.send(1040, new ByteValue((byte)2), new IntValue(0), new ByteValue((byte)0), new IntValue(0), new IntValue(this.lastSlot), new IntValue(0), new IntValue(0));
      } catch (Exception e) {
      }

   }

   /**
    * Own-side units get the buff mark and overlay frame 15 while enabled; all others lose the
    * mark.
    */
   public static void setFriendlyFlags(boolean enabled) {
      int count = GameState.store.size();

      for(int i = 0; i < count; ++i) {
         BattleUnit unit = (BattleUnit)GameState.store.nextElement();
         if (enabled && unit.getAttrShort(7) == side) {
            unit.hasBuff = true;
            unit.setOverlayFrame(15);
         } else {
            unit.hasBuff = false;
         }
      }

   }

   /**
    * While a command turn runs, the own side's units carry the overlay mark; startQueue clears it
    * when the round plays.
    */
   public static void setRunning(boolean running) {
      setFriendlyFlags(running);
   }

   /**
    * Rebuilds both rows from the store, finds side, leader and partner, and clamps each unit's
    * bars through the adjust methods.
    */
   public final void rebuildLists() {
      this.backRow.removeAllElements();
      this.frontRow.removeAllElements();
      GameState.store.size();
      Unit self;
      // side comes from the player's own unit, whose attribute 19 takes the side value when it is
      // still 0.
      if ((self = (BattleUnit)GameState.store.get(GameState.player.getOwnerId())) != null) {
         side = self.getAttrShort(7);
         if (self.getAttrInt(19) == 0) {
            ((IntValue)self.attributes.elementAt(19)).value = side;
         }
      }

      // Without a side (player unit missing or side 0), both rows stay empty.
      if (side == 0) {
         return;
      }

      int count = GameState.store.size();

      for(int i = 0; i < count; ++i) {
         BattleUnit unit;
         short role = (unit = (BattleUnit)GameState.store.nextElement()).getAttrShort(12);
         // Other-side units are moved to the half of their layer: layer 1 to slots 6–10 (3 becomes
         // 8), layer 2 to slots 1–5 (9 becomes 4).
         if (unit.getAttrShort(7) != side) {
            short slot = ((ShortValue)unit.attributes.elementAt(13)).value;
            // Only layers 1 and 2 are moved; other layers keep their slot.
            if (unit.layerIndex == 1) {
               if (slot <= 5) {
                  ((ShortValue)unit.attributes.elementAt(13)).value += 5;
               }
            } else if (unit.layerIndex == 2 && slot > 5) {
               ((ShortValue)unit.attributes.elementAt(13)).value -= 5;
            }

            insertSorted(this.backRow, unit, false);
            this.prepareUnit((byte)5, unit);
         } else if (unit.getAttrShort(7) == side) {
            this.prepareUnit((byte)6, unit);
            insertSorted(this.frontRow, unit, true);
         }

         // Roles 1 and 2 mark the player's units; a later unit overwrites an earlier match.
         if (role == 1 || role == 2) {
            if (unit.getAttrInt(14) == GameState.player.getOwnerId()) {
               this.leader = unit;
            } else if (role == 2 && unit.getAttrInt(0) == GameState.player.getOwnerId()) {
               this.partner = unit;
               GameState.partnerMonster = GameState.findMonster(unit.getAttrInt(14));
            }
         }

         // Zero deltas only clamp the stored values and refresh the bars.
         adjustHp(unit, 0, 0);
         adjustStat(unit, 0, 0);
         addBonus(unit, 0);
      }

      this.updateInfo();
   }

   /**
    * Adds to attribute 11 and caps it at 150; e.g. 140 + 20 stores 150.
    */
   private static void addBonus(BattleUnit unit, int amount) {
      int total;
      if ((total = amount + unit.getAttrShort(11)) > 150) {
         total = 150;
      }

      unit.attributes.setElementAt(new ShortValue((short)total), 11);
      unit.setBarValues(150, total, 256);
   }

   /**
    * Applies the deltas to max HP (attribute 16) and HP (attribute 4). Max stays at least 1 and HP
    * at most max; a unit that is not forced keeps at least 1 HP, a forced one at least 0.
    */
   public static void adjustHp(BattleUnit unit, int maxDelta, int delta) {
      int max = maxDelta + unit.getAttrInt(16);
      int hp = delta + unit.getAttrInt(4);
      if (max <= 0) {
         max = 1;
      }

      if (hp > max) {
         hp = max;
      }

      // E.g. HP 5 with delta -8 gives 1 for a normal unit and 0 for a forced one.
      if (!unit.forced && hp <= 0) {
         hp = 1;
      }

      if (unit.forced && hp < 0) {
         hp = 0;
      }

      unit.replaceItem(4, hp);
      unit.replaceItem(16, max);
      unit.setBarValues(max, hp, 1);
   }

   /**
    * Applies the deltas to the second bar (value 15, maximum 17). The value is capped at the
    * maximum before the maximum is raised to 1, so max 0 and value 3 store value 0 and max 1. The
    * value has no lower bound.
    */
   public static void adjustStat(BattleUnit unit, int maxDelta, int delta) {
      int max = maxDelta + unit.getAttrInt(17);
      int value;
      if ((value = delta + unit.getAttrInt(15)) > max) {
         value = max;
      }

      if (max <= 0) {
         max = 1;
      }

      unit.replaceItem(15, value);
      unit.replaceItem(17, max);
      unit.setBarValues(max, value, 16);
   }

   /**
    * Sends one order as packet 1041 with actor and victim ids (attribute 14) and roles (attribute
    * 12). In a timed-out turn, the action and arguments are replaced by the stored auto values for
    * the leader (counts) or partner (heights).
    */
   private void sendAction(int action, BattleUnit actor, BattleUnit victim, int arg1, int arg2) {
      int actorId = 0;
      int victimId = 0;
      short actorRole = 0;
      short victimRole = 0;
      if (actor != null) {
         actorId = actor.getAttrInt(14);
         actorRole = actor.getAttrShort(12);
      }

      if (victim != null) {
         victimId = victim.getAttrInt(14);
         victimRole = victim.getAttrShort(12);
      }

      // With under 2 s left, the timeout page is opened (pushed and raised when absent) and shown
      // on page 2.
      if (this.countdown < 2) {
         GameScreen timeoutScreen;
         if ((timeoutScreen = ScreenStack.getInstance().findScreen(108)) == null) {
            timeoutScreen = ScreenStack.getInstance().pushScreen(108, (byte)3, new GameScreen(0, 0, 0, -1));
            ScreenStack.getInstance().raiseOverlay();
         }

         MenuScreen.getInstance().showPage(timeoutScreen, (byte)2);
      }

      this.pendingMessage = "";
      // The condition reduces to timeUp being false: then the given action is sent unchanged.
      if (1 != action && 99 != action && !work.main.GameScreen.timeUp && 2 != action && 3 != action || !work.main.GameScreen.timeUp) {
         Network.getInstance();
         Network.send(1041, new IntValue(action), new ByteValue((byte)this.lastSlot), new IntValue(actorId), new IntValue(actorRole), new IntValue(victimId), new IntValue(victimRole), new IntValue(arg1), new IntValue(arg2));
         return;
      }

      // Auto mode: screen 108 is made present (re-pushing 21 above it when open), or its page is
      // refreshed when the battle screen is on top.
      GameScreen timeoutScreen = ScreenStack.getInstance().findScreen(108);
      GameScreen petScreen = ScreenStack.getInstance().findScreen(21);
      if (timeoutScreen == null && petScreen == null) {
         ScreenStack.getInstance().pushScreen(108, (byte)3, new GameScreen(0, 0, 0, -1));
      } else if (petScreen != null && timeoutScreen == null) {
         GameScreen created = ScreenStack.getInstance().pushScreen(108, (byte)3, new GameScreen(0, 0, 0, -1));
         this.settings.showPage(created, this.settings.mode);
         ScreenStack.getInstance().pushScreen(21, (byte)3, new GameScreen(0, 0, 0, -1));
      } else if (ScreenStack.getInstance().getTopScreenId() == 24) {
         this.settings.showPage(timeoutScreen, this.settings.mode);
      }

      // counts and heights must both exist before they are indexed below; setLayoutValues fills
      // whichever one is still null.
      if (this.settings.counts == null) {
         this.settings.setLayoutValues(0, 0, 1, true);
      }

      if (this.settings.heights == null) {
         this.settings.setLayoutValues(0, 0, 1, false);
      }

      // Action codes other than 99 and 2 turn the menu's active flag off.
      if (this.settings.counts[2] != 99 && this.settings.counts[2] != 2) {
         MenuScreen.getInstance();
         MenuScreen.getInstance().active = false;
      }

      // Other-side units without the flag value 2 in attribute 18 are the candidates for a random
      // target.
      BattleUnit randomEnemy = null;
      Vector candidates;
      if ((candidates = this.filterByFlag(this.backRow, false)).size() != 0) {
         randomEnemy = (BattleUnit)candidates.elementAt(Math.abs(UiUtil.randomInt(candidates.size())));
      }

      // With extra targets enabled, fewer towers than slot span, and a flagged target selected,
      // the leader sends action 3 at it. Otherwise a flagged target is replaced by a random
      // candidate.
      if (actor == this.leader) {
         int slots = StatusPanel.getSlotSpan(1);
         Vector towers = GameState.getVisibleTowers(1);
         // The sum of the guard decides whether the general send runs; its return skips the
         // action-3 send.
         if (!work.main.GameScreen.extraEnabled || slots <= towers.size() || this.selected == null || this.selected.getAttrByte(18) != 2) {
            if (randomEnemy != null && this.selected != null && this.selected.getAttrByte(18) == 2) {
               victimId = randomEnemy.getAttrInt(14);
               this.setSelected(randomEnemy);
            }

            Network.getInstance();
            Network.send(1041, new IntValue(this.settings.counts[2]), new ByteValue((byte)this.lastSlot), new IntValue(actorId), new IntValue(actorRole), new IntValue(victimId), new IntValue(victimRole), new IntValue(this.settings.counts[0]), new IntValue(this.settings.counts[1]));
            return;
         }

         this.setSelected(this.selected);
         Network.getInstance();
         Network.send(1041, new IntValue(3), new ByteValue((byte)this.lastSlot), new IntValue(actorId), new IntValue(actorRole), new IntValue(this.selected.getAttrInt(14)), new IntValue(victimRole), new IntValue(this.settings.counts[0]), new IntValue(this.settings.counts[1]));
      } else if (actor == this.partner) {
         if (randomEnemy != null && this.selected != null && this.selected.getAttrByte(18) == 2) {
            victimId = randomEnemy.getAttrInt(14);
            this.setSelected(randomEnemy);
         }

         Network.getInstance();
         Network.send(1041, new IntValue(this.settings.heights[2]), new ByteValue((byte)this.lastSlot), new IntValue(actorId), new IntValue(actorRole), new IntValue(victimId), new IntValue(victimRole), new IntValue(this.settings.heights[0]), new IntValue(this.settings.heights[1]));
      }
   }

   /**
    * Passes the finished animation to the units linked to this one.
    */
   private static void notifyLinked(BattleUnit unit, byte state) {
      int size = unit.allies.size();

      for(int i = 0; i < size; ++i) {
         BattleUnit linked = (BattleUnit)unit.allies.elementAt(i);
         BattleUnit current;
         // The store entry with the linked unit's owner id is updated. A unit of the same owner,
         // or one in state 3 or 19, keeps its state.
         if ((current = (BattleUnit)GameState.store.get(linked.getOwnerId())).ownerId != unit.ownerId && current.getState2() != 3 && current.getState2() != 19) {
            current.setState(state);
         }

         current.active = true;

         // The first five state flags are copied into the bar values.
         for(int j = 0; j < 5; ++j) {
            current.barValues[j] = current.stateFlags[j];
         }
      }

      // Emptying allies is what lets allIdle return true.
      unit.allies.removeAllElements();
   }

   /**
    * busy is set when no ready partner remains, or when the partner itself has acted (layer 2).
    * With a ready partner still to act, it stays false.
    */
   private void updateBusy() {
      if (this.partner != null && isAlive(this.partner)) {
         if (active != null && active.layerIndex == 2) {
            this.busy = true;
         }

         return;
      }

      this.busy = true;
   }

   /**
    * Handles a shortcut entry: id minus 27 gives the slot. Slot 5 switches the timeout page mode
    * in auto mode and is otherwise ignored. Other slots arm a skill or item from the shortcut code
    * and enter targeting.
    */
   public final void onEntryRemoved(int id, Widget widget) {
      try {
         // E.g. id 30 gives slot 3.
         int slot = id - 27;
         // In auto mode, slot 5 hides the page's counter widgets and shows page mode 1.
         if (work.main.GameScreen.timeUp && slot == 5) {
            GameScreen timeoutScreen;
            if ((timeoutScreen = ScreenStack.getInstance().findScreen(108)) != null) {
               timeoutScreen.hideWidget(108007);
               timeoutScreen.hideWidget(108009);
               this.settings.mode = 1;
               this.settings.showPage(timeoutScreen, this.settings.mode);
            }

            return;
         }

         if (slot == 5) {
            return;
         }

         // Code 100 means an empty slot; a leader that is not ready can't use shortcuts either.
         if (StatusPanel.getInstance().altCodes[slot] == 100 || !isAlive(this.leader)) {
            return;
         }

         this.pendingIds = new int[2];
         // E.g. code 90012345 gives 12345 after the modulo and event id 1234 after the division.
         this.pendingIds[0] = StatusPanel.getInstance().altCodes[slot] % 90000000 / 10;

         // The loop does not stop at the first match, so the last matching record wins.
         for(int i = 0; i < GameState.events.size(); ++i) {
            Value[] record;
            if ((record = (Value[])GameState.events.elementAt(i))[1].getValue() == this.pendingIds[0]) {
               this.pendingRecord = record;
               this.pendingIds[1] = record[2].getValue();
            }
         }

         // Targeting starts from slot 0 backward; a shown warning keeps the menus open.
         this.pickTarget(true, 0);
         if (!this.warningShown) {
            this.showHints();
            active.setDirection((byte)17);
            this.phase = 3;
         }
      } catch (Exception e) {
      }

   }

   /**
    * Handles menu choices. Id 1930000000 returns a pet item for targeting. In phase 2, ids 0 and
    * 19876543 confirm the selected menu entry, matched by its first two characters against the
    * action labels.
    */
   public final void onEntryAdded(int id, Widget widget) {
      try {
         // A taken item arms targeting with direction 8; without one nothing changes.
         if (1930000000 == id) {
            this.target = PetMenuScreen.getInstance().takeSelectedItem();
            if (this.target != null) {
               active.setDirection((byte)8);
            }

            return;
         }

         // The entry at index 5 (4 without bag items) is label 59 in showMenu's list; it opens the
         // submenu unless the turn timed out.
         if (this.phase == 2 && (id == 0 || id == 19876543)) {
            int selectedIndex = ((ScrollList2)this.getWidget(24002)).getSelectedIndex();
            // The choice is read from the submenu when it is open.
            if (this.settings.bagItems != null && selectedIndex == 5 && !this.getWidget(24001).isLocked() || this.settings.bagItems == null && selectedIndex == 4 && !this.getWidget(24001).isLocked()) {
               if (!work.main.GameScreen.timeUp) {
                  this.showWidget(24001, true);
                  return;
               }
            } else {
               try {
                  String item = ((ScrollList2)this.getWidget(24002)).getSelectedItem();
                  if (this.getWidget(24001).isLocked()) {
                     item = ((ScrollList2)this.getWidget(24001)).getSelectedItem();
                  }

                  // Only the first two characters are compared, so a label matches only when it is
                  // exactly those two characters.
                  String prefix = item.substring(0, 2);
                  this.showHints();
                  if (prefix == null) {
                     return;
                  }

                  // Label 30: target the first ready back unit with direction 16.
                  if (prefix.equals(GameText.actionLabels[30])) {
                     if (!this.autoStarted && active.layerIndex != 2) {
                        this.settings.active = false;
                     }

                     if (work.main.GameScreen.timeUp) {
                        return;
                     }

                     this.selectFirst(this.backRow);
                     if (active != null) {
                        active.setDirection((byte)16);
                     }

                     this.phase = 3;
                  } else if (prefix.equals(GameText.actionLabels[117])) {
                     MenuScreen.getInstance().kind = -1;
                     GameScreen itemScreen = ScreenStack.getInstance().pushScreen(26, (byte)3, new GameScreen(0, 0, 0, -1));
                     battleType = 1;
                     if (active != null && active.layerIndex == 1) {
                        MenuScreen.getInstance().kind = 0;
                     } else {
                        MenuScreen.getInstance().kind = 1;
                     }

                     MenuScreen.getInstance().fillBagList(itemScreen, 26003, battleType, this.leader);
                     this.phase = 3;
                  } else if (prefix.equals(GameText.actionLabels[31])) {
                     MenuScreen.getInstance().kind = -1;
                     if (work.main.GameScreen.timeUp) {
                        return;
                     }

                     this.selectFirst(this.backRow);
                     GameScreen skillScreen = ScreenStack.getInstance().pushScreen(26, (byte)3, new GameScreen(0, 0, 0, -1));
                     battleType = 0;
                     if (active != null && active.layerIndex == 1) {
                        MenuScreen.getInstance().kind = 0;
                     } else {
                        MenuScreen.getInstance().kind = 1;
                     }

                     MenuScreen.getInstance().fillBagList(skillScreen, 26003, battleType, this.leader);
                     this.phase = 3;
                  } else if (prefix.equals(GameText.actionLabels[82])) {
                     ScreenStack.getInstance().pushScreen(21, (byte)3, new GameScreen(0, 0, 0, -1));
                  } else if (prefix.equals(GameText.actionLabels[33])) {
                     if (work.main.GameScreen.timeUp) {
                        return;
                     }

                     this.selectFirst(this.frontRow);
                     PetMenuScreen.getInstance().startSelection(1, this, false, null, true);
                     this.phase = 3;
                  } else if (prefix.equals(GameText.actionLabels[34])) {
                     this.settings.active = false;
                     if (work.main.GameScreen.timeUp) {
                        return;
                     }

                     this.buildList(ScreenStack.getInstance().pushScreen(27, (byte)3, new GameScreen(0, 0, 0, -1)));
                  } else if (prefix.equals(GameText.actionLabels[35])) {
                     this.settings.active = false;
                     if (work.main.GameScreen.timeUp) {
                        return;
                     }

                     active.setDirection((byte)6);
                     this.selectFirst(this.backRow);
                     this.phase = 3;
                  } else if (prefix.equals(GameText.actionLabels[36])) {
                     if (work.main.GameScreen.timeUp) {
                        return;
                     }

                     active.setVisible(false);
                     this.sendAction(2, active, (BattleUnit)null, 0, 0);
                     this.updateBusy();
                     if (this.autoStarted || this.partner == null || !isAlive(this.partner) || active.layerIndex == 2) {
                        return;
                     }

                     this.autoStarted = true;
                     this.setActive(this.partner);
                  } else if (prefix.equals(GameText.actionLabels[37])) {
                     if (work.main.GameScreen.timeUp) {
                        return;
                     }

                     ScreenStack.getInstance().pushScreen(108, (byte)3, new GameScreen(0, 0, 0, -1));
                     this.settings.pageIndex = 30;
                     work.main.GameScreen.timeUp = true;
                  } else if (prefix.equals(GameText.actionLabels[38])) {
                     this.settings.active = false;
                     MenuScreen.getInstance().labels = null;
                     if (!work.main.GameScreen.timeUp && active != null) {
                        active.setVisible(false);
                        this.sendAction(6, active, (BattleUnit)null, 0, 0);
                        this.updateBusy();
                        if (!this.autoStarted && this.partner != null && isAlive(this.partner) && active.layerIndex != 2) {
                           this.autoStarted = true;
                           this.setActive(this.partner);
                        }
                     }
                  }
               } catch (Exception e) {
               }
            }
         }
      } catch (Exception e) {
      }

   }

   /**
    * Frees sprite resources 7000–7019 and the cached entry keyed "700101" after each base update.
    */
   public final void update() {
      super.update();

      // Twenty consecutive ids starting at 7000.
      for(int i = 0; i < 20; ++i) {
         work.constants.Sprite.evict(i + 7000);
      }

      Sprite.nodeCache.remove(Integer.toString(700101));
      Sprite.spriteCache.remove(Integer.toString(700101));
   }

   public final void onMessage(String text, int value) {
   }

   /**
    * Starts playback of the given records: command mode closes, friendly marks clear, and busy is
    * reset for the next turn.
    */
   public final void startQueue(Vector entries) {
      this.phase = -1;
      this.queue = entries;
      this.exitBattle(false);
      setFriendlyFlags(false);
      // An empty list reports completion at once. The queue stays an empty vector until onKey's 4
      // s check or onPageSelected nulls it.
      if (this.queue.size() <= 0) {
         MenuScreen.getInstance().labels = null;
         Network.getInstance();
         Network.send(1040, new ByteValue((byte)2), new IntValue(0), new ByteValue((byte)0), new IntValue(0), new IntValue(this.lastSlot), new IntValue(0), new IntValue(0));
      }

      this.busy = false;
   }

   /**
    * Battle phase 2 hands over the records collected from packet 1042 for playback.
    */
   public final void setImages(Vector records) {
      this.startQueue(records);
   }

   /**
    * Builds and shows the command menu for active. Nothing happens without an active unit, or when
    * the active partner (layer 2) is not ready.
    */
   public final void showMenu() {
      if (active != null && (active.layerIndex != 2 || isAlive(this.partner))) {
         // A unit with entry 232 gets no menu. A leader with it hands the menu to a ready partner
         // without it, otherwise nothing is shown.
         if (active.hasEntry(232)) {
            if (active.layerIndex == 2) {
               return;
            }

            if (this.partner == null || !isAlive(this.partner) || this.partner.hasEntry(232)) {
               return;
            }

            active = this.partner;
         }

         byte layer = active.layerIndex;
         int[] subIds = new int[]{35, 34, 33, 38};
         ((ScrollList2)this.getWidget(24002)).resetScroll();
         int itemHeight = ((ScrollList2)this.getWidget(24001)).cellHeight;
         int[] mainIds;
         // The partner's menu has four entries; the leader's has six, or seven with the bag entry
         // 117 when bag items exist.
         if (layer == 2) {
            mainIds = new int[]{30, 31, 36, 47};
            // Height is entries times the submenu cell height plus 12; e.g. 7 entries of 20 px
            // give 152.
            this.getWidget(24002).setSize(0, itemHeight * mainIds.length + 12);
         } else {
            if (this.settings.bagItems != null) {
               mainIds = new int[]{30, 31, 117, 37, 36, 59, 82};
            } else {
               mainIds = new int[]{30, 31, 37, 36, 59, 82};
            }

            this.getWidget(24002).setSize(0, itemHeight * mainIds.length + 12);
         }

         String[] mainLabels = new String[mainIds.length];
         String[] subLabels = new String[subIds.length];

         // Every main list has at least four entries, so all four submenu labels get filled.
         for(int i = 0; i < mainIds.length; ++i) {
            mainLabels[i] = GameText.actionLabels[mainIds[i]];
            if (i < subIds.length) {
               subLabels[i] = GameText.actionLabels[subIds[i]];
            }
         }

         ScrollList2 subMenu;
         (subMenu = (ScrollList2)this.getWidget(24001)).setStyle(67108864, true);
         subMenu.setItems(subLabels);
         ScrollList2 mainMenu;
         (mainMenu = (ScrollList2)this.getWidget(24002)).setStyle(67108864, true);
         mainMenu.setItems(mainLabels);
         this.showHints();
         // In a timed-out turn the menu stays hidden and the phase unchanged.
         if (!work.main.GameScreen.timeUp) {
            this.phase = 2;
            this.showWidget(24002, true);
         }

      }
   }

   /**
    * After a screen opened over the battle closes, the command menu of a unit still waiting for
    * orders comes back.
    */
   public final void refresh() {
      this.showMenu();
   }

   /**
    * Writes the selected unit's name, level (attribute 5), HP as attribute 4 over 16, and summary
    * into widget 24003, and restarts its 6 s display time.
    */
   private void updateInfo() {
      ScrollList info;
      (info = (ScrollList)this.getWidget(24003)).clear();
      if (this.selected != null) {
         this.hintTime = System.currentTimeMillis();
         StringBuffer buffer;
         // The text starts with the markup code *3.
         UiUtil.appendString(buffer = UiUtil.appendString((StringBuffer)null, "*3"), this.selected.getLabel());
         UiUtil.appendString(buffer, " Lv ");
         UiUtil.appendInt(buffer, this.selected.getAttrByte(5));
         UiUtil.appendString(buffer, " HP:");
         UiUtil.appendInt(buffer, this.selected.getAttrInt(4));
         UiUtil.appendString(buffer, "/");
         UiUtil.appendInt(buffer, this.selected.getAttrInt(16));
         UiUtil.appendString(buffer, (new StringBuffer()).append("  ").append(this.selected.getSummary()).toString());
         info.addItem(buffer.toString(), false);
         info.setSize(0, info.getTotalHeight() + 10);
         // Own-side units are described at the top, other units at the bottom.
         if (this.selected.getAttrShort(7) == side) {
            info.setPosition(0, 1);
            return;
         }

         info.setPosition(0, Display.height - info.height);
      }

   }

   /**
    * Adds a log line and keeps the log widget fitted to the bottom of the screen. The oldest lines
    * are dropped while it is taller than two lines. An empty text adds nothing and drops every
    * stored line.
    */
   public final void addMessage(String text) {
      if (this.getWidget(24004) == null) {
         return;
      }

      boolean mayTrim = true;
      // The first line after an empty log is never trimmed, even when it wraps over more lines.
      if (!text.equals("")) {
         if (this.messages.size() == 0) {
            mayTrim = false;
            this.lastMsgTime = System.currentTimeMillis();
         }

         this.messages.addElement(text);
         ((ScrollList)this.getWidget(24004)).addItem(text, false);
      }

      // Each pass refits the widget, then drops the oldest line and rebuilds the rest.
      while(true) {
         int height = ((ScrollList)this.getWidget(24004)).getTotalHeight();
         this.getWidget(24004).setSize(0, ((ScrollList)this.getWidget(24004)).getTotalHeight());
         this.getWidget(24004).setPosition(this.posX, Display.height - height);
         // With empty text the height test doesn't apply, so the loop ends only once no lines are
         // left.
         if (!mayTrim || !text.equals("") && height <= 2 * MarkupText.getLineHeight() || this.messages.size() <= 0) {
            return;
         }

         this.messages.removeElementAt(0);
         this.lastMsgTime = System.currentTimeMillis();
         ((ScrollList)this.getWidget(24004)).clear();

         for(int i = 0; i < this.messages.size(); ++i) {
            text = (String)this.messages.elementAt(i);
            ((ScrollList)this.getWidget(24004)).addItem(text, false);
         }
      }
   }

   /**
    * Fills the grid of screen 27 with the two monsters from scrollIndex on: icon in even cells,
    * text card (name, level, state text 140 plus attribute 5) in odd cells.
    */
   private void buildList(GameScreen screen) {
      int size = GameState.monsterList.size();
      if (1 == size) {
         this.scrollIndex = 0;
      }

      GridView grid;
      (grid = (GridView)screen.getWidget(27001)).clearCells();
      grid.setStyle(131076, true);
      if (size <= 0) {
         screen.setCurrentId(-1);
         return;
      }

      screen.setCurrentId(27001);
      grid.setTotalWidth(4);
      int row = 0;

      // A list ending before the second row leaves that row unfilled.
      for(int index = this.scrollIndex; index < this.scrollIndex + 2; ++index) {
         if (index >= size) {
            return;
         }

         Unit monster = (Monster)GameState.monsterList.elementAt(index);
         ScrollList card;
         (card = new ScrollList(115, 50, 10, 0, 0)).clear();
         StringBuffer nameBuffer;
         UiUtil.appendString(nameBuffer = UiUtil.appendString((StringBuffer)null, ""), GameText.texts[6]);
         UiUtil.appendString(nameBuffer, "*0");
         UiUtil.appendString(nameBuffer, monster.getAttrString(3));
         card.addItem(nameBuffer.toString(), false);
         StringBuffer levelBuffer;
         UiUtil.appendString(levelBuffer = UiUtil.appendString((StringBuffer)null, GameText.texts[28]), "*0");
         UiUtil.appendInt(levelBuffer, monster.getAttrShort(4));
         card.addItem(levelBuffer.toString(), false);
         StringBuffer stateBuffer;
         UiUtil.appendString(stateBuffer = UiUtil.appendString((StringBuffer)null, GameText.texts[139]), "*0");
         UiUtil.appendString(stateBuffer, GameText.texts[140 + monster.getAttrByte(5)]);
         card.addItem(stateBuffer.toString(), false);
         card.setSize(0, card.getTotalHeight());
         grid.setRowHeight(row, card.getTotalHeight());
         // Row 0 uses cells 0 and 1, row 1 cells 2 and 3.
         grid.setCell(card, row * 2 + 1);
         LabelItem icon = new LabelItem("", 0, 0, 4, 0);
         Widget iconCell = icon;
         icon.setItemCode(monster.getAttrInt(1), 0, 0);
         iconCell.setSize(40, card.getTotalHeight() - 2);
         grid.setCell(iconCell, row * 2);
         ++row;
      }

   }

   /**
    * Resets the monster scroll and closes the screen whose code is id / 1000; e.g. 26003 closes
    * 26. The menu then reopens.
    */
   public final void onPageChanged(int id) {
      this.scrollIndex = 0;
      ScreenStack.getInstance().dismissScreen(id / 1000);
      this.showMenu();
   }

   /**
    * Handles keys on the screens opened from the battle, identified by the window code / 1000.
    */
   public final void onScroll(int key, BattleScreen screen, GameScreen window) {
      try {
         // Screen 26 picks a skill or item; screen 27 picks a monster or scrolls the list.
         switch(window.code / 1000) {
         case 26:
            if (key != GameText.keys[6] && key != GameText.keys[1]) {
               if (key == GameText.keys[0]) {
                  ScreenStack.getInstance().dismissScreen(26);
               }

               return;
            }

            // A confirm key takes the highlighted record for the current bag type.
            screen.pendingRecord = MenuScreen.getInstance().findItem(window, battleType);
            // Records with bit 0 of field 11 set need entry 100 on the leader.
            if (screen.pendingRecord != null && ((screen.pendingRecord[11].getValue() & 1) == 0 || screen.leader.hasEntry(100))) {
               boolean targeted = screen.pickTarget(true, 0);
               if (!screen.warningShown) {
                  active.setDirection((byte)17);
                  if (screen.selected != null) {
                     screen.selected.setVisible(true);
                  }

                  ScreenStack.getInstance().dismissScreen(26);
                  // A fixed target (leader, partner or whole row) is confirmed at once by a
                  // simulated confirm key.
                  if (targeted) {
                     screen.onKey(GameText.keyCodes[6], GameText.keyCodes[6], 0, 0);
                  }
               }
               break;
            }

            return;
         // Screen 27: confirm sends action 7 at the chosen monster, or 8 when it belongs to the
         // partner. Two keys scroll.
         case 27:
            if (key != GameText.keyCodes[4] && key != GameText.keyCodes[5]) {
               if (key != GameText.keys[6] && key != GameText.keys[1]) {
                  return;
               }

               // Two cells per row, so cursor 3 with scrollIndex 2 gives monster 3.
               int index = ((GridView)window.getWidget(27001)).getCursor() / 2 + screen.scrollIndex;
               if (GameState.monsterList.size() > index) {
                  Unit monster;
                  if ((monster = (Monster)GameState.monsterList.elementAt(index)) != null) {
                     int action = 7;
                     check: {
                        // The partner's own monster skips the level and state checks.
                        if (screen.partner != null && monster.getAttrInt(0) == screen.partner.getOwnerId()) {
                           action = 8;
                           break check;
                        }

                        // A monster more than 5 levels above the leader is refused; e.g. leader
                        // 10, monster 16.
                        if (((ShortValue)monster.attributes.elementAt(4)).value > ((ByteValue)screen.leader.attributes.elementAt(5)).value + 5) {
                           ScreenStack.getInstance().showDialog("", GameText.messages[552], 112, 0, (Display.screenHeight >> 1) - 40, 1000L);
                           return;
                        }

                        if (((ByteValue)monster.attributes.elementAt(5)).value == 2) {
                           ScreenStack.getInstance().showDialog("", GameText.messages[147], 112, 0, (Display.screenHeight >> 1) - 40, 1000L);
                           return;
                        }
                     }

                     screen.settings.active = false;
                     Network.getInstance();
                     Network.send(1041, new IntValue(action), new ByteValue((byte)screen.lastSlot), new IntValue(screen.leader.getOwnerId()), new IntValue(screen.leader.getAttrShort(12)), new IntValue(monster.getAttrInt(0)), new IntValue(0), new IntValue(0), new IntValue(0));
                  }

                  screen.scrollIndex = 0;
                  ScreenStack.getInstance().dismissScreen(27);
                  screen.updateBusy();
                  if (!screen.autoStarted && screen.partner != null && isAlive(screen.partner) && active.layerIndex != 2) {
                     screen.autoStarted = true;
                     screen.setActive(screen.partner);
                  }
               }
               break;
            }

            int size = GameState.monsterList.size();
            // Scrolling moves the list only when the cursor is already on the edge row;
            // scrollIndex stays within 0 and size - 2. With 5 monsters it stops at 3.
            if (key == GameText.keyCodes[5]) {
               if (this.scrollDir == 1) {
                  ++this.scrollIndex;
               }

               ++this.scrollDir;
               if (this.scrollIndex >= size - 2) {
                  this.scrollIndex = size - 2;
               }

               if (this.scrollDir > 1) {
                  this.scrollDir = 1;
               }
            } else {
               if (this.scrollDir == 0) {
                  --this.scrollIndex;
               }

               --this.scrollDir;
               if (this.scrollIndex < 0) {
                  this.scrollIndex = 0;
               }

               if (this.scrollDir < 0) {
                  this.scrollDir = 0;
               }
            }

            // With one monster the cap above gives -1, which buildList resets to 0.
            if (size > 0) {
               this.buildList(window);
            }
            break;
         default:
            return;
         }
      } catch (Exception e) {
      }
   }
}
