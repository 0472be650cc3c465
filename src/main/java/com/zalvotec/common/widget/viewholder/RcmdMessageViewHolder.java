/*
 * Shows a recommended user's card from the "card" object of the message body. Glide loads the
 * icon, with the app's avatar placeholder shown meanwhile, and the name and description go into
 * their text views.
 */
package com.zalvotec.common.widget.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvotec.common.widget.MessageViewHolder;
import com.zalvotec.protocol.db.dao.MqttChatMessage;
import com.zalvotec.who.App;
import com.zalvotec.who.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A recommended user's card: body {"card": {"uid", "name", "icon", "desc"}}.
 */
public class RcmdMessageViewHolder extends MessageViewHolder {
    private final ImageView icon;
    private final TextView name;
    private final TextView desc;

    public RcmdMessageViewHolder(RecyclerView.Adapter adapter, View itemView) {
        super(adapter, itemView);
        icon = (ImageView) itemView.findViewById(R.id.rcmd_icon);
        name = (TextView) itemView.findViewById(R.id.rcmd_name);
        desc = (TextView) itemView.findViewById(R.id.rcmd_desc);
    }

    @Override
    protected void bindBody(MqttChatMessage message, JSONObject body) throws JSONException {
        // Only "card" and its "name" are required; either one missing throws JSONException.
        JSONObject card = body.getJSONObject("card");
        // optString gives an empty string for a missing icon or desc, so those fields never throw
        // here.
        Glide.with(itemView.getContext()).load(card.optString("icon")).placeholder(App.sAvatarPlaceholder).into(icon);
        name.setText(card.getString("name"));
        desc.setText(card.optString("desc"));
    }
}
