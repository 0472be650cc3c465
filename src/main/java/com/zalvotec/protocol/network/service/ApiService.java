/*
 * Declares the server's HTTP endpoints for Retrofit, each returning an rx Observable. Form fields
 * pass through BasicInterceptor, which decodes them, merges them with client fields and posts them
 * encrypted as p_; UrlInterceptor sets the scheme per path. ResponseConverter then runs its
 * error-code check and returns the raw body for a String element type, parsing other types with
 * Gson. Endpoints whose URL contains register, checkOnline, remoteConfigBasic or activateStat take
 * the needsSignature keys.
 */
package com.zalvotec.protocol.network.service;

import com.google.gson.JsonObject;
import com.beldavia.bean.FeedCollectionData;
import com.beldavia.bean.FeedModel;
import com.beldavia.bean.Game2;
import com.beldavia.bean.GroupInfo;
import com.beldavia.bean.GroupModel;
import com.beldavia.bean.HonorData;
import com.beldavia.bean.ImageModel;
import com.beldavia.bean.MetaBean;
import com.beldavia.bean.MissionData;
import com.beldavia.bean.NearbyData;
import com.beldavia.bean.Push;
import com.beldavia.bean.Room;
import com.beldavia.bean.RoomGameConfig;
import com.beldavia.bean.SignData;
import com.beldavia.bean.SignResult;
import com.beldavia.bean.SlaveBean;
import com.beldavia.bean.SortPeopleInfo;
import com.beldavia.bean.TopicData;
import com.beldavia.bean.TopicDetailData;
import com.beldavia.bean.TopicModel;
import com.beldavia.bean.VoiceDynamicKey;
import com.zalvotec.model.Game;
import com.zalvotec.model.InboxData;
import com.zalvotec.model.JoinInfo;
import com.zalvotec.model.Order;
import com.zalvotec.model.PayProduct;
import com.zalvotec.model.ShareModel;
import com.zalvotec.model.UserInfo;
import com.zalvotec.protocol.network.response.HttpResult;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface ApiService {

    @POST("/api/lbs/getNearUserSimple")
    @FormUrlEncoded
    Observable<HttpResult<NearbyData>> getNearUserSimple(@Field("longitude") double longitude,
                                                    @Field("latitude") double latitude,
                                                    @Field("count") int count,
                                                    @Field("from") int from);

    /**
     * The list is parsed straight from the body by Gson, with no HttpResult wrapper around it.
     */
    @POST("/api/feed/getTopicNameList")
    @FormUrlEncoded
    Observable<List<TopicModel>> getTopicNameList(@Field("type") int type);

    @POST("/api/feed/getTopicFeeds")
    @FormUrlEncoded
    Observable<FeedCollectionData> getTopicFeeds(@Field("limit") int limit,
                                                 @Field("type") int type,
                                                 @Field("minId") int minId,
                                                 @Field("heat") int heat);

    /**
     * stage is a String while the other paging values are ints; all of them reach the interceptor
     * as form text.
     */
    @POST("/api/lbs/getNearUserPage")
    @FormUrlEncoded
    Observable<HttpResult<NearbyData>> getNearUserPage(@Field("count") int count,
                                           @Field("offset") int offset,
                                           @Field("oppositeState") int oppositeState,
                                           @Field("isSuggest") int isSuggest,
                                           @Field("longitude") double longitude,
                                           @Field("latitude") double latitude,
                                           @Field("stage") String stage);

    /**
     * The ticket is sent as an ordinary form field here, separate from the __t_ field
     * BasicInterceptor adds.
     */
    @POST("/api/billboard/yesterday")
    @FormUrlEncoded
    Observable<List<SortPeopleInfo>> getYesterdayBillboard(@Field("ticket") String ticket);

    /**
     * The result's type argument is the nested class HonorData.PrizeData, which Gson receives
     * through the full generic type.
     */
    @POST("/api/mission/acceptPrize")
    @FormUrlEncoded
    Observable<HttpResult<HonorData.PrizeData>> acceptMissionPrize(@Field("uid") String userID, @Field("missionId") int missionId);

    @POST("/api/feed/getTopicFeedsByTopicId")
    @FormUrlEncoded
    Observable<TopicDetailData> getTopicFeedsByTopicId(@Field("topicId") String topicId,
                                                       @Field("limit") int limit,
                                                       @Field("type") int type,
                                                       @Field("minId") int minId,
                                                       @Field("heat") int heat);


    /**
     * The URL contains none of the needsSignature words, so this call is signed with the current
     * ticket like most others.
     */
    @FormUrlEncoded
    @POST("/api/exchangeTicket")
    Observable<HttpResult<UserInfo>> exchangeTicket(@Field("exTicket") String ticket,
                                                    @Field("srcType") int srcType,
                                                    @Field("dstType") int dstType,
                                                    @Field("domain") String domain);



    /**
     * The constellation field carries the parameter named date; the String result is returned
     * unparsed.
     */
    @FormUrlEncoded
    @POST("/api/mission/award")
    Observable<String> awardMission(@Field("uid") String uid, @Field("dayNum") int dayNum, @Field("constellation") String date);

    @POST("/api/remoteConfig")
    Observable<String> fetchRemoteConfig();

    /**
     * With no leading slash, Retrofit resolves the path against the base URL's path rather than
     * the host root. The URL matches needsSignature, so no ticket is added.
     */
    @POST("api/remoteConfigBasic")
    Observable<String> fetchBasicRemoteConfig();

    @FormUrlEncoded
    @POST("/api/groupChat/getGroupInfo")
    Observable<HttpResult<GroupInfo>> getGroupInfo(@Field("uid") String uid, @Field("groupId") long groupId);

    /**
     * The result is the raw HttpResult type, so callers get no typed payload through its type
     * parameter.
     */
    @FormUrlEncoded
    @POST("/api/groupChat/inviteUser")
    Observable<HttpResult> inviteGroupUser(@Field("uid") String uid, @Field("groupId") long groupId, @Field("toUids") String toUids);

    /**
     * Shares uid and groupId with the other groupChat calls; groupId is a long sent as decimal
     * text, e.g. 42 as "42".
     */
    @FormUrlEncoded
    @POST("/api/groupChat/quitGroup")
    Observable<HttpResult> quitGroup(@Field("uid") String uid, @Field("groupId") long groupId);

    @FormUrlEncoded
    @POST("/api/groupChat/delUser")
    Observable<HttpResult> deleteGroupUsers(@Field("uid") String uid, @Field("groupId") long groupId, @Field("toUids") String toUids);

    /**
     * Five fields in one form; Retrofit omits a null argument rather than sending it empty.
     */
    @FormUrlEncoded
    @POST("/api/groupChat/updateGroup")
    Observable<HttpResult> updateGroup(@Field("uid") String uid, @Field("groupId") long groupId, @Field("summary") String summary, @Field("noiseStrategy") String noiseStrategy, @Field("groupName") String groupName);

    /**
     * checkOnline is the only needsSignature URL that also gets the ticket; the String result
     * skips Gson.
     */
    @FormUrlEncoded
    @POST("/api/checkOnline")
    Observable<String> checkOnline(@Field("version") String vsrsion, @Field("bundleId") String bundleID);

    /**
     * A relative path without a leading slash, resolved against the base URL's path.
     */
    @POST("api/lbs/getNearUserHome")
    @FormUrlEncoded
    Observable<HttpResult<NearbyData>>

    getNearUserHome(@Field("longitude") double longitude,
                    @Field("latitude") double latitude,
                    @Field("count") int count,
                    @Field("from") int from);

    /**
     * The roseCount field is filled from count. There is no uid field, so the only user data sent
     * is the ticket and the device fields the interceptor adds.
     */
    @FormUrlEncoded
    @POST("/api/user/changeRoseToMoney")
    Observable<HttpResult> changeRoseToMoney(@Field("roseCount") int count);

    @FormUrlEncoded
    @POST("/api/feed/sendRose")
    Observable<HttpResult> sendRose(@Field("uid") String uid, @Field("feedId") String feedId, @Field("roseCount") int count);

    @FormUrlEncoded
    @POST("/api/shareSidCallback")
    Observable<HttpResult> reportShareCallback(@Field("uid") String uid,
                                               @Field("sid") String sid,
                                               @Field("shareTo") int shareTo,
                                               @Field("contentType") int contentType,
                                               @Field("shareUrl") String shareUrl);


    @FormUrlEncoded
    @POST("/api/appComment/finishAppComment")
    Observable<HttpResult> finishAppComment(@Field("uid") String uid);

    @FormUrlEncoded
    @POST("/api/mission/abandon")
    Observable<HttpResult> abandonMission(@Field("uid") String uid, @Field("missionId") int missionId);


    @FormUrlEncoded
    @POST("/api/mission/signIn")
    Observable<HttpResult<SignResult>> signInMission(@Field("uid") String uid, @Field("constellation") String date, @Field("type") int type, @Field("date") String today);

    /**
     * The limit field comes from the int parameter named limitq; minId is sent as a String here
     * but as an int in getTopicFeeds.
     */
    @FormUrlEncoded
    @POST("/api/msg/getMsgs")
    Observable<HttpResult<InboxData>> getMsgs(@Field("type") String type, @Field("limit") int limitq, @Field("minId") String minId);


    //获取邀请玩游戏的UI
    @FormUrlEncoded
    @POST("/api/inviteUser/getGameUI")
    Observable<HttpResult<String>> getGameUI(@Field("gameType") String gameType);

    /**
     * content is free text; decodeField undoes its URL encoding before it enters the signed JSON.
     */
    @FormUrlEncoded
    @POST("/api/report")
    Observable<HttpResult> reportAbuse(@Field("uid") String uid, @Field("abuseUserId") String abuseUserId, @Field("content") String content);

    /**
     * The result is parsed directly as MetaBean, not wrapped in HttpResult.
     */
    @FormUrlEncoded
    @POST("/api/followRoom")
    Observable<MetaBean> followRoom(@Field("uid") String uid, @Field("toUid") String toUid, @Field("type") String type, @Field("roomId") String roomId);

    //通知了某人去玩游戏
    @FormUrlEncoded
    @POST("/api/inviteUser/notifyUser")
    Observable<HttpResult<String>> notifyInvitedUser(@Field("toUid") String toUid,
                                                     @Field("roomId") String roomId,
                                                     @Field("gameType") String roomType,
                                                     @Field("userName") String userName,
                                                     @Field("sourceType") int sourceType);

    //阿里支付创建订单
    @FormUrlEncoded
    @POST("api/paynew/aliCreateOrder")
    Observable<HttpResult<Order>> createAliOrder(
            @Field("productId") String productId,
            @Field("genVipTitle") String genVipTitle,
            @Field("genFeed") String genFeed,
            @Field("allowComment") String allowComment,
            @Field("feedContent") String feedContent);


    /**
     * The path contains "register", so the signature-key path applies and no ticket is sent; the
     * spds field is filled from the parameter weiXinVersion.
     */
    @FormUrlEncoded
    @POST("/api/account/register")
    Observable<String> registerAccount(@Field("code") String code, @Field("type") String loginType, @Field("appId") String appId, @Field("platform") String platform, @Field("bundleName") String bundleName, @Field("spds") String weiXinVersion);

    //游戏相关
    @FormUrlEncoded
    @POST("/api/game/wantJoin")
    Observable<HttpResult<JoinInfo>> wantJoinGame(@Field("gameType") String gameType, @Field("uid") String uid);

    @FormUrlEncoded
    @POST("/api/setMute")
    Observable<String> setMute(@Field("uid") String uid, @Field("friendUid") String friendUid, @Field("isMute") int isMute);

    /**
     * Coordinates arrive as Strings here, unlike the double fields of the lbs queries;
     * recordLbsWithFeed posts to the same path with an extra feedId.
     */
    @FormUrlEncoded
    @POST("/api/lbs/recordLbs")
    Observable<String> recordLbs(@Field("longitude") String longitude, @Field("latitude") String latitude, @Field("type") String type);

    @FormUrlEncoded
    @POST("/api/feed/comment")
    Observable<HttpResult> commentFeed(@Field("feedId") String feedId, @Field("content") String content, @Field("uid") String uid, @Field("repliedUid") String repliedUid);

    /**
     * Same path as registerAccount with a different set of fields; both match needsSignature
     * through "register".
     */
    @FormUrlEncoded
    @POST("/api/account/register")
    Observable<String> registerByPhone(@Field("phoneNumber") String phoneNumber, @Field("smsCode") String smsCode, @Field("type") String type, @Field("platform") String platform, @Field("bundleName") String bundleName, @Field("spds") String wechatVersion);

    /**
     * No fields, yet the interceptor still posts its own client fields and the ticket.
     */
    @POST("/api/appComment/addAppComment")
    Observable<HttpResult> addAppComment();

    @FormUrlEncoded
    @POST("/api/lbs/updateLbsPrivacy")
    Observable<HttpResult> updateLbsPrivacy(@Field("state") int status);

    @FormUrlEncoded
    @POST("/api/mission/getSignRecords")
    Observable<HttpResult<SignData>> getSignRecords(@Field("uid") String uid);

    @FormUrlEncoded
    @POST("/api/groupChat/agreeInvite")
    Observable<HttpResult> agreeGroupInvite(@Field("uid") String uid, @Field("groupId") long groupId, @Field("inviteUid") String inviteUid);

    /**
     * Same fields and JoinInfo result as wantJoinGame, on a different path.
     */
    @FormUrlEncoded
    @POST("/api/game/createRoom")
    Observable<HttpResult<JoinInfo>> createGameRoom(@Field("gameType") String gameType, @Field("uid") String uid);

    /**
     * groupId is a String here while the other group calls send a long; either way it becomes form
     * text.
     */
    @FormUrlEncoded
    @POST("/api/groupChat/grantAuth")
    Observable<HttpResult> grantGroupAuth(@Field("uid") String uid, @Field("groupId") String groupId, @Field("role") int role);


    @FormUrlEncoded
    @POST("/api/feed/publishImage")
    Observable<HttpResult> publishImageFeed(@Field("url") String imageUrl, @Field("urlLarge") String largeImageUrl, @Field("message") String toastMessage);

    @FormUrlEncoded
    @POST("/api/lbs/recordLbs")
    Observable<String> recordLbsWithFeed(@Field("longitude") String longitude, @Field("latitude") String latitude, @Field("feedId") String feedId, @Field("type") String type);

    /**
     * A typed payload through HttpResult<TopicData>; getTopicRecommend uses the same type.
     */
    @POST("/api/feed/getAllOnlineTopics")
    Observable<HttpResult<TopicData>> getAllOnlineTopics();

    @FormUrlEncoded
    @POST("/api/mission/list")
    Observable<HttpResult<MissionData>> getMissionList(@Field("uid") String uid);

    @FormUrlEncoded
    @POST("/api/game/gameConfig")
    Observable<HttpResult<RoomGameConfig>> getGameConfig(@Field("gameType") String gameType, @Field("uid") String uid);

    /**
     * These field names use snake_case, unlike the camelCase names elsewhere; they are sent
     * exactly as written.
     */
    @FormUrlEncoded
    @POST("/api/changeRoomInfo")
    Observable<String> changeRoomInfo(@Field("roomId") String roomId, @Field("allow_quick_join") String allowQuickJoin, @Field("password_enable") String passwordEnable, @Field("password") String password);

    /**
     * No fields; the reply is returned as raw text.
     */
    @POST("/api/getScoreAndMoney")
    Observable<String> getScoreAndMoney();

    @FormUrlEncoded
    @POST("/api/mission/honorList")
    Observable<HttpResult<HonorData>> getHonorList(@Field("ownerId") String ownerId);

    @FormUrlEncoded
    @POST("/api/slave/home")
    Observable<HttpResult<SlaveBean>> getSlaveHome(@Field("uid") String uid, @Field("ownerUid") String relativeUid);

    /**
     * Matches needsSignature through "activateStat" and has no fields, so only the fixed client
     * fields are signed.
     */
    @POST("/api/activateStat")
    Observable<HttpResult> activateStat();

    /**
     * Parsed directly as FeedModel; getFeeds returns a list of the same model.
     */
    @FormUrlEncoded
    @POST("/api/feed/getFeed")
    Observable<FeedModel> getFeed(@Field("feedId") String feedId);

    /**
     * A relative path under api/paynew, like verifyAliPay.
     */
    @FormUrlEncoded
    @POST("api/paynew/getProductList")
    Observable<HttpResult<PayProduct>> getProductList(@Field("bundleId") String bundleID);

    @FormUrlEncoded
    @POST("/api/groupChat/createGroup")
    Observable<HttpResult> createGroup(@Field("uid") String uid, @Field("groupName") String group);

    /**
     * The List nested inside HttpResult is kept because parseBody passes the full generic type to
     * Gson.
     */
    @POST("/api/pushsetting/get")
    Observable<HttpResult<List<Push>>> getPushSettings();

    @FormUrlEncoded
    @POST("/api/getRoomInfo")
    Observable<Room.RoomInfo> getRoomInfo(@Field("roomId") String roomId);

    @FormUrlEncoded
    @POST("/api/game/getGameType")
    Observable<HttpResult<Game>> getGameType(@Field("roomId") String roomId,@Field("uid") String uid);

    @POST("/api/feed/getTopicRecommend")
    Observable<HttpResult<TopicData>> getTopicRecommend();

    @FormUrlEncoded
    @POST("/api/groupChat/getGroupList")
    Observable<HttpResult<List<GroupModel>>> getGroupList(@Field("uid") String uid);

    @FormUrlEncoded
    @POST("/api/feed/getFeeds")
    Observable<List<FeedModel>> getFeeds(@Field("minId") String minId, @Field("targetUid") String targetUid);

    /**
     * No form fields; the privacy state comes back as raw text, while updateLbsPrivacy sends it as
     * the int field state.
     */
    @POST("/api/lbs/getLbsPrivacy")
    Observable<String> getLbsPrivacy();

    @FormUrlEncoded
    @POST("/api/feed/delete")
    Observable<HttpResult> deleteFeed(@Field("feedId")String feedId);

    /**
     * The uidStr field carries the user id, and the body is parsed straight into UserInfo.
     */
    @FormUrlEncoded
    @POST("/api/userInfo")
    Observable<UserInfo> getUserInfo(@Field("uidStr")String userId,@Field("platform")String platform);

    @POST("/api/accountInfo")
    Observable<String> getAccountInfo();

    @FormUrlEncoded
    @POST("/api/addFriend")
    Observable<HttpResult> addFriend(@Field("toUid")String toUid);

    /**
     * The room password travels as a form field, so it ends up inside the AES-encrypted p_
     * payload, not as a plain form field.
     */
    @FormUrlEncoded
    @POST("/api/game/checkRoomPassword")
    Observable<HttpResult> checkRoomPassword(@Field("roomId")String roomId, @Field("password")String password);

    @FormUrlEncoded
    @POST("/api/msg/readMsg")
    Observable<String> readMsg(@Field("msgId")String msgId);

    @FormUrlEncoded
    @POST("/api/recommendUser")
    Observable<String> recommendUser(@Field("type")String type, @Field("limit")String limit);

    @FormUrlEncoded
    @POST("/api/msg/deleteMsg")
    Observable<String> deleteMsg(@Field("msgId")String msgId);

    @FormUrlEncoded
    @POST("/api/pushsetting/set")
    Observable<String> setPushSetting(@Field("type")String type, @Field("status")String status);

    /**
     * Sent as the single field code; whatever the caller puts into it is encrypted again by the
     * interceptor.
     */
    @FormUrlEncoded
    @POST("/api/saveDeviceInfo")
    Observable<HttpResult> saveDeviceInfo(@Field("code")String data);

    /**
     * The JsonObject payload leaves the structure as a Gson tree instead of a typed model.
     */
    @FormUrlEncoded
    @POST("/api/inviteUser/getWinUI")
    Observable<HttpResult<JsonObject>> getWinUI(@Field("gameType")String gameType,@Field("templateName")String templateName);

    /**
     * Same path as getGameList; the response is read into Game2 here and into Game there.
     */
    @FormUrlEncoded
    @POST("/api/getGameTypeList")
    Observable<List<Game2>> getGameTypeList(@Field("type")String type);

    @FormUrlEncoded
    @POST("/api/userChatBackground/setBackground")
    Observable<HttpResult> setChatBackground(@Field("imageUrl")String imageUrl,@Field("toUid")String touid);

    @FormUrlEncoded
    @POST("/api/getGameTypeList")
    Observable<List<Game>> getGameList(@Field("type")String type);

    @FormUrlEncoded
    @POST("/api/getShareInfoBySid")
    Observable<HttpResult<List<ShareModel>>> getShareInfo(@Field("uid")String uid, @Field("sid")String sid);

    /**
     * The path has no needsSignature word, so this phone check is signed with the ticket, unlike
     * sendVerifyCodeBySms URLs.
     */
    @FormUrlEncoded
    @POST("/api/checkPhoneNumber")
    Observable<String> checkPhoneNumber(@Field("phoneNumber")String phoneNum, @Field("smsCode")String smsCode);

    @FormUrlEncoded
    @POST("/api/getFollowerList")
    Observable<List<UserInfo>> getFollowerList(@Field("roomId")String roomId);

    /**
     * The String result reaches callers as the unparsed body text.
     */
    @FormUrlEncoded
    @POST("/api/cocos/version")
    Observable<String> getCocosVersion(@Field("uid") String uid, @Field("gameName") String gameName);

    @FormUrlEncoded
    @POST("/api/user/getChangePrice")
    Observable<HttpResult> getChangePrice(@Field("key")String key);

    @FormUrlEncoded
    @POST("/api/userChatBackground/getImgUrlByUid")
    Observable<ImageModel> getChatBackgroundUrl(@Field("toUid")String touid);

    /**
     * The channelName field is filled from the parameter named roomId.
     */
    @FormUrlEncoded
    @POST("/api/voice/getDynamicKey")
    Observable<HttpResult<VoiceDynamicKey>> getVoiceDynamicKey(@Field("channelName")String roomId);

    @FormUrlEncoded
    @POST("/api/feed/publishStatus")
    Observable<HttpResult> publishStatus(@Field("status") String status);

    @FormUrlEncoded
    @POST("/api/lottery/getInfo")
    Observable<String> getLotteryInfo(@Field("lotteryId")String lotteryId);

    /**
     * A relative path; the verification result arrives as a JsonObject payload.
     */
    @FormUrlEncoded
    @POST("api/paynew/aliPayVerify")
    Observable<HttpResult<JsonObject>> verifyAliPay(@Field("orderId") String orderId);


    /**
     * No fields. The token comes back as a String payload inside HttpResult, which Gson still
     * parses because the outer type is not String.
     */
    @POST("/api/qiniu/getUploadToken")
    Observable<HttpResult<String>> getUploadToken();

}
