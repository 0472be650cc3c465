/*
 * Base adapter for lists that use one row layout. getView gets or creates a ViewHolder for the
 * row, passes it with the item to the subclass's convert, and returns the holder's row view.
 * Because rows are recycled, convert must reset anything it changes only in some cases.
 */
package com.zalvotec.who.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A ListView adapter over a list, one row layout for every item; subclasses fill a row in convert.
 */
public abstract class WanbaBaseAdapter<T> extends android.widget.BaseAdapter {

    protected Context context;
    /**
     * The caller's list, kept by reference, so changes show after notifyDataSetChanged; a null
     * list counts as empty.
     */
    protected List<T> data;
    protected int layoutId;

    public WanbaBaseAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        this.data = data;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When convertView is null, a new row is inflated from layoutId; otherwise the holder
        // stored in the row's tag is reused. That works only if every row passed in was created by
        // this path.
        ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder holder, T item, int position);
}
