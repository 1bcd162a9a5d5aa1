package unnamed;

import java.util.Vector;

/**
 * A soft body: a closed loop of nodes held in shape by constraints.
 *
 * The loop runs the way FixedMath.circlePoints and rectPoints give it (clockwise on screen,
 * positive signed area), which World's contact code expects. Per step the engine calls step()
 * (gravity and Verlet integration) and relax() (the constraints, `iterations` times).
 *
 * The constructor's arguments:
 * <ul>
 * <li>pressure: gas pressure pushing each edge outward by its length over the enclosed area
 * (TrackView's ball, kind 5, 100000); 0 for none.</li>
 * <li>water: flags bit 2 means "wholly under water": step() clears it and seek() sets it again
 * (the blob). Otherwise bit 2 is the owner's (TrackView's modules keep it set, which World reads
 * as "hard" edge friction).</li>
 * <li>grips: the body holds World's sticking constraints as links while gripFlags bit 1 is set
 * (the blob).</li>
 * <li>pinned: the centre stays where build() found it; the body may still turn about it
 * (TrackView's kinds 2, 8 and 11, drawn with a centre dot).</li>
 * <li>breakable: the body's own constraints are relaxed with their limits, and one pushed past
 * its limit is dropped (TrackView's kinds 0, 4, 7 and 9). Released constraints are dropped from
 * every body.</li>
 * </ul>
 */
public final class Body {
	/** Acceleration of gravity per step at gravity 1024: a quarter pixel per step squared. */
	static final int GRAVITY = 256;

	/** Relaxation passes per step for all constraints, links included. */
	public int iterations;
	/** Extra relaxation passes per step for the body's own constraints only. */
	public int stiffness;
	public TrackView track;
	/**
	 * Bit 1: touched something in the last step. Bit 2: see the constructor. 0x10 and 0x20 are
	 * World.refreshQueries' marks.
	 */
	public int flags;
	public Vector nodeList = new Vector();
	public Node[] nodes;
	/** Copies of the nodes made by build(), for the owner to compare against. */
	public Node[] prevNodes;
	public Constraint[] constraints = new Constraint[0];
	public Link[] links;
	public int linkCount;
	public Body[] neighbors;
	public int index;
	public int friction;
	public int contactFlags;
	public int team;
	public Object owner;
	public int shape;
	/** Scale of GRAVITY out of 1024. */
	public int gravity;
	public int gripFlags;
	/** The signed area at build(), in area()'s units. */
	public int size;
	/** Dead: the nodes belong to hitboxes now, so step() leaves them to the engine. */
	public boolean frozen;
	public Object anchors, cells, cellRows, contactsA, contactsB, contactBuffer, mask, sensors;

	private final int pressure;
	private final boolean water, grips, pinned, breakable;
	private Vector2 pin;
	private final int[] box = new int[4];
	private final Vector2 force = new Vector2();
	private Effects fill;

	public Body(int pressure, boolean water, boolean grips, boolean pinned, boolean breakable) {
		this.pressure = pressure;
		this.water = water;
		this.grips = grips;
		this.pinned = pinned;
		this.breakable = breakable;
		iterations = 2;
		gravity = 1024;
		friction = 512;
	}

	public void addLoop(Vector2[] points, int mass) {
		for (int i = 0; i < points.length; i++) nodeList.addElement(new Node(points[i], mass));
	}

	/**
	 * Ties each node to its neighbour and to the node half the loop away, at their current
	 * distances: (edge strength, cross strength, edge limit, cross limit), as in Constraint.
	 */
	public void addFrame(int edgeStrength, int crossStrength, int edgeLimit, int crossLimit) {
		int n = nodeList.size();
		for (int i = 0; i < n; i++) {
			// Each node is tied to the next one, and the last node is tied back to node 0, which
			// closes the loop.
			addConstraint(new Constraint(nodeAt(i), nodeAt((i + 1) % n), edgeStrength, edgeLimit, -1));
		}
		// With 8 nodes there are 4 cross ties, 0-4 through 3-7, and each diameter is tied once.
		// With 7 nodes, 0-3 through 2-5 are tied and node 6 gets no cross tie.
		for (int i = 0; i < n >> 1; i++) {
			addConstraint(new Constraint(nodeAt(i), nodeAt(i + (n >> 1)), crossStrength, crossLimit, -1));
		}
	}

