/*
 * Lets the user send roses to the user whose id arrives in the "toUid" intent extra, either by
 * typing a count or by using a rose offered in a grid. onCreate wires the views and calls
 * loadRoseList, whose response goes to parseRoseList, which fills roseList and attaches a
 * RoseAdapter to the grid. Tapping a grid cell only copies its count into the input box. The
 * action bar's OK button sends the typed count, and the adapter's present callback sends a rose's
 * own count and id; both go through sendRose. A successful send either shows a message or pushes a
 * chat command to the recipient, then closes the screen.
 */
package com.zalvotec.who.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldavia.Tool;
import com.beldavia.request.PublicRequest;
import com.beldavia.request.RoseListRequest;
import com.beldavia.request.SendRoseToUserRequest;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.common.util.NumberInputFilter;
import com.zalvotec.common.util.XMPPCmdHelper;
import com.zalvotec.model.Rose;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.xmpp.message.message.ChatPacketExtension;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.RoseAdapter;
import com.zalvotec.who.widget.WanbaActionBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing the adapter's listener lets each grid row send its rose directly through
 * onPresentRoseClick, without going through the input box.
 */
public class RomanticActivity extends BaseActivity implements RoseAdapter.OnPresentRoseClickListener{
    private EditText roseCountInput;
    private GridView roseGridView;
    private List<Rose> roseList;
    private RoseAdapter roseAdapter;
    private WanbaActionBar actionBar;
    private TextView giftTips;

