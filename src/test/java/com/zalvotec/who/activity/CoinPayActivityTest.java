/*
 * Tests buying coins through Alipay for user 1001 against the stub server. The @Before stubs the
 * product list, order creation and payment verification, registers the test on EventBus to catch
 * AliPayEvent, and waits for both products to show. A plain product goes from the item click to an
 * order, then the pay step, which posts AliPayEvent. Verification and its result dialog follow
 * only when PayTask reports the order paid. A broadcast product goes through TuhaoActivity first.
 */
package com.zalvotec.who.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;
import com.zalvotec.who.event.AliPayEvent;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CoinPayActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private CoinPayActivity activity;
    /**
     * The last AliPayEvent seen; the unpaid test waits for it to know the pay step has ended.
     */
    private AliPayEvent payEvent;

    /**
     * EventBus delivers AliPayEvent to the public onEvent method of registered subscribers.
     */
    public void onEvent(AliPayEvent event) {
        payEvent = event;
    }

    @Before
    public void start() throws Exception {
        SettingManager.getInstance().setUid("1001");
        // Two products: p1, 600 coins at price 6 with no broadcast, and p2, 60000 coins at price
        // 600 with broadcast "1".
        rule.server.answer("/api/paynew/getProductList", "{\"code\":0,\"msg\":\"\",\"data\":{\"product\":["
                + "{\"productId\":\"p1\",\"coinCount\":\"600\",\"price\":\"6\",\"score\":\"0\",\"broadcast\":\"0\"},"
                + "{\"productId\":\"p2\",\"coinCount\":\"60000\",\"price\":\"600\",\"score\":\"100\",\"broadcast\":\"1\",\"broadcastDesc\":\"全服广播\"}]}}");
        // Order 42 comes back with a payStr for the pay step. The paid test expects that same
        // order id in the verify request.
        rule.server.answer("/api/paynew/aliCreateOrder", "{\"code\":0,\"msg\":\"\",\"data\":{\"orderId\":\"42\","
                + "\"payStr\":\"partner=\\\"2088\\\"&out_trade_no=\\\"42\\\"&total_fee=\\\"6\\\"\"}}");
        rule.server.answer("/api/paynew/aliPayVerify", "{\"code\":0,\"msg\":\"\",\"data\":{\"desc\":\"600金币已到账\"}}");
        EventBus.getDefault().register(this);
        activity = Robolectric.buildActivity(CoinPayActivity.class).setup().get();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.productListView.getAdapter().getCount() == 2;
            }
        });
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        // Unregisters the test and resets PayTask's paid switch to false, so the next test starts
        // unpaid.
        PayTask.setPaid(false);
    }

    @Test
    public void unpaidOrderIsNeverChecked() throws Exception {
        activity.productListView.performItemClick(null, 0, 0);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return payEvent != null;
            }
        });
        // Runs anything the event handling posted to the main looper, so the checks below that
        // nothing was verified and no dialog was shown are not made too early.
        ShadowLooper.idleMainLooper();

        assertEquals("p1", rule.server.lastRequest("/api/paynew/aliCreateOrder").fields.get("productId"));
        assertNull(rule.server.lastRequest("/api/paynew/aliPayVerify"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void paidOrderIsCheckedAndCompletes() throws Exception {
        // Set before the click so the pay step reports success and the order is verified.
        PayTask.setPaid(true);

        activity.productListView.performItemClick(null, 0, 0);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });

        assertEquals("42", rule.server.lastRequest("/api/paynew/aliPayVerify").fields.get("orderId"));
        // The dialog shows the desc from the verify reply.
        assertEquals("600金币已到账", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void broadcastProductIsOrderedWithTheTuhaoOptions() throws Exception {
        // Position 1 is p2, whose broadcast flag sends the user to TuhaoActivity instead of
        // ordering at once.
        activity.productListView.performItemClick(null, 1, 0);
        Intent tuhao = shadowOf(activity).getNextStartedActivity();
        assertEquals(TuhaoActivity.class.getName(), tuhao.getComponent().getClassName());

        TuhaoActivity tuhaoActivity = Robolectric.buildActivity(TuhaoActivity.class, tuhao).setup().get();
        ((android.widget.EditText) tuhaoActivity.findViewById(R.id.tuhao_feed_content)).setText("我是土豪");
        // After one click on the allow-comment control, the order carries allowComment "0".
        // genVipTitle is "1" without any click.
        tuhaoActivity.findViewById(R.id.tuhao_allow_comment).performClick();
        tuhaoActivity.findViewById(R.id.tuhao_buy).performClick();
        // Hands TuhaoActivity's result back to CoinPayActivity as the reply to the intent it
        // started, which makes it create the order with the chosen options.
        shadowOf(activity).receiveResult(tuhao, Activity.RESULT_OK, shadowOf(tuhaoActivity).getResultIntent());
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rule.server.lastRequest("/api/paynew/aliCreateOrder") != null;
            }
        });

        assertEquals("p2", rule.server.lastRequest("/api/paynew/aliCreateOrder").fields.get("productId"));
        assertEquals("1", rule.server.lastRequest("/api/paynew/aliCreateOrder").fields.get("genVipTitle"));
        assertEquals("0", rule.server.lastRequest("/api/paynew/aliCreateOrder").fields.get("allowComment"));
        assertEquals("我是土豪", rule.server.lastRequest("/api/paynew/aliCreateOrder").fields.get("feedContent"));
    }
}
