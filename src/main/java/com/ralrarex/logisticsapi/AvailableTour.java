package com.ralrarex.logisticsapi;

import com.google.gson.annotations.SerializedName;

/**
 * Available tour with id, name and scheduled start
 */
public class AvailableTour {
	/**
	 * Gson maps these fields by the JSON keys given here, not by the field names.
	 */
	@SerializedName("ID")
	private int mId;
	
	@SerializedName("Name")
	private String mName;
	
	@SerializedName("ScheduledStart")
	private String mScheduledStart;
	
	public String getName() {
		return mName;
	}
	
	public int getId() {
		return mId;
	}
	
	
}
