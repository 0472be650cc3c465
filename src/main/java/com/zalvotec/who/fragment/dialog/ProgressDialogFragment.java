/*
 * Shows a loading dialog that the user cannot cancel, with optional tips text, and can close it
 * after a timeout in milliseconds. The factories put the timeout and tips into the arguments, and
 * onCreateDialog reads them. onStart arms a Timer whose task sends a message to the Handler, which
 * dismisses the fragment if it is still attached. onStop cancels the Timer and onDestroy drops any
 * message still queued.
 */
package com.zalvotec.who.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalvotec.who.R;

import java.util.Timer;
import java.util.TimerTask;

public class ProgressDialogFragment extends DialogFragment {

    /**
     * 0 turns the timer off; getInt also returns 0 when no timeout argument exists.
     */
    private long timeoutMillis = 0;
    private Timer timer = null;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment; the Timer thread only sends it a message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() != null) {
                ProgressDialogFragment.this.dismiss();
            }
        }
    };

    /**
     * No tips argument is stored, so onCreateDialog skips setTips and the tips view stays as the
     * layout defines it.
     */
    public static ProgressDialogFragment newInstanceWithTimeout(int timeout) {
        ProgressDialogFragment instance = new ProgressDialogFragment();

        Bundle args = new Bundle();
        args.putInt("timeout", timeout);
        instance.setArguments(args);

        return instance;
    }

    public static ProgressDialogFragment newInstanceWithTips(int timeout, String tips) {
        ProgressDialogFragment instance = new ProgressDialogFragment();

        Bundle args = new Bundle();
        args.putInt("timeout", timeout);
        args.putString("tips", tips);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        timeoutMillis = getArguments().getInt("timeout");
        String tips = getArguments().getString("tips");

        LoadingDialog dialog = new LoadingDialog(getActivity());

        if (!TextUtils.isEmpty(tips)) {
            dialog.setTips(tips);
        }

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new Timer is created on each call here. onStop() cancels it and clears the field.
        if (timeoutMillis != 0) {
            // Each start waits the full timeout again: with 3000 ms, a stop after 2000 ms and a
            // new start, the dialog closes 3000 ms after that new start.
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    Message message = handler.obtainMessage();
                    handler.sendMessage(message);
                }
            };
            timer.schedule(task, timeoutMillis);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDestroy() {
        // Removes a message sent just before destruction, so handleMessage never runs for it.
        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    static class LoadingDialog extends Dialog implements View.OnClickListener {
        public LoadingDialog(Context context) {
            super(context, R.style.tips_dialog);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            setContentView(LayoutInflater.from(context).inflate(R.layout.tips_layout, null));
            // Neither outside touches nor the back key close it, so it stays until the timeout
            // fires or code dismisses it.
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        }

        @Override
        public void onClick(View v) {

        }

        /**
         * Null or empty text hides the tips view; any other text is set and the view is made
         * visible.
         */
        void setTips(String tips) {
            TextView tipsView = (TextView) findViewById(R.id.tips);
            if (!TextUtils.isEmpty(tips)) {
                tipsView.setText(tips);
                tipsView.setVisibility(View.VISIBLE);
            } else {
                tipsView.setVisibility(View.GONE);
            }
        }
    }
}
