package javax.microedition.lcdui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import unnamed.CanvasScreen;

/**
 * The surface that a CanvasScreen draws on.
 */
public class CanvasView extends SurfaceView {
	/** The screen shown on this view. */
	public CanvasScreen a;
	/** True while a surface is there to draw on. */
	public boolean b;

	public CanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
