package com.zalvotec.protocol.network.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalvotec.protocol.di.component.ApplicationComponent;
import com.zalvotec.who.R;

/**
 * A new version of the app: the update dialog that downloads and installs it.
 */
public class CheckUpdateRequest {

    /**
     * What the server said of the app's version: type "recommend" (an update may be skipped) or
     * "necessary" (it may not), the APK's url and the message to show.
     */
    public static class UpdateInfo {
        public String type;
        public String url;
        public String message;
    }

    /**
     * Shows the message; confirming downloads the APK from url and installs it. A forced update
     * can't be cancelled.
     */
    public static void showUpdateDialog(final Activity activity, boolean force, final String url, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(!force)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ApplicationComponent.Instance.get().getFileDownload().downloadApk(activity, url);
                    }
                });
        if (!force) {
            builder.setNegativeButton(R.string.str_cancel, null);
        }
        builder.show();
    }
}
