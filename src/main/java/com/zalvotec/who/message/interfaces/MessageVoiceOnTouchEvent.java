package com.zalvotec.who.message.interfaces;

import android.view.MotionEvent;

/**
 * Receives the touches of the voice record button.
 */
public interface MessageVoiceOnTouchEvent {
    boolean onVoiceTouchEvent(MotionEvent event);
}
