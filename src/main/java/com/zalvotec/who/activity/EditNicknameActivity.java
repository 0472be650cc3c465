/*
 * The field starts with the EXTRA_NICKNAME extra. The save button sends its text as a "username"
 * ChangeInfoRequest wrapped in a PublicRequest through InternetClient. The reply is checked first
 * by Tool.handleErrorResponse, then read as JSON for its "answer" and "desc".
 */
package com.zalvotec.who.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.beldavia.Tool;
import com.beldavia.request.ChangeInfoRequest;
import com.beldavia.request.PublicRequest;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.R;
import com.zalvotec.who.event.InputEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits one's own nickname. A change the server accepts is stored and posted as a confirmed
 * InputEvent of type INPUT_TYPE_NICKNAME; a refused one shows the server's reason.
 */
public class EditNicknameActivity extends BaseActivity {
    public static final String EXTRA_NICKNAME = "nickname";
    /**
     * The type set on the posted InputEvent, so that its receivers can tell a nickname edit from
     * other inputs.
     */
    public static final int INPUT_TYPE_NICKNAME = 4097;

    private EditText nicknameEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_nickname);
        initToolbar();
        setTitle(getResources().getString(R.string.label_nickname));
        setNavigationIconRes(R.drawable.new_back);
        bindBackNavigation(this);

        nicknameEt = (EditText) findViewById(R.id.nickname_et);
        nicknameEt.setText(getIntent().getStringExtra(EXTRA_NICKNAME));
        findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text goes out exactly as typed, with no trimming and no empty check.
                changeNickname(nicknameEt.getText().toString());
            }
        });
    }

    /**
     * nickname is final because the callback stores it and posts it after the reply arrives.
     */
    private void changeNickname(final String nickname) {
        ChangeInfoRequest request = new ChangeInfoRequest("username", nickname);
        InternetClient.getInstance(getApplicationContext()).postRequest(new PublicRequest(request),
                new InternetClient.NetworkCallback<String>() {
                    @Override
                    public void onSuccess(RequestBase<String> request, String response) {
                        // Any nonzero result from Tool.handleErrorResponse stops handling here,
                        // before the JSON is read.
                        if (Tool.handleErrorResponse(response) != 0) {
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(response);
                            // getString throws when "answer" is absent, which lands in the catch
                            // below and leaves the screen open with nothing shown. Any value other
                            // than "fail" counts as accepted.
                            if ("fail".equals(json.getString("answer"))) {
                                Toast.makeText(EditNicknameActivity.this, json.optString("desc"), Toast.LENGTH_SHORT).show();
                            } else {
                                SettingManager.getInstance().setName(nickname);
                                InputEvent event = new InputEvent();
                                event.type = INPUT_TYPE_NICKNAME;
                                event.confirmed = true;
                                // event.text carries the nickname that was sent, not one read back
                                // from the server.
                                event.text = nickname;
                                EventBus.getDefault().post(event);
                                // The screen closes only on acceptance, so after a refusal the
                                // user can correct the name and save again.
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A network failure does nothing: the screen stays open and no message is
                    // shown.
                    @Override
                    public void onFailed(RequestBase<String> request, NetworkResponse response) {
                    }
                });
    }
}
