package com.zalvotec.who.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvotec.who.R;

public class SoundActiviy$$ViewInjector {
    /**
     * Binds taps on root_layout to finishRecording. The debouncing listener drops repeat taps
     * that come in quick succession.
     */
    public static void inject(ButterKnife.Finder finder, final SoundActiviy target, Object source) {
        finder.findRequiredView(source, R.id.root_layout, "method 'finishRecording'").setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View view
                    ) {
                        target.finishRecording();
                    }
                });
    }

    /**
     * Nothing to clear, since no view fields are injected.
     */
    public static void reset(SoundActiviy target) {
    }
}
