/*
 * Holds the signed-in user and the room's seat, player and observer collections as one shared
 * instance, and runs account registration. registeWXUser and registeByPhone send the device
 * identifier to the API service and pass the encrypted reply to registerSuccess, which decrypts
 * and parses it. On a success code, configUserInfo stores the profile in SettingManager, binds
 * push, loads friends, initialises the upload helper, posts the login event for the type and
 * reports the device id. init must run before any request, because mContext supplies the package
 * name, the toast context and the network client.
 */
package com.zalvotec.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.beldavia.JsonParser;
import com.beldavia.Tool;
import com.beldavia.request.PublicRequest;
import com.ishumei.dfp.SMDevice;
import com.michael.corelib.coreutils.SingleInstanceManager;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.common.util.JSONUtils;
import com.zalvotec.common.util.QiniuUtils;
import com.zalvotec.common.util.RxUtil;
import com.zalvotec.config.Config;
import com.zalvotec.protocol.di.component.ApplicationComponent;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.ApiResultCallBack;
import com.zalvotec.protocol.network.api.GetUserInfoRequest;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.exception.ResultException;
import com.zalvotec.protocol.network.response.HttpResult;
import com.zalvotec.protocol.push.PushAgent;
import com.zalvotec.who.App;
import com.zalvotec.who.event.PhoneLoginEvent;
import com.zalvotec.who.event.UserInfoEvent;
import com.zalvotec.who.event.WeiXinLoginEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rx.schedulers.Schedulers;

///用户数据
public class UserInfoModel implements SingleInstanceManager.SingleInstanceBase {
    public static final String PLATFORM = "android";
    /**
     * Type tags passed through registerSuccess into configUserInfo; they choose which login event
     * gets posted.
     */
    public static final String TYPE_WX = "wx";
    public static final String TYPE_PHONE = "celln";

    private static final String TAG = UserInfoModel.class.getSimpleName();
    private Context mContext;
    /**
     * Current user: replaced by registerSuccess on a code-0 reply, set from outside through
     * setCurrentUserInfo, and nulled by clearUserInfo.
     */
    private UserInfo userInfo;
    /**
     * These collections are created once and returned by reference from the getters below; nothing
     * in this class adds to them, so callers fill and clear them.
     */
    private HashMap<String, UserInfo> mUserInfoMap = new HashMap<>();
    private ArrayList<String> mUserIdList = new ArrayList<>();
    private HashMap<String, UserInfo> mPlayUserMap = new HashMap<>();
    private ArrayList<UserInfo> mPlayUserList = new ArrayList<>();
    private ArrayList<String> mObserverUserList = new ArrayList<>();

    /**
     * Instances come from SingleInstanceManager through getInstance rather than direct
     * construction.
     */
    protected UserInfoModel() {
    }

    public static final UserInfoModel getInstance() {
        return SingleInstanceManager.getSingleInstanceByClass(UserInfoModel.class);
    }

    @Override
    public void init(Context mContext) {
        // Stored without a null check and dereferenced later by both register calls, the toast in
        // registerSuccess and getUserInfo.
        this.mContext = mContext;
    }

    /**
     * 房间上麦用户数据
     *
     * @return 房间上麦用户数据
     */
    public HashMap<String, UserInfo> getRoomUserMap() {
        return mUserInfoMap;
    }

    /**
     * 房间上麦用户数据
     *
     * @return 房间上麦用户数据
     */
    public ArrayList<String> getRoomUserIdList() {
        return mUserIdList;
    }

    public HashMap<String, UserInfo> getPlayingUserMap() {
        return mPlayUserMap;
    }

    /**
     * 房间上麦用户数据
     *
     * @return 房间上麦用户数据
     */
    public ArrayList<UserInfo> getPlayingUserList() {
        return mPlayUserList;
    }

    /**
     * 观战用户数据
     *
     * @return 观战用户数据
     */
    public ArrayList<String> getObserverUserList() {
        return mObserverUserList;
    }

    /**
     * 获取当前用户信息
     *
     * @return 用户信息
     */
    public UserInfo getCurrentUserInfo() {
        return userInfo;
    }

