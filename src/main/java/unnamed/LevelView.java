package unnamed;

/**
 * Draws the level's cells and items, and follows the player's blob. The cells are drawn once
 * into a picture of the whole level; refresh draws one cell of it again after a tile changes.
 */
public final class LevelView {
	/** Colours of the cells by tiles[0] code. */
	private static final int[] CELL_COLORS = {0x6b4a2b, 0x7d5a35, 0x7d5a35, 0x2a5fb0};
	private final GameState game;
	private Image cells;
	/** The size of the view in pixels, and its top-left corner in the level. */
	public int viewWidth = 480, viewHeight = 320, left, top;

	LevelView(GameState game) {
		this.game = game;
	}

	/**
	 * Draws the cell at x, y into the level's picture again.
	 */
	public void refresh(int x, int y) {
		// Does nothing until draw has made the picture; empty cells are not drawn.
		if (cells == null) {
			return;
		}
		byte tile = game.tiles[0][x][y];
		if (tile < 0) {
			return;
		}
		Graphics g = new Graphics(cells.bitmap);
		g.setColor(CELL_COLORS[tile]);
		// Cells are 32 pixels, so x << 5 is the cell's left edge.
		int px = x << 5, py = y << 5;
		if (tile == GameState.SLOPE_UP) {
			g.fillTriangle(px + 32, py, px + 32, py + 32, px, py + 32);
		} else if (tile == GameState.SLOPE_DOWN) {
			g.fillTriangle(px, py, px + 32, py + 32, px, py + 32);
		} else {
			g.fillRect(px, py, 32, 32);
		}
	}

	/**
	 * Moves the view so that the player's blob stays in its middle, within the level, and makes
	 * the visible bounds the hud's.
	 */
	public void update() {
		Vector2 at = game.bots[0].body.position();
		// Positions have 10 fraction bits. Taking max after min pins a level narrower than the
		// view to 0: a 10-cell level is 320 pixels, and min gives -160.
		left = Math.max(0, Math.min((at.x >> 10) - viewWidth / 2, (game.width << 5) - viewWidth));
		top = Math.max(0, Math.min((at.y >> 10) - viewHeight / 2, (game.height << 5) - viewHeight));
		int[] b = game.hud.bounds;
		b[0] = left << 10;
		b[1] = top << 10;
		// + binds before <<, so this is (left + viewWidth) << 10.
		b[2] = left + viewWidth << 10;
		b[3] = top + viewHeight << 10;
	}

	/**
	 * Draws the cells, the items and the platforms, in level pixels.
	 */
	public void draw(Graphics g) {
		if (cells == null) {
			// The whole level's picture is made once, on the first draw.
			cells = Image.createEmpty(game.width << 5, game.height << 5);
			for (int x = 0; x < game.width; x++) {
				for (int y = 0; y < game.height; y++) {
					refresh(x, y);
				}
			}
		}
		g.drawImage(cells, 0, 0, 0);
		// The last column and row reached may be only partly visible; width and height keep them
		// inside the grid.
		for (int x = left >> 5; x <= left + viewWidth >> 5 && x < game.width; x++) {
			for (int y = top >> 5; y <= top + viewHeight >> 5 && y < game.height; y++) {
				byte item = game.tiles[1][x][y];
				if (item >= 0) {
					// +16 puts the item in the middle of its cell.
					g.drawImage(game.loader.loadImage(item), (x << 5) + 16, (y << 5) + 16, 96);
				}
			}
		}
		g.setColor(0x8a8a9a);
		for (int i = 0; i < game.platforms.length; i++) {
			int[] b = game.platforms[i].path.bounds();
			g.fillRect(b[0] >> 10, b[1] >> 10, b[2] - b[0] >> 10, b[3] - b[1] >> 10);
		}
		for (int i = 0; i < game.switches.length; i++) {
			TrackedObject s = game.switches[i];
			g.setColor(s.isActive() ? 0x40ff40 : 0xff4040);
			g.fillRect((s.gridX << 5) + 8, (s.gridY << 5) + 20, 16, 12);
		}
	}
}
