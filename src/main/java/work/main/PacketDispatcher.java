package work.main;

import app.ui.AlertDialog;
import app.ui.BoolValue;
import app.ui.ByteValue;
import app.ui.CacheManager;
import app.ui.Config;
import app.ui.IntValue;
import app.ui.LabelValue;
import app.ui.LongValue;
import app.ui.ShortValue;
import app.ui.TextCodec;
import app.ui.UiUtil;
import app.ui.Value;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import work.constants.GameText;
import work.constants.Sprite;
import work.entity.BattleUnit;
import work.entity.GameState;
import work.entity.Piece;
import work.entity.SpawnPoint;
import work.entity.TileMap;
import work.entity.Tower;
import work.entity.Unit;
import work.widget.Form;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.TextField2;
import work.widget.Widget;

// Turns incoming server packets into game actions.
public final class PacketDispatcher {
  public static GameController connection = null;
  private static byte[] scratch = null;
  private static short imageOffset = 0;

  private static StatusPanel gameState = StatusPanel.getInstance();
  private static PetMenuScreen actionQueue = PetMenuScreen.getInstance();
  private static MenuScreen dataStore = MenuScreen.getInstance();

  public static int targetId = 0;
  public static boolean needsRefresh = false;

  /**
   * Every instance overwrites the one static connection that all the static handlers use, so the
   * most recently constructed dispatcher wins.
   */
  public PacketDispatcher(GameController conn) {
    connection = conn;
  }

