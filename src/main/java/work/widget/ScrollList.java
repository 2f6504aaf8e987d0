/*
 * Keeps a bounded, scrollable list of parsed MarkupText entries, tracks their summed height, and
 * paints them top-down inside an optional frame. Items enter at the end through addItem or
 * addWords, or at the front through insertItem. Every change then passes through trimToCapacity or
 * updateTotalHeight, so totalHeight stays the sum of item heights. The static zoomLevel is shared
 * by all lists: handleKey steps it with the arrow keys or sets it from a pointer hit, and
 * getActionFor lets focus leave only once the level cannot move further that way. When
 * MarkupText.getItemHeight reports a new position, handleKey also scrolls the owning top screen to
 * it.
 */
package work.widget;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.ui.UiUtil;
import work.constants.GameText;
import work.constants.MarkupText;
import work.main.Display;
import work.main.MenuScreen;
import work.main.PetMenuScreen;

public final class ScrollList extends Widget {
	
	/**
	 * Shared by every ScrollList; handleKey steps it between MarkupText.baseId and the bound given
	 * by MarkupText.select.
	 */
	public static int zoomLevel;
	/**
	 * Sum of the items' getTotalHeight, rebuilt by updateTotalHeight after each change.
	 */
	private int totalHeight;
	private Vector items;
	private int capacity;
	/**
	 * Last MarkupText.getItemHeight value scrolled to, so handleKey scrolls the screen only once
	 * per new value.
	 */
	private int lastPosition = 0;
	
	/**
	 * n and n2 become width and height, and n3 becomes the style flags.
	 */
	public ScrollList(int n, int n2, int capacity, int n3, final int n4) {
		super(n, n2, n3);
		this.items = new Vector(1);
		this.capacity = capacity;
		super.reset2();
	}
	
	public final void reset2() {
		super.reset2();
	}
	
	public final void clear() {
		this.items.removeAllElements();
		this.totalHeight = 0;
	}
	
	public final MarkupText addItem(final String s, final boolean b) {
		int width = this.width;
		// Style bit 0x2 draws a frame in paint that insets text by 8 pixels, so items are wrapped
		// 8 pixels narrower than the widget.
		if ((0x2 & this.styleFlags) != 0x0) {
			width -= 8;
		}
		// When the inset leaves no room, nothing is added and null is returned.
		if (width > 0) {
			final MarkupText parse = MarkupText.parse(s, width, b, false);
			this.items.addElement(parse);
			// The item is appended at the end, so a list over capacity drops the oldest items at
			// the front.
			this.trimToCapacity();
			return parse;
		}
		return null;
	}
	
	public final void syncHeight() {
		// A zero width leaves the width as it is, so only the height changes.
		this.setSize(0, this.totalHeight);
	}
	
	public final MarkupText insertItem(final String s, final boolean b) {
		int width = this.width;
		if ((0x2 & this.styleFlags) != 0x0) {
			width -= 8;
		}
		if (width > 0) {
			// An unfocused list steps the shared zoomLevel back one before the new first item goes
			// in.
			if (!this.isFocused()) {
				--ScrollList.zoomLevel;
			}
			final MarkupText parse = MarkupText.parse(s, width, true, true);
			this.items.insertElementAt(parse, 0);
			// The new item stands first, so a full list drops its last (oldest) items.
			while (this.items.size() > 0 && this.items.size() > this.capacity) {
				this.items.removeElementAt(this.items.size() - 1);
			}
			// Size is already within capacity here, so this call only recomputes totalHeight.
			this.trimToCapacity();
			return parse;
		}
		return null;
	}
	
	/**
	 * Returns the largest getTextWidth among the items, or 0 for an empty list.
	 */
	public final int getMaxPriority() {
		if (this.items.size() <= 0) {
			return 0;
		}
		MarkupText markupText = (MarkupText)this.items.elementAt(0);
		for (int i = 0; i < this.items.size(); ++i) {
			if (markupText.getTextWidth() < ((MarkupText)this.items.elementAt(i)).getTextWidth()) {
				markupText = (MarkupText)this.items.elementAt(i);
			}
		}
		return markupText.getTextWidth();
	}
	
	public final int getTotalHeight() {
		return this.totalHeight;
	}
	
	private void updateTotalHeight() {
		this.totalHeight = 0;
		for (int i = 0; i < this.items.size(); ++i) {
			this.totalHeight += ((MarkupText)this.items.elementAt(i)).getTotalHeight();
		}
	}
	
