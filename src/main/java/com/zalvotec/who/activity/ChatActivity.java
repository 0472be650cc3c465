package com.zalvotec.who.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zalvotec.model.MqttChatModel;
import com.zalvotec.protocol.db.dao.MqttChatMessage;
import com.zalvotec.protocol.mqtt.event.NewMessageEvent;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.MessageListAdapter;
import com.zalvotec.who.message.sendpanel.SendPanel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-to-one chat over XMPP with the user of the extras "user_id" and "user_name": the history
 * kept in the database, the lines kept while it shows, and the send panel.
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
     * A line kept of the chat with this user, received or sent, is shown.
     */
    public void onEventMainThread(NewMessageEvent event) {
        MqttChatMessage message = event.message;
        if (message.getChatType() != null && message.getChatType() == MqttChatModel.CHAT_TYPE_SINGLE
                && (userId.equals(message.getFrom()) || userId.equals(message.getTo()))) {
            messages.add(message);
            adapter.notifyItemInserted(messages.size() - 1);
            chatList.scrollToPosition(messages.size() - 1);
        }
    }
}
