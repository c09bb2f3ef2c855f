package com.ralrarex.map.polyline;

import com.google.android.gms.maps.model.Polyline;

public class GooglePolyline implements IPolyline {

    private Polyline mLine;

    public GooglePolyline(Polyline line) {
        this.mLine = line;
    }

    public Polyline getLine() {
        return mLine;
    }
}
