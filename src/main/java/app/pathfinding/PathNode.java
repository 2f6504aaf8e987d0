/*
 * One grid cell in a search, holding its A* costs and a parent link; sameCell compares coordinates
 * only and casts its argument to PathNode.
 */
package app.pathfinding;

public final class PathNode {
	public int column, row;
	public PathNode parent;
	public int costSoFar;
	public int heuristicCost;
	public int totalCost;

	public PathNode(int col, int row) {
		this.column = col;
		this.row = row;
		parent = null;
	}

	public final boolean sameCell(Object obj) {
		PathNode other = (PathNode) obj;
		return column == other.column && row == other.row;
	}
}
