package work.widget;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.ui.UiUtil;
import app.ui.Value;
import work.constants.Listener;
import work.entity.BattleUnit;
import work.main.Display;
import work.main.GameController;
import work.main.MenuScreen;
import work.main.PetMenu;
import work.main.PetMenuScreen;
import work.main.StatusPanel;

/**
 * A window: a widget that holds child widgets by their codes, a table of values for the code that
 * runs it, its title and soft-key labels, and a vertical scroll offset. ScreenStack loads it from
 * a layout, pushes it, paints it and hands it the keys.
 */
public class GameScreen extends Widget implements Listener {

	/**
	 * Children in the order they were added; they are painted in this order.
	 */
	private Vector widgets;
	/**
	 * The values that the code running this window keeps with it, by index.
	 */
	private Vector slots;
	/**
	 * Code of the focused child, -1 when none has the focus.
	 */
	public int currentId;
	public Widget focusedWidget;
	/**
	 * Left soft-key label, right soft-key label and title.
	 */
	public String[] titleTexts;
	/**
	 * The texts of the window's last text set (CacheManager.loadTexts), null until one is loaded.
	 */
	public String[] detailLines;
	/**
	 * Height of everything the window can scroll through, and how far it is scrolled.
	 */
	public int contentHeight;
	public int scrollPos;
	/**
	 * Offset of the scroll bar's thumb from the top of its track.
	 */
	public int scrollRatio;
	/**
	 * The position stored in the layout, before the window was centred.
	 */
	public int cursorX;
	public int cursorY;
	/**
	 * Codes of the first and last child of the scrolling content (setOffset).
	 */
	public int defaultX;
	public int defaultY;
	/**
	 * Id of the window that was hidden for this one and comes back when it leaves, 0 for none.
	 */
	private int modalId;

	public GameScreen(final int n, final int n2, final int styleFlags, final int n3) {
		super(n, n2, styleFlags);
		this.widgets = new Vector(8);
		this.slots = new Vector(4);
		this.currentId = -1;
		this.titleTexts = new String[] { "", "", "" };
	}

	/**
	 * Runs once when the window has just been loaded: the child named by the layout gets the
	 * focus, now that it exists, and the window's values are set up for its id.
	 */
	public boolean enter() {
		this.setCurrentId(this.currentId);
		MenuScreen.getInstance().initScreen(this.code / 1000, this);
		return true;
	}

	/**
	 * Runs when the window leaves the stack: the data held for its id is dropped, and a window it
	 * covered (setModalId) is shown again.
	 */
	public void update() {
		MenuScreen.getInstance().releaseScreen(this.code / 1000);
		if (this.modalId != 0) {
			final GameScreen owner = ScreenStack.getInstance().findScreen(this.modalId);
			if (owner != null) {
				owner.setLocked(true);
			}
		}
	}

	/**
	 * n is the id of the window this one covers: it is shown again (bit 0x1) when this one
	 * leaves the stack.
	 */
	public final void setModalId(final int n) {
		this.modalId = n;
	}

	public final Widget getWidget(final int n) {
		for (int size = this.widgets.size(), i = 0; i < size; ++i) {
			final Widget widget = (Widget)this.widgets.elementAt(i);
			if (widget.code == n) {
				return widget;
			}
		}
		return null;
	}

	/**
	 * The child reports its events to this window (onEntryAdded), which passes them on.
	 */
	public final void addWidget(final Widget widget) {
		widget.setListener(this);
		this.widgets.addElement(widget);
	}

	public final void removeWidget(final int n) {
		final Widget widget = this.getWidget(n);
		if (widget == null) {
			return;
		}
		if (widget == this.focusedWidget) {
			this.setCurrentId(-1);
		}
		this.widgets.removeElement(widget);
	}

	/**
	 * Shows the child (bit 0x1 of its flags) and, when b is true, gives it the focus.
	 */
	public final void showWidget(final int n, final boolean b) {
		final Widget widget = this.getWidget(n);
		if (widget == null) {
			return;
		}
		widget.setLocked(true);
		if (b) {
			this.setCurrentId(n);
		}
	}

	public final void hideWidget(final int n) {
		final Widget widget = this.getWidget(n);
		if (widget == null) {
			return;
		}
		widget.setLocked(false);
	}

