/*
 * Binds the detail screen's view fields to views looked up by id in `source`, and attaches click
 * listeners that forward to the activity's handler methods. `inject` must run after the layout is
 * set, because every lookup expects its view to exist. `reset` undoes the field half of that
 * binding.
 */
package com.zalvotec.who.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvotec.who.R;

public class LotteryDetailActivity$$ViewInjector {
  /**
   * Each `findRequiredView` call fails when the id is absent from `source`. Its quoted text names
   * the field or method that needed the view, so the error says what went unbound. A field is
   * assigned before its listener is attached, and `view` is reused for every lookup.
   */
  public static void inject(ButterKnife.Finder finder, final LotteryDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.lv = (com.beldavia.view.XListView) view;
    view = finder.findRequiredView(source, R.id.iv_icon, "field 'ivIcon'");
    target.ivIcon = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
    target.tvTime = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_money, "field 'tvMoney'");
    target.tvMoney = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_hint, "field 'tvHint'");
    target.tvHint = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tb, "field 'tb'");
    target.tb = (com.zalvotec.who.widget.ToggleButton) view;
    view = finder.findRequiredView(source, R.id.rl_dialog, "field 'rlDialog' and method 'onDialogBg'");
    target.rlDialog = (android.widget.RelativeLayout) view;
    // `DebouncingOnClickListener` lets only one click through when several arrive together. A
    // double tap therefore calls `onDialogBg` once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View v
        ) {
          target.onDialogBg();
        }
      });
    view = finder.findRequiredView(source, R.id.et_money, "field 'etMoney'");
    target.etMoney = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.et_content, "field 'etContent'");
    target.etContent = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.btn_dlg_ok, "field 'btnDlgOk' and method 'onDlgOk'");
    target.btnDlgOk = (android.widget.Button) view;
    // The confirm button is debounced as well, so one tap sends at most one bet through `onDlgOk`.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View v
        ) {
          target.onDlgOk();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_dlg_opt, "field 'tvDlgOpt'");
    target.tvDlgOpt = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_open, "field 'tvOpen' and method 'open'");
    target.tvOpen = (android.widget.TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View v
        ) {
          target.open();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_state, "field 'ivState'");
    target.ivState = (android.widget.ImageView) view;
    // The three quick-amount buttons and the left title button are looked up only to attach
    // listeners. No field keeps them, so `reset` has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.buy100, "method 'buy100'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View v
        ) {
          target.buy100();
        }
      });
    view = finder.findRequiredView(source, R.id.buy500, "method 'buy500'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View v
        ) {
          target.buy500();
        }
      });
    view = finder.findRequiredView(source, R.id.buy1000, "method 'buy1000'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View v
        ) {
          target.buy1000();
        }
      });
    view = finder.findRequiredView(source, R.id.left_button, "method 'quit'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View v
        ) {
          target.quit();
        }
      });
  }

  /**
   * Only the injected fields are set to null. Listeners stay on the views, and their anonymous
   * classes still refer to `target` until the views themselves are released.
   */
  public static void reset(LotteryDetailActivity target) {
    target.lv = null;
    target.ivIcon = null;
    target.tvName = null;
    target.tvContent = null;
    target.tvTime = null;
    target.tvMoney = null;
    target.tvHint = null;
    target.tb = null;
    target.rlDialog = null;
    target.etMoney = null;
    target.etContent = null;
    target.btnDlgOk = null;
    target.tvDlgOpt = null;
    target.tvOpen = null;
    target.ivState = null;
  }
}
