/*
 * Builds a camera move in one of two forms, zoom-to-point or fit-to-bounds, through chained
 * setters after newZoom or newBounds. toGmapUpdate turns it into a Google Maps CameraUpdate, while
 * the getters let other map back ends read the same fields. The type is fixed at construction, so
 * setting bounds on a zoom update has no effect on the result.
 */
package com.ralrarex.map;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class UpdateCamera {

    public static int TYPE_ZOOM = 1;
    public static int TYPE_BOUNDS = 2;

    private LatLng mPoint;
    private LatLngBounds mBounds;
    /**
     * Left at 0 unless zoom is called.
     */
    private int mZoom;
    private long mDuration = 300;
    /**
     * Read only for bounds updates, as the margin in pixels around the bounds.
     */
    private int mPadding = 50; //px
    private DisplayMetrics mDisplay = null;

    private int mType;

    private UpdateCamera(int type) {
        this.mType = type;
    }

    public static UpdateCamera newZoom() {
        return new UpdateCamera(TYPE_ZOOM);
    }

    public static UpdateCamera newBounds() {
        return new UpdateCamera(TYPE_BOUNDS);
    }

    public UpdateCamera zoom(int zoom) {
        this.mZoom = zoom;
        return this;
    }

    public UpdateCamera point(LatLng point) {
        this.mPoint = point;
        return this;
    }

    public UpdateCamera bounds(LatLngBounds bounds) {
        this.mBounds = bounds;
        return this;
    }

    public UpdateCamera duration(long d) {
        this.mDuration = d;
        return this;
    }

    public UpdateCamera padding(int padding) {
        this.mPadding = padding;
        return this;
    }

    /**
     * Makes a bounds update use the device screen width and height instead of the map width and height.
     */
    public UpdateCamera boundToScreenSize(Context context) {
        // Captures the screen size once, at call time; a later rotation is not reflected in this
        // update.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getMetrics(displaymetrics);
        this.mDisplay = displaymetrics;
        return this;
    }

    public int getType() {
        return this.mType;
    }

    public long getDuration() {
        return this.mDuration;
    }

    public LatLng getPoint() {
        return this.mPoint;
    }

    public LatLngBounds getBounds() {
        return this.mBounds;
    }

    public int getZoom() {
        return this.mZoom;
    }

    public CameraUpdate toGmapUpdate() {
        CameraUpdate ret = null;
        // For example newZoom().point(p).zoom(15) gives newLatLngZoom(p, 15); the point must be
        // set.
        if (mType == TYPE_ZOOM) {
            ret = CameraUpdateFactory.newLatLngZoom(mPoint, mZoom);
        } else {
            if (mType == TYPE_BOUNDS) {
                // With screen metrics of 1080 by 1920 and the default padding this gives
                // newLatLngBounds(bounds, 1080, 1920, 50); without them the map's own size is
                // used.
                if (mDisplay != null) {
                    ret = CameraUpdateFactory.newLatLngBounds(mBounds, mDisplay.widthPixels, mDisplay.heightPixels, mPadding);
                } else {
                    ret = CameraUpdateFactory.newLatLngBounds(mBounds, mPadding);
                }
            }
            else {
                throw new IllegalStateException("Invalid type : " + mType + "or no type specified!");
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("UpdateCamera:");
        if (mType == TYPE_ZOOM) {
            // mPoint.toString is called directly, so logging a zoom update without a point throws
            // NullPointerException.
            s.append("-zoom to:").append(mPoint.toString()).append("-zoom level:").append(mZoom);
        } else {
            s.append("-zoom bounds:").append(mBounds);
        }
        return s.toString();
    }
}
