/*
 * Shows whatever RecyclerView adapter it is given in a vertical list. The adapter is kept in a
 * field, so setAdapter may run before or after onCreateView: whichever runs second puts it on the
 * list.
 */
package com.zalvotec.who.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvotec.who.R;

/**
 * A page holding one list. The adapter may be given before the page's view exists; it is shown
 * once the view is made.
 */
public class CommonListFragment extends Fragment {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    public static CommonListFragment newInstance() {
        return new CommonListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.common_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // adapter is still null here if setAdapter has not run yet; setAdapter applies it later.
        recyclerView.setAdapter(adapter);
        return view;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        // Before the view is made recyclerView is null, and onCreateView applies the stored
        // adapter instead.
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }
}
