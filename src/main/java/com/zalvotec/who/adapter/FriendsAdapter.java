/*
 * Adapter that lists Friend objects in item_friend rows with alternating backgrounds, a loaded
 * avatar, the name and an optional remark, and opens the user's profile when the avatar is tapped.
 * The base adapter calls getLayoutId and convertItem for each row, and these forward to
 * getItemLayout and bindFriend, which subclasses can override.
 */
package com.zalvotec.who.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.model.FriendModel;
import com.zalvotec.model.UserInfo;
import com.zalvotec.protocol.db.dao.Friend;
import com.zalvotec.who.R;

public class FriendsAdapter extends BaseAdapter {

    public FriendsAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId(int position, Object o) {
        return getItemLayout(position, (Friend) o);
    }

    @Override
    protected void convertItem(BaseViewHolder holder, Object o, int position) {
        bindFriend(holder, (Friend) o, position);
    }

    protected void bindFriend(BaseViewHolder holder, final Friend friend, int position) {
        // Even positions use even_message_bg and odd ones odd_message_bg, the reverse of
        // FriendAdapter's mapping.
        holder.setBackgroundResource(R.id.friend_layout, position % 2 == 0 ? R.drawable.even_message_bg : R.drawable.odd_message_bg)
                .loadAvatar(R.id.header, friend.getUserHeader())
                .setText(R.id.name, friend.getUserName());
        // The remark comes from FriendModel by user id. The remark view is shown only when the
        // remark is non-empty, and its text is the fixed label followed by the remark.
        String remark = FriendModel.getInstance().getUserRemark(friend.getUserId());
        holder.setVisible(R.id.remark_tv, !TextUtils.isEmpty(remark))
                .setText(R.id.remark_tv, "备注名：" + remark);
        holder.setOnClickListener(R.id.header, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo userInfo = new UserInfo();
                userInfo.uid = friend.getUserId();
                userInfo.name = friend.getUserName();
                userInfo.imgUrlSmall = friend.getUserHeader();
                AppRuntimeUtils.showUserInfo((Activity) context, userInfo);
            }
        });

    }

    protected int getItemLayout(int position, Friend friend) {
        return R.layout.item_friend;
    }


}
