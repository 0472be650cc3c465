/*
 * Shows and edits the signed-in user's profile. Rows are filled from SettingManager on creation,
 * refreshed by a user-info request, and each tappable row opens a dialog or screen. Gender,
 * add-friend price and signature edits take two server calls: a GetChangePriceRequest whose
 * non-empty desc is shown first, then a ChangeInfoRequest whose success is saved to SettingManager
 * and shown in the row. Avatar changes upload the file to Qiniu, record its URLs on the server,
 * and redraw the image through an EventBus event. Network callbacks hop to the UI thread before
 * touching views.
 */
package com.zalvotec.who.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.beldavia.JsonParser;
import com.beldavia.Tool;
import com.beldavia.bean.Price;
import com.beldavia.request.ChangeInfoRequest;
import com.beldavia.request.GetChangePriceRequest;
import com.beldavia.request.PublicRequest;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.common.util.QiniuUtils;
import com.zalvotec.common.util.TipsDialog;
import com.zalvotec.common.widget.transformations.CropCircleTransformation;
import com.zalvotec.model.OptionItem;
import com.zalvotec.model.UserInfo;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.api.GetUserInfoRequest;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.BaseAdapter;
import com.zalvotec.who.event.InputEvent;
import com.zalvotec.who.fragment.dialog.BaseOptionDialogFragment;
import com.zalvotec.who.fragment.dialog.EditDialogFragment;
import com.zalvotec.who.fragment.dialog.ExchangeRoseDialogFragment;
import com.zalvotec.who.listener.DialogFragmentCallback;
import com.zalvotec.who.listener.OnSelectImageListener;
import com.zalvotec.who.widget.ItemView;
import com.zalvotec.who.widget.SimpleAlertDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * It implements DialogFragmentCallback so dialog results can reach onDialogConfirm, where only the
 * signature tag is acted on.
 */
public class ProfileSettingActivity extends BaseActivity implements DialogFragmentCallback {

    private static final String TAG = "ProfileSettingActivity";

    private static final String DIALOG_USERNAME_TAG = "dialog_username";
    /**
     * This fragment tag is used both to replace an already open signature dialog and to recognise
     * its confirm in onDialogConfirm.
     */
    private static final String DIALOG_SIGNATURE_TAG = "dialog_signature";

    /**
     * Carries the image to show after an avatar upload. It is posted on EventBus and received by
     * onEventMainThread, so the Glide load runs on the main thread whichever thread posted it.
     */
    private static final class UIUpdateEvent {
        public String imageUrl;
    }

    @InjectView(R.id.user_avatar_item) LinearLayout userAvatarItem;
    @InjectView(R.id.avatar_iv) ImageView avatarIv;
    @InjectView(R.id.nickname_item) ItemView nicknameItem;
    @InjectView(R.id.uid_item)
    ItemView uidItem;
    @InjectView(R.id.state_item) ItemView stateItem;
    @InjectView(R.id.phone_item) ItemView phoneItem;
    @InjectView(R.id.gender_item) ItemView genderItem;
    @InjectView(R.id.location_item) ItemView locationItem;
    @InjectView(R.id.gold_coin_item) ItemView goldCoinItem;
    @InjectView(R.id.level_item) ItemView levelItem;
    @InjectView(R.id.prestige_item) ItemView prestigeItem;
    @InjectView(R.id.rose_item) ItemView roseItem;
    /**
     * Holds the last rose count parsed by loadUserInfo. It stays 0 until that request succeeds and
     * is handed to the exchange dialog.
     */
    private int roseCount;

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * it is tied to the main looper. Runnables posted to it from network callbacks therefore
     * update views on the UI thread.
     */
    private Handler handler = new Handler();

    private static int DEFAULT_MODE = 1;

