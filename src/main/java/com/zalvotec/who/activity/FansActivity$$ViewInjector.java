/*
 * Binds the list_view ListView of a FansActivity layout to fansListView through ButterKnife, and
 * reset clears it. The id must be present, or inject fails.
 */
package com.zalvotec.who.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.zalvotec.who.R;

public class FansActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FansActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'fansListView'");
    target.fansListView = (ListView) view;
  }

  public static void reset(FansActivity target) {
    target.fansListView = null;
  }
}
