package com.zalvotec.protocol.mqtt.handler;

import com.zalvotec.model.MqttChatModel;
import com.zalvotec.protocol.mqtt.IMqttMessageReceiver;
import com.zalvotec.protocol.mqtt.MqttUtils;
import com.zalvotec.protocol.mqtt.bean.MqttRevMessage;

/**
 * Keeps the chat messages (cmd "chat") that arrive on the user's chat topic.
 */
public class ChatMessageReceiver implements IMqttMessageReceiver {

    @Override
    public void onMessageReceived(String topic, MqttRevMessage revMessage) {
        if (MqttUtils.CMD_CHAT.equals(revMessage.cmd)) {
            MqttChatModel.getInstance().saveMessage(MqttUtils.parseChatMessage(revMessage.getBodyString()));
        }
    }
}
