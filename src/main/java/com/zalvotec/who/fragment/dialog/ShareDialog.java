/*
 * Shows a grid of share targets from a serialized ShareModel list and shares the picked item's
 * content through the Umeng ShareAction, plus the app's repost API for the GENERIC target. A click
 * stores the model in selectedModel, fills the ShareAction by platform and content type, and
 * starts it; shareListener then toasts the outcome and, on success, reports the share and may
 * dismiss. Reports are sent only when the dialog was created with a share URL. The tag lookups in
 * dismissShareDialog and forwardActivityResult find the dialog only when it was shown through
 * show(FragmentManager).
 */
package com.zalvotec.who.fragment.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.zalvotec.common.util.DisplayUtil;
import com.zalvotec.model.ShareModel;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.ResultCallback;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.response.HttpResult;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.BaseAdapter;
import com.zalvotec.who.adapter.ShareDialogAdapter;

import java.io.Serializable;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ShareDialog extends com.zalvotec.who.base.BaseDialogFragment {
    public static final String SHARE_LIST_KEY = "share_list";
    public static final String SHARE_URL_KEY = "share_url";
    public static final String SHARE_DIALOG_TAG = "share_dialog";
    /**
     * Number of columns in the target grid.
     */
    private static final int SHARE_GRID_SPAN = 3;

    @InjectView(R.id.share_grid_view)
    RecyclerView shareRv;

    /**
     * Set on each item click and read by reportShareResult and dismissShareDialog, so both need a
     * click to have happened first.
     */
    private ShareModel selectedModel;

    /**
     * The list is cast to Serializable, so callers must pass a serializable List such as
     * ArrayList; only this factory stores the URL that reportShareResult needs.
     */
    public static ShareDialog newInstanceWithUrl(List<ShareModel> dataSource, String url) {
        Bundle args = new Bundle();
        args.putSerializable(SHARE_LIST_KEY, (Serializable) dataSource);
        args.putString(SHARE_URL_KEY, url);
        ShareDialog dialog = new ShareDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public static ShareDialog newInstance(List<ShareModel> dataSource) {
        Bundle args = new Bundle();
        args.putSerializable(SHARE_LIST_KEY, (Serializable) dataSource);
        ShareDialog dialog = new ShareDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void onViewCreated(View contentView) {
        // Binds shareRv before the code below configures it.
        ButterKnife.inject(this, contentView);

        ShareDialogAdapter adapter = new ShareDialogAdapter(getActivity());
        shareRv.setLayoutManager(new GridLayoutManager(getActivity(), SHARE_GRID_SPAN));
        shareRv.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<ShareModel>() {
            @Override
            public void onItemClick(View v, ShareModel model, int position) {
                selectedModel = model;
                ShareAction shareAction = new ShareAction(getActivity());
                shareAction.setPlatform(model.getSharePlatform());
                final ShareModel.ShareContent shareContent = model.content;
                // content types: 1 image, 4 link, 6 text
                int type = model.contentType;

                // Platforms not listed here add nothing to the ShareAction, and a content type
                // with no case for the platform leaves it with only the platform set.
                switch (model.getSharePlatform()) {
                    case WEIXIN:
                    case WEIXIN_CIRCLE:
                    case QQ:
                        switch (type) {
                            case 1:
                                // Image shares here prefer imageUrl, fall back to thumbImage, and
                                // attach no media when both are empty.
                                if (!TextUtils.isEmpty(shareContent.imageUrl)) {
                                    UMImage image = new UMImage(getActivity(), shareContent.imageUrl);
                                    shareAction.withMedia(image);
                                } else if (!TextUtils.isEmpty(shareContent.thumbImage)) {
                                    UMImage image = new UMImage(getActivity(), shareContent.thumbImage);
                                    shareAction.withMedia(image);
                                }
                                break;
                            case 4:
                                UMImage imageLink = new UMImage(getActivity(), shareContent.thumbImage);
                                shareAction.withText(shareContent.urlText).withMedia(imageLink);
                                break;
                            case 6:
                                shareAction.withText(shareContent.text);
                                break;
                        }
                        break;
                    case QZONE:
                        switch (type) {
                            case 1:
                                UMImage imageQz = new UMImage(getActivity(), shareContent.imageUrl);
                                shareAction.withText(shareContent.imageText).withMedia(imageQz);
                                break;
                            case 4:
                                UMImage imageQzLink = new UMImage(getActivity(), shareContent.thumbImage);
                                shareAction.withText(shareContent.urlText).withMedia(imageQzLink);
                                break;
                            case 6:
                                shareAction.withText(shareContent.text);
                                break;
                        }
                        break;
                    case SINA:
                        switch (type) {
                            case 1:
                                UMImage imageWeibo = new UMImage(getActivity(), shareContent.imageUrl);
                                shareAction.withText(shareContent.imageText).withMedia(imageWeibo);
                                break;
                            case 4:
                                UMImage imageLink = new UMImage(getActivity(), shareContent.thumbImage);
                                shareAction.withText(shareContent.urlText).withMedia(imageLink);
                                break;
                            case 6:
                                shareAction.withText(shareContent.text);
                                break;
                        }
                        break;
                    case GENERIC:
                        // Here the preference is reversed: thumbImage if set, else imageUrl. Type
                        // 1 sends that image, the full imageUrl and imageText to the repost API,
                        // type 6 sends the text, and type 4 has no repost branch.
                        String imageUrl = TextUtils.isEmpty(shareContent.thumbImage) ? shareContent.imageUrl : shareContent.thumbImage;
                        switch (type) {
                            case 1:
                                repostContent(imageUrl, shareContent.imageUrl, shareContent.imageText);
                                break;
                            case 6:
                                repostText(shareContent.text);
                                break;
                        }
                        break;
                }
                // The share is started for every platform, GENERIC included, after any repost
                // request above has been subscribed.
                shareAction.setCallback(shareListener);
                shareAction.share();
            }
        });
        // Data is set after the click listener is attached, from the list the factories put in the
        // arguments.
        adapter.setData((List<ShareModel>) getArguments().getSerializable(SHARE_LIST_KEY));
    }

    private void reportShareResult() {
        // Example: a URL whose query contains sid=42 reports sid "42"; without that parameter sid
        // is null, and with no URL nothing is sent.
        String url = getArguments().getString(SHARE_URL_KEY);
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String sid = uri.getQueryParameter("sid");
            // The report carries the selected model's shareToType and contentType; its reply and
            // any failure are ignored.
            subscriptions.add(api.reportShare(SettingManager.getInstance().getUid(), sid, selectedModel.shareToType, selectedModel.contentType, url)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new ResultCallback() {
                                @Override
                                protected void onSuccess(Object o) {
                                    handleResult((HttpResult) o);
                                }

                                @Override
                                protected void onFailure(ApiException e) {

                                }

                                protected void handleResult(HttpResult result) {

                                }
                            })
            );
        }
    }

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // On platform success the share is reported first, then dismissShareDialog looks the
            // dialog up by tag.
            showToast("分享成功");
            reportShareResult();
            dismissShareDialog();
        }

        // Errors and cancels only toast; this listener leaves the dialog open in both cases.
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            showToast("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            showToast("取消分享");
        }
    };

    private void repostContent(String imageUrl, String uri, String text) {
        subscriptions.add(api.repostImage(imageUrl, uri, text).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new ResultCallback() {
                            @Override
                            protected void onSuccess(Object o) {
                                handleResult((HttpResult) o);
                            }

                            @Override
                            protected void onFailure(ApiException e) {
                                // A failed repost only toasts and leaves the dialog open; a
                                // successful one reports and dismisses in handleResult.
                                ShareDialog.this.showToast("转发失败");
                            }

                            protected void handleResult(HttpResult result) {
                                // A successful repost shows a toast and reports the share, like a
                                // platform share, then calls dismiss().
                                ShareDialog.this.showToast("转发成功，请在朋友圈查看");
                                ShareDialog.this.reportShareResult();
                                ShareDialog.this.dismiss();
                            }
                        })
        );
    }

    private void repostText(String text) {
        subscriptions.add(api.repostText(text).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new ResultCallback() {
                            @Override
                            protected void onSuccess(Object o) {
                                handleResult((HttpResult) o);
                            }

                            @Override
                            protected void onFailure(ApiException e) {
                                ShareDialog.this.showToast("转发失败");
                            }

                            protected void handleResult(HttpResult result) {
                                ShareDialog.this.showToast("转发成功，请在朋友圈查看");
                                ShareDialog.this.reportShareResult();
                                ShareDialog.this.dismiss();
                            }
                        })
        );
    }

    public void dismissShareDialog() {
        // Only WEIXIN and WEIXIN_CIRCLE shares close the dialog here; for other platforms it stays
        // open unless dismissed elsewhere, such as in onActivityResult.
        if (selectedModel.getSharePlatform() == SHARE_MEDIA.WEIXIN || selectedModel.getSharePlatform() == SHARE_MEDIA.WEIXIN_CIRCLE) {
            DialogFragment dialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag(SHARE_DIALOG_TAG);
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // UMShareAPI needs the activity result to deliver its share callbacks. dismiss() then runs for
        // every result, whatever the request code.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
        dismiss();
    }

    /**
     * Finds the dialog by SHARE_DIALOG_TAG and hands it the result; does nothing when no dialog
     * with that tag is attached.
     */
    public static void forwardActivityResult(FragmentManager fragmentManager, int requestCode, int resultCode, Intent data) {
        DialogFragment shareDialog = (DialogFragment) fragmentManager.findFragmentByTag(SHARE_DIALOG_TAG);
        if (shareDialog != null) {
            shareDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Fixes the tag to SHARE_DIALOG_TAG, which both tag lookups depend on.
     */
    public void show(FragmentManager fragmentManager) {
        super.show(fragmentManager, SHARE_DIALOG_TAG);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width is 80% of the screen, so a 1080 px wide screen gives 864 px; height wraps the
        // content.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout((int) (DisplayUtil.getScreenWidth(getContext()) * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_share;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view bindings made in onViewCreated, after super.onDestroyView().
        ButterKnife.reset(this);
    }
}
