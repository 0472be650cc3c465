/*
 * On launch, either forwards straight to MainActivity or shows the login form, based on
 * SettingManager's logged-in flag and a retry_login extra that forces the form. Phone login hands
 * the input to UserInfoModel and waits for a PhoneLoginEvent on the EventBus; success sets the
 * flag and opens the home screen, and failure shows a message. WeChat login asks WeixinAuthKeeper
 * for authorisation and continues only if a code is already stored.
 */
package com.zalvotec.who.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvotec.model.UserInfoModel;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.BaseActivity;
import com.zalvotec.who.activity.MainActivity;
import com.zalvotec.who.event.PhoneLoginEvent;
import com.zalvotec.who.weixin.WeixinAuthKeeper;

import de.greenrobot.event.EventBus;

/**
 * The launcher: a logged-in account goes straight to the home screen; otherwise the user logs in
 * by phone and password, or by WeChat. A forced re-login shows why it happened.
 */
public class SplashActivity extends BaseActivity {
    private TextView messageView;
    private EditText phoneEdit;
    private EditText passwordEdit;

    @Override
    protected boolean isSlidingEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the int 1 forces the form; a missing extra reads as 0.
        boolean retryLogin = getIntent().getIntExtra("retry_login", 0) == 1;
        if (!retryLogin && SettingManager.getInstance().isLoggedIn()) {
            openMain();
            // Returning here skips the layout and the EventBus registration, which is why
            // onDestroy checks isRegistered.
            return;
        }
        setContentView(R.layout.activity_splash);
        messageView = (TextView) findViewById(R.id.login_message);
        phoneEdit = (EditText) findViewById(R.id.phone);
        passwordEdit = (EditText) findViewById(R.id.password);
        if (retryLogin) {
            // Shows the reason passed by whoever asked for the re-login.
            messageView.setText(getIntent().getStringExtra("retry_login_desc"));
        }
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageView.setText(R.string.logging_in);
                // The result comes back later as the PhoneLoginEvent handled below.
                UserInfoModel.getInstance().registeByPhone(phoneEdit.getText().toString(), passwordEdit.getText().toString());
            }
        });
        findViewById(R.id.weixin_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeixinAuthKeeper.requestAuth(SplashActivity.this);
                // Reads the stored code straight after the request; when none is stored yet, the
                // tap does nothing more.
                if (!TextUtils.isEmpty(WeixinAuthKeeper.getAuthCode(SplashActivity.this))) {
                    // the home screen signs in with the code
                    SettingManager.getInstance().setLoggedIn(true);
                    openMain();
                }
            }
        });
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus calls this on the main thread because of the onEventMainThread name, so the views
     * can be touched directly.
     */
    public void onEventMainThread(PhoneLoginEvent event) {
        if (event.isSuccess()) {
            SettingManager.getInstance().setLoggedIn(true);
            openMain();
        } else {
            // Falls back to the generic failure text when the event has no message.
            messageView.setText(TextUtils.isEmpty(event.getMessage()) ? getString(R.string.login_failed) : event.getMessage());
        }
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the login screen from the back stack.
        finish();
    }
}
