// Small working replacement of eu.davidea FlexibleAdapter: a view holder that reports a long press
// on its item to the adapter's OnItemLongClickListener.
package eu.davidea.flexibleadapter.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class FlexibleViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
    protected final FlexibleAdapter adapter;

    public FlexibleViewHolder(View view, FlexibleAdapter adapter) {
        super(view);
        this.adapter = adapter;
        view.setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View view) {
        int position = getAdapterPosition();
        if (adapter.getOnItemLongClickListener() != null && position != RecyclerView.NO_POSITION) {
            adapter.getOnItemLongClickListener().onItemLongClick(position);
            return true;
        }
        return false;
    }
}
