package work.main;

import app.ui.ByteValue;
import app.ui.IntValue;
import app.ui.ShortValue;
import app.ui.StringValue;
import app.ui.UiUtil;
import app.ui.Value;
import java.util.Vector;

import work.battle.BattleScreen;
import work.constants.GameText;
import work.constants.Sprite;
import work.entity.GameState;
import work.entity.Monster;
import work.entity.Piece;
import work.entity.PlayerState;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList;
import work.widget.TextField2;

public final class PacketDispatcher {
	private static byte[] rawData;
	private static StatusPanel gameState = StatusPanel.getInstance();
	private static ActionQueue actionQueue = ActionQueue.getInstance();
	private static MenuScreen dataStore = MenuScreen.getInstance();
	
	private static void handleEnterRoom(DataReader reader) {
		GameScreen screen = ScreenStack.getInstance().findScreen(80);
		byte page = reader.readByte(0);
		byte count = reader.readByte(1);
		switch (page) {
			case 0 : {
				Value[] records = UiUtil.sliceRecords(8, 2, reader);
				GameState.history.addElement(records);
				// A single entry becomes the selected one only when its owner id is the local
				// player's.
				if (((IntValue) records[1]).value == GameState.player.getOwnerId()) {
					GameState.lastSelectedArray = records;
				}
				// The leader is moved before the list is redrawn, so the refresh shows the new
				// order.
				gameState.moveLeaderToEnd();
				if (screen != null) {
					StatusPanel.refreshList(screen);
				}
				StatusPanel.getCard(records[1].getValue(), true);
				break;
			}
			case 1 : {
				return;
			}
			case 2 : {
				for (byte i = 0; i < count; ++i) {
					// Each record has 8 values starting at index 2, so record i starts at i * 8 +
					// 2 (0 -> 2, 1 -> 10).
					Value[] records = UiUtil.sliceRecords(8, (i << 3) + 2, reader);
					GameState.history.addElement(records);
					// The first record in the batch becomes the selected one.
					if (i == 0) {
						GameState.lastSelectedArray = records;
					}
					StatusPanel.getCard(records[1].getValue(), true);
				}
				gameState.moveLeaderToEnd();
				if (screen != null) {
					StatusPanel.refreshList(screen);
				}
				// After a full batch, the leader id is sent back with packet 1023 and sub-command
				// 17.
				DataReader.beginPacket();
				DataReader.send(1023, new ShortValue((short) 17), new IntValue(StatusPanel.getLeaderId()));
				return;
			}
			default : {
				break;
			}
		}
	}
	
	private static void handleRosterUpdate(DataReader reader) {
		Display.setBusy(false, false);
		byte command = reader.readByte(0);
		switch (command) {
			case 0 : {
				String text = reader.readString(1);
				byte value5 = reader.readByte(2);
				byte count = reader.readByte(3);
				// The list is emptied first, so each packet replaces it rather than adding to it.
				gameState.pageList.removeAllElements();
				for (int i = 0; i < count; ++i) {
					// 3i + 4: records of 3 values start at index 4, so record 2 starts at 10.
					Value[] records = UiUtil.sliceRecords(3, (i << 1) + (i << 0) + 4, reader);
					gameState.pageList.addElement(records);
				}
				final GameScreen screen;
				// The slots and page buttons are updated only while screen 88 is open; pageList is
				// filled either way.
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
				final String[] lines = UiUtil.formatMessage(text, gameState.optionRows);
				gameState.updateEntryList(lines);
				break;
			}
			default : {
				break;
			}
		}
	}
	
	private static void handleConfirmDialog(DataReader reader) {
		byte command = reader.readByte(0);
		switch (command) {
			case 0 : {
				final BattleScreen screen;
				if ((screen = (BattleScreen) ScreenStack.getInstance().findScreen(24)) != null) {
					screen.exitBattle(true);
					return;
				}
				break;
			}
			case 1 : {
				ScreenStack.getInstance().dismissScreen(24);
				break;
			}
			default : {
				break;
			}
		}
	}
	
