package unnamed;

/**
 * Runs a level's objects each frame and finishes it.
 */
public final class LevelController {
	public void update() {}
	public void finish() {}
}
