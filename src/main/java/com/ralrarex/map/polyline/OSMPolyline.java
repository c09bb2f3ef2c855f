package com.ralrarex.map.polyline;

import org.osmdroid.views.overlay.PathOverlay;

public class OSMPolyline implements IPolyline {

    private PathOverlay mLine;

    public OSMPolyline(PathOverlay line) {
        this.mLine = line;
    }

    public PathOverlay getLine() {
        return mLine;
    }
}
