/*
 * Grid adapter over favourite emojis with a caller-given cell layout that must contain the
 * emoji_fun and check views. In SINGLE mode, the default, the check view is hidden. In MULTIPLE
 * mode it shows the emoji's extra1 flag, and a tap flips it, stores 1 or 0 back on the emoji
 * object and reports the change to the select listener. Selection state lives only in the emoji
 * objects.
 */
package com.zalvotec.who.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.beldavia.bean.PicSelectMode;
import com.bumptech.glide.Glide;
import com.zalvotec.protocol.db.dao.FavoriateEmoji;
import com.zalvotec.who.App;
import com.zalvotec.who.R;
import com.zalvotec.who.listener.OnEmojiSelectListener;

import java.util.List;

/**
 * The grid of favourite emojis. In MULTIPLE mode each cell has a check box; extra1 1 means
 * checked.
 */
public class EmojiManagerAdapter extends BaseAdapter {
    private final Context context;
    private final List<FavoriateEmoji> emojis;
    private final int layoutRes;
    private PicSelectMode selectMode = PicSelectMode.SINGLE;
    private OnEmojiSelectListener selectListener;

    public EmojiManagerAdapter(Context context, List<FavoriateEmoji> emojis, int layoutRes) {
        this.context = context;
        this.emojis = emojis;
        this.layoutRes = layoutRes;
    }

    /**
     * The setter doesn't notify, so the mode takes effect on the next redraw.
     */
    public void setSelectMode(PicSelectMode selectMode) {
        this.selectMode = selectMode;
    }

    public void setSelectListener(OnEmojiSelectListener selectListener) {
        this.selectListener = selectListener;
    }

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
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutRes, parent, false);
        final FavoriateEmoji emoji = emojis.get(position);
        Glide.with(context).load(emoji.getUrl()).centerCrop().placeholder(App.sImagePlaceholder)
                .into((ImageView) view.findViewById(R.id.emoji_fun));
        final ImageView checkImage = (ImageView) view.findViewById(R.id.check);
        if (selectMode == PicSelectMode.MULTIPLE) {
            checkImage.setVisibility(View.VISIBLE);
            // The check image is set on every bind because the cell may be reused from another
            // emoji.
            checkImage.setImageResource(isChecked(emoji) ? R.drawable.rcmd_emoji_check : R.drawable.rcmd_emoji_uncheck);
            checkImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the stored flag rather than the shown image, so the state stays with
                    // the emoji across reused cells.
                    boolean checked = !isChecked(emoji);
                    emoji.setExtra1(checked ? 1 : 0);
                    checkImage.setImageResource(checked ? R.drawable.rcmd_emoji_check : R.drawable.rcmd_emoji_uncheck);
                    if (selectListener != null) {
                        if (checked) {
                            selectListener.onEmojiSelected(emoji);
                        } else {
                            selectListener.onEmojiDeselected(emoji);
                        }
                    }
                }
            });
        } else {
            checkImage.setVisibility(View.GONE);
            // The listener is removed so a cell reused from MULTIPLE mode stops toggling.
            checkImage.setOnClickListener(null);
        }
        return view;
    }

    private boolean isChecked(FavoriateEmoji emoji) {
        // extra1 is an object that may be null; null, or any value other than 1, counts as
        // unchecked.
        return emoji.getExtra1() != null && emoji.getExtra1() == 1;
    }
}
