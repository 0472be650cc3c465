/*
 * Checks behaviour that AboutActivity gives access to: its version label and agreement link, the
 * progress dialog helpers, and the image picker. The picker test walks the whole chain by hand. It
 * opens the option dialog and picks the gallery entry, then feeds back a generated PNG as the
 * gallery result. It builds the crop screen from the intent that was started and feeds its result
 * back, until the listener receives a file path.
 */
package com.zalvotec.who.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zalvotec.common.widget.crop.CropImageActivity;
import com.zalvotec.who.R;
import com.zalvotec.who.listener.OnSelectImageListener;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    @Test
    public void aboutShowsVersionAndOpensTheAgreement() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertEquals("Who 8.5.0", ((TextView) activity.findViewById(R.id.wanba_version)).getText().toString());
        activity.findViewById(R.id.user_protocol).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        // The browser takes its address from the "jmpUrl" extra. Building BrowserActivity from the
        // same intent confirms that the web view actually loads that address.
        assertEquals("http://game.example/intro/privacy", started.getStringExtra("jmpUrl"));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, started).setup().get();
        assertEquals("http://game.example/intro/privacy", shadowOf(browser.webView).getLastLoadedUrl());
    }

    @Test
    public void progressDialogShowsAndGoes() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        activity.showProgressDialog();
        assertTrue(activity.isProgressDialogShowing());
        activity.dismissProgressDialog();
        // Dismissal is committed as a fragment transaction, so pending transactions are run before
        // the dialog state is checked.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertFalse(activity.isProgressDialogShowing());
    }

    @Test
    public void galleryPictureIsCroppedSquareAndHandedOn() throws Exception {
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
        AboutActivity activity = controller.get();
        // A one-element array lets the anonymous listener hand the path back, since it can only
        // capture final locals.
        final String[] picked = new String[1];
        activity.showImageSelectorWithOptions(new OnSelectImageListener() {
            @Override
            public void onImageSelected(String path) {
                picked[0] = path;
            }
        }, true, true);
        // Running the main looper lets the option dialog fragment attach, so it can be found by
        // the tag "option_dialog".
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView options = (RecyclerView) activity.getSupportFragmentManager().findFragmentByTag("option_dialog").getView().findViewById(R.id.option_list);
        // RecyclerView only creates view holders after a layout pass, so a fixed 480x800 box is
        // laid out first. Position 1 is the entry that starts the gallery, as the
        // ACTION_GET_CONTENT check confirms.
        options.measure(0, 0);
        options.layout(0, 0, 480, 800);
        options.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());

        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(source);
        // The picture is 40x20, so a square crop must keep the shorter side and yield 20x20, which
        // is asserted at the end.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // Only create() is run on the crop screen. Its result code and intent are already set by
        // then and are passed back as the reply to the crop request.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        assertNotNull(picked[0]);
        Bitmap result = BitmapFactory.decodeFile(picked[0]);
        assertEquals(20, result.getWidth());
        assertEquals(20, result.getHeight());
    }
}
