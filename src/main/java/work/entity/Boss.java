/*
 * Map piece that GameState keeps as the player, with own-side text colours, getters that read its
 * attribute vector at fixed indexes, and a saved copy of its tile so a move can be noticed. The
 * static flags on the class are shared by the whole game; GameState.reset(true) sets stopped and
 * paused back to false. chooseDirection resolves a target tile and snaps the piece there, centring
 * the map, when the leader's piece is off screen.
 */
package work.entity;

import java.util.Vector;

import work.constants.GameText;
import work.main.StatusPanel;

public final class Boss extends Piece {
    public static Vector bossList;
    public static boolean loaded = false;
    public static volatile boolean paused = false;
    public static volatile boolean stopped = false;
    public static boolean debugMode = false;
    public static volatile boolean muted = false;
    public static boolean locked = false;
    /** Set when a tap on the map starts a walk, so a later tap may re-target it. */
    public static boolean touchWalk = false;
    /** The tile last recorded by updateIfMoved. */
    private byte savedSizeX;
    private byte savedSizeY;

    public Boss(int mapX, int mapY, byte direction, int facing, int frame, int sizeX, int sizeY, String label) {
        super(mapX, mapY, (byte) 0, facing, frame, sizeY, label);
        this.layerIndex = 1;

        this.textColor = GameText.colorPalette[6];
        this.altTextColor = 0;
        this.labelColor = GameText.colorPalette[3];
        this.labelOffset2 = 0;
        this.updateHealthBar();
    }

    /**
     * Returns true while sizeX/sizeY differ from the saved tile; only a call with save true
     * records the new tile, so a caller can test first and commit later. Saved (3,4), now (3,5):
     * true, and after a saving call the next call returns false until the tile changes again.
     */
    public final boolean updateIfMoved(boolean save) {
        if (this.savedSizeX != this.sizeX || this.savedSizeY != this.sizeY) {
            if (save) {
                this.savedSizeX = this.sizeX;
                this.savedSizeY = this.sizeY;
            }
            return true;
        }
        return false;
    }

    public final int getOwnerId() {
        return this.getAttrInt(2);
    }

    public final String getLabel() {
        return this.getAttrString(4);
    }

    public final short getKind() {
        return this.getAttrShort(8);
    }

    public final byte getState() {
        return this.getAttrByte(22);
    }

    public final String getDescription() {
        return this.getAttrString(38);
    }

    public final int getRange() {
        return this.getAttrInt(37);
    }

    public final byte getPriority() {
        return this.getAttrByte(5);
    }

    public final int getBaseValue() {
        return this.getAttrInt(3);
    }

    public final int getSubtype() {
        // The byte is widened to int, so a stored byte above 127 comes back negative.
        return this.getAttrByte(39);
    }

    public final void chooseDirection(int x, int y, int direction, int pathId, int timerId) {
        if (Piece.canStep(x, y, direction)) {
            this.lastMoveX = (byte) Piece.bestX;
            this.lastMoveY = (byte) Piece.bestY;
        } else {
            this.lastMoveX = (byte) x;
            this.lastMoveY = (byte) y;
        }
        TileMap tileMap = TileMap.getInstance();
        StatusPanel.getInstance();
        // Snaps only when the piece found for the leader id is not visible; otherwise lastMoveX/Y
        // are merely recorded.
        if (!tileMap.isVisible(GameState.findMonster(StatusPanel.getLeaderId()), TileMap.tileWidth, TileMap.tileHeight)) {
            this.setPosition(this.lastMoveX, this.lastMoveY);
            TileMap.getInstance().centerOn(this);
        }
    }
}
