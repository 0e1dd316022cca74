/*
 * The paint screen's canvas. Finger strokes are drawn in the current colour onto a layer that
 * lies over an optional picture; the eraser clears that layer back to the picture. Rotation turns
 * the picture and the strokes together by 90 degrees.
 */
package net.galvenex.motalk.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DrawView extends View {

    /**
     * Paint stroke widths are in pixels, so the brush is 12 px wide on every screen density.
     */
    private static final float BRUSH_SIZE = 12;

    private final Path drawPath = new Path();
    private final Paint drawPaint = new Paint();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * The stroke layer and the canvas that draws into it; both stay null until the first
     * onSizeChanged, and touch drawing needs drawCanvas.
     */
    private Bitmap canvasBitmap;
    private Canvas drawCanvas;
    private Bitmap picture;
    private boolean erase;
    /**
     * Set by every finished stroke, by a new picture and by rotation; cleared only by startNew.
     */
    private boolean unsaved;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawPaint.setColor(Color.BLACK);
        drawPaint.setAntiAlias(true);
        drawPaint.setStrokeWidth(BRUSH_SIZE);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The old layer is copied in at the top-left without scaling, so strokes survive a resize;
        // parts beyond the new size are cut off.
        Bitmap old = canvasBitmap;
        canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(canvasBitmap);
        if (old != null) {
            drawCanvas.drawBitmap(old, 0, 0, bitmapPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawLayers(canvas);
        // In erase mode the path is instead written into the layer on each move; in draw mode the
        // stroke in progress is only shown on top until ACTION_UP commits it.
        if (!erase) {
            canvas.drawPath(drawPath, drawPaint);
        }
    }

    /**
     * The picture with the finished strokes over it.
     */
    private void drawLayers(Canvas canvas) {
        if (picture != null) {
            // A null source rectangle takes the whole picture, scaled into the rectangle that
            // fitRect works out.
            canvas.drawBitmap(picture, null, fitRect(picture), bitmapPaint);
        }
        if (canvasBitmap != null) {
            canvas.drawBitmap(canvasBitmap, 0, 0, bitmapPaint);
        }
    }

    /**
     * The picture's place in the view: as large as fits, centred, keeping its proportions.
     */
    private RectF fitRect(Bitmap bitmap) {
        // Example: a 720x1280 view and a 1000x500 picture give scales 0.72 and 2.56; the smaller,
        // 0.72, makes it 720x360 at left 0, top (1280-360)/2 = 460.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        float left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
        return new RectF(left, top, left + w, top + h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        // Any action other than down, move or up returns false without a redraw.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                drawPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                drawPath.lineTo(x, y);
                if (erase) {
                    // Erasing must show under the finger at once, so the growing path is cleared
                    // into the layer at each move; clearing the same pixels again changes nothing.
                    drawCanvas.drawPath(drawPath, drawPaint);
                }
                break;
            case MotionEvent.ACTION_UP:
                drawPath.lineTo(x, y);
                drawCanvas.drawPath(drawPath, drawPaint);
                // The path is committed before the reset, so the next ACTION_DOWN starts a fresh
                // path.
                drawPath.reset();
                unsaved = true;
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    public int getColor() {
        return drawPaint.getColor();
    }

    public void setColor(int color) {
        drawPaint.setColor(color);
    }

    public void setErase(boolean erase) {
        this.erase = erase;
        // CLEAR makes the stroke wipe layer pixels to transparent, so the picture beneath shows
        // through; null brings back normal painting in the current colour.
        drawPaint.setXfermode(erase ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
    }

    public void startNew() {
        picture = null;
        if (drawCanvas != null) {
            // Colour 0 with CLEAR wipes every pixel of the stroke layer.
            drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        unsaved = false;
        invalidate();
    }

    public boolean isUnsaved() {
        return unsaved;
    }

    /**
     * Replaces only the picture; the strokes on the layer are kept and drawn over it.
     */
    public void setImageBitmap(Bitmap bitmap) {
        picture = bitmap;
        unsaved = true;
        invalidate();
    }

    public void rotateLeft() {
        rotate(-90);
    }

    public void rotateRight() {
        rotate(90);
    }

    /**
     * The picture and the strokes over it become one picture, turned by the given degrees.
     */
    private void rotate(float degrees) {
        // Before the first size there is no layer and no view size to flatten into.
        if (canvasBitmap == null) {
            return;
        }
        // Flattened at the view's size, so after a quarter turn width and height swap: 720x1280
        // becomes 1280x720, which fitRect shrinks by min(720/1280, 1280/720) = 0.5625 to 720x405.
        Bitmap flat = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawLayers(new Canvas(flat));
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        picture = Bitmap.createBitmap(flat, 0, 0, flat.getWidth(), flat.getHeight(), matrix, true);
        // The strokes now live inside the picture, so the layer is cleared or they would be drawn
        // twice.
        drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        unsaved = true;
        invalidate();
    }
}
