package unnamed;

/**
 * The state of play shown over the level: script stage, progress, messages and effects.
 */
public final class PlayerState {
	public int stage;
	public int progress;
	public int[] bounds = new int[4];
	public int flags;
	public int mode;
	public int offsetX;
	public int offsetY;
	public int inputBits;
	public int hitsLeft;
	public int frame;
	public int level;

	public void trigger(int id) {}
	public void collect(int[] positions) {}
	public void emit(int x, int y, int kind) {}
	public void mark(int x, int y, int w, int h) {}
	public void burst(int x, int y, int a, int b) {}
	public void reset() {}
	public boolean lineClear(int x0, int y0, int x1, int y1) { return true; }
	public void placeStart(int x, int y, int k) {}
	public void update() {}
	public void draw() {}
}
