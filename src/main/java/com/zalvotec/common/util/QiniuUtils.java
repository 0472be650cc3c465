package com.zalvotec.common.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.beldavia.bean.RoomGameConfig;
import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.zalvotec.model.MqttChatModel;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.mqtt.MqttUtils;
import com.zalvotec.protocol.mqtt.exception.MqttInitException;
import com.zalvotec.who.container.RoomUtils;
import com.zalvotec.who.message.SPMetaData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Uploads to the Qiniu storage service.
 */
public class QiniuUtils {
    private static UploadManager uploadManager;

    public static void init() {
        if (uploadManager == null) {
            uploadManager = new UploadManager();
        }
    }

    /**
     * A new name for a file to upload.
     */
    public static String generateKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Where the uploaded file of this key is served.
     */
    public static String getUrl(String key) {
        return SettingManager.getInstance().getQiniuDomain() + key;
    }

    /**
     * Uploads a picture and sends it as sendImage does.
     */
    public static void uploadImage(Activity activity, final String toUid, String path, final String metaData) {
        final Context context = activity.getApplicationContext();
        upload(path, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info != null && info.isOK()) {
                    sendImage(context, toUid, getUrl(key), metaData);
                }
            }
        });
    }

    /**
     * Sends a picture: to toUid in a one-to-one chat, else into the room, the MQTT room that
     * metaData tells of or the XMPP room.
     */
    public static void sendImage(Context context, String toUid, String url, String metaData) {
        SPMetaData spMetaData = new Gson().fromJson(metaData, SPMetaData.class);
        if (!TextUtils.isEmpty(toUid)) {
            XMPPCmdHelper.sendChatMessage(context, toUid, "2", null, url, url, null);
        } else if (spMetaData != null && 1 == spMetaData.type) {
            RoomGameConfig gameConfig = new Gson().fromJson(spMetaData.config, RoomGameConfig.class);
            MqttUtils.sendMqttData(RoomUtils.getPublishTopic(gameConfig), "gChat",
                    RoomUtils.buildImageMessage(gameConfig.getGameName(), url), spMetaData.roomId, gameConfig.getGameName());
        } else {
            XMPPCmdHelper.sendGroupImageMessage(context, url, url);
        }
    }

    /**
     * Uploads a picture and sends it into the group chat.
     */
    public static void uploadGroupImage(Activity activity, final long chId, final long groupId, String path) {
        upload(path, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info == null || !info.isOK()) {
                    return;
                }
                try {
                    MqttChatModel.getInstance().sendImageMessage(getUrl(key), chId, groupId, 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (MqttInitException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void upload(String path, UpCompletionHandler handler) {
        init();
        uploadManager.put(path, generateKey(), SettingManager.getInstance().getQiniuToken(), handler, null);
    }
}
