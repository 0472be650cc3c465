/*
 * Binds MainActivity's bottom-bar views for ButterKnife. inject looks up each tab's text, icon and
 * red-dot view by id and assigns it to the activity's field, then attaches a click listener to
 * each of the four tab containers that calls the matching tab method. reset nulls the same fields,
 * but the listeners stay on the views. MainActivity triggers inject through ButterKnife.inject
 * after setContentView, so every id here must exist in the layout set there.
 */
package com.zalvotec.who.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvotec.who.R;

public class MainActivity$$ViewInjector {
  /**
   * findRequiredView throws when an id is missing from the layout. The quoted string only names
   * the field or method in that error message.
   */
  public static void inject(ButterKnife.Finder finder, final MainActivity target, Object source) {
    View view;
    target.entryTextButton = (TextView) finder.findRequiredView(source, R.id.entry_tab_btn_text, "field 'entryTextButton'");
    target.entry_image = (ImageView) finder.findRequiredView(source, R.id.entry_image, "field 'entry_image'");
    target.profileTextButton = (TextView) finder.findRequiredView(source, R.id.profile_tab_btn_text, "field 'profileTextButton'");
    target.profile_image = (ImageView) finder.findRequiredView(source, R.id.profile_image, "field 'profile_image'");
    target.messageTextButton = (TextView) finder.findRequiredView(source, R.id.message_tab_btn_text, "field 'messageTextButton'");
    target.message_image = (ImageView) finder.findRequiredView(source, R.id.message_image, "field 'message_image'");
    target.feedTextButton = (TextView) finder.findRequiredView(source, R.id.feed_tab_btn_text, "field 'feedTextButton'");
    target.feedImage = (ImageView) finder.findRequiredView(source, R.id.feed_image, "field 'feedImage'");
    target.ivReddotMsg = (ImageView) finder.findRequiredView(source, R.id.iv_reddot_msg, "field 'ivReddotMsg'");
    target.ivReddotFeed = (ImageView) finder.findRequiredView(source, R.id.iv_reddot_feed, "field 'ivReddotFeed'");
    // The same local view is reused for each of the four tab containers.
    view = finder.findRequiredView(source, R.id.entry_tab_btn, "method 'entryButton'");
    // DebouncingOnClickListener drops repeat clicks until the main thread has handled the first
    // one, so a quick double tap switches tabs only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.entryButton();
        }
      });
    view = finder.findRequiredView(source, R.id.profile_tab_btn, "method 'profileButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.profileButton();
        }
      });
    view = finder.findRequiredView(source, R.id.message_tab_btn, "method 'messageButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.messageButton();
        }
      });
    view = finder.findRequiredView(source, R.id.feed_tab_btn, "method 'feedButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.feedButton();
        }
      });
  }

  /**
   * Only the ten fields are cleared, so clicks on the tab containers can still reach the activity.
   */
  public static void reset(MainActivity target) {
    target.entryTextButton = null;
    target.entry_image = null;
    target.profileTextButton = null;
    target.profile_image = null;
    target.messageTextButton = null;
    target.message_image = null;
    target.feedTextButton = null;
    target.feedImage = null;
    target.ivReddotMsg = null;
    target.ivReddotFeed = null;
  }
}
