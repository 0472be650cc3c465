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
   * Each required view must exist in every feed layout. A missing one makes findRequiredView
   * throw, and the quoted field name appears in the message.
   */
  public static void inject(ButterKnife.Finder paramFinder, FeedAdapter.ViewHolder paramViewHolder, Object paramObject)
  {
    // The seven required views are the header, icon, name, tips, time, desc and more button, which
    // every row type binds.
    paramViewHolder.rlHeader = ((RelativeLayout)paramFinder.findRequiredView(paramObject, R.id.rl_header, "field 'rlHeader'"));
    paramViewHolder.userIcon = ((ImageView)paramFinder.findRequiredView(paramObject, R.id.user_icon, "field 'userIcon'"));
    paramViewHolder.userName = ((TextView)paramFinder.findRequiredView(paramObject, R.id.user_name, "field 'userName'"));
    paramViewHolder.descTips = ((TextView)paramFinder.findRequiredView(paramObject, R.id.desc_tips, "field 'descTips'"));
    paramViewHolder.time = ((TextView)paramFinder.findRequiredView(paramObject, R.id.time, "field 'time'"));
    paramViewHolder.desc = ((TextView)paramFinder.findRequiredView(paramObject, R.id.desc, "field 'desc'"));
    paramViewHolder.ibMore = ((ImageButton)paramFinder.findRequiredView(paramObject, R.id.ib_more, "field 'ibMore'"));
    // Optional views are left null when the layout lacks them. Every field added to ViewHolder
    // needs a matching line here and in reset.
    paramViewHolder.text = ((TextView)paramFinder.findOptionalView(paramObject, R.id.text));
    paramViewHolder.image = ((ImageView)paramFinder.findOptionalView(paramObject, R.id.image));
    paramViewHolder.topicTagLayout = ((LinearLayout)paramFinder.findOptionalView(paramObject, R.id.topic_tag_layout));
    paramViewHolder.topicNameTv = ((TextView)paramFinder.findOptionalView(paramObject, R.id.topic_name_tv));
    paramViewHolder.delete = paramFinder.findOptionalView(paramObject, R.id.delete);
    paramViewHolder.reply = ((ImageView)paramFinder.findOptionalView(paramObject, R.id.reply));
    paramViewHolder.relateView = paramFinder.findOptionalView(paramObject, R.id.relate_container);
    paramViewHolder.relateUserIcon = ((ImageView)paramFinder.findOptionalView(paramObject, R.id.relate_user_icon));
    paramViewHolder.relateUserName = ((TextView)paramFinder.findOptionalView(paramObject, R.id.relate_user_name));
    paramViewHolder.relateDesc = ((TextView)paramFinder.findOptionalView(paramObject, R.id.relate_desc));
    paramViewHolder.operateLayout = ((LinearLayout)paramFinder.findOptionalView(paramObject, R.id.feed_operate_layout));
    paramViewHolder.llComment = ((LinearLayout)paramFinder.findOptionalView(paramObject, R.id.ll_comment));
    paramViewHolder.tvMessage = ((TextView)paramFinder.findOptionalView(paramObject, R.id.tv_message));
    paramViewHolder.tvBottomName = ((TextView)paramFinder.findOptionalView(paramObject, R.id.tv_bottom_name));
    paramViewHolder.tvImageMessage = ((TextView)paramFinder.findOptionalView(paramObject, R.id.tv_image_message));
    paramViewHolder.tvRose = ((TextView)paramFinder.findOptionalView(paramObject, R.id.rose));
    paramViewHolder.ivZhuanfa = ((ImageView)paramFinder.findOptionalView(paramObject, R.id.zhuanfa));
    paramViewHolder.tvLotteryContent = ((TextView)paramFinder.findOptionalView(paramObject, R.id.tv_lottery_content));
    paramViewHolder.tvLotteryTime = ((TextView)paramFinder.findOptionalView(paramObject, R.id.tv_lottery_time));
    paramViewHolder.rlLotteryRoot = ((RelativeLayout)paramFinder.findOptionalView(paramObject, R.id.rl_lottery_root));
    paramViewHolder.ivLotteryOpen = ((ImageView)paramFinder.findOptionalView(paramObject, R.id.iv_lottery_open));
    paramViewHolder.tvCaiCaiMessage = ((TextView)paramFinder.findOptionalView(paramObject, R.id.tv_caicai_message));
    paramViewHolder.userListView = ((HorizontalListView)paramFinder.findOptionalView(paramObject, R.id.recommend_user_list_view));
    paramViewHolder.userLayout = ((RelativeLayout)paramFinder.findOptionalView(paramObject, R.id.user_layout));
    paramViewHolder.bgImage = ((ImageView)paramFinder.findOptionalView(paramObject, R.id.bg_image));
    paramViewHolder.moreBcTv = ((TextView)paramFinder.findOptionalView(paramObject, R.id.more_bc_tv));
    paramViewHolder.feetTime = ((TextView)paramFinder.findOptionalView(paramObject, R.id.feet_time));
    paramViewHolder.titleTv = ((TextView)paramFinder.findOptionalView(paramObject, R.id.title_tv));
    paramViewHolder.subtitleTv = ((TextView)paramFinder.findOptionalView(paramObject, R.id.subtitle_tv));
    paramViewHolder.imageIv = ((ImageView)paramFinder.findOptionalView(paramObject, R.id.image_iv));
    paramViewHolder.referenceLayout = ((LinearLayout)paramFinder.findOptionalView(paramObject, R.id.reference_layout));
  }
  
  /**
   * Nulls every view reference so that the holder no longer keeps the view tree.
   */
  public static void reset(FeedAdapter.ViewHolder paramViewHolder)
  {
    paramViewHolder.rlHeader = null;
    paramViewHolder.userIcon = null;
    paramViewHolder.userName = null;
    paramViewHolder.descTips = null;
    paramViewHolder.time = null;
    paramViewHolder.desc = null;
    paramViewHolder.ibMore = null;
    paramViewHolder.text = null;
    paramViewHolder.image = null;
    paramViewHolder.topicTagLayout = null;
    paramViewHolder.topicNameTv = null;
    paramViewHolder.delete = null;
    paramViewHolder.reply = null;
    paramViewHolder.relateView = null;
    paramViewHolder.relateUserIcon = null;
    paramViewHolder.relateUserName = null;
    paramViewHolder.relateDesc = null;
    paramViewHolder.operateLayout = null;
    paramViewHolder.llComment = null;
    paramViewHolder.tvMessage = null;
    paramViewHolder.tvBottomName = null;
    paramViewHolder.tvImageMessage = null;
    paramViewHolder.tvRose = null;
    paramViewHolder.ivZhuanfa = null;
    paramViewHolder.tvLotteryContent = null;
    paramViewHolder.tvLotteryTime = null;
    paramViewHolder.rlLotteryRoot = null;
    paramViewHolder.ivLotteryOpen = null;
    paramViewHolder.tvCaiCaiMessage = null;
    paramViewHolder.userListView = null;
    paramViewHolder.userLayout = null;
    paramViewHolder.bgImage = null;
    paramViewHolder.moreBcTv = null;
    paramViewHolder.feetTime = null;
    paramViewHolder.titleTv = null;
    paramViewHolder.subtitleTv = null;
    paramViewHolder.imageIv = null;
    paramViewHolder.referenceLayout = null;
  }
}
