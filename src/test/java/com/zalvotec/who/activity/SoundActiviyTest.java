package com.zalvotec.who.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zalvotec.who.R;
import com.zalvotec.who.event.SoundAMREvent;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The full-screen recording: it records while shown (Robolectric's recorder stands in for the
 * microphone) and a tap anywhere hands on the AMR file.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundActiviyTest {
    private SoundAMREvent recorded;

    public void onEvent(SoundAMREvent event) {
        recorded = event;
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void tapEndsTheRecordingAndHandsOnItsFile() {
        SoundActiviy activity = Robolectric.buildActivity(SoundActiviy.class,
                new Intent().putExtra(SoundActiviy.FROM_ID_KEY, "1002")).setup().get();

        activity.findViewById(R.id.root_layout).performClick();
        // lets ButterKnife take taps again (it allows one a frame)
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1002", recorded.fromId);
        assertTrue(recorded.soundPath.endsWith("_sound.amr"));
        assertTrue(activity.isFinishing());
    }
}
