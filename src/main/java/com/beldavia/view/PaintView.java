/*
 * A white drawing board. The view keeps a bitmap that holds every finished stroke and draws the
 * live finger stroke on top of it. Touches are handled only while canDraw. When the finger lifts,
 * the stroke is painted into the bitmap and its points are sent to the fragment. Strokes from
 * elsewhere arrive through drawStroke. The synchronized methods share one Paint and the bitmap, so
 * they do not interleave.
 */
package com.beldavia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.beldavia.bean.PaintPoint;
import com.zalvotec.who.fragment.PaintGameFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The board of draw and guess, white. While canDraw, the finger draws a stroke in the chosen colour
 * and width (in dp), which goes to the fragment when the finger lifts; the strokes of others are
 * drawn with drawStroke, from the fragment's draw thread.
 */
public class PaintView extends View {
    /**
     * When this is false, onTouchEvent returns false, so the touch is not consumed.
     */
    public boolean canDraw;

    private PaintGameFragment fragment;
    private Bitmap bitmap;
    private Canvas board;
    private final Paint paint = new Paint();
    private int paintColor = Color.BLACK;
    /**
     * Width in dp. It is multiplied by the screen density wherever it is drawn: 6 at density 3
     * gives 18 px.
     */
    private int paintWidth = 6;
    private Path path;
    /**
     * Points of the live stroke, in this view's pixels. A new list is made on each ACTION_DOWN.
     */
    private List<PaintPoint> points;
    /**
     * True only while drawStroke runs. isDrawing reads it, from any thread.
     */
    private volatile boolean drawing;

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setFragment(PaintGameFragment fragment) {
        this.fragment = fragment;
    }

    public void setPaintWidth(int width) {
        paintWidth = width;
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    /**
     * The eraser paints the board's white.
     */
    public void setEraser() {
        // Strokes drawn in white are sent to the fragment like any other colour.
        paintColor = Color.WHITE;
    }

    public boolean isDrawing() {
        return drawing;
    }

    public synchronized void clear() {
        // Before the first onSizeChanged there is no board, so only a redraw is posted.
        if (board != null) {
            board.drawColor(Color.WHITE);
        }
        // postInvalidate rather than invalidate, since this can be called off the UI thread.
        postInvalidate();
    }

    /**
     * Draws a stroke of another player, points in this board's pixels, width in pixels.
     */
    public synchronized void drawStroke(List<PaintPoint> strokePoints, int color, int width) {
        drawing = true;
        // An empty list or a board not yet sized draws nothing, but the redraw is still posted and
        // the flag still reset.
        if (board != null && !strokePoints.isEmpty()) {
            Path strokePath = new Path();
            // The path starts at the first point and then also lines to it, so a single point
            // gives a zero-length segment, which the round cap draws as a dot.
            strokePath.moveTo(strokePoints.get(0).x, strokePoints.get(0).y);
            for (PaintPoint point : strokePoints) {
                strokePath.lineTo(point.x, point.y);
            }
            // The shared paint is left in this stroke's colour and width; onDraw sets its own
            // before drawing the live path.
            paint.setColor(color);
            paint.setStrokeWidth(width);
            board.drawPath(strokePath, paint);
        }
        postInvalidate();
        drawing = false;
    }

    @Override
    protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A resize starts a new white bitmap, and strokes drawn on the old one are not carried
        // over.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        board = new Canvas(bitmap);
        board.drawColor(Color.WHITE);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (bitmap != null) {
            // Finished strokes are drawn first, and the live path goes on top of them.
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        if (path != null) {
            paint.setColor(paintColor);
            paint.setStrokeWidth(paintWidth * getResources().getDisplayMetrics().density);
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canDraw) {
            return false;
        }
        PaintPoint point = new PaintPoint();
        point.x = event.getX();
        point.y = event.getY();
        // Moves or lifts that come without a prior down find path null and are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path = new Path();
                path.moveTo(point.x, point.y);
                points = new ArrayList<>();
                points.add(point);
                break;
            case MotionEvent.ACTION_MOVE:
                if (path != null) {
                    path.lineTo(point.x, point.y);
                    points.add(point);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (path != null) {
                    path.lineTo(point.x, point.y);
                    points.add(point);
                    // The finished stroke goes into the bitmap at pixel width, using the colour
                    // chosen now.
                    drawStroke(points, paintColor, (int) (paintWidth * getResources().getDisplayMetrics().density));
                    // The fragment gets the width in dp as text, not the pixel width used just
                    // above.
                    fragment.sendStroke(points, String.valueOf(paintWidth), paintColor);
                    // Setting path to null stops onDraw from drawing the live stroke, which is now
                    // in the bitmap.
                    path = null;
                }
                break;
        }
        // Redraws after every handled event, so the live path follows the finger.
        invalidate();
        return true;
    }
}
