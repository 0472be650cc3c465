/*
 * Replaces the default add animation with a scale from 60% to full size through an overshoot
 * interpolator; every other animation stays the default one. animateAdd reports the start and
 * finish to the base class itself. endAnimation cancels a running scale before the base class ends
 * the item.
 */
package com.zalvotec.who.recycler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * Rows that come in grow to their size and spring back a little past it.
 */
public class ReboundItemAnimator extends DefaultItemAnimator {

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        // Cancels any scale still running on a recycled view before the start values are set.
        view.animate().cancel();
        view.setScaleX(0.6f);
        view.setScaleY(0.6f);
        dispatchAddStarting(holder);
        view.animate().scaleX(1f).scaleY(1f).setDuration(getAddDuration())
                .setInterpolator(new OvershootInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clearing the listener stops it from firing for later animations on the
                        // same reused view. The scale is then set to exactly 1 before the finish
                        // is dispatched.
                        view.animate().setListener(null);
                        view.setScaleX(1f);
                        view.setScaleY(1f);
                        dispatchAddFinished(holder);
                    }
                }).start();
        // Returning false asks for no later runPendingAnimations call for this add.
        return false;
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        item.itemView.animate().cancel();
        super.endAnimation(item);
    }
}
