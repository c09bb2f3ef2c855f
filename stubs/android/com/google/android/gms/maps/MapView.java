// Stand-in for Google Play Services (maps.MapView): the empty view SupportMapFragment shows; draws nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    public MapView(Context context) {
        super(context);
    }
}
