/*
 * Loads sprites, a turning face image and glyph text through ResourceLoader and checks their
 * pixels on a 40x40 bitmap. The bitmap is cleared to an odd background colour, so any pixel left
 * undrawn is told apart from drawing. setUp makes an AppBase holding an activity that is built but
 * not set up. AppBase.instance is saved before each test and restored after, so whatever the test
 * leaves there is replaced.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import j2ab.android.app.J2ABMIDletActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourceTest {
	private static final int BACK = Color.rgb(1, 2, 3);
	private final Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
	private final Graphics g = new Graphics(bitmap);
	private AppBase saved;
	private ResourceLoader loader;

	@Before
	public void setUp() {
		saved = AppBase.instance;
		new AppBase() {
			@Override
			protected void onResume() {}

			@Override
			protected void onPause() {}
		}.activity = Robolectric.buildActivity(J2ABMIDletActivity.class).get();
		loader = new ResourceLoader(200);
		// A background of rgb(1, 2, 3) differs from both transparent and the sprite colours.
		bitmap.eraseColor(BACK);
	}

	@After
	public void tearDown() {
		AppBase.instance = saved;
	}

	@Test
	public void spritesLoadAndDrawAtTheirAnchorMirroredOnRequest() {
		assertNull(loader.find(0x6f));
		// Unit 0's first frame: a 20x24 triangle pointing left, drawn bottom-centred at (20, 30).
		Image[] frames = loader.loadImages(279 + 256, 1, true);
		// The colour is sampled from the frame itself, so the test holds whatever shade the
		// resource uses.
		int brown = frames[0].bitmap.getPixel(19, 12);
		// Drawn bottom-centred at (20, 30), the 20x24 frame covers x 10..29 and y 6..29. The
		// checks sit just inside and just outside its right corners.
		ResourceLoader.drawSprite(g, frames, 20, 30, 0, false, true, 66);
		assertEquals(brown, bitmap.getPixel(29, 6));
		assertEquals(BACK, bitmap.getPixel(29, 5));
		assertEquals(BACK, bitmap.getPixel(30, 6));
		assertEquals(brown, bitmap.getPixel(29, 29));
		assertEquals(BACK, bitmap.getPixel(29, 30));
		bitmap.eraseColor(BACK);
		// Mirrored, the full-height side moves from x 29 to x 10.
		ResourceLoader.drawSprite(g, frames, 20, 30, 0, true, true, 66);
		assertEquals(BACK, bitmap.getPixel(29, 6));
		assertEquals(brown, bitmap.getPixel(10, 6));
		assertEquals(brown, bitmap.getPixel(10, 29));
	}

	@Test
	public void headingTurnsTheFace() {
		// The face is a 12x12 triangle pointing up; a quarter turn points it to +x.
		Image[] face = loader.loadFrames(0x6e, true);
		// With heading 0, the white tip sits at (20, 15), straight above the centre.
		ResourceLoader.drawHeading(g, face, new Vector2(20, 20), 0);
		assertEquals(Color.WHITE, bitmap.getPixel(20, 15));
		assertEquals(BACK, bitmap.getPixel(15, 15));
		bitmap.eraseColor(BACK);
		// After this turn, the white pixel is found at (15, 15) instead of (20, 15).
		ResourceLoader.drawHeading(g, face, new Vector2(20, 20), 6588397 / 4);
		assertEquals(BACK, bitmap.getPixel(20, 15));
		assertEquals(Color.WHITE, bitmap.getPixel(15, 15));
	}

	@Test
	public void exitTextEndsWithTheLevelLabelInGlyphs() {
		// Each character maps to a glyph code: space to 0, '1' to 2, '9' to 10.
		assertArrayEquals(new byte[] {0, 2, 10}, LevelUtil.charRow(3, " 19"));
		// As the exit tile does: the rows of text 0x55, the last one followed by a space and a label.
		byte[][] rows = loader.readRows(0x55);
		int last = rows.length - 1;
		rows[last] = LevelUtil.joinRows(new byte[][] { rows[last], { LevelUtil.charCode(3, ' ') }, LevelUtil.charRow(3, "1") });
		loader.drawText(rows, 3, 3, BACK, 100);
		Bitmap text = loader.text.bitmap;
		// Rows of glyphs 8 high, 3 apart; the last holds codes 0 (5 wide, clear) and 2 (7 wide),
		// centred from x 44.
		assertEquals(3 + rows.length * 11, text.getHeight());
		int y = 4 + last * 11;
		// The space glyph spans x 44..48 and glyph 2 spans x 49..55, so x 48 and x 56 stay
		// background.
		assertEquals(BACK, text.getPixel(48, y));
		assertEquals(glyph(2), text.getPixel(49, y));
		assertEquals(glyph(2), text.getPixel(54, y + 6));
		assertEquals(BACK, text.getPixel(56, y));
	}

	private int glyph(int code) {
		// Reads the top-left pixel of the glyph image for font 3, whose key is 3 * 256 + code.
		return loader.loadImage(3 * 256 + code).bitmap.getPixel(0, 0);
	}
}
