/*
 * Shows a voice message as its duration, formatted through a string resource. A tap plays the
 * body's url through the shared AMRSoundUtils instance.
 */
package com.zalvotec.common.widget.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalvotec.common.util.sound.AMRSoundUtils;
import com.zalvotec.common.widget.MessageViewHolder;
import com.zalvotec.protocol.db.dao.MqttChatMessage;
import com.zalvotec.who.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A voice message, played on a tap: body {"url": ..., "duration": seconds}.
 */
public class VoiceMessageViewHolder extends MessageViewHolder {
    private final TextView voice;

    public VoiceMessageViewHolder(RecyclerView.Adapter adapter, View itemView) {
        super(adapter, itemView);
        voice = (TextView) itemView.findViewById(R.id.voice);
    }

    @Override
    protected void bindBody(MqttChatMessage message, JSONObject body) throws JSONException {
        // Both fields are read before any view changes. A body missing either field throws, and
        // the click handler is then left as it was.
        final String url = body.getString("url");
        voice.setText(itemView.getResources().getString(R.string.chat_voice_duration, body.getInt("duration")));
        // The handler is replaced on every bind, so a recycled holder plays its current message's
        // url and not an earlier one.
        voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AMRSoundUtils.getInstance().play(url, null);
            }
        });
    }
}
