/*
 * Base dialog that removes the title bar, inflates the subclass's layout, hands the view to
 * initView, and sizes the window in onStart. Subclasses get the ApiService from the application
 * component and a CompositeSubscription that is unsubscribed in onDestroy, so requests added to it
 * stop when the dialog is destroyed.
 */
package com.zalvotec.who.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.zalvotec.protocol.di.component.ApplicationComponent;
import com.zalvotec.protocol.network.service.ApiService;

import rx.subscriptions.CompositeSubscription;

/**
 * A dialog that names its layout and sets up the inflated view in initView.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Both default to WRAP_CONTENT; setDialogSize changes them, and the new size takes effect at
     * the next onStart.
     */
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Read when the fragment object is created, so the application component must be ready before
     * any dialog is constructed.
     */
    protected ApiService api = ApplicationComponent.Instance.get().getApiService();
    protected CompositeSubscription subscriptions = new CompositeSubscription();

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    protected void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    protected void setDialogSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This has to run before the dialog's content is set, which happens after onCreateView
        // returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Once unsubscribed, a CompositeSubscription unsubscribes anything added to it later
        // straight away.
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The size is applied on every start, so a size given to setDialogSize before the dialog
        // is shown is the one used.
        getDialog().getWindow().setLayout(width, height);
    }
}
