/*
 * Adds a fragment to a container view in one FragmentManager transaction; the three-argument form
 * passes a null tag.
 */
package com.zalvotec.common.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Puts a fragment into an activity's container.
 */
public class ActivityUtils {

    public static void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int frameId) {
        addFragmentToActivity(fragmentManager, fragment, frameId, null);
    }

    public static void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int frameId, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment, tag);
        // Committing after the activity has saved its state throws IllegalStateException.
        transaction.commit();
    }
}
