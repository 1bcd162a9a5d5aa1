package unnamed;

/**
 * Alerts position changes
 *
 */
public interface PositionListener {

	/**
	 * Called with the new position.
	 */
	public abstract void onPosition(float x, float y);
}
