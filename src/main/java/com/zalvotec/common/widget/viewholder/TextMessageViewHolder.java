/*
 * Shows a text message by putting the body's "text" field into its TextView.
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
 * A text message: body {"text": ...}.
 */
public class TextMessageViewHolder extends MessageViewHolder {
    private final TextView content;

    public TextMessageViewHolder(RecyclerView.Adapter adapter, View itemView) {
        super(adapter, itemView);
        content = (TextView) itemView.findViewById(R.id.content);
    }

    @Override
    protected void bindBody(MqttChatMessage message, JSONObject body) throws JSONException {
        // getString throws JSONException when "text" is absent. A non-string value such as a
        // number is converted and shown as its string form.
        content.setText(body.getString("text"));
    }
}
