package com.ralrarex.ontkernel.stat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

/**
 * Repeating alarm of the polling service, set on every start of polling and cancelled when it stops.
 */
public class PhoneStatsAlarmReceiver extends BroadcastReceiver
{
	private static final String tag = PhoneStatsAlarmReceiver.class.getSimpleName();
	private static final long INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d(tag, "onReceive "+System.currentTimeMillis());
	}

	private PendingIntent getPendingIntent(Context context, int flag)
	{
		Intent intent = new Intent(context, PhoneStatsAlarmReceiver.class);
		if(Build.VERSION.SDK_INT >= 23)
			flag |= PendingIntent.FLAG_IMMUTABLE;
		return PendingIntent.getBroadcast(context, 0, intent, flag);
	}

	/**
	 * An alarm that is already set is kept, so the repeated calls do not push it back.
	 */
	public void setAlarm(Context context)
	{
		if(getPendingIntent(context, PendingIntent.FLAG_NO_CREATE) != null)
			return;
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + INTERVAL, INTERVAL,
				getPendingIntent(context, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	public void cancelAlarm(Context context)
	{
		PendingIntent pendingIntent = getPendingIntent(context, PendingIntent.FLAG_NO_CREATE);
		if(pendingIntent == null)
			return;
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
		pendingIntent.cancel();
	}
}
