/*
 * Scripts one broadcast for /api/feed/getBroadCast, opens the broadcast list through
 * IntentManager's intent, then advances the main looper by 300 ms. It polls until the adapter
 * holds one data row beyond the list's header and footer views, then checks the request's maxId
 * and the text of the rendered row.
 */
package com.zalvotec.who.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvotec.who.IntentManager;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;
import com.zalvotec.who.activity.BroadCastActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The broadcasts list.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadCastActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void showsTheBroadcasts() throws Exception {
        rule.server.answer("/api/feed/getBroadCast", "[{\"id\":\"5\",\"uid\":\"2001\",\"username\":\"Bob\","
                + "\"content\":\"hello everyone\",\"create_time\":\"2026-12-15 10:00:00\"}]");
        BroadCastActivity activity = Robolectric.buildActivity(BroadCastActivity.class,
                IntentManager.getBroadcastIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Advances the main looper's clock by 300 ms, running any tasks posted with delays up to
        // that time before the polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        final ListView list = (ListView) activity.findViewById(R.id.list_view);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter wraps the list's header and footer views, so they are subtracted to
                // count broadcast rows only.
                return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1;
            }
        });
        assertEquals("15", rule.server.lastRequest("/api/feed/getBroadCast").fields.get("maxId"));
        // Passing null as convertView inflates a fresh row, offset past the header views.
        TextView message = (TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_message);
        // The message is shown with four leading spaces before the content.
        assertEquals("    hello everyone", message.getText().toString());
    }
}
