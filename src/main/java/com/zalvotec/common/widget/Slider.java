/*
 * Wraps SeekBar so callers get one listener that reports only values the user sets by dragging or
 * tapping, not ones set in code.
 */
package com.zalvotec.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A slider from 0 to getMax() that tells a listener each value the user slides to.
 */
public class Slider extends SeekBar {

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue(int value) {
        // setProgress reports fromUser as false, so the value listener does not hear this.
        setProgress(value);
    }

    public void setOnValueChangedListener(final OnValueChangedListener listener) {
        // Replaces any SeekBar change listener set before, including one from an earlier call.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    listener.onValueChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
