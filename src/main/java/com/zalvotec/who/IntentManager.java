package com.zalvotec.who;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.beldavia.bean.FeedModel;
import com.beldavia.bean.TopicModel;
import com.zalvotec.model.FriendModel;
import com.zalvotec.who.activity.AlbumActivity;
import com.zalvotec.who.activity.BroadCastActivity;
import com.zalvotec.who.activity.BrowserActivity;
import com.zalvotec.who.activity.ChatActivity;
import com.zalvotec.who.activity.CocosGameActivity;
import com.zalvotec.who.activity.CommonSelectUserActivity;
import com.zalvotec.who.activity.EditNicknameActivity;
import com.zalvotec.who.activity.FeedDetailActivity;
import com.zalvotec.who.activity.FriendRcmdActivity;
import com.zalvotec.who.activity.GalleryActivity;
import com.zalvotec.who.activity.LotteryDetailActivity;
import com.zalvotec.who.activity.MoreActivity;
import com.zalvotec.who.activity.NearbyActivity;
import com.zalvotec.who.activity.PostFeedActivity;
import com.zalvotec.who.activity.SafeCenterActivity;
import com.zalvotec.who.activity.TopicDetailActivity;
import com.zalvotec.who.activity.UserDetailActivity;
import com.zalvotec.who.fragment.dialog.InviteDialogFragment;

/**
 * The intents that open the app's screens.
 */
public class IntentManager {

    public static Intent getGroundGameIntent(Context context, String gameName, String rgConfig) {
        return new Intent(context, CocosGameActivity.class)
                .putExtra("gameName", gameName)
                .putExtra("rgConfig", rgConfig);
    }

    public static Intent getCocosRoomIntent(Context context, String gameName, String rgConfig, String roomId) {
        return getGroundGameIntent(context, gameName, rgConfig).putExtra("roomId", roomId);
    }

    public static Intent getGameRoomIntent(Context context, String roomId, String rgConfig) {
        return new Intent().setClassName(context, "com.zalvotec.who.activity.RoomContainerActivity")
                .putExtra("roomId", roomId)
                .putExtra("rgConfig", rgConfig);
    }

    /**
     * A user's profile.
     */
    public static Intent getUserInfoIntent(Context context, String uid) {
        return new Intent(context, UserDetailActivity.class)
                .putExtra("uid", uid);
    }

    /**
     * The one-to-one chat with the user.
     */
    public static Intent getChatIntent(Context context, String uid) {
        return new Intent(context, ChatActivity.class).putExtra("user_id", uid);
    }

    public static Intent getNearbyIntent(Context context) {
        return new Intent(context, NearbyActivity.class);
    }

    public static Intent getRecommendUsersIntent(Context context) {
        return new Intent(context, FriendRcmdActivity.class);
    }

    /**
     * Picks a friend to invite; the pick comes back as a SelectUserEvent.
     */
    public static void startInviteFriendActivity(Activity activity) {
        activity.startActivity(new Intent(activity, CommonSelectUserActivity.class)
                .putExtra(CommonSelectUserActivity.EXTRA_USER_TYPE, CommonSelectUserActivity.TYPE_FRIENDS));
    }

    /**
     * Picks a follower of the room to invite; the pick comes back as a SelectUserEvent.
     */
    public static void startInviteRoomMemberActivity(Activity activity, String roomId) {
        activity.startActivity(new Intent(activity, CommonSelectUserActivity.class)
                .putExtra(CommonSelectUserActivity.EXTRA_USER_TYPE, CommonSelectUserActivity.TYPE_FOLLOWERS)
                .putExtra(CommonSelectUserActivity.EXTRA_ROOM_ID, roomId));
    }

    /**
     * The web page at url, under the title.
     */
    public static Intent createWebIntent(Context context, String title, String url) {
        return new Intent(context, BrowserActivity.class)
                .putExtra("title", title)
                .putExtra("jmpUrl", url);
    }

