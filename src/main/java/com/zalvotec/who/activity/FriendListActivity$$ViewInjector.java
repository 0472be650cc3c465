/*
 * Binds FriendListActivity's pager, tab strip and search view from its layout by id through
 * ButterKnife's Finder, where findRequiredView fails if a view is missing, and reset nulls the
 * same three fields again.
 */
package com.zalvotec.who.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import butterknife.ButterKnife;

import com.zalvotec.who.R;
import com.zalvotec.who.widget.MaterialSearchView;

public class FriendListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FriendListActivity target, Object source) {
    target.contentVp = (ViewPager) finder.findRequiredView(source, R.id.content_vp, "field 'contentVp'");
    target.tabLayout = (TabLayout) finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'");
    target.searchView = (MaterialSearchView) finder.findRequiredView(source, R.id.search_view, "field 'searchView'");
  }

  public static void reset(FriendListActivity target) {
    target.contentVp = null;
    target.tabLayout = null;
    target.searchView = null;
  }
}
