/*
 * Declares the callbacks a receiver gets: a reset, a Widget added or removed at an index, a page
 * selection with a BattleUnit, state read from a stream, and a message with a status.
 */
package work.constants;

import java.io.DataInputStream;
import java.io.IOException;

import work.entity.BattleUnit;
import work.widget.Widget;

abstract public interface Listener {

	void reset();

	void onEntryAdded(int idx, Widget w);

	void onEntryRemoved(int idx, Widget w);

	void onPageSelected(BattleUnit battleUnit, int page, boolean skipped);

	void readState(DataInputStream dis) throws IOException;

	void onMessage(String message, int status);
}
