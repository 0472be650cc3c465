/*
 * Checks the profile tab: the user's name and id, the entries shown as the settings allow, the
 * screen each entry starts, the invite share dialog, binding a phone number in the safe centre,
 * and the rating bonus claimed when the tab resumes. start() turns ButterKnife's static click
 * guard back on, stores the user and the pay flag, and waits until the rate and bind-phone entries
 * are visible. Clicks that start a screen are followed by next(), which idles the main looper
 * before reading the recorded intent.
 */
package com.zalvotec.who.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;
import com.zalvotec.who.activity.BrowserActivity;
import com.zalvotec.who.activity.CoinPayActivity;
import com.zalvotec.who.activity.FeedbackActivity;
import com.zalvotec.who.activity.ProfileSettingActivity;
import com.zalvotec.who.activity.SafeCenterActivity;
import com.zalvotec.who.activity.SettingActivity;
import com.zalvotec.who.fragment.dialog.ShareDialogFragment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private ActivityController<TabHostActivity> controller;
    private TabHostActivity activity;
    private ProfileFragment fragment;

    @Before
    public void start() throws Exception {
        // ButterKnife's click guard is static: a test that ended before its re-enable ran leaves it off
        Field clickGuard = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clickGuard.setAccessible(true);
        clickGuard.setBoolean(null, true);
        SettingManager.getInstance().setUid("1001");
        SettingManager.getInstance().setName("阿蓝");
        // Pay is enabled here so the pay entry starts out shown. The first test then switches it
        // off.
        SettingManager.getInstance().setAliPayEnabled(1);
        rule.server.answer("/api/userInfo", "{\"uid\":\"1001\",\"username\":\"阿蓝\"}");
        controller = Robolectric.buildActivity(TabHostActivity.class).setup();
        activity = controller.get();
        fragment = ProfileFragment.newInstance();
        activity.show(fragment);
        // Every test starts only once both entries are visible, so none depends on when they
        // appear.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view(R.id.rate_layout).getVisibility() == View.VISIBLE
                        && view(R.id.bind_phone_layout).getVisibility() == View.VISIBLE;
            }
        });
    }

    @After
    public void stop() {
        controller.destroy();
    }

    private View view(int id) {
        return fragment.getView().findViewById(id);
    }

    private Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheUserAndTheEntriesTheServerAllows() {
        assertEquals("阿蓝", ((TextView) view(R.id.name_tv)).getText().toString());
        // The id line is a fixed prefix followed by the uid stored in start().
        assertEquals("玩吧ID: 1001", ((TextView) view(R.id.uid_tv)).getText().toString());
        assertEquals("送50金币", ((TextView) view(R.id.rate_send_price)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.pay_layout).getVisibility());

        SettingManager.getInstance().setAliPayEnabled(0);
        // The tab reads the pay flag again only when onHiddenChanged runs. Without this call, the
        // entry would stay visible after the setting changes.
        fragment.onHiddenChanged(false);
        assertEquals(View.GONE, view(R.id.pay_layout).getVisibility());
    }

    @Test
    public void entriesOpenTheirScreens() {
        view(R.id.userInfo_layout).performClick();
        assertEquals(ProfileSettingActivity.class.getName(), next().getComponent().getClassName());
        view(R.id.faq_layout).performClick();
        assertEquals(BrowserActivity.class.getName(), next().getComponent().getClassName());
        view(R.id.suggest_layout).performClick();
        assertEquals(FeedbackActivity.class.getName(), next().getComponent().getClassName());
        view(R.id.pay_layout).performClick();
        assertEquals(CoinPayActivity.class.getName(), next().getComponent().getClassName());
        view(R.id.setting_layout).performClick();
        assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());
        view(R.id.avatar_iv).performClick();
        // The avatar's intent is checked only by the uid it carries.
        assertEquals("1001", next().getStringExtra("uid"));
    }

    @Test
    public void inviteSharesTheDownloadPage() throws Exception {
        view(R.id.share_layout).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The share dialog is added after the click, so the test polls for its tag before
                // reading its arguments.
                return activity.getSupportFragmentManager().findFragmentByTag(ShareDialogFragment.TAG) != null;
            }
        });

        Bundle share = activity.getSupportFragmentManager().findFragmentByTag(ShareDialogFragment.TAG).getArguments();
        // The shared link is the download page, and the dialog offers five share targets.
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.zalvotec.who", share.getString(ShareDialogFragment.ShareBuilder.KEY_LINK_URL));
        assertEquals(5, ((List) share.getSerializable(ShareDialogFragment.ShareBuilder.KEY_DISPLAY_LIST)).size());
    }

    @Test
    public void aPhoneIsBoundInTheSafeCentre() throws Exception {
        view(R.id.bind_phone_layout).performClick();
        Intent safeCentre = next();
        assertEquals(SafeCenterActivity.class.getName(), safeCentre.getComponent().getClassName());
        // Robolectric only records the intent, so the safe centre is built from it by hand. The
        // same rule serves its requests.
        final SafeCenterActivity safe = Robolectric.buildActivity(SafeCenterActivity.class, safeCentre).setup().get();
        ((EditText) safe.findViewById(R.id.phone_et)).setText("13800000000");
        safe.findViewById(R.id.get_code_btn).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rule.server.lastRequest("/api/sendVerifyCodeBySms") != null;
            }
        });
        // The code request must carry type "2".
        assertEquals("2", rule.server.lastRequest("/api/sendVerifyCodeBySms").fields.get("type"));

        ((EditText) safe.findViewById(R.id.code_et)).setText("1234");
        // A failed check with code 5 toasts the server message and leaves the bind entry showing
        // in the profile.
        rule.server.answer("/api/checkPhoneNumber", "{\"code\":5,\"msg\":\"验证码错误\"}");
        safe.findViewById(R.id.bind_btn).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "验证码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(View.VISIBLE, view(R.id.bind_phone_layout).getVisibility());

        // On success the user info reply carries the phone number. The safe centre finishes, and
        // the profile hides the bind entry.
        rule.server.answer("/api/checkPhoneNumber", "{\"code\":0,\"msg\":\"\"}");
        rule.server.answer("/api/userInfo", "{\"uid\":\"1001\",\"phoneNumber\":\"13800000000\"}");
        safe.findViewById(R.id.bind_btn).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return safe.isFinishing();
            }
        });
        assertEquals("1234", rule.server.lastRequest("/api/checkPhoneNumber").fields.get("smsCode"));
        assertEquals(View.GONE, view(R.id.bind_phone_layout).getVisibility());
        // The stored phone number may be saved after the screen finishes, so it is polled for
        // separately.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "13800000000".equals(SettingManager.getInstance().getPhoneNumber());
            }
        });
    }

    @Test
    public void ratingEarnsTheBonusOnReturn() throws Exception {
        rule.server.answer("/api/rate/bonus", "{\"code\":3,\"msg\":\"还没有评价哦\"}");
        view(R.id.rate_layout).performClick();
        Intent market = next();
        // The rate entry opens the store's details page for a package, aimed at one store app.
        assertEquals("market://details?id=com.wodidashi.wolf", market.getDataString());
        assertEquals("com.market.example", market.getPackage());

        // pause() then resume() stands in for coming back from the store. The bonus is asked for
        // on resume, and code 3 keeps the entry and toasts the message.
        controller.pause().resume();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "还没有评价哦".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(View.VISIBLE, view(R.id.rate_layout).getVisibility());

        // A code 0 reply hides the rate entry once the next resume has handled it, and toasts the
        // server's message.
        rule.server.answer("/api/rate/bonus", "{\"code\":0,\"msg\":\"50金币已到账\"}");
        controller.pause().resume();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view(R.id.rate_layout).getVisibility() == View.GONE;
            }
        });
        assertEquals("50金币已到账", ShadowToast.getTextOfLatestToast());
    }
}
