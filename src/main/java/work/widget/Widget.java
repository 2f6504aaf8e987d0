/*
 * Common base of the form widgets, holding position, size, font, focus and lock bits, style bits,
 * and the four action targets that getActionFor returns for the arrow keys. loadFrom fills a
 * widget from a binary layout stream, taking a style from the top decimal digit of an id and the
 * widget code from the rest. A widget's code divided by 1000 indexes the static pageHeights table,
 * whose value modulo 10000 the subclasses subtract from posY when drawing. Subclasses override
 * paint, onKey and update.
 */
package work.widget;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import work.constants.GameText;
import work.constants.Listener;
import work.main.Display;

public abstract class Widget {

	/**
	 * Bit 0x1 is the lock flag and bit 0x2 the focus flag.
	 */
	public byte flags;
	/**
	 * code / 1000 picks the pageHeights entry, and action targets read by loadFrom share that
	 * thousand.
	 */
	public int code;
	private byte priority;
	/**
	 * Codes of the widgets reached by each arrow key; -1 means none.
	 */
	public int upAction;
	public int downAction;
	public int leftAction;
	public int rightAction;
	public int styleFlags;
	public Font font;
	public short posX;
	public short posY;
	public int width;
	public int height;
	public int color;
	public Listener listener;
	/**
	 * Indexed by code / 1000, so codes must stay below 150000.
	 */
	public static int[] pageHeights;
	public static int currentPage;
	public static NumberLabel cache;

	static {
		Widget.pageHeights = new int[150];
		Widget.cache = null;
	}
	
	public Widget(final int n, final int n2, final int styleFlags) {
		this.upAction = -1;
		this.downAction = -1;
		this.leftAction = -1;
		this.rightAction = -1;
		this.font = GameText.defaultFont;
		// Width and height are cut to 16 bits, like the position.
		this.width = (short)n;
		this.height = (short)n2;
		this.styleFlags = styleFlags;
	}
	
	public final int getCode() {
		return this.code;
	}
	
	public void reset2() {
		this.font = GameText.defaultFont;
	}
	
	public final byte getPriority() {
		return this.priority;
	}
	
	/**
	 * A zero argument keeps the current value, so neither size can be set to 0 here.
	 */
	public final void setSize(final int n, final int n2) {
		if (n != 0) {
			this.width = (short)n;
		}
		if (n2 != 0) {
			this.height = (short)n2;
		}
	}
	
	/**
	 * Returns the action for an arrow key, or -1 when the key is not an arrow or has no target.
	 */
	public int getActionFor(final int n) {
		int n2 = -1;
		if (n == GameText.keyCodes[2] && this.upAction != -1) {
			n2 = this.upAction;
		}
		else if (n == GameText.keyCodes[3] && this.downAction != -1) {
			n2 = this.downAction;
		}
		else if (n == GameText.keyCodes[4] && this.leftAction != -1) {
			n2 = this.leftAction;
		}
		else if (n == GameText.keyCodes[5] && this.rightAction != -1) {
			n2 = this.rightAction;
		}
		return n2;
	}
	
	public void setStyle(final int n, final boolean b) {
		if (b) {
			this.styleFlags |= n;
		}
		else {
			this.styleFlags &= ~n;
		}
	}
	
	/**
	 * As in setSize, zero keeps the current coordinate.
	 */
	public final void setPosition(final int n, final int n2) {
		if (n != 0) {
			this.posX = (short)n;
		}
		if (n2 != 0) {
			this.posY = (short)n2;
		}
	}
	
	public final void setBounds(final int n, final int n2, final int color) {
		this.posX = (short)n;
		this.posY = (short)n2;
		this.color = color;
	}
	
	public void paint(final Graphics graphics) {
	}
	
	public void onKey(final int n, final int n2, final int n3, final int n4) {
	}
	
	public final boolean isLocked() {
		return (this.flags & 0x1) != 0x0;
	}
	
	public final void setLocked(final boolean b) {
		if (b) {
			this.flags |= 0x1;
		}
		else {
			this.flags &= 0xFFFFFFFE;
		}
	}
	
