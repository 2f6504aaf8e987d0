package work.main;

import app.ui.ByteValue;
import app.ui.IntValue;
import app.ui.LongValue;
import app.ui.ShortValue;
import app.ui.StringValue;
import app.ui.UiUtil;
import app.ui.Value;
import java.util.Vector;
import work.constants.GameText;
import work.constants.Sprite;
import work.entity.GameState;
import work.entity.PhoneRecord;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList;

// Handlers that react to incoming server packets for the role, notice, story and activity screens,
// plus the helpers that build and send outgoing packets.
public final class PacketDispatcher {
	/**
	 * Every send helper writes through this connection's secondary channel, so it must be set
	 * before any of them runs.
	 */
	public static GameController connection;
	private static byte[] scratch;
	private static StatusPanel gameState = StatusPanel.getInstance();
	private static PetMenuScreen actionQueue = PetMenuScreen.getInstance();
	private static MenuScreen dataStore = MenuScreen.getInstance();

	private static void openUrl(Network packet) {
		String url = new StringBuffer().append("http://").append(packet.readString(0)).toString();
		connection.link.stop();
		connection.link.close();
		connection.link.state = 0;
		gameState.openUrl(true, url);
	}

	private static void showNotice(Network packet) {
		byte count;
		int[] types = new int[count = packet.readByte(0)];
		String[] texts = new String[count];

		// Records are three values each after the count at index 0. At least one record must
		// arrive, and type 9 needs three, one for each of slots 1 to 3.
		for(int i = 0; i < count; ++i) {
			Value[] record = UiUtil.sliceRecords(3, 1 + i * 3, packet);
			types[i] = record[0].asInt();
			texts[i] = record[1].toString();
		}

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
		GameScreen screen = ScreenStack.getInstance().pushScreen(84, (byte)3, new GameScreen(0, 0, 0, -1));
		byte mode = packet.readByte(0);
		screen.setSlot(0, new ByteValue(mode));
		switch(mode) {
		case 0: {
			byte count = packet.readByte(1);
			screen.setSlot(1, new IntValue(0));
			screen.setSlot(2, new ShortValue((short)0));
			screen.setSlot(3, new IntValue(count));

			// Mode 0 layout is mode, count, count pairs from index 2, then one trailing value.
			// With count 3 the pairs fill slots 4 to 9 and packet value 8 lands in slot 10.
			for(int i = 0; i < count << 1; ++i) {
				screen.setSlot(i + 4, (Value)packet.values.elementAt(i + 2));
			}

			screen.setSlot((count << 1) + 4, (Value)packet.values.elementAt((count << 1) + 2));
			actionQueue.buildStrengthDetail(screen);
			return;
		}
		case 1: {
			byte column = packet.readByte(1);
			// The title reads slot 4 + 2*column, the first value of that column's pair as mode 0
			// stores it.
			screen.setTitle(new StringBuffer().append(((StringValue)screen.getSlot(4 + (column << 1))).getText()).append("总和").toString(),
					GameText.actionLabels[6], GameText.actionLabels[1]);
			byte rows = packet.readByte(2);
			LabelItem totalLabel = (LabelItem)screen.getWidget(84005);
			GridView grid;
			(grid = (GridView)screen.getWidget(84003)).posY = totalLabel.posY;
			screen.hideWidget(84005);
			screen.hideWidget(84006);
			grid.leftAction = -1;
			grid.setTotalWidth(rows << 2);
			grid.setCursor(0);
			actionQueue.rankValues = new int[rows];

			// Each row is three packet values from index 3 (item id, text, bonus) and four grid
			// cells: icon, item name, text, bonus.
			for(int i = 0; i < rows; ++i) {
				int itemId = packet.readInt(3 + i * 3);
				grid.setCell(new LabelItem(packet.readString(4 + i * 3), GameText.colorPalette[6], 0x4000000), (i << 2) + 2);
				grid.setCell(new LabelItem(new StringBuffer().append("+").append(packet.readInt(5 + i * 3)).toString(),
						GameText.colorPalette[6], 0x4000000), (i << 2) + 3);
				// rankValues keeps each row's item id in grid order, 0 for empty rows.
				actionQueue.rankValues[i] = itemId;
				// Id 0 means the row has no item, so a placeholder icon and label fill its first
				// two cells.
				if(itemId == 0) {
					LabelItem icon;
					grid.setCell(icon = new LabelItem("", 0, 0), i << 2);
					icon.setIcon(new Sprite(5610000));
					grid.setCell(new LabelItem("无装备", GameText.colorPalette[6], 0), (i << 2) + 1);
				} else {
					PhoneRecord record = GameState.findBuilding(itemId);
					if(i == 0) {
						actionQueue.scrollView.addRow(((GridView)screen.getWidget(84003)).getCellX(0, true),
								((GridView)screen.getWidget(84003)).getCellY(0, true), record);
						actionQueue.scrollView.setScrollOffset(screen.code / 1000 + 1000);
					}

					LabelItem icon;
					grid.setCell(icon = new LabelItem("", 0, 0), i << 2);
					icon.setRecord(record);
					grid.setCell(new LabelItem(record.label, UiUtil.getRankColor((long)record.rank), 0x4000000), (i << 2) + 1);
				}
			}

			LabelItem scoreLabel = (LabelItem)screen.getWidget(84004);
			// The score short follows the last row: with 2 rows the rows take 3 to 8 and the score
			// is read from 9.
			scoreLabel.setText(new StringBuffer().append("本项总得分:").append(packet.readShort(6 + 3 * (rows - 1))).toString());
			scoreLabel.setPosition(0, grid.posY + grid.height);
			// Leaves 10 units of space below the score label.
			screen.contentHeight = scoreLabel.posY + scoreLabel.height + 10;
			break;
		}
		default:
			break;
		}
	}

