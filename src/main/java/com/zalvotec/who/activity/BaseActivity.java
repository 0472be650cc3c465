/*
 * Provides a base screen with injected services, progress and loading dialogs, an image
 * pick-and-crop flow, and the steps that take a user into a game room. The room flow is
 * asynchronous: fetchGameAndJoin looks up the game for a room id and may check a password, and
 * enterGame sends Cocos games to startGameRoom and other games to an XMPP room. startGameRoom
 * stores the fetched config in roomGameConfig, then joins or creates a room (setting roomId) or
 * skips that for ground games. prepareAndEnterCocosGame then either offers a download or connects
 * the game's MQTT channel, and launchGameActivity builds the final intent from roomGameConfig and
 * roomId. MQTT connect results and Cocos update events arrive through RxBus on busSubscriber,
 * which is registered only between onResume and onPause.
 */
package com.zalvotec.who.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.beldavia.bean.RoomGameConfig;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.michael.corelib.coreutils.SubDirPathManager;
import com.zalvotec.common.util.CocosFileUtils;
import com.zalvotec.common.util.NetworkUtils;
import com.zalvotec.common.util.RxUtil;
import com.zalvotec.common.util.XMPPCmdHelper;
import com.zalvotec.common.widget.InputDialog;
import com.zalvotec.common.widget.crop.Crop;
import com.zalvotec.common.widget.transformations.CropCircleTransformation;
import com.zalvotec.model.Game;
import com.zalvotec.model.JoinInfo;
import com.zalvotec.model.OptionItem;
import com.zalvotec.protocol.di.component.ActivityComponent;
import com.zalvotec.protocol.di.component.ApplicationComponent;
import com.zalvotec.protocol.di.component.DaggerActivityComponent;
import com.zalvotec.protocol.di.module.ActivityModule;
import com.zalvotec.protocol.manager.FileDownload;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.mqtt.ActionHandler;
import com.zalvotec.protocol.mqtt.Connection;
import com.zalvotec.protocol.mqtt.MqttManager;
import com.zalvotec.protocol.mqtt.event.MqttEvent;
import com.zalvotec.protocol.mqtt.event.MqttStateEvent;
import com.zalvotec.protocol.mqtt.exception.MqttInitException;
import com.zalvotec.protocol.network.ResultCallback;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.response.HttpResult;
import com.zalvotec.protocol.network.service.ApiService;
import com.zalvotec.protocol.push.VisualNotificationHandler;
import com.zalvotec.who.App;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.BaseAdapter;
import com.zalvotec.who.event.CocosUpdateEvent;
import com.zalvotec.who.fragment.dialog.BaseOptionDialogFragment;
import com.zalvotec.who.fragment.dialog.ProgressDialogFragment;
import com.zalvotec.who.listener.OnSelectImageListener;
import com.zalvotec.who.widget.BottomSheetLayout;
import com.zalvotec.who.widget.LoadingView;
import com.zalvotec.who.widget.SimpleAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * Subclasses put their view setup in setupViews, which onCreate calls after injection, so
 * apiService, gson and fileDownload are already set there.
 */
public class BaseActivity extends ActionBarCastActivity {
    /**
     * Bundle key that keeps photoPath across activity recreation, so the camera output path is
     * still known when onActivityResult runs in a new instance.
     */
    private static final String PHOTO_PATH_KEY = "photo_path";
    /**
     * Single tag shared by every progress-dialog method, so at most one progress dialog is found,
     * replaced or dismissed at a time.
     */
    private static final String PROGRESS_DIALOG_TAG = "progress_dialog";
    private static final String CROP_DIR_NAME = "crop";
    private static final String CAMERA_DIR_NAME = "camera";
    /**
     * Timeout that showProgressDialog passes to ProgressDialogFragment.newInstanceWithTimeout.
     */
    public static final int DEFAULT_PROGRESS_VALUE = 10000;

