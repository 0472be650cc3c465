/*
 * Delegates posting, delaying and removal to one Handler bound to the main looper. Built without a
 * callback, it only runs runnables. Built with a callback, sent messages go to CallbackHandler,
 * which reaches the callback only through a WeakReference, while the strong field here keeps that
 * callback reachable.
 */
package com.zalvotec.common.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler whose queued messages reach the callback only through a weak reference:
 * the callback lives as long as this object, which its owner holds.
 */
public class WeakHandler {
    private final Handler handler;
    /**
     * The only strong reference this class holds to the callback; if it were dropped, the callback
     * could be collected while messages are still queued.
     */
    private Handler.Callback callback;

    public WeakHandler() {
        // Messages sent through this plain Handler go to the default handleMessage, which does
        // nothing, so only runnables have an effect here.
        handler = new Handler(Looper.getMainLooper());
    }

    public WeakHandler(Handler.Callback callback) {
        this.callback = callback;
        handler = new CallbackHandler(new WeakReference<>(callback));
    }

    public boolean post(Runnable r) {
        return handler.post(r);
    }

    public boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(r, delayMillis);
    }

    public void removeCallbacks(Runnable r) {
        handler.removeCallbacks(r);
    }

    /**
     * A null token clears every pending runnable and message of this handler.
     */
    public void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    public boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public void removeMessages(int what) {
        handler.removeMessages(what);
    }

    /**
     * Static, so it holds no implicit reference to the enclosing WeakHandler or its owner.
     */
    private static class CallbackHandler extends Handler {
        private final WeakReference<Handler.Callback> callback;

        CallbackHandler(WeakReference<Handler.Callback> callback) {
            super(Looper.getMainLooper());
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            Handler.Callback target = callback.get();
            // A collected callback means the message is dropped silently.
            if (target != null) {
                target.handleMessage(msg);
            }
        }
    }
}
