/*
 * Hosts the app's main screen. Four tab fragments share one container and are switched by showing
 * one and hiding the rest, while the bottom bar's icons, text colours and red dots are redrawn
 * from the current tab id and the unread state. onCreate binds views, registers on EventBus,
 * builds or reuses the fragments, and starts background work: remote config, user info, a client
 * log and the MQTT connection. onResume repeats the recurring work: the XMPP service, a pending
 * WeChat login, the online and version check, location upload and the return-to-room prompt.
 * Main-thread EventBus callbacks update badges, react to connection and room events and show
 * update dialogs, and onDestroy tears the connections and listeners down.
 */
package com.zalvotec.who.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.beldavia.JsonParser;
import com.beldavia.Tool;
import com.beldavia.bean.CheckOnline;
import com.beldavia.bean.RemoteConfig;
import com.beldavia.request.PublicRequest;
import com.beldavia.request.RemoteConfigRequest;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.simplealertdialog.SimpleAlertDialog;
import com.simplealertdialog.SimpleAlertDialogFragment;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.zalvotec.common.util.ActivityUtils;
import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.common.util.LbsUtils;
import com.zalvotec.common.util.QiniuUtils;
import com.zalvotec.common.util.RxUtil;
import com.zalvotec.common.util.XMPPCmdHelper;
import com.zalvotec.model.ChatModel;
import com.zalvotec.model.PushModel;
import com.zalvotec.model.UserInfoModel;
import com.zalvotec.protocol.manager.ActivityTaskManager;
import com.zalvotec.protocol.manager.AppRuntimeManager;
import com.zalvotec.protocol.manager.FileDownload;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.mqtt.ConnectStatusEvent;
import com.zalvotec.protocol.mqtt.MqttManager;
import com.zalvotec.protocol.mqtt.MqttUtils;
import com.zalvotec.protocol.mqtt.exception.MqttInitException;
import com.zalvotec.protocol.mqtt.handler.ChatMessageReceiver;
import com.zalvotec.protocol.network.ApiResultCallBack;
import com.zalvotec.protocol.network.ResultCallback;
import com.zalvotec.protocol.network.api.ClientLogRequest;
import com.zalvotec.protocol.network.api.GetUserInfoRequest;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.exception.ResultException;
import com.zalvotec.protocol.xmpp.Utils;
import com.zalvotec.protocol.xmpp.message.iq.JoinPacketExtension;
import com.zalvotec.who.App;
import com.zalvotec.who.R;
import com.zalvotec.who.event.CheckEvent;
import com.zalvotec.who.event.ClearNoticeEvent;
import com.zalvotec.who.event.GameRefreshEvent;
import com.zalvotec.who.event.LocationEvent;
import com.zalvotec.who.event.LoginTimeEvent;
import com.zalvotec.who.event.MessageEvent;
import com.zalvotec.who.event.MusicEvent;
import com.zalvotec.who.event.NoticeEvent;
import com.zalvotec.who.event.ProfileFirstTabEvent;
import com.zalvotec.who.event.RefreshTimelineEvent;
import com.zalvotec.who.event.ScrollTopEvent;
import com.zalvotec.who.fragment.EntryFragment;
import com.zalvotec.who.fragment.TimelineFragment;
import com.zalvotec.who.fragment.MessageFragment;
import com.zalvotec.who.fragment.ProfileFragment;
import com.zalvotec.who.fragment.dialog.ShareDialogFragment;
import com.zalvotec.who.login.SplashActivity;
import com.zalvotec.who.weixin.WeixinAuthKeeper;
import com.xiaomi.mipush.sdk.MiPushClient;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * There're four tabs associated with four fragments in current screen..
 *
 * @see EntryFragment
 * @see MessageFragment
 * @see TimelineFragment
 * @see ProfileFragment
 */
