/*
 * Decodes each server packet into a list of typed values and acts on it by its command code,
 * updating game state and screens and sometimes sending replies. dispatch reads a short command
 * code, then parses typed fields (shorts, bytes, ints, strings and byte arrays) into the shared
 * Network instance until the stream ends, and switches on the code. Most handlers read fields by
 * their position in that instance, and dispatch clears it afterwards. The handlers share static
 * state: the StatusPanel, PetMenuScreen and MenuScreen singletons held here, GameState statics,
 * and a scratch buffer that collects image chunks across packets. The send helpers write command
 * packets through the controller given to the constructor, so a dispatcher must be constructed
 * before any send.
 */
package work.main;

import app.ui.AlertDialog;
import app.ui.BoolValue;
import app.ui.ByteValue;
import app.ui.CacheManager;
import app.ui.Config;
import app.ui.IdHolder;
import app.ui.IntValue;
import app.ui.LabelValue;
import app.ui.PacketWriter;
import app.ui.ShortValue;
import app.ui.StringValue;
import app.ui.TextCodec;
import app.ui.UiUtil;
import app.ui.Value;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import work.battle.BattleScreen;
import work.constants.GameText;
import work.constants.Sprite;
import work.entity.BattleUnit;
import work.entity.Boss;
import work.entity.GameState;
import work.entity.Monster;
import work.entity.PhoneRecord;
import work.entity.Piece;
import work.entity.TileMap;
import work.entity.TiledScroller;
import work.entity.Tower;
import work.entity.Unit;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList;
import work.widget.ScrollList2;
import work.widget.TextField2;
import work.widget.Widget;

// Turns incoming server packets into game actions.
public final class PacketDispatcher {
  /**
   * The controller stored by the constructor. Every send helper writes through its secondary
   * handler, and the handlers for 1010, 1052, 1066 and 1530 read its flags or reset its handlers,
   * so it must be set before any of those paths run.
   */
  public static GameController connection = null;
  // 分块接收中的图片字节缓冲区
  private static byte[] scratch = null;
  // 图片写入偏移量
  private static short imageOffset = 0;

  /**
   * Singletons fetched once, when the class loads, and used by the handlers under other names:
   * gameState is the StatusPanel, actionQueue the PetMenuScreen and dataStore the MenuScreen. Code
   * that replaces one of those instances later is not seen here.
   */
  private static StatusPanel gameState = StatusPanel.getInstance();
  private static PetMenuScreen actionQueue = PetMenuScreen.getInstance();
  private static MenuScreen dataStore = MenuScreen.getInstance();

  /**
   * Set by packet 1158 from value 2, even when the map screen is closed and no prompt appears.
   */
  public static int targetId = 0;
  /**
   * Set to true by 1008 sub 1 or 3 only when a new place record is created; nothing here clears it
   * again.
   */
  public static boolean needsRefresh = false;

  /**
   * The controller is kept in a static field, so the most recently constructed dispatcher decides
   * where every send goes.
   */
  public PacketDispatcher(GameController conn) {
    connection = conn;
  }

  /**
   * Reads one whole packet, parses every typed field into the shared Network instance, acts on the
   * command code and leaves the instance empty. Handlers must finish with the values before they
   * return.
   */
  public static void dispatch(DataInputStream input) throws IOException {
    // The command code is a 16-bit number at the head of the packet, read before any typed field,
    // so it never appears in net.values.
    short code = input.readShort();
    Network net = Network.getInstance();
    // Values left over from the previous packet are dropped first, so index 0 of net.values is
    // always the first field of this packet.
    net.clear();
    try {
      byte flag;
      // Each field is a type byte followed by its payload. The loop ends when read() reports end
      // of stream. An IOException part way through also ends it, through the empty catch, and the
      // fields read so far are still dispatched.
      while ((flag = (byte) input.read()) != -1) {
        // A type byte with no case adds nothing and reads no payload, so the byte after it is
        // taken as the next type byte.
        switch (flag) {
          // Types 1 and 3 both carry a 16-bit value, and types 4 and 5 a 32-bit one. Handlers tell
          // fields apart only by their index, not by their type byte.
          case 1:
            net.values.addElement(new ShortValue(input.readShort()));
            break;
          case 2:
            net.values.addElement(new ByteValue(input.readByte()));
            break;
          case 3:
            net.values.addElement(new ShortValue(input.readShort()));
            break;
          case 4:
          case 5:
            net.values.addElement(new IntValue(input.readInt()));
            break;
          case 6:
            // Strings are decoded by TextCodec and wrapped as LabelValue. Handlers read them back
            // with getString or readString at their index.
            String str = TextCodec.readString(input);
            net.values.addElement(new LabelValue(str));
            break;
          case 7:
            // The length prefix is read as an unsigned 16-bit number, so a prefix of 0xFFFF means
            // 65535 bytes, not -1.
            int len = UiUtil.unsignedShort(input.readShort());
            byte[] data = new byte[len];
            input.read(data);
            // The array goes into net.values as it is, without a Value wrapper around it.
            net.values.addElement(data);
            break;
        }
      }
    } catch (IOException ex) {}
    // Each case reads its fields by their index in net.values. A code with no case is parsed and
    // then dropped when the values are cleared.
    switch (code) {
      case 1004: {
        // Chat line: value 0 is the group id, values 1 and 2 are two flags, value 4 is the sender
        // name and value 6 the text. Value 3 is skipped, and value 5 is read and dropped before
        // GameController.addMessage gets the rest.
        int groupId = net.getInt(0);
        short flagC = net.getShort(1);
        short flagD = net.getShort(2);
        String nameA = net.getString(4);
        net.getString(5);
        GameController.addMessage(flagC, 0, net.getString(6), nameA, flagD, groupId);
        break;
      }

      case 1005: {
        // A movement report is handled only when value 2 is 0. Value 0 is the unit id, values 3
        // and 4 its new tile, and value 1 the facing passed to moveTo.
        if (net.getByte(2) == 0) {
          int id = net.getInt(0);
          // Reports about the player's own id are ignored.
          if (GameState.player != null && GameState.player.getId() == id)
            break;
          Unit bonus = GameState.findMonster(id);
          if (bonus != null) {
            // A known monster that ends up more than 18 tiles from the player on either axis is
            // removed instead of moved. For example, with the player at x 10 and a report of x 30
            // the gap is 20, so the monster leaves GameState.
            if (Math.abs(GameState.player.sizeX - net.getShort(3)) > 18 ||
                Math.abs(GameState.player.sizeY - net.getShort(4)) > 18) {
              GameState.removeMonster(id);
              break;
            }
            bonus.moveTo((byte) net.getShort(3), (byte) net.getShort(4), net.getByte(1));
          } else if (Math.abs(GameState.player.sizeX - net.getShort(3)) <= 18 && Math
              .abs(GameState.player.sizeY - net.getShort(4)) <= 18 &&
              GameState.monsters.size() < 20) {
            // An unknown unit is asked for only when it is within 18 tiles on both axes and fewer
            // than 20 monsters are held. The request goes out as command 1014, the same code that
            // applyMapChunk handles when monster data comes in.
            Network.getInstance();
            Network.send(1014, new IntValue(id));
          }
        }
        break;
      }

      case 1006:
        handleSceneInit(net);
        break;

      case 1008: {
        // 1008 carries one item record. Value 0 picks the sub-case, value 1 is the record id and
        // value 2 its owner. The record found or made in the switch is then filled from fixed
        // indexes after it.
        Screen.setLoading(false, false);
        PhoneRecord soldier = null;
        // Screen 4 is looked up before the switch because the -55 branch adds a slot only while it
        // is open, and the refresh at the end uses the same screen again.
        GameScreen aScreen = ScreenStack.getInstance().findScreen(4);
        switch (net.getByte(0)) {
          case 1:
          case 3:
            // Subs 1 and 3 apply only to records owned by the player. For any other owner the
            // inner switch ends with soldier null, and only the screen refreshes run.
            if (net.readInt(2) != GameState.player.getOwnerId())
              break;
            // Value 5 chooses the list that gets the record. Values 1 to 15 move it from places to
            // buildings; -55 puts it among StatusPanel's slots; 0 takes it out of buildings,
            // specials and pet skills and puts it among places. Any other value leaves soldier
            // null.
            if (net.getByte(5) >= 1 && net.getByte(5) <= 15) {
              GameState.removePlace(net.getInt(1));
              soldier = GameState.findBuilding(net.getInt(1));
              // An existing building keeps its object, so the field copy below updates it in
              // place. A missing one is created from value 1 (the id), value 10 and value 3.
              if (soldier == null)
                soldier = GameState.createBuilding(net.getInt(1), net
                    .getInt(10), net.getShort(3));
            } else if (net.getByte(5) == -55) {
              if (aScreen != null) {
                soldier = gameState.findSlot(net.getInt(1));
                if (soldier == null) {
                  soldier = gameState.addSlot(
                      net.getInt(1), net.getInt(10), net
                          .getShort(3));
                }
              }
            } else if (net.getByte(5) == 0) {
              GameState.removeBuilding(net.getInt(1));
              GameState.removeSpecial(net.getInt(1));
              PetMenu.getInstance().removeSkill(net.getInt(1));
              soldier = GameState.findPlace(net.getInt(1));
              if (soldier == null) {
                soldier = GameState.addPlace(net.getInt(1), net
                    .getInt(10), net.getShort(3));
                // Only a newly created place sets this flag; reusing an existing place leaves it
                // as it was.
                needsRefresh = true;
              }
            }
            // The shortcut bar of the map screen 3 is refreshed after any of the three branches,
            // as long as that screen is open.
            GameScreen mScreen = ScreenStack.getInstance().findScreen(3);
            if (mScreen != null)
              work.main.GameScreen.getInstance().refreshShortcuts();
            break;

          // Sub 12 gives the record to a pet: first to PetMenu's owner when value 2 matches it,
          // otherwise to the selected monster when value 2 matches that.
          case 12:
            if (PetMenu.getInstance().getOwner() != null &&
                net.getInt(2) == PetMenu.getInstance().getOwner().getId()) {

              GameState.removePlace(net.getInt(1));
              soldier = PetMenu.getInstance().findPiece(net.getInt(1));
              if (soldier == null) {
                PetMenu petMenu = PetMenu.getInstance();
                // A new pet skill is built straight from values 1, 10 and 3 and appended to
                // PetMenu.skills, so the field copy below fills the same object.
                PhoneRecord piece = new PhoneRecord(net.readInt(1), net.readInt(10), net.readShort(3));
                petMenu.skills.addElement(piece);
                soldier = piece;
              }
              break;
            }
            if (GameState.selectedMonster != null &&
                net.getInt(2) == GameState.selectedMonster.getId()) {

              GameState.removePlace(net.getInt(1));
              // Specials belong to one monster at a time. The count field holds the owner id from
              // value 2 (set below), so a record for a different owner empties the list before
              // this one is added. Specials held for owner 500 are cleared by a record for owner
              // 600.
              if (GameState.specials.size() > 0 && (
                  (PhoneRecord) GameState.specials.elementAt(0)).count != net.readInt(2))
                GameState.specials.removeAllElements();
              soldier = GameState.findSpecial(net.getInt(1));
              if (soldier == null)
                soldier = GameState.addSpecial(
                    net.getInt(1), net.getInt(10), net.getShort(3));
            }
            break;
        }
        // The field copy maps values to fields: 4 sheetY, 3 tileY, 5 layer, 6 tileX, 7 sheetX, 8
        // seed, 9 timeStamp, 10 mapY, 11 label, 12 width, 13 height and 14 flags. The owner in
        // value 2 goes to count.
        if (soldier != null) {
          soldier.sheetY = net.readShort(4);
          soldier.tileY = net.readShort(3);
          soldier.layer = net.readByte(5);
          soldier.tileX = net.readShort(6);
          soldier.sheetX = net.readShort(7);
          soldier.seed = net.readInt(8);
          soldier.timeStamp = net.readInt(9);
          soldier.mapY = net.readInt(10);
          soldier.label = net.readString(11);
          soldier.width = net.readShort(12);
          soldier.height = net.readShort(13);
          soldier.flags = net.readByte(14);
          soldier.count = net.getInt(2);
          // A record whose tileX falls in StatusPanel's kind range 8 also clears GameState.paused.
          if (StatusPanel.isInKindRange(soldier.tileX, 8))
            GameState.paused = false;
        }
        // Every open screen that shows items is laid out again, each with its own grid ids. Screen
        // 5 uses 5008 and 5012, screen 4 also refreshes its slots, and screen 59 also redraws its
        // pet view.
        GameScreen scr = ScreenStack.getInstance().findScreen(5);
        if (scr != null) {
          actionQueue.layoutSection(scr, 5008, 5012, false, StatusPanel.getSlotKind(scr));
          StatusPanel.updateStatusText(scr);
        }
        if (aScreen != null) {
          actionQueue.layoutSection(aScreen, 4003, 0, false, StatusPanel.getSlotKind(aScreen));
          gameState.refreshSlots(aScreen);
        }
        scr = ScreenStack.getInstance().findScreen(7);
        if (scr != null)
          actionQueue.layoutSection(scr, 7004, 0, false, StatusPanel.getSlotKind(scr));
        scr = ScreenStack.getInstance().findScreen(59);
        if (scr != null) {
          actionQueue.layoutSection(scr, 59006, 59005, false, (byte) 1);
          PetMenu.getInstance().refreshPetView(scr);
        }
        scr = ScreenStack.getInstance().findScreen(19);
        if (scr != null)
          actionQueue.layoutSection(scr, 19002, 19003, false, StatusPanel.getSlotKind(scr));
        break;
      }

      case 1009:
        dispatchShortOp(net);
        break;

      case 1010:
        // 1010 carries its action as a short in value 6. For the actions that move or remove
        // units, value 1 is the unit id and values 2 and 3 its tile.
        Screen.setLoading(false, false);
        switch (net.getShort(6)) {
          // Actions 105 and 130 both reset the tile map.
          case 105:
          case 130:
            TileMap.getInstance();
            TileMap.reset();
            break;

          case 106:
            // Flag 1 of the controller is cleared only while its flag 256 is set.
            if (connection.hasFlag(256))
              connection.setFlag(1, false);
            break;

          case 131: {
            // Both lookups run before the id is compared with the player's, and values 2 and 3 are
            // narrowed to bytes for the player and monsters but kept as shorts for towers.
            Unit bonusa = GameState.findMonster(net.getInt(1));
            Tower towerD = GameState.findTower(net.getInt(1));
            // The unit jumps to the tile: the player, else a monster, else a tower with that id.
            // Only the first match is set down there.
            if (net.readInt(1) == GameState.player.getOwnerId()) {
              GameState.player.sizeX = (byte) net.readShort(2);
              GameState.player.sizeY = (byte) net.readShort(3);
              GameState.player.updateScreenPos();
            } else if (bonusa != null) {
              bonusa.sizeX = (byte) net.readShort(2);
              bonusa.sizeY = (byte) net.readShort(3);
              bonusa.updateScreenPos();
            } else if (towerD != null) {
              // For towers the tile is kept in attributes slots 1 and 2, and refresh() applies
              // it.
              towerD.attributes.setElementAt(new ShortValue(net.getShort(2)), 1);
              towerD.attributes.setElementAt(new ShortValue(net.getShort(3)), 2);
              towerD.refresh();
            }
            break;
          }

          case 141: {
            // Action 141 removes a unit by id. A unit that is currently selected is deselected
            // first, so Unit.selected does not keep pointing at a removed unit.
            int sum = net.getInt(1);
            if (Unit.selected != null &&
                Unit.selected.getId() == sum)
              Unit.select((Unit) null);

            // The id range picks the kind. 1 to 299999 is a tower and 1000000 to 999999999 a
            // monster: 250000 removes a tower, 5000000 removes a monster, and 500000 matches
            // neither and removes nothing.
            if (sum >= 1 && sum <= 299999) {
              GameState.removeTower(sum);
              break;
            }
            if (sum >= 1000000 && sum <= 999999999) {
              GameState.removeMonster(sum);
              // The spawn points are dropped only when more than one is held and the first belongs
              // to the removed monster.
              if (GameState.spawnPoints.size() > 1 && ((Piece) GameState.spawnPoints.elementAt(0))
                  .getId() == sum)
                GameState.spawnPoints.removeAllElements();
            }
            break;
          }

          case 148:
            // Action 148 is answered at once with a skill cast 148 on the player, with the extra
            // value 1.
            sendSkillCast((short) 148, GameState.player.getId(), (short) 0, (short) 0, (short) 0, 1);
            break;

          case 137:
            // Action 137 puts the player on the map. The tile comes from values 2 and 3, the view
            // is centred, and the player unit is selected. Controller flag 1 is cleared and flag
            // 16384 set, Sprite.clearLoadedIds runs, and a skill cast 105 is sent before the route
            // queue moves on.
            if (GameState.player != null) {
              MenuScreen.markReady();
              GameState.player.setPosition(net.readShort(2), net.readShort(3));
              TileMap.getInstance().centerOn(GameState.player);
              GameState.player.updateIfMoved(true);

              GameState.selectPlayerUnit();

              connection.setFlag(1, false);
              connection.setFlag(16384, true);

              Sprite.clearLoadedIds();
              sendSkillCast((short) 105, GameState.player.getId(), (short) 0, (short) 0, (short) 0, 0);
              gameState.advanceRouteQueue();
            }
            break;

          case 149:
            // Action 149 ends the application through MyMidlet.
            MyMidlet.instance.exit(true);
            break;

          case 102:
            GameState.clearMonsterUnit(net.getInt(1));
            break;

          case 186: {
            // Action 186 opens the screen whose id is value 5. Value 3 is the option that chose it
            // and decides what each screen asks for next.
            int kind = net.getInt(5);
            // Kind 1 opens no screen; it shows the guest notice, with confirm codes 50 and 51.
            if (kind == 1) {
              work.main.GameScreen.getInstance().showConfirm("",
                  "您现在是游客试玩身份，无法进入练级地图，如果需要则进行注册，点击左键进入帐号注册",
                  (byte) 50, (byte) 51);
              break;
            }
            // The screen is pushed before the per-kind switch, so every kind below already has it
            // on the stack.
            GameScreen screen = ScreenStack.getInstance().pushScreen(kind, (byte) 3, new GameScreen(0, 0, 0, -1));
            switch (kind) {
              case 0:
                switch (net.getShort(3)) {
                  // Option 2830 asks with 1526 sub 5 and the context id. Option 2831 shows menu
                  // message 564 with keys 33 and 34 of screen 3.
                  case 2830:
                    Network.getInstance();
                    Network.send(1526, new ByteValue((byte) 5), new ByteValue((byte) work.main.GameScreen.contextId));
                    break;
                  case 2831:
                    ScreenStack g1 = ScreenStack.getInstance();
                    String s = GameText.messages[564];
                    ScreenStack.getInstance();
                    int i1 = ScreenStack.toKey(3) + 33;
                    ScreenStack.getInstance();
                    g1.showMenu(s, "", i1, ScreenStack.toKey(3) + 34, false, ScreenStack.getInstance().findScreen(3), null);
                    break;
                }
                break;

              // Screen 47 turns the option into slot 1: 2820 gives 4, 2821 gives 5, 2828 gives 8,
              // 2837 gives 12 and 2839 gives 14. Only 2839 leaves before the pet list is filled;
              // every other option, listed or not, fills it.
              case 47:
                screen.setTitle(GameText.moduleLabels[52], GameText.actionLabels[0], GameText.actionLabels[1]);
                // With no pets held, the screen is closed again and message 568 is shown for one
                // second.
                if (GameState.monsterList.size() == 0) {
                  ScreenStack.getInstance().dismissScreen(47);
                  ScreenStack.getInstance().showDialog("", GameText.messages[568], 144, 0, (Display.height >> 1) - 40, 1000L);
                  break;
                }
                if (net.getShort(3) == 2820) {
                  screen.setSlot(1, new ByteValue((byte) 4));
                } else if (net.getShort(3) == 2821) {
                  screen.setSlot(1, new ByteValue((byte) 5));
                } else if (net.getShort(3) == 2828) {
                  screen.setSlot(1, new ByteValue((byte) 8));
                } else if (net.getShort(3) == 2837) {
                  screen.setSlot(1, new ByteValue((byte) 12));
                } else if (net.getShort(3) == 2839) {
                  screen.setSlot(1, new ByteValue((byte) 14));
                  break;
                }
                PetMenu.getInstance();
                PetMenu.populateList(screen, GameState.monsterList);
                break;

              case 48:
                // Slot 0 keeps the option value itself. Option 2811 asks the server with 1130 sub
                // 2, and 2810 lays out the list already held.
                screen.setSlot(0, (ShortValue) net.values.elementAt(3));
                if (net.getShort(3) == 2811) {
                  Network.getInstance();
                  Network.send(1130, new ByteValue((byte) 2), new IntValue(work.main.GameScreen.contextId));
                } else if (net.getShort(3) == 2810) {
                  PetMenu.getInstance().layoutPetList(screen);
                }
                break;

              case 103:
                // Screen 103's slot 1 takes the mode for the option: 2823 gives 4, 2824 gives 5,
                // 2825 gives 1, 2826 gives 2, 2827 gives 3 and 2847 gives 6.
                // MenuScreen.updateStatusText then runs whatever the option was.
                switch (net.getShort(3)) {
                  case 2823:
                    screen.getSlot(1).setValue(4);
                    break;
                  case 2824:
                    screen.getSlot(1).setValue(5);
                    break;
                  case 2825:
                    screen.getSlot(1).setValue(1);
                    break;
                  case 2826:
                    screen.getSlot(1).setValue(2);
                    break;
                  case 2827:
                    // Mode 3 starts with new empty history lists and two nine-entry arrays, so the
                    // first 1009 sub 107 reply finds the left offer empty and fills it.
                    dataStore.history = new Vector();
                    dataStore.history2 = new Vector();
                    // The mode 3 replies (1009 sub 107) fill these under their other names.
                    dataStore.leftOffer = dataStore.history;
                    dataStore.rightOffer = dataStore.history2;
                    dataStore.widths = new int[9];
                    dataStore.rowHeights = new int[9];
                    screen.getSlot(1).setValue(3);
                    break;
                  case 2847:
                    screen.getSlot(1).setValue(6);
                    break;
                }
                MenuScreen.updateStatusText(screen);
                break;

              case 16:
                // 分解: the equipment that can be decomposed (1521 sub 9).
                gameState.applyPanelState(true, screen);
                break;

              case 51:
                // 合成: the panel starts empty, with the first amount (3) chosen.
                gameState.initPanel();
                screen.setSlot(3, new IntValue(3));
                StatusPanel.setButtonLabels(screen, 4, 0, 0);
                break;

              case 73:
                // Only option 2816 sets mode 10 and sends 1403 sub 10 with the context id, slot 4
                // and the tile height. Other options leave the screen as it was pushed.
                if (net.getShort(3) == 2816) {
                  screen.setSlot(0, new ByteValue((byte) 10));
                  MenuScreen.onEnter(screen);
                  Network.getInstance();
                  Network.send(1403, new ByteValue((byte) 10), new IntValue(work.main.GameScreen.contextId), screen.getSlot(4), new ByteValue(GameText.tileHeight));
                }
                break;

              case 66:
                // Slot 8: a row in state 2 is learnt with the bag's silver once answered yes.
                screen.setSlot(8, new IntValue(0));
                // Options 1 to 3 choose the list: slot 6 becomes 0, 1 or 2, and 1103 goes out with
                // sub 3, 11 or 10. 1103 sub 6 later reads slot 6 with the same mapping to ask for
                // the list again.
                if (net.getShort(3) == 1) {
                  screen.setSlot(7, new IntValue(0));
                  screen.setSlot(6, new IntValue(0));
                  Network.getInstance();
                  Network.send(1103, new ByteValue((byte) 3), new IntValue(work.main.GameScreen.contextId), (ByteValue) screen.getSlot(0), new ByteValue((byte) 7));
                } else if (net.getShort(3) == 2) {
                  screen.setSlot(7, new IntValue(0));
                  screen.setSlot(6, new IntValue(1));
                  Network.getInstance();
                  Network.send(1103, new ByteValue((byte) 11), new IntValue(work.main.GameScreen.contextId), (ByteValue) screen.getSlot(0), new ByteValue((byte) 7));
                } else if (net.getShort(3) == 3) {
                  screen.setSlot(7, new IntValue(0));
                  screen.setSlot(6, new IntValue(2));
                  Network.getInstance();
                  Network.send(1103, new ByteValue((byte) 10), new IntValue(work.main.GameScreen.contextId), (ByteValue) screen.getSlot(0), new ByteValue((byte) 7));
                }
                break;

              case 70:
                // Slot 1 keeps the option. Options 2808, 2833 and 2836 send 1138 sub 6 with the
                // short 1, 5 or 6, and only 2836 also sets the labels for the mode.
                screen.setSlot(1, (ShortValue) net.values.elementAt(3));
                if (net.getShort(3) == 2808) {
                  Network.getInstance();
                  Network.send(1138, new ByteValue((byte) 6), new IntValue(work.main.GameScreen.contextId), new ShortValue((short) 1));
                } else if (net.getShort(3) == 2833) {
                  Network.getInstance();
                  Network.send(1138, new ByteValue((byte) 6), new IntValue(work.main.GameScreen.contextId), new ShortValue((short) 5));
                } else if (net.getShort(3) == 2836) {
                  Network.getInstance();
                  Network.send(1138, new ByteValue((byte) 6), new IntValue(work.main.GameScreen.contextId), new ShortValue((short) 6));
                  StatusPanel.setLabelsForMode(screen);
                }
                break;

              case 96:
                // Slot 0 keeps the option, and MenuScreen.getSizeFor of it goes out with 1519 sub
                // 5 before the panels are set up.
                screen.setSlot(0, (ShortValue) net.values.elementAt(3));
                Network.getInstance();
                Network.send(1519, new ByteValue((byte) 5), new ByteValue(MenuScreen.getSizeFor(screen.getSlot(0).intValue())));
                dataStore.setupPanels(screen);
                break;

              case 72:
                // The page (from 1) that the list's requests send, and the row count that the
                // answer 1519 sub 4 writes; the page count comes with it in slot 1.
                screen.setSlot(0, new ShortValue((short) 1));
                screen.setSlot(2, new ByteValue((byte) 0));
                screen.setSlot(4, (ShortValue) net.values.elementAt(3));
                MenuScreen.initSummonPanel(screen);
                Network.getInstance();
                Network.send(1519, new ByteValue((byte) 4), (ShortValue) screen.getSlot(0), new ByteValue(GameText.iconHeight), new ByteValue(MenuScreen.getSizeFor(screen.getSlot(4).intValue())));
                break;

              case 94:
                // Screen 94 starts at stage 0.
                PetMenu.getInstance().setStage(screen, 0);
                break;

              case 71:
                // Slot 2 keeps the option for the info layout.
                screen.setSlot(2, (ShortValue) net.values.elementAt(3));
                MenuScreen.layoutInfoScreen(screen);
                break;

              case 82:
                // Option 2829 starts at page 1 and asks with 1136 sub 1, slot 1 and the cell
                // width. Option 2850 asks through MenuScreen.sendPageRequest instead.
                if (net.getShort(3) == 2829) {
                  screen.setSlot(0, new ByteValue((byte) 1));
                  dataStore.refreshView(screen);
                  Network.getInstance();
                  Network.send(1136, new ByteValue((byte) 1), (ByteValue) screen.getSlot(1), new ByteValue(GameText.cellWidth));
                } else if (net.getShort(3) == 2850) {
                  MenuScreen.getInstance().sendPageRequest((byte) 1, (byte) 6);
                }
                break;

              case 115:
                // Only option 2849 loads text set 11 into screen 115.
                if (net.getShort(3) != 2848 && net.getShort(3) == 2849) {
                  CacheManager.getInstance().loadTexts(screen, 115, 11);
                }
                break;

              case 75: {
                // Options 2817 to 2819 choose index 0 to 2, which is written to slot 2 and used to
                // load text set 12 to 14; for example, 2818 loads set 13. Any other option changes
                // nothing.
                int i1 = -1;
                switch (net.getShort(3)) {
                  case 2817: i1 = 0; break;
                  case 2818: i1 = 1; break;
                  case 2819: i1 = 2; break;
                }
                if (i1 != -1) {
                  screen.getSlot(2).setValue(i1);
                  CacheManager.getInstance().loadTexts(screen, 75, i1 + 12);
                }
                break;
              }

              case 122:
                Screen.setLoading(false, false);
                // Slot 0 is true for option 2838, which also takes title label 77, and false for
                // 2837. Other options leave slot 0 unset.
                if (net.getShort(3) == 2838) {
                  screen.setSlot(0, new BoolValue(true));
                  screen.setTitle(GameText.moduleLabels[77], GameText.actionLabels[0], GameText.actionLabels[1]);
                } else if (net.getShort(3) == 2837) {
                  screen.setSlot(0, new BoolValue(false));
                }
                break;

              case 111:
                // The page's labels sized to their text; its list of consigned pets (1138 sub 7
                // and 9 add to it) starts empty.
                PetMenuScreen.initSlotCounts(screen);
                actionQueue.slotsA = new Vector();
                // Option 2833 asks for the first list with 1138 sub 6 and the short 5.
                if (net.getShort(3) == 2833) {
                  Network.getInstance();
                  Network.send(1138, new ByteValue((byte) 6), new IntValue(work.main.GameScreen.contextId), new ShortValue((short) 5));
                }
                break;

              case 112:
                // The pet search: its labels sized to their text.
                PetMenuScreen.initCountLabels(screen);
                break;
            }
            break;
          }

          case 250: {
            // Action 250 opens the screen in value 5, as 186 does, and reads its option from value
            // 3 and an id from value 2.
            GameScreen screen = ScreenStack.getInstance().pushScreen(net.readInt(5), (byte) 3, new GameScreen(0, 0, 0, -1));
            switch (net.getInt(5)) {
              case 56: {
                Screen.setLoading(false, false);
                // Screen 56 keeps the option in slot 1 and the id in slot 2. The replies are
                // handled by dispatchByteOp as 1521 sub 4 or 5.
                int npcId = net.getInt(2);
                short option = net.getShort(3);
                screen.setSlot(1, new ShortValue(option));
                screen.setSlot(2, new IntValue(npcId));
                // The page (from 1) and the page size (the rows of grid 56003) that the requests
                // send and the answer 1521 sub 4/5 caps its rows at; slot 4 the number parked
                // before a confirm (StatusPanel.selectConfirm).
                screen.setSlot(0, new ByteValue((byte) 1));
                screen.setSlot(3, new ByteValue((byte) ((GridView) screen.getWidget(56003)).getRowCount()));
                screen.setSlot(4, new IntValue(0));
                // Options 2803 and 2815 ask with 1521 sub 4 and take title label 44. Options 2804,
                // 2805, 2806 and 2812 ask with sub 5 and take label 45. For the same 2803 and 2815
                // (0xAF3 and 0xAFF), dispatchByteOp rewrites each row's flag to 0 or 2.
                switch (option) {
                  case 2803:
                  case 2815:
                    screen.titleTexts[2] = GameText.moduleLabels[44];
                    Network.getInstance();
                    Network.send(1521, new ByteValue((byte) 4), (IntValue) screen.getSlot(2), (ByteValue) screen.getSlot(0), (ByteValue) screen.getSlot(3));
                    break;

                  case 2804:
                  case 2805:
                  case 2806:
                  case 2812:
                    screen.titleTexts[2] = GameText.moduleLabels[45];
                    Network.getInstance();
                    Network.send(1521, new ByteValue((byte) 5), (IntValue) screen.getSlot(2), (ByteValue) screen.getSlot(0), (ByteValue) screen.getSlot(3));
                    break;
                }
                break;
              }

              case 7:
                // Screen 7 takes the march mode from the option, 2844 giving 2, 2845 giving 3 and
                // any other 0, before the panel opens.
                switch (net.getShort(3)) {
                  case 2844:
                    StatusPanel.marchMode = 2;
                    break;
                  case 2845:
                    StatusPanel.marchMode = 3;
                    break;
                  default:
                    StatusPanel.marchMode = 0;
                    break;
                }
                gameState.open(screen);
                break;

              case 99:
                // Screen 99 selects the entry for value 2 and asks for rankings with 1151 sub 1
                // and slots 3, 1 and 0. handleRankingRank handles the 1151 packets that fill the
                // screen.
                actionQueue.selectEntry(screen, net.getInt(2));
                Network.getInstance();
                Network.send(1151, new ByteValue((byte) 1), (ShortValue) screen.getSlot(3), (ByteValue) screen.getSlot(1), (ByteValue) screen.getSlot(0));
                break;
            }
            break;
          }
        }
        break;

      // 1012 is answered straight back by sendKeyReply, with no change to game state.
      case 1012:
        sendKeyReply(net);
        break;

      case 1014:
        applyMapChunk(net);
        break;

      case 1015:
        handleNotice2(net);
        break;

      case 1017:
        applyPropertyUpdates(net);
        break;

      case 1019:
        handleObjectUpdate(net);
        break;

      case 1023:
        handleSystemNotice(net);
        break;

      case 1026:
        handleEnterRoom(net);
        break;

      case 1030:
        handleProposalDialog(net);
        break;

      case 1031:
        removeItem(net);
        break;

      case 1032:
        handleNotice(net);
        break;

      case 1033:
        updateItemSlots(net);
        break;

      case 1037:
        applyNotice(net);
        break;

      case 1038:
        handleEffectUpdate(net);
        break;

      case 1040:
        applyPhaseChange(net);
        break;

      case 1041: {
        // 1041: when value 0 is 101, the battle unit stored under value 1 gets flag 16. Any other
        // value, or an unknown unit, changes nothing.
        int a = net.getInt(0);
        int b = net.getInt(1);
        BattleUnit us = (BattleUnit) GameState.store.get(b);
        if (us != null &&
            a == 101)
          us.addFlag(16);
        break;
      }

      case 1042:
        removeEntity(net);
        break;

      case 1043:
        handleConfirmDialog(net);
        break;

      case 1044:
        applyChatText(net);
        break;

      case 1048:
        handleItemDrop(net);
        break;

      case 1049:
        // 1049 value 0: 1 and 2 show menu messages 323 and 321 on screen 3, each with its own key
        // pair. 3 replaces MenuScreen's records with five-value records starting at index 1.
        switch (net.getByte(0)) {
          case 1: {
            ScreenStack g = ScreenStack.getInstance();
            String text2 = GameText.messages[323];
            ScreenStack.getInstance();
            int i = ScreenStack.toKey(3) + 35;
            ScreenStack.getInstance();
            g.showMenu(text2, "", i,
                ScreenStack.toKey(3) + 36, false, ScreenStack.getInstance().findScreen(3), null);
            break;
          }
          case 2: {
            ScreenStack g = ScreenStack.getInstance();
            String text2 = GameText.messages[321];
            ScreenStack.getInstance();
            int i = ScreenStack.toKey(3) + 37;
            ScreenStack.getInstance();
            g.showMenu(text2, "", i,
                ScreenStack.toKey(3) + 38, false, ScreenStack.getInstance().findScreen(3), null);
            break;
          }
          case 3:
            // Both fields are cleared before the new records are set.
            dataStore.records = null;
            dataStore.recordCache = null;
            dataStore.records = UiUtil.sliceRecords(5, 1, net);
            break;
        }
        break;

      case 1052: {
        // 1052 hands the session to a game server. Value 0 is the server id, 1 the user id, 2 the
        // port, 3 the host, and 4 and 5 two key bytes. A port of 0 means no handover: both
        // connection handlers are closed and reset.
        int port = net.getInt(0);
        int userId = net.getInt(1);
        int port2 = net.getInt(2);
        String param1 = net.getString(3);
        byte k7 = net.getByte(4);
        byte params4 = net.getByte(5);
        PacketWriter pkd = new PacketWriter();
        if (port2 == 0) {
          // With port 0, value 0 equal to 1 and value 3 equal to IDOK, the stored login record is
          // read. When its first field is 2, a resource's first two lines and the record's second
          // field are passed to an AlertDialog. Any exception there is swallowed.
          if (port == 1) {
            if (param1.compareTo("IDOK") == 0) {
              String configStr = PhoneRecord.readRecordString("PET_OL_Login", 1);
              if (configStr != null) {
                String[] arr = UiUtil.splitString(configStr, "|");
                if (arr[0].equals("2"))
                  try {
                    byte[] config = UiUtil.loadResourceBytes("fenbaoid.o", true, 4);
                    if (config != null) {
                      String fenbaoStr = new String(config, "UTF-8");
                      String[] parts = UiUtil.splitString(fenbaoStr, "\n");
                      AlertDialog dialog = new AlertDialog();
                      dialog.show("10000000000", "A" + parts[0] + "," + parts[1] + "," + arr[1]);
                    }
                  } catch (Exception ex) {}
              }
            } else {
              param1.compareTo("IDFAIL");
            }
          }
          connection.primaryHandler.close();
          connection.primaryHandler.reset();
          connection.secondaryHandler.close();
          connection.secondaryHandler.reset();
          break;
        }
        connection.primaryHandler.close();
        connection.primaryHandler.reset();
        GameController.multiPacket = false;
        Config.serverId = port;
        String ip = param1;
        connection.secondaryHandler.reset();
        connection.secondaryHandler.prepare();
        connection.secondaryHandler.url = "socket://" + ip + ":" + port2;
        connection.secondaryHandler.keys[0] = k7;
        connection.secondaryHandler.keys[1] = params4;
        // The login for the new server is written before the handler starts: command 1052 with the
        // server id, the user id, StatusPanel's data count as one byte and a short 0. Bit 0x1 of
        // the handler state is set before start.
        pkd.setCommand(1052);
        pkd.writeInt(Config.serverId);
        pkd.writeInt(userId);
        pkd.writeByte((byte) gameState.dataCount);
        pkd.writeShort(0);
        connection.sendToSecondary(pkd.toBytes());
        connection.secondaryHandler.state |= 0x1;
        connection.secondaryHandler.start();
        break;
      }

      case 1055:
        // 1055 reports a registration: value 0 is 0 for an account and 2 for a guest.
        Screen.setLoading(false, false);
        switch (net.getByte(0)) {
          case 0: {
            GameScreen authScreen = ScreenStack.getInstance().pushScreen(2, (byte) 3, new GameScreen(0, 0, 0, -1));
            ScreenStack.getInstance().showDialog("", "账号注册成功，建议发一条短信给官方,保证账号安全。短信移动运营商收费0.1元，其他无收费", 80,
                0, (Display.height >> 1) - 40, 5000L);
            // The registration time and three reward values, starting at index 1, are kept on
            // PetMenuScreen.
            actionQueue.registerTime = System.currentTimeMillis();
            actionQueue.registerRewards = new Value[3];
            Value[] ks = UiUtil.sliceRecords(3, 1, net);
            actionQueue.registerRewards = ks;
            // Saved names in StatusPanel.labels2 fill the login fields only when the name field is
            // empty, and labels2 is dropped either way.
            if (authScreen != null && StatusPanel.labels2 != null) {
              TextField2 userName = (TextField2) authScreen.getWidget(2015);
              String curName = userName.takeText().toString();
              if (curName == null || curName.equals("")) {
                userName.setText(StatusPanel.labels2[0]);
                TextField2 password = (TextField2) authScreen.getWidget(2016);
                password.setText(StatusPanel.labels2[1]);
              }
            }
            StatusPanel.labels2 = null;
            break;
          }

          case 2: {
            // For a guest, the name (value 1) and the password (value 2) go into the login fields
            // of screen 2 when it is open, and both are shown in a dialog.
            GameScreen QQScreen = ScreenStack.getInstance().findScreen(2);
            String name = net.getString(1);
            String pas = net.getString(2);
            if (QQScreen != null) {
              QQScreen.removeWidget(2099);
              QQScreen.setCurrentId(2006);
              ((TextField2) QQScreen.getWidget(2015)).setText(name);
              ((TextField2) QQScreen.getWidget(2016)).setText(pas);
            }
            ScreenStack.getInstance().showDialog("游客注册成功!", "游客账号:" + name +
                "_密码:" + pas, 160, 0, (Display.height >> 1) - 40, 0L);
            break;
          }
        }
        break;

      case 1056:
        handleMapEvent(net);
        break;

      case 1058:
        net.getInt(0);
        net.getByte(1);
        break;

      case 1060:
        applyUnitStats(net);
        break;

      case 1061:
        applyPanelFlag(net);
        break;

      case 1062:
        showOfflineTime(net);
        break;

      case 1063:
        showRankList(net);
        break;

      case 1066:
        openUrl(net);
        break;

      case 1077: {
        Screen.setLoading(false, false);
        // 1077 fills the status table on screen 10 only when that screen is open.
        GameScreen ps_screen = ScreenStack.getInstance().findScreen(10);
        if (ps_screen != null)
          gameState.loadStatusTable(net, ps_screen);
        break;
      }

      case 1080:
        loadRoleList(net);
        break;

      case 1081:
        deleteRole(net);
        break;

      case 1103:
        handleItemUpdate(net);
        break;

      case 1107:
        handleGroupEvent(net);
        break;

      case 1110: {
        // 1110: value 2 is the page id, and value 0 and value 3 go with it to TileMap.setPage.
        // Value 1 is read and dropped.
        int a = net.getInt(0);
        net.getInt(1);
        int pageid = net.getInt(2);

        String name = net.getString(3);
        TileMap.getInstance().setPage(pageid, a, name);
        break;
      }

      case 1126:
        applyTileLayout(net);
        break;

      case 1127:
        handleQueueUpdate(net);
        break;

      case 1129:
        refreshPlayerInfo(net);
        break;

      case 1130:
        handleStateChange(net);
        break;

      case 1134:
        applyItemUpdates(net);
        break;

      case 1136:
        handleSlotList(net);
        break;

      case 1137:
        handleStatusUpdate(net);
        break;

      case 1138:
        handleGroupMembers(net);
        break;

      case 1140:
        handleTeamUpdate(net);
        break;

      case 1141:
        applyMapObjects(net);
        break;

      case 1142:
        applyObjectFlag(net);
        break;

      case 1144:
        setFriendList(net);
        break;

      case 1145:
        handleListData(net);
        break;

      case 1151:
        handleRankingRank(net);
        break;

      case 1157:
        handleTeamData(net);
        break;

      case 1158: {
        // 1158 asks on screen 3 with message 569 and keys 31 and 32, but only when that screen is
        // open.
        GameScreen mScreen = ScreenStack.getInstance().findScreen(3);
        if (mScreen != null) {
          ScreenStack g = ScreenStack.getInstance();
          String text2 = GameText.messages[569];
          ScreenStack.getInstance();
          int i = ScreenStack.toKey(3) + 31;
          ScreenStack.getInstance();
          g.showMenu(text2, "", i,
              ScreenStack.toKey(3) + 32, false, mScreen, null);
        }
        // The id is stored whether or not the prompt was shown.
        targetId = net.getInt(2);
        break;
      }

      case 1170: {
        short k9;
        // 1170 value 0: 0 is a prompt, 2 and 4 fill the ranking grid of screen 98, and 3 fills the
        // detail lines of screen 89.
        switch (k9 = net.getShort(0)) {
          case 0: {
            // Sub 0 shows the text in value 2 on screen 3 and stores value 1 in slot 0 of screen
            // 1, which must be open.
            int a = net.getInt(1);
            String text1 = net.getString(2);
            ScreenStack g = ScreenStack.getInstance();
            ScreenStack.getInstance();
            int i = ScreenStack.toKey(3) + 52;
            ScreenStack.getInstance();
            g.showMenu(text1, "", i,
                ScreenStack.toKey(3) + 53, false, ScreenStack.getInstance().findScreen(3), null);
            ScreenStack.getInstance().findScreen(1).setSlot(0, new IntValue(a));
            break;
          }

          case 2:
          case 4: {
            GameScreen rankScreen = ScreenStack.getInstance().findScreen(98);
            if (rankScreen != null) {
              // The row count in value 2 is capped by what the packet holds. After three header
              // values, each row takes 3 values for sub 2 and 7 for sub 4. A sub 4 packet of 24
              // values holds (24 - 3) / 7 = 3 rows, so a count of 5 becomes 3. A negative count
              // becomes 0.
              int count = net.getInt(2);
              int stride = (k9 == 4) ? 7 : 3;
              int available = (net.values.size() - 3) / stride;
              if (count > available)
                count = available;
              if (count < 0)
                count = 0;
              // With no rows the grid widget is removed. Otherwise it gets two cells per row, and
              // the name cell carries the entry id as its left action.
              if (count == 0) {
                rankScreen.removeWidget(98005);
              } else {
                rankScreen.showWidget(98005, true);
                GridView grid = (GridView) rankScreen.getWidget(98005);
                grid.setTotalWidth(count << 1);
                if (k9 == 2) {
                  // The page comes from value 1. It is written to the pager, together with the
                  // page count in slot 1, and to slot 2.
                  short page = (short) net.getByte(1);
                  grid.setTotalWidth(count << 1);
                  for (int i = 0; i < count; i++) {
                    // Sub 2 rows are id, name and value text at 3+3i, 4+3i and 5+3i, so row 1
                    // reads values 6 to 8.
                    int entryId = net.getInt(3 + i * 3);
                    String left = net.getString(4 + i * 3);
                    String right = net.getString(5 + i * 3);
                    Widget nameCell = new LabelItem(left, 0, 0, 0, entryId);
                    nameCell.leftAction = entryId;
                    nameCell.color = GameText.colorPalette[0];
                    grid.setCell(nameCell, i << 1);
                    LabelItem valueCell = new LabelItem(right, 0, 0, 0, 0);
                    valueCell.color = GameText.colorPalette[0];
                    grid.setCell(valueCell, (i << 1) + 1);
                  }
                  actionQueue.pager.setPage(rankScreen.getSlot(1).intValue(), page);
                  rankScreen.setSlot(2, new ShortValue(page));
                } else if (k9 == 4) {
                  short page = (short) net.getByte(1);
                  grid.setTotalWidth(count << 1);
                  for (int i = 0; i < count; i++) {
                    // Sub 4 rows span 7 values from 3+7i: the id, the name, a string that is read
                    // and dropped, an unread value, two colour bytes and the value text. The
                    // colour bytes choose the palette entry through GameState.colorIndex.
                    int entryId = net.getInt(3 + i * 7);
                    String left = net.getString(4 + i * 7);
                    net.getString(5 + i * 7);
                    byte colorA = net.getByte(7 + i * 7);
                    byte colorB = net.getByte(8 + i * 7);
                    String right = net.getString(9 + i * 7);
                    int color = GameState.colorIndex(colorA, colorB);
                    Widget nameCell = new LabelItem(left, 0, 0, 0, entryId);
                    nameCell.leftAction = entryId;
                    nameCell.color = GameText.colorPalette[color];
                    grid.setCell(nameCell, i << 1);
                    LabelItem valueCell = new LabelItem(right, 0, 0, 0, 0);
                    valueCell.color = GameText.colorPalette[color];
                    grid.setCell(valueCell, (i << 1) + 1);
                  }
                  actionQueue.pager.setPage(rankScreen.getSlot(1).intValue(), page);
                  rankScreen.setSlot(2, new ShortValue(page));
                  ((LabelItem) rankScreen.getWidget(98004)).setText("重置时间");
                }
              }
            }
            break;
          }

          case 3: {
            // Sub 3 splits value 2 on StatusPanel's list separator. The lines are kept in
            // gameState.lines even when screen 89 is closed.
            String rankText = net.getString(2);
            String[] arrs = UiUtil.splitString(rankText, gameState.listSeparator);
            gameState.lines = arrs;
            // The lines are the text of the dungeon's details, screen 89 (opened with the request).
            GameScreen details = ScreenStack.getInstance().findScreen(89);
            if (details != null) {
              ScrollList text = (ScrollList) details.getWidget(89003);
              text.clear();
              for (int i = 0; i < arrs.length; i++)
                text.addItem(arrs[i], false);
            }
            break;
          }
        }
        break;
      }

      case 1171:
        switch (net.getShort(0)) {
          case 0: {
            // 1171 sub 0 opens screen 97 with one row per entry. The count in value 1 is capped at
            // (size - 2) / 3, so 11 values give at most 3 rows, and nothing opens for 0.
            int size = net.getInt(1);
            int available = (net.values.size() - 2) / 3;
            if (size > available)
              size = available;
            if (size > 0) {
              GameScreen triScreen = ScreenStack.getInstance().pushScreen(97, (byte) 3, new GameScreen(0, 0, 0, -1));
              GridView gView = (GridView) triScreen.getWidget(97005);
              triScreen.showWidget(97005, false);
              gView.setCursor(2);
              gView.setTotalWidth(size << 2);
              LabelItem need = new LabelItem("需", GameText.colorPalette[4], 0);
              LabelItem waste = new LabelItem("弃", GameText.colorPalette[4], 0);
              // Each row is a code byte, an id and a name at 2+3i, 3+3i and 4+3i. The grid has
              // four cells per row: the id's rank mark with its code badge, the name coloured by
              // the id, and the same shared 需 and 弃 label objects in every row.
              for (int i = 0; i < size; i++) {
                int value1 = net.getInt(3 + i * 3);
                String text = net.getString(4 + i * 3);
                LabelItem atItem = new LabelItem("", 0, 0);
                atItem.leftAction = value1;
                atItem.code = net.getByte(2 + i * 3);
                String txt = UiUtil.getRankMark(value1);
                atItem.setText(txt);

                atItem.setCodeBadge(value1);

                gView.setCell(atItem, i << 2);
                gView.setCell(new LabelItem(text, UiUtil.getRankColor((long) value1), 0), (i << 2) + 1);
                gView.setCell(need, (i << 2) + 2);
                gView.setCell(waste, (i << 2) + 3);
              }
              // The screen's content height ends at the bottom of the grid.
              triScreen.contentHeight = gView.posY + gView.height;
            }
            break;
          }
        }
        break;

      case 1175:
        switch (net.getByte(0)) {
          case 0: {
            // 1175 sub 0 shows the text in value 1 with the two given buttons and keys 54 and 101
            // of screen 3.
            ScreenStack g = ScreenStack.getInstance();
            String text2 = net.getString(1);
            ScreenStack.getInstance();
            int i = ScreenStack.toKey(3) + 54;
            ScreenStack.getInstance();
            g.showMenu(text2, "", i,
                ScreenStack.toKey(3) + 101, true, ScreenStack.getInstance().findScreen(3), new String[] { "接受", "拒绝" });
            break;
          }
        }
        break;

      case 1303:
        handleInventoryUpdate(net);
        break;

      case 1400:
        applyEntityInfo(net);
        break;

      case 1403:
        handleBattleEvent(net);
        break;

      case 1407:
        dispatchActionPacket(net);
        break;

      case 1500:
        handleTeamList(net);
        break;

      case 1501:
        receiveImageChunk(net);
        break;

      case 1503:
        handleMapData(net);
        break;

      case 1504:
        showUpdateDialog(net);
        break;

      case 1506:
        handleSceneData(net);
        break;

      case 1508: {
        // 1508 sub 1 loads pets into screen 7 with the id-first layout: the count is at value 1
        // and each pet takes eight values.
        byte flag = net.getByte(0);
        Display.setWaiting(false, false);
        GameScreen aScreen = ScreenStack.getInstance().findScreen(7);
        if (aScreen != null)
          switch (flag) {
            case 1:
              loadPetSlots(net, true, aScreen);
              break;
          }
        break;
      }

      case 1511:
        handleOrderList(net);
        break;

      case 1514:
        handleFormationUpdate(net);
        break;

      case 1515:
        handleTip(net);
        break;

      case 1518:
        handleBattleState(net);
        break;

      case 1519:
        handleQueueUpdate2(net);
        break;

      case 1520:
        handleResultDialog(net);
        break;

      case 1521:
        dispatchByteOp(net);
        break;

      case 1523:
        applyItemSlots(net);
        break;

      case 1524:
        updateGroupList(net);
        break;

      case 1525:
        applyRecordList(net);
        break;

      case 1526:
        applyGroupList(net);
        break;

      case 1527:
        handleNoticeList(net);
        break;

      case 1530:
        handleTeamSetup(net);
        break;

      case 1531:
        showStoryDialog(net);
        break;

      case 1532:
        showScoreResult(net);
        break;

      case 1533:
        handleActivityList(net);
        break;

      case 1601:
        handlePetList(net);
        break;

      case 1602:
        showNotice(net);
        break;

      case 1603:
        applyItemEffects(net);
        break;

      case 2030:
        applyObjectUpdate(net);
        break;

      case 2031: {
        Display.setWaiting(false, false);
        // 2031 removes the tower in value 0 only when value 4 is 2.
        short type = net.getShort(4);
        if (type == 2)
          GameState.removeTower(net.getInt(0));
        break;
      }

      case 2032:
        // 2032 is handed whole to GameScreen.onPacket before the wait flag is cleared.
        work.main.GameScreen.getInstance().onPacket(net);
        Display.setWaiting(false, false);
        break;

      case 2055:
        showTradeWindow(net);
        break;

      case 2401:
        addRecordList(net);
        break;

      case 2402:
        handleRosterUpdate(net);
        break;

      case 2403:
        applyStatBase(net);
        break;

      case 2404:
        showTip(net);
        break;
    }

    // Because the values are cleared here, no handler can read net after dispatch returns.
    // Handlers that keep values store the element references in their own vectors or arrays.
    net.clear();
  }

// Handlers that react to incoming server packets for the role, notice, story and activity screens,
// plus the helpers that build and send outgoing packets.
	private static void openUrl(Network packet) {
		String url = new StringBuffer().append("http://").append(packet.readString(0)).toString();
		connection.primaryHandler.stop();
		connection.primaryHandler.close();
		connection.primaryHandler.state = 0;
		gameState.connectToServer(true, url);
	}

