/*
 * Drives phone registration against the stub server and checks what UserInfoModel stores and
 * posts. registeByPhone answers with a PhoneLoginEvent on EventBus, which onEvent keeps and
 * waitForEvent polls for. On success, the account fields from the reply end up in SettingManager
 * and App.timestamp, and the request carries the phone number and type fields. On a refused reply,
 * the event carries the server's msg and no uid is stored.
 */
package com.zalvotec.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.App;
import com.zalvotec.who.ServerRule;
import com.zalvotec.who.event.PhoneLoginEvent;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoModelTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private PhoneLoginEvent event;

    public void onEvent(PhoneLoginEvent event) {
        this.event = event;
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    private void waitForEvent() throws Exception {
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return event != null;
            }
        });
    }

    @Test
    public void phoneLoginStoresTheAccount() throws Exception {
        // A code of 0 marks success, and completeInfo.complete decides isComplete on the posted
        // event.
        rule.server.answer("/api/account/register", "{\"code\":0,\"msg\":\"\",\"data\":{\"uid\":\"1001\",\"passwd\":\"p\","
                + "\"name\":\"Ann\",\"imgUrlSmall\":\"http://img/a.png\",\"gender\":\"f\",\"ticket\":\"tk\","
                + "\"timestamp\":\"1500000000\",\"version\":\"3\",\"completeInfo\":{\"complete\":true}}}");

        UserInfoModel.getInstance().registeByPhone("13800000000", "secret");
        waitForEvent();

        assertTrue(event.isSuccess());
        assertTrue(event.isComplete());
        assertEquals("1001", SettingManager.getInstance().getUid());
        assertEquals("Ann", SettingManager.getInstance().getNickname());
        assertEquals("tk", SettingManager.getInstance().getTicket());
        assertEquals("1500000000", App.timestamp);
        // lastRequest exposes the form fields the server received, so the request format is
        // checked as well as the result.
        assertEquals("13800000000", rule.server.lastRequest("/api/account/register").fields.get("phoneNumber"));
        assertEquals("celln", rule.server.lastRequest("/api/account/register").fields.get("type"));
    }

    @Test
    public void refusedPhoneLoginPostsFailureWithTheReason() throws Exception {
        // A non-zero code with no data part makes the model post a failure with msg as its
        // message.
        rule.server.answer("/api/account/register", "{\"code\":1,\"msg\":\"wrong password\"}");

        UserInfoModel.getInstance().registeByPhone("13800000000", "bad");
        waitForEvent();

        assertFalse(event.isSuccess());
        assertEquals("wrong password", event.getMessage());
        // The uid is still empty, so nothing from a refused login reaches the settings.
        assertEquals("", SettingManager.getInstance().getUid());
    }
}
