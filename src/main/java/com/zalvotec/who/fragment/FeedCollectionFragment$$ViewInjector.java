/*
 * Copies six views out of an inflated layout into the matching fields of a FeedCollectionFragment,
 * and can clear them again. inject looks up each view by its resource id through the ButterKnife
 * finder, which fails with the quoted field description if the view is absent, then casts it to
 * the field's widget type. reset undoes this.
 */
package com.zalvotec.who.fragment;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.zalvotec.who.R;
import com.zalvotec.who.widget.rollpager.RollPagerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class FeedCollectionFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final FeedCollectionFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.content_vp, "field 'contentVp'");
        target.contentVp = (ViewPager) view;
        view = finder.findRequiredView(source, R.id.feed_tab, "field 'feedTab'");
        target.feedTab = (TabLayout) view;
        view = finder.findRequiredView(source, R.id.banner, "field 'banner'");
        target.banner = (RollPagerView) view;
        view = finder.findRequiredView(source, R.id.app_bar_layout, "field 'appBarLayout'");
        target.appBarLayout = (AppBarLayout) view;
        view = finder.findRequiredView(source, R.id.ptr_layout, "field 'ptrLayout'");
        target.ptrLayout = (PtrClassicFrameLayout) view;
        view = finder.findRequiredView(source, R.id.topic_recommend_rv, "field 'topicRecommendRv'");
        target.topicRecommendRv = (RecyclerView) view;
    }

    /**
     * Nulls every field that inject set, so the fragment holds no views after its view is torn
     * down; inject must run again before the fields are used.
     */
    public static void reset(FeedCollectionFragment target) {
        target.contentVp = null;
        target.feedTab = null;
        target.banner = null;
        target.appBarLayout = null;
        target.ptrLayout = null;
        target.topicRecommendRv = null;
    }
}
