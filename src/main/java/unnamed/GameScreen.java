package unnamed;

import android.view.KeyEvent;
import android.view.Menu;

import com.hardwire.blob.Main;
import com.hardwire.gishreloaded.free_mg.R;

/**
 * The screen that shows the running level. Keys, touches and the tilt of the device steer the
 * player's blob; its options menu pauses and goes on.
 */
public final class GameScreen extends CanvasScreen implements PositionListener {
	private final Main game;
	private final GameUpdateTask task;
	final MenuItemHolder pauseItem = new MenuItemHolder();
	/** Frames run. */
	public int frames;

	public GameScreen(Main game) {
		this.game = game;
		this.task = new GameUpdateTask(game.loader, game);
		this.items.addElement(pauseItem);
		game.activity.runOnUiThread(new SetCanvasLayoutTask(game));
		ScreenSwitch.create(game).setCurrent(this);
	}

	/**
	 * One frame: the game's update, then a render while there is a surface. A level started before
	 * the canvas had its size takes it here.
	 */
	public void tick() {
		frames++;
		// The canvas can take its size, or change it, after start(). fitView then resizes the view
		// and the hud layer.
		if (getScaledWidth() != game.view.viewWidth || getScaledHeight() != game.view.viewHeight) {
			game.fitView();
		}
		task.run();
		render();
	}

	@Override
	public void paint(Graphics g) {
		GameState stage = game.stage;
		LevelView view = stage.view;
		g.setColor(0x9cb8d8);
		g.fillRect(0, 0, view.viewWidth, view.viewHeight);
		g.translate(-view.left, -view.top);
		view.draw(g);
		for (int i = 0; i < stage.tracks.length; i++) {
			stage.tracks[i].draw(g);
		}
		for (int i = 0; i < stage.units.length; i++) {
			stage.units[i].draw(g);
		}
		// Bots are drawn in reverse order, so bot 0, the player, is drawn last, on top.
		for (int i = stage.bots.length - 1; i >= 0; i--) {
			stage.bots[i].render(g);
		}
		// The translation is undone first, so the hud layer is drawn in screen coordinates.
		g.translate(view.left, view.top);
		if (stage.scene != null) {
			g.drawImage(stage.scene, 0, 0, 0);
		}
	}

	private Bot player() {
		// Bot 0 is the player's blob.
		return game.stage.bots[0];
	}

	@Override
	public void onKeyPressed(int keyCode) {
		steer(keyCode, true);
	}

	@Override
	public void onKeyReleased(int keyCode) {
		steer(keyCode, false);
	}

	/**
	 * Left and right roll, up jumps, down presses down, centre grips, the L key floats and the A
	 * key attacks.
	 */
	private void steer(int keyCode, boolean down) {
		Bot bot = player();
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			bot.wantsLeft = down;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			bot.wantsRight = down;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			bot.wantsUp = down;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			bot.wantsDown = down;
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			bot.moveMode = (byte) (down ? 2 : 0);
			break;
		case KeyEvent.KEYCODE_L:
			bot.moveMode = (byte) (down ? 1 : 0);
			break;
		case KeyEvent.KEYCODE_A:
			bot.wantsAttack = down;
			break;
		default:
			break;
		}
	}

	/** A touch on the left or right third rolls that way; in the middle it jumps. */
	@Override
	public void onPointerPressed(int x, int y, int pointer) {
		Bot bot = player();
		// On a screen 300 wide, a third is 100. x < 100 rolls left, x >= 200 rolls right, and the
		// middle jumps.
		int third = getScaledWidth() / 3;
		bot.wantsLeft = x < third;
		bot.wantsRight = x >= 2 * third;
		bot.wantsUp = !bot.wantsLeft && !bot.wantsRight;
	}

	@Override
	public void onPointerDragged(int x, int y, int pointer) {
		onPointerPressed(x, y, pointer);
	}

	@Override
	public void onPointerReleased(int x, int y, int pointer) {
		Bot bot = player();
		// Keys keep their own state; only the touch flags are cleared here.
		bot.wantsLeft = bot.wantsRight = bot.wantsUp = false;
	}

	/**
	 * A tilt reading steers and throttles: a tenth of g or more either way gives the full analog
	 * steer or throttle.
	 */
	@Override
	public void onPosition(float x, float y) {
		// 0.05 gives 63, and 0.1 or more gives the cap of 127, either way.
		player().steerInput = Math.max(-127, Math.min(127, (int) (x * 1270)));
		player().throttle = Math.max(-127, Math.min(127, (int) (y * 1270)));
	}

	/** The menu item gets its word, which AddMenuItemTask leaves out. */
	@Override
	public void attachMenu(Menu menu) {
		super.attachMenu(menu);
		if (pauseItem.item != null) {
			pauseItem.item.setTitle(R.string.pause);
		}
	}

	@Override
	public void onMenuItem(MenuItemHolder holder) {
		// In play, the item opens the menu with nothing chosen. In the menu, it marks entry 0, the
		// one that goes on.
		if (game.mode == 0) {
			game.menu.selected = -1;
			game.mode = 1;
		} else {
			game.menu.selected = 0;
		}
	}
}
