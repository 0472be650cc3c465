/*
 * Adds pull-to-refresh and pull-up load-more to a ListView by reading raw touch movement in
 * onTouchEvent. A zero-height TextView header grows as the finger drags down at the top. If it is
 * released past refreshHeight, refreshing is set, the header is pinned at that height and
 * onRefresh is called, and the header stays until stopRefresh folds it. Upward drag while the last
 * row is visible adds up in pullUp, and on release it may trigger onLoadMore.
 */
package com.beldavia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvotec.who.R;

/**
 * A ListView with pull to refresh: pulled down at its top past the header's height and let go, it
 * shows "refreshing" and calls onRefresh until stopRefresh. The header is the list's first row,
 * so item positions start at 1. Pulled up at its bottom, it calls onLoadMore when load-more is on.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Damps the drag: the header grows by deltaY / 1.8, so a 90 px finger move opens it by 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f;

    private final TextView headerView;
    private final int refreshHeight;
    private IXListViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean refreshing;
    /**
     * -1 means no gesture is being tracked; each release resets it.
     */
    private float lastY = -1;
    /**
     * Upward drag in pixels, counted only while the last row is visible; cleared on down and on
     * release.
     */
    private float pullUp;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 60 dp threshold in pixels, e.g. 120 at density 2; it serves both the refresh and the
        // load-more triggers.
        refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setText(R.string.xlistview_header_hint_normal);
        headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // The header starts at height 0 and is not selectable, so it sits in the list as row 0.
        addHeaderView(headerView, null, false);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /**
     * Ends the refresh: the header folds away.
     */
    public void stopRefresh() {
        refreshing = false;
        headerView.setText(R.string.xlistview_header_hint_normal);
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerView.getLayoutParams();
        // Clamps to zero, so an upward drag past the closed state leaves the header shut.
        params.height = Math.max(0, height);
        headerView.setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Starts tracking when the first event seen is not a down, so the first move measures from
        // here.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Once the header is open, moves in either direction resize it; while it is
                // closed, only a downward move at the top opens it.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (headerView.getLayoutParams().height > 0 || deltaY > 0)) {
                    setHeaderHeight(headerView.getLayoutParams().height + (int) (deltaY / OFFSET_RADIO));
                    headerView.setText(headerView.getLayoutParams().height > refreshHeight
                            ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                    // Consuming the move keeps the list from scrolling while the header is
                    // dragged.
                    return true;
                }
                // getCount includes the header, so this means the last row is on screen; a
                // negative deltaY is the finger moving up.
                if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
                    pullUp -= deltaY;
                }
                break;
            // Every other action, up and cancel included, ends the gesture.
            default:
                lastY = -1;
                if (pullRefreshEnable && !refreshing && headerView.getLayoutParams().height > refreshHeight) {
                    refreshing = true;
                    headerView.setText(R.string.xlistview_header_hint_loading);
                    setHeaderHeight(refreshHeight);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else if (!refreshing) {
                    // A short pull snaps shut, but a header pinned by an earlier refresh stays
                    // open.
                    setHeaderHeight(0);
                }
                if (pullLoadEnable && pullUp > refreshHeight && listener != null) {
                    listener.onLoadMore();
                }
                pullUp = 0;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
