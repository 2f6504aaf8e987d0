package work.main;

import app.ui.ByteValue;
import lib.data.DataValue;
import lib.data.IntValue;

import java.util.Vector;

import work.ui.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.Widget;
import work.entity.GameState;
import work.game.Info;
import work.entity.PhoneRecord;
import work.entity.Piece;
import work.entity.TileMap;
import work.entity.Tower;
import work.entity.Unit;
import work.constants.GameText;
import work.constants.Sprite;

import app.pathfinding.PathNode;

/**
 * Builds and handles the status panel lists. Each row's icon, text and request value are kept in
 * three parallel vectors.
 */
public final class StatusPanel {
  public byte[] data;
  public byte mode2;
  public Vector actions;
  public Vector challenges;
  public Vector queue2;
  public Vector entries;
  public Vector pending;
  public Vector entries5;
  public Vector entries6;
  public Vector extras;
    private int itemId;
  int activeSlot;
  private int rotateIndex;
  private int nearbyCount;
  private int lastX = 0;
  private int lastY = 0;
  public int cursor;
  private int savedCursor;
  public int selectedIndex = -1;
  public static String[] labels2;
  private byte slotCodes[] = {
    9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 7, 8, 0
  };
  public boolean active;
  public int level = 1;
  public Vector buttons = null;
  public Vector cache = null;
  public DataValue[] cards;
  public PhoneRecord slots[];
  public Info info;
  public String itemNames[];
public String labels[];
public int levels[];
public int counts2[];
public int extraIds[];
public int altCodes[];
public String extraNames[];
public Vector messages;
  private Vector rowTexts;
public Vector pendingTasks;
private Vector ownedItems;
public byte flagMap[];
public byte mode5;
private byte listKind;
public short shortValues[] = new short[5];
private Vector nearbyTargets;

public final void buildRows(GameScreen screen) {
rowTexts = null;
messages = null;
rowTexts = new Vector();
messages = new Vector();
Vector vector = new Vector();
pendingTasks = new Vector();
if (mode5 == 0) {
  if (screen.leftAction == 121001) {
    listKind = 0;
    for (int i1 = 0; i1 < GameState.events.size(); i1++) {
      DataValue[] itemInstance = (DataValue[])GameState.events.elementAt(i1);
      int itemQuality = itemInstance[7].asInt();
      int itemState = itemInstance[9].asInt();
      // A row is kept only when field 9 is 0 and field 7 is 0, 6 or 20. Every other event is
      // skipped.
      if ((itemInstance[9].asInt() != 0 || itemInstance[7].asInt() != 6) && (itemQuality != 0 && itemQuality != 20 || itemState != 0))
        continue;
      rowTexts.addElement(PetMenu.toColor(itemInstance[4].asInt()));
      messages.addElement(itemInstance[0].toString());
      pendingTasks.addElement(new Integer(combineIds(itemInstance[1].asInt(), 9) * 10));
    }

    for (int i2 = 0; i2 < extraIds.length; i2++) {
      rowTexts.addElement(PetMenu.toColor(extraIds[i2]));
      messages.addElement(extraNames[i2]);
      pendingTasks.addElement(new Integer(counts2[i2]));
    }

  }
  if (screen.leftAction == 121002) {
    listKind = 1;
    for (int j1 = 0; j1 < GameState.places.size(); j1++) {
      int k1 = 0;
      // k1 counts the kept places whose mapY differs from this one. It equals vector.size() only
      // when no place with this mapY was kept yet, so the first place per mapY wins.
      for (int i3 = 0; i3 < vector.size(); i3++)
        if (((PhoneRecord)GameState.places.elementAt(j1)).mapY != ((PhoneRecord)vector.elementAt(i3)).mapY)
          k1++;

      if (k1 == vector.size() && PhoneRecord.isInNumberRange(20, (int)PhoneRecord.toUnsigned(((PhoneRecord)GameState.places.elementAt(j1)).mapY))) {
        vector.addElement((PhoneRecord)GameState.places.elementAt(j1));
        rowTexts.addElement(PhoneRecord.buildFrame(((PhoneRecord)GameState.places.elementAt(j1)).mapY));
        messages.addElement(((PhoneRecord)GameState.places.elementAt(j1)).label);
        pendingTasks.addElement(new Integer(combineIds(((PhoneRecord)GameState.places.elementAt(j1)).mapY / 10000, 8)));
      }
    }

    ownedItems = vector;
  }
  if (screen.leftAction == 121003) {
    // This local array hides the field levels and leaves the field unchanged. Its order matches
    // the names and styles arrays entry by entry.
    int levels[] = {
5, 4, 6, 10, 16, 8, 9, 7, 11, 14, 
15, 12, 13, 17, 1
    };
    for (int j2 = 0; j2 < levels.length; j2++)
      pendingTasks.addElement(new Integer(levels[j2]));

    listKind = 2;
    int names[] = {
79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 
89, 90, 91, 100, 106
    };
    int styles[] = {
12, 14, 0, 8, 17, 10, 13, 9, 15, 1, 
4, 2, 3, 18, 11
    };
    for (int k2 = 0; k2 < names.length; k2++) {
      rowTexts.addElement(new Sprite(5741616, styles[k2]));
      messages.addElement(GameText.texts[names[k2]]);
    }

  }
}
if (mode5 == 1) {
  listKind = 0;
  for (int i2 = 0; i2 < GameState.events.size(); i2++) {
    DataValue[] itemInstance1 = (DataValue[])GameState.events.elementAt(i2);
    if (itemInstance1[7].asInt() > 0 && itemInstance1[7].asInt() != 20 && itemInstance1[9].asInt() == 0) {
      rowTexts.addElement(PetMenu.toColor(itemInstance1[4].asInt()));
      messages.addElement(itemInstance1[0].toString());
      pendingTasks.addElement(new Integer(combineIds(itemInstance1[1].asInt(), 9) * 10));
    }
  }

}
((LabelItem)screen.getWidget(121001)).color = GameText.colors[9];
((LabelItem)screen.getWidget(121002)).color = GameText.colors[9];
((LabelItem)screen.getWidget(121003)).color = GameText.colors[9];
// With no rows, both grids are hidden and no cells are built. In mode5 1 the other two tab labels
// are hidden too.
if (messages.size() == 0) {
  screen.hideWidget(121004);
  screen.hideWidget(121005);
  if (mode5 == 1) {
    screen.hideWidget(121003);
    screen.hideWidget(121002);
  }
  return;
}
int gridId;
int colStyle;
// The 121003 tab uses the 3-column grid 121005 (no fourth column). The other lists use the
// 4-column grid 121004, so the width is rows × 3 or rows × 4 cells, e.g. 5 rows give 15 or 20
// cells.
if (screen.leftAction == 121003) {
  screen.hideWidget(121004);
  screen.removeWidget(121005);
  gridId = 121005;
  ((GridView)screen.getWidget(gridId)).setTotalWidth(messages.size() * 3);
  colStyle = 3;
} else {
  screen.hideWidget(121005);
  screen.removeWidget(121004);
  gridId = 121004;
  ((GridView)screen.getWidget(gridId)).setTotalWidth(messages.size() << 2);
  if (mode5 == 1) {
    screen.hideWidget(121003);
    screen.hideWidget(121002);
    ((LabelItem)screen.getWidget(121001)).upAction = -1;
    ((LabelItem)screen.getWidget(121001)).downAction = -1;
  }
  colStyle = 4;
}
int totalSlots = ((GridView)screen.getWidget(gridId)).getCellCount();
// The content ends 10 pixels below the bottom of the chosen grid.
screen.contentHeight = (short)(screen.getWidget(gridId).posY + screen.getWidget(gridId).height) + 10;
for (int j3 = 0; j3 < totalSlots; j3++) {
  // The cell index splits into row and column, e.g. colStyle 4 and j3 = 9 give row 2, column 1.
  int col = j3 % colStyle;
  switch (col) {
  case 0: {
    // Only the icon column checks the row count. The other columns assume messages has a row for
    // every grid row.
    if ((int)(j3 / colStyle) < rowTexts.size()) {
      Sprite itemIcon = (Sprite)rowTexts.elementAt(j3 / colStyle);
      LabelItem labelItem = new LabelItem("", 0, 0);
      labelItem.setIcon(itemIcon);
      ((GridView)screen.getWidget(gridId)).setCell(labelItem, j3);
    }
    break;
  }
  case 1: {
    LabelItem labelItem1 = new LabelItem((String)messages.elementAt(j3 / colStyle), GameText.colors[0], 0);
    ((GridView)screen.getWidget(gridId)).setCell(labelItem1, j3);
    break;
  }
  case 2: {
    LabelItem labelItem2 = new LabelItem(GameText.labelTexts[331], GameText.colors[4], 0);
    ((GridView)screen.getWidget(gridId)).setCell(labelItem2, j3);
    break;
  }
  case 3: {
    LabelItem labelItem3 = new LabelItem(GameText.texts[2], GameText.colors[4], 0);
    ((GridView)screen.getWidget(gridId)).setCell(labelItem3, j3);
    break;
  }
  default:
    break;
  }
}

}

/**
 * This function sends a selection to the server.
 *
 * @param gs The game screen object
 */
public final void sendSelection(GameScreen gs) {
	
    // The packet sub-type byte is 3 in mode5 0 and 7 in any other mode.
    int packet = mode5 == 0 ? 3 : 7;
    if (gs.leftAction != 121004 && gs.leftAction != 121005) {
        return;
    }
    
    // In the 4-column grid only column 2 sends this request. Column 3 is handled below.
    if (gs.leftAction == 121004 && ((GridView) gs.getWidget(121004)).getCursor() % 4 == 2) {
        int value = (Integer) pendingTasks.elementAt(((GridView) gs.getWidget(121004)).getCursor() / 4);
        byte flag = flagMap[cursor / 4];
        // In mode5 1 this applies the same one-entry skip from row 5 on, e.g. cursor 20 gives
        // flagMap[6] instead of flagMap[5].
        if (cursor / 4 >= 5 && mode5 == 1) {
            flag = flagMap[1 + cursor / 4];
        }
        Network.prepare();
        Network.send(1523, new ByteValue((byte) packet), new IntValue(value), new ByteValue(flag));
    }
    
	if (gs.leftAction == 121004 && ((GridView) gs.getWidget(121004)).getCursor() % 4 == 3) {
		if (gs != null && gs.leftAction == 121004) {
			switch (listKind) {
                case 0: {
                    Vector vector = new Vector();
                    
                    if (mode5 == 0) {
                        for (int i1 = 0; i1 < GameState.events.size(); i1++) {
                            DataValue[] itemInstance = (DataValue[]) GameState.events.elementAt(i1);
                            int itemQuality = itemInstance[7].asInt();
                            int itemState = itemInstance[9].asInt();
                            // This is the same filter as in buildRows (state 0 and quality 0, 6 or
                            // 20), so the position in this list matches the grid row under the
                            // cursor.
                            if (itemInstance[9].asInt() == 0 && itemInstance[7].asInt() == 6
                                    || (itemQuality == 0 || itemQuality == 20) && itemState == 0) {
                                vector.addElement(new Integer(itemInstance[1].asInt()));
                            }
                        }
                        for (int i2 = 0; i2 < levels.length; i2++) {
                            vector.addElement(new Integer(levels[i2]));
                        }
                    } else if (mode5 == 1) {
                        for (int i1 = 0; i1 < GameState.events.size(); i1++) {
                            DataValue[] itemInstance = (DataValue[]) GameState.events.elementAt(i1);
                            vector.addElement(new Integer(itemInstance[1].asInt()));
                        }
                    }
                    
                    if (((GridView) gs.getWidget(121004)).getCursor() % 4 == 3) {
                        int quest = (Integer) vector.elementAt(((GridView) gs.getWidget(121004)).getCursor() / 4);
                        // An id whose thousands part is 319501..319532 (id 319501000..319532999)
                        // is sent with sub-type 2. Every other id uses sub-type 7. Both branches
                        // then show screen 69.
                        if (quest / 1000 >= 319501 && quest / 1000 <= 319532) {
                            Network.prepare();
                            Network.send(1103, new ByteValue((byte) 2), new IntValue(quest));
                            ScreenStack.getInstance().show(69, (byte) 3, new GameScreen(0, 0, 0, -1));
                            break;
                        }
                        Network.prepare();
                        Network.send(1103, new ByteValue((byte) 7), new IntValue(quest));
                        ScreenStack.getInstance().show(69, (byte) 3, new GameScreen(0, 0, 0, -1));
                    }
                    break;
                }
                case 1:
                    if (((GridView) gs.getWidget(121004)).getCursor() % 4 == 3) {
                        // ownedItems holds the places that buildRows kept after dropping
                        // duplicates, in row order, so cursor / 4 picks the matching place.
                        Network.prepare();
                        Network.send(1032, new ByteValue((byte) 2),
                                new IntValue(((PhoneRecord) ownedItems.elementAt(((GridView) gs.getWidget(121004)).getCursor() / 4)).mapY));
                    }
                    break;
                default:
                    break;
            }
        }
	}
    
	// In the 3-column grid, column 2 sends. The row is cursor / 3, but the flag still comes from
	// the cursor field divided by 4.
	if (gs.leftAction == 121005 && ((GridView) gs.getWidget(121005)).getCursor() % 3 == 2) {
		int value = (Integer) pendingTasks.elementAt(((GridView) gs.getWidget(121005)).getCursor() / 3);
		Network.prepare();
		Network.send(1523, new ByteValue((byte) packet), new IntValue(value), new ByteValue(flagMap[cursor / 4]));
	}
}

public final void fillSlots(GameScreen screen, int ids[], byte[] nameIndexes) {
	Object localObj = null;
	short top = 44;
	int j = 0;
	int k = 0;
	int l = 0;

	if (mode5 == 2) {
		((LabelItem) screen.getWidget(120001)).rightAction = 120011;
		((LabelItem) screen.getWidget(120002)).rightAction = 120011;
		return;
	}
	if (mode5 == 0) {
		((GridView) screen.getWidget(120005)).setTotalWidth(ids.length << 2);
		screen.removeWidget(120001);
		((GridView) screen.getWidget(120005)).leftAction = 120002;
		((LabelItem) screen.getWidget(120003)).rightAction = 120002;
		((LabelItem) screen.getWidget(120002)).leftAction = 120003;
		((LabelItem) screen.getWidget(120003)).rightAction = 120001;
		((LabelItem) screen.getWidget(120001)).rightAction = 120005;
		
		top = (short) (((LabelItem) screen.getWidget(120001)).posY + ((LabelItem) screen.getWidget(120001)).height);
	}
	if (mode5 == 1) {
		((GridView) screen.getWidget(120005)).setTotalWidth(altCodes.length - 1 << 2);
		((GridView) screen.getWidget(120005)).leftAction = 120002;
		((LabelItem) screen.getWidget(120003)).rightAction = 120002;
		((LabelItem) screen.getWidget(120002)).leftAction = 120003;
		((LabelItem) screen.getWidget(120002)).rightAction = 120005;
		
		top = (short) (((LabelItem) screen.getWidget(120001)).posY + ((LabelItem) screen.getWidget(120001)).height);
	}
	((GridView) screen.getWidget(120005)).posY = top;
	((GridView) screen.getWidget(120005)).clearCells();
	
	screen.contentHeight = (short) (screen.getWidget(120005).posY + screen.getWidget(120005).height) + 10;

	int totalSlots = ((GridView) screen.getWidget( 120005)).getCellCount();
	for (int i4 = 0; i4 < totalSlots; i4++) {
		// In mode5 1 the row starting at cell 20 (row 5) skips one entry in every source array, so
		// row 5 shows entry 6. This matches the grid being sized for altCodes.length - 1 rows.
		if (mode5 == 1 && i4 == 20) {
			j++;
			l++;
			k++;
		}
		switch (i4 % 4) {
		case 0:
			LabelItem standItem = new LabelItem(GameText.nameTexts[nameIndexes[j]], GameText.colors[9], 0);
			((GridView) screen.getWidget( 120005)).setCell(standItem, i4);
			j++;
			break;
		case 1:
			if (mode5 == 0) {
				localObj = getIconFor(ids[l]);
			} else if (mode5 == 1) {
				localObj = getIconFor(altCodes[l]);
			}
			// A null icon leaves the cell empty and does not advance l, so the next row tries the
			// same code again.
			if (localObj != null) {
				LabelItem gvItem = new LabelItem("", 0, 0);
				gvItem.setIcon((Sprite) localObj);
				((GridView) screen.getWidget( 120005)).setCell(gvItem, i4);
				l++;
			}
			break;
		case 2:
			if (mode5 == 0) {
				localObj = new LabelItem(labels[k], 0, 0);
			}
			if (mode5 == 1) {
				localObj = new LabelItem(itemNames[k], 0, 0);
			}
			// This is reached only for a mode5 other than 0 or 1. It stops filling and leaves the
			// remaining cells empty.
			if (localObj == null) {
				return;
			}
			((Widget) localObj).color = GameText.colors[0];
			((GridView) screen.getWidget( 120005)).setCell((Widget) localObj, i4);
			k++;
			break;
		case 3:
			// texts[29] must hold at least two characters or substring throws. The marker is
			// highlighted only on the cursor cell while the grid has focus.
			Widget marker = new LabelItem(GameText.texts[29].substring(0, 2), GameText.colors[4], 0);
			if (i4 == ((GridView) screen.getWidget( 120005)).getCursor()
					&& screen.leftAction == 120005) {
				marker.color = GameText.colors[0];
			}
			((GridView) screen.getWidget( 120005)).setCell(marker, i4);
			break;
		default:
			break;
		}
		localObj = null;
	}
}

/**
 * 保存当前光标位置
 * @param screen 当前屏幕
 */
public final void rememberCursor(GameScreen screen) {
	if (screen == null) {
		return;
	}
	if (screen.leftAction == 121004) {
		// The cursor may rest only on columns 2 or 3. Moving onto column 0 or 1 snaps it back to
		// the last saved position.
		if (((GridView) screen.getWidget( 121004)).getCursor() % 4 == 2
				|| ((GridView) screen.getWidget( 121004)).getCursor() % 4 == 3) {
			savedCursor = ((GridView) screen.getWidget( 121004)).getCursor();
		} else {
			((GridView) screen.getWidget( 121004)).setCursor(savedCursor);
		}
	}
}

private void refreshNearby() {
	// The list is rebuilt only when both gridX and gridY differ from the last call. Moving along
	// one axis keeps the old list and just advances the rotation.
	if (TileMap.getInstance().gridX != lastX
			&& TileMap.getInstance().gridY != lastY) {
		nearbyTargets = new Vector();
		
		// 检查范围内的塔
		for (int i = 0; i < GameState.towers.size(); i++) {
			PathNode p = TileMap.getInstance().isoToScreen(((Tower) GameState.towers.elementAt(i)).sizeX,
					((Tower) GameState.towers.elementAt(i)).sizeY);
			// A target counts as nearby when its screen point lies strictly inside the 176 × 208
			// window starting at scrollX2, scrollY2.
			if (p.column > TileMap.getInstance().scrollX2
					&& p.column < TileMap.getInstance().scrollX2 + 176
					&& p.row > TileMap.getInstance().scrollY2
					&& p.row < TileMap.getInstance().scrollY2 + 208) {
				nearbyTargets.addElement(GameState.towers.elementAt(i));
			}
		}
		
		// 检查范围内的怪物
		for (int i = 0; i < GameState.monsters.size(); i++) {
			if (GameState.monsters.elementAt(i) instanceof Piece) {
				PathNode p = TileMap.getInstance().isoToScreen(((Piece) GameState.monsters.elementAt(i)).sizeX,
						((Piece) GameState.monsters.elementAt(i)).sizeY);
				if (p.column > TileMap.getInstance().scrollX2
						&& p.column < TileMap.getInstance().scrollX2 + 176
						&& p.row > TileMap.getInstance().scrollY2
						&& p.row < TileMap.getInstance().scrollY2 + 208) {
					nearbyTargets.addElement(GameState.monsters.elementAt(i));
				}
			}
		}
		
		nearbyCount = nearbyTargets.size();
		sortByDistance(nearbyTargets);
		
		// An empty list returns before lastX and lastY are updated, so the next call scans again.
		if (nearbyTargets.size() == 0) {
			return;
		}
		rotateIndex = 0;
	}
	
	// 选择当前索引的塔或怪物
	if (nearbyTargets.elementAt(rotateIndex) instanceof Tower) {
		for (int i = 0; i < GameState.towers.size(); i++) {
			if (GameState.towers.elementAt(i).equals(nearbyTargets.elementAt(rotateIndex))) {
				Tower tower = (Tower) GameState.towers.elementAt(i);
				// A tower at level 200 is made the selection directly instead of going through
				// selectTower.
				if (tower != null && tower.getLevel() == 200) {
					Unit.selected = tower;
				} else {
					Unit.selectTower(tower);
				}
			}
		}
	} else if (nearbyTargets.elementAt(rotateIndex) instanceof Piece) {
		for (int i = 0; i < GameState.monsters.size(); i++) {
			if (GameState.monsters.elementAt(i).equals(nearbyTargets.elementAt(rotateIndex))) {
				Unit.selectPiece((Piece) GameState.monsters.elementAt(i));
			}
		}
	}
	
	// Each call selects the next target in nearest-first order and wraps after nearbyCount
	// entries.
	rotateIndex++;
	if (rotateIndex >= nearbyCount) {
		rotateIndex = 0;
	}
	
	// 更新上次更新位置
	lastX = TileMap.getInstance().gridX;
	lastY = TileMap.getInstance().gridY;
}

private static int distanceSquared(int index, Vector objects) {
	// 获取坐标
	PathNode playerPos = TileMap.getInstance().isoToScreen(TileMap.getInstance().gridX,
			TileMap.getInstance().gridY);
	int playerX = playerPos.column;
	int playerY = playerPos.row;
	
	// An object that is neither a Tower nor a Piece keeps the player's position and so gets
	// distance 0.
	PathNode objectPos = playerPos;
	if (objects.elementAt(index) instanceof Tower) {
		objectPos = TileMap.getInstance().isoToScreen(((Tower) objects.elementAt(index)).sizeX,
				((Tower) objects.elementAt(index)).sizeY);
	}
	if (objects.elementAt(index) instanceof Piece) {
		objectPos = TileMap.getInstance().isoToScreen(((Piece) objects.elementAt(index)).sizeX,
				((Piece) objects.elementAt(index)).sizeY);
	}
	int objectX = objectPos.column;
	int objectY = objectPos.row;
	
	int dx = objectX - playerX;
	if (dx < 0) dx = -dx;

	int dy = objectY - playerY;
	if (dy < 0) dy = -dy;

	// The squared distance keeps the ordering without a square root, e.g. dx 3 and dy 4 give 25.
	return dx * dx + dy * dy;
}

private Vector sortByDistance(Vector v) {
	// bubble sort, nearest first
	for (int l1 = v.size(); l1 > 0; l1--) {
		for (int p1 = 0; p1 < l1 - 1; p1++) {
			if (distanceSquared(p1, v) > distanceSquared(p1 + 1, v)) {
				// Inserting a copy of element p1 at p1 + 2 and then removing p1 swaps the pair:
				// [A, B, C] becomes [A, B, A, C], then [B, A, C].
				v.insertElementAt(v.elementAt(p1), p1 + 2);
				v.removeElementAt(p1);
			}
		}
	}
	return v;
}

	public final void selectSlot(GameScreen gs, int slot) {
		byte slotCode = slotCodes[slot];
		// The slot codes are all distinct, so this finds i equal to slot. A slot outside 0..12
		// throws before the loop.
		for (int i = 0; i < slotCodes.length; i++) {
			if (slotCode == slotCodes[i]) {
				// useSlot gets true only while screen 24 is in the stack.
				if (ScreenStack.getInstance().findScreen(24) != null) {
					activeSlot = i;
					useSlot(gs, i, true);
					return;
				} else {
					activeSlot = i;
					useSlot(gs, i, false);
					return;
				}
			}
		}
	}
}
