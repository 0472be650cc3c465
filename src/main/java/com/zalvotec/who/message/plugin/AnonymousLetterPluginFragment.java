/*
 * Plugin entry that opens AnonymousMailActivity for the current chat partner; it takes its title
 * and icon from resources and reports type 0 to whoever builds the plugin list.
 */
package com.zalvotec.who.message.plugin;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zalvotec.who.R;
import com.zalvotec.who.activity.AnonymousMailActivity;
import com.zalvotec.who.message.interfaces.PluginInteract;

public class AnonymousLetterPluginFragment extends Fragment implements PluginInteract {
    @Override
    public String getTitle() {
        return getString(R.string.str_anonymous_letter);
    }

    @Override
    public Drawable getIcon() {
        return getResources().getDrawable(R.drawable.anonymous_letter);
    }

    @Override
    public void onPluginClick(String toUid, int type, Bundle data) {
        // Only toUid is forwarded; the type and data Bundle passed in are ignored, so this plugin
        // acts the same in every chat kind.
        Intent intent = new Intent(getActivity(), AnonymousMailActivity.class);
        intent.putExtra("toUid", toUid);
        startActivity(intent);
    }

    @Override
    public void setIndex(int index) {

    }

    @Override
    public int getType() {
        return 0;
    }
}
