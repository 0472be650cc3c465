/*
 * Fires onLoadMore when a downward scroll leaves the last adapter position visible. It then holds
 * the loadingMore flag, so further scrolls stay silent until loadMoreComplete clears it. If the
 * caller never calls loadMoreComplete, no further load is ever requested.
 */
package com.zalvotec.who.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that asks for more when it is scrolled down to its last item. It asks once, and
 * again only after loadMoreComplete.
 */
public class WBRecyclerView extends RecyclerView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener loadMoreListener;
    private boolean loadingMore;

    public WBRecyclerView(Context context) {
        this(context, null);
    }

    public WBRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 limits this to scrolls toward the end; an upward scroll while at the
                // bottom does not fire.
                if (dy > 0 && !loadingMore && loadMoreListener != null && isAtLastItem()) {
                    loadingMore = true;
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    private boolean isAtLastItem() {
        LayoutManager layoutManager = getLayoutManager();
        // Only LinearLayoutManager and its subclasses are checked; with any other layout manager
        // no load is triggered. With 10 items, the last visible position must reach 9.
        return layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void loadMoreComplete() {
        loadingMore = false;
    }
}
