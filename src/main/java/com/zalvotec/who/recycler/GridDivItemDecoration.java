package com.zalvotec.who.recycler;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * An even gap, in pixels, between the cells of a grid.
 */
public class GridDivItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public GridDivItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space / 2, space / 2, space / 2, space / 2);
    }
}
