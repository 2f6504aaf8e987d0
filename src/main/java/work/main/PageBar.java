package work.main;

import javax.microedition.lcdui.Graphics;

import app.ui.UiUtil;
import work.constants.GameText;
import work.widget.Widget;

/**
 * Shows which page of a paged list is on screen, as "page/pages".
 */
public final class PageBar extends Widget {
	private int page;
	private int pages;

	public PageBar(final int n, final int n2, final int styleFlags) {
		super(n, n2, styleFlags);
	}

	public final void setPages(final int page, final int pages) {
		this.page = page;
		this.pages = pages;
	}

	public final void paint(final Graphics graphics) {
		final String text = new StringBuffer().append(this.page).append("/").append(this.pages).toString();
		// Centred in the bar, e.g. width 60 and a 24 px text start 18 px in.
		UiUtil.drawText(graphics, text, this.posX + (this.width - this.font.stringWidth(text)) / 2, this.posY - Widget.getPageHeight(this.code), this.font, GameText.colorPalette[0]);
	}
}
