/*
 * Opens FeedActivity for user 2001 ("Bob") while signed in as 1001, with /api/feed/getFeeds
 * scripted to FEEDS, and waits for two data rows. Rows are built through the adapter's getView
 * with the header offset rather than taken from laid-out children, so each call to row() reflects
 * the current data. The comment popup belongs to the FeedFragment in fragment_container and is
 * reached by reflection on its private commentPopup field. After each test, closePage dismisses
 * that popup and pauses, stops and destroys the activity.
 */
package com.zalvotec.who.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvotec.common.widget.RefreshListView;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;
import com.zalvotec.who.activity.FeedActivity;
import com.zalvotec.who.fragment.FeedFragment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiStandIn;

/**
 * A user's feed page, as the profile opens it: the list, comments, roses, report and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedActivityTest {
    /**
     * Row 0 is another user's feed (id 11, two roses, one comment) and row 1 is the viewer's own
     * (id 12, uid 1001 as set in openPage, no roses). This ownership decides between report and
     * delete in the more dialog, and the counts are the starting points for the rose tests.
     */
    static final String FEEDS = "[{\"id\":\"11\",\"uid\":\"2001\",\"username\":\"Bob\",\"signature\":\"hello world\","
            + "\"feed_type\":0,\"rose_count\":\"2\",\"insert_time\":\"2026-12-15 10:00:00\","
            + "\"comments\":[{\"uid\":\"2002\",\"userName\":\"Cat\",\"content\":\"nice\"}]},"
            + "{\"id\":\"12\",\"uid\":\"1001\",\"username\":\"Me\",\"signature\":\"mine\",\"feed_type\":0,\"rose_count\":\"0\",\"insert_time\":\"2026-12-15 11:00:00\"}]";

    @Rule
    public ServerRule rule = new ServerRule();

    private ActivityController<FeedActivity> controller;
    private FeedActivity activity;
    private ListView list;

    /**
     * A null feeds argument skips both the scripting and the wait, for tests that script an error
     * reply themselves.
     */
    private void openPage(String feeds) throws Exception {
        SettingManager.getInstance().setUid("1001");
        if (feeds != null) {
            rule.server.answer("/api/feed/getFeeds", feeds);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedActivity.class)
                .putExtra("user_id", "2001").putExtra("user_name", "Bob");
        controller = Robolectric.buildActivity(FeedActivity.class, intent).setup();
        activity = controller.get();
        // Runs main-looper tasks due within 300 ms before the list is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        list = (ListView) activity.findViewById(R.id.list_view);
        if (feeds != null) {
            ServerRule.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return feedRows() == 2;
                }
            });
        }
    }

    @After
    public void closePage() {
        PopupWindow popup = null;
        try {
            // Reflection throws checked exceptions, which are rethrown as an AssertionError.
            popup = (PopupWindow) field(fragment(), "commentPopup");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        popup.dismiss();
        controller.pause().stop().destroy();
    }

    private int feedRows() {
        ListAdapter adapter = list.getAdapter();
        return adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private View row(int position) {
        // Each call inflates a fresh row through the adapter, so clicks act through the adapter's
        // listeners and polling sees current counts.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    @Test
    public void showsTheUsersFeedsFromTheServer() throws Exception {
        openPage(FEEDS);
        assertEquals("2001", rule.server.lastRequest("/api/feed/getFeeds").fields.get("targetUid"));
        assertEquals("Bob", ((TextView) activity.findViewById(R.id.wb_toolbar_title)).getText().toString());
        View first = row(0);
        assertEquals("hello world", ((TextView) first.findViewById(R.id.text)).getText().toString());
        assertEquals("Bob", ((TextView) first.findViewById(R.id.user_name)).getText().toString());
        assertEquals("2", ((TextView) first.findViewById(R.id.rose)).getText().toString());
    }

    @Test
    public void commentIsSentAndAddedAndAnEmptyOneIsRefused() throws Exception {
        openPage(FEEDS);
        rule.server.answer("/api/feed/comment", "{\"answer\":\"success\"}");
        row(0).findViewById(R.id.reply).performClick();
        PopupWindow popup = (PopupWindow) field(fragment(), "commentPopup");
        View send = popup.getContentView().findViewById(R.id.reply_send);

        // An empty comment is refused on the device: a toast appears and no request is recorded.
        send.performClick();
        assertEquals(activity.getString(R.string.empty_comment_tip), ShadowToast.getTextOfLatestToast());
        assertNull(rule.server.lastRequest("/api/feed/comment"));

        ((EditText) popup.getContentView().findViewById(R.id.reply_content)).setText("great");
        send.performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The comment container already holds Bob's comment "nice"; a second child appears
                // once the new comment is added.
                return ((TextView) ((android.view.ViewGroup) row(0).findViewById(R.id.ll_comment)).getChildAt(1)) != null;
            }
        });
        assertEquals("11", rule.server.lastRequest("/api/feed/comment").fields.get("feedId"));
        assertEquals("great", rule.server.lastRequest("/api/feed/comment").fields.get("content"));
    }

    @Test
    public void aCommentThatCannotBePostedSaysSo() throws Exception {
        openPage(FEEDS);
        // The failed comment request must end in the generic request_failed toast.
        rule.server.fail("/api/feed/comment");
        row(0).findViewById(R.id.reply).performClick();
        PopupWindow popup = (PopupWindow) field(fragment(), "commentPopup");
        ((EditText) popup.getContentView().findViewById(R.id.reply_content)).setText("great");
        popup.getContentView().findViewById(R.id.reply_send).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(activity.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rosesTappedTogetherGoInOneRequest() throws Exception {
        openPage(FEEDS);
        rule.server.answer("/api/feed/sendRose", "{\"answer\":\"success\"}");
        // The same view is tapped twice in a row; both roses are expected in a single request.
        View rose = row(0).findViewById(R.id.rose);
        rose.performClick();
        rose.performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Sleeps 20 ms per poll, so real time passes between checks.
                Thread.sleep(20);
                return "4".equals(((TextView) row(0).findViewById(R.id.rose)).getText().toString());
            }
        });
        assertEquals("11", rule.server.lastRequest("/api/feed/sendRose").fields.get("feedId"));
        // One request carries both roses, and the count shown is 2 + 2 = 4.
        assertEquals("2", rule.server.lastRequest("/api/feed/sendRose").fields.get("roseCount"));
    }

    @Test
    public void rosesTappedOnTwoFeedsGoToEachFeed() throws Exception {
        openPage(FEEDS);
        rule.server.answer("/api/feed/sendRose", "{\"answer\":\"success\"}");
        row(0).findViewById(R.id.rose).performClick();
        row(1).findViewById(R.id.rose).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Thread.sleep(20);
                return "3".equals(((TextView) row(0).findViewById(R.id.rose)).getText().toString())
                        && "1".equals(((TextView) row(1).findViewById(R.id.rose)).getText().toString());
            }
        });
        // Each feed gets its own request: counts go 2 → 3 and 0 → 1. The requests are gathered
        // from all recorded ones and sorted, so their order does not matter.
        List<String> sent = new ArrayList<>();
        for (ApiStandIn.Request request : rule.server.getRequests()) {
            if (request.path.equals("/api/feed/sendRose")) {
                sent.add(request.fields.get("feedId") + ":" + request.fields.get("roseCount"));
            }
        }
        Collections.sort(sent);
        assertEquals(Arrays.asList("11:1", "12:1"), sent);
    }

    @Test
    public void anImageFeedWithoutItsImageIsStillReported() throws Exception {
        // Row 0 is an image feed (feed_type 1) with no image and no signature; reporting it must
        // still send the author's uid.
        openPage("[{\"id\":\"13\",\"uid\":\"2001\",\"username\":\"Bob\",\"feed_type\":1,\"rose_count\":\"0\",\"insert_time\":\"2026-12-15 10:00:00\"},"
                + "{\"id\":\"12\",\"uid\":\"1001\",\"username\":\"Me\",\"signature\":\"mine\",\"feed_type\":0,\"rose_count\":\"0\",\"insert_time\":\"2026-12-15 11:00:00\"}]");
        rule.server.answer("/api/report", "{\"answer\":\"success\",\"desc\":\"ok\"}");
        row(0).findViewById(R.id.ib_more).performClick();
        // tv1 is the action in the more dialog's custom view: report for another user's feed,
        // delete for one's own.
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv1).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rule.server.lastRequest("/api/report") != null;
            }
        });
        assertEquals("2001", rule.server.lastRequest("/api/report").fields.get("abuseUserId"));
    }

    @Test
    public void anotherUsersFeedIsReportedAndOnesOwnIsDeleted() throws Exception {
        openPage(FEEDS);
        rule.server.answer("/api/report", "{\"answer\":\"success\",\"desc\":\"ok\"}");
        row(0).findViewById(R.id.ib_more).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView action = (TextView) dialog.getWindow().findViewById(R.id.tv1);
        assertEquals("举报", action.getText().toString());
        action.performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rule.server.lastRequest("/api/report") != null;
            }
        });
        assertEquals("2001", rule.server.lastRequest("/api/report").fields.get("abuseUserId"));
        // The report also carries the feed's signature as content.
        assertEquals("hello world", rule.server.lastRequest("/api/report").fields.get("content"));

        rule.server.answer("/api/feed/delete", "{\"answer\":\"success\"}");
        row(1).findViewById(R.id.ib_more).performClick();
        TextView delete = (TextView) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv1);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Deleting the viewer's own feed removes its row: 2 → 1.
                return feedRows() == 1;
            }
        });
        assertEquals("12", rule.server.lastRequest("/api/feed/delete").fields.get("feedId"));
    }

    @Test
    public void aRefusedOrFailedLoadSaysSo() throws Exception {
        // A body carrying errorType is expected to give the same toast as a failed request.
        rule.server.answer("/api/feed/getFeeds", "{\"errorType\":3}");
        openPage(null);
        waitForToast();
        assertEquals(activity.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());

        // the list takes another pull
        ShadowToast.reset();
        rule.server.fail("/api/feed/getFeeds");
        ((RefreshListView) list).startRefresh();
        waitForToast();
        assertEquals(activity.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());
    }

    private static void waitForToast() throws Exception {
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
    }

    private FeedFragment fragment() {
        return (FeedFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the exact runtime class, so the field must be declared
        // there and not in a superclass; setAccessible opens it although it is private.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
