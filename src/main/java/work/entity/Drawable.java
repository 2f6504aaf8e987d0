/*
 * Base for drawn objects: byte offset, size and layer fields, plus paint and update hooks that do
 * nothing unless overridden.
 */
package work.entity;

import javax.microedition.lcdui.Graphics;

public abstract class Drawable {
    public byte offsetX;
    public byte offsetY;
    public byte sizeX;
    public byte sizeY;
    public byte layerIndex;

    public void paint(Graphics graphics) {
    }

    public void update(int delta) {
    }
    
}
