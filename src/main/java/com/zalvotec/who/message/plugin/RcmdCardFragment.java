/*
 * Lets a user recommend one of their friends as a card: a click opens FriendListActivity to pick
 * one, the chosen Friend's profile is fetched from the server, and the card is sent to the current
 * chat partner. The partner's uid travels out in the "extra" Bundle and must come back in the
 * result so the reply can still address it. Group chats send the card through MqttChatModel; all
 * others build a ChatPacketExtension.PCData and send it via XMPPCmdHelper.
 */
package com.zalvotec.who.message.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.beldavia.JsonParser;
import com.beldavia.Tool;
import com.beldavia.request.PublicRequest;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.common.util.XMPPCmdHelper;
import com.zalvotec.model.MqttChatModel;
import com.zalvotec.model.UserInfo;
import com.zalvotec.protocol.db.dao.Friend;
import com.zalvotec.protocol.mqtt.exception.MqttInitException;
import com.zalvotec.protocol.network.api.GetUserInfoRequest;
import com.zalvotec.protocol.xmpp.message.message.ChatPacketExtension;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.FriendListActivity;
import com.zalvotec.who.activity.GroupChatActivity;
import com.zalvotec.who.message.interfaces.PluginInteract;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;

public class RcmdCardFragment extends Fragment implements PluginInteract {

    /**
     * Key under which the picked Friend is returned as a Serializable.
     */
    public static final String EXTRA_RCMD_CARD = "rcmd_card";
    private static final String TAG = RcmdCardFragment.class.getSimpleName();
    private int requestCode;

    @Override
    public String getTitle() {
        return getResources().getString(R.string.str_rcmd_card);
    }

    @Override
    public Drawable getIcon() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getResources().getDrawable(R.drawable.rcmd_card, null);
        }else {
            return getResources().getDrawable(R.drawable.rcmd_card);
        }
    }

    @Override
    public void onPluginClick(String toUid, int type, Bundle data) {
        Intent intent = new Intent(getActivity(), FriendListActivity.class);
        intent.putExtra("type_name", 1);
        intent.putExtra("show_group", false);
        // Writes into the caller's Bundle itself, so the uid is also present in the object the
        // caller passed in.
        data.putString("uid", toUid);
        intent.putExtra("extra", data);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void setIndex(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(this.requestCode == requestCode && data != null && Activity.RESULT_OK == resultCode){
            // Both extras are read without null checks: the picker must return the "extra" Bundle
            // and a Friend under EXTRA_RCMD_CARD.
            final Bundle extra = data.getBundleExtra("extra");
            final String uid = extra.getString("uid");
            Friend friend = (Friend) data.getSerializableExtra(EXTRA_RCMD_CARD);
            InternetClient internetClient = InternetClient.getInstance(getActivity());
            GetUserInfoRequest request = new GetUserInfoRequest(friend.getUserId());
            final RequestBase request1 = new PublicRequest(request);
            internetClient.postRequest(request1, new InternetClient.NetworkCallback<String>() {
                @Override
                public void onSuccess(RequestBase<String> requestBase, String json) {
                    // A code of 0 from handleErrorResponse counts as success; any other code drops
                    // the response, and no card is sent.
                    int code = Tool.handleErrorResponse(json);
                    if (code == 0) {
                        UserInfo record = JsonParser.parseUserInfo(json);
                        // uid is the chat partner captured before the request, not the recommended
                        // friend, whose data travels inside record.
                        sendCard(record, uid);
                    }
                }

                @Override
                public void onFailed(RequestBase requestBase, NetworkResponse networkResponse) {

                }
            });

        }
    }

    private void sendCard(UserInfo record, String uid) {
        if (getActivity() instanceof GroupChatActivity) {
            try {
                // Failures in JSON building or MQTT sending are printed and reported with a short
                // toast.
                MqttChatModel.getInstance().sendRcmdMessage(record, ((GroupChatActivity) getActivity()).channelId, ((GroupChatActivity) getActivity()).groupId, 8);
            } catch (JSONException | MqttInitException | MqttException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            //推荐名片
            ChatPacketExtension.PCData pcData = new ChatPacketExtension.PCData();
            // Card fields come from the fetched profile; v is fixed at 1.
            pcData.v = 1;
            pcData.rcmIcon = record.imgUrlSmall;
            pcData.rcmUid = record.uid;
            pcData.rcmName = record.name;
            pcData.rcmGender = record.gender;
            if(!TextUtils.isEmpty(record.desc)){
                // Only the text before the first "/" is kept, then the location is appended after
                // a space: desc "a/b/c" with location "x" gives "a x". With an empty desc, rcmDesc
                // stays unset and the location is ignored.
                String[] descs = record.desc.split("/");
                StringBuilder  normalDesc = new StringBuilder ();
                normalDesc.append(descs[0]);

                if(!TextUtils.isEmpty(record.location)) {
                    normalDesc.append(" ");
                    normalDesc.append(record.location);
                }
                pcData.rcmDesc = normalDesc.toString();
            }
            XMPPCmdHelper.sendRcmdCard(getActivity(), uid, pcData);
        }
    }
}
