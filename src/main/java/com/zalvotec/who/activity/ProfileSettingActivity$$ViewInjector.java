/*
 * Binds the views of ProfileSettingActivity by id and wires their taps. inject looks up each
 * required view in source, stores it in the matching activity field, and gives each clickable row
 * a debouncing listener. That listener forwards the tapped view to the activity's single onClick,
 * which dispatches on the view id. reset nulls the twelve fields that inject set and does not
 * touch the listeners.
 */
package com.zalvotec.who.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvotec.who.R;
import com.zalvotec.who.widget.ItemView;

public class ProfileSettingActivity$$ViewInjector {
  /**
   * The finder decides where views are looked up, source is the object searched, and target
   * receives the fields. Each findRequiredView throws when its id is absent and uses the quoted
   * description to name the field or method in the error. A layout missing any of these ids
   * therefore fails here, not on a later null access.
   */
  public static void inject(ButterKnife.Finder finder, final ProfileSettingActivity target, Object source) {
    View view;
    // One local view is reused for every lookup. That is harmless because each listener uses the
    // target it captured and the view passed to it, never this local.
    view = finder.findRequiredView(source, R.id.user_avatar_item, "field 'userAvatarItem' and method 'onClick'");
    target.userAvatarItem = (LinearLayout) view;
    // DebouncingOnClickListener drops a tap that arrives before the previous accepted tap has been
    // handled, so a quick double tap reaches onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // Every clickable row shares this one handler. p0 is the tapped view, so the activity
          // can switch on its id.
          target.onClick(p0);
        }
      });
    // avatarIv is bound but gets no listener here. Its tap handler is set in the activity's
    // onCreate.
    view = finder.findRequiredView(source, R.id.avatar_iv, "field 'avatarIv'");
    target.avatarIv = (ImageView) view;
    view = finder.findRequiredView(source, R.id.nickname_item, "field 'nicknameItem' and method 'onClick'");
    target.nicknameItem = (ItemView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.uid_item, "field 'uidItem' and method 'onClick'");
    target.uidItem = (ItemView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.state_item, "field 'stateItem' and method 'onClick'");
    target.stateItem = (ItemView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.phone_item, "field 'phoneItem' and method 'onClick'");
    target.phoneItem = (ItemView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.gender_item, "field 'genderItem' and method 'onClick'");
    target.genderItem = (ItemView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.location_item, "field 'locationItem' and method 'onClick'");
    target.locationItem = (ItemView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // The gold-coin and level rows are only for display, so no listener is attached to them.
    view = finder.findRequiredView(source, R.id.gold_coin_item, "field 'goldCoinItem'");
    target.goldCoinItem = (ItemView) view;
    view = finder.findRequiredView(source, R.id.level_item, "field 'levelItem'");
    target.levelItem = (ItemView) view;
    view = finder.findRequiredView(source, R.id.prestige_item, "field 'prestigeItem' and method 'onClick'");
    target.prestigeItem = (ItemView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rose_item, "field 'roseItem' and method 'onClick'");
    target.roseItem = (ItemView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // album_item gets a listener but no field, so reset has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.album_item, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Drops the activity's references to the bound views. Listeners attached by inject stay on the
   * views themselves.
   */
  public static void reset(ProfileSettingActivity target) {
    target.userAvatarItem = null;
    target.avatarIv = null;
    target.nicknameItem = null;
    target.uidItem = null;
    target.stateItem = null;
    target.phoneItem = null;
    target.genderItem = null;
    target.locationItem = null;
    target.goldCoinItem = null;
    target.levelItem = null;
    target.prestigeItem = null;
    target.roseItem = null;
  }
}
