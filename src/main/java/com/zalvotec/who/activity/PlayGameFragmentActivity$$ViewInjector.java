/*
 * Binds PlayGameFragmentActivity's view fields to the views found in source by resource id and
 * attaches debouncing click listeners that call four of the activity's handlers. inject must run
 * after the activity's layout is in place, because each findRequiredView lookup expects its view
 * to exist and is given the field or method name for its error message. reset later nulls the same
 * eleven fields that inject assigns.
 */
package com.zalvotec.who.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvotec.who.R;
import com.zalvotec.who.message.sendpanel.SendPanel;

public class PlayGameFragmentActivity$$ViewInjector {
    public static void inject(final ButterKnife.Finder finder, final PlayGameFragmentActivity target, Object source) {
        View view;
        target.mTitle = (TextView) finder.findRequiredView(source, R.id.title, "field 'mTitle'");
        // One lookup serves both the mRightButton field and its click listener, and the local view
        // is reused for each listener target below.
        view = finder.findRequiredView(source, R.id.right_button, "field 'mRightButton' and method 'rightButton'");
        target.mRightButton = (ImageView) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showLiarRule();
            }
        });
        target.lvChat = (ListView) finder.findRequiredView(source, R.id.lv_chat, "field 'lvChat'");
        target.btnBar = (Button) finder.findRequiredView(source, R.id.btn_bar, "field 'btnBar'");
        target.llAnim = (LinearLayout) finder.findRequiredView(source, R.id.ll_anim, "field 'llAnim'");
        target.mTimeLimitTv = (TextView) finder.findRequiredView(source, R.id.time_limit, "field 'mTimeLimitTv'");
        target.tvTitleTime = (TextView) finder.findRequiredView(source, R.id.tv_title_time, "field 'tvTitleTime'");
        target.tvGameType = (TextView) finder.findRequiredView(source, R.id.tv_game_type, "field 'tvGameType'");
        target.play_root_view = (ViewGroup) finder.findRequiredView(source, R.id.play_root_view, "field 'play_root_view'");
        target.container = (ViewGroup) finder.findRequiredView(source, R.id.container, "field 'container'");
        target.sendPanel = (SendPanel) finder.findRequiredView(source, R.id.send_panel, "field 'sendPanel'");
        // left_button, fragment_container and tv_set get only listeners and no field, so reset has
        // nothing to clear for them.
        view = finder.findRequiredView(source, R.id.left_button, "method 'lefButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLeftButtonClick();
            }
        });
        view = finder.findRequiredView(source, R.id.fragment_container, "method 'fragment_containerClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFragmentContainerClick();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_set, "method 'set'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSettingClick();
            }
        });
    }

    /**
     * Clears only the field references; the click listeners set by inject stay attached to their
     * views.
     */
    public static void reset(PlayGameFragmentActivity target) {
        target.mTitle = null;
        target.mRightButton = null;
        target.lvChat = null;
        target.btnBar = null;
        target.llAnim = null;
        target.mTimeLimitTv = null;
        target.tvTitleTime = null;
        target.tvGameType = null;
        target.play_root_view = null;
        target.container = null;
        target.sendPanel = null;
    }
}
