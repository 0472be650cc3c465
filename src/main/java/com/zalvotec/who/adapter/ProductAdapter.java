/*
 * Fills each coin-product row with its coin count and price, each through its own format string. A
 * description line appears only for products whose broadcast flag is the string "1".
 */
package com.zalvotec.who.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalvotec.model.PayProduct;
import com.zalvotec.who.R;

import java.util.List;

/**
 * One coin product a row: its coins, its price, and for a broadcast product what the broadcast
 * gives.
 */
public class ProductAdapter extends WanbaBaseAdapter<PayProduct.ProductBean> {

    public ProductAdapter(Context context, List<PayProduct.ProductBean> products, int itemLayoutId) {
        super(context, products, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder h, PayProduct.ProductBean product, int position) {
        h.setText(R.id.product_coin, context.getString(R.string.str_product_coin, product.getCoinCount()));
        h.setText(R.id.product_price, context.getString(R.string.str_product_price, product.getPrice()));
        TextView descView = h.getView(R.id.product_desc);
        // The flag is compared as a string, so any other value, null included, hides the line. The
        // else branch has to reset visibility because a recycled row may still show an earlier
        // product's description.
        if ("1".equals(product.getBroadcast())) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(product.getBroadcastDesc());
        } else {
            descView.setVisibility(View.GONE);
        }
    }
}
