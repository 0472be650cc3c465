package com.zalvotec.who.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over its own copy of a list of items; subclasses make and bind the views.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> dataList = new ArrayList<>();

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public T getItem(int position) {
        return dataList.get(position);
    }

    public List<T> getItems() {
        return dataList;
    }

    /**
     * Shows these items instead of the ones before.
     */
    public void setItems(List<T> items) {
        dataList.clear();
        dataList.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Binds every row again, e.g. after the user's coins or a red dot changed.
     */
    public void refreshBadgeState() {
        notifyDataSetChanged();
    }
}
