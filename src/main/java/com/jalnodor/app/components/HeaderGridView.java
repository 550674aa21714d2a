/*
 * Wraps whatever adapter the grid is given in HeaderAdapter, which puts a row of header cells
 * ahead of the real items and shifts every position by that row's size. The first header cell
 * returns one shared FrameLayout holding the header view, measured to the grid's inner width so it
 * spans all columns. The other header cells are blank views as tall as the header. addHeaderView
 * and removeHeaderView change the container's child and ask the wrapper to recount.
 */
package com.jalnodor.app.components;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView that shows one full-width header view above its items. The header takes the first
 * row: its first cell is stretched over the whole width and the other cells of the row stay empty.
 */
public class HeaderGridView extends GridView {

    private final FrameLayout headerContainer;
    /**
     * Last value passed to setNumColumns, kept because the header row needs it to know how many
     * cells to take.
     */
    private int numColumns;
    private HeaderAdapter headerAdapter;

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerContainer = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Forces the container to the grid's width minus padding, so the header draws
                // across every column even though the grid placed it in the first cell.
                int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        };
    }

    @Override
    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        super.setNumColumns(numColumns);
    }

    public void addHeaderView(View view) {
        // Any earlier header is dropped, so the container holds at most one view.
        headerContainer.removeAllViews();
        headerContainer.addView(view);
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    public void removeHeaderView(View view) {
        headerContainer.removeView(view);
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A new wrapper is built on every call. It reads the container each time it is counted, so
        // a header added before the adapter was set still shows.
        headerAdapter = new HeaderAdapter(adapter);
        super.setAdapter(headerAdapter);
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Changes in the wrapped adapter are passed on, so the grid redraws when the items
            // change.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerCells() {
            // No header means no extra cells; otherwise one full row. Example: with 3 columns and
            // a header this gives 3, so getCount is 3 plus the items and position 4 maps to item
            // 1. A column count below 1, such as AUTO_FIT, still reserves one cell.
            return headerContainer.getChildCount() == 0 ? 0 : Math.max(1, numColumns);
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Header cells report IGNORE so the grid never recycles the shared container or the
            // fillers into item positions.
            return position < headerCells() ? ITEM_VIEW_TYPE_IGNORE : adapter.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0 && headerCells() > 0) {
                return headerContainer;
            } else if (position < headerCells()) {
                // an empty cell as high as the header, so the first row of items starts below it
                return new View(getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), headerContainer.getMeasuredHeight());
                    }
                };
            }
            return adapter.getView(position - headerCells(), convertView, parent);
        }
    }
}
