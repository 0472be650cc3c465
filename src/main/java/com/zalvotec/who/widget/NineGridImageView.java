/*
 * Lays out up to nine images as equal square cells inside a square view. setImagesData throws away
 * the old cells, creates one centre-cropped ImageView per item and lets the adapter fill each one.
 * The resulting child count then sets the column count. onMeasure and onLayout both read that
 * count, so they always agree on the grid. The view is as tall as it is wide, and the cells keep a
 * fixed gap between them.
 */
package com.zalvotec.who.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Up to nine images in a square grid, as a group's avatar: one image fills it, two to four take
 * two columns, more take three.
 */
public class NineGridImageView<T> extends ViewGroup {
    private static final int MAX_COUNT = 9;

    private NineGridImageViewAdapter<T> adapter;
    private int gap;

    public NineGridImageView(Context context) {
        this(context, null);
    }

    public NineGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The gap is 2 dp, converted to pixels once; at density 3 it is 6 px.
        gap = (int) (2 * getResources().getDisplayMetrics().density);
    }

    public void setAdapter(NineGridImageViewAdapter<T> adapter) {
        this.adapter = adapter;
    }

    /**
     * Shows the first nine items; null or empty shows none.
     */
    public void setImagesData(List<T> data) {
        removeAllViews();
        // Without an adapter the old cells are still removed, so the grid ends up empty.
        if (data == null || adapter == null) {
            return;
        }
        for (int i = 0; i < Math.min(data.size(), MAX_COUNT); i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView);
            adapter.onDisplayImage(getContext(), imageView, data.get(i));
        }
        requestLayout();
    }

    private int getColumnCount() {
        int count = getChildCount();
        return count <= 1 ? 1 : (count <= 4 ? 2 : 3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int columns = getColumnCount();
        // The cell side is the inner width less the gaps, split by columns. For example, 300 px
        // wide with no padding, three columns and a 6 px gap gives (300 - 12) / 3 = 96.
        int cell = (width - getPaddingLeft() - getPaddingRight() - gap * (columns - 1)) / columns;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = getColumnCount();
        // Rows round up: five children in three columns need (5 + 2) / 3 = 2 rows.
        int rows = (getChildCount() + columns - 1) / columns;
        int cell = (r - l - getPaddingLeft() - getPaddingRight() - gap * (columns - 1)) / columns;
        // The rows are centred in the square.
        int top = (b - t - rows * cell - gap * (rows - 1)) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            int left = getPaddingLeft() + (i % columns) * (cell + gap);
            int cellTop = top + (i / columns) * (cell + gap);
            getChildAt(i).layout(left, cellTop, left + cell, cellTop + cell);
        }
    }
}
