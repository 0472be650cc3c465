/*
 * A ListView that hands each MotionEvent to an optional listener before normal dispatch. The
 * listener only observes: super.dispatchTouchEvent runs after it on every call, so the listener
 * can neither consume an event nor change the result.
 */
package com.zalvotec.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list that tells a listener of every touch before it handles it.
 */
public class ChatListView extends ListView {
    private OnDispatchTouchListener onDispatchTouchListener;

    public interface OnDispatchTouchListener {
        void onDispatchTouch(MotionEvent ev);
    }

    /**
     * Only the XML-inflation constructor exists, so the view is built from layouts.
     */
    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDispatchTouchListener(OnDispatchTouchListener listener) {
        onDispatchTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (onDispatchTouchListener != null) {
            onDispatchTouchListener.onDispatchTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
