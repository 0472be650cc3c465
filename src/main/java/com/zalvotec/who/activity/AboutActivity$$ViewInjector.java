/*
 * Binds AboutActivity's version and protocol views to its fields by id, and wires a click on the
 * protocol view to openPrivacyPolicy; reset clears the bound fields.
 */
package com.zalvotec.who.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvotec.who.R;

public class AboutActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AboutActivity target, Object source) {
    View view;
    // findRequiredView fails when the id is not found, using the description string in its error.
    view = finder.findRequiredView(source, R.id.wanba_version, "field 'wanbaVersion'");
    target.wanbaVersion = (TextView) view;
    view = finder.findRequiredView(source, R.id.user_protocol, "field 'userProtocol'");
    target.userProtocol = (TextView) view;
    // Looks the same view up again, this time to attach the click handler.
    view = finder.findRequiredView(source, R.id.user_protocol, "method 'openPrivacyPolicy'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view
        ) {
          target.openPrivacyPolicy();
        }
      });
  }

  /**
   * Only the fields are cleared; the listener stays on the view.
   */
  public static void reset(AboutActivity target) {
    target.wanbaVersion = null;
    target.userProtocol = null;
  }
}
