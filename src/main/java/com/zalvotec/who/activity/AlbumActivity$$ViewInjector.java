/*
 * Binds AlbumActivity's five view fields. inject looks up each id in the source through the finder
 * as a required view, casting to TextView or GridView where the field is typed. reset sets the
 * same five fields back to null.
 */
package com.zalvotec.who.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvotec.who.R;

/**
 * Generated class from Butter Knife. Do not modify!
 */
public class AlbumActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalvotec.who.activity.AlbumActivity target, Object source) {
    View view;
    // The quoted text names the target field in the error raised when the view is missing.
    view = finder.findRequiredView(source, R.id.left_button, "field 'mLeft'");
    target.mLeft = view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.right_button, "field 'mRight'");
    target.mRight = view;
    view = finder.findRequiredView(source, R.id.right_tv, "field 'mRightTv'");
    target.mRightTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.grid_view, "field 'mGridView'");
    target.mGridView = (GridView) view;
  }

  public static void reset(com.zalvotec.who.activity.AlbumActivity target) {
    target.mLeft = null;
    target.mTitle = null;
    target.mRight = null;
    target.mRightTv = null;
    target.mGridView = null;
  }
}
