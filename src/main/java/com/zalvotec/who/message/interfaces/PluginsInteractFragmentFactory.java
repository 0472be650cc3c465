package com.zalvotec.who.message.interfaces;

import android.support.v4.app.Fragment;

/**
 * Makes one plugin fragment for the send panel; null adds no plugin.
 */
public interface PluginsInteractFragmentFactory {
    Fragment createFragment();
}
