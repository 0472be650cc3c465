/*
 * Binds SignInActivity's container, view pager and description text to their views by id;
 * findRequiredView fails when one is missing. reset nulls the same three fields, so the activity
 * holds no views after unbinding.
 */
package com.zalvotec.who.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvotec.who.R;

public class SignInActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SignInActivity target, Object source) {
    View view;
    // The quoted field name only labels the error message when the view is missing.
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.sign_desc_tv, "field 'signDescTv'");
    target.signDescTv = (TextView) view;
  }

  public static void reset(SignInActivity target) {
    target.container = null;
    target.viewPager = null;
    target.signDescTv = null;
  }
}