	private static void showNotice(Network packet) {
		byte count;
		// The count in value 0 sizes both arrays. Each notice takes three values from 1+3i, the
		// first its type and the second its text, so notice 2 reads values 7 to 9.
		int[] types = new int[count = packet.readByte(0)];
		String[] texts = new String[count];

		for(int i = 0; i < count; ++i) {
			Value[] record = UiUtil.sliceRecords(3, 1 + i * 3, packet);
			types[i] = record[0].asInt();
			texts[i] = record[1].toString();
		}

		// Only the first notice's type decides what is shown. Below 9, its text appears as a
		// message indented with two ideographic spaces. Type 9 fills slots 1 to 3 of screen 78
		// with the first three texts, which needs three notices.
		if (types[0] < 9) {
			ScreenStack.getInstance().findScreen(10);
			StatusPanel.showMessage(new StringBuffer().append("　　").append(texts[0]).toString());
			return;
		}

		GameScreen screen;
		if (types[0] == 9 && (screen = ScreenStack.getInstance().findScreen(78)) != null) {
			((StringValue)screen.getSlot(1)).set(texts[0]);
			((StringValue)screen.getSlot(2)).set(texts[1]);
			((StringValue)screen.getSlot(3)).set(texts[2]);
			MenuScreen.refreshSummary(screen);
		}
	}

	private static void showScoreResult(Network packet) {
		// 1532 pushes screen 84 and keeps the mode from value 0 in slot 0.
		GameScreen screen = ScreenStack.getInstance().pushScreen(84, (byte)3, new GameScreen(0, 0, 0, -1));
		byte mode = packet.readByte(0);
		screen.setSlot(0, new ByteValue(mode));
		switch(mode) {
		case 0: {
			// Mode 0 stores count pairs: slot 3 holds the count, slots 4 onwards hold the 2 *
			// count values from index 2, and one more value follows them. With a count of 3, slots
			// 4 to 9 get values 2 to 7 and slot 10 gets value 8.
			byte count = packet.readByte(1);
			screen.setSlot(1, new IntValue(0));
			screen.setSlot(2, new ShortValue((short)0));
			screen.setSlot(3, new IntValue(count));

			for(int i = 0; i < count << 1; ++i) {
				screen.setSlot(i + 4, (Value)packet.values.elementAt(i + 2));
			}

			screen.setSlot((count << 1) + 4, (Value)packet.values.elementAt((count << 1) + 2));
			actionQueue.buildStrengthDetail(screen);
			return;
		}
		case 1: {
			// Mode 1 shows one column in detail. The title is the first text of pair column (slot
			// 4 + 2 * column) followed by 总和, so the slots that mode 0 fills must already be on
			// the screen.
			byte column = packet.readByte(1);
			screen.setTitle(new StringBuffer().append(((StringValue)screen.getSlot(4 + (column << 1))).getText()).append("总和").toString(),
					GameText.actionLabels[6], GameText.actionLabels[1]);
			byte rows = packet.readByte(2);
			LabelItem totalLabel = (LabelItem)screen.getWidget(84005);
			// The grid moves up to the total label's place and takes four cells per row: icon,
			// item name, the row's own name and its +amount.
			GridView grid;
			(grid = (GridView)screen.getWidget(84003)).posY = totalLabel.posY;
			screen.hideWidget(84005);
			screen.hideWidget(84006);
			grid.leftAction = -1;
			grid.setTotalWidth(rows << 2);
			grid.setCursor(0);
			actionQueue.rankValues = new int[rows];

			// Rows are three values from 3+3i: the item id, a name and an amount, so row 1 reads
			// values 6 to 8.
			for(int i = 0; i < rows; ++i) {
				int itemId = packet.readInt(3 + i * 3);
				grid.setCell(new LabelItem(packet.readString(4 + i * 3), GameText.colorPalette[6], 0x4000000), (i << 2) + 2);
				grid.setCell(new LabelItem(new StringBuffer().append("+").append(packet.readInt(5 + i * 3)).toString(),
						GameText.colorPalette[6], 0x4000000), (i << 2) + 3);
				actionQueue.rankValues[i] = itemId;
				// An item id of 0 shows the empty icon and 无装备. Any other id is looked up among
				// the buildings, and its icon, label and rank colour come from that record.
				if(itemId == 0) {
					LabelItem icon;
					grid.setCell(icon = new LabelItem("", 0, 0), i << 2);
					icon.setIcon(new Sprite(5610000));
					grid.setCell(new LabelItem("无装备", GameText.colorPalette[6], 0), (i << 2) + 1);
				} else {
					PhoneRecord record = GameState.findBuilding(itemId);
					// The first row's item also gets its info box placed at the grid's first cell,
					// with the action screen.code / 1000 + 1000.
					if(i == 0) {
						dataStore.showItemInfo(((GridView)screen.getWidget(84003)).getCellX(0, true),
								((GridView)screen.getWidget(84003)).getCellY(0, true), record);
						dataStore.setAction(screen.code / 1000 + 1000);
					}

					LabelItem icon;
					grid.setCell(icon = new LabelItem("", 0, 0), i << 2);
					icon.setItem(record);
					grid.setCell(new LabelItem(record.label, UiUtil.getRankColor((long)record.mapY), 0x4000000), (i << 2) + 1);
				}
			}

			LabelItem scoreLabel = (LabelItem)screen.getWidget(84004);
			// The total follows the last row. With 2 rows the rows use values 3 to 8, so the score
			// is the short in value 9 (6 + 3 * 1).
			scoreLabel.setText(new StringBuffer().append("本项总得分:").append(packet.readShort(6 + 3 * (rows - 1))).toString());
			scoreLabel.setPosition(0, grid.posY + grid.height);
			screen.contentHeight = scoreLabel.posY + scoreLabel.height + 10;
			break;
		}
		default:
			break;
		}
	}

	private static void deleteRole(Network packet) {
		// 1081: the role whose id equals value 0 is replaced by an empty seven-value slot at the
		// position held in its own element 6. Screen 10, which must be open, then moves its cursor
		// to slot 8 and redraws.
		for(int i = 0; i < actionQueue.slotsF.size(); ++i) {
			if(packet.readInt(0) == ((Value[])actionQueue.slotsF.elementAt(i))[0].asInt()) {
				Value[] emptySlot;
				(emptySlot = new Value[7])[0] = new IntValue(0);
				emptySlot[1] = new IntValue(0);
				emptySlot[2] = new IntValue(0);
				emptySlot[3] = new ByteValue((byte)0);
				emptySlot[4] = new ShortValue((short)1);
				emptySlot[5] = new StringValue("");
				emptySlot[6] = new ByteValue((byte)((Value[])actionQueue.slotsF.elementAt(i))[6].asInt());
				actionQueue.slotsF.setElementAt(emptySlot, emptySlot[6].asInt());
				GameScreen screen = ScreenStack.getInstance().findScreen(10);
				((GridView)screen.getWidget(10024)).setCursor(screen.getSlot(8).asInt());
				gameState.setupStage((byte)2, screen);
				ScreenStack.getInstance().showDialog("", "角色删除成功", 96, 0, (Display.screenWidth >> 1) - 40, 0L);
				return;
			}
		}
	}

	private static void loadRoleList(Network packet) {
		GameScreen screen = ScreenStack.getInstance().findScreen(10);
		// 1080 rebuilds the three role slots. Each slot starts empty; then each role record of 17
		// values from 1+17i goes to the slot number in its element 6. A count of 2 reads values 1
		// to 17 and 18 to 34.
		byte count = packet.readByte(0);
		actionQueue.slotsF = new Vector<>();

		// The placeholders are 17 long but only elements 0 to 6 are filled, and element 6, the
		// position, is 0 for all three.
		for(int i = 0; i < 3; ++i) {
			Value[] emptySlot;
			(emptySlot = new Value[17])[0] = new IntValue(0);
			emptySlot[1] = new IntValue(0);
			emptySlot[2] = new IntValue(0);
			emptySlot[3] = new ByteValue((byte)0);
			emptySlot[4] = new ShortValue((short)1);
			emptySlot[5] = new StringValue("");
			emptySlot[6] = new ByteValue((byte)0);
			actionQueue.slotsF.addElement(emptySlot);
		}

		for(int i = 0; i < count; ++i) {
			Value[] record = UiUtil.sliceRecords(17, 1 + i * 17, packet);
			actionQueue.slotsF.setElementAt(record, record[6].asInt());
		}

		if(screen != null) {
			// Every slot cell gets the same frame icon before setupStage 2 lays the roles out.
			for(int i = 0; i < 3; ++i) {
				LabelItem slotItem;
				(slotItem = new LabelItem("", 0, 0, 0, 0)).setIcon(new Sprite(5841322, 0));
				((GridView)screen.getWidget(10024)).setCell(slotItem, i);
			}

			gameState.setupStage((byte)2, screen);
		}
	}

	/**
	 * FIRE on a line of the guide 118: asks for that topic by the id that stands before its title
	 * in the pairs showStoryDialog kept (slotsE); the topic comes as 1531 again (its lines, mode
	 * 3, or its text, modes 4 and 6).
	 */
	static void openGuideTopic(GameScreen screen) {
		int line = ((GridView) screen.getWidget(118002)).getCursor();
		Network.getInstance();
		Network.send(1531, new ByteValue((byte) 1), (Value) actionQueue.slotsE.elementAt(line * 2));
	}

	private static void showStoryDialog(Network packet) {
		byte mode;
		// Modes other than 4, 5 and 6 bring a guide list. Value 1 is the line count, and 0 shows
		// nothing. The values from index 2 are kept in slotsE as id and title pairs for
		// openGuideTopic.
		if((mode = packet.readByte(0)) != 4 && mode != 5 && mode != 6) {
			if(packet.readByte(1) == 0) {
				return;
			}

			actionQueue.slotsE = new Vector<>();

			for(int i = 2; i < packet.values.size(); ++i) {
				actionQueue.slotsE.addElement(packet.values.elementAt(i));
			}
		}

		// Screen 118 is pushed for every mode that gets this far, including 5, which then opens
		// screen 73 instead.
		GameScreen screen = ScreenStack.getInstance().pushScreen(118, (byte)3, new GameScreen(0, 0, 0, -1));
		// Mode 1 is the opening page: the intro text sits above the topic grid, which is placed
		// right under it.
		if(mode == 1) {
			screen.showWidget(118001, false);
			screen.showWidget(118002, true);
			screen.hideWidget(118003);
			((ScrollList)screen.getWidget(118001)).clear();
			((ScrollList)screen.getWidget(118001)).addWords("　　记得每到一个新的级别就打开我来看看，我会告诉你很多江湖当中的事情。");
			((ScrollList)screen.getWidget(118001)).setSize(0, ((ScrollList)screen.getWidget(118001)).getTotalHeight() + 5);
			((GridView)screen.getWidget(118002)).setPosition(0,
					((ScrollList)screen.getWidget(118001)).height + ((ScrollList)screen.getWidget(118001)).posY);
		} else if(mode == 3) {
			// Mode 3 lists topics without the intro, with the grid at y 35.
			if(screen == null) {
				return;
			}

			screen.hideWidget(118001);
			((GridView)screen.getWidget(118002)).setPosition(0, 35);
		} else {
			if(mode == 5) {
				// Mode 5 opens the shop screen 73 in mode 1 and asks for its content with 1403 sub
				// 1 and the tile width.
				GameScreen shopScreen;
				(shopScreen = ScreenStack.getInstance().pushScreen(73, (byte)3, new GameScreen(0, 0, 0, -1))).
					setSlot(0, new ByteValue((byte)1));
				MenuScreen.onEnter(shopScreen);
				Network.getInstance();
				Network.send(1403, new ByteValue((byte)1), shopScreen.getSlot(1), new ByteValue(GameText.tileWidth));
				return;
			}

			if(mode == 4) {
				if(screen == null) {
					return;
				}

				// Mode 4 shows a topic's text. formatMessage collects linked items into arItems,
				// and the link label 118003 appears only when there is at least one.
				screen.showWidget(118001, false);
				screen.hideWidget(118002);
				((ScrollList)screen.getWidget(118001)).clear();
				dataStore.arItems = new Vector<>();
				((ScrollList)screen.getWidget(118001)).addWords(
						UiUtil.formatMessage(actionQueue.expandTemplate("", packet.readString(1)), dataStore.arItems));
				((ScrollList)screen.getWidget(118001))
						.setSize(0, ((ScrollList)screen.getWidget(118001)).getTotalHeight() + 10);
				if(dataStore.arItems.size() > 0) {
					screen.showWidget(118003, true);
				}

				((LabelItem)screen.getWidget(118003)).setPosition(0,
						((ScrollList)screen.getWidget(118001)).posY + ((ScrollList)screen.getWidget(118001)).height + 5);
				screen.contentHeight = screen.getWidget(118003).posY + screen.getWidget(118003).height;
				return;
			}

			if(mode == 6) {
				if(screen == null) {
					return;
				}

				// Mode 6 shows plain text in 118004, with the other two parts hidden.
				screen.hideWidget(118002);
				screen.hideWidget(118001);
				screen.showWidget(118004, true);
				((ScrollList)screen.getWidget(118004)).clear();
				((ScrollList)screen.getWidget(118004)).addWords(actionQueue.expandTemplate("", packet.readString(1)));
				screen.contentHeight = screen.getWidget(118004).posY + screen.getWidget(118004).height;
				return;
			}
		}

		// The topic grid gets one cell per line. Line i's title is value 2i+3; its id is the value
		// before it, at 2i+2.
		if(mode != 4 && mode != 6) {
			((GridView)screen.getWidget(118002)).setCursor(0);
			((GridView)screen.getWidget(118002)).setTotalWidth(packet.readByte(1));

			for(int i = 0; i < packet.readByte(1); ++i) {
				int columnWidth = ((GridView)screen.getWidget(118002)).getColumnWidth(0);
				LabelItem line;
				(line = new LabelItem("", columnWidth, ((GridView)screen.getWidget(118002)).getRowHeight(0), 0, 0)).
					setStyle(67108864, false);
				line.setText(packet.readString(i * 2 + 3));
				line.color = GameText.colorPalette[9];
				((GridView)screen.getWidget(118002)).setCell(line, i);
			}
		}

		screen.contentHeight = screen.getWidget(118002).posY + screen.getWidget(118002).height;
		// Only the list modes reach this point; the text modes return earlier.
		Display.setBusy(false, false);
	}

