package work.main;

import app.ui.ByteValue;
import app.ui.ShortValue;
import app.ui.UiUtil;
import app.ui.Value;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList;
import work.widget.ScrollList2;
import work.widget.Widget;
import work.entity.GameState;
import work.entity.Piece;
import work.entity.PhoneRecord;
import work.constants.GameText;
import work.constants.Sprite;
import work.battle.BattleScreen;

public final class MenuScreen {
  public int pageIndex;
  public byte mode;
  public Vector entries;
  public String title;
  public int[] counts;
  public String[] labels;
  public byte kind;
  public byte mode2;
  public int[] columnWidths;
  public boolean visible2 = true;
  public int[] weights = new int[]{1, 0, 0, 0};
  public int[] altSlotFlags = new int[]{1, 0, 0};
  public long startTime;
  public Vector bagItems;
  public StatusPanel owner;
  public static boolean locked = false;
  public ScrollList infoBox;
  private int actionCode;

  public final void updateSlots(GameScreen owner, int list1, int list2) {
    if (owner.focusedWidget.code == list1) {
      this.kind = 0;
      this.counts = new int[]{0, 0, 1};
      int opt = ((GridView) owner.getWidget(list1)).getCursor();
      int i;
      // The grid has three cells per row, so cursor / 3 is the row. Row 1 opens dialog 26, rows 0
      // and 2 change the slot state, and row 3 toggles extraEnabled.
      if (opt / 3 == 1) {
        this.setAction(0);
        GameScreen dialog = ScreenStack.getInstance()
            .pushScreen(26, (byte)3, new GameScreen(0, 0, 0, -1));
        this.trySpend(dialog, 26003, (byte)0, (String)null);
      } else if (opt / 3 == 0) {
        this.setSlotState(0, 0, 1, true);
        getInstance().labels = null;
      } else if (opt / 3 == 2) {
        this.setSlotState(0, 0, 2, true);
      } else if (opt / 3 == 3) {
        MainView.extraEnabled = !MainView.extraEnabled;
      }

      for(i = 0; i < this.weights.length; ++i) {
        // By operator precedence, the row-3 cell is reset whenever extraEnabled is off, whatever
        // row was picked. The other rows are reset only when row 0 or 2 was picked.
        if (this.weights[i] == 1 && (opt / 3 == 0 || opt / 3 == 2) && i != 3 || i == 3 && !MainView.extraEnabled) {
          this.weights[i] = 0;
          LabelItem item = new LabelItem("--", GameText.colorPalette[9], 0);
          ((GridView) owner.getWidget(list1)).setCell(item, i * 3);
        }
      }

      // The marker icon goes in the first cell of the picked row, index row * 3.
      if (this.weights[opt / 3] == 0 && opt / 3 != 1 && (opt / 3 == 0 || opt / 3 == 2) || opt / 3 == 3 && MainView.extraEnabled) {
        this.weights[opt / 3] = 1;
        LabelItem item = new LabelItem("", 0, 0);
        item.setIcon(new Sprite(5650000));
        ((GridView)owner.getWidget(list1)).setCell(item, opt / 3 * 3);
      }

    } else if (owner.focusedWidget.code == list2) {
      int opt = ((GridView)owner.getWidget(list2)).getCursor();
      this.kind = 1;
      if (opt / 3 == 1) {
        this.setAction(0);
        GameScreen dialog = ScreenStack.getInstance()
            .pushScreen(26, (byte)3, new GameScreen(0, 0, 0, -1));
        this.trySpend(dialog, 26003, (byte)0, (String)null);
      } else if (opt / 3 == 0) {
        this.setSlotState(0, 0, 1, false);
      } else if (opt / 3 == 2) {
        this.setSlotState(0, 0, 2, false);
      }

      int i;
      // This grid has only rows 0 to 2. Row 1 never takes or clears the marker.
      for(i = 0; i < this.altSlotFlags.length; ++i) {
        if (this.altSlotFlags[i] == 1 && opt / 3 != 1 && (opt / 3 == 0 || opt / 3 == 2)) {
          this.altSlotFlags[i] = 0;
          LabelItem item = new LabelItem("--", GameText.colorPalette[9], 0);
          ((GridView)owner.getWidget(list2)).setCell(item, i * 3);
        }
      }

      if (this.altSlotFlags[opt / 3] == 0 && opt / 3 != 1 && (opt / 3 == 0 || opt / 3 == 2)) {
        this.altSlotFlags[opt / 3] = 1;
        LabelItem item = new LabelItem("", 0, 0);
        item.setIcon(new Sprite(5650000));
        ((GridView)owner.getWidget(list2)).setCell(item, opt / 3 * 3);
      }
    }
  }

