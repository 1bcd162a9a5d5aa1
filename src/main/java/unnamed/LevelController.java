package unnamed;

/**
 * Runs a level's objects each frame, moves its platforms, answers the World's contacts, starts the
 * level again after the player's death and finishes it at its exit.
 */
public final class LevelController implements BodyListener {
	private final GameState game;

	LevelController(GameState game) {
		this.game = game;
	}

	public void update() {
		for (int i = 0; i < game.bots.length; i++) {
			game.bots[i].update();
		}
		for (int i = 0; i < game.units.length; i++) {
			game.units[i].update();
		}
		for (int i = 0; i < game.platforms.length; i++) {
			move(game.platforms[i]);
		}
		// bots[0] is the player, so a level needs at least one bot.
		Bot player = game.bots[0];
		for (int i = 0; i < game.switches.length; i++) {
			TrackedObject s = game.switches[i];
			// A switch fires only while its platform is stopped and the player lives, so the sound
			// plays once per start.
			if (!s.platform.running && !player.isDead() && FixedMath.intersects(s.bounds, player.body.bounds())) {
				s.platform.setDirection((byte) 0, 1);
				game.runner.playSound(0, false);
			}
		}
		// nextScene 2 starts the same level again.
		if (game.nextScene == 2) {
			game.runner.start(game.level);
		}
	}

	/**
	 * Advances a running platform's phase, out over period frames and back over as many, and
	 * moves its edge there. Direction 1 stops at either end.
	 */
	static void move(Oscillator o) {
		if (!o.running || o.period == 0) {
			return;
		}
		// phase runs from 0 to 2 * period - 1, then wraps.
		o.phase = (o.phase + 1) % (o.period << 1);
		if (o.direction == 1 && (o.phase == o.period || o.phase == 0)) {
			o.stop();
		}
		// With period 4, phases 1 to 7 then 0 give t 1, 2, 3, 4, 3, 2, 1, 0.
		int t = o.phase <= o.period ? o.phase : (o.period << 1) - o.phase;
		// A fixed-point distance times t is taken in long so it cannot overflow int.
		o.path.moveTo(o.startPos.x + (int) ((long) (o.endPos.x - o.startPos.x) * t / o.period),
				o.startPos.y + (int) ((long) (o.endPos.y - o.startPos.y) * t / o.period));
	}

	/**
	 * The level is done: its text shows while the next one starts, or the first again after the
	 * last.
	 */
	public void finish() {
		game.hud.trigger(0x55);
		// After the last level, play starts again at level 1.
		game.runner.start(game.runner.hasLevel(game.level + 1) ? game.level + 1 : 1);
	}

	public void onHitboxTouchesCell(Hitbox hitbox, int cellX, int cellY) {}

	public void onSelect(Body body) {}

	public void onBodyTouchesCell(Body body, int cellX, int cellY) {}

	/** A blob that touches a unit's hitbox hits the unit. */
	public void onAttach(Body body, Hitbox hitbox) {
		if (body.owner instanceof Bot && hitbox.userData instanceof MapUnit) {
			((Bot) body.owner).handleHit((MapUnit) hitbox.userData);
		}
	}

	/** Two bodies that meet: a blob takes the other as its target. */
	public void onConnect(Body a, Body b) {
		if (a.owner instanceof Bot) {
			((Bot) a.owner).setTarget(b);
		}
		if (b.owner instanceof Bot) {
			((Bot) b.owner).setTarget(a);
		}
	}
}
