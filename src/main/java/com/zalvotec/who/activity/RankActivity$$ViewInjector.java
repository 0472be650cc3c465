/*
 * Binds the sort_type SegmentedGroup and the view_pager ViewPager of a RankActivity layout to
 * their fields through ButterKnife, and reset sets both to null.
 */
package com.zalvotec.who.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import info.hoang8f.android.segmented.SegmentedGroup;
import com.zalvotec.who.R;

public class RankActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RankActivity target, Object source) {
    View view;
    // Both lookups are required, so the layout must hold both ids.
    view = finder.findRequiredView(source, R.id.sort_type, "field 'segmentedGroup'");
    target.segmentedGroup = (SegmentedGroup) view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = (ViewPager) view;
  }

  public static void reset(RankActivity target) {
    target.segmentedGroup = null;
    target.viewPager = null;
  }
}
