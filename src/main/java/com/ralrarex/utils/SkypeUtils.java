package com.ralrarex.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

public class SkypeUtils {

    private static final String SKYPE_PACKAGE = "com.skype.raider";

    private SkypeUtils() {
    }

    /**
     * Opens a skype: URI (e.g. "skype:+41...?call") in Skype, or Skype's market page when it is not
     * installed. The context may be the application context, so the intents start a new task.
     */
    public static void initiateSkypeUri(Context context, String skypeUri) {
        Intent intent;
        if (isSkypeInstalled(context)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(skypeUri));
            intent.setPackage(SKYPE_PACKAGE);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SKYPE_PACKAGE));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("SkypeUtils", "No activity for " + intent.getData());
        }
    }

    private static boolean isSkypeInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(SKYPE_PACKAGE, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
