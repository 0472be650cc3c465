/*
 * Lists the send panel's plugins as one fixed, ordered list of factories. Each PluginFactory wraps
 * a fragment class and creates a new instance of it by reflection each time one is asked for.
 */
package com.zalvotec.config;

import android.support.v4.app.Fragment;

import com.zalvotec.who.message.interfaces.PluginsInteractFragmentFactory;
import com.zalvotec.who.message.plugin.AnonymousLetterPluginFragment;
import com.zalvotec.who.message.plugin.CameraPluginFragment;
import com.zalvotec.who.message.plugin.ComeOnPluginFragment;
import com.zalvotec.who.message.plugin.DicePluginFragment;
import com.zalvotec.who.message.plugin.GalleryPluginFragment;
import com.zalvotec.who.message.plugin.GiftPluginFragment;
import com.zalvotec.who.message.plugin.MusicPluginFragment;
import com.zalvotec.who.message.plugin.PausePluginFragment;
import com.zalvotec.who.message.plugin.RcmdCardFragment;

import java.util.Arrays;
import java.util.List;

/**
 * The plugins of the send panel. A plugin's position here is its id in a room's chat items.
 */
public class AppModule {

    /**
     * Arrays.asList gives a fixed-size list: adding or removing throws
     * UnsupportedOperationException. Reordering entries changes which plugin each position stands
     * for.
     */
    public static final List<PluginsInteractFragmentFactory> pluginFactories = Arrays.<PluginsInteractFragmentFactory>asList(
            new PluginFactory(GalleryPluginFragment.class),
            new PluginFactory(CameraPluginFragment.class),
            new PluginFactory(DicePluginFragment.class),
            new PluginFactory(RcmdCardFragment.class),
            new PluginFactory(GiftPluginFragment.class),
            new PluginFactory(AnonymousLetterPluginFragment.class),
            new PluginFactory(MusicPluginFragment.class),
            new PluginFactory(ComeOnPluginFragment.class),
            new PluginFactory(PausePluginFragment.class));

    /**
     * Keeps only the class, so no fragment exists until createFragment is called, and each call
     * returns a new one.
     */
    private static class PluginFactory implements PluginsInteractFragmentFactory {
        private final Class<? extends Fragment> fragmentClass;

        PluginFactory(Class<? extends Fragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        @Override
        public Fragment createFragment() {
            try {
                // newInstance needs a public no-argument constructor. A plugin fragment without
                // one fails here, not at startup.
                return fragmentClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                // The checked reflection errors are wrapped unchecked to fit the factory
                // interface, and the original exception is kept as the cause.
                throw new IllegalStateException(e);
            }
        }
    }
}
