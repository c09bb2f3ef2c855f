package com.ralrarex.logistics.util;

import com.ralrarex.logistics.R;
import com.ralrarex.model.Alert;

public class AlertUtils {
	
	
	/**
	 * Returns the default icon drawable resource id for an alert
	 */
	public static int getDefaultIconId( Alert alert) {
		
		// Every alert gets the same error icon; the alert argument is never read.
		return R.drawable.error;
	}

}
