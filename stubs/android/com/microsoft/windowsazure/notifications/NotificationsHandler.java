// Stand-in for Azure Notifications (notifications.NotificationsHandler): the base class of the app's push handler.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public class NotificationsHandler {

    public void onReceive(Context context, Bundle bundle) {
    }
}
