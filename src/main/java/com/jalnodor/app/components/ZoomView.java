/*
 * Pans its children by a one-finger drag and zooms them by pinch, applying both only when drawing.
 * onTouchEvent feeds the ScaleGestureDetector and tracks one active pointer for dragging.
 * ScaleListener multiplies and clamps the zoom and stores the pinch focus. dispatchDraw translates
 * the canvas and then scales it about that focus. Translation, zoom and focus are fields shared by
 * the touch handling, the listener and drawing, and scale() lets callers set zoom and focus
 * directly.
 */
package com.jalnodor.app.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.jalnodor.app.util.Constants;

/**
 * The view that will be zoomable and offsettable.
 */
public class ZoomView extends FrameLayout {

    private static final int INVALID_POINTER_ID = -1;
    private ScaleGestureDetector scaleDetector;
    private float lastTouchX;
    private float lastTouchY;
    private int activePointerId = INVALID_POINTER_ID;
    private float scaleFactor = 1.f;
    private float translateX, translateY;
    private float focusX, focusY;
    private Matrix scaleMatrix, scaleMatrixInverse;
    private Matrix translateMatrix, translateMatrixInverse;

    public ZoomView(Context context) {
        super(context);
        init(context);
    }

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        scaleMatrix = new Matrix();
        scaleMatrixInverse = new Matrix();
        translateMatrix = new Matrix();
        translateMatrixInverse = new Matrix();
        translateMatrix.setTranslate(0,0);
        scaleMatrix.setScale(1,1);

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    /**
     * Sets the scale of the view and the center point to scale from.
     * @param scaleFactor the scale factor to apply.
     * @param focusX x-coordinate of the focus point of the scaling.
     * @param focusY y-coordinate of the focus point of the scaling.
     */
    public void scale(float scaleFactor, float focusX, float focusY) {
        // No clamping happens here, so a value outside the SCALE_MIN_FACTOR to SCALE_MAX_FACTOR
        // range passed by a caller is drawn as given.
        this.scaleFactor = scaleFactor;
        this.focusX = focusX;
        this.focusY = focusY;
        invalidate();
    }

    /**
     * @return the current scale factor, 1 when not zoomed.
     */
    public float getZoom() {
        return scaleFactor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Save and restore bracket the transform so it applies to the children only and not to
        // anything drawn on the canvas after them.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);

        canvas.translate(
                translateX,
                translateY);
        // Translation is applied outside the scaling. With zoom 2, focus (100,100) and translation
        // (10,0), a child point at (150,100) becomes (200,100) after scaling and (210,100) on
        // screen.
        canvas.scale(scaleFactor, scaleFactor, focusX, focusY);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector sees every event first so it can recognise a pinch; the drag logic below
        // checks it before moving.
        scaleDetector.onTouchEvent(ev);
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();

                lastTouchX = x;
                lastTouchY = y;
                activePointerId = ev.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = ev.findPointerIndex(activePointerId);
                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);


                // Only move if the ScaleGestureDetector isn't processing a gesture.
                if (!scaleDetector.isInProgress()) {
                    final float distanceX = x - lastTouchX;
                    final float distanceY = y - lastTouchY;
                    // The offset grows by the finger's travel since the last event, so dragging 30
                    // px to the right adds 30 to translateX.
                    translateX += distanceX;
                    translateY += distanceY;
                    translateMatrix.preTranslate(distanceX,distanceY);
                    translateMatrix.invert(translateMatrixInverse);

                    lastTouchX = x;
                    lastTouchY = y;
                }
                invalidate();
                break;
            }

            case MotionEvent.ACTION_UP: {
                activePointerId = INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                activePointerId = INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // The lifting pointer's index is packed into the action bits; masking and shifting
                // pulls it out.
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    // Rebasing the last position on the remaining finger keeps the next move from
                    // jumping by the distance between the two fingers.
                    lastTouchX = ev.getX(newPointerIndex);
                    lastTouchY = ev.getY(newPointerIndex);
                    activePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
            }

        }

        // Returning true claims the whole gesture, so later move and up events keep arriving here.
        return true;
    }




    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Each pinch step multiplies the zoom by the detector's step ratio, so two steps of
            // 1.1 take a zoom of 1 to 1.21 before the clamp.
            scaleFactor *= detector.getScaleFactor();

            if(detector.isInProgress()) {
                focusX = detector.getFocusX();
                focusY = detector.getFocusY();
            }

            // Don't let the object get too small or too large.
            scaleFactor = Math.max(Constants.SCALE_MIN_FACTOR, Math.min(scaleFactor, Constants.SCALE_MAX_FACTOR));
            scaleMatrix.setScale(scaleFactor, scaleFactor, focusX, focusY);
            scaleMatrix.invert(scaleMatrixInverse);

            scale(scaleFactor, focusX, focusY);
            return true;
        }
    }

}
