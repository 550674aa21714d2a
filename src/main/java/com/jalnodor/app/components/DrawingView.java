/*
 * Touch events grow a Path that onDraw shows live over the stored bitmap. On lifting the finger,
 * the path is painted into that bitmap through drawCanvas and then emptied. The bitmap and
 * drawCanvas are always replaced together, either blank by clear or as a copy by setCanvasBitmap.
 * Colour, width and erase mode live on the one Paint used for both the live path and the committed
 * stroke.
 */
package com.jalnodor.app.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalnodor.app.util.Constants;

/**
 * Draws finger strokes onto a bitmap of its own size with the set colour and width, or erases them
 * when erasing is set. The bitmap is what the notes store.
 */
public class DrawingView extends View {

    private final Path drawPath = new Path();
    private final Paint drawPaint = new Paint();
    private Canvas drawCanvas;
    private Bitmap canvasBitmap;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawPaint.setAntiAlias(true);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        setPaintColor(Constants.NOTES_PEN);
        setStrokeWidth(Constants.NOTES_PENS_SIZE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first size creates a bitmap. Later size changes keep the existing bitmap at its
        // old size.
        if (canvasBitmap == null) {
            clear();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The getter is used instead of the field so that a bitmap exists even if drawing happens
        // before any size is known.
        canvas.drawBitmap(getCanvasBitmap(), 0, 0, null);
        canvas.drawPath(drawPath, drawPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                drawPath.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                drawPath.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                drawPath.lineTo(event.getX(), event.getY());
                // Called for its side effect: it makes sure drawCanvas exists before the stroke is
                // committed.
                getCanvasBitmap();
                drawCanvas.drawPath(drawPath, drawPaint);
                // Emptied after committing, so onDraw doesn't draw the stroke twice.
                drawPath.reset();
                break;
            default:
                return false;
        }
        invalidate();
        // Returning true for the down event is what keeps the following move and up events coming
        // to this view.
        return true;
    }

    public Bitmap getCanvasBitmap() {
        if (canvasBitmap == null) {
            clear();
        }
        return canvasBitmap;
    }

    public void setCanvasBitmap(Bitmap bitmap) {
        // The copy is mutable ARGB_8888, so it can be drawn on whatever the given bitmap's config.
        // The caller's bitmap is left unchanged.
        canvasBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        drawCanvas = new Canvas(canvasBitmap);
        invalidate();
    }

    /**
     * Starts a new empty bitmap of the view's size.
     */
    public void clear() {
        // createBitmap throws for a zero size, and before layout the view's width is 0, so the
        // bitmap is 1×1 at least.
        canvasBitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(canvasBitmap);
        invalidate();
    }

    public Paint getDrawPaint() {
        return drawPaint;
    }

    public void setPaintColor(int color) {
        drawPaint.setColor(color);
    }

    public void setStrokeWidth(float width) {
        drawPaint.setStrokeWidth(width);
    }

    public void setErase(boolean erase) {
        // CLEAR makes the stroked pixels transparent; null restores normal drawing.
        drawPaint.setXfermode(erase ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
    }
}
