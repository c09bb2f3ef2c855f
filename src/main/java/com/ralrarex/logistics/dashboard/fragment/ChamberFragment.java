/*
 * Shows a chamber status card for a truck: the license plate as its name, the TruckInfo timestamp,
 * and a lock row when the cooling data reports a lock state. newInstance packs the Parcelable
 * TruckInfo and the plate into the fragment arguments, and onCreate reads them back, so the same
 * values are available when the system recreates the fragment. onViewCreated looks up the views
 * and then binds the data, appending a CoolingRow to the table layout for the lock state.
 */
package com.ralrarex.logistics.dashboard.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrarex.logistics.R;
import com.ralrarex.logistics.dashboard.model.TruckInfo;
import com.ralrarex.logistics.dashboard.model.cooling.CoolingData;
import com.ralrarex.logistics.dashboard.widget.CoolingRow;
import com.ralrarex.logistics.util.FormatUtils;

public class ChamberFragment extends Fragment {

    /**
     * Argument keys shared by newInstance and onCreate; they must match on both sides.
     */
    private static final String KEY_TRUCK_INFO = "key_truck_info";
    private static final String LICENSE_PLATE = "license_plate";
	private LinearLayout mTable;
	private TextView mNameTxt;
	private TextView mDateTxt;
	private TruckInfo mTruckInfo;
    private ImageView mGasImageView;
    private String mLicensePlate = "";
	
	/**
	 * Values go through arguments rather than constructor parameters because the framework
	 * recreates fragments with the no-argument constructor and the saved arguments bundle.
	 */
	public static ChamberFragment newInstance(TruckInfo data, String licensePlate){
		ChamberFragment frag = new ChamberFragment();
		Bundle args = new Bundle();
		args.putParcelable(KEY_TRUCK_INFO, data);
        args.putString(LICENSE_PLATE, licensePlate);
		frag.setArguments(args);
		
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so mTruckInfo is set before onViewCreated binds it.
		mTruckInfo = getArguments().getParcelable(KEY_TRUCK_INFO);
        mLicensePlate = getArguments().getString(LICENSE_PLATE);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
      // Inflated without a parent; the container attaches the returned view.
      return inflater.inflate(R.layout.chamber_fragment, null);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);

        mTable = (LinearLayout) view.findViewById(R.id.tableLayout);
        mNameTxt = (TextView) view.findViewById(R.id.trailerName);
        mDateTxt = (TextView) view.findViewById(R.id.date);

        // The view fields must be assigned first, because bindChamberOnView writes into them.
        bindChamberOnView(view, mTruckInfo.getCoolingData());
    }
    
	private void bindChamberOnView(View view, CoolingData data) {
			
		mGasImageView = (ImageView)view.findViewById(R.id.tankStatusImg);
		
		mDateTxt.setText(FormatUtils.formatDateTime(mTruckInfo.getTimestamp()));

		// With a null or empty plate the name keeps the text set in the layout.
		if (mLicensePlate != null && !mLicensePlate.isEmpty()) {
			mNameTxt.setText(mLicensePlate);
		}
		
		// Mostramos si esta "Locked" o "Unlocked"
		if (mTruckInfo.getCoolingData().getLocked()!=null) {
			CoolingRow lockedRow = new CoolingRow(getActivity());
			lockedRow.getTextLeft().setText(R.string.chamber_lock);
			lockedRow.getTextRight().setText(mTruckInfo.getCoolingData().getLocked()==true ? R.string.chamber_lock_locked : R.string.chamber_lock_unlocked);
			if (mTruckInfo.getCoolingData().getLocked()) {
				lockedRow.getImage().setImageResource(R.drawable.lock);
			} else {
				lockedRow.getImage().setImageResource(R.drawable.lock_open);
			}
			// The row is appended after whatever the layout already places in tableLayout, so it
			// appears last in the table.
			mTable.addView(lockedRow);
		}
	}
}
