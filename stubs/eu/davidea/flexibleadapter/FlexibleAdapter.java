// Small working replacement of eu.davidea FlexibleAdapter (its one served version is an AndroidX
// build for Java 21): a RecyclerView adapter of items that make and bind their own view holders,
// with section headers shown before their first item, sticky headers, item removal and the
// long-click and empty-view listeners. Only what the app calls.
package eu.davidea.flexibleadapter;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;

public class FlexibleAdapter<T extends AbstractFlexibleItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    public interface OnUpdateListener {
        /**
         * Called with the number of items that are not headers, whenever it may have changed.
         */
        void onUpdateEmptyView(int size);
    }

    /**
     * The list given to the constructor, not a copy: headers shown are inserted into it, so the
     * caller's list keeps matching the adapter positions.
     */
    private final List<T> items;
    private final Map<Integer, T> typeInstances = new HashMap<>();
    private OnItemLongClickListener longClickListener;
    private OnUpdateListener updateListener;
    private boolean stickyHeaders;
    private RecyclerView recyclerView;
    private StickyHeaderDecoration stickyHeaderDecoration;

    public FlexibleAdapter(List<T> items, Object listeners, boolean stableIds) {
        this.items = items != null ? items : new ArrayList<T>();
        setHasStableIds(stableIds);
        addListener(listeners);
    }

    public FlexibleAdapter<T> addListener(Object listener) {
        if (listener instanceof OnItemLongClickListener) {
            longClickListener = (OnItemLongClickListener) listener;
        }
        if (listener instanceof OnUpdateListener) {
            updateListener = (OnUpdateListener) listener;
            updateListener.onUpdateEmptyView(getMainItemCount());
        }
        return this;
    }

    public OnItemLongClickListener getOnItemLongClickListener() {
        return longClickListener;
    }

    /**
     * This adapter has no scroll-in animation, so items always appear without one.
     */
    public FlexibleAdapter<T> setAnimationOnScrolling(boolean enabled) {
        return this;
    }

    /**
     * Only expandable items scroll on expanding; the items of this adapter do not expand.
     */
    public FlexibleAdapter<T> setAutoScrollOnExpand(boolean enabled) {
        return this;
    }

    /**
     * Expands the expandable items; the items of this adapter do not expand, so there is nothing
     * to do.
     */
    public FlexibleAdapter<T> expandItemsAtStartUp() {
        return this;
    }

    /**
     * With true, each section header is inserted before the first item that names it.
     */
    public FlexibleAdapter<T> setDisplayHeadersAtStartUp(boolean displayHeaders) {
        if (displayHeaders) {
            for (int i = 0; i < items.size(); i++) {
                T item = items.get(i);
                if (item instanceof AbstractSectionableItem) {
                    AbstractHeaderItem header = ((AbstractSectionableItem) item).getHeader();
                    if (header != null && !items.contains(header)) {
                        items.add(i, (T) header);
                        i++;
                    }
                }
            }
            notifyDataSetChanged();
        }
        return this;
    }

    /**
     * The header of the section at the top of the list stays drawn over it while the list
     * scrolls.
     */
    public FlexibleAdapter<T> enableStickyHeaders() {
        stickyHeaders = true;
        if (recyclerView != null && stickyHeaderDecoration == null) {
            stickyHeaderDecoration = new StickyHeaderDecoration();
            recyclerView.addItemDecoration(stickyHeaderDecoration);
        }
        return this;
    }

    public boolean isHeader(T item) {
        return item instanceof AbstractHeaderItem;
    }

    public T getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    public void removeItem(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        items.remove(position);
        notifyItemRemoved(position);
        if (updateListener != null) {
            updateListener.onUpdateEmptyView(getMainItemCount());
        }
    }

    public int getMainItemCount() {
        int count = 0;
        for (T item : items) {
            if (!isHeader(item)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        T item = items.get(position);
        typeInstances.put(item.getLayoutRes(), item);
        return item.getLayoutRes();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return typeInstances.get(viewType).createViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        items.get(position).bindViewHolder(this, holder, position, Collections.emptyList());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        if (stickyHeaders) {
            enableStickyHeaders();
        }
    }

    /**
     * Draws the header of the first visible item's section at the top, pushed up by the next
     * header as it arrives.
     */
    private class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
        private final Map<T, RecyclerView.ViewHolder> holders = new HashMap<>();

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildCount() == 0) {
                return;
            }
            View first = parent.getChildAt(0);
            int firstPosition = parent.getChildAdapterPosition(first);
            if (firstPosition == RecyclerView.NO_POSITION) {
                return;
            }
            int headerPosition = firstPosition;
            while (headerPosition >= 0 && !isHeader(items.get(headerPosition))) {
                headerPosition--;
            }
            if (headerPosition < 0 || (headerPosition == firstPosition && first.getTop() >= 0)) {
                return;
            }
            T header = items.get(headerPosition);
            RecyclerView.ViewHolder holder = holders.get(header);
            if (holder == null) {
                View view = LayoutInflater.from(parent.getContext()).inflate(header.getLayoutRes(), parent, false);
                holder = header.createViewHolder(view, FlexibleAdapter.this);
                holders.put(header, holder);
            }
            header.bindViewHolder(FlexibleAdapter.this, holder, headerPosition, Collections.emptyList());
            View view = holder.itemView;
            view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

            int offset = 0;
            for (int i = 1; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (position > headerPosition && position != RecyclerView.NO_POSITION && isHeader(items.get(position))) {
                    offset = Math.min(0, child.getTop() - view.getMeasuredHeight());
                    break;
                }
            }
            c.save();
            c.translate(0, offset);
            view.draw(c);
            c.restore();
        }
    }
}
