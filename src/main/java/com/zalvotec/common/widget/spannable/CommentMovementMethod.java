/*
 * Extends LinkMovementMethod so a touched clickable span gets a pressed highlight. On ACTION_DOWN
 * it finds the span under the finger and lays a background and a text colour span over the same
 * range. On ACTION_UP or ACTION_CANCEL it removes them. Both colours are resolved from their
 * resource ids at press time. Every event is still passed to the parent class, which handles the
 * click.
 */
package com.zalvotec.common.widget.spannable;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Makes the name spans of a text clickable and marks the pressed one with the given colours.
 */
public class CommentMovementMethod extends LinkMovementMethod {
    private final int textColorRes;
    private final int pressedColorRes;
    /**
     * Holds the highlight spans of the current press, so the release removes exactly those spans.
     * Only one press is tracked per instance.
     */
    private BackgroundColorSpan pressedBackground;
    private ForegroundColorSpan pressedText;

    public CommentMovementMethod(int textColorRes, int pressedColorRes) {
        this.textColorRes = textColorRes;
        this.pressedColorRes = pressedColorRes;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Converts the touch into layout coordinates. Example: a touch at x=50 with left
            // padding 10 and scrollX 0 gives x=40 inside the text.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout != null) {
                // Finds the line at y first, then the character offset nearest x on that line.
                int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
                // An empty range at the offset returns the spans that cover it. When several
                // overlap, only the first is highlighted.
                ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
                if (spans.length > 0) {
                    int start = buffer.getSpanStart(spans[0]);
                    int end = buffer.getSpanEnd(spans[0]);
                    pressedBackground = new BackgroundColorSpan(widget.getResources().getColor(pressedColorRes));
                    pressedText = new ForegroundColorSpan(widget.getResources().getColor(textColorRes));
                    // Exclusive-exclusive spans do not grow if text is typed at either edge of the
                    // name.
                    buffer.setSpan(pressedBackground, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    buffer.setSpan(pressedText, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A press that missed every span leaves the fields null, so there is nothing to
            // remove.
            if (pressedBackground != null) {
                buffer.removeSpan(pressedBackground);
                buffer.removeSpan(pressedText);
                pressedBackground = null;
                pressedText = null;
            }
        }
        // The parent class receives every event, including DOWN, so the usual link click still
        // fires on release.
        return super.onTouchEvent(widget, buffer, event);
    }
}
