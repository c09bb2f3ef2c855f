package com.ralrarex.map.polyline;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.PathOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Map-independent line description. Each adapter turns it into its own line.
 */
public class PolylineBuilder {

    private float mWidth = 10f;
    private int mColor = Color.BLACK;
    private List<LatLng> mPoints = new ArrayList<LatLng>();

    public PolylineBuilder width(float width) {
        this.mWidth = width;
        return this;
    }

    public PolylineBuilder color(int color) {
        this.mColor = color;
        return this;
    }

    public PolylineBuilder addPoints(List<LatLng> points) {
        mPoints.addAll(points);
        return this;
    }

    public PolylineOptions toGmapLine() {
        return new PolylineOptions().width(mWidth).color(mColor).addAll(mPoints);
    }

    public PathOverlay toOSMLine(Context context) {
        PathOverlay line = new PathOverlay(mColor, context);
        line.getPaint().setStrokeWidth(mWidth);
        for (LatLng p : mPoints) {
            line.addPoint(new GeoPoint(p.latitude, p.longitude));
        }
        return line;
    }
}
