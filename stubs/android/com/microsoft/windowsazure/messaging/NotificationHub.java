// Stand-in for Azure Notification Hubs (messaging.NotificationHub): the registration is kept on the device, no network.
package com.microsoft.windowsazure.messaging;

import android.content.Context;

import java.util.UUID;

public class NotificationHub {

    private String mRegistrationId;

    public NotificationHub(String notificationHubPath, String connectionString, Context context) {
    }

    /**
     * Registers the push handle with the tags (here the account GUID) and returns the registration id.
     */
    public synchronized String register(String pnsHandle, String... tags) throws Exception {
        if (pnsHandle == null || pnsHandle.isEmpty()) {
            throw new IllegalArgumentException("pnsHandle");
        }
        mRegistrationId = UUID.nameUUIDFromBytes((pnsHandle + "|" + String.join(",", tags)).getBytes("UTF-8")).toString();
        return mRegistrationId;
    }

    public synchronized void unregister() throws Exception {
        mRegistrationId = null;
    }
}
