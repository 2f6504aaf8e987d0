/*
 * Single-line text entry driven by a phone keypad, either typing digits directly or cycling
 * letters multi-tap style. modes holds the maximum length, the input mode and the keypad index
 * pressed last; mode 1 types digits, 2 cycles letters, 4 cycles letters shown as stars, and any
 * other mode ignores keypad keys. pressKey puts the current letter candidate in pending.
 * commitPending splices it into text at the cursor once a second has passed since the last press,
 * or at once when a caller zeroes pendingSince. onKey also deletes, moves the cursor and notifies
 * the listener, and paint draws pending in place with a blinking cursor.
 */
package work.widget;

import javax.microedition.lcdui.Graphics;

import app.ui.UiUtil;
import work.constants.GameText;
import work.main.Display;

public final class TextField2 extends Widget {

	/**
	 * Position in the current key's letter string; pickChar wraps it to 0.
	 */
	private byte charIndex;
	private int[] modes;
	/**
	 * Time of the last letter press; setting it to zero forces commitPending.
	 */
	private long pendingSince;
	/**
	 * Letter chosen by multi-tap and not yet in text; empty when there is none.
	 */
	private String pending;
	private StringBuffer text;
	private String[] cursorFrames;
	private long blinkTime;
	private byte blinkFrame;
	private int cursor;
	/**
	 * lastKeyTime and lastKey tell a repeated press of one key from a new letter; onKey clears
	 * them after a second with no input.
	 */
	private long lastKeyTime;
	private String lastKey;

	/**
	 * The cursor starts at 0 even when s is not empty, and mode starts at 0, which ignores keypad
	 * keys until setMode is called.
	 */
	public TextField2(final String s, final int n, final int maxLength, final int n2, final int n3, final int n4) {
		super(0, 0, 0);
		this.modes = new int[3];
		this.pending = "";
		this.text = new StringBuffer("");
		this.cursorFrames = new String[] { "|", "" };
		this.lastKey = "";
		this.text = this.text.append(s);
		this.modes[0] = maxLength;
		this.modes[1] = 0;
	}
	
	public final void setMode(final int n) {
		this.modes[1] = n;
	}
	
	/**
	 * Up leaves the field only with the cursor at the start and down only at the end, so those
	 * keys move within the text first. Leaving forces any pending letter into the text.
	 */
	public final int getActionFor(final int n) {
		int n2 = -1;
		if (n == GameText.keyCodes[2] && this.upAction != -1 && this.cursor <= 0) {
			n2 = this.upAction;
		}
		else if (n == GameText.keyCodes[3] && this.downAction != -1 && this.cursor >= this.text.length()) {
			n2 = this.downAction;
		}
		else if (n == GameText.keyCodes[4] && this.leftAction != -1) {
			n2 = this.leftAction;
		}
		else if (n == GameText.keyCodes[5] && this.rightAction != -1) {
			n2 = this.rightAction;
		}
		if (n2 != -1 && !this.pending.equals("")) {
			this.pendingSince = 0L;
			this.commitPending();
		}
		return n2;
	}
	
