package com.zalvotec.who.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalvotec.common.util.XMPPCmdHelper;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.ServerRule;
import com.zalvotec.who.XmppRule;
import com.zalvotec.who.login.SplashActivity;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntryFragmentLoginTest {
    @Rule
    public ServerRule rule = new ServerRule();
    @Rule
    public XmppRule xmpp = new XmppRule();

    @Test
    public void aFatalLoginAnswerSendsBackToTheLauncherWithWhy() throws Exception {
        xmpp.user("1001");
        SettingManager.getInstance().setLoggedIn(true);
        rule.server.answer("/api/clientLog", "{\"answer\":\"fatal\",\"desc\":\"账号在别处登录\"}");
        final TabHostActivity activity = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        activity.show(EntryFragment.newInstance());

        XMPPCmdHelper.login(activity);
        xmpp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });

        assertEquals("loginTime", rule.server.lastRequest("/api/clientLog").fields.get("type"));
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(1, splash.getIntExtra("retry_login", 0));
        assertEquals("账号在别处登录", splash.getStringExtra("retry_login_desc"));
        assertFalse(SettingManager.getInstance().isLoggedIn());
    }
}
