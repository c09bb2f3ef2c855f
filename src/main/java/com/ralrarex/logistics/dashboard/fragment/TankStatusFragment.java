/*
 * Shows a fuel tank icon coloured by an integer level. newInstance stores the level in the
 * arguments, onCreate reads it back, and onViewCreated picks the drawable from it.
 */
package com.ralrarex.logistics.dashboard.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrarex.logistics.R;

public class TankStatusFragment extends Fragment {
	private static final String KEY_LEVEL = "KEY_LEVEL";
	/**
	 * getInt returns 0 when the key is missing, which falls into the red case.
	 */
	private int mLevel = 0;
	private ImageView mGasImageView;
	
	public static TankStatusFragment newInstance(int level) {
		TankStatusFragment frag = new TankStatusFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_LEVEL, level);
		frag.setArguments(args);
		
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mLevel = getArguments().getInt(KEY_LEVEL);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tank_status_fragment, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mGasImageView = (ImageView)view.findViewById(R.id.tankStatusImg);
		// Above 100 is green, 31 to 100 is orange, 30 or less is red; for example 30 gives red and
		// 31 orange, matching the fuel row thresholds in ChamberOverview.
		if (mLevel>100)
		mGasImageView.setImageResource(R.drawable.gas_green);
		else if (mLevel >30) 
			mGasImageView.setImageResource(R.drawable.gas_orange);
		else
			mGasImageView.setImageResource(R.drawable.gas_red);
			
	}
}
