package work.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testsupport.Game;
import testsupport.Play;
import work.constants.GameText;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScrollList;
import work.widget.ScrollList2;

/**
 * The social jobs (chat, inbox, GM, friends, other players, trade, team, master, guild, rankings)
 * from the map, as a user reaches them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocialJobsTest {

	@BeforeClass
	public static void start() throws Exception {
		Game.start();
	}

	@AfterClass
	public static void stop() {
		Game.stop();
	}

	@Test
	public void chatOnTheWorldChannel() throws Exception {
		Game.run(SocialJobsTest.class, "chatScript");
	}

	/** Main menu rows (layout 3) and the rows of their submenus. */
	static final int CHAT = 6, SOCIAL = 7, SYSTEM = 5;

	/**
	 * From the map: the left soft key opens the main menu, DOWN to its row, FIRE opens the row's
	 * submenu, DOWN to the entry, FIRE runs it; then, when given, the rows of the pop-ups that
	 * entry opens in turn.
	 */
	static void menu(int row, int entry, int... popups) throws Exception {
		Play.enterMap();
		final work.main.GameScreen map = work.main.GameScreen.getInstance();
		Play.key(Play.LSK);
		Play.waitFor("the main menu or a unit's", new Play.Condition() {
			public boolean holds() {
				return map.getWidget(3001).isLocked() || Play.top() == 28;
			}
		});
		if (Play.top() == 28) {
			// A unit near the player is selected (a team member follows the leader): its menu
			// offers the unit and 主菜单.
			Thread.sleep(300);
			Play.keys(Play.DOWN, Play.FIRE);
			Play.waitFor("the main menu", new Play.Condition() {
				public boolean holds() {
					return map.getWidget(3001).isLocked();
				}
			});
		}
		// The list keeps its row from the last time.
		ScrollList2 main = (ScrollList2) map.getWidget(3001);
		for (int i = 0; i < 10 && main.getSelectedIndex() != row; i++) {
			Play.key(Play.DOWN);
		}
		assertEquals(row, main.getSelectedIndex());
		Play.key(Play.FIRE);
		Play.waitTop(28);
		Thread.sleep(300);
		down(entry);
		Play.key(Play.FIRE);
		for (int i = 0; i < popups.length; i++) {
			Play.waitTop(29);
			Thread.sleep(300);
			down(popups[i]);
			Play.key(Play.FIRE);
		}
	}

	/** On the list of the players nearby (15): the cursor onto 路人's row, FIRE. */
	static void pickPasserby() throws Exception {
		pickPlayer("路人");
	}

	/** On the list of the players nearby (15): the cursor onto the named player's row, FIRE. */
	static void pickPlayer(String name) throws Exception {
		final GameScreen players = Play.waitScreen(15);
		GridView grid = (GridView) players.getWidget(15004);
		for (int i = 0; i < 5 && !name.equals(((LabelItem) grid.getCell(grid.getCursor() / 3 * 3)).getText()); i++) {
			Play.key(Play.DOWN);
		}
		for (int i = 0; i < 5 && !name.equals(((LabelItem) grid.getCell(grid.getCursor() / 3 * 3)).getText()); i++) {
			Play.key(Play.UP);
		}
		assertEquals(name, ((LabelItem) grid.getCell(grid.getCursor() / 3 * 3)).getText());
		Play.key(Play.FIRE);
	}

	static void down(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			Play.key(Play.DOWN);
		}
	}

	public static void chatScript() throws Exception {
		menu(CHAT, 0);
		GameScreen chat = Play.waitScreen(21);
		// Key 1 takes the world channel; down to the input field, type, right onto 发送.
		Play.keys(Play.num(1), Play.DOWN, Play.DOWN, Play.FIRE);
		Play.text("hello");
		Play.keys(Play.RIGHT, Play.FIRE);
		String sent = Play.request("1004");
		assertTrue(sent, sent.contains("s:2021") && sent.contains("\"local\", \"\", \"*0hello\""));
		// The own line and the other player's answer are in the history.
		waitLines(chat, 21003, 2);
		// UP from the input field, then UP into the history on the first line's link; DOWN
		// selects the second line's, and from the last link goes on to the row below.
		Play.keys(Play.LEFT, Play.UP, Play.UP);
		assertEquals(21003, chat.currentId);
		Play.key(Play.DOWN);
		assertEquals(21003, chat.currentId);
		Play.key(Play.DOWN);
		assertEquals(21007, chat.currentId);
		Play.keys(Play.DOWN, Play.RIGHT);
		// The world channel takes one line a minute: the next is refused with a notice
		// (messages[263]).
		Play.clearRequests();
		Play.keys(Play.LEFT, Play.FIRE);
		Play.text("again");
		Play.keys(Play.RIGHT, Play.FIRE);
		assertNotice();
		noRequest();
		Play.key(Play.RSK);
		waitClosed(21);
	}

	@Test
	public void chatRefusesEmptyLinesAndPrivateLinesWithoutReceiver() throws Exception {
		Game.run(SocialJobsTest.class, "chatRulesScript");
	}

	public static void chatRulesScript() throws Exception {
		menu(CHAT, 0);
		Play.waitScreen(21);
		Play.clearRequests();
		// Public channel (key 3), nothing typed: 发送 is refused with a notice (messages[262]).
		Play.keys(Play.num(3), Play.DOWN, Play.DOWN, Play.RIGHT, Play.FIRE);
		assertNotice();
		// Private channel (key 2) with no receiver: refused before the text is looked at
		// (messages[261]).
		Play.keys(Play.num(2), Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE);
		Play.text("hi");
		Play.keys(Play.RIGHT, Play.FIRE);
		assertNotice();
		noRequest();
		Play.key(Play.RSK);
		waitClosed(21);
	}

	@Test
	public void channelSettingsTurnAChannelOffAndOn() throws Exception {
		Game.run(SocialJobsTest.class, "channelScript");
	}

	public static void channelScript() throws Exception {
		menu(CHAT, 0);
		final GameScreen chat = Play.waitScreen(21);
		// Key 9 opens the channel settings; FIRE on row 0 turns the world channel off: the
		// server is told, and record 2 of PET_OL_Login keeps it.
		Play.key(Play.num(9));
		Play.waitFor("the channel settings", new Play.Condition() {
			public boolean holds() {
				return chat.getWidget(21013).isLocked();
			}
		});
		// A fresh record store has no record yet: the first press turns the channel off all the same.
		assertEquals(null, work.entity.PhoneRecord.readRecordString("PET_OL_Login", 2));
		Play.key(Play.FIRE);
		Play.request("1528 [b:1, s:2021, b:0]");
		assertEquals("[关]", ((LabelItem) ((GridView) chat.getWidget(21013)).getCell(2)).getText());
		assertEquals("100000", work.entity.PhoneRecord.readRecordString("PET_OL_Login", 2));
		assertTrue(!PetMenuScreen.getInstance().isPermitted(2021));
		// FIRE again turns it back on.
		Play.key(Play.FIRE);
		Play.request("1528 [b:1, s:2021, b:1]");
		assertEquals("000000", work.entity.PhoneRecord.readRecordString("PET_OL_Login", 2));
		Play.key(Play.RSK);
		Play.key(Play.RSK);
		waitClosed(21);
	}

	/** A notice (dialog 50) comes; the next key closes it. */
	static void assertNotice() throws Exception {
		Play.waitScreen(50);
		Play.key(Play.LEFT);
		waitGone(50);
	}

	/** The stand-in gets no chat line within a second. */
	@SuppressWarnings("unchecked")
	static void noRequest() throws Exception {
		java.util.concurrent.BlockingQueue<String> log = (java.util.concurrent.BlockingQueue<String>) System.getProperties().get("standin.log");
		String line;
		while ((line = log.poll(1000, java.util.concurrent.TimeUnit.MILLISECONDS)) != null) {
			assertTrue(line, line.indexOf(" 1004 ") < 0);
		}
	}

	@Test
	public void privateMessageInTheInbox() throws Exception {
		Game.run(SocialJobsTest.class, "inboxScript");
	}

	public static void inboxScript() throws Exception {
		menu(CHAT, 0);
		GameScreen chat = Play.waitScreen(21);
		// The private tab: the receiver in 21001 (its first row of recent names opens the text box),
		// the text in 21010, then 发送.
		Play.keys(Play.num(2), Play.DOWN, Play.DOWN, Play.FIRE, Play.FIRE);
		Play.text("路人");
		Play.keys(Play.DOWN, Play.FIRE);
		Play.text("hi");
		Play.keys(Play.RIGHT, Play.FIRE);
		String sent = Play.request("1004");
		assertTrue(sent, sent.contains("s:2001") && sent.contains("\"local\", \"路人\""));
		Play.key(Play.RSK);
		waitClosed(21);
		// The answer is an unread private line: # on the map opens it in the inbox (as 收信 does).
		Play.key(Play.POUND);
		GameScreen inbox = Play.waitScreen(22);
		assertEquals("路人", inbox.titleTexts[2]);
		waitLines(inbox, 22003, 1);
		Play.key(Play.RSK);
		waitClosed(22);
	}

	@Test
	public void contactTheGm() throws Exception {
		Game.run(SocialJobsTest.class, "gmScript");
	}

	public static void gmScript() throws Exception {
		menu(SYSTEM, 3);
		Play.text("help");
		String sent = Play.request("1004");
		assertTrue(sent, sent.contains("s:2011") && sent.contains("\"local\", \"GM\", \"help\""));
		// The receipt comes back as a short notice, which goes by itself; the GM asks through the
		// server's menu: 接受.
		Play.waitScreen(50);
		answer("GM：需要送您回城吗？", Play.FIRE, "1175 [b:1, b:1]");
		waitGone(50);
	}

	@Test
	public void addAFriendAndBreakOff() throws Exception {
		Game.run(SocialJobsTest.class, "friendScript");
	}

	public static void friendScript() throws Exception {
		// 添加好友: the players nearby; 路人's pop-up, 加为好友.
		menu(SOCIAL, 2, 0);
		pickPasserby();
		Play.waitTop(28);
		Play.keys(Play.DOWN, Play.FIRE);
		String sent = Play.request("1019");
		assertTrue(sent, sent.contains("[b:10, i:20002, \"路人\"]"));
		waitClosed(15);
		// 路人 asks back to be friends; 确定.
		answer("路人请求加你为好友", Play.FIRE, "1019 [b:11, i:20002, \"路人\"]");
		// 好友列表 shows the new friend, their friendship grown to 20; its pop-up, 断交, asks first.
		menu(SOCIAL, 2, 1);
		final GameScreen friends = Play.waitScreen(12);
		waitCell(friends, 12010, 0, "路人");
		waitCell(friends, 12010, 2, "20");
		// 私聊 from his pop-up: 再见, and he goes offline (his row greys); another line, and he is
		// online again.
		whisper("再见");
		waitColour(friends, 0, GameText.colorPalette[10]);
		whisper("hi");
		waitColour(friends, 0, GameText.colorPalette[3]);
		// 黑名单 from his pop-up, asked first: a friend blacklisted is shown offline (1019 sub 17);
		// 查看: his page (his look, 1603, has no art to show), and as his details came he is
		// online (sub 16).
		Play.key(Play.FIRE);
		Play.waitTop(28);
		Play.keys(Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE);
		Play.waitTop(1);
		Play.key(Play.FIRE);
		Play.request("1019 [b:29, i:20002");
		waitColour(friends, 0, GameText.colorPalette[10]);
		Play.key(Play.FIRE);
		Play.waitTop(28);
		Play.key(Play.FIRE);
		Play.request("1303 [b:1, i:20002]");
		Play.waitScreen(18);
		Play.key(Play.RSK);
		Play.waitTop(12);
		waitColour(friends, 0, GameText.colorPalette[3]);
		Play.key(Play.FIRE);
		Play.waitTop(28);
		Play.keys(Play.DOWN, Play.DOWN, Play.FIRE);
		Play.waitTop(1);
		Play.key(Play.FIRE);
		sent = Play.request("1019");
		assertTrue(sent, sent.contains("[b:14, i:20002, \"路人\"]"));
		Play.waitFor("the empty list", new Play.Condition() {
			public boolean holds() {
				return !friends.getWidget(12010).isLocked();
			}
		});
		Play.key(Play.RSK);
		waitClosed(12);
		// 黑名单: 路人; his pop-up, 移除: off the blacklist (his lines are taken again).
		menu(SOCIAL, 2, 3);
		final GameScreen black = Play.waitScreen(12);
		waitCell(black, 12010, 0, "路人");
		Play.key(Play.FIRE);
		Play.waitTop(28);
		Play.keys(Play.DOWN, Play.FIRE);
		Play.request("1019 [b:30, i:20002");
		Play.waitFor("the empty blacklist", new Play.Condition() {
			public boolean holds() {
				return !black.getWidget(12010).isLocked();
			}
		});
		Play.key(Play.RSK);
		waitClosed(12);
	}

	/** On 好友列表 (12): the friend's pop-up, 私聊, the line sent; back to the list. */
	static void whisper(String line) throws Exception {
		Play.key(Play.FIRE);
		Play.waitTop(28);
		Play.keys(Play.DOWN, Play.FIRE);
		Play.waitTop(21);
		Play.keys(Play.DOWN, Play.FIRE);
		Play.text(line);
		Play.keys(Play.RIGHT, Play.FIRE);
		Play.request("1004 [i:0, s:2001");
		Play.key(Play.RSK);
		Play.waitTop(12);
	}

	static void waitColour(final GameScreen screen, final int cell, final int colour) throws Exception {
		Play.waitFor("colour " + colour, new Play.Condition() {
			public boolean holds() {
				return ((LabelItem) ((GridView) screen.getWidget(12010)).getCell(cell)).color == colour;
			}
		});
	}

	@Test
	public void lookAtAPlayer() throws Exception {
		Game.run(SocialJobsTest.class, "lookScript");
	}

	public static void lookScript() throws Exception {
		// 查询玩家: the players nearby; 路人's pop-up, 玩家详情.
		menu(SOCIAL, 2, 2);
		pickPasserby();
		Play.waitTop(28);
		Play.key(Play.FIRE);
		String sent = Play.request("1303");
		assertTrue(sent, sent.contains("[b:1, i:20002]"));
		GameScreen details = Play.waitScreen(18);
		assertTrue(((ScrollList) details.getWidget(18001)).getItemCount() > 0);
		assertTrue(ItemJobsTest.shown((ScrollList) details.getWidget(18001)).contains("路人"));
		ScrollList2 actions = (ScrollList2) details.getWidget(18005);
		assertEquals("宠物", actions.getItems()[0]);
		assertTrue(actions.posY + actions.height <= work.main.Display.screenHeight);
		// 宠物: his pet's attributes (1127 sub 15, screen 8).
		Play.key(Play.FIRE);
		Play.request("1127 [b:15, i:20002]");
		final GameScreen pet = Play.waitScreen(8);
		Play.waitFor("his pet", new Play.Condition() {
			public boolean holds() {
				return PetJobsTest.words(pet.getWidget(8005)).contains("灵狐");
			}
		});
		Play.key(Play.RSK);
		Play.waitTop(18);
		Play.key(Play.RSK);
		waitClosed(18);
		// 队长, beside him: his own details.
		menu(SOCIAL, 2, 2);
		pickPlayer("队长");
		Play.waitTop(28);
		Play.key(Play.FIRE);
		Play.request("1303 [b:1, i:30003]");
		final GameScreen leader = Play.waitScreen(18);
		Play.waitFor("队长's details", new Play.Condition() {
			public boolean holds() throws Exception {
				return ItemJobsTest.shown((ScrollList) leader.getWidget(18001)).contains("队长");
			}
		});
		Play.key(Play.RSK);
		waitClosed(18);
	}

	@Test
	public void tradeItemsWithAPlayer() throws Exception {
		Game.run(SocialJobsTest.class, "tradeScript");
	}

	public static void tradeScript() throws Exception {
		// 物品交易: the players nearby; 路人 gets the request.
		menu(SOCIAL, 1, 0);
		pickPasserby();
		String sent = Play.request("1056");
		assertTrue(sent, sent.contains("[b:1, i:20002, b:0]"));
		// The other side agrees: the trade window.
		final GameScreen trade = Play.waitScreen(20);
		assertEquals("路人", trade.titleTexts[2]);
		// The money box asks for an amount of silver.
		Play.keys(Play.DOWN, Play.FIRE);
		Play.waitFor("the money box", new Play.Condition() {
			public boolean holds() {
				return work.form.TextInputForm.current != null;
			}
		});
		assertEquals("请输入银两数量:", work.form.TextInputForm.current.getTitle());
		Play.text("");
		// 交易 before 确认 is refused with a notice.
		Play.keys(Play.RIGHT, Play.RIGHT, Play.RIGHT, Play.FIRE);
		Play.waitScreen(50);
		Play.key(Play.LEFT);
		waitGone(50);
		// 确认 offers the (empty) goods and no money, then 交易 locks; the stand-in completes it.
		Play.keys(Play.LEFT, Play.FIRE);
		assertTrue(Play.request("1056").contains("[b:6, i:0]"));
		assertTrue(Play.request("1056").contains("[b:9, i:0, i:0, i:0, i:0, i:0, i:0]"));
		// 路人 offers in return: his silver, his 金疮药 in his first cell (its name when the cursor
		// is on it).
		waitLabel(trade, 20022, "银:500");
		Play.waitFor("his item", new Play.Condition() {
			public boolean holds() {
				return ((GridView) trade.getWidget(20005)).getCell(0) != null;
			}
		});
		Play.keys(Play.LEFT, Play.LEFT, Play.LEFT, Play.UP, Play.UP, Play.UP, Play.RIGHT, Play.LEFT);
		assertEquals("金疮药", ((LabelItem) trade.getWidget(20012)).getText());
		// Down to the money box, then right to 确认 again.
		for (int i = 0; i < 6 && trade.currentId != 20010; i++)
			Play.key(Play.DOWN);
		for (int i = 0; i < 4 && trade.currentId != 20017; i++)
			Play.key(Play.RIGHT);
		assertEquals(20017, trade.currentId);
		Play.keys(Play.RIGHT, Play.FIRE);
		assertTrue(Play.request("1056").contains("[b:10, i:20002]"));
		waitClosed(20);
		// 对手, beside him: the trade window is with 对手; closed, it tells him.
		Play.waitTop(3);
		menu(SOCIAL, 1, 0);
		pickPlayer("对手");
		Play.request("1056 [b:1, i:30001, b:0]");
		final GameScreen other = Play.waitScreen(20);
		Play.waitTop(20);
		assertEquals("对手", other.titleTexts[2]);
		// Down to the money box, right to 取消: it tells him; the stand-in cancels the trade.
		for (int i = 0; i < 6 && other.currentId != 20010; i++)
			Play.key(Play.DOWN);
		for (int i = 0; i < 5 && other.currentId != 20018; i++)
			Play.key(Play.RIGHT);
		for (int i = 0; i < 3 && other.currentId != 20019; i++)
			Play.key(Play.DOWN);
		assertEquals(20019, other.currentId);
		Play.key(Play.FIRE);
		Play.request("1056 [b:4, i:30001]");
		waitClosed(20);
	}

	@Test
	public void tradeAPetWithAPlayer() throws Exception {
		Game.run(SocialJobsTest.class, "petTradeScript");
	}

	public static void petTradeScript() throws Exception {
		// 宠物交易: the players nearby; 路人 gets the request, agrees: the window with the pets.
		menu(SOCIAL, 1, 1);
		pickPasserby();
		assertTrue(Play.request("1056").contains("[b:1, i:20002, b:1]"));
		final GameScreen trade = Play.waitScreen(20);
		Play.waitTop(20);
		assertTrue("three pets", ((GridView) trade.getWidget(20024)).getCell(2) != null);
		// The first pet's pop-up, 添加: it goes into the offer.
		Play.key(Play.FIRE);
		Play.waitTop(28);
		Play.keys(Play.DOWN, Play.FIRE);
		Play.waitFor("the pet on offer", new Play.Condition() {
			public boolean holds() {
				return ((GridView) trade.getWidget(20025)).getCell(0) != null;
			}
		});
		// 确认 offers no money and the pet, 交易 locks; the stand-in completes it.
		Play.keys(Play.DOWN, Play.RIGHT, Play.RIGHT, Play.FIRE);
		assertTrue(Play.request("1056").contains("[b:6, i:0]"));
		assertTrue(Play.request("1056").contains("[b:8, i:30001]"));
		// 路人 offers in return: his silver and his pet.
		waitLabel(trade, 20022, "银:500");
		Play.waitFor("his pet", new Play.Condition() {
			public boolean holds() {
				return ((GridView) trade.getWidget(20026)).getCell(0) != null;
			}
		});
		Play.keys(Play.RIGHT, Play.FIRE);
		assertTrue(Play.request("1056").contains("[b:10, i:20002]"));
		waitClosed(20);
		// The closed window tells the other side.
		Play.request("1056 [b:4, i:20002]");
	}

	@Test
	public void teamCreateInviteKick() throws Exception {
		Game.run(SocialJobsTest.class, "teamScript");
	}

	public static void teamScript() throws Exception {
		menu(SOCIAL, 0, 0);
		Play.request("1023 [s:0, i:20001]");
		Play.waitFor("the player leading a team", new Play.Condition() {
			public boolean holds() {
				return StatusPanel.isSelfLeader();
			}
		});
		// 申请列表 (row 0): 阿花 asks to join; her pop-up, 拒绝 (row 1): her row goes.
		menu(SOCIAL, 0, 0);
		final GameScreen requests = Play.waitScreen(81);
		waitCell(requests, 81013, 1, "阿花");
		Play.key(Play.FIRE);
		Play.waitTop(28);
		Play.keys(Play.DOWN, Play.FIRE);
		Play.request("1023 [s:8, i:20006]");
		Play.waitFor("no request", new Play.Condition() {
			public boolean holds() {
				return ((GridView) requests.getWidget(81013)).getCell(1) == null;
			}
		});
		Play.key(Play.RSK);
		waitClosed(81);
		// 邀请加入: the players nearby; 路人's pop-up, 邀请加入 (row 8).
		menu(SOCIAL, 0, 2);
		pickPasserby();
		Play.waitTop(28);
		down(8);
		Play.key(Play.FIRE);
		Play.request("1023 [s:2, i:20002]");
		// 成员列表: the leader and the new member; the member's pop-up, 踢出队伍, asks first.
		menu(SOCIAL, 0, 1);
		final GameScreen members = Play.waitScreen(80);
		Play.waitFor("two members", new Play.Condition() {
			public boolean holds() {
				return ((GridView) members.getWidget(80007)).getCell(5) != null;
			}
		});
		assertEquals("路人", ((LabelItem) ((GridView) members.getWidget(80007)).getCell(5)).getText());
		// The member's pop-up, 给予 (the last): the gift screen asks what to give 路人, the bag's
		// first cell (铁剑), 送礼: it is gone; the right soft key goes back.
		Play.keys(Play.DOWN, Play.FIRE);
		Play.waitTop(28);
		Play.keys(Play.DOWN, Play.DOWN, Play.DOWN, Play.RIGHT, Play.FIRE);
		final GameScreen gift = Play.waitScreen(19);
		assertEquals("你想送什么礼物给_路人  吗?", ItemJobsTest.shown((ScrollList) gift.getWidget(19001)));
		assertEquals("铁剑", ((LabelItem) gift.getWidget(19003)).getText());
		Play.key(Play.FIRE);
		Play.waitTop(28);
		Play.keys(Play.DOWN, Play.FIRE);
		Play.request("1009 [s:81, i:20002, i:30001, b:1]");
		Play.waitFor("the gift gone", new Play.Condition() {
			public boolean holds() {
				return !"铁剑".equals(((LabelItem) gift.getWidget(19003)).getText());
			}
		});
		Play.key(Play.RSK);
		waitClosed(19);
		Play.key(Play.FIRE);
		Play.waitTop(28);
		Play.key(Play.FIRE);
		Play.waitTop(1);
		Play.key(Play.FIRE);
		Play.request("1023 [s:12, i:20002]");
		assertEquals(1, work.entity.GameState.history.size());
		Play.key(Play.RSK);
		waitClosed(80);
		// 离开队伍 (row 4): the leader alone ends the team at once.
		menu(SOCIAL, 0, 4);
		Play.waitFor("no team", new Play.Condition() {
			public boolean holds() {
				return !StatusPanel.isInTeam();
			}
		});
	}

	/** A team of the player (its leader) and 路人: 创建队伍, then 邀请加入 on 路人. */
	static void teamOfTwo() throws Exception {
		menu(SOCIAL, 0, 0);
		Play.request("1023 [s:0, i:20001]");
		Play.waitFor("the player leading a team", new Play.Condition() {
			public boolean holds() {
				return StatusPanel.isSelfLeader();
			}
		});
		menu(SOCIAL, 0, 2);
		pickPasserby();
		Play.waitTop(28);
		down(8);
		Play.key(Play.FIRE);
		Play.request("1023 [s:2, i:20002]");
		menu(SOCIAL, 0, 1);
		final GameScreen members = Play.waitScreen(80);
		Play.waitFor("two members", new Play.Condition() {
			public boolean holds() {
				return ((GridView) members.getWidget(80007)).getCell(5) != null;
			}
		});
	}

	static void waitNoTeam() throws Exception {
		Play.waitFor("no team", new Play.Condition() {
			public boolean holds() {
				return !StatusPanel.isInTeam() && (Play.screen(80) == null || !Play.screen(80).isLocked());
			}
		});
	}

	@Test
	public void teamHandedOverThenLeft() throws Exception {
		Game.run(SocialJobsTest.class, "teamLeaveScript");
	}

	/**
	 * 升为队长 on 路人 (his pop-up's second entry), asked first: 1023 [9] and [34], whose answer
	 * makes him the leader and closes the list; 离开队伍 (a member's second row), asked first: 1023
	 * [9] and [1, me], whose answer ends the player's team.
	 */
	public static void teamLeaveScript() throws Exception {
		teamOfTwo();
		Play.keys(Play.DOWN, Play.FIRE);
		Play.waitTop(28);
		Play.keys(Play.RIGHT, Play.FIRE);
		Play.waitTop(1);
		Play.key(Play.FIRE);
		Play.request("1023 [s:9]");
		Play.request("1023 [s:34, i:20002]");
		Play.waitFor("路人 leading", new Play.Condition() {
			public boolean holds() {
				return StatusPanel.isInTeam() && !StatusPanel.isSelfLeader() && (Play.screen(80) == null || !Play.screen(80).isLocked());
			}
		});
		menu(SOCIAL, 0, 1);
		Play.waitTop(1);
		Play.key(Play.FIRE);
		Play.request("1023 [s:9]");
		Play.request("1023 [s:1, i:20001]");
		waitNoTeam();
	}

	@Test
	public void teamDisbanded() throws Exception {
		Game.run(SocialJobsTest.class, "teamDisbandScript");
	}

	/** The member list's 解散队伍 (its top list, second row), asked first: 1023 [11], whose answer ends the team. */
	public static void teamDisbandScript() throws Exception {
		teamOfTwo();
		final GameScreen members = Play.screen(80);
		for (int i = 0; i < 4 && members.currentId != 80003; i++)
			Play.key(Play.UP);
		assertEquals(80003, members.currentId);
		Play.keys(Play.DOWN, Play.FIRE);
		Play.waitTop(1);
		Play.key(Play.FIRE);
		Play.request("1023 [s:11, i:20001]");
		waitNoTeam();
	}

	@Test
	public void mailFromAShortcut() throws Exception {
		Game.run(SocialJobsTest.class, "mailScript");
	}

	public static void mailScript() throws Exception {
		// 系统设置's 按键设置: key 3 takes 信件 (code 16, the fifth function).
		Play.enterMap();
		MapJobsTest.keySettings();
		Play.keys(Play.DOWN, Play.DOWN, Play.DOWN, Play.RIGHT, Play.RIGHT, Play.RIGHT, Play.FIRE);
		Play.waitTop(121);
		Play.keys(Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.RIGHT, Play.RIGHT, Play.FIRE);
		Play.request("1523 [b:3, i:16, b:3]");
		Play.waitTop(120);
		Play.key(Play.RSK);
		Play.waitTop(23);
		Play.key(Play.RSK);
		waitGone(23);
		// Key 3: the mail asks for its letters, two come; 提取信件 on the first: it goes.
		Play.key(Play.num(3));
		final GameScreen mail = Play.waitScreen(104);
		Play.request("1500 [b:1]");
		waitCell(mail, 104003, 3, "金疮药");
		Play.key(Play.FIRE);
		Play.waitTop(28);
		Play.keys(Play.DOWN, Play.FIRE);
		Play.request("1500 [b:3, b:0, i:50001]");
		waitCell(mail, 104003, 3, "玉佩");
		// 全部丢弃 (up, right), confirmed: the list empties; the right soft key leaves.
		Play.keys(Play.UP, Play.RIGHT, Play.FIRE);
		Play.waitTop(1);
		Play.key(Play.FIRE);
		Play.request("1500 [b:8]");
		Play.waitFor("no mail", new Play.Condition() {
			public boolean holds() {
				return ((GridView) mail.getWidget(104003)).getCell(3) == null;
			}
		});
		Play.key(Play.RSK);
		waitGone(104);
	}

	@Test
	public void joinATeam() throws Exception {
		Game.run(SocialJobsTest.class, "joinScript");
	}

	public static void joinScript() throws Exception {
		// 加入队伍 (row 1): the teams that take members; the chosen one's pop-up, 申请加入.
		menu(SOCIAL, 0, 1);
		Play.request("1023 [s:50, i:20001]");
		final GameScreen teams = Play.waitScreen(82);
		Play.waitFor("the team", new Play.Condition() {
			public boolean holds() {
				return ((LabelItem) ((GridView) teams.getWidget(82006)).getCell(1)).getText().equals("路人");
			}
		});
		Play.key(Play.FIRE);
		Play.waitTop(28);
		Play.key(Play.FIRE);
		Play.request("1023 [s:6, i:20002]");
		Play.key(Play.RSK);
		waitGone(82);
	}

	@Test
	public void masterAndApprentice() throws Exception {
		Game.run(SocialJobsTest.class, "masterScript");
	}

	public static void masterScript() throws Exception {
		// 拜师: the players nearby; 路人's pop-up, 拜师 (row 9).
		menu(SOCIAL, 3, 2);
		pickPasserby();
		Play.waitTop(28);
		down(9);
		Play.key(Play.FIRE);
		Play.request("1132 [s:4, i:20002]");
		Play.waitFor("a master", new Play.Condition() {
			public boolean holds() {
				return work.main.GameScreen.statusFlags == 1;
			}
		});
		// 师徒列表: the master on top, the fellow apprentice in the first tab.
		menu(SOCIAL, 3, 1);
		Play.request("1132 [s:9, i:0]");
		final GameScreen list = Play.waitScreen(55);
		Play.waitFor("the master and the fellow apprentice", new Play.Condition() {
			public boolean holds() {
				return ((LabelItem) ((GridView) list.getWidget(55004)).getCell(1)).getText().equals("路人")
						&& ((LabelItem) ((GridView) list.getWidget(55006)).getCell(1)).getText().equals("阿强")
						&& list.getWidget(55006).isLocked();
			}
		});
		// The 徒弟 tab: the apprentice's pop-up, 开除, asked first: his row goes.
		Play.key(Play.DOWN);
		waitCell(list, 55006, 1, "小明");
		Play.keys(Play.RIGHT, Play.FIRE, Play.DOWN, Play.DOWN, Play.FIRE);
		Play.waitTop(1);
		Play.key(Play.FIRE);
		Play.request("1132 [s:7, i:20004]");
		waitNoApprentice(list);
		// He asks to be taken back; 取消 (the right soft key) refuses.
		answer("小明要重新拜您为师", Play.RSK, "1132 [s:6, i:20004]");
		// Up the tabs to the master: his pop-up, 叛师, asked first: the player has no master; he
		Play.keys(Play.UP, Play.UP, Play.FIRE, Play.DOWN, Play.DOWN, Play.FIRE);
		Play.waitTop(1);
		Play.key(Play.FIRE);
		Play.request("1132 [s:8, i:20002]");
		// asks to take the player back, refused: he has left his master for good (1514 sub 27: the
		// bit 128).
		answer("路人要重新收您为徒", Play.RSK, "1132 [s:3, i:20002]");
		Play.waitFor("no master", new Play.Condition() {
			public boolean holds() {
				return work.main.GameScreen.statusFlags == 128 && ((GridView) list.getWidget(55004)).getCell(1) == null;
			}
		});
		Play.key(Play.RSK);
		waitClosed(55);
		// 招收徒弟, now row 2 (with the bit 128 the master menu offers no 拜师): the players' list
		// again (hidden since 拜师) in its mode 5; 路人's pop-up, 招收徒弟 (row 10): a notice.
		menu(SOCIAL, 3, 2);
		assertEquals(5, Play.waitScreen(15).getSlot(0).intValue());
		pickPasserby();
		Play.waitTop(28);
		down(10);
		Play.key(Play.FIRE);
		Play.request("1132 [s:1, i:20002]");
		assertEquals("收徒请求已发出", ItemJobsTest.dialog());
		// The map under it draws its units' names again.
		javax.microedition.lcdui.Image shot = javax.microedition.lcdui.Image.createImage(240, 320);
		javax.microedition.lcdui.Graphics g = shot.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		work.entity.TileMap.getInstance().paint(g);
		int[] row = new int[240 * 320];
		shot.getRGB(row, 0, 240, 0, 0, 240, 320);
		int lit = 0;
		for (int i = 0; i < row.length; i++)
			if ((row[i] & 0xffffff) != 0)
				lit++;
		assertTrue("names drawn", lit > 0);
	}

	@Test
	public void masterListsGrowAndAFriendDropsThePlayer() throws Exception {
		Game.run(SocialJobsTest.class, "listsScript");
	}

	/**
	 * (The other changes of the friends list are in addAFriendAndBreakOff.) 路人,
	 * refused, drops the player (1019 sub 23); the master's lists come with the flags (1514 sub
	 * 25), the dismissed apprentice taken back is a row again (1514 sub 10, sub 23 his bit), his
	 * own apprentice on 徒孙 (60; 1514 sub 10 kind 16, sub 26 the bit 64).
	 */
	public static void listsScript() throws Exception {
		menu(SOCIAL, 2, 0);
		pickPasserby();
		Play.waitTop(28);
		Play.keys(Play.DOWN, Play.FIRE);
		Play.request("1019 [b:10");
		answer("路人请求加你为好友", Play.RSK, "1019 [b:20, i:20002, \"路人\"]");
		menu(SOCIAL, 2, 1);
		final GameScreen friends = Play.waitScreen(12);
		Play.waitFor("no friend", new Play.Condition() {
			public boolean holds() {
				return !friends.getWidget(12010).isLocked();
			}
		});
		Play.key(Play.RSK);
		waitClosed(12);
		// 拜师, then 师徒列表 on the 徒弟 tab (with the bit 128 left by masterAndApprentice, row 2 is
		// 招收徒弟: the same players' list and pop-up; 拜师 clears the bit).
		menu(SOCIAL, 3, 2);
		pickPasserby();
		Play.waitTop(28);
		down(9);
		Play.key(Play.FIRE);
		Play.request("1132 [s:4, i:20002]");
		menu(SOCIAL, 3, 1);
		Play.request("1132 [s:9, i:0]");
		final GameScreen list = Play.waitScreen(55);
		Play.waitTop(55);
		Play.key(Play.DOWN);
		waitCell(list, 55006, 1, "小明");
		assertEquals(3, work.main.GameScreen.statusFlags);
		// 开除 小明; he asks to be taken back, 确定: his row again.
		Play.keys(Play.RIGHT, Play.FIRE, Play.DOWN, Play.DOWN, Play.FIRE);
		Play.waitTop(1);
		Play.key(Play.FIRE);
		Play.request("1132 [s:7, i:20004]");
		waitNoApprentice(list);
		answer("小明要重新拜您为师", Play.FIRE, "1132 [s:5, i:20004]");
		waitCell(list, 55006, 1, "小明");
		assertEquals(3, work.main.GameScreen.statusFlags);
		// 徒孙 on him: his apprentice 小红 on screen 60.
		Play.keys(Play.RIGHT, Play.FIRE, Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE);
		Play.request("1132 [s:10, i:20004]");
		final GameScreen grand = Play.waitScreen(60);
		waitCell(grand, 60010, 1, "小红");
		assertEquals(67, work.main.GameScreen.statusFlags);
		Play.key(Play.RSK);
		waitClosed(60);
		// 叛师 (the tabs, up to the master's row); he asks to take the player back, 确定: he is
		// the master on the list again.
		Play.keys(Play.LEFT, Play.UP, Play.UP, Play.FIRE, Play.DOWN, Play.DOWN, Play.FIRE);
		Play.waitTop(1);
		Play.key(Play.FIRE);
		Play.request("1132 [s:8, i:20002]");
		answer("路人要重新收您为徒", Play.FIRE, "1132 [s:2, i:20002]");
		waitCell(list, 55004, 1, "路人");
		Play.key(Play.RSK);
		waitClosed(55);
	}

	@Test
	public void requestsToThePlayer() throws Exception {
		Game.run(SocialJobsTest.class, "requestsScript");
	}

	/** A private line to 路人 (chat 21 open on the private tab with him as the receiver). */
	static void say(String line) throws Exception {
		Play.waitTop(21);
		Play.keys(Play.DOWN, Play.FIRE);
		Play.text(line);
		Play.keys(Play.RIGHT, Play.FIRE);
		Play.request("1004 [i:0, s:2001");
		Play.key(Play.UP);
	}

	/**
	 * (The friend request, the guild's invitation refused, the apprentice and
	 * master asking back, the alliance and the GM's menu are in the tests of their jobs.) What 路人
	 * does on a word in private (收徒, 拜师 refused; 结婚 accepted: 配偶 路人 on the character page;
	 * 交易 accepted: the window), 路人's team invitation on 自动加入, 青龙帮's invitation accepted.
	 */
	public static void requestsScript() throws Exception {
		menu(CHAT, 0);
		Play.waitScreen(21);
		Play.keys(Play.num(2), Play.DOWN, Play.DOWN, Play.FIRE, Play.FIRE);
		Play.text("路人");
		say("收徒");
		answer("路人要收你为徒", Play.RSK, "1132 [s:3, i:20002]");
		say("拜师");
		answer("路人要拜您为师", Play.RSK, "1132 [s:6, i:20002]");
		say("结婚");
		answer("路人 向你求婚", Play.FIRE, "1030 [b:3, i:20002]");
		waitGone(1);
		say("交易");
		answer("路人请求和你进行物品交易", Play.FIRE, "1056 [b:2, i:20002, b:0]");
		final GameScreen trade = Play.waitScreen(20);
		assertEquals("路人", trade.titleTexts[2]);
		// 取消 (under 交易) closes it.
		Play.waitTop(20);
		for (int i = 0; i < 4 && trade.currentId != 20010; i++)
			Play.key(Play.DOWN);
		for (int i = 0; i < 6 && trade.currentId != 20018; i++)
			Play.key(Play.RIGHT);
		Play.key(Play.DOWN);
		assertEquals(20019, trade.currentId);
		Play.key(Play.FIRE);
		Play.request("1056 [b:4, i:20002]");
		waitClosed(20);
		// The closed window tells the other side too.
		Play.request("1056 [b:4, i:20002]");
		Thread.sleep(500);
		// 自动加入: 路人 invites the player, 确定: a member of his team; 离开队伍, 自动加入 off.
		menu(SOCIAL, 0, 2);
		Play.request("1023 [s:15]");
		answer("", Play.FIRE, "1023 [s:3, i:20002]");
		Play.waitFor("in 路人's team", new Play.Condition() {
			public boolean holds() {
				return StatusPanel.isInTeam() && !StatusPanel.isSelfLeader();
			}
		});
		menu(SOCIAL, 0, 1);
		Play.waitTop(1);
		Play.key(Play.FIRE);
		Play.waitFor("no team", new Play.Condition() {
			public boolean holds() {
				return !StatusPanel.isInTeam();
			}
		});
		menu(SOCIAL, 0, 2);
		Play.request("1023 [s:16]");
		closeNotice();
		// 青龙帮: 申请加入; its leader invites the player, 确定: a member.
		menu(SOCIAL, 4);
		final GameScreen guilds = Play.waitScreen(82);
		waitCell(guilds, 82006, 2, "青龙帮");
		Play.key(Play.FIRE);
		Play.waitTop(28);
		Play.key(Play.FIRE);
		Play.request("1107 [s:27, i:30001]");
		answer("张三邀请您加入青龙帮", Play.FIRE, "1107 [s:30, i:30001]");
		closeNotice();
		Play.key(Play.RSK);
		waitGone(82);
		// The character page's 社会 tab: the spouse and the guild.
		CharacterJobsTest.menu(CharacterJobsTest.CHARACTER, 0, GameText.menuLabels[7]);
		final GameScreen page = Play.waitScreen(8);
		Play.keys(Play.RIGHT, Play.RIGHT, Play.RIGHT, Play.FIRE);
		Play.waitFor("配偶 and 帮派", new Play.Condition() {
			public boolean holds() {
				return PetJobsTest.words(page.getWidget(8005)).contains("配偶：路人\n家族：无\n帮派：青龙帮\n");
			}
		});
		Play.key(Play.RSK);
		waitClosed(8);
		// 脱离帮派 (the last of a member's rows), asked first.
		guildOption(4);
		Play.waitTop(1);
		Play.key(Play.FIRE);
		Play.request("1107 [s:31");
		inNoGuild();
	}

	@Test
	public void claimTheApprenticesContribution() throws Exception {
		Game.run(SocialJobsTest.class, "contributionScript");
	}

	public static void contributionScript() throws Exception {
		// 领取贡献: the header and the apprentice's row; 领取 claims them and closes the screen.
		menu(SOCIAL, 3, 0);
		Play.request("1132 [s:15, i:0]");
		final GameScreen screen = Play.waitScreen(60);
		Play.waitFor("the apprentice's row", new Play.Condition() {
			public boolean holds() {
				return "阿强".equals(((LabelItem) ((GridView) screen.getWidget(60008)).getCell(0)).getText());
			}
		});
		assertEquals("1.50个", ((LabelItem) ((GridView) screen.getWidget(60008)).getCell(1)).getText());
		assertEquals(300, screen.getSlot(2).intValue());
		Play.key(Play.FIRE);
		Play.request("1132 [s:16, i:0]");
		waitClosed(60);
		Play.waitScreen(50);
		waitGone(50);
	}

	@Test
	public void guildListJoinAndDetails() throws Exception {
		Game.run(SocialJobsTest.class, "guildScript");
	}

	public static void guildScript() throws Exception {
		// 帮派 without a guild: the list of guilds.
		menu(SOCIAL, 4);
		Play.request("1136 [b:1, b:1, b:8]");
		final GameScreen guilds = Play.waitScreen(82);
		Play.waitFor("the guild", new Play.Condition() {
			public boolean holds() {
				return ((LabelItem) ((GridView) guilds.getWidget(82006)).getCell(2)).getText().equals("青龙帮");
			}
		});
		// The guild's pop-up: 申请加入, answered with a notice.
		Play.key(Play.FIRE);
		Play.waitTop(28);
		Play.key(Play.FIRE);
		Play.request("1107 [s:27, i:30001]");
		Play.waitScreen(50);
		// Its leader invites the player; 取消 (the right soft key) refuses.
		answer("张三邀请您加入青龙帮", Play.RSK, "1107 [s:25, i:30001]");
		closeNotice();
		// Its last row, 查看帮派: the guild's details.
		Play.key(Play.FIRE);
		Play.waitTop(28);
		Play.keys(Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE);
		Play.request("1107 [s:11, i:30001]");
		final GameScreen details = Play.waitScreen(52);
		waitLines(details, 52004, 5);
		Play.key(Play.RSK);
		waitClosed(52);
		Play.key(Play.RSK);
		waitClosed(82);
	}

	/*
	 * The guild of one's own (names after guildList..., which wants the player in no guild):
	 * 白虎帮 takes the player at once as its leader; the member lists, the donation, then handing
	 * the lead over and leaving, and disbanding, each of which leaves the player in no guild.
	 */

	/** Into 白虎帮 as its leader, unless the player leads one already: its row of the guild list, 申请加入. */
	static void joinGuild() throws Exception {
		Play.enterMap();
		if (work.entity.GameState.player.getRange() != 0 && work.entity.GameState.player.getSubtype() == 1) {
			return;
		}
		menu(SOCIAL, 4);
		final GameScreen guilds = Play.waitScreen(82);
		Play.waitFor("白虎帮", new Play.Condition() {
			public boolean holds() {
				return ((LabelItem) ((GridView) guilds.getWidget(82006)).getCell(6)).getText().equals("白虎帮");
			}
		});
		Play.keys(Play.DOWN, Play.FIRE);
		Play.waitTop(28);
		Play.key(Play.FIRE);
		Play.request("1107 [s:27, i:30002]");
		Play.waitFor("the player in 白虎帮", new Play.Condition() {
			public boolean holds() {
				return work.entity.GameState.player.getRange() == 30002;
			}
		});
		assertNotice();
		Play.key(Play.RSK);
		waitGone(82);
	}

	/** 帮派 in a guild: its screen 52; the cursor onto the option row, FIRE. */
	static GameScreen guildOption(int row) throws Exception {
		menu(SOCIAL, 4);
		Play.request("1107 [s:11]");
		GameScreen guild = Play.waitScreen(52);
		Play.waitTop(52);
		Thread.sleep(300);
		down(row);
		Play.key(Play.FIRE);
		return guild;
	}

	static void waitCell(final GameScreen screen, final int grid, final int cell, final String text) throws Exception {
		Play.waitFor(text + " in " + grid, new Play.Condition() {
			public boolean holds() {
				return ((LabelItem) ((GridView) screen.getWidget(grid)).getCell(cell)).getText().equals(text);
			}
		});
	}

	@Test
	public void guildMembersKickAppointAndDetails() throws Exception {
		Game.run(SocialJobsTest.class, "guildMembersScript");
	}

	public static void guildMembersScript() throws Exception {
		joinGuild();
		// 帮派管理 (the leader's): 成员管理, the members.
		guildOption(0);
		Play.waitTop(28);
		Play.keys(Play.DOWN, Play.FIRE);
		Play.request("1137 [b:1, b:1");
		final GameScreen members = Play.waitScreen(54);
		waitCell(members, 54007, 6, "阿强");
		// 阿强's actions, 开除, asked first.
		Play.keys(Play.DOWN, Play.DOWN, Play.FIRE, Play.DOWN, Play.FIRE);
		Play.waitTop(1);
		Play.key(Play.FIRE);
		Play.request("1107 [s:21, i:20003]");
		Play.waitFor("two members", new Play.Condition() {
			public boolean holds() {
				return ((GridView) members.getWidget(54007)).getCells().length == 6;
			}
		});
		// 路人's actions, 任命, the first rank (副帮主), asked first.
		Play.keys(Play.DOWN, Play.FIRE, Play.FIRE, Play.FIRE);
		Play.waitTop(1);
		Play.key(Play.FIRE);
		Play.request("1107 [s:22, i:20002, b:3]");
		waitCell(members, 54007, 4, "副帮主");
		// 查看: his details.
		Play.keys(Play.DOWN, Play.FIRE, Play.DOWN, Play.DOWN, Play.FIRE);
		Play.request("1137 [b:2, i:20002]");
		final GameScreen details = Play.waitScreen(53);
		waitLines(details, 53007, 5);
		waitLines(details, 53005, 5);
		Play.key(Play.RSK);
		waitGone(53);
		Play.key(Play.RSK);
		waitGone(54);
		Play.key(Play.RSK);
		waitClosed(52);
	}

	@Test
	public void guildPages() throws Exception {
		Game.run(SocialJobsTest.class, "guildPagesScript");
	}

	/**
	 * 帮派公告's 帮派宗旨 (1107 sub 35) and 帮派大事 (sub 37) on screen 53, its 工资查看 (1137 sub 3)
	 * on 54; 帮派关系's 解除同盟 and 解除敌对 (1136 sub 3 and 4, asked since the role has an ally and
	 * an enemy) on 82.
	 */
	public static void guildPagesScript() throws Exception {
		joinGuild();
		guildOption(1);
		Play.waitTop(28);
		Play.key(Play.FIRE);
		Play.request("1107 [s:35]");
		final GameScreen aims = Play.waitScreen(53);
		Play.waitFor("the aims", new Play.Condition() {
			public boolean holds() throws Exception {
				return ItemJobsTest.shown((ScrollList) aims.getWidget(53005)).contains("以武会友");
			}
		});
		Play.key(Play.RSK);
		waitGone(53);
		Play.key(Play.FIRE);
		Play.waitTop(28);
		Play.keys(Play.DOWN, Play.DOWN, Play.FIRE);
		Play.request("1107 [s:37]");
		final GameScreen events = Play.waitScreen(53);
		Play.waitFor("the events", new Play.Condition() {
			public boolean holds() throws Exception {
				return ItemJobsTest.shown((ScrollList) events.getWidget(53005)).contains("local成为帮主");
			}
		});
		Play.key(Play.RSK);
		waitGone(53);
		Play.key(Play.FIRE);
		Play.waitTop(28);
		Play.keys(Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE);
		Play.request("1137 [b:3, b:1");
		final GameScreen wages = Play.waitScreen(54);
		waitCell(wages, 54007, 2, "500");
		waitCell(wages, 54007, 3, "路人");
		Play.key(Play.RSK);
		waitGone(54);
		Play.keys(Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE);
		Play.waitTop(28);
		Play.keys(Play.DOWN, Play.DOWN, Play.FIRE);
		Play.request("1136 [b:3, b:1");
		final GameScreen allies = Play.waitScreen(82);
		waitCell(allies, 82006, 2, "朱雀帮");
		Play.key(Play.RSK);
		waitGone(82);
		Play.key(Play.FIRE);
		Play.waitTop(28);
		Play.keys(Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE);
		Play.request("1136 [b:4, b:1");
		final GameScreen enemies = Play.waitScreen(82);
		waitCell(enemies, 82006, 2, "青龙帮");
		Play.key(Play.RSK);
		waitGone(82);
		Play.key(Play.RSK);
		waitClosed(52);
	}

	@Test
	public void guildMembersTakeInAnApplicant() throws Exception {
		Game.run(SocialJobsTest.class, "guildApplicantScript");
	}

	public static void guildApplicantScript() throws Exception {
		joinGuild();
		// 申请人: the applicants; 小明's actions, 接收.
		guildOption(2);
		Play.request("1140 [b:1]");
		final GameScreen applicants = Play.waitScreen(54);
		waitCell(applicants, 54007, 0, "小明");
		Play.keys(Play.DOWN, Play.FIRE, Play.FIRE);
		Play.request("1107 [s:28, i:20004]");
		Play.waitFor("no applicant", new Play.Condition() {
			public boolean holds() {
				return ((GridView) applicants.getWidget(54007)).getCell(0) == null;
			}
		});
		Play.key(Play.RSK);
		waitGone(54);
		Play.key(Play.RSK);
		waitClosed(52);
	}

	@Test
	public void guildNoticeIsPublished() throws Exception {
		Game.run(SocialJobsTest.class, "noticeScript");
	}

	public static void noticeScript() throws Exception {
		joinGuild();
		// 帮派公告: 帮派告示, the notice's text; 发布告示 sends it (1107 sub 20, which the notes took
		// for creating a guild).
		guildOption(1);
		Play.waitTop(28);
		Play.keys(Play.DOWN, Play.FIRE);
		Play.request("1107 [s:19]");
		GameScreen notice = Play.waitScreen(53);
		waitLines(notice, 53005, 1);
		// 修改告示: the text typed shows on the notice; 发布告示 sends it.
		Play.key(Play.FIRE);
		Play.text("欢迎加入");
		assertTrue(ItemJobsTest.shown((ScrollList) notice.getWidget(53005)).contains("欢迎加入"));
		Play.keys(Play.DOWN, Play.FIRE);
		Play.request("1107 [s:20, \"欢迎加入\"]");
		assertNotice();
		Play.key(Play.RSK);
		waitGone(53);
		Play.key(Play.RSK);
		waitClosed(52);
	}

	@Test
	public void guildOffersADonation() throws Exception {
		Game.run(SocialJobsTest.class, "donationScript");
	}

	public static void donationScript() throws Exception {
		joinGuild();
		// 帮派捐献: no amount is refused with a notice; more than the player's silver and savings
		// (1000 + 300) is cut down to them at the next key, here 确定 (left soft key), which sends it.
		guildOption(3);
		Play.waitScreen(53);
		Play.key(Play.LSK);
		assertNotice();
		Play.key(Play.FIRE);
		Play.text("5000");
		Play.key(Play.LSK);
		String sent = Play.request("1107");
		assertTrue(sent, sent.contains("[s:10, i:1300]"));
		assertNotice();
		assertEquals(900, work.entity.GameState.player.getAttrInt(15));
		// Back: the guild's screen again, with its details asked anew.
		Play.key(Play.RSK);
		Play.request("1107 [s:11]");
		Play.waitTop(52);
		Play.key(Play.RSK);
		waitClosed(52);
	}

	@Test
	public void guildQuitByHandingOverAndLeaving() throws Exception {
		Game.run(SocialJobsTest.class, "handOverScript");
	}

	public static void handOverScript() throws Exception {
		joinGuild();
		// 帮主禅让: the members; 路人, asked first.
		guildOption(5);
		Play.request("1137 [b:4, b:1");
		final GameScreen members = Play.waitScreen(54);
		waitCell(members, 54007, 0, "路人");
		Play.key(Play.FIRE);
		Play.waitTop(1);
		Play.key(Play.FIRE);
		Play.request("1107 [s:23, i:20002]");
		// A plain member now: the guild's screen anew, 脱离帮派 last of its five rows, asked first.
		Play.waitFor("a plain member", new Play.Condition() {
			public boolean holds() {
				return work.entity.GameState.player.getSubtype() == 8;
			}
		});
		Play.request("1107 [s:11]");
		Play.waitTop(52);
		Thread.sleep(300);
		down(4);
		Play.key(Play.FIRE);
		Play.waitTop(1);
		Play.key(Play.FIRE);
		Play.request("1107 [s:31, i:30002]");
		inNoGuild();
	}

	static void inNoGuild() throws Exception {
		Play.waitFor("the player in no guild", new Play.Condition() {
			public boolean holds() {
				return work.entity.GameState.player.getRange() == 0;
			}
		});
		waitClosed(52);
	}

	@Test
	public void guildWoundUpByItsLeader() throws Exception {
		Game.run(SocialJobsTest.class, "disbandScript");
	}

	public static void disbandScript() throws Exception {
		joinGuild();
		// 帮派管理: 帮派解散, asked first.
		guildOption(0);
		Play.waitTop(28);
		Play.keys(Play.DOWN, Play.DOWN, Play.FIRE);
		Play.waitTop(1);
		Play.key(Play.FIRE);
		Play.request("1107 [s:24, i:30002]");
		inNoGuild();
	}

	@Test
	public void rankingsFromTheirNpc() throws Exception {
		Game.run(SocialJobsTest.class, "rankingScript");
	}

	public static void rankingScript() throws Exception {
		Play.enterMap();
		// Three steps up-left bring the player near the rankings NPC, which is then selected; the
		// left soft key offers it, FIRE talks to it.
		Play.keys(Play.UP, Play.UP, Play.UP);
		Play.waitFor("the NPC selected", new Play.Condition() {
			public boolean holds() {
				return work.entity.Unit.selected != null && "排行使者".equals(work.entity.Unit.selected.getLabel());
			}
		});
		Play.key(Play.LSK);
		Play.waitTop(28);
		Thread.sleep(300);
		Play.key(Play.FIRE);
		Play.request("2031 [i:40001");
		// Its board: the first page, two players.
		Play.request("1151 [b:1, s:10, b:1, b:10]");
		final GameScreen board = Play.waitScreen(99);
		Play.waitFor("the rows", new Play.Condition() {
			public boolean holds() {
				return ((LabelItem) ((GridView) board.getWidget(99005)).getCell(6)).getText().equals("阿强");
			}
		});
		assertEquals("路人", ((LabelItem) ((GridView) board.getWidget(99005)).getCell(1)).getText());
		// A row: that player's details.
		Play.key(Play.FIRE);
		Play.request("1303 [b:1, i:20002]");
		Play.waitScreen(18);
		Play.key(Play.RSK);
		waitClosed(18);
		Play.key(Play.RSK);
		waitClosed(99);
		// Back to the entry tile, out of the NPCs' reach.
		Play.keys(Play.DOWN, Play.DOWN, Play.DOWN);
		Play.waitFor("no unit selected", new Play.Condition() {
			public boolean holds() {
				return work.entity.Unit.selected == null;
			}
		});
	}

	/** The notice (dialog 50) under an answered request goes with a key, unless it went already. */
	static void closeNotice() throws Exception {
		Thread.sleep(300);
		if (Play.screen(50) != null)
			Play.key(Play.LEFT);
		waitGone(50);
	}

	static void waitNoApprentice(final GameScreen list) throws Exception {
		Play.waitFor("no apprentice", new Play.Condition() {
			public boolean holds() {
				return ((GridView) list.getWidget(55006)).getCell(1) == null;
			}
		});
	}

	/**
	 * A request to the player (dialog 1) whose text holds the given words: the key answers it
	 * (FIRE yes, the right soft key no), and the answer reaches the stand-in.
	 */
	static void answer(String words, int key, String answer) throws Exception {
		Play.waitTop(1);
		Thread.sleep(300);
		String shown = ItemJobsTest.shown((ScrollList) Play.screen(1).getWidget(1001));
		assertTrue(shown, shown.contains(words));
		Play.key(key);
		Play.request(answer);
	}

	static void waitLabel(final GameScreen screen, final int id, final String text) throws Exception {
		Play.waitFor(text + " in " + id, new Play.Condition() {
			public boolean holds() {
				return ((LabelItem) screen.getWidget(id)).getText().equals(text);
			}
		});
	}

	static void waitGone(final int id) throws Exception {
		Play.waitFor("screen " + id + " gone", new Play.Condition() {
			public boolean holds() {
				return Play.screen(id) == null;
			}
		});
	}

	/** The window is gone or hidden (closeScreen leaves it hidden in the stack). */
	static void waitClosed(final int id) throws Exception {
		Play.waitFor("screen " + id + " closed", new Play.Condition() {
			public boolean holds() {
				return Play.screen(id) == null || !Play.screen(id).isLocked();
			}
		});
	}

	static void waitLines(final GameScreen screen, final int list, final int count) throws Exception {
		Play.waitFor(count + " lines in " + list, new Play.Condition() {
			public boolean holds() {
				return ((ScrollList) screen.getWidget(list)).getItemCount() >= count;
			}
		});
	}
}
