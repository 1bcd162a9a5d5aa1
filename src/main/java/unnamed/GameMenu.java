package unnamed;

import com.hardwire.blob.Main;

/**
 * The pause menu, run in mode 1: entry 0 goes on with the game; -1 is nothing chosen yet.
 */
public final class GameMenu {
	public int selected = -1;
	private final Main game;

	public GameMenu(Main game) {
		this.game = game;
	}

	public void select(int entry) {
		// Any entry other than 0 leaves the mode as it is.
		if (entry == 0) {
			game.mode = 0;
		}
	}
}
