/*
 * Robolectric tests of the game-room plugin fragments, hosted in GroupChatActivity, with XmppRule
 * supplying the user and the room. setUp opens a room and enters it before the host is built, so
 * each plugin finds a joined room. The helper click attaches a plugin and triggers it, then
 * presses one button on the dialog that was shown last. The room's recorded commands then show
 * which cards reached the server. A second test checks that the song desk stays shut when the
 * plugin's bundle carries the room's song switch.
 */
package com.zalvotec.who.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.zalvotec.common.util.XMPPCmdHelper;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.XmppRule;
import com.zalvotec.who.activity.GroupChatActivity;
import com.zalvotec.who.message.interfaces.PluginInteract;
import com.zalvotec.who.message.plugin.ComeOnPluginFragment;
import com.zalvotec.who.message.plugin.MusicPluginFragment;
import com.zalvotec.who.message.plugin.PausePluginFragment;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.XmppRoomStandIn;

/**
 * The plugins of game rooms: the come-on and pause cards, each sent to the room's server once the
 * user confirms it, and the song desk that a room may forbid (RoomContainerActivityTest opens it).
 */
@RunWith(RobolectricTestRunner.class)
public class RoomPluginsTest {
    @Rule
    public XmppRule xmpp = new XmppRule();

    private GroupChatActivity host;

    @Before
    public void setUp() throws Exception {
        // The user, the room id in SettingManager and the room entry must all be in place before
        // GroupChatActivity is built.
        xmpp.user("1001");
        SettingManager.getInstance().setRoomId(xmpp.room.openRoom());
        XMPPCmdHelper.enterRoom(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(GroupChatActivity.class).setup().get();
    }

    @Test
    public void cardGoesOnConfirmOnly() throws Exception {
        // The cancelled pause comes first, so a pause sent by mistake would still show up in the
        // count below.
        click(new PausePluginFragment(), DialogInterface.BUTTON_NEGATIVE);
        click(new ComeOnPluginFragment(), DialogInterface.BUTTON_POSITIVE);
        click(new PausePluginFragment(), DialogInterface.BUTTON_POSITIVE);
        // Confirmed cards reach the room asynchronously, so the test polls until both command
        // types have arrived.
        xmpp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return xmpp.room.lastCommand("comeOn") != null && xmpp.room.lastCommand("pause") != null;
            }
        });

        // The wait alone only proves that at least one pause arrived; counting exactly 1 shows
        // that the negative button sent nothing.
        int pauses = 0;
        for (XmppRoomStandIn.Command command : xmpp.room.commands()) {
            if ("pause".equals(command.type)) {
                pauses++;
            }
        }
        assertEquals(1, pauses);
    }

    @Test
    public void songDeskStaysClosedWhenTheRoomForbidsSongs() {
        MusicPluginFragment music = new MusicPluginFragment();
        // The fragment is added without a container so that it is attached to the host before
        // onPluginClick runs.
        host.getSupportFragmentManager().beginTransaction().add(music, null).commitNow();
        Bundle forbidden = new Bundle();
        forbidden.putInt("room_func_switch", 2);
        // The bundle carries room_func_switch 2, and the test expects a toast and no started
        // activity.
        music.onPluginClick(null, 2, forbidden);
        assertEquals("房间禁止点歌", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /**
     * commitNow attaches the plugin synchronously; the dialog read afterwards must be the one this
     * plugin just showed, so calls to click must not overlap.
     */
    private void click(Fragment plugin, int button) {
        host.getSupportFragmentManager().beginTransaction().add(plugin, null).commitNow();
        ((PluginInteract) plugin).onPluginClick(null, 1, new Bundle());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }
}
