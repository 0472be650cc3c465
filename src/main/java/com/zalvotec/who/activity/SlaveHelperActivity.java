/*
 * Help screen with a titled white toolbar and back navigation. Its menu item opens
 * SlaveMoreActivity, passing a URL from SettingManager's slave FAQ setting under the jmpUrl extra.
 */
package com.zalvotec.who.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.R;

/**
 * 仆人帮助页面
 */
public class SlaveHelperActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slave_helper);
        initToolbar();
        initActionBar();
    }

    private void initActionBar() {
        setTitle(getResources().getString(R.string.str_help));
        setNavigationIconRes(R.drawable.new_back);
        bindBackNavigation(this);
        setToolbarColor(getResources().getColor(R.color.white));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_more, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;
        if (item != null) {
            switch (item.getItemId()) {
                case R.id.item_more:
                    Intent   intent = new Intent(SlaveHelperActivity.this, SlaveMoreActivity.class);
                    // The key must match the one SlaveMoreActivity.readJmpUrl reads.
                    intent.putExtra("jmpUrl", SettingManager.getInstance().getFaqSlave());
                    startActivity(intent);
                    isHandled = true;
                    break;
            }
        }
        if (!isHandled) {
            // Items not handled here, and a null item, fall back to the superclass.
            isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }
}
