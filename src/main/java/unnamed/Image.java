package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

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
		// Gives a new bitmap of the given size from the top-left of the source, with the
		// orientation applied.
		Bitmap b = Bitmap.createBitmap(src.bitmap, 0, 0, width, height, Link
				.orientationMatrix(transform), false);
		return new Image(b);
	}

	/**
	 * decodeStream returns null when the data cannot be decoded, which leaves the Image holding
	 * null.
	 */
	public static Image fromAsset(String name) {
		Bitmap b = BitmapFactory.decodeStream(AppBase.openAsset(name));
		return new Image(b);
	}

	/**
	 * Decoding always starts at index 0; the offset argument is ignored.
	 */
	public static Image fromBytes(byte[] imageData, int offset, int length) {
		Bitmap b = BitmapFactory.decodeByteArray(imageData, 0, length);
		return new Image(b);
	}
}
