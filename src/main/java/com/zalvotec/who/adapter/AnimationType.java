package com.zalvotec.who.adapter;

/**
 * How an adapter's items come into view.
 */
public enum AnimationType {
    SLIDE_FROM_BOTTOM
}
