/*
 * Inflates a fixed bar layout into itself and keeps the nav icon and the middle and right frames.
 * The middle and right slots each hold one view at a time. Setting a slot clears its frame and
 * adds a fresh text or image view built by createAction. The getters hand out the frames, or the
 * current right view, so callers can attach click handlers.
 */
package com.zalvotec.who.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvotec.who.R;

/**
 * The app's own title bar: a navigation icon on the left, a title in the middle and one action on
 * the right, each either a text or an image.
 */
public class WanbaActionBar extends FrameLayout {

    public enum Type {
        TEXT, IMAGE
    }

    private ImageView navIcon;
    private FrameLayout middleFrame;
    private FrameLayout rightFrame;

    public WanbaActionBar(Context context) {
        this(context, null);
    }

    public WanbaActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_wanba_action_bar, this);
        navIcon = (ImageView) findViewById(R.id.nav_icon);
        middleFrame = (FrameLayout) findViewById(R.id.middle_frame);
        rightFrame = (FrameLayout) findViewById(R.id.right_frame);
    }

    public void setLeftAction(int resId) {
        navIcon.setImageResource(resId);
        // Setting an icon also makes it visible, whatever visibility it had before.
        navIcon.setVisibility(VISIBLE);
    }

    public View getNavIcon() {
        return navIcon;
    }

    public void setMiddleAction(Type type, int resId, String text, int color) {
        // Clearing first keeps the slot at one view, however often it is set.
        middleFrame.removeAllViews();
        middleFrame.addView(createAction(type, resId, text, color));
    }

    public View getMiddleFrame() {
        return middleFrame;
    }

    public void setRightAction(Type type, int resId, String text, int color) {
        rightFrame.removeAllViews();
        rightFrame.addView(createAction(type, resId, text, color));
    }

    /**
     * The view that setRightAction put in, or null before it is called.
     */
    public View getRightAction() {
        return rightFrame.getChildAt(0);
    }

    /**
     * IMAGE uses only resId. Every other type, null included, builds a text view and uses only
     * text and color.
     */
    private View createAction(Type type, int resId, String text, int color) {
        if (type == Type.IMAGE) {
            // Inflated with this bar as parent but not attached, so the view gets FrameLayout
            // layout params before the caller's frame adds it.
            ImageView imageView = (ImageView) LayoutInflater.from(getContext())
                    .inflate(R.layout.view_wanba_action_image, this, false);
            imageView.setImageResource(resId);
            return imageView;
        }
        TextView textView = (TextView) LayoutInflater.from(getContext())
                .inflate(R.layout.view_wanba_action_text, this, false);
        textView.setText(text);
        textView.setTextColor(color);
        return textView;
    }
}
