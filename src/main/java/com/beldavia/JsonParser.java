/*
 * Turns JSON text into a user, room or remote-config bean through three independent static methods
 * that share no state. Each creates an empty bean first and then copies fields in a fixed order.
 * Any JSONException, including one raised by malformed input, is caught and printed, and the bean
 * is returned as filled so far. As a result, callers get a non-null object whose later fields may
 * be unset.
 */
package com.beldavia;

import android.text.TextUtils;

import com.beldavia.bean.HonorsBean;
import com.beldavia.bean.Protect;
import com.beldavia.bean.RemoteConfig;
import com.beldavia.bean.RoomInfo;
import com.beldavia.bean.Title;
import com.zalvotec.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json解析
 */
public class JsonParser {
    /**
     * 用户json转类
     */
    public static UserInfo parseUserInfo(String json) {
        // The bean is created outside the try block, so a parse failure still returns this
        // instance, holding whatever fields were copied before the exception.
        UserInfo userinfo = new UserInfo();
        try {
            JSONObject root = new JSONObject(json);
            // optString gives "" for an absent key, so these unconditional fields are never left
            // unassigned once the root object parses.
            userinfo.gender = root.optString("gender");
            userinfo.desc = root.optString("desc");
            userinfo.image_count = root.optString("image_count");
            userinfo.imageUrlLarge = root.optString("iconImgLarge");
            userinfo.uid = root.optString("uid");
            userinfo.score = root.optString("score");
            // Unlike its neighbours, money is assigned only when the key exists, so an absent key
            // leaves UserInfo's own default in place rather than "".
            if (root.has("money")) {
                userinfo.money = root.optString("money");
            }
            userinfo.price = root.optString("price");
            // Like its neighbours this uses optString, so a missing rose_count yields "" and the
            // fields from iconImg onward are still read.
            userinfo.roseCount = root.optString("rose_count");
            userinfo.imgUrlSmall = root.optString("iconImg");// 图像
            userinfo.location = root.optString("location");
            userinfo.slaveCount = root.optString("slaveCount");

            userinfo.name = root.optString("username");
            userinfo.relation = root.optString("relation");
            // getJSONArray throws if albumImages is present but not an array, which skips every
            // field read after this point.
            if (root.has("albumImages")) {
                JSONArray albumImages = root.getJSONArray("albumImages");
                List<String> albumImagesList = new ArrayList<String>();
                for (int i = 0; i < albumImages.length(); i++) {
                    String url = albumImages.getString(i);
                    albumImagesList.add(url);
                }
                userinfo.albumImages = albumImagesList;
            }
            if (root.has("titleList")) {
                JSONArray titleListJson = root.getJSONArray("titleList");
                // An empty titleList array leaves userinfo.titleList unassigned rather than
                // setting it to an empty list.
                if (titleListJson != null && titleListJson.length() > 0) {
                    List<Title> titleList = new ArrayList<Title>();
                    for (int j = 0; j < titleListJson.length(); j++) {
                        // getJSONObject requires each element to be an object; a non-object
                        // element aborts the loop, and titleList is never assigned.
                        JSONObject jsonObject = titleListJson.getJSONObject(j);
                        Title title = new Title(jsonObject);
                        titleList.add(title);
                    }
                    userinfo.titleList = titleList;
                }
            }
            if (root.has("protect")) {
                JSONObject protectInfo = root.getJSONObject("protect");
                Protect protect = new Protect(protectInfo);
                userinfo.protect = protect;
            }

            // These has-guarded reads assign only present keys, so missing optional fields keep
            // the bean's defaults instead of being overwritten.
            if (root.has("signature")) {
                userinfo.signature = root.getString("signature");
            }
            if (root.has("kickMoney")) {
                userinfo.kickMoney = root.getString("kickMoney");
            }
            if (root.has("roomList")) {
                JSONArray jsonRoomList = root.getJSONArray("roomList");
                List<String> rooms = new ArrayList<String>();
                for (int i = 0; i < jsonRoomList.length(); i++) {
                    String url = jsonRoomList.getString(i);
                    rooms.add(url);
                }
                userinfo.roomList = rooms;
            }
            if (root.has("vipRooms")) {
                userinfo.vipRooms = root.getString("vipRooms");
            }
            if (root.has("level")) {
                userinfo.level = root.getString("level");
            }
            if (root.has("vipLevel")) {
                userinfo.vipLevel = root.getString("vipLevel");
            }
            if (root.has("updateNeedScore")) {
                userinfo.updateNeedScore = root.getString("updateNeedScore");
            }
            // honors is read last, so a failure here loses only the honors list and keeps every
            // earlier field.
            if (root.has("honors")) {
                JSONArray honorslistJson = root.getJSONArray("honors");
                if (honorslistJson != null && honorslistJson.length() > 0) {
                    List<HonorsBean> honors = new ArrayList<HonorsBean>();
                    for (int j = 0; j < honorslistJson.length(); j++) {
                        JSONObject jsonObject = honorslistJson.getJSONObject(j);
                        HonorsBean honorsBean = new HonorsBean();
                        // getString throws when lightImg is missing; with three elements where the
                        // third lacks it, the exception fires before userinfo.honors is assigned.
                        String url = jsonObject.getString("lightImg");
                        if (!TextUtils.isEmpty(url)) {
                            honorsBean.setLightImg(url);
                        }
                        // Each element adds one bean even when lightImg is empty, so the list
                        // length matches the JSON array length.
                        honors.add(honorsBean);
                    }
                    userinfo.honors = honors;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userinfo;
    }

    /**
     * 房间json转类
     */
    public static RoomInfo parseRoomInfo(String json) {
        RoomInfo roomInfo = new RoomInfo();
        try {
            JSONObject root = new JSONObject(json);
            // These reads have no has() guard, so a missing gameType skips gameTypeId and isVip,
            // leaving all three unset.
            roomInfo.gameType = root.getString("gameType");
            roomInfo.gameTypeId = root.getString("gameTypeId");
            roomInfo.isVip = root.getString("isVip");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return roomInfo;
    }

    /**
     * 远程配置json转类
     */
    public static RemoteConfig parseRemoteConfig(String json) {
        RemoteConfig remoteConfig = new RemoteConfig();
        try {
            JSONObject root = new JSONObject(json);
            if (root.has("AliPayEnabled")) {
                // getInt throws on a value it cannot read as an int, which stops the remaining
                // keys from being read.
                remoteConfig.AliPayEnabled = root.getInt("AliPayEnabled");
            }

            if (root.has("faqAddress")) {
                remoteConfig.faqAddress = root.getString("faqAddress");
            }

            if (root.has("weekStarUrl")) {
                remoteConfig.weekStarUrl = root.getString("weekStarUrl");
            }

            if (root.has("sendRoseHint")) {
                remoteConfig.sendRoseHint = root.getString("sendRoseHint");
            }

            if (root.has("anonymousMailPrice")) {
                remoteConfig.anonymousMailPrice = root.getString("anonymousMailPrice");
            }

            if (root.has("faqSlave")) {
                remoteConfig.faqSlave = root.getString("faqSlave");
            }

            if (root.has("buyHouse")) {
                // buyHouse is kept as the nested object's JSON text rather than as a parsed
                // structure.
                remoteConfig.buyHouse = root.getJSONObject("buyHouse").toString();
            }

            if (root.has("lotteryBetOpenShare")) {
                // lotteryBetOpenShare is the final key, so an exception here leaves all earlier
                // config fields populated.
                remoteConfig.lotteryBetOpenShare = root.getInt("lotteryBetOpenShare");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return remoteConfig;
    }
}