  // Colours a piece by how its team stands to the player's: own, allied or hostile.
  public static void refreshCell(Piece monster) {
    if (monster == null) {
      return;
    }
    // Attribute 23 is compared as the piece's team id, and 0 means no team.
    int occupantId;
    if ((occupantId = monster.getAttribute(23)) != 0 && occupantId == GameState.player
        .getTeamId()) {
      monster.setTarget(GameText.colorPalette[6], 0);
      monster.setLabelColor(GameText.colorPalette[3], 0);
    } else {
      // Allied and hostile checks apply only to a piece with another owner when both sides have a
      // team. Anything else gets the neutral colours below.
      if (GameState.player.getOwnerId() != monster.getOwnerId() && occupantId != 0 && GameState.player.getTeamId() != 0) {
        // Player attributes 23 to 27 are matched as the hostile list and 28 to 32 as the allied
        // list.
        int[] enemyFactions = new int[]{GameState.player.getAttribute(23),
            GameState.player.getAttribute(24), GameState.player.getAttribute(25),
            GameState.player.getAttribute(26), GameState.player.getAttribute(27)};
        int[] alliedFactions = new int[]{GameState.player.getAttribute(28),
            GameState.player.getAttribute(29), GameState.player.getAttribute(30),
            GameState.player.getAttribute(31), GameState.player.getAttribute(32)};
        monster.setTarget(GameText.colorPalette[0], 0);
        monster.statusFlags = 0;

        // The hostile check runs after this loop and overwrites it, so a team found in both lists
        // ends up with statusFlags 2.
        for (int faction : alliedFactions) {
          if (faction == occupantId) {
            monster.setTarget(GameText.colorPalette[0], 0);
            monster.setLabelColor(GameText.colorPalette[3], 0);
            monster.statusFlags = 1;
            break;
          }
        }

        for (int i = 0; i < enemyFactions.length; ++i) {
          if (enemyFactions[i] == occupantId) {
            monster.setTarget(GameText.colorPalette[0],
                    GameText.colorPalette[2]);
            monster.setLabelColor(GameText.colorPalette[0],
                    GameText.colorPalette[2]);
            monster.statusFlags = 2;
            monster.refresh();
            return;
          }
        }
        monster.refresh();
        return;
      }

      monster.setTarget(GameText.colorPalette[0], 0);
      monster.setLabelColor(GameText.colorPalette[6], 0);
      monster.statusFlags = 0;
    }

    monster.refresh();
  }

  public final void refreshList() {
    int i = 0;

    // Every piece is recoloured before screen 52 is rebuilt.
    for (int n = GameState.monsters.size(); i < n; ++i) {
      refreshCell((Piece) GameState.monsters.elementAt(i));
    }

    GameScreen frame;
    if ((frame = ScreenStack.getInstance()
            .findScreen(52)) != null) {
      // Screen 52 is closed and reopened with fresh data rather than updated in place.
      ScreenStack.getInstance().clearExcept(0);
      DataReader.flush();
      DataReader.send(1107, new ShortValue((short) 11));
      GameScreen dialog = ScreenStack.getInstance()
              .pushScreen(52, (byte) 3, new GameScreen(0, 0, 0, -1));
      this.fillOptionFields(dialog, (Vector) null);
    }
  }

  public final void syncList() {
    GameScreen frame = ScreenStack.getInstance()
        .findScreen(52);
    if (GameState.player.getStatus() == 0) {
      this.refreshList();
      if (frame != null) {
        ScreenStack.getInstance().clearExcept(0);
      }
    } else if (frame != null) {
      ScreenStack.getInstance().clearExcept(0);
      DataReader.flush();
      DataReader.send(1107, new ShortValue((short)11));
      GameScreen dialog = ScreenStack.getInstance()
          .pushScreen(52, (byte)3, new GameScreen(0, 0, 0, -1));
      this.fillOptionFields(dialog, (Vector)null);
    }

  }

