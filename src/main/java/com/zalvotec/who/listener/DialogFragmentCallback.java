package com.zalvotec.who.listener;

import android.os.Bundle;

/**
 * The answer of an input dialog: the text with the dialog's tag and extras, or a cancel.
 */
public interface DialogFragmentCallback {
    void onDialogConfirm(String result, String tag, Bundle extra);

    void onDialogCancel();
}
