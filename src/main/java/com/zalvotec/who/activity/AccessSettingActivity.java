/*
 * Edits a room's access rules: quick join and password entry, which the two toggles keep mutually
 * exclusive, plus a password field with a copy-to-clipboard button. Starting values arrive as
 * string intent extras and are parsed into int flags. They are pushed into the views, and only
 * then are the toggle listeners attached. The save menu item checks the password and sends all
 * values through the base class's API service, and on success the screen finishes with RESULT_OK.
 */
package com.zalvotec.who.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalvotec.protocol.network.ApiResultCallBack;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.exception.ResultException;
import com.zalvotec.who.R;
import com.zalvotec.who.widget.ToggleButton;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AccessSettingActivity extends BaseActivity {
    @InjectView(R.id.quick_join_toggle)
    ToggleButton quickJoinToggle;

    @InjectView(R.id.password_toggle)
    ToggleButton passwordToggle;

    @InjectView(R.id.edit_password)
    EditText editPassword;

    @InjectView(R.id.btn_copy)
    Button copy;

    @InjectView(R.id.input_password_layout)
    RelativeLayout inputPasswordLayout;

    /**
     * These are the keys under which the starting values are read as strings. "1" means on, while
     * other numbers leave the feature off.
     */
    public static final String ALLOW_QUICK_JOIN_EXTRA = "allow_quick_join";
    public static final String PASSWORD_ENABLE_EXTRA = "password_enable";
    public static final String PASSWORD_EXTRA = "password";
    /**
     * These are int flags where 1 means on. The toggle listeners keep them in step with the
     * switches, and saveSettings sends them as strings.
     */
    private int allowQuickJoin;
    private int passwordEnable;
    private String password;
    private String roomId2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_setting);
        // This must run before applyInitialState, which turns these fields into toggle states.
        readIntentExtras();
        ButterKnife.inject(this);
        initToolbar();
        initTitleBar();
        applyInitialState();
        // Listeners are attached last, so setting the initial toggle states cannot run the
        // exclusion logic and rewrite the flags.
        bindListeners();
    }

    private void readIntentExtras() {
        roomId2 = getIntent().getStringExtra("roomId");

        // A missing or empty extra defaults to 0. A non-numeric value makes parseInt throw
        // NumberFormatException, which propagates out of onCreate.
        if (!TextUtils.isEmpty(getIntent().getStringExtra(ALLOW_QUICK_JOIN_EXTRA))) {
            allowQuickJoin = Integer.parseInt(getIntent().getStringExtra(ALLOW_QUICK_JOIN_EXTRA));
        } else {
            allowQuickJoin = 0;
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra(PASSWORD_ENABLE_EXTRA))) {
            passwordEnable = Integer.parseInt(getIntent().getStringExtra(PASSWORD_ENABLE_EXTRA));
        } else {
            passwordEnable = 0;
        }
        password = getIntent().getStringExtra(PASSWORD_EXTRA);
    }

    private void initTitleBar() {
        setNavigationIconRes(R.drawable.new_back);
        bindBackNavigation(this);
        setToolbarColor(getResources().getColor(R.color.white));
        setTitle(R.string.str_access_control);
    }

    private void applyInitialState() {
        // Both flags are applied as given, so if both extras are 1, both toggles start on.
        // Exclusion is only enforced by later taps.
        if(allowQuickJoin == 1){
            quickJoinToggle.setToggleOn();
        }else {
            quickJoinToggle.setToggleOff();
        }
        if(passwordEnable == 1){
            passwordToggle.setToggleOn();
            inputPasswordLayout.setVisibility(View.VISIBLE);
        }else {
            passwordToggle.setToggleOff();
            inputPasswordLayout.setVisibility(View.GONE);
        }
        // A null or empty password leaves the field as the layout defines it.
        if (!TextUtils.isEmpty(password)) {
            editPassword.setText(password);
        }
    }

    private void bindListeners() {
        quickJoinToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggleChanged(boolean on) {
                // Turning quick join on also forces password access off and hides the password
                // row. Turning it off changes nothing else.
                if (on) {//開啟快速申請
                    allowQuickJoin = 1;
                    passwordEnable = 0;
                    passwordToggle.setToggleOff();
                    inputPasswordLayout.setVisibility(View.GONE);
                } else {
                    allowQuickJoin = 0;
                }
            }
        });

        passwordToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

            @Override
            public void onToggleChanged(boolean on) {
                // This mirrors the quick-join listener: enabling password access shows the input
                // row and forces quick join off.
                if (on) {//開啟密碼訪問
                    passwordEnable = 1;
                    inputPasswordLayout.setVisibility(View.VISIBLE);
                    allowQuickJoin = 0;
                    quickJoinToggle.setToggleOff();
                } else {
                    passwordEnable = 0;
                    inputPasswordLayout.setVisibility(View.GONE);
                }
            }
        });

        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) AccessSettingActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                // This copies whatever the field holds at the moment, even if it is empty or not
                // yet saved.
                cmb.setText(editPassword.getText().toString());
                //復制成功
                Toast.makeText(AccessSettingActivity.this, AccessSettingActivity.this.getResources().getString(R.string.str_already_copy), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_access_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Only the save item is consumed here. Any other item, including a null one, goes to the
        // superclass.
        if (item != null && item.getItemId() == R.id.menu_save) {
            result = true;
            saveSettings();
            return result;
        }
        result = super.onOptionsItemSelected(item);
        return result;
    }

    private void saveSettings() {
        if (passwordEnable == 1) {//開啟了密碼訪問則密碼不能為空
            if (TextUtils.isEmpty(editPassword.getText().toString())) {
                Toast.makeText(AccessSettingActivity.this, AccessSettingActivity.this.getResources().getString(R.string.str_password_not_null), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The password is sent only while password access is on; otherwise null is passed. The
        // request runs on the IO scheduler, its callbacks run on the main thread, and the
        // subscription is added to the base class's subscriptions.
        subscriptions.add(apiService.changeRoomInfo(roomId2, String.valueOf(allowQuickJoin), String.valueOf(passwordEnable), passwordEnable == 0 ? null : editPassword.getText().toString()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiResultCallBack<String>() {

            public void onNext(String s) {
                handleResult(s);
            }

            public void onCompleted() {
            }

            // Transport failures show a generic network-error toast, while result errors in
            // onResultError show the server's own message instead.
            protected void onError(ApiException e) {
                Toast.makeText(AccessSettingActivity.this, AccessSettingActivity.this.getResources().getString(R.string.tips_network_error), Toast.LENGTH_SHORT).show();
            }

            protected void onResultError(ResultException e) {
                Toast.makeText(AccessSettingActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }));
    }

    /**
     * The reply body is not read. The caller receives RESULT_OK with the same intent that started
     * this screen, so its extras still hold the values passed in, not the ones just saved.
     */
    void handleResult(String result) {
        Intent it = getIntent();
        setResult(RESULT_OK, it);
        finish();
    }
}
