/*
 * Shows a grid of the plugins handed in by setPlugins, each with its icon and title. A tap on a
 * cell calls that plugin's onPluginClick with the chat values stored by setChatInfo. Both setters
 * only store values, so setPlugins should come before the view is created and setChatInfo before
 * the first tap. Nothing set here is restored if the system recreates the fragment.
 */
package com.zalvotec.who.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvotec.who.R;
import com.zalvotec.who.message.interfaces.PluginInteract;

import java.util.ArrayList;
import java.util.List;

/**
 * The plugin panel of the send panel: a button for each plugin that fits the chat. A tap hands
 * the plugin the chat target, the chat type and the panel's settings.
 */
public class PluginsFragment extends Fragment {

    /**
     * The chat target, passed to the tapped plugin as its toUid.
     */
    private String userId;
    private int chatType;
    private Bundle bundle;
    /**
     * Plugin i is drawn at position i and handles the taps on it.
     */
    private List<PluginInteract> plugins = new ArrayList<>();

    public void setChatInfo(String userId, int chatType, Bundle bundle) {
        this.userId = userId;
        this.chatType = chatType;
        this.bundle = bundle;
    }

    /**
     * The adapter reads this field on every call but is not notified, so a list set after the view
     * exists only shows when the grid redraws.
     */
    public void setPlugins(List<PluginInteract> plugins) {
        this.plugins = plugins;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        GridView grid = (GridView) inflater.inflate(R.layout.fragment_plugins, container, false);
        grid.setAdapter(new PluginAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes whatever setChatInfo stored last; if it was never called, these are null,
                // 0 and null.
                plugins.get(position).onPluginClick(userId, chatType, bundle);
            }
        });
        return grid;
    }

    private class PluginAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return plugins.size();
        }

        @Override
        public Object getItem(int position) {
            return plugins.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the cell the grid offers and only rebinds the icon and title.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plugin, parent, false);
            ((ImageView) view.findViewById(R.id.plugin_icon)).setImageDrawable(plugins.get(position).getIcon());
            ((TextView) view.findViewById(R.id.plugin_title)).setText(plugins.get(position).getTitle());
            return view;
        }
    }
}
