/*
 * Lists either the user's friends or a room's followers, chosen by the EXTRA_USER_TYPE intent
 * value with friends as the default. A tap returns the user by posting a SelectUserEvent and
 * finishing. Friends are shown when a LoadFriendEvent arrives, while followers are fetched from
 * the API for EXTRA_ROOM_ID. A list adapter is attached only once a non-empty list arrives;
 * otherwise the empty view shows. The search icon opens a search view whose filter adapter is
 * built from the current list data.
 */
package com.zalvotec.who.activity;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.model.FriendModel;
import com.zalvotec.model.UserInfo;
import com.zalvotec.protocol.db.dao.Friend;
import com.zalvotec.protocol.network.ResultCallback;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.BaseAdapter;
import com.zalvotec.who.adapter.BaseViewHolder;
import com.zalvotec.who.adapter.FriendAdapter;
import com.zalvotec.who.adapter.FriendsAdapter;
import com.zalvotec.who.adapter.UserInfoFilterAdapter;
import com.zalvotec.who.event.CloseGameRoomEvent;
import com.zalvotec.who.event.FriendListChangedEvent;
import com.zalvotec.who.event.LoadFriendEvent;
import com.zalvotec.who.event.SelectUserEvent;
import com.zalvotec.who.widget.EmptyView;
import com.zalvotec.who.widget.MaterialSearchView;
import com.zalvotec.who.widget.WanbaActionBar;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Description: 用于选择用户(好友和房间粉丝)
 */
public class CommonSelectUserActivity extends com.zalvotec.who.base.BaseActivity implements MaterialSearchView.OnQueryTextListener, MaterialSearchView.SearchViewListener{
    @InjectView(R.id.common_rv)
    RecyclerView commonRv;
    @InjectView(R.id.empty_view)
    EmptyView emptyView;

    public static final String EXTRA_USER_TYPE = "userType";
    public static final String EXTRA_ROOM_ID = "roomId";
    /**
     * Values read from EXTRA_USER_TYPE; any other value sets no title and loads nothing.
     */
    public static final int TYPE_FRIENDS = 0x1000;
    public static final int TYPE_FOLLOWERS = 0x1001;