    /**
     * startGameRoom joins a quick room through wantJoinGame for MODE_DEFAULT and creates a room
     * through createGameRoom for any other mode, such as MODE_ALTERNATE. Ground games skip both.
     */
    public static final int MODE_DEFAULT = 1;
    public static final int MODE_ALTERNATE = 2;

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Set by inject() in onCreate, so these fields are null before onCreate runs.
     */
    @Inject
    protected ApiService apiService;

    @Inject
    protected Gson gson;

    @Inject
    protected FileDownload fileDownload;

    /**
     * Created on the first showLoading call and reused afterwards.
     */
    private LoadingView loadingView;
    /**
     * These three fields are set by showImageSelectorDialog and read in onActivityResult. A second
     * selector call replaces the listener and flags of an earlier, still pending selection.
     */
    private OnSelectImageListener selectImageListener;
    private boolean shouldCrop;
    private boolean cropAspectLocked;

    /**
     * Registered on RxBus only while the activity is resumed.
     */
    private VisualNotificationHandler visualNotificationHandler = new VisualNotificationHandler(this);

    /**
     * Camera output file set by takePhoto. It is used as the crop source when the capture result
     * carries no URI.
     */
    private String photoPath;

    /**
     * Built in onCreate before inject() and left public so other code can build its own injections
     * from it.
     */
    public ActivityComponent activityComponent;

    /**
     * True from onStop until the next onStart.
     */
    boolean isStopped = false;

