/*
 * Exercises chat history paging and chat deletion on MqttChatModel. getGroupChatData answers
 * through EventBus, so the test registers itself as a subscriber. load clears the field, calls the
 * model and polls until an event lands there. In each built message only the sender, the receiver
 * and the time vary.
 */
package com.zalvotec.model;

import static org.junit.Assert.assertEquals;

import com.zalvotec.protocol.db.dao.MqttChatMessage;
import com.zalvotec.protocol.mqtt.event.MqttMsgEvent;
import com.zalvotec.who.ServerRule;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MqttChatModelTest {
    /**
     * This is volatile because the event can be delivered on a different thread from the one
     * polling it.
     */
    private volatile MqttMsgEvent page;

    public void onEvent(MqttMsgEvent event) {
        page = event;
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void historyComesInPagesOfTheChannelNewestFirstEachOldestFirst() throws Exception {
        for (int i = 1; i <= 25; i++) {
            MqttChatModel.getInstance().saveMessage(message("43", "7", 1000L * i));
        }
        // A later message to 8 checks that channel 7's pages leave other chats out.
        MqttChatModel.getInstance().saveMessage(message("43", "8", 30000L));

        MqttMsgEvent first = load(7, Long.MAX_VALUE);
        assertEquals(20, first.messages.size());
        assertEquals(6000L, (long) first.messages.get(0).getTime());
        assertEquals(25000L, (long) first.messages.get(19).getTime());
        // The oldest time on a page is the cursor for the next page. Asking before 6000 returns
        // the five messages from 1000 to 5000, so the bound is exclusive and 6000 is not repeated.
        MqttMsgEvent second = load(7, first.messages.get(0).getTime());
        assertEquals(5, second.messages.size());
        assertEquals(1000L, (long) second.messages.get(0).getTime());
    }

    @Test
    public void deletingAChatTakesTheMessagesToAndFromIt() throws Exception {
        MqttChatModel.getInstance().saveMessage(message("43", "7", 1000L));
        // A message sent by 7 also belongs to channel 7, so deleting that chat removes it together
        // with the one sent to 7.
        MqttChatModel.getInstance().saveMessage(message("7", "42", 2000L));
        MqttChatModel.getInstance().saveMessage(message("43", "8", 3000L));

        MqttChatModel.getInstance().delMessage(7);

        assertEquals(0, load(7, Long.MAX_VALUE).messages.size());
        assertEquals(1, load(8, Long.MAX_VALUE).messages.size());
    }

    private MqttMsgEvent load(long channel, long before) throws Exception {
        page = null;
        MqttChatModel.getInstance().getGroupChatData(channel, before, 20);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page != null;
            }
        });
        return page;
    }

    private static MqttChatMessage message(String from, String to, long time) {
        return new MqttChatMessage(null, 1, 0, null, 1, 2, 0, 1, 2, 2, from, to, time, "{\"text\":\"t\"}");
    }
}
