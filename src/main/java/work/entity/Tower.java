/*
 * A map unit whose id selects how it is drawn: ids from 500000 to 599999 sit on layer 16 and paint
 * a single static frame, all others paint their sprite plus a status icon chosen by state. Labels
 * appear only while the tower is Unit.selected. refresh and place put the tower on a tile, and
 * tryMove turns it before delegating to Unit.
 */
package work.entity;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.ui.UiUtil;
import work.constants.GameText;
import work.constants.Sprite;
import work.main.GameController;

public final class Tower extends Unit {
    private int frame = 0;
    /**
     * Loaded once when the class initialises; state picks which of the two is drawn.
     */
    private static Image[] icons = {
            Sprite.getImage(5841322),
            Sprite.getImage(5830722)
    };

    public byte state;

    public Tower(int id) {
        super(0, 0, (byte) 0, id, 0);
        this.attributes = new Vector(10);
        this.layerIndex = 8;
        this.textColor = GameText.colorPalette[4];
        this.altTextColor = 0;

        // For id 512340 the type is 5 and the frame index is 12340 / 10 = 1234; loadFrames must
        // run before Sprite.frames is read at that index for the offsets.
        int type = id / 100000;
        if (type == 5) {
            this.layerIndex = 16;
            Sprite.loadFrames(new short[]{(short) ((id % 100000) / 10)});
            this.offsetX = Sprite.frames[(id % 100000) / 10].offsetX;
            this.offsetY = Sprite.frames[(id % 100000) / 10].offsetY;
        }
    }

    public final int getCategory() {
        return this.getAttrShort(4);
    }

    public final void paint(Graphics g) {
        int sx = TileMap.getInstance().toScreenX(this.mapX);
        int sy = TileMap.getInstance().toScreenY(this.mapY) - TileMap.getInstance().getTileHeight(this.sizeX, this.sizeY);

        if (this.layerIndex == 16) {
            int code = this.getAttrInt(3);
            // The same packing is applied to attribute 3, and the last digit gives the paint flags
            // (1 mirrors). For example 512341 draws frame 1234 mirrored.
            Sprite.frames[(code % 100000) / 10].paintFrame(g, sx, sy, 0, code % 10);
            if (Unit.selected != null && Unit.selected.getOwnerId() == this.getAttrInt(0)) {
                super.paintLabel(g, sx, sy);
            }
            // Type-5 towers return before the toggle below, so their frame never changes.
            return;
        }

        super.paintSprite(g, sx, sy);

        if (Unit.selected != null && Unit.selected.getOwnerId() == this.getAttrInt(0)) {
            super.paintLabel(g, sx, sy);
        }

        Image icon = null;
        int idx = 0;
        int fx = 0;
        // States 1 to 4 map to (icon, base frame): 1 to (0, 4), 2 to (1, 2), 3 to (1, 0), 4 to (0,
        // 0); any other state draws no icon.
        switch (this.state) {
            case 1:
                idx = 0;
                fx = 4;
                icon = icons[idx];
                break;
            case 2:
                idx = 1;
                fx = 2;
                icon = icons[idx];
                break;
            case 3:
                idx = 1;
                fx = 0;
                icon = icons[idx];
                break;
            case 4:
                idx = 0;
                fx = 0;
                icon = icons[idx];
                break;
            default:
                fx = 0;
                icon = null;
                break;
        }

        if (icon != null) {
            // The width comes from Sprite.groupOf for the same image id and falls back to the
            // whole image width when that gives 0.
            int w = Sprite.groupOf(idx == 1 ? 5830722 : 5841322);
            if (w == 0) w = icon.getWidth();
            try {
                // Any exception from the draw is swallowed, so paint still reaches the frame
                // toggle.
                UiUtil.drawImageRegion(g, icon, sx - 5, sy - 50 - icon.getHeight(), fx + this.frame, w, 0);
            } catch (Exception e) {
            }
        }

        // alternate between the two icon frames on each paint
        if (this.frame > 0) {
            this.frame = 0;
        } else {
            this.frame = 1;
        }
    }

    public final void applyBonus() {
        // Attribute 3 value 7 gives key 7011; with no sprite, no name index or no entry for the
        // key nothing plays, otherwise the stored string is parsed as the animation code.
        int key = this.getAttrInt(3) * 1000 + 11;
        if (this.sprite == null || this.sprite.nameIndex == null || this.sprite.nameIndex.get(key) == null) {
            return;
        }
        this.playAnim(Integer.parseInt((String) this.sprite.nameIndex.get(key)));
    }

    public final void refresh() {
        int code = this.getAttrInt(3);
        // The shorts are narrowed to bytes, so tiles outside -128..127 wrap.
        this.sizeX = (byte) this.getAttrShort(1);
        this.sizeY = (byte) this.getAttrShort(2);
        this.updateScreenPos();
        this.stopMoving();
        // Only the last two digits of attribute 3 choose the animation: 512345 plays 45.
        this.playAnim(code % 100);
    }

    /**
     * Puts the tower on a tile at once, facing the given way, as Piece.place does for a piece.
     */
    public final void place(int tileX, int tileY, byte facing) {
        this.setPosition(tileX, tileY);
        this.pendingFacing = facing;
        this.stopMoving();
    }

    /**
     * A highlighted tower's label takes the own-side colour (palette entry 6, as computeColors
     * gives the player's units); otherwise the tower colour it was built with (entry 4).
     */
    public final void setHighlighted(boolean highlighted) {
        this.textColor = GameText.colorPalette[highlighted ? 6 : 4];
    }

    public final int getOwnerId() {
        return this.getAttrInt(0);
    }

    public final String getLabel() {
        return this.getAttrString(6);
    }

    public final boolean tryMove(byte dir, boolean blocked, int bx, int by) {
        // Turns and replays an animation only when blocked and the facing differs; the animation
        // is looked up from attribute 3.
        if (this.facing != dir && blocked) {
            this.facing = Unit.mapDirection(dir);
            int code = GameController.lookupValue(this.getAttrInt(3), 1, this.facing, this.sprite.nameIndex, 0);
            this.playAnim(code);
            this.moving = 1;
        }
        return super.tryMove(dir, blocked, bx, by);
    }
}
