/*
 * Keeps the tour's shipments in a field that outlives the list view. updateShipmentsList replaces
 * the list and refreshes the adapter when one exists, and onActivityCreated builds a new adapter
 * over the current list when the view is created again.
 */
package com.ralrarex.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.ralrarex.model.Shipment;
import com.ralrarex.ontkernel.BaseActivity;
import com.ralrarex.ontkernel.R;
import com.ralrarex.ontkernel.ShipmentBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The shipments of the tour. It gets every tour change whether or not it is shown, so the list is
 * kept in a field. Rows are checkable; a tap goes to BaseActivity.onShipmentsItemClick.
 */
public class ShipmentListFragment extends ListFragment {

    private List<Shipment> mShipments = new ArrayList<Shipment>();
    private ShipmentBaseAdapter mAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(R.string.shipments_empty));
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mAdapter = new ShipmentBaseAdapter(getActivity(), mShipments);
        setListAdapter(mAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Because the adapter is dropped with the view, updates made while the view is gone change
        // only mShipments.
        mAdapter = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ((BaseActivity) getActivity()).onShipmentsItemClick(mShipments.get(position), l.isItemChecked(position));
    }

    public void updateShipmentsList(List<Shipment> shipments) {
        // Null becomes an empty list, so neither the adapter nor the click handler sees null.
        mShipments = shipments != null ? shipments : new ArrayList<Shipment>();
        if (mAdapter != null) {
            mAdapter.setShipments(mShipments);
            mAdapter.notifyDataSetChanged();
        }
    }
}
