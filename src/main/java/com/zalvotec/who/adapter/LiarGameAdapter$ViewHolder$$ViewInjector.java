/*
 * Binds each view field of a LiarGameAdapter.ViewHolder to the child view with the matching layout
 * id, and can clear those fields again. inject must run before any holder field is read. Every
 * lookup goes through findRequiredView, so a layout that lacks one of these ids fails during
 * injection instead of leaving a null field behind. reset sets all sixteen fields back to null so
 * the holder stops referencing the views.
 */
package com.zalvotec.who.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvotec.who.R;

public class LiarGameAdapter$ViewHolder$$ViewInjector {
  /**
   * The string passed with each id names the target field and is used only to describe a missing
   * view. The casts match the declared field types, which is why messageLayout, open, shout and
   * diceLayout are assigned as plain View without a cast.
   */
  public static void inject(ButterKnife.Finder finder, final LiarGameAdapter.ViewHolder target, Object source) {
    target.header = (ImageView) finder.findRequiredView(source, R.id.header, "field 'header'");
    target.userName = (TextView) finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.messageLayout = finder.findRequiredView(source, R.id.message_layout, "field 'messageLayout'");
    target.messageText = (TextView) finder.findRequiredView(source, R.id.message_text, "field 'messageText'");
    target.messageImage = (ImageView) finder.findRequiredView(source, R.id.message_image, "field 'messageImage'");
    target.messageOpen = (ImageView) finder.findRequiredView(source, R.id.message_open, "field 'messageOpen'");
    target.open = finder.findRequiredView(source, R.id.open, "field 'open'");
    target.shout = finder.findRequiredView(source, R.id.shout, "field 'shout'");
    target.result = (ImageView) finder.findRequiredView(source, R.id.result, "field 'result'");
    target.diceLayout = finder.findRequiredView(source, R.id.dice_layout, "field 'diceLayout'");
    target.dice1 = (ImageView) finder.findRequiredView(source, R.id.dice_1, "field 'dice1'");
    target.dice2 = (ImageView) finder.findRequiredView(source, R.id.dice_2, "field 'dice2'");
    target.dice3 = (ImageView) finder.findRequiredView(source, R.id.dice_3, "field 'dice3'");
    target.dice4 = (ImageView) finder.findRequiredView(source, R.id.dice_4, "field 'dice4'");
    target.dice5 = (ImageView) finder.findRequiredView(source, R.id.dice_5, "field 'dice5'");
    target.diceCup = (ImageView) finder.findRequiredView(source, R.id.dice_cup, "field 'diceCup'");
  }

  /**
   * After this call, reading any holder field yields null until inject runs again.
   */
  public static void reset(LiarGameAdapter.ViewHolder target) {
    target.header = null;
    target.userName = null;
    target.messageLayout = null;
    target.messageText = null;
    target.messageImage = null;
    target.messageOpen = null;
    target.open = null;
    target.shout = null;
    target.result = null;
    target.diceLayout = null;
    target.dice1 = null;
    target.dice2 = null;
    target.dice3 = null;
    target.dice4 = null;
    target.dice5 = null;
    target.diceCup = null;
  }
}
