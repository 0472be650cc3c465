/*
 * Copies the list_view view from the inflated layout into FeedFragment.mListView, and reset sets
 * that field back to null.
 */
package com.zalvotec.who.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.zalvotec.common.widget.RefreshListView;
import com.zalvotec.who.R;

// Generated code from Butter Knife. Do not modify!
public class FeedFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalvotec.who.fragment.FeedFragment target, Object source) {
    View view;
    // The text names the field in the error Butter Knife raises when the id is missing from the
    // layout.
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = (RefreshListView) view;
  }

  public static void reset(com.zalvotec.who.fragment.FeedFragment target) {
    target.mListView = null;
  }
}
