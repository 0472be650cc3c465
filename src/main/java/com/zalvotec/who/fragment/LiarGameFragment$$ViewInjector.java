/*
 * Binds the views of LiarGameFragment's layout to its fields and clears them again. inject looks
 * up each of ten views by resource id through the ButterKnife Finder and casts it to the field's
 * declared type where that type is narrower than View. reset nulls exactly the fields inject sets,
 * so calling the two as a pair leaves the fragment holding no view references.
 */
package com.zalvotec.who.fragment;

import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.zalvotec.common.widget.ChatListView;
import com.zalvotec.who.R;
import com.zalvotec.who.widget.LiarResultTableView;

public class LiarGameFragment$$ViewInjector {
  /**
   * findRequiredView fails when source has no view with the id; the quoted text names the field in
   * that failure so the missing binding can be traced.
   */
  public static void inject(ButterKnife.Finder finder, LiarGameFragment target, Object source) {
    target.mListView = (ChatListView) finder.findRequiredView(source, R.id.play_list, "field 'mListView'");
    target.mDiceLayout = finder.findRequiredView(source, R.id.dice_layout, "field 'mDiceLayout'");
    target.mShakeBtn = finder.findRequiredView(source, R.id.shake_btn, "field 'mShakeBtn'");
    target.mDiceChangeLayout = finder.findRequiredView(source, R.id.dice_change_layout, "field 'mDiceChangeLayout'");
    target.mLiarResultTableView = (LiarResultTableView) finder.findRequiredView(source, R.id.liar_result_table, "field 'mLiarResultTableView'");
    target.mMoreBtn = (Button) finder.findRequiredView(source, R.id.more_btn, "field 'mMoreBtn'");
    target.mWinnerIv = (ImageView) finder.findRequiredView(source, R.id.winner, "field 'mWinnerIv'");
    target.mLoserIv = (ImageView) finder.findRequiredView(source, R.id.loser, "field 'mLoserIv'");
    target.mGameOverLayout = finder.findRequiredView(source, R.id.game_over, "field 'mGameOverLayout'");
    target.ivMyicon = (ImageView) finder.findRequiredView(source, R.id.iv_myicon, "field 'ivMyicon'");
  }

  /**
   * Each field assigned in inject is set back to null here; a field added to one method must be
   * added to the other.
   */
  public static void reset(LiarGameFragment target) {
    target.mListView = null;
    target.mDiceLayout = null;
    target.mShakeBtn = null;
    target.mDiceChangeLayout = null;
    target.mLiarResultTableView = null;
    target.mMoreBtn = null;
    target.mWinnerIv = null;
    target.mLoserIv = null;
    target.mGameOverLayout = null;
    target.ivMyicon = null;
  }
}
