package unnamed;

/**
 * A polyline, points relative to offset, that bodies and hitboxes collide with.
 */
public final class Edge {
	public int index;
	public Vector2[] points;
	public Vector2 offset;
	World world;

	public Edge(World world, Vector2[] points, Vector2 offset) {
		this.world = world;
		this.points = points;
		this.offset = offset;
	}

	public int[] bounds() { return new int[4]; }

	public void applyOffset(Vector2 v) {}

	public void moveTo(int x, int y) {}
}
