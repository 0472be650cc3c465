/*
 * Sells coin products through Alipay. It loads the product list, turns a tapped product into a
 * server order, runs the payment on a background thread and then polls the server until the order
 * is verified. Products whose broadcast flag is "1" first open TuhaoActivity, and the order is
 * created from its result. The payment result comes back as an AliPayEvent on the EventBus; its
 * main-thread handler parses it and starts verifyAliPay polling, bounded by the shared retryCount.
 * The last created order is kept so the retry text can restart polling once retries run out.
 */
package com.zalvotec.who.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.JsonObject;
import com.jakewharton.rxbinding.widget.RxAdapterView;
import com.zalvotec.common.util.AliPayUtils;
import com.zalvotec.common.util.RxUtil;
import com.zalvotec.model.Order;
import com.zalvotec.model.PayProduct;
import com.zalvotec.model.UserInfo;
import com.zalvotec.model.UserInfoModel;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.ResultCallback;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.response.HttpResult;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.ProductAdapter;
import com.zalvotec.who.event.AliPayEvent;
import com.zalvotec.who.event.UserInfoEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class CoinPayActivity extends BaseActivity {

    /**
     * Passed as the first argument of showProgressDialogWithMessage in both places the
     * verification progress dialog opens.
     */
    private static final int UPDATE_COIN_DELAY = 30000;

    @InjectView(R.id.pay_retry)
    TextView payRetry;
    @InjectView(R.id.product_list_view)
    ListView productListView;

    /**
     * Remaining re-queries for verifyAliPay; set to 30 before each polling run and lowered by one
     * per re-query.
     */
    private int retryCount = 0;
    /**
     * Order from the latest successful createAliOrder call, reused when the retry text restarts
     * polling; null until then.
     */
    private Order order;

    private List<PayProduct.ProductBean> productList;
    private ProductAdapter productAdapter;

    /**
     * A single background thread, so Alipay payment calls run off the main thread and never run at
     * the same time as each other.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set once onSaveInstanceState has run; the next accepted payment result then skips the
     * progress dialog and clears it.
     */
    private boolean stateSaved;
    public static final String KEY_PRODUCT_ID = "product_id";
    public static final String KEY_ICON = "icon";
    public static final String KEY_SCORE = "score";
    public static final String KEY_BROADCAST_DESC = "broadcast_desc";
    private static final int REQUEST_CODE_TUHAO = 100;
    public static final String KEY_SAVE_STATE = "save_state";
    /**
     * Broadcast extras from the last TuhaoActivity result; null before any, and sent with every
     * later createAliOrder call, direct purchases included.
     */
    private String genVipTitle;
    private String genFeed;
    private String allowComment;
    private String feedContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_pay);
        // Views are injected before initViews touches payRetry, and the bus registration lasts
        // until onDestroy.
        ButterKnife.inject(this);
        de.greenrobot.event.EventBus.getDefault().register(this);
        initViews();
        // The adapter keeps this list instance, so loadProducts fills it in place rather than
        // replacing it.
        productList = new ArrayList<>();
        productAdapter = new ProductAdapter(this, productList, R.layout.pay_one_line);
        productListView.setAdapter(productAdapter);
        // throttleFirst passes only the first tap in each 2000 ms window, so a quick double tap
        // cannot start two orders or two TuhaoActivity screens.
        RxAdapterView.itemClicks(productListView)
                .throttleFirst(2000, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer i) {
                        onItemClick(i);
                    }

                    public void onItemClick(Integer i) {
                        PayProduct.ProductBean product = productList.get(i);
                        if (product != null) {
                            // Broadcast products go through TuhaoActivity first, and the order is
                            // then created in onActivityResult. Other products are ordered at
                            // once, with whatever broadcast fields an earlier Tuhao result left.
                            if ("1".equals(product.getBroadcast())) {
                                openTuhaoForResult(product.getProductId(), product.getCoinCount(), product.getScore(), product.getBroadcastDesc());
                            } else {
                                createOrder(product.getProductId(), genVipTitle, genFeed, allowComment, feedContent);
                            }
                        }
                    }
                });
        loadProducts();
    }

    private void initViews() {
        initToolbar();
        setTitle(getResources().getString(R.string.title_buy));
        setNavigationIconRes(R.drawable.new_back);
        bindBackNavigation(this);
        setToolbarColor(getResources().getColor(R.color.white));
        payRetry.setText(getResources().getString(R.string.str_retry));
        payRetry.setVisibility(View.GONE);
        // The retry text is made visible only by showAlert after polling gives up; tapping it
        // hides it again and restarts polling for the stored order.
        payRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                payRetry.setVisibility(View.GONE);
                retryOrderQuery();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    /**
     * Copies the current user's profile values into SettingManager from the first entry whose uid
     * matches; a null user list or no match changes nothing.
     */
    public void onEventMainThread(UserInfoEvent userInfoEvent) {
        if (userInfoEvent.users != null) {
            for (UserInfo userInfo : userInfoEvent.users) {
                if (userInfo.uid.equals(SettingManager.getInstance().getUid())) {
                    SettingManager.getInstance().setVipLevel(userInfo.vipLevel);
                    SettingManager.getInstance().setPrice(userInfo.price);
                    SettingManager.getInstance().setMoney(userInfo.money);
                    SettingManager.getInstance().setScore(userInfo.score);
                    SettingManager.getInstance().setImgUrlSmall(userInfo.imgUrlSmall);
                    SettingManager.getInstance().setImageUrlLarge(userInfo.imageUrlLarge);
                    SettingManager.getInstance().setLocation(userInfo.location);
                    break;
                }
            }
        }
    }


    private void showAlert(String title, String message) {
        // Only the exact message used when polling runs out of retries reveals the retry text;
        // every other alert hides it.
        if (message.equals("请重试...")) {
            payRetry.setVisibility(View.VISIBLE);
        } else {
            payRetry.setVisibility(View.GONE);
        }
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .create()
                .show();
    }

    private void retryOrderQuery() {
        // Gives a fresh 30 re-queries, as after a new payment; order is the one kept by
        // handleOrderResult.
        retryCount = 30;
        showProgressDialogWithMessage(UPDATE_COIN_DELAY, getResources().getString(R.string.update_coin_now));
        queryOrderStatus(order);
    }

    /**
     * Its OK result arrives in onActivityResult under REQUEST_CODE_TUHAO. The coin count is sent
     * under KEY_ICON.
     */
    private void openTuhaoForResult(String productId, String icon, String score, String broadcastDesc) {
        Intent intent = new Intent(this, TuhaoActivity.class);
        intent.putExtra(KEY_PRODUCT_ID, productId);
        intent.putExtra(KEY_ICON, icon);
        intent.putExtra(KEY_SCORE, score);
        intent.putExtra(KEY_BROADCAST_DESC, broadcastDesc);
        startActivityForResult(intent, REQUEST_CODE_TUHAO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Acts only on an OK result for the Tuhao request whose broadcast extra is true. The
        // product id comes back in the result under KEY_PRODUCT_ID, and the four extras are stored
        // for later orders as well.
        if (requestCode == REQUEST_CODE_TUHAO && resultCode == RESULT_OK) {
            if (intent.getBooleanExtra("broadcast", false)) {
                genVipTitle = intent.getStringExtra("gen_vip_title");
                genFeed = intent.getStringExtra("gen_feed");
                allowComment = intent.getStringExtra("allow_comment");
                feedContent = intent.getStringExtra("feedContent");
                createOrder(intent.getStringExtra(KEY_PRODUCT_ID), genVipTitle, genFeed, allowComment, feedContent);
            }
        }
    }

    private void loadProducts() {
        // Requests the product list for the "android" platform, keeping the subscription in
        // subscriptions.
        subscriptions.add(
                apiService.getProductList("android")
                        .compose(RxUtil.<HttpResult<PayProduct>>applySchedulers())
                        .subscribe(new ResultCallback<HttpResult<PayProduct>>() {
                            @Override
                            public void onSuccess(HttpResult<PayProduct> payProductHttpResult) {
                                handleProductsResult(payProductHttpResult);
                            }

                            @Override
                            protected void onFailure(ApiException e) {

                            }

                            public void handleProductsResult(HttpResult<PayProduct> result) {
                                // Code 0 with a product list replaces the shown items, and code 0
                                // without data leaves them as they were. Any other code shows the
                                // server message as a toast.
                                if (result.getCode() == 0) {
                                    if (result.getData() != null && result.getData().getProduct() != null) {
                                        // Cleared and refilled in place because productAdapter
                                        // holds this same list instance.
                                        productList.clear();
                                        for (int i = 0; i < result.getData().getProduct().size(); i += 1) {
                                            productList.add(result.getData().getProduct().get(i));
                                        }
                                        productAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    showToast(result.getMsg());
                                }
                            }
                        }));
    }

    private void createOrder(String productId, String genVipTitle, String genFeed, String allowComment, String feedContent) {
        subscriptions.add(apiService.createAliOrder(productId, genVipTitle, genFeed, allowComment, feedContent)
                .compose(RxUtil.<HttpResult<Order>>applySchedulers())
                .subscribe(new ResultCallback<HttpResult<Order>>() {
                    @Override
                    public void onSuccess(HttpResult<Order> orderHttpResult) {
                        handleOrderResult(orderHttpResult);
                    }

                    @Override
                    protected void onFailure(ApiException e) {

                    }

                    public void handleOrderResult(HttpResult<Order> result) {
                        // On code 0 the order is stored before payment starts, so retryOrderQuery
                        // can poll it later; other codes only show a toast.
                        if (result.getCode() == 0) {
                            CoinPayActivity.this.order = result.getData();
                            startAliPay(result.getData());
                        } else {
                            showToast(result.getMsg());
                        }
                    }
                }));
    }

    private void startAliPay(final Order order) {
        // AliPayUtils.pay gets the activity and the order's pay string and runs on the executor
        // thread. Its result string travels back with the order in an AliPayEvent, which the
        // main-thread handler below receives.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = AliPayUtils.pay(CoinPayActivity.this, order.getPayStr());
                de.greenrobot.event.EventBus.getDefault().post(new AliPayEvent(result, order));
            }
        });
    }

    /**
     * An empty result shows the failure alert. Otherwise polling starts only when the result
     * splits on ';' into exactly three parts, the first starting with resultStatus and containing
     * 9000, and the third holding a non-empty out_trade_no. For example,
     * resultStatus={9000};memo={};result={a=1&out_trade_no=42} yields orderId 42. Other non-empty
     * shapes are ignored silently. The parsed id only gates polling, which verifies the order
     * carried by the event.
     */
    public void onEventMainThread(AliPayEvent aliPayEvent) {
        if (!TextUtils.isEmpty(aliPayEvent.getResult())) {
            String aliPayResult = aliPayEvent.getResult();
            String[] datas = aliPayResult.split(";");
            if (datas != null && datas.length == 3
                    && datas[0].startsWith("resultStatus") && datas[0].contains("9000")) {
                if (datas[2].startsWith("result")) {
                    // 成功
                    String result = datas[2].replace("result={", "").replace("}", "");
                    if (!TextUtils.isEmpty(result)) {
                        String[] tempDatas = result.split("&");
                        if (tempDatas != null) {
                            for (String s : tempDatas) {
                                if (s.startsWith("out_trade_no")) {
                                    String orderId = s.replace("out_trade_no=", "");
                                    if (!TextUtils.isEmpty(orderId)) {
                                        retryCount = 30;
                                        // After onSaveInstanceState the dialog is not shown and
                                        // the flag is cleared, so only this one result skips it.
                                        if (!stateSaved) {
                                            showProgressDialogWithMessage(UPDATE_COIN_DELAY, getResources().getString(R.string.update_coin_now));
                                        } else {
                                            stateSaved = false;
                                        }
                                        queryOrderStatus(aliPayEvent.getOrder());
                                        // Stops at the first usable out_trade_no so polling starts
                                        // only once.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            showAlert("失败", "支付宝支付失败");
        }
    }

    /**
     * Asks the server to verify the order and handles the reply by code. Codes other than 10001,
     * 10002, 0 and 1 do nothing and leave the progress dialog open.
     */
    private void queryOrderStatus(final Order order) {
        subscriptions.add(apiService.verifyAliPay(order.getOrderId())
                .compose(RxUtil.<HttpResult<JsonObject>>applySchedulers())
                .subscribe(new ResultCallback<HttpResult<JsonObject>>() {
                    @Override
                    public void onSuccess(HttpResult<JsonObject> jsonObjectHttpResult) {
                        handleOrderStatus(jsonObjectHttpResult);
                    }

                    @Override
                    protected void onFailure(ApiException e) {

                    }

                    public void handleOrderStatus(HttpResult<JsonObject> result) {
                        switch (result.getCode()) {
                            case 10001:
                            case 10002:
                                // Re-queries at once while retryCount is above zero. Starting from
                                // 30, each of the first thirty such replies triggers another
                                // query, so up to 31 queries are made. The reply to the last one
                                // dismisses the dialog and shows the retry alert.
                                if (retryCount > 0) {
                                    queryOrderStatus(order);
                                    retryCount -= 1;
                                } else {
                                    dismissProgressDialog();
                                    showAlert("失败", "请重试...");
                                }
                                break;
                            case 0:
                                dismissProgressDialog();
                                // Code 0 expects data with a string desc, which the success alert
                                // shows, and then asks UserInfoModel to reload the current user's
                                // profile.
                                showAlert("成功", result.getData().get("desc").getAsString());
                                ArrayList<String> uids = new ArrayList<String>();
                                uids.add(SettingManager.getInstance().getUid());
                                UserInfoModel.getInstance().getUserInfo(uids);
                                break;
                            case 1:
                                dismissProgressDialog();
                                showToast(result.getMsg());
                                break;
                        }
                    }
                }));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read by the AliPayEvent handler to decide whether to show the progress dialog.
        stateSaved = true;
    }


}
