/*
 * Robolectric tests that drive SplashActivity through each way of getting in, against the server
 * that ServerRule runs: a launch while already logged in, a phone login, a rejected password, a
 * forced relogin carried in the intent, and a Weixin sign-in that succeeds or is refused. Each
 * test sets the answer for /api/account/register before anything can post to it. It then polls
 * with ServerRule.waitFor until the asynchronous result shows, and only then checks the next
 * started activity, the posted fields and SettingManager's logged-in flag.
 */
package com.zalvotec.who.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;
import com.zalvotec.who.activity.MainActivity;
import com.zalvotec.who.weixin.WeixinAuthKeeper;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * A successful register answer (code 0) for uid "1001" with completeInfo.complete true; the
     * tests that use it wait for that uid or for the activity to finish.
     */
    private static final String ACCOUNT = "{\"code\":0,\"msg\":\"\",\"data\":{\"uid\":\"1001\",\"passwd\":\"p\",\"name\":\"Ann\","
            + "\"ticket\":\"tk\",\"timestamp\":\"1500000000\",\"completeInfo\":{\"complete\":true}}}";

    /**
     * rule.server.answer(path, body) fixes the reply for a path, and lastRequest(path).fields
     * gives the form fields last posted there.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Returns as soon as the click is made, before any reply has been handled, so every caller
     * must wait for the outcome.
     */
    private SplashActivity login(String phone, String password) throws Exception {
        final SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login).performClick();
        return activity;
    }

    private String message(SplashActivity activity) {
        return ((TextView) activity.findViewById(R.id.login_message)).getText().toString();
    }

    @Test
    public void loggedInLaunchGoesStraightHome() {
        // Both values are set before the activity is built because SplashActivity makes its choice
        // during setup; no server answer is configured, so none is needed on this path.
        SettingManager.getInstance().setUid("1001");
        SettingManager.getInstance().setLoggedIn(true);

        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void phoneLoginOpensTheHomeScreen() throws Exception {
        rule.server.answer("/api/account/register", ACCOUNT);

        final SplashActivity activity = login("13800000000", "secret");
        // isFinishing turning true is the sign that the successful answer was handled; asserting
        // without this wait would race the background request.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The password box's text is posted under smsCode, so this form's second field carries the
        // SMS code.
        assertEquals("secret", rule.server.lastRequest("/api/account/register").fields.get("smsCode"));
        assertTrue(SettingManager.getInstance().isLoggedIn());
    }

    @Test
    public void aWrongPasswordStaysWithTheAnswersMessage() throws Exception {
        // A non-zero code is a refusal, and its msg is expected to appear unchanged in
        // login_message.
        rule.server.answer("/api/account/register", "{\"code\":1,\"msg\":\"密码错误\"}");

        final SplashActivity activity = login("13800000000", "bad");
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test waits on the message text rather than on isFinishing, because a refused
                // login never finishes the activity.
                return "密码错误".equals(message(activity));
            }
        });

        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(SettingManager.getInstance().isLoggedIn());
    }

    @Test
    public void aForcedReloginShowsWhy() {
        // The logged-in flag is true here, yet the retry_login extra keeps the activity open,
        // which shows that the extra outranks the stored login.
        SettingManager.getInstance().setLoggedIn(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("retry_login", 1)
                .putExtra("retry_login_desc", "账号在别处登录");

        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();

        assertEquals("账号在别处登录", message(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void weixinLoginSignsInWithTheCodeOnTheHomeScreen() throws Exception {
        rule.server.answer("/api/account/register", ACCOUNT);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The click stores an auth code through WeixinAuthKeeper and starts MainActivity at once;
        // the code is read and the next activity is checked before any request has been answered.
        activity.findViewById(R.id.weixin_login).performClick();

        String code = WeixinAuthKeeper.getAuthCode(activity);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The register request is made only after MainActivity is set up from that intent, so the
        // wait on uid "1001" follows this call.
        Robolectric.buildActivity(MainActivity.class, home).setup();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1001".equals(SettingManager.getInstance().getUid());
            }
        });
        assertEquals(code, rule.server.lastRequest("/api/account/register").fields.get("code"));
        assertEquals("wx", rule.server.lastRequest("/api/account/register").fields.get("type"));
        // The auth code is cleared once it has been sent, so a second read gives null.
        assertNull(WeixinAuthKeeper.getAuthCode(activity));
        assertTrue(SettingManager.getInstance().isLoggedIn());
    }

    @Test
    public void aRefusedWeixinSignInLaunchesToTheLoginFormNextTime() throws Exception {
        rule.server.answer("/api/account/register", "{\"code\":1,\"msg\":\"微信授权失败\"}");
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        activity.findViewById(R.id.weixin_login).performClick();
        // A refusal is reported as a toast on MainActivity rather than on the splash screen.
        Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "微信授权失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // After the refusal, a fresh launch stays on the login form: it does not finish and starts
        // no activity.
        SplashActivity next = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertFalse(next.isFinishing());
        assertNull(shadowOf(next).getNextStartedActivity());
    }
}
