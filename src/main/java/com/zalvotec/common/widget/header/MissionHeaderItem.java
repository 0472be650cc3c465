/*
 * Describes a mission group's header row for a FlexibleAdapter list. The item keeps the title and
 * description, and bindViewHolder copies them into the views that HeaderViewHolder looked up once,
 * when the row was inflated.
 */
package com.zalvotec.common.widget.header;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalvotec.who.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * The header of a mission group: its title and, when there is one, its description.
 */
public class MissionHeaderItem extends AbstractHeaderItem<MissionHeaderItem.HeaderViewHolder> {
    private String title;
    private int group;
    private String desc;

    public MissionHeaderItem(String title, int group, String desc) {
        this.title = title;
        this.group = group;
        this.desc = desc;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.header_mission;
    }

    @Override
    public HeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new HeaderViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, HeaderViewHolder holder, int position, List payloads) {
        holder.titleView.setText(title);
        // Holders are recycled, so visibility is set both ways on every bind. A null or empty
        // description hides its view, and the row then takes no space for it. Any other text shows
        // it.
        holder.descView.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
        holder.descView.setText(desc);
    }

    /**
     * Looks up the two text views once per inflated row, so bindViewHolder does no view searches.
     */
    public static class HeaderViewHolder extends FlexibleViewHolder {
        TextView titleView;
        TextView descView;

        public HeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            titleView = (TextView) view.findViewById(R.id.header_title);
            descView = (TextView) view.findViewById(R.id.header_desc);
        }
    }
}