	private static void handleActivityList(Network packet) {
		Display.setBusy(false, false);
		GameScreen screen;
		if((screen = ScreenStack.getInstance().findScreen(87)) == null) {
			screen = ScreenStack.getInstance().pushScreen(87, (byte)3, new GameScreen(0, 0, 0, -1));
		}

		// 1533 builds the activity page in steps. Sub 0 starts a new queue and sets the running y;
		// subs 2 to 4 each queue a whole packet; sub 1 lays out the queued entries in order; sub 5
		// shows one activity's detail.
		switch(packet.readByte(0)) {
		case 0:
			GameState.queue = new Vector<>();
			// itemCount is the y where the next block goes, starting 30 below the screen's top.
			actionQueue.itemCount = screen.posY + 30;
			return;
		case 1:
			if(GameState.queue == null) {
				return;
			}

			for(int i = 0; i < GameState.queue.size(); ++i) {
				Value[] entry;
				// An entry's first value is the sub it arrived with: 2 is a text block, 3 the
				// version news and 4 the daily list.
				switch((entry = (Value[])GameState.queue.elementAt(i))[0].asInt()) {
				case 2: {
					GridView anchor = (GridView)screen.getWidget(87006);
					// pageIndex rises before it is used, so the first text block becomes widget
					// 87012, which is where sub 5 starts hiding them.
					++actionQueue.pageIndex;
					ScrollList text;
					(text = new ScrollList(screen.width - 20, 40, 1000, 0, 0)).code = 87011 + actionQueue.pageIndex;
					text.addWords(entry[2].toString());
					text.setSize(0, text.getTotalHeight());
					text.setLocked(true);
					screen.addWidget(text);
					text.setPosition(anchor.posX, actionQueue.itemCount);
					// Each text block moves the running y down by its height plus 4.
					actionQueue.itemCount += text.getTotalHeight() + 4;
					if(entry[3].asInt() == 1) {
						text.setPosition((Display.screenWidth - text.getMaxPriority()) / 2, 0);
					}
					break;
				}
				case 3: {
					GridView grid = (GridView)screen.getWidget(87006);
					// Bit 1 of slot 0 marks that the news grid is shown; the daily list sets bit
					// 2.
					screen.getSlot(0).set(screen.getSlot(0).asInt() | 1);
					grid.setTotalWidth(3);
					screen.showWidget(87006, false);
					LabelItem title = new LabelItem("版本更新", GameText.colorPalette[9], 0);
					grid.setPosition(0, actionQueue.itemCount);
					grid.setCell(title, 0);
					ScrollList body;
					(body = new ScrollList(grid.getColumnWidth(0), 40, 1000, 0, 0)).addWords(entry[2].toString());
					body.setSize(0, body.getTotalHeight());
					grid.setCell(body, 1);
					grid.setRowHeight(1, body.getTotalHeight());
					ScrollList footer;
					(footer = new ScrollList(grid.getColumnWidth(0), 40, 1000, 0, 0)).addWords(entry[entry[2].asInt() * 3 + 3].toString());
					// The footer text is the value after entry[2] triples from index 3: with
					// entry[2] equal to 2 it is entry[9].
					grid.setCell(footer, 2);
					grid.setCursor(2);
					grid.setCell(footer, 2);
					footer.setSize(0, footer.getTotalHeight());
					grid.setRowHeight(2, footer.getTotalHeight());
					actionQueue.itemCount += grid.height;
					break;
				}
				case 4: {
					GridView grid = (GridView)screen.getWidget(87008);
					screen.getSlot(0).set(screen.getSlot(0).asInt() | 2);
					// Shown as case 3 shows its grid, under the page's title.
					screen.showWidget(87008, false);
					screen.setTitle(GameText.moduleLabels[69], "", GameText.actionLabels[1]);
					// The daily grid has a title row, one row per activity and a footer row. Each
					// activity is three values from 3+3j: a flag and two texts joined by an
					// ideographic space.
					grid.setTotalWidth(2 + entry[2].asInt());
					grid.setCell(new LabelItem("每日活动", GameText.colorPalette[9], 0), 0);
					grid.setPosition(0, actionQueue.itemCount);
					actionQueue.flagIndexes = new int[entry[2].asInt()];

					for(int j = 0; j < entry[2].asInt(); ++j) {
						LabelItem line;
						(line = new LabelItem("", grid.width, 0, 0, 0)).setStyle(67108864, false);
						line.setText(new StringBuffer().append(entry[4 + j * 3].toString()).append("　").append(entry[5 + j * 3].toString()).toString());
						line.color = GameText.colorPalette[0];
						grid.setCell(line, j + 1);
						actionQueue.flagIndexes[j] = entry[3 + j * 3].asInt();
					}

					// The cursor starts on the second activity row when the first activity's flag
					// is 0, otherwise on the first.
					if(actionQueue.flagIndexes[0] == 0) {
						grid.setCursor(2);
					} else {
						grid.setCursor(1);
					}

					ScrollList footer;
					(footer = new ScrollList(Display.screenWidth - 40, 40, 1000, 0, 0)).addWords(entry[entry[2].intValue() * 3 + 3].toString());
					grid.setCell(footer, entry[2].asInt() + 1);
					actionQueue.itemCount += grid.height;
					break;
				}
				default:
					break;
				}
			}

			// linkPairedSlots runs after all blocks exist, and the content height is the final
			// running y.
			PetMenuScreen.linkPairedSlots(screen);
			screen.contentHeight = actionQueue.itemCount;
			return;
		case 2:
		case 3:
		case 4: {
			// Subs 2 to 4 need a queue from sub 0. A copy of every packet value, sub first, is
			// queued for sub 1 to lay out.
			if(GameState.queue == null) {
				return;
			}

			Value[] entry = new Value[packet.values.size()];
			for(int i = 0; i < packet.values.size(); ++i) {
				entry[i] = (Value)packet.values.elementAt(i);
			}

			GameState.queue.addElement(entry);
			return;
		}
		case 5: {
			Display.setBusy(false, false);
			// Sub 5 splits value 1 on _; the first part is the title and the rest become list
			// lines. The grids and every text page are hidden.
			String[] parts = UiUtil.splitString(packet.readString(1), "_");
			screen.setTitle(parts[0], "", GameText.actionLabels[1]);
			ScrollList list;
			(list = (ScrollList)screen.getWidget(87003)).clear();
			screen.showWidget(87003, false);
			screen.hideWidget(87006);
			screen.hideWidget(87008);

			// the pages added as widgets 87012 onwards
			for(int i = 0; i < actionQueue.pageIndex; ++i) {
				screen.hideWidget(i + 87012);
			}

			for(int i = 1; i < parts.length; ++i) {
				list.addItem(parts[i], false);
			}

			screen.scrollPos = 0;
			list.height = list.getTotalHeight();
			screen.contentHeight = list.posY + list.height;
			break;
		}
		default:
			break;
		}
	}

	private static void handleNoticeList(Network packet) {
		byte mode;
		// 1527 mode 1 shows a notice page on screen 87 from value 1 split on _, the first part
		// being the title.
		if((mode = packet.readByte(0)) == 1) {
			String text = packet.readString(1);
			GameScreen screen = ScreenStack.getInstance().pushScreen(87, (byte)3, new GameScreen(0, 0, 0, -1));
			String[] parts = UiUtil.splitString(text, "_");
			screen.setTitle(parts[0], "", GameText.actionLabels[1]);
			ScrollList list = (ScrollList)screen.getWidget(87003);

			for(int i = 1; i < parts.length; ++i) {
				list.addItem(parts[i], false);
			}

			list.height = list.getTotalHeight();
			screen.contentHeight = list.posY + list.height;
			return;
		}

		// Mode 2 collects raw lines in slotsD, creating the vector on first use. Mode 3 then wraps
		// them to the screen width minus 60.
		if(mode == 2) {
			String text = packet.readString(1);
			if(actionQueue.slotsD == null) {
				actionQueue.slotsD = new Vector<>();
			}

			actionQueue.slotsD.addElement(text);
			return;
		}

		if(mode == 3) {
			actionQueue.slotsD = UiUtil.wrapText(actionQueue.slotsD, -1, Display.screenWidth - 60);
		}
	}

	/**
	 * Writes command 1033 on the secondary connection: target id, action, a zero byte, a zero int,
	 * the short 1, value, amount widened to an int, and an empty string.
	 */
	public static void sendAction(byte action, int targetId, int value, short amount, byte mode) {
		PacketWriter writer;
		(writer = new PacketWriter()).setCommand(1033);
		writer.writeInt(targetId);
		writer.writeByte(action);
		writer.writeByte(0);
		writer.writeInt(0);
		writer.writeShort(1);
		writer.writeInt(value);
		writer.writeInt(amount);
		writer.writeString("");
		connection.sendToSecondary(writer.toBytes());
	}

	/**
	 * Writes command 1009 with the command short first and a body chosen by the command. 85 and 92
	 * take only the target; 29 and 30 take target, value, a zero int and slot; 10, 11, 40, 9 and
	 * 93 take target and value; 5 and 6 take target, type and amount; 3 takes the target; 28 takes
	 * target, value, type, slot and amount; 56 takes nothing more; any other command takes the 28
	 * body plus a zero int.
	 */
	public static void sendCommand(short command, int targetId, int value, byte type, short amount, short slot, int extra) {
		PacketWriter writer;
		(writer = new PacketWriter()).setCommand(1009);
		writer.writeShort(command);
		// For example, the 137 that handleSceneInit sends falls to the last branch and writes id,
		// value, type, slot, amount and a trailing zero int.
		if(command != 85 && command != 92) {
			if(command != 29 && command != 30) {
				if(command != 10 && command != 11 && command != 40 && command != 9 && command != 93 && command != 29 && command != 30) {
					if(command != 5 && command != 6) {
						if(command == 3) {
							writer.writeInt(targetId);
						} else if(command == 28) {
							writer.writeInt(targetId);
							writer.writeInt(value);
							writer.writeByte(type);
							writer.writeShort(slot);
							writer.writeShort(amount);
						} else if(command != 56) {
							writer.writeInt(targetId);
							writer.writeInt(value);
							writer.writeByte(type);
							writer.writeShort(slot);
							writer.writeShort(amount);
							writer.writeInt(0);
						}
					} else {
						writer.writeInt(targetId);
						writer.writeByte(type);
						writer.writeShort(amount);
					}
				} else {
					writer.writeInt(targetId);
					writer.writeInt(value);
				}
			} else {
				writer.writeInt(targetId);
				writer.writeInt(value);
				writer.writeInt(0);
				writer.writeShort(slot);
			}
		} else {
			writer.writeInt(targetId);
		}

		connection.sendToSecondary(writer.toBytes());
	}

	/**
	 * Writes command 1004: a zero int, the channel, a zero short and a zero int, then sender,
	 * receiver and message. This order differs from the argument order.
	 */
	public static void sendChat(int channel, String message, String receiver, String sender) {
		PacketWriter writer;
		(writer = new PacketWriter()).setCommand(1004);
		writer.writeInt(0);
		writer.writeShort(channel);
		writer.writeShort(0);
		writer.writeInt(0);
		writer.writeString(sender);
		writer.writeString(receiver);
		writer.writeString(message);
		connection.sendToSecondary(writer.toBytes());
	}

	/**
	 * Writes command 2031: target id, a zero int, x, y, the item type and a zero short.
	 */
	public static void sendUseItem(int itemType, int targetId, short x, short y, short count) {
		PacketWriter writer;
		(writer = new PacketWriter()).setCommand(2031);
		writer.writeInt(targetId);
		writer.writeInt(0);
		writer.writeShort(x);
		writer.writeShort(y);
		writer.writeShort(itemType);
		writer.writeShort(0);
		connection.sendToSecondary(writer.toBytes());
	}

	/**
	 * Writes command 1010: a zero int, the target, x, y, a zero short, extra, and the skill id
	 * last.
	 */
	public static void sendSkillCast(short skillId, int targetId, short x, short y, short level, int extra) {
		PacketWriter writer;
		(writer = new PacketWriter()).setCommand(1010);
		writer.writeInt(0);
		writer.writeInt(targetId);
		writer.writeShort(x);
		writer.writeShort(y);
		writer.writeShort(0);
		writer.writeInt(extra);
		writer.writeShort(skillId);
		connection.sendToSecondary(writer.toBytes());
	}

	private static void updateItemSlots(Network packet) {
		// 1033 appends items to the bag list shown on screen 7. Nothing is read unless that screen
		// is open.
		Display.setBusy(false, false);
		GameScreen screen;
		if((screen = ScreenStack.getInstance().findScreen(7)) == null) {
			return;
		}

		short count = packet.readShort(4);
		// New items are numbered from the current bag size, so they follow the ones held. With 3
		// held and a count of 2, they get slots 3 and 4 and read values 5 to 9 and 10 to 14.
		int start = 0;
		if(gameState.bagItems != null) {
			start = gameState.bagItems.size();
		}

		int index = 0;

		for(int slot = start; slot < count + start; ++slot) {
			int itemId = packet.readInt(5 + index * 5);
			int stamp = packet.readInt(6 + index * 5);
			String name = packet.readString(7 + index * 5);
			short flags = packet.readShort(8 + index * 5);
			short size = packet.readShort(9 + index * 5);
			++index;
			PhoneRecord record;
			(record = new PhoneRecord(slot, itemId, 1)).label = name;
			// tileX repeats the slot number, and both width and height take the size value.
			record.tileX = (short)slot;
			record.timeStamp = stamp;
			record.width = size;
			record.height = size;
			record.flags = (byte)flags;
			gameState.bagItems.addElement(record);
		}

		gameState.layoutSlots(screen);
	}

	private static void showRankList(Network packet) {
		GameScreen screen;
		// 1063 opens screen 58 and passes the first fields.size() values to fillPanelText, in
		// order.
		if((screen = ScreenStack.getInstance().pushScreen(58, (byte)3, new GameScreen(0, 0, 0, -1))) == null) {
			return;
		}

		Vector entries = new Vector<>(5);
		int size = packet.fields.size();

		for(int i = 0; i < size; ++i) {
			entries.addElement(packet.values.elementAt(i));
		}

		StatusPanel.fillPanelText(screen, entries);
	}

	private static void handleTip(Network packet) {
		// 1515 shows the text in value 4 on screen 9 only when value 1 is 1.
		if(packet.readByte(1) == 1) {
			GameScreen screen = ScreenStack.getInstance().pushScreen(9, (byte)3, new GameScreen(0, 0, 0, -1));
			String[] lines = new String[]{packet.readString(4)};
			gameState.fillPanel(0, lines, screen);
		}
	}


    private static void dispatchActionPacket(Network reader) {
        // 1407 delivers map data in parts. Value 0 names the part, and for every part except 0 the
        // payload is value 2 read through readEntity. Each pair of subs feeds the same TileMap
        // call.
        switch (reader.readByte(0)) {
            case 0:
                // Sub 0 sets the map up from four byte values.
                TileMap.getInstance().setupMap(reader.readByte(1), reader.readByte(2), reader.readByte(3), reader.readByte(4));
                break;

            case 1:
            case 2:
                TileMap.getInstance().loadTileIds(reader.readEntity(2));

                break;

            case 3:
            case 4:
                TileMap.getInstance().appendTileData(reader.readEntity(2));

                break;

            case 5:
            case 6:
                TileMap.getInstance().setWalkMask(reader.readEntity(2));

                break;

            case 7:
            case 8:
                TileMap.getInstance().setVisitMask(reader.readEntity(2));

                break;

            case 9:
            case 10:
                TileMap.getInstance().appendChunk(reader.readEntity(2));

                break;

            case 11:
            case 12:
                TileMap.getInstance().appendChunkB(reader.readEntity(2));

                break;

            case 13:
            case 14:
                TileMap.decodeBuffer(reader.readEntity(2));

                break;

            case 30:
            case 31:
                TileMap.getInstance().appendPrimary(reader.readEntity(2));
                break;

            case 32:
            case 33:
                TileMap.getInstance().appendSecondary(reader.readEntity(2));
                break;

            case 34:
            case 35:
                TileMap.loadCompressedHeader(reader.readEntity(2));
                break;

        }
    }

    private static void showOfflineTime(Network reader) {
        // 1062 sub 6 shows the offline time left, given in minutes in value 1. 150 shows 2:30:00.
        // 120 goes through the zero branch, which appends a 0 and then the 0 minutes, giving
        // 2:00:00.
        if (reader.readByte(0) == 6) {
            int minute = reader.readInt(1);
            int hours = minute / 60;
            int minutes = minute % 60;
            GameScreen screen = ScreenStack.getInstance().findScreen(3);
            screen.showWidget(3011, false);
            screen.showWidget(3012, false);
            ScrollList tipList = (ScrollList) screen.getWidget(3011);
            ScrollList list2 = (ScrollList) screen.getWidget(3012);
            // The lists take the screen width minus an eighth on each side: on a 240-wide screen,
            // 240 - 30 * 2 = 180.
            int listWidth = Display.screenWidth - (Display.screenWidth >> 3) * 2;
            tipList.clear();
            list2.clear();
            tipList.setSize(listWidth, 0);
            list2.setSize(listWidth, 0);
            tipList.addWords("*9您离线挂机，您与您的宠物都可得到经验增长。");
            if (minutes == 0) {
                list2.addWords(new StringBuffer().append("*9剩余离线挂机时间：_*3").append(Integer.toString(hours)).append(":").append("0").append(minutes).append(":00_").toString());
            } else if (minutes != 0) {
                list2.addWords(new StringBuffer().append("*9剩余离线挂机时间：_*3").append(Integer.toString(hours)).append(":").append(minutes).append(":").append("00_").toString());
            }
            list2.addWords("*2按任意键退出");
            tipList.setSize(0, tipList.getTotalHeight());
            list2.setSize(0, list2.getTotalHeight() + 15);

            // Both lists start a quarter of the way down, 4 pixels inside the left margin, and the
            // second sits 6 pixels below the first.
            tipList.setPosition((Display.screenWidth >> 3) + 4, (Display.screenHeight >> 2) + 4);
            list2.setPosition((Display.screenWidth >> 3) + 4, (Display.screenHeight >> 2) + 4 + 6 + tipList.getTotalHeight());
            connection.dirty = true;
        }
    }

    private static void handleSceneInit(Network reader) {
        byte type;
        type = reader.readByte(0);
        // 1006 type 2 makes the player: a Boss from values 35, 36, 3, 1, 34, 2 and 4. Its
        // attributes then receive every parsed value, in order.
        if (2 == type) {
            Boss tmpPc = new Boss(
                    reader.readShort(35),
                    reader.readShort(36),
                    (byte) 0,
                    reader.readInt(3),
                    reader.readShort(1),
                    reader.readInt(34),
                    reader.readInt(2),
                    reader.readString(4));
            int size = reader.items.size();
            for (int i = 0; i < size; ++i) {
                tmpPc.attributes.addElement(reader.values.elementAt(i));
            }
            GameState.player = null;
            GameState.player = tmpPc;

            // Command 137 goes out with the player's owner id. The same number is the 1010 action
            // that places the player on the map.
            sendCommand((short) 137, GameState.player.getOwnerId(), 0, (byte) 0, (short) 0, (short) 0, 0);


            Display.setBusy(false, false);

            // The role screen 10 closes, the progress resets and screen 61 is pushed. Then the
            // controller's queue is flushed and MenuScreen's list refreshed.
            ScreenStack.getInstance().dismissScreen(10);

            Display.progress = 0;



            ScreenStack.getInstance().pushScreen(61, (byte) 3, new GameScreen(0, 0, 0, -1));

            PetMenuScreen.setPermission(6, work.main.GameScreen.showHelp);

            connection.flushQueue();

            dataStore.refreshList();

        } else if (1 == type) {//列表
            // Type 1 fills Boss.bossList from every parsed item while screen 8 is open, and
            // focuses grid 8001.
            Display.setBusy(false, false);

            GameScreen screen = ScreenStack.getInstance().findScreen(8);

            if (screen != null) {
                Boss.bossList = new Vector(5);
                int rsize = reader.items.size();
                for (int i = 0; i < rsize; ++i) {
                    Boss.bossList.addElement(reader.items.elementAt(i));
                }
                screen.setCurrentId(8001);
                gameState.populateStatus(screen);
            }
        } else if (3 == type) {
            // Type 3 opens screen 127 with the five shorts in values 1 to 5.
            short[] values = new short[5];
            for (int j = 0; j < 5; j++) {
                values[j] = reader.readShort(j + 1);
            }
            GameScreen screen = ScreenStack.getInstance().pushScreen(127, (byte) 3, new GameScreen(0, 0, 0, -1));
            StatusPanel.fillStatValues(screen, values);
        }
    }

    private static void applyPropertyUpdates(Network reader) {
        Display.setBusy(false, false);

        GameScreen panelScreen = ScreenStack.getInstance().findScreen(5);
        GameScreen playerScreen = ScreenStack.getInstance().findScreen(4);
        GameScreen itemScreen = ScreenStack.getInstance().findScreen(7);

        // 1017: value 1 is the unit id and value 2 the number of code/value pairs from index 3, so
        // a count of 2 reads the pairs (3, 4) and (5, 6).
        int wid = reader.readInt(1);

        int moxie = reader.readInt(2);

        int panelChanged = 0;

        // For the player, every code below the attribute count is stored first; some codes then
        // also trigger screen updates.
        if (GameState.player != null && wid == GameState.player.getOwnerId()) {
            int bookChanged = 0;
            Boss updatedPlayer = GameState.player;

            // The unit's member row, if any, mirrors codes 5, 10, 11, 12 and 13 into its elements
            // 5, 3, 2, 6 and 7. Any such change refreshes screen 80 after the loop.
            Value[] battleSlots = gameState.findMember(wid);

            for (int i = 0; i < moxie; ++i) {
                int attrCode = reader.readInt(3 + i * 2);
                int attrValue = reader.readInt(4 + i * 2);

                if (updatedPlayer.attributes != null && attrCode < updatedPlayer.attributes.size()) {
                    ((Value) updatedPlayer.attributes.elementAt(attrCode)).setValue(attrValue);
                }

                if (attrCode == 1) {
                    // Code 1 also goes through applyResource with 0.
                    GameState.player.applyResource(attrValue, 0);
                } else if (attrCode == 5 && battleSlots != null) {
                    panelChanged = 1;
                    battleSlots[5].setValue(attrValue);
                } else if (attrCode == 10 && battleSlots != null) {
                    panelChanged = 1;
                    battleSlots[3].setValue(attrValue);
                } else if (attrCode == 11 && battleSlots != null) {
                    panelChanged = 1;
                    battleSlots[2].setValue(attrValue);
                } else if (attrCode == 12 && battleSlots != null) {
                    panelChanged = 1;
                    battleSlots[6].setValue(attrValue);
                } else if (attrCode == 13 && battleSlots != null) {
                    panelChanged = 1;
                    battleSlots[7].setValue(attrValue);
                } else if (attrCode == 34) {
                } else if (attrCode == 9 && panelScreen != null) {
                    actionQueue.layoutSelection(panelScreen, 5008, 5012, false);
                } else if (attrCode == 15 || attrCode == 16 || attrCode == 17) {
                    // Codes 15 to 17 refresh only the first open screen among 4, 5 and 7, checked
                    // in that order.
                    if (playerScreen != null) {
                        gameState.refreshDetail(playerScreen);
                    } else if (panelScreen != null) {
                        StatusPanel.updateStatusText(panelScreen);
                    } else if (itemScreen != null) {
                        gameState.dispatch(itemScreen);
                    }
                } else if (attrCode == 69 && playerScreen != null) {
                    // Code 69 writes slot 1 of screen 4 and moves its cursor to 0.
                    if (playerScreen != null) {
                        playerScreen.getSlot(1).setValue(attrValue);
                        gameState.moveCursor(playerScreen, 0);
                    }
                } else if (attrCode >= 23 && attrCode <= 32) {
                    // Book codes 23 to 32 only set a flag, so the pieces are recoloured once after the
                    // loop however many of them arrive.
                    bookChanged = 1;
                } else if (attrCode == 22) {
                    dataStore.syncList();
                } else if (attrCode == 39) {
                    updatedPlayer.updateHealthBar();
                } else if (attrCode == 40 && panelScreen != null) {
                    StatusPanel.updateStatusText(panelScreen);
                }
            }

            if (bookChanged != 0) {
                dataStore.refreshList();
            }

            // The player's health bar is redrawn once, after all pairs.
            GameState.player.updateHealthBar();
        } else {
            // Any other id must be a held monster; otherwise the packet is dropped.
            Piece monster = GameState.findMonster(wid);

            if (monster == null) {
                return;
            }

            Value[] slotList = gameState.findMember(wid);
            panelChanged = 0;

            for (int i = 0; i < moxie; ++i) {
                int attrCode = reader.readInt(3 + i * 2);
                int attrValue = reader.readInt(4 + i * 2);

                if (attrCode == 1) {
                    monster.applyResource(attrValue, 0);
                } else if (attrCode == 5 && slotList != null) {
                    panelChanged = 1;
                    slotList[5].setValue(attrValue);
                } else if (attrCode == 10 && slotList != null) {
                    panelChanged = 1;
                    slotList[3].setValue(attrValue);
                } else if (attrCode == 11 && slotList != null) {
                    panelChanged = 1;
                    slotList[2].setValue(attrValue);
                } else if (attrCode == 12 && slotList != null) {
                    panelChanged = 1;
                    slotList[6].setValue(attrValue);
                } else if (attrCode == 13 && slotList != null) {
                    panelChanged = 1;
                    slotList[7].setValue(attrValue);
                } else if (attrCode == 34) {
                } else {
                    // For monsters, four codes land on other attribute indexes: 8 goes to 17, 39
                    // to 26, 33 to 2 and 41 to 27. Code 8 with value 500 sets attribute 17 to 500
                    // and redraws the bar. Other codes below the attribute count are stored at
                    // their own index.
                    if (attrCode == 8) {
                        ((Value) monster.attributes.elementAt(17)).setValue(attrValue);
                        monster.updateHealthBar();
                    } else if (attrCode == 39) {
                        ((Value) monster.attributes.elementAt(26)).setValue(attrValue);
                        monster.updateHealthBar();
                    } else if (attrCode == 33) {
                        ((Value) monster.attributes.elementAt(2)).setValue(attrValue);
                    } else if (attrCode == 41) {
                        ((Value) monster.attributes.elementAt(27)).setValue(attrValue);
                    } else if (attrCode < monster.attributes.size()) {
                        ((Value) monster.attributes.elementAt(attrCode)).setValue(attrValue);
                    }
                }

                // Codes 22 and 23 also recolour the monster through MenuScreen after the value is stored.
                if (attrCode == 22 || attrCode == 23) {
                    MenuScreen.refreshCell(monster);
                }

                // Unlike the player branch, the monster's bar is redrawn after every pair.
                monster.updateHealthBar();
            }
        }

        if (panelChanged != 0) {
            GameScreen battleScreen = ScreenStack.getInstance().findScreen(80);

            if (battleScreen != null) {
                StatusPanel.refreshMemberGrid(battleScreen);
            }
        }
    }

    private static void applyStatBase(Network reader) {
        GameScreen screen = ScreenStack.getInstance().findScreen(122);
        Display.setBusy(false, false);
        byte state;
        // 2403 value 0: 1 and 5 load six points, 2 and 6 put the edited points back to the base,
        // and 3 keeps the edited points as the new base.
        switch (state = reader.readByte(0)) {
            case 0:
                return;
            case 1:
            case 5:

                if (screen == null) {
                    screen = ScreenStack.getInstance().pushScreen(122, (byte) 3, new GameScreen(0, 0, 0, -1));
                }

                gameState.baseStats = new short[6];
                gameState.stats = new short[6];

                int mode = 0;
                int offset = 1;

                // State 5 has one extra value before the points, so they start at index 2. The
                // points come from values 2 to 7, slot 3 from value 8 and slot 5 from value 9. For
                // state 1 every field sits one index lower.
                if (state == 5) {
                    offset = 2;
                    mode = 1;
                }

                for (int index = 0; index < 6; ++index) {
                    // stats and baseStats start equal. They differ only after stats is changed,
                    // and states 2, 3 and 6 bring them level again from one side or the other.
                    gameState.stats[index] = gameState.baseStats[index] = reader.readShort(index + offset);
                }

                // The player's own points (state 1) go out as sub-command 2, a pet's as 6.
                screen.setSlot(0, new BoolValue(state == 1));
                screen.getSlot(3).setValue(reader.readShort(offset + 6));
                screen.getSlot(5).setValue(reader.readInt(offset + 6 + 1));

                StatusPanel.updateHeader(screen, (byte) mode);

                gameState.refreshStats(screen);

                return;
            case 2:
            case 6:
                if (screen != null) {
                    // States 2 and 6 copy the base back into stats and show the text in value 1.
                    // Both need the arrays made by an earlier state 1 or 5.
                    for (int index = 0; index < gameState.baseStats.length; index++) {
                        gameState.stats[index] = gameState.baseStats[index];
                    }
                    gameState.refreshStats(screen);
                    ScreenStack.getInstance().showDialog("", reader.readString(1), 96, 0, (Display.screenHeight >> 1) - 40, 0L);
                }
                break;

            case 3:
                if (screen != null) {
                    for (int index = 0; index < gameState.baseStats.length; index++) {
                        gameState.baseStats[index] = gameState.stats[index];
                    }
                    gameState.refreshStats(screen);
                    ScreenStack.getInstance().showDialog("", reader.readString(1), 96, 0, (Display.screenHeight >> 1) - 40, 0L);
                }

                break;


        }
    }

    private static void applyItemEffects(Network reader) {
        int wid = reader.readInt(1);
        // 1603: value 1 is the unit. The battle store is tried first, then the player when the id
        // is the player's owner id, then the held monsters.
        Unit pet;
        if ((pet = (BattleUnit) GameState.store.get(wid)) == null && wid == GameState.player.getOwnerId()) {
            pet = GameState.player;
        } else if (pet == null) {
            pet = GameState.findMonster(wid);
        }

        byte state = reader.readByte(3);

        byte slot = reader.readByte(2);

        // Subs 3 and 4 change the preview on screen 18 (label 18009), or on screen 65 (label
        // 65004) when 18 is closed, instead of a unit.
        if (3 == reader.readByte(0) || 4 == reader.readByte(0)) {
            GameScreen screen;
            int flag = 0;
            if ((screen = ScreenStack.getInstance().findScreen(18)) != null) {
                flag = 18009;
            } else {
                screen = ScreenStack.getInstance().findScreen(65);
                flag = 65004;
            }
            if (screen != null) {
                LabelItem entry = (LabelItem) screen.getWidget(flag);
                // Value 3 counts the parts and value 2 is the slot. Part i is a code byte at 4+2i
                // and an image int at 5+2i, so a count of 2 reads (4, 5) and (6, 7).
                for (int i = 0; i < state; i++) {
                    entry.getSprite().setPartImage(slot, reader.readInt(5 + i * 2), reader.readByte(4 + i * 2));
                }
            }
            return;
        }

        if (pet == null) {
            return;
        }

        for (int i = 0; i < state; i++) {
            int attrValue = reader.readInt(5 + i * 2);
            byte attrCode = reader.readByte(4 + i * 2);
            pet.sprite.setPartImage(slot, attrValue, attrCode);
        }
    }
    

    private static void handlePetList(Network reader) {
        Display.setBusy(false, false);
        GameScreen gs = ScreenStack.getInstance().findScreen(7);
        // 1601 sub 2 stores value 1 in slot 1 of screen 7 and loads pets with the count at value
        // 2.
        switch (reader.readByte(0)) {
            case 2:
                if (gs != null) {
                    gs.getSlot(1)
                        .setValue(reader.readInt(1));
                    loadPetSlots(reader, false, gs);
                }
            default:
                break;
        }

    }

    private static void loadPetSlots(Network reader, boolean idFirst, GameScreen screen) {
        if (screen != null) {
            // With idFirst the count is value 1 and each pet takes 8 values, the eighth being an
            // extra name. Without it the count is value 2 and each pet takes 7. Pet 1 starts at
            // value 10 either way (2 + 8 or 3 + 7), pet 2 at 18 or 17.
            int extraFields = 0;
            int countIndex = 2;
            if (idFirst) {
                extraFields = 1;
                countIndex = 1;
            }
            byte petCount = reader.readByte(countIndex);
            for (short index = 0; index < petCount; ++index) {
                // each pet takes 7 fields, plus one more when idFirst is set
                int recordStart =
                    countIndex + 1 + (extraFields + 7) * index;

                // The seven fields are the id, the group code for getItemLists, the timestamp,
                // tileX, the label, a size used for both width and height, and the layer.
                Value[] fields = UiUtil.sliceRecords(7, recordStart, reader);

                PhoneRecord record = new PhoneRecord(0,
                                                       fields[0].getInt(), 1);
                record.label = fields[4].toString();
                record.tileX = ((ShortValue) fields[3]).value;
                record.timeStamp = fields[2].getInt();
                record.width = (record.height = (short) fields[5].getInt());

                record.layer = ((byte) fields[6].getInt());

                Vector[] buckets =
                    gameState.getItemLists(fields[1].intValue(), 0);

                (buckets[0]).addElement(record);
                // The extra name is value 9 + 8i, the last of the pet's eight values; pet 0 spans
                // values 2 to 9.
                if (idFirst) {
                    (buckets[1]).addElement(
                        reader.readString(9 + index * 8));
                }
            }

            // An empty bag moves the focus to widget 7018.
            if (gameState.bagItems.size() == 0) {
                screen.setCurrentId(7018);
            }


            gameState.layoutSlots(screen);
        }

    }

    private static void handleSceneData(Network reader) {
        GameScreen petInfoScreen;
        byte type;
        // 1506 value 0: 0 is city info on screen 123, 1 and 2 are two stat groups on screen 124, 3
        // and 5 are learning codes on screen 106, 6 is column widths, and 9, 10 and 12 are pet
        // data.
        switch (type = reader.readByte(0)) {
            case 0:
                gameState.statTotals = new short[6];
                gameState.cityName = reader.readString(1);
                for (int i = 0; i < 6; i++) {
                    gameState.statTotals[i] = reader.readShort(2 + i);
                }
                petInfoScreen = ScreenStack.getInstance().pushScreen(123, (byte) 3, new GameScreen(0, 0, 0, -1));
                gameState.fillBasicInfo(petInfoScreen);
                break;
            case 1:
                // Type 1 opens screen 124 only when it is not open yet. Type 2 always pushes it
                // with the second row set.
                gameState.firstGroupStats = new short[10];
                for (int i = 0; i < 10; i++) {
                    gameState.firstGroupStats[i] = reader.readShort(1 + i);
                }
                GameScreen ps = ScreenStack.getInstance().findScreen(124);
                if (ps == null) {
                    petInfoScreen = ScreenStack.getInstance().pushScreen(124, (byte) 3, new GameScreen(0, 0, 0, -1));
                    gameState.fillRows(petInfoScreen, 0);
                }
                break;
            case 2:
                gameState.secondGroupStats = new short[7];
                for (int i = 0; i < 7; i++) {
                    gameState.secondGroupStats[i] = reader.readShort(1 + i);
                }
                petInfoScreen = ScreenStack.getInstance().pushScreen(124, (byte) 3, new GameScreen(0, 0, 0, -1));
                gameState.fillRows(petInfoScreen, 1);
                break;

            case 3:
                // Type 3 reads the 51 codes from values 1 to 51 into indexes 0 to 50 and opens
                // screen 106 in learn mode 0.
                dataStore.codes = new short[51];

                for (int i = 1; i < 52; i++) {
                    dataStore.codes[i - 1] = reader.readShort(i);
                }
                dataStore.learnMode = 0;
                ScreenStack.getInstance().pushScreen(106, (byte) 3, new GameScreen(0, 0, 0, -1));
                ScreenStack.getInstance().findScreen(105);
                break;

            case 5:
                // Type 5 reads the codes from values 6 to 56, then shows the old and new levels as
                // value 4, an arrow, value 5.
                dataStore.codes = new short[51];
                for (int i = 6; i < 57; i++) {
                    dataStore.codes[i - 6] = reader.readShort(i);
                }
                GameScreen learningScreen = ScreenStack.getInstance().findScreen(105);
                dataStore.learnMode = 1;
                petInfoScreen = ScreenStack.getInstance().pushScreen(106, (byte) 3, new GameScreen(0, 0, 0, -1));
                ((LabelItem) petInfoScreen.getWidget(106007)).setText(reader.readString(2));
                ((LabelItem) petInfoScreen.getWidget(106008)).setText(new ShortValue(reader.readShort(3)).toString());
                LabelItem oldItem = new LabelItem("", 48, 48, 0, 0);
                ((GridView) petInfoScreen.getWidget(106004)).setCell(oldItem, 0);
                // The old pet must be read before the removeAllElements call below empties
                // dataStore.cardOptions. Element 0 must exist, and screen 105 must already be open,
                // because learningScreen is used without a null check.
                Unit oldPet = (Monster) dataStore.cardOptions.elementAt(0);
                oldItem.setItemCode(oldPet.getAttribute(1), 0, 0);


                Monster pet = (Monster) oldPet;
                learningScreen.setSlot(3, new IntValue(oldPet.getAttribute(0)));
                StringBuffer sb = UiUtil.append(UiUtil.append(UiUtil.append((StringBuffer) null,
                        (long) reader.readInt(4)), "→"), reader.readInt(5));
                learningScreen.setSlot(2, new IntValue(reader.readInt(5)));
                ((LabelItem) petInfoScreen.getWidget(106010)).setText(sb.toString());

                dataStore.cardOptions.removeAllElements();


                ((GridView) learningScreen.getWidget(105007)).clearCells();
                ((GridView) learningScreen.getWidget(105004)).clearCells();
                ((GridView) learningScreen.getWidget(105003)).clearCells();
                ((ScrollList) learningScreen.getWidget(105005)).clear();
                ((ScrollList) learningScreen.getWidget(105006)).clear();
                ((ScrollList) learningScreen.getWidget(105010)).clear();
                ((ScrollList) learningScreen.getWidget(105011)).clear();
                break;

            case 6:
                // Type 6 holds two widths per entry, so a count of 3 in value 1 reads six ints
                // from values 2 to 7.
                int size = reader.readByte(1) << 1;
                dataStore.columnWidths = new int[size];
                for (int i = 0; i < size; i++) {
                    dataStore.columnWidths[i] = reader.readInt(2 + i);
                }
                break;

            case 9:
                Display.setBusy(false, false);
                petInfoScreen = ScreenStack.getInstance().findScreen(94);
                if (petInfoScreen != null) {
                    // Type 9 keeps one 18-value record from index 1 as the only pet info entry,
                    // closes screen 47 and stores value 1 in slot 1 of screen 94.
                    if (PetMenu.getInstance().petInfo == null) {
                        PetMenu.getInstance().petInfo = new Vector<>(2);
                    } else {
                        PetMenu.getInstance().petInfo.removeAllElements();
                    }
                    ScreenStack.getInstance().dismissScreen(47);
                    PetMenu.getInstance().petInfo.addElement(UiUtil.sliceRecords(18, 1, reader));
                    petInfoScreen.getSlot(1).setValue(reader.readInt(1));
                    PetMenu.getInstance().layoutStatus(petInfoScreen);
                }
                break;
            case 10:
                Display.setBusy(false, false);
                ScreenStack.getInstance().dismissScreen(95);

                if (PetMenu.getInstance().petInfo == null) {
                    PetMenu.getInstance().petInfo = new Vector<>(2);
                } else {
                    PetMenu.getInstance().petInfo.removeAllElements();
                }
                int nitemLength = reader.items.size();
                // Inserting from the last item down, each at the front, keeps the packet order and
                // leaves item 0 out: with 4 items the list becomes items 1, 2, 3.
                for (int i = nitemLength - 1; i > 0; --i) {
                    PetMenu.getInstance().petInfo.insertElementAt(reader.items.elementAt(i), 0);
                }
                PetMenu.getInstance().setStage(null, 1);
                break;

            case 12:
                Display.setBusy(false, false);
                petInfoScreen = ScreenStack.getInstance().findScreen(94);
                if (petInfoScreen != null) {
                    if (gameState.entries == null) {
                        gameState.entries = new Vector<>(2);
                    } else {
                        gameState.entries.removeAllElements();
                    }
                    nitemLength = reader.items.size();
                    // Type 12 does the same for gameState.entries and redraws screen 47 with mode
                    // 16.
                    for (int i = nitemLength - 1; i > 0; --i) {
                        gameState.entries.insertElementAt(reader.items.elementAt(i), 0);
                    }
                    PetMenu.getInstance().refreshMenu(ScreenStack.getInstance().findScreen(47), (byte) 16, (byte) 0);
                }
                break;

            case 11:
            case 4:
                break;
        }
    }

