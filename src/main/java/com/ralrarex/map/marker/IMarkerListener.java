package com.ralrarex.map.marker;

/**
 * Marker taps from any map implementation. The marker is null when the adapter holds no link to it.
 */
public interface IMarkerListener {
    public boolean onMarkerClick(IMarker marker);
}
