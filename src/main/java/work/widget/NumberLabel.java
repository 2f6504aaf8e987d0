/*
 * Draws an integer as a row of glyphs cut from one of five shared sprite strips, chosen by
 * digitSet. setValue turns the number into text and caches its pixel width. paint uses that width
 * to align the row horizontally, centers it vertically and hands each character to drawDigit,
 * which clips to one glyph cell and shifts the strip so the wanted glyph shows.
 */
package work.widget;

import app.ui.UiUtil;
import javax.microedition.lcdui.Graphics;
import work.constants.GameText;
import work.constants.Sprite;

public final class NumberLabel extends Widget
{
    private String text;
    private int value;
    private int textWidth;
    private int digitHeight;
    private int digitWidth;
    private int minHeight;
    private int digitSet;
    public int designWidth;
    public long designHeight;
    /**
     * Shared by every instance and filled by the first constructor call; digitSet indexes it, so
     * it must lie in 0 to 4.
     */
    private static Sprite[] digitImages;
    
    public NumberLabel(final int n, final int n2, final int digitSet, final int n3, final int n4) {
        super(n, n2, n3);
        this.digitSet = digitSet;
        if (NumberLabel.digitImages == null) {
            (NumberLabel.digitImages = new Sprite[5])[0] = new Sprite(5542329);
            NumberLabel.digitImages[1] = new Sprite(5570708);
            NumberLabel.digitImages[2] = new Sprite(5560507);
            NumberLabel.digitImages[3] = new Sprite(5910909);
            NumberLabel.digitImages[4] = new Sprite(5971214);
        }
        this.setValue(0);
        this.digitHeight = NumberLabel.digitImages[this.digitSet].getHeight();
        this.digitWidth = NumberLabel.digitImages[this.digitSet].computeWidth();
        this.minHeight = NumberLabel.digitImages[this.digitSet].getHeight();
    }
    
    public final void setStyle(final int n, final boolean b) {
        super.setStyle(n, b);
    }
    
    /**
     * Zero always recomputes, so the constructor's setValue(0) fills text and textWidth although
     * value already starts at 0. Each character adds one glyph width, so -45 takes three cells,
     * just as paint draws '-' as a glyph.
     */
    public final void setValue(final int value) {
        if (value == 0 || this.value != value) {
            this.value = value;
            this.text = Integer.toString(value);
            int width = 0;
            for (int length = this.text.length(), i = 0; i < length; ++i) {
                if (this.text.charAt(i) == ',') {
                    width += 3;
                }
                else {
                    width += NumberLabel.digitImages[this.digitSet].computeWidth();
                }
            }
            this.textWidth = width;
        }
    }
    
    public final void paint(final Graphics g) {
        super.paint(g);
        if (isOffscreen(this.posY - Widget.getPageHeight(this.code), this.height)) {
            return;
        }
        int n = this.posX;
        final int n2 = this.posY - Widget.getPageHeight(this.code) + (this.height - this.digitHeight >> 1);
        // Bit 0x4000000 centers the row and wins over 0x1000000, which right-aligns it; width 60
        // and textWidth 24 start the row at posX + 18.
        if ((this.styleFlags & 0x4000000) != 0x0) {
            n = this.posX + (this.width - this.textWidth >> 1);
        }
        else if ((this.styleFlags & 0x1000000) != 0x0) {
            n = this.posX + this.width - this.textWidth;
        }
        if (this.text != null) {
            for (int length = this.text.length(), i = 0; i < length; ++i) {
                final char char1 = this.text.charAt(i);
                if (char1 == '+') {
                    n = this.drawDigit(g, n, n2, 10);
                }
                else if (char1 == '-') {
                    n = this.drawDigit(g, n, n2, 11);
                }
                else if (char1 == '/') {
                    n = this.drawDigit(g, n, n2, 12);
                }
                else if (char1 == '%') {
                    n = this.drawDigit(g, n, n2, 13);
                }
                else if (char1 == ',') {
                    // The comma is font text, not a glyph, so the glyph clip is cleared before it
                    // is drawn.
                    UiUtil.resetClip(g);
                    g.setColor(this.color);
                    g.setFont(GameText.defaultFont);
                    g.drawString(",", n, n2 - 3, 0);
                    n += 3;
                }
                else if (char1 >= '0' && char1 <= '9') {
                    n = this.drawDigit(g, n, n2, char1 - '0');
                }
            }
        }
        UiUtil.resetClip(g);
    }
    
    /**
     * Glyph n3 lies n3 cells into the strip, so drawing the strip at n - digitWidth*n3 puts it
     * under the one-cell clip: with digitWidth 8, glyph 3 at x 100 draws the strip from 76 and
     * shows 100 to 107. Returns the next glyph's x.
     */
    private int drawDigit(final Graphics graphics, final int n, final int n2, final int n3) {
        if (this.height < this.minHeight) {
            this.height = this.minHeight;
        }
        graphics.setClip(n, n2, this.digitWidth, this.height);
        NumberLabel.digitImages[this.digitSet].draw(graphics, n - this.digitWidth * n3, n2, 0);
        return n + this.digitWidth;
    }
}
