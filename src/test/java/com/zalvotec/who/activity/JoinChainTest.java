/*
 * Runs BaseActivity.fetchGameAndJoin for room 8001 against HTTP answers from ServerRule. The steps
 * are the game type lookup (answered in setUp with the password enabled), a password dialog that
 * posts to checkRoomPassword, gameConfig, wantJoin, the cocos version lookup, and a zip download
 * through the filedownloader service. The chain ends by starting CocosGameActivity. The
 * wrong-password test checks that the chain stops after the password check with no later request.
 * Polls wait on dialogs or started activities; waitWithClock also advances the main looper's
 * clock.
 */
package com.zalvotec.who.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.zalvotec.common.util.CocosFileUtils;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.BrokerRule;
import com.zalvotec.who.R;
import com.zalvotec.who.ServerRule;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Joining a room by its number: lookup, password, config, join, the game's download and MQTT
 * connect, then the game.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinChainTest {
    @Rule
    public ServerRule rule = new ServerRule();
    /**
     * A broker for the connection named "ball", for the chain's MQTT connect step.
     */
    @Rule
    public BrokerRule broker = new BrokerRule("ball");

    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        SettingManager.getInstance().setUid("1001");
        // Download targets lie under cocosBaseDir, so the free-space registration is made on its
        // parent directory.
        giveDownloadService(new File(CocosFileUtils.cocosBaseDir).getParentFile());
        // AboutActivity is only a host: fetchGameAndJoin is called on it as a BaseActivity.
        activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // password_enable "1" makes the chain ask for a room password before anything else.
        rule.server.answer("/api/game/getGameType", "{\"code\":0,\"msg\":\"\",\"data\":{\"gameType\":\"9\",\"cocosGameName\":\"ball\","
                + "\"version\":\"2\",\"downLoadDescription\":\"get ball\",\"password_enable\":\"1\"}}");
    }

    /**
     * Android binds the download service of the filedownloader library; Robolectric needs it
     * given, and the free space in dir that the library checks.
     */
    static void giveDownloadService(File dir) {
        // The service instance is created directly, and its binder is returned for any bind to
        // that service's component.
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class),
                service.onBind(new Intent()));
        // Registers 1000 blocks in all, free and available, so the library's space check finds
        // room.
        ShadowStatFs.registerStats(dir, 1000, 1000, 1000);
    }

    private static byte[] gameZip(String password) throws Exception {
        File file = File.createTempFile("ball", ".zip");
        // The empty temp file is deleted so zip4j creates the archive fresh instead of opening an
        // empty file.
        file.delete();
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        // One entry, version.json with version 2, is written from a stream with standard zip
        // encryption under the given password.
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        parameters.setPassword(password);
        parameters.setFileNameInZip("version.json");
        parameters.setSourceExternalStream(true);
        new ZipFile(file).addStream(new ByteArrayInputStream("{\"version\":\"2\"}".getBytes("utf-8")), parameters);
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Like ServerRule.waitFor, but the main looper's clock moves on too: the download library
     * hands its news on with delayed messages.
     */
    static void waitWithClock(Callable<Boolean> condition) throws Exception {
        // Gives up after 10 seconds with an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round moves the main looper's clock 20 ms and then sleeps 10 ms for background
            // threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    private void enterPassword(String password) throws Exception {
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the password dialog to appear.
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText(password);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void passwordRoomDownloadsTheGameAndOpensIt() throws Exception {
        rule.server.answer("/api/game/checkRoomPassword", "{\"code\":0,\"msg\":\"\"}");
        rule.server.answer("/api/game/gameConfig", "{\"code\":0,\"msg\":\"\",\"data\":{\"gameName\":\"ball\",\"noNativeRoom\":1}}");
        rule.server.answer("/api/game/wantJoin", "{\"code\":0,\"msg\":\"\",\"data\":{\"roomId\":\"8001\"}}");
        rule.server.answer("/api/cocos/version", "{\"url\":\"http://" + rule.server.getHost() + "/res/ball.zip\","
                + "\"gamePath\":\"ball\",\"passWord\":\"k1\"}");
        // The zip is encrypted with the version answer's passWord "k1" followed by
        // "_ZIP_PASSWORD_SUFFIX", so unpacking gives version.json only if the app forms that same
        // password.
        rule.server.answer("/res/ball.zip", gameZip("k1_ZIP_PASSWORD_SUFFIX"));

        activity.fetchGameAndJoin(activity, "8001");
        enterPassword("pw");
        // Waits for the download prompt, the dialog that has a button_accept.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.button_accept) != null;
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
        // The download library reports through delayed main-looper messages, so the plain poll
        // would never see the game start.
        waitWithClock(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });

        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(CocosGameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("ball", game.getStringExtra("gameName"));
        assertEquals("8001", game.getStringExtra("roomId"));
        assertEquals("pw", rule.server.lastRequest("/api/game/checkRoomPassword").fields.get("password"));
        assertEquals("9", rule.server.lastRequest("/api/game/wantJoin").fields.get("gameType"));
        // The archive was unpacked under cocosBaseDir in the game's path "ball".
        assertTrue(new File(CocosFileUtils.cocosBaseDir, "ball/version.json").exists());
    }

    @Test
    public void wrongPasswordStopsWithTheAnswer() throws Exception {
        rule.server.answer("/api/game/checkRoomPassword", "{\"code\":3,\"msg\":\"wrong password\"}");

        activity.fetchGameAndJoin(activity, "8001");
        enterPassword("bad");
        // The progress dialog closing marks the end of the chain.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !activity.isProgressDialogShowing();
            }
        });

        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        // A failed password check stops the chain before any gameConfig request.
        assertNull(rule.server.lastRequest("/api/game/gameConfig"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
