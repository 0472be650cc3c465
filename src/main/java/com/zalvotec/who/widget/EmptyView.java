/*
 * A centered TextView that takes its text color and padding from resources. Short methods set its
 * message and switch it between visible and gone.
 */
package com.zalvotec.who.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.zalvotec.who.R;

/**
 * The message a list shows in its place when it has nothing to show.
 */
public class EmptyView extends TextView {

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(R.color.empty_text));
        int padding = getResources().getDimensionPixelSize(R.dimen.empty_view_padding);
        setPadding(padding, padding, padding, padding);
    }

    public void setMessage(String message) {
        setText(message);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // GONE rather than INVISIBLE, so the hidden view takes no space in its parent.
        setVisibility(GONE);
    }
}
