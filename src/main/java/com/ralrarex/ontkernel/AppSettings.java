/*
 * Keeps the server-driven settings of the driver app as typed fields, and switches the whole app
 * between production and staging APIs. setSettings resets every field to its default and then
 * applies each named Settings entry; getters expose the result. The static helpers share the
 * private "adminMode" preferences file. setAdminMode stores an admin flag, and changeApi flips and
 * stores the API flag. setApiModeFromSharedPref copies the stored flag into the global
 * Constants.DEBUG and Constants.API_URL, which isDebugApiMode reads back.
 */
package com.ralrarex.ontkernel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.ralrarex.model.Settings;
import com.ralrarex.utils.Constants;

import java.util.List;

/**
 * Own implementation of settings for application. Tags MUST be convers with setting names on the
 * server. 
 * 
 * @see android.preference.PreferenceManager
 * @see com.ralrarex.model.Settings
 * 
 */
final public class AppSettings {

	public static final int SUBMIT_TYPE_ASSIGNVEHICLES = 30;
	// Default mDynamicContent
	public static final int DEFAULT_DYN_CONTENT = 33061855;

	/**
	 * Show times on stop
	 */
	public static final String SHOW_TIMES_ON_STOP = "ShowTimesOnStop";
	/**
	 * Show jobs in stop list
	 */
	public static final String SHOW_JOBS_IN_STOP_LIST = "ShowJobsInStopList";
	/**
	 * Select Vehicle after login
	 */
	public static final String SELECT_AFTER_LOGIN = "SelectAfterLogin";
	/**
	 * Dispatcher phone number
	 */
	public static final String DISPATCHER_PHONE_NUMBER = "DispatcherPhone";
	/**
	 * Dynamic content which should be show in driver application
	 */
	public static final String DRIVER_APP_DYN_CONTENT = "DriverAppDynContent";

	/**
	 * Like the names above, these are compared case-insensitively against Settings names in
	 * setSettings.
	 */
	public static final String WAIT_FOR_ACCEPT_REJECT = "WaitForAcceptReject";
	public static final String IDEM_LIGHT = "IDEMLight";

	public static final String DEBUG_PASSWORD = "<DEBUG_PASSWORD>";

	private int mDriverAppDynamicContent = DEFAULT_DYN_CONTENT;

	private int mShowTimesOnStop = 0;
	private int mShowJobsInStopList = 0;

	private int mSelectAfterLogin = 0;

	private String mDispatcherPhoneNumber = "";

	/**
	 * This default of 30 is also restored by resetAll, and it is kept when the server sends this
	 * setting with a null value.
	 */
	private int mWaitForAcceptReject = 30;
	/**
	 * Three states: -1 when IDEMLight is absent or has a null value, 1 when its value parses as
	 * true, and 0 otherwise.
	 */
	private int mIdemLight = -1;
	private int mAdminMode = 0;

	 /**
	  * On a matching code the isAdmin flag is committed to the "adminMode" preferences and a toast
	  * confirms it. A wrong code only shows a toast and leaves any earlier flag as it is.
	  */
	 public static Boolean setAdminMode(String code, Context context) {

	 if (code.equals(DEBUG_PASSWORD)) {
	 SharedPreferences preferences = context.getSharedPreferences("adminMode",
	 Context.MODE_PRIVATE);
	 preferences.edit().putBoolean("isAdmin", true).commit();
	 Toast.makeText(context, "Debug mod enable", Toast.LENGTH_SHORT).show();
	 return true;
	 }
	 Toast.makeText(context, "WRONG PASSWORD", Toast.LENGTH_SHORT).show();
	 return false;
	 }

	/**
	 * Each call flips the stored debugApi flag, with an absent flag counting as false. The new
	 * value is committed synchronously and Constants is pointed at the matching URL; the method
	 * returns true in every case.
	 */
	public static Boolean changeApi(Context context) {

		SharedPreferences preferences = context.getSharedPreferences("adminMode", Context.MODE_PRIVATE);
		Boolean debugApi = preferences.getBoolean("debugApi", false);

		Log.v("MyApp", String.valueOf(debugApi));

		if (debugApi) {
			preferences.edit().putBoolean("debugApi", false).commit();
			Constants.DEBUG = false;
			Constants.API_URL = BuildConfig.PRODUCTION_API_URL;
			Log.v("MyApp", Constants.API_URL);
		} else {
			preferences.edit().putBoolean("debugApi", true).commit();
			Constants.DEBUG = true;
			Constants.API_URL = BuildConfig.STAGING_API_URL;
			Log.v("MyApp", Constants.API_URL);
		}

		Toast.makeText(context, "API Mode changed", Toast.LENGTH_SHORT).show();
		return true;
	}

