package com.ralrarex.logistics.dashboard.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrarex.logistics.R;

/**
 * The page the dashboard pager shows while no truck data has arrived yet.
 */
public class EmptyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dashboard_waiting_fragment, container, false);
    }
}
