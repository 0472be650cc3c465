/*
 * Shows the user's favourite emojis, read from FavoriateEmojiModel into a list that the grid's
 * adapter reads directly, and reloads them whenever a FavoriateEmojiEvent arrives. A tap on
 * position 0 opens EmojiFunActivity. A tap on any other position sends that emoji's large URL,
 * over MQTT when the host is a GroupChatActivity and through QiniuUtils otherwise. The chat target
 * and the extra bundle come in through the fragment arguments built by newInstance. The EventBus
 * registration lasts from onCreate to onDestroy, so events can arrive while the fragment has no
 * view.
 */
package com.zalvotec.who.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalvotec.common.util.QiniuUtils;
import com.zalvotec.model.FavoriateEmojiModel;
import com.zalvotec.model.MqttChatModel;
import com.zalvotec.protocol.db.dao.FavoriateEmoji;
import com.zalvotec.protocol.mqtt.exception.MqttInitException;
import com.zalvotec.who.App;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.EmojiFunActivity;
import com.zalvotec.who.activity.GroupChatActivity;
import com.zalvotec.who.event.FavoriateEmojiEvent;

import de.greenrobot.event.EventBus;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite emojis page of the smileys panel. The first cell opens the recommended emojis to
 * add more; a tap on a favourite sends it as a picture to the chat.
 */
public class FavoriteEmojiFragment extends Fragment {

    /**
     * The chat target passed to QiniuUtils for chats that are not group chats.
     */
    private String uid;
    /**
     * May be null; its "metaData" string, if any, goes with each send that is not to a group chat.
     */
    private Bundle args;
    /**
     * Refilled in place by loadEmojis, so the adapter always reads the current contents.
     */
    private List<FavoriateEmoji> emojis = new ArrayList<>();
    private BaseAdapter adapter;

    /**
     * Kept in the arguments so the system can restore them when it recreates the fragment.
     */
    public static FavoriteEmojiFragment newInstance(String uid, Bundle bundle) {
        Bundle args = new Bundle();
        args.putString("uid", uid);
        args.putBundle("bundle", bundle);
        FavoriteEmojiFragment fragment = new FavoriteEmojiFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = getArguments().getString("uid");
        args = getArguments().getBundle("bundle");
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        GridView grid = (GridView) inflater.inflate(R.layout.fragment_favorite_emoji, container, false);
        adapter = new FavoriteAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    startActivity(new Intent(getActivity(), EmojiFunActivity.class));
                } else {
                    sendEmoji(emojis.get(position));
                }
            }
        });
        loadEmojis();
        return grid;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The adapter is null until the first onCreateView, and loadEmojis needs it; a skipped reload
     * is made up when the view is created.
     */
    public void onEventMainThread(FavoriateEmojiEvent event) {
        if (adapter != null) {
            loadEmojis();
        }
    }

    private void loadEmojis() {
        // Clears before adding so that a reload does not duplicate entries.
        emojis.clear();
        emojis.addAll(FavoriateEmojiModel.getInstance().getAllFavoriateEmojis());
        adapter.notifyDataSetChanged();
    }

    private void sendEmoji(FavoriateEmoji emoji) {
        if (getActivity() instanceof GroupChatActivity) {
            GroupChatActivity activity = (GroupChatActivity) getActivity();
            try {
                // The channel and group ids are read from the host activity's fields.
                MqttChatModel.getInstance().sendImageMessage(emoji.getUrlLarge(), activity.channelId, activity.groupId, 1);
            } catch (JSONException e) {
                // Send failures are only printed, and the user sees nothing.
                e.printStackTrace();
            } catch (MqttInitException | MqttException e) {
                e.printStackTrace();
            }
        } else {
            // Passes the application context to the send rather than the activity.
            QiniuUtils.sendImage(getActivity().getApplicationContext(), uid, emoji.getUrlLarge(),
                    args == null ? null : args.getString("metaData"));
        }
    }

    private class FavoriteAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return emojis.size();
        }

        @Override
        public Object getItem(int position) {
            return emojis.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = (ImageView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite_emoji, parent, false));
            if (position == 0) {
                // Cancels any load Glide still has pending for a reused cell, so a late picture
                // cannot replace the add icon.
                Glide.clear(view);
                view.setImageResource(R.drawable.emoji_favorite_add);
            } else {
                // The grid shows getUrl, while sends use getUrlLarge.
                Glide.with(getActivity()).load(emojis.get(position).getUrl()).placeholder(App.sImagePlaceholder).into(view);
            }
            return view;
        }
    }
}
