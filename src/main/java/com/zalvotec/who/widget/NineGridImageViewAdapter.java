package com.zalvotec.who.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows one item of a NineGridImageView in its cell.
 */
public abstract class NineGridImageViewAdapter<T> {

    protected abstract void onDisplayImage(Context context, ImageView imageView, T t);
}
