/*
 * Builds a read-only status screen for one truck's cooling chamber from a TruckInfo and a license
 * plate passed as fragment arguments. newInstance packs both into the argument bundle, onCreate
 * unpacks them, onCreateView inflates the layout, and onViewCreated looks up the views and then
 * calls bindChamberOnView. That method appends rows to two LinearLayouts: the table gets fuel,
 * cooling status, operating modes, door contact and set points, and the summary gets a header plus
 * one min/avg/max/now row per temperature sensor T1 to T6. Rows are only appended, never removed,
 * so each bind relies on a freshly inflated view.
 */
package com.ralrarex.logistics.dashboard.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrarex.logistics.R;
import com.ralrarex.logistics.dashboard.model.TruckInfo;
import com.ralrarex.logistics.dashboard.model.cooling.CoolingData;
import com.ralrarex.logistics.dashboard.widget.CoolingRow;
import com.ralrarex.logistics.dashboard.widget.TempSummaryRow;
import com.ralrarex.logistics.util.FormatUtils;

public class ChamberOverview extends Fragment {
	/**
	 * Argument keys; they only need to match between newInstance and onCreate.
	 */
	private static final String KEY_TRUCK_INFO = "key_chamber";
	private static final String KEY_LICENSE_PLATE = "key_license_plate";
	/**
	 * Set in onCreate and read in onViewCreated; without newInstance, getArguments() is null and
	 * onCreate throws.
	 */
	private TruckInfo mData;
	
	private TextView mNameTxt;
	private TextView mDateTxt;
	
	private LinearLayout mTableLayout;
	private LinearLayout mSummaryLayout;
	/**
	 * Defaults to empty so that, with no plate, the layout's own trailer name text stays in place.
	 */
	private String mLicensePlate = "";
	
	/**
	 * Stores the inputs in the argument bundle, which the framework keeps and hands back when it
	 * recreates the fragment, so onCreate can always reread them.
	 */
	public static ChamberOverview newInstance(TruckInfo data, String licensePlate) {
		ChamberOverview frag = new ChamberOverview();
		Bundle args = new Bundle();
		args.putParcelable(KEY_TRUCK_INFO, data);
		args.putString(KEY_LICENSE_PLATE, licensePlate);
		frag.setArguments(args);
		
		return frag;
	}
	
