package com.zalvotec.protocol.push;

import android.content.Context;

import com.hwangjr.rxbus.RxBus;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.zalvotec.model.PushModel;
import com.zalvotec.who.event.MessageEvent;
import com.zalvotec.who.event.rx.BadgeEvent;

import de.greenrobot.event.EventBus;

/**
 * Receives pushes: a message carries the key of the red-dot badge it sets, which is kept and
 * posted to the screens that show it; the messages tab's dot (key "3") follows the unread state.
 */
public class PushReceiver extends PushMessageReceiver {
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        PushModel.getInstance().setBadge(message.getContent());
        BadgeEvent event = new BadgeEvent();
        event.visible = true;
        RxBus.get().post(message.getContent(), event);
        EventBus.getDefault().post(new MessageEvent());
    }
}
