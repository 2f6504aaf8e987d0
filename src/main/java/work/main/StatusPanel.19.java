package work.main;

import app.ui.ByteValue;
import app.ui.IntValue;
import app.ui.LabelValue;
import app.ui.ShortValue;
import app.ui.UiUtil;
import app.ui.Value;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import work.constants.GameText;
import work.entity.Actor;
import work.entity.Avatar;
import work.entity.Camera;
import work.entity.Companion;
import work.entity.GameState;
import work.entity.Player;
import work.constants.Sprite;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.IconItem;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.TextList;
import work.widget.Widget;

public final class StatusPanel {
    public byte[] data;
    public static String[] labels;
    public short[] shortValues = new short[5];
    public int selectedIndex = -1;
    public Vector entries;
    public Vector pendingList;
    public Vector itemList;
    public Vector extraList;
    public boolean active;
    public int count;
    public int total;
    public int level = 1;
    public Value[] currentRecord;
    public Vector candidates;
    public Vector results;
    public int selectedId;
    public int targetId;
    public Companion[] companions;
    public Vector logs;
    public Vector invitations;
    public Vector applicants;
    public static Vector sharedList = null;
    public Vector groups;
    public Vector tasks;
    public GameMenu menu;
    public String[] names;
    public Vector pages;
    public byte mode;
    public int cursor;
    int scrollOffset;
    public short[] rowValues;
    public short[] columnValues;

    public final void handleRequestMenu(GameScreen screen) {
        int option = GameMenu.getSelectedOption(10);
        // The request grid holds four cells per request, so cursor 9 selects request 2.
        int index = ((GridView) screen.getWidget(81013)).getCursor() / 4;
        Value[] request = null;
        // A cursor past the end of the cache leaves request null. No option runs, but focus still
        // returns to the grid below.
        if (index < GameState.cache.size()) {
            request = (Value[]) GameState.cache.elementAt(index);
        }
        if (request != null) {
            IntValue requesterId = (IntValue) request[0];
            String requesterName = ((LabelValue) request[1]).toString();
            switch (option) {
                case 0:
                    {
                        if (request != null) {
                            Packet.getInstance();
                            Packet.send(1023, new ShortValue((short) 7), request[0]);
                            Widget popup;
                            if (screen != null && (popup = screen.getWidget(81014)) != null && popup.isLocked()) {
                                screen.hideWidget(81014);
                                screen.setCurrentId(81013);
                            }
                            removeEntry(request);
                            refreshRequestList(screen);
                        }
                        break;
                    }
                case 1:
                    {
                        if (request != null && !request.equals("")) {
                            Packet.getInstance();
                            Packet.send(1023, new ShortValue((short) 8), request[0]);
                            if (screen.getWidget(81014).isLocked()) {
                                screen.hideWidget(81014);
                                screen.setCurrentId(81013);
                            }
                            removeEntry(request);
                            refreshRequestList(screen);
                        }
                        break;
                    }
                case 2:
                    {
                        Packet.getInstance();
                        Packet.send(1303, new ByteValue((byte) 1), requesterId);
                        break;
                    }
                case 3:
                    {
                        GameScreen infoScreen = ScreenStack.getInstance().pushScreen(21, (byte) 3, new GameScreen(0, 0, 0, -1));
                        PlayerInfo.getInstance().show(requesterName, infoScreen);
                        break;
                    }
                case 4:
                    {
                        GameMenu.openChat(requesterId.value, requesterName);
                        break;
                    }
                case 5:
                    ignoreAllRequests();
                    break;
                default:
                    break;
            }
        }
        // Focus always returns to the request grid, whichever option ran.
        screen.setCurrentId(81013);
    }

    /**
     * Code 9 carries no requester id. The whole local cache is dropped and screen 81 closed.
     */
    private static void ignoreAllRequests() {
        Packet.getInstance();
        Packet.send(1023, new ShortValue((short) 9));
        GameState.cache.removeAllElements();
        ScreenStack.getInstance().dismissScreen(81);
    }

