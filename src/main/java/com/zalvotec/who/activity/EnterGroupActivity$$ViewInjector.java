/*
 * Binds six views of an EnterGroupActivity layout to its fields through ButterKnife. inject finds
 * each required id in source and casts the view to the field's type, and reset nulls the same six
 * fields.
 */
package com.zalvotec.who.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvotec.who.widget.NineGridImageView;
import com.zalvotec.who.R;

public class EnterGroupActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EnterGroupActivity target, Object source) {
    View view;
    // The view with id avatar is bound to nineGridImageView, so in this layout that id must hold a
    // NineGridImageView or the cast fails.
    view = finder.findRequiredView(source, R.id.avatar, "field 'nineGridImageView'");
    target.nineGridImageView = (NineGridImageView) view;
    view = finder.findRequiredView(source, R.id.group_name, "field 'groupNameTv'");
    target.groupNameTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.invite_desc, "field 'inviteDescTv'");
    target.inviteDescTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.declaration_tv, "field 'declarationTv'");
    target.declarationTv = (TextView) view;
    // The casts to CheckBox here and to Button below fix the widget types the layout must use for
    // these ids.
    view = finder.findRequiredView(source, R.id.checkbox, "field 'checkBox'");
    target.checkBox = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.join_group_btn, "field 'joinGroupBtn'");
    target.joinGroupBtn = (Button) view;
  }

  public static void reset(EnterGroupActivity target) {
    target.nineGridImageView = null;
    target.groupNameTv = null;
    target.inviteDescTv = null;
    target.declarationTv = null;
    target.checkBox = null;
    target.joinGroupBtn = null;
  }
}
