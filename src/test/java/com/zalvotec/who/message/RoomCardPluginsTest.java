package com.zalvotec.who.message;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.zalvotec.common.util.XMPPCmdHelper;
import com.zalvotec.who.XmppRule;
import com.zalvotec.who.activity.GroupChatActivity;
import com.zalvotec.who.message.interfaces.PluginInteract;
import com.zalvotec.who.message.plugin.ComeOnPluginFragment;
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

import standin.XmppRoomStandIn;

/**
 * The come-on and pause cards of a game room: each is sent to the room's server once the user
 * confirms it.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomCardPluginsTest {
    @Rule
    public XmppRule xmpp = new XmppRule();

    private GroupChatActivity host;

    @Before
    public void setUp() throws Exception {
        xmpp.user("1001");
        XMPPCmdHelper.enterRoom(RuntimeEnvironment.getApplication(), xmpp.room.openRoom());
        host = Robolectric.buildActivity(GroupChatActivity.class).setup().get();
    }

    @Test
    public void cardGoesOnConfirmOnly() throws Exception {
        click(new PausePluginFragment(), DialogInterface.BUTTON_NEGATIVE);
        click(new ComeOnPluginFragment(), DialogInterface.BUTTON_POSITIVE);
        click(new PausePluginFragment(), DialogInterface.BUTTON_POSITIVE);
        xmpp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return xmpp.room.lastCommand("comeOn") != null && xmpp.room.lastCommand("pause") != null;
            }
        });

        int pauses = 0;
        for (XmppRoomStandIn.Command command : xmpp.room.commands()) {
            if ("pause".equals(command.type)) {
                pauses++;
            }
        }
        assertEquals(1, pauses);
    }

    private void click(Fragment plugin, int button) {
        host.getSupportFragmentManager().beginTransaction().add(plugin, null).commitNow();
        ((PluginInteract) plugin).onPluginClick(null, 1, new Bundle());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }
}
