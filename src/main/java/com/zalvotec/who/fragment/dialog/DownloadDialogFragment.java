/*
 * Hosts a DownloadProgressBar in a title-less dialog and exposes it through getProgressBar so
 * callers can drive it. The bar is disabled while its animation runs and enabled again when the
 * animation ends. onResume calls abortDownload on the bar each time the dialog returns to the
 * foreground.
 */
package com.zalvotec.who.fragment.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zalvotec.common.widget.DownloadProgressBar;
import com.zalvotec.who.R;

public class DownloadDialogFragment extends DialogFragment {

    private DownloadProgressBar progressBar;

    public static DownloadDialogFragment newInstance() {
        // The bundle is empty, but setting it means getArguments() returns a bundle rather than
        // null.
        DownloadDialogFragment fragment = new DownloadDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is set, and
        // DialogFragment does that only after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_download_dialog, container);
        progressBar = (DownloadProgressBar) view.findViewById(R.id.dpv);

        progressBar.setOnProgressUpdateListener(new DownloadProgressBar.OnProgressUpdateListener() {
            @Override
            public void onProgressUpdate(float progress) {

            }

            @Override
            public void onAnimationStarted() {
                // A disabled bar takes no clicks while it animates; onAnimationEnded turns input
                // back on.
                progressBar.setEnabled(false);
            }

            @Override
            public void onAnimationEnded() {
                progressBar.setEnabled(true);
            }

            @Override
            public void onAnimationSuccess() {

            }

            @Override
            public void onAnimationError() {

            }

            @Override
            public void onManualProgressStarted() {

            }

            @Override
            public void onManualProgressEnded() {

            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreateView, so abortDownload
        // reaches the bar each time the dialog becomes visible.
        progressBar.abortDownload();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns null until onCreateView has run, because the field is assigned only there.
     */
    public DownloadProgressBar getProgressBar() {
        return progressBar;
    }
}
