/*
 * Feeds a RecyclerView grid of favorite emoji images, followed by one footer row whose "more" text
 * asks a listener to refresh. In single-select mode, tapping an image opens FavorEmojiPreActivity
 * with the whole list and the tapped position. In multiple-select mode, a check icon toggles each
 * emoji's extra1 flag between 1 and 0 and reports the change to OnEmojiSelectListener.
 * getItemViewType treats every position past the last emoji as the footer.
 */
package com.zalvotec.who.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.beldavia.bean.PicSelectMode;
import com.zalvotec.protocol.db.dao.FavoriateEmoji;
import com.zalvotec.who.App;
import com.zalvotec.who.R;
import com.zalvotec.who.activity.FavorEmojiPreActivity;
import com.zalvotec.who.listener.OnEmojiSelectListener;

import java.io.Serializable;
import java.util.List;

public class EmojiFunAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<FavoriateEmoji> emojis;
    private LayoutInflater inflater;
    private OnRefreshEmojiListener refreshListener;
    private OnEmojiSelectListener selectListener;
    public static final int VIEW_TYPE_CONTENT = 1;
    public static final int VIEW_TYPE_BOTTOM = 2;
    //是否需要footer
    private int hasFooter = 1;
    /**
     * Read on each bind, so a change made through setSelectMode appears on rows only once they are
     * bound again.
     */
    private PicSelectMode selectMode = PicSelectMode.SINGLE;

    public EmojiFunAdapter(Context context, List<FavoriateEmoji> emojis) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.emojis = emojis;
    }

    public void setSelectMode(PicSelectMode selectMode) {
        this.selectMode = selectMode;
    }

    public void setSelectListener(OnEmojiSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setRefreshListener(OnRefreshEmojiListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public int getEmojiCount() {
        return emojis.size();
    }

    /**
     * hasFooter serves both as a flag and as the number of footer rows. With 5 emojis and
     * hasFooter 1, positions 0 to 4 are content and position 5 is the footer.
     */
    public boolean isFooterPosition(int position) {
        return hasFooter != 0 && position >= getEmojiCount();
    }

    @Override
    public int getItemViewType(int position) {
        int count = getEmojiCount();
        if (hasFooter != 0 && position >= count) {
            return VIEW_TYPE_BOTTOM;
        }
        return VIEW_TYPE_CONTENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_CONTENT) {
            return new ContentViewHolder(inflater.inflate(R.layout.item_emoji_fun, parent, false));
        } else if (viewType == VIEW_TYPE_BOTTOM) {
            return new BottomViewHolder(inflater.inflate(R.layout.grid_footer_view, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ContentViewHolder) {
            // Footer holders never reach this branch, so position here is always below
            // emojis.size().
            final FavoriateEmoji emoji = emojis.get(position);
            Glide.with(context)
                    .load(emoji.getUrl()).centerCrop().placeholder(App.sImagePlaceholder).into(((ContentViewHolder) holder).emojiImage);
            if (selectMode == PicSelectMode.SINGLE) {
                ((ContentViewHolder) holder).checkImage.setVisibility(View.GONE);
                //显示大图
                ((ContentViewHolder) holder).emojiImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, FavorEmojiPreActivity.class);
                        // The list is cast to Serializable, so the List implementation given to
                        // the constructor must be serializable for this cast to succeed.
                        intent.putExtra("emoji_list", (Serializable) emojis);
                        intent.putExtra("position", position);
                        context.startActivity(intent);
                    }
                });
            } else if (selectMode == PicSelectMode.MULTIPLE) {
                ((ContentViewHolder) holder).checkImage.setVisibility(View.VISIBLE);
                // extra1 serves as the selection flag. A value of 1 draws the checked icon, and
                // any other value draws the unchecked one.
                if (emoji != null) {
                    //如果是选中的
                    if (emoji.getExtra1() == 1) {
                        ((ContentViewHolder) holder).checkImage.setImageResource(R.drawable.rcmd_emoji_check);
                    } else {
                        ((ContentViewHolder) holder).checkImage.setImageResource(R.drawable.rcmd_emoji_uncheck);
                    }
                    ((ContentViewHolder) holder).checkImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //选中的情况下，取消选中
                            if (emoji.getExtra1() == 1) {
                                ((ContentViewHolder) holder).checkImage.setImageResource(R.drawable.rcmd_emoji_uncheck);
                                // The flag is changed on the emoji object itself, so the choice
                                // survives rebinds and is visible to anyone holding the same list.
                                // The listener is told only after the flag has changed.
                                emoji.setExtra1(0);
                                if (selectListener != null) {
                                    selectListener.onEmojiDeselected(emoji);
                                }
                            } else {
                                ((ContentViewHolder) holder).checkImage.setImageResource(R.drawable.rcmd_emoji_check);
                                emoji.setExtra1(1);
                                if (selectListener != null) {
                                    selectListener.onEmojiSelected(emoji);
                                }
                            }
                        }
                    });
                }
            }
        } else if (holder instanceof BottomViewHolder) {
            ((BottomViewHolder) holder).moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a refresh listener, tapping the footer does nothing.
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Adds hasFooter to the emoji count, so an empty list still yields one row: the footer.
        return getEmojiCount() + hasFooter;
    }

    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        ImageView emojiImage;
        ImageView checkImage;

        public ContentViewHolder(View view) {
            super(view);
            emojiImage = (ImageView) view.findViewById(R.id.emoji_fun);
            checkImage = (ImageView) view.findViewById(R.id.check);
        }
    }

    public static class BottomViewHolder extends RecyclerView.ViewHolder {

        TextView moreText;

        public BottomViewHolder(View view) {
            super(view);
            moreText = (TextView) view.findViewById(R.id.more_emoji);
        }
    }

    public interface OnRefreshEmojiListener {
        void onRefresh();
    }
}
