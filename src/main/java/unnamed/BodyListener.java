package unnamed;

public interface BodyListener {

	/**
	 * drgx and drgy are the drag offsets.
	 */
	public abstract void onHitBody(Hitbox h, int drgx, int drgy);

	public abstract void onSelect(Body node);

	public abstract void onDragTo(Body node, int drgx, int drgy);

	public abstract void onAttach(Body object, Hitbox hitbox);

	/**
	 * Called when two bodies are connected.
	 */
	public abstract void onConnect(Body node, Body node1);
}
