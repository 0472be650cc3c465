/*
 * Drives PostFeedActivity through posting a status, a status in a picked topic, an image and a
 * forward, with the server answering each publish path from canned JSON. The test object registers
 * itself on the default EventBus around each test and keeps the last PublishFeedEvent it receives.
 * send types text into forward_content, clicks the forward menu item and waits for that event, so
 * after it returns both the event and the recorded request can be checked. Refusals are answered
 * either as fail with a desc or as a bare errorType, and each test then changes the answer and
 * sends again.
 */
package com.zalvotec.who.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import com.beldavia.bean.FeedModel;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;
import com.zalvotec.who.activity.PostFeedActivity;
import com.zalvotec.who.event.PublishFeedEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Posting: a status, in a topic picked from the list, an image, a forward; an empty status, and
 * refused posts and forwards, which leave the screen open for another try.
 */
@RunWith(RobolectricTestRunner.class)
public class PostFeedActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Tests that send twice reset this to null in between; send waits for a non-null event and
     * would otherwise return at once with the old one.
     */
    private PublishFeedEvent event;

    /**
     * EventBus delivers each posted PublishFeedEvent to this public onEvent method while the test
     * is registered.
     */
    public void onEvent(PublishFeedEvent event) {
        this.event = event;
    }

    @Before
    public void register() {
        // Each test starts as user 1001, set before any activity opens.
        SettingManager.getInstance().setUid("1001");
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        // EventBus.getDefault is shared across tests, so unregistering keeps this instance from
        // catching events meant for later tests.
        EventBus.getDefault().unregister(this);
    }

    private PostFeedActivity open(Intent intent) {
        return Robolectric.buildActivity(PostFeedActivity.class, intent).setup().get();
    }

    /**
     * Used only when the post is expected to produce a PublishFeedEvent; the empty-text check
     * clicks the menu item directly because nothing is sent.
     */
    private void send(PostFeedActivity activity, String text) throws Exception {
        ((EditText) activity.findViewById(R.id.forward_content)).setText(text);
        shadowOf(activity).clickMenuItem(R.id.item_forward);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return event != null;
            }
        });
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void aStatusIsPostedAndTheScreenCloses() throws Exception {
        // An answer of success makes the event report success and the screen finish.
        rule.server.answer("/api/feed/publishStatus", "{\"answer\":\"success\"}");
        PostFeedActivity activity = open(IntentManager.getPublishIntent(app(), PostFeedActivity.TYPE_PUBLISH_STATUS, null));
        send(activity, "a fine day");
        assertEquals("a fine day", rule.server.lastRequest("/api/feed/publishStatus").fields.get("status"));
        assertTrue(event.success);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyStatusIsNotSentAndARefusedOneStays() throws Exception {
        PostFeedActivity activity = open(IntentManager.getPublishIntent(app(), PostFeedActivity.TYPE_PUBLISH_STATUS, null));
        ((EditText) activity.findViewById(R.id.forward_content)).setText("   ");
        shadowOf(activity).clickMenuItem(R.id.item_forward);
        // Text made only of spaces counts as empty: the toast appears and no request reaches
        // publishStatus.
        assertEquals(activity.getString(R.string.str_content_not_null), ShadowToast.getTextOfLatestToast());
        assertNull(rule.server.lastRequest("/api/feed/publishStatus"));

        // A fail answer hands its desc to the event as the message, here "too often".
        rule.server.answer("/api/feed/publishStatus", "{\"answer\":\"fail\",\"desc\":\"too often\"}");
        send(activity, "again");
        assertFalse(event.success);
        assertEquals("too often", event.message);
        // A refused post leaves the activity open, so the text can be sent again.
        assertFalse(activity.isFinishing());

        // Cleared so the next send waits for a fresh event.
        event = null;
        // An answer with only errorType also yields an unsuccessful event, and afterwards the
        // latest dialog is no longer showing.
        rule.server.answer("/api/feed/publishStatus", "{\"errorType\":3}");
        send(activity, "once more");
        assertFalse(event.success);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aTopicPickedFromTheListGoesWithThePost() throws Exception {
        // The topic names come as a bare array with one entry, travel with id 7.
        rule.server.answer("/api/feed/getTopicNameList", "[{\"id\":\"7\",\"name\":\"travel\"}]");
        rule.server.answer("/api/feed/postTopicState", "{\"answer\":\"success\"}");
        PostFeedActivity activity = open(IntentManager.getPublishIntent(app(), PostFeedActivity.TYPE_PUBLISH_STATUS, null));
        activity.findViewById(R.id.topic_tag_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is looked up by its fragment tag only after the looper has run the pending
        // transaction.
        final DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TopicTagDialogFragment");
        final RecyclerView topics = (RecyclerView) dialog.getDialog().findViewById(R.id.topic_rv);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The picker list is expected to hold ten items after a one-name answer; position
                // 0 is the travel topic picked below.
                return topics.getAdapter().getItemCount() == 10;
            }
        });
        // The name list is requested with type 1.
        assertEquals("1", rule.server.lastRequest("/api/feed/getTopicNameList").fields.get("type"));
        topics.measure(0, 0);
        topics.layout(0, 0, 480, 800);
        topics.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Picking position 0 copies its name into topic_tag_text, and its id 7 goes out with the
        // post.
        assertEquals("travel", ((TextView) activity.findViewById(R.id.topic_tag_text)).getText().toString());

        // With a topic chosen, the status goes to postTopicState instead of publishStatus,
        // carrying both topicId and status.
        send(activity, "on the road");
        assertEquals("7", rule.server.lastRequest("/api/feed/postTopicState").fields.get("topicId"));
        assertEquals("on the road", rule.server.lastRequest("/api/feed/postTopicState").fields.get("status"));
    }

    @Test
    public void anImageIsUploadedThenPosted() throws Exception {
        // The upload token is stored under upload_token in SettingManager's preferences as three
        // colon-separated parts, the last a URL-safe Base64 JSON policy with a scope and a
        // deadline.
        String policy = Base64.encodeToString("{\"scope\":\"feed\",\"deadline\":4102444800}".getBytes("utf-8"),
                Base64.URL_SAFE | Base64.NO_WRAP);
        app().getSharedPreferences(SettingManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("upload_token", "ak:sign:" + policy)
                .commit();
        rule.server.answer("/api/feed/publishImage", "{\"errorType\":3}");
        // A small file in the cache directory gives the activity a real path to upload; its name
        // is what the upload request is checked to carry.
        File image = new File(app().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(image);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        out.close();

        PostFeedActivity activity = open(IntentManager.getPublishImageIntent(app(), PostFeedActivity.TYPE_PUBLISH_IMAGE,
                image.getPath(), null));
        // The first publish is refused by an errorType answer, so the event reports failure.
        send(activity, "look");
        assertFalse(event.success);

        event = null;
        rule.server.answer("/api/feed/publishImage", "{\"answer\":\"success\"}");
        send(activity, "look");
        assertEquals("photo.png", rule.server.lastRequest("/upload").fields.get("file"));
        String key = rule.server.lastRequest("/upload").fields.get("key");
        assertEquals("http://" + rule.server.getHost() + "/" + key, rule.server.lastRequest("/api/feed/publishImage").fields.get("urlLarge"));
        assertEquals("look", rule.server.lastRequest("/api/feed/publishImage").fields.get("message"));
        assertTrue(event.success);
    }

    @Test
    public void aFeedIsForwardedWithItsQuote() throws Exception {
        rule.server.answer("/api/feed/forwardFeed", "{\"errorType\":3}");
        FeedModel feed = new FeedModel();
        feed.id = "11";
        feed.uid = "2001";
        PostFeedActivity activity = open(IntentManager.createFeedIntent(app(), PostFeedActivity.TYPE_FORWARD, feed,
                "Bob", "hello", null));
        // The quote is built as //@, then the name, a colon and the content given to
        // createFeedIntent, so Bob and hello give //@Bob:hello.
        assertEquals("//@Bob:hello", ((TextView) activity.findViewById(R.id.forward_message)).getText().toString());
        ((EditText) activity.findViewById(R.id.forward_content)).setText("see this");
        shadowOf(activity).clickMenuItem(R.id.item_forward);
        // This refusal is waited on through the request_failed toast instead of through send.
        final String failed = activity.getString(R.string.request_failed);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failed.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the failure the dialog is no longer showing, so the user can send again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        rule.server.answer("/api/feed/forwardFeed", "{\"answer\":\"success\"}");
        send(activity, "see this");
        assertEquals("11", rule.server.lastRequest("/api/feed/forwardFeed").fields.get("feedId"));
        assertEquals("see this", rule.server.lastRequest("/api/feed/forwardFeed").fields.get("message"));
        // A successful forward finishes the activity, just as a successful status does.
        assertTrue(activity.isFinishing());
    }
}
