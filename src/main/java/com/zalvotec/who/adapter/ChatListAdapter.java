/*
 * List adapter over a chat list the caller passes in; addItem appends to that same list and
 * redraws. Each row shows the name and text, then, by type, adds a dice face, a thumbnail in place
 * of the text, or a sound icon. Rows whose uid is "host" get a placeholder avatar and no click
 * listeners. Other rows load a round avatar and send taps through the callback listener.
 */
package com.zalvotec.who.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldavia.bean.ChatListItem;
import com.bumptech.glide.Glide;
import com.zalvotec.common.util.ImageLoaderUtils;
import com.zalvotec.model.UserInfoModel;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.R;

import java.util.ArrayList;

/**
 * The chat of the punishment stage: text, dice (type 2, the face in diceCount), image (3) and sound
 * (4) rows of the players, and the judge's lines (uid "host"). Tapping a player's avatar opens
 * the user; tapping the name opens the profile.
 */
public class ChatListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so addItem and the caller's list are the same list.
     */
    private ArrayList<ChatListItem> items;
    private CallbackListener callbackListener;

    public interface CallbackListener {
        void openUserInfo(com.zalvotec.model.UserInfo userInfo);

        void openUserProfile(String uid, String roomId);
    }

    public ChatListAdapter(Context context, ArrayList<ChatListItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setCallbackListener(CallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    public void addItem(ChatListItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_punish_chat, parent, false);
        }
        final ChatListItem item = items.get(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView content = (TextView) convertView.findViewById(R.id.tv_content);
        ImageView image = (ImageView) convertView.findViewById(R.id.iv_image);

        name.setText(item.username);
        // Because rows are reused, the text is made visible and the image hidden first, and each
        // branch below changes only what its type needs.
        content.setVisibility(View.VISIBLE);
        content.setText(item.content);
        image.setVisibility(View.GONE);
        // A dice value outside 1 to 6 falls through and shows as a plain text row. diceCount 4
        // picks dices[3], the dice_4 face.
        if (item.type == ChatListItem.TYPE_DICE && item.diceCount >= 1 && item.diceCount <= 6) {
            int[] dices = {R.drawable.dice_1, R.drawable.dice_2, R.drawable.dice_3, R.drawable.dice_4,
                    R.drawable.dice_5, R.drawable.dice_6};
            image.setVisibility(View.VISIBLE);
            image.setImageResource(dices[item.diceCount - 1]);
        } else if (item.type == ChatListItem.TYPE_IMAGE) {
            content.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            ImageLoaderUtils.loadImage(Glide.with(context), item.imageThumbnail, image);
        } else if (item.type == ChatListItem.TYPE_SOUND) {
            image.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.sound_left_play_small);
        }

        // Listeners are cleared because a reused view may still carry those of a player's row.
        if ("host".equals(item.uid)) {
            avatar.setImageResource(R.drawable.placeholder_avatar);
            avatar.setOnClickListener(null);
            name.setOnClickListener(null);
        } else {
            ImageLoaderUtils.loadCircleImage(context, Glide.with(context), item.userIcon, avatar);
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callbackListener != null) {
                        // Passes the user that the room user map holds for this uid when the
                        // avatar is tapped.
                        callbackListener.openUserInfo(UserInfoModel.getInstance().getRoomUserMap().get(item.uid));
                    }
                }
            });
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callbackListener != null) {
                        // The room id is read from the settings when the name is tapped, not when
                        // the row was bound.
                        callbackListener.openUserProfile(item.uid, SettingManager.getInstance().getRoomJid());
                    }
                }
            });
        }
        return convertView;
    }
}
