/*
 * Holds what GoogleAPI2.getDirections reads from the first route of a directions answer. When the
 * status is not OK or no route came back, the points are null and both numbers are 0.
 */
package com.ralrarex.googleapi;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * One route from the directions service: its status, the overview line, length and duration.
 */
public class DirectionResult {

	private final String mStatus;
	private final List<LatLng> mPoints;
	/**
	 * Summed over every leg of the route; 0 when no route was found.
	 */
	private final int mDistanceMeters;
	private final int mDurationSeconds;

	public DirectionResult(String status, List<LatLng> points, int distanceMeters, int durationSeconds) {
		mStatus = status;
		mPoints = points;
		mDistanceMeters = distanceMeters;
		mDurationSeconds = durationSeconds;
	}

	public boolean isOk() {
		return "OK".equals(mStatus);
	}

	public String getStatus() {
		return mStatus;
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}

	public int getDistanceMeters() {
		return mDistanceMeters;
	}

	public int getDurationSeconds() {
		return mDurationSeconds;
	}
}
