package com.zalvotec.who.widget.rollpager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A pager that turns to its next page by itself every play delay, back to the first after the last.
 */
public class RollPagerView extends ViewPager {
    private final Handler handler = new Handler();
    private int playDelay;

    private final Runnable rollTask = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
            }
            handler.postDelayed(this, playDelay);
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Milliseconds between two pages; 0 stops the turning.
     */
    public void setPlayDelay(int playDelay) {
        this.playDelay = playDelay;
        handler.removeCallbacks(rollTask);
        if (playDelay > 0 && getWindowToken() != null) {
            handler.postDelayed(rollTask, playDelay);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setPlayDelay(playDelay);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(rollTask);
        super.onDetachedFromWindow();
    }

    /**
     * Milliseconds a turn from one page to the next takes.
     */
    public void setAnimationDurtion(final int duration) {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This pager draws no page hint, so there is none to make see-through.
     */
    public void setTranslucentHintView() {
    }
}