    private static void handleMapData(Network reader) {
        GameScreen mapScreen;
        short count;
        byte type;
        // 1503 value 0: 2 and 5 close screen 132, 4 lists entries, and 1 and 3 do nothing.
        switch (type = reader.readByte(0)) {
            case 1:
                break;
            case 2:
                ScreenStack.getInstance().dismissScreen(132);
                break;

            case 4:
                // An empty list shows message 160 for one second instead of opening the screen.
                count = reader.readShort(1);
                if (count == 0) {
                    ScreenStack.getInstance().showMessage("", GameText.messages[160], 240, 0,
                                                (Screen.height >> 1) - 40, 1000L);
                } else {
                    gameState.entryIds = new int[count];
                    gameState.iconCodes = new int[count];
                    gameState.areaY = new int[count];
                    gameState.entryFlags = new byte[count];
                    gameState.entryValues = new int[count];
                    gameState.entryNames = new String[count];
                    // Each entry is six values from 2+6i: id, icon code, area y, a flag, a value
                    // and a name. Entry 1 reads values 8 to 13.
                    for (int i = 0; i < count; i++) {
                        gameState.entryIds[i] = reader.readInt(2 + i * 6);
                        gameState.iconCodes[i] = reader.readInt(3 + i * 6);
                        gameState.areaY[i] = reader.readInt(4 + i * 6);
                        gameState.entryFlags[i] = reader.readByte(5 + i * 6);
                        gameState.entryValues[i] = reader.readInt(6 + i * 6);
                        gameState.entryNames[i] = reader.readString(7 + i * 6);
                    }

                    mapScreen = ScreenStack.getInstance().pushScreen(132, (byte) 3, new GameScreen(0, 0, 0, -1));
                    gameState.buildList(mapScreen);
                }
                break;
            case 5:
                ScreenStack.getInstance().dismissScreen(132);
                break;

            case 3:
                break;
        }
    }

    private static void handleTeamData(Network reader) {
        byte type;
        GameScreen screen;
        switch (type = reader.readByte(0)) {
            case 1:
            {
                // 1157 sub 1: the three values from index 1 make the first row.
                Value[] self = UiUtil.sliceRecords(3, 1, reader);

                // Unless StatusPanel.autoLogin is set, the packet is answered at once with 1157
                // sub 4 and the first two of those values, and nothing is shown.
                if (!StatusPanel.autoLogin) {

                    Network.getInstance();
                    Network.send(1157,
                                 new ByteValue((byte) 4),
                                 new IntValue(self[0].getInt()),
                                 new IntValue(self[1].getInt()));
                    return;
                }
                gameState.memberRows = new Vector();
                gameState.memberRows.addElement(self);
                // Value 3 counts further three-value rows from 4+3i. They are added after the
                // first row before screen 128 is filled.
                for (int i = 0; i < reader.readByte(3); ++i) {
                    Value[] filter = UiUtil.sliceRecords(3, 4 + i * 3,
                                                         reader);
                    gameState.memberRows.addElement(filter);
                }
                screen = ScreenStack.getInstance().findScreen(128);
                if (screen == null) {
                    screen = ScreenStack.getInstance().pushScreen(128, (byte) 3, new GameScreen(0, 0, 0, -1));
                }
                gameState.fillMemberList(screen);
                return;
            }
            case 3:
                // Sub 3 asks on screen 3 with message 563 and keys 29 and 30.
                screen = ScreenStack.getInstance().findScreen(3);
                if (screen != null) {
                    ScreenStack.getInstance().showMenu(
                            GameText.messages[563],
                            "",
                            29 + ScreenStack.toKey(3),
                            30 + ScreenStack.toKey(3),
                            false, screen, null);
                }
                break;

            default:
                break;
        }

    }

    private static void applyItemSlots(Network packet) {
        // 1523 value 0 picks the action. After any of them, the map's shortcut bar is refreshed
        // when screen 3 is open.
        byte op = packet.getByte(0);
        switch (op) {
            case 0: {
                // Sub 0 takes the choice made on screen 121, which must be open. Its focused grid
                // decides the column count, 4 for 121004 and 3 for 121005, and the grid cursor
                // divided by that gives the chosen row: a cursor of 9 on 121005 picks row 3.
                int slot = 0, index = 0;
                packet.getInt(1);
                packet.getByte(2);
                int count = packet.getInt(3);
                work.widget.GameScreen inv = work.widget.ScreenStack.getInstance().findScreen(121);
                if (inv.currentId == 121004) {
                    slot = 121004;
                    index = 4;
                }
                if (inv.currentId == 121005) {
                    slot = 121005;
                    index = 3;
                }
                // The chosen code and label, and the count from value 3, go into the slot at
                // gameState.cursor / 4, so cursor 8 fills slot 2.
                if (gameState.pendingTasks != null)
                    gameState.codes[gameState.cursor / 4] = (Integer) gameState.pendingTasks.elementAt(((work.widget.GridView) inv
                            .getWidget(slot)).getCursor()
                            / index);
                if (gameState.messages != null)
                    gameState.labels[gameState.cursor / 4] = (String) gameState.messages.elementAt(((work.widget.GridView) inv
                            .getWidget(slot)).getCursor()
                            / index);
                gameState.counts[gameState.cursor / 4] = count;
                work.widget.ScreenStack.getInstance().dismissScreen(121);
                work.widget.GameScreen bag = work.widget.ScreenStack.getInstance().findScreen(120);
                gameState.fillSlots(bag, gameState.codes, gameState.flagMap);
                break;
            }
            case 1: {
                gameState.codes = null;
                gameState.flagMap = null;
                gameState.labels = null;
                gameState.counts = null;
                // Sub 1 rebuilds all four arrays. Value 1 is the count, and entry i is four values
                // from 2+4i: code, flag, label and count.
                gameState.mode = packet.getByte(1);
                gameState.codes = new int[gameState.mode];
                gameState.flagMap = new byte[gameState.mode];
                gameState.labels = new String[gameState.mode];
                gameState.counts = new int[gameState.mode];
                for (int i = 0; i < gameState.mode; i++) {
                    gameState.codes[i] = packet.getInt(2 + i * 4);
                    gameState.flagMap[i] = packet.getByte(3 + i * 4);
                    gameState.labels[i] = packet.getString(4 + i * 4);
                    gameState.counts[i] = packet.getInt(5 + i * 4);
                }
                work.widget.GameScreen bag = work.widget.ScreenStack.getInstance().findScreen(120);
                if (bag != null) {
                    gameState.fillSlots(bag, gameState.codes, gameState.flagMap);
                }
                // The map's shortcut bar shows the new labels, as after an item change (1008).
                if (work.widget.ScreenStack.getInstance().findScreen(3) != null)
                    work.main.GameScreen.getInstance().refreshShortcuts();
                break;
            }
            case 2: {
                // Sub 2 holds the choices for screen 121, which is pushed to show them. Entry i is
                // level, count, id and name from 2+4i.
                gameState.mode = packet.getByte(1);
                gameState.levels = new int[gameState.mode];
                gameState.extraNames = new String[gameState.mode];
                gameState.extraIds = new int[gameState.mode];
                gameState.counts2 = new int[gameState.mode];
                for (int i = 0; i < gameState.mode; i++) {
                    gameState.levels[i] = packet.getInt(2 + i * 4);
                    gameState.counts2[i] = packet.getInt(3 + i * 4);
                    gameState.extraIds[i] = packet.getInt(4 + i * 4);
                    gameState.extraNames[i] = packet.getString(5 + i * 4);
                }
                final work.widget.GameScreen menu = work.widget.ScreenStack.getInstance().pushScreen(
                        121,
                        (byte) 3,
                        new work.widget.GameScreen(0, 0, 0, -1));
                gameState.buildRows(menu);
                break;
            }
            case 6: {
                gameState.altCodes = null;
                gameState.flags = null;
                gameState.itemNames = null;
                // Sub 6 fills the second set of slots the same way, with targets where sub 1 has
                // counts.
                gameState.mode = packet.getByte(1);
                gameState.altCodes = new int[gameState.mode];
                gameState.flags = new byte[gameState.mode];
                gameState.itemNames = new String[gameState.mode];
                gameState.modeATargets = new int[gameState.mode];
                for (int i = 0; i < gameState.mode; i++) {
                    gameState.altCodes[i] = packet.getInt(2 + i * 4);
                    gameState.flags[i] = packet.getByte(3 + i * 4);
                    gameState.itemNames[i] = packet.getString(4 + i * 4);
                    gameState.modeATargets[i] = packet.getInt(5 + i * 4);
                }
                work.widget.GameScreen partner = work.widget.ScreenStack.getInstance().findScreen(120);
                if (partner != null) {
                    gameState.fillSlots(partner, gameState.altCodes, gameState.flags);
                }
                break;
            }
            case 8: {
                int slot = 0, index = 0;
                packet.getInt(1);
                packet.getByte(2);
                int count = packet.getInt(3);
                work.widget.GameScreen inv = work.widget.ScreenStack.getInstance().findScreen(121);
                if (inv.currentId == 121004) {
                    slot = 121004;
                    index = 4;
                }
                if (inv.currentId == 121005) {
                    slot = 121005;
                    index = 3;
                }
                // Sub 8 writes into the second set, where index 5 is skipped: a cursor / 4 of 5 or
                // more moves up by one, so cursor 20 writes index 6 and cursor 16 writes index 4.
                // Nothing is written unless menuType is 1.
                int slotIdx;
                if ((slotIdx = gameState.cursor / 4) >= 5)
                    slotIdx++;
                if (gameState.menuType == 1) {
                    if (gameState.pendingTasks != null) {
                        gameState.altCodes[slotIdx] = (Integer) gameState.pendingTasks.elementAt(((work.widget.GridView) inv
                                .getWidget(slot)).getCursor() / index);
                    }
                    if (gameState.messages != null) {
                        gameState.itemNames[slotIdx] = (String) gameState.messages.elementAt(((work.widget.GridView) inv
                                .getWidget(slot))
                                .getCursor() / index);
                    }
                    gameState.modeATargets[slotIdx] = count;
                    work.widget.ScreenStack.getInstance().dismissScreen(121);
                    work.widget.GameScreen partner = work.widget.ScreenStack.getInstance().findScreen(120);
                    gameState.fillSlots(partner, gameState.altCodes, gameState.flags);
                }
                break;
            }
        }
        work.widget.GameScreen home = work.widget.ScreenStack.getInstance().findScreen(3);
        if (home != null) {
            work.main.GameScreen.getInstance().refreshShortcuts();
        }
    }

    private static void applyGroupList(Network packet) {
        byte op = packet.getByte(0);
        switch (op) {
            case 1: {
                // 1526 sub 1 replaces the task list with five-value records from 3+5i. Screen 62
                // opens with value 1 in slot 1, but only when there is at least one task.
                byte groupId = packet.getByte(1);
                byte count = packet.getByte(2);
                if (gameState.tasks == null) {
                    gameState.tasks = new Vector<Value[]>(5);
                }
                gameState.tasks.removeAllElements();
                for (int i = 0; i < count; i++) {
                    Value[] vals = UiUtil.sliceRecords(5, i * 5 + 3, packet);
                    gameState.tasks.addElement(vals);
                }
                if (gameState.tasks != null && gameState.tasks.size() != 0) {
                    work.widget.GameScreen panel = work.widget.ScreenStack.getInstance().pushScreen(62,
                            (byte) 3,
                            new work.widget.GameScreen(0, 0, 0, -1));
                    panel.setSlot(1, new ByteValue(groupId));
                    gameState.refreshTaskList(panel);
                }
                break;
            }
            case 2: {
                StatusPanel.populateTextFields(packet);
                break;
            }
            case 8: {
                final byte count = packet.getByte(1);
                Vector<Monster> pets = new Vector<>();
                for (int i = 0; i < count; i++) {
                    // Sub 8 reads id and flag pairs from 2+2i and lists the held pets whose flag
                    // is 0 on screen 47.
                    int petId = packet.getInt(2 + (i << 1));
                    byte flag=packet.getByte(3 + (i << 1));
                    if (flag==0) {
                        Monster mon = GameState.findMonsterById(petId);
                        if (mon != null)
                            pets.addElement(mon);
                    }
                }
                PetMenu.getInstance();
                PetMenu.populateList(
                        work.widget.ScreenStack.getInstance().findScreen(47),
                        pets);
                break;
            }
        }
    }

    private static void applyRecordList(Network packet) {
        byte op = packet.getByte(0);
        switch (op) {
            case 1: {
                // 1525 sub 1 reads a six-value header from index 1, then value 6 rows of four from
                // 7+4i, shown on screen 131.
                gameState.requirementRows = new Vector<Value[]>();
                Value[] vals = UiUtil.sliceRecords(6, 1, packet);
                gameState.requirementRows.addElement(vals);
                for (int i = 0; i < packet.getByte(6); i++) {
                    vals = UiUtil.sliceRecords(4, 7 + (i << 2), packet);
                    gameState.requirementRows.addElement(vals);
                }
                final work.widget.GameScreen menu = work.widget.ScreenStack.getInstance().pushScreen(
                        131,
                        (byte) 3,
                        new work.widget.GameScreen(0, 0, 0, -1));
                if (menu != null) {
                    gameState.fillRequirementList(menu);
                }
                break;
            }
            case 0: {
                // Sub 0 reads value 1 rows of four from 2+4i for screen 129. The page count is
                // rows / 6 with the remainder dropped, so 13 rows give 2.
                gameState.titleRows = new Vector<Value[]>();
                for (int i = 0; i < packet.getByte(1); i++) {
                    Value[] vals = UiUtil.sliceRecords(4, 2 + (i << 2), packet);
                    gameState.titleRows.addElement(vals);
                }
                final work.widget.GameScreen menu = work.widget.ScreenStack.getInstance().pushScreen(
                        129,
                        (byte) 3,
                        new work.widget.GameScreen(0, 0, 0, -1));
                if (menu != null) {
                    gameState.turnCount = gameState.titleRows.size() / 6;
                    gameState.fillTitlePage(menu);
                }
                break;
            }
            case 2: {
                // The answer to the signing, which waits with the keys held (handlePetAction).
                Display.setBusy(false, false);
                // Sub 2 looks uid up in mappings from index 1, since index 0 is sub 4's header;
                // the matching row gives the pet id, deposit and name.
                final int phone = packet.getInt(1);
                final int uid = packet.getInt(2);
                String userName = "";
                int petId = 0;
                int deposit = 0;
                String mobile = packet.getString(3);
                // Sub 4 must have stored mappings and sub 3 detailRows before this runs. Without
                // mappings nothing happens.
                if (gameState.mappings == null) {
                    return;
                }
                for (int i = 1; i < gameState.mappings.size(); i++) {
                    Value[] vals = (Value[]) gameState.mappings.elementAt(i);
                    if (uid != vals[0].intValue()) {
                        continue;
                    }
                    petId = vals[1].intValue();
                    deposit = vals[4].intValue();
                    userName = vals[3].toString();
                    break;
                }
                work.widget.ScreenStack.getInstance().dismissScreen(47);
                gameState.exchanging = false;
                final work.widget.GameScreen inputPanel = work.widget.ScreenStack.getInstance().findScreen(130);
                if (inputPanel == null) {
                    return;
                }
                // The single detail row from sub 3 is changed in place and put back as the only
                // row.
                Value[] values = (Value[]) gameState.detailRows.elementAt(0);
                values[0] = new IntValue(phone);
                values[3] = new IntValue(uid);
                values[4] = new IntValue(deposit);
                values[5] = new IntValue(petId);
                values[6] = new StringValue(userName);
                values[8] = new StringValue(mobile);
                gameState.detailRows.removeAllElements();
                gameState.detailRows.addElement(values);
                gameState.fillDetailPanel(inputPanel);
                break;
            }
            case 3: {
                // Sub 3 keeps one nine-value record from index 1 and opens screen 130.
                gameState.detailRows = new Vector<Value[]>();
                Value[] vals = UiUtil.sliceRecords(9, 1, packet);
                gameState.detailRows.addElement(vals);
                final work.widget.GameScreen inputPanel = work.widget.ScreenStack.getInstance().pushScreen(
                        130,
                        (byte) 3,
                        new work.widget.GameScreen(0, 0, 0, -1));
                if (inputPanel != null)
                    gameState.fillDetailPanel(inputPanel);
                break;
            }
            case 4: {
                // Sub 4 keeps a two-value header from index 1, then value 2 rows of five from
                // 3+5i, and opens screen 47.
                gameState.mappings = new Vector<Value[]>();
                Value[] vals = UiUtil.sliceRecords(2, 1, packet);
                gameState.mappings.addElement(vals);
                for (int i = 0; i < packet.getByte(2); i++) {
                    vals = UiUtil.sliceRecords(5, 3 + i * 5, packet);
                    gameState.mappings.addElement(vals);
                }
                final work.widget.GameScreen petMenu = work.widget.ScreenStack.getInstance().pushScreen(
                        47,
                        (byte) 3,
                        new work.widget.GameScreen(0, 0, 0, -1));
                if (petMenu != null) {
                    gameState.fillIconList(petMenu);
                }
                break;
            }
        }
    }

    private static void applyTileLayout(Network packet) {
        byte op = packet.getByte(0);
        switch (op) {
            case 0:
                // 1126 sub 0 replaces TileMap's sprites and GameState.units together. Record i is
                // four fields from 2+4i, and a unit of type 2030000 is placed at the record's
                // second and third values.
                TileMap.getInstance().sprites.removeAllElements();
                GameState.units.removeAllElements();

                for (int i = 0; i < packet.getByte(1); i++) {
                    Value[] vals = new Value[4];
                    vals[0] = (Value) packet.fields.elementAt(2 + (i << 2));
                    vals[1] = (Value) packet.fields.elementAt(3 + (i << 2));
                    vals[2] = (Value) packet.fields.elementAt(4 + (i << 2));
                    vals[3] = (Value) packet.fields.elementAt(5 + (i << 2));
                    TileMap.getInstance().sprites.addElement(vals);
                    Unit unit = new Unit(0, 0, (byte) 0, 2030000, 0);
                    unit.setPosition(vals[1].intValue(), vals[2].intValue());
                    GameState.units.addElement(unit);
                }
                break;
        }
    }

    private static void applyObjectFlag(Network packet) {
        // 1142 sets the state of the tower in value 1 from value 2. An unknown id is ignored.
        Tower building = GameState.findTower(packet.getInt(1));
        if (building != null)
            building.state = packet.getByte(2);
    }

    private static void applyMapObjects(Network packet) {
        int count;
        // 1141 adds walls. Value 0 counts records of eight from 1+8i, and a nonzero last value (8i
        // + 8) also makes a Tower with that id; record 1 spans values 9 to 16. A count of 0
        // changes nothing.
        if ((count = ((Value) packet.fields.elementAt(0)).intValue()) == 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            Value[] wall = UiUtil.sliceRecords(8, 1 + (i << 3), packet);
            GameState.walls.addElement(wall);
            int objId = packet.getInt((i << 3) + 8);
            if (objId != 0) {
                new Tower(objId);
            }
        }
        // The route list of screen 45 is redrawn when that screen is open.
        final work.widget.GameScreen map = work.widget.ScreenStack.getInstance().findScreen(45);
        if (map != null) {
            gameState.showRouteList(map, 0);
        }
        // The visible area is the view size minus one screen on both sides, measured in tiles.
        // A 720-wide view on a 240-wide screen with 16-pixel tiles gives (720-480)/16 = 15
        // columns, starting at column 15.
        final int tileStep = gameState.getTileSize();
        GameState.pathMarkers = gameState.collectVisible(
                (TiledScroller.viewWidth - (Display.screenWidth << 1)) / tileStep,
                (TiledScroller.viewHeight - (Display.screenHeight << 1)) / tileStep,
                Display.screenWidth / tileStep,
                Display.screenHeight / tileStep);
    }

    private static void applyMapChunk(Network packet) {
        // 1014 is ignored before the player exists, when more than 20 monsters are held, and for
        // the player's own id.
        if (GameState.player == null || GameState.monsters.size() > 20) {
            return;
        }
        if (packet.readInt(0) == GameState.player.getOwnerId()) {
            return;
        }
        // The monster is fetched or made from the id, the name (value 18), the tile (values 7 and
        // 8), value 1, a byte (value 21) and value 3. All of its attributes are then replaced by
        // the packet's.
        Piece enemy = GameState.getOrCreateMonster(packet.getInt(0),
                packet.getString(18),
                packet.getShort(7),
                packet.getShort(8),
                packet.getInt(1),
                packet.getByte(21),
                packet.getInt(3));
        final int size = packet.fields.size();
        enemy.attributes.removeAllElements();
        for (int l = 0; l < size; l++) {
            enemy.attributes.addElement(packet.attributes.elementAt(l));
        }
        enemy.setPosition(packet.getShort(7), packet.getShort(8));
        MenuScreen.refreshCell(enemy);
        enemy.updateHealthBar();
        Display.dirty = true;
    }

    private static void applyChatText(Network packet) {
        // 1044 matters only while the battle screen 24 is open.
        final work.battle.BattleScreen battle = (BattleScreen) work.widget.ScreenStack.getInstance().findScreen(
                24);
        if (battle == null) {
            return;
        }
        packet.getInt(0); // unused
        final int msgType = packet.getInt(1);
        final String combatMsg = packet.getString(2);
        // Messages of type 1105 to 1109 wait in pendingMessage, replacing any earlier one. All
        // other types go into the battle log at once.
        switch (msgType) {
            case 1105:
            case 1106:
            case 1107:
            case 1108:
            case 1109:
                battle.pendingMessage = combatMsg;
                break;
            default:
                battle.addMessage(combatMsg);
        }
    }

    private static void applyUnitStats(Network packet) {
        packet.getInt(0); // unused
        // 1060: value 1 counts entries of seven values from 2+7i: unit, command, target type,
        // action, amount, text and one more value that is not read. Entry 1 reads values 9 to 15.
        final short entryCount = packet.getShort(1);
        for (int i = 0; i < entryCount; i++) {
            final int unitId = packet.getInt(2 + (i * 7));
            int cmdType = packet.getInt(3 + (i * 7));
            int targetType = packet.getInt(4 + (i * 7));
            short action = packet.getShort(5 + (i * 7));
            int amount = packet.getInt(6 + (i * 7));
            String text = packet.getString(7 + (i * 7));
            BattleUnit unit = (BattleUnit) GameState.store.get(unitId);
            if (unit != null) {
                // Target types 2 and 10 force action state 4 on the unit.
                if (2 == targetType || 10 == targetType) {
                    unit.setAction((byte) 4);
                    unit.forced = true;
                }
                unit.active = true;
                // Actions 22 and 31 show the amount as a change on the unit and adjust hp or the
                // stat in its second field. Actions 23 and 32 adjust the first field without
                // showing anything.
                if (action == 22) {
                    unit.showDelta(amount);
                    BattleScreen.adjustHp(unit,0, amount);
                }
                else if (action == 23) {
                    BattleScreen.adjustHp(unit,amount, 0);
                }
                else if (action== 31) {
                    unit.showDelta(amount);
                    BattleScreen.adjustStat(unit,0, amount);
                }
                else if (action == 32) {
                    BattleScreen.adjustStat(unit, amount, 0);
                }
                unit.addAction(action, cmdType, amount, text, targetType, cmdType);
                // A text of 休息 also marks the unit busy.
                if (text.equals("休息")) {
                    unit.busy = true;
                }
            }
        }
    }

    private static void removeEntity(Network packet) {
        // 1042: value 5 is the kind. Kind 8 takes the unit in value 2 out of the battle store and
        // clears the partner when it was that unit. Kinds -1 to 8 and 99 then keep the whole
        // packet in GameState.images; any other kind is dropped.
        switch (packet.getInt(5)) {
            case 8: {
                final work.battle.BattleScreen battle = (BattleScreen) work.widget.ScreenStack.getInstance()
                        .findScreen(24);
                if (battle != null) {
                    GameState.store.remove(packet.getInt(2));
                    if (battle.partner != null && packet.getInt(2) == battle.partner.getId()) {
                        battle.partner = null;
                        GameState.selectedMonster = null;
                    }
                    battle.rebuildLists();
                }
                break;
            }
            case -1:
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 99:
                break;
            case 11:
                if (packet.getByte(7) != 0) {
                    packet.getByte(7);
                }
                // falls through: not recorded
            default:
                return;
        }
        final Value[] vals = UiUtil.sliceRecords(packet.fields.size(), 0, packet);
        GameState.images.addElement(vals);
    }

    private static void applyPhaseChange(Network packet) {
        // 1040 value 0 is the battle phase: 0 clears everything, 1 starts, 2 hands over images, 4
        // ends, and 6 makes one unit leave. Value 1 is the unit for phase 6.
        byte type = packet.getByte(0);
        int entityId = packet.getInt(1);
        packet.getInt(3);
        if (type == 0) {
            // Phase 0 clears the views, the battle store, the display and the images, presses the
            // open text form's command, and reports the result to screen 91.
            dataStore.clearViews();
            GameState.store.clear();
            Display.reset();
            GameState.images.removeAllElements();
            if (work.form.TextInputForm.current != null) {
                work.form.TextInputForm.current.pressCommand(true);
            }
            MenuScreen.onResult(work.widget.ScreenStack.getInstance().findScreen(91));
        }
        else if (type == 1) {
            work.battle.BattleScreen battle = (BattleScreen) work.widget.ScreenStack.getInstance().findScreen(24);
            // Phase 1 builds the battle only when screen 24 is not open yet, so a repeated phase 1
            // only calls begin and setRunning again.
            if (battle == null) {
                connection.setFlag(128, false);
                Display.reset();
                final work.widget.Widget activeScreen =
                        work.widget.ScreenStack.getInstance().findScreen(work.widget.ScreenStack.getInstance().getTopScreenId());
                // Screens whose code / 1000 is 21 or 22 stay on the stack under the battle; from
                // any other screen everything but screen 0 is cleared. A top code of 21004 gives
                // 21 and is kept.
                if (activeScreen.code / 1000 != 21 && activeScreen.code / 1000 != 22) {
                    work.widget.ScreenStack.getInstance().clearExcept(0);
                }
                else {
                    work.widget.ScreenStack.getInstance().clearExcept(activeScreen.code);
                }
                battle = (BattleScreen) work.widget.ScreenStack.getInstance().pushScreen(24,
                        (byte) 3,
                        new BattleScreen());
                battle.start();
                gameState.clearQueue(false);
                // When GameScreen.timeUp is set, the backdrop screen 108 opens in mode 2 with two
                // widgets hidden, unless it is already open.
                if (work.main.GameScreen.timeUp) {
                    dataStore.mode = 2;
                    work.widget.GameScreen backdrop = work.widget.ScreenStack.getInstance().findScreen(108);
                    if (backdrop == null) {
                        backdrop = work.widget.ScreenStack.getInstance().pushScreen(108,
                                (byte) 3,
                                new work.widget.GameScreen(0, 0, 0, -1));
                        dataStore.showPage(backdrop, dataStore.mode);
                        backdrop.hideWidget(108009);
                        backdrop.hideWidget(108007);
                    }
                }
                work.widget.ScreenStack.getInstance().raiseOverlay();
                // The entry toast is shown only when one of those kept screens was on top. With
                // a screen height of 100 it appears at y = 10.
                if (activeScreen.code / 1000 == 21 || activeScreen.code / 1000 == 22) {
                    work.widget.ScreenStack.getInstance().showToast("",
                            "注意，你已进入战斗",
                            240,
                            0,
                            (Display.height >> 1) - 40,
                            1000L);
                }
            }
            if (battle != null) {
                battle.begin();
                BattleScreen.setRunning(true);
            }
        }
        else if (type == 2) {
            final work.battle.BattleScreen battle = (BattleScreen) work.widget.ScreenStack.getInstance().findScreen(
                    24);
            if (battle != null) {
                battle.setImages(GameState.images);
            }
        }
        else if (type == 4) {
            // Phase 4 needs the player. The map overlay is cleared, controller flag 16384 set and
            // the battle screen closed.
            if (GameState.player == null) {
                return;
            }
            TileMap.getInstance().clearOverlay();
            connection.setFlag(16384, true);
            final work.battle.BattleScreen battle = (BattleScreen) work.widget.ScreenStack.getInstance().findScreen(
                    24);
            if (battle != null) {
                battle.close(true);
            }
        }
        else if (type == 6) {
            final work.battle.BattleScreen battle = (BattleScreen) work.widget.ScreenStack.getInstance().findScreen(
                    24);
            // In phase 6, the player's own id ends the battle: the overlay and the pending menu
            // are cleared. Any other id only takes that unit out of the store and rebuilds the
            // lists.
            if (entityId == GameState.player.getId()) {
                TileMap.getInstance().clearOverlay();
                dataStore.pendingMenu = null;
                if (battle != null) {
                    battle.close(true);
                }
            }
            else if (battle != null) {
                GameState.store.remove(entityId);
                battle.rebuildLists();
            }
        }
    }

    private static void applyObjectUpdate(Network packet) {
        // 2030: an existing tower of category 200 or 201 ignores the update. Any other is fetched
        // or made from values 0 and 3, all its attributes are replaced, and its state comes from
        // value 10.
        Tower obj = GameState.findTower(packet.getInt(0));
        if (obj != null && (obj.getCategory() == 200 || obj.getCategory() == 201)) {
            return;
        }
        obj = GameState.getOrCreateTower(packet.getInt(0),
                packet.getInt(3));
        final int size = packet.fields.size();
        obj.attributes.removeAllElements();
        for (int i = 0; i < size; i++) {
            obj.attributes.addElement(packet.values.elementAt(i));
            obj.state = packet.getByte(10);
        }
        obj.applyBonus();
        obj.refresh();
        Display.dirty = true;
    }

    private static void applyNotice(Network packet) {
        byte eventType = packet.getByte(0);
        String message = packet.getString(1);
        if (eventType == 1 || eventType == 2) {
            // nothing is done for these types
        }
        else if (eventType == 3) {
            dataStore.currentText = message;
        }
        else if (eventType == 4) {
            dataStore.cardNumber = message;
            }
        else if (eventType == 5) {
            final work.widget.Widget worldPanel = work.widget.ScreenStack.getInstance().findScreen(3);
            if (worldPanel == null) {
                return;
            }

            work.main.GameScreen.chatList = new  work.widget.ScrollList(80, 150, 1000, 0, 0);
            work.main.GameScreen.logList = new  work.widget.ScrollList(100, 150, 1000, 0, 0);
           work.main.GameScreen.logList.posX = (short) (worldPanel.posX + worldPanel.width);
            work.main.GameScreen.logList.posY = (short) (worldPanel.posY + (worldPanel.height >> 2));
            work.main.GameScreen.chatList.posX = (short) (worldPanel.posX + worldPanel.width);
            work.main.GameScreen.chatList.posY = (short) (worldPanel.posY + (worldPanel.height >> 2));
            work.main.GameScreen.logList.addWords("恭喜升一级，您可以点击天问精灵了解目前可以做的事情。");
            work.main.GameScreen.chatList.setSize(100,
                work.main.GameScreen.logList.getItemCount() + 1);
            work.main.GameScreen.confirmPending = true;
        }
    }

    private static void applyPanelFlag(Network packet) {
        final byte flag = packet.getByte(0);
        switch (flag) {
            case 0:
                GameState.player.attributes.setElementAt(new ByteValue((byte) 1), 21);
                break;
            case 1:
                GameState.player.attributes.setElementAt(new ByteValue((byte) 0), 21);
                break;
        }
    }

