package unnamed;

import com.hardwire.blob.Main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Vector;

/**
 * A level being played: its cells, tiles, blobs, units, modules and platforms, read from
 * "/level/N.dat" in the assets.
 *
 * The level file is text. "size W H" comes first; "cells" and "items" are each followed by H
 * rows of W characters (cells: '.' empty, '#' block, '/' and '\' slopes, '~' water; items: '.'
 * none, 'e' energy, 's' score, 'x' exit); then one line per object, in pixels for blobs, units
 * and platforms and in cells for modules and switches:
 * "bot KIND DIFFICULTY X Y", "unit KIND X Y" (or "unit free" for a spare slot), "module KIND CX
 * CY", "platform TYPE X0 Y0 X1 Y1 SPEED", "switch KIND CX CY PLATFORM", "progress N".
 */
public final class GameState {
	/** tiles[0] codes of the cells. */
	static final byte BLOCK = 0, SLOPE_UP = 1, SLOPE_DOWN = 2, WATER = 3;
	/** Whether a tiles[0] code is a solid cell. */
	public static boolean[] solid = {true, true, true, false};
	/**
	 * Read nowhere in this class.
	 */
	public static boolean autoPlay;
	public MapUnit[] units;
	public Bot[] bots;
	public byte[][][] tiles;
	public int width;
	public int height;
	public int level;
	public int[] scores;
	public int mode;
	public int[] pickups;
	public boolean[] colOpen;
	public boolean[] rowOpen;
	public int markerCount;
	public short[][] markers = new short[0][];
	public int nextScene;
	public TrackView[] tracks;
	public Constraint[] constraints = new Constraint[0];
	public World output = new World();
	public PlayerState hud;
	public LevelView view;
	public Main runner;
	public ResourceLoader loader;
	public ResourceLoader dataSource;
	public Oscillator[] platforms;
	public TrackedObject[] switches;
	public Recorder recorder;
	/** The hud's layer, drawn over the level. */
	public Image scene;
	public LevelController controller;

