/*
 * Binds the list, empty view and search view of a CommonSelectUserActivity layout to its fields
 * through ButterKnife. inject casts each required view to its field type, and reset sets the three
 * fields back to null.
 */
package com.zalvotec.who.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.zalvotec.who.widget.EmptyView;
import com.zalvotec.who.widget.MaterialSearchView;
import com.zalvotec.who.R;

public class CommonSelectUserActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CommonSelectUserActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.common_rv, "field 'commonRv'");
    target.commonRv = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = (EmptyView) view;
    view = finder.findRequiredView(source, R.id.search_view, "field 'searchView'");
    target.searchView = (MaterialSearchView) view;
  }

  /**
   * Clearing the fields drops the activity's references to these views.
   */
  public static void reset(CommonSelectUserActivity target) {
    target.commonRv = null;
    target.emptyView = null;
    target.searchView = null;
  }
}
