/*
 * Caches the child views of one RecyclerView row and offers chainable setters that bind text,
 * images, colors, visibility, typefaces, listeners and tags by view id. Each setter goes through
 * findView, which looks a view up once per id and reuses it afterwards, and then returns this so
 * calls can be chained. The image setters load through Glide using the context given to the
 * constructor. startActivity uses the same context to launch screens.
 */
package com.zalvotec.who.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvotec.common.widget.transformations.CropCircleTransformation;
import com.zalvotec.who.App;

/**
 * Adapter基类 ViewHolder
 */
public class BaseViewHolder extends RecyclerView.ViewHolder{

    /**
     * View cache keyed by view id. findView fills it lazily, and it lasts for the life of this
     * holder, so a recycled row skips repeated findViewById walks.
     */
    private final SparseArray<View> views;
    private Context context;

    public BaseViewHolder(View itemView, Context context) {
        super(itemView);
        this.views = new SparseArray<>();
        this.context = context;
    }

    /**
     * Returns the cached view for viewId, or finds it in itemView and caches it. The cast to TView
     * is unchecked, so asking for the wrong type fails with ClassCastException at the caller's
     * assignment. An id that is not found stores null, and SparseArray.get then also returns null
     * for it, so the lookup runs again on the next call.
     */
    @SuppressWarnings("unchecked")
    public <TView extends View> TView findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (TView) view;
    }

    public BaseViewHolder setText(int viewId, CharSequence value) {
        TextView view = findView(viewId);
        view.setText(value);
        return this;
    }

    public BaseViewHolder setTextSize(int viewId, int textSizeValue) {
        TextView view = findView(viewId);
        // The value is read as scaled pixels, so 14 means 14sp and follows the user's font size
        // setting.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeValue);
        return this;
    }

    /**
     * Shows the app-wide image placeholder while the URL loads, then cross-fades to the image.
     */
    public BaseViewHolder loadImage(int viewId, String imageUrl){
        ImageView view = findView(viewId);
        Glide.with(context).load(imageUrl).placeholder(App.sImagePlaceholder).crossFade().into(view);
        return this;
    }
    /**
     * Boxing the id selects Glide's resource-id load. No placeholder or cross-fade is applied
     * here.
     */
    public BaseViewHolder loadImageRes(int viewId, int resId){
        ImageView view = findView(viewId);
        Glide.with(context).load(Integer.valueOf(resId)).into(view);
        return this;
    }

    public BaseViewHolder loadImage(int viewId, String imageUrl, Drawable placeholder){
        ImageView view = findView(viewId);
        Glide.with(context).load(imageUrl).placeholder(placeholder).crossFade().into(view);
        return this;
    }
    /**
     * Crops the loaded image to a circle and shows the app-wide avatar placeholder until it
     * arrives.
     */
    public BaseViewHolder loadAvatar(int viewId, String imageUrl){
        ImageView view = findView(viewId);
        Glide.with(context).load(imageUrl).bitmapTransform(new CropCircleTransformation(context))
                .placeholder(App.sAvatarPlaceholder).crossFade()
                .into(view);
        return this;
    }

    public BaseViewHolder setTextColor(int viewId, int color) {
        TextView view = findView(viewId);
        view.setTextColor(color);
        return this;
    }

    /**
     * Resolves a color resource id to its color value before applying it, unlike setTextColor,
     * which takes the color value itself.
     */
    public BaseViewHolder setTextColorRes(int viewId, int textColorRes) {
        TextView view = findView(viewId);
        view.setTextColor(context.getResources().getColor(textColorRes));
        return this;
    }

    public BaseViewHolder setImageResource(int viewId, int imageResId) {
        ImageView view = findView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    public BaseViewHolder setBackgroundColor(int viewId, int color) {
        View view = findView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    public BaseViewHolder setBackgroundResource(int viewId, int backgroundRes) {
        View view = findView(viewId);
        view.setBackgroundResource(backgroundRes);
        return this;
    }

    public BaseViewHolder setVisible(int viewId, boolean visible) {
        View view = findView(viewId);
        // Hidden views use GONE, so they give up their layout space instead of leaving a gap.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Applies one typeface to every listed id, and with no ids nothing happens. The OR keeps the
     * view's existing paint flags and only adds subpixel text positioning.
     */
    public BaseViewHolder setTypeface(Typeface typeface, int... viewIds) {
        for (int viewId : viewIds) {
            TextView view = findView(viewId);
            view.setTypeface(typeface);
            view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
        return this;
    }

    public BaseViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public BaseViewHolder setOnTouchListener(int viewId, View.OnTouchListener listener) {
        View view = findView(viewId);
        view.setOnTouchListener(listener);
        return this;
    }

    public BaseViewHolder setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
        View view = findView(viewId);
        view.setOnLongClickListener(listener);
        return this;
    }

    public BaseViewHolder setTag(int viewId, Object tag) {
        View view = findView(viewId);
        view.setTag(tag);
        return this;
    }

    /**
     * Starts cls from the holder's context and copies the bundle's extras only when the bundle is
     * non-null. The no-bundle overload passes null here.
     */
    public BaseViewHolder startActivity(Class cls,Bundle bundle){
        Intent intent = new Intent(context, cls);
        if(bundle!=null){
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
        return this;
    }
    public BaseViewHolder startActivity(Class cls){
        startActivity(cls,null);
        return this;
    }

}
