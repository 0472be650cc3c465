package com.zalvotec.common.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvotec.protocol.db.dao.MqttChatMessage;
import com.zalvotec.who.App;
import com.zalvotec.who.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A row of the chat: the sender's avatar and name, if the layout shows them, and the message's
 * body, a JSON object whose "nickname" and "avatar" tell the sender.
 */
public abstract class MessageViewHolder extends RecyclerView.ViewHolder {
    protected final RecyclerView.Adapter adapter;

    public MessageViewHolder(RecyclerView.Adapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
    }

    public void bind(MqttChatMessage message) throws JSONException {
        JSONObject body = new JSONObject(message.getBody());
        ImageView avatar = (ImageView) itemView.findViewById(R.id.avatar);
        if (avatar != null) {
            Glide.with(itemView.getContext()).load(body.optString("avatar")).placeholder(App.sAvatarPlaceholder).into(avatar);
        }
        TextView name = (TextView) itemView.findViewById(R.id.name);
        if (name != null) {
            name.setText(body.optString("nickname"));
        }
        bindBody(message, body);
    }

    protected abstract void bindBody(MqttChatMessage message, JSONObject body) throws JSONException;
}
