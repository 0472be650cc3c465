/*
 * Builds a title-less alert from stored strings when the dialog is created. Title, message and
 * confirm text are read only then, in onCreate, so setMessage takes effect only if it is called
 * before the dialog is first shown. Both buttons dismiss first and then pass the clicked view to
 * their optional listener.
 */
package com.zalvotec.who.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalvotec.who.R;

/**
 * A title, a message and confirm / cancel buttons; either button closes it.
 */
public class SimpleAlertDialog extends Dialog {
    private final String title;
    /**
     * Unlike the title, this is not final, so setMessage can replace it before onCreate reads it.
     */
    private String message;
    /**
     * Null keeps whatever text the layout gives the confirm button.
     */
    private String confirmText;
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;

    public SimpleAlertDialog(Context context, String title, String message) {
        super(context);
        this.title = title;
        this.message = message;
    }

    /**
     * With its own word on the confirm button.
     */
    public SimpleAlertDialog(Context context, String title, String message, String confirmText) {
        this(context, title, message);
        this.confirmText = confirmText;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        cancelListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_simple_alert);
        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.message)).setText(message);
        if (confirmText != null) {
            ((TextView) findViewById(R.id.button_accept)).setText(confirmText);
        }
        findViewById(R.id.button_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed even when no confirm listener is set.
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
        // setOnCancelClickListener feeds only this button. Closing by the back key or an outside
        // touch goes through the dialog's own cancel and never calls it.
        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
    }
}
