package com.ralrarex.map.marker;

import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.ralrarex.map.adapter.IMapAdapter;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Wraps an osmdroid <code>OverlayItem</code> that lives alone in its own overlay.
 */
public class OSMarker implements IMarker {

    private OverlayItem mItem;
    private MapView mMapView;
    private ItemizedOverlay<OverlayItem> mOverlay;
    private IMapAdapter mAdapter;

    public OSMarker(OverlayItem item, MapView mapView, ItemizedOverlay<OverlayItem> overlay, IMapAdapter adapter) {
        this.mItem = item;
        this.mMapView = mapView;
        this.mOverlay = overlay;
        this.mAdapter = adapter;
    }

    @Override
    public void remove() {
        mMapView.getOverlays().remove(mOverlay);
        mMapView.invalidate();
        mAdapter.onMarkerRemoved(this);
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(mItem.getPoint().getLatitudeE6() / 1E6, mItem.getPoint().getLongitudeE6() / 1E6);
    }

    /**
     * osmdroid 3 has no info bubble, so title and description show as a toast.
     */
    @Override
    public void showInfoWindow() {
        String text = TextUtils.isEmpty(mItem.getSnippet()) ? mItem.getTitle() : mItem.getTitle() + "\n" + mItem.getSnippet();
        if (!TextUtils.isEmpty(text))
            Toast.makeText(mMapView.getContext(), text, Toast.LENGTH_LONG).show();
    }
}
