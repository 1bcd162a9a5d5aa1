/*
 * Wraps an Android Bitmap, built empty, from an asset, from bytes, or as a transformed copy of
 * another image.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public final class Image {

	public Bitmap bitmap;

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public static Image createEmpty(int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		return new Image(b);
	}

	public static Image transform(Image src, int width, int height,
			int transform) {
		// Copies the region from the top-left corner of size width by height, applying the
		// orientation matrix.
		Bitmap b = Bitmap.createBitmap(src.bitmap, 0, 0, width, height, Link
				.orientationMatrix(transform), false);
		return new Image(b);
	}

	public static Image fromAsset(String name) {
		InputStream in = AppBase.openAsset(name);
		Bitmap b = BitmapFactory.decodeStream(in);
		// A failure while closing is ignored; a failed decode gives a null bitmap.
		try { in.close(); } catch (Exception e) {}
		return new Image(b);
	}

	/**
	 * Decodes length bytes of imageData from offset.
	 */
	public static Image fromBytes(byte[] imageData, int offset, int length) {
		Bitmap b = BitmapFactory.decodeByteArray(imageData, offset, length);
		return new Image(b);
	}
}