    public static void refreshMemberGrid(GameScreen screen) {
        if (screen == null) {
            return;
        }
        GridView grid = (GridView) screen.getWidget(80007);
        Vector members = GameState.history;
        if (grid != null) {
            int size = members.size();
            // one row of four cells per member, at least one row
            grid.setTotalWidth((size == 0 ? 1 : size) << 2);
            // Computed after setTotalWidth, from the grid's offset and height.
            screen.contentHeight = grid.offset + grid.height;
            for (int i = 0; i < size; i++) {
                Value[] member = (Value[]) members.elementAt(i);
                LabelItem numberLabel;
                (numberLabel = new LabelItem(i + "", GameText.colorPalette[0], 0)).setText((i + 1) + "");
                grid.setCell(numberLabel, i << 2);
                LabelItem nameLabel;
                (nameLabel = new LabelItem("", GameText.colorPalette[0], 0)).setText(((LabelValue) member[0]).getText());
                grid.setCell(nameLabel, (i << 2) + 1);
                LabelItem factionLabel;
                ShortValue faction;
                (factionLabel = new LabelItem("", GameText.colorPalette[0], 0)).setText(GameText.factionNames[(short) (faction = (ShortValue) member[4]).value + 3]);
                grid.setCell(factionLabel, (i << 2) + 2);
                LabelItem levelLabel;
                (levelLabel = new LabelItem("", GameText.colorPalette[0], 0)).setText(((ShortValue) member[5]).toString());
                grid.setCell(levelLabel, (i << 2) + 3);
            }
        }
    }

    public final void disbandTeam() {
        int size = GameState.history.size();
        for (int i = 0; i < size; i++) {
            Value[] member;
            Actor actor;
            // A member with no actor is handled only when it is the player, whose actor is
            // substituted below. Other absent members get no avatar placement.
            if ((actor = GameState.findActor((member = (Value[]) GameState.history.elementAt(i))[1].intValue())) != null || member[1].intValue() == GameState.player.getId()) {
                if (member[1].intValue() == GameState.player.getId()) {
                    actor = GameState.player;
                }
                Avatar avatar;
                if ((avatar = prepareAvatar(member[1].intValue(), false)) != null) {
                    avatar.place((int) actor.x, (int) actor.y, actor.facing);
                }
            }
        }
        // Runs after the loop because clearing empties history, which the loop reads.
        clearTeam();
        GameScreen memberScreen;
        if ((memberScreen = ScreenStack.getInstance().findScreen(80)) != null) {
            ScreenStack.getInstance().dismissScreen(80);
        }
        GameScreen requestScreen;
        if ((requestScreen = ScreenStack.getInstance().findScreen(81)) != null) {
            ScreenStack.getInstance().dismissScreen(81);
        }
    }

    /**
     * Stops following, resets heading to -1, and empties both team data and the request cache.
     */
    private void clearTeam() {
        if (Player.following) {
            Player.following = false;
            GameState.player.heading = -1;
        }
        clearTeamData();
        GameState.cache.removeAllElements();
    }

    /**
     * Leaves Player.following and the request cache untouched.
     */
    private static void clearTeamData() {
        GameState.teamLeader = null;
        GameState.history.removeAllElements();
        GameText.teamListOpen = false;
    }

    public static Avatar prepareAvatar(int id, boolean highlighted) {
        Avatar avatar;
        if ((avatar = GameState.findAvatar(id)) != null) {
            avatar.setHighlighted(highlighted);
        }
        return avatar;
    }

    private void restoreAvatar(int id, boolean flag) {
        Actor actor;
        // && binds tighter than ||, so this means: (actor found and is a member) or (id is the
        // player while in a team).
        if ((actor = GameState.findActor(id)) != null && isMember(actor) || id == GameState.player.getId() && isInTeam()) {
            if (id == GameState.player.getId()) {
                actor = GameState.player;
            }
            Avatar avatar;
            if ((avatar = prepareAvatar(id, false)) != null) {
                avatar.place((int) actor.x, (int) actor.y, actor.facing);
            }
        }
    }

    /**
     * The leader counts as in the team even without an entry of their own in history.
     */
    public static boolean isInTeam() {
        boolean inTeam = false;
        if (isSelfLeader()) {
            return true;
        }
        for (int i = 0; i < GameState.history.size(); i++) {
            Value[] member = (Value[]) GameState.history.elementAt(i);
            getInstance();
            if (getMemberId(member) == GameState.player.getId()) {
                inTeam = true;
                break;
            }
        }
        return inTeam;
    }

