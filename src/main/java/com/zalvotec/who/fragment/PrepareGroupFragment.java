/*
 * Team-room variant of the standard seat screen: it only swaps in PrepareGroupAdapter and a
 * four-column grid, which the parent's onCreateView picks up through the newSeatAdapter and
 * spanCount hooks.
 */
package com.zalvotec.who.fragment;

import android.os.Bundle;

import com.zalvotec.who.adapter.PrepareAdapter;
import com.zalvotec.who.adapter.PrepareGroupAdapter;

/**
 * The seat screen of team rooms: the seats in the colours of their two camps.
 */
public class PrepareGroupFragment extends PrepareStandardFragment {

    private static final int SPAN_COUNT = 4;

    /**
     * Stores the same two argument keys as PrepareStandardFragment.newInstance.
     */
    public static PrepareGroupFragment newInstance(String roomId, String rgConfig) {
        PrepareGroupFragment fragment = new PrepareGroupFragment();
        Bundle args = new Bundle();
        args.putString("roomId", roomId);
        args.putString("rgConfig", rgConfig);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected PrepareAdapter newSeatAdapter() {
        return new PrepareGroupAdapter(getActivity(), seats);
    }

    @Override
    protected int spanCount() {
        return SPAN_COUNT;
    }
}