    /**
     * Recipient id, read once in onCreate; it is used both in the send request and as the chat
     * command target, and is null if the extra was not supplied.
     */
    private String toUid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_romantic);
        toUid = getIntent().getStringExtra("toUid");
        initActionBar();
        roseCountInput = (EditText) findViewById(R.id.input_rose);
        InputFilter[] filters = {new NumberInputFilter()};
        roseCountInput.setFilters(filters);
        roseCountInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap puts the caret after the last digit, so new typing appends to the
                // current count rather than landing mid-number.
                roseCountInput.setSelection(roseCountInput.getText().length());
            }
        });
        giftTips = (TextView)findViewById(R.id.gift_tips);
        // The tip text from settings is shown only when non-empty; otherwise the view is GONE so
        // it takes no layout space.
        if (!TextUtils.isEmpty(SettingManager.getInstance().getGiftTips())) {
            giftTips.setVisibility(View.VISIBLE);
            giftTips.setText(SettingManager.getInstance().getGiftTips());
        }else {
            giftTips.setVisibility(View.GONE);
        }
        roseGridView = (GridView) findViewById(R.id.rose_grid_view);
        // Only the click listener is set here; the grid gets its adapter later, in parseRoseList,
        // once the list has loaded.
        initRoseGrid();
        // The list must exist before loadRoseList, because parsing appends into it.
        roseList = new ArrayList<>();
        loadRoseList();
    }

    private void initActionBar() {
        actionBar = (WanbaActionBar) findViewById(R.id.action_bar);
        actionBar.setLeftAction(R.drawable.rank_back_icon);
        actionBar.getNavIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RomanticActivity.this.onBackPressed();
            }
        });
        actionBar.setMiddleAction(WanbaActionBar.Type.TEXT, 0, getResources().getString(R.string.str_send_gift), getResources().getColor(R.color.color_fff0d2));
        actionBar.setRightAction(WanbaActionBar.Type.TEXT, 0, getResources().getString(R.string.str_ok), getResources().getColor(R.color.color_fff0d2));

        actionBar.getRightAction().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field or a value of zero or less shows a toast and sends nothing; for
                // example "0" or "000" is rejected here.
                if (TextUtils.isEmpty(roseCountInput.getText().toString()) || Integer.valueOf(roseCountInput.getText().toString()) <= 0) {
                    Toast.makeText(RomanticActivity.this, getResources().getString(R.string.str_input_rose_count), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Leading zeros are stripped before sending, so "007" is sent as "7"; the id is
                // null because a typed count belongs to no particular rose.
                sendRose(roseCountInput.getText().toString().replaceAll("^(0+)", ""), null);
            }
        });
    }

    private void initRoseGrid() {
        roseGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid's adapter supplies the Rose; its count replaces the input text, and the
                // user still has to press OK to send it.
                Rose rose = (Rose) parent.getItemAtPosition(position);
                roseCountInput.setText(String.valueOf(rose.getCount()));
            }
        });
    }

    /**
     * The list request is wrapped in PublicRequest before posting, the same pattern sendRose uses.
     */
    private void loadRoseList() {
        InternetClient client = InternetClient.getInstance(getApplicationContext());
        RequestBase request = new RoseListRequest();
        request = new PublicRequest(request);
        client.postRequest(request, new InternetClient.NetworkCallback<String>() {

            @Override
            public void onSuccess(RequestBase<String> request, String obj) {
                handleResponse(request, obj);
            }

            private void handleResponse(RequestBase<String> request, String response) {
                // Only a result of 0 goes on to parsing; any other result is dropped without a
                // toast, leaving the grid empty.
                int ret = Tool.handleErrorResponse(response);
                if (ret == 0) {
                    // An empty body skips parsing, so the grid never gets an adapter.
                    if (!TextUtils.isEmpty(response)) {
                        parseRoseList(response);
                    }

                }
            }

            @Override
            public void onFailed(RequestBase<String> request, NetworkResponse obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RomanticActivity.this, getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Expects a JSON array of objects; non-object entries and entries with an empty id are
     * skipped, and missing fields fall back to "" or 0. For example
     * [{"id":"3","count":9},{"count":5}] adds one Rose with count 9.
     */
    private void parseRoseList(String roseListStr) {
        try {
            JSONArray array = new JSONArray(roseListStr);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                if (jsonObject != null) {
                    Rose rose = new Rose();
                    rose.setId(jsonObject.optString("id"));
                    rose.setType(jsonObject.optString("type"));
                    rose.setIcon(jsonObject.optString("icon"));
                    rose.setQuantity(jsonObject.optString("quantity"));
                    rose.setDesc(jsonObject.optString("desc"));
                    rose.setCount(jsonObject.optInt("count"));
                    if (!TextUtils.isEmpty(rose.getId())) {
                        roseList.add(rose);
                    }
                }
            }
        } catch (JSONException e) {
            // If the text is not a JSON array, nothing is added, but the code below still builds
            // an adapter, so the grid shows empty.
            e.printStackTrace();
        }
        // The adapter is given the roseList reference itself, not a copy; only the setAdapter call
        // is posted to the UI thread.
        roseAdapter = new RoseAdapter(this, roseList, R.layout.item_rose);
        roseAdapter.setOnPresentRoseClickListener(this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                roseGridView.setAdapter(roseAdapter);
            }
        });
    }

    /**
     * count is a digit string; id is null for a typed count or the rose's id when sent from the
     * grid.
     */
    private void sendRose(String count, String id) {

        InternetClient client = InternetClient.getInstance(getApplicationContext());
        RequestBase request = new SendRoseToUserRequest(toUid, count, id);
        request = new PublicRequest(request);
        client.postRequest(request, new InternetClient.NetworkCallback<String>() {

            @Override
            public void onSuccess(RequestBase<String> request, String obj) {
                handleResponse(request, obj);
            }

            private void handleResponse(RequestBase<String> request, String response) {
                int ret = Tool.handleErrorResponse(response);
                if (ret == 0) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // A response carrying "answer" shows its "desc" as a toast; if "desc" is
                        // absent, getString throws and the catch below skips the toast.
                        if (object.has("answer")) {
                            final String desc = object.getString("desc");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(RomanticActivity.this, desc, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }else if (object.has("tId") && !TextUtils.isEmpty(object.getString("tId"))) {
                            String tId = object.getString("tId");
                            String roseCount = object.getString("roseCount");
                            String leaveMessage = object.optString("leaveMessage");
                            ChatPacketExtension.PCData pcData = new ChatPacketExtension.PCData();
                            pcData.tId = tId;
                            pcData.roseCount = roseCount;
                            pcData.leaveMessage = leaveMessage;
                            pcData.hadAccept = "0";
                            XMPPCmdHelper.sendCommand(getApplicationContext(), toUid, "5", null, null, null,pcData);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The screen closes for any response with result 0, even when neither branch
                    // matched or parsing failed; other results keep it open.
                    finish();
                }
            }

            @Override
            public void onFailed(RequestBase<String> request, NetworkResponse obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RomanticActivity.this, getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public void onPresentRoseClick(Rose rose) {
        // Uses the rose's preset count and id directly; whatever is typed in the input box is
        // ignored.
        sendRose(String.valueOf(rose.getCount()), rose.getId());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked, and the focus test runs before the event reaches any view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEdit(v, event)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        // The event is always passed on, so a tap that hides the keyboard still reaches the view
        // under it.
        return super.dispatchTouchEvent(event);

    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * bounds. For example, with left 100 and width 200, right is 300, so x = 350 is outside. Edges
     * are strict, so x = 100 also counts as outside.
     */
    private boolean isTouchOutsideEdit(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }

        }

        // Null focus or a non-EditText focus returns false, leaving the keyboard alone.
        return false;

    }

    private void hideKeyboard(IBinder token) {
        // A null token, as from a view not attached to a window, skips the call.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }
}
