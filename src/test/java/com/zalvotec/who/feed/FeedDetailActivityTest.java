/*
 * Opens FeedDetailActivity with the intent IntentManager builds for feed id 11, answers getFeed
 * from a canned JSON string and checks the comment list. The open helper sets the signed-in uid,
 * registers the answer, launches the activity and waits until either the empty view shows or the
 * list holds the feed header plus one comment. One test checks the header and comment texts, the
 * image tap into the gallery and the fields a sent comment carries. The other answers an empty
 * object and expects the empty view with the comment input hidden.
 */
package com.zalvotec.who.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalvotec.common.widget.RefreshRecyclerView;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;
import com.zalvotec.who.activity.FeedDetailActivity;
import com.zalvotec.who.activity.GalleryActivity;
import com.zalvotec.who.widget.CommentLayout;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One feed with its comments, opened by its id.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedDetailActivityTest {
    /**
     * An image feed (feed_type 1) with a small and a large image URL and one comment by Cat; the
     * list shows a header row and one comment row, which are the two items open waits for.
     */
    static final String FEED = "{\"id\":\"11\",\"uid\":\"2001\",\"username\":\"Bob\",\"message\":\"a picture\",\"feed_type\":1,"
            + "\"insert_time\":\"2026-12-15 10:00:00\","
            + "\"imageInfo\":{\"iconImg\":\"http://img/s.png\",\"iconImgLarge\":\"http://img/l.png\"},\"comment_count\":1,"
            + "\"comments\":[{\"uid\":\"2002\",\"userName\":\"Cat\",\"content\":\"nice\"}]}";

    @Rule
    public ServerRule rule = new ServerRule();

    private FeedDetailActivity open(String answer) throws Exception {
        // The uid set here is the one a sent comment carries, checked as 1001 below.
        SettingManager.getInstance().setUid("1001");
        rule.server.answer("/api/feed/getFeed", answer);
        Intent intent = IntentManager.getFeedDetailIntent(RuntimeEnvironment.getApplication(), "11");
        final FeedDetailActivity activity = Robolectric.buildActivity(FeedDetailActivity.class, intent).setup().get();
        // The condition accepts either outcome, so the same helper serves a feed that loads and
        // one that does not.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE
                        || list(activity).getAdapter().getItemCount() == 2;
            }
        });
        return activity;
    }

    private static RecyclerView list(FeedDetailActivity activity) {
        return ((RefreshRecyclerView) activity.findViewById(R.id.feed_comment_rv)).getRecyclerView();
    }

    @Test
    public void showsTheFeedAndItsCommentsAndSendsAComment() throws Exception {
        FeedDetailActivity activity = open(FEED);
        assertEquals("11", rule.server.lastRequest("/api/feed/getFeed").fields.get("feedId"));
        RecyclerView list = list(activity);
        list.measure(0, 0);
        // A height of 1600 leaves room for the header at child 0 and the comment row at child 1.
        list.layout(0, 0, 480, 1600);
        View header = list.getChildAt(0);
        assertEquals("Bob", ((TextView) header.findViewById(R.id.nickname_tv)).getText().toString());
        assertEquals("a picture", ((TextView) header.findViewById(R.id.content_tv)).getText().toString());
        // The comment row joins the commenter's userName and content, so Cat and nice show as
        // "Cat: nice".
        assertEquals("Cat: nice", ((TextView) list.getChildAt(1).findViewById(R.id.comment_content_tv)).getText().toString());

        header.findViewById(R.id.image_iv).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery receives iconImgLarge, not the small iconImg URL.
        assertEquals("http://img/l.png", ((GalleryActivity.GalleryItem) gallery.getSerializableExtra(GalleryActivity.EXTRA_ITEM)).url);

        rule.server.answer("/api/feed/comment", "{\"code\":0}");
        // commentLayout is read by name through FeedActivityTest.field, since the activity offers
        // no getter here.
        CommentLayout input = (CommentLayout) FeedActivityTest.field(activity, "commentLayout");
        input.getFocusView().setText("me too");
        input.findViewById(R.id.comment_send_tv).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rule.server.lastRequest("/api/feed/comment") != null;
            }
        });
        assertEquals("11", rule.server.lastRequest("/api/feed/comment").fields.get("feedId"));
        assertEquals("me too", rule.server.lastRequest("/api/feed/comment").fields.get("content"));
        assertEquals("1001", rule.server.lastRequest("/api/feed/comment").fields.get("uid"));
        // A plain comment on the feed, with no reply target, carries no repliedUid field.
        assertNull(rule.server.lastRequest("/api/feed/comment").fields.get("repliedUid"));
    }

    @Test
    public void aFeedThatIsGoneShowsTheEmptyView() throws Exception {
        // An answer of {} carries no feed fields; the activity is expected to show the empty view
        // and hide commentLayout so nothing can be sent.
        FeedDetailActivity activity = open("{}");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, ((View) FeedActivityTest.field(activity, "commentLayout")).getVisibility());
    }
}