	public final void onKey(final int n, final int n2, final int n3, final int n4) {
		final TextField2 textField2 = this;
		// A full field discards the pending letter and accepts no keypad key.
		if (textField2.modes[0] <= textField2.text.length()) {
			textField2.pending = "";
		}
		else {
			// keyCodes 9 to 18 map to keypad digits 0 to 9.
			if (Display.pendingKey == GameText.keyCodes[9]) {
				textField2.pressKey(0);
			}
			else if (Display.pendingKey == GameText.keyCodes[10]) {
				textField2.pressKey(1);
			}
			else if (Display.pendingKey == GameText.keyCodes[11]) {
				textField2.pressKey(2);
			}
			else if (Display.pendingKey == GameText.keyCodes[12]) {
				textField2.pressKey(3);
			}
			else if (Display.pendingKey == GameText.keyCodes[13]) {
				textField2.pressKey(4);
			}
			else if (Display.pendingKey == GameText.keyCodes[14]) {
				textField2.pressKey(5);
			}
			else if (Display.pendingKey == GameText.keyCodes[15]) {
				textField2.pressKey(6);
			}
			else if (Display.pendingKey == GameText.keyCodes[16]) {
				textField2.pressKey(7);
			}
			else if (Display.pendingKey == GameText.keyCodes[17]) {
				textField2.pressKey(8);
			}
			else if (Display.pendingKey == GameText.keyCodes[18]) {
				textField2.pressKey(9);
			}
			// This commits only if the previous letter has waited over a second, because pressKey
			// has just reset pendingSince for any new letter.
			textField2.commitPending();
		}
		// After a second without input, the multi-tap cycle starts over at the key's first letter.
		if (System.currentTimeMillis() - this.lastKeyTime > 1000L) {
			this.lastKeyTime = System.currentTimeMillis();
			this.charIndex = 0;
			this.lastKey = "";
		}
		// While letters are being cycled, the cursor stays in its visible frame.
		if (!this.lastKey.equals("")) {
			this.blinkFrame = 0;
		}
		final String string = this.text.toString();
		// The clear key cancels a pending letter if there is one, otherwise it removes the
		// character before the cursor. Example: text abc with cursor 2 becomes ac with cursor 1; a
		// cursor at 0 changes nothing.
		if (n2 == GameText.keyCodes[7] || n2 == GameText.keyCodes[45]) {
			this.lastKey = "";
			this.charIndex = 0;
			if (!this.pending.equals("")) {
				this.pending = "";
			}
			else {
				final int length = this.text.length();
				if (length > 0) {
					if (this.cursor < 1) {
						return;
					}
					// The cursor may run past the text end, so it is clamped before the string is
					// cut.
					if (this.cursor > string.length()) {
						this.cursor = string.length();
					}
					StringBuffer appendString = UiUtil.appendString(null, string.substring(0, this.cursor - 1));
					if (this.cursor != length) {
						appendString = UiUtil.appendString(appendString, string.substring(this.cursor, length));
					}
					this.text = new StringBuffer("");
					this.text.append(appendString.toString());
					--this.cursor;
				}
			}
			if (this.cursor < 0) {
				this.cursor = 0;
				return;
			}
		}
		else if (n2 != GameText.keyCodes[6] || Display.pendingKey == GameText.keyCodes[14]) {
			// Up forces in any pending letter, which moves the cursor past it, then steps back
			// one, so the cursor ends just before the new letter.
			if (n2 == GameText.keyCodes[2]) {
				this.blinkTime = System.currentTimeMillis();
				this.blinkFrame = 0;
				this.pendingSince = 0L;
				if (this.cursor < 0) {
					this.cursor = 0;
				}
				if (this.cursor > string.length()) {
					this.cursor = string.length();
				}
				this.commitPending();
				// The cursor stops at 0; the clamps above fix a cursor past the end on
				// the next key.
				if (this.cursor > 0) {
					--this.cursor;
				}
				return;
			}
			// Down forces in any pending letter and moves one right; a cursor past the end is
			// clamped on the next key or in paint.
			if (n2 == GameText.keyCodes[3]) {
				this.blinkTime = System.currentTimeMillis();
				this.blinkFrame = 0;
				this.pendingSince = 0L;
				if (this.cursor < 0) {
					this.cursor = 0;
				}
				if (this.cursor > string.length()) {
					this.cursor = string.length();
				}
				this.commitPending();
				++this.cursor;
				return;
			}
		}
		else if (this.listener != null) {
			this.listener.onEntryAdded(2, this);
		}
	}
	
	/**
	 * Returns the one character of s at charIndex, wrapping to the first when charIndex has passed
	 * the end.
	 */
	private String pickChar(final String s) {
		if (this.charIndex >= s.length()) {
			this.charIndex = 0;
		}
		return s.substring(this.charIndex, this.charIndex + 1);
	}
	
	private void pressKey(final int n) {
		this.lastKeyTime = System.currentTimeMillis();
		// Digit mode appends the digit to the end of the text and advances the cursor, with no
		// pending stage.
		if (this.modes[1] == 1) {
			this.text.append(n);
			++this.cursor;
			return;
		}
		if (this.modes[1] != 2 && this.modes[1] != 4) {
			return;
		}
		// When the next candidate equals the current one, as on a key whose letter string has one
		// character, the pending letter is committed at once instead of cycling.
		if (this.lastKey.equals(this.pickChar(GameText.keypadLetters[n]))) {
			this.pendingSince = 0L;
			this.pending = this.pickChar(GameText.keypadLetters[n]);
			this.commitPending();
			return;
		}
		// A different key from last time forces the previous letter in and restarts at that key's
		// first letter.
		if (this.modes[2] != n) {
			this.modes[2] = n;
			this.pendingSince = 0L;
			this.commitPending();
			this.charIndex = 0;
		}
		// Example: three quick presses of a key with letters abc leave pending as a, then b, then
		// c; the c is committed on a later call once a second has passed.
		this.pending = this.pickChar(GameText.keypadLetters[n]);
		this.lastKey = this.pending;
		++this.charIndex;
		this.pendingSince = System.currentTimeMillis();
	}
	
