/*
 * Binds the five view fields of a RealTimeSortFragment.ViewHolder to views found by id in a source
 * object through a ButterKnife finder, and sets all five back to null on reset.
 */
package com.zalvotec.who.fragment;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvotec.who.R;

public class RealTimeSortFragment$ViewHolder$$ViewInjector
{
  /**
   * Each lookup goes through findRequiredView with a text naming the holder field. The results are
   * cast to ImageView or TextView to match the field types, while realtimeLayout stays a plain
   * View.
   */
  public static void inject(ButterKnife.Finder finder, RealTimeSortFragment.ViewHolder holder, Object source)
  {
    holder.realtimeLayout = finder.findRequiredView(source, R.id.realtime_layout, "field 'realtimeLayout'");
    holder.userIcon = ((ImageView)finder.findRequiredView(source, R.id.user_header, "field 'userIcon'"));
    holder.position = ((TextView)finder.findRequiredView(source, R.id.position, "field 'position'"));
    holder.userName = ((TextView)finder.findRequiredView(source, R.id.user_name, "field 'userName'"));
    holder.coin = ((TextView)finder.findRequiredView(source, R.id.coin, "field 'coin'"));
  }

  public static void reset(RealTimeSortFragment.ViewHolder holder)
  {
    holder.realtimeLayout = null;
    holder.userIcon = null;
    holder.position = null;
    holder.userName = null;
    holder.coin = null;
  }
}
