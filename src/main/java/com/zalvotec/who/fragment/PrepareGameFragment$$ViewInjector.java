/*
 * Looks up each required view in a PrepareGameFragment layout by id, casts it into the matching
 * fragment field, and attaches debounced click listeners that call ready, showInviteDialog and
 * exit on the fragment. inject must run before any of those fields are read. reset later nulls the
 * eleven view fields so the fragment no longer holds the views, but it leaves the click listeners
 * on the views themselves.
 */
package com.zalvotec.who.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.beldavia.view.WaterWaveView;
import com.zalvotec.who.R;

// Generated code from Butter Knife. Do not modify!
public class PrepareGameFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PrepareGameFragment target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from source; the quoted text only names the
    // field or method in that error message.
    view = finder.findRequiredView(source, R.id.user_region1, "field 'mUserRegion1'");
    target.mUserRegion1 = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.user_region2, "field 'mUserRegion2'");
    target.mUserRegion2 = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.user_region3, "field 'mUserRegion3'");
    target.mUserRegion3 = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.user_region4, "field 'mUserRegion4'");
    target.mUserRegion4 = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.user_region5, "field 'mUserRegion5'");
    target.mUserRegion5 = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.user_region6, "field 'mUserRegion6'");
    target.mUserRegion6 = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.ready, "field 'mReadyButton' and method 'ready'");
    target.mReadyButton = (Button) view;
    // DebouncingOnClickListener ignores clicks on any debounced view until a runnable it posts on
    // the clicked view has run, so a quick double tap reaches ready only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.ready();
        }
      });
    view = finder.findRequiredView(source, R.id.time_limit, "field 'mTimeLimitTv'");
    target.mTimeLimitTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.game_type, "field 'mGameTypeTv'");
    target.mGameTypeTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.wwv, "field 'wwv'");
    target.wwv = (WaterWaveView) view;
    view = finder.findRequiredView(source, R.id.container, "field 'containerView'");
    target.containerView = (ViewGroup) view;
    // invite_tv and tv_exit are bound only for their click methods, so neither gets a fragment
    // field or an entry in reset.
    view = finder.findRequiredView(source, R.id.invite_tv, "method 'showInviteDialog'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.showInviteDialog();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_exit, "method 'exit'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.exit();
        }
      });
  }

  public static void reset(PrepareGameFragment target) {
    target.mUserRegion1 = null;
    target.mUserRegion2 = null;
    target.mUserRegion3 = null;
    target.mUserRegion4 = null;
    target.mUserRegion5 = null;
    target.mUserRegion6 = null;
    target.mReadyButton = null;
    target.mTimeLimitTv = null;
    target.mGameTypeTv = null;
    target.wwv = null;
    target.containerView = null;
  }
}