	private Node nodeAt(int i) {
		return (Node) nodeList.elementAt(i);
	}

	public void addConstraint(Constraint c) {
		// The array grows by one slot per call, so the whole frame is added before the body runs.
		Constraint[] grown = new Constraint[constraints.length + 1];
		System.arraycopy(constraints, 0, grown, 0, constraints.length);
		grown[constraints.length] = c;
		constraints = grown;
	}

	/** Makes the nodes from nodeList. */
	public void build() {
		int n = nodeList.size();
		nodes = new Node[n];
		prevNodes = new Node[n];
		for (int i = 0; i < n; i++) {
			nodes[i] = nodeAt(i);
			nodes[i].index = i;
			prevNodes[i] = new Node(new Vector2(nodes[i].position), nodes[i].mass);
		}
		// There is at most one link per node.
		if (grips) links = new Link[n];
		// size and pin are fixed when build() runs; calling build() again resets both.
		size = area();
		pin = position();
	}

	/**
	 * Relaxes the constraints: the body's own iterations + stiffness times, the links iterations
	 * times. A constraint that reports itself broken is dropped; a dropped link lets go of its
	 * nodes (Constraint.unpin).
	 */
	public void relax() {
		for (int pass = 0; pass < iterations + stiffness; pass++) {
			// every other pass runs backwards, so that the order biases the body less
			for (int m = 0; m < constraints.length; m++) {
				// An odd pass walks the constraints backwards.
				int k = (pass & 1) == 0 ? m : constraints.length - 1 - m;
				Constraint c = constraints[k];
				// a released constraint has no node left
				if (c.node == null || c.relax(breakable)) {
					Constraint[] kept = new Constraint[constraints.length - 1];
					System.arraycopy(constraints, 0, kept, 0, k);
					System.arraycopy(constraints, k + 1, kept, k, kept.length - k);
					constraints = kept;
					// On a forward pass, the next constraint has moved down into slot k, so m
					// steps back to visit it.
					if ((pass & 1) == 0) m--;
				}
			}
			// Links relax only in the first `iterations` passes; the stiffness passes move the
			// body's own constraints alone.
			for (int l = 0; pass < iterations && l < linkCount; l++) {
				if (links[l].attachment.relax(true)) {
					links[l].attachment.unpin();
					// The last link fills the freed slot, and l steps back so that link is still
					// relaxed.
					links[l] = links[--linkCount];
					links[linkCount] = null;
					l--;
				}
			}
		}
		// The pinned body is moved back as a whole, after all passes, so that its mean is at pin
		// again. Its shape and its turn are kept.
		if (pinned) {
			Vector2 c = position();
			for (int i = 0; i < nodes.length; i++) {
				nodes[i].position.translate(pin.x - c.x, pin.y - c.y);
			}
		}
	}

	public Node[] getNodes() {
		return nodes;
	}

	/** Fills the outline in color, shifted by offset (fixed point). */
	public void draw(Graphics g, Vector2 offset, int color) {
		// The fill is made on the first draw and sized by the node count at that time.
		if (fill == null) fill = new Effects((byte) 4, nodes.length);
		fill.triangulate(nodes, null);
		// Positions are fixed point at 1024 per pixel, so >> 10 gives pixels. The translation is
		// undone after the fill is drawn.
		g.translate(offset.x >> 10, offset.y >> 10);
		fill.draw(g, color);
		g.translate(-(offset.x >> 10), -(offset.y >> 10));
	}

