// Plain stand-in for the AliPay SDK's PayTask (the billing service is not rebuilt): it takes the
// order string and answers as the SDK does, "resultStatus={..};memo={..};result={..}". It answers
// unpaid (6001, cancelled) unless a test's own call to setPaid(true) has set it paid; then it
// answers 9000 with the order string and success="true", as a paid order does.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: whether the orders handed over from now on are paid.
     */
    public static void setPaid(boolean paid) {
        PayTask.paid = paid;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (!paid) {
            return "resultStatus={6001};memo={操作已经取消。};result={}";
        }
        return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
    }
}
