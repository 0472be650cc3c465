package com.zalvotec.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvotec.common.util.XMPPCmdHelper;
import com.zalvotec.config.Config;
import com.zalvotec.protocol.xmpp.XMPPService;
import com.zalvotec.protocol.xmpp.message.message.ChatPacketExtension;
import com.zalvotec.who.XmppRule;
import com.zalvotec.who.event.MessageEvent;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The conversations follow the one-to-one chat over XMPP with user 1002 (a second client).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatModelTest {
    @Rule
    public XmppRule xmpp = new XmppRule();

    private XMPPTCPConnection peer;
    private volatile MessageEvent lastEvent;

    public void onEvent(MessageEvent event) {
        if (event.messages != null) {
            lastEvent = event;
        }
    }

    @Before
    public void setUp() throws Exception {
        xmpp.user("1001");
        xmpp.room.register("1002", XmppRule.PASSWORD);
        peer = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName(Config.uploadServer)
                .setHost("127.0.0.1")
                .setPort(XmppRule.startServer())
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword("1002", XmppRule.PASSWORD)
                .build());
        peer.connect();
        peer.login();
        EventBus.getDefault().register(this);
        ChatModel.getInstance();
        XMPPCmdHelper.login(RuntimeEnvironment.getApplication());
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
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(ChatModel.getInstance());
        peer.disconnect();
    }

    @Test
    public void aChatLineMakesAnUnreadConversationUntilItIsOpened() throws Exception {
        ChatPacketExtension chat = new ChatPacketExtension();
        chat.type = "0";
        chat.content = "晚上一起玩";
        org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message(
                "1001@" + Config.uploadServer, org.jivesoftware.smack.packet.Message.Type.chat);
        message.setBody(chat.content);
        message.addExtension(chat);
        peer.sendStanza(message);
        xmpp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lastEvent != null;
            }
        });

        Message conversation = lastEvent.messages.get(0);
        assertEquals(1, lastEvent.messages.size());
        assertEquals("1002", conversation.getUserId());
        assertEquals(ChatModel.CHAT_TYPE_SINGLE, conversation.getChatType());
        assertEquals("晚上一起玩", conversation.getSummary());
        assertTrue(conversation.isUnread());
        assertTrue(ChatModel.getInstance().hasUnRead());

        ChatModel.getInstance().clearUnread(conversation);
        assertFalse(ChatModel.getInstance().hasUnRead());
    }
}
