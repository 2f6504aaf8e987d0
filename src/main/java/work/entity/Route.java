/*
 * Collects sprite clips in the slots vector in the order added, each loaded, set to an animation
 * and activated.
 */
package work.entity;

import java.util.Vector;

import app.sprite.Sprite;
import work.constants.GameText;

public final class Route {
    public Vector slots = null;

    public Route() {
        this.slots = new Vector();
    }

    public final void addClip(String name, int clipIndex) {
        Sprite clip = Sprite.load(name, GameText.resourcePaths[3], 0);
        // Nothing is added when Sprite.load returns null.
        if (this.slots != null && clip != null) {
            clip.setAnimation(clipIndex, 0);
            clip.activate();
            this.slots.addElement(clip);
        }
    }

    /**
     * Other names the callers use for addClip; play takes the sprite's numeric id.
     */
    public final void addEffect(String name, int clipIndex) {
        addClip(name, clipIndex);
    }

    public final void play(int spriteId, int clipIndex) {
        addClip(Integer.toString(spriteId), clipIndex);
    }
}
