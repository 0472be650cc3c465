/*
 * Shows the broadcast feed of the signed-in user. It sets the layout, the toolbar with a back
 * arrow and the title, then places a broadcast-type FeedFragment for the stored uid in the
 * fragment container.
 */
package com.zalvotec.who.activity;

import android.os.Bundle;

import com.zalvotec.common.util.ActivityUtils;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.R;
import com.zalvotec.who.fragment.FeedFragment;

/**
 * The list of broadcasts.
 */
public class BroadCastActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);
        initToolbar();
        setTitle(getResources().getString(R.string.str_broadcast));
        bindBackNavigation(this);
        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the fragment and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),
                    FeedFragment.newInstance(SettingManager.getInstance().getUid(), FeedFragment.FEED_TYPE_BROADCAST),
                    R.id.fragment_container);
        }
    }
}
