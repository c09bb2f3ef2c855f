// Stand-in for Google Play Services (maps.GoogleMap): keeps markers, polylines, camera and listener; draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    private static final float MAX_ZOOM = 21f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<Polyline> mPolylines = new ArrayList<Polyline>();
    private final UiSettings mUiSettings = new UiSettings();
    private OnMarkerClickListener mMarkerClickListener;
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;
    private LatLng mTarget = new LatLng(0, 0);
    private float mZoom = 2f;

    GoogleMap() {
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * Only the flag is stored; Play services throws SecurityException when location permission is
     * missing.
     */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mMarkers, options);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(mPolylines, options);
        mPolylines.add(line);
        return line;
    }

    public void clear() {
        mMarkers.clear();
        mPolylines.clear();
    }

    /** Moves the kept camera at once. Bounds without a size keep the zoom and only centre. */
    public void animateCamera(CameraUpdate update) {
        if (update.bounds == null) {
            mTarget = update.target;
            mZoom = Math.min(update.zoom, MAX_ZOOM);
            return;
        }
        LatLngBounds b = update.bounds;
        mTarget = b.getCenter();
        int w = update.width - 2 * update.padding;
        int h = update.height - 2 * update.padding;
        if (w > 0 && h > 0) {
            double lngSpan = (b.northeast.longitude - b.southwest.longitude + 360) % 360 / 360;
            double latSpan = (mercator(b.northeast.latitude) - mercator(b.southwest.latitude)) / (2 * Math.PI);
            double zoom = Math.min(log2(w / 256.0 / lngSpan), log2(h / 256.0 / latSpan));
            mZoom = (float) Math.min(zoom, MAX_ZOOM);
        }
    }

    // ---- what tests look at, and a tap as the renderer passes it on ----
    public List<Marker> getMarkers() {
        return mMarkers;
    }

    public List<Polyline> getPolylines() {
        return mPolylines;
    }

    public LatLng getCameraTarget() {
        return mTarget;
    }

    public float getCameraZoom() {
        return mZoom;
    }

    /** A tap on the marker: the click listener, and its info window unless the listener took the tap. */
    public boolean performMarkerClick(Marker marker) {
        if (mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker))
            return true;
        // Play services also centres the camera on the marker by default; here the camera stays
        // where it is.
        marker.showInfoWindow();
        return false;
    }

    private static double mercator(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 * Math.log((1 + s) / (1 - s));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
