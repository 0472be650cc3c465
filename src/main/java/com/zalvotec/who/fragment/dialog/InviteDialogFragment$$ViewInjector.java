/*
 * Wires InviteDialogFragment's four invite rows, for wanba, room, WeChat and QQ, to its
 * onClick(View) method. Each row gets its own ButterKnife debouncing listener that passes the
 * clicked view along, so onClick can switch on the view's id. No view fields are bound, so reset
 * has nothing to clear.
 */
package com.zalvotec.who.fragment.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvotec.who.R;

public class InviteDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final InviteDialogFragment target, Object source) {
    View view;
    // findRequiredView fails with this description if the row is absent from the layout; the local
    // view is reassigned for each of the four rows.
    view = finder.findRequiredView(source, R.id.invite_friend_wanba_layout, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.invite_friend_room_layout, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.invite_friend_wechat_layout, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.invite_friend_qq_layout, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  public static void reset(InviteDialogFragment target) {
  }
}
