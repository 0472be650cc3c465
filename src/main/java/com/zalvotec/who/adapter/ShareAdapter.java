/*
 * Shows share targets as icon and label rows from a caller-supplied ShareItem list and reports
 * taps to an optional listener with the tapped item and view. RecyclerView's create and bind
 * callbacks delegate to the public createShareViewHolder and bindViewHolder. The listener should
 * be set before rows bind. bindViewHolder attaches a click handler only when a listener exists at
 * bind time, so rows bound earlier stay unclickable until they are bound again.
 */
package com.zalvotec.who.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvotec.who.R;

import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<ShareItem> items;

    private ShareItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ShareViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createShareViewHolder(parent, viewType);
    }

    public ShareAdapter(Context context, List<ShareItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setItemClickListener(ShareItemClickListener listener){
        itemClickListener = listener;
    }

    public ShareViewHolder createShareViewHolder(ViewGroup parent, int viewType) {
        return new ShareViewHolder(LayoutInflater.from(context).inflate(R.layout.item_share, null));
    }

    public void bindViewHolder(ShareViewHolder holder, int position) {

        final ShareItem item = items.get(position);
        holder.shareImage.setImageResource(item.iconResId);
        holder.shareName.setText(item.text);

        if(itemClickListener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at click time, so a later setItemClickListener call also
                    // takes over rows that were already wired.
                    itemClickListener.onItemClick(item, v);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The listener receives the whole item, so key can identify the chosen target, while iconResId
     * and text are what the row shows.
     */
    public static class ShareItem {

        public int iconResId;
        public String key;
        public String text;

        public ShareItem(int iconResId, String key, String text) {
            this.iconResId = iconResId;
            this.key = key;
            this.text = text;
        }
    }

    public interface ShareItemClickListener{
        void onItemClick(ShareItem item, View view);
    }

    public static class ShareViewHolder extends RecyclerView.ViewHolder {

        public ImageView shareImage;
        public TextView shareName;

        public ShareViewHolder(View view) {
            super(view);
            shareImage = (ImageView) view.findViewById(R.id.item_img);
            shareName = (TextView) view.findViewById(R.id.item_name);
        }
    }
}
