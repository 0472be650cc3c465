package com.zalvotec.who.fragment;

import android.net.Uri;
import android.support.v4.app.Fragment;

import com.zalvotec.who.activity.BaseActivity;

/**
 * Hosts one tab fragment the way MainActivity does (a BaseActivity that implements the tabs'
 * listeners), for the tab tests.
 */
public class TabHostActivity extends BaseActivity implements ProfileFragment.OnFragmentInteractionListener {

    public void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
