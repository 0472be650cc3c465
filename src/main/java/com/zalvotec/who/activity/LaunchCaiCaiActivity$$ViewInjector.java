/*
 * Binds LaunchCaiCaiActivity's views and clicks for ButterKnife.inject. It fills the three view
 * fields and attaches debouncing click listeners to four views, each calling one activity method.
 * The et_time view is both a field and a click target. reset clears the fields again.
 */
package com.zalvotec.who.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.zalvotec.who.R;

public class LaunchCaiCaiActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalvotec.who.activity.LaunchCaiCaiActivity target, Object source) {
    // findRequiredView throws when the id is missing from the source, naming the field or method
    // from the description string.
    target.llAdd = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.ll_add, "field 'llAdd'");
    View view;
    view = finder.findRequiredView(source, R.id.et_time, "field 'etTime' and method 'setTime'");
    target.etTime = (android.widget.EditText) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.setTime();
        }
      });
    target.etContent = (android.widget.EditText) finder.findRequiredView(source, R.id.et_content, "field 'etContent'");
    view = finder.findRequiredView(source, R.id.tv_add, "method 'add'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.addOptionInput();
        }
      });
    view = finder.findRequiredView(source, R.id.right_button, "method 'createCaiCai'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.createCaiCai();
        }
      });
    view = finder.findRequiredView(source, R.id.left_button, "method 'quit'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.quit();
        }
      });
  }

  /**
   * Only the three fields are cleared; the click listeners attached in inject stay on their views.
   */
  public static void reset(com.zalvotec.who.activity.LaunchCaiCaiActivity target) {
    target.llAdd = null;
    target.etTime = null;
    target.etContent = null;
  }
}