    @OnClick(value = {
            R.id.user_avatar_item,
            R.id.nickname_item,
            R.id.uid_item,
            R.id.state_item,
            R.id.phone_item,
            R.id.gender_item,
            R.id.location_item,
            R.id.prestige_item,
            R.id.album_item, // 相册
            R.id.rose_item, // 兑换花朵
    })
    public void onClick(View view) {
        // Row routing: nickname_item opens the nickname editor (editNickname), state_item the
        // signature dialog, gender_item the gender picker (selectGender) and prestige_item the
        // add-friend price picker (selectPrestige).
        switch (view.getId()) {
            case R.id.user_avatar_item:
                pickAvatarFromSource();
                break;
            case R.id.nickname_item:
                editNickname();
                break;
            case R.id.uid_item:
                // uid is final so the copy listener can capture it. The dialog offers to copy it
                // to the clipboard or to close.
                final String uid = SettingManager.getInstance().getUid();
                AlertDialog uidAlertDialog = new AlertDialog.Builder(this).setMessage("让朋友们注册后向法官输入 " + uid + " \n就能免费加你为好友")
                        .setNegativeButton("复制", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                // The clip label is empty; only the uid text matters for pasting.
                                cmb.setPrimaryClip(ClipData.newPlainText("", uid));
                                showToast("已经复制到剪贴板");
                            }
                        })
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setTitle("邀请好友送金币").show();
                break;
            case R.id.state_item:
                showSignatureDialog();
                break;
            case R.id.gender_item:
                selectGender();
                break;
            case R.id.prestige_item:
                selectPrestige();
                break;
            case R.id.album_item:
                startActivity(IntentManager.getAlbumIntent(this, SettingManager.getInstance().getUid(), SettingManager.getInstance().getNickname()));
                break;
            case R.id.rose_item:
                // roseCount is whatever loadUserInfo last stored, so before that reply arrives the
                // dialog receives 0.
                ExchangeRoseDialogFragment dialogFragment = ExchangeRoseDialogFragment.newInstance(roseCount);
                dialogFragment.show(getSupportFragmentManager(), "ExchangeRoseDialogFragment");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before ButterKnife.inject, because inject looks the bound ids
        // up in this layout and throws if any is missing.
        setContentView(R.layout.activity_user_info);
        // Registration here pairs with the unregister in onDestroy, and both onEventMainThread
        // methods depend on it.
        EventBus.getDefault().register(this);
        ButterKnife.inject(this);
        initToolbar();
        initTitleBar();

        // 初始化电话号码
        if (!TextUtils.isEmpty(SettingManager.getInstance().getPhone())) {
            phoneItem.setVisibility(View.VISIBLE);
            phoneItem.setValue(SettingManager.getInstance().getPhone());
        } else {
            phoneItem.setVisibility(View.GONE);
        }

        // 初始化状态
        if (SettingManager.getInstance().isSignatureVisible()) {
            stateItem.setVisibility(View.VISIBLE);
            stateItem.setValue(SettingManager.getInstance().getSignature());
        } else {
            stateItem.setVisibility(View.GONE);
        }
        // 初始化昵称
        nicknameItem.setValue(SettingManager.getInstance().getNickname());
        // 初始化ID
        uidItem.setValue(SettingManager.getInstance().getUid());
        // 初始化性别
        genderItem.setValue(SettingManager.getInstance().isFemale() ? R.string.female : R.string.male);
        // 初始化位置
        locationItem.setValue(SettingManager.getInstance().getLocation());
        // 初始化金币
        goldCoinItem.setValue(SettingManager.getInstance().getMoney() + " 金币");

        // 初始化威望
        int prestige = Integer.valueOf(SettingManager.getInstance().getPrice()) / 5;
        prestigeItem.setValue((prestige != 0) ? prestige + " 玫瑰" : "免费");

        // 头像
        loadCircleAvatar(SettingManager.getInstance().getIconUrl(), avatarIv);

