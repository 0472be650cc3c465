/*
 * Fills each slave row and turns taps into action codes for one OnSlaveClickListener. Each row
 * shows a circle-cropped avatar, the name, the task text, the bonus, and a time line that is
 * either a done label or an hh:mm:ss countdown. The isOwner and countdownEnabled flags are read at
 * bind time, so they must be set before the list draws, or the list refreshed afterwards. isOwner
 * also decides whether the name and task take taps, and it reaches the listener as the last
 * argument.
 */
package com.zalvotec.who.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldavia.bean.SlaveBean;
import com.bumptech.glide.Glide;
import com.zalvotec.common.widget.transformations.CropCircleTransformation;
import com.zalvotec.who.R;

import java.util.List;

/**
 * The slaves of one page. The owner names a slave (action 1) and gives it a task (action 2);
 * anyone collects its bonus (action 3); the menu (action 4) offers removal to the owner and
 * robbing to a visitor.
 */
public class SlaveAdapter extends WanbaBaseAdapter<SlaveBean.Slave> {

    public interface OnSlaveClickListener {
        void onSlaveClick(SlaveBean.Slave slave, int action, int position, boolean showPopupMenu);
    }

    /**
     * False until setOwner is called.
     */
    private boolean isOwner;
    /**
     * While false, a task that is still running shows no time line at all.
     */
    private boolean countdownEnabled;
    private OnSlaveClickListener listener;

    public SlaveAdapter(Context context, List<SlaveBean.Slave> slaves, int itemLayoutId) {
        super(context, slaves, itemLayoutId);
    }

    public void setOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    public void setCountdownEnabled(boolean countdownEnabled) {
        this.countdownEnabled = countdownEnabled;
    }

    public void setOnSlaveClickListener(OnSlaveClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(ViewHolder h, final SlaveBean.Slave slave, final int position) {
        ImageView avatarView = h.getView(R.id.slave_avatar);
        Glide.with(context)
                .load(slave.iconImg)
                .bitmapTransform(new CropCircleTransformation(context))
                .into(avatarView);

        // Falls back to username when nickname is null or empty.
        h.setText(R.id.slave_name, TextUtils.isEmpty(slave.nickname) ? slave.username : slave.nickname);
        h.setText(R.id.slave_task, TextUtils.isEmpty(slave.work_desc)
                ? context.getString(R.string.str_slave_no_task) : slave.work_desc);
        // A null or empty bonus prints as "0" inside the str_slave_bonus format.
        h.setText(R.id.slave_bonus, context.getString(R.string.str_slave_bonus, TextUtils.isEmpty(slave.bonus) ? "0" : slave.bonus));

        // status "2": the task's time is up.
        TextView timeView = h.getView(R.id.slave_time);
        // This is checked first, so a finished task shows the done label even when timeLeft is
        // still positive.
        if ("2".equals(slave.status)) {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(R.string.str_slave_task_done);
        } else if (countdownEnabled && slave.timeLeft != null && Double.valueOf(slave.timeLeft) > 0) {
            // The fraction is dropped, so "3725.9" gives 3725 seconds.
            int seconds = Double.valueOf(slave.timeLeft).intValue();
            timeView.setVisibility(View.VISIBLE);
            // For 3725 seconds: 3725 / 3600 = 1 hour, 3725 / 60 % 60 = 2 minutes and 3725 % 60 = 5
            // seconds, giving "01:02:05"; more than 99 hours prints with extra digits.
            timeView.setText(String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        } else {
            timeView.setVisibility(View.GONE);
        }

        if (isOwner) {
            h.getView(R.id.slave_name).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyClick(slave, 1, position);
                }
            });
            h.getView(R.id.slave_task).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyClick(slave, 2, position);
                }
            });
        } else {
            // The listeners are cleared because a recycled row may still carry the owner's
            // listeners from an earlier bind.
            h.getView(R.id.slave_name).setOnClickListener(null);
            h.getView(R.id.slave_task).setOnClickListener(null);
        }
        // The bonus and menu taps are wired for every viewer; the listener tells owner from
        // visitor by the isOwner value it receives.
        h.getView(R.id.slave_bonus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyClick(slave, 3, position);
            }
        });
        h.getView(R.id.slave_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyClick(slave, 4, position);
            }
        });
    }

    /**
     * isOwner is passed as showPopupMenu; a tap does nothing while no listener is set.
     */
    private void notifyClick(SlaveBean.Slave slave, int action, int position) {
        if (listener != null) {
            listener.onSlaveClick(slave, action, position, isOwner);
        }
    }
}
