/*
 * Pages truck detail screens in a ViewPager: a single placeholder page until setData supplies a
 * TruckInfo, then overview, history, tyre-axle and chamber pages built from that one object.
 * getItemType maps a position to a page kind, and getItem creates a new fragment of that kind from
 * the stored data and license plate. Because getItemPosition returns POSITION_NONE, calling
 * notifyDataSetChanged after setData or setLicensePlate makes the pager rebuild every page. On
 * tablets each page takes half the pager's width.
 */
package com.ralrarex.logistics.dashboard.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralrarex.logistics.dashboard.fragment.ChamberFragment;
import com.ralrarex.logistics.dashboard.fragment.ChamberOverview;
import com.ralrarex.logistics.dashboard.fragment.EmptyFragment;
import com.ralrarex.logistics.dashboard.fragment.HistoryFragment;
import com.ralrarex.logistics.dashboard.fragment.TrailerFragment;
import com.ralrarex.logistics.dashboard.model.TruckInfo;
import com.ralrarex.logistics.util.FormatUtils;
import com.ralrarex.ontkernel.util.DeviceUtils;

public class ChambersFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * Page kinds produced by getItemType and used only inside this adapter.
     */
    private static final int TYPE_CHAMBER  = 0;
    private static final int TYPE_AXLES    = 1;
    private static final int TYPE_OVERVIEW = 2;
    private static final int TYPE_HISTORY  = 3;
    private static final int TYPE_LOADING = 4;

    private TruckInfo mData;
    private Context mContext;
    /**
     * Passed to every fragment; stays empty until setLicensePlate is called.
     */
    private String mLicensePlate = "";

    public ChambersFragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    /**
     * Only stores the data; the caller must call notifyDataSetChanged for the pages to change.
     */
    public void setData(TruckInfo data){
        mData = data;
    }

    public void setLicensePlate(String licensePlate) {
        mLicensePlate = licensePlate;
    }

    @Override
    public int getItemPosition(Object object){
        // Reports every existing fragment as stale, so the pager destroys it and asks getItem for
        // a new one on each data change.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment;

        int type = getItemType(i);

        if (type == TYPE_LOADING) {
            fragment = new EmptyFragment();
        } else if (type == TYPE_CHAMBER) {
            fragment = ChamberFragment.newInstance(mData, mLicensePlate);
        } else if (type == TYPE_AXLES) {
            // The axle page reads the TPMS data, so mData must carry it, and it gets the snapshot
            // timestamp already formatted.
            fragment = TrailerFragment.newInstance(mData.getTpmsData().getAxles(), mLicensePlate, FormatUtils.formatDateTime(mData.getTimestamp()));
        } else if (type == TYPE_OVERVIEW) {
            fragment = ChamberOverview.newInstance(mData, mLicensePlate);
        } else {
            fragment = HistoryFragment.newInstance(mData.getCoolingData(), mLicensePlate, FormatUtils.formatDateTime(mData.getTimestamp()));
        }

        return fragment;
    }

    /**
     * With data, positions 0, 1 and 2 give overview, history and axles, and position 3, the last
     * one getCount allows, falls through to the chamber page; with null data every position is the
     * placeholder.
     */
    public int getItemType(int position) {
        if (mData == null) {
            return TYPE_LOADING;
        } else if (position == 0) {
            return TYPE_OVERVIEW;
        } else if (position == 1) {
            return TYPE_HISTORY;
        } else if (position == 2) {
            return TYPE_AXLES;
        }
        return TYPE_CHAMBER;
    }

    @Override
    public int getCount() {

        if (mData == null) {
            return 1;
        }
    	// Four pages, matching positions 0 to 3 in getItemType.
    	return  4;
    }
    
    @Override
    public float getPageWidth (int position){

        // A width of 0.5 lets two pages show side by side.
        if (DeviceUtils.isTablet(mContext)) {
            return 0.5f;
        }

    	return super.getPageWidth(position);
    }
}
