package app.ui;

import java.util.Vector;

import work.constants.GameText;
import work.widget.GameScreen;

/**
 * Loads the numbered text sets of a window. Set n of window id is the resource
 * GameText.resourcePaths[5] + id + "_" + n, one text a line (read with Reader); the window keeps
 * the texts of the last set loaded in detailLines.
 */
public final class CacheManager {
    private static CacheManager instance;

    public static CacheManager getInstance() {
        if (CacheManager.instance == null) {
            CacheManager.instance = new CacheManager();
        }
        return CacheManager.instance;
    }

    /**
     * For example window 91, set 10 reads "/res/script/91_10". A set that is missing or empty
     * leaves the window's texts as they were.
     */
    public final void loadTexts(final GameScreen screen, final int id, final int n) {
        final StringBuffer path = UiUtil.appendString(null, GameText.resourcePaths[5]);
        UiUtil.appendLong(path, id);
        UiUtil.appendString(path, "_");
        UiUtil.appendLong(path, n);
        final Vector lines = new Vector();
        try {
            final Reader reader = new Reader(path.toString());
            while (reader.hasMore()) {
                lines.addElement(reader.readLine());
            }
        }
        catch (Exception ex) {
            return;
        }
        if (lines.size() == 0) {
            return;
        }
        final String[] texts = new String[lines.size()];
        lines.copyInto(texts);
        screen.detailLines = texts;
    }
}