	private boolean commitPending() {
		// Inserts pending at the cursor: as a prefix at 0, between the two halves inside the text,
		// and appended at or past the end; the cursor then moves past it. Returns true only when
		// something was inserted.
		if (System.currentTimeMillis() - this.pendingSince > 1000L) {
			if (this.pending.equals("")) {
				return false;
			}
			final String string = this.text.toString();
			String string2;
			if (this.cursor == 0) {
				string2 = new StringBuffer().append(this.pending).append(string).toString();
			}
			else if (this.cursor >= 1 && this.cursor < this.text.length()) {
				string2 = new StringBuffer().append(string.substring(0, this.cursor)).append(this.pending).append(string.substring(this.cursor, string.length())).toString();
			}
			else {
				string2 = new StringBuffer().append(string).append(this.pending).toString();
			}
			++this.cursor;
			this.text = new StringBuffer(string2);
			this.pending = "";
			this.charIndex = 0;
			this.lastKey = "";
			this.lastKeyTime = System.currentTimeMillis();
			return true;
		}
		return false;
	}
	
	/**
	 * Appends any pending letter at the end, not at the cursor, and returns the field's own buffer
	 * rather than a copy.
	 */
	public final StringBuffer takeText() {
		this.text.append(this.pending);
		this.pending = "";
		return this.text;
	}
	
	/**
	 * Otherwise, or for empty text, returns -1; Integer.parseInt throws NumberFormatException on
	 * text that is not a number.
	 */
	public final int getIntValue() {
		int n = -1;
		if ((this.modes[1] & 0x1) != 0x0) {
			final String string = this.text.toString();
			if (string.compareTo("") != 0) {
				n = Integer.parseInt(string);
			}
		}
		return n;
	}
	
	/**
	 * True in numeric mode (mode bit 0x1), the mode in which getIntValue reads the text.
	 */
	public final boolean isNumeric() {
		return (this.modes[1] & 0x1) != 0x0;
	}
	
	public final void setMaxLength(final int n) {
		this.modes[0] = n;
	}
	
	public final int getMaxLength() {
		return this.modes[0];
	}
	
	public final void setText(final String s) {
		this.text = null;
		// Puts the cursor after the last character.
		this.cursor = s.length();
		this.text = new StringBuffer("");
		this.text.append(s);
	}
	
	public final void paint(final Graphics graphics) {
		graphics.setFont(this.font);
		super.paint(graphics);
		final int posX = this.posX;
		final int n = this.posY - Widget.getPageHeight(this.code);
		// Vertical offset that centers the font in the box: (height - font height) >> 1, since
		// shift binds looser than minus; a 20-pixel box with a 14-pixel font gives 3.
		final int height = this.height - this.font.getHeight() >> 1;
		String s = this.text.toString();
		final int length = s.length();
		// Mode 4 replaces each committed character with a star, while the pending letter stays
		// readable.
		if (this.modes[1] == 4) {
			s = "";
			for (int i = 0; i < length; ++i) {
				s = new StringBuffer().append(s).append("*").toString();
			}
		}
		if (this.isFocused()) {
			UiUtil.drawButtonFrame(graphics, posX, n, this.width, this.height, 0, 16777215);
			graphics.setColor(0);
			graphics.drawLine(posX, n, posX + this.width, n);
			graphics.drawLine(posX, n, posX, n + this.height);
			// Pending is shown spliced in at the cursor, the same way commitPending will insert
			// it.
			if (this.cursor == 0) {
				s = new StringBuffer().append(this.pending).append(s).toString();
			}
			else if (this.cursor >= 1 && this.cursor < this.text.length() && !this.pending.equals("")) {
				s = new StringBuffer().append(s.substring(0, this.cursor)).append(this.pending).append(s.substring(this.cursor, s.length())).toString();
			}
			else if (this.cursor >= this.text.toString().length()) {
				s = new StringBuffer().append(s).append(this.pending).toString();
			}
			// n2 is the pixel width of everything left of the cursor, pending included; a cursor
			// beyond the string is pulled back to its length here.
			int n2 = 0;
			for (int j = 0; j < this.cursor + this.pending.length(); ++j) {
				if (s.length() > j) {
					n2 += this.font.charWidth(s.charAt(j));
				}
				else {
					this.cursor = s.length();
				}
			}
			// The cursor bar is drawn only while it falls inside the box.
			if (n2 < this.width) {
				graphics.drawString(this.cursorFrames[this.blinkFrame], posX + 1 + n2, n + height, 0);
			}
			// Frame 0 shows the bar and frame 1 an empty string, toggled at most every 100 ms.
			if (System.currentTimeMillis() - this.blinkTime >= 100L) {
				this.blinkTime = System.currentTimeMillis();
				++this.blinkFrame;
				if (this.blinkFrame > 1) {
					this.blinkFrame = 0;
				}
			}
		}
		else {
			UiUtil.drawBeveledBox(graphics, posX, n, this.width, this.height, 13552590, 0, GameText.colorPalette[10]);
		}
		// Text is clipped to the box plus one pixel so long input does not spill out.
		graphics.setClip(posX, n, this.width + 1, this.height + 1);
		graphics.setColor(0);
		graphics.drawString(s, posX + 2, n + height, 0);
		UiUtil.resetClip(graphics);
	}
}
