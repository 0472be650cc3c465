package com.zalvotec.common.widget.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

/**
 * A red dot drawn over the top right corner of the view it is bound to. It lives in the overlay of
 * that view's parent, so the layout around the view does not change; setVisibility shows or hides
 * it.
 */
public class BadgeView extends View {
    private static final int DEFAULT_SIZE_DP = 10;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int widthPx;
    private int heightPx;

    public BadgeView(Context context) {
        super(context);
        paint.setColor(Color.RED);
        setSize(DEFAULT_SIZE_DP, DEFAULT_SIZE_DP);
    }

    /**
     * Size of the dot in dp.
     */
    public BadgeView setSize(int widthDp, int heightDp) {
        float density = getResources().getDisplayMetrics().density;
        widthPx = (int) (widthDp * density + 0.5f);
        heightPx = (int) (heightDp * density + 0.5f);
        return this;
    }

    public BadgeView bind(final View target) {
        ((ViewGroup) target.getParent()).getOverlay().add(this);
        place(target);
        target.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                place(v);
            }
        });
        return this;
    }

    private void place(View target) {
        int right = target.getRight();
        int top = target.getTop();
        layout(right - widthPx, top, right, top + heightPx);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawOval(0, 0, getWidth(), getHeight(), paint);
    }
}