	/**
	 * Call this before any request so that Constants matches the stored choice; with no stored
	 * flag the production URL is used.
	 */
	public static void setApiModeFromSharedPref(Activity mActivity) {
		SharedPreferences preferences = mActivity.getSharedPreferences("adminMode", Context.MODE_PRIVATE);
		Boolean debugApi = preferences.getBoolean("debugApi", false);

		if (debugApi) {
			Constants.DEBUG = true;
			Constants.API_URL = BuildConfig.STAGING_API_URL;
			Log.v("MyApp", Constants.API_URL);
		} else {
			Constants.DEBUG = false;
			Constants.API_URL = BuildConfig.PRODUCTION_API_URL;
			Log.v("MyApp", Constants.API_URL);
		}
	}

	/**
	 * Reads the global flag, so the result reflects the last changeApi or setApiModeFromSharedPref
	 * call.
	 */
	public static Boolean isDebugApiMode() {
		Log.v("MyApp", String.valueOf(Constants.DEBUG));
		return Constants.DEBUG;
	}

	// getters and setters
	public int getShowTimesOnStop() {
		return mShowTimesOnStop;
	}

	public int getShowJobsInStopList() {
		return mShowJobsInStopList;
	}

	public int getSelectAfterLogin() {
		return mSelectAfterLogin;
	}

	public String getDispatcherPhoneNumber() {
		return mDispatcherPhoneNumber;
	}

	public int getDriverAppDynamicContent() {
		return mDriverAppDynamicContent;
	}

	public void setDriverAppDynamicContent(int mDriverAppDynamicContent) {
		this.mDriverAppDynamicContent = mDriverAppDynamicContent;
	}

	/**
	 * Entries with unknown names are ignored, and when a name repeats the last entry wins.
	 * Integer.parseInt throws NumberFormatException on a non-numeric value, which ends the loop
	 * with earlier entries applied and later ones not.
	 */
	public void setSettings(List<Settings> settingList) {

		mDriverAppDynamicContent = DEFAULT_DYN_CONTENT;

		resetAll();

		for (Settings set : settingList) {
			if (set.getName().equalsIgnoreCase(SHOW_TIMES_ON_STOP)) {
				// A null value maps to the field default: ShowTimesOnStop with value "1" gives 1,
				// and with null it gives 0.
				mShowTimesOnStop = set.getValue() != null ? Integer.parseInt(set.getValue()) : 0;
			} else if (set.getName().equalsIgnoreCase(SHOW_JOBS_IN_STOP_LIST)) {
				mShowJobsInStopList = set.getValue() != null ? Integer.parseInt(set.getValue()) : 0;
			} else if (set.getName().equalsIgnoreCase(SELECT_AFTER_LOGIN)) {
				mSelectAfterLogin = set.getValue() != null ? Integer.parseInt(set.getValue()) : 0;
			} else if (set.getName().equalsIgnoreCase(DISPATCHER_PHONE_NUMBER)) {
				mDispatcherPhoneNumber = set.getValue() != null ? set.getValue() : "";
			} else if (set.getName().equalsIgnoreCase(DRIVER_APP_DYN_CONTENT)) {
				mDriverAppDynamicContent = set.getValue() != null ? Integer.parseInt(set.getValue()) : DEFAULT_DYN_CONTENT;
			} else if (set.getName().equalsIgnoreCase(WAIT_FOR_ACCEPT_REJECT)) {
				mWaitForAcceptReject = set.getValue() != null ? Integer.parseInt(set.getValue()) : mWaitForAcceptReject;
			} else if (set.getName().equalsIgnoreCase(IDEM_LIGHT)) {
				// Boolean.parseBoolean is true only for "true" in any letter case, so values such
				// as "yes" or "1" give 0.
				mIdemLight = set.getValue() != null ? (Boolean.parseBoolean(set.getValue()) ? 1 : 0) : -1;
			}
		}

	}

	private void resetAll() {

		mShowTimesOnStop = 0;
		mShowJobsInStopList = 0;
		mSelectAfterLogin = 0;
		mDispatcherPhoneNumber = "";
		mDriverAppDynamicContent = DEFAULT_DYN_CONTENT;
		mWaitForAcceptReject = 30;
		mIdemLight = -1;

	}

	public int getWaitForAcceptReject() {
		return mWaitForAcceptReject;
	}

	public boolean isIdemLight() {
		return mIdemLight == 1;
	}

	public boolean showIdemBtn() {
		// True whenever the server sent IDEMLight with a value, whether true or false.
		return mIdemLight != -1;
	}
}
