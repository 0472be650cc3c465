/*
 * Robolectric tests drive the lottery detail screen against ServerRule's server. open sets the
 * signed-in uid, serves DETAIL with the given state, starts the screen for lottery "L1" and waits
 * for the list adapter. bet picks the first option, taps two amount buttons, confirms and waits
 * for the answer's toast. The tests cover a successful bet that reloads the detail, a refused bet
 * that does not, the host drawing the winner, and how a drawn lottery is shown.
 */
package com.zalvotec.who.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LotteryDetailActivityTest {
    /**
     * %s receives the state. The host is uid 2002, so opening as 2002 shows the host's view.
     * resultOptionId o2 is the winner that the drawn state marks, and the user has 100 coins on o2
     * and none on o1.
     */
    private static final String DETAIL = "{\"host\":{\"uid\":\"2002\",\"username\":\"Bob\",\"iconImg\":\"\"},"
            + "\"content\":\"谁会赢？\",\"timeDesc\":\"明天截止\",\"totalMoney\":\"600\",\"state\":\"%s\",\"resultOptionId\":\"o2\","
            + "\"options\":[{\"id\":\"o1\",\"content\":\"红队\",\"rate\":\"1:2\",\"myMoney\":\"0\"},"
            + "{\"id\":\"o2\",\"content\":\"蓝队\",\"rate\":\"1:3\",\"myMoney\":\"100\"}]}";

    @Rule
    public ServerRule rule = new ServerRule();

    private LotteryDetailActivity open(String uid, String state) throws Exception {
        SettingManager.getInstance().setUid(uid);
        // Must be answered before the activity is built, because the detail is requested as the
        // screen opens.
        rule.server.answer("/api/lottery/getInfo", String.format(DETAIL, state));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LotteryDetailActivity.class)
                .putExtra(LotteryDetailActivity.LOTTERY_ID_EXTRA, "L1");
        final LotteryDetailActivity activity = Robolectric.buildActivity(LotteryDetailActivity.class, intent).setup().get();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits only until an adapter exists, not for any row count.
                return activity.lv.getAdapter() != null;
            }
        });
        return activity;
    }

    /**
     * Counts logged requests whose path matches exactly; the reload checks below rely on it.
     */
    private int requests(String path) {
        int count = 0;
        for (standin.ApiStandIn.Request request : rule.server.getRequests()) {
            if (request.path.equals(path)) {
                count++;
            }
        }
        return count;
    }

    private void bet(LotteryDetailActivity activity, String answer) throws Exception {
        rule.server.answer("/api/lottery/buy", answer);
        // List position 1 is the first option (o1), as the optionId asserted below shows; option
        // rows sit one position after their index in "options".
        activity.lv.performItemClick(null, 1, 0);
        // The two amount taps add up rather than replace: 100 + 500 goes out as money "600".
        activity.findViewById(R.id.buy100).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.buy500).performClick();
        ShadowLooper.idleMainLooper();
        activity.btnDlgOk.performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both success and failure answers end in a toast, so this waits for whichever
                // answer arrives.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
    }

    @Test
    public void betSendsTheAmountAndReloads() throws Exception {
        LotteryDetailActivity activity = open("1001", "0");
        assertEquals("谁会赢？", activity.tvContent.getText().toString());
        assertEquals(View.GONE, activity.tvOpen.getVisibility());

        bet(activity, "{\"answer\":\"success\",\"desc\":\"下注成功\"}");

        Map<String, String> fields = rule.server.lastRequest("/api/lottery/buy").fields;
        assertEquals("L1", fields.get("lotteryId"));
        assertEquals("o1", fields.get("optionId"));
        assertEquals("600", fields.get("money"));
        assertEquals("下注成功", ShadowToast.getTextOfLatestToast());
        // A successful bet fetches the detail again; the reload is asynchronous, so the test waits
        // for the second getInfo request.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requests("/api/lottery/getInfo") == 2;
            }
        });
    }

    @Test
    public void betAboveTheUsersCoinsShowsTheRefusal() throws Exception {
        LotteryDetailActivity activity = open("1001", "0");

        bet(activity, "{\"answer\":\"fail\",\"desc\":\"金币不足\"}");

        assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
        // A "fail" answer shows its desc and leaves getInfo at the single request made by open.
        assertEquals(1, requests("/api/lottery/getInfo"));
    }

    @Test
    public void hostDrawsAnOption() throws Exception {
        // Signed in as the host uid with state "1", the draw control must be visible.
        final LotteryDetailActivity activity = open("2002", "1");
        rule.server.answer("/api/lottery/open", "{\"answer\":\"success\",\"desc\":\"开奖成功\"}");
        assertEquals(View.VISIBLE, activity.tvOpen.getVisibility());

        // Tapping tvOpen switches the rows so each can be drawn. Row 2 (o2) gets its tv_open
        // tapped and the confirm dialog accepted, and the screen finishes after the server's
        // success answer.
        activity.tvOpen.performClick();
        // A row view built from the adapter carries the same click handling as the shown row.
        View row = activity.lv.getAdapter().getView(2, null, activity.lv);
        row.findViewById(R.id.tv_open).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });

        assertEquals("o2", rule.server.lastRequest("/api/lottery/open").fields.get("optionId"));
        assertEquals("开奖成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawnLotteryShowsTheResult() throws Exception {
        LotteryDetailActivity activity = open("1001", "2");

        assertEquals(View.VISIBLE, activity.ivState.getVisibility());
        // Position 2 is o2, which matches resultOptionId, so only its tv_right is visible; o1's is
        // INVISIBLE, so it still holds its space.
        View winner = activity.lv.getAdapter().getView(2, null, activity.lv);
        View loser = activity.lv.getAdapter().getView(1, null, activity.lv);
        assertEquals(View.VISIBLE, winner.findViewById(R.id.tv_right).getVisibility());
        assertEquals(View.INVISIBLE, loser.findViewById(R.id.tv_right).getVisibility());
        // o2's myMoney of "100" is shown in this sentence form on the winning row.
        assertEquals("你已下注100金币", ((android.widget.TextView) winner.findViewById(R.id.tv_my_money)).getText().toString());
    }
}