	/** The mean of the node positions. */
	public Vector2 position() {
		long x = 0, y = 0;
		for (int i = 0; i < nodes.length; i++) {
			x += nodes[i].position.x;
			y += nodes[i].position.y;
		}
		// nodes must not be empty, because the long division by zero throws. The sums are kept in
		// longs so that fixed-point coordinates do not overflow.
		return new Vector2((int) (x / nodes.length), (int) (y / nodes.length));
	}

	/** Left, top, right, bottom of the nodes; the same array on every call, refreshed. */
	public int[] bounds() {
		box[0] = box[1] = Integer.MAX_VALUE;
		box[2] = box[3] = Integer.MIN_VALUE;
		for (int i = 0; i < nodes.length; i++) {
			Vector2 p = nodes[i].position;
			if (p.x < box[0]) box[0] = p.x;
			if (p.y < box[1]) box[1] = p.y;
			if (p.x > box[2]) box[2] = p.x;
			if (p.y > box[3]) box[3] = p.y;
		}
		// A caller that needs the box after another bounds() call must copy it first, as Engine
		// does.
		return box;
	}

	/** Whether the point lies inside the outline (crossing count). */
	public boolean contains(Vector2 v) {
		boolean inside = false;
		for (int i = 0, j = nodes.length - 1; i < nodes.length; j = i++) {
			Vector2 a = nodes[i].position;
			Vector2 b = nodes[j].position;
			// The edge is tested only when its ends lie on opposite sides of v.y, so b.y - a.y is
			// never 0 in the division.
			if ((a.y > v.y) != (b.y > v.y)
					&& v.x < a.x + (long) (b.x - a.x) * (v.y - a.y) / (b.y - a.y)) {
				inside = !inside;
			}
		}
		return inside;
	}

	/**
	 * Takes a sticking constraint from World as a link while gripping (gripFlags bit 1) and a
	 * link slot is free. The link's first node is the constraint's node, its second the other
	 * node (or the first of the blended pair) when there is one.
	 */
	public boolean applyConstraint(Constraint c) {
		if (!grips || (gripFlags & 1) == 0 || linkCount == links.length) return false;
		// The link's second node is null when the constraint has neither another node nor a link.
		Link link = new Link(c.node, c.other != null ? c.other : (c.link != null ? c.link.first : null), 0);
		link.attachment = c;
		links[linkCount++] = link;
		return true;
	}

	/** Pushes every node by the same acceleration (Node.applyForce). */
	public void applyForce(Vector2 v) {
		for (int i = 0; i < nodes.length; i++) nodes[i].applyForce(v);
	}

	/** The mean of the nodes' last motion (position - previous). */
	public Vector2 velocity() {
		long x = 0, y = 0;
		for (int i = 0; i < nodes.length; i++) {
			x += nodes[i].position.x - nodes[i].previous.x;
			y += nodes[i].position.y - nodes[i].previous.y;
		}
		return new Vector2((int) (x / nodes.length), (int) (y / nodes.length));
	}

	/**
	 * Floats the body on the water row at y (fixed point): each node below it is pushed up by
	 * twice strength, as MapUnit pushes a particle wholly under its row, less its vertical motion
	 * shifted right by damping. With both, nodes above the row are pulled down the same way. Sets
	 * flags bit 2 when every node is below the row.
	 */
	public void seek(int y, int strength, int damping, boolean both) {
		int under = 0;
		for (int i = 0; i < nodes.length; i++) {
			Node node = nodes[i];
			int side = node.position.y > y ? -1 : (both ? 1 : 0);
			// A node exactly on the row does not count as under it, so it keeps flags bit 2 from
			// being set.
			if (node.position.y > y) under++;
			if (side != 0) {
				// Take strength 100, damping 2, and a node under the row moving down by 80 a step:
				// the push is -200 - 20 = -220, upward.
				force.setXY(0, side * (strength << 1) - (node.position.y - node.previous.y >> damping));
				node.applyForce(force);
			}
		}
		if (under == nodes.length) flags |= 2;
	}

