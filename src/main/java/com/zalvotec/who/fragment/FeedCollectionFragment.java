/*
 * Hosts a feed screen inside a pull-to-refresh frame: a rotating banner, a horizontal strip of
 * recommended topics, and three swipeable pages under tabs. onCreateView inflates and binds the
 * views, then initPages wires the pager, tabs, refresh handler and topic strip. setBanners fills
 * the banner later and also starts the topic recommendation request. The pager listener records
 * the selected page and the app bar listener records the collapse offset; the refresh handler
 * reads both to decide whether a pull may start and which page to reload.
 */
package com.zalvotec.who.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.beldavia.bean.BannerModel;
import com.beldavia.bean.TopicData;
import com.beldavia.bean.TopicModel;
import com.zalvotec.protocol.network.ResultCallback;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.response.HttpResult;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.BaseAdapter;
import com.zalvotec.who.adapter.TopicRecommendAdapter;
import com.zalvotec.who.widget.rollpager.RollPagerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedCollectionFragment extends BaseFragment {
    private static final String TAG = "FeedCollectionFragment";

    /**
     * With only three pages, a limit of 3 keeps every page created and attached while swiping, so
     * none loses its state.
     */
    private static final int OFFSCREEN_PAGE_LIMIT = 3;
    private static final int BANNER_INTERVAL_MS = 3000;
    /**
     * Indexed by page position; order and count must match the fragments list built in initPages.
     */
    private static final String[] TAB_TITLES = {"最新", "热门", "更多主题"};

    @InjectView(R.id.content_vp)
    ViewPager contentVp;
    @InjectView(R.id.feed_tab)
    TabLayout feedTab;
    @InjectView(R.id.banner)
    RollPagerView banner;
    @InjectView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;
    @InjectView(R.id.ptr_layout)
    PtrClassicFrameLayout ptrLayout;
    @InjectView(R.id.topic_recommend_rv)
    RecyclerView topicRecommendRv;

    private List<Fragment> fragments;
    private List<View> bannerViews;
    /**
     * Index of the selected pager page, updated by onPageSelected; it stays 0 until the user first
     * changes page, which matches the pager's starting page.
     */
    private int currentPage;
    private TopicRecommendAdapter topicAdapter;
    /**
     * Last vertical offset reported by the app bar: 0 when fully expanded, negative as it
     * collapses.
     */
    private int appBarOffset;

    public static FeedCollectionFragment newInstance() {
        Bundle args = new Bundle();
        FeedCollectionFragment fragment = new FeedCollectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed_collection, container, false);
        ButterKnife.inject(this, view);

        // Must run after injection, since initPages uses the injected views.
        initPages();
        return view;
    }

    /**
     * The view must already exist, because this writes to the injected banner. Each call rebuilds
     * the image list and installs a new adapter, then fires the topic recommendation request, so
     * the strip loads only once banners arrive.
     */
    public void setBanners(List<BannerModel> banners) {
        bannerViews = new ArrayList<>();
        for (int i = 0; i < banners.size(); i++) {
            final BannerModel bannerModel = banners.get(i);
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(getActivity()).load(bannerModel.imageURL).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only opt 1 (open jumpURL in the in-app web page) and opt 4 (open the topic
                    // with this id) do anything; any other value makes the tap a no-op.
                    switch (bannerModel.opt){
                        case 1:
                            getActivity().startActivity(IntentManager.createWebIntent(getActivity(), "", bannerModel.jumpURL));
                            break;
                        case 4:
                            getActivity().startActivity(IntentManager.getTopicDetailIntent(getActivity(), bannerModel.id));
                            break;
                    }
                }
            });
            bannerViews.add(imageView);
        }

        banner.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return bannerViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Banner pages are the prebuilt ImageViews themselves, so instantiateItem adds
                // that view and returns it as the page key, which isViewFromObject compares by
                // identity.
                container.addView(bannerViews.get(position));
                return bannerViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        banner.setPlayDelay(BANNER_INTERVAL_MS);

        loadTopicRecommend();
    }

    private void initPages() {
        fragments = new ArrayList<>();
        fragments.add(CommonFeedFragment.newInstance(CommonFeedFragment.LOAD_TYPE.LATEST));
        fragments.add(CommonFeedFragment.newInstance(CommonFeedFragment.LOAD_TYPE.HOT));
        fragments.add(TopicListFragment.newInstance());
        contentVp.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After a configuration change the child FragmentManager can return a restored
                // fragment instead of calling getItem. Storing it back into the list keeps
                // fragments pointing at the instance actually shown, which onRefreshBegin relies
                // on.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                fragments.set(position, fragment);
                return fragment;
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
        contentVp.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
        feedTab.setupWithViewPager(contentVp);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                appBarOffset = verticalOffset;
            }
        });

        // Horizontal drags inside the frame, such as banner or page swipes, are passed through
        // instead of starting a pull.
        ptrLayout.disableWhenHorizontalMove(true);
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh only while the app bar is fully expanded
                return appBarOffset == 0 && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Dispatches on the selected page's type: pages 0 and 1 are CommonFeedFragment and
                // reload their feed, while page 2 is the only other kind and is cast to
                // TopicListFragment. Nothing here ends the refresh; the header remains until
                // refreshComplete runs.
                if (fragments.get(currentPage) instanceof CommonFeedFragment)
                    ((CommonFeedFragment) fragments.get(currentPage)).refresh();
                else
                    ((TopicListFragment) fragments.get(currentPage)).loadTopics();
            }
        });

        contentVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Refresh is disabled while the pager is being dragged or is settling, and
                // re-enabled only at SCROLL_STATE_IDLE, so a diagonal swipe between pages cannot
                // start a pull.
                ptrLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });

        topicRecommendRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        topicAdapter = new TopicRecommendAdapter(getActivity());
        topicRecommendRv.setAdapter(topicAdapter);
        // Item type 1 opens recUrl in the in-app web page titled recName, type 2 hands recUrl to
        // any app handling ACTION_VIEW, and type 4 opens the topic detail for topicId; other types
        // do nothing.
        topicAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<TopicModel>() {
            @Override
            public void onItemClick(View view, TopicModel item, int position) {
                switch (item.type) {
                    case 1:
                        FeedCollectionFragment.this.startActivity(IntentManager.createWebIntent(getActivity(), item.content.recName, item.content.recUrl));
                        break;
                    case 2:
                        FeedCollectionFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.content.recUrl)));
                        break;
                    case 4:
                        FeedCollectionFragment.this.startActivity(IntentManager.getTopicDetailIntent(getActivity(), item.content.topicId));
                        break;
                }
            }
        });
    }

    private void loadTopicRecommend() {
        // The request runs on an IO thread and delivers its result on the main thread, so
        // onSuccess may touch the adapter directly.
        subscriptions.add(apiService.getTopicRecommend()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ResultCallback<HttpResult<TopicData>>() {
                    @Override
                    protected void onSuccess(HttpResult<TopicData> result) {
                        // The adapter is replaced only when both the payload and its
                        // recommendInfos list are present; otherwise, as on failure, the strip
                        // keeps whatever it showed before.
                        if (result.getData() != null && result.getData().recommendInfos != null) {
                            topicAdapter.setData(result.getData().recommendInfos);
                        }
                    }

                    @Override
                    protected void onFailure(ApiException e) {

                    }
                }));
    }

    /**
     * Ends the refresh animation started by a pull; onRefreshBegin never calls this itself, so
     * whatever finishes the reload must.
     */
    public void refreshComplete() {
        ptrLayout.refreshComplete();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the injected fields once the view is gone; onCreateView injects them again for
        // the next view.
        ButterKnife.reset(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Runs on both hide and show, dropping Glide's in-memory image cache each time the
        // fragment's visibility changes.
        Glide.get(getContext()).clearMemory();
    }
}
