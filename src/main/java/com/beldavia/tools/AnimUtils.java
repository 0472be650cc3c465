package com.beldavia.tools;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Animations of the game rooms.
 */
public class AnimUtils {
    private Context context;

    public AnimUtils(Context context) {
        this.context = context;
    }

    /**
     * Where the view is on the screen: {x, y}.
     */
    public int[] getLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    /**
     * Throws the view from (fromX, fromY) to (toX, toY), offsets from its place: it starts at
     * startScale percent of its size and grows to full size in scaleDuration ms, while it flies for
     * moveDuration ms, after startOffset ms.
     */
    public void startThrowAnimation(View view, int fromX, int toX, int fromY, int toY, int startScale,
                                    int scaleDuration, int moveDuration, int startOffset,
                                    Animation.AnimationListener listener) {
        AnimationSet set = new AnimationSet(true);
        ScaleAnimation scale = new ScaleAnimation(startScale / 100f, 1f, startScale / 100f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(scaleDuration);
        set.addAnimation(scale);
        TranslateAnimation move = new TranslateAnimation(fromX, toX, fromY, toY);
        move.setDuration(moveDuration);
        set.addAnimation(move);
        set.setStartOffset(startOffset);
        set.setAnimationListener(listener);
        view.startAnimation(set);
    }
}
