/*
 * Binds each group to item_group with its name and a nine-grid of member avatars, and opens the
 * group's chat on a tap through a listener set in the constructor. The two static helpers are
 * package-visible, so other adapters in this package can show the same avatars or open the same
 * chat.
 */
package com.zalvotec.who.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.beldavia.bean.GroupModel;
import com.bumptech.glide.Glide;
import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.who.R;
import com.zalvotec.who.widget.NineGridImageView;
import com.zalvotec.who.widget.NineGridImageViewAdapter;

/**
 * The user's group chats, each shown with its members' avatars; tapping one opens its chat.
 */
public class GroupAdapter extends BaseAdapter<GroupModel> {

    public GroupAdapter(final Context context) {
        super(context);
        setOnItemClickListener(new OnItemClickListener<GroupModel>() {
            @Override
            public void onItemClick(View view, GroupModel data, int position) {
                // Casts the context to Activity, so this adapter must be built with an activity
                // context.
                openGroupChat((Activity) context, data);
            }
        });
    }

    @Override
    protected int getLayoutId(int position, GroupModel data) {
        return R.layout.item_group;
    }

    @Override
    protected void convertItem(BaseViewHolder holder, GroupModel data, int position) {
        holder.setText(R.id.name, data.name);
        showAvatars(context, (NineGridImageView<String>) holder.findView(R.id.header_avatar), data);
    }

    static void showAvatars(final Context context, NineGridImageView<String> avatarView, GroupModel group) {
        avatarView.setAdapter(new NineGridImageViewAdapter<String>() {
            @Override
            protected void onDisplayImage(Context ctx, ImageView imageView, String url) {
                Glide.with(context).load(url).into(imageView);
            }
        });
        avatarView.setImagesData(group.avatars);
    }

    static void openGroupChat(Activity activity, GroupModel group) {
        // chId is parsed as a long; a value that isn't a number throws NumberFormatException.
        AppRuntimeUtils.enterGroupChat(activity, Long.parseLong(group.chId), group.id, group.name);
    }
}