	private static void deleteRole(Network packet) {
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
				// The cleared slot keeps the slot index from field 6 and is written back at that
				// index. Only the first role whose id matches is cleared; no match changes
				// nothing.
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
		byte count = packet.readByte(0);
		actionQueue.slotsF = new Vector<>();

		// There are always three role slots. Placeholders fill any slot the packet does not
		// mention, and only their fields 0 to 6 are set.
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

		// Each role is 17 values from index 1. Field 6 is its slot index, which must be 0 to 2,
		// and a later record for the same slot replaces an earlier one.
		for(int i = 0; i < count; ++i) {
			Value[] record = UiUtil.sliceRecords(17, 1 + i * 17, packet);
			actionQueue.slotsF.setElementAt(record, record[6].asInt());
		}

		if(screen != null) {
			for(int i = 0; i < 3; ++i) {
				LabelItem slotItem;
				(slotItem = new LabelItem("", 0, 0, 0, 0)).setIcon(new Sprite(5841322, 0));
				((GridView)screen.getWidget(10024)).setCell(slotItem, i);
			}

			gameState.setupStage((byte)2, screen);
		}
	}

	private static void showStoryDialog(Network packet) {
		byte mode;
		// Modes 4, 5 and 6 carry their own payload. For other modes a zero byte 1 means nothing to
		// show; otherwise every value from index 2 is kept in slotsE.
		if((mode = packet.readByte(0)) != 4 && mode != 5 && mode != 6) {
			if(packet.readByte(1) == 0) {
				return;
			}

			actionQueue.slotsE = new Vector<>();

			for(int i = 2; i < packet.values.size(); ++i) {
				actionQueue.slotsE.addElement(packet.values.elementAt(i));
			}
		}

		GameScreen screen = ScreenStack.getInstance().pushScreen(118, (byte)3, new GameScreen(0, 0, 0, -1));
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
			if(screen == null) {
				return;
			}

			screen.hideWidget(118001);
			((GridView)screen.getWidget(118002)).setPosition(0, 35);
		} else {
			if(mode == 5) {
				GameScreen shopScreen;
				(shopScreen = ScreenStack.getInstance().pushScreen(73, (byte)3, new GameScreen(0, 0, 0, -1))).
					setSlot(0, new ByteValue((byte)1));
				MenuScreen.processCommand(shopScreen);
				Network.flush();
				Network.send(1403, new ByteValue((byte)1), shopScreen.getSlot(1), new ByteValue(GameText.tileWidth));
				return;
			}

			if(mode == 4) {
				if(screen == null) {
					return;
				}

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

				screen.hideWidget(118002);
				screen.hideWidget(118001);
				screen.showWidget(118004, true);
				((ScrollList)screen.getWidget(118004)).clear();
				((ScrollList)screen.getWidget(118004)).addWords(actionQueue.expandTemplate("", packet.readString(1)));
				screen.contentHeight = screen.getWidget(118004).posY + screen.getWidget(118004).height;
				return;
			}
		}

		// Modes 1 and 3, and any mode other than 4 to 6, reach here and fill the line grid.
		if(mode != 4 && mode != 6) {
			((GridView)screen.getWidget(118002)).setCursor(0);
			((GridView)screen.getWidget(118002)).setTotalWidth(packet.readByte(1));

			// Lines are pairs starting at index 2 with the text second, so with 2 lines the texts
			// come from 3 and 5.
			for(int i = 0; i < packet.readByte(1); ++i) {
				int columnWidth = ((GridView)screen.getWidget(118002)).getColumnWidth(0);
				LabelItem line;
				(line = new LabelItem("", columnWidth, ((GridView)screen.getWidget(118002)).getRowHeight(0), 0, 0)).
					setColorMask(67108864, false);
				line.setText(packet.readString(i * 2 + 3));
				line.color = GameText.colorPalette[9];
				((GridView)screen.getWidget(118002)).setCell(line, i);
			}
		}

