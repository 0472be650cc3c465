/*
 * Shows a title-less dialog with two buttons, and both close it. One opens the system location
 * settings through the dialog's context; the other stores through SettingManager that the dialog
 * should not be offered again, and the callers read that setting before showing it.
 */
package com.zalvotec.who.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.R;

/**
 * Asks the user to turn on location, which nearby users need: it opens the system's location
 * settings, or is never shown again.
 */
public class OpenLocationDialog extends Dialog {

    public OpenLocationDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since the platform only accepts window features before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_open_location);
        findViewById(R.id.open_location_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Closing first leaves no dialog behind the settings screen when the user comes
                // back.
                getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        findViewById(R.id.never_show_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                SettingManager.getInstance().setShowOpenLocationDialog(false);
            }
        });
    }
}
