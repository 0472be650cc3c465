/*
 * Fills MessageFragment's mListView with the required view whose id is list_view in the source,
 * and reset sets that field back to null.
 */
package com.zalvotec.who.fragment;

import android.widget.ListView;

import butterknife.ButterKnife;

import com.zalvotec.who.R;

public class MessageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, MessageFragment target, Object source) {
    target.mListView = ((ListView) finder.findRequiredView(source, R.id.list_view, "field 'mListView'"));
  }

  public static void reset(MessageFragment target) {
    target.mListView = null;
  }
}
