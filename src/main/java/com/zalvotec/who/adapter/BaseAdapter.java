/*
 * Generic RecyclerView adapter whose rows are an optional header at position 0, followed by either
 * one empty row or the data items. Subclasses pick a layout id for each item, which doubles as the
 * view type and is inflated in onCreateViewHolder, and fill the row in convertItem. Positions
 * shift by the header count between adapter and data indexes, and header and empty rows are never
 * bound. An optional slide-up animation runs on every item bind.
 */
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
 * reaches the OnItemClickListener. An optional header view comes first; an optional empty view
 * stands in for the items while there are none.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T data, int position);
    }

    public interface OnHeaderClickListener {
        void onHeaderClick(View header);
    }

    /**
     * Negative so they can't collide with layout ids, which are positive resource ids.
     */
    private static final int TYPE_HEADER = -1;
    private static final int TYPE_EMPTY = -2;
    private static final int ANIMATION_DURATION_MS = 300;

    protected Context context;
    /**
     * Holds the same context as context, for subclasses that use either name.
     */
    protected Context mContext;
    protected final List<T> data = new ArrayList<>();
    private OnItemClickListener<T> onItemClickListener;
    private View headerView;
    private AnimationType animationType;
    private View emptyView;
    private OnHeaderClickListener onHeaderClickListener;

    public BaseAdapter(Context context) {
        this.context = context;
        this.mContext = context;
    }

    protected abstract int getLayoutId(int position, T data);

    protected abstract void convertItem(BaseViewHolder holder, T data, int position);

    public Context getContext() {
        return context;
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
        // Unlike setData, a null list here throws from addAll.
        data.addAll(items);
        notifyDataSetChanged();
    }

    public void refreshItem(int position) {
        // Converts a data position to an adapter position: with a header, item 0 is row 1.
        notifyItemChanged(position + getHeaderCount());
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        onItemClickListener = listener;
    }

    /**
     * The header, made from the layout inflated for the parent.
     */
    public void setHeaderView(int layoutId, ViewGroup parent) {
        // Inflated with the parent for its layout params but not attached to it. A click goes to
        // whatever header listener is set at click time, before or after this call.
        headerView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onHeaderClickListener != null) {
                    onHeaderClickListener.onHeaderClick(v);
                }
            }
        });
        notifyDataSetChanged();
    }

    /**
     * A header made elsewhere.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    public void setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        onHeaderClickListener = listener;
    }

    public void setEmptyView(View view) {
        emptyView = view;
        // Full-width, wrap-height RecyclerView layout params, so the view can sit as a list row.
        emptyView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        notifyDataSetChanged();
    }

    private int getHeaderCount() {
        return headerView == null ? 0 : 1;
    }

    private boolean isEmptyShown() {
        return emptyView != null && data.isEmpty();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return TYPE_HEADER;
        }
        // While the empty view is shown, every non-header position is the empty row; the data is
        // empty then, so no item is read.
        if (isEmptyShown()) {
            return TYPE_EMPTY;
        }
        return getLayoutId(position - getHeaderCount(), data.get(position - getHeaderCount()));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new BaseViewHolder(headerView, context);
        }
        if (viewType == TYPE_EMPTY) {
            return new BaseViewHolder(emptyView, context);
        }
        // viewType is the layout id returned by getLayoutId, inflated directly.
        return new BaseViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false), context);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_HEADER || viewType == TYPE_EMPTY) {
            return;
        }
        final int dataPosition = position - getHeaderCount();
        final T item = data.get(dataPosition);
        convertItem(holder, item, dataPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read from the holder at click time, so it stays correct
                    // after rows move; the item is the one bound here.
                    onItemClickListener.onItemClick(v, item, holder.getAdapterPosition() - getHeaderCount());
                }
            }
        });
        if (animationType == AnimationType.SLIDE_FROM_BOTTOM) {
            // Starts an eighth of the screen height lower, e.g. 240 px on a 1920 px tall screen,
            // and slides up over 300 ms.
            holder.itemView.setTranslationY(holder.itemView.getResources().getDisplayMetrics().heightPixels / 8f);
            holder.itemView.animate().translationY(0).setDuration(ANIMATION_DURATION_MS).start();
        }
    }

    @Override
    public int getItemCount() {
        // Header plus either one empty row or the data size. A header with 3 items gives 4; a
        // header with no data and an empty view gives 2.
        return getHeaderCount() + (isEmptyShown() ? 1 : data.size());
    }
}
