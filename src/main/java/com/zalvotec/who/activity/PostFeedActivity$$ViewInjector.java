/*
 * Binds ten views of a PostFeedActivity layout to their fields through ButterKnife. These are the
 * forward text, check box, image and message, the topic tag row with its text, arrow and tip, and
 * two more layouts. inject must run after the layout is set, since every id is required, and reset
 * sets all ten back to null.
 */
package com.zalvotec.who.activity;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvotec.who.R;

public class PostFeedActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalvotec.who.activity.PostFeedActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.forward_content, "field 'forwardContent'");
    target.forwardContent = (EditText) view;
    view = finder.findRequiredView(source, R.id.forward_checkbox, "field 'forwardCheckbox'");
    // The view must be an AppCompatCheckBox, so the layout has to declare that class, or a
    // subclass of it, for forward_checkbox.
    target.forwardCheckbox = (AppCompatCheckBox) view;
    view = finder.findRequiredView(source, R.id.forward_image, "field 'forwardImage'");
    target.forwardImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.forward_message, "field 'forwardMessage'");
    target.forwardMessage = (TextView) view;
    // Four lookups make up the topic tag area: the row layout, its text, the right arrow icon and
    // the tip text, each cast to its own type.
    view = finder.findRequiredView(source, R.id.topic_tag_layout, "field 'topicTagLayout'");
    target.topicTagLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.topic_tag_text, "field 'topicTagText'");
    target.topicTagText = (TextView) view;
    view = finder.findRequiredView(source, R.id.arrow_right_icon, "field 'arrowRightIcon'");
    target.arrowRightIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.topic_tag_tip_text, "field 'topicTagTipText'");
    target.topicTagTipText = (TextView) view;
    // Each lookup stands alone, so the order of the bindings has no effect. A missing id fails at
    // the point of its own lookup.
    view = finder.findRequiredView(source, R.id.forward_content_layout, "field 'forwardContentLayout'");
    target.forwardContentLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.forward_check_layout, "field 'forwardCheckLayout'");
    target.forwardCheckLayout = (LinearLayout) view;
  }

  public static void reset(com.zalvotec.who.activity.PostFeedActivity target) {
    target.forwardContent = null;
    target.forwardCheckbox = null;
    target.forwardImage = null;
    target.forwardMessage = null;
    target.topicTagLayout = null;
    target.topicTagText = null;
    target.arrowRightIcon = null;
    target.topicTagTipText = null;
    target.forwardContentLayout = null;
    target.forwardCheckLayout = null;
  }
}
