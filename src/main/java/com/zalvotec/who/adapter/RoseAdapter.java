/*
 * Fills each rose row with its icon loaded by Glide, its quantity and its description, and wires
 * the row's present button to a listener the screen sets. The listener is read when the button is
 * tapped, not when the row is bound, so setting it after the list is shown still works.
 */
package com.zalvotec.who.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalvotec.model.Rose;
import com.zalvotec.who.R;

import java.util.List;

/**
 * The preset roses, each with a button that sends it at once.
 */
public class RoseAdapter extends WanbaBaseAdapter<Rose> {

    public interface OnPresentRoseClickListener {
        void onPresentRoseClick(Rose rose);
    }

    /**
     * Null until setOnPresentRoseClickListener is called; taps before that do nothing.
     */
    private OnPresentRoseClickListener presentRoseClickListener;

    public RoseAdapter(Context context, List<Rose> data, int itemLayoutId) {
        super(context, data, itemLayoutId);
    }

    public void setOnPresentRoseClickListener(OnPresentRoseClickListener listener) {
        presentRoseClickListener = listener;
    }

    @Override
    public void convert(ViewHolder holder, final Rose rose, int position) {
        ImageView iconView = holder.getView(R.id.rose_icon);
        Glide.with(context).load(rose.getIcon()).into(iconView);
        holder.setText(R.id.rose_quantity, rose.getQuantity());
        holder.setText(R.id.rose_desc, rose.getDesc());
        // Each bind sets a new click listener that replaces the one from the row's earlier item,
        // so a recycled row always sends its current rose.
        holder.getView(R.id.rose_present).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presentRoseClickListener != null) {
                    presentRoseClickListener.onPresentRoseClick(rose);
                }
            }
        });
    }
}
