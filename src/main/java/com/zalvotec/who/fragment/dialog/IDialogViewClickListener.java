package com.zalvotec.who.fragment.dialog;

import android.os.Bundle;
import android.view.View;

/**
 * Hears a click on a dialog's view, with the values the dialog hands on.
 */
public interface IDialogViewClickListener {
    void onDialogViewClick(View v, Bundle data);
}
