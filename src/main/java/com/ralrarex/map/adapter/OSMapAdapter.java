/*
 * Implements IMapAdapter over an osmdroid MapView, translating each call into overlays. Every
 * marker gets its own ItemizedIconOverlay, and a table from OverlayItem to OSMarker lets taps
 * report the wrapper; polylines are PathOverlays added to the same overlay list. The my-location
 * overlay is built once in the constructor and added only when location is enabled. clear wipes
 * the overlay list and the table together.
 */
package com.ralrarex.map.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.ralrarex.map.UpdateCamera;
import com.ralrarex.map.marker.IMarker;
import com.ralrarex.map.marker.IMarkerListener;
import com.ralrarex.map.marker.MarkerBuilder;
import com.ralrarex.map.marker.OSMarker;
import com.ralrarex.map.polyline.IPolyline;
import com.ralrarex.map.polyline.OSMPolyline;
import com.ralrarex.map.polyline.PolylineBuilder;
import com.ralrarex.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * Encapsulates Open Street Maps <code>MapView</code> interaction
 * 
 */
public class OSMapAdapter implements IMapAdapter {

    private org.osmdroid.views.MapView mMap;
    private static final String TAG = IMapAdapter.class.getSimpleName();
    private Map<OverlayItem, IMarker> mMarkerLinks = new HashMap<OverlayItem, IMarker>();
    private IMarkerListener mMarkerListener;
    private Context mContext;
    private MyLocationNewOverlay mMyLocOverlay;

    public OSMapAdapter(MapView mapView, Context context) {
        if (Constants.DEBUG)
            Log.d(TAG, "Creating OSMAdapter");
        this.mMap = mapView;
        this.mContext = context;
        // Built once here with its own GPS provider; setMyLocationEnabled supplies another
        // provider each time it turns location on.
        mMyLocOverlay = new MyLocationNewOverlay(mContext, new GpsMyLocationProvider(mContext), mMap);
    }
    
    @Override
    public void onMarkerRemoved(IMarker marker) {
        // Removing through the values view deletes one mapping whose value equals the given
        // wrapper.
        mMarkerLinks.values().remove(marker);
    }
    
    @Override
    public View getView() {
        return mMap;
    }

    @Override
    public void animateCamera(UpdateCamera update) {
        if (Constants.DEBUG)
            Log.d(TAG, update.toString());

        // Only type, zoom, point and bounds are read here, so duration, padding and screen size
        // have no effect, and any other type does nothing.
        if (update.getType() == UpdateCamera.TYPE_ZOOM) {
            mMap.getController().setZoom(update.getZoom());
            mMap.getController().animateTo(new GeoPoint(update.getPoint().latitude, update.getPoint().longitude));
        } else if (update.getType() == UpdateCamera.TYPE_BOUNDS) {
            ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
            points.add(new GeoPoint(update.getBounds().northeast.latitude, update.getBounds().northeast.longitude));
            points.add(new GeoPoint(update.getBounds().southwest.latitude, update.getBounds().southwest.longitude));
            // The two opposite corners are enough for fromGeoPoints, which takes the extreme
            // latitudes and longitudes of the list as the box.
            BoundingBoxE6 b = BoundingBoxE6.fromGeoPoints(points);
            mMap.zoomToBoundingBox(b);
        }
    }

    @Override
    public void setZoomControlsEnabled(boolean enabled) {
        mMap.setBuiltInZoomControls(enabled);
    }

    @Override
    public void clear() {
        if (Constants.DEBUG)
            Log.d(TAG, "clear");
        // This removes every overlay, polylines included, not only markers.
        mMap.getOverlayManager().clear();
        mMarkerLinks.clear();
    }

    @Override
    public IMarker addMarker(MarkerBuilder markerBuilder) {
        if (Constants.DEBUG)
            Log.d(TAG, "addMarker :" + markerBuilder.toString());

        List<OverlayItem> markers = new ArrayList<OverlayItem>();
        OverlayItem m = markerBuilder.toOSMMarker(mContext);
        markers.add(m);

        // Each marker gets a separate one-item overlay with a new MarkerListener; that overlay is
        // passed to OSMarker together with the map and this adapter.
        ItemizedOverlay<OverlayItem> markersOverlay = new ItemizedIconOverlay<OverlayItem>(mContext, markers, new MarkerListener());
        mMap.getOverlays().add(markersOverlay);

        IMarker ret = new OSMarker(m, mMap, markersOverlay, this);
        mMarkerLinks.put(m, ret);
        return ret;
    }

    @Override
    public IPolyline addPolyline(PolylineBuilder polylineBuilder) {
        
        PathOverlay line = polylineBuilder.toOSMLine(mContext);
        mMap.getOverlays().add(line);
        
        return new OSMPolyline(line);
    }

    @Override
    public void removePolyline(IPolyline polyline) {
        // The cast accepts only polylines made by this adapter's addPolyline.
        mMap.getOverlays().remove(((OSMPolyline) polyline).getLine());
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled) {
            // The overlay draws only while it is on the map; clear() takes it off with the rest.
            if (!mMap.getOverlays().contains(mMyLocOverlay))
                mMap.getOverlays().add(mMyLocOverlay);
            // The contains check keeps repeated enables from stacking copies; each enable also
            // turns on following and passes a fresh GPS provider.
            mMyLocOverlay.enableFollowLocation();
            mMyLocOverlay.enableMyLocation(new GpsMyLocationProvider(mContext));
        } else {
            // Disabling stops location updates but leaves the overlay in the list and following
            // untouched.
            mMyLocOverlay.disableMyLocation();
        }
    }

    @Override
    public void setOnMarkerClickListener(IMarkerListener listener) {
        // Only stores the listener; every marker overlay's MarkerListener reads it at tap time, so
        // it also applies to markers added earlier.
        this.mMarkerListener = listener;
    }

    private class MarkerListener implements ItemizedIconOverlay.OnItemGestureListener<OverlayItem> {
        @Override
        public boolean onItemLongPress(int index, OverlayItem item) {
            // Long presses are never handled, so they pass on to the map.
            return false;
        }

        @Override
        public boolean onItemSingleTapUp(int position, OverlayItem item) {
            // Returning false when no listener is set leaves the tap unhandled; an item missing
            // from the table reaches the listener as null.
            return mMarkerListener != null ? mMarkerListener.onMarkerClick(mMarkerLinks.get(item)) : false;
        }
    }
}