	/**
	 * Gaining focus also sets style bit 262144, which losing focus leaves set.
	 */
	public void setFocused(final boolean b) {
		if (b) {
			this.flags |= 0x2;
			this.styleFlags |= 262144;
		}
		else {
			this.flags &= 0xFFFFFFFD;
		}
	}
	
	public final boolean isFocused() {
		return (this.flags & 0x2) != 0x0;
	}
	
	public void update() {
	}
	
	public final void setListener(final Listener listener) {
		this.listener = listener;
	}
	
	public static void loadFrom(final Widget widget, final int n, final byte priority, final DataInputStream dataInputStream) throws IOException {
		// The digit above the lowest eight picks one style setting; values 9 and up add none.
		switch (n / 100000000) {
			case 0: {
				widget.setStyle(8192, true);
				break;
			}
			case 1: {
				widget.setStyle(16384, true);
				break;
			}
			case 2: {
				widget.setStyle(32768, true);
				break;
			}
			case 3: {
				widget.setStyle(1024, true);
				break;
			}
			case 4: {
				widget.setStyle(2097152, true);
				break;
			}
			case 5: {
				widget.setStyle(4096, true);
				break;
			}
			case 6: {
				widget.setStyle(524288, true);
				break;
			}
			case 7: {
				widget.setStyle(6144, true);
				break;
			}
			case 8: {
				widget.setStyle(2099200, true);
				break;
			}
		}
		// Example: id 300012045 gives style 1024, code 12045 and base 12000, so an up byte of 3
		// makes upAction 12003.
		final int n2 = n % 100000000;
		final int n3 = n2 / 1000 * 1000;
		// The stream holds four action bytes (-1 for none), then x, y, width and height as shorts,
		// an int color, and a flag byte.
		final byte byte1 = dataInputStream.readByte();
		if (byte1 != -1) {
			widget.upAction = n3 + byte1;
		}
		final byte byte2 = dataInputStream.readByte();
		if (byte2 != -1) {
			widget.downAction = n3 + byte2;
		}
		final byte byte3 = dataInputStream.readByte();
		if (byte3 != -1) {
			widget.leftAction = n3 + byte3;
		}
		final byte byte4 = dataInputStream.readByte();
		if (byte4 != -1) {
			widget.rightAction = n3 + byte4;
		}
		final short short1 = dataInputStream.readShort();
		final short short2 = dataInputStream.readShort();
		final short short3 = dataInputStream.readShort();
		final short short4 = dataInputStream.readShort();
		final int int1 = dataInputStream.readInt();
		final byte byte5 = dataInputStream.readByte();
		widget.code = n2;
		widget.priority = priority;
		widget.setBounds(short1, short2, int1);
		final Widget widget2 = widget;
		// The color read from the stream is replaced: white for a widget with no actions whose
		// code is not currentPage, otherwise 16316576 with style 262144 set.
		if (widget.upAction == -1 && widget2.downAction == -1 && widget2.leftAction == -1 && widget2.rightAction == -1 && Widget.currentPage != widget2.code) {
			widget2.color = 16777215;
		}
		else {
			widget2.color = 16316576;
			widget2.setStyle(262144, true);
		}
		widget.setSize(short3, short4);
		// Flag bit 0x8 locks the widget and bit 0x4 sets style 262144.
		if ((byte5 & 0x8) != 0x0) {
			widget.setLocked(true);
		}
		if ((byte5 & 0x4) != 0x0) {
			widget.setStyle(262144, true);
		}
	}
	
	public static int getPageHeight(final int n) {
		return Widget.pageHeights[n / 1000] % 10000;
	}
	
	/**
	 * Maps 1 to 2 and 2 to 3; anything else gives 0.
	 */
	public static int mapStyle(final int n) {
		int n2 = 0;
		if (n == 1) {
			n2 = 2;
		}
		else if (n == 2) {
			n2 = 3;
		}
		return n2;
	}
	
	/**
	 * True when a box starting at y n with height n2 lies wholly below the screen or above its
	 * top.
	 */
	public static boolean isOffscreen(final int n, final int n2) {
		return n > Display.screenHeight || n + n2 < 0;
	}
}
