/*
 * startFlip adds this image to the activity's decor view at the tapped view's screen x and the y
 * given to setStartY. It then moves the image up 120 dp while fading it out over 800 ms, and
 * removes it when the animation ends. setStartY has to come before startFlip, and the context must
 * be an Activity.
 */
package com.zalvotec.common.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * An image that flies up from a tapped view over the screen and fades out, e.g. a rose sent.
 */
public class FlippedView extends ImageView {
    private static final int FLY_DISTANCE_DP = 120;
    private static final int FLY_DURATION_MS = 800;

    private int startY;

    public FlippedView(Context context) {
        super(context);
    }

    public void setFlipResource(int resId) {
        setImageResource(resId);
    }

    /**
     * The on-screen y the flight starts at.
     */
    public void setStartY(int startY) {
        this.startY = startY;
    }

    public void startFlip(View from) {
        // The cast throws ClassCastException when the view was built with a context that is not an
        // Activity.
        final ViewGroup root = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        int[] location = new int[2];
        from.getLocationOnScreen(location);
        // A view can have only one parent, so each instance can fly once; a second startFlip
        // before removal makes addView throw.
        root.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setX(location[0]);
        setY(startY);
        // Converts dp to pixels, e.g. 120 dp at density 2 gives 240 px.
        float distance = FLY_DISTANCE_DP * getResources().getDisplayMetrics().density;
        animate().translationYBy(-distance).alpha(0f).setDuration(FLY_DURATION_MS)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Removing the view at the end leaves nothing behind on the decor view.
                        root.removeView(FlippedView.this);
                    }
                }).start();
    }
}
