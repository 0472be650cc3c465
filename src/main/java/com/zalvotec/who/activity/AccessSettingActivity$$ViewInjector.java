/*
 * Binds five views of AccessSettingActivity to its fields by id: two toggles, the password field,
 * a copy button and the password input layout. inject needs those views present in source, and
 * reset sets the same five fields back to null.
 */
package com.zalvotec.who.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.zalvotec.who.widget.ToggleButton;
import com.zalvotec.who.R;

public class AccessSettingActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AccessSettingActivity target, Object source) {
    View view;
    // Each cast must match the view's class in the layout, or inject throws ClassCastException.
    view = finder.findRequiredView(source, R.id.quick_join_toggle, "field 'quickJoinToggle'");
    target.quickJoinToggle = (ToggleButton) view;
    view = finder.findRequiredView(source, R.id.password_toggle, "field 'passwordToggle'");
    target.passwordToggle = (ToggleButton) view;
    view = finder.findRequiredView(source, R.id.edit_password, "field 'editPassword'");
    target.editPassword = (EditText) view;
    // The id btn_copy feeds the field copy; the description names the field, not the id.
    view = finder.findRequiredView(source, R.id.btn_copy, "field 'copy'");
    target.copy = (Button) view;
    view = finder.findRequiredView(source, R.id.input_password_layout, "field 'inputPasswordLayout'");
    target.inputPasswordLayout = (RelativeLayout) view;
  }

  /**
   * No listeners are set by inject, so reset only has fields to clear.
   */
  public static void reset(AccessSettingActivity target) {
    target.quickJoinToggle = null;
    target.passwordToggle = null;
    target.editPassword = null;
    target.copy = null;
    target.inputPasswordLayout = null;
  }
}
