package com.zalvotec.who.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zalvotec.model.MqttChatModel;
import com.zalvotec.protocol.db.dao.MqttChatMessage;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.xmpp.Utils;
import com.zalvotec.protocol.xmpp.message.message.ChatPacketExtension;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.MessageListAdapter;
import com.zalvotec.who.message.sendpanel.SendPanel;

import org.json.JSONException;
import org.jxmpp.util.XmppStringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-to-one chat over XMPP with the user of the extras "user_id" and "user_name": the kept
 * history, the lines that go and come while it shows, and the send panel.
 */
public class ChatActivity extends BaseActivity {
    /**
     * The chat type the send panel offers one-to-one plugins for.
     */
    public static final int CHAT_TYPE = 0;

    private String userId;
    private String userName;
    private List<MqttChatMessage> messages;
    private MessageListAdapter adapter;
    private RecyclerView chatList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        userId = getIntent().getStringExtra("user_id");
        userName = getIntent().getStringExtra("user_name");
        initToolbar();
        setTitle(userName);
        setNavigationIconRes(R.drawable.new_back);
        bindBackNavigation(this);

        messages = new ArrayList<>(MqttChatModel.getInstance().getChatMessages(userId));
        adapter = new MessageListAdapter(this, messages);
        chatList = (RecyclerView) findViewById(R.id.chat_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setStackFromEnd(true);
        chatList.setLayoutManager(layoutManager);
        chatList.setAdapter(adapter);

        SendPanel sendPanel = (SendPanel) findViewById(R.id.send_panel);
        sendPanel.setChatTarget(userId, CHAT_TYPE);
        sendPanel.addPluginFragments(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A chat line from this user, or one the user sent to them, is kept and shown.
     */
    public void onEventMainThread(Utils.StatusEvent event) {
        if (event.status != Utils.STATUS.CHAT || !(event.extraObj instanceof ChatPacketExtension)) {
            return;
        }
        String me = SettingManager.getInstance().getUid();
        boolean received = userId.equals(event.fromUid);
        boolean sent = me.equals(event.fromUid) && event.packet != null
                && userId.equals(XmppStringUtils.parseLocalpart(event.packet.getTo()));
        if (!received && !sent) {
            return;
        }
        try {
            MqttChatMessage message = received
                    ? MqttChatModel.getInstance().saveChatMessage(userId, me, (ChatPacketExtension) event.extraObj, userName, "")
                    : MqttChatModel.getInstance().saveChatMessage(me, userId, (ChatPacketExtension) event.extraObj,
                    SettingManager.getInstance().getNickname(), SettingManager.getInstance().getAvatarUrl());
            messages.add(message);
            adapter.notifyItemInserted(messages.size() - 1);
            chatList.scrollToPosition(messages.size() - 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
