/*
 * Shows one topic's feeds, loaded page by page from the API with the topic id from the intent
 * extra. The first page (minId 0) replaces the list and sets the title from the returned topic;
 * each later page, started by scrolling to the last item, is appended after the last feed's id and
 * heat. The loading and hasMore flags keep one request at a time and stop paging once a page comes
 * back empty. The post menu item works once the topic has loaded.
 */
package com.zalvotec.who.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.beldavia.bean.TopicDetailData;
import com.beldavia.bean.TopicModel;
import com.zalvotec.protocol.network.ResultCallback;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.FeedStateAdapter;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One topic with its latest feeds, a page at a time; the menu posts in the topic.
 */
public class TopicDetailActivity extends BaseActivity {
    /**
     * The topic id is read from the intent on every request, so the starting intent must carry it.
     */
    public static final String EXTRA_TOPIC_ID = "key_topic_id";
    private static final int PAGE_SIZE = 20;
    private static final int TYPE_LATEST = 1;

    private FeedStateAdapter adapter;
    private TopicModel topic;
    private boolean loading;
    /**
     * Starts true so the first scroll can page. Each successful reply sets it to whether that page
     * had feeds, and a null reply sets it false. A failure leaves it unchanged, so the next scroll
     * retries.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        initToolbar();
        bindBackNavigation(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.topic_feed_rv);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FeedStateAdapter(this);
        // The feeds are all of this topic: their tag leads nowhere new.
        adapter.setTopicTagClickEnable(false);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Pages only while scrolling down with the last row visible, more expected and no
                // request running. With 20 items, position 19 becoming visible loads the page
                // after that feed.
                if (dy > 0 && hasMore && !loading && adapter.getItemCount() > 0
                        && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadFeeds(adapter.getLastFeedId(), adapter.getLastFeedHeat());
                }
            }
        });
        // minId 0 marks the first page, so onSuccess replaces the list instead of appending.
        loadFeeds(0, 0);
    }

    private void loadFeeds(final int minId, int heat) {
        // Set before the request so scroll events during it don't start a duplicate.
        loading = true;
        subscriptions.add(apiService.getTopicFeedsByTopicId(getIntent().getStringExtra(EXTRA_TOPIC_ID),
                PAGE_SIZE, TYPE_LATEST, minId, heat)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultCallback<TopicDetailData>() {
                    @Override
                    protected void onSuccess(TopicDetailData data) {
                        loading = false;
                        if (data == null) {
                            hasMore = false;
                            return;
                        }
                        if (data.topic != null) {
                            topic = data.topic;
                            setTitle(topic.name);
                        }
                        if (data.feeds != null) {
                            // minId is the captured parameter of this request, so each reply is
                            // routed by the request that asked for it.
                            if (minId == 0) {
                                adapter.setData(data.feeds);
                            } else {
                                adapter.addItems(data.feeds);
                            }
                        }
                        hasMore = data.feeds != null && data.feeds.size() > 0;
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        // Only the flag is cleared and hasMore stays, so scrolling again retries
                        // the same page.
                        loading = false;
                    }
                }));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_topic_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // topic stays null until a reply carries it, so before then the item falls through to the
        // base handling.
        if (item.getItemId() == R.id.item_post_in_topic && topic != null) {
            startActivity(IntentManager.getPublishIntent(this, PostFeedActivity.TYPE_PUBLISH_STATUS, topic));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
