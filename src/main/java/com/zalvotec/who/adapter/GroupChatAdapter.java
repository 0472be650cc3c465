/*
 * RecyclerView adapter over a list of ChatMessage objects that the caller owns; each row is
 * inflated from item_group_chat and shows the message's name and content. The adapter keeps the
 * caller's list by reference, so messages added to that list appear only after the caller notifies
 * the adapter.
 */
package com.zalvotec.who.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldavia.bean.ChatMessage;
import com.zalvotec.who.R;

import java.util.List;

/**
 * The group chat of a game room: each line is the sender's name and the message.
 */
public class GroupChatAdapter extends RecyclerView.Adapter<GroupChatAdapter.ChatViewHolder> {

    private final LayoutInflater inflater;
    /**
     * The caller's list, not a copy; getItemCount and onBindViewHolder read it at the moment they
     * run.
     */
    private final List<ChatMessage> messages;

    public GroupChatAdapter(Context context, List<ChatMessage> messages) {
        this.inflater = LayoutInflater.from(context);
        this.messages = messages;
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new ChatViewHolder(inflater.inflate(R.layout.item_group_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        ChatMessage message = messages.get(position);
        holder.nameView.setText(message.name);
        holder.contentView.setText(message.content);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    static class ChatViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView contentView;

        ChatViewHolder(View itemView) {
            super(itemView);
            // The views are found once per holder and reused on every later bind of this recycled
            // row.
            nameView = (TextView) itemView.findViewById(R.id.chat_name);
            contentView = (TextView) itemView.findViewById(R.id.chat_content);
        }
    }
}
