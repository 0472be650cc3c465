/*
 * Adds header rows to a GridView by wrapping the caller's adapter in HeaderAdapter. Each header
 * takes one whole row of cells: the first cell holds the header inside a FullWidthLayout, which
 * measures to the grid's inner width, and the other cells are invisible placeholders. Positions
 * are shifted by the number of header cells, both in the wrapper and in the click listener, so
 * callers only see item positions. Headers added after setAdapter take effect because the adapter
 * is wrapped again.
 */
package com.zalvotec.common.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with full-width header rows above the items. Item clicks report the position in the
 * items, headers not counted; taps on a header are not reported.
 */
public class GridViewWithHeaderAndFooter extends GridView {
    /**
     * Holds the FullWidthLayout rows, not the callers' views.
     */
    private final List<View> headers = new ArrayList<>();
    /**
     * The unwrapped adapter, kept so it can be wrapped again when headers change.
     */
    private ListAdapter itemsAdapter;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addHeaderView(View view) {
        FrameLayout row = new FullWidthLayout(getContext());
        row.addView(view);
        headers.add(row);
        if (itemsAdapter != null) {
            // Setting the adapter again rebuilds the wrapper with the new header count.
            setAdapter(itemsAdapter);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        itemsAdapter = adapter;
        // With no headers or a null adapter, the adapter is passed through unwrapped.
        super.setAdapter(headers.isEmpty() || adapter == null ? adapter : new HeaderAdapter(adapter));
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: 2 headers in 3 columns give 6 header cells, so grid position 7 becomes
                // item 1, and positions 0 to 5 are dropped.
                int itemPosition = position - getHeaderCellCount();
                if (itemPosition >= 0) {
                    listener.onItemClick(parent, view, itemPosition, id);
                }
            }
        });
    }

    private int getHeaderCellCount() {
        // A non-positive column count counts as one column, so the header cell count is never zero
        // while headers exist.
        return headers.size() * Math.max(1, getNumColumns());
    }

    /**
     * Takes the width of the whole grid, so the header spans its row.
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's measured width minus its horizontal padding, forced EXACTLY so the header
            // spills across the whole row.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft() - GridViewWithHeaderAndFooter.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * Puts each header in the first cell of a row of its own, the rest of the row empty cells.
     */
    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return getHeaderCellCount() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            int itemPosition = position - getHeaderCellCount();
            return itemPosition < 0 ? null : adapter.getItem(itemPosition);
        }

        @Override
        public long getItemId(int position) {
            int itemPosition = position - getHeaderCellCount();
            return itemPosition < 0 ? -1 : adapter.getItemId(itemPosition);
        }

        @Override
        public boolean isEnabled(int position) {
            // Header cells are disabled, so they cannot be clicked or selected.
            return position >= getHeaderCellCount() && adapter.isEnabled(position - getHeaderCellCount());
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int itemPosition = position - getHeaderCellCount();
            // Header cells return IGNORE_ITEM_VIEW_TYPE, so the grid never recycles them or hands
            // a header to the item adapter as a convertView.
            return itemPosition < 0 ? IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(itemPosition);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headerCells = getHeaderCellCount();
            if (position >= headerCells) {
                return adapter.getView(position - headerCells, convertView, parent);
            }
            // Dividing recovers the column count used in getHeaderCellCount. With 6 header cells
            // and 2 headers this gives 3, so position 4 is header 1, cell 1, a placeholder.
            int columns = headerCells / headers.size();
            View header = headers.get(position / columns);
            if (position % columns == 0) {
                return header;
            }
            View empty = new View(parent.getContext());
            empty.setVisibility(INVISIBLE);
            // The placeholder takes the header's last measured height, which is 0 before the
            // header has been measured.
            empty.setMinimumHeight(header.getMeasuredHeight());
            return empty;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the wrapped adapter, so its notifyDataSetChanged refreshes
            // the grid.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