    public static boolean isMember(Actor actor) {
        boolean member = false;
        for (int i = 0; i < GameState.history.size(); i++) {
            Value[] entry = (Value[]) GameState.history.elementAt(i);
            getInstance();
            if (getMemberId(entry) == actor.getId()) {
                member = true;
                break;
            }
        }
        return member;
    }

    public static boolean isSelfLeader() {
        boolean leader = false;
        // The null check keeps getLeaderId from throwing when there is no team.
        if (GameState.teamLeader != null) {
            getInstance();
            if (getLeaderId() == GameState.player.getId()) {
                leader = true;
            }
        }
        return leader;
    }

    public static boolean isFollowing() {
        if (isInTeam() && !isSelfLeader() && Player.following) {
            return true;
        }
        return false;
    }

    /**
     * Actors of kind 1 are judged from local team state. Others are judged by bit 0x40 of
     * attribute 2.
     */
    public static boolean isLeaderActor(Actor actor) {
        boolean leader = false;
        if (actor.kind == 1) {
            return isSelfLeader();
        }
        if ((actor.getAttribute(2) & 0x40) != 0) {
            leader = true;
        }
        return leader;
    }

    /**
     * Same split as isLeaderActor, using bit 0x200000 of attribute 2.
     */
    private static boolean isTeamActor(Actor actor) {
        if (actor.kind == 1) {
            return isInTeam();
        }
        if ((actor.getAttribute(2) & 0x200000) != 0) {
            return true;
        }
        return false;
    }

    public static boolean hasLeadership() {
        boolean leader = false;
        if (isSelfLeader()) {
            leader = true;
        }
        return leader;
    }

