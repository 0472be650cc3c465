/*
 * Reads the ids and the title from the intent, points the send panel at the channel as a group
 * chat, and adds a MessageListFragment for the channel and group. Typed text reaches onSendClick,
 * which trims it and sends it through MqttChatModel. A send error shows a toast.
 */
package com.zalvotec.who.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalvotec.model.MqttChatModel;
import com.zalvotec.protocol.mqtt.exception.MqttInitException;
import com.zalvotec.who.R;
import com.zalvotec.who.fragment.MessageListFragment;
import com.zalvotec.who.message.sendpanel.InputPanelFragment;
import com.zalvotec.who.message.sendpanel.SendPanel;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;

/**
 * A group chat over MQTT: its history and new messages above, the send panel below. Extras:
 * "ch_id" (the group's chat channel), "group_id", "group_name".
 */
public class GroupChatActivity extends BaseActivity implements InputPanelFragment.OnSendClickListener {
    /**
     * The chat type the send panel offers group chat plugins for.
     */
    public static final int CHAT_TYPE = 3;

    /**
     * Both ids are set from the extras in onCreate, and each is 0 when its extra is missing.
     */
    public long channelId;
    public long groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat);
        channelId = getIntent().getLongExtra("ch_id", 0);
        groupId = getIntent().getLongExtra("group_id", 0);
        initToolbar();
        setTitle(getIntent().getStringExtra("group_name"));
        setNavigationIconRes(R.drawable.new_back);
        bindBackNavigation(this);

        SendPanel sendPanel = (SendPanel) findViewById(R.id.send_panel);
        // The panel's target is a string, so the numeric channel id goes through String.valueOf.
        sendPanel.setChatTarget(String.valueOf(channelId), CHAT_TYPE);
        sendPanel.addPluginFragments(savedInstanceState);
        // This runs only on a fresh start, because after recreation the fragment manager brings
        // the list fragment back by itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.message_container, MessageListFragment.newInstance(channelId, groupId))
                    .commit();
        }
    }

    /**
     * Sends the text typed, unless it is blank.
     */
    @Override
    public void onSendClick(String message) {
        String text = message.trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            // Errors surface only as the three caught exception types, and all of them lead to the
            // same toast.
            MqttChatModel.getInstance().sendTextMessage(text, channelId, groupId, 0);
        } catch (JSONException | MqttInitException | MqttException e) {
            e.printStackTrace();
            // The toast text says the send failed, and no detail from the exception is shown.
            Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
        }
    }
}
