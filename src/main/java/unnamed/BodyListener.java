package unnamed;

public interface BodyListener {

	/**
	 * cellX and cellY are the grid cell touched.
	 */
	public abstract void onHitboxTouchesCell(Hitbox hitbox, int cellX, int cellY);

	public abstract void onSelect(Body body);

	public abstract void onBodyTouchesCell(Body body, int cellX, int cellY);

	public abstract void onAttach(Body body, Hitbox hitbox);

	/**
	 * Called when two bodies are connected.
	 */
	public abstract void onConnect(Body a, Body b);
}
