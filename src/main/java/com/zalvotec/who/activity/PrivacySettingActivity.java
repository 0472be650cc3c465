/*
 * Shows and changes the user's location privacy setting, default or anonymous, stored on the
 * server. initViews loads the current state and marks one of two checkmarks. Each tap moves the
 * checkmark at once and sends the choice, and a failed save reloads the server's state. The codes
 * read back and the codes written differ, so the two pairs of constants must not be swapped.
 */
package com.zalvotec.who.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.zalvotec.protocol.network.ResultCallback;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.response.HttpResult;
import com.zalvotec.who.R;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 隐私设置
 */

public class PrivacySettingActivity extends com.zalvotec.who.base.BaseActivity {

    @InjectView(R.id.default_check)
    ImageView defaultCheck;
    @InjectView(R.id.anonymous_check)
    ImageView anonymousCheck;

    /**
     * Values read from the privacyState field: 0 means default and 1 means anonymous.
     */
    private static final int stateDefault = 0;
    private static final int stateAnonymous = 1;
    /**
     * Values sent when saving: default is 2 and anonymous is 1. So a server state of 0 shows
     * default, and tapping default sends 2.
     */
    private static final int choiceDefault = 2;
    private static final int choiceAnonymous = 1;
    private static final String KEY_PRIVACY_STATE = "privacyState";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy_setting;
    }

    @Override
    protected void initViews() {
        ButterKnife.inject(this);
        initToolbar();
        this.setTitle("隐私设置");
        loadPrivacyState();
    }

    /**
     * The checkmark is switched right away, before the server answers; onFailure in
     * savePrivacyState restores the server's value.
     */
    @OnClick({R.id.default_layout, R.id.anonymous_layout})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.default_layout:
                savePrivacyState(choiceDefault);
                defaultCheck.setVisibility(View.VISIBLE);
                anonymousCheck.setVisibility(View.GONE);
                break;
            case R.id.anonymous_layout:
                savePrivacyState(choiceAnonymous);
                defaultCheck.setVisibility(View.GONE);
                anonymousCheck.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void loadPrivacyState() {
        // Results are observed on the main thread, so the callback can change the views directly.
        // A failed load is silent and leaves both checkmarks as they were.
        subscriptions.add(apiService.getLbsPrivacy().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ResultCallback<String>() {
                    @Override
                    protected void onSuccess(String data) {
                        handleResponse(data);
                    }

                    @Override
                    protected void onFailure(ApiException apiException) {
                    }

                    protected void handleResponse(String result) {
                        // The state value is read as a string and parsed to an int. A missing key
                        // or bad JSON is only logged, and any value other than 0 or 1 changes no
                        // view.
                        int state = -1;
                        try {
                            JSONObject object = new JSONObject(result);
                            state = Integer.parseInt(object.getString(KEY_PRIVACY_STATE));
                            switch (state){
                                case stateDefault:
                                    defaultCheck.setVisibility(View.VISIBLE);
                                    anonymousCheck.setVisibility(View.GONE);
                                    break;
                                case stateAnonymous:
                                    defaultCheck.setVisibility(View.GONE);
                                    anonymousCheck.setVisibility(View.VISIBLE);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }));
    }

    /**
     * choice must use the write codes: choiceDefault or choiceAnonymous. The reply is not
     * inspected; on failure the user is told and the checkmarks are reloaded from the server.
     */
    public void savePrivacyState(int choice) {
        subscriptions.add(apiService.updateLbsPrivacy(choice).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ResultCallback<HttpResult>() {
                    @Override
                    protected void onSuccess(HttpResult data) {
                        handleResult(data);
                    }

                    @Override
                    protected void onFailure(ApiException apiException) {
                        Toast.makeText(PrivacySettingActivity.this, "隐私设置保存失败", Toast.LENGTH_SHORT).show();
                        loadPrivacyState();
                    }

                    protected void handleResult(HttpResult result) {

                    }
                }));
    }
}
