package com.zalvotec.common.util;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

/**
 * Pays an order through the AliPay SDK. Blocks until AliPay answers, so it must not run on the
 * main thread.
 */
public class AliPayUtils {

    /**
     * Returns AliPay's result string, "resultStatus={9000};memo={};result={...}" for a paid order.
     */
    public static String pay(Activity activity, String payStr) {
        PayTask payTask = new PayTask(activity);
        return payTask.pay(payStr, true);
    }
}
