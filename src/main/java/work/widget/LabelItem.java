/*
 * Shows a one-line label of text with an optional icon frame and an optional animated sprite,
 * framed and highlighted by style flags, and reports activation to its listener as event 2. Both
 * constructors add flag 0x4000000, which paint uses to center the text in the width. setCodeBadge
 * picks the sprite from a record code and setItemCode picks it from an item code, and paint
 * advances and draws it on each frame. After setSeconds, every paint first rewrites the text with
 * the time left.
 */
package work.widget;

import javax.microedition.lcdui.Graphics;

import app.sprite.Sprite;
import app.ui.UiUtil;
import work.constants.GameText;
import work.entity.GameState;
import work.entity.PhoneRecord;

public final class LabelItem extends Widget {
    private String text;
    private work.constants.Sprite icon;
    /**
     * Extra animated sprite drawn over the label; setIcon, setCodeBadge, setItemCode and
     * clearSprite replace or drop it.
     */
    private Sprite numberSprite;
    /**
     * Set only for the badge sprite from setCodeBadge; it changes where the sprite is drawn and
     * when it advances.
     */
    private boolean animated;
    private byte iconAlignment = 0;
    /**
     * End time of the countdown in milliseconds; 0 means there is no countdown.
     */
    private long countdownEnd;

    public LabelItem(String text, int x, int y, int flags, int extra) {
        super(x, y, flags);
        this.reset2();
        // The flags, together with centering flag 0x4000000, are added after reset2 runs; the
        // width comes from the text only when it is still 0.
        this.styleFlags = this.styleFlags | flags | 0x4000000;
        this.text = text;
        if(this.width == 0){
            this.width = this.font.stringWidth(text);
        }
    }

    public LabelItem(String text, int color, int flags) {
        super(0, 0, flags | 0x4000000);
        this.reset2();
        this.text = text;
        this.color = color;
        if(this.width == 0){
        	this.width = this.font.stringWidth(text);
        }
    }

    public final void setText(String text) {
        this.text = text;
        // The width only grows to fit longer text and never shrinks for shorter text.
        if(this.width < this.font.stringWidth(text)){
            this.width = this.font.stringWidth(text);
        }
        this.reset2();
    }

    public final String getText() {
        return this.text;
    }

    public final void setIcon(work.constants.Sprite sprite) {
        this.icon = sprite;
        if(sprite != null) {
            // Flag 0x100 keeps the current width, and otherwise the sprite's computed width
            // replaces it; the height always follows the sprite.
            if((this.styleFlags & 0x100) == 0){
                this.width = sprite.computeWidth();
            }
            this.height = sprite.getHeight();
        }
        // Clearing the icon, or setting either of two particular sprite ids, drops the extra
        // sprite.
        if(sprite == null || sprite.getId() == 5610000 || sprite.getId() == 5821616){
            this.numberSprite = null;
        }
    }

    public final void onKey(int keyCode, int action, int x, int y) {
        // A pointer position, with neither coordinate -1, activates the label only when flag
        // 0x40000 is set; otherwise an action of keyCodes[6] or keyCodes[1] activates it.
        if(x != -1 && y != -1 && (0x40000 & this.styleFlags) != 0) {
            if(this.listener != null){
                this.listener.onEntryAdded(2, this);
            }
        } else if((action == GameText.keyCodes[6] || action == GameText.keyCodes[1]) && this.listener != null){
            this.listener.onEntryAdded(2, this);
        }
    }