    /**
     * 设置用户信息
     */
    public void setCurrentUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Logs out locally by dropping the in-memory user and blanking each stored credential and
     * profile field. String fields are reset to empty, while location, gender and mobile are set
     * to null. The room collections and the version written by configUserInfo are left untouched.
     */
    public void clearUserInfo() {
        this.userInfo = null;
        SettingManager.getInstance().setUid("");
        SettingManager.getInstance().setPasswd("");
        SettingManager.getInstance().setName("");
        SettingManager.getInstance().setImgUrlSmall("");
        SettingManager.getInstance().setToken("");
        SettingManager.getInstance().setLocation(null);
        SettingManager.getInstance().setGender(null);
        SettingManager.getInstance().setTicket("");
        SettingManager.getInstance().setMobile(null);
    }



    public void registeWXUser(String openId, String code) {

        // Falls back to an empty id when the device SDK throws, so registration still goes ahead
        // without it.
        String deviceId = "";
        try {
            deviceId = SMDevice.getDeviceId();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The reply reaches onNext still encrypted and is decrypted in registerSuccess. Transport
        // errors and result errors both post a WeiXinLoginEvent with success false.
        ApplicationComponent.Instance.get().getApiService().registerAccount(openId, "wx", code, "android", mContext.getPackageName(), deviceId)
             .compose(RxUtil.getTransformer()).subscribe(new ApiResultCallBack<String>() {
            @Override
            protected void onError(com.zalvotec.protocol.network.exception.ApiException e) {
                WeiXinLoginEvent event = new WeiXinLoginEvent();
                event.success = false;
                EventBus.getDefault().post(event);
            }

            @Override
            protected void onResultError(ResultException e) {
                WeiXinLoginEvent event = new WeiXinLoginEvent();
                event.success = false;
                EventBus.getDefault().post(event);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(String s) {
                registerSuccess(s, UserInfoModel.TYPE_WX);
            }
        });
    }

    public void registeByPhone(String userName, String passwd) {
        String deviceId = "";
        try {
            deviceId = SMDevice.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same flow as the WeChat call. Both failure callbacks post a PhoneLoginEvent with success
        // false, and the encrypted reply goes to registerSuccess with the phone type.
        ApplicationComponent.Instance.get().getApiService().registerByPhone(userName, passwd,
                "celln", "android", mContext.getPackageName(), deviceId)
            .compose(RxUtil.getTransformer())
            .subscribe(new ApiResultCallBack<String>() {
                @Override
                protected void onError(ApiException e) {
                    PhoneLoginEvent event = new PhoneLoginEvent();
                    event.setSuccess(false);
                    EventBus.getDefault().post(event);
                }

                @Override
                protected void onResultError(ResultException e) {
                    PhoneLoginEvent event = new PhoneLoginEvent();
                    event.setSuccess(false);
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onNext(String data) {
                    registerSuccess(data, TYPE_PHONE);
                }
            });


    }

    public void registeByUsername(String userName, String passwd) {
    }

    /**
     * Decrypts the raw reply with the AES helper, reads code, message and data from the resulting
     * JSON, and branches on the code. A JSONException is only printed, so no event is posted in
     * that case.
     */
    private void registerSuccess(String result, String type) {
        String ret = new String(Tool.decryptAes(result.getBytes(), Tool.getPrimaryKeyFragment()));
        Log.d(TAG, "dret received");
        try {
            JSONObject jo = new JSONObject(ret);
            int code = JSONUtils.getCode(jo);
            String msg = JSONUtils.getMessage(jo);
            String data = JSONUtils.getData(jo);
            switch (code) {
                // Code 0: the trimmed data payload is turned into the current user with the shared
                // Gson before configuration.
                case 0:
                    //解析数据，保存用户信息
                    String d = data.trim();

                    userInfo = ApplicationComponent.Instance.get().getGson().fromJson(d, UserInfo.class);

                    configUserInfo(userInfo, type);
                    break;
                // Code 1: the server message is shown when present. Only phone registration also
                // posts a failed event carrying that message; the WeChat path posts nothing here.
                case 1:
                    if (!TextUtils.isEmpty(msg)) {
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }

                    if (type.equals(TYPE_PHONE)) {
                        PhoneLoginEvent event = new PhoneLoginEvent();
                        event.setSuccess(false);
                        event.setMessage(msg);
                        EventBus.getDefault().post(event);
                    }

                    break;
                // Any other code is dropped without a toast or an event.
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 配置用户信息
     */
    public void configUserInfo(UserInfo userInfo, String type) {
        // A null user skips everything, including the login event. Profile fields and
        // App.timestamp are written before any event is posted, so listeners can already read them
        // from SettingManager.
        if (userInfo != null) {
            //SettingManager to user info
            SettingManager.getInstance().setUid(userInfo.uid);
            SettingManager.getInstance().setPasswd(userInfo.passwd);
            SettingManager.getInstance().setName(userInfo.name);
            SettingManager.getInstance().setImgUrlSmall(userInfo.imgUrlSmall);
            SettingManager.getInstance().setGender(userInfo.gender);
            SettingManager.getInstance().setTicket(userInfo.ticket);
            App.timestamp = userInfo.timestamp;
            SettingManager.getInstance().setVersion(userInfo.version);
            //绑定推送对象
            if (!TextUtils.isEmpty(userInfo.uid)) {
                PushAgent.getInstance().bindUser(mContext, userInfo.uid);
            }
            //获取用户的好友的数据
            FriendModel.getInstance(mContext).getAllFriend();

            //初始化七牛云
            QiniuUtils.init();

            // The type picks the event: WX and phone each post a success event carrying
            // completeInfo.complete, and any other type posts none. completeInfo must be non-null
            // here. The device report runs after the event for every type.
            if (type.equals(TYPE_WX)) {
                postWeiXinEvent(userInfo);
            } else if (type.equals(TYPE_PHONE)) {
                PhoneLoginEvent event = new PhoneLoginEvent();
                event.setSuccess(true);
                event.setComplete(userInfo.completeInfo.complete);
                EventBus.getDefault().post(event);
            }

            //保存设备id
            saveDeviceInfo();
        }
    }

    /**
     * Marks the WeChat login as successful and forwards whether the profile is complete.
     */
    private void postWeiXinEvent(UserInfo userInfo) {
        WeiXinLoginEvent event = new WeiXinLoginEvent();
        event.success = true;
        event.complete = userInfo.completeInfo.complete;

        EventBus.getDefault().post(event);
    }

    //获取用户信息，单纯获取用户的个人信息
    public void getUserInfo(ArrayList<String> ids) {
        // Joins the ids with commas and trims the trailing one, e.g. [a, b] builds "a,b," and
        // sends "a,b". Because the check is length > 1, a single id "x" builds "x," of length 2
        // and still trims to "x". An empty list sends an empty string.
        StringBuilder builder = new StringBuilder();
        for (String id : ids) {
            builder.append(id).append(",");
        }
        String idLists = "";
        if (builder.length() > 1) {
            idLists = builder.substring(0, builder.length() - 1);
        }

        GetUserInfoRequest rb = new GetUserInfoRequest(idLists);
        PublicRequest request = new PublicRequest(rb);
        InternetClient.getInstance(mContext).postRequest(request, new InternetClient.NetworkCallback<String>() {
            @Override
            public void onSuccess(RequestBase<String> requestBase, String response) {
                // Only result 0 posts users. The whole response is parsed into one UserInfo, so
                // the event list holds a single entry however many ids were requested. Other
                // results post nothing.
                switch (Tool.handleErrorResponse(response)) {
                    case 0:
                        UserInfo uInfo;
                        ArrayList<UserInfo> list = new ArrayList<>();
                        uInfo = JsonParser.parseUserInfo(response);
                        list.add(uInfo);

                        UserInfoEvent event = new UserInfoEvent();
                        event.users = list;

                        EventBus.getDefault().post(event);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailed(RequestBase<String> requestBase, NetworkResponse networkResponse) {
                Config.logDebug("[[getUserInfo]] onFailed");

                // On failure the event is posted with users never assigned, so subscribers can
                // tell it apart from a successful lookup.
                UserInfoEvent event = new UserInfoEvent();

                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Reports the device id on the io scheduler only when it is non-empty. Every callback is
     * empty, so the outcome is ignored, and SDK exceptions are printed and swallowed.
     */
    private void saveDeviceInfo() {

        String deviceId = "";

        try {
            deviceId = SMDevice.getDeviceId();
            Log.d(TAG, "deviceId : "  + deviceId);
            if (!TextUtils.isEmpty(deviceId)){
                ApplicationComponent.Instance.get().getApiService().saveDeviceInfo(deviceId)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new ApiResultCallBack<HttpResult>() {
                        @Override
                        protected void onError(ApiException e) {

                        }

                        @Override
                        protected void onResultError(ResultException e) {

                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onNext(HttpResult httpResult) {

                        }
                    });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
