/*
 * Robolectric tests for the room list, run with ServerRule answering HTTP paths and a BrokerRule
 * set up for the "chat" and "ball" connections. setUp stores the signed-in uid and the house types
 * on offer, answers getRoomList with one own and one public group, builds RoomActivity, and waits
 * until the list shows three rows. One test taps the own room and follows the join chain to
 * RoomContainerActivity. The other buys a room through the menu and two dialogs, then checks the
 * buy request and that the list is loaded a second time.
 */
package com.zalvotec.who.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;

import com.zalvotec.common.util.CocosFileUtils;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.BrokerRule;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RoomActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();
    @Rule
    public BrokerRule broker = new BrokerRule("chat", "ball");

    private ActivityController<RoomActivity> controller;
    private RoomActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        SettingManager.getInstance().setUid("1001");
        // Two house types keyed "0" and "1". The buy test picks row 0 of the type dialog and
        // expects type "0" in the request.
        SettingManager.getInstance().setBuyHouse("{\"0\":{\"name\":\"小屋\",\"money\":\"100\"},\"1\":{\"name\":\"别墅\",\"money\":\"1000\"}}");
        rule.server.answer("/api/getRoomList", "{\"own\":{\"desc\":\"我的房间\",\"roomList\":[{\"room_id\":\"8001\",\"claim\":\"hi\"}]},"
                + "\"pub\":{\"desc\":\"公共房间\",\"roomList\":[{\"room_id\":\"8002\"}]}}");
        // as the play tab opens it
        controller = Robolectric.buildActivity(RoomActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RoomActivity.class)).setup();
        activity = controller.get();
        list = (ListView) activity.findViewById(R.id.lv);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Three rows are the pull-to-refresh header plus the own group and the public
                // group.
                return list.getAdapter() != null && list.getAdapter().getCount() == 3;
            }
        });
    }

    @After
    public void tearDown() {
        // Takes the activity through its whole lifecycle, so it does not outlive the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void tappedRoomIsJoinedThroughTheChainToItsRoomScreen() throws Exception {
        // The join chain asks in turn for the game type, the game config and the room to join.
        // wantJoin answers room 8001, which is the id the started room screen carries.
        rule.server.answer("/api/game/getGameType", "{\"code\":0,\"msg\":\"\",\"data\":{\"gameType\":\"9\",\"cocosGameName\":\"ball\",\"version\":\"1\"}}");
        rule.server.answer("/api/game/gameConfig", "{\"code\":0,\"msg\":\"\",\"data\":{\"gameName\":\"ball\"}}");
        rule.server.answer("/api/game/wantJoin", "{\"code\":0,\"msg\":\"\",\"data\":{\"roomId\":\"8001\"}}");
        // The local ball game files are written with version 1, the same version the getGameType
        // answer reports.
        File game = new File(CocosFileUtils.cocosBaseDir, "ball");
        game.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(game, "version.json"));
        out.write("{\"version\":\"1\"}".getBytes("utf-8"));
        out.close();

        // the list's first row is its pull-to-refresh header
        assertEquals("我的房间", ((com.beldavia.bean.Room.RoomInfo) list.getItemAtPosition(1)).desc);
        shadowOf(list).performItemClick(1);
        Intent room = ServerRule.nextStarted(activity);
        assertEquals(RoomContainerActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("8001", room.getStringExtra(RoomContainerActivity.KEY_ROOM_ID));
        // The game-type lookup is made with the tapped room's id.
        assertEquals("8001", rule.server.lastRequest("/api/game/getGameType").fields.get("roomId"));
    }

    @Test
    public void boughtRoomCarriesItsSloganAndTheListReloads() throws Exception {
        rule.server.answer("/api/buyHouse", "{\"answer\":\"success\",\"desc\":\"购买成功\"}");

        shadowOf(activity).clickMenuItem(R.id.menu_buy_room);
        // Runs the pending transaction, so the ActionDialogFragment exists before it is looked up
        // by tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        ListView types = (ListView) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ActionDialogFragment"))
                .getDialog().findViewById(R.id.action_list_view);
        shadowOf(types).performItemClick(0);
        // The type choice opens a second dialog, tagged "dialog", which asks for the room's
        // slogan.
        activity.getSupportFragmentManager().executePendingTransactions();
        Dialog slogan = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((EditText) slogan.findViewById(R.id.input)).setText("欢迎");
        slogan.findViewById(R.id.button_accept).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The toast shows the desc from the buyHouse answer.
                return "购买成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        Map<String, String> fields = rule.server.lastRequest("/api/buyHouse").fields;
        assertEquals("0", fields.get("type"));
        assertEquals("欢迎", fields.get("claim"));
        assertEquals("1001", fields.get("uid"));
        // A second getRoomList request, after the one made in setUp, shows that the list was
        // reloaded after the purchase.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int loads = 0;
                for (standin.ApiStandIn.Request request : rule.server.getRequests()) {
                    loads += request.path.equals("/api/getRoomList") ? 1 : 0;
                }
                return loads == 2;
            }
        });
    }
}
