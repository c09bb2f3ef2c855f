/*
 * A table row that inflates its cooling row layout into itself and hands out its two text views
 * and one image view for the caller to fill; it keeps no data of its own.
 */
package com.ralrarex.logistics.dashboard.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralrarex.logistics.R;

public class CoolingRow extends TableRow {

	private TextView mTextLeft;
	private TextView mTextRight;
	private ImageView mImage;

	public CoolingRow(Context c) {
		super(c);

		// With the row as attached root, v is the row itself.
		View v = LayoutInflater.from(c).inflate(R.layout.cooling_table_row,
				this);
		mTextLeft = (TextView) v.findViewById(R.id.textLeft);
		mTextRight = (TextView) v.findViewById(R.id.textRight);
		mImage = (ImageView) v.findViewById(R.id.image);
	}

	public TextView getTextLeft() {
		return mTextLeft;
	}

	public TextView getTextRight() {
		return mTextRight;
	}

	public ImageView getImage() {
		return mImage;
	}

}
