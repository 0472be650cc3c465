/*
 * Builds and shows a modal dialog with a single text field, set up through chained setters that
 * must run before show. Each show call creates a fresh field and wires OK to onConfirm with the
 * field's text and Cancel to onCancel, both through the listener field.
 */
package com.zalvotec.common.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Asks for one line of text: confirm hands it on, cancel says so.
 */
public class InputDialog {

    public interface OnConfirmClickListener {
        void onConfirm(String text);

        void onCancel();
    }

    private final Context context;
    private String title;
    private String message;
    /**
     * Read when a button is tapped, not when show runs, so a listener set after show still hears
     * that dialog's buttons; null means the buttons just close it.
     */
    private OnConfirmClickListener listener;

    public InputDialog(Context context) {
        this.context = context;
    }

    public InputDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public InputDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public InputDialog setOnConfirmClickListener(OnConfirmClickListener listener) {
        this.listener = listener;
        return this;
    }

    public AlertDialog show() {
        final EditText input = new EditText(context);
        // Not cancelable, so a back press or an outside touch can't close it; it ends through OK
        // or Cancel.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(input)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // An untouched field gives the empty string, not null.
                            listener.onConfirm(input.getText().toString());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .show();
    }
}
