package unnamed;

/**
 * Images and glyph text by numeric id, from the assets.
 */
public final class ResourceLoader {
	public static int screenWidth;
	public boolean paused;

	public static void drawSprite(Graphics g, Image[] frames, int x, int y, int frame, boolean flipX, boolean flipY, int anchor) {}
	public static void drawHeading(Graphics g, Image[] frames, Vector2 at, int angle) {}
	public Object find(int id) { return null; }
	public Image[] loadImages(int id, int count, boolean keep) { return new Image[count]; }
	public void release(int id) {}
	public Image[] loadFrames(int id, boolean keep) { return null; }
	public Image loadImage(int id) { return null; }
	public void preload(int id) {}
	public void drawText(byte[][] rows, int font, int spacing, int color, int x) {}
	public void drawText(Graphics g, int x, int y) {}
	public byte[][] readRows(int id) { return new byte[1][0]; }
}
