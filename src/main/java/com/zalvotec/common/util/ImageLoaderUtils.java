/*
 * Wraps Glide loads on a caller-supplied RequestManager, so each request follows that manager's
 * lifecycle, optionally cropping the image to a circle or rounding its corners before it is set on
 * the ImageView.
 */
package com.zalvotec.common.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.zalvotec.common.widget.transformations.CropCircleTransformation;
import com.zalvotec.common.widget.transformations.RoundedCornersTransformation;

/**
 * Glide图片加载工具--帮助类
 */

public class ImageLoaderUtils {

    public static void loadImage(RequestManager requestManager, String url, ImageView imageView) {
        requestManager.load(url)
                .into(imageView);
    }

    public static void loadCircleImage(Context context, RequestManager requestManager, String url, ImageView imageView) {
        requestManager.load(url)
                .bitmapTransform(new CropCircleTransformation(context))
                .into(imageView);
    }

    public static void loadCircleImageRes(Context context, RequestManager requestManager,int resid,ImageView imageView){
        // Boxing the id selects Glide's load(Integer) overload, which treats the value as an
        // Android resource id rather than a string path.
        requestManager.load(Integer.valueOf(resid))
                .bitmapTransform(new CropCircleTransformation(context))
                .into(imageView);
    }

    /**
     * 加载圆形图片，提供默认的Placeholder图片
     */
    public static void loadCircleImageWithPlaceholder(Context context, RequestManager requestManager, ImageView imageView, String url, int PlaceholderId) {
        // The placeholder is shown in the view while the image is loading.
        requestManager.load(url)
                .placeholder(PlaceholderId)
                .bitmapTransform(new CropCircleTransformation(context))
                .into(imageView);
    }

    /**
     * 加载圆角图片
     */
    public static void loadRoundedImage(Context context, RequestManager requestManager, String url, ImageView imageView, int radius) {
        // radius is passed to the transformation unchanged, together with a fixed 0 as the last
        // argument.
        requestManager.load(url)
                .bitmapTransform(new RoundedCornersTransformation(context, radius, 0))
                .into(imageView);
    }
}
