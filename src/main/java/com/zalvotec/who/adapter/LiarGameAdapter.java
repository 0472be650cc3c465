/*
 * Shows one row per player of a dice bidding game: avatar, name, five dice faces or a dice cup, a
 * shout or thinking bubble, shout/open buttons and a win/lose badge. The host sets the player
 * list, a shared round status and a play listener. getView reads that status for every row without
 * a null check, so setPlayingStatus must come before any row with users is drawn. The setters only
 * store references and never call notifyDataSetChanged, so the host must call it after changing
 * them. Button clicks are handed to OnLiarGamePlayListener, and the adapter holds no game rules of
 * its own.
 */
package com.zalvotec.who.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.common.util.ImageLoaderUtils;
import com.zalvotec.model.LiarUserInfo;
import com.zalvotec.model.UserInfo;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.R;
import com.zalvotec.who.fragment.LiarGameFragment;

import java.util.List;

public class LiarGameAdapter extends BaseAdapter {
    private Context context;
    /**
     * A snapshot of the round shared by all rows: shouter, target player, opener, winner, loser
     * and whether the dice are revealed.
     */
    private LiarGameFragment.LiarPlayingStatus playingStatus;

    /**
     * Held by reference. getCount returns 0 while it is null, so the list never asks getItem for a
     * row.
     */
    private List<LiarUserInfo> users;

    /**
     * Neither callback carries a player, because the buttons appear only on rows that belong to
     * the current user's turn.
     */
    public interface OnLiarGamePlayListener {
        void onShout();

        void onOpen();
    }

    private OnLiarGamePlayListener playListener;

    public LiarGameAdapter(Context context) {
        this.context = context;
    }

    public void setUsers(List<LiarUserInfo> users) {
        this.users = users;
    }

    public void setPlayingStatus(LiarGameFragment.LiarPlayingStatus playingStatus) {
        this.playingStatus = playingStatus;
    }

    public void setPlayListener(OnLiarGamePlayListener playListener) {
        this.playListener = playListener;
    }

