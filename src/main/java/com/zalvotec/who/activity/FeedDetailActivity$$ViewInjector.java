/*
 * Binds the comment list, the comment layout and the empty view of a FeedDetailActivity layout to
 * its fields through ButterKnife, and reset sets all three to null.
 */
package com.zalvotec.who.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.zalvotec.common.widget.RefreshRecyclerView;
import com.zalvotec.who.R;
import com.zalvotec.who.widget.CommentLayout;
import com.zalvotec.who.widget.EmptyView;

public class FeedDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalvotec.who.activity.FeedDetailActivity target, Object source) {
    View view;
    // The id is feed_comment_rv but the field is feedDetailRv, and the view must be a
    // RefreshRecyclerView for the cast to succeed.
    view = finder.findRequiredView(source, R.id.feed_comment_rv, "field 'feedDetailRv'");
    target.feedDetailRv = (RefreshRecyclerView) view;
    view = finder.findRequiredView(source, R.id.comment_layout, "field 'commentLayout'");
    target.commentLayout = (CommentLayout) view;
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = (EmptyView) view;
  }

  public static void reset(com.zalvotec.who.activity.FeedDetailActivity target) {
    target.feedDetailRv = null;
    target.commentLayout = null;
    target.emptyView = null;
  }
}