	/**
	 * The shown children, in painting order.
	 */
	public final Vector getVisibleWidgets() {
		final Vector vector = new Vector(this.widgets.size());
		for (int size = this.widgets.size(), i = 0; i < size; ++i) {
			final Widget widget = (Widget)this.widgets.elementAt(i);
			if (widget.isLocked()) {
				vector.addElement(widget);
			}
		}
		return vector;
	}

	/**
	 * Moves the focus to the child with code n; -1, or a code no child has, leaves none focused.
	 */
	public final void setCurrentId(final int n) {
		if (this.focusedWidget != null) {
			this.focusedWidget.setFocused(false);
		}
		this.currentId = n;
		// The screen handlers read the focused child's code as the window's leftAction too (a
		// window has no neighbours of its own).
		this.leftAction = n;
		this.focusedWidget = this.getWidget(n);
		if (this.focusedWidget != null) {
			this.focusedWidget.setFocused(true);
		}
	}

	public final Value getSlot(final int n) {
		if (n < 0 || n >= this.slots.size()) {
			return null;
		}
		return (Value)this.slots.elementAt(n);
	}

	public final void setSlot(final int n, final Value value) {
		if (n >= this.slots.size()) {
			this.slots.setSize(n + 1);
		}
		this.slots.setElementAt(value, n);
	}

	public final void setTitle(final String title, final String left, final String right) {
		this.titleTexts[0] = left;
		this.titleTexts[1] = right;
		this.titleTexts[2] = title;
	}

	/**
	 * n and n2 are the codes of the first and last child of the scrolling content. Once both
	 * children are there, contentHeight spans from the top of the first to the bottom of the
	 * last, e.g. 20 and 240 with a last height of 30 give 250.
	 */
	public final void setOffset(final int n, final int n2) {
		this.defaultX = n;
		this.defaultY = n2;
		final Widget first = this.getWidget(n);
		final Widget last = this.getWidget(n2);
		if (first != null && last != null) {
			this.contentHeight = last.posY + last.height - first.posY;
		}
	}

	/**
	 * Keeps a window's scroll offset where its children read it when they paint
	 * (Widget.getPageHeight); n is the window id.
	 */
	public static void storeValue(final int n, final int n2) {
		Widget.pageHeights[n] = n2;
	}

	/**
	 * Draws the frame, the shown children in order, the title, the soft-key labels in the bottom
	 * corners and, when the content is taller than the screen, the scroll bar.
	 */
	public void paint(final Graphics graphics) {
		this.paintBackground(graphics);
		for (int size = this.widgets.size(), i = 0; i < size; ++i) {
			final Widget widget = (Widget)this.widgets.elementAt(i);
			if (widget.isLocked()) {
				widget.paint(graphics);
			}
		}
		UiUtil.drawBracketedText(graphics, this.titleTexts[2], this.posX, this.posY, this.width, Widget.getPageHeight(this.code));
		UiUtil.drawSoftKeyLabels(graphics, this.titleTexts[0], this.titleTexts[1], 0, 0, Display.screenWidth, Display.screenHeight);
		// The track leaves 20 px at the top and 36 px at the bottom, as ScrollList reckons it.
		UiUtil.drawScrollBar(graphics, Display.screenWidth - 6, 20, this.scrollRatio, Display.screenHeight - 56, this.contentHeight);
	}

	protected void paintBackground(final Graphics graphics) {
		UiUtil.drawFrame(graphics, this.posX, this.posY - Widget.getPageHeight(this.code), this.width, this.height, true);
	}

	/**
	 * n is the key and n2 the action. A key that moves the focus (handleFocusKey) goes no
	 * further; any other goes to the focused child.
	 */
	public void onKey(final int n, final int n2, final int n3, final int n4) {
		if (this.focusedWidget != null && this.handleFocusKey(n2)) {
			return;
		}
		if (this.focusedWidget != null) {
			this.focusedWidget.onKey(n, n2, n3, n4);
		}
		// The screens under the top one get a blank event each frame; it is no key.
		if (n != 0 || n2 != 0) {
			this.route(0, n2, this.focusedWidget);
		}
	}

