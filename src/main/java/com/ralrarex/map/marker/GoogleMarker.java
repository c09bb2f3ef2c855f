package com.ralrarex.map.marker;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ralrarex.map.adapter.IMapAdapter;

/**
 * Wraps a Google <code>Marker</code>.
 */
public class GoogleMarker implements IMarker {

    private Marker mMarker;
    private IMapAdapter mAdapter;

    public GoogleMarker(Marker marker, IMapAdapter adapter) {
        this.mMarker = marker;
        this.mAdapter = adapter;
    }

    @Override
    public void remove() {
        mMarker.remove();
        mAdapter.onMarkerRemoved(this);
    }

    @Override
    public LatLng getPosition() {
        return mMarker.getPosition();
    }

    @Override
    public void showInfoWindow() {
        mMarker.showInfoWindow();
    }
}
