/*
 * ViewPager adapter that builds one page per emoji and loads its large image. The add button shows
 * only when type is 1 and reports the emoji and its page position. A tap on the picture goes to
 * onPictureClick. Each page view is its own key object: it is added to the container on
 * instantiate and removed on destroy.
 */
package com.zalvotec.who.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalvotec.protocol.db.dao.FavoriateEmoji;
import com.zalvotec.who.App;
import com.zalvotec.who.R;

import java.util.List;

/**
 * Pages of large emojis. Type 1 (recommended emojis) offers an add button on each page; type 2
 * (the favourites themselves) doesn't. A tap on the picture closes the preview.
 */
public class EmojiPreviewAdapter extends PagerAdapter {

    public interface OnEmojiPreviewClickListener {
        void onAddEmoji(FavoriateEmoji emoji, int position);

        void onPictureClick();
    }

    private final Context context;
    private final List<FavoriateEmoji> emojis;
    /**
     * Defaults to 1. Only 1 shows the add button; any other value hides it.
     */
    private int type = 1;
    private OnEmojiPreviewClickListener listener;

    public EmojiPreviewAdapter(Context context, List<FavoriateEmoji> emojis) {
        this.context = context;
        this.emojis = emojis;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOnEmojiPreviewClickListener(OnEmojiPreviewClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the list again after it changed.
     */
    public void refresh() {
        // Works with getItemPosition returning POSITION_NONE, which makes the pager rebuild every
        // live page, for example after an emoji is removed or the type changes.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return emojis.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so key and view are compared by identity.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // No page is kept when the data changes. Every live page is rebuilt, so none shows a stale
        // emoji.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_emoji_preview, container, false);
        final FavoriateEmoji emoji = emojis.get(position);
        ImageView picture = (ImageView) page.findViewById(R.id.emoji_large);
        Glide.with(context).load(emoji.getUrlLarge()).placeholder(App.sImagePlaceholder).into(picture);
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPictureClick();
                }
            }
        });
        View add = page.findViewById(R.id.add_favorite);
        // type is read when the page is built, so changing it shows only after refresh.
        add.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddEmoji(emoji, position);
                }
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
