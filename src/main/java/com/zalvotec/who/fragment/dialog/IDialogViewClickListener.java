package com.zalvotec.who.fragment.dialog;

import android.os.Bundle;
import android.view.View;

/**
 * Told of a click on a dialog's view, with what the dialog hands on (its input and arguments).
 * The dialog's target fragment and its activity are told, when they implement it.
 */
public interface IDialogViewClickListener {
    void onDialogViewClick(View view, Bundle data);
}
