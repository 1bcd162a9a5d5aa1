package unnamed;

/**
 * Level numbers and glyph rows.
 */
public final class LevelUtil {
	/** The characters of font 3, in glyph code order. */
	private static final String GLYPHS = " 0123456789";

	/**
	 * The level's index into Main.levelLabels and the save slots.
	 */
	public static int levelIndex(int level) { return level; }

	/**
	 * Rows are joined in order; no rows gives an empty array.
	 */
	public static byte[] joinRows(byte[][] rows) {
		int length = 0;
		for (int r = 0; r < rows.length; r++) {
			length += rows[r].length;
		}
		byte[] row = new byte[length];
		length = 0;
		for (int r = 0; r < rows.length; r++) {
			System.arraycopy(rows[r], 0, row, length, rows[r].length);
			length += rows[r].length;
		}
		return row;
	}

	/**
	 * The glyph code of c in font (only font 3 has glyphs).
	 */
	public static byte charCode(int font, char c) {
		// font is not used; space is code 0, '0' is 1, and any other character gives -1.
		return (byte) GLYPHS.indexOf(c);
	}

	public static byte[] charRow(int font, String label) {
		byte[] row = new byte[label.length()];
		for (int i = 0; i < row.length; i++) {
			row[i] = charCode(font, label.charAt(i));
		}
		return row;
	}
}
