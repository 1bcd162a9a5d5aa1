package unnamed;

/**
 * Steps the physics world once a frame.
 */
public final class Engine {
	public boolean busy;
	public boolean locked;
	public boolean changed;
	public Engine(World world) {}
	public void prepare() {}
	public void update() {}
}
