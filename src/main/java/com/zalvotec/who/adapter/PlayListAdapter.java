/*
 * Renders the players of a round as ListView rows: avatar, name, typed word or typing animation,
 * vote button, the avatars of up to five voters, dead styling and dice results. Players come in as
 * a uid-to-UserInfo map and are copied into a list sorted by seat position and into a lookup map
 * used to resolve voter uids. Loading also records whether the current user is dead, and that flag
 * hides every vote button. A dice result first shows an animation; a delayed Handler message ends
 * it and redraws, after which the die face is shown. updatePlayers reloads and redraws, while
 * refreshPlayers reloads without notifying.
 */
package com.zalvotec.who.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zalvotec.common.util.XMPPCmdHelper;
import com.zalvotec.common.widget.transformations.CropCircleTransformation;
import com.zalvotec.model.UserInfo;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class PlayListAdapter extends android.widget.BaseAdapter {
    /**
     * Called on avatar clicks and after a vote; it is never null-checked, so it must be non-null.
     */
    private CallbackListener listener;
    /**
     * Rows in seat order; rebuilt together with playersById on each load so the two always hold
     * the same users.
     */
    private ArrayList<UserInfo> players = new ArrayList<UserInfo>();
    private HashMap<String, UserInfo> playersById = new HashMap<String, UserInfo>();

    /**
     * Seat badges, indexed by position minus one, so only seats 1 to 6 get a badge.
     */
    private int[] numberIcons = new int[] {
            R.drawable.number_big_one,
            R.drawable.number_big_two,
            R.drawable.number_big_three,
            R.drawable.number_big_four,
            R.drawable.number_big_five,
            R.drawable.number_big_six,
    };

    /**
     * Die faces, indexed by dice value minus one.
     */
    private int[] diceIcons = new int[] {
            R.drawable.dice_1,
            R.drawable.dice_2,
            R.drawable.dice_3,
            R.drawable.dice_4,
            R.drawable.dice_5,
            R.drawable.dice_6,
    };

    private LayoutInflater inflater;
    private Context context;
    private boolean spectator;
    /**
     * Updated only when the current user's uid is in the loaded map; otherwise it keeps its
     * earlier value.
     */
    private boolean selfDead;

    public interface CallbackListener {
        public void onPlayerClick(UserInfo userInfo);

        public void onVoted();
    }

    public PlayListAdapter(Context context,
                           LayoutInflater inflater,
                           HashMap<String, UserInfo> users,
                           CallbackListener listener, boolean spectator) {
        this.listener = listener;
        loadPlayers(users);
        sortPlayers();
        this.inflater = inflater;
        this.context = context;
        this.spectator = spectator;
    }

    /**
     * Reloads, re-sorts and redraws; synchronized with refreshPlayers and clearDiceAnimating so
     * two reloads cannot interleave.
     */
    public synchronized void updatePlayers(HashMap<String, UserInfo> users) {
        loadPlayers(users);
        sortPlayers();
        notifyDataSetChanged();
    }

    /**
     * Same as updatePlayers but without notifying, so the caller must trigger the redraw.
     */
    public synchronized void refreshPlayers(HashMap<String, UserInfo> users) {
        loadPlayers(users);
        sortPlayers();
    }

    private void loadPlayers(HashMap<String, UserInfo> users) {
        // Both are cleared first so users missing from the new map disappear from the rows.
        players.clear();
        playersById.clear();

        // HashMap iteration order is unspecified, which is why sortPlayers runs after each load.
        for(String userId : users.keySet()) {
            UserInfo userInfo = users.get(userId);
            players.add(userInfo);
            playersById.put(userId, userInfo);
            if(userId.equals(SettingManager.getInstance().getUid())) {
                selfDead = userInfo.isDead;
            }
        }
    }

    /**
     * Per uid: no entry means the dice result has not been shown yet, true means the animation is
     * running and false means it has finished.
     */
    private HashMap<String, Boolean> diceAnimating = new HashMap<String, Boolean>();

    /**
     * Clearing the flags lets the next dice result of every player animate again.
     */
    public synchronized void clearDiceAnimating() {
        diceAnimating.clear();
    }

    private static final int MSG_DICE_DONE = 1000;

    /**
     * The no-argument Handler uses the looper of the thread that builds the adapter, so the redraw
     * below runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DICE_DONE:

                    UserInfo userInfo = (UserInfo) msg.obj;
                    if(userInfo != null) {
                        // Only an existing entry is flipped. After clearDiceAnimating the message
                        // adds nothing, so the redraw finds no entry and starts a new two-second
                        // animation.
                        if(diceAnimating.containsKey(userInfo.uid)) {
                            diceAnimating.put(userInfo.uid, false);
                        }
                    }
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    private void sortPlayers() {
        // Orders by position ascending. Collections.sort is stable, so players sharing a position
        // keep their map order.
        Collections.sort(players, new Comparator<UserInfo>() {
            @Override
            public int compare(UserInfo lhs, UserInfo rhs) {
                return comparePositions(lhs, rhs);
            }

            // Compares with explicit branches instead of subtraction, so extreme position values
            // cannot overflow.
            public int comparePositions(UserInfo lhs, UserInfo rhs) {
                if(lhs.position > rhs.position) {
                    return 1;
                } else if(lhs.position < rhs.position) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    @Override
    public int getCount() {
        return players.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed as items; player data reaches callers only through the listener.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row looks up its child views once and caches them in the tag; a recycled row
        // reuses that holder.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.play_list_item, null);

            holder = new ViewHolder();

            holder.avatar = (ImageView) convertView.findViewById(R.id.user);
            holder.deadImage = (ImageView) convertView.findViewById(R.id.dead_image);
            holder.positionBadge = (ImageView) convertView.findViewById(R.id.position);

            holder.username = (TextView) convertView.findViewById(R.id.username);

            holder.inputWord = (TextView) convertView.findViewById(R.id.input_word);

            holder.voteButton = (Button) convertView.findViewById(R.id.vote);
            holder.voteImageLayout = (LinearLayout) convertView.findViewById(R.id.vote_image_layout);

            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_root);
            holder.deadIcon = (ImageView) convertView.findViewById(R.id.iv_dead);
            holder.inputingIcon = (ImageView) convertView.findViewById(R.id.iv_inputing);


            holder.voteIcons = new ArrayList<com.zalvotec.who.adapter.PlayListAdapter.PositionIcon>();

            // The row has exactly five voter slots, vote1 to vote5, each with its own avatar and
            // badge, so at most five voters are shown.
            PositionIcon positionIcon = new PositionIcon();
            positionIcon.view = convertView.findViewById(R.id.vote1);
            positionIcon.icon = (ImageView) convertView.findViewById(R.id.vote1).findViewById(R.id.icon);
            positionIcon.positionBadge = (ImageView) convertView.findViewById(R.id.vote1).findViewById(R.id.position);

            holder.voteIcons.add(positionIcon);

            positionIcon = new PositionIcon();
            positionIcon.view = convertView.findViewById(R.id.vote2);
            positionIcon.icon = (ImageView) convertView.findViewById(R.id.vote2).findViewById(R.id.icon);
            positionIcon.positionBadge = (ImageView) convertView.findViewById(R.id.vote2).findViewById(R.id.position);

            holder.voteIcons.add(positionIcon);

            positionIcon = new PositionIcon();
            positionIcon.view = convertView.findViewById(R.id.vote3);
            positionIcon.icon = (ImageView) convertView.findViewById(R.id.vote3).findViewById(R.id.icon);
            positionIcon.positionBadge = (ImageView) convertView.findViewById(R.id.vote3).findViewById(R.id.position);

            holder.voteIcons.add(positionIcon);

            positionIcon = new PositionIcon();
            positionIcon.view = convertView.findViewById(R.id.vote4);
            positionIcon.icon = (ImageView) convertView.findViewById(R.id.vote4).findViewById(R.id.icon);
            positionIcon.positionBadge = (ImageView) convertView.findViewById(R.id.vote4).findViewById(R.id.position);

            holder.voteIcons.add(positionIcon);

            positionIcon = new PositionIcon();
            positionIcon.view = convertView.findViewById(R.id.vote5);
            positionIcon.icon = (ImageView) convertView.findViewById(R.id.vote5).findViewById(R.id.icon);
            positionIcon.positionBadge = (ImageView) convertView.findViewById(R.id.vote5).findViewById(R.id.position);

            holder.voteIcons.add(positionIcon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The row's seat badge is hidden at the start of every bind.
        holder.positionBadge.setVisibility(View.GONE);
        final UserInfo user = players.get(position);

        loadAvatar(holder.avatar, user.imgUrlSmall);
        holder.username.setText(user.name);

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPlayerClick(user);
            }
        });

        // -1 means no dice value; it stays -1 unless a dice player's word parses as a number.
        int diceNum = -1;

        // Outside dice mode a typed word takes priority over the typing animation, and image
        // resource 0 clears the icon.
        if(!user.isDice) {
            if(!TextUtils.isEmpty(user.inputWord)) {
                holder.inputWord.setText(user.inputWord);
                holder.inputingIcon.setImageResource(0);
            } else if(user.isInputting) {
                holder.inputWord.setText("");
                holder.inputingIcon.setImageResource(R.drawable.wodi_inputting);
                // The cast assumes the typing resource is an animation-list drawable; start is
                // needed because it does not run on its own.
                AnimationDrawable drawable = (AnimationDrawable) holder.inputingIcon.getDrawable();
                if(drawable != null) {
                    drawable.start();
                }

            } else {
                holder.inputWord.setText("");
                holder.inputingIcon.setImageResource(0);
            }

        } else {

            if(!TextUtils.isEmpty(user.inputWord)) {

                // A word that is not a number is logged and leaves diceNum at -1, so no die is
                // shown.
                try {
                    diceNum = Integer.valueOf(user.inputWord);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        // Only positions 1 to 6 pick a badge: position 3 uses numberIcons[2], while 0 or 7 set
        // nothing.
        if(user.position >= 1 && user.position < numberIcons.length + 1) {
            holder.positionBadge.setBackgroundResource(numberIcons[user.position - 1]);
        }

        // The button shows only if the row's player can vote and is alive, the viewer is not a
        // spectator and is alive, and the row is not the viewer's own.
        if(user.canVote && !user.isDead && !spectator) {
            if(selfDead) {
                holder.voteButton.setVisibility(View.INVISIBLE);
            } else {
                if(user.uid.equals(SettingManager.getInstance().getUid())) {
                    holder.voteButton.setVisibility(View.INVISIBLE);
                } else {
                    holder.voteButton.setVisibility(View.VISIBLE);
                }
            }

            // The listener is attached even while the button is INVISIBLE, but an invisible view
            // receives no touches.
            holder.voteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XMPPCmdHelper.sendVote(context, user.uid);

                    // Set no vote time.
                    for(UserInfo userForVote : players) {
                        userForVote.canVote = false;
                    }

                    listener.onVoted();
                }
            });
        } else {
            holder.voteButton.setVisibility(View.INVISIBLE);
            holder.voteButton.setOnClickListener(null);
        }

        // roundVoteUsername holds the uids of this player's voters; with two voters, slots 0 and 1
        // are filled and slots 2 to 4 are made invisible.
        if(user.roundVoteUsername.size() > 0) {

            holder.voteImageLayout.setVisibility(View.VISIBLE);

            int i = 0;
            for(; i < user.roundVoteUsername.size(); i++) {

                final String voteUserId = user.roundVoteUsername.get(i);
                UserInfo votedUser = playersById.get(voteUserId);

                // Voters beyond the fifth have no slot and are skipped.
                if (i >= 0 && i < holder.voteIcons.size()) {
                    holder.voteIcons.get(i).view.setVisibility(View.VISIBLE);

                    // A voter uid not in playersById leaves the slot visible with whatever avatar
                    // and badge it showed before.
                    if(votedUser != null) {
                        loadAvatar(holder.voteIcons.get(i).icon, votedUser.imgUrlSmall);
                        if(votedUser.position >= 1 && votedUser.position < numberIcons.length + 1) {
                            holder.voteIcons.get(i).positionBadge.setImageResource(numberIcons[votedUser.position - 1]);
                        }
                    }
                }
            }

            for(; i < holder.voteIcons.size(); i++) {
                holder.voteIcons.get(i).view.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.voteImageLayout.setVisibility(View.INVISIBLE);
        }

        // A dead player's word is hidden, the row gets the dead background and the dead icon is
        // shown.
        if(user.isDead) {
            holder.inputWord.setVisibility(View.GONE);

            holder.deadImage.setVisibility(View.GONE);
            holder.deadImage.setImageResource(R.drawable.user_dead_tips);

            holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.wodi_dead_bg));

            holder.deadIcon.setVisibility(View.VISIBLE);
        } else {
            holder.inputWord.setVisibility(View.VISIBLE);
            holder.deadImage.setVisibility(View.GONE);

            holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.wodi_live_bg));
            holder.deadIcon.setVisibility(View.GONE);
        }

        // Only values 1 to 6 show a die; this runs after the dead styling, so a die can replace a
        // dead player's hidden word.
        if(diceNum != -1 && diceNum > 0 && diceNum < 7) {

            // The first render of a dice result marks the uid as animating; later renders keep the
            // existing flag.
            if(!diceAnimating.containsKey(user.uid)) {
                diceAnimating.put(user.uid, true);

            }

            holder.inputWord.setVisibility(View.GONE);
            holder.deadImage.setVisibility(View.VISIBLE);

            // While the flag is true, each render posts another message, so several may be
            // pending; the first to arrive ends the animation.
            if(diceAnimating.containsKey(user.uid) && diceAnimating.get(user.uid)) {
                holder.deadImage.setImageResource(R.drawable.dice_pk_drawable);
                Message msg = Message.obtain();
                msg.what = MSG_DICE_DONE;
                msg.obj = user;
                // The animation runs for two seconds before the handler switches this player to
                // the die face.
                handler.sendMessageDelayed(msg, 2000);
            } else {
                // With diceNum 4 this shows diceIcons[3].
                holder.deadImage.setImageResource(diceIcons[diceNum - 1]);
            }
        }

        return convertView;
    }

    private static class ViewHolder {
        public ImageView avatar;

        public TextView username;
        public TextView inputWord;
        public Button voteButton;

        public ImageView positionBadge;
        public ArrayList<PositionIcon> voteIcons;
        public LinearLayout voteImageLayout;
        public ImageView deadImage;

        public RelativeLayout rootLayout;
        public ImageView deadIcon;
        public ImageView inputingIcon;

    }

    private static class PositionIcon {
        public View view;
        public ImageView icon;
        public ImageView positionBadge;
    }

    /**
     * Loads a circle-cropped avatar; a null or empty URL clears the target. The target is made visible
     * when the bitmap arrives.
     */
    private void loadAvatar(final ImageView target, String avatarUrl) {

        if (!TextUtils.isEmpty(avatarUrl)) {
            Glide.with(context)
                    .load(avatarUrl)
                    .asBitmap()
                    .transform(new Transformation[]{new CropCircleTransformation(context)})
                    .into(new BitmapImageViewTarget(target) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // The target may be hidden, so it is made visible only when a bitmap
                            // actually arrives.
                            if (target.getVisibility() != View.VISIBLE) {
                                target.setVisibility(View.VISIBLE);
                            }
                            BitmapDrawable bd = new BitmapDrawable(null, resource);
                            target.setImageDrawable(bd);
                        }
                    });
        } else {
            // Clearing cancels any pending request on this view, so a recycled row cannot later
            // receive an earlier player's avatar.
            Glide.clear(target);
            target.setImageDrawable(null);
        }
    }
}
