/*
 * Exercises the play tab for user 1001: the header with coins and level, the room and game rows,
 * the screens their entries start, the create-room picker, joining by room number, recommended
 * rooms and games the server denies. start() stores the user and the userInfo reply before
 * building the tab host. Most tests then call showTab, which attaches a new EntryFragment and
 * waits until its nine rows are laid out. A click that starts a screen is followed by next(),
 * which drains the main looper before reading the recorded intent.
 */
package com.zalvotec.who.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zalvotec.common.util.XMPPCmdHelper;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;
import com.zalvotec.who.XmppRule;
import com.zalvotec.who.activity.CaiCaiActivity;
import com.zalvotec.who.activity.CoinPayActivity;
import com.zalvotec.who.activity.MissionActivity;
import com.zalvotec.who.activity.RoomActivity;
import com.zalvotec.who.activity.SlaveActivity;
import com.zalvotec.who.fragment.dialog.BaseOptionDialogFragment;
import com.zalvotec.who.fragment.dialog.EditDialogFragment;
import com.zalvotec.who.login.SplashActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h3000dp")
public class EntryFragmentTest {
    @Rule
    public ServerRule rule = new ServerRule();
    @Rule
    public XmppRule xmpp = new XmppRule();

    /**
     * destroyed in stop(), so the fragment it hosts stops receiving later tests' events
     */
    private ActivityController<TabHostActivity> controller;
    private TabHostActivity activity;
    private EntryFragment fragment;
    /**
     * Set by showTab, or by aDeniedGameSaysWhy. row() reads it, so it is only usable after one of
     * those has run.
     */
    private RecyclerView list;

