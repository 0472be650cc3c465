/*
 * Rolls a die on click and sends the face value over the channel that matches the chat type: a
 * room MQTT topic, an XMPP direct or group message, or the MQTT chat model for group chats. A
 * volatile canSend flag, cleared after a send and set back by a TimerTask on the timer thread,
 * rate-limits rolls when the caller passes a positive msg_interval.
 */
package com.zalvotec.who.message.plugin;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.google.gson.Gson;
import com.beldavia.bean.RoomGameConfig;
import com.zalvotec.common.util.XMPPCmdHelper;
import com.zalvotec.model.MqttChatModel;
import com.zalvotec.protocol.mqtt.MqttUtils;
import com.zalvotec.protocol.mqtt.exception.MqttInitException;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.GroupChatActivity;
import com.zalvotec.who.container.RoomUtils;
import com.zalvotec.who.message.SPMetaData;
import com.zalvotec.who.message.interfaces.PluginInteract;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;

public class DicePluginFragment extends Fragment implements PluginInteract {
    protected int index;
    private Timer timer;
    private int msgInterval;
    /**
     * volatile because IntervalTask writes it on the Timer thread while onPluginClick reads it on
     * the UI thread.
     */
    private volatile boolean canSend = true;
    @Override
    public String getTitle() {
        return getResources().getString(R.string.str_shaizi);
    }

    @Override
    public Drawable getIcon() {
        return getResources().getDrawable(R.drawable.new_dice);
    }

    @Override
    public void onPluginClick(String toUid, int type, Bundle data) {
        // Seconds between rolls; a missing key reads as 0, which turns the cool-down off.
        msgInterval = data.getInt("msg_interval");
        if(!canSend){
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getResources().getString(R.string.str_send_msg_interval), Toast.LENGTH_SHORT).show();
            }
        }else {
            // nextInt(6) + 1 returns 1..6, with each face equally likely.
            int num = new Random().nextInt(6) + 1;

            if (type == 2) {
                // For type 2 the metaData string is parsed; only metadata of type 1 carries a
                // RoomGameConfig JSON, and any other kind sends nothing but still starts the
                // cool-down below.
                SPMetaData spMetaData = new Gson().fromJson(data.getString("metaData"), SPMetaData.class);
                if (spMetaData != null && 1 == spMetaData.type) {
                    RoomGameConfig config = new Gson().fromJson(spMetaData.config, RoomGameConfig.class);
                    MqttUtils.sendMqttData(RoomUtils.getPublishTopic(config), "gChat",
                            RoomUtils.buildTextMessage(config.getGameName(), String.valueOf(num)), spMetaData.roomId, config.getGameName());
                }
            } else {
                switch (type) {
                    case 0:
                        // Direct chat: message kind "3" with the number as its text, so a roll of
                        // 4 sends "4".
                        XMPPCmdHelper.sendMessage(getActivity().getApplicationContext(), toUid, "3", "" + num, null, null, null);
                        break;
                    case 1:
                        XMPPCmdHelper.sendGroupMessage(getActivity().getApplicationContext(), "" + num, "3");
                        break;
                    case 3:
                        if (getActivity() instanceof GroupChatActivity) {
                            try {
                                // Sent only when hosted by GroupChatActivity; JSON and MQTT errors
                                // are only printed, and the cool-down still starts.
                                MqttChatModel.getInstance().sendDiceMessage(num, ((GroupChatActivity) getActivity()).channelId, ((GroupChatActivity) getActivity()).groupId, 6);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (MqttInitException | MqttException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
            // block further rolls until the interval has passed
            if(msgInterval > 0 ){
                if(timer == null ) timer = new Timer("dice");
                // Example: msg_interval 3 schedules IntervalTask after 3000 ms, and until it runs
                // every click shows the interval toast instead of rolling. The timer is created
                // once and reused.
                timer.schedule(new IntervalTask(), msgInterval * 1000);
                canSend = false;
            }
        }
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int getType() {
        timer = new Timer("dice");
        return 2;
    }

    private class IntervalTask extends TimerTask{

        @Override
        public void run() {
            canSend = true;
        }
    }
}
