/*
 * Binds FeedbackActivity's views: it looks up the tips field and attaches debounced click handlers
 * that call send and toFAQ, and reset clears the field reference again. findRequiredView fails
 * when a view is absent, so the layout must contain all three ids.
 */
package com.zalvotec.who.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvotec.who.R;

public class FeedbackActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FeedbackActivity target, Object source) {
    target.tips = (EditText) finder.findRequiredView(source, R.id.tips, "field 'tips'");
    finder.findRequiredView(source, R.id.send, "method 'send'").setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view
        ) {
          target.send();
        }
      });
    finder.findRequiredView(source, R.id.faq_tv, "method 'toFAQ'").setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view
        ) {
          target.toFAQ();
        }
      });
  }

  public static void reset(FeedbackActivity target) {
    target.tips = null;
  }
}
