/*
 * Shows one trailer as a row of axle widgets plus a license-plate label and a timestamp label.
 * Callers build it through newInstance, which packs the axles, plate and timestamp into the
 * argument bundle. onCreate copies them into fields, and onViewCreated, which runs after
 * onCreateView has inflated the layout, turns those fields into widgets and text.
 */
package com.ralrarex.logistics.dashboard.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrarex.logistics.R;
import com.ralrarex.logistics.dashboard.model.trailer.Axle;
import com.ralrarex.logistics.dashboard.widget.TruckAxleWidget;

import java.util.ArrayList;

public class TrailerFragment extends Fragment {

    private final static String KEY_TRAILER = "key_trailer";
    private final static String LICENSE_PLATE = "license_plate";
    private final static String TIME_STAMP = "timestamp";

    private ArrayList<Axle> mAxles;
    private String mLicensePlate;
    private String mTimeStamp;

    private LinearLayout mAxlesParent;
    private TextView mNameTxt;
    private TextView mDateTxt;

    /**
     * Keeping the data in the argument bundle rather than in fields lets the framework recreate
     * the fragment with the same values. A fragment made with the plain constructor has no
     * arguments, and onCreate then fails on getArguments().
     */
    public static TrailerFragment newInstance(ArrayList<Axle> axles, String licensePlate,
                                              String timestamp) {
        TrailerFragment frag = new TrailerFragment();
        Bundle params = new Bundle();
        params.putParcelableArrayList(KEY_TRAILER, axles);
        params.putString(LICENSE_PLATE, licensePlate);
        params.putString(TIME_STAMP, timestamp);
        frag.setArguments(params);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAxles = getArguments().getParcelableArrayList(KEY_TRAILER);
        mLicensePlate = getArguments().getString(LICENSE_PLATE);
        mTimeStamp = getArguments().getString(TIME_STAMP);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The framework attaches the returned view itself, so no parent is passed here.
        return inflater.inflate(R.layout.axles_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAxlesParent = (LinearLayout) view.findViewById(R.id.axlesRoot);
        // Adds one TruckAxleWidget per axle, in list order, so the first axle in the list is the
        // first child. An empty list adds nothing.
        for (Axle axle : mAxles) {
            mAxlesParent.addView(new TruckAxleWidget(getActivity(), axle));
        }
        mNameTxt = (TextView) view.findViewById(R.id.trailerName);
        mDateTxt = (TextView) view.findViewById(R.id.date);
        mDateTxt.setText(mTimeStamp);
        // A null or empty plate leaves the name view with the text the layout gives it.
        if (mLicensePlate != null && !mLicensePlate.isEmpty()) {
            mNameTxt.setText(mLicensePlate);
        }
    }
}
