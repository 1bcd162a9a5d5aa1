/*
 * Wraps an Android Canvas with a small drawing API: a single Paint for colour, and integer shapes,
 * images and clipping. It tracks its own translation and scale because setClip restores the canvas
 * to the state saved in the constructor and then has to put them back.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public final class Graphics {
    
    public Canvas canvas;
    private Paint paint;
    int offsetX;
    int offsetY;
    float scale = 1.0f;
    
    public Graphics(Bitmap bitmap) {
        this(new Canvas(bitmap), bitmap, 1.0f);
    }
    
    /**
     * The Paint copies the default font's paint, and save() gives setClip a state to restore to.
     */
    public Graphics(Canvas canvas, Bitmap b, float scale) {
        this.paint = new Paint(Font.getDefaultFont().paint);
        this.canvas = canvas;
        this.scale = scale;
        this.canvas.save();
    }
    
    public final void setColor(int c) {
        
        // The alpha byte is forced to full, so all colours draw opaque.
        paint.setColor(c | 0xff000000);
        
    }
    
    /**
     * The offset is kept so that setClip can reapply it after restoring the canvas.
     */
    public final void translate(int x, int y) {
        offsetX += x;
        offsetY += y;
        canvas.translate(x, y);
    }
    
    public final void setColorRgb(int r, int g, int b) {
        setColor((r<<16) + (g<<8) + b);
    }
    
    public final void fillRect(int x, int y, int width, int height) {
        canvas.drawRect(x, y, x+width, y+height, paint);
    }
    
    public final void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        // the angles are ignored; a full ellipse is always drawn
        canvas.drawArc(new RectF(x, y, x+width, y+height), 0f, 360f, true, paint);
    }
    
    /**
     * Anchor bit 64 centres horizontally and 8 right-aligns; bit 32 centres vertically and 2
     * bottom-aligns; otherwise x and y are the top-left. A 40-wide image with bit 64 at x 100
     * starts at 80.
     */
    public final void drawImage(Image image, int x, int y, int anchor) {
        int x0, y0;
        if((anchor & 64) != 0)
            x0 = x - (image.bitmap.getWidth() >> 1);
        else if((anchor & 8) != 0)
            x0 = x - image.bitmap.getWidth();
        else
            x0 = x;
        if((anchor & 32) != 0)
            y0 = y - (image.bitmap.getHeight() >> 1);
        else if((anchor & 2) != 0)
            y0 = y - image.bitmap.getHeight();
        else y0 = y;
        canvas.drawBitmap(image.bitmap, x0, y0, paint);
    }
    
    /**
     * The transform is applied about the image centre, and the anchor is then worked out from the
     * untransformed width and height.
     */
    public final void drawImageTransformed(Image image, int transform, int x, int y, int anchor) {
        final int w = image.bitmap.getWidth();
        final int h = image.bitmap.getHeight();
        final int hw = w >> 1, hh = h >> 1;
        
        Matrix matrix = new Matrix();
        // Transform 0 leaves the matrix as the identity.
        if(transform != 0) {
            matrix.postTranslate(-hw, -hh);
            matrix.postConcat(Link.orientationMatrix(transform));
            matrix.postTranslate(hw, hh);
        }
        int x0, y0;
        if((anchor & 64) != 0)
            x0 = x - hw;
        else if((anchor & 8) != 0)
            x0 = x - w;
        else
            x0 = x;
        if((anchor & 32) != 0)
            y0 = y - hh;
        else if((anchor & 2) != 0)
            y0 = y - h;
        else y0 = y;
        matrix.postTranslate(x0, y0);
        
        canvas.drawBitmap(image.bitmap, matrix, paint);
    }
    
    public final void drawLine(int x1, int y1, int x2, int y2) {
        canvas.drawLine(x1, y1, x2, y2, paint);
    }
    
    /**
     * The path returns to the first vertex, so the fill is closed.
     */
    public final void fillTriangle(int v1x, int v1y, int v2x, int v2y, int v3x, int v3y) {
        Path path = new Path();
        path.moveTo(v1x, v1y);
        path.lineTo(v2x, v2y);
        path.lineTo(v3x, v3y);
        path.lineTo(v1x, v1y);
        canvas.drawPath(path, paint);
    }
    
    public final void setClip(int x, int y, int width, int height) {
        // resets the canvas state, then reapplies scale and offset before clipping
        canvas.restore();
        canvas.save();
        if(scale != 1.0f)
            canvas.scale(scale, scale);
        canvas.translate(offsetX, offsetY);
        canvas.clipRect(x, y, x+width, y+height);
    }
    
}