    public final void setIconAlignment(int i) {
        this.iconAlignment = (byte)i;
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
        // Runs before any drawing so a countdown shows the current time left.
        this.showTimeLeft();
        int pageHeight = Widget.getPageHeight(this.code);
        int offsetY = this.posY - pageHeight;
        // A label with no height is tested for visibility using the default font height instead.
        int h = this.height == 0 ? GameText.defaultFont.getHeight() : this.height;
        if(Widget.isOffscreen(offsetY, h)) {
            return;
        }
        if((this.styleFlags & 0x200) != 0){
            UiUtil.drawButtonFrame(graphics, this.posX, offsetY, this.width, this.height, 0, GameText.selectColor);
        }
        if((this.styleFlags & 2) != 0){
            graphics.setColor(0x8C4121);
            graphics.drawRect(this.posX, offsetY, this.width, this.height);
        }
        // Focus takes precedence over flag 0x40000 for the rounded frame, and flag 8 suppresses
        // both frames.
        if(this.isFocused() && (this.styleFlags & 8) == 0) {
            UiUtil.drawRoundedFrame(graphics, this.posX, offsetY, this.width, this.height, GameText.titleColor, GameText.warnColor, GameText.dimColor);
        } else if((this.styleFlags & 0x40000) != 0 && (this.styleFlags & 8) == 0) {
            UiUtil.drawRoundedFrame(graphics, this.posX, offsetY, this.width, this.height, GameText.buttonColor, GameText.textColor, GameText.selectColor);
        }
        // Flag 4 draws a filled box with a double outline: black with the text color when
        // unfocused, dark gray with the warning color when focused.
        if((this.styleFlags & 4) != 0) {
            if(!this.isFocused()) {
                graphics.setColor(0);
                graphics.fillRect(this.posX, this.posY - pageHeight, this.width, this.height);
                graphics.setColor(GameText.textColor);
                graphics.drawRect(this.posX, this.posY - pageHeight, this.width, this.height);
                graphics.drawRect(this.posX + 1, this.posY - pageHeight + 1, this.width - 2, this.height - 2);
            } else {
                graphics.setColor(0x222222);
                graphics.fillRect(this.posX, this.posY - pageHeight, this.width, this.height);
                graphics.setColor(GameText.warnColor);
                graphics.drawRect(this.posX, this.posY - pageHeight, this.width, this.height);
                graphics.drawRect(this.posX + 1, this.posY - pageHeight + 1, this.width - 2, this.height - 2);
            }
        }
        int iconWidth = 0;
        if(this.icon != null){
            iconWidth = this.icon.getWidth();
        }
        int textX = this.posX;
        if(this.text != null && this.text != "") {
            int textOffset = 0;
            int stringWidth = this.font.stringWidth(this.text);
            // With flag 0x4000000 the text is centered and then pushed right by the icon width.
            // Flag 0x100 instead pulls it left by one and a half icon widths, but no further than
            // posX, and places the icon 2 pixels after the text. For posX 10, width 100, text 40
            // and icon 20 this gives 10 + 30 + 20 = 60, then 60 - 30 = 30, with the icon at 72.
            if((0x4000000 & this.styleFlags) != 0){
                textOffset = (this.width - stringWidth) >> 1;
            }
            int textLeft = (this.posX + textOffset) + iconWidth;
            if((this.styleFlags & 0x100) != 0){
                if((textLeft -= (iconWidth * 3) / 2) < this.posX){
                    textLeft = this.posX;
                }
                textX = textLeft + stringWidth + 2;
            }
            // The vertical position is half of the height minus the font height plus
            // UiUtil.fontHeight.
            UiUtil.drawShadowText(graphics, this.text, textLeft, offsetY + ((this.height - this.font.getHeight() + UiUtil.fontHeight) >> 1), this.font, this.color, 0);
        }
        if(this.icon != null){
            // The icon goes at posX unless the flag 0x100 text branch moved textX past the text.
            this.icon.draw(graphics, textX, offsetY, this.iconAlignment);
        }
        if(this.numberSprite != null) {
            // A normal sprite is centered across the width 10 pixels above the bottom, while the
            // badge sprite is anchored at the bottom-left corner.
            int cx = this.posX + (this.width / 2);
            int cy = (this.posY + this.height) - 10;
            if(this.animated) {
                cx = this.posX;
                cy = this.posY + this.height;
            }
            // A normal sprite advances on every frame, while the badge sprite advances only once
            // its animation index is at least 2.
            if(!this.animated || (this.animated && this.numberSprite.animIndex >= 2)){
                this.numberSprite.advanceFrame();
            }
            this.numberSprite.paint(cx, cy - pageHeight, graphics);
        }
    }

    public final void setCodeBadge(int code) {
        // The badge is the ten-thousands digit of the converted code. A value of 1274567 gives
        // 74567 and then 7, which shows animation 7 - 6 = 1 of the loaded sprite, provided the
        // value lies strictly between 32768 and 2000000000; a digit below 6 clears the sprite.
        int badge = (int)PhoneRecord.toUnsigned(code) % 100000 / 10000;
        if(badge >= 6 && PhoneRecord.toUnsigned(code) > 32768L && PhoneRecord.toUnsigned(code) < 2000000000L) {
            this.numberSprite = Sprite.load("2020000", GameText.resourcePaths[3], 0);
            this.numberSprite.setAnimation(badge - 6, 0);
            this.animated = true;
            return;
        }
        this.numberSprite = null;
        this.animated = false;
    }

    public final void setItem(PhoneRecord item) {
        // A null record leaves the icon and sprite unchanged; otherwise both the icon frame and
        // the badge come from its mapY code.
        if(item == null){
            return;
        }
        this.setIcon(PhoneRecord.buildFrame(item.mapY));
        this.setCodeBadge(item.mapY);
    }

