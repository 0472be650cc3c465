/*
 * A ListView adapter that renders game chat log entries as rows of a name plus one of four content
 * kinds, chosen by each entry's type: text, image, voice clip or dice result. Taps and long
 * presses on a name go to the OnCallbackListener given through setCallbackListener. Voice playback
 * state lives in the shared playingUrl field. toggleSound stops any current clip, downloads and
 * plays the new one, and posts message 0 to the handler. The handler then calls
 * notifyDataSetChanged, so getView redraws the playing row with an animated icon and the others
 * with a static one.
 */
package com.zalvotec.who.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.michael.corelib.filedownload.DownloadRequest;
import com.michael.corelib.filedownload.DownloadResponse;
import com.michael.corelib.filedownload.FileDownloader;
import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.common.util.ImageLoaderUtils;
import com.zalvotec.common.util.sound.AMRSoundUtils;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.PlayGameFragmentActivity;

import java.util.List;

public class SmallChatListAdapter extends android.widget.BaseAdapter
{
    /**
     * Receives name click and long-click events; the row handlers call it without a null check, so
     * it must be set before any row can be tapped.
     */
    private OnCallbackListener mListener;
    private Context context;
    /**
     * The caller's list, kept as given; getCount and getView read it on every call, so caller
     * changes appear after notifyDataSetChanged.
     */
    private List<PlayGameFragmentActivity.ChatLog> logs;
    /**
     * Dice faces indexed by result minus one, so a dice entry whose content is "4" shows
     * images[3], dice_4.
     */
    private int[] images = new int[]{R.drawable.dice_1, R.drawable.dice_2, R.drawable.dice_3, R.drawable.dice_4,
            R.drawable.dice_5, R.drawable.dice_6};


    /**
     * URL of the voice clip treated as playing, or null; getView compares each voice row's content
     * to it to pick the animated or the static icon.
     */
    String playingUrl;

    public SmallChatListAdapter(Context context, List<PlayGameFragmentActivity.ChatLog> data)
    {
        this.context = context;
        this.logs = data;
    }

    public void setCallbackListener(OnCallbackListener listener)
    {
        this.mListener = listener;
    }

    @Override
    public int getCount()
    {
        return logs.size();
    }

