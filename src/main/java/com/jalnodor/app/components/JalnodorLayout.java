/*
 * Sizes and places each child only from its JalnodorLayout.LayoutParams. Width and height become
 * exact measure specs, and x and y become the child's top-left corner relative to this layout, so
 * every child must carry those params or the casts fail.
 */
package com.jalnodor.app.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays each child out at the position and size its LayoutParams give, in page pixels: the overlays
 * of a page sit at their bounds.
 */
public class JalnodorLayout extends ViewGroup {

    public JalnodorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
        }
        // The layout's own size ignores the children: it takes the size the parent offers, or the
        // suggested minimum when the spec is UNSPECIFIED.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Padding and the left and top arguments are not applied: a child with x 10, y 20 and
            // width 100 is laid out from (10,20) to (110, 20 plus its height).
            child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y + child.getMeasuredHeight());
        }
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        private int x;
        private int y;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }
    }
}
