/*
 * Describes one mission row of a sectioned FlexibleAdapter list under a MissionHeaderItem. On each
 * bind, title, description and prize go into the views the holder found once. A receive button
 * shows only for a done mission. Tapping that button passes the mission and its current adapter
 * position to the OnMissionClickListener set at that moment. getMission lets callers read the
 * bound mission, for example after a click.
 */
package com.zalvotec.common.widget.item;

import android.view.View;
import android.widget.TextView;

import com.beldavia.bean.MissionData;
import com.zalvotec.common.widget.header.MissionHeaderItem;
import com.zalvotec.who.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * One mission: title, description and prize. A done mission shows the receive button, which
 * reports the mission to the OnMissionClickListener.
 */
public class MissionItem extends AbstractSectionableItem<MissionItem.MissionViewHolder, MissionHeaderItem> {

    /**
     * Called from the receive button with the mission and the row's position at tap time.
     */
    public interface OnMissionClickListener {
        void onMissionClick(MissionData.Mission mission, int position);
    }

    private MissionData.Mission mission;
    private OnMissionClickListener onMissionClickListener;

    public MissionItem(MissionHeaderItem header, MissionData.Mission mission) {
        super(header);
        this.mission = mission;
    }

    /**
     * Returns the same object the item was built with, so a caller that changes it changes what
     * the next bind shows.
     */
    public MissionData.Mission getMission() {
        return mission;
    }

    public void setOnMissionClickListener(OnMissionClickListener listener) {
        this.onMissionClickListener = listener;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_mission;
    }

    @Override
    public MissionViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new MissionViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final MissionViewHolder holder, int position, List payloads) {
        holder.titleTv.setText(mission.getTitle());
        holder.descTv.setText(mission.getDesc());
        holder.prizeTv.setText(mission.getPrize());
        // Recycled holders may come from a done mission, so the button is shown or hidden on every
        // bind. It is visible only when the status equals STATUS_DONE.
        holder.receiveBtn.setVisibility(mission.getStatus() == MissionData.Mission.STATUS_DONE ? View.VISIBLE : View.GONE);
        // The handler is attached even while the button is gone. It then gets no taps, and it
        // takes effect as soon as a later bind shows the button.
        holder.receiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMissionClickListener != null) {
                    // The position is read at tap time and can be RecyclerView.NO_POSITION (-1) if
                    // the row has just been removed.
                    onMissionClickListener.onMissionClick(mission, holder.getAdapterPosition());
                }
            }
        });
    }

    public static class MissionViewHolder extends FlexibleViewHolder {
        TextView titleTv;
        TextView descTv;
        TextView prizeTv;
        TextView receiveBtn;

        public MissionViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            titleTv = (TextView) view.findViewById(R.id.mission_title);
            descTv = (TextView) view.findViewById(R.id.mission_desc);
            prizeTv = (TextView) view.findViewById(R.id.mission_prize);
            receiveBtn = (TextView) view.findViewById(R.id.mission_receive_btn);
        }
    }
}