		screen.contentHeight = screen.getWidget(118002).posY + screen.getWidget(118002).height;
		Display.refresh(false, false);
	}

	private static void handleActivityList(Network packet) {
		Display.refresh(false, false);
		GameScreen screen;
		if((screen = ScreenStack.getInstance().findScreen(87)) == null) {
			screen = ScreenStack.getInstance().pushScreen(87, (byte)3, new GameScreen(0, 0, 0, -1));
		}

		// Byte 0 drives a sequence. 0 starts a fresh queue, 2 to 4 queue a section, 1 lays the
		// queued sections out in arrival order, and 5 swaps to a plain text list.
		switch(packet.readByte(0)) {
		case 0:
			GameState.queue = new Vector<>();
			// itemCount is the running y position for the next section, starting 30 below the
			// screen top.
			actionQueue.itemCount = screen.posY + 30;
			return;
		case 1:
			// Sections that arrive before a mode 0 packet are dropped, because the queue is still
			// null.
			if(GameState.queue == null) {
				return;
			}

			for(int i = 0; i < GameState.queue.size(); ++i) {
				Value[] entry;
				switch((entry = (Value[])GameState.queue.elementAt(i))[0].asInt()) {
				case 2: {
					GridView anchor = (GridView)screen.getWidget(87006);
					++actionQueue.pageIndex;
					ScrollList text;
					(text = new ScrollList(screen.width - 20, 40, 1000, 0, 0)).code = 87011 + actionQueue.pageIndex;
					text.addWords(entry[2].toString());
					text.setSize(0, text.getTotalHeight());
					text.setLocked(true);
					screen.addWidget(text);
					text.setPosition(anchor.posX, actionQueue.itemCount);
					actionQueue.itemCount += text.getTotalHeight() + 4;
					if(entry[3].asInt() == 1) {
						text.setPosition((Display.displayWidth - text.getMaxPriority()) / 2, 0);
					}
					break;
				}
				case 3: {
					GridView grid = (GridView)screen.getWidget(87006);
					// Bit 1 of slot 0 records that the update section is present; the daily
					// section sets bit 2.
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
					// Cells are the title, one line per activity, then the footer, so an entry
					// with 2 activities uses 4 cells.
					grid.setTotalWidth(2 + entry[2].asInt());
					grid.setCell(new LabelItem("每日活动", GameText.colorPalette[9], 0), 0);
					grid.setPosition(0, actionQueue.itemCount);
					actionQueue.flagIndexes = new int[entry[2].asInt()];

					// Activities are triples from index 3: flag, name, detail. The footer follows
					// them: with 2 activities the triples occupy 3 to 8 and the footer is value 9.
					for(int j = 0; j < entry[2].asInt(); ++j) {
						LabelItem line;
						(line = new LabelItem("", grid.width, 0, 0, 0)).setColorMask(67108864, false);
						line.setText(new StringBuffer().append(entry[4 + j * 3].toString()).append("　").append(entry[5 + j * 3].toString()).toString());
						line.color = GameText.colorPalette[0];
						grid.setCell(line, j + 1);
						actionQueue.flagIndexes[j] = entry[3 + j * 3].asInt();
					}

					// At least one activity is required here. The cursor starts on the second line
					// when the first activity's flag is 0.
					if(actionQueue.flagIndexes[0] == 0) {
						grid.setCursor(2);
					} else {
						grid.setCursor(1);
					}

					ScrollList footer;
					(footer = new ScrollList(Display.displayWidth - 40, 40, 1000, 0, 0)).addWords(entry[entry[2].asInt() * 3 + 3].toString());
					grid.setCell(footer, entry[2].asInt() + 1);
					actionQueue.itemCount += grid.height;
					break;
				}
				default:
					break;
				}
			}

			PetMenuScreen.linkPairedSlots(screen);
			screen.contentHeight = actionQueue.itemCount;
			return;
		case 2:
		case 3:
		case 4: {
			if(GameState.queue == null) {
				return;
			}

			Value[] entry = new Value[packet.values.size()];
			for(int i = 0; i < packet.values.size(); ++i) {
				entry[i] = (Value)packet.values.elementAt(i);
			}

			// The whole packet is kept, so entry[0] is the mode byte that the layout switch in
			// mode 1 reads.
			GameState.queue.addElement(entry);
			return;
		}
		case 5: {
			Display.refresh(false, false);
			// The text is split on "_". The first part is the title and each further part is one
			// list item.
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

		if(mode == 2) {
			String text = packet.readString(1);
			// Mode 2 only collects lines, and the list is created on first use.
			if(actionQueue.slotsD == null) {
				actionQueue.slotsD = new Vector<>();
			}

			actionQueue.slotsD.addElement(text);
			return;
		}

		if(mode == 3) {
			// Mode 3 rewraps every line collected by mode 2 to the display width less 60.
			actionQueue.slotsD = UiUtil.wrapText(actionQueue.slotsD, -1, Display.displayWidth - 60);
		}
	}

	public static void sendAction(byte action, int targetId, int value, short amount, byte mode) {
		LongValue writer;
		(writer = new LongValue()).writeHeader(1033);
		writer.writeInt(targetId);
		writer.writeByte(action);
		writer.writeByte(0);
		writer.writeInt(0);
		writer.writeShort(1);
		writer.writeInt(value);
		// amount is written as a full int, not a short.
		writer.writeInt(amount);
		writer.writeString("");
		connection.sendToSecondary(writer.toBytes());
	}

	public static void sendCommand(short command, int targetId, int value, byte type, short amount, short slot, int extra) {
		LongValue writer;
		(writer = new LongValue()).writeHeader(1009);
		writer.writeShort(command);
		// The payload after the command short depends on the command. 85 and 92 send targetId. 29
		// and 30 send targetId, value, int 0 and slot. 9, 10, 11, 40 and 93 send targetId and
		// value. 5 and 6 send targetId, type and amount. 3 sends targetId. 28 sends targetId,
		// value, type, slot and amount. 56 sends nothing more. Any other command sends the 28
		// layout plus a trailing int 0.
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

	public static void sendChat(int channel, String message, String receiver, String sender) {
		LongValue writer;
		(writer = new LongValue()).writeHeader(1004);
		writer.writeInt(0);
		writer.writeShort(channel);
		writer.writeShort(0);
		writer.writeInt(0);
		// Strings go out as sender, receiver, message, the reverse of the parameter order.
		writer.writeString(sender);
		writer.writeString(receiver);
		writer.writeString(message);
		connection.sendToSecondary(writer.toBytes());
	}

	public static void sendUseItem(int itemType, int targetId, short x, short y, short count) {
		LongValue writer;
		(writer = new LongValue()).writeHeader(2031);
		writer.writeInt(targetId);
		writer.writeInt(0);
		writer.writeShort(x);
		writer.writeShort(y);
		writer.writeShort(itemType);
		writer.writeShort(0);
		connection.sendToSecondary(writer.toBytes());
	}

	public static void sendSkillCast(short skillId, int targetId, short x, short y, short level, int extra) {
		LongValue writer;
		(writer = new LongValue()).writeHeader(1010);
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
		Display.refresh(false, false);
		GameScreen screen;
		if((screen = ScreenStack.getInstance().findScreen(7)) == null) {
			return;
		}

		short count = packet.readShort(4);
		int start = 0;
		if(gameState.bagItems != null) {
			start = gameState.bagItems.size();
		}

		int index = 0;

		// New records are appended after the current bag, so slot numbers continue from its size.
		// With 4 items and count 2 the slots are 4 and 5, read from values 5 to 9 and 10 to 14.
		for(int slot = start; slot < count + start; ++slot) {
			int itemId = packet.readInt(5 + index * 5);
			int stamp = packet.readInt(6 + index * 5);
			String name = packet.readString(7 + index * 5);
			short flags = packet.readShort(8 + index * 5);
			short size = packet.readShort(9 + index * 5);
			++index;
			PhoneRecord record;
			(record = new PhoneRecord(slot, itemId, 1)).label = name;
			record.tileX = (short)slot;
			record.timeStamp = stamp;
			// The one size value serves as both width and height.
			record.width = size;
			record.height = size;
			// Only the low 8 bits of flags are kept.
			record.flags = (byte)flags;
			gameState.bagItems.addElement(record);
		}

		gameState.layoutSlots(screen);
	}

	private static void showRankList(Network packet) {
		GameScreen screen;
		if((screen = ScreenStack.getInstance().pushScreen(58, (byte)3, new GameScreen(0, 0, 0, -1))) == null) {
			return;
		}

		Vector entries = new Vector<>(5);
		int size = packet.values.size();

		for(int i = 0; i < size; ++i) {
			entries.addElement(packet.values.elementAt(i));
		}

		StatusPanel.fillPanelText(screen, entries);
	}

	private static void handleTip(Network packet) {
		// Only a byte 1 of 1 opens the tip, and its text is value 4.
		if(packet.readByte(1) == 1) {
			GameScreen screen = ScreenStack.getInstance().pushScreen(9, (byte)3, new GameScreen(0, 0, 0, -1));
			String[] lines = new String[]{packet.readString(4)};
			gameState.fillPanel(0, lines, screen);
		}
	}
}
