package com.ralrarex.model;

import com.ralrarex.logisticsapi.LoginResultPOI;

/**
 * Point of interest shown on the map; Type 1..23 picks the icon.
 */
public class Poi extends LoginResultPOI {

	public String getName() {
		return Name;
	}

	public int getType() {
		return Type;
	}

	public double getLat() {
		return Lat;
	}

	public double getLng() {
		return Lng;
	}

	public String getStreetAddress() {
		return Streetaddr;
	}

	public String getPostCode() {
		return PostCode;
	}

	public String getCity() {
		return City;
	}
}