  public static void markReady() {
    GameScreen frame;
    if ((frame = ScreenStack.getInstance()
        .findScreen(61)) == null) {
      return;
    }
    // Progress is forced to 100 only while screen 61 is open. finishPending acts on this value.
    Screen.progress = 100;
  }

  public final void finishPending(GameScreen dialog) {
    if (dialog == null) {
      return;
    }
    try {
      // Nothing happens until progress reaches 100, so this can be called repeatedly while
      // loading.
      if (Screen.progress >= 100) {
        Screen.getInstance().setProgress(100);
        ScreenStack.isBusy = true;
        ScreenStack.getInstance().clearExcept(0);
        ScreenStack.getInstance().pushScreen(3, (byte)3, MainView.getInstance());
        MainView.getInstance().setPointer(owner.getOrigin());
        Screen.ready = true;
        if (BattlePanel.getInstance().pendingTarget != null) {
          GameScreen dialog2 = ScreenStack.getInstance()
              .pushScreen(116, (byte)3, new GameScreen(0, 0, 0, -1));
          dialog2.setSlot(1, new ByteValue((byte)1));
        } else if (!locked) {
          locked = true;
          DataReader.flush();
          DataReader.sendCommand(1529);
        }

        if (getInstance().cardNumber != null) {
          GameScreen dialog2 = ScreenStack.getInstance()
              .pushScreen(117, (byte)3, new GameScreen(0, 0, 0, -1));
          ScrollList list;
          (list = (ScrollList)dialog2.getWidget(117001)).clear();
          list.setStyle(8, true);
          list.addWords(getInstance().cardNumber);
          // The extra 30 leaves room for the dialog's frame around the text.
          dialog2.contentHeight = list.getTotalHeight() + 30;
          // Cleared after display so the card text is shown only once.
          getInstance().cardNumber = null;
        }
      }

    } catch (Exception ignored) {
    }
  }

  public static void setMessage(String str) {
    GameScreen frame;
    if ((frame = ScreenStack.getInstance()
            .findScreen(61)) != null) {
      if (frame.getWidget(61001) != null) {
        ScrollList list;
        (list = (ScrollList) frame.getWidget(61001)).clear();
        list.addWords(str);
        // Height is refit to the new text so the message box grows or shrinks with it.
        list.setSize(0, list.getTotalHeight());
      }
    }
  }

  public final String lookupValue(int targetId) {
    if (this.columnWidths != null) {
      // columnWidths is read as an id followed by its value. For example, {5, 30} with targetId 5
      // gives "30" plus messages[524]. Returns null when nothing matches or the array is null.
      for(int y = 0; y < this.columnWidths.length; ++y) {
        if (targetId == this.columnWidths[y]) {
          return Integer.toString(this.columnWidths[y + 1]) + GameText.messages[524];
        }
      }
    }

    return null;
  }

  public final Value[] findItem(GameScreen dialog, byte idx) {
    int totalItemCount = 0;
    // Rewards are the source outside battle layer 1 for kind 1 or during a battle. Otherwise idx
    // picks events (0) or bagItems (1).
    if (this.kind != 0 && (BattleScreen.active == null || BattleScreen.active.layerIndex != 1)) {
      if (this.kind == 1 || BattleScreen.active != null) {
        totalItemCount = GameState.rewards.size();
      }
    } else if (idx == 0) {
      totalItemCount = GameState.events.size();
    } else if (idx == 1) {
      totalItemCount = this.bagItems.size();
    }

    if (totalItemCount > 0 && dialog.getWidget(26003) != null) {
      int selected = ((ScrollList2)dialog.getWidget(26003)).getSelectedIndex();
      int value = 0;
      Value[] selectedItem = null;
      int i = 0;

      for(; i < totalItemCount;) {
        if (this.kind == 0 || BattleScreen.active != null && BattleScreen.active.layerIndex == 1) {
          if (idx == 0) {
            selectedItem = (Value[]) GameState.events
                .elementAt(i);
          } else if (idx == 1) {
            selectedItem = (Value[]) this.bagItems
                .elementAt(i);
          }
        } else {
          selectedItem = (Value[]) GameState.rewards.elementAt(i);
        }
        // Only entries with field 7 above zero, field 7 not 20 and field 9 zero are counted. The
        // selected index is therefore the position among those entries. For example, with field 7
        // values [0, 5, 20, 3], index 1 returns the fourth entry.
        if (selectedItem[7].getValue() > 0 && selectedItem[7].getValue() != 20 && selectedItem[9].getValue() == 0) {
          if (selected == value) {
            return selectedItem;
          }
          ++value;
        }
        ++i;
      }

      return null;
    }
    return null;
  }

