/*
 * Base list adapter for type-ahead search. getFilter checks, ignoring case, whether each item's
 * nameOf contains the typed text, and publishResults swaps the shown list and notifies the view.
 * Until a filter has published, items is null and getCount reports zero, so nothing shows before
 * the first filter run. Subclasses supply nameOf and getView.
 */
package com.zalvotec.who.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results: the items whose name holds the typed text. Subclasses show a row and say what
 * an item's name is.
 */
public abstract class NameFilterAdapter<T> extends android.widget.BaseAdapter implements Filterable {
    protected final Context context;
    private final List<T> allItems;
    /**
     * The list on screen: allItems itself when the text is empty, otherwise a new filtered list;
     * null before any result.
     */
    private List<T> items;

    public NameFilterAdapter(Context context, List<T> allItems) {
        this.context = context;
        this.allItems = allItems;
    }

    protected abstract String nameOf(T item);

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        // Called only for positions below getCount, which is nonzero only after items has been
        // set.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Empty text shows all items again.
                if (TextUtils.isEmpty(constraint)) {
                    // No copy is made: the shown list becomes the caller's own list, and count
                    // stays 0 in this branch.
                    results.values = allItems;
                } else if (allItems != null) {
                    List<T> filterList = new ArrayList<>();
                    for (T item : allItems) {
                        String name = nameOf(item);
                        // Both sides are lowercased, so the name "Bob" matches the text "ob" or
                        // "OB"; an item whose name is null never matches.
                        if (name != null && name.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filterList.add(item);
                        }
                    }
                    results.values = filterList;
                    results.count = filterList.size();
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // values is null whenever allItems is null; in that case the previous list stays
                // on screen.
                if (results.values != null) {
                    items = (List<T>) results.values;
                    notifyDataSetChanged();
                }
            }
        };
    }
}
