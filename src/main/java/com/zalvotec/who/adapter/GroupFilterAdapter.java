/*
 * Filterable list adapter over GroupModel items. NameFilterAdapter narrows the list by the name
 * that nameOf returns, and getView draws each remaining group with its name and avatar grid. A tap
 * hands the group to GroupAdapter.openGroupChat, which needs the adapter's context to be an
 * Activity.
 */
package com.zalvotec.who.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldavia.bean.GroupModel;
import com.zalvotec.who.R;
import com.zalvotec.who.widget.NineGridImageView;

import java.util.List;

/**
 * Search results among the user's groups: those whose name holds the typed text. Tapping one
 * opens its group chat.
 */
public class GroupFilterAdapter extends NameFilterAdapter<GroupModel> {
    public GroupFilterAdapter(Context context, List<GroupModel> allGroups) {
        super(context, allGroups);
    }

    @Override
    protected String nameOf(GroupModel group) {
        return group.name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; every field, the click listener included, is set
        // again below so nothing from the previous group remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group, parent, false);
        }
        final GroupModel group = getItem(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(group.name);
        GroupAdapter.showAvatars(context, (NineGridImageView<String>) convertView.findViewById(R.id.header_avatar), group);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast throws ClassCastException if the adapter was built with a context that
                // is not an Activity.
                GroupAdapter.openGroupChat((Activity) context, group);
            }
        });
        return convertView;
    }
}
