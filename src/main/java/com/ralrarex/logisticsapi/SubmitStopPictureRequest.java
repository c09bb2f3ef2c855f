/*
 * Carries an account id, stop id and picture file name and turns them into a string map of request
 * parameters.
 */
package com.ralrarex.logisticsapi;

import java.util.HashMap;
import java.util.Map;

public class SubmitStopPictureRequest {
	private String mFileName;
	private int mAccountId;
	private int mStopId;
	
	public SubmitStopPictureRequest(int accountId, int stopId, String fileName) {
		this.mAccountId = accountId;
		this.mStopId = stopId;
		this.mFileName = fileName;
	}

	public Map<String,String> getRequest() {
		// Builds a fresh map on each call, writing both ids as decimal text, e.g. stop 42 becomes
		// "42"; a null file name becomes a null value.
		Map<String,String> map = new HashMap<String,String>();
		map.put("accountId", Integer.toString(mAccountId));
		map.put("stopID", Integer.toString(mStopId));
		map.put("pictureName", mFileName);
		return map;
	}

	public String getFileName() {
		return mFileName;
	}

}
