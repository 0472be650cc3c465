/*
 * Shows three ranking lists as pages of a ViewPager, switched by a segmented radio group. onCreate
 * injects the views, sets up the toolbar, then builds the pager, which opens on page 1. Checking a
 * segment calls onCheckedChanged, which moves the pager to the matching page.
 */
package com.zalvotec.who.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalvotec.who.R;
import com.zalvotec.who.fragment.FlowerKingFragment;
import com.zalvotec.who.fragment.RealTimeSortFragment;
import com.zalvotec.who.fragment.YesterdaySortFragment;

import info.hoang8f.android.segmented.SegmentedGroup;

public class RankActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, RealTimeSortFragment.OnFragmentInteractionListener, YesterdaySortFragment.OnFragmentInteractionListener {

    @InjectView(R.id.sort_type)
    SegmentedGroup segmentedGroup;
    @InjectView(R.id.view_pager)
    ViewPager viewPager;

    SortViewPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort_page);
        ButterKnife.inject(this);

        initToolbar();
        initActionBar();
        initViewPager();
    }

    private void initActionBar() {
        setTitle(getResources().getString(R.string.sort_title));
        setTitleColorRes(R.color.white);
        setNavigationIconRes(R.drawable.rank_back_icon);
        bindBackNavigation(this);
        setToolbarColor(getResources().getColor(R.color.color_343043));
    }

    private void initViewPager() {
        pagerAdapter = new SortViewPagerAdapter(getSupportFragmentManager());
        // A limit of 3 is more than the two neighbours any page has among three pages, so every
        // page stays created once it is loaded.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        // Starts on the yesterday list; the segment listener is attached after this call.
        viewPager.setCurrentItem(1);
        segmentedGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onFragmentInteraction(String id) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each segment id to a page index: realtime_sort to 0, yestoday_sort to 1,
        // history_sort to 2. Other ids leave the page unchanged.
        switch (checkedId) {
            case R.id.realtime_sort:
                viewPager.setCurrentItem(0);
                break;
            case R.id.yestoday_sort:
                viewPager.setCurrentItem(1);
                break;
            case R.id.history_sort:
                viewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }


    /**
     * Supplies the three pages and keeps each fragment it creates in a field, so repeated getItem
     * calls for one position return the same instance.
     */
    public static class SortViewPagerAdapter extends FragmentPagerAdapter {


        private RealTimeSortFragment realTimeFragment;
        private YesterdaySortFragment yesterdayFragment;
        private FlowerKingFragment flowerKingFragment;

        public SortViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Positions 0, 1 and 2 give the real-time, yesterday and FlowerKingFragment pages.
            // getCount of 3 keeps requests inside these cases, and any other position returns
            // null.
            switch (position) {
                case 0:
                    if (this.realTimeFragment == null) {
                        this.realTimeFragment = RealTimeSortFragment.newInstance();
                    }
                    fragment = this.realTimeFragment;
                    break;
                case 1:
                    if (this.yesterdayFragment == null) {
                        this.yesterdayFragment = YesterdaySortFragment.inject();
                    }
                    fragment = this.yesterdayFragment;
                    break;
                case 2:
                    if(this.flowerKingFragment == null){
                        this.flowerKingFragment = FlowerKingFragment.newInstance();
                    }
                    fragment = this.flowerKingFragment;
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
