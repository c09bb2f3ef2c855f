package com.ralrarex.map.adapter;

import android.view.View;

import com.ralrarex.map.UpdateCamera;
import com.ralrarex.map.marker.IMarker;
import com.ralrarex.map.marker.IMarkerListener;
import com.ralrarex.map.marker.MarkerBuilder;
import com.ralrarex.map.polyline.IPolyline;
import com.ralrarex.map.polyline.PolylineBuilder;

/**
 * Contract between 3rd party implementations of maps and our interaction with the map
 * @see {@link GoogleMapAdapter.java} {@link OSMapAdapter.java} as example how you might interact between their 
 * implementation and our contract.
 *
 */
public interface IMapAdapter {
    /**
     * Animates the camera in the map.
     */
    public void animateCamera(UpdateCamera update);

    /**
     * Turns the map's built-in zoom buttons on or off.
     */
    public void setZoomControlsEnabled(boolean enabled);

    /**
     * Removes everything drawn on the map and forgets all marker links.
     */
    public void clear();

    public IMarker addMarker(MarkerBuilder builder);
    
    /**
     * Called by marker wrappers when they are removed, so the adapter stops resolving clicks to
     * them.
     */
    public void onMarkerRemoved(IMarker marker);

    public IPolyline addPolyline(PolylineBuilder builder);

    /**
     * Only polylines created by this same adapter are accepted.
     */
    public void removePolyline(IPolyline polyline);

    public void setMyLocationEnabled(boolean enabled);

    /**
     * Replaces any previous listener.
     */
    public void setOnMarkerClickListener(IMarkerListener listener);
    
    public View getView();
}
