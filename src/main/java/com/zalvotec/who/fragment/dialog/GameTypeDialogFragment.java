/*
 * Shows a titled list of Game2 items and reports the tapped one to an OnGameTypeClickListener.
 * Callers get a CommonBuilder from newBuilder and set the title and the game list on it.
 * prepareArguments packs both into the fragment's arguments. build() reads them back, inflates the
 * action layout, hides the title when it is empty and fills a ListView through GameTypeAdapter.
 * The listener lives only in a field, not in the arguments.
 */
package com.zalvotec.who.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldavia.bean.Game2;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.ViewHolder;
import com.zalvotec.who.adapter.WanbaBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * This BaseDialogFragment is the one in this package, not com.zalvotec.who.base.BaseDialogFragment
 * used by the other dialogs.
 */
public class GameTypeDialogFragment extends BaseDialogFragment {

    public static final String TAG = "GameTypeDialogFragment";
    private GameTypeAdapter adapter;
    /**
     * Not stored in the arguments bundle, so it must be set on the instance; taps are ignored
     * while it is null.
     */
    private OnGameTypeClickListener listener;

    public void setOnGameTypeClickListener(OnGameTypeClickListener listener) {
        this.listener = listener;
    }

    public static CommonBuilder newBuilder(Context context, FragmentManager fm) {
        return new CommonBuilder(context, fm, GameTypeDialogFragment.class);
    }

    @Override
    protected Builder build(Builder builder) {
        // Reads back "title" and "gameTypes", the same keys CommonBuilder writes as TITLE_KEY and
        // GAME_TYPES_KEY.
        final View parent = builder.getLayoutInflater().inflate(R.layout.dialog_action, null);
        TextView actionTitleTextView = (TextView) parent.findViewById(R.id.action_title);
        String title = getArguments().getString("title");
        // TextUtils.isEmpty covers both a null title, when setTitle was never called, and an empty
        // one, and either case removes the title row.
        if (!TextUtils.isEmpty(title)) {
            actionTitleTextView.setVisibility(View.VISIBLE);
            actionTitleTextView.setText(title);
        }
        else {
            actionTitleTextView.setVisibility(View.GONE);
        }
        // This is null if setGameTypes was never called on the builder.
        ArrayList<Game2> gameTypes = getArguments().getParcelableArrayList("gameTypes");
        adapter = new GameTypeAdapter(
                getContext(), gameTypes, R.layout.item_action, getResources().getColor(R.color.black));
        ListView listView = (ListView) parent.findViewById(R.id.action_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only notifies the listener; the dialog is not dismissed here.
                if (listener != null) {
                    Game2 selectedGameType = (Game2) parent.getItemAtPosition(position);
                    listener.onGameTypeClick(selectedGameType);
                }
            }
        });
        builder.setView(parent);
        return builder;
    }

    /**
     * Binds each Game2 to an item_action row, showing its gameName in the single colour passed in,
     * which build() sets to black.
     */
    static class GameTypeAdapter extends WanbaBaseAdapter<Game2> {

        private int textColor;

        public GameTypeAdapter(Context context, List<Game2> data, int layoutId, int textColor) {
            super(context, data, layoutId);
            this.textColor = textColor;
        }

        @Override
        public void convert(ViewHolder holder, Game2 gameType, int position) {
            TextView gameNameTextView = holder.getView(R.id.action_name);
            gameNameTextView.setText(gameType.gameName);
            gameNameTextView.setTextColor(this.textColor);
        }
    }

    public interface OnGameTypeClickListener {
        void onGameTypeClick(Game2 gameType);
    }

    /**
     * Collects the title and the game list and turns them into the fragment's arguments bundle;
     * each setter returns the builder so calls can be chained.
     */
    public static class CommonBuilder extends BaseDialogBuilder {

        public static final String TITLE_KEY = "title";
        public static final String GAME_TYPES_KEY = "gameTypes";
        private String title;
        private ArrayList<Game2> gameTypes;

        /**
         * Both getThis and self return this same builder instance.
         */
        protected BaseDialogBuilder getThis() {
            return self();
        }

        public CommonBuilder(Context context, FragmentManager fm, Class dialogFragmentClass) {
            super(context, fm, dialogFragmentClass);
        }

        protected CommonBuilder self() {
            return this;
        }

        public CommonBuilder setTitle(String title) {
            this.title = title;
            return self();
        }

        public CommonBuilder setGameTypes(ArrayList<Game2> gameTypes) {
            this.gameTypes = gameTypes;
            return self();
        }

        @Override
        protected Bundle prepareArguments() {
            Bundle args = new Bundle();
            args.putString(TITLE_KEY, title);
            args.putParcelableArrayList(GAME_TYPES_KEY, gameTypes);
            return args;
        }
    }
}
