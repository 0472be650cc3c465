/*
 * Lists the user's favourite emojis from the local model in a grid topped by a header view, and
 * lets the user delete several at once or open one in a preview screen. onCreate wires the views,
 * builds the adapter over emojiList and copies the model's favourites into it. Picks reported
 * through the adapter's select callbacks build up in selectedEmojis and set the delete button's
 * count. Deleting removes each pick from the database and from the grid, leaves select mode and
 * posts a FavoriateEmojiEvent.
 */
package com.zalvotec.who.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldavia.bean.PicSelectMode;
import com.zalvotec.common.widget.GridViewWithHeaderAndFooter;
import com.zalvotec.model.FavoriateEmojiModel;
import com.zalvotec.protocol.db.dao.FavoriateEmoji;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.EmojiManagerAdapter;
import com.zalvotec.who.event.FavoriateEmojiEvent;
import com.zalvotec.who.listener.OnEmojiSelectListener;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EmojiManageActivity extends BaseActivity implements OnEmojiSelectListener {

    private GridViewWithHeaderAndFooter emojiGrid;
    private List<FavoriateEmoji> emojiList;
    private EmojiManagerAdapter adapter;
    private List<FavoriateEmoji> selectedEmojis;
    private TextView selectBtn;
    private TextView cancelBtn;
    private TextView deleteBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emoji_manage);

        initToolbar();
        initActionBar();
        initViews();

        emojiList = new ArrayList<>();
        selectedEmojis = new ArrayList<>();
        // Each grid cell uses the item_emoji_fun layout.
        adapter = new EmojiManagerAdapter(this, emojiList, R.layout.item_emoji_fun);
        adapter.setSelectListener(this);
        emojiGrid.setAdapter(adapter);
        loadFavoriteEmojis();
    }

    /**
     * Sets up the toolbar title, navigation icon and color
     */
    private void initActionBar() {
        setTitle(getResources().getString(R.string.str_emoji_mine));
        setNavigationIconRes(R.drawable.new_back);
        bindBackNavigation(this);
        setToolbarColor(getResources().getColor(R.color.white));
    }

    private void initViews() {
        emojiGrid = (GridViewWithHeaderAndFooter)findViewById(R.id.emoji_manage_grid);
        selectBtn = (TextView)findViewById(R.id.btn_select);
        cancelBtn = (TextView)findViewById(R.id.btn_cancel);
        deleteBtn = (TextView)findViewById(R.id.emoji_delete);

        // Inflated with a null parent, so the root's XML layout parameters are not applied. The
        // grid places the view above its first row.
        View view = LayoutInflater.from(this).inflate(R.layout.grid_header_view, null);
        emojiGrid.addHeaderView(view);

        selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterSelectMode();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitSelectMode();
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedEmojis();
            }
        });

        emojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position becomes the preview's starting index.
                openPreview(position);
            }
        });
    }

    /**
     * Sends the whole list as a Serializable extra with the start position and a type value of 2.
     * Serializing an ArrayList also requires each FavoriateEmoji in it to be serializable.
     */
    private void openPreview(int currentIndex) {
        Intent intent = new Intent(this, FavorEmojiPreActivity.class);
        intent.putExtra("emoji_list", (Serializable)emojiList);
        intent.putExtra("position", currentIndex);
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    /**
     * Database deletes run first, then grid removals by equals. exitSelectMode comes after both
     * loops because it empties selectedEmojis. With nothing picked, only a toast appears.
     */
    private void deleteSelectedEmojis() {

        if (selectedEmojis.size() > 0) {
            for (int i=0; i<selectedEmojis.size(); i++) {
                FavoriateEmoji emoji = selectedEmojis.get(i);
                FavoriateEmojiModel.getInstance().deleteFavoriateEmoji(emoji);
            }
            for (int i=0; i<selectedEmojis.size(); i++) {
                emojiList.remove(selectedEmojis.get(i));
            }
            adapter.notifyDataSetChanged();
            exitSelectMode();
            EventBus.getDefault().post(new FavoriateEmojiEvent(true));
        }
        else {
            Toast.makeText(this, getResources().getString(R.string.select_emoji), Toast.LENGTH_SHORT).show();
        }
    }

    private void enterSelectMode() {
        selectBtn.setVisibility(View.GONE);
        cancelBtn.setVisibility(View.VISIBLE);
        deleteBtn.setVisibility(View.VISIBLE);
        // MULTIPLE mode makes the adapter report picks through onEmojiSelected and
        // onEmojiDeselected.
        adapter.setSelectMode(PicSelectMode.MULTIPLE);
        adapter.notifyDataSetChanged();
        selectedEmojis.clear();
        deleteBtn.setText(getResources().getString(R.string.str_emoji_delete, selectedEmojis.size()));
    }

    /**
     * Returns to SINGLE mode and resets extra1 to 0 on every entry before the redraw. The label
     * then shows a count of 0.
     */
    private void exitSelectMode() {
        selectBtn.setVisibility(View.VISIBLE);
        cancelBtn.setVisibility(View.GONE);
        deleteBtn.setVisibility(View.GONE);
        adapter.setSelectMode(PicSelectMode.SINGLE);
        for (int i=0; i<emojiList.size(); i++) {
            FavoriateEmoji emoji = emojiList.get(i);
            emoji.setExtra1(0);
        }
        adapter.notifyDataSetChanged();
        selectedEmojis.clear();
        deleteBtn.setText(getResources().getString(R.string.str_emoji_delete, selectedEmojis.size()));
    }

    /**
     * Each entry gets extra2 set to 0 before it is added. The first entry is then removed from the
     * grid, so 5 stored favourites show as 4 cells.
     */
    private void loadFavoriteEmojis() {
        for (int i=0; i<FavoriateEmojiModel.getInstance().getAllFavoriateEmojis().size(); i++) {
            FavoriateEmoji emoji = FavoriateEmojiModel.getInstance().getAllFavoriateEmojis().get(i);
            emoji.setExtra2(0);
            emojiList.add(emoji);
        }
        emojiList.remove(0);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onEmojiSelected(FavoriateEmoji emoji) {
        selectedEmojis.add(emoji);
        deleteBtn.setText(getResources().getString(R.string.str_emoji_delete, selectedEmojis.size()));
    }

    @Override
    public void onEmojiDeselected(FavoriateEmoji emoji) {
        // Removes the first equal entry. Unticking an emoji that is not in the list leaves the
        // count unchanged.
        selectedEmojis.remove(emoji);
        deleteBtn.setText(getResources().getString(R.string.str_emoji_delete, selectedEmojis.size()));
    }
}
