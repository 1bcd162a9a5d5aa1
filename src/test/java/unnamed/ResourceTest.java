package unnamed;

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
		int brown = frames[0].bitmap.getPixel(19, 12);
		ResourceLoader.drawSprite(g, frames, 20, 30, 0, false, true, 66);
		assertEquals(brown, bitmap.getPixel(29, 6));
		assertEquals(BACK, bitmap.getPixel(29, 5));
		assertEquals(BACK, bitmap.getPixel(30, 6));
		assertEquals(brown, bitmap.getPixel(29, 29));
		assertEquals(BACK, bitmap.getPixel(29, 30));
		assertEquals(BACK, bitmap.getPixel(10, 8));
		bitmap.eraseColor(BACK);
		ResourceLoader.drawSprite(g, frames, 20, 30, 0, true, true, 66);
		assertEquals(BACK, bitmap.getPixel(29, 6));
		assertEquals(brown, bitmap.getPixel(10, 6));
		assertEquals(brown, bitmap.getPixel(10, 29));
	}

	@Test
	public void headingTurnsTheFace() {
		// The face is a 12x12 triangle pointing up; a quarter turn points it to +x.
		Image[] face = loader.loadFrames(0x6e, true);
		ResourceLoader.drawHeading(g, face, new Vector2(20, 20), 0);
		assertEquals(Color.WHITE, bitmap.getPixel(20, 15));
		assertEquals(BACK, bitmap.getPixel(15, 15));
		bitmap.eraseColor(BACK);
		ResourceLoader.drawHeading(g, face, new Vector2(20, 20), 6588397 / 4);
		assertEquals(BACK, bitmap.getPixel(20, 15));
		assertEquals(Color.WHITE, bitmap.getPixel(15, 15));
	}

	@Test
	public void exitTextDrawsItsGlyphRows() {
		// As the exit tile does: the rows of text 0x55, the last one followed by a space and a label.
		byte[][] rows = loader.readRows(0x55);
		rows[1] = LevelUtil.joinRows(new byte[][] { rows[1], { LevelUtil.charCode(3, ' ') }, LevelUtil.charRow(3, "1") });
		loader.drawText(rows, 3, 3, BACK, 100);
		Bitmap text = loader.text.bitmap;
		assertEquals(25, text.getHeight());
		assertEquals(BACK, text.getPixel(0, 0));
		// Glyphs are 7 wide (the space 5), 8 high: "GOOD" is centred at x 36, y 3; "LEVEL 1" at 26, 14.
		assertEquals(glyph('G'), text.getPixel(37, 4));
		assertEquals(glyph('D'), text.getPixel(57, 10));
		assertEquals(BACK, text.getPixel(64, 10));
		assertEquals(glyph('L'), text.getPixel(27, 15));
		assertEquals(BACK, text.getPixel(63, 15));
		assertEquals(glyph('1'), text.getPixel(67, 21));
	}

	private int glyph(char c) {
		return loader.loadImage(3 * 256 + LevelUtil.charCode(3, c)).bitmap.getPixel(0, 0);
	}
}
