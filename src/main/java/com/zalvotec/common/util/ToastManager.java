/*
 * Shows short toasts through one shared Toast, so a new message replaces the text of the visible
 * one instead of queuing another.
 */
package com.zalvotec.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast显示工具类
 */

public class ToastManager {
    private static Toast toast = null;

    /**
     * 可多次刷新信息的Toast信息
     */
    public static void showToast(final Context context, int msgId) {
        // The string is resolved on the calling thread before posting.
        showToast(context, context.getString(msgId));
    }

    public static void showToast(final Context context, final String msg) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Posting to the main looper lets callers on any thread show a toast.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The Toast is built with the first caller's context and reused for every later
                // call.
                if (toast == null) {
                    //第一次调用，toast为null
                    toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                }else{
                    //toast替换文本
                    toast.setText(msg);
                    toast.setDuration(Toast.LENGTH_SHORT);
                }
                toast.show();
            }
        });
    }
}
