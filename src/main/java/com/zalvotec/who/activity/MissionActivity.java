/*
 * Shows the current user's missions grouped under sticky headers. A tap claims a mission's prize
 * and a long press offers to abandon it. Each server call is an Rx request run on the io
 * scheduler, observed on the main thread and kept in subscriptions. A response with code 0 changes
 * the shared adapter, which reports its new size back through onUpdateEmptyView. The adapter
 * exists only after loadMissions gets code 0, and claiming and deleting both remove rows by
 * position. The card and badge entries each carry a badge that mirrors PushModel state and is
 * re-synced after clicks and on bus events.
 */
package com.zalvotec.who.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldavia.bean.HonorData;
import com.beldavia.bean.MissionData;
import com.beldavia.bean.SignData;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.common.util.TipsDialog;
import com.zalvotec.common.widget.badge.BadgeFactory;
import com.zalvotec.common.widget.badge.BadgeView;
import com.zalvotec.common.widget.header.MissionHeaderItem;
import com.zalvotec.common.widget.item.MissionItem;
import com.zalvotec.model.PushModel;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.ApiResultCallBack;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.exception.ResultException;
import com.zalvotec.protocol.network.response.HttpResult;
import com.zalvotec.who.R;
import com.zalvotec.who.event.rx.BadgeEvent;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as its own listener for the two entry views, for taps on mission items, and for the
 * adapter's long-click and empty-view callbacks.
 */
