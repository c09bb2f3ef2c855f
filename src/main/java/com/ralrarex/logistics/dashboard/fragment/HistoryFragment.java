/*
 * Shows a table of past temperature readings for a chamber, with a signature area below it.
 * newInstance stores the CoolingData, plate and a preformatted timestamp string as arguments, and
 * onCreate reads them back. onViewCreated fills the table through populateHistory, sets the header
 * texts, stamps the signature area with the current time, wires the reset button, and shows or
 * hides header columns by sensor presence. The table has one row per T1 history entry, and onClick
 * clears the signature canvas.
 */
package com.ralrarex.logistics.dashboard.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrarex.logistics.R;
import com.ralrarex.logistics.dashboard.model.cooling.CoolingData;
import com.ralrarex.logistics.dashboard.widget.HistoryRow;
import com.ralrarex.logistics.util.FormatUtils;
import com.ralrarex.logistics.view.SignatureView;

import java.util.Date;

public class HistoryFragment extends Fragment implements View.OnClickListener {
	private static final String KEY_DATA = "key_data";
	private static final String LICENSE_PLATE = "license_plate";
	private static final String TIME_STAMP = "timestamp";
	private CoolingData mData;
	/**
	 * The timestamp is shown exactly as passed in, not reformatted.
	 */
	private String mLicensePlate,mTimeStamp;
	private TextView mNameTxt;
	private TextView mDateTxt;
	
