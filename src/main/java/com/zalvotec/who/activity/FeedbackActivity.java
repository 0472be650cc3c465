/*
 * Collects a free-text suggestion and posts it with device and app details. send checks the text,
 * shows a progress tip, builds a SuggestionRequest and posts it through InternetClient. On a good
 * response it toasts success and closes; on a network failure it toasts failure and stays open.
 * Toasts and finish are posted through a Handler made on the main thread.
 */
package com.zalvotec.who.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.beldavia.Tool;
import com.beldavia.request.PublicRequest;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.common.util.TipsDialog;
import com.zalvotec.config.Config;
import com.zalvotec.protocol.manager.AppRuntimeManager;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.api.SuggestionRequest;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;

public class FeedbackActivity extends BaseActivity {

    @InjectView(R.id.tips)
    protected EditText tips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initToolbar();

        initActionBar();
        // Runs after setContentView so the tips view can be found; send reads tips, which stays
        // null until this runs.
        ButterKnife.inject(this);
    }

    private void initActionBar() {
        setTitle(getResources().getString(R.string.str_feedback));
        setNavigationIconRes(R.drawable.new_back);
        bindBackNavigation(this);
        setTitleTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Created while the activity is built on the main thread, so its posts run on the UI thread
     * whatever thread the network callback uses.
     */
    private Handler handler = new Handler();

    @OnClick(R.id.send)
    protected void send() {
        String content = tips.getText().toString();
        // Empty text shows a hint and sends nothing.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(getApplicationContext(), R.string.suggestion_empty, Toast.LENGTH_LONG).show();
            return;
        }

        // The tip stays up for at most DEFAULT_DURATION (10 s). When handleErrorResponse is
        // non-zero it is never dismissed early, so it waits out the timeout.
        TipsDialog.getInstance().showWithDuration(this, getResources().getString(R.string.str_tijiaoing), TipsDialog.DEFAULT_DURATION);
        // Arguments in order: platform "Android", the text, the SDK level as a string, the user
        // id, the app version, and the device info joined to the model with ";".
        SuggestionRequest request = new SuggestionRequest("Android", content, "" + Build.VERSION.SDK_INT,
                SettingManager.getInstance().getUid(), AppRuntimeManager.getInstance().getAppVersion(),
                AppRuntimeUtils.getDeviceInfo(getApplicationContext()) + ";" + Build.MODEL);

        PublicRequest publicRequest = new PublicRequest(request);

        InternetClient.getInstance(getApplicationContext()).postRequest(publicRequest, new InternetClient.NetworkCallback<String>() {
            @Override
            public void onSuccess(RequestBase<String> request, String response) {
                // A non-zero result shows no toast and keeps the page open.
                if (Tool.handleErrorResponse(response) == 0) {
                    TipsDialog.getInstance().dismiss();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), R.string.suggestion_success, Toast.LENGTH_LONG).show();
                            // Closes only after the success toast is shown, so the message stays
                            // visible while the page goes away.
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onFailed(RequestBase<String> request, NetworkResponse response) {
                // The page stays open with the text kept, so the user can retry.
                TipsDialog.getInstance().dismiss();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), R.string.suggestion_failed, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }


    @OnClick(R.id.faq_tv)
    public void toFAQ() {
        // Opens a web page titled "常见问题" at the configured FAQ URL.
        startActivity(IntentManager.createWebIntent(this, "常见问题", Config.faqUrl));
    }
}
