package com.zalvotec.who.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list: each item's layout is its view type, and a tap on an item
 * reaches the OnItemClickListener.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T data, int position);
    }

    /**
     * The header's view type: no layout id is negative.
     */
    private static final int TYPE_HEADER = -1;
    private static final int ANIMATION_DURATION_MS = 300;

    protected Context context;
    protected Context mContext;
    protected final List<T> data = new ArrayList<>();
    private OnItemClickListener<T> onItemClickListener;
    private View headerView;
    private AnimationType animationType;

    public BaseAdapter(Context context) {
        this.context = context;
        this.mContext = context;
    }

    protected abstract int getLayoutId(int position, T data);

    protected abstract void convertItem(BaseViewHolder holder, T data, int position);

    public Context getContext() {
        return context;
    }

    /**
     * A view shown above the items, as the list's first row.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    public void setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
    }

    private int getHeaderCount() {
        return headerView == null ? 0 : 1;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }

    public void refreshItem(int position) {
        notifyItemChanged(position + getHeaderCount());
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return TYPE_HEADER;
        }
        position -= getHeaderCount();
        return getLayoutId(position, data.get(position));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new BaseViewHolder(headerView, context);
        }
        return new BaseViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false), context);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        if (position < getHeaderCount()) {
            return;
        }
        position -= getHeaderCount();
        final T item = data.get(position);
        convertItem(holder, item, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, item, holder.getAdapterPosition() - getHeaderCount());
                }
            }
        });
        if (animationType == AnimationType.SLIDE_FROM_BOTTOM) {
            holder.itemView.setTranslationY(holder.itemView.getResources().getDisplayMetrics().heightPixels / 8f);
            holder.itemView.animate().translationY(0).setDuration(ANIMATION_DURATION_MS).start();
        }
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + data.size();
    }
}
