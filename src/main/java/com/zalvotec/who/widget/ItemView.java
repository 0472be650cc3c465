/*
 * Builds a horizontal settings row in code: a label that takes the remaining width and a
 * wrap-content value pinned to the end, both colored from resources. The label text comes from the
 * view's XML attributes. The value stays empty until setValue is called.
 */
package com.zalvotec.who.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvotec.who.R;

/**
 * A settings row: its label (attribute itemLabel) on the left and a value on the right.
 */
public class ItemView extends LinearLayout {
    private TextView labelView;
    private TextView valueView;

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 14dp of padding on every side, converted to pixels for the screen's density; for
        // example, 28px at density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        labelView = new TextView(context);
        labelView.setTextColor(getResources().getColor(R.color.item_label));
        // Width 0 with weight 1 makes the label take all the width the value leaves, which pushes
        // the value to the right edge.
        addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        valueView = new TextView(context);
        valueView.setTextColor(getResources().getColor(R.color.item_value));
        valueView.setGravity(Gravity.END);
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemView);
        labelView.setText(a.getString(R.styleable.ItemView_itemLabel));
        // The TypedArray is recycled once the label is read. A missing itemLabel gives null, which
        // leaves the label empty.
        a.recycle();
    }

    public void setValue(CharSequence value) {
        valueView.setText(value);
    }

    public void setValue(int resId) {
        valueView.setText(resId);
    }
}
