/*
 * Fills a grid from two parallel resource arrays, the emoji strings and their pictures, plus one
 * extra delete cell at the end. A tap looks up the send panel in the host activity and either
 * inserts the emoji at that index or deletes the last character. The TypedArray is obtained in
 * onCreateView and recycled in onDestroyView, so each view gets a fresh one.
 */
package com.zalvotec.who.message;

import android.content.res.TypedArray;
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

import com.zalvotec.who.R;
import com.zalvotec.who.message.interfaces.InputTextInteract;

/**
 * The emoji page of the smileys panel: a tap types the emoji into the send panel's input field,
 * the last cell deletes one character.
 */
public class EmojiFragment extends Fragment {

    private String[] emojis;
    /**
     * Index i is the picture for emojis[i], so the two arrays must be in the same order.
     */
    private TypedArray pictures;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        emojis = getResources().getStringArray(R.array.emoji_smileys);
        pictures = getResources().obtainTypedArray(R.array.emoji_pictures);
        GridView grid = (GridView) inflater.inflate(R.layout.fragment_emoji, container, false);
        grid.setAdapter(new EmojiAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The activity must contain a view with the send_panel id that implements
                // InputTextInteract, or this cast fails.
                InputTextInteract input = (InputTextInteract) getActivity().findViewById(R.id.send_panel);
                // With 20 emojis, positions 0 to 19 insert and position 20, the extra cell,
                // deletes.
                if (position < emojis.length) {
                    input.insertText(emojis[position]);
                } else {
                    input.deleteLastChar();
                }
            }
        });
        return grid;
    }

    @Override
    public void onDestroyView() {
        // A recycled TypedArray must not be read again; the next onCreateView obtains a new one.
        pictures.recycle();
        super.onDestroyView();
    }

    private class EmojiAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One more than the emoji count, for the delete cell.
            return emojis.length + 1;
        }

        @Override
        public Object getItem(int position) {
            // The delete cell has no emoji string, so it returns null.
            return position < emojis.length ? emojis[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = (ImageView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emoji, parent, false));
            // The delete cell uses its own drawable, because pictures has no entry at that index.
            view.setImageResource(position < emojis.length ? pictures.getResourceId(position, 0) : R.drawable.emoji_delete);
            return view;
        }
    }
}
