/*
 * Gift plugin that opens RomanticActivity for the chat partner given at click time; title and icon
 * come from resources, and getType reports 0.
 */
package com.zalvotec.who.message.plugin;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zalvotec.who.R;
import com.zalvotec.who.activity.RomanticActivity;
import com.zalvotec.who.message.interfaces.PluginInteract;

public class GiftPluginFragment extends Fragment implements PluginInteract {
    private int index;

    @Override
    public String getTitle() {
        return getResources().getString(R.string.str_send_gift);
    }

    @Override
    public Drawable getIcon() {
        return getResources().getDrawable(R.drawable.gift);
    }

    @Override
    public void onPluginClick(String toUid, int type, Bundle data) {
        // Only toUid travels with the intent; the chat type and data Bundle are not used, and the
        // index from setIndex is only stored.
        Intent giftIntent = new Intent(getActivity(), RomanticActivity.class);
        giftIntent.putExtra("toUid", toUid);
        startActivity(giftIntent);
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int getType() {
        return 0;
    }
}
