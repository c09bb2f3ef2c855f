/*
 * A table row for one line of temperature history: it inflates a layout with a date cell and six
 * value cells into itself, gives those text views out through getters for the caller to fill, and
 * can apply one text size to all seven.
 */
package com.ralrarex.logistics.dashboard.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralrarex.logistics.R;

public class HistoryRow extends TableRow {

	@SuppressWarnings("unused")
	private Context _ctx;

	private TextView mTextDate;

	private TextView mTextT1;
	private TextView mTextT2;
	private TextView mTextT3;
	private TextView mTextT4;
	private TextView mTextT5;
	private TextView mTextT6;

	public HistoryRow(Context c) {
		super(c);

		_ctx = c;

		View v = LayoutInflater.from(c).inflate(
				R.layout.temp_history_list_item, this);
		mTextDate = (TextView) v.findViewById(R.id.tempDate);
		mTextT1 = (TextView) v.findViewById(R.id.tempValue1);
		mTextT2 = (TextView) v.findViewById(R.id.tempValue2);
		mTextT3 = (TextView) v.findViewById(R.id.tempValue3);
		mTextT4 = (TextView) v.findViewById(R.id.tempValue4);
		mTextT5 = (TextView) v.findViewById(R.id.tempValue5);
		mTextT6 = (TextView) v.findViewById(R.id.tempValue6);
	}

	public TextView getTextDate() {
		return mTextDate;
	}

	public TextView getTextT1() {
		return mTextT1;
	}

	public TextView getTextT2() {
		return mTextT2;
	}

	public TextView getTextT3() {
		return mTextT3;
	}

	public TextView getTextT4() {
		return mTextT4;
	}

	public TextView getTextT5() {
		return mTextT5;
	}

	public TextView getTextT6() {
		return mTextT6;
	}

	/**
	 * Only the text size changes, despite the method name; the value is read in scaled pixels, the
	 * default unit of setTextSize(float), and goes to the date and each value cell.
	 */
	public void setTextAppearance(float size) {
		mTextDate.setTextSize(size);

		mTextT1.setTextSize(size);
		mTextT2.setTextSize(size);
		mTextT3.setTextSize(size);
		mTextT4.setTextSize(size);
		mTextT5.setTextSize(size);
		mTextT6.setTextSize(size);
	}

}
