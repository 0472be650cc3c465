/*
 * Binds TimelineFragment's recycler view: inject looks it up by id in the given source as a
 * required view, and reset clears that reference.
 */
package com.zalvotec.who.fragment;

import butterknife.ButterKnife;

import com.zalvotec.common.widget.RefreshRecyclerView;
import com.zalvotec.who.R;

public class TimelineFragment$$ViewInjector {
   public static void inject(ButterKnife.Finder finder, TimelineFragment target, Object source) {
      target.recyclerView = (RefreshRecyclerView)finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
   }

   public static void reset(TimelineFragment target) {
      target.recyclerView = null;
   }
}
