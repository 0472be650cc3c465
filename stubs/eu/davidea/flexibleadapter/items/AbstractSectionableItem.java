// Small working replacement of eu.davidea FlexibleAdapter: an item in a section; the header is
// given to the first item of its section.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

public abstract class AbstractSectionableItem<VH extends RecyclerView.ViewHolder, H extends AbstractHeaderItem> extends AbstractFlexibleItem<VH> {
    protected H header;

    public AbstractSectionableItem(H header) {
        this.header = header;
    }

    public H getHeader() {
        return header;
    }
}