    /**
     * An icon frame already built; the caller adds the badge itself.
     */
    public final void setItem(work.constants.Sprite frame) {
        this.setIcon(frame);
    }

    /**
     * The icon of an item or pet code; same as setItemCode.
     */
    public final void setIcon(int code, int slot, int mode) {
        this.setItemCode(code, slot, mode);
    }

    public final Sprite getSprite() {
        return this.numberSprite;
    }

    public final void setSpriteFrame(int i) {
        if(this.numberSprite != null){
            this.numberSprite.setAnimation(i, 0);
        }
    }

    public final void setItemCode(int code, int slot, int mode) {
        // The hundred-thousands part of the code picks the category: 1 and 2 build a layered
        // sprite, 3 and 4 load a sprite named after the tier, and any other category leaves no
        // sprite.
        int category = code / 100000;
        int variant = 0; // category, kept for the sprite setup below
        this.numberSprite = null;
        if(category == 1 || category == 2) {
            int s;
            // A slot of 0 takes the slot from the code's last two digits; with slot 5 and category
            // 1 the part frame is 109000000 + 50000 + 3030 = 109053030.
            if(slot == 0){
                s = code % 100;
            } else {
                s = slot;
            }
            int frame;
            if(category == 1){
                frame = 109000000 + (s * 10000) + 3030;
            } else {
                frame = 110000000 + (s * 10000) + 3030;
            }
            this.numberSprite = Sprite.load(Integer.toString(category * 100000), GameText.resourcePaths[3], 1);
            // Mode 1 shares the current player's sprite images, so GameState.player must be set,
            // and it returns before the animation setup below.
            if(mode == 1) {
                this.numberSprite.setImages(GameState.player.sprite.getImages());
                this.numberSprite.setAnimation(0, 0);
                return;
            }
            // In any other mode the parts are cleared and part 0 is set to the frame; mode 2 also
            // selects a part by the tier taken from the code.
            Sprite.clearParts(this.numberSprite);
            this.numberSprite.setPartImage(0, frame, 1);
            if(mode == 2) {
                int tier = code % 100000 / 100;
                this.numberSprite.setPartById(tier);
            }
        } else if(category == 4 || category == 3) {
            variant = category;
            // The code 300512 gives a tier of 512 / 100 = 5, so the sprite named 50000 is loaded,
            // with a last argument of 1 for category 3 and 0 for category 4.
            int tier = code % 100000 / 100;
            int value = tier * 10000;
            if(variant == 3){
                this.numberSprite = Sprite.load(Integer.toString(value), GameText.resourcePaths[3], 1);
            } else {
                this.numberSprite = Sprite.load(Integer.toString(value), GameText.resourcePaths[3], 0);
            }
        }
        // Variant stays 0 for categories 1 and 2, so they only get animation 0. Category 3 gets
        // its animation from GameController.lookupValue, and category 4 looks up code * 1000 + 11
        // in the sprite's name index and parses the stored text as the animation index, keeping 0
        // when there is no entry.
        if(this.numberSprite != null) {
            this.numberSprite.setAnimation(0, 0);
            if(variant == 3) {
                this.numberSprite.setAnimation(work.main.GameController.lookupValue(code, 1, 1, this.numberSprite.nameIndex, 0), 0);
                return;
            } else if(variant == 4) {
                int key = (code * 1000) + 11;
                if(this.numberSprite.nameIndex != null && this.numberSprite.nameIndex.get(key) != null){
                    this.numberSprite.setAnimation(Integer.parseInt((String)this.numberSprite.nameIndex.get(key)), 0);
                }
            }
        }
    }

    public final void clearSprite() {
        this.numberSprite = null;
    }

    /**
     * Turns the label into a countdown: from now on it shows the time left, as formatDuration
     * writes it, until the given seconds have passed, and then stays at zero.
     */
    public final void setSeconds(int seconds) {
        // The multiplication is done in long because of 1000L, so a large number of seconds does
        // not overflow int.
        this.countdownEnd = System.currentTimeMillis() + seconds * 1000L;
        this.setText(UiUtil.formatDuration(seconds));
    }

    private void showTimeLeft() {
        // A zero end time means setSeconds was never called, so the text is left as it is.
        if(this.countdownEnd == 0L){
            return;
        }
        // Whole seconds rounded up, so 1500 ms left shows one second.
        long left = (this.countdownEnd - System.currentTimeMillis() + 999L) / 1000L;
        // Well past the end time the division gives a negative count, so it is held at 0.
        if(left < 0L){
            left = 0L;
        }
        this.text = UiUtil.formatDuration((int)left);
    }
}
