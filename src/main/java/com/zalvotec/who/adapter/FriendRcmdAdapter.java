/*
 * Adapter for recommended users that shows each user's avatar, gender icon, name, message and
 * price, and lets the user pay that price to add the person as a friend. Tapping the price opens a
 * confirm dialog, and confirming posts an add-friend request. On a successful answer the local
 * Friend record is updated and the user is removed from this list on the UI thread. When that
 * removal empties the list, the registered OnUserUpdateListener is told through onUserListEmpty.
 */
package com.zalvotec.who.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.beldavia.Tool;
import com.beldavia.bean.RecommendUser;
import com.beldavia.request.PublicRequest;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.common.widget.transformations.CropCircleTransformation;
import com.zalvotec.model.FriendModel;
import com.zalvotec.protocol.db.dao.Friend;
import com.zalvotec.protocol.network.api.AddFriendRequest;
import com.zalvotec.protocol.network.api.AddFriendResponse;
import com.zalvotec.who.R;
import com.zalvotec.who.listener.OnUserUpdateListener;
import com.zalvotec.who.widget.SimpleAlertDialog;

import java.util.List;

public class FriendRcmdAdapter extends WanbaBaseAdapter<RecommendUser> {


    /**
     * Told by removeItem when the list becomes empty; may stay null.
     */
    private OnUserUpdateListener userUpdateListener;

    public void setOnUserUpdateListener(OnUserUpdateListener userUpdateListener) {
        this.userUpdateListener = userUpdateListener;
    }

    public FriendRcmdAdapter(Context context, List<RecommendUser> list, int itemLayoutId) {
        super(context, list, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder h, final RecommendUser item, final int position) {
        ImageView headerView = h.getView(R.id.header);
        TextView nameView = h.getView(R.id.name);
        final TextView priceView = h.getView(R.id.price);
        // With no avatar URL, any pending Glide load on this view is cleared and the image
        // emptied, so a recycled row does not keep the previous user's avatar.
        if (!TextUtils.isEmpty(item.getHeadUrl())) {
            Glide.with(context)
                    .load(item.getHeadUrl())
                    .bitmapTransform(new CropCircleTransformation(context))
                    .into(headerView);
        } else {
            Glide.clear(headerView);
            headerView.setImageDrawable(null);
        }
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRuntimeUtils.showUserInfo((Activity) context, item.getUid());
            }
        });
        // Gender "f" selects the woman icon; any other value, null included, selects the man icon.
        if ("f".equals(item.getGender())) {
            // Below API 21 the one-argument getDrawable is used, because the overload that takes a
            // Theme exists only from API 21 on.
            if (android.os.Build.VERSION.SDK_INT < 21) {
                nameView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.woman), null, null, null);
            } else {
                nameView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.woman, null), null, null, null);
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT < 21) {
                nameView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.man), null, null, null);
            } else {
                nameView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.man, null), null, null, null);
            }
        }
        nameView.setText(item.getUserName());
        h.setText(R.id.message, item.getRcTypeMsg());
        h.setText(R.id.price, String.valueOf(item.getPrice()) + context.getResources().getString(R.string.str_duo_hua));
        priceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String frontTip = context.getResources().getString(R.string.add_friend_front_tip);
                String userName = item.getUserName();
                String price = String.valueOf(item.getPrice());
                String suffix = context.getResources().getString(R.string.str_duo_hua);
                // The message joins the tip, the name and the price with spaces and puts the unit
                // directly after the price, for example tip + " " + "Alice" + " " + "10" + unit.
                SimpleAlertDialog simpleAlertDialog =
                        new SimpleAlertDialog(context, context.getResources().getString(R.string.str_tips), frontTip + " " + userName + " " + price + suffix);
                simpleAlertDialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addFriend(item.getUid(), position);
                    }
                });
                simpleAlertDialog.show();
            }
        });
    }

    /**
     * Sends AddFriendRequest wrapped in PublicRequest. The result is read as a JSON string, and
     * nothing local changes unless its result code is 0 and the parsed answer is "success".
     */
    private void addFriend(final String uid, final int position) {
        AddFriendRequest friendRequest = new AddFriendRequest(uid);
        PublicRequest postRequest = new PublicRequest(friendRequest);
        InternetClient.getInstance(context).postRequest(postRequest, new InternetClient.NetworkCallback() {
            @Override
            public void onSuccess(RequestBase requestBase, Object result) {
                String data = (String) result;
                if (Tool.getResultCode(data) == 0) {
                    Gson gson = new Gson();
                    AddFriendResponse addFriendResponse = gson.fromJson(data, AddFriendResponse.class);
                    if (addFriendResponse != null) {
                        if ("success".equals(addFriendResponse.answer)) {
                            // The lookup, update and save of the stored Friend run under the
                            // FriendModel.class lock. The relation is changed to "1" and saved
                            // with insertOrReplace only when FriendModel already knows this uid.
                            synchronized (FriendModel.class) {
                                Friend friend = FriendModel.getInstance().getFriend(uid);
                                if (friend != null) {
                                    friend.setRelation("1");
                                    FriendModel.getInstance().getFriendDao().insertOrReplace(friend);
                                }
                            }
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The item is found again by uid rather than by the bound
                                    // position, because earlier removals can shift indexes between
                                    // binding and the server's answer. If the uid is no longer in
                                    // data, nothing is removed.
                                    for (int i = 0; i < FriendRcmdAdapter.this.data.size(); i++) {
                                        if (TextUtils.equals(uid, FriendRcmdAdapter.this.data.get(i).getUid())) {
                                            removeItem(i);
                                            break;
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onFailed(RequestBase requestBase, NetworkResponse response) {

            }
        });
    }

    /**
     * position is the item's current index in data. onUserListEmpty fires when the last
     * item is removed.
     */
    private void removeItem(int position) {
        data.remove(position);
        notifyDataSetChanged();
        if (data.size() == 0 && userUpdateListener != null) {
            userUpdateListener.onUserListEmpty();
        }
    }
}
