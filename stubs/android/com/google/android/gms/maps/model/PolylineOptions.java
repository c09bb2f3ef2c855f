// Stand-in for Google Play Services (maps.model.PolylineOptions): only what this app calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> mPoints = new ArrayList<LatLng>();
    private float mWidth = 10f;
    private int mColor = 0xff000000;

    public PolylineOptions width(float width) {
        mWidth = width;
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public int getColor() {
        return mColor;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng p : points)
            mPoints.add(p);
        return this;
    }
}
