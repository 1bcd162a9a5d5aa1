package unnamed;

import android.graphics.Bitmap;

import java.util.Vector;

/**
 * The state of play, drawn over the level: the level's script stage and progress, the visible
 * bounds, messages, and the short effects of pickups, splashes and hits.
 */
public final class PlayerState {
	/** The level script's stage. */
	public int stage;
	/** How far the tutorial has gone: above 0 splashes show, above 1 drops and bursts too. */
	public int progress;
	/** The visible part of the level, fixed point, left, top, right, bottom. */
	public int[] bounds = new int[4];
	public int flags;
	public int mode;
	public int offsetX;
	public int offsetY;
	public int inputBits;
	public int hitsLeft;
	/** Frames shown since the level started. */
	public int frame;
	public int level;
	/** Where the player's blob starts again, in pixels; -1 until a start is placed. */
	public int startX = -1, startY = -1;
	/** How many frames the last message triggered still shows. */
	public int messageTimer;
	/** Secrets collected. */
	public int collected;
	GameState game;
	/** Effects shown over the level: {x, y, kind, age, width, height}, pixels. */
	private final Vector effects = new Vector();
	/** The scene layer drawn on, and its Graphics, made again when the layer changes. */
	private Bitmap layerBitmap;
	private Graphics layerGraphics;

	public void trigger(int id) {
		// The id is not used; every message shows for 60 frames.
		messageTimer = 60;
	}

	public void collect(int[] positions) {
		// null counts as nothing collected.
		collected += positions == null ? 0 : positions.length;
	}

	/** A splash (kind 2) or a pickup's sparkle (4 score, 5 energy) at x, y. */
	public void emit(int x, int y, int kind) {
		effects.addElement(new int[] {x, y, kind, 0, 6, 6});
	}

	/** A score popup of the given size at x, y. */
	public void mark(int x, int y, int w, int h) {
		effects.addElement(new int[] {x, y, 1, 0, w, h});
	}

	/** Bubbles rising from x, y. */
	public void burst(int x, int y, int spread, int count) {
		for (int i = 0; i < count; i++) {
			effects.addElement(new int[] {x + FixedMath.randomInRange(-spread, spread), y, 3, 0, 3, 3});
		}
	}

	public void reset() {
		stage = 0;
	}

	/**
	 * Whether the line between two fixed-point points crosses no solid cell.
	 */
	public boolean lineClear(int x0, int y0, int x1, int y1) {
		// One sample per 1 << 13, a quarter cell or 8 pixels: points two cells apart, 65536, give
		// 8 steps and 9 samples.
		int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) >> 13;
		for (int i = 0; i <= steps; i++) {
			// With no steps only the start point is tested.
			int x = (steps == 0 ? x0 : x0 + (int) ((long) (x1 - x0) * i / steps)) >> 15;
			int y = (steps == 0 ? y0 : y0 + (int) ((long) (y1 - y0) * i / steps)) >> 15;
			// Points outside the grid never block.
			if (x >= 0 && y >= 0 && x < game.width && y < game.height) {
				byte tile = game.tiles[0][x][y];
				if (tile >= 0 && GameState.solid[tile]) {
					return false;
				}
			}
		}
		return true;
	}

	public void placeStart(int x, int y, int k) {
		startX = x;
		startY = y;
	}

	public void update() {
		frame++;
		if (messageTimer > 0) {
			messageTimer--;
		}
		// Walking back to front means a removal skips no effect.
		for (int i = effects.size() - 1; i >= 0; i--) {
			int[] e = (int[]) effects.elementAt(i);
			// Bubbles rise; everything else stays; all fade after 20 frames.
			if (e[2] == 3) {
				e[1]--;
			}
			// Each effect lives 21 updates, ages 0 to 20.
			if (++e[3] > 20) {
				effects.removeElementAt(i);
			}
		}
	}

	/**
	 * Draws the state of play into the level's scene layer: the effects where they are on
	 * screen, the player's energy and score, and the loader's last text while a message shows.
	 */
	public void draw() {
		Bitmap layer = game.scene.bitmap;
		layer.eraseColor(0);
		// A new Graphics is made only when the scene's bitmap changes.
		if (layerBitmap != layer) {
			layerBitmap = layer;
			layerGraphics = new Graphics(layer);
		}
		Graphics g = layerGraphics;
		// bounds are fixed point; >> 10 gives the view's top-left in pixels, which turns level
		// pixels into screen pixels.
		int left = bounds[0] >> 10, top = bounds[1] >> 10;
		for (int i = 0; i < effects.size(); i++) {
			int[] e = (int[]) effects.elementAt(i);
			g.setColor(EFFECT_COLORS[e[2]]);
			// Age lifts every effect one pixel per frame, so bubbles climb two.
			g.fillArc(e[0] - left - e[4] / 2, e[1] - top - e[5] / 2 - e[3], e[4], e[5], 0, 360);
		}
		Bot player = game.bots[0];
		g.setColor(0x202020);
		g.fillRect(4, 4, 102, 8);
		g.setColor(0x30d030);
		// Energy 0x19000 fills the 100-pixel bar; 51200 fills 50.
		g.fillRect(5, 5, player.energy * 100 / 0x19000, 6);
		g.setColor(0xf0d020);
		// Six pixels per full 10 points, right-aligned: a score of 25 gives 12 pixels.
		g.fillRect(layer.getWidth() - 4 - game.scores[0] / 10 * 6, 4, game.scores[0] / 10 * 6, 8);
		if (messageTimer > 0 && game.loader.text != null) {
			g.drawImage(game.loader.text, layer.getWidth() / 2 + offsetX, layer.getHeight() / 2 + offsetY, 96);
		}
	}

	/** Colours of the effects by kind: 0 unused, 1 score popup, 2 splash, 3 bubble, 4 score, 5 energy. */
	private static final int[] EFFECT_COLORS = {0xffffff, 0xf0d020, 0x60a0ff, 0xa0d0ff, 0xf0d020, 0x30d030};
}
