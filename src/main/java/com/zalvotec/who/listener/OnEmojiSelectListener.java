package com.zalvotec.who.listener;

import com.zalvotec.protocol.db.dao.FavoriateEmoji;

/**
 * Told when an emoji of a grid in select mode is checked or unchecked.
 */
public interface OnEmojiSelectListener {
    void onEmojiSelected(FavoriateEmoji emoji);

    void onEmojiDeselected(FavoriateEmoji emoji);
}
