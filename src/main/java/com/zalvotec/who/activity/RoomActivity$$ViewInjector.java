/*
 * Binds RoomActivity's lv field to the required view R.id.lv through the supplied finder on
 * inject, and clears it to null on reset.
 */
package com.zalvotec.who.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.beldavia.view.XListView;
import com.zalvotec.who.R;

public class RoomActivity$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final RoomActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.lv = (XListView) view;
    
  }

  public static void reset(RoomActivity target) {
    target.lv = null;
    
  }
}
