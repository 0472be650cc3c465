/*
 * Drives the VIP room management screen as the room's owner, against scripted server replies.
 * setUp signs in as 1001, stores two buy-house options and scripts room 8001 as owned by 1001,
 * with two switches, a game type list and a successful change-room-info reply. It then opens the
 * activity with roomId and follower extras and waits until the room id view reads 8001. Each test
 * clicks a row and follows the chain that click starts: alert or DialogFragment dialogs, list
 * picks, or activity results. The helpers then poll until the expected request fields reach the
 * server and the views update from its reply, since every call completes off the main thread.
 */
package com.zalvotec.who.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldavia.bean.WBAction;
import com.zalvotec.common.widget.crop.CropImageActivity;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VipRoomActivityTest {
    /**
     * rule.server records each request's form fields, which lastRequest(path) returns.
     * answer(path, body) scripts the reply for a path.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    private VipRoomActivity activity;

    @Before
    public void setUp() throws Exception {
        SettingManager.getInstance().setUid("1001");
        // Option key "1" (name with money 1000) becomes the second entry of the renewal list,
        // shown as name(1000金币), and is sent back as type "1" when picked.
        SettingManager.getInstance().setBuyHouse("{\"0\":{\"name\":\"月卡\",\"money\":\"100\"},\"1\":{\"name\":\"年卡\",\"money\":\"1000\"}}");
        // The switch entries start at "0" (allow_punish) and "1" (should_guess), so a toggle is
        // expected to send the opposite value under that key.
        rule.server.answer("/api/getRoomInfo", "{\"room_id\":\"8001\",\"owner_id\":\"1001\",\"host_name\":\"Ann\",\"claim\":\"hi\","
                + "\"level\":\"2\",\"follower_count\":\"3\",\"gameType\":\"吹牛\",\"due_date\":\"2030-01-01\",\"bank_money\":\"500\","
                + "\"allow_quick_join\":\"1\",\"password_enable\":\"0\",\"switch\":[{\"desc\":\"禁言\",\"key\":\"allow_punish\",\"value\":\"0\"},"
                + "{\"desc\":\"竞猜\",\"key\":\"should_guess\",\"value\":\"1\"}]}");
        rule.server.answer("/api/getGameTypeList", "[{\"gameType\":\"1\",\"gameName\":\"谁是卧底\"},{\"gameType\":\"3\",\"gameName\":\"吹牛\"}]");
        rule.server.answer("/api/changeRoomInfo", "{\"answer\":\"success\",\"desc\":\"ok\"}");
        // as the game rooms open it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipRoomActivity.class)
                .putExtra("roomId", "8001").putExtra("follower", true);
        activity = Robolectric.buildActivity(VipRoomActivity.class, intent).setup().get();
        // setUp returns only after the room info reply has been rendered, so every test starts
        // from the loaded screen.
        waitForText(R.id.tv_room_id, "8001");
    }

    /**
     * Polls until the view's text equals the expected value; views change only after a server
     * reply arrives.
     */
    private void waitForText(final int id, final String text) throws Exception {
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) activity.findViewById(id)).getText().toString());
            }
        });
    }

    /**
     * Waits until the latest request on the path carries the value under the field, so an earlier
     * request with other values does not satisfy it. It returns all the fields of that request for
     * further checks.
     */
    private Map<String, String> waitForRequest(final String path, final String field, final String value) throws Exception {
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rule.server.lastRequest(path) != null && value.equals(rule.server.lastRequest(path).fields.get(field));
            }
        });
        return rule.server.lastRequest(path).fields;
    }

    /**
     * Only the most recent dialog is clicked, so this must run after the dialog to be accepted is
     * showing.
     */
    private void confirmAlert() {
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
    }

    private void typeInEditDialog(String tag, String text) {
        // DialogFragment.show commits its transaction later; executing pending transactions first
        // lets findFragmentByTag find it instead of returning null.
        activity.getSupportFragmentManager().executePendingTransactions();
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(text);
        dialog.findViewById(R.id.button_accept).performClick();
    }

    @Test
    public void ownerSeesTheRoomAndEachSwitchSendsItsChange() throws Exception {
        assertEquals("hi", ((TextView) activity.findViewById(R.id.tv_claim)).getText().toString());
        assertEquals("500", ((TextView) activity.findViewById(R.id.tv_bank_money)).getText().toString());
        assertEquals(activity.getString(R.string.str_allow_quick_join),
                ((TextView) activity.findViewById(R.id.access_control_layout).findViewById(R.id.tv_right)).getText().toString());
        LinearLayout switches = (LinearLayout) activity.findViewById(R.id.switch_layout);
        // One row is inflated per switch entry in the room info, here two.
        assertEquals(2, switches.getChildCount());

        switches.getChildAt(0).findViewById(R.id.toggle).performClick();
        // Switch 0 starts at "0", so the toggle sends allow_punish=1 together with the room id.
        Map<String, String> fields = waitForRequest("/api/changeRoomInfo", "allow_punish", "1");
        assertEquals("8001", fields.get("roomId"));
        switches.getChildAt(1).findViewById(R.id.toggle).performClick();
        // Switch 1 starts at "1", so it sends should_guess=0.
        waitForRequest("/api/changeRoomInfo", "should_guess", "0");
    }

    @Test
    public void claimAndBankAreEditedThroughTheirDialogs() throws Exception {
        // The desc of this reply is what the toast later shows.
        rule.server.answer("/api/chargeRoomBank", "{\"answer\":\"success\",\"desc\":\"存入成功\"}");

        activity.findViewById(R.id.claim_layout).performClick();
        typeInEditDialog("dialog_claim", "welcome");
        // The claim is typed in the dialog tagged dialog_claim and sent through changeRoomInfo;
        // the view shows it only after the reply.
        assertEquals("welcome", waitForRequest("/api/changeRoomInfo", "claim", "welcome").get("claim"));
        waitForText(R.id.tv_claim, "welcome");

        activity.findViewById(R.id.bank_layout).performClick();
        typeInEditDialog("dialog_bank", "200");
        // The bank deposit goes to /api/chargeRoomBank with the typed money and the signed-in uid.
        assertEquals("1001", waitForRequest("/api/chargeRoomBank", "money", "200").get("uid"));
        // The shown balance is the old bank_money plus the deposit: 500 + 200 = 700.
        waitForText(R.id.tv_bank_money, "700");
        assertEquals("存入成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roomIdChangeIsConfirmedTwice() throws Exception {
        // The first reply offers the new id 9002 in desc and a secret "s1" that the confirming
        // request must return.
        rule.server.answer("/api/changeRoomId", "{\"answer\":\"success\",\"title\":\"新房间号\",\"desc\":\"9002\",\"secret\":\"s1\"}");
        rule.server.answer("/api/changeRoomIdConfirm", "{\"answer\":\"success\",\"desc\":\"9002 修改成功\"}");

        activity.findViewById(R.id.room_id_layout).performClick();
        // The first alert confirms asking for a new id; the request carries the current id 8001.
        confirmAlert();
        waitForRequest("/api/changeRoomId", "roomId", "8001");
        // The second alert shows the offered id as its message; waiting for it makes confirmAlert
        // hit that dialog and not the first.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "9002".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
            }
        });
        confirmAlert();

        // The confirmation sends back the secret from the first reply, along with the signed-in
        // uid.
        assertEquals("1001", waitForRequest("/api/changeRoomIdConfirm", "secret", "s1").get("uid"));
        waitForText(R.id.tv_room_id, "9002");
    }

    @Test
    public void levelIsUpgradedAndGameTypeChanged() throws Exception {
        rule.server.answer("/api/vipLevelDesc", "{\"desc\":\"升级需要1000金币\"}");
        rule.server.answer("/api/upgradeVipRoom", "{\"answer\":\"success\",\"desc\":\"升级成功\"}");

        // The level row first fetches the upgrade description for the current level 2.
        activity.findViewById(R.id.level_layout).performClick();
        waitForRequest("/api/vipLevelDesc", "level", "2");
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Checks for null first, because no dialog exists until the description reply
                // arrives.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        confirmAlert();
        waitForRequest("/api/upgradeVipRoom", "roomId", "8001");
        // After a successful upgrade the level reads 3, one more than the scripted 2.
        waitForText(R.id.tv_level, "3");

        activity.findViewById(R.id.game_type_layout).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        ListView types = (ListView) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("GameTypeDialogFragment"))
                .getDialog().findViewById(R.id.action_list_view);
        // Item 0 is the first entry of getGameTypeList, gameType "1"; its gameName then replaces
        // the shown type.
        shadowOf(types).performItemClick(0);
        waitForRequest("/api/changeRoomInfo", "gameType", "1");
        waitForText(R.id.tv_game_type, "谁是卧底");
    }

    @Test
    public void renewingTheRoomShowsTheRefusal() throws Exception {
        // A "fail" answer with a desc; the test expects that desc as a toast.
        rule.server.answer("/api/buyHouse", "{\"answer\":\"fail\",\"desc\":\"金币不足\"}");

        activity.findViewById(R.id.deadline_layout).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        ListView actions = (ListView) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ActionDialogFragment"))
                .getDialog().findViewById(R.id.action_list_view);
        // Position 1 is the option keyed "1", shown as its name followed by its money in brackets.
        assertEquals("年卡(1000金币)", ((WBAction) actions.getItemAtPosition(1)).getName());
        shadowOf(actions).performItemClick(1);

        Map<String, String> fields = waitForRequest("/api/buyHouse", "type", "1");
        // Renewal sends the picked option key as type, renew "1", and the room id.
        assertEquals("1", fields.get("renew"));
        assertEquals("8001", fields.get("roomId"));
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "金币不足".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void newRoomPictureIsCroppedUploadedAndSent() throws Exception {
        // Stores an upload token of three colon-separated parts, the last being URL-safe,
        // unwrapped Base64 of a JSON policy; the picture upload reads it from these preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences(SettingManager.PREFS_NAME, 0).edit()
                .putString("upload_token", "ak:sig:" + Base64.encodeToString("{\"scope\":\"who\",\"deadline\":2000000000}".getBytes(),
                        Base64.URL_SAFE | Base64.NO_WRAP))
                .commit();
        // A small 40×20 PNG in the cache dir serves as the gallery pick.
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "room.png");
        FileOutputStream out = new FileOutputStream(source);
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        activity.findViewById(R.id.small_room_image).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // Feeding the picked file's uri back as a RESULT_OK result makes the activity start the
        // cropper for a result.
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // Only create() is run on the cropper; its result code and intent are then handed back as
        // if it had finished.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rule.server.lastRequest("/api/changeRoomInfo") != null;
            }
        });
        // After cropping, the image is uploaded and the resulting URL is sent as large_image; the
        // assertion checks it points at the scripted server's host.
        String url = rule.server.lastRequest("/api/changeRoomInfo").fields.get("large_image");
        assertTrue(url, url.startsWith("http://" + rule.server.getHost() + "/"));
    }

    @Test
    public void followersAndAccessSettingOpenFromTheirRows() throws Exception {
        // One follower, whose uid 77 the last click must pass on.
        rule.server.answer("/api/getFollowerList", "[{\"uid\":\"77\",\"name\":\"Bob\",\"imgUrlSmall\":\"\"}]");

        activity.findViewById(R.id.access_control_layout).performClick();
        // The access row is started for a result and passes allow_quick_join from the room info.
        Intent access = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AccessSettingActivity.class.getName(), access.getComponent().getClassName());
        assertEquals("1", access.getStringExtra("allow_quick_join"));

        activity.findViewById(R.id.fans_layout).performClick();
        Intent fansIntent = shadowOf(activity).getNextStartedActivity();
        // The fans screen is built from the intent the fans row started, so it sees the extras the
        // room screen put in.
        final FansActivity fans = Robolectric.buildActivity(FansActivity.class, fansIntent).setup().get();
        final ListView list = (ListView) fans.findViewById(R.id.list_view);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        assertEquals("8001", rule.server.lastRequest("/api/getFollowerList").fields.get("roomId"));
        // populateItems lays out the list's children; without it getChildAt(0) would return null.
        shadowOf(list).populateItems();
        assertEquals("Bob", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        shadowOf(list).performItemClick(0);
        assertEquals("77", shadowOf(fans).getNextStartedActivity().getStringExtra("uid"));
    }
}
