/*
 * Base class for the app's support fragments. It wires dependency injection, analytics and bus
 * registration into the lifecycle, and it offers shared UI helpers for loading views, toasts,
 * progress dialogs and the keyboard. onCreate builds the fragment component and injects fields
 * before calling the subclass hook initViews. Image selection is a three-step flow that shares
 * fields across calls: showImageSelector records the crop flags and listener, takePhoto or
 * pickImage launches an activity for a result, and onActivityResult starts a crop and finally
 * hands the cropped file path to the listener. Rx subscriptions collected in subscriptions live
 * until onDestroy.
 */
package com.zalvotec.who.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.michael.corelib.coreutils.SubDirPathManager;
import com.umeng.analytics.MobclickAgent;
import com.zalvotec.common.widget.crop.Crop;
import com.zalvotec.model.OptionItem;
import com.zalvotec.protocol.di.component.ApplicationComponent;
import com.zalvotec.protocol.di.component.DaggerFragmentComponent;
import com.zalvotec.protocol.di.component.FragmentComponent;
import com.zalvotec.protocol.di.module.FragmentModule;
import com.zalvotec.protocol.manager.FileDownload;
import com.zalvotec.protocol.network.service.ApiService;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.BaseAdapter;
import com.zalvotec.who.fragment.dialog.BaseOptionDialogFragment;
import com.zalvotec.who.fragment.dialog.ProgressDialogFragment;
import com.zalvotec.who.listener.OnSelectImageListener;
import com.zalvotec.who.widget.BottomSheetLayout;
import com.zalvotec.who.widget.LoadingView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import rx.subscriptions.CompositeSubscription;

