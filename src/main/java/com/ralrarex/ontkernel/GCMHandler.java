package com.ralrarex.ontkernel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.microsoft.windowsazure.notifications.NotificationsHandler;
import com.ralrarex.utils.Constants;

/**
 * A push asks the polling service to poll now and bring the app to the front (action "11").
 */
public class GCMHandler extends NotificationsHandler
{
	@Override
	public void onReceive(Context context, Bundle bundle)
	{
		if(Constants.DEBUG)
			Log.d("GCMHandler", "onReceive "+bundle);
		Intent intent = new Intent(""+PollingService.MSG_UPDATE_DATA_FROM_GCM);
		intent.setClassName("com.ralrarex.logistics", "com.ralrarex.logistics.ONTPollingService");
		context.startService(intent);
	}
}
