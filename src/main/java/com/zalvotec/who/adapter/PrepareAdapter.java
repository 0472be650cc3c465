/*
 * An abstract RecyclerView adapter with one cell per RoomSeat, inflated from the seat layout into
 * SeatViewHolder; subclasses supply onBindViewHolder and can report taps through
 * avatarClickListener. It also offers two lookups that scan the seats by user uid.
 */
package com.zalvotec.who.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldavia.bean.RoomSeat;
import com.zalvotec.who.R;

import java.util.List;

public abstract class PrepareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected List<RoomSeat> seats;
    protected LayoutInflater inflater;

    public PrepareAdapter(Context context, List<RoomSeat> seats) {
        this.context = context;
        // The list is kept by reference, so changes made by the caller affect the item count, and
        // the caller must notify the adapter.
        this.seats = seats;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return seats.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but not attaching keeps the layout's own layout parameters.
        return new SeatViewHolder(inflater.inflate(R.layout.item_room_seat, parent, false));
    }


    /**
     * True when no occupied seat holds this uid; empty seats with null userInfo are skipped.
     * userId must be non-null.
     */
    public boolean isNotSeated(String userId) {
        boolean isNotSeated = true;
        for (int i = 0; i < seats.size(); i++) {
            if (seats.get(i).userInfo != null && userId.equals(seats.get(i).userInfo.uid)) {
                isNotSeated = false;
                break;
            }
        }
        return isNotSeated;
    }

    /**
     * True only when a seat holds this uid and that seat is marked prepared; an empty seat list
     * gives false.
     */
    public boolean isUserPrepared(String userId) {
        boolean isSeated = false;
        for (int i = 0; i < seats.size(); i++) {
            if (seats.get(i).userInfo != null && userId.equals(seats.get(i).userInfo.uid) && seats.get(i).prepared) {
                isSeated = true;
                break;
            }
        }
        return isSeated;
    }

    /**
     * May be null until set; subclasses should check before calling it.
     */
    protected OnAvatarClickListener avatarClickListener;

    public interface OnAvatarClickListener {
        void onAvatarClick(int position);
    }

    public void setAvatarClickListener(OnAvatarClickListener avatarClickListener) {
        this.avatarClickListener = avatarClickListener;
    }

    static class SeatViewHolder extends RecyclerView.ViewHolder {
        FrameLayout seatView;
        ImageView avatarView;
        TextView nameView;

        public SeatViewHolder(View itemView) {
            super(itemView);
            seatView = (FrameLayout) itemView.findViewById(R.id.seat_view);
            avatarView = (ImageView) itemView.findViewById(R.id.user_avatar);
            nameView = (TextView) itemView.findViewById(R.id.user_name);
        }
    }
}
