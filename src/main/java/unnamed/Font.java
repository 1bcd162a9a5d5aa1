/*
 * Makes one anti-aliased paint with the default typeface on first request and hands out that same
 * font afterwards.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * The text font; Graphics copies its paint.
 */
public final class Font {
	private static Font defaultFont;
	public Paint paint;

	private Font(Paint paint) {
		this.paint = paint;
	}

	/**
	 * Each call returns the same instance, so a change to its public paint reaches every caller.
	 */
	public static Font getDefaultFont() {
		if (defaultFont == null) {
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setTypeface(Typeface.DEFAULT);
			defaultFont = new Font(p);
		}
		return defaultFont;
	}
}
