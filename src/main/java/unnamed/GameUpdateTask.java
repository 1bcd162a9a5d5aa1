/*
 * Runs one game tick. The engine is prepared, then updated with busy set, then kept locked while
 * the HUD, view and stage controller update. After that the engine flags are cleared, and the menu
 * or the scene-finish step runs. Any exception ends the tick quietly.
 */
package unnamed;

import com.hardwire.blob.Main;

final class GameUpdateTask implements Runnable {

	private Main game;

	GameUpdateTask(ResourceLoader loader, Main game) {
		this.game = game;
	}

	public final void run() {
		try {
			if (game.running) {

				game.engine.prepare();

				game.engine.busy = true;
				game.engine.update();
				game.engine.locked = true;

				if (game.stage != null) {
					if (game.stage.scene != null) {
						game.hud.update();
						game.hud.draw();
					}
				}

				if (game.view != null)
					game.view.update();

				// The controller runs during play (mode 0), or in the menu only when entry 1 is
				// selected.
				if (game.mode == 0
						|| game.mode == 1 && game.menu.selected == 1) {
					game.stage.controller.update();
				}

				game.engine.locked = false;
				game.engine.changed = false;
				game.engine.busy = false;

				if (game.mode == 1) {
					game.menu.select(game.menu.selected);
				} else if (game.mode == 0) {
					if (game.stage.nextScene == 6) {
						game.stage.controller.finish();
					}
				}
			}
		} catch (Exception e) {

		}

	}

}
