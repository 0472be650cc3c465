/*
 * Shows the app name with its version and a tappable user-protocol line, and opens the privacy
 * page in BrowserActivity when that line is tapped. onCreate inflates the layout and injects the
 * views before initToolbar and the text setters run, because those helpers write into the injected
 * views.
 */
package com.zalvotec.who.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.zalvotec.protocol.manager.AppRuntimeManager;
import com.zalvotec.who.R;

public class AboutActivity extends BaseActivity{


    @InjectView(R.id.wanba_version)
    TextView wanbaVersion;

    @InjectView(R.id.user_protocol)
    TextView userProtocol;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ButterKnife.inject(this);
        initToolbar();
        setupTitleBar();
        showAppInfo();
    }

    private void setupTitleBar() {
        // The title is the about label followed directly by the app name, with no space between
        // them.
        setTitle(getResources().getString(R.string.str_about)+getResources().getString(R.string.app_name));
        setNavigationIconRes(R.drawable.new_back);
        bindBackNavigation(this);
        setToolbarColor(getResources().getColor(R.color.white));
    }

    private void showAppInfo(){
        String name = getResources().getString(R.string.app_name);
        String version = AppRuntimeManager.getInstance().getVersionName();
        wanbaVersion.setText(name+" "+version);
        userProtocol.setText(getResources().getString(R.string.app_name)+ getResources().getString(R.string.str_user_protocol));
    }

    @OnClick(R.id.user_protocol)
    public void openPrivacyPolicy() {
        Intent intent = new Intent(this, BrowserActivity.class);
        // The page address is passed under the jmpUrl extra and the heading under the title extra,
        // both as strings.
        intent.putExtra("jmpUrl", "http://game.example/intro/privacy");
        intent.putExtra("title", getResources().getString(R.string.str_user_protocol));
        startActivity(intent);
    }

}
