/*
 * Checks that opening a topic's screen asks the server for that topic's feeds, lists them, shows
 * the topic name in the toolbar, and that the post menu item starts the posting screen with the
 * topic attached. The reply is registered before the activity is built. The test then polls until
 * the list holds both feeds, and only after that asserts on the request, the title and the started
 * intent.
 */
package com.zalvotec.who.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.beldavia.bean.TopicModel;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;
import com.zalvotec.who.activity.PostFeedActivity;
import com.zalvotec.who.activity.TopicDetailActivity;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A topic's page: its feeds, and posting in the topic.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void showsTheTopicsFeedsAndPostsInIt() throws Exception {
        // The reply is in place before setup(), so whenever the activity asks for this path it
        // gets a topic with id "7" and the two feeds built by feeds(2).
        rule.server.answer("/api/feed/getTopicFeedsByTopicId", "{\"topic\":{\"id\":\"7\",\"name\":\"travel\"},\"feeds\":"
                + TimelineFragmentTest.feeds(2) + "}");
        Intent intent = IntentManager.getTopicDetailIntent(RuntimeEnvironment.getApplication(), "7");
        final TopicDetailActivity activity = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.topic_feed_rv);
        // The list fills after setup() returns, so the test polls for the two feeds from feeds(2).
        // Asserting straight away could see an empty adapter.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2;
            }
        });
        // The request must carry the id passed to getTopicDetailIntent, which shows the activity
        // read it from its intent.
        assertEquals("7", rule.server.lastRequest("/api/feed/getTopicFeedsByTopicId").fields.get("topicId"));
        assertEquals("travel", ((TextView) activity.findViewById(R.id.wb_toolbar_title)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.item_post_in_topic);
        // Robolectric records the started intent instead of launching the screen, so the intent is
        // read back and checked by hand.
        Intent posting = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostFeedActivity.class.getName(), posting.getComponent().getClassName());
        // The extra is a serialized TopicModel, and its id must match the "7" the screen was
        // opened with.
        assertEquals("7", ((TopicModel) posting.getSerializableExtra(PostFeedActivity.KEY_TOPIC)).id);
    }
}
