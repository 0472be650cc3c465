package com.zalvotec.who.widget.observablescrollview;

/**
 * Receives the scroll position and the touch gestures of an ObservableScrollView.
 */
public interface ObservableScrollViewCallbacks {
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
