/*
 * Base for dialogs whose content is made by a subclass. onCreate applies the cancelable flag from
 * the arguments. onCreateView hides the title bar and returns whatever view build put on a fresh
 * Builder, and getViewClickListeners collects the receivers of clicks.
 */
package com.zalvotec.who.fragment.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog built by its subclass in build(Builder) from the arguments a BaseDialogBuilder gave.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected abstract Builder build(Builder builder);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Defaults to cancelable when the flag is missing; with no arguments at all the
            // setting is left as it was.
            setCancelable(getArguments().getBoolean(BaseDialogBuilder.ARG_CANCELABLE, true));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requested here, before the view that build returns becomes the dialog's content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // If build never calls setView, this returns null.
        return build(new Builder(inflater)).view;
    }

    /**
     * The target fragment and then the activity, each when it implements IDialogViewClickListener.
     */
    protected List<IDialogViewClickListener> getViewClickListeners() {
        List<IDialogViewClickListener> listeners = new ArrayList<>();
        if (getTargetFragment() instanceof IDialogViewClickListener) {
            listeners.add((IDialogViewClickListener) getTargetFragment());
        }
        if (getActivity() instanceof IDialogViewClickListener) {
            listeners.add((IDialogViewClickListener) getActivity());
        }
        return listeners;
    }

    public static class Builder {
        /**
         * Hands build the inflater and carries back the view it sets.
         */
        private final LayoutInflater inflater;
        private View view;

        public Builder(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public LayoutInflater getLayoutInflater() {
            return inflater;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }
    }
}
