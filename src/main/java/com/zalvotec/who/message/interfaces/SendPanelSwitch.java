package com.zalvotec.who.message.interfaces;

import android.support.v4.app.Fragment;

import com.zalvotec.who.message.InputType;

/**
 * Switches the parts of the send panel: the input bar and the extra panel below it.
 */
public interface SendPanelSwitch {
    void showInputPanel(boolean savePreviousMode);

    void showMenuPanel(boolean savePrevInput);

    void showExtra(Fragment fragment);

    Fragment getExtra();

    boolean hasExtra();

    void closeExtra();

    void updateInputMode(InputType inputType);
}
