/*
 * Binds the eighteen views of LiarShoutDialog's layout to the dialog's fields and clears them
 * again. inject looks up each view by resource id through the ButterKnife Finder and casts it to
 * TextView, ImageView or Button to match the field. reset nulls the same eighteen fields, so the
 * two methods must list identical fields.
 */
package com.zalvotec.who.fragment;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvotec.who.R;

public class LiarGameFragment$LiarShoutDialog$$ViewInjector {
  /**
   * source is the object whose view tree is searched; a required id absent from it makes
   * findRequiredView fail with the quoted field name in its message.
   */
  public static void inject(ButterKnife.Finder finder, LiarGameFragment.LiarShoutDialog target, Object source) {
    target.selectCount = (TextView) finder.findRequiredView(source, R.id.select_count, "field 'selectCount'");
    target.selectDice = (ImageView) finder.findRequiredView(source, R.id.select_dice, "field 'selectDice'");
    // The six count labels are bound in order; the dialog later reads their text as the bid counts
    // on offer.
    target.count1 = (TextView) finder.findRequiredView(source, R.id.count1, "field 'count1'");
    target.count2 = (TextView) finder.findRequiredView(source, R.id.count2, "field 'count2'");
    target.count3 = (TextView) finder.findRequiredView(source, R.id.count3, "field 'count3'");
    target.count4 = (TextView) finder.findRequiredView(source, R.id.count4, "field 'count4'");
    target.count5 = (TextView) finder.findRequiredView(source, R.id.count5, "field 'count5'");
    target.count6 = (TextView) finder.findRequiredView(source, R.id.count6, "field 'count6'");
    // The six dice faces bound here map to face values one to six by their field number.
    target.dice1 = (ImageView) finder.findRequiredView(source, R.id.dice1, "field 'dice1'");
    target.dice2 = (ImageView) finder.findRequiredView(source, R.id.dice2, "field 'dice2'");
    target.dice3 = (ImageView) finder.findRequiredView(source, R.id.dice3, "field 'dice3'");
    target.dice4 = (ImageView) finder.findRequiredView(source, R.id.dice4, "field 'dice4'");
    target.dice5 = (ImageView) finder.findRequiredView(source, R.id.dice5, "field 'dice5'");
    target.dice6 = (ImageView) finder.findRequiredView(source, R.id.dice6, "field 'dice6'");
    target.addOne = (Button) finder.findRequiredView(source, R.id.addone, "field 'addOne'");
    target.confirm = (Button) finder.findRequiredView(source, R.id.confirm, "field 'confirm'");
    target.timeLimitTv = (TextView) finder.findRequiredView(source, R.id.time_limit, "field 'timeLimitTv'");
    target.btnCancel = (Button) finder.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel'");
  }

  /**
   * Drops every view reference inject set, in the same order, so the dialog keeps no bound views
   * after reset.
   */
  public static void reset(LiarGameFragment.LiarShoutDialog target) {
    target.selectCount = null;
    target.selectDice = null;
    target.count1 = null;
    target.count2 = null;
    target.count3 = null;
    target.count4 = null;
    target.count5 = null;
    target.count6 = null;
    target.dice1 = null;
    target.dice2 = null;
    target.dice3 = null;
    target.dice4 = null;
    target.dice5 = null;
    target.dice6 = null;
    target.addOne = null;
    target.confirm = null;
    target.timeLimitTv = null;
    target.btnCancel = null;
  }
}
