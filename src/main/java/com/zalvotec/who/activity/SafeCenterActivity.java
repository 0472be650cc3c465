/*
 * Two buttons drive two separate requests. The code button posts a RetrieveVcodeRequest for the
 * trimmed number through InternetClient, and the bind button sends the number and code to
 * apiService.checkPhoneNumber as an Rx call added to subscriptions. Only a reply whose "code" is 0
 * stores the number, posts BindPhoneEvent(true) and closes the screen. Other replies and failures
 * show the server's message or a network error. Nothing links the two calls, so a code can be
 * entered without first tapping the code button.
 */
package com.zalvotec.who.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.beldavia.request.PublicRequest;
import com.beldavia.request.RetrieveVcodeRequest;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.common.util.RxUtil;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.ResultCallback;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.who.R;
import com.zalvotec.who.event.BindPhoneEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account's safety: binds a phone number to it with a code sent by SMS (extra "type": the kind
 * of code asked for).
 */
public class SafeCenterActivity extends BaseActivity {
    private EditText phoneEdit;
    private EditText codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_center);
        phoneEdit = (EditText) findViewById(R.id.phone_et);
        codeEdit = (EditText) findViewById(R.id.code_et);
        findViewById(R.id.get_code_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        findViewById(R.id.bind_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone();
            }
        });
    }

    private void sendCode() {
        String phone = phoneEdit.getText().toString().trim();
        // An empty or all-space number stops here with a prompt, before any request is made.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.str_input_phone, Toast.LENGTH_SHORT).show();
            return;
        }
        // The "type" extra defaults to 0 when absent and goes to the server as a decimal string,
        // so 2 becomes "2".
        RetrieveVcodeRequest request = new RetrieveVcodeRequest(phone, String.valueOf(getIntent().getIntExtra("type", 0)));
        InternetClient.getInstance(this).postRequest(new PublicRequest(request), new InternetClient.NetworkCallback<String>() {
            @Override
            public void onSuccess(RequestBase<String> request, String response) {
                // Any reply counts as sent, because the response body is not read.
                Toast.makeText(SafeCenterActivity.this, R.string.str_code_sent, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(RequestBase<String> request, NetworkResponse response) {
                Toast.makeText(SafeCenterActivity.this, R.string.tips_network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void bindPhone() {
        // phone is final because the callback stores it after the server accepts the code.
        final String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        // Both fields must be non-empty. A blank in either one shows the phone prompt, even when
        // only the code is missing.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            Toast.makeText(this, R.string.str_input_phone, Toast.LENGTH_SHORT).show();
            return;
        }
        subscriptions.add(apiService.checkPhoneNumber(phone, code)
                .compose(RxUtil.<String>applySchedulers())
                .subscribe(new ResultCallback<String>() {
                    @Override
                    protected void onSuccess(String response) {
                        JSONObject answer = parse(response);
                        // A body that is not JSON parses to an empty object, which has no "code"
                        // and so also ends here. For example, {"code":3,"msg":""} shows the
                        // network error text, and {"code":3,"msg":"bad"} shows "bad".
                        if (!answer.has("code") || answer.optInt("code") != 0) {
                            Toast.makeText(SafeCenterActivity.this, TextUtils.isEmpty(answer.optString("msg"))
                                    ? getString(R.string.tips_network_error) : answer.optString("msg"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The number stored is the trimmed one that was sent, not one read back
                        // from the reply.
                        SettingManager.getInstance().setPhoneNumber(phone);
                        EventBus.getDefault().post(new BindPhoneEvent(true));
                        Toast.makeText(SafeCenterActivity.this, R.string.str_phone_bound, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                        // An empty error message falls back to the network error text, the same
                        // rule used for a refused reply.
                        Toast.makeText(SafeCenterActivity.this, TextUtils.isEmpty(e.getErrorMessage())
                                ? getString(R.string.tips_network_error) : e.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    /**
     * The answer {"code":0,"msg":".."}: a code other than 0 refuses the code entered.
     */
    private static JSONObject parse(String response) {
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            // parse never returns null: an unparsable body yields an empty object, so onSuccess
            // can call has and opt on it without a null check.
            return new JSONObject();
        }
    }
}
