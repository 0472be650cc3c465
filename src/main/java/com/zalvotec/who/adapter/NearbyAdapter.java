/*
 * Binds nearby users into list rows through the base adapter's convertItem and getLayoutId hooks.
 * Each row shows the user's avatar, name, level, activity time, distance and current game, plus an
 * action button whose text and style depend on friendship. For a friend the button opens a chat;
 * otherwise a dialog quotes the rose price and, once confirmed, sends an add-friend request. On
 * success the cached friend record is updated and every row with that uid is marked as a friend
 * and redrawn. Tapping the game status asks the hosting BaseActivity to join the user's room, so
 * the context must be a BaseActivity.
 */
package com.zalvotec.who.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.beldavia.bean.NearbyUser;
import com.zalvotec.model.FriendModel;
import com.zalvotec.protocol.db.dao.Friend;
import com.zalvotec.protocol.di.component.ApplicationComponent;
import com.zalvotec.protocol.network.ResultCallback;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.response.HttpResult;
import com.zalvotec.who.App;
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.BaseActivity;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NearbyAdapter extends BaseAdapter {

    private static final String TAG = "NearbyAdapter";

    public NearbyAdapter(Context context) {
        super(context);
    }

    @Override
    protected void convertItem(final BaseViewHolder holder, Object data, final int position) {
        // Every item in this adapter's data must be a NearbyUser, or this cast throws.
        final NearbyUser nearbyUser = (NearbyUser) data;
        bindUser(holder, nearbyUser, position);
    }

    protected void bindUser(final BaseViewHolder vh, final NearbyUser user, final int position) {
        // The button's text, text color and background all come from isFriend, so they switch
        // together when a row is redrawn after a friend is added.
        vh.loadImage(R.id.avatar_iv, user.iconImg, App.sNearbyPlaceholder)
                .setText(R.id.nickname_tv, user.userName)
                .setText(R.id.desc_tv, user.levelDesc)
                .setText(R.id.active_time_tv, " \u00b7 " + user.timeDesc)
                .setText(R.id.distance_tv, user.getDistanceAsString())
                .setText(R.id.action_btn, user.isFriend() ? "发消息" : "加好友")
                .setText(R.id.game_status_tv, "正在玩" + user.getGameName())
                .setVisible(R.id.desc_layout, !TextUtils.isEmpty(user.levelDesc))
                .setVisible(R.id.game_status_layout, user.isPlayingGame())
                .loadImageRes(R.id.gender_iv, user.getGenderIconResId())
                .setTextColorRes(R.id.action_btn, user.isFriend() ? R.color.white : R.color.nearby_green)
                .setBackgroundResource(R.id.action_btn,
                        user.isFriend() ? R.drawable.selector_round_green : R.drawable.selector_round_border_green)
                .setOnClickListener(R.id.action_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isFriend is read at click time, so a row already updated by addFriend
                        // opens the chat even before it is rebound.
                        if (user.isFriend()) {
                            context.startActivity(IntentManager.getChatIntent(context, user.uid));
                        } else {
                            new AlertDialog.Builder(context)
                                    .setTitle("添加好友")
                                    .setMessage("你需要给 “" + user.userName + "” 赠送 " + user.priceRose + " 朵玫瑰")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The bound position is passed on, but addFriend finds
                                            // the rows to update by uid.
                                            addFriend(user.uid, position);
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }
                })
                .setOnClickListener(R.id.game_status_layout, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((BaseActivity) context).fetchGameAndJoin(context, user.roomId);
                    }
                });
    }

    /**
     * The position is the one captured when the row was bound; on success the list items with
     * the same uid are marked as a friend.
     */
    private void addFriend(final String uid, final int position) {
        // The request runs on an io thread and the callbacks run on the main thread, so the Toasts
        // and notifyItemChanged below touch views on the UI thread.
        ApplicationComponent.Instance.get().getApiService().addFriend(uid)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new ResultCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResult((HttpResult) t);
            }

            @Override
            protected void onFailure(ApiException e) {
                Toast.makeText(context, "添加好友失败：" + e.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            protected void handleResult(HttpResult result) {
                // A delivered response can still report failure; its desc is shown to the user and
                // no list state changes.
                if (result.isFailure()) {
                    Toast.makeText(context, result.getDesc(), Toast.LENGTH_SHORT).show();
                } else {
                    // Locks on the FriendModel class, so other code that locks the same class
                    // cannot interleave with this update.
                    synchronized (FriendModel.class) {
                        Friend friend = FriendModel.getInstance().getFriend(uid);
                        // Only a friend already cached locally is updated and saved with relation
                        // "1"; an unknown uid is skipped here and changes only the list rows.
                        if (friend != null) {
                            friend.setRelation("1");
                            FriendModel.getInstance().getFriendDao().insertOrReplace(friend);
                        }
                        // The whole list is scanned because the same uid may occur in more than
                        // one row; each match is flagged and redrawn.
                        for (int i = 0; i < getData().size(); i++) {
                            NearbyUser item = (NearbyUser) getData().get(i);
                            if (uid.equals(item.uid)) {
                                item.setIsFriend(true);
                                NearbyAdapter.this.notifyItemChanged(i);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId(int i, Object o) {
        return getLayoutResId(i, (NearbyUser) o);
    }

    /**
     * All rows use one layout; the index and item are ignored, so a subclass can override this to
     * pick a layout per item.
     */
    protected int getLayoutResId(int i, NearbyUser item) {
        return R.layout.item_nearby_user;
    }
}
