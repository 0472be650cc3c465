/*
 * Binds the views of the user-detail layout to UserDetailActivity's fields and wires its click
 * handlers, and clears those fields again on reset. inject looks up each id through the given
 * Finder against source and casts it to the field's declared type. For ids that also name a
 * method, it attaches a DebouncingOnClickListener that forwards the click to that activity method.
 * Every lookup is required, so the layout must already be in place when inject runs. reset nulls
 * the same fields that inject sets.
 */
package com.zalvotec.who.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvotec.who.R;
import com.zalvotec.who.widget.FlowLayout;

public class UserDetailActivity$$ViewInjector {
    /**
     * Runs top to bottom over the layout ids; a missing id makes findRequiredView fail, and the
     * message string names the field and method it was meant for.
     */
    public static void inject(ButterKnife.Finder finder, final UserDetailActivity target, Object source) {
        target.header_region = finder.findRequiredView(source, R.id.header_region, "field 'header_region'");
        // A single lookup serves as both the headerIcon field and the clickIcon click target.
        View view = finder.findRequiredView(source, R.id.icon, "field 'headerIcon' and method 'clickIcon'");
        target.headerIcon = (ImageView) view;
        // The debouncing listener drops a second click that arrives before the first one has been
        // handled, so a quick double tap calls clickIcon only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickIcon();
            }
        });
        target.username = (TextView) finder.findRequiredView(source, R.id.username, "field 'username'");
        target.remarkTv = (TextView) finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'");
        target.content = (TextView) finder.findRequiredView(source, R.id.content, "field 'content'");
        // The same local view is reused for each field-plus-handler pair: it is looked up, cast
        // into the field, and given its forwarding listener before the next lookup overwrites it.
        view = finder.findRequiredView(source, R.id.add_friend, "field 'mAddFriend' and method 'addFriend'");
        target.mAddFriend = (TextView) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addFriend();
            }
        });
        view = finder.findRequiredView(source, R.id.send_rose, "field 'mSendRose' and method 'sendRose'");
        target.mSendRose = (TextView) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.sendRose();
            }
        });
        view = finder.findRequiredView(source, R.id.kick_somebody, "field 'mKick' and method 'kickSomebody'");
        target.mKick = (TextView) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.kickSomebody();
            }
        });
        view = finder.findRequiredView(source, R.id.select_ta, "field 'mSelectTa' and method 'selectTa'");
        target.mSelectTa = (TextView) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.selectTa();
            }
        });
        view = finder.findRequiredView(source, R.id.album, "field 'mAlbumTv' and method 'clickAlbum'");
        target.mAlbumTv = (TextView) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickAlbum();
            }
        });
        // These three album image views get no handler; the activity copies them into its
        // albumViews array after injection.
        target.ivAlbum1 = (ImageView) finder.findRequiredView(source, R.id.iv_album1, "field 'ivAlbum1'");
        target.ivAlbum2 = (ImageView) finder.findRequiredView(source, R.id.iv_album2, "field 'ivAlbum2'");
        target.ivAlbum3 = (ImageView) finder.findRequiredView(source, R.id.iv_album3, "field 'ivAlbum3'");
        view = finder.findRequiredView(source, R.id.tv_slave_count, "field 'tvSlaveCount' and method 'slave'");
        target.tvSlaveCount = (TextView) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.slave();
            }
        });
        target.honorsListLayout = (LinearLayout) finder.findRequiredView(source, R.id.honors_list_layout, "field 'honorsListLayout'");
        view = finder.findRequiredView(source, R.id.honors_layout, "field 'honorsLayout' and method 'toHonorDetail'");
        target.honorsLayout = (LinearLayout) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toHonorDetail();
            }
        });
        view = finder.findRequiredView(source, R.id.menu_btn, "field 'menuBtn' and method 'clickMenu'");
        target.menuBtn = (ImageView) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickMenu();
            }
        });
        target.titleLayout = (FlowLayout) finder.findRequiredView(source, R.id.title_layout, "field 'titleLayout'");
        target.protectLayout = (RelativeLayout) finder.findRequiredView(source, R.id.protect_layout, "field 'protectLayout'");
        target.protectAvatar = (ImageView) finder.findRequiredView(source, R.id.protect_avatar, "field 'protectAvatar'");
        target.signatureView = (TextView) finder.findRequiredView(source, R.id.signature, "field 'signatureView'");
        // roomView keeps the plain View type because the activity only toggles its visibility.
        target.roomView = finder.findRequiredView(source, R.id.room_view, "field 'roomView'");
        target.vipRoom = (TextView) finder.findRequiredView(source, R.id.vip_room, "field 'vipRoom'");
    }

    /**
     * Nulls every field that inject assigned; listeners already set on those views are left on the
     * views themselves.
     */
    public static void reset(UserDetailActivity target) {
        target.header_region = null;
        target.headerIcon = null;
        target.username = null;
        target.remarkTv = null;
        target.content = null;
        target.mAddFriend = null;
        target.mSendRose = null;
        target.mKick = null;
        target.mSelectTa = null;
        target.mAlbumTv = null;
        target.ivAlbum1 = null;
        target.ivAlbum2 = null;
        target.ivAlbum3 = null;
        target.tvSlaveCount = null;
        target.honorsListLayout = null;
        target.honorsLayout = null;
        target.menuBtn = null;
        target.titleLayout = null;
        target.protectLayout = null;
        target.protectAvatar = null;
        target.signatureView = null;
        target.roomView = null;
        target.vipRoom = null;
    }
}
