/*
 * Binds friend-selection rows in search results. Each item is a
 * SelectFriendListActivity.FriendState whose userInfo supplies the avatar and name and whose
 * selectState picks the selection icon. Every item uses the same layout.
 */
package com.zalvotec.who.adapter;

import android.content.Context;
import android.widget.ImageButton;

import com.zalvotec.who.R;
import com.zalvotec.who.activity.SelectFriendListActivity;

public class SearchFriendAdapter extends BaseAdapter {

    @Override
    protected void convertItem(BaseViewHolder holder, Object item, int position) {
        // Every item is cast to FriendState, so only such items may be added.
        bindFriend(holder, (SelectFriendListActivity.FriendState) item, position);
    }

    @Override
    protected int getLayoutId(int type, Object data) {
        return getItemLayout(type, (SelectFriendListActivity.FriendState) data);
    }

    public SearchFriendAdapter(Context context) {
        super(context);
    }

    protected void bindFriend(BaseViewHolder holder, SelectFriendListActivity.FriendState data, int position) {
        holder.loadAvatar(R.id.avatar, data.userInfo.getUserHeader());
        holder.setText(R.id.name, data.userInfo.getUserName());
        holder.findView(R.id.select_btn);
        ImageButton imageButton = holder.findView(R.id.select_btn);
        // State 0 shows the unchecked icon, 1 the checked icon and 2 the unable icon. Any other
        // value sets nothing, so a reused row keeps its previous icon.
        switch (data.selectState)
        {
            case 0:
                imageButton.setBackgroundResource(R.drawable.circle_unchecked_icon);
                break;
            case 1:
                imageButton.setBackgroundResource(R.drawable.circle_checked_icon);
                break;
            case 2:
                imageButton.setBackgroundResource(R.drawable.circle_unable_icon);
                break;
        }
    }

    protected int getItemLayout(int type, SelectFriendListActivity.FriendState data) {

        return R.layout.item_search_friend;
    }
}
