/*
 * Lists nearby users in a two-column grid, requesting PAGE_SIZE users per page, and opens a user's
 * profile on tap. Paging state lives in offset, suggestId, stage and the coordinates. A refresh
 * resets offset, hasMore and stage, and each response sets them for the next request, so load-more
 * continues from where the server left off. The gender filter chosen in the option dialog is
 * stored in SettingManager and triggers a refresh.
 */
package com.zalvotec.who.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.beldavia.bean.NearbyData;
import com.beldavia.bean.NearbyUser;
import com.zalvotec.common.util.LbsUtils;
import com.zalvotec.common.widget.RefreshRecyclerView;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.ResultCallback;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.response.HttpResult;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.BaseAdapter;
import com.zalvotec.who.adapter.NearbyAdapter;
import com.zalvotec.who.fragment.dialog.BaseOptionDialogFragment;
import com.zalvotec.who.fragment.dialog.OpenLocationDialog;
import com.zalvotec.who.widget.EmptyView;
import com.zalvotec.who.widget.WBRecyclerView;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NearbyActivity extends BaseActivity {

	@InjectView(R.id.toolbar)
	Toolbar toolbar;
	@InjectView(R.id.empty_view)
	EmptyView emptyView;
	@InjectView(R.id.user_rv)
	RefreshRecyclerView userRv;
	@InjectView(R.id.filter_tv)
	TextView filterTv;

	private static final int GRID_SPAN_COUNT = 2;

	private static final int PAGE_SIZE = 20;

	/**
	 * Cleared when a page comes back empty or without a list, and set again by each refresh. While
	 * it is false, load-more requests nothing.
	 */
	private boolean hasMore;

	private NearbyAdapter adapter;
	private int offset;
	/**
	 * Start from LbsUtils and are replaced by the server's coordinates when a response is marked
	 * as a suggestion; refreshes keep them.
	 */
	private double latitude, longitude;
	private int genderFilter; // 同 SettingManager
	private int filterIndex; // 用于'性别筛选对话框'的选中状态
	/**
	 * Echoed back from the previous response on the next request. Unlike stage, it is not cleared
	 * on refresh.
	 */
	private int suggestId;
	/**
	 * Starts null, is cleared on refresh, and afterwards holds the last response's stage as text.
	 */
	private String stage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby);
		initViews();
	}

	protected void initViews() {
		ButterKnife.inject(NearbyActivity.this);
		initToolbar();
		setTitle("附近的人");
		setNavigationIconRes(R.drawable.new_back);
		bindBackNavigation(this);
		setToolbarColor(getResources().getColor(R.color.white));
		userRv.setLayoutManager(new GridLayoutManager(this, GRID_SPAN_COUNT));
		adapter = new NearbyAdapter(this);
		userRv.setAdapter(adapter);
		adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<NearbyUser>() {
			@Override
			public void onItemClick(View itemView, NearbyUser data, int position) {
				startActivity(IntentManager.getUserInfoIntent(NearbyActivity.this, data.uid));
			}
		});
		userRv.setRefreshListener(new RefreshRecyclerView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				offset = 0;
				hasMore = true;
				stage = null;
				loadNearbyUsers();
			}
		});
		userRv.setLoadMoreListener(new WBRecyclerView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (hasMore) {
					loadNearbyUsers();
				}
			}
		});

		genderFilter = SettingManager.getInstance().getNearbyGenderFilter();
		toolbar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userRv.getRecyclerView().scrollToPosition(0);
			}
		});
		final String[] options = {"只看男", "只看女", "查看全部"};
		// The stored filter is relative to the user's own gender. For a female user, 0 and 1
		// select option indexes 0 and 1; for any other user they swap. The value 2 always selects
		// index 2. A stored value outside 0–2 leaves filterIndex at 0.
		switch (genderFilter) {
			case 0:
				filterIndex = SettingManager.getInstance().isFemale() ? 0 : 1;
				break;
			case 1:
				filterIndex = SettingManager.getInstance().isFemale() ? 1 : 0;
				break;
			case 2: // 查看全部
				filterIndex = 2;
				break;
		}
		filterTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseOptionDialogFragment.newInstance()
						.setOptions(options)
						.setSelection(filterIndex)
						.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
							@Override
							public void onItemClick(View itemView, Object data, int position) {
								filterIndex = position;
								// Inverse of the mapping above. Example: a user who is not female
								// picks position 0, so genderFilter becomes 1, and on the next
								// launch case 1 maps it back to index 0.
								switch (position) {
									case 0: // 只看男
										genderFilter = SettingManager.getInstance().isFemale() ? 0 : 1;
										break;
									case 1: // 只看女
										genderFilter = SettingManager.getInstance().isFemale() ? 1 : 0;
										break;
									case 2: // 查看全部
										genderFilter = 2;
										break;
								}
								filterTv.setText(options[position]);
								userRv.autoRefresh(); // 发起刷新事件
								SettingManager.getInstance().setNearbyGenderFilter(genderFilter); // 持久化筛选设置
							}
						}).show(getSupportFragmentManager());
			}
		});
		filterTv.setText(options[filterIndex]);

		// The location is copied before the first refresh so that request carries it.
		longitude = LbsUtils.longitude;
		latitude = LbsUtils.latitude;
		userRv.autoRefresh();

		if (SettingManager.getInstance().shouldShowOpenLocationDialog()) {
			new OpenLocationDialog(this).show();
		}
	}

	private void loadNearbyUsers() {
		subscriptions.add(apiService
				.getNearUserPage(PAGE_SIZE, offset, genderFilter, suggestId, longitude, latitude, stage)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new ResultCallback() {
					@Override
					protected void onSuccess(Object t) {
						handleResult((HttpResult<NearbyData>) t);
					}

					@Override
					protected void onFailure(ApiException error) {
						emptyView.show();
						if (userRv.isRefreshing()) {
							userRv.refreshComplete();
						} else {
							userRv.loadMoreComplete();
						}
					}

					protected void handleResult(HttpResult<NearbyData> t) {
						List<NearbyUser> dataList = t.getData().lbs;
						// A null list ends paging: hasMore becomes false and nothing else is
						// updated.
						if (dataList == null) {
							hasMore = false;
							return;
						}
						// During a refresh the empty view shows only when the page is empty; while
						// loading more the earlier users stay listed, so it is hidden.
						if (!userRv.isRefreshing() || dataList.size() > 0) {
							emptyView.hide();
						} else {
							emptyView.show();
						}
						// isRefreshing decides whether the page replaces the list or is appended
						// to it, and which completion call is made.
						if (userRv.isRefreshing()) {
							adapter.setData(dataList); // 刷新
							userRv.refreshComplete();
						} else {
							adapter.addItems(dataList); // 加载更多
							userRv.loadMoreComplete();
						}
						// The next request continues from newOffset. hasMore stays true only when
						// this page had users, so a page of size 0 stops load-more until the next
						// refresh.
						offset = t.getData().newOffset;
						hasMore = dataList.size() > 0;
						// A suggested response moves the search to the server's lat and lon, which
						// all later pages use.
						if (t.getData().isSuggest()) {
							latitude = t.getData().lat;
							longitude = t.getData().lon;
						}
						suggestId = t.getData().suggest;
						stage = String.valueOf(t.getData().stage);
					}
				}));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds every row when the screen comes back to the front.
		if (adapter != null)
			adapter.notifyDataSetChanged();
		openCocosGameActivity();
	}

}
