/*
 * Shows the signed-in user's profile screen with avatar, nickname and uid, plus rows that log an
 * analytics event and open other screens or a share dialog. Displayed values come from
 * SettingManager, and three network calls (bind-phone status, rating offer, rating bonus) each
 * post a PublicRequest through InternetClient and apply their result on the UI thread only while
 * an activity is attached. The rating flow spans the lifecycle: loadRateInfo stores a package name
 * and shows the rate row, rate opens a market page and sets ratePending, and each later onResume
 * calls claimRateBonus until a success response clears the flag. ProfileFirstTabEvent is posted
 * over EventBus to report whether the bind-phone hint should show, and BindPhoneEvent is received
 * to refresh that row.
 */
package com.zalvotec.who.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.beldavia.Tool;
import com.beldavia.request.PublicRequest;
import com.michael.corelib.config.CoreConfig;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.common.util.MarketUtils;
import com.zalvotec.common.widget.transformations.CropCircleTransformation;
import com.zalvotec.config.Config;
import com.zalvotec.protocol.di.component.ApplicationComponent;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.api.GetRateInfoRequest;
import com.zalvotec.protocol.network.api.GetUserInfoRequest;
import com.zalvotec.protocol.network.api.RateBonusRequest;
import com.zalvotec.protocol.network.service.ApiService;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.CoinPayActivity;
import com.zalvotec.who.activity.FeedbackActivity;
import com.zalvotec.who.activity.ProfileSettingActivity;
import com.zalvotec.who.activity.SettingActivity;
import com.zalvotec.who.event.BindPhoneEvent;
import com.zalvotec.who.event.ProfileFirstTabEvent;
import com.zalvotec.who.fragment.dialog.ShareDialogFragment;
import com.zalvotec.who.widget.WanbaActionBar;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link BaseFragment} subclass. Activities that
 * create an instance of this fragment must implement the
 * {@link ProfileFragment.OnFragmentInteractionListener} interface to handle
 * interaction events. Use the {@link ProfileFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProfileFragment extends BaseFragment {

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ProfileFragment.
     */
    public static ProfileFragment newInstance() {
        // An empty Bundle is attached so getArguments returns a Bundle rather than null.
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills @Inject fields such as apiService2 from the application-wide component; done in
        // onCreate so it happens before onCreateView.
        ApplicationComponent.Instance.get().inject(this);
    }

    /**
     * The bound fields are package-private so the injector class in the same package can assign
     * them; they are null until ButterKnife.inject runs in onCreateView.
     */
    @InjectView(R.id.avatar_iv)
    ImageView avatarIv;

    @InjectView(R.id.name_tv)
    TextView nicknameTv;

    @InjectView(R.id.uid_tv)
    TextView uidTv;

    @InjectView(R.id.setting_tv)
    TextView settingTv;

    @InjectView(R.id.pay_layout)
    LinearLayout payLayout;

    @InjectView(R.id.rate_layout)
    LinearLayout rateLayout;

    @InjectView(R.id.bind_phone_layout)
    LinearLayout bindPhoneLayout;

    /**
     * Set in onAttach and cleared in onDetach, so it is null outside that window.
     */
    private OnFragmentInteractionListener listener;

    /**
     * Package to rate, set by a successful loadRateInfo and cleared to an empty string when the
     * server returns a nonzero code; while it is null or empty, rate does nothing beyond its
     * analytics event.
     */
    private String ratePackageName;
    // Set after the user was sent to the market to rate; the bonus is claimed on resume.
    private boolean ratePending = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Registration lets onEventMainThread receive BindPhoneEvent; it is undone in onDestroy.
        EventBus.getDefault().register(this);
        // Injection must come before initActionBar and refreshUserInfo, which read the bound
        // fields and would hit null otherwise.
        ButterKnife.inject(this, view);
        initActionBar(view);
        refreshUserInfo();
        // A stored phone number skips the server check: the row is hidden and the hint event
        // reports false. With none stored, loadBindPhoneStatus decides, and until it answers the
        // row keeps its inflated visibility.
        if (TextUtils.isEmpty(SettingManager.getInstance().getPhoneNumber())) {
            loadBindPhoneStatus();
        } else {
            bindPhoneLayout.setVisibility(View.GONE);
            EventBus.getDefault().post(new ProfileFirstTabEvent(false));
        }
        initAvatarClick();
        // The rate row keeps its inflated visibility until this request's response arrives.
        loadRateInfo();
        return view;
    }


    private void initActionBar(View view) {
        WanbaActionBar wabar = (WanbaActionBar) view.findViewById(R.id.action_bar);
        wabar.setMiddleAction(WanbaActionBar.Type.TEXT, 0, getResources().getString(R.string.mine), getResources().getColor(R.color.black));
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    private void initAvatarClick() {
        avatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click can arrive after detach, when getActivity returns null and no screen
                // can be opened.
                if (getActivity() != null) {
                    AppRuntimeUtils.openUserInfo(getActivity(), SettingManager.getInstance().getUid());
                }
            }
        });
    }

    private void openSafeCenter() {
        IntentManager.startSafeCenter(getActivity(), 2);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Avatar and nickname are reread from SettingManager on every resume, so values changed
        // while another screen was on top appear on return; an empty avatar URL leaves the current
        // image in place.
        if (!TextUtils.isEmpty(SettingManager.getInstance().getAvatarUrl())) {
            Glide.with(getActivity()).load(SettingManager.getInstance().getAvatarUrl())
                    .bitmapTransform(new CropCircleTransformation(getActivity()))
                    .into(avatarIv);
        }
        nicknameTv.setText(SettingManager.getInstance().getNickname());
        // ratePending is set only by rate after the market opened; the claim is retried on each
        // resume until claimRateBonus receives code 0.
        if (ratePending) {
            claimRateBonus();
        }
    }


    /**
     * Forwards to the host activity; after onDetach the listener is null and the call is dropped.
     */
    public void onFragmentInteraction(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface makes attach fail at once with a
            // message naming the activity instead of a bare cast error.
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible refreshes the screen; hiding just logs.
        if (hidden) {
            CoreConfig.LOGD("[[ProfileFragment::onHiddenChanged]] hidden = true");
        } else {
            CoreConfig.LOGD("[[ProfileFragment::onHiddenChanged]] hidden = false");
            refreshUserInfo();
        }
    }

    private void refreshUserInfo() {
        // The pay row is shown only when the pay status is exactly 1; any other value hides it.
        if (SettingManager.getInstance().getPayStatus() == 1) {
            payLayout.setVisibility(View.VISIBLE);
        } else {
            payLayout.setVisibility(View.GONE);
        }
        nicknameTv.setText(SettingManager.getInstance().getNickname());
        // The label is the resource string, a space, then the uid; for a label "UID" and uid 12345
        // this yields "UID 12345".
        uidTv.setText(getResources().getString(R.string.str_wanba_uid) + " " + SettingManager.getInstance().getUid());
        if (!TextUtils.isEmpty(SettingManager.getInstance().getAvatarUrl())) {
            Glide.with(getActivity()).load(SettingManager.getInstance().getAvatarUrl())
                    .bitmapTransform(new CropCircleTransformation(getActivity()))
                    .into(avatarIv);
        }
    }


    @OnClick(R.id.userInfo_layout)
    protected void userInfo() {
        // Each click handler logs a fixed MobclickAgent event name first, guarded against a
        // detached fragment, then opens its target screen.
        if (getActivity() != null) {
            MobclickAgent.onEvent(getActivity(), "M_INFO");
        }
        Intent intent = new Intent();
        intent.setClass(getActivity().getApplicationContext(), ProfileSettingActivity.class);
        getActivity().startActivity(intent);
    }

    @OnClick(R.id.share_layout)
    protected void share() {
        if (getActivity() != null) {
            MobclickAgent.onEvent(getActivity(), "M_INVITE");
        }
        // The share logo is decoded synchronously for the general share image, while the Weibo
        // image loads asynchronously; the dialog is built only in onResourceReady, so both bitmaps
        // exist when it opens, and a failed load shows no dialog.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
        Glide.with(getActivity()).load(R.drawable.share_weibo_icon).asBitmap()
                .listener(new RequestListener<Integer, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, Integer model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Integer model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Five share targets are offered; the general content and the Weibo text
                        // both embed the user's uid.
                        ShareDialogFragment.newBuilder(getActivity(), getFragmentManager())
                                .withMedias(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                                        SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                                        SHARE_MEDIA.SINA)
                                .withMediaType(4).
                                withLinkUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.zalvotec.who")
                                .withContent("对法官说" + SettingManager.getInstance().getUid() + "加我一起玩你画我猜、谁是卧底,送100金币哦")
                                .withBitmap(bmp).withWeiboBitmap(resource).withWeiboText("#玩吧#这个游戏有毒！段王爷薛之谦推荐~和百万美女帅哥一起玩你画我猜、谁是卧底！#有玩吧不无聊# 对法官说"
                                + SettingManager.getInstance().getUid() + "加我一块玩，有惊喜! Http://www.gamesite.example").withTitle(
                                "【玩吧】段王爷薛之谦强力推荐！超好玩多人游戏大集合~有玩吧不无聊!")
                                .show();
                        // Returning false lets Glide also deliver the bitmap to its target instead
                        // of treating the result as consumed here.
                        return false;
                    }
                }).into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }

    @OnClick(R.id.faq_layout)
    protected void howTo() {
        if (getActivity() != null) {
            MobclickAgent.onEvent(getActivity(), "M_HOWPLAY");
        }
        // Opens a web screen titled with the given string and pointed at Config.faqUrl.
        startActivity(IntentManager.createWebIntent(getContext(), "怎么玩", Config.faqUrl));
    }


    @OnClick(R.id.suggest_layout)
    protected void suggest() {
        if (getActivity() != null) {
            MobclickAgent.onEvent(getActivity(), "M_SUGGEST");
        }
        Intent intent = new Intent();
        intent.setClass(getActivity().getApplicationContext(), FeedbackActivity.class);
        getActivity().startActivity(intent);
    }

    @OnClick(R.id.pay_layout)
    protected void coinPay() {
        if (getActivity() != null) {
            MobclickAgent.onEvent(getActivity(), "M_Buy");
        }
        Intent intent = new Intent();
        intent.setClass(getActivity().getApplicationContext(), CoinPayActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.bind_phone_layout)
    protected void accountSecurity() {
        if (getActivity() != null) {
            MobclickAgent.onEvent(getActivity(), "M_SAFE");
        }
        // Opens the account security screen through IntentManager.
        openSafeCenter();
    }

    @OnClick(R.id.rate_layout)
    public void rate(){
        if (getActivity() != null) {
            MobclickAgent.onEvent(getActivity(), "RATE");
        }

        // Without a package name from loadRateInfo, a tap records the analytics event and nothing
        // more.
        if (!TextUtils.isEmpty(ratePackageName)) {
            try {
                // ratePending is set only if openMarket returns normally; any exception shows a
                // toast and leaves the flag as it was, so no bonus is claimed on resume.
                MarketUtils.openMarket(getActivity(), "com.wodidashi.wolf", ratePackageName);
                ratePending = true;
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "没有找到应用市场哦~", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @OnClick(R.id.setting_layout)
    protected void setting() {
        if (getActivity() != null) {
            MobclickAgent.onEvent(getActivity(), "M_SETTINGS");
        }
        startActivity(new Intent(getActivity(), SettingActivity.class));
    }

    @Inject
    ApiService apiService2;


    /**
     * Fetches the user's record; a present phoneNumber is stored, hides the row and posts false,
     * while an absent one shows the row and posts true only if SettingManager says the hint should
     * show. Network failures and nonzero error codes are ignored, leaving the row unchanged.
     */
    private void loadBindPhoneStatus() {
        InternetClient internetClient = InternetClient.getInstance(getActivity());
        GetUserInfoRequest request = new GetUserInfoRequest(SettingManager.getInstance().getUid());
        internetClient.postRequest(new PublicRequest(request), new InternetClient.NetworkCallback<String>() {
            @Override
            public void onSuccess(RequestBase request, String body) {
                handleResponse(request, body);
            }

            @Override
            public void onFailed(RequestBase requestBase, NetworkResponse response) {
            }

            public void handleResponse(RequestBase<String> r, String response) {
                // Only an error code of 0 from Tool.handleErrorResponse continues; any other value
                // ends handling without feedback.
                int errorCode = Tool.handleErrorResponse(response);
                if (errorCode == 0) {
                    try {
                        // The body is parsed on the callback thread and only the view changes are
                        // posted to the UI thread; a detached fragment skips them.
                        final JSONObject json = new JSONObject(response);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (json.has("phoneNumber")) {
                                        try {
                                            // A JSONException reading the number is logged, but
                                            // the row is still hidden because the key exists.
                                            String phone = json.getString("phoneNumber");
                                            SettingManager.getInstance().setPhoneNumber(phone);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        bindPhoneLayout.setVisibility(View.GONE);
                                        EventBus.getDefault().post(new ProfileFirstTabEvent(false));
                                    } else {
                                        bindPhoneLayout.setVisibility(View.VISIBLE);
                                        if (SettingManager.getInstance().shouldShowBindPhoneHint()) {
                                            EventBus.getDefault().post(new ProfileFirstTabEvent(true));
                                        } else {
                                            EventBus.getDefault().post(new ProfileFirstTabEvent(false));
                                        }
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * The MainThread suffix makes EventBus call this on the main thread. A successful bind hides
     * the row at once and then refetches so the number gets stored and the hint event posted;
     * failed binds are ignored.
     */
    public void onEventMainThread(BindPhoneEvent bindPhoneEvent) {
        if (bindPhoneEvent.isSuccess()) {
            bindPhoneLayout.setVisibility(View.GONE);
            loadBindPhoneStatus();
        }
    }


    /**
     * On code 0, a nonempty packageName is stored and shows the rate row, and a nonempty goldMoney
     * fills the price label; for goldMoney "50" the label reads "送50金币". An empty packageName
     * leaves the earlier value in place. A nonzero code clears the name and hides the row. A
     * missing key throws JSONException, which is logged, so any state not yet changed stays as
     * before.
     */
    public void loadRateInfo() {
        InternetClient internetClient = InternetClient.getInstance(getActivity());
        GetRateInfoRequest request = new GetRateInfoRequest();
        internetClient.postRequest(new PublicRequest(request), new InternetClient.NetworkCallback<String>() {
            @Override
            public void onSuccess(RequestBase requestBase, String s) {
                handleResponse(requestBase, s);
            }

            @Override
            public void onFailed(RequestBase requestBase, NetworkResponse response) {
            }

            public void handleResponse(RequestBase<String> r, final String response) {
                int errorCode = Tool.handleErrorResponse(response);
                if (errorCode == 0) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    int result = json.getInt("code");
                                    if (result == 0) {
                                        JSONObject data = json.getJSONObject("data");
                                        String packageName = data.getString("packageName");
                                        String price = data.getString("goldMoney");
                                        if (!TextUtils.isEmpty(packageName)) {
                                            ratePackageName = packageName;
                                            rateLayout.setVisibility(View.VISIBLE);
                                        }
                                        // getView is checked because the runnable can run after
                                        // the view is gone; the price label is not a bound field
                                        // and is looked up from the current view each time.
                                        if (!TextUtils.isEmpty(price) && getView() != null) {
                                            TextView ratePriceTV = (TextView) getView().findViewById(R.id.rate_send_price);
                                            ratePriceTV.setText("送" + price + "金币");
                                        }
                                    } else {
                                        ratePackageName = "";
                                        rateLayout.setVisibility(View.GONE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }

            }
        });
    }

    /**
     * On code 0 the bonus is treated as granted: ratePending clears and the rate row hides. A
     * nonzero code keeps ratePending, so the next resume claims again; both cases toast the
     * server's msg. Network failures are silent and keep the flag.
     */
    public void claimRateBonus(){
        InternetClient internetClient = InternetClient.getInstance(getActivity());
        RateBonusRequest request = new RateBonusRequest();
        internetClient.postRequest(new PublicRequest(request), new InternetClient.NetworkCallback<String>() {
            @Override
            public void onSuccess(RequestBase requestBase, String s) {
                handleResponse(requestBase, s);
            }

            @Override
            public void onFailed(RequestBase requestBase, NetworkResponse response) {
            }

            public void handleResponse(RequestBase<String> r, final String response) {
                int errorCode = Tool.handleErrorResponse(response);
                if (errorCode == 0) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    int result = json.getInt("code");
                                    // msg is read before the branch, so a response without msg
                                    // throws and neither toast nor state change happens, even when
                                    // code is 0.
                                    String msg = json.getString("msg");
                                    if (result != 0) {
                                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                    } else {
                                        ratePending = false;
                                        rateLayout.setVisibility(View.GONE);
                                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }

            }
        });
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Implemented by the host activity and called through onFragmentInteraction.
         */
        public void onFragmentInteraction(Uri uri);
    }

}