	/**
	 * Left and right give up focus only when handleKey could not move zoomLevel further that way,
	 * so the arrows first step through the list and then leave it.
	 */
	public final int getActionFor(final int n) {
		int n2 = -1;
		if (n == GameText.keyCodes[2] && this.upAction != -1) {
			n2 = this.upAction;
		}
		else if (n == GameText.keyCodes[3] && this.downAction != -1) {
			n2 = this.downAction;
		}
		else if (n == GameText.keyCodes[4] && this.leftAction != -1 && ScrollList.zoomLevel <= MarkupText.baseId) {
			n2 = this.leftAction;
		}
		else if (n == GameText.keyCodes[5] && this.rightAction != -1 && MarkupText.select(ScrollList.zoomLevel) - 1 <= ScrollList.zoomLevel) {
			n2 = this.rightAction;
		}
		return n2;
	}
	
	public final void handleKey(int n, final int n2, int n3, int n4) {
		if (n == 0) {
			n = n2;
		}
		final int pageHeight = Widget.getPageHeight(this.code);
		final int top = this.posY - pageHeight;
		int n5 = top;
		// Left and up step the level back, down to MarkupText.baseId; right and down step it
		// forward while select's value minus one exceeds the level.
		if (n == GameText.keyCodes[4] || n == GameText.keyCodes[2]) {
			if (ScrollList.zoomLevel > MarkupText.baseId) {
				MarkupText.select(--ScrollList.zoomLevel);
			}
		}
		else if (n == GameText.keyCodes[5] || n == GameText.keyCodes[3]) {
			if (MarkupText.select(ScrollList.zoomLevel) - 1 > ScrollList.zoomLevel) {
				MarkupText.select(++ScrollList.zoomLevel);
			}
		}
		// A pointer position (n3 and n4 both not -1) or any nonzero key lets each item test the
		// input with handlePointer, which returns the next item's y. The value -999 marks a hit
		// and copies MarkupText.getSelectedY into zoomLevel. The walk stops once the items have
		// used up the widget's height.
		if (n3 != -1 && n4 != -1 || n != 0 || n2 != 0) {
			for (int i = 0; i < this.items.size(); ++i) {
				final MarkupText markupText = (MarkupText)this.items.elementAt(i);
				n5 = markupText.handlePointer(this.posX + 1, n5, n3, n4);
				if (n5 == -999) {
					ScrollList.zoomLevel = MarkupText.getSelectedY();
					break;
				}
				if (this.height - (n5 - top) <= 0) {
					break;
				}
			}
		}
		// Runs once per new positive item position lying below the list top, and only when the
		// screen numbered code / 1000 is on top of the ScreenStack.
		if (this.lastPosition != MarkupText.getItemHeight() && MarkupText.getItemHeight() > 0 && MarkupText.getItemHeight() > top) {
			this.lastPosition = MarkupText.getItemHeight();
			final int n6 = this.code / 1000;
			final int n7 = MarkupText.getItemHeight() - top;
			final short posY2 = this.posY;
			int n8 = n7;
			int n9 = n6;
			if (ScreenStack.getInstance().getTopScreenId() == n9) {
				final GameScreen dialog = ScreenStack.getInstance().findScreen(n9);
				if (dialog != null) {
					final int n10 = 40;
					final int n11 = 16;
					// This is the visible screen height less 40 and 16 pixels of margin; n13 is
					// that height squared over contentHeight, the viewport's share of the bar.
					final int n12 = Display.screenHeight - n10 - n11;
					final int n13 = n12 * n12 / dialog.contentHeight;
					// Aims the screen so the item sits 60 pixels below its top, clamped to
					// 0..contentHeight - viewport; content no taller than the viewport stays at 0.
					// Example: screenHeight 320 gives viewport 264, contentHeight 528 gives n13
					// 132, and scrollPos 132 gives scrollRatio (264 - 132) * 132 / 264 = 66.
					dialog.scrollPos = (short)(posY2 + n8 - 60);
					if (dialog.scrollPos + n12 > dialog.contentHeight && dialog.contentHeight >= n12) {
						dialog.scrollPos = (short)(dialog.contentHeight - n12);
					}
					else if (dialog.contentHeight <= n12 || dialog.scrollPos < 0) {
						dialog.scrollPos = 0;
					}
					GameScreen.storeValue(n9, dialog.scrollPos);
					dialog.scrollRatio = (short)(dialog.contentHeight == n12 ? 0 : (n12 - n13) * dialog.scrollPos / (dialog.contentHeight - n12));
				}
			}
		}
	}
	
