/*
 * Adds a gallery action: it asks the system for any image via ACTION_GET_CONTENT, crops the chosen
 * image, then passes the crop to an upload helper. The pick result arrives under the request code
 * from setIndex and the crop result under 10010, both handled in onActivityResult. requestCode,
 * toUid and metaData survive recreation through the saved-instance Bundle, while cropPath is only
 * used inside the pick round. A room switch bit can refuse the action before the picker opens.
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

public class GalleryPluginFragment extends Fragment implements PluginInteract {

    private String cropPath;
    /**
     * Set by setIndex; it must differ from 10010, or the crop result would be read as a new pick.
     */
    private int requestCode;

    private String toUid;
    private int roomFuncSwitch;
    private String metaData;

    @Override
    public String getTitle() {
        return getResources().getString(R.string.str_xiangce);
    }

    @Override
    public Drawable getIcon() {
        return getResources().getDrawable(R.drawable.new_gallery);
    }

    @Override
    public void onPluginClick(String toUid, int type, Bundle data) {
        metaData = data.getString("metaData");
        roomFuncSwitch = data.getInt("room_func_switch");
        // bit 1 of the room switch blocks pictures
        if (1 == (roomFuncSwitch & 1)) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getResources().getString(R.string.str_donot_send_picture), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (type == 1) {
                // Type 1 chats announce the selection with a group message of kind "0" before the
                // picker opens.
                XMPPCmdHelper.sendGroupMessage(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.inputting_select_photo), "0");
            }

            try {
                this.toUid = toUid;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Started from the fragment so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(intent, requestCode);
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
            requestCode = savedInstanceState.getInt("requestCode");
            toUid = savedInstanceState.getString("toUid");
            metaData = savedInstanceState.getString("metaData");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("requestCode", requestCode);
        outState.putString("toUid", toUid);
        outState.putString("metaData", metaData);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.requestCode == requestCode && data != null && Activity.RESULT_OK == resultCode) {
            cropPath = SubDirPathManager.tryToFetchPath(getActivity().getApplicationContext(), "crop") + "/crop_" + System.currentTimeMillis() + ".jpg";
            // Unlike the camera plugin, the crop is not forced square; the source is the content
            // URI returned by the picker, and the output is a timestamped file under the "crop"
            // directory.
            Crop.of(data.getData(), Uri.fromFile(new File(cropPath))).start(getActivity(), this, 10010);
        } else if (requestCode == 10010 && data != null && Activity.RESULT_OK == resultCode) {
            // Group chats upload with channel and group ids; any other host uploads for toUid with
            // metaData.
            if (getActivity() instanceof GroupChatActivity) {
                QiniuUtils.uploadGroupImage(getActivity(), ((GroupChatActivity) getActivity()).channelId, ((GroupChatActivity) getActivity()).groupId, Crop.getOutput(data).getPath());
            } else {
                QiniuUtils.uploadImage(getActivity(), toUid, Crop.getOutput(data).getPath(), metaData);
            }
        }
    }
}
