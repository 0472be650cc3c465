package com.zalvotec.who.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Builds a BaseDialogFragment of the given class: the subclass puts its values into the
 * arguments in prepareArguments, and show() adds the dialog under the tag.
 */
public abstract class BaseDialogBuilder<T extends BaseDialogBuilder<T>> {
    static final String ARG_CANCELABLE = "cancelable";

    protected final Context context;
    protected final FragmentManager fragmentManager;
    protected final Class<? extends DialogFragment> dialogClass;
    private String tag = "dialog";
    private boolean cancelable = true;

    public BaseDialogBuilder(Context context, FragmentManager fragmentManager, Class<? extends DialogFragment> dialogClass) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.dialogClass = dialogClass;
    }

    protected abstract T self();

    protected abstract Bundle prepareArguments();

    public T setTag(String tag) {
        this.tag = tag;
        return self();
    }

    public T setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return self();
    }

    public DialogFragment show() {
        return showForResult(null, 0);
    }

    /**
     * Shows the dialog with the fragment as its target, which it tells of its result.
     */
    public DialogFragment showForResult(Fragment target, int requestCode) {
        Bundle args = prepareArguments();
        args.putBoolean(ARG_CANCELABLE, cancelable);
        DialogFragment fragment = (DialogFragment) Fragment.instantiate(context, dialogClass.getName(), args);
        if (target != null) {
            fragment.setTargetFragment(target, requestCode);
        }
        fragment.show(fragmentManager, tag);
        return fragment;
    }
}
