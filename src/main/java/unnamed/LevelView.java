package unnamed;

/**
 * Draws the level's cells and follows the player.
 */
public final class LevelView {
	public void refresh(int x, int y) {}
	public void update() {}
}
