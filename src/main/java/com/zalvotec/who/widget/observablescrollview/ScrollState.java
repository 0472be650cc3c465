package com.zalvotec.who.widget.observablescrollview;

/**
 * Which way the content moved in the gesture that just ended.
 */
public enum ScrollState {
    STOP,
    UP,
    DOWN
}
