/*
 * Shows a dice roll by writing the rolled number from the message body into a single TextView.
 */
package com.zalvotec.common.widget.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalvotec.common.widget.MessageViewHolder;
import com.zalvotec.protocol.db.dao.MqttChatMessage;
import com.zalvotec.who.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dice roll: body {"num": 1..6}.
 */
public class DiceMessageViewHolder extends MessageViewHolder {
    private final TextView dice;

    public DiceMessageViewHolder(RecyclerView.Adapter adapter, View itemView) {
        super(adapter, itemView);
        dice = (TextView) itemView.findViewById(R.id.dice);
    }

    @Override
    protected void bindBody(MqttChatMessage message, JSONObject body) throws JSONException {
        // getInt throws JSONException when "num" is missing or not numeric, and that exception
        // leaves bindBody. A numeric string such as "4" is accepted and shown as 4.
        dice.setText(String.valueOf(body.getInt("num")));
    }
}
