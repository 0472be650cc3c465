/*
 * Binds each view field of a FeedAdapter.ViewHolder to its view in a feed row, and later clears
 * those fields again. inject looks up each view in source through the Finder by resource id and
 * casts it to the field's type. reset sets the same fields back to null. The seven header fields
 * must exist in every row layout, while the others may be missing, so one holder class can serve
 * all the feed layouts.
 */
package com.zalvotec.who.adapter;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvotec.who.R;
import com.zalvotec.who.widget.HorizontalListView;

public class FeedAdapter$ViewHolder$$ViewInjector
{
  /**
   * Fills the holder from the row view given as source. findRequiredView fails with an error
   * naming the field given in its description string when the id is missing, so every row layout
   * needs the seven header ids. findOptionalView returns null instead, so the fields from here on
   * stay null in layouts that lack them, and code using the holder may touch only the ones its
   * layout has.
   */
  public static void inject(ButterKnife.Finder finder, FeedAdapter.ViewHolder target, Object source)
  {
    target.rlHeader = ((RelativeLayout)finder.findRequiredView(source, R.id.rl_header, "field 'rlHeader'"));
    target.userIcon = ((ImageView)finder.findRequiredView(source, R.id.user_icon, "field 'userIcon'"));
    target.userName = ((TextView)finder.findRequiredView(source, R.id.user_name, "field 'userName'"));
    target.descTips = ((TextView)finder.findRequiredView(source, R.id.desc_tips, "field 'descTips'"));
    target.time = ((TextView)finder.findRequiredView(source, R.id.time, "field 'time'"));
    target.desc = ((TextView)finder.findRequiredView(source, R.id.desc, "field 'desc'"));
    target.ibMore = ((ImageButton)finder.findRequiredView(source, R.id.ib_more, "field 'ibMore'"));
    // From here on every lookup is optional, so a missing id leaves the field null rather than
    // failing.
    target.text = ((TextView)finder.findOptionalView(source, R.id.text));
    target.image = ((ImageView)finder.findOptionalView(source, R.id.image));
    target.topicTagLayout = ((LinearLayout)finder.findOptionalView(source, R.id.topic_tag_layout));
    target.topicNameTv = ((TextView)finder.findOptionalView(source, R.id.topic_name_tv));
    // delete and relateView are kept as plain View with no cast, so any view type with these ids
    // is accepted.
    target.delete = finder.findOptionalView(source, R.id.delete);
    target.reply = ((ImageView)finder.findOptionalView(source, R.id.reply));
    target.relateView = finder.findOptionalView(source, R.id.relate_container);
    target.relateUserIcon = ((ImageView)finder.findOptionalView(source, R.id.relate_user_icon));
    target.relateUserName = ((TextView)finder.findOptionalView(source, R.id.relate_user_name));
    target.relateDesc = ((TextView)finder.findOptionalView(source, R.id.relate_desc));
    target.operateLayout = ((LinearLayout)finder.findOptionalView(source, R.id.feed_operate_layout));
    target.llComment = ((LinearLayout)finder.findOptionalView(source, R.id.ll_comment));
    target.tvMessage = ((TextView)finder.findOptionalView(source, R.id.tv_message));
    target.tvBottomName = ((TextView)finder.findOptionalView(source, R.id.tv_bottom_name));
    target.tvImageMessage = ((TextView)finder.findOptionalView(source, R.id.tv_image_message));
    target.tvRose = ((TextView)finder.findOptionalView(source, R.id.rose));
    target.ivZhuanfa = ((ImageView)finder.findOptionalView(source, R.id.zhuanfa));
    target.tvLotteryContent = ((TextView)finder.findOptionalView(source, R.id.tv_lottery_content));
    target.tvLotteryTime = ((TextView)finder.findOptionalView(source, R.id.tv_lottery_time));
    target.rlLotteryRoot = ((RelativeLayout)finder.findOptionalView(source, R.id.rl_lottery_root));
    target.ivLotteryOpen = ((ImageView)finder.findOptionalView(source, R.id.iv_lottery_open));
    target.tvCaiCaiMessage = ((TextView)finder.findOptionalView(source, R.id.tv_caicai_message));
    target.userListView = ((HorizontalListView)finder.findOptionalView(source, R.id.recommend_user_list_view));
    target.userLayout = ((RelativeLayout)finder.findOptionalView(source, R.id.user_layout));
    target.bgImage = ((ImageView)finder.findOptionalView(source, R.id.bg_image));
    target.moreBcTv = ((TextView)finder.findOptionalView(source, R.id.more_bc_tv));
    target.feetTime = ((TextView)finder.findOptionalView(source, R.id.feet_time));
    target.titleTv = ((TextView)finder.findOptionalView(source, R.id.title_tv));
    target.subtitleTv = ((TextView)finder.findOptionalView(source, R.id.subtitle_tv));
    target.imageIv = ((ImageView)finder.findOptionalView(source, R.id.image_iv));
    target.referenceLayout = ((LinearLayout)finder.findOptionalView(source, R.id.reference_layout));
  }
  
  /**
   * Undoes inject field by field, so the holder no longer refers to the row's views. It must list
   * the same fields inject assigns, or a field would keep its old view.
   */
  public static void reset(FeedAdapter.ViewHolder target)
  {
    target.rlHeader = null;
    target.userIcon = null;
    target.userName = null;
    target.descTips = null;
    target.time = null;
    target.desc = null;
    target.ibMore = null;
    target.text = null;
    target.image = null;
    target.topicTagLayout = null;
    target.topicNameTv = null;
    target.delete = null;
    target.reply = null;
    target.relateView = null;
    target.relateUserIcon = null;
    target.relateUserName = null;
    target.relateDesc = null;
    target.operateLayout = null;
    target.llComment = null;
    target.tvMessage = null;
    target.tvBottomName = null;
    target.tvImageMessage = null;
    target.tvRose = null;
    target.ivZhuanfa = null;
    target.tvLotteryContent = null;
    target.tvLotteryTime = null;
    target.rlLotteryRoot = null;
    target.ivLotteryOpen = null;
    target.tvCaiCaiMessage = null;
    target.userListView = null;
    target.userLayout = null;
    target.bgImage = null;
    target.moreBcTv = null;
    target.feetTime = null;
    target.titleTv = null;
    target.subtitleTv = null;
    target.imageIv = null;
    target.referenceLayout = null;
  }
}
