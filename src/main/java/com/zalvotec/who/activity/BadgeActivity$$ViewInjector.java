/*
 * Binds the views of a BadgeActivity layout to its fields through ButterKnife. inject looks up
 * each id in source with the finder and casts the view to the field's type, and reset clears the
 * same five fields. inject must run after the layout is set, because every lookup is required.
 */
package com.zalvotec.who.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvotec.who.R;

public class BadgeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BadgeActivity target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source, and the quoted text names the
    // field in that failure.
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = (ImageView) view;
    view = finder.findRequiredView(source, R.id.badge_count, "field 'badgeCountTv'");
    target.badgeCountTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.achievement_count, "field 'achievementCountTv'");
    target.achievementCountTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.name, "field 'nameTv'");
    target.nameTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.badge_list, "field 'badgeList'");
    target.badgeList = (RecyclerView) view;
  }

  public static void reset(BadgeActivity target) {
    target.avatar = null;
    target.badgeCountTv = null;
    target.achievementCountTv = null;
    target.nameTv = null;
    target.badgeList = null;
  }
}
