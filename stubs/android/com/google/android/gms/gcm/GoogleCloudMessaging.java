// Stand-in for Google Play Services (gcm.GoogleCloudMessaging): the registration id is made on the device, no network.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging sInstance;
    private final String mPackageName;
    private String mRegistrationId;

    private GoogleCloudMessaging(Context context) {
        mPackageName = context.getPackageName();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The same id is returned until unregister is called.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        if (mRegistrationId == null) {
            mRegistrationId = mPackageName + ":" + UUID.randomUUID();
        }
        return mRegistrationId;
    }

    public synchronized void unregister() throws IOException {
        mRegistrationId = null;
    }
}
