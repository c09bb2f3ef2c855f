package com.ralrarex.logistics.dashboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrarex.logistics.R;
import com.ralrarex.logistics.dashboard.model.trailer.Tire;
import com.ralrarex.utils.FormatUtils;

/**
 * Shows the temperature and pressure of a single tire, with an error
 * background when the tire reports an error.
 */
public class TireWidget extends RelativeLayout {

	private TextView mTemperature;
	private TextView mPressure;
	private View mBackground;

	/**
	 * With only the XML constructor, tire widgets come from inflated layouts, such as truck_axle,
	 * which holds four of them.
	 */
	public TireWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}

	private void init() {

		View layout = LayoutInflater.from(getContext()).inflate(
				R.layout.tire_layout, this);

		mTemperature = (TextView) layout.findViewById(R.id.tireTemperature);
		mPressure = (TextView) layout.findViewById(R.id.tirePressure);
		mBackground = layout.findViewById(R.id.tireParent);

	}

	/**
	 * The background is set on every call, so a tire whose error clears switches back to the
	 * normal drawable.
	 */
	public void displayValues(Tire tire)
	{
		mTemperature.setText(FormatUtils.getTempSimple(tire.getTemperature()));
		mPressure.setText(FormatUtils.format(tire.getPressure()));
		
		if (tire.isShowError()) {
			mBackground.setBackgroundResource(R.drawable.tyre_error);
		} else {

			mBackground.setBackgroundResource(R.drawable.tyre);

		}

	}
}
