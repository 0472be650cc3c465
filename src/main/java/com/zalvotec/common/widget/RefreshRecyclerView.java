/*
 * Wraps a pull-to-refresh frame from the cube ptr library around a WBRecyclerView inflated from a
 * layout, passing adapter, layout manager and load-more listener through to the list. A pull or
 * autoRefresh sets the refreshing flag and calls the listener; refreshComplete clears it, ends the
 * frame's refresh and ends any load on the list. Load state itself lives in the list.
 */
package com.zalvotec.common.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.zalvotec.who.R;
import com.zalvotec.who.widget.WBRecyclerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * A list that refreshes when pulled down and loads more when scrolled to its end. A refresh runs
 * until refreshComplete, a load until loadMoreComplete.
 */
public class RefreshRecyclerView extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private PtrClassicFrameLayout refreshFrame;
    private WBRecyclerView recyclerView;
    private OnRefreshListener refreshListener;
    private boolean refreshing;

    public RefreshRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must hold a PtrClassicFrameLayout with id refresh_frame and a WBRecyclerView
        // with id refresh_list, since the casts below rely on it.
        LayoutInflater.from(context).inflate(R.layout.view_refresh_recycler, this);
        refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.refresh_frame);
        recyclerView = (WBRecyclerView) findViewById(R.id.refresh_list);
        // A vertical linear layout is the default; setLayoutManager replaces it.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        refreshFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pulls and autoRefresh share this path, so isRefreshing is true for either until
                // refreshComplete.
                startRefresh();
            }
        });
    }

    private void startRefresh() {
        // Set before the listener runs, so a listener that checks isRefreshing already sees true.
        refreshing = true;
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void setRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setLoadMoreListener(WBRecyclerView.OnLoadMoreListener listener) {
        recyclerView.setLoadMoreListener(listener);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public WBRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public PtrFrameLayout getRefreshFrame() {
        return refreshFrame;
    }

    /**
     * Refreshes as if pulled.
     */
    public void autoRefresh() {
        startRefresh();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Ends the refresh, and with it any load that was under way.
     */
    public void refreshComplete() {
        refreshing = false;
        refreshFrame.refreshComplete();
        recyclerView.loadMoreComplete();
    }

    public boolean isLoadingMore() {
        return recyclerView.isLoadingMore();
    }

    public void loadMoreComplete() {
        recyclerView.loadMoreComplete();
    }
}
