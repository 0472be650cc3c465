/*
 * Describes one badge cell of a sectioned FlexibleAdapter list under a BadgeHeaderItem. On each
 * bind, the badge's status chooses between its dark and light image, which Glide loads into the
 * cell. The name is set as text. The row's click handler forwards the badge and its current
 * adapter position to whatever OnBadgeClickListener is set at the moment of the tap.
 */
package com.zalvotec.common.widget.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldavia.bean.HonorsBean;
import com.bumptech.glide.Glide;
import com.zalvotec.common.widget.header.BadgeHeaderItem;
import com.zalvotec.who.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * One badge on the badge wall: lit when earned, unlit otherwise, with its name. A tap reports the
 * badge to the OnBadgeClickListener.
 */
public class BadgeItem extends AbstractSectionableItem<BadgeItem.BadgeViewHolder, BadgeHeaderItem> {

    /**
     * Receives the tapped badge and the row's position at tap time.
     */
    public interface OnBadgeClickListener {
        void onBadgeClick(HonorsBean honor, int position);
    }

    private HonorsBean honor;
    private int type;
    private OnBadgeClickListener onBadgeClickListener;

    public BadgeItem(BadgeHeaderItem header, HonorsBean honor, int type) {
        super(header);
        this.honor = honor;
        this.type = type;
    }

    public void setOnBadgeClickListener(OnBadgeClickListener listener) {
        this.onBadgeClickListener = listener;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_badge;
    }

    @Override
    public BadgeViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new BadgeViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final BadgeViewHolder holder, int position, List payloads) {
        // Only STATUS_NONE shows the dark image. Every other status shows the light one.
        String image = honor.getStatus() == HonorsBean.STATUS_NONE ? honor.getDarkImg() : honor.getLightImg();
        // Glide ties the load to the context of the row's view, so the request follows that
        // screen's lifecycle.
        Glide.with(holder.itemView.getContext()).load(image).into(holder.badgeIv);
        holder.nameTv.setText(honor.getName());
        // A new handler is set on each bind, replacing the one from the holder's previous item. It
        // reads the listener field when the tap happens, so a listener set after binding still
        // receives taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBadgeClickListener != null) {
                    // getAdapterPosition is read at tap time, so it reflects inserts or removals
                    // since the bind. For a row that was just removed it is
                    // RecyclerView.NO_POSITION (-1).
                    onBadgeClickListener.onBadgeClick(honor, holder.getAdapterPosition());
                }
            }
        });
    }

    public static class BadgeViewHolder extends FlexibleViewHolder {
        ImageView badgeIv;
        TextView nameTv;

        public BadgeViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            badgeIv = (ImageView) view.findViewById(R.id.badge_iv);
            nameTv = (TextView) view.findViewById(R.id.badge_name);
        }
    }
}
