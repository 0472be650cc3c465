/*
 * Shows recommended users from apiService and lets the user open a profile, delete one
 * recommendation, or add all of them as friends after a price confirmation. recommendUsers is the
 * one list shared by the adapter and the delete, add-all and price code; each change edits it in
 * place and then calls adapter.notifyDataSetChanged. loadRecommendUsers clears and refills it on
 * the main thread through Rx. Delete and batch add use InternetClient callbacks instead, and their
 * list edits are wrapped in runOnUiThread. A reload happens on start, on footer tap, when the
 * adapter reports the list empty, and after a successful add-all.
 */
package com.zalvotec.who.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.beldavia.Tool;
import com.beldavia.bean.RecommendUser;
import com.beldavia.request.BatchAddFriendsRequest;
import com.beldavia.request.DelRcmdUserRequest;
import com.beldavia.request.PublicRequest;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.model.FriendModel;
import com.zalvotec.protocol.db.dao.Friend;
import com.zalvotec.protocol.network.ApiResultCallBack;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.exception.ResultException;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.FriendRcmdAdapter;
import com.zalvotec.who.listener.OnUserUpdateListener;
import com.zalvotec.who.widget.SimpleActionDialog;
import com.zalvotec.who.widget.SimpleAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FriendRcmdActivity extends BaseActivity implements OnUserUpdateListener, SimpleActionDialog.OnActionClickListener {
    /**
     * Created once in initListView and given to FriendRcmdAdapter; later code only edits this same
     * list, never replaces it.
     */
    private List<RecommendUser> recommendUsers;
    private ListView listView;
    private FriendRcmdAdapter adapter;

    /**
     * initListView must run before loadRecommendUsers, because the response handler uses
     * recommendUsers and adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_rcmd);
        initToolbar();
        initActionBar();
        initListView();
        loadRecommendUsers();
    }

    private void initActionBar() {
        setTitle(getResources().getString(R.string.str_friend_rcmd));
        setNavigationIconRes(R.drawable.new_back);
        bindBackNavigation(this);
        setToolbarColor(getResources().getColor(R.color.white));
    }

    /**
     * 初始化数据
     */
    private void initListView() {
        // The footer works as a "show another batch" control: tapping it re-runs the
        // recommendation request.
        View footer = View.inflate(this, R.layout.friend_rcmd_footer, null);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRecommendUsers();
            }
        });
        recommendUsers = new ArrayList<RecommendUser>();
        listView = (ListView) findViewById(R.id.friend_rcmd_view);
        // Added before setAdapter, which older ListView versions require for footers.
        listView.addFooterView(footer);
        adapter = new FriendRcmdAdapter(this, recommendUsers, R.layout.item_friend_rcmd);
        adapter.setOnUserUpdateListener(this);
        listView.setAdapter(adapter);

        /**
         * 单击Item进入详情页面
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer position yields null here, because addFooterView(View) registers no
                // data object; the null check keeps footer taps from opening a profile.
                RecommendUser user = (RecommendUser) parent.getItemAtPosition(position);
                if (user != null) {
                    AppRuntimeUtils.showUserInfo(FriendRcmdActivity.this, user.getUid());
                }
            }
        });

        // Returning true consumes every long press, so it never also fires the item click; the
        // footer's null item opens no dialog.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RecommendUser user = (RecommendUser) parent.getItemAtPosition(position);
                if (user == null || user == null) {
                    return true;
                }

                showUserActions(user, position);

                return true;
            }
        });
    }

    /**
     * setup option menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_friend_rcmd, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only menu_add_all is handled here; every other item, including navigation, falls through
        // to super.
        boolean handled = false;
        if (item != null) {
            if (item.getItemId() == R.id.menu_add_all) {
                confirmAddAll();
                handled = true;
            }
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void loadRecommendUsers() {
        // Runs on an io thread with the result delivered on the main thread. The error callbacks
        // are empty, so a failed request leaves the current list shown.
        subscriptions.add(apiService.recommendUser("0", "15")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiResultCallBack() {
                    @Override
                    public void onNext(Object o) {
                        handleRecommendResponse((String) o);
                    }

                    @Override
                    protected void onError(ApiException exception) {

                    }

                    @Override
                    protected void onResultError(ResultException exception) {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    // The list is cleared before parsing, so it holds only the new batch. For
                    // example, a three-object array gives three RecommendUser entries, and an
                    // empty array still reaches notifyDataSetChanged and empties the list.
                    public void handleRecommendResponse(String response) {
                        recommendUsers.clear();
                        try {
                            JSONArray datas = new JSONArray(response);
                            if (datas != null && datas.length() > 0) {
                                int i = 0;
                                int length = datas.length();
                                for (i = 0; i < length; i++) {
                                    JSONObject data = datas.getJSONObject(i);
                                    recommendUsers.add(new RecommendUser(data));
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }));
    }


    /**
     * Called through the OnUserUpdateListener set on the adapter in initListView; it fetches a new
     * batch once the adapter reports the list empty.
     */
    @Override
    public void onUserListEmpty() {
        loadRecommendUsers();
    }

    /**
     * The dialog offers one action, id 1. Its extras carry id, uid and position, so onActionClick
     * can rebuild the delete call without holding the record.
     */
    private void showUserActions(RecommendUser record, int position) {
        List<SimpleActionDialog.DialogAction> actions = new ArrayList<>();

        SimpleActionDialog.DialogAction del = new SimpleActionDialog.DialogAction();
        del.setActionId(1);
        del.setText(getResources().getString(R.string.str_delete));
        Bundle ext = new Bundle();
        ext.putString("id", record.getId());
        ext.putString("uid", record.getUid());
        ext.putInt("position", position);
        del.setExtras(ext);

        actions.add(del);

        SimpleActionDialog actionDialog = new SimpleActionDialog(this, actions);
        actionDialog.setOnActionClickListener(this);
        actionDialog.show();
    }

    @Override
    public void onActionClick(SimpleActionDialog.DialogAction action) {
        String id = action.getExtras().getString("id");
        String uid = action.getExtras().getString("uid");
        // position is passed along, but deleteRecommendUser finds the entry to remove by uid and
        // id, not by index.
        final int position = action.getExtras().getInt("position");
        if (action.getActionId() == 1) {
            deleteRecommendUser(uid, id, position);
        }
    }

    /**
     * userId here receives the record's getId() value, not its uid; the request takes uid first.
     */
    private void deleteRecommendUser(final String uid, final String userId, final int position) {

        InternetClient.getInstance(this).postRequest(new PublicRequest(new DelRcmdUserRequest(uid, userId)),
                new InternetClient.NetworkCallback() {
                    @Override
                    public void onSuccess(RequestBase request, Object data) {
                        handleDeleteResponse(request, (String) data);

                    }

                    public void handleDeleteResponse(RequestBase<String> data, String response) {
                        // The list is changed only when Tool.handleErrorResponse returns 0 and
                        // answer equals "success". getString("desc") throws if desc is missing,
                        // which also lands in the catch.
                        if (Tool.handleErrorResponse(response) == 0) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String answer = json.getString("answer");
                                json.getString("desc");
                                if ("success".equals(answer)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Removes only the first entry matching both uid and
                                            // id; if a reload already dropped that entry, nothing
                                            // changes.
                                            for (int i = 0; i < recommendUsers.size(); i++) {
                                                RecommendUser user = recommendUsers.get(i);
                                                if (TextUtils.equals(uid, user.getUid()) && TextUtils.equals(userId, user.getId())) {
                                                    recommendUsers.remove(i);
                                                    adapter.notifyDataSetChanged();
                                                    break;
                                                }
                                            }
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailed(RequestBase request, NetworkResponse errorMessage) {
                    }
                });

    }

    /**
     * Sums getPrice over the current list for the confirmation text. For example, prices 10, 20
     * and 5 give 35 between the two string resources, and an empty list gives 0.
     */
    private void confirmAddAll() {
        int totalPrice = 0;
        for (int i = 0; i < recommendUsers.size(); i++) {
            RecommendUser user = recommendUsers.get(i);
            totalPrice += user.getPrice();
        }
        String msg = getResources().getString(R.string.add_friend_front_tip) + String.valueOf(totalPrice) + getResources().getString(R.string.str_duo_hua);
        SimpleAlertDialog dialog = new SimpleAlertDialog(this, getResources().getString(R.string.str_tips), msg);
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAllRecommendUsers();
            }
        });
        dialog.show();
    }

    private void addAllRecommendUsers() {
        // Collects the uids in list order into one JSON array, so the whole batch goes out in a
        // single request.
        JSONArray users = new JSONArray();
        for (int i = 0; i < recommendUsers.size(); i++) {
            RecommendUser record = recommendUsers.get(i);
            users.put(record.getUid());
        }

        InternetClient.getInstance(this).postRequest(new PublicRequest(new BatchAddFriendsRequest(users)),
                new InternetClient.NetworkCallback() {
                    @Override
                    public void onSuccess(RequestBase request, Object data) {
                        handleAddAllResponse(request, (String) data);

                    }

                    public void handleAddAllResponse(RequestBase<String> request, String response) {
                        // On success, each recommended user that FriendModel already has locally
                        // gets relation "1" and is written back; users without a local Friend are
                        // skipped. The list is then emptied and a new batch is requested.
                        if (Tool.handleErrorResponse(response) == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < recommendUsers.size(); i++) {
                                        // Locks on FriendModel.class around each read-modify-write
                                        // of one friend record.
                                        synchronized (FriendModel.class) {
                                            Friend friendRecord = FriendModel.getInstance().getFriend(recommendUsers.get(i).getUid());
                                            if (friendRecord != null) {
                                                friendRecord.setRelation("1");
                                                FriendModel.getInstance().getFriendDao().insertOrReplace(friendRecord);
                                            }
                                        }
                                    }
                                    recommendUsers.clear();
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            loadRecommendUsers();
                        }
                    }

                    @Override
                    public void onFailed(RequestBase request, NetworkResponse errorMessage) {
                        // The toast is wrapped in runOnUiThread, as are the list edits in the
                        // success path.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(FriendRcmdActivity.this, getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });

    }
}
