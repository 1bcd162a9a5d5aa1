package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class PhysicsTest {
	/**
	 * 1 << 15 units make 32 px at 1024 units per pixel.
	 */
	static final int CELL = 1 << 15;

	/** An 8 x 6 cell world whose bottom row is solid; cell (3, 4) holds a slope if asked. */
	static World world(boolean slope) {
		Vector2[] square = { new Vector2(0, 0), new Vector2(CELL, 0), new Vector2(CELL, CELL),
				new Vector2(0, CELL), new Vector2(0, 0) };
		// solid below the line from bottom-left to top-right
		Vector2[] ramp = { new Vector2(0, CELL), new Vector2(CELL, 0), new Vector2(CELL, CELL),
				new Vector2(0, CELL) };
		// All 15 shapes are squares except index 1, the ramp.
		Vector2[][] shapes = new Vector2[15][];
		for (int i = 0; i < 15; i++) shapes[i] = square;
		shapes[1] = ramp;
		// Rows 0..4 are -1. Row 5 keeps 0, the square shape, which makes it the solid bottom row.
		byte[][] cells = new byte[8][6];
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 5; y++) cells[x][y] = -1;
		}
		if (slope) cells[3][4] = 1;
		World w = new World();
		w.build(cells, new byte[8][6], shapes, new boolean[] { true }, 8, 4, 4, 4);
		return w;
	}

	/** A blob as Bot makes one, radius 24 px, centred at (x, y) pixels. */
	static Body blob(World w, int x, int y) {
		Body b = new Body(0, true, true, false, false);
		// The outline has 18 points at a 24 px radius and is then moved to (x, y) in
		// 1024-per-pixel units.
		Vector2[] outline = FixedMath.circlePoints(24, 18);
		for (int n = 0; n < outline.length; n++) outline[n].add(new Vector2(x << 10, y << 10));
		b.addLoop(outline, 1024);
		b.addFrame(1024, 1024, -1, -1);
		b.relax();
		b.build();
		w.addBody(b);
		return b;
	}

	static void run(Engine e, int frames) {
		for (int i = 0; i < frames; i++) {
			e.prepare();
			e.update();
		}
	}

	@Test
	public void bodiesThatMeetArePushedApart() {
		World w = world(false);
		Body a = blob(w, 100, 80);
		// The centres are 30 px apart and each radius is 24 px, so the blobs overlap by 18 px.
		Body b = blob(w, 130, 80);
		a.gravity = b.gravity = 0;
		Engine e = new Engine(w);
		run(e, 1);
		assertEquals(1, a.flags & 1);
		run(e, 30);
		int gap = b.position().x - a.position().x;
		// More than 44 px apart means nearly the 48 px of two radii.
		assertTrue("gap " + (gap >> 10), gap > 44 << 10);
		for (int i = 0; i < a.nodes.length; i++) assertFalse(b.contains(a.nodes[i].position));
	}

	@Test
	public void particleRollsDownASlope() {
		World w = world(true);
		// dropped just above the middle of the ramp, which is at (112, 144) px
		Node p = new Node(new Vector2(112 << 10, 137 << 10), 1024);
		w.addHitbox(new Hitbox(p, 4096));
		run(new Engine(w), 10);
		assertTrue(p.position.x < (106 << 10));
		assertTrue(p.position.y > (143 << 10));
		assertEquals(3, p.flags & 3);
		// one that stays 4.2 px off the ramp's top corner, its radius 4 px, touches nothing
		Node still = new Node(new Vector2((4 * CELL) + 3072, (4 * CELL) - 3072), 0);
		w.addHitbox(new Hitbox(still, 4096));
		run(new Engine(w), 1);
		assertEquals(0, still.flags & 3);
	}

	@Test
	public void stickingConstraintsHoldWhileGrippingAndBreakWhenStretched() {
		World w = world(false);
		Body b = blob(w, 100, 80);
		Node node = b.nodes[0];
		Vector2 anchor = new Vector2(node.position);
		Constraint grip = new Constraint(node, anchor, 204, 10240, 0);
		// Without grip bit 1 the constraint is refused. With the bit set it is kept as link 0.
		assertFalse(b.applyConstraint(grip));
		b.gripFlags |= 1;
		assertTrue(b.applyConstraint(grip));
		assertSame(node, b.links[0].first);
		node.flags |= 0xc;
		Edge edge = new Edge(w, FixedMath.rectPoints(32, 32, true), new Vector2());
		w.addEdge(edge);
		edge.addAnchor(anchor);
		// Moving the edge 20 px carries its anchor with it.
		edge.moveTo(20 << 10, 0);
		assertEquals(node.position.x + (20 << 10), anchor.x);
		b.relax();
		// Relaxing with the anchor 20 px away breaks the link. It clears flags 0xc and sets the
		// anchor to Integer.MAX_VALUE.
		assertEquals(0, b.linkCount);
		assertEquals(0, node.flags & 0xc);
		assertEquals(Integer.MAX_VALUE, anchor.x);
		// an anchor let go of stays invalid when the edge moves on
		edge.moveTo(30 << 10, 0);
		assertEquals(Integer.MAX_VALUE, anchor.x);
	}

	@Test
	public void releasedAndBrokenConstraintsAreDropped() {
		// a crate as TrackView builds kind 0
		Body crate = new Body(0, false, false, false, true);
		crate.addLoop(FixedMath.squarePoints(32), 2048);
		crate.addFrame(1024, 1024, -512, -512);
		crate.build();
		// Four nodes give 6 constraints. Releasing one and relaxing drops it.
		assertEquals(6, crate.constraints.length);
		crate.constraints[0].release();
		crate.relax();
		assertEquals(5, crate.constraints.length);
		// crushed flat: the sides fall under half their length and break
		for (int i = 0; i < 4; i++) crate.nodes[i].position.y = crate.nodes[i].previous.y = i < 2 ? 0 : 4 << 10;
		crate.relax();
		assertEquals(3, crate.constraints.length);
	}

	@Test
	public void crushedBlobTiltsUnderHalfItsSize() {
		Body b = blob(world(false), 100, 80);
		assertTrue(b.area() > b.size * 9 / 10);
		for (int i = 0; i < b.nodes.length; i++) {
			Vector2 p = b.nodes[i].position;
			// Each node's distance from y 80 px is cut to a third, which brings the area under
			// half of size.
			p.y = (80 << 10) + (p.y - (80 << 10)) / 3;
		}
		assertTrue(Math.abs(b.area()) < b.size >> 1);
	}
}
