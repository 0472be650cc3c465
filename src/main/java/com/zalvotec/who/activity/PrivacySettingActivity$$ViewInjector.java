/*
 * Binds the two check images of a PrivacySettingActivity layout to its fields and routes taps on
 * its default and anonymous rows to the activity's onClick, using ButterKnife. reset clears only
 * the two images, because no field holds the rows.
 */
package com.zalvotec.who.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvotec.who.R;

public class PrivacySettingActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PrivacySettingActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.default_check, "field 'defaultCheck'");
    target.defaultCheck = (ImageView) view;
    view = finder.findRequiredView(source, R.id.anonymous_check, "field 'anonymousCheck'");
    target.anonymousCheck = (ImageView) view;
    // A DebouncingOnClickListener lets one click through and drops any others posted in the same
    // frame, so a quick double tap calls onClick once.
    view = finder.findRequiredView(source, R.id.default_layout, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view
        ) {
          // Both rows share target.onClick, which receives the tapped view and can tell the rows
          // apart by its id.
          target.onClick(view);
        }
      });
    view = finder.findRequiredView(source, R.id.anonymous_layout, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view
        ) {
          target.onClick(view);
        }
      });
  }

  public static void reset(PrivacySettingActivity target) {
    target.defaultCheck = null;
    target.anonymousCheck = null;
  }
}