    private static void applyEntityInfo(Network packet) {
        PhoneRecord phone = null;
        // The wait switch goes off before the id check, so it is off even when the packet belongs
        // to another entity and is dropped.
        Display.setBusy(false, false);
        final int entityId = packet.getInt(0);
        final byte count = packet.getByte(1);
        if (entityId != GameState.player.getId()) {
            return;
        }
        for (int i = 0; i < count; i++) {
            // an entry whose state is not 0 stores no record
            phone = null;
            if (packet.getByte((i * 13) + 5) == 0
                    && (phone = GameState.findPlace(packet.getInt((i * 13) + 2))) == null) {
                phone = GameState.addPlace(packet.getInt((i * 13) + 2),
                        packet.getInt((i * 13) + 10),
                        packet.getShort((i * 13) + 3));
            }
            if (phone != null) {
                phone.mapX = packet.readInt((i * 13) + 2);
                phone.mapY = packet.readInt((i * 13) + 10);
                phone.tileY = packet.readShort((i * 13) + 3);
                phone.sheetY = packet.readShort((i * 13) + 4);
                phone.tileX = packet.readShort((i * 13) + 6);
                phone.layer = packet.readByte((i * 13) + 5);
                phone.label = packet.readString((i * 13) + 11);
                phone.timeStamp = packet.readInt((i * 13) + 9);
                phone.seed = packet.readInt((i * 13) + 8);
                phone.width = packet.readShort((i * 13) + 12);
                phone.height = packet.readShort((i * 13) + 13);
                phone.flags = packet.readByte((i * 13) + 14);
            }
            final work.widget.GameScreen activeScreen =
                    work.widget.ScreenStack.getInstance().findScreen(7);
            if (activeScreen != null) {
                actionQueue.layoutSection(activeScreen, 7004, 0, false, (byte) -1);
            }
        }
    }

   private static void handleQueueUpdate(Network packet) {
      Display.setLoading(false, false);
      byte layer;
      switch(layer = packet.readByte(0)) {
      case 1: {
         if(packet.values.size() <= 1) {
            return;
         }

         if(GameState.monsterList == null) {
            GameState.monsterList = new Vector(5);
         }

         int valueCount = packet.values.size();
         int label = packet.readInt(1);
         packet.readInt(3);
         Monster monster = new Monster(label, packet.readInt(2));
         if(packet.readInt(3) == GameState.player.getOwnerId()) {
            for(int index = 1; index < valueCount; ++index) {
               monster.attributes.addElement(packet.values.elementAt(index));
            }

            if(GameState.monsterList.size() != 0) {
               int listSize = GameState.monsterList.size();

               for(int index = 0; index < listSize; ++index) {
                  int monsterId = monster.getAttrInt(0);
                  Monster existing = (Monster)GameState.monsterList.elementAt(index);
                  if(monsterId == existing.getAttrInt(0)) {
                     short newLevel = monster.getAttrShort(4);
                     if(newLevel != existing.getAttrShort(4)) {
                        // the level changed: show a short notice
                        ScreenStack dialog = ScreenStack.getInstance();
                        StringBuffer text = new StringBuffer().append(GameText.messages[570]).append(monster.getAttrString(3)).append(GameText.messages[571]);
                        dialog.showDialog("", text.append(monster.getAttrShort(4)).toString(), 112, 0, Display.width >> 1, 2000L);
                     }

                     GameState.monsterList.setElementAt(monster, index);
                     break;
                  }

                  if(index == listSize - 1) {
                     GameState.monsterList.addElement(monster);
                     if(GameState.monsterList.size() > 4) {
                        GameText.spriteScale = 10;
                     }
                  }
               }
            } else {
               GameState.monsterList.addElement(monster);
            }

            if(monster.getAttrByte(5) == 1) {
               GameState.selectedMonster = monster;
            }
         }

         GameScreen screen;
         if((screen = ScreenStack.getInstance().findScreen(47)) != null && ((ByteValue)screen.getSlot(1)).value == 1) {
            PetMenu.getInstance().populateList(screen, GameState.monsterList);
            return;
         }
         break;
      }
      case 2: {
         GameScreen screen;
         if((screen = ScreenStack.getInstance().findScreen(20)) == null) {
            return;
         }

         LabelItem item = new LabelItem("", 0, 38, 0, 0);
         ((GridView)screen.getWidget(20026)).setCell(item, 0);
         item.clearSprite();
         item.setItemCode(packet.readInt(2), 0, 0);
         screen.setSlot(0, new IntValue(packet.readInt(1)));
         dataStore.title = new String(packet.readString(3));
         return;
      }
      case 8:
         actionQueue.itemArray = new Value[packet.readByte(4) + 3];

         for(int counter = 1; counter < packet.values.size(); ++counter) {
            actionQueue.itemArray[counter - 1] = (Value)packet.values.elementAt(counter);
         }
         break;
      case 15: {
         GameScreen screen;
         (screen = ScreenStack.getInstance().pushScreen(8, (byte)3, new GameScreen(0, 0, 0, -1))).titleTexts[2] = GameText.moduleLabels[53];
         ((LabelItem)screen.getWidget(8004)).setText(GameText.messages[143]);
         screen.setSlot(0, new ByteValue((byte)1));
         PetMenu.evolving = 1;
         PetMenu.getInstance().showFollowUp();
      }
      // falls through to fill the list
      case 9: {
         GameScreen screen;
         if((screen = ScreenStack.getInstance().findScreen(8)) != null && packet.values.size() >= 2) {
            PetMenu.getInstance().resultList = null;
            PetMenu.getInstance().resultList = new Vector(5);
            int valueCount = packet.values.size();
            for(int index = 1; index < valueCount; ++index) {
               PetMenu.getInstance().resultList.addElement(packet.values.elementAt(index));
            }

            screen.setCurrentId(8001);
            PetMenu.getInstance().showResults(screen);
            return;
         }
         return;
      }
      case 10: {
         GameScreen screen;
         if((screen = ScreenStack.getInstance().findScreen(59)) == null) {
            return;
         }

         PetMenu.getInstance().skills = null;
         PetMenu.getInstance().skills = new Vector(5);
         byte slotCount = packet.readByte(2);

         // each record takes 11 values
         for(int curSlot = 0; curSlot < slotCount; ++curSlot) {
            PhoneRecord record;
            (record = new PhoneRecord(packet.readInt(3 + curSlot * 11), packet.readInt(4 + curSlot * 11), packet.readShort(6 + curSlot * 11))).count = packet.readInt(5 + curSlot * 11);
            record.height = packet.readShort(7 + curSlot * 11);
            record.layer = packet.readByte(8 + curSlot * 11);
            record.tileX = packet.readShort(9 + curSlot * 11);
            record.sheetX = packet.readShort(10 + curSlot * 11);
            record.tileY = packet.readShort(11 + curSlot * 11);
            record.flags = packet.readByte(12 + curSlot * 11);
            record.label = packet.readString(13 + curSlot * 11);
            PetMenu.getInstance().skills.addElement(record);
         }

         PetMenu.getInstance().initEvolveButtons(screen);
         return;
      }
      case 11: {
         StatusPanel.attrIds = new short[5];
         StatusPanel.attrPercents = new byte[5];

         for(int slot = 0; slot < 5; ++slot) {
            StatusPanel.attrIds[slot] = packet.readShort(slot * 2 + 2);
            StatusPanel.attrPercents[slot] = packet.readByte(slot * 2 + 3);
         }

         GameScreen screen;
         StatusPanel.fillAttributes(screen = ScreenStack.getInstance().pushScreen(125, (byte)3, new GameScreen(0, 0, 0, -1)));
         gameState.computeBarPositions(screen);
         return;
      }
      case 13: {
         if(GameState.player == null) {
            return;
         }

         Monster monster = null;
         Piece piece = null;
         if(packet.readInt(3) == GameState.player.getOwnerId()) {
            if((monster = GameState.findMonsterById(packet.readInt(1))) != null) {
               piece = GameState.player;
            }
         } else if((piece = GameState.findMonster(packet.readInt(3))) != null) {
            int monsterId = packet.readInt(1);
            packet.readInt(3);
            (monster = new Monster(monsterId, packet.readInt(2))).attributes.removeAllElements();
            int valueCount = packet.values.size();

            for(int index = 1; index < valueCount; ++index) {
               monster.attributes.addElement(packet.values.elementAt(index));
            }
         }

         if(piece != null && monster != null) {
            piece.owner = monster;
            monster.moveTo((int)piece.sizeX, (int)piece.sizeY, piece.facing);
            if(StatusPanel.isMember(piece)) {
               monster.setPending(true);
               return;
            }
         }
         break;
      }
      case 14: {
         Monster monster;
         if((monster = GameState.findMonsterById(packet.readInt(1))) == null) {
            return;
         }

         GameState.selectedMonster = monster;
         GameState.slotsArray = UiUtil.sliceRecords(4, 2, packet);
         byte specialCount = packet.readByte(6);
         GameState.specials.removeAllElements();

         for(int slot = 0; slot < specialCount; ++slot) {
            Value[] fields;
            PhoneRecord record;
            (record = GameState.addSpecial((fields = UiUtil.sliceRecords(11, 7 + slot * 11, packet))[0].intValue(), fields[1].intValue(), fields[3].intValue())).count = fields[2].intValue();
            record.width = ((ShortValue)fields[3]).value;
            record.height = ((ShortValue)fields[4]).value;
            record.layer = ((ByteValue)fields[5]).value;
            record.tileX = ((ShortValue)fields[6]).value;
            record.sheetX = ((ShortValue)fields[7]).value;
            record.tileY = ((ShortValue)fields[8]).value;
            record.flags = ((ByteValue)fields[9]).value;
            record.label = ((StringValue)fields[10]).getText();
         }
         return;
      }
      case 52:
         actionQueue.slotsB = new Vector();

         for(int counter = 0; counter < packet.values.size(); ++counter) {
            actionQueue.slotsB.addElement(packet.values.elementAt(counter));
         }
         return;
      default:
         break;
      }
   }

   private static void applyItemUpdates(Network packet) {
      Monster monster;
      if((monster = GameState.findMonsterById(packet.readInt(0))) == null) {
         return;
      }

      int readInt = packet.readInt(1);

      for(int update = 0; update < readInt; ++update) {
         int attributeIndex;
         if((attributeIndex = packet.readInt(2 + update * 2)) < monster.attributes.size()) {
            ((Value)monster.attributes.elementAt(attributeIndex)).setValue(packet.readInt(3 + update * 2));
         } else if(GameState.selectedMonster != null) {
            if(monster.getAttrInt(0) == GameState.selectedMonster.getAttrInt(0) && attributeIndex >= 20 && attributeIndex <= 23) {
               GameState.slotsArray[attributeIndex - 20].setValue(packet.readInt(3 + update * 2));
            }
         }

         if(attributeIndex == 5) {
            if(monster.getAttrByte(5) == 1) {
               GameState.selectedMonster = monster;
            } else if(GameState.selectedMonster != null) {
               if(GameState.selectedMonster.getAttrInt(0) == monster.getAttrInt(0)) {
                  GameState.selectedMonster = null;
                  GameState.rewards.removeAllElements();
                  GameState.specials.removeAllElements();
                  GameState.resetSlots();
               }
            }

            GameScreen screen;
            if((screen = ScreenStack.getInstance().findScreen(47)) != null && ((ByteValue)screen.getSlot(1)).value == 1) {
               PetMenu.getInstance().populateList(screen, GameState.monsterList);
            }
         }
      }
   }

   private static void handleStateChange(Network packet) {
      Display.setLoading(false, false);
      byte layer;
      switch(layer = packet.readByte(0)) {
      case 1:
      case 10:
      case 15:
         if(GameState.monsterList != null && GameState.monsterList.size() != 0) {
            int listSize = GameState.monsterList.size();
            int i = 0;
            while(i < listSize) {
               Monster entry = (Monster)GameState.monsterList.elementAt(i);
               if(entry.getAttrInt(0) != packet.readInt(1)) {
                  ++i;
                  continue;
               }

               if(layer == 1) {
                  GameState.monsterList.removeElementAt(i);
               } else if(layer == 15) {
                  entry.attributes.setElementAt(packet.values.elementAt(2), 3);
                  GameState.monsterList.setElementAt(entry, i);
               } else if(layer == 10) {
                  if(((Value)packet.values.elementAt(2)).getValue() == 1 || GameState.selectedMonster == null || GameState.selectedMonster.getAttrInt(0) != entry.getAttrInt(0)) {
                     if(((Value)packet.values.elementAt(2)).getValue() == 1) {
                        GameState.selectedMonster = entry;
                     }
                  } else {
                     GameState.selectedMonster = null;
                     GameState.specials.removeAllElements();
                     GameState.resetSlots();
                  }

                  entry.attributes.setElementAt(packet.values.elementAt(2), 5);
                  GameState.monsterList.setElementAt(entry, i);
               }

               GameScreen screen1;
               if((screen1 = ScreenStack.getInstance().findScreen(47)) != null && ((ByteValue)screen1.getSlot(1)).value == 1) {
                  if(layer == 1) {
                     PetMenuScreen.handleBackAction(screen1, true);
                     screen1.setCurrentId(47003);
                     ((GridView)screen1.getWidget(47003)).resetCursor();
                     screen1.hideWidget(47006);
                  } else if(layer == 15) {
                     screen1.setCurrentId(47003);
                     screen1.hideWidget(47006);
                  }

                  PetMenu.getInstance().populateList(screen1, GameState.monsterList);
                  return;
               }
               break;
            }
            return;
         }
         return;
      case 2: {
         GameScreen screen2;
         if((screen2 = ScreenStack.getInstance().findScreen(48)) == null) {
            screen2 = ScreenStack.getInstance().pushScreen(48, (byte)3, new GameScreen(0, 0, 0, -1));
         }

         PetMenu.getInstance().petList = null;
         PetMenu.getInstance().petList = new Vector(5);
         PetMenu.getInstance().petList.addElement(packet.values.elementAt(1));
         GameText.spriteScale = (short)((ByteValue)packet.values.elementAt(1)).value;
         PetMenu.getInstance().petList.addElement(packet.values.elementAt(2));
         byte slotCount;
         if((slotCount = packet.readByte(2)) > 0) {
            // four values per pet
            for(int i = 0; i < slotCount; ++i) {
               Vector vector;
               (vector = new Vector(5)).addElement(packet.values.elementAt(3 + i * 4));
               vector.addElement(packet.values.elementAt(3 + i * 4 + 1));
               vector.addElement(packet.values.elementAt(3 + i * 4 + 2));
               vector.addElement(packet.values.elementAt(3 + i * 4 + 3));
               PetMenu.getInstance().petList.addElement(vector);
            }
         }

         PetMenu.getInstance().layoutPetList(screen2);
         return;
      }
      case 3:
         if(GameState.monsterList != null && GameState.monsterList.size() != 0) {
            int listSize = GameState.monsterList.size();
            int total = 0;
            while(total < listSize) {
               Monster entry = (Monster)GameState.monsterList.elementAt(total);
               if(entry.getAttrInt(0) != packet.readInt(1)) {
                  ++total;
                  continue;
               }

               GameState.monsterList.removeElementAt(total);
               GameScreen screen2;
               if((screen2 = ScreenStack.getInstance().findScreen(48)) != null) {
                  PetMenuScreen.handleBackAction(screen2, true);
                  screen2.setCurrentId(48005);
                  ((GridView)screen2.getWidget(48005)).resetCursor();
                  screen2.hideWidget(48008);
                  PetMenu.getInstance().layoutPetList(screen2);
                  return;
               }
               break;
            }
            return;
         }
         return;
      case 4:
         if(PetMenu.getInstance().petList != null && PetMenu.getInstance().petList.size() > 2) {
            int listSize = PetMenu.getInstance().petList.size();
            int total = 2;
            while(total < listSize) {
               Vector entry;
               if(((IntValue)(entry = (Vector)PetMenu.getInstance().petList.elementAt(total)).elementAt(0)).value != packet.readInt(1)) {
                  ++total;
                  continue;
               }

               PetMenu.getInstance().petList.removeElementAt(total);
               // the second entry holds the pet count
               PetMenu.getInstance().petList.setElementAt(new ByteValue((byte)(((ByteValue)PetMenu.getInstance().petList.elementAt(1)).value - 1)), 1);
               GameScreen screen2;
               if((screen2 = ScreenStack.getInstance().findScreen(48)) != null) {
                  PetMenuScreen.handleBackAction(screen2, true);
                  screen2.setCurrentId(48005);
                  ((GridView)screen2.getWidget(48005)).resetCursor();
                  screen2.hideWidget(48008);
                  PetMenu.getInstance().layoutPetList(screen2);
                  return;
               }
               break;
            }
            return;
         }
         return;
      case 23:
         ScreenStack.getInstance().dismissScreen(86);
         return;
      case 34:
      case 38: {
         GameScreen gsv = ScreenStack.getInstance().findScreen(66);
         gameState.tabs.removeAllElements();
         if(gsv != null) {
            gsv.setSlot(3, new IntValue(packet.readInt(1)));
            gsv.setSlot(1, new ByteValue(packet.readByte(2)));
            gsv.setSlot(2, new ByteValue(packet.readByte(3)));
            if(gsv.getSlot(1).getValue() > 0) {
               ((GridView)gsv.getWidget(66007)).setTotalWidth(gsv.getSlot(2).getValue() * 3);
               short top = gsv.getWidget(66007).posY;
               gsv.contentHeight = top + gsv.getWidget(66007).height;
               ((GridView)gsv.getWidget(66007)).setCursor(0);

               for(int total = 0; total < packet.readByte(3); ++total) {
                  Value[] tab = UiUtil.sliceRecords(7, 4 + total * 7, packet);
                  gameState.tabs.addElement(tab);
               }
            }

            dataStore.drawEntryList(gsv);
            return;
         }
         break;
      }
      case 35:
      case 39: {
         GameScreen gsv2 = ScreenStack.getInstance().findScreen(77);
         if(layer == 35) {
            gsv2.setTitle(GameText.moduleLabels[49], GameText.actionLabels[0], GameText.actionLabels[1]);
         }

         if(layer == 39) {
            gsv2.setTitle(GameText.moduleLabels[128], GameText.actionLabels[0], GameText.actionLabels[1]);
         }

         gameState.aliasArray = UiUtil.sliceRecords(7, 1, packet);
         dataStore.drawSummary(gsv2);
         return;
      }
      case 36:
         return;
      case 37:
         return;
      case 40:
         return;
      case 41:
         return;
      case 42: {
         GameScreen gsv2;
         if((gsv2 = ScreenStack.getInstance().findScreen(75)) != null) {
            MenuScreen.sendForgeRefresh(gsv2, false, true);
            ((LabelItem)gsv2.getWidget(75006)).setText("");
            gsv2.setSlot(1, new IntValue(0));
            return;
         }
         break;
      }
      case 43:
      case 44: {
         Monster owner = null;
         GameScreen gsv2;
         if((gsv2 = ScreenStack.getInstance().findScreen(75)) != null) {
            if(gsv2.getSlot(0) != null) {
               for(int index = 0; index < GameState.monsterList.size(); ++index) {
                  if(((Monster)GameState.monsterList.elementAt(index)).ownerId == packet.readInt(1)) {
                     owner = (Monster)GameState.monsterList.elementAt(index);
                     break;
                  }
               }
            }

            MenuScreen.sendForgeRefresh(gsv2, false, true);
            ((LabelItem)gsv2.getWidget(75006)).setText("");
            if(owner != null) {
               if(layer == 44 || layer == 43) {
                  MenuScreen.sendForgeRefresh(gsv2, true, true);
                  CacheManager.getInstance().loadTexts(gsv2, 75, 15);
               }

               gsv2.setSlot(1, new IntValue(0));
               return;
            }
         }
         break;
      }
      case 48:
         return;
      case 49:
      case 50: {
         if(dataStore.entries == null) {
            dataStore.entries = new Vector(5);
         }

         dataStore.entries.removeAllElements();
         byte slotCount = packet.readByte(1);
         int fieldCount = 6;
         if(layer == 50) {
            fieldCount = 3;
         }

         for(int entry = 0; entry < slotCount; ++entry) {
            Value[] fields = UiUtil.sliceRecords(fieldCount, 2 + fieldCount * entry, packet);
            dataStore.entries.addElement(fields);
         }

         GameScreen screen2;
         if((screen2 = ScreenStack.getInstance().findScreen(47)) != null && screen2.getSlot(1).getValue() == 13) {
            PetMenu.getInstance().refreshMenu(null, (byte)13, (byte)6);
            return;
         }
         break;
      }
      case 51:
      case 52:
         actionQueue.slotsB = new Vector();

         for(int i = 0; i < packet.values.size(); ++i) {
            actionQueue.slotsB.addElement(packet.values.elementAt(i));
         }
         return;
      case 53:
         if(ScreenStack.getInstance().findScreen(94) != null) {
            PetMenu.getInstance().entries = new Vector(2);
            byte slotCount = packet.readByte(1);

            for(int i = 0; i < slotCount; ++i) {
               PetMenu.getInstance().entries.addElement(UiUtil.sliceRecords(4, 2 + i * 4, packet));
            }

            PetMenu.getInstance().refreshBreedList();
            return;
         }
         break;
      case 55:
      case 56: {
         GameScreen screen = ScreenStack.getInstance().findScreen(115);

         // item ids and their flags alternate from index 4 on
         for(int count = 4; count < actionQueue.itemArray.length; count += 2) {
            if(packet.readInt(1) == actionQueue.itemArray[count].getValue()) {
               if(layer == 55) {
                  actionQueue.itemArray[count + 1].setValue(1);
               } else if(layer == 56) {
                  actionQueue.itemArray[count + 1].setValue(0);
               }
            }
         }

         ((GridView)screen.getWidget(115003)).clearCells();
         ((GridView)screen.getWidget(115004)).clearCells();
         ((LabelItem)screen.getWidget(115005)).setText("");
         ((LabelItem)screen.getWidget(115006)).setText("");
         ((ScrollList)screen.getWidget(115008)).clear();
         return;
      }
      case 57:
      case 58: {
         GameScreen screen1;
         if((screen1 = ScreenStack.getInstance().findScreen(115)) == null) {
            screen1 = ScreenStack.getInstance().pushScreen(115, (byte)3, new GameScreen(0, 0, 0, -1));
         }

         if(layer == 57) {
            screen1.setSlot(1, new ByteValue((byte)0));
         } else {
            screen1.setSlot(1, new ByteValue((byte)1));
         }

         int count = (packet.readByte(4) << 1) + 4;
         actionQueue.itemArray = new Value[count];

         for(int total = 1; total < packet.values.size(); ++total) {
            actionQueue.itemArray[total - 1] = (Value)packet.values.elementAt(total);
         }
         break;
      }
      default:
         break;
      }
   }