public class MainActivity extends BaseActivity implements SimpleAlertDialog.OnClickListener,
        EntryFragment.OnFragmentInteractionListener, ProfileFragment.OnFragmentInteractionListener {

    /**
     * These tags let initTabs find fragments the FragmentManager restored after recreation, so
     * each tab's fragment is added only once.
     */
    private static final String ENTRY_FRAGMENT_TAG = "entry_fragment";
    private static final String MESSAGE_FRAGMENT_TAG = "message_fragment";
    private static final String FEED_FRAGMENT_TAG = "feed_fragment";
    private static final String PROFILE_FRAGMENT_TAG = "profile_fragment";
    /**
     * Key for the selected tab id, used both in the saved-instance Bundle and as an extra on the
     * launching Intent.
     */
    public static final String TAB_ID = "tab_id";
    public static final int TAB_COUNT = 5;
    /**
     * The injected fields below are filled by ButterKnife.inject in onCreate and must not be used
     * before it runs.
     */
    @InjectView(R.id.entry_tab_btn_text)
    TextView entryTextButton;
    @InjectView(R.id.entry_image)
    ImageView entry_image;
    @InjectView(R.id.profile_tab_btn_text)
    TextView profileTextButton;
    @InjectView(R.id.profile_image)
    ImageView profile_image;
    @InjectView(R.id.message_tab_btn_text)
    TextView messageTextButton;
    @InjectView(R.id.message_image)
    ImageView message_image;

    @InjectView(R.id.feed_tab_btn_text)
    TextView feedTextButton;
    @InjectView(R.id.feed_image)
    ImageView feedImage;
    @InjectView(R.id.iv_reddot_msg)
    ImageView ivReddotMsg;
    @InjectView(R.id.iv_reddot_feed)
    ImageView ivReddotFeed;

    /**
     * Looked up by hand in initViews rather than injected. ProfileFirstTabEvent shows or hides it,
     * and the first tap on the profile tab hides it.
     */
    private ImageView profileRedDot;

    /**
     * Holds the R.id of the selected tab button, not an index, so it matches the case labels in
     * showTab and updateTabButtons.
     */
    private int currentTabId;
    private Fragment entryFragment;
    private Fragment messageFragment;
    private Fragment profileFragment;
    private Fragment feedFragment;
    private static final String TAG = MainActivity.class
            .getSimpleName();
    private long lastBackPressTime = 0L;
    /**
     * Set by a newFeed NoticeEvent and cleared only by a matching ClearNoticeEvent. It drives the
     * feed red dot and the refresh posted by feedButton.
     */
    private boolean hasNewFeed = false;
    /**
     * Retry prompt shown after repeated online-check failures. Its confirm button calls
     * retryCheckOnline.
     */
    private com.zalvotec.who.widget.SimpleAlertDialog checkOnlineDialog;
    /**
     * Runs the delayed location upload. onDestroy removes all its callbacks, so nothing queued
     * here runs after the activity is gone.
     */
    public Handler handler=new Handler();


    /**
     * Filled by activityComponent.inject in setupViews.
     */
    @Inject
    FileDownload fileDownload2;
    /**
     * Id returned by downloadApk. It stays 0 until an update download starts, so onDestroy has
     * nothing to pause in that case.
     */
    private int downloadId2 = 0;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);

        if (!ActivityTaskManager.getInstance().isInitialized()) {
            ActivityTaskManager.getInstance().initialize();
        }

        Timber.d("Tinker patch");

        // Views must be bound before initTabs and initViews, because showTab calls
        // updateTabButtons, which writes to the injected views.
        ButterKnife.inject(this);

        // Registration enables the onEventMainThread handlers below. onDestroy undoes it.
        EventBus.getDefault().register(this);
        LbsUtils.requestLocation(this);
        // The height is stored in a static field on SettingManager, where other code can read it.
        SettingManager.statusBarHeight = Tool.getStatusBarHeight(this);
        initTabs(savedInstanceState);
        initViews();

        // Clears the push client's notifications when this screen is created.
        MiPushClient.clearNotification(getApplicationContext());

        // Crash reports are tagged with the user id only when a user is logged in.
        if (SettingManager.getInstance().isLoggedIn()) {
            CrashReport.putUserData(getApplicationContext(), "userId", SettingManager.getInstance().getUserId());
            CrashReport.setUserId(SettingManager.getInstance().getUserId());
        }

        InternetClient client = InternetClient.getInstance(getApplicationContext());
        RemoteConfigRequest remoteConfigRequest = new RemoteConfigRequest();
        // The onFailed callback is empty, so a failed request leaves whatever values
        // SettingManager already holds.
        client.postRequest(new PublicRequest(remoteConfigRequest), new InternetClient.NetworkCallback<String>() {
            @Override
            public void onSuccess(RequestBase<String> request, String response) {
                handleRemoteConfig(request, response);
            }

            @Override
            public void onFailed(RequestBase<String> request, NetworkResponse errorResponse) {
            }

            public void handleRemoteConfig(RequestBase<String> request, String result) {
                // A return of 0 from Tool.handleErrorResponse is treated as success. Any other
                // code skips every setting update.
                int ret = Tool.handleErrorResponse(result);
                if (ret == 0) {
                    Log.d(TAG, "ret : " + result);
                    RemoteConfig config = JsonParser.parseRemoteConfig(result);
                    SettingManager.getInstance().setAliPayEnabled(config.AliPayEnabled);
                    SettingManager.getInstance().setFaqAddress(config.faqAddress);
                    SettingManager.getInstance().setWeekStarUrl(config.weekStarUrl);
                    SettingManager.getInstance().setSendRoseHint(config.sendRoseHint);
                    SettingManager.getInstance().setAnonymousMailPrice(config.anonymousMailPrice);
                    SettingManager.getInstance().setFaqSlave(config.faqSlave);
                    SettingManager.getInstance().setBuyHouse(config.buyHouse);
                    SettingManager.getInstance().setLotteryBetOpenShare(config.lotteryBetOpenShare);
                    // Preloads the week-star image at its original size, since Glide treats
                    // Integer.MIN_VALUE as SIZE_ORIGINAL, warming Glide's cache for later loads.
                    Glide.with(MainActivity.this).load(config.weekStarUrl).preload(Integer.MIN_VALUE, Integer.MIN_VALUE);
                }
            }

        });

        // Sends a loginTime log with the SDK level, app version, user name and id, and device id.
        ClientLogRequest.send(this, Build.VERSION.SDK_INT + "", AppRuntimeManager.getInstance().getAppVersion(), "loginTime", "android", SettingManager.getInstance().getUserName(), SettingManager.getInstance().getUserId(), null, AppRuntimeUtils.getDeviceId((Context) this));
        QiniuUtils.refreshUploadToken();
        fetchUserInfo();

        // Arms the one-time update prompt. The first successful checkOnline after this posts a
        // CheckOnlineEvent and clears the flag.
        SettingManager.getInstance().setNeedShowUpdate(true);
        connectMqtt();
        checkOnlineDialog = new com.zalvotec.who.widget.SimpleAlertDialog(this, getResources().getString(R.string.str_tips), getResources().getString(R.string.check_online_error), getResources().getString(R.string.retry));
        checkOnlineDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryCheckOnline();
            }
        });
        // Cancel does nothing extra. A later check failure shows the dialog again, because the
        // failure count stays at 5 or more.
        checkOnlineDialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Connects the "chat" MQTT connection only when a user id is stored. Errors are only printed,
     * so the screen still opens without a connection. Topic subscription happens later, in the
     * ConnectStatusEvent handler.
     */
    private void connectMqtt() {
        try {
            if (!TextUtils.isEmpty(SettingManager.getInstance().getUserId())) {
                MqttManager.getInstance().getConnectionByName("chat").connect();
            }
        } catch (MqttException e) {
            e.printStackTrace();
        } catch (MqttInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the current user's profile to cache signature settings. A failed request, a non-zero
     * error code or bad JSON leaves SettingManager unchanged.
     */
    private void fetchUserInfo() {
        InternetClient client = InternetClient.getInstance(this);
        GetUserInfoRequest getUserInfoRequest = new GetUserInfoRequest(SettingManager.getInstance().getUserId());
        client.postRequest(new PublicRequest(getUserInfoRequest), new InternetClient.NetworkCallback<String>() {
            @Override
            public void onSuccess(RequestBase<String> request, String response) {
                handleUserInfo(request, response);
            }

            @Override
            public void onFailed(RequestBase<String> request, NetworkResponse errorResponse) {
            }

            public void handleUserInfo(RequestBase<String> request, String result) {
                int ret = Tool.handleErrorResponse(result);
                if (ret == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only the presence of this key is checked, not its value.
                        if (jsonObject.has("signature_should_show")) {
                            SettingManager.getInstance().setSignatureShouldShow(true);
                        }
                        if (jsonObject.has("signature")) {
                            SettingManager.getInstance().setSignature(jsonObject.getString("signature"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        });
    }

    /**
     * Reacts only to CONNECTED events whose client id matches the chat connection's, so events
     * from other MQTT connections are ignored. It then subscribes to the server-to-client chat
     * topic at QoS 0, attaches a ChatMessageReceiver and publishes a status message built with 1
     * on the client-to-server topic. Any exception is printed and the remaining steps are skipped.
     */
    public void onEventMainThread(ConnectStatusEvent event) {
        if (event.getStatus() == ConnectStatusEvent.ConnectStatus.CONNECTED) {
            try {
                Log.d("usertrack", "client id : " + MqttManager.getInstance().getClientId("chat") + "event:" + event.getClientId());
                if (TextUtils.equals(MqttManager.getInstance().getClientId("chat"), event.getClientId())) {
                    MqttManager.getInstance().getConnectionByName("chat").subscribe(MqttManager.getChatS2cTopic(), 0);
                    MqttManager.getInstance().getConnectionByName("chat").addMessageReceiver(new ChatMessageReceiver());
                    String chatId = MqttManager.getChatC2sTopic();
                    MqttManager.getInstance().getConnectionByName("chat").publish(chatId, MqttUtils.buildStatusMessage(1));
                }

            } catch (MqttInitException | MqttException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in initTabs when the activity is recreated.
        outState.putInt(TAB_ID, currentTabId);
    }

    /**
     * Runs after initTabs, so currentTabId is already set when that tab is shown and the bar is
     * redrawn.
     */
    private void initViews() {
        profileRedDot = (ImageView) findViewById(R.id.iv_reddot_profile);
        showTab(currentTabId);
    }

    /**
     * Each init method first looks up its fragment by tag. After recreation the restored instance
     * is reused, and only missing fragments are added to fragment_container. With saved state the
     * saved tab is shown right away; otherwise currentTabId comes from the Intent's TAB_ID extra,
     * defaulting to the entry tab, and initViews shows it.
     */
    private void initTabs(final Bundle savedInstanceState) {
        initEntryFragment();
        initMessageFragment();
        initFeedFragment();
        initProfileFragment();

        // initialize current tab
        if (savedInstanceState != null) {
            // Example: a saved TAB_ID of R.id.feed_tab_btn makes showTab set currentTabId to it,
            // and initViews then shows the same tab again.
            showTab(savedInstanceState.getInt(TAB_ID));
        } else {
            currentTabId = getIntent().getIntExtra(TAB_ID, R.id.entry_tab_btn);
        }
    }

    private void initEntryFragment() {
        entryFragment = getSupportFragmentManager().findFragmentByTag(ENTRY_FRAGMENT_TAG);
        if (entryFragment == null) {
            entryFragment = EntryFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), entryFragment,
                    R.id.fragment_container, ENTRY_FRAGMENT_TAG);

        }
    }

    private void initMessageFragment() {
        messageFragment = getSupportFragmentManager().findFragmentByTag(MESSAGE_FRAGMENT_TAG);
        if (messageFragment == null) {
            messageFragment = MessageFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), messageFragment,
                    R.id.fragment_container, MESSAGE_FRAGMENT_TAG);

        }
    }

    private void initFeedFragment() {
        feedFragment = getSupportFragmentManager().findFragmentByTag(FEED_FRAGMENT_TAG);
        if (feedFragment == null) {
            feedFragment = (TimelineFragment.newInstance());
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), feedFragment,
                    R.id.fragment_container, FEED_FRAGMENT_TAG);

        }
    }

    private void initProfileFragment() {
        profileFragment = getSupportFragmentManager().findFragmentByTag(PROFILE_FRAGMENT_TAG);
        if (profileFragment == null) {
            profileFragment = ProfileFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), profileFragment,
                    R.id.fragment_container, PROFILE_FRAGMENT_TAG);

        }
    }

    /**
     * All four fragments stay added. One is shown and the other three are hidden in a single
     * transaction, so each keeps its state across switches. An id outside the four cases commits
     * an empty transaction and leaves currentTabId unchanged.
     */
    private void showTab(final int tabId) {
        updateTabButtons(tabId);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        switch (tabId) {
            case R.id.entry_tab_btn:
                currentTabId = R.id.entry_tab_btn;
                ft.show(entryFragment);
                ft.hide(messageFragment);
                ft.hide(feedFragment);
                ft.hide(profileFragment);
                break;

            case R.id.message_tab_btn:
                currentTabId = R.id.message_tab_btn;
                ft.hide(entryFragment);
                ft.show(messageFragment);
                ft.hide(feedFragment);
                ft.hide(profileFragment);
                break;

            case R.id.feed_tab_btn:
                currentTabId = R.id.feed_tab_btn;
                ft.hide(entryFragment);
                ft.hide(messageFragment);
                ft.show(feedFragment);
                ft.hide(profileFragment);
                break;

            case R.id.profile_tab_btn:
                currentTabId = R.id.profile_tab_btn;
                ft.hide(entryFragment);
                ft.hide(messageFragment);
                ft.hide(feedFragment);
                ft.show(profileFragment);
                break;
        }

        ft.commit();
    }

    private void updateTabButtons(final int tabId) {
        // The message dot shows when chat has unread messages or the push model has badge "3". A
        // resource id of 0 clears the image.
        boolean hasMessage = ChatModel.getInstance().hasUnRead() || PushModel.getInstance().hasBadge("3");
        ivReddotMsg.setImageResource(hasMessage ? R.drawable.reddot : 0);
        ivReddotFeed.setImageResource(hasNewFeed ? R.drawable.reddot : 0);

        // The selected tab gets its pressed icon and the new_mian_bottom_text colour, and the
        // other three get normal icons and gray2. Any other id only updates the red dots above.
        switch (tabId) {
            case R.id.entry_tab_btn:
                entry_image.setImageResource(R.drawable.new_logo_play_pressed);
                entryTextButton.setTextColor(getResources().getColor(R.color.new_mian_bottom_text));
                message_image.setImageResource(R.drawable.new_message_normal);
                messageTextButton.setTextColor(getResources().getColor(R.color.gray2));
                profile_image.setImageResource(R.drawable.new_profile_normal);
                profileTextButton.setTextColor(getResources().getColor(R.color.gray2));
                feedImage.setImageResource(R.drawable.new_feed_normal);
                feedTextButton.setTextColor(getResources().getColor(R.color.gray2));
                break;

            case R.id.message_tab_btn:
                entry_image.setImageResource(R.drawable.new_logo_play);
                entryTextButton.setTextColor(getResources().getColor(R.color.gray2));
                message_image.setImageResource(R.drawable.new_message_pressed);
                messageTextButton.setTextColor(getResources().getColor(R.color.new_mian_bottom_text));
                profile_image.setImageResource(R.drawable.new_profile_normal);
                profileTextButton.setTextColor(getResources().getColor(R.color.gray2));
                feedImage.setImageResource(R.drawable.new_feed_normal);
                feedTextButton.setTextColor(getResources().getColor(R.color.gray2));
                break;

            case R.id.feed_tab_btn:
                entry_image.setImageResource(R.drawable.new_logo_play);
                entryTextButton.setTextColor(getResources().getColor(R.color.gray2));
                message_image.setImageResource(R.drawable.new_message_normal);
                messageTextButton.setTextColor(getResources().getColor(R.color.gray2));
                profile_image.setImageResource(R.drawable.new_profile_normal);
                profileTextButton.setTextColor(getResources().getColor(R.color.gray2));
                feedImage.setImageResource(R.drawable.new_feed_pressed);
                feedTextButton.setTextColor(getResources().getColor(R.color.new_mian_bottom_text));
                break;

            case R.id.profile_tab_btn:
                entry_image.setImageResource(R.drawable.new_logo_play);
                entryTextButton.setTextColor(getResources().getColor(R.color.gray2));
                message_image.setImageResource(R.drawable.new_message_normal);
                messageTextButton.setTextColor(getResources().getColor(R.color.gray2));
                profile_image.setImageResource(R.drawable.new_profile_pressed);
                profileTextButton.setTextColor(getResources().getColor(R.color.new_mian_bottom_text));
                feedImage.setImageResource(R.drawable.new_feed_normal);
                feedTextButton.setTextColor(getResources().getColor(R.color.gray2));
                break;
        }

    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Runs on every return to this screen, so the online check, location upload and room-return
     * prompt below repeat each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        // When the XMPP flag reports no connection, posts a LoginTimeEvent stamped with the
        // current time and starts the XMPP service.
        if (!AppRuntimeUtils.isXmppConnected) {
            LoginTimeEvent event = new LoginTimeEvent();
            event.setStartTime(System.currentTimeMillis());
            EventBus.getDefault().post(event);
            startXmppCommand();
        }
        // No room is current while this screen is in front. The JOIN_ROOM_RETURN handler sets it
        // again before it opens a room.
        SettingManager.getInstance().setCurrentRoomId(null);
        // A stored WeChat auth code with no current user info triggers registration. The code is
        // cleared right after, so it is used only once.
        if (UserInfoModel.getInstance().getCurrentUserInfo() == null &&
                !TextUtils.isEmpty(WeixinAuthKeeper.getAuthCode(getApplicationContext()))) {
            UserInfoModel.getInstance().registeWXUser(WeixinAuthKeeper.getAuthCode(getApplicationContext()), "YOUR_WEIXIN_APP_ID");
            WeixinAuthKeeper.setAuthCode(getApplicationContext(), null);
        }
        // Badges may have changed while the screen was away, so the bar is redrawn for the current
        // tab.
        updateTabButtons(currentTabId);
        SettingManager.isPaused = false;
        checkOnline();
        openCocosGameActivity();
        // Uses the coordinates last stored in LbsUtils. requestLocationUpload skips them if they
        // sum to zero or less, or if chat is disconnected.
        requestLocationUpload(LbsUtils.longitude, LbsUtils.latitude);
        showRoomReturnDialog();
    }

    @Override
    protected void onDestroy() {
        // Disconnects all MQTT connections, unregisters from EventBus, stops the XMPP service and
        // posts MusicEvent(0), all before super.onDestroy.
        MqttManager.getInstance().disconnectAll();
        EventBus.getDefault().unregister(this);
        XMPPCmdHelper.stopService(getApplicationContext());
        EventBus.getDefault().post(new MusicEvent(0));
        if (downloadId2 != 0) {
            fileDownload2.pauseDownload(downloadId2);
        }

        // Drops a pending delayed location upload.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void startXmppCommand() {
        XMPPCmdHelper.startService(getApplicationContext());
    }

    /**
     * Exiting needs two presses within 3000 ms. Example: lastBackPressTime starts at 0, so a first
     * press at 10000 toasts and records its time. A second press at 12500 gives 2500 < 3000 and
     * calls super.onBackPressed, while one at 14000 toasts again and resets the time.
     */
    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastBackPressTime;
        if (timeD < 3000) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, R.string.exit_wodi, Toast.LENGTH_SHORT).show();
            lastBackPressTime = currentTime;
        }
    }

    @OnClick(R.id.entry_tab_btn)
    protected void entryButton() {
        showTab(R.id.entry_tab_btn);
    }

    /**
     * Logs the M_TAB analytics event and clears the profile red dot, both in settings and on
     * screen, before switching.
     */
    @OnClick(R.id.profile_tab_btn)
    protected void profileButton() {
        MobclickAgent.onEvent(this, "M_TAB");
        if (SettingManager.getInstance().hasProfileRedDot()) {
            SettingManager.getInstance().setProfileRedDot(false);
            profileRedDot.setVisibility(View.GONE);
        }
        showTab(R.id.profile_tab_btn);
    }

    @OnClick(R.id.message_tab_btn)
    protected void messageButton() {
        showTab(R.id.message_tab_btn);
    }

    /**
     * A tap on the feed tab while it is already selected posts ScrollTopEvent. A pending new-feed
     * notice also posts RefreshTimelineEvent. hasNewFeed is not cleared here, only by
     * ClearNoticeEvent.
     */
    @OnClick(R.id.feed_tab_btn)
    protected void feedButton() {
        if (currentTabId == R.id.feed_tab_btn) {
            EventBus.getDefault().post(new ScrollTopEvent());
        }
        showTab(R.id.feed_tab_btn);
        if (hasNewFeed) {
            EventBus.getDefault().post(new RefreshTimelineEvent());
        }
    }

    /**
     * Any message event redraws the bar, so the message red dot follows the unread state.
     */
    public void onEventMainThread(MessageEvent event) {
        updateTabButtons(currentTabId);
    }

    /**
     * Only notices of type newFeed set the feed red dot. Other types and null events are ignored.
     */
    public void onEventMainThread(NoticeEvent event) {
        if (event != null && "newFeed".equals(event.type)) {
            hasNewFeed = true;
            updateTabButtons(currentTabId);
        }
    }

    public void onEventMainThread(ClearNoticeEvent event) {
        if (event != null && "newFeed".equals(event.type)) {
            hasNewFeed = false;
            updateTabButtons(currentTabId);
        }
    }

    /**
     * checkType 1 clears the user info and timestamp and restarts from SplashActivity. checkType 2
     * counts a failed online check: failures 1 to 4 retry at once, and from the fifth on the retry
     * dialog is shown unless it is already showing. Other values do nothing.
     */
    public void onEventMainThread(CheckEvent event) {
        if (event.checkType == 1) {
            UserInfoModel.getInstance().clearUserInfo();
            App.timestamp = null;
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        } else if (event.checkType == 2) {
            checkOnlineFailCount++;
            if (checkOnlineFailCount < 5) {
                retryCheckOnline();
            } else {
                if (checkOnlineDialog != null && !checkOnlineDialog.isShowing()) {
                    checkOnlineDialog.show();
                }
            }
        }
    }


    /**
     * Reset to 0 by each successful checkOnline response.
     */
    private int checkOnlineFailCount = 0;
    /**
     * Set by every retry, including the automatic ones from CheckEvent. The next successful check
     * therefore dismisses the dialog and calls restoreTabAndRefresh.
     */
    private boolean retryingCheckOnline = false;

    private void retryCheckOnline() {
        retryingCheckOnline = true;
        checkOnline();
    }

    /**
     * Requests online status with the app version and package name, and adds the subscription to
     * subscriptions. Errors and result errors are ignored here.
     */
    private void checkOnline() {
        subscriptions.add(apiService.checkOnline(AppRuntimeManager.getInstance().getAppVersion(), getPackageName())
                .compose(RxUtil.applySchedulers())
                .subscribe(new ApiResultCallBack<String>() {
                    @Override
                    protected void onError(ApiException e) {
                    }

                    @Override
                    protected void onResultError(ResultException e) {
                    }

                    @Override
                    public void onCompleted() {
                    }

                    public void onNext(String result) {
                        handleCheckOnline(result);
                    }

                    public void handleCheckOnline(String result) {
                        // Only a non-empty body whose error code is 0 is processed. Anything else
                        // leaves the timestamp, version and failure count as they were.
                        if (!TextUtils.isEmpty(result) && Tool.handleErrorResponse(result) == 0) {
                            // the response body is encrypted
                            byte[] secret = Tool.decryptAes(result.getBytes(), Tool.getPrimaryKeyFragment());
                            String json = new String(secret);
                            // trim strips any leading or trailing control or space characters from
                            // the decrypted text, so Gson sees only the JSON.
                            CheckOnline checkOnline = new Gson().fromJson(json.trim(), CheckOnline.class);
                            // CheckEvent type 1 clears this timestamp again.
                            App.timestamp = checkOnline.timestamp;
                            SettingManager.getInstance().setServerVersion(checkOnline.version);
                            checkOnlineFailCount = 0;
                            if (retryingCheckOnline) {
                                if (checkOnlineDialog != null && checkOnlineDialog.isShowing()) {
                                    checkOnlineDialog.dismiss();
                                }
                                retryingCheckOnline = false;
                                restoreTabAndRefresh();
                            }
                            // Posts the result at most once per onCreate, since the flag set there
                            // is cleared here.
                            if (SettingManager.getInstance().isNeedShowUpdate()) {
                                CheckOnlineEvent onlineEvent = new CheckOnlineEvent(checkOnline);
                                EventBus.getDefault().post(onlineEvent);
                                SettingManager.getInstance().setNeedShowUpdate(false);
                            }
                        }
                    }
                }));
    }

    public void onEventMainThread(ProfileFirstTabEvent event) {
        if (event.isShow()) {
            profileRedDot.setVisibility(View.VISIBLE);
        } else {
            profileRedDot.setVisibility(View.GONE);
        }
    }

    /**
     * Kept so onDialogPositiveButtonClicked can read the download address after the dialog is
     * shown.
     */
    CheckOnlineEvent checkOnlineEvent;

    /**
     * 检查版本更新
     */
    public void onEventMainThread(final CheckOnlineEvent checkOnlineEvent) {
        // Any flag other than "1" or "2" shows no dialog, though the stored event is still
        // replaced. Both dialogs use the tag "update".
        if (checkOnlineEvent.getOnline() != null) {
            this.checkOnlineEvent = checkOnlineEvent;
            // flag: 1-update with cancel button, 2-update without cancel button
            if (checkOnlineEvent.getOnline().flag.equals("1")) {
                SimpleAlertDialogFragment updateVersionDialog = new SimpleAlertDialogFragment.Builder()
                        .setMessage(checkOnlineEvent.getOnline().msg)
                        .setPositiveButton(R.string.update_status_ok)
                        .setNegativeButton(R.string.update_status_cancel)
                        .setCanceledOnTouchOutside(false)
                        .create();
                updateVersionDialog.show(getFragmentManager(), "update");
            } else if (checkOnlineEvent.getOnline().flag.equals("2")) {
                SimpleAlertDialogFragment updateVersionDialog = new SimpleAlertDialogFragment.Builder()
                        .setMessage(checkOnlineEvent.getOnline().msg)
                        .setCancelable(false)
                        .setPositiveButton(R.string.update_status_ok)
                        .setCanceledOnTouchOutside(false)
                        .create();
                updateVersionDialog.show(getFragmentManager(), "update");
            }
        }
    }


    @Override
    public void onDialogPositiveButtonClicked(SimpleAlertDialog dialog, int requestCode, View view) {
        // Starts the APK download from the checked address and keeps its id, so onDestroy can
        // pause it.
        downloadId2 = fileDownload2.downloadApk(this, checkOnlineEvent.getOnline().addr);
    }

    @Override
    public void onDialogNegativeButtonClicked(SimpleAlertDialog dialog, int requestCode, View view) {

    }

    @Override
    public boolean isSlidingEnabled() {
        return false;
    }

    @Override
    public void openCocosGameActivity() {
        // CocosGameActivity.gameStarted is a static flag. While it is set, the game screen is
        // relaunched on each resume.
        if (CocosGameActivity.gameStarted) {
            startCocosGame();
        }
    }

    public void startCocosGame() {
        Intent intent = new Intent(this, CocosGameActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so a share dialog among this activity's fragments can handle its
        // callbacks.
        ShareDialogFragment.dispatchActivityResult(getSupportFragmentManager(), requestCode, resultCode, data);
    }

    @Override
    protected void setupViews() {
        // Fills the @Inject field fileDownload2 from the activity component.
        activityComponent.inject(this);
    }

    /**
     * Set on the first LocationEvent, so subscribeLocation schedules at most one delayed upload
     * during this activity's life.
     */
    private boolean locationReported;

    /**
     * Skips when longitude plus latitude is zero or less, such as the default 0 and 0, or when the
     * chat MQTT connection is down. Otherwise it posts the coordinates as strings, with a third
     * argument "1", on the io scheduler. The response and any failure are ignored.
     */
    private void requestLocationUpload(double lontitude, double latitude) {
        try {
            if (lontitude + latitude <= 0 || !MqttManager.getInstance().getConnectionByName("chat").isConnected()) {
                return;
            }
            subscriptions.add(apiService.recordLbs(String.valueOf(lontitude), String.valueOf(latitude), "1")
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResultCallback<String>() {
                        @Override
                        protected void onSuccess(String response) {
                            handleLocationResult(response);
                        }

                        @Override
                        protected void onFailure(ApiException e) {

                        }

                        protected void handleLocationResult(String response) {

                        }

                    }));
        } catch (MqttInitException e) {
            e.printStackTrace();
        }


    }

    /**
     * Only the first location event schedules an upload, 3000 ms later. The flag is set at once,
     * so events that arrive during the delay are ignored too.
     */
    @Subscribe
    public void subscribeLocation(final LocationEvent locationEvent) {
        Log.d(TAG, "subscribeLocation: " + locationEvent.longitude + ":" + locationEvent.latitude);
        if (!locationReported) {
            //延迟发送位置信息
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestLocationUpload(locationEvent.longitude, locationEvent.latitude);
                }
            }, 3000);
            locationReported = true;
        }
    }

    public void onEventMainThread(Utils.StatusEvent event) {
        // while the play tab listens, it opens the room (or says why not) itself
        if (event.status == Utils.STATUS.JOIN_ROOM_RETURN && !EventBus.getDefault().isRegistered(entryFragment)) {
            // An empty roomId means the join was refused, and its denyReason is toasted. Otherwise
            // the room id becomes current and PlayGameFragmentActivity opens with request code
            // 2000.
            JoinPacketExtension joinPacketExtension = (JoinPacketExtension) event.extraObj;
            if (TextUtils.isEmpty(joinPacketExtension.roomId)) {
                Toast.makeText(this, joinPacketExtension.denyReason, Toast.LENGTH_SHORT).show();
            } else {
                SettingManager.getInstance().setCurrentRoomId(joinPacketExtension.roomId);
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), PlayGameFragmentActivity.class);
                intent.putExtra("action", "entry");
                intent.putExtra("roomId", joinPacketExtension.roomId);
                startActivityForResult(intent, 2000);
                dismissProgressDialog();
            }
        }
    }

    /**
     * Uses the Intent's TAB_ID, defaulting to the entry tab, rather than the last selected tab,
     * then posts GameRefreshEvent.
     */
    private void restoreTabAndRefresh() {
        currentTabId = getIntent().getIntExtra(TAB_ID, R.id.entry_tab_btn);
        showTab(currentTabId);
        EventBus.getDefault().post(new GameRefreshEvent());
    }

    /**
     * Shown on each resume while a last room id is stored and no game is running. Either button
     * clears the stored id, so the prompt does not return for that room.
     */
    private void showRoomReturnDialog() {
        if (!TextUtils.isEmpty(SettingManager.getInstance().getLastRoomId()) && !CocosGameActivity.gameStarted) {
            String clickInto = getResources().getString(R.string.str_click_into);
            String roomId = SettingManager.getInstance().getLastRoomId();
            String room = getResources().getString(R.string.str_room);
            com.zalvotec.who.widget.SimpleAlertDialog dialog = new com.zalvotec.who.widget.SimpleAlertDialog(this, getResources().getString(R.string.str_back_to_room), clickInto + roomId + room);
            dialog.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is read before it is cleared, so fetchGameAndJoin gets the stored
                    // room.
                    fetchGameAndJoin(MainActivity.this, SettingManager.getInstance().getLastRoomId());
                    SettingManager.getInstance().setLastRoomId(null);
                }
            });
            dialog.setOnCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingManager.getInstance().setLastRoomId(null);
                }
            });
            dialog.show();
        }

    }


    /**
     * Carries the decrypted CheckOnline from handleCheckOnline to the update-dialog handler over
     * EventBus.
     */
    public static class CheckOnlineEvent {
        private CheckOnline online;

        public CheckOnlineEvent(CheckOnline online) {
            this.online = online;
        }

        public CheckOnline getOnline() {
            return online;
        }
    }


}
