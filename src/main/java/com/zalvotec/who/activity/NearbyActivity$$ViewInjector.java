/*
 * Binds the toolbar, empty view, user list and filter label of a NearbyActivity layout to its
 * fields through ButterKnife, and reset nulls all four.
 */
package com.zalvotec.who.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvotec.common.widget.RefreshRecyclerView;
import com.zalvotec.who.widget.EmptyView;
import com.zalvotec.who.R;

public class NearbyActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NearbyActivity target, Object source) {
    View view;
    // The toolbar is bound as the support-library Toolbar, so the layout must use that class under
    // this id.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = (EmptyView) view;
    // The view must be a RefreshRecyclerView for this cast, not a plain RecyclerView.
    view = finder.findRequiredView(source, R.id.user_rv, "field 'userRv'");
    target.userRv = (RefreshRecyclerView) view;
    view = finder.findRequiredView(source, R.id.filter_tv, "field 'filterTv'");
    target.filterTv = (TextView) view;
  }

  public static void reset(NearbyActivity target) {
    target.toolbar = null;
    target.emptyView = null;
    target.userRv = null;
    target.filterTv = null;
  }
}
