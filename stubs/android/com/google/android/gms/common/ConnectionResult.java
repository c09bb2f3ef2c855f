// Stand-in for Google Play Services (common.ConnectionResult): only what this app calls.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