   private static void handleNotice(Network packet) {
      Display.setLoading(false, false);
      byte noticeType = packet.readByte(0);
      int readInt = packet.readInt(1);
      String[] lvals = UiUtil.splitString(packet.readString(2), "_");
      GameScreen screen;
      if((screen = ScreenStack.getInstance().findScreen(9)) == null) {
         screen = ScreenStack.getInstance().pushScreen(9, (byte)3, new GameScreen(0, 0, 0, -1));
      }

      switch(noticeType) {
      case 1:
         screen.setSlot(1, new ByteValue((byte)1));
         break;
      case 2: {
         GameScreen gsTop;
         if((gsTop = ScreenStack.getInstance().findScreen(56)) != null && ((ShortValue)gsTop.getSlot(1)).value != 2812 && ((ShortValue)gsTop.getSlot(1)).value != 2815) {
            PetMenuScreen.handleBackAction(screen, true);
            screen.setSlot(0, new IntValue(readInt));
            screen.setSlot(1, new ByteValue((byte)2));
            screen.showWidget(9004, true);
            screen.showWidget(9005, false);
            Widget firstRow = screen.getWidget(9002);
            firstRow.posY = (short)(screen.getWidget(9004).posY + 30);
            Widget secondRow = screen.getWidget(9003);
            secondRow.posY = (short)(screen.getWidget(9004).posY + 60);
            StatusPanel.shiftTier(0, screen);
            break;
         }

         screen.hideWidget(9004);
         screen.hideWidget(9005);
         screen.getWidget(9002).posY = 30;
         screen.getWidget(9003).posY = 60;
         screen.setSlot(1, new ByteValue((byte)1));
         break;
      }
      default:
         break;
      }

      if(screen != null) {
         gameState.fillPanel(readInt, lvals, screen);
      }
   }

/**
 * Dispatches server packets. Each handler operates as a switch on a
 * subcommand read from the packet.
 */
    private static void dispatchByteOp(Network resp) {
        Display.setLoading(false, false);
        byte sub = resp.readByte(0);
        GameScreen petStatus =
                ScreenStack.getInstance().findScreen(0x10);
        GameScreen petScreen =
                ScreenStack.getInstance().findScreen(0x38);
        switch (sub) {
            case 6: {
                if (petScreen == null) return;
                int phoneId = resp.readInt(1);
                StringBuffer sb = UiUtil.appendString((StringBuffer) null, "");
                UiUtil.appendString(sb, GameText.messages[0x7E]);
                UiUtil.appendString(sb,
                        UiUtil.getRankMark(PhoneRecord.toUnsigned(phoneId)));
                UiUtil.appendString(sb, resp.readString(2));
                UiUtil.appendString(sb, "*9");
                UiUtil.appendString(sb, GameText.messages[0x89]);
                int balance = (((ByteValue) gameState.cache
                        .elementAt(3))).value;
                UiUtil.appendString(sb, Integer.toString(balance));
                if (resp.readByte(3) == 1) {
                    UiUtil.appendString(sb, "_*0");
                    UiUtil.appendString(sb, GameText.messages[0x1FF]);
                    UiUtil.appendString(sb, " + 1");
                }
                gameState.deductCosts();
                gameState.buildDetailPanel(petScreen);
                ScreenStack.getInstance().showDialog(
                        GameText.messages[0x7D],
                        sb.toString(),
                        160, 0, (Display.screenWidth >> 1) - 40, 1000L);
                return;
            }
            case 1: {
                Display.setLoading(false, false);
                if (petScreen == null) return;
                int n = resp.values.size();
                if (n <= 1) return;
                if (gameState.notices == null) {
                    gameState.notices = new Vector(6);
                }
                gameState.notices.removeAllElements();
                for (int i = 1; i < n; i++) {
                    gameState.notices.addElement(
                            resp.values.elementAt(i));
                }
                gameState.buildSummary(petScreen);
                return;
            }
            case 5:
            case 4: {
                if (petScreen == null) return;
                gameState.buttons3 = null;
                gameState.buttons3 = new Vector(5);
                gameState.buttons3.addElement(
                        resp.values.elementAt(1));
                byte count = resp.readByte(2) > ((ByteValue) petScreen.getSlot(3)).value
                        ? ((ByteValue) petScreen.getSlot(3)).value
                        : resp.readByte(2);
                gameState.buttons3.addElement(
                        new ByteValue(count));
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        Vector v = new Vector(5);
                        v.addElement(resp.values.elementAt(
                                3 + i * 3));
                        v.addElement(resp.values.elementAt(
                                3 + i * 3 + 1));
                        int statusId = ((ShortValue)
                                petScreen.getSlot(1)).value;
                        if (statusId == 0xAF3 || statusId == 0xAFF) {
                            byte flag = resp.readByte(
                                    3 + i * 3 + 2);
                            if (flag == 1) {
                                v.addElement(new ByteValue((byte) 0));
                            } else {
                                v.addElement(new ByteValue((byte) 2));
                            }
                        } else {
                            v.addElement(resp.values.elementAt(
                                    3 + i * 3 + 2));
                        }
                        gameState.buttons3.addElement(v);
                    }
                }
                gameState.p_UIOp(petScreen);
                return;
            }
            case 16: {
                GameScreen anchor =
                        ScreenStack.getInstance().findScreen(0x39);
                // Nothing to show without the screen or without entries.
                if (anchor == null || resp.values.size() == 1) return;
                Vector targets = new Vector(5);
                byte count = resp.readByte(1);
                for (int i = 0; i < count << 1; i++) {
                    targets.addElement(resp.values.elementAt(i + 2));
                }
                StatusPanel.fillRewardGrid(anchor, targets);
                break;
            }
            case 9: {
                byte count = resp.readByte(1);
                boolean dup = false;
                for (int i = 0; i < count; i++) {
                    for (int j = 0; j < gameState.challenges.size();
                            j++) {
                        if (resp.readInt(2 + i * 6) == ((Value[])
                                gameState.challenges
                                .elementAt(j))[2].toInt()) {
                            dup = true;
                        }
                    }
                    if (!dup) {
                        Value[] block = new Value[8];
                        block[2] = (Value) resp.values.elementAt(
                                2 + i * 6);
                        block[3] = (Value) resp.values.elementAt(
                                3 + i * 6);
                        block[4] = (Value) resp.values.elementAt(
                                4 + i * 6);
                        block[5] = (Value) resp.values.elementAt(
                                5 + i * 6);
                        block[6] = (Value) resp.values.elementAt(
                                6 + i * 6);
                        block[7] = (Value) resp.values.elementAt(
                                7 + i * 6);
                        gameState.challenges.addElement(block);
                    }
                    dup = false;
                }
                if (petStatus != null) {
                    gameState.refreshResultList(petStatus);
                    gameState.refreshCountLabels(petStatus);
                    return;
                }
                break;
            }
            case 11: {
                Value[] snap = new Value[resp.values.size()];
                resp.values.copyInto(snap);
                gameState.applyPanelState(false, petStatus);
                StatusPanel.fillDecomposeResults(snap, petStatus);
                return;
            }
            case 15: {
                if (petScreen == null) return;
                gameState.buildDetailPanel(petScreen);
                ScreenStack.getInstance().showDialog("",
                        GameText.messages[0x43],
                        112, 0, (Display.screenWidth >> 1) - 40, 1000L);
                return;
            }
            case 14: {
                if (petScreen == null) return;
                gameState.cache = null;
                gameState.cache = new Vector(5);
                for (int i = 1; i < 10; i++) {
                    gameState.cache.addElement(
                            resp.values.elementAt(i));
                }
                if (((ByteValue) resp.values.elementAt(9)).value > 0) {
                    byte cnt = ((ByteValue) resp.values
                            .elementAt(9)).value;
                    for (int i = 0; i < cnt; i++) {
                        Vector v = new Vector(5);
                        v.addElement(resp.values.elementAt(
                                10 + i * 3));
                        v.addElement(resp.values.elementAt(
                                10 + i * 3 + 1));
                        v.addElement(resp.values.elementAt(
                                10 + i * 3 + 2));
                        gameState.cache.addElement(v);
                    }
                }
                petScreen.setCurrentId(0xDAC3);
                petScreen.hideWidget(0xDAC4);
                gameState.buildDetailPanel(petScreen);
                return;
            }
            default:
                break;
        }
    }

    private static void dispatchShortOp(Network resp) {
        Display.setLoading(false, false);
        short sub = resp.readShort(0);
        GameScreen petsMenu =
                ScreenStack.getInstance().findScreen(0x05);
        switch (sub) {
            case 3: {
                Display.setLoading(false, false);
                int skillId = resp.readInt(1);
                gameState.notifyScreens(skillId);
                return;
            }
            case 0x4: {
                int id = resp.readInt(1);
                GameState.removePlace(id);
                GameScreen petsX =
                        ScreenStack.getInstance().findScreen(0x05);
                if (petsX != null) {
                    actionQueue.layoutSection(petsX, 5008,
                            5012, false, (byte) -1);
                    return;
                }
                break;
            }
            case 98:
            case 0x6: {
                int skillId = resp.readInt(1);
                GameState.removeBuilding(skillId);
                if (petsMenu != null) {
                    gameState.fillEquipmentSlots(petsMenu);
                }
                GameScreen petsY =
                        ScreenStack.getInstance().findScreen(0x3B);
                if (petsY != null) {
                    PetMenu.getInstance().removeSkill(skillId);
                    PetMenu.getInstance().initEvolveButtons(petsY);
                    return;
                }
                break;
            }
            case 54:
            case 75:
            case 77:
            case 102:
            case 103:
            case 104:
            case 105: {
                dataStore.setAction(0);
                GameScreen screenT =
                        ScreenStack.getInstance().findScreen(103);
                if (screenT == null) return;
                screenT.setSlot(6, new IntValue(resp.readInt(1)));
                screenT.setSlot(7, new IntValue(resp.readInt(2)));
                screenT.setSlot(8, new ByteValue(resp.readByte(3)));
                dataStore.alNames = new String[] {
                        new StringBuffer().append(UiUtil.formatDuration(
                                ((IntValue) screenT.getSlot(6)).value))
                                .append(resp.readString(5)).toString(),
                        new StringBuffer().append("\u7b49\u7ea7\uff1a")
                                .append(Integer.toString(resp.readInt(6))).toString(),
                };
                PhoneRecord maps = GameState.findPlace(
                        screenT.getSlot(3).toInt());
                if (maps == null) return;
                LabelItem mapIcon = new LabelItem("", 0, 0);
                mapIcon.setItem(maps);
                ((GridView) screenT.getWidget(103001))
                        .setCell(mapIcon, 0);
                // The dialog and the item line appear only when checkMaterial returns false.
                if (!dataStore.checkMaterial(screenT, resp.readInt(2),
                        resp.readByte(3), resp.readString(4))) {
                    LabelItem mapIcon2 = new LabelItem("", 0, 0);
                    mapIcon2.setIcon(PhoneRecord.buildFrame(
                            resp.readInt(1)));
                    mapIcon2.setCodeBadge(resp.readInt(1));
                    ((GridView) screenT.getWidget(103003))
                            .setCell(mapIcon2, 0);
                    ScreenStack.getInstance().showDialog("",
                            GameText.messages[0x129],
                            240, 0,
                            (Display.screenWidth >> 1) - 40, 1000L);
                    ((ScrollList) screenT.getWidget(103004))
                            .clear();
                    if (resp.readByte(3) > 0) {
                        ((ScrollList) screenT.getWidget(103004))
                                .addWords(new StringBuffer()
                                        .append(GameText.messages[0x12A])
                                        .append(resp.readString(4))
                                        .append("X")
                                        .append(Integer.toString(resp.readByte(3)))
                                        .append("\u4e2a").toString());
                    }
                    return;
                }
                break;
            }
            case 56: {
                int id = resp.readInt(1);
                short x = resp.readShort(2);
                GameScreen petsX =
                        ScreenStack.getInstance().findScreen(0x05);
                PhoneRecord pp = GameState.findPlace(id);
                if (pp != null) pp.mapX = x;
                if (petsX != null) {
                    actionQueue.layoutSection(petsX, 5008,
                            5012, false, (byte) -1);
                    return;
                }
                break;
            }
            case 58:
                return;
            case 68: {
                String[] row = new String[16];
                row[0] = Integer.toString(resp.readInt(1));
                row[1] = Integer.toString(resp.readInt(2));
                row[2] = resp.readString(3);
                row[3] = Integer.toString(resp.readByte(4));
                for (byte i = 0; i < 6; i++) {
                    if (i < resp.readByte(4)) {
                        row[i * 2 + 4] = Integer.toString(resp.readInt(i * 2 + 5));
                    } else {
                        row[i * 2 + 4] = Integer.toString(-1);
                    }
                }
                gameState.placeRows.addElement(row);
                GameScreen anchor =
                        ScreenStack.getInstance().findScreen(0x0D);
                if (anchor != null) {
                    gameState.fillRows(13001, anchor);
                    gameState.refreshDetail(true, anchor);
                    return;
                }
                break;
            }
            case 69: {
                GameScreen anchor = ScreenStack.getInstance()
                        .findScreen(0x0D);
                if (anchor == null) break;
                ((GridView) anchor.getWidget(13001))
                        .setCursor(((IntValue) anchor.getSlot(1)).value);
                String[] selectedItem = gameState
                        .getSelectedRow(13001, anchor);
                if (selectedItem == null) {
                    String[] row = (String[])
                            gameState.placeRows
                            .elementAt(((IntValue) anchor.getSlot(0)).value);
                    row[4 + 2 * Integer
                            .parseInt(row[3])] = "0";
                    row[3] = Integer.toString(
                            1 + Integer.parseInt(row[3]));
                    for (byte i = 0; i < 6; i++) {
                        Sprite sprites = null;
                        int petId = Integer.parseInt(
                                row[i * 2 + 4]);
                        if (petId != 0) {
                            sprites = PhoneRecord.buildFrame(petId);
                        }
                        if (2 * (Integer.parseInt(row[3]) - 1) == i * 2) {
                            sprites = new Sprite(5620000);
                        } else if (sprites == null && petId == 0) {
                            sprites = new Sprite(5610000);
                        }
                        LabelItem lite = new LabelItem("", 0, 0);
                        lite.setIcon(sprites);
                        ((GridView) anchor.getWidget(13002))
                                .setCell(lite, i + 1);
                    }
                }
                if (anchor != null) {
                    gameState.refreshDetail(false, anchor);
                    return;
                }
                break;
            }
            case 0x49: {
                GameScreen screenx = ScreenStack.getInstance()
                        .pushScreen(0x11, (byte) 3,
                        new GameScreen(0, 0, 0, -1));
                Value[] snap = new Value[17];
                resp.values.copyInto(snap);
                StatusPanel.fillRecordPanel(snap, screenx);
                return;
            }
            case 74: {
                gameState.level = -1;
                ScreenStack.getInstance().dismissScreen(0x11);
                return;
            }
            case 85: {
                String[] entry = new String[10];
                entry[0] = Integer.toString(resp.readInt(1));
                entry[1] = Integer.toString(resp.readInt(2));
                entry[2] = resp.readString(3);
                entry[3] = Integer.toString(resp.readByte(4));
                entry[4] = Integer.toString(resp.readByte(5));
                entry[5] = Integer.toString(resp.readByte(6));
                entry[6] = Integer.toString(resp.readShort(7));
                entry[7] = Integer.toString(resp.readShort(8));
                entry[8] = Integer.toString(resp.readShort(9));
                entry[9] = Integer.toString(resp.readShort(10));
                gameState.entries6.addElement(entry);
                GameScreen arenas =
                        ScreenStack.getInstance().findScreen(0x0B);
                if (arenas != null) {
                    gameState.buildList(11001, arenas);
                    gameState.showDetail(arenas);
                    return;
                }
                break;
            }
            case 86: {
                PhoneRecord place = new PhoneRecord(resp.readInt(1), resp.readInt(2), 1);
                place.label = resp.readString(3);
                place.layer = resp.readByte(4);
                gameState.pending.addElement(place);
                GameScreen arenas =
                        ScreenStack.getInstance().findScreen(0x0B);
                if (arenas != null) {
                    gameState.fillList(11001, arenas);
                    gameState.showDetail(arenas);
                    return;
                }
                break;
            }
            case 90: {
                GameScreen arenas =
                        ScreenStack.getInstance().findScreen(0x0B);
                if (arenas != null) {
                    int firstGap = 0;
                    int secondGap = 0;
                    for (int i = 0; i < gameState.entries6.size(); i++) {
                        String[] entry = (String[]) gameState.entries6.elementAt(i);
                        if (Integer.parseInt(entry[0]) == resp.readInt(1)) {
                            firstGap = Integer.parseInt(entry[7]) - Integer.parseInt(entry[6]);
                            secondGap = Integer.parseInt(entry[9]) - Integer.parseInt(entry[8]);
                            gameState.entries6.removeElementAt(i);
                            break;
                        }
                    }
                    for (byte i = 0; i < gameState.entries6.size(); i++) {
                        ((String[]) gameState.entries6.elementAt(
                                i))[7] = Integer.toString(firstGap);
                        ((String[]) gameState.entries6.elementAt(
                                i))[9] = Integer.toString(secondGap);
                    }
                    gameState.showDetail(resp, arenas);
                    return;
                }
                break;
            }
            case 91:
                return;
            case 92: {
                String[] record = new String[9];
                record[0] = Integer.toString(resp.readInt(1));
                record[1] = resp.readString(2);
                record[2] = Integer.toString(resp.readShort(3));
                record[3] = Integer.toString(resp.readShort(4));
                record[4] = Integer.toString(resp.readShort(5));
                record[5] = Integer.toString(resp.readShort(6));
                record[6] = Integer.toString(resp.readByte(7));
                record[7] = Integer.toString(resp.readByte(8));
                record[8] = resp.readString(9);
                gameState.queue2.addElement(record);
                GameScreen arenas =
                        ScreenStack.getInstance().findScreen(0x0B);
                if (arenas != null) {
                    gameState.refreshRows(arenas);
                    gameState.updateHeader(arenas);
                    return;
                }
                break;
            }
            case 94: {
                GameScreen arenas =
                        ScreenStack.getInstance().findScreen(0x0B);
                if (arenas != null) {
                    gameState.showDetail(resp, arenas);
                    for (byte i = 0; i < gameState.queue2.size(); i++) {
                        ((String[]) gameState.queue2.elementAt(
                                i))[3] = Integer.toString(resp.readShort(1));
                        ((String[]) gameState.queue2.elementAt(
                                i))[5] = Integer.toString(resp.readShort(2));
                    }
                    gameState.updateHeader(arenas);
                    ScreenStack.getInstance().showDialog("",
                            GameText.messages[0x7D],
                            112, 0, Display.screenWidth >> 1, 1000L);
                    return;
                }
                break;
            }
            case 99: {
                GameScreen petScreen =
                        ScreenStack.getInstance().findScreen(47);
                if (petScreen != null && ((ByteValue) petScreen.getSlot(1)).value == 2) {
                    PetMenu.getInstance().feedList = null;
                    PetMenu.getInstance().feedList = new Vector(5);
                    PetMenu.getInstance().feedList.addElement(resp.values.elementAt(1));
                    byte cnt;
                    if ((cnt = resp.readByte(1)) > 0) {
                        for (int i = 0; i < cnt; i++) {
                            Vector v = new Vector(5);
                            for (int j = 0; j < 8; j++) {
                                v.addElement(resp.values.elementAt(2 + (i << 3) + j));
                            }
                            PetMenu.getInstance().feedList.addElement(v);
                        }
                    }
                    PetMenu.getInstance().showFeedList(petScreen);
                    return;
                }
                return;
            }
            case 106: {
                GameScreen screenT =
                        ScreenStack.getInstance().findScreen(103);
                if (screenT == null) {
                    return;
                }
                CacheManager.getInstance().loadTexts(screenT, 103, 11);
                return;
            }
            case 107: {
                StringBuffer scrollText = dataStore.text;
                // Maps an attribute code (1-based) to its name index.
                int[] attrIndex = {
                        0, 1, 2, 3, 4, 5, 6, 7, 8
                };
                GameScreen screenT =
                        ScreenStack.getInstance().findScreen(103);
                screenT.getSlot(9).setValue(resp.readShort(2));
                screenT.getSlot(10).setInt(resp.readInt(4));
                screenT.getSlot(7).setInt(resp.readInt(5));
                screenT.getSlot(8).setValue(resp.readByte(6));
                screenT.setSlot(11, (StringValue) resp.values.elementAt(7));
                int size = resp.values.size();
                // The first response fills leftOffer and the second fills rightOffer. Once both
                // hold data, later responses are stored in neither.
                if (dataStore.leftOffer.size() == 0) {
                    for (int i = 0; i < size; i++) {
                        dataStore.leftOffer.addElement(resp.values.elementAt(i));
                    }
                } else if (dataStore.rightOffer.size() == 0) {
                    for (int i = 0; i < size; i++) {
                        dataStore.rightOffer.addElement(resp.values.elementAt(i));
                    }
                }
                if (dataStore.rightOffer.size() == 0) {
                    for (int i = 0; i < ((IntValue) dataStore.leftOffer.elementAt(8)).value; i++) {
                        dataStore.leftAttrs[i] = resp.readByte(9 + i * 2);
                        dataStore.widths[i] = dataStore.leftAttrs[i];
                        UiUtil.appendString(scrollText = UiUtil.appendString(scrollText,
                                GameText.combatStatLabels[attrIndex[resp.readByte(9 + i * 2) - 1]]),
                                GameText.messages[254]);
                        UiUtil.appendString(scrollText, new StringBuffer().append(resp.readShort(3))
                                .append(GameText.messages[299]).toString());
                    }
                } else if (dataStore.rightOffer.size() != 0 && dataStore.leftOffer.size() != 0) {
                    for (int i = 0; i < ((IntValue) dataStore.rightOffer.elementAt(8)).value; i++) {
                        dataStore.rightAttrs[i] = resp.readByte(9 + i * 2);
                        dataStore.rowHeights[i] = dataStore.rightAttrs[i];
                        UiUtil.appendString(scrollText = UiUtil.appendString(scrollText,
                                GameText.combatStatLabels[attrIndex[resp.readByte(9 + i * 2) - 1]]),
                                GameText.messages[254]);
                        UiUtil.appendString(scrollText, new StringBuffer().append(resp.readShort(3))
                                .append(GameText.messages[299]).toString());
                    }
                }
                String[] lines = UiUtil.splitString(scrollText.toString(), "_");
                dataStore.text = scrollText;
                ((ScrollList2) screenT.getWidget(103018)).clearItems();
                ((ScrollList2) screenT.getWidget(103018)).setItems(lines);
                screenT.showWidget(103018, true);
                screenT.showWidget(103019, false);
                ((ScrollList2) screenT.getWidget(103018)).setArrowSize(18);
                return;
            }
            case 108: {
                GameScreen petScreen =
                        ScreenStack.getInstance().findScreen(47);
                if (resp.readInt(3) != 0) {
                    ScreenStack stack = ScreenStack.getInstance();
                    int yesCommand = ScreenStack.toKey(47) + 5;
                    stack.showMenu("\u4f60\u7684\u5ba0\u7269\u7b49\u7ea7\u5c06\u8d85\u8fc7\u60a8\u7684\u643a\u5e26\u9650\u5236,\u662f\u5426\u7ee7\u7eed\u98df\u7528",
                            "", yesCommand, ScreenStack.toKey(47) + 101, false, petScreen, null);
                    return;
                }
                ScreenStack confirmStack = ScreenStack.getInstance();
                String s = new StringBuffer().append("\u5ba0\u7269\u5c06\u589e\u52a0").append(resp.readInt(4))
                        .append("\u7684\u7ecf\u9a8c\u503c\uff0c")
                        .append("\u662f\u5426\u786e\u5b9a\u98df\u7528\u8be5\u88c5\u5907").toString();
                confirmStack.showMenu(s, "", ScreenStack.toKey(47) + 5, -1, false, petScreen, null);
                return;
            }
            case 111: {
                GameScreen petScreen =
                        ScreenStack.getInstance().findScreen(47);
                PetMenu.getInstance();
                PetMenu.showPetInfo(petScreen, GameState.monsterList);
                return;
            }
            case 112:
            case 113:
                if (ScreenStack.getInstance().findScreen(103) != null) {
                    if (sub == 112) {
                        MenuScreen.cachedSlots = null;
                    } else {
                        MenuScreen.cachedAltSlots = null;
                    }
                    byte cnt;
                    if ((cnt = resp.readByte(1)) > 0) {
                        Value[] items;
                        if (sub == 112) {
                            // Items are the values after the count, starting at index 2.
                            // Subcommand 112 fills cachedSlots and 113 fills cachedAltSlots.
                            items = MenuScreen.cachedSlots = new Value[cnt];
                        } else {
                            items = MenuScreen.cachedAltSlots = new Value[cnt];
                        }
                        for (int i = 0; i < cnt; i++) {
                            items[i] = (Value) resp.values.elementAt(i + 2);
                        }
                    }
                    return;
                }
                break;
            case 114: {
                GameScreen screenT =
                        ScreenStack.getInstance().findScreen(103);
                if (screenT != null) {
                    MenuScreen.cachedItems = new Vector(2);
                    UiUtil.appendSlices(4, 3, 1, resp, MenuScreen.cachedItems);
                    screenT.getSlot(2).setValue(resp.readByte(resp.values.size() - 1));
                    MenuScreen.showMaterialCost(screenT);
                }
                break;
            }
            default:
                break;
        }
    }

   // Opens screen 18 or 8 and fills it from the records in the packet
   private static void handleInventoryUpdate (Network packet) {
      Display.setLoading(false, false);
      switch (packet.readByte(0)) {
         case 1:
         {
            Value [] values;
            values = UiUtil.sliceRecords(packet.fields.size() - 1, 1, packet);
            ScreenStack scrStack = ScreenStack.getInstance();
            GameScreen screen = scrStack.pushScreen(18, (byte)3, 
                                          new GameScreen(0, 0, 0, -1));

            gameState.setPanelValues(values, screen);
            return;
         }

         case 2:
         case 3:
         {
            gameState.entries3 = 
                    UiUtil.sliceRecords(packet.fields.size() - 1, 1, packet);
            ScreenStack scrStack = ScreenStack.getInstance();
            GameScreen screen = scrStack.pushScreen(8, (byte)3, 
                                                new GameScreen(0, 0, 0, -1));

            if (screen == null) {
               break;
            }

            if (packet.readByte(0) == 2){
               screen.setCurrentId(8002);
            }
            else{
               screen.setCurrentId(8003);
            }
            screen.hideWidget(8004);
            screen.getWidget(8003).downAction = -1;
            gameState.populateStatus(screen);
            break;
         }

         default:
            break;
      }

      return;
   }

   // Fills the list of screen 82 with groups of four values
   private static void handleSlotList (Network packet) {

      GameScreen screen = null;
      ScreenStack scrStack;
      byte listSize = packet.readByte(2);
      Value [] values;

      switch (packet.readByte(0)) {
         case 1:
         case 3:
         case 4:
         scrStack = ScreenStack.getInstance();
         screen = scrStack.findScreen(82);
         
         if (screen == null || screen.getSlot(0).getValue() == 0) {
            return;
         }

         screen.setSlot(2, (ByteValue)packet.fields.elementAt(1));
         dataStore.listItems = null;
         dataStore.listItems = new Vector(5);
         byte i, j;

         // At most GameText.cellWidth rows are taken
         if (listSize > GameText.cellWidth) {
            listSize = GameText.cellWidth;
         }

         if (listSize > 0) {
            for (i = 0; i < listSize; i++) {
               values = new Value[4];
               for (j = 0; j < 4; j++) {
                  values[j] = (Value)packet.fields.elementAt(3+(i << 2)+j);
               }

               dataStore.listItems.addElement(values);
            }
         }

         dataStore.updateSelection(screen, 0);
         dataStore.layoutRows(screen);
         MenuScreen.positionFooter(screen);
         break;

         default:
            break;
      }

      return;
   }

   // Updates screens 52 and 53 and the stored entry list
   private static void handleGroupEvent (Network packet) {
      Vector tempVector;
      ScreenStack scrStack;
      GameScreen screen;
      byte qInt;

      switch (packet.readShort(0)) {
         case 11:
         scrStack = ScreenStack.getInstance();
         screen = scrStack.findScreen(52);
         if (screen == null){
            return;
         }
         screen.setSlot(0, (IntValue)Network.getInstance().fields.elementAt(1));
         screen.setSlot(2, 
                      (StringValue)Network.getInstance().fields.elementAt(2));
         tempVector = new Vector(5);
         int size = Network.getInstance().fields.size();
         for (int d = 2; d < size; d++) {
            tempVector.addElement(Network.getInstance().fields.elementAt(d));
         }
         MenuScreen.fillRowFields(screen, tempVector);
         MenuScreen.resizeList(screen);
         return;

         case 17:
         return;

         case 19:
         case 35:
         scrStack = ScreenStack.getInstance();
         screen = scrStack.findScreen(53);
         if (screen == null) {
            return;
         }

         screen.setSlot(2, new StringValue(packet.readString(2)));
         MenuScreen.fillGuildName(screen);
         MenuScreen.layoutStatus(screen, ((ByteValue)screen.getSlot(0)).value);
         return;
   
         case 29:
         MenuScreen.showNoticeDialog(packet);
         return;

         case 37:
         scrStack = ScreenStack.getInstance();
         screen = scrStack.findScreen(53);
         
         if (screen == null || screen.getSlot(0).getValue() != 2) {
            return;
         }

         if (dataStore.footerItems == null) {
            dataStore.footerItems = new Vector(5);
         }

         qInt = packet.readByte(1);

         for (int d = 0; d < qInt; d++){
            dataStore.footerItems.addElement(packet.fields.elementAt(d+2));
         }
         dataStore.showNumberedItems(screen);
         MenuScreen.layoutStatus(screen, ((ByteValue)screen.getSlot(0)).value);         
         return;

         case 38:
         {
            StatusPanel panel = gameState;

            // Records of four values are added to the entry list
            qInt = packet.readByte(1);
            Value [] values;

            for (byte d = 0; d < qInt; d++) {

               values = UiUtil.sliceRecords(4, (d << 2) + 2, packet);

               panel.entryList.addElement(values);
            }

            panel.writeEntryList();

            return;
         }

         case 39:
         MenuScreen.showWarningDialog(packet);
         break;

         default:
         break;
      }

      return;
   }

   // Fills screen 54 while its first slot holds 1
   private static void handleTeamUpdate (Network packet) {
      GameScreen screen = null;
      ScreenStack scrStack = ScreenStack.getInstance();
      screen = scrStack.findScreen(54);
      if (screen == null || screen.getSlot(0).getValue() != 1){
         return;
      }

      switch (packet.readByte(0)) {
         case 1:
         if (dataStore.rows == null){
            dataStore.rows = new Vector(5);
         }
         if (dataStore.dates == null){
            dataStore.dates = new Vector(5);
         }

         int d, e;
         Value [] values;

         byte qInt = packet.readByte(1);

         if (qInt > 0){

            // Each row has six fields: five values, then one kept apart
            for (d = 0; d < qInt; d++) {

               values = new Value[5];
               for (e = 0; e < 5; e++) {
                  values[e] = (Value)packet.fields.elementAt(2 + (d * 6) + e);
               }

               dataStore.dates.addElement(packet.values.elementAt(2 + (d * 6) + 5));
               dataStore.rows.addElement(values);
            }

         }

         dataStore.fillList(screen);
         MenuScreen.updateScrollBottom(screen);

         return;
      
         case 2:
         dataStore.removeRow(screen, packet.readInt(1));
         break;

         default:
         break;
      }

      return;
   }

   // Refills screen 54 or screen 53 from the packet
   private static void handleStatusUpdate (Network packet) {

      byte qInt, e, d;
      Value [] values;
      ScreenStack scrStack;
      GameScreen screen;
      switch (packet.readByte(0)) {
         case 1:
         case 3:
         case 4:
         scrStack = ScreenStack.getInstance();
         screen = scrStack.findScreen(54);
         if (screen == null) {
            return;
         }

         dataStore.rows = null;
         dataStore.rows = new Vector(5);

         screen.setSlot(5, new ByteValue(packet.readByte(1)));

         qInt = packet.readByte(2);

         if (qInt > 0) {
               for (d = 0; d < qInt; d++) {
                  values = new Value[5];
                  for (e = 0; e < 5; e++) {
                     values[e] = (Value)packet.fields.elementAt(3 + (d * 5) + e);
                  }
                  dataStore.rows.addElement(values);
               }
         }

         dataStore.refreshPage(screen);
         dataStore.fillList(screen);
         MenuScreen.requestPage(screen, 0);
         MenuScreen.updateScrollBottom(screen);

         return;


         case 2:
         scrStack = ScreenStack.getInstance();
         screen = scrStack.findScreen(53);
         if (screen == null) {
            return;
         }

         dataStore.details = null;
         dataStore.details = new Vector(5);

         int size = packet.fields.size();

         for (int i = 1; i < size; i++){
            dataStore.details.addElement(packet.fields.elementAt(i));
         }
         dataStore.showDetailPanel(screen);
         MenuScreen.layoutStatus(screen, ((ByteValue)screen.getSlot(0)).value);
         break;

         default:
         break;
      }

      return;
   }

   // Updates screens 73, 74 and 64 from the packet
   private static void handleBattleEvent (Network packet) {
      Display.setLoading(false, false);
      ScreenStack scrStack = ScreenStack.getInstance();           
      GameScreen screen = scrStack.findScreen(73);

      byte val = packet.readByte(0);
      byte e;
      Value [] values;

      int d;
      switch (val) {
         case 1:
         case 5:
         dataStore.actions = new Vector();
         if (screen != null) {

            screen.setSlot(2, new ByteValue(packet.readByte(1)));
            screen.dispatchEvent(3, new ByteValue(packet.readByte(2)));

            if (screen.getSlot(2).getValue() > 0) {
               screen.showWidget(73007, true);
               ((GridView)screen.getWidget(73007)).setTotalWidth
                  (((ByteValue)screen.getSlot(3)).value << 2);

               ((GridView)screen.getWidget(73007)).setCursor(0);

               for (d = 0; d < packet.readByte(2); d++) {

                  values = UiUtil.sliceRecords
                     (3, 3 + (d * 3), packet);


                  dataStore.actions.addElement(values);

               } // end for

               dataStore.buildOptions(screen);
               return;
            }

            screen.hideWidget(73007);
            return;

         } // end if

         break;

         case 2:
         case 3:
         case 6:
         Display.setLoading(false, false);
         dataStore.listItems.removeAllElements();
         if (screen != null) {

            screen.setSlot(5, new ByteValue(packet.readByte(1)));

            screen.setSlot(6, new ByteValue(packet.readByte(2)));

            if (screen.getSlot(5).getValue() > 0) {
               ((GridView)screen.getWidget(73007)).setTotalWidth
                  (((ByteValue)screen.getSlot(6)).value << 2);

               ((GridView)screen.getWidget(73007)).setCursor(0);

               MenuScreen.attachList(screen, val);

               e = packet.readByte(2);

               Value [] tempArray;

               for (d = 0; d < e; d++) {
               
                  tempArray = UiUtil.sliceRecords(5, 5+(d*5), packet);
                  dataStore.listItems.addElement(tempArray);
               }
            }
            else{
               MenuScreen.detachList(screen, val);
            }

            screen.setSlot(7, new IntValue(packet.readInt(3)));

            screen.setSlot(8, new StringValue(packet.readString(4)));

            dataStore.buildOptions(screen);
            return;

         } // end if

         break;

         case 4:
         if (screen != null) {

            screen.setSlot(9, new IntValue(packet.readInt(1)));

            dataStore.detailValues = UiUtil.sliceRecords(8, 1, packet);

            dataStore.buildOptions(screen);
            return;

         } // end if

         break;

         case 10:
         Display.setLoading(false, false);
         if (screen == null) {
            return;
         }

         dataStore.listItems.removeAllElements();

         screen.setSlot(5, new ByteValue(packet.readByte(1)));

         screen.setSlot(6, new ByteValue(packet.readByte(2)));

         if (screen.getSlot(5).getValue() > 0) {

            ((GridView)screen.getWidget(73007)).setTotalWidth
               (((ByteValue)screen.getSlot(6)).value << 2);

            ((GridView)screen.getWidget(73007)).setCursor(0);

            screen.showWidget(73007, true);

            e = packet.readByte(2);

            Value [] tempArray;

            for (d = 0; d < e; d++) {
               tempArray = UiUtil.sliceRecords(5, 3+(d*5), packet);
               dataStore.listItems.addElement(tempArray);
            }

         }
         else{
            screen.hideWidget(73007);
         }

         dataStore.buildOptions(screen);
         return;

         case 11:
         return;

         case 12:
         case 13:
         case 14:
         {
            GameScreen detailScreen = ScreenStack.getInstance().findScreen(74);

            if (detailScreen == null){
               break;
            }

            // Case 13 takes 3 values, the others 23
            d = 23;
            if (val == 12) {
               detailScreen.setSlot(2, new IntValue(0));
            }
            else if (val == 13) {
               d = 3;
               detailScreen.setSlot(2, new IntValue(1));
            }
            else if (val == 14) {
               detailScreen.setSlot(2, new IntValue(2));
            }

            dataStore.aqItemArray = UiUtil.sliceRecords(d, 1, packet);
            detailScreen.setSlot(1, new IntValue(1));
            dataStore.buildDetailMenu(detailScreen);
            return;
         }

         case 15:
         {
            GameScreen detailScreen = ScreenStack.getInstance().findScreen(74);

            if (detailScreen == null){
               break;
            }

            dataStore.aqItemArray = UiUtil.sliceRecords(23, 1, packet);
            detailScreen.setSlot(1, new IntValue(0));
            dataStore.buildDetailMenu(detailScreen);
            return;
         }

         case 17:
         {
            GameScreen panel = ScreenStack.getInstance()
                     .pushScreen (64, (byte)3, 
                                     new GameScreen(0, 0, 0, -1));

            if (panel == null) {
               break;
            }

            int hpCount = packet.readInt(1);
            int mpCount = packet.readInt(2);

            int divider = 0;
            int multipl = 0;

            // The smaller value goes to slot 0, the larger to slot 1
            if (hpCount > mpCount){
               divider = mpCount;
               multipl = hpCount;
            }
            else{
               divider = hpCount;
               multipl = mpCount;
            }

            panel.getSlot(0).setValue(divider);
            panel.getSlot(1).setValue(multipl);

            dataStore.layoutPanel(panel);

            return;
         }

         case 18:
         GameState.lastSelected = (IntValue)packet.fields.elementAt(1);

         work.main.GameScreen.getInstance().showConfirm
                     ("", GameText.messages[4], 
                              (byte)46,
                               (byte)47);

         return;

         case 19:

         ScreenStack.getInstance().
                     pushScreen(74, (byte)3, 
                              new GameScreen(0, 0, 0, -1))
                     .setSlot(6, new ByteValue((byte)19));

         break;

         default:
         break;
      }

      return;
   }

   // Updates screen 20 and the slots of the status panel
   private static void handleMapEvent (Network packet) {
      short val = (short)packet.readByte(0);
      ScreenStack scrStack = ScreenStack.getInstance();
      GameScreen screen = scrStack.findScreen(20);
      GameScreen screen3;

      switch (val) {

         case 1:
         {
            GameState.map = GameState.findMonster(packet.readInt(1));
            StringBuffer sb = UiUtil.appendString((StringBuffer)null, GameText.messages[42]);
            dataStore.mode2 = packet.readByte(4);

            if (packet.readByte(4) == 0) {

               UiUtil.appendString(sb, GameText.messages[43]);
                  gameState.count = 2;
            }
            else {

               UiUtil.appendString(sb, GameText.messages[44]);
                  gameState.count = 1;
            }

            UiUtil.appendString(sb, GameText.actionLabels[20]);

            if (ScreenStack.getInstance().findScreen(91) != null) {
               Network.getInstance().send (1056, new ByteValue((byte)3),
                                 new IntValue(GameState.map.getId()),
                                 new ByteValue(dataStore.mode2));
               return;
            }


            work.main.GameScreen.getInstance()
               .showConfirm (packet.readString(3), sb.toString(), 
                   (byte)3, (byte)4);
            return;
         }

         case 5:

            if (packet.readByte(2) == 0) {
               gameState.count = 2;
            }
            else {
               gameState.count = 1;
            }
            ScreenStack.getInstance().clearExcept(0);
            GameState.map = GameState.findMonster(packet.readInt(1));

            screen3 = ScreenStack.getInstance()
                  .pushScreen(20, (byte)3, 
                                    new GameScreen(0, 0, 0, -1));


            ((GridView)screen3.getWidget(20025)).clearCells();
            ((GridView)screen3.getWidget(20026)).clearCells();
            screen3.titleTexts[2] = GameState.map.getLabel();

            return;

         case 7:

            if (screen != null) {
               StatusPanel.setSilverText(20022, Integer.toString(packet.readInt(1)), screen);
               return;
            }


            break;

         case 8:

            if (screen != null) {
               StatusPanel.refreshQueueGrid(screen);
               return;
            }

            break;

         case 9:

            if (screen != null) {
               byte g = packet.readByte(1);
               PhoneRecord record = new PhoneRecord(packet.readInt(2),
                     packet.readInt(3), packet.readShort(4));

               record.sheetX = packet.readShort(5);
               record.label = packet.readString(6);

               if (gameState.slots == null || g < 0
                     || g >= gameState.slots.length) {
                  return;
               }

               gameState.slots[g] = record;
               gameState.saveSlots(screen);
               return;
            }

            break;

         case 10:

            if (screen != null) {
               screen.getWidget(20018).color = 
                  GameText.colorPalette[3];
               return;
            }

            break;

         case 11:

            gameState.slots = null;
            gameState.currentItem = null;
            gameState.phase = 0;

            ScreenStack.getInstance().dismissScreen(20);
            return;

         case 12:

            gameState.releaseCards(screen);
            gameState.slots = null;
            gameState.currentItem = null;
            gameState.phase = 0;

            ScreenStack.getInstance().dismissScreen(20);
            break;

         default:

            break;
      }


      return;
   }

   // Builds a unit from the packet fields and stores it under the index
   // given in field 14
   private static void handleItemDrop (Network packet) {

      BattleScreen screen = (BattleScreen)ScreenStack
                                 .getInstance().findScreen(24);
      short here2 = packet.readShort(12);
      int index = packet.readInt(14);
      Unit tServer = null;

      if (here2 == 4) {

         tServer = new BattleUnit (0, 0, 
                    (byte)1, 
                    packet.readInt(1), 
                    0,
                    4,
                    2,
                    packet.readInt(0),
                    packet.readString(10));

      }
      else if (here2 == 1) {

         tServer = new BattleUnit (0, 0,
                    (byte)3, 
                    packet.readInt(1), 
                    packet.readShort(6),
                    1,
                    packet.readInt(3),
                    packet.readInt(0),
                    packet.readString(10));
      }

      else if (here2 == 2) {

         tServer = new BattleUnit (0, 0,
                   (byte)3, 
                   packet.readInt(1), 
                   0,
                   2,
                   packet.readInt(3),
                   packet.readInt(0),
                   packet.readString(10));
      }

      for (int i = 0; i < packet.fields.size(); i++) {
         tServer.attributes
              .addElement(packet.fields.elementAt(i));
      }

      tServer.attributes.addElement(new IntValue(0));
      GameState.store.put(index, tServer);

      if (screen != null) {
         screen.rebuildLists();
      }

      return;
   }

   // Dispatches notices on the short in field 0
   private static void handleSystemNotice (Network packet) {
      short seq = packet.readShort(0);
      packet.readInt(1);

      switch (seq) {
         case 0:
            return;

         case 1:
         {
            StatusPanel panel = gameState;
            int id = packet.readInt(1);
            packet.readString(2);
            panel.leaveTeam(id);
            return;
         }

         case 2:
         {
            int value = packet.readInt(1);
            if (ScreenStack.getInstance().findScreen(91) != null) {
               Network.getInstance()
                  .send (1023, new ShortValue((short)4), new IntValue(value));
               return;
            }

            if (!Boss.debugMode) {
               String name = packet.readString(2);
               byte faction = packet.readByte(5);
               short level = packet.readShort(3);
               String [] tempStr = {   name, 
                     ("Lv" + level),
                     GameText.factionNames[faction + 3]        
               };
               GameText.pendingCount = value;
               Integer key = new Integer(value);

               if (!GameState.properties.containsKey(key)) {
                  work.main.GameScreen.getInstance().showInputSummary(tempStr);
                  break;
               }

               // Shown again once more than a minute has passed
               if (System.currentTimeMillis()
                     - (Long)GameState.properties.get(key) > 60000L) {
                  work.main.GameScreen.getInstance().showInputSummary(tempStr);   
                  break;
               }

               Network.getInstance().
                     send (1023, (new ShortValue((short)38)),
                       (new IntValue(value)));
               return;
            }

            Network.getInstance().send (1023, 
                  (new ShortValue((short)5)),
                     (new IntValue(value)));
            return;
         }

         case 6:
            gameState.onJoinRequest(packet);
            return;

         case 7:
            return;

         case 11:
            gameState.disbandTeam();
            return;

         case 12:
            gameState.onMemberLeft(packet.readInt(1));
            return;

         case 17:
         {
            if (StatusPanel.isInTeam() && 
               !StatusPanel.isSelfLeader()) {

               Boss.paused = true;
            }

            ScreenStack scrStack = ScreenStack.getInstance();
            GameScreen screen = scrStack.findScreen(80);

            if (screen != null) {
               ScreenStack.getInstance().dismissScreen(80);
               return;
            }

            break;
         }

         case 18:
            if (!StatusPanel.isSelfLeader())
            {
               Boss.paused = false;
               GameState.player.pendingFacing = -1;
            }

            break;

         case 34:
            gameState.onLeaderChanged(packet);
            return;

         case 35:
            gameState.onLeaderChanged(packet);
            return;

         case 37:
            return;

         case 50:
            gameState.addInvite(packet);
            return;

         default:
            break;
      }

      return;
   }

   // Updates the record lists keyed by the int in their first value,
   // then refreshes screen 12
   private static void handleObjectUpdate (Network packet) {
      Display.setLoading(false, false);
      Value [] item;
      int iSize;
      byte val = packet.readByte(0);
      ScreenStack scrStack = ScreenStack.getInstance();
      GameScreen screen = scrStack.findScreen(12);

      int size = packet.items.size();
      
      int i;
      int c;

      switch (val) {
         case 10:
            work.main.GameScreen.params = new String[size - 1];
            work.main.GameScreen.params[0] = 
                     Integer.toString(packet.readInt(1));

            work.main.GameScreen.params[1] =
                     packet.readString(2);
            
            work.main.GameScreen.params[2] = 
               Integer.toString(packet.readShort(3));

            work.main.GameScreen.params[3] =
               Integer.toString(packet.readInt(4));

            work.main.GameScreen.getInstance().showConfirm
                     ((packet.readString(2)), 
                     GameText.messages[36],
                           (byte)2, (byte)1);

            break;

         case 12:
         case 16:
            iSize = GameState.friends.size();
            c = packet.readInt(1);

            for (i = 0; i < iSize; i++) {
               item = (Value [])GameState.friends.elementAt(i);

               if (((IntValue)item[0]).value == c) {
                  ((ByteValue)item[2]).value = 1;
                  break;
               }
            }
            break;

         case 13:
         case 17:
            iSize = GameState.friends.size();
            c = packet.readInt(1);

            for (i = 0; i < iSize; i++) {
               item = (Value [])GameState.friends.elementAt(i);

               if (((IntValue)item[0]).value == c) {
                  ((ByteValue)item[2]).value = 0;
                  break;
               }
            }
            break;

         case 15:
         case 28:
         case 32:
         {
            // The itemTable list is replaced for all three codes, even when rows go to the
            // blacklist or the friends, which are appended to.
            actionQueue.itemTable = new Vector();
            byte g = packet.readByte(1);
            
            for (byte d = 0; d < g; d++) {
               item = UiUtil.sliceRecords(5, 2+(d*5), packet);

               if(val == 28){
                  actionQueue.itemTable.addElement(item);
               }
               else if(val == 32){
                    GameState.blacklist.addElement(item);
               }else if(val == 15){
                    GameState.friends.addElement(item); 
               }

            }
            if(val == 28){
               StatusPanel.getInstance().fillItemList(screen);
            }         
            break;
         }

         case 18:
         case 22:
         case 23:
            c = packet.readInt(1);

            // Code 18 removes from itemTable; 22 and 23 remove from the friends.
            if (val == 18) {
               PetMenuScreen.getInstance().removeById(actionQueue.itemTable, c);
               break;
            }
            PetMenuScreen.getInstance().removeById(GameState.friends, c);
            break;

         case 30:
            iSize = GameState.blacklist.size();
            c = packet.readInt(1);
            
            for (i = 0; i < iSize; i++) {
               item = (Value [])GameState.blacklist.elementAt(i);

               if (((IntValue)item[0]).value == c) {
                  GameState.blacklist.removeElementAt(i);
                  break;
               }
            }
            break;

         case 33:
            iSize = GameState.friends.size();
            c = packet.readInt(1);

            for (i = 0; i < iSize; i++) {
               item = (Value [])GameState.friends
                                          .elementAt(i);

               if (((IntValue)item[0]).value == c) {
                  ((IntValue)item[4]).value = packet.readInt(2);
                  break;
               }
            }
            break;

         default:
            break;
      }

      StatusPanel.sortLinesByKind();

      if (screen != null) {
         gameState.fillItemList(screen);
      }

      return;
   }

   // Applies a move or placement to the unit in field 0 and up to five
   // further ids
   private static void handleEffectUpdate (Network packet) {
      int d;
      int val3;
      Piece inst;
      byte listSize = packet.readByte(5);
      IntValue [] ids = new IntValue[5];

      // At most ids.length further ids are taken
      if (listSize > ids.length) {
         listSize = (byte)ids.length;
      }

      for (d = 0; d < listSize; d++) {
         ids[d] = (IntValue)packet.fields
                                 .elementAt(d + 5 + 1);
      }

      switch (packet.readByte(2)) {
         case 0:
            gameState.onMemberMoved(packet.readInt(0), packet.readByte(1),
                                     packet.readShort(3), packet.readShort(4), ids);
            return;
            
         case 3:
            // Index -1 stands for the id in field 0
            for (d = -1; d < listSize; d++) {
               if (d == -1) {
                  val3 = packet.readInt(0);
               }
               else {
                  val3 = ids[d].value;
               }

               if (val3 == GameState.player.ownerId) {
                  inst = GameState.player;
               }
               else {
                  inst = GameState.findMonster(val3);
               }

               if (inst != null) {
                  Piece.place(inst, packet.readShort(3), 
                              packet.readShort(4), packet.readByte(1));
               }
            }
            break;
         default:
            break;
      }

      return;
   }

	private static void handleEnterRoom(Network reader) {
		GameScreen screen = ScreenStack.getInstance().findScreen(80);
		byte page = reader.readByte(0);
		byte count = reader.readByte(1);
		switch (page) {
			case 0 : {
				Value[] records = UiUtil.sliceRecords(8, 2, reader);
				GameState.history.addElement(records);
				if (((IntValue) records[1]).value == GameState.player.getOwnerId()) {
					GameState.lastSelectedArray = records;
				}
				gameState.bringLeaderToFront();
				if (screen != null) {
					StatusPanel.refreshMemberGrid(screen);
				}
				StatusPanel.prepareAvatar(records[1].intValue(), true);
				break;
			}
			case 1 : {
				return;
			}
			case 2 : {
				for (byte i = 0; i < count; ++i) {
					Value[] records = UiUtil.sliceRecords(8, (i << 3) + 2, reader);
					GameState.history.addElement(records);
					if (i == 0) {
						GameState.lastSelectedArray = records;
					}
					StatusPanel.prepareAvatar(records[1].intValue(), true);
				}
				gameState.bringLeaderToFront();
				if (screen != null) {
					StatusPanel.refreshMemberGrid(screen);
				}
				Network.getInstance();
				Network.send(1023, new ShortValue((short) 17), new IntValue(StatusPanel.getLeaderId()));
				return;
			}
			default : {
				break;
			}
		}
	}
	
	private static void handleRosterUpdate(Network reader) {
		Display.setBusy(false, false);
		byte command = reader.readByte(0);
		switch (command) {
			case 0 : {
				String text = reader.readString(1);
				byte value5 = reader.readByte(2);
				byte count = reader.readByte(3);
				gameState.pageList.removeAllElements();
				for (int i = 0; i < count; ++i) {
					Value[] records = UiUtil.sliceRecords(3, (i << 1) + (i << 0) + 4, reader);
					gameState.pageList.addElement(records);
				}
				final GameScreen screen;
				if ((screen = ScreenStack.getInstance().findScreen(88)) != null) {
					screen.setSlot(2, new StringValue(text));
					screen.setSlot(1, new IntValue(count));
					screen.setSlot(3, new ByteValue(value5));
					gameState.buildPageButtons();
					return;
				}
				break;
			}
			case 1 : {
				String text = reader.readString(1);
				// The places the text names ($m) become the options of screen 89 (selectEntry).
				gameState.optionRows = new Vector();
				final String lines = UiUtil.formatMessage(text, gameState.optionRows);
				gameState.updateEntryList(lines);
				break;
			}
			default : {
				break;
			}
		}
	}
	
	private static void handleConfirmDialog(Network reader) {
		byte command = reader.readByte(0);
		switch (command) {
			case 0 : {
				final BattleScreen screen;
				if ((screen = (BattleScreen) ScreenStack.getInstance().findScreen(24)) != null) {
					// The map is drawn again in place of the battle's background, as at phase 4.
					TileMap.getInstance().clearOverlay();
					screen.exitBattle(true);
					return;
				}
				break;
			}
			case 1 : {
				// The battle is left as at sub 0 (the map shown and drawn again, its keys and walking back).
				if (ScreenStack.getInstance().findScreen(24) != null) {
					TileMap.getInstance().clearOverlay();
					((BattleScreen) ScreenStack.getInstance().findScreen(24)).exitBattle(true);
				}
				ScreenStack.getInstance().dismissScreen(24);
				break;
			}
			default : {
				break;
			}
		}
	}
	
	private static void handleProposalDialog(Network reader) {
		byte command = reader.readByte(0);
		switch (command) {
			case 2 : {
				Display.setBusy(false, false);
				int suitor = reader.readInt(1);
				reader.readInt(2);
				reader.readShort(3);
				String name = reader.readString(4);
				reader.readInt(5);
				GameState.lastSelected = new IntValue(suitor);
				final GameScreen screen = ScreenStack.getInstance().showMenu(("*3" + name + " *0向你求婚！"), "", ScreenStack.toKey(3) + 43, ScreenStack.toKey(3) + 44, false, ScreenStack.getInstance().findScreen(3), null);
				final Sprite image = new Sprite(5940000);
				final int width = image.getWidth();
				final int height = image.getHeight();
				screen.getWidget(1002).setStyle(2, false);
				((LabelItem) screen.getWidget(1002)).setIcon(image);
				screen.getWidget(1002).setPosition(Display.screenWidth - width >> 1, Display.screenHeight - height >> 1);
				screen.showWidget(1001, false);
				final int value0 = ((ScrollList) screen.getWidget(1001)).getMaxPriority();
				screen.getWidget(1001).setPosition(screen.getWidget(1002).posX + (width - value0 >> 1), screen.getWidget(1002).posY + (height * 22 / 110));
				final int value3 = GameText.defaultFont.stringWidth("我愿意");
				final int value5 = GameText.defaultFont.getHeight();
				screen.getWidget(1004).setStyle(8, true);
				((LabelItem) screen.getWidget(1004)).setText("我愿意");
				screen.getWidget(1004).setPosition(screen.getWidget(1002).posX + (width * 18 / 137), screen.getWidget(1002).posY + (height * 68 / 110) - value5);
				screen.getWidget(1005).setStyle(8, true);
				((LabelItem) screen.getWidget(1005)).setText("不愿意");
				screen.getWidget(1005).setPosition(screen.getWidget(1002).posX + (width * 119 / 137) - value3, screen.getWidget(1002).posY + (height * 68 / 110) - value5);
				screen.setCurrentId(1006);
				screen.width = 0;
				return;
			}
			case 6 : {
				int count = 2;
				for (int i = 0; i < count; ++i) {
					final int value0 = reader.readInt(i + 1);
					if (GameState.player != null && GameState.player.getOwnerId() == value0) {
						// For the local player, screen 1 is also dismissed and Boss.locked
						// is set.
						ScreenStack.getInstance().dismissScreen(1);
						GameState.player.effects.addEffect(GameText.startMapId, 17);
						Boss.locked = true;
					}
					else {
						Piece piece;
						if ((piece = GameState.findMonster(value0)) != null) {
							piece.effects.addEffect(GameText.startMapId, 17);
						}
					}
				}
				break;
			}
			case 3 : {
				final GameScreen screen = ScreenStack.getInstance().findScreen(1);
				((LabelItem) screen.getWidget(1005)).setText("取消");
				((ScrollList) screen.getWidget(1001)).clear();
				((ScrollList) screen.getWidget(1001)).addWords("等待对方。。。");
				screen.hideWidget(1004);
				screen.setCurrentId(1006);
				return;
			}
			case 4 : {
				ScreenStack.getInstance().dismissScreen(1);
				return;
			}
			case 5 : {
				return;
			}
			default : {
				break;
			}
		}
	}
	
	private static void handleGroupMembers(Network reader) {
		Display.setBusy(false, false);
		byte command = reader.readByte(0);
		switch (command) {
			case 1 : {
				final GameScreen screen;
				if ((screen = ScreenStack.getInstance().findScreen(72)) != null) {
					((GridView) screen.getWidget(72008)).clearCells();
					((GridView) screen.getWidget(72008)).setCursor(0);
					gameState.abortList.removeAllElements();
					screen.setSlot(1, new ShortValue(reader.readShort(3)));
					screen.setSlot(2, new ByteValue(reader.readByte(4)));
					if (((ShortValue) screen.getSlot(1)).value > 0) {
						((GridView) screen.getWidget(72008)).setTotalWidth(((ByteValue) screen.getSlot(2)).value * 3);
					}
					else {
						screen.hideWidget(72008);
					}
				}
				for (int i = 0; i < reader.readByte(4); ++i) {
					Value[] records = UiUtil.sliceRecords(11, (i * 11) + 5, reader);
					gameState.abortList.addElement(records);
				}
				gameState.buildItemList(screen);
				return;
			}
			case 10 : {
				return;
			}
			case 4 : {
				return;
			}
			case 3 : {
				return;
			}
			case 6 : {
				return;
			}
			case 7 : {
				final GameScreen memberScreen = ScreenStack.getInstance().findScreen(111);
				final GameScreen listScreen = ScreenStack.getInstance().findScreen(70);
				final byte count = reader.readByte(4);
				if (listScreen != null) {
					for (int i = 0; i < count; ++i) {
						Value[] records = UiUtil.sliceRecords(11, (i * 11) + 5, reader);
						gameState.abortList.addElement(records);
					}
					gameState.buildItemRows(listScreen);
					listScreen.contentHeight = listScreen.getWidget(70013).posY + listScreen.getWidget(70013).height - 10;
					return;
				}
				if (memberScreen != null) {
					int i2;
					int i4;
					if (count == 0) {
						return;
					}
					i2 = reader.values.size();
					i4 = 0;
					// Later pages repeat the 5-value header, so it is skipped
					if (actionQueue.slotsA.size() > 0) {
						i4 = 5;
					}
					for (int i3 = 0; i3 < i2 - i4; ++i3) {
						actionQueue.slotsA.addElement(reader.values.elementAt(i3 + i4));
					}
					i2 = (actionQueue.slotsA.size() - 5) / 11;
					GridView grid2 = (GridView) memberScreen.getWidget(111009);
					((LabelItem) memberScreen.getWidget(111004)).rightAction = 111009;
					grid2.setTotalWidth(i2 << 1);
					((LabelItem) memberScreen.getWidget(111006)).setText(GameText.messages[572] + " ( " + i2 + " )只");
					for (i4 = 0; i4 < i2; ++i4) {
						StringBuffer text;
						final LabelItem icon = new LabelItem("", 45, 45, 0, 0);
						final ScrollList words = new ScrollList(150, 45, 1000, 0, 0);
						icon.setStyle(4, true);
						icon.setItemCode(((IntValue) actionQueue.slotsA.elementAt(i4 * 11 + 5)).value / 10, 0, 0);
						grid2.setCell(icon, i4 << 1);
						text = UiUtil.appendString((StringBuffer) null, "  " + GameText.attributeLabels[0]);
						text = UiUtil.appendString(text, "  " + ((StringValue) actionQueue.slotsA.elementAt(i4 * 11 + 11)).getText() + "_");
						text = UiUtil.appendString(text, GameText.messages[573]);
						text = UiUtil.appendString(text, "  " + ((IntValue) actionQueue.slotsA.elementAt(i4 * 11 + 9)).value);
						words.addWords(text.toString());
						grid2.setCell(words, (i4 << 1) + 1);
					}
					memberScreen.contentHeight = grid2.posY + grid2.height + 20;
					return;
				}
				break;
			}
			case 9 : {
				final GameScreen listScreen = ScreenStack.getInstance().findScreen(70);
				final GameScreen memberScreen = ScreenStack.getInstance().findScreen(111);
				if (listScreen != null) {
					((LabelItem) listScreen.getWidget(70004)).setText("?");
					((LabelItem) listScreen.getWidget(70002)).setIcon(new Sprite(5610000));
					((TextField2) listScreen.getWidget(70007)).setText("");
					StatusPanel.logInfo = null;
					gameState.abortList.addElement(gameState.transferBuffer);
					gameState.buildItemRows(listScreen);
					listScreen.contentHeight = listScreen.getWidget(70013).posY + listScreen.getWidget(70013).height - 10;
					return;
				}
				if (memberScreen != null) {
					reader.values.setElementAt(actionQueue.slotsC.elementAt(0), 5);
					((GridView) memberScreen.getWidget(111008)).clearCells();
					((LabelItem) memberScreen.getWidget(111002)).setText(GameText.attributeLabels[0]);
					if (actionQueue.slotsA.size() == 0) {
						for (int i5 = 0; i5 < reader.values.size(); ++i5) {
							actionQueue.slotsA.addElement(reader.values.elementAt(i5));
						}
						((GridView) memberScreen.getWidget(111009)).setTotalWidth(2);
					}
					else {
						for (int i6 = 5; i6 < reader.values.size(); ++i6) {
							actionQueue.slotsA.addElement(reader.values.elementAt(i6));
						}
						++((ByteValue) actionQueue.slotsA.elementAt(4)).value;
						((GridView) memberScreen.getWidget(111009)).setTotalWidth(((ByteValue) actionQueue.slotsA.elementAt(4)).value << 1);
					}
					((LabelItem) memberScreen.getWidget(111006)).setText(GameText.messages[572] + " ( " + ((ByteValue) actionQueue.slotsA.elementAt(4)).value + " )只");
					((TextField2) memberScreen.getWidget(111010)).setText("");
					// DOWN from 寄售 leads into the list once it has rows, as sub 7 sets it.
					((LabelItem) memberScreen.getWidget(111004)).rightAction = 111009;
					for (int i5 = 0; i5 < ((ByteValue) actionQueue.slotsA.elementAt(4)).value; ++i5) {
						StringBuffer stringBuffer;
						final LabelItem grid2 = new LabelItem("", 45, 45, 0, 0);
						final ScrollList scrollList = new ScrollList(150, 45, 1000, 0, 0);
						grid2.setStyle(4, true);
						grid2.setItemCode(((IntValue) actionQueue.slotsA.elementAt(i5 * 11 + 5)).value / 10, 0, 0);
						((GridView) memberScreen.getWidget(111009)).setCell(grid2, i5 << 1);
						stringBuffer = UiUtil.appendString((StringBuffer) null, "  " + GameText.attributeLabels[0]);
						stringBuffer = UiUtil.appendString(stringBuffer, "  " + ((StringValue) actionQueue.slotsA.elementAt(i5 * 11 + 11)).getText() + "_");
						stringBuffer = UiUtil.appendString(stringBuffer, GameText.messages[573]);
						stringBuffer = UiUtil.appendString(stringBuffer, "  " + ((IntValue) actionQueue.slotsA.elementAt(i5 * 11 + 9)).value);
						scrollList.addWords(stringBuffer.toString());
						((GridView) memberScreen.getWidget(111009)).setCell(scrollList, (i5 << 1) + 1);
					}
					for (int i5 = 0; i5 < GameState.monsterList.size(); ++i5) {
						final Monster monster;
						if ((monster = (Monster) GameState.monsterList.elementAt(i5)).getStat(0) == reader.readInt(6)) {
							GameState.monsterList.removeElementAt(i5);
							break;
						}
					}
					memberScreen.contentHeight = ((GridView) memberScreen.getWidget(111009)).posY + ((GridView) memberScreen.getWidget(111009)).height + 20;
					return;
				}
				break;
			}
			case 12 : {
				final GameScreen screen = ScreenStack.getInstance().findScreen(72);
				final GameScreen itemScreen = ScreenStack.getInstance().findScreen(71);
				final GameScreen formScreen = ScreenStack.getInstance().findScreen(112);
				if (itemScreen != null) {
					int i9;
					if ((i9 = screen.getSlot(0).getValue()) > 1 && gameState.abortList.size() == 1) {
						--i9;
						screen.setSlot(0, new ShortValue((short) i9));
					}
					switch (itemScreen.getSlot(2).getValue()) {
						case 2834 : {
							ScreenStack.getInstance().showMenu("", GameText.messages[480], ScreenStack.toKey(72) + 3, ScreenStack.toKey(72) + 101, false, screen, null);
							break;
						}
						case 2832 : {
							ScreenStack.getInstance().showMenu("", GameText.messages[480], ScreenStack.toKey(72) + 3, ScreenStack.toKey(72) + 101, false, screen, null);
							break;
						}
						default : {
							ScreenStack.getInstance().showMenu("", GameText.messages[258], ScreenStack.toKey(72) + 3, ScreenStack.toKey(72) + 101, false, screen, null);
							break;
						}
					}
					Network.getInstance();
					Network.send(1138, new ByteValue((byte) 3), new IntValue(GameState.player.getOwnerId()), (ShortValue) itemScreen.getSlot(0), (ShortValue) screen.getSlot(0), new ByteValue(GameText.iconHeight));
					return;
				}
				if (formScreen != null) {
					ScreenStack.getInstance().showMenu("", GameText.messages[480], ScreenStack.toKey(72) + 3, ScreenStack.toKey(72) + 101, false, screen, null);
					if (((ShortValue) formScreen.getSlot(1)).value == 1) {
						Network.getInstance();
						Network.send(1138, new ByteValue((byte) 21), (ShortValue) screen.getSlot(0), new ByteValue(GameText.iconHeight), new IntValue(GameState.player.getOwnerId()), (IntValue) formScreen.getSlot(0), new IntValue(Integer.parseInt(((TextField2) formScreen.getWidget(112011)).takeText().toString())));
						return;
					}
					if (((ShortValue) formScreen.getSlot(1)).value == 2) {
						Network.getInstance();
						Network.send(1138, new ByteValue((byte) 3), new IntValue(GameState.player.getOwnerId()), new ShortValue((short) 5), (ShortValue) screen.getSlot(0), new ByteValue(GameText.iconHeight));
						return;
					}
				}
				break;
			}
			case 13 : {
				byte i8 = reader.readByte(1);
				gameState.acceptList.removeAllElements();
				for (int i7 = 0; i7 < i8; ++i7) {
					Value[] records = UiUtil.sliceRecords(2, (i7 * 2) + 2, reader);
					gameState.acceptList.addElement(records);
				}
				final GameScreen screen = ScreenStack.getInstance().findScreen(71);
				gameState.buildCountLabels(screen);
				return;
			}
			case 14 : {
				final GameScreen itemScreen = ScreenStack.getInstance().findScreen(70);
				final GameScreen memberScreen = ScreenStack.getInstance().findScreen(111);
				if (itemScreen != null) {
					if (gameState.abortList.size() > 0) {
						for (int i10 = 0; i10 < gameState.abortList.size(); ++i10) {
							Value[] records;
							if ((records = (Value[]) gameState.abortList.elementAt(i10))[1].getValue() == reader.readInt(1)) {
								gameState.abortList.removeElement(records);
								((GridView) itemScreen.getWidget(70013)).setCursor(0);
								break;
							}
						}
					}
					gameState.buildItemRows(itemScreen);
					itemScreen.contentHeight = itemScreen.getWidget(70013).posY + itemScreen.getWidget(70013).height - 10;
					return;
				}
				if (memberScreen != null) {
					int i10;
					((GridView) memberScreen.getWidget(111009)).clearCells();
					for (i10 = 0; i10 < (actionQueue.slotsA.size() - 5) / 11; ++i10) {
						if (((Value) actionQueue.slotsA.elementAt(i10 * 11 + 6)).getValue() == reader.readInt(1)) {
							for (int i11 = 0; i11 < 11; ++i11) {
								actionQueue.slotsA.removeElementAt(i10 * 11 + 5);
							}
							break;
						}
					}
					--((ByteValue) actionQueue.slotsA.elementAt(4)).value;
					if (((ByteValue) actionQueue.slotsA.elementAt(4)).value == 0) {
						actionQueue.slotsA = new Vector<>();
						((GridView) memberScreen.getWidget(111009)).clearCells();
						((LabelItem) memberScreen.getWidget(111004)).rightAction = -1;
						((LabelItem) memberScreen.getWidget(111006)).setText(GameText.messages[572]);
						memberScreen.setCurrentId(111003);
						((GridView) memberScreen.getWidget(111009)).setTotalWidth(2);
						return;
					}
					((GridView) memberScreen.getWidget(111009)).setTotalWidth(((GridView) memberScreen.getWidget(111009)).getCellCount() - 2);
					((LabelItem) memberScreen.getWidget(111006)).setText(GameText.messages[572] + " ( " + ((ByteValue) actionQueue.slotsA.elementAt(4)).value + " )只");
					((TextField2) memberScreen.getWidget(111010)).setText("");
					for (i10 = 0; i10 < ((ByteValue) actionQueue.slotsA.elementAt(4)).value; ++i10) {
						StringBuffer stringBuffer2;
						final LabelItem label = new LabelItem("", 45, 45, 0, 0);
						final ScrollList list = new ScrollList(150, 45, 1000, 0, 0);
						label.setStyle(4, true);
						label.setItemCode(((IntValue) actionQueue.slotsA.elementAt(i10 * 11 + 5)).value / 10, 0, 0);
						((GridView) memberScreen.getWidget(111009)).setCell(label, i10 << 1);
						stringBuffer2 = UiUtil.appendString((StringBuffer) null, "  " + GameText.attributeLabels[0]);
						stringBuffer2 = UiUtil.appendString(stringBuffer2, "  " + ((StringValue) actionQueue.slotsA.elementAt(i10 * 11 + 11)).getText() + "_");
						stringBuffer2 = UiUtil.appendString(stringBuffer2, GameText.messages[573]);
						stringBuffer2 = UiUtil.appendString(stringBuffer2, "  " + ((IntValue) actionQueue.slotsA.elementAt(i10 * 11 + 9)).value);
						list.addWords(stringBuffer2.toString());
						((GridView) memberScreen.getWidget(111009)).setCell(list, (i10 << 1) + 1);
					}
					((GridView) memberScreen.getWidget(111009)).setCursor(0);
					return;
				}
				break;
			}
			case 21 : {
				Display.setBusy(false, false);
				actionQueue.slotsA = new Vector<>();
				for (int i12 = 0; i12 < reader.values.size(); ++i12) {
					actionQueue.slotsA.addElement(reader.values.elementAt(i12));
				}
				GameScreen memberScreen;
				if ((memberScreen = ScreenStack.getInstance().findScreen(72)) != null) {
					GridView grid3;
					(grid3 = (GridView) memberScreen.getWidget(72008)).clearCells();
					if (reader.readByte(2) == 0) {
						ScreenStack.getInstance().showDialog("", GameText.messages[574], 112, 0, (Display.screenHeight >> 1) - 40, 1000L);
						return;
					}
					grid3.setCursor(0);
					grid3.setTotalWidth(reader.readByte(2) * 3);
					for (int i13 = 0; i13 < reader.readByte(2); ++i13) {
						final LabelItem grid4 = new LabelItem("", 0, 0);
						final LabelItem grid5 = new LabelItem(reader.readString(i13 * 5 + 5), GameText.colorPalette[9], 0);
						final LabelItem grid6 = new LabelItem(Integer.toString(reader.readInt(i13 * 5 + 6)), GameText.colorPalette[9], 0);
						grid4.setIcon(new Sprite(5301616, reader.readInt(i13 * 5 + 3)));
						grid3.setCell(grid4, i13 * 3);
						grid3.setCell(grid5, i13 * 3 + 1);
						grid3.setCell(grid6, i13 * 3 + 2);
					}
					memberScreen.getSlot(1).setValue(reader.readShort(1));
					dataStore.setPageCounter(memberScreen.getSlot(0).getValue(), memberScreen.getSlot(1).getValue());
				}
				break;
			}
			default : {
				break;
			}
		}
	}

