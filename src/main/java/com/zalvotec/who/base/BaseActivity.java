package com.zalvotec.who.base;

import android.os.Bundle;

/**
 * A screen that names its layout and sets up its views in initViews, after the layout is set.
 */
public abstract class BaseActivity extends com.zalvotec.who.activity.BaseActivity {

    protected abstract int getLayoutId();

    protected abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
    }
}
