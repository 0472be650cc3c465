/*
 * Settings screen with three taps: one opens the privacy settings, one the about page, and one
 * logs out. Logging out ends the session, clears the cached user, resets App.timestamp and
 * restarts at the splash screen in a fresh task, so no earlier screen is left behind the back
 * button.
 */
package com.zalvotec.who.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.model.UserInfoModel;
import com.zalvotec.who.App;
import com.zalvotec.who.R;

/**
 * Settings: the privacy setting, the about page and logging out, which clears the account and
 * goes back to the launcher.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The splash screen is started by this fully qualified name, so the string must match the real
     * class or the start fails with ActivityNotFoundException.
     */
    private static final String SPLASH_ACTIVITY = "com.zalvotec.who.login.SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initToolbar();
        setTitle(getResources().getString(R.string.str_setting));
        setNavigationIconRes(R.drawable.new_back);
        bindBackNavigation(this);
        findViewById(R.id.privacy_item).setOnClickListener(this);
        findViewById(R.id.about_item).setOnClickListener(this);
        findViewById(R.id.logout_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.privacy_item:
                startActivity(new Intent(this, PrivacySettingActivity.class));
                break;
            case R.id.about_item:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.logout_btn:
                logout();
                break;
        }
    }

    /**
     * Account state is cleared before the splash starts. NEW_TASK with CLEAR_TASK drops every
     * activity in the task, and finish ends this one as well.
     */
    private void logout() {
        AppRuntimeUtils.logout();
        UserInfoModel.getInstance().clearUserInfo();
        App.timestamp = null;
        startActivity(new Intent().setClassName(this, SPLASH_ACTIVITY)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
