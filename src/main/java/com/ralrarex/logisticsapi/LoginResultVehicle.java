/*
 * Vehicle record whose public fields can be read directly or through getters and setters, which
 * store values as given without checks.
 */
package com.ralrarex.logisticsapi;

public class LoginResultVehicle {
	/**
	 * ID is a Number, so callers choose intValue or longValue.
	 */
	public Number ID;
	public String LicensePlate;
	public String Name;
	public String RefID;
	public String Type;
	
	public Number getID() {
		return ID;
	}
	public void setID(Number iD) {
		ID = iD;
	}
	public String getLicensePlate() {
		return LicensePlate;
	}
	public void setLicensePlate(String licensePlate) {
		LicensePlate = licensePlate;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getRefID() {
		return RefID;
	}
	public void setRefID(String refID) {
		RefID = refID;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	
}
