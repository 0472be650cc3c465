/*
 * Lists room observers in a RecyclerView, with one row per RoomUser showing a circular avatar and
 * a name. The constructor stores the caller's list reference, so getItemCount and binding follow
 * that list's current contents and the owner must notify the adapter after changing it.
 */
package com.zalvotec.who.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.beldavia.bean.RoomUser;
import com.zalvotec.common.widget.transformations.CropCircleTransformation;
import com.zalvotec.who.R;

import java.util.List;

public class PrepareObserverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<RoomUser> users;

    private LayoutInflater inflater;

    public PrepareObserverAdapter(Context context, List<RoomUser> users) {
        this.context = context;
        this.users = users;
        // One inflater is built from the context and reused for every row.
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed only for layout parameters; attachToRoot is false because
        // RecyclerView attaches item views itself.
        return new ObserverViewHolder(inflater.inflate(R.layout.item_room_observer, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RoomUser user = users.get(position);

        // A null entry is skipped entirely, so a recycled row keeps whatever avatar and name it
        // showed before.
        if (user != null) {

            Glide.with(context)
                    .load(user.avatarUrl)
                    .placeholder(R.drawable.default_room_avatar)
                    .bitmapTransform(new Transformation[]{new CropCircleTransformation(context)})
                    .into(((ObserverViewHolder) holder).avatarImage);

            ((ObserverViewHolder) holder).nameText.setText(user.name);
        }
    }

    /**
     * Looks up both row views once per holder, so binding needs no repeated findViewById calls.
     */
    static class ObserverViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarImage;
        TextView nameText;

        public ObserverViewHolder(View view) {
            super(view);

            avatarImage = (ImageView) view.findViewById(R.id.observer_avatar);
            nameText = (TextView) view.findViewById(R.id.observer_name);
        }
    }
}
