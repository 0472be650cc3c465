/*
 * Reads a room id and a game type from its arguments in initView and handles the four invite rows
 * in onClick. For sharing, it first asks the API for a game image URL for the game type. The room
 * id is drawn onto the remote image, or onto the bundled img_invite drawable when the call fails
 * or returns no URL. shareBitmap then hands the result to a UMeng ShareAction for the chosen
 * platform.
 */
package com.zalvotec.who.fragment.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.zalvotec.common.util.BitmapUtils;
import com.zalvotec.protocol.network.ResultCallback;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.response.HttpResult;
import com.zalvotec.who.R;
import com.zalvotec.who.event.GameInviteEvent;

import de.greenrobot.event.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Offers four invite routes. Two post a GameInviteEvent and call dismiss(). WeChat and QQ build an image
 * with the room id drawn on it and share it without calling dismiss().
 */
public class InviteDialogFragment extends com.zalvotec.who.base.BaseDialogFragment {
    private static final String TAG = "InviteDialogFragment";

    /**
     * The same pair of ratios goes to drawTextOnBitmap on all three drawing paths, whether the
     * image is bundled or remote.
     */
    private static final float WIDTH_RATIO = 0.5f;
    private static final float HEIGHT_RATIO = 0.7f;

    private static final String ROOM_ID_KEY = "roomId";
    private static final String GAME_TYPE_KEY = "gameType";

    /**
     * Set in initView from the arguments; it is the text drawn onto every shared image.
     */
    String roomId;
    private String gameType;

    public static InviteDialogFragment newInstance(String roomId, String gameType) {
        Bundle args = new Bundle();
        args.putString(GAME_TYPE_KEY, gameType);
        args.putString(ROOM_ID_KEY, roomId);
        InviteDialogFragment fragment = new InviteDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        ButterKnife.inject(this, view);
        roomId = getArguments().getString(ROOM_ID_KEY);
        gameType = getArguments().getString(GAME_TYPE_KEY);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_invite;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Allows the dialog to be cancelled, for example with the back button.
        setCancelable(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @OnClick(value = {
            R.id.invite_friend_wanba_layout,
            R.id.invite_friend_room_layout,
            R.id.invite_friend_wechat_layout,
            R.id.invite_friend_qq_layout})
    public void onClick(View view) {
        // EventBus subscribers to GameInviteEvent receive code 1 for the wanba row and code 2 for
        // the room row.
        switch (view.getId()) {
            case R.id.invite_friend_wanba_layout:
                EventBus.getDefault().post(new GameInviteEvent(1));
                dismiss();
                break;
            case R.id.invite_friend_room_layout:
                EventBus.getDefault().post(new GameInviteEvent(2));
                dismiss();
                break;
            case R.id.invite_friend_wechat_layout:
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.invite_friend_qq_layout:
                share(SHARE_MEDIA.QQ);
                break;
        }
    }

    private void share(final SHARE_MEDIA media) {
        // The subscription is kept in the inherited subscriptions collection. The request runs on
        // io and the callbacks arrive on the main thread.
        subscriptions.add(api.getGameUI(gameType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ResultCallback() {

                    @Override
                    protected void onSuccess(Object result) {
                        handleResult((HttpResult) result);
                    }

                    @Override
                    protected void onFailure(ApiException apiException) {
                        // A failed request falls back to the bundled img_invite image, the same
                        // result as an empty URL.
                        Bitmap shareBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_invite);
                        shareBitmap = BitmapUtils.drawTextOnBitmap(getActivity(), shareBitmap,
                                WIDTH_RATIO, HEIGHT_RATIO, roomId);
                        shareBitmap(media, shareBitmap);
                    }

                    protected void handleResult(HttpResult<String> result) {
                        // A null or empty URL means there is no remote image for this game type.
                        if (TextUtils.isEmpty(result.getData())) {
                            Bitmap shareBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_invite);
                            shareBitmap = BitmapUtils.drawTextOnBitmap(getActivity(), shareBitmap,
                                    WIDTH_RATIO, HEIGHT_RATIO, roomId);
                            shareBitmap(media, shareBitmap);
                        }
                        else {
                            // Glide's request is tied to this fragment's lifecycle, and
                            // onResourceReady receives the decoded bitmap on the main thread.
                            Glide.with(InviteDialogFragment.this)
                                    .load(result.getData())
                                    .asBitmap()
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(
                                                Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation
                                        ) {
                                            Bitmap shareBitmap = BitmapUtils.drawTextOnBitmap(getActivity(), resource, WIDTH_RATIO, HEIGHT_RATIO, roomId);
                                            shareBitmap(media, shareBitmap);
                                        }
                                    });
                        }
                    }
                }));
    }

    private void shareBitmap(SHARE_MEDIA media, Bitmap bitmap) {
        // Every UMShareListener callback is empty, so the share's start, success, error or cancel
        // is not reported back to the user.
        new ShareAction(getActivity())
                .setPlatform(media)
                .withMedia(new UMImage(getActivity(), bitmap))
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                }).share();
    }
}
