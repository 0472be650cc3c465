/*
 * Keeps a local greenDAO friend table in step with the server and answers friend lookups from it.
 * The network operations (full friend-list sync, user-info refresh, add and remove) post through
 * InternetClient and report either through EventBus events or a RefreshFriendListener. The
 * Relation column marks friendship: RELATION_IS_FRIEND ("1") for friends, while the sync and
 * removeFriend write "0". loadAllFriend returns only rows marked "1". Extra3 holds a user remark,
 * which insertOrUpdate carries over when server data replaces a row. Locking uses two different
 * monitors: synchronized instance methods lock the instance, while the sync, add and remove write
 * blocks lock FriendModel.class.
 */
package com.zalvotec.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.beldavia.JsonParser;
import com.beldavia.Tool;
import com.beldavia.request.PublicRequest;
import com.michael.corelib.coreutils.CustomThreadPool;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetWorkException;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.config.Config;
import com.zalvotec.protocol.db.dao.DaoUtil;
import com.zalvotec.protocol.db.dao.Friend;
import com.zalvotec.protocol.db.dao.FriendDao;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.api.AddFriendRequest;
import com.zalvotec.protocol.network.api.AddFriendResponse;
import com.zalvotec.protocol.network.api.GetFriendsListRequest;
import com.zalvotec.protocol.network.api.GetUserInfoRequest;
import com.zalvotec.protocol.network.api.RemoveFriendRequest;
import com.zalvotec.protocol.network.api.RemoveFriendResponse;
import com.zalvotec.who.event.AddFriendEvent;
import com.zalvotec.who.event.LoadFriendEvent;
import com.zalvotec.who.event.RemoveFriendEvent;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.WhereCondition;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendModel
{
    /**
     * Created lazily by whichever getInstance overload is called first, and shared after that.
     */
    private static FriendModel mInstance;

    private Context mContext;

    private FriendDao mFriendDao;

    private static final String TAG = FriendModel.class.getSimpleName();

    public static final String RELATION_IS_FRIEND = "1";

    /**
     * 线程安全处理
     */
    public static synchronized FriendModel getInstance(Context context)
    {
        // Once an instance exists it is returned as is and the context argument is ignored. That
        // includes an instance made earlier by getInstance(), which has no context or DAO until
        // init runs.
        if (mInstance == null)
        {
            mInstance = new FriendModel(context);
        }
        return mInstance;
    }

    /**
     * Builds the instance without a context or DAO, so init(Context) must run before any method
     * that touches mFriendDao or mContext.
     */
    public static synchronized FriendModel getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new FriendModel();
        }
        return mInstance;
    }

    /**
     * Can also re-point an existing instance. Storing the application context means a long-lived
     * singleton does not keep a passed Activity alive.
     */
    public void init(Context context)
    {
        mContext = context;
        mContext = mContext.getApplicationContext();

        mFriendDao = DaoUtil.getDaoSession(context).getFriendDao();
    }

    private FriendModel()
    {
    }

    private FriendModel(Context context)
    {
        mContext = context.getApplicationContext();

        mFriendDao = DaoUtil.getDaoSession(context).getFriendDao();
    }

    /**
     * Returns rows for the given ids whatever their relation. forCurrentThread is used because a
     * built greenDAO query belongs to the thread that uses it.
     */
    public synchronized List<Friend> getFriends(List<String> userIds)
    {
        return mFriendDao.queryBuilder().where(FriendDao.Properties.UserId.in(userIds), new WhereCondition[0]).build().forCurrentThread().list();
    }

    /**
     * Looks up by primary key and returns null when no row has that id.
     */
    public synchronized Friend getFriend(String userId)
    {
        return mFriendDao.load(userId);
    }

    /**
     * Runs on a pool thread and may post the same LoadFriendEvent twice. The first post carries
     * the cached friends immediately. A second post, with friends replaced by the synced list,
     * follows only when the server returns at least one usable entry.
     */
    public void getAllFriend()
    {
        CustomThreadPool.asyncWork(new Runnable()
        {
            @Override
            public void run()
            {
                LoadFriendEvent event = new LoadFriendEvent();
                event.friends = loadAllFriend();
                EventBus.getDefault().post(event);

                // syncPostRequest blocks, which is acceptable here because this runs off the main
                // thread.
                InternetClient client = InternetClient.getInstance(mContext);
                String uid = SettingManager.getInstance().getUid();
                try
                {
                    GetFriendsListRequest friendsListRequest = new GetFriendsListRequest(uid);
                    PublicRequest publicRequest = new PublicRequest(friendsListRequest);
                    String response = client.syncPostRequest(publicRequest);
                    // A literal "null" body is treated like an empty one, and nothing after the
                    // first event happens.
                    if (!TextUtils.isEmpty(response) && !"null".equals(response))
                    {
                        if (Tool.handleErrorResponse(response) == 0)
                        {
                            List<Friend> newFriendList = new ArrayList<>();

                            try
                            {
                                if (Config.debug)
                                {
                                    Config.logDebug("<<<<<<<<<<<<<< Current Server Friend List >>>>>>>>>>>>>>>");
                                }
                                // The body is a JSON object whose values are friend objects. The
                                // keys themselves are ignored, and the uid comes from each value.
                                // Values that are not objects are skipped.
                                JSONObject jsonObject = new JSONObject(response);
                                Iterator<String> iterator = jsonObject.keys();
                                while (iterator.hasNext())
                                {
                                    String key = iterator.next();
                                    JSONObject friendJSON = jsonObject.optJSONObject(key);
                                    if (friendJSON != null)
                                    {
                                        Friend friend = new Friend();
                                        friend.setUserId(friendJSON.optString("uid"));
                                        friend.setUserName(friendJSON.optString("username"));
                                        friend.setUserHeader(friendJSON.optString("iconImg"));
                                        friend.setRelation(RELATION_IS_FRIEND);

                                        // optString returns "" for missing keys, so entries
                                        // lacking uid, username or iconImg are dropped and never
                                        // stored.
                                        if (!TextUtils.isEmpty(friend.getUserId()) && !TextUtils.isEmpty(friend.getUserName()) && !TextUtils.isEmpty(friend.getUserHeader()))
                                        {
                                            newFriendList.add(friend);
                                        }

                                        if (Config.debug)
                                        {
                                            Config.logDebug("||||| Friend : " + friend.toString() + " |||||");
                                        }
                                    }
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }

                            // An empty server list writes nothing and posts no second event, so
                            // local friends keep their current relation.
                            if (!newFriendList.isEmpty())
                            {
                                Hashtable<String, Friend> diffFriendTable = new Hashtable<>();
                                for (Friend friend : newFriendList)
                                {
                                    diffFriendTable.put(friend.getUserId(), friend);
                                }

                                // loadAll includes rows already marked "0". Any local row whose id
                                // the server did not send is marked "0" and written back rather
                                // than deleted. Example: local A(1), B(1), C(0) and server A, D
                                // result in writes A(1), D(1), B(0), C(0), after which
                                // loadAllFriend returns A and D.
                                List<Friend> allLocalFriend = mFriendDao.loadAll();
                                if (allLocalFriend != null)
                                {
                                    for (Friend friend : allLocalFriend)
                                    {
                                        if (friend != null && !TextUtils.isEmpty(friend.getUserId()))
                                        {
                                            if (!diffFriendTable.containsKey(friend.getUserId()))
                                            {
                                                friend.setRelation("0");
                                                newFriendList.add(friend);
                                            }
                                        }
                                    }
                                }

                                // Shares the FriendModel.class monitor with the write blocks in
                                // addFriend and removeFriend, so a sync write and those updates do
                                // not interleave.
                                synchronized (FriendModel.class)
                                {
                                    insertOrUpdate(newFriendList);
                                }

                                // Reloads from the table instead of reusing newFriendList so that
                                // the event holds only relation "1" rows, sorted by name, with
                                // remarks preserved.
                                event.friends = loadAllFriend();
                                if (Config.debug)
                                {
                                    Config.logDebug("<<<<<<<<<<<<<< Current Friend List >>>>>>>>>>>>>>>");
                                    if (Config.debug && event.friends != null)
                                    {
                                        for (Friend f : event.friends)
                                        {
                                            Config.logDebug("<<<<< Friend : " + f.toString() + " >>>>>");
                                        }
                                    }
                                }
                                EventBus.getDefault().post(event);
                            }
                        }
                    }
                } catch (NetWorkException e)
                {
                    // After a network failure only the first, cached event has been posted.
                    e.printStackTrace();
                }
            }
        });
    }

    public synchronized List<Friend> loadAllFriend()
    {
        // Rows with relation "1", which is the same value as RELATION_IS_FRIEND, in ascending
        // user-name order.
        return mFriendDao.queryBuilder().where(FriendDao.Properties.Relation.eq((Object) "1"), new WhereCondition[0]).orderAsc(new Property[]{FriendDao.Properties.UserName}).build().forCurrentThread().list();
    }

    public boolean isFriend(String uid)
    {
        // True only when a row exists, has a non-empty id and has relation "1". getFriend may run
        // up to three times, and each run is a separate load.
        return getFriend(uid) != null && !TextUtils.isEmpty(getFriend(uid).getUserId()) && TextUtils.equals(getFriend(uid).getRelation(), RELATION_IS_FRIEND);
    }

    public void refreshFriendInfo(List<String> uidList, final RefreshFriendListener listener)
    {
        // Joins the ids with commas. For example, ["a","b"] builds "a,b," and the trailing comma
        // is cut to give "a,b". An empty list gives "".
        StringBuilder builder = new StringBuilder();
        for (String uid : uidList)
        {
            builder.append(uid);
            builder.append(",");
        }

        String uids = builder.length() > 1 ? builder.substring(0, builder.length() - 1) : "";

        GetUserInfoRequest getUserInfoRequest = new GetUserInfoRequest(uids);
        PublicRequest publicRequest = new PublicRequest(getUserInfoRequest);
        InternetClient.getInstance(mContext).postRequest(publicRequest, new InternetClient.NetworkCallback<String>()
        {
            @Override
            public void onSuccess(RequestBase<String> request, String response)
            {
                if (Tool.handleErrorResponse(response) == 0)
                {
                    ArrayList<UserInfo> friends = new ArrayList<UserInfo>();
                    // The whole response is parsed as a single UserInfo, so the list handed on
                    // holds at most one friend even when several uids were requested.
                    UserInfo friend = JsonParser.parseUserInfo(response);
                    friends.add(friend);

                    List<Friend> friendList = convertUserInfo2Friend(friends);
                    if (friendList != null)
                    {
                        if (!friendList.isEmpty())
                        {
                            insertOrUpdate(friendList);
                        }
                    }
                    // The listener receives the converted list even when it is empty. When
                    // handleErrorResponse is non-zero, neither listener method is called.
                    if (listener != null)
                    {
                        listener.onSuccess(friendList);
                    }
                }
            }

            @Override
            public void onFailed(RequestBase<String> request, NetworkResponse error)
            {
                if (listener != null)
                {
                    listener.onFailed();
                }
            }
        });
    }

    /**
     * Copies each incoming row's remark (Extra3) from the matching local row so that replacing the
     * row does not erase it. Example: local u1 with Extra3 "note" and incoming u1 with none means
     * u1 is written with "note". Remarks are taken only from rows loadAllFriend returns, which are
     * those with relation "1". All rows are then written in one transaction.
     */
    public void insertOrUpdate(List<Friend> friendList)
    {
        List<Friend> allLocalFriend = loadAllFriend();
        for (int i = 0; i < friendList.size(); i++)
        {
            Friend f = friendList.get(i);
            for (int j = 0; j < allLocalFriend.size(); j++)
            {
                Friend localFriend = allLocalFriend.get(j);
                if (!TextUtils.isEmpty(localFriend.getExtra3()))
                {
                    if (TextUtils.equals(f.getUserId(), localFriend.getUserId()))
                    {
                        f.setExtra3(localFriend.getExtra3());
                    }
                }
            }
        }

        mFriendDao.insertOrReplaceInTx(friendList);
    }

    /**
     * On success only an existing local row is updated to relation "1". If there is no row for
     * friendId, nothing is stored, but the event still reports accepted.
     */
    public void addFriend(final String friendId)
    {
        AddFriendRequest addFriendRequest = new AddFriendRequest(friendId);
        PublicRequest publicRequest = new PublicRequest(addFriendRequest);
        InternetClient.getInstance(mContext).postRequest(publicRequest, new InternetClient.NetworkCallback<String>()
        {
            @Override
            public void onSuccess(RequestBase<String> request, String response)
            {
                if (Tool.handleErrorResponse(response) == 0)
                {
                    AddFriendResponse addFriendResponse = new Gson().fromJson(response, AddFriendResponse.class);
                    if (addFriendResponse != null && "success".equals(addFriendResponse.answer))
                    {
                        synchronized (FriendModel.class)
                        {
                            Friend f = getFriend(friendId);
                            if (f != null)
                            {
                                f.setRelation(RELATION_IS_FRIEND);
                                mFriendDao.insertOrReplace(f);
                            }
                        }
                    }

                    AddFriendEvent addFriendEvent = new AddFriendEvent();
                    addFriendEvent.nickname = friendId;
                    addFriendEvent.accepted = addFriendResponse != null && "success".equals(addFriendResponse.answer);
                    // Falls back to "" only when the response itself is null. A parsed response
                    // without a desc leaves message null.
                    addFriendEvent.message = addFriendResponse != null ? addFriendResponse.desc : "";
                    EventBus.getDefault().post(addFriendEvent);
                }
            }

            @Override
            public void onFailed(RequestBase<String> request, NetworkResponse error)
            {
                AddFriendEvent addFriendEvent = new AddFriendEvent();
                addFriendEvent.nickname = friendId;
                addFriendEvent.accepted = false;
                // A fixed literal, used instead of a localized resource.
                addFriendEvent.message = "添加好友失败";
                EventBus.getDefault().post(addFriendEvent);
            }
        });
    }

    /**
     * On success the row is kept with relation "0" rather than deleted, so its remark in Extra3
     * survives. The event message comes from the response's reason field.
     */
    public void removeFriend(final String userId)
    {
        RemoveFriendRequest removeFriendRequest = new RemoveFriendRequest(userId);
        PublicRequest publicRequest = new PublicRequest(removeFriendRequest);
        InternetClient.getInstance(mContext).postRequest(publicRequest, new InternetClient.NetworkCallback<String>()
        {
            @Override
            public void onSuccess(RequestBase<String> request, String response)
            {
                if (Tool.handleErrorResponse(response) == 0)
                {
                    RemoveFriendResponse removeFriendResponse = new Gson().fromJson(response, RemoveFriendResponse.class);
                    if (removeFriendResponse != null && "success".equals(removeFriendResponse.answer))
                    {
                        synchronized (FriendModel.class)
                        {
                            Friend f = getFriend(userId);
                            if (f != null)
                            {
                                f.setRelation("0");
                                mFriendDao.insertOrReplace(f);
                            }
                        }
                    }

                    RemoveFriendEvent removeFriendEvent = new RemoveFriendEvent();
                    removeFriendEvent.friendId = userId;
                    removeFriendEvent.success = removeFriendResponse != null && "success".equals(removeFriendResponse.answer);
                    removeFriendEvent.message = removeFriendResponse != null ? removeFriendResponse.reason : "";
                    EventBus.getDefault().post(removeFriendEvent);
                }
            }

            @Override
            public void onFailed(RequestBase<String> request, NetworkResponse error)
            {
                RemoveFriendEvent removeFriendEvent = new RemoveFriendEvent();
                removeFriendEvent.friendId = userId;
                removeFriendEvent.success = false;
                removeFriendEvent.message = "拉黑好友失败";
                EventBus.getDefault().post(removeFriendEvent);
            }
        });
    }

    /**
     * Does nothing for an empty id or an absent row, so it never creates a row.
     */
    public synchronized void updateRelation(String userId, String relation)
    {
        if (!TextUtils.isEmpty(userId))
        {
            Friend friend = mFriendDao.load(userId);
            if (friend != null)
            {
                friend.setRelation(relation);
                mFriendDao.insertOrReplace(friend);
            }
        }
    }

    /**
     * Stores the remark in Extra3, the column insertOrUpdate preserves during syncs. Like
     * updateRelation, it never creates a row.
     */
    public synchronized void updateUserRemark(String userId, String remark)
    {
        if (!TextUtils.isEmpty(userId))
        {
            Friend friend = mFriendDao.load(userId);
            if (friend != null)
            {
                friend.setExtra3(remark);
                mFriendDao.insertOrReplace(friend);
            }
        }
    }

    public synchronized String getUserRemark(String userId)
    {
        // Returns null when there is no row. Otherwise the row is loaded a second time to read
        // Extra3.
        return mFriendDao.load(userId) == null ? null : getFriend(userId).getExtra3();
    }

    /**
     * Writes made directly through the returned DAO skip this class's locks and the remark
     * carry-over in insertOrUpdate.
     */
    public FriendDao getFriendDao()
    {
        return mFriendDao;
    }

    /**
     * Returns null for null input. Entries without uid, name or a small image are skipped, and
     * relation is copied from the server as is, so it may hold values other than "0" and "1".
     */
    private List<Friend> convertUserInfo2Friend(List<UserInfo> userInfoList)
    {
        List<Friend> friendList = null;
        if (userInfoList != null)
        {
            friendList = new ArrayList<>();

            for (UserInfo userInfo : userInfoList)
            {
                if (!TextUtils.isEmpty(userInfo.uid) && !TextUtils.isEmpty(userInfo.name) && !TextUtils.isEmpty(userInfo.imgUrlSmall))
                {
                    Friend friend = new Friend();
                    friend.setUserId(userInfo.uid);
                    friend.setUserName(userInfo.name);
                    friend.setUserHeader(userInfo.imgUrlSmall);
                    friend.setRelation(userInfo.relation);
                    friendList.add(friend);
                }
            }
        }
        return friendList;
    }

    /**
     * onSuccess is called only after a response with a zero handleErrorResponse result, and
     * onFailed only on a network failure.
     */
    public static interface RefreshFriendListener
    {
        void onSuccess(List<Friend> friendList);

        void onFailed();
    }
}
