package com.zalvotec.who.message.interfaces;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

/**
 * A button of the plugin panel. The type tells the chats it fits: 0 one-to-one, 1 game room, 2 any.
 */
public interface PluginInteract {
    String getTitle();

    Drawable getIcon();

    void onPluginClick(String toUid, int type, Bundle data);

    void setIndex(int index);

    int getType();
}
