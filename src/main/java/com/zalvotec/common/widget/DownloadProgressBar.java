/*
 * Runs one download at a time. The first setProgress after idle starts a run, 100 ends it, and
 * abortDownload ends it as failed. Every step is reported to the optional listener. onDraw paints
 * a grey track and a fill as wide as the stored percentage, red after an abort and green
 * otherwise.
 */
package com.zalvotec.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A download progress bar: grey track, green fill, red when the download is aborted.
 */
public class DownloadProgressBar extends View {

    public interface OnProgressUpdateListener {
        void onProgressUpdate(float progress);

        void onAnimationStarted();

        void onAnimationEnded();

        void onAnimationSuccess();

        void onAnimationError();

        void onManualProgressStarted();

        void onManualProgressEnded();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnProgressUpdateListener listener;
    /**
     * Always kept within 0 to 100 by setProgress.
     */
    private int progress;
    private boolean running;
    private boolean aborted;

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnProgressUpdateListener(OnProgressUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * 0 to 100; the first value starts a run and 100 ends it.
     */
    public void setProgress(int value) {
        // Out-of-range values are clamped, e.g. 150 becomes 100 and -5 becomes 0.
        progress = Math.max(0, Math.min(100, value));
        // Any new value clears the red state of an earlier abort.
        aborted = false;
        if (!running) {
            running = true;
            if (listener != null) {
                listener.onManualProgressStarted();
            }
        }
        if (listener != null) {
            listener.onProgressUpdate(progress);
        }
        // A first value of 100 starts and ends a run in one call: started, update, ended, success.
        if (progress == 100) {
            running = false;
            if (listener != null) {
                listener.onManualProgressEnded();
                listener.onAnimationSuccess();
            }
        }
        invalidate();
    }

    /**
     * Ends the current run as failed.
     */
    public void abortDownload() {
        // Aborting while idle, including after 100, does nothing; an aborted bar keeps its last
        // width, drawn red.
        if (running) {
            running = false;
            aborted = true;
            if (listener != null) {
                listener.onAnimationError();
            }
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(aborted ? Color.RED : Color.rgb(0x4C, 0xAF, 0x50));
        // The fill width is a float share of the view's width, e.g. 300 px at 40 gives 120 px.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
