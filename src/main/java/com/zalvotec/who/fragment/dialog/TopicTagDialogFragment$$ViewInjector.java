/*
 * Binds three views of a TopicTagDialogFragment by id through a ButterKnife Finder, and clears
 * them again. inject must follow the inflation of the fragment's layout, and reset drops the
 * references once those views go away.
 */
package com.zalvotec.who.fragment.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.zalvotec.who.R;

public class TopicTagDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalvotec.who.fragment.dialog.TopicTagDialogFragment target, Object source) {
    View view;
    // The quoted text names the field in the error that is thrown when the id is not found.
    view = finder.findRequiredView(source, R.id.content_layout, "field 'contentLayout'");
    target.contentLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.root_layout, "field 'rootLayout'");
    target.rootLayout = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.topic_rv, "field 'topicRv'");
    target.topicRv = (RecyclerView) view;
  }

  /**
   * Nulls the fields so the fragment keeps no reference to views that are gone.
   */
  public static void reset(com.zalvotec.who.fragment.dialog.TopicTagDialogFragment target) {
    target.contentLayout = null;
    target.rootLayout = null;
    target.topicRv = null;
  }
}
