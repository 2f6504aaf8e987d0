/*
 * Keeps PathNodes in ascending totalCost order and finds them by coordinates; insertSorted puts a
 * node before the first with equal or higher cost, so among ties the newest comes first.
 */
package app.pathfinding;

import java.util.Vector;

public final class NodeList extends Vector {
	public final void insertSorted(PathNode n) {
		if (size() == 0) {
			addElement(n);
			return;
		}
		for (int i = 0, len = size(); i < len; i++) {
			PathNode cell = (PathNode) elementAt(i);
			if (cell.totalCost >= n.totalCost) {
				insertElementAt(n, i);
				return;
			}
		}
		addElement(n);
	}

	public final boolean containsCell(Object obj) {
		for (int i = 0, len = size(); i < len; i++)
			if (((PathNode) elementAt(i)).sameCell(obj))
				return true;
		return false;
	}
}
