package com.ralrarex.logistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrarex.logistics.ui.activities.OnTimeDriver;

/**
 * Launches the driver activity when a broadcast is received.
 */
public class Startup extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent i = new Intent(context, OnTimeDriver.class);
        i.setAction(Intent.ACTION_VIEW);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        // A BroadcastReceiver context is not an Activity, so NEW_TASK is needed for startActivity
        // to work here.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // REORDER_TO_FRONT brings a running instance forward instead of stacking a fresh copy when
        // the app is already running.
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(i);
    }
}
