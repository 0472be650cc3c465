/*
 * Shows TimelineFragment in a bare activity, with getFeeds answered by six generated feeds. It
 * checks the paging and user fields of the first request and the text of the first row. It then
 * sends a comment from that row and checks the request, and finally makes the comment path fail
 * and checks the toast. feeds(count) builds the JSON array used here and by
 * FeedCollectionFragmentTest.
 */
package com.zalvotec.who.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zalvotec.common.widget.RefreshRecyclerView;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;
import com.zalvotec.who.fragment.TimelineFragment;
import com.zalvotec.who.widget.CommentLayout;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The timeline (the main screen's feed tab): feeds with their comments, and a comment sent.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineFragmentTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Feed i gets id 100 - i and signature "feed i", so feeds(2) yields ids 99 and 98 with
     * signatures feed 1 and feed 2; a comma goes before every entry but the first.
     */
    static String feeds(int count) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 1; i <= count; i++) {
            json.append(i > 1 ? "," : "").append("{\"id\":\"").append(100 - i).append("\",\"uid\":\"2001\",\"username\":\"Bob\",")
                    .append("\"signature\":\"feed ").append(i).append("\",\"feed_type\":0,\"insert_time\":\"2026-12-15 10:00:00\"}");
        }
        return json.append("]").toString();
    }

    @Test
    public void showsTheTimelineAndSendsAComment() throws Exception {
        SettingManager.getInstance().setUid("1001");
        rule.server.answer("/api/feed/getFeeds", feeds(6));
        rule.server.answer("/api/feed/comment", "{\"code\":0}");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TimelineFragment fragment = TimelineFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // idleFor moves the paused main looper's clock on by 500 ms and runs the work due in that
        // time, including delayed posts from the fragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        final RecyclerView list = ((RefreshRecyclerView) activity.findViewById(R.id.recycler_view)).getRecyclerView();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 6;
            }
        });
        // The first load asks from minId 0, with the signed-in user 1001 as targetUid.
        assertEquals("0", rule.server.lastRequest("/api/feed/getFeeds").fields.get("minId"));
        assertEquals("1001", rule.server.lastRequest("/api/feed/getFeeds").fields.get("targetUid"));
        list.measure(0, 0);
        // A height of 4000 leaves room for the rows, so child 0 is the first feed, id 99.
        list.layout(0, 0, 480, 4000);
        assertEquals("feed 1", ((TextView) list.getChildAt(0).findViewById(R.id.content_tv)).getText().toString());

        // Tapping a row's comment control sets up commentLayout, read by name from the fragment,
        // to comment on that row's feed.
        list.getChildAt(0).findViewById(R.id.comment_layout).performClick();
        CommentLayout input = (CommentLayout) FeedActivityTest.field(fragment, "commentLayout");
        input.getFocusView().setText("well said");
        input.findViewById(R.id.comment_send_tv).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rule.server.lastRequest("/api/feed/comment") != null;
            }
        });
        // 99 is the id feeds() gives the first entry.
        assertEquals("99", rule.server.lastRequest("/api/feed/comment").fields.get("feedId"));
        assertEquals("well said", rule.server.lastRequest("/api/feed/comment").fields.get("content"));

        // a comment that fails to go out says so
        rule.server.fail("/api/feed/comment");
        // The same input is reused; the failing answer set just above replaces the earlier
        // success.
        list.getChildAt(0).findViewById(R.id.comment_layout).performClick();
        input.getFocusView().setText("once more");
        input.findViewById(R.id.comment_send_tv).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any toast ends the wait, and the check below then compares its exact text.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
    }
}
