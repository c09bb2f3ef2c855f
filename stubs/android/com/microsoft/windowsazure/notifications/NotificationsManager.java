// Stand-in for Azure Notifications (notifications.NotificationsManager): keeps the app's handler and hands it the pushes delivered on the device.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public class NotificationsManager {

    private static Class<? extends NotificationsHandler> sHandlerClass;

    public static synchronized void handleNotifications(Context context, String gcmAppId,
            Class<? extends NotificationsHandler> notificationsHandlerClass) {
        sHandlerClass = notificationsHandlerClass;
    }

    /**
     * Does what the library's broadcast receiver does with an arriving push: a new handler gets it.
     */
    public static void deliver(Context context, Bundle bundle) throws ReflectiveOperationException {
        Class<? extends NotificationsHandler> handlerClass;
        synchronized (NotificationsManager.class) {
            handlerClass = sHandlerClass;
        }
        if (handlerClass != null) {
            handlerClass.getConstructor().newInstance().onReceive(context, bundle);
        }
    }
}
