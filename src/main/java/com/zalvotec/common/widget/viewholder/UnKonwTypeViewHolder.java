package com.zalvotec.common.widget.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalvotec.common.widget.MessageViewHolder;
import com.zalvotec.protocol.db.dao.MqttChatMessage;

import org.json.JSONObject;

/**
 * A message of a kind this version can't show: its layout says so.
 */
public class UnKonwTypeViewHolder extends MessageViewHolder {

    public UnKonwTypeViewHolder(RecyclerView.Adapter adapter, View itemView) {
        super(adapter, itemView);
    }

    @Override
    protected void bindBody(MqttChatMessage message, JSONObject body) {
    }
}