	/**
	 * Bundle.getString with a default value exists only from API 12, which this annotation
	 * declares for the call in onCreate.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mData = getArguments().getParcelable(KEY_TRUCK_INFO);
		// Returns "" when the key is absent or maps to null, so mLicensePlate is never null after
		// this line.
		mLicensePlate = getArguments().getString(KEY_LICENSE_PLATE, "");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching; the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.chamber_overview_fragment, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mNameTxt = (TextView)view.findViewById(R.id.trailerName);
		mDateTxt = (TextView)view.findViewById(R.id.date);
		
		mTableLayout = (LinearLayout)view.findViewById(R.id.tableLayout);
		mSummaryLayout = (LinearLayout)view.findViewById(R.id.summaryLayout);
		
		// Must come after the lookups above, because binding writes straight into those view
		// fields.
		bindChamberOnView(mData);
	}
	
	/**
	 * Reads the truck's CoolingData and appends rows in a fixed order: fuel, cooling status,
	 * operating modes, door contact, set points, then the temperature summary. It assumes
	 * truckInfo and its cooling data are non-null, since both are dereferenced without checks.
	 */
	private void bindChamberOnView(TruckInfo truckInfo) {
		final CoolingData coolingData = truckInfo.getCoolingData();
		
		mDateTxt.setText(FormatUtils.formatDateTime(truckInfo.getTimestamp()));
		// The plate replaces the trailer name only when non-empty.
		if (mLicensePlate != null && !mLicensePlate.isEmpty())
			mNameTxt.setText(mLicensePlate); 
		
		// The fuel row appears only when a fuel reading exists; its right text is blanked so the
		// icon alone shows the level.
		if (truckInfo.getCoolingData().getFuel() != null) {
			CoolingRow fuelRow = new CoolingRow(getActivity());
			fuelRow.getTextLeft().setText(R.string.fuel_tank_title);
			fuelRow.getTextRight().setText("");
			// Above 100 is green, above 30 up to 100 is orange, anything else is red; for example
			// 101 gives green, 100 orange, 30 red. TankStatusFragment uses the same thresholds.
			if (truckInfo.getCoolingData().getFuel()>100) 
			fuelRow.getImage().setImageResource(R.drawable.gas_green);
			else if (truckInfo.getCoolingData().getFuel() >30) 
				fuelRow.getImage().setImageResource(R.drawable.gas_orange);
				else
			fuelRow.getImage().setImageResource(R.drawable.gas_red);
			mTableLayout.addView(fuelRow);
		}
		// Status, operating modes and door contact are shown only for chambers with cooling; set
		// points and temperatures below are shown either way.
		if (!truckInfo.getCoolingData().getNoCooling()) { // cooling
			//////coolingStatus////////
			CoolingRow statusRow = new CoolingRow(getActivity());
			statusRow.getTextLeft().setText(R.string.chamber_status);
			// The status row is added only when both the status and its on flag are known;
			// otherwise it is built and dropped.
			if (truckInfo.getCoolingData().getStatus() != null && truckInfo.getCoolingData().getStatus().getOn() != null){
			// Shows ON/OFF first, then a non-empty status name overrides that text, while the icon
			// still follows the on flag.
			statusRow.getTextRight().setText(truckInfo.getCoolingData().getStatus().getOn()?"ON":"OFF");
			if (truckInfo.getCoolingData().getStatus().getStatusName() != null && truckInfo.getCoolingData().getStatus().getStatusName().length() > 0) {
				statusRow.getTextRight().setText(truckInfo.getCoolingData().getStatus().getStatusName());
			}
			statusRow.getImage().setImageResource(truckInfo.getCoolingData().getStatus().getOn() ? R.drawable.cooling_on : R.drawable.cooling_off);			mTableLayout.addView(statusRow);
			}
			///////operationmode////////////
			for (int i = 0; i < truckInfo.getCoolingData().getOperationModes().size(); i++) {
				CoolingRow modeRow = new CoolingRow(getActivity());
				modeRow.getTextLeft().setText(getString(R.string.operating_mode, i + 1));
				modeRow.getTextRight().setText(truckInfo.getCoolingData().getOperationModes().get(i).getDisplayText(getActivity()));
				mTableLayout.addView(modeRow);	
				
				modeRow = new CoolingRow(getActivity());
				// The second row is added only for a non-empty mode name; otherwise the new
				// CoolingRow is discarded.
				String s = truckInfo.getCoolingData().getOperationModes().get(i).getModeName();
				if (s != null && s.length() != 0) {
					modeRow.getTextLeft().setText(getString(R.string.operating_modus, i+1));
					modeRow.getTextRight().setText(s);
					mTableLayout.addView(modeRow);
				}
				
			}
			
			// A null closed flag means the door state is unknown, so no row is shown.
			if (truckInfo.getCoolingData().getClosed() != null) {
				CoolingRow closedRow = new CoolingRow(getActivity());
				closedRow.getTextLeft().setText(R.string.door_contact);
				closedRow.getTextRight().setText(getString(truckInfo.getCoolingData().getClosed() ? R.string.door_closed : R.string.door_open));
				mTableLayout.addView(closedRow);
			}
		
		}
		// One row per set point, numbered from 1 and formatted with the activity context.
		for (int i = 0; i < coolingData.getSetPoints().size(); i++) {
			CoolingRow setPointRow = new CoolingRow(getActivity());
			setPointRow.getTextLeft().setText(getString(R.string.setpoint_no, i + 1));
			setPointRow.getTextRight().setText(FormatUtils.getTemperature(getActivity(), coolingData.getSetPoints().get(i)));
			mTableLayout.addView(setPointRow);
		}
		
		// Column header row, always added even when no sensor row follows.
		TempSummaryRow titleRow = new TempSummaryRow(getActivity());
		titleRow.getTextTemp().setText(getString(R.string.celsius));
		titleRow.getTextMin().setText(getString(R.string.min));
		titleRow.getTextAvg().setText(getString(R.string.avg));
		titleRow.getTextMax().setText(getString(R.string.max));
		titleRow.getTextNow().setText(getString(R.string.now));
		mSummaryLayout.addView(titleRow);
		
		// Sensor N needs both its hasTempN flag and a current-temperature list of at least N
		// entries, reading index N minus 1; for example hasTemp3 with only two readings skips T3.
		// Each sensor is checked on its own, so T2 can appear without T1.
		if (coolingData.hasTemp1() && coolingData.getTemperatures() != null && coolingData.getTemperatures().size() >= 1) {
			TempSummaryRow t1Row = new TempSummaryRow(getActivity());
			t1Row.getTextTemp().setText("T1");
			t1Row.getTextMin().setText(FormatUtils.getTemperature(coolingData.getMinTemp1()));
			t1Row.getTextAvg().setText(FormatUtils.getTemperature(coolingData.getAvgTemp1()));
			t1Row.getTextMax().setText(FormatUtils.getTemperature(coolingData.getMaxTemp1()));
			t1Row.getTextNow().setText(FormatUtils.getTemperature(coolingData.getTemperatures().get(0) ));
			mSummaryLayout.addView(t1Row);
		}
		// Same rule for T2, current reading at index 1.
		if (coolingData.hasTemp2() && coolingData.getTemperatures() != null && coolingData.getTemperatures().size() >= 2) {
			TempSummaryRow t2Row = new TempSummaryRow(getActivity());
			t2Row.getTextTemp().setText("T2");
			t2Row.getTextMin().setText(FormatUtils.getTemperature(coolingData.getMinTemp2()));
			t2Row.getTextAvg().setText(FormatUtils.getTemperature(coolingData.getAvgTemp2()));
			t2Row.getTextMax().setText(FormatUtils.getTemperature(coolingData.getMaxTemp2()));
			t2Row.getTextNow().setText(FormatUtils.getTemperature(coolingData.getTemperatures().get(1)));
			mSummaryLayout.addView(t2Row);
		}
		if (coolingData.hasTemp3() && coolingData.getTemperatures() != null && coolingData.getTemperatures().size() >= 3) {
			TempSummaryRow t3Row = new TempSummaryRow(getActivity());
			t3Row.getTextTemp().setText("T3");
			t3Row.getTextMin().setText(FormatUtils.getTemperature(coolingData.getMinTemp3()));
			t3Row.getTextAvg().setText(FormatUtils.getTemperature(coolingData.getAvgTemp3()));
			t3Row.getTextMax().setText(FormatUtils.getTemperature(coolingData.getMaxTemp3()));
			t3Row.getTextNow().setText(FormatUtils.getTemperature(coolingData.getTemperatures().get(2)));
			mSummaryLayout.addView(t3Row);
		}
		// T4 needs four current readings; its now value is index 3.
		if (coolingData.hasTemp4() && coolingData.getTemperatures() != null && coolingData.getTemperatures().size() >= 4) {
			TempSummaryRow t4Row = new TempSummaryRow(getActivity());
			t4Row.getTextTemp().setText("T4");
			t4Row.getTextMin().setText(FormatUtils.getTemperature(coolingData.getMinTemp4()));
			t4Row.getTextAvg().setText(FormatUtils.getTemperature(coolingData.getAvgTemp4()));
			t4Row.getTextMax().setText(FormatUtils.getTemperature(coolingData.getMaxTemp4()));
			t4Row.getTextNow().setText(FormatUtils.getTemperature(coolingData.getTemperatures().get(3)));
			mSummaryLayout.addView(t4Row);
		}
		if (coolingData.hasTemp5() && coolingData.getTemperatures() != null && coolingData.getTemperatures().size() >= 5) {
			TempSummaryRow t5Row = new TempSummaryRow(getActivity());
			t5Row.getTextTemp().setText("T5");
			t5Row.getTextMin().setText(FormatUtils.getTemperature(coolingData.getMinTemp5()));
			t5Row.getTextAvg().setText(FormatUtils.getTemperature(coolingData.getAvgTemp5()));
			t5Row.getTextMax().setText(FormatUtils.getTemperature(coolingData.getMaxTemp5()));
			t5Row.getTextNow().setText(FormatUtils.getTemperature(coolingData.getTemperatures().get(4)));
			mSummaryLayout.addView(t5Row);
		}
		// T6 needs six current readings; its now value is index 5.
		if (coolingData.hasTemp6()&& coolingData.getTemperatures() != null && coolingData.getTemperatures().size() >= 6) {
			TempSummaryRow t6Row = new TempSummaryRow(getActivity());
			t6Row.getTextTemp().setText("T6");
			t6Row.getTextMin().setText(FormatUtils.getTemperature(coolingData.getMinTemp6()));
			t6Row.getTextAvg().setText(FormatUtils.getTemperature(coolingData.getAvgTemp6()));
			t6Row.getTextMax().setText(FormatUtils.getTemperature(coolingData.getMaxTemp6()));
			t6Row.getTextNow().setText(FormatUtils.getTemperature(coolingData.getTemperatures().get(5)));
			mSummaryLayout.addView(t6Row);
		}
	}
}
