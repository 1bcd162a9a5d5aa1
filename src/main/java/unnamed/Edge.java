package unnamed;

import java.util.Vector;

/**
 * A polyline, points relative to offset, that bodies and hitboxes collide with.
 */
public final class Edge {
	public int index;
	public Vector2[] points;
	public Vector2 offset;
	World world;
	private final int[] box = new int[4];
	/** Sticking anchors that move with the edge. */
	private final Vector anchors = new Vector();

	public Edge(World world, Vector2[] points, Vector2 offset) {
		this.world = world;
		this.points = points;
		this.offset = offset;
	}

	/** Left, top, right, bottom in world coordinates; the same array on every call, refreshed. */
	public int[] bounds() {
		box[0] = box[1] = Integer.MAX_VALUE;
		box[2] = box[3] = Integer.MIN_VALUE;
		for (int i = 0; i < points.length; i++) {
			Vector2 p = points[i];
			if (p.x < box[0]) box[0] = p.x;
			if (p.y < box[1]) box[1] = p.y;
			if (p.x > box[2]) box[2] = p.x;
			if (p.y > box[3]) box[3] = p.y;
		}
		// The points are relative to offset, so the box becomes world coordinates only after
		// offset is added.
		box[0] += offset.x;
		box[1] += offset.y;
		box[2] += offset.x;
		box[3] += offset.y;
		return box;
	}

	/** Registers a sticking constraint's anchor, so that moveTo carries it along. */
	public void addAnchor(Vector2 anchor) {
		anchors.addElement(anchor);
	}

	/**
	 * Moves the edge to offset (x, y), fixed point, with its anchors and its rectangle in the
	 * World's edge index, and carries what stands on it: a body with a node, or a hitbox whose
	 * particle, touched an edge in the last step (flag 0x40) within its rectangle moves the same
	 * way, with no change of speed. Anchors that Constraint.unpin marked invalid are forgotten.
	 */
	public void moveTo(int x, int y) {
		// The old rectangle is taken before offset changes. It finds what stood on the edge where
		// it was, and it is the "from" rectangle for the index move.
		int[] b = bounds();
		int ax = b[0], ay = b[1], bx = b[2], by = b[3];
		int dx = x - offset.x;
		int dy = y - offset.y;
		offset.setXY(x, y);
		// The anchors are walked backwards, so removing one does not skip the next.
		for (int i = anchors.size() - 1; i >= 0; i--) {
			Vector2 anchor = (Vector2) anchors.elementAt(i);
			// x == Integer.MAX_VALUE is the mark for an invalid anchor.
			if (anchor.x == Integer.MAX_VALUE) {
				anchors.removeElementAt(i);
			} else {
				anchor.translate(dx, dy);
			}
		}
		// only an edge that the World holds has a rectangle in its index
		if (world != null && world.edgeIndex != null && world.edges[index] == this) {
			for (int i = 0; i < world.bodyCount; i++) {
				Node[] nodes = world.bodies[i].nodes;
				int k = 0;
				while (k < nodes.length && !touches(nodes[k], 0, ax, ay, bx, by)) k++;
				// One touching node is enough: then every node of that body moves, so the body
				// keeps its shape.
				for (int m = 0; k < nodes.length && m < nodes.length; m++) shift(nodes[m], dx, dy);
			}
			for (int i = 0; i < world.hitboxCount; i++) {
				Hitbox h = world.hitboxes[i];
				if (touches(h.particle, h.radius, ax, ay, bx, by)) shift(h.particle, dx, dy);
			}
			b = bounds();
			world.edgeIndex.moveRectangle(index, ax, ay, bx, by, b[0], b[1], b[2], b[3]);
		}
	}

	private static boolean touches(Node node, int r, int ax, int ay, int bx, int by) {
		Vector2 p = node.position;
		return (node.flags & 0x40) != 0 && p.x >= ax - r && p.x <= bx + r && p.y >= ay - r && p.y <= by + r;
	}

	private static void shift(Node node, int dx, int dy) {
		// A node of mass Integer.MAX_VALUE is never carried.
		if (node.mass != Integer.MAX_VALUE) {
			node.position.translate(dx, dy);
			// position and previous move together, so the node's motion stays the same.
			node.previous.translate(dx, dy);
		}
	}
}
