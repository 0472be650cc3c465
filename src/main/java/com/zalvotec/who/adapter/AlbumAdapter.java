/*
 * Adapter for a list or grid view over a list the caller owns: the list is kept by reference and
 * nothing here changes it. Each row loads the small image with Glide and shows the rose count. The
 * delete icon is visible only in edit mode and passes its row's position and album to the
 * listener.
 */
package com.zalvotec.who.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvotec.who.App;
import com.zalvotec.who.R;

import java.util.List;

/**
 * The grid of album images with their rose counts. In edit mode each image shows a delete button,
 * which reports the image to the OnDeleteListener.
 */
public class AlbumAdapter extends BaseAdapter {

    public interface OnDeleteListener {
        void onDelete(int position, Album album);
    }

    /**
     * One album image: its id, rose count and the small and large image addresses.
     */
    public static class Album {
        public String id;
        public String roseCount;
        public String small;
        public String large;

        public Album(String id, String roseCount, String small, String large) {
            this.id = id;
            this.roseCount = roseCount;
            this.small = small;
            this.large = large;
        }
    }

    private Context context;
    private List<Album> albums;
    /**
     * Read in getView. The setter doesn't notify, so a change shows only after the list redraws.
     */
    private boolean editMode;
    private OnDeleteListener onDeleteListener;

    public AlbumAdapter(Context context, List<Album> albums) {
        this.context = context;
        this.albums = albums;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.onDeleteListener = listener;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are reused, so everything below is set again on each bind, including the delete
        // visibility and listener, and an old row's state doesn't carry over.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_album, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.album_iv);
        TextView roseView = (TextView) convertView.findViewById(R.id.album_rose_tv);
        View deleteView = convertView.findViewById(R.id.album_delete_iv);
        final Album album = albums.get(position);
        Glide.with(context).load(album.small).placeholder(App.sImagePlaceholder).into(imageView);
        roseView.setText(album.roseCount);
        deleteView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // A new listener per bind captures this row's position and album. The delete listener is
        // read at click time, so one set later still applies.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteListener != null) {
                    onDeleteListener.onDelete(position, album);
                }
            }
        });
        return convertView;
    }
}
