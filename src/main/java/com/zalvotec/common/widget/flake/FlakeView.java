/*
 * The animator serves only as a frame clock: each update moves every flake by its speed times the
 * time since the last frame, recycles those past the bottom edge and redraws. addFlakes fills the
 * list, and attach and detach start and stop the clock.
 */
package com.zalvotec.common.widget.flake;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Coins falling down the view. Each flake starts above the top at a random x and speed and,
 * once past the bottom, starts over from the top. The animation runs while the view is attached.
 */
public class FlakeView extends View {

    private static class Flake {
        float x;
        float y;
        float speed;
        float radius;
    }

    private final List<Flake> flakes = new ArrayList<>();
    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Its values are ignored; a one second run repeated forever yields one update per frame.
     */
    private final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
    private long lastFrame;

    public FlakeView(Context context) {
        super(context);
        paint.setColor(Color.parseColor("#FFC107"));
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long now = System.currentTimeMillis();
                // Wall-clock time keeps motion at speed pixels per second whatever the frame rate,
                // and the first frame after a start, with lastFrame 0, moves nothing. Example: 600
                // px/s and a 16 ms gap move a flake 9.6 px.
                float seconds = lastFrame == 0 ? 0 : (now - lastFrame) / 1000f;
                lastFrame = now;
                for (Flake flake : flakes) {
                    flake.y += flake.speed * seconds;
                    if (flake.y > getHeight() + flake.radius) {
                        reset(flake);
                    }
                }
                invalidate();
            }
        });
    }

    public void addFlakes(int quantity) {
        for (int i = 0; i < quantity; i++) {
            Flake flake = new Flake();
            reset(flake);
            flakes.add(flake);
        }
    }

    private void reset(Flake flake) {
        float density = getResources().getDisplayMetrics().density;
        // Radius 4 to 9 dp and speed 150 to 449 dp per second, turned into pixels by the density.
        flake.radius = (4 + random.nextInt(6)) * density;
        // Before layout the width is 0, so the screen width is used, letting addFlakes run early.
        flake.x = random.nextFloat() * Math.max(getWidth(), getResources().getDisplayMetrics().widthPixels);
        // Starts between one radius and a screen height above the top, so flakes enter at
        // staggered times.
        flake.y = -flake.radius - random.nextFloat() * getResources().getDisplayMetrics().heightPixels;
        flake.speed = (150 + random.nextInt(300)) * density;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cleared so time spent detached does not become one large step.
        lastFrame = 0;
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Flake flake : flakes) {
            canvas.drawCircle(flake.x, flake.y, flake.radius, paint);
        }
    }
}
