/*
 * Copies view references from an inflated layout into the fields of a VipRoomActivity, one field
 * per layout id, and can clear them again. inject has to run after the content view exists,
 * because every lookup goes through the finder against the given source. reset undoes each
 * assignment that inject makes.
 */
package com.zalvotec.who.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvotec.who.R;
import com.zalvotec.who.widget.observablescrollview.ObservableScrollView;

public class VipRoomActivity$$ViewInjector {
    /**
     * Each findRequiredView call looks up one id in source and fails with the quoted field
     * description when that id is missing, so a layout lacking any of these 22 ids stops injection
     * at that field. The casts fix each field's type, and a view of another class in the layout
     * surfaces here as a ClassCastException.
     */
    public static void inject(ButterKnife.Finder finder, final com.zalvotec.who.activity.VipRoomActivity target, Object source) {
        target.observableScrollView = (ObservableScrollView) finder.findRequiredView(source, R.id.scroll_view, "field 'observableScrollView'");
        target.largeRoomImage = (ImageView) finder.findRequiredView(source, R.id.large_room_image, "field 'largeRoomImage'");
        target.smallRoomImage = (ImageView) finder.findRequiredView(source, R.id.small_room_image, "field 'smallRoomImage'");
        target.ownerModify = (TextView) finder.findRequiredView(source, R.id.owner_modify, "field 'ownerModify'");
        target.tvRoomId = (TextView) finder.findRequiredView(source, R.id.tv_room_id, "field 'tvRoomId'");
        target.tvClaim = (TextView) finder.findRequiredView(source, R.id.tv_claim, "field 'tvClaim'");
        target.tvOwner = (TextView) finder.findRequiredView(source, R.id.tv_owner, "field 'tvOwner'");
        target.ownerImage = (ImageView) finder.findRequiredView(source, R.id.owner_image, "field 'ownerImage'");
        target.tvLevel = (TextView) finder.findRequiredView(source, R.id.tv_level, "field 'tvLevel'");
        target.tvFans = (TextView) finder.findRequiredView(source, R.id.tv_fans, "field 'tvFans'");
        target.tvGameType = (TextView) finder.findRequiredView(source, R.id.tv_game_type, "field 'tvGameType'");
        target.tvDeadline = (TextView) finder.findRequiredView(source, R.id.tv_deadline, "field 'tvDeadline'");
        target.tvBankMoney = (TextView) finder.findRequiredView(source, R.id.tv_bank_money, "field 'tvBankMoney'");
        target.switchLayout = (LinearLayout) finder.findRequiredView(source, R.id.switch_layout, "field 'switchLayout'");
        // The eight row containers from here down are stored as plain View without a cast,
        // matching their declared field type, so any view class in the layout fits them.
        target.roomIdLayout = finder.findRequiredView(source, R.id.room_id_layout, "field 'roomIdLayout'");
        target.claimLayout = finder.findRequiredView(source, R.id.claim_layout, "field 'claimLayout'");
        target.ownerLayout = finder.findRequiredView(source, R.id.owner_layout, "field 'ownerLayout'");
        target.levelLayout = finder.findRequiredView(source, R.id.level_layout, "field 'levelLayout'");
        target.fansLayout = finder.findRequiredView(source, R.id.fans_layout, "field 'fansLayout'");
        target.gameTypeLayout = finder.findRequiredView(source, R.id.game_type_layout, "field 'gameTypeLayout'");
        target.deadlineLayout = finder.findRequiredView(source, R.id.deadline_layout, "field 'deadlineLayout'");
        target.bankLayout = finder.findRequiredView(source, R.id.bank_layout, "field 'bankLayout'");
    }

    /**
     * Nulls the same 22 fields that inject sets, dropping the activity's references to the views;
     * any of these fields read after this is null until inject runs again.
     */
    public static void reset(com.zalvotec.who.activity.VipRoomActivity target) {
        target.observableScrollView = null;
        target.largeRoomImage = null;
        target.smallRoomImage = null;
        target.ownerModify = null;
        target.tvRoomId = null;
        target.tvClaim = null;
        target.tvOwner = null;
        target.ownerImage = null;
        target.tvLevel = null;
        target.tvFans = null;
        target.tvGameType = null;
        target.tvDeadline = null;
        target.tvBankMoney = null;
        target.switchLayout = null;
        target.roomIdLayout = null;
        target.claimLayout = null;
        target.ownerLayout = null;
        target.levelLayout = null;
        target.fansLayout = null;
        target.gameTypeLayout = null;
        target.deadlineLayout = null;
        target.bankLayout = null;
    }
}
