/*
 * Turns ScrollView touch and scroll hooks into three callbacks. A down event, seen in
 * onInterceptTouchEvent, marks the start of a gesture and records the scroll offset. Each scroll
 * change is forwarded with two flags: whether it is the first change since that down, and whether
 * a finger is still on the view. Up or cancel compares the latest offset with the recorded one and
 * reports a direction.
 */
package com.zalvotec.who.widget.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll position and touch gestures to its callbacks.
 */
public class ObservableScrollView extends ScrollView {

    private ObservableScrollViewCallbacks callbacks;
    /**
     * This is updated on every scroll change even without callbacks, so it always holds the latest
     * offset when a gesture starts.
     */
    private int prevScrollY;
    private int downScrollY;
    private boolean firstScroll;
    private boolean dragging;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public int getCurrentScrollY() {
        return getScrollY();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (callbacks != null) {
            callbacks.onScrollChanged(t, firstScroll, dragging);
            firstScroll = false;
        }
        prevScrollY = t;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (callbacks != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            firstScroll = dragging = true;
            downScrollY = prevScrollY;
            callbacks.onDownMotionEvent();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (callbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    ScrollState state = ScrollState.STOP;
                    // A larger offset means the content moved up. A down at 100 with the last
                    // scroll at 250 gives UP; equal offsets give STOP.
                    if (prevScrollY > downScrollY) {
                        state = ScrollState.UP;
                    } else if (prevScrollY < downScrollY) {
                        state = ScrollState.DOWN;
                    }
                    callbacks.onUpOrCancelMotionEvent(state);
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
