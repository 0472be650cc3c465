/*
 * Loads the followers for the roomId passed in the intent and lists them, and tapping a row opens
 * that user's profile. The request goes through InternetClient. Its success callback parses the
 * reply, a JSON array, into Fans objects, then appends them to the adapter's list on the UI
 * thread.
 */
package com.zalvotec.who.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.beldavia.Tool;
import com.beldavia.bean.Fans;
import com.beldavia.request.FollowerListRequest;
import com.beldavia.request.PublicRequest;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.FansAdapter;
import com.zalvotec.who.widget.observablescrollview.ScrollUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FansActivity extends BaseActivity {
    private static final String TAG = FansActivity.class.getSimpleName();

    /**
     * Id sent with the follower request. It is null when the extra is absent.
     */
    private String roomId;

    @InjectView(R.id.list_view)
    ListView fansListView;

    private List<Fans> fansList;
    private FansAdapter adapter;
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans);

        ButterKnife.inject(this);
        // Extras are read before loadFans below, which sends roomId.
        readIntentExtras();
        initToolbar();
        initActionBar();

        fansList = new ArrayList<>();
        adapter = new FansAdapter(this, fansList, R.layout.item_friend);
        fansListView.setAdapter(adapter);

        loadFans();
        initListClickListener();
    }

    private void initActionBar() {
        setTitle(getResources().getString(R.string.str_fans));
        setNavigationIconRes(R.drawable.new_back);
        bindBackNavigation(this);
        // An alpha of 0 makes the toolbar colour fully transparent.
        setToolbarColor(ScrollUtils.getColorWithAlpha(0.0F, getResources().getColor(R.color.white)));
    }

    private void readIntentExtras() {
        roomId = getIntent().getStringExtra("roomId");

    }

    private void initListClickListener() {
        fansListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows whose item is null are ignored. Otherwise the profile is opened for that
                // follower's uid.
                Fans fans = (Fans)parent.getItemAtPosition(position);
                if (fans != null) {
                    AppRuntimeUtils.openUserInfo(FansActivity.this, fans.getUid());
                }
            }
        });
    }

    private void loadFans() {
        FollowerListRequest followerListRequest = new FollowerListRequest(roomId);
        PublicRequest publicRequest = new PublicRequest(followerListRequest);
        InternetClient.getInstance(this).postRequest(publicRequest, new InternetClient.NetworkCallback() {
            @Override
            public void onSuccess(RequestBase request, Object response) {
                String strRet = (String) response;
                handleFollowerList(request, strRet);
            }

            // Parsing happens only when the error type is 0. The reply must be a JSON array with
            // one object per follower.
            public void handleFollowerList(final RequestBase<String> request, final String strRet) {
                int iErrorType = Tool.getErrorType(strRet);
                if (iErrorType == 0) {
                    Log.d(TAG, "ret : " + strRet);
                    try {
                        JSONArray jsonArray = new JSONArray(strRet);
                        // Built in a local list so the shared fansList is touched only on the UI
                        // thread. A JSONException partway through leaves the whole batch unshown,
                        // because the UI post sits inside the try after the loop.
                        final List<Fans> loaded = new ArrayList<>();
                        for (int i=0; i<jsonArray.length(); i++) {
                            Fans fans = new Fans(jsonArray.getJSONObject(i));
                            loaded.add(fans);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Appends rather than replaces, so a second load adds its rows
                                // after the existing ones.
                                fansList.addAll(loaded);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(RequestBase request, NetworkResponse response) {

            }
        });
    }
}
