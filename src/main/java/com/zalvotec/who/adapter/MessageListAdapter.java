/*
 * A RecyclerView adapter for a chat thread of MqttChatMessage. getItemViewType turns each message
 * into a code: the message format for the user's own messages, the format plus 1000 for everyone
 * else's, and 7 for msgType 1 regardless of sender. createMessageViewHolder maps each code to a
 * holder class and a right or left layout, and falls back to an unknown-type holder. bindMessage
 * lets the holder fill itself, then shows a time label on the first message and wherever more than
 * three minutes separate a message from the one before it.
 */
package com.zalvotec.who.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvotec.common.util.TimeFormatter;
import com.zalvotec.common.widget.MessageViewHolder;
import com.zalvotec.common.widget.viewholder.DiceMessageViewHolder;
import com.zalvotec.common.widget.viewholder.PictureMessageViewHolder;
import com.zalvotec.common.widget.viewholder.RcmdMessageViewHolder;
import com.zalvotec.common.widget.viewholder.TextMessageViewHolder;
import com.zalvotec.common.widget.viewholder.UnKonwTypeViewHolder;
import com.zalvotec.common.widget.viewholder.VoiceMessageViewHolder;
import com.zalvotec.common.widget.viewholder.WeakHintViewHolder;
import com.zalvotec.protocol.db.dao.MqttChatMessage;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.R;

import java.util.List;

import org.json.JSONException;

/**
 * Raw RecyclerView.Adapter, so onBindViewHolder casts to MessageViewHolder. Every holder that
 * createMessageViewHolder returns is one.
 */
public class MessageListAdapter extends RecyclerView.Adapter {
    /** 默认3分钟相隔时间后，显示时间戳 **/
    private static final int TIME_GAP_MS = 3 * 60 * 1000;
    /** 同一条消息左右偏移标志 **/
    private static final int LEFT_TYPE_OFFSET = 1000;

    /**
     * Read by index, including position - 1 for the time gap, so the list order is the display
     * order.
     */
    List<MqttChatMessage> messages;
    Context context;
    LayoutInflater inflater;
    /**
     * Read once in the constructor. An empty id marks every message as someone else's.
     */
    String currentUserId;

    public MessageListAdapter(Context context, List<MqttChatMessage> messages) {
        this.messages = messages;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.currentUserId = SettingManager.getInstance().getUid();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the code produced by getItemViewType.
        return createMessageViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MessageViewHolder holder = (MessageViewHolder) viewHolder;
        bindMessage(holder, position);
    }

    /**
     * 按消息类型创建对应的viewholder
     */
    public MessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
        MessageViewHolder result = null;
        switch (viewType) {
            case 0:
                // Codes below 1000 use right-side layouts for the user's own messages, and codes
                // at or above 1000 use left-side ones.
                result = new TextMessageViewHolder(this, inflater.inflate(R.layout.chat_list_item_text_right, parent, false));
                break;
            case 1:
                result = new PictureMessageViewHolder(this, inflater.inflate(R.layout.chat_list_item_picture_right, parent, false));
                break;
            case 2:
                result = new VoiceMessageViewHolder(this, inflater.inflate(R.layout.chat_list_item_voice_right, parent, false));
                break;
            case 6:
                result = new DiceMessageViewHolder(this, inflater.inflate(R.layout.chat_list_item_dice_right, parent, false));
                break;
            case 7:
                result = new WeakHintViewHolder(this, inflater.inflate(R.layout.chat_list_item_weak_hint, parent, false));
                break;
            // 1007 arises when another user sends format 7 with a msgType other than 1, and it
            // shares the weak-hint layout with 7.
            case 1007:
                result = new WeakHintViewHolder(this, inflater.inflate(R.layout.chat_list_item_weak_hint, parent, false));
                break;
            case 8:
                result = new RcmdMessageViewHolder(this, inflater.inflate(R.layout.chat_list_item_rcmd_right, parent, false));
                break;
            case 1000:
                result = new TextMessageViewHolder(this, inflater.inflate(R.layout.chat_list_item_text_left, parent, false));
                break;
            case 1001:
                result = new PictureMessageViewHolder(this, inflater.inflate(R.layout.chat_list_item_picture_left, parent, false));
                break;
            case 1002:
                result = new VoiceMessageViewHolder(this, inflater.inflate(R.layout.chat_list_item_voice_left, parent, false));
                break;
            case 1006:
                result = new DiceMessageViewHolder(this, inflater.inflate(R.layout.chat_list_item_dice_left, parent, false));
                break;
            case 1008:
                result = new RcmdMessageViewHolder(this, inflater.inflate(R.layout.chat_list_item_rcmd_left, parent, false));
                break;
            // Any unlisted code falls back here, e.g. format 3 from anyone gives 3 or 1003.
            default:
                result = new UnKonwTypeViewHolder(this, inflater.inflate(R.layout.chat_list_unknown_layout, parent, false));
                break;
        }
        return result;
    }


    /**
     * 控制时间戳的显示，默认3分钟间隔出现一次
     */
    public void bindMessage(MessageViewHolder holder, int position) {
        MqttChatMessage gotyeMessage = messages.get(position);
        // A JSONException from bind is printed and swallowed, so the time label below is still
        // updated.
        try {
            holder.bind(gotyeMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 获得时间戳
        long time = gotyeMessage.getTime();

        // 显示时间戳
        TextView timeView = getTimeView(holder);
        // Layouts without a time_tv view return null and skip the label entirely.
        if (timeView != null) {
            // The first message always shows its time.
            if (position == 0) {
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(TimeFormatter.formatChatTime(context, time));
            } else {
                MqttChatMessage prevMessage = messages.get(position - 1);
                // When the previous entry is null the label is left as it was, so a recycled
                // holder keeps its old visibility.
                if (prevMessage != null) {
                    // The gap must be strictly greater than 180000 ms. Times 180000 apart hide the
                    // label, while 180001 apart show it.
                    if (time - prevMessage.getTime() > TIME_GAP_MS) {
                        timeView.setVisibility(View.VISIBLE);
                        timeView.setText(TimeFormatter.formatChatTime(context, time));
                    } else {
                        timeView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return messages != null ? messages.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        boolean isMe = false;
        // isMe stays false when no user id is known, so such messages use left layouts.
        if (!TextUtils.isEmpty(currentUserId)) {
            isMe = TextUtils.equals(currentUserId, messages.get(position).getFrom());
        }

        int viewType = messages.get(position).getFormat();
        // msgType 1 overrides both sender and format and always yields the weak-hint code 7.
        if (messages.get(position).getMsgType().intValue() == 1) {
            return 7;
        }
        // Example: a picture (format 1) from someone else gives 1001 and the left picture layout.
        return isMe ? viewType : (viewType + LEFT_TYPE_OFFSET);
    }

    protected TextView getTimeView(MessageViewHolder holder) {
        // The label is found with findViewById on every bind rather than kept in the holder.
        return (TextView) holder.itemView.findViewById(R.id.time_tv);
    }
}
