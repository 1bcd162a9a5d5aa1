package unnamed;

/**
 * Level numbers and glyph rows.
 */
public final class LevelUtil {
	public static int levelSprite(int level) { return level; }
	public static byte[] joinRows(byte[][] rows) { return new byte[0]; }
	public static byte charCode(int font, char c) { return 0; }
	public static byte[] charRow(int font, String label) { return new byte[0]; }
}