  public final void handleKey(GameScreen page) {
    if (page != null && MainView.enabled) {
      // Keys are ignored while widget 108007 is locked or MainView is disabled.
      if (!page.getWidget(108007).isLocked()) {
        int modeKey = page.focusedWidget.code;
        if (modeKey == 108003) {
          ScreenStack.getInstance().pushScreen(107, (byte)3, new GameScreen(0, 0, 0, -1));
          BattleScreen.mode = 0;
        } else {
          modeKey = page.focusedWidget.code;
          if (modeKey == 108004) {
            MainView.enabled = false;
            ScreenStack.getInstance().dismissScreen(108);
            BattleScreen layer;
            if ((layer = (BattleScreen)ScreenStack.getInstance()
                .findScreen(24)) != null) {
              layer.showMenu();
            }
          } else {
            modeKey = page.focusedWidget.code;
            if (modeKey == 108005) {
              this.mode = 2;
              this.showPage(page, this.mode);
              page.showWidget(108007, false);
              page.showWidget(108009, false);
            }
          }
        }
      }
    }
  }

  public final void showPage(GameScreen page, byte mode) {
    ScrollList info;
    String reasonText;
    switch(mode) {
      case 1:
        page.hideWidget(108009);
        page.hideWidget(108007);
        page.showWidget(108001, false);
        page.showWidget(108002, false);
        page.showWidget(108003, true);
        page.showWidget(108004, false);
        page.showWidget(108005, false);
        page.showWidget(108006, false);
        if (((ScrollList)page.getWidget(108006)).isLocked()) {
          ((ScrollList)page.getWidget(108006)).clear();
          ((ScrollList)page.getWidget(108006)).addWords(new StringBuffer().append("*9").append(GameText.messages[525]).append("*2").append(Integer.toString(this.pageIndex)).append("*9").append(GameText.messages[526]).toString());
        }
        break;
      case 2:
        page.hideWidget(108001);
        page.hideWidget(108002);
        page.hideWidget(108003);
        page.hideWidget(108004);
        page.hideWidget(108005);
        page.hideWidget(108006);
        page.hideWidget(108008);
        ((ScrollList)page.getWidget(108007)).clear();
        page.showWidget(108007, false);
        page.showWidget(108009, false);
        info = (ScrollList)page.getWidget(108009);
        reasonText = new StringBuffer().append("*9\u5269 *2").append(Integer.toString(this.pageIndex)).append(GameText.messages[551]).toString();
        info.clear();
        // Width is measured from a sample text holding the same count, so the box fits the text
        // placed in it.
        info.setSize(info.font.stringWidth(new StringBuffer().append(" \u5269 ").append(Integer.toString(this.pageIndex)).append(" [5]\u952e\u6062\u590d ").toString()), 0);
        // The box is right-aligned to the screen edge.
        info.setPosition(Screen.screenWidth - info.width, 0);
        info.addItem(reasonText, false);
        break;
      default:
        break;
    }

  }

  public final void setAction(int action) {
    this.actionCode = action;
    // Collapsing to 1x1 keeps drawSelection from painting the box.
    if (action < 1) {
      this.infoBox.clear();
      this.infoBox.setSize(1, 1);
    }

  }

  public final void showList(int x, int y, String[] content) {
    // Resetting startTime restarts the 1500 ms delay in drawSelection.
    this.startTime = 0L;
    if (content == null) {
      this.infoBox.clear();
      this.infoBox.setSize(0, 1);
    } else {
      this.infoBox.setPosition(x, y);
      this.layoutMenu(content, 100);
    }
  }

