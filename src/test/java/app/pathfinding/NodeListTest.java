/*
 * Tests the open list of the path search: insertSorted keeps nodes ordered by totalCost with a new
 * node placed ahead of earlier nodes of equal cost, and containsCell compares column and row only.
 */
package app.pathfinding;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The open list of the path search: ordered by total cost, cells matched by position. */
public class NodeListTest {

    private static PathNode node(int col, int row, int cost) {
        PathNode n = new PathNode(col, row);
        n.totalCost = cost;
        return n;
    }

    @Test
    public void insertSortedKeepsCostOrderAndPutsNewNodeBeforeEqualCost() {
        NodeList list = new NodeList();
        PathNode a = node(0, 0, 5);
        PathNode b = node(1, 0, 2);
        PathNode c = node(2, 0, 9);
        PathNode d = node(3, 0, 5);
        list.insertSorted(a);
        list.insertSorted(b);
        list.insertSorted(c);
        list.insertSorted(d);
        assertSame(b, list.elementAt(0));
        // Cost order 2, 5, 5, 9: d came after a but sits before it, so an equal cost puts the
        // newer node first.
        assertSame(d, list.elementAt(1));
        assertSame(a, list.elementAt(2));
        assertSame(c, list.elementAt(3));
    }

    @Test
    public void containsCellMatchesOnPositionOnly() {
        NodeList list = new NodeList();
        list.insertSorted(node(4, 7, 3));
        // Same cell with cost 99 matches; swapping column and row (7, 4) does not.
        assertTrue(list.containsCell(node(4, 7, 99)));
        assertFalse(list.containsCell(node(7, 4, 3)));
    }
}
