/*
 * Builds the seat grid of a room's prepare screen and hands it to a PreparePresenter along with
 * the countdown view. onCreateView makes the seat list, then asks the overridable newSeatAdapter
 * and spanCount for the adapter and the column count. It wires the grid and creates the presenter
 * last, so a subclass changes the grid only through those two hooks.
 */
package com.zalvotec.who.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldavia.bean.RoomSeat;
import com.zalvotec.protocol.presenter.PreparePresenter;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.PrepareAdapter;
import com.zalvotec.who.adapter.PrepareStandardAdapter;

import java.util.ArrayList;

/**
 * The seat screen of standard rooms: each seat marked once its player is ready.
 */
public class PrepareStandardFragment extends BasePrepareFragment {

    private static final int SPAN_COUNT = 5;

    public static PrepareStandardFragment newInstance(String roomId, String rgConfig) {
        PrepareStandardFragment fragment = new PrepareStandardFragment();
        Bundle args = new Bundle();
        args.putString("roomId", roomId);
        args.putString("rgConfig", rgConfig);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_prepare, container, false);
        bindViews(rootView);
        // Created before newSeatAdapter, which passes this list to the adapter; each view creation
        // gets a new empty list.
        seats = new ArrayList<RoomSeat>();
        PrepareAdapter seatAdapter = newSeatAdapter();
        seatAdapter.setAvatarClickListener(this);
        gridLayoutManager = new GridLayoutManager(getActivity(), spanCount());
        seatView.setLayoutManager(gridLayoutManager);
        seatView.setAdapter(seatAdapter);
        initObserverView();
        initListeners();
        presenter = new PreparePresenter(this, seatAdapter, (TextView) rootView.findViewById(R.id.count_down));
        return rootView;
    }

    /**
     * Called during onCreateView, so an override sees seats already set but cannot rely on fields
     * assigned later in that method.
     */
    protected PrepareAdapter newSeatAdapter() {
        return new PrepareStandardAdapter(getActivity(), seats);
    }

    protected int spanCount() {
        return SPAN_COUNT;
    }
}
