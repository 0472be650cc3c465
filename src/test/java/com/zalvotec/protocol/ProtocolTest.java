/*
 * Checks two ways of reaching the local API server by comparing what the server recorded with what
 * the test set. The first sends a request through InternetClient using the account settings and a
 * fixed timestamp. The second calls the API service and blocks on the RxJava result. ServerRule
 * writes the hosts and keys into the preferences before each test. Each test then reads back the
 * decoded fields of the last request to a path and checks them.
 */
package com.zalvotec.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.beldavia.Tool;
import com.beldavia.request.PublicRequest;
import com.beldavia.request.SlaveRequest;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.protocol.di.component.ApplicationComponent;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.exception.ResultException;
import com.zalvotec.protocol.network.response.HttpResult;
import com.zalvotec.who.App;
import com.zalvotec.who.ServerRule;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void signedRequestReachesServerWithItsFields() throws Exception {
        SettingManager.getInstance().setUid("1001");
        SettingManager.getInstance().setTicket("t-1");
        // The timestamp is fixed so the signature can be computed again from the same inputs in
        // the last assertion.
        App.timestamp = "1500000000";
        // A one-element array lets the anonymous callback write a result. It stays null until
        // either callback fires, and the wait below polls for that.
        final String[] answer = new String[1];
        rule.server.answer("/api/slave/home", "{\"slaves\":[]}");

        // On failure the callback stores "failed", which ends the wait at once. The first
        // assertion then fails and shows that text, so the test does not run into the timeout.
        InternetClient.getInstance(RuntimeEnvironment.getApplication()).postRequest(new PublicRequest(new SlaveRequest("42")),
                new InternetClient.NetworkCallback<String>() {
                    @Override
                    public void onSuccess(RequestBase<String> request, String response) {
                        answer[0] = response;
                    }

                    @Override
                    public void onFailed(RequestBase<String> request, NetworkResponse response) {
                        answer[0] = "failed";
                    }
                });
        // Runs the main looper until a callback has fired, or throws after twenty seconds.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });

        assertEquals("{\"slaves\":[]}", answer[0]);
        Map<String, String> fields = rule.server.lastRequest("/api/slave/home").fields;
        assertEquals("1001", fields.get("uid"));
        assertEquals("42", fields.get("ownerUid"));
        assertEquals("t-1", fields.get("__t_"));
        assertEquals("20003", fields.get("__appid_"));
        // The signature covers every field except __sig_. Removing it from a copy leaves the
        // server's recorded map as it was.
        HashMap<String, String> signed = new HashMap<>(fields);
        String signature = signed.remove("__sig_");
        // Recomputes the signature with TERTIARY_PART and the same timestamp as App.timestamp
        // above; the result must equal what the client sent.
        assertEquals(Tool.signParams(signed, ServerRule.TERTIARY_PART, "1500000000", true), signature);
    }

    @Test
    public void apiCallIsEncryptedSignedAndRefusedAnswerThrows() throws Exception {
        SettingManager.getInstance().setTicket("t-2");
        rule.server.answer("/api/addFriend", "{\"code\":0,\"msg\":\"ok\"}");

        // toBlocking().first() holds the test thread until the Observable emits, so no looper
        // driving is needed here.
        HttpResult result = ApplicationComponent.Instance.get().getApiService().addFriend("77").toBlocking().first();

        assertEquals(0, result.getCode());
        assertEquals("ok", result.getMsg());
        ApiStandIn.Request request = rule.server.lastRequest("/api/addFriend");
        assertEquals("77", request.fields.get("toUid"));
        assertEquals("t-2", request.fields.get("__t_"));
        assertNotNull(request.fields.get("__sig_"));
        assertNull(request.fields.get("p_"));

        // The same path now answers with errorType 1. The call must raise ResultException with
        // code 1 instead of returning an HttpResult; the fail() call catches the case where it
        // returns.
        rule.server.answer("/api/addFriend", "{\"errorType\":1}");
        try {
            ApplicationComponent.Instance.get().getApiService().addFriend("77").toBlocking().first();
            fail("a ticket error must be refused");
        } catch (ResultException e) {
            assertEquals(1, e.getCode());
        }
    }
}
