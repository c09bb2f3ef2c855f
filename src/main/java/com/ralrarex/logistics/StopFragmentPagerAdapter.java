/*
 * Supplies the stop dialog's pager with one StopFragment per stop, each built from its position
 * alone. It also lets callers find a page's existing fragment or its Stop. The list is the shared
 * one handed in, so getCount follows its size.
 */
package com.ralrarex.logistics;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ralrarex.model.Stop;

import java.util.ArrayList;
import java.util.List;

public class StopFragmentPagerAdapter extends FragmentPagerAdapter {

    private FragmentManager mFragmentManager;
    private ViewPager mViewPager;
    private List<Stop> mStops = new ArrayList<Stop>();

    public StopFragmentPagerAdapter(FragmentManager fm, ViewPager vp, List<Stop> stops) {
        super(fm);
        mFragmentManager = fm;
        mViewPager = vp;
        mStops = stops;
    }

    @Override
    public Fragment getItem(int position) {
        // Called only when the manager holds no fragment for the page yet; the fragment receives
        // only the index.
        return StopFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return mStops.size();
    }

    // Looks up the already created fragment of that page by the tag the pager adapter assigns
    public Fragment findFragmentByPosition(int position) {
        // getItemId returns the position unless overridden, so the tag combines the pager's view
        // id with the page index.
        return mFragmentManager.findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + getItemId(position));
    }

    public Stop getStopItem(int pos) {
        return mStops.get(pos);
    }
}