	public final void onKey(final int n, final int n2, final int n3, final int n4) {
		if (n2 == GameText.keyCodes[6] && this.listener != null) {
			this.listener.onEntryAdded(2, this);
		}
		this.handleKey(n, n2, n3, n4);
	}
	
	public final void paint(final Graphics graphics) {
		super.paint(graphics);
		final int pageHeight = Widget.getPageHeight(this.code);
		int posX = this.posX;
		int n = this.posY - pageHeight;
		// Nothing is drawn when the list lies wholly above or below the screen.
		if (Widget.isOffscreen(this.posY - pageHeight, this.height)) {
			return;
		}
		int n2 = n;
		int height = this.height;
		final boolean focused = this.isFocused();
		// Style bit 0x8 clips drawing to the widget box.
		if ((0x8 & this.styleFlags) != 0x0) {
			graphics.setClip(posX, this.posY, this.width, this.height);
		}
		// The framed style moves text 8 right and 3 down and trims 6 from the usable height.
		if ((0x2 & this.styleFlags) != 0x0) {
			UiUtil.drawButtonFrame(graphics, this.posX, this.posY, this.width, this.height, 4, GameText.selectColor);
			posX += 8;
			n += 3;
			n2 = n;
			height -= 6;
		}
		for (int i = 0; i < this.items.size(); ++i) {
			// Each item's paint returns the y below it; painting stops once the items overflow the
			// usable height or pass the screen bottom.
			n = ((MarkupText)this.items.elementAt(i)).paint(graphics, posX + 2, n, this.width, 0, focused);
			if (n - n2 > height || n > Display.screenHeight) {
				break;
			}
		}
		UiUtil.resetClip(graphics);
		PetMenuScreen.paintEnabled(graphics, MenuScreen.enabled);
	}
	
	public final void addWords(final String s) {
		// Null or empty input adds nothing; each piece between underscores becomes its own item.
		if (s != null && s.length() > 0) {
			final String[] splitString = UiUtil.splitString(s, "_");
			for (int i = 0; i < splitString.length; ++i) {
				this.addItem(splitString[i], false);
			}
		}
	}
	
	public final int getItemCount() {
		return this.items.size();
	}
	
	public final int getCapacity() {
		return this.capacity;
	}
	
	public final void setCapacity(final int capacity) {
		this.capacity = capacity;
		this.trimToCapacity();
	}
	
	/**
	 * Drops only the first item and recomputes totalHeight; an empty list is left as it is.
	 */
	public final void removeFirst(final int n) {
		if (0 < this.items.size()) {
			this.items.removeElementAt(0);
			this.updateTotalHeight();
		}
	}
	
	private void trimToCapacity() {
		// Removes from the front until size is at most capacity, so a capacity of 0 or less
		// empties the list. totalHeight is recomputed in every case.
		if (this.items.size() > this.capacity) {
			while (this.items.size() - this.capacity > 0) {
				this.items.removeElementAt(0);
			}
		}
		this.updateTotalHeight();
	}
	
	/**
	 * Removes front items until the summed getBreakCount fits n, then, if room is left, puts back
	 * the last removed item trimmed to the spare lines. Example: counts 3, 4, 2 with n 5 remove
	 * the 3 and the 4, leaving 2; the 4-line item gets trimLines(3), the spare count, and is
	 * reinserted first.
	 */
	public final void fitToHeight(final int n) {
		MarkupText markupText = null;
		int n2;
		while (true) {
			n2 = 0;
			for (int i = 0; i < this.items.size(); ++i) {
				n2 += ((MarkupText)this.items.elementAt(i)).getBreakCount();
			}
			if (n2 <= n) {
				break;
			}
			markupText = (MarkupText)this.items.elementAt(0);
			this.items.removeElementAt(0);
		}
		// When the sum equals n, or nothing was removed, nothing is put back.
		if (n > n2 && markupText != null) {
			markupText.trimLines(n - n2);
			this.items.insertElementAt(markupText, 0);
		}
		this.updateTotalHeight();
	}
}
