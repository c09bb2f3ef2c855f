/*
 * Implements IMapAdapter over a GoogleMap, passing camera, marker, polyline and location calls
 * straight through. It keeps a table from each Google Marker to its GoogleMarker wrapper so that
 * click callbacks can hand the listener the wrapper rather than the raw marker; addMarker fills
 * the table, and clear and onMarkerRemoved empty it.
 */
package com.ralrarex.map.adapter;

import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.ralrarex.map.UpdateCamera;
import com.ralrarex.map.marker.GoogleMarker;
import com.ralrarex.map.marker.IMarker;
import com.ralrarex.map.marker.IMarkerListener;
import com.ralrarex.map.marker.MarkerBuilder;
import com.ralrarex.map.polyline.GooglePolyline;
import com.ralrarex.map.polyline.IPolyline;
import com.ralrarex.map.polyline.PolylineBuilder;
import com.ralrarex.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * Encapsulates Google Maps <code>GoogleMap</code> interaction
 * 
 */
public class GoogleMapAdapter implements IMapAdapter {

    private GoogleMap mMap;
    private static final String TAG = IMapAdapter.class.getSimpleName();
    private Map<Marker, IMarker> mMarkerLinks = new HashMap<Marker, IMarker>();
    private IMarkerListener mMarkerListener;
    private MapView mMapView;

    public GoogleMapAdapter(GoogleMap googleMap) {
        if (Constants.DEBUG)
            Log.d(TAG, "Creating Google Adapter");
        this.mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    @Override
    public void animateCamera(UpdateCamera update) {
        if (Constants.DEBUG)
            Log.d(TAG, update.toString());
        mMap.animateCamera(update.toGmapUpdate());
    }

    @Override
    public void setZoomControlsEnabled(boolean enabled) {
        mMap.getUiSettings().setZoomControlsEnabled(enabled);
    }

    @Override
    public void clear() {
        if (Constants.DEBUG)
            Log.d(TAG, "clear");
        // The table is emptied along with the map so no wrapper outlives its marker.
        mMarkerLinks.clear();
        mMap.clear();
    }

    @Override
    public IMarker addMarker(MarkerBuilder markerBuilder) {
        if (Constants.DEBUG)
            Log.d(TAG, "addMarker :" + markerBuilder.toString());
        Marker m = mMap.addMarker(markerBuilder.toGmapMarker());
        GoogleMarker ret = new GoogleMarker(m, this);
        mMarkerLinks.put(m, ret);
        return ret;
    }

    @Override
    public IPolyline addPolyline(PolylineBuilder polylineBuilder) {
        return new GooglePolyline(mMap.addPolyline(polylineBuilder.toGmapLine()));
    }

    /**
     * The cast accepts only polylines made by this adapter's addPolyline; another IPolyline type
     * throws ClassCastException.
     */
    @Override
    public void removePolyline(IPolyline polyline) {
        ((GooglePolyline) polyline).getLine().remove();
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        mMap.setMyLocationEnabled(enabled);
    }

    @Override
    public void setOnMarkerClickListener(IMarkerListener listener) {
        this.mMarkerListener = listener;
        // A new listener object is installed on each call, but it reads mMarkerListener at click
        // time, so the latest listener wins.
        mMap.setOnMarkerClickListener(new MarkerListener());
    }
    
    @Override
    public void onMarkerRemoved(IMarker marker) {
        // Removing through the values view deletes one mapping whose value equals the wrapper,
        // scanning the whole table since it is keyed by Marker.
        mMarkerLinks.values().remove(marker);
    }

    @Override
    public View getView() {
        return mMapView;
    }

    private class MarkerListener implements GoogleMap.OnMarkerClickListener {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // With no listener the click returns true, which consumes it and stops the map's
            // default marker behaviour; a marker missing from the table reaches the listener as
            // null.
            return mMarkerListener != null ? mMarkerListener.onMarkerClick(mMarkerLinks.get(marker)) : true;
        }
    }
}