public class MissionActivity extends BaseActivity implements View.OnClickListener, MissionItem.OnMissionClickListener
        , FlexibleAdapter.OnItemLongClickListener, FlexibleAdapter.OnUpdateListener {

    RelativeLayout cardLayout;
    RelativeLayout badgeLayout;
    /**
     * Stays null until a mission list with code 0 arrives, so the item callbacks that use it only
     * fire once the list is shown.
     */
    FlexibleAdapter<AbstractFlexibleItem> adapter;
    /**
     * Last mission data received from the server, kept after being turned into list items.
     */
    MissionData missionData;
    RecyclerView missionList;
    /**
     * Created on the first updateBadges call and reused on every later call.
     */
    BadgeView cardBadge, badgeView;

    private void initActionBar() {
        setNavigationIconRes(com.zalvotec.who.R.drawable.rank_back_icon);
        bindBackNavigation(this);
        setToolbarColor(getResources().getColor(com.zalvotec.who.R.color.transparent));
        setTitle(com.zalvotec.who.R.string.title_mission);
        setTitleTextColor(Color.WHITE);
    }

    /**
     * Order matters. Views must exist before findViewById, and the toolbar is initialised before
     * initActionBar styles it. initViews must assign missionList before
     * loadMissions's response attaches the adapter to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.zalvotec.who.R.layout.activity_mission);
        initToolbar();
        initActionBar();
        initViews();
        loadMissions();
    }

    private void initViews() {
        cardLayout = (RelativeLayout) findViewById(com.zalvotec.who.R.id.rl_card);
        badgeLayout = (RelativeLayout) findViewById(com.zalvotec.who.R.id.rl_badge);
        missionList = (RecyclerView) findViewById(com.zalvotec.who.R.id.mission_list);

        cardLayout.setOnClickListener(this);
        badgeLayout.setOnClickListener(this);

        updateBadges();
    }

    /**
     * Creates each BadgeView only on the first call, binding it to its label view. Then it sets
     * both badges visible or gone from PushModel's state for keys "1004" and "1006". Because the
     * views are reused, calling it again right after badgeClicked hides a badge that was just
     * cleared.
     */
    private void updateBadges() {
        if (cardBadge == null) {
            cardBadge = BadgeFactory.create(this).bind(findViewById(com.zalvotec.who.R.id.tv_card));
        }
        if (badgeView == null) {
            badgeView = BadgeFactory.create(this).bind(findViewById(com.zalvotec.who.R.id.tv_badge));
        }
        cardBadge.setVisibility(PushModel.getInstance().hasBadge("1004") ? View.VISIBLE : View.GONE);
        badgeView.setVisibility(PushModel.getInstance().hasBadge("1006") ? View.VISIBLE : View.GONE);
    }

    /**
     * Fetches the mission list for the stored uid. Only a response with code 0 builds and attaches
     * the adapter; any other code or an error leaves the list without one.
     */
    private void loadMissions() {
        subscriptions.add(apiService.getMissionList(SettingManager.getInstance().getUid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiResultCallBack() {
                    @Override
                    protected void onError(ApiException e) {

                    }

                    @Override
                    protected void onResultError(ResultException e) {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(Object s) {
                        handleResponse((HttpResult<MissionData>) s);
                    }

                    public void handleResponse(HttpResult<MissionData> result) {
                        if (result.getCode() == 0) {
                            missionData = result.getData();
                            // The activity is passed and added as listener so its long-click and
                            // empty-view callbacks are registered; buildItems returns null if the
                            // data is null.
                            adapter = new FlexibleAdapter<AbstractFlexibleItem>(buildItems(missionData), MissionActivity.this, true);
                            adapter.addListener(MissionActivity.this);
                            missionList.setLayoutManager(new SmoothScrollLinearLayoutManager(MissionActivity.this));
                            // Headers are shown from the start and stay pinned at the top while
                            // their group scrolls.
                            adapter.setDisplayHeadersAtStartUp(true).enableStickyHeaders();
                            missionList.setAdapter(adapter);
                        }
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        // The card entry starts the sign-in request before clearing its badge. The badge entry
        // clears its badge before opening the badge screen. In both cases updateBadges runs right
        // after badgeClicked, so the dot disappears at once.
        switch (v.getId()) {
            case com.zalvotec.who.R.id.rl_card:
                openSignIn();
                PushModel.getInstance().badgeClicked("1004");
                updateBadges();
                break;
            case com.zalvotec.who.R.id.rl_badge:
                PushModel.getInstance().badgeClicked("1006");
                updateBadges();
                startActivity(AppRuntimeUtils.getBadgeIntent(this, SettingManager.getInstance().getUid()));
                break;
        }
    }

    /**
     * Loads sign-in records, with the tips dialog shown from onStart until onCompleted.
     * SignInActivity opens only when the response carries data, passed as the "sign_data" extra;
     * the result code is not checked here.
     */
    private void openSignIn() {
        subscriptions.add(apiService.getSignRecords(SettingManager.getInstance().getUid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiResultCallBack() {

                    @Override
                    protected void onError(ApiException e) {

                    }

                    @Override
                    protected void onResultError(ResultException e) {

                    }

                    @Override
                    public void onCompleted() {
                        TipsDialog.getInstance().dismiss();
                    }

                    @Override
                    public void onStart() {
                        TipsDialog.getInstance().showWithDuration(MissionActivity.this, "", TipsDialog.DEFAULT_DURATION);
                    }

                    @Override
                    public void onNext(Object s) {
                        handleResponse((HttpResult<SignData>) s);
                    }

                    public void handleResponse(HttpResult<SignData> result) {
                        if (result.getData() != null) {
                            Intent intent = new Intent(MissionActivity.this, SignInActivity.class);
                            intent.putExtra("sign_data", result.getData());
                            startActivity(intent);
                        }
                    }
                }));
    }

    /**
     * Flattens the groups into one list of MissionItem, in group order and then mission order, and
     * returns null rather than an empty list when dataObject is null. Example: groups of 2 and 1
     * missions give three items. The first and third items are each linked to a new header for
     * their group, and the second has a null header. A group with no missions adds nothing, not
     * even its header.
     */
    private List<AbstractFlexibleItem> buildItems(MissionData dataObject) {
        List<AbstractFlexibleItem> items = null;
        MissionHeaderItem item = null;
        if (dataObject != null) {
            items = new ArrayList<>();
            for (MissionData.MissionGroupsBean missionGroup : dataObject.getMissionGroups()) {
                String headerTitle = missionGroup.getTitle();
                int group = missionGroup.getType();
                String desc = missionGroup.getDesc();
                for (int i = 0; i < missionGroup.getMissions().size(); i++) {
                    // Reset on each pass so that missions after the first get a null header
                    // instead of the previous mission's header.
                    item = null;
                    // only the first mission of a group carries the group header
                    if (i == 0) {
                        item = new MissionHeaderItem(headerTitle, group, desc);
                    }
                    MissionData.Mission missionObject = missionGroup.getMissions().get(i);
                    MissionItem mission = new MissionItem(item, missionObject);
                    // Taps on this item reach onMissionClick, which claims it.
                    mission.setOnMissionClickListener(this);
                    items.add(mission);
                }
            }
        }
        return items;
    }

    @Override
    public void onMissionClick(MissionData.Mission mission, int position) {
        claimMission(mission, position);
    }

    /**
     * Asks the server to pay out the mission's prize. position is the adapter position captured at
     * tap time and is used when the answer arrives.
     */
    public void claimMission(MissionData.Mission mission, final int position) {
        subscriptions.add(apiService.acceptMissionPrize(SettingManager.getInstance().getUid(), mission.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiResultCallBack() {
                    @Override
                    protected void onError(ApiException e) {

                    }

                    @Override
                    protected void onResultError(ResultException e) {

                    }

                    @Override
                    public void onCompleted() {
                        TipsDialog.getInstance().dismiss();
                    }

                    @Override
                    public void onStart() {
                        TipsDialog.getInstance().showWithDuration(MissionActivity.this, "", TipsDialog.DEFAULT_DURATION);
                    }

                    @Override
                    public void onNext(Object s) {
                        handleResponse((HttpResult<HonorData.PrizeData>) s);
                    }

                    public void handleResponse(HttpResult<HonorData.PrizeData> result) {
                        // On code 0 the claimed mission leaves the list and the prize description
                        // is toasted if it is not empty. Otherwise the server's message is toasted
                        // and the list stays unchanged.
                        if (result.getCode() == 0) {
                            HonorData.PrizeData dataObject = result.getData();
                            adapter.removeItem(position);
                            adapter.notifyDataSetChanged();
                            if (!TextUtils.isEmpty(dataObject.getDesc()))
                                Toast.makeText(MissionActivity.this, dataObject.getDesc(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MissionActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                        }

                    }
                }));
    }

    @Override
    public void onItemLongClick(final int position) {
        // Long presses on header items are ignored, so only mission items open the menu.
        if (adapter.isHeader(adapter.getItem(position)))
            return;
        final MissionItem missionItem = (MissionItem) adapter.getItem(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(MissionActivity.this);
        // Only entry 0 of the delete array acts; picking any other entry just closes the dialog.
        builder.setItems(com.zalvotec.who.R.array.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        // Both the position and the mission id are taken at long-press time, and
                        // deleteMission removes the row by that position.
                        deleteMission(position, missionItem.getMission().getId());
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The mission at position leaves the list once the server answers code 0; the toast reports
     * the server's answer.
     */
    private void deleteMission(final int position, int id) {
        subscriptions.add(apiService.abandonMission(SettingManager.getInstance().getUid(), id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiResultCallBack() {
                    @Override
                    protected void onError(ApiException e) {

                    }

                    @Override
                    protected void onResultError(ResultException e) {

                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(Object s) {
                        handleResponse((HttpResult) s);
                    }

                    public void handleResponse(HttpResult result) {
                        if (result.getCode() == 0) {
                            adapter.removeItem(position);
                            adapter.notifyDataSetChanged();
                            Toast.makeText(MissionActivity.this, "已删除", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MissionActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                        }

                    }
                }));
    }

    /**
     * Called by the adapter with its item count. Size 0, for example after the last mission is
     * claimed or deleted, shows the empty view with its completion text; any positive size hides
     * it.
     */
    @Override
    public void onUpdateEmptyView(int size) {
        View emptyView = findViewById(com.zalvotec.who.R.id.empty_view);
        TextView emptyText = (TextView) findViewById(R.id.empty_text);
        if (size > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyText.setText("任务都完成啦！明天继续呦！");
        }
    }

    /**
     * Re-syncs both badges whenever a BadgeEvent of either is delivered.
     */
    @Subscribe(tags = {@Tag("1004"), @Tag("1006")})
    public void showBadge(BadgeEvent event) {
        updateBadges();
    }
}
