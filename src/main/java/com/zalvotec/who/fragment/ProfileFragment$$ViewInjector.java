/*
 * Binds the profile fragment's views and click handlers to a view hierarchy and later releases
 * them. inject looks up each id through the Finder, casts seven views into the fragment's fields,
 * and attaches eight debounced click listeners that call the fragment's handler methods. Five of
 * the clicked views get only a listener and no field. reset nulls the seven fields but leaves the
 * listeners on the views.
 */
package com.zalvotec.who.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvotec.who.R;

// Generated code from Butter Knife. Do not modify!
public class ProfileFragment$$ViewInjector {
  /**
   * The Finder abstracts where views are searched, so source may be an activity, a dialog or a
   * view. findRequiredView fails with the given description, which names the field or method, when
   * an id is absent, so a layout missing any of these ids stops injection. The single view
   * variable is reused for every lookup.
   */
  public static void inject(ButterKnife.Finder finder, final ProfileFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar_iv, "field 'avatarIv'");
    target.avatarIv = (ImageView) view;
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nicknameTv'");
    target.nicknameTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.uid_tv, "field 'uidTv'");
    target.uidTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.setting_tv, "field 'settingTv'");
    target.settingTv = (TextView) view;
    // The same view is both stored in a field and given a listener, so these rows can be shown or
    // hidden by the fragment and still be clicked.
    view = finder.findRequiredView(source, R.id.pay_layout, "field 'payLayout' and method 'coinPay'");
    target.payLayout = (LinearLayout) view;
    // DebouncingOnClickListener ignores clicks that arrive before its re-enable post runs on the
    // main thread, so a quick double tap calls the target method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.coinPay();
      }
    });
    view = finder.findRequiredView(source, R.id.rate_layout, "field 'rateLayout' and method 'rate'");
    target.rateLayout = (LinearLayout) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.rate();
      }
    });
    view = finder.findRequiredView(source, R.id.bind_phone_layout, "field 'bindPhoneLayout' and method 'accountSecurity'");
    target.bindPhoneLayout = (LinearLayout) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.accountSecurity();
      }
    });
    // No field is assigned here: the fragment keeps no reference to this row, only the click
    // routing to userInfo.
    view = finder.findRequiredView(source, R.id.userInfo_layout, "method 'userInfo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.userInfo();
      }
    });
    view = finder.findRequiredView(source, R.id.share_layout, "method 'share'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.share();
      }
    });
    view = finder.findRequiredView(source, R.id.faq_layout, "method 'howTo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.howTo();
      }
    });
    view = finder.findRequiredView(source, R.id.suggest_layout, "method 'suggest'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.suggest();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_layout, "method 'setting'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.setting();
      }
    });
  }

  /**
   * Only the field references are cleared; the listeners created in inject stay attached to the
   * old views and still hold the target.
   */
  public static void reset(ProfileFragment target) {
    target.avatarIv = null;
    target.nicknameTv = null;
    target.uidTv = null;
    target.settingTv = null;
    target.payLayout = null;
    target.rateLayout = null;
    target.bindPhoneLayout = null;
  }
}
