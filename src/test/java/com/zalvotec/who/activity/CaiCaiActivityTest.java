/*
 * Tests the lottery list screen for user 1001 against the stub server. The @Before answers the
 * list endpoint with LIST. It then waits until the list view has an adapter, so every test starts
 * with the two lotteries loaded. The tests open a lottery, go through the price prompt before
 * launching one, and dismiss a lottery from the launched tab by long press.
 */
package com.zalvotec.who.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CaiCaiActivityTest {
    /**
     * One group holding two lotteries: L1, hosted by 2002, and L2, hosted by 2003. Every list
     * request, from any tab, gets this same reply.
     */
    private static final String LIST = "[{\"name\":\"进行中\",\"lotteryList\":["
            + "{\"host_uid\":\"2002\",\"username\":\"Bob\",\"iconImg\":\"\",\"lottery_id\":\"L1\",\"content\":\"谁会赢？\",\"desc\":\"明天截止\"},"
            + "{\"host_uid\":\"2003\",\"username\":\"Cat\",\"iconImg\":\"\",\"lottery_id\":\"L2\",\"content\":\"下雨吗？\",\"desc\":\"今晚截止\"}]}]";

    @Rule
    public ServerRule rule = new ServerRule();

    private CaiCaiActivity activity;

    @Before
    public void start() throws Exception {
        SettingManager.getInstance().setUid("1001");
        rule.server.answer("/api/lottery/getList", LIST);
        activity = Robolectric.buildActivity(CaiCaiActivity.class).setup().get();
        // Loading is asynchronous, and the adapter is only set once the reply arrives.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.lv.getAdapter() != null;
            }
        });
    }

    @Test
    public void listShowsTheTabsLotteriesAndOpensOne() {
        // The first tab asks for type "1".
        assertEquals("1", rule.server.lastRequest("/api/lottery/getList").fields.get("type"));
        // The adapter count includes header and footer views, so they are subtracted to leave just
        // the two lotteries.
        assertEquals(2, activity.lv.getAdapter().getCount() - activity.lv.getHeaderViewsCount() - activity.lv.getFooterViewsCount());

        // Item positions include the row ahead of the lotteries, so position 2 is the second
        // lottery, L2.
        activity.lv.performItemClick(null, 2, 0);

        assertEquals("L2", shadowOf(activity).getNextStartedActivity().getStringExtra(LotteryDetailActivity.LOTTERY_ID_EXTRA));
    }

    @Test
    public void launchAsksThePriceFirst() throws Exception {
        // The right button first asks the server for the price of "publishLottery". Its desc is
        // shown in a confirm dialog, and only the positive button moves on to the launch screen.
        rule.server.answer("/api/user/getChangePrice", "{\"answer\":\"success\",\"desc\":\"发起猜猜需要100金币\"}");

        activity.findViewById(R.id.right_button).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the button click posted to the main looper, so the launch screen has been
        // started before it is looked for.
        ShadowLooper.idleMainLooper();

        assertEquals("publishLottery", rule.server.lastRequest("/api/user/getChangePrice").fields.get("key"));
        assertEquals(LaunchCaiCaiActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchedTabDismissesALottery() throws Exception {
        rule.server.answer("/api/lottery/dismiss", "{\"answer\":\"success\",\"desc\":\"已解散\"}");
        // Checking rb3 switches to the launched tab and reloads it. The wait makes sure the list
        // being shown belongs to this tab and holds lotteries, not the empty view.
        activity.rg.check(R.id.rb3);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the launched tab's own answer (the joined tab's reload may reach the server later)
                return activity.llListNull.getVisibility() == View.GONE && activity.lv.getAdapter() != null
                        && activity.lv.getAdapter().getCount() > activity.lv.getHeaderViewsCount() + activity.lv.getFooterViewsCount();
            }
        });

        // The listener is called directly with a null view. Position 1 is the first lottery, L1,
        // which is why "L1" is expected below.
        activity.lv.getOnItemLongClickListener().onItemLongClick(activity.lv, null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming sends the dismiss request asynchronously, so the test waits until it is
        // recorded.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rule.server.lastRequest("/api/lottery/dismiss") != null;
            }
        });

        assertEquals("L1", rule.server.lastRequest("/api/lottery/dismiss").fields.get("lotteryId"));
    }
}
