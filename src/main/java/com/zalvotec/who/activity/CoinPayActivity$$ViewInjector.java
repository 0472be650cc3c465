/*
 * Binds CoinPayActivity's retry text and product list from the source by id, and clears both
 * references again on reset.
 */
package com.zalvotec.who.activity;

import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvotec.who.R;

public class CoinPayActivity$$ViewInjector {
    /**
     * findRequiredView fails with the quoted field name when an id is absent.
     */
    public static void inject(ButterKnife.Finder finder, CoinPayActivity target, Object source) {
        target.payRetry = (TextView) finder.findRequiredView(source, R.id.pay_retry, "field 'payRetry'");
        target.productListView = (ListView) finder.findRequiredView(source, R.id.product_list_view, "field 'productListView'");
    }

    public static void reset(CoinPayActivity target) {
        target.payRetry = null;
        target.productListView = null;
    }
}
