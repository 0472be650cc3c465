/*
 * Drives the play tab for a user who is not yet logged in to the chat server. A game card, or a
 * game type picked in the create-room dialog, must end on the room screen with the room id that
 * SettingManager stores. Each test builds a fresh tab host through showPlayTab, which also sets
 * the controller that stop() destroys. The tall screen qualifier keeps every row of the list on
 * screen, so the view holders the tests click exist.
 */
package com.zalvotec.who.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.xmpp.ElementConstant;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;
import com.zalvotec.who.XmppRule;
import com.zalvotec.who.fragment.dialog.BaseOptionDialogFragment;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h3000dp")
public class EntryFragmentLoginTest {
    @Rule
    public ServerRule rule = new ServerRule();
    @Rule
    public XmppRule xmpp = new XmppRule();

    /**
     * Only showPlayTab sets this. Because stop() calls destroy() on it, every test must call
     * showPlayTab first.
     */
    private ActivityController<TabHostActivity> controller;

    @After
    public void stop() {
        // the tab's end forgets the login it handled, as the app's does
        controller.destroy();
    }

    /**
     * Shows the play tab in a new tab host, the user not yet logged in to the chat server, and
     * waits until its list holds the given card.
     */
    private RecyclerView showPlayTab(EntryFragment fragment, final int card) throws Exception {
        // The chat user is given to the XMPP rule before the tab host exists, so the tab starts
        // with that user not yet logged in.
        xmpp.user("1001");
        controller = Robolectric.buildActivity(TabHostActivity.class).setup();
        controller.get().show(fragment);
        final RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
        // The item count alone is not enough. findViewHolderForAdapterPosition returns null until
        // the card's row is laid out, so both conditions are polled.
        xmpp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 9 && list.findViewHolderForAdapterPosition(card) != null;
            }
        });
        return list;
    }

    @Test
    public void aGameCardLogsInAndEntersARoomTheDispatcherGives() throws Exception {
        EntryFragment fragment = EntryFragment.newInstance();
        RecyclerView list = showPlayTab(fragment, 3);
        TabHostActivity activity = controller.get();

        // Clicking the card's background starts the login and the room entry. The result is read
        // from the room screen's intent.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.rl_game_bg).performClick();

        Intent room = xmpp.roomScreen(activity);
        assertEquals("entry", room.getStringExtra("action"));
        assertNotNull(room.getStringExtra("roomId"));
        // The id in the intent must equal the one kept in the settings, so the screen and the
        // stored state name the same room.
        assertEquals(SettingManager.getInstance().getRoomId(), room.getStringExtra("roomId"));
    }

    @Test
    public void aGameTypePickedBeforeTheLoginCreatesARoomOfThatGame() throws Exception {
        final EntryFragment fragment = EntryFragment.newInstance();
        RecyclerView list = showPlayTab(fragment, 2);
        TabHostActivity activity = controller.get();
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.temporary_room_layout).performClick();
        // The picker appears as a child fragment after the click, so the test polls until the tag
        // "option_dialog" is found.
        xmpp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.getChildFragmentManager().findFragmentByTag("option_dialog") != null;
            }
        });
        BaseOptionDialogFragment picker = (BaseOptionDialogFragment) fragment.getChildFragmentManager().findFragmentByTag("option_dialog");
        RecyclerView options = (RecyclerView) picker.getView().findViewById(R.id.option_list);
        // Nothing lays out the dialog's list in this test, so it is measured and laid out at 480
        // by 800 by hand. Without this, findViewHolderForAdapterPosition(1) returns null.
        options.measure(0, 0);
        options.layout(0, 0, 480, 800);
        // the second game type of the server's list: draw and guess, "2"
        options.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent room = xmpp.roomScreen(activity);
        // The create-room command sent to the XMPP room must carry gameType "2", the option
        // clicked at position 1.
        assertEquals("2", xmpp.room.lastCommand(ElementConstant.CREATE_ROOM_ELEMENT).data.optString("gameType"));
        assertEquals(SettingManager.getInstance().getRoomId(), room.getStringExtra("roomId"));
    }
}
