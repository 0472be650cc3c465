/*
 * Tests the profile settings screen under Robolectric against ServerRule's stub server. account
 * seeds SettingManager and answers userInfo, and open builds the activity and waits until the rose
 * row shows the server's count. Tests then tap rows, fill the dialog fragments found by tag, or
 * start the editor from the captured intent. They wait on row values, toasts or recorded requests,
 * because each change goes out through getChangePrice or changeInfo and updates the UI only after
 * the answer.
 */
package com.zalvotec.who.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import okio.Okio;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileSettingActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * The controller is kept so the gender test can recreate the activity. After recreation,
     * activity is reassigned to the new instance.
     */
    private ActivityController<ProfileSettingActivity> controller;
    private ProfileSettingActivity activity;

    @Before
    public void account() {
        // Seeds the local account that later assertions compare with, such as price 25 and the
        // nickname passed to the editor.
        SettingManager.getInstance().setUid("1001");
        SettingManager.getInstance().setName("Ann");
        SettingManager.getInstance().setPrice("25");
        SettingManager.getInstance().setSignatureShouldShow(true);
        // userInfo supplies rose_count 23, money 300, level 3 and updateNeedScore 40, which the
        // rows show once the load is done.
        rule.server.answer("/api/userInfo", "{\"uid\":\"1001\",\"username\":\"Ann\",\"rose_count\":\"23\","
                + "\"money\":\"300\",\"level\":\"3\",\"updateNeedScore\":\"40\",\"vipLevel\":\"0\"}");
    }

    /**
     * ButterKnife's click listeners take no second click until the main looper runs again.
     */
    @After
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void open() throws Exception {
        // Waiting for the rose row's server count proves userInfo was applied before any test
        // touches the screen.
        controller = Robolectric.buildActivity(ProfileSettingActivity.class).setup();
        activity = controller.get();
        waitForValue(R.id.rose_item, "23朵 (兑换金币)");
    }

    private void waitForValue(final int itemId, final String value) throws Exception {
        // Polls the row's value text until it equals value, so assertions run after the
        // asynchronous update.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value.equals(value(itemId));
            }
        });
    }

    private String value(int itemId) {
        // an ItemView's second child shows its value
        return ((TextView) ((ViewGroup) activity.findViewById(itemId)).getChildAt(1)).getText().toString();
    }

    private void waitForRequest(final String path) throws Exception {
        // Polls until the stub server has recorded any request on path.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rule.server.lastRequest(path) != null;
            }
        });
    }

    private void chooseOption(int position) {
        // Idling first adds the option dialog fragment. Measuring with spec 0 (UNSPECIFIED, size
        // 0) and then laying out at 480 by 800 binds the rows before one is clicked by position.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("option_dialog");
        RecyclerView options = (RecyclerView) dialog.getView().findViewById(R.id.option_list);
        options.measure(0, 0);
        options.layout(0, 0, 480, 800);
        options.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void showsTheProfileWithTheServersCounts() throws Exception {
        open();

        assertEquals("Ann", value(R.id.nickname_item));
        assertEquals("1001", value(R.id.uid_item));
        assertEquals("5 玫瑰", value(R.id.prestige_item));
        assertEquals("Lv3 还差40积分升级", value(R.id.level_item));
        assertEquals("300 金币", value(R.id.gold_coin_item));
        assertEquals("1001", rule.server.lastRequest("/api/userInfo").fields.get("uidStr"));
    }

    @Test
    public void freeSignatureChangeIsSavedAtOnce() throws Exception {
        rule.server.answer("/api/user/getChangePrice", "{\"answer\":\"success\",\"desc\":\"\"}");
        rule.server.answer("/api/user/changeInfo", "{\"answer\":\"success\"}");
        open();

        activity.findViewById(R.id.state_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_signature")).getView();
        ((EditText) dialog.findViewById(R.id.input)).setText("hello");
        dialog.findViewById(R.id.button_accept).performClick();
        waitForValue(R.id.state_item, "hello");

        assertEquals("signature", rule.server.lastRequest("/api/user/getChangePrice").fields.get("key"));
        assertEquals("signature", rule.server.lastRequest("/api/user/changeInfo").fields.get("key"));
        assertEquals("hello", rule.server.lastRequest("/api/user/changeInfo").fields.get("value"));
        assertEquals("hello", SettingManager.getInstance().getSignature());
    }

    @Test
    public void genderChangeThatCostsIsConfirmedFirst() throws Exception {
        rule.server.answer("/api/user/getChangePrice", "{\"answer\":\"success\",\"desc\":\"改性别需要100金币\"}");
        rule.server.answer("/api/user/changeInfo", "{\"answer\":\"success\"}");
        open();
        activity.findViewById(R.id.gender_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // turned: the options and their listener are gone, so the option dialog closes
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("option_dialog"));

        activity.findViewById(R.id.gender_item).performClick();
        chooseOption(1);
        // The confirm dialog appears only after the asynchronous price answer, so the wait needs a
        // showing dialog.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("改性别需要100金币", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        // Nothing is changed until the charge shown from desc is accepted. Accepting option 1
        // sends value f, and the row and SettingManager then read female.
        assertNull(rule.server.lastRequest("/api/user/changeInfo"));
        confirm.findViewById(R.id.button_accept).performClick();
        waitForValue(R.id.gender_item, "女");

        assertEquals("f", rule.server.lastRequest("/api/user/changeInfo").fields.get("value"));
        assertTrue(SettingManager.getInstance().isFemale());
    }

    @Test
    public void refusedPriceChangeShowsWhyAndKeepsThePrice() throws Exception {
        rule.server.answer("/api/user/getChangePrice", "{\"answer\":\"fail\",\"desc\":\"金币不足\"}");
        open();

        activity.findViewById(R.id.prestige_item).performClick();
        chooseOption(3);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "金币不足".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        assertEquals("price", rule.server.lastRequest("/api/user/getChangePrice").fields.get("key"));
        assertNull(rule.server.lastRequest("/api/user/changeInfo"));
        assertEquals("5 玫瑰", value(R.id.prestige_item));
        assertEquals("25", SettingManager.getInstance().getPrice());
    }

    @Test
    public void avatarIsUploadedThenItsAddressSaved() throws Exception {
        // The upload token stored for the upload is three colon-separated parts, the last a
        // URL-safe, unwrapped Base64 of a JSON policy.
        RuntimeEnvironment.getApplication().getSharedPreferences(SettingManager.PREFS_NAME, 0).edit()
                .putString("upload_token", "ak:sig:" + Base64.encodeToString("{\"scope\":\"who\",\"deadline\":2000000000}".getBytes(),
                        Base64.URL_SAFE | Base64.NO_WRAP))
                .commit();
        rule.server.answer("/api/user/changeInfo", "{\"answer\":\"success\"}");
        // A three-byte file in the cache dir stands as the picture, so the bytes served back can
        // be compared exactly.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(new byte[]{1, 2, 3});
        out.close();
        open();

        activity.uploadAvatar(picture.getPath());
        waitForRequest("/api/user/changeInfo");

        assertEquals("iconImgLarge", rule.server.lastRequest("/api/user/changeInfo").fields.get("key"));
        final String large = rule.server.lastRequest("/api/user/changeInfo").fields.get("value");
        // The large image address saved under iconImgLarge points at the stub server's host.
        assertTrue(large, large.startsWith("http://" + rule.server.getHost() + "/"));
        // the image host serves the picture uploaded
        assertArrayEquals(new byte[]{1, 2, 3}, Okio.buffer(Okio.source(new URL(large).openStream())).readByteArray());
        // The stored icon URL is the large address plus an imageView2 200 by 200 query, set only
        // after changeInfo is answered.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return (large + "?imageView2/1/w/200/h/200").equals(SettingManager.getInstance().getIconUrl());
            }
        });
    }

    @Test
    public void rosesAreExchangedForCoins() throws Exception {
        rule.server.answer("/api/user/changeRoseToMoney", "{\"code\":0,\"msg\":\"\"}");
        open();

        activity.findViewById(R.id.rose_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ExchangeRoseDialogFragment")).getView();
        ((EditText) dialog.findViewById(R.id.rose_input_et)).setText("12");
        assertEquals("2 金币", ((TextView) dialog.findViewById(R.id.coin_amount_tv)).getText().toString());
        dialog.findViewById(R.id.confirm_btn).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "兑换成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        assertEquals("12", rule.server.lastRequest("/api/user/changeRoseToMoney").fields.get("roseCount"));
    }

    @Test
    public void roseInputIsCappedAndAnEmptyOneRefused() throws Exception {
        open();

        activity.findViewById(R.id.rose_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ExchangeRoseDialogFragment")).getView();
        EditText input = (EditText) dialog.findViewById(R.id.rose_input_et);
        input.setText("30");
        assertEquals("20", input.getText().toString());
        assertEquals("4 金币", ((TextView) dialog.findViewById(R.id.coin_amount_tv)).getText().toString());
        input.setText("");
        dialog.findViewById(R.id.confirm_btn).performClick();

        assertEquals("请输入正确的玫瑰数量", ShadowToast.getTextOfLatestToast());
        assertNull(rule.server.lastRequest("/api/user/changeRoseToMoney"));
    }

    @Test
    public void newNicknameFromTheEditorShowsInItsRow() throws Exception {
        rule.server.answer("/api/user/changeInfo", "{\"answer\":\"success\"}");
        open();

        activity.findViewById(R.id.nickname_item).performClick();
        // The editor is started with the current nickname Ann and is built from that captured
        // intent. Saving Bob sends key username, updates the row and SettingManager, and finishes
        // the editor.
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals("Ann", editor.getStringExtra(EditNicknameActivity.EXTRA_NICKNAME));
        EditNicknameActivity edit = Robolectric.buildActivity(EditNicknameActivity.class, editor).setup().get();
        ((EditText) edit.findViewById(R.id.nickname_et)).setText("Bob");
        edit.findViewById(R.id.save_btn).performClick();
        waitForValue(R.id.nickname_item, "Bob");

        assertEquals("username", rule.server.lastRequest("/api/user/changeInfo").fields.get("key"));
        assertEquals("Bob", SettingManager.getInstance().getNickname());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void albumRowOpensOwnAlbum() throws Exception {
        open();

        // The album row opens AlbumActivity for the account's own uid.
        activity.findViewById(R.id.album_item).performClick();

        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("1001", album.getStringExtra(AlbumActivity.EXTRA_USER_ID));
    }
}
