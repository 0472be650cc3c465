/*
 * Drives XMPPService against the local prosody server and the game room server that XmppRule
 * starts. XMPPCmdHelper calls start the service, and XmppRule.waitFor delivers those intents and
 * runs the main looper. The service reports what happens by posting Utils.StatusEvent on the
 * default EventBus. This class subscribes in setUp, collects the events in a list, and searches
 * that list with the await and find helpers. Before each test the app is signed in as user 1001.
 */
package com.zalvotec.protocol.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.zalvotec.common.util.XMPPCmdHelper;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.xmpp.message.iq.CreateRoomPacketExtension;
import com.zalvotec.protocol.xmpp.message.iq.JoinPacketExtension;
import com.zalvotec.protocol.xmpp.message.message.ChatPacketExtension;
import com.zalvotec.protocol.xmpp.message.message.CmdPacketExtension;
import com.zalvotec.who.XmppRule;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.XmppRoomStandIn;

@RunWith(RobolectricTestRunner.class)
public class XMPPServiceTest {
    @Rule
    public XmppRule xmpp = new XmppRule();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Events pile up for the whole test and leave only through clear(). Because find returns the
     * earliest match, a later event with the same status stays hidden until the list is cleared.
     */
    private final List<Utils.StatusEvent> events = new ArrayList<>();

    /**
     * EventBus finds this handler by its method name and calls it on the main thread, which
     * happens while waitFor runs the looper.
     */
    public void onEventMainThread(Utils.StatusEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        // Registers before signing in, so no status event from the start of the test is missed.
        // tearDown unregisters, so later tests do not feed this instance.
        EventBus.getDefault().register(this);
        xmpp.user("1001");
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * The first event of the status (from the user, when fromUid is given), once it arrived.
     */
    private Utils.StatusEvent await(final Utils.STATUS status, final String fromUid) throws Exception {
        xmpp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The condition can only answer yes or no, so after the wait find runs once more
                // to return the event itself.
                return find(status, fromUid) != null;
            }
        });
        return find(status, fromUid);
    }

    private Utils.StatusEvent await(Utils.STATUS status) throws Exception {
        return await(status, null);
    }

    private Utils.StatusEvent find(Utils.STATUS status, String fromUid) {
        for (Utils.StatusEvent event : events) {
            // A null fromUid matches any sender.
            if (event.status == status && (fromUid == null || fromUid.equals(event.fromUid))) {
                return event;
            }
        }
        return null;
    }

    /**
     * Puts the room number into SettingManager before enterRoom. Waiting for USER_JOIN from 1001
     * makes sure the app's own user is in the room before the test goes on.
     */
    private String enterNewRoom() throws Exception {
        String number = xmpp.room.openRoom();
        SettingManager.getInstance().setRoomId(number);
        XMPPCmdHelper.enterRoom(context);
        await(Utils.STATUS.USER_JOIN, "1001");
        return number;
    }

    @Test
    public void roomCommandReachesTheServerWithItsValues() throws Exception {
        final String number = enterNewRoom();

        // Sends count 3 and dice 4. The wait ends once the room server has recorded a "shout"
        // command, whose room, sender and data are then checked.
        XMPPCmdHelper.sendShoutCommand(context, 3, 4);
        xmpp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return xmpp.room.lastCommand("shout") != null;
            }
        });

        XmppRoomStandIn.Command shout = xmpp.room.lastCommand("shout");
        assertEquals(number, shout.room);
        assertEquals("1001", shout.uid);
        assertEquals(3, shout.data.getInt("count"));
        assertEquals(4, shout.data.getInt("dice"));
    }

    @Test
    public void serverStanzasArriveAsTheEventsTheScreensHandle() throws Exception {
        String number = enterNewRoom();

        // All three stanzas go out before any await. The awaits search the collected events, so
        // the order in which they arrive does not matter.
        xmpp.room.send(number, "LIAR_SHOUT", "1002", "{\"count\":3,\"dice\":4}", null);
        xmpp.room.send(number, "GAME_LIAR_START", null, "{\"startUserInfoList\":[{\"uid\":\"1001\",\"position\":\"1\"}]}", null);
        xmpp.room.say(number, "欢迎");

        Utils.StatusEvent shout = await(Utils.STATUS.LIAR_SHOUT);
        assertEquals("1002", shout.fromUid);
        assertEquals(3, ((CmdPacketExtension.CMDData) shout.extraObj).count);
        assertEquals(4, ((CmdPacketExtension.CMDData) shout.extraObj).dice);
        CmdPacketExtension start = (CmdPacketExtension) await(Utils.STATUS.GAME_LIAR_START).extraObj;
        assertEquals("1", start.startUserInfoList.get(0).position);
        Utils.StatusEvent chat = await(Utils.STATUS.GROUP_CHAT);
        // Chat sent through room.say arrives with "host" as its sender.
        assertEquals("host", chat.fromUid);
        assertEquals("欢迎", ((ChatPacketExtension) chat.extraObj).content);
    }

    @Test
    public void dispatcherAnswersRoomRequests() throws Exception {
        XMPPCmdHelper.createGameRoom(context, "3");
        // The created answer carries the roomNum that the last join uses.
        CreateRoomPacketExtension created = (CreateRoomPacketExtension) await(Utils.STATUS.CREATE_ROOM_SUCCESS).extraObj;
        assertEquals("3", xmpp.room.lastCommand("createRoom").data.getString("gameType"));

        // Room 999 is refused: the answer has a null roomId and a deny reason.
        XMPPCmdHelper.joinRoom(context, "999");
        JoinPacketExtension refused = (JoinPacketExtension) await(Utils.STATUS.JOIN_ROOM_RETURN).extraObj;
        assertNull(refused.roomId);
        assertEquals("房间不存在", refused.denyReason);

        // Clearing is needed because find returns the first JOIN_ROOM_RETURN. Without it, the last
        // await would return the refusal again instead of the new answer.
        events.clear();
        XMPPCmdHelper.joinRoom(context, created.roomNum);
        assertEquals(created.roomNum, ((JoinPacketExtension) await(Utils.STATUS.JOIN_ROOM_RETURN).extraObj).roomId);
    }
}
