/*
 * Lets the user write an anonymous letter to the user whose id arrives in the launching intent's
 * "toUid" extra, and post it once they accept a coin cost. The forward menu item opens a
 * confirmation dialog that shows the cost from SettingManager. Confirming calls sendLetter, which
 * wraps an AnonymousMailRequest in a PublicRequest and posts it through InternetClient. The
 * server's "desc" text is toasted, and the screen closes only when "answer" is "success".
 * recipientUid and letterInput are set in onCreate and read later by sendLetter.
 */
package com.zalvotec.who.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.beldavia.Tool;
import com.beldavia.request.AnonymousMailRequest;
import com.beldavia.request.PublicRequest;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.R;
import com.zalvotec.who.widget.SimpleAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class AnonymousMailActivity extends BaseActivity {
    private EditText letterInput;
    private String recipientUid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anonymous_mail);
        // Read once at creation; if the extra is absent this is null and is still passed into the
        // request.
        recipientUid = getIntent().getStringExtra("toUid");
        initToolbar();
        initActionBar();
        letterInput = (EditText) findViewById(R.id.edit_anony_mail);
    }

    private void initActionBar() {
        setTitle(getResources().getString(R.string.str_anonymous_letter));
        setNavigationIconRes(R.drawable.new_back);
        bindBackNavigation(this);
        setToolbarColor(getResources().getColor(R.color.white));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // menu_forward supplies item_forward, the item onOptionsItemSelected turns into the cost
        // dialog.
        getMenuInflater().inflate(R.menu.menu_forward, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // A null item, or any other id, falls through to the base class.
        if (item != null && item.getItemId() == R.id.item_forward) {
            showCostDialog();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }


    private void showCostDialog() {

        String toastMessage = getResources().getString(R.string.need_cost);
        String cost = SettingManager.getInstance().getAnonymousMailCost();
        String state = getResources().getString(R.string.str_jinbi);
        // The body joins the need_cost text, the cost string and the currency text with no
        // separators.
        SimpleAlertDialog alertDialog = new SimpleAlertDialog(this, getResources().getString(R.string.str_tips),toastMessage + cost + state);
        alertDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is only checked for emptiness after confirmation, so the cost dialog
                // appears even when the box is empty.
                sendLetter();
            }
        });
        alertDialog.show();

    }

    private void sendLetter() {
        // TextUtils.isEmpty is true only for a zero-length string, so text made only of spaces is
        // still sent.
        if (!TextUtils.isEmpty(letterInput.getText().toString())) {
            InternetClient client = InternetClient.getInstance(this);
            AnonymousMailRequest anonymousMailRequest = new AnonymousMailRequest(recipientUid, letterInput.getText().toString());
            PublicRequest publicRequest = new PublicRequest(anonymousMailRequest);
            client.postRequest(publicRequest, new InternetClient.NetworkCallback() {
                @Override
                public void onSuccess(RequestBase request, Object result) {
                    // The result is cast to String; handleResponse is a helper on this callback,
                    // not an override.
                    handleResponse(request, (String) result);
                }

                public void handleResponse(RequestBase<String> request, String result) {
                    // Only a 0 from Tool.handleErrorResponse leads to parsing; for any other value
                    // nothing more happens here.
                    if (Tool.handleErrorResponse(result) == 0) {
                        try {
                            JSONObject object = new JSONObject(result);
                            final String answerState = object.getString("answer");
                            final String mes = object.getString("desc");
                            // The toast is posted through runOnUiThread so it shows on the main
                            // thread whatever thread delivers the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AnonymousMailActivity.this, mes, Toast.LENGTH_SHORT).show();
                                }
                            });
                            // Only the exact string "success" closes the screen; otherwise the
                            // typed letter stays so the user can try again.
                            if ("success".equals(answerState)) {
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(RequestBase request, NetworkResponse error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AnonymousMailActivity.this, getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } else {
            // Shown without a network call when the input box is empty.
            Toast.makeText(this, getResources().getString(R.string.please_input_love_letter), Toast.LENGTH_SHORT).show();
        }
    }


}