    /**
     * Rows are read from logs by position inside getView, not through getItem or getItemId.
     */
    @Override
    public Object getItem(int i)
    {
        return null;
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    private final int viewType = 0;

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup)
    {
        // Reuses the holder stored in the view's tag, so findViewById runs only once per inflated
        // row.
        ViewHolder holder = null;
        if (view == null)
        {
            view = LayoutInflater.from(context).inflate(R.layout.item_lv_small_chat, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else
        {
            holder = (ViewHolder) view.getTag();
        }

        // The host colour applies only to host entries that are not the last row; with 5 entries,
        // a host entry at position 4 still gets the user colour.
        if (position != (logs.size() - 1) && logs.get(position).isHost)
        {
            holder.tvContent.setTextColor(context.getResources().getColor(R.color.small_chat_host));
        } else
        {
            holder.tvContent.setTextColor(context.getResources().getColor(R.color.small_chat_user));
        }

        String name = logs.get(position).userName;
        holder.tvName.setText(name + ": ");
        //点击名字
        holder.tvName.setTag(position);
        // Listeners are set again on every bind, so a recycled view always reports the uid of the
        // row it currently shows.
        holder.tvName.setOnClickListener(new View.OnClickListener()
        {
            final int pos = position;

            @Override
            public void onClick(View view)
            {
                mListener.onUserClick(logs.get(pos).uid);
            }
        });
        holder.tvName.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                int pos = position;
                mListener.onUserLongClick(logs.get(pos).userName);
                return true;
            }
        });
        // Each branch sets all four content views' visibility, because a recycled row keeps
        // whatever the previous row showed; a type outside 0 to 3 leaves that earlier state
        // unchanged.
        if (logs.get(position).type == 0)
        {
            holder.tvContent.setVisibility(View.VISIBLE);
            holder.ivAvatar.setVisibility(View.GONE);
            holder.ivSound.setVisibility(View.GONE);
            holder.ivDice.setVisibility(View.GONE);
            // The text view repeats the name before the message, e.g. "Ann: hi".
            holder.tvContent.setText(logs.get(position).userName + ": " + logs.get(position).content);
        } else if (logs.get(position).type == 1)
        {
            holder.tvContent.setVisibility(View.GONE);
            holder.ivAvatar.setVisibility(View.VISIBLE);
            holder.ivSound.setVisibility(View.GONE);
            holder.ivDice.setVisibility(View.GONE);
            // The whole content string is used as the image URL, drawn with a corner radius of 10.
            ImageLoaderUtils.loadRoundedImage(context, Glide.with(context), logs.get(position).content, holder.ivAvatar, 10);
            holder.ivAvatar.setOnClickListener(new View.OnClickListener()
            {
                final int pos = position;

                @Override
                public void onClick(View v)
                {
                    // Content is split on "###" and its first two parts go to openImage; "a###b"
                    // gives "a" and "b", while content without the separator leaves tmp[1] out of
                    // range.
                    String[] tmp = logs.get(pos).content.split("###");
                    AppRuntimeUtils.openImage((Activity) context, tmp[0], tmp[1]);
                }
            });
        } else if (logs.get(position).type == 2)
        {
            holder.tvContent.setVisibility(View.GONE);
            holder.ivAvatar.setVisibility(View.GONE);
            holder.ivSound.setVisibility(View.VISIBLE);
            holder.ivDice.setVisibility(View.GONE);
            holder.ivSound.setOnClickListener(new View.OnClickListener()
            {
                final int pos = position;

                @Override
                public void onClick(View v)
                {
                    toggleSound(logs.get(pos).content);
                }
            });
            // Only the row whose content equals playingUrl is drawn as playing; an empty content
            // never matches.
            if (!TextUtils.isEmpty(logs.get(position).content) && logs.get(position).content.equals(playingUrl))
            {
                holder.ivSound.setImageResource(R.drawable.sound_left_play_small);
                // The cast requires sound_left_play_small to be an animation drawable; the
                // animation is started here because setting the resource alone does not run it.
                AnimationDrawable mAnimiDrawable = (AnimationDrawable) holder.ivSound.getDrawable();
                if (mAnimiDrawable != null)
                {
                    mAnimiDrawable.start();
                }
            } else
            {
                holder.ivSound.setImageResource(R.drawable.ads3);
            }
        } else if (logs.get(position).type == 3)
        {
            holder.tvContent.setVisibility(View.GONE);
            holder.ivAvatar.setVisibility(View.GONE);
            holder.ivSound.setVisibility(View.GONE);
            holder.ivDice.setVisibility(View.VISIBLE);
            // Content must parse to 1 through 6; "6" selects images[5], while a non-number throws
            // NumberFormatException and 0 or 7 fall outside the array.
            int result = Integer.parseInt(logs.get(position).content);
            holder.ivDice.setImageResource(images[result - 1]);
        }
        return view;
    }


    /**
     * Caches one row's child views; it is created once per inflated view and kept in its tag.
     */
    class ViewHolder
    {
        public TextView tvName;
        public TextView tvContent;
        public ImageView ivAvatar;
        public ImageView ivSound;
        public ImageView ivDice;

        public ViewHolder(View rootView)
        {
            this.tvName = (TextView) rootView.findViewById(R.id.tv_name);
            this.tvContent = (TextView) rootView.findViewById(R.id.tv_content);
            this.ivAvatar = (ImageView) rootView.findViewById(R.id.iv);
            this.ivSound = (ImageView) rootView.findViewById(R.id.iv_sound);
            this.ivDice = (ImageView) rootView.findViewById(R.id.iv_dice);
        }

    }

    /**
     * Created with no Looper argument, so it runs on the thread that built the adapter; download
     * and playback callbacks send message 0 here to redraw the list on that thread.
     */
    Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                    SmallChatListAdapter.this.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * An empty URL is ignored. Otherwise the current clip is stopped first, so at most one plays;
     * tapping the playing clip only stops it, and tapping another starts a download and then
     * playback of that one.
     */
    private void toggleSound(final String url)
    {
        if (!TextUtils.isEmpty(url))
        {
            AMRSoundUtils.getInstance().stopPlay((com.zalvotec.common.util.sound.AMRSoundUtils.PlayStatusInterface) null);
            if (url.equals(playingUrl))
            {
                playingUrl = null;
                // Redraws so the stopped row goes back to its static icon.
                handler.sendEmptyMessage(0);
            } else
            {
                // Marked as playing before the download finishes; the row only animates once
                // onDownloadFinished sends the refresh.
                playingUrl = url;
                if (!TextUtils.isEmpty(url))
                {

                    FileDownloader.getInstance().postRequest(new DownloadRequest(url, new DownloadRequest.DownloadListener()
                    {
                        @Override
                        public void onDownloadProcess(int rate, int total)
                        {

                        }

                        @Override
                        public void onDownloadFinished(int id, Object download)
                        {
                            // A null result means the download failed; then only the else branch
                            // runs, clearing the state and redrawing.
                            if (download != null)
                            {
                                handler.sendEmptyMessage(0);
                                DownloadResponse response = (DownloadResponse) download;
                                AMRSoundUtils.getInstance().play(response.getRawLocalPath(),
                                        new com.zalvotec.common.util.sound.AMRSoundUtils.PlayStatusInterface()
                                        {

                                            @Override
                                            public void onPlayStatusChanged(String message, int status)
                                            {
                                                // Status 1000 is ignored; on 1001 this clip's
                                                // playing state is cleared and the list redrawn, and
                                                // any other status does nothing.
                                                if (status != 1000)
                                                {
                                                    if (status == 1001)
                                                    {
                                                        // Cleared only if this clip is still the current
                                                        // one, so a later tap on another clip keeps its own
                                                        // state.
                                                        if (url.equals(playingUrl))
                                                        {
                                                            playingUrl = null;
                                                        }
                                                        handler.sendEmptyMessage(0);
                                                    }
                                                }

                                            }
                                        });
                            } else
                            {
                                // Same guard as on playback end: a failed download of an older
                                // clip must not clear a newer clip's state.
                                if (url.equals(playingUrl))
                                {
                                    playingUrl = null;
                                }
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }));
                }
            }
        }
    }

    /**
     * Implemented by the screen hosting the chat; long clicks pass the display name, plain clicks
     * pass the uid.
     */
    public interface OnCallbackListener
    {
        void onUserLongClick(String name);

        void onUserClick(String uid);
    }
}
