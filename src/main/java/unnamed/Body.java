package unnamed;

import java.util.Vector;

/**
 * A soft body: a closed loop of nodes held in shape by constraints.
 */
public final class Body {
	public int iterations;
	public int stiffness;
	public TrackView track;
	public int flags;
	public Vector nodeList = new Vector();
	public Node[] nodes;
	public Node[] prevNodes;
	public Constraint[] constraints;
	public Link[] links;
	public int linkCount;
	public Body[] neighbors;
	public int index;
	public int friction;
	public int contactFlags;
	public int team;
	public Object owner;
	public int shape;
	public int gravity;
	public int renderFlags;
	public int size;
	public boolean frozen;
	public Object anchors, cells, cellRows, contactsA, contactsB, contactBuffer, mask, sensors;

	public Body(int a, boolean b, boolean c, boolean d, boolean e) {}
	public void addLoop(Vector2[] points, int mass) {}
	public void addFrame(int a, int b, int c, int d) {}
	public void addConstraint(Constraint c) {}
	public void build() {}
	public void relax() {}
	public Node[] getNodes() { return nodes; }
	public void draw(Graphics g, Vector2 offset, int color) {}
	public Vector2 position() { return new Vector2(); }
	public int[] bounds() { return new int[4]; }
	public boolean contains(Vector2 v) { return false; }
	public boolean applyConstraint(Constraint c) { return false; }
	public void applyForce(Vector2 v) {}
	public Vector2 velocity() { return new Vector2(); }
	public void seek(int y, int a, int b, boolean c) {}
	public void stop() {}
	public Vector2 facing() { return new Vector2(); }
	public boolean isGrounded() { return false; }
	public int tilt() { return 0; }
	public void step() {}
	public void settle() {}
}
