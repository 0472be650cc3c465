/*
 * Loads pages of topic feeds from apiService for one sort order, taken from the fragment's
 * arguments, and shows them in a FeedStateAdapter. The first page (minId 0) replaces the list;
 * later pages are requested when the list is scrolled to its last item, with the last feed's id
 * and heat as the cursor, and are appended. The loading and hasMore flags keep the scroll listener
 * from starting a second request and stop paging after an empty page. After each response a
 * FeedCollectionFragment parent gets the first page's banners and is told that the refresh ended.
 */
package com.zalvotec.who.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldavia.bean.CommentModel;
import com.beldavia.bean.FeedCollectionData;
import com.beldavia.bean.FeedModel;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.ResultCallback;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.FeedStateAdapter;
import com.zalvotec.who.widget.FeedLayout;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One tab of the feed collection: the latest or the hottest feeds, a page at a time. The first
 * page also brings the collection's banners.
 */
public class CommonFeedFragment extends BaseFragment {
    /**
     * newInstance stores the LOAD_TYPE under this key and onCreateView reads it back, so the
     * fragment must be made through newInstance or getArguments() returns null there.
     */
    private static final String KEY_LOAD_TYPE = "key_load_type";
    private static final int PAGE_SIZE = 20;

    /**
     * value is the sort number sent to getTopicFeeds: 1 for LATEST, 2 for HOT.
     */
    public enum LOAD_TYPE {
        LATEST(1),
        HOT(2);

        final int value;

        LOAD_TYPE(int value) {
            this.value = value;
        }
    }

    private RecyclerView recyclerView;
    private FeedStateAdapter adapter;
    private LOAD_TYPE loadType;
    /**
     * Set while a request is running and cleared on both success and failure; while it is set the
     * scroll listener starts no new page.
     */
    private boolean loading;
    /**
     * Turns false once a page comes back null or empty, which stops scroll paging until refresh
     * sets it again.
     */
    private boolean hasMore = true;

    public static CommonFeedFragment newInstance(LOAD_TYPE loadType) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_LOAD_TYPE, loadType);
        CommonFeedFragment fragment = new CommonFeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_list, container, false);
        loadType = (LOAD_TYPE) getArguments().getSerializable(KEY_LOAD_TYPE);
        recyclerView = (RecyclerView) view.findViewById(R.id.common_rv);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FeedStateAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setOnActionListener(new FeedLayout.OnActionListener() {
            @Override
            public void onCommentClick(FeedModel feed) {
                startActivity(IntentManager.getFeedDetailIntent(getActivity(), feed.id));
            }

            @Override
            public void onMoreItemClick(FeedModel feed, int position) {
                // Item 0 on one's own feed is delete: the feed leaves the list.
                if (position == 0 && TextUtils.equals(feed.uid, SettingManager.getInstance().getUid())) {
                    // Only the adapter's data loses the feed, and the whole list is redrawn.
                    adapter.getData().remove(feed);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onRoseSent(FeedModel feed) {
            }

            @Override
            public void onShareClick(FeedModel feed) {
            }
        });
        adapter.setOnReplyListener(new FeedStateAdapter.OnReplyListener() {
            @Override
            public void onReply(FeedModel feed, CommentModel comment) {
                startActivity(IntentManager.getFeedDetailIntent(getActivity(), feed.id));
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Loads only when scrolling down, more pages may exist, no request is running and
                // the last item is visible; e.g. with 20 items, last visible position 19 >= 19
                // starts the next page.
                if (dy > 0 && hasMore && !loading && adapter.getItemCount() > 0
                        && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadFeeds(adapter.getLastFeedId(), adapter.getLastFeedHeat());
                }
            }
        });
        refresh();
        return view;
    }

    /**
     * Loads the first page again.
     */
    public void refresh() {
        hasMore = true;
        // minId 0 is what onSuccess takes as the first page, so the data is replaced rather than
        // appended.
        loadFeeds(0, 0);
    }

    private void loadFeeds(final int minId, int heat) {
        loading = true;
        subscriptions.add(apiService.getTopicFeeds(PAGE_SIZE, loadType.value, minId, heat)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultCallback<FeedCollectionData>() {
                    @Override
                    protected void onSuccess(FeedCollectionData data) {
                        loading = false;
                        // minId is the value captured for this request, so each response knows its
                        // own page.
                        boolean firstPage = minId == 0;
                        if (data != null && data.feeds != null) {
                            if (firstPage) {
                                adapter.setData(data.feeds);
                            } else {
                                adapter.addItems(data.feeds);
                            }
                        }
                        // Only an empty or missing page ends paging; a short page, e.g. 5 feeds of
                        // 20, leaves hasMore true, so one more request is made.
                        hasMore = data != null && data.feeds != null && data.feeds.size() > 0;
                        // When the parent is another kind of fragment, the banners and the refresh
                        // notice are skipped.
                        if (getParentFragment() instanceof FeedCollectionFragment) {
                            FeedCollectionFragment collection = (FeedCollectionFragment) getParentFragment();
                            if (firstPage && data != null && data.banners != null) {
                                collection.setBanners(data.banners);
                            }
                            // Called for every page, not only the first.
                            collection.refreshComplete();
                        }
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        // hasMore is left as it was, so the next scroll asks again with the same
                        // cursor.
                        loading = false;
                        if (getParentFragment() instanceof FeedCollectionFragment) {
                            ((FeedCollectionFragment) getParentFragment()).refreshComplete();
                        }
                    }
                }));
    }
}
