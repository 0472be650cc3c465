/*
 * Exercises the one-to-one chat with three local servers: HTTP stubs, a broker built with "chat",
 * and XMPP. setUp registers 1002 and logs in a second Smack client as that peer, whose incoming
 * messages collect in atPeer. It then builds MainActivity and waits until the app's XMPPService is
 * authenticated as 1001. say() sends from the peer to the app. What the app sends is checked both
 * in atPeer and in the chat RecyclerView. tearDown disconnects the peer, destroys the home screen
 * and takes ChatModel off EventBus.
 */
package com.zalvotec.who.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvotec.config.Config;
import com.zalvotec.model.ChatModel;
import com.zalvotec.model.MqttChatModel;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.xmpp.ElementConstant;
import com.zalvotec.protocol.xmpp.XMPPService;
import com.zalvotec.protocol.xmpp.message.message.ChatPacketExtension;
import com.zalvotec.who.BrokerRule;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;
import com.zalvotec.who.XmppRule;
import com.zalvotec.who.message.PluginsFragment;
import com.zalvotec.who.message.interfaces.PluginInteract;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The one-to-one chat, over XMPP, with user 1002 (a second client on the same server).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    @Rule
    public ServerRule server = new ServerRule();
    @Rule
    public BrokerRule broker = new BrokerRule("chat");
    @Rule
    public XmppRule xmpp = new XmppRule();

    private XMPPTCPConnection peer;
    /**
     * Smack calls the async listener on its own threads while the test thread reads the list,
     * hence a concurrent list.
     */
    private final List<Message> atPeer = new CopyOnWriteArrayList<>();
    private ActivityController<MainActivity> home;
    private ChatActivity activity;

    @Before
    public void setUp() throws Exception {
        xmpp.user("1001");
        xmpp.room.register("1002", XmppRule.PASSWORD);
        // The peer uses the service name Config.uploadServer, the same domain say() addresses, and
        // the port the XMPP rule started. Security is disabled so it connects plainly to the local
        // server.
        peer = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName(Config.uploadServer)
                .setHost("127.0.0.1")
                .setPort(XmppRule.startServer())
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword("1002", XmppRule.PASSWORD)
                .build());
        // The MESSAGE filter means only message stanzas reach the listener, so the cast to Message
        // holds.
        peer.addAsyncStanzaListener(new StanzaListener() {
            @Override
            public void processPacket(Stanza stanza) {
                atPeer.add((Message) stanza);
            }
        }, StanzaTypeFilter.MESSAGE);
        peer.connect();
        peer.login();
        SettingManager.getInstance().setLoggedIn(true);
        // the home screen logs the user in to the XMPP server
        home = Robolectric.buildActivity(MainActivity.class).setup();
        // Each link is null-checked because the service and its manager are created asynchronously
        // after the home screen starts.
        xmpp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return XMPPService.getInstance() != null && XMPPService.getInstance().getXmppManager() != null
                        && XMPPService.getInstance().getXmppManager().isAuthenticated();
            }
        });
    }

    @After
    public void tearDown() {
        peer.disconnect();
        // Ends the home screen's lifecycle so the activities and services it started are torn down
        // with it.
        home.pause().stop().destroy();
        // ChatModel is a singleton registered on EventBus. Removing it here stops its registration
        // from carrying into the next test.
        EventBus.getDefault().unregister(ChatModel.getInstance());
    }

    private void open() {
        // Builds the chat intent for 1002 through IntentManager, as the app does, adding the
        // display name "Bo".
        activity = Robolectric.buildActivity(ChatActivity.class,
                IntentManager.getChatIntent(home.get(), "1002").putExtra("user_name", "Bo")).setup().get();
    }

    @Test
    public void linesReceivedOnThePlayTabAreListedUnreadAndShowInOrderWhenTheirChatOpens() throws Exception {
        // sent back to back: they are kept in the order they arrive, the last one the row's
        for (int i = 1; i <= 5; i++) {
            say("晚上一起玩 " + i);
        }
        home.get().findViewById(R.id.message_tab_btn).performClick();
        final ListView list = (ListView) home.get().findViewById(R.id.list_view);
        xmpp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for three things: all five lines stored for 1002, two rows in the message
                // list, and row 1 showing the last line. Row 1 is the conversation with 1002, and
                // row 0 is not checked.
                return MqttChatModel.getInstance().getChatMessages("1002").size() == 5 && list.getAdapter().getCount() == 2
                        && "晚上一起玩 5".equals(((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.message)).getText().toString());
            }
        });
        View row = list.getAdapter().getView(1, null, list);
        // The conversation has not been opened yet, so it is marked unread.
        assertEquals(View.VISIBLE, row.findViewById(R.id.red_dot).getVisibility());

        // The click starts ChatActivity, and the captured intent is used to build it, so the chat
        // opens exactly as from the list.
        list.performItemClick(row, 1, 1);
        Intent chat = shadowOf(home.get()).getNextStartedActivity();
        activity = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertEquals(5, rows());
        for (int i = 0; i < 5; i++) {
            assertEquals("晚上一起玩 " + (i + 1), text(i));
        }
        // Opening the conversation clears its unread state.
        assertFalse(ChatModel.getInstance().hasUnRead());
    }

    @Test
    public void textGoesToThePeerAndTheAnswerShowsAndIsKeptOnce() throws Exception {
        open();
        ((EditText) activity.findViewById(R.id.edit_chat)).setText(" hello ");
        activity.findViewById(R.id.send).performClick();
        xmpp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return atPeer.size() == 1 && rows() == 1;
            }
        });
        // The app's chat payload travels in a ChatPacketExtension looked up by element name and
        // namespace. Type "0" marks plain text.
        ChatPacketExtension sent = atPeer.get(0).getExtension(ElementConstant.MESSAGE_CHAT_EXTENSION_ELEMENT,
                ElementConstant.MESSAGE_CHAT_EXTENSION_NAMESPACE);
        assertEquals("0", sent.type);
        assertEquals("hello", sent.content);

        say("hi there");
        xmpp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows() == 2;
            }
        });

        assertEquals("hello", text(0));
        assertEquals("hi there", text(1));
        // One line sent plus one received gives two stored messages, so the answer is not stored
        // twice.
        assertEquals(2, MqttChatModel.getInstance().getChatMessages("1002").size());
    }

    @Test
    public void blankTextIsNotSent() throws Exception {
        open();
        ((EditText) activity.findViewById(R.id.edit_chat)).setText("   ");
        activity.findViewById(R.id.send).performClick();

        Intent started;
        // Drains every service start recorded during the test. None may carry the chat send
        // action, which proves the blank text never reached XMPP.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            assertNotEquals(XMPPService.ACTION_PREFIX + "chat", started.getAction());
        }
        // The blank input is cleared even though nothing is sent.
        assertEquals("", ((EditText) activity.findViewById(R.id.edit_chat)).getText().toString());
    }

    @Test
    public void pluginPanelOffersTheOneToOnePluginsAndEachDoesItsJob() throws Exception {
        open();
        activity.findViewById(R.id.open_plugins).performClick();
        // The plugin panel is a PluginsFragment placed in extra_panel, whose root view is the grid
        // of plugins.
        PluginsFragment panel = (PluginsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.extra_panel);
        GridView grid = (GridView) panel.getView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((PluginInteract) grid.getAdapter().getItem(i)).getTitle());
        }
        // Six plugins in fixed order. Positions 2, 4 and 5 are clicked below.
        assertEquals("[相册, 拍照, 骰子, 推荐名片, 送玫瑰, 匿名信]", titles.toString());

        // Position 2 sends a dice roll straight away: payload type "3", with the rolled number
        // from 1 to 6 as content.
        grid.performItemClick(null, 2, 2);
        xmpp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return atPeer.size() == 1 && rows() == 1;
            }
        });

        ChatPacketExtension dice = atPeer.get(0).getExtension(ElementConstant.MESSAGE_CHAT_EXTENSION_ELEMENT,
                ElementConstant.MESSAGE_CHAT_EXTENSION_NAMESPACE);
        assertEquals("3", dice.type);
        int num = Integer.parseInt(dice.content);
        assertTrue(num >= 1 && num <= 6);
        // The dice line shows in the chat list with view type 6, not as a text row.
        assertEquals(6, ((RecyclerView) activity.findViewById(R.id.chat_list)).getAdapter().getItemViewType(0));

        // Positions 4 and 5 each open their own screen for the current peer, passing 1002 as
        // toUid.
        grid.performItemClick(null, 4, 4);
        Intent gift = shadowOf(activity).getNextStartedActivity();
        assertEquals(RomanticActivity.class.getName(), gift.getComponent().getClassName());
        assertEquals("1002", gift.getStringExtra("toUid"));
        grid.performItemClick(null, 5, 5);
        Intent letter = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnonymousMailActivity.class.getName(), letter.getComponent().getClassName());
        assertEquals("1002", letter.getStringExtra("toUid"));
    }

    /**
     * The peer's line to the user.
     */
    private void say(String text) throws Exception {
        ChatPacketExtension chat = new ChatPacketExtension();
        chat.type = "0";
        chat.content = text;
        // Addressed to the app's user 1001 on the shared domain. Text goes both in the body and in
        // the chat extension, with type "0".
        Message message = new Message("1001@" + Config.uploadServer, Message.Type.chat);
        message.setBody(text);
        message.addExtension(chat);
        peer.sendStanza(message);
    }

    private int rows() {
        // Counts adapter items, so no layout pass is needed, unlike text().
        return ((RecyclerView) activity.findViewById(R.id.chat_list)).getAdapter().getItemCount();
    }

    private String text(int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.chat_list);
        // View holders exist only for laid-out positions, so the list is laid out in a 480x1600
        // box before the holder for the position is looked up.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.content)).getText().toString();
    }
}
