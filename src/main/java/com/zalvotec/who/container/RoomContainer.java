/*
 * Keeps the room screen as its listener between attach and detach, and handles three kinds of room
 * message for it. A chat message is parsed and appended to the caller's list, after which the
 * listener scrolls the chat. A flower adds a temporary image to the root view and animates it
 * away. A song message gives a URL that is downloaded and handed to KTVService to play.
 */
package com.zalvotec.who.container;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.beldavia.bean.ChatMessage;
import com.michael.corelib.filedownload.DownloadRequest;
import com.michael.corelib.filedownload.DownloadResponse;
import com.michael.corelib.filedownload.FileDownloader;
import com.zalvotec.protocol.manager.KTVService;
import com.zalvotec.protocol.mqtt.bean.MqttRevMessage;
import com.zalvotec.who.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a game room does with the room messages that change its screen: chat lines, flowers and
 * songs. The screen attaches itself while it is open.
 */
public class RoomContainer {

    /**
     * Null while no screen is attached; addChatMessage checks it, so a chat line that arrives
     * after detach still reaches the list but causes no scroll.
     */
    private RoomContainerListener listener;

    public void attach(RoomContainerListener listener) {
        this.listener = listener;
    }

    /**
     * Called when the screen goes away, so this object no longer holds a reference to it.
     */
    public void detach() {
        listener = null;
    }

    /**
     * Adds the chat line of a "gChat" message to the list and shows it.
     */
    public void addChatMessage(MqttRevMessage message, List<ChatMessage> messages) {
        // When the body does not parse, the message is dropped and the list stays as it was.
        ChatMessage chatMessage = message.getBody(ChatMessage.class);
        if (chatMessage != null) {
            // The list is changed in place; this method notifies no adapter itself.
            messages.add(chatMessage);
            if (listener != null) {
                listener.scrollChatToBottom();
            }
        }
    }

    /**
     * A flower grows and fades over the room.
     */
    public void showFlowerAnimation(Context context, final ViewGroup rootView, String body) {
        final ImageView flower = new ImageView(context);
        flower.setImageResource(R.drawable.room_flower);
        // The centering works only if rootView is a FrameLayout, since only such a parent reads
        // this gravity.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        rootView.addView(flower, params);
        AnimationSet animation = new AnimationSet(true);
        // The flower scales from half to three times its size around its own centre while it fades
        // from opaque to invisible; true makes both share one interpolator.
        animation.addAnimation(new ScaleAnimation(0.5f, 3f, 0.5f, 3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        animation.addAnimation(new AlphaAnimation(1f, 0f));
        // Both animations run together for 1.5 seconds.
        animation.setDuration(1500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The removal is posted so that it runs after the current drawing pass, not while
                // the parent is still drawing the animation's last frame.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        rootView.removeView(flower);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        flower.startAnimation(animation);
    }

    /**
     * Downloads the song a "song" message names (its body's "url") and plays it in KTVService.
     */
    public void handleSong(final Context context, MqttRevMessage message) {
        String url;
        try {
            // A body that is not JSON, or that has no "url", is logged and ignored: no toast and
            // no download.
            url = new JSONObject(message.getBodyString()).getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The toast appears once the URL has been read, before the download starts.
        Toast.makeText(context, context.getResources().getString(R.string.str_tip_start_download), Toast.LENGTH_SHORT).show();
        FileDownloader.getInstance().postRequest(new DownloadRequest(url, new DownloadRequest.DownloadListener() {
            @Override
            public void onDownloadProcess(int read, int total) {
            }

            @Override
            public void onDownloadFinished(int status, Object response) {
                // Only the response is checked; when it is null, nothing plays.
                if (response != null) {
                    Intent intent = new Intent(context, KTVService.class);
                    // The downloaded file's local path goes to the service under the extra key
                    // "musicPath".
                    intent.putExtra("musicPath", ((DownloadResponse) response).getRawLocalPath());
                    context.startService(intent);
                }
            }
        }));
    }
}
