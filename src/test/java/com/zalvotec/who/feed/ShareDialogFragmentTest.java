/*
 * Opens a status feed in FeedDetailActivity, taps the share control in its header row and checks
 * the ShareDialogFragment that appears. openShareSheet waits for the feed layout to become
 * visible, lays out the comment list so the header row exists, clicks share and idles the main
 * looper so the dialog fragment is added, then lays out its share grid and returns it. One test
 * taps the second grid item and expects a WEIXIN success both as a toast and as a ShareStatus
 * posted on EventBus. The other taps the first item and expects an intent for PostFeedActivity in
 * forward mode with the feed's author and text.
 */
package com.zalvotec.who.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zalvotec.common.widget.RefreshRecyclerView;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;
import com.zalvotec.who.activity.FeedDetailActivity;
import com.zalvotec.who.activity.PostFeedActivity;
import com.zalvotec.who.fragment.dialog.ShareDialogFragment;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The share sheet of a feed: a platform share reports its outcome, "forward" opens posting.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogFragmentTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Filled by onEvent only while the Weixin test is registered on EventBus; the forward test
     * never registers.
     */
    private ShareDialogFragment.ShareStatus status;

    public void onEvent(ShareDialogFragment.ShareStatus status) {
        this.status = status;
    }

    private RecyclerView openShareSheet(final FeedDetailActivity activity) throws Exception {
        final RecyclerView list = ((RefreshRecyclerView) activity.findViewById(R.id.feed_comment_rv)).getRecyclerView();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // feedLayout is read by name and becomes visible once the feed has loaded, so the
                // header row can then be clicked.
                return ((View) FeedActivityTest.field(activity, "feedLayout")).getVisibility() == View.VISIBLE;
            }
        });
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        list.getChildAt(0).findViewById(R.id.share_layout).performClick();
        // The dialog is added through a fragment transaction, so the looper is idled before it is
        // looked up by TAG.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ShareDialogFragment.TAG);
        assertNotNull(dialog);
        // The grid sits in the dialog fragment's view and creates no item views until it is
        // measured and laid out.
        RecyclerView grid = (RecyclerView) dialog.getView().findViewById(R.id.share_grid_view);
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        return grid;
    }

    private FeedDetailActivity openStatusFeed() {
        SettingManager.getInstance().setUid("1001");
        // A status feed (feed_type 0) with a signature and no image; the forward test expects that
        // signature to arrive as the forward content.
        rule.server.answer("/api/feed/getFeed", "{\"id\":\"11\",\"uid\":\"2001\",\"username\":\"Bob\",\"signature\":\"hi all\",\"feed_type\":0,"
                + "\"insert_time\":\"2026-12-15 10:00:00\"}");
        Intent intent = IntentManager.getFeedDetailIntent(RuntimeEnvironment.getApplication(), "11");
        return Robolectric.buildActivity(FeedDetailActivity.class, intent).setup().get();
    }

    @Test
    public void aShareToWeixinReportsItsSuccess() throws Exception {
        EventBus.getDefault().register(this);
        try {
            RecyclerView grid = openShareSheet(openStatusFeed());
            // forward first, then the platforms a status feed offers
            assertEquals(5, grid.getAdapter().getItemCount());
            grid.findViewHolderForAdapterPosition(1).itemView.performClick();
            // The toast text is matched exactly, leading space included.
            assertEquals(" 分享成功啦", ShadowToast.getTextOfLatestToast());
            assertEquals(SHARE_MEDIA.WEIXIN, status.media);
            assertEquals(ShareDialogFragment.ShareStatus.RESULT.SUCCESS, status.result);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void forwardOpensPostingWithTheFeed() throws Exception {
        FeedDetailActivity activity = openStatusFeed();
        RecyclerView grid = openShareSheet(activity);
        // Position 0 is forward, per the order noted in the other test.
        View forward = grid.findViewHolderForAdapterPosition(0).itemView;
        forward.performClick();
        Intent posting = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostFeedActivity.class.getName(), posting.getComponent().getClassName());
        // getIntExtra returns the default 0 when the extra is absent, so this compares the stored
        // value against TYPE_FORWARD.
        assertEquals(PostFeedActivity.TYPE_FORWARD, posting.getIntExtra(PostFeedActivity.KEY_POST_TYPE, 0));
        assertEquals("Bob", posting.getStringExtra(PostFeedActivity.KEY_FORWARD_NAME));
        assertEquals("hi all", posting.getStringExtra(PostFeedActivity.KEY_FORWARD_CONTENT));
    }
}
