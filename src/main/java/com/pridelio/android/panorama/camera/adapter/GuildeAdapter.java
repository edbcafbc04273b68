/*
 * Gives a ViewPager its pages from a list of BaseFragment: getCount sets the page total and
 * getItem returns the fragment at each index.
 */
package com.pridelio.android.panorama.camera.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pridelio.android.commons.base.BaseFragment;

import java.util.List;

/**
 * Pager adapter of the guide pages, in list order.
 */
public class GuildeAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> fragments;

    public GuildeAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        // Keeps the caller's list itself rather than a copy, so getItem and getCount both read it
        // directly.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
