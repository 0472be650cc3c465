/*
 * Robolectric tests drive the song list screen against ServerRule's local server. setUp signs in
 * user 1001 with 50 coins and serves two songs. open builds the activity and waits until both rows
 * are listed, and order taps a row and accepts the dialog that follows. The tests check four
 * things: an affordable song becomes an "orderMusic" service command, a song priced above the
 * coins is refused, an entry with no price still leaves the songs before it listed, and the list
 * is fetched once and can be searched.
 */
package com.zalvotec.who.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zalvotec.model.RecentMusicModel;
import com.zalvotec.protocol.db.dao.Music;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;
import com.zalvotec.who.widget.WanbaActionBar;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The song list outside an MQTT room (RoomContainerActivityTest orders one in the lobby).
 */
@RunWith(RobolectricTestRunner.class)
public class KTVActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Prices 30 and 80 fall on either side of the 50 coins set in setUp, so row 0 (m1) is
     * affordable and row 1 (m2) is not.
     */
    static final String SONGS = "[{\"id\":\"m1\",\"name\":\"Moon\",\"price\":\"30\",\"artist\":\"Ann\"},"
            + "{\"id\":\"m2\",\"name\":\"Sun\",\"price\":\"80\",\"artist\":\"Bob\"}]";

    @Before
    public void setUp() {
        SettingManager.getInstance().setUid("1001");
        SettingManager.getInstance().setMoney("50");
        // Every test gets this answer unless it answers the path again before opening, as
        // songWithoutAPriceLeavesTheSongsBeforeItListed does.
        rule.server.answer("/api/getMusicList", SONGS);
    }

    /**
     * Opened by this intent (null: as the XMPP rooms' music plugin opens it), once the songs show.
     */
    static KTVActivity open(Intent intent) throws Exception {
        // The list loads asynchronously, so the adapter can be null or short right after setup.
        // The wait needs exactly two rows, so any test that serves more songs relies on the list
        // stopping at two.
        KTVActivity activity = Robolectric.buildActivity(KTVActivity.class, intent).setup().get();
        final ListView songs = (ListView) activity.findViewById(R.id.music_list);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return songs.getAdapter() != null && songs.getAdapter().getCount() == 2;
            }
        });
        return activity;
    }

    static void order(KTVActivity activity, int position) {
        shadowOf((ListView) activity.findViewById(R.id.music_list)).performItemClick(position);
        // The item click must have opened the confirm dialog, or getLatestDialog gives nothing to
        // click; pressing accept is what sends the order.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
    }

    @Test
    public void songOrderedOutsideAnMqttRoomGoesOverXmpp() throws Exception {
        KTVActivity activity = open(null);

        order(activity, 0);

        // The order leaves as a started service intent rather than an HTTP call, with the command
        // in its "type" extra and its JSON in "data".
        Intent command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("orderMusic", command.getStringExtra("type"));
        assertEquals("m1", new JSONObject(command.getStringExtra("data")).getString("musicId"));
    }

    @Test
    public void songAboveTheUsersCoinsIsRefused() throws Exception {
        KTVActivity activity = open(null);

        order(activity, 1);

        assertEquals(activity.getString(R.string.str_tip_diange_no_money), ShadowToast.getTextOfLatestToast());
        // The refused song must not be recorded as recent, and the screen must stay open.
        assertFalse(RecentMusicModel.getInstance().isContainsMusic("m2"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void songWithoutAPriceLeavesTheSongsBeforeItListed() throws Exception {
        // SONGS holds one "]", so the replace appends a third entry without "price". open passes
        // only if exactly the two priced songs before it are shown.
        rule.server.answer("/api/getMusicList", SONGS.replace("]", ",{\"id\":\"m3\",\"name\":\"Rain\",\"artist\":\"Cy\"}]"));
        open(null);
    }

    @Test
    public void songListIsCachedAndSearched() throws Exception {
        open(null);
        // The second open within the same test must reuse the first list, so the server sees one
        // getMusicList request in all.
        KTVActivity again = open(null);
        assertEquals(1, count("/api/getMusicList"));

        ((WanbaActionBar) again.findViewById(R.id.action_bar)).getRightAction().performClick();
        ((EditText) again.findViewById(R.id.search_text)).setText("moo");

        // Typing "moo" finds only "Moon", so the search matched despite the capital letter, and
        // "Sun" is left out.
        ListView results = (ListView) again.findViewById(R.id.search_list);
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("m1", ((Music) results.getAdapter().getItem(0)).getMusicId());
    }

    /**
     * Walks every request the server logged and counts exact path matches; gives 0 when there are
     * none.
     */
    private int count(String path) {
        int n = 0;
        for (standin.ApiStandIn.Request request : rule.server.getRequests()) {
            if (request.path.equals(path)) {
                n++;
            }
        }
        return n;
    }
}
