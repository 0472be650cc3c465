/*
 * Binds PunishActivity's views by resource id and wires up its two click handlers, and reset
 * clears the same fields again. inject fills eight fields through findRequiredView, whose last
 * argument names the field or method for the failure message. It then attaches debouncing click
 * listeners to left_button and tv_set, which call onLeftButtonClick and onSettingClick.
 */
package com.zalvotec.who.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvotec.who.R;
import com.zalvotec.who.message.sendpanel.SendPanel;

public class PunishActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PunishActivity target, Object source) {
    target.mTitle = (TextView) finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mRightButton = finder.findRequiredView(source, R.id.right_button, "field 'mRightButton'");
    target.mTimeLimitTv = (TextView) finder.findRequiredView(source, R.id.time_limit, "field 'mTimeLimitTv'");
    target.tvTitleTime = (TextView) finder.findRequiredView(source, R.id.tv_title_time, "field 'tvTitleTime'");
    target.tvGameType = (TextView) finder.findRequiredView(source, R.id.tv_game_type, "field 'tvGameType'");
    target.rlRoot = (RelativeLayout) finder.findRequiredView(source, R.id.rl_root, "field 'rlRoot'");
    target.lvChat = (ListView) finder.findRequiredView(source, R.id.punish_list, "field 'lvChat'");
    target.sendPanel = (SendPanel) finder.findRequiredView(source, R.id.send_panel, "field 'sendPanel'");
    // One local is reused for both click targets. These two views get no field, so reset has
    // nothing to clear for them.
    View view;
    view = finder.findRequiredView(source, R.id.left_button, "method 'onLeftButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onLeftButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_set, "method 'onSettingClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onSettingClick();
      }
    });
  }

  /**
   * Nulls only the eight injected fields; the click listeners stay attached to their views.
   */
  public static void reset(PunishActivity target) {
    target.mTitle = null;
    target.mRightButton = null;
    target.mTimeLimitTv = null;
    target.tvTitleTime = null;
    target.tvGameType = null;
    target.rlRoot = null;
    target.lvChat = null;
    target.sendPanel = null;
  }
}
