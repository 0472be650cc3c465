package com.zalvotec.who.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalvotec.who.message.sendpanel.SendPanel;

/**
 * A screen with a send panel under its content: a touch on the content hides the soft keyboard,
 * and back first closes the panel's extra page when the screen lets back do so.
 */
public class KeyboardActivity extends BaseActivity {

    protected ViewGroup rootView;
    protected SendPanel sendPanel;

    /**
     * Call once rootView and sendPanel are found.
     */
    protected void setupKeyboard() {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                return false;
            }
        });
    }

    /**
     * Whether back closes the send panel's extra page before it leaves the screen.
     */
    public boolean isBackPressEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        if (isBackPressEnabled() && sendPanel != null && sendPanel.hasExtra()) {
            sendPanel.closeExtra();
        } else {
            super.onBackPressed();
        }
    }
}
