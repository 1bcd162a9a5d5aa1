package unnamed;

/**
 * The game's menu, run in mode 1.
 */
public final class GameMenu {
	public int selected;
	public void select(int entry) {}
}
