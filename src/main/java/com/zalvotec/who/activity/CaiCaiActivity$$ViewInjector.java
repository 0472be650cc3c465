/*
 * Binds the views of CaiCaiActivity's layout to its fields and wires its two title buttons to the
 * activity's launch and quit methods, while reset nulls the bound view fields again.
 */
package com.zalvotec.who.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.beldavia.view.XListView;
import com.zalvotec.who.R;

public class CaiCaiActivity$$ViewInjector {
  /**
   * Every lookup is required, so a layout without one of these ids fails here, and the quoted text
   * names the field or method in that failure.
   */
  public static void inject(final ButterKnife.Finder finder, final com.zalvotec.who.activity.CaiCaiActivity target, Object source) {
    target.lv = (XListView) finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.rg = (RadioGroup) finder.findRequiredView(source, R.id.rg, "field 'rg'");
    target.llListNull = (LinearLayout) finder.findRequiredView(source, R.id.ll_list_null, "field 'llListNull'");
    target.tvListNull1 = (TextView) finder.findRequiredView(source, R.id.tv_list_null_1, "field 'tvListNull1'");
    target.tvListNull2 = (TextView) finder.findRequiredView(source, R.id.tv_list_null_2, "field 'tvListNull2'");
    View view;
    // One local view is reused for both buttons. The debouncing listener drops rapid repeat taps
    // and ignores its view argument.
    view = finder.findRequiredView(source, R.id.right_button, "method 'launch'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.launch();
        }
      });
    view = finder.findRequiredView(source, R.id.left_button, "method 'quit'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.quit();
        }
      });
  }

  /**
   * Only the five view fields are cleared; the button listeners stay attached to their views.
   */
  public static void reset(com.zalvotec.who.activity.CaiCaiActivity target) {
    target.lv = null;
    target.rg = null;
    target.llListNull = null;
    target.tvListNull1 = null;
    target.tvListNull2 = null;
  }
}
