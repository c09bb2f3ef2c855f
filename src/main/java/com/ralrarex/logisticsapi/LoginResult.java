/*
 * Package-private holder for a login response: account ID, work-hour status, timestamp and total,
 * plus lists of POIs, vehicles, settings and profiles. It can be built empty or from a UserStatus,
 * and two getters replace a null number with a default.
 */
package com.ralrarex.logisticsapi;

import com.ralrarex.ontkernel.UserStatus;

import java.util.ArrayList;
import java.util.List;

class LoginResult {

	public Number AccountID;
	public LoginResult() {
		
	}
	
	/**
	 * Copies four fields; workhours_timestamp must be non-null because toString is called on it.
	 * All the lists stay null.
	 */
	public LoginResult(UserStatus st) {
		this.AccountID = st.accountId;
		this.LastWorkHourStatus = st.workhours_status;
		this.LastWorkHourTimeStamp = st.workhours_timestamp.toString();
		this.WorkHoursTot = st.workhours_totMin;
	}
	
	public List<LoginResultPOI> POIs;
	
	public Number LastWorkHourStatus;
	
	public String LastWorkHourTimeStamp;
	
	public ArrayList<LoginResultVehicle> Vehicles;
	
	public Number WorkHoursTot;
	
	/**
	 * List of [key,value] for settings
	 */
	public ArrayList<LoginResultSetting> Settings;
	
	public Number getAccountID() {
		return AccountID;
	}

	public void setAccountID(Number accountID) {
		AccountID = accountID;
	}
	
	public Number getLastWorkHourStatus() {
		// A missing status reads as 3 rather than null, so callers always get a Number.
		if ( LastWorkHourStatus == null )
		{
			return 3;
		}
		return LastWorkHourStatus;
	}
	
	public void setLastWorkHourStatus(Number lastWorkHourStatus) {
		LastWorkHourStatus = lastWorkHourStatus;
	}
	
	public String getLastWorkHourTimeStamp() {
		return LastWorkHourTimeStamp;
	}
	
	public void setLastWorkHourTimeStamp(String lastWorkHourTimeStamp) {
		LastWorkHourTimeStamp = lastWorkHourTimeStamp;
	}
	
	public ArrayList<LoginResultVehicle> getVehicles() {
		return Vehicles;
	}
	
	public void setVehicles(ArrayList<LoginResultVehicle> vehicles) {
		Vehicles = vehicles;
	}
	
	public Number getWorkHoursTot() {
		// A missing total reads as 0.
		if(WorkHoursTot == null)
			return 0;
		return WorkHoursTot;
	}
	
	public void setWorkHoursTot(Number workHoursTot) {
		WorkHoursTot = workHoursTot;
	}
	
	public ArrayList<LoginResultSetting> getSettings() {
		return Settings;
	}
	
	//Profile infos
	public ArrayList<LoginResultProfile> Profile;
	

	public ArrayList<LoginResultProfile> getProfile() {
		return Profile;
	}
	
	public void setProfile(ArrayList<LoginResultProfile> profile) {
		this.Profile= profile;
	}
	
	
}
