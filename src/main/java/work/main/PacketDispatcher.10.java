package work.main;

import app.ui.BoolValue;
import app.ui.ByteValue;
import app.ui.IdHolder;
import app.ui.IntValue;
import app.ui.ShortValue;
import app.ui.UiUtil;
import app.ui.Value;
import java.util.Vector;

import work.constants.GameText;
import work.entity.GameState;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList;

/**
 * Static handlers that read fields from a network packet by item index. Field 0 selects the
 * action, and most handlers return early when the target screen is not open.
 */
public final class PacketDispatcher {
	public static GameController connection;
	private static byte[] scratch;
	private static StatusPanel gameState = StatusPanel.getInstance();
	private static PetMenuScreen actionQueue = PetMenuScreen.getInstance();
	private static MenuScreen dataStore = MenuScreen.getInstance();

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
				// When screen 3 is not on top, the menu is not shown now; only the pending flag is
				// set.
				dataStore.battleMenuPending = true;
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

			// A zero slot value leaves the screen untouched.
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

			screen.dispatchEvent(3, new ByteValue(packet.readByte(2)));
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

			// Content height is set here as well as at the end, so it is still updated when the
			// early return below fires for zero matches.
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
						GameText.colorPalette[9], 0);
				matchGrid.setCell(leftLabel, index * 3);
				matchGrid.setCell(versusLabel, index * 3 + 1);
				matchGrid.setCell(rightLabel, index * 3 + 2);

			}

			timeLabel.color = GameText.colorPalette[2];
			timeLabel.setText(PetMenuScreen.formatTime(remaining));

			String byeName;
			// The bye name sits right after the last name pair. With three matches, the names fill
			// items 5 to 10 and the bye name is item 11. An empty name hides the bye grid.
			if ((byeName = packet.readString(matchCount * 2 + 5)).equals("")) {
				screen.hideWidget(113010);
			} else {
				LabelItem byeLabel = new LabelItem(
						byeName, GameText.colorPalette[9], 0);
				LabelItem byeNote = new LabelItem("轮空，直接晋级",
						GameText.colorPalette[9], 0);
				grid.setCell(byeLabel, 0);
				grid.setCell(byeNote, 1);
			}

			screen.contentHeight = label.posY + label.height;
			break;
		}

		case 4:
			dataStore.killInfoActive = true;
			dataStore.killListPrimary = new ScrollList(100, 100,
					1000, 0, 0);
			dataStore.killListSecondary = new ScrollList(100, 100,
					1000, 0, 0);
			// A positive third value also replaces the kill result. Otherwise the previous kill
			// result is kept.
			if (packet.readShort(3) > 0) {
				dataStore.killPrimary = packet.readShort(1);
				dataStore.killSecondary = packet.readShort(2);
				dataStore.killResult = packet.readShort(3);
			} else {
				dataStore.killPrimary = packet.readShort(1);
				dataStore.killSecondary = packet.readShort(2);
			}
			break;

		case 5:
			dataStore.killInfoActive = true;
			dataStore.killResult = packet.readShort(1);
			break;

		case 6:
			dataStore.killInfoActive = false;
			break;
		}
	}

	private static void handleTeamList(Network packet) {
		Display.setFlags(false, false);

		byte action = packet.readByte(0);

		GameScreen screen = ScreenStack.getInstance().findScreen(104);
		// Both list widgets get the same right action, 104003, before any action is handled.
		screen.getWidget(104001).rightAction = 104003;
		screen.getWidget(104002).rightAction = 104003;
		// each team entry occupies seven consecutive values
		switch (action) {
		case 1: {
			packet.readByte(1);

			int size = packet.items.size();
			// Items from index 2 onward are appended as flat values. The entry count below is the
			// total divided by seven, so a packet that does not carry whole entries leaves a
			// partial entry at the end.
			for (int index = 2; index < size; ++index) {
				dataStore.teamEntries.addElement(
						packet.items.elementAt(index));
			}

			screen.dispatchEvent(1, new ByteValue(
					(byte) (dataStore.teamEntries.size() / 7)));

			break;
		}
		case 7:
		case 8:
			dataStore.teamEntries.removeAllElements();
			break;
		case 2: {
			((ByteValue) screen.getSlot(1)).value -= 1;
			int position = packet.readByte(1);
			int count = 0;
			while (count < 7) {
				// Removing at the same index seven times deletes one whole entry, because each
				// removal shifts the following values down. For example, position 2 removes the
				// values that were at 14 through 20.
				dataStore.teamEntries.removeElementAt(position * 7);
				count = count + 1;
			}
			break;
		}
		case 3: {
			((ByteValue) screen.getSlot(1)).value -= 1;

			int position = packet.readByte(1);
			int count = 0;

			while (count < 7) {
				dataStore.teamEntries.removeElementAt(position * 7);
				count = count + 1;
			}
			break;
		}
		}

		// The page count is recomputed after every action, including the clearing actions 7 and 8.
		dataStore.updateTeamPages(screen, (short) (dataStore.teamEntries.size() / 7));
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

			// A nonzero slot 1 resets the screen state in place. A zero value reinitialises the
			// panel instead.
			if (((IntValue) screen.getSlot(1)).value != 0) {
				screen.setCurrentId(51002);
				screen.dispatchEvent(0, new BoolValue(false));
				screen.dispatchEvent(2, new IntValue(0));
				screen.dispatchEvent(5, new IntValue(0));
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

			// Only a started value of 1 stamps the current time into event 4. Outcomes other than
			// 0 or 1 show no dialog.
			if (started == 1) {
				screen.dispatchEvent(4, new IdHolder(System
						.currentTimeMillis()));
			}
			break;
		}
		case 4:
			if (((IntValue) screen.getSlot(1)).value != 0) {
				screen.setCurrentId(51002);
				screen.dispatchEvent(0, new BoolValue(false));
				screen.dispatchEvent(2, new IntValue(0));
				// Unlike action 2, this also clears the time stored through event 4.
				screen.dispatchEvent(4, new IdHolder(0L));
				screen.dispatchEvent(5, new IntValue(0));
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
			DialogHost.getInstance()
			.showChoiceDialog(text,
					GameText.messages[272], (byte) 21,
					(byte) 22);
			break;

		case 4:
			GameState.lastSelected = (IntValue) packet.items
					.elementAt(1);
			text = packet.readString(2);
			DialogHost.getInstance()
			.showChoiceDialog(text,
					GameText.messages[273], (byte) 23,
					(byte) 24);
			break;

		case 9:
		case 10:
			// Kind 16 belongs to screen 60, and every other kind to screen 55. No screen means the
			// packet is dropped.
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

			int size = packet.items.size();
			// The entry holds the packet items from index 2 on, so entry[1] is packet item 3. For
			// example, six items give a four-element entry.
			Value[] entry = new Value[size - 2];

			for (index = 2; index < size; ++index) {
				entry[index - 2] = (Value) packet.items
						.elementAt(index);
			}

			Vector list = null;

			switch (kind) {
			case 128:
			case 1:
				// Kinds 128 and 1 replace the single current entry and return before any list
				// merge or list refresh.
				dataStore.currentEntry = entry;
				dataStore.showCurrentEntry(screen);
				return;
			case 16:
				if (dataStore.kind16Entries == null) {
					dataStore.kind16Entries = new Vector(
							5);
				}
				list = dataStore.kind16Entries;
				break;
			case 32:
				if (dataStore.kind32Entries == null) {
					dataStore.kind32Entries = new Vector(
							5);
				}
				list = dataStore.kind32Entries;
				break;
			case 64:
				if (dataStore.kind64Entries == null) {
					dataStore.kind64Entries = new Vector(
							2);
				}
				list = dataStore.kind64Entries;
				break;
			case 2:
				if (dataStore.kind2Entries == null) {
					dataStore.kind2Entries = new Vector(
							5);
				}
				list = dataStore.kind2Entries;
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
					// A new entry is appended only when the last stored entry has been checked
					// without a match. A match on field 1 replaces that entry in place and stops
					// the loop.
					if (position == count - 1) {
						list.addElement(entry);
					}
					++position;
				}
			} else {
				list.addElement(entry);
			}

			if (kind == 16) {
				dataStore.refreshKind16List(screen);
				MenuScreen.adjustFrameHeight(screen);
			} else {
				dataStore.refreshEntryLists(screen);
			}
			break;
		case 14:
			DialogHost.pendingValue = MenuScreen
					.mergeFlags(packet.readByte(1), 1);
			break;
		case 15:
			if ((screen = ScreenStack.getInstance()
					.findScreen(60)) != null
					&& screen.getSlot(0).intValue() == 0) {
				if (dataStore.tripleEntries == null) {
					dataStore.tripleEntries = new Vector(
							5);
				}
				Value[] triple;
				(triple = new Value[3])[0] = (Value) packet.items
						.elementAt(1);
				triple[1] = (Value) packet.items.elementAt(2);
				triple[2] = (Value) packet.items.elementAt(3);
				dataStore.tripleEntries.addElement(triple);
				dataStore.refreshTripleEntries(screen);
				MenuScreen.adjustFrameHeight(screen);
			}
			break;
		case 20:
			if ((screen = ScreenStack.getInstance()
					.findScreen(55)) != null) {
				if (dataStore.kind2Entries != null
						&& dataStore.kind2Entries.size() != 0) {
					int count = dataStore.kind2Entries
							.size();
					index = 0;

					while (index < count) {
						Value[] stored;
						// The first stored entry whose field 1 equals item 1 is removed, and the
						// method returns. The list is refreshed only on a match.
						if ((stored = (Value[]) dataStore.kind2Entries
								.elementAt(index))[1]
										.intValue() == packet
										.readInt(1)) {
							dataStore.kind2Entries.removeElementAt(index);
							screen.setCurrentId(55005);
							screen.hideWidget(55007);
							screen.hideWidget(55010);
							dataStore.refreshKind2List(screen);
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
			DialogHost.getInstance()
			.showChoiceDialog(text,
					GameText.messages[274], (byte) 21,
					(byte) 22);
			break;
		case 22:
			GameState.lastSelected = (IntValue) packet.items
					.elementAt(1);
			text = packet.readString(2);
			DialogHost.getInstance()
			.showChoiceDialog(text,
					GameText.messages[275], (byte) 23,
					(byte) 24);
			break;
		case 23:
			DialogHost.pendingValue = MenuScreen
					.mergeFlags(packet.readByte(1), 2);
			break;
		case 24:
			if ((screen = ScreenStack.getInstance()
					.findScreen(60)) != null
					&& screen.getSlot(0).intValue() == 0) {
				screen.getSlot(1).setValue(packet.readInt(1));
				screen.getSlot(2).setValue(packet.readInt(2));
				dataStore.updateCounters(screen, packet.readInt(1), packet
						.readInt(2));
			}
			break;
		case 25:
			DialogHost.pendingValue = packet.readShort(1);
			break;
		case 26:
			DialogHost.pendingValue = MenuScreen
					.mergeFlags(packet.readShort(1), 64);
			break;
		case 27:
			DialogHost.pendingValue = MenuScreen
					.mergeFlags(packet.readShort(1), 128);
			break;
		}
	}

	private static void handleTeamSetup(Network packet) {
		byte action = packet.readByte(0);
		switch (action) {
		case 8: {
			// With flag 128 set, the record is not applied; a request 1530 carrying 6 is sent
			// instead.
			if (connection.hasFlag(128)) {
				Network.beginRequest();
				Network.send(1530, new ByteValue(
						(byte) 6));
			} else {
				dataStore.selectedRecord = null;
				dataStore.selectedRecord = UiUtil.sliceRecords(4,
						1, packet);

				dataStore.applySelectedRecord();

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
				((Value) dataStore.setupValues.elementAt(7)).setValue(-1);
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

			dataStore.pageRecords.removeAllElements();

			short pageCount;

			// The page count is clamped to at least 1.
			if ((pageCount = packet.readShort(1)) < 1) {
				pageCount = 1;
			}

			screen.getSlot(2).setValue(pageCount);

			byte recordCount = packet.readByte(2);

			for (int index = 0; index < recordCount; ++index) {
				// Each record is four values wide, starting at item 3: items 3, 7, 11 and so on.
				Value[] record = UiUtil
						.sliceRecords(4, 3 + (index << 2),
								packet);

				dataStore.pageRecords.addElement(record);
			}

			dataStore.refreshPageRecords(screen);
			return;
		}

		case 6:
			return;

		case 7: {
			dataStore.setupValues = new Vector(5);

			// Setup values are packet items 1 to 20. Index 7 here is the value read again by
			// action 2.
			for (int index = 0; index < 20; ++index) {
				dataStore.setupValues
				.addElement(packet.items
						.elementAt(index + 1));
			}

			// Item 20 is both the last of the twenty setup values copied above and the record
			// count. The three-value records start at item 21.
			byte recordCount = packet.readByte(20);

			for (int index = 0; index < recordCount; ++index) {
				Value[] record = UiUtil.sliceRecords(3, 21 + (index * 3),
						packet);

				dataStore.setupValues.addElement(record);
			}

			int mode = 1;

			// Mode 0 is used when packet item 1 is the local player's id, and mode 1 otherwise.
			if (packet.readInt(1) ==
					GameState.player.getId()) {
				mode = 0;
			}

			dataStore.showSetup((byte) mode);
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
			Display.setFlags(false, false);
			gameState.buttons2 = new Vector(5);
			byte count = packet.readByte(1);
			int index = 0;

			while (index < count) {
				// Records are four values wide, starting at item 2.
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
		Display.setFlags(false, false);
		GameScreen screen = null;
		switch (packet.readByte(0)) {
		case 1:
			if ((screen = ScreenStack.getInstance().findScreen(72)) != null) {
				Display.setFlags(true, false);
				// With a single member left, slot 0 equal to 1 clears the list; otherwise the
				// selection moves back one. With more members, the member page is requested again
				// with 1519 and action 4.
				if (gameState.memberEntries.size() == 1) {
					if (screen.getSlot(0).intValue() == 1) {
						gameState.memberEntries.removeAllElements();
						dataStore.clearMemberSelection(screen);
					} else {
						dataStore.shiftMemberSelection(screen, -1);
					}
				} else {
					Network.beginRequest();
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
				if (dataStore.queueEntries == null) {
					dataStore.queueEntries = new Vector(5);
				}

				Value[] record;
				record = UiUtil.sliceRecords(2, 1, packet);

				dataStore.queueEntries.addElement(record);
				dataStore.refreshQueue(screen);
			}
			return;
		case 3:
			if ((screen = ScreenStack.getInstance().findScreen(96)) != null) {
				if (dataStore.queueEntries == null) {
					return;
				}

				int entryId = packet.readInt(1);
				int size = dataStore.queueEntries.size();
				int index = 0;

				// Only the first entry whose field 0 matches the id is removed. The queue is
				// refreshed even when nothing matched.
				while (index < size) {
					Value[] record;
					if ((record = MenuScreen.getSlotsAt(
							dataStore.queueEntries, index))[0]
									.intValue() == entryId) {
						dataStore.queueEntries.removeElementAt(index);
						break;
					}
					++index;
				}

				dataStore.refreshQueue(screen);
			}
			return;
		case 4:
			if ((screen = ScreenStack.getInstance().findScreen(72)) != null) {
				gameState.memberEntries.removeAllElements();

				screen.dispatchEvent(1, new ShortValue(
						packet.readShort(1)));

				byte count = packet.readByte(2);
				screen.getSlot(2).setValue(count);

				for (int index = 0; index < count; ++index) {
					// Member records are two values wide, starting at item 3.
					Value[] record = UiUtil.sliceRecords(2,
							3 + (index << 1),
							packet);

					gameState.memberEntries.addElement(record);
				}

				dataStore.refreshMembers(screen);
			}
			return;
		case 5:
			if ((screen = ScreenStack.getInstance().findScreen(96)) != null) {
				if (dataStore.queueEntries == null) {
					dataStore.queueEntries = new Vector(5);
				}

				dataStore.queueEntries.removeAllElements();
				// Here the count is item 2; item 1 is not read.
				byte count = packet.readByte(2);

				for (int index = 0; index < count; ++index) {
					Value[] record = UiUtil.sliceRecords(2,
							3 + (index * 2),
							packet);

					dataStore.queueEntries.addElement(record);
				}

				dataStore.refreshQueue(screen);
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

			// Ranks 1 to 50 show the position, ranks 51 to 60 show the near-miss text, and
			// anything else counts as unranked.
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

			// Type 2 rows start one item later than type 3 rows.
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
		Display.setFlags(false, false);

		switch (packet.readByte(0)) {
		case 50: {
			GameScreen screen;
			if ((screen = ScreenStack.getInstance().findScreen(78)) == null) {
				return;
			}

			byte count = packet.readByte(1);
			// A non-positive count returns early and leaves the previously cached items and
			// options in place.
			if (count <= 0) {
				return;
			}

			MenuScreen.cachedItems = new Vector(2);

			UiUtil.appendSlices(count, 4, 2, packet, MenuScreen.cachedItems);

			MenuScreen.amountOptions = new String[count];

			for (int index = 0; index < count; ++index) {
				// Option strings are the first field of each four-value group: items 2, 6, 10 and
				// so on.
				MenuScreen.amountOptions[index] = packet.readString(2 + (index * 4));
			}

			// Tab 5 is opened only while slot 0 is 0.
			if (screen.getSlot(0).intValue() == 0) {
				dataStore.openTab(screen, 5);
			}

			return;
		}
		}
	}
}
