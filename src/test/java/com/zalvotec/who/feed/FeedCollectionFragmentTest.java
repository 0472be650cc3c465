/*
 * Checks the feed collection fragment inside a bare AppCompatActivity under Robolectric, with
 * canned JSON answers registered on rule.server for each API path before the fragment is added.
 * The first test answers the topic feeds, the recommendation strip and the online topic list. It
 * waits until every list has bound its data, lays out the recycler views by hand so they create
 * child views, and checks their texts and that tapping a strip item starts the topic detail screen
 * for topic 7. The second test makes the topic list request fail and checks that a pull-to-refresh
 * on the topic tab still ends.
 */
package com.zalvotec.who.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;
import com.zalvotec.who.activity.TopicDetailActivity;
import com.zalvotec.who.fragment.CommonFeedFragment;
import com.zalvotec.who.fragment.FeedCollectionFragment;
import com.zalvotec.who.fragment.TopicListFragment;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The feed collection: banners and the topic strip over the latest, hot and topic tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedCollectionFragmentTest {
    /**
     * A new rule is made for each test, and each test registers its answers before the fragment is
     * created, so the first loads already find them.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void showsBannersTopicsAndTheTabs() throws Exception {
        // Two feeds, which the latest tab's wait expects as an item count of 2, and one banner
        // with id 7.
        rule.server.answer("/api/feed/getTopicFeeds", "{\"feeds\":" + TimelineFragmentTest.feeds(2)
                + ",\"banners\":[{\"imageURL\":\"http://img/b.png\",\"opt\":4,\"id\":\"7\"}]}");
        // One recommendation whose content points at topic 7; the strip click at the end expects
        // that id in the started intent.
        rule.server.answer("/api/feed/getTopicRecommend", "{\"code\":0,\"data\":{\"recommendInfos\":"
                + "[{\"imgUrl\":\"http://img/t.png\",\"type\":4,\"content\":{\"topicId\":\"7\"}}]}}");
        // One online topic named travel with feedCount 3, which the topic row shows as the 3 in
        // its content line.
        rule.server.answer("/api/feed/getAllOnlineTopics", "{\"code\":0,\"data\":{\"topics\":"
                + "[{\"id\":\"7\",\"name\":\"travel\",\"feedCount\":3,\"topicType\":1}]}}");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FeedCollectionFragment fragment = FeedCollectionFragment.newInstance();
        // commitNow attaches the fragment synchronously, so its views and child fragments can be
        // looked up on the following lines.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Idling runs the tasks the fragment's setup queued on the main looper before the views
        // are searched.
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.feed_tab);
        assertEquals(3, tabs.getTabCount());
        assertEquals("热门", tabs.getTabAt(1).getText().toString());
        final ViewPager banner = (ViewPager) activity.findViewById(R.id.banner);
        final RecyclerView strip = (RecyclerView) activity.findViewById(R.id.topic_recommend_rv);
        // Child fragments are taken by position, with 0 the latest list and 2 the topic list; both
        // casts fail if the fragments are held in another order.
        final CommonFeedFragment latest = (CommonFeedFragment) fragment.getChildFragmentManager().getFragments().get(0);
        final RecyclerView topics = (RecyclerView) ((TopicListFragment) fragment.getChildFragmentManager().getFragments().get(2))
                .getView().findViewById(R.id.common_rv);
        // Waits until all four views are bound: the banner has an adapter, the strip and the topic
        // list hold one item each, and the latest list holds the two feeds.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banner.getAdapter() != null && strip.getAdapter().getItemCount() == 1
                        && topics.getAdapter().getItemCount() == 1
                        && ((RecyclerView) latest.getView().findViewById(R.id.common_rv)).getAdapter().getItemCount() == 2;
            }
        });
        assertEquals(1, banner.getAdapter().getCount());
        // The first topic feeds load asks from minId 0, and the server records it as a request
        // field.
        assertEquals("0", rule.server.lastRequest("/api/feed/getTopicFeeds").fields.get("minId"));

        // A RecyclerView creates no child views until it is measured and laid out; the fixed size
        // leaves room for the first row, so getChildAt(0) exists.
        topics.measure(0, 0);
        topics.layout(0, 0, 480, 800);
        assertEquals("travel", ((TextView) topics.getChildAt(0).findViewById(R.id.title_tv)).getText().toString());
        assertEquals("3条动态", ((TextView) topics.getChildAt(0).findViewById(R.id.content_tv)).getText().toString());

        strip.measure(0, 0);
        strip.layout(0, 0, 480, 200);
        // Robolectric records the started intent instead of launching the activity, and
        // getNextStartedActivity returns it.
        strip.getChildAt(0).performClick();
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("7", topic.getStringExtra(TopicDetailActivity.EXTRA_TOPIC_ID));
    }

    @Test
    public void aPullOnTopicsThatCannotLoadEnds() throws Exception {
        // Only the topic list request is made to fail; the other tabs keep their defaults.
        rule.server.fail("/api/feed/getAllOnlineTopics");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, FeedCollectionFragment.newInstance()).commitNow();
        ((TabLayout) activity.findViewById(R.id.feed_tab)).getTabAt(2).select();
        // the tabs' first loads are answered before the pull
        final long settled = System.currentTimeMillis() + 1000;
        // The condition only checks the clock, so this wait lasts about one second.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > settled;
            }
        });
        final PtrFrameLayout pull = (PtrFrameLayout) activity.findViewById(R.id.ptr_layout);
        // no scroll animations: the paused looper's clock stands still while it runs them
        pull.setLoadingMinTime(0);
        pull.setDurationToCloseHeader(0);
        // autoRefresh(true, 0) starts a refresh at once with no header animation time; the test
        // passes only if the failed topic request still ends the refresh, otherwise isRefreshing
        // stays true.
        pull.autoRefresh(true, 0);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !pull.isRefreshing();
            }
        });
    }
}
