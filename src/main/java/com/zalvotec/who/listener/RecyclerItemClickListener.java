/*
 * Watches a RecyclerView's touch stream without taking it and feeds it to a GestureDetector, which
 * decides what counts as a tap or a long press. Taps are reported from onInterceptTouchEvent when
 * the detector confirms a single tap. Long presses are reported from the detector's callback,
 * which finds the item under the finger through the RecyclerView remembered from the last
 * intercepted event.
 */
package com.zalvotec.who.listener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on a RecyclerView's items into item clicks with their position.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;
    /**
     * Set by each intercepted event; it is null until the first one.
     */
    private RecyclerView recyclerView;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector return true for the finger lifting at the end
                // of a tap, and that fires the item click below. The lift that ends a long press
                // does not reach this method, so a long press is not also a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Guarded because a long press could in principle fire before any event has
                // recorded the view.
                View child = recyclerView == null ? null : recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && RecyclerItemClickListener.this.listener != null) {
                    RecyclerItemClickListener.this.listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        recyclerView = view;
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // Events outside any item are never fed to the detector.
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, view.getChildAdapterPosition(child));
        }
        // Returning false leaves the events to the RecyclerView and its children, so scrolling and
        // item views behave as they would without this listener.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
