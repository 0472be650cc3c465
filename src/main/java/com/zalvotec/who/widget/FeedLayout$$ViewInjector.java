/*
 * Binds FeedLayout's child views to its fields and clears them again. inject looks up each of 24
 * ids in source through the given finder and casts the result to the field's declared view type.
 * reset sets the same 24 fields back to null. The field names, ids and casts must match
 * FeedLayout's @InjectView declarations, so a change on one side needs the matching change here.
 * inject can only run after the layout holding these ids has been inflated.
 */
package com.zalvotec.who.widget;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvotec.who.R;

// Generated code from Butter Knife. Do not modify!
@SuppressWarnings("unchecked")
public class FeedLayout$$ViewInjector {
  /**
   * source is the object the finder searches; FeedLayout passes itself as both target and source.
   * findRequiredView throws when an id is absent and names the field in its message, so a layout
   * missing any view fails at bind time instead of later with a null. A view of a different class
   * fails at the cast.
   */
  public static void inject(ButterKnife.Finder finder, final com.zalvotec.who.widget.FeedLayout target, Object source) {
    target.avatarIv = (ImageView) finder.findRequiredView(source, R.id.avatar_iv, "field 'avatarIv'");
    target.nicknameTv = (TextView) finder.findRequiredView(source, R.id.nickname_tv, "field 'nicknameTv'");
    target.createdAtTv = (TextView) finder.findRequiredView(source, R.id.created_at_tv, "field 'createdAtTv'");
    target.moreBtn = (ImageView) finder.findRequiredView(source, R.id.more_btn, "field 'moreBtn'");
    target.contentTv = (TextView) finder.findRequiredView(source, R.id.content_tv, "field 'contentTv'");
    target.topicNameTv = (TextView) finder.findRequiredView(source, R.id.topic_name_tv, "field 'topicNameTv'");
    target.likeCountTv = (TextView) finder.findRequiredView(source, R.id.like_count_tv, "field 'likeCountTv'");
    target.likeLayout = (LinearLayout) finder.findRequiredView(source, R.id.like_layout, "field 'likeLayout'");
    target.commentCountTv = (TextView) finder.findRequiredView(source, R.id.comment_count_tv, "field 'commentCountTv'");
    target.commentLayout = (LinearLayout) finder.findRequiredView(source, R.id.comment_layout, "field 'commentLayout'");
    target.shareCountTv = (TextView) finder.findRequiredView(source, R.id.share_count_tv, "field 'shareCountTv'");
    target.shareLayout = (LinearLayout) finder.findRequiredView(source, R.id.share_layout, "field 'shareLayout'");
    target.imageIv = (ImageView) finder.findRequiredView(source, R.id.image_iv, "field 'imageIv'");
    target.roseIcon = (ImageView) finder.findRequiredView(source, R.id.rose_icon, "field 'roseIcon'");
    target.topicTagLayout = (LinearLayout) finder.findRequiredView(source, R.id.topic_tag_layout, "field 'topicTagLayout'");
    target.refImageIv = (ImageView) finder.findRequiredView(source, R.id.ref_image_iv, "field 'refImageIv'");
    target.refTitleTv = (TextView) finder.findRequiredView(source, R.id.ref_title_tv, "field 'refTitleTv'");
    target.refSubtitleTv = (TextView) finder.findRequiredView(source, R.id.ref_subtitle_tv, "field 'refSubtitleTv'");
    target.referenceLayout = (LinearLayout) finder.findRequiredView(source, R.id.reference_layout, "field 'referenceLayout'");
    target.contentLayout = (LinearLayout) finder.findRequiredView(source, R.id.content_layout, "field 'contentLayout'");
    target.lotteryContentTv = (TextView) finder.findRequiredView(source, R.id.lottery_content_tv, "field 'lotteryContentTv'");
    target.lotteryDescTv = (TextView) finder.findRequiredView(source, R.id.lottery_desc_tv, "field 'lotteryDescTv'");
    target.lotteryCloseIcon = (ImageView) finder.findRequiredView(source, R.id.lottery_close_icon, "field 'lotteryCloseIcon'");
    // lotteryLayout is the only FrameLayout here, so changing that view's class in the layout
    // means changing this cast too.
    target.lotteryLayout = (FrameLayout) finder.findRequiredView(source, R.id.lottery_layout, "field 'lotteryLayout'");
  }

  /**
   * Drops every reference set by inject, so the target no longer holds its child views; any use of
   * these fields before a new inject gets null.
   */
  public static void reset(com.zalvotec.who.widget.FeedLayout target) {
    target.avatarIv = null;
    target.nicknameTv = null;
    target.createdAtTv = null;
    target.moreBtn = null;
    target.contentTv = null;
    target.topicNameTv = null;
    target.likeCountTv = null;
    target.likeLayout = null;
    target.commentCountTv = null;
    target.commentLayout = null;
    target.shareCountTv = null;
    target.shareLayout = null;
    target.imageIv = null;
    target.roseIcon = null;
    target.topicTagLayout = null;
    target.refImageIv = null;
    target.refTitleTv = null;
    target.refSubtitleTv = null;
    target.referenceLayout = null;
    target.contentLayout = null;
    target.lotteryContentTv = null;
    target.lotteryDescTv = null;
    target.lotteryCloseIcon = null;
    target.lotteryLayout = null;
  }
}
