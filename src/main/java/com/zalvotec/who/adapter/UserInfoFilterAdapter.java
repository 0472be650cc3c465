package com.zalvotec.who.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvotec.common.widget.transformations.CropCircleTransformation;
import com.zalvotec.model.UserInfo;
import com.zalvotec.who.R;
import com.zalvotec.who.event.SelectUserEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results among room followers: those whose name holds the typed text. Tapping one picks
 * them, as a tap in the list does.
 */
public class UserInfoFilterAdapter extends android.widget.BaseAdapter implements Filterable {
    private final Context context;
    private final List<UserInfo> allUsers;
    private List<UserInfo> users;

    public UserInfoFilterAdapter(Context context, List<UserInfo> allUsers) {
        this.context = context;
        this.allUsers = allUsers;
    }

    @Override
    public int getCount() {
        return users != null ? users.size() : 0;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_common_user, parent, false);
        }
        final UserInfo user = users.get(position);
        ((TextView) convertView.findViewById(R.id.nickname_tv)).setText(user.username);
        Glide.with(context).load(user.iconImg).bitmapTransform(new CropCircleTransformation(context))
                .into((ImageView) convertView.findViewById(R.id.avatar_iv));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SelectUserEvent(17, user));
                ((Activity) context).finish();
            }
        });
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Empty text keeps the results shown.
                if (!TextUtils.isEmpty(constraint) && allUsers != null) {
                    List<UserInfo> filterList = new ArrayList<>();
                    for (UserInfo user : allUsers) {
                        if (user.username != null && user.username.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filterList.add(user);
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
                if (results.values != null) {
                    users = (List<UserInfo>) results.values;
                    notifyDataSetChanged();
                }
            }
        };
    }
}
