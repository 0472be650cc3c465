// Small working replacement of the SimpleAlertDialog library (not served): shows a
// SimpleAlertDialog and hands its button clicks to the activity when it is a
// SimpleAlertDialog.OnClickListener.
package com.simplealertdialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class SimpleAlertDialogFragment extends DialogFragment {
    private static final String MESSAGE = "message";
    private static final String POSITIVE = "positive";
    private static final String NEGATIVE = "negative";
    private static final String CANCELED_ON_TOUCH_OUTSIDE = "canceled_on_touch_outside";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final SimpleAlertDialog dialog = new SimpleAlertDialog(getActivity());
        Bundle args = getArguments();
        dialog.setMessage(args.getString(MESSAGE));
        dialog.setCanceledOnTouchOutside(args.getBoolean(CANCELED_ON_TOUCH_OUTSIDE, true));
        if (args.getInt(POSITIVE) != 0) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(args.getInt(POSITIVE)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    // In this stub the listener always gets request code 0 and a null view, and
                    // only the activity is asked; the library passes the request code set on its
                    // builder.
                    if (getActivity() instanceof SimpleAlertDialog.OnClickListener) {
                        ((SimpleAlertDialog.OnClickListener) getActivity()).onDialogPositiveButtonClicked(dialog, 0, null);
                    }
                }
            });
        }
        if (args.getInt(NEGATIVE) != 0) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(args.getInt(NEGATIVE)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (getActivity() instanceof SimpleAlertDialog.OnClickListener) {
                        ((SimpleAlertDialog.OnClickListener) getActivity()).onDialogNegativeButtonClicked(dialog, 0, null);
                    }
                }
            });
        }
        return dialog;
    }

    public static class Builder {
        private final Bundle args = new Bundle();
        private boolean cancelable = true;

        public Builder setMessage(String message) {
            args.putString(MESSAGE, message);
            return this;
        }

        public Builder setPositiveButton(int textRes) {
            args.putInt(POSITIVE, textRes);
            return this;
        }

        public Builder setNegativeButton(int textRes) {
            args.putInt(NEGATIVE, textRes);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceled) {
            args.putBoolean(CANCELED_ON_TOUCH_OUTSIDE, canceled);
            return this;
        }

        public SimpleAlertDialogFragment create() {
            SimpleAlertDialogFragment fragment = new SimpleAlertDialogFragment();
            fragment.setArguments(args);
            fragment.setCancelable(cancelable);
            return fragment;
        }
    }
}
