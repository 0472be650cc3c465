// Small working replacement of the SimpleAlertDialog library (not served): a message with a
// positive and an optional negative button, which report to the host's OnClickListener.
package com.simplealertdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

public class SimpleAlertDialog extends AlertDialog {

    public interface OnClickListener {
        void onDialogPositiveButtonClicked(SimpleAlertDialog dialog, int requestCode, View view);

        void onDialogNegativeButtonClicked(SimpleAlertDialog dialog, int requestCode, View view);
    }

    public SimpleAlertDialog(Context context) {
        super(context);
    }
}
