/*
 * Fills four tire views of one axle from the axle's tire list. init inflates the layout, orders
 * the views left outside, left inside, right inside, right outside, and copies tires into them in
 * list order; a two-tire axle hides both inside views.
 */
package com.ralrarex.logistics.dashboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralrarex.logistics.R;
import com.ralrarex.logistics.dashboard.model.trailer.Axle;
import com.ralrarex.logistics.dashboard.model.trailer.Tire;

/**
 * Shows the tires of one axle. Axles with only two tires hide the inner
 * tire views.
 */
public class TruckAxleWidget extends RelativeLayout {


	private TireWidget mLeftTire;
	private TireWidget mLeftTireInside;
	private TireWidget mRightTire;
	private TireWidget mRightTireInside;

	private TireWidget[] mTires;

	public TruckAxleWidget(Context context, Axle axle) {
		super(context);
		init(axle);

	}

	public TruckAxleWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Built from layout XML, it shows the values of a default Axle.
		init(new Axle());

	}

	private void init(Axle axle) {

		View layout = LayoutInflater.from(getContext()).inflate(
				R.layout.truck_axle, this);

		mLeftTire = (TireWidget) layout.findViewById(R.id.tireLeftOutside);
		mLeftTireInside = (TireWidget) layout.findViewById(R.id.tireLeftInside);
		mRightTire = (TireWidget) layout.findViewById(R.id.tireRightOutside);
		mRightTireInside = (TireWidget) layout.findViewById(R.id.tireRightInside);

		mTires = new TireWidget[] { mLeftTire, mLeftTireInside,
				mRightTireInside, mRightTire };
		displayValues(axle);

	}

	private void displayValues(Axle axle) {
		int index = 0;
		for (Tire tire : axle.getTires()) {
			mTires[index].displayValues(tire);
			index++;
		}

		if (axle.has2Tires()) {
			mRightTireInside.setVisibility(GONE);
			mLeftTireInside.setVisibility(GONE);

			// Example: tires [A, B] first go to left outside and left inside, then B is copied to
			// right outside, so the visible pair reads A and B.
			if (axle.getTires().size() > 1)
				mTires[3].displayValues(axle.getTires().get(1));
		}

	}

}
