/*
 * Fills each row of the given layout with a Music item's name, artist and price; the price goes
 * through the str_music_price format string, whose placeholder decides how it prints.
 */
package com.zalvotec.who.adapter;

import android.content.Context;

import com.zalvotec.protocol.db.dao.Music;
import com.zalvotec.who.R;

import java.util.List;

/**
 * Songs of the song-request desk: name, artist and price.
 */
public class MusicAdapter extends WanbaBaseAdapter<Music> {

    public MusicAdapter(Context context, List<Music> data, int layoutId) {
        super(context, data, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, Music music, int position) {
        // setText returns the holder, which is what lets the three calls chain.
        holder.setText(R.id.music_name, music.getName())
                .setText(R.id.music_artist, music.getArtist())
                .setText(R.id.music_price, context.getResources().getString(R.string.str_music_price, music.getPrice()));
    }
}
