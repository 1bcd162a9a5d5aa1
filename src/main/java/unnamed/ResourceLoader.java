package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Images and glyph text by numeric id, from the assets: image id is "img/<id>.png", the glyph of
 * code c in font f is image f * 256 + c, and the glyph rows of text id are "txt/<id>.bin" (a row
 * count, then each row as its length and its glyph codes).
 */
public final class ResourceLoader {
	/** Width of the screen in game pixels. */
	public static int screenWidth;
	/** Set by the game; blobs take no damage while it is set. */
	public boolean paused;
	/** The last text drawText made, for the hud to show; null until then. */
	public Image text;
	private final Hashtable<Integer, Image> images = new Hashtable<Integer, Image>();

	public ResourceLoader(int screenWidth) {
		// screenWidth is static, so the last loader made sets it for all.
		ResourceLoader.screenWidth = screenWidth;
	}

	/**
	 * Draws a frame at an anchor, mirrored left to right when flip is set. The second flag is true
	 * exactly for the sets that loadImages got with keep set (MapUnit sets 0 and 1); it does not
	 * change the picture.
	 */
	public static void drawSprite(Graphics g, Image[] frames, int x, int y, int frame, boolean flip, boolean kept, int anchor) {
		g.drawImageTransformed(frames[frame], flip ? 2 : 0, x, y, anchor);
	}

	/**
	 * Draws the first frame centred on at (pixels), turned by angle (6588397 is a full turn; a
	 * positive angle turns from +x towards +y).
	 */
	public static void drawHeading(Graphics g, Image[] frames, Vector2 at, int angle) {
		// Save and restore keep the rotation from outlasting this draw.
		g.canvas.save();
		// In degrees: 6588397 is 360, so 1647099 is about 90.
		g.canvas.rotate(angle * 360f / 6588397, at.x, at.y);
		g.drawImage(frames[0], at.x, at.y, 96);
		g.canvas.restore();
	}

	/**
	 * The image of id, or null if there is none; it is not kept.
	 */
	public Image find(int id) {
		return load(id, false);
	}

	/**
	 * The images id to id + count - 1; kept ones stay loaded until released.
	 */
	public Image[] loadImages(int id, int count, boolean keep) {
		Image[] frames = new Image[count];
		for (int i = 0; i < count; i++) {
			frames[i] = load(id + i, keep);
		}
		return frames;
	}

	public void release(int id) {
		// A released image is read from its asset again on the next load.
		images.remove(id);
	}

	/**
	 * The frames of a face: one image, which drawHeading turns.
	 */
	public Image[] loadFrames(int id, boolean keep) {
		return loadImages(id, 1, keep);
	}

	/**
	 * The image of id, kept; null if there is none.
	 */
	public Image loadImage(int id) {
		return load(id, true);
	}

	public void preload(int id) {
		load(id, true);
	}

	private Image load(int id, boolean keep) {
		Image image = images.get(id);
		if (image == null) {
			image = Image.fromAsset("/img/" + id + ".png");
			// A missing asset gives null and is never stored, so every later load tries the asset
			// again.
			if (image.bitmap == null) {
				return null;
			}
			if (keep) {
				images.put(id, image);
			}
		}
		return image;
	}

	/**
	 * Makes text: the rows of glyph codes of font, centred one under another on a box of the
	 * given colour and width, with spacing pixels around and between the rows.
	 */
	public void drawText(byte[][] rows, int font, int spacing, int color, int width) {
		int lineHeight = 0;
		for (int r = 0; r < rows.length; r++) {
			for (int i = 0; i < rows[r].length; i++) {
				// Every glyph image used must exist. The tallest glyph of all rows sets every
				// row's height.
				lineHeight = Math.max(lineHeight, loadImage((font << 8) + rows[r][i]).bitmap.getHeight());
			}
		}
		// Two rows 10 high with spacing 4 make a box 4 + 2 * 14 = 32 high.
		text = Image.createEmpty(width, spacing + rows.length * (lineHeight + spacing));
		Graphics g = new Graphics(text.bitmap);
		g.setColor(color);
		g.fillRect(0, 0, width, text.bitmap.getHeight());
		for (int r = 0; r < rows.length; r++) {
			int rowWidth = 0;
			for (int i = 0; i < rows[r].length; i++) {
				rowWidth += loadImage((font << 8) + rows[r][i]).bitmap.getWidth();
			}
			// A row wider than the box starts at a negative x.
			int x = (width - rowWidth) / 2;
			for (int i = 0; i < rows[r].length; i++) {
				Image glyph = loadImage((font << 8) + rows[r][i]);
				g.drawImage(glyph, x, spacing + r * (lineHeight + spacing), 0);
				x += glyph.bitmap.getWidth();
			}
		}
	}

	/**
	 * The rows of glyph codes of text id.
	 */
	public byte[][] readRows(int id) {
		DataInputStream in = new DataInputStream(AppBase.openAsset("/txt/" + id + ".bin"));
		try {
			// Counts are unsigned bytes, so at most 255 rows of 255 codes.
			byte[][] rows = new byte[in.readUnsignedByte()][];
			for (int r = 0; r < rows.length; r++) {
				rows[r] = new byte[in.readUnsignedByte()];
				in.readFully(rows[r]);
			}
			in.close();
			return rows;
		} catch (IOException e) {
			// A file that ends early surfaces as an unchecked exception.
			throw new RuntimeException(e);
		}
	}
}
