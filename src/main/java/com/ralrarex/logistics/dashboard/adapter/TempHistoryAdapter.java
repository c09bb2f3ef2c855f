/*
 * Shows a chamber's temperature history as a table with one row per index: the date comes from
 * series 1, and up to four temperature columns come from the same index of the four series in the
 * CoolingData given at construction. getView reads straight from that CoolingData rather than from
 * adapter items. The row count is the shorter of series 1 and 2, so series 3 and 4 may run out
 * first, and their cells are then cleared.
 */
package com.ralrarex.logistics.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrarex.logistics.R;
import com.ralrarex.logistics.dashboard.model.cooling.CoolingData;
import com.ralrarex.logistics.dashboard.model.cooling.TempHistory;
import com.ralrarex.utils.FormatUtils;

public class TempHistoryAdapter extends ArrayAdapter<TempHistory> {

    /**
     * Set only in the constructor and the source of every row.
     */
    private CoolingData mChamber;

    public TempHistoryAdapter(Context context, CoolingData chamber) {
        super(context, R.id.tempValue1);
        mChamber = chamber;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated only when no recycled view is offered; a recycled row keeps its
        // old texts until they are overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.temp_history_list_item, null);
        }

        // Each series is checked separately for null and length because the series may differ in
        // size. A recycled row is cleared where series 3 or 4 has no entry.
        if (mChamber.getHistoryTemp1() != null && mChamber.getHistoryTemp1().size() > position) {
            // Only series 1 supplies the row's date; the other series are matched to it purely by
            // index.
            TempHistory temp1 = mChamber.getHistoryTemp1().get(position);

            ((TextView) convertView.findViewById(R.id.tempDate)).setText(FormatUtils.formatTimeToLocal(temp1.getDate()));
            ((TextView) convertView.findViewById(R.id.tempValue1)).setText(FormatUtils.getTemperature(temp1.getTemp()));
        }
        // Within getCount both series 1 and 2 have an entry at every position, so this column is
        // always rewritten and needs no clearing branch.
        if (mChamber.getHistoryTemp2() != null && mChamber.getHistoryTemp2().size() > position) {
            TempHistory temp2 = mChamber.getHistoryTemp2().get(position);
            ((TextView) convertView.findViewById(R.id.tempValue2)).setText(FormatUtils.getTemperature(temp2.getTemp()));
        }
        if (mChamber.getHistoryTemp3() != null && mChamber.getHistoryTemp3().size() > position) {
            TempHistory temp3 = mChamber.getHistoryTemp3().get(position);
            ((TextView) convertView.findViewById(R.id.tempValue3)).setText(FormatUtils.getTemperature(temp3.getTemp()));
        } else {
            ((TextView) convertView.findViewById(R.id.tempValue3)).setText("");
        }
        if (mChamber.getHistoryTemp4() != null && mChamber.getHistoryTemp4().size() > position) {
            TempHistory temp4 = mChamber.getHistoryTemp4().get(position);
            ((TextView) convertView.findViewById(R.id.tempValue4)).setText(FormatUtils.getTemperature(temp4.getTemp()));
        } else {
            ((TextView) convertView.findViewById(R.id.tempValue4)).setText("");
        }

    	return convertView;
    }
    
    @Override
    public int getCount() {
    	// Example: series 1 with 10 entries and series 2 with 8 gives 8 rows, so entries 8 and 9
    	// of series 1 are not shown; if series 3 has 5 entries, column 3 is blank from row 5 on.
    	return Math.min(mChamber.getHistoryTemp1().size(), mChamber.getHistoryTemp2().size());
    }
}
