/*
 * Binds TopicListFragment's one view: inject finds the required RecyclerView common_rv in source
 * and stores it in commonRv, and reset sets that field back to null.
 */
package com.zalvotec.who.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.zalvotec.who.R;

public class TopicListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalvotec.who.fragment.TopicListFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.common_rv, "field 'commonRv'");
    target.commonRv = (RecyclerView) view;
  }

  public static void reset(com.zalvotec.who.fragment.TopicListFragment target) {
    target.commonRv = null;
  }
}
