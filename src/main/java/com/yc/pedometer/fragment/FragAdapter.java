/*
 * A pager adapter that returns fragments from the given list by position. The page count is the
 * list size.
 */
package com.yc.pedometer.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Serves the main screen's tab fragments in list order.
 */
public class FragAdapter extends FragmentPagerAdapter {
    /**
     * This list is kept by reference and positions index it directly, so its order is the page
     * order.
     */
    private List<Fragment> mFragments;

    public FragAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
