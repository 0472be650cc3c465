/*
 * Shows a rule image chosen by the game type argument. It has no builder of its own: createBuilder
 * returns PlayGameSettingDialog.CommonBuilder bound to this class, and only GAME_TYPE_KEY is read
 * from the Bundle that builder prepares.
 */
package com.zalvotec.who.fragment.dialog;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zalvotec.who.R;

public class RuleDialogFragment extends BaseDialogFragment {

    public static PlayGameSettingDialog.CommonBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new PlayGameSettingDialog.CommonBuilder(context, fragmentManager, RuleDialogFragment.class);
    }

    @Override
    protected Builder build(Builder builder) {
        LayoutInflater inflater = builder.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_game_rule, null);
        ImageView iv_game_rule = (ImageView) view.findViewById(R.id.iv_game_rule);
        // The default "1" applies when the key is missing or holds null; "3" and "4" show the same
        // image, and a value outside "1" to "7" leaves the image from the layout.
        switch (getArguments().getString(PlayGameSettingDialog.CommonBuilder.GAME_TYPE_KEY, "1")) {
            case "1":
                iv_game_rule.setImageResource(R.drawable.wodi_rule);
                break;
            case "2":
                iv_game_rule.setImageResource(R.drawable.paint_rule);
                break;
            case "3":
                iv_game_rule.setImageResource(R.drawable.liar_rule);
                break;
            case "4":
                iv_game_rule.setImageResource(R.drawable.liar_rule);
                break;
            case "5":
                iv_game_rule.setImageResource(R.drawable.dixit_rule);
                break;
            case "6":
                iv_game_rule.setImageResource(R.drawable.guess_rule);
                break;
            case "7":
                iv_game_rule.setImageResource(R.drawable.mine_rule);
                break;
        }
        builder.setView(view);
        return builder;
    }
}