  public final void showItemInfo(int x, int y, PhoneRecord item) {
    this.startTime = 0L;
    Widget scr = ScreenStack.getInstance().findScreen(7);
    if (item == null) {
      this.infoBox.clear();
      this.infoBox.setSize(0, 1);
    } else {
      String[] lines;
      StringBuffer line;
      int i;
      String evtScr;
      String[] evtTypes;
      StringBuffer sb;
      int lines1 = 1;
      // The line count follows the mapY category. 100 and 110 give 6 lines, 21 gives 2, and 20 or
      // 24 give 3. 50, 51 and all others give 1.
      if (PhoneRecord.isInNumberRange(100, item.mapY) || PhoneRecord.isInNumberRange(110, item.mapY)) {
        lines1 = 6;
      } else if (!PhoneRecord.isInNumberRange(50, item.mapY) && !PhoneRecord.isInNumberRange(51, item.mapY)) {
        if (PhoneRecord.isInNumberRange(21, item.mapY)) {
          lines1 = 2;
        } else if (PhoneRecord.isInNumberRange(20, item.mapY) || PhoneRecord.isInNumberRange(24, item.mapY)) {
          lines1 = 3;
        }
      }

      // On the march screen with left action 7001, one extra last line is reserved for the route
      // text filled in below.
      if (StatusPanel.marchMode == 1 && scr != null) {
        GameScreen panel = (GameScreen)scr;
        if (scr.leftAction == 7001) {
          ++lines1;
        }
      }

      this.infoBox.setPosition(x, y);
      lines = new String[lines1];
      UiUtil.appendString(sb = new StringBuffer(),
          new StringBuffer().append("*9").append(GameText.attributeLabels[0]).append(UiUtil.getRankMark((long)item.mapY)).toString());
      UiUtil.appendString(sb, item.label);
      lines[0] = sb.toString();
      line = UiUtil.appendString((StringBuffer)null,
          new StringBuffer().append("*9").append(GameText.moduleLabels[155]).append("：").toString());
      if (UiUtil.randomInt(item.flags) > GameState.player.getAttrByte(5)) {
        line = UiUtil.appendString(line, "*2");
      }

      if (item.flags != 0) {
        UiUtil.appendString(line, UiUtil.randomInt(item.flags));
        UiUtil.appendString(line, GameText.moduleLabels[150]);
      } else if (PhoneRecord.isInNumberRange(100, item.mapY) || PhoneRecord.isInNumberRange(110, item.mapY) || PhoneRecord.isInNumberRange(20, item.mapY)) {
        UiUtil.appendString(line, GameText.messages[477]);
      }

      if (!PhoneRecord.isInNumberRange(100, item.mapY) && !PhoneRecord.isInNumberRange(110, item.mapY)) {
        if (PhoneRecord.isInNumberRange(20, item.mapY)) {
          lines[1] = line.toString();
          sb = new StringBuffer();
          evtTypes = new String[]{GameText.messages[464], GameText.messages[465], GameText.messages[466]};
          // The thousands digit of tileY selects the event type, and 0 adds no text. For example,
          // tileY 2345 gives 2, which is index 1.
          if (item.tileY / 1000 % 10 - 1 >= 0) {
            UiUtil.appendString(sb, new StringBuffer().append("*9").append(GameText.messages[467]).append(evtTypes[item.tileY / 1000 % 10 - 1]).toString());
          }

          lines[2] = sb.toString();
        } else if (PhoneRecord.isInNumberRange(24, item.mapY)) {
          lines[1] = new StringBuffer().append("*9").append(GameText.messages[467]).append(GameText.messages[468]).toString();
          if (item.seed == 0) {
            lines[2] = new StringBuffer().append("*9").append(GameText.messages[255]).append("：").append(GameText.messages[361]).toString();
          } else if (item.seed != 3) {
            lines[2] = new StringBuffer().append("*9").append(GameText.messages[255]).append("：").append(GameText.messages[360]).toString();
          } else {
            lines[2] = new StringBuffer().append("*9").append(GameText.messages[255]).append("：").append("*2已绑定").toString();
          }
        } else if (PhoneRecord.isInNumberRange(21, item.mapY)) {
          lines[1] = new StringBuffer().append("*9").append(GameText.messages[467]).append(GameText.messages[469]).toString();
        }
      } else {
        lines[1] = line.toString();
        new StringBuffer();
        line = UiUtil.appendString((StringBuffer)null, new StringBuffer().append("*9").append(GameText.messages[478]).toString());
        evtTypes = new String[]{GameText.messages[177], GameText.messages[178], GameText.messages[179], GameText.messages[180], GameText.messages[181]};
        // The fifth-from-last digit of mapY picks the entry, starting at digit 5. For example,
        // mapY 1070000 gives 7, which is index 2.
        UiUtil.appendString(line, new StringBuffer().append(UiUtil.getRankMark((long)item.mapY)).append(evtTypes[item.mapY / 10000 % 10 - 5]).toString());
        lines[2] = line.toString();
        line = UiUtil.appendString((StringBuffer)null, new StringBuffer().append("*9").append(GameText.messages[479]).toString());
        // The pair is highlighted when width is under a tenth of height, for example 9/100.
        if (item.width < item.height / 10) {
          UiUtil.appendString(line, "*2");
        }

        UiUtil.appendString(line, new StringBuffer().append(item.width).append("*9/").append(item.height).toString());
        lines[3] = line.toString();
        line = UiUtil.appendString((StringBuffer)null, new StringBuffer().append("*9").append(GameText.actionLabels[11]).append("：").toString());
        if (item.sheetY == 0) {
          UiUtil.appendString(line, GameText.messages[470]);
        } else {
          UiUtil.appendString(line, new StringBuffer().append("*3").append(GameText.messages[471]).toString());
        }

        lines[4] = line.toString();
        line = UiUtil.appendString((StringBuffer)null, new StringBuffer().append("*9").append(GameText.messages[255]).append("：").toString());
        if (item.seed == 0) {
          UiUtil.appendString(line, GameText.messages[361]);
        } else if (item.seed == 1) {
          UiUtil.appendString(line, new StringBuffer().append("*3").append(GameText.messages[360]).toString());
        } else if (item.seed != 3) {
          UiUtil.appendString(line, new StringBuffer().append("*3").append(GameText.messages[362]).toString());
        } else {
          UiUtil.appendString(line, "*2已绑定");
        }

        lines[5] = line.toString();
      }

      if (StatusPanel.marchMode == 1 && scr != null) {
        GameScreen panel = (GameScreen)scr;
        if (scr.leftAction == 7001) {
          evtScr = "";

          // bagItems and acList are read as parallel lists. The search runs from the end, so the
          // last entry with the same tileX wins. If none matches, the text stays empty.
          for(i = owner.bagItems.size() - 1; i >= 0; --i) {
            PhoneRecord entry;
            if ((entry = (PhoneRecord) owner.bagItems.elementAt(i)).tileX == item.tileX) {
              evtScr = (String) owner.acList.elementAt(i);
              break;
            }
          }

          lines[lines1 - 1] = UiUtil.appendString((StringBuffer)null,
              new StringBuffer().append("*9").append(GameText.messages[467]).append(evtScr).toString()).toString();
        }
      }

      Font font;
      int popW = (font = GameText.defaultFont).stringWidth(lines[0]);

      // The popup is as wide as the first line, unless any line exceeds 8 characters. Then a fixed
      // width of 110 is used; the count includes style codes.
      for(i = 0; i < lines.length; ++i) {
        if (lines[i].length() > 8) {
          popW = 110;
          break;
        }
      }

      this.layoutMenu(lines, popW);
    }
  }

