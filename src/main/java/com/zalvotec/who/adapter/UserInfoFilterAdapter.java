/*
 * Filterable list of UserInfo search results. NameFilterAdapter matches them by username, and each
 * row shows the username and a circle-cropped avatar. A tap posts a SelectUserEvent carrying the
 * user on the default EventBus and then finishes the hosting screen, so the adapter has to be
 * built with an Activity context.
 */
package com.zalvotec.who.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvotec.common.widget.transformations.CropCircleTransformation;
import com.zalvotec.model.UserInfo;
import com.zalvotec.who.R;
import com.zalvotec.who.event.SelectUserEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Search results among room followers: those whose name holds the typed text. Tapping one picks
 * them, as a tap in the list does.
 */
public class UserInfoFilterAdapter extends NameFilterAdapter<UserInfo> {
    public UserInfoFilterAdapter(Context context, List<UserInfo> allUsers) {
        super(context, allUsers);
    }

    @Override
    protected String nameOf(UserInfo user) {
        // A user whose username is null never matches a non-empty search.
        return user.username;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; its text, its avatar and its listener are all set again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_common_user, parent, false);
        }
        final UserInfo user = getItem(position);
        ((TextView) convertView.findViewById(R.id.nickname_tv)).setText(user.username);
        Glide.with(context).load(user.iconImg).bitmapTransform(new CropCircleTransformation(context))
                .into((ImageView) convertView.findViewById(R.id.avatar_iv));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is posted before finish, so subscribers receive the chosen user while
                // this screen closes; the cast below throws if the context is not an Activity.
                EventBus.getDefault().post(new SelectUserEvent(17, user));
                ((Activity) context).finish();
            }
        });
        return convertView;
    }
}