    /**
     * A leader may leave only when history holds at most one entry. Non-leaders always may.
     */
    public static boolean canLeave() {
        if (isSelfLeader()) {
            int others = 0;
            if (GameState.history.size() > 1) {
                others = 1;
            }
            if (others != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Empty history returns 0 instead of dividing by zero. Integer division truncates, so levels
     * 10 and 11 average to 10.
     */
    private static int getAverageLevel() {
        int sum = 0;
        int size;
        if ((size = GameState.history.size()) == 0) {
            return 0;
        }
        for (int i = 0; i < size; i++) {
            sum += ((Value[]) GameState.history.elementAt(i))[5].intValue();
        }
        return sum / size;
    }

    public static void fillText(TextList list, String[] lines) {
        if (lines != null) {
            list.clear();
            list.setLines(lines);
            // Adds 8 to the text height. Null lines keep the previous content.
            list.setContentSize(0, list.getTextHeight() + 8);
        }
    }

    public final void sendRequest() {
        Packet.getInstance();
        Packet.send(1023, new ShortValue((short) 3), new IntValue(GameText.pendingCount));
    }

    public static void sendTimedEvent() {
        Packet.getInstance();
        Packet.send(1023, new ShortValue((short) 4), new IntValue(GameText.pendingCount));
        // Stores the send time under the pending count, replacing any earlier time for the same
        // count.
        Integer key = new Integer(GameText.pendingCount);
        GameState.properties.put(key, new Long(System.currentTimeMillis()));
    }

    public final void onLeaderChanged(Packet packet) {
        if (!isInTeam()) {
            return;
        }
        int leaderId = packet.readInt(1);
        Value[] leader = findMember(leaderId);
        // Read before teamLeader is overwritten, so this is still the previous leader's id.
        int oldLeaderId = getLeaderId();
        GameState.teamLeader = leader;
        ScreenStack.getInstance().dismissScreen(80);
        // When the player hands leadership to someone else, code 17 is sent with the new leader
        // id. When the player becomes leader, following stops and the heading resets to -1.
        if (leaderId != GameState.player.getId()) {
            if (oldLeaderId == GameState.player.getId()) {
                Packet.getInstance();
                Packet.send(1023, new ShortValue((short) 17), new IntValue(getLeaderId()));
            }
        } else {
            Player.following = false;
            GameState.player.heading = -1;
        }
        // the leader is always kept first in the member list
        Vector members;
        (members = GameState.history).removeElement(leader);
        members.insertElementAt(leader, 0);
    }

    /**
     * Returns true only when the id is the player's. In that case the whole team is cleared
     * instead of one entry. An unknown id changes nothing and returns false.
     */
    private boolean removeMember(int id) {
        int found = -1;
        int size = GameState.history.size();
        for (int i = 0; i < size; i++) {
            Value[] member;
            if (getMemberId(member = (Value[]) GameState.history.elementAt(i)) == id) {
                found = i;
                break;
            }
        }
        if (found != -1) {
            if (id == GameState.player.getId()) {
                clearTeam();
                return true;
            }
            GameState.history.removeElementAt(found);
            GameScreen memberScreen;
            GridView grid;
            if ((memberScreen = ScreenStack.getInstance().findScreen(80)) != null && (grid = (GridView) memberScreen.getWidget(80007)) != null) {
                grid.refresh();
            }
        }
        return false;
    }

    /**
     * Returns the first match, or null when the id is absent.
     */
    public final Value[] findMember(int id) {
        Value[] found = null;
        for (int i = 0; i < GameState.history.size(); i++) {
            Value[] member;
            if (getMemberId(member = (Value[]) GameState.history.elementAt(i)) == id) {
                found = member;
                break;
            }
        }
        return found;
    }

    /**
     * Draws only when the team has at least one member besides the player. The player's own entry
     * is never drawn.
     */
    public final void paintMembers(Graphics graphics) {
        if (isInTeam() && GameState.history.size() > 1) {
            int size = GameState.history.size();
            Font font = GameText.font;
            int barX = 2 + UiUtil.digitFont.getCharWidth() * 3;
            int leaderBarY = 25 + font.getHeight() - 4;
            // Half the digit font height, capped at 3. A height of 10 gives 3, a height of 4 gives
            // 2.
            int barHeight = UiUtil.digitFont.getHeight() / 2 > 3 ? 3 : UiUtil.digitFont.getHeight() / 2;
            int listY;
            // The list starts below the leader's two bars. With font height 16 and barHeight 3:
            // leaderBarY 37, listY 43, listBarY 55, rowHeight 18.
            int listBarY = (listY = leaderBarY + (barHeight << 1)) + font.getHeight() - 4;
            int rowHeight = font.getHeight() + (barHeight << 1) - 4;
            int leaderId = getLeaderId();
            // Counts only non-leader rows, so the leader and the skipped player leave no gaps in
            // the list.
            int row = 0;
            for (int i = 0; i < size; i++) {
                Value[] member;
                int memberId;
                if ((memberId = getMemberId(member = (Value[]) GameState.history.elementAt(i))) != GameState.player.getId()) {
                    String name = ((LabelValue) member[0]).getText();
                    // Values are read unsigned and clamped to the maximum, so a bar never draws
                    // past full.
                    int hp = UiUtil.toUnsigned(member[3].intValue());
                    int maxHp = UiUtil.toUnsigned(member[2].intValue());
                    if (hp > maxHp) {
                        hp = maxHp;
                    }
                    short memberLevel = ((ShortValue) member[5]).value;
                    int mp = UiUtil.toUnsigned(member[6].intValue());
                    int maxMp = UiUtil.toUnsigned(member[7].intValue());
                    if (mp > maxMp) {
                        mp = maxMp;
                    }
                    if (memberId == leaderId) {
                        graphics.setColor(GameText.colorPalette[0]);
                        graphics.drawString(UiUtil.truncate(name, 3), 2, 25, 20);
                        IconItem levelIcon;
                        (levelIcon = new IconItem(30, 8, 2, 0, 0)).setNumber(memberLevel);
                        levelIcon.setPosition(2, leaderBarY);
                        levelIcon.paint(graphics);
                        UiUtil.drawBar(graphics, barX, leaderBarY, 25, barHeight, hp, maxHp, GameText.colorPalette[2], 4079166, true);
                        UiUtil.drawBar(graphics, barX, leaderBarY + barHeight, 25, barHeight, mp, maxMp, GameText.colorPalette[8], 4079166, true);
                        // leader marker
                        graphics.setColor(GameText.colorPalette[2]);
                        // A square marker two pixels right of the 25-pixel bars.
                        graphics.fillRect(barX + 25 + 2, leaderBarY, barHeight << 1, (barHeight << 1) + 1);
                    } else {
                        graphics.setColor(GameText.colorPalette[0]);
                        graphics.drawString(UiUtil.truncate(name, 3), 2, listY + rowHeight * row, 20);
                        IconItem levelIcon;
                        (levelIcon = new IconItem(30, 8, 2, 0, 0)).setNumber(memberLevel);
                        levelIcon.setPosition(2, listBarY + rowHeight * row);
                        levelIcon.paint(graphics);
                        UiUtil.drawBar(graphics, barX, listBarY + rowHeight * row, 25, barHeight, hp, maxHp, GameText.colorPalette[2], 4079166, true);
                        UiUtil.drawBar(graphics, barX, listBarY + rowHeight * row + barHeight, 25, barHeight, mp, maxMp, GameText.colorPalette[8], 4079166, true);
                        row++;
                    }
                }
            }
        }
    }

    public final void onMemberMoved(int memberId, int direction, int tileX, int tileY, IntValue[] followers) {
        if (isInTeam() && (memberId == GameState.player.getId() || memberId == getLeaderId())) {
            // Only a non-leader with option 609 set reacts to these moves.
            if (!isSelfLeader() && menu.isOptionSet(609)) {
                Player player = GameState.player;
                int leaderId = getLeaderId();
                // The player's own move puts the player on the tile and sets the leader actor's
                // tile to the same place.
                if (memberId != leaderId) {
                    if (memberId == player.getId()) {
                        player.moveTo((byte) tileX, (byte) tileY, direction, player.facing, 0);
                        Actor leader;
                        (leader = GameState.findActor(getLeaderId())).tileX = (byte) tileX;
                        leader.tileY = (byte) tileY;
                    }
                    return;
                }
                int size = GameState.history.size();
                Actor previous = null;
                // each member walks to the tile of the one before it
                for (int i = 0; i < size; i++) {
                    Value[] member;
                    int id;
                    Actor actor;
                    if ((actor = GameState.findActor(id = getMemberId(member = (Value[]) GameState.history.elementAt(i)))) != null) {
                        if (id == leaderId) {
                            actor.tileX = (byte) tileX;
                            actor.tileY = (byte) tileY;
                        } else {
                            // Relies on the leader being first in history, as onLeaderChanged
                            // keeps it, so previous is set before any non-leader reaches this
                            // line.
                            actor.moveTo(previous.tileX, previous.tileY, direction, actor.facing, 1);
                        }
                        actor.heading = (byte) direction;
                        previous = actor;
                    }
                }
                // The player ends the chain on the last member's tile. If no member actor was
                // found, the player takes the leader's tile directly.
                if (previous != null) {
                    player.moveTo(previous.tileX, previous.tileY, direction, player.facing, 1);
                } else {
                    player.tileX = (byte) tileX;
                    player.tileY = (byte) tileY;
                }
                player.heading = (byte) direction;
            }
        } else {
            // A team member moving outside the follow chain is snapped to its tile with mode 2.
            // The camera returns to the player and code 54 reports the member id.
            if (GameState.findActor(memberId) != null && isMember(GameState.findActor(memberId))) {
                Actor actor = GameState.findActor(memberId);
                Sprite sprite = actor;
                actor.moveTo(tileX, tileY, direction, direction, 2);
                sprite.setTile(tileX, tileY);
                Camera.getInstance().follow(GameState.player);
                Packet.getInstance();
                Packet.send(1023, new ShortValue((short) 54), new IntValue(memberId));
                return;
            }
            Sprite sprite;
            if ((sprite = GameState.findActor(memberId)) != null) {
                sprite.targetX = (byte) tileX;
                sprite.targetY = (byte) tileY;
                Sprite previous = sprite;
                sprite.walkTo((byte) tileX, (byte) tileY, (byte) direction);
                // Each follower walks to the previous target. Null ids and unknown actors are
                // skipped without breaking the chain.
                for (int i = 0; i < followers.length; i++) {
                    IntValue followerId;
                    Actor follower;
                    if (followers[i] != null && (follower = GameState.findActor((followerId = followers[i]).value)) != null) {
                        follower.followTo(previous.targetX, previous.targetY, direction, follower.facing, 0);
                        previous = follower;
                        follower.walkTo(follower.targetX, follower.targetY, (byte) direction);
                    }
                }
            }
        }
    }

    /**
     * The avatar is restored before the team data is cleared, because restoreAvatar checks
     * membership against history and isInTeam.
     */
    public final void onMemberLeft(int memberId) {
        restoreAvatar(memberId, false);
        if (memberId == GameState.player.getId()) {
            if (Player.following) {
                Packet.getInstance();
                // Code 18 goes out with the leader id before clearTeamData, since getLeaderId
                // throws once teamLeader is null.
                Packet.send(1023, new ShortValue((short) 18), new IntValue(getLeaderId()));
                Player.following = false;
                GameState.player.heading = -1;
            }
            // Unlike clearTeam, this keeps the request cache and leaves following to the step
            // above.
            clearTeamData();
            ScreenStack.getInstance().dismissScreen(80);
            return;
        }
        removeMember(memberId);
        refreshMemberGrid(ScreenStack.getInstance().findScreen(80));
    }

    /**
     * Throws IllegalStateException when there is no leader record. Callers test teamLeader or
     * isSelfLeader first.
     */
    public static int getLeaderId() {
        if (GameState.teamLeader == null) {
            throw new IllegalStateException("\u65e0\u961f\u957f\u4fe1\u606f.");
        }
        // Slot 1 holds the id, the same slot getMemberId reads.
        return GameState.teamLeader[1].intValue();
    }

    public static int getMemberId(Value[] member) {
        IntValue id;
        return (id = (IntValue) member[1]).value;
    }

    /**
     * Moves the leader's actor to the end of actors. Throws when there is no leader record.
     */
    public final void bringLeaderToFront() {
        Vector actors = GameState.actors;
        int leaderId;
        Actor leader;
        if ((leader = GameState.findActor(leaderId = getLeaderId())) != null) {
            actors.removeElement(leader);
            actors.addElement(leader);
        }
    }

    public final void handleTaskCommand(GameScreen screen) {
        TextList commandList = (TextList) screen.getWidget(62009);
        GridView grid = (GridView) screen.getWidget(62008);
        // Two cells per task, so cursor 5 selects task 2. The NPC grid on screen 47 uses the same
        // pairing.
        Value[] task = (Value[]) tasks.elementAt(grid.getCursor() >> 1);
        Vector avatars = GameState.avatars;
        GameScreen npcScreen = ScreenStack.getInstance().findScreen(47);
        Sprite npc = (Avatar) avatars.elementAt(((GridView) npcScreen.getWidget(47003)).getCursor() >> 1);
        if (commandList.getSelectedText().equals(GameText.menuLabels[26])) {
            ByteValue done;
            ByteValue required;
            // Commands are refused once done reaches required.
            if ((done = (ByteValue) task[2]).value >= (required = (ByteValue) task[3]).value) {
                ScreenStack.getInstance().showMessage("", GameText.messages[496], 112, 0, (GameCanvas.screenHeight >> 1) - 40, 2000L);
                return;
            }
            Packet.getInstance();
            ByteValue command = new ByteValue((byte) 3);
            Packet.send(1526, command, new IntValue(npc.getAttribute(0)), (IntValue) task[0], new IntValue(Session.sceneId));
            // After command 3 every screen except 0 is cleared.
            ScreenStack.getInstance().clearExcept(0);
            return;
        }
        if (commandList.getSelectedText().equals(GameText.menuLabels[2])) {
            ByteValue done;
            ByteValue required;
            if ((done = (ByteValue) task[2]).value >= (required = (ByteValue) task[3]).value) {
                ScreenStack.getInstance().showMessage("", GameText.messages[497], 112, 0, (GameCanvas.screenHeight >> 1) - 40, 2000L);
                return;
            }
            Packet.getInstance();
            ByteValue command = new ByteValue((byte) 2);
            Packet.send(1526, command, new IntValue(npc.getAttribute(0)), (IntValue) task[0]);
            return;
        }
        // Closes the command list and both the task and NPC screens.
        if (commandList.getSelectedText().equals(GameText.menuLabels[28])) {
            screen.hideWidget(62009);
            screen.setCurrentId(62008);
            ScreenStack.getInstance().dismissScreen(62);
            ScreenStack.getInstance().dismissScreen(47);
        }
    }

    /**
     * Pages are 1-based. Slot 0 holds the current page and slot 1 the page count. The slot is
     * updated before the request is sent.
     */
    public static void previousPage(GameScreen screen) {
        ByteValue current;
        byte page;
        if ((page = (current = (ByteValue) screen.getSlot(0)).value) > 1) {
            screen.setSlot(0, new ByteValue((byte) (page - 1)));
            Vector avatars = GameState.avatars;
            GameScreen npcScreen = ScreenStack.getInstance().findScreen(47);
            Sprite npc = (Avatar) avatars.elementAt(((GridView) npcScreen.getWidget(47003)).getCursor() >> 1);
            Packet.getInstance();
            Packet.send(1526, new ByteValue((byte) 1), new ByteValue((byte) (page - 1)), new ByteValue((byte) 6), new IntValue(npc.serverId));
        }
    }

    public static void nextPage(GameScreen screen) {
        ByteValue current;
        byte page = (current = (ByteValue) screen.getSlot(0)).value;
        ByteValue pageCount;
        if (page < (pageCount = (ByteValue) screen.getSlot(1)).value) {
            screen.setSlot(0, new ByteValue((byte) (page + 1)));
            Vector avatars = GameState.avatars;
            GameScreen npcScreen = ScreenStack.getInstance().findScreen(47);
            Sprite npc = (Avatar) avatars.elementAt(((GridView) npcScreen.getWidget(47003)).getCursor() >> 1);
            Packet.getInstance();
            Packet.send(1526, new ByteValue((byte) 1), new ByteValue((byte) (page + 1)), new ByteValue((byte) 6), new IntValue(npc.serverId));
        }
    }

    public final void refreshTaskList(GameScreen screen) {
        if (screen != null) {
            ByteValue currentValue;
            byte page = (currentValue = (ByteValue) screen.getSlot(0)).value;
            ByteValue countValue;
            byte pageCount = (countValue = (ByteValue) screen.getSlot(1)).value;
            GridView grid;
            (grid = (GridView) screen.getWidget(62008)).clearCells();
            if (grid != null && tasks != null && tasks.size() > 0) {
                ((LabelItem) screen.getWidget(62005)).setText(page + "/" + pageCount);
                int size = tasks.size();
                grid.setTotalWidth(size << 1);
                for (int i = 0; i < size; i++) {
                    Value[] task;
                    String name = ((LabelValue) (task = (Value[]) tasks.elementAt(i))[1]).getText();
                    ByteValue doneValue;
                    byte done = (doneValue = (ByteValue) task[2]).value;
                    ByteValue requiredValue;
                    byte required = (requiredValue = (ByteValue) task[3]).value;
                    ByteValue stateValue;
                    byte state = (stateValue = (ByteValue) task[4]).value;
                    Widget nameLabel = new LabelItem(name, 0, 0);
                    Widget progressLabel = new LabelItem(done + "/" + required, 0, 0);
                    if (state == 0) {
                        nameLabel.color = GameText.colorPalette[3];
                        progressLabel.color = GameText.colorPalette[3];
                    } else if (state == 1) {
                        nameLabel.color = GameText.colorPalette[9];
                        progressLabel.color = GameText.colorPalette[9];
                    } else if (state == 2) {
                        nameLabel.color = GameText.colorPalette[2];
                        progressLabel.color = GameText.colorPalette[2];
                    }
                    grid.setCell(nameLabel, i << 1);
                    grid.setCell(progressLabel, (i << 1) + 1);
                }
                grid.refresh();
                int nextId = 62004;
                int previousId = 62003;
                // page buttons are dimmed unless they can be used
                ((LabelItem) screen.getWidget(previousId)).color = GameText.colorPalette[10];
                ((LabelItem) screen.getWidget(nextId)).color = GameText.colorPalette[10];
                // On the first page the previous button stays dimmed. Next lights only when more
                // pages follow.
                if (page <= 1) {
                    if (page < pageCount) {
                        ((LabelItem) screen.getWidget(nextId)).color = GameText.colorPalette[9];
                    }
                    return;
                }
                ((LabelItem) screen.getWidget(previousId)).color = GameText.colorPalette[9];
                if (page < pageCount) {
                    ((LabelItem) screen.getWidget(nextId)).color = GameText.colorPalette[9];
                }
            } else {
                // With no tasks, focus moves to the next button. Both buttons lose their action
                // (-1) and stay dimmed.
                screen.setCurrentId(62004);
                ((LabelItem) screen.getWidget(62004)).actionId = -1;
                ((LabelItem) screen.getWidget(62003)).actionId = -1;
                ((LabelItem) screen.getWidget(62004)).color = GameText.colorPalette[10];
                ((LabelItem) screen.getWidget(62003)).color = GameText.colorPalette[10];
            }
        }
    }
}
