/*
 * Tests the mission list, the sign-in calendar and the badge wall under Robolectric, with
 * ServerRule standing in for the backend. Each test first registers canned JSON for a path with
 * rule.server.answer, because the screens load as soon as they are set up. It then drives views by
 * position or tag and waits with ServerRule.waitFor, since the UI changes only after a response is
 * handled. Last, it checks what the UI shows and the fields the stub server recorded for each
 * request. SettingManager's uid is set before every test, and the JSON constants feed both the
 * server answers and intent extras.
 */
package com.zalvotec.who.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beldavia.bean.SignData;
import com.google.gson.Gson;
import com.zalvotec.model.PushModel;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.App;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class MissionScreensTest {
    /**
     * Two groups with two missions and one mission flatten into five adapter rows: a header at 0,
     * missions 11 and 12 at 1 and 2, the second header at 3 and mission 21 at 4. The tests below
     * index rows by these positions.
     */
    private static final String MISSIONS = "{\"code\":0,\"msg\":\"\",\"data\":{\"missionGroups\":["
            + "{\"title\":\"每日任务\",\"type\":1,\"desc\":\"每天刷新\",\"missions\":["
            + "{\"id\":11,\"title\":\"玩一局\",\"prize\":\"10金币\",\"status\":1},"
            + "{\"id\":12,\"title\":\"送一朵花\",\"prize\":\"5金币\",\"status\":0}]},"
            + "{\"title\":\"成就\",\"type\":2,\"missions\":[{\"id\":21,\"title\":\"赢十局\",\"prize\":\"徽章\",\"status\":0}]}]}}";

    /**
     * One month with four days whose status values are 4, 1, 3 and 0 at positions 0 to 3, no
     * re-signs left, and reward days 1 (gotIt 1) and 3 (gotIt 0). It serves as the getSignRecords
     * payload and, after parsing with Gson, as the sign-in screen's extra.
     */
    private static final String SIGN_DATA = "{\"rewardStr\":\"连续签到有奖\",\"months\":[{\"themeColor\":\"#2B2440\","
            + "\"consEnglishName\":\"aries\",\"consName\":\"白羊座\",\"timeZone\":\"3.21-4.19\",\"signInCount\":1,"
            + "\"resignInLeftCount\":0,\"resignInMoney\":100,\"firstDayWeek\":1,\"days\":["
            + "{\"date\":\"2017-03-21\",\"status\":4},{\"date\":\"2017-03-22\",\"status\":1},"
            + "{\"date\":\"2017-03-23\",\"status\":3},{\"date\":\"2017-03-24\",\"status\":0}],"
            + "\"rewardDays\":[{\"number\":1,\"gotIt\":1},{\"number\":3,\"gotIt\":0}]}]}";

    /**
     * One group of two honors gives three rows: the header at 0, a status 2 honor at 1, and the
     * status 1 honor with missionId 31 at 2, whose prize the dialog test claims.
     */
    private static final String HONORS = "{\"code\":0,\"msg\":\"\",\"data\":{\"owner\":{\"name\":\"Ann\",\"icon\":\"\","
            + "\"honorCount\":2,\"achievePoints\":30},\"honorGroups\":[{\"title\":\"游戏\",\"type\":1,\"honors\":["
            + "{\"name\":\"新手\",\"status\":2,\"missionId\":30},{\"name\":\"高手\",\"status\":1,\"missionId\":31}]}]}}";

    /**
     * The stub server answers registered paths and records each request with its fields.
     * lastRequest returns null for a path that has not been requested, which several tests assert.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    @Before
    public void account() {
        // Requests carry this uid, as the list and prize assertions check.
        SettingManager.getInstance().setUid("1001");
    }

    /**
     * ButterKnife's click listeners take no second click until the main looper runs again.
     */
    @After
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // An exact 480 by 2000 measure and layout binds every row. Without it,
        // findViewHolderForAdapterPosition returns null for positions that were never laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static void waitForItems(final RecyclerView list, final int count) throws Exception {
        // Polls until the adapter exists and holds exactly count rows. The list fills only after
        // the server answers, so reading the count straight after setup could see no adapter or an
        // older count.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
    }

    private static PopupWindow latestPopup() {
        // Robolectric's record of the last PopupWindow shown in the application. It is null when
        // none has been shown, which the award test allows for.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(View parent, int id) {
        // The cast means id must name a TextView inside parent.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private MissionActivity openMissions() throws Exception {
        // The answer is registered before the activity is built because setup starts the load.
        // Waiting for five rows (two headers plus three missions) hands callers the whole list.
        rule.server.answer("/api/mission/list", MISSIONS);
        MissionActivity activity = Robolectric.buildActivity(MissionActivity.class).setup().get();
        waitForItems((RecyclerView) activity.findViewById(R.id.mission_list), 5);
        return activity;
    }

    @Test
    public void missionsAreListedUnderTheirGroups() throws Exception {
        // Row 1 (status 1) shows its receive button and row 2 (status 0) hides it. The empty view
        // stays gone because rows exist, and the load request carries the uid set in account.
        MissionActivity activity = openMissions();

        RecyclerView list = laidOut((RecyclerView) activity.findViewById(R.id.mission_list));
        assertEquals("每日任务", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.header_title));
        assertEquals("玩一局", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.mission_title));
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mission_receive_btn).getVisibility());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.mission_receive_btn).getVisibility());
        assertEquals("成就", text(list.findViewHolderForAdapterPosition(3).itemView, R.id.header_title));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals("1001", rule.server.lastRequest("/api/mission/list").fields.get("uid"));
    }

    @Test
    public void receivedPrizeRemovesTheMission() throws Exception {
        // After a code 0 answer, the claimed mission's row is removed, so five rows become four.
        // The toast shows the desc from the response data, and missionId 11 comes from row 1.
        rule.server.answer("/api/mission/acceptPrize", "{\"code\":0,\"msg\":\"\",\"data\":{\"desc\":\"获得10金币\"}}");
        MissionActivity activity = openMissions();
        RecyclerView list = laidOut((RecyclerView) activity.findViewById(R.id.mission_list));

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mission_receive_btn).performClick();
        waitForItems(list, 4);

        assertEquals("11", rule.server.lastRequest("/api/mission/acceptPrize").fields.get("missionId"));
        assertEquals("获得10金币", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedPrizeKeepsTheMissionAndSaysWhy() throws Exception {
        // A non-zero code shows msg as a toast and keeps all five rows. Waiting for the toast
        // first ensures the response was handled before the count is read.
        rule.server.answer("/api/mission/acceptPrize", "{\"code\":5,\"msg\":\"还没完成\"}");
        MissionActivity activity = openMissions();
        RecyclerView list = laidOut((RecyclerView) activity.findViewById(R.id.mission_list));

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mission_receive_btn).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "还没完成".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void longPressDeletesAMission() throws Exception {
        // In the first round the server refuses with code 5, so the toast shows its msg and row 4
        // (mission 21) stays. The answer is then replaced with code 0. A fresh long press opens a
        // new menu, and its item 0 removes the row, leaving four.
        rule.server.answer("/api/mission/abandon", "{\"code\":5,\"msg\":\"不能删除\"}");
        MissionActivity activity = openMissions();
        RecyclerView list = laidOut((RecyclerView) activity.findViewById(R.id.mission_list));

        list.findViewHolderForAdapterPosition(4).itemView.performLongClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "不能删除".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(5, list.getAdapter().getItemCount());

        rule.server.answer("/api/mission/abandon", "{\"code\":0,\"msg\":\"\"}");
        list.findViewHolderForAdapterPosition(4).itemView.performLongClick();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(0);
        waitForItems(list, 4);

        assertEquals("21", rule.server.lastRequest("/api/mission/abandon").fields.get("missionId"));
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cardsClearTheirBadgesAndOpenSignInAndTheBadgeWall() throws Exception {
        // Two push badge keys are marked before the activity opens so the card badge starts
        // visible. commit writes the preferences synchronously, so they are in place before setup
        // runs.
        App.getContext().getSharedPreferences("push_badges", Context.MODE_PRIVATE).edit()
                .putBoolean("1004", true).putBoolean("1006", true).commit();
        rule.server.answer("/api/mission/getSignRecords", "{\"code\":0,\"msg\":\"\",\"data\":" + SIGN_DATA + "}");
        final MissionActivity activity = openMissions();
        assertEquals(View.VISIBLE, activity.cardBadge.getVisibility());

        // One tap on the card hides its badge and starts SignInActivity, with the getSignRecords
        // data parsed into the SignData extra.
        activity.findViewById(R.id.rl_card).performClick();
        assertEquals(View.GONE, activity.cardBadge.getVisibility());
        Intent signIn = ServerRule.nextStarted(activity);
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("aries", ((SignData) signIn.getSerializableExtra("sign_data")).getMonths().get(0).getConsEnglishName());

        // The badge wall opens for the current uid. After that tap, the badge view is gone and
        // PushModel reports neither key.
        activity.findViewById(R.id.rl_badge).performClick();
        Intent badges = shadowOf(activity).getNextStartedActivity();
        assertEquals(BadgeActivity.class.getName(), badges.getComponent().getClassName());
        assertEquals("1001", badges.getStringExtra(BadgeActivity.USER_ID_EXTRA));
        assertEquals(View.GONE, activity.badgeView.getVisibility());
        assertTrue(!PushModel.getInstance().hasBadge("1004") && !PushModel.getInstance().hasBadge("1006"));
    }

    private SignInActivity openSignIn() {
        // Builds the sign-in screen straight from SIGN_DATA as its extra, so the calendar needs no
        // load request.
        Intent intent = new Intent(App.getContext(), SignInActivity.class)
                .putExtra("sign_data", new Gson().fromJson(SIGN_DATA, SignData.class));
        return Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
    }

    private static Fragment month(SignInActivity activity) {
        // Idling the main looper lets pending fragment transactions commit before the month page
        // is read as the first fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void todayIsSignedInAndTheRewardShown() throws Exception {
        // Tapping day position 2 (status 3) posts signIn with constellation aries, that day's date
        // and type 3. The wait ends when the counter reflects signInCount 2 from the response, and
        // the popup then shows the response's awardDesc.
        rule.server.answer("/api/mission/signIn", "{\"code\":0,\"msg\":\"\",\"data\":{\"signInCount\":2,"
                + "\"resignInLeftCount\":0,\"resignInMoney\":100,\"awardDesc\":\"10金币\",\"rewardDays\":[{\"number\":1,\"gotIt\":1},{\"number\":3,\"gotIt\":0}]}}");
        SignInActivity activity = openSignIn();
        final View page = month(activity).getView();
        assertEquals("连续签到有奖", text(activity.findViewById(android.R.id.content), R.id.sign_desc_tv));
        assertEquals("白羊座", text(page, R.id.constellation_name));

        RecyclerView days = laidOut((RecyclerView) page.findViewById(R.id.month_view));
        days.findViewHolderForAdapterPosition(2).itemView.performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(page, R.id.sign_in_day_count).startsWith("本月已签到2天");
            }
        });

        assertEquals("aries", rule.server.lastRequest("/api/mission/signIn").fields.get("constellation"));
        assertEquals("2017-03-23", rule.server.lastRequest("/api/mission/signIn").fields.get("date"));
        assertEquals("3", rule.server.lastRequest("/api/mission/signIn").fields.get("type"));
        PopupWindow popup = latestPopup();
        assertEquals("10金币", text(popup.getContentView(), R.id.award_desc));
    }

    @Test
    public void missedDayWithoutReSignsLeftIsRefused() {
        // Day position 1 is tapped while resignInLeftCount is 0. The assertions run right after
        // the click, so the refusal toast comes from a local check, and the null lastRequest
        // proves no signIn was sent.
        SignInActivity activity = openSignIn();
        RecyclerView days = laidOut((RecyclerView) month(activity).getView().findViewById(R.id.month_view));

        days.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals(activity.getString(R.string.resign_no_left_count), ShadowToast.getTextOfLatestToast());
        assertNull(rule.server.lastRequest("/api/mission/signIn"));
    }

    @Test
    public void reachedRewardIsClaimedAndScratched() throws Exception {
        rule.server.answer("/api/mission/award", "{\"code\":0,\"msg\":\"\",\"data\":{\"awardDesc\":\"50金币\"}}");
        SignInActivity activity = openSignIn();
        View page = month(activity).getView();

        page.findViewWithTag("award_view:1").performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PopupWindow popup = latestPopup();
                return popup != null && popup.getContentView().findViewById(R.id.scratch_view) != null;
            }
        });

        assertEquals("1", rule.server.lastRequest("/api/mission/award").fields.get("dayNum"));
        assertEquals("50金币", text(latestPopup().getContentView(), R.id.award_desc));
        assertEquals(View.GONE, page.findViewWithTag("award_view:1").findViewById(R.id.reward_tv).getVisibility());
    }

    private BadgeActivity openBadges() throws Exception {
        // The wall loads for the uid passed as the extra. Three rows mean the header plus two
        // honors. The extra idle runs main-looper work still pending after the rows arrive.
        rule.server.answer("/api/mission/honorList", HONORS);
        Intent intent = new Intent(App.getContext(), BadgeActivity.class).putExtra(BadgeActivity.USER_ID_EXTRA, "1001");
        BadgeActivity activity = Robolectric.buildActivity(BadgeActivity.class, intent).setup().get();
        waitForItems((RecyclerView) activity.findViewById(R.id.badge_list), 3);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void badgeWallShowsTheOwnerAndTheBadges() throws Exception {
        // The header shows the owner's name, and honorCount 2 and achievePoints 30 are formatted
        // into the counts. The load request sends the extra's uid as ownerId.
        BadgeActivity activity = openBadges();

        assertEquals("Ann", text(activity.findViewById(android.R.id.content), R.id.name));
        assertEquals("2个徽章", text(activity.findViewById(android.R.id.content), R.id.badge_count));
        assertEquals("30成就点", text(activity.findViewById(android.R.id.content), R.id.achievement_count));
        RecyclerView list = laidOut((RecyclerView) activity.findViewById(R.id.badge_list));
        assertEquals("游戏", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.header_title));
        assertEquals("高手", text(list.findViewHolderForAdapterPosition(2).itemView, R.id.badge_name));
        assertEquals("1001", rule.server.lastRequest("/api/mission/honorList").fields.get("ownerId"));
    }

    @Test
    public void receivableBadgesPrizeIsTakenFromItsDialog() throws Exception {
        rule.server.answer("/api/mission/acceptPrize", "{\"code\":0,\"msg\":\"\",\"data\":{\"desc\":\"获得徽章奖励\"}}");
        BadgeActivity activity = openBadges();
        RecyclerView list = laidOut((RecyclerView) activity.findViewById(R.id.badge_list));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View received = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        assertEquals(View.GONE, received.findViewById(R.id.get_badge_btn).getVisibility());
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView()
                .findViewById(R.id.get_badge_btn).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts every recorded honorList request, because lastRequest alone cannot tell
                // the reload apart from the first load.
                int loads = 0;
                for (ApiStandIn.Request request : rule.server.getRequests()) {
                    loads += request.path.equals("/api/mission/honorList") ? 1 : 0;
                }
                return loads == 2;
            }
        });

        assertEquals("获得徽章奖励", ShadowToast.getTextOfLatestToast());
        assertEquals("31", rule.server.lastRequest("/api/mission/acceptPrize").fields.get("missionId"));
        assertEquals("1001", rule.server.lastRequest("/api/mission/acceptPrize").fields.get("uid"));
    }
}
