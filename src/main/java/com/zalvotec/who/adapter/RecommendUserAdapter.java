/*
 * Shows recommended nearby users as cards whose action button depends on each user's state, plus
 * one trailing "more" entry. addItems appends a blank NearbyUser to a short first batch, and
 * bindRecommendUser treats any entry with an empty uid as that entry. Tapping the action joins the
 * user's game room, opens a chat, or asks for confirmation and then calls addFriend. addFriend
 * runs the request on the io scheduler and handles the result on the main thread. On success it
 * marks the stored friend record and the in-memory item as friends and refreshes that row.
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
import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.BaseActivity;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RecommendUserAdapter extends BaseAdapter {

    private static final String TAG = "RecommendUserAdapter";

    /**
     * Set once the blank entry has been appended and never reset in this class, so each adapter
     * instance adds at most one placeholder across all addItems calls.
     */
    private boolean hasPlaceholder;

    @Override
    protected void convertItem(BaseViewHolder holder, Object item, int position) {
        // Every item is cast to NearbyUser, so only NearbyUser lists may be added.
        bindRecommendUser(holder, (NearbyUser) item, position);
    }

    @Override
    protected int getLayoutId(int type, Object data) {
        return getItemLayout(type, (NearbyUser) data);
    }

    public RecommendUserAdapter(Context context) {
        super(context);
    }


    protected void bindRecommendUser(BaseViewHolder holder, final NearbyUser user, final int position) {
        // An empty or null uid marks the placeholder entry. Real users need a uid for chat and
        // friend requests.
        if (!TextUtils.isEmpty(user.uid)) {
            holder.loadImage(R.id.avatar_iv, user.iconImg)
                    .setText(R.id.nickname_tv, user.userName)
                    .setText(R.id.active_time_tv, " \u00b7 " + user.timeDesc)
                    .setText(R.id.distance_tv, user.getDistanceAsString())
                    .setText(R.id.action_text, user.isPlayingGame() ? ("正在玩" + user.getGameName()) : user.isFriend() ? "发消息" : "加好友")
                    .loadImageRes(R.id.gender_iv, user.getGenderIconResId())
                    .loadImageRes(R.id.action_icon, user.isFriend() ? R.mipmap.ic_message_white : R.mipmap.ic_add_contact_green)
                    .setVisible(R.id.action_icon, !user.isPlayingGame())
                    .setVisible(R.id.angle_icon, user.isPlayingGame())
                    .setVisible(R.id.more_layout, false)
                    .setTextColorRes(R.id.action_text, user.isPlayingGame() ? R.color.nearby_purple  : user.isFriend() ? R.color.white : R.color.nearby_green)
                    .setBackgroundResource(R.id.action_btn, user.isPlayingGame() ? R.drawable.selector_round_border_purple : user.isFriend() ? R.drawable.selector_round_green : R.drawable.selector_round_border_green)
                    .setOnClickListener(R.id.action_btn, new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (user.isPlayingGame()) {
                                ((BaseActivity) context).fetchGameAndJoin(context, user.roomId);
                            } else if (user.isFriend()) {
                                context.startActivity(IntentManager.getChatIntent(context, user.uid));
                            } else {
                                // The dialog shows the rose price of adding this user. The request
                                // is sent only on confirm, and cancel just dismisses.
                                new AlertDialog.Builder(context)
                                        .setTitle("添加好友")
                                        .setMessage("你需要给 “" + user.userName + "” 赠送 " + user.priceRose + " 朵玫瑰")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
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
                    });
        } else {
            // The placeholder shows the more layout, which opens the full recommended-users
            // screen.
            holder.setVisible(R.id.more_layout, true)
                    .setOnClickListener(R.id.more_layout, new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(IntentManager.getRecommendUsersIntent(context));
                        }
                    });
        }
    }

    private void addFriend(final String userId, final int position) {
        // subscribeOn moves the request off the main thread, and observeOn delivers the result on
        // the main thread so the toast and refreshItem touch views safely.
        ApplicationComponent.Instance.get().getApiService().addFriend(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ResultCallback() {

                    @Override
                    protected void onSuccess(Object obj) {
                        handleResult((HttpResult) obj);
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                    }

                    protected void handleResult(HttpResult httpResult) {
                        // A failure reported by the server shows its description and leaves both
                        // the friend record and the list item unchanged.
                        if (httpResult.isFailure()) {
                            Toast.makeText(context, httpResult.getDesc(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The stored-friend update and the item change both run while holding the
                        // lock on FriendModel.class.
                        synchronized (FriendModel.class) {
                            Friend friend = FriendModel.getInstance().getFriend(userId);
                            // Only a friend record that already exists gets relation "1" and is
                            // written back with insertOrReplace. Without one, only the in-memory
                            // item changes.
                            if (friend != null) {
                                friend.setRelation("1");
                                FriendModel.getInstance().getFriendDao().insertOrReplace(friend);
                            }
                            // The position captured at bind time picks the item. Rebinding that
                            // row switches its button to the message style.
                            NearbyUser user = (NearbyUser) getData().get(position);
                            user.setIsFriend(true);
                            refreshItem(position);
                        }
                    }
                });
    }

    protected int getItemLayout(int type, NearbyUser data) {
        return R.layout.sub_item_recommend_user;
    }

    @Override
    public void addItems(List list) {
        // Short lists get one empty entry, shown as the "more" button
        if (list.size() <= 5) {
            if (!hasPlaceholder) {
                NearbyUser placeholder = new NearbyUser();
                list.add(placeholder);
                hasPlaceholder = true;
            }
        }
        super.addItems(list);
    }
}
