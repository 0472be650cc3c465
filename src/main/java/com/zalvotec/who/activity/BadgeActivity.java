/*
 * Shows a user's badge wall: it fetches the honor groups for the user id in USER_ID_EXTRA and lays
 * them out in a four-column grid with one sticky header per group. When the stream completes it
 * also fills in the owner's avatar, badge count, achievement points and name. Tapping a badge
 * opens BadgeDialogFragment near the top of the screen. That dialog's get_badge_btn returns
 * through onDialogViewClick, which asks the server for the mission prize and, on success, reloads
 * the whole wall. Requests run on the io scheduler, results are handled on the main thread, and
 * each subscription is added to subscriptions.
 */
package com.zalvotec.who.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.beldavia.Tool;
import com.beldavia.bean.HonorData;
import com.beldavia.bean.HonorsBean;
import com.zalvotec.common.util.TipsDialog;
import com.zalvotec.common.widget.header.BadgeHeaderItem;
import com.zalvotec.common.widget.item.BadgeItem;
import com.zalvotec.common.widget.transformations.CropCircleTransformation;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.ApiResultCallBack;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.exception.ResultException;
import com.zalvotec.protocol.network.response.HttpResult;
import com.zalvotec.who.R;
import com.zalvotec.who.fragment.dialog.BadgeDialogFragment;
import com.zalvotec.who.fragment.dialog.IDialogViewClickListener;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 徽章墙页面
 *
 */
public class BadgeActivity extends BaseActivity implements BadgeItem.OnBadgeClickListener, IDialogViewClickListener {

    @InjectView(R.id.avatar)
    ImageView avatar;
    @InjectView(R.id.badge_count)
    TextView badgeCountTv;
    @InjectView(R.id.achievement_count)
    TextView achievementCountTv;
    @InjectView(R.id.name)
    TextView nameTv;
    @InjectView(R.id.badge_list)
    RecyclerView badgeList;

    /**
     * Replaced, together with the layout manager, on each successful load; the span lookup reads
     * whichever adapter is current.
     */
    FlexibleAdapter<AbstractFlexibleItem> adapter;
    /**
     * Stays null until the first successful load, and keeps its last value when a later load
     * returns a non-zero code.
     */
    HonorData honorData;
    List<AbstractFlexibleItem> items;

