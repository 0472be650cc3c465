/*
 * Defines a ClickableSpan for a user name. It forwards its fixed index to a NameClickListener and
 * draws the name in the link colour without an underline.
 */
package com.zalvotec.common.widget.spannable;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable user name; a tap hands its index to the listener.
 */
public class NameClickable extends ClickableSpan {
    private final NameClickListener listener;
    private final int position;

    public NameClickable(NameClickListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onClick(View widget) {
        // Only the index travels; the listener maps it to a user.
        listener.onClick(position);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // linkColor comes from the TextView the span is drawn in.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
