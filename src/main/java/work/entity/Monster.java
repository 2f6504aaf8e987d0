/*
 * A unit of the kind GameState.monsterList holds, with a 30-slot attribute vector read by fixed
 * indexes. paint draws its sprite and label depending on GameScreen.menuMode and on whether
 * attribute 2 matches the player's owner id. The move helpers let Piece.canStep pick the tile
 * before placing or walking the unit.
 */
package work.entity;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import work.constants.GameText;
import work.main.Display;
import work.main.GameController;
import work.main.GameScreen;
import work.main.PetMenuScreen;

public final class Monster extends Unit {
    private boolean pending = false;

    public Monster(int ownerId, int unitId) {
        super(0, 0, (byte) 0, unitId, 0);
        this.ownerId = ownerId;
        this.layerIndex = 2;
        this.attributes = new Vector(30);

        this.textColor = GameText.colorPalette[0];
        this.altTextColor = 0;
    }

    public final void paint(Graphics g) {
        int sx = TileMap.getInstance().toScreenX(this.mapX);
        int sy = TileMap.getInstance().toScreenY(this.mapY) - TileMap.getInstance().getTileHeight(this.sizeX, this.sizeY);

        // Sprites of every monster are drawn while menuMode is below 2, or is 4 with spawning
        // allowed; in other modes only the one whose attribute 2 equals the player's owner id is
        // drawn.
        if ((GameScreen.menuMode != 4 || !PetMenuScreen.spawnAllowed) && GameScreen.menuMode >= 2) {
            if (this.getAttrInt(2) == GameState.player.getOwnerId()) {
                super.paintSprite(g, sx, sy);
            }
        } else {
            super.paintSprite(g, sx, sy);
        }

        // An odd menuMode hides other monsters' labels too: mode 3 shows only the player's own
        // sprite and label, while mode 4 with spawning allowed shows all sprites and, being even,
        // all labels.
        if ((GameScreen.menuMode & 1) != 0 && this.getAttrInt(2) != GameState.player.getOwnerId()) {
            return;
        }
        super.paintLabel(g, sx, sy);
    }

    public final int getOwnerId() {
        return this.getAttrInt(0);
    }

    public final String getLabel() {
        return this.getAttrString(3);
    }

    public final String getFormattedCode() {
        int code = this.getAttrInt(8);
        // Zero means no code and gives an empty string; others are padded, so 42 becomes "00042",
        // while a value of five digits or more is left as it is.
        if (code != 0) {
            // left-pad with zeros to five digits
            String s;
            for (s = "" + code; s.length() < 5; s = "0" + s) {
            }
            return s;
        }
        return "";
    }

    public final int getBaseValue() {
        return this.getAttrInt(1);
    }

    /**
     * Attribute readers under the names the panels use: 0 id, 1 type, 2 owner, 3 name, 4 level
     * (short), 5 state (byte).
     */
    public final int getId() {
        return this.getAttrInt(0);
    }

    public final int getInt(int index) {
        return this.getAttrInt(index);
    }

    public final int getValueAt(int index) {
        return this.getAttrInt(index);
    }

    public final int getStat(int index) {
        return this.getAttribute(index);
    }

    public final short getShortStat(int index) {
        return this.getAttrShort(index);
    }

    public final byte getByte(int index) {
        return this.getAttrByte(index);
    }

    public final String getString(int index) {
        return this.getAttrString(index);
    }

    public final String getText(int index) {
        return this.getAttrString(index);
    }

    public final void moveTo(int x, int y, byte dir) {
        // When Piece.canStep accepts the step, the unit jumps to the Piece.bestX/bestY it leaves;
        // otherwise onto (x, y) itself.
        if (Piece.canStep(x, y, dir)) {
            this.setPosition(Piece.bestX, Piece.bestY);
        } else {
            this.setPosition(x, y);
        }
        Display.dirty = true;
    }

    /**
     * Puts a following pet beside the tile its piece has just reached.
     */
    public final void setLocation(byte x, byte y, byte dir) {
        this.moveTo(x, y, dir);
    }

    public final void placeAt(int x, int y, byte dir) {
        // Same tile choice as moveTo, but hands the tile to moveToward instead of setting the
        // position, and does not mark the display dirty.
        if (Piece.canStep(x, y, dir)) {
            this.moveToward(Piece.bestX, Piece.bestY, false);
        } else {
            this.moveToward(x, y, false);
        }
    }

    public final void setPending(boolean pending) {
        this.pending = pending;
    }

    public final boolean isPending() {
        return this.pending;
    }

    public final boolean tryMove(byte dir, boolean blocked, int bx, int by) {
        // Java reads this as (turned and blocked) or stationary; then the facing is updated and
        // the animation looked up from attribute 1, the new facing and the sprite's name index is
        // played. Either way Unit.tryMove decides the result.
        if (this.facing != Unit.mapDirection(dir) && blocked || this.isStationary(0)) {
            this.facing = Unit.mapDirection(dir);
            int code = GameController.lookupValue(this.getAttrInt(1), 1, this.facing, this.sprite.nameIndex, 0);
            this.playAnim(code);
            this.moving = 1;
        }
        return super.tryMove(dir, blocked, bx, by);
    }
}