    /**
     * The album of the user with this uid and name.
     */
    public static Intent getAlbumIntent(Context context, String uid, String userName) {
        return new Intent(context, AlbumActivity.class)
                .putExtra(AlbumActivity.EXTRA_USER_ID, uid)
                .putExtra(AlbumActivity.EXTRA_USER_NAME, userName);
    }

    /**
     * Another user's menu: remove the friend when the user is one.
     */
    public static Intent createUserMenuIntent(Context context, String userId, String userName, String avatarUrl) {
        return new Intent(context, MoreActivity.class)
                .putExtra("userId", userId)
                .putExtra("isFriend", FriendModel.getInstance(context).isFriend(userId));
    }

    /**
     * The editor of one's own nickname, filled with the current one.
     */
    public static Intent getEditNicknameIntent(Context context, String nickname) {
        return new Intent(context, EditNicknameActivity.class)
                .putExtra(EditNicknameActivity.EXTRA_NICKNAME, nickname);
    }

    public static Intent getFeedDetailIntent(Context context, String feedId) {
        return new Intent(context, FeedDetailActivity.class)
                .putExtra(FeedDetailActivity.EXTRA_FEED_ID, feedId);
    }

    /**
     * Posting a status (type 1) or an image (type 3), in the topic when one is given.
     */
    public static Intent getPublishIntent(Context context, int postType, TopicModel topic) {
        return new Intent(context, PostFeedActivity.class)
                .putExtra(PostFeedActivity.KEY_POST_TYPE, postType)
                .putExtra(PostFeedActivity.KEY_TOPIC, topic);
    }

    public static Intent getPublishImageIntent(Context context, int postType, String imagePath, TopicModel topic) {
        return getPublishIntent(context, postType, topic)
                .putExtra(PostFeedActivity.KEY_IMAGE_URL, imagePath);
    }

    /**
     * Forwarding a feed (type 2): the quoted line shows its author's name and text, with its image.
     */
    public static Intent createFeedIntent(Context context, int postType, FeedModel feed, String name,
                                          String content, String imageUrl) {
        return new Intent(context, PostFeedActivity.class)
                .putExtra(PostFeedActivity.KEY_POST_TYPE, postType)
                .putExtra(PostFeedActivity.KEY_FORWARD_FEED, feed)
                .putExtra(PostFeedActivity.KEY_FORWARD_NAME, name)
                .putExtra(PostFeedActivity.KEY_FORWARD_CONTENT, content)
                .putExtra(PostFeedActivity.KEY_IMAGE_URL, imageUrl);
    }

    public static Intent getTopicDetailIntent(Context context, String topicId) {
        return new Intent(context, TopicDetailActivity.class)
                .putExtra(TopicDetailActivity.EXTRA_TOPIC_ID, topicId);
    }

    public static Intent getBroadcastIntent(Context context) {
        return new Intent(context, BroadCastActivity.class);
    }

    public static Intent getGalleryIntent(Context context, GalleryActivity.GalleryItem item) {
        return new Intent(context, GalleryActivity.class)
                .putExtra(GalleryActivity.EXTRA_ITEM, item);
    }

    public static Intent getLotteryIntent(Context context, String lotteryId) {
        return new Intent(context, LotteryDetailActivity.class)
                .putExtra(LotteryDetailActivity.LOTTERY_ID_EXTRA, lotteryId);
    }

    /**
     * The account's safety page (binding a phone number); type is the kind of SMS code it asks for.
     */
    public static void startSafeCenter(Activity activity, int type) {
        activity.startActivity(new Intent(activity, SafeCenterActivity.class).putExtra("type", type));
    }

    /**
     * The four ways to invite to the game room.
     */
    public static void showInviteDialog(FragmentManager fragmentManager, String roomId, String gameType) {
        InviteDialogFragment.newInstance(roomId, gameType).show(fragmentManager, "invite");
    }
}
