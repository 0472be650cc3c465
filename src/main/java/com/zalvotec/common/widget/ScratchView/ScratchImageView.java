/*
 * Covers the image with a 10 by 10 grid of grey cells and clears the cell under each touch event.
 * Each newly cleared cell raises a count, redraws, and reports the cleared share to the listener,
 * which also hears once when all cells are gone.
 */
package com.zalvotec.common.widget.ScratchView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A grey layer over the picture that a finger scratches away, cell by cell; the listener hears
 * how much is cleared.
 */
public class ScratchImageView extends ImageView {
    private static final int CELLS = 10;

    public interface IRevealListener {
        void onRevealed(ScratchImageView iv);

        void onRevealPercentChanged(ScratchImageView iv, float percent);
    }

    private final boolean[][] cleared = new boolean[CELLS][CELLS];
    private final Paint cover = new Paint();
    private int clearedCount;
    private IRevealListener revealListener;

    public ScratchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cover.setColor(Color.GRAY);
    }

    public void setRevealListener(IRevealListener listener) {
        this.revealListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A view not yet laid out has no cells to map a touch to, and the division below needs a
        // nonzero width and height.
        if (getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        // Example: width 500 and x 275 give 275 * 10 / 500 = 5.5, truncated to column 5.
        int col = (int) (event.getX() * CELLS / getWidth());
        int row = (int) (event.getY() * CELLS / getHeight());
        // Drags past the view's edges give indexes outside 0..9 and are skipped; an already
        // cleared cell changes nothing, so each cell counts once.
        if (col >= 0 && col < CELLS && row >= 0 && row < CELLS && !cleared[row][col]) {
            cleared[row][col] = true;
            clearedCount++;
            invalidate();
            if (revealListener != null) {
                // Example: 37 cleared cells give 0.37.
                float percent = clearedCount / (float) (CELLS * CELLS);
                revealListener.onRevealPercentChanged(this, percent);
                if (clearedCount == CELLS * CELLS) {
                    revealListener.onRevealed(this);
                }
            }
        }
        // Consumes every event so moves keep arriving during a drag.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() / (float) CELLS;
        float h = getHeight() / (float) CELLS;
        for (int row = 0; row < CELLS; row++) {
            for (int col = 0; col < CELLS; col++) {
                if (!cleared[row][col]) {
                    canvas.drawRect(col * w, row * h, (col + 1) * w, (row + 1) * h, cover);
                }
            }
        }
    }
}