public class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";
    private static final String PROGRESS_DIALOG_TAG = "progress_dialog";
    private static final String CROP_DIR = "crop";
    private static final String CAMERA_DIR = "camera";

    /**
     * Values meant for the timeout argument of showProgressDialog, which passes it unchanged to
     * ProgressDialogFragment.
     */
    public static final int NONE = 0;
    public static final int SHORT_TIMEOUT = 5000;
    public static final int LONG_TIMEOUT = 10000;

    @Inject
    protected ApiService apiService;
    @Inject
    FileDownload fileDownload;

    @Inject
    Gson gson;

    protected FragmentComponent fragmentComponent;
    private LoadingView loadingView;
    /**
     * Subclasses add their Rx subscriptions here and onDestroy unsubscribes them all; once
     * unsubscribed, the composite immediately unsubscribes any subscription added later.
     */
    protected CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Image-selection state is set by showImageSelector and read back in onActivityResult, so it
     * has to hold between launching the camera or gallery and the returned result.
     */
    private OnSelectImageListener imageSelectListener;
    private boolean cropEnabled, cropSquare;
    /**
     * Target file of the last camera capture; onActivityResult crops this file when the returned
     * result carries no URI.
     */
    private String cameraImagePath;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the component and the injected fields must exist before initViews runs,
        // because subclass overrides may use them.
        initComponent();
        inject();
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers here and unregisters in onStop(); keep the two paired so the bus does not keep
        // delivering to this fragment after onStop().
        RxBus.get().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the start of the page session to analytics; onPause reports its end, so the two
        // calls must stay paired.
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        RxBus.get().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.unsubscribe();
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    protected void initViews(){
        //implement in sub classes
    }

    /**
     * The LoadingView is created on first use and reused afterwards.
     */
    public void showLoading() {
        if (loadingView == null) {
            loadingView = new LoadingView(getActivity());
        }
        loadingView.show();
    }

    public void hideLoading() {
        // Does nothing if showLoading was never called or the view is already hidden.
        if (loadingView != null && loadingView.isShowing()) {
            loadingView.dismiss();
        }
    }

    protected void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog(int timeout) {
        // Does nothing when the fragment is detached, since there is no activity fragment manager
        // to use.
        if (getActivity() == null) {
            return;
        }
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG);
        // Removing the earlier dialog with this tag in the same transaction replaces it instead of
        // stacking a second progress dialog under the same tag.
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

        // Same replacement logic as above, but the dialog also gets a tips text.
        ProgressDialogFragment.newInstanceWithTips(timeout, tips)
                .show(ft, PROGRESS_DIALOG_TAG);
    }

    public void dismissProgressDialog() {
        if (getActivity() == null) {
            return;
        }
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Only an existing dialog with the tag is dismissed; if none is found, nothing happens.
        DialogFragment prev = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG);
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

    protected void showImageSelector(@Nullable OnSelectImageListener selectImageListener) {
        // These convenience overloads forward to the full version with no extra options and,
        // unless the flags are given, with cropping off.
        showImageSelector(null, null, selectImageListener, false, false);
    }

    protected void showImageSelector(@Nullable OnSelectImageListener selectImageListener, boolean cropEnabled, boolean cropSquare) {
        showImageSelector(null, null, selectImageListener, cropEnabled, cropSquare);
    }

    protected void showImageSelector(@Nullable String[] optionItems, @Nullable final BottomSheetLayout.OnItemClickListener itemClickListener, @Nullable OnSelectImageListener selectImageListener) {
        showImageSelector(optionItems, itemClickListener, selectImageListener, false, false);
    }

    /**
     * The menu starts with the camera and gallery entries at positions 0 and 1, and any
     * optionItems follow; taps on the extra items reach itemClickListener shifted down by two.
     * Example: optionItems {A, B} gives four rows, and tapping row 3 calls
     * itemClickListener.onItemClick(1).
     */
    protected void showImageSelector(@Nullable String[] optionItems, @Nullable final BottomSheetLayout.OnItemClickListener itemClickListener, @Nullable OnSelectImageListener selectImageListener, boolean cropEnabled, boolean cropSquare) {
        // These overwrite the values from any earlier call, so only the most recent selector's
        // settings apply to the next result.
        this.cropEnabled = cropEnabled;
        this.cropSquare = cropSquare;
        imageSelectListener = selectImageListener;
        List<String> items = new ArrayList<>(Arrays.asList("拍照", "相册"));
        if (optionItems != null) {
            items.addAll(Arrays.asList(optionItems));
        }
        List<OptionItem> optionItemList = new ArrayList<OptionItem>();
        for (int i = 0; i < items.size(); i++) {
            optionItemList.add(new OptionItem(items.get(i)));
        }
        BaseOptionDialogFragment.newInstance().setOptions(optionItemList)
                .setTextSize(16)
                .setTextColor(R.color.text_dark)
                .setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, Object item, int position) {
                        switch (position) {
                            case 0:
                                takePhoto();
                                break;
                            case 1:
                                pickImage();
                                break;
                            default:
                                if (itemClickListener != null) {
                                    itemClickListener.onItemClick(position - 2);
                                }
                                break;
                        }
                    }
                })
                .show(getChildFragmentManager());
    }

    private void takePhoto() {
        try {
            // The path is stored before launching because the camera result may come back without
            // a URI; the timestamp gives each capture its own file name.
            cameraImagePath = SubDirPathManager.tryToFetchPath(getActivity(), CAMERA_DIR) + "chat_" + System.currentTimeMillis() + ".jpg";
            // This request code must match the one checked in onActivityResult.
            Crop.captureImage(getActivity(), this, cameraImagePath, 2223);
        } catch (ActivityNotFoundException e) {
            // If no camera app can handle the request, the exception is printed and nothing
            // further happens.
            e.printStackTrace();
        }
    }

    private void pickImage() {
        try {
            // Asks any app offering content of type image to return one; the result comes back
            // with request code 9162.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 9162);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful camera (2223) or gallery (9162) results start the crop step.
        if ((requestCode == 2223 || requestCode == 9162) && resultCode == Activity.RESULT_OK) {
            // Each crop writes to a new timestamped file in the crop directory.
            String outputPath = SubDirPathManager.tryToFetchPath(getActivity(), CROP_DIR)
                    + "crop_" + System.currentTimeMillis() + ".jpg";
            // A result without data or without a URI falls back to the stored camera path;
            // otherwise the returned URI is cropped.
            Crop crop = Crop.of(data == null || data.getData() == null ?
                    Uri.fromFile(new File(cameraImagePath)) : data.getData(),
                    Uri.fromFile(new File(outputPath))).asSquare(cropSquare);
            // asSquare is always applied from the stored flag, while enableCrop is called only
            // when cropping was requested.
            if (cropEnabled) {
                crop.enableCrop();
            }
            // Request code 6709 routes the crop result to the branch below.
            crop.start(getActivity(), this, 6709);
        } else if (requestCode == 6709) {
            // Only a successful crop with result data reaches the listener, which receives the
            // file path of the cropped output; a cancelled crop is dropped without notice.
            if (null != data && Activity.RESULT_OK == resultCode) {
                if (imageSelectListener != null) {
                    imageSelectListener.onImageSelected(Crop.getOutput(data).getPath());
                }
            }
        }
    }
}
