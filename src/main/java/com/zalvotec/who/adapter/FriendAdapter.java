/*
 * ListView adapter that shows friends with alternating row backgrounds and a circular avatar,
 * filters them by name, and decides what a row tap does from the mode it was built with. friends
 * is the list shown, and allFriends is the full source the filter searches. publishResults swaps
 * friends for the filtered list and redraws. A tap returns the friend to the calling activity,
 * posts it on the EventBus, or opens a chat; tapping the signed-in user's own entry does nothing.
 */
package com.zalvotec.who.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.common.widget.emoji.utils.EmojiKeyboardUtils;
import com.zalvotec.common.widget.transformations.CropCircleTransformation;
import com.zalvotec.model.UserInfo;
import com.zalvotec.protocol.db.dao.Friend;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.ChatActivity;
import com.zalvotec.who.activity.FriendListActivity;
import com.zalvotec.who.event.SelectUserEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FriendAdapter extends android.widget.BaseAdapter implements Filterable {
	private LayoutInflater inflater;
	private Context context;
    private Bundle extras;
	/**
	 * friends holds the rows now shown and is replaced by filter results; allFriends is the list
	 * that filtering reads, and only the five-argument constructor sets it.
	 */
	private List<Friend> friends;
	private List<Friend> allFriends;
    /**
     * Row-tap behaviour: 1 returns the friend as an activity result, MODE_SELECT_USER posts an
     * event, and any other value opens a chat.
     */
    private int mode;

    static class ViewHolder {
        public View rootView;
		public ImageView headerView;
		public TextView nameView;

		public ViewHolder(View rootView) {
            this.rootView = rootView.findViewById(R.id.friend_layout);
			this.headerView = (ImageView) rootView.findViewById(R.id.header);
			this.nameView = (TextView) rootView.findViewById(R.id.name);
		}
	}

    public static final int MODE_SELECT_USER = 4096;

	public FriendAdapter(Context context, List<Friend> friends, int mode, Bundle extras) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.friends = friends;
        this.mode = mode;
        this.extras = extras;
	}

	public FriendAdapter(Context context, List<Friend> friends, List<Friend> allFriends, int mode, Bundle extras) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.friends = friends;
		this.allFriends = allFriends;
        this.mode = mode;
        this.extras = extras;
	}

	@Override
	public int getCount() {
		// A null list counts as empty here, but getItem expects a non-null list.
		return friends != null ? friends.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when a
		// row is first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_friend, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        // Even positions get odd_message_bg and odd positions get even_message_bg. The background
        // is set on every call because a recycled row still carries its last one.
        if (position % 2 == 0) {
            holder.rootView.setBackgroundResource(R.drawable.odd_message_bg);
        } else {
            holder.rootView.setBackgroundResource(R.drawable.even_message_bg);
        }
		final Friend friend = (Friend) getItem(position);
		holder.nameView.setText(friend.getUserName());

		Glide.with(context)
			.load(friend.getUserHeader())
			.bitmapTransform(new CropCircleTransformation(context))
			.into(holder.headerView);

		// Listeners are attached again on each getView so that they capture this position's
		// friend, not the one the recycled view showed last.
		holder.headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfo userInfo = new UserInfo();
				userInfo.uid = friend.getUserId();
				userInfo.name = friend.getUserName();
				userInfo.imgUrlSmall = friend.getUserHeader();
				AppRuntimeUtils.showUserInfo((Activity)context, userInfo);
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs only when the friend's id is null or differs from the signed-in uid held by
				// SettingManager.
				if(friend.getUserId() == null || !friend.getUserId().equals(SettingManager.getInstance().getUid())) {
                    if (mode == 1) {
                        // The friend and the extras bundle go onto the activity's own launching
                        // intent, which is then returned as the RESULT_OK data before the activity
                        // finishes.
                        Intent intent = ((Activity) context).getIntent();
                        if (intent != null) {
                            intent.putExtra("rcmd_card", friend);
                            intent.putExtra("extra", extras);
                        }
                        ((Activity)context).setResult(Activity.RESULT_OK, intent);
                        if (context instanceof FriendListActivity) {
                            EmojiKeyboardUtils.hideKeyboard(context);
                        }
                        ((Activity)context).finish();
                    } else if (mode == MODE_SELECT_USER) {
                        // The selection is delivered through EventBus rather than an activity
                        // result, and the activity finishes right after posting.
                        EventBus.getDefault().post(new SelectUserEvent(16, friend));
                        ((Activity)context).finish();
                    } else {
                        Intent intent = new Intent(context, ChatActivity.class);
                        intent.putExtra("user_id", friend.getUserId());
                        intent.putExtra("user_name", friend.getUserName());
                        // card is added only when the adapter was given allFriends.
                        if (allFriends != null) {
                            intent.putExtra("card", true);
                        }
                        context.startActivity(intent);
                    }
				}
			}
		});
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// A new Filter is built on each call. Android runs performFiltering on a worker thread and
		// publishResults on the UI thread, so friends changes only on the UI thread.
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// An empty constraint returns allFriends, so publishResults restores the full list.
				if (TextUtils.isEmpty(constraint)) {
					results.values = allFriends;
				} else {
					List<Friend> filterList = new ArrayList<>();
					for (Friend friend : allFriends) {
						// Case-insensitive substring test on the user name: the constraint "an"
						// matches both "Hannah" and "ANNA".
						if (friend.getUserName().toLowerCase().contains(constraint.toString().toLowerCase())) {
							filterList.add(friend);
						}
					}
					results.values = filterList;
					results.count = filterList.size();
				}
				return results;
			}
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Null values leave the current list in place; FilterResults.count is not read
				// here.
				if (results.values != null) {
					friends = (List<Friend>) results.values;
					notifyDataSetChanged();
				}
			}
		};
	}
}
