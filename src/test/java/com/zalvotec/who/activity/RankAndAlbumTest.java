/*
 * Robolectric tests that drive the ranking screen and the photo album against the HTTP server that
 * ServerRule provides, with every answer registered by path before the activity is built. Each
 * ranking test builds RankActivity through openRank, picks the page fragment of the wanted type,
 * and polls with ServerRule.waitFor until its adapter holds the expected row count. It then reads
 * rendered rows, clicks one and checks the uid carried by the Intent that was started. The album
 * tests set the signed-in uid and open either that user's album or another's, covering the
 * edit-and-delete flow and the failure toast.
 */
package com.zalvotec.who.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.App;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;
import com.zalvotec.who.fragment.FlowerKingFragment;
import com.zalvotec.who.fragment.RealTimeSortFragment;
import com.zalvotec.who.fragment.YesterdaySortFragment;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RankAndAlbumTest {
    /**
     * Seven people, of whom uid 2009 has an empty iconImgLarge. The real-time test waits for 6
     * rows and finds D at index 3, so the list keeps only the six entries that have icons: A, B,
     * C, D.
     */
    private static final String PEOPLE = "[{\"uid\":\"2001\",\"username\":\"A\",\"iconImgLarge\":\"http://img.test/a\",\"count\":\"90\"},"
            + "{\"uid\":\"2002\",\"username\":\"B\",\"iconImgLarge\":\"http://img.test/b\",\"count\":\"80\"},"
            + "{\"uid\":\"2009\",\"username\":\"NoIcon\",\"iconImgLarge\":\"\",\"count\":\"75\"},"
            + "{\"uid\":\"2003\",\"username\":\"C\",\"iconImgLarge\":\"http://img.test/c\",\"count\":\"70\"},"
            + "{\"uid\":\"2004\",\"username\":\"D\",\"iconImgLarge\":\"http://img.test/d\",\"count\":\"60\"},"
            + "{\"uid\":\"2005\",\"username\":\"E\",\"iconImgLarge\":\"http://img.test/e\",\"count\":\"50\"},"
            + "{\"uid\":\"2006\",\"username\":\"F\",\"iconImgLarge\":\"http://img.test/f\",\"count\":\"40\"}]";

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Drains the main looper after each test, so work still posted there runs before the next test
     * starts.
     */
    @After
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first fragment of the given type that is attached to the activity, and fails the
     * test if there is none.
     */
    private static <T extends Fragment> T page(RankActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void waitForCount(final ListFragment fragment, final int count) throws Exception {
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is null until the first load completes, so it is checked before its
                // count is read.
                return fragment.getListAdapter() != null && fragment.getListAdapter().getCount() == count;
            }
        });
    }

    private static String openedUser(RankActivity activity) {
        // getNextStartedActivity removes the Intent it returns, so each call reads the next
        // activity that was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zalvotec.who.activity.UserDetailActivity", intent.getComponent().getClassName());
        return intent.getStringExtra("uid");
    }

    /**
     * The ticket is set before the build because the real-time request must carry it. All three
     * billboard paths are answered here because every ranking test finds its page among the
     * fragments attached by setup().
     */
    private RankActivity openRank() {
        SettingManager.getInstance().setTicket("tk");
        rule.server.answer("/api/billboard/realTime", PEOPLE);
        rule.server.answer("/api/billboard/yesterday", PEOPLE);
        rule.server.answer("/api/billboard/flowerKing", "[{\"uid\":\"2007\",\"username\":\"King\",\"iconImgLarge\":\"http://img.test/k\","
                + "\"stat_date\":\"12/3\",\"isWeekStar\":1}]");
        return Robolectric.buildActivity(RankActivity.class).setup().get();
    }

    @Test
    public void realTimeRankingListsPeopleWithIconsAndOpensOne() throws Exception {
        RankActivity activity = openRank();
        RealTimeSortFragment realTime = page(activity, RealTimeSortFragment.class);
        waitForCount(realTime, 6);

        ListView list = realTime.getListView();
        View fourth = list.getAdapter().getView(3, null, list);
        assertEquals("D", ((TextView) fourth.findViewById(R.id.user_name)).getText().toString());
        assertEquals("4", ((TextView) fourth.findViewById(R.id.position)).getText().toString());
        // The first place's row shows an empty position text, while the fourth row shows "4".
        assertEquals("", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.position)).getText().toString());
        list.performItemClick(fourth, 3, 0);

        assertEquals("2004", openedUser(activity));
        // The ticket set in openRank reaches the server as the request field "ticket".
        assertEquals("tk", rule.server.lastRequest("/api/billboard/realTime").fields.get("ticket"));
    }

    @Test
    public void yesterdaysRankingShowsTheTopThreeApartAndOpensOne() throws Exception {
        RankActivity activity = openRank();
        YesterdaySortFragment yesterday = page(activity, YesterdaySortFragment.class);
        // Six people with icons give three rows here. Places count only those six, so F is sixth,
        // not seventh.
        waitForCount(yesterday, 3);

        ListView list = yesterday.getListView();
        View top = list.getAdapter().getView(0, null, list);
        assertEquals("第1名 A", ((TextView) top.findViewById(R.id.content_one)).getText().toString());
        // Row 0 holds first place alone, with its second region hidden.
        assertEquals(View.GONE, top.findViewById(R.id.two_region).getVisibility());
        View rest = list.getAdapter().getView(2, null, list);
        assertEquals("第6名 F", ((TextView) rest.findViewById(R.id.content_three)).getText().toString());
        // In row 2, content_three holds sixth place F, while its two_region opens uid 2005, who is
        // E in fifth place.
        rest.findViewById(R.id.two_region).performClick();

        assertEquals("2005", openedUser(activity));
    }

    @Test
    public void flowerKingsAreShownWithTheirDatesAndOpenOne() throws Exception {
        RankActivity activity = openRank();
        FlowerKingFragment kings = page(activity, FlowerKingFragment.class);
        final RecyclerView list = (RecyclerView) kings.getView().findViewById(R.id.flower_king_list_view);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 1;
            }
        });
        // findViewHolderForAdapterPosition returns nothing until the RecyclerView has been
        // measured and laid out, so a fixed 480x800 pass is forced here.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        View king = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("King", ((TextView) king.findViewById(R.id.name)).getText().toString());
        // The stat_date string "12/3" is shown with a line break between each of its three parts.
        assertEquals("12\n/\n3", ((TextView) king.findViewById(R.id.date_txt)).getText().toString());
        king.findViewById(R.id.flower_king_img).performClick();

        assertEquals("2007", openedUser(activity));
    }

    /**
     * The signed-in uid is always 1001. Whether the album is one's own therefore depends only on
     * the uid passed in.
     */
    private AlbumActivity openAlbum(String uid) {
        SettingManager.getInstance().setUid("1001");
        Intent intent = new Intent(App.getContext(), AlbumActivity.class)
                .putExtra(AlbumActivity.EXTRA_USER_ID, uid).putExtra(AlbumActivity.EXTRA_USER_NAME, "Ann");
        return Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
    }

    @Test
    public void ownAlbumIsShownAndAnImageDeleted() throws Exception {
        // Two images are answered, and only image id 1 is deleted, so the grid is expected to drop
        // from 2 items to 1.
        rule.server.answer("/api/album/getAlbum", "[{\"id\":\"1\",\"rose_count\":\"3\",\"iconImg\":\"http://img.test/s1\",\"iconImgLarge\":\"http://img.test/l1\"},"
                + "{\"id\":\"2\",\"rose_count\":\"0\",\"iconImg\":\"http://img.test/s2\",\"iconImgLarge\":\"http://img.test/l2\"}]");
        rule.server.answer("/api/album/deleteImage", "{\"answer\":\"success\"}");
        AlbumActivity activity = openAlbum("1001");
        final GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 2;
            }
        });
        assertEquals("Ann的相册", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // right_tv switches the album into edit mode: its label changes and each item shows its
        // delete icon.
        activity.findViewById(R.id.right_tv).performClick();
        assertEquals("完成", ((TextView) activity.findViewById(R.id.right_tv)).getText().toString());
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, first.findViewById(R.id.album_delete_iv).getVisibility());
        first.findViewById(R.id.album_delete_iv).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 1;
            }
        });

        assertEquals("1", rule.server.lastRequest("/api/album/deleteImage").fields.get("imageId"));
        // getAlbum is requested with the album owner's uid, not with the extra's name.
        assertEquals("1001", rule.server.lastRequest("/api/album/getAlbum").fields.get("uid"));
    }

    @Test
    public void othersAlbumHasNoDeleteAndAFailedLoadSaysSo() throws Exception {
        // Album 2002 is not the signed-in user's, and no getAlbum answer is registered in this
        // test.
        AlbumActivity activity = openAlbum("2002");

        // For someone else's album the edit button is hidden. The only other thing checked is the
        // failure toast.
        assertEquals(View.GONE, activity.findViewById(R.id.right_tv).getVisibility());
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "加载失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
