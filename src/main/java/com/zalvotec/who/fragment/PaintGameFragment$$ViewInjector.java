/*
 * Binds the views of a PaintGameFragment layout to its fields and wires its click handlers, then
 * undoes the field half of that work. inject looks up each view by resource id in the given
 * source, casts it to the field's type and stores it on the target. For six ids it also attaches a
 * listener that forwards a click to a fragment method; btn_clear only gets a listener. reset nulls
 * every field that inject assigned, so inject must run before the fragment touches any of these
 * fields.
 */
package com.zalvotec.who.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.beldavia.view.PaintView;
import com.zalvotec.common.widget.SquareImageView;
import com.zalvotec.who.R;

/**
 * Holds only static methods; the fragment's package-private fields and protected handlers are
 * reachable because both classes share a package.
 */
public class PaintGameFragment$$ViewInjector {
    /**
     * Finder hides whether source is an Activity or a View, so the same lookups serve either. Each
     * cast assumes the layout declares that id with a compatible widget class; a mismatch fails
     * here with a ClassCastException rather than later in the fragment.
     */
    public static void inject(ButterKnife.Finder finder, final PaintGameFragment target, Object source) {
        View view;
        // The description string names both the field and the method bound to this id; ButterKnife
        // puts it in the exception it throws when a required id is absent from the source.
        view = finder.findRequiredView(source, R.id.rl_brush, "field 'rlBrush' and method 'changeBrush'");
        target.rlBrush = (RelativeLayout) view;
        // The anonymous listener captures the final target, so clicks keep reaching this fragment
        // instance. DebouncingOnClickListener drops rapid repeat clicks before doClick runs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeBrush();
            }
        });
        // The six user rows, and each later group of six numbered fields, correspond to player
        // seats 1 to 6; the fragment relies on these numbers matching the same seat across every
        // group.
        target.rlUser1 = (RelativeLayout) finder.findRequiredView(source, R.id.rl_user1, "field 'rlUser1'");
        target.rlUser2 = (RelativeLayout) finder.findRequiredView(source, R.id.rl_user2, "field 'rlUser2'");
        target.rlUser3 = (RelativeLayout) finder.findRequiredView(source, R.id.rl_user3, "field 'rlUser3'");
        target.rlUser4 = (RelativeLayout) finder.findRequiredView(source, R.id.rl_user4, "field 'rlUser4'");
        target.rlUser5 = (RelativeLayout) finder.findRequiredView(source, R.id.rl_user5, "field 'rlUser5'");
        target.rlUser6 = (RelativeLayout) finder.findRequiredView(source, R.id.rl_user6, "field 'rlUser6'");
        target.ivStatus1 = (ImageView) finder.findRequiredView(source, R.id.iv_status1, "field 'ivStatus1'");
        target.ivStatus2 = (ImageView) finder.findRequiredView(source, R.id.iv_status2, "field 'ivStatus2'");
        target.ivStatus3 = (ImageView) finder.findRequiredView(source, R.id.iv_status3, "field 'ivStatus3'");
        target.ivStatus4 = (ImageView) finder.findRequiredView(source, R.id.iv_status4, "field 'ivStatus4'");
        target.ivStatus5 = (ImageView) finder.findRequiredView(source, R.id.iv_status5, "field 'ivStatus5'");
        target.ivStatus6 = (ImageView) finder.findRequiredView(source, R.id.iv_status6, "field 'ivStatus6'");
        target.tvResult1 = (TextView) finder.findRequiredView(source, R.id.tv_result1, "field 'tvResult1'");
        target.tvResult2 = (TextView) finder.findRequiredView(source, R.id.tv_result2, "field 'tvResult2'");
        target.tvResult3 = (TextView) finder.findRequiredView(source, R.id.tv_result3, "field 'tvResult3'");
        target.tvResult4 = (TextView) finder.findRequiredView(source, R.id.tv_result4, "field 'tvResult4'");
        target.tvResult5 = (TextView) finder.findRequiredView(source, R.id.tv_result5, "field 'tvResult5'");
        target.tvResult6 = (TextView) finder.findRequiredView(source, R.id.tv_result6, "field 'tvResult6'");
        // The drawing surface; it gets no listener here because the fragment hands itself to it
        // directly.
        target.pv = (PaintView) finder.findRequiredView(source, R.id.pv, "field 'pv'");
        target.llColorPlate = (LinearLayout) finder.findRequiredView(source, R.id.ll_color_plate, "field 'llColorPlate'");
        target.rgColor1 = (RadioGroup) finder.findRequiredView(source, R.id.rg_color1, "field 'rgColor1'");
        target.rgColor2 = (RadioGroup) finder.findRequiredView(source, R.id.rg_color2, "field 'rgColor2'");
        target.rgWidth = (RadioGroup) finder.findRequiredView(source, R.id.rg_width, "field 'rgWidth'");
        target.siv1 = (SquareImageView) finder.findRequiredView(source, R.id.siv1, "field 'siv1'");
        target.siv2 = (SquareImageView) finder.findRequiredView(source, R.id.siv2, "field 'siv2'");
        target.siv3 = (SquareImageView) finder.findRequiredView(source, R.id.siv3, "field 'siv3'");
        target.siv4 = (SquareImageView) finder.findRequiredView(source, R.id.siv4, "field 'siv4'");
        target.siv5 = (SquareImageView) finder.findRequiredView(source, R.id.siv5, "field 'siv5'");
        target.siv6 = (SquareImageView) finder.findRequiredView(source, R.id.siv6, "field 'siv6'");
        target.tvName1 = (TextView) finder.findRequiredView(source, R.id.tv_name1, "field 'tvName1'");
        target.tvName2 = (TextView) finder.findRequiredView(source, R.id.tv_name2, "field 'tvName2'");
        target.tvName3 = (TextView) finder.findRequiredView(source, R.id.tv_name3, "field 'tvName3'");
        target.tvName4 = (TextView) finder.findRequiredView(source, R.id.tv_name4, "field 'tvName4'");
        target.tvName5 = (TextView) finder.findRequiredView(source, R.id.tv_name5, "field 'tvName5'");
        target.tvName6 = (TextView) finder.findRequiredView(source, R.id.tv_name6, "field 'tvName6'");
        target.tvScore1 = (TextView) finder.findRequiredView(source, R.id.tv_score1, "field 'tvScore1'");
        target.tvScore2 = (TextView) finder.findRequiredView(source, R.id.tv_score2, "field 'tvScore2'");
        target.tvScore3 = (TextView) finder.findRequiredView(source, R.id.tv_score3, "field 'tvScore3'");
        target.tvScore4 = (TextView) finder.findRequiredView(source, R.id.tv_score4, "field 'tvScore4'");
        target.tvScore5 = (TextView) finder.findRequiredView(source, R.id.tv_score5, "field 'tvScore5'");
        target.tvScore6 = (TextView) finder.findRequiredView(source, R.id.tv_score6, "field 'tvScore6'");
        // The answer button keeps both a field, whose visibility the fragment toggles per round,
        // and a click listener that opens the answer dialog.
        view = finder.findRequiredView(source, R.id.btn_answer, "field 'btnAnswer' and method 'onAnswer'");
        target.btnAnswer = (Button) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAnswer();
            }
        });
        // Game-over panel plus the winner and loser image slots shown inside it, again numbered by
        // seat.
        target.rlGameOver = (RelativeLayout) finder.findRequiredView(source, R.id.rl_game_over, "field 'rlGameOver'");
        target.ivWinner1 = (ImageView) finder.findRequiredView(source, R.id.winner1, "field 'ivWinner1'");
        target.ivWinner2 = (ImageView) finder.findRequiredView(source, R.id.winner2, "field 'ivWinner2'");
        target.ivWinner3 = (ImageView) finder.findRequiredView(source, R.id.winner3, "field 'ivWinner3'");
        target.ivWinner4 = (ImageView) finder.findRequiredView(source, R.id.winner4, "field 'ivWinner4'");
        target.ivWinner5 = (ImageView) finder.findRequiredView(source, R.id.winner5, "field 'ivWinner5'");
        target.ivWinner6 = (ImageView) finder.findRequiredView(source, R.id.winner6, "field 'ivWinner6'");
        target.ivLoser1 = (ImageView) finder.findRequiredView(source, R.id.loser1, "field 'ivLoser1'");
        target.ivLoser2 = (ImageView) finder.findRequiredView(source, R.id.loser2, "field 'ivLoser2'");
        target.ivLoser3 = (ImageView) finder.findRequiredView(source, R.id.loser3, "field 'ivLoser3'");
        target.ivLoser4 = (ImageView) finder.findRequiredView(source, R.id.loser4, "field 'ivLoser4'");
        target.ivLoser5 = (ImageView) finder.findRequiredView(source, R.id.loser5, "field 'ivLoser5'");
        target.ivLoser6 = (ImageView) finder.findRequiredView(source, R.id.loser6, "field 'ivLoser6'");
        target.tvAddScore1 = (TextView) finder.findRequiredView(source, R.id.tv_add_score1, "field 'tvAddScore1'");
        target.tvAddScore2 = (TextView) finder.findRequiredView(source, R.id.tv_add_score2, "field 'tvAddScore2'");
        target.tvAddScore3 = (TextView) finder.findRequiredView(source, R.id.tv_add_score3, "field 'tvAddScore3'");
        target.tvAddScore4 = (TextView) finder.findRequiredView(source, R.id.tv_add_score4, "field 'tvAddScore4'");
        target.tvAddScore5 = (TextView) finder.findRequiredView(source, R.id.tv_add_score5, "field 'tvAddScore5'");
        target.tvAddScore6 = (TextView) finder.findRequiredView(source, R.id.tv_add_score6, "field 'tvAddScore6'");
        // Tapping the palette bar closes the colour palette through colorPlateBar.
        view = finder.findRequiredView(source, R.id.iv_color_plate_bar, "field 'ivColorPlateBar' and method 'colorPlateBar'");
        target.ivColorPlateBar = (ImageView) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.colorPlateBar();
            }
        });
        // The remaining single views: own avatar on the game-over panel, the container that egg
        // animations are added to, and the save, share, flower and egg actions.
        target.ivMyIcon = (ImageView) finder.findRequiredView(source, R.id.iv_myicon, "field 'ivMyIcon'");
        target.rlEgg = (RelativeLayout) finder.findRequiredView(source, R.id.rl_egg, "field 'rlEgg'");
        target.tvSave = (TextView) finder.findRequiredView(source, R.id.tv_save, "field 'tvSave'");
        view = finder.findRequiredView(source, R.id.tv_share, "field 'tvShare' and method 'onShare'");
        target.tvShare = (TextView) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShare();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_flower, "field 'tvFlower' and method 'onThrowFlower'");
        target.tvFlower = (TextView) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onThrowFlower();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_egg, "field 'tvEgg' and method 'onThrowEgg'");
        target.tvEgg = (TextView) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onThrowEgg();
            }
        });
        // btn_clear is looked up only to receive a listener; no field holds it, so reset has
        // nothing to clear for it.
        view = finder.findRequiredView(source, R.id.btn_clear, "method 'btnClear'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.btnClear();
            }
        });
    }

    /**
     * Clears every field that inject set, in the same order, so the fragment stops referencing the
     * view tree. Listeners already attached to those views are left in place. After this call the
     * fields are null until inject runs again.
     */
    public static void reset(PaintGameFragment target) {
        target.rlBrush = null;
        target.rlUser1 = null;
        target.rlUser2 = null;
        target.rlUser3 = null;
        target.rlUser4 = null;
        target.rlUser5 = null;
        target.rlUser6 = null;
        target.ivStatus1 = null;
        target.ivStatus2 = null;
        target.ivStatus3 = null;
        target.ivStatus4 = null;
        target.ivStatus5 = null;
        target.ivStatus6 = null;
        target.tvResult1 = null;
        target.tvResult2 = null;
        target.tvResult3 = null;
        target.tvResult4 = null;
        target.tvResult5 = null;
        target.tvResult6 = null;
        target.pv = null;
        target.llColorPlate = null;
        target.rgColor1 = null;
        target.rgColor2 = null;
        target.rgWidth = null;
        target.siv1 = null;
        target.siv2 = null;
        target.siv3 = null;
        target.siv4 = null;
        target.siv5 = null;
        target.siv6 = null;
        target.tvName1 = null;
        target.tvName2 = null;
        target.tvName3 = null;
        target.tvName4 = null;
        target.tvName5 = null;
        target.tvName6 = null;
        target.tvScore1 = null;
        target.tvScore2 = null;
        target.tvScore3 = null;
        target.tvScore4 = null;
        target.tvScore5 = null;
        target.tvScore6 = null;
        target.btnAnswer = null;
        target.rlGameOver = null;
        target.ivWinner1 = null;
        target.ivWinner2 = null;
        target.ivWinner3 = null;
        target.ivWinner4 = null;
        target.ivWinner5 = null;
        target.ivWinner6 = null;
        target.ivLoser1 = null;
        target.ivLoser2 = null;
        target.ivLoser3 = null;
        target.ivLoser4 = null;
        target.ivLoser5 = null;
        target.ivLoser6 = null;
        target.tvAddScore1 = null;
        target.tvAddScore2 = null;
        target.tvAddScore3 = null;
        target.tvAddScore4 = null;
        target.tvAddScore5 = null;
        target.tvAddScore6 = null;
        target.ivColorPlateBar = null;
        target.ivMyIcon = null;
        target.rlEgg = null;
        target.tvSave = null;
        target.tvShare = null;
        target.tvFlower = null;
        target.tvEgg = null;
    }
}
