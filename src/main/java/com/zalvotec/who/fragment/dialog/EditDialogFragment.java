/*
 * Shows a dialog with a title, one text field and accept and cancel buttons, configured entirely
 * through its arguments bundle. The newInstance overloads store the title, the input type and,
 * optionally, a hint and an extra bundle, and onCreateView reads them back. onCreate resolves a
 * DialogFragmentCallback once. Accept passes the typed text, the fragment tag and the extra bundle
 * to that callback, cancel calls onDialogCancel, and both then dismiss the dialog.
 */
package com.zalvotec.who.fragment.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvotec.who.R;
import com.zalvotec.who.listener.DialogFragmentCallback;

public class EditDialogFragment extends DialogFragment {

    private Button acceptButton;
    private Button cancelButton;
    private EditText inputEdit;
    private TextView titleView;
    /**
     * Resolved once in onCreate; it stays null if neither the target fragment nor the activity
     * implements the interface.
     */
    private DialogFragmentCallback callback;

    /**
     * These keys are shared by the factories and onCreateView. A missing key reads back as null,
     * as 0 for the input type, or as an empty string for the hint.
     */
    public static final String TITLE_KEY = "title";
    public static final String INPUT_TYPE_KEY = "input_type";
    public static final String EXTRA_KEY = "extra";
    public static final String HINT_TEXT_KEY = "hint_text";

    /**
     * inputType goes straight to EditText.setInputType. With no hint stored, the field shows an
     * empty hint, and onDialogConfirm receives a null extra.
     */
    public static EditDialogFragment newInstance(String title, int inputType) {
        EditDialogFragment editDialogFragment = new EditDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putInt(INPUT_TYPE_KEY, inputType);
        editDialogFragment.setArguments(args);
        return editDialogFragment;
    }

    /**
     * The extra bundle is not shown in the dialog; it is only handed back through onDialogConfirm,
     * so the caller can tell which request the answer belongs to.
     */
    public static EditDialogFragment newInstance(String title, int inputType, Bundle extra) {
        EditDialogFragment editDialogFragment = new EditDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putInt(INPUT_TYPE_KEY, inputType);
        args.putBundle(EXTRA_KEY, extra);
        editDialogFragment.setArguments(args);
        return editDialogFragment;
    }

    /**
     * hintText becomes the EditText hint; the other arguments behave as in the shorter overloads.
     */
    public static EditDialogFragment newInstance(String title, int inputType, String hintText, Bundle extra) {
        EditDialogFragment editDialogFragment = new EditDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putInt(INPUT_TYPE_KEY, inputType);
        args.putString(HINT_TEXT_KEY, hintText);
        args.putBundle(EXTRA_KEY, extra);
        editDialogFragment.setArguments(args);
        return editDialogFragment;
    }

    /**
     * Picks the callback from the object returned by getTargetFragment() if it implements DialogFragmentCallback,
     * otherwise from the host activity. If neither does, callback stays null and both buttons only
     * call dismiss().
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getTargetFragment() != null && getTargetFragment() instanceof DialogFragmentCallback) {
            callback = (DialogFragmentCallback) getTargetFragment();
        }
        else if (getActivity() != null && getActivity() instanceof DialogFragmentCallback) {
            callback = (DialogFragmentCallback) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The guard covers a fragment that has no dialog window. A transparent window background
        // leaves only the inflated layout visible, and ScaleAnimation sets the window's enter and
        // exit animation.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().getAttributes().windowAnimations = R.style.ScaleAnimation;
        }
        final String title = getArguments().getString(TITLE_KEY);
        int inputType = getArguments().getInt(INPUT_TYPE_KEY);
        // The "" default keeps setHint from receiving null when an overload without a hint was
        // used.
        String hint = getArguments().getString(HINT_TEXT_KEY, "");
        // Must come before the dialog's content is set, which DialogFragment does after this
        // method returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // attachToRoot is false because DialogFragment installs the returned view in the dialog
        // itself.
        View view = inflater.inflate(R.layout.fragment_edit_dialog, container, false);

        titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(title);

        inputEdit = (EditText) view.findViewById(R.id.input);
        inputEdit.setInputType(inputType);
        inputEdit.setHint(hint); // 设置hint

        acceptButton = (Button) view.findViewById(R.id.button_accept);
        cancelButton = (Button) view.findViewById(R.id.button_cancel);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    // Sends the raw text, getTag() and the extra bundle given to newInstance. Extra is
                    // null when the two-argument factory was used.
                    callback.onDialogConfirm(inputEdit.getText().toString(), getTag(), getArguments().getBundle(EXTRA_KEY));
                }
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel sends no text, only the notification, and then dismisses the dialog just
                // as accept does.
                if (callback != null) {
                    callback.onDialogCancel();
                }
                dismiss();
            }
        });

        // Focusing the field together with SOFT_INPUT_STATE_VISIBLE opens the keyboard on the
        // input as the dialog appears.
        inputEdit.requestFocus();
        getDialog().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return view;
    }

}