  /**
   * Reads one packet and routes it by its leading short code. The body is parsed into the shared
   * Network value list first, and every handler below reads fields by position in that list,
   * counted across all types in arrival order. For example, after a short, a byte and an int,
   * getInt(2) is the int. Moving or adding a field on the server side shifts every later index.
   */
  public static void dispatch(DataInputStream input) throws IOException {
    short code = input.readShort();
    Network net = Network.getInstance();
    // The same Network instance serves every packet. It is cleared here and again after dispatch,
    // so values from one packet cannot appear at the indices of the next.
    net.clear();
    try {
      byte flag;
      // The value from read() is cast to byte before the test, so a tag byte of 0xFF stops parsing
      // just like end of stream. A tag outside 1..7 adds no value and consumes no payload, so its
      // payload bytes are then read as further tags.
      while ((flag = (byte) input.read()) != -1) {
        switch (flag) {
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
            String str = TextCodec.readString(input);
            net.values.addElement(new LabelValue(str));
            break;
          case 7:
            int len = UiUtil.unsignedShort(input.readShort());
            byte[] data = new byte[len];
            input.read(data);
            net.values.addElement(data);
            break;
        }
      }
    } catch (IOException ex) {}
    switch (code) {
      case 1004: {
        // Index 3 is not read, and the string at index 5 is read but not used.
        int groupId = net.getInt(0);
        short flagC = net.getShort(1);
        short flagD = net.getShort(2);
        String nameA = net.getString(4);
        net.getString(5);
        GameController.addMessage(flagC, 0, net.getString(6), nameA, flagD, groupId);
        break;
      }

      case 1005: {
        // Only records whose index 2 byte is zero are handled.
        if (net.getByte(2) == 0) {
          int id = net.getInt(0);
          // Movement reports about the local player are ignored here.
          if (GameState.player != null && GameState.player.getId() == id)
            break;
          Unit bonus = GameState.findMonster(id);
          if (bonus != null) {
            // Only monsters within 18 tiles of the player on both axes are tracked. A known
            // monster that moves outside this window is dropped. For example, player x = 40 and
            // monster x = 59 differ by 19, so the monster is removed.
            if (Math.abs(GameState.player.sizeX - net.getShort(3)) > 18 ||
                Math.abs(GameState.player.sizeY - net.getShort(4)) > 18) {
              GameState.removeMonster(id);
              break;
            }
            // moveTo takes bytes, so only the low 8 bits of each coordinate are passed on.
            bonus.moveTo((byte) net.getShort(3), (byte) net.getShort(4), net.getByte(1));
          } else if (Math.abs(GameState.player.sizeX - net.getShort(3)) <= 18 && Math
              .abs(GameState.player.sizeY - net.getShort(4)) <= 18 &&
              GameState.monsters.size() < 20) {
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
        Display.setLoading(false, false);
        Piece soldier = null;
        Form aScreen = ScreenStack.getInstance().findScreen(4);
        switch (net.getByte(0)) {
          case 1:
          case 3:
            // Subtypes 1 and 3 apply only to pieces owned by the local player; the owner id is at
            // index 2.
            if (net.getInt(2) != GameState.player.getId())
              break;
            // Index 5 selects which list the piece id goes into. 1..15 uses the building list, -55
            // uses the status panel slots (only while screen 4 is open), and 0 uses the place
            // list. The id is first removed from the other lists, so it is held in one list at a
            // time.
            if (net.getByte(5) >= 1 && net.getByte(5) <= 15) {
              GameState.removePlace(net.getInt(1));
              soldier = GameState.findBuilding(net.getInt(1));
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
                // Set only when the id was not already in the place list.
                needsRefresh = true;
              }
            }
            Form mScreen = ScreenStack.getInstance().findScreen(3);
            if (mScreen != null)
              GameScreen.getInstance().fillMenuRows();
            break;

          case 12:
            if (PetMenu.getInstance().getOwner() != null &&
                net.getInt(2) == PetMenu.getInstance().getOwner().getId()) {

              GameState.removePlace(net.getInt(1));
              soldier = PetMenu.getInstance().findPiece(net.getInt(1));
              if (soldier == null) {
                PetMenu petMenu = PetMenu.getInstance();
                Piece piece = new Piece(net.getInt(1), net.getInt(10), net.getShort(3));
                petMenu.pieces.addElement(piece);
                soldier = piece;
              }
              break;
            }
            if (GameState.selectedMonster != null &&
                net.getInt(2) == GameState.selectedMonster.getId()) {

              GameState.removePlace(net.getInt(1));
              // The specials list holds pieces of one owner at a time. The owner id is kept in
              // count (set from index 2 below), so a new owner clears the list before adding.
              if (GameState.specials.size() > 0 && (
                  (Piece) GameState.specials.elementAt(0)).count != net.getInt(2))
                GameState.specials.removeAllElements();
              soldier = GameState.findSpecial(net.getInt(1));
              if (soldier == null)
                soldier = GameState.addSpecial(
                    net.getInt(1), net.getInt(10), net.getShort(3));
            }
            break;
        }
        // Fields are copied at indices 2..14 for every subtype. An existing piece found above gets
        // its values overwritten in place.
        if (soldier != null) {
          soldier.level = net.getShort(4);
          soldier.kind = net.getShort(3);
          soldier.slot = net.getByte(5);
          soldier.state = net.getShort(6);
          soldier.stack = net.getShort(7);
          soldier.expireTime = net.getInt(8);
          soldier.price = net.getInt(9);
          soldier.templateId = net.getInt(10);
          soldier.name = net.getString(11);
          soldier.durability = net.getShort(12);
          soldier.maxDurability = net.getShort(13);
          soldier.grade = net.getByte(14);
          // count holds the owner id from index 2, which the specials check above compares
          // against.
          soldier.count = net.getInt(2);
          if (StatusPanel.isInKindRange(soldier.state, 8))
            GameState.paused = false;
        }
        // Each open screen that shows items is rebuilt after the update. Screens that are not on
        // the stack are skipped.
        Form scr = ScreenStack.getInstance().findScreen(5);
        if (scr != null) {
          actionQueue.fillItemGrid(scr, 5008, 5012, false, StatusPanel.getSlotKind(scr));
          gameState.refreshTradeView(scr);
        }
        if (aScreen != null) {
          actionQueue.fillItemGrid(aScreen, 4003, 0, false, StatusPanel.getSlotKind(aScreen));
          gameState.refreshItemView(aScreen);
        }
        scr = ScreenStack.getInstance().findScreen(7);
        if (scr != null)
          actionQueue.fillItemGrid(scr, 7004, 0, false, StatusPanel.getSlotKind(scr));
        scr = ScreenStack.getInstance().findScreen(59);
        if (scr != null) {
          actionQueue.fillItemGrid(scr, 59006, 59005, false, (byte) 1);
          PetMenu.getInstance().refreshPetView(scr);
        }
        scr = ScreenStack.getInstance().findScreen(19);
        if (scr != null)
          actionQueue.fillItemGrid(scr, 19002, 19003, false, StatusPanel.getSlotKind(scr));
        break;
      }

      case 1009:
        dispatchShortOp(net);
        break;

      case 1010:
        Display.setLoading(false, false);
        switch (net.getShort(6)) {
          case 105:
          case 130:
            TileMap.getInstance();
            TileMap.reset();
            break;

          case 106:
            // Flag 1 is cleared only when flag 256 is set.
            if (connection.hasFlag(256))
              connection.setFlag(1, false);
            break;

          case 131: {
            Unit bonusa = GameState.findMonster(net.getInt(1));
            Tower towerD = GameState.findTower(net.getInt(1));
            // The style update goes first to the player, then a monster, then a tower with that
            // id. Only the first match is updated.
            if (net.getInt(1) == GameState.player.getId()) {
              GameState.player.styleMain = (byte) net.getShort(2);
              GameState.player.styleSub = (byte) net.getShort(3);
            } else if (bonusa != null) {
              bonusa.styleMain = (byte) net.getShort(2);
              bonusa.styleSub = (byte) net.getShort(3);
            } else if (towerD != null) {
              // For towers the style is kept in attributes slots 1 and 2, and refresh() applies
              // it.
              towerD.attributes.setElementAt(new ShortValue(net.getShort(2)), 1);
              towerD.attributes.setElementAt(new ShortValue(net.getShort(3)), 2);
              towerD.refresh();
            }
            break;
          }

          case 141: {
            int sum = net.getInt(1);
            // The selection is cleared before removal so it never points at a removed unit.
            if (Unit.selected != null &&
                Unit.selected.getId() == sum)
              Unit.select((Unit) null);

            // The entity kind comes from the id range: 1..299999 are towers and 1000000..999999999
            // are monsters. Ids in between, and any others, are not removed.
            if (sum >= 1 && sum <= 299999) {
              GameState.removeTower(sum);
              break;
            }
            if (sum >= 1000000 && sum <= 999999999) {
              GameState.removeMonster(sum);
              // The spawn point list is cleared only when it has more than one entry and the first
              // belongs to the removed monster.
              if (GameState.spawnPoints.size() > 1 && ((SpawnPoint) GameState.spawnPoints.elementAt(0))
                  .getId() == sum)
                GameState.spawnPoints.removeAllElements();
            }
            break;
          }

          case 148:
            sendSkillCast((short) 148, GameState.player.getId(), (short) 0, (short) 0, (short) 0, 1);
            break;

          case 137:
            // Map entry completes only when a player object exists. The tile is placed and the
            // view centred before the unit is made visible and selected.
            if (GameState.player != null) {
              MenuScreen.markReady();
              GameState.player.setTile(net.getShort(2), net.getShort(3));
              TileMap.getInstance().centerOn(GameState.player);
              GameState.player.setVisible(true);

              GameState.selectPlayerUnit();

              connection.setFlag(1, false);
              connection.setFlag(16384, true);

              Sprite.clearLoadedIds();
              sendSkillCast((short) 105, GameState.player.getId(), (short) 0, (short) 0, (short) 0, 0);
              gameState.advanceRouteQueue();
            }
            break;

          case 149:
            MyMidlet.instance.exit(true);
            break;

          case 102:
            GameState.clearMonsterUnit(net.getInt(1));
            break;

          case 186: {
            int kind = net.getInt(5);
            // Kind 1 shows the confirm prompt instead of pushing a screen, so no screen is created
            // for it.
            if (kind == 1) {
              GameScreen.getInstance().showConfirm("",
                  "您现在是游客试玩身份，无法进入练级地图，如果需要则进行注册，点击左键进入帐号注册",
                  (byte) 50, (byte) 51);
              break;
            }
            // The screen for this kind is pushed first. The per-kind setup below then writes into
            // its slots, using the option short at index 3.
            Form screen = ScreenStack.getInstance().pushScreen(kind, (byte) 3, new Form(0, 0, 0, -1));
            switch (kind) {
              case 0:
                switch (net.getShort(3)) {
                  case 2830:
                    Network.getInstance();
                    Network.send(1526, new ByteValue((byte) 5), new ByteValue((byte) GameScreen.contextId));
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

              case 47:
                screen.setTitle(GameText.moduleLabels[52], GameText.actionLabels[0], GameText.actionLabels[1]);
                // With no monsters to list, the screen is dismissed again and a message is shown
                // in its place.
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
                  // For option 2839 the list is not populated by this case.
                  break;
                }
                PetMenu.getInstance();
                PetMenu.populateList(screen, GameState.monsterList);
                break;

              case 48:
                // The ShortValue at index 3 is stored as the slot object itself. The cast fails if
                // that field arrived under any tag other than 1 or 3.
                screen.setSlot(0, (ShortValue) net.values.elementAt(3));
                if (net.getShort(3) == 2811) {
                  Network.getInstance();
                  Network.send(1130, new ByteValue((byte) 2), new IntValue(GameScreen.contextId));
                } else if (net.getShort(3) == 2810) {
                  PetMenu.getInstance().layoutPetList(screen);
                }
                break;

              case 103:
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
                    dataStore.taskList = new Vector();
                    dataStore.rewardList = new Vector();
                    // Both counter arrays are recreated with nine entries whenever option 2827
                    // arrives.
                    dataStore.taskCounts = new int[9];
                    dataStore.rewardCounts = new int[9];
                    screen.getSlot(1).setValue(3);
                    break;
                  case 2847:
                    screen.getSlot(1).setValue(6);
                    break;
                }
                MenuScreen.updateStatusText(screen);
                break;

              case 73:
                if (net.getShort(3) == 2816) {
                  screen.setSlot(0, new ByteValue((byte) 10));
                  MenuScreen.applyTrade(screen);
                  Network.getInstance();
                  Network.send(1403, new ByteValue((byte) 10), new IntValue(GameScreen.contextId), screen.getSlot(4), new ByteValue(GameText.tileHeight));
                }
                break;

              case 66:
                if (net.getShort(3) == 1) {
                  screen.setSlot(7, new IntValue(0));
                  screen.setSlot(6, new IntValue(0));
                  Network.getInstance();
                  Network.send(1103, new ByteValue((byte) 3), new IntValue(GameScreen.contextId), (ByteValue) screen.getSlot(0), new ByteValue((byte) 7));
                } else if (net.getShort(3) == 2) {
                  screen.setSlot(7, new IntValue(0));
                  screen.setSlot(6, new IntValue(1));
                  Network.getInstance();
                  Network.send(1103, new ByteValue((byte) 11), new IntValue(GameScreen.contextId), (ByteValue) screen.getSlot(0), new ByteValue((byte) 7));
                } else if (net.getShort(3) == 3) {
                  screen.setSlot(7, new IntValue(0));
                  screen.setSlot(6, new IntValue(2));
                  Network.getInstance();
                  Network.send(1103, new ByteValue((byte) 10), new IntValue(GameScreen.contextId), (ByteValue) screen.getSlot(0), new ByteValue((byte) 7));
                }
                break;

              case 70:
                screen.setSlot(1, (ShortValue) net.values.elementAt(3));
                if (net.getShort(3) == 2808) {
                  Network.getInstance();
                  Network.send(1138, new ByteValue((byte) 6), new IntValue(GameScreen.contextId), new ShortValue((short) 1));
                } else if (net.getShort(3) == 2833) {
                  Network.getInstance();
                  Network.send(1138, new ByteValue((byte) 6), new IntValue(GameScreen.contextId), new ShortValue((short) 5));
                } else if (net.getShort(3) == 2836) {
                  Network.getInstance();
                  Network.send(1138, new ByteValue((byte) 6), new IntValue(GameScreen.contextId), new ShortValue((short) 6));
                  StatusPanel.refreshRewardView(screen);
                }
                break;

              case 96:
                screen.setSlot(0, (ShortValue) net.values.elementAt(3));
                Network.getInstance();
                Network.send(1519, new ByteValue((byte) 5), new ByteValue(MenuScreen.getSizeFor(screen.getSlot(0).intValue())));
                dataStore.setupPanels(screen);
                break;

              case 72:
                screen.setSlot(4, (ShortValue) net.values.elementAt(3));
                MenuScreen.prepareUpgrade(screen);
                Network.getInstance();
                Network.send(1519, new ByteValue((byte) 4), (ShortValue) screen.getSlot(0), new ByteValue(GameText.iconHeight), new ByteValue(MenuScreen.getSizeFor(screen.getSlot(4).intValue())));
                break;

              case 94:
                PetMenu.getInstance().setStage(screen, 0);
                break;

              case 71:
                screen.setSlot(2, (ShortValue) net.values.elementAt(3));
                MenuScreen.initResultScreen(screen);
                break;

              case 82:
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
                if (net.getShort(3) != 2848 && net.getShort(3) == 2849) {
                  CacheManager.getInstance().load(screen, 115, 11);
                }
                break;

              case 75: {
                int i1 = -1;
                // Options 2817..2819 map to 0..2. That value is stored in slot 2, and cache page
                // 12..14 is loaded. Any other option leaves the screen as pushed.
                switch (net.getShort(3)) {
                  case 2817: i1 = 0; break;
                  case 2818: i1 = 1; break;
                  case 2819: i1 = 2; break;
                }
                if (i1 != -1) {
                  screen.getSlot(2).setValue(i1);
                  CacheManager.getInstance().load(screen, 75, i1 + 12);
                }
                break;
              }

              case 122:
                Display.setLoading(false, false);
                if (net.getShort(3) == 2838) {
                  screen.setSlot(0, new BoolValue(true));
                  screen.setTitle(GameText.moduleLabels[77], GameText.actionLabels[0], GameText.actionLabels[1]);
                } else if (net.getShort(3) == 2837) {
                  screen.setSlot(0, new BoolValue(false));
                }
                break;

              case 111:
                if (net.getShort(3) == 2833) {
                  Network.getInstance();
                  Network.send(1138, new ByteValue((byte) 6), new IntValue(GameScreen.contextId), new ShortValue((short) 5));
                }
                break;
            }
            break;
          }

          case 250: {
            // Like subtype 186, but the screen kind is an int at index 5, and only kinds 56, 7 and
            // 99 get further setup.
            Form screen = ScreenStack.getInstance().pushScreen(net.getInt(5), (byte) 3, new Form(0, 0, 0, -1));
            switch (net.getInt(5)) {
              case 56: {
                Display.setLoading(false, false);
                int npcId = net.getInt(2);
                short option = net.getShort(3);
                screen.setSlot(1, new ShortValue(option));
                screen.setSlot(2, new IntValue(npcId));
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
                switch (net.getShort(3)) {
                  case 2844:
                    // Option 2844 gives march mode 2 and 2845 gives 3. Every other option resets
                    // it to 0 before it is applied.
                    StatusPanel.marchMode = 2;
                    break;
                  case 2845:
                    StatusPanel.marchMode = 3;
                    break;
                  default:
                    StatusPanel.marchMode = 0;
                    break;
                }
                gameState.applyMarchMode(screen);
                break;

              case 99:
                actionQueue.selectEntry(screen, net.getInt(2));
                Network.getInstance();
                Network.send(1151, new ByteValue((byte) 1), (ShortValue) screen.getSlot(3), (ByteValue) screen.getSlot(1), (ByteValue) screen.getSlot(0));
                break;
            }
            break;
          }
        }
        break;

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
        int a = net.getInt(0);
        int b = net.getInt(1);
        // The store entry is cast to BattleUnit, so only battle units may be stored under this id.
        // Flag 16 is added only for code 101.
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
            dataStore.records = null;
            dataStore.recordCache = null;
            // Old records and their cache are dropped before the new slice is taken, so a failed
            // slice leaves records null.
            dataStore.records = UiUtil.sliceRecords(5, 1, net);
            break;
        }
        break;

      case 1052: {
        int port = net.getInt(0);
        int userId = net.getInt(1);
        int port2 = net.getInt(2);
        String param1 = net.getString(3);
        byte k7 = net.getByte(4);
        byte params4 = net.getByte(5);
        LongValue pkd = new LongValue();
        // A zero at index 2 means no second server. Both handlers are closed and reset, and
        // nothing is connected.
        if (port2 == 0) {
          if (port == 1) {
            if (param1.compareTo("IDOK") == 0) {
              String configStr = Piece.readRecordString("PET_OL_Login", 1);
              if (configStr != null) {
                String[] arr = UiUtil.splitString(configStr, "|");
                // The stored record is split on "|". Its first field decides whether the resource
                // is read; its second field goes into the dialog text.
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
          // The primary handler is always closed here. On the zero-port path the secondary handler
          // is closed as well.
          connection.primaryHandler.close();
          connection.primaryHandler.reset();
          connection.secondaryHandler.close();
          connection.secondaryHandler.reset();
          break;
        }
        connection.primaryHandler.close();
        connection.primaryHandler.reset();
        GameController.multiPacket = false;
        // Index 0 becomes the server id, index 3 the host and index 2 the port. The two bytes at
        // indices 4 and 5 go into the secondary handler's keys.
        Config.serverId = port;
        String ip = param1;
        // The secondary handler is reset and prepared before its URL and keys are set, so reset()
        // cannot discard them.
        connection.secondaryHandler.reset();
        connection.secondaryHandler.prepare();
        connection.secondaryHandler.url = "socket://" + ip + ":" + port2;
        connection.secondaryHandler.keys[0] = k7;
        connection.secondaryHandler.keys[1] = params4;
        // The reply carries the server id, the user id, dataCount as a single byte (higher bits
        // dropped) and a trailing zero short.
        pkd.beginPacket(1052);
        pkd.writeInt(Config.serverId);
        pkd.writeInt(userId);
        pkd.writeByte((byte) gameState.dataCount);
        pkd.writeShort(0);
        connection.sendToSecondary(pkd.toBytes());
        // State bit 0x1 is set and the reply handed over before start(), so the handler starts
        // with both in place.
        connection.secondaryHandler.state |= 0x1;
        connection.secondaryHandler.start();
        break;
      }

      case 1055:
        Display.setLoading(false, false);
        switch (net.getByte(0)) {
          case 0: {
            Form authScreen = ScreenStack.getInstance().pushScreen(2, (byte) 3, new Form(0, 0, 0, -1));
            ScreenStack.getInstance().showDialog("", "账号注册成功，建议发一条短信给官方,保证账号安全。短信移动运营商收费0.1元，其他无收费", 80,
                0, (Display.height >> 1) - 40, 5000L);
            actionQueue.registerTime = System.currentTimeMillis();
            // This array is replaced two lines below by the sliced records.
            actionQueue.registerRewards = new Value[3];
            Value[] ks = UiUtil.sliceRecords(3, 1, net);
            actionQueue.registerRewards = ks;
            // The saved credentials fill the form only if the name field is empty. labels2 is
            // cleared afterwards in every case, so they are used at most once.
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
            // Guest credentials are written into the login screen only if it is open. The dialog
            // showing them appears either way.
            Form QQScreen = ScreenStack.getInstance().findScreen(2);
            String name = net.getString(1);
            String pas = net.getString(2);
            if (QQScreen != null) {
              QQScreen.removeWidget(2099);
              QQScreen.focusWidget(2006);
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
        Display.setLoading(false, false);
        Form ps_screen = ScreenStack.getInstance().findScreen(10);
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
        int a = net.getInt(0);
        // Index 1 is read but not used; the page is set from indices 2, 0 and 3.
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
        handleTradeResult(net);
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
        Form mScreen = ScreenStack.getInstance().findScreen(3);
        if (mScreen != null) {
          ScreenStack g = ScreenStack.getInstance();
          String text2 = GameText.messages[569];
          ScreenStack.getInstance();
          int i = ScreenStack.toKey(3) + 31;
          ScreenStack.getInstance();
          g.showMenu(text2, "", i,
              ScreenStack.toKey(3) + 32, false, mScreen, null);
        }
        // The target id is stored even when screen 3 is not open and no menu is shown.
        targetId = net.getInt(2);
        break;
      }

      case 1170: {
        short k9;
        switch (k9 = net.getShort(0)) {
          case 0: {
            int a = net.getInt(1);
            String text1 = net.getString(2);
            ScreenStack g = ScreenStack.getInstance();
            ScreenStack.getInstance();
            int i = ScreenStack.toKey(3) + 52;
            ScreenStack.getInstance();
            g.showMenu(text1, "", i,
                ScreenStack.toKey(3) + 53, false, ScreenStack.getInstance().findScreen(3), null);
            // Assumes screen 1 is on the stack; findScreen result is used without a check.
            ScreenStack.getInstance().findScreen(1).setSlot(0, new IntValue(a));
            break;
          }

          case 2:
          case 4: {
            Form rankScreen = ScreenStack.getInstance().findScreen(98);
            if (rankScreen != null) {
              int count = net.getInt(2);
              int stride = (k9 == 4) ? 7 : 3;
              // Clamps the advertised row count to what the packet actually carries. Rows start at
              // index 3 and take 3 values (subtype 2) or 7 values (subtype 4). With 24 values and
              // stride 7, (24 - 3) / 7 = 3 rows, the last ending at index 23.
              int available = (net.values.size() - 3) / stride;
              if (count > available)
                count = available;
              if (count < 0)
                count = 0;
              if (count == 0) {
                rankScreen.removeWidget(98005);
              } else {
                rankScreen.showWidget(98005, true);
                GridView grid = (GridView) rankScreen.getWidget(98005);
                // Two cells per row, name then value. The name cell carries the entry id as its
                // left action.
                grid.setTotalWidth(count << 1);
                if (k9 == 2) {
                  short page = (short) net.getByte(1);
                  grid.setTotalWidth(count << 1);
                  for (int i = 0; i < count; i++) {
                    int entryId = net.getInt(3 + i * 3);
                    String left = net.getString(4 + i * 3);
                    String right = net.getString(5 + i * 3);
                    Widget nameCell = new LabelItem(left, 0, 0, 0, entryId);
                    nameCell.leftAction = entryId;
                    nameCell.textColor = GameText.colorPalette[0];
                    grid.setCell(nameCell, i << 1);
                    LabelItem valueCell = new LabelItem(right, 0, 0, 0, 0);
                    valueCell.textColor = GameText.colorPalette[0];
                    grid.setCell(valueCell, (i << 1) + 1);
                  }
                  // The pager is moved to the page from index 1, and the page is kept in slot 2
                  // for later requests.
                  actionQueue.pager.setPage(rankScreen.getSlot(1).intValue(), page);
                  rankScreen.setSlot(2, new ShortValue(page));
                } else if (k9 == 4) {
                  short page = (short) net.getByte(1);
                  grid.setTotalWidth(count << 1);
                  // In the 7-value layout, offsets 5 and 6 are skipped. Offsets 7 and 8 select the
                  // colour and offset 9 is the value text.
                  for (int i = 0; i < count; i++) {
                    int entryId = net.getInt(3 + i * 7);
                    String left = net.getString(4 + i * 7);
                    net.getString(5 + i * 7);
                    byte colorA = net.getByte(7 + i * 7);
                    byte colorB = net.getByte(8 + i * 7);
                    String right = net.getString(9 + i * 7);
                    int color = GameState.colorIndex(colorA, colorB);
                    Widget nameCell = new LabelItem(left, 0, 0, 0, entryId);
                    nameCell.leftAction = entryId;
                    nameCell.textColor = GameText.colorPalette[color];
                    grid.setCell(nameCell, i << 1);
                    LabelItem valueCell = new LabelItem(right, 0, 0, 0, 0);
                    valueCell.textColor = GameText.colorPalette[color];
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
            String rankText = net.getString(2);
            String[] arrs = UiUtil.splitString(rankText, gameState.listSeparator);
            gameState.setRankLines(arrs);
            break;
          }
        }
        break;
      }

      case 1171:
        switch (net.getShort(0)) {
          case 0: {
            int size = net.getInt(1);
            // Each row takes 3 values starting at index 2: code, id, text. With 11 values, (11 -
            // 2) / 3 = 3 rows, using indices 2..10.
            int available = (net.values.size() - 2) / 3;
            if (size > available)
              size = available;
            if (size > 0) {
              Form triScreen = ScreenStack.getInstance().pushScreen(97, (byte) 3, new Form(0, 0, 0, -1));
              GridView gView = (GridView) triScreen.getWidget(97005);
              triScreen.showWidget(97005, false);
              gView.setCursor(2);
              // Each row fills four grid cells: badge, text, and the two shared label widgets.
              // Three rows give 3 << 2 = 12 cells.
              gView.setTotalWidth(size << 2);
              // These two label objects are placed in every row, so changing one changes every row
              // that shows it.
              LabelItem need = new LabelItem("需", GameText.colorPalette[4], 0);
              LabelItem waste = new LabelItem("弃", GameText.colorPalette[4], 0);
              for (int i = 0; i < size; i++) {
                int value1 = net.getInt(3 + i * 3);
                String text = net.getString(4 + i * 3);
                LabelItem atItem = new LabelItem("", 0, 0);
                atItem.leftAction = value1;
                atItem.code = net.getByte(2 + i * 3);
                String txt = Piece.buildFrame(value1);
                atItem.setText(txt);

                atItem.setCodeBadge(value1);

                gView.setCell(atItem, i << 2);
                gView.setCell(new LabelItem(text, UiUtil.getRankColor((long) value1), 0), (i << 2) + 1);
                gView.setCell(need, (i << 2) + 2);
                gView.setCell(waste, (i << 2) + 3);
              }
              // The content height is set to end at the bottom of the grid so the whole list can
              // scroll.
              triScreen.contentHeight = gView.top + gView.height;
            }
            break;
          }
        }
        break;

      case 1175:
        switch (net.getByte(0)) {
          case 0: {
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
        handleShopList(net);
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
        byte flag = net.getByte(0);
        Display.setLoading(false, false);
        Form aScreen = ScreenStack.getInstance().findScreen(7);
        // Only subtype 1 is handled, and only while screen 7 is open.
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
        Display.setLoading(false, false);
        short type = net.getShort(4);
        // Only type 2 removes anything; the id at index 0 is then treated as a tower.
        if (type == 2)
          GameState.removeTower(net.getInt(0));
        break;
      }

      case 2032:
        // The screen handles the packet before loading is cleared.
        GameScreen.getInstance().onPacket(net);
        Display.setLoading(false, false);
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

    // Handlers must not hold on to net or its value list past this call; the shared instance is
    // emptied here for the next packet.
    net.clear();
  }
}
