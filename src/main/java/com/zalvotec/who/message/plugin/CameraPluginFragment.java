/*
 * Adds a camera action to the chat plugin panel: it takes a photo into a timestamped file, crops
 * it to a square, then hands the crop to an upload helper. Control runs in two result rounds, both
 * landing in onActivityResult: the capture answers under the index given by setIndex and the crop
 * answers under 10086. photoPath, requestCode, toUid and metaData go through the saved-instance
 * Bundle so the later rounds still find them after recreation. A room switch bit can refuse the
 * whole action before any capture starts.
 */
package com.zalvotec.who.message.plugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.michael.corelib.coreutils.SubDirPathManager;
import com.zalvotec.common.util.QiniuUtils;
import com.zalvotec.common.util.XMPPCmdHelper;
import com.zalvotec.common.widget.crop.Crop;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.GroupChatActivity;
import com.zalvotec.who.message.interfaces.PluginInteract;

import java.io.File;

public class CameraPluginFragment extends Fragment implements PluginInteract {
    private String photoPath;

    /**
     * Request code for the capture step, set by setIndex; it must differ from 10086, or
     * onActivityResult would treat the crop result as a fresh capture.
     */
    int requestCode;
    String toUid;
    private int roomFuncSwitch;
    private String metaData;

    @Override
    public String getTitle() {
        return getResources().getString(R.string.str_paizhao);
    }

    @Override
    public Drawable getIcon() {
        return getResources().getDrawable(R.drawable.new_camera);
    }

    @Override
    public void onPluginClick(String toUid, int type, Bundle data) {
        // Both values come from the caller's Bundle; a missing room_func_switch reads as 0, which
        // lets pictures through.
        metaData = data.getString("metaData");
        roomFuncSwitch = data.getInt("room_func_switch");
        // bit 1 of the room switch blocks pictures
        if (1 == (roomFuncSwitch & 1)) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getResources().getString(R.string.str_donot_send_picture), Toast.LENGTH_SHORT).show();
            }
        } else {
            if(type == 1) {
                // In type 1 chats a group message is sent before the camera opens, using the
                // resource text and message kind "0".
                XMPPCmdHelper.sendGroupMessage(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.inputting_select_photo), "0");
            }

            try {
                this.toUid = toUid;
                // The name is built as the camera directory + "chat_" + current millis + ".jpg",
                // so successive photos get separate files.
                photoPath = SubDirPathManager.tryToFetchPath(getActivity().getApplicationContext(),
                        "camera") + "chat_" + System.currentTimeMillis() + ".jpg";
                Crop.captureImage(getActivity(), this, photoPath,
                        this.requestCode);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setIndex(int index) {
        requestCode = index;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
            requestCode = savedInstanceState.getInt("requestCode");
            toUid = savedInstanceState.getString("toUid");
            metaData = savedInstanceState.getString("metaData");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
        outState.putInt("requestCode", requestCode);
        outState.putString("toUid", toUid);
        outState.putString("metaData", metaData);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // photoPath is only set in onPluginClick, so this branch depends on the capture started
        // there; it is kept with the request code and target when the fragment is recreated.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            // The first round reads the photo from photoPath rather than from the result Intent,
            // so it does not require data; the crop is written to a new timestamped file in the
            // "crop" directory and forced square.
            String cropPath = SubDirPathManager.tryToFetchPath(getActivity().getApplicationContext(), "crop") + "crop_" + System.currentTimeMillis() + ".jpg";
            Crop.of(Uri.fromFile(new File(photoPath)), Uri.fromFile(new File(cropPath))).asSquare(true).start(getActivity(), this, 10086);
        }else if (requestCode == 10086 && data != null && Activity.RESULT_OK == resultCode) {
            // Group chats upload with the activity's channel and group ids; every other host
            // uploads for toUid with metaData attached.
            if(getActivity() instanceof GroupChatActivity) {
                QiniuUtils.uploadGroupImage(getActivity(),((GroupChatActivity)getActivity()).channelId, ((GroupChatActivity)getActivity()).groupId, Crop.getOutput(data).getPath());
            }else {
                QiniuUtils.uploadImage(getActivity(), toUid, Crop.getOutput(data).getPath(), metaData);
            }
        }
    }

}
