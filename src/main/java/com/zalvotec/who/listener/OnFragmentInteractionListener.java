package com.zalvotec.who.listener;

import android.net.Uri;

/**
 * The game room's fragments ask their activity for another page, e.g. "http://liar_start".
 */
public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
}
