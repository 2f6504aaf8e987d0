/*
 * Holds the session's shared state in static fields and offers lookup, add and remove helpers over
 * its lists. Record lists (specials, buildings, places) are matched by each PhoneRecord's mapX
 * field, towers and monsters by getOwnerId, and monsterList by attribute 0. initState must run
 * first, since the lists the helpers use are null until it builds them, and reset later clears
 * either the current map's data or, with full set, the whole session. Tower and monster removals
 * set Display.dirty so the screen is redrawn.
 */
package work.entity;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import app.sprite.Sprite;
import app.ui.Value;
import work.constants.GameText;
import work.constants.IntMap;
import work.main.Display;
import work.main.GameController;
import work.main.GameScreen;
import work.main.MenuScreen;
import work.main.PetMenuScreen;
import work.main.StatusPanel;

public final class GameState {
    /**
     * The player's piece; selectPlayerUnit, computeSpeedTier and the monster-unit helpers
     * dereference it, so it must be set before they run, and reset(true) sets it to null.
     */
    public static Boss player;
    public static Monster selectedMonster;
    public static Piece map;

    public static Vector places;
    public static Vector buildings;
    public static IntMap store;
    public static Vector towers;
    public static Vector images;
    public static Vector monsters;
    public static Vector spawnPoints;
    public static Vector bossQueue;
    public static Vector friends;
    public static Vector blacklist;
    public static Vector waves;
    public static Vector walls;
    public static Vector traps;
    public static Vector monsterList;
    public static Vector events;
    public static Vector specials;
    public static Vector rewards;
    public static Vector units;
    public static Value[] slotsArray;
    public static Image background;
    public static Vector pendingBosses;
    public static Vector notes;
    public static Vector listeners;
    public static Vector timers;

    /**
     * Starts true; removePlace sets it back to true once no remaining place is of kind 8, and
     * reset(true) does too. Nothing in this class sets it false.
     */
    public static boolean paused = true;
    public static Vector queue;
    public static Value lastSelected;
    public static Value[] lastSelectedArray;
    public static Vector history;

    public static Hashtable properties = null;
    public static Vector cache;
    public static Sprite startupRecord;
    /** Markers of the overview map, built once per map and merged again when the player moves. */
    public static Vector pathMarkers;
    /** While set, the map screen leaves out its status label. */
    public static boolean labelHidden;
    /** In a battle, the map piece of the partner that fights beside the player. */
    public static Piece partnerMonster;

    /**
     * Appends a new record without checking for an existing one with the same mapX, so duplicates
     * are possible and the find and remove helpers act only on the first.
     */
    public static PhoneRecord addSpecial(int id, int kind, int mapX) {
        PhoneRecord p = new PhoneRecord(id, kind, mapX);
        specials.addElement(p);
        return p;
    }

    /**
     * The id is compared with each record's mapX field. Returning right after removeElementAt
     * keeps the loop from running on with the count taken before the list shrank.
     */
    public static void removeSpecial(int id) {
        int count = specials.size();
        for (int i = 0; i < count; i++) {
            PhoneRecord s = (PhoneRecord) specials.elementAt(i);
            if (s.mapX == id) {
                specials.removeElementAt(i);
                return;
            }
        }
    }

    public static PhoneRecord findSpecial(int id) {
        int count = specials.size();
        for (int i = 0; i < count; i++) {
            PhoneRecord s = (PhoneRecord) specials.elementAt(i);
            if (s.mapX == id) {
                return s;
            }
        }
        return null;
    }

