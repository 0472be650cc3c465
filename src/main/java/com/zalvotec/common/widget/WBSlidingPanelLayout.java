package com.zalvotec.common.widget;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;

/**
 * The panel a screen sits on, so that a swipe from the left closes it.
 */
public class WBSlidingPanelLayout extends SlidingPaneLayout {
    public WBSlidingPanelLayout(Context context) {
        super(context);
    }
}
