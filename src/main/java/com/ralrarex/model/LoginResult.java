/*
 * Carries the account returned by login, filled by Gson from keys like "AccountGUID" and "POIs"
 * and changed afterwards through setters. Login state comes only from the GUID. Each list getter
 * stores a new empty ArrayList on first access when its field is null. Callers may therefore add
 * to the returned list, and the change stays in this object.
 */
package com.ralrarex.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The account after login. The GUID is the session key; a new LoginResult is logged out.
 * Work hour status: 0 stopped, 1 working, 2 pause. The lists are never null.
 */
public class LoginResult {

	@SerializedName("AccountID")
	private int mAccountID;

	@SerializedName("AccountGUID")
	private String mAccountGuid;

	/**
	 * Stored and returned as given, with no check that the value is 0, 1 or 2.
	 */
	@SerializedName("LastWorkHourStatus")
	private int mLastWorkhourStatus;

	@SerializedName("LastWorkHourTimeStamp")
	private Date mLastWorkhourTimeStamp;

	@SerializedName("WorkHoursTot")
	private int mWorkHoursTot;

	@SerializedName("PauseTot")
	private int mPauseTot;

	@SerializedName("POIs")
	private List<Poi> mPois;

	@SerializedName("Vehicles")
	private List<Vehicle> mVehicles;

	@SerializedName("Settings")
	private List<Settings> mSettings;

	@SerializedName("Profile")
	private List<Profile> mProfiles;

	public int getAccountID() {
		return mAccountID;
	}

	public void setAccountID(int accountID) {
		mAccountID = accountID;
	}

	public String getAccountGuid() {
		return mAccountGuid;
	}

	public void setAccountGuid(String accountGuid) {
		mAccountGuid = accountGuid;
	}

	/**
	 * A fresh instance, or one whose GUID is empty, counts as logged out.
	 */
	public boolean isLoggedIn() {
		return mAccountGuid != null && !mAccountGuid.isEmpty();
	}

	public int getLastWorkhourStatus() {
		return mLastWorkhourStatus;
	}

	public void setLastWorkhourStatus(int status) {
		mLastWorkhourStatus = status;
	}

	public Date getLastWorkhourTimeStamp() {
		return mLastWorkhourTimeStamp;
	}

	public void setLastWorkhourTimeStamp(Date timeStamp) {
		mLastWorkhourTimeStamp = timeStamp;
	}

	/** Minutes worked. */
	public int getWorkHoursTot() {
		return mWorkHoursTot;
	}

	public void setWorkHoursTot(int minutes) {
		mWorkHoursTot = minutes;
	}

	/** Minutes of pause. */
	public int getPauseTot() {
		return mPauseTot;
	}

	public void setPauseTot(int minutes) {
		mPauseTot = minutes;
	}

	public List<Poi> getPois() {
		// Covers JSON without the "POIs" key, for which Gson leaves the field null.
		if (mPois == null)
			mPois = new ArrayList<Poi>();
		return mPois;
	}

	/**
	 * Null is accepted; the next getPois call replaces it with an empty list.
	 */
	public void setPois(List<Poi> pois) {
		mPois = pois;
	}

	public List<Vehicle> getVehicles() {
		if (mVehicles == null)
			mVehicles = new ArrayList<Vehicle>();
		return mVehicles;
	}

	public List<Settings> getSettings() {
		if (mSettings == null)
			mSettings = new ArrayList<Settings>();
		return mSettings;
	}

	public void setSettings(List<Settings> settings) {
		mSettings = settings;
	}

	public List<Profile> getProfiles() {
		if (mProfiles == null)
			mProfiles = new ArrayList<Profile>();
		return mProfiles;
	}

	public void setProfiles(List<Profile> profiles) {
		mProfiles = profiles;
	}
}