/**
 * 处理服务器下发的数据包，将不同类型的数据包分发到相应的处理方法
 */
    /**
     * 更新玩家单元中的文本值（下标 20 或 38）
     */
    private static void handleNotice2(Network packet) {
        byte op;
        if ((op = packet.readByte(0)) == 1) {
            String name = packet.readString(1);
            ((StringValue) GameState.player.attributes.elementAt(20)).setValue(name);
        } else if (op == 3) {
            String country = packet.readString(1);
            GameState.player.attributes.setElementAt(new StringValue(country), 38);
        }
    }

    /**
     * 按键值（字段1 * 1000 + 字段2）从事件列表中移除一条记录
     */
    private static void removeItem(Network packet) {
        short op;
        switch (op = packet.readShort(0)) {
            case 4:
                int targetKey = packet.readInt(1);
                for (int i = 0; i < GameState.events.size(); i++) {
                    Value[] itemData = (Value[]) GameState.events.elementAt(i);
                    if (itemData[1].toInt() * 1000 + itemData[2].toInt() == targetKey) {
                        GameState.events.removeElementAt(i);
                        return;
                    }
                }
                break;
        }
    }

    /**
     * 按类型更新各列表、详情记录并刷新相应界面
     */
    private static void handleItemUpdate(Network packet) {
        byte op;
        Display.setBusy(false, false);
        switch (op = packet.readByte(0)) {
            case 1:
                GameScreen gs2 = ScreenStack.getInstance().findScreen(68);
                gameState.skillRows.removeAllElements();
                if (gs2 != null) {
                    gs2.setSlot(7, new ByteValue(packet.readByte(1)));
                    gs2.setSlot(8, new ByteValue(packet.readByte(2)));
                    if (((ByteValue) gs2.getSlot(7)).value > 0) {
                        for (int q = 0; q < gs2.getSlot(8).toInt(); q++) {
                            Value[] row = UiUtil.sliceRecords(6, 3 + q * 6, packet);
                            gameState.skillRows.addElement(row);
                        }
                    }
                    gameState.refreshList2(gs2);
                }
                break;
            case 0:
                ScreenStack.getInstance().findScreen(68);
                byte recordCount = Network.getInstance().readByte(1);
                if (recordCount == 1) {
                    Value[] record = UiUtil.sliceRecords(12, 2, packet);
                    for (int i = 0; i < GameState.events.size(); i++) {
                        Value[] oldRecord = (Value[]) (GameState.events.elementAt(i));
                        if (dataStore.counts != null) {
                            if (dataStore.counts[0] == record[1].toInt()) {
                                dataStore.counts[1] = record[2].toInt();
                            }
                        }
                        if (oldRecord[1].toInt() == record[1].toInt()) {
                            GameState.events.setElementAt(record, i);
                            return;
                        }
                    }
                    GameState.events.addElement(record);
                } else if (recordCount > 1) {
                    for (int i = 0; i < Network.getInstance().readByte(1); i++) {
                        Value[] record = UiUtil.sliceRecords(12, 2 + i * 12, packet);
                        GameState.events.addElement(record);
                    }
                }
                break;
            case 12:
                GameScreen gs1 = ScreenStack.getInstance().findScreen(68);
                for (int i = 0; i < GameState.events.size(); i++) {
                    Value[] item = (Value[]) GameState.events.elementAt(i);
                    if (item[1].toInt() == packet.readInt(1)) {
                        item[10] = new ByteValue(packet.readByte(2));
                        GameState.events.setElementAt(item, i);
                        break;
                    }
                }
                if (gs1 != null) {
                    gameState.refreshList2(gs1);
                }
                break;
            case 14:
                byte rewardCount = Network.getInstance().readByte(1);
                if (GameState.rewards == null) {
                    GameState.rewards = new Vector<>(5);
                }
                GameState.rewards.removeAllElements();
                for (int i = 0; i < rewardCount; i++) {
                    Value[] record = UiUtil.sliceRecords(12, 2 + i * 12, packet);
                    GameState.rewards.addElement(record);
                }
                break;
            case 6:
                if (packet.readByte(4) == 1) {
                    String tip = GameText.messages[306] + packet.readString(1);
                    ScreenStack.getInstance().showDialog("", tip, 96, 0, (Display.screenHeight >> 1) - 40, 0L);
                } else if (packet.readByte(4) > 1) {
                    String tip = GameText.messages[307] + packet.readString(1);
                    ScreenStack.getInstance().showDialog("", tip, 96, 0, (Display.screenHeight >> 1) - 40, 0L);
                }
                GameScreen gs11 = ScreenStack.getInstance().findScreen(66);
                if (gs11 != null) {
                    switch (gs11.getSlot(6).toInt()) {
                        case 0:
                            Network.getInstance();
                            Network.send(1103, new ByteValue((byte)3), new IntValue(GameState.player.getOwnerId()), (ByteValue)gs11.getSlot(0), new ByteValue((byte)7));
                            break;
                        case 1:
                            Network.getInstance();
                            Network.send(1103, new ByteValue((byte)11), new IntValue(GameState.player.getOwnerId()), (ByteValue)gs11.getSlot(0), new ByteValue((byte)7));
                            break;
                        case 2:
                            Network.getInstance();
                            Network.send(1103, new ByteValue((byte)10), new IntValue(GameState.player.getOwnerId()), (ByteValue)gs11.getSlot(0), new ByteValue((byte)7));
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 5:
                break;
            case 2:    
                GameScreen gs3 = ScreenStack.getInstance().findScreen(69);
                gameState.detailRecord = UiUtil.sliceRecords(9, 1, packet);
                if (gs3 != null) {
                    gameState.fillSummary(gs3);
                }
                break;
            case 4:
                gameState.currentSlot = UiUtil.sliceRecords(11, 1, packet);
                GameScreen gs4 = ScreenStack.getInstance().findScreen(67);
                if (gs4 != null) {
                    gameState.buildSettingsPanel(gs4);
                }
                break;
            case 7:
                gameState.detailRecord = UiUtil.sliceRecords(6, 1, packet);
                GameScreen gs5 = ScreenStack.getInstance().pushScreen(69, (byte)3, new GameScreen(0, 0, 0, -1));
                gameState.fillDetail(gs5);
                break;
            case 3:
                gameState.markers.removeAllElements();
                GameScreen gs6 = ScreenStack.getInstance().findScreen(66);
                if (gs6 != null) {
                    ((ByteValue)gs6.getSlot(1)).value = packet.readByte(1);
                    ((ByteValue)gs6.getSlot(2)).value = packet.readByte(2);
                    ((GridView) gs6.findWidget(66007)).setTotalWidth(3 * ((ByteValue)gs6.getSlot(2)).value);
                    gs6.contentHeight = gs6.findWidget(66007).posY + gs6.findWidget(66007).height;
                }
                if (gs6 == null) {
                    break;
                }
                for (int i = 0; i < ((ByteValue)gs6.getSlot(2)).value; i++) {
                    Value[] row = UiUtil.sliceRecords(6, 3 + i * 6, packet);
                    gameState.markers.addElement(row);
                }
                gameState.buildUnitRows(gs6);
                break;
            case 11:
                break;    
            case 9:
                break;    
            case 8:
                GameScreen gs7 = ScreenStack.getInstance().findScreen(68);
                gameState.itemRows.removeAllElements();
                if (gs7 != null) {
                    gs7.setSlot(4, new ByteValue(packet.readByte(1)));
                    gs7.setSlot(5, new ByteValue(packet.readByte(2)));
                    if (((ByteValue)gs7.getSlot(4)).value > 0) {
                        for (int i = 0; i < gs7.getSlot(5).toInt(); i++) {
                            Value[] row = UiUtil.sliceRecords(6, 3 + i * 6, packet);
                            gameState.itemRows.addElement(row);
                        }
                    } else {
                        ((GridView) gs7.getWidget(68007)).clearCells();
                    }
                    gameState.refreshList2(gs7);
                }
                break;
            case 13:
                GameScreen gs8 = ScreenStack.getInstance().findScreen(67);
                if (gs8 != null) {
                    gs8.setTitle(GameText.moduleLabels[128], GameText.actionLabels[0], GameText.actionLabels[1]);
                    gameState.currentSlot = UiUtil.sliceRecords(11, 1, packet);
                    gameState.buildSettingsPanel(gs8);
                }
                break;
            case 16:
                byte bagCount = Network.getInstance().readByte(1);
                dataStore.bagItems = new Vector<>();
                for (int i = 0; i < bagCount; i++) {
                    Value[] record = UiUtil.sliceRecords(12, 2 + i * 12, packet);
                    dataStore.bagItems.addElement(record);
                }
                break;
            case 15:
                if (packet.readByte(1) == 0) {
                    ScreenStack.getInstance().showDialog("", "对不起，您还没有任何称号！", 112, 0, Display.screenHeight >> 1, 1000L);
                } else {
                    GameScreen gs9 = ScreenStack.getInstance().findScreen(83);
                    if (gs9 == null) {
                        gs9 = ScreenStack.getInstance().pushScreen(83,(byte) 3,new GameScreen(0, 0, 0, -1));
                    }
                    gameState.layoutItems(gs9, packet);
                }
                break;
            case 10:
                break;    
        }
    }

    /**
     * 分块接收图片
     *
     * phase 为 2 时建立新的缓冲区并写入第一块，
     * 为 4 时写入最后一块并解码为背景图片，其余情况追加数据块。
     *
     * @param packet 网络数据包
     */
    private static void receiveImageChunk(Network packet) {
        packet.readInt(0);
        int totalSize = packet.readInt(1);
        byte kind = packet.readByte(2);
        byte phase = packet.readByte(3);
        packet.readInt(4);
        short x = packet.readShort(5);
        short y = packet.readShort(6);
        byte mode = packet.readByte(7);
        byte flag = packet.readByte(8);
        short w = packet.readShort(9);
        short h = packet.readShort(10);
        int r = packet.readInt(11);
        int g = packet.readInt(12);
        int b = packet.readInt(13);
        short chunkLength = packet.readShort(14);
        byte[] tail = packet.readEntity(15);
        switch (kind) {
            case 2:
                if (phase == 4) {
                    // 写入最后一块并解码
                    if (scratch != null) {
                        if (!chunkFits(tail, chunkLength)) {
                            scratch = null;
                            return;
                        }
                        System.arraycopy(tail, 0, scratch, imageOffset, chunkLength);
                        int iSize = Sprite.pngSize(w, flag, h);
                        imageOffset += chunkLength;
                        byte[] buffer = new byte[iSize];
                        Sprite.writePng(x, y, mode, flag, scratch, w, h, r, g, b, buffer);
                        GameState.background = Image.createImage(buffer, 0, iSize);
                        scratch = null;
                        return;
                    }
                } else {
                    if (phase == 2) {
                        // 初始化图片缓冲区
                        if (totalSize < 0) {
                            scratch = null;
                            return;
                        }
                        scratch = new byte[totalSize];
                        imageOffset = 0;
                        if (!chunkFits(tail, chunkLength)) {
                            scratch = null;
                            return;
                        }
                        System.arraycopy(tail, 0, scratch, imageOffset, chunkLength);
                        imageOffset += chunkLength;
                        return;
                    }
                    if (scratch != null) {
                        // 追加图片数据分块
                        if (!chunkFits(tail, chunkLength)) {
                            scratch = null;
                            return;
                        }
                        System.arraycopy(tail, 0, scratch, imageOffset, chunkLength);
                        imageOffset += chunkLength;
                    }
                }
                break;
        }
    }

    private static boolean chunkFits(byte[] tail, int length) {
        return scratch != null && tail != null && length >= 0 && length <= tail.length
                && imageOffset >= 0 && imageOffset + length <= scratch.length;
    }

    /**
     * 显示游戏更新弹窗
     *
     * 界面 10 不存在时直接交给 MyMidlet 处理；
     * 否则保存收到的更新信息，显示带"自动更新"和"进入官网"选项的菜单。
     *
     * @param packet 网络数据包
     */
    private static void showUpdateDialog(Network packet) {
        GameScreen gs = ScreenStack.getInstance().findScreen(10);
        if (gs == null) {
            // Without screen 10 nothing from the packet is kept, and the game exits.
            MyMidlet.instance.exit(true);
            return;
        }

        MyMidlet.instance.updateUrl =  packet.readString(1);

        ScreenStack.getInstance().showMenu(GameText.messages[363], "", ScreenStack.toKey(10)+2, ScreenStack.toKey(10)+102, false, gs, (new String[]{"自动更新","进入官网"}));
        Display.setBusy(false, false);
    }

    /**
     * 为指定单位播放效果；若是玩家本人则同时更新结果记录并显示，最后关闭界面 8
     */
    private static void refreshPlayerInfo(Network packet) {
        int unitId = packet.readInt(0);
        if (GameState.player == null || GameState.player.getOwnerId() != unitId) {
            Piece piece = GameState.findMonster(unitId);
            if (piece != null) {
                piece.effects.play(GameText.selectColor, 13);
            }
        } else {
            GameState.player.effects.play(GameText.selectColor, 13);
            dataStore.detailItems = UiUtil.sliceRecords(12, 0, packet);
            dataStore.showDetails(dataStore.detailItems, (byte) 1);
        }
        GameScreen gs4 = ScreenStack.getInstance().findScreen(8);
        if (gs4 != null) {
            ScreenStack.getInstance().dismissScreen(8);
        }
    }

    /**
     * 回应服务器：以当前时间与收到的值异或，连同原值一起以命令 1012 发回
     */
    private static void sendKeyReply(Network packet) {
        int mixed = (int) System.currentTimeMillis() ^ packet.readInt(0);
        PacketWriter pb = new PacketWriter();
        pb.setCommand(1012);
        pb.writeInt(packet.readInt(0));
        pb.writeInt(mixed);
        pb.writeInt(packet.readInt(6));
        connection.sendToSecondary(pb.toBytes());
    }

    /**
     * 用数据包中的全部值重建列表
     */
    private static void setFriendList(Network packet) {
        GameState.traps = null;
        GameState.traps = new Vector<>(5);
        int size = packet.items.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                GameState.traps.addElement(packet.values.elementAt(i));
            }
        }
    }

    /**
     * 更新或追加一条列表记录（按第 2 个值匹配），并刷新界面 47
     */
    private static void updateGroupList(Network packet) {
        GameScreen gs = ScreenStack.getInstance().findScreen(47);
        if (gs != null) {
            gameState.buttons = new Vector<>(5);
            int size = packet.values.size();
            for (int i = 0; i < size; i++) {
                gameState.buttons.addElement(packet.values.elementAt(i));
            }
            if (gameState.entries == null) {
                gameState.entries = new Vector<>(5);
            }
            if (gameState.entries.size() != 0) {
                int i = gameState.entries.size();
                for (int k = 0; k < i; k++) {
                    Vector records = (Vector) gameState.entries.elementAt(k);
                    IntValue iv2 = (IntValue) (records.elementAt(1));
                    IntValue iv1 = (IntValue) (gameState.buttons.elementAt(1));
                    if (iv2.value == iv1.value) {
                        gameState.entries.setElementAt(gameState.buttons, k);
                        break;
                    }
                    if (k == i - 1) {
                        gameState.entries.addElement(gameState.buttons);
                    }
                }
            } else {
                gameState.entries.addElement(gameState.buttons);
            }
            int total = 0;
            int size2 = GameState.places.size();
            for (int j = 0; j < size2; j++) {
                if (gameState.getRecord().mapY == ((PhoneRecord) (GameState.places.elementAt(j))).mapY) {
                    total += ((PhoneRecord) (GameState.places.elementAt(j))).width;
                }
            }
            if (total == 0) {
                ScreenStack.getInstance().dismissScreen(47);
                return;
            }
            gameState.buildEntryList(gs);
        }
    }

    /**
     * 追加一组记录并刷新界面 49
     */
    private static void addRecordList(Network packet) {
        GameScreen gs = ScreenStack.getInstance().findScreen(49);
        if (gs == null) {
            return;
        }
        Vector records = new Vector<>(5);
        int size = packet.values.size();
        for (int i = 0; i < size; i++) {
            records.addElement(packet.values.elementAt(i));
        }
        if (gameState.rewardRows == null) {
            gameState.rewardRows = new Vector<>(5);
        }
        gameState.rewardRows.addElement(records);
        gameState.refreshRewardPanel(gs);
    }

    /**
     * 在界面 102 中显示收到的文本
     */
    private static void showTip(Network packet) {
        GameScreen gs = ScreenStack.getInstance().findScreen(102);
        if (gs == null) {
            return;
        }
        String text = packet.readString(1);
        if (!(text.equals(""))) {
            MenuScreen.setDescription(packet.readString(1), gs);
        }
    }

    /**
     * 打开或更新界面 101
     */
    private static void showTradeWindow(Network packet) {
        GameScreen gs1 = ScreenStack.getInstance().findScreen(5);
        GameScreen gs2 = ScreenStack.getInstance().findScreen(7);
        switch (packet.readByte(0)) {
            case 5:
            case 6:
                int iSelect = 0;
                GameScreen gs = ScreenStack.getInstance().pushScreen(101, (byte) 3, new GameScreen(0, 0, 0, -1));
                gs.setSlot(4, new BoolValue(true));
                if (packet.readByte(0) == 6) {
                    if (gs1 != null) {
                        iSelect = ((ScrollList2) gs1.getWidget(5016)).getSelectedIndex();
                    } else if (gs2 != null) {
                        iSelect = ((ScrollList2) gs2.getWidget(7016)).getSelectedIndex();
                    }
                    gs.setSlot(0, new IntValue(iSelect));
                }
                if (packet.readByte(0) == 5) {
                    gs.setSlot(1, new IntValue(1));
                    LabelItem btn = new LabelItem("", 45, 40, 0, 0);
                    btn.setItemCode(((IntValue) GameState.player.attributes.elementAt(3)).value, 0, 0);
                    ((GridView) gs.findWidget(101006)).setCell(btn, 0);
                } else if (packet.readByte(0) == 6) {
                    gs.setSlot(1, new IntValue(2));
                    if (((IntValue) gs.getSlot(5)).value == 0) {
                        LabelItem btn = new LabelItem("", 45, 40, 0, 0);
                        btn.setItemCode(((Monster) (GameState.monsterList.elementAt(iSelect))).getValueAt(1), 0, 0);
                        ((GridView) gs.findWidget(101006)).setCell(btn, 0);
                        ((IntValue) gs.getSlot(5)).value = -1;
                    }
                }
                LabelItem dice = (LabelItem) ((GridView) gs.getWidget(101007)).getCell(0);
                if (dice == null) {
                    dice = new LabelItem("", 0, 0);
                    if (gs1 != null) {
                        dice.setIcon(PhoneRecord.buildFrame(((IntValue) gs1.getSlot(4)).value));
                    } else if (gs2 != null) {
                        dice.setIcon(PhoneRecord.buildFrame(((IntValue) gs2.getSlot(0)).value));
                    }
                    ((GridView) gs.findWidget(101007)).setCell(dice, 0);
                }
                LabelItem label1 = (LabelItem) gs.getWidget(101001);
                Widget unit1 = label1;
                label1.setText(packet.readString(1));
                LabelItem label2 = (LabelItem) gs.getWidget(101002);
                Widget unit2 = label2;
                label2.setText(packet.readString(2));
                LabelItem unit3 = (LabelItem) gs.getWidget(101004);
                if (packet.readByte(0) == 5) {
                    unit1.color = 65280;
                    unit2.color = GameText.colorPalette[10];
                    unit3.color = GameText.colorPalette[3];
                } else if (packet.readByte(0) == 6) {
                    unit1.color = GameText.colorPalette[10];
                    unit2.color = 65280;
                    unit3.color = GameText.colorPalette[3];
                }
                unit3.setText(packet.readString(4));
                if ("无法使用".equals(packet.readString(4))) {
                    unit3.color = GameText.colorPalette[10];
                }
                ScrollList Wfield = (ScrollList) gs.findWidget(101005);
                StringBuffer buffer = UiUtil.appendString((StringBuffer) null, packet.readString(5));
                Wfield.clear();
                Wfield.addWords(buffer.toString());
                gs.contentHeight = Wfield.posY + Wfield.getTotalHeight();
                ScrollList Wfield1 = (ScrollList) gs.findWidget(101003);
                if (buffer.toString().startsWith("对")) {
                    LabelItem dice1 = (LabelItem) ((GridView) gs.getWidget(101007)).getCell(0);
                    dice1.setIcon((Sprite) null);
                }
                Wfield1.clear();
                Wfield1.addWords(packet.readString(3));
                gs.setSlot(3, new IntValue(StatusPanel.getSelectedTileX(gs)));
                if (gs1 != null) {
                    ((GridView) gs1.findWidget(5008)).setCursor(((IntValue) gs.getSlot(3)).value);
                } else if (gs2 != null) {
                    ((GridView) gs2.findWidget(7001)).setCursor(((IntValue) gs.getSlot(3)).value);
                }
                ScreenStack.getInstance().closeScreen(5);
                // As for the appraisal (screen 11): the bag 使用 covered comes back when 101 closes.
                gs.setModalId(5);
                break;
            case 7:
            case 8:
            case 10:
                gs = ScreenStack.getInstance().findScreen(101);
                if (gs == null) {
                    return;
                }
                if (packet.readByte(0) == 10) {
                    gs.setSlot(2, new IntValue(2));
                }
                gs.showWidget(101017, false);
                gs.showWidget(101016, false);
                gs.showWidget(101014, true);
                gs.showWidget(101015, false);
                gs.findWidget(101017).setPosition((Display.screenWidth >>1)-gs.findWidget(101017).width/2, Display.screenHeight >> 2);
                gs.findWidget(101014).posY = (short)(gs.findWidget(101017).posY+3);
                gs.findWidget(101016).posY = (short)(gs.findWidget(101017).posY+72);
                gs.findWidget(101015).posY = (short)(gs.findWidget(101017).posY+72);
                gs.setSlot(4, new BoolValue(true));
                ((ScrollList) gs.findWidget(101014)).clear();
                ((ScrollList) gs.findWidget(101014)).addWords(packet.readString(1));
                break;
        }
    }    

	private static void handleBattleState(Network packet) {
		byte type = packet.readByte(0);

		switch (type) {
		case 0: {
			GameScreen dialog = ScreenStack.getInstance().findScreen(3);

			if (ScreenStack.getInstance().getTopScreenId() == 3) {
				ScreenStack.getInstance().showMenu(
						GameText.messages[370],
						"",
						ScreenStack.toKey(3) + 41,
						ScreenStack.toKey(3) + 42,
						false, dialog, null);
			} else {
				dataStore.countdownActive = true;
			}
			break;
		}

		case 2: { // kill team count update
			GameScreen screen;

			if ((screen =
					ScreenStack.getInstance().findScreen(113)) == null) {
				return;
			}

			short slotValue;

			if ((slotValue = packet.readShort(2)) == 0) {
				return;
			}

			short killCount = packet.readShort(3);

			screen.dispatchEvent(0, new ShortValue(slotValue));
			((LabelItem) screen.getWidget(113007)).setText(
					new StringBuffer().append("当前击杀队数：").append(killCount)
					.toString());
			screen.showWidget(113007, false);
			screen.hideWidget(113009);
			screen.hideWidget(113010);
			break;
		}

		case 3: {
			GameScreen screen;

			if ((screen =
					ScreenStack.getInstance().findScreen(113)) == null) {
				return;
			}

			screen.setSlot(3, new ByteValue(packet.readByte(2)));
			packet.readByte(2);

			LabelItem label = (LabelItem) screen.getWidget(113013);
			if (packet.readByte(2) != 0) {
				label.setText(new StringBuffer().append("").append(((ByteValue) screen.getSlot(2)).value).append("/").append(((ByteValue) screen.getSlot(3)).value)
						.toString());
				screen.showWidget(113011, false);
				screen.showWidget(113012, false);
			} else {
				label.setText("等待武道大会分配");
				screen.hideWidget(113011);
				screen.hideWidget(113012);
			}

			screen.contentHeight = label.posY + label.height;

			byte matchCount;

			if ((matchCount = packet.readByte(3)) == 0) {
				return;
			}

			short remaining = packet.readShort(4);
			screen.dispatchEvent(0, new ShortValue(remaining));
			screen.showWidget(113009, false);
			screen.showWidget(113010, false);

			GridView matchGrid;
			(matchGrid = (GridView) screen.getWidget(113009))
			.setTotalWidth(matchCount * 3);

			LabelItem timeLabel = (LabelItem) screen.getWidget(113007);
			matchGrid.setPosition(timeLabel.posX, screen
					.getWidget(113005).posY + 30);

			GridView grid;
			(grid = (GridView) screen.getWidget(113010))
			.setPosition(matchGrid.posX, matchGrid.posY + matchGrid.height);

			screen.hideWidget(113007);

			screen.hideWidget(113008);

			for (int index = 0; index < matchCount; ++index) {
				String left = packet.readString(5 + index * 2);
				String right = packet.readString(6 + index * 2);
				LabelItem leftLabel = new LabelItem(
						left, GameText.colorPalette[9], 0);
				LabelItem rightLabel = new LabelItem(
						right, GameText.colorPalette[9], 0);
				LabelItem versusLabel = new LabelItem("VS",
						GameText.colors[9], 0);
				matchGrid.setCell(leftLabel, index * 3);
				matchGrid.setCell(versusLabel, index * 3 + 1);
				matchGrid.setCell(rightLabel, index * 3 + 2);

			}

			timeLabel.color = GameText.colorPalette[2];
			timeLabel.setText(PetMenuScreen.formatTime(remaining));

			String byeName;
			if ((byeName = packet.readString(matchCount * 2 + 5)).equals("")) {
				screen.hideWidget(113010);
			} else {
				LabelItem byeLabel = new LabelItem(
						byeName, GameText.colorPalette[9], 0);
				LabelItem byeNote = new LabelItem("轮空，直接晋级",
						GameText.colors[9], 0);
				grid.setCell(byeLabel, 0);
				grid.setCell(byeNote, 1);
			}

			screen.contentHeight = label.posY + label.height;
			break;
		}

		case 4:
			dataStore.killInfoActive = true;
			dataStore.infoFrame = new ScrollList(100, 100,
					1000, 0, 0);
			dataStore.infoBox = new ScrollList(100, 100,
					1000, 0, 0);
			if (packet.readShort(3) > 0) {
				dataStore.amount = packet.readShort(1);
				dataStore.countdown = packet.readShort(2);
				dataStore.killCount = packet.readShort(3);
			} else {
				dataStore.amount = packet.readShort(1);
				dataStore.countdown = packet.readShort(2);
			}
			break;

		case 5:
			dataStore.killInfoActive = true;
			dataStore.killCount = packet.readShort(1);
			break;

		case 6:
			dataStore.killInfoActive = false;
			break;
		}
	}

	private static void handleTeamList(Network packet) {
		Display.setBusy(false, false);

		byte action = packet.readByte(0);

		GameScreen screen = ScreenStack.getInstance().findScreen(104);
		screen.getWidget(104001).rightAction = 104003;
		screen.getWidget(104002).rightAction = 104003;
		// each team entry occupies seven consecutive values
		switch (action) {
		case 1: {
			packet.readByte(1);

			int size = packet.values.size();
			for (int index = 2; index < size; ++index) {
				dataStore.rankRows.addElement(
						packet.items.elementAt(index));
			}

			screen.dispatchEvent(1, new ByteValue(
					(byte) (dataStore.rankRows.size() / 7)));

			break;
		}
		case 7:
		case 8:
			dataStore.rankRows.removeAllElements();
			break;
		case 2: {
			((ByteValue) screen.getSlot(1)).value -= 1;
			int position = packet.readByte(1);
			int count = 0;
			while (count < 7) {
				dataStore.rankRows.removeElementAt(position * 7);
				count = count + 1;
			}
			break;
		}
		case 3: {
			((ByteValue) screen.getSlot(1)).value -= 1;

			int position = packet.readByte(1);
			int count = 0;

			while (count < 7) {
				dataStore.rankRows.removeElementAt(position * 7);
				count = count + 1;
			}
			break;
		}
		}

		dataStore.fillRankList(screen, (short) (dataStore.rankRows.size() / 7));
	}

	private static void handleResultDialog(Network packet) {
		byte action = packet.readByte(0);
		GameScreen screen = ScreenStack.getInstance()
				.findScreen(51);
		if (screen == null) {
			return;
		}

		switch (action) {
		case 1:
			break;
		case 2:
			ScreenStack.getInstance().showDialog(
					"", GameText.messages[64],
					144, 0, (Display.width >> 1) - 40,
					1000);

			if (((IntValue) screen.getSlot(1)).value != 0) {
				screen.setCurrentId(51002);
				screen.setSlot(0, new BoolValue(false));
				screen.setSlot(2, new IntValue(0));
				screen.setSlot(5, new IntValue(0));
			} else {
				gameState.initPanel();
			}

			StatusPanel.clearCommandButtons(screen);
			break;
		case 3: {
			short started = packet.readShort(1);
			byte outcome = packet.readByte(2);
			StatusPanel.incrementCounter(1, screen);

			if (outcome == 1) {
				ScreenStack.getInstance().showDialog(
						"",
						new StringBuffer()
						.append(GameText.messages[65])
						.append("！").toString(), 176, 0,
						(Display.width >> 1) - 40, 1000);
			} else if (outcome == 0) {
				ScreenStack.getInstance().showDialog(
						"",
						GameText.messages[66], 176, 0,
						(Display.width >> 1) - 40, 1000);
			}

			if (started == 1) {
				screen.dispatchEvent(4, new IdHolder(System
						.currentTimeMillis()));
			}
			break;
		}
		case 4:
			if (((IntValue) screen.getSlot(1)).value != 0) {
				screen.setCurrentId(51002);
				screen.setSlot(0, new BoolValue(false));
				screen.setSlot(2, new IntValue(0));
				screen.setSlot(4, new IdHolder(0L));
				screen.setSlot(5, new IntValue(0));
			} else {
				gameState.initPanel();
			}
			StatusPanel.clearCommandButtons(screen);
			break;
		case 5:
			ScreenStack.getInstance().showDialog(
					"", GameText.messages[67], 144, 0,
					(Display.width >> 1) - 40, 1000);
			gameState.initPanel();
			StatusPanel.clearCommandButtons(screen);
		}
	}

	private static void handleFormationUpdate(Network packet) {
		String text = "";
		int index = 0;
		GameScreen screen;
		short kind;

		switch (packet.readShort(0)) {
		case 1:
			GameState.lastSelected = (IntValue) packet.items
					.elementAt(1);
			text = packet.readString(2);
			work.main.GameScreen.getInstance()
			.showConfirm(text,
					GameText.messages[272], (byte) 21,
					(byte) 22);
			break;

		case 4:
			GameState.lastSelected = (IntValue) packet.items
					.elementAt(1);
			text = packet.readString(2);
			work.main.GameScreen.getInstance()
			.showConfirm(text,
					GameText.messages[273], (byte) 23,
					(byte) 24);
			break;

		case 9:
		case 10:
			if ((kind = packet.readShort(1)) == 16) {
				screen = ScreenStack.getInstance()
						.findScreen(60);
			} else {
				screen = ScreenStack.getInstance()
						.findScreen(55);
			}

			if (screen == null) {
				return;
			}

			int size = packet.values.size();
			Value[] entry = new Value[size - 2];

			for (index = 2; index < size; ++index) {
				entry[index - 2] = (Value) packet.items
						.elementAt(index);
			}

			Vector list = null;

			switch (kind) {
			case 128:
			case 1:
				dataStore.currentEntry = entry;
				dataStore.updateHeader(screen);
				return;
			case 16:
				if (dataStore.acItems == null) {
					dataStore.acItems = new Vector(
							5);
				}
				list = dataStore.acItems;
				break;
			case 32:
				if (dataStore.firstTabRows == null) {
					dataStore.firstTabRows = new Vector(
							5);
				}
				list = dataStore.firstTabRows;
				break;
			case 64:
				if (dataStore.thirdTabRows == null) {
					dataStore.thirdTabRows = new Vector(
							2);
				}
				list = dataStore.thirdTabRows;
				break;
			case 2:
				if (dataStore.secondTabRows == null) {
					dataStore.secondTabRows = new Vector(
							5);
				}
				list = dataStore.secondTabRows;
				break;
			}

			// replace the stored entry with the same id, or append a new one
			if (list.size() != 0) {
				int count = list.size();
				int position = 0;

				while (position < count) {
					Value[] stored;
					if ((stored = (Value[]) list.elementAt(position))[1]
							.intValue() == entry[1].intValue()) {
						list.setElementAt(entry, position);
						break;
					}
					if (position == count - 1) {
						list.addElement(entry);
					}
					++position;
				}
			} else {
				list.addElement(entry);
			}

			if (kind == 16) {
				dataStore.layoutOptions(screen);
				MenuScreen.adjustFrameHeight(screen);
			} else {
				dataStore.layoutList(screen);
				// The open tab's grid shows once it has rows.
				dataStore.handleSortSelection(screen);
			}
			break;
		case 14:
			work.main.GameScreen.statusFlags = MenuScreen
					.mergeFlags(packet.readByte(1), 1);
			// No master any more (叛师): the open 师徒列表 drops him.
			if (packet.readByte(1) == 0 && (screen = ScreenStack.getInstance().findScreen(55)) != null) {
				dataStore.currentEntry = null;
				dataStore.refreshPanel(screen);
				screen.setCurrentId(55005);
			}
			break;
		case 15:
			if ((screen = ScreenStack.getInstance()
					.findScreen(60)) != null
					&& screen.getSlot(0).intValue() == 0) {
				if (dataStore.aeItems == null) {
					dataStore.aeItems = new Vector(
							5);
				}
				Value[] triple;
				(triple = new Value[3])[0] = (Value) packet.items
						.elementAt(1);
				triple[1] = (Value) packet.items.elementAt(2);
				triple[2] = (Value) packet.items.elementAt(3);
				dataStore.aeItems.addElement(triple);
				dataStore.layoutItems(screen);
				MenuScreen.adjustFrameHeight(screen);
			}
			break;
		case 20:
			if ((screen = ScreenStack.getInstance()
					.findScreen(55)) != null) {
				if (dataStore.secondTabRows != null
						&& dataStore.secondTabRows.size() != 0) {
					int count = dataStore.secondTabRows
							.size();
					index = 0;

					while (index < count) {
						Value[] stored;
						if ((stored = (Value[]) dataStore.secondTabRows
								.elementAt(index))[1]
										.intValue() == packet
										.readInt(1)) {
							dataStore.secondTabRows.removeElementAt(index);
							screen.setCurrentId(55005);
							screen.hideWidget(55007);
							screen.hideWidget(55010);
							dataStore.layoutList(screen);
							return;
						}

						++index;
					}
				}
			}
			break;
		case 21:
			GameState.lastSelected = (IntValue) packet.items
					.elementAt(1);
			text = packet.readString(2);
			work.main.GameScreen.getInstance()
			.showConfirm(text,
					GameText.messages[274], (byte) 21,
					(byte) 22);
			break;
		case 22:
			GameState.lastSelected = (IntValue) packet.items
					.elementAt(1);
			text = packet.readString(2);
			work.main.GameScreen.getInstance()
			.showConfirm(text,
					GameText.messages[275], (byte) 23,
					(byte) 24);
			break;
		case 23:
			work.main.GameScreen.statusFlags = MenuScreen
					.mergeFlags(packet.readByte(1), 2);
			break;
		case 24:
			if ((screen = ScreenStack.getInstance()
					.findScreen(60)) != null
					&& screen.getSlot(0).intValue() == 0) {
				screen.getSlot(1).setValue(packet.readInt(1));
				screen.getSlot(2).setValue(packet.readInt(2));
				dataStore.layoutHeader(screen, packet.readInt(1), packet
						.readInt(2));
			}
			break;
		case 25:
			work.main.GameScreen.statusFlags = packet.readShort(1);
			break;
		case 26:
			work.main.GameScreen.statusFlags = MenuScreen
					.mergeFlags(packet.readShort(1), 64);
			break;
		case 27:
			work.main.GameScreen.statusFlags = MenuScreen
					.mergeFlags(packet.readShort(1), 128);
			break;
		}
	}

	private static void handleTeamSetup(Network packet) {
		byte action = packet.readByte(0);
		switch (action) {
		case 8: {
			if (connection.hasFlag(128)) {
				Network.getInstance();
				Network.send(1530, new ByteValue(
						(byte) 6));
			} else {
				dataStore.detailValues = null;
				dataStore.detailValues = UiUtil.sliceRecords(4,
						1, packet);

				dataStore.buildScreen();

				ScreenStack.getInstance().dismissScreen(65);

				Display.getInstance().scrollX = 0;

				Display.getInstance().scrollY = 0;
			}
			return;
		}

		case 4: {
			ScreenStack.getInstance().dismissScreen(91);
			return;
		}

		case 3:
			return;

		case 2: {
			GameScreen screen;
			if ((screen = ScreenStack.getInstance().findScreen(65)) != null) {
				((Value) dataStore.selectionItems.elementAt(7)).setValue(-1);
				MenuScreen.showStatus(screen, -1);
			}
			return;
		}

		case 5: {
			GameScreen screen;
			if ((screen = ScreenStack.getInstance()
					.findScreen(79)) == null) {
				return;
			}

			dataStore.rowItems.removeAllElements();

			short pageCount;

			if ((pageCount = packet.readShort(1)) < 1) {
				pageCount = 1;
			}

			screen.getSlot(2).setValue(pageCount);

			byte recordCount = packet.readByte(2);

			for (int index = 0; index < recordCount; ++index) {
				Value[] record = UiUtil
						.sliceRecords(4, 3 + (index << 2),
								packet);

				dataStore.rowItems.addElement(record);
			}

			dataStore.refreshChargeList(screen);
			return;
		}

		case 6:
			return;

		case 7: {
			dataStore.selectionItems = new Vector(5);

			for (int index = 0; index < 20; ++index) {
				dataStore.selectionItems
				.addElement(packet.items
						.elementAt(index + 1));
			}

			byte recordCount = packet.readByte(20);

			for (int index = 0; index < recordCount; ++index) {
				Value[] record = UiUtil.sliceRecords(3, 21 + (index * 3),
						packet);

				dataStore.selectionItems.addElement(record);
			}

			int mode = 1;

			if (packet.readInt(1) ==
					GameState.player.getId()) {
				mode = 0;
			}

			dataStore.openSummary((byte) mode);
			return;
		}

		case 9: {
			byte kind = packet.readByte(1);
			int amount = packet.readInt(2);
			String[] labels = new String[]
					{ GameText.messages[578], GameText.messages[579],
					GameText.messages[580], GameText.messages[126] };

			StringBuffer title;
			UiUtil.appendString(title = UiUtil.appendString((StringBuffer) null,
					GameText.messages[581]), labels[kind]);
			StringBuffer body;
			UiUtil.appendString(body = UiUtil.appendString((StringBuffer) null,
					GameText.messages[84]), labels[kind + 2]);
			UiUtil.appendLong(body, amount);
			UiUtil.appendString(body, GameText.messages[582]);
			ScreenStack.getInstance().showDialog(title.toString(),
					body.toString(), 176, 0, (Display.width >> 1) -
					40, 2000);
			ScreenStack.getInstance().dismissScreen(91);
			break;
		}
		}
	}

	private static void handleListData(Network packet) {
		switch (packet.readByte(0)) {
		case 2: {
			Display.setBusy(false, false);
			gameState.buttons2 = new Vector(5);
			byte count = packet.readByte(1);
			int index = 0;

			while (index < count) {
				Value[] record = UiUtil.sliceRecords(4, 2 + (index << 2),
						packet);

				gameState.buttons2.addElement(record);
				++index;
			}

			ScreenStack.getInstance().clearExcept(0);
			gameState.advanceRouteQueue();

		}
		}
	}

	private static void handleQueueUpdate2(Network packet) {
		Display.setBusy(false, false);
		GameScreen screen = null;
		switch (packet.readByte(0)) {
		case 1:
			if ((screen = ScreenStack.getInstance().findScreen(72)) != null) {
				Display.setLoading(true, false);
				if (gameState.abortList.size() == 1) {
					if (screen.getSlot(0).intValue() == 1) {
						gameState.abortList.removeAllElements();
						dataStore.refreshSummonList(screen);
						// No page is asked for: the wait set above ends here.
						Display.setLoading(false, false);
					} else {
						dataStore.requestSummon(screen, -1);
					}
				} else {
					Network.getInstance();
					Network.send(
							1519,
							new ByteValue((byte) 4),
							(ShortValue) screen.getSlot(0),
							new ByteValue(GameText.iconHeight),
							new ByteValue(MenuScreen.getSizeFor(screen.getSlot(4)
									.intValue())));
				}
			}
			return;
		case 2:
			if ((screen = ScreenStack.getInstance().findScreen(96)) != null) {
				if (dataStore.pendingItems == null) {
					dataStore.pendingItems = new Vector(5);
				}

				Value[] record;
				record = UiUtil.sliceRecords(2, 1, packet);

				dataStore.pendingItems.addElement(record);
				dataStore.refreshStack(screen);
			}
			return;
		case 3:
			if ((screen = ScreenStack.getInstance().findScreen(96)) != null) {
				if (dataStore.pendingItems == null) {
					return;
				}

				int entryId = packet.readInt(1);
				int size = dataStore.pendingItems.size();
				int index = 0;

				while (index < size) {
					Value[] record;
					if ((record = MenuScreen.getSlotsAt(
							dataStore.pendingItems, index))[0]
									.intValue() == entryId) {
						dataStore.pendingItems.removeElementAt(index);
						break;
					}
					++index;
				}

				dataStore.refreshStack(screen);
			}
			return;
		case 4:
			if ((screen = ScreenStack.getInstance().findScreen(72)) != null) {
				gameState.abortList.removeAllElements();

				screen.dispatchEvent(1, new ShortValue(
						packet.readShort(1)));

				byte count = packet.readByte(2);
				screen.getSlot(2).setValue(count);

				for (int index = 0; index < count; ++index) {
					Value[] record = UiUtil.sliceRecords(2,
							3 + (index << 1),
							packet);

					gameState.abortList.addElement(record);
				}

				dataStore.refreshSummon(screen);
			}
			return;
		case 5:
			if ((screen = ScreenStack.getInstance().findScreen(96)) != null) {
				if (dataStore.pendingItems == null) {
					dataStore.pendingItems = new Vector(5);
				}

				dataStore.pendingItems.removeAllElements();
				byte count = packet.readByte(2);

				for (int index = 0; index < count; ++index) {
					Value[] record = UiUtil.sliceRecords(2,
							3 + (index * 2),
							packet);

					dataStore.pendingItems.addElement(record);
				}

				dataStore.refreshStack(screen);
			}
		}
	}

	private static void handleRankingRank(Network packet) {
		byte type;
		switch (type = packet.readByte(0)) {
		case 2:
		case 3: {
			GameScreen screen;

			if ((screen = ScreenStack.getInstance()
					.findScreen(99)) == null) {
				return;
			}

			screen.getSlot(2).setValue(packet.readByte(2));
			int rank;
			String text;

			if ((rank = packet.readByte(1)) > 0 && rank <= 60) {
				if (rank <= 50) {
					text = new StringBuffer().append("您当前排名：第").append(rank).append("位").toString();
				} else {
					text = "经过你的努力，你就快进入排行榜了。";
				}
			} else {
				text = "您当前未进入排行榜，还需努力。";
			}

			ScrollList list;
			(list = (ScrollList) screen.getWidget(99003))
			.clear();
			list.addItem(text, false);

			Vector rows = new Vector(2);

			int offset = 4;
			if (type == 2) {
				offset++;
			}

			UiUtil.appendSlices(packet.readByte(3), offset, 4, packet, rows);

			MenuScreen.getInstance().setPageCounter(screen.getSlot(1).intValue(),
					screen.getSlot(2).intValue());
			actionQueue.fillRanking(screen, rows);
			return;
		}
		default:
			return;
		}
	}

	private static void handleOrderList(Network packet) {
		Display.setBusy(false, false);

		switch (packet.readByte(0)) {
		case 50: {
			GameScreen screen;
			if ((screen = ScreenStack.getInstance().findScreen(78)) == null) {
				return;
			}

			byte count = packet.readByte(1);
			if (count <= 0) {
				return;
			}

			MenuScreen.cachedItems = new Vector(2);

			UiUtil.appendSlices(count, 4, 2, packet, MenuScreen.cachedItems);

			MenuScreen.amountOptions = new String[count];

			for (int index = 0; index < count; ++index) {
				MenuScreen.amountOptions[index] = packet.readString(2 + (index * 4));
			}

			if (screen.getSlot(0).getValue() == 0) {
				dataStore.setSelection(screen, 5);
			}

			return;
		}
		}
	}
}
