package unnamed;

import com.hardwire.blob.Main;

/**
 * A level being played: its cells, tiles, blobs, units, modules and platforms.
 */
public final class GameState {
	public static boolean autoPlay;
	public static boolean[] solid;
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
	public short[][] markers;
	public int nextScene;
	public TrackView[] tracks;
	public Constraint[] constraints;
	public World output;
	public PlayerState hud;
	public LevelView effects;
	public Main runner;
	public ResourceLoader loader;
	public ResourceLoader dataSource;
	public Oscillator[] pilots;
	public Recorder recorder;
	public Image scene;
	public LevelController controller;

	public int groundRow(int[] bounds) { return -1; }
	public boolean isPassable(int x, int y) { return true; }
}
