/*
 * Pages one chamber's screens in a ViewPager: a single placeholder until setData supplies a
 * TruckInfo, then an overview page and a history page built from it. The license plate is fixed at
 * construction and passed to both fragments. As with the other pager adapter, getItemPosition
 * returns POSITION_NONE, so notifyDataSetChanged after setData rebuilds both pages, and on tablets
 * each page is half the width.
 */
package com.ralrarex.logistics.dashboard.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralrarex.logistics.R;
import com.ralrarex.logistics.dashboard.fragment.ChamberOverview;
import com.ralrarex.logistics.dashboard.fragment.EmptyFragment;
import com.ralrarex.logistics.dashboard.fragment.HistoryFragment;
import com.ralrarex.logistics.dashboard.model.TruckInfo;
import com.ralrarex.logistics.util.FormatUtils;
import com.ralrarex.ontkernel.util.DeviceUtils;

public class TempHistoryFragmentAdapter extends FragmentStatePagerAdapter {

    private static final int TYPE_OVERVIEW = 0;
    private static final int TYPE_HISTORY  = 1;
    private static final int TYPE_LOADING = 2;

    private int mChamberIndex = 0;
    private TruckInfo mData;
    private Context mContext;
    private String mLicensePlate = "";

    public TempHistoryFragmentAdapter(FragmentManager fm, Context context, String licensePlate) {
        super(fm);
        mContext = context;
        mLicensePlate = licensePlate;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment;

        // TYPE_LOADING is returned for every position while data is null.
        if (getItemType(i) == TYPE_LOADING) {
            fragment = new EmptyFragment();
        } else if (getItemType(i) == TYPE_OVERVIEW) {
            mContext.getString(R.string.chamber_no, (mChamberIndex + 1));
            fragment = ChamberOverview.newInstance(mData, mLicensePlate);
        } else {
            // The history page gets only the cooling data plus the snapshot timestamp, already
            // formatted.
            fragment = HistoryFragment.newInstance(mData.getCoolingData(), mLicensePlate, FormatUtils.formatDateTime(mData.getTimestamp()));
        }

        return fragment;
    }

    @Override
    public int getItemPosition(Object object){
        // Marks every existing page as stale, so a data change recreates it through getItem.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
    	// One placeholder page without data, otherwise the overview and history pages.
    	return  mData == null ? 1 : 2;
    }
    
    /**
     * Only stores the data; the caller must call notifyDataSetChanged to replace the placeholder.
     */
    public void setData(TruckInfo data){
        mData = data;
    }

    public int getItemType(int position) {
        // Example: with data set, position 0 gives the overview and position 1 gives the history
        // page.
        return mData == null ? TYPE_LOADING : (position == 0 ? TYPE_OVERVIEW : TYPE_HISTORY);
    }

    @Override
    public float getPageWidth (int position){

        if(DeviceUtils.isTablet(mContext)) {
            // A width of 0.5 lets both pages show side by side on a tablet.
            return 0.5f;
        }
        return super.getPageWidth(position);
    }
}
