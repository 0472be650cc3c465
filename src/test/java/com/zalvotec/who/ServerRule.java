package com.zalvotec.who;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.zalvotec.protocol.manager.SettingManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import standin.ApiStandIn;

/**
 * Starts the API server stand-in with the data in stubs/data and points the app's API, upload and
 * image hosts at it, with the protocol keys that both share.
 */
public class ServerRule extends ExternalResource {
    public static final String PRIMARY_FRAGMENT = "0123456789abcdef";
    public static final String PRIMARY_PART = "fedcba9876543210";
    public static final String TERTIARY_FRAGMENT = "tertiary-fragmnt";
    public static final String TERTIARY_PART = "tertiary-part-16";

    public ApiStandIn server;

    @Override
    protected void before() throws Throwable {
        restartMainThreadEvents();
        server = new ApiStandIn(new File("stubs/data"), PRIMARY_FRAGMENT, PRIMARY_PART, PRIMARY_FRAGMENT);
        server.start();
        SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(SettingManager.PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putString("api_host", server.getHost())
                .putString("upload_host", server.getHost() + "/upload")
                .putString("image_host", server.getHost())
                .putString("key_primary_fragment", PRIMARY_FRAGMENT)
                .putString("key_primary_part", PRIMARY_PART)
                .putString("key_tertiary_fragment", TERTIARY_FRAGMENT)
                .putString("key_tertiary_part", TERTIARY_PART)
                .commit();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Robolectric drops the main looper's messages between tests. When it drops EventBus's
     * message that delivers events on the main thread, EventBus waits for it for good and no
     * later test gets such an event; this forgets what the earlier test left pending.
     */
    static void restartMainThreadEvents() throws Exception {
        Field posterField = EventBus.class.getDeclaredField("mainThreadPoster");
        posterField.setAccessible(true);
        Object poster = posterField.get(EventBus.getDefault());
        synchronized (poster) {
            Field queueField = poster.getClass().getDeclaredField("queue");
            queueField.setAccessible(true);
            Object queue = queueField.get(poster);
            Method poll = queue.getClass().getDeclaredMethod("poll");
            poll.setAccessible(true);
            while (poll.invoke(queue) != null) {
            }
            Field active = poster.getClass().getDeclaredField("handlerActive");
            active.setAccessible(true);
            active.setBoolean(poster, false);
        }
    }

    /**
     * Runs the main looper until the condition holds, for at most twenty seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Runs the main looper until the activity starts a screen; returns its intent.
     */
    public static Intent nextStarted(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }
}
