/*
 * Drives the group chat screen for channel 7, group 3 from end to end under Robolectric. setUp
 * logs in as uid 42 and stores an upload token. It then connects a test MQTT client subscribed to
 * the client-to-server topic, connects the app's "chat" connection and opens the chat through
 * AppRuntimeUtils.enterGroupChat. Each test acts on the screen: typing, the plugin grid, the
 * camera, the record button or the smileys. Tests then poll with waitFor until the count of
 * captured messages in atServer and the count of list rows both match, and only then assert on the
 * captured JSON. Incoming messages come from arrive, which publishes a gzip-wrapped JSON envelope
 * on the user's server-to-client topic.
 */
package com.zalvotec.who.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.common.util.SoundMeterImpl;
import com.zalvotec.common.widget.crop.Crop;
import com.zalvotec.common.widget.crop.CropImageActivity;
import com.zalvotec.model.FavoriateEmojiModel;
import com.zalvotec.protocol.db.dao.FavoriateEmoji;
import com.zalvotec.protocol.db.dao.Friend;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.mqtt.Connection;
import com.zalvotec.protocol.mqtt.MqttManager;
import com.zalvotec.protocol.mqtt.MqttUtils;
import com.zalvotec.protocol.mqtt.handler.ChatMessageReceiver;
import com.zalvotec.protocol.mqtt.msg.GzipMqttMessage;
import com.zalvotec.who.BrokerRule;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;
import com.zalvotec.who.message.PluginsFragment;
import com.zalvotec.who.message.plugin.RcmdCardFragment;
import com.zalvotec.who.message.interfaces.PluginInteract;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The group chat of channel 7 (group 3) over the local MQTT broker; the test plays the chat server.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest {
    /**
     * Runs a local MQTT broker for the connection named "chat"; its port is what the test client
     * connects to in setUp.
     */
    @Rule
    public BrokerRule broker = new BrokerRule("chat");

    /**
     * Answers the app's HTTP calls, such as /upload and /api/userInfo, and keeps the requests so
     * tests can read them back with lastRequest.
     */
    @Rule
    public ServerRule api = new ServerRule();

    private MqttClient server;
    /**
     * Holds every message the app publishes to the server topic, as its body JSON with the
     * envelope's cmd added. A copy-on-write list is used because the MQTT callback thread appends
     * while the test thread polls the size and reads entries.
     */
    private final List<JSONObject> atServer = new CopyOnWriteArrayList<>();
    private GroupChatActivity activity;

    @Before
    public void setUp() throws Exception {
        // The topic names used below, /PT/42/wChat/c2s and /PT/42/wChat/s2c, carry this uid.
        SettingManager.getInstance().setUid("42");
        // the storage service the pictures and voice go to: the server stand-in answers uploads
        String policy = Base64.encodeToString("{\"scope\":\"who\",\"deadline\":2000000000}".getBytes("UTF-8"),
                Base64.URL_SAFE | Base64.NO_WRAP);
        // commit writes synchronously, so the token is stored before the chat activity is built at
        // the end of setUp.
        RuntimeEnvironment.getApplication().getSharedPreferences(SettingManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("upload_token", "access:sign:" + policy)
                .commit();
        // Client id "server"; MemoryPersistence keeps in-flight message state in memory rather
        // than in files.
        server = new MqttClient("tcp://127.0.0.1:" + broker.port, "server", new MemoryPersistence());
        server.setCallback(new MqttCallback() {
            public void connectionLost(Throwable cause) {
            }

            public void messageArrived(String topic, MqttMessage message) throws Exception {
                // The payload is a gzip-compressed JSON envelope whose body field is itself a JSON
                // string. The body is parsed and the envelope's cmd is copied into it, so a test
                // reads both from one object.
                JSONObject sent = new JSONObject(MqttUtils.gzipDecompress(message.getPayload()));
                atServer.add(new JSONObject(sent.getString("body")).put("cmd", sent.getString("cmd")));
            }

            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        server.connect();
        // The subscription is made before the chat opens, so no message the activity sends can be
        // missed.
        server.subscribe("/PT/42/wChat/c2s");
        // what the main screen does once the chat connection is up
        final Connection chat = MqttManager.getInstance().getConnectionByName("chat");
        chat.addMessageReceiver(new ChatMessageReceiver());
        chat.connect();
        // Subscribing needs the link up, so setUp polls isConnected until it turns true or
        // ServerRule.waitFor gives up.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chat.isConnected();
            }
        });
        // Without this subscription, messages published by arrive would never reach the
        // ChatMessageReceiver added above.
        chat.subscribe(MqttManager.getChatS2cTopic(), 0);

        // enterGroupChat needs a context to start from. A bare Activity serves, and the intent it
        // starts carries the channel, group and name extras that GroupChatActivity is then built
        // with.
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        AppRuntimeUtils.enterGroupChat(launcher, 7, 3, "Fans");
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        activity = Robolectric.buildActivity(GroupChatActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Only the test client is disconnected here; the broker and HTTP rules clean up after
        // themselves.
        server.disconnect();
    }

    @Test
    public void textGoesToTheChatServerAndShows() throws Exception {
        // The surrounding spaces must be trimmed away: the server and the list both see "hey".
        send(" hey ");
        // Exactly one message at the server and one row in the list.
        waitFor(1, 1);

        JSONObject message = atServer.get(0);
        assertEquals("chat", message.getString("cmd"));
        // The channel travels as to in the body, while the group id 3 sits one level deeper,
        // inside body.body.
        assertEquals(7, message.getLong("to"));
        assertEquals(2, message.getInt("chatType"));
        assertEquals(0, message.getInt("format"));
        assertEquals("hey", message.getJSONObject("body").getString("text"));
        assertEquals(3, message.getJSONObject("body").getLong("groupId"));
        assertEquals("hey", text(0));
    }

    @Test
    public void textThatCannotBeSentIsReported() throws Exception {
        // the chat connection is down
        MqttManager.getInstance().getConnectionByName("chat").disconnect();
        send("hey");
        // A failed send adds no row, so the list stays at zero items.
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list().getAdapter().getItemCount());

        ShadowToast.reset();
        Thread.sleep(600); // the send button takes one tap in 500 ms
        // no chat connection set up yet
        RuntimeEnvironment.getApplication().getSharedPreferences(SettingManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .remove("mqtt_config")
                .commit();
        // With mqtt_config removed the chat has no connection to send on, and the same toast text
        // is expected as for a dropped link.
        send("hey");

        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blankTextIsNotSent() throws Exception {
        // A whitespace-only text must send nothing. If it did, atServer would reach two entries,
        // the exact-count poll below would time out, and entry 0 would not be "x".
        send("   ");
        Thread.sleep(600); // the send button takes one tap in 500 ms
        send("x");
        waitFor(1, 1);

        assertEquals("x", atServer.get(0).getJSONObject("body").getString("text"));
    }

    @Test
    public void messageOfTheGroupArrivingOnTheUsersTopicShowsAndIsKept() throws Exception {
        // The envelope for channel 8 must be ignored, so waitFor(0, 1) passes only when channel
        // 7's message alone makes a row.
        arrive(8, "other group");
        arrive(7, "yo");
        waitFor(0, 1);

        assertEquals("yo", text(0));
        assertEquals(1000, list().getAdapter().getItemViewType(0));
        // the history, when the chat opens again
        activity = Robolectric.buildActivity(GroupChatActivity.class, activity.getIntent()).setup().get();
        waitFor(0, 1);
        assertEquals("yo", text(0));
    }

    @Test
    public void aMessageWithoutBodyLeavesTheChatWorking() throws Exception {
        // The envelope has no body. It is published before a normal message, and the chat must
        // still show that later message.
        JSONObject bare = MqttUtils.buildOnlineMessageJson(7, 2, 0, 1, 0).put("from", "43");
        String topic = "/PT/42/wChat/s2c";
        server.publish(topic, new GzipMqttMessage(topic, "chat", bare.toString()));
        arrive(7, "yo");
        // The body-less envelope still takes a row, so the two rows are it and then "yo" at
        // position 1.
        waitFor(0, 2);

        assertEquals("yo", text(1));
    }

    @Test
    public void pluginPanelOffersTheGroupPluginsAndTheDiceIsRolled() throws Exception {
        // Opening the plugins puts a PluginsFragment into extra_panel, whose view is the grid of
        // plugins.
        activity.findViewById(R.id.open_plugins).performClick();
        PluginsFragment panel = (PluginsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.extra_panel);
        GridView grid = (GridView) panel.getView();
        List<String> titles = new ArrayList<>();
        int dice = -1;
        // The dice position is looked up by title rather than hard-coded, while the full title
        // order is asserted below.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((PluginInteract) grid.getAdapter().getItem(i)).getTitle());
            if ("骰子".equals(titles.get(i))) {
                dice = i;
            }
        }
        assertEquals("[相册, 拍照, 骰子, 推荐名片]", titles.toString());

        // performItemClick takes no view here; the position and the id are both the dice index.
        grid.performItemClick(null, dice, dice);
        waitFor(1, 1);

        JSONObject message = atServer.get(0);
        assertEquals(6, message.getInt("format"));
        int num = message.getJSONObject("body").getInt("num");
        // The rolled number must lie in 1..6.
        assertTrue(num >= 1 && num <= 6);
    }

    @Test
    public void recommendCardOfAPickedFriendIsSent() throws Exception {
        // The chat fetches the picked friend's details, so the answer is set before the pick.
        api.server.answer("/api/userInfo", "{\"uid\":\"55\",\"username\":\"Dee\",\"rose_count\":\"0\",\"iconImg\":\"http://img.example/d.png\",\"desc\":\"hi\"}");
        activity.findViewById(R.id.open_plugins).performClick();
        GridView grid = (GridView) activity.getSupportFragmentManager().findFragmentById(R.id.extra_panel).getView();
        // Position 3 is the fourth entry in the title order asserted in the dice test, the
        // recommend card.
        grid.performItemClick(null, 3, 3);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FriendListActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The result returns the friend under the card extra and hands back the "extra" bundle the
        // pick request carried, as the friend list would.
        Intent picked = new Intent()
                .putExtra(RcmdCardFragment.EXTRA_RCMD_CARD, new Friend("55", "Dee", null, "1", null))
                .putExtra("extra", pick.intent.getBundleExtra("extra"));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        waitFor(1, 1);

        JSONObject message = atServer.get(0);
        assertEquals(8, message.getInt("format"));
        assertEquals("55", message.getJSONObject("body").getJSONObject("card").getString("uid"));
        assertEquals("Dee", message.getJSONObject("body").getJSONObject("card").getString("name"));
        // The friend's uid reaches /api/userInfo as the form field uidStr.
        assertEquals("55", api.server.lastRequest("/api/userInfo").fields.get("uidStr"));
    }

    @Test
    public void galleryPictureIsCroppedUploadedAndSent() throws Exception {
        activity.findViewById(R.id.open_plugins).performClick();
        GridView grid = (GridView) activity.getSupportFragmentManager().findFragmentById(R.id.extra_panel).getView();
        // Position 0 is the gallery, which starts an ACTION_GET_CONTENT pick.
        grid.performItemClick(null, 0, 0);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // A real 40x20 PNG is written to the cache dir so the cropper gets a decodable image.
        File source = new File(activity.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(source);
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        // The gallery result makes the chat start the cropper for a result. The cropper is only
        // created, and its result code and intent are relayed back by hand.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        waitFor(1, 1);

        JSONObject message = atServer.get(0);
        assertEquals(1, message.getInt("format"));
        // The url must point at the test server's host, showing the picture was uploaded there
        // before the message was sent.
        assertTrue(message.getJSONObject("body").getString("url").startsWith("http://" + api.server.getHost() + "/"));
        assertNotNull(api.server.lastRequest("/upload"));
    }

    @Test
    public void cameraPhotoIsCroppedSquareUploadedAndSent() throws Exception {
        activity.findViewById(R.id.open_plugins).performClick();
        GridView grid = (GridView) activity.getSupportFragmentManager().findFragmentById(R.id.extra_panel).getView();
        grid.performItemClick(null, 1, 1);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera (a device) leaves its photo where it was asked to
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FileOutputStream out = new FileOutputStream(photo.getPath());
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The result carries no data intent, because the photo is already in the EXTRA_OUTPUT
        // file.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        Intent cropped = shadowOf(cropper).getResultIntent();
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), cropped);
        waitFor(1, 1);

        // Worked number: the 40x20 photo is cropped square to the shorter side, so the cropped
        // file decodes 20 wide.
        assertEquals(20, BitmapFactory.decodeFile(Crop.getOutput(cropped).getPath()).getWidth());
        assertEquals(1, atServer.get(0).getInt("format"));
        assertNotNull(api.server.lastRequest("/upload"));
    }

    @Test
    public void cameraPhotoIsSentWhenTheChatWasRecreatedMeanwhile() throws Exception {
        // A separate controller is built so this chat instance can be recreated; the field
        // activity is left on the other instance.
        ActivityController<GroupChatActivity> chat = Robolectric.buildActivity(GroupChatActivity.class, activity.getIntent()).setup();
        chat.get().findViewById(R.id.open_plugins).performClick();
        GridView grid = (GridView) chat.get().getSupportFragmentManager().findFragmentById(R.id.extra_panel).getView();
        grid.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult camera = shadowOf(chat.get()).getNextStartedActivityForResult();
        FileOutputStream out = new FileOutputStream(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // the chat is recreated (turned, or its process ended) while the camera is in front
        chat.recreate();
        // The camera result reaches the new instance with the request code the old one used. The
        // crop can only start if the photo path survived the recreation.
        shadowOf(chat.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(chat.get()).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        shadowOf(chat.get()).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Only atServer is polled, because waitFor's row check reads the list of the field
        // activity, not the recreated chat.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return atServer.size() == 1;
            }
        });

        assertEquals(1, atServer.get(0).getInt("format"));
        assertNotNull(api.server.lastRequest("/upload"));
    }

    @Test
    public void voiceHeldOnTheRecordButtonIsUploadedAndSent() throws Exception {
        // External storage is reported as mounted before recording starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Switching to voice input shows the record button. Idling the main looper 100 ms runs the
        // posted work so the button has a position and size.
        activity.findViewById(R.id.change_input_mode).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View button = activity.findViewById(R.id.record_btn);
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        // The touch point is the button's centre in screen coordinates, from its location plus
        // half its width and height.
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;

        // Pressing the button starts recording, and the recording popup must show at once.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.record_popup).getVisibility());
        // the microphone: Robolectric's recorder writes no file, so the test writes what it recorded
        Field output = SoundMeterImpl.class.getDeclaredField("outputFile");
        output.setAccessible(true);
        File recorded = (File) output.get(SoundMeterImpl.getInstance());
        FileOutputStream out = new FileOutputStream(recorded);
        // The file gets an AMR header so it is not empty when it is uploaded.
        out.write("#!AMR\n".getBytes("ISO-8859-1"));
        out.close();
        // Worked number: media info of 2000 ms for this file makes the sent duration come out as
        // 2.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorded.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The button is held about 1.1 s before release; the up event's time of 1100 matches.
        Thread.sleep(1100);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(1, 1);

        JSONObject message = atServer.get(0);
        assertEquals(2, message.getInt("format"));
        assertEquals(2, message.getJSONObject("body").getInt("duration"));
        assertTrue(message.getJSONObject("body").getString("url").startsWith("http://" + api.server.getHost() + "/"));
        assertNotNull(api.server.lastRequest("/upload"));
        // Releasing the button hides the popup again.
        assertEquals(View.GONE, activity.findViewById(R.id.record_popup).getVisibility());
    }

    @Test
    public void smileysTypeAnEmojiAndSendAFavourite() throws Exception {
        // One favourite is stored with a small and a large image url; the large one is what gets
        // sent.
        FavoriateEmojiModel.getInstance().insertFavoriateToDatabase(Arrays.asList(
                new FavoriateEmoji(null, "201", "http://img.example/201.png", "http://img.example/201_l.png", 0, 0)));
        activity.findViewById(R.id.open_smiley).performClick();
        Fragment smileys = activity.getSupportFragmentManager().findFragmentById(R.id.extra_panel);
        GridView emojis = (GridView) smileys.getChildFragmentManager().findFragmentById(R.id.smileys_layout).getView();
        emojis.performItemClick(null, 0, 0);

        Editable typed = ((EditText) activity.findViewById(R.id.edit_chat)).getText();
        // Tapping the first emoji types its character, which is drawn by exactly one ImageSpan.
        assertEquals("😀", typed.toString());
        assertEquals(1, typed.getSpans(0, typed.length(), ImageSpan.class).length);

        ((RadioGroup) smileys.getView().findViewById(R.id.tab)).check(1);
        smileys.getChildFragmentManager().executePendingTransactions();
        GridView favourites = (GridView) smileys.getChildFragmentManager().findFragmentById(R.id.smileys_layout).getView();
        // Two entries: position 0 opens EmojiFunActivity, and position 1 is the one stored
        // favourite.
        assertEquals(2, favourites.getAdapter().getCount());
        favourites.performItemClick(null, 1, 1);
        waitFor(1, 1);

        assertEquals(1, atServer.get(0).getInt("format"));
        // The favourite goes out as a picture message carrying the large image url.
        assertEquals("http://img.example/201_l.png", atServer.get(0).getJSONObject("body").getString("url"));
        favourites.performItemClick(null, 0, 0);
        assertEquals(EmojiFunActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Sets the text and taps send; per the tests' own comments, the button takes only one tap per
     * 500 ms.
     */
    private void send(String text) {
        ((EditText) activity.findViewById(R.id.edit_chat)).setText(text);
        activity.findViewById(R.id.send).performClick();
    }

    /**
     * Builds an envelope for the given channel from user 43 with a text body and nickname. It
     * publishes the envelope gzip-wrapped with command "chat" on uid 42's server-to-client topic.
     */
    private void arrive(long channel, String text) throws Exception {
        JSONObject message = MqttUtils.buildOnlineMessageJson(channel, 2, 0, 1, 0);
        message.put("from", "43");
        message.put("body", new JSONObject().put("text", text).put("nickname", "Cy"));
        String topic = "/PT/42/wChat/s2c";
        server.publish(topic, new GzipMqttMessage(topic, "chat", message.toString()));
    }

    /**
     * Both counts must match exactly, so an extra message or row keeps the poll waiting until
     * ServerRule.waitFor gives up instead of passing early.
     */
    private void waitFor(final int sent, final int rows) throws Exception {
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return atServer.size() == sent && list().getAdapter().getItemCount() == rows;
            }
        });
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.message_list);
    }

    /**
     * Measuring and laying out a 480x1600 area makes the RecyclerView bind its rows. Without it,
     * findViewHolderForAdapterPosition finds no holder.
     */
    private String text(int position) {
        RecyclerView list = list();
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.content)).getText().toString();
    }
}