    @Before
    public void start() {
        // The uid and name are stored before the activity is built, so the header has them when it
        // first draws.
        SettingManager.getInstance().setUid("1001");
        SettingManager.getInstance().setName("阿蓝");
        // The header later shows this money as " 1500", and the slave entry's intent carries this
        // uid.
        rule.server.answer("/api/userInfo", "{\"uid\":\"1001\",\"username\":\"阿蓝\",\"money\":\"1500\",\"score\":\"320\",\"rose_count\":\"0\"}");
        controller = Robolectric.buildActivity(TabHostActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        // the tab stops listening to the XMPP events of later tests
        controller.destroy();
    }

    private void showTab() throws Exception {
        fragment = EntryFragment.newInstance();
        activity.show(fragment);
        list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
        // Position 8 is the last of the nine rows. Waiting for its holder means the tall screen
        // has laid out every row that row() is asked for.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 9 && list.findViewHolderForAdapterPosition(8) != null;
            }
        });
    }

    /**
     * Returns a laid-out row's view. The holder is null for a row that is not on screen, so this
     * throws if called before the wait in showTab.
     */
    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The main looper is idled first so a start posted by the click has run. Otherwise
     * getNextStartedActivity could still return null.
     */
    private Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheUserHeaderTheGamesAndTheRows() throws Exception {
        showTab();
        // The coins, the room grid and the nearby users come from separate requests that finish at
        // different times, so all three are waited for together.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) row(0).findViewById(R.id.tv_coin)).getText().toString().equals(" 1500")
                        && ((GridView) row(6).findViewById(R.id.room_view)).getAdapter().getCount() == 2
                        && ((RecyclerView) row(7).findViewById(R.id.recommend_user_list_view)).getAdapter().getItemCount() == 3;
            }
        });

        assertEquals("阿蓝", ((TextView) row(0).findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(" Lv5", ((TextView) row(0).findViewById(R.id.tv_level)).getText().toString());
        assertEquals("我的房间", ((TextView) row(2).findViewById(R.id.vip_room_title)).getText().toString());
        assertEquals("谁是卧底", ((TextView) row(3).findViewById(R.id.game_name)).getText().toString());
        assertEquals("找出你们中间的卧底", ((TextView) row(3).findViewById(R.id.game_desc)).getText().toString());
        // The recommended-rooms request must ask for 4 rooms.
        assertEquals("4", rule.server.lastRequest("/api/getRecommendRooms").fields.get("num"));

        // a redraw shows the same nearby users (and the "more" entry) once
        list.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        // After the rebind the row still holds three items, the same count as before. Binding the
        // row twice does not append the users again.
        assertEquals(3, ((RecyclerView) row(7).findViewById(R.id.recommend_user_list_view)).getAdapter().getItemCount());
    }

    @Test
    public void headerAndRoomEntriesOpenTheirScreens() throws Exception {
        showTab();

        // Each next() takes its intent off the recorded queue, so every assertion sees only the
        // intent started by its own click.
        row(0).findViewById(R.id.ivBuyCoin).performClick();
        assertEquals(CoinPayActivity.class.getName(), next().getComponent().getClassName());
        row(0).findViewById(R.id.ll_caicai).performClick();
        assertEquals(CaiCaiActivity.class.getName(), next().getComponent().getClassName());
        row(0).findViewById(R.id.rl_slave).performClick();
        Intent slave = next();
        assertEquals(SlaveActivity.class.getName(), slave.getComponent().getClassName());
        assertEquals("1001", slave.getStringExtra("ownerUid"));
        row(0).findViewById(R.id.rl_sign).performClick();
        assertEquals(MissionActivity.class.getName(), next().getComponent().getClassName());
        row(0).findViewById(R.id.iv_user_icon).performClick();
        Intent profile = next();
        // The profile screen is matched by its class name as a string, and its intent must carry
        // the current uid.
        assertEquals("com.zalvotec.who.activity.UserDetailActivity", profile.getComponent().getClassName());
        assertEquals("1001", profile.getStringExtra("uid"));
        row(2).findViewById(R.id.vip_room_layout).performClick();
        assertEquals(RoomActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void createRoomPicksAGameType() throws Exception {
        showTab();

        row(2).findViewById(R.id.temporary_room_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The test takes the first child fragment as the picker, so the picker must be the only
        // child fragment at this point.
        BaseOptionDialogFragment picker = (BaseOptionDialogFragment) fragment.getChildFragmentManager().getFragments().get(0);
        assertNotNull(picker);
        // The picker's game types are requested with type "1".
        assertEquals("1", rule.server.lastRequest("/api/getGameTypeList").fields.get("type"));
    }

    @Test
    public void aCocosGameCardStartsItsRoom() throws Exception {
        showTab();

        // Row 8 is a game card whose click asks the server for its game config. The request is
        // made asynchronously, so the test polls for it.
        row(8).findViewById(R.id.rl_game_bg).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rule.server.lastRequest("/api/game/gameConfig") != null;
            }
        });

        assertEquals("1001", rule.server.lastRequest("/api/game/gameConfig").fields.get("gameType"));
    }

    /**
     * Toasts that depend on a server or chat reply show up later, so this polls until the latest
     * toast has the given text.
     */
    private void untilToast(final String text) throws Exception {
        xmpp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void joinByRoomNumberSaysWhyARoomCannotBeEntered() throws Exception {
        // The chat user must be set before showTab, because joining a room goes through the XMPP
        // rule.
        xmpp.user("1001");
        showTab();

        row(2).findViewById(R.id.assigned_room_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is kept so the last case can type into it and press accept, as a user would.
        EditDialogFragment dialog = (EditDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(EntryFragment.DIALOG_TAG);

        // "12a" is not a number, so the toast is asserted with no wait; the input is rejected
        // before any request.
        fragment.onDialogConfirm("12a", EntryFragment.DIALOG_TAG, null);
        assertEquals(activity.getString(R.string.tips_input_correct_roomid), ShadowToast.getTextOfLatestToast());
        // A reply with a nonzero code and a message makes the tab toast that message instead of
        // entering.
        rule.server.answer("/api/game/getGameType", "{\"code\":1,\"msg\":\"房间已关闭\"}");
        fragment.onDialogConfirm("8", EntryFragment.DIALOG_TAG, null);
        untilToast("房间已关闭");
        assertEquals("8", rule.server.lastRequest("/api/game/getGameType").fields.get("roomId"));

        // a game of the app's own rooms, in a room that the dispatcher has not opened
        rule.server.answer("/api/game/getGameType", "{\"code\":0,\"msg\":\"\",\"data\":{\"gameType\":\"1\"}}");
        ((EditText) dialog.getDialog().findViewById(R.id.input)).setText("8001");
        // This time gameType "1" passes, so a join for room 8001 goes to the XMPP room. That room
        // was never opened, so the join fails and its error is toasted.
        dialog.getDialog().findViewById(R.id.button_accept).performClick();
        untilToast("房间不存在");
        assertEquals("8001", xmpp.room.lastCommand("join").data.getString("roomId"));
    }

    @Test
    public void aRecommendedRoomOpens() throws Exception {
        xmpp.user("1001");
        // The room opened here is the one the recommended-rooms reply lists, so the grid holds
        // exactly one entry for it.
        String number = xmpp.room.openRoom();
        rule.server.answer("/api/getRecommendRooms", "[{\"roomId\":\"" + number + "\",\"gameName\":\"谁是卧底\",\"count\":6}]");
        rule.server.answer("/api/game/getGameType", "{\"code\":0,\"msg\":\"\",\"data\":{\"gameType\":\"1\"}}");
        showTab();
        final GridView rooms = (GridView) row(6).findViewById(R.id.room_view);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rooms.getAdapter().getCount() == 1;
            }
        });

        // The click goes through a view the adapter builds for item 0, not one laid out in the
        // grid. The room screen must then open with that room's number.
        rooms.getAdapter().getView(0, null, rooms).performClick();
        assertEquals(number, xmpp.roomScreen(activity).getStringExtra("roomId"));
    }

    @Test
    public void aDeniedGameSaysWhy() throws Exception {
        // Only this test changes the game list, to one game carrying a deny text, so the list has
        // just two rows. That is why it does not use showTab, which waits for nine.
        rule.server.answer("/api/getGameList", "[{\"gameType\":\"1\",\"gameName\":\"谁是卧底\",\"deny\":\"维护中\"}]");
        fragment = EntryFragment.newInstance();
        activity.show(fragment);
        list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null;
            }
        });

        row(1).findViewById(R.id.rl_game_bg).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The deny text is shown as a toast in place of entering the game.
        assertEquals("维护中", ShadowToast.getTextOfLatestToast());
    }
}
