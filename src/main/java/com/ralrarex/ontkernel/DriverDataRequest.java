/*
 * Plain mutable holder for one driver request. Public fields carry the type, content, account,
 * reference, position and time stamp, and the request type codes are constants.
 */
package com.ralrarex.ontkernel;

public class DriverDataRequest {

	// Request type
	public static final int SELECT_VEHICLE = 30;
	public static final int WORKHOUR_CHANGE = 60;
	public static final int TOUR_DOWNLOADED = 80;

	// Request type - taxi
	public static final int TAXI = 500;
	public static final int CHANGE_TOUR = 190;

	public int type;
	public String content = "";
	public int accountId;
	public String accountGUID;
	public int refId;
	public double lat;
	public double lng;
	public String timeStamp = "";

	/**
	 * Stays -1 until setDbID assigns a database row id.
	 */
	private int dbID = -1;

	public int getDbID() {
		return dbID;
	}

	public void setDbID(int dbID) {
		this.dbID = dbID;
	}

}
