/*
 * Shows one betting item, loaded by the id passed in the launch intent. The detail is fetched
 * through `apiService`, parsed with Gson into `detail`, and drawn as a header plus an option list.
 * Tapping an option opens an in-page panel for the stake, optional text and quick-add buttons.
 * Confirming posts the bet, and a "success" answer reloads the detail. The host can switch the
 * adapter into open mode. `detail` stays null until the first load returns, and the list-item and
 * avatar handlers read it.
 */
package com.zalvotec.who.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.beldavia.JsonParser;
import com.beldavia.Tool;
import com.beldavia.bean.CaiCaiDetail;
import com.beldavia.request.BuyCaiCaiRequest;
import com.beldavia.request.PublicRequest;
import com.beldavia.view.XListView;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.common.util.ImageLoaderUtils;
import com.zalvotec.model.UserInfo;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.ApiResultCallBack;
import com.zalvotec.protocol.network.api.GetUserInfoRequest;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.exception.ResultException;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.CaiCaiDetailAdapter;
import com.zalvotec.who.widget.ToggleButton;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LotteryDetailActivity extends BaseActivity {

    /**
     * Intent extra key read in `onCreate`. If a caller omits it, `lotteryId` is null and is passed
     * to the load request unchanged.
     */
    public static final String LOTTERY_ID_EXTRA = "lotteryId";

    private static final String TAG = LotteryDetailActivity.class.getSimpleName();

    @InjectView(R.id.lv)
    XListView lv;

    private CaiCaiDetailAdapter adapter;
    private String lotteryId;
    /**
     * Replaced on every successful load. The item-click listener dereferences it without a null
     * check, so it assumes the load has finished.
     */
    private CaiCaiDetail detail;

    /*header*/
    @InjectView(R.id.iv_icon)
    ImageView ivIcon;
    @InjectView(R.id.tv_name)
    TextView tvName;
    @InjectView(R.id.tv_content)
    TextView tvContent;
    @InjectView(R.id.tv_time)
    TextView tvTime;
    @InjectView(R.id.tv_money)
    TextView tvMoney;
    @InjectView(R.id.tv_hint)
    TextView tvHint;
    @InjectView(R.id.tb)
    ToggleButton tb;

    @InjectView(R.id.rl_dialog)
    RelativeLayout rlDialog;
    @InjectView(R.id.et_money)
    EditText etMoney;
    @InjectView(R.id.et_content)
    EditText etContent;
    @InjectView(R.id.btn_dlg_ok)
    Button btnDlgOk;
    @InjectView(R.id.tv_dlg_opt)
    TextView tvDlgOpt;
    @InjectView(R.id.tv_open)
    TextView tvOpen;
    @InjectView(R.id.iv_state)
    ImageView ivState;

    private String selectedOptionId;
    /**
     * Sent with each bet as the string "1" or "0". It follows the toggle, which also shows or
     * hides the text field.
     */
    private String contentEnabled;

    /**
     * The option at list position n gets the nth letter in the panel title. For example, the first
     * option is shown as "A、" followed by its content.
     */
    private String[] optionLabels = new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
            "T", "U", "V", "W", "X", "Y", "Z" };
    /**
     * 0 is the normal view, where the button reads 开奖. 1 means the adapter shows its open controls
     * and the button reads 取消. `open()` flips it.
     */
    private int openMode = 0;

    private Gson gson = new Gson();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caicai_detail);
        ButterKnife.inject(this);

        // Starts with the toggle off and the flag set to match, so the first bet sends "0" unless
        // the user turns the toggle on.
        contentEnabled="0";
        tb.setToggleOff();
        tb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggleChanged(boolean on) {
                if(on){
                    etContent.setVisibility(View.VISIBLE);
                    contentEnabled="1";
                }else{
                    etContent.setVisibility(View.GONE);
                    contentEnabled="0";
                }
            }
        });

        Intent intent = getIntent();
        lotteryId = intent.getStringExtra(LOTTERY_ID_EXTRA);

        // Pull paging and pull refresh are both off. New data only comes from `loadDetail`, called
        // here and after a successful bet.
        lv.setPullLoadEnable(false);
        lv.setPullRefreshEnable(false);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // State "1" means betting has closed, "2" means the draw is done and "-1" means
                // the item was dissolved. Each shows a toast. Any other state, such as "0", opens
                // the bet panel.
                if (detail.state.equals("1")) {
                    Toast.makeText(LotteryDetailActivity.this, "投注已截止", Toast.LENGTH_SHORT).show();
                } else if (detail.state.equals("2")) {
                    Toast.makeText(LotteryDetailActivity.this, "已开奖", Toast.LENGTH_SHORT).show();
                } else if (detail.state.equals("-1")) {
                    Toast.makeText(LotteryDetailActivity.this, "已解散", Toast.LENGTH_SHORT).show();
                } else {
                    rlDialog.setVisibility(View.VISIBLE);
                    // List positions are one ahead of `detail.options`. Position 1 selects
                    // `options.get(0)` and is labelled "A".
                    tvDlgOpt.setText(optionLabels[i - 1] + "、" + detail.options.get(i - 1).content);

                    selectedOptionId = detail.options.get(i - 1).id;
                    // Focusing the amount field and raising the keyboard lets the user type the
                    // stake at once.
                    etMoney.setFocusable(true);
                    etMoney.setFocusableInTouchMode(true);
                    etMoney.requestFocus();
                    AppRuntimeUtils.showSoftInput(LotteryDetailActivity.this, etMoney);
                }

            }
        });

        loadDetail(lotteryId);

    }

    private void loadDetail(String lotteryId) {
        // Kept in `subscriptions` with the other subscriptions. The request runs on the io
        // scheduler and results arrive on the main thread, so `showDetail` can touch views
        // directly. The error callbacks are empty, so a failed load leaves the screen as it was.
        subscriptions.add(apiService.getLotteryInfo(lotteryId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiResultCallBack() {
                    @Override
                    protected void onError(ApiException e) {

                    }

                    @Override
                    protected void onResultError(ResultException e) {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(Object o) {
                        final String result = (String) o;
                        handleDetail(result);
                    }

                    // The response string is parsed straight into `CaiCaiDetail`. The screen is
                    // then redrawn from scratch.
                    public void handleDetail(String json){
                        detail=gson.fromJson(json, CaiCaiDetail.class);
                        showDetail();

                    }
                }));
    }

    private void showDetail(){
        ImageLoaderUtils.loadCircleImage(this, Glide.with(this), detail.host.iconImg, ivIcon);
        tvName.setText(detail.host.username);
        tvContent.setText(detail.content);
        tvTime.setText(detail.timeDesc);
        tvMoney.setText(detail.totalMoney);
        // The hint row is shown only when the server sent a hint.
        if(detail.hint!=null){
            tvHint.setVisibility(View.VISIBLE);
            tvHint.setText(detail.hint);
        }else{
            tvHint.setVisibility(View.GONE);
        }

        // The open button appears only when the signed-in uid equals the host's uid and the state
        // is "0" or "1".
        if(detail.host.uid.equals(SettingManager.getInstance().getUid()) && (detail.state.equals("0")||detail.state.equals("1"))){
            tvOpen.setVisibility(View.VISIBLE);
        }else{
            tvOpen.setVisibility(View.GONE);
        }

        // There is no else branch. For other states, `ivState` keeps whatever visibility and image
        // it already had.
        if(detail.state.equals("-1")){
            ivState.setVisibility(View.VISIBLE);
            ivState.setImageResource(R.drawable.caicai_diamiss);
        }else if(detail.state.equals("2")){
            ivState.setVisibility(View.VISIBLE);
            ivState.setImageResource(R.drawable.caicai_open);
        }

        // A new adapter is built on each load, so a reload after a bet refreshes the options, the
        // state and the result option.
        adapter=new CaiCaiDetailAdapter(this, detail.options, detail.state, detail.resultOptionId, lotteryId);
        lv.setAdapter(adapter);

        // The avatar listener is attached here rather than in `onCreate` because it needs
        // `detail.host.uid`.
        ivIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHostProfile(detail.host.uid);
            }
        });

    }

    @OnClick(R.id.rl_dialog)
    protected void onDialogBg() {
        // Tapping the panel backdrop closes it and discards the typed amount, the text and the
        // selected option.
        rlDialog.setVisibility(View.GONE);
        AppRuntimeUtils.hideSoftInput(LotteryDetailActivity.this, etMoney);
        resetInput();
    }

    @OnClick(R.id.btn_dlg_ok)
    protected void onDlgOk() {
        // The amount is sent exactly as typed, with no numeric check in this method.
        String money = etMoney.getText().toString();
        String content = etContent.getText().toString();
        sendBet(lotteryId, money, selectedOptionId, contentEnabled, content);
        // The panel closes and the input clears right after the request is sent, without waiting
        // for the result.
        rlDialog.setVisibility(View.GONE);
        AppRuntimeUtils.hideSoftInput(this, etMoney);
        resetInput();
    }


    @OnClick(R.id.buy100)
    protected void buy100() {
        // Empty text becomes "100". Otherwise the text is parsed and 100 is added, so "250"
        // becomes "350". The text must parse as an int.
        if(TextUtils.isEmpty(etMoney.getText().toString())){
            etMoney.setText("100");
        }else{
            int money=Integer.parseInt(etMoney.getText().toString());
            etMoney.setText(""+(money+100));
        }
    }

    @OnClick(R.id.buy500)
    protected void buy500() {
        // Same pattern with a step of 500: empty becomes "500" and "100" becomes "600".
        if(TextUtils.isEmpty(etMoney.getText().toString())){
            etMoney.setText("500");
        }else{
            int money=Integer.parseInt(etMoney.getText().toString());
            etMoney.setText(""+(money+500));
        }
    }

    @OnClick(R.id.buy1000)
    protected void buy1000() {
        // Same pattern with a step of 1000: empty becomes "1000" and "500" becomes "1500".
        if(TextUtils.isEmpty(etMoney.getText().toString())){
            etMoney.setText("1000");
        }else{
            int money=Integer.parseInt(etMoney.getText().toString());
            etMoney.setText(""+(money+1000));
        }
    }

    /**
     * Uses `InternetClient` rather than `apiService`. Every view or toast update in its callbacks
     * is posted through `runOnUiThread`.
     */
    private void sendBet(final String group_id, String money, String optionId, String contentEnabled, String content) {
        final InternetClient client = InternetClient.getInstance(getApplicationContext());
        final BuyCaiCaiRequest body = new BuyCaiCaiRequest(group_id, money, optionId, contentEnabled, content);
        final PublicRequest request = new PublicRequest(body);
        client.postRequest(request, new InternetClient.NetworkCallback() {

            @Override
            public void onSuccess(RequestBase requestBase, Object response) {
                final String result = (String) response;
                handleResponse(requestBase, result);
            }

            public void handleResponse(RequestBase<String> requestBase, String result) {
                // The body is parsed only when `Tool.handleErrorResponse` returns 0.
                if (Tool.handleErrorResponse(result) == 0) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // `getString` throws `JSONException` if either key is missing. The catch
                        // only prints the stack trace, so no toast or reload follows.
                        final String answer = obj.getString("answer");
                        final String desc = obj.getString("desc");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(desc)) {
                                    Toast.makeText(LotteryDetailActivity.this, desc, Toast.LENGTH_SHORT).show();
                                }
                                // Only the exact answer "success" reloads the detail. `group_id`
                                // here is the `lotteryId` passed by `onDlgOk`.
                                if (answer.equals("success")) {
                                    loadDetail(group_id);
                                }
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(RequestBase requestBase, NetworkResponse response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any failed bet request shows the same toast, meaning "network request
                        // failed".
                        Toast.makeText(LotteryDetailActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });

    }


    private void resetInput() {
        // Clearing `selectedOptionId` means a later confirm without a new option tap sends an
        // empty option id.
        selectedOptionId = "";
        etMoney.setText("");
        etContent.setText("");
    }

    @OnClick(R.id.tv_open)
    protected void open() {
        // Mode 0 switches to open mode: a dimmed "取消" label, the alternate background and the
        // adapter's open controls. Mode 1 restores the "开奖" label and hides the controls.
        if(openMode==0){
            tvOpen.setText("取消");
            tvOpen.setTextColor(Color.parseColor("#88ffffff"));
            tvOpen.setBackgroundResource(R.drawable.btn_open_caicai_bg1);
            openMode=1;
            adapter.setShowOpen(true);
        }else{
            tvOpen.setText("开奖");
            tvOpen.setTextColor(Color.parseColor("#ffffff"));
            tvOpen.setBackgroundResource(R.drawable.btn_open_caicai_bg);
            openMode=0;
            adapter.setShowOpen(false);
        }
    }

    @OnClick(R.id.left_button)
    protected void quit() {
        finish();
    }

    /**
     * Fetches the host's profile and shows it through `AppRuntimeUtils.showUserInfo`. `onFailed`
     * is empty, so a failed fetch shows nothing.
     */
    private void showHostProfile(String id) {
        final InternetClient client = InternetClient.getInstance(getApplicationContext());
        final GetUserInfoRequest body = new GetUserInfoRequest(id);
        final PublicRequest request = new PublicRequest(body);

        client.postRequest(request, new InternetClient.NetworkCallback() {
            @Override
            public void onSuccess(RequestBase requestBase, Object response) {
                final String json = (String) response;
                handleResponse(requestBase, json);
            }

            public void handleResponse(RequestBase<String> requestBase, final String json) {
                if (Tool.handleErrorResponse(json) == 0) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The JSON is parsed inside the posted `Runnable`, so parsing and
                            // display both happen on the UI thread.
                            UserInfo userInfo = JsonParser.parseUserInfo(json);
                            AppRuntimeUtils.showUserInfo(LotteryDetailActivity.this, userInfo);
                        }
                    });
                }
            }

            @Override
            public void onFailed(RequestBase requestBase, NetworkResponse response) {
            }
        });
    }
}
