/*
 * Shows a picture message by loading the body's "url" into an ImageView with Glide. The app's
 * shared image placeholder is shown until the load finishes.
 */
package com.zalvotec.common.widget.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalvotec.common.widget.MessageViewHolder;
import com.zalvotec.protocol.db.dao.MqttChatMessage;
import com.zalvotec.who.App;
import com.zalvotec.who.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A picture message: body {"url": ...}.
 */
public class PictureMessageViewHolder extends MessageViewHolder {
    private final ImageView picture;

    public PictureMessageViewHolder(RecyclerView.Adapter adapter, View itemView) {
        super(adapter, itemView);
        picture = (ImageView) itemView.findViewById(R.id.picture);
    }

    @Override
    protected void bindBody(MqttChatMessage message, JSONObject body) throws JSONException {
        // getString throws JSONException when "url" is absent. Glide's load goes to the ImageView
        // itself, so a new bind on a recycled holder replaces the earlier load there.
        Glide.with(itemView.getContext()).load(body.getString("url")).placeholder(App.sImagePlaceholder).into(picture);
    }
}