	public static HistoryFragment newInstance(CoolingData data, String licensePlate, String timeStamp) {
		HistoryFragment frag = new HistoryFragment();
		Bundle args = new Bundle();
		args.putParcelable(KEY_DATA, data);
		args.putString(LICENSE_PLATE, licensePlate);
		args.putString(TIME_STAMP, timeStamp);
		frag.setArguments(args);
		
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mData = getArguments().getParcelable(KEY_DATA);
		// These reads have no default, so both strings may be null; the plate is null-checked
		// below and a null timestamp shows as empty text.
		mLicensePlate= getArguments().getString(LICENSE_PLATE);
		mTimeStamp= getArguments().getString(TIME_STAMP);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.temp_history_fragment, null);
	}
	
	private LinearLayout mHistoryLayout;
	private SignatureView mSignatureView ;
	private TextView mTimestampText;
	private EditText mSignatureName;
	/**
	 * Sizes go to setTextSize on the headers, where a single float argument is read as sp.
	 */
	private final static float TEXT_LARGE =20, TEXT_SMALL=15;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mHistoryLayout = (LinearLayout)view.findViewById(R.id.historyLayout);
		
		// Needs only mHistoryLayout and mData, so it can run before the other lookups.
		populateHistory();

		mNameTxt = (TextView)view.findViewById(R.id.trailerName);
		mDateTxt = (TextView)view.findViewById(R.id.date);
		mDateTxt.setText(mTimeStamp);
		if (mLicensePlate != null && !mLicensePlate.isEmpty())
		mNameTxt.setText(mLicensePlate);
		
	mSignatureView =(SignatureView) view.findViewById(R.id.canvas_view); 
	mTimestampText= (TextView) view.findViewById(R.id.timestamp);
	// The signature time is when the view was created, not when the data was recorded, and it
	// changes each time the view is recreated.
	Date now = new Date();
	mTimestampText.setText(FormatUtils.formatDateTime(now));
				
	
	mSignatureName= (EditText) view.findViewById(R.id.signaturename);
	view.findViewById(R.id.reset).setOnClickListener(this);
					
		
		// Header mapping: textView7 for T6, textView6 for T5, textView5 for T4 and textView4 for
		// T3; textView1 to textView3 keep their layout visibility.
		if (mData.hasTemp6()) {
			view.findViewById(R.id.textView7).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.textView7).setVisibility(View.GONE);
		}
		
		if (mData.hasTemp5()) {
			view.findViewById(R.id.textView6).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.textView6).setVisibility(View.GONE);
		}
		
		if (mData.hasTemp4()) {
			view.findViewById(R.id.textView5).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.textView5).setVisibility(View.GONE);
		}
		if (mData.hasTemp3()) {
			view.findViewById(R.id.textView4).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.textView4).setVisibility(View.GONE);
		}
		// All seven headers become small only when T4 is present, else large; rows decide their
		// size separately in populateHistory.
		if (mData.hasTemp4()) {
		((TextView)view.findViewById(R.id.textView1)).setTextSize(TEXT_SMALL);
		((TextView)view.findViewById(R.id.textView2)).setTextSize(TEXT_SMALL);
		((TextView)view.findViewById(R.id.textView3)).setTextSize(TEXT_SMALL);
		((TextView)view.findViewById(R.id.textView4)).setTextSize(TEXT_SMALL);
		((TextView)view.findViewById(R.id.textView5)).setTextSize(TEXT_SMALL);
		((TextView)view.findViewById(R.id.textView6)).setTextSize(TEXT_SMALL);
		((TextView)view.findViewById(R.id.textView7)).setTextSize(TEXT_SMALL);
		} else {
			((TextView)view.findViewById(R.id.textView1)).setTextSize(TEXT_LARGE);
			((TextView)view.findViewById(R.id.textView2)).setTextSize(TEXT_LARGE);
			((TextView)view.findViewById(R.id.textView3)).setTextSize(TEXT_LARGE);
			((TextView)view.findViewById(R.id.textView4)).setTextSize(TEXT_LARGE);
			((TextView)view.findViewById(R.id.textView5)).setTextSize(TEXT_LARGE);
			((TextView)view.findViewById(R.id.textView6)).setTextSize(TEXT_LARGE);
			((TextView)view.findViewById(R.id.textView7)).setTextSize(TEXT_LARGE);
		}
	}
	
 	/**
 	 * Each row takes its date and T1 value from index i of T1's history, and the other sensors
 	 * fill in at that index. A T3 cell is hidden when its list is shorter, so with three T1
 	 * entries and two T3 entries the third row has no T3 cell. Values are formatted by
 	 * com.ralrarex.utils.FormatUtils, a different class from the imported one. An empty T1 history
 	 * gives an empty table.
 	 */
 	private void populateHistory() {
 		// one row per T1 history entry; the other sensors fill in where they have a value at that index
 		int numberOfRows = mData.getHistoryTemp1().size();
 			
			for (int i = 0; i < numberOfRows; i++) {
			HistoryRow historyRow = new HistoryRow(getActivity());
			historyRow.getTextDate().setText(com.ralrarex.utils.FormatUtils.formatTimeToLocal(mData.getHistoryTemp1().get(i).getDate()));
				historyRow.getTextT1().setText(com.ralrarex.utils.FormatUtils.getTemperature(mData.getHistoryTemp1().get(i).getTemp()));
				// When T2 has no entry at this index, the cell is left as inflated rather than
				// hidden.
				if (i < mData.getHistoryTemp2().size())
				historyRow.getTextT2().setText(com.ralrarex.utils.FormatUtils.getTemperature(mData.getHistoryTemp2().get(i).getTemp()));
				if (i < mData.getHistoryTemp3().size())
				historyRow.getTextT3().setText(com.ralrarex.utils.FormatUtils.getTemperature(mData.getHistoryTemp3().get(i).getTemp()));
			else
				historyRow.getTextT3().setVisibility(View.GONE);
			// Reset to large first, so a row is small only if one of T4 to T6 fills a cell below.
			historyRow.setTextAppearance(TEXT_LARGE);
			
			// T4 to T6 need both the sensor flag and an entry at this index; otherwise the cell is
			// hidden.
			if (mData.hasTemp4() && i < mData.getHistoryTemp4().size()) {
				historyRow.getTextT4().setText(com.ralrarex.utils.FormatUtils.getTemperature(mData.getHistoryTemp4().get(i).getTemp()));
				historyRow.setTextAppearance(TEXT_SMALL);
				} else
					historyRow.getTextT4().setVisibility(View.GONE);
			
			if(mData.hasTemp5() && i < mData.getHistoryTemp5().size()) {
				historyRow.getTextT5().setText(com.ralrarex.utils.FormatUtils.getTemperature(mData.getHistoryTemp5().get(i).getTemp()));
				historyRow.setTextAppearance(TEXT_SMALL);
			} else
				historyRow.getTextT5().setVisibility(View.GONE);
			
			if (mData.hasTemp6() && i < mData.getHistoryTemp6().size()) {
				historyRow.getTextT6().setText(com.ralrarex.utils.FormatUtils.getTemperature(mData.getHistoryTemp6().get(i).getTemp()));
				historyRow.setTextAppearance(TEXT_SMALL);
			} else
				historyRow.getTextT6().setVisibility(View.GONE);
				
			mHistoryLayout.addView(historyRow);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the reset button is registered, and it erases the drawn signature.
		if(v.getId() == R.id.reset){
			mSignatureView.clear();
		}
		
	}
	
}
