/*
 * A FlexibleAdapter header item that reuses the mission header's layout and view holder and shows
 * only the title.
 */
package com.zalvotec.common.widget.header;

import android.view.View;

import com.zalvotec.who.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;

import java.util.List;

/**
 * The header of a badge group on the badge wall: its title, in the mission header's layout.
 */
public class BadgeHeaderItem extends AbstractHeaderItem<MissionHeaderItem.HeaderViewHolder> {
    private String title;
    private int type;

    public BadgeHeaderItem(String title, int type) {
        this.title = title;
        this.type = type;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.header_mission;
    }

    @Override
    public MissionHeaderItem.HeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        // Built with the same holder class MissionHeaderItem uses, so header_mission must contain
        // its titleView and descView.
        return new MissionHeaderItem.HeaderViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, MissionHeaderItem.HeaderViewHolder holder, int position, List payloads) {
        holder.titleView.setText(title);
        // Hidden on each bind, as this header has only a title.
        holder.descView.setVisibility(View.GONE);
    }
}
