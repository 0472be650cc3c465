/*
 * Shows the user's friends and, when MqttUtils.isFeatureEnabled() is true, their groups as pages
 * of a ViewPager, and a tapped friend either opens a chat or, in TYPE_PICK mode, is returned to
 * the caller. onCreate reads the intent, builds the pages and adapters, registers with EventBus
 * and asks FriendModel for all friends. The friend page gets its adapter only in the
 * LoadFriendEvent handler, while groups come from an Rx request to apiService on an io thread,
 * delivered on the main thread. The friends and groups fields hold the last loaded data, and the
 * search view's adapters are built from them each time search opens. Creating a group runs from
 * header tap to name dialog, then onDialogConfirm validation, the create request and a fresh
 * loadGroups.
 */
package com.zalvotec.who.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.beldavia.bean.GroupModel;
import com.zalvotec.common.util.StringUtil;
import com.zalvotec.common.widget.emoji.utils.EmojiKeyboardUtils;
import com.zalvotec.model.FriendModel;
import com.zalvotec.protocol.db.dao.Friend;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.mqtt.MqttUtils;
import com.zalvotec.protocol.network.ApiResultCallBack;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.exception.ResultException;
import com.zalvotec.protocol.network.response.HttpResult;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.BaseAdapter;
import com.zalvotec.who.adapter.FriendAdapter;
import com.zalvotec.who.adapter.FriendsAdapter;
import com.zalvotec.who.adapter.GroupAdapter;
import com.zalvotec.who.adapter.GroupFilterAdapter;
import com.zalvotec.who.event.FriendListChangedEvent;
import com.zalvotec.who.event.InputEvent;
import com.zalvotec.who.event.LoadFriendEvent;
import com.zalvotec.who.fragment.CommonListFragment;
import com.zalvotec.who.fragment.dialog.EditDialogFragment;
import com.zalvotec.who.listener.DialogFragmentCallback;
import com.zalvotec.who.model.GroupInfoModel;
import com.zalvotec.who.widget.EmptyView;
import com.zalvotec.who.widget.MaterialSearchView;
import com.zalvotec.who.widget.WanbaActionBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FriendListActivity extends BaseActivity implements DialogFragmentCallback, MaterialSearchView.OnQueryTextListener, MaterialSearchView.SearchViewListener {

    /**
     * Indexed by pager position, so entry 0 titles the TAB_FRIEND page and entry 1 the TAB_GROUP
     * page.
     */
    private static final String[] TAB_TITLES = {"好友", "群聊"};

    /**
     * Read from EXTRA_TYPE_NAME; TYPE_PICK makes a friend tap return a result instead of opening a
     * chat.
     */
    private int type = TYPE_DEFAULT;
    /**
     * Cleared and refilled by each LoadFriendEvent, and passed to the FriendAdapter that search
     * builds.
     */
    private List<Friend> friends = new ArrayList<>();
    /**
     * Replaced by each group-list response, so it is null if the response carries no data.
     */
    private List<GroupModel> groups = new ArrayList<>();
    /**
     * The caller's "extra" bundle, or null if none was sent; it is handed back with a picked
     * friend and passed to the search adapter.
     */
    private Bundle extras;

    // 默认
    public static final int TYPE_DEFAULT = 0;
    // 选取
    public static final int TYPE_PICK = 1;
    public static final String EXTRA_TYPE_NAME = "type_name";
    /**
     * Intent key for the page shown first; initViews defaults it to TAB_FRIEND.
     */
    public static final String EXTRA_TAB_INDEX = "extra_tab_index";
    public static final String TAG_CREATE_GROUP = "tag_create_group";

    public static final int TAB_FRIEND = 0;
    public static final int TAB_GROUP = 1;
    /**
     * Only read when MqttUtils.isFeatureEnabled() is true, and then defaults to true, so the group
     * page shows unless the caller passes false.
     */
    public static final String SHOW_GROUP = "show_group";

    /**
     * These three fields stay null until ButterKnife.inject runs in onCreate.
     */
    @InjectView(R.id.content_vp)
    ViewPager contentVp;
    @InjectView(R.id.tab_layout)
    TabLayout tabLayout;
    @InjectView(R.id.search_view)
    MaterialSearchView searchView;

    /**
     * Two instances of the same fragment; each receives its adapter only after its data has
     * loaded.
     */
    private CommonListFragment friendListFragment;
    private CommonListFragment groupListFragment;

    private FriendsAdapter friendsAdapter;
    private GroupAdapter groupAdapter;


    /**
     * setContentView must come before inject, because inject looks the views up in that layout.
     * Registering with EventBus before requesting friends lets the LoadFriendEvent handler supply
     * the friend page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);
        // The action bar's listeners use searchView and contentVp only when clicked, so they can
        // be set before inject.
        initActionBar();
        readIntentExtras();
        ButterKnife.inject(this);
        initViews();
        EventBus.getDefault().register(this);
        FriendModel.getInstance(getApplicationContext()).getAllFriend();

        // Same condition under which initViews may add the group page, so groups are not fetched
        // when that page cannot exist.
        if (MqttUtils.isFeatureEnabled()) {
            loadGroups();
        }
    }

    private void initActionBar() {
        WanbaActionBar actionBar = (WanbaActionBar) findViewById(R.id.action_bar);
        actionBar.setLeftAction(R.drawable.new_back);
        actionBar.getNavIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        actionBar.setMiddleAction(WanbaActionBar.Type.TEXT, 0,
                getResources().getString(R.string.str_friends), getResources().getColor(R.color.color_313131));
        actionBar.setRightAction(WanbaActionBar.Type.IMAGE, R.drawable.search_gray, "", 0);
        // A new search adapter is built on every tap from the current friends or groups data, so
        // search shows whatever was loaded last.
        actionBar.getRightAction().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setVisibility(View.VISIBLE);
                searchView.findViewById(R.id.transparent_view).setVisibility(View.VISIBLE);
                searchView.showSearch();
                // The pager has at most two pages, so only positions 0 and 1 can occur here.
                switch (contentVp.getCurrentItem()) {
                    case TAB_FRIEND:
                        searchView.setHint(getString(R.string.hint_search_friend));
                        searchView.setAdapter(new FriendAdapter(FriendListActivity.this, null, friends, type, extras));
                        break;
                    case TAB_GROUP:
                        searchView.setHint(getString(R.string.hint_search_group));
                        searchView.setAdapter(new GroupFilterAdapter(FriendListActivity.this, groups));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void readIntentExtras() {
        // Falls back to TYPE_DEFAULT when the extra is absent.
        type = getIntent().getIntExtra(EXTRA_TYPE_NAME, TYPE_DEFAULT);
        extras = getIntent().getBundleExtra("extra");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so the bus stops delivering events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        int tabIndex = getIntent().getIntExtra(EXTRA_TAB_INDEX, TAB_FRIEND);

        // For example, feature off gives one page and a hidden tab strip; feature on with no
        // SHOW_GROUP extra gives two pages.
        boolean showGroup = false;
        if (MqttUtils.isFeatureEnabled()) {
            showGroup = getIntent().getBooleanExtra(SHOW_GROUP, true);
        }

        // Hidden until the action bar's search icon is tapped.
        searchView.setVisibility(View.GONE);
        searchView.setOnQueryTextListener(this);
        searchView.setOnSearchViewListener(this);
        friendListFragment = CommonListFragment.newInstance();
        groupListFragment = CommonListFragment.newInstance();

        // getCount reads this list, so the pager never asks for a position beyond TAB_TITLES.
        final List<Fragment> fragments = new ArrayList<>();
        fragments.add(friendListFragment);
        if (showGroup) {
            fragments.add(groupListFragment);
        } else {
            tabLayout.setVisibility(View.GONE);
        }


        contentVp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TAB_TITLES[position];
            }
        });
        // Tab labels come from getPageTitle above, so the adapter must be set first.
        tabLayout.setupWithViewPager(contentVp);
        friendsAdapter = new FriendsAdapter(this);
        groupAdapter = new GroupAdapter(this);
        // Adds the create-group row above the group list; its tap is handled by the header
        // listener below.
        groupAdapter.setHeaderView(R.layout.layout_create_group, contentVp);
        EmptyView friendEmptyView = new EmptyView(this);
        EmptyView groupEmptyView = new EmptyView(this);
        friendEmptyView.setMessage(getString(R.string.friend_empty_tip));
        groupEmptyView.setMessage(getString(R.string.empty_group_tip));
        friendsAdapter.setEmptyView(friendEmptyView);
        groupAdapter.setEmptyView(groupEmptyView);

        friendsAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<Friend>() {
            @Override
            public void onItemClick(View view, Friend data, int position) {
                // Tapping the current user's own entry does nothing.
                if (!TextUtils.equals(data.getUserId(), SettingManager.getInstance().getUserId())) {
                    // In pick mode the friend goes back under "rcmd_card" with the caller's
                    // extras, and the keyboard is hidden before finishing.
                    if (type == TYPE_PICK) {
                        Intent intent = new Intent();
                        intent.putExtra("rcmd_card", data);
                        intent.putExtra("extra", extras);
                        setResult(Activity.RESULT_OK, intent);
                        EmojiKeyboardUtils.hideKeyboard(FriendListActivity.this);
                        finish();
                    } else {
                        Intent intent = new Intent(FriendListActivity.this, ChatActivity.class);
                        intent.putExtra("user_id", data.getUserId());
                        intent.putExtra("user_name", data.getUserName());
                        startActivity(intent);
                    }
                }
            }
        });


        groupAdapter.setOnHeaderClickListener(new BaseAdapter.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(View header) {
                // The TAG_CREATE_GROUP tag used to show the dialog is the one onDialogConfirm
                // checks before acting.
                EditDialogFragment editDialogFragment = EditDialogFragment.newInstance(getResources().getString(R.string.str_group_name),
                        1, getString(R.string.group_name_limit), new Bundle());
                editDialogFragment.show(getSupportFragmentManager(), TAG_CREATE_GROUP);

            }
        });

        // Runs after the adapter is set, so the requested page is already known to the pager.
        contentVp.setCurrentItem(tabIndex);
    }

    public void loadGroups() {
        // The network call runs on an io thread and results arrive on the main thread. Error
        // callbacks are empty, so a failed load leaves the group page as it was.
        subscriptions.add(apiService.getGroupList(SettingManager.getInstance().getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiResultCallBack() {
                    @Override
                    public void onNext(Object o) {
                        handleGroupsResponse((HttpResult) o);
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

                    // groups is saved to GroupInfoModel only when non-null, but the adapter is
                    // given the data either way and reattached to the fragment on every load,
                    // including reloads after a group is created.
                    public void handleGroupsResponse(HttpResult<List<GroupModel>> response) {
                        groups = response.getData();
                        if (groups != null) {
                            GroupInfoModel.getInstance().saveGroups(groups);
                        }
                        groupAdapter.setData(response.getData());
                        groupListFragment.setAdapter(groupAdapter);
                    }
                }));
    }

    /**
     * The snapshot is cleared first, so an event with null friends leaves friends empty while
     * friendsAdapter and the fragment keep their previous data.
     */
    public void onEventMainThread(LoadFriendEvent event) {
        friends.clear();
        if (event.friends != null) {
            friendsAdapter.setData(event.friends);
            friends.addAll(event.friends);
            friendListFragment.setAdapter(friendsAdapter);
        }
    }

    /**
     * Asks FriendModel for all friends again, the same request onCreate makes, so the friend page
     * is refreshed through the LoadFriendEvent handler.
     */
    public void onEventMainThread(FriendListChangedEvent friendListChangedEvent) {
        if (friendListChangedEvent != null) {
            FriendModel.getInstance(getApplicationContext()).getAllFriend();
        }
    }


    @Override
    public boolean onQueryTextSubmit(String s) {
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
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
        // An open search is closed first; only a second back press leaves the activity.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDialogConfirm(String result, String tag, Bundle data) {
        // Acts only on this dialog's tag and a non-empty result.
        if (TextUtils.equals(tag, TAG_CREATE_GROUP) && !TextUtils.isEmpty(result)) {
            // Checks run in order: isSafeName first, then length. For example, "  ab  " trims to
            // "ab" (2 chars) and is accepted, "a" gets the length message, and a 9-character name
            // is rejected.
            if (!StringUtil.isSafeName(result)) {
                showToast(getString(R.string.special_char_tips));
            } else {
                String name = result.trim();
                if (name.length() <= 8 && name.length() >= 2) {
                    createGroup(result);
                } else {
                    showToast(getString(R.string.group_name_limit_desc));
                }
            }
        }
    }

    @Override
    public void onDialogCancel() {

    }

    private void createGroup(String name) {
        // A response code of 0 reloads the group list so the new group appears; any other code
        // shows the response's desc as a toast.
        subscriptions.add(apiService.createGroup(SettingManager.getInstance().getUserId(), name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiResultCallBack() {
                    @Override
                    public void onNext(Object o) {
                        handleCreateGroupResponse((HttpResult) o);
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

                    public void handleCreateGroupResponse(HttpResult response) {
                        if (response.getCode() == 0) {
                            loadGroups();
                        } else {
                            showToast(response.getDesc());
                        }
                    }
                }));
    }

    public void onEventMainThread(InputEvent inputEvent) {
        // Only redraws the friend list when the event's changed flag is set.
        if (inputEvent.changed) {
            friendsAdapter.notifyDataSetChanged();
        }
    }
}
