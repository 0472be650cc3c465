/*
 * Starts KTVService under Robolectric with a song path in its intent and checks that its
 * MediaPlayer plays that file. It then posts MusicEvent(0) on the default EventBus. Finally it
 * checks that the service stopped itself and that the player reached END.
 */
package com.zalvotec.protocol.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.zalvotec.who.event.MusicEvent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class KTVServiceTest {

    @Test
    public void playsTheSongUntilTheMusicStops() throws Exception {
        // Registers the path with a 60000 ms duration and no preparation delay. The shadow player
        // can only open sources it has media info for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/songs/m1.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KTVService.class).putExtra("musicPath", "/songs/m1.mp3");
        ServiceController<KTVService> controller = Robolectric.buildService(KTVService.class, intent).create().startCommand(0, 1);
        // Lets work posted to the main looper, such as preparing and starting the player, run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));

        // Reads the private player field by reflection, so renaming that field breaks this test.
        Field field = KTVService.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(controller.get());
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource("/songs/m1.mp3"), shadowOf(player).getDataSource());

        EventBus.getDefault().post(new MusicEvent(0));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // END is the shadow player's state after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        controller.destroy();
    }
}
