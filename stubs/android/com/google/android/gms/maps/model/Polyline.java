// Stand-in for Google Play Services (maps.model.Polyline): a line kept in its map's list; draws nothing.
package com.google.android.gms.maps.model;

import java.util.Collection;
import java.util.List;

public final class Polyline {
    private final Collection<Polyline> mOwner;
    private final PolylineOptions mOptions;

    public Polyline(Collection<Polyline> owner, PolylineOptions options) {
        this.mOwner = owner;
        this.mOptions = options;
    }

    public void remove() {
        mOwner.remove(this);
    }

    public List<LatLng> getPoints() {
        return mOptions.getPoints();
    }

    public int getColor() {
        return mOptions.getColor();
    }
}