    private int userType;
    /**
     * Both adapters exist in either mode; only the one matching userType is set on the
     * RecyclerView and filled.
     */
    private RoomFollowersAdapter roomFollowersAdapter;
    private FriendsAdapter friendsAdapter;
    private WanbaActionBar actionBar;
    @InjectView(R.id.search_view)
    MaterialSearchView searchView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_select_user;
    }

    @Override
    protected void initViews() {
        ButterKnife.inject(this);
        // A missing type extra falls back to friends. roomId stays null when absent and is passed
        // on as is.
        userType = getIntent().getIntExtra(EXTRA_USER_TYPE, TYPE_FRIENDS);
        String roomId = getIntent().getStringExtra(EXTRA_ROOM_ID);

        commonRv.setLayoutManager(new LinearLayoutManager(this));

        roomFollowersAdapter = new RoomFollowersAdapter(this);
        friendsAdapter = new FriendsAdapter(this);
        roomFollowersAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<UserInfo>() {
            @Override
            public void onItemClick(View view, UserInfo data, int position) {
                // Follower picks post 17 with a UserInfo and friend picks below post 16 with a
                // Friend, so receivers can tell the two kinds of data apart.
                EventBus.getDefault().post(new SelectUserEvent(17, data));
                finish();
            }
        });
        friendsAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<Friend>() {
            @Override
            public void onItemClick(View view, Friend data, int position) {
                EventBus.getDefault().post(new SelectUserEvent(16, data));
                finish();
            }
        });
        initActionBar();
        switch (userType) {
            case TYPE_FRIENDS:
                actionBar.setMiddleAction(WanbaActionBar.Type.TEXT, 0, "请选择好友", getResources().getColor(R.color.black));
                emptyView.setMessage("我竟然一个好友都没有");
                // Its return value is unused; friends are shown only when a LoadFriendEvent is
                // received, which needs the bus registration made in onStart.
                FriendModel.getInstance(getApplicationContext()).getAllFriend();
                break;
            case TYPE_FOLLOWERS:
                actionBar.setMiddleAction(WanbaActionBar.Type.TEXT, 0, "请选择粉丝", getResources().getColor(R.color.black));
                emptyView.setMessage("这个房间一个粉丝都没有");
                loadRoomFollowers(roomId);
                break;
        }
    }

    public static class RoomFollowersAdapter extends BaseAdapter<UserInfo> {

        public RoomFollowersAdapter(Context context) {
            super(context);
        }


        @Override
        protected void convertItem(BaseViewHolder holder, final UserInfo data, int position) {
            holder.loadAvatar(R.id.avatar_iv, data.iconImg).setText(R.id.nickname_tv, data.username);
            // Even positions get the grey selector and odd ones the plain one, giving striped
            // rows.
            holder.itemView.setBackgroundResource(position % 2 == 0 ?
                    R.drawable.selector_common_grey : R.drawable.selector_common);
            holder.setOnClickListener(R.id.avatar_iv, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Casts context to Activity, so this adapter must be created with an Activity,
                    // as initViews does.
                    AppRuntimeUtils.showUserInfo((Activity) context, data);
                }
            });
        }

        @Override
        protected int getLayoutId(int viewType, UserInfo data) {
            return R.layout.item_common_user;
        }
    }

    private void initActionBar() {
        // The search view starts hidden and is revealed by the search icon; this activity takes
        // both its query callbacks and its show/close callbacks.
        searchView.setVisibility(View.GONE);
        searchView.setOnQueryTextListener(this);
        searchView.setOnSearchViewListener(this);
        actionBar = (WanbaActionBar) findViewById(R.id.action_bar);
        actionBar.setLeftAction(R.drawable.new_back);
        actionBar.getNavIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        actionBar.setRightAction(WanbaActionBar.Type.IMAGE, R.drawable.search_gray, "", 0);
        actionBar.getRightAction().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setVisibility(View.VISIBLE);
                searchView.findViewById(R.id.transparent_view).setVisibility(View.VISIBLE);
                searchView.showSearch();
                // A new filter adapter is built on every tap from the matching list adapter's data
                // at that time.
                switch (userType) {
                    case TYPE_FOLLOWERS:
                        searchView.setHint(getString(R.string.hint_search_group));
                        searchView.setAdapter(new UserInfoFilterAdapter(CommonSelectUserActivity.this, roomFollowersAdapter.getData()));
                        break;
                    case TYPE_FRIENDS:
                        searchView.setHint(getString(R.string.hint_search_friend));
                        searchView.setAdapter(new FriendAdapter(CommonSelectUserActivity.this, null, friendsAdapter.getData(), 4096, null));
                        break;
                }
            }
        });
    }

    private void loadRoomFollowers(String roomId) {
        // Runs the request on the IO scheduler and delivers to the main thread, where the views
        // are touched; a failure only shows the empty view.
        subscriptions.add(
                apiService.getFollowerList(roomId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResultCallback<List<UserInfo>>() {
                            @Override
                            protected void onSuccess(List<UserInfo> data) {
                                showUsers(data);
                            }

                            @Override
                            protected void onFailure(ApiException e) {
                                emptyView.setVisibility(View.VISIBLE);
                            }

                            protected void showUsers(List<UserInfo> data) {
                                // The adapter is attached only for a non-empty list, so an empty
                                // reply leaves the RecyclerView without one.
                                if (data.size() > 0) {
                                    emptyView.setVisibility(View.GONE);
                                    commonRv.setAdapter(roomFollowersAdapter);
                                    roomFollowersAdapter.setData(data);
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            }
                        }));
    }

    /**
     * 加载好友的列表
     * @param event
     */
    public void onEventMainThread(LoadFriendEvent event) {

        // friends must not be null, since its size is read directly.
        List<Friend> friendList = event.friends;
        if (friendList.size() > 0) {
            emptyView.setVisibility(View.GONE);
            commonRv.setAdapter(friendsAdapter);
            friendsAdapter.setData(friendList);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 添加或者删除好友，会接收这个通知，重新拉取好友列表
     * @param event
     */
    public void onEventMainThread(FriendListChangedEvent event) {
        if (event != null) {
            FriendModel.getInstance(getApplicationContext()).getAllFriend();
        }

    }

    /**
     * Any CloseGameRoomEvent received while this screen is started closes it.
     */
    public void onEventMainThread(CloseGameRoomEvent event) {
        if (event != null) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so events posted outside that span,
        // LoadFriendEvent included, are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public void onSearchViewShown() {

    }

    @Override
    public void onSearchViewClosed() {

    }

    @Override
    public void onBackPressed() {
        if (searchView.isSearchOpen()) {
            // 返回时，如果搜索框没有关闭，先把搜索框关闭
            searchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }
}
