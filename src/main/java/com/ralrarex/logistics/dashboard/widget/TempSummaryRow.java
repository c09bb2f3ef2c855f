/*
 * A table row for a temperature summary: it inflates its layout into itself and exposes five text
 * views, one label cell and four value cells, through getters for the caller to fill.
 */
package com.ralrarex.logistics.dashboard.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralrarex.logistics.R;

public class TempSummaryRow extends TableRow {

	private TextView mTextTemp;
	private TextView mTextMin;
	private TextView mTextAvg;
	private TextView mTextMax;
	private TextView mTextNow;

	public TempSummaryRow(Context c) {
		super(c);

		// The row is both root and parent of the inflated views, so the lookups below search only
		// this row.
		View v = LayoutInflater.from(c).inflate(R.layout.summary_table_row,
				this);
		mTextTemp = (TextView) v.findViewById(R.id.textTemp);
		mTextMin = (TextView) v.findViewById(R.id.textMin);
		mTextAvg = (TextView) v.findViewById(R.id.textAvg);
		mTextMax = (TextView) v.findViewById(R.id.textMax);
		mTextNow = (TextView) v.findViewById(R.id.textNow);
	}

	public TextView getTextTemp() {
		return mTextTemp;
	}

	public TextView getTextMin() {
		return mTextMin;
	}

	public TextView getTextAvg() {
		return mTextAvg;
	}

	public TextView getTextMax() {
		return mTextMax;
	}

	public TextView getTextNow() {
		return mTextNow;
	}

}
