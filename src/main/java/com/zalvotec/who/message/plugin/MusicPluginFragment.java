/*
 * Song-request plugin: a click either refuses with a toast when the room switch blocks songs or
 * opens KTVActivity. For type 2 chats it forwards the raw metaData JSON to that activity, but only
 * after checking that it parses to SPMetaData of type 1.
 */
package com.zalvotec.who.message.plugin;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.KTVActivity;
import com.zalvotec.who.message.SPMetaData;
import com.zalvotec.who.message.interfaces.PluginInteract;

public class MusicPluginFragment extends Fragment implements PluginInteract {
    private int index;
    private int roomFuncSwitch;
    @Override
    public String getTitle() {
        return getResources().getString(R.string.str_diangeka);
    }

    @Override
    public Drawable getIcon() {
        // API 21 and up pass a null theme to getDrawable; earlier levels use the one-argument
        // call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getResources().getDrawable(R.drawable.new_music, null);
        }else {
            return getResources().getDrawable(R.drawable.new_music);
        }
    }

    @Override
    public void onPluginClick(String toUid, int type, Bundle data) {
        // A missing key reads as 0, so songs are allowed by default.
        roomFuncSwitch = data.getInt("room_func_switch");
        // bit 2 of the room switch blocks song requests
        if(2 == (roomFuncSwitch & 2)){
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getResources().getString(R.string.str_donot_select_song), Toast.LENGTH_SHORT).show();
            }
        }else {
            Intent kTVIntent = new Intent(getActivity(), KTVActivity.class);
            if(type == 2){
                // The parsed object serves only as a check; the extra carries the original string,
                // so KTVActivity must parse it again. Other chat types or metadata kinds open
                // KTVActivity with no extra.
                SPMetaData spMetaData = new Gson().fromJson(data.getString("metaData"), SPMetaData.class);
                if(spMetaData != null && 1 == spMetaData.type ){
                    kTVIntent.putExtra("metaData", data.getString("metaData"));
                }
            }
            startActivity(kTVIntent);
        }
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int getType() {
        return 1;
    }
}
