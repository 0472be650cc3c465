package com.zalvotec.who;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zalvotec.config.Config;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.xmpp.XMPPService;
import com.zalvotec.who.activity.PlayGameFragmentActivity;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.junit.Assert;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.XmppRoomStandIn;

/**
 * The XMPP side of the game rooms for a test: Debian's prosody (with multi-user chat) on 127.0.0.1
 * at a free port, started once per test run, the game server's stand-in on it, and the app's
 * settings pointed at it. The intents that start XMPPService go to one live XMPPService, as Android
 * would deliver them, while {@link #waitFor} runs.
 */
public class XmppRule extends ExternalResource {
    public static final String PASSWORD = "secret";

    private static Process prosody;
    private static int port;

    public XmppRoomStandIn room;
    private ServiceController<XMPPService> service;

    /**
     * Starts prosody with its own configuration and data under target/, unless it runs already.
     */
    public static synchronized int startServer() throws Exception {
        if (prosody != null) {
            return port;
        }
        ServerSocket socket = new ServerSocket(0);
        port = socket.getLocalPort();
        socket.close();
        File dir = new File("target/prosody-" + port).getAbsoluteFile();
        new File(dir, "data").mkdirs();
        File config = new File(dir, "prosody.cfg.lua");
        PrintWriter out = new PrintWriter(config, "UTF-8");
        out.println("run_as_root = true");
        out.println("daemonize = false");
        out.println("pidfile = \"" + dir + "/prosody.pid\"");
        out.println("data_path = \"" + dir + "/data\"");
        out.println("log = { info = \"" + dir + "/prosody.log\" }");
        out.println("interfaces = { \"127.0.0.1\" }");
        out.println("c2s_ports = { " + port + " }");
        out.println("s2s_ports = { }");
        out.println("c2s_direct_tls_ports = { }");
        out.println("legacy_ssl_ports = { }");
        out.println("c2s_require_encryption = false");
        out.println("allow_unencrypted_plain_auth = true");
        out.println("authentication = \"internal_plain\"");
        out.println("allow_registration = true");
        out.println("modules_enabled = { \"roster\", \"saslauth\", \"disco\", \"register\", \"ping\" }");
        out.println("modules_disabled = { \"s2s\", \"tls\" }");
        out.println("VirtualHost \"" + Config.uploadServer + "\"");
        out.println("Component \"conference." + Config.uploadServer + "\" \"muc\"");
        out.close();
        try {
            prosody = new ProcessBuilder("prosody", "--config", config.getPath(), "-F")
                    .redirectErrorStream(true).redirectOutput(new File(dir, "prosody.out")).start();
        } catch (IOException e) {
            throw new IllegalStateException("prosody is needed: apt-get install -y prosody", e);
        }
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                prosody.destroy();
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try {
                new Socket("127.0.0.1", port).close();
                return port;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw new IllegalStateException("prosody did not start, see " + dir);
                }
                Thread.sleep(50);
            }
        }
    }

    @Override
    protected void before() throws Throwable {
        ServerRule.restartMainThreadEvents();
        startServer();
        RuntimeEnvironment.getApplication().getSharedPreferences(SettingManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("xmpp_host", "127.0.0.1")
                .putString("xmpp_port", String.valueOf(port))
                .commit();
        room = new XmppRoomStandIn(new File("stubs/data"), "127.0.0.1", port, Config.uploadServer, PASSWORD);
        room.start();
    }

    @Override
    protected void after() {
        if (service != null) {
            service.destroy();
        }
        room.stop();
    }

    /**
     * Creates the user's account and signs the app in as that user.
     */
    public void user(String uid) throws Exception {
        room.register(uid, PASSWORD);
        SettingManager.getInstance().setUid(uid);
        SettingManager.getInstance().setPasswd(PASSWORD);
    }

    /**
     * Delivers the started XMPPService intents and runs the main looper until the condition holds,
     * for at most thirty seconds.
     */
    public void waitFor(Callable<Boolean> condition) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (XMPPService.class.getName().equals(intent.getComponent().getClassName())) {
                    if (service == null) {
                        service = Robolectric.buildService(XMPPService.class).create();
                    }
                    service.get().onStartCommand(intent, 0, 0);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Delivers until the activity (or a fragment of it) starts a screen, which must be the game
     * room's, as the dispatcher's answer opens it, and started once; returns its intent.
     */
    public Intent roomScreen(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent room = shadowOf(activity).getNextStartedActivity();
        Assert.assertEquals(PlayGameFragmentActivity.class.getName(), room.getComponent().getClassName());
        Assert.assertNull(shadowOf(activity).getNextStartedActivity());
        return room;
    }
}
