package com.ralrarex.map.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.OverlayItem.HotspotPlace;

/**
 * Map-independent marker description. Each adapter turns it into its own marker. The anchor is
 * the point of the icon on the position: (0.5, 1) = bottom centre, as Google's default.
 */
public class MarkerBuilder {

    private static final HotspotPlace[][] HOTSPOTS = {
            { HotspotPlace.UPPER_LEFT_CORNER, HotspotPlace.LEFT_CENTER, HotspotPlace.LOWER_LEFT_CORNER },
            { HotspotPlace.TOP_CENTER, HotspotPlace.CENTER, HotspotPlace.BOTTOM_CENTER },
            { HotspotPlace.UPPER_RIGHT_CORNER, HotspotPlace.RIGHT_CENTER, HotspotPlace.LOWER_RIGHT_CORNER } };

    private LatLng mPosition;
    private String mTitle;
    private String mDescription;
    private Bitmap mIconBitmap;
    private int mIconRes = 0;
    private float mAnchorU = 0.5f;
    private float mAnchorV = 1f;

    public MarkerBuilder position(LatLng position) {
        this.mPosition = position;
        return this;
    }

    public MarkerBuilder position(double lat, double lng) {
        return position(new LatLng(lat, lng));
    }

    public MarkerBuilder title(String title) {
        this.mTitle = title;
        return this;
    }

    public MarkerBuilder description(String description) {
        this.mDescription = description;
        return this;
    }

    public MarkerBuilder icon(Bitmap icon) {
        this.mIconBitmap = icon;
        this.mIconRes = 0;
        return this;
    }

    public MarkerBuilder icon(int drawableRes) {
        this.mIconRes = drawableRes;
        this.mIconBitmap = null;
        return this;
    }

    public MarkerBuilder anchor(float u, float v) {
        this.mAnchorU = u;
        this.mAnchorV = v;
        return this;
    }

    public MarkerOptions toGmapMarker() {
        MarkerOptions options = new MarkerOptions().position(mPosition).title(mTitle).snippet(mDescription)
                .anchor(mAnchorU, mAnchorV);
        if (mIconBitmap != null) {
            options.icon(BitmapDescriptorFactory.fromBitmap(mIconBitmap));
        } else if (mIconRes != 0) {
            options.icon(BitmapDescriptorFactory.fromResource(mIconRes));
        }
        return options;
    }

    /**
     * Without an icon osmdroid's default marker is used.
     */
    public OverlayItem toOSMMarker(Context context) {
        OverlayItem item = new OverlayItem(mTitle, mDescription, new GeoPoint(mPosition.latitude, mPosition.longitude));
        Drawable icon = null;
        if (mIconBitmap != null) {
            icon = new BitmapDrawable(context.getResources(), mIconBitmap);
        } else if (mIconRes != 0) {
            icon = context.getResources().getDrawable(mIconRes);
        }
        if (icon != null) {
            item.setMarker(icon);
        }
        item.setMarkerHotspot(HOTSPOTS[third(mAnchorU)][third(mAnchorV)]);
        return item;
    }

    private static int third(float f) {
        return f < 0.25f ? 0 : (f > 0.75f ? 2 : 1);
    }

    @Override
    public String toString() {
        return "MarkerBuilder:" + mPosition + "-title:" + mTitle + "-description:" + mDescription
                + "-icon:" + (mIconBitmap != null ? "bitmap" : mIconRes) + "-anchor:" + mAnchorU + "/" + mAnchorV;
    }
}
