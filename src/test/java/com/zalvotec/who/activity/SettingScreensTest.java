/*
 * Covers the settings screens: the settings menu and logout, the location privacy choice, feedback
 * sending, the FAQ link, and the friend removal entry on the user menu. State is set through
 * SettingManager and App before each screen is built, and server answers are registered on
 * ServerRule before the request they satisfy. Results are read from started intents, recorded
 * request fields, toasts and view visibility. Tests that depend on a server answer poll with
 * ServerRule.waitFor.
 */
package com.zalvotec.who.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvotec.config.Config;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.App;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * ButterKnife's click listeners take no second click until the main looper runs again.
     */
    @After
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next queued started intent, so each call must follow the click it belongs to;
     * calling it out of order would compare against the wrong screen.
     */
    private static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsOpenPrivacyAndAboutAndLogOut() {
        // The uid and timestamp are set so the logout below can be seen to clear them.
        SettingManager.getInstance().setUid("1001");
        App.timestamp = "1500000000";
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        activity.findViewById(R.id.privacy_item).performClick();
        assertEquals(PrivacySettingActivity.class.getName(), startedClass(activity));
        activity.findViewById(R.id.about_item).performClick();
        assertEquals(AboutActivity.class.getName(), startedClass(activity));
        // Logout empties the stored uid to "", sets App.timestamp to null, starts the splash
        // screen and finishes the settings screen.
        activity.findViewById(R.id.logout_btn).performClick();

        assertEquals("com.zalvotec.who.login.SplashActivity", startedClass(activity));
        assertEquals("", SettingManager.getInstance().getUid());
        assertNull(App.timestamp);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyStateIsShownAndAChoiceSaved() throws Exception {
        // The server reports state "1", which the screen shows by making anonymous_check visible
        // and hiding default_check.
        rule.server.answer("/api/lbs/getLbsPrivacy", "{\"privacyState\":\"1\"}");
        rule.server.answer("/api/lbs/updateLbsPrivacy", "{\"code\":0}");
        final PrivacySettingActivity activity = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.anonymous_check).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, activity.findViewById(R.id.default_check).getVisibility());

        // Choosing the default row sends state "2" and swaps the two check marks; the request is
        // awaited because it does not go out within the click.
        activity.findViewById(R.id.default_layout).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rule.server.lastRequest("/api/lbs/updateLbsPrivacy") != null;
            }
        });

        assertEquals("2", rule.server.lastRequest("/api/lbs/updateLbsPrivacy").fields.get("state"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.default_check).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.anonymous_check).getVisibility());
    }

    @Test
    public void feedbackIsSentAndTheScreenCloses() throws Exception {
        // The uid set here is sent along with the content as "uid".
        SettingManager.getInstance().setUid("1001");
        rule.server.answer("/api/suggestion", "{\"answer\":\"success\"}");
        final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.tips)).setText("more games please");
        // A successful answer toasts suggestion_success and finishes the screen, which is what the
        // wait below looks for.
        activity.findViewById(R.id.send).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });

        assertEquals("more games please", rule.server.lastRequest("/api/suggestion").fields.get("content"));
        assertEquals("1001", rule.server.lastRequest("/api/suggestion").fields.get("uid"));
        assertEquals(activity.getString(R.string.suggestion_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

        // The empty check happens on the click itself, so the toast and the absence of a request
        // are asserted without waiting.
        activity.findViewById(R.id.send).performClick();

        assertEquals(activity.getString(R.string.suggestion_empty), ShadowToast.getTextOfLatestToast());
        assertNull(rule.server.lastRequest("/api/suggestion"));
    }

    @Test
    public void faqLinkOpensTheRemoteConfigsPage() {
        // The FAQ address stored here is both opened in BrowserActivity as "jmpUrl" and copied
        // into Config.faqUrl.
        SettingManager.getInstance().setFaqAddress("http://faq.test/help");
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

        activity.findViewById(R.id.faq_tv).performClick();

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://faq.test/help", page.getStringExtra("jmpUrl"));
        assertEquals("http://faq.test/help", Config.faqUrl);
    }

    @Test
    public void friendIsRemovedFromTheUserMenu() throws Exception {
        // The test waits for the name "Bob" from this answer to appear, so the user info is known
        // to be loaded before the menu is used.
        rule.server.answer("/api/userInfo", "{\"uid\":\"2002\",\"username\":\"Bob\",\"rose_count\":\"0\",\"iconImg\":\"http://img.test/b.png\"}");
        rule.server.answer("/api/removeFriend", "{\"answer\":\"success\"}");
        // "isFriend" set to true goes with a visible lahei entry; without it the entry is GONE, as
        // the last test checks.
        Intent intent = new Intent(App.getContext(), MoreActivity.class).putExtra("userId", "2002").putExtra("isFriend", true);
        final MoreActivity activity = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Bob".equals(((TextView) activity.findViewById(R.id.name)).getText().toString());
            }
        });

        activity.findViewById(R.id.lahei).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });

        assertEquals("2002", rule.server.lastRequest("/api/removeFriend").fields.get("toUid"));
    }

    @Test
    public void removeIsOfferedOnlyForAFriend() {
        rule.server.answer("/api/userInfo", "{\"uid\":\"2002\",\"username\":\"Bob\",\"rose_count\":\"0\"}");
        Intent intent = new Intent(App.getContext(), MoreActivity.class).putExtra("userId", "2002");
        MoreActivity activity = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();

        // This is checked right after setup, without waiting for the user info answer.
        assertEquals(View.GONE, activity.findViewById(R.id.lahei).getVisibility());
    }
}
