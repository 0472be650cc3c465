package com.zalvotec.who.recycler;

import com.zalvotec.model.Banner;
import com.zalvotec.who.widget.rollpager.RollPagerView;

import java.util.List;

/**
 * The banner pages without an end: after the last comes the first again, either way.
 */
public class WinLoopAdapter extends WinDynamicAdapter {
    /**
     * Pages on each side of the start; the pager starts in the middle of them.
     */
    private static final int LOOPS = 1000;

    public WinLoopAdapter(final RollPagerView pager, final List<Banner> banners) {
        super(pager, banners);
        // Once the pager shows this adapter, it starts in the middle, so that it can go back too.
        pager.post(new Runnable() {
            @Override
            public void run() {
                if (pager.getAdapter() == WinLoopAdapter.this) {
                    pager.setCurrentItem(banners.size() * LOOPS, false);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return banners.size() * LOOPS * 2;
    }

    @Override
    protected Banner getBanner(int position) {
        return banners.get(position % banners.size());
    }
}
