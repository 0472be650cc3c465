/*
 * Binds MessageListFragment's views: inject looks up the message list and the pull-to-refresh
 * layout by id in source and casts each into its field, and reset sets both fields back to null.
 */
package com.zalvotec.who.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.zalvotec.who.widget.WBRecyclerView;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import com.zalvotec.who.R;

public class MessageListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MessageListFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.message_list, "field 'recyclerView'");
    target.recyclerView = (WBRecyclerView) view;
    view = finder.findRequiredView(source, R.id.ptr_layout, "field 'ptrLayout'");
    target.ptrLayout = (PtrClassicFrameLayout) view;
  }

  public static void reset(MessageListFragment target) {
    target.recyclerView = null;
    target.ptrLayout = null;
  }
}