    /**
     * Requests added here (joinRoom, joinQuickRoom, downloadCocosGame) are cancelled in onDestroy.
     */
    protected CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Zero means no download has been started. downloadCocosGame stores the id, and onDestroy
     * pauses that download if the id is non-zero.
     */
    protected int downloadId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivityComponent();
        inject();
        // setupViews runs after inject(), so overrides can use the injected services.
        setupViews();
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString(PHOTO_PATH_KEY);
        }

        // A separate subscriber object lets the Cocos and MQTT handlers be registered only while
        // resumed, whereas `this` stays registered from onStart to onStop.
        busSubscriber = new Object() {
            @Subscribe
            public void subscribeCocosUpdate(CocosUpdateEvent event) {
                handleCocosUpdate(event);
            }

            @Subscribe
            public void subscribeMqttState(MqttStateEvent event) {
                handleMqttState(event);
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        RxBus.get().register(this);
        isStopped = false;
    }

    protected Object busSubscriber;

    @Override
    protected void onResume() {
        // Events posted while the screen is paused are not handled here, so a MQTT connect result
        // that arrives then does not launch the game from this screen.
        RxBus.get().register(visualNotificationHandler);
        RxBus.get().register(busSubscriber);
        super.onResume();
    }

    @Override
    protected void onPause() {
        RxBus.get().unregister(visualNotificationHandler);
        RxBus.get().unregister(busSubscriber);
        super.onPause();
    }

    /**
     * Reacts to a CocosUpdateEvent by connecting the MQTT channel for the game it carries.
     * Subclasses may override this.
     */
    protected void handleCocosUpdate(CocosUpdateEvent event) {
        connectGameChannel(event.getGame());
    }

    @Override
    protected void onStop() {
        super.onStop();
        RxBus.get().unregister(this);
        isStopped = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending room and download requests, then pauses any download started through
        // downloadCocosGame.
        subscriptions.unsubscribe();
        if (downloadId != 0) {
            fileDownload.pauseDownload(downloadId);
        }
    }

    public void openCocosGameActivity() {
        // Relaunches the game screen only when the static flag says a game is already running;
        // otherwise nothing happens.
        if (CocosGameActivity.gameStarted) {
            Intent intent = new Intent(this, CocosGameActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    public void dismissFragmentByTag(String tag) {
        // The fragment found under the tag must be a DialogFragment; any other type fails the
        // cast.
        DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PHOTO_PATH_KEY, photoPath);
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    protected void showLoading() {
        if (loadingView == null) {
            loadingView = new LoadingView(this);
        }
        loadingView.show();
    }

    protected void hideLoading() {
        if (loadingView != null && loadingView.isShowing()) {
            loadingView.dismiss();
        }
    }

    public void showProgressDialog() {
        showProgressDialogOfType(DEFAULT_PROGRESS_VALUE);
    }
    /**
     * Removes an existing progress dialog in the same transaction before adding the new one, so
     * only one exists. executePendingTransactions commits right away, so isProgressDialogShowing
     * sees the new dialog immediately instead of after the next frame.
     */
    public void showProgressDialogOfType(int timeOut) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG);
        if (prev != null) {
            ft.remove(prev);
        }

        DialogFragment dialog = ProgressDialogFragment.newInstanceWithTimeout(timeOut);
        dialog.show(ft, PROGRESS_DIALOG_TAG);
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Same replacement logic as showProgressDialogOfType, but the dialog also shows msg.
     */
    public void showProgressDialogWithMessage(int timeOut, String msg) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG);
        if (prev != null) {
            ft.remove(prev);
        }

        DialogFragment dialog = ProgressDialogFragment.newInstanceWithTips(timeOut, msg);
        dialog.show(ft, PROGRESS_DIALOG_TAG);
        getSupportFragmentManager().executePendingTransactions();
    }

    public void dismissProgressDialog() {
        DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG);
        if (fragment != null) {
            // Allowing state loss lets network callbacks dismiss the dialog even after
            // onSaveInstanceState, where a plain dismiss would throw IllegalStateException.
            fragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Reports true whenever a fragment with the tag is attached, whether or not it is visible.
     */
    public boolean isProgressDialogShowing() {
        return (DialogFragment) getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG) != null;
    }

    private void inject() {
        ApplicationComponent.Instance.get().inject(this);
    }

    private void initActivityComponent() {
        activityComponent = DaggerActivityComponent.builder()
                .applicationComponent(ApplicationComponent.Instance.get())
                .activityModule(new ActivityModule(this))
                .build();
    }

    protected void setupViews() {
    }

    protected String getStringExtra(String key) {
        // Returns null when the intent has no extras or the key is absent.
        return getIntent().getExtras() == null ? null : getIntent().getExtras().getString(key);
    }

    protected void loadCircleAvatar(String url, ImageView imageView) {
        Glide.with(this)
                .load(url)
                .bitmapTransform(new CropCircleTransformation(this))
                .placeholder(App.sAvatarPlaceholder)
                .into(imageView);
    }

    protected void loadImage(String url, ImageView imageView) {
        Glide.with(this)
                .load(url)
                .placeholder(App.sImagePlaceholder)
                .crossFade()
                .into(imageView);
    }

    protected void showImageSelector(@Nullable OnSelectImageListener selectImageListener) {
        showImageSelectorDialog(null, null, selectImageListener, false, false);
    }

    protected void showImageSelectorWithOptions(@Nullable OnSelectImageListener selectImageListener,
                                                boolean shouldCrop, boolean cropAspectLocked) {
        showImageSelectorDialog(null, null, selectImageListener, shouldCrop, cropAspectLocked);
    }

    /**
     * The option list always begins with two fixed entries: position 0 takes a photo and position
     * 1 picks from the gallery. Extra items are appended after them, and itemClickListener
     * receives an index relative to items. For example, with items {"A","B"}, tapping position 3
     * calls onItemClick(1) for "B". With null items only the two fixed entries appear.
     */
    protected void showImageSelectorDialog(@Nullable final String[] items,
                                           @Nullable final BottomSheetLayout.OnItemClickListener itemClickListener,
                                           @Nullable OnSelectImageListener selectImageListener,
                                           boolean shouldCrop, boolean cropAspectLocked) {
        this.shouldCrop = shouldCrop;
        this.cropAspectLocked = cropAspectLocked;
        this.selectImageListener = selectImageListener;

        String[] defaultItems = new String[] {"拍照", "相册"};
        List<String> itemList = new ArrayList<>(Arrays.asList(defaultItems));
        if (items != null) {
            itemList.addAll(Arrays.asList(items));
        }

        List<OptionItem> optionItems = new ArrayList<OptionItem>();
        for (int i = 0; i < itemList.size(); i++) {
            optionItems.add(new OptionItem(itemList.get(i)));
        }

        BaseOptionDialogFragment
                .newInstance()
                .setOptions(optionItems)
                .setTextSize(16)
                .setTextColor(R.color.text_dark)
                .setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, Object data, int position) {
                        switch (position) {
                            case 0:
                                takePhoto();
                                break;
                            case 1:
                                pickFromGallery();
                                break;
                            default:
                                // extra items follow the two default ones
                                if (itemClickListener != null) {
                                    itemClickListener.onItemClick(position - 2);
                                }
                                break;
                        }
                    }
                })
                .show(getSupportFragmentManager());
    }

    private void takePhoto() {
        try {
            // The path is the camera directory, then "chat_", the current milliseconds and ".jpg",
            // so each capture gets a new file name.
            photoPath = SubDirPathManager
                    .tryToFetchPath(this, CAMERA_DIR_NAME)
                    + "chat_"
                    + System.currentTimeMillis()
                    + ".jpg";
            // 2223: camera capture request
            Crop.captureImage(this, photoPath, 2223);
        } catch (ActivityNotFoundException e) {
            // If no camera app exists the error is only logged, but photoPath has already been
            // set.
            e.printStackTrace();
        }
    }

    private void pickFromGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

            // 9162: gallery pick request
            startActivityForResult(intent, 9162);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery results both continue into Crop, which writes its output to a new
        // "crop_<millis>.jpg" file in the crop directory.
        if ((requestCode == 9162 ||
                requestCode == 2223) && resultCode == RESULT_OK) {
            String savePath = SubDirPathManager
                    .tryToFetchPath(getApplicationContext(), CROP_DIR_NAME)
                    + "crop_"
                    + System.currentTimeMillis()
                    + ".jpg";
            // Gallery results carry the picked URI. Without data or without a URI, the camera file
            // at photoPath is the source.
            Uri sourceUri = data == null || data.getData() == null ? Uri.fromFile(new File(photoPath)) : data.getData();
            Uri destinationUri = Uri.fromFile(new File(savePath));
            // Every selected image passes through Crop's 6709 request, so the listener always
            // receives a path from Crop.getOutput. asSquare follows cropAspectLocked, and
            // enableCrop is called only when shouldCrop is set.
            Crop crop = Crop.of(sourceUri, destinationUri)
                    .asSquare(cropAspectLocked);
            if (shouldCrop) {
                crop.enableCrop();
            }
            // 6709: crop result request
            crop.start(this, 6709);
        } else if (requestCode == 6709
                && data != null
                && resultCode == RESULT_OK
                && selectImageListener != null) {
            // A cancelled crop, a missing result intent or a null listener delivers nothing.
            selectImageListener.onImageSelected(Crop.getOutput(data).getPath());
        }
    }

    /**
     * Does nothing for a null or empty room id. Otherwise it shows the progress dialog, which
     * stays up through the password prompt and room entry until a later step dismisses it.
     */
    public void fetchGameAndJoin(final Context context, final String roomId) {
        if (!TextUtils.isEmpty(roomId)) {
            showProgressDialog();
            ApplicationComponent.Instance.get()
                    .getApiService()
                    .getGameType(roomId, SettingManager.getInstance().getUid())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .lift(new RxUtil.WeakSubscriptionOperator())
                    .subscribe(new ResultCallback() {
                        @Override
                        protected void onSuccess(Object t) {
                            handleResult((HttpResult) t);
                        }

                        @Override
                        protected void onFailure(ApiException e) {
                            dismissProgressDialog();
                            // A server error message is shown when present. Otherwise the
                            // network-error toast appears only if the device is offline, and in
                            // any other case the failure is silent.
                            if (!TextUtils.isEmpty(e.getErrorMessage())) {
                                Toast.makeText(context, e.getErrorMessage(), Toast.LENGTH_SHORT).show();
                            } else if (!NetworkUtils.isNetworkAvailable(context)) {
                                Toast.makeText(context, getString(R.string.tips_network_error), Toast.LENGTH_LONG).show();
                            }
                        }

                        protected void handleResult(HttpResult<Game> result) {
                            if (result.getCode() == 0) {
                                final Game data = result.getData();
                                // Password-protected rooms show an input dialog: confirming checks
                                // the password, and cancelling dismisses the still-visible
                                // progress dialog.
                                if (data.shouldAuth()) {
                                    new InputDialog(context)
                                            .setTitle("")
                                            .setMessage("请先输入房间密码")
                                            .setOnConfirmClickListener(new InputDialog.OnConfirmClickListener() {
                                                @Override
                                                public void onConfirm(String text) {
                                                    joinRoomWithPassword(context, text, roomId, data);
                                                }

                                                @Override
                                                public void onCancel() {
                                                    dismissProgressDialog();
                                                }
                                            })
                                            .show();
                                } else {
                                    enterGame(context, data, roomId);
                                }
                            } else if (!TextUtils.isEmpty(result.getMsg())) {
                                dismissProgressDialog();
                                Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * Verifies the password on the server. On code 0 it enters the game that fetchGameAndJoin
     * already fetched, so no second game lookup happens.
     */
    protected void joinRoomWithPassword(final Context context,
                                        String password,
                                        final String roomId,
                                        final Game game) {
        ApplicationComponent.Instance.get()
                .getApiService()
                .checkRoomPassword(roomId, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultCallback() {
                    @Override
                    protected void onSuccess(Object t) {
                        handleResult((HttpResult) t);
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        dismissProgressDialog();
                    }

                    protected void handleResult(HttpResult result) {
                        if (result.getCode() == 0) {
                            enterGame(context, game, roomId);
                        } else {
                            dismissProgressDialog();
                            Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Cocos games go through startGameRoom in MODE_DEFAULT with roomId as the alternative id,
     * which ends in a quick-room join unless the config marks a ground game. Other games dismiss
     * the progress dialog and enter the room through XMPP.
     */
    public void enterGame(Context context, Game game, String roomId) {
        if (game.isCocosGame()) {
            startGameRoom(context, game, roomId, MODE_DEFAULT);
        } else {
            dismissProgressDialog();
            XMPPCmdHelper.enterRoom(context, roomId);
        }
    }

    /**
     * Shared between the asynchronous steps and read by launchGameActivity when the MQTT
     * connection is ready.
     */
    protected String roomId;
    protected RoomGameConfig roomGameConfig;

    public void startGameRoom(final Context context, final Game game, final String alternativeRoomId, final int mode) {

        // Clearing the config first means a failed request cannot leave an older config for
        // launchGameActivity to use.
        roomGameConfig = null;

        // Callers such as fetchGameAndJoin may already show the dialog, and showing it again would
        // replace it.
        if (!isProgressDialogShowing()) {
            showProgressDialog();
        }

        ApplicationComponent.Instance.get()
                .getApiService()
                .getGameConfig(game.gameType, SettingManager.getInstance().getUid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .lift(new RxUtil.WeakSubscriptionOperator())
                .subscribe(new ResultCallback() {
                    @Override
                    protected void onSuccess(Object t) {
                        handleResult((HttpResult) t);
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        dismissProgressDialog();
                        if (!TextUtils.isEmpty(e.getErrorMessage())) {
                            Toast.makeText(context, e.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        } else if (!NetworkUtils.isNetworkAvailable(context)) {
                            Toast.makeText(context, getString(R.string.tips_network_error), Toast.LENGTH_LONG).show();
                        }
                    }

                    protected void handleResult(HttpResult<RoomGameConfig> result) {
                        if (result.getCode() == 0) {

                            roomGameConfig = result.getData();

                            // A ground game with value 1 skips the room join, so roomId is left
                            // unchanged. Any other value joins by mode.
                            if (roomGameConfig.getGroundGame() == 1) {
                                prepareAndEnterCocosGame(context, game);
                            } else if (mode == MODE_DEFAULT) {
                                joinQuickRoom(context, game, alternativeRoomId);
                            } else {
                                joinRoom(context, game, alternativeRoomId);
                            }
                        } else {
                            dismissProgressDialog();
                            showToast(result.getMsg());
                        }
                    }
                });
    }

    /**
     * Creates a room for the game type. A non-empty alternativeRoomId takes precedence over the
     * room id in the response; for example, "" leads to data.roomId, while "r1" keeps "r1".
     */
    protected void joinRoom(final Context context, final Game game, final String alternativeRoomId) {
        subscriptions.add(apiService.createGameRoom(game.gameType, SettingManager.getInstance().getUid())
                .compose(RxUtil.applySchedulers())
                .subscribe(new ResultCallback() {
                    public void handleResult(HttpResult<JoinInfo> result) {
                        if (result.getCode() == 0) {
                            JoinInfo data = result.getData();

                            if (TextUtils.isEmpty(alternativeRoomId)) {
                                roomId = data.roomId;
                            } else {
                                roomId = alternativeRoomId;
                            }

                            prepareAndEnterCocosGame(context, game);
                        } else {
                            dismissProgressDialog();
                            showToast(result.getMsg());
                        }
                    }

                    @Override
                    public void onSuccess(Object t) {
                        handleResult((HttpResult) t);
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        dismissProgressDialog();
                    }
                })
        );
    }

    /**
     * Same room-id choice as joinRoom, but the server is asked through wantJoinGame to join an
     * existing room for the game type.
     */
    protected void joinQuickRoom(final Context context, final Game game, final String alternativeRoomId) {
        subscriptions.add(apiService.wantJoinGame(game.gameType, SettingManager.getInstance().getUid())
                .compose(RxUtil.applySchedulers())
                .subscribe(new ResultCallback() {
                    public void handleResult(HttpResult<JoinInfo> result) {
                        if (result.getCode() == 0) {
                            JoinInfo data = result.getData();

                            if (TextUtils.isEmpty(alternativeRoomId)) {
                                roomId = data.roomId;
                            } else {
                                roomId = alternativeRoomId;
                            }

                            prepareAndEnterCocosGame(context, game);
                        } else {
                            dismissProgressDialog();
                            showToast(result.getMsg());
                        }
                    }

                    @Override
                    public void onSuccess(Object t) {
                        handleResult((HttpResult) t);
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        dismissProgressDialog();
                    }
                })
        );
    }

    /**
     * An empty game name shows a toast and returns false. A downloaded game with a version file
     * needs an update when its local version differs from game.version; a null local version needs
     * one only if game.version is non-null. Otherwise a bundled asset with a version file is
     * compared the same way. With neither, an update is needed. For example, local "1.2" and
     * server "1.3" returns true, while "1.3" and "1.3" returns false.
     */
    protected boolean isCocosGameUpdateNeeded(Context context, Game game) {
        boolean updateNeeded = false;
        if (TextUtils.isEmpty(game.cocosGameName)) {
            showToast("游戏名不能为空~");
        } else if (CocosFileUtils.isGameDownloaded(game) && CocosFileUtils.hasVersionFile(game)) {
            String version = CocosFileUtils.getLocalVersion(game);
            if (version != null) {
                if (!version.equals(game.version)) {
                    updateNeeded = true;
                }
            } else {
                if (game.version != null) {
                    updateNeeded = true;
                }
            }
        } else if (CocosFileUtils.isGameInAssets(context, game) && CocosFileUtils.hasAssetVersionFile(context, game)) {
            String existedRes = CocosFileUtils.getAssetVersion(context, game);
            if (!existedRes.equals(game.version)) {
                updateNeeded = true;
            }
        } else {
            updateNeeded = true;
        }
        return updateNeeded;
    }

    /**
     * Confirming starts the download. Cancelling calls dismissProgressDialog, which has no effect
     * if prepareAndEnterCocosGame already dismissed the dialog.
     */
    protected void showDownloadConfirmDialog(final Context context, final Game game) {
        SimpleAlertDialog dialog = new SimpleAlertDialog(
                context,
                getResources().getString(R.string.str_tips),
                game.downLoadDescription);
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadCocosGame(context, game);
            }
        });
        dialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissProgressDialog();
            }
        });
        dialog.show();
    }

    /**
     * The response is a raw JSON string, and a download starts only when it contains "url". If
     * "gamePath" or "passWord" is then missing, a JSONException is only logged. An empty response
     * or one without "url" does nothing further.
     */
    protected void downloadCocosGame(final Context context, final Game game) {
        subscriptions.add(apiService.getCocosVersion(SettingManager.getInstance().getUid(), game.cocosGameName)
                .compose(RxUtil.applySchedulers())
                .subscribe(new ResultCallback() {
                    public void handleResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.has("url")) {
                                    // The id is stored so onDestroy can pause the download.
                                    downloadId = fileDownload.downloadCocosUpdate(
                                            context,
                                            object.getString("url"),
                                            object.getString("gamePath"),
                                            object.getString("passWord"),
                                            game);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onSuccess(Object t) {
                        handleResponse((String) t);
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        dismissProgressDialog();
                    }
                })
        );
    }

    /**
     * A null connection, including one whose lookup threw MqttInitException, shows an error toast.
     * A disconnected connection starts connecting, and the game then launches from handleMqttState
     * once the connect result arrives. An already connected one launches at once. Connect
     * exceptions are only logged.
     */
    protected void connectGameChannel(Game game) {
        Connection connection = null;
        try {
            connection = MqttManager.getInstance().getConnectionByName(game.cocosGameName);
        } catch (MqttInitException e) {
            e.printStackTrace();
        }
        if (connection == null) {
            showToast(getString(R.string.mqtt_connection_error));
        } else if (!connection.isConnected()) {
            Timber.d("connection is disconnected");
            try {
                connection.connect();
            } catch (MqttException | MqttInitException e) {
                e.printStackTrace();
            }
        } else {
            Timber.d("connection is connected");
            launchGameActivity();
        }
    }

    protected void prepareAndEnterCocosGame(final Context context, Game game) {
        // The progress dialog is dismissed before the download prompt so the two do not stack.
        if (isCocosGameUpdateNeeded(context, game)) {
            dismissProgressDialog();
            showDownloadConfirmDialog(context, game);
        } else {
            connectGameChannel(game);
        }
    }

    protected void handleMqttState(MqttStateEvent event) {
        Timber.d("mqtt state event");
        // Only a successful CONNECT launches the game. Any other action or result just dismisses
        // the progress dialog.
        if (event.getAction() == ActionHandler.Action.CONNECT &&
                event.getResult() == MqttEvent.RESULT.SUCCESS) {
            launchGameActivity();
        } else {
            dismissProgressDialog();
        }
    }

    protected void launchGameActivity() {
        dismissProgressDialog();
        // With no config, for example after startGameRoom cleared it and its request failed, only
        // the dialog is dismissed.
        if (roomGameConfig != null) {
            // Ground games (value 1) open without a room id. Otherwise a noNativeRoom value of 1
            // opens the Cocos room with name, config and roomId, and any other value opens the
            // game room screen. The config is always passed as its Gson JSON form.
            if (roomGameConfig.getGroundGame() == 1) {
                startActivity(IntentManager.getGroundGameIntent(BaseActivity.this, roomGameConfig.getGameName(), gson.toJson(roomGameConfig)));
            } else {
                if (1 == roomGameConfig.getNoNativeRoom()) {
                    startActivity(IntentManager.getCocosRoomIntent(BaseActivity.this, roomGameConfig.getGameName(), gson.toJson(roomGameConfig), roomId));
                } else {
                    startActivity(IntentManager.getGameRoomIntent(BaseActivity.this, roomId, gson.toJson(roomGameConfig)));
                }
            }
        }
    }
}