        // Tapping the image itself opens the user's own info screen, apart from the avatar row's
        // handler that picks a new image.
        avatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRuntimeUtils.showUserInfo(ProfileSettingActivity.this, SettingManager.getInstance().getUid());
            }
        });

        // Everything above comes from local settings. This request then refreshes the level, rose
        // and gold-coin rows from the server.
        loadUserInfo();

    }

    private void initTitleBar() {
        setTitle(getResources().getString(R.string.str_mine_profile));
        setNavigationIconRes(R.drawable.new_back);
        bindBackNavigation(this);
        setToolbarColor(getResources().getColor(R.color.white));
    }

    /**
     * Loads event.imageUrl into the avatar with a circular crop. A null event or an empty URL is
     * ignored.
     */
    public void onEventMainThread(UIUpdateEvent event){
        if (event != null && !TextUtils.isEmpty(event.imageUrl)) {
            Glide.with(ProfileSettingActivity.this)
                    .load(event.imageUrl)
                    .bitmapTransform(new CropCircleTransformation(ProfileSettingActivity.this))
                    .into(avatarIv);
        }
    }

    public void onEventMainThread(InputEvent event) {
        // 昵称输入结果
        if (event.confirmed && event.type == 4097) {
            nicknameItem.setValue(event.text);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the shared loading dialog in case an upload is still showing it, then unregisters
        // so no events reach a destroyed activity.
        TipsDialog.getInstance().dismiss();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 编辑签名
     */
    protected void showSignatureDialog() {
        // Removing any dialog already under the same tag in the same transaction keeps at most one
        // signature editor added. The removal and the add are committed together.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(DIALOG_SIGNATURE_TAG);
        if (prev != null) {
            ft.remove(prev);
        }

        Bundle state = new Bundle();
        EditDialogFragment dialogFragment = EditDialogFragment.newInstance(
                getResources().getString(R.string.str_signature),
                1, state
        );
        ft.add(dialogFragment, DIALOG_SIGNATURE_TAG);
        ft.commit();
    }

    /**
     * 修改签名
     * @param signature
     */
    private void changeSignature(final String signature){
        // This is the second step of the signature flow, reached from onDialogConfirm once the
        // price check allows it.
        ChangeInfoRequest request = new ChangeInfoRequest("signature", signature);
        PublicRequest publicRequest = new PublicRequest(request);
        InternetClient.getInstance(getApplicationContext()).postRequest(
                publicRequest, new InternetClient.NetworkCallback<String>() {

                    @Override
                    public void onSuccess(RequestBase<String> request, String response) {
                        handleResponse(request, response);
                    }

                    @Override
                    public void onFailed(RequestBase<String> request, NetworkResponse response) {

                    }

                    public void handleResponse(final RequestBase<String> request, String response) {
                        // A result of 0 means the response passed the shared error check. Any
                        // other value stops processing here and leaves the row unchanged.
                        int result = Tool.handleErrorResponse(response);

                        if (result == 0) {
                            try {
                                JSONObject _jsonObject = new JSONObject(response);
                                // getString throws JSONException when answer is missing; the catch
                                // only prints it, so nothing changes. optString returns "" when
                                // desc is missing.
                                String answer = _jsonObject.getString("answer");
                                final String desc = _jsonObject.optString("desc");
                                // Only the exact answer "fail" counts as a refusal, and then desc
                                // is toasted. Any other answer saves the signature.
                                if ("fail".equals(answer)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ProfileSettingActivity.this, desc,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    // The setting is written on the callback thread. Only the row
                                    // update is posted to the handler, because views must be
                                    // touched on the main thread.
                                    SettingManager.getInstance().setSignature(signature);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            stateItem.setValue(signature);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );

    }

    /**
     * 修改昵称
     */
    protected void editNickname() {
        // Opens a separate screen seeded with the current nickname. This activity's nickname row
        // changes only through onEventMainThread(InputEvent).
        startActivity(IntentManager.getEditNicknameIntent(this, SettingManager.getInstance().getNickname()));
    }

    /**
     * 选择性别
     */
    protected void selectGender() {
        // The option order fixes what each position means: 0 is male and 1 is female, which
        // matches both setSelection and the switch below.
        List<OptionItem> items = Arrays.asList(new OptionItem("男"), new OptionItem("女"));
        BaseOptionDialogFragment.newInstance()
                .setTitle("选择性别")
                .setOptions(items)
                .setSelection(SettingManager.getInstance().isFemale() ? 1 : 0)
                .setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, Object item, int position) {
                        // Position 0 sends the code "m" and position 1 sends "f". Any other
                        // position does nothing.
                        switch (position) {
                            case 0:
                                confirmGender("m");
                                break;
                            case 1:
                                confirmGender("f");
                                break;
                        }
                    }
                })
                .show(getSupportFragmentManager());
    }

    /**
     * 二次确认
     */
    private void confirmGender(final String gender) {
        // Asks the server for the change price of the gender field before any change is made. The
        // reply decides whether the user must confirm first.
        GetChangePriceRequest request = new GetChangePriceRequest("gender");
        PublicRequest publicRequest = new PublicRequest(request);
        InternetClient.getInstance(getApplicationContext()).postRequest(
                publicRequest, new InternetClient.NetworkCallback<String>() {

                    @Override
                    public void onSuccess(RequestBase<String> request, String response) {
                        handleResponse(request, response);
                    }

                    @Override
                    public void onFailed(RequestBase<String> request, NetworkResponse response) {

                    }

                    public void handleResponse(final RequestBase<String> request, String response) {
                        int result = Tool.handleErrorResponse(response);

                        if (result == 0) {
                            try {
                                JSONObject _jsonObject = new JSONObject(response);
                                final String answer = _jsonObject.getString("answer");
                                final String desc = _jsonObject.optString("desc");
                                // Three outcomes follow. An empty desc calls changeGender at once.
                                // A non-empty desc with answer "success" waits for the user to
                                // confirm in a dialog. A non-empty desc with any other answer only
                                // shows desc as a toast.
                                if (TextUtils.isEmpty(desc)) {
                                    // 如果返回字符串为空，直接修改性别
                                    changeGender(gender);
                                } else {
                                    // 弹出提示
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // answer is compared inside the UI runnable, which is
                                            // why it is declared final.
                                            if (answer.equals("success")) {
                                                SimpleAlertDialog dialog = new SimpleAlertDialog(ProfileSettingActivity.this,
                                                        getResources().getString(R.string.str_tips),
                                                        desc);
                                                dialog.setOnConfirmListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        changeGender(gender);
                                                    }
                                                });
                                                dialog.show();
                                            } else {
                                                Toast.makeText(ProfileSettingActivity.this, desc, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );

    }

    // 设置别人加好友需要给的玫瑰数
    protected void selectPrestige() {
        Log.d(TAG, "selectPrestige: " + SettingManager.getInstance().getVipLevel());
        int[] values;
        // VIP users get one extra top tier of 2500. The values are raw stored prices, and each is
        // shown divided by five.
        if (SettingManager.getInstance().isVip()) {
            values = new int[]{0, 5, 25, 100, 500, 2500};
        } else {
            values = new int[]{0, 5, 25, 100, 500};
        }
        final List<OptionItem> options = new ArrayList<>();
        // parseInt throws when the stored price is not a number.
        int value = Integer.parseInt(SettingManager.getInstance().getPrice());
        int selected = 0;
        // Builds the labels and finds the current price in one pass. For example, a stored price
        // of "100" matches index 3, labelled "20 玫瑰". A price not in the list leaves the selection
        // at 0, the free option.
        for (int i = 0; i < values.length; i++) {
            if (values[i] == 0) {
                options.add(new OptionItem("免费"));
            } else {
                options.add(new OptionItem(values[i] / 5 + " 玫瑰"));
            }
            if (value == values[i]) {
                selected = i;
            }
        }
        // Copied into a final local so the anonymous listener can index it by position.
        final int[] finalValues = values;
        BaseOptionDialogFragment.newInstance()
                .setOptions(options)
                .setTitle("别人想加你好友需要给你：")
                .setSelection(selected)
                .setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, Object item, int position) {
                        // Price pairs the shown label with the raw value, for example "5 玫瑰" with
                        // 25. changePrice can then save one and display the other.
                        final Price price = new Price(options.get(position).text, finalValues[position]);

                        // Follows the same check-then-confirm flow as gender, for the price field.
                        GetChangePriceRequest request = new GetChangePriceRequest("price");
                        PublicRequest publicRequest = new PublicRequest(request);
                        InternetClient.getInstance(getApplicationContext()).postRequest(
                                publicRequest, new InternetClient.NetworkCallback<String>() {

                                    @Override
                                    public void onSuccess(RequestBase<String> request, String response) {
                                        handleResponse(request, response);
                                    }

                                    @Override
                                    public void onFailed(RequestBase<String> request, NetworkResponse response) {

                                    }

                                    public void handleResponse(final RequestBase<String> request, String response) {
                                        // A non-zero result ends the flow, and the selection in
                                        // the dialog is not applied.
                                        int result = Tool.handleErrorResponse(response);

                                        if (result == 0) {
                                            try {
                                                JSONObject _jsonObject = new JSONObject(response);
                                                final String answer = _jsonObject.getString("answer");
                                                final String desc = _jsonObject.optString("desc");
                                                if (TextUtils.isEmpty(desc)) {
                                                    // 如果返回字符串为空，直接修改价格
                                                    changePrice(price);
                                                } else {
                                                    // 弹出提示
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (answer.equals("success")) {
                                                                SimpleAlertDialog dialog = new SimpleAlertDialog(ProfileSettingActivity.this,
                                                                        getResources().getString(R.string.str_tips),
                                                                        desc);
                                                                dialog.setOnConfirmListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        changePrice(price);
                                                                    }
                                                                });
                                                                dialog.show();
                                                            } else {
                                                                Toast.makeText(ProfileSettingActivity.this, desc, Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    });
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                        );
                    }
                })
                .show(getSupportFragmentManager());
    }

    /**
     * 修改威望值
     * @param price
     */
    private void changePrice(final Price price) {
        // Sends the raw value, for example "25", not the label.
        ChangeInfoRequest request = new ChangeInfoRequest("price", String.valueOf(price.getPrice()));
        PublicRequest publicRequest = new PublicRequest(request);
        InternetClient.getInstance(getApplicationContext()).postRequest(
                publicRequest, new InternetClient.NetworkCallback<String>() {

                    @Override
                    public void onSuccess(RequestBase<String> request, String response) {
                        handleResponse(request, response);
                    }

                    @Override
                    public void onFailed(RequestBase<String> request, NetworkResponse response) {

                    }

                    public void handleResponse(final RequestBase<String> request, String response) {
                        int result = Tool.handleErrorResponse(response);

                        if (result == 0) {
                            try {
                                JSONObject _jsonObject = new JSONObject(response);
                                String answer = _jsonObject.getString("answer");
                                final String desc = _jsonObject.optString("desc");
                                // Only the exact answer "fail" blocks the change and toasts desc.
                                if ("fail".equals(answer)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ProfileSettingActivity.this, desc,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    // Storing the raw value keeps onCreate's price / 5 display and
                                    // selectPrestige's matching consistent on the next visit.
                                    SettingManager.getInstance().setPrice(String.valueOf(price.getPrice()));
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Shows the label chosen in the dialog directly
                                            // instead of recomputing it from the stored value.
                                            prestigeItem.setValue(price.getName());
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );
    }

    /**
     * 修改性别
     * @param gender
     */
    private void changeGender(final String gender) {
        // The gender code "m" or "f" from selectGender is sent as given.
        ChangeInfoRequest request = new ChangeInfoRequest("gender", gender);
        PublicRequest publicRequest = new PublicRequest(request);
        InternetClient.getInstance(getApplicationContext()).postRequest(
                publicRequest, new InternetClient.NetworkCallback<String>() {

                    @Override
                    public void onSuccess(RequestBase<String> request, String response) {
                        handleResponse(request, response);
                    }

                    @Override
                    public void onFailed(RequestBase<String> request, NetworkResponse response) {

                    }

                    public void handleResponse(final RequestBase<String> request, String response) {
                        int result = Tool.handleErrorResponse(response);

                        if (result == 0) {
                            try {
                                JSONObject _jsonObject = new JSONObject(response);
                                String answer = _jsonObject.getString("answer");
                                final String desc = _jsonObject.optString("desc");
                                if ("fail".equals(answer)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ProfileSettingActivity.this, desc,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    SettingManager.getInstance().setGender(gender);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Reads isFemale back after setGender, so the row
                                            // reflects how SettingManager interprets the stored
                                            // code.
                                            genderItem.setValue(SettingManager.getInstance().isFemale() ? R.string.female : R.string.male);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );
    }

    /**
     * 上传头像
     * @param filePath
     */
    public void uploadAvatar(final String filePath) {
        // The upload uses the token stored in settings and a new key from QiniuUtils.createKey.
        // That key later derives both image URLs.
        UploadManager uploadManager = QiniuUtils.getUploadManager();
        String token = SettingManager.getInstance().getUploadToken();
        String key = QiniuUtils.createKey();
        // The file is sent as image/jpeg, and the remaining upload options are left null or false.
        UploadOptions options = new UploadOptions(null, "image/jpeg", false, null, null);
        uploadManager.put(filePath, key, token, new UpCompletionHandler() {
            @Override
            public void complete(final String key, ResponseInfo info, JSONObject response) {
                // Only non-null info for which info.isOK() holds moves on. Otherwise the loading
                // dialog closes and nothing else changes.
                if (info != null && info.isOK()) {
                    // Both URLs are built from the key that complete reports for the stored file.
                    final String smallUrl = QiniuUtils.getSmallImageUrl(key);
                    final String largeUrl = QiniuUtils.getLargeImageUrl(key);
                    // Only the large URL is sent to the server. The small one is kept alongside it
                    // in settings after success.
                    ChangeInfoRequest request = new ChangeInfoRequest("iconImgLarge", largeUrl);
                    PublicRequest publicRequest = new PublicRequest(request);
                    InternetClient.getInstance(ProfileSettingActivity.this).postRequest(publicRequest, new InternetClient.NetworkCallback<String>() {
                        @Override
                        public void onSuccess(RequestBase<String> request, String response) {
                            handleResponse(request, response);
                        }

                        public void handleResponse(final RequestBase<String> request, String response) {
                            // Dismissed before the result check, so the loading dialog closes on
                            // every outcome of this request. It also closes in onFailed and when
                            // the upload itself fails.
                            TipsDialog.getInstance().dismiss();
                            int result = Tool.handleErrorResponse(response);
                            if (result == 0) {
                                // Both URLs are saved only after the server accepts the change, so
                                // a rejected change leaves the old icon URLs in place.
                                SettingManager.getInstance().setIconUrl(smallUrl);
                                SettingManager.getInstance().setLargeIconUrl(largeUrl);
                                // 修改UI，显示用户图片
                                UIUpdateEvent event = new UIUpdateEvent();
                                // The event carries the local file path, so the avatar is redrawn
                                // from the picked file rather than from the uploaded copy.
                                event.imageUrl = filePath;
                                // Posting through EventBus moves the Glide load onto the main
                                // thread, whatever thread this callback runs on.
                                EventBus.getDefault().post(event);
                            }
                        }

                        @Override
                        public void onFailed(RequestBase<String> request, NetworkResponse response) {
                            TipsDialog.getInstance().dismiss();
                        }
                    });
                } else {
                    // 关闭Loading界面
                    TipsDialog.getInstance().dismiss();
                }
            }
        }, options);
    }

    public void pickAvatarFromSource() {
        // Each selected image path is passed straight to uploadAvatar.
        showImageSelectorWithOptions(new OnSelectImageListener() {
            @Override
            public void onImageSelected(@Nullable String uri) {
                uploadAvatar(uri);
            }
        }, true, true);
    }

    @Override
    public void onDialogConfirm(final String value, String tag, Bundle args) {
        // An empty confirmed value is ignored. Only the signature tag is handled, and other tags
        // have no effect.
        if (!TextUtils.isEmpty(value)) {
            if (tag.equals(DIALOG_SIGNATURE_TAG)) {
                // 签名
                GetChangePriceRequest request = new GetChangePriceRequest("signature");
                PublicRequest publicRequest = new PublicRequest(request);
                InternetClient.getInstance(getApplicationContext()).postRequest(
                        publicRequest, new InternetClient.NetworkCallback<String>() {

                            @Override
                            public void onSuccess(RequestBase<String> request, String response) {
                                handleResponse(request, response);
                            }

                            @Override
                            public void onFailed(RequestBase<String> request, NetworkResponse response) {

                            }

                            public void handleResponse(final RequestBase<String> request, String response) {
                                int result = Tool.handleErrorResponse(response);

                                if (result == 0) {
                                    try {
                                        JSONObject _jsonObject = new JSONObject(response);
                                        final String answer = _jsonObject.getString("answer");
                                        final String desc = _jsonObject.optString("desc");
                                        // Same outcomes as for gender: an empty desc changes the
                                        // signature at once, a non-empty desc with answer
                                        // "success" asks for confirmation, and any other answer
                                        // only toasts desc.
                                        if (TextUtils.isEmpty(desc)) {
                                            // 如果返回字符串为空，直接修改签名
                                            changeSignature(value);
                                        } else {
                                            // 弹出提示
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (answer.equals("success")) {
                                                        SimpleAlertDialog dialog = new SimpleAlertDialog(ProfileSettingActivity.this,
                                                                getResources().getString(R.string.str_tips),
                                                                desc);
                                                        dialog.setOnConfirmListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                changeSignature(value);
                                                            }
                                                        });
                                                        dialog.show();
                                                    } else {
                                                        Toast.makeText(ProfileSettingActivity.this, desc, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                );

            }
        }
    }

    @Override
    public void onDialogCancel() {

    }

    /**
     * Fetches the user record for the stored uid. The reply updates the level, rose and gold-coin
     * rows and saves money and VIP level in SettingManager.
     */
    public void loadUserInfo() {
        InternetClient instance = InternetClient.getInstance(this);
        GetUserInfoRequest request = new GetUserInfoRequest(SettingManager.getInstance().getUid());
        instance.postRequest(new PublicRequest(request), new InternetClient.NetworkCallback<String>() {
            @Override
            public void onSuccess(RequestBase<String> request, String response) {
                handleResponse(request, response);
            }

            @Override
            public void onFailed(RequestBase<String> request, NetworkResponse response) {

            }

            public void handleResponse(final RequestBase<String> request, String response) {

                int result = Tool.handleErrorResponse(response);

                if (result == 0) {
                    // Parsing happens on the callback thread, and only the parsed UserInfo is
                    // carried into the UI runnable.
                    final UserInfo userInfo = JsonParser.parseUserInfo(response);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The level row joins "Lv", the level and a formatted string resource
                            // filled with updateNeedScore. For example, level 3 gives "Lv3 "
                            // followed by that text.
                            levelItem.setValue("Lv" + userInfo.level + " " + getResources().getString(R.string.str_update_need_score, userInfo.updateNeedScore));
                            roseItem.setValue(userInfo.roseCount + "朵 (兑换金币)");
                            // A missing roseCount counts as 0; the value feeds the exchange
                            // dialog.
                            roseCount = TextUtils.isEmpty(userInfo.roseCount) ? 0 : Integer.parseInt(userInfo.roseCount);
                            // Money is saved and shown on the gold-coin row in the same step, so
                            // both agree.
                            SettingManager.getInstance().setMoney(userInfo.money);
                            SettingManager.getInstance().setVipLevel(userInfo.vipLevel);
                            goldCoinItem.setValue(userInfo.money + " 金币");
                        }
                    });
                }
            }
        });
    }
}
