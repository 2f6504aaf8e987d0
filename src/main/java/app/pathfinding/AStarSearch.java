/*
 * Finds a route across the TileMap grid with A*: findPath repeatedly expands the cheapest node of
 * a sorted open list, gets up to eight neighbours from neighbors, and scores them with moveCost
 * plus heuristic. Each node links to its parent so buildPath can return the route. The open and
 * closed lists are reset on every call but live in the instance, so one instance serves one search
 * at a time.
 */
package app.pathfinding;

import java.util.Vector;

import work.entity.TileMap;

public final class AStarSearch {
	// The nodes being searched in the current pass
	// but that haven't been processed yet

	private NodeList open;
	// The nodes that have been processed in the
	// current pass and are completely evaluated

	private NodeList closed;

	private PathNode start;
	private PathNode goal;
	/**
	 * moveCost adds bendCosts[1] = 99 when TileMap.isWalkable is true for the target cell, and
	 * bendCosts[0] = 0 otherwise.
	 */
	private byte[] bendCosts = new byte[]{0, 99};
	private byte straightCost = 14;
	private byte diagonalCost = 10;
	/**
	 * The limit is checked before the counter is incremented, so maxSteps 2 allows three
	 * expansions before a partial path is returned.
	 */
	private int maxSteps;

	public AStarSearch(int maxSteps) {
		this.maxSteps = maxSteps;
		open = new NodeList();
		closed = new NodeList();
	}

	/**
	 * Walks parent links back from dest, inserting each at the front, so the path runs from the
	 * start copy to dest inclusive.
	 */
	private static Vector buildPath(PathNode dest) {
		Vector result = new Vector();
		result.addElement(dest);
		while (dest.parent != null) {
			result.insertElementAt(dest.parent, 0);
			dest = dest.parent;
		}
		return result;
	}

	/**
	 * Returns null if the open list empties without reaching goal; goal is matched by coordinates
	 * only, via sameCell.
	 */
	public final Vector findPath(PathNode dest, PathNode goal) {
		this.start = dest;
		this.goal = goal;
		open = new NodeList();
		closed = new NodeList();
		// Initialize the open list with the starting node
		PathNode startCell = new PathNode(start.column, start.row);
		startCell.costSoFar = 0;
		startCell.heuristicCost = heuristic(start, this.goal);
		startCell.totalCost = startCell.costSoFar + startCell.heuristicCost;
		startCell.parent = null;
		open.insertSorted(startCell);
		int steps = 0;
		while (open.size() > 0) {
			if (steps > maxSteps) {
				// The fallback picks the open node with the lowest heuristicCost, not the lowest
				// totalCost.
				return buildPath(findBestCell(open));
			} else
				steps++;
			// the open list is kept sorted, so the first node is the cheapest
			PathNode cell;
			if (open != null) {
				cell = (PathNode) open.elementAt(0);
				open.removeElement(cell);
			} else {
				cell = null;
			}
			if (cell.sameCell(this.goal)) {
				return buildPath(cell);
			}
			closed.insertSorted(cell);

			Vector neighbors = neighbors(cell);

			for (int i = 0; i < neighbors.size(); i++) {
				PathNode neighbor = (PathNode) neighbors.elementAt(i);

				// Neighbours are fresh nodes, so an already-open cell is swapped for its stored
				// instance before costs are compared or updated.
				boolean isOpen = open.containsCell(neighbor);
				if (isOpen) {
					neighbor = findCell(open, neighbor);
				}
				boolean isClosed = closed.containsCell(neighbor);

				if (!isClosed) {
					if (!isOpen) {
						neighbor.costSoFar = cell.costSoFar + moveCost(cell, neighbor);
						neighbor.heuristicCost = heuristic(neighbor, this.goal);
						neighbor.totalCost = neighbor.costSoFar + neighbor.heuristicCost;
						neighbor.parent = cell;
						open.insertSorted(neighbor);
					} else if (cell.costSoFar + moveCost(cell, neighbor) < neighbor.costSoFar) {
						neighbor.costSoFar = cell.costSoFar + moveCost(cell, neighbor);
						neighbor.parent = cell;
						neighbor.heuristicCost = heuristic(neighbor, this.goal);
						neighbor.totalCost = neighbor.costSoFar + neighbor.heuristicCost;
						// fix sort order
						Vector olist = open;
						// One pass of adjacent swaps; each swap moves the cheaper node a single
						// place forward.
						if (olist.size() != 0) {
							for (int j = 0, lm = olist.size() - 1; j < lm; j++) {
								PathNode current = (PathNode) olist.elementAt(j);
								PathNode next = (PathNode) olist.elementAt(j + 1);
								if (current.totalCost > next.totalCost) {
									olist.setElementAt(next, j);
									olist.setElementAt(current, j + 1);
								}
							}
						}
					}
				}
			}
		}
		return null;
	}

