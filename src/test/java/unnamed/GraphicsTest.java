/*
 * Draws through Graphics onto a 40x40 ARGB bitmap under the native graphics mode and checks single
 * pixels. assertRed requires the red pixels to fill exactly one inclusive rectangle, then erases
 * the bitmap, so each check sees only the drawing made since the last one. The tests cover image
 * anchors, the eight image transforms, Effects filling node outlines, and the screen sizes
 * reported after a scale is set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import j2ab.android.app.J2ABMIDletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
	private final Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
	private final Graphics g = new Graphics(bitmap);

	/**
	 * Builds a test image by drawing a filled rectangle of one colour over the whole of an empty
	 * image's bitmap.
	 */
	private static Image solid(int w, int h, int color) {
		Image image = Image.createEmpty(w, h);
		Graphics ig = new Graphics(image.bitmap);
		ig.setColor(color);
		ig.fillRect(0, 0, w, h);
		return image;
	}

	/** Asserts the only red pixels of the bitmap are the rectangle x0..x1, y0..y1. */
	private void assertRed(int x0, int y0, int x1, int y1) {
		for (int y = 0; y < 40; y++) {
			for (int x = 0; x < 40; x++) {
				boolean in = x >= x0 && x <= x1 && y >= y0 && y <= y1;
				// The message "x,y" names the first pixel whose red state differs from the
				// expected rectangle.
				assertEquals(x + "," + y, in, bitmap.getPixel(x, y) == Color.RED);
			}
		}
		// Clearing to 0 (transparent) means the next check sees only newly drawn pixels.
		bitmap.eraseColor(0);
	}

	@Test
	public void anchorsPlaceImages() {
		Image image = solid(4, 6, Color.RED);
		// With anchor 0 the 4x6 image's top-left lands on (10, 10), covering x 10..13 and y
		// 10..15.
		g.drawImage(image, 10, 10, 0);
		assertRed(10, 10, 13, 15);
		// With 64 | 32 the image lands centred on the point: x 8..11, y 7..12.
		g.drawImage(image, 10, 10, 64 | 32);
		assertRed(8, 7, 11, 12);
		// With 8 | 2 the image ends just before the point: x 6..9, y 4..9.
		g.drawImage(image, 10, 10, 8 | 2);
		assertRed(6, 4, 9, 9);
	}

	@Test
	public void transformsMoveTheCornerAsJ2meDoes() {
		// A blue 4x4 image whose top-left pixel is red; where that pixel lands for transforms 0..7.
		Image image = solid(4, 4, Color.BLUE);
		image.bitmap.setPixel(0, 0, Color.RED);
		// The landing spot of source pixel (0, 0) for each transform; for example, transform 1
		// puts it at (0, 3), the bottom-left of the 4x4 result.
		int[][] corner = { { 0, 0 }, { 0, 3 }, { 3, 0 }, { 3, 3 }, { 0, 0 }, { 3, 0 }, { 0, 3 }, { 3, 3 } };
		for (int t = 0; t < 8; t++) {
			g.drawImageTransformed(image, t, 20, 20, 0);
			assertRed(20 + corner[t][0], 20 + corner[t][1], 20 + corner[t][0], 20 + corner[t][1]);
		}
	}

	private static Node[] outline(int[] xy) {
		Node[] nodes = new Node[xy.length / 2];
		for (int i = 0; i < nodes.length; i++) {
			// Pixel coordinates are shifted left by 10 into the fixed-point form the engine uses,
			// where 1024 is one pixel.
			nodes[i] = new Node(new Vector2(xy[2 * i] << 10, xy[2 * i + 1] << 10), 1024);
		}
		return nodes;
	}

	@Test
	public void effectsFillOutlines() {
		// Type 4 clips ears: a square with a notch cut up into its bottom edge stays notched.
		Node[] notched = outline(new int[] { 0, 0, 40, 0, 40, 40, 20, 15, 0, 40 });
		Effects fill = new Effects((byte) 4, notched.length);
		fill.triangulate(notched, null);
		fill.draw(g, Color.RED);
		// One point sits in the top band and one in each leg beside the notch. The point (20, 32)
		// lies inside the notch, which runs from (20, 15) down to the bottom edge, so it must stay
		// unpainted.
		int[][] in = { { 20, 5 }, { 2, 34 }, { 37, 34 } };
		for (int[] p : in) {
			assertEquals(Color.RED, bitmap.getPixel(p[0], p[1]));
		}
		assertEquals(0, bitmap.getPixel(20, 32));
		bitmap.eraseColor(0);
		// Type 3 fans round a centre, type 6 from the first point: each covers the whole square.
		Node[] square = outline(new int[] { 0, 0, 40, 0, 40, 40, 0, 40 });
		Effects[] fans = { new Effects((byte) 3, 4), new Effects((byte) 6, 4) };
		// The first four points lie near each side, and the last two lie on the diagonal from (40,
		// 0) to (0, 40).
		int[][] sides = { { 20, 2 }, { 37, 20 }, { 20, 37 }, { 2, 20 }, { 30, 10 }, { 10, 30 } };
		for (Effects fan : fans) {
			fan.triangulate(square, new Vector2(20 << 10, 20 << 10));
			fan.draw(g, Color.RED);
			for (int[] p : sides) {
				assertEquals(Color.RED, bitmap.getPixel(p[0], p[1]));
			}
			bitmap.eraseColor(0);
		}
	}

	@Test
	public void scaledSizesDivideByTheScale() {
		J2ABMIDletActivity activity = Robolectric.buildActivity(J2ABMIDletActivity.class).setup().get();
		int width = activity.b();
		GameScreen screen = activity.game.screen;
		int viewWidth = screen.getScaledWidth(), viewHeight = screen.getScaledHeight();
		try {
			// A scale of 3 over 2 shrinks each reported size to two thirds; for example, a width
			// of 480 becomes 320.
			CanvasScreen.setScale(3, 2);
			assertEquals(width * 2 / 3, CanvasScreen.getScreenWidth());
			assertEquals(viewWidth * 2 / 3, screen.getScaledWidth());
			assertEquals(viewHeight * 2 / 3, screen.getScaledHeight());
		} finally {
			// The scale is static, so it is put back to 1:1 in finally to keep it from reaching
			// later tests.
			CanvasScreen.setScale(1, 1);
		}
	}
}
