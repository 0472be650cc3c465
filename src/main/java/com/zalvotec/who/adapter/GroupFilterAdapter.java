package com.zalvotec.who.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.beldavia.bean.GroupModel;
import com.zalvotec.who.R;
import com.zalvotec.who.widget.NineGridImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results among the user's groups: those whose name holds the typed text. Tapping one
 * opens its group chat.
 */
public class GroupFilterAdapter extends android.widget.BaseAdapter implements Filterable {
    private final Context context;
    private final List<GroupModel> allGroups;
    private List<GroupModel> groups;

    public GroupFilterAdapter(Context context, List<GroupModel> allGroups) {
        this.context = context;
        this.allGroups = allGroups;
    }

    @Override
    public int getCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group, parent, false);
        }
        final GroupModel group = groups.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(group.name);
        GroupAdapter.showAvatars(context, (NineGridImageView<String>) convertView.findViewById(R.id.header_avatar), group);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupAdapter.openGroupChat((Activity) context, group);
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
                if (!TextUtils.isEmpty(constraint) && allGroups != null) {
                    List<GroupModel> filterList = new ArrayList<>();
                    for (GroupModel group : allGroups) {
                        if (group.name != null && group.name.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filterList.add(group);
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
                    groups = (List<GroupModel>) results.values;
                    notifyDataSetChanged();
                }
            }
        };
    }
}