    @Override
    public int getCount() {
        return users != null ? users.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given, taking its holder from the view tag. A new row
        // is inflated only when convertView is null.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.liar_game_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LiarUserInfo liarUserInfo = (LiarUserInfo) getItem(position);
        final UserInfo userInfo = liarUserInfo.userInfo;
        // The current user's id is read again on every bind. It decides which row counts as the
        // user's own for the bubbles and buttons.
        String currentUid = SettingManager.getInstance().getUid();

        // avatar
        loadHeader(holder.header, userInfo.imgUrlSmall);
        // A new listener is attached on every bind because it captures this row's userInfo. It
        // casts context to Activity, so a click fails unless the adapter was built with an
        // Activity.
        holder.header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRuntimeUtils.openUserInfo((Activity) context, userInfo.uid, 0);
            }
        });

        // name
        holder.userName.setText(userInfo.name);

        // dice数据
        if (!TextUtils.isEmpty(liarUserInfo.dices)) {
            holder.diceLayout.setVisibility(View.VISIBLE);
            holder.diceCup.setVisibility(View.GONE);
            // dices is a comma-separated list of faces, e.g. "4,1,3,4,6". With fewer than five
            // entries nothing is set, and a recycled row keeps its old images. A non-numeric entry
            // makes Integer.valueOf throw.
            String[] dices = liarUserInfo.dices.split(",");
            if (dices.length >= 5) {
                int dice1 = Integer.valueOf(dices[0]);
                // Before the reveal every die is drawn in color. After it, only dice equal to
                // targetCount, and also 1s when isOneSuper is set, stay colored. Example:
                // targetCount 4, isOneSuper true, dice "4,1,3,4,6" gives the first, second and
                // fourth in color and the third and fifth in gray.
                holder.dice1.setImageResource(getDiceImageRes(dice1, !playingStatus.resultShown
                        || dice1 == playingStatus.targetCount || (playingStatus.isOneSuper && dice1 == 1)));
                int dice2 = Integer.valueOf(dices[1]);
                holder.dice2.setImageResource(getDiceImageRes(dice2, !playingStatus.resultShown
                        || dice2 == playingStatus.targetCount || (playingStatus.isOneSuper && dice2 == 1)));
                int dice3 = Integer.valueOf(dices[2]);
                holder.dice3.setImageResource(getDiceImageRes(dice3, !playingStatus.resultShown
                        || dice3 == playingStatus.targetCount || (playingStatus.isOneSuper && dice3 == 1)));
                int dice4 = Integer.valueOf(dices[3]);
                holder.dice4.setImageResource(getDiceImageRes(dice4, !playingStatus.resultShown
                        || dice4 == playingStatus.targetCount || (playingStatus.isOneSuper && dice4 == 1)));
                int dice5 = Integer.valueOf(dices[4]);
                holder.dice5.setImageResource(getDiceImageRes(dice5, !playingStatus.resultShown
                        || dice5 == playingStatus.targetCount || (playingStatus.isOneSuper && dice5 == 1)));
            }
        } else {
            holder.diceLayout.setVisibility(View.GONE);
            holder.diceCup.setVisibility(View.VISIBLE);
            // With no dice string, the cup is shown instead: locked once isDiceDone is set,
            // unlocked otherwise.
            if (liarUserInfo.isDiceDone) {
                holder.diceCup.setImageResource(R.drawable.new_liar_small_dicecup_lock);
            } else {
                holder.diceCup.setImageResource(R.drawable.new_liar_small_dicecup_unlock);
            }
        }

        // message_open
        holder.messageOpen.setVisibility(
                userInfo.uid.equals(playingStatus.openUid) ? View.VISIBLE : View.GONE);

        // message
        if (userInfo.uid.equals(playingStatus.shoutUid)) {
            // shout消息
            holder.messageLayout.setVisibility(View.VISIBLE);
            // The shouter's bubble shows the bid count and face. For example, shoutCount 3 with
            // shoutDice 5 shows "3个" next to the colored five image. This branch wins over the
            // thinking bubble.
            holder.messageLayout.setBackgroundResource(R.drawable.new_liar_call_bubble);
            holder.messageText.setText(String.format("%d个", playingStatus.shoutCount));
            holder.messageImage.setVisibility(View.VISIBLE);
            holder.messageImage.setImageResource(getDiceImageRes(playingStatus.shoutDice, true));
        } else if (userInfo.uid.equals(playingStatus.targetDice) && !userInfo.uid.equals(currentUid)) {
            // 状态消息
            holder.messageLayout.setVisibility(View.VISIBLE);
            // The thinking bubble goes on the row whose uid equals targetDice, but never on the
            // current user's own row.
            holder.messageLayout.setBackgroundResource(R.drawable.new_liar_think_bubble);
            holder.messageText.setText("纠结中...");
            holder.messageImage.setVisibility(View.GONE);
        } else {
            holder.messageLayout.setVisibility(View.GONE);
        }

        // 按钮
        if (currentUid.equals(playingStatus.targetDice)) {
            // 自己是目标玩家
            holder.shout.setVisibility(userInfo.uid.equals(currentUid) ? View.VISIBLE : View.GONE);
            // Buttons appear only when the current user is the player targetDice names. Shout then
            // shows on the user's own row, and open shows on the shouter's row and on the
            // fakeSenderUid row. In every other case both stay hidden.
            holder.open.setVisibility(userInfo.uid.equals(playingStatus.shoutUid) || userInfo.uid.equals(playingStatus.fakeSenderUid)
                    ? View.VISIBLE : View.GONE);
        } else {
            holder.shout.setVisibility(View.GONE);
            holder.open.setVisibility(View.GONE);
        }
        // Listeners are rebound on every bind. With no listener set, a click does nothing.
        holder.shout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playListener != null) {
                    playListener.onShout();
                }
            }
        });
        holder.open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playListener != null) {
                    playListener.onOpen();
                }
            }
        });

        // result
        if (playingStatus.resultShown) {
            // A badge appears only after the reveal, and only on the winner's or the loser's row.
            // All other rows hide it, which also clears any badge left on a recycled row.
            if (userInfo.uid.equals(playingStatus.winnerUid)) {
                holder.result.setVisibility(View.VISIBLE);
                holder.result.setImageResource(R.drawable.new_liar_win);
            } else if (userInfo.uid.equals(playingStatus.loserUid)) {
                holder.result.setVisibility(View.VISIBLE);
                holder.result.setImageResource(R.drawable.new_liar_lose);
            } else {
                holder.result.setVisibility(View.GONE);
            }
        } else {
            holder.result.setVisibility(View.GONE);
        }

        return convertView;
    }

    private void loadHeader(ImageView view, String imgUrl) {
        // Loading goes through ImageLoaderUtils with a Glide request manager bound to the
        // adapter's context.
        ImageLoaderUtils.loadImage(Glide.with(context), imgUrl, view);
    }

    /**
     * Maps faces 1 to 6 to colored or gray drawables. Any other value falls through the switch and
     * returns 0.
     */
    private int getDiceImageRes(int value, boolean isActive) {
        int resId = 0;
        switch (value) {
            case 1:
                resId = isActive ? R.drawable.dice_1 : R.drawable.gray_dice_1;
                break;

            case 2:
                resId = isActive ? R.drawable.dice_2 : R.drawable.gray_dice_2;
                break;

            case 3:
                resId = isActive ? R.drawable.dice_3 : R.drawable.gray_dice_3;
                break;

            case 4:
                resId = isActive ? R.drawable.dice_4 : R.drawable.gray_dice_4;
                break;

            case 5:
                resId = isActive ? R.drawable.dice_5 : R.drawable.gray_dice_5;
                break;

            case 6:
                resId = isActive ? R.drawable.dice_6 : R.drawable.gray_dice_6;
                break;
        }
        return resId;
    }

    /**
     * The fields are filled by ButterKnife.inject in the constructor, which uses the InjectView
     * ids.
     */
    static class ViewHolder {
        @InjectView(R.id.header)
        ImageView header;
        @InjectView(R.id.user_name)
        TextView userName;

        @InjectView(R.id.message_layout)
        View messageLayout;
        @InjectView(R.id.message_text)
        TextView messageText;
        @InjectView(R.id.message_image)
        ImageView messageImage;
        @InjectView(R.id.message_open)
        ImageView messageOpen;
        @InjectView(R.id.open)
        View open;
        @InjectView(R.id.shout)
        View shout;
        @InjectView(R.id.result)
        ImageView result;

        @InjectView(R.id.dice_layout)
        View diceLayout;
        @InjectView(R.id.dice_1)
        ImageView dice1;
        @InjectView(R.id.dice_2)
        ImageView dice2;
        @InjectView(R.id.dice_3)
        ImageView dice3;
        @InjectView(R.id.dice_4)
        ImageView dice4;
        @InjectView(R.id.dice_5)
        ImageView dice5;
        @InjectView(R.id.dice_cup)
        ImageView diceCup;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
