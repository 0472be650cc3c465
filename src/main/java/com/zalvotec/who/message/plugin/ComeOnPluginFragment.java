/*
 * Confirm-then-send plugin: a click shows a dialog, and only its positive button sends the card
 * through XMPPCmdHelper.sendComeOnCard. It reports type 1 and ignores the recipient, type and data
 * passed to the click.
 */
package com.zalvotec.who.message.plugin;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.zalvotec.common.util.XMPPCmdHelper;
import com.zalvotec.who.R;
import com.zalvotec.who.message.interfaces.PluginInteract;

public class ComeOnPluginFragment extends Fragment implements PluginInteract {

    private int index;

    @Override
    public String getTitle() {

        return getResources().getString(R.string.str_kuaijinka);
    }

    @Override
    public Drawable getIcon() {
        // From API 21 the two-argument getDrawable is used with a null theme; older platforms only
        // offer the one-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getResources().getDrawable(R.drawable.new_come_on, null);
        }else {
            return getResources().getDrawable(R.drawable.new_come_on);
        }
    }

    @Override
    public void onPluginClick(String toUid, int type, Bundle data) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.come_on_card_title)
                .setMessage(R.string.come_on_card_message)
                .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only on the positive button; the negative button has no listener,
                        // so cancelling just closes the dialog.
                        XMPPCmdHelper.sendComeOnCard(getActivity());
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create()
                .show();
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int getType() {
        return 1;
    }
}