    /**
     * Intent key whose value loadHonors sends as the user whose honors are fetched.
     */
    public static final String USER_ID_EXTRA = "user_id";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_badge);
        // Must follow setContentView so the @InjectView fields are bound before the toolbar setup
        // and the load use them.
        ButterKnife.inject(this);
        initToolbar();
        initActionBar();
        loadHonors();
    }

    private void initActionBar() {
        setNavigationIconRes(R.drawable.rank_back_icon);
        bindBackNavigation(this);
        setToolbarColor(getResources().getColor(R.color.transparent));
        setTitle(R.string.title_badge_wall);
        setTitleTextColor(Color.WHITE);
    }

    private void loadHonors() {
        // observeOn(mainThread) is what lets the callbacks below touch views directly.
        subscriptions.add(apiService.getHonorList(getStringExtra(USER_ID_EXTRA))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiResultCallBack() {
                    @Override
                    public void onNext(Object o) {
                        handleHonors((HttpResult<HonorData>) o);
                    }

                    public void handleHonors(HttpResult<HonorData> result) {
                        // A non-zero code only toasts the server's desc; the grid and honorData
                        // are left as they were.
                        if (result.getCode() == 0) {
                            honorData = result.getData();
                            items = buildItems(honorData);
                            adapter = new FlexibleAdapter<>(items, BadgeActivity.this, true);
                            adapter.setAnimationOnScrolling(false);
                            // Four columns; headers take a full row and badges one cell. Example:
                            // a group of 6 badges gives a header row, then a row of 4 and a row of
                            // 2.
                            GridLayoutManager manager = new SmoothScrollGridLayoutManager(BadgeActivity.this, 4);
                            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                @Override
                                public int getSpanSize(int position) {
                                    int spanSize;
                                    // The lookup reads the adapter's own item at each position,
                                    // header rows included. The adapter is reassigned on each
                                    // reload.
                                    switch (adapter.getItem(position).getLayoutRes()) {
                                        case R.layout.header_mission:
                                            spanSize = 4;
                                            break;
                                        case R.layout.item_badge:
                                            spanSize = 1;
                                            break;
                                        default:
                                            spanSize = 1;
                                            break;
                                    }
                                    return spanSize;
                                }
                            });
                            badgeList.setLayoutManager(manager);
                            // Headers are shown as their own positions from the start, which is
                            // why the span lookup meets header_mission rows.
                            adapter.setDisplayHeadersAtStartUp(true).setAutoScrollOnExpand(true).enableStickyHeaders().expandItemsAtStartUp();
                            badgeList.setAdapter(adapter);
                            badgeList.setHasFixedSize(true); //Size of RV will not change
                            badgeList.setItemAnimator(new DefaultItemAnimator());
                        } else {
                            showToast(result.getDesc());
                        }
                    }

                    @Override
                    protected void onError(ApiException e) {

                    }

                    @Override
                    protected void onResultError(ResultException e) {

                    }

                    @Override
                    public void onCompleted() {
                        // Skips the header views when no load has succeeded yet, for example after
                        // a failed first request.
                        if (honorData == null) {
                            return;
                        }
                        Glide.with(BadgeActivity.this)
                                .load(honorData.getOwner().getIcon())
                                .bitmapTransform(new Transformation[]{new CropCircleTransformation(BadgeActivity.this)})
                                .into(avatar);
                        // Each count is followed by a fixed text suffix.
                        badgeCountTv.setText(honorData.getOwner().getHonorCount() + "\u4e2a\u5fbd\u7ae0");
                        achievementCountTv.setText(honorData.getOwner().getAchievePoints() + "\u6210\u5c31\u70b9");
                        nameTv.setText(honorData.getOwner().getName());
                    }
                }));
    }

    /**
     * Flattens the groups in order. Each group's BadgeHeaderItem is created only for index 0 and
     * given to that group's first badge, and later badges get null. A group with no honors adds
     * nothing, so its title never appears. Every item reports taps to this activity.
     */
    private List<AbstractFlexibleItem> buildItems(HonorData data) {
        List<AbstractFlexibleItem> items = new ArrayList<>();
        for (HonorData.HonorGroupsBean groupsBean : data.getHonorGroups()) {
            for (int i = 0; i < groupsBean.getHonors().size(); i++) {
                BadgeHeaderItem header = i == 0 ? new BadgeHeaderItem(groupsBean.getTitle(), groupsBean.getType()) : null;
                BadgeItem item = new BadgeItem(header, (HonorsBean) groupsBean.getHonors().get(i), groupsBean.getType());
                item.setOnBadgeClickListener(this);
                items.add(item);
            }
        }
        return items;
    }

    @Override
    public void onBadgeClick(HonorsBean honor, int position) {
        BadgeDialogFragment.createBuilder(this, getSupportFragmentManager())
                .setGravity(Gravity.TOP)
                .setOffsetY((int) (80 * Tool.getScreenDensity(this)))
                .setHonor(honor).show();
    }

    @Override
    public void onDialogViewClick(View v, Bundle data) {
        // Only get_badge_btn is handled; the tapped honor comes back in the bundle under "honor".
        switch (v.getId()) {
            case R.id.get_badge_btn:
                HonorsBean honor = (HonorsBean) data.getSerializable("honor");
                redeemBadge(honor);
                break;
        }
    }

    private void redeemBadge(HonorsBean honor) {
        // Claims the prize for the uid stored in SettingManager, not for the user id this wall was
        // opened with.
        subscriptions.add(apiService.acceptMissionPrize(SettingManager.getInstance().getUid(), honor.getMissionId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiResultCallBack() {
                    @Override
                    public void onNext(Object o) {
                        handlePrize((HttpResult<HonorData.PrizeData>) o);
                    }

                    @Override
                    public void onStart() {
                        // A tips dialog with empty text is shown when the request starts, and
                        // onCompleted dismisses it.
                        TipsDialog.getInstance().showWithDuration(BadgeActivity.this, "", TipsDialog.DEFAULT_DURATION);
                    }

                    public void handlePrize(HttpResult<HonorData.PrizeData> result) {
                        if (result.getCode() == 0) {
                            HonorData.PrizeData data = result.getData();
                            Toast.makeText(BadgeActivity.this, data.getDesc(), Toast.LENGTH_SHORT).show();
                            // Reloading fetches the whole list again and builds a new adapter and
                            // layout manager, so the redeemed badge shows its new state.
                            loadHonors();
                        }
                    }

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
                }));
    }
}