	/** Lets go of every link (Constraint.unpin). */
	public void releaseLinks() {
		for (int l = 0; l < linkCount; l++) {
			links[l].attachment.unpin();
			links[l] = null;
		}
		linkCount = 0;
	}

	/**
	 * The unit direction (1024) from the centre toward the nodes that touched something in the
	 * last step; zero when none did. Upright on the ground it points down.
	 */
	public Vector2 facing() {
		Vector2 c = position();
		Vector2 f = new Vector2();
		for (int i = 0; i < nodes.length; i++) {
			if ((nodes[i].flags & 1) != 0) {
				f.translate(nodes[i].position.x - c.x, nodes[i].position.y - c.y);
			}
		}
		// A zero sum is returned as it is, because it has no direction to normalise.
		if (!f.isZero()) f.normalize();
		return f;
	}

	/** Whether a node touched a cell or an edge in the last step (node flags bit 2). */
	public boolean isGrounded() {
		for (int i = 0; i < nodes.length; i++) {
			if ((nodes[i].flags & 2) != 0) return true;
		}
		return false;
	}

	/**
	 * The signed area of the outline (square pixels << 10), positive for the loop as built. A body
	 * crushed flat or turned inside out falls well under size.
	 */
	public int area() {
		long sum = 0;
		for (int i = 0, j = nodes.length - 1; i < nodes.length; j = i++) {
			Vector2 a = nodes[j].position;
			Vector2 b = nodes[i].position;
			sum += (long) a.x * b.y - (long) b.x * a.y;
		}
		// The shoelace sum is twice the area, and coordinates carry << 10 each. A 10 by 10 pixel
		// square sums to 209715200, and >> 11 gives 102400, which is 100 << 10.
		return (int) (sum >> 11);
	}

	/**
	 * One step: clears the nodes' per-step contact bits (1, 2, 0x40), then moves them
	 * (Node.integrate) under gravity and pressure, less a little drag. Does nothing when frozen.
	 */
	public void step() {
		if (frozen) return;
		if (water) flags &= ~2;
		int n = nodes.length;
		if (pressure != 0) {
			int area = area();
			// Pressure is applied only while the area is positive, so a body that is flat or
			// turned inside out gets none. This also keeps the division away from zero.
			for (int i = 0, j = n - 1; area > 0 && i < n; j = i++) {
				Vector2 a = nodes[j].position;
				Vector2 b = nodes[i].position;
				// the edge turned outward; half goes to each end
				force.setXY((int) ((long) (b.y - a.y) * pressure / area >> 1),
						(int) ((long) (a.x - b.x) * pressure / area >> 1));
				nodes[j].applyForce(force);
				nodes[i].applyForce(force);
			}
		}
		// At gravity 1024 the pull is 256 a step; at gravity 512 it is 128.
		force.setXY(0, GRAVITY * gravity >> 10);
		for (int i = 0; i < n; i++) {
			nodes[i].flags &= ~0x43;
			// drag: a sixty-fourth of the motion is lost, so a resting body settles
			nodes[i].previous.x += nodes[i].position.x - nodes[i].previous.x >> 6;
			// Moving previous toward position by 1/64 shortens the motion before integrate. A
			// motion of 640 becomes 630.
			nodes[i].previous.y += nodes[i].position.y - nodes[i].previous.y >> 6;
			nodes[i].applyForce(force);
			nodes[i].integrate();
		}
	}

	/** For a dead body: lets go of its links and drops its constraints, so the nodes come apart. */
	public void settle() {
		// Links are released first, so their constraints let go of their nodes (Constraint.unpin).
		releaseLinks();
		constraints = new Constraint[0];
	}
}
