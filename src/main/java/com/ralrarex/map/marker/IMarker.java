package com.ralrarex.map.marker;

import com.google.android.gms.maps.model.LatLng;

/**
 * A marker on any map implementation. Removing it also tells its adapter.
 */
public interface IMarker {
    public void remove();

    public LatLng getPosition();

    public void showInfoWindow();
}
