/*
 * Extends ListView with a pull-to-refresh header and a load-more footer, each a single text row
 * hidden until needed. A downward drag released at the top calls startRefresh; a scroll that
 * settles on the last row calls startLoadMore when load-more is enabled and nothing is running.
 * Each start shows its row and tells the listener, and the owner must call stopRefresh or
 * stopLoadMore to hide it and allow the next start.
 */
package com.zalvotec.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvotec.who.R;

/**
 * A list that reloads when pulled down at its top and loads the next page when scrolled to its
 * end (while load-more is enabled).
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Drag needed to trigger a refresh, scaled by density where it is used: at density 2 this is
     * 120 px.
     */
    private static final int PULL_DISTANCE_DP = 60;

    private OnRefreshListener refreshListener;
    private TextView headerView;
    private TextView footerView;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * Y of the last ACTION_DOWN; -1 marks that no press was seen, so an UP without a DOWN never
     * refreshes.
     */
    private float downY = -1;

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerView = (TextView) View.inflate(context, R.layout.refresh_list_header, null);
        footerView = (TextView) View.inflate(context, R.layout.refresh_list_footer, null);
        headerView.setVisibility(GONE);
        footerView.setVisibility(GONE);
        // Added as non-selectable header and footer, they are rows 0 and getCount() - 1, so
        // getFirstVisiblePosition() == 0 means the header row is in view.
        addHeaderView(headerView, null, false);
        addFooterView(footerView, null, false);
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (!enable) {
            footerView.setVisibility(GONE);
        }
    }

    public void startRefresh() {
        // Stops a second onRefresh while one is running; only stopRefresh clears the flag.
        if (refreshing) {
            return;
        }
        refreshing = true;
        headerView.setVisibility(VISIBLE);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void stopRefresh() {
        refreshing = false;
        headerView.setVisibility(GONE);
    }

    public void stopLoadMore() {
        loadingMore = false;
        footerView.setVisibility(GONE);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    private void startLoadMore() {
        loadingMore = true;
        footerView.setVisibility(VISIBLE);
        if (refreshListener != null) {
            refreshListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float pulled = event.getY() - downY;
                // Example: press at y 100 and release at y 260 on a density 2 screen gives pulled
                // 160 > 120, so with the top row visible the refresh starts.
                if (downY >= 0 && getFirstVisiblePosition() == 0
                        && pulled > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
                    startRefresh();
                }
                downY = -1;
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A scroll that comes to rest at the footer (the last item) asks for the next page.
        if (scrollState == SCROLL_STATE_IDLE && pullLoadEnable && !loadingMore && !refreshing
                && getLastVisiblePosition() >= getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