	private static PathNode findCell(NodeList list, PathNode cell) {
		for (int i = 0; i < list.size(); i++) {
			PathNode node = (PathNode) list.elementAt(i);
			if (node.sameCell(cell)) {
				return node;
			}
		}
		return cell;
	}

	private PathNode findBestCell(NodeList olist) {
		PathNode result;
		if (olist.size() == 0) {
			result = null;
		} else {
			int last = olist.size();
			result = (PathNode) olist.elementAt(0);
			for (int i = 1; i < last; i++) {
				PathNode rs = (PathNode) olist.elementAt(i);
				if (rs.heuristicCost < result.heuristicCost) {
					result = rs;
				}
			}
		}
		return result;
	}

	/**
	 * Manhattan distance times diagonalCost: from (0,0) to (3,4) it gives (3+4)*10 = 70.
	 */
	private int heuristic(PathNode cell1, PathNode cell2) {
		return (int) (Math.abs(cell1.column - cell2.column) + Math.abs(cell1.row - cell2.row)) * diagonalCost;
	}

	/**
	 * A diagonal step costs 10*(1+1) = 20 and an orthogonal one 14*1 = 14, each plus its bendCosts
	 * entry.
	 */
	private int moveCost(PathNode cell1, PathNode cell2) {
		int i = Math.abs(cell1.column - cell2.column);
		int j = Math.abs(cell1.row - cell2.row);
		if (i == 1 && j == 1) {
			int turn = TileMap.getInstance().isWalkable(cell2.column, cell2.row) ? 1 : 0;
			return diagonalCost * (i + j) + bendCosts[turn];
		}
		int turn = TileMap.getInstance().isWalkable(cell2.column, cell2.row) ? 1 : 0;
		return straightCost * (i + j) + bendCosts[turn];
	}

	private static boolean isBlocked(int column, int row) {
		return !TileMap.getInstance().inBounds(column, row);
	}

	/**
	 * Returns TileMap.isWalkable unchanged; a true result makes the cell unusable to addNeighbor
	 * and isCornerBlocked.
	 */
	private static boolean isOccupied(int column, int row) {
		return TileMap.getInstance().isWalkable(column, row);
	}

	/**
	 * Skips targets off the map or isOccupied, and diagonal targets whose direction code 1, 4, 6
	 * or 8 reports a blocked corner.
	 */
	private void addNeighbor(Vector neighbors, PathNode cell, int columnOffset, int rowOffset) {
		int column = cell.column;
		int row = cell.row;
		column += columnOffset;
		row += rowOffset;

		if (isBlocked(column, row)) {
			return;
		}
		if (isOccupied(column, row)) {
			return;
		}
		if (columnOffset == -1 && rowOffset == -1 && isCornerBlocked(1, column, row)) {
			return;
		}
		if (columnOffset == -1 && rowOffset == 1 && isCornerBlocked(4, column, row)) {
			return;
		}
		if (columnOffset == 1 && rowOffset == -1 && isCornerBlocked(6, column, row)) {
			return;
		}
		if (columnOffset == 1 && rowOffset == 1 && isCornerBlocked(8, column, row)) {
			return;
		}
		neighbors.addElement(new PathNode(column, row));
	}

	/**
	 * Each code selects the two orthogonal cells beside the diagonal: stepping from (5,5) to
	 * (4,4), code 1 checks (4,5) and (5,4). The step is refused only when both are on the map and
	 * either isOccupied.
	 */
	private boolean isCornerBlocked(int direction, int column, int row) {
		int column1 = 0;
		int row1 = 0;
		int column2 = 0;
		int row2 = 0;

		switch (direction) {
			case 1:
				column1 = column;
				row1 = row + 1;
				column2 = column + 1;
				row2 = row;
				break;
			case 4:
				column1 = column;
				row1 = row - 1;
				column2 = column + 1;
				row2 = row;
				break;
			case 6:
				column1 = column;
				row1 = row + 1;
				column2 = column - 1;
				row2 = row;
				break;
			case 8:
				column1 = column;
				row1 = row - 1;
				column2 = column - 1;
				row2 = row;
				break;
		}

		// a corner cell outside the map never blocks the diagonal step
		boolean bltd = (isBlocked(column1, row1)) || (isBlocked(column2, row2));
		return !bltd && (isOccupied(column1, row1) || isOccupied(column2, row2));
	}

	/**
	 * Visits the eight offsets in column-major order; the returned nodes have zero costs and no
	 * parent.
	 */
	public final Vector neighbors(PathNode cell) {
		Vector result = new Vector();
		addNeighbor(result, cell, -1, -1);
		addNeighbor(result, cell, -1, 0);
		addNeighbor(result, cell, -1, 1);
		addNeighbor(result, cell, 0, -1);
		addNeighbor(result, cell, 0, 1);
		addNeighbor(result, cell, 1, -1);
		addNeighbor(result, cell, 1, 0);
		addNeighbor(result, cell, 1, 1);
		return result;
	}
}
