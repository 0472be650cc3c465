/*
 * Binds SlaveFragment's views: inject looks up six required views by id in source and casts each
 * into its field, and reset sets the same six fields back to null.
 */
package com.zalvotec.who.fragment;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvotec.who.R;

public class SlaveFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SlaveFragment target, Object source) {
    View view;
    // The description names the field in the error ButterKnife raises when the id is not found in
    // source.
    view = finder.findRequiredView(source, R.id.fight_for_lover, "field 'mFight'");
    target.mFight = (TextView) view;
    view = finder.findRequiredView(source, R.id.master_layout, "field 'mMasterLayout'");
    // Cast to plain View, so the layout may use any view type for this id.
    target.mMasterLayout = (View) view;
    view = finder.findRequiredView(source, R.id.owner_avatar, "field 'mOwnerAvatar'");
    target.mOwnerAvatar = (ImageView) view;
    view = finder.findRequiredView(source, R.id.master_avatar, "field 'mMasterAvatar'");
    target.mMasterAvatar = (ImageView) view;
    view = finder.findRequiredView(source, R.id.master_name, "field 'mMasterName'");
    target.mMasterName = (TextView) view;
    view = finder.findRequiredView(source, R.id.slave_gridview, "field 'mSlaveGridView'");
    target.mSlaveGridView = (GridView) view;
  }

  public static void reset(SlaveFragment target) {
    target.mFight = null;
    target.mMasterLayout = null;
    target.mOwnerAvatar = null;
    target.mMasterAvatar = null;
    target.mMasterName = null;
    target.mSlaveGridView = null;
  }
}