	private static void handleProposalDialog(DataReader reader) {
		byte command = reader.readByte(0);
		switch (command) {
			case 2 : {
				Display.setBusy(false, false);
				int suitor = reader.readInt(1);
				// These fields are read and discarded; only the suitor id and the name are used.
				reader.readInt(2);
				reader.readShort(3);
				String name = reader.readString(4);
				reader.readInt(5);
				Session.selectedId = suitor;
				final GameScreen screen = ScreenStack.getInstance().showMenu(("*3" + name + " *0向你求婚！"), "", ScreenStack.toKey(3) + 43, ScreenStack.toKey(3) + 44, false, ScreenStack.getInstance().findScreen(3), null);
				final Sprite image = new Sprite(5940000);
				final int width = image.getWidth();
				final int height = image.getHeight();
				screen.getWidget(1002).setStyle(2, false);
				((LabelItem) screen.getWidget(1002)).setIcon(image);
				// Same precedence: (screenWidth - width) >> 1 centres the image on screen.
				screen.getWidget(1002).setPosition(Display.screenWidth - width >> 1, Display.screenHeight - height >> 1);
				screen.showWidget(1001, false);
				final int value0 = ((ScrollList) screen.getWidget(1001)).getMaxPriority();
				// The shift binds weaker than the minus, so this is (width - value0) >> 1, which
				// centres the text list inside the image.
				screen.getWidget(1001).setPosition(screen.getWidget(1002).posX + (width - value0 >> 1), screen.getWidget(1002).posY + (height * 22 / 110));
				final int value3 = GameText.defaultFont.stringWidth("我愿意");
				final int value5 = GameText.defaultFont.getHeight();
				screen.getWidget(1004).setStyle(8, true);
				((LabelItem) screen.getWidget(1004)).setText("我愿意");
				// Positions are proportional to the image size: on a 137 x 110 image, this label
				// starts 18 px from the left and its bottom sits 68 px down.
				screen.getWidget(1004).setPosition(screen.getWidget(1002).posX + (width * 18 / 137), screen.getWidget(1002).posY + (height * 68 / 110) - value5);
				screen.getWidget(1005).setStyle(8, true);
				((LabelItem) screen.getWidget(1005)).setText("不愿意");
				// The right label ends at 119/137 of the width; it is right-aligned with the width
				// measured for the left label's text.
				screen.getWidget(1005).setPosition(screen.getWidget(1002).posX + (width * 119 / 137) - value3, screen.getWidget(1002).posY + (height * 68 / 110) - value5);
				screen.setCurrentId(1006);
				screen.width = 0;
				return;
			}
			case 6 : {
				int count = 2;
				for (int i = 0; i < count; ++i) {
					// Two ids follow the sub-command, at indices 1 and 2; each gets the same
					// effect.
					final int value0 = reader.readInt(i + 1);
					if (GameState.player != null && GameState.player.getOwnerId() == value0) {
						// For the local player, screen 1 is also dismissed and PlayerState is
						// locked.
						ScreenStack.getInstance().dismissScreen(1);
						GameState.player.effects.addEffect(GameText.startMapId, 17);
						PlayerState.locked = true;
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
	
	private static void handleGroupMembers(DataReader reader) {
		Display.setBusy(false, false);
		byte command = reader.readByte(0);
		switch (command) {
			case 1 : {
				final GameScreen screen;
				if ((screen = ScreenStack.getInstance().findScreen(72)) != null) {
					((GridView) screen.getWidget(72008)).clearCells();
					((GridView) screen.getWidget(72008)).setCursor(0);
					gameState.abortList.removeAllElements();
					// Slot 1 holds the total count (short at 3); slot 2 holds this page's count
					// (byte at 4).
					screen.setSlot(1, new ShortValue(reader.readShort(3)));
					screen.setSlot(2, new ByteValue(reader.readByte(4)));
					// The grid gets three columns per entry only when the total is above zero;
					// otherwise it is hidden.
					if (((ShortValue) screen.getSlot(1)).value > 0) {
						((GridView) screen.getWidget(72008)).setTotalWidth(((ByteValue) screen.getSlot(2)).value * 3);
					}
					else {
						screen.hideWidget(72008);
					}
				}
				for (int i = 0; i < reader.readByte(4); ++i) {
					// Records of 11 values start at index 5, so record 1 starts at 16.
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
					// The first page keeps its 5-value header and each record has 11 values, so a
					// 38-value buffer gives (38 - 5) / 11 = 3 records.
					i2 = (actionQueue.slotsA.size() - 5) / 11;
					GridView grid2 = (GridView) memberScreen.getWidget(111009);
					((LabelItem) memberScreen.getWidget(111004)).rightAction = 111009;
					// Each record uses two grid cells, an icon and a text list, so the width is
					// twice the record count.
					grid2.setTotalWidth(i2 << 1);
					((LabelItem) memberScreen.getWidget(111006)).setText(GameText.messages[572] + " ( " + i2 + " )只");
					for (i4 = 0; i4 < i2; ++i4) {
						StringBuffer text;
						final LabelItem icon = new LabelItem("", 45, 45, 0, 0);
						final ScrollList words = new ScrollList(150, 45, 1000, 0, 0);
						icon.setStyle(4, true);
						// A record starts at i * 11 + 5: field 0 is the item code (shown divided
						// by 10), field 4 is the shown number, field 6 is the name.
						icon.setItemCode(((IntValue) actionQueue.slotsA.elementAt(i4 * 11 + 5)).value / 10, 0, 0);
						grid2.setCell(icon, i4 << 1);
						text = UiUtil.appendString((StringBuffer) null, "  " + GameText.attribute[0]);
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
					StatusPanel.currentItem2 = null;
					gameState.abortList.addElement(gameState.addressArray);
					gameState.buildItemRows(listScreen);
					listScreen.contentHeight = listScreen.getWidget(70013).posY + listScreen.getWidget(70013).height - 10;
					return;
				}
				if (memberScreen != null) {
					// The value at index 5 is replaced from slotsC before the copy, so slotsA
					// stores that value instead of the one that arrived.
					reader.values.setElementAt(actionQueue.slotsC.elementAt(0), 5);
					((GridView) memberScreen.getWidget(111008)).clearCells();
					((LabelItem) memberScreen.getWidget(111002)).setText(GameText.attribute[0]);
					new StringBuffer();
					// The first record copies the whole packet, header included; later records
					// skip the 5-value header and increase the count kept at index 4.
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
					for (int i5 = 0; i5 < ((ByteValue) actionQueue.slotsA.elementAt(4)).value; ++i5) {
						StringBuffer stringBuffer;
						final LabelItem grid2 = new LabelItem("", 45, 45, 0, 0);
						final ScrollList scrollList = new ScrollList(150, 45, 1000, 0, 0);
						grid2.setStyle(4, true);
						grid2.setItemCode(((IntValue) actionQueue.slotsA.elementAt(i5 * 11 + 5)).value / 10, 0, 0);
						((GridView) memberScreen.getWidget(111009)).setCell(grid2, i5 << 1);
						stringBuffer = UiUtil.appendString((StringBuffer) null, "  " + GameText.attribute[0]);
						stringBuffer = UiUtil.appendString(stringBuffer, "  " + ((StringValue) actionQueue.slotsA.elementAt(i5 * 11 + 11)).getText() + "_");
						stringBuffer = UiUtil.appendString(stringBuffer, GameText.messages[573]);
						stringBuffer = UiUtil.appendString(stringBuffer, "  " + ((IntValue) actionQueue.slotsA.elementAt(i5 * 11 + 9)).value);
						scrollList.addWords(stringBuffer.toString());
						((GridView) memberScreen.getWidget(111009)).setCell(scrollList, (i5 << 1) + 1);
					}
					for (int i5 = 0; i5 < GameState.monsterList.size(); ++i5) {
						final Monster monster;
						// Only the first monster whose stat 0 matches is removed, and the loop
						// stops at once, so the index shift has no effect.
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
					// If only one entry was left and it is being removed, the page would be empty,
					// so the page number steps back; page 1 never goes lower.
					if ((i9 = screen.getSlot(0).getValue()) > 1 && gameState.abortList.size() == 1) {
						--i9;
						screen.setSlot(0, new ShortValue((short) i9));
					}
					// Codes 2834 and 2832 show message 480; any other code shows 258.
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
					DataReader.beginPacket();
					// After the menu, a refresh is requested with packet 1138, sub-command 3, for
					// the current page.
					DataReader.send(1138, new ByteValue((byte) 3), new IntValue(Session.localRoleId), (ShortValue) itemScreen.getSlot(0), (ShortValue) screen.getSlot(0), new ByteValue(GameText.iconHeight));
					return;
				}
				if (formScreen != null) {
					ScreenStack.getInstance().showMenu("", GameText.messages[480], ScreenStack.toKey(72) + 3, ScreenStack.toKey(72) + 101, false, screen, null);
					if (((ShortValue) formScreen.getSlot(1)).value == 1) {
						DataReader.beginPacket();
						// The text field must hold a decimal integer; otherwise parseInt throws
						// NumberFormatException and nothing here catches it.
						DataReader.send(1138, new ByteValue((byte) 21), (ShortValue) screen.getSlot(0), new ByteValue(GameText.iconHeight), new IntValue(Session.localRoleId), (IntValue) formScreen.getSlot(0), new IntValue(Integer.parseInt(((TextField2) formScreen.getWidget(112011)).takeText().toString())));
						return;
					}
					if (((ShortValue) formScreen.getSlot(1)).value == 2) {
						DataReader.beginPacket();
						DataReader.send(1138, new ByteValue((byte) 3), new IntValue(Session.localRoleId), new ShortValue((short) 5), (ShortValue) screen.getSlot(0), new ByteValue(GameText.iconHeight));
						return;
					}
				}
				break;
			}
			case 13 : {
				byte i8 = reader.readByte(1);
				gameState.acceptList.removeAllElements();
				for (int i7 = 0; i7 < i8; ++i7) {
					// Records of 2 values start at index 2; the count is the byte at index 1.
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
							// Only the first record whose field 1 matches the id is removed, and
							// the cursor goes back to the top.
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
					for (i10 = 0; i10 < actionQueue.slotsA.size(); ++i10) {
						if (((Value) actionQueue.slotsA.elementAt(i10)).getValue() == reader.readInt(1)) {
							for (int i11 = 0; i11 < 11; ++i11) {
								// The matched value is field 1 of its record, so the record starts
								// one slot earlier; removing at that index eleven times drops the
								// whole record, since later values shift down.
								actionQueue.slotsA.removeElementAt(i10 - 1);
							}
							break;
						}
					}
					new StringBuffer();
					// The count at index 4 goes down by one; at zero the buffer and its header are
					// dropped, so the next page starts from a full header again.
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
						stringBuffer2 = UiUtil.appendString((StringBuffer) null, "  " + GameText.attribute[0]);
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
				// The whole packet is kept in slotsA and replaces any previous contents.
				actionQueue.slotsA = new Vector<>();
				for (int i12 = 0; i12 < reader.values.size(); ++i12) {
					actionQueue.slotsA.addElement(reader.values.elementAt(i12));
				}
				GameScreen memberScreen;
				if ((memberScreen = ScreenStack.getInstance().findScreen(72)) != null) {
					GridView grid3;
					(grid3 = (GridView) memberScreen.getWidget(72008)).clearCells();
					// With no entries, message 574 shows for 1000 ms and the page slots are not
					// updated.
					if (reader.readByte(2) == 0) {
						ScreenStack.getInstance().showDialog("", GameText.messages[574], 112, 0, (Display.screenHeight >> 1) - 40, 1000L);
						return;
					}
					grid3.setCursor(0);
					grid3.setTotalWidth(reader.readByte(2) * 3);
					// Each entry has 5 values from index 3: icon id at +0, name at +2, number at
					// +3; each fills three grid cells.
					for (int i13 = 0; i13 < reader.readByte(2); ++i13) {
						final LabelItem grid4 = new LabelItem("", 0, 0);
						final LabelItem grid5 = new LabelItem(reader.readString(i13 * 5 + 5), GameText.colorPalette[9], 0);
						final LabelItem grid6 = new LabelItem(Integer.toString(reader.readInt(i13 * 5 + 6)), GameText.colorPalette[9], 0);
						grid4.setIcon(new Sprite(5301616, reader.readInt(i13 * 5 + 3)));
						grid3.setCell(grid4, i13 * 3);
						grid3.setCell(grid5, i13 * 3 + 1);
						grid3.setCell(grid6, i13 * 3 + 2);
					}
					// The short at index 1 is the page total; the counter shows slot 0 as the
					// current page against it.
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
}