	public GameState(Main runner, ResourceLoader loader, int level, PlayerState hud) throws IOException {
		this.runner = runner;
		this.loader = loader;
		this.dataSource = loader;
		this.level = level;
		this.hud = hud;
		hud.game = this;
		// A start placed on this level holds when it starts again; another level forgets it.
		if (hud.level != level) {
			hud.startX = hud.startY = -1;
		}
		hud.level = level;
		hud.stage = 0;
		this.view = new LevelView(this);
		// Level 3 reads "/level/3.dat"; a null stream means there is no such level.
		InputStream in = AppBase.openAsset("/level/" + level + ".dat");
		if (in == null) {
			throw new IOException("no level " + level);
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "US-ASCII"));
		Vector bots = new Vector(), units = new Vector(), tracks = new Vector(), platforms = new Vector(), switches = new Vector();
		String line;
		while ((line = reader.readLine()) != null) {
			// A blank line still gives "", which matches no keyword and is skipped.
			String[] f = line.trim().split("\\s+");
			if (f[0].equals("size")) {
				width = Integer.parseInt(f[1]);
				height = Integer.parseInt(f[2]);
				// Layer 0 holds cells, layer 1 items, and layer 2 starts at -1 everywhere. "size"
				// must come before "cells" and "items", which index these arrays.
				tiles = new byte[3][width][height];
				for (int x = 0; x < width; x++) {
					Arrays.fill(tiles[2][x], (byte) -1);
				}
				colOpen = new boolean[width];
				rowOpen = new boolean[height];
			} else if (f[0].equals("cells") || f[0].equals("items")) {
				// Characters missing from codes, '.' among them, read as -1. Each of the next H
				// lines must hold at least W characters.
				boolean cells = f[0].equals("cells");
				String codes = cells ? "#/\\~" : "esx";
				byte[] values = cells ? new byte[] {BLOCK, SLOPE_UP, SLOPE_DOWN, WATER} : new byte[] {0x8, 0x9, 0x46};
				byte[][] layer = tiles[cells ? 0 : 1];
				for (int y = 0; y < height; y++) {
					String row = reader.readLine();
					for (int x = 0; x < width; x++) {
						int k = codes.indexOf(row.charAt(x));
						layer[x][y] = k < 0 ? -1 : values[k];
					}
				}
			} else if (f[0].equals("progress")) {
				hud.progress = Integer.parseInt(f[1]);
			} else if (f[0].equals("bot")) {
				// Bots, units and switches are built only after the whole file is read, so a
				// switch may name a platform listed after it.
				bots.addElement(f);
			} else if (f[0].equals("unit")) {
				units.addElement(f);
			} else if (f[0].equals("module")) {
				tracks.addElement(new TrackView(this, Byte.parseByte(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3])));
			} else if (f[0].equals("platform")) {
				platforms.addElement(new Oscillator(this, Byte.parseByte(f[1]), new Vector2(Integer.parseInt(f[2]), Integer.parseInt(f[3])).toFixed(),
						new Vector2(Integer.parseInt(f[4]), Integer.parseInt(f[5])).toFixed(), Integer.parseInt(f[6])));
			} else if (f[0].equals("switch")) {
				switches.addElement(f);
			}
		}
		reader.close();
		// Platforms are filled before switches because a switch's last field indexes them; an
		// index out of range throws.
		this.platforms = new Oscillator[platforms.size()];
		platforms.copyInto(this.platforms);
		this.switches = new TrackedObject[switches.size()];
		for (int i = 0; i < this.switches.length; i++) {
			String[] f = (String[]) switches.elementAt(i);
			this.switches[i] = new TrackedObject(this, Byte.parseByte(f[1]), this.platforms[Integer.parseInt(f[4])], Integer.parseInt(f[2]), Integer.parseInt(f[3]));
		}
		this.bots = new Bot[bots.size()];
		this.scores = new int[this.bots.length];
		this.pickups = new int[this.bots.length];
		for (int i = 0; i < this.bots.length; i++) {
			String[] f = (String[]) bots.elementAt(i);
			// Only bot 0, the player, takes a placed start; -1 in startX means none is placed.
			int[] start = i == 0 && hud.startX != -1 ? new int[] {hud.startX, hud.startY} : new int[] {Integer.parseInt(f[3]), Integer.parseInt(f[4])};
			this.bots[i] = new Bot(this, Byte.parseByte(f[1]), Byte.parseByte(f[2]), start[0], start[1]);
			// A bot's team is its index, which is also its slot in scores and pickups.
			this.bots[i].team = i;
		}
		this.units = new MapUnit[units.size()];
		for (int i = 0; i < this.units.length; i++) {
			String[] f = (String[]) units.elementAt(i);
			this.units[i] = new MapUnit(this);
			// "unit free" leaves an inactive unit in its slot.
			if (!f[1].equals("free")) {
				this.units[i].activate(Byte.parseByte(f[1]), new Vector2(Integer.parseInt(f[2]), Integer.parseInt(f[3])).toFixed(), true);
			}
		}
		this.tracks = new TrackView[tracks.size()];
		tracks.copyInto(this.tracks);
		// Every module body is added to the World before build runs.
		for (int i = 0; i < this.tracks.length; i++) {
			this.tracks[i].setupLevel();
			output.addBody(this.tracks[i].body);
		}
		output.build(cellShapes(), null, SHAPES, null, width, 32, 16, 128);
		this.controller = new LevelController(this);
		output.listener = this.controller;
	}

	/** The World's cell shape for each cell: the tiles[0] code of a solid cell, else -1. */
	private byte[][] cellShapes() {
		byte[][] shapes = new byte[width][height];
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				byte tile = tiles[0][x][y];
				// The -1 check keeps empty cells from indexing solid; water and empty cells both
				// give -1.
				shapes[x][y] = tile >= 0 && solid[tile] ? tile : -1;
			}
		}
		return shapes;
	}

	/**
	 * Cell shapes in cell-local fixed point, each a closed outline wound so that its inside lies
	 * to the right of every segment: 0 a block, 1 a floor rising to the right, 2 one rising to the
	 * left. The World pushes nodes outside the grid out of shape 14, so the rest are blocks.
	 */
	static final Vector2[][] SHAPES = new Vector2[15][];
	static {
		// Every shape starts as a block; only the two slopes are replaced.
		for (int i = 0; i < SHAPES.length; i++) {
			SHAPES[i] = FixedMath.rectPoints(32, 32, true);
		}
		// Each outline is closed by repeating its first point, so a triangle has four entries.
		SHAPES[SLOPE_UP] = new Vector2[] {new Vector2(32, 0), new Vector2(32, 32), new Vector2(0, 32), new Vector2(32, 0)};
		SHAPES[SLOPE_DOWN] = new Vector2[] {new Vector2(0, 0), new Vector2(32, 32), new Vector2(0, 32), new Vector2(0, 0)};
		FixedMath.toFixedAll(SHAPES[SLOPE_UP]);
		FixedMath.toFixedAll(SHAPES[SLOPE_DOWN]);
	}

	/**
	 * The row of the water surface that the bounds reach, or -1 when they reach no water.
	 */
	public int waterRow(int[] bounds) {
		// Fixed point has 10 fraction bits and a cell is 32 pixels, so >> 15 gives the cell: 70000
		// >> 15 is 2. The range is clamped to the grid.
		int x0 = Math.max(bounds[0] >> 15, 0), x1 = Math.min(bounds[2] >> 15, width - 1);
		int y0 = Math.max(bounds[1] >> 15, 0), y1 = Math.min(bounds[3] >> 15, height - 1);
		for (int y = y0; y <= y1; y++) {
			for (int x = x0; x <= x1; x++) {
				if (tiles[0][x][y] == WATER) {
					// From the first water cell found, walk up the column to the top of that
					// water.
					while (y > 0 && tiles[0][x][y - 1] == WATER) {
						y--;
					}
					return y;
				}
			}
		}
		return -1;
	}

	/**
	 * Whether the cell at the column and row is open water.
	 */
	public boolean isWater(int x, int y) {
		// Cells outside the grid are never water.
		return x >= 0 && x < width && y >= 0 && y < height && tiles[0][x][y] == WATER;
	}
}