    public static Monster findMonsterById(int id) {
        for (int i = 0; i < monsterList.size(); i++) {
            Monster m = (Monster) monsterList.elementAt(i);
            if (m.getAttrInt(0) == id) {
                return (Monster) monsterList.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Picks the first monsterList entry whose attribute byte 7 is 1, moves it beside the player's
     * tile with the player's facing, and makes it player.owner; if none matches, player.owner is
     * left as it was.
     */
    public static void selectPlayerUnit() {
        int count = monsterList.size();
        for (int i = 0; i < count; i++) {
            Monster m = (Monster) monsterList.elementAt(i);
            if (m.getAttrByte(7) == 1) {
                m.moveTo(player.sizeX, player.sizeY, player.facing);
                player.owner = m;
                return;
            }
        }
    }

    /**
     * Marks every slot with -1; a null array is skipped, but each element must be non-null.
     */
    public static void resetSlots() {
        if (slotsArray != null) {
            int len = slotsArray.length;
            for (int i = 0; i < len; i++) {
                slotsArray[i].setValue(-1);
            }
        }
    }

    public static PhoneRecord createBuilding(int id, int kind, int mapX) {
        PhoneRecord p = new PhoneRecord(id, kind, mapX);
        buildings.addElement(p);
        return p;
    }

    public static void removeBuilding(int id) {
        int count = buildings.size();
        for (int i = 0; i < count; i++) {
            PhoneRecord s = (PhoneRecord) buildings.elementAt(i);
            if (s.mapX == id) {
                buildings.removeElementAt(i);
                return;
            }
        }
    }

    public static PhoneRecord findBuilding(int id) {
        int count = buildings.size();
        for (int i = 0; i < count; i++) {
            PhoneRecord s = (PhoneRecord) buildings.elementAt(i);
            if (s.mapX == id) {
                return s;
            }
        }
        return null;
    }

    public static PhoneRecord addPlace(int id, int kind, int mapX) {
        PhoneRecord p = new PhoneRecord(id, kind, mapX);
        places.addElement(p);
        return p;
    }

    /**
     * When a place with the same mapX already exists, the new record is dropped and the old one
     * kept.
     */
    public static void addPlaceIfAbsent(PhoneRecord p) {
        PhoneRecord s = null;
        for (int i = 0; i < places.size(); i++) {
            if (((PhoneRecord) places.elementAt(i)).mapX == p.mapX) {
                s = (PhoneRecord) places.elementAt(i);
                break;
            }
        }
        if (s == null) {
            places.addElement(p);
        }
    }

    public static void removePlace(int id) {
        int count = places.size();
        boolean needReeval = false;
        for (int i = 0; i < count; i++) {
            PhoneRecord s = (PhoneRecord) places.elementAt(i);
            if (s.mapX == id) {
                // Only removing a place of kind 8 can change the paused flag below.
                if (StatusPanel.isInKindRange(s.tileX, 8)) {
                    needReeval = true;
                }
                places.removeElementAt(i);
                // The menu action is reset only when a place was actually removed.
                MenuScreen.getInstance().setAction(0);
                break;
            }
        }
        // set the flag again once no remaining place is of kind 8
        if (!paused && needReeval) {
            // If no places remain, the loop body never runs, so paused is set here.
            int c = places.size();
            if (c == 0) {
                paused = true;
            }
            // Stops at the first remaining place of kind 8; reaching the last index without one
            // sets paused. Kinds [1, 8] leave paused false; kinds [1, 1] set it when i reaches 1.
            for (int i = 0; i < c; i++) {
                PhoneRecord s = (PhoneRecord) places.elementAt(i);
                if (StatusPanel.isInKindRange(s.tileX, 8)) {
                    break;
                }
                if (i == c - 1) {
                    paused = true;
                }
            }
        }
    }

    public static PhoneRecord findPlace(int id) {
        int count = places.size();
        for (int i = 0; i < count; i++) {
            PhoneRecord p = (PhoneRecord) places.elementAt(i);
            if (p.mapX == id) {
                return p;
            }
        }
        return null;
    }

    /**
     * Matches on Tower.getOwnerId, which is the tower's attribute 0, and returns the first hit.
     */
    public static Tower findTower(int id) {
        int count = towers.size();
        for (int i = 0; i < count; i++) {
            Tower t = (Tower) towers.elementAt(i);
            if (t.getOwnerId() == id) {
                return t;
            }
        }
        return null;
    }

    public static Tower getOrCreateTower(int id, int kind) {
        Tower t;
        // A new tower is built from kind only; findTower(id) finds it on a later call only once
        // its attribute 0 equals id.
        if ((t = findTower(id)) == null) {
            t = new Tower(kind);
            towers.addElement(t);
        }
        return t;
    }

    public static void removeTower(int id) {
        int count = towers.size();
        for (int i = 0; i < count; i++) {
            Tower t = (Tower) towers.elementAt(i);
            if (t.getOwnerId() == id) {
                // A selection naming the removed tower is cleared first, so Unit.selected does not
                // keep pointing at the removed tower.
                if (Unit.selected != null && Unit.selected.getOwnerId() == id) {
                    Unit.selected = null;
                }
                towers.removeElementAt(i);
                Display.dirty = true;
                return;
            }
        }
    }

    /**
     * Compares the player's priority with two bounds, the low one checked first: below id gives
     * 10, above kind gives 2, otherwise 3. With priority 5, id 3 and kind 8 the result is 3; with
     * priority 2 and id 3 it is 10 whatever kind is.
     */
    public static int computeSpeedTier(int id, int kind) {
        byte p = player.getPriority();
        if (p < id) {
            return 10;
        }
        if (p > kind) {
            return 2;
        }
        return 3;
    }

    /**
     * Palette index of a ranking row from its two colour bytes: a row whose first byte is set is
     * shown in the palette entry named by the second, any other row in entry 0.
     */
    public static int colorIndex(byte marked, byte entry) {
        if (marked != 0) {
            return entry;
        }
        return 0;
    }

    public static Piece findMonster(int id) {
        int count = monsters.size();
        for (int i = 0; i < count; i++) {
            Piece p = (Piece) monsters.elementAt(i);
            if (p.getOwnerId() == id) {
                return p;
            }
        }
        return null;
    }

    /**
     * Returns an existing piece unchanged, ignoring the label and position arguments; only when
     * none has this owner id is a new Piece built, with id among its constructor arguments, and
     * appended to monsters.
     */
    public static Piece getOrCreateMonster(int id, String label, int mapX, int mapY, int direction, int x, int y) {
        Piece p;
        if ((p = findMonster(id)) == null) {
            p = new Piece(mapX, mapY, (byte) 0, direction, x, id, label);
            monsters.addElement(p);
        }
        return p;
    }

    public static void removeMonster(int id) {
        int count = monsters.size();
        for (int i = 0; i < count; i++) {
            Piece p = (Piece) monsters.elementAt(i);
            if (p.getOwnerId() == id) {
                monsters.removeElementAt(i);
                Display.dirty = true;
                return;
            }
        }
    }

    /**
     * Id 0 means no unit and yields null. The player's id is checked before the monsters list, so
     * the player's own piece answers first; the result is that piece's owner, which may itself be
     * null.
     */
    public static Monster getMonsterUnit(int id) {
        if (id == 0) {
            return null;
        }
        if (id == player.getOwnerId()) {
            return player.owner;
        }
        int count = monsters.size();
        for (int i = 0; i < count; i++) {
            Piece p = (Piece) monsters.elementAt(i);
            if (p.getOwnerId() == id) {
                return p.owner;
            }
        }
        return null;
    }

    /**
     * Finds the piece by the same rules as getMonsterUnit and clears its owner, marking the
     * display dirty; an unknown id or 0 changes nothing.
     */
    public static void clearMonsterUnit(int id) {
        if (id == 0) {
            return;
        }
        if (id == player.getOwnerId()) {
            player.owner = null;
            Display.dirty = true;
            return;
        }
        int count = monsters.size();
        for (int i = 0; i < count; i++) {
            Piece p = (Piece) monsters.elementAt(i);
            if (p.getOwnerId() == id) {
                p.owner = null;
                Display.dirty = true;
                return;
            }
        }
    }

    /**
     * Must run before any helper here, since the lists they scan are null until built. The startup
     * sprite is loaded from resource path 3 and set to animation 14.
     */
    public static void initState() {
        new Vector(2);
        buildings = new Vector(2);
        places = new Vector(2);
        towers = new Vector(2);
        monsters = new Vector(2);
        store = new IntMap();
        images = new Vector();
        spawnPoints = new Vector(2);
        friends = new Vector(2);
        blacklist = new Vector(2);
        events = new Vector(7);
        bossQueue = new Vector();
        history = new Vector(5);
        properties = new Hashtable();
        cache = new Vector(6);
        new Vector(2);
        waves = new Vector(2);
        walls = new Vector(2);
        traps = new Vector(2);
        // monsterList, events, specials and rewards are created only here; reset(true) empties
        // them with removeAllElements rather than replacing them, so other references to these
        // vectors stay the same objects.
        monsterList = new Vector(2);
        specials = new Vector(2);
        rewards = new Vector(2);
        units = new Vector(2);
        slotsArray = new Value[4];
        pendingBosses = new Vector();
        listeners = new Vector();
        timers = new Vector();
        notes = new Vector();

        startupRecord = Sprite.load(GameText.startMapId, GameText.resourcePaths[3], 0);
        startupRecord.setAnimation(14, 0);
    }

    /**
     * Scans places, not towers, and collects the records whose tileX StatusPanel.isInKindRange
     * accepts for kind 1, in list order, into a new vector that is empty when none match.
     */
    public static Vector getVisibleTowers(int kind) {
        Vector result = new Vector();
        int count = places.size();
        for (int i = 0; i < count; i++) {
            PhoneRecord s = (PhoneRecord) places.elementAt(i);
            if (StatusPanel.isInKindRange(s.tileX, 1)) {
                result.addElement(s);
            }
        }
        return result;
    }

    /**
     * Clears state in two scopes. The part after the full block always runs and drops the current
     * map's data: piece and record lists are replaced by new vectors, the store is cleared,
     * background and pathMarkers are dropped and cached sprites evicted. With full set, the
     * session goes too: player and selection, menu and pet-menu data, slots, records and flags,
     * ending with paused set true.
     */
    public static void reset(boolean full) {
        StatusPanel.getInstance().level = 1;
        // Level, queue, listeners and timers are reset in both scopes.
        StatusPanel.getInstance().clearQueue(false);
        listeners.removeAllElements();
        timers.removeAllElements();

        if (full) {
            MenuScreen.getInstance().currentText = null;
            StatusPanel.getInstance().extraNames = null;
            StatusPanel.getInstance().levels = null;
            StatusPanel.getInstance().extraIds = null;
            StatusPanel.getInstance().counts2 = null;
            MenuScreen.getInstance().counts = null;
            MenuScreen.getInstance().heights = null;
            MenuScreen.getInstance().channelName = null;
            MenuScreen.getInstance().iconSprite = null;
            MenuScreen.getInstance().hint = null;
            MenuScreen.getInstance().icon = null;
            MenuScreen.getInstance();
            MenuScreen.locked = false;
            PetMenuScreen.getInstance().lastRefreshTime = 0;
            PetMenuScreen.getInstance().actionType = 0;
            MenuScreen.getInstance().iconSprite = null;
            PetMenuScreen.spawnAllowed = true;
            pendingBosses = null;
            pendingBosses = new Vector(1);
            listeners = null;
            listeners = new Vector(1);
            timers = null;
            timers = new Vector(1);
            selectedMonster = null;
            player = null;
            buildings = null;
            buildings = new Vector(2);
            friends = null;
            friends = new Vector(2);
            cache = null;
            cache = new Vector(2);
            history.removeAllElements();
            places = null;
            places = new Vector(2);
            lastSelectedArray = null;
            Boss.stopped = false;
            Boss.paused = false;
            GameText.initialized = false;
            GameText.busy = false;

            PetMenuScreen pm = PetMenuScreen.getInstance();
            pm.petListNormal.removeAllElements();
            pm.petListFive.removeAllElements();
            pm.petListTwo.removeAllElements();
            pm.petListThree.removeAllElements();
            pm.petListFour.removeAllElements();
            pm.petListZero.removeAllElements();
            pm.nameList.removeAllElements();
            pm.historyList.removeAllElements();
            pm.slotTriples.removeAllElements();
            // The ten slot lists start as null entries.
            pm.slotLists = new Vector[10];

            events.removeAllElements();
            monsterList.removeAllElements();
            specials.removeAllElements();
            GameScreen.menuMode = 0;
            lastSelected = null;
            rewards.removeAllElements();
            slotsArray = null;
            StatusPanel.getInstance().buttons2 = null;
            GameController.getInstance().setFlag(-1, true);
            paused = true;
        }

        // From here on the work is shared by both scopes.
        map = null;
        store.clear();
        towers = null;
        towers = new Vector(2);
        images = null;
        images = new Vector(2);
        monsters = null;
        monsters = new Vector(2);
        spawnPoints = null;
        spawnPoints = new Vector(2);
        walls = null;
        walls = new Vector(2);
        traps = null;
        traps = new Vector(2);
        traps.removeAllElements();

        GameController.getInstance().setFlag(1, false);
        GameController.getInstance().setFlag(128, true);

        units = null;
        units = new Vector(2);
        waves = null;
        waves = new Vector(2);

        new Vector(2);
        TileMap.getInstance().drawList = null;
        TileMap.getInstance().drawList = new Vector(5);

        pendingBosses = null;
        pendingBosses = new Vector(5);
        notes = null;
        notes = new Vector();
        background = null;
        // The overview markers belong to one map, so they are dropped with it.
        pathMarkers = null;

        MenuScreen.cachedEntries = null;
        work.constants.Sprite.evictAll();
    }

}
