/*
 * Screen that paints into a canvas view through a Graphics wrapper, using one static scale ratio
 * num/den shared by every instance. attachToActivity finds the view. render locks its surface,
 * builds Graphics on first use and calls paint. detachCanvas drops both. Reported sizes are
 * divided by the ratio, so painting in those units under the scaled canvas fills the view.
 */
package unnamed;

import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.View;

import com.hardwire.gishreloaded.free_mg.R;

import j2ab.android.app.J2ABMIDletActivity;

import javax.microedition.lcdui.CanvasView;

public abstract class CanvasScreen extends Widget {
	
	public static void setScale(int num, int den) {
		scaleNum = num;
		scaleDen = den;		
	}
	
	public static int getScreenWidth() {
		// With scale 2/1, a value of 480 from c.b() gives 240; multiplying first means only the
		// final division truncates.
		return isScaled() ? J2ABMIDletActivity.c.b() * scaleDen / scaleNum
				: J2ABMIDletActivity.c.b();		
	}
	
	public static boolean isScaled() {
		return scaleNum != 1 || scaleDen != 1;
	}
	
	public static float getScaleFactor() {
		return ((float)scaleNum)/((float)scaleDen);
	}
	
	public static float getInverseScaleFactor() {
		return ((float)scaleDen)/((float)scaleNum);
	}
	
  private static int scaleNum = 1;
  private static int scaleDen = 1;
  public Graphics graphics = null;
  private CanvasView canvasView;

  public abstract void onPointerPressed(int x, int y, int pointer);

  public abstract void onPointerReleased(int x, int y, int pointer);

  public abstract void onPointerDragged(int x, int y, int pointer);

  @Override
  public final void attachToActivity(AppBase app) {
    this.canvasView = (CanvasView)app.activity.findViewById(R.id.canvas);
    this.canvasView.a = this;
    // Cleared so the next render builds a Graphics for the newly found view.
    this.graphics = null;
  }

  protected abstract void paint(Graphics g);

  public void onKeyPressed(int keyCode) {}

  public void onKeyReleased(int keyCode) {}

  @Override
  public final int getScaledWidth() {
	  // Same ratio as getScreenWidth: 481 at scale 2/1 reports 240, truncating.
	  return isScaled() ? super.getScaledWidth() * scaleDen / scaleNum
	  		: super.getScaledWidth();
  }
  
  @Override
  public final int getScaledHeight() {
	  return isScaled() ? super.getScaledHeight() * scaleDen / scaleNum
		  		: super.getScaledHeight();
  }
  
  @Override
  public final void detachCanvas() {
    // The guard makes a second detach a no-op.
    if (this.canvasView != null) {
      this.canvasView.setOnKeyListener(null);
      this.canvasView = null;
      this.graphics = null;
    }
  }

  @Override
  public final View getView() {
    return this.canvasView;
  }

  public final boolean hasCanvas() {
    return this.canvasView != null && this.canvasView.b;
  }

  public final void render() {
    if (this.hasCanvas()) {
      SurfaceHolder holder = this.canvasView.getHolder();
      Canvas canvas = null;

      try {
        canvas = holder.lockCanvas();
        synchronized(holder) {
          if (this.graphics == null) {
            float scale = isScaled() ? getScaleFactor() : 1f;
            this.graphics = new Graphics(canvas, null, scale);
          }

          // restore undoes the previous frame's scale before save and scale apply it again, so the
          // factor is not compounded from frame to frame.
          this.graphics.canvas.restore();          
          this.graphics.canvas.save();
          if (graphics.scale != 1f) graphics.canvas.scale(graphics.scale, graphics.scale);
          this.graphics.offsetX = 0;
          this.graphics.offsetY = 0;
          this.paint(this.graphics);
        }
      } finally {
        // The canvas is posted even if paint throws; a failed lock leaves it null with nothing to
        // unlock.
        if (canvas != null) {
          holder.unlockCanvasAndPost(canvas);
        }

      }

    }
  }
}