  public final void drawSelection(Graphics g, int tag) {
    // actionCode carries the screen tag in its last three digits and must exceed 1000. For
    // example, 7005 draws only for tag 5. A box collapsed to height 1 by setAction or showList
    // never draws.
    if (this.actionCode > 1000 && this.actionCode % 1000 == tag && this.infoBox.height > 1) {
      GameScreen frame;
      if ((frame = ScreenStack.getInstance()
          .findScreen(tag)) == null) {
        return;
      }

      // The delay starts on the first frame the box qualifies, not when the content was set.
      if (this.startTime == 0L) {
        this.startTime = System.currentTimeMillis();
      }

      // By precedence, an open screen 26 shows the box at once. Otherwise it needs 1500 ms of
      // focus on a priority-12 widget and no screen 28.
      if (System.currentTimeMillis() - this.startTime > 1500L && frame.focusedWidget != null
          && frame.focusedWidget.getPriority() == 12 && ScreenStack.getInstance().findScreen(28) == null
          || ScreenStack.getInstance().findScreen(26) != null) {
        // The background and border extend one pixel past the box on each side.
        UiUtil.drawStripedBackground(g, this.infoBox.posX - 1, this.infoBox.posY,
                this.infoBox.width + 2, this.infoBox.height + 1, this.infoBox.width + 2);
        g.setColor(GameText.dimColor);
        g.drawRect(this.infoBox.posX - 1, this.infoBox.posY, this.infoBox.width + 2,
                this.infoBox.height + 2);
        this.infoBox.paint(g);
      }
    }
  }
}
