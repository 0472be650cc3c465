/*
 * ViewPager adapter with one SignInFragment page per month of the SignData passed to setSignData.
 * The count is zero while the data or its month list is null. setSignData does not notify the
 * pager itself; after the caller notifies it, POSITION_NONE makes the pager drop every page and
 * rebuild it.
 */
package com.zalvotec.who.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.beldavia.bean.SignData;
import com.zalvotec.who.fragment.SignInFragment;

/**
 * One SignInFragment page per month of the sign-in data.
 */
public class SignInAdapter extends FragmentStatePagerAdapter {
    private SignData signData;

    public SignInAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setSignData(SignData signData) {
        this.signData = signData;
    }

    @Override
    public Fragment getItem(int position) {
        // Asked only for positions below getCount, which is nonzero only when signData and its
        // months are set.
        return SignInFragment.newInstance(signData.getMonths().get(position));
    }

    @Override
    public int getCount() {
        return signData == null || signData.getMonths() == null ? 0 : signData.getMonths().size();
    }

    @Override
    public int getItemPosition(Object object) {
        // pages are remade from the new data after a refresh
        return PagerAdapter.POSITION_NONE;
    }
}
