/*
 * Binds each view field of the ranking-row holder to the view with the matching id inside a
 * source, and clears those fields again. The inject method looks up every id through the finder
 * and casts the image and text fields to their widget types. The reset method nulls the same
 * fields. The fragment's adapter reaches inject through ButterKnife.inject(holder, view).
 */
package com.zalvotec.who.fragment;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvotec.who.R;

public class YesterdaySortFragment$ViewHolder$$ViewInjector
{
  /**
   * findRequiredView fails for any id missing from the source. The quoted string names the field
   * in that failure's message. The three region fields stay plain View, while the other fields are
   * cast to ImageView or TextView.
   */
  public static void inject(ButterKnife.Finder finder, final YesterdaySortFragment.ViewHolder holder, Object source)
  {
    holder.oneRegion = finder.findRequiredView(source, R.id.one_region, "field 'oneRegion'");
    holder.twoRegion = finder.findRequiredView(source, R.id.two_region, "field 'twoRegion'");
    holder.threeRegion = finder.findRequiredView(source, R.id.three_region, "field 'threeRegion'");
    holder.user_header_one = ((ImageView)finder.findRequiredView(source, R.id.user_header_one, "field 'user_header_one'"));
    holder.content_one = ((TextView)finder.findRequiredView(source, R.id.content_one, "field 'content_one'"));
    holder.user_header_two = ((ImageView)finder.findRequiredView(source, R.id.user_header_two, "field 'user_header_two'"));
    holder.content_two = ((TextView)finder.findRequiredView(source, R.id.content_two, "field 'content_two'"));
    holder.user_header_three = ((ImageView)finder.findRequiredView(source, R.id.user_header_three, "field 'user_header_three'"));
    holder.content_three = ((TextView)finder.findRequiredView(source, R.id.content_three, "field 'content_three'"));
    holder.rankIcon1 = ((ImageView)finder.findRequiredView(source, R.id.rank_icon_1, "field 'rankIcon1'"));
    holder.rankIcon2 = ((ImageView)finder.findRequiredView(source, R.id.rank_icon_2, "field 'rankIcon2'"));
  }

  /**
   * Nulls all eleven fields that inject sets, so the holder no longer references the views it was
   * bound to.
   */
  public static void reset(YesterdaySortFragment.ViewHolder holder)
  {
    holder.oneRegion = null;
    holder.twoRegion = null;
    holder.threeRegion = null;
    holder.user_header_one = null;
    holder.content_one = null;
    holder.user_header_two = null;
    holder.content_two = null;
    holder.user_header_three = null;
    holder.content_three = null;
    holder.rankIcon1 = null;
    holder.rankIcon2 = null;
  }
}
