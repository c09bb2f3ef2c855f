// Stand-in for Google Play Services (maps.model.Marker): a marker kept in its map's list; draws nothing.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> mOwner;
    private final LatLng mPosition;
    private final MarkerOptions mOptions;
    private boolean mInfoWindowShown;

    public Marker(Collection<Marker> owner, MarkerOptions options) {
        this.mOwner = owner;
        this.mPosition = options.getPosition();
        this.mOptions = options;
    }

    public void remove() {
        mInfoWindowShown = false;
        mOwner.remove(this);
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public String getTitle() {
        return mOptions.getTitle();
    }

    public String getSnippet() {
        return mOptions.getSnippet();
    }

    public BitmapDescriptor getIcon() {
        return mOptions.getIcon();
    }
}