	/**
	 * Hands an event of this window to the game code that runs its screen id (the map screen and
	 * the battle screen are classes of their own and handle theirs). kind 0: a key, value its
	 * action code, after the focused child had it; kind 1: an event of a child (value 0 chosen,
	 * 1 moved, 2 pressed, 5 grid cell chosen, 19876543 touched) or a dialog result (value the
	 * result code); kind 2: a number key or * or # (value 27 to 38).
	 */
	protected void route(final int kind, final int value, final Widget widget) {
		if (!MenuScreen.route(this, kind, value, widget) && !StatusPanel.route(this, kind, value, widget)
				&& !PetMenuScreen.route(this, kind, value, widget) && !PetMenu.route(this, kind, value, widget)) {
			GameController.route(this, kind, value, widget);
		}
	}

	/**
	 * Moves the focus to the neighbour that the focused child names for this key (getActionFor),
	 * when that neighbour is shown; true when the focus moved. A grid keeps the key while its
	 * cursor can still move that way (GridView.canMove), so the focus leaves it at its edge.
	 */
	public final boolean handleFocusKey(final int n) {
		if (this.focusedWidget == null) {
			return false;
		}
		if (this.focusedWidget instanceof GridView && ((GridView) this.focusedWidget).canMove(n)) {
			return false;
		}
		final int action = this.focusedWidget.getActionFor(n);
		final Widget next;
		if (action == -1 || (next = this.getWidget(action)) == null || !next.isLocked()) {
			return false;
		}
		this.setCurrentId(action);
		return true;
	}

	/**
	 * A window whose listener is another object (a prompt opened for a caller) passes the
	 * listener calls on to it.
	 */
	private Listener owner() {
		if (this.listener == this) {
			return null;
		}
		return this.listener;
	}

	public void reset() {
		final Listener owner = this.owner();
		if (owner != null) {
			owner.reset();
		}
	}

	/**
	 * The events of this window's own children are routed as this window's (a prompt answers its
	 * owner from there, GameController.route); anything else goes on to the owner when there is one.
	 */
	public void onEntryAdded(final int n, final Widget widget) {
		final Listener owner = this.owner();
		if (owner != null && (widget == null || this.getWidget(widget.code) != widget)) {
			owner.onEntryAdded(n, widget);
		} else {
			this.route(1, n, widget);
		}
	}

	public void onEntryRemoved(final int n, final Widget widget) {
		final Listener owner = this.owner();
		if (owner != null) {
			owner.onEntryRemoved(n, widget);
		} else {
			this.route(2, n, widget);
		}
	}

	public void onPageSelected(final BattleUnit battleUnit, final int n, final boolean b) {
		final Listener owner = this.owner();
		if (owner != null) {
			owner.onPageSelected(battleUnit, n, b);
		}
	}

	public void readState(final DataInputStream dataInputStream) throws IOException {
		final Listener owner = this.owner();
		if (owner != null) {
			owner.readState(dataInputStream);
		}
	}

	/**
	 * Text typed in the input form comes back here: it goes into the focused text field. A
	 * prompt keeps it in its own field, where the owner reads it when the prompt is answered.
	 * The guild notice (53, its list focused) keeps it in slot 2, shown and sent by 发布告示.
	 */
	public void onMessage(final String s, final int n) {
		if (this.focusedWidget instanceof TextField2) {
			((TextField2)this.focusedWidget).setText(s);
		} else if (this.code == 53000) {
			this.setSlot(2, new app.ui.StringValue(s));
			MenuScreen.fillGuildName(this);
			MenuScreen.layoutStatus(this, (byte)1);
		}
	}

	/*
	 * Other names the callers use for getSlot, setSlot, getWidget, showWidget and hideWidget.
	 */

	public final Value getValue(final int n) {
		return this.getSlot(n);
	}

	public final void setValue(final int n, final Value value) {
		this.setSlot(n, value);
	}

	public final void dispatchEvent(final int n, final Value value) {
		this.setSlot(n, value);
	}

	public final Widget getComponent(final int n) {
		return this.getWidget(n);
	}

	public final Widget findWidget(final int n) {
		return this.getWidget(n);
	}

	public final void setWidgetVisible(final int n, final boolean b) {
		this.showWidget(n, b);
	}

	public final void closeWidget(final int n) {
		this.hideWidget(n);
	}
}
