// Stand-in for Google Play Services (maps.UiSettings): keeps the flag, draws nothing.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mZoomControlsEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }
}
