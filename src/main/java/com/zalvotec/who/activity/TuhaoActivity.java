/*
 * Reads the product id, coin text and description from the starting intent and shows them, with
 * three check boxes and a text field for the post. Buying packs the choices into a result intent
 * and finishes with RESULT_OK, so the starter reads them only if it used startActivityForResult.
 */
package com.zalvotec.who.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvotec.who.R;

/**
 * The options of a broadcast coin product: a VIP title, a feed post and whether it takes
 * comments. Buying returns them to CoinPayActivity, which orders the product with them.
 */
public class TuhaoActivity extends BaseActivity {

    private String productId;
    private CheckBox genVipTitleBox;
    private CheckBox genFeedBox;
    private CheckBox allowCommentBox;
    private EditText feedContentInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuhao);
        initToolbar();
        setTitle(getResources().getString(R.string.title_tuhao));
        setNavigationIconRes(R.drawable.new_back);
        bindBackNavigation(this);
        setToolbarColor(getResources().getColor(R.color.white));

        Intent intent = getIntent();
        // Only handed back unchanged in the result.
        productId = intent.getStringExtra(CoinPayActivity.KEY_PRODUCT_ID);
        TextView coinView = (TextView) findViewById(R.id.tuhao_coin);
        coinView.setText(getResources().getString(R.string.str_product_coin, intent.getStringExtra(CoinPayActivity.KEY_ICON)));
        TextView descView = (TextView) findViewById(R.id.tuhao_desc);
        descView.setText(intent.getStringExtra(CoinPayActivity.KEY_BROADCAST_DESC));

        genVipTitleBox = (CheckBox) findViewById(R.id.tuhao_gen_vip_title);
        genFeedBox = (CheckBox) findViewById(R.id.tuhao_gen_feed);
        allowCommentBox = (CheckBox) findViewById(R.id.tuhao_allow_comment);
        feedContentInput = (EditText) findViewById(R.id.tuhao_feed_content);
        findViewById(R.id.tuhao_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy();
            }
        });
    }

    private void buy() {
        Intent result = new Intent();
        // The result keys are literal strings; whoever reads the result must use the same names.
        result.putExtra("broadcast", true);
        result.putExtra(CoinPayActivity.KEY_PRODUCT_ID, productId);
        // Check boxes go out as the strings "1" or "0", not booleans; a checked box gives "1".
        result.putExtra("gen_vip_title", genVipTitleBox.isChecked() ? "1" : "0");
        result.putExtra("gen_feed", genFeedBox.isChecked() ? "1" : "0");
        result.putExtra("allow_comment", allowCommentBox.isChecked() ? "1" : "0");
        // The post text is sent even when the feed box is unchecked; an empty field gives an empty
        // string.
        result.putExtra("feedContent", feedContentInput.getText().toString());
        setResult(RESULT_OK, result);
        finish();
    }
}
