package com.zalvotec.common.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.beldavia.bean.RoomGameConfig;
import com.google.gson.Gson;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.zalvotec.protocol.di.component.ApplicationComponent;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.ResultCallback;
import com.zalvotec.protocol.network.exception.ApiException;
import com.zalvotec.protocol.network.response.HttpResult;
import com.zalvotec.model.MqttChatModel;
import com.zalvotec.protocol.mqtt.MqttUtils;
import com.zalvotec.protocol.mqtt.exception.MqttInitException;
import com.zalvotec.who.container.RoomUtils;
import com.zalvotec.who.message.SPMetaData;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import rx.schedulers.Schedulers;

/**
 * Uploads to the Qiniu storage service. The upload host setting, when set, points the uploads at
 * another server than Qiniu's (a stand-in); the image host setting is where the uploaded images
 * are served.
 */
public class QiniuUtils {
    /**
     * Qiniu's image processing: a 200 x 200 thumbnail.
     */
    private static final String SMALL_IMAGE_STYLE = "?imageView2/1/w/200/h/200";

    private static UploadManager uploadManager;
    private static String uploadManagerHost;
    private static String savedKey;

    /**
     * Makes the upload manager, again when the upload host setting changed.
     */
    public static void init() {
        String host = SettingManager.getInstance().getUploadHost();
        if (uploadManager == null || !host.equals(uploadManagerHost)) {
            if (TextUtils.isEmpty(host)) {
                uploadManager = new UploadManager();
            } else {
                ServiceAddress address = new ServiceAddress("http://" + host);
                uploadManager = new UploadManager(new Configuration.Builder().zone(new Zone(address, address)).build());
            }
            uploadManagerHost = host;
        }
    }

    /**
     * Asks the server for a new upload token and keeps it in the settings.
     */
    public static void refreshUploadToken() {
        ApplicationComponent.Instance.get().getApiService().getUploadToken()
                .subscribeOn(Schedulers.io())
                .subscribe(new ResultCallback<HttpResult<String>>() {
                    @Override
                    protected void onSuccess(HttpResult<String> result) {
                        if (result.getCode() == 0) {
                            SettingManager.getInstance().setUploadToken(result.getData());
                        }
                    }

                    @Override
                    protected void onFailure(ApiException e) {
                    }
                });
    }

    public static UploadManager getUploadManager() {
        init();
        return uploadManager;
    }

    /**
     * A new key, unique to one upload.
     */
    public static String createKey() {
        return UUID.randomUUID().toString();
    }

    /**
     * Keeps the key of the last finished upload.
     */
    public static void saveKey(String key) {
        savedKey = key;
    }

    /**
     * Uploads the file under a new key with the user's upload token; the handler gets the key.
     */
    public static void uploadFile(String path, UpCompletionHandler handler) {
        getUploadManager().put(path, createKey(), SettingManager.getInstance().getQiniuToken(), handler, null);
    }

    public static String getLargeImageUrl(String key) {
        return "http://" + SettingManager.getInstance().getImageHost() + "/" + key;
    }

    public static String getSmallImageUrl(String key) {
        return getLargeImageUrl(key) + SMALL_IMAGE_STYLE;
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
                    sendImage(context, toUid, getLargeImageUrl(key), metaData);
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
    public static void uploadGroupImage(final Activity activity, final long chId, final long groupId, String path) {
        upload(path, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info == null || !info.isOK()) {
                    return;
                }
                try {
                    MqttChatModel.getInstance().sendImageMessage(getLargeImageUrl(key), chId, groupId, 1);
                } catch (JSONException | MqttInitException | MqttException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "发送失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private static void upload(String path, UpCompletionHandler handler) {
        getUploadManager().put(path, createKey(), SettingManager.getInstance().getQiniuToken(), handler, null);
    }
}
