/*
 * Builds the intent that reopens OnTimeDriver, reusing an instance already in the task and
 * clearing the activities above it, and resets the inherited sStatus to 0 each time.
 */
package com.ralrarex.logistics;

import android.content.Intent;

import com.ralrarex.logistics.ui.activities.OnTimeDriver;
import com.ralrarex.ontkernel.PollingService;

public class ONTPollingService extends PollingService
{

    @Override
    public Intent provideResumeAppIntent()
    {
        final Intent resultIntent = new Intent(this, OnTimeDriver.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        sStatus = 0;
        return resultIntent;
    }

}
