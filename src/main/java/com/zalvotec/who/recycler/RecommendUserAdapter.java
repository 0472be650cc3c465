/*
 * A ListView-style adapter that inflates one layout per row, reusing convertView when it is given,
 * and binds a user's avatar and name into it. getView reads the item type set by setItemType on
 * every call. So set the type before the list is shown, or refresh the list after changing it.
 */
package com.zalvotec.who.recycler;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.beldavia.bean.RecommendUser;
import com.zalvotec.common.widget.transformations.CropCircleTransformation;
import com.zalvotec.who.App;
import com.zalvotec.who.R;
import com.zalvotec.who.listener.OnUserUpdateListener;

import java.util.List;

/**
 * Recommended users, an avatar over a name each. In a feed row (item type 2) a name takes one line.
 */
public class RecommendUserAdapter extends BaseAdapter {
    /**
     * Only this value is tested; any other item type, the default 0 included, lets names wrap.
     */
    public static final int ITEM_TYPE_FEED = 2;

    private final Context context;
    private final List<RecommendUser> users;
    private final int layoutId;
    private int itemType;
    private OnUserUpdateListener userUpdateListener;

    public RecommendUserAdapter(Context context, List<RecommendUser> users, int layoutId) {
        this.context = context;
        this.users = users;
        this.layoutId = layoutId;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setOnUserUpdateListener(OnUserUpdateListener userUpdateListener) {
        this.userUpdateListener = userUpdateListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem and getView index the list directly and need it to
        // be non-null.
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        // Views are looked up with findViewById on each call; no holder caches them.
        RecommendUser user = users.get(position);
        ImageView avatarIv = (ImageView) convertView.findViewById(R.id.avatar_iv);
        TextView nameTv = (TextView) convertView.findViewById(R.id.nickname_tv);
        // A non-empty URL is loaded and cropped to a circle. An empty or null URL still goes
        // through Glide with the placeholder, so the reused view gets a new request instead of
        // being left untouched.
        if (!TextUtils.isEmpty(user.getHeadUrl())) {
            Glide.with(context).load(user.getHeadUrl()).bitmapTransform(new CropCircleTransformation(context))
                    .placeholder(App.sAvatarPlaceholder).into(avatarIv);
        } else {
            Glide.with(context).load(user.getHeadUrl()).placeholder(App.sAvatarPlaceholder).into(avatarIv);
        }
        nameTv.setText(user.getUserName());
        // Set on every bind in both directions: true only for ITEM_TYPE_FEED, false otherwise, so
        // names wrap for every other type.
        nameTv.setSingleLine(itemType == ITEM_TYPE_FEED);
        return convertView;
    }
}
