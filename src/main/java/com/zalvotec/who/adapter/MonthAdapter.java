/*
 * Lays out one month of sign-in days as a grid of cells, with blank padding cells in front so the
 * first day lands in the right column. Each day cell picks its constellation icon and border from
 * the day's status code and the current constellation's resources, and shows a yellow or grey date
 * label for highlighted or marked days. The host sets the days, the padding count, the
 * constellation and an optional click listener through setters, then refreshes the adapter itself.
 * Tapping a day cell hands that day's bean to the listener.
 */
package com.zalvotec.who.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldavia.bean.SignData;
import com.zalvotec.protocol.di.scope.ContextLife;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.SignInActivity;

import java.util.List;

import javax.inject.Inject;

/**
 * 星座签到中某个月份的日期列表adapter
 */

public class MonthAdapter extends RecyclerView.Adapter<MonthAdapter.DayViewHolder> {
    /**
     * Read at click time rather than at bind time, so it can be set or replaced after rows are
     * bound; a null listener makes clicks do nothing.
     */
    private OnConstellationClickListener clickListener;
    private List<SignData.MonthsBean.DaysBean> days;
    private Context context;
    //列表前部留空的格数
    private int offset;
    /**
     * Supplies the border and the two icon resources used by the status cases; while null, day
     * cells are shown but left unstyled.
     */
    private SignInActivity.Constellation constellation;

    /**
     * Caches the four child views of one day cell so binding does not repeat findViewById.
     */
    public static class DayViewHolder extends RecyclerView.ViewHolder {
        ImageView constellationIcon;
        ImageView constellationBorder;
        ImageView particularIcon;
        TextView dateText;
        public DayViewHolder(View itemView) {
            super(itemView);
            constellationIcon = (ImageView) itemView.findViewById(R.id.constellation_iv);
            constellationBorder = (ImageView) itemView.findViewById(R.id.constellation_border);
            particularIcon = (ImageView) itemView.findViewById(R.id.particular_iv);
            dateText = (TextView)itemView.findViewById(R.id.item_date);
        }
    }

    @Override
    public void onBindViewHolder(DayViewHolder dayViewHolder, int position) {
        bindDayViewHolder(dayViewHolder, position);
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createDayViewHolder(viewGroup, i);
    }

    @Inject
    public MonthAdapter(@ContextLife("Activity") Context context) {
        this.context = context;
    }

    public DayViewHolder createDayViewHolder(ViewGroup parent, int viewType) {
        return new DayViewHolder(LayoutInflater.from(context).inflate(R.layout.item_day, null));
    }

    public void bindDayViewHolder(DayViewHolder holder, int position) {
        // Positions below offset are padding. With offset 3, positions 0 to 2 are hidden and
        // position 3 shows days.get(0).
        if (position < offset) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        // Needed because a recycled holder may last have been a hidden padding cell.
        holder.itemView.setVisibility(View.VISIBLE);
        final SignData.MonthsBean.DaysBean day = days.get(position - offset);
        // Returning here leaves the icon, border, label and click listener as the recycled holder
        // last had them.
        if(constellation == null) return;
        holder.particularIcon.setVisibility(day.getMark()==1?View.VISIBLE:View.GONE);
        // 0 shows only the constellation border; 1 and 2 add the first or second image; 3 and 4
        // show the same images with the generic border. Any other status leaves icon and border
        // unchanged.
        switch (day.getStatus()) {
            case 0:
                holder.constellationIcon.setVisibility(View.INVISIBLE);
                holder.constellationBorder.setImageResource(constellation.borderRes);
                break;
            case 1:
                holder.constellationIcon.setVisibility(View.VISIBLE);
                holder.constellationIcon.setImageResource(constellation.firstImageRes);
                holder.constellationBorder.setImageResource(constellation.borderRes);
                break;
            case 2:
                holder.constellationIcon.setVisibility(View.VISIBLE);
                holder.constellationIcon.setImageResource(constellation.secondImageRes);
                holder.constellationBorder.setImageResource(constellation.borderRes);
                break;
            case 3:
                holder.constellationIcon.setVisibility(View.VISIBLE);
                holder.constellationIcon.setImageResource(constellation.firstImageRes);
                holder.constellationBorder.setImageResource(R.drawable.constellation_border);
                break;
            case 4:
                holder.constellationIcon.setVisibility(View.VISIBLE);
                holder.constellationIcon.setImageResource(constellation.secondImageRes);
                holder.constellationBorder.setImageResource(R.drawable.constellation_border);
                break;
        }
        // A new listener is attached on each bind so that it captures this cell's day.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onConstellationClick(day);
                }
            }
        });
        // Parts 1 and 2 of the hyphen-split date become the label, so a year-month-day string
        // gives "month.day"; fewer than three parts throws ArrayIndexOutOfBoundsException in the
        // label branches.
        String[] date = day.getDate().split("-");

        //status为3、4时显示黄色日期标记
        if(day.getStatus() == 3 || day.getStatus() == 4) {
            // setCompoundDrawables only draws a drawable whose bounds are set, so the bounds are
            // set to its intrinsic size first.
            Drawable frameDrawable = context.getResources().getDrawable(R.drawable.sign_time_yellow);
            frameDrawable.setBounds(0,0,frameDrawable.getIntrinsicWidth(),frameDrawable.getIntrinsicHeight());
            holder.dateText.setVisibility(View.VISIBLE);
            holder.dateText.setCompoundDrawables(frameDrawable,null,null,null);
            holder.dateText.setTextColor(Color.parseColor("#f8e41a"));
            holder.dateText.setText(date[1] + "." + date[2]);
        }else if(day.getMark() == 1){//mark为1时显示灰色日期标记
            Drawable frameDrawable = context.getResources().getDrawable(R.drawable.sign_time_grey);
            frameDrawable.setBounds(0,0,frameDrawable.getIntrinsicWidth(),frameDrawable.getIntrinsicHeight());
            holder.dateText.setCompoundDrawables(frameDrawable,null,null,null);
            holder.dateText.setVisibility(View.VISIBLE);
            holder.dateText.setTextColor(Color.parseColor("#FFFFFF"));
            holder.dateText.setText(date[1] + "." + date[2]);
        }else{
            // Hidden explicitly so a recycled cell does not keep an earlier day's label.
            holder.dateText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Padding cells plus days: 30 days with offset 2 gives 32. Until setDays is called the
        // grid is empty whatever the offset.
        return days == null ? 0 : days.size() + offset;
    }

    /**
     * None of the setters notifies the adapter; the caller must refresh after changing data.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setConstellation(SignInActivity.Constellation constellation) {
        this.constellation = constellation;
    }

    public void setDays(List<SignData.MonthsBean.DaysBean> days) {
        this.days = days;
    }

    public void setClickListener(OnConstellationClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Receives the bean of the day cell that was tapped.
     */
    public interface OnConstellationClickListener {
        void onConstellationClick(SignData.MonthsBean.DaysBean day);
    }
}
