/*
 * Base class for list fragments, mirroring the base fragment's injection and progress-dialog
 * helpers for a ListFragment. onCreate builds the fragment component, injects apiService and
 * fileDownload, and then calls the initViews hook that subclasses override. Unlike the plain base
 * fragment, it registers no event bus, reports no analytics and offers no loading view or image
 * selection.
 */
package com.zalvotec.who.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.inputmethod.InputMethodManager;

import com.zalvotec.protocol.di.component.ApplicationComponent;
import com.zalvotec.protocol.di.component.DaggerFragmentComponent;
import com.zalvotec.protocol.di.component.FragmentComponent;
import com.zalvotec.protocol.di.module.FragmentModule;
import com.zalvotec.protocol.manager.FileDownload;
import com.zalvotec.protocol.network.service.ApiService;
import com.zalvotec.who.fragment.dialog.ProgressDialogFragment;

import javax.inject.Inject;

import rx.subscriptions.CompositeSubscription;

public class BaseListFragment extends ListFragment {

    /**
     * This is the same tag the base fragment uses, so either kind of fragment replaces or
     * dismisses a progress dialog the other showed in the same activity.
     */
    private static final String PROGRESS_DIALOG_TAG = "progress_dialog";

    public static final int NONE = 0;
    public static final int LONG_TIMEOUT = 10000;

    protected FragmentComponent fragmentComponent;
    @Inject
    ApiService apiService;
    @Inject
    FileDownload fileDownload;

    /**
     * Unsubscribed in onDestroy; subclasses add their Rx subscriptions here so that they end with
     * the fragment.
     */
    protected CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The component and injection come before initViews, so subclass overrides see the
        // injected fields.
        initComponent();
        inject();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.unsubscribe();
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard attached to the activity window, identified by the token of its decor
        // view.
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    protected void initViews(){
    }

    public void showProgressDialog(int timeout) {
        // Detached fragments skip the dialog, since there is no activity to show it in.
        if (getActivity() == null) {
            return;
        }
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG);
        // An earlier dialog with this tag is removed in the same transaction, so the new one
        // replaces it.
        if (prev != null) {
            ft.remove(prev);
        }

        ProgressDialogFragment.newInstanceWithTimeout(timeout).show(ft, PROGRESS_DIALOG_TAG);
    }

    public void showProgressDialog(int timeout, String tips) {
        if (getActivity() == null) {
            return;
        }
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG);
        if (prev != null) {
            ft.remove(prev);
        }

        ProgressDialogFragment.newInstanceWithTips(timeout, tips)
                .show(ft, PROGRESS_DIALOG_TAG);
    }

    public void dismissProgressDialog() {
        if (getActivity() == null) {
            return;
        }
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        DialogFragment prev = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG);
        // Dismisses only if a dialog with the tag exists.
        if (prev != null) {
            prev.dismiss();
        }
    }

    private void inject() {
        ApplicationComponent.Instance.get().inject(this);
    }

    private void initComponent() {
        fragmentComponent = DaggerFragmentComponent.builder()
                .applicationComponent(ApplicationComponent.Instance.get())
                .fragmentModule(new FragmentModule(this))
                .build();
    }
}
