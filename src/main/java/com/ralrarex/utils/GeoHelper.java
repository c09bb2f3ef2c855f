package com.ralrarex.utils;

public class GeoHelper {

	private static final double METERS_PER_DEGREE = 111319.0;

	/**
	 * Straight-line distance in metres on a flat grid; longitude is scaled by the cosine of the
	 * mean latitude.
	 */
	public static double EuclideanDistance(double lat1, double lng1, double lat2, double lng2) {
		double dy = (lat1 - lat2) * METERS_PER_DEGREE;
		double dx = (lng1 - lng2) * METERS_PER_DEGREE * Math.cos(Math.toRadians((lat1 + lat2) / 2));
		return Math.sqrt(dx * dx + dy * dy);
	}
}
