/*
 * Tests the emoji screen, its preview and the favourites manager for user 42 against the stub
 * server. setUp waits until the grid holds seven items. Adding emojis, from the grid in select
 * mode or from the preview, sends their ids to /api/emoji/saveEmojis, stores them as favourites
 * and removes them from the grid. Two additions take the grid from 7 to 5 items, and one from 7 to
 * 6. Deleting in the manager removes the favourite locally.
 */
package com.zalvotec.who.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zalvotec.model.FavoriateEmojiModel;
import com.zalvotec.protocol.db.dao.FavoriateEmoji;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Recommended emojis (six in stubs/data/api/emoji/getRcmdEmojis.json), favourites and their
 * management.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiScreensTest {
    @Rule
    public ServerRule server = new ServerRule();

    private EmojiFunActivity fun;

    @Before
    public void setUp() throws Exception {
        SettingManager.getInstance().setUid("42");
        fun = Robolectric.buildActivity(EmojiFunActivity.class).setup().get();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Seven items: the six recommended emojis plus one more item, so the wait ends
                // only once the list is loaded.
                return grid().getAdapter().getItemCount() == 7;
            }
        });
    }

    @Test
    public void pickedEmojisBecomeFavouritesAndLeaveTheGrid() throws Exception {
        fun.findViewById(R.id.btn_select).performClick();
        // Cells 0 and 2 hold emojis 101 and 103, and the add button's label counts the picks.
        cell(0).findViewById(R.id.check).performClick();
        cell(2).findViewById(R.id.check).performClick();
        assertEquals("添加(2)", ((TextView) fun.findViewById(R.id.emoji_add)).getText().toString());

        fun.findViewById(R.id.emoji_add).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid().getAdapter().getItemCount() == 5;
            }
        });

        assertEquals(Arrays.asList("101", "103"), favouriteIds());
        // The ids are sent as a JSON array string, in the order they were picked.
        assertEquals("[\"101\",\"103\"]", server.server.lastRequest("/api/emoji/saveEmojis").fields.get("emojis"));
    }

    @Test
    public void addingWithNothingPickedSendsNothing() {
        fun.findViewById(R.id.btn_select).performClick();
        // With nothing picked, a toast is shown, no request is sent and no favourite is stored.
        fun.findViewById(R.id.emoji_add).performClick();

        assertEquals("请先选择表情", ShadowToast.getTextOfLatestToast());
        assertNull(server.server.lastRequest("/api/emoji/saveEmojis"));
        assertEquals(Arrays.<String>asList(), favouriteIds());
    }

    @Test
    public void previewAddsTheEmojiItShows() throws Exception {
        // Tapping cell 1's image opens the preview, built here from the captured intent. Cell 1
        // holds emoji 102.
        cell(1).findViewById(R.id.emoji_fun).performClick();
        Intent intent = shadowOf(fun).getNextStartedActivity();
        FavorEmojiPreActivity preview = Robolectric.buildActivity(FavorEmojiPreActivity.class, intent).setup().get();

        currentPage(preview).findViewById(R.id.add_favorite).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid().getAdapter().getItemCount() == 6 && server.server.lastRequest("/api/emoji/saveEmojis") != null;
            }
        });

        assertEquals(Arrays.asList("102"), favouriteIds());
        assertEquals("[\"102\"]", server.server.lastRequest("/api/emoji/saveEmojis").fields.get("emojis"));
    }

    @Test
    public void favouritesAreManagedAndDeleted() {
        FavoriateEmoji first = new FavoriateEmoji(null, "201", "http://img.example/201.png", "http://img.example/201_l.png", 0, 0);
        FavoriateEmoji second = new FavoriateEmoji(null, "202", "http://img.example/202.png", "http://img.example/202_l.png", 0, 0);
        FavoriateEmojiModel.getInstance().insertFavoriateToDatabase(Arrays.asList(first, second));
        shadowOf(fun).clickMenuItem(R.id.item_favorite);
        EmojiManageActivity manage = Robolectric.buildActivity(EmojiManageActivity.class, shadowOf(fun).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) manage.findViewById(R.id.emoji_manage_grid);
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 1600);
        // a header row of four cells, then the two favourites
        assertEquals(6, grid.getAdapter().getCount());

        manage.findViewById(R.id.btn_select).performClick();
        // Select mode changes the cells, so the grid is laid out again before its children are
        // read.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 1600);
        // Child 4 is the first favourite, 201, just after the four header cells. Deleting it
        // leaves 202 and one cell fewer.
        grid.getChildAt(4).findViewById(R.id.check).performClick();
        manage.findViewById(R.id.emoji_delete).performClick();

        assertEquals(Arrays.asList("202"), favouriteIds());
        assertEquals(5, grid.getAdapter().getCount());
    }

    private List<String> favouriteIds() {
        List<String> ids = new ArrayList<>();
        List<FavoriateEmoji> all = FavoriateEmojiModel.getInstance().getAllFavoriateEmojis();
        // Skips the first entry the model returns, leaving only the favourites the tests add. With
        // an empty list, subList(1, 0) would throw, so the helper needs at least that first entry.
        for (FavoriateEmoji emoji : all.subList(1, all.size())) {
            ids.add(emoji.getFavoriateId());
        }
        return ids;
    }

    private RecyclerView grid() {
        return (RecyclerView) fun.findViewById(R.id.emoji_fun_grid);
    }

    /**
     * Lays out the grid first so the view holder for the position exists.
     */
    private View cell(int position) {
        RecyclerView grid = grid();
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 1600);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private View currentPage(FavorEmojiPreActivity preview) {
        ViewPager pager = (ViewPager) preview.findViewById(R.id.view_pager);
        pager.measure(0, 0);
        pager.layout(0, 0, 480, 800);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // ViewPager also lays out pages next to the current one. The page on screen is the one
            // whose left edge, after subtracting the scroll offset, is at 0.
            if (child.getLeft() - pager.getScrollX() == 0) {
                return child;
            }
        }
        throw new AssertionError("no page shown");
    }
}
