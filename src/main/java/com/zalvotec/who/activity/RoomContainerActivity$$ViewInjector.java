/*
 * Binds the chat_view RecyclerView of a RoomContainerActivity layout to chatView through
 * ButterKnife. reset clears the field so the activity keeps no reference to the view.
 */
package com.zalvotec.who.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.zalvotec.who.R;

public class RoomContainerActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RoomContainerActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.chat_view, "field 'chatView'");
    target.chatView = (RecyclerView) view;
  }

  public static void reset(RoomContainerActivity target) {
    target.chatView = null;
  }
}
