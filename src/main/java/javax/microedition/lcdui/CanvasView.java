package javax.microedition.lcdui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import unnamed.CanvasScreen;

/**
 * The surface that a CanvasScreen draws on; its keys and touches go to that screen.
 */
public class CanvasView extends SurfaceView implements SurfaceHolder.Callback, View.OnKeyListener {
	/** The screen shown on this view. */
	public CanvasScreen a;
	/** True while a surface is there to draw on. */
	public boolean b;

	public CanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		setOnKeyListener(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		b = true;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	public void surfaceDestroyed(SurfaceHolder holder) {
		b = false;
	}

	/** Back, Menu, the volume keys and the other system keys go on to the system. */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (a == null || event.isSystem()) {
			// Returning false leaves the key to the system. Keys also go to the system while no
			// screen is attached.
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			a.onKeyPressed(keyCode);
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			a.onKeyReleased(keyCode);
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (a == null) {
			return false;
		}
		// The touch is mapped from view pixels to the canvas's scaled coordinates. Only the first
		// pointer is read, and it is reported as pointer 0.
		int x = (int) (event.getX() * CanvasScreen.getInverseScaleFactor());
		int y = (int) (event.getY() * CanvasScreen.getInverseScaleFactor());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			a.onPointerPressed(x, y, 0);
			break;
		case MotionEvent.ACTION_MOVE:
			a.onPointerDragged(x, y, 0);
			break;
		case MotionEvent.ACTION_UP:
			a.onPointerReleased(x, y, 0);
			break;
		default:
			break;
		}
		// The touch is consumed, including the actions that are ignored. On Android, taking
		// ACTION_DOWN is what brings the later MOVE and UP events here.
		return true;
	}
}
