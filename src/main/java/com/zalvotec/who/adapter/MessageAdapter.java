/*
 * Builds the rows of a conversation list from a list of Message. Each row shows the name, an
 * optional friend remark, an avatar grid, the summary, the time, an unread dot and an optional
 * room tag. Chat type 1 shows a single avatar and opens the user's profile on tap. Chat type 2
 * parses a JSON list of avatar URLs and opens group info. Tapping the room tag passes the message
 * to OnFollowFriendListener, which the host sets separately.
 */
package com.zalvotec.who.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.common.util.TimeFormatter;
import com.zalvotec.model.FriendModel;
import com.zalvotec.model.Message;
import com.zalvotec.model.UserInfo;
import com.zalvotec.who.R;
import com.zalvotec.who.widget.NineGridImageView;
import com.zalvotec.who.widget.NineGridImageViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

    /**
     * Cast to Activity when a chat type 1 avatar is tapped, so it must be an Activity for that
     * path to work.
     */
    private Context context;
    private LayoutInflater inflater;

    /**
     * Held by reference, so the host's changes show up only after it notifies the adapter. getItem
     * assumes the list is non-null whenever getCount is above zero.
     */
    private List<Message> messages;

    public MessageAdapter(Context context, List<Message> messages) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages != null ? messages.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when there is nothing to recycle. Its holder is kept in the
        // view tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_message, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Message message = (Message) getItem(position);
        holder.nameText.setText(message.getUserName());
        // The remark is looked up by user id. When it is null or empty the label becomes INVISIBLE
        // rather than GONE, so it keeps its space in the layout.
        String remarkName = FriendModel.getInstance().getUserRemark( message.getUserId());
        if (TextUtils.isEmpty(remarkName)) {
            holder.remarkText.setVisibility(View.INVISIBLE);
        } else {
            holder.remarkText.setVisibility(View.VISIBLE);
            holder.remarkText.setText(remarkName);
        }
        // A new grid adapter is set on each bind. It loads through Glide with the adapter's own
        // context and ignores the context argument.
        holder.avatarView.setAdapter(new NineGridImageViewAdapter<String>() {
            @Override
            protected void onDisplayImage(Context context, ImageView imageView, String s) {
                Glide.with(MessageAdapter.this.context).load(s).into(imageView);
            }
        });

        // Type 1 treats userHeader as one URL. Type 2 treats it as a JSON array, e.g. ["a","b"]
        // gives a two-image grid. Any other type leaves the list empty.
        List<String> headers = new ArrayList<>();
        if (message.getChatType() == 1) {
            headers.add(message.getUserHeader());
        } else if (message.getChatType() == 2) {
            headers = new Gson().fromJson(message.getUserHeader(), new TypeToken<List<String>>() {
            }.getType());
        }
        holder.avatarView.setImagesData(headers);
        holder.avatarBg.setImageResource(R.drawable.bg_circle_white);
        holder.summaryText.setText(message.getSummary());
        holder.timeText.setText(TimeFormatter.formatTime(message.getTime()));
        holder.redDot.setVisibility(message.isUnread() ? View.VISIBLE : View.GONE);
        // For a single chat, a minimal UserInfo is built from the message's id, name and header
        // before the profile is shown.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.getChatType() == 1) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.uid = message.getUserId();
                    userInfo.name = message.getUserName();
                    userInfo.imgUrlSmall = message.getUserHeader();
                    AppRuntimeUtils.showUserInfo((Activity) context, userInfo);
                } else if (message.getChatType() == 2) {
                    AppRuntimeUtils.openGroupInfo(context, message.getGroupId());
                }
            }
        });
        // Returning false reports the long press as not consumed.
        holder.avatarView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        holder.root.setBackgroundResource(R.drawable.selector_common);
        // A room value such as 12 is shown as "12房". When the room is null the tag is removed from
        // the layout.
        if (message.getRoom() != null) {
            holder.roomText.setVisibility(View.VISIBLE);
            holder.roomText.setText(message.getRoom() + "房");
        } else {
            holder.roomText.setVisibility(View.GONE);
        }
        // The click listener is attached even when the tag is hidden. If no listener is set, the
        // tap is ignored.
        holder.roomText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (followListener != null) {
                    followListener.onFollowFriend(message);
                }
            }
        });
        holder.roomText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        return convertView;
    }

    public interface OnFollowFriendListener {
        void onFollowFriend(Message message);
    }

    /**
     * Stays null until setOnFollowFriendListener is called.
     */
    private OnFollowFriendListener followListener;

    public void setOnFollowFriendListener(OnFollowFriendListener followListener) {
        this.followListener = followListener;
    }

    static class ViewHolder {
        NineGridImageView avatarView;
        ImageView avatarBg;
        ImageView redDot;
        TextView nameText;
        TextView remarkText;
        TextView summaryText;
        TextView timeText;
        TextView roomText;
        RelativeLayout root;

        /**
         * Plain findViewById lookups. root must be a RelativeLayout in item_message for the cast
         * to succeed.
         */
        public ViewHolder(View itemView) {
            avatarView = (NineGridImageView) itemView.findViewById(R.id.header_avatar);
            avatarBg = (ImageView) itemView.findViewById(R.id.avatar_bg);
            redDot = (ImageView) itemView.findViewById(R.id.red_dot);
            nameText = (TextView) itemView.findViewById(R.id.name);
            remarkText = (TextView) itemView.findViewById(R.id.remark_tv);
            timeText = (TextView) itemView.findViewById(R.id.time);
            summaryText = (TextView) itemView.findViewById(R.id.message);
            roomText = (TextView) itemView.findViewById(R.id.tv_room);
            root = (RelativeLayout) itemView.findViewById(R.id.root);
        }
    }
}
