package com.beldavia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A moving water wave along the bottom of the view, e.g. under the ready button.
 */
public class WaterWaveView extends View {
    private final Paint paint = new Paint();
    private final Path path = new Path();
    private float amplitude;
    private float speed;
    private float waveLength;
    private float level;
    private float phase;

    public WaterWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
    }

    /**
     * @param amplitude  height of a crest, in dp
     * @param speed      how far the wave moves each frame, in dp
     * @param waveLength length of one wave, in dp
     * @param level      how high the water stands, as a part of the view's height (1 = full)
     * @param color      the water's colour
     */
    public void setWaveInfo(float amplitude, float speed, float waveLength, float level, int color) {
        float density = getResources().getDisplayMetrics().density;
        this.amplitude = amplitude * density;
        this.speed = speed * density;
        this.waveLength = waveLength * density;
        this.level = level;
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (waveLength <= 0) {
            return;
        }
        float top = getHeight() * (1 - level) + amplitude;
        path.reset();
        path.moveTo(0, getHeight());
        for (int x = 0; x <= getWidth(); x += 4) {
            path.lineTo(x, top + amplitude * (float) Math.sin(2 * Math.PI * (x + phase) / waveLength));
        }
        path.lineTo(getWidth(), getHeight());
        path.close();
        canvas.drawPath(path, paint);
        phase += speed;
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(40);
        }
    }
}
