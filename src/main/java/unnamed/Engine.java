package unnamed;

/**
 * Steps the physics world once a frame: prepare(), then update().
 */
public final class Engine {
	public boolean busy;
	public boolean locked;
	public boolean changed;
	World world;
	/** Each active body's and hitbox's rectangle in the World's index, by slot. */
	private int[][] bodyBoxes, hitboxBoxes;
	private final Vector2 fall = new Vector2(0, Body.GRAVITY);

	public Engine(World world) {
		this.world = world;
	}

	/** Makes the whole grid active and lets World list its bodies and hitboxes afresh. */
	public void prepare() {
		World w = world;
		if (!w.built) return;
		w.bodyCache = null;
		w.hitboxCache = null;
		for (int i = 0; i < w.bodyCount; i++) w.bodies[i].flags &= ~0x10;
		int[] region = w.regions[0];
		region[0] = 0;
		region[1] = 0;
		// Each cell spans 1 << 15 units, which is 32 pixels at 1024 per pixel, and the -1 makes
		// the right and bottom bounds inclusive. 20 columns give 655359.
		region[2] = (w.cellShapes.length << 15) - 1;
		region[3] = (w.cellShapes[0].length << 15) - 1;
	}

	/**
	 * One frame: bodies step and relax, hitbox particles and World.particles fall and move, World
	 * pushes them out of cells and edges, bodies that meet push each other out
	 * (World.resolvePenetration both ways, then BodyListener.onConnect), a body that a hitbox
	 * reaches into is told of it (BodyListener.onAttach), and the index rectangles follow. A body's flags bit 1 then tells whether it touched anything.
	 */
	public void update() {
		World w = world;
		if (!w.built) return;
		w.refreshQueries();
		int[] bodyList = w.bodyCache;
		int[] hitboxList = w.hitboxCache;
		// Index 0 of each list is the count. The box arrays grow when the World's arrays have
		// grown.
		if (bodyBoxes == null || bodyBoxes.length < w.bodies.length) bodyBoxes = new int[w.bodies.length][4];
		if (hitboxBoxes == null || hitboxBoxes.length < w.hitboxes.length) hitboxBoxes = new int[w.hitboxes.length][4];
		for (int k = 1; k <= bodyList[0]; k++) {
			Body body = w.bodies[bodyList[k]];
			// The rectangle from before the step is kept, because moveRectangle needs the old
			// rectangle as well as the new one.
			System.arraycopy(body.bounds(), 0, bodyBoxes[body.index], 0, 4);
			body.step();
			body.relax();
		}
		for (int k = 1; k <= hitboxList[0]; k++) {
			Hitbox hitbox = w.hitboxes[hitboxList[k]];
			System.arraycopy(hitbox.getBounds(), 0, hitboxBoxes[hitbox.slot], 0, 4);
			move(hitbox.particle);
		}
		for (int i = 0; i < w.particles.size(); i++) {
			Node particle = (Node) w.particles.elementAt(i);
			int h = 0;
			while (h < w.hitboxCount && w.hitboxes[h].particle != particle) h++;
			// a hitbox's particle has moved already
			if (h == w.hitboxCount) move(particle);
		}
		w.resolveContacts(1);
		// The index is brought up to date after the contacts, so the body query below sees the
		// current rectangles. bodyBoxes then holds them as the new "old" rectangles.
		moveBodyBoxes(bodyList);
		for (int k = 1; k <= bodyList[0]; k++) {
			Body a = w.bodies[bodyList[k]];
			int[] hits = w.bodyIndex.collectHits(a.index, w.bodyCount, a.bounds(), false);
			for (int m = 1; m <= hits[0]; m++) {
				Body b = w.bodies[hits[m]];
				if (FixedMath.intersects(a.bounds(), b.bounds())) {
					// The first result is stored before the test, so that both directions always
					// run; a plain || would skip the second.
					boolean met = World.resolvePenetration(a, b);
					if (World.resolvePenetration(b, a) || met) {
						a.contactFlags |= 1;
						b.contactFlags |= 1;
						if (w.listener != null) w.listener.onConnect(a, b);
					}
				}
			}
		}
		// The pushes between bodies moved them again, so the index follows once more before the
		// hitbox query.
		moveBodyBoxes(bodyList);
		for (int k = 1; k <= bodyList[0]; k++) {
			Body body = w.bodies[bodyList[k]];
			int[] hits = w.hitboxIndex.collectHits(-1, w.hitboxCount, body.bounds(), false);
			for (int m = 1; w.listener != null && m <= hits[0]; m++) {
				if (touches(body, w.hitboxes[hits[m]])) w.listener.onAttach(body, w.hitboxes[hits[m]]);
			}
		}
		for (int k = 1; k <= bodyList[0]; k++) {
			Body body = w.bodies[bodyList[k]];
			// contactFlags collects contacts during the frame. It is moved into flags bit 1 and
			// cleared for the next frame.
			body.flags = body.contactFlags != 0 ? body.flags | 1 : body.flags & ~1;
			body.contactFlags = 0;
		}
		for (int k = 1; k <= hitboxList[0]; k++) {
			Hitbox hitbox = w.hitboxes[hitboxList[k]];
			int[] old = hitboxBoxes[hitbox.slot];
			hitbox.boundsDirty = true;
			int[] now = hitbox.getBounds();
			w.hitboxIndex.moveRectangle(hitbox.slot, old[0], old[1], old[2], old[3], now[0], now[1], now[2], now[3]);
		}
	}

	/** Whether a hitbox's circle reaches into a body: its centre inside, or a node within its radius. */
	private static boolean touches(Body body, Hitbox hitbox) {
		Vector2 at = hitbox.particle.position;
		if (body.contains(at)) return true;
		for (int i = 0; i < body.nodes.length; i++) {
			// approxHypot is approximate, so the radius test is approximate as well.
			if (FixedMath.approxHypot(body.nodes[i].position.x - at.x, body.nodes[i].position.y - at.y) <= hitbox.radius) return true;
		}
		return false;
	}

	/**
	 * Clears a particle's per-step contact bits and moves it one step under gravity. A particle of
	 * mass 0, which forces cannot move, stays where its owner puts it.
	 */
	private void move(Node particle) {
		particle.flags &= ~0x43;
		if (particle.mass == 0) {
			// Setting previous to position leaves the particle with no motion for the next step.
			particle.previous.copyFrom(particle.position);
			return;
		}
		particle.applyForce(fall);
		particle.integrate();
	}

	private void moveBodyBoxes(int[] bodyList) {
		for (int k = 1; k <= bodyList[0]; k++) {
			Body body = world.bodies[bodyList[k]];
			int[] old = bodyBoxes[body.index];
			int[] now = body.bounds();
			world.bodyIndex.moveRectangle(body.index, old[0], old[1], old[2], old[3], now[0], now[1], now[2], now[3]);
			System.arraycopy(now, 0, old, 0, 4);
		}
	}
}
